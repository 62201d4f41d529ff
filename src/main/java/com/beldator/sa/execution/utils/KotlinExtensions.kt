/*
 * Shared helpers: decimal input-filter arrays, copying streams into and out of files, a Drive
 * folder test, a blocking WorkManager lookup, string trimming and number checks, and two-decimal
 * truncation or ceiling of numbers. Several helpers also have plain top-level twins under distinct
 * JVM names.
 */
package com.beldator.sa.execution.utils

import android.text.InputFilter
import androidx.work.WorkManager
import com.beldator.sa.execution.fragments.survey.DecimalDigitsInputFilter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.ExecutionException
import kotlin.io.copyTo

/**
 * Each call builds a fresh filter array, while each val below holds one array that every reader
 * shares.
 */
val otherMaxInput = { max: Int -> arrayOf<InputFilter>(DecimalDigitsInputFilter(max, 2)) }
val defaultInput = arrayOf<InputFilter>(DecimalDigitsInputFilter(6, 2))
val volInput = arrayOf<InputFilter>(DecimalDigitsInputFilter(5, 2))
val weightInput = arrayOf<InputFilter>(DecimalDigitsInputFilter(5, 2))

// Getter forms of the filters above, for the callers that call them as functions.
@JvmName("otherMaxInputFactory")
fun getOtherMaxInput() = otherMaxInput

@JvmName("volInputFilters")
fun getVolInput() = volInput

/**
 * Any existing file contents are replaced, and both streams are closed even if copying fails,
 * including the input stream the caller passed in.
 */
@Throws(IOException::class)
fun File.copyInputStreamToFile(inputStream: InputStream) {
    inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}

/**
 * The caller's output stream is also closed once copying ends.
 */
@Throws(IOException::class)
fun File.copyToOutputStream(outputStream: OutputStream) {

    FileInputStream(this).use { input ->
        outputStream.use { output ->
            input.copyTo(output)
            output.flush()
        }

    }
}

fun com.google.api.services.drive.model.File.isDirectory() = mimeType == "application/vnd.google-apps.folder"

/**
 * Blocks the calling thread on the WorkInfo query and returns true as soon as any tagged work is
 * not finished; an interrupted or failed query gives false.
 */
fun WorkManager.isWorkScheduled(tag: String): Boolean {
    var isWorkFound = false
    try {
        val statuses = getWorkInfosByTag(tag).get()
        for (status in statuses) {
            if (!status.state.isFinished) {
                isWorkFound = true
                break
            }
        }
    } catch (e: Exception) {
        if (e is ExecutionException || e is InterruptedException) {
            e.printStackTrace()
        } else {
            throw e
        }
    }
    return isWorkFound
}

fun String.isEmptyOrNullString(): Boolean {
    // Only "" or "null" in any letter case returns true; a single space returns false.
    return this.length == 0 || this.equals("null", ignoreCase = true)
}

fun String?.isNotNullOrBlank() = !this.isNullOrBlank()

/**
 * Clamps end to the length: "hello".bitweenString(2, 10) gives "llo". A start past the length
 * gives "", and a negative start gives the whole string.
 */
fun String.bitweenString(start: Int, end: Int): String {

    if (start > length)
        return ""
    return if (start >= 0 && length >= end)
        substring(start, end)
    else if (start >= 0 && end > length) substring(start, length) else this
}

/**
 * For example, "abcdef".getSubString(3) gives "abc...", which is three characters longer than the
 * limit.
 */
fun String.getSubString(length: Int): String {

    return if (isBlank()) {
        ""
    } else if (this.length > length)
        substring(0, length) + "..."
    else this
}

fun String.isNumber() = toIntOrNull() != null || toFloatOrNull() != null || toDoubleOrNull() != null

// Plain-function forms of the extensions above, for the callers that pass the receiver.
@JvmName("subStringOf")
fun getSubString(text: String, length: Int) = text.getSubString(length)

@JvmName("isNumberText")
fun isNumber(text: String) = text.isNumber()

/**
 * Truncates toward zero using the printed text: 3.14159 splits into "3" and "14", giving 3 + 0.14.
 * For -2.5, "5" is padded to "50", giving -2 - 0.5.
 */
inline fun Double.decimalTwoDigits(): Double {

    val values = toString().split(".")
    val decimal = if (values[1].length > 1) (values[1].substring(0, 2)) else {
        values[1] + "0"
    }.toDouble()



    // The sign is read from the text, so -0.5 splits into "-0" and still subtracts, giving -0.5.
    return if (values[0].startsWith("-")) values[0].toDouble() - decimal / 100 else values[0].toDouble() + decimal / 100

}

inline fun Float.decimalTwoDigits(): Double {

    val values = toString().split(".")
    val decimal = if (values[1].length > 1) (values[1].substring(0, 2)) else {
        values[1] + "0"
    }.toDouble()

    return if (values[0].startsWith("-")) values[0].toDouble() - decimal / 100 else values[0].toDouble() + decimal / 100

}

/**
 * Rounds toward positive infinity starting from the exact binary value: 1.001 becomes 1.01, and
 * -1.009 becomes -1.0.
 */
inline fun Double.decimalTwoDigitsCeiling(): Double {
    return BigDecimal(this).setScale(2, RoundingMode.CEILING).toDouble()
}

inline fun Float.decimalTwoDigitsCeiling(): Double {
    return BigDecimal(this.toDouble()).setScale(2, RoundingMode.CEILING).toDouble()
}

@JvmName("decimalTwoDigitsOf")
fun decimalTwoDigits(value: Double): Double = value.decimalTwoDigits()

@JvmName("decimalTwoDigitsOfFloat")
fun decimalTwoDigits(value: Float): Double = value.decimalTwoDigits()
