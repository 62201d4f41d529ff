/*
 * Writes and looks up rows of the resource_type table, which pairs an integer key with a text
 * value. getResourceTypeKey maps a value back to its key.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.util.Log

class ResourceTypeDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    fun deleteResourceTypeTable() {
        database.delete("resource_type", null, null)
    }

    /**
     * Inserts the type's text, and its key only when that key is 0 or more; a negative key leaves
     * the column out of the insert. insertOrThrow throws an SQLException if the row is rejected.
     */
    fun createResourceType(resourceType: ResourceType) {
        val values = ContentValues()
        if (resourceType.key >= 0) {
            Log.d("TT", "" + resourceType.key)
            values.put("resource_type_key", resourceType.key)
            Log.d("Key and value", resourceType.key.toString() + "  " + resourceType.type)
        }
        values.put("resource_type_value", resourceType.type)
        database.insertOrThrow("resource_type", null, values)
        val cursor = database.query("resource_type", null, null, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    /**
     * Returns the key of the first row whose value equals the text exactly, bound as an argument,
     * or -1 when no row matches.
     */
    fun getResourceTypeKey(value: String): Int {
        var key = -1
        val cursor = database.query("resource_type", null, "resource_type_value" + " = ?", arrayOf(value), null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            key = cursor.getInt(cursor.getColumnIndexOrThrow("resource_type_key"))
        }
        cursor.close()
        return key
    }
}
