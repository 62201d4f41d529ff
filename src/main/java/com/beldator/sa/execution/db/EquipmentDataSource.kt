/*
 * Reads and writes rows of the "equipment" table, each tied to a job through equipment_job_id and
 * to a task through equipment_task_id. createEquipment and updateEquipment normalise cost,
 * contract flag, remote id, description and date before building a ContentValues. Every read maps
 * rows through cursorToEquipment, which finds each column by name. Lookups filter by job, by job
 * and task, by a caller-built id list or by a single equipment id, and the deletes use the same
 * filters.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

/**
 * Data source for handling {@link Equipment} database operations.
 *
 */
class EquipmentDataSource(
    context: Context,
    surveyDbHelper: JobDbHelper
) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Returns every equipment row sorted by equipment_job_id, or an empty list when the table is
     * empty.
     */
    val allEquipment: List<Equipment>
        get() {
            val equipmentList: MutableList<Equipment> = ArrayList<Equipment>()
            val cursor: Cursor = database!!.query(
                "equipment", null, null,
                null, null, null, "equipment_job_id"
            )
            if (cursor.getCount() > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast()) {
                    val equipment = cursorToEquipment(cursor)
                    equipmentList.add(equipment)
                    cursor.moveToNext()
                }
            }
            cursor.close()
            return equipmentList
        }

    /**
     * selectedIds is placed verbatim between the IN parentheses, so it must be a comma-separated
     * list of numeric job ids; for example, "4,9" yields WHERE equipment_job_id IN (4,9). Matching
     * rows come back in the database's own order.
     */
    fun getEquipmentForSelectedJobs(selectedIds: String): ArrayList<Equipment> {
        val equipmentList: ArrayList<Equipment> = ArrayList<Equipment>()
        val sql: String = "SELECT * " +
                "FROM equipment " +
                "WHERE equipment_job_id " +
                "IN (" + selectedIds + ")"
        val cursor: Cursor = database!!
            .rawQuery(sql, null)
        if (cursor != null && cursor.moveToFirst()) {
            do {
                equipmentList.add(cursorToEquipment(cursor))
            } while (cursor.moveToNext())
        }
        if (cursor != null) cursor.close()
        return equipmentList
    }

    /**
     * Normalises the fields before the insert. A remote id is stored only when it is 0 or greater,
     * and the contract flag is stored as given when positive, otherwise as 0. Returns the new row
     * id; insertOrThrow throws SQLException instead of returning -1.
     */
    fun createEquipment(equipment: Equipment): Long {
        val values = ContentValues()
        val jobId: Long = equipment.getJobId()
        val taskId: Long = equipment.getTaskId()
        val eqptName: String? = equipment.getEquipmentName()
        val eqptModel: String? = equipment.getEquipmentModel()
        val eqptCost: Float = equipment.getCost()
        val description: String? = equipment.getDescription()
        val date: String? = equipment.getDate()

        val remoteEquptId : Long = equipment.getRemoteId();

        val isContract : Int = equipment.isContract()

        values.put("equipment_task_id", taskId)
        values.put("equipment_job_id", jobId)

        if (eqptName != null) values.put("equipment_name", eqptName)
        if (eqptModel != null) values.put("equipment_model", eqptModel)
        // A cost of zero or below is written as 0.0; for example, -5.0 becomes 0.0, so negative
        // costs never reach the table.
        if (eqptCost > 0.0f) values.put("equipment_cost", eqptCost)
        else values.put("equipment_cost", 0.0f);
        
        if(remoteEquptId > -1)
            values.put("equipment_remote_id",remoteEquptId);
        
        if(isContract>0)
            values.put("equipment_is_contract",isContract);
        else values.put("equipment_is_contract",0);

        // A null or blank description is stored as a single space rather than left out;
        // updateEquipment does not do this.
        if(description == null) {
            values.put("equipment_desc"," ");
        }else {
            if (description.trim { it <= ' ' }.length>0){
                values.put("equipment_desc",description);
            }else{
                values.put("equipment_desc"," ");
            }
        }
        // The date column is written only for a non-blank string, so a missing date leaves the
        // column at its default.
        if (date == null){
        }else{
            if (date.trim { it <= ' ' }.length>0){
                values.put("equipment_date",date);
            }
        }

        return database!!.insertOrThrow(
            "equipment", null,
            values
        )
    }

    /**
     * Rewrites the row whose equipment_id matches equipment.getId(), using the same cost, remote
     * id and contract rules as createEquipment. Unlike creation, a null or blank description or
     * date is left out, so the update keeps the stored value; for example, a description of "  "
     * leaves the old description unchanged.
     */
    fun updateEquipment(equipment: Equipment) {
        val values = ContentValues()
        val eqptId: Long = equipment.getId()
        val jobId: Long = equipment.getJobId()
        val taskId : Long = equipment.getTaskId()
        val eqptName: String? = equipment.getEquipmentName()
        val eqptModel : String? = equipment.getEquipmentModel()
        val eqptCost: Float = equipment.getCost()        
        val remoteEquptId : Long = equipment.getRemoteId();
        val description: String? = equipment.getDescription()
        val isContract: Int = equipment.isContract()
        val date: String? = equipment.getDate()
        values.put("equipment_task_id", taskId)
        values.put("equipment_job_id", jobId)
        if (eqptName != null) values.put("equipment_name", eqptName)
        if (eqptModel != null) values.put("equipment_model", eqptModel)

        // A remote id below 0 is not written, so the existing equipment_remote_id is kept.
        if(remoteEquptId > -1)
            values.put("equipment_remote_id",remoteEquptId);
        if (eqptCost > 0.0f) values.put("equipment_cost", eqptCost)
        else values.put("equipment_cost", 0.0f);
        
        if(description == null) {
        } else {
            if (description.trim { it <= ' ' }.length>0) {
                values.put("equipment_desc",description);
            }
        }
        
        if(isContract>0)
            values.put("equipment_is_contract",isContract);
        else values.put("equipment_is_contract",0);

        if (date == null){
        }else{
            if (date.trim { it <= ' ' }.length>0){
                values.put("equipment_date",date);
            }
        }

        database!!.update("equipment", values,
            "equipment_id = " + eqptId, null
        )
        val cursor: Cursor? = database!!.query(
            "equipment", null,
            "equipment_id=?", arrayOf<String>("" + eqptId), null, null, null
        )
        cursor!!.moveToLast() // should only be one record
        cursor.close()
    }

    /**
     * Returns only rows that match both the job and the task. The cursor is closed in finally even
     * if mapping throws.
     */
    fun getAllEquipment(jobId: Long, taskId: Long): List<Equipment> {
        val equipmentList: MutableList<Equipment> = ArrayList<Equipment>()
        val cursor: Cursor = database!!.query(
            "equipment", null,
            "equipment_job_id = " + jobId
                    + " AND equipment_task_id = "
                    + taskId, null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                equipmentList.add(cursorToEquipment(cursor))
            }
        } finally {
            cursor.close()
        }
        return equipmentList
    }

    /**
     * Works like the two-argument overload but across all tasks of the job, and returns an
     * ArrayList.
     */
    fun getAllEquipment(jobId: Long): ArrayList<Equipment> {
        val equipmentList: ArrayList<Equipment> = ArrayList<Equipment>()
        val cursor: Cursor = database!!.query(
            "equipment", null,
            "equipment_job_id = " + jobId, null,
            null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                equipmentList.add(cursorToEquipment(cursor))
            }
        } finally {
            cursor.close()
        }

        return equipmentList
    }

    fun getAllEquipmentForJob(jobId: Long): List<Equipment> {
        val equipmentList: MutableList<Equipment> = ArrayList<Equipment>()
        // Binds the job id and the literal -2 as arguments, so rows stored under job id -2 are
        // returned together with the job's own rows.
        val cursor: Cursor = database!!.query("equipment", null, "equipment_job_id  IN (?,?) ", arrayOf(jobId.toString(), "-2"), null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                equipmentList.add(cursorToEquipment(cursor))
            }
        } finally {
            cursor.close()
        }
        return equipmentList
    }

    /**
     * Looks up each id on its own, skips ids with no row and keeps the order of eids. A duplicate
     * id yields a duplicate entry, and a null or empty array gives an empty list.
     */
    fun getAllEquipment(eids: LongArray?): List<Equipment> {
        val equipmentList: MutableList<Equipment> = ArrayList<Equipment>()
        if ((eids != null) && (eids.size > 0)) {
            for (id in eids) {
                if (getEquipment(id) != null) {
                    equipmentList.add(getEquipment(id)!!)
                }
            }
        }
        return equipmentList
    }

    fun deleteEquipments(jobId: Long) {
        database!!.delete(
            "equipment",
            "equipment_job_id = " + jobId, null
        )
    }

    /**
     * Returns null when the equipment id exists but belongs to another job. If several rows
     * matched, the loop would keep the last.
     */
    fun getEquipment(eqptId: Long, jobId: Long): Equipment? {
        var equipment: Equipment? = null
        val cursor: Cursor = database!!.query(
            "equipment", null,
            "equipment_id = " + eqptId
                    + " AND equipment_job_id"
                    + " = " + jobId, null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                equipment = cursorToEquipment(cursor)
            }
        } finally {
            cursor.close()
        }

        return equipment
    }

    // Returns the last matching record, or null if none.
    fun getEquipment(eqptId: Long): Equipment? {
        var equipment: Equipment? = null
        val cursor: Cursor = database!!.query(
            "equipment", null,
            "equipment_id = " + eqptId, null, null,
            null, null
        )
        try {
            while (cursor.moveToNext()) {
                equipment = cursorToEquipment(cursor)
            }
        } finally {
            cursor.close()
        }
        return equipment
    }

    /**
     * Deletes nothing when eqptId belongs to a different job.
     */
    fun deleteEquipment(jobId: Long, eqptId: Long) {
        database!!.delete(
            "equipment",
            "equipment_job_id = " + jobId
                    + " AND equipment_id = "
                    + eqptId, null
        )
    }

    fun deleteEquipment(eqptId: Long) {
        database!!.delete(
            "equipment",
            "equipment_id = " + eqptId, null
        )
    }

    /**
     * Removes every row but keeps the table itself.
     */
    fun deleteEquipmentTable() {
        database!!.delete("equipment", null, null)
    }

    /**
     * Reads each column by name, so column order does not matter. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the ten columns is missing from the cursor. The cursor
     * must already be on a row.
     */
    private fun cursorToEquipment(cursor: Cursor): Equipment {
        val equipment = Equipment()
        equipment.setId(
            cursor.getLong(
                cursor.getColumnIndexOrThrow("equipment_id")
            )
        )
        equipment.setJobId(
            cursor.getLong(
                cursor.getColumnIndexOrThrow("equipment_job_id")
            )
        )
        equipment.setTaskId(
            cursor.getLong(
                cursor.getColumnIndexOrThrow("equipment_task_id")
            )
        )
        equipment.setEquipmentName(
            cursor.getString(
                cursor.getColumnIndexOrThrow("equipment_name")
            )
        )
        equipment.setEquipmentModel(
            cursor.getString(
                cursor.getColumnIndexOrThrow("equipment_model")
            )
        )
        equipment.setCost(
            cursor.getFloat(
                cursor.getColumnIndexOrThrow("equipment_cost")
            )
        )
        equipment.setRemoteId(
            cursor.getLong(
                cursor.getColumnIndexOrThrow("equipment_remote_id")
            )
        )
        equipment.setDescription(
            cursor.getString(
                cursor.getColumnIndexOrThrow("equipment_desc")
            )
        )
        equipment.setContract(
            cursor.getInt(
                cursor.getColumnIndexOrThrow("equipment_is_contract")
            )
        )
        equipment.setDate(
            cursor.getString(
                cursor.getColumnIndexOrThrow("equipment_date")
            )
        )
        return equipment
    }
}
