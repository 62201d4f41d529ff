/*
 * Reads, writes and deletes rows of the document table, and keeps each document's photos and
 * signature file in step with the row. Saving builds the column values in fillValues, then passes
 * each photo to the photo data source with the row id and Photo.DOCUMENT. Loading goes through
 * cursorToDoc, which reloads those photos by the same id and type. Deleting removes the signature
 * file first, then the photos, then the row.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils

class DocumentDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * The row is inserted first because its new id becomes each photo's photo_item_id.
     * insertOrThrow raises on failure, so no photos are written in that case. Every photo is
     * created here, whatever its current id.
     */
    fun createDocument(document: Document) {
        val insertId = database.insertOrThrow("document", null, fillValues(document))

        for (photo in document.photos) {
            photo.photo_item_id = insertId
            photo.type = Photo.DOCUMENT
            app.mPhotoDataSource.createPhoto(photo)
        }
    }

    /**
     * Updates the row by document.id, then creates only photos whose id is below 1. Photos already
     * stored are neither updated nor removed. The update's row count is not checked.
     */
    fun updateDocument(document: Document) {
        database.update("document", fillValues(document), "_id = ?", arrayOf(document.id.toString()))

        for (photo in document.photos) {
            if (photo.id < 1) {
                photo.photo_item_id = document.id
                photo.type = Photo.DOCUMENT
                app.mPhotoDataSource.createPhoto(photo)
            }
        }
    }

    /**
     * Shared by insert and update. A non-positive survey or execution id is stored as -1, so 0 and
     * -5 both become -1. A text column is added only when its value is non-null and not empty
     * after trimming characters up to ' '. The untrimmed value is what gets stored, so " x " is
     * saved as " x ". A left-out column keeps its old value on update.
     */
    private fun fillValues(document: Document): ContentValues {
        val values = ContentValues()
        val survey_id = document.survey_id
        val execution_id = document.execution_id
        val name = document.docName
        val file_name = document.fileName
        val file_abs_path = document.file_abs_path
        val sign_abs_path = document.sign_abs_path
        val remarks = document.remarks
        val upload_date = document.upload_date

        if (survey_id > 0) {
            values.put("survey_id", survey_id)
        } else {
            values.put("survey_id", -1)
        }

        if (execution_id > 0) {
            values.put("execution_id", execution_id)
        } else {
            values.put("execution_id", -1)
        }

        if (name?.trim { it <= ' ' }?.isNotEmpty() == true) {
            values.put("name", name)
        }
        if (file_name?.trim { it <= ' ' }?.isNotEmpty() == true) {
            values.put("file_name", file_name)
        }
        if (file_abs_path?.trim { it <= ' ' }?.isNotEmpty() == true) {
            values.put("file_abs_path", file_abs_path)
        }
        if (sign_abs_path?.trim { it <= ' ' }?.isNotEmpty() == true) {
            values.put("sign_abs_path", sign_abs_path)
        }
        if (remarks?.trim { it <= ' ' }?.isNotEmpty() == true) {
            values.put("remarks", remarks)
        }
        if (upload_date?.trim { it <= ' ' }?.isNotEmpty() == true) {
            values.put("upload_date", upload_date)
        }

        return values
    }

    /**
     * Deletes each document one at a time, so every signature and photo set is removed too.
     * getAllDocuments returns null when there are no documents, hence the null check.
     */
    fun deleteDocuments(jobId: Long) {
        val docs = getAllDocuments(jobId)

        if (docs != null && docs.isNotEmpty()) {
            for (doc in docs) {
                deleteDocument(doc)
            }
        }
    }

    /**
     * The signature file and photos are removed by id alone. The row is removed only if all three
     * ids match the stored ones. Returns the number of rows deleted.
     */
    fun deleteDocument(document: Document): Int {
        val surveyId = document.survey_id
        val executionId = document.execution_id
        val docId = document.id

        deleteSign(docId)
        app.mPhotoDataSource.deletePhotos(docId, Photo.DOCUMENT)
        return database.delete(
            "document",
            "_id = " + docId + " AND survey_id = " + surveyId + " AND execution_id = " + executionId,
            null
        )
    }

    /**
     * Returns null, not an empty list, when no row has this execution id.
     */
    fun getAllDocuments(execution_Id: Long): ArrayList<Document>? {
        var documents: ArrayList<Document>? = ArrayList<Document>()

        val cursor = database.query(
            "document",
            null,
            "execution_id = " + execution_Id,
            null,
            null,
            null,
            null
        )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val document = cursorToDoc(cursor)
                documents!!.add(document!!)
                cursor.moveToNext()
            }
        } else {
            documents = null
        }

        cursor.close()
        return documents
    }

    /**
     * Returns null when no row has this id.
     */
    fun getDocument(id: Long): Document? {
        var doc: Document? = null

        val cursor = database.query(
            "document",
            null,
            "_id = " + id,
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            doc = cursorToDoc(cursor)
        }

        cursor.close()
        return doc
    }

    /**
     * Reads the stored path, so it must run before the row is deleted. A SecurityException while
     * deleting the file is logged and not rethrown.
     */
    fun deleteSign(doc_id: Long) {
        var docSignPath: String? = getSignPath(doc_id)

        if (docSignPath?.isNotBlank() == true) {
            try {
                Utils.deleteFile(docSignPath)
            } catch (e: SecurityException) {
                QMLog.logException(
                    e,
                    "DocumentDataSource",
                    "Can't delete signature"
                )
            }
        }
    }

    fun getSignPath(doc_id: Long): String? {
        var docSignAbsPath: String? = null
        val cursor = database.query(
            "document",
            arrayOf("sign_abs_path"),
            "_id = " + doc_id,
            null,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            docSignAbsPath =
                cursor.getString(cursor.getColumnIndexOrThrow("sign_abs_path"))
        }

        cursor.close()

        return docSignAbsPath
    }

    /**
     * Expects the cursor to be on a row already. It returns null only when the cursor is empty.
     * The photos are loaded with one extra query per document.
     */
    private fun cursorToDoc(cursor: Cursor): Document? {
        val document: Document?

        if (cursor.count > 0) {
            document = Document()
            document.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            document.survey_id =
                cursor.getLong(cursor.getColumnIndexOrThrow("survey_id"))
            document.execution_id =
                cursor.getLong(cursor.getColumnIndexOrThrow("execution_id"))
            document.docName =
                cursor.getString(cursor.getColumnIndexOrThrow("name"))
            document.fileName =
                cursor.getString(cursor.getColumnIndexOrThrow("file_name"))
            document.file_abs_path =
                cursor.getString(cursor.getColumnIndexOrThrow("file_abs_path"))

            document.sign_abs_path =
                cursor.getString(cursor.getColumnIndexOrThrow("sign_abs_path"))

            document.remarks =
                cursor.getString(cursor.getColumnIndexOrThrow("remarks"))
            document.upload_date =
                cursor.getString(cursor.getColumnIndexOrThrow("upload_date"))

            document.photos = app.mPhotoDataSource.getAllPhotos(document.id, Photo.DOCUMENT)
        } else {
            document = null
        }

        return document
    }
}
