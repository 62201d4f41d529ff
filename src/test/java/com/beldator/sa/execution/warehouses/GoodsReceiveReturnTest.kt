package com.beldator.sa.execution.warehouses

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.AddGoodRecRetBottomTabActivity
import com.beldator.sa.execution.GoodReceiveReturnListActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.ReceivePacketFragment
import com.beldator.sa.execution.customWidgets.SignatureDialogActivity
import com.beldator.sa.execution.fragments.survey.GoodsReceiveFragment
import com.beldator.sa.execution.fragments.survey.GoodsReturnFragment
import com.beldator.sa.execution.sync.EnqueuedWork
import com.beldator.sa.execution.sync.SyncFixture
import com.beldator.sa.execution.utils.SynchroniseJobDetails
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.stubserver.StubServer
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.beldator.sa.execution.server.ServerSettings
import com.beldator.sa.execution.summary.SummaryTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * A job's summary tab -> goods tiles (the list screen) -> add -> goods form -> receive packets:
 * packets put away into a rack inside a hall (a level-2 partition; storage operation 3), signed,
 * one picked back out (6); a put-away over the rack's free volume refused, one deleted; packets
 * received (1), signed, one returned (2), and both records uploaded to the company server.
 */
@RunWith(RobolectricTestRunner::class)
class GoodsReceiveReturnTest {

    private var jobId = 0L
    private lateinit var rack: Bay
    private val packets = ArrayList<Long>()

    /**
     * A storage job (service type 7: its summary tab has the put-away and pick-list tiles) of the
     * company's order 7100, as the job screen saves it, with two
     * 10 cu ft packets, and a warehouse (as its settings screen stores it) with one rack. With
     * [serverIds], job, packets, warehouse and rack carry the company server's ids, as an import
     * of the job and a settings sync leave them. With [level] 2, the rack stands in a hall; with
     * [flatVol] 1, the job's volume is typed (a flat volume); [order] is the company's order.
     */
    private fun setUp(rackVolume: Float, serverIds: Long = 0, level: Int = 1, flatVol: Int = 0, order: String = "7100") {
        SummaryTab.grantedLogin()
        app.mGoodsTypeDataSource.createGoodsType(GoodsType(1, 1, "Household"))
        val enquiry = JobEnquiry().apply { goods_type = "Household"; transport_type = 1; service_type = 7; job_type = 1 }
        val job = app.mJobDataSource.createOrUpdateJob(Job().apply { status = 1; jobOrderId = order; isFlatVolFlag = flatVol; if (serverIds > 0) remoteId = serverIds },
                enquiry, JobAddress(), JobAddress())!!
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(job,
                JobCustomer().apply { id = 0; name = "Customer"; address = JobAddress() },
                JobCustomer().apply { id = -1 }, JobCustomer().apply { id = -1 })
        jobId = job.id
        for (n in 1..2) packets += if (serverIds == 0L) PacketsFixture.packet(jobId, 1, "$n", 10f) else app.mPacketDataSource.create(Packet().apply {
            jobId = this@GoodsReceiveReturnTest.jobId; packetType = 1; label = "$n"; name = label; articleName = label; quantity = 1
            netVol = 10f; netVolUnit = 3; wtUnit = 14; remoteStatus = 2; importPacketId = serverIds + n; indexID = importPacketId.toInt()
        })
        val warehouseId = app.mMasterWarehouseDataSource.createWarehouse(MasterWarehouse().apply {
            name = "Main store"; status = 1; totalArea = 100f; maxHeight = 10f; volume = 1000f; totalAreaUnit = 1; importId = serverIds
        })
        val hall = if (level == 1) -1L else app.mBayDataSource.createBay(Bay().apply {
            name = "Hall A"; this.warehouseId = warehouseId; partitionType = 1; unit = 1; quantity = 1; volume = 1000.0
        }).bayId
        rack = app.mBayDataSource.createBay(Bay().apply {
            name = "Rack 1"; this.warehouseId = warehouseId; partitionType = level; parentId = hall; unit = 1; quantity = 1
            totalArea = rackVolume / 10f; maxheight = 10f; volume = rackVolume.toDouble()
            availableArea = totalArea; availableVolume = rackVolume; importId = serverIds
        })
    }

    /** The goods list that the job's summary tile [summaryType] opens. */
    private fun list(summaryType: String): GoodReceiveReturnListActivity =
            SummaryTab.open(jobId, summaryType, GoodReceiveReturnListActivity::class.java)

    /** List -> add -> the goods form filled in -> its "receive packets" button: the packet screen. */
    private fun packetScreen(summaryType: String): ReceivePacketFragment {
        val list = list(summaryType)
        list.findViewById<View>(R.id.btnAddGoodReceiveReturn).performClick()
        val goods = PacketsFixture.next(list, AddGoodRecRetBottomTabActivity::class.java)
        WarehousesFixture.layOut(goods)
        val created = goods.findViewById<TextView>(R.id.btn_createDate).text
        goods.findViewById<TextView>(R.id.btnWarehouseRecevedDate).text = created
        goods.findViewById<AutoCompleteTextView>(R.id.edtReceivedBy).setText("Tester")
        goods.findViewById<View>(R.id.btnReceivePacket).performClick()
        PacketsFixture.idle()
        WarehousesFixture.layOut(goods)
        // the form's partition type: the rack's level, whose partitions the partition list then offers
        goods.findViewById<Spinner>(R.id.spinnerPartitionType).setSelection(rack.partitionType - 1)
        WarehousesFixture.layOut(goods)
        return goods.supportFragmentManager.findFragmentByTag(ReceivePacketFragment::class.java.name) as ReceivePacketFragment
    }

    private fun menu(fragment: ReceivePacketFragment, id: Int) {
        fragment.onOptionsItemSelected(RoboMenuItem(id))
        PacketsFixture.idle()
    }

    /** Puts both packets away; with [batchOfFirst], the first row is picked first and given that batch number. */
    private fun putAwayBoth(batchOfFirst: String? = null): ReceivePacketFragment {
        val screen = packetScreen("putaway_summary")
        if (batchOfFirst != null) {
            val view = screen.requireView()
            PacketsFixture.tapRow(view.findViewById(R.id.listGoodsReceived), 0)
            view.findViewById<EditText>(R.id.edtPacketBatchNo).setText(batchOfFirst)
            view.findViewById<View>(R.id.add_bth_no).performClick()
            view.findViewById<EditText>(R.id.edtPacketBatchNo).setText("")
        }
        menu(screen, R.id.menuSelectAll)
        assertEquals("20.00", screen.requireView().findViewById<EditText>(R.id.edtEnterVolume).text.toString().trim())
        menu(screen, R.id.menuSave)
        return screen
    }

    /** The supervisor signs the record, as the summary's signature button opens the pad. */
    private fun sign(goodsId: Long, summaryType: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), SignatureDialogActivity::class.java)
                .putExtra("jobId", jobId).putExtra("sign_type", "Supervisor").putExtra("summary_type", summaryType)
                .putExtra("isReadOnly", false).putExtra("item_id", goodsId).putExtra("delivery_note_id", -1L)
        val pad = Robolectric.buildActivity(SignatureDialogActivity::class.java, intent).setup().get()
        WarehousesFixture.layOut(pad)
        val view = pad.findViewById<View>(R.id.viewSignature)
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 140f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
        }
        pad.findViewById<View>(R.id.btnSignOk).performClick()
        PacketsFixture.idle()
    }

    private fun allocated() = app.mStorageAllocationDataSource.getByJobAndPartitionId(jobId, rack.bayId)

    @Test
    fun twoPacketsPutAwayIntoALevel2RackThenOnePicked() {
        setUp(100f, level = 2)
        val screen = putAwayBoth(batchOfFirst = "B1")
        assertEquals(WarehousesFixture.messages(screen.requireActivity()).toString(),
                80f, app.mBayDataSource.getBay(rack.bayId)!!.availableVolume, 0.01f)
        assertEquals(20f, allocated().storageVol, 0.01f)
        assertTrue(packets.all { app.mPacketDataSource.getPacket(it)!!.let { p -> p.bayId == rack.bayId && p.storageOperationType == 3 } })

        val putAway = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 3).single()
        sign(putAway.id, "putaway_summary")
        // the pick list's filter, by batch number, leaves the first packet; it is picked
        val pick = packetScreen("picklist_summary")
        val rows = pick.requireView().findViewById<RecyclerView>(R.id.listGoodsReceived)
        menu(pick, R.id.menuFilter)
        pick.requireView().findViewById<EditText>(R.id.edtfilterPacketBatchNo).setText("B1")
        pick.requireView().findViewById<View>(R.id.btnApply).performClick()
        PacketsFixture.idle()
        assertEquals(1, rows.adapter!!.itemCount)
        PacketsFixture.tapRow(rows, 0)
        menu(pick, R.id.menuSave)
        assertEquals(WarehousesFixture.messages(pick.requireActivity()).toString(),
                90f, app.mBayDataSource.getBay(rack.bayId)!!.availableVolume, 0.01f)
        assertEquals(10f, allocated().storageVol, 0.01f)
        assertEquals(listOf(6, 3), packets.map { app.mPacketDataSource.getPacket(it)!!.storageOperationType })
    }

    @Test
    fun deletingAPutAwayGivesTheRackItsVolumeBack() {
        setUp(100f)
        putAwayBoth()
        val list = list("putaway_summary")
        assertEquals("2", list.findViewById<TextView>(R.id.txtTotalPackets).text.toString())
        PacketsFixture.menu(list, R.id.menuWarehouseDelete)
        PacketsFixture.confirm()
        assertEquals(100f, app.mBayDataSource.getBay(rack.bayId)!!.availableVolume, 0.01f)
        assertEquals(0f, allocated().storageVol, 0.01f)
        assertTrue(packets.all { app.mPacketDataSource.getPacket(it)!!.let { p -> p.storageOperationType == 0 && p.remoteStatus == 2 } })
        assertTrue(app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 3).isEmpty())
    }

    @Test
    fun putAwayOverTheRacksFreeVolumeIsRefused() {
        setUp(15f)
        val screen = putAwayBoth()
        assertTrue(WarehousesFixture.messages(screen.requireActivity()).contains(screen.getString(R.string.enter_vol_exceed)))
        assertEquals(15f, app.mBayDataSource.getBay(rack.bayId)!!.availableVolume, 0.01f)
        assertTrue(allocated().id <= 0)
        assertTrue(packets.none { app.mPacketDataSource.getPacket(it)!!.storageOperationType != 0 })
    }

    /** The stored record once the company server's OutputID has come back (the upload runs on a worker thread). */
    /** All packets received into a record, which is uploaded and then deleted here: the record, its list, its import id. */
    private fun receivedUploadedAndDeleted(): Triple<GoodsReceiveReturn, GoodReceiveReturnListActivity, Long> {
        val screen = packetScreen("Goods_Received_Summary")
        menu(screen, R.id.menuSelectAll)
        menu(screen, R.id.menuSave)
        val received = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).single()
        val list = list("Goods_Received_Summary")
        PacketsFixture.menu(list, R.id.menuSetGoodReceive)
        val importId = uploaded(received.id)
        PacketsFixture.menu(list, R.id.menuWarehouseDelete)
        PacketsFixture.confirm()
        return Triple(received, list, importId)
    }

    private fun uploaded(goodsId: Long): Long {
        SummaryTab.waitFor { app.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)!!.importId > 0 }
        return app.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)!!.importId
    }

    @Test
    fun goodsReceivedOneReturnedBothUploadedKeepTheServersOutputIds() {
        setUp(100f)
        val screen = packetScreen("Goods_Received_Summary")
        // the volume unit spinner offers the volume units and shows the packets' CFT
        val volUnit = screen.requireView().findViewById<Spinner>(R.id.spinnerVolUnit)
        assertEquals(listOf("CFT", "CBM"), (0 until volUnit.count).map { volUnit.getItemAtPosition(it).toString() })
        assertEquals("CFT", volUnit.selectedItem?.toString())
        // laid out on the phone, the screen scrolls down to its packets: the first row has a height
        PacketsFixture.waitUntil { (screen.requireView().findViewById<RecyclerView>(R.id.listGoodsReceived).adapter?.itemCount ?: 0) > 0 }
        WarehousesFixture.layOut(screen.requireActivity())
        assertTrue((screen.requireView().findViewById<RecyclerView>(R.id.listGoodsReceived).findViewHolderForAdapterPosition(0)?.itemView?.height ?: 0) > 0)
        menu(screen, R.id.menuSelectAll)
        menu(screen, R.id.menuSave)
        assertTrue(packets.all { app.mPacketDataSource.getPacket(it)!!.isGoodReceived == 1 })

        // signed, the received packets wait in transit storage; one of them is returned
        val received = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).single()
        sign(received.id, "Goods_Received_Summary")
        val back = packetScreen("Goods_Returned_Summary")
        PacketsFixture.tapRow(back.requireView().findViewById(R.id.listGoodsReceived), 0)
        menu(back, R.id.menuSave)
        assertEquals(listOf(1, 0), packets.map { app.mPacketDataSource.getPacket(it)!!.isGoodReturn })
        val returned = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 2).single()

        // connected to the company server, with the job synchronised (what a job sync stores)
        ServerSettings.pointAppAt(app)
        PacketsFixture.prefs.edit().putBoolean("com.beldator.sa.execution.IsJobSyncWithID:$jobId", true).commit()
        PacketsFixture.menu(list("Goods_Received_Summary"), R.id.menuSetGoodReceive)
        assertTrue(uploaded(received.id) > 0)
        PacketsFixture.menu(list("Goods_Returned_Summary"), R.id.menuSetGoodReturn)
        assertTrue(uploaded(returned.id) > 0)
    }

    @Test
    fun aPacketTickedForReturnStaysTickedWhenTheScreenComesBackAndIsSaved() {
        setUp(100f)
        val received = packetScreen("Goods_Received_Summary")
        menu(received, R.id.menuSelectAll)
        menu(received, R.id.menuSave)
        val intent = Intent(app, AddGoodRecRetBottomTabActivity::class.java).putExtra("jobId", jobId)
                .putExtra("goodsReturn", true).putExtra("summary_type", "Goods_Returned_Summary")
        val screen = Robolectric.buildActivity(AddGoodRecRetBottomTabActivity::class.java, intent).setup()
        val form = GoodsReturnFragment().apply { arguments = Bundle().apply { putString("SUMMARY_TYPE", "Goods_Returned_Summary") } }
        screen.get().supportFragmentManager.beginTransaction().replace(R.id.fragment_container, form).commitNow()
        WarehousesFixture.layOut(screen.get())
        PacketsFixture.tapRow(form.requireView().findViewById(R.id.listGoodsReturned), 0)
        // the scanner (another screen) opens over it and closes again
        screen.pause().stop().restart().start().resume()
        WarehousesFixture.layOut(screen.get())
        val v = form.requireView()
        v.findViewById<TextView>(R.id.btnWarehouseRecevedDate).text = v.findViewById<TextView>(R.id.btn_createDate).text
        v.findViewById<AutoCompleteTextView>(R.id.edtReceivedBy).setText("Tester")
        form.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))
        val returned = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 2).single()
        assertEquals(1, app.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(returned.id).size)
    }

    @Test
    fun aVolumeTypedAfterAUnitSwitchConvertsFromTheTypedValue() {
        setUp(100f, flatVol = 1)
        val screen = packetScreen("Goods_Received_Summary")
        val volume = screen.requireView().findViewById<EditText>(R.id.edtEnterVolume)
        val volUnit = screen.requireView().findViewById<Spinner>(R.id.spinnerVolUnit)
        volume.setText("12")
        volUnit.setSelection(1) // CBM: 0.34
        WarehousesFixture.layOut(screen.requireActivity())
        volume.setText("1")
        volUnit.setSelection(0) // back to CFT: 1 CBM, not the 12 CFT of before
        WarehousesFixture.layOut(screen.requireActivity())
        assertEquals("35.31", volume.text.toString().trim())
    }

    @Test
    @Config(shadows = [EnqueuedWork::class])
    fun goodsReceiveSyncedFromItsFormSendsTheSupervisorSignature() {
        setUp(100f)
        val screen = packetScreen("Goods_Received_Summary")
        menu(screen, R.id.menuSelectAll)
        menu(screen, R.id.menuSave)
        // back on the goods form; the supervisor signs (the form's summary has the signature pad)
        val goods = screen.requireActivity() as AddGoodRecRetBottomTabActivity
        goods.onBackPressed()
        PacketsFixture.idle()
        val received = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).single()
        sign(received.id, "Goods_Received_Summary")

        ServerSettings.pointAppAt(app)
        PacketsFixture.prefs.edit().putBoolean("com.beldator.sa.execution.IsJobSyncWithID:$jobId", true).commit()
        val form = goods.supportFragmentManager.findFragmentById(R.id.fragment_container) as GoodsReceiveFragment
        form.onOptionsItemSelected(RoboMenuItem(R.id.menuSyncDetails))
        val importId = uploaded(received.id)
        assertTrue(importId > 0)
        val before = StubServer.shared().company().uploads().size // the server may hold earlier tests' uploads
        SyncFixture.runEnqueuedWork() // ImageUploadService
        val sent = StubServer.shared().company().uploads().drop(before).single { it.get("ID")?.asString == "$importId" }
        assertEquals(listOf("7100", "6", "2"), listOf("JobOrderID", "PageTypeID", "SignatureType").map { sent.get(it).asString })
    }

    @Test
    fun goodsReceiveUploadedDeletedAndDownloadedComesBackWithItsPackets() {
        setUp(100f, serverIds = 71000)
        val server = ServerSettings.pointAppAt(app)
        // the job screen's sync: the company server holds the job and its packets
        SynchroniseJobDetails(jobId, SyncFixture.screen()).syncDetails(0)
        val synced = "com.beldator.sa.execution.IsJobSyncWithID:$jobId"
        SyncFixture.waitUntil("job upload") { PacketsFixture.prefs.contains(synced) }
        val (received, list, importId) = receivedUploadedAndDeleted()
        assertTrue(app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).isEmpty())

        PacketsFixture.menu(list, R.id.menuGetGoodReceive)
        SyncFixture.waitUntil("download") { app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).isNotEmpty() }
        val back = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).single()
        assertEquals(listOf(importId, received.warehouseId, rack.bayId), listOf(back.importId, back.warehouseId, back.bayId))
        assertEquals(20f, convertVolume(back.recVolume.toDouble(), back.recVolumeUnit, 3).toFloat(), 0.01f)
        assertEquals(packets.toSet(), app.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(back.id).toSet())
        assertTrue(packets.all { app.mPacketDataSource.getPacket(it)!!.isGoodReceived == 1 })
    }

    /** One of the packets deleted on this device meanwhile: the download brings the record back with the other. */
    @Test
    fun goodsReceiveDownloadedAfterOneOfItsPacketsWasDeletedComesBackWithTheOther() {
        setUp(100f, serverIds = 72000, order = "7200")
        ServerSettings.pointAppAt(app)
        SynchroniseJobDetails(jobId, SyncFixture.screen()).syncDetails(0)
        SyncFixture.waitUntil("job upload") { PacketsFixture.prefs.contains("com.beldator.sa.execution.IsJobSyncWithID:$jobId") }
        val (_, list, importId) = receivedUploadedAndDeleted()
        assertTrue(app.mPacketDataSource.deletePacket(packets[1]))

        PacketsFixture.menu(list, R.id.menuGetGoodReceive)
        SyncFixture.waitUntil("download") { app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).isNotEmpty() }
        val back = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).single()
        assertEquals(importId, back.importId)
        assertEquals(setOf(packets[0]), app.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(back.id).toSet())
        assertEquals(1, app.mPacketDataSource.getPacket(packets[0])!!.isGoodReceived)
    }
}
