/*
 * Persists Enquiry rows in the "Enquiry" table along with their origin and destination Address
 * rows, which it creates, updates and deletes through the AddressDataSource held by the SurveyApp
 * that the stored context must be. createEnquiry and updateEnquiry build a ContentValues from the
 * enquiry, write it, then read a row back through cursorToEnquiry. That method maps columns 0 to
 * 14 by position and the last two by name. getEnquiry rebuilds a full enquiry by loading the row
 * and then its two addresses by their stored ids. Addresses are written before the enquiry row,
 * because the row holds their ids.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.SurveyApp

/**
 * Data source for handling {@link Enquiry} database operations.
 *
 */
class EnquiryDataSource(
    context: Context,
    surveyDbHelper: JobDbHelper
) : BaseDataSource(context, surveyDbHelper) {
    /**
     * Inserts both addresses first so their generated ids can be stored in origin_address_id and
     * dest_address_id, then inserts the enquiry. Optional text fields are added only when non-null
     * and non-empty, so skipped columns take the table's defaults. service_type and the two
     * address ids are always written. The enquiry argument and the context's SurveyApp must be
     * non-null, or the !! operators throw.
     */
    fun createEnquiry(
        enquiry: Enquiry?,
        origin_address: Address, dest_address: Address
    ): Enquiry? {
        // Origin addresses are tagged with type 2 and destination addresses with type 3 before
        // they are inserted.
        origin_address.setAddress_type(2)
        dest_address.setAddress_type(3)
        // The cast requires the context to be the SurveyApp instance; any other non-null Context
        // throws ClassCastException.
        val app: SurveyApp? = mContext as SurveyApp?
        enquiry!!.origin_address = app!!.mAddressDataSource.createAddress(origin_address)
        enquiry.dest_address = app.mAddressDataSource.createAddress(dest_address)
        val values = ContentValues()
        values.put("service_type", enquiry.service_type)
        val goods: String? = enquiry.goods_type
        if (goods != null && goods.length > 0) values.put("goods_type", goods)
        val moveDate: String? = enquiry.move_date
        if (moveDate != null && moveDate.length > 0) values.put("move_date", moveDate)
        val packingDate: String? = enquiry.packing_date
        if (packingDate != null && packingDate.length > 0) values.put(
            "packing_date",
            packingDate
        )
        val loadingDate: String? = enquiry.loading_date
        if (loadingDate != null && loadingDate.length > 0) values.put(
            "loading_date",
            loadingDate
        )
        val arrivalDate: String? = enquiry.arrival_date
        if (arrivalDate != null && arrivalDate.length > 0) values.put(
            "arrival_date",
            arrivalDate
        )
        val storageStartDate: String? = enquiry.storage_start_date
        if (storageStartDate != null && storageStartDate.length > 0) values.put(
            "storage_sart_date",
            storageStartDate
        )
        val storageFrequency: String? = enquiry.storage_frequency
        if (storageFrequency != null && storageFrequency.length > 0) values.put(
            "storage_frequency",
            storageFrequency
        )
        // Zero counts as a value and is stored; only negative durations are left out.
        val storageDuration: Int = enquiry.storage_duration
        if (storageDuration >= 0) values.put(
            "storage_duration",
            storageDuration
        )
        val storageMode: String? = enquiry.storage_mode
        if (storageMode != null && storageMode.length > 0) values.put(
            "storage_mode",
            storageMode
        )
        // Takes the id from the address object returned by createAddress, so a null return makes
        // the !! throw.
        values.put(
            "origin_address_id",
            enquiry.origin_address!!.id
        )
        values.put(
            "dest_address_id",
            enquiry.dest_address!!.id
        )

        val productType: String? = enquiry.product_type
        if(productType!=null && productType.length > 0 ) values.put("product_type", productType);
        val storageProductType: String? = enquiry.storage_Product_Type
        if(storageProductType!=null && storageProductType.length > 0 ) values.put("storage_product_type", storageProductType);

		val packingDateTo:String? = enquiry.packingDateTo
				if(packingDateTo!=null && packingDateTo.length > 0 ) values.put("packing_date_to", packingDateTo)

		val estDelideryDate:String? = enquiry.estDelideryDate
				if(estDelideryDate!=null && estDelideryDate.length > 0 ) values.put("est_delivery_date", estDelideryDate)

        // insertOrThrow raises SQLException on a failed insert instead of returning -1, so the
        // read-back below runs only after a successful write.
        database!!.insertOrThrow("Enquiry", null, values)
        // Maps the last row of an unordered query over the whole table; the returned Enquiry is a
        // fresh object built from the cursor, not the argument.
        val cursor: Cursor = database!!.query("Enquiry", null, null, null, null, null, null)
        cursor.moveToLast()
        val newEnquiry = cursorToEnquiry(cursor)
        cursor.close()
        return newEnquiry
    }

    /**
     * Updates each address only when it is passed, then rewrites the enquiry row matched by
     * enquiry.id. Because update only touches columns present in ContentValues, an empty or null
     * optional field keeps its stored value rather than clearing it; for example, a blank
     * move_date leaves the old move_date in place. The address link columns come from
     * origin_address_id and dest_address_id, not from the Address arguments.
     */
    fun updateEnquiry(
        enquiry: Enquiry?, origin_address: Address?,
        dest_address: Address?
    ): Enquiry? {
        val app: SurveyApp? = mContext as SurveyApp?
        if (origin_address != null) app!!.mAddressDataSource.updateAddress(origin_address)
        if (dest_address != null) app!!.mAddressDataSource.updateAddress(dest_address)
        val values = ContentValues()
        values.put("service_type", enquiry!!.service_type)
        val goods: String? = enquiry.goods_type
        if (goods != null && goods.length > 0) values.put("goods_type", goods)
        val moveDate: String? = enquiry.move_date
        if (moveDate != null && moveDate.length > 0) values.put("move_date", moveDate)
        val packingDate: String? = enquiry.packing_date
        if (packingDate != null && packingDate.length > 0) values.put(
            "packing_date",
            packingDate
        )
        val loadingDate: String? = enquiry.loading_date
        if (loadingDate != null && loadingDate.length > 0) values.put(
            "loading_date",
            loadingDate
        )
        val arrivalDate: String? = enquiry.arrival_date
        if (arrivalDate != null && arrivalDate.length > 0) values.put(
            "arrival_date",
            arrivalDate
        )
        val storageStartDate: String? = enquiry.storage_start_date
        if (storageStartDate != null && storageStartDate.length > 0) values.put(
            "storage_sart_date",
            storageStartDate
        )
        val storageFrequency: String? = enquiry.storage_frequency
        if (storageFrequency != null && storageFrequency.length > 0) values.put(
            "storage_frequency",
            storageFrequency
        )
        val storageDuration: Int = enquiry.storage_duration
        if (storageDuration >= 0) values.put(
            "storage_duration",
            storageDuration
        )
        val storageMode: String? = enquiry.storage_mode
        if (storageMode != null && storageMode.length > 0) values.put(
            "storage_mode",
            storageMode
        )
        values.put(
            "origin_address_id",
            enquiry.origin_address_id
        )
        values.put(
            "dest_address_id",
            enquiry.dest_address_id
        )

        val productType: String? = enquiry.product_type
        if(productType!=null && productType.length > 0 ) values.put("product_type", productType);
        val storageProductType: String? = enquiry.storage_Product_Type
        if(storageProductType!=null && storageProductType.length > 0 ) values.put("storage_product_type", storageProductType);

        val packingDateTo: String? = enquiry.packingDateTo
        if(packingDateTo!=null && packingDateTo.length > 0 ) values.put("packing_date_to", packingDateTo)

        val estDelideryDate: String? = enquiry.estDelideryDate
        if(estDelideryDate!=null && estDelideryDate.length > 0 ) values.put("est_delivery_date", estDelideryDate)

        database!!.update(
            "Enquiry",
            values,
            "_id = " + enquiry.id,
            null
        )
        // Re-reads the row by id so the caller gets the stored state; if no row has that id,
        // cursorToEnquiry returns null.
        val cursor: Cursor = database!!.query("Enquiry", null, "_id = ?", arrayOf(enquiry.id.toString()), null, null, null)
        cursor.moveToFirst()
        val newEnquiry = cursorToEnquiry(cursor)
        cursor.close()
        return newEnquiry
    }

    /**
     * Deletes the enquiry row, then both address rows, by the ids the caller supplies; the address
     * ids are not read from the enquiry row.
     */
    fun deleteEnquiry(_id: Long, origin_address_id: Long, dest_address_id: Long) {
        val app: SurveyApp? = mContext as SurveyApp?
        database!!.delete(
            "Enquiry",
            "_id = " + _id, null
        )
        app!!.mAddressDataSource.deleteAddress(origin_address_id)
        app!!.mAddressDataSource.deleteAddress(dest_address_id)
    }

    /**
     * Deletes only the enquiry row; its address rows stay in the address table.
     */
    fun deleteEnquiry(_id: Long) {
        val app: SurveyApp? = mContext as SurveyApp?
        database!!.delete(
            "Enquiry",
            "_id = " + _id, null
        )
    }

    /**
     * Loads the row, then attaches both addresses looked up by the stored address ids. When no row
     * matches, cursorToEnquiry returns null and e!! throws NullPointerException.
     */
    fun getEnquiry(_id: Long): Enquiry? {
        val enquiry = Enquiry()
        val app: SurveyApp? = mContext as SurveyApp?
        val cursor: Cursor = database!!.query(
            "Enquiry", null,
            "_id = " + _id, null, null, null, null
        )
        cursor.moveToFirst()
        val e = cursorToEnquiry(cursor)
        cursor.close()
        e!!.origin_address = app!!.mAddressDataSource.getAddress(e.origin_address_id)
        e.dest_address = app!!.mAddressDataSource.getAddress(e.dest_address_id)
        return e
    }

    /**
     * Maps the cursor's current row, so the caller must position it first. Columns 0 to 14 are
     * read by index and depend on the table's column order; for example, index 13 must be
     * origin_address_id. packing_date_to and est_delivery_date are looked up by name, and
     * getColumnIndexOrThrow throws IllegalArgumentException if either is absent. Returns null for
     * a null or empty cursor.
     */
    private fun cursorToEnquiry(cursor: Cursor?): Enquiry? {
        var enquiry: Enquiry? = null
        if (cursor != null && cursor.getCount() > 0) {
            enquiry = Enquiry()
            enquiry.id = cursor.getLong(0)
            enquiry.service_type = cursor.getInt(1)

            enquiry.product_type = cursor.getString(2)
            enquiry.storage_Product_Type = cursor.getString(3)
            enquiry.goods_type = cursor.getString(4)
            enquiry.move_date = cursor.getString(5)
            enquiry.packing_date = cursor.getString(6)
            enquiry.loading_date = cursor.getString(7)
            enquiry.arrival_date = cursor.getString(8)
            enquiry.storage_start_date = cursor.getString(9)
            enquiry.storage_frequency = cursor.getString(10)
            enquiry.storage_duration = cursor.getInt(11)
            enquiry.storage_mode = cursor.getString(12)
            enquiry.origin_address_id = cursor.getLong(13)
            enquiry.dest_address_id = cursor.getLong(14)

			enquiry.packingDateTo = cursor.getString(cursor.getColumnIndexOrThrow("packing_date_to"))
			enquiry.estDelideryDate = cursor.getString(cursor.getColumnIndexOrThrow("est_delivery_date"))
        }
        return enquiry
    }
}
