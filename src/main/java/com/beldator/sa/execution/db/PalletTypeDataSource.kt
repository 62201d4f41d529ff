/*
 * Keeps the pallet_type table of pallet type keys and values; its value list is what
 * PackingTypeDataSource reads as the categories for kind 3.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

import java.util.ArrayList

class PalletTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    val allPalletTypesValues: List<String>
        get() {
            val palletTypes = ArrayList<String>()

            var cursor = database.query("pallet_type", null, null, null, null, null, null)
            if (cursor.count < 1) { cursor.close(); cursor = database.query("pallet_type", null, null, null, null, null, null) }

            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                // Reads pallet_type_value straight from the cursor rather than through
                // cursorToPalletType; an empty table gives an empty list.
                palletTypes.add(cursor.getString(cursor.getColumnIndexOrThrow("pallet_type_value")))
                cursor.moveToNext()
            }
            // Make sure to close the cursor
            cursor.close()
            return palletTypes
        }


    fun createPalletType(palletType: PalletType) {
        val values = ContentValues()
        // A negative key is left out of the insert, so the table definition decides
        // pallet_type_key.
        if (palletType.key >= 0) {
            Log.d("TT", "" + palletType.key)
            values.put("pallet_type_key", palletType.key)
            Log.d("Key and value", palletType.key.toString() + "  " + palletType.value)
        }
        values.put("pallet_type_value", palletType.value)
        // insertOrThrow throws SQLException on failure; on success it returns the new row id.
        val insertId = database.insertOrThrow("pallet_type", null, values)
        val cursor = database.query("pallet_type", null, "pallet_type_id = " + insertId,
            null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    fun deletePalletTypeTable() {
        database.delete("pallet_type", null, null)
    }


    private fun cursorToPalletType(cursor: Cursor?): PalletType? {

        var type: PalletType? = null
        // Null for a null or empty cursor; otherwise it reads the current row, so the cursor must
        // already be positioned.
        if (cursor != null && cursor.count > 0) {
            val pId = cursor.getInt(cursor.getColumnIndexOrThrow("pallet_type_id"))
            val pKey = cursor.getInt(cursor.getColumnIndexOrThrow("pallet_type_key"))
            val pValue = cursor.getString(cursor.getColumnIndexOrThrow("pallet_type_value"))
            Log.d("Goods REMOTE", "" + pKey)
            type = PalletType(pId, pKey, pValue)
        }
        return type
    }



}
