/*
 * Builds a list of ShipmentType objects from an XML pull parser. An enclosing road, rail, sea or
 * air tag sets a current TransportType. Every following item inherits it until another transport
 * tag appears. Each item's text becomes its name, and its closing tag adds it to the list with
 * remoteId -1.
 */
package com.beldator.sa.execution.utils

import com.beldator.sa.execution.db.ShipmentType
import com.beldator.sa.execution.db.TransportType
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ShipmentTypeParser(private val parser: XmlPullParser) {

    /**
     * The list is created only on the START_DOCUMENT event, so the parser must sit at the document
     * start. Parse exceptions are printed, and whatever was collected is returned. For example,
     * <road><item>Truck</item></road> yields one entry named Truck whose transportType is ROAD's
     * value.
     */
    fun getAllShipmentType(): ArrayList<ShipmentType>? {
        var shipmentTypes: ArrayList<ShipmentType>? = null
        var openingTag: String? = null
        var item: ShipmentType? = null
        var transportType: TransportType? = null
        try {
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_DOCUMENT -> shipmentTypes = ArrayList()
                    XmlPullParser.START_TAG -> {
                        openingTag = parser.name
                        // Tag names here match case-sensitively, while the item checks for text
                        // and end tags ignore case.
                        when {
                            (openingTag == ROAD_TAG) ->
                                transportType = TransportType.ROAD
                            (openingTag == RAIL_TAG) ->
                                transportType = TransportType.RAIL
                            (openingTag == SEA_TAG) ->
                                transportType = TransportType.SHIP
                            (openingTag == AIR_TAG) ->
                                transportType = TransportType.AIR
                            (openingTag == ITEM_TAG) ->
                                item = ShipmentType()
                        }
                    }
                    // An enclosing transport tag must come before the first item's text, since
                    // transportType is asserted non-null.
                    XmlPullParser.TEXT -> if (openingTag != null && openingTag.equals(ITEM_TAG, ignoreCase = true)) {
                        val shipName = parser.text
                        item!!.name = shipName
                        item.transportType = transportType!!.value.toLong()
                    }
                    XmlPullParser.END_TAG -> {
                        openingTag = parser.name
                        if (openingTag.equals(ITEM_TAG, ignoreCase = true)) {
                            item!!.remoteId = -1
                            shipmentTypes!!.add(item)
                            // Clearing openingTag keeps whitespace text after the closing item tag
                            // from overwriting the name.
                            openingTag = null
                        }
                    }
                }
                event = parser.next()
            }

        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return shipmentTypes
    }

    companion object {
        private val SHIPMENT_TAG = "shipment_types"
        private val ITEM_TAG = "item"
        private val ROAD_TAG = "road"
        private val RAIL_TAG = "rail"
        private val SEA_TAG = "sea"
        private val AIR_TAG = "air"
    }
}
