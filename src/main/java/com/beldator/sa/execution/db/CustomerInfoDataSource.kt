/*
 * Stores and reads customer-details records in the customer_info_report table through the
 * inherited database handle, keyed by job. Writes go through putInValues, which maps every
 * CustomerInfo field except the id to a column, and reads go through cursorToCustomer, which maps
 * them back. Whole-record updates match on the row _id, while reads, signature handling and
 * deletion match on job_ID. The signature column holds a string that deleteSign passes to
 * Utils.deleteFile, so deleteCustomerInfo handles it before removing the row that holds it.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.utils.Utils

class CustomerInfoDataSource(context: Context, dbHelper: JobDbHelper) :
    BaseDataSource(context, dbHelper) {

    // CREATE
    fun createCustomerInfo(customerInfo: CustomerInfo): Long {
        return database.insert(
            "customer_info_report",//table name
            null,
            putInValues(customerInfo)
        )
    }

    // UPDATE
    fun updateCustomerInfo(customerInfo: CustomerInfo): Int {
        // Which row to update, based on the ID
        return database.update(
            "customer_info_report",//table name
            putInValues(customerInfo),
            "_id = ${customerInfo.id}",
            null
        )
    }

    // READ
    fun getCustomerInfo(jobId: Long): CustomerInfo? {
        // If several rows share the job id, only the first one the query returns is mapped; use
        // closes the cursor even on the early return.
        database.query(
            "customer_info_report", null,
            "job_ID = $jobId",
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursorToCustomer(cursor)
            }
        }
        return null
    }

    fun getSign(jobId: Long): String? {
        // Projects only the signature column, so index 0 is that column; the result is null when
        // no row exists or the stored value is null.
        database.query(
            "customer_info_report", arrayOf("signature"),
            "job_ID = $jobId",
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(0)
            }
        }
        return null
    }

    fun deleteSign(jobId: Long) {
        // Nothing is passed to Utils.deleteFile when no row or no signature exists for the job;
        // the row itself is left unchanged.
        getSign(jobId)?.also {
            Utils.deleteFile(it)
        }
    }

    fun saveSignature(jobId: Long, sign: String) {
        // Changes only the signature column, on every row with this job id, and leaves the other
        // columns as they are.
        database.update(
            "customer_info_report",//table name
            ContentValues().apply { put("signature", sign) },
            "job_ID = $jobId",
            null
        )
    }

    // DELETE
    fun deleteCustomerInfo(jobId: Long) {
        // The signature must be read before the row is deleted, since afterwards getSign would
        // find nothing to pass on.
        deleteSign(jobId)

        database.delete(
            "customer_info_report",//table name
            "job_ID = $jobId",
            null
        )
    }

    /*Helper function to put values in content value*/
    private fun putInValues(customerInfo: CustomerInfo): ContentValues {
        // The id is not put, so inserts leave _id to the table and updates never change it.
        return ContentValues().apply {
            put("job_ID", customerInfo.jobId)
            put("salutation", customerInfo.salutation)
            put("name", customerInfo.name)
            put("mobile", customerInfo.mobile)
            put("email", customerInfo.mail)
            put("address", customerInfo.address)
            put("delivery_address", customerInfo.deliveryAddress)
            put("departure_date", customerInfo.departureDate)
            put("arrival_date", customerInfo.arrivalDate)
            put("is_alt_contact", customerInfo.isAlternateContact)
            put("alt_salutation", customerInfo.altSalutation)
            put("alt_name", customerInfo.altName)
            put("alt_mobile", customerInfo.altMobile)
            put("alt_email", customerInfo.altMail)
            put("is_dest_alt_contact", customerInfo.isDestAlternateContact)
            put("dest_alt_salutation", customerInfo.destAltSalutation)
            put("dest_alt_name", customerInfo.destAltName)
            put("dest_alt_mobile", customerInfo.destAltMobile)
            put("dest_alt_email", customerInfo.destAltMail)
            put("dest_alt_address", customerInfo.destAltAddress)
            put("image_path", customerInfo.imagePath)
            put("signature", customerInfo.signature)
        }
    }

    /*Helper function to get Customer Info from cursor*/
    private fun cursorToCustomer(cursor: Cursor): CustomerInfo {
        return CustomerInfo().apply {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the result, so the query must return all columns, as the null projection in
            // getCustomerInfo does.
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_ID"))
            salutation = cursor.getInt(cursor.getColumnIndexOrThrow("salutation"))
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"))
            mail = cursor.getString(cursor.getColumnIndexOrThrow("email"))
            address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
            deliveryAddress =
                cursor.getString(cursor.getColumnIndexOrThrow("delivery_address"))
            departureDate =
                cursor.getString(cursor.getColumnIndexOrThrow("departure_date"))
            arrivalDate =
                cursor.getString(cursor.getColumnIndexOrThrow("arrival_date"))
            isAlternateContact =
                cursor.getInt(cursor.getColumnIndexOrThrow("is_alt_contact"))
            altSalutation =
                cursor.getInt(cursor.getColumnIndexOrThrow("alt_salutation"))
            altName = cursor.getString(cursor.getColumnIndexOrThrow("alt_name"))
            altMail = cursor.getString(cursor.getColumnIndexOrThrow("alt_email"))
            altMobile = cursor.getString(cursor.getColumnIndexOrThrow("alt_mobile"))
            isDestAlternateContact =
                cursor.getInt(cursor.getColumnIndexOrThrow("is_dest_alt_contact"))
            destAltSalutation =
                cursor.getInt(cursor.getColumnIndexOrThrow("dest_alt_salutation"))
            destAltName =
                cursor.getString(cursor.getColumnIndexOrThrow("dest_alt_name"))
            destAltMobile =
                cursor.getString(cursor.getColumnIndexOrThrow("dest_alt_mobile"))
            destAltMail =
                cursor.getString(cursor.getColumnIndexOrThrow("dest_alt_email"))
            destAltAddress =
                cursor.getString(cursor.getColumnIndexOrThrow("dest_alt_address"))
            imagePath = cursor.getString(cursor.getColumnIndexOrThrow("image_path"))
            signature = cursor.getString(cursor.getColumnIndexOrThrow("signature"))
        }
    }
}
