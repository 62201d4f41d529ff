/*
 * Keeps job assignment tracking records in the "job_assign_tracking" table. create inserts one
 * record, get and getAllJobAssignTracking read records back through moveToCursor, and deleteAll
 * empties the table. Rows are looked up by the "id" column.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import java.util.ArrayList

class JobAssignTrackingDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {
    /**
     * Uses insert, not insertOrThrow, so a failed insert returns -1 instead of throwing; otherwise
     * it returns the new row id.
     */
    fun create(jobAssignTracking: JobAssignTracking): Long {
        val values = ContentValues()
        values.put("job_id", jobAssignTracking.jobId)
        values.put("message", jobAssignTracking.message)
        values.put("mobile", jobAssignTracking.mobile)
        values.put("job_detail", jobAssignTracking.jobDetail)
        values.put("time", jobAssignTracking.time)
        values.put("type", jobAssignTracking.type)
        return database.insert("job_assign_tracking", null, values)
    }

    /**
     * Returns null when no row has this id.
     */
    fun get(id: Long): JobAssignTracking? {
        val cursor = database.query(
            "job_assign_tracking", null,
            "id = " + id, null,
            null, null, null
        )
        var jobAssignTracking: JobAssignTracking? = null
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            jobAssignTracking = moveToCursor(cursor)
        }
        cursor?.close()
        return jobAssignTracking
    }

    /**
     * Reads whatever row the cursor is on; callers must position it first, and a missing column
     * throws IllegalArgumentException.
     */
    private fun moveToCursor(cursor: Cursor): JobAssignTracking {
        val jobAssignTracking = JobAssignTracking()
        jobAssignTracking.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        jobAssignTracking.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
        jobAssignTracking.message = cursor.getString(cursor.getColumnIndexOrThrow("message"))
        jobAssignTracking.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"))
        jobAssignTracking.jobDetail = cursor.getString(cursor.getColumnIndexOrThrow("job_detail"))
        jobAssignTracking.time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
        jobAssignTracking.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
        return jobAssignTracking
    }

    /**
     * Returns every record in query order, or an empty list when the table is empty.
     */
    fun getAllJobAssignTracking(): ArrayList<JobAssignTracking> {
        val trackingList = ArrayList<JobAssignTracking>()
        val cursor = database.query(
            "job_assign_tracking", null, null, null,
            null, null, null
        )
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val jobAssignTracking = moveToCursor(cursor)
                trackingList.add(jobAssignTracking)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        return trackingList
    }

    /**
     * A null where clause deletes every row in the table.
     */
    fun deleteAll() {
        database.delete("job_assign_tracking", null, null)
    }

}
