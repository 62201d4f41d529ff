/*
 * Stores goods receive and return records in the SQLite table goods_receive_return and reads them
 * back, using the database handle inherited from BaseDataSource. Writes copy fields of a
 * GoodsReceiveReturn into ContentValues, and full-row reads map each row back through
 * cursorToGoodsReceiveReturn. Other reads fetch only ids, warehouse ids, job ids or signature
 * paths, filtered by job, warehouse, bay and the integer type column. Each query closes its cursor
 * before returning, and missing rows yield null, -1, an empty collection or an empty array instead
 * of an error.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.beldator.sa.execution.SurveyApp

class GoodsReceiveReturnDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    /**
     * Inserts a new row and returns the value of SQLiteDatabase.insert, which is the new row id or
     * -1 when the insert fails. The id, cust_sign and sup_sign columns are not written here, so
     * they keep whatever defaults the table defines until setCustomerSign or setSupervisorSign
     * run.
     */
    fun create(goodsReceiveReturn: GoodsReceiveReturn): Long {
        val values = ContentValues()
        values.put("import_id", goodsReceiveReturn.importId)
        values.put("warehouse_id", goodsReceiveReturn.warehouseId)
        values.put("bay_id", goodsReceiveReturn.bayId)
        values.put("job_id", goodsReceiveReturn.jobId)
        values.put("type", goodsReceiveReturn.type)
        values.put("in_date", goodsReceiveReturn.inDate)
        values.put("out_date", goodsReceiveReturn.outDate)
        values.put("time", goodsReceiveReturn.time)
        values.put("rec_ret_by", goodsReceiveReturn.receivedBy)
        values.put("rec_vol", goodsReceiveReturn.recVolume)
        values.put("rec_vol_unit", goodsReceiveReturn.recVolumeUnit)
        values.put("partition_type", goodsReceiveReturn.storageOpearationType)
        values.put("description", goodsReceiveReturn.description)
        values.put("vehicle_details", goodsReceiveReturn.vehicleDetails)
        values.put("storage_type", goodsReceiveReturn.storageType)
        values.put("create_date", goodsReceiveReturn.createDate)
        values.put("expiry_date", goodsReceiveReturn.expireData)
        values.put("longitude", goodsReceiveReturn.longitude)
        values.put("latitude", goodsReceiveReturn.latitude)
        values.put("trans_bay_id", goodsReceiveReturn.transportFromBayId)
        values.put("received_area", goodsReceiveReturn.receivedArea)
        values.put("recv_area_unit", goodsReceiveReturn.recvAreaUnit)
        values.put("is_synched", goodsReceiveReturn.isSynched)
        values.put("application_id", goodsReceiveReturn.remoteId)
        values.put("is_sign", goodsReceiveReturn.isSigned)
        return database.insert("goods_receive_return", null, values)
    }

    /**
     * Overwrites the row whose id matches goodsReceiveReturn.id with the object's fields. Unlike
     * create it does not write trans_bay_id, so that column keeps its stored value; only
     * updateGoodReceivedReturnVolAndUnit changes it afterwards. The count of affected rows is
     * discarded, so an unknown id is a silent no-op.
     */
    fun update(goodsReceiveReturn: GoodsReceiveReturn) {
        val values = ContentValues()
        values.put("import_id", goodsReceiveReturn.importId)
        values.put("warehouse_id", goodsReceiveReturn.warehouseId)
        values.put("bay_id", goodsReceiveReturn.bayId)
        values.put("job_id", goodsReceiveReturn.jobId)
        values.put("type", goodsReceiveReturn.type)
        values.put("in_date", goodsReceiveReturn.inDate)
        values.put("out_date", goodsReceiveReturn.outDate)
        values.put("time", goodsReceiveReturn.time)
        values.put("rec_ret_by", goodsReceiveReturn.receivedBy)
        values.put("rec_vol", goodsReceiveReturn.recVolume)
        values.put("rec_vol_unit", goodsReceiveReturn.recVolumeUnit)
        values.put("partition_type", goodsReceiveReturn.storageOpearationType)
        values.put("description", goodsReceiveReturn.description)
        values.put("vehicle_details", goodsReceiveReturn.vehicleDetails)
        values.put("storage_type", goodsReceiveReturn.storageType)
        values.put("create_date", goodsReceiveReturn.createDate)
        values.put("expiry_date", goodsReceiveReturn.expireData)
        values.put("longitude", goodsReceiveReturn.longitude)
        values.put("latitude", goodsReceiveReturn.latitude)
        values.put("received_area", goodsReceiveReturn.receivedArea)
        values.put("recv_area_unit", goodsReceiveReturn.recvAreaUnit)
        values.put("is_synched", goodsReceiveReturn.isSynched)
        values.put("application_id", goodsReceiveReturn.remoteId)
        values.put("is_sign", goodsReceiveReturn.isSigned)

        database.update("goods_receive_return", values, "id = ${goodsReceiveReturn.id}", null)
    }

    /**
     * Returns the full row for id, or null when no row matches.
     */
    fun getGoodReceiveReturn(id: Long): GoodsReceiveReturn? {
        val cursor = database.query("goods_receive_return", null, "id = $id", null, null, null, null, null)
        val grr = if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            cursorToGoodsReceiveReturn(cursor)
        } else {
            null
        }
        cursor.close()
        return grr
    }

    /**
     * Rows of one job with a given type, in the order the query returns them. No ORDER BY is
     * given. In SQLite "==" is the same equality test as "=".
     */
    fun getAllGoodsReceiveReturn(jobId: Long, type: Int): MutableList<GoodsReceiveReturn> {
        val list = mutableListOf<GoodsReceiveReturn>()
        val cursor = database.query("goods_receive_return", null, "job_id == $jobId AND type = $type", null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            while(!cursor.isAfterLast) {
                list.add(cursorToGoodsReceiveReturn(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()

        return list
    }

    /**
     * All rows of a job regardless of type, in query order; getAllGoodReceiveReturn returns the
     * same rows reversed.
     */
    fun getAllGoodsReceiveReturn(jobId: Long): MutableList<GoodsReceiveReturn> {
        val list = mutableListOf<GoodsReceiveReturn>()
        val cursor = database.query("goods_receive_return", null, "job_id = $jobId", null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            while(!cursor.isAfterLast) {
                list.add(cursorToGoodsReceiveReturn(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()

        return list
    }

    /**
     * Narrows the type-filtered job query to one warehouse.
     */
    fun getAllGoodsReceiveReturn(jobId: Long, warehouseId: Long, type: Int): MutableList<GoodsReceiveReturn> {
        val list = mutableListOf<GoodsReceiveReturn>()
        val cursor = database.query("goods_receive_return", null, "job_id = $jobId AND warehouse_id = $warehouseId AND type = $type", null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            while(!cursor.isAfterLast) {
                list.add(cursorToGoodsReceiveReturn(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()

        return list
    }

    /**
     * Every row stored against a warehouse, across all jobs and types.
     */
    fun getAllGoodsReceiveReturnByWareHouse(warehouseId: Long): MutableList<GoodsReceiveReturn> {
        val list = mutableListOf<GoodsReceiveReturn>()
        val cursor = database.query("goods_receive_return", null, "warehouse_id = $warehouseId", null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            while(!cursor.isAfterLast) {
                list.add(cursorToGoodsReceiveReturn(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()

        return list
    }

    /**
     * Same filter as getAllGoodsReceiveReturn(jobId), but walks the cursor from last row to first.
     * Rows that the query returns as A, B, C come back as C, B, A.
     */
    fun getAllGoodReceiveReturn(jobId: Long): ArrayList<GoodsReceiveReturn> {
        val list = arrayListOf<GoodsReceiveReturn>()
        val cursor = database.query("goods_receive_return", null, "job_id = $jobId", null, null, null, null, null)
        // Checking count before moveToLast keeps the loop from running on an empty cursor.
        if (cursor.count > 0) {
            cursor.moveToLast()

            while(!cursor.isBeforeFirst) {
                list.add(cursorToGoodsReceiveReturn(cursor))
                cursor.moveToPrevious()
            }
        }
        cursor.close()

        return list
    }

    /**
     * Ids of type 1 rows (the type deleteGoodReceiveByJob removes) for one job and warehouse.
     */
    fun getAllGoodsReceiveIdsAcctoWarehouse(jobId: Long, warehouseId: Long): LongArray {

        val cursor = database.query("goods_receive_return", arrayOf("id"), "job_id = $jobId AND warehouse_id = $warehouseId AND type = 1", null, null, null, null, null)

        // The array is sized from the cursor count, so every slot is filled by the loop and an
        // empty result is a zero-length array.
        val ls = LongArray(cursor.count)

        if (cursor.count > 0) {
            cursor.moveToFirst()

            var i = 0
            while(!cursor.isAfterLast) {
                ls[i] = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                cursor.moveToNext()
                i++
            }
        }
        cursor.close()

        return ls
    }

    /**
     * Ids of type 1 rows in a bay, across all jobs.
     */
    fun getAllGoodsRecIdsAccToBay(bayId: Long): LongArray {

        val cursor = database.query("goods_receive_return", arrayOf("id"), "bay_id = $bayId AND type = 1", null, null, null, null, null)

        val ls = LongArray(cursor.count)

        if (cursor.count > 0) {
            cursor.moveToFirst()

            var i = 0
            while(!cursor.isAfterLast) {
                ls[i] = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                cursor.moveToNext()
                i++
            }
        }
        cursor.close()

        return ls
    }

    /**
     * Ids of a job's rows of the given type, collected into a HashSet. The set keeps no row order.
     */
    fun getAllGoodsRecIdsAccToJobId(type: Int, jobId: Long): HashSet<Long> {

        val set = hashSetOf<Long>()
        val cursor = database.query("goods_receive_return", arrayOf("id"), "job_id = $jobId AND type = $type", null, null, null, null, null)

        if (cursor.count > 0) {
            cursor.moveToFirst()

            while(!cursor.isAfterLast) {
                set.add(cursor.getLong(cursor.getColumnIndexOrThrow("id")))
                cursor.moveToNext()
            }
        }
        cursor.close()

        return set
    }

    /**
     * Same rows as getAllGoodsRecIdsAccToJobId, but returned as an array in cursor order. Slots
     * are nullable only because arrayOfNulls creates them that way. The loop fills each one, so no
     * null remains on return.
     */
    fun getAllGoodsRecRetIds(jobId: Long, type: Int): Array<Long?> {
        val cursor = database.query("goods_receive_return", arrayOf("id"), "job_id = $jobId AND type = $type", null, null, null, null, null)

        val ls = arrayOfNulls<Long>(cursor.count)

        if (cursor.count > 0) {
            cursor.moveToFirst()

            var i = 0
            while(!cursor.isAfterLast) {
                ls[i] = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                cursor.moveToNext()
                i++
            }
        }
        cursor.close()

        return ls
    }


    /**
     * Returns the warehouse of one record, or -1 when no row has that id.
     */
    fun getWarehouseId(goodReceivedId: Long) : Long {
        val cursor = database.query("goods_receive_return", arrayOf("warehouse_id"), "id = $goodReceivedId" , null, null, null, null, null)

        val id = if (cursor.count > 0) {
            cursor.moveToFirst()
            cursor.getLong(cursor.getColumnIndexOrThrow("warehouse_id"))
        } else {
            -1L
        }
        cursor.close()

        return id
    }

    /**
     * Builds the distinct warehouses used by a job's rows, resolved through the app-wide
     * MasterWarehouseDataSource. The cast makes this throw if the stored context is not SurveyApp.
     * A null jobId puts the text "null" into the clause, and "job_id = null" matches no row in
     * SQL, so the result is empty.
     */
    fun usedWarehousesAccToJobId(jobId: Long?): ArrayList<MasterWarehouse> {
        val list = arrayListOf<MasterWarehouse>()
        val mContext = this.mContext as SurveyApp

        val cursor = database.query("goods_receive_return", arrayOf("warehouse_id"), "job_id = $jobId", null, null, null, null, null)

        if (cursor.count > 0) {
            // Rows are read last to first and the LinkedHashSet keeps the first time each id is
            // seen. Warehouse ids 5, 7, 9, 7 in query order are read as 7, 9, 7, 5 and give 7, 9,
            // 5.
            val set = LinkedHashSet<Long>(cursor.count)

            cursor.moveToLast()
            while(!cursor.isBeforeFirst) {
                set.add(cursor.getLong(cursor.getColumnIndexOrThrow("warehouse_id")))
                cursor.moveToPrevious()
            }

            if (set.isNotEmpty()) {
                for (warehouseId in set) {
                    // Ids for which getWarehouse returns null are skipped, so the list can be
                    // shorter than the set.
                    mContext.mMasterWarehouseDataSource.getWarehouse(warehouseId)?.let {
                        list.add(it)
                    }
                }
            }
        }
        cursor.close()

        return list
    }

    /**
     * Changes only rec_vol and leaves the unit and every other column as stored.
     */
    fun updateVolume(id: Long, volume: Float) {
        val values = ContentValues()
        values.put("rec_vol", volume)

        database.update("goods_receive_return", values, "id = $id", null)
    }

    /**
     * Writes the is_synched flag of one row.
     */
    fun updateIsSynched(id: Long, isSynched: Int) {
        val values = ContentValues()
        values.put("is_synched", isSynched)
        database.update("goods_receive_return", values, "id = $id", null)
    }

    /**
     * Sets both coordinates together. A null argument stores NULL in that column.
     */
    fun updateLongitudeLatitude(goodsReceiveId: Long, longitude: Double?, latitude: Double?) {
        val values = ContentValues()
        values.put("longitude", longitude)
        values.put("latitude", latitude)

        database.update("goods_receive_return", values, "id = $goodsReceiveId", null)
    }

    /**
     * Rewrites volume, area, both units, bay and source bay in one update. transportBayId defaults
     * to 0, so a caller that omits it also resets trans_bay_id to 0 rather than leaving it
     * unchanged.
     */
    fun updateGoodReceivedReturnVolAndUnit(
        goodsReceiveId: Long,
        volume: Float,
        area: Float,
        volUnit: Int,
        areaUnit: Int,
        bayId: Long,
        transportBayId: Long = 0
    ) {
        val values = ContentValues()
        values.put("rec_vol", volume)
        values.put("received_area", area)
        values.put("rec_vol_unit", volUnit)
        values.put("recv_area_unit", areaUnit)
        values.put("bay_id", bayId)
        values.put("trans_bay_id", transportBayId)

        database.update("goods_receive_return", values, "id = $goodsReceiveId", null)
    }

    /**
     * Removes one record by id.
     */
    fun deleteGoodReceiveReturn(id: Long) {
        database.delete("goods_receive_return", "id = $id", null)
    }

    /**
     * Removes only the job's type 1 rows; deleteGoodReturnByJob handles type 2 and
     * deleteGoodsReceiveReturnByJob removes every type.
     */
    fun deleteGoodReceiveByJob(id: Long) {
        database.delete("goods_receive_return", "job_id = $id AND type = 1", null)
    }

    fun deleteGoodReturnByJob(id: Long) {
        database.delete("goods_receive_return", "job_id = $id AND type = 2", null)
    }

    fun deleteGoodsReceiveReturnByJob(jobId: Long) {
        database.delete("goods_receive_return","job_id = $jobId", null)
    }

    /**
     * Stores the customer signature path and sets is_sign to 1. setSupervisorSign sets the same
     * flag, so is_sign becomes 1 after either signature is saved.
     */
    fun setCustomerSign(id: Long, path: String) {
        val values = ContentValues()
        values.put("cust_sign", path)
        values.put("is_sign", 1)

        database.update("goods_receive_return", values, "id = $id", null)
    }

    /**
     * Stores the supervisor signature path and sets the shared is_sign flag to 1.
     */
    fun setSupervisorSign(id: Long, path: String) {
        val values = ContentValues()
        values.put("sup_sign", path)
        values.put("is_sign", 1)

        database.update("goods_receive_return", values, "id = $id", null)
    }

    /**
     * Returns the stored customer signature path. The result is null both when no row has the id
     * and when the row's cust_sign is NULL.
     */
    fun getCustomerSign(id: Long): String? {

        val cursor = database.query("goods_receive_return", arrayOf("cust_sign"), "id = $id", null, null, null, null)

        val custSign = if (cursor.count > 0) {
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndexOrThrow("cust_sign"))
        } else {
            null
        }

        cursor.close()

        return custSign

    }

    /**
     * Returns the supervisor signature path, with the same null cases as getCustomerSign.
     */
    fun getSupervisorSign(id: Long): String? {

        val cursor = database.query("goods_receive_return", arrayOf("sup_sign"), "id = $id", null, null, null, null)

        val supSign = if (cursor.count > 0) {
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndexOrThrow("sup_sign"))
        } else {
            null
        }

        cursor.close()

        return supSign
    }

    /**
     * Collects the distinct job ids that have at least one row of the given type. The type is
     * passed as a bound argument rather than built into the clause text.
     */
    fun getAllJobsId(type: Int): HashSet<Long> {
        val set = hashSetOf<Long>()

        // use closes the cursor even if reading throws. moveToLast returns false on an empty
        // cursor, so the loop is skipped and an empty set is returned.
        database.query("goods_receive_return", arrayOf("job_id"), "type = ?", arrayOf(type.toString()), null ,null, null).use {cursor ->
            if (cursor.moveToLast()) {
                while(!cursor.isBeforeFirst) {
                    // Column 0 is job_id because it is the only projected column.
                    set.add(cursor.getLong(0))
                    cursor.moveToPrevious()
                }
            }
        }

        return set
    }

    /**
     * Maps the current cursor row to a new GoodsReceiveReturn. getColumnIndexOrThrow throws when a
     * column is absent, so the cursor must contain every column read here. Every caller in this
     * class passes a null projection, which returns all columns. The cursor must already sit on a
     * row; this method does not move it.
     */
    private fun cursorToGoodsReceiveReturn(cursor: Cursor): GoodsReceiveReturn {
        val grr = GoodsReceiveReturn()
        grr.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        grr.warehouseId = cursor.getLong(cursor.getColumnIndexOrThrow("warehouse_id"))
        grr.bayId = cursor.getLong(cursor.getColumnIndexOrThrow("bay_id"))
        grr.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
        grr.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
        grr.inDate = cursor.getString(cursor.getColumnIndexOrThrow("in_date"))
        grr.outDate = cursor.getString(cursor.getColumnIndexOrThrow("out_date"))
        grr.time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
        grr.receivedBy = cursor.getString(cursor.getColumnIndexOrThrow("rec_ret_by"))
        grr.recVolume = cursor.getFloat(cursor.getColumnIndexOrThrow("rec_vol"))
        grr.importId = cursor.getLong(cursor.getColumnIndexOrThrow("import_id"))
        grr.recVolumeUnit = cursor.getInt(cursor.getColumnIndexOrThrow("rec_vol_unit"))
        grr.storageOpearationType = cursor.getInt(cursor.getColumnIndexOrThrow("partition_type"))
        grr.description = cursor.getString(cursor.getColumnIndexOrThrow("description"))
        grr.vehicleDetails = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_details"))
        grr.storageType = cursor.getString(cursor.getColumnIndexOrThrow("storage_type"))
        grr.createDate = cursor.getString(cursor.getColumnIndexOrThrow("create_date"))
        grr.expireData = cursor.getString(cursor.getColumnIndexOrThrow("expiry_date"))
        grr.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
        grr.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
        grr.transportFromBayId = cursor.getLong(cursor.getColumnIndexOrThrow("trans_bay_id"))
        grr.receivedArea = cursor.getFloat(cursor.getColumnIndexOrThrow("received_area"))
        // The signature paths are read here even though create and update never write them; they
        // come from setCustomerSign and setSupervisorSign.
        grr.customerSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("cust_sign"))
        grr.supervisorSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("sup_sign"))
        grr.recvAreaUnit = cursor.getInt(cursor.getColumnIndexOrThrow("recv_area_unit"))
        grr.isSynched = cursor.getInt(cursor.getColumnIndexOrThrow("is_synched"))
        grr.isSigned = cursor.getInt(cursor.getColumnIndexOrThrow("is_sign"))
        grr.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("application_id"))
        return grr
    }
}
