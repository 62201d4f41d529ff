/*
 * Immutable request body whose six values are set in the constructor and serialized by Gson under
 * the annotated keys. A default Gson instance leaves out any argument passed as null.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class UpdateUserRequest(
    @SerializedName("Email")
    private val mEmail: String?,
    @SerializedName("Mobile")
    private val mMobile: String?,
    @SerializedName("DeviceID")
    private val mDeviceID: String?,
    @SerializedName("LicenseCode")
    private val mLicenseCode: String?,
    @SerializedName("OSType")
    private val mOSType: Int?,
    @SerializedName("DriveID")
    private val mDriveID: String?
)
