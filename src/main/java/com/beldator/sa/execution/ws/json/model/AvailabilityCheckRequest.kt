package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

/**
 * Request body set once through the constructor; its private fields cannot be read back and exist
 * so Gson serializes them under the capitalised keys.
 */
class AvailabilityCheckRequest(
    @SerializedName("EmailID") private val mEmailID: String?,
    @SerializedName("Mobile") private val mMobile: String?,
    @SerializedName("DeviceID") private val mDeviceID: String?,
    @SerializedName("ProductType") private val mProductType: Int?,
    @SerializedName("UserType") private val mUserType: Int?,
    @SerializedName("LicenseCode") private val mLicenseCode: String?
)
