/*
 * Stores checklist questions in two SQLite tables through the database inherited from
 * BaseDataSource. checklist_master keeps question, address_type, service_type and remote_id.
 * summery_checklist_master keeps question and address_type. In the create and update methods an
 * isSummery flag picks the table, while the read and delete methods each target one table by name.
 * Every read follows the same path: query, walk the cursor from the first row until it is past the
 * last, map each row with cursorToChecklistMaster or cursorToServicelistMaster, then close the
 * cursor.
 */
package com.beldator.sa.survey.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.db.BaseDataSource
import com.beldator.sa.execution.db.ChecklistMaster
import com.beldator.sa.execution.db.JobDbHelper
import com.beldator.sa.execution.log.QMLog

/**
 * Database connection with the checklist master table.
 */
class ChecklistMasterDataSource constructor(
    context: Context,
    jobDbHelper: JobDbHelper
) : BaseDataSource(context, jobDbHelper) {

    /**
     * Concatenates the per-address-type results in the fixed order 2, 3, 1, so rows of type 1 come
     * last. Rows with any other address_type are not included.
     */
    val allChecklistMasters: ArrayList<ChecklistMaster>
        get() {
            val list = ArrayList<ChecklistMaster>()
            for (addressType in intArrayOf(2, 3, 1)) {
                list.addAll(getAllChecklistMasters(addressType))
            }
            return list
        }

    /**
     * With isSummery true, only the question and address_type are written, into the summary table.
     * insertOrThrow throws SQLException on failure instead of returning -1.
     */
    fun createChecklistMaster(checklistMaster: ChecklistMaster, isSummery: Boolean = false) {
        if (!isSummery) {
            val values = ContentValues()
            values.put("question", checklistMaster.checklistMasterQuestion)
            values.put("address_type", checklistMaster.checklistMasterAddressType)
            values.put("service_type", checklistMaster.checklistMasterServiceType)
            values.put("remote_id", checklistMaster.checklistMasterRemoteId)
            database.insertOrThrow("checklist_master", null, values)
        } else {
            val values = ContentValues()
            values.put("question", checklistMaster.checklistMasterQuestion)
            values.put("address_type", checklistMaster.checklistMasterAddressType)
            database.insertOrThrow("summery_checklist_master", null, values)
        }
    }

    /**
     * Matches main-table rows by the old question, address type and service type, so every row
     * sharing those three values is changed. Summary rows are matched by the old question_id
     * instead.
     */
    fun updateChecklistMaster(
        checklistMaster: ChecklistMaster,
        oldChecklistMaster: ChecklistMaster,
        isSummery: Boolean = false
    ) {
        val values = ContentValues()
        // This brace-less if governs the whole if/else below, so a null or empty new question
        // makes the call do nothing.
        if (checklistMaster.checklistMasterQuestion != null && checklistMaster.checklistMasterQuestion!!.length > 0)
            if (!isSummery) {
                values.put("question", checklistMaster.checklistMasterQuestion)
                values.put("address_type", checklistMaster.checklistMasterAddressType)
                values.put("service_type", checklistMaster.checklistMasterServiceType)
                // A negative remote id leaves the stored remote_id untouched. For example, -1
                // keeps the existing value, while 0 overwrites it.
                if (checklistMaster.checklistMasterRemoteId >= 0) {
                    values.put("remote_id", checklistMaster.checklistMasterRemoteId)
                }
                database.update(
                    "checklist_master",
                    values,
                    "question = ? AND address_type = ? AND service_type = ?",
                    arrayOf(
                        oldChecklistMaster.checklistMasterQuestion.toString(),
                        oldChecklistMaster.checklistMasterAddressType.toString(),
                        oldChecklistMaster.checklistMasterServiceType.toString()
                    )
                )
            } else {
                values.put("question", checklistMaster.checklistMasterQuestion)
                values.put("address_type", checklistMaster.checklistMasterAddressType)
                database.update(
                    "summery_checklist_master",
                    values,
                    "question_id = \"" + oldChecklistMaster.checklistMasterId + "\"",
                    null
                )
            }
    }

    /**
     * The service and address types go into the SQL as quoted literals, while the question is
     * bound as a parameter. The method returns remote_id from the first matching row, or 0 when no
     * row matches.
     */
    fun getQuestionRemoteId(addressType: Int, serviceType: Int, question: String): Int {
        val selectQuery = ("Select * from checklist_master" +
                " where service_type = '" + serviceType +
                "' AND address_type = '" + addressType +
                "' AND question = ?")
        val cursor = database.rawQuery(selectQuery, arrayOf(question))
        var remoteId = 0
        if (cursor.moveToFirst()) {
            remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("remote_id"))
        }
        cursor.close()
        return remoteId
    }

    fun deleteChecklistMaster(id: Long) {
        database.delete("checklist_master", "question_id = $id", null)
    }

    fun deleteChecklistMasterTable() {
        // Clears every row of checklist_master and logs how many were removed.
        val rowsDeleted = database.delete("checklist_master", null, null)
        QMLog.Log.d("NO OF ROWS DELETED: ", rowsDeleted.toString())
    }

    /**
     * Ordering by address_type, the same column the filter fixes, does not sort the returned rows
     * against one another.
     */
    fun getAllChecklistMasters(addressType: Int): List<ChecklistMaster> {
        val cmList = ArrayList<ChecklistMaster>()
        val cursor = database.query(
            "checklist_master", null,
            "address_type = \"" + addressType + "\"", null, null, null, "address_type"
        )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // The mapper returns null only for a null or empty cursor, which the count check
                // above rules out.
                val cm = cursorToChecklistMaster(cursor)!!
                cmList.add(cm)
                cursor.moveToNext()
            }
        }
        cursor.close()

        return cmList
    }


    /**
     * Returns only the question texts of the summary rows for one address type, with no ids.
     */
    fun getAllSummeryChecklistMasterString(addressType: Int): ArrayList<String> {
        val cmList = ArrayList<String>()
        val cursor = database.query(
            "summery_checklist_master", null,
            "address_type = \"" + addressType + "\"", null, null, null, null
        )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                cmList.add(
                    cursor.getString(cursor.getColumnIndexOrThrow("question"))
                )
                cursor.moveToNext()
            }
        }
        cursor.close()
        return cmList
    }

    /**
     * A positive id deletes that one summary row. The default -1, or 0, clears the whole summary
     * table.
     */
    fun deleteSummerylistMasterTable(id: Long = -1) {
        val rowsDeleted =
            if (id > 0)
                database.delete("summery_checklist_master", "question_id = $id", null)
            else
                database.delete("summery_checklist_master", null, null)
        QMLog.Log.d("NO OF ROWS DELETED: ", rowsDeleted.toString())
    }


    /**
     * Rows are mapped with cursorToServicelistMaster, so the service type and remote id of each
     * result are left unset.
     */
    fun getAllSummeryChecklistMasters(addressType: Int): ArrayList<ChecklistMaster> {
        val cmList = ArrayList<ChecklistMaster>()
        val cursor = database.query(
            "summery_checklist_master", null,
            "address_type = \"" + addressType + "\"", null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val cm = cursorToServicelistMaster(cursor)!!
                cmList.add(cm)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return cmList
    }


    fun getAllSummeryChecklistMasters(): ArrayList<ChecklistMaster> {
        val cmList = ArrayList<ChecklistMaster>()
        val cursor = database.query(
            "summery_checklist_master",
            null, null, null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val cm = cursorToServicelistMaster(cursor)!!
                cmList.add(cm)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return cmList
    }


    /**
     * Filters on both address_type and service_type, embedding both as quoted literals.
     */
    fun getAllChecklistMasters(addressType: Int, serviceType: Int): List<ChecklistMaster> {
        val cmList = ArrayList<ChecklistMaster>()
        val cursor = database.query(
            "checklist_master", null,
            "address_type = \"" + addressType +
                    "\" AND service_type = \"" + serviceType + "\"",
            null, null, null, "address_type"
        )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val cm = cursorToChecklistMaster(cursor)!!
                cmList.add(cm)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return cmList
    }

    /**
     * Reads the cursor's current row without moving it. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the five columns is missing from the result.
     */
    private fun cursorToChecklistMaster(cursor: Cursor?): ChecklistMaster? {
        if (cursor != null && cursor.count > 0) {
            val cm = ChecklistMaster()
            cm.checklistMasterId = cursor.getLong(cursor.getColumnIndexOrThrow("question_id"))
            cm.checklistMasterQuestion = cursor.getString(cursor.getColumnIndexOrThrow("question"))
            cm.checklistMasterAddressType =
                cursor.getInt(cursor.getColumnIndexOrThrow("address_type"))
            cm.checklistMasterServiceType =
                cursor.getInt(cursor.getColumnIndexOrThrow("service_type"))
            cm.checklistMasterRemoteId =
                cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"))
            return cm
        }
        return null
    }


    /**
     * Reads only question_id, question and address_type, the columns that the summary insert and
     * update methods write.
     */
    private fun cursorToServicelistMaster(cursor: Cursor?): ChecklistMaster? {
        if (cursor != null && cursor.count > 0) {
            val cm = ChecklistMaster()
            cm.checklistMasterId = cursor.getLong(cursor.getColumnIndexOrThrow("question_id"))
            cm.checklistMasterQuestion = cursor.getString(cursor.getColumnIndexOrThrow("question"))
            cm.checklistMasterAddressType =
                cursor.getInt(cursor.getColumnIndexOrThrow("address_type"))
            return cm
        }
        return null
    }

}
