package com.beldator.sa.execution.server

import com.beldator.sa.execution.db.TransportType
import com.beldator.sa.execution.utils.ChecklistParser
import com.beldator.sa.execution.utils.MasterItemParser
import com.beldator.sa.execution.utils.RoomTypeParser
import com.beldator.sa.execution.utils.ShipmentTypeParser
import com.beldator.sa.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.net.URL

/** The master-data files, read the way JobDbHelper reads them, give the app's parsers their rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MasterDataFilesTest {

    private val url = StubServer.shared().masterDataUrl

    // JobDbHelper.getXmlParserFor...: url + "/<prefix>name.xml", a non-namespace-aware pull parser
    private fun parser(name: String): XmlPullParser = XmlPullParserFactory.newInstance().newPullParser().apply {
        setInput(URL("$url/$name").openConnection().getInputStream(), "UTF-8")
    }

    @Test
    fun masterDataFilesParseIntoRoomsItemsShipmentTypesAndChecklists() {
        val rooms = RoomTypeParser(parser("rooms.xml")).getAllRoomTypes()!!
        assertEquals(10, rooms.size)
        // goods types are matched by name against R.array.goods_type
        assertEquals(setOf("Household", "Commercial"), rooms.map { it.goodsType!!.goodsType }.toSet())

        val items = MasterItemParser(parser("items.xml")).getAllItems()!!
        assertEquals(10, items.size)
        val desk = items.single { it.name == "Office Desk" }
        // CBM -> volume unit 4, KG -> weight unit 14, CM -> lbh unit 19
        assertEquals(listOf(4, 14, 19), listOf(desk.volume_unit, desk.weight_unit, desk.lbhUnit))
        assertEquals(4, items.single { it.name == "Dining Chair" }.quantity)

        val shipments = ShipmentTypeParser(parser("shipment_type.xml")).getAllShipmentType()!!
        assertEquals(TransportType.SHIP.value.toLong(), shipments.single { it.name == "LCL" }.transportType)
        assertEquals(4, shipments.map { it.transportType }.toSet().size)

        val checklists = ChecklistParser(parser("checklists.xml")).getAllChecklists()!!
        // address type: general 1, origin 2, destination 3; service: Domestic Moving 1, Storage 7
        assertTrue(checklists.any { it.checklistMasterAddressType == 3 && it.checklistMasterServiceType == 1 })
        assertTrue(checklists.any { it.checklistMasterServiceType == 7 })

        // a language without files of its own gets the unprefixed ones
        assertEquals(rooms.map { it.roomType }, RoomTypeParser(parser("fr_rooms.xml")).getAllRoomTypes()!!.map { it.roomType })
    }
}
