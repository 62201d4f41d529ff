/*
 * Reads and writes rows of the carton_size table through the database inherited from
 * BaseDataSource, turning each row into a CartonSize by column name in cursorToCartonSize. The
 * list getter, the key lookup and the value lookup each open a query cursor and close it before
 * they return. The insert and the full-table delete work on the database directly. Keys and values
 * can be mapped both ways: getCartonSizeValue turns a key into its text, and getCartonSizeInt
 * turns the text back into a key.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

class CartonSizeDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {


    /**
     * Rows come back in whatever order the query returns them. The !! in the loop holds because
     * cursorToCartonSize returns null only for an empty cursor, and then the loop never runs.
     */
    val allCartonSizeValues: List<CartonSize>

        get() {
            val cartonSize = ArrayList<CartonSize>()
            var cursor = database.query("carton_size", null, null, null, null, null, null)
            // When the table is empty, the same query is run once more; if that is also empty, the
            // getter returns an empty list.
            if (cursor.count < 1) {
                cursor.close()
                cursor = database.query("carton_size", null, null, null, null, null, null)
            }



            // On an empty cursor, isAfterLast is already true, so the loop body is skipped.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val customer = cursorToCartonSize(cursor)

                cartonSize.add(customer!!)
                cursor.moveToNext()
            }
            cursor.close()

            return cartonSize
        }

    fun createCartonSize(cartonSize: CartonSize) {
        val values = ContentValues()
        // A negative key leaves carton_size_key out of the insert. The value column is always
        // written, even when it is null.
        if (cartonSize.key >= 0) {
            Log.d("TT", "" + cartonSize.key)
            values.put("carton_size_key", cartonSize.key)
            Log.d("Key and value", cartonSize.key.toString() + "  " + cartonSize.value)
        }
        values.put("carton_size_value", cartonSize.value)
        // insertOrThrow raises an SQLException on a constraint failure instead of returning -1.
        database.insertOrThrow(
            "carton_size",
            null, values
        )
        val newCartonSizeCursor = database.query(
            "carton_size",
            null, null, null, null, null, null
        )
        newCartonSizeCursor.moveToLast()

        newCartonSizeCursor.close()
    }

    fun deleteCartonSizeTable() {
        database.delete("carton_size", null, null)
    }


    /**
     * Returns an empty string when no row has the key, for example key 7 with no matching row
     * gives "". A null cartonKey is passed as the text "null". A matching row with a null value
     * throws at the !!.
     */
    fun getCartonSizeValue(cartonKey: Int?): String {
        val cursor = database
            .query("carton_size", null, "carton_size_key=?", arrayOf<String>(cartonKey.toString()), null, null, null)
        cursor.moveToFirst()

        val export = cursorToCartonSize(cursor)
        cursor.close()
        var cartonSize = ""
        if (export != null) cartonSize = export.value!!
        return cartonSize
    }

    /**
     * Reads whichever row the cursor is on, so the caller must position it first. Returns null
     * only for a null or empty cursor, and throws IllegalArgumentException if any of the five
     * named columns is missing.
     */
    private fun cursorToCartonSize(cursor: Cursor?): CartonSize? {
        if (cursor != null && cursor.count > 0) {
            val customer = CartonSize(
                cursor.getInt(cursor.getColumnIndexOrThrow("carton_size_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("carton_size_key")),
                cursor.getString(cursor.getColumnIndexOrThrow("carton_size_value")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("carton_size_l")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("carton_size_h"))
            )
            Log.d("Goods REMOTE", "" + customer.key)
            return customer
        }
        return null
    }

    /**
     * Matches the exact stored text and returns -1 when nothing matches. With several matches, the
     * key of the first row the query returns is used.
     */
    fun getCartonSizeInt(value: String): Int {
        val cursor = database
            .query(
                "carton_size", null, "carton_size_value=?",
                arrayOf<String>(value), null, null, null
            )
        var intValue = -1
        if (cursor.count > 0) {
            cursor.moveToFirst()

            intValue = cursor.getInt(cursor.getColumnIndexOrThrow("carton_size_key"))
        }
        cursor.close()
        return intValue
    }
}
