/*
 * Reads an error code, an output id and an error message from a flat JSON object, and each one is
 * null when its key is missing.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetMobileOperationJobResponse {
    @SerializedName("ErrorCode")
    val mErrorCode: Int? = null

    @SerializedName("OutputID")
    val mOutputID: Int? = null

    @SerializedName("ErrorMessage")
    val mErrorMessage: String? = null
}
