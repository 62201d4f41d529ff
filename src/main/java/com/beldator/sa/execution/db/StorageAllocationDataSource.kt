/*
 * Keeps StorageAllocation records in the storage_allocation table, where each row links a job to a
 * warehouse and a bay with a stored volume; partitionId is stored as bay_id and remoteId as
 * application_id. The lookups build items through cursorToStorageAllocation. When a single-row
 * lookup finds nothing, it returns a default item with id 0. reStorePartitionVolume reads a job's
 * allocations and gives each volume back to its bay through app.mBayDataSource. It only sees rows
 * that still exist, so it has to run before deleteStorageAllocationByJobId clears them.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

class StorageAllocationDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    /**
     * Returns the count of rows updated, which is 0 when no row has that id, or the new row id
     * after an insert; insertOrThrow throws on failure.
     */
    fun createOrUpdate(storageAllocation: StorageAllocation): Long {

        val values = ContentValues()
        values.put("job_id", storageAllocation.jobId)
        values.put("warehouse_id", storageAllocation.wareHouseId)
        values.put("bay_id", storageAllocation.partitionId)
        values.put("volume", storageAllocation.storageVol)
        values.put("application_id", storageAllocation.remoteId)

        // Update the existing row or insert a new one
        return if (storageAllocation.id > 0) {
            database.update(
                "storage_allocation", values,
                "id = " + storageAllocation.id, null
            ).toLong()
        } else {
            database.insertOrThrow("storage_allocation", null, values)
        }
    }

    /**
     * Never returns null; a missing row yields a StorageAllocation with id 0, so callers test the
     * id.
     */
    fun getByID(id: Long): StorageAllocation {

        var item: StorageAllocation = StorageAllocation()

        val cursor: Cursor = database.query(
            "storage_allocation",
            null,
            "id = " + id,
            null,
            null,
            null, null, null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            item = cursorToStorageAllocation(cursor)
        }
        cursor.close()
        return item
    }

    /**
     * Returns an empty list when the job has no allocations.
     */
    fun getByJobId(jobid: Long): java.util.ArrayList<StorageAllocation> {

        val items = java.util.ArrayList<StorageAllocation>()

        val cursor: Cursor = database.query(
            "storage_allocation", null,
            "job_id = " + jobid, null, null, null,
            null, null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast()) {
                items.add(cursorToStorageAllocation(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return items
    }

    fun getByWarehouseId(wareHouseId: Long): java.util.ArrayList<StorageAllocation> {

        val allocations = java.util.ArrayList<StorageAllocation>()

        val cursor: Cursor = database.query(
            "storage_allocation", null,
            "warehouse_id = " + wareHouseId,
            null, null, null, null, null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast()) {
                allocations.add(cursorToStorageAllocation(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return allocations
    }

    /**
     * Returns the first allocation of the job in that bay, or a default item with id 0.
     */
    fun getByJobAndPartitionId(jobId: Long, partitionId: Long): StorageAllocation {

        var item: StorageAllocation = StorageAllocation()

        val cursor: Cursor = database.query(
            "storage_allocation", null,
            "job_id = " + jobId + " AND bay_id = " +
                    partitionId,
            null, null, null, null,
            null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            item = cursorToStorageAllocation(cursor)
        }
        cursor.close()
        return item
    }

    /**
     * Searches across all jobs and returns only the first row for the bay; with no ordering given,
     * which row that is among several is not fixed.
     */
    fun getByPartitionId(partitionId: Long): StorageAllocation {

        var item: StorageAllocation = StorageAllocation()

        val cursor: Cursor = database.query(
            "storage_allocation", null,
            "bay_id = " +
                    partitionId, null, null, null, null,
            null
        )
        if (cursor.getCount() > 0) {
            cursor.moveToFirst()
            item = cursorToStorageAllocation(cursor)
        }
        cursor.close()
        return item
    }

    /**
     * For each allocation of the job, adds the stored volume back to the bay and sets the area to
     * that volume divided by bay.maxheight. For example, available 40 plus allocated 10 with
     * maxheight 5 gives volume 50 and area 10.
     */
    fun reStorePartitionVolume(jobId: Long) {
        val allocations = getByJobId(jobId)
        for (i in allocations) {
            var bay = app.mBayDataSource.getBay(i.partitionId )
            if (bay == null) {
                // A missing bay becomes a default Bay, so it reaches the bayId check below instead
                // of a null dereference.
                bay = Bay()
            }
            // Allocations whose bay has no positive id are passed over, and the remaining ones are
            // still processed.
            if (bay.bayId <= 0) {
                continue
            }
           val availableWarehouseVolume = bay.availableVolume + i.storageVol

            app.mBayDataSource.updateBayVolumeArea(
                bay,
                availableWarehouseVolume,
                availableWarehouseVolume / bay.maxheight
            )
        }
    }

    /**
     * Deletes the job's allocations without touching bay volumes; reStorePartitionVolume must run
     * first if the volume is to go back to the bays.
     */
    fun deleteStorageAllocationByJobId(jobId: Long) {
        database.delete(
            "storage_allocation", "job_id"
                    + " = " + jobId, null
        )
    }

    /**
     * Maps the cursor's current row, which callers position first; a cursor with no rows yields a
     * default item with id 0, and the volume is read as a float.
     */
    private fun cursorToStorageAllocation(cursor: Cursor): StorageAllocation {

        Log.d("ROWS", cursor.getCount().toString())

        val item = StorageAllocation()

        if (cursor != null && cursor.getCount() > 0) {
            item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
            item.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
            item.wareHouseId = cursor.getLong(cursor.getColumnIndexOrThrow("warehouse_id"))
            item.partitionId = cursor.getLong(cursor.getColumnIndexOrThrow("bay_id"))
            item.storageVol = cursor.getFloat(cursor.getColumnIndexOrThrow("volume"))
            item.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("application_id"))
        }
        return item
    }
}
