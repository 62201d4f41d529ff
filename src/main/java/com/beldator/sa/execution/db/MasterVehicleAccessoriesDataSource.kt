/*
 * Reads, adds, renames and deletes rows of the master_vehicle_accessories table through the
 * database inherited from BaseDataSource. Only the name column is written: putInValues builds the
 * values shared by create and update, and cursorToAccessories maps each row back to an object with
 * _id and name. createAccessories stores the new row id on the passed object, which update and
 * delete then use to find that row.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils

class MasterVehicleAccessoriesDataSource(context: Context,
                                         jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    fun getAllMasterAccessories(): ArrayList<MasterVehicleAccessories> {
        val masterAccessoriesList = ArrayList<MasterVehicleAccessories>()
        // use closes the cursor even if mapping a row throws.
        database.query(
                "master_vehicle_accessories",
                null, null, null, null, null, null).use {
            // On an empty table moveToFirst returns false, so an empty list is returned, never
            // null.
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    val masterAccessories = cursorToAccessories(it)
                    masterAccessoriesList.add(masterAccessories)
                    it.moveToNext()
                }
            }
        }
        return masterAccessoriesList
    }

    fun createAccessories(masterAccessories: MasterVehicleAccessories) {
        val values = putInValues(masterAccessories)
        val insertId = database
                .insert("master_vehicle_accessories", null, values)
        // SQLite insert returns -1 on failure, so the object then holds -1 as its id.
        masterAccessories.id = insertId
    }

    fun updateMasterAccessories(masterAccessories: MasterVehicleAccessories) {
        val values = putInValues(masterAccessories)
        database.update("master_vehicle_accessories", values,
                "_id = " + masterAccessories.id, null)
    }

    /**
     * Used to check entered name already exists or not
     *  @param name to check
     *  @param ignoreId id of a record to leave out of the check
     * @return boolean - duplicate or not
     */
    fun isDuplicate(name: String, ignoreId: Long? = null): Boolean {
        // With ignoreId the edited record is left out, so saving id 5 as "Jack" again is not a
        // duplicate, while "jack" on another row is, because of NOCASE.
        val sql: String = if (ignoreId != null)
            "name = ? COLLATE NOCASE AND _id != " + ignoreId
        else "name = ? COLLATE NOCASE"
        // Counts matching rows without loading them.
        return DatabaseUtils.queryNumEntries(database,
                "master_vehicle_accessories", sql,
                arrayOf(name.trim())) > 0
    }

    fun deleteTable() {
        database.delete("master_vehicle_accessories", null, null)
    }

    fun delete(id: Long) {
        database.delete("master_vehicle_accessories", "_id = " + id, null)
    }

    private fun putInValues(masterAccessories: MasterVehicleAccessories): ContentValues {
        val values = ContentValues()
        values.put("name", masterAccessories.name)
        return values
    }

    private fun cursorToAccessories(cursor: Cursor): MasterVehicleAccessories {
        val masterAccessories = MasterVehicleAccessories()
        masterAccessories.id = cursor.getLong(cursor
                .getColumnIndexOrThrow("_id"))
        masterAccessories.name = cursor.getString(cursor
                .getColumnIndexOrThrow("name"))
        return masterAccessories
    }


}
