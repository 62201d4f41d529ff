/*
 * Stores manpower entries in the manpower table, each tied to a job and a task, and turns rows
 * back into Manpower objects with cursorToManpower. createManPower and updateManPower both store 0
 * for a cost that is not positive and a single space for a null description. Both leave out a null
 * name, null mobile, blank date or negative remote id. Lookups select by row id, by job, by job
 * and task, or by remote id together with the contract flag. The two-argument deleteManPower asks
 * the resource mapping source first and deletes only when no task link is reported.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class ManPowerDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    fun getAllManpower(): List<Manpower> {
        val manpowerList = ArrayList<Manpower>()

        // Ordered by manpower_job_id, so entries of the same job come out next to each other.
        val cursor = database.query("manpower", null, null, null, null, null, "manpower_job_id")
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val manpower = cursorToManpower(cursor)
                manpowerList.add(manpower)
                cursor.moveToNext()
            }
        }
        cursor.close()

        return manpowerList
    }

    fun getManpowerForSelectedJobs(selectedIds: String): ArrayList<Manpower> {
        val manpowerList = ArrayList<Manpower>()

        // selectedIds is inserted as the IN list as it is, so callers must pass comma-separated
        // numeric job ids such as "3,7,12".
        val query = "SELECT * FROM manpower WHERE manpower_job_id IN ($selectedIds)"

        val cursor = database.rawQuery(query, null)

        // moveToFirst followed by a do/while visits every row, including the first. When there are
        // no rows the list stays empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                manpowerList.add(cursorToManpower(cursor))
            } while (cursor.moveToNext())
        }
        cursor?.close()

        return manpowerList
    }


    fun createManPower(manpower: Manpower): Long {

        val values = ContentValues()

        val jobId = manpower.jobId
        val taskId = manpower.taskId
        val name = manpower.name
        val mobile = manpower.mobileNo
        val cost = manpower.cost
        val remoteId = manpower.remoteId
        val date = manpower.date
        val description = manpower.description
        val isContract = manpower.isContract

        // Task and job ids are written without any check, unlike the optional columns below.
        values.put("manpower_task_id", taskId)
        values.put("manpower_job_id", jobId)
        if (name != null) {
            values.put("manpower_name", name)
        }
        if (mobile != null) {
            values.put("manpower_mobile", mobile)
        }
        // A cost of 0 or less, for example -5.0, is stored as 0.0.
        if(cost>0.0){
            values.put("manpower_cost", cost)
        }else{
            values.put("manpower_cost", 0.toFloat())
        }
        // A remote id of -1 or less leaves the column out of the insert.
        if (remoteId > -1) {
            values.put("manpower_remote_id", remoteId)
        }
        if(date!=null){
            // trim with it <= ' ' strips spaces and control characters, so a date of "   " is not
            // stored.
            if (date.trim { it <= ' ' }.isNotEmpty()) {
                values.put("manpower_date", date)
            }
        }
        if(description!=null){
            // Blank and null descriptions are both stored as a single space rather than being left
            // out.
            if (description.trim { it <= ' ' }.isNotEmpty()) {
                values.put("manpwer_desc", description)
            }else{
                values.put("manpwer_desc", " ")
            }
        }else{
            values.put("manpwer_desc", " ")
        }

        values.put("manpwer_is_contract",isContract)
        // insertOrThrow throws SQLException instead of returning -1 when the insert fails. On
        // success it returns the new row id.
        return database.insertOrThrow("manpower", null, values)
    }

    fun updateManPower(manpower: Manpower) {

        val values = ContentValues()

        val id = manpower.id
        val jobId = manpower.jobId
        val taskId = manpower.taskId
        val name = manpower.name
        val remoteId = manpower.remoteId
        val mobile = manpower.mobileNo
        val cost = manpower.cost
        val date = manpower.date
        val description = manpower.description
        val isContract = manpower.isContract


        values.put("manpower_task_id", taskId)
        values.put("manpower_job_id", jobId)

        if (name != null) {
            values.put("manpower_name", name)
        }
        if (mobile != null) {
            values.put("manpower_mobile", mobile)
        }

        if(cost>0.0){
            values.put("manpower_cost", cost)
        }else{
            values.put("manpower_cost", 0.toFloat())
        }

        if(date!=null){
            if (date.trim { it <= ' ' }.isNotEmpty()) {
                values.put("manpower_date", date)
            }
        }

        if (remoteId > -1) {
            values.put("manpower_remote_id", remoteId)
        }
        // Unlike createManPower, a non-null blank description is stored here unchanged.
        if(description!=null){
            values.put("manpwer_desc", description)
        }else{
            values.put("manpwer_desc", " ")
        }
        values.put("manpwer_is_contract",isContract)
        // Only _id is matched; the object's jobId is written as a value and is not used as a
        // filter.
        database.update("manpower", values, "_id = " + id, null)
    }

    fun deleteManPower(jobId: Long, id: Long): Boolean {
        // Manpower still mapped to a task is kept
        val isSafeToDelete = !app.mResourceMappingDataSource.isManPowerAssociatedWithTask(jobId, id)
        // The return value tells whether the delete was allowed, not whether a row was removed. It
        // is true even when no row matches jobId and id.
        if (isSafeToDelete) {
            val sql = "manpower_job_id = " + jobId + " AND " +
                    "_id = " + id
            database.delete("manpower", sql, null)
        }
        return isSafeToDelete
    }

    fun deleteManPower(id: Long) {
        val sql = "_id = " + id
        // Deletes by row id only, without the task-mapping check that the two-argument overload
        // makes.
        database.delete("manpower", sql, null)
    }


    fun getManPower(id: Long, jobId: Long): Manpower? {
        val where = ("_id = " + id
                + " AND " + "manpower_job_id = " + jobId)
        val cursor = database.query("manpower", null, where, null, null, null, null)
        try {
            var manpower: Manpower? = null
            // Every match is read and the last one is kept; no match gives null.
            while (cursor.moveToNext()) {
                manpower = cursorToManpower(cursor)
            }
            return manpower
        } finally {
            cursor.close()
        }
    }

    fun getManPowerByRemoteId(remoteId: Long,isContract: Int): Manpower? {
        // Remote ids are matched within one contract flag value; if several rows match, the last
        // row read is returned.
        val where = ("manpwer_is_contract = " + isContract +
                " AND " +"manpower_remote_id = " + remoteId
                )
        val cursor = database.query("manpower", null, where, null, null, null, null)
        try {
            var manpower: Manpower? = null
            while (cursor.moveToNext()) {
                manpower = cursorToManpower(cursor)
            }
            return manpower
        } finally {
            cursor.close()
        }
    }

    fun getManPower(id: Long): Manpower? {
        val where = "_id = " + id
        val cursor = database.query("manpower", null, where, null, null, null, null)
        try {
            var manpower: Manpower? = null
            while (cursor.moveToNext()) {
                manpower = cursorToManpower(cursor)
            }
            return manpower
        } finally {
            cursor.close()
        }
    }


    fun isDuplicate(jobId: Long, name: String, mobile: String) {

    }

    fun getAllManpower(jobId: Long, taskId: Long): List<Manpower> {

        val manpowerList = ArrayList<Manpower>()
        // Selects the entries of one task within one job.
        val where = ("manpower_job_id"
                + " = " + jobId + " AND " +
                "manpower_task_id" + " = " + taskId)
        val cursor = database.query("manpower", null, where, null, null, null, null)
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val manpower = cursorToManpower(cursor)
                manpowerList.add(manpower)
            }
        }
        cursor.close()
        return manpowerList
    }

    fun getAllManpower(jobId: Long): ArrayList<Manpower> {
        val manpowerList = ArrayList<Manpower>()
        val where = "manpower_job_id = " + jobId
        val cursor = database.query("manpower", null, where, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val manpower = cursorToManpower(cursor)
                manpowerList.add(manpower)
            }
        } finally {
            cursor.close()
        }
        return manpowerList
    }

    fun getAllManpower(ids: LongArray?): List<Manpower> {
        val manpowerList = ArrayList<Manpower>()
        // Null or empty ids give an empty list. Each id costs one query, and ids with no row are
        // skipped, so the result can be shorter than ids.
        if (ids != null && ids.isNotEmpty()) {
            for (id in ids) {
                val manpower = getManPower(id)
                if (manpower != null) {
                    manpowerList.add(manpower)
                }
            }
        }
        return manpowerList
    }

    fun getAllManpowerNames(jobId: Long): List<String> {
        val manpowers = ArrayList<String>()
        val where = "manpower_job_id = " + jobId
        val cursor = database.query("manpower", null, where, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val manpower = cursorToManpower(cursor)
                manpowers.add(manpower.name!!)
            }
        } finally {
            cursor.close()
        }
        return manpowers
    }

    fun deleteManpowers(jobId: Long) {
        database.delete("manpower", "manpower_job_id = " + jobId, null)
    }

    fun deleteManpowerTable() {
        // A null where clause deletes every row of the table, across all jobs.
        database.delete("manpower", null, null)
    }

    private fun cursorToManpower(cursor: Cursor): Manpower {
        val manpower = Manpower()
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // result. Every query in this class selects all columns, so each column is present.
        manpower.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        manpower.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("manpower_job_id"))
        manpower.taskId = cursor.getLong(cursor.getColumnIndexOrThrow("manpower_task_id"))
        manpower.name = cursor.getString(cursor.getColumnIndexOrThrow("manpower_name"))
        manpower.remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("manpower_remote_id")).toLong()
        manpower.mobileNo = cursor.getString(cursor.getColumnIndexOrThrow("manpower_mobile"))
        manpower.cost = cursor.getFloat(cursor.getColumnIndexOrThrow("manpower_cost"))
        manpower.description = cursor.getString(cursor.getColumnIndexOrThrow("manpwer_desc"))
        manpower.date = cursor.getString(cursor.getColumnIndexOrThrow("manpower_date"))
        // The contract flag stays an Int, the same form that getManPowerByRemoteId filters on.
        manpower.isContract = cursor.getInt(cursor.getColumnIndexOrThrow("manpwer_is_contract"))
        return manpower
    }
}
