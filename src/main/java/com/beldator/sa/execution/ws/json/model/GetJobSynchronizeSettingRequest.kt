/*
 * Request body Gson writes as DeviceID and a numeric SyncType, both required at construction.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetJobSynchronizeSettingRequest(
    @SerializedName("DeviceID") private val mDeviceID: String,
    @SerializedName("SyncType") private val mSyncType: Int
)
