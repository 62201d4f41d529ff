/*
 * Reads and writes rows of the storage_voume_mapping table through the database inherited from
 * BaseDataSource, and turns each row into a StorageVolume with cursorToStorageVol. createOrUpdate
 * picks update or insert by whether the object's id is positive, so a new StorageVolume with id 0
 * is inserted. The two getVolumeByJobAndStorageType overloads build a where clause from the job,
 * the storage type and optional warehouse and partition filters, then sum cft_volume over the
 * matching rows. Single-row lookups return a default StorageVolume with id 0 when nothing matches,
 * and updateStatus sets have_sigh to 1 so those rows count in the signed sums.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

class StorageVolumeDataSource(context:Context,
                              jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper){

    /**
     * Returns every row of the table with no filter or ordering; an empty table gives an empty
     * list.
     */
    fun getAllStorageVolume(): ArrayList<StorageVolume> {
        val cursor = database.query("storage_voume_mapping",
                                    null, null, null, null, null, null, null)
        val storageVolumes = arrayListOf<StorageVolume>()
        // The count check skips moveToFirst on an empty cursor, and the loop maps the current row
        // and advances until the cursor passes the last row.
        if(cursor.count > 0) {
            cursor.moveToFirst()
            while(cursor.isAfterLast.not()){
                val storageVolume = cursorToStorageVol(cursor)
                storageVolumes.add(storageVolume)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return storageVolumes
    }

    /**
     * Returns the number of updated rows when id is positive, or else the new row id;
     * insertOrThrow throws SQLException on failure instead of returning -1, and the new id is not
     * written back into storageVolume.
     */
    fun createOrUpdate(storageVolume: StorageVolume): Long{
        val contentValues = ContentValues()
        contentValues.put("job_id", storageVolume.jobId)
        contentValues.put("goode_rec_ret_id", storageVolume.goodsReceiveReturnID)
        contentValues.put("cft_volume", storageVolume.cftStorageVol)
        contentValues.put("storage_type", storageVolume.storageType)
        contentValues.put("have_sigh", storageVolume.haveSigh)
        contentValues.put("warehouse_id", storageVolume.wareHouseID)
        contentValues.put("partition_id", storageVolume.partitionId)
        // remoteId is kept in the application_id column, and cursorToStorageVol reads it back from
        // there.
        contentValues.put("application_id", storageVolume.remoteId)

        // An id of 0 or less inserts; an update that matches no row returns 0.
        return if(storageVolume.id > 0){
            database.update("storage_voume_mapping", contentValues,
                "id = ${storageVolume.id}",null).toLong()
        }else {
            database.insertOrThrow("storage_voume_mapping", null, contentValues)
        }
    }

    /**
     * Sums cft_volume over the rows of one job and storage type. withSign true also requires
     * have_sigh = 1, and a warehouseId or partitionId of 0 or less drops that filter. For example,
     * matching rows of 1.5 and 2.0 give 3.5, and no match gives 0.
     */
    fun getVolumeByJobAndStorageType(jobId: Long, storageType: Int,
                                     withSign: Boolean=true,
                                     warehouseId: Long = 0, partitionId: Long = 0): Float{
        val whereClause: String
        // The empty strings let the same concatenation serve both the filtered and the unfiltered
        // case.
        val partitionClause = if(partitionId >0) " AND partition_id = $partitionId" else ""
        val warehouseClause = if(warehouseId >0) " AND warehouse_id = $warehouseId" else ""
        if(withSign){
            whereClause = "job_id = $jobId" +
                            " AND storage_type = $storageType" +
                            "$warehouseClause" +
                            "$partitionClause" +
                            " AND have_sigh = 1"
        }else{
            whereClause = "job_id = $jobId" +
                            " AND storage_type = $storageType" +
                            "$warehouseClause" +
                            "$partitionClause"
        }
        val cursor = database.query("storage_voume_mapping",
            null, whereClause, null,
            null, null, null,null)
        var cubeVolume = 0.0f
        if(cursor.count > 0) {
            cursor.moveToFirst()
            while(cursor.isAfterLast.not()){
                // getColumnIndexOrThrow throws IllegalArgumentException if the result has no
                // cft_volume column.
                cubeVolume += cursor.getFloat(cursor.getColumnIndexOrThrow("cft_volume"))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return cubeVolume
    }

    /**
     * Gives the same sum as the single-type overload, but storage_type is matched with SQL IN over
     * storageTypeArgs. That text is placed into the clause as given, so it has to be a
     * comma-separated list such as "1,2".
     */
    fun getVolumeByJobAndStorageType(jobId: Long,
                                     storageTypeArgs: String,
                                     withSign: Boolean=true,
                                     warehouseId: Long = 0,
                                     partitionId: Long = 0,
                                     goodsId: Long = 0): Float{
        val whereClause: String
        val partitionClause = if(partitionId >0) " AND partition_id = $partitionId" else ""
        val warehouseClause = if(warehouseId >0) " AND warehouse_id = $warehouseId" else ""

        if(withSign){
            whereClause = "job_id = $jobId" +
                            "$warehouseClause" +
                            "$partitionClause" +
                            " AND storage_type in($storageTypeArgs)" +
                            " AND have_sigh = 1"
        }else{
            whereClause = "job_id = $jobId" +
                            "$warehouseClause" +
                            "$partitionClause" +
                            " AND storage_type in($storageTypeArgs)"
        }

        val cursor = database.query("storage_voume_mapping",
            null, whereClause, null,
            null, null, null,null)
        var cubeVolume = 0.0f
        if(cursor.count > 0) {
            cursor.moveToFirst()
            while(cursor.isAfterLast.not()){
                cubeVolume += cursor.getFloat(cursor.getColumnIndexOrThrow("cft_volume"))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return cubeVolume
    }

    /**
     * Matches the job and goode_rec_ret_id, not a storage type. Only the first row in query order
     * is mapped, and no match gives a StorageVolume with id 0.
     */
    fun getByJobAndStorageType(jobId: Long,
                               goodsId: Long): StorageVolume{
        val cursor = database.query("storage_voume_mapping",
            null, "job_id = $jobId AND goode_rec_ret_id = $goodsId",
                                                        null, null, null,
                                null,null)
        var storageVol = StorageVolume()
        if(cursor.count > 0) {
            cursor.moveToFirst()
            storageVol = cursorToStorageVol(cursor)
        }
        cursor.close()
        return storageVol
    }

    /**
     * Returns the first row for the warehouse in query order, or a default StorageVolume with id 0
     * if none exists.
     */
    fun getByWareHouseId(warehouseId: Long): StorageVolume{
        val cursor = database.query("storage_voume_mapping",
            null, "warehouse_id = $warehouseId",
            null, null, null,
            null,null)
        var storageVol = StorageVolume()
        if(cursor.count > 0) {
            cursor.moveToFirst()
            storageVol = cursorToStorageVol(cursor)
        }
        cursor.close()
        return storageVol
    }

    /**
     * Sets have_sigh to 1 on every row of this goods id in any job, so those rows start counting
     * in the sums made with withSign true.
     */
    fun updateStatus(goodsId: Long){
        val updateContentValues = ContentValues()
        updateContentValues.put("have_sigh", 1)
        database.update(
            "storage_voume_mapping",
            updateContentValues,
            "goode_rec_ret_id = $goodsId",
            null
        )
    }

    /**
     * Removes every row of the job, whatever its goods, warehouse or partition.
     */
    fun deleteStorageVolByJobId(jobId: Long){
        database.delete("storage_voume_mapping",
            "job_id = $jobId",null)
    }

    /**
     * Removes every row of the goods id across all jobs.
     */
    fun deleteStorageVolByGoods(goodsId: Long){
        database.delete("storage_voume_mapping",
                        "goode_rec_ret_id = $goodsId",null)
    }

    /**
     * Maps the row at the cursor's current position, so callers must move the cursor first. An
     * empty cursor yields an all-default object, but every caller here checks count > 0 first. The
     * log line runs once per mapped row.
     */
    private fun cursorToStorageVol(cursor: Cursor): StorageVolume {
        Log.d("ROWS", "${cursor.count}")
        val storageVolume = StorageVolume()
        if(cursor!=null && cursor.count >0) {
            storageVolume.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
            storageVolume.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
            storageVolume.wareHouseID = cursor.getLong(cursor.getColumnIndexOrThrow("warehouse_id"))
            storageVolume.partitionId = cursor.getLong(cursor.getColumnIndexOrThrow("partition_id"))
            storageVolume.goodsReceiveReturnID = cursor.getLong(cursor.getColumnIndexOrThrow("goode_rec_ret_id"))
            storageVolume.storageType = cursor.getInt(cursor.getColumnIndexOrThrow("storage_type"))
            storageVolume.haveSigh = cursor.getInt(cursor.getColumnIndexOrThrow("have_sigh"))
            storageVolume.cftStorageVol = cursor.getFloat(cursor.getColumnIndexOrThrow("cft_volume"))
            storageVolume.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("application_id"))
        }
        return storageVolume
    }
}
