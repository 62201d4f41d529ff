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

// Builds the outgoing job model and its detail sections from local job data,
// and also assembles the signature list and formats sign-file date strings.
object PrepareJob {
    /**
     * A null job gives an empty model with no job details or survey.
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
            // Survey details are sent only for sync type 0.
            if (syncType == 0)
                mobileJobBase.mMobileSurvey =
                        getMobileSurveyDetail(surveyApp.mSurveyDataSource.getSurvey(job.surveyId))
        }
        return mobileJobBase
    }

    /**
     * Returns an empty SurveyDetails when the survey exists and null when it does not. No survey
     * fields are copied.
     */
    private fun getMobileSurveyDetail(survey: Survey?): SurveyDetails? {
        var mobileSurveyDetail: SurveyDetails? = null
        if (survey != null) {
            mobileSurveyDetail = SurveyDetails()
        }
        return mobileSurveyDetail
    }

    private fun getMobileJobDetails(
            context: Context,
            surveyApp: SurveyApp,
            job: Job,
            synchType: Int,
            deliveryNoteId: Long
    ): MobileJobDetails {
        val mobileJobDetails = MobileJobDetails()
        val preferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        mobileJobDetails.mJobId = surveyApp.mJobDataSource.getRemoteId(job.id)
        // Requires jobEnquiry to be non-null, or the build throws.
        mobileJobDetails.mJobType = job.jobEnquiry!!.job_type
        try {
            // A null or non-numeric order id is caught here and leaves mJobOrderId unset instead
            // of failing the whole build.
            mobileJobDetails.mJobOrderId = job.jobOrderId!!.toInt()
        } catch (e: Exception) {
            QMLog.Log.d("Job OrderId", "e.message")
        }
        // Sync type 0 sends the full job: dates, expenses, flat values, resources, addresses,
        // customer, tasks, storage, delivery notes, additional info and account assignees.
        if (synchType == 0) {
            mobileJobDetails.mShipmentType = job.shipmentType.toInt()
            mobileJobDetails.mTransportMode = job.transport_mode
            mobileJobDetails.mReportingTime =
                    Utils.getIsoDateString(job.job_start_date, job.job_reporting_time)
            mobileJobDetails.mEndDate = Utils.getIsoDateString(job.job_end_date)
            mobileJobDetails.mJobOrderIdDisplay = job.jobStringOrderId
            mobileJobDetails.mJobIdDisplay = job.jobStringId
            val mobileJobExpense =
                    prepareJobExpense(job.id, surveyApp)
            // True only when isFlat is exactly 1. Null or any other value gives false.
            mobileJobDetails.mIsFlat = if (job.isFlat != null && job.isFlat == 1) true else false
            mobileJobDetails.mMobileJobExpenseList = mobileJobExpense
            mobileJobDetails.mIsFlatVolume = job.cftPackedVol
            // 0 when the job's packets have a total net volume above zero; 1 when the total is
            // zero or there are no packets.
            mobileJobDetails.mIsFlatTotVolFlag =
                    (if (surveyApp.mPacketDataSource
                                    .getTotalNetVol(surveyApp.mPacketDataSource.getAllPacketsId(job.id).toHashSet()) > 0f
                    ) 0
                    else 1).toByte()
            mobileJobDetails.mJobGoodsType =
                    surveyApp.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!)
            mobileJobDetails.setJobRemarks(job.jobRemarks)
            mobileJobDetails.setFlatVolFlag(job.isFlatVolFlag)
            mobileJobDetails.mCustomerRemarks = job.customer_remarks
            mobileJobDetails.mSurveyourInput = job.surveyor_feedback
            mobileJobDetails.mJobInstruction = job.job_instruction
            // A null volume unit is passed on as "".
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
            // -1 when no packet-creation employee id has been stored.
            mobileJobDetails.mPcktCreationEmpID =
                    preferences.getInt("com.beldator.sa.survey.packet.empId", -1)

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

        // Insurance lists go out only for sync types 0 and 2.
        if (synchType == 0 || synchType == 2) {
            val transportInsurance =
                    prepareTransportInsurance(job, surveyApp)
            mobileJobDetails.mInsuranceList = transportInsurance
            val insurnceDetails =
                    prepareInsurnceDetails(job.id, context, surveyApp);
            mobileJobDetails.mMobileInsuranceClaimItemList = insurnceDetails;
        }
        if (synchType == 0 || synchType == 3 || synchType == 4) {

            // Sync type 3 skips the type 0 block, so it sets the flat volume, weight and
            // chargeable fields again here. Type 4 gets only the item list below, without these
            // fields.
            if (synchType == 3) {
                mobileJobDetails.mIsFlat = if (job.isFlat != null && job.isFlat == 1) true else false
                mobileJobDetails.mIsFlatVolume = job.cftPackedVol
                mobileJobDetails.mIsFlatTotVolFlag =
                        (if (surveyApp.mPacketDataSource
                                        .getTotalNetVol(surveyApp.mPacketDataSource.getAllPacketsId(job.id).toHashSet()) > 0f
                        ) 0
                        else 1).toByte()
                mobileJobDetails.setFlatVolFlag(job.isFlatVolFlag)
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
            val packets = surveyApp.mPacketDataSource.getAllPacket(job.id)
            // A null packet list leaves mItemClassList unset. An empty list still builds an item
            // list.
            packets?.let { p ->
                mobileJobDetails.mItemClassList =
                        prepareItemListFromPackets(p, job, context, surveyApp)
            }
        }

        // Customer feedback goes out only for sync type 1.
        if (synchType == 1) {
            val customerFeedback = prepareFeedBack(job, surveyApp)
            mobileJobDetails.mCustomerFeedback = customerFeedback
        }
        // -1L means no delivery note is requested. Any other id must exist locally, or the !!
        // below throws.
        if (synchType == 4 && deliveryNoteId != -1L) {
            val deliveryNote = surveyApp.mDeliveryNoteDataSource.getDeliveryNote(deliveryNoteId)
            val mobileDeliveryNote = prepareMobileDeliveryNote(job.id, surveyApp, deliveryNote!!)
            mobileJobDetails.mMobileDeliveryNote = mobileDeliveryNote
        }
        // Signatures are attached for every sync type. prepareSignatureLocation itself filters
        // feedback and insurance pages by type.
        mobileJobDetails.mMobileSignatureList =
                prepareSignatureLocation(surveyApp, job, synchType)

        return mobileJobDetails
    }

    private fun prepareSignatureLocation(
            surveyApp: SurveyApp,
            job: Job, syncType: Int
    ): ArrayList<MobileSignature> {
        // List order is fixed: packing, then job summary, then feedback (sync types 0 and 1 only),
        // then insurance (types 0 and 2 only). Within each page the customer (1) comes before the
        // supervisor (2).
        val mobileSignatureList = ArrayList<MobileSignature>()
        //Packing_Summary
        val packingCustomerSignature = surveyApp.mSignatureLocationDataSource.getSignatureLocation(
                job.id,
                "Packing_Summary",
                1
        )

        // The location is looked up even when there is no sign file. A signature is added only for
        // a non-empty path, and a missing location leaves latitude, longitude and address unset.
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

    private fun setMobileSign(
            job: Job,
            signatureLocation: SignatureLocation?,
            summaryType: String,
            signType: Int?,
            dateTimeofSign: String
    ): MobileSignature {
        val signature = MobileSignature()
        // toIntOrNull gives null for a missing or non-numeric order id instead of throwing.
        signature.mJobOrderId = job.jobOrderId?.toIntOrNull()
        signatureLocation?.apply {
            // Null coordinates become "", but the address is copied as is and may be null.
            signature.mSignLatitude = latitude?.toString() ?: ""
            signature.mSignLongitude = longitude?.toString() ?: ""
            signature.mSignAddress = address
        }
        signature.mSignaturePageType = summaryType
        signature.mSignatureType = signType
        signature.mSignatureDateTime = dateTimeofSign
        return signature
    }

    /**
     * Takes the file name after the last "/", drops a ".png" suffix and reads fixed positions: a
     * name shaped "YYYYMMDD_HHMM" becomes "MM/DD/YYYY HH:MM". Character 8 is skipped whatever it
     * is. A name shorter than 13 characters throws StringIndexOutOfBoundsException.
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
}
