/*
 * Builds ChecklistMaster rows from pull-parser events in one forward pass. The general, origin and
 * destination tags open a section and record its name and service attribute. Each item tag inside
 * a section starts a row coded from both values, the row takes its question from the item's
 * non-blank text, and the closing item tag adds it to the list. getAddressOrServiceInt turns the
 * section name and service names into integer codes.
 */
package com.beldator.sa.execution.utils

import com.beldator.sa.execution.db.ChecklistMaster
import java.io.IOException
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ChecklistParser(private val parser: XmlPullParser) {
    fun getAllChecklists(): ArrayList<ChecklistMaster>? {
        //we have to collect all the checklist items in this list
        var checklists: ArrayList<ChecklistMaster>? = null
        var t: ChecklistMaster? = null
        var currentChecklist: String? = null
        var servicesGroup: String? = null
        try {
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_DOCUMENT -> {
                        checklists = ArrayList()
                    }
                    XmlPullParser.START_TAG -> when {
                        parser.name.equals(
                            GENERAL_TAG,
                            ignoreCase = true
                        ) || parser.name.equals(
                            ORIGIN_TAG,
                            ignoreCase = true
                        ) || parser.name.equals(DESTINATION_TAG, ignoreCase = true) -> {
                            // Capitalises the tag name, so "origin" becomes "Origin", which is the
                            // form getAddressOrServiceInt matches.
                            currentChecklist =
                                parser.name.lowercase(Locale.ENGLISH).let { it[0].uppercaseChar() + it.substring(1) }
                            servicesGroup = parser.getAttributeValue(null, SERVICE_ATTR)
                        }
                        parser.name.equals(ITEM_TAG, ignoreCase = true) -> {
                            t = ChecklistMaster()
                            // Both values must already be set: an item outside a section, or a
                            // section without a service attribute, makes the !! throw a
                            // NullPointerException that the catches below do not handle.
                            t.checklistMasterAddressType = getAddressOrServiceInt(currentChecklist!!)
                            t.checklistMasterServiceType = getAddressOrServiceInt(servicesGroup!!)

                        }
                    }
                    XmlPullParser.TEXT -> {
                        val textValue = parser.text
                        // Whitespace-only text between tags is skipped. If an item's text arrives
                        // in several events, the last non-blank one wins.
                        if (textValue.trim { it <= ' ' }.isNotEmpty()) t!!.checklistMasterQuestion =
                            textValue
                    }
                    // The same object is added when its item closes; a new one is created only at
                    // the next item tag.
                    XmlPullParser.END_TAG -> if (parser.name.equals(
                            ITEM_TAG,
                            ignoreCase = true
                        )
                    ) checklists!!.add(t!!)
                }
                event = parser.next()
            } // while
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return checklists
    }

    /**
     * Unknown names give 0. Some codes are shared across the two roles, such as "General" and
     * "Domestic Moving" both giving 1.
     */
    private fun getAddressOrServiceInt(titleName: String): Int {
        var nameInt = 0
        when (titleName) {
            "Domestic Moving" -> nameInt = 1
            "Door To Door Export" -> nameInt = 2
            "Destination" -> nameInt = 3
            "Door To Port Export" -> nameInt = 4
            "Storage" -> nameInt = 7
            "Local Moving" -> nameInt = 6
            "General" -> nameInt = 1
            "Origin" -> nameInt = 2
        }
        return nameInt
    }

    companion object {
        private const val GENERAL_TAG = "general"
        private const val ORIGIN_TAG = "origin"
        private const val DESTINATION_TAG = "destination"
        private const val ITEM_TAG = "item"
        private const val SERVICE_ATTR = "service"
    }
}
