/*
 * Keeps checklist questions and their answers for each delivery note in the summary_checklist
 * table. insertForJob seeds one row per question only when the delivery note has no rows yet.
 * getAllChecklist reads the rows back as SummaryCheckList objects, and update writes answer,
 * comment and is_allow back to one row by id. Rows are removed either by job or by delivery note.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class SummaryCheckListDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper){

    /**
     * A deliveryNoteId of 0 or less returns an empty list without querying.
     */
    fun getAllChecklist(deliveryNoteId: Long): ArrayList<SummaryCheckList> {
        val summaryChecklist = ArrayList<SummaryCheckList>()
        if(deliveryNoteId <= 0){
            return summaryChecklist
        }
        val cursor = database.query("summary_checklist",
            null, "delivery_id = \"$deliveryNoteId\"",
                            null, null, null, null)
        if(cursor.count > 0){
            cursor.moveToFirst()
            while(cursor.isAfterLast.not()){
                val checklist = cursorToSummaryChecklist(cursor)
                // cursorToSummaryChecklist returns null only for a null or empty cursor, which the
                // count check rules out here.
                summaryChecklist.add(checklist!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return summaryChecklist
    }

    fun update(summaryCheckList: SummaryCheckList){
        val updateValues = ContentValues()
        updateValues.put("answer", summaryCheckList.answer)
        // comment is stored in the address_type column, and cursorToSummaryChecklist reads it back
        // from that same column.
        updateValues.put("address_type", summaryCheckList.comment)
        updateValues.put("is_allow", summaryCheckList.isAllow)
        database.update("summary_checklist",
            updateValues, "id = \"${summaryCheckList.id}\"", null)
    }

    /**
     * Inserts one row per question with job_id and delivery_id, and leaves answer and the other
     * columns to the table's defaults. If the delivery note already has any row, nothing is
     * inserted, so repeat calls do not duplicate questions. A null or empty list also inserts
     * nothing.
     */
    fun insertForJob(allQuestion: ArrayList<String>?,
                     jobId: Long,
                     addressType: Int,
                     deliveryNoteId: Long){
        val cursor = database.query("summary_checklist",
            null, "delivery_id = \"$deliveryNoteId\"",
                null, null, null, null)
        // Only the row count is needed, so the cursor is closed before any insert.
        val existingCount = cursor.count
        cursor.close()
        if(existingCount <=0 && allQuestion !=null && allQuestion.size >0){
            for(question in allQuestion){
                val checklistContentValues = ContentValues()
                checklistContentValues.put(
                    "question",
                    question
                )
                checklistContentValues.put(
                    "job_id",
                    jobId
                )
                checklistContentValues.put(
                    "delivery_id",
                    deliveryNoteId
                )
                // A failed insert throws out of the loop, and the rows inserted before it stay
                // because no transaction is opened here.
                database.insertOrThrow("summary_checklist", null, checklistContentValues)
            }
        }
    }

    fun deleteByJobId(jobId: Long){
        database.delete("summary_checklist",
            "job_id = $jobId",null)
    }

    fun deleteByDeliveryId(deliveryNoteId: Long){
        database.delete("summary_checklist",
            "delivery_id = $deliveryNoteId",null)
    }

    /**
     * Maps the row at the cursor's current position, or returns null when the cursor is null or
     * has no rows.
     */
    private fun cursorToSummaryChecklist(cursor: Cursor?): SummaryCheckList?{
        if(cursor!=null && cursor.count >0) {
            val summaryCheckList = SummaryCheckList()
            summaryCheckList.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
            summaryCheckList.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
            summaryCheckList.deliveryId =
                cursor.getLong(cursor.getColumnIndexOrThrow("delivery_id"))
            summaryCheckList.question =
                cursor.getString(cursor.getColumnIndexOrThrow("question"))
            summaryCheckList.answer =
                cursor.getString(cursor.getColumnIndexOrThrow("answer"))
            summaryCheckList.comment =
                cursor.getString(cursor.getColumnIndexOrThrow("address_type"))
            summaryCheckList.isAllow =
                cursor.getInt(cursor.getColumnIndexOrThrow("is_allow"))
            return summaryCheckList
        }else {
            return null
        }
    }
}
