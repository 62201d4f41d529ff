/*
 * Holds one job's full detail record as a Gson-mapped bean: each property is bound to a JSON key
 * by @SerializedName, so the key string, not the Kotlin name, decides what is read and written.
 * Nested records and lists use other model types, plus the db package's Document. Almost every
 * property is nullable and starts as null, so an absent key stays null; mIsFlatVolUnit,
 * mIsFlatWeight and mIsFlatWgtUnit start at 0 instead. Two hand-written methods sit beside the
 * generated accessors: a null-to-zero setter for the flat weight and a non-null setter for the
 * signature list.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName
import com.beldator.sa.execution.db.Document

class MobileJobDetails {

    @SerializedName("AdditionalInforList")
    var mAdditionalInforList: List<AdditionalInforList>? = null

    @SerializedName("AddressDetails")
    var mAddressDetails: AddressDetail? = null

    @SerializedName("CustomerDetails")
    var mCustomerDetails: CustomerDetail? = null

    @SerializedName("DeliveryNoteList")
    var mDeliveryNoteList: List<MobileDeliveryNote>? = null

    /**
     * Elements are the db package's Document type, so this list is parsed straight into that type
     * rather than into a ws model class.
     */
    @SerializedName("DocumentList")
    var mDocumentList: List<Document>? = null

    /**
     * Received and returned goods share the OperationGoodsMobile type, so only the JSON key tells
     * the two lists apart.
     */
    @SerializedName("GoodReceiveList")
    var mGoodReceiveList: List<OperationGoodsMobile>? = null

    @SerializedName("GoodReturnList")
    var mGoodReturnList: List<OperationGoodsMobile>? = null

    @SerializedName("InsuranceList")
    var mInsuranceList: List<Insurance>? = null

    @SerializedName("ItemClassList")
    var mItemClassList: List<ItemClass>? = null

    @SerializedName("MobilePetList")
    var mMobilePetList: List<PetItem>? = null

    @SerializedName("MobileVehicleList")
    var mMobileVehicleList: List<VehicleItem>? = null

    @SerializedName("ResourceAllocationList")
    var mResourceAllocationList: List<MobileResourceAllocation>? = null

    @SerializedName("StorageDetails")
    var mStorageDetails: StorageDetails? = null

    @SerializedName("WarehouseDetailList")
    var mWarehouseDetailList: List<WarehouseDetails>? = null

    @SerializedName("JobType")
    var mJobType: Int? = null

    /**
     * Paired with mChargeableWtUnit further down, which gives the unit for this value.
     */
    @SerializedName("ChargeableWt")
    var mChargeableWt: Float? = null

    @SerializedName("CustomerFeedback")
    var mCustomerFeedback: MobileFeedback? = null

    @SerializedName("CustomerRemarks")
    var mCustomerRemarks: String? = null

    @SerializedName("CustomerSignatureBase64String")
    var mCustomerSignatureBase64String: String? = null

    /**
     * Start, end and reporting times are kept as raw strings; any date parsing is left to the code
     * that reads them.
     */
    @SerializedName("EndDate")
    var mEndDate: String? = null

    @SerializedName("IsFlat")
    var mIsFlat: Boolean? = null

    /**
     * This flag is a Byte, while the similar isFlatVolFlag is an Int, so the two are not
     * interchangeable without conversion.
     */
    @SerializedName("IsFlatTotVolFlag")
    var mIsFlatTotVolFlag: Byte? = null

    @SerializedName("IsFlatVolume")
    var mIsFlatVolume: Float? = null

    /**
     * Unlike the other flat fields, this unit and mIsFlatWgtUnit are non-null Ints defaulting to
     * 0, so an absent key reads as 0, not null.
     */
    @SerializedName("IsFlatVolUnit")
    var mIsFlatVolUnit: Int = 0

    @SerializedName("IsFlatWeight")
    var mIsFlatWeight = 0f

    @SerializedName("IsFlatWgtUnit")
    var mIsFlatWgtUnit: Int = 0

    @SerializedName("JobGoodsType")
    var mJobGoodsType: Int? = null

    @SerializedName("JobId")
    var mJobId: Int? = null

    @SerializedName("JobInstruction")
    var mJobInstruction: String? = null

    @SerializedName("JobOrderId")
    var mJobOrderId: Int? = null

    @SerializedName("JobTaskType")
    var mJobTaskType: Int? = null

    @SerializedName("MobileJobTaskList")
    var mMobileJobTaskList: List<MobileJobTask>? = null

    /**
     * A single note under its own key, separate from mDeliveryNoteList, although both use the
     * MobileDeliveryNote type.
     */
    @SerializedName("MobileDeliveryNote")
    var mMobileDeliveryNote: MobileDeliveryNote? = null

    @SerializedName("PcktCreationEmpID")
    var mPcktCreationEmpID: Int? = null

    @SerializedName("ReportingTime")
    var mReportingTime: String? = null

    @SerializedName("ShipmentType")
    var mShipmentType: Int? = null

    @SerializedName("StartDate")
    var mStartDate: String? = null

    @SerializedName("SupervisorSignatureBase64String")
    var mSupervisorSignatureBase64String: String? = null

    @SerializedName("SurveyourInput")
    var mSurveyourInput: String? = null

    @SerializedName("TransportMode")
    var mTransportMode: Int? = null

    @SerializedName("WarehouseID")
    var mWarehouseID: Int? = null

    @SerializedName("MobileJobExpenseList")
    var mMobileJobExpenseList: List<MobileJobExpense>? = null

    /**
     * The name starts with "is", so Kotlin exposes it as isFlatVolFlag() and setFlatVolFlag(), not
     * getIsFlatVolFlag().
     */
    @SerializedName("IsFlatVolFlag")
    var isFlatVolFlag: Int? = null

    @SerializedName("JobCordinatorName")
    var mJobCordinatorName: String? = null

    @SerializedName("JobCordinatorMobile")
    var mJobCordinatorMobile: String? = null

    /**
     * The JSON key is MobileSignature, not a ...List name, so the payload must carry an array
     * under exactly that key.
     */
    @SerializedName("MobileSignature")
    var mMobileSignatureList: List<MobileSignature>? = null

    @SerializedName("JobRemarks")
    var jobRemarks: String? = null

    @SerializedName("MobileInsuranceClaimItemList")
    var mMobileInsuranceClaimItemList: List<MobileInsuranceClaimItem>? = null

    @SerializedName("JobOrderIdDisplay")
    var mJobOrderIdDisplay: String? = null

    @SerializedName("JobIdDisplay")
    var mJobIdDisplay: String? = null

    @SerializedName("AccountsAssigneeList")
    var mAccountsAssigneeList: List<MobileAccountsAssignee>? = null

    /**
     * The pet and vehicle flat values mirror the mIsFlat group but are all nullable, so a missing
     * key leaves null instead of 0.
     */
    @SerializedName("IsPetFlatVolume")
    var mIsPetFlatVolume: Float? = null

    @SerializedName("IsPetFlatVolUnit")
    var mIsPetFlatVolUnit: Int? = null


    @SerializedName("IsPetFlatWgt")
    var mIsPetFlatWgt: Float? = null

    @SerializedName("IsPetFlatWgtUnit")
    var mIsPetFlatWgtUnit: Int? = null

    @SerializedName("IsPetFlatQty")
    var mIsPetFlatQty: Int? = null

    @SerializedName("IsVehicleFlatWgt")
    var mIsVehicleFlatWgt: Float? = null

    @SerializedName("IsVehicleFlatWgtUnit")
    var mIsVehicleFlatWgtUnit: Int? = null

    @SerializedName("IsVehicleFlatVolume")
    var mIsVehicleFlatVolume: Float? = null

    @SerializedName("IsVehicleFlatVolUnit")
    var mIsVehicleFlatVolUnit: Int? = null

    @SerializedName("IsVehicleFlatQty")
    var mIsVehicleFlatQty: Int? = null

    @SerializedName("ChargeableWtUnit")
    var mChargeableWtUnit: Int? = null

    /**
     * Named getmIsFlatWeight, so it does not clash with the generated getMIsFlatWeight; both read
     * the same backing field.
     */
    fun getmIsFlatWeight(): Float {
        return mIsFlatWeight
    }

    // A missing weight is stored as zero.
    fun setmIsFlatWeight(mIsFlatWeight: Float?) {
        // For example, passing 2.5f stores 2.5f and passing null stores 0f, so the getter above
        // never yields null.
        this.mIsFlatWeight = if (mIsFlatWeight == null) 0f else mIsFlatWeight
    }

    /**
     * The parameter is non-null, so this setter cannot clear the list; assigning the property
     * directly is the only way to set it to null.
     */
    fun setmMobileSignatureList(mMobileSignatureList: List<MobileSignature>) {
        this.mMobileSignatureList = mMobileSignatureList
    }

}
