/*
 * Keeps the items_class_type lookup table. Rows are cleared, then inserted from ItemClass key and
 * value pairs, and getItemClassValue maps a numeric key back to its stored text.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context

class ItemClassTypeDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    fun deleteItemClasstable(){

        database.delete("items_class_type", null, null)

    }

    fun createItemClassType(itemClass: ItemClass) {
        val values = ContentValues()
        values.put("items_class_type_key", itemClass.getKey())
        values.put(JobDbHelper.ITEM_CLASS_TYPE_VALUE, itemClass.getValue())
        database.insertOrThrow("items_class_type", null, values)
        val cursor = database.query("items_class_type", null, null, null, null, null, null)
        run {
            cursor.moveToLast()
        }
        cursor.close()
    }

    fun getItemClassValue(key: Int): String {
        val cursor = database.query("items_class_type", null, "items_class_type_key = " + key, null, null, null, null)

        // If several rows share the key, the last row wins; a key with no match returns an empty
        // string instead of null.
        return cursor.use { if (cursor.count > 0) {
             cursor.moveToLast()
        cursor.getString(cursor.getColumnIndexOrThrow(JobDbHelper.ITEM_CLASS_TYPE_VALUE))
        } else "" }
    }

}
