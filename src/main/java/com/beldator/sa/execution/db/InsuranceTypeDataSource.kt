/*
 * Keeps insurance categories in the insurance_category_type table, using the database handle from
 * BaseDataSource. Callers can clear the table, insert categories one at a time, and then look up a
 * category's numeric key by its text value.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.util.Log

class InsuranceTypeDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    fun deleteInsurenceTypeTable(){

        database.delete("insurance_category_type", null, null)

    }

    fun createInsurenceType(insuranceType: InsuranceType) {
        val values = ContentValues()
        // The key column is written only for a key of 0 or more; a null key throws here because of
        // the !! operator.
        if (insuranceType.insuranceTypeKey!! >= 0) {
            val tmp = "" + insuranceType.insuranceTypeKey!!
            Log.d("TT", "" + tmp)
            values.put("insurance_type_key", insuranceType.insuranceTypeKey)
            Log.d("Key and value", "" + insuranceType.insuranceTypeKey + "  " + insuranceType.insuranceTypeValue)
        }
        values.put("insurance_type_value", insuranceType.insuranceTypeValue)
        database.insertOrThrow("insurance_category_type", null, values)
        val cursor = database.query("insurance_category_type", null, null, null, null, null, null)
        run {
            cursor.moveToLast()
        }
        cursor.close()
    }


    /**
     * If several rows share the value, the last row the cursor returns supplies the key; a value
     * with no match gives 1.
     */
    fun getInsuranceKey(type: String): Int {
        val cursor = database.query("insurance_category_type", null, "insurance_type_value = ?", arrayOf(type), null, null, null)
        cursor.use {
            if (cursor.count > 0) {
                cursor.moveToLast()
                return cursor.getInt(cursor.getColumnIndexOrThrow("insurance_type_key"))
            }
        }
        // default key when the type is not found
        return 1
    }

}
