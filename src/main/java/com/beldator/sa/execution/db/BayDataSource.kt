/*
 * Reads and writes rows of the "bay" table through the inherited database handle, turning each row
 * into a Bay with cursorToBay and each Bay back into ContentValues. Bays form a tree through
 * parent_id. deleteBay walks that tree depth-first, and isBayOrChildBayAssosiateWithPkts searches
 * it for packets through the application's packet data source. For each bay,
 * isSomePacketReceivedAndReturnedInBay decides whether deleteBay sets is_deleted or removes the
 * row. Some list readers drop rows flagged is_deleted, while single-row lookups,
 * getAllBayAccToWarehouse and the child id and name lists return them too. Volume, area and height
 * totals are computed in memory from getAllBay.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import com.beldator.sa.execution.SurveyApp

class BayDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    /**
     * Inserts one row and reads it back by the row id that insert returns, so the result carries
     * the id the database assigned; the input's bayId is never written. If the insert fails,
     * insert returns -1, getBay finds no row and the !! throws.
     */
    fun createBay(bay: Bay): Bay {
        val values = ContentValues()

        // A warehouse id of zero or below is stored as 0, so -5 and 0 both become 0.
        if (bay.warehouseId > 0) {
            values.put("warehouse_id", bay.warehouseId)
        } else {
            values.put("warehouse_id", 0)
        }
        values.put("import_id", bay.importId)
        values.put("name", bay.name)
        values.put("scan_id", bay.scanId)
        // The mode field is stored in the "tape" column, and cursorToBay reads it back from the
        // same column.
        values.put("tape", bay.mode)
        values.put("unit", bay.unit)
        values.put("volume", bay.volume)
        values.put("partition_type", bay.partitionType)
        values.put("available_volume", bay.availableVolume)
        values.put("available_area", bay.availableArea)
        values.put("parent_id", bay.parentId)
        values.put("total_area", bay.totalArea)
        values.put("max_height", bay.maxheight)
        values.put("qty", bay.quantity)
        values.put("is_deleted", if (bay.isDeleted) 1 else 0)

        val insertId = database.insert("bay", null, values)

        return getBay(insertId)!!
    }


    /**
     * Inserts the bays in list order, one createBay call each, and returns the re-read rows in
     * that order. An empty input gives an empty list.
     */
    fun createBayList(bayList: List<Bay>): List<Bay?> {
        val list: MutableList<Bay?> = ArrayList()

        for (bay in bayList) {
            val app: SurveyApp = mContext as SurveyApp
            list.add(createBay(bay))
        }
        return list
    }


    /**
     * Overwrites every mapped column of the row whose id equals bay.bayId, so fields left unset on
     * the object replace the stored values. A bayId with no row updates nothing and raises no
     * error. Warehouse ids are clamped the same way as in createBay.
     */
    fun updateBay(bay: Bay) {
        val values = ContentValues()
        if (bay.warehouseId > 0) {
            values.put("warehouse_id", bay.warehouseId)
        } else {
            values.put("warehouse_id", 0)
        }
        values.put("import_id", bay.importId)
        values.put("name", bay.name)
        values.put("scan_id", bay.scanId)
        values.put("tape", bay.mode)
        values.put("unit", bay.unit)
        values.put("volume", bay.volume)
        values.put("available_volume", bay.availableVolume)
        values.put("available_area", bay.availableArea)
        values.put("partition_type", bay.partitionType)
        values.put("parent_id", bay.parentId)
        values.put("total_area", bay.totalArea)
        values.put("max_height", bay.maxheight)
        values.put("qty", bay.quantity)
        values.put("is_deleted", if (bay.isDeleted) 1 else 0)
        database.update(
            "bay",
            values,
            "id = " + bay.bayId,
            null
        )
    }

    /**
     * Writes only the two availability columns. The defaults take the Bay's own values, so
     * updateBayVolumeArea(bay, vol = 2f) stores 2 as the volume and keeps the area from
     * bay.availableArea.
     */
    fun updateBayVolumeArea(bay: Bay, vol: Float = bay.availableVolume, area: Float = bay.availableArea) {
        val values = ContentValues()

        values.put("available_volume", vol)
        values.put("available_area", area)

        database.update(
            "bay",
            values,
            "id = " + bay.bayId,
            null
        )
    }

    /**
     * Returns every bay of the warehouse, including rows flagged is_deleted. The cursor is walked
     * from the last row back to the first, so the list comes out in reverse of the query's
     * unordered row order.
     */
    fun getAllBayAccToWarehouse(warehouseId: Long): ArrayList<Bay> {
        val list = ArrayList<Bay>()
        val selection = "warehouse_id = " + warehouseId

        val cursor = database.query(
            "bay",
            null, selection, null, null, null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val country = cursorToBay(cursor)
                list.add(country)
                cursor.moveToPrevious()
            }
        }
        cursor.close()
        return list
    }

    /**
     * Returns the id of the first row with this import id, or 0 when no row matches.
     */
    fun getPartitionIdByImportId(importId: Long): Long {
        val cursor = database.query(
            "bay", null,
            "import_id = " + importId, null, null, null, null, null
        )
        var bayId: Long = 0
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            bayId = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        }
        cursor!!.close()
        return bayId
    }

    /**
     * Keeps only bays of the given warehouse and partition type that are not flagged is_deleted.
     * The flag is checked in Kotlin after cursorToBay, not in the SQL, and the list keeps cursor
     * order.
     */
    fun getAllBay(warehouseId: Long, type: Int): ArrayList<Bay> {
        val orders: ArrayList<Bay> = ArrayList<Bay>()
        val cursor: Cursor?

        cursor = database.query(
            "bay", null,
            "warehouse_id = " + warehouseId + " AND partition_type = " + type,
            null, null, null, null, null
        )

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val order: Bay = cursorToBay(cursor)
                if (!order.isDeleted) orders.add(order)
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor!!.close()
        return orders
    }

    /**
     * Applies the same filter as getAllBay and returns only the names; the !! throws if a kept row
     * has a null name.
     */
    fun getAllBayName(warehouseId: Long, type: Int): ArrayList<String> {
        val orders: ArrayList<String> = ArrayList<String>()
        val cursor: Cursor?

        cursor = database.query(
            "bay", null,
            "warehouse_id = " + warehouseId + " AND partition_type = " + type,
            null, null, null, null, null
        )

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val order: Bay = cursorToBay(cursor)
                if (!order.isDeleted) orders.add(order.name!!)
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor!!.close()
        return orders
    }

    //Get bay name from id
    fun getBayName(id: Long): String? {
        // Reads only the name column and returns null when no row has this id or its name is null.
        val cursor = database.query(
            "bay", arrayOf("name"),
            "id = " + id, null, null, null, null, null
        )
        var name: String? = null
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        }
        cursor!!.close()
        return name
    }

    /**
     * Returns the row with this id whether or not it is flagged is_deleted, or null when there is
     * none. createBay and deleteBay both rely on this.
     */
    fun getBay(id: Long): Bay? {
        val cursor = database.query(
            "bay", null,
            "id = " + id, null, null, null, null, null
        )
        var bay: Bay? = null
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            bay = cursorToBay(cursor)
        }
        if (cursor != null) cursor.close()
        return bay
    }

    //Get Bay
    fun getBayByNmae(warehouseId: Long, name: String): Bay? {
        // The name is passed as a bound argument and compared exactly. Only the first matching row
        // is returned, and deleted rows are included.
        val cursor = database.query(
            "bay", null,
            "warehouse_id = " + warehouseId + " AND name = ?",
            arrayOf(name), null, null, null, null
        )
        var bay: Bay? = null
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            bay = cursorToBay(cursor)
        }
        if (cursor != null) cursor.close()
        return bay
    }

    //Get Bay by its import Id
    fun getBayByImportId(id: Long): Bay? {
        // Returns the first row with this import id, deleted rows included, or null.
        val cursor = database.query(
            "bay", null,
            "import_id = " + id, null, null, null, null, null
        )
        var bay: Bay? = null
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            bay = cursorToBay(cursor)
        }
        // make sure to close the cursor
        cursor!!.close()
        return bay
    }

    //Get Bay by scan Id
    fun getBayByScanId(scanId: String): Bay? {
        // Returns the first row whose scan_id equals the bound scanId, or null when none matches.
        val cursor: Cursor? = database.query(
            "bay",
            null, "scan_id = ? ", arrayOf(scanId),
            null, null, null, null
        )
        var bay: Bay? = null
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            bay = cursorToBay(cursor)
        }
        // make sure to close the cursor
        cursor!!.close()
        return bay
    }

    /**
     * All three filters are bound as string arguments. Without a match the result is -1, while
     * getPartitionIdByImportId returns 0 in the same case.
     */
    fun getBayId(warehouseId: Long, name: String, type: Int): Long {
        val cursor = database.query(
            "bay", arrayOf("id"),
            "warehouse_id = ? AND name = ? AND partition_type = ?",
            arrayOf(
                warehouseId.toString(),
                name, type.toString()
            ), null, null, null, null
        )
        var bayorderId: Long = -1
        cursor.count
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            bayorderId =
                cursor.getLong(cursor.getColumnIndexOrThrow("id"))
            print(bayorderId)
        }
        cursor!!.close()
        return bayorderId
    }

    /**
     * Looks for another row with the same name, ignoring case through UPPER, in the same warehouse
     * and partition type. Rows flagged is_deleted also count. For example, a new bay "a1" with
     * bayId 0 under parent 7 matches an existing "A1" whose parent_id is 7, so the result is true.
     */
    fun isDuplicate(bay: Bay): Boolean {
        var whereClause =
            "UPPER(name) = UPPER(?) AND warehouse_id = " + bay.warehouseId + " AND partition_type = " + bay.partitionType

        // The parent filter is added only for a positive parentId, so a bay with no parent is
        // compared against every parent in the warehouse.
        if (bay.parentId > 0) {
            whereClause += " AND parent_id = " + bay.parentId
        }

        // Leaving out the bay's own row keeps an edited, already-saved bay from counting itself as
        // a duplicate.
        if (bay.bayId > 0) {
            whereClause += " AND id != " + bay.bayId
        }

        // A null name matches no row, so the result is false.
        if (bay.name == null) return false
        return DatabaseUtils.queryNumEntries(
            database,
            "bay",
            whereClause,
            arrayOf<String?>(bay.name)
        ) > 0
    }

    //Delete Bay
    fun deleteBays(warehouseId: Long) {
        // Removes every bay row of the warehouse in one statement. Unlike deleteBay, it makes no
        // soft-delete or packet check and does not recurse.
        database.delete(
            "bay",
            "warehouse_id = " + warehouseId,
            null
        )
    }

    /**
     * Each bay of this type that is not flagged is_deleted goes through deleteBay, unless packets
     * lie in it or anywhere below it; such bays stay untouched.
     */
    fun deleteBaysByPartitionTye(warehouseId: Long, partitionType: Int) {
        val orders: List<Bay> = getAllBay(warehouseId, partitionType)
        for (order in orders) {
            if (!isBayOrChildBayAssosiateWithPkts(order.bayId))
                deleteBay(order.bayId)
        }
    }

    /**
     * The recursion runs before the bay's own step, so every descendant is handled first. Children
     * flagged is_deleted are visited too, because getAllChildPartitionsIds does not filter them.
     */
    fun deleteBay(bayId: Long) {
        //First Delete all Childs
        val ids: ArrayList<Long> = getAllChildPartitionsIds(bayId);
        if (ids != null && ids.isNotEmpty()) {
            for (id in ids)
                deleteBay(id);
        }


        //Check if any packet is received and returned
        if (isSomePacketReceivedAndReturnedInBay(bayId)) {
            //if some packet is received and returned from this bay then just make its deleted flag to true
            val bay = getBay(bayId)
            if (bay != null) {
                bay.isDeleted = true
                updateBay(bay)
            }
        } else {
            //Else Just delete it
            database.delete("bay", "id = " + bayId, null);
        }

    }

    /**
     * Returns only direct children, including rows flagged is_deleted. A parentId of zero or below
     * returns an empty list without a query, so 0 is never treated as a parent; use closes the
     * cursor.
     */
    fun getAllChildPartitionsIds(parentId: Long): ArrayList<Long> {
        val idList = ArrayList<Long>()

        if(parentId <= 0)
            return idList

        database.query(
            "bay",
            arrayOf("id"),
            "parent_id = $parentId",
            null, null, null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    idList.add(cursor.getLong(0))
                    cursor.moveToNext()
                }
            }
        }
        return idList
    }

    /**
     * Returns direct children of one type in the warehouse, dropping those flagged is_deleted. A
     * parentId of zero or below returns an empty list without a query.
     */
    fun getAllChildPartitions(warehouseId: Long, parentId: Long, childType: Int): ArrayList<Bay> {
        val childBays = ArrayList<Bay>()

        if(parentId <= 0)
            return childBays

        val selection = "warehouse_id = ? AND parent_id = ? AND partition_type = ?"
        val selectionArgs = arrayOf(
            warehouseId.toString(),
            parentId.toString(),
            childType.toString()
        )

        database.query(
            "bay",
            null,  // columns = all
            selection,
            selectionArgs,
            null, null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val bay = cursorToBay(cursor)
                    if (!bay.isDeleted) childBays.add(bay)
                    cursor.moveToNext()
                }
            }
        }

        return childBays
    }

    /**
     * Unlike getAllChildPartitions, this applies no deleted filter and no parentId guard, so
     * parentId 0 returns the names of rows whose parent_id is 0.
     */
    fun getAllChildPartitionsNames(warehouseId: Long, parentId: Long, childType: Int): ArrayList<String> {
        val childBays = ArrayList<String>()

        val selection = "warehouse_id = ? AND parent_id = ? AND partition_type = ?"
        val selectionArgs = arrayOf(
            warehouseId.toString(),
            parentId.toString(),
            childType.toString()
        )

        database.query(
            "bay",
            arrayOf("name"),     // Only the 'name' column
            selection,
            selectionArgs,
            null, null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    childBays.add(cursor.getString(0)) // index 0 is the name column
                    cursor.moveToNext()
                }
            }
        }

        return childBays
    }


    /**
     * getColumnIndexOrThrow throws if any mapped column is missing, so callers must query all
     * columns. is_deleted maps to true only when it equals exactly 1.
     */
    private fun cursorToBay(cursor: Cursor): Bay {
        val bay = Bay()
        bay.bayId = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        bay.importId = cursor.getLong(cursor.getColumnIndexOrThrow("import_id"))
        bay.warehouseId = cursor.getLong(cursor.getColumnIndexOrThrow("warehouse_id"))
        bay.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        bay.scanId = cursor.getString(cursor.getColumnIndexOrThrow("scan_id"))
        bay.mode = cursor.getInt(cursor.getColumnIndexOrThrow("tape"))
        bay.unit = cursor.getInt(cursor.getColumnIndexOrThrow("unit"))
        bay.volume = cursor.getDouble(cursor.getColumnIndexOrThrow("volume"))
        bay.availableVolume = cursor.getFloat(cursor.getColumnIndexOrThrow("available_volume"))
        bay.availableArea = cursor.getFloat(cursor.getColumnIndexOrThrow("available_area"))
        bay.partitionType = cursor.getInt(cursor.getColumnIndexOrThrow("partition_type"))
        bay.parentId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_id"))
        bay.quantity = cursor.getInt(cursor.getColumnIndexOrThrow("qty"))
        bay.isDeleted = (cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted")) ==1)
        bay.totalArea = cursor.getFloat(cursor.getColumnIndexOrThrow("total_area"))
        bay.maxheight = cursor.getFloat(cursor.getColumnIndexOrThrow("max_height"))


        return bay
    }

    /**
     * Adds up volume over the direct children of any type, skipping rows flagged is_deleted. For
     * example, children of 2.5 and 1.5 plus a deleted one of 4.0 give 4.0. A parentId of zero or
     * below gives 0.0.
     */
    fun getLoacatedVolumeToChild(warehouseId: Long, parentId: Long): Double{
        var locatedVolume : Double = 0.toDouble()

        val allChild : ArrayList<Bay> = ArrayList<Bay>()
        if(parentId <= 0)
            return locatedVolume

        database.query(
            "bay",
            null,
            "warehouse_id = ? AND parent_id = ?",
            arrayOf(warehouseId.toString(), parentId.toString()),
            null, null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val bay = cursorToBay(cursor)
                    if (!bay.isDeleted) allChild.add(bay)
                    cursor.moveToNext()
                }
            }
        }

        if(allChild.size > 0){
            for (bay in allChild){
                locatedVolume += bay.volume
            }
        }
        return locatedVolume
    }

    fun isLabelAlreadyExist(scanId: String): Boolean {
        // Returns true when any row has this scan id, deleted rows included.
        return DatabaseUtils.queryNumEntries(database, "bay", "scan_id = ?", arrayOf(scanId)) > 0
    }

    /**
     * Sums volume over getAllBay, for example bays of 3.0 and 1.5 give 4.5. With no matching bays
     * the result is 0.0.
     */
    fun getVolumeByPartitionType(warehouseId: Long, partitionType: Int): Double {
        var volume = 0.0
        for (bay in getAllBay(warehouseId, partitionType)) {
            if (!bay.isDeleted) volume += bay.volume
        }
        return volume
    }

    /**
     * Adds each bay's float totalArea as a double; getAllBay has already dropped rows flagged
     * is_deleted.
     */
    fun getAreaByPartitionType(warehouseId: Long, partitionType: Int): Double {
        var area = 0.0
        for (bay in getAllBay(warehouseId, partitionType)) {
            area += bay.totalArea.toDouble()
        }
        return area
    }

    /**
     * Returns the largest maxheight among the bays, or 0 when there are none or every height is 0
     * or below.
     */
    fun getMaximumHeightByPartitionType(warehouseId: Long, partitionType: Int): Float {
        var maxHeight = 0f
        for (bay in getAllBay(warehouseId, partitionType)) {
            if (maxHeight < bay.maxheight) maxHeight = bay.maxheight
        }
        return maxHeight
    }

    /**
     * Returns true as soon as this bay or any descendant has a packet count above 0, and stops
     * searching at that point. A bayId of zero or below gives false without a query.
     */
    fun isBayOrChildBayAssosiateWithPkts(bayId: Long): Boolean{
        var hasPackets: Boolean = false;
        if(bayId <= 0){
            return hasPackets;
        }

        hasPackets = app.mPacketDataSource.getPacketCountInBay(bayId) > 0
        if(hasPackets) return  hasPackets

        val allChild = getAllChildPartitionsIds(bayId)

        if(allChild!= null && allChild.size > 0){
            for (id in allChild){
                // Each child is checked directly, and the recursive call then checks it again
                // before descending into its own children.
                hasPackets = app.mPacketDataSource.getPacketCountInBay(id) > 0
                if(hasPackets) return  hasPackets

                hasPackets = isBayOrChildBayAssosiateWithPkts(id)
                if(hasPackets) return  hasPackets
            }
        }

        return hasPackets
    }

    /**
     * deleteBay marks the bay deleted instead of removing it when this returns true.
     */
    fun isSomePacketReceivedAndReturnedInBay(bayId: Long): Boolean{
        val packetIdsforBay: LongArray = app.mGoodsReceiveReturnPacketMappingDataSource.getPacketIdsForPartitionId(bayId)
        val packetList = app.mPacketDataSource.getAllPacketsByIds(packetIdsforBay)

        for(pkt  in packetList){
            if(pkt.bayId > 0){
                pkt.remoteStatus
                PacketStatus.Available.value
            }
        }
        // The result comes only from this partition's storage allocation record: it is true
        // exactly when storageVol equals 0f.
        return app.mStorageAllocationDataSource.getByPartitionId(bayId).storageVol == 0f
    }

    /**
     * Counts the job's packets that lie in a bay of this warehouse and partition type whose unit
     * is volUnit; 0 means the job has nothing stored in that unit there.
     */
    fun rowCntForVolumeUnit(jobId: Long, warehouseId: Long, partitionType: Int, volUnit: Int): Int {
        // Joins each packet to its bay through packet_bay_id and counts the rows that match all
        // four bound values. longForQuery reads the single count, which is then narrowed to Int.
        val sql = "SELECT COUNT(*) FROM packet INNER JOIN bay ON packet.packet_bay_id = bay.id" +
                " WHERE packet.packet_job_id = ? AND bay.warehouse_id = ? AND bay.partition_type = ? AND bay.unit = ?"
        return DatabaseUtils.longForQuery(database, sql,
                arrayOf(jobId.toString(), warehouseId.toString(), partitionType.toString(), volUnit.toString())).toInt()
    }

    fun getFlatBay(warehouseId: Long): Bay?{
        return null

    }


}
