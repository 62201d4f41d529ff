/*
 * Reads and writes rows of the multi_address table through the database inherited from
 * BaseDataSource, turning each row into a MultiAddress with cursorToMultiAddress. Each row belongs
 * to a job through m_address_job_id and points to a delivery note through m_delivery_note_id,
 * where zero or below means no note. filteredMultiAddress selects rows without a note,
 * updateDeliveryNoteId attaches one, and onDeliveryNoteDelete resets rows to -1 so they are
 * selectable again. The two name checks count matching rows within a job and return true when
 * there are none. Most queries build their WHERE clause by concatenating the given ids into the
 * SQL text.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils

class MultiAddressDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {
    /**
     * Returns every row sorted by m_address_job_id, because the seventh query argument is ORDER
     * BY. The list is empty when the table has no rows.
     */
    fun getAll(): List<MultiAddress> {
        val multiAddresses: MutableList<MultiAddress> = ArrayList()
        val cursor = database.query(
            "multi_address",
            null,
            null,
            null,
            null,
            null,
            "m_address_job_id"
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val multiAddress = cursorToMultiAddress(cursor)
                // The !! cannot fail here, since cursorToMultiAddress returns null only for a null
                // or empty cursor and count > 0 was checked.
                multiAddresses.add(multiAddress!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return multiAddresses
    }

    /**
     * selectedIds is pasted raw between the IN parentheses, so it must already be a
     * comma-separated id list such as "3,7,9".
     */
    fun getMultiAddressForSelectedJobs(selectedIds: String): ArrayList<MultiAddress> {
        val multiAddressArrayList = ArrayList<MultiAddress>()
        val selectCommand =
            "SELECT * FROM multi_address WHERE m_address_job_id IN (" + selectedIds + ")"
        val cursor: Cursor? = database.rawQuery(selectCommand, null)
        // moveToFirst returns false when there are no rows, leaving the list empty; otherwise the
        // do-while reads each row exactly once.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val multiAddress =
                    cursorToMultiAddress(cursor)
                multiAddressArrayList.add(multiAddress!!)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return multiAddressArrayList
    }

    /**
     * Returns the row with that primary id, or null when no row matches.
     */
    fun getMultiAddress(multiAddressId: Long): MultiAddress? {
        var multiAddress: MultiAddress? = null
        val cursor = database.query(
            "multi_address",
            null,
            "m_address_id = " + multiAddressId,
            null,
            null,
            null,
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            multiAddress = cursorToMultiAddress(cursor)
        }
        cursor?.close()
        return multiAddress
    }

    /**
     * Returns the job's rows whose m_delivery_note_id is zero or negative, including the -1
     * written by onDeliveryNoteDelete. If any exception is thrown, the rows collected so far are
     * returned, possibly none.
     */
    fun filteredMultiAddress(jobId: Long): ArrayList<MultiAddress> {
        val multiAddresses = ArrayList<MultiAddress>()
        try {
            val filterCriteria =
                "SELECT * FROM multi_address WHERE m_address_job_id = " + jobId + " AND m_delivery_note_id <= 0"
            val cursor = database.rawQuery(filterCriteria, null)
            // With no rows, isAfterLast is already true, so the loop body never runs.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val multiAddress = cursorToMultiAddress(cursor)
                multiAddresses.add(multiAddress!!)
                cursor.moveToNext()
            }
            cursor.close()
        } catch (ignored: Exception) {
        }
        return multiAddresses
    }

    /**
     * Returns every row of the job, whatever its delivery note, unlike filteredMultiAddress.
     */
    fun allMultiAddresss(jobId: Long): ArrayList<MultiAddress> {
        val multiAddresses = ArrayList<MultiAddress>()
        val cursor = database.query(
            "multi_address",
            null,
            "m_address_job_id = " + jobId,
            null,
            null,
            null,
            null
        )
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val multiAddress = cursorToMultiAddress(cursor)
            multiAddresses.add(multiAddress!!)
            cursor.moveToNext()
        }
        cursor.close()
        return multiAddresses
    }

    /**
     * Inserts the items in list order; because insertOrThrow throws, one failing item stops the
     * loop after earlier items are already written.
     */
    fun createMultiAddressList(multiAddList: List<MultiAddress>) {
        for (multiAddItem in multiAddList) {
            createMultiAddress(multiAddItem)
        }
    }

    /**
     * Writes only non-empty text fields, a non-null pin and a positive job id, so the table schema
     * decides omitted columns; deliveryNoteId is always written. Returns the new row id and throws
     * rather than returning -1 on failure.
     */
    fun createMultiAddress(multiAddress: MultiAddress): Long {
        val inititalValue = ContentValues()
        val name = multiAddress.name
        val phone = multiAddress.phone
        val email = multiAddress.email
        val pin = multiAddress.pin
        val address = multiAddress.address
        val packets = multiAddress.packets
        val jobId = multiAddress.jobId
        val deliveryNoteId = multiAddress.deliveryNoteId
        if (name != null && name.isNotEmpty()) {
            inititalValue.put("m_address_name", name)
        }
        if (pin != null) {
            inititalValue.put("m_address_pin", pin)
        }
        if (phone != null && phone.isNotEmpty()) {
            inititalValue.put("m_address_phone", phone)
        }
        if (email != null && email.isNotEmpty()) {
            inititalValue.put("m_address_email", email)
        }
        if (address != null && address.isNotEmpty()) {
            inititalValue.put("m_address", address)
        }
        if (packets != null && packets.isNotEmpty()) {
            inititalValue.put("m_address_packets", packets)
        }
        if (jobId > 0) {
            inititalValue.put("m_address_job_id", jobId)
        }
        inititalValue.put("m_delivery_note_id", deliveryNoteId)
        return database.insertOrThrow("multi_address", null, inititalValue)
    }

    /**
     * True when no row in the job has this name after trimming. sqlEscapeString quotes the name,
     * so O'Neil becomes 'O''Neil'. Stored names are compared as saved, so a stored name with
     * surrounding spaces will not match.
     */
    fun isMultiAddressNameFree(name: String, job_id: Long): Boolean {
        var isFree = false
        val count: Long = DatabaseUtils.queryNumEntries(
            database,
            "multi_address",
            "m_address_job_id = " + job_id + " AND m_address_name = " + DatabaseUtils.sqlEscapeString(
                name.trim())
        )
        if (count == 0L) {
            isFree = true
        }
        return isFree
    }

    /**
     * Like isMultiAddressNameFree, but a match also needs the same address. The name is trimmed and
     * the address is compared as given.
     */
    fun isMultiAddressNew(name: String, job_id: Long, address: String): Boolean {
        var isFree = false
        val count: Long = DatabaseUtils.queryNumEntries(
            database,
            "multi_address",
            "m_address_job_id = " + job_id + " AND m_address_name = " + DatabaseUtils.sqlEscapeString(
                name.trim()) + " AND m_address = " + DatabaseUtils.sqlEscapeString(
                address
            )
        )
        if (count == 0L) {
            isFree = true
        }
        return isFree
    }

    // After a delivery note is deleted, its multi addresses get the default delivery note id
    fun onDeliveryNoteDelete(deliveryNoteId: Int) {
        // -1 satisfies the m_delivery_note_id <= 0 filter, so these rows show up again in
        // filteredMultiAddress.
        val values = ContentValues()
        values.put("m_delivery_note_id", -1)
        database.update(
            "multi_address",
            values,
            "m_delivery_note_id = " + deliveryNoteId,
            null
        )
    }

    // After a delivery note is created, the multi address gets the new delivery note id
    fun updateDeliveryNoteId(multiAddressId: Long, deliveryNoteId: Long) {
        // Both ids are narrowed with toInt(), so values above Int.MAX_VALUE wrap; for example,
        // 2147483648 becomes -2147483648.
        val values = ContentValues()
        values.put("m_delivery_note_id", deliveryNoteId.toInt())
        database.update(
            "multi_address",
            values,
            "m_address_id = " + multiAddressId.toInt(),
            null
        )
    }

    /**
     * Unlike createMultiAddress, this sets a null pin to 0 and null phone, email or packets to an
     * empty string. It keeps the stored name and address when the new ones are null or empty, and
     * writes jobId even when it is not positive. Returns true when at least one row with
     * multiAddress.id changed.
     */
    fun updateMultiAddress(multiAddress: MultiAddress): Boolean {
        val values = ContentValues()
        val name = multiAddress.name
        val address = multiAddress.address
        val jobId = multiAddress.jobId
        if (name != null && name.isNotEmpty()) {
            values.put("m_address_name", name)
        }
        values.put("m_address_pin", multiAddress.pin ?: 0L)
        values.put("m_address_phone", multiAddress.phone ?: "")
        values.put("m_address_email", multiAddress.email ?: "")
        if (address != null && address.isNotEmpty()) {
            values.put("m_address", address)
        }
        values.put("m_address_packets", multiAddress.packets ?: "")
        values.put("m_address_job_id", jobId)
        values.put("m_delivery_note_id", multiAddress.deliveryNoteId)
        return database.update(
            "multi_address",
            values,
            "m_address_id = " + multiAddress.id,
            null
        ) > 0
    }

    /**
     * Reads the current row and returns null only for a null or empty cursor. Each
     * getColumnIndexOrThrow throws IllegalArgumentException if its column is missing from the
     * result.
     */
    private fun cursorToMultiAddress(cursor: Cursor?): MultiAddress? {
        if (cursor != null && cursor.count > 0) {
            val multiAddsObj = MultiAddress()
            multiAddsObj.id =
                cursor.getLong(cursor.getColumnIndexOrThrow("m_address_id"))
            multiAddsObj.jobId =
                cursor.getLong(cursor.getColumnIndexOrThrow("m_address_job_id"))
            multiAddsObj.name =
                cursor.getString(cursor.getColumnIndexOrThrow("m_address_name"))
            multiAddsObj.phone =
                cursor.getString(cursor.getColumnIndexOrThrow("m_address_phone"))
            multiAddsObj.email =
                cursor.getString(cursor.getColumnIndexOrThrow("m_address_email"))
            multiAddsObj.address = cursor.getString(cursor.getColumnIndexOrThrow("m_address"))
            multiAddsObj.pin = cursor.getLong(
                cursor.getColumnIndexOrThrow(
                    "m_address_pin"
                )
            )
            multiAddsObj.packets =
                cursor.getString(cursor.getColumnIndexOrThrow("m_address_packets"))
            // The note id is read as an Int and widened to Long, matching the Int that
            // updateDeliveryNoteId stores.
            multiAddsObj.deliveryNoteId = cursor.getInt(
                cursor.getColumnIndexOrThrow(
                    "m_delivery_note_id"
                )
            ).toLong()
            return multiAddsObj
        }
        return null
    }

    /**
     * isAll defaults to true, so callers must pass isAll = false to delete only the row with that
     * id. With true, id is ignored and the whole table is emptied.
     */
    fun delete(isAll: Boolean = true, id: Long) {
        if (isAll) {
            database.delete("multi_address", null, null)
        } else {
            database.delete("multi_address", "m_address_id = " + id, null)
        }
    }
}
