/*
 * Reads and writes rows of the "warehouse" table through the database handle inherited from
 * BaseDataSource, turning each full row into a MasterWarehouse with cursorToWarehouse.
 * createWarehouse and updateWarehouse build ContentValues in which null text fields become "" and
 * null dimensions become 0.0f. The lookups by id, name or import_id each report a miss in their
 * own way: -1, 0, "", null, or an empty MasterWarehouse. isWarehouseAssociated asks the
 * packet-mapping, packet and goods receive/return data sources reached through app, plus one
 * direct query, whether a warehouse is still in use. deleteWarehouse removes the warehouse
 * together with its bay rows.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

/**
 * Holds no state of its own; every query runs against the database property supplied by
 * BaseDataSource.
 */
class MasterWarehouseDataSource : BaseDataSource {
    constructor(context: Context, databaseHelper: JobDbHelper) : super(context, databaseHelper)


    /**
     * Loads every column of every row, then keeps only rows whose is_showing is 1. The filter runs
     * in Kotlin rather than SQL, and with no ORDER BY the rows come back in whatever order the
     * query returns them.
     */
    val allWarehouse: ArrayList<MasterWarehouse> get() {
        val list = ArrayList<MasterWarehouse>()
        val db = database
        val cursor = db.query("warehouse", null, null, null, null,
            null, null)
        // An empty table skips the loop and yields an empty list.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val warehouse: MasterWarehouse = cursorToWarehouse(cursor)
                if (warehouse.isShowing == true)
                    list.add(warehouse)
                cursor.moveToNext()
            }
        }
        cursor!!.close()
        return list
    }

    /**
     * Filters on status = 1 in SQL and ignores is_showing, so a hidden but active warehouse still
     * appears here while allWarehouse leaves it out.
     */
    val allActiveWarehouseName: ArrayList<String> get() {
        val list: ArrayList<String> = ArrayList()
        val db = database
        val cursor: Cursor = db.query(
            "warehouse",
            arrayOf("name"),
            "status = ?",
            arrayOf("1"),
            null,
            null,
            null
        )
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val name: String =
                    cursor.getString(cursor.getColumnIndexOrThrow("name"))
                list.add(name)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return list
    }

    /**
     * Returns the ids of all rows, hidden or not. The array is sized from cursor.count before the
     * loop, so i runs from 0 to count-1: three rows give LongArray(3), filled in cursor order, and
     * an empty table gives a zero-length array.
     */
    val allWarehouseId: LongArray get() {
        val db = database
        val cursor = db.query("warehouse", arrayOf("id"), null,
            null, null, null, null)
        var i = 0
        val arr_id = LongArray(cursor.count)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                arr_id[i] = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                cursor.moveToNext()
                ++i
            }
        }
        cursor!!.close()
        return arr_id
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails. This is
     * the only method that writes the date column.
     */
    fun createWarehouse(warehouse: MasterWarehouse): Long {
        val values = ContentValues()
        values.put("name", warehouse.name)
        values.put("type", warehouse.type)
        values.put("import_id", warehouse.importId)
        values.put("address", warehouse.address)
        values.put("city", warehouse.city)
        values.put("country", warehouse.country)
        // A null state, zip or mobile is stored as an empty string, so a row read back never holds
        // null for these three columns because of this method.
        if (warehouse.state != null)
            values.put("state", warehouse.state)
        else
            values.put("state", "")
        if (warehouse.zip != null)
            values.put("zip", warehouse.zip)
        else
            values.put("zip", "")
        if (warehouse.mobile != null)
            values.put("mobile", warehouse.mobile)
        else
            values.put("mobile", "")
        values.put("volume", warehouse.volume)
        values.put("vol_unit", warehouse.totalAreaUnit)
        values.put("not_usable_volume", warehouse.transiteVol)
        // A missing length, breadth or height is stored as 0.0f, so it reads back as 0 rather than
        // null.
        if(warehouse.length != null)
            values.put("length", warehouse.length)
        else
            values.put("length", 0.0f)
        if(warehouse.breadth != null)
            values.put("breadth", warehouse.breadth)
        else
            values.put("breadth", 0.0f)
        if(warehouse.height != null)
            values.put("height", warehouse.height)
        else
            values.put("height", 0.0f)
        // An lbhUnit of 0 is written as an empty string instead of the number 0.
        if(warehouse.lbhUnit != 0)
            values.put("lbh_unit", warehouse.lbhUnit)
        else
            values.put("lbh_unit", "")
        values.put("status", warehouse.status)
        // Booleans are stored as 1 and 0, and cursorToWarehouse turns them back with == 1.
        values.put("is_flat", if (warehouse.isFlatWarehouse) 1 else 0)
        values.put("is_showing", if (warehouse.isShowing) 1 else 0)
        values.put("max_height", warehouse.maxHeight)
        values.put("date",warehouse.date)
        values.put("total_area",warehouse.totalArea)
        values.put("pickup_area",warehouse.pickUpArea)
        values.put("dispatch_area",warehouse.dispatchArea)
        values.put("receiving_area",warehouse.receivingArea)
        values.put("load_unload_area",warehouse.loadUnloadArea)
        return database.insert("warehouse", null, values)
    }

    /**
     * Matches the row by warehouse.id and returns the number of rows changed as a Long, which is 0
     * when no row has that id. The date column is not written, so the date set at creation stays.
     */
    fun updateWarehouse(warehouse: MasterWarehouse): Long {
        val values = ContentValues()
        values.put("name", warehouse.name)
        values.put("type", warehouse.type)
        values.put("import_id", warehouse.importId)
        values.put("address", warehouse.address)
        values.put("city", warehouse.city)
        values.put("country", warehouse.country)
        if (warehouse.state != null)
            values.put("state", warehouse.state)
        else
            values.put("state", "")
        if (warehouse.zip != null)
            values.put("zip", warehouse.zip)
        else
            values.put("zip", "")
        if (warehouse.mobile != null)
            values.put("mobile", warehouse.mobile)
        else
            values.put("mobile", "")
        values.put("status", warehouse.status)
        values.put("volume", warehouse.volume)
        values.put("not_usable_volume", warehouse.transiteVol)
        values.put("vol_unit", warehouse.totalAreaUnit)
        if (warehouse.length != null)
            values.put("length", warehouse.length)
        else
            values.put("length", 0.0f)
        if (warehouse.breadth != null)
            values.put("breadth", warehouse.breadth)
        else
            values.put("breadth", 0.0f)
        if (warehouse.height != null)
            values.put("height", warehouse.height)
        else
            values.put("height", 0.0f)
        // When lbhUnit is 0, lbh_unit is left out and the stored value is kept; createWarehouse
        // would write "" in this case.
        if (warehouse.lbhUnit != 0)
            values.put("lbh_unit", warehouse.lbhUnit)
        values.put("is_flat", if (warehouse.isFlatWarehouse) 1 else 0)
        values.put("is_showing", if (warehouse.isShowing) 1 else 0)
        values.put("max_height", warehouse.maxHeight)
        values.put("total_area",warehouse.totalArea)
        values.put("pickup_area",warehouse.pickUpArea)
        values.put("dispatch_area",warehouse.dispatchArea)
        values.put("receiving_area",warehouse.receivingArea)
        values.put("load_unload_area",warehouse.loadUnloadArea)
        return database.update("warehouse", values, "id = " + warehouse.id, null).toLong()
    }

    /**
     * On a miss this returns a newly constructed MasterWarehouse rather than null, so callers must
     * inspect its fields to tell that nothing was found.
     */
    fun getWarehouse(id: Long): MasterWarehouse {
        var warehouse: MasterWarehouse = MasterWarehouse()
        val db = database
        val cursor = db.query("warehouse", null, "id = "
                + id, null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            warehouse = cursorToWarehouse(cursor)
        }
        cursor!!.close()
        return warehouse
    }
    /**
     * Returns null when no row has this name and the first matching row when names repeat. use
     * closes the cursor even if the mapping throws.
     */
    fun getWarehouse(name: String): MasterWarehouse? {
        val db = database
        return db.query("warehouse", null, "name = ?",
                arrayOf(name), null, null, null).use { cursor ->
            if (cursor.moveToFirst())
                cursorToWarehouse(cursor)
            else
                null
        }
    }

    /**
     * Returns null when no row has this import_id; otherwise it maps the first matching row.
     */
    fun getWarehouseByImportID(id: Long): MasterWarehouse? {
        var warehouse: MasterWarehouse? = MasterWarehouse()
        val db = database
        val cursor = db.query("warehouse", null, "import_id = "
                + id, null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            warehouse = cursorToWarehouse(cursor)
        } else {
            warehouse = null
        }
        cursor!!.close()
        return warehouse
    }

    /**
     * Returns -1 when no row matches, which tells a miss apart from any real row id.
     */
    fun getWarehouseIdByImportID(id: Long): Long {
        var warehouse_id: Long = -1
        val db = database
        val cursor = db.query("warehouse", arrayOf("id"), "import_id = "
                + id, null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            warehouse_id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        }
        cursor!!.close()
        return warehouse_id
    }

    /**
     * Returns 0 when no row has this name, and the id of the first match when names repeat.
     */
    fun getWarehouseId(name: String): Long {
        var warehouse_id: Long = 0
        val db = database
        val cursor = db.query("warehouse", arrayOf("id"),
                "name =? ", arrayOf(name), null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            warehouse_id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        }
        cursor!!.close()
        return warehouse_id
    }

    /**
     * Returns "" rather than null when the id is not found.
     */
    fun getWarehouseName(id: Long): String? {
        var name = ""
        val db = database
        val cursor = db.query("warehouse", arrayOf("name"),
                "id = " + id, null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        }
        cursor!!.close()
        return name
    }

    /**
     * Runs the same lookup as getWarehouseIdByImportID but loads all columns and returns 0 instead
     * of -1 on a miss.
     */
    fun getWarehouseIdByImportId(import_id: Long): Long {
        var id = 0L
        val db = database
        val cursor = db.query("warehouse", null, "import_id = " + import_id, null, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        }
        cursor!!.close()
        return id
    }

    // First: warehouse still holds stored packets or unsigned storage operations.
    // Second: any goods receive/return record references the warehouse.
    fun isWarehouseAssociated(id: Long): Pair<Boolean, Boolean>
    {
        var associated = false
        var referencedByGoodsReceiveReturn = false
        // Finds the packet ids mapped to this warehouse, then loads those packets so their
        // remoteStatus can be checked.
        val packetIds = app.mGoodsReceiveReturnPacketMappingDataSource.getPacketIdsForWarehouse(id)
        val packetList = app.mPacketDataSource.getAllPacketsByIds(packetIds)
        // True if any packet has the remote status TransitStorage, Storage or Blocked.
        val isInStorage = packetList.any {
            it.remoteStatus == PacketStatus.TransitStorage.value || it.remoteStatus == PacketStatus.Storage.value || it.remoteStatus == PacketStatus.Blocked.value
        }
        // When a packet is still in storage, the goods receive/return checks are skipped, so the
        // second value stays false even if such records exist. For example, one packet in Storage
        // gives (true, false).
        if(!isInStorage)
        {
            val grrList = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturnByWareHouse(id)
            // Only records with storage operation type 3, 4 or 5 count, and only when both the
            // supervisor and the customer signature paths are null or empty.
            val grrWithNoUseableSignatures = grrList.any { (it.storageOpearationType == 5 || it.storageOpearationType == 4
                    || it.storageOpearationType == 3)
                    && it.supervisorSignAbsPath.isNullOrEmpty()
                    && it.customerSignAbsPath.isNullOrEmpty() }
            associated = grrWithNoUseableSignatures

            val db = database
            // Any row in goods_receive_return with this warehouse_id sets the second flag,
            // whatever its operation type or signatures.
            val cursor = db.query("goods_receive_return", arrayOf("warehouse_id"),
                "warehouse_id = " + id, null, null, null, null, null)
            if (cursor != null && cursor.count > 0)
                referencedByGoodsReceiveReturn = true
            cursor.close()
        }
        // The first value is true when either the storage check or the unsigned-operation check
        // found something.
        return Pair(associated || isInStorage,referencedByGoodsReceiveReturn)
    }

    /**
     * Deletes the bay rows first and then the warehouse row, as two separate statements. The
     * method does not call isWarehouseAssociated, so callers must run that check before deleting.
     */
    fun deleteWarehouse(warehouse_id: Long) {
        database.delete("bay", "warehouse_id = " + warehouse_id, null)
        database.delete("warehouse", "id = " + warehouse_id, null)
    }

    /**
     * Maps the row the cursor is on now. The cursor must already be on a row, and its projection
     * must include every column read here, because getColumnIndexOrThrow throws
     * IllegalArgumentException otherwise. That is why each caller queries with a null projection.
     */
    private fun cursorToWarehouse(cursor: Cursor): MasterWarehouse {
        val warehouse = MasterWarehouse()
        warehouse.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        warehouse.importId = cursor.getLong(cursor.getColumnIndexOrThrow("import_id"))
        warehouse.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        warehouse.type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
        warehouse.address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
        warehouse.city = cursor.getString(cursor.getColumnIndexOrThrow("city"))
        warehouse.country = cursor.getString(cursor.getColumnIndexOrThrow("country"))
        warehouse.state = cursor.getString(cursor.getColumnIndexOrThrow("state"))
        warehouse.zip = cursor.getString(cursor.getColumnIndexOrThrow("zip"))
        warehouse.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"))
        warehouse.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"))
        warehouse.volume = cursor.getFloat(cursor.getColumnIndexOrThrow("volume"))
        warehouse.transiteVol = cursor.getFloat(cursor.getColumnIndexOrThrow("not_usable_volume"))
        warehouse.totalAreaUnit = cursor.getInt(cursor.getColumnIndexOrThrow("vol_unit"))
        warehouse.length = cursor.getFloat(cursor.getColumnIndexOrThrow("length"))
        warehouse.breadth = cursor.getFloat(cursor.getColumnIndexOrThrow("breadth"))
        warehouse.height = cursor.getFloat(cursor.getColumnIndexOrThrow("height"))
        warehouse.lbhUnit = cursor.getInt(cursor.getColumnIndexOrThrow("lbh_unit"))
        warehouse.isFlatWarehouse = cursor.getInt(cursor.getColumnIndexOrThrow("is_flat")) == 1
        warehouse.isShowing = cursor.getInt(cursor.getColumnIndexOrThrow("is_showing")) == 1
        warehouse.maxHeight = cursor.getFloat(cursor.getColumnIndexOrThrow("max_height"))
        warehouse.date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
        warehouse.pickUpArea = cursor.getFloat(cursor.getColumnIndexOrThrow("pickup_area"))
        warehouse.receivingArea = cursor.getFloat(cursor.getColumnIndexOrThrow("receiving_area"))
        warehouse.dispatchArea = cursor.getFloat(cursor.getColumnIndexOrThrow("dispatch_area"))
        warehouse.loadUnloadArea = cursor.getFloat(cursor.getColumnIndexOrThrow("load_unload_area"))
        warehouse.totalArea = cursor.getFloat(cursor.getColumnIndexOrThrow("total_area"))
        return warehouse
    }


}
