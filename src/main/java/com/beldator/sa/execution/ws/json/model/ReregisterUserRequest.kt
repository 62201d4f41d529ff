/*
 * Carries a new name, email, mobile, license code and device id as JSON. The values are private
 * with no getters, so only Gson reads them.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ReregisterUserRequest internal constructor(
    @field:SerializedName("NewName")
    private val mNewName: String?,
    @field:SerializedName("NewEmail")
    private val mNewEmail: String?,
    @field:SerializedName("NewMobile")
    private val mNewMobile: String?,
    @field:SerializedName("LicenseCode")
    private val mLicenseCode: String?,
    @field:SerializedName("DeviceID")
    private val mDeviceID: String?
)
