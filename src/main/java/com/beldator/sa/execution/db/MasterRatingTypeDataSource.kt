package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class MasterRatingTypeDataSource(context: Context,
                                 jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {
    /**
     * Used to get all the Master Rating Type details from the Master Rating Type table
     *
     * @return List of MasterRatingType, or null when the table is empty
     */
    val allRatingType: List<MasterRatingType>?
        get() {
            var ratingTypeList: MutableList<MasterRatingType>? = ArrayList()
            // The distinct overload of query is used, so identical rows come back once.
            val ratingTypeCursor = database.query(true,
                    "rating_type", null, null, null, null,
                    null, null, null)
            if (ratingTypeCursor.count > 0) {
                ratingTypeCursor.moveToFirst()
                var masterRatingType: MasterRatingType
                while (!ratingTypeCursor.isAfterLast) {
                    // The row count is above zero here, so cursorToRatingType never returns null
                    // and the assertion holds.
                    masterRatingType = cursorToRatingType(ratingTypeCursor)!!
                    ratingTypeList!!.add(masterRatingType)
                    ratingTypeCursor.moveToNext()
                }
            } else {
                // An empty table gives null rather than an empty list, so callers must check for
                // null.
                ratingTypeList = null
            }
            ratingTypeCursor.close()
            return ratingTypeList
        }

    /**
     * Used to check entered Rating name already exists or not
     *  @param name to check
     * @return boolean - duplicate or not
     */
    fun isDuplicate(name: String): Boolean {
        // The match ignores case and the argument is trimmed, so " good" finds a stored "Good".
        val cursor = database.rawQuery("select * from rating_type"
                + " where rating_type_name = ? COLLATE NOCASE",
                arrayOf(name.trim()))
        val check = cursor.count > 0
        cursor.close()
        return check
    }

    /**
     * Used to insert Master Rating Type to Master Rating Type table
     *
     * @param masterRatingType
     */
    fun insertRatingType(masterRatingType: MasterRatingType) {
        val values = ContentValues()
        values.put("rating_type_key", masterRatingType.key)
        values.put("rating_type_name", masterRatingType.name)
        values.put("descripton", masterRatingType.description)
        database.insert(
                "rating_type", null, values)
    }

    /**
     * Used to update the existing Rating Type
     *
     * @param masterRatingType
     */
    fun updateRatingType(masterRatingType: MasterRatingType) {
        val values = ContentValues()
        values.put("rating_type_name", masterRatingType.name)
        values.put("descripton",
                masterRatingType.description)
        // Only the name and description change; the key and id keep their stored values.
        database.update("rating_type", values,
                "rating_type_id = " + masterRatingType.id, null)
    }

    /**
     * Used to delete all records in Master Rating Type table
     */
    fun deleteMasterRatingTypeTable() {
        // A null where clause deletes every row, and delete returns how many were removed.
        val s = "No of Rows Deleted: " + database
                .delete("rating_type", null, null)
        println(s)
    }

    /**
     * Used to delete selected Rating Type from Master Rating Type table
     *
     * @param ratingTypeId
     */
    fun deleteRatingType(ratingTypeId: Long) {
        database.delete("rating_type", "rating_type_id"
                + " = " + ratingTypeId, null)
    }

    /**
     * Used to convert cursor to MasterRatingType object
     *
     * @param ratingCursor
     */
    private fun cursorToRatingType(ratingCursor: Cursor?): MasterRatingType? {
        var masterRatingType: MasterRatingType? = null
        // Reads the row the cursor is already on; the caller positions it. A null or empty cursor
        // gives null.
        if (ratingCursor != null && ratingCursor.count > 0) {
            masterRatingType = MasterRatingType()
            masterRatingType.id = ratingCursor.getLong(ratingCursor
                    .getColumnIndexOrThrow("rating_type_id"))
            masterRatingType.key = ratingCursor.getLong(ratingCursor
                    .getColumnIndexOrThrow("rating_type_key"))
            masterRatingType.name = ratingCursor.getString(ratingCursor
                    .getColumnIndexOrThrow("rating_type_name"))
            masterRatingType.description = ratingCursor
                    .getString(ratingCursor
                            .getColumnIndexOrThrow("descripton"))
        }
        return masterRatingType
    }
}
