/*
 * Gson model for a user record, whose fields are all nullable and stay null when their key is
 * missing.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetUserResponse {

    /**
     * Private with no accessor, so Gson can fill it but other code cannot read it, like the other
     * private fields here.
     */
    @SerializedName("ApplicationVersion")
    private var mApplicationVersion: String? = null

    @SerializedName("CityName")
    var mCityName: String? = null

    @SerializedName("CountryName")
    var mCountryName: String? = null

    @SerializedName("CustomerID")
    private var mCustomerID: String? = null

    @SerializedName("CustomerName")
    var mCustomerName: String? = null

    @SerializedName("Designation")
    var mDesignation: String? = null

    @SerializedName("DeviceID")
    private var mDeviceID: String? = null

    @SerializedName("DriveID")
    var mDriveID: String? = null

    @SerializedName("Email")
    var mEmail: String? = null

    /**
     * Numeric here, while CustomerID is held as a string.
     */
    @SerializedName("ID")
    var mID: Int? = null

    @SerializedName("InstallationType")
    private var mInstallationType: String? = null

    @SerializedName("LastConnectedDate")
    private var mLastConnectedDate: String? = null

    /**
     * The JSON key LicenseCode is stored under the name mLicenseID.
     */
    @SerializedName("LicenseCode")
    var mLicenseID: String? = null

    /**
     * Read-only alias that returns the same value as mLicenseID, so both names see one stored
     * field.
     */
    val mLicenseCode: String?
        get() = mLicenseID

    @SerializedName("Mobile")
    var mMobile: String? = null

    @SerializedName("Name")
    var mName: String? = null

    @SerializedName("OSType")
    var mOSType: Int? = null

    @SerializedName("Remarks")
    private var mRemarks: String? = null

    @SerializedName("ServerIP")
    var mServerIP: String? = null

    @SerializedName("Status")
    private var mStatus: Int? = null

    @SerializedName("UserType")
    var mUserType: Int? = null
}
