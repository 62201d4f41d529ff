/*
 * Sends a MobileOperationJob under the lowercase mobileOperationJob key, together with DeviceID
 * and an integer SynchFor value.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetJobAlongWithPacketsDetailsRequest(
    @field:SerializedName("mobileOperationJob")
    private val mMobileOperationJob: MobileOperationJob?,
    @field:SerializedName("DeviceID")
    private val mDeviceID: String?,
    @field:SerializedName("SynchFor")
    private val mSynchFor: Int?
) {
    /**
     * The concatenation calls the nested job's toString, and any null value prints as null.
     */
    override fun toString(): String {
        return ("SetJobAlongWithPacketsDetailsRequestResult{" +
                "mDeviceID=" + mDeviceID +
                ", mMobileOperationJob='" + mMobileOperationJob + ", SynchFor='" + mSynchFor + '}')
    }
}
