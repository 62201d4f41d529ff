/*
 * Keeps job task types, each with a key, a text value and a job type string, in the job_task_type
 * table. Rows are added one at a time, read back as lists or looked up by key, and the whole table
 * can be emptied.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

class JobTaskTypeDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    /**
     * Returns every row in the order the distinct query yields them; an empty table gives an empty
     * list.
     */
    val allJobTaskType: List<JobTaskType>
        get() {
            val list = ArrayList<JobTaskType>()
            val cursor = database.query(
                true, "job_task_type", null, null, null, null, null, null, null
            )
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    list.add(cursorToJobTaskType(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
            return list
        }

    fun createJobTaskType(jobTaskType: JobTaskType) {
        val values = ContentValues()
        val key = jobTaskType.key
        // A negative key is left out of the insert, so that row takes the column's default for
        // job_task_type_key.
        if (key >= 0) {
            Log.d("TT", "" + jobTaskType.key)
            values.put("job_task_type_key", jobTaskType.key)
            Log.d("Key and value", jobTaskType.key.toString() + "  " + jobTaskType.value)
        }
        values.put("job_task_type_value", jobTaskType.value)
        values.put("job_task_job_type", jobTaskType.jobType)
        // insertOrThrow throws SQLException when the row cannot be added.
        database.insertOrThrow("job_task_type", null, values)
        val cursor = database.query("job_task_type", null, null, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    private fun cursorToJobTaskType(cursor: Cursor): JobTaskType {
        val jobTaskType = JobTaskType()
        jobTaskType.id = cursor.getInt(cursor.getColumnIndexOrThrow("job_task_type_id"))
        jobTaskType.key = cursor.getInt(cursor.getColumnIndexOrThrow("job_task_type_key"))
        jobTaskType.jobType = cursor.getString(cursor.getColumnIndexOrThrow("job_task_job_type"))
        jobTaskType.value = cursor.getString(cursor.getColumnIndexOrThrow("job_task_type_value"))
        return jobTaskType
    }

    /**
     * Returns the value of the first row whose key matches, or null when none does; if several
     * rows share a key, the query does not fix which one comes first.
     */
    fun getJobTaskTypeValue(key: Int): String? {
        val cursor = database.query(
            "job_task_type",
            null, "job_task_type_key=?", arrayOf(key.toString()), null, null, null
        )
        val value = if (cursor.moveToFirst()) cursor.getString(
            cursor.getColumnIndexOrThrow("job_task_type_value")
        ) else null
        cursor.close()
        return value
    }

    /**
     * Same walk as allJobTaskType, limited to rows whose job type string equals the argument
     * exactly.
     */
    fun getAllJobTaskTypeAccToJobType(jobType: String): List<JobTaskType> {
        val list = ArrayList<JobTaskType>()
        val cursor = database.query(
            true, "job_task_type", null, "job_task_job_type = ?", arrayOf(jobType), null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                list.add(cursorToJobTaskType(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return list
    }

    /**
     * Removes every row but keeps the table.
     */
    fun deleteJobTaskTypeTable() {
        database.delete("job_task_type", null, null)
    }
}
