/*
 * A key and value pair whose private setters leave Gson's reflection as the only way to fill it.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class PacketCategory {

    @SerializedName("Key")
    @get:JvmName("getmKey")
    var mKey: Int? = null
        private set

    @SerializedName("Value")
    @get:JvmName("getmValue")
    var mValue: String? = null
        private set

}
