/*
 * Gson response model; Status and UserType have private setters, and the AvailabilityCheck1Result
 * value is exposed read-only as availabilityCheckResult, named getmAvailabilityCheckResult for
 * Java.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class AvailabilityCheckResponse {
    @SerializedName("AvailabilityCheck1Result")
    private var mAvailabilityCheck1Result: Int? = null

    @SerializedName("Status")
    @get:JvmName("getmStatus")
    var mStatus: Int? = null
        private set

    @SerializedName("UserType")
    @get:JvmName("getmUserType")
    var mUserType: Int? = null
        private set

    @get:JvmName("getmAvailabilityCheckResult")
    val availabilityCheckResult: Int?
        get() = mAvailabilityCheck1Result
}
