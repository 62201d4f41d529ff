/*
 * Stores and reads delivery notes in the SQLite table Delivery_Note through the database handle
 * inherited from BaseDataSource. Inserts and updates turn a DeliveryNote into ContentValues, and
 * reads map each cursor row back through cursorToDeliveryNote. The customer and supervisor
 * signature paths sit in their own columns and are written apart from the rest of the note.
 * Deleting a customer signature needs an ordered sequence: read the stored path, remove the file,
 * then clear the column. WHERE clauses splice numeric ids straight into the SQL text, and only the
 * name and address check escapes its strings.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils

import com.beldator.sa.execution.log.QMLog

import java.io.File
import java.util.ArrayList

/**
 * No method here opens or closes the database handle. Each call runs one or more statements
 * against it and, for queries, closes its own cursor before returning.
 */
class DeliveryDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Builds a row from the note and inserts it. Text fields that are null or blank are left out,
     * so those columns take the table's defaults. survey_id is always put, so values is never
     * empty and the result is the new row id.
     */
    fun createDeliveryNote(deliveryNote: DeliveryNote): Long {
        val values: ContentValues = ContentValues()

        val survey_id = deliveryNote.survey_id
        val execution_id = deliveryNote.execution_id
        val customer_remarks = deliveryNote.customer_remarks
        val supervisor_feedback = deliveryNote.supervisor_feedback
        val delivery_date = deliveryNote.delivery_date
        val delivery_time = deliveryNote.delivery_time
        val delivery_address = deliveryNote.delivery_address
        val additionalService = deliveryNote.additionalService
        val handymanService = deliveryNote.handymanService
        val name = deliveryNote.name
        val email = deliveryNote.email
        val phoneNumber = deliveryNote.phoneNumber

        // A non-positive survey_id is stored as 0, so -1 becomes 0. The column is always written,
        // unlike execution_id below.
        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        } else {
            values.put("survey_id", 0)
        }

        // The column is only written for a positive id. Otherwise the table default applies.
        if (execution_id > 0) {
            values.put("execution_id", execution_id)
        }
        // This trim drops every character at or below ' ', which covers spaces, tabs and newlines.
        // So "\t " counts as blank and the column is skipped.
        if (customer_remarks != null && customer_remarks.trim { it <= ' ' }.isNotEmpty()) {
            values.put("customer_remarks", customer_remarks)
        }
        if (additionalService != null && additionalService.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_additional_services", additionalService)
        }
        if (handymanService != null && handymanService.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_handyman_services", handymanService)
        }
        if (supervisor_feedback != null && supervisor_feedback.trim { it <= ' ' }.isNotEmpty()) {
            values.put("supervisor_feedback", supervisor_feedback)
        }
        if (delivery_date != null && delivery_date.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_date", delivery_date)
        }
        if (delivery_time != null && delivery_time.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_time", delivery_time)
        }
        if (delivery_address != null && delivery_address.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_address", delivery_address)
        }
        // remoteId is only stored when positive, so 0 means it has not been set.
        if (deliveryNote.remoteId > 0) {
            values.put("remote_id", deliveryNote.remoteId)
        }

        if (name != null && name.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_note_name", name)
        }
        if (email != null && email.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_note_email", email)
        }
        if (phoneNumber != null && phoneNumber.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_note_phone_no", phoneNumber)
        }

        // insertOrThrow returns the rowid of the new row. It throws SQLException rather than
        // returning -1 when the insert fails, for example on a constraint violation.
        return if (values.size() > 0)
            database.insertOrThrow("Delivery_Note", null, values) else 0L
    }

    /**
     * Returns true when no row for this job has the same trimmed name and, if address is not
     * blank, the same trimmed address. The strings are trimmed in Kotlin and quoted by
     * sqlEscapeString, and the stored columns are trimmed by SQL. For example, name " Box 1 ", job
     * 5 and address "" give the clause execution_id = 5 AND TRIM(delivery_note_name) = 'Box 1'.
     */
    fun isDeliveryNoteNotExists(name: String, job_id: Long, address: String = ""): Boolean {
        return DatabaseUtils.queryNumEntries(
            database, "Delivery_Note",
            "execution_id = $job_id" +
                    " AND TRIM(delivery_note_name) = ${
                        DatabaseUtils.sqlEscapeString(
                            name.trim()
                        )
                    }" +
                    if (address.isBlank()) "" else " AND TRIM(delivery_address) = ${
                        DatabaseUtils.sqlEscapeString(
                            address.trim()
                        )
                    }"
        ) == 0L
    }

    /**
     * Overwrites the row whose _id equals deliveryNote.id and returns the count of changed rows,
     * which is 0 when no such row exists. Blank remarks, services, feedback, date, time and
     * address are written as "", so they clear any stored value. The ids, remote id, name, email
     * and phone are only written when set, so blank ones keep their stored values.
     */
    fun updateDeliveryNote(deliveryNote: DeliveryNote): Int {
        val values: ContentValues = ContentValues()
        val survey_id = deliveryNote.survey_id
        val execution_id = deliveryNote.execution_id
        val customer_remarks = deliveryNote.customer_remarks
        val supervisor_feedback = deliveryNote.supervisor_feedback
        val delivery_date = deliveryNote.delivery_date
        val delivery_time = deliveryNote.delivery_time
        val delivery_address = deliveryNote.delivery_address
        val additionalService = deliveryNote.additionalService
        val handymanService = deliveryNote.handymanService
        val name = deliveryNote.name
        val email = deliveryNote.email
        val phoneNumber = deliveryNote.phoneNumber

        // A non-positive survey_id leaves the stored value unchanged here, while
        // createDeliveryNote would store 0.
        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        }

        if (execution_id > 0) {
            values.put("execution_id", execution_id)
        }
        // The else branch writes "" rather than skipping the column, so a cleared field in the
        // note also clears the row.
        if (customer_remarks != null && customer_remarks.trim { it <= ' ' }.isNotEmpty()) {
            values.put("customer_remarks", customer_remarks)
        } else {
            values.put("customer_remarks", "")
        }
        if (additionalService != null && additionalService.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_additional_services", additionalService)
        } else {
            values.put("delivery_additional_services", "")
        }
        if (handymanService != null && handymanService.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_handyman_services", handymanService)
        } else {
            values.put("delivery_handyman_services", "")
        }
        if (supervisor_feedback != null && supervisor_feedback.trim { it <= ' ' }.isNotEmpty()) {
            values.put("supervisor_feedback", supervisor_feedback)
        } else {
            values.put("supervisor_feedback", "")
        }
        if (delivery_date != null && delivery_date.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_date", delivery_date)
        } else {
            values.put("delivery_date", "")
        }
        if (delivery_time != null && delivery_time.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_time", delivery_time)
        } else {
            values.put("delivery_time", "")
        }
        if (delivery_address != null && delivery_address.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_address", delivery_address)
        } else {
            values.put("delivery_address", "")
        }
        if (deliveryNote.remoteId > 0) {
            values.put("remote_id", deliveryNote.remoteId)
        }

        // Unlike the fields above, name, email and phone have no else branch. Blanking them in the
        // note leaves the old values in the row.
        if (name != null && name.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_note_name", name)
        }
        if (email != null && email.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_note_email", email)
        }
        if (phoneNumber != null && phoneNumber.trim { it <= ' ' }.isNotEmpty()) {
            values.put("delivery_note_phone_no", phoneNumber)
        }

        return database.update(
            "Delivery_Note",
            values,
            "_id = ${deliveryNote.id}",
            null
        )
    }

    /**
     * Removes every note row of the job. Signature files named in those rows are left on disk.
     */
    fun deleteDeliveryNotes(jobId: Long) {
        database.delete("Delivery_Note", "execution_id = ${jobId}", null)
    }

    /**
     * Looks up one note by _id and returns null when no row matches.
     */
    fun getDeliveryNote(deliverNoteId: Long): DeliveryNote? {
        val c = database.query(
            "Delivery_Note", null,
            "_id = $deliverNoteId",
            null, null, null, null
        )

        // moveToFirst on an empty cursor just returns false. The count check below keeps
        // cursorToDeliveryNote from reading a row that isn't there.
        c.moveToFirst()
        val deliveryNote = if (c.count > 0)
                cursorToDeliveryNote(c)
            else
                null
        c.close()

        return deliveryNote
    }

    /**
     * Reads every row of the table. No order is given, so rows come back in whatever order SQLite
     * yields.
     */
    fun getAllDeliveryNotes(): ArrayList<DeliveryNote> {
        val deliveryNoteList: ArrayList<DeliveryNote> = arrayListOf<DeliveryNote>()

        val cursor: Cursor =
            database.query("Delivery_Note", null, null, null, null, null, null)
        cursor?.let {
            if (it.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // The count is above 0 inside this branch, so cursorToDeliveryNote returns a
                    // note and the !! does not throw.
                    deliveryNoteList.add(cursorToDeliveryNote(cursor)!!)
                    cursor.moveToNext()
                }
            }
            // make sure to close the cursor
            cursor.close()
        }
        return deliveryNoteList
    }

    /**
     * Same loop as getAllDeliveryNotes, limited to rows whose execution_id equals the argument.
     */
    fun getDeliveryNotes(execution_Id: Long): ArrayList<DeliveryNote> {
        val deliveryNoteList: ArrayList<DeliveryNote> = arrayListOf<DeliveryNote>()

        val cursor: Cursor =
            database.query(
                "Delivery_Note", null,
                "execution_id = $execution_Id",
                null, null, null, null
            )
        cursor?.let {
            if (it.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    deliveryNoteList.add(cursorToDeliveryNote(cursor)!!)
                    cursor.moveToNext()
                }
            }
            // make sure to close the cursor
            cursor.close()
        }
        return deliveryNoteList
    }

    /**
     * Stores the customer signature path on the row with this _id. A null path stores SQL NULL.
     * The affected row count is ignored, so an unknown id changes nothing and reports nothing.
     */
    fun setCustomerSign(id: Long, path: String?) {
        val values = ContentValues()
        values.put("delivery_note_cust_sign", path)
        database.update(
            "Delivery_Note", values,
            "_id = $id", null
        )
    }

    /**
     * Same as setCustomerSign, but for the supervisor signature column.
     */
    fun setSupervisorSign(id: Long, path: String?) {
        val values = ContentValues()
        values.put("delivery_note_sup_sign", path)
        database.update(
            "Delivery_Note", values,
            "_id = $id", null
        )
    }

    /**
     * Maps the row the cursor is currently on, so callers must move the cursor first. The query
     * must include every column read here, because getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one. A NULL in a numeric column reads back as 0, and
     * a NULL in a text column reads back as null.
     */
    private fun cursorToDeliveryNote(cursor: Cursor?): DeliveryNote? {
        return if (cursor != null && cursor.count > 0) {
            DeliveryNote().apply {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                survey_id =
                    cursor.getLong(cursor.getColumnIndexOrThrow("survey_id"))
                execution_id =
                    cursor.getLong(cursor.getColumnIndexOrThrow("execution_id"))
                customer_remarks =
                    cursor.getString(cursor.getColumnIndexOrThrow("customer_remarks"))
                supervisor_feedback =
                    cursor.getString(cursor.getColumnIndexOrThrow("supervisor_feedback"))
                delivery_date =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_date"))
                delivery_time =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_time"))
                delivery_address =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_address"))
                additionalService =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_additional_services"))
                handymanService =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_handyman_services"))
                custSign =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_note_cust_sign"))
                supSign =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_note_sup_sign"))
                remoteId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"))
                name =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_note_name"))
                email =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_note_email"))
                phoneNumber =
                    cursor.getString(cursor.getColumnIndexOrThrow("delivery_note_phone_no"))
            }
        } else null
    }

    /**
     * Needs both the job and the note id to match. If several rows matched, the loop keeps the
     * last one. It returns null when none match.
     */
    fun getDeliveryNote(job_id: Long, deliveryNoteId: Long): DeliveryNote? {
        var deliveryNoteData: DeliveryNote? = null
        val cursor: Cursor =
            database.query(
                "Delivery_Note",
                null,
                "execution_id = $job_id AND _id = $deliveryNoteId",
                null,
                null,
                null,
                null
            )
        cursor?.let {
            if (it.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    deliveryNoteData = cursorToDeliveryNote(cursor)
                    cursor.moveToNext()
                }
            }
            // make sure to close the cursor
            cursor.close()
        }
        return deliveryNoteData
    }

    fun deleteDeliveryNoteById(id: Long) {
        database.delete("Delivery_Note", "_id = ${id}", null)
    }

    /**
     * Projects only the customer signature column. It returns null both when the row is absent and
     * when the column holds NULL.
     */
    fun getCustomerSign(delivery_note_id: Long): String? {
        var sign: String? = null
        val cursor = database.query(
            "Delivery_Note",
            arrayOf("delivery_note_cust_sign"),
            "_id = $delivery_note_id",
            null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            sign =
                cursor.getString(cursor.getColumnIndexOrThrow("delivery_note_cust_sign"))
        }
        cursor.close()
        return sign
    }

    /**
     * Mirror of getCustomerSign for the supervisor signature column, with the same null results.
     */
    fun getSupervisorSign(delivery_note_id: Long): String? {
        var sign: String? = null
        val cursor = database.query(
            "Delivery_Note",
            arrayOf("delivery_note_sup_sign"),
            "_id = $delivery_note_id",
            null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            sign =
                cursor.getString(cursor.getColumnIndexOrThrow("delivery_note_sup_sign"))
        }
        cursor.close()
        return sign
    }

    /**
     * Does nothing when no path is stored or the path is blank. File.delete reports failure by
     * returning false, which is ignored here. Only a SecurityException is caught and logged.
     */
    fun deleteCustomerSign(deliveryNoteId: Long) {
        val oldSignPath = getCustomerSign(deliveryNoteId)
        if (!oldSignPath.isNullOrBlank()) {
            try {
                // The file is removed from disk right away, and the column is cleared below.
                File(oldSignPath).delete()
            } catch (e: SecurityException) {
                // The tag string is passed as it stands, and the path is included in the message.
                QMLog.logException(e, "JonDataSource", "Can't delete customer sign $oldSignPath")
            }
            // The path is cleared even if the deletion threw, so the row never keeps a
            // path after this call.
            setCustomerSign(deliveryNoteId, null)
        }
    }
}
