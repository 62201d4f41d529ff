/*
 * Adds one manpower and one vehicle through the add-resource activity, which is started from the
 * drawer's resource allocation screen. The test then checks the list's chip filter, the stored
 * rows, and the list after the screen is reopened. The add activity is built from the intent the
 * screen started, and its result is handed back to the home screen by hand before the list is
 * read.
 */
package com.beldator.sa.execution.settings

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.beldator.sa.execution.MasterAddResourceAllocationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.settings.SettingsFixture.app
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MasterResourcesTest {

    /**
     * Reads the txtName text of every adapter row without laying out the list.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.txtName).text.toString()
    }

    @Test
    fun addAMasterManpowerAndAVehicle() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_resource_allocation).requireView()
        screen.findViewById<android.view.View>(R.id.btnAddResource).performClick()
        val started = shadowOf(home).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(MasterAddResourceAllocationActivity::class.java, started).setup().get()

        add.findViewById<EditText>(R.id.edtManpowerNameSettings).setText("Max Mover")
        add.findViewById<EditText>(R.id.edtManpowerMobNoSettings).setText("5550111")
        add.findViewById<EditText>(R.id.edtManpowerCostSettings).setText("25")
        // Saving while the manpower chip is selected stores the manpower; checking the vehicle
        // chip then hides the manpower fields.
        PacketsFixture.menu(add, R.id.menuSettingsSave)
        add.findViewById<ChipGroup>(R.id.resourceChipGroup).check(R.id.vehicleAlloc)
        assertFalse(add.findViewById<EditText>(R.id.edtManpowerNameSettings).isShown)
        add.findViewById<EditText>(R.id.edtVehicleNameSettings).setText("Box Van")
        add.findViewById<EditText>(R.id.edtVehicleNumberSettings).setText("B-MV 42")
        PacketsFixture.menu(add, R.id.menuSettingsSave)
        // The home button closes the add activity, and its result code and intent are passed back
        // to the home screen.
        PacketsFixture.menu(add, android.R.id.home)
        shadowOf(home).receiveResult(started, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        SettingsFixture.idle()

        val list = screen.findViewById<ListView>(R.id.listResourceAllocation)
        // After the return, the list shows only the vehicle until the manpower chip is checked.
        assertEquals(listOf("Box Van"), names(list))
        screen.findViewById<ChipGroup>(R.id.resourceChipGroup).check(R.id.manpowerAlloc)
        assertEquals(listOf("Max Mover"), names(list))
        // The stored rows are read with -2 as the job id argument; the cost of 25 comes back as a
        // float.
        assertEquals(25f, app.mManPowerDataSource.getAllManpower(-2L).single().cost, 0.001f)
        assertEquals("B-MV 42", app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(-2L).single().vehicleNumber)
        val reopened = SettingsFixture.open(home, R.id.nav_resource_allocation).requireView()
        // Reopened, the screen lists Max Mover alone.
        assertEquals(listOf("Max Mover"), names(reopened.findViewById(R.id.listResourceAllocation)))
    }
}
