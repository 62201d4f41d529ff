/*
 * Gson model whose only field carries the integer result of the location-update call.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetLocationUpdateResponse {

    @SerializedName("GetLocationUpdateResult")
    var mGetLocationUpdateResult: Int? = null
}
