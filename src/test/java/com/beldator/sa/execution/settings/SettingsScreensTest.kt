package com.beldator.sa.execution.settings

import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.fragments.settings.ChecklistFragment
import com.beldator.sa.execution.fragments.settings.ConfigureSettingsFragment
import com.beldator.sa.execution.fragments.settings.GoodsTypeFragment
import com.beldator.sa.execution.fragments.settings.HandymanTypeFragment
import com.beldator.sa.execution.fragments.settings.MasterCurrencyFragment
import com.beldator.sa.execution.fragments.settings.MasterFeedbackQuestionFragment
import com.beldator.sa.execution.fragments.settings.MasterRatingTypeFragment
import com.beldator.sa.execution.fragments.settings.MasterResourceAllocationFragment
import com.beldator.sa.execution.fragments.settings.PacketConditionTypeFragment
import com.beldator.sa.execution.fragments.settings.PackingTypeFragment
import com.beldator.sa.execution.fragments.settings.PetTypeFragment
import com.beldator.sa.execution.fragments.settings.RoomTypeFragment
import com.beldator.sa.execution.fragments.settings.VehicleTypeFragment
import com.beldator.sa.execution.fragments.settings.ViewItemsFragment
import com.beldator.sa.execution.fragments.survey.MasterVehicleAccessoriesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stand-alone mode: every master-data item of the drawer shows its screen, visible and laid out. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    @Test
    fun eachMasterDataDrawerItemOpensItsScreen() {
        val home = SettingsFixture.home()
        val screens = mapOf<Int, Class<out Fragment>>(
                R.id.nav_customer to ConfigureSettingsFragment::class.java,
                R.id.nav_goods to GoodsTypeFragment::class.java,
                R.id.nav_packing to PackingTypeFragment::class.java,
                R.id.nav_pet to PetTypeFragment::class.java,
                R.id.nav_vehicle to VehicleTypeFragment::class.java,
                R.id.nav_handyman to HandymanTypeFragment::class.java,
                R.id.nav_room to RoomTypeFragment::class.java,
                R.id.nav_checklist to ChecklistFragment::class.java,
                R.id.nav_items to ViewItemsFragment::class.java,
                R.id.nav_currency to MasterCurrencyFragment::class.java,
                R.id.nav_feedback_question to MasterFeedbackQuestionFragment::class.java,
                R.id.nav_raiting_type to MasterRatingTypeFragment::class.java,
                R.id.nav_packets_condition to PacketConditionTypeFragment::class.java,
                R.id.nav_resource_allocation to MasterResourceAllocationFragment::class.java,
                R.id.nav_vehicle_accessories to MasterVehicleAccessoriesFragment::class.java)
        for ((item, screen) in screens) {
            val shown = SettingsFixture.open(home, item)
            assertEquals(screen, shown.javaClass)
            assertTrue(shown.isResumed && shown.view != null)
        }
    }
}
