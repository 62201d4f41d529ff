/*
 * Reads and writes rows of the "task" table through the inherited `database` handle. cursorToTask
 * turns each row into a Task, and createTask and updateTask turn a Task back into ContentValues.
 * Every query opens a cursor, walks it row by row and closes it before returning. The single-row
 * lookups return null or -1 when nothing matches. getPreviousTasks and deleteTask cast `mContext`
 * to SurveyApp, so this class must be built with the application context.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.SurveyApp

import java.util.ArrayList

/**
 * `database` and `mContext` are not declared here and come from BaseDataSource, which receives the
 * Context and JobDbHelper passed in.
 */
class TaskDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * Returns every task row ordered by job_id ascending, the last argument of query. An empty
     * table gives an empty list, not null.
     */
    fun getAllTask(): List<Task> {
        val tasks: MutableList<Task> = ArrayList()
        val cursor = database.query(
            "task",
            null, null, null,
            null, null, "job_id"
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val task = cursorToTask(cursor)
                // cursorToTask returns null only for a null or empty cursor, and the count check
                // above rules both out, so this !! holds.
                tasks.add(task!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return tasks
    }


    /**
     * selectedIds is placed as-is inside the IN clause, so it must already be a comma-separated id
     * list; for example "3,7,9" yields WHERE job_id IN (3,7,9).
     */
    fun getTaskForSelectedJobs(selectedIds: String): ArrayList<Task> {
        val tasks = ArrayList<Task>()
        val cursor = database.rawQuery(
            "SELECT * FROM task " +
                    "WHERE job_id IN ($selectedIds)", null
        )
        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val task = cursorToTask(cursor)
                tasks.add(task!!)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return tasks
    }

    /**
     * Collects tasks of job jobId whose _id is below taskId; taskId 12 with jobId 4 matches rows
     * of job 4 with _id 1 to 11. No ORDER BY is given, so row order is not fixed.
     */
    fun getPreviousTasks(taskId: Long, jobId: Long): List<Task> {
        // The cast throws ClassCastException if mContext is not the SurveyApp instance.
        val app = (mContext as SurveyApp)
        val tasks: MutableList<Task> = ArrayList()
        val cursor = database.query(
            "task",
            null, "job_id = " + jobId + " AND _id < " + taskId,
            null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val taskIdNew =
                    cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                // Only _id is read from each row, and the full Task is loaded by a separate
                // getTask query per row. A null result there makes the !! throw.
                val task = app.mTaskDataSource.getTask(taskIdNew)
                tasks.add(task!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return tasks
    }

    /**
     * Returns the new row id. insertOrThrow throws SQLException on failure instead of returning
     * -1.
     */
    fun createTask(task: Task): Long {
        val values = ContentValues()
        val survey_id = task.getSurvey_id()
        val jobId = task.getJobId()
        val taskType = task.taskType
        val remoteId = task.getRemoteId()
        val executionType = task.getExecutionType()
        val taskName = task.getTaskName()
        val executionDate = task.getExecutionDate()
        val multipleExecutionDates = task.getMultipleExecutionDates()
        val budgetAmt = task.getBudgetAmt()
        val description = task.getDescription()
        val driverName = task.getDriverName()
        val driverMobNo = task.getDriverMobNo()
        val lorryNo = task.getLorryNo()
        val genrlTaskRemarks = task.getGenrlTaskRemarks()

        values.put("survey_id", survey_id)

        // A job id of 0 or less leaves job_id out of the insert, so the column takes its table
        // default.
        if (jobId > 0) {
            values.put("job_id", jobId)
        }

        values.put("task_type", taskType)

        // remote_id is written for values of 0 and above; -1 or lower leaves it unset.
        if (remoteId > -1) {
            values.put("remote_id", remoteId)
        }

        // Each text field is stored only if something other than spaces or control characters
        // remains after trimming, so null, "" and "   " all leave the column unset.
        if (executionType != null && !executionType.trim { it <= ' ' }.isEmpty()) {
            values.put("execution_type", executionType)
        }
        if (taskName != null && !taskName.trim { it <= ' ' }.isEmpty()) {
            values.put("task_name", taskName)
        }
        if (executionDate != null && !executionDate.trim { it <= ' ' }.isEmpty()) {
            values.put("task_date", executionDate)
        }
        if (multipleExecutionDates != null && !multipleExecutionDates.trim { it <= ' ' }
                .isEmpty()) {
            values.put("task_multi_date", multipleExecutionDates)
        }
        // Zero or negative amounts are stored as 0.0f: -5.0 becomes 0.0, while 12.5 is kept.
        if (budgetAmt > 0) {
            values.put("task_amount", budgetAmt)
        } else {
            values.put("task_amount", 0.0f)
        }
        if (description != null && !description.trim { it <= ' ' }.isEmpty()) {
            values.put("task_description", description)
        }

        if (genrlTaskRemarks != null && !genrlTaskRemarks.trim { it <= ' ' }.isEmpty()) {
            values.put("task_general_remarks", genrlTaskRemarks)
        }

        if (driverName != null && !driverName.trim { it <= ' ' }.isEmpty()) {
            values.put("task_driver_name", driverName)
        }
        if (driverMobNo != null && !driverMobNo.trim { it <= ' ' }.isEmpty()) {
            values.put("task_driver_mob_no", driverMobNo)
        }
        if (lorryNo != null && !lorryNo.trim { it <= ' ' }.isEmpty()) {
            values.put("task_lorry_no", lorryNo)
        }
        // Unlike the other text fields, a null type is written as an empty string rather than left
        // out, and a blank non-null type is written unchanged.
        val type = task.getType()
        if (type != null) {
            values.put("task_type_type", type)
        } else {
            values.put("task_type_type", "")
        }
        // Warehouse ids of 0 or less are written as 0, so the column is always set.
        if (task.getWarehouseId() > 0) {
            values.put("task_warehouse", task.getWarehouseId())
        } else {
            values.put("task_warehouse", 0)
        }
        val taskId = database.insertOrThrow("task", null, values)
        val cursor = database.query(
            "task",
            null, null, null, null, null, null
        )
        cursor.moveToLast()
        cursor.close()
        return taskId
    }

    /**
     * Writes the same column mapping as createTask into the row whose _id equals task.getId().
     * Fields that fail their check are left out of values, so the stored column keeps its old
     * content; a blank string can never clear it.
     */
    fun updateTask(task: Task) {
        val values = ContentValues()
        val survey_id = task.getSurvey_id()
        val jobId = task.getJobId()
        val remoteId = task.getRemoteId()
        val taskType = task.taskType
        val executionType = task.getExecutionType()
        val taskName = task.getTaskName()
        val executionDate = task.getExecutionDate()
        val multipleExecutionDates = task.getMultipleExecutionDates()
        val budgetAmt = task.getBudgetAmt()
        val description = task.getDescription()
        val driverName = task.getDriverName()
        val driverMobNo = task.getDriverMobNo()
        val lorryNo = task.getLorryNo()
        val genrlTaskRemarks = task.getGenrlTaskRemarks()

        // Unlike createTask, survey_id is written only when it is positive.
        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        }
        if (jobId > 0) {
            values.put("job_id", jobId)
        }

        values.put("task_type", taskType)

        if (remoteId > -1) {
            values.put("remote_id", remoteId)
        }
        if (executionType != null && !executionType.trim { it <= ' ' }.isEmpty()) {
            values.put("execution_type", executionType)
        }
        if (taskName != null && !taskName.trim { it <= ' ' }.isEmpty()) {
            values.put("task_name", taskName)
        }
        if (executionDate != null && !executionDate.trim { it <= ' ' }.isEmpty()) {
            values.put("task_date", executionDate)
        }
        if (multipleExecutionDates != null && !multipleExecutionDates.trim { it <= ' ' }
                .isEmpty()) {
            values.put("task_multi_date", multipleExecutionDates)
        }
        // Unlike the text fields, a non-positive amount still overwrites the stored value, with
        // 0.0f.
        if (budgetAmt > 0) {
            values.put("task_amount", budgetAmt)
        } else {
            values.put("task_amount", 0.0f)
        }
        if (description != null && !description.trim { it <= ' ' }.isEmpty()) {
            values.put("task_description", description)
        }
        if (driverName != null && !driverName.trim { it <= ' ' }.isEmpty()) {
            values.put("task_driver_name", driverName)
        }
        if (genrlTaskRemarks != null && !genrlTaskRemarks.trim { it <= ' ' }.isEmpty()) {
            values.put("task_general_remarks", genrlTaskRemarks)
        }
        if (driverMobNo != null && !driverMobNo.trim { it <= ' ' }.isEmpty()) {
            values.put("task_driver_mob_no", driverMobNo)
        }
        if (lorryNo != null && !lorryNo.trim { it <= ' ' }.isEmpty()) {
            values.put("task_lorry_no", lorryNo)
        }
        val type = task.getType()
        if (type != null) {
            values.put("task_type_type", type)
        } else {
            values.put("task_type_type", "")
        }
        if (task.getWarehouseId() > 0) {
            values.put("task_warehouse", task.getWarehouseId())
        } else {
            values.put("task_warehouse", 0)
        }
        // If no row has this _id, nothing changes. The row count returned by update is the only
        // sign of this, so the call completes without error.
        database.update("task", values, "_id = " + task.getId(), null)
        val cursor = database.query(
            "task",
            null, "_id = " + task.getId(),
            null, null, null, null
        )
        cursor.moveToLast()
        cursor.close()
    }

    /**
     * Removes every task of the job in one statement. A job without tasks deletes nothing and
     * raises no error.
     */
    fun deleteTasks(jobId: Long) {
        database.delete(
            "task", "job_id = " + jobId,
            null
        )
    }

    /**
     * Prints the id to standard output, then deletes the one row whose _id matches the task's id.
     */
    fun deleteTask(task: Task) {
        val id = task.getId()
        val app = (mContext as SurveyApp)
        println("item deleted with id: $id")
        database.delete(
            "task", "_id = " + id,
            null
        )
    }

    /**
     * taskName is matched against the task_type column. Both values are bound as strings through
     * the ? placeholders, and any matching row gives true.
     */
    fun isTaskAvailable(jobId: Long, taskName: Int): Boolean {
        val cursor = database.query(
            "task",
            null, "job_id =? AND task_type =? ",
            arrayOf(
                jobId.toString(),
                taskName.toString()
            ), null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.close()
            return true
        }
        cursor.close()
        return false
    }

    /**
     * Returns null rather than an empty list when the job has no tasks, so callers must check for
     * null. tasks is set to null only in the else branch, so the !! inside the loop holds.
     */
    fun getAllTasks(jobId: Long): ArrayList<Task>? {
        var tasks: ArrayList<Task>? = ArrayList()
        val cursor = database.query(
            "task",
            null, "job_id = " + jobId,
            null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val task = cursorToTask(cursor)
                tasks!!.add(task!!)
                cursor.moveToNext()
            }
        } else {
            tasks = null
        }
        cursor.close()
        return tasks
    }

    /**
     * The loop keeps the last row it reads. With no matching _id, task stays null and null is
     * returned.
     */
    fun getTask(task_id: Long): Task? {
        var task: Task? = null
        val cursor = database.query(
            "task", null,
            "_id = " + task_id, null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                task = cursorToTask(cursor)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return task
    }

    /**
     * If several rows share this remote_id, the last row the cursor returns wins. No match returns
     * null.
     */
    fun getTaskByremoteId(id: Long): Task? {
        var task: Task? = null
        val cursor = database.query(
            "task", null,
            "remote_id = " + id, null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                task = cursorToTask(cursor)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return task
    }

    /**
     * Returns the _id of the first row with job_id equal to id and task_type equal to name, read
     * as an Int, or -1 when there is no such row.
     */
    fun getTaskIdByName(name: Int, id: Long): Int {
        var taskId = -1
        val cursor = database.query(
            "task",
            null, "job_id = " + id + " AND task_type = " + name,
            null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            taskId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        }
        cursor.close()
        return taskId
    }

    /**
     * Maps the cursor's current row to a Task without moving the cursor, so callers position it
     * first. getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
     * result, and each query here selects all columns with a null projection.
     */
    private fun cursorToTask(cursor: Cursor?): Task? {
        if (cursor != null) {
            if (cursor.count > 0) {
                val task = Task()
                task.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
                task.setJobId(cursor.getLong(cursor.getColumnIndexOrThrow("job_id")))
                task.setSurvey_id(cursor.getLong(cursor.getColumnIndexOrThrow("survey_id")))
                task.setTaskType(cursor.getInt(cursor.getColumnIndexOrThrow("task_type")))
                task.setRemoteId(cursor.getLong(cursor.getColumnIndexOrThrow("remote_id")))
                // getString yields null for a NULL column, so text fields skipped on insert come
                // back as null.
                task.setExecutionType(cursor.getString(cursor.getColumnIndexOrThrow("execution_type")))
                task.setTaskName(cursor.getString(cursor.getColumnIndexOrThrow("task_name")))
                task.setExecutionDate(cursor.getString(cursor.getColumnIndexOrThrow("task_date")))
                task.setMultipleExecutionDates(cursor.getString(cursor.getColumnIndexOrThrow("task_multi_date")))
                task.setBudgetAmt(cursor.getFloat(cursor.getColumnIndexOrThrow("task_amount")))
                task.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("task_description")))
                task.setDriverName(cursor.getString(cursor.getColumnIndexOrThrow("task_driver_name")))
                task.setGenrlTaskRemarks(cursor.getString(cursor.getColumnIndexOrThrow("task_general_remarks")))
                task.setDriverMobNo(cursor.getString(cursor.getColumnIndexOrThrow("task_driver_mob_no")))
                task.setLorryNo(cursor.getString(cursor.getColumnIndexOrThrow("task_lorry_no")))
                task.setType(cursor.getString(cursor.getColumnIndexOrThrow("task_type_type")))
                task.setWarehouseId(cursor.getLong(cursor.getColumnIndexOrThrow("task_warehouse")))
                return task
            }
        }
        return null
    }
}
