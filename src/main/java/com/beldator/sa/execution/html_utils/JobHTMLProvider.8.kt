package com.beldator.sa.execution.html_utils

import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

class JobHTMLProvider(private val context: Context, private val job: Job, private val isClient : Boolean) {

    private val app = context.applicationContext as SurveyApp

    private var jobPacketCount = 0L
    private var isAnyPktInPkt = false

    private val defVolUnit = Utils.getDefaultVolumeUnitInt(context)
    private val defWtUnit = Utils.getDefaultWeightUnitInt(context)
    private val defVolUnitStr = Utils.getDefaultVolumeUnitStr(context)
    private val defWtUnitStr = Utils.getDefaultWeightUnitStr(context)

    private var HEADER_BACKGROUND_COLOR= """style="background-color: #2E86C1""""
    private val ALIGN_CENTER="""align="center""""
    private val ALIGN_LEFT="""align="left""""

    private val TABLE_START="""<table style="width:100%; border-collapse: collapse; page-break-inside: avoid;">"""
    /**
     * HEADER_BACKGROUND_COLOR is substituted here once, at construction. Reassigning it later
     * changes the inline total cells but not this table head. The %d placeholder takes the colspan
     * and %s takes the title.
     */
    private val TABLE_HEAD_FORMAT="""<thead><tr><th colspan="%d" $HEADER_BACKGROUND_COLOR>%s</th></tr></thead>"""
    private val TR_START="""<tr style="border-collapse: collapse; page-break-inside: avoid;">"""
    private val TR_END="""</tr>"""
    private val TFOOT_START = "<tfoot style=\"page-break-inside: avoid;\">"
    private val TFOOT_END = "</tfoot>"
    private val TABLE_END="""</table>"""

    private fun addPetDetails(builder: StringBuilder) {
        val petDetailsList = job.packets

        // Nothing is written, not even the table, when the job has no packets.
        if (petDetailsList.isNullOrEmpty()) return

        // Staff see one more column than clients: the volume/weight column.
        var totalCols = if (isClient) 5 else 6
        builder.append(TABLE_START)
        addTHead(builder, totalCols, getString(R.string.pet_details))

        // totalCols is reused for the per-cell argument below. The header colspan above has
        // already been written.
        totalCols = if (isClient) 23 else 17
        var totalVolume = 0.0
        var totalWeight = 0.0

        builder.append(TR_START)
        addTH(builder, "#", 1,5)
        addTH(builder, getString(R.string.label), 1, totalCols)
        addTH(builder, getString(R.string.pet_type), 1, totalCols)
        addTH(builder, getString(R.string.pet_breed), 1, totalCols)
        addTH(builder, getString(R.string.description_label), 1, totalCols)
        if (!isClient) addTH(builder, getString(R.string.volume_weight), 1,27)
        builder.append(TR_END)

        var count = 0

        // The valuable icon is encoded once and reused for every row. If loading or encoding
        // fails, the value is null and rows are drawn without the icon rather than aborting the
        // table.
        val base64Value = try {
            val bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ContextCompat.getDrawable(app, R.drawable.blue_diamond)!!.toBitmap()
            } else {
                val vectorBitmap =
                    VectorDrawableCompat.create(
                        app.resources,
                        R.drawable.ic_diamond_blue,
                        app.theme
                    )

                vectorBitmap!!.toBitmap()
            }

            val base64 = Utils.bitmapToBase64String(bitmap)
            // Only the base64 string is kept, so the bitmap is released straight away and must not
            // be touched after this.
            bitmap.recycle()
            base64
        } catch (e: Exception) {
            null
        }

        for (packet in petDetailsList) {
            count += 1

            // The icon is added only for valuable packets, and only when encoding succeeded.
            val value = if (packet.isValuable == 1 && base64Value != null) {
                "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64," + base64Value + "\"\">"
            } else ""

            builder.append(TR_START)
            addTD(builder, count.toString(), 1,5)

            addTD(builder, "${getString(packet.label)}$value", 1,totalCols, if (packet.isValuable == 1) "text-align: center; color:#0277bc;" else "text-align:center;")
            addTD(builder, getString(packet.type), 1,totalCols)
            addTD(builder, getString(packet.petBreed), 1,totalCols)
            addTD(builder, getString(packet.description), 1,totalCols)

            if (!isClient) {
                // Each packet is converted to the default units before adding, so packets recorded
                // in different units can be summed.
                totalVolume += convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                totalWeight += convertWeight(packet.wt, packet.wtUnit, defWtUnit)
                addTD(builder, getVolWt(packet), 1,totalCols)
            }

            builder.append(TR_END)
        }

        builder.append(TFOOT_START)
        addTH(builder, "${getString(R.string.total)} (${petDetailsList.size})", 5)

        // In flat-volume mode the per-packet sums are discarded. Job-level totals are shown only
        // when this list holds exactly jobPacketCount packets; otherwise both become 0 and the
        // footer cell is left blank. jobPacketCount is a Long narrowed with toInt().
        if (job.isFlatVolFlag == 1) {
            totalVolume = if (petDetailsList.size == jobPacketCount.toInt()) convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else  0.0
            totalWeight = if (petDetailsList.size == jobPacketCount.toInt()) convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else  0.0
        } else {
            // Outside flat-volume mode, the job-level totals are used only when the packets summed
            // to zero or less. Volume and weight fall back independently.
            if (totalVolume <= 0.0) totalVolume =  convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
            if (totalWeight <= 0.0) totalWeight =  convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
        }

        if (!isClient) {
            // Locale.ENGLISH keeps a dot as the decimal separator. "%3.2f" always prints two
            // decimals, so 12.5 becomes "12.50". When both totals are zero the cell is left empty.
            val volWeightString = if (totalVolume > 0 || totalWeight > 0) {
                String.format(Locale.ENGLISH,"%3.2f %s / %3.2f %s", totalVolume, defVolUnitStr,
                    totalWeight, defWtUnitStr)
            } else ""

            addTH(builder, volWeightString, 1,27)
        }

        builder.append(TFOOT_END)
        builder.append(TABLE_END)
    }

    private fun addLoadingDetails(builder: StringBuilder, pktInpkt: Boolean, valuableImageString: String?) {
        val vehicleAllocations = app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(job.id)
        val totalCols = 9
        for (vehicle in vehicleAllocations) {
            val vPkts = app.mPacketTrackingDataSource.getLoadedPacketAccToVehicleId(job.id, vehicle.id)

            // Vehicles with no loaded packets produce neither the vehicle table nor the packet
            // table.
            if (vPkts.isEmpty()) continue

            builder.append(TABLE_START)
            val data = ArrayList<Pair<String, String?>>()

            data.add(Pair(getString(R.string.vehicle_name),getString(vehicle.vehicleName)))
            data.add(Pair(getString(R.string.vehicle_number),getString(vehicle.vehicleNumber)))
            data.add(Pair(getString(R.string.driver_name),getString(vehicle.driverName)))
            data.add(Pair(getString(R.string.phone),getString(vehicle.driverMobile)))

            addFourCols(builder, data, getString(R.string.vehicle_details))

            builder.append(TABLE_END)

            val header = StringBuilder()
            val loadingSubTotalCols = 20

            header.append(TR_START)
            addTH(header,getString(R.string.packet_no), 3, loadingSubTotalCols, ALIGN_CENTER)
            addTH(header,getString(R.string.volume_weight), 3,loadingSubTotalCols, ALIGN_CENTER)
            addTH(header,getString(R.string.origin_condition), 3,loadingSubTotalCols, ALIGN_LEFT)
            header.append(TR_END)

            builder.append(TABLE_START)

            builder.append(java.lang.String.format(TABLE_HEAD_FORMAT, totalCols, getString(R.string.packet_details)))
            builder.append(header.toString().replace("999", 999.toString()))
            var totalVolume = 0.0
            var totalWeight = 0.0

            var count = 0
            // Rows are ordered by label, so the printed numbering follows label order, not load
            // order.
            for (pkt in vPkts.sortedWith(compareBy { it.label })) {
                count += 1
                val volNetPerPacket = convertVolume(pkt.netVol, pkt.netVolUnit, defVolUnit)
                val weightNetPerPacket = convertWeight(pkt.wt, pkt.wtUnit, defWtUnit)
                pkt.quantity

                totalVolume += volNetPerPacket
                totalWeight += weightNetPerPacket

                var packetScanCode = ""

                pkt.packetScanId?.let {
                    if (it.isNotBlank()) {
                        // Only the second comma-separated field of the scan id is shown, wrapped
                        // in brackets. For example, "A,B,C" gives "[B]". An id with no comma is
                        // shown whole, so "X" gives "[X]".
                        packetScanCode = it.split(",").run { if (size > 1) this[1] else pkt.packetScanId!! }
                        packetScanCode = "[${packetScanCode}]"
                    }
                }

                val volWeightString = if (volNetPerPacket > 0 || weightNetPerPacket > 0)
                    String.format(
                        Locale.ENGLISH,"%3.2f%s / %3.2f%s", volNetPerPacket, defVolUnitStr,
                        weightNetPerPacket, defWtUnitStr
                    )
                else ""

                val originConditionString = getString(pkt.originConditionCode)

                builder.append(TR_START)

                addTD(builder, "${getString(pkt.label)}${getString(packetScanCode)}", 3, loadingSubTotalCols)

                addTD(builder, volWeightString, 3,loadingSubTotalCols)

                addTD(builder, originConditionString, 3,loadingSubTotalCols, ALIGN_LEFT)

                builder.append(TR_END)

                val packets = app.mPacketDataSource.getAllPacketAccToRefId(pkt.id)

                // This flag latches to true once any loaded packet has child packets. It is set
                // even when pktInpkt is false, so it records presence regardless of whether
                // children are rendered.
                if (!isAnyPktInPkt) isAnyPktInPkt = packets.isNotEmpty()

                if (pktInpkt && packets.isNotEmpty()) {

                    val subPackets = StringBuffer()

                    for (subPacket in packets) {
                        val photo = app.mPhotoDataSource.getPhotoByPkt(subPacket.id)
                        var imageString = ""

                        photo?.let {
                            val image = ImageCreator.getBase64Image(it.photo_abs_name)
                            imageString = "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,$image\"\">"
                        }

                        var valuable = ""

                        if (subPacket.isValuable == 1 && valuableImageString != null) {
                            valuable = "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${valuableImageString}\"\">"
                        }

                        subPackets.append(
                            "<strong style=\"${ if (valuable.isNotBlank()) "color: #0277bc;" else ""}\">${subPacket.label}</strong>$valuable${subPackets(
                                subPacket,
                                true,
                                valuableImageString,
                                "#0277bc;"
                            )}$imageString,"
                        )
                    }

                    builder.append(TR_START)

                    // The empty first cell plus a colspan of 8 fills the 9 columns of the packet
                    // table.
                    builder.append("""<td style="border-right: none;"></td><td style="padding-left: 5%; text-align: left;"  colspan="8"  style="border-right: none;">""")

                    builder.append(context.getString(R.string.pkt_inside))
                    builder.append(" ")
                    builder.append(pkt.label)
                    builder.append(" --> ")
                    // Every child entry ends with a comma, and the last one is cut off here. For
                    // example, "P1,P2," becomes "P1,P2".
                    builder.append(if (subPackets.isNotEmpty()) getString(subPackets.substring(0, subPackets.length - 1)) else "")
                    builder.append("</td>")

                    builder.append(TR_END)
                }
            }

            // The total row widths add up to 100%. Staff get 30 + 10 + 30 + 30. Clients get 90 +
            // 10, because the volume and weight cells are omitted.
            val subTotalFirstCol = if (isClient) 90 else 30

            // This is the same flat-volume rule, applied per vehicle. Job totals appear only when
            // this vehicle's loaded packets number jobPacketCount.
            if (job.isFlatVolFlag == 1) {
                totalVolume = if (vPkts.size == jobPacketCount.toInt()) convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else  0.0
                totalWeight = if (vPkts.size == jobPacketCount.toInt()) convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else  0.0
            } else {
                if (totalVolume <= 0 ) totalVolume = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
                if (totalWeight <= 0) totalWeight = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
            }

            builder.append(TR_START)
            // The totals go in a nested table spanning all 9 columns. This lets their percentage
            // widths be set independently of the packet columns above.
            builder.append("\t\t\t<td colspan=\"$totalCols\" style=\"padding: 0px;\">\n")
            builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
            builder.append("\t\t\t\t\t<tr>\n")

            // Total Label
            builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR\">${getString(R.string.total)}</th>\n")

            // Total count
            builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 10%; $HEADER_BACKGROUND_COLOR\">$count</th>\n")

            // Total volume in both CFT and CBM
            if (!isClient ) {
                // An empty cell is still emitted so the remaining total cells keep their
                // positions.
                if (totalVolume <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR\"></th>\n")
                } else {
                    val volString = if (totalVolume > 0) String.format(
                        Locale.ENGLISH, "%3.2f %s/%3.2f %s", convertVolume(totalVolume, defVolUnit, 3), getString(R.string.CFT),
                        convertVolume(totalVolume, defVolUnit, 4),  getString(R.string.CBM)
                    ) else ""

                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR\">$volString</th>\n")
                }

                // Total weight in both KG and LBS
                if (totalWeight <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR\"></th>\n")
                } else {
                    val weightString = String.format(
                        Locale.ENGLISH, "%3.2f %s/%3.2f %s", convertWeight(totalWeight, defWtUnit, 14), getString(R.string.KG),
                        convertWeight(totalWeight, defWtUnit, 5), getString(R.string.LBS)
                    )

                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR\">$weightString</th>\n")
                }
            }

            builder.append("\t\t\t\t\t</tr>\n")
            builder.append("\t\t\t\t</table>\n")
            builder.append("\t\t\t</td>\n")

            builder.append(TR_END)

            builder.append(TABLE_END)
        }
    }
}
