package com.beldator.sa.execution.html_utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

/**
 * Builds the HTML summaries of a job.
 */
class JobHTMLProvider(private val context: Context, private val job: Job) {

    private lateinit var summaryType: String
    private val app: SurveyApp
    private val pref: SharedPreferences
    private var isPdf = false
    private var jobPacketCount: Long = 0
    private var isAnyPktInPkt: Boolean = false
    private var deliveryType: Int = 1
    private var deliveryNote: DeliveryNote? = null
    private var goodsRecRet: GoodsReceiveReturn? = null
    private var isAllDeliveryNote: Boolean = false
    private var includeVol: Boolean = false
    private var isClient: Boolean = false
    private var isStorage: Boolean = false
    private var useAbsolutePath: Boolean = false
    private var deliveryNotes: ArrayList<DeliveryNote>
    private val BODY_BEGIN: String
    private val BODY_END: String
    private val TR_START: String
    private val ISS_DETAILS_FORMATE: String
    private val ISS_FORMATE: String
    private var ISS_DETAILS_FORMATE_TWO: String
    private var ISS_SYMBOL_HEADER: String
    private var ISS_SYMBOL_HEADER_AND_DETAIL: String
    private val ISS_FORMATE_PKT_HEADER: String
    private val ISS_FORMATE_PKT_ROW: String
    private val ISS_FORMATE_FOOTER_DETAILS: String
    private val ISS_FORMATE_END_TABLE: String
    private val ISS_FORMATE_END: String

    fun getDeliveryNotes(): ArrayList<DeliveryNote> {
        return deliveryNotes
    }

    fun setDeliveryNotes(deliveryNotes: ArrayList<DeliveryNote>) {
        this.deliveryNotes = deliveryNotes
    }

    /**
     * Builds the full HTML for one summary type. A deliveryId or goodsId of -1 means no specific
     * delivery note or goods record is requested.
     */
    fun getSummaryForType(type: String,
                          useAbsolutePath: Boolean,
                          includeVolume: Boolean,
                          isPdf: Boolean,
                          deliveryId: Long = -1L,
                          goodsId: Long = -1L,
                          isAllDeliveryNote: Boolean = false,
                          hideHeader: Boolean = false,
                          hideFooter: Boolean = false,
                          pktInpkt: Boolean = false,
                          shLBHUnits: Boolean): String {

        val mPacketDataSource = app.mPacketDataSource
        jobPacketCount = mPacketDataSource.getPacketCountForJob(job.id)
        this.isAllDeliveryNote = isAllDeliveryNote

        this.summaryType = type
        this.useAbsolutePath = useAbsolutePath
        this.includeVol = includeVolume
        // Client copies are only the Packing and Delivery Note summaries generated without volume.
        this.isClient = ((summaryType == "Packing_Summary" && !includeVolume) || (summaryType == "Delivery_Note_Summary" && !includeVolume))
        // Inventory format 1 selects the ISS packing list layout
        val isIssFormat = pref.getInt("com.beldator.sa.survey.InventoryFormat", 0) == 1
        this.isPdf = isPdf
        val mJobDataSource = app.mJobDataSource
        deliveryType = mJobDataSource.getMultiAddressType(job.id)
        val mGoodsReceiveReturnDataSource = app.mGoodsReceiveReturnDataSource
        goodsRecRet = mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)
        val mGoodsTypeDataSource = app.mGoodsTypeDataSource
        // Throws if the job has no enquiry or the enquiry has no goods type, before any HTML is
        // built.
        val goodsType = job.jobEnquiry!!.goods_type!!
        val goodsTypeEnum = mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(goodsType)

        val title: String

        // A multi-address type of 1 gives the pickup receipts title, and any other value gives
        // delivery receipts.
        if (summaryType.equals("Delivery_Note_Summary", ignoreCase = true) && job.id != -1L) {
            if (deliveryType == 1) {
                title = context.getString(R.string.pickup_receipts)
            } else {
                title = context.getString(R.string.delivery_receipts)
            }
        } else if (goodsRecRet != null && (summaryType == "putaway_summary" || summaryType == "picklist_summary")) {
            title = if (summaryType == "putaway_summary") {
                getString(R.string.put_away) + " " + getString(R.string.summary)
            } else {
                getString(R.string.pick_list) + " " + getString(R.string.summary)
            }
        } else {
            title = Utils.getSummaryTitle(context, type)
        }
        if (summaryType == "Packing_Summary" && isIssFormat) {

//<----------START ISS BUILDING----------->>>
            val stringBuilderISS = StringBuilder(ISS_FORMATE)
            addLogo(stringBuilderISS, hideHeader)
            // For service type 7 the second and third values are empty strings, so the
            // mode-of-shipment label and value are left blank.
            isStorage = job.jobEnquiry!!.service_type == 7
            if (isStorage) {
                stringBuilderISS.append(String.format(Locale.ENGLISH,
                        ISS_DETAILS_FORMATE,
                        getString(job.jobEnquiry!!.goods_type).toUpperCase(),"" ,""))
            } else {
                 stringBuilderISS.append(String.format(Locale.ENGLISH,
                        ISS_DETAILS_FORMATE,
                        getString(job.jobEnquiry!!.goods_type).toUpperCase(),
                        "MODE OF SHIPMENT",
                        Utils.getTransportModeStr(context, job.jobEnquiry!!.transport_type).toUpperCase()))
            }

            // This when is used as an expression, so it must cover every AccountType, and a new
            // account type will not compile until it is handled here.
            val customerInfo = when (getAccountType(job.jobCustomerMapping!!)) {
                AccountType.INDIVIDUAL -> addIndividualInfo(StringBuilder(), job.jobCustomerMapping!!)
                AccountType.CORPORATE -> addCorporateInfo(StringBuilder(), job.jobCustomerMapping!!)
                AccountType.AGENT -> addAgentInfo(StringBuilder(), job.jobCustomerMapping!!)
            }

            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#XYZ Name", customerInfo, false)
            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#O_address", (job.jobEnquiry!!.originAddress?.address ?: "") + " " + (job.jobEnquiry!!.originAddress?.city ?: ""), false)
            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#d_address", (job.jobEnquiry!!.destAddress?.address ?: "") + " " + (job.jobEnquiry!!.destAddress?.city ?: ""), false)
            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#job_number", job.jobStringOrderId ?: "", false)

            stringBuilderISS.append(ISS_DETAILS_FORMATE_TWO)
            stringBuilderISS.append(ISS_SYMBOL_HEADER)
            var packetConditionList = app.mPacketConditionDataSource.allPacketActiveConditions
            var packetDescList = packetConditionList.filter { packetCondition -> packetCondition.symbolType == 2 }
            val packetExceptionList = packetConditionList.filter { packetCondition -> packetCondition.symbolType == 0 }
            var packetLocationList = packetConditionList.filter { packetCondition -> packetCondition.symbolType == 1 }
            var symbolsData = ""
            var index = 0

            // Descriptions go four to a line, so getOrNull lets the last row run past the end of
            // the list. With 6 entries, rows start at index 0 and 4, and the second row passes two
            // nulls to getSymbol.
            while (index <= packetDescList.size-1) {
                symbolsData += getSymbol(packetDescList.getOrNull(index), 2) +
                        " " + getSymbol(packetDescList.getOrNull(index + 1), 5) +
                        "  " +
                        getSymbol(packetDescList.getOrNull(index + 2), 5) +
                        " " + getSymbol(packetDescList.getOrNull(index + 3), 5) +
                        " <br>\n"
                index += 4
            }

            var exceptionsData = ""
            index = 0

            // Exceptions use the same four-per-line grouping as descriptions, but with different
            // numbers passed to getSymbol for each column.
            while (index <= packetExceptionList.size-1) {
                exceptionsData += getSymbol(packetExceptionList.getOrNull(index), 2) +
                        " " + getSymbol(packetExceptionList.getOrNull(index + 1), 7) +
                        " " + getSymbol(packetExceptionList.getOrNull(index + 2), 3) +
                        " " + getSymbol(packetExceptionList.getOrNull(index + 3), 7) +
                        " <br>\n"
                index += 4
            }

            var locationData = ""
            // FOR LOOP FOR LOCATION SYMBOLS
            index = 0

            while (index <= packetLocationList.size-1) {
                // Locations go two per line and are numbered from 1. With 3 locations the lines
                // read "1. A 2. B" and "3. C", and no number is printed for the absent fourth
                // entry.
                locationData += "${getSpace(2)} ${if (packetLocationList.getOrNull(index) != null) (index + 1).toString() + "." else ""} <b> ${packetLocationList.getOrNull(index)?.value ?: ""}</b> ${getSpace(8)} ${if (packetLocationList.getOrNull(index + 1) != null) (index + 2).toString() + "." else ""} <b>${packetLocationList.getOrNull(index + 1)?.value ?: ""}</b> <br>\n"
                index += 2
            }

            ISS_SYMBOL_HEADER_AND_DETAIL = ISS_SYMBOL_HEADER_AND_DETAIL.replace("#DESCRIPTION_DATA", symbolsData, false).replace("#EXCEPTION_DATA", exceptionsData, false).replace("#LOCATION_DATA", locationData, false)
            stringBuilderISS.append(ISS_SYMBOL_HEADER_AND_DETAIL)
            stringBuilderISS.append("\n</table><br>\n")

            stringBuilderISS.append(ISS_FORMATE_PKT_HEADER)
            var diondPackets = job.allPackedPackets
            var diamondImage : String? = null
            try {
                val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(app.resources, R.drawable.ic_diamond_blue, app.theme)
                        drawable?.toBitmap()
                    } else {
                        ContextCompat.getDrawable(app, R.drawable.blue_diamond)?.toBitmap()
                    }

                // The icon is redrawn onto a blank bitmap of the same size through a SRC_ATOP
                // filter, so its opaque pixels turn #008000 and transparent ones stay clear.
                val bitmapResult = Bitmap.createBitmap(bitmap!!.width, bitmap.height, bitmap.config) //Create a new image bitmap and attach a brand new canvas to it

                val canvas = Canvas(bitmapResult)

                val matrix = Matrix()

                val paint = Paint()

                // Specify the color to apply to the bitmap
                paint.colorFilter = PorterDuffColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.SRC_ATOP)

                canvas.drawBitmap(bitmap,matrix,paint)
                diamondImage = Utils.bitmapToBase64String(bitmapResult)
                bitmap.recycle()
                bitmapResult.recycle()
            }catch (e :java.lang.Exception){
                diamondImage = null
            }
            for (packet in diondPackets) {
                val photo = app.mPhotoDataSource.getPhotoByPkt(packet.id)
                var url: String? = null
                var securityIcon = ""
                if (photo != null) {
                    url = ImageCreator.getBase64Image(photo.photo_abs_name)
                }
                // The camera icon is added only when the photo could be encoded to base64.
                url?.let {
                    securityIcon = "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,${it}\"\">"
                }
                var isValue = ""
                if (packet.isValuable == 1 && diamondImage != null) {
                    isValue = "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${diamondImage}\"\">"
                }
                var packingType = app.mPackingTypeDataSource.getPackintTypeSortVal(packet.packingType)
                // Falls back to the stored packing type, or to an empty string when that is also
                // null.
                if (packingType == null) {
                    packingType = packet.packingType ?: ""
                }
                val label = packet.label
                var article = ""
                if (shLBHUnits) {
                    // Dimensions are shown only if at least one of L, B or H is positive. For
                    // "Sofa" at 200 x 90 x 80 this gives "Sofa <br/>(LxBxH: 200.0 x 90.0 x 80.0)
                    // (unit)", and the line break appears only when a description is present.
                    article += (packet.description ?: "") + " " + (if (!packet.description.isNullOrBlank()) "<br/>" else "")+ (if (packet.length > 0f || packet.breadth > 0f || packet.height > 0f) {
                        "(LxBxH: ${packet.length} x ${packet.breadth} x ${packet.height}) (${Utils.getLengthUnitStr(
                            context,
                            packet.lbhUnit
                        )})"
                    } else {
                        ""
                    })
                } else {
                    article += packet.description ?: ""
                }

                // The ten arguments must stay in the order of the placeholders in
                // ISS_FORMATE_PKT_ROW. The short packing type name wins, then the sort value, then
                // the raw packing type.
                stringBuilderISS.append(String.format(Locale.ENGLISH, ISS_FORMATE_PKT_ROW,  "${label ?: ""} $isValue", packet.packedBy ?: "", packet.shortNamePackingType ?: packingType, "${packet.articleName ?: ""}", article , securityIcon, "${packet.roomType ?: ""}", " ", "${packet.originConditionCode ?: ""}", "${packet.destConditionCode ?: ""}"))

                val pktInPktList = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)

                // This is set once any packet has children, even when pktInpkt hides them, so the
                // checkbox that toggles nested rows can still be offered.
                if (isAnyPktInPkt == false) {
                    if (pktInPktList.isNotEmpty()) {
                        isAnyPktInPkt = true
                    }
                }
                if (pktInpkt && pktInPktList.isNotEmpty()) {
                    val str = StringBuffer()
                    for (packetPktInPkt in pktInPktList) {
                        val photoPktInPkt = app.mPhotoDataSource.getPhotoByPkt(packetPktInPkt.id)
                        val photoURL = photoPktInPkt?.let { ImageCreator.getBase64Image(it.photo_abs_name) }

                        val securityIconPktInPkt = if (photoPktInPkt != null) "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,${photoURL}\"\">" else ""
                        var isValuePktInPkt = ""
                        if (packetPktInPkt.isValuable == 1 && diamondImage != null) {
                            isValuePktInPkt = "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${diamondImage}\"\">"
                        }

                        // Each nested entry ends with a comma, and the last one is cut off where
                        // the row is closed.
                        str.append( "<strong style=\"${if (isValuePktInPkt.isNullOrBlank()) "" else "color: #008000;"}\">" + packetPktInPkt.label + "</strong>" +  isValuePktInPkt
                                + subPackets(packetPktInPkt,true, diamondImage, "#008000") +securityIconPktInPkt +""+ ",")
                    }

                    stringBuilderISS.append(TR_START)
                    stringBuilderISS.append("<td style=\"border-right: none;\"></td><td style=\"padding-left: 5%; text-align: left;\"  colspan=\"11\">")
                    stringBuilderISS.append(context.getString(R.string.pkt_inside))
                    stringBuilderISS.append(" ")
                    stringBuilderISS.append(packet.label)
                    stringBuilderISS.append(" --> ")

                    // remove last comma.
                    stringBuilderISS.append(if (str.isNotEmpty()) getString(str.substring(0, str.length - 1)) else "")
                    stringBuilderISS.append("</td>")
                }
            }

            addPackingSummeryISS(stringBuilderISS)

            stringBuilderISS.append(ISS_FORMATE_END_TABLE)
            var cusRatingNotesAll = ""
            job.packets?.let {
                if (it.isNotEmpty()) {
                    addArticlesImages(stringBuilderISS, isDocument = false,isPacking = true, list = it)
                }
            }

            // Non-null exception remarks replace the empty default.
            cusRatingNotesAll = job.remarks_exception?.toString() ?: cusRatingNotesAll

            // Replacing "%s" directly rather than calling String.format means a % inside the
            // remarks cannot break formatting, and every "%s" in the footer receives the remarks.
            stringBuilderISS.append(ISS_FORMATE_FOOTER_DETAILS.replace("%s", cusRatingNotesAll, false))
            // The two signature files are passed in the reverse order of the addSignature call
            // below.
            addSignatureForInventoryList(stringBuilderISS, useAbsolutePath, getSignFile(false), getSignFile(true))
            addFooterLogo(stringBuilderISS, hideFooter)
            stringBuilderISS.append(ISS_FORMATE_END)
//            <--------END ISS BUILDING---------->>>

            (context as? JobSummaryActivity)?.showPktInPktCheckBox(isAnyPktInPkt)

            return stringBuilderISS.toString()
        } else {
            // The title is substituted into the page head before anything else is appended.
            val stringBuilder = StringBuilder(BODY_BEGIN.replace("#TITLE#", title, false))

            // Customer info returns early, without the logo, signatures, footer or BODY_END, and
            // without updating the nested-packet checkbox.
            if (type == "Customer_Info_Summary") {
                return getCustomerInfo(stringBuilder)
            }

            addLogo(stringBuilder, hideHeader)

            addShipperDetails(stringBuilder)
            // The first matching branch wins: a single delivery note, then all delivery notes,
            // then warehouse details, then job and address details. Loading and unloading
            // summaries get none of these.
            if (summaryType == "Delivery_Note_Summary" && deliveryId != -1L) {
                val mDeliveryNoteDataSource = app.mDeliveryNoteDataSource
                deliveryNote = mDeliveryNoteDataSource.getDeliveryNote(deliveryId)
                addDeliveryNoteDetails(stringBuilder, pktInpkt)
            } else if (isAllDeliveryNote) {
                val mDeliveryNoteDataSource = app.mDeliveryNoteDataSource
                deliveryNotes = mDeliveryNoteDataSource.getDeliveryNotes(job.id)
                addDeliveryNoteDetails(stringBuilder, pktInpkt)
            } else if (goodsId != -1L && goodsRecRet != null) {
                addWarehouseDetails(stringBuilder, includeVolume)
            } else if(summaryType != "Loading_Summary" && summaryType != "Unloading_Summary") {
                addJobDetails(stringBuilder)
                addAddressDetails(stringBuilder)
            }
            if (summaryType == "Insurance_Summary") {
                addInsuranceDetails(stringBuilder)
            }
            if (summaryType == "Feedback_Summary") {
                addFeedbackDetails(stringBuilder)
            }

            var diamondImage : String? = null
            try {
                val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(app.resources, R.drawable.ic_diamond_blue, app.theme)
                    drawable?.toBitmap()
                } else {
                    ContextCompat.getDrawable(app, R.drawable.blue_diamond)?.toBitmap()
                }
                // Unlike the ISS path, this keeps the icon's own colour with no tint.
                diamondImage = Utils.bitmapToBase64String(bitmap!!)
                bitmap.recycle()
            }catch (e :java.lang.Exception){
                diamondImage = null
            }
            if (summaryType == "Job_Summary_Summary" || summaryType == "Move_Instruction_Summary"){
                    addAllocationDetails(stringBuilder)
            }
            if (summaryType == "Job_Summary_Summary" || summaryType == "Packing_Summary") {
                // Pet and vehicle goods types take precedence, so their jobs never list packets
                // here even for a job summary.
                when {
                    goodsTypeEnum == 5 -> addPetDetails(stringBuilder)
                    goodsTypeEnum == 4 -> addVehicleDetails(stringBuilder)
                    summaryType == "Job_Summary_Summary" -> addPacketDetailsForJobSummary(stringBuilder, pktInpkt, diamondImage)
                    else -> addPacketDetails(stringBuilder, pktInpkt, shLBHUnits, diamondImage)
                }

                var listDocuments = app.mDocumentDataSource.getAllDocuments(job.id)
                job.packets?.let {
                    if (it.isNotEmpty()) {
                        addArticlesImages(stringBuilder, isDocument = false, isPacking = false, list = it)
                    }
                }
                // Documents are appended after article images, and only when the job has any.
                if (!listDocuments.isNullOrEmpty()) {
                    addArticlesImages(stringBuilder, isDocument = true,isPacking = false,list = listDocuments)
                }

            }
            if (summaryType == "Pre_Packing_Checklist" || summaryType == "Damage_Report_Summary") {
                addDamageReport(stringBuilder)
            }
            if (summaryType == "Loading_Summary") {
                addLoadingDetails(stringBuilder, pktInpkt, diamondImage)
            }
            if (summaryType == "Unloading_Summary") {
                addUnloadingDetails(stringBuilder, pktInpkt, diamondImage)
            }
            if (summaryType == "Handyman_Services_Summary") {
                val allHandymanItems = job.allHandymanItems
                addHandymanItemDetails(stringBuilder, allHandymanItems)
                addArticlesImages(stringBuilder, false, false, allHandymanItems)
            }
            if (summaryType == "Job_Summary_Summary") {
                addItemDetails(stringBuilder)
            }

            if (summaryType == "Move_Instruction_Summary") {
                addCustomerSupport(stringBuilder)
                addTaskDetails(stringBuilder)
                addSurveyorInput(stringBuilder)
            }
            if (summaryType == "Additional_Services_Summary" || summaryType == "Move_Instruction_Summary") {
                addAdditionalService(stringBuilder)
            }
            // Signatures and footer close every non-ISS summary except customer info.
            addSignature(stringBuilder, useAbsolutePath, getSignFile(true), getSignFile(false))
            addFooterLogo(stringBuilder, hideFooter)

            stringBuilder.append(BODY_END)

            (context as? JobSummaryActivity)?.showPktInPktCheckBox(isAnyPktInPkt)

            return stringBuilder.toString()
        }
    }

}
