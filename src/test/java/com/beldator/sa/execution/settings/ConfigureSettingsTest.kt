/*
 * Tests the customer settings screen, opened from the home drawer through SettingsFixture. One
 * test picks default volume and weight units and saves them. It then creates a packet on
 * PacketCreationActivity without choosing units and checks which unit codes were stored. The other
 * sets the summary background colour from ColorPickerActivity's result, then cancels a logo pick
 * and checks that the colour preference survives.
 */
package com.beldator.sa.execution.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import com.beldator.sa.execution.ColorPickerActivity
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.fragments.settings.ConfigureSettingsFragment
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.settings.SettingsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.beldator.sa.execution.warehouses.PHONE
import com.beldator.sa.execution.warehouses.WarehousesFixture

@RunWith(RobolectricTestRunner::class)
class ConfigureSettingsTest {

    @Test
    @Config(qualifiers = PHONE)
    fun defaultUnitsChosenInSettingsReachANewPacket() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_customer)
        assertTrue(screen is ConfigureSettingsFragment)
        // on a phone the settings scroll down to the last one
        assertTrue(WarehousesFixture.scrollsIntoView(home, screen.requireView().findViewById(R.id.spinnerInventoryFormat)))
        WarehousesFixture.pick(screen.requireView().findViewById(R.id.spinnerSettingsDefaultVolUnit), 1) // CBM
        WarehousesFixture.pick(screen.requireView().findViewById(R.id.spinnerSettingsDefaultWtUnit), 1) // LBS
        SettingsFixture.menu(home, R.id.menuSettingsSave)

        // A default job: Household goods, status 1.
        val jobId = PacketsFixture.job()
        val intent = Intent(app, PacketCreationActivity::class.java).putExtra("jobId", jobId)
        val form = Robolectric.buildActivity(PacketCreationActivity::class.java, intent).setup().get()
        // Only amounts are typed and the form's units are left as they open, so the stored unit
        // codes can only come from the saved defaults.
        form.findViewById<EditText>(R.id.edtPacketNetVol).setText("2")
        form.findViewById<EditText>(R.id.edtPacketWt).setText("40")
        PacketsFixture.menu(form, R.id.menuSave)

        val packet = app.mPacketDataSource.getAllPacket(jobId)!!.single()
        // The two position-1 picks are expected to store unit codes 4 and 5.
        assertEquals(4, packet.netVolUnit)
        assertEquals(5, packet.wtUnit)
    }

    @Test
    fun theSummaryColourStaysWhenALogoPickComesBackEmpty() {
        val home = SettingsFixture.home()
        val view = SettingsFixture.open(home, R.id.nav_customer).requireView()
        val key = "com.beldator.sa.survey.summary_view_background"
        view.findViewById<View>(R.id.ivCustomerSummaryColor).performClick()
        val colour = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(ColorPickerActivity::class.java.name, colour.component!!.className)
        // 0xFF336699 is a Long literal above Int.MAX_VALUE; toInt keeps its 32 bits as a negative
        // Int, the form colour extras and getInt use.
        shadowOf(home).receiveResult(colour, Activity.RESULT_OK, Intent().putExtra("selected_color", 0xFF336699.toInt()))
        // Default 0 differs from the expected colour, so a missing key fails.
        assertEquals(0xFF336699.toInt(), SettingsFixture.prefs.getInt(key, 0))

        view.findViewById<View>(R.id.txtSelectCustSummaryLogo).performClick()
        val logo = shadowOf(home).nextStartedActivityForResult.intent
        // A cancelled pick with an empty intent must leave the colour key as it was.
        shadowOf(home).receiveResult(logo, Activity.RESULT_CANCELED, Intent())
        assertEquals(0xFF336699.toInt(), SettingsFixture.prefs.getInt(key, 0))
    }
}
