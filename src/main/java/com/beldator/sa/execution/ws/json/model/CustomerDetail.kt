/*
 * Holds one customer survey record as Gson maps it from JSON. Each field is filled from the key
 * named in its SerializedName annotation, and a key missing from the payload leaves that field
 * null. The customer, the mover and the corporate contact each get their own name, contact and
 * salutation fields, alongside survey, service and account data. Callers read and write most
 * fields directly. The three salutations and the ID can only be set by Gson.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName
import com.beldator.sa.execution.db.AccountType

class CustomerDetail {

    @SerializedName("CustomerName")
    var mCustomerName: String? = null

    @SerializedName("CustomerMiddleName")
    var mCustomerMiddleName: String? = null

    @SerializedName("CustomerLastName")
    var mCustomerLastName: String? = null

    @SerializedName("CustomerEmail")
    var mCustomerEmail: String? = null

    @SerializedName("CustomerMobile")
    var mCustomerMobile: String? = null

    @SerializedName("MoverName")
    var mMoverName: String? = null

    @SerializedName("MoverAddress")
    var mMoverAddress: String? = null

    @SerializedName("MoverContactName")
    var mMoverContactName: String? = null

    @SerializedName("MoverContactEmail")
    var mMoverContactEmail: String? = null

    @SerializedName("MoverContactmobile")
    var mMoverContactmobile: String? = null

    @SerializedName("CorporateName")
    var mCorporateName: String? = null

    @SerializedName("CorporateAddress")
    var mCorporateAddress: String? = null

    @SerializedName("CorporateContactName")
    var mCorporateContactName: String? = null

    @SerializedName("CorporateContactEmail")
    var mCorporateContactEmail: String? = null

    @SerializedName("CorporateContactmobile")
    var mCorporateContactmobile: String? = null

    /**
     * Unlike the corporate counterpart below, which stays a raw Int, Gson converts this value into
     * a MoverAssociateType, so that type decides how the JSON value is read.
     */
    @SerializedName("MoverAssociateCustomerType")
    var mMoverAssociateCustomerType: MoverAssociateType? = null

    @SerializedName("CorporateAssociateCustomerType")
    var mCorporateAssociateCustomerType: Int? = null

    /**
     * The JSON key ends in 1 but the property name does not, so only the annotation string ties
     * this field to the payload.
     */
    @SerializedName("ServiceType1")
    var mServiceType: String? = null

    @SerializedName("MoveProductType")
    var mMoveProductType: Int? = null

    @SerializedName("GoodsType")
    var mGoodsType: Int? = null

    @SerializedName("MobileSurveyId")
    var mMobileSurveyId: String? = null

    @SerializedName("CustomerRemark")
    var mCustomerRemark: String? = null

    @SerializedName("SurveyourRemark")
    var mSurveyourRemark: String? = null

    @SerializedName("CustomerAddress")
    var mCustomerAddress: String? = null

    @SerializedName("CustomerCompany")
    var mCustomerCompany: String? = null

    /**
     * The private setter leaves Kotlin callers read-only, and Gson still fills the field because
     * it writes the backing field by reflection. The same holds for the two salutations below.
     */
    @SerializedName("IndividualSal")
    var customerSalutation: String? = null
        private set

    @SerializedName("AgentContSal")
    var agentSalutation: String? = null
        private set

    @SerializedName("CorpContSal")
    var corporateSalutation: String? = null
        private set

    /**
     * Private with no accessor, so the "ID" value Gson stores here is read back only by toString
     * in the shown code.
     */
    @SerializedName("ID")
    private var mID: String? = null

    @SerializedName("SurveyDateIso")
    var mSurveyDateIso: String? = null

    @SerializedName("AccountType")
    var accountType: AccountType? = null

    @SerializedName("CustomerMobileCountryCode")
    var mCustomerMobileCountryCode: String? = null

    @SerializedName("CustomerMobileCountryCodeString")
    var mCustomerMobileCountryCodeString: String? = null

    /**
     * Builds one line of debug text from most fields. String fields are wrapped in single quotes
     * and a null prints as the word null, so a missing name shows as mCustomerName='null'. The
     * middle name, the last name and both mobile country code fields are left out.
     */
    override fun toString(): String {
        return "CustomerDetail{" +
                "AccountType=" + accountType +
                ", mCustomerName='" + mCustomerName + '\'' +
                ", mCustomerSalutation='" + customerSalutation + '\'' +
                ", mCustomerEmail='" + mCustomerEmail + '\'' +
                ", mCustomerMobile='" + mCustomerMobile + '\'' +
                ", mMoverName='" + mMoverName + '\'' +
                ", mMoverAddress='" + mMoverAddress + '\'' +
                ", mAgentSalutation='" + agentSalutation + '\'' +
                ", mMoverContactName='" + mMoverContactName + '\'' +
                ", mMoverContactEmail='" + mMoverContactEmail + '\'' +
                ", mMoverContactmobile='" + mMoverContactmobile + '\'' +
                ", mCorporateName='" + mCorporateName + '\'' +
                ", mCorporateAddress='" + mCorporateAddress + '\'' +
                ", mCorporateSalutation='" + corporateSalutation + '\'' +
                ", mCorporateContactName='" + mCorporateContactName + '\'' +
                ", mCorporateContactEmail='" + mCorporateContactEmail + '\'' +
                ", mCorporateContactmobile='" + mCorporateContactmobile + '\'' +
                ", mMoverAssociateCustomerType=" + mMoverAssociateCustomerType +
                ", mCorporateAssociateCustomerType=" + mCorporateAssociateCustomerType +
                ", mServiceType=" + mServiceType +
                ", mMoveProductType=" + mMoveProductType +
                ", mGoodsType=" + mGoodsType +
                ", mMobileSurveyId='" + mMobileSurveyId + '\'' +
                ", mCustomerRemark='" + mCustomerRemark + '\'' +
                ", mSurveyourRemark='" + mSurveyourRemark + '\'' +
                ", mCustomerAddress='" + mCustomerAddress + '\'' +
                ", mCustomerCompany='" + mCustomerCompany + '\'' +
                ", mID='" + mID + '\'' +
                ", mSurveyDateIso='" + mSurveyDateIso + '\'' +
                '}'
    }
}
