package com.beldator.sa.execution.db

/**
 * A room of the room_type_new table and the goods type it is filed under. itemIds are the master
 * items that the server lists for the room.
 */
class RoomType {
    var id: Long = -1
    var roomType: String? = null
    var goodsType: GoodsType? = null
    var itemIds: LongArray? = null

    override fun toString(): String {
        return roomType.toString()
    }
}
