/*
 * Stores MasterItem rows in the master_item table through the database handle from BaseDataSource
 * and reads them back with cursorToMasterItem. Inserts and updates turn item fields into
 * ContentValues, skipping or defaulting fields that are empty, zero or negative. Length, breadth
 * and height go into master_-prefixed columns. Updates, lookups and deletes address rows by the
 * _id column, while duplicate checks, name lookups and name deletes use the name. isDuplicate and
 * deleteMasterItemByName compare names ignoring case, but getMasterItem(name) compares them
 * exactly.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class MasterItemDataSource : BaseDataSource {
    constructor(context: Context, surveyDbHelper: JobDbHelper) : super(context, surveyDbHelper)

    /**
     * Returns every row as a list, which is empty rather than null when the table has no rows,
     * because the loop ends at once on an empty cursor.
     */
    fun getAllMasterItems(): List<MasterItem> {
        var masterItems = ArrayList<MasterItem>()

        var cursor = database.query("master_item", null, null, null, null, null, null)
        if (cursor.count < 1) {
            cursor.close()
            cursor = database.query("master_item", null, null, null, null, null, null)
        }

        cursor.moveToFirst()

        while (!cursor.isAfterLast()) {
            val item = cursorToMasterItem(cursor)
            masterItems.add(item!!)
            cursor.moveToNext()
        }

        cursor.close()
        return masterItems
    }

    /**
     * Inserts the item and returns it as read back from the table, including its assigned _id.
     * insertOrThrow makes a failed insert throw instead of returning -1.
     */
    fun createMasterItem(item: MasterItem): MasterItem? {
        val values = ContentValues()

        val name = item.name
        val quantity = item.quantity
        val volume = item.volume
        val weight = item.weight
        val description = item.description
        val density = item.density

        if (name != null && name.isNotEmpty()) {
            values.put("name", name)
        }
        // A quantity of 0 or below is stored as 1, so every row has at least one unit; for
        // example, a quantity of -2 is saved as 1.
        if (quantity > 0) {
            values.put("quantity", quantity)
        } else {
            values.put("quantity", 1)
        }
        // On insert, a volume or weight of 0 or below is written as 0.0, whereas the update below
        // leaves such values unchanged.
        if (volume > 0) {
            values.put("volume", volume)
        } else {
            values.put("volume", 0.0f)
        }
        if (weight > 0) {
            values.put("weight", weight)
        } else {
            values.put("weight", 0.0f)
        }
        // A unit code of 0 counts as not set, and the column is left out.
        if (item.volume_unit != 0) {
            values.put("volume_unit", item.volume_unit)
        }
        if (item.weight_unit != 0) {
            values.put("weight_unit", item.weight_unit)
        }
        if (description != null && description.isNotEmpty()) {
            values.put("description", description)
        }
        if (density > 0) {
            values.put("density", density)
        }
        if (item.length > 0) {
            values.put("master_length", item.length)
        }
        if (item.breadth > 0) {
            values.put("master_breadth", item.breadth)
        }
        if (item.height > 0) {
            values.put("master_height", item.height)
        }

        values.put("lbh_unit", item.lbhUnit)

        // Every inserted row gets goods_type 0, and updates never change it.
        values.put("goods_type", 0)

        database.insertOrThrow("master_item", null, values)

        // The returned item is built from the last row of an unordered query over the whole table.
        val cursor = database.query("master_item", null, null, null, null, null, null)

        cursor.moveToLast()
        val newItem = cursorToMasterItem(cursor)
        cursor.close()

        return newItem
    }

    /**
     * Writes to the row whose _id equals item.id, including only the fields that pass the checks
     * below. Fields left out keep their stored values, except quantity, which is always written
     * and reset to 1 when it is not positive.
     */
    fun updateMasterItem(item: MasterItem) {
        val values = ContentValues()

        val name = item.name
        val quantity = item.quantity
        val volume = item.volume
        val weight = item.weight
        val description = item.description
        val density = item.density

        if (name != null && name.isNotEmpty()) {
            values.put("name", name)
        }
        if (quantity > 0) {
            values.put("quantity", quantity)
        } else {
            values.put("quantity", 1)
        }
        // Unlike the insert, a zero volume or weight is not written, so an update cannot clear a
        // stored value back to 0.
        if (volume > 0) {
            values.put("volume", volume)
        }
        if (weight > 0) {
            values.put("weight", weight)
        }
        if (item.volume_unit != 0) {
            values.put("volume_unit", item.volume_unit)
        }
        if (item.weight_unit != 0) {
            values.put("weight_unit", item.weight_unit)
        }
        if (description != null && description.isNotEmpty()) {
            values.put("description", description)
        }
        if (density > 0) {
            values.put("density", density)
        }
        if (item.length > 0) {
            values.put("master_length", item.length)
        }
        if (item.breadth > 0) {
            values.put("master_breadth", item.breadth)
        }
        if (item.height > 0) {
            values.put("master_height", item.height)
        }

        // lbh_unit is always written, even when it is 0.
        values.put("lbh_unit", item.lbhUnit)


        database.update("master_item", values, "_id = " + item.id, null)

        val cursor = database.query("master_item", null, null, null, null, null, null)

        cursor.moveToLast()

        cursor.close()
    }

    /**
     * Removes every row in the table, and the count is only printed.
     */
    fun deleteMasterTable() {
        val rows = database.delete("master_item", null, null)
        println("No of Rows Deleted: $rows")
    }

    /**
     * Deletes by item.id alone; none of the item's other fields are compared.
     */
    fun deleteMasterItem(item: MasterItem) {
        val id = item.id
        println("Customer deleted with id: $id")
        database.delete("master_item", "_id = " + id, null)
    }

    fun deleteMasterItem(id: Long) {

        database.delete("master_item", "_id = " + id, null)
    }

    /**
     * Deletes every row whose name matches while ignoring case, so "Box" also removes "box".
     */
    fun deleteMasterItemByName(itemName: String) {
        database.delete("master_item", "name = ? COLLATE NOCASE", arrayOf(itemName))
    }

    /**
     * Returns true when some other row already has this name after trimming and ignoring case.
     * Passing the item's own id leaves out that row, so renaming an item to its current name does
     * not count as a duplicate.
     */
    fun isDuplicate(name: String, id: Long?): Boolean {
        // Trimmed name, case-insensitive match
        val sql = if (id == null) "select * from master_item where name =? COLLATE NOCASE" else "select * from master_item where name =? COLLATE NOCASE" + " AND " + "_id" + " != " + id
        // Trimming with it <= ' ' strips spaces and control characters at both ends, so " Box "
        // matches a stored "box".
        val cursor = database.rawQuery(sql, arrayOf(name.trim { it <= ' ' }))
        val recordCount = cursor.count
        if (recordCount > 0) {
            cursor.close()
            return true
        }
        cursor.close()
        return false
    }

    /**
     * Returns null only for a null or empty cursor. Otherwise it reads the current row, so callers
     * must position the cursor first.
     */
    private fun cursorToMasterItem(cursor: Cursor?): MasterItem? {
        if (cursor != null && cursor.count > 0) {
            val masterItem = MasterItem()

            masterItem.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            masterItem.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            masterItem.quantity = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"))
            masterItem.volume = cursor.getFloat(cursor.getColumnIndexOrThrow("volume"))
            masterItem.weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"))
            masterItem.volume_unit = cursor.getInt(cursor.getColumnIndexOrThrow("volume_unit"))
            masterItem.weight_unit = cursor.getInt(cursor.getColumnIndexOrThrow("weight_unit"))
            masterItem.description = cursor.getString(cursor.getColumnIndexOrThrow("description"))
            masterItem.density = cursor.getFloat(cursor.getColumnIndexOrThrow("density"))
            masterItem.length = cursor.getFloat(cursor.getColumnIndexOrThrow("master_length"))
            masterItem.breadth = cursor.getFloat(cursor.getColumnIndexOrThrow("master_breadth"))
            masterItem.height = cursor.getFloat(cursor.getColumnIndexOrThrow("master_height"))
            masterItem.lbhUnit = cursor.getInt(cursor.getColumnIndexOrThrow("lbh_unit"))

            return masterItem
        }

        return null
    }

    /**
     * Returns a blank MasterItem with id 0 when no row has this _id, and never returns null.
     */
    fun getMasterItem(id: Long): MasterItem {
        var item = MasterItem()

        val cursor = database.query("master_item", null, "_id = " + id, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            item = cursorToMasterItem(cursor)!!
        }
        cursor.close()

        return item
    }

    /**
     * Matches the name exactly and with case. When several rows match, the last one read wins, and
     * when none match, a blank MasterItem is returned.
     */
    fun getMasterItem(name: String): MasterItem {
        var item = MasterItem()

        var cursor = database.query("master_item", null, "name = ?", arrayOf(name), null, null, null)
        if (cursor.count < 1) {
            cursor.close()
            cursor = database.query("master_item", null, "name = ?", arrayOf(name), null, null, null)
        }

        cursor.moveToFirst()

        while (!cursor.isAfterLast()) {
            item = cursorToMasterItem(cursor)!!
            cursor.moveToNext()
        }
        cursor.close()

        return item
    }
}
