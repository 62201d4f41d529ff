/*
 * Reads and writes the job_type table, which pairs a numeric key with a text value. Values can be
 * listed, a value can be turned back into its key, rows are added one at a time, and the table can
 * be cleared.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class JobTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    val allJobTypeValues: Array<String?>
        get() {
            var cursor =
                database.query("job_type", null, null, null, null, null, null)
            if (cursor.count < 1) {
                cursor.close()
                cursor =
                    database.query("job_type", null, null, null, null, null, null)
            }
            // The array is sized to the row count and filled in cursor order. With no rows it
            // stays empty, because moveToFirst fails and isAfterLast is already true.
            val values = arrayOfNulls<String>(cursor.count)

            cursor.moveToFirst()
            var i = 0
            while (!cursor.isAfterLast) {
                val jobTypeRes = cursorToJobType(cursor)
                values[i] = jobTypeRes!!.value
                cursor.moveToNext() // Important
                i++
            }
            cursor.close()
            return values
        }

    fun deleteJobTypeTable() {
        database.delete("job_type", null, null)
    }

    /**
     * Returns the key of the first row whose value matches exactly, or 0 when none does, so a
     * missing value and a stored key of 0 look the same.
     */
    fun getJobTypeInt(value: String): Int {
        val cursor = database.query(
            "job_type", null, "job_type_value = ?", arrayOf(value), null, null, null
        )
        cursor.moveToFirst()
        val jobType = cursorToJobType(cursor)
        cursor.close()
        return if (jobType != null) {
            jobType.key
        } else 0
    }

    /**
     * A null job type writes nothing; otherwise insertOrThrow throws SQLException if the row
     * cannot be added.
     */
    fun createJobType(jobType: JobType?) {
        val values = ContentValues()
        if (jobType != null) {
            values.put("job_type_key", jobType.key)
            values.put("job_type_value", jobType.value)
            database.insertOrThrow("job_type", null, values)
            database.query("job_type", null, null, null, null, null, null).apply { moveToLast() }.close()
        }
    }

    /**
     * Reads the current row; a null or empty cursor gives null.
     */
    private fun cursorToJobType(cursor: Cursor?): JobType? {
        if (cursor != null && cursor.count > 0) {
            val id = cursor.getInt(cursor.getColumnIndexOrThrow("job_type_id"))
            val key = cursor.getInt(cursor.getColumnIndexOrThrow("job_type_key"))
            val value =
                cursor.getString(cursor.getColumnIndexOrThrow("job_type_value"))
            return JobType(id, key, value)
        }
        return null
    }
}
