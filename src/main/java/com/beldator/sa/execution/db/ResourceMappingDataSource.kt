/*
 * Stores and reads rows of the resource_mapping table, each linking one job and task to a
 * manpower, vehicle and equipment id. createResourceMapping writes -1 for any negative id, the id
 * getters then drop zero values, and the is...AssociatedWithTask checks treat a task id above -1
 * as a real task link. Every full-row read goes through cursorToResouceAllocation, so those
 * queries must return every column. Each WHERE clause is built by concatenating the numeric
 * arguments, and every reading method opens and closes its own cursor on the database inherited
 * from BaseDataSource.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class ResourceMappingDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    /**
     * Inserts one row holding all five ids and writes -1 in place of any negative id. For example,
     * taskId -3 is stored as -1, while 0 and any positive id are stored unchanged.
     */
    fun createResourceMapping(resourceMapping: ResourceMapping) {
        val values = ContentValues()

        if (resourceMapping.jobId > -1) {
            values.put("resource_job_id", resourceMapping.jobId)
        } else {
            values.put("resource_job_id", -1)
        }
        if (resourceMapping.taskId > -1)
            values.put("resource_task_id", resourceMapping.taskId)
        else
            values.put("resource_task_id", -1)
        if (resourceMapping.manPowerId > -1)
            values.put("resource_manpower_id", resourceMapping.manPowerId)
        else
            values.put("resource_manpower_id", -1)
        if (resourceMapping.vehicleAllocationId > -1)
            values.put("resource_vehicle_id", resourceMapping.vehicleAllocationId)
        else
            values.put("resource_vehicle_id", -1)
        if (resourceMapping.equipmentId > -1)
            values.put("resource_equipment_id", resourceMapping.equipmentId)
        else
            values.put("resource_equipment_id", -1)
        database.insert("resource_mapping", null, values)
    }

    /**
     * Returns the manpower id of every row for this job and task. The array is sized to the row
     * count before zero ids are skipped. With rows 4, 0, 9 the result is [4, 9, 0]: kept ids come
     * first in cursor order and skipped slots stay 0 at the end. Duplicates are kept.
     */
    fun getAllManPowerId(jobId: Long, taskId: Long): LongArray {
        val cursor = database.query("resource_mapping", arrayOf("resource_manpower_id"), "resource_job_id" + " = " + jobId + " AND " + "resource_task_id" + " = " + taskId, null, null, null, null)
        val resourceIds = LongArray(cursor.count)
        var i = 0
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                // Only zero is skipped; a -1 stored by createResourceMapping passes this check and
                // is returned.
                if (id != 0L) {
                    resourceIds[i] = id
                    i++
                }
            }
        } finally {
            cursor.close()
        }
        return resourceIds
    }

    /**
     * Removes every mapping row of the job, whatever its task.
     */
    fun deleteResourceMapping(jobId: Long) {
        database.delete("resource_mapping", "resource_job_id" + " = " + jobId, null)
    }

    /**
     * Collects every row of the job, walking from the last row back to the first, so the list
     * comes out in reverse of the query's row order. An empty result gives an empty list.
     */
    fun getAllMapping(jobId: Long?): ArrayList<ResourceMapping> {
        val resourceMapping = ArrayList<ResourceMapping>()
        val cursor = database.query("resource_mapping", null, "resource_job_id" + " = " + jobId, null, null, null, null)

        val total = cursor.count

        if (total > 0) {
            cursor.moveToLast()

            // isBeforeFirst becomes true once moveToPrevious steps past the first row, which ends
            // the loop.
            while (!cursor.isBeforeFirst) {
                val resourcea = cursorToResouceAllocation(cursor)
                resourceMapping.add(resourcea)
                cursor.moveToPrevious()
            }
        }
        cursor.close()
        return resourceMapping
    }

    /**
     * Builds the mapping from the first row matching both job and task, or a blank mapping when
     * none matches.
     */
    fun getMapping(jobId: Long?, taskId: Long): ResourceMapping {
        val cursor = database.query("resource_mapping", null, "resource_job_id" + " = " + jobId + " AND " + "resource_task_id" + " = " + taskId, null, null, null, null)
        val resourcea = if (cursor.moveToFirst()) cursorToResouceAllocation(cursor) else ResourceMapping()
        cursor.close()
        return resourcea
    }

    /**
     * Works the same way as the manpower version but for vehicle ids: zero ids are skipped,
     * trailing slots are left 0 and duplicates are kept.
     */
    fun getAllVehicleAllocationId(jobId: Long, taskId: Long): LongArray {
        val cursor = database.query("resource_mapping", arrayOf("resource_vehicle_id"), "resource_job_id" + " = " + jobId + " AND " + "resource_task_id" + " = " + taskId, null, null, null, null)
        val resourceIds = LongArray(cursor.count)
        var i = 0
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                if (id != 0L) {
                    resourceIds[i] = id
                    i++
                }
            }
        } finally {
            cursor.close()
        }
        return resourceIds
    }

    /**
     * Works the same way for equipment ids of one job and task.
     */
    fun getAllEquipmentId(jobId: Long, taskId: Long): LongArray {
        val cursor = database.query("resource_mapping", arrayOf("resource_equipment_id"), "resource_job_id" + " = " + jobId + " AND " + "resource_task_id" + " = " + taskId, null, null, null, null)
        val resourceIds = LongArray(cursor.count)
        var i = 0
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                if (id != 0L) {
                    resourceIds[i] = id
                    i++
                }
            }
        } finally {
            cursor.close()
        }
        return resourceIds
    }

    /**
     * Job-wide manpower ids. The leading true makes the query SELECT DISTINCT, so each id appears
     * once. Zero ids are then skipped, which leaves 0 in the unused tail.
     */
    fun getAllManPowerId(jobId: Long): LongArray {
        val cursor = database.query(true, "resource_mapping", arrayOf("resource_manpower_id"), "resource_job_id" + " = " + jobId, null, null, null, null, null)
        val resourceIds = LongArray(cursor.count)
        var i = 0
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("resource_manpower_id"))
                if (id != 0L) {
                    resourceIds[i] = id
                    i++
                }
            }
        } finally {
            cursor.close()
        }
        return resourceIds
    }

    /**
     * Job-wide vehicle ids, returned once each through SELECT DISTINCT, with zeros skipped.
     */
    fun getAllVehicleAllocationId(jobId: Long): LongArray {
        val cursor = database.query(true, "resource_mapping", arrayOf("resource_vehicle_id"), "resource_job_id" + " = " + jobId, null, null, null, null, null)
        val resourceIds = LongArray(cursor.count)
        var i = 0
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("resource_vehicle_id"))
                if (id != 0L) {
                    resourceIds[i] = id
                    i++
                }
            }
        } finally {
            cursor.close()
        }
        return resourceIds
    }

    /**
     * Job-wide equipment ids without DISTINCT; duplicates are instead dropped in the loop by
     * scanning the whole array before adding.
     */
    fun getAllEquipmentId(jobId: Long): LongArray {
        var proposetoAdd: Boolean
        val cursor = database.query("resource_mapping", arrayOf("resource_equipment_id"), "resource_job_id" + " = " + jobId, null, null, null, null)
        val resourceIds = LongArray(cursor.count)
        var i = 0
        try {
            while (cursor.moveToNext()) {
                val equipId = cursor.getLong(cursor.getColumnIndexOrThrow("resource_equipment_id"))
                // skip ids that are already in the result
                proposetoAdd = true
                if (equipId != 0L) {
                    // The scan also reads the unfilled tail, which holds 0, but a zero id never
                    // gets this far. With rows 5, 5, 8 the result is [5, 8, 0].
                    if (resourceIds.isNotEmpty()) {
                        for (value in resourceIds) {
                            if (value == equipId)
                                proposetoAdd = false
                        }
                        if (proposetoAdd) {
                            resourceIds[i] = equipId
                            i++
                        }
                        proposetoAdd = true
                    } else {
                        resourceIds[i] = equipId
                        i++
                    }
                }
            }
        } finally {
            cursor.close()
        }
        return resourceIds
    }

    /**
     * Returns every full row of the job that uses this manpower id, in query order and across all
     * tasks.
     */
    fun getResourceByManID(jobID: Long, manPowerId: Long): List<ResourceMapping> {
        val mapping = ArrayList<ResourceMapping>()
        val cursor = database.query("resource_mapping", null, "resource_manpower_id" + " = " + manPowerId + " AND " + "resource_job_id" + " = " + jobID, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val entry = cursorToResouceAllocation(cursor)
                if (entry != null)
                    mapping.add(entry)
            }
        } finally {
            cursor.close()
        }
        return mapping
    }

    /**
     * Returns the same kind of row list, keyed by equipment id.
     */
    fun getResourceByEquipID(jobID: Long, eqipId: Long): List<ResourceMapping> {
        val mapping = ArrayList<ResourceMapping>()
        val cursor = database.query("resource_mapping", null, "resource_equipment_id" + " = " + eqipId + " AND " + "resource_job_id" + " = " + jobID, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val entry = cursorToResouceAllocation(cursor)
                if (entry != null)
                    mapping.add(entry)
            }
        } finally {
            cursor.close()
        }
        return mapping
    }

    /**
     * Returns the same kind of row list, keyed by vehicle id.
     */
    fun getResourceByVehID(jobID: Long, vehId: Long): List<ResourceMapping> {
        val mapping = ArrayList<ResourceMapping>()
        val cursor = database.query("resource_mapping", null, "resource_vehicle_id" + " = " + vehId + " AND " + "resource_job_id" + " = " + jobID, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val entry = cursorToResouceAllocation(cursor)
                if (entry != null)
                    mapping.add(entry)
            }
        } finally {
            cursor.close()
        }
        return mapping
    }

    /**
     * Builds a mapping from the cursor's current row by reading all five id columns by name.
     * getColumnIndexOrThrow throws if the query did not select them, which is why callers pass a
     * null projection.
     */
    private fun cursorToResouceAllocation(cursor: Cursor): ResourceMapping {
        val mapping = ResourceMapping()
        mapping.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("resource_job_id"))
        mapping.manPowerId = cursor.getLong(cursor.getColumnIndexOrThrow("resource_manpower_id"))
        mapping.equipmentId = cursor.getLong(cursor.getColumnIndexOrThrow("resource_equipment_id"))
        mapping.vehicleAllocationId = cursor.getLong(cursor.getColumnIndexOrThrow("resource_vehicle_id"))
        mapping.taskId = cursor.getLong(cursor.getColumnIndexOrThrow("resource_task_id"))
        return mapping
    }

    //this is only use for checking if the manpower is associated with a task or not
    //should renamed this to is ManPower Associated to task in this job
    fun isManPowerAssociatedWithTask(jobID: Long, manPowerId: Long): Boolean {
        // Returns true as soon as any row for this manpower and job has a task id above -1,
        // meaning a task was given rather than the -1 written for none. No rows, or only -1 rows,
        // give false.
        val cursor = database.query("resource_mapping", arrayOf("resource_task_id"), "resource_manpower_id" + " = " + manPowerId + " AND " + "resource_job_id" + " = " + jobID, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val taskID = cursor.getLong(0)
                if (taskID > -1) {
                    // Returning inside try still runs the finally block, so the cursor is closed.
                    return true
                }
            }
        } finally {
            cursor.close()
        }
        return false
    }

    /**
     * Uses the same rule for a vehicle: any row with a task id above -1 counts.
     */
    fun isVehicleAssociatedWithTask(jobID: Long, vehicleId: Long): Boolean {
        val cursor = database.query("resource_mapping", arrayOf("resource_task_id"), "resource_vehicle_id" + " = " + vehicleId + " AND " + "resource_job_id" + " = " + jobID, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val taskID = cursor.getLong(0)
                if (taskID > -1) {
                    return true
                }
            }
        } finally {
            cursor.close()
        }
        return false
    }

    /**
     * Uses the same rule for equipment.
     */
    fun isEquipmentAssociatedWithTask(jobID: Long, equipmentId: Long): Boolean {
        val cursor = database.query("resource_mapping", arrayOf("resource_task_id"), "resource_equipment_id" + " = " + equipmentId + " AND " + "resource_job_id" + " = " + jobID, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val taskID = cursor.getLong(0)
                if (taskID > -1) {
                    return true
                }
            }
        } finally {
            cursor.close()
        }
        return false
    }

    //for deleting all manpower , vehicle and equipment mappings for a perticular task in a job
    fun deleteAllIds(jobId: Long, taskId: Long) {
        // Only rows matching both ids are removed. The job's rows under other tasks, including
        // those stored with task -1, stay.
        database.delete("resource_mapping", "resource_job_id" + " = " + jobId + " AND " + "resource_task_id" + " = " + taskId, null)
    }

    //get all resources
    fun getAllResources(jobID: Long): ArrayList<ResourceMapping> {
        val resources = ArrayList<ResourceMapping>()
        val cursor = database.query("resource_mapping", null, "resource_job_id" + " = " + jobID, null, null, null, null)
        try {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                resources.add(cursorToResouceAllocation(cursor))
                cursor.moveToNext()
            }
        } finally {
            cursor.close()
        }
        return resources
    }
}
