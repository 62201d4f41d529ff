/*
 * Maps Handyman objects onto rows of the costing_item table, whose _id, _id_remote and item_name
 * columns hold the local id, remote id and name. The reads open their cursor inside use, so it is
 * closed even if mapping throws, and build objects with cursorToCostingItem. Updates and deletes
 * pick rows by the local _id, which createCostingItem copies back onto the object after inserting.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils

class HandymanDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {
    /**
     * Returns full objects for every row; an empty table gives an empty list because moveToFirst
     * returns false.
     */
    fun getAllHandyman(): ArrayList<Handyman> {
        val handyman = ArrayList<Handyman>()
        database.query("costing_item", null, null, null, null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    handyman.add(cursorToCostingItem(cursor))
                    cursor.moveToNext()
                }
            }
        }
        return handyman
    }

    fun getAllHandyMen(): ArrayList<String> {
        val handyMen = ArrayList<String>()
        // Only item_name is projected, so column 0 holds the name.
        database.query("costing_item", arrayOf(
                "item_name"), null, null, null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    handyMen.add(cursor.getString(0))
                    cursor.moveToNext()
                }
            }
        }
        return handyMen
    }

    fun createCostingItem(item: Handyman): Handyman {
        val values = ContentValues()
        values.put("item_name", item.getName())
        values.put("_id_remote", item.getRemoteId())
        val insertedId = database.insertOrThrow(
                "costing_item", null, values)
        // insertOrThrow returns the new row id, which becomes the local id that updateCostingItem
        // and deleteCostingItemById later match on.
        item.setId(insertedId)
        return item
    }

    fun updateCostingItem(item: Handyman) {
        val values = ContentValues()
        val columnName = "item_name"
        values.put(columnName, item.getName())
        val columnRemoteId = "_id_remote"
        values.put(columnRemoteId, item.getRemoteId())
        // Overwrites both the name and the remote id on the row whose _id matches.
        database.update("costing_item", values, "_id = " + item.getId(), null)
    }

    fun deleteCostingItemById(id: Long) {
        database.delete("costing_item", "_id = " + id, null)
    }

    fun deleteCostingTable() {
        val deleted = database.delete("costing_item", null, null)
        println("No of Rows Deleted: $deleted")
    }

    // When an id is given, only that row is matched against the name
    fun isHandyManExists(name: String, id: Long?): Boolean {
        // With id 5 and name "Tom" the clause becomes _id = 5 AND item_name = 'Tom' COLLATE
        // NOCASE; with a null id, a row with that name in any letter case counts.
        val cursor = database
                .rawQuery("SELECT item_name" +
                        " FROM costing_item" +
                        " WHERE " + (if (id != null) "_id = " + id + " AND " else "") +
                        "  item_name" +
                        " = " + DatabaseUtils.sqlEscapeString(name) + " COLLATE NOCASE", null)
        return if (cursor != null) {
            val exists = cursor.count > 0
            cursor.close()
            exists
        } else {
            false
        }
    }

    private fun cursorToCostingItem(cursor: Cursor): Handyman {
        val handyman = Handyman()
        handyman.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
        handyman.setRemoteId(cursor.getLong(cursor.getColumnIndexOrThrow("_id_remote")))
        handyman.setName(cursor.getString(cursor.getColumnIndexOrThrow("item_name")))
        return handyman
    }

}
