/*
 * Stores Insurance objects in the transport table and looks them up by survey_id with trans_type,
 * or by job_id. Writes map fields into ContentValues, storing -1 for a null jobId and an empty
 * string for a null currency. Reads map rows back through cursorToItem. The createOrUpdate methods
 * first delete the existing rows for the survey or job and then insert, so a save replaces rather
 * than merges. createInsuranceForJob uses the job data source on the application object to copy
 * each job's transport mode.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.beldator.sa.execution.SurveyApp

class InsuranceDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {
    /**
     * Returns null rather than an empty list when the table has no rows, since the list is created
     * only when the first row is mapped.
     */
    val all: ArrayList<Insurance>?
        get() {
            val cursor = database.query("transport", null, null, null, null, null, null)
            cursor.moveToFirst()
            var customerList: ArrayList<Insurance>? = null
            while (!cursor.isAfterLast) {
                val customer = cursorToItem(cursor)
                if (customer != null) {
                    if (customerList == null) customerList = ArrayList()
                    customerList.add(customer)
                }
                cursor.moveToNext()
            }
            cursor.close()
            return customerList
        }

    /**
     * A null item writes nothing; otherwise a null jobId is stored as -1.
     */
    fun createTransport(item: Insurance?) {
        val values = ContentValues()
        if (item != null) {
            values.put("survey_id", item.surveyId)
            values.put("trans_type", item.transportType)
            values.put("declared", item.declared)
            values.put("percent", item.percent)

            if (item.jobId != null) {
                values.put("job_id", item.jobId)
            } else {
                values.put("job_id", -1)
            }

            values.put("transport_currency", item.currency ?: "")

            database.insert("transport", null, values)
        }
    }

    /**
     * Follows the same null-when-empty rule as all, limited to one survey through a bound
     * survey_id argument.
     */
    fun getAll(surveyId: Long): ArrayList<Insurance>? {
        val cursor = database.query("transport", null, "survey_id= ?", arrayOf(surveyId.toString()), null, null, null)
        cursor.moveToFirst()
        var customerList: ArrayList<Insurance>? = null
        while (!cursor.isAfterLast) {
            val customer = cursorToItem(cursor)
            if (customer != null) {
                if (customerList == null) customerList = ArrayList()
                customerList.add(customer)
            }
            cursor.moveToNext()
        }
        cursor.close()
        return customerList
    }

    /**
     * Returns the first row that matches both survey and transport type, or null when none match,
     * because cursorToItem checks the count.
     */
    fun getTransport(surveyId: Long, transportType: Int): Insurance? {
        val cursor = database.query("transport", null,
          "survey_id= ? AND " +
          "trans_type= ?" +
          "  COLLATE NOCASE ", arrayOf(surveyId.toString(), transportType.toString()), null, null, null)
        cursor.moveToFirst()
        val transport = cursorToItem(cursor)
        cursor.close()
        return transport
    }

    fun deleteTransport(surveyId: Long) {
        database.delete("transport", "survey_id=?", arrayOf(surveyId.toString()))
    }

    fun deleteTransport(surveyId: Long, transportType: Int) {
        database.delete("transport", "survey_id=? AND trans_type=?",
          arrayOf(surveyId.toString(), "" + transportType))
    }

    /**
     * jobId is always filled from the stored column, so an insurance saved without a job reads
     * back with -1 rather than null.
     */
    private fun cursorToItem(cursor: Cursor?): Insurance? {
        var insurance: Insurance? = null
        if (cursor != null && cursor.count > 0) {
            insurance = Insurance(
              cursor.getLong(cursor.getColumnIndexOrThrow("survey_id")),
              cursor.getInt(cursor.getColumnIndexOrThrow("trans_type")),
              cursor.getDouble(cursor.getColumnIndexOrThrow("declared")),
              cursor.getDouble(cursor.getColumnIndexOrThrow("percent")),
              cursor.getLong(cursor.getColumnIndexOrThrow("job_id")),
              cursor.getString(cursor.getColumnIndexOrThrow("transport_currency"))
            )
        }
        return insurance
    }

    // Replaces all rows of the first item's survey with the given items
    fun createOrUpdateTransport(items: MutableList<Insurance>?)
      : MutableList<Insurance> {
        val tmp: MutableList<Insurance> = ArrayList()
        val values = ContentValues()
        if (items != null && items.size > 0) {
            // Only the first item's surveyId is cleared, so items from other surveys are added
            // alongside their existing rows.
            deleteTransport(items[0].surveyId)
            for (item in items) {
                // Items with a negative declared amount or percent are skipped; for example
                // declared 500.0 with percent -1.0 inserts nothing for that item. One
                // ContentValues is reused, and each put overwrites the previous item's value.
                if (item.declared >= 0 && item.percent >= 0) {
                    values.put("survey_id", item.surveyId)
                    values.put("trans_type", item.transportType)
                    values.put("declared", item.declared)
                    values.put("percent", item.percent)
                    if (item.jobId != null) values.put("job_id", item.jobId) else values.put("job_id", -1)
                    values.put("transport_currency", item.currency ?: "")
                    database.insert("transport", null, values)
                }
            }
        }
        return tmp
    }

    /**
     * Returns the first row for the job, with the numeric id concatenated into the WHERE clause.
     */
    fun getTransport(jobId: Long): Insurance? {
        val cursor = database.query("transport", null, "job_id = " + jobId, null, null, null, null, null)
        cursor.moveToFirst()
        val transport = cursorToItem(cursor)
        cursor.close()
        return transport
    }

    fun deletetransport(jobId: Long) {
        database.delete("transport", "job_id = " + jobId, null)
    }

    private fun deletetransportBySurveyId(surveyId: Long) {
        database.delete("transport", "survey_id = " + surveyId, null)
    }

    // Replaces the existing row of the survey, or of the job when there is no survey
    fun createOrUpdateTransport(item: Insurance?): Long {
        val values = ContentValues()
        var lastId = 0L
        if (item != null) {
            // A positive surveyId clears that survey's rows; otherwise the job's rows are removed,
            // which requires a non-null jobId. For example, surveyId -1 with jobId 42 deletes job
            // 42's rows before the insert.
            if (item.surveyId > 0) {
                deletetransportBySurveyId(item.surveyId)
            } else {
                deletetransport(item.jobId!!)
            }
        }
        // The replacement is inserted only when declared and percent are both non-negative;
        // otherwise the old rows are already gone and 0 is returned. On insert, the row id, or -1
        // on failure, is returned.
        if (item!!.declared >= 0 && item.percent >= 0) {
            values.put("survey_id", item.surveyId)
            values.put("trans_type", item.transportType)
            values.put("declared", item.declared)
            values.put("percent", item.percent)
            if (item.jobId != null) values.put("job_id", item.jobId) else values.put("job_id", -1)
            values.put("transport_currency", if (item.currency == null) "" else item.currency)
            lastId = database.insert("transport", null, values)
        }
        return lastId
    }

    fun createInsuranceForJob(insuranceList: List<Insurance>) {
        for (insurance in insuranceList) {
            // Each insurance takes its job's transport mode and surveyId -1, which makes
            // createOrUpdateTransport replace by job id; the context must be the SurveyApp
            // application object.
            val job = (mContext as SurveyApp).mJobDataSource.getJob(insurance.jobId!!)
            insurance.transportType = job!!.transport_mode
            insurance.surveyId = -1
            createOrUpdateTransport(insurance)
        }
    }
}
