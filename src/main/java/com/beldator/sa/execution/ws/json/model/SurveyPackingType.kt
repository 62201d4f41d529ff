/*
 * Holds one packing-type entry decoded by Gson: an Int Key with Value and ShortValue strings,
 * exposed through getters.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SurveyPackingType {
    @SerializedName("PacketType")
    var mPacketType: String? = null
    @SerializedName("Value")
    private var mValue: String? = null
    @SerializedName("Key")
    private var mKey: Int? = null
    /**
     * Filled from the key ShortValue and returned by getmShortValue.
     */
    @SerializedName("ShortValue")
    private var mSortValue: String? = null

    fun getmKey(): Int? {
        return mKey
    }

    fun getmValue(): String? {
        return mValue
    }

    fun getmShortValue(): String? {
        return mSortValue
    }
}
