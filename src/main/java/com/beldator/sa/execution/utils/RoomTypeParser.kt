/*
 * Reads RoomType entries from an XML pull parser in one forward pass. A room start tag creates a
 * fresh RoomType, text inside roomType and goodsType elements fills its fields, and the room end
 * tag appends it to the list. The list is created only on START_DOCUMENT, so the parser must still
 * be at the document start. On an XML or IO error, the entries gathered up to that point are
 * returned.
 */
package com.beldator.sa.execution.utils

import android.util.Log

import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.RoomType

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Used to get a list of all room types
 */
class RoomTypeParser(private val parser: XmlPullParser) {

    private val ROOM_TAG = "room"
    private val ROOM_TYPE_TAG = "roomType"
    private val GOODS_TYPE_TAG = "goodsType"

    fun getAllRoomTypes(): ArrayList<RoomType>? {
        var roomTypes: ArrayList<RoomType>? = null

        try {
            var tag: RoomType? = null
            var eventType = parser.eventType
            // Holds the last start tag seen, so text after an end tag is still matched against the
            // most recently opened element.
            var tagName: String? = null
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> roomTypes = ArrayList<RoomType>()

                    XmlPullParser.START_TAG -> {
                        tagName = parser.getName()
                        if (tagName!!.equals(ROOM_TAG, true)) {
                            tag = RoomType()
                        }
                        Log.d("RoomTypeParser", "start $tagName")

                    }

                    XmlPullParser.TEXT -> {
                        val text: String = parser.getText()

                        // Ignore whitespace-only text between tags
                        if (text.trim { it <= ' ' }.length != 0) {
                            // Text for roomType or goodsType before any room start tag has no
                            // RoomType to fill and fails at the non-null assertion.
                            if (tagName!!.equals(GOODS_TYPE_TAG, true)) {
                                val goodsType = GoodsType(-1, 0, text)
                                tag!!.goodsType = goodsType
                            } else if (tagName.equals(ROOM_TYPE_TAG, true)) {
                                tag!!.roomType = text
                            }

                            Log.d("RoomTypeParser", "text " + text)
                        }

                    }

                    XmlPullParser.END_TAG -> {
                        if (parser.getName().equals(ROOM_TAG, true)) {
                            // Adds the RoomType currently being filled; the next room start tag
                            // replaces it with a new object, so entries are not shared.
                            roomTypes!!.add(tag!!)
                        }
                        Log.d("RoomTypeParser", "end " + parser.getName())
                    }
                }
                eventType = parser.next()
            }

        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return roomTypes
    }
}
