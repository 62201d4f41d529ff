/*
 * Stores key-to-value packet category pairs in the packet_category table. Rows are inserted one at
 * a time, cleared all at once, and looked up by integer key.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context

class PacketCategoryDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {
    fun createPacketCategory(packetCategory: PacketCategory) {
        val initialValues = ContentValues()
        initialValues.put("packet_category_key", packetCategory.key)
        initialValues.put("packet_category_value", packetCategory.value)
        database.insertOrThrow("packet_category", null, initialValues)
    }

    fun deletePacketCategoryTable() {
        database.delete("packet_category", null, null)
    }

    /**
     * The key must exist: with no matching row, moveToFirst fails and getString throws. The use
     * block closes the cursor in either case.
     */
    fun getPacketCategoryValue(key: Int): String {
        val cursor = database.query(
            "packet_category", null, "packet_category_key = " + key, null, null, null, null
        )
        return cursor.use {
            it.moveToFirst()
            it.getString(it.getColumnIndexOrThrow("packet_category_value"))
        }
    }
}
