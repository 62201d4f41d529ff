/*
 * Creates, updates, deletes and reads rows of the "address" table as JobAddress objects.
 * createAddress and updateAddress copy into ContentValues only the fields that pass their checks;
 * createAddress then reads the inserted row back through cursorToAddress. While
 * SurveyActivity.isStorage is true, createAddress also stores empty city, address and location
 * strings, which updateAddress never does. In both methods floor is written only when it is above
 * -100.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.beldator.sa.execution.SurveyActivity

class JobAddressDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {
    fun createAddress(address: JobAddress): JobAddress? {
        val values = ContentValues()
        val city = address.city
        val state = address.state
        val post = address.country
        val addressText = address.address
        val location = address.location
        val floor = address.floor
        val poe = address.poe
        val zip = address.zip
        val address_type = address.address_type
        // Text fields are written only when they are non-null and non-empty. City, address and
        // location also accept empty strings while SurveyActivity.isStorage is set.
        if (city != null && (city.length > 0 || SurveyActivity.isStorage)) {
            values.put("city", city)
        }
        if (addressText != null && (addressText.length > 0 || SurveyActivity.isStorage)) {
            values.put("address", addressText)
        }
        // A floor of 0 or -1 is stored; -100 or lower is left out.
        if (floor > -100) values.put("floor", floor)
        if (location != null && (location.length > 0 || SurveyActivity.isStorage)) {
            values.put("location", location)
        }
        if (poe != null && poe.length > 0) values.put("poe", poe)
        if (zip != null && zip.length > 0) values.put("zip", zip)
        if (post != null && post.length > 0) values.put("country", post)
        if (state != null && state.length > 0) values.put("state", state)
        // address_type is always written, even when it is zero.
        values.put("address_type", address_type)
        // insertOrThrow throws on failure. After a successful insert, the new row is read back by
        // its id, and the method returns null only if that read finds no row.
        val insertId = database.insertOrThrow("address", null, values)
        val cursor = database.query("address", null,
                "_id = " + insertId, null, null, null, null)
        cursor.moveToLast()
        val newCustomer = cursorToAddress(cursor)
        cursor.close()
        return newCustomer
    }

    /**
     * Only non-empty fields are written, so this method cannot clear a field to empty or null. It
     * never changes address_type, and the isStorage rule does not apply here.
     */
    fun updateAddress(address: JobAddress) {
        val values = ContentValues()
        Log.i("QUICKMOVE", "Address ID : " + address.id)
        val city = address.city
        val state = address.state
        val post = address.country
        val addressText = address.address
        val location = address.location
        val floor = address.floor
        val poe = address.poe
        val zip = address.zip
        if (city != null && city.length > 0) values.put("city", city)
        if (addressText != null && addressText.length > 0) values.put("address", addressText)
        if (floor > -100) values.put("floor", floor)
        if (location != null && location.length > 0) values.put("location", location)
        if (poe != null && poe.length > 0) values.put("poe", poe)
        if (zip != null && zip.length > 0) values.put("zip", zip)
        if (post != null && post.length > 0) values.put("country", post)
        if (state != null && state.length > 0) values.put("state", state)
        database.update("address", values, "_id"
                + " = " + address.id, null)
        val cursor = database.query("address", null,
                "_id = " + address.id, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    /**
     * Deletes the row with this id; if no row has the id, nothing is deleted.
     */
    fun deleteAddress(id: Long) {
        println("Customer deleted with id: " + id)
        database.delete("address", "_id"
                + " = " + id, null)
    }

    /**
     * Returns null when no row has the id, because cursorToAddress checks the row count.
     */
    fun getAddress(_id: Long): JobAddress? {
        JobAddress()
        val cursor = database.query("address", null, "_id = " + _id, null, null, null, null)
        cursor.moveToFirst()
        val address = cursorToAddress(cursor)
        cursor.close()
        return address
    }

    /**
     * Maps the current cursor row. Longitude and latitude are read here, though neither create nor
     * update in this class writes them.
     */
    private fun cursorToAddress(cursor: Cursor?): JobAddress? {
        val mJobAddress = JobAddress()
        if (cursor != null && cursor.count > 0) {
            mJobAddress.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            mJobAddress.address_type = cursor.getInt(cursor.getColumnIndexOrThrow("address_type"))
            mJobAddress.location = cursor.getString(cursor.getColumnIndexOrThrow("location"))
            mJobAddress.floor = cursor.getInt(cursor.getColumnIndexOrThrow("floor"))
            mJobAddress.address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
            mJobAddress.city = cursor.getString(cursor.getColumnIndexOrThrow("city"))
            mJobAddress.zip = cursor.getString(cursor.getColumnIndexOrThrow("zip"))
            mJobAddress.poe = cursor.getString(cursor.getColumnIndexOrThrow("poe"))
            mJobAddress.country = cursor.getString(cursor.getColumnIndexOrThrow("country"))
            mJobAddress.state = (cursor.getString(cursor.getColumnIndexOrThrow("state")))
            mJobAddress.longitude = cursor.getFloat(cursor.getColumnIndexOrThrow("longitude"))
            mJobAddress.latitude = cursor.getFloat(cursor.getColumnIndexOrThrow("latitude"))
            return mJobAddress
        }
        return null
    }


}
