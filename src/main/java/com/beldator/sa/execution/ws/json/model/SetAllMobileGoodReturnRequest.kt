/*
 * Sends one OperationGoodsMobile under the MobileGoodReturn key together with a DeviceID string.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetAllMobileGoodReturnRequest internal constructor(
    @field:SerializedName("MobileGoodReturn")
    private val mMobileGoodReturn: OperationGoodsMobile?,
    @field:SerializedName("DeviceID")
    private val mDeviceID: String?
)
