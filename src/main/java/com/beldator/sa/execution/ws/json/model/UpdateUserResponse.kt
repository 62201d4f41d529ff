/*
 * Decodes the single Int under UpdateUser1Result, which stays null when the key is missing.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class UpdateUserResponse {
    @SerializedName("UpdateUser1Result")
    private var mUpdateUserResult: Int? = null

    fun getmUpdateUserResult(): Int? {
        return mUpdateUserResult
    }
}
