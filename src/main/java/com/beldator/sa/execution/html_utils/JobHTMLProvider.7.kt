package com.beldator.sa.execution.html_utils

import android.content.Context
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

class JobHTMLProvider(
    private val context: Context,
    private val job: Job,
    private val app: SurveyApp,
    private val defVolUnit: Int,
    private val defWtUnit: Int,
    private val defVolUnitStr: String,
    private val defWtUnitStr: String,
    private val ALIGN_CENTER: String,
    private val ALIGN_LEFT: String,
    private val TABLE_START: String,
    private val TABLE_HEAD_FORMAT: String,
    private val TR_START: String,
    private val TR_END: String,
    private val TABLE_END: String
) {

    private var jobPacketCount: Long = 0
    private var isClient: Boolean = false
    private var HEADER_BACKGROUND_COLOR = ""
    private var isAnyPktInPkt = false

    /**
     * Appends the packet details table and the totals of the job summary.
     */
    private fun addPacketDetailsForJobSummary(
        builder: StringBuilder,
        pktInpkt: Boolean,
        valuableImageString: String?
    ) {
        // Service type 7 hides the packing columns and the packing summary
        val service = job.jobEnquiry!!.service_type == 7
        val pkts = job.allPackedPackets
        // An empty packed-packet list leaves the builder untouched, with no table and no totals.
        if (pkts.isNotEmpty()) {

            // This requires jobEnquiry and its goods_type to be non-null. A goods type key of 2
            // switches the condition columns to seat and floor numbers.
            val isApplianceMover = app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!) == 2
            val isSimplifiedMoving = job.jobEnquiry!!.job_type == 2

            // Row numbers start at 1. The final value is the packet count shown as Qty in the
            // totals row.
            var row = 0
            val heading = StringBuilder()
            heading.append(this.TR_START)
            // colSpan starts at 1 for the "#" column. Every other column adds its own colspan. The
            // total must match the cells each data row emits, because the header, sub-packet and
            // totals rows all span colSpan.
            var colSpan = 1
            this.addTH(heading, "#", width = 4, align = ALIGN_CENTER)
            this.addTH(heading, this.getString(R.string.packet_no), 3, 999, this.ALIGN_CENTER)
            colSpan += 3

            // Packing type, packer and room columns are hidden for service type 12 and 7
            if (job.jobEnquiry!!.service_type != 12 && !service) {
                this.addTH(heading, this.getString(R.string.packing_type), 3, 999, this.ALIGN_LEFT)
                colSpan += 3
            }
            if (!this.isClient && job.jobEnquiry!!.service_type != 12 && !service) {
                this.addTH(heading, this.getString(R.string.packed_by), 3, 999, this.ALIGN_LEFT)
                colSpan += 3
            }
            if (!this.isClient) {
                this.addTH(heading, getString(R.string.volume_weight), 3, 999, this.ALIGN_CENTER)
                colSpan += 3
            }
            if (job.jobEnquiry!!.service_type != 12 && !service) {
                this.addTH(heading, this.getString(R.string.room), 3, 999, this.ALIGN_LEFT)
                colSpan += 3
            }
            this.addTH(heading, this.getString(R.string.description_label), 6, 999, this.ALIGN_LEFT)
            colSpan += 6
            this.addTH(
                heading,
                if (isApplianceMover) this.getString(R.string.origin_seat_floor_no) else this.getString(R.string.origin_condition),
                3,
                999,
                this.ALIGN_LEFT
            )
            colSpan += 3
            // The destination column is dropped for simplified moving, except for appliance
            // movers, who always get it.
            if (!isSimplifiedMoving || isApplianceMover) {
                this.addTH(
                    heading,
                    if (isApplianceMover) this.getString(R.string.dest_seat_floor_no) else this.getString(R.string.destination_condition),
                    3,
                    999,
                    this.ALIGN_LEFT
                )
                colSpan += 3
            }
            heading.append(this.TR_END)
            // Each header placeholder becomes 100 divided by the number of three-unit columns,
            // using integer division. With every column shown, colSpan is 1+3+3+3+3+3+6+3+3 = 28,
            // so 28/3 = 9 and the width is 11. With the fewest columns, colSpan is 1+3+6+3 = 13,
            // so 13/3 = 4 and the width is 25.
            val width = 100 / (colSpan / 3)
            // The "999" placeholder in the header cells is replaced by the computed width
            builder.append(this.TABLE_START).append(String.format(this.TABLE_HEAD_FORMAT, colSpan, this.getString(R.string.packet_details))).append(heading.toString()
                .replace("999", width.toString()))

            for (p in pkts) {
                row++
                val volume = convertVolume(p.netVol, p.netVolUnit, this.defVolUnit)
                val weight = convertWeight(p.wt, p.wtUnit, this.defWtUnit)


                var labelImage = ""
                var packetScan = ""
                // Packet photo thumbnail
                val image = app.mPhotoDataSource.getPhotoByPkt(p.id)
                if (image != null) {
                    val imageString = ImageCreator.getBase64Image(image.photo_abs_name)
                    labelImage = "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,$imageString\"\">"
                }

                // Flag valuable packets
                if (p.isValuable == 1 && valuableImageString != null) {
                    labelImage = labelImage + "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64," + valuableImageString + "\"\">"
                }
                if (!p.packetScanId.isNullOrBlank()) {
                    // When a scan id is comma-separated, the second part is shown. A value without
                    // a comma is shown whole.
                    val scanInt = p.packetScanId!!.split(",")
                    val packetScanId = if (scanInt.size > 1) scanInt[1] else p.packetScanId!!
                    packetScan = "[$packetScanId]"
                }
                var vwc = ""
                // The cell stays blank only when both converted values are zero or below. If just
                // one is positive, the other prints as 0.00.
                if (volume > 0 || weight > 0) {
                    vwc = String.Companion.format(Locale.ENGLISH,"%3.2f%s / %3.2f%s", volume, this.defVolUnitStr, weight, this.defWtUnitStr)
                }
                var fromSeat = p.originConditionCode
                var toSeat = p.destConditionCode
                if (isApplianceMover) {
                    fromSeat = if (p.originSeatNo.isNullOrBlank()) "" else p.originSeatNo!!
                    // Seat and floor are joined as seat/floor, so seat "A2" and floor "3" give
                    // "A2/3". A floor without a seat gives "/3".
                    if (!p.originFloorNo.isNullOrBlank()) fromSeat += "/" + p.originFloorNo
                    toSeat = if (p.destSeatNo.isNullOrBlank()) "" else p.destSeatNo!!
                    if (!p.destFloorNo.isNullOrBlank()) toSeat += "/" + p.destFloorNo
                }
                builder.append(this.TR_START)
                this.addTD(builder, row.toString() + "", width = 5, align = ALIGN_CENTER)
                // Valuable packets get their label coloured in addition to the valuable icon.
                this.addTD(builder, this.getString(p.label) + labelImage + this.getString(packetScan), 3, width, ALIGN_CENTER + " " + (if (p.isValuable == 1) "color: #0277bc;" else ""))

                if (job.jobEnquiry!!.service_type != 12 && !service) this.addTD(builder, this.getString(p.packingType), 3, width, this.ALIGN_LEFT)
                if (!this.isClient && job.jobEnquiry!!.service_type != 12 && !service) this.addTD(builder, this.getString(p.packedBy), 3, width, this.ALIGN_LEFT)
                if (!this.isClient) {
                    this.addTD(builder, vwc, 3, width, this.ALIGN_CENTER)
                }
                if (job.jobEnquiry!!.service_type != 12 && !service) this.addTD(builder, this.getString(p.roomType), 3, width, this.ALIGN_LEFT)
                // The article name prefix is left out for service type 12, and so is an empty
                // name.
                var article = if (job.jobEnquiry!!.service_type != 12 && !p.articleName.isNullOrBlank()) this.getString(p.articleName) + ":" else ""
                article += this.getString(p.description)
                // Description cells span 6 columns and get one and a half times the base width,
                // for example 11 * 3 / 2 = 16.
                this.addTD(builder, article, 6, width * 3 / 2, this.ALIGN_LEFT)
                this.addTD(builder, this.getString(fromSeat), 3, width, this.ALIGN_LEFT)
                if (!isSimplifiedMoving || isApplianceMover) this.addTD(builder, this.getString(toSeat), 3, width, this.ALIGN_LEFT)
                builder.append(this.TR_END)

                // Add Sub Packet
                val subPacketChidId = app.mPacketDataSource.getAllPacketAccToRefId(p.id)
                // This flag only turns on and never back off. It records whether any packet holds
                // sub-packets, even when pktInpkt keeps them out of the output.
                if (!this.isAnyPktInPkt) {
                    this.isAnyPktInPkt = subPacketChidId.isNotEmpty()
                }

                if (pktInpkt && subPacketChidId.isNotEmpty()) {
                    val subPacketLabels = StringBuffer()
                    for (subPacket in subPacketChidId) {
                        var labelImage = ""
                        var valuableFlag = ""
                        // Packet photo thumbnail
                        val image = app.mPhotoDataSource.getPhotoByPkt(subPacket.id)
                        if (image != null) {
                            val imageString = ImageCreator.getBase64Image(image.photo_abs_name)
                            labelImage = ("<img width=\"20\" height=\"15\" src=\"data:image/png;base64,"
                                    + imageString + "\"\">")
                        }

                        // Flag valuable packets
                        if (subPacket.isValuable == 1 && valuableImageString != null) {
                            valuableFlag = "<img style=\"padding-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64," + valuableImageString + "\"\">"
                        }
                        subPacketLabels.append("<strong style=\"" + (if (valuableFlag.isBlank()) "" else "color: #0277bc;") + "\">" + subPacket.label + "</strong>" + valuableFlag + this.subPackets(subPacket, true, valuableImageString, "#0277bc;") + labelImage + ",")
                    }
                    builder.append(this.TR_START)
                    // The first cell sits under the "#" column. The second spans the remaining
                    // colSpan - 1 columns, so the row is as wide as the header.
                    builder.append("<td style=\"border-right: none;\"></td><td style=\"margin-left: 5%; text-align: left;\" ")
                        .append(" colspan=\"" + (colSpan - 1) + "\" ").append(" style=\"border-right: none;\">")
                    builder.append(this.context.getString(R.string.pkt_inside)).append(" ").append(p.label)
                        .append(" --> ")
                    // The substring drops the trailing comma added after each sub-packet label.
                    if (subPacketLabels.isNotEmpty()) builder.append(
                        this.getString(
                            subPacketLabels.substring(
                                0,
                                subPacketLabels.length - 1
                            )
                        )
                    )
                    builder.append("</td>")
                    builder.append(this.TR_END)
                }


            }


            // now add the total packing per packing type
            var totalVolume = 0.0
            var totalWeight = 0.0
            val map = HashMap<String,Triple<Int,Double,Double>>()
            // The totals re-group the job's packed packets by packing type, separately from the
            // rows listed above.
            val sortedPackets: HashMap<String, List<Packet>> = this.sortPacketByPackingType(job.allPackedPackets)
            for (i in sortedPackets.entries) {
                val packingBy = i.key
                var count = 0
                var volume = 0.0
                var weight = 0.0
                for (j in i.value) {
                    val vol = convertVolume(j.netVol, j.netVolUnit, this.defVolUnit)
                    val wt = convertWeight(j.wt, j.wtUnit, this.defWtUnit)
                    volume += vol
                    weight += wt
                    // This counts packet quantities for the per-packing-type table. The Qty shown
                    // in the totals row is row, the number of packets listed.
                    count += j.quantity
                    totalVolume += vol
                    totalWeight += wt
                }
                // Service type 7 still adds to the grand totals, but it gets no per-packing-type
                // rows.
                if (!service) {
                    map[packingBy] = Triple(count,volume,weight)
                }
            }

            // Now adding total and packing values
            val width_percent = if (this.isClient) 90 else 25

            // Set value for total cubic feet and total weight.
            if (job.isFlatVolFlag == 1) {

                // For flat-volume jobs the job-level totals are used only when every job packet is
                // packed, so pkts.size must equal jobPacketCount. Otherwise the total is zero and
                // its cell is left empty.
                totalVolume = if (pkts.size == jobPacketCount.toInt()) {
                    convertVolume(
                        job.cftPackedVol,
                        Utils.getVolUnitInt(context, job.volUnit)!!,
                        this.defVolUnit
                    )
                } else 0.0

                totalWeight = if (pkts.size == jobPacketCount.toInt()) {
                    convertWeight(
                        job.totalPackedWeight,
                        Utils.getWtUnitInt(context, job.wtUnit)!!,
                        this.defWtUnit
                    )
                } else 0.0
            } else {
                // Fall back to the job totals when the packet sums are zero
                if (totalVolume <= 0) {
                    totalVolume = convertVolume(
                        job.cftPackedVol,
                        Utils.getVolUnitInt(context, job.volUnit)!!,
                        this.defVolUnit
                    )
                }
                if (totalWeight <= 0) {
                    totalWeight = convertWeight(
                        job.totalPackedWeight,
                        Utils.getWtUnitInt(context, job.wtUnit)!!,
                        this.defWtUnit
                    )
                }
            }

            // Totals are always shown from the default units
            val volUnit = if (!job.volUnit.isNullOrBlank()) this.defVolUnit else this.defVolUnit
            val wtUnit = if (!job.wtUnit.isNullOrBlank()) this.defWtUnit else this.defWtUnit

            // Now add the total table
            builder.append(TR_START)
            builder.append("\t\t\t<td colspan=\"" + colSpan + "\" style=\"padding: 0px;\">\n") // td
                .append("\t\t\t\t<table style=\"width: 100%;\">\n") // table
                .append("\t\t\t\t\t<tr>\n") // tr
                .append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 5%; ${HEADER_BACKGROUND_COLOR}\">" + this.getString(R.string.total) + "</th>\n") // th
                .append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width:34%; text-align: center; ${HEADER_BACKGROUND_COLOR}\">" + this.getString(R.string.qty) + "  " + row + "</th>\n")
            if (!this.isClient) {
                // A non-positive total still emits an empty header cell, so the column layout
                // stays aligned.
                if (totalVolume <= 0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\"></th>\n")
                } else {
                    // The same volume total is shown twice, once under the CFT label and once
                    // under the CBM label.
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\">" + (if (totalVolume > 0) String.Companion.format(Locale.ENGLISH,"%3.2f %s/%3.2f %s", convertVolume(totalVolume, volUnit, 3), this.getString(R.string.CFT), convertVolume(totalVolume, volUnit, 4), this.getString(R.string.CBM)) else "") + "</th>\n")
                }

                if (totalWeight <= 0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\"></th>\n")
                } else {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\">" + "${
                        String.Companion.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                            convertWeight(
                                totalWeight,
                                wtUnit,
                                14
                            ),
                            this.getString(R.string.KG),
                            convertWeight(
                                totalWeight,
                                wtUnit,
                                5
                            ),
                            this.getString(R.string.LBS))
                    }</th>\n")
                }
            }
            builder.append("\t\t\t\t\t</tr>\n") // tr
                .append("\t\t\t\t</table>\n") // table
                .append("\t\t\t</td>\n") // td
                .append(this.TR_END)


            builder.append(this.TABLE_END)
            // The per-packing-type table is added after the main table is closed, and only when
            // the map was filled.
            if (!service) {
                this.addPackingDetails(builder, map)
            }

            if (!this.isClient) {
                // This receives the final total volume, after the flat-volume or fallback
                // substitution above.
                this.addGrossDetails(builder, totalVolume)


            }
        }
    }
}
