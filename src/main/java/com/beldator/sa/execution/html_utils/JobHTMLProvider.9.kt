package com.beldator.sa.execution.html_utils

import android.content.Context
import android.text.TextUtils
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

class JobHTMLProvider {

    private val context: Context
    private val job: Job
    private val app: SurveyApp

    private val defVolUnit: Int  // volume unit(CFT/CBM)
    private val defWtUnit: Int //wt unit(KG/LBS)

    private val defVolUnitStr: String
    private val defWtUnitStr: String

    private var HEADER_BACKGROUND_COLOR = ""
    private val ALIGN_CENTER: String
    private val ALIGN_LEFT: String
    private val TABLE_START: String
    private val TABLE_HEAD_FORMAT: String
    private val TR_START: String
    private val TR_END: String
    private val TABLE_END: String
    private var isClient = false
    private var jobPacketCount: Long = 0
    private var isAnyPktInPkt = false


    /**
     * This writes two tables per vehicle: vehicle details, then unloaded packets with a totals
     * row. Vehicles with no unloaded packets for this job are skipped entirely.
     */
    private fun addUnloadingDetails(
        builder: StringBuilder,
        pktInpkt: Boolean,
        valuableImageString: String?
    ) {
        val allVehicle: List<VehicleAllocation> =
            app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(job.id)
        for (vehicle in allVehicle) {
            val packets: List<Packet> =
                app.mPacketTrackingDataSource.getUnloadedPacketAccToVehicleId(job.id, vehicle.id)
            if (packets.isEmpty())
                continue

            builder.append(TABLE_START)

            val vehicle_details: ArrayList<Pair<String, String>> = ArrayList();
            // Vehicle fields are HTML-encoded so their text cannot break the markup.
            vehicle_details.add(Pair(getString(R.string.vehicle_name), TextUtils.htmlEncode(getString(vehicle.vehicleName))));
            vehicle_details.add(Pair(getString(R.string.vehicle_number), TextUtils.htmlEncode(getString(vehicle.vehicleNumber))));
            vehicle_details.add(Pair(getString(R.string.driver_name), TextUtils.htmlEncode(getString(vehicle.driverName))));
            vehicle_details.add(Pair(getString(R.string.phone), TextUtils.htmlEncode(getString(vehicle.driverMobile))));

            addFourCols(builder, vehicle_details, getString(R.string.vehicle_details))

            // The details table is closed before the packet table opens, so the two tables are
            // separate.
            builder.append(TABLE_END)

            // Header row of the packet table, built apart and written after the table head
            val headerBuilder = StringBuilder()
            headerBuilder.append(TR_START)
            addTH(headerBuilder, getString(R.string.packet_no), 3, 20, ALIGN_CENTER)
            addTH(headerBuilder, getString(R.string.volume_weight), 3, 20, ALIGN_CENTER)
            addTH(headerBuilder, getString(R.string.destination_condition), 3, 20)
            headerBuilder.append(TR_END)

            builder.append(TABLE_START)
            builder.append(
                String.format(
                    TABLE_HEAD_FORMAT, 9,
                    getString(R.string.packet_details)
                )
            )
            builder.append(
                headerBuilder.toString().replace(
                    "999",
                    999.toString()
                )
            )

            var sum_cftPowVol = 0.0
            var sum_weight = 0.0
            var index = 0
            // compareBy orders null scan ids before non-null ones, so packets without a scan id
            // are listed first.
            for (packt in packets.sortedWith(compareBy { it.packetScanId })) {
                index += 1
                // Each packet is converted to the default units before summing, so packets stored
                // in different units add up correctly.
                val volTemp = convertVolume(packt.netVol, packt.netVolUnit, defVolUnit)
                val wtTemp = convertWeight(packt.wt, packt.wtUnit, defWtUnit)
                val qty = packt.quantity;
                sum_cftPowVol += volTemp
                sum_weight += wtTemp

                var packet_scan_id_row = ""

                if (!(packt.packetScanId == null || packt.packetScanId.isNullOrBlank())) {
                    // The part after the first comma is shown as the sequence number. For example,
                    // "X12,7" gives "[7]", and an id with no comma is shown whole.
                    val pos = packt.packetScanId!!.split(",")

                    val seqNo = if (pos.size > 1) pos.get(1) else packt.packetScanId!!
                    packet_scan_id_row = "[" + seqNo + "]";
                } else {
                    packet_scan_id_row = ""
                }

                // The volume/weight cell stays empty unless at least one of the two is positive.
                val script = if (volTemp > 0.0 || wtTemp > 0.0)
                    // Locale.ENGLISH keeps a dot as the decimal separator on every device locale.
                    // For example, 12.5 and 3 give "12.50" and "3.00" followed by the default unit
                    // labels.
                    String.format(
                        Locale.ENGLISH, "%3.2f%s / %3.2f%s",
                        volTemp, defVolUnitStr,
                        wtTemp, defWtUnitStr
                    ) else ""

                val destCondString = packt.destConditionCode;

                builder.append(TR_START)
                addTD(
                    builder,
                    TextUtils.htmlEncode(getString(packt.label) + getString(packet_scan_id_row)),
                    3,
                    20
                )
                addTD(
                    builder,
                    script,
                    3,
                    20
                );

                addTD(
                    builder,
                    TextUtils.htmlEncode(getString(destCondString)),
                    3,
                    20,
                    ALIGN_LEFT
                )

                builder.append(TR_END)

                val parentPackets = app.mPacketDataSource.getAllPacketAccToRefId(packt.id)
                // This flag is never reset here, so once any unloaded packet holds packets it
                // stays true for later vehicles. It is set even when pktInpkt is false.
                if (!isAnyPktInPkt) {
                    isAnyPktInPkt = parentPackets.isNotEmpty()
                }
                // Row listing the packets packed inside this one
                if (pktInpkt && parentPackets.isNotEmpty()) {
                    val sb = StringBuffer()

                    for (pkt in parentPackets) {
                        val photos: Photo? = app.mPhotoDataSource.getPhotoByPkt(pkt.id)
                        // The photo is embedded as a base64 data URI, so the HTML needs no
                        // separate image files.
                        val imgSrc: String =
                            if (photos != null)
                                "<img width=\"20\" height=\"15\" src=\"data:image/png;base64," + ImageCreator.getBase64Image(
                                    photos.photo_abs_name
                                ) + "\"\">"
                            else ""

                        // The valuable marker needs both isValuable == 1 and a non-null image
                        // string. When it is present, the label is drawn in blue.
                        val image =
                            if (pkt.isValuable == 1 && valuableImageString != null) "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$valuableImageString\"\">" else ""

                        sb.append(
                            "<strong style=\"" + (if (!image.isBlank()) "color: #0277bc;" else "") + "\">" + TextUtils.htmlEncode(getString(pkt.label)) + "</strong>" + image + subPackets(
                                pkt,
                                true,
                                valuableImageString,
                                "#0277bc;"
                            ) + imgSrc + ","
                        )
                    }
                    builder.append(TR_START)
                    // The first cell is left empty and the second spans the remaining 8 of the 9
                    // columns.
                    builder.append(
                        "<td style=\"border-right: none;\"></td>" + "<td style=\"padding-left: 5%; text-align: left;\"  colspan=\"" + (9 - 1) + "\"" + "  style=\"border-right: none;\">"
                    )
                    builder.append(context.getString(R.string.pkt_inside))
                    builder.append(" ")
                    builder.append(TextUtils.htmlEncode(getString(packt.label)))
                    builder.append(" --> ")

                    // Every entry in sb ends with a comma, so the last character is dropped. For
                    // example, "A,B," becomes "A,B".
                    builder.append(
                        if (sb.isNotEmpty()) getString(
                            sb.substring(0, sb.length - 1)
                        ) else ""
                    )
                    builder.append("</td>")
                    builder.append(TR_END)
                }
            }

            // Client output leaves out the volume and weight cells, so the label cell takes the
            // extra width.
            val width: Int = if (isClient) {
                90
            } else {
                30
            }
            // For flat-volume jobs the job's packed volume and weight are shown only when this
            // vehicle unloaded every packet of the job. Otherwise both become 0 and the total
            // cells stay blank. For example, a job of 10 packets with 6 on this vehicle gets blank
            // totals.
            if (job.isFlatVolFlag == 1) {
                sum_cftPowVol =
                    if (packets.size == jobPacketCount.toInt()) convertVolume(
                        job.cftPackedVol,
                        Utils.getVolUnitInt(context, job.volUnit),
                        this.defVolUnit
                    ) else 0.0
                sum_weight =
                    if (packets.size == jobPacketCount.toInt()) convertWeight(
                        job.totalPackedWeight,
                        Utils.getWtUnitInt(context, job.wtUnit),
                        this.defWtUnit
                    ) else 0.0
            } else {
                // Per-packet sums of zero or less fall back to the job-level packed volume and
                // weight, converted to the default units.
                if (sum_cftPowVol <= 0.0)
                    sum_cftPowVol =
                        convertVolume(
                            job.cftPackedVol,
                            Utils.getVolUnitInt(context, job.volUnit),
                            this.defVolUnit
                        )
                if (sum_weight <= 0.0)
                    sum_weight =
                        convertWeight(
                            job.totalPackedWeight,
                            Utils.getWtUnitInt(context, job.wtUnit),
                            this.defWtUnit
                        )
            }
            builder.append(TR_START)
            // The totals sit in a nested table inside one 9-column cell, so their widths are
            // independent of the packet columns.
            builder.append("\t\t\t<td colspan=\"" + 9 + "\" style=\"padding: 0px;\">\n")
            builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
            builder.append("\t\t\t\t\t<tr>\n")
            builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\">" + getString(R.string.total) + "</th>\n")
            // index equals the number of packet rows listed for this vehicle.
            builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 10%; " + HEADER_BACKGROUND_COLOR + "\">" + index + "</th>\n")
            if (!isClient) {
                if (sum_cftPowVol <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\"></th>\n")
                } else {
                    // The total is printed twice, in the units labelled CFT and CBM, whatever the
                    // default volume unit is.
                    builder.append(
                        "\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\">" + (if (sum_cftPowVol > 0) String.format(
                            Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                            convertVolume(sum_cftPowVol, defVolUnit, 3), getString(R.string.CFT),
                            convertVolume(sum_cftPowVol, defVolUnit, 4), getString(R.string.CBM)
                        ) else "") + "</th>\n"
                    )
                }

                if (sum_weight <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\"></th>\n")
                } else {
                    builder.append(
                        "\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\">" + String.format(
                            Locale.ENGLISH,
                            "%3.2f %s/%3.2f %s",
                            convertWeight(sum_weight, defWtUnit, 14),
                            getString(R.string.KG),
                            convertWeight(sum_weight, defWtUnit, 5),
                            getString(R.string.LBS)
                        ) + "</th>\n"
                    )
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
