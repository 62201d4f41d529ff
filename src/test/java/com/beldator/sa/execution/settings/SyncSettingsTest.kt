/*
 * Runs the synchronize screen in connected mode against the server that ServerSettings.pointAppAt
 * sets up. It checks that goods types, vehicle types, master items and the canCreateJob preference
 * are filled from that server.
 */
package com.beldator.sa.execution.settings

import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.fragments.settings.SynchronizeSettingFragment
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.server.ServerSettings
import com.beldator.sa.execution.settings.SettingsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Connected mode: the drawer's synchronize screen refills the master tables from the company server. */
@RunWith(RobolectricTestRunner::class)
class SyncSettingsTest {

    @Test
    fun theAllTileRefillsTheMasterTablesFromTheCompanyServer() {
        // The app is pointed at the server before home() shows the home screen.
        ServerSettings.pointAppAt(app)
        val home = SettingsFixture.home(mode = 1)
        val screen = SettingsFixture.open(home, R.id.nav_Sync_Settings)
        assertTrue(screen is SynchronizeSettingFragment)
        // Row 0 of the summary grid is the All tile; waitFor polls until the sofa item arrives,
        // because the sync runs in the background.
        PacketsFixture.tapRow(screen.requireView().findViewById<RecyclerView>(R.id.gvSummary), 0)
        SettingsFixture.waitFor { app.mMasterItemDataSource.getAllMasterItems().any { it.name == "Sofa 3 Seater" } }

        val goods = app.mGoodsTypeDataSource.getAllGoodsTypes().map { it.goodsType }
        assertTrue(goods.containsAll(listOf("Household", "Commercial")))
        // Vehicle types that are null are dropped and the rest are sorted, so the order the server
        // sends them in does not matter.
        assertEquals(listOf("car", "motorbike"), app.mVehicleTypeDataSource.getAllVehicleTypes().mapNotNull { it.vehicleType }.sorted())
        assertTrue(app.mMasterItemDataSource.getAllMasterItems().any { it.name == "Sofa 3 Seater" && it.volume == 45f })
        // The sync must store 1 under canCreateJob; 0 is returned when the key is missing.
        assertEquals(1, SettingsFixture.prefs.getInt("com.beldator.sa.survey.canCreateJob", 0))
    }
}
