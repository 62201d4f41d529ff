/*
 * Reads a key and value pair from JSON, and either part may be null.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ResourceType {

    @SerializedName("Key")
    val mKey: Int? = null

    @SerializedName("Value")
    val mValue: String? = null
}
