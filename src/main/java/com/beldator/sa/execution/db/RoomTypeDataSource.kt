/*
 * Manages the room_type_new table, where each room type name is tied to a goods type key, and
 * serves its rows to adapters as TwoFields. Every row read goes through cursorToRoomType, which
 * runs a second query on goods_type to turn the stored key into a goods type object, so reading n
 * rooms costs n extra queries. Names are trimmed on insert and in the by-id update, and the
 * duplicate checks compare names without regard to case.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.R
import com.beldator.sa.execution.adapter.TwoFields

class RoomTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper), TwoFieldsInterface {

    /**
     * Returns every room type ordered by goods type key, each with its goods type filled in.
     */
    val allRoomTypes: List<RoomType>
        get() {
            val types = ArrayList<RoomType>()
            var cursor = database.query("room_type_new", null, null, null, null, null, "goods_type")
            if (cursor.count < 1) {
                cursor.close()
                cursor = database.query("room_type_new", null, null, null, null, null, "goods_type")
            }
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val type = cursorToRoomType(cursor)
                // cursorToRoomType returns null only for an empty cursor, which this loop never
                // reaches, so the !! does not fail here.
                types.add(type!!)
                cursor.moveToNext()
            }
            cursor.close()
            return types
        }

    fun deleteRoomTypeTable() {
        database.delete("room_type_new", null, null)
    }

    /**
     * Stores the trimmed name and the goods type's key. The room's goodsType must be set or !!
     * throws, and insertOrThrow throws if the row is rejected.
     */
    fun createRoomType(roomType: RoomType) {
        val values = ContentValues()
        values.put("room_type", roomType.roomType?.trim())
        values.put("goods_type", roomType.goodsType!!.goodsTypeKey)
        database.insertOrThrow("room_type_new", null, values)
        val cursor = database.query("room_type_new", null, null, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    /**
     * Returns the matching room, taking the last row if several match, or a blank RoomType when no
     * row has the id.
     */
    fun getRoomType(id: Long): RoomType {
        var roomType = RoomType()
        val cursor = database.query("room_type_new", null, "room_type_id" + " = " + id, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            roomType = cursorToRoomType(cursor)!!
        }
        cursor.close()
        return roomType
    }

    /**
     * Reports a clash only when a row with a different id has the same name as the trimmed input,
     * ignoring case, and an equal goods type. A room being edited therefore does not clash with
     * its own row, and the same name under two goods types is allowed.
     */
    fun isDuplicate(roomtype: RoomType): Boolean {
        val name = roomtype.roomType!!.trim()
        val cursor = database.rawQuery("select * from " + "room_type_new" + " where " + "room_type" + " = ? COLLATE NOCASE", arrayOf(name))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val room = cursorToRoomType(cursor)!!
                if (roomtype.goodsType == room.goodsType && room.id != roomtype.id) {
                    // There is no finally block here, so the cursor is closed before the early
                    // return.
                    cursor.close()
                    return true
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return false
    }

    /**
     * Name-only check: returns true if any row has this trimmed name, ignoring case, whatever its
     * goods type or id.
     */
    fun isDuplicate(name: String): Boolean {
        var isDuplicate = false
        val subName = name.trim()
        val cursor = database.rawQuery("select * from " + "room_type_new" + " where " + "room_type" + " = ? COLLATE NOCASE", arrayOf(subName))
        if (cursor.count > 0) {
            isDuplicate = true
        }
        cursor.close()
        return isDuplicate
    }

    /**
     * Updates rows whose name exactly equals the old room's name; this match is case-sensitive and
     * untrimmed. The new name is written as given, without trimming, and only if it is non-empty.
     * The goods type key is written only if a goods type is set. If neither is set, the
     * ContentValues is empty, and SQLiteDatabase.update rejects that with an
     * IllegalArgumentException.
     */
    fun updateRoomType(oldRoomType: RoomType, newRoomType: RoomType) {
        val updatedRoomType = ContentValues()
        val roomName = newRoomType.roomType
        val goodsType = newRoomType.goodsType
        if (roomName != null && roomName.isNotEmpty())
            updatedRoomType.put("room_type", roomName)
        if (goodsType != null)
            updatedRoomType.put("goods_type", goodsType.goodsTypeKey)
        database.update("room_type_new", updatedRoomType, "room_type=?", arrayOf(oldRoomType.roomType))
    }

    /**
     * Uses the same field rules as the name-based update, but matches the row by id and trims the
     * new name first.
     */
    fun updateRoomType(newRoomType: RoomType) {
        val updatedRoomType = ContentValues()
        val roomName = newRoomType.roomType?.trim()
        val goodsType = newRoomType.goodsType
        if (roomName != null && roomName.isNotEmpty())
            updatedRoomType.put("room_type", roomName)
        if (goodsType != null)
            updatedRoomType.put("goods_type", goodsType.goodsTypeKey)
        database.update("room_type_new", updatedRoomType, "room_type_id" + "= " + newRoomType.id, null)
    }

    fun deleteRoomType(id: Long) {
        database.delete("room_type_new", "room_type_id" + " = " + id, null)
    }

    /**
     * Counts all rows, querying only the name column.
     */
    fun geRoomTypeCount(): Int {
        val cursor = database.query("room_type_new", arrayOf("room_type"), null, null, null, null, null)
        val count = cursor.count
        cursor.close()
        return count
    }

    /**
     * Returns the room names for one goods type, always preceded by the select_room_type prompt.
     * The list therefore has at least one entry and real names start at index 1; for example, two
     * rooms give a list of three.
     */
    fun getRoomTypeAccToGoods(goodsTypeKey: Long): ArrayList<String> {
        val roomType = ArrayList<String>()
        val cursor = database.query("room_type_new", arrayOf("room_type"), "goods_type" + " = " + goodsTypeKey, null, null, null, null)
        roomType.add(mContext.getString(R.string.select_room_type))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                roomType.add(cursor.getString(cursor.getColumnIndexOrThrow("room_type")))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return roomType
    }

    /**
     * Maps the current row to a RoomType, or returns null for a null or empty cursor. The stored
     * goods_type key is looked up in goods_type, the first match is converted by
     * GoodsTypeDataSource.cursorToGoodsType, and that nested cursor is closed before the method
     * returns.
     */
    private fun cursorToRoomType(cursor: Cursor?): RoomType? {
        var roomType: RoomType? = null
        if (cursor != null && cursor.count > 0) {
            roomType = RoomType()
            roomType.id = cursor.getLong(cursor.getColumnIndexOrThrow("room_type_id"))
            roomType.roomType = cursor.getString(cursor.getColumnIndexOrThrow("room_type"))
            val id = cursor.getInt(cursor.getColumnIndexOrThrow("goods_type"))
            val gcursor = database.query("goods_type", null, "goods_type_key" + "=?", arrayOf(id.toString()), null, null, null)
            gcursor.moveToFirst()
            val goodsType = GoodsTypeDataSource.cursorToGoodsType(gcursor)
            gcursor.close()
            roomType.goodsType = goodsType
        }
        return roomType
    }

    /**
     * Turns each room into a TwoFields holding its id, name and goods type text; a room with no
     * goods type gets a null second field.
     */
    override fun convertToTwoFields(): ArrayList<TwoFields> {
        val rooms = allRoomTypes
        val retRoomsList = ArrayList<TwoFields>()
        for (room in rooms) {
            val field = TwoFields()
            field.setId(room.id)
            field.setField1(room.roomType)
            field.setField2(room.goodsType?.goodsType)
            retRoomsList.add(field)
        }

        return retRoomsList
    }

    /**
     * Deletes every room type that has the given goods type key.
     */
    fun deleteRoomTypeByGoodsTypeKey(goodsTypeKey: Int) {
        database.delete("room_type_new", "goods_type" + " = " + goodsTypeKey, null)

    }
}
