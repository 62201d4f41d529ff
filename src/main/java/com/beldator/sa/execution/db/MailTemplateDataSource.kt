/*
 * Reads and writes rows of the mail_template table through the inherited database handle.
 * cursorToMail turns each row into a MailTemplate, and putInValues turns a MailTemplate back into
 * column values. The template's id is kept in the mail_type column, so update and delete filter on
 * mail_type, while type lookups filter on mail_template_type. createMailTemplate copies the row id
 * returned by insert back into the object it was given.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.util.Log

class MailTemplateDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    fun getAllMailTemplate(): List<MailTemplate> {

        val values = ArrayList<MailTemplate>()
        // With null columns and a null selection, every row is returned with all columns; an empty
        // table gives an empty list.
        val cursor = database.query("mail_template", null, null, null, null, null, null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val mailTemplate = cursorToMail(cursor)
                values.add(mailTemplate)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return values
    }

    fun getMailTemplateTypeWise(type: Int): ArrayList<MailTemplate> {
        val mailTemplates = ArrayList<MailTemplate>()
        // Filters on the template category column, not on the id column.
        val args = "mail_template_type = " + type
        val cursor = database.query("mail_template", null, args, null, null, null, null)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val mailTemplate = cursorToMail(cursor)

                mailTemplates.add(mailTemplate)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return mailTemplates
    }

    fun updateMailTemplate(mailTemplate: MailTemplate) {
        val values = putInValues(mailTemplate)
        // Matches on mail_type, which holds the id that cursorToMail reads into MailTemplate.id.
        // rows is the number of rows changed, so 0 means no template has that id.
        val rows = database.update("mail_template", values, "mail_type = '" + mailTemplate.id + "'", null)
        Log.d("UPDATE TEMPLATE", rows.toString())
    }

    fun createMailTemplate(mailTemplate: MailTemplate) {
        val values = putInValues(mailTemplate)
        val id = database.insert("mail_template", null, values)
        // insert returns -1 on failure, so in that case the object's id also becomes -1.
        mailTemplate.id = id
    }

    private fun putInValues(mailTemplate: MailTemplate): ContentValues {
        val values = ContentValues()
        // The id is not put here, so an insert lets the database assign it and an update never
        // changes the key.
        values.put("mail_template_type", mailTemplate.mailType)

        values.put("mail_subject", mailTemplate.subject)
        values.put("mail_content", mailTemplate.contents)
        return values
    }

    private fun getNoOfRows(mailType: Int): Int {
        val noOfRows = DatabaseUtils.queryNumEntries(database, "mail_template",
                "mail_template_type = '$mailType'")
        return noOfRows.toInt()
    }

    fun getMailTemplate(mailType: Int): MailTemplate? {
        val args = "mail_template_type = '" + mailType + "'"

        val cursor = database.query("mail_template", null, args,
                null, null, null, null)
        var mailTemplate: MailTemplate? = null
        // Only the first matching row is mapped; the result is null when no row has that type.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            mailTemplate = cursorToMail(cursor)
        }
        cursor.close()
        return mailTemplate
    }

    fun deleteMailTypeWise(mailId: Long) {
        database.delete("mail_template", "mail_type = " + mailId, null)
    }

    private fun cursorToMail(cursor: Cursor): MailTemplate {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("mail_type"))
        val type = cursor.getInt(cursor.getColumnIndexOrThrow("mail_template_type"))
        val subject = cursor.getString(cursor.getColumnIndexOrThrow("mail_subject"))
        val content = cursor.getString(cursor.getColumnIndexOrThrow("mail_content"))
        
        return MailTemplate(id, type, subject, content)
    }
}
