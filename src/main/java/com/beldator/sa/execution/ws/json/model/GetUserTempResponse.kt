/*
 * Wrapper whose private field takes the user record under its reply key, and whose getter hands
 * that record out.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetUserTempResponse {

    /**
     * The key differs from the getter name, and the field is null when the reply lacks it.
     */
    @SerializedName("GetUserNew1Result")
    private var mGetUserNew1Result: GetUserResponse? = null

    val mGetUserResult: GetUserResponse?
        get() = mGetUserNew1Result
}
