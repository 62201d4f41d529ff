/*
 * Stores and reads rows of the vehicle table for a survey, turning Vehicle objects into
 * ContentValues and turning rows back into Vehicle objects through cursorToVehicle. The create and
 * update methods share one mapping. survey_id is written only when positive, and the transport
 * type only when it has non-blank text. Make, model and remarks are written only when not null,
 * and insurance only when not -1. The three amount fields fall back to 0.0 when they are not above
 * zero. Photos attached to a vehicle go to the application's photo data source with photo_item_id
 * set to the vehicle row id, so the vehicle row is written before its photos.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

import com.beldator.sa.execution.SurveyApp

class VehicleDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(
        context,
        surveyDbHelper
    ) {
    /**
     * Column list for the survey-wide reads. cursorToVehicle looks up these same names with
     * getColumnIndexOrThrow, so dropping one here would make mapping a row throw.
     */
    private val allColumns = arrayOf<String>(
        "_id",
        "survey_id",
        "vehicle_trans_type",
        "transport_mode",
        "vehicle_make",
        "vehicle_model",
        "vehicle_insurance",
        "vehicle_declared",
        "vehicle_percent",
        "vehicle_amount",
        "remarks"
    )

    /**
     * Inserts each vehicle, then reads back the row with the id the insert returned as the new
     * vehicle. Its id becomes photo_item_id for every photo stored with it.
     */
    fun createVehicle(vehicles: List<Vehicle>) {
        val vehicleList: MutableList<Vehicle> = ArrayList()
        // mContext must be the SurveyApp application object, since this cast throws otherwise; it
        // supplies the shared photo data source.
        val mApplication = mContext as SurveyApp
        for (vehicle in vehicles) {
            val values = ContentValues()
            val survey_id = vehicle.survey_id
            val vehicleTrns = vehicle.vehicleTransType
            val transport_mode = vehicle.transport_mode
            val vehicleMake = vehicle.vehicleMake
            val vehicleModel = vehicle.vehicleModel
            val vehicleInsurance = vehicle.vehicleInsurance
            val vehicleDeclared = vehicle.vehicleDeclard
            val vehiclePercent = vehicle.vehiclePercent
            val vehicleAmount = vehicle.vehicleAmount
            val vehicleRemarks = vehicle.remarks
            // A survey_id of zero or below leaves the column out of this insert rather than
            // writing it.
            if (survey_id > 0) {
                values.put("survey_id", survey_id)
            }
            // Trimming with it <= ' ' removes spaces and control characters, so a value such as "
            // " is treated like null and not written.
            if (vehicleTrns != null && vehicleTrns.trim { it <= ' ' }
                    .isNotEmpty()) {
                values.put("vehicle_trans_type", vehicleTrns)
            }
            values.put("transport_mode", transport_mode)
            if (vehicleMake != null) {
                values.put("vehicle_make", vehicleMake)
            }
            if (vehicleModel != null) {
                values.put("vehicle_model", vehicleModel)
            }
            // -1 counts as no value here, so insurance is written for any other int, including 0.
            if (vehicleInsurance != -1) {
                values.put("vehicle_insurance", vehicleInsurance)
            }
            // Zero, negative values and NaN all fail the > 0.0f test, so for example -5.0f is
            // stored as 0.0.
            if (vehicleDeclared > 0.0f) {
                values.put("vehicle_declared", vehicleDeclared)
            } else {
                values.put("vehicle_declared", 0.0)
            }
            if (vehiclePercent > 0.0f) {
                values.put("vehicle_percent", vehiclePercent)
            } else {
                values.put("vehicle_percent", 0.0)
            }
            if (vehicleAmount > 0.0f) {
                values.put("vehicle_amount", vehicleAmount)
            } else {
                values.put("vehicle_amount", 0.0)
            }
            if (vehicleRemarks != null) {
                values.put("remarks", vehicleRemarks)
            }
            // insertOrThrow raises SQLException on failure instead of returning -1, so insertId is
            // a real row id when the next query runs.
            val insertId = database.insertOrThrow("vehicle", null, values)
            // The row is read back by its new id so that newVehicle carries the id the database
            // assigned.
            val cursor = database.query(
                "vehicle",
                null, "_id = ?", arrayOf(insertId.toString()), null, null, null
            )
            cursor.moveToLast()
            val newVehicle = cursorToVehicle(cursor)
            // cursorToVehicle does not fill photos, so an empty list is set here.
            newVehicle!!.photos = ArrayList()
            vehicleList.add(newVehicle)
            if (vehicle.photos != null) {
                for (photo in vehicle.photos) {
                    // Each input photo is linked to the new row's id before it is stored, so it
                    // points at this vehicle and not at any id the input object had.
                    photo.photo_item_id = newVehicle.id
                    mApplication.mPhotoDataSource.createPhoto(photo)
                }
            }
            cursor.close()
        }
    }

    /**
     * Uses the same column mapping as the list version but handles one vehicle, and does not store
     * its photos or return the new id.
     */
    fun createVehicle(vehicle: Vehicle) {
        val values = ContentValues()
        val survey_id = vehicle.survey_id
        val vehicleTrans = vehicle.vehicleTransType
        val transport_mode = vehicle.transport_mode
        val vehicleMake = vehicle.vehicleMake
        val vehicleModel = vehicle.vehicleModel
        val vehicleInsurance = vehicle.vehicleInsurance
        val vehicleDeclared = vehicle.vehicleDeclard
        val vehiclePercent = vehicle.vehiclePercent
        val vehicleAmount = vehicle.vehicleAmount
        val vehicleRemarks = vehicle.remarks
        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        }
        if (vehicleTrans != null && vehicleTrans.trim { it <= ' ' }
                .isNotEmpty()) {
            values.put("vehicle_trans_type", vehicleTrans)
        }
        values.put("transport_mode", transport_mode)
        if (vehicleMake != null) {
            values.put("vehicle_make", vehicleMake)
        }
        if (vehicleModel != null) {
            values.put("vehicle_model", vehicleModel)
        }
        if (vehicleInsurance != -1) {
            values.put("vehicle_insurance", vehicleInsurance)
        }
        if (vehicleDeclared > 0.0f) {
            values.put("vehicle_declared", vehicleDeclared)
        } else {
            values.put("vehicle_declared", 0.0)
        }
        if (vehiclePercent > 0.0f) {
            values.put("vehicle_percent", vehiclePercent)
        } else {
            values.put("vehicle_percent", 0.0)
        }
        if (vehicleAmount > 0.0f) {
            values.put("vehicle_amount", vehicleAmount)
        } else {
            values.put("vehicle_amount", 0.0)
        }
        if (vehicleRemarks != null) {
            values.put("remarks", vehicleRemarks)
        }
        database.insertOrThrow("vehicle", null, values)
        val cursor = database.query(
            "vehicle",
            null, null, null, null, null, null
        )
        cursor.moveToLast()
        cursor.close()
    }

    /**
     * Writes the shared mapping over the row whose _id equals vehicle.id, then stores every
     * attached photo as a new photo row linked by that id, and returns the row as read back.
     * Columns left out of values keep what is stored, so a null make does not clear vehicle_make.
     * Returns null when no row has that id, because cursorToVehicle returns null for an empty
     * cursor.
     */
    fun updateVehicle(vehicle: Vehicle): Vehicle? {
        val values = ContentValues()
        val mApplication = mContext as SurveyApp
        val survey_id = vehicle.survey_id
        val vehicleTrns = vehicle.vehicleTransType
        val transport_mode = vehicle.transport_mode
        val vehicleMake = vehicle.vehicleMake
        val vehicleModel = vehicle.vehicleModel
        val vehicleInsurance = vehicle.vehicleInsurance
        val vehicleDeclared = vehicle.vehicleDeclard
        val vehiclePercent = vehicle.vehiclePercent
        val vehicleAmount = vehicle.vehicleAmount
        val vehicleRemarks = vehicle.remarks
        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        }
        if (vehicleTrns != null && vehicleTrns.trim { it <= ' ' }
                .isNotEmpty()) {
            values.put("vehicle_trans_type", vehicleTrns)
        }
        values.put("transport_mode", transport_mode)
        if (vehicleMake != null) {
            values.put("vehicle_make", vehicleMake)
        }
        if (vehicleModel != null) {
            values.put("vehicle_model", vehicleModel)
        }
        if (vehicleInsurance != -1) {
            values.put("vehicle_insurance", vehicleInsurance)
        }
        if (vehicleDeclared > 0.0f) {
            values.put("vehicle_declared", vehicleDeclared)
        } else {
            values.put("vehicle_declared", 0.0)
        }
        if (vehiclePercent > 0.0f) {
            values.put("vehicle_percent", vehiclePercent)
        } else {
            values.put("vehicle_percent", 0.0)
        }
        if (vehicleAmount > 0.0f) {
            values.put("vehicle_amount", vehicleAmount)
        } else {
            values.put("vehicle_amount", 0.0)
        }
        if (vehicleRemarks != null) {
            values.put("remarks", vehicleRemarks)
        }
        database.update(
            "vehicle",
            values, "_id = " + vehicle.id, null
        )
        val photos = vehicle.photos
        // orEmpty lets a null photo list skip the loop; the result of createPhoto is only logged.
        for (photo in photos.orEmpty()) {
            photo.photo_item_id = vehicle.id
            Log.i(
                TAG, "Create Photo :" + mApplication.mPhotoDataSource.createPhoto(
                    photo
                )
            )
        }
        val cursor = database.query(
            "vehicle",
            null, "_id = " + vehicle.id, null, null, null, null
        )
        cursor.moveToLast()
        val newVehicle = cursorToVehicle(cursor)
        cursor.close()
        return newVehicle
    }

    /**
     * Returns the distinct transport_mode values used in the survey, or null when the survey has
     * no vehicles. For example, rows with modes 2, 2 and 5 give an array of two entries, 2 and 5,
     * because the first query argument asks for distinct rows.
     */
    fun getAllVehicleTransport(surveyId: Long): IntArray? {
        val cursor = database.query(
            true, "vehicle", arrayOf(
                "transport_mode"
            ), "survey_id = " + surveyId, null, null, null, null, null
        )
        var types: IntArray? = null
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Sized from the row count so that each row fills exactly one slot.
            types = IntArray(cursor.count)
            var i = 0
            while (!cursor.isAfterLast) {
                types[i] = cursor.getInt(0)
                cursor.moveToNext()
                i++
            }
        }
        cursor.close()
        return types
    }

    /**
     * Removes every vehicle row of the survey in one statement; this method does not delete any
     * photos.
     */
    fun deleteVehicleBySurveyId(surveyId: Long) {
        val mApplication = mContext as SurveyApp
        database.delete(
            "vehicle",
            "survey_id = " + surveyId, null
        )
    }

    /**
     * Deletes the row by id, then reads the vehicles left for the same survey and transport mode,
     * and logs their count.
     */
    fun deleteVehicle(vehicle: Vehicle) {
        val vehicleId = vehicle.id
        val mApplication = mContext as SurveyApp
        println("Vehicle deleted with id: $vehicleId")
        database.delete(
            "vehicle",
            "_id = " + vehicleId, null
        )
        val vehicles =
            getVehicleByTransport(vehicle.survey_id, vehicle.transport_mode)
        Log.d("VEHICLE SIZE", "SIZE:" + vehicles.size)
        val size = vehicles.size
    }

    /**
     * Returns the survey's vehicles in cursor order, or null rather than an empty list when there
     * are none, so callers must check for null. Photos are not loaded.
     */
    fun getAllVehicles(survey_id: Long): List<Vehicle>? {
        var vehicles: MutableList<Vehicle>? = ArrayList()
        val cursor = database.query(
            "vehicle",
            allColumns, "survey_id = " + survey_id, null, null, null, null
        )
        val count = cursor.count
        if (count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val vehicle = cursorToVehicle(cursor)
                // cursorToVehicle returns null only for a null or empty cursor, which the count
                // check rules out, so both !! hold here.
                vehicles!!.add(vehicle!!)
                cursor.moveToNext()
            }
        } else {
            vehicles = null
        }
        // make sure to close the cursor
        cursor.close()
        return vehicles
    }

    /**
     * Unlike getAllVehicles, this returns an empty list, never null, when nothing matches. Both
     * numbers are bound as strings through selection arguments.
     */
    fun getVehicleByTransport(surveyId: Long, transportMode: Int): List<Vehicle> {
        val vehicles: MutableList<Vehicle> = ArrayList()
        val cursor = database.query(
            "vehicle", allColumns,
            "survey_id = ? AND "
                    + "transport_mode" + " = ?", arrayOf(
                "" + surveyId,
                "" + transportMode
            ), null, null, null
        )
        val count = cursor.count
        if (count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val vehicle = cursorToVehicle(cursor)
                vehicles.add(vehicle!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return vehicles
    }

    /**
     * True when at least one row of the survey has that transport mode. cursor.use closes the
     * cursor on the early return as well.
     */
    fun iSVehicleJobCreated(surveyId: Long, transportMode: Int): Boolean {
        val cursor = database.query(
            "vehicle",
            null, "survey_id=" + surveyId + " AND " + "transport_mode" + " = " + transportMode, null, null, null, null
        )
        cursor.use { cursor ->
            if (cursor.count > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Maps the cursor's current row to a Vehicle, or returns null when the cursor is null or has
     * no rows. Callers must move the cursor to a row first, and photos are not set. A column
     * missing from the cursor makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private fun cursorToVehicle(cursor: Cursor?): Vehicle? {
        val mApplication = mContext as SurveyApp
        if (cursor != null && cursor.count > 0) {
            val vehicle = Vehicle()
            vehicle.id =
                cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            vehicle.survey_id =
                cursor.getLong(cursor.getColumnIndexOrThrow("survey_id"))
            vehicle.vehicleTransType =
                cursor.getString(cursor.getColumnIndexOrThrow("vehicle_trans_type"))
            vehicle.transport_mode =
                cursor.getInt(cursor.getColumnIndexOrThrow("transport_mode"))
            vehicle.vehicleMake =
                cursor.getString(cursor.getColumnIndexOrThrow("vehicle_make"))
            vehicle.vehicleModel =
                cursor.getString(cursor.getColumnIndexOrThrow("vehicle_model"))
            vehicle.vehicleInsurance =
                cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_insurance"))
            vehicle.vehicleDeclard =
                cursor.getFloat(cursor.getColumnIndexOrThrow("vehicle_declared"))
            vehicle.vehiclePercent =
                cursor.getFloat(cursor.getColumnIndexOrThrow("vehicle_percent"))
            vehicle.vehicleAmount =
                cursor.getFloat(cursor.getColumnIndexOrThrow("vehicle_amount"))
            vehicle.remarks =
                cursor.getString(cursor.getColumnIndexOrThrow("remarks"))
            return vehicle
        }
        return null
    }

    companion object {
        private const val TAG = "VehicleDataSource"
    }
}
