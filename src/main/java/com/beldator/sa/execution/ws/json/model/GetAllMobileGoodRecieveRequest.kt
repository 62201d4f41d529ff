/*
 * Request body that Gson writes as a JSON object with DeviceID and JobID keys; with Gson's default
 * settings a null JobID is left out.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetAllMobileGoodRecieveRequest(@SerializedName("DeviceID")
                                     private val mDeviceID: String,

                                     @SerializedName("JobID")
                                     private val mJobID: Int?)
