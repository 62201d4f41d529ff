/*
 * Stores and reads vehicle allocation rows in the SQLite table "vehicle_allocation" through the
 * `database` handle inherited from BaseDataSource. Every read runs a query, walks the cursor and
 * turns each row into a VehicleAllocation through cursorToVehicleAllocation. Writes build
 * ContentValues from a VehicleAllocation, leaving out or defaulting fields that are unset, blank
 * or non-positive. The list-based create inserts each row and then reads it back through the
 * SurveyApp's shared instance of this data source, so `mContext` must be that SurveyApp. Most
 * filters put ids straight into the WHERE text, while the scan-id lookups pass their value as a
 * bound argument.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import com.beldator.sa.execution.SurveyApp

/**
 * `database` and `mContext` are not declared here and come from BaseDataSource; each method
 * fetches `database` again rather than keeping a handle.
 */
class VehicleAllocationDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Returns every row sorted by vehicle_job_id ascending, with rows in insertion-independent
     * order inside a job; an empty table yields an empty list.
     */
    val allVehicleAllocation: List<VehicleAllocation>
        get() {
            val list = ArrayList<VehicleAllocation>()
            val database = database
            val cursor = database.query("vehicle_allocation", null, null, null, null, null, "vehicle_job_id")
            try {
                while (cursor.moveToNext()) {
                    val vehicleAllocation = cursorToVehicleAllocation(cursor)
                    list.add(vehicleAllocation)
                }
            } finally {
                cursor.close()
            }
            cursor.close()
            return list
        }

    fun getVehicleAllocationForSelectedJobs(selectedIds: String): ArrayList<VehicleAllocation> {
        val vehicleAllocationList = ArrayList<VehicleAllocation>()
        val database = database
        // selectedIds is pasted between the parentheses as is, so it must already be a
        // comma-separated id list; for example "3,7" produces "vehicle_job_id IN (3,7)".
        val cursor = database.rawQuery("SELECT * FROM vehicle_allocation WHERE vehicle_job_id IN (" + selectedIds + ")", null)
        // moveToFirst returns false when nothing matches, which skips the loop and returns an
        // empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val vehicleAllocation = cursorToVehicleAllocation(cursor)
                vehicleAllocationList.add(vehicleAllocation)
            } while (cursor.moveToNext())
        }
        if (cursor != null)
            cursor.close()
        return vehicleAllocationList
    }

    /**
     * Inserts each allocation in turn and returns the rows as stored, read back by their new row
     * ids, so the results carry the generated vehicle_id and any column defaults.
     */
    fun createVehicleAllocation(vehicleAllocationList: List<VehicleAllocation>): List<VehicleAllocation> {
        val list = ArrayList<VehicleAllocation>()
        for (vehicleAllocation in vehicleAllocationList) {
            val values = ContentValues()
            val vehicleJobId = vehicleAllocation.jobId
            val vehicleTaskId = vehicleAllocation.taskId
            val importVehicleId = vehicleAllocation.importId
            val remoteId = vehicleAllocation.remoteId
            val vehicleName = vehicleAllocation.vehicleName
            val vehicleNumber = vehicleAllocation.vehicleNumber
            val driverName = vehicleAllocation.driverName
            val driverMobile = vehicleAllocation.driverMobile
            val cost = vehicleAllocation.cost
            val description = vehicleAllocation.description
            val date = vehicleAllocation.date
            val isContract = vehicleAllocation.isContract
            // Ids of -1 or below are treated as unset and left out of the insert, so the column
            // falls back to its table default.
            if (vehicleTaskId > -1)
                values.put("vehicle_task_id",
                        vehicleTaskId)
            if (vehicleJobId > -1)
                values.put("vehicle_job_id",
                        vehicleJobId)

            if (importVehicleId > -1)
                values.put("import_vehicle_id", importVehicleId)

            if (remoteId > -1)
                values.put("vehicle_remote_id", remoteId)

            if (vehicleName != null)
                values.put("vehicle_name", vehicleName)

            if (vehicleNumber != null)
                values.put("vehicle_number", vehicleNumber)

            if (driverName != null)
                values.put("vehicle_driver_name", driverName)

            if (driverMobile != null)
                values.put("vehicle_driver_mobile", driverMobile)
            // A cost of zero or below, including a negative one such as -2.5, is stored as 0.0.
            if (cost > 0.0f) {
                values.put("vehicle_cost", cost)
            } else {
                values.put("vehicle_cost", 0.0f)
            }

            // `trim { it <= ' ' }` strips spaces and control characters at both ends, so a value
            // such as "  " counts as blank and the column is skipped.
            if (vehicleAllocation.scanId != null && vehicleAllocation.scanId!!.trim { it <= ' ' }.length > 0) {
                values.put("vehicle_scan_id", vehicleAllocation.scanId)
            }

            if (description != null && description.trim { it <= ' ' }.length > 0)
                values.put("vehicle_desc", description)

            // Any isContract value above 0 is stored as it is, and anything else is stored as 0.
            if (isContract > 0)
                values.put("vehicle_is_contract",
                        isContract)
            else
                values.put("vehicle_is_contract", 0)

            if (date != null && date.trim { it <= ' ' }.length > 0)
                values.put("vehicle_date", date)

            val database = database
            // insertOrThrow throws on a constraint failure, which ends the loop. Rows inserted
            // earlier in the same call stay in the table because there is no transaction here.
            val vehicleId = database.insertOrThrow(
                    "vehicle_allocation", null, values)
            if (vehicleId > -1) {
                val surveyApp = mContext as SurveyApp
                // The row is fetched through the SurveyApp's data source instead of `this`, and
                // `!!` throws if that lookup finds no row with the new id.
                val vehicleAllocationCreate = surveyApp.mVehicleAllocationDataSource.getVehicleAllocation(vehicleId)
                list.add(vehicleAllocationCreate!!)
            }
        }
        return list
    }

    /**
     * Inserts one allocation and returns the new row id. Unlike the list version, it always writes
     * the job and task ids even when they are -1, it never writes import_vehicle_id, and it stores
     * a blank description as a single space.
     */
    fun createVehicleAllocation(vehicleAllocation: VehicleAllocation): Long {

        val values = ContentValues()
        val vehicleJobId = vehicleAllocation.jobId
        val vehicleTaskId = vehicleAllocation.taskId
        val vehicleName = vehicleAllocation.vehicleName
        val remoteId = vehicleAllocation.remoteId
        val vehicleNumber = vehicleAllocation.vehicleNumber
        val driverName = vehicleAllocation.driverName
        val driverMobile = vehicleAllocation.driverMobile
        val cost = vehicleAllocation.cost
        val description = vehicleAllocation.description
        val date = vehicleAllocation.date
        val isContract = vehicleAllocation.isContract


        // These two columns are written unconditionally, so a -1 here is stored as -1 rather than
        // left to the table default.
        values.put("vehicle_task_id", vehicleTaskId)
        values.put("vehicle_job_id", vehicleJobId)

        if (vehicleName != null)
            values.put("vehicle_name", vehicleName)

        if (remoteId > -1)
            values.put("vehicle_remote_id", remoteId)

        if (vehicleNumber != null)
            values.put("vehicle_number", vehicleNumber)

        if (driverName != null)
            values.put("vehicle_driver_name", driverName)

        if (isContract > 0)
            values.put("vehicle_is_contract",
                    isContract)
        else
            values.put("vehicle_is_contract", 0)

        if (driverMobile != null)
            values.put("vehicle_driver_mobile", driverMobile)
        if (cost > 0.0f) {
            values.put("vehicle_cost", cost)
        } else {
            values.put("vehicle_cost", 0.0f)
        }

        if (vehicleAllocation.scanId != null && vehicleAllocation.scanId!!.trim { it <= ' ' }.length > 0) {
            values.put("vehicle_scan_id", vehicleAllocation.scanId)
        }

        // A missing or blank description becomes " ", so the column is never left empty by this
        // path.
        if (description != null && description.trim { it <= ' ' }.length > 0)
            values.put("vehicle_desc", description)
        else
            values.put("vehicle_desc", " ")

        if (date != null && date.trim { it <= ' ' }.length > 0)
            values.put("vehicle_date", date)


        val database = database
        return database.insertOrThrow(
                "vehicle_allocation", null, values)

    }

    /**
     * Overwrites the row whose vehicle_id equals the allocation's id. Columns that are not put
     * into `values` keep their stored contents, so a blank name, driver name, driver mobile, scan
     * id or date leaves the old value in place.
     */
    fun updateVehicleAllocation(vehicleAllocation: VehicleAllocation) {
        val values = ContentValues()
        val vehicleId = vehicleAllocation.id
        val vehicleJobId = vehicleAllocation.jobId
        val vehicleTaskId = vehicleAllocation.taskId
        val remoteId = vehicleAllocation.remoteId
        val vehicleName = vehicleAllocation.vehicleName
        val vehicleNumber = vehicleAllocation.vehicleNumber
        val driverName = vehicleAllocation.driverName
        val driverMobile = vehicleAllocation.driverMobile
        val cost = vehicleAllocation.cost
        val description = vehicleAllocation.description
        val date = vehicleAllocation.date
        val isContract = vehicleAllocation.isContract

        // Job and task ids are always overwritten, even with -1.
        values.put("vehicle_task_id", vehicleTaskId)
        values.put("vehicle_job_id", vehicleJobId)

        if (vehicleName != null && vehicleName.trim { it <= ' ' }.length > 0)
            values.put("vehicle_name", vehicleName)

        // Unlike the name checks above, vehicleNumber is written whenever it is non-null, so an
        // empty string replaces the stored number.
        if (vehicleNumber != null)
            values.put("vehicle_number", vehicleNumber)
        if (remoteId > -1)
            values.put("vehicle_remote_id", remoteId)
        if (driverName != null && driverName.trim { it <= ' ' }.length > 0)
            values.put("vehicle_driver_name", driverName)

        if (driverMobile != null && driverMobile.trim { it <= ' ' }.length > 0)
            values.put("vehicle_driver_mobile", driverMobile)
        // Cost and contract flag are always written, so a non-positive cost resets the stored
        // value to 0.0.
        if (cost > 0.0f) {
            values.put("vehicle_cost", cost)
        } else {
            values.put("vehicle_cost", 0.0f)
        }

        if (vehicleAllocation.scanId != null && vehicleAllocation.scanId!!.trim { it <= ' ' }.length > 0) {
            values.put("vehicle_scan_id", vehicleAllocation.scanId)
        }

        if (isContract > 0)
            values.put("vehicle_is_contract",
                    isContract)
        else
            values.put("vehicle_is_contract", 0)

        // A blank description is saved as a single space, matching the single-row create.
        if (description != null && description.trim { it <= ' ' }.length > 0)
            values.put("vehicle_desc", description)
        else
            values.put("vehicle_desc", " ")

        if (date != null && date.trim { it <= ' ' }.length > 0)
            values.put("vehicle_date", date)

        val database = database
        database.update("vehicle_allocation", values,
                "vehicle_id = " + vehicleId, null)

        val cursor = database.query("vehicle_allocation", null,
                "vehicle_id=?", arrayOf(vehicleId.toString() + ""), null, null, null)
        cursor.moveToFirst()
        cursor.close()
    }

    /**
     * Returns the row with the given remote id, or null when no row has it. The initial empty
     * object is replaced in both branches and is never returned.
     */
    fun getVehicleByRemoteId(key: Long): VehicleAllocation? {
        var comment: VehicleAllocation? = VehicleAllocation()
        val database = database
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_remote_id = " + key, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Each row overwrites `comment`, so when several rows share the remote id, the last
            // one the cursor yields wins.
            while (!cursor.isAfterLast) {
                comment = cursorToVehicleAllocation(cursor)

                cursor.moveToNext()
            }
        } else {
            comment = null
        }
        cursor.close()
        return comment
    }

    /**
     * Looks up the remote id stored for a local vehicle_id and returns -1 when no row has that id.
     * If several rows match, the last one read wins.
     */
    fun getVehicleRemoteId(key: Long): Int {
        var remoteId = -1
        val database = database
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_id = " + key, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_remote_id"))
                cursor.moveToNext()
            }
        }
        cursor.close()

        return remoteId
    }

    /**
     * Matches on both job and task id. No ORDER BY is given, so the list comes back in whatever
     * order SQLite returns the rows.
     */
    fun getAllVehicleAllocationAccToJobID(jobId: Long, taskId: Long): List<VehicleAllocation> {
        val list = ArrayList<VehicleAllocation>()
        val database = database
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_job_id = " + jobId + " AND "
                        + "vehicle_task_id = " + taskId, null, null, null, null)

        try {
            while (cursor.moveToNext()) {
                val vehicleAllocation = cursorToVehicleAllocation(cursor)
                list.add(vehicleAllocation)
            }
        } finally {
            cursor.close()
        }
        cursor.close()
        return list
    }


    /**
     * `use` closes the cursor even if mapping a row throws.
     */
    fun getAllVehicleAllocationAccToJobID(jobId: Long): ArrayList<VehicleAllocation> {
        val list = ArrayList<VehicleAllocation>()
        val database = database
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_job_id = " + jobId, null, null, null, null)
        cursor.use {


            while (it.moveToNext()) {
                val vd = cursorToVehicleAllocation(it)
                list.add(vd)
            }
        }

        return list
    }


    /**
     * Looks up each id with its own query. Ids with no row are skipped, a repeated id adds the
     * same allocation twice, and a null or empty array gives an empty list.
     */
    fun getAllVehicleAllocation(ids: LongArray?): List<VehicleAllocation> {
        val list = ArrayList<VehicleAllocation>()
        if (ids != null && ids.size > 0) {
            for (id in ids) {
                val comment = getVehicleAllocation(id)
                if (comment != null) {
                    list.add(comment)
                }
            }
        }
        return list
    }

    /**
     * Clears every allocation for every job.
     */
    fun deleteVehicleTable() {
        database.delete("vehicle_allocation", null, null)
    }

    fun deleteVehicleAllocations(jobId: Long) {
        // Removes all allocations of one job regardless of task.
        database.delete("vehicle_allocation", "vehicle_job_id = " + jobId, null)
    }

    /**
     * Collects only vehicle_id values for a job, walking the cursor from the last row back to the
     * first. If the cursor yields 4, 5 and 9, the list is [9, 5, 4].
     */
    fun getAllVehicleAllocationIds(jobId: Long): ArrayList<Long> {
        val vehicleAllocations = ArrayList<Long>()

        val database = database
        val cursor = database.query("vehicle_allocation", arrayOf("vehicle_id"),
                "vehicle_job_id = " + jobId, null, null, null, null)

        // Without this count check, moveToLast on an empty cursor would leave it before the first
        // row. The loop would then not run, so an empty result gives an empty list either way.
        if (cursor.count > 0) {
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val commId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"))
                vehicleAllocations.add(commId)

                cursor.moveToPrevious()
            }
        }
        cursor.close()
        return vehicleAllocations
    }

    /**
     * Returns the same rows as the one-argument getAllVehicleAllocationAccToJobID. Here the cursor
     * is closed only after the loop finishes, so an exception while mapping a row leaves it open.
     */
    fun getAllVehicleAllocationJobWise(jobId: Long): ArrayList<VehicleAllocation> {
        val listVehicle = ArrayList<VehicleAllocation>()

        val database = database
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_job_id = " + jobId, null, null, null, null)
        while (cursor.moveToNext()) {
            val vehicleallocation = cursorToVehicleAllocation(cursor)
            listVehicle.add(vehicleallocation)
        }
        cursor.close()

        return listVehicle
    }


    /**
     * Returns the row only when both vehicle_id and vehicle_job_id match. An id that belongs to
     * another job gives null.
     */
    fun getVehicleAllocation(id: Long, jobId: Long): VehicleAllocation? {
        var bc: VehicleAllocation? = null
        val database = database
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_id = " + id + " AND "
                        + "vehicle_job_id = " + jobId, null, null, null,
                null)

        try {
            while (cursor.moveToNext()) {
                bc = cursorToVehicleAllocation(cursor)
            }
        } finally {
            cursor.close()
        }

        return bc
    }

    /**
     * Finds an allocation by its local vehicle_id, returning null when none exists.
     */
    fun getVehicleAllocation(id: Long): VehicleAllocation? {
        var bc: VehicleAllocation? = null
        val database = database
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_id = " + id, null, null, null,
                null)

        try {
            while (cursor.moveToNext()) {
                bc = cursorToVehicleAllocation(cursor)
            }
        } finally {
            cursor.close()
        }

        return bc
    }

    //get vehicle record with scanId
    fun getVehicleAllocationByScanID(scanId: String): VehicleAllocation? {
        var bc: VehicleAllocation? = null
        val database = database
        // The scan id is bound as an argument and matched exactly, with no trimming. If more than
        // one row carries it, the last one read is returned.
        val cursor = database.query("vehicle_allocation", null,
                "vehicle_scan_id = ?", arrayOf(scanId), null, null, null)
        try {
            while (cursor.moveToNext()) {
                bc = cursorToVehicleAllocation(cursor)
            }
        } finally {
            cursor.close()
        }

        return bc
    }

    fun isLabelAlreadyExist(scanId: String): Boolean {
        val database = database
        // queryNumEntries runs a COUNT with the bound scan id, so the result is true as soon as
        // one row already uses it.
        val count = DatabaseUtils.queryNumEntries(database, "vehicle_allocation", "vehicle_scan_id = ?", arrayOf(scanId))
        return count > 0
    }

    fun deleteVehicleAllocation(jobId: Long, id: Long) {
        // Deletes only when the row belongs to the given job. A mismatched pair deletes nothing
        // and raises no error.
        database.delete("vehicle_allocation", "vehicle_job_id = " + jobId + " AND "
                + "vehicle_id = " + id, null)
    }

    fun deleteVehicleAllocation(id: Long) {
        database.delete("vehicle_allocation",
                "vehicle_id = " + id, null)

    }

    /**
     * Deletes every allocation of one task within one job, leaving the job's other tasks
     * untouched.
     */
    fun deleteAllVehicleAllocation(jobId: Long, taskId: Long) {
        database.delete("vehicle_allocation", "vehicle_job_id = " + jobId + " AND "
                + "vehicle_task_id = " + taskId, null)
    }


    /**
     * Reads columns by name, and getColumnIndexOrThrow throws IllegalArgumentException when a
     * column is missing from the projection. Only cursors queried with all columns (a null
     * projection) can be passed here, not the vehicle_id-only cursor from
     * getAllVehicleAllocationIds.
     */
    fun cursorToVehicleAllocation(cursor: Cursor): VehicleAllocation {
        val vehicleAllocation = VehicleAllocation()

        vehicleAllocation.id = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"))
        vehicleAllocation.remoteId = (cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_remote_id")))
        vehicleAllocation.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_job_id"))
        vehicleAllocation.taskId = (cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_task_id")))
        vehicleAllocation.importId = (cursor.getLong(cursor.getColumnIndexOrThrow("import_vehicle_id")))
        vehicleAllocation.vehicleName = (cursor.getString(cursor.getColumnIndexOrThrow("vehicle_name")))
        vehicleAllocation.vehicleNumber = (cursor.getString(cursor.getColumnIndexOrThrow("vehicle_number")))
        vehicleAllocation.driverName = (cursor.getString(cursor.getColumnIndexOrThrow("vehicle_driver_name")))
        vehicleAllocation.driverMobile = (cursor.getString(cursor.getColumnIndexOrThrow("vehicle_driver_mobile")))
        vehicleAllocation.cost = (cursor.getFloat(cursor.getColumnIndexOrThrow("vehicle_cost")))

        vehicleAllocation.description = (cursor.getString(cursor.getColumnIndexOrThrow("vehicle_desc")))
        vehicleAllocation.isContract = (cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_is_contract")))
        vehicleAllocation.date = (cursor.getString(cursor.getColumnIndexOrThrow("vehicle_date")))
        vehicleAllocation.scanId = (cursor.getString(cursor.getColumnIndexOrThrow("vehicle_scan_id")))

        return vehicleAllocation
    }

    /**
     * True when the job has at least one allocation row, counted without loading any rows.
     */
    fun isJobHavingVehicles(current_job_id: Long): Boolean {
        val database = database
        val count = DatabaseUtils.queryNumEntries(database,
                "vehicle_allocation",
                "vehicle_job_id = " + current_job_id)
        return count > 0
    }

    /**
     * Stores the given value as the row's scan id as passed, with none of the blank check the
     * create and update paths apply. An unknown vehicleId updates nothing.
     */
    fun updateVehicleScanId(trim: String, vehicleId: Long) {

            val values = ContentValues()
            values.put("vehicle_scan_id", trim)

            val database = database
            database.update("vehicle_allocation", values,
                    "vehicle_id = " + vehicleId, null)
    }
}
