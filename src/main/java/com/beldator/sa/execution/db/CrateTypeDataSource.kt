/*
 * Reads and writes the crate_type table in the same pattern as the carton size source: a list of
 * value strings, an insert that returns a row read back from the table, and a full-table delete.
 * Rows are mapped by column name in cursorToCrateType.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

class CrateTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) :
     BaseDataSource(context, surveyDbHelper) {


    /**
     * Returns only the value text of each row. A row with a null value throws at the !!.
     */
    val allCrateTypesValues: List<String>
        get() {
            val crateType = ArrayList<String>()
            var cursor = database.query("crate_type", null, null, null, null, null, null)
            if (cursor.count < 1) {
                cursor.close()
                cursor = database.query("crate_type", null, null, null, null, null, null)
            }

            cursor.moveToFirst()
            while (cursor.isAfterLast == false) {
                val customer = cursorToCrateType(cursor)
                crateType.add(customer!!.value!!)
                cursor.moveToNext()
            }
            cursor.close()

            return crateType
        }


    /**
     * After the insert, the returned CrateType is read from the last row of an unfiltered,
     * unordered query of the whole table. Its id and key are whatever that row holds.
     */
    fun createCrateType(crateType: CrateType): CrateType? {
        val values = ContentValues()
        // A negative key leaves crate_type_key out of the insert.
        if (crateType.key >= 0) {
            Log.d("TT", "" + crateType.key)
            values.put("crate_type_key", crateType.key)
            Log.d("Key and value", crateType.key.toString() + "  " + crateType.value)
        }

        values.put("crate_type_value", crateType.value)
        database.insertOrThrow(
            "crate_type",
            null, values
        )

        val newCrateTypeCursor = database.query(
            "crate_type",
            null, null, null, null, null, null
        )

        newCrateTypeCursor.moveToLast()
        val newCrateType = cursorToCrateType(newCrateTypeCursor)

        Log.d("DAMN", newCrateType!!.key.toString())
        newCrateTypeCursor.close()
        return newCrateType
    }


    fun deleteCrateTypeTable() {
        database.delete("crate_type", null, null)
    }

    /**
     * Returns null only for a null or empty cursor, and throws IllegalArgumentException if a named
     * column is missing.
     */
    private fun cursorToCrateType(cursor: Cursor?): CrateType? {
        if (cursor != null && cursor.count > 0) {
            val customer = CrateType(
                cursor.getInt(cursor.getColumnIndexOrThrow("crate_type_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("crate_type_key")),
                cursor.getString(cursor.getColumnIndexOrThrow("crate_type_value"))
            )
            Log.d("Goods REMOTE", "" + customer.key)
            return customer
        }
        return null
    }

}
