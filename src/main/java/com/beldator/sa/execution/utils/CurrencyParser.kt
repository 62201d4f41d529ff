/*
 * Walks the parser from its current event to the end of the document. A currency start tag opens a
 * new Curency, and text inside it fills name or remoteId according to the element last opened. The
 * matching end tag adds the currency to the list, and tag names are compared ignoring case.
 */
package com.beldator.sa.execution.utils

import com.beldator.sa.execution.db.Curency

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Reads the currencies of res/xml/currency.xml: one currency element per currency, with its name
 * and remoteId as child elements.
 */
class CurrencyParser(private val parser: XmlPullParser) {

    private val CURRENCY_TAG = "currency"
    private val NAME_TAG = "name"
    private val REMOTE_ID_TAG = "remoteId"

    /**
     * On a parse or IO error, the currencies read so far are returned.
     */
    fun getAllItems(): List<Curency> {
        val currencies = ArrayList<Curency>()
        try {
            var currency: Curency? = null
            var tagName: String? = null
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        tagName = parser.name
                        if (tagName.equals(CURRENCY_TAG, true)) {
                            // A second currency start tag before the end tag replaces the
                            // unfinished currency, which is then lost.
                            currency = Curency()
                        }
                    }
                    XmlPullParser.TEXT -> {
                        val text = parser.text.trim()
                        // Whitespace-only text between elements is skipped, so it never overwrites
                        // a value.
                        if (currency != null && text.isNotEmpty()) {
                            if (tagName.equals(NAME_TAG, true)) {
                                currency.name = text
                            } else if (tagName.equals(REMOTE_ID_TAG, true)) {
                                currency.remoteId = text.toLong()
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name.equals(CURRENCY_TAG, true) && currency != null) {
                            currencies.add(currency)
                            currency = null
                        }
                        // Clearing tagName at every end tag stops text that follows a closed child
                        // from being taken as that child's value.
                        tagName = null
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return currencies
    }
}
