package com.beldator.sa.execution.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.itextpdf.text.BadElementException
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.ColumnText
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfPageEventHelper
import com.itextpdf.text.pdf.PdfTemplate
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.codec.Base64
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.db.PacketCondition
import com.beldator.sa.execution.log.QMLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Page event handler that iText calls around each page to stamp a header logo, a footer logo and a
 * page label. In inventory mode it also repeats an owner/job/address table with symbol legends and
 * a signature block on every page. Images, text and flags are prepared once in the constructor,
 * and onStartPage and onEndPage only position and draw them. Apart from the
 * header/footer-on-all-pages switch, which both page callbacks read each time, the preferences are
 * read at construction.
 */
class PdfPageHendler : PdfPageEventHelper {
    val ctx: Context
    val formate :Int
    val summeryType:String
    private var headerImage: Image? = null
    private var headerX = 0f
    /**
     * Baseline y of the header logo on an A3 page; with headerHeight 65 its top lands at 1180,
     * near the top edge.
     */
    private val headerY = 1115f
    /**
     * Footer y used in inventory mode; other modes lift the footer by 50 to y 55, above the page
     * label drawn at y 25.
     */
    private val footerY = 5f
    private var footerX = 0f
    private val headerHeight = 65f
    private val footerHeight = 60f
    private var footerImage: Image? = null
    private var total: PdfTemplate? = null
    var font: Font? = null
    private var linesize = 0
    /**
     * Counted by onStartPage rather than taken from the document; the "first page only" checks for
     * header and footer use this counter.
     */
    private var pageNumber = 0
    /**
     * Assigned only in inventory mode; outside it these lateinit lists are never set.
     */
    lateinit var descriptionSymbols:  List<PacketCondition>
    lateinit var exceptionSymbols:  List<PacketCondition>
    lateinit var locationSymbols:  List<PacketCondition>
    /**
     * Each legend starts with one space and the constructor appends lines to it, so that leading
     * space stays in the cell text.
     */
    var descData:String = " "
    var excepcData:String = " "
    var locationData:String = " "
    val job: Job
    private var cusDateTime: String = ""
    private var supDateTime: String = ""
    private var loger: String = ""
    private var location: String = ""
    private var originAddress : String = ""
    private var destAddress : String = ""
    private var jobOrderStr : String = ""
    /**
     * Filled only in inventory mode, with the address split into 28-character pieces; otherwise it
     * stays empty.
     */
    var originData: String = ""
    var destinatationData: String = ""
    private var name: String = ""
    private var signImage: Image? = null
    private var signImageSup: Image? = null
    private var footerTemp: Image? = null
    private var IS_TRIPLE = false;
    /**
     * True only when summeryType is "Packing_Summary", formate is 1 and the all-pages preference
     * is set. It switches footer placement, the signature block, the repeated header table and
     * where the page number is printed.
     */
    private var IS_INVENTORY_DETAILS_IN_ALL_PAGE = false

    val dataColor: BaseColor
    val borderColor: BaseColor
    val labelColorGreen: BaseColor
    val black: BaseColor
    val bfBold12: Font
    val bf12: Font
    val greenNormalFont: Font
    val greenSmallFont: Font
    val redNormalFont: Font

    /**
     * When set, the logo is never loaded, so its image stays null and nothing is drawn for it.
     */
    private val hideHeader: Boolean
    private val hideFooter: Boolean
    private var pref: SharedPreferences


    /**
     * Collects everything the page callbacks need: signature times, logged-in user, addresses, job
     * order id, customer name, header and footer logos sized and aligned from preferences, and in
     * inventory mode the signatures, signature template and symbol legends. job.jobEnquiry and
     * job.jobCustomerMapping are read with !!, so both must be non-null.
     */
    @Throws(BadElementException::class, IOException::class)
    constructor(ctx: Context, job : Job, summeryType: String, formate: Int, hideHeader : Boolean, hideFooter : Boolean) {
        cusDateTime = Utils.getDateTimeForSignature(
            job,
            "Packing_Summary",
            true
        )
        supDateTime = Utils.getDateTimeForSignature(job, "Packing_Summary", false)
        var app = ctx.applicationContext as SurveyApp
        this.ctx = ctx
        this.summeryType = summeryType
        this.formate = formate
        this.hideFooter = hideFooter
        this.hideHeader = hideHeader
        this.job = job
        pref = ctx.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        loger += " ${app.loggedInUser?.name}, ${app.loggedInUser?.mobile}"
        originAddress = "${job.jobEnquiry!!.originAddress?.address?:""} ${job.jobEnquiry!!.originAddress?.city?:""}"
        destAddress = "${job.jobEnquiry!!.destAddress?.address?:""} ${job.jobEnquiry!!.destAddress?.city?:""}"
        jobOrderStr = job.jobStringOrderId ?: ""
        location = app.mSignatureLocationDataSource.getAddressOfJob(
            job.id,
            "Packing_Summary"
        )
        // Computed before the footer layout, because the left-aligned footer x depends on it.
        IS_INVENTORY_DETAILS_IN_ALL_PAGE = summeryType == "Packing_Summary" && formate == 1 && pref.getBoolean(
            "com.beldator.sa.execution.IsInventoryDetailsInAllPDF", false
        )

        // The name branch reads the chosen corporate, customer or agent record with !!, so the
        // record matching this type must be present.
        var accountType = getAccountType(job.jobCustomerMapping!!)
        name = when (accountType) {
            AccountType.CORPORATE -> {
                "${Utils.getSalutationStr(ctx, job.jobCustomerMapping!!.corporate!!.salutaion)} ${job.jobCustomerMapping!!.corporate?.name ?: ""}"
            }

            AccountType.INDIVIDUAL -> {
                "${Utils.getSalutationStr(ctx, job.jobCustomerMapping!!.customer!!.salutaion)} ${job.jobCustomerMapping!!.customer?.name ?: ""}  ${job.jobCustomerMapping!!.customer?.lastName ?: ""}"
            }

            AccountType.AGENT -> {
                "${Utils.getSalutationStr(ctx, job.jobCustomerMapping!!.agent!!.salutaion)} ${job.jobCustomerMapping!!.agent?.name ?: ""}"
            }
        }

        if (!hideHeader) {
            var byteArray: ByteArray? = null
            try {
                // The logo is stored in preferences as Base64. Image-format and IO errors are
                // logged and leave headerImage null, so onStartPage draws no header.
                byteArray = Base64.decode(pref.getString("com.beldator.sa.survey.CustomerSummary", ""))
                headerImage = Image.getInstance(byteArray)
            } catch (e: BadElementException) {
                headerImage = null
                QMLog.d("HEADER IMAGE", e.toString())
            } catch (e: IOException) {
                QMLog.d("HEADER IMAGE IO", e.toString())
                headerImage = null
            }
            if (headerImage != null) {
                // Resize mode keeps the height fixed at headerHeight and derives a width from the
                // bitmap's proportions, capped at 750.
                if (pref.getBoolean("com.beldator.sa.survey.headerLogoResizeRequired", false)) {
                    var logoWidth = 750f
                    try {
                        val bmp: Bitmap? = BitmapFactory.decodeByteArray(byteArray!!, 0, byteArray.size)
                        // Integer division equals 1 only for width/height ratios from 1 up to just
                        // under 2. A 130x100 bitmap gives 1, so width = 65*130/100 = 84.5. A null
                        // bitmap yields 1/1, giving width 65.
                        if ((bmp?.width ?: 1) / (bmp?.height ?: 1) == 1) {
                            logoWidth =
                                (headerHeight * (bmp?.width ?: 1) / (bmp?.height ?: 1)).coerceAtMost(750f)
                        } else {
                            // Otherwise the width is divided by the larger of height and 65 over
                            // the smaller; 400x100 gives 400/(100/65) = 260. The takeIf replaces a
                            // zero quotient with 1.
                            logoWidth = abs(bmp!!.width / ((max(
                                headerHeight,
                                bmp.height.toFloat()
                            ) / min(headerHeight, bmp.height.toFloat())).takeIf { it != 0f }
                                ?: 1f))
                                .coerceAtMost(750f)
                        }
                        try {
                            bmp?.recycle()
                        } catch (e: java.lang.Exception) {
                        }
                    } catch (e: java.lang.Exception) {
                        // Any failure while decoding or measuring falls back to the full 750
                        // width.
                        logoWidth = 750f
                    }

                    headerImage!!.scaleAbsolute(logoWidth, headerHeight)
                    // Centre is the default when nothing is stored. As an example, width 750 on
                    // A3's 842-point width centres at x = (842-750)/2 = 46.
                    when (pref.getInt(
                        "com.beldator.sa.survey.CstomerSummaryLogoAlignment",
                        R.id.rdoLogoCenter
                    )) {
                        R.id.rdoLogoLeft -> headerX = 35f
                        // Remove clears the image after it was scaled, so no header is drawn at
                        // all.
                        R.id.rdoLogoRemove -> headerImage = null
                        R.id.rdoLogoCenter -> headerX =
                            abs(PageSize.A3.width - headerImage!!.scaledWidth) / 2
                        R.id.rdoLogoRight -> headerX =
                            abs(PageSize.A3.width - headerImage!!.scaledWidth) - 35f
                    }
                } else {
                    // Without resize the logo is stretched to the page width minus 70, so centring
                    // places it at x = 35.
                    headerImage!!.scaleAbsolute(PageSize.A3.width - 70f, headerHeight)
                    headerX = abs(PageSize.A3.width - headerImage!!.scaledWidth) / 2
                }
            }
        }

        // The footer follows the same decode, resize and alignment rules as the header, but uses
        // footerHeight 60 and its own preference keys.
        var footerBytes: ByteArray? = null
        try {
            if (!hideFooter) {
                footerBytes = Base64.decode(pref.getString("com.beldator.sa.survey.CustomerSummaryLogoTwo", "")!!)
                footerImage = Image.getInstance(footerBytes)
            }
        } catch (e: BadElementException) {
            footerImage =null
            QMLog.d("FOOTER IMAGE",e.toString())

        } catch (e: IOException) {
            QMLog.d("FOOTER IMAGE IO",e.toString())
            footerImage=null
        }
        if (footerImage != null) {
            if (pref.getBoolean("com.beldator.sa.survey.footerLogoResizeRequired", false)) {
                var logoWidth = 750f
                try {
                    val bmp: Bitmap? = BitmapFactory.decodeByteArray(footerBytes!!, 0, footerBytes.size)
                    if ((bmp?.width ?: 1) / (bmp?.height ?: 1) == 1) {
                        logoWidth =
                            (footerHeight * (bmp?.width ?: 1) / (bmp?.height ?: 1)).coerceAtMost(750f)
                    } else {
                        logoWidth = abs(bmp!!.width / ((max(
                            footerHeight,
                            bmp.height.toFloat()
                        ) / min(footerHeight, bmp.height.toFloat())).takeIf { it != 0f }
                            ?: 1f))
                            .coerceAtMost(750f)
                    }
                    try {
                        bmp?.recycle()
                    } catch (e: java.lang.Exception) {
                    }
                } catch (e: java.lang.Exception) {
                    logoWidth = 750f
                }

                footerImage!!.scaleAbsolute(logoWidth, footerHeight)
                when (pref.getInt(
                    "com.beldator.sa.survey.CstomerSummaryLogoAlignmentFooter",
                    R.id.rdoLogoCenter2
                )) {
                    // The left margin is 45 normally and 35 in inventory mode.
                    R.id.rdoLogoLeft2 -> footerX =
                        if (!(IS_INVENTORY_DETAILS_IN_ALL_PAGE)) 45f else 35f
                    R.id.rdoLogoRemove2 -> footerImage = null
                    R.id.rdoLogoCenter2 -> footerX =
                        abs(PageSize.A3.width - footerImage!!.scaledWidth) / 2
                    R.id.rdoLogoRight2 -> footerX =
                        abs(PageSize.A3.width - footerImage!!.scaledWidth) - 35f
                }
            }  else if (IS_INVENTORY_DETAILS_IN_ALL_PAGE) {
                footerImage!!.scaleAbsolute(PageSize.A3.width - 70f, footerHeight)
                footerX = abs(PageSize.A3.width - footerImage!!.scaledWidth) / 2
            } else {
                footerImage!!.scaleAbsolute(PageSize.A3.width - 70f, footerHeight)
                footerX = abs(PageSize.A3.width - footerImage!!.scaledWidth) / 2
            }
        }
        // A signature is loaded only when its file exists. Any failure leaves that image null, and
        // onEndPage then skips both the image and its timestamp.
        if (IS_INVENTORY_DETAILS_IN_ALL_PAGE) {
            if (job.packingCustSignAbsPath != null) {
                try {
                    val file = File(job.packingCustSignAbsPath)
                    if (file.exists())
                        signImage = Image.getInstance(file.absolutePath)
                } catch (e: Exception) {
                    QMLog.d("FOOTER Signature", e.toString())
                    signImage = null
                }
            }
            if (job.packingSupSignAbsPath != null) {
                try {
                    val file = File(job.packingSupSignAbsPath)
                    if (file.exists())
                        signImageSup = Image.getInstance(file.absolutePath)
                } catch (e: Exception) {
                    QMLog.d("FOOTER Signature", e.toString())
                    signImageSup = null
                }

            }
        }
        if (IS_INVENTORY_DETAILS_IN_ALL_PAGE) {
            // The drawable resource has no file path, so its bitmap is compressed to PNG bytes for
            // Image.getInstance. onEndPage draws it before the signatures so they sit on top.
            val d: Drawable = ctx.resources.getDrawable(R.drawable.sign_temp)
            val bitmap = (d as BitmapDrawable).bitmap
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val bitmapdata = stream.toByteArray()
            footerTemp = Image.getInstance(bitmapdata)
        }


        dataColor = BaseColor(168, 27, 22)
        borderColor = BaseColor(252, 86, 3)
        labelColorGreen = BaseColor(3, 120, 51)
        black = BaseColor(0, 0, 0)

        bfBold12 = Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.BOLD, black)
        bf12 = Font(Font.FontFamily.TIMES_ROMAN, 12f)
        greenNormalFont =
            Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.NORMAL, labelColorGreen)
        // The 6-point size is used for the dense legend cells.
        greenSmallFont =
            Font(Font.FontFamily.TIMES_ROMAN, 6f, Font.NORMAL, labelColorGreen)
        redNormalFont = Font(Font.FontFamily.TIMES_ROMAN, 12f, Font.NORMAL, BaseColor.RED)
        if (IS_INVENTORY_DETAILS_IN_ALL_PAGE) {
            if (originAddress.length > 28) {
                // The loop steps i = 0, 28, 56... up to the length inclusive. A 60-character
                // address gives three pieces: the first has no prefix and each later one follows a
                // newline.
                for ((index, i) in (0..originAddress.length step 28).withIndex()) {

                    val endIndex = i + 28
                    if (index == 0)
                        originData += originAddress.bitweenString(i, endIndex)
                    else
                        originData += "\n${
                            originAddress.bitweenString(i, endIndex)
                        }"
                }
            } else
                originData = originAddress
            if (destAddress.length > 28) {
                for ((index, i) in (0..destAddress.length step 28).withIndex()) {

                    val endIndex = i + 28
                    if (index == 0)
                        destinatationData += destAddress.bitweenString(i, endIndex)
                    else
                        destinatationData += "\n${
                            destAddress.bitweenString(i, endIndex)
                        }"
                }
            } else
                destinatationData = destAddress

                // Active conditions are split by symbolType: 2 for description, 0 for exception
                // and 1 for location.
                val activeConditions = app.mPacketConditionDataSource.getAllPacketActiveConditions()
                descriptionSymbols = activeConditions
                    .filter { packetCondition ->
                        packetCondition.symbolType == 2
                    }
               exceptionSymbols = activeConditions
                    .filter { packetCondition ->
                        packetCondition.symbolType == 0
                    }

                locationSymbols= activeConditions
                    .filter { packetCondition ->
                        packetCondition.symbolType == 1
                    }
                
                // Each line holds four description symbols. getOrNull lets the last line run
                // short, with missing entries rendered as empty strings, and the padding counts
                // differ per column.
                for(i in 0..descriptionSymbols.lastIndex step 4){
                    descData += "${getSymbol(descriptionSymbols.getOrNull(i), 2)} ${getSymbol(descriptionSymbols.getOrNull(i+1), 4)}  ${getSymbol(descriptionSymbols.getOrNull(i+2), 4)} ${getSymbol(descriptionSymbols.getOrNull(i+3), 4)} \n"
                }
                // Exception symbols are also grouped four per line, with their own per-column
                // padding.
                for(i in 0..exceptionSymbols.lastIndex step 4){
                    excepcData += "${getSymbol(exceptionSymbols.getOrNull(i), 2)} ${getSymbol(exceptionSymbols.getOrNull(i+1), 7)} ${getSymbol(exceptionSymbols.getOrNull(i+2), 3)} ${getSymbol(exceptionSymbols.getOrNull(i+3), 7)} \n"
                }

                // Two location values per line, numbered by list position: i=0 gives "1." and
                // "2.", and i=2 gives "3." and "4.".
                for(i in 0..locationSymbols.lastIndex step 2){
                    locationData += "${getSpace(2)} ${if(locationSymbols.getOrNull(i) != null) ("${i+1}.") else ""}  ${locationSymbols.getOrNull(i)?.value ?: ""}  ${getSpace(4)} ${if(locationSymbols.getOrNull(i+1) != null) ("${i+2}.") else ""} ${locationSymbols.getOrNull(i+1)?.value ?: ""} \n"
                }


        }
    }

    /**
     * Formats a symbol as padding, "code - value", padding. A null condition gives an empty
     * string, and a null code or value becomes empty.
     */
    fun getSymbol(packetCondition: PacketCondition?, startSpace: Int = 0, endSpace: Int = 0): String {
        return packetCondition?.let { "${getSpace(startSpace)} ${it.code ?: ""} - ${it.value ?: ""} ${getSpace(endSpace)}" } ?: ""
    }

    /**
     * For positive a this returns a+1 spaces, because 0..a is inclusive, so getSpace(2) gives
     * three spaces. Zero returns empty, and negative values also return empty since the loop range
     * is empty.
     */
    fun getSpace(a: Int): String {
        var data = ""
        if (a == 0)
            return data
        for (i in 0..a)
            data += " "
        return data
    }

    /**
     * With the header preference on, the logo goes on every page; otherwise it goes only on the
     * page this handler counts as first.
     */
    override fun onStartPage(writer: PdfWriter?, document: Document?) {
        pageNumber++

            if (headerImage != null && pref.getBoolean(
                    "com.beldator.sa.execution.IsHeaderFooterInAllPDF",
                    false
                )
            ) {
                this.headerImage!!.setAbsolutePosition(headerX, headerY)
                try {
                    writer!!.directContent.addImage(headerImage!!)
                } catch (e: DocumentException) {
                    e.printStackTrace()
                }
            } else if (this.headerImage != null && pageNumber == 1) {
                headerImage!!.setAbsolutePosition(headerX, headerY)
                try {
                    writer!!.directContent.addImage(headerImage!!)
                } catch (e: DocumentException) {
                    e.printStackTrace()
                }
            }
            // In inventory mode the page label is printed top-right at (780, 1098). From the
            // document's second page on, the owner/job table and legends are added so each
            // continuation page starts with them.
            if (IS_INVENTORY_DETAILS_IN_ALL_PAGE) {
                ColumnText.showTextAligned(
                    writer?.directContent,
                    Element.ALIGN_CENTER, Phrase(
                        "page No: ${document?.pageNumber}"
                    ), 780f, 1098f, 0f
                )
                if (document?.pageNumber != 1) {
                    createISSHeaderDetails(document!!)
                }
            }


    }

    override fun onEndPage(writer: PdfWriter?, document: Document?) {
        Log.e("PDF TEST PAge", pageNumber.toString())
            // Same rule as the header: the footer goes on every page when the preference is on,
            // otherwise only on the first page counted here.
            if (pref.getBoolean(
                    "com.beldator.sa.execution.IsHeaderFooterInAllPDF",
                    false
                ) && footerImage != null
            ) {
                // y is 55 outside inventory mode and 5 inside it.
                footerImage!!.setAbsolutePosition(
                    footerX,
                    if (!(IS_INVENTORY_DETAILS_IN_ALL_PAGE)) footerY + 50f else footerY
                )
                    try {
                        writer!!.directContent.addImage(footerImage!!)
                    } catch (e: DocumentException) {
                        e.printStackTrace()
                    }
            } else if (pageNumber == 1 && footerImage != null) {
                footerImage!!.setAbsolutePosition(
                    footerX,
                    if (!(IS_INVENTORY_DETAILS_IN_ALL_PAGE)) footerY + 50f else footerY
                )
                    try {
                        writer!!.directContent.addImage(footerImage!!)
                    }catch (e: DocumentException){
                        e.printStackTrace()
                    }
            }

            // Draw order matters: the template goes first, then the signatures and their times on
            // top of it. The supervisor sits at x 250 with the time at 355, the customer at 600
            // with the time at 700, all around y 127.
            if (IS_INVENTORY_DETAILS_IN_ALL_PAGE) {
                if (footerTemp != null) {
                    footerTemp!!.scaleAbsolute(785f, 180f)
                    footerTemp!!.setAbsolutePosition(30f, 67f)
                    writer!!.directContent.addImage(footerTemp!!)
                }
                if (signImageSup != null) {
                    signImageSup!!.scaleAbsolute(65f, 27f)
                    signImageSup!!.setAbsolutePosition(250f, 125f)
                    writer!!.directContent.addImage(signImageSup!!)

                    ColumnText.showTextAligned(
                        writer.directContent,
                        Element.ALIGN_CENTER, Phrase(
                            supDateTime
                        ), 355f, 127f, 0f
                    )
                }
                if (signImage != null) {
                    signImage!!.scaleAbsolute(65f, 27f)
                    signImage!!.setAbsolutePosition(600f, 127f)
                    writer!!.directContent.addImage(signImage!!)

                    ColumnText.showTextAligned(
                        writer.directContent,
                        Element.ALIGN_CENTER, Phrase(
                            cusDateTime
                        ), 700f, 127f, 0f
                    )
                }
                // The location line is shown only when at least one signature was drawn and the
                // address text is non-empty.
                if (signImage != null || signImageSup != null) {
                    if (location.length > 0) {
                        ColumnText.showTextAligned(
                            writer?.directContent,
                            Element.ALIGN_CENTER, Phrase(location), 250f, 107f, 0f
                        )
                    }
                }
            }
            // Outside inventory mode the localized page label goes bottom-left at (60, 25) instead
            // of top-right.
            if (!(IS_INVENTORY_DETAILS_IN_ALL_PAGE)) {
                ColumnText.showTextAligned(
                    writer?.directContent,
                    Element.ALIGN_CENTER, Phrase(
                        ctx.getString(R.string.page_no) + document?.pageNumber
                    ), 60f, 25f, 0f
                )
            }
    }

    // A mapped customer wins over a corporate, which wins over an agent
    private fun getAccountType(customerMapping: JobCustomerMapping): AccountType {
        // When every id is -1 the result still falls back to INDIVIDUAL.
        return when {
            customerMapping.customerId != -1L -> AccountType.INDIVIDUAL
            customerMapping.corporationId != -1L -> AccountType.CORPORATE
            customerMapping.agentId != -1L -> AccountType.AGENT
            else -> AccountType.INDIVIDUAL
        }
    }


    /**
     * Builds a four-column owner/job/origin/destination table and a three-column legend table.
     * Both go into one paragraph, followed by a spacer paragraph. Errors are printed and
     * swallowed, so a failed table does not abort the page.
     */
    private fun createISSHeaderDetails( doc: Document) {
        try {
            val paragraph = Paragraph()
            val table = createTable(floatArrayOf(3f, 3f, 3f, 3f))
            insertCell(table, "OWNER'S NAME", greenNormalFont)
            insertCell(
                table,
                name,
                redNormalFont
            )
            insertCell(table, "JOB NO.",  greenNormalFont)
            insertCell(table, jobOrderStr, redNormalFont)
            // headerRows 1 marks the first row, owner and job number, as the table's header row
            // for iText.
            table.headerRows = 1
            insertCell(table, "ORIGIN LOADING ADDRESS",  greenNormalFont)
            insertCell(table, originData, redNormalFont)
            insertCell(
                table,
                "DESTINATION",
                greenNormalFont
            )
            insertCell(table, destinatationData, redNormalFont)
            val symbolsTable = createTable(floatArrayOf(5f, 5f, 2f))
            insertCell(symbolsTable, "DESCRIPTION SYMBOLS",greenNormalFont)
            insertCell(symbolsTable, "EXCEPTION SYMBOLS", greenNormalFont)
            insertCell(symbolsTable,"LOCATION SYMBOLS", greenNormalFont)
            symbolsTable.headerRows = 1
            // trim is false so the leading padding spaces built with getSpace survive; each legend
            // cell spans 6 rows.
            insertCell(symbolsTable, descData, greenSmallFont, Element.ALIGN_LEFT, 1 , 6, false)
            insertCell(symbolsTable, excepcData, greenSmallFont, Element.ALIGN_LEFT, 1, 6, false)
            insertCell(symbolsTable, locationData, greenSmallFont, Element.ALIGN_LEFT, 1 , 6, false)

            paragraph.add(table)
            paragraph.add(symbolsTable)
            doc.add(paragraph)
            doc.add(
                Paragraph(
                    " \n"
                )
            )
        } catch (e: DocumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createTable(columnWidths: FloatArray, widthPersentage: Float = 100f) : PdfPTable {
        val t = PdfPTable(columnWidths)
        // set table width a percentage of the page width
        t.widthPercentage = widthPersentage
        return t
    }

    private fun insertCell(
        table: PdfPTable,
        text: String,
        font: Font,
        align: Int = Element.ALIGN_LEFT,
        colspan: Int = 1,
        rowspan: Int = 1,
        trim: Boolean = true
    ) {
        // When trimming, every character up to and including space is removed from both ends,
        // which covers control characters such as newlines.
        val text = if (trim) text.trim { it <= ' ' } else text
        val phrase = Phrase(text, font)
        val cell = PdfPCell(phrase)
        cell.horizontalAlignment = align
        cell.borderColor = borderColor
        cell.colspan = colspan
        cell.rowspan = rowspan
        // Blank cells get a 10-point minimum height so an empty row still shows.
        if (text.trim { it <= ' ' }.equals("", ignoreCase = true)) {
            cell.minimumHeight = 10f
        }
        table.addCell(cell)
    }

}
