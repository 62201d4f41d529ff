/*
 * Reads a Boolean SendMailResult and an integer Status, and each stays null when its key is
 * missing.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SignUpResponse {
    @SerializedName("SendMailResult")
    val mSendMailResult: Boolean? = null

    @SerializedName("Status")
    val mStatus: Int? = null
}
