/*
 * Reads the integer result under the ReregisterUser2Result key, and it is null when that key is
 * absent.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ReregisterUserResponse {
    @SerializedName("ReregisterUser2Result")
    val mReregisterUserResult: Int? = null
}
