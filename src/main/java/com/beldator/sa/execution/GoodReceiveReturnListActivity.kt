/*
 * Lists one job's goods receive or return entries with their totals and lets the user add, delete,
 * upload and download them. onCreate derives type from the intent's summary_type, and type filters
 * every list query. onResume runs refreshList, which rebuilds the adapter and the shared volume
 * sum before setCalculatetionDetails shows it. Deleting an entry first undoes its effects on
 * packets, bays, storage allocations and flat-volume job totals, then removes the entry and its
 * mappings. Downloads replace the job's local entries of one kind with the server's and rebuild
 * packet flags and mappings.
 */
package com.beldator.sa.execution

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.adapter.GoodReceiveReturnAdapter
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.utils.PrepareJob
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.recycler_view_sections.SectionedRecyclerViewAdapter
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodReturnResponse
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.SetMobileGoodReturnResponse
import com.walnutlabs.android.ProgressHUD
import java.util.Locale

class GoodReceiveReturnListActivity : AppCompatActivity() {
    /**
     * When false, the delete menu asks to delete every entry of this type for the job; when true,
     * it deletes only the ids in deleteIdSet. delete() always resets it to false when it finishes.
     */
    var isDelete = false
    /**
     * Ids picked for the selective delete. Every refreshList clears it, and it is cleared again
     * after a selective delete is confirmed.
     */
    var deleteIdSet: HashSet<Long> = HashSet()
    private var listGoodReceiveReturn: RecyclerView? = null
    private var addGoodReceiveReturn: FloatingActionButton? = null
    /**
     * Last section adapter built by setAdapter. When the list comes back empty, it keeps the value
     * from an earlier refresh.
     */
    private var mGoodReceiveAdapter: GoodReceiveReturnAdapter? = null
    /**
     * Read from the "job_id" extra and stays 0 without extras. The server and summary menu actions
     * refuse to run for ids below 1.
     */
    private var job_id: Long = 0
    /**
     * Replaced in onCreate from summaryType before any query uses it.
     */
    private var type = -1  //(1) GoodsReceivedSummary(2) GoodsReturnedSummary
    /**
     * The "summary_type" extra, or an empty string when it is absent. It drives type, the toolbar
     * title and the summary type passed to the add screen.
     */
    private var summaryType = ""
    /**
     * True only for "Goods_Received_Summary" and "putaway_summary"; any other summary type,
     * including an empty one, is treated as a return list.
     */
    private var isGoodsRecieved = false
    /**
     * Sum of the listed entries' recVolume converted to unit 3. setAdapter resets and rebuilds it,
     * so setCalculatetionDetails must run after setAdapter to print a current value.
     */
    private var volume = 0.0
    /**
     * Looked up in onCreate. The job, its jobEnquiry and its goods_type must all be non-null, or
     * onCreate throws on the !! chain.
     */
    private var goodsTypeKey: Int = 0
    /**
     * Null until onCreateOptionsMenu runs, which is why setDeleteMenuVisibility checks it before
     * use.
     */
    var menuDelete: MenuItem? = null
    /**
     * Application mode from preferences, default 2, read only in onCreate. Mode 1 hides the add
     * button, turns its click into a no-op and requires connectivity before the delete menu acts.
     */
    var mode = 2
    private var pref: SharedPreferences? = null
    private var job: Job? = null
    /**
     * Application object through which every data source used here is reached.
     */
    private var app: SurveyApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the inflated layout and toolbar use it.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.goodreceive_return_layout)
        listGoodReceiveReturn = findViewById(R.id.listGoodReceiveReturn)
        addGoodReceiveReturn = findViewById(R.id.btnAddGoodReceiveReturn)
        listGoodReceiveReturn!!.layoutManager = LinearLayoutManager(this)
        listGoodReceiveReturn!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        app = applicationContext as SurveyApp
        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        val extras = intent.extras
        // Without extras, job_id stays 0 and summaryType stays empty, so the screen behaves as a
        // return list.
        if (extras != null) {
            job_id = extras.getLong("job_id")
            summaryType = extras.getString("summary_type", "")
            // For example, "putaway_summary" gives true and "Goods_Returned_Summary" gives false.
            isGoodsRecieved = summaryType == "Goods_Received_Summary" || summaryType == "putaway_summary"
        }
        // The job must exist, because the goods type lookup below dereferences it with !!.
        job = app!!.mJobDataSource.getJob(job_id)
        // type is the numeric key that getAllGoodsReceiveReturn, getReceivedReturnedQtyVolWt and
        // the adapter are all filtered by.
        type = Utils.getStorageSummeryTypeToInt(summaryType)
        supportActionBar!!.setTitle(Utils.getStorageSummeryTypeConstStrToStr(applicationContext, summaryType))
        // Read once here. getUnsyncedDataKind reads the same preference again on its own, with
        // default -1 instead of 2.
        mode = pref!!.getInt("com.beldator.sa.survey.ApplicationMode", 2)
        goodsTypeKey = app!!.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job!!.jobEnquiry!!.goods_type!!)
        // In mode 1 the add button is both hidden and removed from the layout.
        if (mode == 1) {
            addGoodReceiveReturn!!.hide()
            addGoodReceiveReturn!!.visibility = View.GONE
        }
        // In mode 1 the click never reaches navigation, since it returns after the connectivity
        // check either way. In other modes, pending unsynced data or a completed job blocks the
        // add screen.
        addGoodReceiveReturn!!.setOnClickListener { view: View? ->
            if (mode == 1 && !Utils.isConnectingToInternet(this, true)) {
                return@setOnClickListener
            }
            if (mode == 1) {
                return@setOnClickListener
            }
            // getUnsyncedDataKind: 1 means unsynced packets, 2 means unsynced entries, 0 means
            // nothing is pending. Packets are checked first.
            when (getUnsyncedDataKind()) {
                1 -> {
                    Utils.showMsg(this, R.string.sync_all_pkt_for_goods)
                }
                2 -> {
                    Utils.showMsg(this, R.string.sync_all_goods_rcv_ret)
                }
                else -> {
                    // intent here is still the activity's launch intent; the local intent declared
                    // below shadows it only after its declaration. A true "job_status" extra means
                    // the job is completed and adding is refused.
                    if (!intent.getBooleanExtra("job_status", false)) {
                        val bundle = Bundle()
                        bundle.putLong("jobId", job_id)
                        // The add screen receives the inverse flag, so a receive list opens it
                        // with goodsReturn set to false.
                        bundle.putBoolean("goodsReturn", !isGoodsRecieved)
                        bundle.putString("summary_type", summaryType)
                        val intent = Intent(this, AddGoodRecRetBottomTabActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else Utils.showMsg(this, R.string.job_is_already_completed)
                }
            }
        }
        (findViewById<View>(R.id.lytAvailableDetails) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.txtQtyLabel) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtQuantity) as TextView).visibility = View.GONE
        // Return lists relabel the packet total, while receive lists keep the layout's label.
        if (!isGoodsRecieved) {
            (findViewById<View>(R.id.txtTotalPacketsLabel) as TextView).text = getString(R.string.returned_packets)
        }
    }

    /**
     * Refreshing on every resume picks up entries added or changed in screens started from here,
     * such as the add screen.
     */
    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /**
     * Order matters: setAdapter recomputes volume, which setCalculatetionDetails then prints. This
     * is also called after deletes and after each entry a download creates.
     */
    fun refreshList() {
        deleteIdSet.clear()
        setAdapter()
        setCalculatetionDetails(type)
    }

    /**
     * Packet count and weight come from the packet data source, and volume from the volume field.
     * Types 1 and 3 print the second call's values, types 2 and 4 the first call's, and any other
     * type leaves the views unchanged. Example with isFlatVolFlag 0, volume 12.5 and weight 40:
     * "12.50 <vol unit> / 40.00 <wt unit>". The width 3 in %3.2f never pads, because every
     * two-decimal number is at least four characters.
     */
    fun setCalculatetionDetails(type: Int) {

        // The Triple holds a quantity pair (only its first value is shown), then gross, then
        // weight.
        val recievedPacketsVolumefromJob = app!!.mPacketDataSource.getReceivedReturnedQtyVolWt(job_id, type)
        val qty: Pair<Int, Int> = recievedPacketsVolumefromJob.first
        val gross: Double = recievedPacketsVolumefromJob.second
        val weight: Double = recievedPacketsVolumefromJob.third


        val exrecievedPacketsVolumefromJob = app!!.mPacketDataSource.getReceivedReturnedQtyVolWt(job_id, type)
        val exvqty: Pair<Int, Int> = exrecievedPacketsVolumefromJob.first
        val exgross: Double = exrecievedPacketsVolumefromJob.second
        val exweight: Double = exrecievedPacketsVolumefromJob.third

        // Unit 3 matches the unit that setAdapter converts every entry's volume into.
        val volUnitStr = Utils.getVolUnitStr(this, 3)
        // The weight unit comes from preferences and defaults to 14 when unset.
        val wtUnitStr = Utils.getWtUnitStr(this, pref!!.getInt("com.beldator.sa.survey.DefaultWtUnit", 14))
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.txtTotalPackets).text = exvqty.first.toString() + ""
                // Non-flat jobs show volume and weight. Flat-volume jobs, and a null job, show
                // volume only and relabel the field to the volume string.
                if (job != null && job!!.isFlatVolFlag == 0) {
                    val calculatedata = String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s", volume, volUnitStr, exweight, wtUnitStr)
                    findViewById<TextView>(R.id.txtVolumeWeight).text = calculatedata
                } else {
                    findViewById<TextView>(R.id.txtVolWtLabel).text = getString(R.string.volume)
                    val calculatedata = String.format(Locale.ENGLISH, "%3.2f %s ", volume, volUnitStr)
                    findViewById<TextView>(R.id.txtVolumeWeight).text = calculatedata
                }
            }
            3 -> {
                findViewById<TextView>(R.id.txtTotalPackets).text = exvqty.first.toString() + ""
                if (job != null && job!!.isFlatVolFlag == 0) {
                    val calculatedata = String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s", volume, volUnitStr, exweight, wtUnitStr)
                    findViewById<TextView>(R.id.txtVolumeWeight).text = calculatedata
                } else {
                    findViewById<TextView>(R.id.txtVolWtLabel).text = getString(R.string.volume)
                    val calculatedata = String.format(Locale.ENGLISH, "%3.2f %s ", volume, volUnitStr)
                    findViewById<TextView>(R.id.txtVolumeWeight).text = calculatedata
                }
            }
            // Types 2 and 4 keep the layout's label in the volume-only case and print the first
            // call's count and weight.
            2, 4 -> {
                findViewById<TextView>(R.id.txtTotalPackets).text = qty.first.toString()
                if (job != null && job!!.isFlatVolFlag == 0) {
                    val calculatedata = String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s", volume, volUnitStr, weight, wtUnitStr)
                    findViewById<TextView>(R.id.txtVolumeWeight).text = calculatedata
                } else {
                    val calculatedata = String.format(Locale.ENGLISH, "%3.2f %s", volume, volUnitStr)
                    findViewById<TextView>(R.id.txtVolumeWeight).text = calculatedata
                }
            }
        }
    }

    /**
     * Builds a fresh sectioned adapter on each call, holding at most one section with this type's
     * entries.
     */
    private fun setAdapter() {
        val sectionedAdapter = SectionedRecyclerViewAdapter(true)
        var allGoodsReceiveReturns = app!!.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(job_id, type) as ArrayList<GoodsReceiveReturn>
        listGoodReceiveReturn!!.adapter = null
        // Reset so that repeated refreshes do not add onto the previous total.
        volume = 0.0
        // With no entries, the RecyclerView gets an adapter that has no sections.
        if (allGoodsReceiveReturns.isNotEmpty()) {
            // iterate over a copy so that entries can be removed from the list
            for (grr in ArrayList(allGoodsReceiveReturns)) {
                // Entries with recVolume 0 or below are deleted from the database as well as from
                // the list, so simply opening the screen removes them for good.
                if (grr.recVolume <= 0) {
                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(grr.id)
                    allGoodsReceiveReturns.remove(grr)
                }
                // Each entry's volume is converted to unit 3 and added. Example: entries of 2.0
                // and 0 in unit 3 give volume 2.0 and one listed row, because the 0 entry was
                // deleted above.
                volume += convertVolume(grr.recVolume.toDouble(), grr.recVolumeUnit, 3)


            }
            // The title must resolve to non-null for the summary type, or the !! throws.
            val title = Utils.getStorageSummeryTypeConstStrToStr(applicationContext, summaryType)!!
            mGoodReceiveAdapter = GoodReceiveReturnAdapter(this, allGoodsReceiveReturns, title, this, type)
            sectionedAdapter.addSection(mGoodReceiveAdapter!!)
        }

        listGoodReceiveReturn!!.adapter = sectionedAdapter
        // Run after the new adapter is set, so that the menu reflects the new item count.
        setDeleteMenuVisibility()
    }

    // 1: unsynced packets, 2: unsynced goods receive/return entries, 0: nothing pending
    private fun getUnsyncedDataKind(): Int {
        // Both lists are read whatever the mode. A null packet list counts as unsynced packets,
        // while the entry list must be non-null for the !! below.
        val listPacket = app?.mPacketDataSource!!.getAllPacket(job_id)
        val inPacketSyncData = listPacket?.any { it.isSynched != 1 }
        val listGoodMovement = app?.mGoodsReceiveReturnDataSource!!.getAllGoodsReceiveReturn(job_id)
        val inGoodMovementSyncData = listGoodMovement?.any { it.isSynched != 1 }!!
        // Outside preference mode 1, including when the key is missing (default -1), nothing
        // counts as pending and 0 is returned. Example: in mode 1, with all packets synced and one
        // entry with isSynched 0, the result is 2.
        return if (pref?.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1) {
            if (inPacketSyncData == true || inPacketSyncData == null) 1 else if (inGoodMovementSyncData) 2 else 0
        } else
            0
    }

    private fun setDeleteMenuVisibility() {
        if (menuDelete != null)
            // Elvis binds tighter than >, so this reads (itemCount ?: -1) > 0. The item is hidden
            // with no adapter or zero items and shown with at least one item.
            menuDelete!!.isVisible = listGoodReceiveReturn?.adapter?.itemCount ?: -1 > 0
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.warehouse_menu, menu)
        // The menu may be built after onResume's first refresh, so the item is captured here and
        // its visibility set at once.
        menuDelete = menu.findItem(R.id.menuWarehouseDelete)
        setDeleteMenuVisibility()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Server actions need a saved job (job_id above 0). Uploads also need the per-job
        // preference flag "IsJobSyncWithID:<job_id>" to be true; otherwise sync_job_warning is
        // shown.
        when (item.itemId) {
            R.id.menuGetGoodReceive -> if (job_id > 0) getAllGoodReceivefromServer()
            R.id.menuGetGoodReturn -> {
                if (job_id > 0) getAllGoodReturnfromServer()
            }
            R.id.menuSetGoodReceive -> if (job_id > 0) {
                if (pref!!.getBoolean("com.beldator.sa.execution.IsJobSyncWithID:" + job_id, false)) {
                    setAllGoodReceiveToServer()
                } else
                    Utils.showMsg(this, R.string.sync_job_warning)
            }
            R.id.menuSetGoodReturn -> if (job_id > 0) {
                if (pref!!.getBoolean("com.beldator.sa.execution.IsJobSyncWithID:" + job_id, false)) {
                    setAllGoodReturnToServer()
                } else
                    Utils.showMsg(this, R.string.sync_job_warning)
            }
            // Both summary items open JobSummaryActivity with a fixed summary type, whichever list
            // this screen shows, and storageOpearationType -1.
            R.id.menuSummaryGoodReceive -> if (job_id < 1) {
                Utils.showMsg(this, R.string.survey_not_saved)
            } else {
                val intent = Intent(
                        applicationContext,
                        JobSummaryActivity::class.java
                )
                intent.putExtra("id", job_id)
                intent.putExtra("storageOpearationType", -1)
                intent.putExtra("summary_type", "Goods_Received_Summary")
                startActivity(intent)
            }
            R.id.menuSummaryGoodReturn -> if (job_id < 1) {
                Utils.showMsg(this, R.string.survey_not_saved)
            } else {
                val intent = Intent(
                        applicationContext,
                        JobSummaryActivity::class.java
                )
                intent.putExtra("id", job_id)
                intent.putExtra("storageOpearationType", -1)
                intent.putExtra("summary_type", "Goods_Returned_Summary")
                startActivity(intent)
            }
            R.id.menuWarehouseDelete -> {
                // In mode 1 without connectivity, the handler returns false before reaching super.
                if (mode == 1 && !Utils.isConnectingToInternet(this, true)) {
                    return false
                }
                deleteGoodReturnAndReceive()
            }
            android.R.id.home -> this.finish()
            else -> {
            }
        }
        // Every other path, including finish on home, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks for confirmation in a non-cancelable dialog, where No only closes it. isDelete decides
     * whether all entries of this type or only the selected ids go to delete.
     */
    private fun deleteGoodReturnAndReceive() {
        if (!isDelete) {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(resources.getString(R.string.delete))
            builder.setMessage(resources.getString(R.string.confirm_delete_all)).setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.yes)
                    ) { _, _ ->
                        val listGoodMovements = app!!.mGoodsReceiveReturnDataSource.getAllGoodsRecIdsAccToJobId(type, job_id)
                        delete(listGoodMovements)
                    }
                    .setNegativeButton(R.string.no) { dialog12: DialogInterface, _: Int ->
                        dialog12.cancel()
                    }
            val dialogInterface = builder.create()
            dialogInterface.show()
        } else {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(resources.getString(R.string.delete))
            builder.setMessage(resources.getString(R.string.confirm_delete)).setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.yes)
                    ) { dialog1: DialogInterface, i ->
                        delete(deleteIdSet)
                        // delete already ends with refreshList, which clears the set as well.
                        deleteIdSet.clear()
                    }
                    .setNegativeButton(R.string.no) { dialog12: DialogInterface, _: Int ->
                        dialog12.cancel()
                    }
            val dialogInterface = builder.create()
            dialogInterface.show()
        }
    }

    /**
     * Each id is either skipped as protected, or reversed according to storageOpearationType and
     * then removed with its packet mappings. Storage volumes for the entry are deleted before the
     * type is checked. An entry whose type matches no branch therefore loses those volumes but
     * itself stays. At the end, isDelete resets and the list refreshes.
     */
    fun delete(allGoodsRecRetIds: HashSet<Long>) {
        var anyReqtoDelete = false
        allGoodsRecRetIds.forEach { goodsRecRetId: Long ->
            val goodReceiveReturns = app!!.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsRecRetId)
            // Protected means not imported (importId missing, 0 or below) and signed, by either
            // signature path or isSigned 1. Example: importId 0 with a customer signature is
            // skipped, while importId 15 with the same signature is deleted.
            if ((goodReceiveReturns?.importId ?: -1L) <= 0 && ((!goodReceiveReturns?.customerSignAbsPath.isNullOrEmpty())
                    || (!goodReceiveReturns?.supervisorSignAbsPath.isNullOrEmpty()) || goodReceiveReturns?.isSigned == 1))
                anyReqtoDelete = true
            else {
                app!!.mStorageVolumeDataSource.deleteStorageVolByGoods(goodsRecRetId)
                // The mapped packet ids are read before the mappings are deleted at the end of
                // each branch.
                val mappingPacketIds = app!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(goodsRecRetId)
                // Type 1: mapped packets return to Available, with dates, batch, bay and received
                // flag cleared and operation type set to 0.
                if (goodReceiveReturns!!.storageOpearationType == 1) {
                    val packets = app!!.mPacketDataSource.getAllPacketsByIds(mappingPacketIds)
                    val updatedPackets = ArrayList<Long>()
                    for (packet in packets) {
                        packet.expiryDate = ""
                        packet.expectedOutDate = ""
                        packet.batchNo = ""
                        packet.receivedDate = ""
                        packet.bayId = 0
                        packet.isGoodReceived = 0
                        packet.remoteStatus = PacketStatus.Available.value
                        packet.storageOperationType = 0
                        updatedPackets.add(app!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(packet))
                    }
                    // For flat-volume jobs, the entry's volume, converted into the job's volume
                    // unit, is taken off the job's running total. Example: a total of 50 and an
                    // entry worth 10 in that unit leaves 40.
                    if (job!!.isFlatVolFlag == 1) { //Flat Volume
                        val oldTotalGoodsReceivedReturnVol = app!!
                                .mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                        val convertedVol = convertVolume(goodReceiveReturns.recVolume.toDouble(), goodReceiveReturns.recVolumeUnit,
                                Utils.getVolUnitInt(this, if (job!!.volUnit != null) job!!.volUnit else ""))
                        app!!.mJobDataSource.updateGoodsRecevedReturnVol(job!!.id, oldTotalGoodsReceivedReturnVol - convertedVol.toFloat())
                    }
                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(goodsRecRetId)
                    app!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(goodsRecRetId)
                } else if (goodReceiveReturns.storageOpearationType == 3) {
                    val packets = app!!.mPacketDataSource.getAllPacketsByIds(mappingPacketIds)
                    val updatedPackets = ArrayList<Long>()
                    for (packet in packets) {
                        packet.expiryDate = ""
                        packet.expectedOutDate = ""
                        packet.batchNo = ""
                        packet.receivedDate = ""
                        packet.bayId = 0
                        packet.isGoodReceived = 0
                        packet.remoteStatus = PacketStatus.Available.value
                        packet.storageOperationType = 0
                        updatedPackets.add(app!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(packet))
                    }

                    val bay = app!!.mBayDataSource.getBay(goodReceiveReturns.bayId) ?: Bay()
                    // The volume is converted into the bay's own unit: 3 when bay.unit is 1,
                    // otherwise 4. A bay that is not found is replaced by a default Bay().
                    val convertedRet = convertVolume(goodReceiveReturns.recVolume.toDouble(),
                            goodReceiveReturns.recVolumeUnit, if (bay.unit == 1) 3 else 4)
                    val oldLoggedVol = app!!.mStorageAllocationDataSource.getByJobAndPartitionId(job!!.id, goodReceiveReturns.bayId)
                    // The job's allocation for that bay shrinks by the entry's volume, and the
                    // bay's available volume grows by the same amount.
                    oldLoggedVol.storageVol = oldLoggedVol.storageVol - convertedRet.toFloat()
                    app!!.mStorageAllocationDataSource.createOrUpdate(oldLoggedVol)
                    var areaVolume: Double = bay.availableVolume.toDouble()
                    areaVolume += convertedRet

                    // Area is the available volume divided by maxheight. Example: available 100,
                    // entry 20 and maxheight 2 give 120 and 60. A maxheight of 0 yields Infinity
                    // or NaN rather than an exception, since the division is in Double.
                    app!!.mBayDataSource.updateBayVolumeArea(bay, areaVolume.toFloat(), (areaVolume / bay.maxheight).toFloat())


                    // Flat-volume jobs also have the volume taken off the job total, as for type
                    // 1.
                    if (job!!.isFlatVolFlag == 1) { //Flat Volume
                        val oldTotalGoodsReceivedReturnVol = app!!
                                .mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                        val convertedVol = convertVolume(goodReceiveReturns.recVolume.toDouble(), goodReceiveReturns.recVolumeUnit,
                                Utils.getVolUnitInt(this, if (job!!.volUnit != null) job!!.volUnit else ""))
                        app!!.mJobDataSource.updateGoodsRecevedReturnVol(job!!.id, oldTotalGoodsReceivedReturnVol - convertedVol.toFloat())
                    }
                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(goodsRecRetId)
                    app!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(goodsRecRetId)
                } else if (goodReceiveReturns.storageOpearationType == 4) {
                    val packets = app!!.mPacketDataSource.getAllPacketsByIds(mappingPacketIds)
                    val updatedPackets = ArrayList<Long>()
                    for (packet in packets) {
                        packet.expiryDate = ""
                        packet.expectedOutDate = ""
                        packet.batchNo = ""
                        packet.receivedDate = ""
                        packet.bayId = 0
                        packet.remoteStatus = PacketStatus.TransitStorage.value
                        packet.storageOperationType = if (packet.isGoodReceived == 1) 1 else 7
                        packet.isGoodReceived = if (packet.isGoodReceived == 1) 1 else 0

                        updatedPackets.add(app!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(packet))
                    }
                    val bay = app!!.mBayDataSource.getBay(goodReceiveReturns.bayId) ?: Bay()
                    val convertedRet = convertVolume(goodReceiveReturns.recVolume.toDouble(),
                            goodReceiveReturns.recVolumeUnit, if (bay.unit == 1) 3 else 4)
                    val oldLoggedVol = app!!.mStorageAllocationDataSource.getByJobAndPartitionId(job!!.id, goodReceiveReturns.bayId)
                    oldLoggedVol.storageVol = oldLoggedVol.storageVol - convertedRet.toFloat()
                    app!!.mStorageAllocationDataSource.createOrUpdate(oldLoggedVol)
                    var areaVolume: Double = bay.availableVolume.toDouble()
                    areaVolume += convertedRet

                    app!!.mBayDataSource.updateBayVolumeArea(bay, areaVolume.toFloat(), (areaVolume / bay.maxheight).toFloat())

                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(goodsRecRetId)
                    app!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(goodsRecRetId)
                } else if (goodReceiveReturns.storageOpearationType == 5) {
                    val packets = app!!.mPacketDataSource.getAllPacketsByIds(mappingPacketIds)
                    val updatedPackets = ArrayList<Long>()
                    for (packet in packets) {
                        packet.receivedDate = ""
                        packet.bayId = goodReceiveReturns.transportFromBayId
                        packet.isGoodReceived = 0
                        packet.remoteStatus = PacketStatus.Storage.value
                        packet.storageOperationType = 3
                        updatedPackets.add(app!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(packet))
                    }

                    val toBay = app!!.mBayDataSource.getBay(goodReceiveReturns.bayId) ?: Bay()
                    val fromBay = app!!.mBayDataSource.getBay(goodReceiveReturns.transportFromBayId) ?: Bay()
                    val toVol = app!!.mStorageAllocationDataSource.getByJobAndPartitionId(job!!.id, goodReceiveReturns.bayId)
                    val fromVol = app!!.mStorageAllocationDataSource.getByJobAndPartitionId(job!!.id, goodReceiveReturns.transportFromBayId)

                    // Each side converts the volume into its own bay's unit, so the two amounts
                    // can differ. The destination's allocation drops and its available volume
                    // rises; the source's allocation rises and its available volume drops.
                    val convertedToVolume = convertVolume(goodReceiveReturns.recVolume.toDouble(), goodReceiveReturns.recVolumeUnit, if (toBay.unit == 1) 3 else 4)
                    val convertedFromVolume = convertVolume(goodReceiveReturns.recVolume.toDouble(), goodReceiveReturns.recVolumeUnit, if (fromBay.unit == 1) 3 else 4)
                    toVol.storageVol = toVol.storageVol - convertedToVolume.toFloat()
                    fromVol.storageVol = fromVol.storageVol + convertedFromVolume.toFloat()

                    app!!.mStorageAllocationDataSource.createOrUpdate(toVol)
                    app!!.mStorageAllocationDataSource.createOrUpdate(fromVol)

                    // Example: 5 units moved, destination available 40 and source available 30,
                    // both in the same unit. The destination becomes 45 and the source 25.
                    val availableVolToBay = toBay.availableVolume.toDouble() + convertedToVolume
                    val availableVolFromBay = fromBay.availableVolume.toDouble() - convertedFromVolume

                    app!!.mBayDataSource.updateBayVolumeArea(toBay, availableVolToBay.toFloat(), (availableVolToBay / toBay.maxheight).toFloat())
                    app!!.mBayDataSource.updateBayVolumeArea(fromBay, availableVolFromBay.toFloat(), (availableVolFromBay / fromBay.maxheight).toFloat())
                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(goodsRecRetId)
                    app!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(goodsRecRetId)
                } else if (goodReceiveReturns.storageOpearationType == 2) {
                    if (job!!.isFlatVolFlag == 1) {
                        val totalReturned = app!!.mPacketDataSource.getAllPacketsReturned(job!!.id).size
                        val reambiningReturn = app!!.mPacketDataSource.getAllPacketAccToPacketTypeFilter(job!!.id, 9, 0)?.size
                                ?: 0
                        val goodsRecevedReturnVol = app!!
                                .mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                        val oldReturnVol = convertVolume(goodReceiveReturns.recVolume.toDouble(), goodReceiveReturns.recVolumeUnit,
                                Utils.getVolUnitInt(this, if (job!!.volUnit != null) job!!.volUnit else ""))
                    }
                    // Type 2: mapped packets lose their return flag and bay and go back to
                    // TransitStorage, with operation type 1 if received, else 7. Apart from the
                    // storage volumes deleted earlier, no bay or allocation update follows.
                    val packets = app!!.mPacketDataSource.getAllPacketsByIds(mappingPacketIds)
                    val updatedPackets = ArrayList<Long>()
                    for (packet in packets) {
                        packet.bayId = 0
                        packet.isGoodReturn = 0
                        packet.storageOperationType = if (packet.isGoodReceived == 1) 1 else 7
                        packet.remoteStatus = PacketStatus.TransitStorage.value
                        updatedPackets.add(app!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(packet))
                    }
                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(goodsRecRetId)
                    app!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(goodsRecRetId)
                } else if (goodReceiveReturns.storageOpearationType == 6) {
                    if (job!!.isFlatVolFlag == 1) {
                        val totalReturned = app!!.mPacketDataSource.getAllPacketsReturned(job!!.id).size
                        val reambiningReturn = app!!.mPacketDataSource.getAllPacketAccToPacketTypeFilter(job!!.id, 9, 0)?.size
                                ?: 0
                        val goodsRecevedReturnVol = app!!
                                .mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                        val oldReturnVol = convertVolume(goodReceiveReturns.recVolume.toDouble(), goodReceiveReturns.recVolumeUnit,
                                Utils.getVolUnitInt(this, if (job!!.volUnit != null) job!!.volUnit else ""))
                    }
                    // Type 6: mapped packets return to the entry's bay with Storage status, no
                    // return flag, and operation type 4 if received, else 3. The bay takes the
                    // volume back, the reverse of type 3.
                    val packets = app!!.mPacketDataSource.getAllPacketsByIds(mappingPacketIds)
                    val updatedPackets = ArrayList<Long>()
                    for (packet in packets) {
                        packet.bayId = goodReceiveReturns.bayId
                        packet.isGoodReturn = 0
                        packet.remoteStatus = PacketStatus.Storage.value
                        packet.storageOperationType = if (packet.isGoodReceived == 1) 4 else 3
                        updatedPackets.add(app!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(packet))
                    }

                    val bay = app!!.mBayDataSource.getBay(goodReceiveReturns.bayId) ?: Bay()
                    val oldLoggedVol = app!!.mStorageAllocationDataSource.getByJobAndPartitionId(job!!.id, goodReceiveReturns.bayId)
                    val convertedRet = convertVolume(goodReceiveReturns.recVolume.toDouble(),
                            goodReceiveReturns.recVolumeUnit, if (bay.unit == 1) 3 else 4)
                    // Example: allocation 10, available 100 and an entry worth 20 in the bay's
                    // unit give allocation 30 and available 80.
                    oldLoggedVol.storageVol = oldLoggedVol.storageVol + convertedRet.toFloat()
                    app!!.mStorageAllocationDataSource.createOrUpdate(oldLoggedVol)
                    var areaVolume: Double = bay.availableVolume.toDouble()
                    areaVolume -= convertedRet

                    app!!.mBayDataSource.updateBayVolumeArea(bay, areaVolume.toFloat(), (areaVolume / bay.maxheight).toFloat())
                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(goodsRecRetId)
                    app!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(goodsRecRetId)
                } else if (goodReceiveReturns.storageOpearationType == 7) {
                    val packets = app!!.mPacketDataSource.getAllPacketsByIds(mappingPacketIds)
                    val updatedPackets = ArrayList<Long>()
                    for (packet in packets) {
                        packet.bayId = goodReceiveReturns.bayId
                        packet.isGoodReturn = 0
                        packet.remoteStatus = PacketStatus.Storage.value
                        packet.storageOperationType = if (packet.isGoodReceived == 1) 4 else 3
                        updatedPackets.add(app!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(packet))
                    }

                    val bay = app!!.mBayDataSource.getBay(goodReceiveReturns.bayId) ?: Bay()
                    val oldLoggedVol = app!!.mStorageAllocationDataSource.getByJobAndPartitionId(job!!.id, goodReceiveReturns.bayId)
                    val convertedRet = convertVolume(goodReceiveReturns.recVolume.toDouble(),
                            goodReceiveReturns.recVolumeUnit, if (bay.unit == 1) 3 else 4)
                    oldLoggedVol.storageVol = oldLoggedVol.storageVol + convertedRet.toFloat()
                    app!!.mStorageAllocationDataSource.createOrUpdate(oldLoggedVol)
                    var areaVolume: Double = bay.availableVolume.toDouble()
                    areaVolume -= convertedRet

                    app!!.mBayDataSource.updateBayVolumeArea(bay, areaVolume.toFloat(), (areaVolume / bay.maxheight).toFloat())
                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveReturn(goodsRecRetId)
                    app!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(goodsRecRetId)
                }
            }
        }
        // One message covers any number of skipped entries; all the others have already been
        // removed.
        if (anyReqtoDelete) {
            Utils.showMsg(this, R.string.cant_delete)
        }
        // Reset after every delete, so the next delete uses the delete-all dialog unless isDelete
        // is set again.
        isDelete = false
        refreshList()
    }

    //for return goods
    fun setAllGoodReturnToServer() {
        // Sends each type-2 entry of the job as its own request. So n entries start n requests,
        // each with its own progress HUD and possibly its own success message. Nothing is sent
        // without connectivity, and an empty list shows no_good_return_error.
        if (Utils.isConnectingToInternet(this, true)) {
            val lists = app!!.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(job_id, 2)
            if (lists.isNotEmpty()) {
                for (goodsReceiveReturn in lists) {
                    // The false flag selects preparation for a return; the receive upload passes
                    // true.
                    val obj = PrepareJob.prepareForSetGoodReceive(goodsReceiveReturn, false,  app!!)
                    val baseAddress = pref!!.getString("com.beldator.sa.survey.ServerAddress", "")
                    val service = JSONService(this, object : JSONServiceEvents {
                        var hud: ProgressHUD? = null
                        override fun Starting() {
                            hud = ProgressHUD.show(this@GoodReceiveReturnListActivity, getString(R.string.please_wait), true, false, null)
                        }

                        // The HUD is dismissed as soon as the callback runs. The captured
                        // goodsReceiveReturn is the entry this request was built for, so the
                        // returned mOutputID is stored as that entry's importId.
                        override fun Completed(result: OperationResult<*>?) {
                            if (hud != null && hud!!.isShowing) {
                                hud!!.dismiss()
                                hud = null
                            }
                            if (result != null) {
                                val setMobileGoodReturnResponse = result.result as? SetMobileGoodReturnResponse
                                val setResult = setMobileGoodReturnResponse?.mSetMobileGoodReturnResult
                                // A response without a result or without an output id changes
                                // nothing and shows no message.
                                if (setResult != null && setResult.mOutputID != null) {
                                    goodsReceiveReturn.importId = setResult.mOutputID!!
                                    app!!.mGoodsReceiveReturnDataSource.update(goodsReceiveReturn)
                                    Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.synch_success)
                                }
                            } else {
                                if (hud != null && hud!!.isShowing) {
                                    hud!!.dismiss()
                                    hud = null
                                }
                                Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.response_is_coming_null_control_server)
                            }
                        }
                    })
                    service.SetMobileGoodReturnAsync(obj, Utils.getDeviceID(this), baseAddress!!)
                }
            } else {
                Utils.showMsg(this, R.string.no_good_return_error)
            }
        }
    }

    private fun setAllGoodReceiveToServer() {
        // Same per-entry upload for type-1 entries, but the output id is read from
        // mMobileErrorMessage. A missing field or a missing id shows unknown_server_error.
        if (Utils.isConnectingToInternet(this, true)) {
            val goodsReceiveReturnList = app!!.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(job_id, 1)
            if (goodsReceiveReturnList.size > 0) {
                for (goodsReceiveReturn in goodsReceiveReturnList) {
                    val obj = PrepareJob.prepareForSetGoodReceive(goodsReceiveReturn, true, app!!)
                    val baseAddress = pref!!.getString("com.beldator.sa.survey.ServerAddress", "")
                    val service = JSONService(this, object : JSONServiceEvents {
                        var hud: ProgressHUD? = null

                        override fun Starting() {
                            hud = ProgressHUD.show(this@GoodReceiveReturnListActivity, getString(R.string.please_wait), true, false, null)
                        }

                        override fun Completed(result: OperationResult<*>?) {
                            if (result != null) {
                                val setMobileGoodRecieveResponse = result.result as? SetMobileGoodRecieveResponse
                                val setResult = setMobileGoodRecieveResponse?.mMobileErrorMessage
                                if (setResult != null) {
                                    if (hud != null && hud!!.isShowing) {
                                        hud!!.dismiss()
                                        hud = null
                                    }
                                    // Storing the output id as importId marks the entry as
                                    // imported. A value above 0 also lifts the signature
                                    // protection in delete.
                                    if (setResult.mOutputID != null) {
                                        goodsReceiveReturn.importId = setResult.mOutputID!!
                                        app!!.mGoodsReceiveReturnDataSource.update(goodsReceiveReturn)
                                        Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.synch_success)
                                    } else {
                                        Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.unknown_server_error)
                                    }
                                } else {
                                    if (hud != null && hud!!.isShowing) {
                                        hud!!.dismiss()
                                        hud = null
                                    }
                                    Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.unknown_server_error)
                                }
                            } else {
                                if (hud != null && hud!!.isShowing) {
                                    hud!!.dismiss()
                                    hud = null
                                }
                                Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.response_is_coming_null_control_server)
                            }
                        }
                    })
                    service.setAllMobileGoodRecieveAsync(obj, Utils.getDeviceID(this), baseAddress!!)
                }
            } else
                Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.no_good_receive_error)
        }

    }

    /**
     * Downloads receive entries for the job's remoteId. This needs connectivity, job_id above 0
     * and a stored job.
     */
    fun getAllGoodReceivefromServer() {
        if (Utils.isConnectingToInternet(this, true) && job_id > 0) {
            // This local job shadows the field, so the request uses the job as it is stored right
            // now.
            val job = app!!.mJobDataSource.getJob(job_id)
            if (job != null) {
                val baseAddress = pref!!.getString("com.beldator.sa.survey.ServerAddress", "")
                val service = JSONService(this, object : JSONServiceEvents {
                    var hud: ProgressHUD? = null
                    override fun Starting() {
                        hud = ProgressHUD.show(this@GoodReceiveReturnListActivity, getString(R.string.please_wait), true, false, null)
                    }

                    override fun Completed(result: OperationResult<*>?) {
                        if (result != null) {
                            val response = result.result as? GetAllMobileGoodRecieveResponse
                            if (response != null) {
                                val list = response.getmOprationGoodsMobile()
                                if (list != null) {
                                    // An empty list keeps the local data and only shows
                                    // goods_receive_null.
                                    if (list.size == 0) {
                                        Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.goods_receive_null)
                                    } else {
                                        // A non-empty list replaces local data. All receive
                                        // entries of the job are deleted and every packet's
                                        // received flag is cleared, so only the downloaded items
                                        // mark packets as received again.
                                        app!!.mGoodsReceiveReturnDataSource.deleteGoodReceiveByJob(job_id)
                                        // reset packets marked as goods received
                                        val packets = app!!.mPacketDataSource.getAllPacket(job_id)
                                        if (packets != null) {
                                            for (packet in packets) {
                                                if (packet.isGoodReceived == 1) {
                                                    packet.isGoodReceived = 0
                                                    app!!.mPacketDataSource.update(packet)
                                                }
                                            }
                                        }

                                        // An entry is created only for records that carry
                                        // mTransitStorageDetails and a non-empty item list; any
                                        // other record is dropped.
                                        for (i in list.indices) {
                                            val mobile = list[i]
                                            var remoteId: Int
                                            val updatedPacketIds = HashSet<Long>()
                                            var flatVol = 0f
                                            val saveData = GoodsReceiveReturn()
                                            if (mobile.mId != null) {
                                                remoteId = mobile.mId!!
                                                saveData.importId = remoteId.toLong()
                                            }
                                            if (mobile.mTransitStorageDetails != null) {
                                                val tr = mobile.mTransitStorageDetails
                                                if (tr?.getmExpectedOutDate() != null) {
                                                    saveData.outDate = Utils.getReadableDate(
                                                            tr.getmExpectedOutDate()
                                                    )
                                                }
                                                if (tr?.getmInDate() != null) {
                                                    saveData.inDate = Utils.getReadableDate(
                                                            tr.getmInDate()
                                                    )
                                                }
                                                saveData.type = 1
                                                saveData.jobId = job_id
                                                if (mobile.mRemarks != null) {
                                                    saveData.description = mobile.mRemarks
                                                }
                                                if (mobile.mVehicleDetails != null) {
                                                    saveData.vehicleDetails = mobile.mVehicleDetails
                                                }
                                                if (mobile.mReceivedBy != null) {
                                                    saveData.receivedBy = mobile.mReceivedBy
                                                }
                                                val itemClassList = mobile.mItemClassList
                                                if (itemClassList != null && itemClassList.size > 0) {
                                                    for (itemClass in itemClassList) {
                                                        // An item counts when it has mIndexID, no mReferID
                                                        // and an mGoodReceivedID equal to the record's mId.
                                                        // Its volume is added only if it names a bay, and
                                                        // then mVolume must be non-null. Unit 3 is taken as
                                                        // is; any other unit is multiplied by 35.31.
                                                        // Example: 2.0 in unit 3 plus 1.0 in unit 2 gives
                                                        // 37.31.
                                                        if (itemClass.mIndexID != null) {
                                                            if (itemClass.mReferID == null) {
                                                                if (itemClass.mGoodReceivedID == mobile.mId) {
                                                                    // An item that matches no local packet of this job
                                                                    // still adds volume but gets no packet mapping.
                                                                    val packet = app!!.mPacketDataSource.getPacketByImportId(itemClass.mIndexID!!.toLong(), job_id)
                                                                    if (packet != null) {
                                                                        packet.isGoodReceived = 1
                                                                        app!!.mPacketDataSource.update(packet)
                                                                        updatedPacketIds.add(packet.id)
                                                                    }
                                                                    if (itemClass.mBayItemDetailsID != null) {
                                                                        flatVol += if (itemClass.mVolumeUnitID != null && itemClass.mVolumeUnitID == 3)
                                                                            itemClass.mVolume!!
                                                                        else
                                                                            itemClass.mVolume!! * 35.31f
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (itemClassList.size > 0 && itemClassList[0].mBayItemDetailsID != null) {
                                                        // Bay and warehouse come from the first item, so
                                                        // itemClassList[0] must exist with a warehouse id;
                                                        // its bay, given by the server's id, must exist here.
                                                        val bay = app!!.mBayDataSource.getBayByImportId(itemClassList[0].mBayItemDetailsID!!)
                                                        saveData.bayId = bay!!.bayId
                                                    }
                                                    remoteId = itemClassList[0].mWarehouseID!!
                                                    saveData.warehouseId = app!!.mMasterWarehouseDataSource.getWarehouseIdByImportID(remoteId.toLong())
                                                    // The summed volume is stored in unit 3, matching
                                                    // the conversion above.
                                                    saveData.recVolume = flatVol
                                                    saveData.recVolumeUnit = 3
                                                    val created = app!!.mGoodsReceiveReturnDataSource.create(saveData)
                                                    // The new entry's id is mapped with kind 1 to the
                                                    // packets matched above. The list then refreshes
                                                    // once for each created entry.
                                                    app!!.mGoodsReceiveReturnPacketMappingDataSource.createMapping(created, updatedPacketIds, job_id, 1)
                                                    refreshList()
                                                }
                                            }
                                        }
                                    }
                                }
                                if (hud != null && hud!!.isShowing) {
                                    hud!!.dismiss()
                                    hud = null
                                }
                                // The success message appears only for a non-empty list.
                                if (list != null && list.size != 0) Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.succesfully_completed)
                            }
                        } else {
                            if (hud != null && hud!!.isShowing) {
                                hud!!.dismiss()
                                hud = null
                            }
                            Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.response_is_coming_null_control_server)
                        }
                    }
                })
                service.getAllMobileGoodRecieveAsync(Utils.getDeviceID(this), job.remoteId, baseAddress!!)
            }
        }
    }

    /**
     * Downloads return entries much like receives, with these differences. The job must exist, and
     * records without transit details are still saved. The out date comes from the actual out date
     * rather than the expected one.
     */
    private fun getAllGoodReturnfromServer() {
        if (Utils.isConnectingToInternet(this, true)) {
            val job = app!!.mJobDataSource.getJob(job_id)
            val baseAddress = pref!!.getString("com.beldator.sa.survey.ServerAddress", "")
            val service = JSONService(this, object : JSONServiceEvents {
                var hud: ProgressHUD? = null
                override fun Starting() {
                    hud = ProgressHUD.show(this@GoodReceiveReturnListActivity, getString(R.string.please_wait), true, false, null)
                }

                override fun Completed(result: OperationResult<*>?) {
                    if (result != null) {
                        val response = result.result as? GetAllMobileGoodReturnResponse
                        if (response != null) {
                            val oprationGoodsMobile = response.getmOprationGoodsMobile()
                            if (oprationGoodsMobile != null) {
                                if (oprationGoodsMobile.size == 0) {
                                    Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.good_return_null)
                                } else {
                                    // Replaces local return data: return entries are deleted and
                                    // every packet's return flag is cleared before rebuilding.
                                    app!!.mGoodsReceiveReturnDataSource.deleteGoodReturnByJob(job_id)
                                    // reset packets marked as goods returned
                                    val packets = app!!.mPacketDataSource.getAllPacket(job_id)
                                    if (packets != null) {
                                        for (packet in packets) {
                                            if (packet.isGoodReturn == 1) {
                                                packet.isGoodReturn = 0
                                                app!!.mPacketDataSource.update(packet)
                                            }
                                        }
                                    }
                                    // A record produces an entry only when its item list is
                                    // non-empty, and mReturnedBy is stored in receivedBy.
                                    for (mobile: OperationGoodsMobile in oprationGoodsMobile) {
                                        var remoteId: Int
                                        val updatedPacketIds = HashSet<Long>()
                                        var flatVol = 0f
                                        val saveData = GoodsReceiveReturn()
                                        if (mobile.mId != null) {
                                            remoteId = mobile.mId!!
                                            saveData.importId = remoteId.toLong()
                                        }
                                        if (mobile.mTransitStorageDetails != null) {
                                            val tr = mobile.mTransitStorageDetails
                                            if (tr?.getmActualOutDate() != null) {
                                                saveData.outDate = Utils.getReadableDate(tr.getmActualOutDate())
                                            }
                                            if (tr?.getmInDate() != null) {
                                                saveData.inDate = Utils.getReadableDate(tr.getmInDate())
                                            }
                                        }
                                        saveData.type = 2
                                        saveData.jobId = job_id
                                        if (mobile.mRemarks != null) {
                                            saveData.description = mobile.mRemarks
                                        }
                                        if (mobile.mVehicleDetails != null) {
                                            saveData.vehicleDetails = mobile.mVehicleDetails
                                        }

                                        if (mobile.mReturnedBy != null) {
                                            saveData.receivedBy = mobile.mReturnedBy
                                        }
                                        val itemClassList = mobile.mItemClassList
                                        if (itemClassList != null && itemClassList.size > 0) {
                                            for ( itemClass: ItemClass in itemClassList) {
                                                if (itemClass.mIndexID != null) {
                                                    if (itemClass.mReferID == null) {
                                                        // An item needs mIndexID, no mReferID and a
                                                        // warehouse id. Its volume counts whether or not a
                                                        // local packet matches, with the same
                                                        // unit-3-or-times-35.31 rule and no bay requirement.
                                                        if (itemClass.mWarehouseID != null) {
                                                            val packet = app!!.mPacketDataSource.getPacketByImportId(itemClass.mIndexID!!.toLong(), job_id)
                                                            if (packet != null) {
                                                                packet.isGoodReturn = 1
                                                                app!!.mPacketDataSource.update(packet)
                                                                updatedPacketIds.add(packet.id)
                                                            }

                                                            flatVol += if (itemClass.mVolumeUnitID != null && itemClass.mVolumeUnitID == 3)
                                                                itemClass.mVolume!!
                                                            else
                                                                itemClass.mVolume!! * 35.31f
                                                        }
                                                    }
                                                }
                                            }
                                            // Warehouse and bay come from the first item that has
                                            // a warehouse id. The loop stops there even when the
                                            // warehouse is unknown locally (id below 0), which
                                            // leaves both unset. A named bay must exist locally
                                            // for the !!.
                                            for (itemClass in itemClassList) {
                                                if (itemClass.mWarehouseID != null) {
                                                    val tmpWarehouseId = app!!
                                                            .mMasterWarehouseDataSource
                                                            .getWarehouseIdByImportID(itemClass.mWarehouseID!!.toLong())
                                                    if (tmpWarehouseId > -1) {
                                                        saveData.warehouseId = tmpWarehouseId
                                                        if (itemClass.mBayItemDetailsID != null) {
                                                            val bayByImportId = app!!
                                                                    .mBayDataSource
                                                                    .getBayByImportId(itemClass.mBayItemDetailsID!!)
                                                            saveData.bayId = bayByImportId!!.bayId
                                                        }
                                                    }
                                                    break
                                                }
                                            }
                                            saveData.recVolume = flatVol
                                            saveData.recVolumeUnit = 3
                                            val created = app!!.mGoodsReceiveReturnDataSource.create(saveData)
                                            // The entry is mapped with kind 2, then the list
                                            // refreshes for each created entry.
                                            app!!.mGoodsReceiveReturnPacketMappingDataSource.createMapping(created, updatedPacketIds, job_id, 2)
                                            refreshList()
                                        }
                                    }
                                }
                                if (hud != null && hud!!.isShowing) {
                                    hud!!.dismiss()
                                    hud = null
                                }
                                // Success is reported only for a non-empty list.
                                if (oprationGoodsMobile.size != 0) Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.succesfully_completed)
                            }
                        }
                    } else {
                        if (hud != null && hud!!.isShowing) {
                            hud!!.dismiss()
                            hud = null
                        }
                        Utils.showMsg(this@GoodReceiveReturnListActivity, R.string.response_is_coming_null_control_server)
                    }
                }

            })
            // The job must exist, and its remoteId is passed as an Int.
            service.getAllMobileGoodReturnAsync(Utils.getDeviceID(this), job!!.remoteId.toInt(), baseAddress!!)
        }
    }
}
