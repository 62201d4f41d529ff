/*
 * Reads and writes the salutation_type table through the database inherited from BaseDataSource,
 * translating between a salutation's integer key, its row id and its display value.
 * createSalutation inserts rows one at a time, and allSalutationValues lists the values in key
 * order. getSalutationKey, getSalutationValue and getSalutationValueByID look a single row up by
 * value, key or id. deleteSalutationTable clears every row, and lookups that find nothing return a
 * default (0 for a key, null for a value) instead of throwing.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class SalutationTypeDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {
    // Taking all the salutation data values from local db
    val allSalutationValues: Array<String?>
        get() {
            // Sorting on salutation_type_key ascending makes array position follow key order, e.g.
            // rows stored with keys 3, 1, 2 come back as the values for keys 1, 2, 3.
            val cursor = database.query(
                "salutation_type",
                null,
                null,
                null,
                null,
                null,
                "salutation_type_key" + " ASC"
            )
            // The array is sized to the row count, so an empty table gives an empty array; an
            // element stays null only when that row's stored value is null.
            val salutations = arrayOfNulls<String>(cursor.count)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                var idx = 0
                while (!cursor.isAfterLast) {
                    salutations[idx] = cursor.getString(cursor.getColumnIndexOrThrow("salutation_type_value"))
                    idx++
                    cursor.moveToNext()
                }
            }
            cursor.close()
            return salutations
        }

    // Storing salutation type data value in local db
    fun createSalutation(salutationType: SalutationType) {
        val values = ContentValues()
        values.put("salutation_type_key", salutationType.salutationKey)
        values.put("salutation_type_value", salutationType.salutationType)
        // insertOrThrow raises SQLException when the insert fails, for example on a constraint
        // violation, rather than returning -1.
        database.insertOrThrow("salutation_type", null, values)
        val cursor = database.query(
            "salutation_type",
            null,
            null,
            null,
            null,
            null,
            null
        )
        cursor.moveToFirst()
        cursor.close()
    }

    // Taking Salutation Key with the input of the salutation value
    fun getSalutationKey(value: String): Int {
        // Stays 0 when no row has the given value; if several rows share the value, the key of the
        // first row the query returns is used.
        var slt_key = 0
        val cursor = database.query(
            "salutation_type", null, "salutation_type_value" + " = ?",
            arrayOf(value), null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            slt_key = cursor.getInt(cursor.getColumnIndexOrThrow("salutation_type_key"))
            cursor.close()
        }
        return slt_key
    }

    // Taking Salutation Value with input of the Salutation Key
    fun getSalutationValue(slt_key: Int): String? {
        var slt_value: String? = null
        // The key is an Int, so concatenating it into the selection always produces a plain
        // numeric comparison.
        val cursor = database.query(
            "salutation_type", null, "salutation_type_key" + " = " + slt_key,
            null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            slt_value = cursor.getString(cursor.getColumnIndexOrThrow("salutation_type_value"))
            cursor.close()
        }
        return slt_value
    }

    // Taking Salutation Value with input of the Salutation ID
    fun getSalutationValueByID(sltId: Int): String? {
        var sltValue: String? = null
        val cursor = database.query(
            "salutation_type",
            null,
            "salutation_type_id" + " = " + sltId,
            null,
            null,
            null,
            null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            sltValue = cursor.getString(cursor.getColumnIndexOrThrow("salutation_type_value"))
            cursor.close()
        }
        return sltValue
    }

    // Deleting salutation values from local db
    fun deleteSalutationTable() {
        // A null where clause deletes every row in the table.
        database.delete("salutation_type", null, null)
    }

    // Creating salutation type object from db cursor
    private fun cursorToSalutationType(cursor: Cursor?): SalutationType? {
        var salutationType: SalutationType? = null
        if (cursor != null && cursor.count > 0) {
            salutationType = SalutationType()
            salutationType.setSalutationId(
                cursor.getInt(cursor.getColumnIndexOrThrow("salutation_type_id")))
            salutationType.salutationKey =
                cursor.getInt(cursor.getColumnIndexOrThrow("salutation_type_key"))
            salutationType.salutationType =
                cursor.getString(cursor.getColumnIndexOrThrow("salutation_type_value"))
        }
        return salutationType
    }
}
