/*
 * Stores and reads signature locations in the sign_location table, where rows are picked out by
 * job id, summery type and sign type. createOrUpdate sends a location to an update when its id is
 * positive and to an insert otherwise. Each read method runs a query, turns the first row or every
 * row into a SignatureLocation through cursorToSigNatureLocation, and closes the cursor before it
 * returns. getAddressOfJob also turns the first stored coordinates into a readable place name with
 * the platform Geocoder, and delete removes every row of a job.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.location.Address
import android.location.Geocoder
import android.util.Log

import java.util.ArrayList
import java.util.Locale

class SignatureLocationDataSource(val context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * When updating, the result is the count of rows changed; when inserting, it is the new row
     * id, and insertOrThrow throws on failure rather than returning -1.
     */
    fun createOrUpdate(signatureLocation: SignatureLocation): Long {
        val values = ContentValues()
        values.put("job_id", signatureLocation.jobId)
        values.put("latitude", signatureLocation.latitude)
        values.put("longitude", signatureLocation.longitude)
        values.put("address", signatureLocation.address)
        values.put("summery_type", signatureLocation.summeryType)
        values.put("date", signatureLocation.dateTime)
        values.put("sign_type", signatureLocation.signType)
        // Update the existing row or insert a new one
        return if (signatureLocation.id > 0) {
            // The update only matches when job_id and summery_type agree as well as id, so an id
            // stored under another job or summery type changes nothing and the method returns 0.
            database.update(
                "sign_location",
                values,
                "id = ? AND job_id = ? AND summery_type = ? ",
                arrayOf(
                    signatureLocation.id.toString(),
                    signatureLocation.jobId.toString(),
                    signatureLocation.summeryType
                )
            ).toLong()
        } else {
            database.insertOrThrow("sign_location", null, values)
        }
    }

    /**
     * Returns the first row that matches all three keys, or null when none does; because the query
     * gives no ordering, which row comes first among several matches is not fixed.
     */
    fun getAddressBySummary(jobId: Long, summeryType: String, signType: Int): SignatureLocation? {
        val cursor: Cursor = database.query(
            "sign_location", null,
            "job_id = ? AND summery_type = ? AND sign_type = ?",
            arrayOf(jobId.toString(), summeryType, signType.toString()),
            null, null, null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            val location = cursorToSigNatureLocation(cursor)
            cursor.close()
            return location
        } else {
            cursor.close()
            return null
        }
    }

    /**
     * Collects every row for the job and summery type, whatever the sign type; when nothing
     * matches, the list is empty rather than null.
     */
    fun getAddressBySummeryTypeAndJob(jobId: Long, summeryType: String): ArrayList<SignatureLocation?> {

        val locations = ArrayList<SignatureLocation?>()

        val cursor: Cursor = database.query(
            "sign_location", null,
            "job_id = ? AND summery_type = ?",
            arrayOf(jobId.toString(), summeryType),
            null, null, null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast()) {
                locations.add(cursorToSigNatureLocation(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return locations
    }

    /**
     * Uses the same filter as getAddressBySummary with the conditions written in another order,
     * and reads a row only once moveToFirst has succeeded.
     */
    fun getSignatureLocation(
        jobId: Long,
        summeryType: String,
        signType: Int
    ): SignatureLocation? {

        var location: SignatureLocation? = null

        val cursor: Cursor = database.query(
            "sign_location", null,
            "job_id = ? AND sign_type = ? AND summery_type = ?",
            arrayOf(jobId.toString(), signType.toString(), summeryType),
            null, null, null
        )
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            location = cursorToSigNatureLocation(cursor)
        }
        cursor.close()
        return location
    }

    /**
     * Returns an empty string when no row matches, when either coordinate is null, or when
     * geocoding throws; an empty geocoder result makes addresses[0] throw, and the catch below
     * handles that.
     */
    fun getAddressOfJob(jobId: Long, summeryType: String): String {
        var address = ""
        val cursor: Cursor = database.query(
            "sign_location", null,
            "job_id = ? AND summery_type = ?",
            arrayOf(jobId.toString(), summeryType),
            null, null, null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            val location = cursorToSigNatureLocation(cursor)
            val latitude = location.latitude
            val longitude = location.longitude
            // Reverse-geocode the first stored location; any failure leaves the address empty
            try {
                val geocoder = Geocoder(context, Locale.getDefault())
                if (latitude != null && longitude != null) {
                    val addresses: List<Address> = geocoder.getFromLocation(latitude, longitude, 1)
                    addresses[0].getAddressLine(0)
                    val city = addresses[0].getLocality() ?: ""
                    val state = addresses[0].getAdminArea() ?: ""
                    val country = addresses[0].getCountryName() ?: ""
                    val postalCode = if (addresses[0].getPostalCode() != null) {
                        "Pin - " + addresses[0].getPostalCode()
                    } else {
                        ""
                    }

                    // For locality Pune, admin area Maharashtra, country India and postal code
                    // 411001 this gives "Pune, Maharashtra, India Pin - 411001"; a missing part
                    // becomes an empty string but its comma stays, so a result with only the
                    // country gives ", , India ".
                    address = city + ", " + state + ", " + country + " " + postalCode
                }
            } catch (e: java.lang.Exception) {
            }
        }
        cursor.close()
        return address
    }

    /**
     * Returns the coordinates of the first matching row, or (0.0, 0.0) when no row matches.
     */
    fun getLatLog(jobId: Long, summeryType: String): Pair<Double?, Double?> {

        var pair: Pair<Double?, Double?> = Pair(0.0, 0.0)

        val cursor: Cursor = database.query(
            "sign_location", null,
            "job_id = ? AND summery_type = ?",
            arrayOf(jobId.toString(), summeryType),
            null, null, null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            val location = cursorToSigNatureLocation(cursor)

            val latitude = location.latitude
            val longitude = location.longitude
            pair = Pair(latitude, longitude)
        }

        cursor.close()
        return pair
    }

    /**
     * Removes every sign_location row of the job, for all summery and sign types.
     */
    fun delete(jobId: Long) {
        database.delete("sign_location", "job_id = " + jobId, null)
    }

    /**
     * Reads whichever row the cursor is on, so the caller must position it first. If the cursor
     * has no rows, this returns a SignatureLocation with its default values. getColumnIndexOrThrow
     * throws IllegalArgumentException when a named column is missing from the result.
     */
    private fun cursorToSigNatureLocation(cursor: Cursor): SignatureLocation {

        Log.d("ROWS", cursor.getCount().toString())

        val location = SignatureLocation()
        if (cursor != null && cursor.getCount() > 0) {
            location.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
            location.jobId =
                cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
            location.latitude =
                cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
            location.longitude =
                cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
            location.address =
                cursor.getString(cursor.getColumnIndexOrThrow("address"))
            location.summeryType =
                cursor.getString(cursor.getColumnIndexOrThrow("summery_type"))
            location.dateTime =
                cursor.getString(cursor.getColumnIndexOrThrow("date"))
            location.signType =
                cursor.getInt(cursor.getColumnIndexOrThrow("sign_type"))

        }
        return location
    }
}
