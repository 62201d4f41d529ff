/*
 * Maps a room object, turning its ItemIDArray JSON array into a LongArray of item ids.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class Room {
    @SerializedName("ItemIDArray")
    val mItemIDs: LongArray? = null

    @SerializedName("Id")
    private val Id: Int? = null

    @SerializedName("RoomName")
    val roomName: String? = null

    /**
     * Prints the private Id and the name but not the item ids, for example Room{Id=3,
     * mRoomName='Hall'}.
     */
    override fun toString(): String {
        return "Room{" +
                "Id=" + Id +
                ", mRoomName='" + roomName + '\''.toString() +
                '}'.toString()
    }
}
