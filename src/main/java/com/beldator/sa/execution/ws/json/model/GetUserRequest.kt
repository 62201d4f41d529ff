/*
 * Request body for fetching a user, built once through the constructor and serialized by Gson from
 * the private annotated backing fields.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetUserRequest
    (
    @field:SerializedName("DeviceID") private val mDeviceID: String?,
    @field:SerializedName(
        "ProductType"
    ) private val mProductType: Int?,
    @field:SerializedName("ApplicationVersion") private val mApplicationVersion: String?
)
