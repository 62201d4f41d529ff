/*
 * Reads an integer Key and a string Value, and missing keys leave nulls.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ServiceType {

    @SerializedName("Key")
    val mKey: Int? = null

    @SerializedName("Value")
    val mValue: String? = null
}
