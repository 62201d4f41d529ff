/*
 * Stores and reads job assignees in the job_assignee table through the database that
 * BaseDataSource supplies. Every read goes through cursorToJobAssignee, which maps the current
 * cursor row onto a JobAssignee, or returns null for an empty cursor.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class JobAssigneeDataSource(val context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {


    fun createJobAssignee(jobAssignee: JobAssignee) {
        val values = ContentValues()
        values.put("jobId", jobAssignee.jobId)
        values.put("assignee_employee_name", jobAssignee.employeeName)
        values.put("assignee_email", jobAssignee.email)
        values.put("assignee_mobile", jobAssignee.mobile)
        // insertOrThrow raises an SQLException when the insert fails instead of returning -1.
        database.insertOrThrow("job_assignee", null, values)
        val cursor = database.query(
            "job_assignee", null, null, null, null,
            null, null
        )
        cursor.moveToLast()
        cursor.close()
    }

    /**
     * Returns the first row whose jobId matches, or null when no row matches, because
     * cursorToJobAssignee then sees a count of 0.
     */
    fun getAssignee(jobId: Long): JobAssignee? {
        val cursor = database
            .query(
                "job_assignee", null, "jobId = " + jobId, null,
                null, null, null
            )
        cursor.moveToFirst()
        val jobAssignee = cursorToJobAssignee(cursor)
        cursor.close()
        return jobAssignee

    }

    /**
     * Appends to the caller's list without clearing it, walking from the last row back to the
     * first, so rows arrive in reverse query order. For an empty table isBeforeFirst is already
     * true, so nothing is added.
     */
    fun getAllJobAssignee(mListValues: java.util.ArrayList<JobAssignee>) {
        var jobstatuses: JobAssignee
        val cursor = database.query(
            "job_assignee", null, null, null, null, null, null
        )
        cursor.moveToLast()
        while (!cursor.isBeforeFirst) {
            jobstatuses = cursorToJobAssignee(cursor)!!
            mListValues.add(jobstatuses)
            cursor.moveToPrevious()
        }
        cursor.close()
    }


    /**
     * Reads jobId, name, mobile and email from the row the cursor is already on, so the caller
     * must position the cursor first.
     */
    private fun cursorToJobAssignee(cursor: Cursor?): JobAssignee? {
        val jobAssignee = JobAssignee()
        if (cursor != null) {
            if (cursor.count > 0) {
                jobAssignee.jobId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("jobId"))
                jobAssignee.employeeName =
                    cursor.getString(cursor.getColumnIndexOrThrow("assignee_employee_name"))
                jobAssignee.mobile =
                    cursor.getString(cursor.getColumnIndexOrThrow("assignee_mobile"))
                jobAssignee.email =
                    cursor.getString(cursor.getColumnIndexOrThrow("assignee_email"))
            } else
                return null
        } else
            return null

        return jobAssignee
    }

}
