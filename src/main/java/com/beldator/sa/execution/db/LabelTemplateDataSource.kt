/*
 * Keeps label templates in the label_template table, one row per template with its description,
 * branch, count, route and print settings. createOrUpdateLabelTemplate chooses between insert and
 * update from the template's id, then returns the row as stored through getLabelTemplate.
 * Templates can be listed, fetched by id, and deleted one at a time or all at once.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.beldator.sa.execution.log.QMLog

class LabelTemplateDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    /**
     * Returns every row in query order; an empty table gives an empty list.
     */
    val allLabelTemplate: List<LabelTemplate>
        get() {
            val list = ArrayList<LabelTemplate>()
            val cursor =
                database.query("label_template", null, null, null, null, null, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    list.add(cursorToTemplate(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
            return list
        }

    /**
     * Maps the cursor's current row. Several fields come from columns prefixed allocation_type_,
     * and createOrUpdateLabelTemplate writes the same names, so both must change together.
     */
    private fun cursorToTemplate(cursor: Cursor): LabelTemplate {
        val template = LabelTemplate()
        template.id = cursor
            .getLong(cursor.getColumnIndexOrThrow("label_template_id"))
        template.startId = cursor.getInt(
            cursor.getColumnIndexOrThrow("label_template_start_id"))
        template.labelDescription = cursor.getString(cursor.getColumnIndexOrThrow("label_template_label_desc"))
        template.branch = cursor.getString(cursor.getColumnIndexOrThrow("label_template_branch"))
        template.labelCount = cursor.getInt(cursor.getColumnIndexOrThrow("label_template_count"))
        template.trnsType = cursor.getString(cursor.getColumnIndexOrThrow("label_template_trans_mode"))
        template.goodsType = cursor.getString(cursor.getColumnIndexOrThrow("label_template_goods_type"))
        template.serviceType = cursor.getString(cursor.getColumnIndexOrThrow("label_template_service_type"))
        template.originCity = cursor.getString(cursor.getColumnIndexOrThrow("label_template_origin"))
        template.destCity = cursor.getString(cursor.getColumnIndexOrThrow("label_template_dest"))
        template.numPerPage = cursor.getInt(cursor.getColumnIndexOrThrow("label_template_num_per_page"))
        template.pageSize = cursor.getInt(cursor.getColumnIndexOrThrow("allocation_type_page_size"))
        template.labelType = cursor.getInt(cursor.getColumnIndexOrThrow("label_template_label_type"))
        template.format = cursor.getInt(cursor.getColumnIndexOrThrow("label_template_format"))
        template.isCustSignRequired = cursor.getInt(cursor.getColumnIndexOrThrow("allocation_type_cust_sign"))
        template.color = cursor.getInt(cursor.getColumnIndexOrThrow("allocation_type_color"))
        return template
    }

    // insert or update method
    fun createOrUpdateLabelTemplate(label: LabelTemplate): LabelTemplate? {
        // The id is never put in the values, so an update cannot change label_template_id.
        val values = ContentValues()
        values.put("label_template_start_id", label.startId)
        values.put("label_template_label_desc", label.labelDescription)
        values.put("label_template_branch", label.branch)
        values.put("label_template_count", label.labelCount)
        values.put("label_template_trans_mode", label.trnsType)
        values.put("label_template_goods_type", label.goodsType)
        values.put("label_template_service_type", label.serviceType)
        values.put("label_template_origin", label.originCity)
        values.put("label_template_dest", label.destCity)
        values.put("allocation_type_page_size", label.pageSize)
        values.put("label_template_num_per_page", label.numPerPage)
        values.put("label_template_label_type", label.labelType)
        values.put("label_template_format", label.format)
        values.put("allocation_type_cust_sign", label.isCustSignRequired)
        values.put("allocation_type_color", label.color)

        val id: Long
        // An id above 0 updates that row, while 0 or below inserts a new one. For example, id 0
        // inserts a row and the new id, say 7, is read back; id 7 rewrites row 7, and if row 7
        // does not exist nothing is written and the read-back gives null.
        if (label.id > 0) {
            database.update("label_template", values, "label_template_id = " + label.id, null)
            id = label.id
        } else {
            // insert returns -1 on failure instead of throwing; getLabelTemplate(-1) then finds no
            // row, so the method returns null.
            id = database.insert("label_template", null, values)
        }

        QMLog.d("LABEL_ID ", "" + id)
        return getLabelTemplate(id)
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    fun getLabelTemplate(id: Long): LabelTemplate? {
        val cursor = database.query(
            "label_template", null,
            "label_template_id = " + id, null, null, null,
            null, null
        )
        var template: LabelTemplate? = null
        if (cursor.moveToFirst()) {
            template = cursorToTemplate(cursor)
        }
        cursor.close()
        return template
    }

    fun deleteAll() {
        database.delete("label_template", null, null)
    }

    /**
     * An id with no matching row deletes nothing.
     */
    fun delete(id: Long) {
        database.delete("label_template", "label_template_id = $id", null)
    }
}
