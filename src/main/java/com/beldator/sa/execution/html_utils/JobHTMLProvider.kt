package com.beldator.sa.execution.html_utils

import android.content.Context
import android.content.SharedPreferences
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import java.util.ArrayList

/**
 * Builds HTML for a job. Holds the rendering state and the HTML fragment strings
 * used for delivery notes and packet tables.
 */
class JobHTMLProvider(
    private val context: Context,
    private val job: Job,
    private val app: SurveyApp,
    private val pref: SharedPreferences
) {

    /**
     * The rendering flags below start false and belong to this instance, so settings made on one
     * provider do not affect another.
     */
    private var useAbsolutePath: Boolean = false
    private var isAllDeliveryNote: Boolean = false
    private var isPdf: Boolean = false
    private var deliveryType: Int = 0
    private var isClient: Boolean = false
    private var isStorage: Boolean = false
    private var includeVol: Boolean = false
    private var isAnyPktInPkt: Boolean = false
    private var jobPacketCount: Long = 0
    /**
     * The default units are val, so they keep these initial values for the whole instance.
     */
    private val defVolUnit: Int = 0
    private val defWtUnit: Int = 0
    private val defVolUnitStr: String = ""
    private val defWtUnitStr: String = ""

    /**
     * Nullable and not set by the constructor, so any reader must handle the case where no note or
     * return has been assigned yet.
     */
    private var deliveryNote: DeliveryNote? = null
    private var goodsRecRet: GoodsReceiveReturn? = null
    private var summaryType: String? = null

    private var HEADER_BACKGROUND_COLOR: String = ""
    /**
     * Starts as an empty list rather than null, so iterating before any notes are added yields no
     * rows.
     */
    private var deliveryNotes: ArrayList<DeliveryNote> = arrayListOf()

    // HTML fragments
    private val BODY_BEGIN = ""
    private val BODY_END = ""
    private val ALIGN_CENTER = ""
    private val ALIGN_LEFT = ""
    private val TABLE_START = ""
    private val THEAD_START = ""
    private val THEAD_END = ""
    private val TH_FORMAT = ""
    private val TABLE_HEAD_FORMAT = ""
    private val HEADER_EXTRA = ""
    private val TR_START = ""
    private val TR_START_GALLERY_ISS = ""
    private val TR_END = ""
    private val TFOOT_START = ""
    private val TFOOT_END = ""
    private val TABLE_END = ""
    private val HEADER_FIVE_COL_FORMAT = ""
    private val HEADER_INSURANCE_FORM_FORMAT = ""
    private val INSURANCE_FORM_FORMAT_DETAIL = ""
    private val ROW_FIVE_COL_FORMAT = ""
    private val ROW_FOUR_COL_FORMAT = ""
    private val ISS_DETAILS_FORMATE = ""
    private val ISS_FORMATE = ""
    /**
     * Unlike the fragments around it, this and the two symbol-header fragments below are var, so
     * they can be replaced after construction. The val fragments stay fixed for the provider's
     * lifetime.
     */
    private var ISS_DETAILS_FORMATE_TWO: String = ""
    private var ISS_SYMBOL_HEADER: String = ""
    private var ISS_SYMBOL_HEADER_AND_DETAIL: String = ""
    private val ISS_FORMATE_PKT_HEADER = ""
    private val ISS_FORMATE_PKT_ROW = ""
    private val ISS_FORMATE_PKT_HEADER_STD = ""
    private val ISS_FORMATE_PKT_ROW_STD = ""
    private val ISS_FORMATE_FOOTER_DETAILS = ""
    private val ISS_FORMATE_END_TABLE = ""
    private val ISS_FORMATE_END = ""
}
