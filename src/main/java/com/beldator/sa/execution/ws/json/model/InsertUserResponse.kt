/*
 * Holds the integer that Gson reads from the InsertUser2Result key and exposes it read-only.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class InsertUserResponse {
    @SerializedName("InsertUser2Result")
    private var mInsertUser2Result: Int? = null
    /**
     * Read-only view of the private field; it is null when the key is missing.
     */
    val mInsertUserResult:Int?
        get() = mInsertUser2Result
}
