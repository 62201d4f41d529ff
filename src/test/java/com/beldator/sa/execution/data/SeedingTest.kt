package com.beldator.sa.execution.data

import com.beldator.sa.execution.data.DataTestSupport.app
import com.beldator.sa.execution.data.DataTestSupport.count
import com.beldator.sa.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Stand-alone mode: setApplicationMode(0) fills the master tables from the app's arrays,
 * res/xml/currency.xml and the master-data files that the stub server serves.
 */
@RunWith(RobolectricTestRunner::class)
class SeedingTest {

    @Test
    fun standAloneModeSeedsMasterData() {
        // R.string.master_data_config_server_url points at the stub server's default port
        StubServer.shared()
        assertTrue(app.setApplicationMode(0))

        val goodsTypes = app.mGoodsTypeDataSource.getAllGoodsTypes().map { it.goodsType }
        assertEquals(app.resources.getStringArray(com.beldator.sa.execution.R.array.goods_type).toList(), goodsTypes)
        // the screens read remote key 4 as vehicle and 5 as pet
        assertEquals("Vehicle", app.mGoodsTypeDataSource.getGoodsTypeValue(4))
        assertEquals("Pet", app.mGoodsTypeDataSource.getGoodsTypeValue(5))
        assertTrue(app.mPackingTypeDataSource.allPackingTypes.isNotEmpty())

        // rooms.xml: each room is filed under the goods type of the same name
        val rooms = app.mRoomTypeDataSource.allRoomTypes
        assertEquals(10, rooms.size)
        assertEquals("Commercial", rooms.first { it.roomType == "Meeting Room" }.goodsType?.goodsType)

        assertEquals(10, app.mMasterItemDataSource.getAllMasterItems().size)
        // items.xml gives the office desk 0.8 CBM; it is stored in cubic feet (unit code 3)
        val desk = app.mMasterItemDataSource.getAllMasterItems().single { it.name == "Office Desk" }
        assertEquals(3, desk.volume_unit)
        assertEquals(0.8f * 35.3f, desk.volume, 0.01f)
        assertTrue(app.mCheckListMasterDataSource.allChecklistMasters.isNotEmpty())

        val currencies = app.mCurrencyDataSource.getAllCurrency()
        assertEquals(16, currencies.size)
        assertEquals(1, currencies.first { it.name == "INR" }.type)

        // job directions are found by the key they are seeded with
        assertEquals("Destination Warehouse TO Destination", app.mJobTaskTypeDataSource.getJobTaskTypeValue(0))

        // conditions, locations and descriptions from the code:value arrays
        val conditions = app.mPacketConditionDataSource.getAllPacketActiveConditions()
        assertEquals(17 + 10 + 4, conditions.size)
        assertEquals("Broken", conditions.first { it.code == "BR" }.value)
        assertEquals(2, conditions.first { it.code == "PBO" }.symbolType)
    }

    /** Seeding again (mode select's retry) replaces the master data rather than adding a second copy. */
    @Test
    fun standAloneModeSeededAgainKeepsOneCopy() {
        StubServer.shared()
        assertTrue(app.setApplicationMode(0))
        val db = app.openOrCreateDatabase("execution.db", 0, null)
        val tables = listOf("job_type", "unit_type", "template_type", "master_feedback_question", "currency",
                "costing_item", "master_item", "checklist_master")
        val once = tables.associateWith { count(db, it) }
        assertTrue(app.setApplicationMode(0))
        assertEquals(once, tables.associateWith { count(db, it) })
    }
}
