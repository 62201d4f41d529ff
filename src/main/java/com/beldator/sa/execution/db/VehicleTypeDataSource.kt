/*
 * Reads and maintains the vehicle_type lookup table, where each row pairs a local
 * vehicle_type_key, a display value and a remote key. getVehicleId maps a value to its remote key,
 * and getVehicleType maps a remote key back to a value; both take the last matching row.
 * getAllVehicleTypes builds objects through cursorToVehicleType. isVehicleAlreadyExists compares
 * names ignoring case, while VehicleType.equals compares them exactly.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.DatabaseUtils
import android.widget.Toast

import com.beldator.sa.execution.R

class VehicleTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * Returns every row in the order the query yields them, or an empty list when the table is
     * empty.
     */
    fun getAllVehicleTypes(): List<VehicleType> {
        val vehicleTypes = ArrayList<VehicleType>()
        var cursor = database.query(
            "vehicle_type",
            null,
            null,
            null,
            null,
            null,
            null
        )
        if (cursor.count < 1) {
            cursor.close()
            cursor = database.query(
                "vehicle_type",
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val vehicleType = cursorToVehicleType(cursor)
            // Inside the loop the cursor has at least one row, so cursorToVehicleType does not
            // return null here.
            vehicleTypes.add(vehicleType!!)
            cursor.moveToNext()
        }
        cursor.close()
        return vehicleTypes
    }

    /**
     * Returns only the display values, in query order, with duplicates kept. Column 0 is the
     * single projected column.
     */
    fun getAllVehicleTypesName(): ArrayList<String> {
        val stringList = ArrayList<String>()
        val cursor = database.query(
            "vehicle_type",
            arrayOf("vehicle_type_value"),
            null,
            null,
            null,
            null,
            null
        )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {

                stringList.add(cursor.getString(0))
                cursor.moveToNext()
            }
        }

        cursor.close()
        return stringList
    }

    fun createVehicleType(vehicleType: VehicleType) {
        val values = ContentValues()
        values.put("vehicle_type_value", vehicleType.vehicleType)
        values.put("vehicle_type_remote_key", vehicleType.vehicleRemoteKey)
        // insertOrThrow raises SQLException on a failed insert instead of returning -1. The local
        // key is not set from the object.
        database.insertOrThrow("vehicle_type", null, values)
        val cursor = database.query(
            "vehicle_type",
            null,
            null,
            null,
            null,
            null,
            null
        )
        cursor.moveToLast()
        cursor.close()
    }

    /**
     * The value is bound as a selection argument. When several rows share it, moveToLast picks the
     * last one. When none match, getInt throws CursorIndexOutOfBoundsException to the caller after
     * finally has closed the cursor.
     */
    fun getVehicleId(vehicleType: String): Int {
        val cursor = database.query(
            "vehicle_type",
            arrayOf("vehicle_type_remote_key"),
            "vehicle_type_value= ?",
            arrayOf(vehicleType), null, null, null
        )
        val vehicleId = try {
            cursor.moveToLast()
            cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_type_remote_key"))
        } finally {
            cursor.close()
        }
        return vehicleId
    }

    /**
     * Finds the row by the old object's local key and replaces only its display value. The remote
     * key stays as it was.
     */
    fun updateVehicleType(oldVehicleType: VehicleType, newVehicleType: VehicleType) {
        val values = ContentValues()
        values.put("vehicle_type_value", newVehicleType.vehicleType)
        database.update(
            "vehicle_type", values,
            "vehicle_type_key = " + oldVehicleType.vehicleTypeKey, null
        )
    }

    fun deleteVehicleType(vehicleType: VehicleType) {
        vehicleType.vehicleType
        database.delete(
            "vehicle_type", "vehicle_type_key" +
                    " = " + vehicleType.vehicleTypeKey, null
        )
    }

    /**
     * A null where clause deletes every row in the table.
     */
    fun deleteVehicleTypeTable() {
        database.delete("vehicle_type", null, null)
    }

    /**
     * Looks up the display value for a remote key and uses the last match.
     */
    fun getVehicleType(vehicleId: Int): String? {
        val cursor = database.query(
            "vehicle_type",
            arrayOf("vehicle_type_value"),
            "vehicle_type_remote_key=" + vehicleId,
            null,
            null,
            null,
            null
        )
        cursor.moveToLast()
        var value: String? = null
        // With no match, moveToLast has failed and getString throws. The catch shows a long toast
        // asking for a settings sync and lets the method return null.
        try {
            value = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_type_value"))
        } catch (e: CursorIndexOutOfBoundsException) {
            Toast.makeText(
                mContext,
                R.string.please_sync_settings_again,
                Toast.LENGTH_LONG
            ).show()
        }

        cursor.close()
        return value
    }

    /**
     * sqlEscapeString wraps the name in quotes and escapes embedded quotes. COLLATE NOCASE makes
     * "Van" match a stored "van"; it folds ASCII letters only.
     */
    fun isVehicleAlreadyExists(name: String): Boolean {
        var doesExist = false
        val cursor = database.rawQuery(
            ("SELECT vehicle_type_value FROM "
                    + "vehicle_type WHERE  "
                    + "vehicle_type_value = "
                    + DatabaseUtils.sqlEscapeString(name) + " COLLATE NOCASE"), null
        )
        if (cursor != null) {
            if (cursor.count > 0) {
                doesExist = true
            }
            cursor.close()
        }
        return doesExist
    }

    /**
     * Returns null for a null or empty cursor. Otherwise it reads whichever row the cursor is on,
     * so the caller must have positioned it on a valid row first.
     */
    fun cursorToVehicleType(cursor: Cursor?): VehicleType? {
        if (cursor != null && cursor.count > 0) {
            val vehicleTypeId =
                cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_type_key"))
            val remoteKey =
                cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_type_remote_key"))
            val vehicleType =
                cursor.getString(cursor.getColumnIndexOrThrow("vehicle_type_value"))
            return VehicleType(vehicleTypeId, vehicleType, remoteKey)
        }
        return null
    }
}
