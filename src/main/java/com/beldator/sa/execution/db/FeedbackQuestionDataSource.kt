/*
 * Reads and writes feedback questions in the "feedback_question" table, one row per question per
 * job. Rows are created either from FeedbackQuestion objects that may carry answers or by copying
 * master questions onto a job without answers. Each read builds its SQL filter from the given ids,
 * runs one query and turns each row into a FeedbackQuestion through cursorToQuestion. The lists
 * returned are empty, never null, when nothing matches.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

class FeedbackQuestionDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    /**
     * Every question in the table, ordered by job_id.
     */
    val allFeedback: List<FeedbackQuestion>
        get() {
            val feedbackQuestionList = ArrayList<FeedbackQuestion>()

            val cursor = database.query("feedback_question", null, null, null
                    , null, null, "job_id")

            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val question = cursorToQuestion(cursor)
                    feedbackQuestionList.add(question!!)
                    cursor.moveToNext()
                }
            }
            cursor.close()
            return feedbackQuestionList
        }

    /**
     * selectedJobIds is placed verbatim inside IN ( ), so it must already be a comma-separated
     * list of ids. For example, "3,7" gives job_id IN (3,7).
     */
    fun getFeedBackForSelectedJobs(selectedJobIds: String): ArrayList<FeedbackQuestion> {
        val feedbackQuestionList = ArrayList<FeedbackQuestion>()
        val cursor = database.rawQuery("SELECT * FROM feedback_question WHERE job_id IN " + "(" + selectedJobIds + ")", null)
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val question = cursorToQuestion(cursor)
                feedbackQuestionList.add(question!!)
            } while (cursor.moveToNext())
        }

        if (cursor != null)
            cursor.close()

        return feedbackQuestionList
    }

    /**
     * Inserts one row per question, storing the question's own id as question_id. A null rating
     * type, rating or remarks is not written. insert returns -1 on failure instead of throwing, so
     * a failed row only shows up as -1 in the log and the loop carries on.
     */
    fun createFeedbackQuestion(feedbackQuestionList: List<FeedbackQuestion>) {

        for (feedbackQuestion in feedbackQuestionList) {
            val values = ContentValues()
            values.put("job_id", feedbackQuestion.jobId)
            values.put("question_id", feedbackQuestion.id)
            values.put("question", feedbackQuestion.question)
            values.put("service_Type", feedbackQuestion.serviceType)
            values.put("template_type", feedbackQuestion.templateType)

            if (feedbackQuestion.ratingType != null)
                values.put("rating_type", feedbackQuestion.ratingType)

            if (feedbackQuestion.rating != null)
                values.put("rating", feedbackQuestion.rating!!)

            if (feedbackQuestion.remarks != null)
                values.put("remarks", feedbackQuestion.remarks)

            val insertId = database.insert("feedback_question", null, values)
            Log.d("feedback", "Feedback inserted" + insertId)

        }
    }

    /**
     * Copies each master question onto the given job with no rating or remarks, so the job starts
     * with unanswered questions. A null or empty list inserts nothing.
     */
    fun createFeedbackQuestionFromMaster(masterFeedbackQuestions: List<MasterFeedbackQuestion>?, jobId: Long) {

        if (masterFeedbackQuestions != null && masterFeedbackQuestions.size > 0) {
            for (masterFeedback in masterFeedbackQuestions) {
                val values = ContentValues()
                values.put("job_id", jobId)
                values.put("question_id", masterFeedback.id)
                values.put("question", masterFeedback.question)
                values.put("service_Type", masterFeedback.serviceType)
                values.put("template_type", masterFeedback.templateType)

                if (masterFeedback.ratingType != null)
                    values.put("rating_type", masterFeedback.ratingType)

                val insertId = database.insert("feedback_question", null, values)
                Log.d("feedback", "Feedback inserted" + insertId)

            }
        }

    }


    /**
     * Questions for a job, narrowed to one service type and one template type.
     */
    fun getAllFeedback(jobId: Long, serviceType: Int, templateType: Int): List<FeedbackQuestion> {
        val feedbackQuestionList = ArrayList<FeedbackQuestion>()

        val cursor = database.query("feedback_question", null,
                "job_id = " + jobId + " AND service_Type = " + serviceType +
                        " AND template_type = " + templateType,
                null, null, null, null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val question = cursorToQuestion(cursor)
                feedbackQuestionList.add(question!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return feedbackQuestionList
    }

    /**
     * Every question for a job, unfiltered, returned as an ArrayList.
     */
    fun getAllFeedback(jobId: Long): ArrayList<FeedbackQuestion> {
        val feedbackQuestionList = ArrayList<FeedbackQuestion>()

        val cursor = database.query("feedback_question", null,
                "job_id = " + jobId,
                null, null, null, null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val question = cursorToQuestion(cursor)
                feedbackQuestionList.add(question!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return feedbackQuestionList
    }

    /**
     * Questions for a job, narrowed to one template type with any service type.
     */
    fun getAllFeedback(jobId: Long, templateType: Int): List<FeedbackQuestion> {
        val feedbackQuestionList = ArrayList<FeedbackQuestion>()

        val cursor = database.query("feedback_question", null,
                "job_id = " + jobId +
                        " AND template_type = " + templateType,
                null, null, null, null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val question = cursorToQuestion(cursor)
                feedbackQuestionList.add(question!!)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return feedbackQuestionList
    }


    /**
     * Removes every question row stored for the job.
     */
    fun deleteQuestion(jobId: Long) {
        database.delete("feedback_question", "job_id = " + jobId, null)
    }


    /**
     * Maps the cursor's current row to a FeedbackQuestion, so the caller must have moved the
     * cursor onto a row. It returns null only for a null or empty cursor, which the callers' row
     * loops never pass in.
     */
    private fun cursorToQuestion(cursor: Cursor?): FeedbackQuestion? {


        var question: FeedbackQuestion? = null
        if (cursor != null && cursor.count > 0) {
            question = FeedbackQuestion()
            question.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
            question.question = cursor.getString(cursor.getColumnIndexOrThrow("question"))
            question.id = cursor.getLong(cursor.getColumnIndexOrThrow("question_id"))
            question.serviceType = cursor.getInt(cursor.getColumnIndexOrThrow("service_Type"))
            question.templateType = cursor.getInt(cursor.getColumnIndexOrThrow("template_type"))
            question.ratingType = cursor.getString(cursor.getColumnIndexOrThrow("rating_type"))
            question.rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating"))
            question.remarks = cursor.getString(cursor.getColumnIndexOrThrow("remarks"))

        }
        return question
    }
}
