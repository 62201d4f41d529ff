/*
 * Request body Gson writes with JobID and DeviceID keys. DeviceID is a public var, so callers can
 * change it after construction.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetAllMobileGoodReturnRequest(@SerializedName("JobID")
                                    private val mJobID: Int?,
                                    @SerializedName("DeviceID")
                                    var mDeviceID: String?)
