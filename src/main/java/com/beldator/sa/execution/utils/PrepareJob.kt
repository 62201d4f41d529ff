/*
 * Converts a locally stored job into the nested MobileOperationJob transfer model and, in the
 * other direction, writes a received MobileOperationJob back into the local survey, job, packet
 * and related tables. On the outgoing side, prepareJobBaseModelToJsonModel hands off to
 * getMobileJobDetails. There an integer sync type decides which detail sections are read from the
 * SurveyApp data sources and attached, such as expenses, resources, addresses, packets, feedback,
 * insurance, delivery notes and signatures. The incoming path, prepareJsonModelToJobBaseModel,
 * saves the survey first and then the job, because tasks, resource mappings, packets, insurance
 * and delivery notes are keyed to the local ids those saves return. Both directions share one
 * preferences file, notably the packet creator employee id and the per-job packet label counters.
 */
package com.beldator.sa.execution.utils

import android.content.Context
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.SignatureLocation
import com.beldator.sa.execution.db.Survey
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.ws.json.model.MobileJobDetails
import com.beldator.sa.execution.ws.json.model.MobileOperationJob
import com.beldator.sa.execution.ws.json.model.MobileSignature
import com.beldator.sa.execution.ws.json.model.SurveyDetails
import android.os.Build
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.ws.json.model.ArticleImage
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.MobileBayDetails
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.PackedBy
import com.beldator.sa.execution.ws.json.model.StorageDetails
import com.beldator.sa.execution.ws.json.model.WarehouseDetails
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.db.JobAssignee
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.ws.json.model.AdditionalInforList
import com.beldator.sa.execution.ws.json.model.CustomerFeedbackRating
import com.beldator.sa.execution.ws.json.model.Insurance
import com.beldator.sa.execution.ws.json.model.MobileAccountsAssignee
import com.beldator.sa.execution.ws.json.model.MobileDeliveryNote
import com.beldator.sa.execution.ws.json.model.MobileFeedback
import com.beldator.sa.execution.ws.json.model.MobileJobTask
import com.beldator.sa.execution.ws.json.model.OverAll
import com.beldator.sa.execution.ws.json.model.SugestnFeedback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.ws.json.model.MobileJobExpense
import com.beldator.sa.execution.ws.json.model.MobileResourceAllocation
import com.beldator.sa.execution.ws.json.model.MobileTaskID
import com.beldator.sa.execution.ws.json.model.TransitStorageDetails
import java.util.ArrayList
import com.beldator.sa.execution.db.InsuranceCategory
import com.beldator.sa.execution.ws.json.model.AddressDetail
import com.beldator.sa.execution.ws.json.model.CustomerDetail
import com.beldator.sa.execution.ws.json.model.MobileInsuranceClaimItem
import com.beldator.sa.execution.ws.json.model.MoverAssociateType
import android.util.Log
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Address
import com.beldator.sa.execution.db.Customer
import com.beldator.sa.execution.db.Enquiry
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.Item
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Pet
import com.beldator.sa.execution.db.ResourceMapping
import com.beldator.sa.execution.db.SurveyPackingType
import com.beldator.sa.execution.db.Vehicle
import com.beldator.sa.execution.ws.json.model.PetItem
import com.beldator.sa.execution.ws.json.model.SurveyItem
import com.beldator.sa.execution.ws.json.model.VehicleItem
import java.util.HashSet
import java.util.Locale


// Builds the outgoing job model and its detail sections from local job data,
// and also assembles the signature list and formats sign-file date strings.
object PrepareJob {
    /**
     * Returns an empty MobileOperationJob when job is null. Otherwise the job details are always
     * filled. The survey section is added only for sync type 0, looked up by the job's surveyId;
     * getMobileSurveyDetail yields null when no survey row matches that id. deliveryId is passed
     * through and only used by getMobileJobDetails for sync type 4, where it selects one delivery
     * note to attach.
     */
    fun prepareJobBaseModelToJsonModel(
            context: Context,
            surveyApp: SurveyApp,
            job: Job?,
            syncType: Int,
            deliveryId: Long
    ): MobileOperationJob {
        val mobileJobBase = MobileOperationJob()
        if (job != null) {
            mobileJobBase.mMobileJobDetails =
                    getMobileJobDetails(context, surveyApp, job, syncType, deliveryId)
            if (syncType == 0)
                mobileJobBase.mMobileSurvey =
                        getMobileSurveyDetail(surveyApp.mSurveyDataSource.getSurvey(job.surveyId))
        }
        return mobileJobBase
    }

    /**
     * Produces a blank SurveyDetails whenever a survey exists and null otherwise. No field of the
     * survey is copied, so the outgoing survey section carries only the model's defaults and its
     * presence just signals that a survey row was found.
     */
    private fun getMobileSurveyDetail(survey: Survey?): SurveyDetails? {
        var mobileSurveyDetail: SurveyDetails? = null
        if (survey != null) {
            mobileSurveyDetail = SurveyDetails()
        }
        return mobileSurveyDetail
    }

    /**
     * Builds the job detail section in layers keyed by synchType. Every type gets the remote job
     * id, job type and order id. Type 0 adds the general job fields and all list sections. Types 0
     * and 2 add transport insurance and claim items. Types 0, 3 and 4 add the packet list, and
     * type 3 also copies the flat-volume fields that only type 0 set earlier. Type 1 adds customer
     * feedback, and type 4 with a delivery note id adds that one note. Signatures are appended
     * last for every type. Example: type 2 yields ids, insurance, claim items and the signature
     * pages allowed for type 2.
     */
    private fun getMobileJobDetails(
            context: Context,
            surveyApp: SurveyApp,
            job: Job,
            synchType: Int,
            deliveryNoteId: Long
    ): MobileJobDetails {
        val mobileJobDetails = MobileJobDetails()
        // Same preferences file the incoming path writes the packet creator employee id into, so
        // the id sent below is whatever the last received job stored, or -1 when nothing was
        // stored.
        val preferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // mJobId is the server id looked up from the local row id, not the local id itself.
        mobileJobDetails.mJobId = surveyApp.mJobDataSource.getRemoteId(job.id)
        // The job's enquiry must be loaded; a null enquiry throws here before any section is
        // built.
        mobileJobDetails.mJobType = job.jobEnquiry!!.job_type
        // A missing or non-numeric order id is swallowed by the catch, leaving mJobOrderId at the
        // model's default while the rest of the build continues.
        try {
            mobileJobDetails.mJobOrderId = job.jobOrderId!!.toInt()
        } catch (e: Exception) {
            QMLog.Log.d("Job OrderId", "e.message")
        }
        if (synchType == 0) {
            // shipmentType is stored locally as a Long and narrowed to Int for the transfer model.
            mobileJobDetails.mShipmentType = job.shipmentType.toInt()
            mobileJobDetails.mTransportMode = job.transport_mode
            // Start date and reporting time are merged into one ISO timestamp by
            // Utils.getIsoDateString.
            mobileJobDetails.mReportingTime =
                    Utils.getIsoDateString(job.job_start_date, job.job_reporting_time)
            mobileJobDetails.mEndDate = Utils.getIsoDateString(job.job_end_date)
            mobileJobDetails.mJobOrderIdDisplay = job.jobStringOrderId
            mobileJobDetails.mJobIdDisplay = job.jobStringId
            val mobileJobExpense =
                    prepareJobExpense(job.id, surveyApp)
            // Only a stored 1 counts as flat; null or any other value becomes false.
            mobileJobDetails.mIsFlat = if (job.isFlat != null && job.isFlat == 1) true else false
            mobileJobDetails.mMobileJobExpenseList = mobileJobExpense
            mobileJobDetails.mIsFlatVolume = job.cftPackedVol
            // The flag is the inverse of having packed volume: the net volume of all the job's
            // packets is summed, and the flag is 0 when that sum is above 0f and 1 otherwise.
            // Example: a total of 2.5 gives 0, a total of 0 gives 1.
            mobileJobDetails.mIsFlatTotVolFlag =
                    (if (surveyApp.mPacketDataSource
                                    .getTotalNetVol(surveyApp.mPacketDataSource.getAllPacketsId(job.id).toHashSet()) > 0f
                    ) 0
                    else 1).toByte()
            // goods_type must be non-null on the enquiry; the stored value is mapped to its remote
            // integer key.
            mobileJobDetails.mJobGoodsType =
                    surveyApp.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!)
            mobileJobDetails.jobRemarks = job.jobRemarks
            mobileJobDetails.isFlatVolFlag = job.isFlatVolFlag
            mobileJobDetails.mCustomerRemarks = job.customer_remarks
            mobileJobDetails.mSurveyourInput = job.surveyor_feedback
            mobileJobDetails.mJobInstruction = job.job_instruction
            // A null volUnit is passed as an empty string so the unit lookup never receives null;
            // the weight unit is passed as stored.
            mobileJobDetails.mIsFlatVolUnit = Utils.getVolUnitInt(context, job.volUnit ?: "")
            mobileJobDetails.mIsFlatWgtUnit = Utils.getWtUnitInt(context, job.wtUnit)
            mobileJobDetails.mIsFlatWeight = job.totalPackedWeight
            mobileJobDetails.mIsVehicleFlatVolume = job.isVehicleFlatVolume
            mobileJobDetails.mIsVehicleFlatVolUnit = job.isVehicleFlatVolUnit
            mobileJobDetails.mIsVehicleFlatQty = job.isVehicleFlatQty
            mobileJobDetails.mIsVehicleFlatWgt = job.isVehicleFlatWgt
            mobileJobDetails.mIsVehicleFlatWgtUnit = job.isVehicleFlatWgtUnit
            mobileJobDetails.mIsPetFlatVolume = job.isPetFlatVolume
            mobileJobDetails.mIsPetFlatVolUnit = job.isPetFlatVolUnit
            mobileJobDetails.mIsPetFlatQty = job.isPetFlatQty
            mobileJobDetails.mIsPetFlatWgt = job.isPetFlatWgt
            mobileJobDetails.mIsPetFlatWgtUnit = job.isPetFlatWgtUnit
            mobileJobDetails.mChargeableWt = job.totalChargableWeight
            mobileJobDetails.mChargeableWtUnit = job.totalChargableWeightUnit
            // -1 is sent when no packet creator employee id has been stored in preferences yet.
            mobileJobDetails.mPcktCreationEmpID =
                    preferences.getInt("com.beldator.sa.survey.packet.empId", -1)

            // Each section builder below queries the data sources by the local job id and returns
            // a fresh list or object. None of them depends on another, so their order only affects
            // the order of database reads.
            val resourceAllocationList = prepareResourceAllocationList(job.id, context, surveyApp);
            mobileJobDetails.mResourceAllocationList = resourceAllocationList;
            val addressDetail = prepareAddressDetail(job, context, surveyApp)
            mobileJobDetails.mAddressDetails = addressDetail
            val customerDetails = prepareCustomerDetails(job, surveyApp)
            mobileJobDetails.mCustomerDetails = customerDetails
            val taskDetails = prepareTaskList(job.id, surveyApp, context)
            mobileJobDetails.mMobileJobTaskList = taskDetails
            val storageDetails = prepareStorageDetails(job)
            mobileJobDetails.mStorageDetails = storageDetails
            val mobileDeliveryNoteList = prepareMobileDeliveryNoteList(job.id, surveyApp)
            mobileJobDetails.mDeliveryNoteList = mobileDeliveryNoteList
            val additionalInforList = prepareMobilesetAdditionalInforList(job.id, surveyApp)
            mobileJobDetails.mAdditionalInforList = additionalInforList
            val accountsAssigneeList = prepareAccountsAssigneeList(job.id, surveyApp)
            mobileJobDetails.mAccountsAssigneeList = accountsAssigneeList;
        }

        // Insurance data is sent for full sync (0) and insurance sync (2) only.
        if (synchType == 0 || synchType == 2) {
            val transportInsurance =
                    prepareTransportInsurance(job, surveyApp)
            mobileJobDetails.mInsuranceList = transportInsurance
            val insurnceDetails =
                    prepareInsurnceDetails(job.id, context, surveyApp);
            mobileJobDetails.mMobileInsuranceClaimItemList = insurnceDetails;
        }
        if (synchType == 0 || synchType == 3 || synchType == 4) {

            // Type 3 skips the type 0 block, so the flat volume, weight, vehicle, pet and
            // chargeable fields are copied again here with the same rules as above. Type 0 already
            // has them from its own block, and type 4 gets only the packet list from this branch.
            if (synchType == 3) {
                mobileJobDetails.mIsFlat = if (job.isFlat != null && job.isFlat == 1) true else false
                mobileJobDetails.mIsFlatVolume = job.cftPackedVol
                mobileJobDetails.mIsFlatTotVolFlag =
                        (if (surveyApp.mPacketDataSource
                                        .getTotalNetVol(surveyApp.mPacketDataSource.getAllPacketsId(job.id).toHashSet()) > 0f
                        ) 0
                        else 1).toByte()
                mobileJobDetails.isFlatVolFlag = job.isFlatVolFlag
                mobileJobDetails.mIsFlatVolUnit = Utils.getVolUnitInt(context, job.volUnit ?: "")
                mobileJobDetails.mIsFlatWgtUnit = Utils.getWtUnitInt(context, job.wtUnit)
                mobileJobDetails.mIsFlatWeight = job.totalPackedWeight
                mobileJobDetails.mIsVehicleFlatVolume = job.isVehicleFlatVolume
                mobileJobDetails.mIsVehicleFlatVolUnit = job.isVehicleFlatVolUnit
                mobileJobDetails.mIsVehicleFlatQty = job.isVehicleFlatQty
                mobileJobDetails.mIsVehicleFlatWgt = job.isVehicleFlatWgt
                mobileJobDetails.mIsVehicleFlatWgtUnit = job.isVehicleFlatWgtUnit
                mobileJobDetails.mIsPetFlatVolume = job.isPetFlatVolume
                mobileJobDetails.mIsPetFlatVolUnit = job.isPetFlatVolUnit
                mobileJobDetails.mIsPetFlatQty = job.isPetFlatQty
                mobileJobDetails.mIsPetFlatWgt = job.isPetFlatWgt
                mobileJobDetails.mIsPetFlatWgtUnit = job.isPetFlatWgtUnit
                mobileJobDetails.mChargeableWt = job.totalChargableWeight
                mobileJobDetails.mChargeableWtUnit = job.totalChargableWeightUnit
                mobileJobDetails.mPcktCreationEmpID =
                        preferences.getInt("com.beldator.sa.survey.packet.empId", -1)
            }
            // Packets are attached for types 0, 3 and 4. When the data source returns null the
            // item list stays unset rather than empty.
            val packets = surveyApp.mPacketDataSource.getAllPacket(job.id)
            packets?.let { p ->
                mobileJobDetails.mItemClassList =
                        prepareItemListFromPackets(p, job, context, surveyApp)
            }
        }

        // Customer feedback is attached only for sync type 1.
        if (synchType == 1) {
            val customerFeedback = prepareFeedBack(job, surveyApp)
            mobileJobDetails.mCustomerFeedback = customerFeedback
        }
        // A delivery note id of -1 means no single note was chosen. Any other id must exist, since
        // the non-null assertion on the lookup result throws otherwise.
        if (synchType == 4 && deliveryNoteId != -1L) {
            val deliveryNote = surveyApp.mDeliveryNoteDataSource.getDeliveryNote(deliveryNoteId)
            val mobileDeliveryNote = prepareMobileDeliveryNote(job.id, surveyApp, deliveryNote!!)
            mobileJobDetails.mMobileDeliveryNote = mobileDeliveryNote
        }
        // Signatures are collected for every sync type; prepareSignatureLocation itself filters
        // pages by type.
        mobileJobDetails.mMobileSignatureList =
                prepareSignatureLocation(surveyApp, job, synchType)

        return mobileJobDetails
    }

    /**
     * Adds one MobileSignature per signed slot in a fixed order. The packing and job summary pairs
     * come first for every sync type, then the feedback pair only for types 0 and 1, and the
     * insurance pair only for types 0 and 2. A slot is included only when the job's matching sign
     * path is non-empty. Each pair looks up the stored location with signer 1 for the path named
     * Cust and signer 2 for the path named Sup. The location row may be null, in which case the
     * signature carries no coordinates or address.
     */
    private fun prepareSignatureLocation(
            surveyApp: SurveyApp,
            job: Job, syncType: Int
    ): ArrayList<MobileSignature> {
        val mobileSignatureList = ArrayList<MobileSignature>()
        //Packing_Summary
        val packingCustomerSignature = surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                job.id,
                "Packing_Summary",
                1
        )

        // The sign time comes from the file name in the path, not from the location row, so the
        // path must follow the fixed naming that dateTimeOfSign parses.
        if (!job.packingCustSignAbsPath.isNullOrEmpty()) {
            val signature = setMobileSign(
                    job,
                    packingCustomerSignature,
                    "Packing_Summary",
                    1,
                    dateTimeOfSign(job.packingCustSignAbsPath!!)
            )
            mobileSignatureList.add(signature)
        }

        val packingSuperVisorSignature =
                surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                        job.id,
                        "Packing_Summary",
                        2
                )

        if (!job.packingSupSignAbsPath.isNullOrEmpty()) {
            val signature = setMobileSign(
                    job,
                    packingSuperVisorSignature,
                    "Packing_Summary",
                    2,
                    dateTimeOfSign(job.packingSupSignAbsPath!!)
            )
            mobileSignatureList.add(signature)
        }

        //Job_Summary
        val jobCustomerSignature = surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                job.id,
                "Job_Summary_Summary",
                1
        )

        // The literal "Job_Summary_Summary" is used both to look up the stored location and as the
        // page type sent, so the two uses must keep the same spelling.
        if (!job.jobCustSignAbsPath.isNullOrEmpty()) {
            val signature = setMobileSign(
                    job,
                    jobCustomerSignature,
                    "Job_Summary_Summary",
                    1,
                    dateTimeOfSign(job.jobCustSignAbsPath!!)
            )
            mobileSignatureList.add(signature)
        }

        val jobSuperVisorSignature = surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                job.id,
                "Job_Summary_Summary",
                2
        )

        if (!job.jobSupSignAbsPath.isNullOrEmpty()) {
            val signature = setMobileSign(
                    job,
                    jobSuperVisorSignature,
                    "Job_Summary_Summary",
                    2,
                    dateTimeOfSign(job.jobSupSignAbsPath!!)
            )
            mobileSignatureList.add(signature)
        }

        //Feedback_Summary
        if (syncType == 0 || syncType == 1) {
            // Feedback signatures travel only with full sync (0) and feedback sync (1).
            val feedbackCustomerSignature =
                    surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                            job.id,
                            "Feedback_Summary",
                            1
                    )

            if (!job.feedbackCustSignAbsPath.isNullOrEmpty()) {
                val signature = setMobileSign(
                        job,
                        feedbackCustomerSignature,
                        "Feedback_Summary",
                        1,
                        dateTimeOfSign(job.feedbackCustSignAbsPath!!)
                )
                mobileSignatureList.add(signature)
            }

            val feedbackSuperVisorSignature =
                    surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                            job.id,
                            "Feedback_Summary",
                            2
                    )

            if (!job.feedbackSupSignAbsPath.isNullOrEmpty()) {
                val signature = setMobileSign(
                        job,
                        feedbackSuperVisorSignature,
                        "Feedback_Summary",
                        2,
                        dateTimeOfSign(job.feedbackSupSignAbsPath!!)
                )
                mobileSignatureList.add(signature)
            }
        }
        //Insurance_Summary
        if (syncType == 0 || syncType == 2) {
            // Insurance signatures travel only with full sync (0) and insurance sync (2).
            val insuranceCustomerSignature =
                    surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                            job.id,
                            "Insurance_Summary",
                            1
                    )

            if (!job.insuranceCustSignAbsPath.isNullOrEmpty()) {
                val signature = setMobileSign(
                        job,
                        insuranceCustomerSignature,
                        "Insurance_Summary",
                        1,
                        dateTimeOfSign(job.insuranceCustSignAbsPath!!)
                )
                mobileSignatureList.add(signature)
            }

            val insuranceSuperVisorSignature =
                    surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                            job.id,
                            "Insurance_Summary",
                            2
                    )

            if (!job.insuranceSupSignAbsPath.isNullOrEmpty()) {
                val signature = setMobileSign(
                        job,
                        insuranceSuperVisorSignature,
                        "Insurance_Summary",
                        2,
                        dateTimeOfSign(job.insuranceSupSignAbsPath!!)
                )
                mobileSignatureList.add(signature)
            }
        }

        // The remaining sign paths are read but not added to the list
        job.deliveryCustSignAbsPath
        job.deliverySupSignAbsPath
        job.prePackingCustSignAbsPath
        job.prePackingSupSignAbsPath
        job.damageReportCustSignAbsPath
        job.damageReportSupSignAbsPath
        job.handymanServicesCustSignAbsPath
        job.handymanServicesSupSignAbsPath
        job.additionalServicesCustSignAbsPath
        job.additionalServicesSupSignAbsPath
        job.loadingSupSignPath
        job.unLoadingSupSignPath

        return mobileSignatureList
    }

    /**
     * Parses the order id leniently with toIntOrNull, so a non-numeric order id becomes null here
     * instead of being caught and logged as in getMobileJobDetails. With a null location,
     * latitude, longitude and address are left unset. With a location, null coordinates become
     * empty strings and a null address is passed through unchanged.
     */
    private fun setMobileSign(
            job: Job,
            signatureLocation: SignatureLocation?,
            summaryType: String,
            signType: Int?,
            dateTimeofSign: String
    ): MobileSignature {
        val signature = MobileSignature()
        signature.setmJobOrderId(job.jobOrderId?.toIntOrNull())
        signatureLocation?.apply {
            signature.setmSignLatitude(latitude?.toString() ?: "")
            signature.setmSignLongitude(longitude?.toString() ?: "")
            signature.setmSignAddress(address)
        }
        signature.setmSignaturePageType(summaryType)
        signature.setmSignatureType(signType)
        signature.setmSignatureDateTime(dateTimeofSign)
        return signature
    }

    /**
     * Takes the last path segment after "/", strips a trailing ".png", and reads fixed character
     * positions: 0-3 year, 4-5 month, 6-7 day, then skips position 8 and reads 9-10 hours and
     * 11-12 minutes. Example: a name shaped "AAAABBCC_DDEE.png" gives "BB/CC/AAAA DD:EE". A name
     * shorter than 13 characters after stripping throws StringIndexOutOfBoundsException. No digit
     * check is made, so any characters in those positions are copied as they are.
     */
    fun dateTimeOfSign(sign: String): String {
        val dateTime = sign.split("/").last().removeSuffix(".png")
        val month = dateTime.substring(4, 6)
        val day = dateTime.substring(6, 8)
        val year = dateTime.substring(0, 4)
        val hours = dateTime.substring(9, 11)
        val mins = dateTime.substring(11, 13)
        return "$month/$day/$year $hours:$mins"
    }


    /**
     * Loads goods records of kind 1 when isRecieve is true and kind 2 otherwise. Each record is
     * mapped through prepareForSetGoodReceive in the order the data source returns them, and an
     * empty query gives an empty list.
     */
    private fun preparegGoodReceiveReturnList(job: Job, surveyApp: SurveyApp, context: Context, isRecieve: Boolean): List<OperationGoodsMobile>{
        var goodsReceiveReturnList = surveyApp.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(job.id, if (isRecieve) 1 else 2)

        var goodsReceiveReturnModelList: MutableList<OperationGoodsMobile> = ArrayList()

        for (goodsReceiveReturn in goodsReceiveReturnList) {
            goodsReceiveReturnModelList.add(prepareForSetGoodReceive(goodsReceiveReturn, isRecieve, surveyApp))


        }
        return  goodsReceiveReturnModelList;
    }


    /**
     * For each warehouse that the goods data source reports as used by the job, copies the
     * warehouse fields and nests one bay model for every bay stored under that warehouse's local
     * id. Status is fixed at 1, and ids are narrowed from Long to Int for the transfer model.
     */
    private fun prepareWarehouseDetails(id: Long, surveyApp: SurveyApp): List<WarehouseDetails> {


        var warehouseAssignedList: List<MasterWarehouse> = surveyApp.mGoodsReceiveReturnDataSource.usedWarehousesAccToJobId(id)


        var modelList: MutableList<WarehouseDetails> = mutableListOf();


        for (warehouse in warehouseAssignedList) {
            // A new bay list is created per warehouse so bays of one warehouse never appear under
            // another.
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
            model.setmStatus(1)

            var bayList: List<Bay> = surveyApp.mBayDataSource.getAllBayAccToWarehouse(warehouse.id)

            for (bay in bayList) {
                var bayModel = MobileBayDetails()
                bayModel.mID = bay.bayId.toInt()
                bayModel.mWarehouseID = bay.warehouseId.toInt()
                bayModel.mBayName = bay.name
                bayModel.mVolume = bay.volume
                bayModel.mPartitionType = bay.partitionType
                bayModel.mVolUnit = bay.unit

                modelBay.add(bayModel)
            }
            model.setmBayList(modelBay);
            modelList.add(model)
        }
        return modelList

    }

    /**
     * Copies storage mode, frequency and start date from the job's enquiry, which must be
     * non-null. The insurance fields of StorageDetails stay at their defaults here, although the
     * incoming path reads mIsInsurance, mDeclareValue and mInsurancePercentage from the same type.
     */
    private fun prepareStorageDetails(job: Job): StorageDetails {
        var mStorageDetails: StorageDetails

        mStorageDetails = StorageDetails()
        mStorageDetails.mStorageMode = job.jobEnquiry!!.storage_mode
        mStorageDetails.mFrequency = job.jobEnquiry!!.storage_frequency
        mStorageDetails.mStartDate = Utils.getIsoDateString(job.jobEnquiry!!.storage_start_date)
        return mStorageDetails
    }

    /**
     * Turns each packet into an ItemClass. Volumes and weights are converted into the units chosen
     * in preferences (default volume unit 3, default weight unit 14), so every item in one list
     * uses the same unit pair. Ids travel in two forms: server ids (importPacketId,
     * importPacketRefId) when present, and the local row id plus a mobile reference id so the
     * receiver can link items created on the device. Lookups per packet fill in packers, goods
     * receive and return ids, the loading vehicle, packing type, images and insurance.
     */
    private fun prepareItemListFromPackets(weightType: List<Packet>, job: Job, context: Context, surveyApp: SurveyApp): List<ItemClass>{
        val modelList: MutableList<ItemClass> = mutableListOf()


        var model: ItemClass

        var mIsKgs = false
        var mSharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        var volumeUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        // Units 3 and 13 both count as cubic feet when choosing the conversion direction; any
        // other stored preference makes the output cubic metres. Both reads use the same key and
        // the same default, so with nothing stored the result is cubic feet.
        var isVolCFT = volumeUnit == 3 || mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) == 13;
        volumeUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)

        var weightUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
        // Only unit 14 counts as kilograms; every other preference sends pounds, which are tagged
        // as unit 5 further down.
        mIsKgs = weightUnit == 14

        for (packet in weightType) {
            model = ItemClass()
            // An importPacketId of 0 marks a packet that has no server id yet, so mID is left
            // unset for it.
            if (packet.importPacketId!=0L) {
                model.mID = packet.importPacketId!!.toInt();
            }
            // Zero or negative index ids are sent as 0.
            if (packet.indexID > 0) {
                model.mIndexID = packet.indexID;
            } else {
                model.mIndexID = 0;
            }
            // A positive local refId marks the packet as referring to another packet; the value
            // sent is that packet's server-side reference, importPacketRefId.
            if (packet.refId > 0) {
                model.mReferID = packet.importPacketRefId.toInt();
            }
            model.mMblePrimaryKeyID = packet.id
            model.mPktCreatdEmpID = mSharedPreferences.getInt("com.beldator.sa.survey.packet.empId", -1);
            // The local reference is sent only for packets made on this device and not by the app
            // (isFromMobile 1, isFromApp 0). Otherwise it is null and the receiver relies on
            // mReferID alone.
            if (packet.refId > 0 && packet.isFromMobile == 1 && packet.isFromApp == 0) {
                model.mMbleReferID = packet.refId.toInt();
            } else {
                model.mMbleReferID = null;
            }
            model.mStatus = packet.remoteStatus

            // The load, unload and unpack flags are folded into one stage code; the incoming path
            // splits it back into flags.
            model.mLocalStatus = setLocalStatus(packet)

            model.mIsFromApp = packet.isFromApp
            model.mIsFromMobile = packet.isFromMobile

            // A null or blank label leaves mItemClassName unset instead of sending an empty name.
            if (packet.label != null && !packet.label!!.isBlank()) {
                model.mItemClassName = packet.label;
            }
            model.mGoodsCondnOrigin = packet.originConditionCode;
            model.mGoodsCondnDest = packet.destConditionCode
            model.mRoomName = packet.roomType;
            model.mIsFlatArticles = packet.articleName
            model.mItemClassTypeName = packet.articleName
            // Receive and return ids come from the packet mapping table with kind 1 and 2
            // respectively. A return also sets mIsItemReturn, which the incoming path checks
            // before the received flag.
            if (packet.isGoodReceived == 1) {
                model.mGoodReceivedID = surveyApp.mGoodsReceiveReturnPacketMappingDataSource.getGoodReceiveReturnId(job.id, packet.id, 1).toInt()
            }
            if (packet.isGoodReturn == 1) {
                model.mGoodReturnID = surveyApp.mGoodsReceiveReturnPacketMappingDataSource.getGoodReceiveReturnId(job.id, packet.id, 2).toInt();
                model.mIsItemReturn = true
            }
            if (packet.packedBy != null) {

                // packedBy is a comma-separated list of local manpower ids, and trailing empty
                // pieces are dropped. Example: "7,9," gives ids 7 and 9. A piece that does not
                // parse, or an id with no manpower row, throws inside the try and is logged and
                // skipped, so the packer list may be shorter than the id string.
                var packedIDS = packet.packedBy!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
                var packedByList: MutableList<PackedBy> = mutableListOf()
                for (manPowerId in packedIDS) {
                    try {
                        var manPower  = surveyApp.mManPowerDataSource.getManPower(manPowerId.toLong());

                        var packedBy = PackedBy()
                        // Contract manpower (isContract 1) is allocation type 2 and everyone else
                        // is type 1. The incoming path maps type 1 back to lookup flag 0 and other
                        // types to flag 1 when it resolves packers by remote id.
                        packedBy.mAllocationType = if (manPower!!.isContract == 1) 2 else 1;
                        packedBy.setmName(manPower.name!!);
                        // Rows already known to the server send their remote id with mIsMobile
                        // false. Rows created offline send the local id with mIsMobile true.
                        // mobileID always carries the local id.
                        if (manPower.remoteId > 0) {
                            packedBy.mIsMobile = false;
                            packedBy.mManpowerID = manPower.remoteId.toInt();
                        } else {
                            packedBy.mIsMobile = true;
                            packedBy.mManpowerID = manPower.id.toInt();
                        }
                        packedBy.mobileID = manPower.id.toInt()
                        packedByList.add(packedBy)
                    } catch (e: Exception) {
                        QMLog.d("Packet_id", e.message)
                    }
                    // The same list object is assigned after each id, so the model holds the full
                    // list once the loop ends. An empty packedBy string splits into nothing, so
                    // the loop body never runs and the field stays unset.
                    model.mPackedByList = packedByList
                }  //End of for

            }


            // Volume conv
            model.mVolume = setVolume(isVolCFT, packet.netVol, packet.netVolUnit, context);
            // The unit id sent is the raw preference value, the same value that chose the
            // conversion direction above. It is read again per packet but from the same key and
            // default.
            volumeUnit = mSharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3);
            model.mVolumeUnitID = volumeUnit;
            // itemV conv
            model.mItemVolume = setVolume(isVolCFT, packet.unitVolume, packet.netVolUnit, context);

            // Gross volume is sent only when it has a unit and a positive value; otherwise the
            // gross fields stay unset.
            if (packet.grossVolUnit != 0 && packet.grossVol > 0) {
                model.mVolumeGross = setVolume(isVolCFT, packet.grossVol, packet.grossVolUnit, context);
                model.mVolumeGrossUnitID = volumeUnit;
            }
            // conv
            model.mWeight = setWeight(mIsKgs, packet.wt, packet.wtUnit, context);

            // The weight unit id matches the direction chosen for setWeight: 14 for kilograms, 5
            // for pounds.
            model.mWeightUnitID = if (mIsKgs) 14 else 5

            model.mDescription = packet.description

            // Each item repeats the job's server id, looked up from the packet's local job id.
            model.mJobID = surveyApp.mJobDataSource.getRemoteId(packet.jobId)

            // loadingVehicleId is a local allocation id. The server id is sent only when the
            // allocation has one, while the local allocation id is sent whenever the allocation
            // row exists.
            val allocationModel = surveyApp.mVehicleAllocationDataSource.getVehicleAllocation(packet.loadingVehicleId)
            if (allocationModel != null) {
                if (allocationModel.remoteId > 0) {
                    model.mVehicleResourceID = allocationModel.remoteId.toInt()
                }
                model.mMobileVehicleResourceID = packet.loadingVehicleId.toInt()
            }
            if (packet.label != null && !packet.label!!.isBlank()) {
                model.mItemClassLabel = packet.label
            }

            model.mItemClassType = packet.packetType

            // A packing key above 0 goes into exactly one field depending on packetType: 1 goes to
            // mPacketType (plus carton size when set), 3 to mLiftVanType and 2 to mCrateType. The
            // -1 default, or a lookup result of 0 or below, sends none of them.
            var packmentType : Int = -1;

            if(packet.packingType!= null){
                packmentType =  surveyApp.mSurveyPackingTypeDataSource.getSurveyPackingKey(packet.packingType!!)
            }
            if(packmentType>0){
                if(packet.packetType==1){
                    model.mPacketType = packmentType;
                    if(packet.cartonSize!=null){
                        model.mCartonSize = surveyApp.mCartonSizeDataSource.getCartonSizeInt(packet.cartonSize!!);
                    }


                }else if(packet.packetType==3){
                    model.mLiftVanType = packmentType;
                } else if(packet.packetType==2){
                    model.mCrateType = packmentType;
                }
            }

            // Vehicle (4) and pet (5) packets resolve their type string to an id in the matching
            // type table, and that string must be non-null for them.
            if(packet.packetType==4) {
                model.mVehicleTypeID = surveyApp.mVehicleTypeDataSource.getVehicleId(packet.type!!)
            } else if (packet.packetType == 5){
                model.mPetsType = surveyApp.mPetTypeDataSource.getPetId(packet.type!!)
            }

            // Only isHide 1 marks the item hidden; any other value sends false.
            model.mIsMultipleHide = packet.isHide ==1;

            // childPktIds holds comma-separated integers. For example "3,5," becomes [3, 5]. A
            // non-numeric piece throws NumberFormatException here, because this parse is not
            // wrapped in a try.
            if (packet.childPktIds != null && !packet.childPktIds!!.equals("", ignoreCase = true)) {

                val parentIDlist: MutableList<Int> = ArrayList<Int>()
                val parentIDS = packet.childPktIds!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                for (parentItemClassId in parentIDS) {
                    parentIDlist.add(parentItemClassId.toInt())
                }
                model.mIsMultipleParentIDs = parentIDlist
            }


            model.mQuantity = packet.quantity;

            if (packet.isMultipleFlag == 1) {
                model.mIsMultiple = true;
            } else {
                model.mIsMultiple = false;
            }

            if (packet.packetScanId != null) {
                model.mPacketScanId = packet.packetScanId;
            }


            model.mItemDensity = packet.density;


            model.mLength = packet.length;
            model.mHeight = packet.height;
            model.mWidth = packet.breadth;
            model.mDimensionUnit = packet.lbhUnit;

            // Pet sizes A to D are copied as they are. When petA is positive, the dimension unit
            // below is replaced by abcdUnit, so the pet size unit takes priority over the length,
            // height and width unit set above.
            model.mPetSizeA = packet.petA;
            model.mPetSizeB = packet.petB;
            model.mPetSizeC = packet.petC;
            model.mPetSizeD = packet.petD;
            if (packet.petA > 0) model.mDimensionUnit = packet.abcdUnit;


            model.mChargeabelWeight = packet.chargeabelWeight
            model.mChargeableUnit = packet.chargeableUnit


            if (packet.isUnPack == 0) {
                model.mIsUnPacked = false;
            } else {
                model.mIsUnPacked = true;
            }
            if (packet.isKen == 1) {
                model.mPetIsKannelAvailable = true;
            } else {
                model.mPetIsKannelAvailable = false;
            }


            // Same order id parse as in getMobileJobDetails; on failure it is logged and
            // mJobOrderID keeps its default.
            try {
                model.mJobOrderID = job.jobOrderId!!.toInt()
            } catch (e: Exception) {
                QMLog.d("Job OrderID", "e.message")
            }


            // Only a non-empty image list is attached, so a packet with no selected photos sends
            // no image field at all.
            var articleImageList: List<ArticleImage>? = getArticleImageList(surveyApp, packet.id)
            if (articleImageList != null && articleImageList.size > 0) {
                model.mImageList = articleImageList
            }

            // Insurance values are sent only when the packet is marked insured (isIns 1).
            if(packet.isIns == 1 ){
                model.mDeclaredValue = packet.insDeclared
                model.mInsurancePercentage = packet.insPercent
                model.mInsuranceValue = packet.insAmount
            }

            // A packet with no received date gets the current local time formatted as yyyy-MM-dd
            // HH:mm:ss, but only on API 26 or later, where java.time is available. On older
            // devices the field stays unset. A stored date is sent unchanged on any API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packet.receivedDate == null) {
                var leftDateTime = LocalDateTime.now();
                var formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                var receivedDate = leftDateTime.format(formatter);
                model.mReceivedDate = receivedDate
            }
            else if( packet.receivedDate != null) {
                model.mReceivedDate = packet.receivedDate!!;
            }

            model.mExpireDate = Utils.getIsoDateString(packet.expiryDate)

            // The raw packedBy id string is also sent as the packer name field, or an empty string
            // when it is null.
            model.mPackedByName = if(packet.packedBy!= null) packet.packedBy else ""

            model.mPetBreed = packet.petBreed

            model.mVehicleMake = packet.vehicleMake
            model.mVehicleModel = packet.vehicleModel

            modelList.add(model)
        }
        return modelList
    }



    /**
     * Returns null when the packet has no photos. It returns a possibly empty list when photos
     * exist but none is selected; the caller treats both as no images. Each image name is the
     * thumbnail path after its last slash, so "/a/b/img1.jpg" gives "img1.jpg". A thumbnail with
     * no slash is kept whole, since lastIndexOf returns -1 and the substring starts at 0. Every
     * selected photo must have a non-null thumbnail.
     */
    private fun getArticleImageList(app: SurveyApp, packetID: Long): List<ArticleImage>? {
        val photos: ArrayList<Photo>
        val articleImageList: ArrayList<ArticleImage>
        photos = app.mPhotoDataSource.getAllPhotos(packetID, Photo.PACKET)
        if (photos.size > 0) {
            articleImageList = ArrayList()
            for (i in photos.indices) {
                if (photos[i].isSelected) {
                    val articleImage = ArticleImage()

                    val photoName = photos[i].photo_thumbnail!!.substring(photos[i].photo_thumbnail!!.lastIndexOf("/") + 1)

                    articleImage.mImageName = photoName
                    articleImageList.add(articleImage)
                }
            }
        } else {
            return null
        }
        return articleImageList
    }


    /**
     * Picks the furthest stage by precedence rather than combining flags: unpack (4) beats unload
     * (3), which beats load (2), and no flag set gives 1. Example: isLoad 1 and isUnLoad 1 give 3.
     * The incoming path decodes these same codes back into flags, so the two sides must change
     * together.
     */
    private fun setLocalStatus(packet: Packet): Int? {
        var state = 1
        if (packet.isUnPack == 1) {
            //unpack
            state = 4
        } else if (packet.isUnLoad == 1) {
            //delivery
            state = 3
        } else if (packet.isLoad == 1) {
            //Loading
            state = 2
        }
        return state
    }

    /**
     * Converts with a fixed factor of 2.2 rather than an exact ratio. When the target is
     * kilograms, any source unit other than 14 is treated as pounds and divided, so 22 becomes
     * 10.0. When the target is pounds, any source unit other than 5 is treated as kilograms and
     * multiplied, so 10 becomes 22.0. The result is never null despite the nullable return type,
     * and context is not read.
     */
    private fun setWeight(isKG: Boolean, weight: Float, weightUnit: Int, context: Context): Float? {
        var convertedWeight = 0.0f

        if (isKG) {
            //converting to KG's from lb
            convertedWeight = if (weightUnit != 14) weight / 2.2f else weight
        } else
        //converting to lb from kg
            convertedWeight = if (weightUnit != 5) weight * (2.2).toFloat() else weight
        return convertedWeight
    }

    /**
     * By the checks below, source units 3 and 13 are cubic feet and 4 and 16 are cubic metres.
     * With a cubic-feet target, anything not 3 or 13 is multiplied by 35.3147, so 2 becomes
     * 70.6294. With a cubic-metre target, anything not 4 or 16 is multiplied by 0.02831682, so 100
     * becomes about 2.8317. An unknown unit is converted as if it belonged to the opposite system.
     * The result is never null, and ctx is not read.
     */
    private fun setVolume(isCFT: Boolean, volume: Float, volumeUnit: Int, ctx: Context): Float? {
        var volumeInCbmOrCft = 0.0f

        if (isCFT) {
            //converting to CFT from Cbm
            volumeInCbmOrCft = if (volumeUnit != 3 && volumeUnit != 13) volume * 35.3147f else volume

        } else
        //converting to Cbm from CFT
            volumeInCbmOrCft = if (volumeUnit != 4 && volumeUnit != 16) volume * (0.02831682f) else volume
        return volumeInCbmOrCft
    }

    /**
     * Tasks with a server id send it as mID, and every task also sends its local row id as
     * mMobileTaskID; the incoming path falls back to that id when mID is absent. A null task list
     * from the data source gives an empty result.
     */
    private fun prepareTaskList(jobId: Long, app: SurveyApp, ctx: Context): List<MobileJobTask> {

        var mJobTaskList = ArrayList<MobileJobTask>()
        val mJobTaskFromLocal = app.mTaskDataSource.getAllTasks(jobId)
        if (mJobTaskFromLocal != null) {

            val it = mJobTaskFromLocal.iterator()
            while (it.hasNext()) {
                val nextTask: Task = it.next()

                val mObjJobTask = MobileJobTask()
                if (nextTask.remoteId > 0) {
                    mObjJobTask.mID = nextTask.remoteId.toInt()
                }
                mObjJobTask.mMobileTaskID = (nextTask.id.toInt())
                mObjJobTask.mTaskDescription = nextTask.description
                // The task name sent is derived from the task type through Utils, not taken from a
                // stored name.
                mObjJobTask.mTaskName = Utils.getTaskTypeString(ctx, nextTask.taskType)

                if (nextTask.genrlTaskRemarks != null) {
                    mObjJobTask.mGeneralTaskRemark = (nextTask.genrlTaskRemarks)
                }

                if (nextTask.executionDate != null) {
                    val mExecutionDates = ArrayList<String>()
                    // Execution dates are kept as one comma-separated string. Trailing empty
                    // pieces are dropped, so "d1,d2," yields two ISO dates.
                    for (mDate in nextTask.executionDate!!.split(",").dropLastWhile { it.isEmpty() }) {
                        mExecutionDates.add(Utils.getIsoDateString(mDate))
                    }
                    mObjJobTask.mExecutionDateList = mExecutionDates
                }
                mObjJobTask.mTaskType = (nextTask.taskType)

                mJobTaskList.add(mObjJobTask)
            }
        }
        return mJobTaskList
    }

    /**
     * Sends the checklist's addressType as mInformationType and always leaves mLocationType null.
     * When reading this model back, this object maps information type 1 to addressType 1 and
     * otherwise needs mLocationType to be set, adding 1 to it.
     */
    private fun prepareAdditionalServiceList(checkListNote: Checklist): AdditionalInforList {
        val mAdditionalInfoListObj = AdditionalInforList()
        mAdditionalInfoListObj.mCheckListInfo = checkListNote.question
        mAdditionalInfoListObj.mDescription = checkListNote.answer
        mAdditionalInfoListObj.mInformationType = checkListNote.addressType
        mAdditionalInfoListObj.mLocationType = (null)
        return mAdditionalInfoListObj
    }

    /**
     * Null contact fields become empty strings, so the assignee model never carries null email,
     * name or mobile.
     */
    private fun prepareMobileAccountsAssignee(checkListNote: JobAssignee): MobileAccountsAssignee {
        val mMobileAccountsAdditionalInfoListObj = MobileAccountsAssignee()
        mMobileAccountsAdditionalInfoListObj.mEmail = checkListNote.email
                ?: ""
        mMobileAccountsAdditionalInfoListObj.mEmployeeName = checkListNote.employeeName ?: ""
        mMobileAccountsAdditionalInfoListObj.mMobile = checkListNote.mobile
                ?: ""
        return mMobileAccountsAdditionalInfoListObj
    }

    /**
     * Packet index ids linked to the note are joined with a trailing comma, so {4, 9} gives
     * "4,9,", in HashSet iteration order. Remarks, feedback and address are each sent only when
     * they are non-blank after trimming characters up to and including space. The delivery time is
     * set only when all five of remarks, feedback, address, date and time are non-null, so a note
     * missing any of them carries no delivery time. A server id is sent only when positive.
     */
    private fun prepareMobileDeliveryNote(
        jobId: Long,
        app: SurveyApp,
        deliveryNote: DeliveryNote
    ): MobileDeliveryNote {
        val mobileDeliveryNote = MobileDeliveryNote()
        val indexIDList: HashSet<Long>? = app.mPacketDataSource.getAllDeliveryNotePackets(jobId, deliveryNote.id)
        val mPacketId = StringBuilder()
        var isEmptyRemark = false
        if (indexIDList != null) {
            for (indexID in indexIDList) {
                mPacketId.append(indexID)
                mPacketId.append(",")
            }
        }
        if (deliveryNote.remoteId > 0) {
            mobileDeliveryNote.mID = deliveryNote.remoteId
        }
        mobileDeliveryNote.mIndexIDString = (mPacketId.toString())
        if (deliveryNote.customer_remarks != null) {
            isEmptyRemark = deliveryNote.customer_remarks!!.trim { it <= ' ' }.equals("", ignoreCase = true)
            if (!isEmptyRemark) {
                mobileDeliveryNote.mCustomerRemark = (deliveryNote.customer_remarks)
            }
        }

        if (deliveryNote.supervisor_feedback != null) {
            isEmptyRemark = deliveryNote.supervisor_feedback!!.trim { it <= ' ' }.equals("", ignoreCase = true)
            if (!isEmptyRemark) {
                mobileDeliveryNote.mSupervisorFeedback = (deliveryNote.supervisor_feedback)
            }
        }

        if (deliveryNote.delivery_address != null) {
            isEmptyRemark = deliveryNote.delivery_address!!.trim { it <= ' ' }.equals("", ignoreCase = true)
            if (!isEmptyRemark) {
                mobileDeliveryNote.mDeliveryAddress = (deliveryNote.delivery_address)
            }
        }

        val delivery: String? = if (deliveryNote.delivery_date != null && deliveryNote.delivery_time != null)
            Utils.getIsoDateString(deliveryNote.delivery_date, deliveryNote.delivery_time)
        else if (deliveryNote.delivery_date != null) {
            Utils.getIsoDateString(deliveryNote.delivery_date)
        } else null

        // The date-only value computed above reaches the model only through this five-field check,
        // which also requires a time.
        if (deliveryNote.customer_remarks != null && deliveryNote.supervisor_feedback != null &&
            deliveryNote.delivery_address != null && deliveryNote.delivery_date != null && deliveryNote.delivery_time != null
        ) {

            mobileDeliveryNote.mDeliveryTime = (delivery)
        }
        return mobileDeliveryNote
    }

    /**
     * Maps every stored delivery note of the job through prepareMobileDeliveryNote; a null query
     * result gives an empty list.
     */
    private fun prepareMobileDeliveryNoteList(jobId: Long, app: SurveyApp): List<MobileDeliveryNote> {
        val mMobileAccountsAdditionalInfoListObj = ArrayList<MobileDeliveryNote>()

        val mAccountantList: ArrayList<DeliveryNote>? = app.mDeliveryNoteDataSource.getDeliveryNotes(jobId)
        if (mAccountantList != null) {
            val it = mAccountantList.iterator()
            while (it.hasNext()) {
                val nextChecklist: DeliveryNote = it.next()
                val mDataAccountFromLocal: MobileDeliveryNote = prepareMobileDeliveryNote(jobId, app, nextChecklist)
                mMobileAccountsAdditionalInfoListObj.add(mDataAccountFromLocal)
            }
        }
        return mMobileAccountsAdditionalInfoListObj
    }

    /**
     * Each checklist row of the job becomes one AdditionalInforList entry, in query order.
     */
    private fun prepareMobilesetAdditionalInforList(jobId: Long, app: SurveyApp): List<AdditionalInforList> {
        val mAdditionalInfoList = ArrayList<AdditionalInforList>()
        val mAdditionalInfoFromLocal = app.mChecklistDataSource.getAllChecklistForJobId(jobId)
        val it = mAdditionalInfoFromLocal.iterator()
        while (it.hasNext()) {
            val nextChecklist: Checklist = it.next()
            val mDataChecklistFromLocal: AdditionalInforList = prepareAdditionalServiceList(nextChecklist)
            mAdditionalInfoList.add(mDataChecklistFromLocal)
        }
        return mAdditionalInfoList
    }

    /**
     * At most one assignee per job is sent: getAssignee returns a single record, and null gives an
     * empty list.
     */
    private fun prepareAccountsAssigneeList(jobId: Long, app: SurveyApp): List<MobileAccountsAssignee> {
        val mMobileAccountsAdditionalInfoListObj = ArrayList<MobileAccountsAssignee>()

        val mAccountantList = app.mJobAssigneeDataSource.getAssignee(jobId)
        if (mAccountantList != null) {
            val mDataAccountFromLocal = prepareMobileAccountsAssignee(mAccountantList)
            mMobileAccountsAdditionalInfoListObj.add(mDataAccountFromLocal)
        }
        return mMobileAccountsAdditionalInfoListObj
    }

    /**
     * Decodes a base64 string (flag 0, the default mode) into a bitmap and writes it as JPEG at
     * quality 100 to the path that Utils.overwriteFile returns for signPath. If the bytes do not
     * decode to an image, decodeByteArray returns null and the compress call throws. An
     * IOException from opening the file propagates, as declared.
     */
    @Throws(IOException::class)
    private fun saveImgToFile(base64Str: String, signPath: String) {
        val decodedBytes = Base64.decode(base64Str, 0)
        val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        val file = File(Utils.overwriteFile(signPath))
        val fOut = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
        fOut.flush()
        fOut.close()
    }

    /**
     * Always returns a one-element list. When the job has no transport insurance row, that element
     * is a blank Insurance. Otherwise the amount is percent / 100 * declared, formatted to at most
     * two decimals.
     */
    private fun prepareTransportInsurance(job: Job, app: SurveyApp): List<Insurance> {
        val insuranceList = ArrayList<Insurance>()
        lateinit var insuranceObj: Insurance
        insuranceObj = Insurance()

        val mTransportInsurance: com.beldator.sa.execution.db.Insurance? = app.mInsurance.getTransport(job.id)
        if (mTransportInsurance != null) {
            insuranceObj.mDeclaredAmount = (mTransportInsurance.declared)
            insuranceObj.mPercentage = (mTransportInsurance.percent)
            val newFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            insuranceObj.mAmount =
                (newFormat.format(mTransportInsurance.percent / 100 * mTransportInsurance.declared).toDouble())
        }
        insuranceList.add((insuranceObj))
        return insuranceList
    }

    /**
     * Reads three feedback groups by template type: 3 for overall, 2 for suggestions and 1 for
     * ratings. Overall and suggestion answers map stored rating 1 to false and 2 to true, and any
     * other or null rating leaves the boolean unset. The incoming path writes true as 2 and false
     * as 1, so the mapping must stay the same in both methods. Ratings are sent as their raw
     * numbers.
     */
    private fun prepareFeedBack(job: Job, app: SurveyApp): MobileFeedback {
        val mFeedbackObj = MobileFeedback()
        val mOverAllFeedbackFromLocal = app.mFeedbackQuestionDataSource.getAllFeedback(job.id, 3)
        val mSuggestionFeedbackFromLocal = app.mFeedbackQuestionDataSource.getAllFeedback(job.id, 2)
        val mRatingFeedbackFromLocal = app.mFeedbackQuestionDataSource.getAllFeedback(job.id, 1)

        val mOverAllList = ArrayList<OverAll>()
        val mRatingList = ArrayList<CustomerFeedbackRating>()
        val mSuggestionList = ArrayList<SugestnFeedback>()

        if (mOverAllFeedbackFromLocal != null) {
            val it = mOverAllFeedbackFromLocal.iterator()
            while (it.hasNext()) {
                val mNextChecklist: FeedbackQuestion = it.next()
                val mOverAll = OverAll()
                // Overall and rating questions must have non-null text, or the assertion throws.
                mOverAll.mQuestion = (mNextChecklist.question!!)
                if (mNextChecklist.rating != null && mNextChecklist.rating == 1)
                    mOverAll.mOverallRating = (false)
                else if (mNextChecklist.rating != null && mNextChecklist.rating == 2)
                    mOverAll.mOverallRating = (true)
                mOverAllList.add(mOverAll)
            }
        }


        if (mSuggestionFeedbackFromLocal != null) {
            val it = mSuggestionFeedbackFromLocal.iterator()
            while (it.hasNext()) {
                val mNextSuggestion: FeedbackQuestion = it.next()
                val mSuggestion = SugestnFeedback()
                if (mNextSuggestion.rating != null && mNextSuggestion.rating == 1)
                    mSuggestion.mCustomerSuggestion = (false)
                else if (mNextSuggestion.rating != null && mNextSuggestion.rating == 2)
                    mSuggestion.mCustomerSuggestion = (true)

                // The template detail id is found from service type, template type and question
                // text together, so a question whose text was edited locally may not match a
                // master row.
                mSuggestion.mFeedbackTemplateDetailsID = app.mMasterFeedbackQuestionDataSource.getQuestionRemoteId(
                    mNextSuggestion.serviceType,
                    mNextSuggestion.templateType,
                    mNextSuggestion.question!!
                ).toInt()
                mSuggestion.mDescription = (mNextSuggestion.remarks)
                mSuggestion.mFeedbackTemplateDetailsQuestions = (mNextSuggestion.question)

                mSuggestionList.add(mSuggestion)
            }
        }


        if (mRatingFeedbackFromLocal != null) {
            val it = mRatingFeedbackFromLocal.iterator()
            while (it.hasNext()) {
                val mNextRating: FeedbackQuestion = it.next()
                val customerRating = CustomerFeedbackRating()
                customerRating.mQuestion = (mNextRating.question!!)
                customerRating.mFeedbackCustomerRating = (mNextRating.rating)
                customerRating.mRatingType = (mNextRating.ratingType)
                mRatingList.add(customerRating)
            }
        }

        mFeedbackObj.mOverallList = (mOverAllList)
        mFeedbackObj.mRatingList = (mRatingList)
        mFeedbackObj.mSuggestionList = (mSuggestionList)
        return mFeedbackObj
    }


    /**
     * Flattens vehicles (resource type 4), manpower (2) and equipment (3) into one list, in that
     * order. Each entry carries the server id when positive and always the local id, a contract
     * flag, cost, a description if non-blank, execution dates split from a comma-separated string,
     * and the tasks it is mapped to. Task references use the server task id when the task has one,
     * and otherwise the local id with mIsMobile true. Mapping rows whose task no longer exists are
     * skipped.
     */
    private fun prepareResourceAllocationList(jobID: Long, context: Context, mApp: SurveyApp): List<MobileResourceAllocation> {
        val list = ArrayList<MobileResourceAllocation>()
        val vehList = mApp.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobID) as ArrayList<VehicleAllocation?>
        val manpowerList = mApp.mManPowerDataSource.getAllManpower(jobID) as ArrayList<Manpower?>
        val equipmentList = mApp.mEquipmentDataSource.getAllEquipment(jobID) as ArrayList<Equipment?>
        for (vehicle in vehList) {
            if (vehicle != null) {
                val resourceAlloc = MobileResourceAllocation()
                if (vehicle.remoteId > 0) {
                    resourceAlloc.mID = vehicle.remoteId.toInt()
                }
                resourceAlloc.mMobileID = vehicle.id.toInt()
                // For vehicles and manpower, only 0 means not contracted; any other value sends
                // true.
                if (vehicle.isContract == 0) {
                    resourceAlloc.mIsContract = false
                } else {
                    resourceAlloc.mIsContract = true
                }
                // These type codes must match the when-branches in prepareJsonModelToJobBaseModel:
                // 4 vehicle, 3 equipment, 2 manpower.
                resourceAlloc.mResourceType = 4
                resourceAlloc.mDriverName = vehicle.driverName
                resourceAlloc.mVehicleName = vehicle.vehicleName
                resourceAlloc.mCost = vehicle.cost
                resourceAlloc.mVehicleNumber = vehicle.vehicleNumber
                resourceAlloc.scanID = vehicle.scanId
                if (vehicle.description != null) {
                    if (vehicle.description.trim { it <= ' ' }.isNotEmpty()) resourceAlloc.mDescription = vehicle.description
                }
                if (vehicle.date != null) {
                    // "d1,d2," gives two dates; each piece is converted to ISO by Utils.
                    val d = vehicle.date.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val dlist = ArrayList<String>()
                    for (i in d) {
                        dlist.add(Utils.getIsoDateString(i))
                    }
                    resourceAlloc.mExecutionDateList = dlist
                }
                resourceAlloc.mMobile = vehicle.driverMobile
                // Mappings are read by job and local vehicle id, so only tasks linked to this
                // vehicle appear in its task list.
                val mappingList = mApp.mResourceMappingDataSource.getResourceByVehID(jobID, vehicle.id)
                var mIdList = ArrayList<MobileTaskID>()
                for (resMapping in mappingList) {
                    val t = mApp.mTaskDataSource.getTask(resMapping.taskId)
                    if (t != null) {
                        val mID = MobileTaskID()
                        if (t.remoteId > 0) {
                            mID.mTaskID = t.remoteId.toInt()
                        } else {
                            mID.mTaskID = t.id.toInt()
                            mID.mIsMobile = true
                        }
                        mIdList.add(mID)
                    }
                    resourceAlloc.mTaskIDs = mIdList // set task id.
                }
                // For vehicles the task list is also assigned after the loop, so a vehicle with no
                // mappings sends an empty list. Manpower and equipment below assign only inside
                // their loops and leave the field unset in that case.
                resourceAlloc.mTaskIDs = mIdList // set task id.
                list.add(resourceAlloc)
            }
        }
        for (man in manpowerList) {
            // The model is created before the null check; null entries are simply not added.
            val resourceAlloc = MobileResourceAllocation()
            if (man != null) {
                if (man.remoteId > 0) {
                    resourceAlloc.mID = man.remoteId.toInt()
                }
                resourceAlloc.mMobileID = man.id.toInt()
                if (man.isContract == 0) {
                    resourceAlloc.mIsContract = false
                } else {
                    resourceAlloc.mIsContract = true
                }
                resourceAlloc.mResourceType = 2
                resourceAlloc.mFullName = man.name
                resourceAlloc.mMobile = man.mobileNo
                resourceAlloc.mCost = man.cost
                if (man.description != null) {
                    if (man.description.trim { it <= ' ' }.isNotEmpty()) resourceAlloc.mDescription = man.description
                }
                if (man.date != null) {
                    val d = man.date.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val dlist = ArrayList<String>()
                    for (i in d) {
                        dlist.add(Utils.getIsoDateString(i))
                    }
                    resourceAlloc.mExecutionDateList = dlist
                }
                val mappingList = mApp.mResourceMappingDataSource.getResourceByManID(jobID, man.id)
                var mIdList = ArrayList<MobileTaskID>()
                for (resMapping in mappingList) {
                    val t = mApp.mTaskDataSource.getTask(resMapping.taskId)
                    if (t != null) {
                        val mID = MobileTaskID()
                        if (t.remoteId > 0) {
                            mID.mTaskID = t.remoteId.toInt()
                        } else {
                            mID.mTaskID = t.id.toInt()
                            mID.mIsMobile = true
                        }
                        mIdList.add(mID)
                    }
                    resourceAlloc.mTaskIDs = mIdList // set task id.
                }
                list.add(resourceAlloc)
            }
        }
        for (equipment in equipmentList) {
            val resourceAlloc = MobileResourceAllocation()
            if (equipment != null) {
                if (equipment.remoteId > 0) {
                    resourceAlloc.mID = equipment.remoteId.toInt()
                }
                resourceAlloc.mMobileID = equipment.id.toInt()
                // Equipment is tested the other way round from vehicles and manpower: here only 1
                // means contracted, and any other value sends false.
                if (equipment.isContract == 1) {
                    resourceAlloc.mIsContract = true
                } else {
                    resourceAlloc.mIsContract = false
                }
                resourceAlloc.mResourceType = 3
                resourceAlloc.mEquipmentName = equipment.equipmentName
                resourceAlloc.mEquipmentModel = equipment.equipmentModel
                resourceAlloc.mCost = equipment.cost
                if (equipment.description != null) {
                    if (equipment.description.trim { it <= ' ' }.isNotEmpty()) resourceAlloc.mDescription = equipment.description
                }
                if (equipment.date != null) {
                    val d = equipment.date.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val dlist = ArrayList<String>()
                    for (i in d) {
                        dlist.add(Utils.getIsoDateString(i))
                    }
                    resourceAlloc.mExecutionDateList = dlist
                }
                val mappingList = mApp.mResourceMappingDataSource.getResourceByEquipID(jobID, equipment.id)
                var mIdList = ArrayList<MobileTaskID>()
                for (resMapping in mappingList) {
                    val t = mApp.mTaskDataSource.getTask(resMapping.taskId)
                    if (t != null) {
                        val mID = MobileTaskID()
                        if (t.remoteId > 0) {
                            mID.mTaskID = t.remoteId.toInt()
                        } else {
                            mID.mTaskID = t.id.toInt()
                            mID.mIsMobile = true
                        }
                        mIdList.add(mID)
                    }
                    resourceAlloc.mTaskIDs = mIdList // set task id.
                }
                list.add(resourceAlloc)
            }
        }
        return list
    }

    /**
     * One expense model per stored expense, with the amount, an ISO date, and the description only
     * if it is non-blank. A null query result gives an empty list.
     */
    private fun prepareJobExpense(jobID: Long, mApp: SurveyApp): List<MobileJobExpense> {
        val jobExpenses = ArrayList<MobileJobExpense>()
        val expenseList = mApp.mExpenseDataSource.getAllExpenses(jobID)
        if (expenseList != null) {
            for (expenseType in expenseList) {
                val jobExpense = MobileJobExpense()
                jobExpense.mAmount = expenseType.expAmt
                jobExpense.mDate = Utils.getIsoDateString(expenseType.expDate)
                if (expenseType.expDesc != null) {
                    if (expenseType.expDesc!!.trim { it <= ' ' }.isNotEmpty()) jobExpense.mDescription = expenseType.expDesc
                }
                jobExpenses.add(jobExpense)
            }
        }
        return jobExpenses
    }

    /**
     * The goods outDate goes to the expected out date for receipts and to the actual out date for
     * returns; inDate is sent either way. Server ids are sent only when positive. A non-numeric
     * order id is logged and skipped.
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
        try {
            transit.setmJobOrderID(job.jobOrderId!!.toInt())
        } catch (e: Exception) {
            QMLog.Log.d("Job OrderID", e.message)
        }
        if (job.remoteId > 0) {
            transit.setmJobID(job.remoteId.toInt())
        }
        return transit
    }

    /**
     * For each packet mapped to the goods record, sends its index id (0 for packets made on the
     * device and not by the app), reference id, the warehouse's server id and a bay server id. For
     * a flat warehouse the bay is the warehouse's single flat bay; otherwise it is the record's
     * own bay. Packet types 1 and 6 report their net volume as gross volume, while other types
     * report their gross volume. The warehouse and every mapped packet must exist, or the non-null
     * assertions throw.
     */
    private fun prepareItemClassForGoodReceive(good: GoodsReceiveReturn, mApp: SurveyApp): List<ItemClass> {
        val itemList: MutableList<ItemClass> = ArrayList()
        val packetId = mApp.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(good.id)
        val warehouse = mApp.mMasterWarehouseDataSource.getWarehouse(good.warehouseId)!!
        val warehouseId = warehouse.importId
        // -1 stands for no resolved bay. The bay id is sent only when positive, so an unresolved
        // bay or one with import id 0 is omitted.
        var bayId: Long = -1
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
            if (packet.isFromMobile == 1 && packet.isFromApp == 0) item.mIndexID = 0 else item.mIndexID = packet.indexID
            item.mReferID = packet.refId.toInt()
            // A warehouse import id of 0 passes this test and is sent, unlike the bay id, which
            // must be positive.
            if (warehouseId > -1) item.mWarehouseID = warehouseId.toInt()
            if (bayId > 0) item.mBayItemDetailsID = bayId
            if (packet.packetType == 1 || packet.packetType == 6) item.mVolumeGross = packet.netVol else item.mVolumeGross = packet.grossVol
            itemList.add(item)
        }
        return itemList
    }



    /**
     * Requires the job's enquiry and both its origin and destination addresses, or the assertions
     * throw. Port of entry comes from the origin address and port of exit from the destination
     * address. Each enquiry date is converted to ISO through Utils.
     */
    private fun prepareAddressDetail(
            survey: Job,
            context: Context, app: SurveyApp?): AddressDetail {
        val addressDetail = AddressDetail()

        val destinationDate = survey
                .jobEnquiry!!
                .arrival_date
        val destinationAddress = survey
                .jobEnquiry!!
                .destAddress!!
        addressDetail.mDestinationAddress = destinationAddress.address
        addressDetail.mDestinationCity = destinationAddress.city
        addressDetail.mDestinationCountry = destinationAddress.country
        addressDetail.mDestinationLocation = destinationAddress.location
        addressDetail.mDestinationState = destinationAddress.state
        addressDetail.mDestinationZip = destinationAddress.zip
        addressDetail.mLoadDateIso = Utils.getIsoDateString(
                survey.jobEnquiry!!.loading_date)
        addressDetail.mMoveDateIso = Utils.getIsoDateString(
                survey.jobEnquiry!!.move_date)
        addressDetail.mEstDeliveryDateIso = Utils.getIsoDateString(
                survey.jobEnquiry!!.estDeliveryDate)
        addressDetail.mArrivalDateIso = Utils.getIsoDateString(
                survey.jobEnquiry!!.arrival_date)
        val originAddress = survey.jobEnquiry!!.originAddress!!
        addressDetail.mOriginAddress = originAddress.address
        addressDetail.mOriginCity = originAddress.city
        addressDetail.mOriginCountry = originAddress.country
        addressDetail.mOriginLocation = originAddress.location
        addressDetail.mOriginState = originAddress.state
        addressDetail.mOriginZip = originAddress.zip
        addressDetail.mPackingDateIso = Utils.getIsoDateString(
                survey.jobEnquiry!!.packing_date)
        addressDetail.mPoEntry = originAddress.poe
        addressDetail.mPoExit = destinationAddress.poe
        return addressDetail
    }

    /**
     * The job's customer mapping must exist. Corporate, customer and agent are each copied only
     * when present, and each present party must have an address. The corporate associate type is
     * null when no individual customer is linked (customerId -1) and 1 otherwise. The mover
     * associate type is CORPORATE when a corporation is linked and CUSTOMER when only a customer
     * is linked; with neither it is left unset.
     */
    private fun prepareCustomerDetails(job: Job, app: SurveyApp): CustomerDetail {
        val customerMapping = app.mJobCustomerMappingDataSource
                .getCustomerMapping(job.id)
        val customerDetail = CustomerDetail()
        if (customerMapping!!.corporate != null) {
            customerDetail.mCorporateName = customerMapping.corporate!!.name
            customerDetail.mCorporateContactEmail = customerMapping.corporate!!.email
            customerDetail.mCorporateContactmobile = customerMapping.corporate!!.mobileNumber
            customerDetail.mCorporateAddress = customerMapping.corporate!!.address!!.address
            customerDetail.mCorporateContactName = customerMapping.corporate!!.contactPerson
            customerDetail.mCorporateAssociateCustomerType = if (customerMapping.customerId == -1L) null else 1
        }
        customerDetail.accountType = customerMapping.type
        if (customerMapping.customer != null) {
            customerDetail.mCustomerName = customerMapping.customer!!.name
            customerDetail.mCustomerEmail = customerMapping.customer!!.email
            customerDetail.mCustomerMobile = customerMapping.customer!!.mobileNumber
            customerDetail.mCustomerMiddleName = customerMapping.customer!!.middleName
            customerDetail.mCustomerLastName = customerMapping.customer!!.lastName
            customerDetail.mCustomerMobileCountryCode = customerMapping.customer!!.countryCode
            customerDetail.mCustomerMobileCountryCodeString = customerMapping.customer!!.countryCodename
            customerDetail.mCustomerAddress = customerMapping.customer!!.address!!.address
            customerDetail.mCustomerCompany = customerMapping.customer!!.company
        }
        if (customerMapping.agent != null) {
            customerDetail.mMoverName = customerMapping.agent!!.name
            customerDetail.mMoverContactEmail = customerMapping.agent!!.email
            customerDetail.mMoverContactmobile = customerMapping.agent!!.mobileNumber
            customerDetail.mMoverAddress = customerMapping.agent!!.address!!.address
            customerDetail.mMoverContactName = customerMapping.agent!!.contactPerson
            if (customerMapping.corporationId != -1L) customerDetail
                    .mMoverAssociateCustomerType = MoverAssociateType.CORPORATE else if (customerMapping.customerId != -1L) customerDetail
                    .mMoverAssociateCustomerType = MoverAssociateType.CUSTOMER
        }
        // The mobile survey id field carries the local job id as a string.
        customerDetail.mMobileSurveyId = "" + job.id


        val productType = job.jobEnquiry!!.product_type
        if (productType != null) {
            customerDetail.mMoveProductType = app.mProductDataSource.getProductId(productType)
        }
        // The service type is sent as a string resolved by Utils from the enquiry's stored value.
        customerDetail.mServiceType = Utils.getServiceStr(app, job.jobEnquiry!!.service_type)
        customerDetail.mSurveyDateIso = Utils.getIsoDateString(job.job_date)
        return customerDetail
    }

    /**
     * One claim item per stored insurance form, with the category taken from the form's item type
     * when InsuranceCategory knows it. Types 4 and 5 also resolve the form's type string to a
     * vehicle or pet id, and that string must be non-null. mMobileID carries the form's packet id,
     * which the incoming path resolves through getPacketByImportId.
     */
    private fun prepareInsurnceDetails(id: Long, context: Context, app: SurveyApp): List<MobileInsuranceClaimItem> {
        val list = ArrayList<MobileInsuranceClaimItem>()
        val allClaimInsurance = app.mInsuranceFormDataSource.getAllClaimInsurance(id)
        if (allClaimInsurance != null && allClaimInsurance.size > 0) {
            for (form in allClaimInsurance) {
                val instem = MobileInsuranceClaimItem()
                instem.mQuantity = form.getQty
                val category = InsuranceCategory.fromPacketType(form.itemType)
                if (category != null) {
                    instem.mInsuranceCategory = category.value
                }
                if (form.itemType == 4) {
                    instem.mCategoryID = app.mVehicleTypeDataSource.getVehicleId(form.type!!)
                } else if (form.itemType == 5) {
                    instem.mCategoryID = app.mPetTypeDataSource.getPetId(form.type!!)
                }
                instem.mMobileID = form.packetId.toInt()
                instem.mDescription = form.description
                instem.mItemName = form.name
                instem.mValue = form.value
                list.add(instem)
            }
        }
        return list
    }


    /**
     * Applies a received job to the local database in a fixed order. The survey with its items,
     * pets and vehicles comes first, then the job, enquiry and customer mapping, then feedback,
     * tasks, assignees, warehouses with bays, and resource allocations. Packets, insurance,
     * checklists, delivery notes and claim forms follow, and finally the job's child lists are
     * reloaded onto the returned Job. Tasks must precede allocations, because allocations find
     * tasks by remote id. Packets must precede delivery notes and claims, which find packets by
     * import id. Returns null only when the response carries no job details.
     */
    fun prepareJsonModelToJobBaseModel(
        response: MobileOperationJob,
        context: Context,
        surveyApp: SurveyApp,
        isNewPacketFromApp: Boolean
    ): Job? {
        val prefs = context.getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        val details = response.mMobileJobDetails ?: return null
        val jobTasks = details.mMobileJobTaskList
        val jobAssignees = details.mAccountsAssigneeList
        // jobId stays 0 and mJob stays a blank Job unless the address-details block below runs,
        // and every later section keys its rows on them.
        var jobId: Long = 0
        var storageDuration = 0
        var mJob: Job = Job()
        // Starts as a blank Survey and is replaced by the stored survey only when the response
        // carries a survey id. The job block later reads mSurvey's id either way.
        var mSurvey: Survey? = Survey();
        // The identity comparison with null behaves like a plain null check; the block runs only
        // when a survey id is present.
        if (response.mMobileSurvey?.mSurveyID !== null) {
            val items = response.mMobileSurvey!!.mSurveyItemList
            val mobilePetList = response.mMobileSurvey!!.mMobileSurveyPetList
            val mobileVehicleList = response.mMobileSurvey!!.mMobileSurveyVehicleList
            val surveyAddressDetail = response.mMobileSurvey!!.mSurveyAddressDetail
            val surveyCustomerDetail =response.mMobileSurvey!!.mSurveyCustomerDetails
            val survey = Survey()
            // Surveys created from a received job are stored with status 4.
            survey.status = 4
            survey.uniqueId = response.mMobileSurvey!!.mSurveyMasterPrifixId
            var date: String = ""
            var time: String = ""
            // The job's reporting timestamp is split into a readable date and time for the survey.
            // A null or blank timestamp leaves both empty. The survey date and scheduled date both
            // take this same date.
            if (details.mReportingTime != null && !details.mReportingTime!!.isBlank()) {
                date = Utils.getReadableDate(details.mReportingTime) ?: ""
                time = Utils.getReadableTime(details.mReportingTime) ?: ""
            }
            var endTime: String = ""
            if(response.mMobileSurvey!!.mEndTimeIso!=null)
                endTime = Utils.getReadableTime(response.mMobileSurvey!!.mEndTimeIso)?:""
            survey.remoteId = response.mMobileSurvey!!.mSurveyID!!
            val originCustomer = Customer()
            val companyCustomer = Customer()
            val agentCustomer = Customer()
            val surveyAddress = Address()
            val enquiry = Enquiry()
            val originAddress = Address()
            val destAddress = Address()

            survey.survey_date = date
            survey.survey_end_time = endTime
            survey.survey_scheduled_date = date
            survey.survey_scheduled_time = time

            // Survey customer details and their goods type must be present, or the assertions
            // throw.
            val goodsType =
                surveyApp.mGoodsTypeDataSource!!.getGoodsTypeValue(surveyCustomerDetail!!.mGoodsType!!)
            enquiry.goods_type = goodsType

            // The product row gives both the stored product name and the service type. The service
            // type then forces transport modes below: 7 forces 0 and 11 forces 11, whatever mode
            // was sent.
            val type = surveyApp.mProductDataSource!!.getProductType(surveyCustomerDetail.mMoveProductType!!)
            enquiry.product_type = type.productName

            val serviceType = type.serviceType
            enquiry.service_type = serviceType

            if (surveyAddressDetail != null) {
                // The storage duration is also kept in storageDuration so the job's enquiry can
                // reuse it when storage details arrive.
                if (surveyAddressDetail.mStorageDuration != null) {
                    enquiry.storage_duration = surveyAddressDetail.mStorageDuration!!
                    storageDuration = surveyAddressDetail.mStorageDuration!!
                }
                originAddress.address = surveyAddressDetail.mOriginAddress
                originAddress.setCountry(surveyAddressDetail.mOriginCountry)
                originAddress.city = surveyAddressDetail.mOriginCity
                originAddress.location = surveyAddressDetail.mOriginLocation
                originAddress.state = surveyAddressDetail.mOriginState
                originAddress.zip = surveyAddressDetail.mOriginZip
                originAddress.poe = surveyAddressDetail.mPoEntry

                destAddress.address = surveyAddressDetail.mDestinationAddress
                destAddress.city = surveyAddressDetail.mDestinationCity
                destAddress.state = surveyAddressDetail.mDestinationState
                destAddress.setCountry(surveyAddressDetail.mDestinationCountry)
                destAddress.zip = surveyAddressDetail.mDestinationZip
                destAddress.location = surveyAddressDetail.mDestinationLocation
                destAddress.poe = surveyAddressDetail.mPoExit
            }

            originCustomer.setAccountType(AccountType.INDIVIDUAL)
            originCustomer.name = surveyCustomerDetail.mCustomerName
            originCustomer.setEmail(surveyCustomerDetail.mCustomerEmail)

            originCustomer.mobileNumber = surveyCustomerDetail.mCustomerMobile

            originCustomer.middleName = surveyCustomerDetail.mCustomerMiddleName
            originCustomer.lastName = surveyCustomerDetail.mCustomerLastName

            originCustomer.countryCode = surveyCustomerDetail.mCustomerMobileCountryCode

            originCustomer.countryCodename =
                surveyCustomerDetail.mCustomerMobileCountryCodeString

            surveyAddress.address = surveyCustomerDetail.mCustomerAddress
            originCustomer.company = surveyCustomerDetail.mCustomerCompany

            originCustomer.address = surveyAddress
            // Salutations arrive as strings and are parsed with Integer.parseInt, so a non-numeric
            // value throws here. The job block later uses toIntOrNull and falls back to 0 instead.
            if (surveyCustomerDetail.customerSalutation != null) {
                originCustomer.setSalutation(
                    Integer.parseInt(
                        surveyCustomerDetail.customerSalutation
                    )
                )
            } else {
                originCustomer.setSalutation(0)
            }

            companyCustomer.setAccountType(AccountType.CORPORATE)
            companyCustomer.setName(surveyCustomerDetail.mCorporateName)
            companyCustomer.setContactPerson(surveyCustomerDetail.mCorporateContactName)
            companyCustomer.setEmail(surveyCustomerDetail.mCorporateContactEmail)
            companyCustomer.mobileNumber = surveyCustomerDetail.mCorporateContactmobile

            if (surveyCustomerDetail.corporateSalutation != null) {
                companyCustomer.setSalutation(
                    Integer.parseInt(
                        surveyCustomerDetail.corporateSalutation
                    )
                )
            } else {
                companyCustomer.setSalutation(0)
            }

            val corporateAddress = Address()
            corporateAddress.address = surveyCustomerDetail.mCorporateAddress
            companyCustomer.address = corporateAddress

            agentCustomer.setAccountType(AccountType.AGENT)
            agentCustomer.name = surveyCustomerDetail.mMoverName
            agentCustomer.contactPerson = surveyCustomerDetail.mMoverContactName
            agentCustomer.setEmail(surveyCustomerDetail.mMoverContactEmail)
            agentCustomer.mobileNumber = surveyCustomerDetail.mMoverContactmobile

            if (surveyCustomerDetail.agentSalutation != null) {
                agentCustomer.setSalutation(Integer.parseInt(surveyCustomerDetail.agentSalutation))
            } else {
                agentCustomer.setSalutation(0)
            }

            val agentAddress = Address()
            agentAddress.address = surveyCustomerDetail.mMoverAddress
            agentCustomer.address = agentAddress

            // Parties get id 0 under these rules. The agent does when the account type is AGENT.
            // The company does when the account type or mover association is corporate. The
            // individual does when the account type is INDIVIDUAL, the mover association is
            // CUSTOMER, or the corporate association is 1. createOrUpdateCustomerMapping receives
            // all three parties in every case.
            if (surveyCustomerDetail.accountType == AccountType.AGENT) {
                agentCustomer.setId(0)
            }

            if (surveyCustomerDetail.accountType == AccountType.CORPORATE || surveyCustomerDetail.mMoverAssociateCustomerType == MoverAssociateType.CORPORATE) {
                companyCustomer.setId(0)
            }

            if (surveyCustomerDetail.accountType == AccountType.INDIVIDUAL || surveyCustomerDetail.mMoverAssociateCustomerType == MoverAssociateType.CUSTOMER) {
                originCustomer.setId(0)
            } else if (surveyCustomerDetail.mCorporateAssociateCustomerType != null
                && surveyCustomerDetail.mCorporateAssociateCustomerType == 1
            ) {
                originCustomer.setId(0)
            }

            // The survey is matched by its server id, so a repeated sync updates the existing row
            // instead of adding a new one.
            val localSurvey =
                surveyApp.mSurveyDataSource!!.getRemoteSurvey(response.mMobileSurvey!!.mSurveyID!!)

            if (localSurvey != null) {
                survey.id = localSurvey.id
            }

            val updatedSurvey = surveyApp.mSurveyDataSource!!.createOrUpdateSurvey(
                survey,
                enquiry,
                originAddress,
                destAddress
            )
            surveyApp.mCustomerMappingDataSource!!.createOrUpdateCustomerMapping(
                updatedSurvey!!,
                originCustomer,
                companyCustomer,
                agentCustomer
            )

            // The survey is reread by the saved id so later sections use the stored row.
            mSurvey = surveyApp.mSurveyDataSource!!.getSurvey(updatedSurvey.id)

            val mItems: ArrayList<Item> = ArrayList()
            // Items missing volume, density or weight unit are skipped by continue and never
            // saved. So is an item that has a length but lacks height or width. When no weight is
            // sent, weight is computed by convertVolumeToWeight from volume, density and volume
            // unit with 14 as the target unit, and it is 0 only when neither weight nor volume
            // exists.
            if (items != null) for (mItem: SurveyItem in items) {
                var item: Item = Item()
                item.survey_id = updatedSurvey.id
                item.name = mItem.mItemName
                if (mItem.mItemVolume != null) item.volume = mItem.mItemVolume!! else continue
                if (mItem.mDensity != null) item.density = mItem.mDensity!! else continue
                if (mItem.mHandimanType != null) item.dismantle = mItem.mHandimanType!!
                if (mItem.mLength != null) {
                    // Height, length and width are checked only when a length is present; the
                    // elvis continue skips the whole item if any of them is null.
                    item.height = mItem.mHeight ?: continue
                    item.length = mItem.mLength ?: continue
                    item.breadth = mItem.mWidth ?: continue
                }
                // A missing quantity is stored as 0, not skipped.
                item.quantity = if (mItem.mQuantity != null) mItem.mQuantity!! else 0
                if (mItem.mPackingType != null) {
                    item.packing_type =
                        surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(mItem.mPackingType!!).value
                }
                item.room_type = mItem.mRoomName
                if (mItem.mVolUnit != null) item.vol_unit = mItem.mVolUnit!!
                if (mItem.mWeightUnit != null) item.wt_unit = mItem.mWeightUnit!! else continue
                item.weight =
                    if (mItem.mItemWeight != null) mItem.mItemWeight!!
                    else if (mItem.mItemVolume != null) convertVolumeToWeight(
                        item.volume,
                        item.density,
                        item.vol_unit,
                        14
                    ).toFloat()
                    else 0f
                if (mItem.mTransportMode != null) item.transport_mode = mItem.mTransportMode!!
                // The service type override is applied after the sent transport mode, so it wins
                // for service types 7 and 11.
                if (serviceType == 7) item.transport_mode =
                    0
                else if (serviceType == 11) item.transport_mode =
                    11
                mItems.add(item)
            }

            val mPets: ArrayList<Pet> = ArrayList()
            // Every pet is stored with the R.string.cat text as its type, whatever the incoming
            // data says. mIsInsurance, mIsKennel, the dimension unit and the weight unit must be
            // non-null, or the assertions throw.
            if (mobilePetList != null) for (mobilePet: PetItem in mobilePetList) {
                var pet: Pet = Pet()
                pet.petType = context.getString(R.string.cat)
                pet.survey_id = updatedSurvey.id
                if (mobilePet.mTransportMode != null) pet.pet_transport_mode =
                    mobilePet.mTransportMode!!
                if (serviceType == 7) pet.pet_transport_mode = 0
                if (serviceType == 11) pet.pet_transport_mode = 11
                // A null remark or breed is not equal to "", so it is assigned as null; only an
                // exact empty string is skipped.
                if (mobilePet.mRemarks != "") pet.pet_remarks = mobilePet.mRemarks
                if (mobilePet.mBreed != "") pet.petBreed = mobilePet.mBreed
                if (mobilePet.mInsuranceAmount != null) pet.petAmount = mobilePet.mInsuranceAmount!!
                if (mobilePet.mInsuranceDeclared != null) pet.petDeclared =
                    mobilePet.mInsuranceDeclared!!
                if (mobilePet.mInsurancePercentage != null) pet.petPer =
                    mobilePet.mInsurancePercentage!!
                pet.isKen = if (mobilePet.mIsInsurance!!) 1 else 0
                pet.isKen = if (mobilePet.mIsKennel!!) 1 else 0
                if (mobilePet.mLenght != null) pet.petKenLength = mobilePet.mLenght!!
                if (mobilePet.mWidth != null) pet.petKenBreadth = mobilePet.mWidth!!
                if (mobilePet.mHeight != null) pet.petKenHeight = mobilePet.mHeight!!
                if (mobilePet.mInsurancePercentage != null) pet.petPer =
                    mobilePet.mInsurancePercentage!!
                if (mobilePet.mPetSizeA != null) pet.petA = mobilePet.mPetSizeA!!
                if (mobilePet.mPetSizeB != null) pet.petB = mobilePet.mPetSizeB!!
                if (mobilePet.mPetSizeC != null) pet.petC = mobilePet.mPetSizeC!!
                if (mobilePet.mPetSizeD != null) pet.petD = mobilePet.mPetSizeD!!
                if (mobilePet.mDensity != null) pet.density = mobilePet.mDensity!!
                if (mobilePet.mVolume != null) pet.petVolume = mobilePet.mVolume!!
                if (mobilePet.mWeight != null) pet.petWeight = mobilePet.mWeight!!
                pet.pet_vol_unit = mobilePet.mDimensionUnit!!
                pet.pet_wt_unit = mobilePet.mWeightUnit!!
                if (mobilePet.mLBHUnitType != null) pet.petKenABCDUnit = mobilePet.mLBHUnitType!!
                if (mobilePet.mKannelUnitType != null) pet.petKenLBHUnit =
                    mobilePet.mKannelUnitType!!
                mPets.add(pet)
            }
            val vehicles: ArrayList<Vehicle> = ArrayList()
            // The vehicle model is copied only when it is non-null and non-empty. The vehicle type
            // id and mIsInsurance must be non-null.
            if (mobileVehicleList != null) for (mobileVehicle: VehicleItem in mobileVehicleList) {
                val v: Vehicle = Vehicle()
                v.vehicleMake = mobileVehicle.mMake
                if (mobileVehicle.mModel != "" && mobileVehicle.mModel != null) v.vehicleModel = 
                    mobileVehicle.mModel
                
                v.vehicleTransType = 
                    surveyApp.mVehicleTypeDataSource!!.getVehicleType(
                        mobileVehicle.mType!!
                    )
                
                v.survey_id = updatedSurvey.id
                if (mobileVehicle.mTransportMode != null) v.transport_mode =
                    mobileVehicle.mTransportMode!!
                if (serviceType == 7) v.transport_mode = 0
                if (serviceType == 11) v.transport_mode =
                    11
                if (mobileVehicle.mRemarks != "") v.remarks = mobileVehicle.mRemarks
                if (mobileVehicle.mInsuranceValue != null) v.vehicleAmount = mobileVehicle.mInsuranceValue!!
                if (mobileVehicle.mInsuranceDeclared != null) v.vehicleDeclard = 
                    mobileVehicle.mInsuranceDeclared!!
                
                if (mobileVehicle.mInsurancePercentage != null) v.vehiclePercent = 
                    mobileVehicle.mInsurancePercentage!!
                
                v.vehicleInsurance = if (mobileVehicle.mIsInsurance!!) 1 else 0
                vehicles.add(v)
            }

            // Existing vehicles, pets and items of the survey are deleted before the new lists are
            // inserted, so the received lists replace the stored ones rather than merge with them.
            surveyApp.mVehicleDataSource!!.deleteVehicleBySurveyId(mSurvey!!.id)
            surveyApp.mPetDataSource!!.deletePetBySurveyId(mSurvey.id)
            surveyApp.mItemDataSource!!.deleteItems(mSurvey.id)

            surveyApp.mVehicleDataSource!!.createVehicle(vehicles)
            surveyApp.mPetDataSource!!.createPetItem(mPets)
            surveyApp.mItemDataSource!!.createItem(mItems)
        }
        // The job, enquiry and customer mapping are written only when address details are present;
        // every later section depends on the jobId and mJob set here.
        if(details.mAddressDetails!=null) {
            val address = details.mAddressDetails
            val customer = details.mCustomerDetails
            val job = Job()
            val enquiry = JobEnquiry()
            //customer Details
            val originCustomer =JobCustomer()
            val nextCustomer = JobCustomer()
            val corporateCustomer = JobCustomer()
            // Each party starts with a blank JobAddress so it has an address object even when no
            // address text arrives below.
            corporateCustomer.address=JobAddress()
            originCustomer.address=JobAddress()
            nextCustomer.address=JobAddress()
            //Address Details
            val originAddress = JobAddress()
            val destAddress = JobAddress()
            enquiry.originAddress=originAddress
            enquiry.destAddress=destAddress

            val goodsType =
                surveyApp.mGoodsTypeDataSource!!.getGoodsTypeValue(details.mJobGoodsType!!)
            // The job links to mSurvey's id, which is the blank initial Survey's id when the
            // response had no survey.
            job.surveyId=mSurvey!!.id
            enquiry.goods_type = goodsType

            // Job customer details must be present; their product type sets the enquiry's product
            // name and service type.
            val type = surveyApp.mProductDataSource!!.getProductType(customer!!.mMoveProductType)
            enquiry.product_type = type.productName

            val serviceType = type.serviceType
            enquiry.service_type = serviceType
            enquiry.job_type=details.mJobType!!
            if(details.mJobTaskType!=null)
                enquiry.job_direction=surveyApp.mJobTaskTypeDataSource!!.getJobTaskTypeValue(details.mJobTaskType!!)
            if(details.mTransportMode!=null)
                enquiry.transport_type=details.mTransportMode!!
            // Same service type override as for survey items: 7 forces transport type 0 and 11
            // forces 11.
            if (serviceType == 7)
                enquiry.transport_type= 0
            else if (serviceType == 11)
                enquiry.transport_type= 11
            if(details.mShipmentType!=null)
                job.shipmentType = details.mShipmentType!!.toLong()

            // The server job id must be present; it becomes the local remoteId used to find this
            // job on later syncs.
            job.remoteId=details.mJobId!!.toLong()
            // The start date and reporting time both come from mReportingTime, falling back to
            // mStartDate and then to an empty string.
            job.job_start_date=Utils.getReadableDate(if (details.mReportingTime != null ) details.mReportingTime else if (details.mStartDate != null) details.mStartDate else "")
            job.job_end_date=Utils.getReadableDate(details.mEndDate)
            job.jobStringId = details.mJobIdDisplay
            if(details.mWarehouseID!=null)
                job.warehouseId = details.mWarehouseID!!.toLong()
            job.jobStringOrderId=details.mJobOrderIdDisplay
            job.job_reporting_time =Utils.getReadableTime(if (details.mReportingTime != null ) details.mReportingTime else if (details.mStartDate != null) details.mStartDate else "")
            job.jobOrderId=details.mJobOrderId.toString()
            job.jobRemarks= details.jobRemarks
            job.isFlatVolFlag= details.isFlatVolFlag ?: 0
            job.job_instruction=details.mJobInstruction
            job.customer_remarks= details.mCustomerRemarks
            job.surveyor_feedback=details.mSurveyourInput
            // isFlat stays null when the flag is absent; otherwise true becomes 1 and false
            // becomes 0.
            job.isFlat = if (details.mIsFlat != null) if (details.mIsFlat!!) 1 else 0 else null
            // Unit ids are turned back into unit strings, reversing getVolUnitInt and getWtUnitInt
            // on the outgoing side.
            job.volUnit = Utils.getVolUnitStr(context, details.mIsFlatVolUnit)
            job.cftPackedVol = details.mIsFlatVolume ?: 0F
            job.wtUnit = Utils.getWtUnitStr(context, details.mIsFlatWgtUnit)

            job.totalPackedWeight=details.mIsFlatWeight
            job.isVehicleFlatVolume=details.mIsVehicleFlatVolume
            job.isVehicleFlatVolUnit=details.mIsVehicleFlatVolUnit
            job.isVehicleFlatQty=details.mIsVehicleFlatQty
            job.isVehicleFlatWgt=details.mIsVehicleFlatWgt
            job.isVehicleFlatWgtUnit=details.mIsVehicleFlatWgtUnit
            job.isPetFlatVolume=details.mIsPetFlatVolume
            job.isPetFlatVolUnit=details.mIsPetFlatVolUnit
            job.isPetFlatQty=details.mIsPetFlatQty
            job.isPetFlatWgt=details.mIsPetFlatWgt
            job.isPetFlatWgtUnit=details.mIsPetFlatWgtUnit
            job.totalChargableWeight=details.mChargeableWt
            job.totalChargableWeightUnit=details.mChargeableWtUnit
            //empId
            prefs.edit().putInt("com.beldator.sa.survey.packet.empId",details.mPcktCreationEmpID?:-1).apply()
            // The enquiry's origin and destination address objects were created above, so the
            // assertions here hold.
            if(address!=null) {
                enquiry.originAddress!!.address=address.mOriginAddress
                enquiry.originAddress!!.country=(address.mOriginCountry)
                enquiry.originAddress!!.city=address.mOriginCity
                enquiry.originAddress!!.location=address.mOriginLocation
                enquiry.originAddress!!.state=address.mOriginState
                enquiry.originAddress!!.zip=address.mOriginZip
                enquiry.originAddress!!.poe=address.mPoEntry

                enquiry.destAddress!!.address= address.mDestinationAddress
                enquiry.destAddress!!.city=address.mDestinationCity
                enquiry.destAddress!!.state=address.mDestinationState
                enquiry.destAddress!!.country=address.mDestinationCountry
                enquiry.destAddress!!.zip=address.mDestinationZip
                enquiry.destAddress!!.location=address.mDestinationLocation
                enquiry.destAddress!!.poe=address.mPoExit

                enquiry.loading_date= Utils.getReadableDate(address.mLoadDateIso)
                enquiry.estDeliveryDate= Utils.getReadableDate(address.mEstDeliveryDateIso)
                enquiry.packing_date= Utils.getReadableDate(address.mPackingDateIso)
                enquiry.move_date= Utils.getReadableDate(address.mMoveDateIso)
                enquiry.arrival_date= Utils.getReadableDate(address.mArrivalDateIso)
            }


            originCustomer.accountType=AccountType.INDIVIDUAL
            originCustomer.name=customer!!.mCustomerName
            originCustomer.email=customer.mCustomerEmail
            originCustomer.mobileNumber=customer.mCustomerMobile

            originCustomer.middleName=customer.mCustomerMiddleName
            originCustomer.lastName=customer.mCustomerLastName

            originCustomer.countryCode=customer.mCustomerMobileCountryCode
            originCustomer.countryCodename=customer.mCustomerMobileCountryCodeString

            originCustomer.company=customer.mCustomerCompany

            // A missing or non-numeric salutation becomes 0 instead of throwing.
            originCustomer.salutaion = customer.customerSalutation?.toIntOrNull() ?: 0
            // The blank address assigned earlier is replaced only when address text arrives.
            if(customer.mCustomerAddress!=null) {
                val originAddress = JobAddress()
                originAddress.address=customer.mCustomerAddress
                originCustomer.address= originAddress
            }

            corporateCustomer.accountType=AccountType.CORPORATE

            corporateCustomer.name= customer.mCorporateName

            corporateCustomer.contactPerson=customer.mCorporateContactName

            corporateCustomer.email=customer.mCorporateContactEmail
            corporateCustomer.mobileNumber=customer.mCorporateContactmobile

            corporateCustomer.salutaion= customer.corporateSalutation?.toIntOrNull() ?: 0

            if(customer.mCorporateAddress!=null) {
                val mJobAddress = JobAddress()
                mJobAddress.address = customer.mCorporateAddress
                corporateCustomer.address = mJobAddress
            }

            var corporateAddress = Address();
            corporateAddress.address=(customer.mCorporateAddress)

            nextCustomer.accountType=AccountType.AGENT
            nextCustomer.name= customer.mMoverName

            nextCustomer.contactPerson=customer.mMoverContactName

            nextCustomer.email=customer.mMoverContactEmail

            nextCustomer.mobileNumber=customer.mMoverContactmobile

            nextCustomer.salutaion= customer.agentSalutation?.toIntOrNull() ?: 0
            if(customer.mMoverAddress!=null) {
                val mJobAddress = JobAddress()
                mJobAddress.address = customer.mMoverAddress
                nextCustomer.address = mJobAddress
            }
            // Storage fields are copied only when sent. The duration comes from the survey's
            // address details and is applied only when that value was positive.
            if(details.mStorageDetails!=null) {

                val storageDetail = details.mStorageDetails
                if(storageDetail!!.mStorageMode!=null)
                    enquiry.storage_mode=(storageDetail.mStorageMode!!)
                if(storageDetail.mFrequency!=null)
                    enquiry.storage_frequency=(storageDetail.mFrequency!!)
                if(storageDetail.mStartDate!=null)
                    enquiry.storage_start_date=(Utils.getReadableDate(storageDetail.mStartDate))
                if (storageDuration > 0)
                    enquiry.storage_duration = storageDuration
            }
            // Same id-0 rules as for the survey's customer mapping above.
            if(customer.accountType== AccountType.AGENT)
                nextCustomer.id=0
            if(customer.accountType==AccountType.CORPORATE || customer.mMoverAssociateCustomerType== MoverAssociateType.CORPORATE)
                corporateCustomer.id=0

            if(customer.accountType==AccountType.INDIVIDUAL || customer.mMoverAssociateCustomerType== MoverAssociateType.CUSTOMER)
                originCustomer.id=0
            else if(customer.mCorporateAssociateCustomerType!=null && customer.mCorporateAssociateCustomerType==1)
                originCustomer.id=0


            // An existing job is matched by its server id. When found with a positive id, its
            // local id and packet count are kept and its sync flag in preferences is cleared. Its
            // feedback, insurance forms, tasks, resource mappings, manpower, vehicle allocations,
            // equipment, packet tracking, goods mappings, goods records and checklists are then
            // deleted, so the sections below recreate them from the response.
            val localStoredJob = surveyApp.mJobDataSource!!.getRemoteSurvey(details.mJobId!!.toLong());
            if (localStoredJob != null ) {
                if(localStoredJob.id>0) {
                    job.id = (localStoredJob.id);
                    job.numberOfPackets= (localStoredJob.numberOfPackets);
                    // The per-job preference key is the fixed prefix plus the local job id; false
                    // is stored for this job.
                    prefs.edit()
                        .putBoolean(
                            "com.beldator.sa.execution.IsJobSyncWithID:" + localStoredJob.id,
                            false
                        ).apply()
                    surveyApp.mFeedbackQuestionDataSource!!.deleteQuestion(localStoredJob.id);
                    surveyApp.mInsuranceFormDataSource!!.deleteInsuranceByJob(localStoredJob.id)
                    surveyApp.mTaskDataSource!!.deleteTasks(localStoredJob.id);
                    surveyApp.mResourceMappingDataSource!!.deleteResourceMapping(localStoredJob.id);
                    surveyApp.mManPowerDataSource!!.deleteManpowers(localStoredJob.id);
                    surveyApp.mVehicleAllocationDataSource!!.deleteVehicleAllocations(
                        localStoredJob.id
                    );
                    surveyApp.mEquipmentDataSource!!.deleteEquipments(localStoredJob.id);
                    surveyApp.mPacketTrackingDataSource!!.deletePackettrackByJob(localStoredJob.id)
                    surveyApp.mGoodsReceiveReturnPacketMappingDataSource!!.deleteMappingByJob(
                        localStoredJob.id
                    )
                    surveyApp.mGoodsReceiveReturnDataSource!!.deleteGoodsReceiveReturnByJob(localStoredJob.id)
                    surveyApp.mChecklistDataSource!!.deleteChecklistByJobId(localStoredJob.id)

                }
            }
            // The job is saved with the enquiry's own origin and destination address objects, the
            // same ones filled from address details above.
            val updatedJob =
                surveyApp.mJobDataSource!!.createOrUpdateJob(job, enquiry, originAddress, destAddress)
            surveyApp.mJobCustomerMappingDataSource!!.createOrUpdateCustomerMapping(
                updatedJob!!, originCustomer, corporateCustomer, nextCustomer
            );
            jobId = updatedJob.id
            // The job is reread from the database so its enquiry and packet count reflect the
            // stored row; later sections read mJob.jobEnquiry and need it.
            mJob = surveyApp.mJobDataSource!!.getJob(updatedJob.id)!!;

        }

        //feedback
        if(details.mCustomerFeedback!=null){
            // Feedback is stored in three groups with template types 3 (overall), 1 (rating) and 2
            // (suggestion), matching prepareFeedBack. A true answer is stored as 2 and false as 1.
            // Each question takes its service type from the job's enquiry, so the job block must
            // have run.
            val feedback=details.mCustomerFeedback
            if(feedback!!.mOverallList!=null) {
                val list: ArrayList<FeedbackQuestion> = ArrayList<FeedbackQuestion>()
                for (item: OverAll in feedback.mOverallList!!) {
                    val question: FeedbackQuestion = FeedbackQuestion()
                    question.question = item.mQuestion
                    question.templateType = 3
                    question.jobId = jobId
                    if (item.mOverallRating != null)
                        question.rating = if (item.mOverallRating!!) 2 else 1
                    question.serviceType = mJob.jobEnquiry!!.service_type
                    list.add(question)
                }
                surveyApp.mFeedbackQuestionDataSource!!.createFeedbackQuestion(list)
            }

            if(feedback.mRatingList!=null) {
                val list: ArrayList<FeedbackQuestion> = ArrayList<FeedbackQuestion>()
                for (item: CustomerFeedbackRating in feedback.mRatingList!!) {
                    val question: FeedbackQuestion = FeedbackQuestion()
                    question.jobId = jobId
                    question.serviceType = mJob.jobEnquiry!!.service_type
                    question.question = item.mQuestion
                    if(item.mFeedbackCustomerRating!=null)
                        question.rating = item.mFeedbackCustomerRating!!
                    question.ratingType = item.mRatingType
                    question.templateType = 1
                    list.add(question)
                }
                surveyApp.mFeedbackQuestionDataSource!!.createFeedbackQuestion(list)
            }
            if(feedback.mSuggestionList!=null) {
                val list: ArrayList<FeedbackQuestion> = ArrayList<FeedbackQuestion>()
                for (item: SugestnFeedback in feedback.mSuggestionList!!) {
                    val question = FeedbackQuestion()
                    question.jobId = jobId
                    question.serviceType = mJob.jobEnquiry!!.service_type
                    question.templateType = 2
                    question.remarks = item.mDescription
                    question.question = item.mFeedbackTemplateDetailsQuestions
                    if(item.mCustomerSuggestion!=null) {
                        if (item.mCustomerSuggestion!!)
                            question.rating = 2
                        else if (!item.mCustomerSuggestion!!)
                            question.rating = 1
                    }
                    list.add(question)
                }
                surveyApp.mFeedbackQuestionDataSource!!.createFeedbackQuestion(list)
            }

        }
        //Tasks
        if(details.mMobileJobTaskList!=null) {
            // When the server task id is absent, the local task id sent earlier is stored as
            // remoteId. This lets allocation task references that used local ids resolve through
            // getTaskByremoteId below. The task type must be present.
            for (mJobTask: MobileJobTask in jobTasks!!) {
                val mTask: Task = Task()
                if(mSurvey!=null)
                    mTask.survey_id=mSurvey.id
                mTask.jobId=mJob.id
                mTask.description=mJobTask.mTaskDescription
                mTask.taskName=mJobTask.mTaskName

                if(mJobTask.mID!=null)
                    mTask.remoteId=mJobTask.mID!!.toLong()
                else
                    mTask.remoteId=mJobTask.mMobileTaskID!!.toLong()
                mTask.taskType=mJobTask.mTaskType!!
                // Execution dates are rebuilt into one comma-separated string with a trailing
                // comma, the same shape the outgoing path splits.
                if(mJobTask.mExecutionDateList!=null){
                    var date:String=""
                    for(d:String in mJobTask.mExecutionDateList!!)
                        date+=Utils.getAllocatnDateFormat(d) + ","
                    mTask.executionDate=date
                }

                surveyApp.mTaskDataSource!!.createTask(mTask)
            }
        }

        //Job Assignee
        if(details.mAccountsAssigneeList!=null) {
            // Each assignee is inserted as a new row for the job; the list itself must be non-null
            // when the details field is.
            for (jobAssignee: MobileAccountsAssignee in jobAssignees!!) {
                val jobAssigneeModel: JobAssignee = JobAssignee()
                jobAssigneeModel.jobId = mJob.id
                jobAssigneeModel.employeeName = jobAssignee.mEmployeeName
                jobAssigneeModel.email = jobAssignee.mEmail
                jobAssigneeModel.mobile = jobAssignee.mMobile

                surveyApp.mJobAssigneeDataSource!!.createJobAssignee(jobAssigneeModel)
            }
        }

        //Warehouse
        if(details.mWarehouseDetailList!=null) {
            // Warehouses are matched by server id: an existing one is updated, otherwise a new one
            // is created. Its local row id is then used as the parent of its bays.
            for (mWarehouse: WarehouseDetails in details.mWarehouseDetailList!!) {
                var warehouse: MasterWarehouse? = null
                var isUpdate = false
                var warehouseRowId: Long = 0

                if (mWarehouse.mID != null) {
                    warehouse = surveyApp.mMasterWarehouseDataSource!!.getWarehouseByImportID(mWarehouse.mID!!.toLong())
                    isUpdate = warehouse != null // Check if it's already created
                    if (!isUpdate) {
                        warehouse = MasterWarehouse()
                    }
                    warehouse!!.importId = mWarehouse.mID!!.toLong()
                }

                warehouse!!.name = mWarehouse.mName
                warehouse.address = mWarehouse.mAddress
                warehouse.city = mWarehouse.mCity
                warehouse.country = mWarehouse.mCountry
                warehouse.isFlatWarehouse = mWarehouse.isFlatWarehouse

                if (mWarehouse.mLength != null) {
                    warehouse.length = mWarehouse.mLength
                    warehouse.breadth = mWarehouse.mBreadth
                    warehouse.height = mWarehouse.mHeight
                }
                if (mWarehouse.mLBHUnit != null)
                    warehouse.lbhUnit = mWarehouse.mLBHUnit!!
                if (mWarehouse.mVolUnit != null)
                    warehouse.totalAreaUnit = mWarehouse.mVolUnit!!
                if (mWarehouse.mVolume != null)
                    // The volume goes through toString and toFloatOrNull, so text that does not
                    // parse as a float becomes 0f.
                    warehouse.volume = mWarehouse.mVolume!!.toString().toFloatOrNull() ?: 0f
                if (mWarehouse.mStatus != null)
                    warehouse.status = mWarehouse.mStatus!!

                // Updated warehouses keep their row id; new ones take the id createWarehouse
                // returns.
                if (isUpdate) {
                    surveyApp.mMasterWarehouseDataSource!!.updateWarehouse(warehouse)
                    warehouseRowId = warehouse.id
                } else {
                    warehouseRowId = surveyApp.mMasterWarehouseDataSource!!.createWarehouse(warehouse)
                }

                if (mWarehouse.mBayList != null) {
                    for (bay in mWarehouse.mBayList!!) {
                        // Check if the bay already exists by import ID
                        var newBay = surveyApp.mBayDataSource!!.getBayByImportId(bay.mID!!.toLong())
                        val isUpdate = newBay != null
                        if (!isUpdate) {
                            newBay = Bay()  // Create a new bay if doesn't already exist
                        }

                        // Bays are likewise matched by server id and must carry one, or the
                        // assertion throws.
                        newBay!!.importId = bay.mID!!.toLong()
                        newBay.name = bay.mBayName
                        // Bays point to the local warehouse row id, not the server id, which
                        // matches the lookup by warehouse.id on the outgoing side.
                        newBay.warehouseId = warehouseRowId
                        if (bay.mPartitionType != null)
                            newBay.partitionType = bay.mPartitionType!!
                        if (bay.mVolume != null)
                            newBay.volume = bay.mVolume!!
                        if (bay.mVolUnit != null)
                            newBay.unit = bay.mVolUnit!!

                        if (isUpdate) {
                            // Update existing bay
                            surveyApp.mBayDataSource!!.updateBay(newBay)
                        } else {
                            // Create a new bay
                            surveyApp.mBayDataSource!!.createBay(newBay)
                        }
                    }
                }
            }
        }

        //Resource allocation  Vehicle,Equipment ,manpower
        if(details.mResourceAllocationList!=null) {
            // Each allocation becomes a vehicle, equipment or manpower row by resource type, and
            // any other type is ignored. One ResourceMapping object is created per allocation and
            // reused for each of its task ids, with jobId, taskId and the resource id set before
            // every createResourceMapping call.
            for (resourceAllocation: MobileResourceAllocation in details.mResourceAllocationList!!) {
                val resourceMapping = ResourceMapping()
                if(resourceAllocation.mResourceType!=null) {
                    when (resourceAllocation.mResourceType) {
                        4 -> {
                            val vehicleAllocation= VehicleAllocation()
                            vehicleAllocation.driverName=resourceAllocation.mDriverName
                            if(resourceAllocation.mExecutionDateList!=null){
                                var date:String=""
                                for(d:String in resourceAllocation.mExecutionDateList!!)
                                    date+=Utils.getAllocatnDateFormat(d) + ","
                                vehicleAllocation.date=date
                            }
                            // When no server id is sent, the mobile id is stored as remoteId, the
                            // same fallback used for tasks.
                            if(resourceAllocation.mID!=null)
                                vehicleAllocation.remoteId=resourceAllocation.mID!!.toLong()
                            else
                                vehicleAllocation.remoteId=resourceAllocation.mMobileID!!.toLong()
                            if(resourceAllocation.mMobile!=null)
                                vehicleAllocation.driverMobile=resourceAllocation.mMobile

                            vehicleAllocation.jobId=mJob.id
                            vehicleAllocation.vehicleNumber =resourceAllocation.mVehicleNumber
                            vehicleAllocation.vehicleName=resourceAllocation.mVehicleName
                            vehicleAllocation.scanId=resourceAllocation.scanID

                            if(resourceAllocation.mCost!=null)
                                vehicleAllocation.cost=resourceAllocation.mCost!!
                            // Only an explicit false writes isContract 0; true or null leaves the
                            // model's default.
                            if(resourceAllocation.mIsContract!=null)
                                if (!resourceAllocation.mIsContract!!)
                                    vehicleAllocation.isContract=0
                            vehicleAllocation.description=resourceAllocation.mDescription

                            val id =
                                surveyApp.mVehicleAllocationDataSource!!.createVehicleAllocation(
                                    vehicleAllocation
                                );

                            if(resourceAllocation.mTaskIDs!=null) {
                                for (mTask: MobileTaskID in resourceAllocation.mTaskIDs!!) {
                                    resourceMapping.jobId = mJob.id

                                    // Every referenced task must already exist locally by remote
                                    // id, or the assertion throws; tasks were inserted earlier in
                                    // this method for that reason.
                                    resourceMapping.taskId = surveyApp.mTaskDataSource!!.getTaskByremoteId(
                                            mTask.mTaskID!!.toLong()
                                        )!!.id
                                    resourceMapping.vehicleAllocationId = id
                                    surveyApp.mResourceMappingDataSource!!.createResourceMapping(resourceMapping);
                                }
                            }
                        }
                        3 -> {
                            val mEquipment = Equipment()
                            mEquipment.jobId=mJob.id
                            if(resourceAllocation.mID!=null)
                                mEquipment.remoteId=resourceAllocation.mID!!.toLong()
                            else
                                mEquipment.remoteId=resourceAllocation.mMobileID!!.toLong()
                            mEquipment.equipmentName =
                                resourceAllocation.mEquipmentName
                            mEquipment.description = resourceAllocation.mDescription
                            if(resourceAllocation.mCost!=null)
                                mEquipment.cost=resourceAllocation.mCost!!

                            if(resourceAllocation.mExecutionDateList!=null) {
                                var date:String=""
                                for(d:String in resourceAllocation.mExecutionDateList!!)
                                    date += Utils.getAllocatnDateFormat(d) + ","
                                mEquipment.date=date
                            }

                            if(resourceAllocation.mIsContract!=null)
                                if (!resourceAllocation.mIsContract!!)
                                    mEquipment.isContract=0

                            mEquipment.equipmentModel =
                                resourceAllocation.mEquipmentModel
                            val id = surveyApp.mEquipmentDataSource!!.createEquipment(mEquipment);

                            if(resourceAllocation.mTaskIDs!=null) {
                                for (mTask: MobileTaskID in resourceAllocation.mTaskIDs!!) {
                                    resourceMapping.jobId = mJob.id

                                    resourceMapping.taskId =surveyApp.mTaskDataSource!!.getTaskByremoteId(mTask.mTaskID!!.toLong())!!.id
                                    resourceMapping.equipmentId=id
                                    surveyApp.mResourceMappingDataSource!!.createResourceMapping(resourceMapping);
                                }
                            }
                        }
                        2 -> {

                            val mManPower = Manpower()
                            mManPower.jobId=mJob.id
                            mManPower.description=resourceAllocation.mDescription
                            if(resourceAllocation.mCost!=null)
                                mManPower.cost=resourceAllocation.mCost!!


                            if(resourceAllocation.mIsContract!=null)
                                if (!resourceAllocation.mIsContract!!)
                                    mManPower.isContract=0

                            val fullName = resourceAllocation.mFullName
                            val mob = resourceAllocation.mMobile
                            // Manpower without both a full name and a mobile number is skipped by
                            // continue, before any row or mapping is written.
                            if (!fullName.isNullOrEmpty() && !mob.isNullOrEmpty()) {
                                mManPower.name=fullName
                                mManPower.mobileNo=mob
                            } else {
                                continue
                            }
                            if(resourceAllocation.mID!=null)
                                mManPower.remoteId=resourceAllocation.mID!!.toLong()
                            else
                                mManPower.remoteId=resourceAllocation.mMobileID!!.toLong()
                            if(resourceAllocation.mExecutionDateList!=null) {
                                var date:String=""
                                for(d:String in resourceAllocation.mExecutionDateList!!)
                                    date+=Utils.getAllocatnDateFormat(d) + ","
                                mManPower.date=date
                            }
                            val id = surveyApp.mManPowerDataSource!!.createManPower(mManPower);

                            if(resourceAllocation.mTaskIDs!=null) {
                                for (mTask: MobileTaskID in resourceAllocation.mTaskIDs!!) {
                                    resourceMapping.jobId = mJob.id

                                    resourceMapping.taskId =surveyApp.mTaskDataSource!!.getTaskByremoteId(mTask.mTaskID!!.toLong())!!.id
                                    resourceMapping.manPowerId = id
                                    surveyApp.mResourceMappingDataSource!!.createResourceMapping(resourceMapping);
                                }
                            }
                        }
                    }
                }
            }
        }

        // With isNewPacketFromApp set, the job's stored packets are deleted by job id before the
        // incoming items are processed.
        if (isNewPacketFromApp)
            surveyApp.mPacketDataSource!!.deleteItemsByJobId(jobId)

            // Each incoming item is turned into a Packet and then inserted or updated, depending
            // on whether a matching stored packet exists. After the loop, a second pass over all
            // the job's packets resolves references to other packets and to vehicles into local
            // ids.
            if (details.mItemClassList != null && details.mItemClassList!!.isNotEmpty()) {
                var mPacket: Packet? = null

                for (items in details.mItemClassList!!) {
                    mPacket = Packet()
                    mPacket.jobId = jobId
                    if (mSurvey != null) {
                        mPacket.surveyId = mSurvey.id
                    }

                    // A local primary key sent back by the server is reused as the packet id, so
                    // the existence check below can find the original row.
                    val hasLocalId = !items.mMblePrimaryKeyID?.toString().isNullOrEmpty()
                    if (hasLocalId)
                        mPacket.id = items.mMblePrimaryKeyID!!
                    if (items.mID != null) {
                        mPacket.importPacketId = items.mID!!.toLong()
                        // Debug log; it asserts mIndexID is non-null whenever mID is present.
                        Log.d(
                            "impert_packetId" + " " + mPacket.importPacketId + " " + "and",
                            items.mIndexID.toString() + " " + "in long " + items.mIndexID!!.toLong()
                        )
                    }
                    if (items.mIndexID != null) {
                        mPacket.indexID = items.mIndexID!!
                    }
                    if (items.mReferID != null) {
                        mPacket.importPacketRefId = items.mReferID!!.toLong()
                    }

                    mPacket.name = items.mItemClassName

                    if (items.mItemDensity != null)
                        mPacket.density = items.mItemDensity!!
                    else
                        mPacket.density = 0.0F

                    mPacket.itemDetails = items.mIsFlatArticles
                    mPacket.articleName = items.mIsFlatArticles
                    // The unit fields gate their values: with a volume, weight or gross unit
                    // present, the matching value must be non-null too.
                    if (items.mVolumeUnitID != null) {
                        mPacket.netVolUnit = items.mVolumeUnitID!!
                        mPacket.unitVolume = items.mItemVolume ?: 0F
                        mPacket.netVol = items.mVolume!!

                    }
                    if (items.mWeightUnitID != null) {
                        mPacket.wtUnit = items.mWeightUnitID!!
                        mPacket.wt = items.mWeight!!
                    }
                    if (items.mVolumeGrossUnitID != null) {
                        mPacket.grossVolUnit = items.mVolumeGrossUnitID!!
                        mPacket.grossVol = items.mVolumeGross!!
                    }

                    // Receive and return flags are set here only for items with no reference id;
                    // the status block below can set them again.
                    if (items.mGoodReceivedID != null && items.mReferID == null)
                        mPacket.isGoodReceived = 1

                    if (items.mGoodReturnID != null && items.mReferID == null)
                        mPacket.isGoodReturn = 1

                    if (items.mIsMultipleHide != null) {
                        if (items.mIsMultipleHide!!)
                            mPacket.isHide = 1
                        else
                            mPacket.isHide = 0
                    }

                    // The packing type starts blank and stays blank for vehicle, pet and other
                    // types. The item class type must be non-null.
                    var packingType = SurveyPackingType()
                    val packetTypeEnum = items.mItemClassType!!

                    val packetLabelName = Utils.getPacketTypeStr(context, packetTypeEnum)
                    // The upper-cased type name is the fallback label when no per-type prefix has
                    // been stored in preferences.
                    val DEFAULT_LABEL: String = packetLabelName.uppercase(Locale.getDefault())

                    var type: String? = null
                    mPacket.packetType = packetTypeEnum

                    // Items without a label get the stored prefix for their type: 1 packet, 2
                    // crate, 3 lift van, 4 vehicle, 5 pet. Types 6 and 0 are handled after the
                    // when block. Types 1 to 3 also resolve their packing type key, and types 4
                    // and 5 resolve their type id to a name, with the id required.
                    when (packetTypeEnum) {
                        1 -> {
                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.PacketPrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.label = prefixId
                            }
                            if (items.mPacketType != null) {
                                packingType =
                                    surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(
                                        items.mPacketType!!
                                    )
                            }
                        }
                        2 -> {
                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.CratePrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.label = prefixId
                            }

                            if (items.mCrateType != null) {
                                packingType =
                                    surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(
                                        items.mCrateType!!
                                    )
                            }
                        }
                        3 -> {
                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.LiftvanPrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.label = prefixId

                            }
                            if (items.mLiftVanType != null) {
                                packingType =
                                    surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(
                                        items.mLiftVanType!!
                                    )
                            }
                        }
                        4 -> {
                            type = surveyApp.mVehicleTypeDataSource!!.getVehicleType(
                                items.mVehicleTypeID!!
                            )

                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.VehiclePrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.label = prefixId

                            }
                        }
                        5 -> {
                            type =
                                surveyApp.mPetTypeDataSource!!.getPetType(items.mPetsType!!)

                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.PetPrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.label = prefixId

                            }
                        }
                    }
                    mPacket.type = type

                    // An explicit label always wins over the prefixes chosen above. Type 6 uses
                    // the direct prefix, and type 0 uses the item class name.
                    if (items.mItemClassLabel != null)
                        mPacket.label = items.mItemClassLabel
                    else if (packetTypeEnum == 6) {
                        val prefixId =
                            prefs.getString("com.beldator.sa.survey.DirectPrifixId", DEFAULT_LABEL)
                        mPacket.label = prefixId
                    } else if (packetTypeEnum == 0) {
                        mPacket.label = items.mItemClassName
                    }

                    // packingType.value is null when no packing key was resolved.
                    mPacket.packingType = packingType.value
                    mPacket.shortNamePackingType = packingType.shortValue

                    // For normal packets, a carton size is taken here only when the packing
                    // category equals the cartons string ignoring case and the size value is
                    // non-empty.
                    if (packetTypeEnum == 1) {
                        var packingCategory: String? = null
                        packingCategory =
                            packingType.value?.let { surveyApp.mPackingTypeDataSource!!.getPacketCategory(it) }
                        if (packingCategory != null && packingCategory.equals(
                                context.getString(R.string.cartons),
                                ignoreCase = true
                            )
                        ) {
                            val cartonSize =
                                surveyApp.mCartonSizeDataSource!!.getCartonSizeValue(items.mCartonSize)
                            if (!cartonSize.equals(
                                    "",
                                    ignoreCase = true
                                )
                            )
                                mPacket.cartonSize = cartonSize
                        }
                    }

                    // Every packet except type 0 takes the next number from a counter kept per job
                    // in preferences. Example: a stored count of 4 gives labelNo 5 and stores 5.
                    // The counter carries over between syncs.
                    if (packetTypeEnum != 0) {
                        val key = "packet_label_no_$jobId"
                        val count= prefs.getInt(key, 0)

                        mPacket.labelNo = count + 1
                        prefs.edit().putInt(key, count + 1).apply()
                    }

                    // mIsMultiple and mQuantity must be present, or the assertions throw.
                    if (items.mIsMultiple!!)
                        mPacket.isMultipleFlag = 1
                    else
                        mPacket.isMultipleFlag = 0

                    mPacket.quantity = items.mQuantity!!

                    // Any non-null carton size is applied here regardless of category, replacing
                    // the value set in the type 1 branch.
                    if (items.mCartonSize != null) {
                        val cartonSize =
                            surveyApp.mCartonSizeDataSource!!.getCartonSizeValue(items.mCartonSize!!)
                        mPacket.cartonSize = cartonSize
                    }
                    mPacket.description = items.mDescription

                    // The server vehicle resource id is preferred and the mobile id is the
                    // fallback. Either one is turned into a local allocation id in the second pass
                    // below.
                    if (items.mVehicleResourceID != null) {
                        mPacket.importVehicleId = items.mVehicleResourceID!!.toLong()
                    } else if (items.mMobileVehicleResourceID != null) {
                        mPacket.importVehicleId = items.mMobileVehicleResourceID!!.toLong()
                    }
                    // When pet size A is present, sizes B to D and the dimension unit must be
                    // present too.
                    if (items.mPetSizeA != null) {
                        mPacket.petA = items.mPetSizeA!!
                        mPacket.petB = items.mPetSizeB!!
                        mPacket.petC = items.mPetSizeC!!
                        mPacket.petD = items.mPetSizeD!!
                        mPacket.abcdUnit = items.mDimensionUnit!!
                    }
                    if (items.mPetIsKannelAvailable != null) {
                        if (items.mPetIsKannelAvailable!!)
                            mPacket.isKen = 1
                        else
                            mPacket.isKen = 0
                    }

                    // Parent ids are joined with a trailing comma, so [3, 5] becomes "3,5,". With
                    // no ids the field becomes an empty string rather than null.
                    val packetIds = StringBuilder()
                    if (items.mIsMultipleParentIDs != null) {
                        for (parentID in items.mIsMultipleParentIDs!!)
                            packetIds.append("$parentID,")
                    }

                    mPacket.childPktIds = packetIds.toString()

                    if (items.mPacketScanId != null && !items.mPacketScanId.equals(
                            "",
                            ignoreCase = true
                        ))
                        mPacket.packetScanId = items.mPacketScanId

                    mPacket.petBreed = items.mPetBreed

                    // A dimension unit implies that length, height and width are all present.
                    if (items.mDimensionUnit != null) {
                        mPacket.lbhUnit = items.mDimensionUnit!!
                        mPacket.length = items.mLength!!
                        mPacket.height = items.mHeight!!
                        mPacket.breadth = items.mWidth!!
                    }
                    mPacket.originConditionCode = items.mGoodsCondnOrigin
                    mPacket.destConditionCode = items.mGoodsCondnDest

                    mPacket.roomType = items.mRoomName

                    mPacket.vehicleMake = items.mVehicleMake
                    mPacket.vehicleModel = items.mVehicleModel

                    // Reverses setLocalStatus. Status 2, or any server vehicle id, sets isLoad.
                    // Status 3 sets isUnLoad and clears isLoad. Status 4 sets isUnPack and keeps
                    // isUnLoad only with a vehicle id, otherwise clearing both unload and load.
                    // Example: status 4 with a vehicle id gives isLoad 1, isUnLoad 1 and isUnPack
                    // 1.
                    if (items.mLocalStatus != null) {
                        if (items.mLocalStatus == 2 || items.mVehicleResourceID != null)
                            mPacket.isLoad = 1
                        if (items.mLocalStatus == 3) {
                            mPacket.isUnLoad = 1
                            mPacket.isLoad = 0
                        }
                        if (items.mLocalStatus == 4) {
                            mPacket.isUnPack = 1
                            if (items.mVehicleResourceID != null) mPacket.isUnLoad = 1
                            else {
                                mPacket.isUnLoad = 0
                                mPacket.isLoad = 0
                            }
                        }
                        // The return flag takes precedence; the received flag is set only when the
                        // item is not a return.
                        if (items.mIsItemReturn != null && items.mIsItemReturn!!) mPacket.isGoodReturn = 
                            1
                        
                        else if (items.mGoodReceivedID != null) mPacket.isGoodReceived = 1
                    }

                    if (items.mStatus != null)
                        mPacket.remoteStatus = items.mStatus!!

                    // Each packer is resolved by server manpower id. Allocation type 1 searches
                    // with flag 0 and other types with flag 1, mirroring the outgoing rule that
                    // contract staff are type 2. Matches are joined as local ids with a trailing
                    // comma, and packers not found are dropped.
                    if (items.mPackedByList != null && items.mPackedByList!!.isNotEmpty()) {
                        var packIds= ""
                        for (packedBy:PackedBy in items.mPackedByList!!){
                            val isVehicle = (packedBy.mAllocationType==1)
                            val manPower=surveyApp.mManPowerDataSource!!.getManPowerByRemoteId(packedBy.mManpowerID!!.toLong(),
                                if (isVehicle) 0 else 1)
                            if(manPower!=null)
                                packIds=""+ packIds + manPower.id + ","
                        }
                        mPacket.packedBy = packIds
                    }

                    // Insurance is applied only for a positive declared value, and then the
                    // percentage and insured value must be present.
                    if (items.mDeclaredValue != null && items.mDeclaredValue!! > 0f) {
                        mPacket.isIns = 1
                        mPacket.insDeclared = items.mDeclaredValue!!
                        mPacket.insPercent = items.mInsurancePercentage!!
                        mPacket.insAmount = items.mInsuranceValue!!
                    }

                    // When no packer list arrives, the free-text packer name is stored in packedBy
                    // instead.
                    if (items.mPackedByList.isNullOrEmpty())
                        mPacket.packedBy = items.mPackedByName
                    mPacket.expiryDate = items.mExpireDate
                    mPacket.receivedDate = items.mReceivedDate
                    // Missing origin flags default to 0, so such a packet is treated as neither
                    // from the device nor from the app.
                    mPacket.isFromMobile = items.mIsFromMobile ?: 0
                    mPacket.isFromApp = items.mIsFromApp ?: 0
                    mPacket.chargeabelWeight = items.mChargeabelWeight ?: 0F
                    mPacket.chargeableUnit = items.mChargeableUnit ?: 0
                    mPacket.mobileReferId = items.mMbleReferID
                    mPacket.pktCreatdEmpID = items.mPktCreatdEmpID
                    // Packets written from a response are marked as synced.
                    mPacket.isSynched = 1

                    // A stored packet is looked for by local id, creator employee id (0 when null)
                    // and import id. A new packet is created, and the job's packet count is raised
                    // by one and saved. An existing one is updated in place and keeps its row id.
                    val isPacketAlreadyExist =
                        surveyApp.mPacketDataSource!!.getPacketExitforMultiSuper(
                            mPacket.id,
                            mPacket.pktCreatdEmpID ?: 0,
                            mPacket.importPacketId
                        )
                    if (isPacketAlreadyExist == null) {
                        surveyApp.mPacketDataSource!!.create(mPacket)
                        mJob.numberOfPackets += 1
                        surveyApp.mJobDataSource!!.updateTotalPacketCountForIndex(
                            mJob.id,
                            mJob.numberOfPackets
                        )
                    } else {
                        mPacket.id = isPacketAlreadyExist.id
                        surveyApp.mPacketDataSource!!.update(mPacket)
                    }
                }
                //for multi packet references

                var packetList = surveyApp.mPacketDataSource!!.getAllPacket(jobId)
                // Runs after all items are written, because a referenced packet may come later in
                // the incoming list. importPacketRefId is matched against another packet's indexID
                // to set refId, and importVehicleId against an allocation's remoteId to set
                // loadingVehicleId. Only the first match is used.
                for (mItemsClass in packetList!!) {


                    if (mItemsClass.importPacketRefId > 0) {
                        var packmn = mItemsClass.importPacketRefId
                        var empId = mItemsClass.pktCreatdEmpID
                        for (obj in packetList) {
                            if (packmn == obj.indexID.toLong()) {
                                mItemsClass.refId =obj.id
                                break
                            }
                        }
                        surveyApp.mPacketDataSource!!.update(mItemsClass)
                    }


                    // Keeps only the entries equal to the packet's own indexID and replaces them
                    // with its local id. Example: indexID 5, "3,5," and id 42 give "42,". A
                    // non-numeric entry makes the parse throw, and the exception is logged.
                    if (mItemsClass.childPktIds != null && mItemsClass.childPktIds!!.length > 0) {
                        try {
                            var childIds: Array<String> =
                                mItemsClass.childPktIds!!.split(",".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                            var parentId: String = ""
                            for (childId in childIds) {
                                if (childId.toLong() == mItemsClass.indexID.toLong()) {
                                    parentId += mItemsClass.id.toString() + ","
                                }
                            }
                            mItemsClass.childPktIds = parentId
                        } catch (e: Exception) {
                            QMLog.Log.d("multiPacket_ref_id", e.message)
                        }
                    }

                    // Allocations are queried again for every packet, so allocations written
                    // earlier in this method are visible here.
                    var allAllocations: MutableList<VehicleAllocation> =
                        surveyApp.mVehicleAllocationDataSource!!.getAllVehicleAllocationAccToJobID(
                            jobId
                        );
                    if (mItemsClass.importVehicleId > 0) {
                        for (allocation in allAllocations) {
                            if (mItemsClass.importVehicleId == allocation.remoteId) {
                                mItemsClass.loadingVehicleId = allocation.id
                                break
                            }
                        }
                        surveyApp.mPacketDataSource!!.update(mItemsClass);
                    }
                }

            }
            //Insurance
            if(details.mInsuranceList!=null){
                // Transport insurance is written only for entries with a declared amount, and then
                // the percentage must be present. Its transport type comes from the job's enquiry,
                // so the job block must have run.
                for(insurance: Insurance in details.mInsuranceList!!){
                    if(insurance.mDeclaredAmount!=null) {
                        val insuranceModel = com.beldator.sa.execution.db.Insurance()
                        insuranceModel.jobId = mJob.id
                        insuranceModel.surveyId = mSurvey!!.id

                        insuranceModel.declared = insurance.mDeclaredAmount!!
                        insuranceModel.percent = insurance.mPercentage!!

                        insuranceModel.transportType = mJob.jobEnquiry!!.transport_type
                        surveyApp.mInsurance!!.createOrUpdateTransport(insuranceModel)
                    }
                }
            }
            // Storage insurance goes through the same transport insurance call, with the storage
            // declared value and percentage, both of which must be present when mIsInsurance is
            // true.
            if(details.mStorageDetails!=null){
                val mStorageDetails = details.mStorageDetails
                if(mStorageDetails!!.mIsInsurance!=null) {
                    if (mStorageDetails.mIsInsurance!!) {
                        val insuranceModel = com.beldator.sa.execution.db.Insurance()
                        insuranceModel.jobId = mJob.id
                        insuranceModel.surveyId = mSurvey!!.id

                        insuranceModel.declared = mStorageDetails.mDeclareValue!!
                        insuranceModel.percent = mStorageDetails.mInsurancePercentage!!

                        insuranceModel.transportType = mJob.jobEnquiry!!.transport_type
                        surveyApp.mInsurance!!.createOrUpdateTransport(insuranceModel)
                    }
                }
            }

            if (details.mAdditionalInforList != null) {
                val additionalInfoList =details.mAdditionalInforList
                //Additional Information
                val checklists: MutableList<Checklist> = ArrayList()
                if (additionalInfoList != null && additionalInfoList.isNotEmpty()) {
                    for (inforList: AdditionalInforList in additionalInfoList) {
                        val checklist = Checklist()
                        checklist.jobId = mJob.id
                        checklist.surveyId = mSurvey!!.id

                        // Each checklist takes its service type from the job customer details'
                        // product, so those details must be present.
                        checklist.serviceType = 
                            surveyApp.mProductDataSource!!.getProductType(
                                details.mCustomerDetails!!.mMoveProductType
                            ).serviceType
                        
                        // mInformationType must be present. Type 1 maps to addressType 1;
                        // otherwise a location type maps to itself plus one, so location 1 becomes
                        // 2. With neither, addressType keeps its default.
                        if (inforList.mInformationType!! == 1) checklist.addressType = 
                            1
                         else if (inforList.mLocationType != null) {
                            val addressType = inforList.mLocationType!! + 1
                            checklist.addressType = addressType
                        }
                        checklist.question = inforList.mCheckListInfo
                        checklist.answer = inforList.mDescription
                        checklists.add(checklist)
                    }
                }

                // Checklists are written in one batch, and only when at least one was built.
                if (checklists.size > 0) surveyApp.mChecklistDataSource!!.createChecklist(checklists)
            }

            //Delevery Note
            if(details.mDeliveryNoteList!=null){
                for(noteDetail:MobileDeliveryNote in details.mDeliveryNoteList!!){
                    var selectedItem:HashSet<Long> = HashSet<Long>()
                    val note = DeliveryNote()
                    note.customer_remarks= noteDetail.mCustomerRemark
                    note.delivery_address= noteDetail.mDeliveryAddress
                    // Both the date and the time of a note are taken from the single mDeliveryTime
                    // timestamp.
                    note.delivery_date= Utils.getReadableDate(noteDetail.mDeliveryTime)
                    note.delivery_time= Utils.getReadableTime(noteDetail.mDeliveryTime)
                    note.supervisor_feedback= noteDetail.mSupervisorFeedback
                    // The job id is stored in both the execution and survey id fields of the note.
                    note.execution_id=jobId
                    note.survey_id=jobId
                    val id = surveyApp.mDeliveryNoteDataSource!!.createDeliveryNote(note)

                    // Index ids are matched to packets by import id within this job. Ids not found
                    // throw on the assertion and are logged and skipped, so only the found packets
                    // are linked to the new note.
                    if(noteDetail.mIndexIDString!=null){
                        for (mId:String in noteDetail.mIndexIDString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                            try {
                                val mPacket = surveyApp.mPacketDataSource!!.getPacketByImportId(mId.toLong(), jobId)!!
                                selectedItem.add(mPacket.id)
                            } catch (e: Exception) {
                                QMLog.Log.d("delivary_note", e.message)
                            }
                        }
                        surveyApp.mPacketDataSource!!.updateDeliveryNoteId(selectedItem, id, false)
                    }
                }
            }
            // The job's insurance forms are cleared and created afresh for the survey before the
            // claim items are applied to them.
            surveyApp.mInsuranceFormDataSource!!.deleteInsuranceByJob(jobId)
            surveyApp.mInsuranceFormDataSource!!.createInsuranceForSurvey(jobId)
            if(details.mMobileInsuranceClaimItemList!=null){
                for(model: MobileInsuranceClaimItem in details.mMobileInsuranceClaimItemList!!){
                    // mMobileID must be present. It is matched as an import id, and when no packet
                    // matches, the form is updated without a packet id.
                    val packet=surveyApp.mPacketDataSource!!.getPacketByImportId(model.mMobileID!!.toLong(),jobId)
                    val insuranceForm=InsuranceForm()
                    insuranceForm.name=model.mItemName
                    insuranceForm.value=model.mValue
                    insuranceForm.description=model.mDescription
                    insuranceForm.jobId=jobId
                    if(packet!=null)
                        insuranceForm.packetId=packet.id
                    surveyApp.mInsuranceFormDataSource!!.updateInsurance(insuranceForm)

                }
            }

            // The returned Job is filled with freshly read child lists, so callers see exactly
            // what was stored rather than the incoming models.
            mJob.deliveryNotes= surveyApp.mDeliveryNoteDataSource!!.getDeliveryNotes(jobId)
            mJob.feedbackQuestions= surveyApp.mFeedbackQuestionDataSource!!.getAllFeedback(jobId)
            mJob.tasks= surveyApp.mTaskDataSource!!.getAllTasks(jobId)
            mJob.resourceMappings= surveyApp.mResourceMappingDataSource!!.getAllMapping(jobId)
            mJob.survey=mSurvey

            mJob.equipments= surveyApp.mEquipmentDataSource!!.getAllEquipment(jobId)
            mJob.manpowers= surveyApp.mManPowerDataSource!!.getAllManpower(jobId)
            mJob.vehicleAllocation= surveyApp.mVehicleAllocationDataSource!!.getAllVehicleAllocationAccToJobID(jobId)
            mJob.insuranceForm= surveyApp.mInsuranceFormDataSource!!.getAllInsurance(jobId)
            mJob.expenseTypes=surveyApp.mExpenseDataSource!!.getAllExpenses(jobId)
            mJob.insurances=surveyApp.mInsurance!!.getTransport(jobId)
            mJob.goodsReceiveReturns= surveyApp.mGoodsReceiveReturnDataSource!!.getAllGoodReceiveReturn(
                    jobId
                )
        return mJob
    }

    /**
     * The goods record's job must exist locally. Server ids are sent only when positive, while the
     * local row id always goes into mMobileID. Record type 1 puts the receiver's name in
     * mReceivedBy and any other type puts it in mReturnedBy. isReceive separately decides which
     * out date the transit details carry.
     */
    fun prepareForSetGoodReceive(
        goodsReceive: GoodsReceiveReturn,
        isReceive: Boolean,
        app: SurveyApp
    ): OperationGoodsMobile {
        val model = OperationGoodsMobile()
        if (goodsReceive.importId > 0)
            model.mId = goodsReceive.importId.toInt()
        model.mMobileID = goodsReceive.id
        model.mCreatedDate = Utils.getIsoDateString(goodsReceive.inDate)

        val mJobId = goodsReceive.jobId
        val job = app.mJobDataSource!!.getJob(mJobId)
        if (job!!.remoteId > 0)
            model.mJobID = job.remoteId.toInt()
        // The order id is copied as its stored string; the catch only logs if the assignment
        // throws.
        try{
            model.mJobOrderID = job.jobOrderId
        }catch (e:Exception){
            QMLog.Log.d("Job OrderID", e.message)
        }
        // Item classes are built from the packets mapped to this record and carry the warehouse
        // and bay server ids.
        model.mItemClassList = prepareItemClassForGoodReceive(goodsReceive, app)
        model.mJobType = job.jobEnquiry!!.job_type
        model.mRemarks = goodsReceive.description
        model.mVehicleDetails = goodsReceive.vehicleDetails
        if (goodsReceive.type == 1)
            model.mReceivedBy = goodsReceive.receivedBy
        else
            model.mReturnedBy = goodsReceive.receivedBy

        model.mTransitStorageDetails = prepareTransitStorage(job, goodsReceive, isReceive)

        return model
    }







}
