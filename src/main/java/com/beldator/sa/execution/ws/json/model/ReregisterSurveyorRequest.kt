/*
 * Carries a new user name, email, mobile and device id as JSON, and each annotation targets the
 * backing field, which is what Gson reads.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ReregisterSurveyorRequest internal constructor(
    @field:SerializedName("NewUserName")
    private val mNewUserName: String?,
    @field:SerializedName("NewEmail")
    private val mNewEmail: String?,
    @field:SerializedName("NewMobile")
    private val mNewMobile: String?,
    @field:SerializedName("MobileDeviceId")
    private val mMobileDeviceId: String?
)
