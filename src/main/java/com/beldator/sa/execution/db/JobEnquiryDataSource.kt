/*
 * Stores job enquiries in the jobEnquiry table and links each one to an origin and a destination
 * address row, handled through the address data source reached by casting the context to
 * SurveyApp. Creating an enquiry saves both addresses first, so their ids can go into the enquiry
 * row. Updating saves the addresses separately but writes the address ids already held on the
 * enquiry. Each write reads the row back through cursorToEnquiry and returns that copy, which has
 * the address ids but not the address objects; only getEnquiry attaches those, and deleting
 * removes the enquiry row and then both address rows.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.beldator.sa.execution.SurveyApp

/**
 * Every method casts mContext to SurveyApp, so the context given here must be that application
 * class or the cast throws ClassCastException.
 */
class JobEnquiryDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * Inserts a new enquiry with new address rows and returns the stored row. A null enquiry
     * throws at the !! below, and both address objects are changed in place.
     */
    fun createEnquiry(
        enquiry: JobEnquiry?,
        origin_address: JobAddress,
        dest_address: JobAddress
    ): JobEnquiry? {

        // The tags are set on the caller's own objects before createAddress sees them, so the
        // caller's objects keep these values afterwards.
        origin_address.address_type = 2
        dest_address.address_type = 3
        val mContext = this.mContext as SurveyApp
        // The addresses must be created before the enquiry row, because origin_address_id and
        // dest_address_id below are taken from the objects createAddress returns.
        enquiry!!.originAddress = mContext.mJobAddressDataSource.createAddress(origin_address)
        enquiry.destAddress = mContext.mJobAddressDataSource.createAddress(dest_address)

        val values = ContentValues()

        values.put("service_type", enquiry.service_type)

        var service_type: String? = enquiry.job_direction
        // Optional text columns all follow this pattern: a null or empty string is left out of the
        // values, so the inserted row gets the column's default instead. The local service_type
        // only holds each string being checked.
        if (service_type != null && service_type.length > 0) {
            values.put("job_direction", enquiry.job_direction)
        }

        service_type = enquiry.goods_type
        if (service_type != null && service_type.length > 0) {
            values.put("goods_type", enquiry.goods_type)
        }

        values.put("job_type", enquiry.job_type)
        values.put("transport_type", enquiry.transport_type)

        service_type = enquiry.move_date
        if (service_type != null && service_type.length > 0) {
            values.put("move_date", enquiry.move_date)
        }

        service_type = enquiry.packing_date
        if (service_type != null && service_type.length > 0) {
            values.put("packing_date", enquiry.packing_date)
        }

        service_type = enquiry.loading_date
        if (service_type != null && service_type.length > 0) {
            values.put("loading_date", enquiry.loading_date)
        }

        service_type = enquiry.arrival_date
        if (service_type != null && service_type.length > 0) {
            values.put("arrival_date", enquiry.arrival_date)
        }

        values.put("pack_date_to", enquiry.packDateTo)
        values.put("est_delivery_date", enquiry.estDeliveryDate)

        service_type = enquiry.storage_start_date
        if (service_type != null && service_type.length > 0) {
            // The column is spelled storage_sart_date here, in updateEnquiry and in
            // cursorToEnquiry, so all three must change together.
            values.put("storage_sart_date", enquiry.storage_start_date)
        }

        values.put("storage_frequency", enquiry.storage_frequency)

        // A negative duration is not written and the row keeps the column default; for example -1
        // is skipped while 0 is stored.
        if (enquiry.storage_duration >= 0) {
            values.put("storage_duration", enquiry.storage_duration)
        }

        values.put("storage_mode", enquiry.storage_mode)
        values.put("origin_address_id", enquiry.originAddress!!.id)
        values.put("dest_address_id", enquiry.destAddress!!.id)
        values.put("storage_goods_category", enquiry.storageGoodsCategory)

        // Goods product type
        service_type = enquiry.product_type
        if (service_type != null && service_type.length > 0) {
            values.put("product_type", enquiry.product_type)
        }

        // Storage product type
        service_type = enquiry.storage_Product_Type
        if (service_type != null && service_type.length > 0) {
            values.put("storage_product_type", enquiry.storage_Product_Type)
        }

        database.insertOrThrow("jobEnquiry", null, values)

        // The new row is found by reading the whole table with no ordering and taking the last row
        // the cursor yields, not from the row id the insert returns.
        val cursor = database.query("jobEnquiry", null, null, null, null, null, null)
        cursor.moveToLast()
        val storedEnquiry = cursorToEnquiry(cursor)
        cursor.close()
        return storedEnquiry
    }

    /**
     * Rewrites the row matching enquiry.id and returns it as read back from the table. A null
     * address argument is simply not saved.
     */
    fun updateEnquiry(
        enquiry: JobEnquiry?,
        origin_address: JobAddress?,
        dest_address: JobAddress?
    ): JobEnquiry? {

        val mContext = this.mContext as SurveyApp
        if (origin_address != null) {
            mContext.mJobAddressDataSource.updateAddress(origin_address)
        }

        if (dest_address != null) {
            mContext.mJobAddressDataSource.updateAddress(dest_address)
        }

        val values = ContentValues()

        values.put("service_type", enquiry!!.service_type)

        // On update, leaving out a null or empty string keeps the stored value, so clearing one of
        // these fields on the object does not clear it in the table.
        var service_type: String? = enquiry.goods_type
        if (service_type != null && service_type.length > 0) {
            values.put("goods_type", enquiry.goods_type)
        }

        service_type = enquiry.job_direction
        if (service_type != null && service_type.length > 0) {
            values.put("job_direction", enquiry.job_direction)
        }

        values.put("job_type", enquiry.job_type)
        values.put("transport_type", enquiry.transport_type)

        service_type = enquiry.move_date
        if (service_type != null && service_type.length > 0) {
            values.put("move_date", enquiry.move_date)
        }

        service_type = enquiry.packing_date
        if (service_type != null && service_type.length > 0) {
            values.put("packing_date", enquiry.packing_date)
        }

        service_type = enquiry.loading_date
        if (service_type != null && service_type.length > 0) {
            values.put("loading_date", enquiry.loading_date)
        }

        service_type = enquiry.arrival_date
        if (service_type != null && service_type.length > 0) {
            values.put("arrival_date", enquiry.arrival_date)
        }

        values.put("pack_date_to", enquiry.packDateTo)
        values.put("est_delivery_date", enquiry.estDeliveryDate)

        service_type = enquiry.storage_start_date
        if (service_type != null && service_type.length > 0) {
            values.put("storage_sart_date", enquiry.storage_start_date)
        }

        values.put("storage_frequency", enquiry.storage_frequency)

        if (enquiry.storage_duration >= 0) {
            values.put("storage_duration", enquiry.storage_duration)
        }

        values.put("storage_mode", enquiry.storage_mode)
        // These ids come from the enquiry's own fields, not from the address objects passed in, so
        // those fields must already hold the right ids.
        values.put("origin_address_id", enquiry.origin_address_id)
        values.put("dest_address_id", enquiry.dest_address_id)
        values.put("storage_goods_category", enquiry.storageGoodsCategory)

        service_type = enquiry.product_type
        if (service_type != null && service_type.length > 0) {
            values.put("product_type", enquiry.product_type)
        }

        service_type = enquiry.storage_Product_Type
        if (service_type != null && service_type.length > 0) {
            values.put("storage_product_type", enquiry.storage_Product_Type)
        }

        // If no row has this id, nothing changes, the read-back finds no row and the method
        // returns null.
        database.update("jobEnquiry", values, "_id = " + enquiry.id, null)

        val cursor = database.query("jobEnquiry", null, "_id = ?", arrayOf(enquiry.id.toString()), null, null, null)
        cursor.moveToFirst()
        val storedEnquiry = cursorToEnquiry(cursor)

        cursor.close()
        return storedEnquiry
    }

    /**
     * The enquiry row goes first, then both addresses by the ids the caller passes; nothing here
     * checks that those ids belong to this enquiry.
     */
    fun deleteEnquiry(_id: Long, origin_address_id: Long, dest_address_id: Long) {
        val mContext = this.mContext as SurveyApp
        database.delete("jobEnquiry", "_id = " + _id, null)

        mContext.mJobAddressDataSource.deleteAddress(origin_address_id)
        mContext.mJobAddressDataSource.deleteAddress(dest_address_id)
    }

    /**
     * Returns null when no row has this id; otherwise loads both addresses from the stored ids and
     * attaches them.
     */
    fun getEnquiry(_id: Long): JobEnquiry? {
        var enquiry: JobEnquiry? = JobEnquiry()
        val mContext = this.mContext as SurveyApp

        val cursor = database.query("jobEnquiry", null, "_id = " + _id, null, null, null, null)
        cursor.moveToFirst()
        enquiry = cursorToEnquiry(cursor)
        cursor.close()

        if (enquiry != null) {
            enquiry.originAddress =
                mContext.mJobAddressDataSource.getAddress(enquiry.origin_address_id)
            enquiry.destAddress =
                mContext.mJobAddressDataSource.getAddress(enquiry.dest_address_id)
        }

        return enquiry
    }

    /**
     * Maps the cursor's current row, which the caller must already have moved onto; a null or
     * empty cursor gives null. A missing column throws IllegalArgumentException, and SQL NULL
     * reads as null for strings and 0 for the numeric columns.
     */
    private fun cursorToEnquiry(cursor: Cursor?): JobEnquiry? {
        if (cursor != null && cursor.count > 0) {
            val enquiry = JobEnquiry()
            enquiry.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            enquiry.service_type = cursor.getInt(cursor.getColumnIndexOrThrow("service_type"))
            enquiry.product_type = cursor.getString(cursor.getColumnIndexOrThrow("product_type"))
            enquiry.job_type = cursor.getInt(cursor.getColumnIndexOrThrow("job_type"))
            enquiry.job_direction =
                cursor.getString(cursor.getColumnIndexOrThrow("job_direction"))
            enquiry.storage_Product_Type =
                cursor.getString(cursor.getColumnIndexOrThrow("storage_product_type"))
            enquiry.goods_type = cursor.getString(cursor.getColumnIndexOrThrow("goods_type"))
            enquiry.transport_type =
                cursor.getInt(cursor.getColumnIndexOrThrow("transport_type"))
            enquiry.move_date = cursor.getString(cursor.getColumnIndexOrThrow("move_date"))
            enquiry.packing_date =
                cursor.getString(cursor.getColumnIndexOrThrow("packing_date"))
            enquiry.loading_date =
                cursor.getString(cursor.getColumnIndexOrThrow("loading_date"))
            enquiry.arrival_date =
                cursor.getString(cursor.getColumnIndexOrThrow("arrival_date"))
            enquiry.packDateTo =
                cursor.getString(cursor.getColumnIndexOrThrow("pack_date_to"))
            enquiry.estDeliveryDate =
                cursor.getString(cursor.getColumnIndexOrThrow("est_delivery_date"))
            enquiry.storage_start_date =
                cursor.getString(cursor.getColumnIndexOrThrow("storage_sart_date"))
            enquiry.storage_frequency =
                cursor.getInt(cursor.getColumnIndexOrThrow("storage_frequency"))
            enquiry.storage_duration =
                cursor.getInt(cursor.getColumnIndexOrThrow("storage_duration"))
            enquiry.storage_mode =
                cursor.getInt(cursor.getColumnIndexOrThrow("storage_mode"))
            enquiry.origin_address_id =
                cursor.getLong(cursor.getColumnIndexOrThrow("origin_address_id"))
            enquiry.dest_address_id =
                cursor.getLong(cursor.getColumnIndexOrThrow("dest_address_id"))
            enquiry.storageGoodsCategory =
                cursor.getInt(cursor.getColumnIndexOrThrow("storage_goods_category"))
            return enquiry
        }
        return null
    }
}
