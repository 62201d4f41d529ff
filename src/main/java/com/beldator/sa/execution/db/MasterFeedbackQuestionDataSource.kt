/*
 * Reads and writes rows of the master_feedback_question table through the database handle
 * inherited from BaseDataSource. Each write copies a MasterFeedbackQuestion's fields into
 * ContentValues, and each read walks a cursor and converts rows with cursorToQuestion. The three
 * getAllQuestion overloads differ only in their filter: none, service type, or service type plus
 * template type. All three return null rather than an empty list when nothing matches. Updates and
 * single deletes pick rows by the local question_id, while getQuestionRemoteId looks up the
 * server-side id by question text.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class MasterFeedbackQuestionDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    /**
     * Returns every stored question in cursor order, or null when the table is empty, so callers
     * must handle null rather than an empty list.
     */
    fun getAllQuestion(): List<MasterFeedbackQuestion>? {
        var mFeedbackQuestions: MutableList<MasterFeedbackQuestion>? = ArrayList()
        val cursor = database.query("master_feedback_question", null, null, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val question = cursorToQuestion(cursor)
                // cursorToQuestion returns null only for an empty cursor, and the count check
                // above rules that out, so the !! holds here.
                mFeedbackQuestions!!.add(question!!)
                cursor.moveToNext()
            }
        } else {
            mFeedbackQuestions = null
        }
        cursor.close()
        return mFeedbackQuestions
    }

    fun insertQuestion(masterFeedbackQuestion: MasterFeedbackQuestion) {
        val values = ContentValues()
        values.put("question", masterFeedbackQuestion.question)
        values.put("question_remote_id", masterFeedbackQuestion.remoteId)
        values.put("service_Type", masterFeedbackQuestion.serviceType)
        values.put("template_type", masterFeedbackQuestion.templateType)
        // When rating_type is null, the insert does not set that column at all.
        if (masterFeedbackQuestion.ratingType != null) {
            values.put("rating_type", masterFeedbackQuestion.ratingType)
        }

        database.insert("master_feedback_question", null, values)
    }

    fun updateQuestion(masterFeedbackQuestion: MasterFeedbackQuestion) {
        val values = ContentValues()
        values.put("question", masterFeedbackQuestion.question)
        values.put("question_remote_id", masterFeedbackQuestion.remoteId)
        values.put("service_Type", masterFeedbackQuestion.serviceType)
        values.put("template_type", masterFeedbackQuestion.templateType)
        // When rating_type is null, the update does not include it, so the row keeps its stored
        // rating_type.
        if (masterFeedbackQuestion.ratingType != null) {
            values.put("rating_type", masterFeedbackQuestion.ratingType)
        }

        // Rows are matched by the local question_id, not question_remote_id, so the id must come
        // from a row read back through cursorToQuestion.
        database.update("master_feedback_question", values, "question_id = " + masterFeedbackQuestion.id, null)

    }

    fun deleteMasterFeedbakQuestnTable() {
        // A null where clause removes every row, and the deleted count is only printed.
        val rows = database.delete("master_feedback_question", null, null)
        println("No of Rows Deleted: $rows")
    }

    /**
     * Works like the unfiltered overload but filters on both columns; for example, (2, 5) builds
     * the selection service_Type = 2 AND template_type = 5. It returns null when nothing matches.
     */
    fun getAllQuestion(serviceType: Int, templateType: Int): List<MasterFeedbackQuestion>? {
        var mFeedbackQuestions: MutableList<MasterFeedbackQuestion>? = ArrayList()
        val selection = "service_Type = $serviceType AND template_type = $templateType"
        val cursor = database.query("master_feedback_question", null,
                selection, null,
                null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val question = cursorToQuestion(cursor)
                mFeedbackQuestions!!.add(question!!)
                cursor.moveToNext()
            }
        } else {
            mFeedbackQuestions = null
        }
        cursor.close()
        return mFeedbackQuestions
    }

    /**
     * Filters on service_Type alone, so it returns questions of every template type for that
     * service, or null when none match.
     */
    fun getAllQuestion(serviceType: Int): List<MasterFeedbackQuestion>? {
        var mFeedbackQuestions: MutableList<MasterFeedbackQuestion>? = ArrayList()
        val selection = "service_Type = $serviceType"
        val cursor = database.query("master_feedback_question", null,
                selection, null,
                null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val question = cursorToQuestion(cursor)
                mFeedbackQuestions!!.add(question!!)
                cursor.moveToNext()
            }
        } else {
            mFeedbackQuestions = null
        }
        cursor.close()
        return mFeedbackQuestions
    }

    /**
     * Returns the question_remote_id of the row matching service type, template type and exact
     * question text, or -1 when no row matches. The question text is bound as an argument, while
     * the two ints are written into the selection.
     */
    fun getQuestionRemoteId(serviceType: Int, templateType: Int, question: String): Long {
        val cursor = database.query("master_feedback_question", arrayOf("question_remote_id"),
                "service_Type = " + serviceType + " AND  " +
                        "template_type = " + templateType + " AND " +
                        "question = ?",
                arrayOf(question),
                null, null, null)
        var qId: Long = -1
        if (cursor.count > 0) {
            // When several rows match, the last one in cursor order wins.
            cursor.moveToLast()
            qId = cursor.getLong(cursor.getColumnIndexOrThrow("question_remote_id"))

        }
        cursor.close()
        return qId
    }

    /**
     * Deletes by the local question_id; an id with no row deletes nothing.
     */
    fun deleteFeedbackQuestion(id: Long) {
        database.delete("master_feedback_question", "question_id = " + id, null)
    }

    /**
     * Maps the current cursor row to a MasterFeedbackQuestion, so the caller must position the
     * cursor first. getColumnIndexOrThrow throws if any named column is missing from the query.
     */
    private fun cursorToQuestion(cursor: Cursor?): MasterFeedbackQuestion? {
        var masterFeedbackQuestion: MasterFeedbackQuestion? = null
        if (cursor != null && cursor.count > 0) {
            masterFeedbackQuestion = MasterFeedbackQuestion()
            masterFeedbackQuestion.id = cursor.getLong(cursor.getColumnIndexOrThrow("question_id"))
            masterFeedbackQuestion.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("question_remote_id"))
            masterFeedbackQuestion.question = cursor.getString(cursor.getColumnIndexOrThrow("question"))
            masterFeedbackQuestion.serviceType = cursor.getInt(cursor.getColumnIndexOrThrow("service_Type"))
            masterFeedbackQuestion.templateType = cursor.getInt(cursor.getColumnIndexOrThrow("template_type"))
            // rating_type can read back as null for rows whose insert skipped it.
            masterFeedbackQuestion.ratingType = cursor.getString(cursor.getColumnIndexOrThrow("rating_type"))
        }
        return masterFeedbackQuestion
    }


}
