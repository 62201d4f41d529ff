/*
 * Stores and reads rows of the goods_rec_ret_packet_mapping table, where each row links a packet
 * to a goods receive/return id, a job, a type, a bay, a rack and a bin. Every write goes through
 * the full createMapping overload, which the set-based and object-based overloads call. Readers
 * filter by goods, job, bay, rack or packet id. They return either raw packet id arrays or
 * GoodsReceiveReturnPacketMapping objects built by cursorToMapping, keyed or grouped for each
 * caller. canPacketDelete and getMappingsForStorageWithjobId also consult other data sources
 * through app. The delete methods remove rows by packet, goods id or job.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class GoodsReceiveReturnPacketMappingDataSource(
    context: Context,
    jobDbHelper: JobDbHelper
) : BaseDataSource(context, jobDbHelper) {


    /**
     * Inserts one row per packet in the set, and a null set writes nothing. The insert row ids are
     * discarded, so a failed insert goes unnoticed here.
     */
    fun createMapping(
        goodsReceiveReturnId: Long,
        packetIds: HashSet<Long>?,
        jobId: Long,
        type: Int,
        bayId: Long = -1
    ) {
        packetIds?.forEach { packetId ->
            if (packetId != 0L) {
                // The positional arguments set rcvdVolume 0, expiry "" and warehouseId 0. So
                // rack_id becomes 0 rather than the default -1, while bin_id keeps its default of
                // -1.
                createMapping(goodsReceiveReturnId, packetId, jobId, type, bayId, 0f, "", 0)
            }

        }

    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. A null
     * expiryDate is stored as SQL NULL.
     */
    fun createMapping(
        goodsReceiveReturnId: Long,
        packetId: Long,
        jobId: Long,
        type: Int,
        bayId: Long = -1,
        rcvdVolume: Float = 0f,
        expiryDate: String?,
        warehouseId: Long = -1,
        binId: Long = -1
    ): Long {

        val values = ContentValues()
        values.put("goods_id", goodsReceiveReturnId)
        values.put("packet_id", packetId)
        values.put("job_id", jobId)
        values.put("type", type)
        values.put("bay_id", bayId)
        // warehouseId goes into the rack_id column, and cursorToMapping and the warehouse queries
        // read it back from there.
        values.put("rack_id", warehouseId)
        values.put("bin_id", binId)
        values.put("rcvd_vol", rcvdVolume)
        values.put("expiry_date", expiryDate)

        return database.insert("goods_rec_ret_packet_mapping", null, values)
    }

    /**
     * partitionId is written to bay_id. The mapping's own id is not passed on.
     */
    fun createMapping(mapping: GoodsReceiveReturnPacketMapping): Long {


        return createMapping(
            mapping.goodsReceiveReturnId,
            mapping.packetId,
            mapping.jobId,
            mapping.type,
            mapping.partitionId,
            rcvdVolume = mapping.rcvVolume,
            expiryDate = mapping.expiryDate,
            warehouseId = mapping.wareHouseId,
            binId = mapping.binId
        )
    }

    /**
     * Every matching row overwrites the result, so the goods_id of the last row returned wins.
     * With no match the result is 0.
     */
    fun getGoodReceiveReturnId(jobId: Long, packtId: Long, type: Int): Long {

        var goodReceiedReturnId: Long = 0
        var cursor = database.query(
            "goods_rec_ret_packet_mapping", arrayOf("goods_id"),
            "job_id = $jobId AND packet_id = $packtId AND type = $type",
            null, null, null, null, null
        )

        if (cursor != null && cursor.count > 0) {
            // Moves from before the first row onto the first row. The loop then reads until it
            // passes the last row.
            cursor.moveToNext()
            while (!cursor.isAfterLast) {

                goodReceiedReturnId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("goods_id"))
                cursor.moveToNext()
            }
        }
        cursor?.close()

        return goodReceiedReturnId
    }

    /**
     * Returns true when no row references the packet, or when getGoodReceiveReturn returns null
     * for every referenced goods id. One non-null lookup makes it false for good, but the loop
     * still visits the remaining rows.
     */
    fun canPacketDelete(packtId: Long):Boolean {
        var cursor = database.query(
            "goods_rec_ret_packet_mapping", arrayOf("goods_id"),
            "packet_id = $packtId",
            null, null, null, null, null
        )
        var canDelete = true
        if (cursor != null && cursor.count > 0) {
            cursor.moveToNext()
            while (!cursor.isAfterLast) {

                val goodReceiedReturnId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("goods_id"))
                val goodReturn = app.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodReceiedReturnId)
                if (goodReturn != null) {
                    if(canDelete){
                        canDelete = false
                    }
                }
                cursor.moveToNext()
            }
        }
        cursor?.close()

        return canDelete
    }

    /**
     * The array is sized from the row count, so a packet mapped twice to the same goods id appears
     * twice. No rows gives an empty array.
     */
    fun getMappingPacketIds(goodsReceivedReturnId: Long): LongArray {

        val cursor = database.query(
            "goods_rec_ret_packet_mapping", arrayOf("packet_id"),
            "goods_id = $goodsReceivedReturnId",
            null, null, null, null, null
        )

        val packetIds = LongArray(cursor.count)
        var index = 0
        if (cursor.count > 0) {
            cursor.moveToNext()
            while (!cursor.isAfterLast) {
                packetIds[index++] = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return packetIds
    }

    /**
     * Matches on rack_id. Duplicates are kept, unlike in getPacketIdsForList.
     */
    fun getPacketIdsForWarehouse(warehouseId: Long): LongArray {

        val cursor = database.query(
            "goods_rec_ret_packet_mapping", arrayOf("packet_id"),
            "rack_id = $warehouseId",
            null, null, null, null, null
        )

        val packetIds = LongArray(cursor.count)
        var index = 0
        if (cursor.count > 0) {
            cursor.moveToNext()
            while (!cursor.isAfterLast) {
                packetIds[index++] = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return packetIds
    }
    fun getPacketIdsForList(warehouseId: Long, jobId: Long): LongArray {

        val cursor = database.query(
            "goods_rec_ret_packet_mapping", arrayOf("packet_id"),
            "rack_id = $warehouseId AND job_id = $jobId",
            null, null, null, null, null
        )

        val packetIds = LongArray(cursor.count)
        var index = 0
        if (cursor.count > 0) {
            cursor.moveToNext()
            while (!cursor.isAfterLast) {
                val packetId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
                // Only the filled slots are scanned, and index advances only when a new packet id
                // is stored. Three rows for packets 7, 7 and 9 give [7, 9].
                if((0 until index).none { packetIds[it] == packetId }) {
                    packetIds[index++] = packetId
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        // The array was sized for every row, so the unused tail left by skipped duplicates is cut
        // off here.
        return packetIds.copyOf(index)
    }

    /**
     * Matches partitionId against the bay_id column. Duplicates are kept.
     */
    fun getPacketIdsForPartitionId(partitionId: Long): LongArray {

        val cursor = database.query(
            "goods_rec_ret_packet_mapping", arrayOf("packet_id"),
            "bay_id = $partitionId",
            null, null, null, null, null
        )

        val packetIds = LongArray(cursor.count)
        var index = 0
        if (cursor.count > 0) {
            cursor.moveToNext()
            while (!cursor.isAfterLast) {
                packetIds[index++] = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return packetIds
    }

    /**
     * The map is keyed by packet id, so when a packet has several rows for this goods id, the
     * later row replaces the earlier one. The use block closes the cursor even if reading throws.
     */
    fun getMappingsWithPacketId(goodsReceiveReturnId: Long): HashMap<Long, GoodsReceiveReturnPacketMapping> {

        val mappings = HashMap<Long, GoodsReceiveReturnPacketMapping>()
        database.query(
            "goods_rec_ret_packet_mapping",
            null,
            "goods_id = $goodsReceiveReturnId",
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val mapping = cursorToMapping(cursor)
                    mappings[mapping.packetId] = mapping
                    cursor.moveToNext()
                }
            }
        }
        return mappings
    }

    /**
     * This is the same as the overload above but also filters on bay_id, with both values passed
     * as bound selection arguments.
     */
    fun getMappingsWithPacketId(
        goodsReceiveReturnId: Long,
        bayId: Long
    ): java.util.HashMap<Long, GoodsReceiveReturnPacketMapping> {
        val mappings = java.util.HashMap<Long, GoodsReceiveReturnPacketMapping>()
        database.query(
            "goods_rec_ret_packet_mapping",
            null,
            "goods_id = ? AND bay_id = ?",
            arrayOf(goodsReceiveReturnId.toString(), bayId.toString()),
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val mapping = cursorToMapping(cursor)
                    mappings[mapping.packetId] = mapping
                    cursor.moveToNext()
                }
            }
        }
        return mappings
    }

    /**
     * The map is keyed by packet id within one job and bay, and the last row for a packet wins.
     */
    fun getMappingsWithBayId(bayId: Long, jobId: Long): HashMap<Long, GoodsReceiveReturnPacketMapping> {

        val mappings = HashMap<Long, GoodsReceiveReturnPacketMapping>()
        database.query(
            "goods_rec_ret_packet_mapping",
            null,
            "job_id = $jobId AND bay_id = $bayId",
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val mapping = cursorToMapping(cursor)
                    mappings[mapping.packetId] = mapping
                    cursor.moveToNext()
                }
            }
        }
        return mappings
    }

    /**
     * Every matching row is kept in cursor order, including several rows for the same packet.
     */
    fun getMappingsWithWarehouseId(wareHouseId: Long): ArrayList<GoodsReceiveReturnPacketMapping> {

        val mappings = ArrayList<GoodsReceiveReturnPacketMapping>()
        val cursor = database.query(
            "goods_rec_ret_packet_mapping",
            null,
            "rack_id = $wareHouseId",
            null,
            null,
            null,
            null,
            null
        )
        if(cursor != null && cursor.count >0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val mapping = cursorToMapping(cursor)
                mappings.add(mapping)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return mappings
    }

    /**
     * The LinkedHashMap keeps bays in the order they first appear. For example, rows (bay 2,
     * packet 5), (bay 1, packet 6), (bay 2, packet 7) give {2: [5, 7], 1: [6]}.
     */
    fun getMappingPacketIdsWithBay(goodsReceiveReturnId: Long): LinkedHashMap<Long, ArrayList<Long>> {
        val packetIdsMap = LinkedHashMap<Long, ArrayList<Long>>()

        database.query(
            "goods_rec_ret_packet_mapping", arrayOf("bay_id", "packet_id"),
            "goods_id = ?",
            arrayOf(goodsReceiveReturnId.toString()),
            null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // Columns are read by position, so 0 and 1 must stay in step with the
                    // projection order bay_id, packet_id.
                    val bayId = cursor.getLong(0)
                    val packetId = cursor.getLong(1)
                    if (packetIdsMap.containsKey(bayId)) {
                        packetIdsMap[bayId]?.add(packetId)
                    } else {
                        packetIdsMap[bayId] = ArrayList<Long>().apply {
                            add(packetId)
                        }
                    }
                    cursor.moveToNext()
                }
            }
        }

        return packetIdsMap
    }

    /**
     * Rows are grouped by bay_id into lists that keep cursor order. The HashMap gives no order
     * among the bays.
     */
    fun getMappingsForGoodsWithBayId(goodsReceiveReturnId: Long): HashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>> {

        val mappings = HashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>>()
        database.query(
            "goods_rec_ret_packet_mapping",
            null,
            "goods_id = $goodsReceiveReturnId",
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val mapping = cursorToMapping(cursor)
                    if(mappings.containsKey(mapping.partitionId)){
                        mappings[mapping.partitionId]?.add(mapping)
                    }else{
                        val list = ArrayList<GoodsReceiveReturnPacketMapping>()
                        list.add(mapping)
                        mappings[mapping.partitionId] = list
                    }
                    cursor.moveToNext()
                }
            }
        }
        return mappings
    }

    /**
     * Only rows of type 1 for the job are included, and packets that isPacketReturned reports as
     * returned are left out. Groups are keyed by bay_id, and the LinkedHashMap keeps bays in
     * first-seen order behind the HashMap return type.
     */
    fun getMappingsForStorageWithjobId(
        jobId: Long,
    ): HashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>> {

        val mappings = LinkedHashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>>()
        database.query(
            "goods_rec_ret_packet_mapping", null,
            "job_id = $jobId AND type = 1",
            null, null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val mapping = cursorToMapping(cursor)
                    if(!app.mPacketDataSource.isPacketReturned(mapping.packetId)){
                        if (mappings.containsKey(mapping.partitionId)) {
                            mappings[mapping.partitionId]?.add(mapping)
                        } else {
                            val list = ArrayList<GoodsReceiveReturnPacketMapping>()
                            list.add(mapping)
                            mappings[mapping.partitionId] = list
                        }
                    }
                    cursor.moveToNext()
                }
            }
        }
        return mappings
    }

    /**
     * The map is keyed by packet id, and when a packet has several rows for this job and type, the
     * last row wins.
     */
    fun getMappingsForJobWithPacketId(
        jobId: Long,
        type: Int
    ): HashMap<Long, GoodsReceiveReturnPacketMapping> {

        val mappings = HashMap<Long, GoodsReceiveReturnPacketMapping>()
        database.query(
            "goods_rec_ret_packet_mapping",
            null,
            "job_id = $jobId AND type = $type",
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val mapping = cursorToMapping(cursor)
                    mappings[mapping.packetId] = mapping
                    cursor.moveToNext()
                }
            }
        }
        return mappings
    }

    /**
     * Returns true only when no mapping row references this goods receive id.
     */
    fun isGoodsReceiveAvailableForDelete(goodsReceiveId: Long): Boolean {
        val packetIds = getMappingPacketIds(goodsReceiveId)
        return packetIds.size == 0
    }

    /**
     * Runs one query per goods id and appends packet ids in input order, keeping duplicates. An
     * empty input array gives an empty list.
     */
    fun getReceivedPacketIds(goodsReceivedIds: LongArray): MutableList<Long> {

        val list = mutableListOf<Long>()
        for (goodsRecId in goodsReceivedIds) {
            var cursor = database.query(
                "goods_rec_ret_packet_mapping", arrayOf("packet_id"),
                "goods_id = $goodsRecId",
                null, null, null, null, null
            )
            if (cursor.count > 0) {
                cursor.moveToNext()
                while (!cursor.isAfterLast) {
                    list.add(cursor.getLong(cursor.getColumnIndexOrThrow("packet_id")))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }

    /**
     * Removes only the link between this packet and this goods id, leaving the packet's other
     * mappings in place.
     */
    fun deleteMappingByPacket(packetId: Long, goodsRecRetId: Long) {

        database.delete("goods_rec_ret_packet_mapping",
            "packet_id = $packetId AND goods_id = $goodsRecRetId", null)

    }

    /**
     * Removes every mapping of the packet, whatever its goods id or job.
     */
    fun deleteMappingByPacket(packetId: Long) {
        database.delete("goods_rec_ret_packet_mapping", "packet_id = $packetId", null)
    }

    fun deleteMappingByGoodReceiveReturn(goodsReceiveReturnId: Long) {
        database.delete(
            "goods_rec_ret_packet_mapping",
            "goods_id = $goodsReceiveReturnId", null
        )
    }

    fun deleteMappingByJob(jobId: Long) {
        database.delete("goods_rec_ret_packet_mapping", "job_id = $jobId", null)
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so callers must
     * query with a null projection to get all columns. bay_id maps to partitionId and rack_id maps
     * to wareHouseId.
     */
    private fun cursorToMapping(cursor: Cursor): GoodsReceiveReturnPacketMapping {
        val mapping = GoodsReceiveReturnPacketMapping()
        mapping.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        mapping.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
        mapping.goodsReceiveReturnId =
            cursor.getLong(cursor.getColumnIndexOrThrow("goods_id"))
        mapping.packetId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
        mapping.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
        mapping.partitionId = cursor.getLong(cursor.getColumnIndexOrThrow("bay_id"))
        mapping.wareHouseId = cursor.getLong(cursor.getColumnIndexOrThrow("rack_id"))
        mapping.binId = cursor.getLong(cursor.getColumnIndexOrThrow("bin_id"))
        mapping.expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiry_date"))
        mapping.rcvVolume = cursor.getFloat(cursor.getColumnIndexOrThrow("rcvd_vol"))

        return mapping
    }

}
