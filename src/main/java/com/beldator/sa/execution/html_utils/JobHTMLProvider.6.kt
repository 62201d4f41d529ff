package com.beldator.sa.execution.html_utils

import android.content.Context
import android.content.SharedPreferences
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

class JobHTMLProvider(private val context: Context) {
    private lateinit var summaryType: String
    private var jobPacketCount: Long = 0
    private var HEADER_BACKGROUND_COLOR = "background-color: #f2f2f2;"
    private val ALIGN_LEFT = "text-align: left;"
    private val ALIGN_CENTER = "text-align: center;"

    private val TABLE_START = "<table style=\"width: 100%;\">\n"
    private val TABLE_HEAD_FORMAT = "<tr><th colspan=\"%s\" style=\"$HEADER_BACKGROUND_COLOR\">%s</th></tr>"
    private val TR_START = "<tr>\n"
    private val TR_END =  "</tr>\n"
    private val TABLE_END = "</table>\n"
    private var isAnyPktInPkt: Boolean = false
    private lateinit var app: SurveyApp
    private var isClient = false
    private var defVolUnit: Int = 0
    private var defWtUnit: Int = 0
    private lateinit var defVolUnitStr: String
    private lateinit var defWtUnitStr: String
    private lateinit var pref: SharedPreferences
    private lateinit var job: Job

    private fun addPacketDetails(builder: StringBuilder, pktInpkt: Boolean, shLBHUnits: Boolean, valuableImageString : String?){
        // Requires job, pref, app, summaryType and the unit fields to be set first; jobEnquiry
        // must be non-null or this throws.
        val isStorage = job.jobEnquiry!!.service_type == 7

        val packedPackets = job.allPackedPackets

        if(isStorage) {
            // If the storage ordering throws, the packing-type ordering is used instead, so the
            // report still renders.
            try {  getSortedPacketsForStorage()  } catch( ex: Exception) {  sortPacketByPackingType(job.allPackedPackets) }    // check only for Storage
        }else  sortPacketByPackingType(job.allPackedPackets)


        // With no packed packets, nothing is appended at all, not even the table or the totals.
        if(packedPackets.isEmpty())     return


        // An unset preference reads as 0, which means detailed format.
        val isDetailed = pref.getInt("com.beldator.sa.survey.InventoryFormat", 0)  == 0
        val isSeatFloorGoodsType = app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!) == 2
        val isScanIdAvailableForPacket = job.isScanIdAvailableForPacket()
        val isDIY = job.jobEnquiry!!.job_type == 2
        // Starts at 4: one for the "#" cell and three for the packet number span.
        var colsCount = 4
        val maxWidth = 999            // placeholder width, replaced once the column count is known

        val packingTypeMap = HashMap<String, Triple<Int, Double, Double>>()

        val builderMain = StringBuilder()

        builderMain.append(TR_START)
        addTH(builderMain, "#", width =  4, align = ALIGN_CENTER)
        addTH(builderMain, getString(( R.string.packet_no)), 3, maxWidth, ALIGN_CENTER)
        // Each header condition here must match its cell condition in the row loop, or the cells
        // shift under the wrong headers.
        if(isDetailed && job.jobEnquiry!!.service_type != 12 && !isStorage) {
            addTH(builderMain, getString((R.string.packing_type)), 3, maxWidth, ALIGN_LEFT)
            colsCount +=3
        }

        if(isDetailed && !isClient && job.jobEnquiry!!.service_type != 12) {
            addTH(builderMain, getString(R.string.packed_by), 3, maxWidth, ALIGN_LEFT)
            colsCount +=3
        }

        if(!isClient && job.isFlatVolFlag == 0) {
            addTH(builderMain, getString(R.string.volume_weight), 3, maxWidth, ALIGN_CENTER)
            colsCount +=3
        }

        if(isDetailed && (summaryType == "Packing_Summary") && shLBHUnits) {
            addTH(builderMain, text =  getString(R.string.lbh), colSpan =  3, width = maxWidth, align = ALIGN_CENTER)
            colsCount+=3
        }
        addTH(builderMain, getString(R.string.room), 3, maxWidth, ALIGN_LEFT)
        colsCount +=3
        if(isDetailed) {
            addTH(builderMain, text =  getString(R.string.description_label), colSpan = 6, width = maxWidth, align = ALIGN_LEFT)
            colsCount+=6
        }

        addTH(builderMain, text =  getString(if (isSeatFloorGoodsType) R.string.origin_seat_floor_no else R.string.origin_condition), colSpan = 3, width = maxWidth, align = ALIGN_LEFT)

        colsCount+=3
        // The destination column is left out only for DIY jobs whose goods are not seat/floor
        // type.
        if(!isDIY || isSeatFloorGoodsType) {
            addTH(
                builderMain,
                text = getString(if (isSeatFloorGoodsType) R.string.dest_seat_floor_no else R.string.destination_condition),
                colSpan = 3,
                width = maxWidth,
                align = ALIGN_LEFT
            )
            colsCount += 3
        }

        builderMain.append(TR_END)

        //Recalculate width
        val width = (if (isDetailed) 100 else 96)/((colsCount - if(isDetailed) 0 else 1)/3)
        val serviceType = job.jobEnquiry!!.service_type

        builder.append(TABLE_START)
        builder.append(String.format(TABLE_HEAD_FORMAT, colsCount, getString(R.string.packet_details)))
        // Every "999" in the header row becomes the computed width, so header text must not
        // contain "999" anywhere else.
        builder.append(builderMain.toString().replace("999", width.toString()))
        var pktCount = 0
        packedPackets.forEach { packet ->
            pktCount +=1
            var pktVol = 0.0
            var pktWeight = 0.0
            pktVol = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
            pktWeight = convertWeight(packet.wt, packet.wtUnit, defWtUnit)


            val photo = app.mPhotoDataSource.getPhotoByPkt(packet.id)
            val imageStr = if (photo != null) {
                "<img width=\"20\" height=\"15\" src=\"data:image/png;base64," + ImageCreator.getBase64Image(photo.photo_abs_name) + "\"\">"

            } else {
                ""
            }
            val vImageStr = if (packet.isValuable == 1 && valuableImageString != null) {
                "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$valuableImageString\"\">"
            } else {
                ""
            }



            // A comma-separated scan id shows only its second token: "A,B" gives "[B]". A value
            // without a comma is shown whole.
            val packetScanId  =
                if(packet.packetScanId.isNullOrBlank()) ""
                else "[${packet.packetScanId!!.split(",").let{ tokens ->
                    if(tokens.size > 1) tokens[1]
                    else packet.packetScanId!!
                }
                }]"

            val cftCbmString = if(pktVol > 0 || pktWeight > 0 ) {
                    String.format( Locale.ENGLISH, "%3.2f%s / %3.2f%s", pktVol, defVolUnitStr,pktWeight, defWtUnitStr)
                }else ""

            // Seat and floor are joined with "/": seat "12" and floor "3" give "12/3". A blank
            // seat gives "/3".
            val originSeatFloor = if(isSeatFloorGoodsType) {
                var seatFloorValue = if (packet.originSeatNo.isNullOrBlank()) "" else packet.originSeatNo!!
                seatFloorValue += if (packet.originFloorNo.isNullOrBlank()) ""
                else "/${packet.originFloorNo}"

                seatFloorValue
            }else packet.originConditionCode

            val destSeatFloor = if(isSeatFloorGoodsType) {
                var seatFloorValue =  if (packet.destSeatNo.isNullOrBlank()) "" else packet.destSeatNo!!
                seatFloorValue+= if(packet.destFloorNo.isNullOrBlank()) "" else "/${packet.destFloorNo}"
                seatFloorValue
            }else packet.destConditionCode


            builder.append(TR_START)
            // value of the cols
            addTD(builder, text = pktCount.toString(), width = 5, align = ALIGN_CENTER)
            addTD(builder, text = getString(packet.label) + imageStr + vImageStr + getString(packetScanId),
                colSpan = 3, width = width,
                align = ALIGN_CENTER + " " + if (packet.isValuable == 1) "color: #0277bc;" else "")

        if(isDetailed && serviceType != 12 && !isStorage)
            addTD(builder, text =  getString(packet.packingType), colSpan = 3, width = width, align = ALIGN_LEFT)

        if(isDetailed && !isClient && serviceType != 12 )
            addTD(builder, text =  getString(packet.packedBy), colSpan = 3, width = width, align = ALIGN_LEFT)

        if(!isClient && job.isFlatVolFlag == 0) {
                // This cell stays empty when both volume and weight are zero, so the column still
                // lines up.
                addTD(builder, text = if (!(pktVol > 0 || pktWeight > 0)) "" else cftCbmString, colSpan = 3, width = width)
        }

            if(isDetailed && (summaryType == "Packing_Summary") && shLBHUnits) {
                val strDimen =
                    if ((packet.length > 0) || packet.breadth > 0 || packet.height > 0)
                        "${packet.length} x ${packet.breadth} x ${packet.height} (${Utils.getLengthUnitStr(context, packet.lbhUnit)})"
                    else
                       "";

                addTD(builder, text = strDimen, colSpan = 3,  width = width)
            }

            addTD(builder, text =  getString(packet.roomType), colSpan = 3,  width = width, align = ALIGN_LEFT )

            var articleLabel: String = ""
            if( serviceType != 12 && !packet.articleName.isNullOrBlank()) {
                articleLabel += "${getString(packet.articleName)}:"
            }

            // The description cell is one and a half widths: width 10 gives 15.
            if(isDetailed)          addTD(builder, text = articleLabel + getString(packet.description), colSpan = 6, width = (width+width/2), align = ALIGN_LEFT)

            addTD(builder, text = getString(originSeatFloor), colSpan = 3,  width = width, align = ALIGN_LEFT)

            if(!isDIY ||isSeatFloorGoodsType)
                addTD(builder, text = getString(destSeatFloor), colSpan = 3,  width = width, align = ALIGN_LEFT)

            builder.append(TR_END)
            val pktInPktList = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)
            // Once any packet has nested packets this stays true for this instance. It is never
            // reset here.
            if(!isAnyPktInPkt) isAnyPktInPkt = pktInPktList.isNotEmpty()
            if (pktInpkt &&  pktInPktList.isNotEmpty()) {

                val sb = StringBuffer()

                pktInPktList.forEach { iPacket ->
                    val dot = ","
                    val photo = app.mPhotoDataSource.getPhotoByPkt(iPacket.id)
                    val pktImageStr = if (photo != null) {
                        "<img width=\"20\" height=\"15\" src=\"data:image/png;base64," + ImageCreator.getBase64Image(photo.photo_abs_name) + "\"\">"

                    } else ""
                    val pktVImageStr = if (iPacket.isValuable == 1 && valuableImageString != null)
                        "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$valuableImageString\"\">"
                    else ""

                    sb.append("<strong style=\"${if (!pktVImageStr.isNullOrBlank()) "color: #0277bc;" else ""}\">${iPacket.label}</strong>"
                            + pktVImageStr
                            + subPackets(iPacket, true, valuableImageString, "#0277bc;") + pktImageStr
                            + dot)
                }


                // An empty first cell plus colsCount-1 spanned columns keeps the nested row at
                // full table width.
                builder.append(TR_START)
                    .append("<td style=\"border-right: none;\"></td><td style=\"padding-left: 5%; text-align: left;\" colspan=\"${colsCount-1}\"  style=\"border-right: none;\">")
                    .append(context.getString(R.string.pkt_inside)).append(" ").append(packet.label).append(" --> ")
                    .append( if(sb.isEmpty()) "" else getString(sb.substring(0, sb.length-1)))
                    .append("</td>")

                builder.append(TR_END)

            }
        }

        var totPktVol = 0.0
        var totPktWt = 0.0

        // Totals are summed again over all packed packets, grouped by packing type, after
        // converting each packet to the default units.
        sortPacketByPackingType(job.allPackedPackets).forEach { (t, packets) ->
            var qty = 0
            var pktVol = 0.0
            var pktWeight = 0.0

            packets.forEach { packet ->
                val vol = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                val wt = convertWeight(packet.wt, packet.wtUnit, defWtUnit)

                pktVol += vol
                pktWeight += wt
                qty += packet.quantity

                totPktVol += vol
                totPktWt += wt
            }

            // Storage jobs collect no per-type summary, and the packing details section is skipped
            // for them below.
            if (!isStorage)       packingTypeMap.put(t, Triple(qty, pktVol, pktWeight))

        }

        // Client reports have no volume or weight header cells, so the label cell takes the wider
        // share.
        val itemsCell = if(isClient) 90 else 30
        // Flat-volume jobs use the job-level totals only when every job packet is packed.
        // Otherwise the totals are zeroed and the cells render blank.
        if( job.isFlatVolFlag == 1) {    // flat volume job: totals only when every packet is packed
            if( packedPackets.size == jobPacketCount.toInt() ) {
                totPktVol = convertVolume(job.cftPackedVol,  Utils.getVolUnitInt(context, job.volUnit), defVolUnit);
                totPktWt =  convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit);
            }else {
                totPktVol = 0.0
                totPktWt = 0.0
            }
        }else {
            // When the per-packet sum is zero or negative, the job-level packed volume is used
            // instead. Weight is handled the same way below.
            if( totPktVol <= 0 ) totPktVol = convertVolume(job.cftPackedVol,  Utils.getVolUnitInt(context, job.volUnit), defVolUnit)

            if( totPktWt <= 0 )   totPktWt =  convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
        }

        // TOTAL ROW
        builder.append(TR_START)
        builder.append("\t\t\t<td colspan=\"${colsCount}\" style=\"padding: 0px;\">\n")
        builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
        builder.append("\t\t\t\t\t<tr>\n")
        // items,packets (body header)
        builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR}\">${getString(R.string.total)}</th>\n")
        builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 10%; ${HEADER_BACKGROUND_COLOR}\"> ${getString(R.string.qty)}   $pktCount</th>\n")

        if(!isClient) {
            // A blank header cell is still emitted so the volume and weight cells keep their
            // positions.
            if( totPktVol <= 0 ) {
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR}\"></th>\n")
            }else {
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR}\">")
                        .append( if(totPktVol > 0)  String.format(
                            Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                            convertVolume(totPktVol,defVolUnit,3), getString(R.string.CFT), convertVolume(totPktVol, defVolUnit,4), getString(R.string.CBM))
                            else  "")
                            .append("</th>\n")
            }

            if( totPktWt <= 0 ) {
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR}\"></th>\n")
            }else {
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR}\">")
                        .append(
                    String.format(
                        Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                        convertWeight(totPktWt, defWtUnit,14), getString(R.string.KG), convertWeight(
                    totPktWt, defWtUnit, 5), getString(R.string.LBS)
                ))
                        .append("</th>\n")
            }





        }

        builder.append("\t\t\t\t\t</tr>\n")
        builder.append("\t\t\t\t</table>\n")
        builder.append("\t\t\t</td>\n")
        builder.append(TR_END)
        builder.append(TABLE_END)


        if(!isStorage)  addPackingDetails(builder, packingMap = packingTypeMap)

        if(!isClient)   addGrossDetails(builder, totPktVol)

        if(!isDetailed)     addPackedArticlesDetails(builder, job.allPackedItems)
    }

}
