/*
 * Drives the settings drawer's warehouse screens under Robolectric. warehouseList opens the home
 * screen behind a granted login and selects the warehouse item. warehouseForm then fills the
 * add-warehouse form, and addPartition fills and submits the partition form. Each test saves
 * through the UI and reads the warehouse and its bays back from the app's data sources. It checks
 * the derived volumes, how a level-2 partition uses up its parent's free volume, the scanned
 * label, and that delete-all removes only the level on screen.
 */
package com.beldator.sa.execution.warehouses

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.app.Application
import android.preference.PreferenceManager
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.MasterAddWarehouseActivity
import com.beldator.sa.execution.MasterAddWarehousePartitionActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.fragments.settings.MasterWarehouseFragment
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Files

/** Settings drawer -> warehouses: a warehouse, a top-level partition and a partition inside it. */
@RunWith(RobolectricTestRunner::class)
class WarehouseCapacityTest {

    /** The home screen behind a granted stand-alone login, with the drawer's warehouse item chosen. */
    private fun warehouseList(): HomeActivity {
        PacketsFixture.grantedLogin()
        // Storage and location permissions are granted before the home screen is created.
        shadowOf(app as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        // This gives Robolectric an external storage directory, backed by a fresh temporary
        // folder.
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString())
        // The IsBackupServiceStarted flag is set in the default preferences before the home screen
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.beldator.sa.survey.IsBackupServiceStarted", true).commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        PacketsFixture.idle()
        // The drawer is never opened: the listener is called directly with the drawer menu's
        // warehouse item. The idle after it lets the fragment swap finish, so fragment_container
        // holds MasterWarehouseFragment.
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_warehouse))
        PacketsFixture.idle()
        return home
    }

    private fun addPartition(screen: MasterAddWarehousePartitionActivity, name: String, area: String, height: String) {
        screen.findViewById<EditText>(R.id.edtBayName).setText(name)
        screen.findViewById<EditText>(R.id.edtPartitionArea).setText(area)
        screen.findViewById<EditText>(R.id.edt_height).setText(height)
        // Submits the partition. The idle that follows drains the main looper, so the save has
        // finished before the tests query the data source.
        screen.findViewById<TextView>(R.id.btnAddUpdate).performClick()
        PacketsFixture.idle()
    }

    /** The warehouse list's add form, filled in for a third-party store measured in square metres. */
    private fun warehouseForm(name: String, address: String): MasterAddWarehouseActivity {
        val home = warehouseList()
        val list = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as MasterWarehouseFragment
        list.requireView().findViewById<View>(R.id.btnAddWarehouse).performClick()
        val form = PacketsFixture.next(home, MasterAddWarehouseActivity::class.java)
        form.findViewById<EditText>(R.id.edtWarehouseName).setText(name)
        form.findViewById<EditText>(R.id.edtWarehouseAddress).setText(address)
        form.findViewById<EditText>(R.id.edtCity).setText("Harbour")
        form.findViewById<EditText>(R.id.edtCountry).setText("Land")
        form.findViewById<EditText>(R.id.edtWarehouseArea).setText("1000")
        form.findViewById<EditText>(R.id.edt__pickup_area).setText("100")
        form.findViewById<EditText>(R.id.edt_max_height).setText("10")
        form.findViewById<View>(R.id.radioThirdParty).performClick()
        // Item 1 of the unit list is picked, the square-metre unit the doc comment names.
        WarehousesFixture.pick(form.findViewById(R.id.spinnerWarehouseVolUnit), 1)
        return form
    }

    @Test
    @Config(qualifiers = PHONE)
    fun warehouseWithTwoLevelsOfPartitionsShowsItsCapacity() {
        val form = warehouseForm("Main store", "1 Dock Road")
        // on a phone the form scrolls down to its last field
        assertTrue(WarehousesFixture.scrollsIntoView(form, form.findViewById(R.id.edt_load_unload_area)))
        // Saving happens through the menu; the lookup by name below only finds the warehouse after
        // this.
        PacketsFixture.menu(form, R.id.menuSave)
        // saved, its area unit is locked: the arrow of its box opens no list
        WarehousesFixture.tap(form.findViewById<View>(R.id.spinnerWarehouseVolUnitTextField)
                .findViewById(com.google.android.material.R.id.text_input_end_icon))
        // After the save, tapping the unit box's end icon must leave its dropdown closed.
        assertFalse(form.findViewById<AutoCompleteTextView>(R.id.spinnerWarehouseVolUnit).isPopupShowing)

        val warehouse = app.mMasterWarehouseDataSource.getWarehouse("Main store")!!
        assertEquals(form.getString(R.string.third_party), warehouse.type)
        // The asserted figures fit area 1000 × height 10 = 10000, and (1000 − 100 pickup area) ×
        // 10 = 9000 for storage.
        assertEquals(10000f, warehouse.volume, 0.01f)
        assertEquals(9000f, warehouse.storageVolume(), 0.01f)
        assertTrue(form.findViewById<TextView>(R.id.txt_storage_area_digit).text.startsWith("900.00"))

        // the form's "add partitions" item; level 1 (no parent box): a 200 x 5 hall, in square metres
        PacketsFixture.menu(form, R.id.menuGenerateLabels)
        val partitions = PacketsFixture.next(form, MasterAddWarehousePartitionActivity::class.java)
        // At level 1 the parent-partition box stays hidden.
        assertFalse(partitions.findViewById<View>(R.id.textField1).isShown)
        addPartition(partitions, "Hall A", "200", "5")
        // The second argument selects the partition level. singleOrNull makes a duplicate hall
        // fail the check, just as a missing one does.
        val hall = app.mBayDataSource.getAllBay(warehouse.id, 1).singleOrNull()
        assertTrue("hall not saved: " + WarehousesFixture.messages(partitions), hall != null)
        // The hall's volume is 200 × 5 = 1000, and it records unit 2.
        assertEquals(1000.0, hall!!.volume, 0.01)
        assertEquals(2, hall.unit)

        // level 2 (partition type item 1, parent the hall): a 50 x 4 rack takes 200 of its 1000
        WarehousesFixture.pick(partitions.findViewById(R.id.spinnerPartitionType), 1)
        // Picking partition type item 1 shows the parent box, already set to the only level-1
        // partition.
        assertTrue(partitions.findViewById<View>(R.id.textField1).isShown)
        assertEquals("Hall A", partitions.findViewById<AutoCompleteTextView>(R.id.spinnerParentPartition).text.toString())
        addPartition(partitions, "Rack 1", "50", "4")
        val rack = app.mBayDataSource.getAllBay(warehouse.id, 2).singleOrNull()
        assertTrue("rack not saved: " + WarehousesFixture.messages(partitions), rack != null)
        assertEquals(hall.bayId, rack!!.parentId)
        // The rack's 50 × 4 = 200 is taken from the hall's 1000, which leaves 800 free.
        assertEquals(800f, app.mBayDataSource.getBay(hall.bayId)!!.availableVolume, 0.01f)
        assertEquals("800.00 (CBM)", partitions.findViewById<TextView>(R.id.txtparentAvlablecapicity).text.toString())

        // the rack's scan button: the camera reader's result becomes the rack's label
        val rows = partitions.findViewById<RecyclerView>(R.id.rvPartition)
        // A RecyclerView has no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition(0) would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, 10000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.scanID).performClick()
        // The scan button starts an activity for a result. The shadow captures that intent, and a
        // RESULT_OK carrying SCAN_RESULT is fed back to it.
        val reader = shadowOf(partitions).nextStartedActivityForResult
        shadowOf(partitions).receiveResult(reader.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "RACK-0001"))
        PacketsFixture.idle()
        // The returned scan text is stored as the rack's scanId.
        assertEquals("RACK-0001", app.mBayDataSource.getBay(rack.bayId)!!.scanId)
    }

    @Test
    @Config(qualifiers = PHONE)
    fun deleteAllOnTheSecondLevelKeepsTheTopLevel() {
        val form = warehouseForm("Side store", "2 Dock Road")
        PacketsFixture.menu(form, R.id.menuSave)
        val warehouse = app.mMasterWarehouseDataSource.getWarehouse("Side store")!!

        PacketsFixture.menu(form, R.id.menuGenerateLabels)
        val partitions = PacketsFixture.next(form, MasterAddWarehousePartitionActivity::class.java)
        addPartition(partitions, "Hall B", "200", "5")
        // After this pick the screen shows level 2 under Hall B, so the delete-all below acts on
        // that level.
        WarehousesFixture.pick(partitions.findViewById(R.id.spinnerPartitionType), 1)
        addPartition(partitions, "Rack 2", "50", "4")
        assertEquals(1, app.mBayDataSource.getAllBay(warehouse.id, 2).size)

        // "delete all" while the hall's racks are shown removes the racks, not the hall
        PacketsFixture.menu(partitions, R.id.menuSettingsDeleteAll)
        // Accepts the confirmation dialog; nothing is deleted before this.
        PacketsFixture.confirm()
        assertEquals(0, app.mBayDataSource.getAllBay(warehouse.id, 2).size)
        // Only the level-2 rack is removed, and the hall is still stored.
        assertEquals(listOf("Hall B"), app.mBayDataSource.getAllBay(warehouse.id, 1).map { it.name })
    }
}
