/*
 * Stores Checklist entries in the checklist table, where rows are found by survey id, job id,
 * address type and service type. Every write removes commas from the question and the answer
 * before storing them. cursorToChecklist maps rows back by column name. Entries tied to a survey
 * can be copied as new rows under a job with createChecklistAccordingToJob, or relinked in place
 * with updateJobIdForSurveyImport. Deletes can target a survey, a job, a type combination or the
 * whole table.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class ChecklistDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * Inserts one row per entry, with no surrounding transaction, so a failure partway through
     * leaves the earlier rows stored. A null answer throws at the !!, while a null question is
     * stored as null.
     */
    fun createChecklist(checklists: List<Checklist>) {
        for (checklist in checklists) {
            val values = ContentValues()
            values.put("survey_id", checklist.surveyId)
            values.put("job_id", checklist.jobId)
            // Commas are removed from the text, for example "Yes, fragile" is stored as "Yes
            // fragile".
            values.put("question", checklist.question?.replace(",", ""))
            values.put("address_type", checklist.addressType)
            values.put("service_type", checklist.serviceType)
            values.put("answer", checklist.answer!!.replace(",", ""))
            values.put("check_flag", if (checklist.isCheckFlag) 1 else 0)
            values.put("remote_id", checklist.remoteId)
            database.insertOrThrow("checklist", null, values)
            val cursor = database.query("checklist", null, null, null, null, null, null)
            cursor.moveToLast()

            cursor.close()
        }
    }

    /**
     * Each entry overwrites the rows of its survey, address type, service type and question. A
     * null question or answer throws.
     */
    fun updateChecklist(checklists: List<Checklist>) {
        for (checklist in checklists) {
            val values = ContentValues()
            values.put("survey_id", checklist.surveyId)
            values.put("job_id", checklist.jobId)
            values.put("question", checklist.question!!.replace(",", ""))
            values.put("address_type", checklist.addressType)
            values.put("service_type", checklist.serviceType)
            values.put("answer", checklist.answer!!.replace(",", ""))
            values.put("check_flag", if (checklist.isCheckFlag) 1 else 0)
            values.put("remote_id", checklist.remoteId)
            // The question argument is read back from values, so it is the comma-free text the
            // create methods stored; the raw question would miss any text that contains a comma.
            // When no row matches, nothing is inserted and zero rows change.
            database.update("checklist", values, "survey_id = ? AND address_type = ? AND service_type = ? AND question = ?",
                arrayOf(checklist.surveyId.toString(), checklist.addressType.toString(), checklist.serviceType.toString(), values.getAsString("question")))
            val cursor = database.query(
                "checklist", null,
                "survey_id = " + checklist.surveyId, null, null, null, null, null
            )
            cursor.moveToLast()

            cursor.close()
        }
    }


    fun deleteChecklist(surveyId: Long) {
        // Removes every row of the survey, across all jobs and types.
        database.delete("checklist", "survey_id = $surveyId", null)
    }

    fun deleteChecklistByJobId(jobId: Long) {
        database.delete("checklist", "job_id = $jobId", null)
    }


    fun deleteAllCheckList() {
        database.delete("checklist", null, null)
    }

    /**
     * Removes only the rows that match all three of survey, address type and service type.
     */
    fun deleteChecklistForSurvey(surveyId: Long, addressType: Int, serviceType: Int) {
        database.delete(
            "checklist",
            "address_type = $addressType AND service_type = $serviceType AND survey_id = $surveyId", null
        )
    }

    /**
     * Unlike the survey variant, ignores service type, so every service type under the address
     * type is removed for the job.
     */
    fun deleteChecklistForJob(jobId: Long, addressType: Int) {
        database.delete("checklist", "address_type = $addressType AND job_id = $jobId", null)
    }

    /**
     * Returns an empty list when nothing matches; the !! holds because rows are only read from a
     * non-empty cursor.
     */
    fun getAllChecklistForSurvey(surveyId: Long, addressType: Int, serviceType: Int): ArrayList<Checklist> {
        val checklists = ArrayList<Checklist>()
        val cursor = database.query(
            "checklist", null, "address_type = " + addressType + " AND service_type = "
                    + serviceType + " AND survey_id = " + surveyId, null, null, null, null
        )

        cursor.moveToFirst()
        while (cursor.isAfterLast == false) {
            val checklist = cursorToChecklist(cursor)
            checklists.add(checklist!!)
            cursor.moveToNext()
        }
        cursor.close()
        return checklists
    }

    /**
     * Filters the same way as getAllChecklistForSurvey, but by job_id instead of survey_id.
     */
    fun getAllChecklistForJob(jobId: Long, addressType: Int, serviceType: Int): ArrayList<Checklist> {
        val checklists = ArrayList<Checklist>()
        val cursor = database.query(
            "checklist", null, "address_type = " + addressType + " AND service_type = "
                    + serviceType + " AND job_id = " + jobId, null, null, null, null
        )

        cursor.moveToFirst()
        while (cursor.isAfterLast == false) {
            val checklist = cursorToChecklist(cursor)
            checklists.add(checklist!!)
            cursor.moveToNext()
        }
        cursor.close()
        return checklists
    }

    /**
     * Also sets jobId on each passed entry in memory. The update touches every row of that entry's
     * survey, not only its question, so several entries from one survey repeat the same update.
     */
    fun updateJobIdForSurveyImport(jobId: Long, checkLists: List<Checklist>) {
        for (checklist in checkLists) {
            val values = ContentValues()
            checklist.jobId = jobId
            values.put("job_id", jobId)
            database.update("checklist", values, "survey_id = " + checklist.surveyId, null)
            val cursor = database.query(
                "checklist", null,
                "survey_id = " + checklist.surveyId, null, null, null, null, null
            )
            cursor.moveToLast()

            cursor.close()
        }
    }

    /**
     * Copies only entries that have a survey (surveyId above 0) and no job yet (jobId below 0),
     * inserting them as new rows under jobId. For example, surveyId 12 with jobId -1 is copied,
     * and surveyId 0 is skipped. The source rows and in-memory entries stay unchanged.
     */
    fun createChecklistAccordingToJob(jobId: Long, checklists: List<Checklist>) {
        for (checklist in checklists) {
            if (checklist.surveyId > 0 && checklist.jobId < 0) {
                val values = ContentValues()
                values.put("survey_id", checklist.surveyId)
                values.put("job_id", jobId)
                values.put("question", checklist.question!!.replace(",", ""))
                values.put("address_type", checklist.addressType)
                values.put("service_type", checklist.serviceType)
                values.put("answer", checklist.answer!!.replace(",", ""))
                values.put("check_flag", if (checklist.isCheckFlag) 1 else 0)
                values.put("remote_id", checklist.remoteId)
                database.insertOrThrow("checklist", null, values)
                val cursor = database.query("checklist", null, null, null, null, null, null)
                cursor.moveToLast()

                cursor.close()
            }
        }
    }

    /**
     * Returns rows of every address and service type for the survey.
     */
    fun getAllChecklistForSurveyId(surveyId: Long): ArrayList<Checklist> {
        val checklists = ArrayList<Checklist>()
        val cursor = database.query(
            "checklist", null, "survey_id = $surveyId", null, null,
            null, null
        )

        cursor.moveToFirst()
        while (cursor.isAfterLast == false) {
            val checklist = cursorToChecklist(cursor)
            checklists.add(checklist!!)
            cursor.moveToNext()
        }
        cursor.close()
        return checklists
    }

    /**
     * Returns rows of every address and service type for the job.
     */
    fun getAllChecklistForJobId(jobId: Long): ArrayList<Checklist> {
        val checklists = ArrayList<Checklist>()
        val cursor = database.query(
            "checklist", null, "job_id = $jobId", null, null,
            null, null
        )
        cursor.moveToFirst()
        while (cursor.isAfterLast == false) {
            val checklist = cursorToChecklist(cursor)
            checklists.add(checklist!!)
            cursor.moveToNext()
        }
        cursor.close()
        return checklists
    }

    /**
     * Reads the row the cursor is on, and returns null only for a null or empty cursor.
     */
    private fun cursorToChecklist(cursor: Cursor?): Checklist? {
        if (cursor != null && cursor.count > 0) {
            val checklist = Checklist()
            checklist.surveyId = cursor.getLong(cursor.getColumnIndexOrThrow("survey_id"))
            checklist.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
            checklist.question = cursor.getString(cursor.getColumnIndexOrThrow("question"))
            checklist.addressType = cursor.getInt(cursor.getColumnIndexOrThrow("address_type"))
            checklist.serviceType = cursor.getInt(cursor.getColumnIndexOrThrow("service_type"))
            checklist.answer = cursor.getString(cursor.getColumnIndexOrThrow("answer"))
            // Any nonzero value reads as true, which matches the 1 or 0 written by the create and
            // update methods.
            checklist.isCheckFlag = cursor.getInt(cursor.getColumnIndexOrThrow("check_flag")) != 0
            checklist.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"))
            return checklist
        }
        return null
    }
}
