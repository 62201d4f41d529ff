/*
 * Request body for a location update, with Gson writing the device id and coordinates from the
 * annotated backing fields that the constructor fills.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetLocationUpdateRequest(

    @field:SerializedName("MobDeviceId")
    val mMobDeviceId: String? = null,

    @field:SerializedName("Latitude")
    private val mLatitude: Double? = null,

    @field:SerializedName("Longitude")
    private val mLongitude: Double? = null
)
