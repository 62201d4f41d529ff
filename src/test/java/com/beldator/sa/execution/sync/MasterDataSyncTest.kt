package com.beldator.sa.execution.sync

import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.sync.SyncFixture.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

/** The drawer's synchronisation screen fills the master tables from the company server (GetJobSynchronizeSetting1). */
@RunWith(RobolectricTestRunner::class)
class MasterDataSyncTest {
    @Test
    fun syncAllFillsTheMasterTablesFromTheServer() {
        SyncFixture.connectedLogin()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onNavigationItemSelected(RoboMenuItem(R.id.nav_Sync_Settings))
        PacketsFixture.idle()
        // the first cell: all settings
        PacketsFixture.tapRow(home.findViewById<RecyclerView>(R.id.gvSummary), 0)

        // the stand-alone seed's goods types give way to the server's list
        SyncFixture.waitUntil("settings sync") {
            app.mGoodsTypeDataSource.getAllGoodsTypes().filter { it.goodsTypeRemoteKey > 0 }.map { it.goodsType } == listOf("Household", "Commercial")
        }
        assertEquals(1, PacketsFixture.prefs.getInt("com.beldator.sa.survey.canCreateJob", 0))
    }
}
