/*
 * Builds a PDF of packet labels from a LabelTemplate and lays them out as a grid on A4 pages. Each
 * label can carry a logo, text rows, a QR code or Code 128 barcode, and a coloured strip.
 * createPacketLabelPdf opens the document and then calls setAlgorithm, which writes every size
 * (column widths, label height, logo, code and font sizes) into mutable fields. The cell-building
 * helpers read those fields, so setAlgorithm must run before any of them. Each label printed
 * advances template.startId, so the caller's template ends up holding the next unused ID.
 */
package com.beldator.sa.execution.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.itextpdf.text.BadElementException
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.Barcode128
import com.itextpdf.text.pdf.BarcodeQRCode
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.LabelTemplate
import com.beldator.sa.execution.image_upload.ImageCompressor
import com.beldator.sa.execution.image_upload.ImageCreator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The template is both read and changed here, because startId is increased once per label.
 * outputDir is where the PDF file is created.
 */
class LabelPdfUtils(private val context: Context, private val outputDir: File, private val template: LabelTemplate) {

    private val TAG = "LabelPdfUtils"

    /**
     * All the size fields below are in PDF points and stay 0 until setAlgorithm fills them for the
     * current format and page layout.
     */
    private var width = 0f
    private var height = 0f
    private var qrCodeWidth = 0f
    private var qrCodeHeight = 0f
    private var barCodeHeight = 0f
    private var barcodeWidth = 0f
    private var logoHeight = 0f
    private var fontSize = 0f
    /**
     * Pixel height of the colour strip bitmap. It is 5 by default, and setAlgorithm raises it to
     * 10 for format 0.
     */
    private var stripHeight = 5
    /**
     * Decoded in init, then replaced by a resized copy in getLogo. When it is null, the labels
     * have no logo, and setAlgorithm gives that space to the QR code.
     */
    private var logo: Bitmap? = null

    /**
     * Stays null unless setAlgorithm matches a branch: format 0, or numPerPage 0, 1 or 2.
     * Otherwise the !! when the grid table is created throws.
     */
    private var columnWidths: FloatArray? = null
    /**
     * Extra points added to the QR size when there is no logo. It is reset to 0 in each portrait
     * branch before the logo check.
     */
    private var additionalHeight = 0f



     /**
      * The logo is loaded only when a CustomerSummary string is stored and LogoFlag is exactly 1.
      * A missing summary or any other flag value leaves logo null.
      */
     init {
         val sharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
         val customerSummary = sharedPreferences.getString("com.beldator.sa.survey.CustomerSummary", null)
         if(customerSummary != null){
             val logoFlag = sharedPreferences.getInt("com.beldator.sa.survey.LogoFlag", 0)
             if (logoFlag == 1){
                 logo = ImageCreator.getBitmapFromString(customerSummary)
             }
         }
     }

    /**
     * Returns the written PDF. Any failure while building it propagates, and the output stream is
     * still closed.
     */
    @Throws(Exception::class)
    fun createPacketLabelPdf(): File {
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

        // The name joins the timestamp and label count. For example, 12 labels give
        // Labels_<yyyyMMdd_HHmmss>_12.pdf, so two runs in the same second with the same count use
        // the same path.
        val pdfPath = (outputDir.absolutePath
                + File.separator
                + String.format(Locale.ENGLISH, "%s_%s.pdf", "Labels", "${timeStamp}_${template.labelCount}"))
        val pdfFile = File(pdfPath)
        // The result of mkdirs is ignored. If the directory cannot be made, opening the
        // FileOutputStream fails instead.
        pdfFile.parentFile!!.mkdirs()
        // Format 0 prints on landscape A4 (842 x 595 pt). Formats 1 and 2 use portrait A4 (595 x
        // 842 pt).
        var pageSize = PageSize.A4
        if(template.format == 0){
            pageSize = PageSize.A4.rotate()
        }
        // No left or right margin and 10 pt at top and bottom. setAlgorithm subtracts fixed
        // amounts from the full page size, not from these margins.
        val document = Document(pageSize, 0f, 0f, 10f, 10f)
        val outputStream = FileOutputStream(pdfFile.path)
        // document.close runs only on success, while the finally block always closes the stream. A
        // failed build can therefore leave a partial file at pdfPath.
        try {
        val writer = PdfWriter.getInstance(document, outputStream)
        document.open()

        // Must come before the table and the logo are built, since both read columnWidths, width,
        // height and logoHeight.
        setAlgorithm(document)

        // The outer grid: each cell holds one label, and the number of columns sets how many
        // labels sit in a row.
        var table = PdfPTable(columnWidths!!)
        table.widthPercentage = 98f
        // Label tables added to the grid take their styling from this default cell. That is why
        // fixedHeight makes every label the same height, and why format 0 gets a 5 pt border
        // around each label.
        var cell = table.defaultCell
        if(template.format == 0) {
            cell.borderWidth = 5f
        }
        cell.fixedHeight = height
        if(template.format == 2){
            cell.fixedHeight = height + 20
        }


        // One single-column table is reused for every label. flushContent empties it at the start
        // of each loop pass before it is refilled and added to the grid.
        var contentTable = PdfPTable(floatArrayOf(width))
        // getLogo scales the bitmap to width - 20 by logoHeight, so it depends on the sizes just
        // set.
        var logo = getLogo()
        var colorStat: PdfPCell? = null
        // A colour value of 0 means no strip. Any other int is used as an ARGB colour for the
        // strip bitmap.
        if(template.color != 0){
            colorStat = getColorStrip(template.color)
        }

        contentTable.totalWidth = width
        contentTable.isLockedWidth = true
        contentTable.horizontalAlignment = Element.ALIGN_CENTER
        contentTable.defaultCell.borderWidth = 0f
        contentTable.spacingAfter = 2f
        contentTable.spacingBefore = 2f
        // Two equal relative widths, so labelIndo is a two-column table in which each addCellRow
        // call fills exactly one row.
        val tableWidth = floatArrayOf(width / 3.0f, width / 3.0f)
        var labelIndo = PdfPTable(tableWidth)

        var infoTableForFormat1: PdfPTable? = null
        var barcodeQRCodeTable: PdfPTable? = null

        // Format 0 puts two large labels per row. Each label stacks the logo (or an empty spacer),
        // a branch row, the info-and-code row, the footer, and the optional strip.
        if(template.format == 0){

            contentTable.defaultCell.setPadding(10f)
            contentTable.defaultCell.horizontalAlignment = Element.ALIGN_CENTER
            contentTable.defaultCell.verticalAlignment = Element.ALIGN_CENTER
            infoTableForFormat1 = getInfoTableForFormat1()

            // Label type 0 gives the info column 3/5 of the width and the QR 2/5. Type 1 splits
            // the width in half for the barcode. Type 2 has no code, so no side table is built.
            if(template.labelType != 2){
                val width = if(template.labelType==0) floatArrayOf(this.width*3/5, this.width*2/5) else floatArrayOf(this.width/2, this.width/2)
                barcodeQRCodeTable = PdfPTable(width)
                barcodeQRCodeTable.defaultCell.verticalAlignment = Element.ALIGN_MIDDLE
                // Example: landscape width 842 gives width = 411 and height = 287.5. A QR row then
                // has columns of 246.6 and 164.4 and is at least 143.75 high.
                barcodeQRCodeTable.defaultCell.minimumHeight = height/2
                barcodeQRCodeTable.defaultCell.borderWidth = 0f
            }

            // The empty spacer with the logo's height keeps the rows below the logo in the same
            // place whether or not a logo exists.
            if(logo == null){
                val phrase = Phrase("")
                val cellImg = PdfPCell(phrase)
                cellImg.fixedHeight = logoHeight
                cellImg.borderWidth = 0f
                logo = cellImg
            }

            // A labelCount of 0 or less skips the loop, so the grid gets only the padding step
            // below, which adds nothing because 0 % n is 0.
            if(template.labelCount > 0){
                for (i in 0 until template.labelCount) {
                    contentTable.flushContent()
                    contentTable.addCell(logo);
                    // In format 0 the centred bold row shows the branch, not the label ID. The ID
                    // appears in the footer instead.
                    addLabelIDRow(contentTable, template.branch)

                    if (template.labelType == 0) {
                        // The side table is emptied each time, so only the current label's info
                        // and code sit in it when it is added.
                        barcodeQRCodeTable!!.flushContent()
                        barcodeQRCodeTable.addCell(infoTableForFormat1)
                        addQRCode(barcodeQRCodeTable, template.startId)
                        contentTable.addCell(barcodeQRCodeTable)
                    }
                    else if (template.labelType == 1) {
                        barcodeQRCodeTable!!.flushContent()
                        barcodeQRCodeTable.addCell(infoTableForFormat1)
                        addBarCode(barcodeQRCodeTable, writer, template.startId)
                        contentTable.addCell(barcodeQRCodeTable)
                    }
                    else {
                        // Without a code, the info table takes the whole row. It is indented 20 pt
                        // and kept at least half the label height plus 20.
                        val partC = PdfPCell(infoTableForFormat1)
                        partC.minimumHeight = height/2+20
                        partC.paddingLeft = 20f
                        partC.borderWidth = 0f
                        partC.verticalAlignment = Element.ALIGN_MIDDLE
                        contentTable.addCell(partC)
                    }

                    // getFormat1Footer reads template.startId, so it must be called before the
                    // increment at the end of this pass.
                    contentTable.addCell(getFormat1Footer())

                    if (colorStat != null) contentTable.addCell(colorStat)
                    table.addCell(contentTable)
                    template.startId += 1
                }
            }

        }
        else if(template.format == 2){

            // Format 2 builds its info rows once, before the loop, because none of them depend on
            // the label ID. addCellRow drops any row whose value is null or blank.
            addCellRow(labelIndo, context.getString(R.string.origin), template.originCity)
            addCellRow(labelIndo, context.getString(R.string.dest), template.destCity)
            addCellRow(labelIndo, context.getString(R.string.trans_mode), template.trnsType)
            addCellRow(labelIndo, context.getString(R.string.service_type), template.serviceType)
            addCellRow(labelIndo, context.getString(R.string.goods_type), template.goodsType)
            addCellRow(labelIndo, context.getString(R.string.branch), template.branch)
            if (template.isCustSignRequired == 1) {
                addCellRow(labelIndo, context.getString(R.string.customer_signature), "............")
            }

            if(template.labelCount > 0){
                for (i in 0 until template.labelCount) {
                    contentTable.flushContent()
                    if (logo != null) contentTable.addCell(logo)
                    // The ID row reads "<id> : <description>" when a description exists. For
                    // example, ID 1050 with description Box gives "1050 : Box".
                    addLabelIDRow(contentTable, "${template.startId}${if (template.labelDescription != null) " : " + template.labelDescription else ""}")
                    contentTable.addCell(labelIndo)
                    if (template.labelType == 0) {
                        // The QR code and the increment that follows both use the same startId, so
                        // the code always matches the printed ID.
                        addQRCode(contentTable, template.startId)
                    } else if (template.labelType == 1) {
                        addBarCode(contentTable, writer, template.startId)
                    }
                    if (colorStat != null) contentTable.addCell(colorStat)

                    template.startId += 1
                    table.addCell(contentTable)
                }
            }

        }
        else if(template.format == 1){


            if(template.labelCount > 0){
                for (i in 0 until template.labelCount) {
                    // Format 1 rebuilds labelIndo for every label, so its first row shows that
                    // label's own ID.
                    labelIndo.flushContent()
                    // These rows pair two values rather than a caption and a value. A row is still
                    // left out when its second value is blank, even if the first has text. For
                    // example, a blank destCity drops originCity too.
                    addCellRow(labelIndo, template.startId.toString(), template.trnsType)
                    addCellRow(labelIndo, template.serviceType, template.goodsType)
                    addCellRow(labelIndo, template.originCity, template.destCity)
                    addCellRow(labelIndo, context.getString(R.string.branch), template.branch)
                    addCellRow(labelIndo, context.getString(R.string.description), template.labelDescription)
                    if (template.isCustSignRequired == 1) {
                        addCellRow(labelIndo, context.getString(R.string.customer_signature), "............")
                    }

                    contentTable.flushContent()
                    if (logo != null) contentTable.addCell(logo)
                    // Unlike format 2, the ID row here is just the number, because the description
                    // has its own row above.
                    addLabelIDRow(contentTable, template.startId.toString() )
                    contentTable.addCell(labelIndo)
                    if (template.labelType == 0) {
                        addQRCode(contentTable, template.startId)
                    } else if (template.labelType == 1) {
                        addBarCode(contentTable, writer, template.startId)
                    }
                    if (colorStat != null) contentTable.addCell(colorStat)

                    template.startId += 1
                    table.addCell(contentTable)
                }
            }

        }

        // Must match the column count from setAlgorithm: 2 for format 0, 3 for numPerPage 0, and 4
        // otherwise.
        var labelPerRow = 4
        if(template.format == 0){
            labelPerRow = 2
        }
        else if (template.numPerPage == 0) {
            labelPerRow = 3
        }
        // Fill the last row with empty labels
        val perPage = template.labelCount % labelPerRow
        if (perPage > 0) {
            val phrase = Phrase("")
            val blankCell = PdfPCell(phrase)
            blankCell.borderWidth = 0f
            blankCell.borderColor = BaseColor.WHITE
            // Each filler is the reused label table holding one empty cell, so it takes the same
            // fixed size and border as a real label.
            contentTable.flushContent()
            contentTable.addCell("")
            for (k in 0 until labelPerRow - perPage) {
                table.addCell(contentTable)
            }
        }
        // The whole grid is added as one table, and iText splits its rows across as many pages as
        // needed.
        document.add(table)
        document.close()
        } finally {
            outputStream.close()
        }
        return pdfFile
    }

    /**
     * Sets every size field from the page size, format, numPerPage, labelType and the number of
     * filled fields. More filled fields give a smaller font and a smaller QR or barcode, so the
     * text rows still fit inside the fixed label height.
     */
    private fun setAlgorithm(document: Document){
        val numOfEntities = calculateEntities()
        if(template.format == 0){
            // Example for landscape A4 (842 x 595): width = 411, height = 287.5, logoHeight =
            // 57.5, barcode 195.5 x about 95.8, and a QR of 115 x 115.
            width = (document.pageSize.width - 20)/2
            columnWidths = floatArrayOf(width, width)
            height = (document.pageSize.height - 20)/2
            logoHeight = height/5
            barcodeWidth = (width - 20)/2
            barCodeHeight = height/3
            qrCodeWidth = 2*height/5
            qrCodeHeight = 2*height/5

            // With at least 4 filled fields and a code printed, the font drops to 13 for a QR or
            // 11 for a barcode. Every other case uses 15.
            fontSize = if(numOfEntities >= 4 && template.labelType !=2){
                if(template.labelType == 0) 13f else 11f
            } else {
                15f
            }
            stripHeight = 10
        }
        else if (template.numPerPage == 0) {
            width = document.pageSize.width / 3
            columnWidths = floatArrayOf(width, width, width)
            height = 164.4f
            logoHeight =  164.4f/5
            additionalHeight = 0f
            if(template.color != 0){
                // The colour strip takes its space out of the logo's height, not the label's.
                logoHeight-=8
            }
            // Without a logo, almost all of its height goes to the QR. For example, with no strip:
            // logoHeight 32.88, additionalHeight 30.88, and with 3 fields the QR is 73 + 30.88 =
            // 103.88 pt square.
            if(logo == null){
                additionalHeight = logoHeight-2
            }
            barcodeWidth = width - 30
            // Counts above 7 match no branch. The counts from calculateEntities stay within 0..7,
            // and format 0 never reaches this code.
            when(numOfEntities){
                0 -> {
                    fontSize = 7.5f
                    // Only the size for the chosen label type is set. The other code's size keeps
                    // its earlier value, which is 0 on a fresh instance.
                    if (template.labelType == 0) {
                        qrCodeWidth = 113f + additionalHeight
                        qrCodeHeight = 113f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                1 -> {
                    fontSize = 7.4f
                    if (template.labelType == 0) {
                        qrCodeWidth = 95f + additionalHeight
                        qrCodeHeight = 95f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                2 -> {
                    fontSize = 7.2f
                    if (template.labelType == 0) {
                        qrCodeWidth = 82f + additionalHeight
                        qrCodeHeight = 82f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                3 -> {
                    fontSize = 7.0f
                    if (template.labelType == 0) {
                        qrCodeWidth = 73f + additionalHeight
                        qrCodeHeight = 73f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 50f
                    }
                }
                4 -> {
                    fontSize = 6.6f
                    if (template.labelType == 0) {
                        qrCodeWidth = 66f + additionalHeight
                        qrCodeHeight = 66f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 50f
                    }
                }
                5 -> {
                    fontSize = 6.2f
                    if (template.labelType == 0) {
                        qrCodeWidth = 60f + additionalHeight
                        qrCodeHeight = 60f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 50f
                    }
                }
                6 -> {
                    fontSize = 5.7f
                    if (template.labelType == 0) {
                        qrCodeWidth = 52f + additionalHeight
                        qrCodeHeight = 52f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 45f
                    }
                }
                7 -> {
                    fontSize = 5.0f
                    if (template.labelType == 0) {
                        qrCodeWidth = 46f + additionalHeight
                        qrCodeHeight = 46f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 40f
                    }
                }
            }


        } else if (template.numPerPage == 1) {
            // numPerPage 1 uses four columns of 595 / 4 = 148.75 pt and a 163.4 pt label height.
            // The strip takes only 3 pt from the logo here.
            width = document.pageSize.width /4
            columnWidths = floatArrayOf(width, width , width , width)
            height = 163.4f
            logoHeight =  163.4f/5
            additionalHeight = 0f
            if(template.color != 0){
                logoHeight-=3
            }
            if(logo == null){
                additionalHeight = logoHeight-2
            }

            barcodeWidth = width - 30
            when(numOfEntities){
                0 -> {
                    fontSize = 7.5f
                    if (template.labelType == 0) {
                        qrCodeWidth = 113f + additionalHeight
                        qrCodeHeight = 113f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                1 -> {

                    fontSize = 7.4f
                    if (template.labelType == 0) {
                        qrCodeWidth = 95f + additionalHeight
                        qrCodeHeight = 95f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                2 -> {
                    fontSize = 7.2f
                    if (template.labelType == 0) {
                        qrCodeWidth = 82f + additionalHeight
                        qrCodeHeight = 82f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                3 -> {
                    fontSize = 7.0f
                    if (template.labelType == 0) {
                        qrCodeWidth = 73f + additionalHeight
                        qrCodeHeight = 73f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 50f
                    }
                }
                4 -> {
                    fontSize = 6.6f
                    if (template.labelType == 0) {
                        qrCodeWidth = 66f + additionalHeight
                        qrCodeHeight = 66f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 50f
                    }
                }
                5 -> {
                    fontSize = 6.2f
                    if (template.labelType == 0) {
                        qrCodeWidth = 60f + additionalHeight
                        qrCodeHeight = 60f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 50f
                    }
                }
                6 -> {
                    fontSize = 5.7f
                    if (template.labelType == 0) {
                        qrCodeWidth = 52f + additionalHeight
                        qrCodeHeight = 52f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 45f
                    }
                }
                7 -> {
                    fontSize = 5.0f
                    if (template.labelType == 0) {
                        qrCodeWidth = 46f + additionalHeight
                        qrCodeHeight = 46f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 40f
                    }
                }
            }


        } else if (template.numPerPage == 2) {
            // numPerPage 2 has the shortest labels (135.33 pt) with a logo height of one sixth.
            // Without a logo, all of logoHeight is added to the QR, not logoHeight - 2.
            width = document.pageSize.width /4
            columnWidths = floatArrayOf(width, width , width , width)
            height = 135.33333f
            logoHeight =  135.33333f/6
            additionalHeight = 0f
            if(template.color != 0){
                logoHeight-=3
            }
            if(logo == null){
                additionalHeight = logoHeight
            }
            barcodeWidth = width - 30
            when(numOfEntities){
                0 -> {
                    fontSize = 7.5f
                    if (template.labelType == 0) {
                        qrCodeWidth = 94f + additionalHeight
                        qrCodeHeight = 94f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                1 -> {
                    fontSize = 7.4f
                    if (template.labelType == 0) {
                        qrCodeWidth = 74f + additionalHeight
                        qrCodeHeight = 74f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 60f
                    }
                }
                2 -> {
                    fontSize = 7.2f
                    if (template.labelType == 0) {
                        qrCodeWidth = 62f + additionalHeight
                        qrCodeHeight = 62f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 59f
                    }
                }
                3 -> {
                    fontSize = 7.0f
                    if (template.labelType == 0) {
                        qrCodeWidth = 53f + additionalHeight
                        qrCodeHeight = 53f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 50f
                    }
                }
                4 -> {
                    fontSize = 6.6f
                    if (template.labelType == 0) {
                        qrCodeWidth = 47f + additionalHeight
                        qrCodeHeight = 47f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 44f
                    }
                }
                5 -> {
                    fontSize = 6.2f
                    if (template.labelType == 0) {
                        qrCodeWidth = 41f + additionalHeight
                        qrCodeHeight = 41f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 38f
                    }
                }
                6 -> {
                    fontSize = 5.7f
                    if (template.labelType == 0) {
                        qrCodeWidth = 33f + additionalHeight
                        qrCodeHeight = 33f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 30f
                    }
                }
                7 -> {
                    fontSize = 5.0f
                    if (template.labelType == 0) {
                        qrCodeWidth = 29f + additionalHeight
                        qrCodeHeight = 29f + additionalHeight
                    } else if (template.labelType == 1) {
                        barCodeHeight = 26f
                    }
                }
            }

        }
    }


    /**
     * Counts the fields that will produce visible rows; setAlgorithm uses the count to pick font
     * and code sizes.
     */
    private fun calculateEntities(): Int{
        var fCount = 0
        when(template.format){
            0 -> {
                // Format 0 is the only format that uses isNullOrBlank, so null or whitespace-only
                // fields are not counted here.
                if(!template.branch.isNullOrBlank()) fCount++
                if(!template.labelDescription.isNullOrBlank()) fCount++
                if(!template.serviceType.isNullOrBlank()) fCount++
                if(!template.goodsType.isNullOrBlank()) fCount++
                if(!template.originCity.isNullOrBlank()) fCount++
                if(!template.destCity.isNullOrBlank()) fCount++
            }
            1 -> {
                // Format 1 prints origin and destination on one row, and service and goods type on
                // another, so each pair counts once. Formats 1 and 2 need these fields to be
                // non-null because of !!, and a value made only of spaces still counts.
                if(!(template.originCity!!.equals("",true) && template.destCity!!.equals("",true))) fCount++
                if(!template.trnsType!!.equals("",true)) fCount++
                if(!(template.serviceType!!.equals("",true) && template.goodsType!!.equals("",true))) fCount++
                if(!template.branch!!.equals("",true)) fCount++
                if(!template.labelDescription!!.equals("",true)) fCount++
                if(template.isCustSignRequired == 1) fCount++
            }
            2 -> {
                // Format 2 gives each field its own captioned row, so each field counts
                // separately. This makes 7 the highest possible count.
                if(!template.originCity!!.equals("",true)) fCount++
                if(!template.destCity!!.equals("",true)) fCount++
                if(!template.trnsType!!.equals("",true)) fCount++
                if(!template.serviceType!!.equals("",true)) fCount++
                if(!template.goodsType!!.equals("",true)) fCount++
                if(!template.branch!!.equals("",true)) fCount++
                if(template.isCustSignRequired == 1) fCount++
            }
        }
        return fCount
    }

    /**
     * Adds a bold, centred, single-cell row at the current fontSize. A null ID, or one made only
     * of spaces and control characters, adds nothing.
     */
    private fun addLabelIDRow(table: PdfPTable, startId: String?) {

        if(startId!= null){
            if (startId.trim { it <= ' ' }.isNotEmpty()){
                val font = Font()
                font.size = fontSize
                font.style = Font.BOLD
                val cell = PdfPCell(Phrase(startId, font))
                cell.borderWidth = 0f
                cell.horizontalAlignment = Element.ALIGN_CENTER
                cell.setPadding(0f)
                cell.setLeading(1f, 1f)
                table.addCell(cell)
            }
        }

    }

    /**
     * Adds a pair of cells, which form one row in the two-column tables this is used with. The
     * pair is skipped when the second value is null or blank, and the text is one point larger
     * than fontSize.
     */
    private fun addCellRow(table: PdfPTable, first: String?, second: String?) {
        if(second != null){
            if(second.trim { it <= ' ' }.isNotEmpty()){
                val font = Font()
                font.size = fontSize + 1
                table.addCell(setCellStyle(first, font))
                table.addCell(setCellStyle(second, font))
            }
        }
    }

    /**
     * Builds a borderless cell with no padding. Because the phrase is added with addElement, the
     * cell's own alignment settings do not apply to it.
     */
    private fun setCellStyle(first: String?, font: Font): PdfPCell {
        val cell = PdfPCell()
            cell.isNoWrap = false
            cell.setPadding(0f)
            cell.extraParagraphSpace = 0f
            cell.addElement(Phrase(first, font))
            cell.borderWidth = 0f
            cell.setLeading(0f, 0f)
        return cell
    }

    private fun addQRCode(table: PdfPTable, labelId: Int) {
        // The encoded text is "QM", then the value from Utils.generateScanIntId, a comma, and the
        // label ID. The same text is printed under the code.
        val labelID = "QM" + Utils.generateScanIntId() + "," + labelId
        // Builds an iText QR code for that text with module width and height of 2 and no encoding
        // hints.
        val barcodeQrCode = BarcodeQRCode(labelID, 2, 2, null)
        try {
            val qrImage = barcodeQrCode.image
            // The QR image is scaled to exactly qrCodeWidth x qrCodeHeight, which setAlgorithm
            // always sets to the same value.
            qrImage!!.scaleAbsolute(qrCodeWidth, qrCodeHeight)
            // A one-column inner table stacks the QR image above its caption, so both go into the
            // caller's table as one cell.
            val inner=PdfPTable(1)
            val cell = PdfPCell(qrImage)
            cell.isNoWrap = false
            cell.setPadding(0f)
            cell.borderColor = BaseColor.BLACK
            cell.borderWidth = 0f
            cell.horizontalAlignment = Element.ALIGN_CENTER
            cell.verticalAlignment = Element.ALIGN_MIDDLE
            inner.addCell(cell)

            val font = Font()
            font.size = fontSize + 2
            font.style = Font.BOLD
            val labelIdCell = PdfPCell(Phrase(labelID,font))
            labelIdCell.setHorizontalAlignment(Element.ALIGN_CENTER)
            labelIdCell.setVerticalAlignment(Element.ALIGN_TOP)
            labelIdCell.borderWidth = 0f
            inner.addCell(labelIdCell)
            table.addCell(inner)
        } catch (e: BadElementException) {
            e.printStackTrace()
        }
    }

    private fun addBarCode(table: PdfPTable, writer: PdfWriter, labelId: Int){
        // Builds a Code 128 barcode whose human-readable text is 6 pt, encoding the same kind of
        // "QM...,<labelId>" text as the QR.
        val barcode128 = Barcode128()
        barcode128.size = 6f
        barcode128.code = "QM" + Utils.generateScanIntId() + "," + labelId
        barcode128.codeType = Barcode128.CODE128
        // The null colours make iText draw black bars and text. The image is then scaled to
        // barcodeWidth x barCodeHeight, which can stretch it. Errors here are not caught and abort
        // the whole PDF.
        val barcodeImage = barcode128.createImageWithBarcode(writer.directContent, null, null)
        barcodeImage.scaleAbsolute(barcodeWidth, barCodeHeight)
        val cell = PdfPCell(barcodeImage)
        cell.isNoWrap = false
        cell.setPadding(0f)
        cell.paddingTop = 0f
        cell.paddingBottom = 3f
        cell.borderColor = BaseColor.WHITE
        cell.horizontalAlignment = Element.ALIGN_CENTER
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cell.borderWidth = 0f
        table.addCell(cell)
    }


    /**
     * Returns null when no logo was loaded. The caller then uses a blank spacer in format 0 and
     * leaves the logo row out in formats 1 and 2.
     */
    @Throws(BadElementException::class, IOException::class)
    private fun getLogo(): PdfPCell? {
        var pdfPCell: PdfPCell? = null
        if (logo != null) {

            // Overwrites the logo field with the resized bitmap, fitted within width - 20 by
            // logoHeight pixels. Calling this twice would resize the already resized image.
            logo = ImageCompressor.resizeRespectToScale(logo!!, (width).toInt() - 20 ,logoHeight.toInt())
            val stream = ByteArrayOutputStream()
            // The logo goes through PNG bytes so iText can load it as an Image. The quality value
            // has no effect for PNG.
            logo!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val image = Image.getInstance(stream.toByteArray())


            pdfPCell = PdfPCell(image)
            pdfPCell.isNoWrap = false
            pdfPCell.setPadding(0f)
            pdfPCell.borderColor = BaseColor.WHITE
            pdfPCell.horizontalAlignment = Element.ALIGN_CENTER
            pdfPCell.verticalAlignment = Element.ALIGN_CENTER
            pdfPCell.borderWidth = 0f
        }
        return pdfPCell
    }

    /**
     * Wraps the strip image in a borderless cell that is stripHeight + 2 high. The false argument
     * keeps the image at its own size rather than fitting it to the cell.
     */
    @Throws(BadElementException::class, IOException::class)
    private fun getColorStrip(color: Int): PdfPCell? {
        val cellImg = PdfPCell(getStripImage(color), false)
        cellImg.borderWidth = 0f
        cellImg.fixedHeight = (stripHeight + 2).toFloat()
        cellImg.verticalAlignment = Element.ALIGN_BOTTOM
        cellImg.horizontalAlignment = Element.ALIGN_CENTER
        cellImg.isNoWrap = true
        cellImg.paddingBottom = 2f
        return cellImg
    }

    /**
     * Builds the format 0 footer: the label ID, then an optional signature line, then the
     * transport type. The three columns have relative widths of 1:2:1.
     */
    private fun getFormat1Footer(): PdfPCell {
        val footerTable = PdfPTable(floatArrayOf(width/5, width*2/5, width/5))
        footerTable.defaultCell.borderWidth = 0f
        var font = Font()
        font.size = fontSize + 2
        font.style = Font.BOLD
        // Reads template.startId when called, so the caller must call it before the ID is
        // increased.
        var phrase = Phrase(template.startId.toString(), font)
        var cellImg = PdfPCell(phrase)
        cellImg.verticalAlignment = Element.ALIGN_MIDDLE
        cellImg.borderWidth = 0f
        cellImg.paddingLeft = 10f
        footerTable.addCell(cellImg)

        font = Font()
        font.size = fontSize - 2
        // Prints the signature caption only when isCustSignRequired is 1, in a font two points
        // smaller than fontSize.
        phrase = Phrase(if (template.isCustSignRequired == 1) context.getString(R.string.customer_signature) + "........" else "", font)
        cellImg = PdfPCell(phrase)
        cellImg.horizontalAlignment = Element.ALIGN_CENTER
        cellImg.borderWidth = 0f
        footerTable.addCell(cellImg)

        font = Font()
        font.size = fontSize + 2
        font.style = Font.BOLD
        // A null transport type becomes an empty cell, so the footer keeps its three columns.
        phrase = Phrase(template.trnsType ?: "", font)
        cellImg = PdfPCell(phrase)
        cellImg.horizontalAlignment = Element.ALIGN_RIGHT
        cellImg.verticalAlignment = Element.ALIGN_MIDDLE
        cellImg.borderWidth = 0f
        cellImg.paddingRight = 10f
        footerTable.addCell(cellImg)

        val footerCell = PdfPCell(footerTable)
        footerCell.verticalAlignment = Element.ALIGN_BOTTOM
        footerCell.borderWidth = 0f
        return footerCell
    }

    /**
     * Draws a bitmap of (width - 5) by stripHeight pixels, filled with the ARGB colour, and hands
     * it to iText as PNG bytes.
     */
    @Throws(BadElementException::class, IOException::class)
    private fun getStripImage(color: Int): Image? {
        val bmp = Bitmap.createBitmap((width - 5).toInt(), stripHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(color)
        val stream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG,100,stream)
        return Image.getInstance(stream.toByteArray())
    }

    /**
     * Builds the format 0 info column as a one-column table holding the description, service type,
     * goods type and a combined city line. Blank fields are left out, and a "contents" caption
     * always comes last.
     */
    private fun getInfoTableForFormat1(): PdfPTable{
        val font = Font()
        font.size = fontSize

        // With no code printed, the table is given width - 20. Otherwise it uses qrCodeHeight,
        // which setAlgorithm also sets for barcode labels in format 0.
        val infoTable = PdfPTable(if(template.labelType == 2) floatArrayOf(width - 20 ) else floatArrayOf(qrCodeHeight))
        if(!template.labelDescription.isNullOrBlank()) infoTable.addCell(setCellStyle(template.labelDescription, font))
        if(!template.serviceType.isNullOrBlank()) infoTable.addCell(setCellStyle(template.serviceType, font))
        if(!template.goodsType.isNullOrBlank()) infoTable.addCell(setCellStyle(template.goodsType, font))
        // Origin and destination are joined with a hyphen when both are present; otherwise
        // whichever one exists is used. For example, origin A and destination B give "A-B", and
        // only destination B gives "B".
        val cityInfo = when{
            !template.originCity.isNullOrBlank() && !template.destCity.isNullOrBlank() -> template.originCity + "-" + template.destCity
            !template.originCity.isNullOrBlank() -> template.originCity!!
            !template.destCity.isNullOrBlank() -> template.destCity!!
            else -> ""
        }
        if(cityInfo.isNotBlank()) infoTable.addCell(setCellStyle(cityInfo, font))
        infoTable.addCell(setCellStyle(context.getString(R.string.contents), font))
        return infoTable
    }
}
