/*
 * Gson model for one license record, with every field nullable and defaulting to null, so a
 * missing key reads as null and never throws.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

/**
 * No field is validated or derived, so values are exactly what the JSON held, including null for
 * absent keys.
 */
class GetLicenseResult {

    @SerializedName("CustomerID")
    var mCustomerID: Long? = null

    @SerializedName("ID")
    var mID: Long? = null

    @SerializedName("InstallationType")
    var mInstallationType: Int? = null

    @SerializedName("LicenseCode")
    var mLicenseCode: String? = null

    @SerializedName("NoOfLicenses")
    var mNoOfLicenses: Long? = null

    @SerializedName("NoOfUsers")
    var mNoOfUsers: Long? = null

    @SerializedName("ProductType")
    var mProductType: Int? = null

    @SerializedName("ServerIP")
    var mServerIP: String? = null

    @SerializedName("Status")
    var mStatus: Int? = null

    @SerializedName("TotalCost")
    var mTotalCost: Float? = null

    @SerializedName("UnitCost")
    var mUnitCost: Float? = null

    @SerializedName("WCFName")
    var mWCFName: String? = null

    /**
     * Concatenates the fields in declaration order but leaves out mInstallationType, and a null
     * value prints as the text "null".
     */
    override fun toString(): String {
        return "CustomerID=" + mCustomerID+
                ", ID='" + mID+
                "', LicenseCode=" + mLicenseCode+
                ", NoOfLicenses=" + mNoOfLicenses+
                ", NoOfUsers=" + mNoOfUsers+
                ", ProductType=" + mProductType+
                ", ServerIP=" + mServerIP+
                ", Status=" + mStatus+
                ", TotalCost=" + mTotalCost+
                ", UnitCost=" + mUnitCost+
                ", WCFName=" + mWCFName +
                '}'
    }
}
