package com.beldator.sa.execution.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.util.Patterns
import android.view.InputDevice
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.beldator.sa.execution.Constants
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.log.QMLog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.location.places.Place
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.itextpdf.text.pdf.Barcode128
import com.itextpdf.text.pdf.qrcode.EncodeHintType as QrHint
import com.itextpdf.text.pdf.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import com.beldator.sa.execution.db.Insurance
import com.beldator.sa.execution.db.Survey
import com.beldator.sa.execution.html_utils.JobHTMLProvider
import com.beldator.sa.execution.html_utils.SurveyHtmlProvider
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfPageEventHelper
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.tool.xml.XMLWorkerHelper
import com.itextpdf.tool.xml.XMLWorker
import com.itextpdf.tool.xml.XMLWorkerFontProvider
import com.itextpdf.tool.xml.html.CssAppliersImpl
import com.itextpdf.tool.xml.html.Tags
import com.itextpdf.tool.xml.parser.XMLParser
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline
import com.itextpdf.tool.xml.pipeline.end.PdfWriterPipeline
import com.itextpdf.tool.xml.pipeline.html.AbstractImageProvider
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext
import java.io.ByteArrayInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Helpers shared by the whole app: messages, input checks, units, code <-> label pairs, dates,
 * files, codes, small UI helpers and system checks.
 *
 * Unit codes: 1 sq ft, 2 sq mtr (areas), 3 CFT, 4 CBM, 13 CFT gross, 16 CBM gross (volumes),
 * 5 lb, 14 kg (weights), 17 inch, 18 ft, 19 cm (lengths).
 */
object Utils {

    private const val TAG = "Utils"
    const val SHARED_PREF = "com.beldator.sa.execution.SharedPref"

    /** String keys of a textual unit setting; when absent the callers' defaults ("cft", "kg") apply. */
    const val KEY_USER_SETTING_VOLUME_UNIT = "com.beldator.sa.survey.UserSettingVolumeUnit"
    const val KEY_USER_SETTING_WEIGHT_UNIT = "com.beldator.sa.survey.UserSettingWeightUnit"

    /** The running Application, for helpers called without a context. */
    @JvmStatic
    fun appContext(): Context = SurveyApp.mContext

    // ---------------------------------------------------------------------------------------
    // Messages
    // ---------------------------------------------------------------------------------------

    private fun contentView(context: Context?): View? {
        val activity = findActivity(context) ?: return null
        return activity.findViewById(android.R.id.content)
    }

    private fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** Shows msg in a Snackbar over the activity's content, or a Toast when there is none. */
    @JvmStatic
    @JvmOverloads
    fun showMsg(context: Context?, msg: String?, duration: Int = Snackbar.LENGTH_LONG) {
        if (context == null) return
        val view = contentView(context)
        if (view != null) {
            showMsg(view, msg, duration)
        } else {
            Toast.makeText(context, msg ?: "", if (duration == Snackbar.LENGTH_LONG || duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showMsg(context: Context?, resId: Int, duration: Int = Snackbar.LENGTH_LONG) {
        if (context == null) return
        showMsg(context, context.getString(resId), duration)
    }

    /** Shows msg in a Snackbar anchored at view. */
    @JvmStatic
    @JvmOverloads
    fun showMsg(view: View?, msg: String?, duration: Int = Snackbar.LENGTH_LONG) {
        if (view == null) return
        try {
            Snackbar.make(view, msg ?: "", duration).show()
        } catch (e: IllegalArgumentException) {
            // the view is in no layout a Snackbar can sit in
            Toast.makeText(view.context, msg ?: "", Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showMsg(view: View?, resId: Int, duration: Int = Snackbar.LENGTH_LONG) {
        if (view == null) return
        showMsg(view, view.context.getString(resId), duration)
    }

    /** Shows msg in a Snackbar anchored at view, or over the activity when view is null. */
    @JvmStatic
    fun showMsg(activity: Activity?, view: View?, resId: Int) {
        if (view != null) showMsg(view, resId) else showMsg(activity, resId)
    }

    @JvmStatic
    fun showMsg(activity: Activity?, view: View?, msg: String?) {
        if (view != null) showMsg(view, msg) else showMsg(activity, msg)
    }

    /** A Snackbar that stays for duration ms with an OK action that closes it. */
    @JvmStatic
    fun showMsgWithAction(view: View?, msg: String?, duration: Int) {
        if (view == null) return
        try {
            val bar = Snackbar.make(view, msg ?: "", duration)
            bar.setAction(R.string.ok) { bar.dismiss() }
            bar.show()
        } catch (e: IllegalArgumentException) {
            Toast.makeText(view.context, msg ?: "", Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    fun showMsgWithAction(context: Context?, msg: String?, duration: Int) {
        val view = contentView(context)
        if (view != null) showMsgWithAction(view, msg, duration)
        else if (context != null) Toast.makeText(context, msg ?: "", Toast.LENGTH_LONG).show()
    }

    /**
     * An export result: result[0] is the message, result[1] the written file, which the action
     * opens.
     */
    @JvmStatic
    fun showMsgWithAction(view: View?, result: Array<String?>?, duration: Int) {
        if (view == null || result == null || result.isEmpty()) return
        try {
            val bar = Snackbar.make(view, result[0] ?: "", duration)
            val path = if (result.size > 1) result[1] else null
            if (path.isNullOrBlank()) bar.setAction(R.string.ok) { bar.dismiss() }
            else bar.setAction(R.string.ok) { openChooserForFile(view.context, path) }
            bar.show()
        } catch (e: IllegalArgumentException) {
            Toast.makeText(view.context, result[0] ?: "", Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    fun showMsgWithAction(context: Context?, result: Array<String?>?, duration: Int) {
        val view = contentView(context)
        if (view != null) showMsgWithAction(view, result, duration)
        else if (context != null) Toast.makeText(context, result?.firstOrNull() ?: "", Toast.LENGTH_LONG).show()
    }

    /** An error shown as a dialog with an OK button. */
    @JvmStatic
    fun showErrorMsg(context: Context?, msg: String?) {
        alertDialog(context, msg)
    }

    @JvmStatic
    fun alertDialog(context: Context?, msg: String?) {
        if (context == null) return
        MaterialAlertDialogBuilder(context)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // ---------------------------------------------------------------------------------------
    // Input checks and numbers
    // ---------------------------------------------------------------------------------------

    /** True when the text is null, empty or blank. */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.toString().trim().isEmpty()

    @JvmStatic
    fun isEmpty(view: TextView?): Boolean = view == null || isEmpty(view.text)

    @JvmStatic
    fun isEdtEmpty(view: TextView?): Boolean = isEmpty(view)

    /** The field's number, 0 when it is empty or not a number. */
    @JvmStatic
    fun getValueOrZero(view: TextView?): Float = getValueOrZero(view?.text?.toString())

    @JvmStatic
    fun getValueOrZero(text: String?): Float = text?.trim()?.replace(',', '.')?.toFloatOrNull() ?: 0f

    @JvmStatic
    fun parseFloat(text: String?): Float = getValueOrZero(text)

    @JvmStatic
    fun isEmailValid(email: CharSequence?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches()

    /** Several addresses separated by ',' or ';', each valid; empty parts are skipped. */
    @JvmStatic
    fun isMultipleEmailValid(emails: CharSequence?): Boolean {
        if (emails.isNullOrBlank()) return false
        val parts = emails.toString().split(',', ';').map { it.trim() }.filter { it.isNotEmpty() }
        return parts.isNotEmpty() && parts.all { isEmailValid(it) }
    }

    /** Rounds half up to the given number of decimal places. */
    @JvmStatic
    fun round(value: Float, decimalPlace: Int): Float =
        BigDecimal(value.toString()).setScale(decimalPlace, RoundingMode.HALF_UP).toFloat()

    @JvmStatic
    fun round(value: Double, decimalPlace: Int): Double =
        BigDecimal(value.toString()).setScale(decimalPlace, RoundingMode.HALF_UP).toDouble()

    /** Rounds to two decimal places (half up). */
    @JvmStatic
    fun getRoundOffDecimalNum(value: Double): Double =
        if (value.isNaN() || value.isInfinite()) value else round(value, 2)

    @JvmStatic
    fun getRoundOffDecimalNum(value: Float): Float =
        if (value.isNaN() || value.isInfinite()) value else round(value, 2)

    /** Litres to cubic feet. */
    @JvmStatic
    fun convertLToCF(litres: Float): Float = (litres * 0.0353147).toFloat()

    // ---------------------------------------------------------------------------------------
    // Code <-> label pairs over string arrays
    // ---------------------------------------------------------------------------------------

    /** Label of code: codes[i] <-> labels[i]; "" for an unknown code. */
    private fun label(context: Context?, labels: Int, codes: IntArray, code: Int): String {
        val ctx = context ?: return ""
        val arr = ctx.resources.getStringArray(labels)
        val i = codes.indexOf(code)
        return if (i >= 0 && i < arr.size) arr[i] else ""
    }

    /** Code of label (case and surrounding blanks ignored); def when not found. */
    private fun code(context: Context?, labels: Int, codes: IntArray, label: String?, def: Int): Int {
        val ctx = context ?: return def
        if (label == null) return def
        val arr = ctx.resources.getStringArray(labels)
        val i = arr.indexOfFirst { it.trim().equals(label.trim(), ignoreCase = true) }
        return if (i >= 0 && i < codes.size) codes[i] else def
    }

    private fun indexCodes(context: Context?, labels: Int): IntArray {
        val n = context?.resources?.getStringArray(labels)?.size ?: 0
        return IntArray(n) { it }
    }

    private fun oneBased(context: Context?, labels: Int): IntArray {
        val n = context?.resources?.getStringArray(labels)?.size ?: 0
        return IntArray(n) { it + 1 }
    }

    private fun intArray(context: Context?, res: Int): IntArray =
        context?.resources?.getIntArray(res) ?: IntArray(0)

    // Units ------------------------------------------------------------------------------------

    /** String resource of each volume unit, indexed by its code. */
    @JvmField
    val vUnitRes: IntArray = IntArray(17).also {
        it[3] = R.string.CFT; it[4] = R.string.CBM; it[13] = R.string.CFT_gross; it[16] = R.string.CBM_gross
        // codes without a volume label fall back to CFT
        for (i in it.indices) if (it[i] == 0) it[i] = R.string.CFT
    }

    /** String resource of each weight unit, indexed by its code. */
    @JvmField
    val wUnitRes: IntArray = IntArray(15).also {
        it[5] = R.string.LBS; it[14] = R.string.KG
        for (i in it.indices) if (it[i] == 0) it[i] = R.string.KG
    }

    private fun normUnit(s: String?): String = s?.trim()?.removePrefix("(")?.removeSuffix(")")?.trim() ?: ""

    /** Volume unit code of a label (CFT, CBM, CFT gross, CBM gross; also a code as text); 3 when unknown. */
    @JvmStatic
    fun getVolUnitInt(context: Context?, unit: String?): Int {
        val u = normUnit(unit)
        u.toIntOrNull()?.let { if (it == 3 || it == 4 || it == 13 || it == 16) return it }
        val c = code(context, R.array.vol_units, intArray(context, R.array.vol_unit_codes), u, -1)
        if (c != -1) return c
        return when (u.lowercase(Locale.ENGLISH)) {
            "cbm", "m3", "cubic meter", "cubic metre" -> 4
            "cbm gross" -> 16
            "cft gross" -> 13
            else -> 3
        }
    }

    @JvmStatic
    fun getVolUnitStr(context: Context?, unit: Int): String =
        label(context, R.array.vol_units, intArray(context, R.array.vol_unit_codes), unit)

    @JvmStatic
    fun getVolUnitTostrWithBracket(context: Context?, unit: Int): String = "(" + getVolUnitStr(context, unit) + ")"

    /** Weight unit code of a label (KG 14, LBS 5; also a code as text); 14 when unknown. */
    @JvmStatic
    fun getWtUnitInt(context: Context?, unit: String?): Int {
        val u = normUnit(unit)
        u.toIntOrNull()?.let { if (it == 5 || it == 14) return it }
        val c = code(context, R.array.unit_wt, intArray(context, R.array.unit_wt_codes), u, -1)
        if (c != -1) return c
        return when (u.lowercase(Locale.ENGLISH)) {
            "lb", "lbs", "pound", "pounds" -> 5
            else -> 14
        }
    }

    @JvmStatic
    fun getWtUnitStr(context: Context?, unit: Int): String =
        label(context, R.array.unit_wt, intArray(context, R.array.unit_wt_codes), unit)

    /** Unit of a chargeable/net weight: a weight unit label. */
    @JvmStatic
    fun getNetWtUnitStr(context: Context?, unit: Int): String = getWtUnitStr(context, unit)

    /** Length unit code of a label (Inch 17, Feet 18, CM 19); 18 when unknown. */
    @JvmStatic
    fun getLengthUnitInt(context: Context?, unit: String?): Int {
        val u = normUnit(unit)
        u.toIntOrNull()?.let { if (it in 17..19) return it }
        val c = code(context, R.array.dialogue_unit, intArray(context, R.array.dialogue_unit_codes), u, -1)
        if (c != -1) return c
        return when (u.lowercase(Locale.ENGLISH)) {
            "in", "inch", "inches" -> 17
            "cm", "centimeter", "centimetre" -> 19
            else -> 18
        }
    }

    @JvmStatic
    fun getLengthUnitStr(context: Context?, unit: Int): String =
        label(context, R.array.dialogue_unit, intArray(context, R.array.dialogue_unit_codes), unit)

    /** Storage (area/volume) unit code: 1 sq ft, 2 sq mtr, 3 CFT, 4 CBM; 1 when unknown. */
    @JvmStatic
    fun getStorageUnitInt(context: Context?, unit: String?): Int {
        val u = normUnit(unit)
        u.toIntOrNull()?.let { if (it in 1..4) return it }
        return code(context, R.array.storage_units, intArray(context, R.array.storage_unit_codes), u, 1)
    }

    @JvmStatic
    fun getStorageUnitStr(context: Context?, unit: Int): String =
        label(context, R.array.storage_units, intArray(context, R.array.storage_unit_codes), unit)

    /** The area unit matching a volume unit code: sq ft for CFT (3, 13), sq mtr for CBM (4, 16). */
    @JvmStatic
    fun getAreaUnitToStr(context: Context?, unit: Int): String = when (unit) {
        3, 13, 1 -> getStorageUnitStr(context, 1)
        4, 16, 2 -> getStorageUnitStr(context, 2)
        else -> ""
    }

    private fun appPref(context: Context): SharedPreferences =
        context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)

    @JvmStatic
    fun getDefaultVolumeUnitInt(context: Context): Int = appPref(context).getInt(Constants.DEFAULT_VOLUME_UNIT, 3)

    @JvmStatic
    fun getDefaultVolumeUnitStr(context: Context): String = getVolUnitStr(context, getDefaultVolumeUnitInt(context))

    @JvmStatic
    fun getDefaultWeightUnitInt(context: Context): Int = appPref(context).getInt(Constants.DEFAULT_WEIGHT_UNIT, 14)

    @JvmStatic
    fun getDefaultWeightUnitStr(context: Context): String = getWtUnitStr(context, getDefaultWeightUnitInt(context))

    /**
     * A setting of the app's SharedPref file as text. The default unit codes come back as their
     * labels, so they can go straight into getVolUnitInt/getWtUnitInt.
     */
    @JvmStatic
    fun getAppSettingSharedPref(context: Context, key: String): String? {
        val value = appPref(context).all[key]
        return when {
            value is Int && key == Constants.DEFAULT_VOLUME_UNIT -> getVolUnitStr(context, value)
            value is Int && key == Constants.DEFAULT_WEIGHT_UNIT -> getWtUnitStr(context, value)
            key == Constants.DEFAULT_VOLUME_UNIT && value == null -> getVolUnitStr(context, 3)
            key == Constants.DEFAULT_WEIGHT_UNIT && value == null -> getWtUnitStr(context, 14)
            else -> value?.toString()
        }
    }

    /** Three-letter code of the device's currency. */
    @JvmStatic
    fun getLocalCurrencyCode(): String = try {
        java.util.Currency.getInstance(Locale.getDefault()).currencyCode
    } catch (e: Exception) {
        "USD"
    }

    // Pairs ------------------------------------------------------------------------------------

    @JvmStatic
    fun getTransportModeStr(context: Context?, code: Int): String =
        label(context, R.array.transport_mode_types, indexCodes(context, R.array.transport_mode_types), code)

    @JvmStatic
    fun getTransportModeInt(context: Context?, label: String?): Int =
        code(context, R.array.transport_mode_types, indexCodes(context, R.array.transport_mode_types), label, 0)

    @JvmStatic
    fun getServiceStr(context: Context?, code: Int): String =
        label(context, R.array.services_type, oneBased(context, R.array.services_type), code)

    @JvmStatic
    fun getServicesInt(context: Context?, label: String?): Int =
        code(context, R.array.services_type, oneBased(context, R.array.services_type), label, 0)

    @JvmStatic
    fun getSalutationStr(context: Context?, code: Int): String =
        label(context, R.array.salutations, indexCodes(context, R.array.salutations), code)

    @JvmStatic
    fun getSalutationInt(context: Context?, label: String?): Int =
        code(context, R.array.salutations, indexCodes(context, R.array.salutations), label, 0)

    @JvmStatic
    fun getPacketTypeStr(context: Context?, code: Int): String =
        label(context, R.array.packet_types, intArray(context, R.array.packet_type_codes), code)

    /** Packet type code of a label; a label that is no type (the filter's initial "Select") is 9, all types. */
    @JvmStatic
    fun getPacketTypeInt(context: Context?, label: String?): Int =
        code(context, R.array.packet_types, intArray(context, R.array.packet_type_codes), label, 9)

    @JvmStatic
    fun getPacketStatusInStr(context: Context?, code: Int): String =
        label(context, R.array.packet_statuses, indexCodes(context, R.array.packet_statuses), code)

    @JvmStatic
    fun getTaskTypeString(context: Context?, code: Int): String =
        label(context, R.array.task_type, indexCodes(context, R.array.task_type), code)

    @JvmStatic
    fun getTaskTypeInt(context: Context?, label: String?): Int =
        code(context, R.array.task_type, indexCodes(context, R.array.task_type), label, 0)

    /** Job type codes in job_type_codes: 8 and 9 are the job form's multiple pickup / delivery types. */
    @JvmStatic
    fun getJobTypeStr(context: Context?, code: Int): String =
        label(context, R.array.job_types_without_veh, intArray(context, R.array.job_type_codes), code)

    @JvmStatic
    fun getJobTypeInt(context: Context?, label: String?): Int =
        code(context, R.array.job_types_without_veh, intArray(context, R.array.job_type_codes), label, 0)

    @JvmStatic
    fun getStatusStr(context: Context?, code: Int): String =
        label(context, R.array.job_statuses, oneBased(context, R.array.job_statuses), code)

    @JvmStatic
    fun getStatusInt(context: Context?, label: String?): Int =
        code(context, R.array.job_statuses, oneBased(context, R.array.job_statuses), label, 0)

    @JvmStatic
    fun getMilitaryTypeStr(context: Context?, code: Int): String =
        label(context, R.array.military_types, indexCodes(context, R.array.military_types), code)

    @JvmStatic
    fun getMilitaryTypeInt(context: Context?, label: String?): Int =
        code(context, R.array.military_types, indexCodes(context, R.array.military_types), label, 0)

    @JvmStatic
    fun getStorageModeStr(context: Context?, code: Int): String =
        label(context, R.array.storage_mode_array, indexCodes(context, R.array.storage_mode_array), code)

    @JvmStatic
    fun getStorageModeInt(context: Context?, label: String?): Int =
        code(context, R.array.storage_mode_array, indexCodes(context, R.array.storage_mode_array), label, 0)

    @JvmStatic
    fun getStorageFrequencyStr(context: Context?, code: Int): String =
        label(context, R.array.storage_freq_array, indexCodes(context, R.array.storage_freq_array), code)

    @JvmStatic
    fun getStorageFrequencyInt(context: Context?, label: String?): Int =
        code(context, R.array.storage_freq_array, indexCodes(context, R.array.storage_freq_array), label, 0)

    @JvmStatic
    fun getStorageGoodsCategoryStr(context: Context?, code: Int): String =
        label(context, R.array.storage_goods_category, indexCodes(context, R.array.storage_goods_category), code)

    @JvmStatic
    fun getStorageGoodsCategoryInt(context: Context?, label: String?): Int =
        code(context, R.array.storage_goods_category, indexCodes(context, R.array.storage_goods_category), label, 0)

    @JvmStatic
    fun getStorageOpearationTypeTostr(context: Context?, code: Int): String =
        label(context, R.array.storage_operation_types, indexCodes(context, R.array.storage_operation_types), code)

    /**
     * Position of a storage operation type in the storage type spinner of the goods screens:
     * put away offers operations 3, 4, 5 and the pick list 6, 7 (R.array.storage_type_pickList_putAway);
     * received (1) and returned (2) have a single entry.
     */
    @JvmStatic
    fun getStorageTypeSpinnerPosition(context: Context?, storageOperationType: Int): Int = when (storageOperationType) {
        4, 7 -> 1
        5 -> 2
        else -> 0
    }

    // Summary types of the goods screens: constant text <-> int <-> title.
    private val storageSummaryTypes = arrayOf("Goods_Received_Summary", "Goods_Returned_Summary", "putaway_summary", "picklist_summary")

    @JvmStatic
    fun getStorageSummeryTypeToInt(summaryType: String?): Int =
        storageSummaryTypes.indexOfFirst { it.equals(summaryType, ignoreCase = true) }.let { if (it < 0) 0 else it + 1 }

    @JvmStatic
    fun getStorageSummeryTypeToStr(type: Int): String =
        if (type in 1..storageSummaryTypes.size) storageSummaryTypes[type - 1] else storageSummaryTypes[0]

    @JvmStatic
    fun getStorageSummeryTypeConstStrToStr(context: Context?, summaryType: String?): String? {
        val ctx = context ?: return null
        return when (getStorageSummeryTypeToInt(summaryType)) {
            1 -> ctx.getString(R.string.goods_received)
            2 -> ctx.getString(R.string.goods_returned)
            3 -> ctx.getString(R.string.put_away)
            4 -> ctx.getString(R.string.pick_list)
            else -> null
        }
    }

    @JvmStatic
    fun getPartitionTypeStr(context: Context?, code: Int): String =
        label(context, R.array.warehouse_partition_type_array, intArray(context, R.array.warehouse_partition_type_codes), code)

    @JvmStatic
    fun getPartitionTypeInt(context: Context?, label: String?): Int =
        code(context, R.array.warehouse_partition_type_array, intArray(context, R.array.warehouse_partition_type_codes), label, 1)

    @JvmStatic
    fun getPartitionStorageTypeStr(context: Context?, code: Int): String =
        label(context, R.array.bay_type_array, intArray(context, R.array.bay_type_codes), code)

    @JvmStatic
    fun getPartitionStorageTypeInt(context: Context?, label: String?): Int =
        code(context, R.array.bay_type_array, intArray(context, R.array.bay_type_codes), label, 1)

    @JvmStatic
    fun getWarehouseStatusStr(context: Context?, code: Int): String =
        label(context, R.array.warehouse_status_array, intArray(context, R.array.warehouse_status_codes), code)

    @JvmStatic
    fun getWarehouseStatusInt(context: Context?, label: String?): Int =
        code(context, R.array.warehouse_status_array, intArray(context, R.array.warehouse_status_codes), label, 1)

    @JvmStatic
    fun getSymbolTypeStr(context: Context?, code: Int): String =
        label(context, R.array.pkg_cond_symbol_array, indexCodes(context, R.array.pkg_cond_symbol_array), code)

    @JvmStatic
    fun getSymbolTypeInt(context: Context?, label: String?): Int =
        code(context, R.array.pkg_cond_symbol_array, indexCodes(context, R.array.pkg_cond_symbol_array), label, 0)

    @JvmStatic
    fun getTemplateStr(context: Context?, code: Int): String =
        label(context, R.array.templateTypes, oneBased(context, R.array.templateTypes), code)

    @JvmStatic
    fun getTemplateInt(context: Context?, label: String?): Int =
        code(context, R.array.templateTypes, oneBased(context, R.array.templateTypes), label, 1)

    @JvmStatic
    fun getAddressStr(context: Context?, code: Int): String =
        label(context, R.array.checklist_type_array, intArray(context, R.array.checklist_type_codes), code)

    @JvmStatic
    fun getAddressInt(context: Context?, label: String?): Int =
        code(context, R.array.checklist_type_array, intArray(context, R.array.checklist_type_codes), label, -1)

    /** Title of a summary type constant ("Packing_Summary", ...). */
    @JvmStatic
    fun getSummaryTitle(context: Context, summaryType: String?): String {
        val types = context.resources.getStringArray(R.array.summary_type_keys)
        val titles = context.resources.getStringArray(R.array.summary_titles)
        val i = types.indexOfFirst { it.equals(summaryType, ignoreCase = true) }
        return if (i >= 0 && i < titles.size) titles[i] else (summaryType ?: "").replace('_', ' ')
    }

    // ---------------------------------------------------------------------------------------
    // Dates
    // ---------------------------------------------------------------------------------------

    const val APP_DATE_FORMAT = "dd/MM/yyyy"
    const val APP_TIME_FORMAT = "HH:mm"
    const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

    private val isoInputFormats = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    )

    /** Parses an ISO date-time from the server (also "/Date(ms)/"); null when it is none. */
    @JvmStatic
    fun parseIsoDate(iso: String?): Date? {
        if (iso.isNullOrBlank()) return null
        val s = iso.trim()
        if (s.startsWith("/Date(")) {
            val ms = s.removePrefix("/Date(").takeWhile { it.isDigit() || it == '-' }
            return ms.toLongOrNull()?.let { Date(it) }
        }
        val t = if (s.endsWith("Z")) s.dropLast(1) + "+00:00" else s
        for (f in isoInputFormats) {
            try {
                val df = SimpleDateFormat(f, Locale.ENGLISH)
                df.isLenient = false
                val pos = java.text.ParsePosition(0)
                val d = df.parse(t, pos)
                if (d != null && pos.index == t.length) return d
            } catch (e: IllegalArgumentException) {
            }
        }
        return null
    }

    /** "dd/MM/yyyy" -> "yyyy-MM-dd'T'00:00:00" (an ISO text stays ISO); "" when it can't be read. */
    @JvmStatic
    fun getIsoDateString(date: String?): String = getIsoDateString(date, null)

    /** "dd/MM/yyyy" with "HH:mm[:ss]" -> "yyyy-MM-dd'T'HH:mm:ss"; "" when the date can't be read. */
    @JvmStatic
    fun getIsoDateString(date: String?, time: String?): String {
        val d = getDate(date) ?: return parseIsoDate(date)?.let { SimpleDateFormat(ISO_FORMAT, Locale.ENGLISH).format(it) } ?: ""
        val cal = Calendar.getInstance()
        cal.time = d
        if (!time.isNullOrBlank()) {
            val parts = time.trim().split(":")
            val h = parts.getOrNull(0)?.trim()?.toIntOrNull()
            val m = parts.getOrNull(1)?.trim()?.take(2)?.toIntOrNull()
            if (h != null && m != null) {
                cal.set(Calendar.HOUR_OF_DAY, h)
                cal.set(Calendar.MINUTE, m)
                cal.set(Calendar.SECOND, parts.getOrNull(2)?.trim()?.take(2)?.toIntOrNull() ?: 0)
            }
        }
        return SimpleDateFormat(ISO_FORMAT, Locale.ENGLISH).format(cal.time)
    }

    /** ISO date-time -> "dd/MM/yyyy"; null when it can't be read. */
    @JvmStatic
    fun getReadableDate(iso: String?): String? =
        parseIsoDate(iso)?.let { SimpleDateFormat(APP_DATE_FORMAT, Locale.ENGLISH).format(it) }

    /** ISO date-time -> "HH:mm"; null when it can't be read. */
    @JvmStatic
    fun getReadableTime(iso: String?): String? =
        parseIsoDate(iso)?.let { SimpleDateFormat(APP_TIME_FORMAT, Locale.ENGLISH).format(it) }

    /** "dd/MM/yyyy" -> Date, null when it is not such a date. */
    @JvmStatic
    fun getDate(date: String?): Date? {
        if (date.isNullOrBlank()) return null
        return try {
            val df = SimpleDateFormat(APP_DATE_FORMAT, Locale.ENGLISH)
            df.isLenient = false
            val pos = java.text.ParsePosition(0)
            df.parse(date.trim(), pos)?.takeIf { pos.index >= 8 }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * "dd/MM/yyyy" or "dd/MM/yyyy, HH:mm" in the device locale's medium date (and short time)
     * form; text that is not such a date comes back unchanged ("" for null).
     */
    @JvmStatic
    fun getLocalizedDate(date: String?): String {
        if (date.isNullOrBlank()) return ""
        val s = date.trim()
        return try {
            if (s.contains(",")) {
                val df = SimpleDateFormat("$APP_DATE_FORMAT, $APP_TIME_FORMAT", Locale.ENGLISH)
                df.isLenient = false
                val d = df.parse(s) ?: return s
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(d)
            } else {
                val d = getDate(s) ?: return s
                DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(d)
            }
        } catch (e: ParseException) {
            s
        }
    }

    /** An allocation date from the server (ISO) as stored in the app, "dd/MM/yyyy"; "" when unreadable. */
    @JvmStatic
    fun getAllocatnDateFormat(date: String?): String = getReadableDate(date) ?: ""

    /** Now in the given SimpleDateFormat pattern. */
    @JvmStatic
    fun getCurrentDate(pattern: String): String = SimpleDateFormat(pattern, Locale.ENGLISH).format(Date())

    /** Device time for the last-sync label. */
    @JvmStatic
    fun getDeviceTime(): String = SimpleDateFormat("$APP_DATE_FORMAT $APP_TIME_FORMAT", Locale.ENGLISH).format(Date())

    /** A date picker's UTC selection (ms) as "dd/MM/yyyy". */
    @JvmStatic
    fun dtpSelectionTimestampToDate(selection: Long?): String {
        if (selection == null) return ""
        val df = SimpleDateFormat(APP_DATE_FORMAT, Locale.ENGLISH)
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(Date(selection))
    }

    // Signatures -------------------------------------------------------------------------------

    private val signKeys = mapOf(
        "Job_Summary_Summary" to "Job",
        "Packing_Summary" to "Packing",
        "Insurance_Summary" to "Insurance",
        "Feedback_Summary" to "Feedback",
        "Delivery_Note_Summary" to "Delivery",
        "Pre_Packing_Checklist" to "PrePacking",
        "Damage_Report_Summary" to "DamageReport",
        "Handyman_Services_Summary" to "HandymanServices",
        "Additional_Services_Summary" to "AdditionalServices",
        "Move_Instruction_Summary" to "AdditionalServices",
        "Loading_Summary" to "Loading",
        "Unloading_Summary" to "Unloading"
    )

    /**
     * Key of a job signature (JobDataSource.getSign/saveSign) for sign type "Customer" or
     * "Supervisor" and a summary type; "" when the summary type has no such job signature.
     */
    @JvmStatic
    fun setSignConstant(signType: String?, summaryType: String?): String {
        val part = signKeys.entries.firstOrNull { it.key.equals(summaryType, ignoreCase = true) }?.value ?: return ""
        val customer = signType.equals("Customer", ignoreCase = true)
        return when (part) {
            "Job", "Packing" ->
                if (customer) "com.beldator.sa.survey.CustomerSummarySignature$part"
                else "com.beldator.sa.survey.SupervisorSummarySignatnature$part"
            "Loading", "Unloading" ->
                if (customer) "" else "com.beldator.sa.survey.SupervisorSummarySignature$part"
            else ->
                if (customer) "com.beldator.sa.survey.CustomerSummarySignature$part"
                else "com.beldator.sa.survey.SupervisorSummarySignature$part"
        }
    }

    /**
     * Date and time ("dd/MM/yyyy HH:mm") at which the customer's (isCustomer) or supervisor's
     * signature of the summary type was written (its file's time); "" when there is none.
     */
    @JvmStatic
    fun getDateTimeForSignature(job: Job?, summaryType: String?, isCustomer: Boolean): String {
        if (job == null) return ""
        val path: String? = when (summaryType) {
            "Job_Summary_Summary" -> if (isCustomer) job.jobCustSignAbsPath else job.jobSupSignAbsPath
            "Packing_Summary" -> if (isCustomer) job.packingCustSignAbsPath else job.packingSupSignAbsPath
            "Insurance_Summary" -> if (isCustomer) job.insuranceCustSignAbsPath else job.insuranceSupSignAbsPath
            "Feedback_Summary" -> if (isCustomer) job.feedbackCustSignAbsPath else job.feedbackSupSignAbsPath
            "Delivery_Note_Summary" -> if (isCustomer) job.deliveryCustSignAbsPath else job.deliverySupSignAbsPath
            "Pre_Packing_Checklist" -> if (isCustomer) job.prePackingCustSignAbsPath else job.prePackingSupSignAbsPath
            "Damage_Report_Summary" -> if (isCustomer) job.damageReportCustSignAbsPath else job.damageReportSupSignAbsPath
            "Handyman_Services_Summary" -> if (isCustomer) job.handymanServicesCustSignAbsPath else job.handymanServicesSupSignAbsPath
            "Additional_Services_Summary" -> if (isCustomer) job.additionalServicesCustSignAbsPath else job.additionalServicesSupSignAbsPath
            "Loading_Summary" -> if (isCustomer) null else job.loadingSupSignPath
            "Unloading_Summary" -> if (isCustomer) null else job.unLoadingSupSignPath
            else -> null
        }
        if (path.isNullOrBlank()) return ""
        val f = File(path)
        if (!f.exists()) return ""
        return SimpleDateFormat("$APP_DATE_FORMAT $APP_TIME_FORMAT", Locale.ENGLISH).format(Date(f.lastModified()))
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    /**
     * The app's media root, ending with a separator: <external files dir or files dir>/Media/.
     * Signatures live in "Signature/", backups in "Backups/", PDFs in "PDF/", ....
     */
    @JvmStatic
    fun getFilename(context: Context?): String {
        val ctx = context ?: appContext()
        val base = ctx.getExternalFilesDir(null) ?: ctx.filesDir
        val root = File(base, "Media")
        if (!root.exists()) root.mkdirs()
        return root.absolutePath + File.separator
    }

    private val typeDirs = mapOf(
        "pdf" to ("PDF" to ".pdf"),
        "zip" to ("ZIP" to ".zip"),
        "lbl" to ("Labels" to ".pdf"),
        "thm" to ("Thumbnails" to ".jpg"),
        "img" to ("Images" to ".jpg"),
        "bill" to ("Bills" to ".jpg"),
        "docs" to ("Documents" to ".jpg"),
        "sign" to ("Signature" to ".png"),
        "png" to ("Signature" to ".png"),
        "xls" to ("Excel" to ".xls"),
        "xlsx" to ("Excel" to ".xlsx")
    )

    /**
     * A new file path for a file type (pdf, zip, lbl, thm, img, Bill, Docs, sign/png, xls, xlsx)
     * in its folder under getFilename: prefix + "yyyyMMdd_HHmmss" + the type's extension ("_"
     * is put between when the prefix doesn't end with one; an empty prefix is the type's name).
     * A prefix that is a file name with an extension is kept as the name. A name already taken
     * gets "_1", "_2", ... before the extension.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createFile(context: Context?, prefix: String?, type: String?): String {
        val key = (type ?: "img").lowercase(Locale.ENGLISH)
        val (dirName, ext) = typeDirs[key] ?: ("Files" to ".$key")
        val dir = File(getFilename(context) + dirName)
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Can't create $dir")
        val p = prefix ?: ""
        val name = if (p.contains('.') && !p.endsWith("_")) {
            p
        } else {
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            val start = when {
                p.isEmpty() -> key.uppercase(Locale.ENGLISH) + "_"
                p.endsWith("_") -> p
                else -> p + "_"
            }
            start + stamp + ext
        }
        var file = File(dir, name)
        var n = 1
        while (file.exists()) {
            file = File(dir, name.substringBeforeLast('.') + "_" + n++ + "." + name.substringAfterLast('.'))
        }
        return file.absolutePath
    }

    /** Deletes the file at path (if any) so that it can be written again; returns the path. */
    @JvmStatic
    fun overwriteFile(path: String?): String {
        val p = path ?: ""
        val f = File(p)
        if (f.exists()) f.delete()
        f.parentFile?.let { if (!it.exists()) it.mkdirs() }
        return p
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        val f = File(path)
        return f.exists() && f.delete()
    }

    /** Deletes a file or a folder with everything in it. */
    @JvmStatic
    fun deleteDir(dir: File?): Boolean {
        if (dir == null || !dir.exists()) return false
        return dir.deleteRecursively()
    }

    @JvmStatic
    fun deleteFileOrDirectory(file: File?): Boolean = deleteDir(file)

    @JvmStatic
    fun deleteFileOrDirectory(path: String?): Boolean = if (path == null) false else deleteDir(File(path))

    /**
     * Deletes the summary PDF and ZIP in the summary folder that are named after no job
     * ("Summary.pdf", "Summary.zip").
     */
    @JvmStatic
    fun deleteSummeryPdfAndZip(context: Context?, folderPath: String) {
        deleteFile(folderPath + "Summary.pdf")
        deleteFile(folderPath + "Summary.zip")
    }

    /**
     * Deletes every summary PDF and ZIP named after one job (see DeleteAllSummeryPdfAndZipTask).
     */
    @JvmStatic
    fun deleteSummeryPdfAndZipFile(folderPath: String, name: String, mobNo: String, id: Long) {
        val path = kotlin.jvm.internal.Ref.ObjectRef<String>()
        path.element = folderPath
        com.beldator.sa.execution.db.DeleteAllSummeryPdfAndZipTask(path, name, mobNo, id).execute()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        dst.parentFile?.let { if (!it.exists()) it.mkdirs() }
        FileInputStream(src).use { input -> FileOutputStream(dst).use { output -> input.copyTo(output) } }
    }

    /** Size of the file in KB (1024 bytes, rounded up); 0 when it doesn't exist. */
    @JvmStatic
    fun getFileSize(path: String?): Int {
        if (path.isNullOrBlank()) return 0
        val f = File(path)
        return if (f.exists()) ((f.length() + 1023) / 1024).toInt() else 0
    }

    @JvmStatic
    fun getMimeType(context: Context, uri: Uri): String? {
        return if (uri.scheme == "content") {
            context.contentResolver.getType(uri)
        } else {
            val ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext?.lowercase(Locale.ENGLISH))
        }
    }

    @JvmStatic
    fun isCSVType(mimeType: String?): Boolean {
        if (mimeType == null) return false
        return mimeType.equals("text/csv", true) || mimeType.equals("text/comma-separated-values", true) ||
            mimeType.equals("application/csv", true) || mimeType.equals("text/x-csv", true)
    }

    /** The file names (without folders) of the photos, joined with ", "; null when there are none. */
    @JvmStatic
    fun getAllFileNames(photos: List<Photo>?): String? {
        val names = photos?.mapNotNull { it.photo_abs_name }?.filter { it.isNotBlank() } ?: return null
        if (names.isEmpty()) return null
        return names.joinToString(", ") { File(it).name }
    }

    /** The path of the first photo's file; null when there is none. */
    @JvmStatic
    fun getPhotoAbsPath(photos: List<Photo>?): String? =
        photos?.firstOrNull { !it.photo_abs_name.isNullOrBlank() }?.photo_abs_name

    /** Opens the file with an app chosen by the user. */
    @JvmStatic
    fun openChooserForFile(context: Context?, path: String?) {
        if (context == null || path.isNullOrBlank()) return
        val file = File(path)
        if (!file.exists()) {
            showMsg(context, R.string.file_not_found)
            return
        }
        val uri = try {
            FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file)
        } catch (e: IllegalArgumentException) {
            Uri.fromFile(file)
        }
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ENGLISH)) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(Intent.createChooser(intent, file.name).addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            showMsg(context, R.string.file_failed)
        }
    }

    /** Appends one request/response line to the web service log (Logs/ws_log.txt under getFilename). */
    @JvmStatic
    fun writeLog(url: String?, request: String?, response: String?) {
        try {
            val dir = File(getFilename(null) + "Logs")
            if (!dir.exists()) dir.mkdirs()
            val line = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()) +
                " URL: " + url + "\nRequest: " + request + "\nResponse: " + response + "\n\n"
            File(dir, "ws_log.txt").appendText(line)
        } catch (e: Exception) {
            QMLog.logException(e, TAG, "Can't write log")
        }
    }

    @JvmStatic
    fun bitmapToBase64String(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    // ---------------------------------------------------------------------------------------
    // Codes
    // ---------------------------------------------------------------------------------------

    private fun bitmapOf(w: Int, h: Int, black: (Int, Int) -> Boolean): Bitmap {
        val pixels = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) pixels[y * w + x] = if (black(x, y)) Color.BLACK else Color.WHITE
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, w, 0, 0, w, h)
        return bmp
    }

    private fun qrCode(text: String?, width: Int, height: Int): Bitmap? {
        if (text.isNullOrEmpty()) return null
        return try {
            val hints = HashMap<QrHint, Any>()
            hints[QrHint.CHARACTER_SET] = "UTF-8"
            val m = QRCodeWriter().encode(text, width, height, hints)
            // renderResult marks dark modules with 0
            bitmapOf(m.width, m.height) { x, y -> m.get(x, y).toInt() == 0 }
        } catch (e: Exception) {
            QMLog.logException(e, TAG, "Can't encode $text")
            null
        }
    }

    private fun code128(text: String?, width: Int, height: Int): Bitmap? {
        if (text.isNullOrEmpty()) return null
        return try {
            val bars = Barcode128.getBarsCode128Raw(Barcode128.getRawText(text, false))
            val modules = bars.sumOf { it.toInt() } + 20
            val scale = (width / modules).coerceAtLeast(1)
            val w = modules * scale
            val black = BooleanArray(w)
            var x = 10 * scale
            for ((i, b) in bars.withIndex()) {
                val n = b * scale
                if (i % 2 == 0) for (k in x until x + n) black[k] = true
                x += n
            }
            bitmapOf(w, height.coerceAtLeast(1)) { px, _ -> black[px] }
        } catch (e: Exception) {
            QMLog.logException(e, TAG, "Can't encode $text")
            null
        }
    }

    /** QR code of text, width x height; a white image when there is nothing to code. */
    @JvmStatic
    fun generateQRCode(text: String?, width: Int, height: Int): Bitmap =
        qrCode(text, width, height) ?: bitmapOf(width.coerceAtLeast(1), height.coerceAtLeast(1)) { _, _ -> false }

    /** Code 128 bar code of text, about width x height; a white image when there is nothing to code. */
    @JvmStatic
    fun generateBarCode(text: String?, width: Int, height: Int): Bitmap =
        code128(text, width, height) ?: bitmapOf(width.coerceAtLeast(1), height.coerceAtLeast(1)) { _, _ -> false }

    /** QR code of a label's text (400 x 400). */
    @JvmStatic
    fun generateQRCode(context: Context?, text: String?): Bitmap = generateQRCode(text, 400, 400)

    /** Code 128 bar code of a label's text (about 400 x 100). */
    @JvmStatic
    fun generateBarCode(context: Context?, text: String?): Bitmap = generateBarCode(text, 400, 100)

    /** A new unique id for a scan label. */
    @JvmStatic
    fun generateScanId(): String = UUID.randomUUID().toString().replace("-", "").substring(0, 12).uppercase(Locale.ENGLISH)

    /** A new numeric id for a scan label (milliseconds since 2000). */
    @JvmStatic
    fun generateScanIntId(): Long = System.currentTimeMillis() - 946684800000L

    /**
     * The text coded on a label: the packet's scan id (or its label) for a packet, else the
     * object's own text (vehicle/allocation).
     */
    @JvmStatic
    fun getCustomerAndPacketInfo(context: Context?, jobId: Long, packet: Any?, other: Any?): String {
        val p = packet ?: other
        if (p is Packet) return if (!p.packetScanId.isNullOrBlank()) p.packetScanId!! else (p.label ?: "")
        return p?.toString() ?: ""
    }

    // ---------------------------------------------------------------------------------------
    // UI helpers
    // ---------------------------------------------------------------------------------------

    @JvmStatic
    @JvmOverloads
    fun hideSoftKeyboard(activity: Activity?, view: View? = null) {
        if (activity == null) return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val v = view ?: activity.currentFocus ?: activity.window?.decorView ?: return
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /** Opens a view with a height animation. */
    @JvmStatic
    fun expand(v: View) {
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY).let { if ((v.parent as? View)?.width ?: 0 == 0) View.MeasureSpec.UNSPECIFIED else it },
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val target = v.measuredHeight
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a = object : Animation() {
            override fun applyTransformation(t: Float, tr: Transformation?) {
                v.layoutParams.height = if (t == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (target * t).toInt().coerceAtLeast(1)
                v.requestLayout()
            }

            override fun willChangeBounds() = true
        }
        a.duration = (target / v.context.resources.displayMetrics.density).toLong().coerceIn(100, 400)
        v.startAnimation(a)
        // without a running animation loop (no window) the end state is set at once
        if (v.windowToken == null) {
            v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            v.requestLayout()
        }
    }

    /** Closes a view with a height animation, then hides it. */
    @JvmStatic
    fun collapse(v: View) {
        val initial = v.measuredHeight
        val a = object : Animation() {
            override fun applyTransformation(t: Float, tr: Transformation?) {
                if (t == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initial - (initial * t).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds() = true
        }
        a.duration = (initial / v.context.resources.displayMetrics.density).toLong().coerceIn(100, 400)
        v.startAnimation(a)
        if (v.windowToken == null) v.visibility = View.GONE
    }

    /** Removes the inner padding of a SearchView's edit frame. */
    @JvmStatic
    fun setSearchViewPadding(searchView: SearchView) {
        val frame = searchView.findViewById<View>(androidx.appcompat.R.id.search_edit_frame)
        (frame?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.leftMargin = 0
            it.marginStart = 0
            frame.layoutParams = it
        }
        val plate = searchView.findViewById<View>(androidx.appcompat.R.id.search_src_text)
        plate?.setPadding(0, plate.paddingTop, 0, plate.paddingBottom)
    }

    /** Action bar with a back arrow and the given title. */
    @JvmStatic
    fun setActionBarForOnFocused(actionBar: ActionBar, title: String?) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.title = title
    }

    /** Number of 180dp columns that fit the screen width (at least 1). */
    @JvmStatic
    fun calculateNoOfColumns(context: Context?): Int {
        if (context == null) return 1
        val dm = context.resources.displayMetrics
        val dpWidth = dm.widthPixels / dm.density
        return (dpWidth / 180).toInt().coerceAtLeast(1)
    }

    /** Puts the list item at position into a drop-down field (AutoCompleteTextView) without filtering. */
    @JvmStatic
    fun setAutocompleteSelection(view: AutoCompleteTextView?, position: Int) {
        if (view == null) return
        val adapter = view.adapter ?: return
        if (position < 0 || position >= adapter.count) return
        view.setText(adapter.getItem(position)?.toString(), false)
        view.listSelection = position
    }

    @JvmStatic
    fun setAutocompleteSelection(position: Int, view: AutoCompleteTextView?) = setAutocompleteSelection(view, position)

    /** Puts text into a drop-down field when its list holds it (case ignored). */
    @JvmStatic
    fun setAutocompleteSelection(view: AutoCompleteTextView?, text: String?) {
        if (view == null || text == null) return
        val adapter = view.adapter
        if (adapter != null) {
            for (i in 0 until adapter.count) {
                if (adapter.getItem(i)?.toString().equals(text, ignoreCase = true)) {
                    setAutocompleteSelection(view, i)
                    return
                }
            }
        }
        view.setText(text, false)
    }

    /** Selects the spinner item whose text is value (case ignored); nothing when absent. */
    @JvmStatic
    fun setValueInSpinner(value: String?, spinner: Spinner?) {
        if (value == null || spinner == null) return
        val adapter = spinner.adapter ?: return
        for (i in 0 until adapter.count) {
            if (adapter.getItem(i)?.toString()?.trim().equals(value.trim(), ignoreCase = true)) {
                spinner.setSelection(i)
                return
            }
        }
    }

    /** Shows a settings fragment in HomeActivity's content frame. */
    @JvmStatic
    fun navigation_settings_fragment(fragment: Fragment?, activity: FragmentActivity?) {
        if (fragment == null || activity == null) return
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Connected mode shows the synchronisation screen and hides the master-data screens (the
     * company server supplies them); stand-alone mode the other way round.
     */
    @JvmStatic
    fun navigation_settings_options_visibility(menu: Menu?, connected: Boolean) {
        if (menu == null) return
        menu.findItem(R.id.nav_Sync_Settings)?.isVisible = connected
        for (id in intArrayOf(R.id.nav_packing, R.id.nav_goods, R.id.nav_pet, R.id.nav_vehicle, R.id.nav_resource_allocation, R.id.nav_checklist, R.id.nav_services)) {
            menu.findItem(id)?.isVisible = !connected
        }
    }

    /** Html text; parts joined with " - ", the first in bold. */
    @JvmStatic
    fun getSpannableHtml(vararg parts: String?): Spanned {
        val list = parts.filter { !it.isNullOrBlank() }.map { TextUtils.htmlEncode(it) }
        val html = list.mapIndexed { i, s -> if (i == 0) "<b>$s</b>" else s }.joinToString(" - ")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else @Suppress("DEPRECATION") Html.fromHtml(html)
    }

    /** Black or white, whichever reads better on the background colour. */
    @JvmStatic
    fun getFontColor(background: Int): Int {
        val lum = (0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background)) / 255
        return if (lum > 0.5) Color.BLACK else Color.WHITE
    }

    /** "#RRGGBB" of a colour. */
    @JvmStatic
    fun colorToHex(color: Int): String = String.format("#%06X", 0xFFFFFF and color)

    /** Logs which screen/content the user opened (analytics). */
    @JvmStatic
    fun setAnalysisContent(context: Context?, content: String?, screen: String?) {
        QMLog.d("Analytics", "$screen: $content")
    }

    // ---------------------------------------------------------------------------------------
    // System
    // ---------------------------------------------------------------------------------------

    /**
     * The device's Android id. Where the system gives none, an id made once on this device and
     * kept in the app's settings stands for it.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceID(context: Context?): String {
        val ctx = context ?: return ""
        val id = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        if (!id.isNullOrBlank()) return id
        val prefs = appPref(ctx)
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().replace("-", "").substring(0, 16).also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }

    private const val KEY_DEVICE_ID = "com.beldator.sa.survey.GeneratedDeviceID"

    /** True when a network is up; otherwise, when showMessage, tells the user. */
    @JvmStatic
    @JvmOverloads
    fun isConnectingToInternet(context: Context?, showMessage: Boolean = false): Boolean {
        val ctx = context ?: return false
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var connected = false
        if (cm != null) {
            @Suppress("DEPRECATION")
            connected = cm.activeNetworkInfo?.isConnected == true
            if (!connected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val caps = cm.getNetworkCapabilities(cm.activeNetwork)
                connected = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            }
        }
        if (!connected && showMessage) showMsg(ctx, R.string.internet_con_not_available)
        return connected
    }

    /** True when Google Play services answer SUCCESS. */
    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context?): Boolean {
        val ctx = context ?: return false
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun isDebug(context: Context?): Boolean = SystemUtils.isDebug(context)

    /**
     * Starts the local backup alarm: LocalBackupReceiver once a day (request code 1133; 1122 is
     * the login reminder alarm, which UserVerificationActivity cancels). Marks the backup services
     * as started (IsBackupServiceStarted, default preferences) so HomeActivity doesn't start them
     * again; a restore from Drive removes the mark.
     */
    @JvmStatic
    fun startLocalBackUpService(context: Context?) {
        val ctx = context?.applicationContext ?: return
        val intent = Intent().setClassName(ctx, "com.beldator.sa.execution.google_drive.LocalBackupReceiver")
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        val pending = PendingIntent.getBroadcast(ctx, 1133, intent, flags)
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        am.cancel(pending)
        am.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_DAY, pending
        )
        @Suppress("DEPRECATION")
        android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit()
            .putBoolean("com.beldator.sa.survey.IsBackupServiceStarted", true).apply()
    }

    /** The listener that sends this device's position to the company server (GetLocationUpdate). */
    private var locationPolling: android.location.LocationListener? = null

    /**
     * Re-reads the location polling interval (SurveyTimeFrameInMinute) and, when it changed
     * (IsNewInterval) or force, clears the flag and polls the position at the new interval,
     * sending each fix to the company server (GetLocationUpdate). An interval of 0 stops it.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun updateLocationPolling(context: Context?, force: Boolean) {
        val ctx = context?.applicationContext ?: return
        val prefs = ctx.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
        if (force || prefs.getBoolean("IsNewInterval", false)) {
            val interval = prefs.getInt("SurveyTimeFrameInMinute", 0)
            QMLog.d(TAG, "Location polling interval: $interval min")
            prefs.edit().putBoolean("IsNewInterval", false).apply()
            val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager ?: return
            locationPolling?.let { lm.removeUpdates(it) }
            locationPolling = null
            val server = prefs.getString("com.beldator.sa.survey.ServerAddress", null)
            if (interval <= 0 || server.isNullOrBlank() || androidx.core.content.ContextCompat.checkSelfPermission(ctx,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) return
            val listener = android.location.LocationListener { location ->
                com.beldator.sa.execution.ws.json.JSONService(ctx, true, object : com.beldator.sa.execution.ws.json.JSONServiceEvents {
                    override fun Starting() {}
                    override fun Completed(operationResult: com.beldator.sa.execution.ws.json.OperationResult<*>?) {}
                }).getLocationUpdateAsync(server, getDeviceID(ctx), location.latitude, location.longitude)
            }
            locationPolling = listener
            lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, interval * 60_000L, 0f, listener, android.os.Looper.getMainLooper())
        }
    }

    /**
     * Address fields of a picked place, looked up by its coordinates: 0 address, 1 city, 2 state,
     * 3 country, 4 zip, 5 latitude, 6 longitude. Where the Geocoder finds nothing, the place's own
     * address stands and the other text fields are "".
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getLocationByCoordinates(context: Context?, place: Place): HashMap<Int, String> {
        val latLng = place.latLng
        val fields = HashMap<Int, String>()
        var address: Address? = null
        if (context != null && latLng != null) {
            @Suppress("DEPRECATION")
            address = Geocoder(context, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
        }
        val line = address?.let { a -> (0..a.maxAddressLineIndex).mapNotNull { a.getAddressLine(it) }.joinToString(", ") }
        fields[0] = if (!line.isNullOrBlank()) line else (place.address?.toString() ?: "")
        fields[1] = address?.locality ?: address?.subAdminArea ?: ""
        fields[2] = address?.adminArea ?: ""
        fields[3] = address?.countryName ?: ""
        fields[4] = address?.postalCode ?: ""
        fields[5] = (latLng?.latitude ?: 0.0).toString()
        fields[6] = (latLng?.longitude ?: 0.0).toString()
        return fields
    }

    /**
     * Scan with an external scanner when one (a keyboard-type input device) is attached,
     * else with the camera.
     */
    @JvmStatic
    fun useScannerDevice(context: Context?, callback: ScannableCallback, requestCode: Int, isMultiScan: Boolean) {
        if (hasExternalScanner()) callback.openScanner(requestCode, isMultiScan)
        else callback.openCamera(requestCode, isMultiScan)
    }

    private fun hasExternalScanner(): Boolean {
        for (id in InputDevice.getDeviceIds()) {
            val d = InputDevice.getDevice(id) ?: continue
            if (d.isVirtual) continue
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !d.isExternal) continue
            if (d.sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD &&
                d.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC) return true
        }
        return false
    }

    /**
     * Title of a missing packet number in the packet form's replace menu: the first entry of
     * labels (R.array.packet_labels) and the number, e.g. "Packet 3"; the bare number without one.
     */
    @JvmStatic
    fun createPacketLabel(number: Int, labels: Array<String>): String =
        if (labels.isEmpty()) number.toString() else labels[0] + " " + number

    /** "Label (vol)" for a packet label with its volume; the unit volume wins when set. */
    @JvmStatic
    fun getLabelWithVolume(vol: Float, unitVol: Float): String {
        val v = if (unitVol > 0f) unitVol else vol
        return if (v > 0f) String.format(Locale.ENGLISH, "%.2f", v) else ""
    }

    /** Splits a level moniker ("A-1-2") by the delimiter. */
    @JvmStatic
    fun findDStr(text: String?, delimiter: String): Array<String> {
        if (text.isNullOrEmpty()) return arrayOf()
        return text.split(delimiter).toTypedArray()
    }

    // ---------------------------------------------------------------------------------------
    // Summaries: createJobSummaryPDF, createSummaryZip, createSurveySummaryPDF/Zip,
    // createSurveyZip (summaries part)
    // ---------------------------------------------------------------------------------------

    // ---- Summary reports: job/survey summary as PDF and ZIP (summary part) ----

    /**
     * Writes the HTML summary of [job] as a PDF (iText 5 with PdfPageHendler's header/footer) into
     * [file], or, when [file] is a directory, into a file named after the summary and customer in
     * it. Returns the PDF, or null when there is no job or summary type.
     */
    @JvmStatic
    @Throws(IOException::class, DocumentException::class)
    fun createJobSummaryPDF(file: File, context: Context, job: Job?, summaryType: String?, includeVolume: Boolean,
                            goodsId: Long, deliveryId: Long, isAllDeliveryNote: Boolean, deliveryType: Int,
                            hideHeader: Boolean, hideFooter: Boolean, pktInPkt: Boolean, shLBHUnits: Boolean): File? {
        if (job == null || summaryType == null) return null
        val html = summaryProvider(context, job).getSummaryForType(summaryType, true, includeVolume, true,
            deliveryId, goodsId, isAllDeliveryNote, hideHeader, hideFooter, pktInPkt, shLBHUnits)
        val pdf = if (file.isDirectory) File(file, summaryFileName(context, job, summaryType, deliveryType) + ".pdf") else file
        val format = context.getSharedPreferences(SUMMARY_PREF, Context.MODE_PRIVATE)
            .getInt("com.beldator.sa.survey.InventoryFormat", 0)
        val pageEvent = try {
            PdfPageHendler(context, job, summaryType, format, hideHeader, hideFooter)
        } catch (e: Exception) {
            QMLog.Log.e("Utils", "summary header/footer: $e")
            null
        }
        writeHtmlPdf(pdf, html, pageEvent)
        return pdf
    }

    /**
     * Writes the HTML summary of [job] with its photos and signatures (under img/) into a ZIP: [file]
     * itself, or, when [file] is a directory, a ZIP named after the summary and customer in it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createSummaryZip(file: File, context: Context, job: Job, summaryType: String?, includeVolume: Boolean,
                         goodsId: Long, deliveryId: Long, isAllDeliveryNote: Boolean, deliveryType: Int,
                         hideHeader: Boolean, hideFooter: Boolean, pktInPkt: Boolean, shLBHUnits: Boolean): File? {
        if (summaryType == null) return null
        val html = summaryProvider(context, job).getSummaryForType(summaryType, false, includeVolume, false,
            deliveryId, goodsId, isAllDeliveryNote, hideHeader, hideFooter, pktInPkt, shLBHUnits)
        val name = summaryFileName(context, job, summaryType, deliveryType)
        val images = ArrayList<File>()
        job.packets?.forEach { packet -> packet.photos.filter { it.isSelected }.forEach { p -> p.photo_abs_name?.let { images.add(File(it)) } } }
        summarySignFiles(job).forEach { images.add(it) }
        val app = context.applicationContext as SurveyApp
        app.mDeliveryNoteDataSource.getDeliveryNote(deliveryId)?.let { listOfNotNull(it.custSign, it.supSign).forEach { p -> images.add(File(p)) } }
        app.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)?.let { listOfNotNull(it.customerSignAbsPath, it.supervisorSignAbsPath).forEach { p -> images.add(File(p)) } }
        val zip = if (file.isDirectory) File(file, "$name.zip") else file
        writeHtmlZip(zip, "$name.html", html, images)
        return zip
    }

    /** The survey summary as a PDF, into [file] or a file named after the survey in the directory [file]. */
    @JvmStatic
    @Throws(IOException::class, DocumentException::class)
    fun createSurveySummaryPDF(file: File?, context: Context, survey: Survey, insuranceList: ArrayList<Insurance>?,
                               isClientCopy: Boolean, includeVolume: Int): File? {
        if (file == null) return null
        val html = surveyProvider(context, survey, insuranceList).getHTMLSummary(isClientCopy, includeVolume == 1, true, true)
        val pdf = if (file.isDirectory) File(file, "Survey_Summary_${survey.id}.pdf") else file
        writeHtmlPdf(pdf, html, null)
        return pdf
    }

    /** The survey summary as HTML with its photos under img/, zipped into [file] (or into the directory [file]). */
    @JvmStatic
    fun createSurveySummaryZip(file: File?, context: Context, survey: Survey, insuranceList: ArrayList<Insurance>?,
                               isClientCopy: Boolean, includeVolume: Int): File? {
        if (file == null) return null
        return try {
            val html = surveyProvider(context, survey, insuranceList).getHTMLSummary(isClientCopy, includeVolume == 1, false, false)
            val zip = if (file.isDirectory) File(file, "Survey_Summary_${survey.id}.zip") else file
            // the selected photos and the signature that the HTML links under img/
            val photos = survey.items.orEmpty().flatMap { it.photos } + survey.vehicles.orEmpty().flatMap { it.photos } +
                survey.pets.orEmpty().flatMap { it.photos }
            val images = photos.filter { it.isSelected }.mapNotNull { p -> p.photo_abs_name?.let { File(it) } } +
                File("${getFilename(context)}Signature/Sign_${survey.id}.png")
            writeHtmlZip(zip, "Survey_Summary_${survey.id}.html", html, images)
            zip
        } catch (e: Exception) {
            QMLog.Log.e("Utils", "survey summary zip: $e")
            null
        }
    }

    /** Packs every file under [directory] (paths relative to it) into [zipFile]. */
    @JvmStatic
    @Throws(IOException::class)
    fun createSurveyZip(directory: File, zipFile: File?) {
        if (zipFile == null) return
        ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
            directory.walkTopDown().filter { it.isFile && it != zipFile }.forEach { f ->
                zos.putNextEntry(ZipEntry(f.relativeTo(directory).path))
                f.inputStream().use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
    }

    private const val SUMMARY_PREF = "com.beldator.sa.execution.SharedPref"

    private fun summaryProvider(context: Context, job: Job): JobHTMLProvider {
        val color = context.getSharedPreferences(SUMMARY_PREF, Context.MODE_PRIVATE)
            .getInt("com.beldator.sa.survey.summary_view_background", Constants.DEFAULT_SUMMARY_VIEW_COLOR)
        return JobHTMLProvider(context, job, colorToHex(color), colorToHex(getFontColor(color)))
    }

    private fun surveyProvider(context: Context, survey: Survey, insuranceList: ArrayList<Insurance>?): SurveyHtmlProvider {
        val color = context.getSharedPreferences(SUMMARY_PREF, Context.MODE_PRIVATE)
            .getInt("com.beldator.sa.survey.summary_view_background", Constants.DEFAULT_SUMMARY_VIEW_COLOR)
        return SurveyHtmlProvider(context, survey, insuranceList, colorToHex(color), colorToHex(getFontColor(color)))
    }

    /** "<summary>_<customer>_<mobile>", the pickup note named "Pickup_Summary" as the mail ZIP names it. */
    private fun summaryFileName(context: Context, job: Job, summaryType: String, deliveryType: Int): String {
        val type = if (deliveryType == 1 && summaryType == "Delivery_Note_Summary") "Pickup_Summary" else summaryType
        val name = try { job.getShipperName(context) } catch (e: Exception) { "" }
        val mobile = try { job.getMobileNumber() } catch (e: Exception) { "" }
        return "${type}_${name}_$mobile".replace(Regex("[\\\\/:*?\"<>|]"), "")
    }

    private fun summarySignFiles(job: Job): List<File> = listOfNotNull(
        job.jobCustSignAbsPath, job.jobSupSignAbsPath, job.packingCustSignAbsPath, job.packingSupSignAbsPath,
        job.insuranceCustSignAbsPath, job.insuranceSupSignAbsPath, job.feedbackCustSignAbsPath, job.feedbackSupSignAbsPath,
        job.deliveryCustSignAbsPath, job.deliverySupSignAbsPath, job.prePackingCustSignAbsPath, job.prePackingSupSignAbsPath,
        job.damageReportCustSignAbsPath, job.damageReportSupSignAbsPath,
        job.handymanServicesCustSignAbsPath, job.handymanServicesSupSignAbsPath,
        job.additionalServicesCustSignAbsPath, job.additionalServicesSupSignAbsPath,
        job.loadingSupSignPath, job.unLoadingSupSignPath
    ).map { File(it) }.filter { it.exists() }

    private fun writeHtmlZip(zip: File, htmlName: String, html: String, images: List<File>) {
        ZipOutputStream(FileOutputStream(zip)).use { zos ->
            zos.putNextEntry(ZipEntry(htmlName))
            zos.write(html.toByteArray(Charsets.UTF_8))
            zos.closeEntry()
            images.filter { it.exists() }.distinctBy { it.name }.forEach { img ->
                zos.putNextEntry(ZipEntry("img/" + img.name))
                img.inputStream().use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
    }

    /**
     * Closes the tags that [html] leaves open: those still open inside a tag that ends, and at the
     * end those still open at all. Closing tags without an open one stay as they are.
     */
    private fun closeOpenTags(html: String): String {
        val open = ArrayList<String>()
        val closed = html.replace(Regex("<(/?)(\\w+)[^>]*?(/?)>")) { m ->
            val (end, tag, self) = m.destructured
            val i = open.lastIndexOf(tag)
            when {
                self.isNotEmpty() -> m.value
                end.isEmpty() -> m.value.also { open.add(tag) }
                i < 0 -> m.value
                else -> (open.size - 1 downTo i).joinToString("") { "</${open.removeAt(it)}>" }
            }
        }
        return closed + open.reversed().joinToString("") { "</$it>" }
    }

    /**
     * Lays the summary HTML out on A3 pages with iText's XML worker. The HTML is made well-formed
     * first (no scripts nor links that run them, header cells in rows, closed void tags, tags a page
     * leaves open closed); what the worker still cannot read is written as text.
     */
    private fun writeHtmlPdf(pdf: File, html: String, pageEvent: PdfPageEventHelper?) {
        val xhtml = html.replace(Regex("(?is)<script.*?</script>"), "")
            .replace(Regex("(?is)<a\\b[^>]*\\bonclick=[^>]*>(.*?)</a>"), "$1")
            .replace(Regex("(?i)<!DOCTYPE[^>]*>"), "")
            .replace(Regex("(?is)(<table\\b[^>]*>|<thead>)\\s*((?:<th\\b.*?</th>\\s*)+)"), "$1<tr>$2</tr>")
            .replace(Regex("\"\\s*\"(\\s*/?>)"), "\"$1")
            .replace(Regex("(?i)<(br|hr|img|meta|link|input)\\b([^>]*?)/?>"), "<$1$2/>")
            .let(::closeOpenTags)
            .replace("&nbsp;", "&#160;")
            .replace(Regex("&(?!#?\\w+;)"), "&amp;")
        val document = Document(PageSize.A3, 36f, 36f, 90f, 120f)
        FileOutputStream(pdf).use { out ->
            val writer = PdfWriter.getInstance(document, out)
            pageEvent?.let { writer.pageEvent = it }
            document.open()
            try {
                // XMLWorkerHelper's own pipeline, with an image provider that reads the inline data:
                // images (the signatures)
                val context = HtmlPipelineContext(CssAppliersImpl(XMLWorkerFontProvider())).setAcceptUnknown(true).autoBookmark(true)
                    .setTagFactory(Tags.getHtmlTagProcessorFactory()).setImageProvider(object : AbstractImageProvider() {
                        override fun retrieve(src: String) = if (src.startsWith("data:")) com.itextpdf.text.Image.getInstance(Base64.decode(src.substringAfter(','), Base64.DEFAULT)) else super.retrieve(src)
                        override fun getImageRootPath(): String? = null
                    })
                val pipeline = CssResolverPipeline(XMLWorkerHelper.getInstance().getDefaultCssResolver(true), HtmlPipeline(context, PdfWriterPipeline(document, writer)))
                XMLParser(true, XMLWorker(pipeline, true), Charsets.UTF_8).parse(ByteArrayInputStream(xhtml.toByteArray(Charsets.UTF_8)), Charsets.UTF_8)
            } catch (e: RuntimeException) {
                QMLog.Log.e("Utils", "summary PDF as text: $e")
                val plain = html.replace(Regex("(?is)<(script|style|title)\\b.*?</\\1>"), "")
                val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) android.text.Html.fromHtml(plain, android.text.Html.FROM_HTML_MODE_LEGACY)
                else @Suppress("DEPRECATION") android.text.Html.fromHtml(plain)
                document.add(Paragraph(text.toString()))
            }
            writer.isPageEmpty = false
            document.close()
        }
    }


    // ---------------------------------------------------------------------------------------
    // Labels: createPacketLabel, createPacketLabelPdf, createPacketLabelZip (labels part)
    // ---------------------------------------------------------------------------------------

    /**
     * The labels of one packet (or of all the job's loading packets when packetId is -1) as a PDF
     * in dir, laid out by the label format chosen in the settings (DefaultLabelFormat 0, 1, else 2).
     */
    @JvmStatic
    fun createPacketLabelPdf(dir: File?, context: Context, job: Job?, packetId: Long, type: String?): File? {
        if (dir == null || job == null) return null
        val pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val html = when (pref.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0)) {
            0 -> com.beldator.sa.execution.html_utils.GenAllPacketLabelsHTMLForPdfUtils
                .getHTMLRepresentationForGenerateAllPacketLabel(context, job.id, packetId, 0, type ?: "packet")
            1 -> com.beldator.sa.execution.html_utils.GenAllPacketLabelFormat2HtmlForPdfUtils
                .getHTMLRepresentationForGenerateAllPacketLabel(context, job.id, packetId, type ?: "packet")
            else -> com.beldator.sa.execution.html_utils.GenAllPacketLabelsFormat3ForPdfUtils
                .getHTMLRepresentationForGenerateAllPacketLabel(context, job.id, packetId, type ?: "packet")
        } ?: return null
        dir.mkdirs()
        val file = File(dir, "Labels_" + job.id + (if (packetId > 0) "_$packetId" else "") + ".pdf")
        val document = com.itextpdf.text.Document(com.itextpdf.text.PageSize.A4, 10f, 10f, 10f, 10f)
        FileOutputStream(file).use { out ->
            val writer = com.itextpdf.text.pdf.PdfWriter.getInstance(document, out)
            document.open()
            com.itextpdf.tool.xml.XMLWorkerHelper.getInstance()
                .parseXHtml(writer, document, java.io.StringReader(html))
            document.close()
        }
        return file
    }

    /** The labels as an HTML page packed in a ZIP file in dir (global labels from labels). */
    @JvmStatic
    fun createPacketLabelZip(dir: File?, context: Context, job: Job?, packetId: Long, type: String?,
                             isGlobal: Boolean, labels: ArrayList<com.beldator.sa.execution.db.Label>?): File? {
        if (dir == null || job == null) return null
        val html = com.beldator.sa.execution.html_utils.GenerateAllPacketLabelHtmlUtils
            .getHTMLRepresentationForGenerateAllPacketLabel(context, job.id, packetId, type, isGlobal, labels)
            ?: return null
        dir.mkdirs()
        val name = "Labels_" + job.id + (if (packetId > 0) "_$packetId" else "")
        val file = File(dir, "$name.zip")
        java.util.zip.ZipOutputStream(FileOutputStream(file)).use { zip ->
            zip.putNextEntry(java.util.zip.ZipEntry("$name.html"))
            zip.write(html.toByteArray(Charsets.UTF_8))
            zip.closeEntry()
        }
        return file
    }

}
