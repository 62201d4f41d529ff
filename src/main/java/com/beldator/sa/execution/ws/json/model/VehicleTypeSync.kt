/*
 * Read-only Gson model of an Id and ItemName pair: the fields are private and have getters but no
 * setters, so only deserialization fills them.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class VehicleTypeSync {
    @SerializedName("Id")
    private var mId: Int? = null
    @SerializedName("ItemName")
    private var mItemName: String? = null

    /**
     * Builds a debug text such as "VehicleType{Id=3, mItemName=null}", and prints null fields as
     * "null".
     */
    override fun toString(): String {
        return "VehicleType{" +
                "Id=" + mId +
                ", mItemName=" + mItemName +
                '}'.toString()
    }

    fun getmId(): Int? {
        return mId
    }

    fun getmItemName(): String? {
        return mItemName
    }
}
