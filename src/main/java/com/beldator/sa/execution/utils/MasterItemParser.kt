/*
 * Walks an XmlPullParser event stream once and turns each item element into a MasterItem. Each
 * item is filled from the text of its child elements, and unit attributes and length-unit words
 * are mapped to integer codes. Three pieces of state are shared across events: the list, created
 * on START_DOCUMENT; the current item, replaced at each item start tag; and the last start tag
 * name, which decides where each later text event goes. An item is appended when its end tag
 * arrives, and a parse or I/O error stops the walk and returns whatever was collected.
 */
package com.beldator.sa.execution.utils

import com.beldator.sa.execution.db.MasterItem
import com.beldator.sa.execution.log.QMLog
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Class to parse the item xml file
 * */
class MasterItemParser(private val parser: XmlPullParser) {

    private val ITEM_TAG = "item"
    private val NAME_TAG = "name"
    private val QTY_TAG = "quantity"
    private val VOL_TAG = "volume"
    private val WEIGHT_TAG = "weight"
    private val DENSITY_TAG = "density"
    private val DESC_TAG = "description"

    private val UNIT_ATTR = "unit"
    private val LENGTH = "length"
    private val BREADTH = "breadth"
    private val HEIGHT = "height"
    private val LBH_UNIT = "lbhunit"

    /**
     * The parser must still be positioned at START_DOCUMENT, because only that event creates the
     * list that item end tags add to.
     */
    fun getAllItems(): ArrayList<MasterItem>? {
        var itemsList: ArrayList<MasterItem>? = null
        var item: MasterItem? = null

        // Holds the most recent start tag name and is not cleared on end tags, so text after a
        // closing tag is still matched against it.
        var tag: String? = null
        try {

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {

                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name
                        // Each item start tag begins a fresh MasterItem. Volume and weight tags
                        // must sit inside an item, because their unit is written to the current
                        // item straight away.
                        if (tag!!.equals(ITEM_TAG, ignoreCase = true)) item =
                            MasterItem() else if (tag.equals(VOL_TAG, ignoreCase = true) || tag.equals(
                                WEIGHT_TAG,
                                ignoreCase = true
                            )
                        ) {
                            val unit = parser.getAttributeValue(null, UNIT_ATTR)

                            // Without a unit attribute, the unit fields are left untouched; any
                            // unit other than CBM or KG gets the alternative code.
                            unit?.let {
                                if (tag.equals(VOL_TAG, ignoreCase = true))
                                    item!!.volume_unit =
                                        if (unit.equals("CBM", true)) 4 else 3
                                else
                                    item!!.weight_unit =
                                        if (unit.equals("KG", true)) 14 else 5

                            }
                        }
                    }

                    XmlPullParser.TEXT -> {
                        val text = parser.text
                        QMLog.d("Item names ", "" + text)

                        // trim characters <= ' ' from both ends
                        var start = 0
                        var end = text.length - 1
                        var startWrite = false
                        // Trims characters up to ' ' from both ends. For "  ab  ", start stops at
                        // 2 and end backs off from 5 to 3, then end++ makes it 4, so the slice is
                        // "ab". Text that is all spaces leaves start past end and gives "".
                        while (start <= end) {

                            val spacing = if (!startWrite) text[start] <= ' ' else text[end] <= ' '
                            if (!startWrite) {
                                if (!spacing)
                                    startWrite = true
                                else
                                    start++
                            } else if (!spacing) break
                            else end--


                        }

                        end++
                        val emptySpaceCheckedString = text.subSequence(start, end).toString()

                        // Whitespace between elements trims to empty, so it never overwrites a
                        // field.
                        if (emptySpaceCheckedString.isNotEmpty()) {
                            if (tag!!.equals(QTY_TAG, ignoreCase = true)) {
                                // Quantity defaults to 1 when the text is not a whole number, so
                                // "2.5" stores 1.
                                var count = 1
                                try {
                                    count = emptySpaceCheckedString.toInt()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                                item!!.quantity = count

                            } else if (tag.equals(VOL_TAG, ignoreCase = true) || tag.equals(
                                    WEIGHT_TAG,
                                    ignoreCase = true
                                ) || tag.equals(DENSITY_TAG, ignoreCase = true)
                            ) {
                                // Volume, weight and density are parsed from the raw text rather
                                // than the trimmed string, and fall back to 0 when it is not a
                                // float.
                                var quantity = 0.0f

                                try {
                                    quantity = text.toFloatOrNull() ?: 0f

                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }

                                if (tag.equals(VOL_TAG, ignoreCase = true)) {
                                    item!!.volume = quantity
                                } else if (tag.equals(WEIGHT_TAG, ignoreCase = true)) {
                                    item!!.weight = quantity

                                } else {
                                    // Any tag that reaches this branch is the density tag.
                                    item!!.density = quantity
                                }
                            } else if (tag.equals(NAME_TAG, ignoreCase = true)) {
                                item!!.name = emptySpaceCheckedString
                            } else if (tag.equals(DESC_TAG, ignoreCase = true)) {
                                item!!.description = emptySpaceCheckedString
                            } else if (tag.equals(LENGTH, ignoreCase = true))
                                // Length, breadth and height are likewise parsed from the raw text
                                // and default to 0.
                                item!!.length = text.toFloatOrNull() ?: 0f

                            else if (tag.equals(BREADTH, ignoreCase = true))
                                item!!.breadth = text.toFloatOrNull() ?: 0f

                            else if (tag.equals(HEIGHT, ignoreCase = true))
                                item!!.height = text.toFloatOrNull() ?: 0f

                            else if (tag.equals(LBH_UNIT, ignoreCase = true))
                                // Only Feet, Inch or CM, in any letter case, set a code; any other
                                // word leaves lbhUnit unchanged.
                                when {
                                    emptySpaceCheckedString.equals("Feet", true) -> item!!.lbhUnit = 18
                                    emptySpaceCheckedString.equals("Inch", true) -> item!!.lbhUnit = 17
                                    emptySpaceCheckedString.equals("CM", true) -> item!!.lbhUnit = 19
                                }

                        }//values are present
                    }
                    XmlPullParser.START_DOCUMENT -> itemsList = ArrayList()

                    // Appends the current object. The next item start tag then builds a new one,
                    // so no two list entries share an instance.
                    XmlPullParser.END_TAG -> if (parser.name.equals(
                            ITEM_TAG,
                            ignoreCase = true
                        )
                    ) itemsList!!.add(item!!)
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            // Parse and I/O errors are only printed, and the returned list still holds the items
            // finished before the error.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return itemsList
    }
}
