/*
 * Builds printable labels as fixed-width, two-column iText tables that the caller places in its
 * own PDF document: four packet label layouts, a storage location label and a vehicle label. Each
 * public method starts from newTable and adds cells left to right so that every row's colspans
 * total 2, then returns the table. The filters map switches optional fields on, and a missing key
 * counts as off except for the first four vehicle keys. The shared rows come from addLogo,
 * addShipping, packetDetails, addHandling and trackingCell, and trackingCell draws its code
 * through the caller's PdfWriter.
 */
package com.beldator.sa.execution.label

import android.content.Context
import android.util.Base64
import androidx.core.text.HtmlCompat
import com.beldator.sa.execution.PacketLabelGenerateActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.Utils
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.Barcode128
import com.itextpdf.text.pdf.BarcodeQRCode
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import java.util.HashMap

/**
 * The PDF counterpart of [LabelHTMLGenerator]: each method returns one bordered label as an iText
 * table laid out like the HTML label of the same kind. [codeType] 0 prints the tracking number as
 * a QR code, any other value as a barcode (Code 128).
 */
class LabelPDFGenerator(private val context: Context, private val codeType: Int) {

    /**
     * Cell text is 9 pt Helvetica. Bold marks the packet label in format 2 and the location name,
     * and the 11 pt title font is used only in trackingCell for its heading and number.
     */
    private val bold = Font(Font.FontFamily.HELVETICA, 9f, Font.BOLD)
    private val normal = Font(Font.FontFamily.HELVETICA, 9f, Font.NORMAL)
    private val title = Font(Font.FontFamily.HELVETICA, 11f, Font.BOLD)
    // Helvetica has no glyph for the recycling sign or the arrows; the handling marks take a bold
    // font that has them (res/raw, embedded in the PDF).
    private val symbols by lazy {
        // The font file is read from the raw resource into memory and embedded with Identity-H
        // encoding. Because it is lazy, it is loaded only when a label first gets a handling mark
        // row.
        Font(BaseFont.createFont("DejaVuSans-Bold.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, true,
            context.resources.openRawResource(R.raw.dejavu_sans_bold).use { it.readBytes() }, null), 9f)
    }

    /**
     * Format 1 rows are the logo, ship from/to, then packet label and content beside the
     * instruction and transport mode. Next come weight or size with service and goods type beside
     * the tracking code, and last the handling marks. A null job passes code 0 to the transport
     * mode and service lookups.
     */
    fun generateTableFormat1(width: Float, packet: Packet, filters: HashMap<String, Boolean>, trackingId: String,
                             from: String, to: String, writer: PdfWriter, dimens: Array<Int?>, logoUrl: String?,
                             job: Job?, logoAlign: Int): PdfPTable {
        val table = newTable(width)
        addLogo(table, filters, dimens, logoUrl, logoAlign)
        addShipping(table, from, to)
        val left = StringBuilder()
        if (filters["pkt_label"] == true) left.append(context.getString(R.string.packet_label)).append(": ").append(packet.label.orEmpty()).append('\n')
        if (filters["content"] == true) left.append(context.getString(R.string.content)).append(": ").append(packet.articleName.orEmpty())
        val right = context.getString(R.string.instruction) + ": " + packet.description.orEmpty() + "\n" +
                context.getString(R.string.trans_mode) + ": " + Utils.getTransportModeStr(context, job?.transport_mode ?: 0)
        // When neither packet label nor content is on, the instruction cell spans both columns so
        // the row stays complete.
        if (left.isNotBlank()) {
            // trim drops the newline left after the packet label when content is off.
            table.addCell(cell(left.toString().trim(), 1))
            table.addCell(cell(right, 1))
        } else table.addCell(cell(right, 2))
        // packetDetails ends each of its lines with a newline, so service type starts a new line.
        // With weight and dimens off, the cell starts with the service type.
        val details = StringBuilder(packetDetails(packet, filters))
        details.append(context.getString(R.string.service_type)).append(": ")
            .append(Utils.getServiceStr(context, job?.jobEnquiry?.service_type ?: 0)).append('\n')
            .append(context.getString(R.string.goods_type)).append(": ").append(job?.jobEnquiry?.goods_type.orEmpty())
        table.addCell(cell(details.toString(), 1))
        table.addCell(trackingCell(writer, trackingId, context.getString(R.string.tracking_no), 1))
        addHandling(table, filters)
        return table
    }

    fun generateTableFormat2(width: Float, packet: Packet, filters: HashMap<String, Boolean>, trackingId: String,
                             from: String, to: String, writer: PdfWriter, dimens: Array<Int?>, logoUrl: String?,
                             job: Job?, logoAlign: Int): PdfPTable {
        val table = newTable(width)
        addLogo(table, filters, dimens, logoUrl, logoAlign)
        addShipping(table, from, to)
        // A null job prints the order id title with nothing after it.
        val order = context.getString(R.string.order_id) + ": " + (job?.jobOrderId ?: "")
        // With pkt_label on, the bold packet label and the order id share the row; otherwise the
        // order id spans it.
        if (filters["pkt_label"] == true) {
            table.addCell(cell(context.getString(R.string.packet_label) + ": " + packet.label.orEmpty(), 1, bold))
            table.addCell(cell(order, 1))
        } else table.addCell(cell(order, 2))
        table.addCell(cell(packetDetails(packet, filters).trim(), 1))
        table.addCell(trackingCell(writer, trackingId, context.getString(R.string.tracking_no), 1))
        addHandling(table, filters)
        return table
    }

    fun generateTableFormat3(width: Float, packet: Packet, filters: HashMap<String, Boolean>, trackingId: String,
                             from: String, to: String, shippingDate: String?, writer: PdfWriter, dimens: Array<Int?>,
                             logoUrl: String?, logoAlign: Int): PdfPTable {
        val table = newTable(width)
        addLogo(table, filters, dimens, logoUrl, logoAlign)
        addShipping(table, from, to)
        // The ship date is printed only when the date filter is on and a date is given; otherwise
        // the tracking cell takes the whole row.
        if (filters["date"] == true && shippingDate != null) {
            table.addCell(cell(context.getString(R.string.ship_date) + ": " + shippingDate, 1))
            table.addCell(trackingCell(writer, trackingId, context.getString(R.string.tracking_no), 1))
        } else table.addCell(trackingCell(writer, trackingId, context.getString(R.string.tracking_no), 2))
        val left = StringBuilder()
        if (filters["pkt_label"] == true) left.append(context.getString(R.string.packet_label)).append(": ").append(packet.label.orEmpty()).append('\n')
        if (filters["content"] == true) left.append(context.getString(R.string.content)).append(": ").append(packet.articleName.orEmpty()).append('\n')
        left.append(context.getString(R.string.instruction)).append(": ").append(packet.description.orEmpty())
        table.addCell(cell(left.toString(), 1))
        // trim drops the last newline of packetDetails. With weight and dimens off, this cell is
        // empty.
        table.addCell(cell(packetDetails(packet, filters).trim(), 1))
        addHandling(table, filters)
        return table
    }

    fun generateTableFormat4(width: Float, packet: Packet, filters: HashMap<String, Boolean>, trackingId: String,
                             from: String, to: String, writer: PdfWriter, dimens: Array<Int?>, logoUrl: String?,
                             logoAlign: Int): PdfPTable {
        // Format 4 has no separate ship from/to row: both addresses open the left cell, which sits
        // beside the tracking code.
        val table = newTable(width)
        addLogo(table, filters, dimens, logoUrl, logoAlign)
        val left = StringBuilder()
        left.append(context.getString(R.string.ship_from)).append(": ").append(addressLines(from)).append('\n')
        left.append(context.getString(R.string.ship_to)).append(": ").append(addressLines(to)).append('\n')
        if (filters["pkt_label"] == true) left.append(context.getString(R.string.packet_label)).append(": ").append(packet.label.orEmpty()).append('\n')
        if (filters["content"] == true) left.append(context.getString(R.string.content)).append(": ").append(packet.articleName.orEmpty()).append('\n')
        left.append(packetDetails(packet, filters))
        table.addCell(cell(left.toString().trim(), 1))
        table.addCell(trackingCell(writer, trackingId, context.getString(R.string.tracking_no), 1))
        addHandling(table, filters)
        return table
    }

    /** A storage location label: name, volume, area, location path and its label number. */
    fun generateWarehouseLabel(width: Float, writer: PdfWriter, bay: Bay, upto: Int, location: String, scanId: String): PdfPTable {
        val table = newTable(width)
        // The one unit label from bay.unit follows both the volume and the total area.
        val unit = Utils.getVolUnitStr(context, bay.unit)
        val name = warehouseTitle(upto) + ": " + (bay.name ?: "")
        // %3.2f gives two decimals in the default locale, so 12.5 becomes 12.50.
        val volume = context.getString(R.string.volume) + ": " + String.format("%3.2f", bay.volume) + " " + unit
        val area = context.getString(R.string.total_area) + ": " + String.format("%3.2f", bay.totalArea) + " " + unit
        val loc = context.getString(R.string.location) + ": " + location
        // With a QR code each field gets its own row and the code spans the full width below. With
        // a barcode all four fields stack in one cell beside it.
        if (codeType == 0) {
            table.addCell(cell(name, 2, bold))
            table.addCell(cell(volume, 1))
            table.addCell(cell(area, 1))
            table.addCell(cell(loc, 2))
            table.addCell(trackingCell(writer, scanId, context.getString(R.string.label_no), 2))
        } else {
            table.addCell(cell("$name\n$volume\n$area\n$loc", 1))
            table.addCell(trackingCell(writer, scanId, context.getString(R.string.label_no), 1))
        }
        return table
    }

    /** A vehicle label with the fields that the filters switch on. */
    fun generateVehicleLabel(width: Float, writer: PdfWriter, vA: VehicleAllocation, scanId: String,
                             filter: HashMap<String, Boolean>): PdfPTable {
        val table = newTable(width)
        val sb = StringBuilder()
        // For vehicle, vehicle_number, driver and mobile, a missing key counts as on, but a blank
        // value is skipped either way.
        if ((filter["vehicle"] ?: true) && !vA.vehicleName.isNullOrBlank()) sb.append(context.getString(R.string.name)).append(": ").append(vA.vehicleName).append('\n')
        if ((filter["vehicle_number"] ?: true) && !vA.vehicleNumber.isNullOrBlank()) sb.append(context.getString(R.string.vehicle_number)).append(": ").append(vA.vehicleNumber).append('\n')
        if ((filter["driver"] ?: true) && !vA.driverName.isNullOrBlank()) sb.append(context.getString(R.string.driver_name)).append(": ").append(vA.driverName).append('\n')
        if ((filter["mobile"] ?: true) && !vA.driverMobile.isNullOrBlank()) sb.append(context.getString(R.string.mobile)).append(": ").append(vA.driverMobile).append('\n')
        // cost, dates and remarks need their key set to true. A null date or remarks prints the
        // title with nothing after it.
        if (filter["cost"] == true) sb.append(context.getString(R.string.cost)).append(": ").append(vA.cost).append('\n')
        if (filter["dates"] == true) sb.append(context.getString(R.string.date)).append(": ").append(vA.date ?: "").append('\n')
        if (filter["remarks"] == true) sb.append(context.getString(R.string.remarks)).append(": ").append(vA.description ?: "")
        // With no field at all, the tracking cell spans both columns.
        if (sb.isNotBlank()) {
            table.addCell(cell(sb.toString().trim(), 1))
            table.addCell(trackingCell(writer, scanId, context.getString(R.string.tracking_no), 1))
        } else table.addCell(trackingCell(writer, scanId, context.getString(R.string.tracking_no), 2))
        return table
    }

    private fun newTable(width: Float): PdfPTable {
        // Locking the total width makes iText lay the table out at exactly width points instead of
        // a percentage of the page.
        val table = PdfPTable(2)
        table.totalWidth = width
        table.isLockedWidth = true
        return table
    }

    /**
     * Every text cell gets 5 pt padding and vertical centring; the callers pass colspan 1 or 2.
     */
    private fun cell(text: String, colspan: Int, font: Font = normal): PdfPCell {
        val c = PdfPCell(Phrase(text, font))
        c.colspan = colspan
        c.setPadding(5f)
        c.verticalAlignment = Element.ALIGN_MIDDLE
        return c
    }

    /** The ship-from / ship-to address, built as HTML, as plain lines. */
    private fun addressLines(html: String) = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    private fun addShipping(table: PdfPTable, from: String, to: String) {
        table.addCell(cell(context.getString(R.string.ship_from) + "\n" + addressLines(from), 1))
        table.addCell(cell(context.getString(R.string.ship_to) + "\n" + addressLines(to), 1))
    }

    /**
     * Returns the weight and then the size or volume, each line ending in a newline. With both
     * filters off it returns an empty string; callers trim it or append it.
     */
    private fun packetDetails(packet: Packet, filters: HashMap<String, Boolean>): String {
        val sb = StringBuilder()
        if (filters["weight"] == true) sb.append(context.getString(R.string.weight)).append(": ")
            .append(String.format("%3.2f", packet.wt)).append(' ').append(Utils.getWtUnitStr(context, packet.wtUnit)).append('\n')
        if (filters["dimens"] == true) {
            // Length x breadth x height is printed only when all three are nonzero. For example,
            // 10 x 20 x 0 falls back to the net volume.
            if (packet.length != 0f && packet.breadth != 0f && packet.height != 0f) {
                // For example, 1.5, 2 and 3 print as 1.50 x 2.00 x 3.00, followed by the length
                // unit.
                sb.append(String.format("%.2f x %.2f x %.2f", packet.length, packet.breadth, packet.height))
                    .append(' ').append(Utils.getLengthUnitStr(context, packet.lbhUnit)).append('\n')
            } else {
                sb.append(context.getString(R.string.volume)).append(": ").append(String.format("%3.2f", packet.netVol))
                    .append(" (").append(Utils.getVolUnitStr(context, packet.netVolUnit)).append(")\n")
            }
        }
        return sb.toString()
    }

    private fun addHandling(table: PdfPTable, filters: HashMap<String, Boolean>) {
        val marks = ArrayList<String>()
        if (filters["recycle"] == true) marks.add("\u2672")
        if (filters["top"] == true) marks.add("\u2191\u2191 " + context.getString(R.string.top))
        if (filters["fragile"] == true) marks.add("FRAGILE")
        // The marks share one centred full-width row in the order recycle, top, fragile, joined by
        // three spaces. With none on, no row is added.
        if (marks.isNotEmpty()) {
            val c = cell(marks.joinToString("   "), 2, symbols)
            c.horizontalAlignment = Element.ALIGN_CENTER
            table.addCell(c)
        }
    }

    private fun addLogo(table: PdfPTable, filters: HashMap<String, Boolean>, dimens: Array<Int?>, logoUrl: String?, logoAlign: Int) {
        // logoUrl holds Base64 image data, which is decoded here rather than fetched.
        if (filters["logo"] != true || logoUrl == null) return
        try {
            val bytes = Base64.decode(logoUrl, Base64.DEFAULT)
            val image = Image.getInstance(bytes)
            // scaleToFit keeps the aspect ratio within dimens[0] x dimens[1], using 400 x 40 where
            // an entry is null. For example, an 800 x 200 image becomes 160 x 40.
            image.scaleToFit((dimens[0] ?: 400).toFloat(), (dimens[1] ?: 40).toFloat())
            // false keeps the scaled size instead of fitting the image to the cell.
            val c = PdfPCell(image, false)
            c.colspan = 2
            c.setPadding(5f)
            // logoAlign is compared with the radio button ids, and any other value centres the
            // logo.
            c.horizontalAlignment = when (logoAlign) {
                R.id.rdoLogoLeft -> Element.ALIGN_LEFT
                R.id.rdoLogoRight -> Element.ALIGN_RIGHT
                else -> Element.ALIGN_CENTER
            }
            table.addCell(c)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The tracking (or label) number under its title, as a QR code or barcode, then in text. */
    private fun trackingCell(writer: PdfWriter, trackingId: String, heading: String, colspan: Int): PdfPCell {
        // A borderless one-column inner table stacks the heading, the code image and the number
        // text; only the outer cell has a border and padding.
        val inner = PdfPTable(1)
        val head = PdfPCell(Paragraph(heading, title))
        head.border = Rectangle.NO_BORDER
        head.horizontalAlignment = Element.ALIGN_CENTER
        inner.addCell(head)
        val image: Image = if (codeType == 0) {
            // The QR code is requested at 60 x 60, whatever the cell width.
            BarcodeQRCode(trackingId, 60, 60, null).image
        } else {
            val code = Barcode128()
            code.code = trackingId
            // A null font stops Code 128 from printing its own text under the bars, because the
            // number row below already shows it.
            code.font = null
            // The bar image is drawn through the writer's direct content, which is why every label
            // method needs the writer. Null colours give black bars.
            code.createImageWithBarcode(writer.directContent, null, null)
        }
        val img = PdfPCell(image, false)
        img.border = Rectangle.NO_BORDER
        img.horizontalAlignment = Element.ALIGN_CENTER
        img.setPadding(3f)
        inner.addCell(img)
        val text = PdfPCell(Phrase(trackingId, title))
        text.border = Rectangle.NO_BORDER
        text.horizontalAlignment = Element.ALIGN_CENTER
        inner.addCell(text)
        val c = PdfPCell(inner)
        c.colspan = colspan
        c.setPadding(5f)
        c.verticalAlignment = Element.ALIGN_MIDDLE
        return c
    }

    /**
     * Any level other than aisle, bays or levels gives the bin title.
     */
    private fun warehouseTitle(up: Int): String = when (up) {
        PacketLabelGenerateActivity.UP_TO_AISLE -> context.getString(R.string.w_generate_aisle)
        PacketLabelGenerateActivity.UP_TO_BAYS -> context.getString(R.string.w_generate_bay)
        PacketLabelGenerateActivity.UP_TO_LEVELS -> context.getString(R.string.w_generate_level)
        else -> context.getString(R.string.w_generate_bin)
    }
}
