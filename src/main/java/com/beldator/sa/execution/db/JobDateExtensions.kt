package com.beldator.sa.execution.db

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A job date as stored (dd/MM/yyyy) read as a Date, for sorting jobs by date; null when the text
 * is empty or not a date.
 */
fun String?.toDateTime(): Date? {
    if (this.isNullOrEmpty()) return null
    return try {
        SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(this)
    } catch (e: ParseException) {
        null
    }
}
