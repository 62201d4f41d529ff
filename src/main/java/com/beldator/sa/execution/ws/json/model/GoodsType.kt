/*
 * Gson model for one goods type entry, holding a key, a display value and its nested room list.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GoodsType {
    @SerializedName("ID")
    private var mID: Int? = null

    @SerializedName("Key")
    var mKey: Int? = null

    /**
     * Declared as ArrayList rather than List, and null when the key is absent.
     */
    @SerializedName("RoomList")
    var mRoomList: ArrayList<Room>? = null

    @SerializedName("Value")
    var mValue: String? = null

    /**
     * Prints the private mID too, and the room list uses each Room's own toString.
     */
    override fun toString(): String {
        return "GoodsType{" +
                "mID=" + mID +
                ", mKey=" + mKey +
                ", mValue='" + mValue + '\''.toString() +
                ", mRoomList=" + mRoomList +
                '}'.toString()
    }
}
