package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetLocationUpdateResponse {

    /**
     * The JSON key includes the leading "m" and must match the server's key exactly.
     */
    @SerializedName("mGetLocationUpdateResult")
    var mGetLocationUpdateResult: Int? = null
}
