/*
 * Reads, inserts and clears rows of template_type through the database that BaseDataSource
 * provides. Each read builds a TemplateType from the id, key and value columns, and each insert
 * writes only the key and value.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context

/**
 * Feedback template types of the template_type table.
 */
class TemplateTypeDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    /**
     * Queries the whole table on every access, with no filter or ordering, and returns a new list;
     * an empty table gives an empty list.
     */
    val allTemplateType: List<TemplateType>
        get() {
            val list = ArrayList<TemplateType>()
            // use closes the cursor even when a column lookup throws.
            database.query("template_type", null, null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    list.add(
                        TemplateType(
                            cursor.getLong(cursor.getColumnIndexOrThrow("template_type_id")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("template_type_key")),
                            cursor.getString(cursor.getColumnIndexOrThrow("template_type_value"))
                        )
                    )
                }
            }
            return list
        }

    fun createTemplateType(templateType: TemplateType): Long {
        val values = ContentValues()
        values.put("template_type_key", templateType.key)
        values.put("template_type_value", templateType.templateType)
        // The id is not written here; insertOrThrow returns the new row id and throws on failure
        // instead of returning -1.
        return database.insertOrThrow("template_type", null, values)
    }

    fun deleteTemplateTypeTable() {
        // A null where clause deletes every row.
        database.delete("template_type", null, null)
    }
}
