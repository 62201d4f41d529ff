/*
 * Request body for creating a user, whose ten constructor values are written by Gson under their
 * annotated keys.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class InsertUserRequest(
    @field:SerializedName("Name") private val mName: String?,
    @field:SerializedName(
        "Email"
    ) private val mEmail: String?, @field:SerializedName("Mobile") private val mMobile: String?,
    @field:SerializedName("DeviceID") private val mDeviceID: String?,
    @field:SerializedName("LicenseCode") private val mLicenseCode: String?,
    @field:SerializedName("ApplicationVersion") private val mApplicationVersion: String?,
    @field:SerializedName("InstallationType") private val mInstallationType: Int?,
    @field:SerializedName("UserType") private val mUserType: Int?,
    @field:SerializedName("OSType") private val mOSType: Int?,
    @field:SerializedName("DriveID") private val mDriveID: String?
) {

    /**
     * Nothing in this class assigns it, so it is null after construction, and Gson's default
     * settings leave null fields out of the JSON.
     */
    @SerializedName("ServerIP")
    private var mServerIP: String? = null
}
