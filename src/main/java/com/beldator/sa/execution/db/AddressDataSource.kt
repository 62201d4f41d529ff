/*
 * Creates, updates, deletes and reads rows of the address table through the writable database
 * inherited from BaseDataSource. Address fields are turned into ContentValues going in, and
 * cursorToAddress turns rows back into Address objects. Create and get both re-query by _id and
 * return null when no row comes back.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.log.QMLog

class AddressDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Strings are written only when non-empty, except city, address and location, which are kept
     * even when empty while SurveyActivity.isStorage is true; address_type is always written.
     */
    fun createAddress(address: Address): Address? {
        val values = ContentValues()
        val city = address.city
        val state = address.state
        val country = address.country
        val address_str = address.address
        val location = address.location
        val floor = address.floor
        val poe = address.poe
        val zip = address.zip
        if (city != null) if (city.length > 0 || SurveyActivity.isStorage) values.put("city", city)
        if (address_str != null) if (address_str.length > 0 || SurveyActivity.isStorage) values.put("address", address_str)
        // A floor of -100 or lower counts as unset and is left out of the row.
        if (floor > -100) values.put("floor", floor)
        if (location != null) if (location.length > 0 || SurveyActivity.isStorage) values.put("location", location)
        if (poe != null && poe.length > 0) values.put("poe", poe)
        if (zip != null && zip.length > 0) values.put("zip", zip)
        if (country != null && country.length > 0) values.put("country", country)
        if (state != null && state.length > 0) values.put("state", state)
        values.put("address_type", address.address_type)
        // insertOrThrow raises SQLException on failure instead of returning -1, so the read-back
        // below always uses a real row id.
        val addressId = database.insertOrThrow("address", null, values)
        // Read back the inserted row
        val cursor = database.query("address", null, "_id = " + addressId, null, null, null, null)
        // Filtering on _id yields at most one row, so moving to the last row reaches the inserted
        // one.
        cursor.moveToLast()
        val newAddress = cursorToAddress(cursor)
        cursor.close()
        return newAddress
    }

    /**
     * Only non-empty strings and floors above -100 are written, so an update never clears a
     * column, and address_type is never changed here.
     */
    fun updateAddress(address: Address) {
        val values = ContentValues()
        QMLog.i("QUICKMOVE", "Address ID : " + address.id)
        val city = address.city
        val state = address.state
        val country = address.country
        val add= address.address
        val location = address.location
        val floor = address.floor
        val poe = address.poe
        val zip = address.zip
        if (city != null && city.length > 0) values.put("city", city)
        if (add != null && add.length > 0) values.put("address", add)
        if (floor > -100) values.put("floor", floor)
        if (location != null && location.length > 0) values.put("location", location)
        if (poe != null && poe.length > 0) values.put("poe", poe)
        if (zip != null && zip.length > 0) values.put("zip", zip)
        if (country != null && country.length > 0) values.put("country", country)
        if (state != null && state.length > 0) values.put("state", state)
        // If every field was skipped, values is empty and SQLiteDatabase.update throws
        // IllegalArgumentException.
        database.update("address", values, "_id = " + address.id, null)
        val cursor = database.query("address", null, "_id = " + address.id, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    fun deleteAddress(id: Long) {
        println("Customer deleted with id: $id")
        // Deleting an id with no matching row changes nothing and raises no error.
        database.delete("address", "_id = " + id, null)
    }

    /**
     * Returns null when no row has this _id, because cursorToAddress checks the cursor count.
     */
    fun getAddress(_id: Long): Address? {
        val cursor = database.query("address", null, "_id = " + _id, null, null, null, null)
        cursor.moveToFirst()
        val newAddress = cursorToAddress(cursor)
        cursor.close()
        return newAddress
    }

    /**
     * The column indexes assume this table order: _id, address_type, location, floor, address,
     * city, zip, poe, country, latitude, longitude, state. Reordering the table's columns breaks
     * this mapping.
     */
    private fun cursorToAddress(cursor: Cursor?): Address? {
        val address = Address()
        if (cursor != null && cursor.count > 0) {
            address.id = cursor.getLong(0)
            address.address_type = cursor.getInt(1)
            address.location=cursor.getString(2)
            address.floor=cursor.getInt(3)
            address.address= cursor.getString(4)
            address.city = cursor.getString(5)
            address.zip = cursor.getString(6)
            address.poe = cursor.getString(7)
            address.country = cursor.getString(8)
            // Indexes 9 and 10 are not read, so latitude and longitude keep the defaults of a new
            // Address.
            address.state = cursor.getString(11)
            return address
        }
        return null
    }
}
