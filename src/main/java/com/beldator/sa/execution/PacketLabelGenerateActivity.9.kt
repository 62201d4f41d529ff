package com.beldator.sa.execution

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.PageSize
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.codec.Base64
import com.beldator.sa.execution.label.LabelHTMLGenerator
import com.beldator.sa.execution.label.LabelPDFGenerator
import com.beldator.sa.execution.utils.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.random.Random

class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    private var labelType: Spinner? = null
    private var packetType: Int? = null
    private var shipDate: String? = null
    private var jobId: Long = -1
    private val filters = HashMap<String, Boolean>()


    // Builds the PDF and HTML label output for the packets of a job.
    class LoadLabel(
            private val context: Context,
            private val isSample: Boolean,
            private val onlyPktNeedScanId: Boolean,
            private val jobId: Long,
            private val packetType: Int?,
            private val format: Int,
            private val filters: HashMap<String, Boolean>,
            private val trackingId: String?,
            private val labelType: Int,
            private val shipDate: String?,
            private val selectedPackets: LongArray,
            private val app :SurveyApp) {

        var shippingDate: String? = null
            private set

        @Throws(DocumentException::class, IOException::class)
        fun generateLabelPDF(outputFile: File, labelCount: Int): String {
            val logoUrl = if (filters["logo"] == true) context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                    .getString("com.beldator.sa.survey.CustomerSummary", null) else null
            // With no logo both dimensions stay null. A logo is limited to a third of the A4
            // width, about 198 points.
            val dim = if (logoUrl == null) arrayOfNulls<Int>(2) else getImageDimension(logoUrl, (PageSize.A4.width / 3).toInt(), 30)
            val tableWidth = getTableWidth(labelCount)
            // One or zero labels get 190-point top and bottom margins so a single label sits near
            // the middle of the page. Larger counts use 10-point margins to fit more labels.
            val document = Document(PageSize.A4, 10f, 10f, (if (labelCount == 0 || labelCount == 1) 190 else 10).toFloat(), (if (labelCount == 0 || labelCount == 1) 190 else 10).toFloat())
            val pdfWriter = PdfWriter.getInstance(document, FileOutputStream(outputFile))
            document.open()
            // The column spans the page width less the 10-point left and right margins. It may be
            // split into two columns on the next line.
            val table = PdfPTable(floatArrayOf(PageSize.A4.width - 20))
            // Up to two labels are stacked in one column. Three or more are laid out two per row.
            table.resetColumnCount(if (labelCount == 0 || labelCount == 1 || labelCount == 2) 1 else 2)
            val packets = app.mPacketDataSource.getPacketForLabelGenerate(isSample, jobId, packetType, selectedPackets, onlyPktNeedScanId)
            var job = app.mJobDataSource.getJob(jobId)
            //  don't get shipping address in loop , its same for all packets
            val multipleAddress = if (job == null) -1 else job.multiAddressType

            val shippingAddress = getShippingAddress(job)

            // The date is chosen in this order: the explicit shipDate, then the job start date,
            // then "". It is kept in shippingDate for the caller to read.
            shippingDate = if (shipDate != null) shipDate else if (job != null && job.job_start_date != null) job.job_start_date else ""
            // The seed is constant, so every call produces the same sequence of suffixes. A packet
            // without a scan id gets the same suffix in the PDF and the HTML when the packets come
            // back in the same order.
            val random = Random(4)
            val logoAlignType = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                    .getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
            val generator = LabelPDFGenerator(context, labelType)
            if (packets != null) {
                for (packet in packets) {
                    // The generated id is trackingId, then jobId, then a number from 1000 to 9998.
                    // For example, "QM", 57 and 4821 give "QM574821".
                    val labelTrackingId = if (packet.packetScanId == null || packet.packetScanId!!.isBlank()) "$trackingId$jobId${random.nextInt(1000, 9999)}" else packet.packetScanId!!
                    val table1: PdfPTable
                    // In the PDF, format 1 maps to Format2, 2 to Format3 and 3 to Format4. Any
                    // other value maps to Format1.
                    when (format) {
                        // Type 1 replaces the first address with the packet's own, and type 2
                        // replaces the second. If the lookup returns null, the job-wide address is
                        // used.
                        1 -> table1 = generator.generateTableFormat2(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                pdfWriter, dim, logoUrl, job, logoAlignType)
                        2 -> table1 = generator.generateTableFormat3(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                shippingDate, pdfWriter, dim, logoUrl, logoAlignType)
                        3 -> table1 = generator.generateTableFormat4(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                pdfWriter, dim, logoUrl, logoAlignType)
                        else -> table1 = generator.generateTableFormat1(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                pdfWriter, dim, logoUrl, job, logoAlignType)
                    }
                    val cell = PdfPCell(table1)
                    cell.setPadding(10f)
                    cell.verticalAlignment = Element.ALIGN_MIDDLE
                    cell.horizontalAlignment = Element.ALIGN_CENTER
                    cell.border = Rectangle.NO_BORDER
                    table.addCell(cell)
                }
            }
            // If packets is null, an empty table is still added, so the file is written without
            // labels.
            document.add(table)
            document.close()
            return outputFile.absolutePath
        }

        private fun getTableWidth(labelCount: Int): Float {
            return when (labelCount) {
                // A4 is about 595 points wide. Dividing by 1.6 gives about 372 for a single
                // column, and dividing by 2.7 gives about 220, so two labels fit side by side.
                2, 0, 1 -> PageSize.A4.width / 1.6f
                else -> PageSize.A4.width / 2.7f
            }
        }

        fun getHtml(): String? {
            var htmlString: String? = null
            try {
                val packets = app.mPacketDataSource.getPacketForLabelGenerate(isSample, jobId, packetType, selectedPackets, onlyPktNeedScanId)
                // No packets gives a readable message instead of HTML, so this path never returns
                // null.
                if (packets == null || packets.isEmpty()) {
                    return context.getString(R.string.no_packet_available_to_generate)
                }
                val generator = LabelHTMLGenerator(app)
                val html = StringBuilder()
                html.append("<!Doctype html><html><head><title>Labeling</title>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" + "<body>")
                val job = app.mJobDataSource.getJob(jobId)
                var multipleAddress = if (job == null) -1 else job.multiAddressType
                val shippingAddress = getShippingAddress(job)
                shippingDate = if (shipDate != null) shipDate else if (job != null && job.job_start_date != null) job.job_start_date else ""
                var logoSrc: String? = null
                val random = Random(4)
                val logoAlignType = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                        .getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
                // In the HTML, the remove alignment also drops the logo.
                logoSrc = if (filters["logo"] == true && logoAlignType != R.id.rdoLogoRemove) context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                        .getString("com.beldator.sa.survey.CustomerSummary", null) else null
                val dim = if (logoSrc == null) arrayOfNulls<Int>(2) else getImageDimension(logoSrc)
                for (packet in packets) {
                    val labelTrackingId = if (packet.packetScanId == null || packet.packetScanId!!.isBlank()) "$trackingId$jobId${random.nextInt(1000, 9999)}" else packet.packetScanId!!
                    // Keeps the tracking id used for each packet id.
                    trackingNumHashMap[packet.id] = labelTrackingId
                    val str = when (format) {
                        0 -> generator.generateLabel1ForPacket(packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc, job)
                        1 -> generator.generateLabel2ForPacket(packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc, job)
                        2 -> generator.generateLabel3ForPacket(packet, filters, shippingDate, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc)
                        3 -> generator.generateLabel4ForPacket(packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc)
                        else -> generator.generateLabel3ForPacket(packet, filters, shipDate, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc)
                    }
                    html.append(str)
                }
                html.append("</body></html>")
                htmlString = html.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return htmlString
        }

        private fun getImageDimension(imageSrc: String, maxWidth: Int = 500, maxHeight: Int = 40): Array<Int?> {
            val dim = arrayOfNulls<Int>(2)
            // Bad Base64 or an undecodable image leaves both entries null.
            try {
                val decodedString = Base64.decode(imageSrc)
                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)!!

                // This uses integer division of the larger height by the smaller. A 400x120 bitmap
                // with maxHeight 40 gives 3, so the width is 133. A 20-pixel-high bitmap gives
                // 40/20 = 2, which also halves the width.
                val scaleFactor = (Math.max(maxHeight, decodedByte.height) / Math.min(maxHeight, decodedByte.height)).let { if (it == 0) 1 else it}
                dim[0] = Math.min(Math.abs(decodedByte.width / scaleFactor), maxWidth)
                // The height is always 40, whatever maxHeight is.
                dim[1] = 40
                decodedByte.recycle()
            } catch (e: Exception) {

            }

            return dim
        }
    }

    companion object {

        fun getOutputFile(context: Context, sendMail: Boolean, type: String): File {
            val file: File
            if (sendMail) {
                // The mail path clears and recreates the external cache directory and its
                // QuickMoveMail subfolder. It returns that folder, not a file.
                var mFile = File(context.externalCacheDir!!.absolutePath + File.separator)
                if (mFile.exists()) {
                    Utils.deleteDir(mFile)
                }
                mFile.mkdirs()
                mFile = File(context.externalCacheDir!!.toString() + "/QuickMoveMail/")
                if (mFile.exists()) {
                    Utils.deleteDir(mFile)
                }
                mFile.mkdirs()
                file = mFile
            } else {
                // Throws if createFile returns null.
                val filePath = Utils.createFile(context, "", type)
                file = File(filePath!!)
            }
            return file
        }
    }
}
