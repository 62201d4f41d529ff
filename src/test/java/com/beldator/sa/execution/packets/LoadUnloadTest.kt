package com.beldator.sa.execution.packets

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.TaskExecutionActivity
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.MultiScanWithScanner
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The packet tab's load and unload buttons open TaskExecutionActivity (task types 2 and 3). */
@RunWith(RobolectricTestRunner::class)
class LoadUnloadTest {

    /** The packet tab's load or unload button opens the task screen. */
    private fun taskScreen(jobId: Long, button: Int): TaskExecutionActivity {
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<android.view.View>(button).performClick()
        val activity = PacketsFixture.next(tab.get(), TaskExecutionActivity::class.java)
        PacketsFixture.idle()
        return activity
    }

    /** Behind the login, a job with one allocated vehicle: (job id, vehicle allocation id). */
    private fun jobWithTruck(): Pair<Long, Long> {
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        val truck = VehicleAllocation()
        truck.jobId = jobId
        truck.vehicleName = "Truck 1"
        return jobId to app.mVehicleAllocationDataSource.createVehicleAllocation(truck)
    }

    @Test
    fun twoPacketsLoadedOneUnloadedAndTheUnloadUndone() {
        val (jobId, truckId) = jobWithTruck()
        val first = PacketsFixture.packet(jobId, 1, "1")
        val second = PacketsFixture.packet(jobId, 1, "2")

        val load = taskScreen(jobId, R.id.btnLoad)
        PacketsFixture.menu(load, R.id.menuSelectAll)
        load.findViewById<Button>(R.id.btnLoadPackets).performClick()
        PacketsFixture.idle()
        for (id in listOf(first, second)) {
            val p = app.mPacketDataSource.getPacket(id)!!
            assertEquals(1, p.isLoad)
            assertEquals(truckId, p.loadingVehicleId)
        }

        val unload = taskScreen(jobId, R.id.btnUnload)
        val list = unload.findViewById<RecyclerView>(R.id.listItemsAndPackets)
        PacketsFixture.tapRow(list, 0)
        unload.findViewById<Button>(R.id.btnLoadPackets).performClick()
        PacketsFixture.idle()
        val unloaded = listOf(first, second).map { app.mPacketDataSource.getPacket(it)!! }.single { it.isUnLoad == 1 }
        assertEquals(0, unloaded.isLoad)

        // undo: the first press asks which packets, the second (with the packet chosen) confirms
        PacketsFixture.menu(unload, R.id.undoTask)
        PacketsFixture.confirm()
        PacketsFixture.tapRow(list, list.adapter!!.itemCount - 1)
        PacketsFixture.menu(unload, R.id.undoTask)
        PacketsFixture.confirm()
        val back = app.mPacketDataSource.getPacket(unloaded.id)!!
        assertEquals(1, back.isLoad)
        assertEquals(0, back.isUnLoad)
    }

    /**
     * The task screen's scan button opens the camera reader in worker mode: each code it reads in
     * one session loads that packet onto the chosen vehicle.
     */
    @Test
    fun twoPacketsLoadedInOneCameraScanSession() {
        val (jobId, truckId) = jobWithTruck()
        val codes = listOf("1001", "1002")
        val ids = codes.map { PacketsFixture.packet(jobId, 1, it, scanId = it) }
        PacketsFixture.onVibrate()
        // the phone has a camera, and the app may use it
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)

        val load = taskScreen(jobId, R.id.btnLoad)
        load.findViewById<Button>(R.id.scanPackets).performClick()
        val reader = PacketsFixture.next(load, BarcodeReaderActivity::class.java)
        // the reader takes the next code once its preview has restarted
        for (code in codes) PacketsFixture.waitUntil { reader.scannerView.deliverCode(code) }
        reader.onBackPressed() // leaving the reader lets its (static) worker go
        for (id in ids) {
            val p = app.mPacketDataSource.getPacket(id)!!
            assertEquals(1, p.isLoad)
            assertEquals(truckId, p.loadingVehicleId)
        }
    }

    /**
     * With a hardware (keyboard-wedge) scanner attached, the packet tab's multi-scan button opens
     * MultiScanWithScanner; each code typed with Enter goes to the next packet that needs a label.
     */
    @Test
    fun keyboardWedgeScannerLabelsPacketsInTurn() {
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        val first = PacketsFixture.packet(jobId, 1, "1")
        val second = PacketsFixture.packet(jobId, 1, "2")
        PacketsFixture.onVibrate()
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        PacketsFixture.withWedgeScanner {
            packets.requireView().findViewById<android.view.View>(R.id.btnScanPacketAll).performClick()
            val scanner = PacketsFixture.next(tab.get(), MultiScanWithScanner::class.java)
            PacketsFixture.wedgeScan(scanner, "2001")
            PacketsFixture.wedgeScan(scanner, "2002")
        }
        assertEquals("2001", app.mPacketDataSource.getPacket(first)!!.packetScanId)
        assertEquals("2002", app.mPacketDataSource.getPacket(second)!!.packetScanId)
    }
}
