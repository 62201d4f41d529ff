package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetMobileUserDetailsExecutionResponse {
    /**
     * Integer result code, which is null if the response omits the key.
     */
    @SerializedName("SetMobileUserDetailsExecutionResult")
    val mSetMobileUserDetailsExecutionResult: Int? = null
}
