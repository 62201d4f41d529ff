// Pending: kept out of src/test/java until SurveyApp, the data layer and these screens are in the build
// (app/compile-excludes.txt); then move this folder (with ../packets/PacketsFixture.kt) to
// src/test/java/com/beldator/sa/execution/warehouses/. Not yet run: written while the classes
// were excluded.
package com.beldator.sa.execution.warehouses

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.AddGoodRecRetBottomTabActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.ReceivePacketFragment
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.beldator.sa.execution.server.ServerSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

/**
 * A job's summary tab -> goods receive / return: packets received into a partition (storage
 * operation 3), returned from it (6), a receive over the partition's free volume refused, and a
 * goods receive uploaded to the company server replacement.
 */
@RunWith(RobolectricTestRunner::class)
class GoodsReceiveReturnTest {

    private var jobId = 0L
    private var warehouseId = 0L
    private lateinit var rack: Bay
    private val packets = ArrayList<Long>()

    /** A job with two 10 cu ft packets, and a warehouse with one rack of [rackVolume] cu ft. */
    private fun setUp(rackVolume: Float) {
        PacketsFixture.grantedLogin()
        jobId = PacketsFixture.job()
        packets += PacketsFixture.packet(jobId, 1, "1", 10f)
        packets += PacketsFixture.packet(jobId, 1, "2", 10f)
        warehouseId = app.mMasterWarehouseDataSource.createWarehouse(MasterWarehouse().apply {
            name = "Main store"; status = 1; totalArea = 100f; maxHeight = 10f; volume = 1000f; totalAreaUnit = 1
        })
        rack = app.mBayDataSource.createBay(Bay().apply {
            name = "Rack 1"; warehouseId = this@GoodsReceiveReturnTest.warehouseId; partitionType = 1; unit = 1; quantity = 1
            totalArea = rackVolume / 10f; maxheight = 10f; volume = rackVolume.toDouble()
            availableArea = totalArea; availableVolume = rackVolume
        })
    }

    /** The goods screen of the job, showing the packet list of a saved receive (type 1) or return (2). */
    private fun packetScreen(type: Int, operation: Int): ReceivePacketFragment {
        val goodsId = app.mGoodsReceiveReturnDataSource.create(GoodsReceiveReturn().apply {
            jobId = this@GoodsReceiveReturnTest.jobId; warehouseId = this@GoodsReceiveReturnTest.warehouseId
            this.type = type; storageOpearationType = operation; recVolumeUnit = 3; bayId = rack.bayId
        })
        val intent = Intent(RuntimeEnvironment.getApplication(), AddGoodRecRetBottomTabActivity::class.java)
                .putExtra("jobId", jobId).putExtra("goodsReturn", type == 2)
        val activity = Robolectric.buildActivity(AddGoodRecRetBottomTabActivity::class.java, intent).setup().get()
        val fragment = ReceivePacketFragment()
        fragment.arguments = Bundle().apply {
            putLong(ReceivePacketFragment.WAREHOUSE_ID, warehouseId)
            putLong(ReceivePacketFragment.GOODS_RECEIVE_ID, goodsId)
            putInt(ReceivePacketFragment.STORAGE_TYPE, operation)
        }
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        PacketsFixture.idle()
        return fragment
    }

    private fun save(fragment: ReceivePacketFragment) {
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))
        PacketsFixture.idle()
    }

    private fun receiveBoth(): ReceivePacketFragment {
        val receive = packetScreen(1, 3)
        receive.onOptionsItemSelected(RoboMenuItem(R.id.menuSelectAll))
        PacketsFixture.idle()
        assertEquals("20.00", receive.requireView().findViewById<EditText>(R.id.edtEnterVolume).text.toString().trim())
        save(receive)
        return receive
    }

    @Test
    fun twoPacketsReceivedIntoARackThenOneReturned() {
        setUp(100f)
        receiveBoth()
        assertEquals(80f, app.mBayDataSource.getBay(rack.bayId)!!.availableVolume, 0.01f)
        assertEquals(20f, app.mStorageAllocationDataSource.getByJobAndPartitionId(jobId, rack.bayId).storageVol, 0.01f)
        assertTrue(packets.all { app.mPacketDataSource.getPacket(it)!!.isGoodReceived == 1 })

        val back = packetScreen(2, 6)
        PacketsFixture.tapRow(back.requireView().findViewById<RecyclerView>(R.id.listGoodsReceived), 0)
        save(back)
        assertEquals(90f, app.mBayDataSource.getBay(rack.bayId)!!.availableVolume, 0.01f)
        assertEquals(10f, app.mStorageAllocationDataSource.getByJobAndPartitionId(jobId, rack.bayId).storageVol, 0.01f)
        assertEquals(1, packets.count { app.mPacketDataSource.getPacket(it)!!.isGoodReturn == 1 })
    }

    @Test
    fun receiveOverThePartitionsFreeVolumeIsRefused() {
        setUp(15f)
        receiveBoth()
        assertEquals(15f, app.mBayDataSource.getBay(rack.bayId)!!.availableVolume, 0.01f)
        assertTrue(app.mStorageAllocationDataSource.getByJobAndPartitionId(jobId, rack.bayId).id <= 0)
        assertTrue(packets.none { app.mPacketDataSource.getPacket(it)!!.isGoodReceived == 1 })
    }

    @Test
    fun goodsReceiveUploadKeepsTheServersOutputId() {
        setUp(100f)
        ServerSettings.pointAppAt(app)
        val fragment = packetScreen(1, 3)
        val activity = fragment.requireActivity() as AddGoodRecRetBottomTabActivity
        val goods = app.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(jobId, 1).single()
        activity.setGoodReceiveToServer(goods)
        var stored = goods
        for (i in 0 until 100) {
            Thread.sleep(50)
            PacketsFixture.idle()
            stored = app.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goods.id)!!
            if (stored.importId > 0) break
        }
        assertTrue(stored.importId > 0)
    }
}
