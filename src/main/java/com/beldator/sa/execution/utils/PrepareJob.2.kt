package com.beldator.sa.execution.utils

import android.content.Context
import android.os.Build
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.ws.json.model.ArticleImage
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.MobileBayDetails
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.PackedBy
import com.beldator.sa.execution.ws.json.model.StorageDetails
import com.beldator.sa.execution.ws.json.model.WarehouseDetails
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class PrepareJob {

    private fun preparegGoodReceiveReturnList(job: Job, surveyApp: SurveyApp, context: Context, isRecieve: Boolean): List<OperationGoodsMobile>{
        // Type 1 loads receive records and 2 loads return records.
        var goodsReceiveReturnList = surveyApp.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(job.id, if (isRecieve) 1 else 2)

        var goodsReceiveReturnModelList: MutableList<OperationGoodsMobile> = ArrayList()

        for (goodsReceiveReturn in goodsReceiveReturnList) {
            // One model per record, in the order the data source returns them.
            goodsReceiveReturnModelList.add(prepareForSetGoodReceive(goodsReceiveReturn, isRecieve, surveyApp))


        }
        return  goodsReceiveReturnModelList;
    }


    private fun prepareWarehouseDetails(id: Long, surveyApp: SurveyApp): List<WarehouseDetails> {


        var warehouseAssignedList: List<MasterWarehouse> = surveyApp.mGoodsReceiveReturnDataSource.usedWarehousesAccToJobId(id)


        var modelList: MutableList<WarehouseDetails> = mutableListOf();


        for (warehouse in warehouseAssignedList) {
            var modelBay: MutableList<MobileBayDetails> = mutableListOf()

            var model = WarehouseDetails()
            model.setmID(warehouse.id.toInt())
            model.setmAddress(warehouse.address)
            model.setmName(warehouse.name)
            model.setmCity(warehouse.city)
            model.setmCountry(warehouse.country)
            model.setmBreadth(warehouse.breadth)
            model.setmLength(warehouse.length)
            model.setmHeight(warehouse.height)
            model.setmLBHUnit(warehouse.lbhUnit)
            model.setmVolUnit(warehouse.totalAreaUnit)
            model.setmVolume(warehouse.volume)
            // Every warehouse is sent with status 1.
            model.setmStatus(1)

            // Each warehouse carries only its own bays, and an empty bay list is still set.
            var bayList: List<Bay> = surveyApp.mBayDataSource.getAllBayAccToWarehouse(warehouse.id)

            for (bay in bayList) {
                var bayModel = MobileBayDetails()
                bayModel.setmID(bay.bayId.toInt())
                bayModel.setmWarehouseID(bay.warehouseId.toInt())
                bayModel.setmBayName(bay.name)
                bayModel.setmVolume(bay.volume)
                bayModel.setmPartitionType(bay.partitionType)
                bayModel.setmVolUnit(bay.unit)

                modelBay.add(bayModel)
            }
            model.setmBayList(modelBay);
            modelList.add(model)
        }
        return modelList

    }

    private fun prepareStorageDetails(job: Job): StorageDetails {
        var mStorageDetails: StorageDetails

        mStorageDetails = StorageDetails()
        // Requires job.jobEnquiry to be non-null; the !! throws otherwise.
        mStorageDetails.setmStorageMode(job.jobEnquiry!!.storage_mode)
        mStorageDetails.setmFrequency(job.jobEnquiry!!.storage_frequency)
        mStorageDetails.setmStartDate(Utils.getIsoDateString(job.jobEnquiry!!.storage_start_date))
        return mStorageDetails
    }

    private fun prepareItemListFromPackets(weightType: List<Packet>, job: Job, context: Context, surveyApp: SurveyApp): List<ItemClass>{
        val modelList: MutableList<ItemClass> = mutableListOf()


        var model: ItemClass

        var mIsKgs = false
        var mSharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        var volumeUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        // Units 3 and 13 both count as CFT. With nothing stored, the default 3 makes CFT the
        // default.
        var isVolCFT = volumeUnit == 3 || mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) == 13;
        volumeUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)

        var weightUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
        // Weight is sent in kilograms (unit 14, the default) or otherwise as unit 5, see
        // setmWeightUnitID below.
        mIsKgs = weightUnit == 14

        for (packet in weightType) {
            model = ItemClass()
            if (packet.importPacketId!=0L) {
                model.setmID(packet.importPacketId!!.toInt());
            }
            if (packet.indexID > 0) {
                model.setmIndexID(packet.indexID.toInt());
            } else {
                model.setmIndexID(0);
            }
            if (packet.refId > 0) {
                model.setmReferID(packet.importPacketRefId.toInt());
            }
            model.setmMblePrimaryKeyID(packet.id)
            model.setmPktCreatdEmpID(mSharedPreferences.getInt("com.beldator.sa.survey.packet.empId", -1));
            // A mobile referrer is sent only for packets created on mobile and not in the app. All
            // others send null explicitly.
            if (packet.refId > 0 && packet.isFromMobile == 1 && packet.isFromApp == 0) {
                model.setmMbleReferID(packet.refId.toInt());
            } else {
                model.setmMbleReferID(null);
            }
            model.setmStatus(packet.remoteStatus)

            model.setmLocalStatus(setLocalStatus(packet))

            model.setmIsFromApp(packet.isFromApp)
            model.setmIsFromMobile(packet.isFromMobile)

            if (packet.label != null && !packet.label!!.isBlank()) {
                model.setmItemClassName(packet.label);
            }
            model.setmGoodsCondnOrigin(packet.originConditionCode);
            model.setmGoodsCondnDest(packet.destConditionCode)
            model.setmRoomName(packet.roomType);
            model.setmIsFlatArticles(packet.articleName)
            model.setmItemClassTypeName(packet.articleName)
            // If a packet is flagged both received and returned, the return block below runs last,
            // so its mapping id wins and the item is marked as a return. Mapping type 1 is receive
            // and 2 is return, the same codes used when loading the lists.
            if (packet.isGoodReceived == 1) {
                model.setmGoodReturnID(surveyApp.mGoodsReceiveReturnPacketMappingDataSource.getGoodReceiveReturnId(job.id, packet.id, 1).toInt())
            }
            if (packet.isGoodReturn == 1) {
                model.setmGoodReturnID(surveyApp.mGoodsReceiveReturnPacketMappingDataSource.getGoodReceiveReturnId(job.id, packet.id, 2).toInt());
                model.setmIsItemReturn(true)
            }
            if (packet.packedBy != null) {

                // Comma-separated manpower ids, for example "12,15," gives ["12","15"] because
                // trailing empties are dropped. An id that fails to parse or has no manpower
                // record is logged and skipped, so the other packers are still sent.
                var packedIDS = packet.packedBy!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
                var packedByList: MutableList<PackedBy> = mutableListOf()
                for (manPowerId in packedIDS) {
                    try {
                        var manPower  = surveyApp.mManPowerDataSource.getManPower(manPowerId.toInt());

                        var packedBy = PackedBy()
                        // Contract manpower is sent as allocation type 2, all other manpower as 1.
                        packedBy.setmAllocationType(if (manPower!!.isContract == 1) 2 else 1);
                        packedBy.setmName(manPower.name!!);
                        // A synced record (remoteId > 0) is identified by its server id; otherwise
                        // the local id is sent and flagged as mobile. The local id is always sent
                        // as the mobile id.
                        if (manPower.remoteId > 0) {
                            packedBy.setmIsMobile(false);
                            packedBy.setmManpowerID(manPower.remoteId.toInt());
                        } else {
                            packedBy.setmIsMobile(true);
                            packedBy.setmManpowerID(manPower.id.toInt());
                        }
                        packedBy.setMobileID(manPower.id.toInt())
                        packedByList.add(packedBy)
                    } catch (e: Exception) {
                        QMLog.d("Packet_id", e.message)
                    }
                    // The same list instance is set on each pass, so the model ends up with every
                    // packer that parsed. If the id string yields no entries, the list is never
                    // set.
                    model.setmPackedByList(packedByList)
                }  //End of for

            }


            // Volume conv
            model.setmVolume(setVolume(isVolCFT, packet.netVol, packet.netVolUnit, context));
            volumeUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3);
            model.setmVolumeUnitID(volumeUnit);
            // itemV conv
            model.setmItemVolume(setVolume(isVolCFT, packet.unitVolume, packet.netVolUnit, context));

            // Gross volume is sent only when both a unit and a positive value exist. It is
            // converted like the net volume and reported in the default volume unit.
            if (packet.getGrossVolUnit( ) != 0 && packet.getGrossVol() > 0) {
                model.setmVolumeGross(setVolume(isVolCFT, packet.getGrossVol(), packet.getGrossVolUnit(), context));
                model.setmVolumeGrossUnitID(volumeUnit);
            }
            // conv
            model.setmWeight(setWeight(mIsKgs, packet.wt, packet.wtUnit, context));

            model.setmWeightUnitID(if (mIsKgs) 14 else 5)

            model.setmDescription(packet.description)

            model.setmJobID(surveyApp.mJobDataSource.getRemoteId(packet.jobId))

            // The server vehicle resource id is set only once the allocation has a remote id. The
            // local vehicle id is sent whenever an allocation exists.
            val allocationModel = surveyApp.mVehicleAllocationDataSource.getVehicleAllocation(packet.loadingVehicleId)
            if (allocationModel != null) {
                if (allocationModel.remoteId > 0) {
                    model.setmVehicleResourceID(allocationModel.remoteId.toInt())
                }
                model.setmMobileVehicleResourceID(packet.loadingVehicleId.toInt())
            }
            if (packet.label != null && !packet.label!!.isBlank()) {
                model.setmItemClassLabel(packet.label)
            }

            model.setmItemClassType(packet.packetType)

            var packmentType : Int = -1;

            if(packet.packingType!= null){
                packmentType =  surveyApp.mSurveyPackingTypeDataSource.getSurveyPackingKey(packet.packingType!!)
            }
            // The key stays -1 when there is no packing type, so no packing field is set. Packet
            // type 1 takes it as packet type plus carton size, 3 as lift van type and 2 as crate
            // type.
            if(packmentType>0){
                if(packet.packetType==1){
                    model.setmPacketType(packmentType);
                    if(packet.cartonSize!=null){
                        model.setmCartonSize(surveyApp.mCartonSizeDataSource.getCartonSizeInt(packet.cartonSize!!));
                    }


                }else if(packet.packetType==3){
                    model.setmLiftVanType(packmentType);
                } else if(packet.packetType==2){
                    model.setmCrateType(packmentType);
                }
            }

            // Vehicle (4) and pet (5) packets must carry a type. The !! throws otherwise.
            if(packet.packetType==4) {
                model.setmVehicleTypeID(surveyApp.mVehicleTypeDataSource.getVehicleId(packet.type!!))
            } else if (packet.packetType == 5){
                model.setmPetsType(surveyApp.mPetTypeDataSource.getPetId(packet.type!!))
            }

            model.setmIsMultipleHide(packet.isHide ==1);

            if (packet.childPktIds != null && !packet.childPktIds!!.equals("", ignoreCase = true)) {

                val parentIDlist: MutableList<Int> = ArrayList<Int>()
                // Every entry must be numeric: toInt() here is outside any try, so one bad id
                // makes the whole preparation throw.
                val parentIDS = packet.childPktIds!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                for (parentItemClassId in parentIDS) {
                    parentIDlist.add(parentItemClassId.toInt())
                }
                model.setmIsMultipleParentIDs(parentIDlist)
            }


            model.setmQuantity(packet.quantity);

            if (packet.isMultipleFlag == 1) {
                model.setmIsMultiple(true);
            } else {
                model.setmIsMultiple(false);
            }

            if (packet.packetScanId != null) {
                model.setmPacketScanId(packet.packetScanId);
            }


            model.setmItemDensity(packet.density);


            model.setmLength(packet.length);
            model.setmHeight(packet.height);
            model.setmWidth(packet.breadth);
            model.setmDimensionUnit(packet.lbhUnit);

            model.setmPetSizeA(packet.petA);
            model.setmPetSizeB(packet.petB);
            model.setmPetSizeC(packet.petC);
            model.setmPetSizeD(packet.petD);
            model.setmDimensionUnit(packet.abcdUnit);


            model.setmChargeabelWeight(packet.chargeabelWeight)
            model.setmChargeableUnit(packet.chargeableUnit)


            if (packet.isUnPack == 0) {
                model.setmIsUnPacked(false);
            } else {
                model.setmIsUnPacked(true);
            }
            if (packet.isKen == 1) {
                model.setmPetIsKannelAvailable(true);
            } else {
                model.setmPetIsKannelAvailable(false);
            }


            // A null or non-numeric job order id is logged, and the item is sent without it.
            try {
                model.setmJobOrderID(job.jobOrderId!!.toInt())
            } catch (e: Exception) {
                QMLog.d("Job OrderID", "e.message")
            }


            var articleImageList: List<ArticleImage>? = getArticleImageList(surveyApp, packet.id)
            // Images are attached only when at least one exists.
            if (articleImageList != null && articleImageList.size > 0) {
                model.setmImageList(articleImageList)
            }

            // Insurance values are sent only for insured packets.
            if(packet.isIns == 1 ){
                model.setmDeclaredValue(packet.insDeclared)
                model.setmInsurancePercentage(packet.insPercent)
                model.setmInsuranceValue(packet.insAmount)
            }

            // A packet with no received date gets the current local time as "yyyy-MM-dd HH:mm:ss"
            // on API 26 and above, because LocalDateTime needs it. Below that, the date stays
            // unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packet.receivedDate == null) {
                var leftDateTime = LocalDateTime.now();
                var formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                var receivedDate = leftDateTime.format(formatter);
                model.setmReceivedDate(receivedDate)
            }
            else if( packet.receivedDate != null) {
                model.setmReceivedDate(packet.receivedDate!!);
            }

            model.setmExpireDate(Utils.getIsoDateString(packet.expiryDate))

            // The raw comma-separated packer id string is sent as the name, or "" when absent.
            model.setmPackedByName(if(packet.packedBy!= null) packet.packedBy else "")

            model.setmPetBreed(packet.petBreed)

            model.setmVehicleMake(packet.vehicleMake)
            model.setmVehicleModel(packet.vehicleModel)

            modelList.add(model)
        }
        return modelList
    }

}
