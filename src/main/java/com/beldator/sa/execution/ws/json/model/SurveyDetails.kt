/*
 * Holds one survey decoded by Gson. Each field is filled by reflection from the JSON key in its
 * @SerializedName, even when the field is private. A key missing from the payload leaves its field
 * null. Nested lists and objects decode into their own model classes the same way. The getm/setm
 * methods only read and write the backing fields, and nothing here checks that any field is
 * present.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SurveyDetails {
    /**
     * Gson matches the annotation strings exactly and case-sensitively. Renaming a Kotlin field is
     * harmless, but editing a key string breaks decoding.
     */
    @SerializedName("SurveyID")
    var mSurveyID: Long? = null
    @SerializedName("SurveyItemList")
    var mSurveyItemList: List<SurveyItem>? = null
    @SerializedName("MobileSurveyVehicleList")
    var mMobileSurveyVehicleList: List<VehicleItem>? = null
    @SerializedName("MobileSurveyPetList")
    var mMobileSurveyPetList: List<PetItem>? = null
    /**
     * This field is private, so outside code reaches it only through getmStartTimeIso and
     * setmStartTimeIso. The public vars are also reachable as Kotlin properties. The time stays a
     * raw string and is never parsed here.
     */
    @SerializedName("StartTimeIso")
    private var mStartTimeIso: String? = null
    @SerializedName("EndTimeIso")
    var mEndTimeIso: String? = null
    @SerializedName("SurveyAddressDetail")
    var mSurveyAddressDetail: AddressDetail? = null
    @SerializedName("SurveyCustomerDetails")
    var mSurveyCustomerDetails: CustomerDetail? = null
    @SerializedName("InsuranceList")
    private var mInsuranceList: List<Insurance>? = null
    /**
     * The key must stay spelled SurveyMasterPrifixId to match the payload. Its value is a String,
     * unlike the Long SurveyID.
     */
    @SerializedName("SurveyMasterPrifixId")
    var mSurveyMasterPrifixId: String? = null

    @SerializedName("ErrorCode")
    private var mErrorCode: Int? = null

    @SerializedName("SurveyAssigneeMobile")
    private var mSurveyAssigneeMobile: String? = null

    @SerializedName("SurveyAssigneeName")
    private var mSurveyAssigneeName: String? = null

    /**
     * This is decoded as an Int, like ErrorCode. A non-numeric string under this key makes Gson's
     * parse throw rather than yield null.
     */
    @SerializedName("MobileErrorMessage")
    private var mMobileErrorMessage: Int? = null

    @SerializedName("MobileAllowance")
    private var mMobileAllowance: AllowanceDetail? = null

    fun getmSurveyMasterPrifixId(): String? {
        return mSurveyMasterPrifixId
    }

    fun getmSurveyID(): Long? {
        return mSurveyID
    }

    fun getmSurveyItemList(): List<SurveyItem>? {
        return mSurveyItemList
    }

    fun getmMobileSurveyVehicleList(): List<VehicleItem>? {
        return mMobileSurveyVehicleList
    }

    fun getmMobileSurveyPetList(): List<PetItem>? {
        return mMobileSurveyPetList
    }

    fun getmSurveyAddressDetail(): AddressDetail? {
        return mSurveyAddressDetail
    }

    fun getmEndTimeIso(): String? {
        return mEndTimeIso
    }

    fun getmSurveyCustomerDetails(): CustomerDetail? {
        return mSurveyCustomerDetails
    }

    fun setmSurveyID(mSurveyID: Long?) {
        this.mSurveyID = mSurveyID
    }

    fun setmSurveyItemList(mSurveyItemList: List<SurveyItem>?) {
        this.mSurveyItemList = mSurveyItemList
    }

    fun setmMobileSurveyVehicleList(mMobileSurveyVehicleList: List<VehicleItem>?) {
        this.mMobileSurveyVehicleList = mMobileSurveyVehicleList
    }

    fun setmMobileSurveyPetList(mMobileSurveyPetList: List<PetItem>?) {
        this.mMobileSurveyPetList = mMobileSurveyPetList
    }

    fun getmStartTimeIso(): String? {
        return mStartTimeIso
    }

    fun setmStartTimeIso(mStartTimeIso: String?) {
        this.mStartTimeIso = mStartTimeIso
    }

    fun setmEndTimeIso(mEndTimeIso: String?) {
        this.mEndTimeIso = mEndTimeIso
    }

    fun setmSurveyAddressDetail(mSurveyAddressDetail: AddressDetail?) {
        this.mSurveyAddressDetail = mSurveyAddressDetail
    }

    fun setmSurveyCustomerDetails(mSurveyCustomerDetails: CustomerDetail?) {
        this.mSurveyCustomerDetails = mSurveyCustomerDetails
    }

    fun getmInsuranceList(): List<Insurance>? {
        return mInsuranceList
    }

    fun setmInsuranceList(mInsuranceList: List<Insurance>?) {
        this.mInsuranceList = mInsuranceList
    }

    fun getmSurveyAssigneeName(): String? {
        return mSurveyAssigneeName
    }

    fun setmSurveyAssigneeName(mSurveyAssigneeName: String?) {
        this.mSurveyAssigneeName = mSurveyAssigneeName
    }

    fun getmSurveyAssigneeMobile(): String? {
        return mSurveyAssigneeMobile
    }

    fun setmSurveyAssigneeMobile(mSurveyAssigneeMobile: String?) {
        this.mSurveyAssigneeMobile = mSurveyAssigneeMobile
    }

    fun getmMobileErrorMessage(): Int? {
        return mMobileErrorMessage
    }

    fun setmMobileErrorMessage(mMobileErrorMessage: Int?) {
        this.mMobileErrorMessage = mMobileErrorMessage
    }

    fun getmErrorCode(): Int? {
        return mErrorCode
    }

    fun setmErrorCode(mErrorCode: Int?) {
        this.mErrorCode = mErrorCode
    }

    fun setmSurveyMasterPrifixId(mSurveyMasterPrifixId: String?) {
        this.mSurveyMasterPrifixId = mSurveyMasterPrifixId
    }

    /**
     * Prints only the core survey fields and leaves out error, assignee and allowance data. The
     * two times are wrapped in single quotes, and nulls print as null. For example, ID 5 with no
     * times gives SurveyDetails{SurveyID=5, ..., StartTimeIso='null', EndTimeIso='null', ...}.
     * SurveyItem defines no toString, so its entries print as class name and hash code.
     */
    override fun toString(): String {
        return "SurveyDetails{" +
                "SurveyID=" + mSurveyID +
                ", SurveyItemList=" + mSurveyItemList +
                ", MobileSurveyVehicleList=" + mMobileSurveyVehicleList +
                ", MobileSurveyPetList=" + mMobileSurveyPetList +
                ", StartTimeIso='" + mStartTimeIso + '\''.toString() +
                ", EndTimeIso='" + mEndTimeIso + '\''.toString() +
                ", SurveyAddressDetail=" + mSurveyAddressDetail +
                ", SurveyCustomerDetails=" + mSurveyCustomerDetails +
                ", InsuranceList=" + mInsuranceList +
                ", SurveyMasterPrifixId=" + mSurveyMasterPrifixId +
                '}'.toString()
    }


}
