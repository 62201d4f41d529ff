/*
 * Checks two more kinds of labels built by PacketLabelGenerateActivity: warehouse partition labels
 * opened from the warehouse page of the settings drawer, and vehicle labels opened from a job's
 * packets tab. Each test stores its record directly, waits for the screen's progress dialog to
 * close and presses attach. It then polls the stored scan id until it is no longer blank and waits
 * for that id to appear in the WebView's HTML. Only then does it save a PDF, whose text must
 * contain the record's name and scan id.
 */
package com.beldator.sa.execution.labels

import android.view.View
import com.beldator.sa.execution.PacketLabelGenerateActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.google.android.material.button.MaterialButtonToggleGroup
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Warehouse partition labels (settings drawer, warehouses) and vehicle labels (a job's packets tab). */
@RunWith(RobolectricTestRunner::class)
class WarehouseAndVehicleLabelsTest {


    /**
     * Runs before each test so that both label screens open behind a granted login.
     */
    @Before
    fun loggedIn() = PacketsFixture.grantedLogin()

    @Test
    fun warehouseAisleLabelsAttachedAndSavedAsPdf() {
        // The warehouse and its one partition are written straight into their data sources, so the
        // warehouse page already lists them when it opens.
        val warehouseId = app.mMasterWarehouseDataSource.createWarehouse(MasterWarehouse().apply {
            name = "Main store"; status = 1; totalArea = 100f; maxHeight = 10f; volume = 1000f; totalAreaUnit = 1
        })
        val aisle = app.mBayDataSource.createBay(Bay().apply {
            name = "Aisle A"; this.warehouseId = warehouseId; partitionType = 1; unit = 1; quantity = 1
            totalArea = 10f; maxheight = 10f; volume = 100.0; availableArea = 10f; availableVolume = 100f
        })
        val (home, page) = LabelsFixture.settingsPage(R.id.nav_warehouse)
        // The label screen is reached through the warehouse page's own generate-labels menu item,
        // sent as a RoboMenuItem.
        page.onOptionsItemSelected(RoboMenuItem(R.id.menuGenerateLabels))
        val labels = LabelsFixture.next(home, PacketLabelGenerateActivity::class.java)
        // A progress dialog covers the screen while the sample is built; a null or closed latest
        // dialog ends the wait.
        LabelsFixture.waitFor { ShadowDialog.getLatestDialog()?.isShowing != true } // the sample's "please wait" closes first

        labels.findViewById<View>(R.id.attachLabel).performClick()
        // The bay is read again on every poll, because attach stores the scan id in the
        // background.
        LabelsFixture.waitFor { !app.mBayDataSource.getBay(aisle.bayId)!!.scanId.isNullOrBlank() }
        val scanId = app.mBayDataSource.getBay(aisle.bayId)!!.scanId!!
        val webView = labels.findViewById<android.webkit.WebView>(R.id.webView)
        // Waits until the preview shows the attached id, so the PDF is saved from labels that
        // already carry it.
        LabelsFixture.waitFor { LabelsFixture.html(webView).contains(scanId) }
        PacketsFixture.menu(labels, R.id.menuSavePdf)

        val text = LabelsFixture.pdfText(LabelsFixture.writtenPdf("WAREHOUSE_POSITION_LABELS_"))
        assertTrue(text, text.contains("Aisle A") && text.contains(scanId))
    }

    @Test
    fun vehicleLabelsAttachedAndSavedAsPdf() {
        val jobId = LabelsFixture.job()
        val truckId = app.mVehicleAllocationDataSource.createVehicleAllocation(VehicleAllocation().apply {
            this.jobId = jobId; vehicleName = "Truck 1"; driverName = "Ann"; driverMobile = "0151 2345"
        })
        val labels = LabelsFixture.labelScreen(LabelsFixture.surveyActivity(jobId))
        // Checking vehicleLabeling in the toggle group switches the screen from packet labels to
        // vehicle labels.
        labels.findViewById<MaterialButtonToggleGroup>(R.id.labelButtonGroup).check(R.id.vehicleLabeling)
        // the vehicle sample's "please wait" dialog, under which no button can be tapped, closes first
        LabelsFixture.waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }

        labels.findViewById<View>(R.id.attachLabel).performClick()
        // A lambda, so every call reloads the job's allocations and picks this truck by its id,
        // and each poll sees the newest scan id.
        val truck = { app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobId).single { it.id == truckId } }
        LabelsFixture.waitFor { !truck().scanId.isNullOrBlank() }
        val webView = labels.findViewById<android.webkit.WebView>(R.id.webView)
        LabelsFixture.waitFor { LabelsFixture.html(webView).contains(truck().scanId!!) }
        // the driver's mobile number under its own title
        assertTrue(LabelsFixture.html(webView).contains(app.getString(R.string.mobile) + ": 0151 2345"))
        PacketsFixture.menu(labels, R.id.menuSavePdf)

        // VEHICLE_ALLOCATION_LABELS_ starts the vehicle PDF's name, just as
        // WAREHOUSE_POSITION_LABELS_ starts the warehouse one.
        val text = LabelsFixture.pdfText(LabelsFixture.writtenPdf("VEHICLE_ALLOCATION_LABELS_"))
        assertTrue(text, text.contains("Truck 1") && text.contains(truck().scanId!!))
    }
}
