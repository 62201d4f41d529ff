/*
 * Sends one OperationGoodsMobile under the MobileGoodReceive key together with a DeviceID string.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetMobileGoodRecieveRequest internal constructor(
    @field:SerializedName("MobileGoodReceive")
    private val mMobileGoodReceive: OperationGoodsMobile?,
    @field:SerializedName("DeviceID")
    private val mDeviceID: String?
)
