/*
 * Gson model for an error reply with a code, a message and an output ID; the setters are private
 * and mErrorMessage has no public accessor.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileErrorMessage {

    @SerializedName("ErrorCode")
    var mErrorCode: Int? = null
        private set

    @SerializedName("ErrorMessage")
    private var mErrorMessage: String? = null

    @SerializedName("OutputID")
    var mOutputID: Long? = null
        private set
}
