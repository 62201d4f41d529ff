/*
 * Stores expenses in the "expense" table and keeps their photos and signature file in step with
 * each row. createExpense and updateExpense turn an ExpenseType into column values. They then hand
 * each photo to the app's photo data source, tagged Photo.EXPENSE, with the expense row id as its
 * owner. Reads map rows through cursorToExpense, which loads the photos back by that id and type.
 * Deletion removes the photos, then the signature file, then the row.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils

class ExpenseDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {


    /**
     * Inserts a new row and returns its id. Ids and amounts of zero or less are replaced, so
     * survey_id 0 and amount -5.0 are stored as -1 and 0.0. Null or blank text fields are not
     * written at all.
     */
    fun createExpense(expense: ExpenseType): Long {
        val values = ContentValues()
        val survey_id = expense.survey_id
        val job_id = expense.job_id
        val date = expense.expDate
        val desc = expense.expDesc
        val amount = expense.expAmt
        val docPath = expense.billDocPath
        val signaturePath = expense.signaturePath
        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        } else {
            values.put("survey_id", -1)
        }
        if (job_id > 0) {
            values.put("execution_id", job_id)
        } else {
            values.put("execution_id", -1)
        }
        if (date != null) {
            // The trim predicate drops every char at or below a space, so text made only of spaces
            // or control characters counts as blank and is skipped.
            if (!date.trim { it <= ' ' }.isEmpty()) {
                values.put("date", date)
            }
        }
        if (desc != null) {
            if (!desc.trim { it <= ' ' }.isEmpty()) {
                values.put("description", desc)
            }
        }
        if (amount > 0) {
            values.put("amount", amount)
        } else {
            values.put("amount", 0f)
        }
        if (docPath != null) {
            if (!docPath.trim { it <= ' ' }.isEmpty()) {
                values.put("doc_path", docPath)
            }
        }
        if (signaturePath != null) {
            if (!signaturePath.trim { it <= ' ' }.isEmpty()) {
                values.put("signature_path", signaturePath)
            }
        }
        // insertOrThrow raises on failure, so photos are only stored once the row exists and its
        // id can be set on them.
        val insertId = database.insertOrThrow("expense", null, values)
        for (photo in expense.photos) {
            photo.photo_item_id = insertId
            // photo type of expense photos
            photo.type = Photo.EXPENSE
            this.app.mPhotoDataSource.createPhoto(photo)
        }
        return insertId
    }

    /**
     * Updates the row whose _id equals expense.id. Ids of zero or less and blank text fields are
     * left out, so those stored columns keep their old values. The amount is always written, with
     * zero or less stored as 0.
     */
    fun updateExpense(expense: ExpenseType) {
        val values = ContentValues()
        val survey_id = expense.survey_id
        val job_id = expense.job_id
        val desc = expense.expDesc
        val date = expense.expDate
        val amount = expense.expAmt
        val docPath = expense.billDocPath
        val signaturePath = expense.signaturePath

        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        }
        if (job_id > 0) {
            values.put("execution_id", job_id)
        }
        if (date != null) {
            if (!date.trim { it <= ' ' }.isEmpty()) {
                values.put("date", date)
            }
        }
        if (amount > 0) {
            values.put("amount", amount)
        } else {
            values.put("amount", 0f)
        }
        if (desc != null) {
            if (!desc.trim { it <= ' ' }.isEmpty()) {
                values.put("description", desc)
            }
        }
        if (docPath != null) {
            if (!docPath.trim { it <= ' ' }.isEmpty()) {
                values.put("doc_path", docPath)
            }
        }
        if (signaturePath != null) {
            if (!signaturePath.trim { it <= ' ' }.isEmpty()) {
                values.put("signature_path", signaturePath)
            }
        }

        database.update("expense", values, "_id = " + expense.id, null)

        // Only photos with an id below 1, meaning not yet stored, are inserted. Photos already
        // saved are left as they are, and ones dropped from the list are not deleted here.
        for (photo in expense.photos) {
            if (photo.id < 1) {
                photo.photo_item_id = expense.id
                photo.type = Photo.EXPENSE
                this.app.mPhotoDataSource.createPhoto(photo)
            }
        }
    }

    /**
     * Photos and the signature file are removed first, while the expense id and path are still in
     * hand, and the row goes last.
     */
    fun deleteExpense(expense: ExpenseType) {
        val id = expense.id
        println("expense deleted with id: $id")
        this.app.mPhotoDataSource.deletePhotos(id, Photo.EXPENSE)
        deleteAllSign(expense.signaturePath)
        database.delete("expense", "_id = " + id, null)
    }

    /**
     * getAllExpenses returns null, not an empty list, when the job has no expenses, hence the null
     * check.
     */
    fun deleteExpenses(jobId: Long) {
        val expenses = getAllExpenses(jobId)
        if (expenses != null && expenses.isNotEmpty()) {
            for (expense in expenses) {
                deleteExpense(expense)
            }
        }
    }

    /**
     * Null or blank paths do nothing. Only a SecurityException is caught and logged, so other
     * failures from Utils.deleteFile reach the caller.
     */
    fun deleteAllSign(path: String?) {
        if (path != null && path.isNotBlank())
            try {
                Utils.deleteFile(path)
            } catch (se: SecurityException) {
                QMLog.logException(se, "ExpenceDataSource", "Can't delete signature")
            }

    }


    /**
     * Matches on both id and execution. If several rows match, moveToLast makes the last one win.
     * Returns null when nothing matches, and the cursor is closed either way.
     */
    fun getExpense(id: Long, executionId: Long): ExpenseType? {
        val expense: ExpenseType?
        val cursor = database.query("expense", null,
                "_id = " + id + " AND execution_id = " + executionId,
                null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            expense = cursorToExpense(cursor)
            cursor.close()
        } else {
            cursor.close()
            expense = null
        }
        return expense
    }

    fun getExpense(id: Long): ExpenseType? {
        val expense: ExpenseType?
        val cursor = database.query("expense", null,
                "_id = " + id, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            expense = cursorToExpense(cursor)
            cursor.close()
        } else {
            cursor.close()
            expense = null
        }
        return expense
    }


    /**
     * Returns the execution's expenses in cursor order, or null if there are none.
     */
    fun getAllExpenses(execution_id: Long): ArrayList<ExpenseType>? {
        var expense: ExpenseType?
        var list: ArrayList<ExpenseType>? = ArrayList()
        val cursor = database.query("expense", null,
                "execution_id = " + execution_id,
                null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                expense = cursorToExpense(cursor)
                list!!.add(expense!!)
                cursor.moveToNext()
            }
        } else {
            list = null
        }
        cursor.close()
        return list
    }

    /**
     * Maps the cursor's current row, so the caller must position it first, and each call runs a
     * further photo query. Returns null only for a null or empty cursor.
     */
    private fun cursorToExpense(cursor: Cursor?): ExpenseType? {
        var expense: ExpenseType? = null
        if (cursor != null && cursor.count > 0) {
            expense = ExpenseType()
            expense.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            expense.job_id = cursor.getLong(cursor.getColumnIndexOrThrow("execution_id"))
            expense.survey_id = cursor.getLong(cursor.getColumnIndexOrThrow("survey_id"))
            expense.expDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
            expense.expDesc = cursor.getString(cursor.getColumnIndexOrThrow("description"))
            expense.expAmt = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"))
            expense.billDocPath = cursor.getString(cursor.getColumnIndexOrThrow("doc_path"))
            expense.signaturePath = cursor.getString(cursor.getColumnIndexOrThrow("signature_path"))
            expense.photos = this.app.mPhotoDataSource.getAllPhotos(expense.id, Photo.EXPENSE)
        }
        return expense
    }
}
