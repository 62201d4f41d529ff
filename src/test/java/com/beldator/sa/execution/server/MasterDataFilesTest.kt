package com.beldator.sa.execution.server

import com.beldator.sa.execution.db.TransportType
import com.beldator.sa.execution.utils.RoomTypeParser
import com.beldator.sa.execution.utils.ShipmentTypeParser
import com.beldator.sa.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.net.URL

/**
 * The master-data files, read the way JobDbHelper reads them. Rooms, items and checklists seeded
 * through the app are shown by data/SeedingTest; here the shipment types and the language-prefixed
 * names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MasterDataFilesTest {

    private val url = StubServer.shared().masterDataUrl

    // JobDbHelper.getXmlParserFor...: url + "/<prefix>name.xml", a non-namespace-aware pull parser
    private fun parser(name: String): XmlPullParser = XmlPullParserFactory.newInstance().newPullParser().apply {
        setInput(URL("$url/$name").openConnection().getInputStream(), "UTF-8")
    }

    @Test
    fun shipmentTypesAndLanguagePrefixedFilesParse() {
        val shipments = ShipmentTypeParser(parser("shipment_type.xml")).getAllShipmentType()!!
        assertEquals(TransportType.SHIP.value.toLong(), shipments.single { it.name == "LCL" }.transportType)
        assertEquals(4, shipments.map { it.transportType }.toSet().size)

        // a language without files of its own gets the unprefixed ones
        assertEquals(RoomTypeParser(parser("rooms.xml")).getAllRoomTypes()!!.map { it.roomType },
                RoomTypeParser(parser("fr_rooms.xml")).getAllRoomTypes()!!.map { it.roomType })
    }
}
