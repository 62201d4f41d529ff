/*
 * Stores packet types as key and value rows in packet_type and reads them back, either as the full
 * list of value strings or as one value looked up by key. The value list also supplies the
 * categories PackingTypeDataSource uses for kind 1.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

import java.util.ArrayList

class PacketTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    val allPacketTypesValue: List<String>
        get() {
            val packetTypes = ArrayList<String>()

            var cursor = database.query("packet_type", null, null, null, null, null, null)
            if (cursor.count < 1) { cursor.close(); cursor = database.query("packet_type", null, null, null, null, null, null) }

            cursor.moveToFirst()

            // On an empty table moveToFirst fails and the cursor is already past the end, so an
            // empty list comes back; inside the loop the cursor is never empty, so the !! cannot
            // fail.
            while (!cursor.isAfterLast) {
                val packetType = cursorToPacketType(cursor)!!
                packetTypes.add(packetType.value)
                cursor.moveToNext()
            }
            // Make sure to close the cursor
            cursor.close()
            return packetTypes
        }


    fun createPacketType(packetType: PacketType) {
        val values = ContentValues()
        // A negative key leaves packet_type_key out of the insert, so the table definition decides
        // its value.
        if (packetType.key >= 0) {
            Log.d("TT", "" + packetType.key)
            values.put("packet_type_key", packetType.key)
            Log.d("Key and value", packetType.key.toString() + "  " + packetType.value)
        }
        values.put("packet_type_value", packetType.value)


        // insertOrThrow raises SQLException on a failed insert instead of returning -1.
        database.insertOrThrow("packet_type", null, values)
        val cursor = database.query("packet_type", null, null, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    fun deletePacketTypeTable() {
        database.delete("packet_type", null, null)
    }


    private fun cursorToPacketType(cursor: Cursor?): PacketType? {

        var type: PacketType? = null
        // Returns null for a null or empty cursor; otherwise the caller must already have moved it
        // onto a row.
        if (cursor != null && cursor.count > 0) {
            val packId = cursor.getInt(cursor.getColumnIndexOrThrow("packet_type_id"))
            val packKey = cursor.getInt(cursor.getColumnIndexOrThrow("packet_type_key"))
            val packValue = cursor.getString(cursor.getColumnIndexOrThrow("packet_type_value"))
            Log.d("Goods REMOTE", "" + packKey)
            type = PacketType(packId, packKey, packValue)
        }
        return type
    }


    fun getPacketType(key: Int): String {

        var packetType = ""
        // The key is bound as a parameter; with no matching row cursorToPacketType returns null
        // and "" is returned, and with duplicate keys the first returned row wins.
        val cursor = database.query("packet_type", null, "packet_type_key=?", arrayOf(Integer.toString(key)), null, null, null)

        cursor.moveToFirst()

        val type = cursorToPacketType(cursor)
        if (type != null) packetType = type.value
        cursor.close()

        return packetType
    }



}
