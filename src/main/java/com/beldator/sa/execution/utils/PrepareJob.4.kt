package com.beldator.sa.execution.utils

import android.content.Context
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.ExpenseType
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.MobileJobExpense
import com.beldator.sa.execution.ws.json.model.MobileResourceAllocation
import com.beldator.sa.execution.ws.json.model.MobileTaskID
import com.beldator.sa.execution.ws.json.model.TransitStorageDetails
import java.util.ArrayList

/**
 * Converts locally stored job data into the web-service models used for upload.
 */
class PrepareJob {

    /**
     * Builds one allocation per non-null vehicle, manpower and equipment row of the job, in that
     * order, each with the tasks it is mapped to.
     */
    private fun prepareResourceAllocationList(jobID: Long, context: Context, mApp: SurveyApp): List<MobileResourceAllocation> {
        val list = ArrayList<MobileResourceAllocation>()
        val vehList = mApp.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobID) as ArrayList<VehicleAllocation?>
        val manpowerList = mApp.mManPowerDataSource.getAllManpower(jobID) as ArrayList<Manpower?>
        val equipmentList = mApp.mEquipmentDataSource.getAllEquipment(jobID) as ArrayList<Equipment?>
        for (vehicle in vehList) {
            if (vehicle != null) {
                val resourceAlloc = MobileResourceAllocation()
                // The server id is sent only once the row has one (remoteId > 0). The local id is
                // always sent as the mobile id.
                if (vehicle.remoteId > 0) {
                    resourceAlloc.setmID(vehicle.remoteId.toInt())
                }
                resourceAlloc.setmMobileID(vehicle.id.toInt())
                // For vehicles and manpower, any nonzero value counts as contract. The equipment
                // loop below treats only 1 as contract.
                if (vehicle.isContract == 0) {
                    resourceAlloc.setmIsContract(false)
                } else {
                    resourceAlloc.setmIsContract(true)
                }
                // Each resource kind is tagged with its own type code: 4 here, 2 for manpower, 3
                // for equipment.
                resourceAlloc.setmResourceType(4)
                resourceAlloc.setmDriverName(vehicle.driverName)
                resourceAlloc.setmVehicleName(vehicle.vehicleName)
                resourceAlloc.setmCost(vehicle.cost)
                resourceAlloc.setmVehicleNumber(vehicle.vehicleNumber)
                resourceAlloc.setScanID(vehicle.scanId)
                if (vehicle.description != null) {
                    // A description is sent only if something other than whitespace or control
                    // characters is left after trimming.
                    if (vehicle.description.trim { it <= ' ' }.isNotEmpty()) resourceAlloc.setmDescription(vehicle.description)
                }
                if (vehicle.date != null) {
                    // The date column holds comma-separated dates. Trailing empty pieces are
                    // dropped, so "d1,d2," gives two ISO dates.
                    val d = vehicle.date.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val dlist = ArrayList<String>()
                    for (i in d) {
                        dlist.add(Utils.getIsoDateString(i))
                    }
                    resourceAlloc.setmExecutionDateList(dlist)
                }
                resourceAlloc.setmMobile(vehicle.driverMobile)
                val mappingList = mApp.mResourceMappingDataSource.getResourceByVehID(jobID, vehicle.id)
                var mIdList = ArrayList<MobileTaskID?>()
                for (resMapping in mappingList) {
                    val t = mApp.mTaskDataSource.getTask(resMapping.taskId)
                    if (t != null) {
                        val mID = MobileTaskID()
                        // Synced tasks are referenced by server id. Unsynced ones send their local
                        // id, and the mobile flag marks it as local.
                        if (t.remoteId > 0) {
                            mID.setmTaskID(t.remoteId.toInt())
                        } else {
                            mID.setmTaskID(t.id.toInt())
                            mID.setmIsMobile(true)
                        }
                        mIdList.add(mID)
                    }
                    resourceAlloc.setmTaskIDs(mIdList) // set task id.
                }
                // Set again after the loop so a vehicle with no task mappings still carries an
                // empty task list.
                resourceAlloc.setmTaskIDs(mIdList) // set task id.
                list.add(resourceAlloc)
            }
        }
        for (man in manpowerList) {
            val resourceAlloc = MobileResourceAllocation()
            if (man != null) {
                if (man.remoteId > 0) {
                    resourceAlloc.setmID(man.remoteId.toInt())
                }
                resourceAlloc.setmMobileID(man.id.toInt())
                if (man.isContract == 0) {
                    resourceAlloc.setmIsContract(false)
                } else {
                    resourceAlloc.setmIsContract(true)
                }
                resourceAlloc.setmResourceType(2)
                resourceAlloc.setmFullName(man.name)
                resourceAlloc.setmMobile(man.mobileNo)
                resourceAlloc.setmCost(man.cost)
                if (man.description != null) {
                    if (man.description.trim { it <= ' ' }.isNotEmpty()) resourceAlloc.setmDescription(man.description)
                }
                if (man.date != null) {
                    val d = man.date.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val dlist = ArrayList<String>()
                    for (i in d) {
                        dlist.add(Utils.getIsoDateString(i))
                    }
                    resourceAlloc.setmExecutionDateList(dlist)
                }
                val mappingList = mApp.mResourceMappingDataSource.getResourceByManID(jobID, man.id)
                var mIdList = ArrayList<MobileTaskID?>()
                for (resMapping in mappingList) {
                    val t = mApp.mTaskDataSource.getTask(resMapping.taskId)
                    if (t != null) {
                        val mID = MobileTaskID()
                        if (t.remoteId > 0) {
                            mID.setmTaskID(t.remoteId.toInt())
                        } else {
                            mID.setmTaskID(t.id.toInt())
                            mID.setmIsMobile(true)
                        }
                        mIdList.add(mID)
                    }
                    resourceAlloc.setmTaskIDs(mIdList) // set task id.
                }
                list.add(resourceAlloc)
            }
        }
        for (equipment in equipmentList) {
            val resourceAlloc = MobileResourceAllocation()
            if (equipment != null) {
                if (equipment.remoteId > 0) {
                    resourceAlloc.setmID(equipment.remoteId.toInt())
                }
                resourceAlloc.setmMobileID(equipment.id.toInt())
                if (equipment.isContract == 1) {
                    resourceAlloc.setmIsContract(true)
                } else {
                    resourceAlloc.setmIsContract(false)
                }
                resourceAlloc.setmResourceType(3)
                resourceAlloc.setmEquipmentName(equipment.equipmentName)
                resourceAlloc.setmEquipmentModel(equipment.equipmentModel)
                resourceAlloc.setmCost(equipment.cost)
                if (equipment.description != null) {
                    if (equipment.description.trim { it <= ' ' }.isNotEmpty()) resourceAlloc.setmDescription(equipment.description)
                }
                if (equipment.date != null) {
                    val d = equipment.date.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val dlist = ArrayList<String>()
                    for (i in d) {
                        dlist.add(Utils.getIsoDateString(i))
                    }
                    resourceAlloc.setmExecutionDateList(dlist)
                }
                val mappingList = mApp.mResourceMappingDataSource.getResourceByEquipID(jobID, equipment.id)
                var mIdList = ArrayList<MobileTaskID?>()
                for (resMapping in mappingList) {
                    val t = mApp.mTaskDataSource.getTask(resMapping.taskId)
                    if (t != null) {
                        val mID = MobileTaskID()
                        if (t.remoteId > 0) {
                            mID.setmTaskID(t.remoteId.toInt())
                        } else {
                            mID.setmTaskID(t.id.toInt())
                            mID.setmIsMobile(true)
                        }
                        mIdList.add(mID)
                    }
                    resourceAlloc.setmTaskIDs(mIdList) // set task id.
                }
                list.add(resourceAlloc)
            }
        }
        return list
    }

    /**
     * A null expense list yields an empty result rather than failing.
     */
    private fun prepareJobExpense(jobID: Long, mApp: SurveyApp): List<MobileJobExpense> {
        val jobExpenses = ArrayList<MobileJobExpense>()
        val expenseList = mApp.mExpenseDataSource.getAllExpenses(jobID) as ArrayList<ExpenseType>?
        if (expenseList != null) {
            for (expenseType in expenseList) {
                val jobExpense = MobileJobExpense()
                jobExpense.setmAmount(expenseType.expAmt)
                jobExpense.setmDate(Utils.getIsoDateString(expenseType.expDate))
                if (expenseType.expDesc != null) {
                    if (expenseType.expDesc.trim { it <= ' ' }.isNotEmpty()) jobExpense.setmDescription(expenseType.expDesc)
                }
                jobExpenses.add(jobExpense)
            }
        }
        return jobExpenses
    }

    /**
     * The receive flag decides whether outDate is sent as the expected or the actual out date. The
     * in date is sent either way.
     */
    private fun prepareTransitStorage(job: Job, good: GoodsReceiveReturn, isRecieve: Boolean): TransitStorageDetails {
        val transit = TransitStorageDetails()
        if (good.importId > 0) {
            transit.setGoodReceivedID(good.importId.toInt())
        }
        if (isRecieve) {
            val dt = Utils.getIsoDateString(good.outDate)
            transit.setmExpectedOutDate(dt)
        } else {
            val dt = Utils.getIsoDateString(good.outDate)
            transit.setmActualOutDate(dt)
        }
        val dt = Utils.getIsoDateString(good.inDate)
        transit.setmInDate(dt)
        // A null or non-numeric job order id is logged and left unset, so the rest of the details
        // are still built.
        try {
            transit.setmJobOrderID(job.jobOrderId!!.toInt())
        } catch (e: Exception) {
            QMLog.Log.d("Job OrderID", e.message)
        }
        // The job id is sent only once the job has a server id.
        if (job.remoteId > 0) {
            transit.setmJobID(job.remoteId.toInt())
        }
        return transit
    }

    /**
     * Builds one item per packet mapped to this goods row, with the warehouse and bay given as
     * their import ids.
     */
    private fun prepareItemClassForGoodReceive(good: GoodsReceiveReturn, mApp: SurveyApp): List<ItemClass> {
        val itemList: MutableList<ItemClass> = ArrayList()
        val packetId = mApp.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(good.id)
        val warehouse = mApp.mMasterWarehouseDataSource.getWarehouse(good.warehouseId)
        val warehouseId = warehouse.importId
        // -1 means no bay was found. Only positive bay ids are sent.
        var bayId: Long = -1
        // A flat warehouse uses its own flat bay. Otherwise the bay comes from the goods row.
        if (warehouse.isFlatWarehouse) {
            val fBay = mApp.mBayDataSource.getFlatBay(warehouse.id)
            if (fBay != null) bayId = fBay.importId
        } else {
            val flatbay = mApp.mBayDataSource.getBay(good.bayId)
            if (flatbay != null) bayId = flatbay.importId
        }
        for (id in packetId) {
            val item = ItemClass()
            val packet = mApp.mPacketDataSource.getPacket(id)!!
            // Packets created on the mobile and not from the app are sent with index 0. All others
            // keep their stored index.
            if (packet.isFromMobile == 1 && packet.isFromApp == 0) item.setmIndexID(0) else item.setmIndexID(packet.indexID)
            item.setmReferID(packet.refId.toInt())
            // Any non-negative warehouse import id is sent, including 0.
            if (warehouseId > -1) item.setmWarehouseID(warehouseId.toInt())
            if (bayId > 0) item.setmBayItemDetailsID(bayId)
            // For packet types 1 and 6 the net volume goes into the gross-volume field. Every
            // other type sends its gross volume.
            if (packet.packetType == 1 || packet.packetType == 6) item.setmVolumeGross(packet.netVol) else item.setmVolumeGross(packet.grossVol)
            itemList.add(item)
        }
        return itemList
    }

}
