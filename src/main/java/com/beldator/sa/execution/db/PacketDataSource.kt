/*
 * Stores rows of the SQLite "packet" table and turns them back into Packet objects for the rest of
 * the app. Most readers open a cursor on the inherited database, walk it, and convert each row
 * with cursorToPacket, which also loads the row's photos and, for type 4 rows, its vehicle details
 * through the SurveyApp data sources. Writers fill ContentValues: create and update write almost
 * every column, while the createFromSurvey methods and the small updaters write a few fixed
 * columns each. Packets nest through packet_ref_id, where 0 means top level and any other value is
 * the packet_id of the containing packet; several methods walk or rewrite these links. Rows are
 * removed either by a hard DELETE or by the soft flag pkt_is_deleted, and each query decides on
 * its own whether soft-deleted, hidden or nested rows count, so no single rule holds across
 * methods.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.fragments.survey.PacketDetailsBottomSheetFragment
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.convertWeightToDefault
import com.beldator.sa.execution.utils.Utils

/**
 * Uses database, mContext and app from BaseDataSource, since none of them is declared here.
 * Several methods cast mContext to SurveyApp, so the context handed in must be that application
 * object or those calls throw ClassCastException. No method here opens a transaction, so a
 * multi-row write that throws part way leaves the rows written before the failure in place.
 */
class PacketDataSource(context: Context, helper: JobDbHelper) : BaseDataSource(context, helper) {

    /**
     * Private preferences file with two uses here: one running label counter per job under the key
     * "packet_label_no_<jobId>", shared by the vehicle and pet creators, and the default volume
     * and weight unit keys read by the summary methods with fallbacks 3 and 14.
     */
    private val pref: SharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    /**
     * Returns every row in the table, from every job and including soft-deleted rows, ordered by
     * packet_job_id. An empty table gives null rather than an empty list, so callers must handle
     * both null and a filled list.
     */
    fun getAllPacket(): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, null, null, null, null, "packet_job_id")
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // The count check above guarantees at least one row, and cursorToPacket returns
                // null only for a null or empty cursor, so the non-null assertion holds for every
                // row of this loop.
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * selectedIds is pasted verbatim into the IN list, so it must already be a comma separated
     * list of numeric job ids such as "3,8". Soft-deleted rows are skipped, nested rows are kept,
     * and when nothing matches the result is an empty list, never null.
     */
    fun getPacketsForSelectedJobs(selectedIds: String): ArrayList<Packet> {
        val packets = ArrayList<Packet>()
        val query = "SELECT * FROM packet WHERE pkt_is_deleted != 1 AND packet_job_id IN ($selectedIds)"

        val cursor = database.rawQuery(query, null)

        // takeIf turns a cursor with no first row into null, which skips the loop; do/while is
        // used because moveToFirst has already placed the cursor on the first row, so a
        // while-first loop would skip that row.
        cursor?.takeIf { it.moveToFirst() }?.let {
            do {
                val packet = cursorToPacket(it)!!
                packets.add(packet)
            } while (it.moveToNext())
        }

        cursor?.close()

        return packets
    }


    /**
     * Reads through the SQLiteDatabase passed in rather than the inherited one and maps rows with
     * cursorToPacketForOntop. Each Packet therefore carries only id, import id, job id, net
     * volume, weight, quantity and unit volume, and no photo or vehicle lookups run. There is no
     * filter: all jobs and soft-deleted rows are included, and an empty table gives an empty list.
     */
    fun allPacketsForOntop(db: SQLiteDatabase): List<Packet> {
        val packets: MutableList<Packet> = ArrayList()
        val cursor = db.query("packet", null, null, null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacketForOntop(cursor, db)!!
                packets.add(packet)
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Rows attached to one multi address, from any job and including soft-deleted ones, except
     * those whose remote status equals PacketStatus.Delivered. Returns null when no row matches.
     */
    fun getPacketByMultiAddressId(id: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, "packet_multi_address_id = " + id + " AND packet_remote_status != " + PacketStatus.Delivered.value, null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Chooses the packets to label along two paths. Sample mode with no selection reads one row of
     * the job through LIMIT 1, and since the query has no ORDER BY, SQLite decides which row.
     * Every other call goes to getAvailablePackets. In both paths a packetType of null or 9 drops
     * the type filter. Example: isSample true with an empty selectedPackets array takes the LIMIT
     * 1 path; isSample true with [12] goes to getAvailablePackets and keeps packet 12 only if it
     * passes that method's filters.
     */
    fun getPacketForLabelGenerate(isSample: Boolean, jobId: Long, packetType : Int?, selectedPackets: LongArray?, withoutScanId: Boolean = false): List<Packet>? {
        var list: List<Packet>?
        if (isSample && (selectedPackets == null || selectedPackets.isEmpty())) {

            // This path excludes Delivered and soft-deleted rows but, unlike getAvailablePackets,
            // neither requires Available status nor checks is_good_received. withoutScanId adds
            // the test for an empty or NULL scan id.
            val query = "SELECT * FROM packet WHERE packet_job_id = $jobId AND  pkt_is_deleted  != 1 AND packet_remote_status != ${PacketStatus.Delivered.value} ${if(packetType != null && packetType != 9) " AND packet_packet_type = $packetType" else ""} ${if(withoutScanId) " AND (packet_scan_id = '' OR packet_scan_id IS NULL)" else ""} LIMIT 1"

            val cursor: Cursor? = database.rawQuery(query, null)

            // Yields a one-element list when a row exists. With no row the takeIf chain is null,
            // so list becomes null and the caller receives null, not an empty list.
            list = cursor?.takeIf { it.moveToFirst() }?.let {
                val packetList = ArrayList<Packet>()
                val packet = cursorToPacket(it)!!
                packetList.add(packet)
                packetList
            } ?: null

            cursor?.close()
        }else{
            // The selection, type and scan id arguments are passed on unchanged, so a selection
            // filters rows of the job rather than fetching packets by id.
            list = getAvailablePackets(jobId, packetType, selectedPackets, withoutScanId)
        }
        return list
    }

    /**
     * The map goes from packet_id to the new scan id, and one UPDATE runs per entry. The result
     * counts entries whose packet_id matched a row. Example: {5 to "A", 9 to "B"} where no packet
     * 9 exists returns 1, and packet 5 gets scan id "A".
     */
    fun updateScanIdAfterLabelGenerate(trackingHashMap: HashMap<Long, String>): Int {
        var count = 0
        trackingHashMap.keys.forEach {key ->
            val values = ContentValues()
            values.put("packet_scan_id", trackingHashMap.get(key))
            val rowEffected = database.update("packet", values, " packet_id = $key", null)
            // update reports the number of rows changed; packet_id identifies a single row, so
            // each entry adds at most 1.
            if (rowEffected > 0) count++
        }
        return count
    }

    /**
     * Like getPacketByMultiAddressId but limited to one job and without the Delivered exclusion.
     * Soft-deleted rows are included, and null means no row matched.
     */
    fun getPacketByMultiAddressIdJobId(addressId: Long, jobId: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, "packet_multi_address_id = " + addressId + " AND packet_job_id = " + jobId, null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Inserts one packet row and returns its row id. Ids below 0 are stored as 0, several null
     * text fields become "" or " ", and any field that is skipped keeps the column default.
     * insertOrThrow throws SQLException on failure instead of returning -1. With isFromXlsxImport
     * the vehicle details and accessories are saved under the new id, and every photo in
     * packet.photos is stored and linked afterwards.
     */
    fun create(packet: Packet, isFromXlsxImport: Boolean = false): Long {
        val values = ContentValues()
        // The cast gives access to the photo and vehicle data sources and to string resources; it
        // throws if the application object is not a SurveyApp.
        val mContext = this.mContext as SurveyApp

        //Packet job id
        if (packet.jobId>-1){
            // Values of -1 or lower become 0, so a packet built with jobId -1 is stored under job
            // 0 and shows up in queries for packet_job_id = 0. Survey, task and ref id follow the
            // same rule below.
            values.put("packet_job_id", packet.jobId)
        }else{
            values.put("packet_job_id", 0)
        }

        //Packet survey id
        if (packet.surveyId>-1){
            values.put("packet_survey_id", packet.surveyId)
        }else{
            values.put("packet_survey_id", 0)
        }

        // Blank scan ids are not written at all. The trim predicate treats every character up to
        // and including the space character as blank, so " \t" is skipped and the column keeps its
        // default.
        if (packet.packetScanId!= null && packet.packetScanId!!.trim { it <= ' ' }.isNotEmpty()){
            values.put("packet_scan_id", packet.packetScanId)
        }
        //Packet task id
        if (packet.taskId>-1){
            values.put("packet_task_id", packet.taskId)
        }else{
            values.put("packet_task_id", 0)
        }

        //Packet ref id
        if (packet.refId>-1){
            values.put("packet_ref_id", packet.refId)
        }else{
            values.put("packet_ref_id", 0)
        }

        //Label no
        if (packet.labelNo>-1){
            // ContentValues holds one value per key, and label_no is put again without a condition
            // further down, so that later put decides the stored value: labelNo is written
            // whatever its sign.
            values.put("label_no", packet.labelNo)
        }


        //Multi ref items id
        if (packet.childPktIds != null){
            // A null child id string is stored as "", so any comparison on
            // packet_multi_packet_ref_id, such as deleteMultiRefItems, sees an empty string rather
            // than NULL.
            values.put("packet_multi_packet_ref_id", packet.childPktIds)
        }else{
            values.put("packet_multi_packet_ref_id", "")
        }

        //Packet type
        values.put("packet_packet_type", packet.packetType)

        //Article type
        if(packet.type != null){
            values.put("packet_type", packet.type)
        }

        //Name
        if (packet.name != null) {
            // A null name, like a null label below, is written as a single space, not as the ""
            // used for the other optional text columns further down.
            values.put("packet_package_name", packet.name)
        }else {
            values.put("packet_package_name", " ")
        }
        //Label
        if (packet.label != null) {
            values.put("packet_package_label", packet.label)
        }else {
            values.put("packet_package_label", " ")
        }

        //Net vol
        values.put("packet_net_vol", packet.netVol)

        // Unit 0 is treated as unset, so the put is skipped and the column default applies. The
        // weight and gross volume units follow the same rule.
        if (packet.netVolUnit != 0) {
            values.put("packet_net_vol_unit", packet.netVolUnit)
        }

        //Weight unit
        if (packet.wtUnit != 0) {
            values.put("packet_net_wt_unit", packet.wtUnit)
        }
        if (packet.grossVolUnit != 0) {
            values.put("packet_gross_vol_unit", packet.grossVolUnit)
        }

        // Gross volume
        values.put("packet_gross_vol", packet.grossVol)

        //Import packet id
        if (packet.importPacketId>0) {
            // Unlike the neighbouring ids the test here is greater than 0, so an import packet id
            // of 0 is left at the column default as well.
            values.put("packet_import_packet_id", packet.importPacketId)
        }

        //Import packet ref id
        if (packet.importPacketRefId>-1) {
            values.put("packet_import_packet_ref_id", packet.importPacketRefId)
        }

        //Import vehicle id
        if (packet.importVehicleId>-1) {
            values.put("packet_loading_import_vehicle_id", packet.importVehicleId)
        }

        //Packing type
        if(packet.packingType != null && packet.packingType!!.trim { it <= ' ' }.isNotEmpty()) {
            // The same blank test as the scan id, so a packing type made only of whitespace keeps
            // the column default.
            values.put("packet_packing_type", packet.packingType)
        }

        //Packed by
        if(packet.packedBy != null) {
            values.put("packet_packed_by", packet.packedBy)
        }

        //Multiple flag
        values.put("packet_is_multiple_flag", packet.isMultipleFlag)

        //Quantity
        values.put("packet_qty", packet.quantity)

        // Weight
        values.put("packet_wt", packet.wt)


        //Remarks
        if(packet.description != null) {
            values.put("packet_description", packet.description)
        }

        //Origin condition code
        if(packet.originConditionCode != null) {
            values.put("packet_origin_condition_code", packet.originConditionCode)
        }else{
            values.put("packet_origin_condition_code", "")
        }

        //Dest condition code
        if(packet.destConditionCode != null) {

            values.put("packet_dest_condition_code", packet.destConditionCode)
        }else{
            values.put("packet_dest_condition_code", "")
        }
        //Article name
        if(packet.articleName != null) {
            values.put("packet_article_name", packet.articleName)
        }else{
            values.put("packet_article_name", "")
        }
        //Room
        if(packet.roomType != null) {
            values.put("packet_room_type", packet.roomType)
        }else{
            values.put("packet_room_type", "")
        }

        //ItemDetails
        if(packet.itemDetails != null) {
            values.put("packet_item_desc", packet.itemDetails)
        }else{
            values.put("packet_item_desc", "")
        }

        //Is direct
        values.put("packet_is_direct", packet.isDirect)

        //Delivery note id
        values.put("packet_delivery_note_id", packet.deliveryNoteId)

        //Density
        values.put("packet_item_density", packet.density)

        //Carton size
        if(packet.cartonSize != null) {
            values.put("packet_carton_size", packet.cartonSize)
        }

        //Multi packet mode
        if(packet.multiPacketMode != null) {
            values.put("packet_multi_packet_mode", packet.multiPacketMode)
        }else{
            // The fallback mode is the R.string.automatic text resolved through the application
            // when the row is inserted, so the stored text is whatever that resource holds at that
            // moment.
            values.put("packet_multi_packet_mode", mContext.getString(R.string.automatic))
        }


        //Vehicle model
        if(packet.vehicleModel != null) {
            values.put("packet_vehicle_model", packet.vehicleModel)
        }

        //Vehicle make
        if(packet.vehicleMake != null) {
            values.put("packet_vehicle_make", packet.vehicleMake)
        }

        //Pet breed
        if(packet.petBreed != null) {
            values.put("packet_pet_breed", packet.petBreed)
        }

        //Pet kennel
        values.put("packet_pet_is_kennel", packet.isKen)

        //Length
        values.put("packet_length", packet.length)

        //Breadth
        values.put("packet_breadth", packet.breadth)

        //Height
        values.put("packet_hgt", packet.height)

        //Pet A
        values.put("packet_pet_ken_A", packet.petA)

        //Pet B
        values.put("packet_pet_ken_B", packet.petB)

        //Pet C
        values.put("packet_pet_ken_C", packet.petC)

        //Pet D
        values.put("packet_pet_ken_D", packet.petD)

        //LBH unit
        values.put("packet_LBH_unit", packet.lbhUnit)

        //ABCD unit
        values.put("packet_pet_ABCD_unit", packet.abcdUnit)

        // Is hide
        values.put("packet_is_hide", packet.isHide)

        //Is load
        if (packet.isLoad>-1) {
            // Load, unload and unpack flags of -1 or lower are stored as 0, so after create these
            // three columns hold no negative value.
            values.put("packet_is_load", packet.isLoad)
        }else{
            values.put("packet_is_load", 0)
        }

        //Is unload
        if (packet.isUnLoad>-1) {
            values.put("packet_is_unload", packet.isUnLoad)
        }else{
            values.put("packet_is_unload", 0)
        }

        //Is unpack
        if (packet.isUnPack>-1) {
            values.put("packet_is_unpack", packet.isUnPack)
        }else{
            values.put("packet_is_unpack", 0)
        }

        //Loading vehicle id
        if (packet.loadingVehicleId>-1) {
            // Written only when the id is -1 or above; otherwise the column keeps its default.
            values.put("packet_loading_vehicle_id", packet.loadingVehicleId)
        }

        //Is insurance flag
        values.put("packet_is_ins", packet.isIns)

        //Insurance declared value
        values.put("packet_ins_declared", packet.insDeclared)

        //Insurance percent
        values.put("packet_ins_percent", packet.insPercent)

        //Insurance amount
        values.put("packet_ins_amount", packet.insAmount)

        //Goods received flag
        values.put("is_good_received", packet.isGoodReceived)

        //Goods returned flag
        values.put("is_good_returned", packet.isGoodReturn)

        //Label No
        values.put("label_no", packet.labelNo)

        //Origin seat no
        values.put("packet_origin_seat_no", packet.originSeatNo)

        //Origin sfloor no
        values.put("packet_origin_floor_no", packet.originFloorNo)

        //Dest seat no
        values.put("packet_dest_seat_no", packet.destSeatNo)

        //Dest floor no
        values.put("packet_dest_floor_no", packet.destFloorNo)

        //Remote status
        values.put("packet_remote_status", packet.remoteStatus)

        //Bay id
        values.put("packet_bay_id", packet.bayId)

        //Handyman
        values.put("packet_handyman", packet.handyman)

        //Is Damage
        values.put("packet_is_damage", packet.isDamage)

        //is damage
        values.put("packet_is_damage", packet.isDamage)

        //Multi address id
        values.put("packet_multi_address_id", packet.multiAddressId)

        //Expiry date
        values.put("packet_expiry_date", packet.expiryDate)

        //Received date
        values.put("packet_received_date", packet.receivedDate)

        //Chargeable weight
        values.put("packet_chargeable_wt", packet.chargeabelWeight)

        //chargeable unit
        values.put("packet_chargeable_unit", packet.chargeableUnit)

        //isFromApp
        values.put("is_from_app", packet.isFromApp)

        //is synced from mobile
        values.put("is_from_mobile", packet.isFromMobile)

        //Mobile refer id
        values.put("mobile_referid", packet.mobileReferId)

        //Packet Created emp id
        values.put("pkt_creatd_empid", packet.pktCreatdEmpID)

        //Packet index ID
        values.put("pkt_indexId", packet.indexID)

        //Packet unit volume
        values.put("pkt_unit_vol", packet.unitVolume)

        //Packet is no volume
        values.put("pkt_is_no_vol", packet.isNoVolume)

        //Packet expected out date
        values.put("pkt_expected_out_date", packet.expectedOutDate)

        //Packet storage status
        values.put("pkt_storage_status", packet.storageStatus)

        //Packet batch no
        values.put("pkt_batch_no", packet.batchNo)

        //Packet storage operation type
        values.put("pkt_storage_operation_type", packet.storageOperationType)

        //Packet return date
        values.put("pkt_return_date", packet.returnDate)

        //Packet synch
        values.put("pkt_is_synched", packet.isSynched)

        //Packet delete
        values.put("pkt_is_deleted", packet.isDeleted)

        //Packet packing type short name
        values.put("pkt_short_name_packing_type", packet.shortNamePackingType)

        values.put("pkt_ref_number", packet.referenceNumber)

        // Is locked
        values.put("is_locked", packet.isLocked)


        values.put("is_valuable", packet.isValuable)

        //Insert packet
        val insertId = database.insertOrThrow("packet", null, values)

        //Update packet id in vehicle details
        if (isFromXlsxImport && packet.vehicleDetails != null){
            // The details object is given the new row id before it is saved, so its stored packet
            // id points to this row. Only the import path does this.
            packet.vehicleDetails!!.packetId = insertId
            mContext.mVehicleDetailsDataSource.createOrUpdateVehicleDetails(packet.vehicleDetails!!)
        }

        //Update packet id in vehicle accessories
        if (isFromXlsxImport && packet.vehicleDetails?.vehicleAccessories != null && packet.vehicleDetails!!.vehicleAccessories.size > 0){
            // map is used only for its side effect of setting each accessory's packetId to the new
            // row id before the batch save.
            packet.vehicleDetails!!.vehicleAccessories.map {
                it.packetId = insertId
            }
            mContext.mVehicleAccessoriesDataSource.createOrUpdate(packet.vehicleDetails!!.vehicleAccessories)
        }

        // newPacket is read from the last row of a query over the whole table with no ORDER BY,
        // and its id is the one the input photos are linked to. cursorToPacket also loads that
        // row's existing photos and vehicle details.
        val cursor = database.query("packet", null, null, null, null, null, null)
        cursor.moveToLast()
        val newPacket: Packet = cursorToPacket(cursor)!!
        newPacket.photos = ArrayList()
        if (packet.photos.isNotEmpty()){
            for (photo in packet.photos){
                // Each photo gets newPacket.id as its owning item before createPhoto stores it;
                // the non-null assertion below throws if createPhoto returns null.
                photo.photo_item_id = newPacket.id
                val received = mContext.mPhotoDataSource.createPhoto(photo)
                newPacket.photos.add(received!!)
            }
        }
        cursor.close()
        Log.d("Inserted..", "$insertId")
        // The row id comes from insertOrThrow, not from the row read back above.
        return insertId
    }

    /**
     * Collects ids of packets that are not soft-deleted, belong to the given multi address and
     * have no delivery note, where both 0 and -1 count as none. Example: rows with delivery note
     * ids 0, -1 and 7 give only the first two. No rows gives an empty list.
     */
    fun getPacketIdFromMultiAddress(multiAddressId: Long): ArrayList<Long> {
        val list = ArrayList<Long>()
        val query = "SELECT packet_id FROM packet WHERE pkt_is_deleted != 1 AND packet_multi_address_id = $multiAddressId AND (packet_delivery_note_id == 0 OR packet_delivery_note_id == -1)"

        val cursor: Cursor? = database.rawQuery(query, null)

        cursor?.takeIf { it.moveToFirst() }?.let {
            do {
                // packet_id is read as an Int and widened to Long.
                val dn = it.getInt(it.getColumnIndexOrThrow("packet_id"))
                list.add(dn.toLong())
            } while (it.moveToNext())
        }
        cursor?.close()
        return list
    }

    /**
     * Looks up a delivery note of the job by its exact address text. A blank address returns -1
     * without querying; -1 is also the result when no note matches, the same value
     * packet_delivery_note_id uses for "no note".
     */
    fun getDeliveryNoteFromDefaultAddress(address: String, jobId: Long): Int {
        if (address.isBlank())
            return -1

        // sqlEscapeString quotes the address and doubles any single quote, so an address with an
        // apostrophe still forms one SQL string literal. LIMIT 1 with no ORDER BY returns one of
        // possibly several matching notes.
        val query = "SELECT _id FROM Delivery_Note WHERE  execution_id = $jobId AND delivery_address = ${DatabaseUtils.sqlEscapeString(address)} LIMIT 1"

        val cursor: Cursor? = database.rawQuery(query, null)

        val deliveryNoteId = cursor?.takeIf { it.moveToFirst() }?.let { cursor ->
            cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        } ?: -1
        cursor?.close()
        return deliveryNoteId
    }

    /**
     * Maps packet_id to packet_package_label for every row of the multi address, from any job and
     * including soft-deleted ones. packet_id is unique per row, so no entry overwrites another.
     */
    fun getPacketKeyValueForMultiAddress(multiAddressId: Long): HashMap<Long, String> {
        val mHashMap: HashMap<Long, String> = HashMap()
        val query = "SELECT packet_id, packet_package_label FROM packet WHERE packet_multi_address_id = $multiAddressId"

        val cursor = database.rawQuery(query, null)
        cursor?.takeIf { it.moveToFirst() }?.let {
            do {
                mHashMap[it.getInt(it.getColumnIndexOrThrow("packet_id")).toLong()] = it.getString(it.getColumnIndexOrThrow("packet_package_label"))
            } while (it.moveToNext())
        }
        cursor?.close()
        return mHashMap
    }

    /**
     * Detaches every packet from the multi address by setting packet_multi_address_id to 0, across
     * all jobs, in a single UPDATE.
     */
    fun unlinkMultiAddressId(multiAddressId: Long){
        val values = ContentValues()
        values.put("packet_multi_address_id", 0)
        database.update("packet", values, " packet_multi_address_id = $multiAddressId ", null)
    }

    /**
     * A null array does nothing. Otherwise one UPDATE runs per id, and ids with no row are passed
     * over without error.
     */
    fun updateMultiAddressId(packetIds: LongArray?, multiAddressId: Long){
        packetIds?.forEach {
            val values = ContentValues()
            values.put("packet_multi_address_id", multiAddressId)
            database.update("packet", values, " packet_id = $it ", null)
        }
    }

    /**
     * Inserts each packet through the import path of create, so vehicle details and accessories
     * are saved as well, then reloads the stored row. Packets come back in input order. A throw
     * from any insert ends the loop, and rows inserted before it stay in the table.
     */
    fun create(packets: List<Packet>): List<Packet> {
        val receivedPackets = mutableListOf<Packet>()
        packets.forEach {
            val mContext = this.mContext as SurveyApp
            val insertId = create(it, true)
            if (insertId > -1) {
                // Reloads through the application's registered PacketDataSource; the non-null
                // assertion throws if that lookup finds no row.
                val newPacket: Packet = mContext.mPacketDataSource.getPacket(insertId)!!
                receivedPackets.add(newPacket)
            }
        }
        return receivedPackets
    }


    //Create packet from surveyed items
     fun createFromSurveyItems(items: List<Item>?, jobId: Long){
        // Inserts one bare packet per surveyed item: type 0, ref 0, not hidden, label and name
        // both from item.name, and volume, weight and density of 0 or less stored as 0. No label
        // number is assigned here, unlike the vehicle and pet creators. A null list does nothing.
        if (items != null){
            val values = ContentValues()
            for (item in items){
                // The single ContentValues is reused, and optional fields such as the description
                // are put only when present; clearing it stops an item without remarks from
                // inheriting the previous item's description.
                values.clear()

                //Packet job id
                if (jobId>-1){
                    values.put("packet_job_id", jobId)
                }else{
                    values.put("packet_job_id", 0)
                }

                //Packet survey id
                if (item.survey_id>-1){
                    values.put("packet_survey_id", item.survey_id)
                }else{
                    values.put("packet_survey_id", 0)
                }

                //Packet type
                values.put("packet_packet_type", 0)

                //Packet ref id
                values.put("packet_ref_id", 0)

                //Packet is hide
                values.put("packet_is_hide", 0)

                //Packet label name
                if (item.name != null) {
                    values.put("packet_package_label", item.name)
                }

                //Packet name
                if (item.name != null) {
                    values.put("packet_package_name", item.name)
                }

                //Packet net volume
                if (item.volume > 0.0) {
                    // Non-positive values are written as 0 rather than left to the column default,
                    // so a negative survey volume is never stored.
                    values.put("packet_net_vol", item.volume)
                }else {
                    values.put("packet_net_vol", 0f)
                }

                //Packet weight
                if (item.weight > 0.0) {
                    values.put("packet_wt", item.weight)
                }else{
                    values.put("packet_wt", 0f)
                }

                //Packet gross vol unit
                values.put("packet_gross_vol_unit", 3)

                // Units of 0 are skipped, so those columns keep their defaults. The gross volume
                // unit above is always 3.
                if (item.vol_unit !=0) {
                    values.put("packet_net_vol_unit", item.vol_unit)
                }

                //Packet weight unit
                if (item.wt_unit !=0) {
                    values.put("packet_net_wt_unit", item.wt_unit)
                }

                //Packet quantity
                if (item.quantity>0) {
                    // A quantity of 0 or less is not written, so the column default applies.
                    values.put("packet_qty", item.quantity)
                }

                //Packet description
                if(item.remarks != null) {
                    values.put("packet_description", item.remarks)
                }

                if (item.density > 0.0) {
                    values.put("packet_item_density", item.density)
                }else{
                    values.put("packet_item_density", 0f)
                }

                //Insert packet
                val insertId = database.insertOrThrow("packet", null, values)
                // insertOrThrow throws on failure, so a failing item stops the loop and the items
                // before it stay inserted.
                Log.d("Inserted..", "$insertId")
            }
        }
    }


    //Create packet from surveyed vehicles
    fun createFromSurveyVehicles(vehicles: List<Vehicle>?, jobId: Long){
        // Inserts one type 4 packet per surveyed vehicle with quantity 1, no delivery note (-1),
        // is_direct 0 and fixed unit values 3, 14, 3, 18 and 18. The vehicle's transport type
        // fills both packet_type and the label. Each vehicle takes the next label number from the
        // job's preference counter. A null list does nothing.
        if (vehicles != null){
            val values = ContentValues()
            for (vehicle in vehicles){
                // Cleared for each vehicle so description, make and model from one vehicle cannot
                // remain for the next.
                values.clear()

                //Packet job id
                if (jobId>-1){
                    values.put("packet_job_id", jobId)
                }else{
                    values.put("packet_job_id", 0)
                }

                //Packet survey id
                if (vehicle.survey_id>-1){
                    values.put("packet_survey_id", vehicle.survey_id)
                }else{
                    values.put("packet_survey_id", 0)
                }

                //Packet label no
                val labelNo = pref.getInt("packet_label_no_$jobId", 0) + 1
                // The label number is the counter plus 1, and the counter is written back at once.
                // Example: a stored counter of 7 gives this vehicle 8 and stores 8, so the next
                // vehicle or pet of the same job gets 9. Nothing in this class resets the counter
                // when rows are deleted.
                values.put("label_no", labelNo)
                // apply writes the preference asynchronously, but the in-memory value is updated
                // at once, so the next read in this loop already sees the new number.
                pref.edit().putInt("packet_label_no_$jobId", labelNo).apply()

                //Packet type
                values.put("packet_packet_type", 4)

                //Packet ref id
                values.put("packet_ref_id", 0)

                //Packet is hide
                values.put("packet_is_hide", 0)

                //Packet is direct
                values.put("packet_is_direct", 0)

                //Delivery note id
                values.put("packet_delivery_note_id", -1)


                //Net vol unit
                values.put("packet_net_vol_unit", 3)

                //Net Weight unit
                values.put("packet_net_wt_unit", 14)

                //Gross vol unit
                values.put("packet_gross_vol_unit", 3)

                //lbh unit
                values.put("packet_LBH_unit", 18)

                //ABCD unit
                values.put("packet_pet_ABCD_unit", 18)

                //Vehicle name
                values.put("packet_type", vehicle.vehicleTransType)

                //Vehicle label
                values.put("packet_package_label", vehicle.vehicleTransType)


                //Packet quantity
                values.put("packet_qty", 1)

                //Packet description
                if(vehicle.remarks != null) {
                    values.put("packet_description", vehicle.remarks)
                }

                //Vehicle make
                if(vehicle.vehicleMake != null) {
                    values.put("packet_vehicle_make", vehicle.vehicleMake)
                }

                //Vehicle model
                if(vehicle.vehicleModel != null) {
                    values.put("packet_vehicle_model", vehicle.vehicleModel)
                }


                //Is insurance flag
                if (vehicle.vehicleInsurance > 0) {
                    // Insurance flag and amounts of 0 or less are written as 0, so these columns
                    // are never negative for survey vehicles.
                    values.put("packet_is_ins", vehicle.vehicleInsurance)
                }else{
                    values.put("packet_is_ins", 0)
                }

                //Insurance declared value
                if (vehicle.vehicleDeclard > 0.0) {
                    values.put("packet_ins_declared", vehicle.vehicleDeclard)
                }else{
                    values.put("packet_ins_declared", 0f)
                }

                //Insurance percent
                if (vehicle.vehiclePercent> 0.0) {
                    values.put("packet_ins_percent", vehicle.vehiclePercent)
                }else{
                    values.put("packet_ins_percent", 0f)
                }

                //Insurance amount
                if (vehicle.vehicleAmount > 0.0) {
                    values.put("packet_ins_amount", vehicle.vehicleAmount)
                }else{
                    values.put("packet_ins_amount", 0f)
                }


                //Insert packet
                val insertId = database.insertOrThrow("packet", null, values)
                // insertOrThrow throws on failure; vehicles already inserted stay, and their label
                // numbers have already been consumed from the counter.
                Log.d("Inserted..", "$insertId")
            }
        }
    }

    //Create packet from surveyed pets
    fun createFromSurveyPets(pets: List<Pet>?, jobId: Long){
        // Inserts one type 5 packet per surveyed pet with quantity 1, no delivery note (-1) and
        // is_direct 1, unlike vehicles, which get 0. Label numbers come from the same per-job
        // counter as vehicles, so both kinds share one sequence. Kennel sizes and insurance fields
        // of 0 or less are stored as 0. A null list does nothing.
        if (pets != null){
            val values = ContentValues()
            for (pet in pets){
                // Cleared for each pet, because breed, label, units and kennel flag are only put
                // when present and would otherwise carry over from the previous pet.
                values.clear()

                //Packet job id
                if (jobId>-1){
                    values.put("packet_job_id", jobId)
                }else{
                    values.put("packet_job_id", 0)
                }

                //Packet survey id
                if (pet.survey_id>-1){
                    values.put("packet_survey_id", pet.survey_id)
                }else{
                    values.put("packet_survey_id", 0)
                }

                //Packet label no
                val labelNo = pref.getInt("packet_label_no_$jobId", 0) + 1
                // Same counter and key as for vehicles. Example: three vehicles numbered 1 to 3
                // earlier in the job leave 3 stored, so the first pet gets 4.
                values.put("label_no", labelNo)
                pref.edit().putInt("packet_label_no_$jobId", labelNo).apply()

                //Packet type
                values.put("packet_packet_type", 5)

                //Packet ref id
                values.put("packet_ref_id", 0)

                //Packet is hide
                values.put("packet_is_hide", 0)

                //Packet is direct
                values.put("packet_is_direct", 1)

                //Delivery note id
                values.put("packet_delivery_note_id", -1)


                //Pet name
                if (pet.petType != null) {
                    // The pet type is used both as the label and, further down, as packet_type; a
                    // null type leaves both columns at their defaults.
                    values.put("packet_package_label", pet.petType)
                }


                //Pet breed
                if (pet.petBreed != null) {
                    // The breed is stored twice, in packet_pet_breed and in packet_pet_type below.
                    values.put("packet_pet_breed", pet.petBreed)
                }

                if (pet.petVolume > 0.0) {
                    values.put("packet_net_vol", pet.petVolume)
                } else {
                    values.put("packet_net_vol", 0f)
                }

                //Packet weight
                if (pet.petWeight > 0.0) {
                    values.put("packet_wt", pet.petWeight)
                } else {
                    values.put("packet_wt", 0f)
                }

                //Packet net vol unit
                if (pet.pet_vol_unit != 0) {
                    values.put("packet_net_vol_unit", pet.pet_vol_unit)
                }

                //Packet weight unit
                if (pet.pet_wt_unit != 0) {
                    values.put("packet_net_wt_unit", pet.pet_wt_unit)
                }

                //Packet quantity
                values.put("packet_qty", 1)

                //Packet article name
                if (pet.petType != null) {
                    values.put("packet_type", pet.petType)
                }

                //Packet description
                if (pet.pet_remarks != null) {
                    values.put("packet_description", pet.pet_remarks)
                }

                //Density
                if (pet.density > 0.0) {
                    values.put("packet_item_density", pet.density)
                }else{
                    values.put("packet_item_density", 0f)
                }

                //Packet pet type
                if (pet.petBreed != null) {
                    values.put("packet_pet_type", pet.petBreed)
                }

                //Packet pet kennel
                if (pet.isKen != -1) {
                    // A kennel flag of -1 is not written, so the column default applies.
                    values.put("packet_pet_is_kennel", pet.isKen)
                }

                //Packet pet ken length
                if (pet.petKenLength > 0.0) {
                    values.put("packet_length", pet.petKenLength)
                }else{
                    values.put("packet_length", 0.0f)
                }

                //Packet pet ken Breadth
                if (pet.petKenBreadth > 0.0) {
                    values.put("packet_breadth", pet.petKenBreadth)
                }else{
                    values.put("packet_breadth", 0.0f)
                }

                //Packet pet ken Height
                if (pet.petKenHeight > 0.0) {
                    values.put("packet_hgt", pet.petKenHeight)
                }else{
                    values.put("packet_hgt", 0.0f)
                }

                //Packet pet ken A
                if (pet.petA > 0.0) {
                    values.put("packet_pet_ken_A", pet.petA)
                }else{
                    values.put("packet_pet_ken_A", 0.0f)
                }

                //Packet pet ken B
                if (pet.petB > 0.0) {
                    values.put("packet_pet_ken_B", pet.petB)
                }else{
                    values.put("packet_pet_ken_B", 0.0f)
                }

                //Packet pet ken C
                if (pet.petC > 0.0) {
                    values.put("packet_pet_ken_C", pet.petC)
                }else{
                    values.put("packet_pet_ken_C", 0.0f)
                }

                //Packet pet ken D
                if (pet.petD > 0.0) {
                    values.put("packet_pet_ken_D", pet.petD)
                }else{
                    values.put("packet_pet_ken_D", 0.0f)
                }

                //Packet pet ken LBH Unit
                if (pet.petKenLBHUnit != 0) {
                    // Units of 0 are skipped and the column default applies, whereas vehicles
                    // always get the fixed unit 18.
                    values.put("packet_LBH_unit", pet.petKenLBHUnit)
                }

                //Packet pet ken ABCD Unit
                if (pet.petKenABCDUnit != 0) {
                    values.put("packet_pet_ABCD_unit", pet.petKenABCDUnit)
                }

                //Packet insurance flag
                if (pet.isIn > 0) {
                    values.put("packet_is_ins", pet.isIn)
                }else{
                    values.put("packet_is_ins", 0)
                }

                //Packet pet declare
                if (pet.petDeclared > 0.0) {
                    values.put("packet_ins_declared", pet.petDeclared)
                }else{
                    values.put("packet_ins_declared", 0f)
                }

                //Insurance percent
                if (pet.petPer > 0.0) {
                    values.put("packet_ins_percent", pet.petPer)
                }else{
                    values.put("packet_ins_percent", 0f)
                }

                //Packet amount
                if (pet.petAmount > 0.0) {
                    values.put("packet_ins_amount", pet.petAmount)
                }else{
                    values.put("packet_ins_amount", 0f)
                }


                //Insert packet
                val insertId = database.insertOrThrow("packet", null, values)
                // A throw from insertOrThrow ends the loop; pets inserted before it remain, and
                // their label numbers are already counted.
                Log.d("Inserted..", "$insertId")
            }
        }
    }

    //Check for duplicate packet to prevent multiple operation
    fun isLabelAlreadyExist(scanId: String): Boolean {
        // check for duplication
        val cnt = DatabaseUtils.queryNumEntries(database, "packet", "packet_scan_id = ?", arrayOf(scanId))
        // queryNumEntries counts rows whose scan id equals scanId, bound as an argument, across
        // all jobs and including soft-deleted rows, so a label reused from a deleted packet still
        // counts as existing.
        if (cnt > 0) {
            return true
        } else {
            return false
        }
    }

    /**
     * Returns the row with this packet_id, soft-deleted or not. With no such row, moveToFirst
     * fails and the cursor is empty, so cursorToPacket returns null.
     */
    fun getPacket(id: Long): Packet? {
        val cursor = database.query("packet", null, "packet_id = " + id, null, null, null, null)
        cursor.moveToFirst()
        val packet: Packet? = cursorToPacket(cursor)
        // make sure to close the cursor
        cursor.close()
        return packet
    }

    /**
     * First row whose packet_import_packet_id equals applicationId. With several matches the query
     * has no ORDER BY, so which one is returned is up to SQLite; null when none match.
     */
    fun getApplicationSideCreatedPacket(applicationId: Long): Packet? {
        val cursor = database.query("packet", null, "packet_import_packet_id = " + applicationId, null, null, null, null)
        cursor.moveToFirst()
        val packet: Packet? = cursorToPacket(cursor)
        // make sure to close the cursor
        cursor.close()
        return packet
    }

    /**
     * Looks first by import id and, only when that finds nothing, by packet_id together with the
     * creating employee id. Example: applicationId 55 with no matching row falls back to packet_id
     * = id AND pkt_creatd_empid = sup_id; null when both miss.
     */
    fun getPacketExitforMultiSuper(id: Long,sup_id: Int, applicationId: Long): Packet? {
        var cursor = database.query("packet", null, "packet_import_packet_id = " + applicationId, null, null, null, null)
        if(cursor.count <=0){
            // The first cursor is closed before cursor is reassigned, so only the fallback cursor
            // remains open for the read below.
            cursor.close()
            cursor = database.query("packet", null, "packet_id = " + id + " AND pkt_creatd_empid = " + sup_id, null, null, null, null)
        }
        cursor.moveToFirst()
        val packet: Packet? = cursorToPacket(cursor)
        // make sure to close the cursor
        cursor.close()
        return packet
    }

    /**
     * Like getPacket(id) but also requires the job to match, so an id from another job gives null.
     */
    fun getPacket(id: Long, jobId: Long): Packet? {
        val cursor = database.query("packet", null, "packet_id = " + id + " AND packet_job_id = " + jobId, null, null, null, null)
        cursor.moveToFirst()
        val packet: Packet? = cursorToPacket(cursor)
        // make sure to close the cursor
        cursor.close()
        return packet
    }

    /**
     * scanId and jobId are bound as arguments, so the scan id text needs no escaping. Returns the
     * first match or null; soft-deleted rows can be returned.
     */
    fun getPacketByScanId(scanId: String, jobId: Long): Packet? {
        val cursor = database.query("packet", null, "packet_scan_id = ? AND packet_job_id = ?", arrayOf(scanId, jobId.toString()), null, null, null)
        val cnt = cursor.count
        cursor.moveToFirst()
        val packet: Packet? = cursorToPacket(cursor)
        // make sure to close the cursor
        cursor.close()
        return packet
    }


    /**
     * Same lookup without a job filter, so a scan id present in two jobs returns whichever row
     * SQLite gives first.
     */
    fun getPacketByScanId(scanId: String): Packet? {
        val cursor = database.query("packet", null, "packet_scan_id = ?", arrayOf(scanId), null, null, null)
        cursor.moveToFirst()
        val packet: Packet? = cursorToPacket(cursor)
        // make sure to close the cursor
        cursor.close()
        return packet
    }

    /**
     * Checks the count before converting, so no row gives null; a match may be soft-deleted.
     */
    fun getPacketByImportId(id: Long, jobId: Long): Packet? {
        val cursor = database.query("packet", null, "packet_import_packet_id = " + id + " AND packet_job_id = " + jobId, null, null, null, null)
        var packet: Packet? = null
        if (cursor.count > 0){
            cursor.moveToFirst()
            packet = cursorToPacket(cursor)
        }
        // make sure to close the cursor
        cursor.close()
        return packet
    }
    /**
     * Selects only packet_id, read with getLong(0), for every row of the job, soft-deleted ones
     * included. Used by deletePackets to find photo owners before the rows go.
     */
    fun getAllPacketsId(jobId: Long): List<Long>{
        val allPacketsId = mutableListOf<Long>()
        val cursor = database.query("packet",
            arrayOf("packet_id"),
            "packet_job_id = ?",
            arrayOf(jobId.toString()),
            null, null, null, null)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                allPacketsId.add(cursor.getLong(0))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return allPacketsId
    }

    /**
     * Removes one packet and returns true for a hard delete, false when the row is only flagged
     * deleted. Photos and insurance forms are removed in both cases. Without withChild the direct
     * children are released to top level; with withChild the whole subtree is hard-deleted through
     * recursion.
     */
    fun deletePacket(id: Long, withChild: Boolean = false): Boolean {
        val dbPacket = getPacket(id)
        // Children are collected before clearRefId can zero their packet_ref_id; only the
        // withChild path uses this list.
        val childIds = getAllPacketChildId(id)
        var isDeletedOrTraced = true
        if (dbPacket != null && !withChild) {
            // Releases the children of this packet within its job: status becomes Available and
            // packet_ref_id becomes 0.
            clearRefId(dbPacket.jobId, dbPacket.id)
        }
        app.mPhotoDataSource.deletePhotos(id, Photo.PACKET)
        app.mInsuranceFormDataSource.deleteInsuranceByPktId(id)
        // && binds tighter than ||, so this reads (mapping allows deletion AND (row missing OR not
        // unloaded)) OR withChild, and withChild alone forces a hard delete. Example: withChild
        // false, mapping allows deletion, isUnLoad 1 goes to the else branch and soft-deletes.
        if (app.mGoodsReceiveReturnPacketMappingDataSource.canPacketDelete(id) && (dbPacket == null || dbPacket.isUnLoad != 1) || withChild) {

            //Check packet type
            if (dbPacket != null && dbPacket.packetType == 4) {
                // Vehicle rows (type 4) have a separate details record, which is removed before
                // the packet row.
                app.mVehicleDetailsDataSource.deleteDetailsForPacket(id)
            }

            database.delete("packet", "packet_id = " + id, null)

            // Each child is deleted with withChild true, so grandchildren follow depth first after
            // their parent row is already gone.
            if (withChild && childIds.isNotEmpty()) childIds.forEach { childId ->
                deletePacket(childId, withChild)
            }

        }else{
            // Soft delete: the row stays with pkt_is_deleted 1, and the flag on dbPacket changes
            // only the object read above.
            dbPacket!!.isDeleted = 1
            isDeletedOrTraced = false
            val values = ContentValues()
            values.put("pkt_is_deleted", 1)
            database.update("packet", values, "packet_id = " + id, null)

        }

        // Callers can use false to tell that the row still exists in flagged form.
        return isDeletedOrTraced
    }

    /**
     * Hard-deletes every row whose packet_multi_packet_ref_id equals id exactly, in any job;
     * photos and insurance of those rows are not touched here.
     */
    fun deleteMultiRefItems(id: String){
        database.delete("packet", "packet_multi_packet_ref_id = ?", arrayOf(id))
    }

    /**
     * Photos are deleted first because their owner ids must be read while the packet rows still
     * exist; then every row of the job, including soft-deleted ones, is hard-deleted.
     */
    fun deletePackets(jobId: Long) {
        val packetIds = getAllPacketsId(jobId)
        packetIds.forEach { photoItemId ->
            app.mPhotoDataSource.deletePhotos(photoItemId, Photo.PACKET)
        }
        database.delete("packet", "packet_job_id = " + jobId, null)
    }

    /**
     * Finds the top-level, visible type 0 rows of the job and sends each through deletePacket, so
     * some may end up only flagged deleted. The returned set holds every id attempted, whether the
     * delete was hard or soft.
     */
    fun deleteItemsByJobId(jobId: Long): HashSet<Long> {
        val surveyedItemRefIds = HashSet<Long>()
        val cursor = database.query(
            "packet",
            arrayOf("packet_id"),
            "packet_job_id = $jobId AND packet_ref_id = 0  AND packet_is_hide = 0  AND packet_packet_type = 0",
            null, null, null, null
        )

        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packetId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
                surveyedItemRefIds.add(packetId)
                deletePacket(packetId)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return surveyedItemRefIds
    }

    // Update ref id of child packets
    private fun updatePacketRefId(packet: Packet) {
        // Moves the children of packet up one level: rows whose packet_ref_id equals packet.id
        // receive packet.refId. Example: packet 20 inside 7 makes its children point to 7.
        val values = ContentValues()
        values.put("packet_ref_id", packet.refId)
        database.update("packet", values, "packet_ref_id = " + packet.id, null)
    }

    //Clear ref id of the packet
    fun updateItemRefId(packet: Packet) {
        // Clears this packet's own parent link without changing its remote status, unlike
        // clearRefId, which also marks rows Available.
        val values = ContentValues()
        values.put("packet_ref_id", 0)
        database.update("packet", values, "packet_id = " + packet.id, null)
    }

    //Create direct item associate with job
    fun createDirectItem(id: HashSet<Long>, jobId: Long, packetType: Int) {
        // For each id the row is read, and the non-null assertion throws if it does not exist. The
        // type changes to packetType only for rows with jobId above 0 and type 0, and the update
        // also requires packet_job_id to equal jobId. Example: a type 0 row of job 5 is changed by
        // a call with jobId 5 and left alone by a call with jobId 6.
        for (itemId in id) {
            Log.d("Item id testing", "$itemId")
            val itemIdPacket = getPacket(itemId)
            Log.d("Master job id testing", "${itemIdPacket!!.jobId}")
            Log.d("Ref Idddd testing", "$itemId")
            val refIdPacket = getPacket(itemId)
            Log.d("Job id testing", "$jobId")
            if (refIdPacket!!.jobId > 0 && refIdPacket.packetType == 0) {
                val values = ContentValues()
                values.put("packet_packet_type", packetType)
                database.update("packet", values, "packet_id = " + refIdPacket.id + " AND packet_job_id = " + jobId, null)
            }
        }
    }

    //Associate ref id to items to packets
    fun setRefId(ids: HashSet<Long>, jobId: Long, refId: Long) {
        // Puts each packet of the set inside refId: packet_ref_id becomes refId and the status
        // becomes PacketsInSidePacket. The parent's own id is skipped so it never points to
        // itself, and rows of another job are left unchanged. A missing id throws through the
        // non-null assertion.
        for (id in ids) {
            Log.d("Item id testing", "$id")
            val itemIdPacket = getPacket(id)
            Log.d("Master job id testing", "${itemIdPacket!!.jobId}")
            Log.d("Ref Id testing", "$refId")
            Log.d("Ref Idddd testing", "$id")
            if (id != refId){
                val refIdPacket = getPacket(id)
                if (refIdPacket!!.jobId == jobId) {
                    val values = ContentValues()
                    values.put("packet_ref_id", refId)
                    values.put("packet_remote_status", PacketStatus.PacketsInSidePacket.value)
                    database.update("packet", values, "packet_id = " + refIdPacket.id, null)
                }
            }
        }
    }

    /**
     * Sets packet_is_direct to 0 for each id; an id with no row throws through the non-null
     * assertion before any update for it.
     */
    fun clearIsDirectFlag(ids: HashSet<Long>){
        for (id in ids){
            val packet = getPacket(id)
            val values = ContentValues()
            values.put("packet_is_direct", 0)
            database.update("packet", values, "packet_id = ${packet!!.id}", null)
        }
    }

    /**
     * Counts rows of any job, soft-deleted ones included, whose loading vehicle is this id; one
     * such row is enough for true.
     */
    fun isVehicleUsed(id: Long): Boolean{
        val cnt = DatabaseUtils.queryNumEntries(database, "packet", "packet_loading_vehicle_id = " + id)
        if (cnt > 0) {
            return true
        }else{
            return false
        }
    }

    /**
     * Clear ref id of the child packets and mark them available
     * */
    fun clearRefId(jobId: Long, refId: Long){
        // Used by deletePacket to release the children of a packet, limited to the given job so
        // equal ref ids in other jobs are not touched.
        val values = ContentValues()
        values.put("packet_remote_status", PacketStatus.Available.value)
        values.put("packet_ref_id", 0)
        database.update("packet", values, "packet_job_id = " + jobId + " AND packet_ref_id = " + refId, null)
    }

    /**
     * Marks each packet unpacked when it has a job id above 0 and belongs to jobId; a missing id
     * throws through the non-null assertion.
     */
    fun setUnPackFlag(ids: HashSet<Long>, jobId: Long) {
        for (id in ids) {
            val refIdPacket = getPacket(id)
            if (refIdPacket!!.jobId > 0) {
                val values = ContentValues()
                values.put("packet_is_unpack", 1)
                database.update("packet", values, "packet_id = " + refIdPacket.id + " AND packet_job_id = " + jobId, null)
            }
        }
    }

    /**
     * Net volume of one packet in resultUnit, or 0.0 when the id has no row. For type 5 rows the
     * stored volume is used as is; otherwise it is multiplied by the quantity. Example: type 0,
     * volume 0.5, quantity 4, unit u gives convertVolume(2.0, u, 3) with the default result unit.
     */
    fun getNetVolume(packetId: Long, resultUnit: Int = 3): Double {
        val query = database.query(
            "packet",
            arrayOf(
                "packet_packet_type",
                "packet_net_vol",
                "packet_qty",
                "packet_net_vol_unit"
            ),
            "packet_id = ?",
            arrayOf(packetId.toString()),
            null, null, null, null
        )

        // use closes the cursor even though the return leaves from inside the block.
        query.use {
            return if (it.moveToFirst()) {
                val packetType = it.getInt(0)
                val netVolume = it.getDouble(1)
                val quantity = it.getInt(2)
                val unit = it.getInt(3)
                // Pet volume is not multiplied by quantity
                val calculatedVolume = if (packetType == 5) netVolume else netVolume * quantity
                convertVolume(calculatedVolume, unit, resultUnit)
            } else {
                0.0
            }
        }
    }

    /**
     * Same as getNetVolume for weight: type 5 rows are not multiplied by quantity. Example: type
     * 1, weight 2.5, quantity 2 gives convertWeight(5.0, unit, 14) with the default unit; a
     * missing row gives 0.0.
     */
    fun getNetWeight(packetId: Long, resultUnit: Int = 14): Double {
        val query = database.query(
            "packet",
            arrayOf(
                "packet_packet_type",
                "packet_wt",
                "packet_qty",
                "packet_net_wt_unit"
            ),
            "packet_id = ?",
            arrayOf(packetId.toString()),
            null, null, null, null
        )

        query.use {
            return if (it.moveToFirst()) {
                val packetType = it.getInt(0)
                val weight = it.getDouble(1)
                val quantity = it.getInt(2)
                val unit = it.getInt(3)
                // Pet weight is not multiplied by quantity
                val calculatedWeight = if (packetType == 5) weight else weight * quantity
                convertWeight(calculatedWeight, unit, resultUnit)
            } else {
                0.0
            }
        }
    }

    /**
     * Runs one getNetVolume query per id and rounds each result to Float before adding, so the
     * total carries Float rounding per packet. An empty set gives 0.
     */
    fun getTotalNetVol(ids: HashSet<Long>, resultUnit: Int = 3): Float {
        var vol = 0f
        for (id in ids) {
            vol += getNetVolume(id, resultUnit).toFloat()
        }
        return vol
    }

    /**
     * Unlike getTotalNetVol this runs a single IN query and adds in Double, converting only the
     * final sum. The ids are joined with ", ", and quantity is applied except for type 5.
     */
    fun getTotalNetWeight(ids: HashSet<Long>, resultUnit: Int = 14): Float {
        var vol = 0.0
        val whereClause = "packet_id IN(${ids.joinToString()})"

        val cursor = database.query(
            "packet",
            arrayOf(
                "packet_packet_type",
                "packet_wt",
                "packet_qty",
                "packet_net_wt_unit"
            ),
            whereClause,
            null, null, null, null, null
        )
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and 0 is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val packetType = cursor.getInt(0)
            var packetWeight = cursor.getDouble(1)
            val packetQuantity = cursor.getInt(2)
            val unit = cursor.getInt(3)
            if (packetType != 5) packetWeight *= packetQuantity
            vol += convertWeight(packetWeight, unit, resultUnit)
            cursor.moveToNext()
        }
        cursor.close()
        return vol.toFloat()
    }

    /**
     * Returns every row of the job with type 0, 6 or 4, nested and soft-deleted rows included;
     * null when none match.
     */
    fun getAllItemVehicleAndPet(jobId: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND (packet_packet_type = 0 OR packet_packet_type = 6 OR packet_packet_type = 4)", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Direct children of refId only, from any job and including soft-deleted rows; an empty list
     * when there are none. getUnpackedPackets and deletePacket rely on it reaching one level only.
     */
    fun getAllPacketAccToRefId(refId: Long):List<Packet>{
        val packets : MutableList<Packet> = ArrayList()
        val cursor = database.query("packet", null, "packet_ref_id = " + refId, null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                packets.add(packet)
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Same selection as getAllPacketAccToRefId but reads only the ids, skipping the per-row photo
     * and vehicle lookups of cursorToPacket.
     */
    fun getAllPacketChildId(parentId: Long):List<Long>{
        val packetIds : MutableList<Long> = ArrayList()
        val cursor = database.query("packet", arrayOf("packet_id"), "packet_ref_id = " + parentId, null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packetId = cursor.getLong(0)
                packetIds.add(packetId)
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return packetIds
    }

    /**
     * Get all surveyed items that are not packed or hidden
     * */
    fun getAllItems(jobID: Long): List<Packet>? {
        // Arguments are bound as strings; SQLite's column affinity lets "0" match the integer
        // columns. Soft-deleted rows are not filtered, and no match gives null.
        var packets: MutableList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, "packet_job_id = ? AND packet_packet_type = ? AND packet_ref_id = ? AND packet_is_hide = ?", arrayOf(jobID.toString(), 0.toString(), 0.toString(), 0.toString()), null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Fetch packets that can be packed into a packet of the given type
     * Skips loaded packets, received packets that are not returned and direct vehicles;
     * for unpacked packets their not unpacked children are used instead
     * @param jobId Job ID to filter packets
     * @param packetType Type of the parent packet
     * @param currentId Packet ID to exclude
     * @return ArrayList of filtered packets, or null when the query has no rows
     */
    fun getAllPacketForPacking(jobId: Long, packetType: Int, currentId: Long): ArrayList<Packet>? {
        // The candidate set depends on the parent type, and a null result means the query found
        // nothing, while an empty list means rows existed but the checks below rejected all of
        // them.
        var packets: ArrayList<Packet>? = ArrayList()
        // Every branch keeps rows of the job that are top level, visible, not deleted and not
        // currentId; only the type rule differs. Type 1 takes types 0, 1 and 4; type 2 any type
        // but 5, 3 and 6; type 3 any but 5 and 6; type 6 types 4, 0 and 5; any other parent type
        // only type 0.
        val cursor = when(packetType) {
            1 -> {
                database.query("packet", null, "packet_job_id =? AND " +
                        "packet_ref_id =? AND " +
                        "packet_is_hide =? AND " +
                        "pkt_is_deleted =? AND " +
                        "packet_id !=? AND " +
                        "packet_packet_type IN (?,?,?) ", arrayOf(jobId.toString(), 0.toString(), 0.toString(), 0.toString(), currentId.toString(),0.toString(),1.toString(), 4.toString()), null, null, null, null)
            }

            2 -> {
                database.query("packet", null, "packet_job_id =? AND " +
                        "packet_ref_id =? AND " +
                        "packet_is_hide =? AND " +
                        "pkt_is_deleted =? AND " +
                        "packet_id !=? AND " +
                        "packet_packet_type NOT IN (?,?,?) ", arrayOf(jobId.toString(), 0.toString(), 0.toString(), 0.toString(), currentId.toString(),5.toString(),3.toString(), 6.toString()), null, null, null, null)
            }

            3 -> {
                database.query("packet", null, "packet_job_id =? AND " +
                        "packet_ref_id =? AND " +
                        "packet_is_hide =? AND " +
                        "pkt_is_deleted =? AND " +
                        "packet_id !=? AND " +
                        "packet_packet_type NOT IN (?,?) ", arrayOf(jobId.toString(), 0.toString(), 0.toString(), 0.toString(), currentId.toString(),5.toString(), 6.toString()), null, null, null, null)
            }

            6 -> {
                database.query("packet", null, "packet_job_id =? AND " +
                        "packet_ref_id =? AND " +
                        "packet_is_hide =? AND " +
                        "pkt_is_deleted =? AND " +
                        "packet_id !=? AND " +
                        "packet_packet_type IN (?,?,?) ", arrayOf(jobId.toString(), 0.toString(), 0.toString(), 0.toString(), currentId.toString(),4.toString(), 0.toString(), 5.toString()), null, null, null, null)
            }

            else -> { //All type other than above mentioned ones
                database.query("packet", null, "packet_job_id =? AND " +
                        "packet_ref_id =? AND " +
                        "packet_is_hide =? AND " +
                        "pkt_is_deleted =? AND " +
                        "packet_id !=? AND " +
                        "packet_packet_type =? COLLATE NOCASE ", arrayOf(jobId.toString(), 0.toString(), 0.toString(), 0.toString(), currentId.toString(), 0.toString()), null, null, null, null)
            }
        }

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!

                // Keeps rows that are not loaded, that were not received or were received and
                // returned, and that are not direct type 4 rows. Example: isGoodReceived 1 with
                // isGoodReturn 0 is dropped; both 1 is kept.
                if (packet.isLoad == 0 && (packet.isGoodReceived == 0 || packet.isGoodReturn == 1 && packet.isGoodReceived == 1) && (packet.packetType != 4 || packet.isDirect == 0)) {

                    // An unpacked packet is replaced by its not-unpacked descendants; those
                    // descendants bypass the load, goods and deletion checks above.
                    if (packet.isUnPack == 1) {
                        getUnpackedPackets(packet.id, packets!!)
                    } else {
                        packets!!.add(packet)
                    }
                }
                cursor.moveToNext()
            }
        } else {
            packets = null
        }
        cursor.close()
        return packets
    }

    // Extract and add unpacked packets to the given packet list
    private fun getUnpackedPackets(id: Long, list: ArrayList<Packet>) {
        // Walks the subtree depth first: children with isUnPack 0 are added, unpacked children are
        // expanded in turn. The ref links must form a tree, since a cycle would recurse without
        // end.
        val allPackets = getAllPacketAccToRefId(id)

        allPackets.forEach { childPacket ->
            if (childPacket.isUnPack == 0) {
                list.add(childPacket)
            } else {
                getUnpackedPackets(childPacket.id, list)
            }
        }
    }

    /**
     * Fetch all packets without any master item like box
     * */
    fun getAllPacketWithOutMasterItem(jobId: Long): List<Packet>? {
        // Reads the whole table and filters in Kotlin for top-level, non-type-0 rows of the job,
        // so every row of every job is converted, photos included. Soft-deleted and hidden rows
        // pass. Null only when the table is empty; otherwise possibly an empty list.
        var packets: MutableList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, null, null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if (packet.refId == 0L && packet.jobId == jobId && packet.packetType != 0) {
                    packets!!.add(packet)
                }
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Fetch all packet's ids based on packet type
     * */
    fun getAllPacketIDsAccToPacketType(jobId: Long, packetType: Int): HashSet<Long> {
        // Type 9 selects every non-zero type; any other value selects that exact type. Only
        // top-level rows are taken, soft-deleted and hidden ones included.
        var packetIds = HashSet<Long>()

        val cursor =   if(packetType == 9){
            database.query("packet", arrayOf("packet_id"), "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_packet_type!= 0", null, null, null, null)
        }else{
            database.query("packet", arrayOf("packet_id"), "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_packet_type = " + packetType, null, null, null, null)
        }
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                packetIds!!.add(cursor.getLong(cursor.getColumnIndexOrThrow("packet_id")))
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return packetIds
    }

    /**
     * Check whether the job has any packet other than surveyed items
     * */
    fun isPacketsCreated(jobId: Long): Boolean {
        // True when the job has at least one row of a non-zero type, even one that is soft-deleted
        // or nested.
        val cursor = database.query("packet", arrayOf("packet_id"), "packet_job_id=" + jobId + " AND packet_packet_type != 0", null, null, null, null)
        if (cursor.count > 0){
            cursor.close()
            return true
        }
        cursor.close()
        return false
    }

    fun isJobContainsAnyPacket(jobId: Long): Boolean {
        // Unlike isPacketsCreated this ignores soft-deleted rows but counts type 0 rows too.
        val count = DatabaseUtils.queryNumEntries(database, "packet", "packet_job_id=" + jobId + " AND pkt_is_deleted != 1")
        return count > 0
    }

    /**
     * Fetch all packets excluding master item based on packet type
     * */
    fun getAllPacketAccToPacketType(jobId: Long, packetType: Int, currentId: Long): List<Packet>? {
        // Three filters on top-level, non-deleted rows of the job. Type 9 takes all non-zero types
        // and does not exclude currentId. Types 2 and 3 take rows of any type, type 0 included,
        // except currentId. Other values take that exact type except currentId. Hidden rows are
        // removed in Kotlin; no query rows gives null.
        var packets: MutableList<Packet>? = ArrayList()
        val cursor =   if(packetType == 9){
                        database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_packet_type!= 0 AND pkt_is_deleted = 0", null, null, null, null)
                       }else{
                           if(packetType != 2 && packetType != 3){
                               database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_id != " + currentId + " AND packet_packet_type = " + packetType + " AND pkt_is_deleted = 0", null, null, null, null)
                           }else {
                               database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_id != " + currentId + " AND pkt_is_deleted = 0", null, null, null, null)
                           }
        }

        if (cursor.count > 0){
           cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                if(packet.isHide == 0) {
                    packets!!.add(packet)
                }
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    //Get all available packet
    fun getAllAvailablePackets(jobId: Long): ArrayList<Packet> {
        // Top-level non-type-0 rows of the job that are visible, have no delivery note (0 or
        // below), are not loaded and have Available status. Soft-deleted rows are not filtered; an
        // empty list, never null, when none match.
        var entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_packet_type!= 0", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                if(packet.isHide == 0 && packet.deliveryNoteId <= 0 && packet.isLoad == 0 && packet.remoteStatus == PacketStatus.Available.value) {
                    entityList!!.add(packet)
                }
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    //Volume Calculation for packet
    fun volumeOfAllPacketAccToPacketTypeFilter(jobId: Long, packetType: Int, currentId: Long, defVolUnit: Int, defWtUnit: Int): Array<Double?> {
        // Sums net volume and weight of the same row set as getAllPacketAccToPacketTypeFilter,
        // hidden rows included, converted to the caller's units and not multiplied by quantity.
        // The result holds volume then weight; both entries stay null when no row matches, not
        // 0.0.
        val cursor =   if(packetType == 9){
            database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_packet_type!= 0 AND pkt_is_deleted != 1", null, null, null, null)
        }else{
            database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_id != " + currentId + " AND packet_packet_type = " + packetType + " AND pkt_is_deleted != 1", null, null, null, null)
        }

        var totalNetVol = 0.0
        var totalNetWeight = 0.0
        var resultValues: Array<Double?> = arrayOfNulls(2)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val packetNetVolume = cursor.getDouble(cursor.getColumnIndexOrThrow("packet_net_vol"))
                    val volUnitId = cursor.getInt(cursor.getColumnIndexOrThrow("packet_net_vol_unit"))
                    val wtUnitId = cursor.getInt(cursor.getColumnIndexOrThrow("packet_net_wt_unit"))
                    val weight = cursor.getDouble(cursor.getColumnIndexOrThrow("packet_wt"))
                    totalNetVol += convertVolume(packetNetVolume, volUnitId, defVolUnit)
                    totalNetWeight += convertWeight(weight, wtUnitId, defWtUnit)
                } while (cursor.moveToNext())
                resultValues[0] = totalNetVol
                resultValues[1] = totalNetWeight
            }
            cursor.close()
        }
        return resultValues
    }

    /**
     * Counts rows with this id regardless of job or deleted flag.
     */
    fun isPacketExists(id: Long): Boolean{
        var exists = false
        val cursor = database.query("packet", arrayOf("packet_id"), "packet_id = " + id, null, null, null, null)
        if (cursor != null) {
            exists = cursor.count > 0
            cursor.close()
        }
        return exists
    }

    /**
     * Returns one page of up to 100 top-level, non-deleted rows matching the type rule and the
     * search text. Type 9 takes all non-zero types and keeps currentId. startIndex is a row
     * offset: the third page needs 200. Hidden rows are dropped after paging, so a page can hold
     * fewer than 100, and sorting by labelNo happens within the page only, since the SQL has no
     * ORDER BY.
     */
    fun getAllPacketAccToPacketTypeFilterPaging(jobId: Long, packetType: Int, currentId: Long, searchString: String?, startIndex: Int): List<Packet>? {
        var customWhereCondition = " "
        if (searchString != null && !searchString.isBlank()){
            // The search text is wrapped in % and escaped as one SQL literal; SQLite's LIKE
            // ignores case for ASCII letters, so "box" also matches "BOX".
            val likeValue = DatabaseUtils.sqlEscapeString("%$searchString%")
            customWhereCondition = " AND ( packet_package_label LIKE $likeValue OR packet_room_type LIKE $likeValue OR packet_vehicle_make LIKE $likeValue OR  packet_vehicle_model LIKE $likeValue OR packet_type LIKE $likeValue OR  packet_description LIKE $likeValue) "
        }


        val query = if (packetType == 9) {
            "SELECT * FROM packet WHERE packet_job_id = $jobId AND packet_ref_id = 0 AND  packet_packet_type != 0 AND pkt_is_deleted != 1 $customWhereCondition LIMIT 100 OFFSET $startIndex"
        } else {
            "SELECT * FROM packet WHERE packet_job_id = $jobId AND packet_ref_id = 0 AND  packet_id != $currentId AND packet_packet_type = $packetType AND pkt_is_deleted != 1 $customWhereCondition LIMIT 100 OFFSET $startIndex"
        }

        val packets: MutableList<Packet> = ArrayList()

        return try {
            val cursor: Cursor? = database.rawQuery(query, null)
            // An empty page returns null, which callers can read as the end of the list.
            if (!cursor!!.moveToFirst()) {
                cursor.close()
                return null
            }

            try {
                do {
                    val packet: Packet = cursorToPacket(cursor)!!
                    if (packet.isHide == 0) {
                        packets.add(packet)
                    }
                } while (cursor.moveToNext())
            }catch (exception: Exception){
                // A failure while reading rows returns the rows read so far, unsorted, and leaves
                // the cursor open.
                return packets
            }

            try {
                cursor.close()
            }catch (exception: Exception){
                return packets
            }


            val sortedList = try {
                // sortedWith is stable, so packets with the same labelNo keep their row order.
                packets.sortedWith(compareBy { it.labelNo })
            }catch (exception: Exception){
                return packets
            }

            return try {
                sortedList.toMutableList()
            }catch (exception: Exception){
                packets
            }

        } catch (exception: Exception) {
            // A failure before any row is read, such as an invalid query, gives null, the same as
            // an empty page.
            null
        }
    }

    /**
     * Same selection as the paging method without search or limit: top-level, non-deleted rows,
     * hidden ones removed in Kotlin, sorted by labelNo. Null when the query finds no row; an empty
     * list when every row is hidden.
     */
    fun getAllPacketAccToPacketTypeFilter(jobId: Long, packetType: Int, currentId: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val cursor =   if(packetType == 9){
            database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_packet_type!= 0 AND pkt_is_deleted != 1", null, null, null, null)
        }else{
            database.query("packet", null, "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_id != " + currentId + " AND packet_packet_type = " + packetType + " AND pkt_is_deleted != 1", null, null, null, null)
        }

        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                if(packet.isHide == 0) {
                    packets!!.add(packet)
                }
                cursor.moveToNext()
            }
        }else{
            packets = null
        }

        val sortedList = packets?.sortedWith(compareBy { it.labelNo })?.toMutableList()

        // make sure to close the cursor
        cursor.close()
        return sortedList
    }

    /**
     * Type 9 takes every row of the job that is not loaded; any other value takes that exact type.
     * Both require storage operation type 0. Each row then passes through the three-way rule
     * below, and a null result means the query found no row.
     */
    fun getAllPacketForUnpackingAccToPacketType(jobId: Long, packetType: Int): ArrayList<Packet>? {
        var packets: ArrayList<Packet>? = ArrayList()
        val cursor =   if(packetType == 9){
            database.query("packet", null, "packet_job_id=" + jobId + " AND packet_is_load!=1 AND pkt_storage_operation_type = 0", null, null, null, null)
        }else{
            database.query("packet", null, "packet_job_id=" + jobId + " AND packet_packet_type = " + packetType + " AND pkt_storage_operation_type = 0", null, null, null, null)
        }

        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                // An unpacked container of type 1, 2 or 3 contributes its direct children that are
                // not unpacked, one level only, unlike getUnpackedPackets. Example: unpacked box
                // 20 with children 21 (packed) and 22 (unpacked) adds only 21.
                if((packet.packetType == 1 || packet.packetType == 2 || packet.packetType == 3) && packet.isUnPack == 1){
                    if(getAllPacketAccToRefId(packet.id) != null){
                        val list = getAllPacketAccToRefId(packet.id)
                        for(item in list!!){
                            if(item.isUnPack != 1){
                                packets!!.add(item)
                            }
                        }
                    }
                }else if((packet.packetType == 1 || packet.packetType == 2 || packet.packetType == 3) && packet.refId == 0L) {
                    packets!!.add(packet)
                }else if(packet.packetType == 6 || packet.packetType == 4 || packet.packetType == 5 || packet.isUnPack == 1)
                {
                    packets!!.add(packet)
                }
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        // make sure to close the cursor
        cursor.close()
        return packets
    }

    //Get all top level packets for loading
    fun getAllPacketForLoading(jobId: Long): List<Packet> {
        // Top-level, non-deleted rows of the job with a non-zero type, loaded or not, hidden ones
        // included; an empty list when none match.
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_ref_id = 0 AND packet_job_id = " + jobId + " AND pkt_is_deleted != 1", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if(packet.packetType != 0) {
                    entityList.add(packet)
                }
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * Top-level, non-deleted rows of the job that carry this vehicle id and storage operation type
     * 0, kept only when isLoad is 0 and isUnLoad is 1 and the type is not 0.
     */
    fun getAllUnloadedPackets(jobId: Long, vehicleId: Long): ArrayList<Packet> {
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_ref_id = 0 AND packet_job_id = " + jobId + " AND packet_loading_vehicle_id = " + vehicleId + " AND pkt_storage_operation_type = 0 AND pkt_is_deleted != 1", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if(packet.isLoad == 0 && packet.isUnLoad == 1 && packet.packetType != 0) {
                    entityList.add(packet)
                }
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * Reads every row of the job and keeps those that pass every check in Kotlin: not unpacked,
     * not loaded, type neither 0 nor 5, neither received nor returned, top level, no delivery
     * note, not deleted and Available.
     */
    fun getAllPacketsForGoodsReceivedAndPutAwayDirect(jobId: Long): ArrayList<Packet> {
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_job_id = " + jobId , null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if(packet.isUnPack == 0 && packet.isLoad == 0 && packet.packetType != 0 && packet.packetType != 5 &&  packet.isGoodReceived == 0 && packet.isGoodReturn == 0 &&
                    packet.refId <= 0 && packet.deliveryNoteId <= 0 && packet.isDeleted != 1 && packet.remoteStatus == PacketStatus.Available.value) {
                    entityList.add(packet)
                }
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * Rows of the job in this bay that are not unpacked, not loaded, of type neither 0 nor 5, and
     * in Storage status.
     */
    fun getAllPacketsForPutAwayTransfer(jobId: Long, bayId: Long): ArrayList<Packet> {
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND packet_bay_id = " + bayId , null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if(packet.isUnPack == 0 && packet.isLoad == 0 && packet.packetType != 0 && packet.packetType != 5 && packet.remoteStatus == PacketStatus.Storage.value) {
                    entityList.add(packet)
                }
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * Loads each id on its own, so results follow the order of ids; ids with no row or not in
     * TransitStorage status, or failing the unpack, load and type checks, are left out.
     */
    fun getAllPacketsFromTransitArea(ids: LongArray): ArrayList<Packet> {
        val packets = ArrayList<Packet>()
        for (id in ids) {
            val packet = getPacket(id)
            if (packet != null) {
                if (packet.isUnPack == 0 && packet.isLoad == 0 && packet.packetType != 0 && packet.packetType != 5 && packet.remoteStatus == PacketStatus.TransitStorage.value) {
                    packets.add(packet)
                }
            }
        }
        return packets
    }

    /**
     * Applies the same job, bay and Kotlin filter as getAllPacketsForPutAwayTransfer and returns
     * the same rows.
     */
    fun getAllPacketsForPickListTransit(jobId: Long, bayId: Long): ArrayList<Packet> {
        val packets = ArrayList<Packet>()


        val cursor = database.query(
            "packet",
            null,
            "packet_job_id = " + jobId + " AND " +
                    "packet_bay_id = " + bayId,
            null, null, null, null
        )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if (packet.isUnPack == 0 && packet.isLoad == 0 && packet.packetType != 0 && packet.packetType != 5 && packet.remoteStatus == PacketStatus.Storage.value) {
                    packets.add(packet)
                }
                cursor.moveToNext()
            }
        }

        cursor.close()
        return packets
    }

    fun getAllPacketsByPartitionId(bayId: Long): ArrayList<Long> {
        // Every packet in the bay, from any job and including soft-deleted rows, whose status is
        // not Available; only ids are returned, though each row is converted in full, photos
        // included.
        val cursor = database.query("packet", null, "packet_bay_id = " + bayId, null, null, null, null)
        val packetIds = ArrayList<Long>()

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if (packet.remoteStatus != PacketStatus.Available.value) {
                    packetIds.add(packet.id)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return packetIds
    }

    //Get all received packets
    fun getAllPacketsReceved(jobId: Long): ArrayList<Packet> {
        // Storage operation types 3 and 1 only, while getReceivedReturnedQtyVolWt counts 1 for
        // received and 3, 4 and 5 for received and put away, so the two methods can disagree for
        // the same job.
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND pkt_storage_operation_type in(3,1)", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                entityList.add(packet)
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    //Get all returned packets
    fun getAllPacketsReturned(jobId: Long): ArrayList<Packet> {
        // Storage operation types 6 and 2, again a different set from the 2, 6 and 7 used by
        // getReceivedReturnedQtyVolWt.
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND pkt_storage_operation_type in(6,2)", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                entityList.add(packet)
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * Ids are joined with commas into one IN list. Results follow table order, not the order of
     * ids, and ids with no row are left out.
     */
    fun getAllPacketsByIds(ids: LongArray): ArrayList<Packet> {
        val packets = ArrayList<Packet>()

        // Construct the query to match any of the provided packet_ids
        val query = database.query(
            "packet", null, "packet_id IN (${ids.joinToString(",")})", null, null, null, null
        )

        if (query.count > 0) {
            query.moveToFirst()
            while (!query.isAfterLast) {
                val packet = cursorToPacket(query)
                packet?.let { packets.add(it) }
                query.moveToNext()
            }
        }

        // Make sure to close the cursor
        query.close()

        return packets
    }

    /**
     * Top-level, not deleted, storage operation 0, not loaded, with delivery note exactly -1, so a
     * note id of 0 does not count as free here. Available status and a non-zero type are checked
     * in Kotlin.
     */
    fun getAllNotLoadedPackets(jobId: Long): ArrayList<Packet> {
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null,
            "packet_ref_id = 0 AND packet_job_id = " + jobId + " AND pkt_storage_operation_type = 0 AND packet_delivery_note_id = -1 AND packet_is_load = 0 AND pkt_is_deleted != 1",
            null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                Log.d("Packet ref testing", "${packet.refId}")
                if(packet.remoteStatus == PacketStatus.Available.value && packet.packetType != 0) {
                    entityList.add(packet)
                }
                cursor.moveToNext()
            }
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * Top-level loaded rows of the job with a non-zero type, soft-deleted ones included; null when
     * none match.
     */
    fun getAllLoadedPackets(jobId: Long): ArrayList<Packet>? {
        var entityList: ArrayList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, "packet_ref_id = 0 AND packet_job_id = " + jobId + " AND packet_is_load = 1 AND packet_packet_type != 0", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                entityList!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            entityList = null
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * Same as getAllLoadedPackets narrowed to one vehicle, storage operation 0 and non-deleted
     * rows; null when none match.
     */
    fun getAllPacketsFromLoadedVehicle(jobId: Long, vehicleId: Long): ArrayList<Packet>? {
        var entityList: ArrayList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, "packet_ref_id = 0 AND packet_job_id = " + jobId + " AND packet_is_load = 1 AND packet_loading_vehicle_id = " + vehicleId + " AND packet_packet_type != 0 AND pkt_storage_operation_type = 0 AND pkt_is_deleted != 1", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                entityList!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            entityList = null
        }
        // make sure to close the cursor
        cursor.close()
        return entityList
    }

    /**
     * The inverse of isLabelAlreadyExist, built with an escaped literal instead of a bound
     * argument; rows of every job and soft-deleted rows make a scan id unavailable.
     */
    fun isScanIdAvailable(scanId: String): Boolean {
        // check for duplication
        val cursor =   database.query("packet", null,
            "packet_scan_id = ${DatabaseUtils.sqlEscapeString(scanId)}",
            null, null, null, null
        )

       var isTaken = false
        cursor?.let {
            it.count.takeIf { count -> count > 0 }?.let { isTaken = true }
            it.close()
        }
        return !isTaken
    }

    /**
     * Non-deleted rows of the job whose remote status equals the literal 2, not a PacketStatus
     * constant; null when none match.
     */
    fun getPacketsWhichNeedScan(jobId: Long): ArrayList<Packet>? {
        val cursor =
        database.query("packet", null,
            "packet_job_id = $jobId AND pkt_is_deleted != 1 AND packet_remote_status = 2",
            null, null, null, null
        )

        val packets = cursor?.takeIf { it.moveToFirst() }?.let {
            val packetList = ArrayList<Packet>()
            do {
                val packet = cursorToPacket(it)!!
                packetList.add(packet)
            } while (it.moveToNext())
            packetList
        }
        cursor?.close()
        return packets
    }

    /**
     * Every non-deleted row of the job, nested ones included; null when none match.
     */
    fun getAllPacket(jobId: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND pkt_is_deleted != 1", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }
        cursor?.close()
        return packets
    }

    // Cursor : iterate
    fun getAvailablePackets(jobId: Long, packetType: Int?, selectedPackets: LongArray? = null, withoutScanId: Boolean = false): List<Packet>? {
        // Selects non-deleted rows of the job that are Available or loaded. A packetType of null
        // or 9 drops the type filter. With withoutScanId only rows with an empty or NULL scan id
        // are kept and the is_good_received test is dropped; otherwise received rows are excluded.
        var packetList: MutableList<Packet>? = ArrayList()

        val query = "SELECT * FROM packet WHERE packet_job_id = $jobId AND  pkt_is_deleted  != 1 AND (packet_remote_status = ${PacketStatus.Available.value} OR packet_is_load = 1) ${if(packetType != null && packetType != 9) " AND  packet_packet_type = $packetType" else ""}  ${if(withoutScanId) "AND (packet_scan_id = '' OR packet_scan_id IS NULL)" else " AND is_good_received = 0"} "

        val cursor = database.rawQuery(query, null)

        // No query rows gives null through the run branch; a selection that matches none of the
        // rows gives an empty list instead.
        cursor?.takeIf { it.moveToFirst() }?.let { newCursor ->
            do {
                if (selectedPackets != null && selectedPackets.isNotEmpty()){
                    // packet_id is read before the full conversion, so rows outside the selection
                    // skip cursorToPacket and its photo and vehicle queries. contains scans the
                    // array, costing rows times selection size.
                    if (selectedPackets.contains(newCursor.getLong(newCursor.getColumnIndexOrThrow("packet_id")))) {
                        val packet: Packet = cursorToPacket(newCursor)!!
                        packetList?.add(packet)
                    }
                }else{
                    val packet: Packet = cursorToPacket(newCursor)!!
                    packetList?.add(packet)
                }

            } while (newCursor.moveToNext())
        } ?: run {
            packetList = null
        }

        cursor?.close()

        return packetList
    }

    /**
     * Rewrites the row with this packet's id from the object and returns packet.id whether or not
     * any row changed. Job, survey, task, import ref and multi address ids, the multi packet mode
     * and the origin flags such as is_from_app are never written here. Several cases differ from
     * create: null name or label and a quantity of 0 or less leave the column unchanged, while
     * import ids at or below their threshold are reset to 0.
     */
    fun update(packet: Packet): Long {
        val mContext = this.mContext as SurveyApp
        val values = ContentValues()

        //Multi ref items id
        if (packet.childPktIds != null){
            values.put("packet_multi_packet_ref_id", packet.childPktIds)
        }else{
            values.put("packet_multi_packet_ref_id", "")
        }

        //Packet ref id
        if (packet.refId>-1){
            values.put("packet_ref_id", packet.refId)
        }else{
            values.put("packet_ref_id", 0)
        }

        //Import packet id
        if (packet.importPacketId>0) {
            // Unlike create, which leaves the column alone, an import packet id of 0 or less is
            // written as 0 here.
            values.put("packet_import_packet_id", packet.importPacketId)
        }else{
            values.put("packet_import_packet_id", 0)
        }

        //Packet scan id
        if (packet.packetScanId!= null && packet.packetScanId!!.trim { it <= ' ' }.isNotEmpty()){
            values.put("packet_scan_id", packet.packetScanId)
        }

        //Import vehicle id
        if (packet.importVehicleId>-1) {
            // An import vehicle id below 0 is written as 0 instead of being skipped.
            values.put("packet_loading_import_vehicle_id", packet.importVehicleId)
        }else{
            values.put("packet_loading_import_vehicle_id", 0)
        }

        //Packet type
        values.put("packet_packet_type", packet.packetType)

        //Article type
        if(packet.type != null) {
            values.put("packet_type", packet.type)
        }

        //Name
        if (packet.name != null) {
            val name = packet.name!!
            Log.d("Packet Name", "$name")
            values.put("packet_package_name", packet.name)
        }

        //Label
        if (packet.label != null) {
            values.put("packet_package_label", packet.label)
        }

        //Packet net volume
        if (packet.netVol >0.0) {
            // Non-positive volume, weight, chargeable weight, gross volume, density and dimensions
            // are stored as 0, so negative values from the object never reach the table.
            values.put("packet_net_vol", packet.netVol)
        }else {
            values.put("packet_net_vol", 0.0f)
        }
        //Packet weight
        if (packet.wt > 0.0) {
            values.put("packet_wt", packet.wt)
        }else{
            values.put("packet_wt", 0f)
        }
        //Chargeable weight
        if (packet.chargeabelWeight > 0.0) {
            values.put("packet_chargeable_wt", packet.chargeabelWeight)
        }else{
            values.put("packet_chargeable_wt", 0f)
        }
        //Chargeable unit
        values.put("packet_chargeable_unit", packet.chargeableUnit)

        if (packet.netVolUnit !=0) {
            values.put("packet_net_vol_unit", packet.netVolUnit)
        }

        //Packet weight unit
        if (packet.wtUnit !=0) {
            values.put("packet_net_wt_unit", packet.wtUnit)
        }


        if (packet.grossVol >0.0) {
            values.put("packet_gross_vol", packet.grossVol)
        }else {
            values.put("packet_gross_vol", 0.0f)
        }

        //Packet gross vol unit
        if (packet.grossVolUnit !=0) {
            values.put("packet_gross_vol_unit", packet.grossVolUnit)
        }

        //Packing type
        if(packet.packingType != null && packet.packingType!!.trim { it <= ' ' }.isNotEmpty()) {
            values.put("packet_packing_type", packet.packingType)
        }

        //Packed by
        if(packet.packedBy != null) {
            values.put("packet_packed_by", packet.packedBy)
        }

        //Multiple flag
        values.put("packet_is_multiple_flag", packet.isMultipleFlag)

        //Quantity
        if (packet.quantity > 0) {
            // A quantity of 0 or less is not written, so the previous quantity stays.
            values.put("packet_qty", packet.quantity)
        }


        //Remarks
        if(packet.description != null) {
            values.put("packet_description", packet.description)
        }

        //Origin condition code
        if(packet.originConditionCode != null) {
            values.put("packet_origin_condition_code", packet.originConditionCode)
        }else{
            values.put("packet_origin_condition_code", "")
        }

        //Dest condition code
        if(packet.destConditionCode != null) {
            values.put("packet_dest_condition_code", packet.destConditionCode)
        }else{
            values.put("packet_dest_condition_code", "")
        }
        //Article name
        if(packet.articleName != null) {
            values.put("packet_article_name", packet.articleName)
        }else{
            values.put("packet_article_name", "")
        }
        //Room
        if(packet.roomType != null) {
            values.put("packet_room_type", packet.roomType)
        }else{
            values.put("packet_room_type", "")
        }

        //ItemDetails
        if(packet.itemDetails != null) {
            values.put("packet_item_desc", packet.itemDetails)
        }else{
            values.put("packet_item_desc", "")
        }

        //Is direct
        values.put("packet_is_direct", packet.isDirect)

        //Delivery note id
        values.put("packet_delivery_note_id", packet.deliveryNoteId)

        //Is load
        values.put("packet_is_load", packet.isLoad)

        //Is unpack
        values.put("packet_is_unpack", packet.isUnPack)

        //Is unload
        values.put("packet_is_unload", packet.isUnLoad)

        // Is hide
        values.put("packet_is_hide", packet.isHide)

        //Loading vehicle id
        if (packet.loadingVehicleId>-1) {
            // A loading vehicle id below -1 is not written, so the row keeps its previous vehicle.
            values.put("packet_loading_vehicle_id", packet.loadingVehicleId)
        }

        //Density
        if (packet.density > 0.0) {
            values.put("packet_item_density", packet.density)
        }else{
            values.put("packet_item_density", 0.0f)
        }

        //Carton size
        if(packet.cartonSize != null) {
            values.put("packet_carton_size", packet.cartonSize)
        }



        //Vehicle model
        if(packet.vehicleModel != null) {
            values.put("packet_vehicle_model", packet.vehicleModel)
        }

        //Vehicle make
        if(packet.vehicleMake != null) {
            values.put("packet_vehicle_make", packet.vehicleMake)
        }

        //Pet breed
        if(packet.petBreed != null) {
            values.put("packet_pet_breed", packet.petBreed)
        }

        //Pet kennel
        if (packet.isKen != -1) {
            // A kennel flag of -1 leaves the stored flag unchanged.
            values.put("packet_pet_is_kennel", packet.isKen)
        }

        //Length
        if (packet.length > 0.0) {
            values.put("packet_length", packet.length)
        }else{
            values.put("packet_length", 0.0f)
        }

        //Breadth
        if (packet.breadth > 0.0) {
            values.put("packet_breadth", packet.breadth)
        }else{
            values.put("packet_breadth", 0.0f)
        }

        //Height
        if (packet.height > 0.0) {
            values.put("packet_hgt", packet.height)
        }else{
            values.put("packet_hgt", 0.0f)
        }

        //Pet A
        if (packet.petA > 0.0) {
            values.put("packet_pet_ken_A", packet.petA)
        }else{
            values.put("packet_pet_ken_A", 0.0f)
        }

        //Pet B
        if (packet.petB > 0.0) {
            values.put("packet_pet_ken_B", packet.petB)
        }else{
            values.put("packet_pet_ken_B", 0.0f)
        }

        //Pet C
        if (packet.petC > 0.0) {
            values.put("packet_pet_ken_C", packet.petC)
        }else{
            values.put("packet_pet_ken_C", 0.0f)
        }

        //Pet D
        if (packet.petD > 0.0) {
            values.put("packet_pet_ken_D", packet.petD)
        }else{
            values.put("packet_pet_ken_D", 0.0f)
        }

        //LBH unit
        values.put("packet_LBH_unit", packet.lbhUnit)

        //ABCD unit
        values.put("packet_pet_ABCD_unit", packet.abcdUnit)

        //Is insurance flag
        values.put("packet_is_ins", packet.isIns)

        //Insurance declared value
        values.put("packet_ins_declared", packet.insDeclared)

        //Insurance percent
        values.put("packet_ins_percent", packet.insPercent)

        //Insurance amount
        values.put("packet_ins_amount", packet.insAmount)

        //Goods received flag
        values.put("is_good_received", packet.isGoodReceived)

        //Goods returned flag
        values.put("is_good_returned", packet.isGoodReturn)

        //Label No
        values.put("label_no", packet.labelNo)

        //Origin seat no
        values.put("packet_origin_seat_no", packet.originSeatNo)

        //Origin sfloor no
        values.put("packet_origin_floor_no", packet.originFloorNo)

        //Dest seat no
        values.put("packet_dest_seat_no", packet.destSeatNo)

        //Dest floor no
        values.put("packet_dest_floor_no", packet.destFloorNo)

        //Remote status
        values.put("packet_remote_status", packet.remoteStatus)

        //Partition id
        values.put("packet_bay_id", packet.bayId)

        //Expiry date
        values.put("packet_expiry_date", packet.expiryDate)

        //Received date
        values.put("packet_received_date", packet.receivedDate)

        //Handyman
        values.put("packet_handyman", packet.handyman)

        //Is Damage
        values.put("packet_is_damage", packet.isDamage)

        //Packet unit volume
        values.put("pkt_unit_vol", packet.unitVolume)

        //Packet is no volume
        values.put("pkt_is_no_vol", packet.isNoVolume)

        //Packet expected out date
        values.put("pkt_expected_out_date", packet.expectedOutDate)

        //Packet storage status
        values.put("pkt_storage_status", packet.storageStatus)

        //Packet batch no
        values.put("pkt_batch_no", packet.batchNo)

        //Packet storage operation type
        values.put("pkt_storage_operation_type", packet.storageOperationType)

        //Packet return date
        values.put("pkt_return_date", packet.returnDate)

        //Packet synch
        values.put("pkt_is_synched", packet.isSynched)

        //Packet delete
        values.put("pkt_is_deleted", packet.isDeleted)

        //Packet packing type short name
        values.put("pkt_short_name_packing_type", packet.shortNamePackingType)

        //Packet reference number
        values.put("pkt_ref_number", packet.referenceNumber)

        //Packet is locked
        values.put("is_locked", packet.isLocked)

        // Every value is in place at this point; the single UPDATE below writes them together,
        // keyed by packet.id.
        values.put("is_valuable", packet.isValuable)

        //Update packet
        val updateId = database.update("packet", values, "packet_id=" + packet.id, null)
        // updateId is the number of changed rows, 0 when packet.id does not exist; it is only
        // logged.
        Log.d("Update id", "$updateId")

        val cursor = database.query("packet", null, null, null, null, null, null)
        // The non-null assertion throws if packet.id has no row, for example a Packet never
        // inserted, so such a call ends with an exception after the update.
        val newPacket: Packet = getPacket(packet.id)!!
        newPacket.photos = ArrayList()
        if (packet.photos != null){
            for (photo in packet.photos!!){
                // Photos with an id below 1 are taken as new and stored against this packet;
                // existing photos are not rewritten, and photos no longer in the list are not
                // deleted here.
                if (photo.id < 1) {
                    photo.photo_item_id = newPacket.id
                    val received = mContext.mPhotoDataSource.createPhoto(photo)
                    newPacket.photos.add(received!!)
                }
            }
        }
        cursor.close()
        return packet.id
    }

    //Update multi address id
    fun updatePacketMultiAddressId(packet: Packet) {
        //Update packet
        val values = ContentValues()
        // The only write to packet_multi_address_id for a single packet, since update does not
        // touch that column.
        values.put("packet_multi_address_id", packet.multiAddressId)
        database.update("packet", values, "packet_id = " + packet.id, null)
    }



    /**
     * Returns the number of rows of the job, soft-deleted ones included, or 0 when there are none.
     * Example: 12 rows give 12.
     */
    fun getPacketLastIndex(packetType: Int, jobId: Long): Long{
        var lastIndex = 0L
        val cursor = database.query("packet", null, "packet_job_id = " + jobId, null, null, null, null, null)
        if (cursor.count > 0){
            lastIndex = cursor.count.toLong()
        }

        cursor.close()
        return lastIndex
    }

    // Update packet during goods received and return operation
    fun updatePacketGoodsReceivedReturnOperation(packet: Packet): Long {
        //Update packet
        val values = ContentValues()
        // Writes only the goods-received columns (flags, bay, dates, batch, storage operation,
        // status), and returns packet.id when the row was changed, 0 when no row had that id.
        values.put("is_good_received", packet.isGoodReceived)
        values.put("is_good_returned", packet.isGoodReturn)
        values.put("packet_bay_id", packet.bayId)
        values.put("packet_received_date", packet.receivedDate)
        values.put("pkt_expected_out_date", packet.expectedOutDate)
        values.put("packet_expiry_date", packet.expiryDate)
        values.put("pkt_batch_no", packet.batchNo)
        values.put("pkt_storage_operation_type", packet.storageOperationType)
        values.put("packet_remote_status", packet.remoteStatus)


        val updateId = database.update("packet", values, "packet_id = " + packet.id, null)
        return if (updateId > 0) packet.id else 0
    }

    //Update goods returned flag
    fun updatePacketGoodsReturned(packetId:  Long, flag: Int) {
        //Update packet
        val values = ContentValues()
        // Writes only is_good_returned for one row; an unknown id changes nothing and raises no
        // error.
        values.put("is_good_returned", flag)
        database.update("packet", values, "packet_id = $packetId", null)
    }

    //Update goods returned flag
    fun updatePacketGoodsReturned(ids:  HashSet<Long>, flag: Int) {
        // One UPDATE per id through the single-row overload; an empty set does nothing.
        for (id in ids){
            updatePacketGoodsReturned(id, flag)
        }
    }

    //Update packet received date
    fun updatePacketReceivedDate(packetId : Long, date: String?) {
        //Update packet
        val values = ContentValues()
        // date is stored as given, and a null clears the column to NULL.
        values.put("packet_received_date", date)
        database.update("packet", values, "packet_id = " + packetId, null)
    }

    //Update packet while operation like loading, unloading
    fun updatePacketLoadAndUnload(packet: Packet) {
        // Writes the load and unload flags, status and vehicle id together, so they change as one
        // row update.
        val values = ContentValues()
        values.put("packet_is_load", packet.isLoad)
        values.put("packet_is_unload", packet.isUnLoad)
        values.put("packet_remote_status", packet.remoteStatus)
        values.put("packet_loading_vehicle_id", packet.loadingVehicleId)
        database.update("packet", values, "packet_id = " + packet.id, null)
    }

    /**
     * Sets label_no for one row directly, without touching the per-job preference counter used by
     * the survey creators.
     */
    fun createLabelNo(id: Long, labelNo: Int){
        val values = ContentValues()
        values.put("label_no", labelNo)
        database.update("packet", values, "packet_id = " + id, null)
    }

    /**
     * An id above 0 locks that one row. Otherwise every row matched by the filter of
     * getAllPacketAccToPacketTypeFilter is locked, hidden rows included, because that list drops
     * hidden rows only in Kotlin. Example: id 0, type 9 locks every top-level, non-deleted row of
     * the job whose type is not 0.
     */
    fun updatePacketLocked(id: Long, jobId: Long, packetType: Int, currentId: Long){
        val values = ContentValues()
        values.put("is_locked", 1)
        if (id > 0) {
            database.update("packet", values, "packet_id = " + id, null)
        }else {
            val query = if (packetType == 9) {
                "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_packet_type!= 0 AND pkt_is_deleted != 1"
            } else {
                "packet_job_id=" + jobId + " AND packet_ref_id = 0 AND packet_id != " + currentId + " AND packet_packet_type = " + packetType + " AND pkt_is_deleted != 1"
            }
            database.update("packet", values, query, null)
        }
    }

    /**
     * Converts the current row into a Packet; the caller must have placed the cursor on a row.
     * Null comes back only for a null or empty cursor. Every column is looked up with
     * getColumnIndexOrThrow, so a column missing from the cursor throws IllegalArgumentException,
     * which is why readers here select all columns.
     */
    private fun cursorToPacket(cursor: Cursor?): Packet? {
        var packet: Packet? = null
        val mContext = this.mContext as SurveyApp
        if (cursor != null && cursor.count > 0) {
            packet = Packet()
            packet.id = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
            packet.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_job_id"))
            packet.surveyId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_survey_id"))
            packet.taskId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_task_id"))
            packet.refId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_ref_id"))
            packet.loadingVehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_loading_vehicle_id"))
            packet.importVehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_loading_import_vehicle_id"))
            packet.packetType = cursor.getInt(cursor.getColumnIndexOrThrow("packet_packet_type"))
            packet.packingType = cursor.getString(cursor.getColumnIndexOrThrow("packet_packing_type"))
            packet.packedBy = cursor.getString(cursor.getColumnIndexOrThrow("packet_packed_by"))
            packet.type = cursor.getString(cursor.getColumnIndexOrThrow("packet_type"))
            packet.name = cursor.getString(cursor.getColumnIndexOrThrow("packet_package_name"))
            packet.label = cursor.getString(cursor.getColumnIndexOrThrow("packet_package_label"))
            packet.netVol = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_net_vol"))
            packet.grossVol = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_gross_vol"))
            packet.wt = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_wt"))
            packet.netVolUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_net_vol_unit"))
            packet.grossVolUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_gross_vol_unit"))
            packet.wtUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_net_wt_unit"))
            packet.isMultipleFlag = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_multiple_flag"))
            packet.quantity = cursor.getInt(cursor.getColumnIndexOrThrow("packet_qty"))
            packet.description = cursor.getString(cursor.getColumnIndexOrThrow("packet_description"))
            packet.density = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_item_density"))
            packet.isUnPack = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_unpack"))
            packet.isLoad = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_load"))
            packet.isUnLoad = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_unload"))
            packet.isHide = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_hide"))
            packet.childPktIds = cursor.getString(cursor.getColumnIndexOrThrow("packet_multi_packet_ref_id"))
            packet.multiPacketMode = cursor.getString(cursor.getColumnIndexOrThrow("packet_multi_packet_mode"))
            packet.description = cursor.getString(cursor.getColumnIndexOrThrow("packet_description"))
            packet.vehicleModel = cursor.getString(cursor.getColumnIndexOrThrow("packet_vehicle_model"))
            packet.vehicleMake = cursor.getString(cursor.getColumnIndexOrThrow("packet_vehicle_make"))
            packet.petBreed = cursor.getString(cursor.getColumnIndexOrThrow("packet_pet_breed"))
            packet.length = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_length"))
            packet.breadth = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_breadth"))
            packet.height = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_hgt"))
            packet.lbhUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_LBH_unit"))
            packet.isKen = cursor.getInt(cursor.getColumnIndexOrThrow("packet_pet_is_kennel"))
            packet.petA = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_pet_ken_A"))
            packet.petB = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_pet_ken_B"))
            packet.petC = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_pet_ken_C"))
            packet.petD = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_pet_ken_D"))
            packet.abcdUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_pet_ABCD_unit"))
            packet.importPacketId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_import_packet_id"))
            packet.importPacketRefId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_import_packet_ref_id"))
            packet.importVehicleId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_loading_import_vehicle_id"))
            packet.packetScanId = cursor.getString(cursor.getColumnIndexOrThrow("packet_scan_id"))
            packet.cartonSize = cursor.getString(cursor.getColumnIndexOrThrow("packet_carton_size"))
            packet.isIns = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_ins"))
            packet.insDeclared = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_ins_declared"))
            packet.insPercent = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_ins_percent"))
            packet.insAmount = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_ins_amount"))
            packet.isGoodReceived = cursor.getInt(cursor.getColumnIndexOrThrow("is_good_received"))
            packet.isGoodReturn = cursor.getInt(cursor.getColumnIndexOrThrow("is_good_returned"))
            packet.labelNo = cursor.getInt(cursor.getColumnIndexOrThrow("label_no"))
            packet.originConditionCode = cursor.getString(cursor.getColumnIndexOrThrow("packet_origin_condition_code"))
            packet.destConditionCode = cursor.getString(cursor.getColumnIndexOrThrow("packet_dest_condition_code"))
            packet.roomType = cursor.getString(cursor.getColumnIndexOrThrow("packet_room_type"))
            packet.itemDetails = cursor.getString(cursor.getColumnIndexOrThrow("packet_item_desc"))
            packet.isDirect = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_direct"))
            packet.deliveryNoteId = cursor.getInt(cursor.getColumnIndexOrThrow("packet_delivery_note_id"))
            packet.originSeatNo = cursor.getString(cursor.getColumnIndexOrThrow("packet_origin_seat_no"))
            packet.originFloorNo = cursor.getString(cursor.getColumnIndexOrThrow("packet_origin_floor_no"))
            packet.destSeatNo = cursor.getString(cursor.getColumnIndexOrThrow("packet_dest_seat_no"))
            packet.destFloorNo = cursor.getString(cursor.getColumnIndexOrThrow("packet_dest_floor_no"))
            packet.remoteStatus = cursor.getInt(cursor.getColumnIndexOrThrow("packet_remote_status"))
            packet.bayId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_bay_id"))
            packet.expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("packet_expiry_date"))
            packet.receivedDate = cursor.getString(cursor.getColumnIndexOrThrow("packet_received_date"))
            packet.chargeabelWeight = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_chargeable_wt"))
            packet.chargeableUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_chargeable_unit"))
            packet.isFromApp = cursor.getInt(cursor.getColumnIndexOrThrow("is_from_app"))
            packet.isFromMobile = cursor.getInt(cursor.getColumnIndexOrThrow("is_from_mobile"))
            packet.mobileReferId = cursor.getInt(cursor.getColumnIndexOrThrow("mobile_referid"))
            packet.pktCreatdEmpID = cursor.getInt(cursor.getColumnIndexOrThrow("pkt_creatd_empid"))
            packet.indexID = cursor.getInt(cursor.getColumnIndexOrThrow("pkt_indexId"))
            packet.handyman = cursor.getString(cursor.getColumnIndexOrThrow("packet_handyman"))
            // Runs one photo query per converted row, so a list of N packets costs N extra
            // queries.
            packet.photos = mContext.mPhotoDataSource.getAllPhotos(packet.id, Photo.PACKET)
            packet.isDamage = cursor.getInt(cursor.getColumnIndexOrThrow("packet_is_damage"))
            packet.unitVolume = cursor.getFloat(cursor.getColumnIndexOrThrow("pkt_unit_vol"))
            packet.isNoVolume = cursor.getInt(cursor.getColumnIndexOrThrow("pkt_is_no_vol"))
            packet.expectedOutDate = cursor.getString(cursor.getColumnIndexOrThrow("pkt_expected_out_date"))
            packet.storageStatus = cursor.getInt(cursor.getColumnIndexOrThrow("pkt_storage_status"))
            packet.batchNo = cursor.getString(cursor.getColumnIndexOrThrow("pkt_batch_no"))
            packet.storageOperationType = cursor.getInt(cursor.getColumnIndexOrThrow("pkt_storage_operation_type"))
            packet.returnDate = cursor.getString(cursor.getColumnIndexOrThrow("pkt_return_date"))
            packet.isSynched = cursor.getInt(cursor.getColumnIndexOrThrow("pkt_is_synched"))
            packet.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("pkt_is_deleted"))
            packet.shortNamePackingType = cursor.getString(cursor.getColumnIndexOrThrow("pkt_short_name_packing_type"))
            packet.referenceNumber = cursor.getString(cursor.getColumnIndexOrThrow("pkt_ref_number"))

            // Set veicle details
            if (packet.packetType == 4){
                // Only type 4 rows load vehicle details; for any other type vehicleDetails keeps
                // its Packet default.
                packet.vehicleDetails = app.mVehicleDetailsDataSource.getVehicleDetails(packet.id)
            }

            packet.multiAddressId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_multi_address_id"))
            packet.articleName = cursor.getString(cursor.getColumnIndexOrThrow("packet_article_name"))
            packet.isLocked = cursor.getInt(cursor.getColumnIndexOrThrow("is_locked"))
            packet.isValuable = cursor.getInt(cursor.getColumnIndexOrThrow("is_valuable"))
        }
        return packet
    }

    /**
     * Reads only the seven columns allRowsForOntop needs and makes no photo, vehicle or SurveyApp
     * calls, so it works with any database handle.
     */
    private fun cursorToPacketForOntop(cursor: Cursor?, db: SQLiteDatabase): Packet? {
        var packet: Packet? = null
        if (cursor != null && cursor.count > 0) {
            packet = Packet()
            packet.id = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
            packet.importPacketId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_import_packet_id"))
            packet.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_job_id"))
            packet.netVol = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_net_vol"))
            packet.wt = cursor.getFloat(cursor.getColumnIndexOrThrow("packet_wt"))
            packet.quantity = cursor.getInt(cursor.getColumnIndexOrThrow("packet_qty"))
            packet.unitVolume = cursor.getFloat(cursor.getColumnIndexOrThrow("pkt_unit_vol"))
        }
        return packet
    }

    /**
     * Counts top-level rows of the job with exactly this type, soft-deleted and hidden ones
     * included. Each row of the job is converted in full, photos included, before the check.
     */
    fun getTotalpacketAccPacketType(jobId: Long, packetType: Int): Int {
        var counter = 0
        val cursor = database.query("packet", null, "packet_job_id = " + jobId, null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                if(packet.packetType == packetType && packet.refId == 0L) {
                    counter += 1
                }
                cursor.moveToNext()
            }
        }

        // make sure to close the cursor
        cursor.close()
        return counter
    }


    // Fetch all packed containers
    fun getAllPackedQtyVolWtByPacking(jobId: Long): List<PacketDetailsBottomSheetFragment.Container> {
        // Groups top-level, visible, non-deleted, non-type-0 packets of the job by packing and
        // sums quantity, volume and weight per group. LinkedHashMap keeps groups in the order
        // first seen.
        val packed = linkedMapOf<String?, PacketDetailsBottomSheetFragment.Container>()
        // Defaults of 3 and 14 apply when the preference has never been set.
        val defaultVolumeUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        val defaultWeightUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)

        val cols= arrayOf("packet_packet_type", "packet_packing_type", "packet_net_vol", "packet_qty", "packet_net_vol_unit", "packet_wt", "packet_net_wt_unit")
        val query = "packet_job_id  = " + jobId + " AND packet_packet_type != 0 AND packet_ref_id = 0 AND packet_is_hide = 0 AND pkt_is_deleted = 0"

        val cursor = database.query("packet", cols, query, null, null, null, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val packetType = cursor.getInt(cursor.getColumnIndexOrThrow("packet_packet_type"))
                val packetQuantity = cursor.getInt(cursor.getColumnIndexOrThrow("packet_qty")) // Retrieve quantity

                // Types 3 and 6 are grouped under their type name from Utils.getPacketTypeStr;
                // other rows use the stored packing type, and all rows with a NULL packing type
                // share one group, since the map allows a null key.
                var packing = if (packetType == 3 || packetType == 6) {
                    Utils.getPacketTypeStr(mContext, packetType)
                } else {
                    cursor.getString(cursor.getColumnIndexOrThrow("packet_packing_type"))
                }

                val volume = cursor.getDouble(cursor.getColumnIndexOrThrow("packet_net_vol"))
                val volumeUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_net_vol_unit"))
                val weight = cursor.getDouble(cursor.getColumnIndexOrThrow("packet_wt"))
                val weightUnit = cursor.getInt(cursor.getColumnIndexOrThrow("packet_net_wt_unit"))

                packed[packing]?.let {
                    // Quantities add up while volume and weight are not multiplied by quantity.
                    // Example: two "Carton" rows with quantities 2 and 3 and volumes 1.0 and 0.5
                    // in the default unit give quantity 5 and volume 1.5.
                    it.qty += packetQuantity
                    it.netVolume += convertVolume(volume, volumeUnit, defaultVolumeUnit)
                    it.weight += convertWeightToDefault(weight, weightUnit)
                } ?: run {
                    packed[packing] = PacketDetailsBottomSheetFragment.Container(packing, packetQuantity, convertVolume(volume, volumeUnit, defaultVolumeUnit), convertWeight(weight, weightUnit, defaultWeightUnit))
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return ArrayList(packed.values)
    }

    /**
     * type must be 1 to 4; any other value makes the clause end in "AND ", which SQLite rejects.
     * Returns the row count paired with the summed quantity, then total volume and weight in the
     * default units, soft-deleted rows included and without multiplying by quantity.
     */
    fun getReceivedReturnedQtyVolWt(jobId: Long, type: Int): Triple<Pair<Int, Int>, Double, Double>{
        val defaultVolumeUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        val defaultWeightUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)

       val cols= arrayOf("packet_packet_type", "packet_qty", "packet_net_vol", "packet_net_vol_unit", "packet_wt", "packet_net_wt_unit")

        val opType = when(type){

            //Received
            1->{
                "pkt_storage_operation_type = 1"
            }
            //Return
            2->{
                "pkt_storage_operation_type = 2"
            }
            //Received & Put Away
            3->{
                "pkt_storage_operation_type in(3,4,5)"
            }
            //Return & Re-Inventory
            4->{
                "pkt_storage_operation_type in(6,7)"
            }
            else -> ""
        }

        var totalCount = 0
        var totalQuantity = 0
        var totalVolume = 0.0
        var totalWeight = 0.0
       val query = "packet_job_id = ${jobId} AND ${opType}"
        database.query("packet", null, query, null, null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                // The count is taken from the cursor, so it counts rows, while totalQuantity adds
                // their quantities. Example: two rows with quantities 3 and 4 give the pair (2,
                // 7).
                totalCount = cursor.count
                while (!cursor.isAfterLast) {
                    val packet: Packet = cursorToPacket(cursor)!!
                    totalQuantity += packet.quantity // Accumulate quantity
                    totalVolume += convertVolume(packet.netVol.toDouble(), packet.netVolUnit, defaultVolumeUnit)
                    totalWeight += convertWeight(packet.wt.toDouble(), packet.wtUnit, defaultWeightUnit)
                    cursor.moveToNext()
                }
            }
        }

        return Triple(Pair(totalCount, totalQuantity), totalVolume, totalWeight)
    }

    /**
     * Every type 0 row of the job, nested and soft-deleted ones included; null when none match.
     */
    fun getAllPacketArticle(jobId: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val mContext = this.mContext as SurveyApp
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND packet_packet_type = 0", null, null, null, null)

        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }

        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Every type 4 row of the job, each with its vehicle details loaded by cursorToPacket; null
     * when none match.
     */
    fun getAllPacketVehicle(jobId: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val mContext = this.mContext as SurveyApp
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND packet_packet_type = 4", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }

        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * Every type 5 row of the job; null when none match.
     */
    fun getAllPacketPet(jobId: Long): List<Packet>? {
        var packets: MutableList<Packet>? = ArrayList()
        val mContext = this.mContext as SurveyApp
        val cursor = database.query("packet", null, "packet_job_id = " + jobId + " AND packet_packet_type = 5", null, null, null, null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packet: Packet = cursorToPacket(cursor)!!
                packets!!.add(packet)
                cursor.moveToNext()
            }
        }else{
            packets = null
        }

        // make sure to close the cursor
        cursor.close()
        return packets
    }

    /**
     * True when the job has a top-level type 0 row, hidden or soft-deleted ones included.
     */
    fun isHavingSurveyedItems(jobId: Long): Boolean{
        val cnt = DatabaseUtils.queryNumEntries(database, "packet", "packet_job_id = " + jobId + " AND packet_ref_id = 0 AND packet_packet_type = 0")
        if (cnt > 0) {
            return true
        }else{
            return false
        }
    }


    // Associate delivery note Id
    fun updateDeliveryNoteId(selectedIds: HashSet<Long>, deliveryNoteId: Long, isUpdate: Boolean) {
        // With isUpdate the rows already on this note are released first; then each selected id is
        // put on the note. The order means a packet that was on the note and is selected again
        // ends up Blocked and attached.
        val values = ContentValues()


        if (isUpdate) {

            // Releasing sets the note to -1 and the status to Available for every row on this
            // note, across all jobs.
            values.put("packet_delivery_note_id", -1)
            values.put("packet_remote_status", PacketStatus.Available.value)
            database.update("packet", values, "packet_delivery_note_id = " + deliveryNoteId, null)

        }

        // These two puts replace both keys, so nothing from the release step carries into the
        // per-id updates.
        values.put("packet_remote_status", PacketStatus.Blocked.value)
        values.put("packet_delivery_note_id", deliveryNoteId)

            for (id in selectedIds){
                database.update("packet", values, "packet_id = $id", null)
            }

    }


    /**
     * Sets the status of each id. With isEndOfLifeCycle, packets that have a delivery note above 0
     * get Delivered instead, and the goods flags, bay and storage operation are reset to 0. An id
     * with no row uses a blank Packet for the note check, and its UPDATE changes nothing.
     */
    fun updateRemoteStatus(selectedIds: HashSet<Long>, remoteStatus: Int, isEndOfLifeCycle: Boolean = false) {
        for (id in selectedIds){
            var packetTbl = getPacket(id)
            if (packetTbl == null){
                packetTbl = Packet()
            }
            val values = ContentValues()
            values.put("packet_remote_status", remoteStatus)
            if (isEndOfLifeCycle) {
                if (packetTbl.deliveryNoteId > 0) {
                    values.put("packet_remote_status", PacketStatus.Delivered.value)
                }

                 values.put("is_good_received", 0)
                 values.put("is_good_returned", 0)
                 values.put("packet_bay_id", 0)
                 values.put("pkt_storage_operation_type", 0)
            }
            database.update("packet", values, "packet_id = $id", null)
        }
    }


    /**
     * Marks every row of the job synched, soft-deleted ones included.
     */
    fun updateIsSynched(jobId: Long) {
        val values = ContentValues()
        values.put("pkt_is_synched", 1)
        database.update("packet", values, "packet_job_id = " + jobId, null)
    }

    // Associate delivery note Id
    fun updateDeliveryNoteId(jobId: Long, deliveryNoteId: Long, id: Long) {
        // Changes only the note id of one packet of the job, without touching remote status,
        // unlike the set-based overload, which also marks the row Blocked.
        val values = ContentValues()
        values.put("packet_delivery_note_id", deliveryNoteId)
            database.update("packet", values, "packet_job_id = " + jobId + " AND packet_id = " + id, null)
        }

    /**
     * One UPDATE flags all ids as deleted; the rows, photos and children stay in place.
     */
    fun updateIsDeleted(ids: HashSet<Long>) {
        val values = ContentValues()
        values.put("pkt_is_deleted", 1)
        database.update("packet", values, "packet_id IN(${ids.joinToString()})", null)
    }

    /**
     * Ids of every row of the job on this note, soft-deleted ones included.
     */
    fun getAllDeliveryNotePackets(job_id: Long, deliveryNoteId: Long): HashSet<Long> {
        val entityList = HashSet<Long>()
        val cursor = database.query("packet", arrayOf("packet_id"), "packet_job_id = " + job_id + " AND packet_delivery_note_id = " + deliveryNoteId, null, null, null, null)
        if (cursor != null){
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    entityList!!.add(cursor.getLong(cursor.getColumnIndexOrThrow("packet_id")))
                    cursor.moveToNext()
                }
            }
            // make sure to close the cursor
            cursor.close()
        }
        return entityList
    }


    /**
     * Non-deleted rows of the job that are on this note or on none (-1); rows with a note id of 0
     * are not included.
     */
    fun getAllPackets(job_id: Long, deliveryNoteId: Long): ArrayList<Packet> {
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_job_id = " + job_id + " AND pkt_is_deleted != 1 AND (packet_delivery_note_id = " + deliveryNoteId + " OR packet_delivery_note_id = -1)", null, null, null, null)
        if (cursor != null){
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val packet: Packet = cursorToPacket(cursor)!!
                    entityList.add(packet)
                    cursor.moveToNext()
                }
            }
            // make sure to close the cursor
            cursor.close()
        }
        return entityList
    }

    /**
     * Counts top-level, non-deleted rows of the job; any exception from the count yields 0, the
     * same as an empty job.
     */
    fun getPacketCountForJob(job_id: Long): Long {
        return try {
            val cnt = DatabaseUtils.queryNumEntries(
                database, "packet",
                "packet_job_id = " + job_id + " AND packet_ref_id = 0 AND pkt_is_deleted != 1"
            )
            cnt
        } catch (e: Exception) {
            0
        }
    }


    /**
     * Unlike getAllPackets this takes only rows on the note and includes soft-deleted ones; the
     * list is never null, though the return type allows it.
     */
    fun getAllPacketsForSummary(job_id: Long, deliveryNoteId: Long): ArrayList<Packet>? {
        val entityList = ArrayList<Packet>()
        val cursor = database.query("packet", null, "packet_job_id = " + job_id + " AND packet_delivery_note_id = " + deliveryNoteId, null, null, null, null)
        if (cursor != null){
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val packet: Packet = cursorToPacket(cursor)!!
                    entityList.add(packet)
                    cursor.moveToNext()
                }
            }
            // make sure to close the cursor
            cursor.close()
        }
        return entityList
    }


    // Delete Delivery Note Id from Pkckets table
    fun deleteDeliveryNoteId(delivery_note_id: Long) {

        // Loaded rows become Blocked and the others Available before the note id is cleared; the
        // third statement must run last, because once the id is -1 the first two would no longer
        // match those rows.
        database.execSQL("UPDATE packet SET packet_remote_status = ${PacketStatus.Available.value}  WHERE packet_delivery_note_id = $delivery_note_id AND (packet_is_load != 1)")
        database.execSQL("UPDATE packet SET packet_remote_status = ${PacketStatus.Blocked.value}  WHERE packet_delivery_note_id = $delivery_note_id AND (packet_is_load = 1)")
        database.execSQL("UPDATE packet SET packet_delivery_note_id = -1 WHERE packet_delivery_note_id = $delivery_note_id")

    }

    // Delete Delivery Note Id from Packets table
    fun deleteDeliveryNoteIdByJobId(job_id: Long) {
        // Detaches every row of the job from any note without changing status, unlike
        // deleteDeliveryNoteId.
        val values = ContentValues()
        values.put("packet_delivery_note_id", -1)
        database.update("packet", values, "packet_job_id = " + job_id, null)
    }

    /**
     * Finds the label to show for a packet. Types 5 and 6 return their own label, a top-level type
     * 0 row returns null, a nested row returns the label of its parent, found recursively, and any
     * other top-level row returns its own label. Example: item 30 in box 20, where box 20 has type
     * 1, ref 0 and label "B-3", gives "B-3". A missing id gives null.
     */
    fun getPacketLabel(packetId: Long): String? {

        return database.query("packet", arrayOf("packet_package_label", "packet_packet_type", "packet_ref_id"), "packet_id = " + packetId, null, null, null, null).use {
            if (it.moveToFirst()) {
                var label = it.getString(0)
                val type = it.getInt(1)

                if (type == 5 || type == 6){
                    // This return leaves the whole method from inside use, which still closes the
                    // cursor, since use runs its close in a finally block.
                    return label
                }

                val refId = it.getLong(2)
                if (refId == 0L && type == 0) {
                     label = null
                }else if (refId > 0 ) {
                     // The recursion stops at a top-level row, so ref links must not form a cycle
                     // or the calls never end.
                     label = getPacketLabel(refId)
                }
                label

            } else null
        }

    }

    /**
     * True when the row exists with is_good_returned 1; false for a missing id as well.
     */
    fun isPacketReturned(packetId: Long): Boolean {
        val cnt = DatabaseUtils.queryNumEntries(database, "packet", "packet_id = " + packetId + " AND is_good_returned = 1")
        if (cnt > 0) {
            return true
        }else{
            return false
        }
    }

    fun getNoOfPacketStoreInStorageOperation(jobId: Long): Long {
        // Counts rows of the job with any storage operation type other than 0, soft-deleted ones
        // included.
        val selection = "packet_job_id = ${jobId} AND pkt_storage_operation_type != 0"
        return DatabaseUtils.queryNumEntries(database, "packet", selection)
    }


    /**
     * Counts the packets in the bay, deleted ones included. Above 0 means the bay holds packets.
     */
    fun getPacketCountInBay(bayId: Long): Long {
        // The bay filter applies across every job, not just one.
        val selection = "packet_bay_id = ${bayId} "
        return DatabaseUtils.queryNumEntries(database, "packet", selection)
    }
}
