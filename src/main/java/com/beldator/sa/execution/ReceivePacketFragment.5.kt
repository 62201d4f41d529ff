package com.beldator.sa.execution

import android.content.Intent
import android.view.MenuItem
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.utils.convertAreaVolume
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

/**
 * Fragment for choosing packets of one goods receive or return record and saving them under the
 * current storage operation type. The type decides how packets, bays, the job total and the
 * storage volume rows are updated.
 */
class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {

    internal var mSurveyApp: SurveyApp?= null
    internal var mActivity: AddGoodRecRetBottomTabActivity?= null
    private var summaryType: String? = null
    private var storageOperationType: Int = 0
    private var warehouseId: Long = -1
    private var goodsId: Long = -1
    private var job: Job? = null
    private var firstPartition: Bay = Bay()
    private var secondPartition: Bay = Bay()
    private var receivedVolume: EditText? = null
    private var receivedArea: EditText? =null
    private var isAreaMindatry: Boolean=false
    /**
     * Mappings already in the database, keyed by packet id. Select-all uses this to tell which
     * packets to remove on a deselection pass.
     */
    private val packetIDMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()  // all already added packetId(packetID,mapping)
    /**
     * Packets chosen since the last save, keyed by packet id. It is emptied after every successful
     * save.
     */
    private val newSelectedpacketMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()
    private var expiryDate:DateButton? = null
    private var btnExpectedOutDate: DateButton?=null
    private lateinit var goodsReceviedReturn: GoodsReceiveReturn
    private var isDeselection = false
    private var isUpdate = false
    /**
     * This unit is used for the entered volume in every conversion on save and select-all.
     */
    private var currentVolumeUnit: Int = 3 // it's change on change event
    private var currentAreaUnit: Int = 1 // it's change on change event
    /**
     * This is the target unit when converting entered volumes into bay volumes.
     */
    private var partitionUnitInVol: Int = 3

    private var spinnerSubUperPartition: Spinner?=null
    private var spinnerSubPartitions: Spinner?=null
    private var editTextPktsBatchNo: EditText?=null
    private var bayNameList:ArrayList<String>?=null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuFilter -> {
                clickFilter()
            }
            R.id.menuSave -> {
                // for a transfer, FROM and TO partitions can't be the same
                if (storageOperationType == 5) {
                    // The two spinners are compared by their displayed text, so two partitions
                    // with the same label are also rejected.
                    if (spinnerSubUperPartition!!.selectedItem.toString() == spinnerSubPartitions!!.selectedItem.toString()) {
                        Utils.showMsg(requireActivity(), R.string.cant_transfer_pkt_same_position)
                        return false
                    }
                }
                // volume validation
                if (job!!.jobEnquiry!!.service_type==7){
                    if (Utils.getValueOrZero(receivedVolume) <= 0) {
                        Utils.showMsg(requireActivity(), R.string.create_failed_toast)
                        return false
                    }
                    if(isAreaMindatry) {
                        if (Utils.getValueOrZero(receivedArea) <= 0){
                            Utils.showMsg(requireActivity(), R.string.create_failed_toast)
                            return false
                        }
                    }
                }else{
                    if (Utils.getValueOrZero(receivedVolume) <= 0) {
                        Utils.showMsg(requireActivity(), R.string.create_failed_toast)
                        return false
                    }
                }

                if (storageOperationType != 2 && storageOperationType != 1) { // storage and retrieval need no partition
                    if (bayNameList!!.size <= 0) {
                        Utils.showMsg(requireActivity(), R.string.must_be_select_partition)
                        return false
                    }
                }

                // Only selections made since the last save count here, so a save with nothing
                // newly selected is refused.
                if (newSelectedpacketMappingMap.size <= 0) {
                    Utils.showMsg(requireActivity(), R.string.please_select_pkt)
                    return false
                }
                // Every check returns before anything is written, so a refused save leaves
                // packets, bays and volumes unchanged.
                if (!validationCheck(0.0, storageOperationType, false)) {
                    return false
                }
                if (!validation()) {
                    return false
                }
                when (storageOperationType) {
                    1 -> {
                        // Storage
                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            // Expiry, expected-out date and batch number are taken from the form
                            // only when the packet has none. Values already on a packet are never
                            // overwritten.
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.receivedDate = goodsReceviedReturn.inDate
                            it.remoteStatus = PacketStatus.Blocked.value
                            // Stored packets are not tied to any bay; -1 is the value used for no
                            // bay.
                            it.bayId = -1
                            // The retrieval branch sets goodReturn and returnDate instead of these
                            // received fields.
                            it.isGoodReceived = 1
                            it.storageOperationType = 1
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                        if (job!!.isFlatVolFlag() == 1) {
                            val currentMappedVol = mSurveyApp!!.mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                            val mappedVol = goodsReceviedReturn.recVolume
                            val mappedVolUnitInt = goodsReceviedReturn.recVolumeUnit
                            val mappedVolUnitString = job!!.volUnit
                            val mappedVolInVol = convertVolume(mappedVol, mappedVolUnitInt, Utils.getVolUnitInt(activity, mappedVolUnitString ?: "")) as Double
                            val currentEnteredVol = Utils.getValueOrZero(receivedVolume).toDouble()
                            val enteredunitInt = currentVolumeUnit
                            val enteredVolUnitString = job!!.volUnit
                            val enteredInVol = convertVolume(currentEnteredVol, enteredunitInt, Utils.getVolUnitInt(activity, enteredVolUnitString ?: "")) as Double
                            // The job total takes out this record's earlier contribution and adds
                            // the new one, both in the job's volume unit. For example, a job total
                            // of 100, an earlier record of 20 and a new entry of 30 give 110, not
                            // 130.
                            val balanceVol = (currentMappedVol + enteredInVol) - mappedVolInVol
                            mSurveyApp!!.mJobDataSource.updateGoodsRecevedReturnVol(job!!.id, balanceVol.toFloat())

                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            // Storage volume rows are always written in unit 3, whatever unit the
                            // user entered.
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            // An existing row only has its volume overwritten and keeps its own
                            // storageType, job, warehouse and partition. Only a new row is stamped
                            // with those fields.
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 1 // Storage
                                storageVolume.wareHouseID = warehouseId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }
                    }
                    2 -> {
                        // Retrieval
                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.goodReturn=1
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.storageOperationType = 2
                            it.returnDate=goodsReceviedReturn.outDate
                            it.bayId = secondPartition.bayId
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }
                        if (job!!.isFlatVolFlag() == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 2 // Retrieval
                                storageVolume.wareHouseID = warehouseId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }
                    }
                    3 -> {
                        // Placement into selected partition

                        if (job!!.isFlatVolFlag() == 0) {
                            val volInDouble = getSecondAvailableRecVolume().first
                            val volUnitInt = currentVolumeUnit
                            val volUnitPartitionInt = partitionUnitInVol
                            val volume = convertVolume(volInDouble, volUnitInt, volUnitPartitionInt)

                            val partitionFinalVolume = volume
                            val partitionArea = secondPartition.maxheight
                            // Area volume is volume per unit of the bay's maxheight. For example,
                            // 50 over a maxheight of 10 stores 5.
                            val partitionAreaVolume = partitionFinalVolume / partitionArea
                            mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, partitionFinalVolume.toFloat(), partitionAreaVolume.toFloat())

                        } else { // Flatted
                            val volInDouble = getSecondAvailableRecVolume().first
                            val volUnitInt = currentVolumeUnit
                            val volUnitPartitionInt = partitionUnitInVol
                            val volume = convertVolume(volInDouble, volUnitInt, volUnitPartitionInt)

                            val partitionFinalVolume = volume
                            val partitionArea = secondPartition.maxheight
                            val partitionAreaVolume = partitionFinalVolume / partitionArea
                            mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, partitionFinalVolume.toFloat(), partitionAreaVolume.toFloat())

                            // update the job's received/returned volume
                            val currentMappedVol = mSurveyApp!!.mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                            val mappedVol = goodsReceviedReturn.recVolume
                            val mappedVolUnitInt = goodsReceviedReturn.recVolumeUnit
                            val mappedVolUnitString = job!!.volUnit
                            val mappedVolInVol = convertVolume(mappedVol, mappedVolUnitInt, Utils.getVolUnitInt(activity, mappedVolUnitString ?: "")) as Double
                            val currentEnteredVol = Utils.getValueOrZero(receivedVolume).toDouble()
                            val enteredunitInt = currentVolumeUnit
                            val enteredVolUnitString = job!!.volUnit
                            val enteredInVol = convertVolume(currentEnteredVol, enteredunitInt, Utils.getVolUnitInt(activity, enteredVolUnitString ?: "")) as Double
                            val balanceVol = (currentMappedVol + enteredInVol) - mappedVolInVol
                            mSurveyApp!!.mJobDataSource.updateGoodsRecevedReturnVol(job!!.id, balanceVol.toFloat())

                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            // This reuses volUnitInt from above, which is currentVolumeUnit.
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 3 // Placement
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)

                        }

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.receivedDate = goodsReceviedReturn.inDate
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.bayId = secondPartition.bayId
                            it.storageOperationType = 3
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }
                    }
                    4 -> {
                        val volInDouble = getSecondAvailableRecVolume().first
                        val volUnitInt = currentVolumeUnit
                        val volUnitPartitionInt = partitionUnitInVol
                        // The Float result is divided directly by maxheight, so the area volume
                        // stays a Float.
                        val volume = (convertVolume(volInDouble, volUnitInt, volUnitPartitionInt) as Double).toFloat()
                        val areaVolumeInDouble = volume / secondPartition.maxheight
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, volume, areaVolumeInDouble)


                        if (job!!.isFlatVolFlag() == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 4
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.bayId = secondPartition.bayId
                            it.storageOperationType = 4
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }
                    }
                    5 -> {
                        // Transfer to selected partition

                        // Job Level | No Volume
                        // Bay Level | Available Volume
                        // Packet Level | Bay ID, Block Status
                        var fromVolInRecUnit = convertVolume(goodsReceviedReturn.recVolume, goodsReceviedReturn.recVolumeUnit, partitionUnitInVol) as Double
                        // The destination bay gets back the volume this record held before the
                        // save and loses the newly entered volume, both in partitionUnitInVol. For
                        // example, 200 available plus 20 before minus 30 entered gives 190.
                        val currentRecVol = secondPartition.availableVolume.toDouble() + fromVolInRecUnit - convertVolume(Utils.getValueOrZero(receivedVolume).toDouble(), currentVolumeUnit, partitionUnitInVol)
                        val availableVolume = currentRecVol.toFloat()
                        val partitionerCalculatedAreaVolume = (availableVolume / secondPartition.maxheight)
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, availableVolume, partitionerCalculatedAreaVolume)

                        // This only picks the target unit for the source-bay conversion below.
                        val descartes = firstPartition.unit == 1
                        val volInInt = if (descartes) {
                            3
                        } else {
                            4
                        }
                        // The source bay is reversed: it loses the earlier volume and regains the
                        // entered one. Here the entered volume is converted to unit 3 when the
                        // source bay's unit is 1 and to unit 4 otherwise, not to
                        // partitionUnitInVol. For example, 100 minus 20 plus 30 gives 110.
                        val currentAvailableVol = firstPartition.availableVolume.toDouble() - fromVolInRecUnit + convertVolume(Utils.getValueOrZero(receivedVolume).toDouble(), currentVolumeUnit, volInInt)
                        val fromAvailableVolume = currentAvailableVol.toFloat()
                        val fromPartitionerCalculatedAreaVolume = (fromAvailableVolume / firstPartition.maxheight)
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(firstPartition, fromAvailableVolume, fromPartitionerCalculatedAreaVolume)


                        // Job & Storage Volume table doesn't update [Storage Opearation type 5]

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        // A transfer only moves packets. Dates and batch numbers are not filled
                        // in, and the job and storage volume rows are not touched.
                        packetList.map {
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.bayId = secondPartition.bayId
                            it.storageOperationType = 5
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                    }
                    6 -> {
                        // Re-organise in selected partition

                        val volInDouble = getSecondAvailableRecVolume().first
                        val volUnitInt = currentVolumeUnit
                        val volUnitPartitionInt = partitionUnitInVol
                        val volume = (convertVolume(volInDouble, volUnitInt, volUnitPartitionInt) as Double).toFloat()
                        val areaVolumeInDouble = volume / secondPartition.maxheight

                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, volume, areaVolumeInDouble)

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.storageOperationType = 6
                            it.returnDate=goodsReceviedReturn.outDate
                            it.bayId = secondPartition.bayId
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                        if (job!!.isFlatVolFlag() == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 6
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }
                    }
                    7 -> {
                        // Re-Inspection

                        val volInDouble = getSecondAvailableRecVolume().first //area vol
                        val volUnitInt = currentVolumeUnit
                        val volUnitPartitionInt = partitionUnitInVol
                        // Re-inspection converts with convertAreaVolume rather than convertVolume,
                        // because the value from getSecondAvailableRecVolume is an area volume
                        // here.
                        val volume = (convertAreaVolume(volInDouble, volUnitInt, volUnitPartitionInt) as Double).toFloat()
                        val areaVolumeInDouble = volume / secondPartition.maxheight
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, volume, areaVolumeInDouble)

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.storageOperationType = 7
                            // Re-inspected packets are detached from any bay, like stored ones.
                            it.bayId = -1
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                        if (job!!.isFlatVolFlag() == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 7
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }

                    }
                }

                // Store the selected mappings that are not saved yet
                newSelectedpacketMappingMap.forEach {
                    val mappingId = it.key
                    val mappingData = it.value
                    // A mapping id of -1 marks a selection that has not been saved yet. Mappings
                    // that already have an id are left as they are.
                    if (mappingData.id == -1L) {
                        mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.createMapping(it.value)
                    }
                }

                // Update the good received return table with vol and area vol

                val goodsReceiveReturnId = goodsId
                val tobayId = secondPartition.bayId
                val updatedVol = Utils.getValueOrZero(receivedVolume)
                val updatedAreaVol = Utils.getValueOrZero(receivedArea)
                val currentVolUnit = currentVolumeUnit
                val currentAreaUnit = this.currentAreaUnit
                // Only a transfer records a source bay; every other operation stores 0 as the
                // source bay id.
                val fromBayId =  if(storageOperationType == 5) firstPartition.bayId else 0L

                // This runs after the per-operation branch, because the branches read the previous
                // recVolume and recVolumeUnit from goodsReceviedReturn before this call replaces
                // them.
                mSurveyApp!!.mGoodsReceiveReturnDataSource.updateGoodReceivedReturnVolAndUnit(goodsReceiveReturnId, updatedVol, updatedAreaVol, currentVolUnit, currentAreaUnit, tobayId,fromBayId)

                storageAllocationOperation()

                // Reloading the record and both bays makes the next save treat the volume just
                // stored as the previous recorded volume. The balance and transfer formulas
                // subtract that value, so skipping the reload would count the same volume twice on
                // a repeated save.
                goodsReceviedReturn = mSurveyApp!!.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId) ?: GoodsReceiveReturn()
                firstPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.transportFromBayId) ?: Bay()
                secondPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.bayId) ?: Bay()

                // Clearing before the refresh means the adapter no longer shows the saved packets
                // as pending selections.
                newSelectedpacketMappingMap.clear()
                refreshAdapter()
                getAdapter().notifyDataSetChanged()
                // after succussful insertion
                setVisibilityForPartition(false)
                // This marks the record as already saved, for code that checks isUpdate.
                isUpdate = true
                newSelectedpacketMappingMap.clear()
                Utils.showMsg(requireActivity(), R.string.saved)
            }
            R.id.menuSelectAll -> {
                // Total net volume added or removed in this pass, in currentVolumeUnit. It is
                // added to whatever the volume field already holds.
                var selectedArea = 0.0
                for (it in getAdapter().mList) {
                    // Blocked packets are never selected or deselected and never change the total.
                    if (it.remoteStatus == PacketStatus.Blocked.value) {  // Skip blocked packet
                        continue
                    }
                    // Remove packet mapping
                    if (packetIDMappingMap.containsKey(it.id)) {
                        // Already-mapped packets are removed only on a deselection pass; on a
                        // selection pass they are skipped without being counted again.
                        if (isDeselection) {
                            removePacketForMapping(it)
                            val areaVolInCurrentUnit = it.netVol.toDouble()
                            val areaVolInVol = areaVolInCurrentUnit
                            val areaVolInCurrentVol = convertVolume(areaVolInVol, it.netVolUnit, currentVolumeUnit) as Double
                            selectedArea -= Utils.getRoundOffDecimalNum(areaVolInCurrentVol)
                        }
                        continue
                    } else {
                        // Stop at the first unlocked packet that can't be added
                        if (!addPacketInMapping(it, true) && it.isLocked() == 0) {
                            break
                        }
                    }
                    // Locked packets never add to the total, even when addPacketInMapping accepted
                    // them.
                    if (it.isLocked() == 1) {
                        continue
                    }
                    val areaVolInCurrentUnit = it.netVol.toDouble()
                    val areaVolInVol = areaVolInCurrentUnit
                    // Each packet's net volume is converted from its own unit into the field's
                    // unit and rounded before it is summed. For example, 2.5 and 1.25 added to a
                    // field of 10.00 give 13.75.
                    val areaVolInCurrentVol = convertVolume(areaVolInVol, it.netVolUnit, currentVolumeUnit) as Double
                    selectedArea += Utils.getRoundOffDecimalNum(areaVolInCurrentVol)
                }
                val volume = Utils.getValueOrZero(receivedVolume) + selectedArea.toFloat()
                // Locale.ENGLISH keeps a dot as the decimal separator on every device locale, and
                // two decimals are always written.
                receivedVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", volume))
                setBayVolumeFields()
                getAdapter().notifyDataSetChanged()
                // The menu item toggles, so the first press selects and the next deselects.
                // Unmapped packets are still added on a deselection pass.
                isDeselection = !isDeselection
            }
            R.id.menuSummary -> {
                val intent = Intent(requireActivity(), JobSummaryActivity::class.java)
                intent.putExtra("id", mActivity!!.jobId)
                intent.putExtra("goodsId", goodsReceviedReturn.id)
                // The extra keys must match the ones JobSummaryActivity reads, including the
                // spelling of storageOpearationType.
                intent.putExtra("storageOpearationType", goodsReceviedReturn.storageOpearationType)
                intent.putExtra("summary_type", summaryType)
                requireActivity().startActivity(intent)
            }
        }
        // Handled items also fall through to the superclass, so a successful save returns its
        // result while a refused save returns false.
        return super.onOptionsItemSelected(item)
    }

}
