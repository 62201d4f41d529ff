/*
 * Sends a user's name, email, mobile, registration id and device id under the keys named on each
 * backing field.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetMobileUserDetailsExecutionRequest(
    @field:SerializedName("UserName")
    private val mUserName: String?,
    @field:SerializedName("Email")
    private val mEmail: String?,
    @field:SerializedName("Mobile")
    private val mMobile: String?,
    @field:SerializedName("MobRegId")
    private val mMobRegId: String?,
    @field:SerializedName("MobDeviceId")
    private val mMobDeviceId: String?
) {
    /**
     * Lists all five values, so the returned text includes the email, the mobile and both ids, and
     * null values print as null.
     */
    override fun toString(): String {
        return ("SetMobileUserDetailsExecutionRequestResult{" +
                ", mUserName=" + mUserName +
                ", mEmail=" + mEmail +
                ", mMobile=" + mMobile +
                ", mMobRegId=" + mMobRegId +
                ", mMobDeviceId='" + mMobDeviceId + '}')
    }
}
