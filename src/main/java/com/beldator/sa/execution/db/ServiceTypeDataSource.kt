/*
 * Stores and queries the service_type table, turning rows into ServiceType objects through
 * cursorToServiceType. createServiceType adds rows and getAllServiceTypes lists them.
 * getServiceTypeInt and getServiceTypeValue look a row up by value or by key, updateServiceType
 * renames one by matching its old value, and deleteServiceType and deleteServiceTypeTable remove
 * rows. Update and delete identify a service type by its value text alone, so every row sharing
 * that text is changed together.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class ServiceTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    // Taking all the service type value from the local db
    fun getAllServiceTypes(): List<ServiceType> {
        val ServiceTypes: MutableList<ServiceType> = ArrayList()
        var cursor = database.query(
            "service_type",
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
                "service_type",
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            // The assertion holds because cursorToServiceType returns null only for a null or
            // empty cursor, and the loop body runs only while a row exists.
            val ServiceType = cursorToServiceType(cursor)!!
            ServiceTypes.add(ServiceType)
            cursor.moveToNext()
        }
        // Make sure to close the cursor
        cursor.close()
        return ServiceTypes
    }

    // Storing service type value and its code to a corresponding local db
    fun createServiceType(serviceType: ServiceType) {
        val values = ContentValues()
        values.put("service_type_value", serviceType.serviceTypeValue)

        // Either branch stores serviceTypeKey unchanged; the -1 default from ServiceType is
        // written as -1, not omitted.
        if (serviceType.serviceTypeKey == -1) {
            values.put("service_key", -1)
        } else {
            values.put("service_key", serviceType.serviceTypeKey)
        }

        database.insertOrThrow("service_type", null, values)
        val cursor = database.query(
            "service_type", null,
            null, null, null, null, null
        )
        cursor.moveToFirst()
        cursor.close()
    }

    // Taking service type value with the input of service type code
    fun getServiceTypeInt(value: String): Long {
        // Defaults to 1 when no row has the given value; with several matches the first returned
        // row's service_key wins.
        var id: Long = 1
        val cursor = database.query(
            "service_type",
            arrayOf("service_key"),
            "service_type_value" + " = ?", arrayOf(value),
            null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            id =
                cursor.getLong(cursor.getColumnIndexOrThrow("service_key"))
        }
        cursor.close()
        return id
    }

    // Taking service type value with the input of serviceType Code
    fun getServiceTypeValue(serviceType: Int): String? {
        // An empty string, not null, is returned when no row has the given key.
        var serviceTypeValue = ""
        val cursor = database.query(
            "service_type", null, "service_key" + " = "
                    + serviceType, null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Throws NullPointerException if the matched row's service_type_value is null.
            serviceTypeValue = cursorToServiceType(cursor)!!.serviceTypeValue!!
        }
        cursor.close()
        return serviceTypeValue
    }

    // update Service Type Value
    fun updateServiceType(oldServiceType: ServiceType, newServiceType: ServiceType) {
        val values = ContentValues()
        values.put("service_type_value", newServiceType.serviceTypeValue)

        // updating row
        database.update(
            "service_type",
            values,
            "service_type_value" + " = ?",
            arrayOf(oldServiceType.serviceTypeValue.toString())
        )
    }

    // Deleting Service type value from corresponding local db
    fun deleteServiceType(serviceType: ServiceType) {
        // Deletion matches on the value text, not on the id; a null value throws here before
        // anything is deleted.
        val id = serviceType.serviceTypeValue!!
        println("Customer deleted with id: $id")
        database.delete(
            "service_type",
            "service_type_value" + " = ?",
            arrayOf(id)
        )
    }

    // Deleting service type data
    fun deleteServiceTypeTable() {
        database.delete("service_type", null, null)
    }

    // Creating service type object from cursor
    private fun cursorToServiceType(cursor: Cursor?): ServiceType? {
        var serviceType: ServiceType? = null
        if (cursor != null && cursor.count > 0) {
            serviceType = ServiceType()
            serviceType.serviceTypeValue =
                cursor.getString(cursor.getColumnIndexOrThrow("service_type_value"))
            serviceType.serviceTypeKey =
                cursor.getInt(cursor.getColumnIndexOrThrow("service_key"))
            serviceType.serviceTypeId =
                cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id"))
        }
        return serviceType
    }
}
