package com.beldator.sa.execution.html_utils

import android.content.Context
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

class JobHTMLProvider(private val context: Context, private val job: Job) {
    private var isClient = false
    private var jobPacketCount = 0L
    private var isAnyPktInPkt = false
    private val app = context.applicationContext as SurveyApp
    private val defVolUnit = Utils.getVolUnitInt(context, Utils.getAppSettingSharedPref(context, Constants.DEFAULT_VOLUME_UNIT))
    private val defWtUnit = Utils.getWtUnitInt(context, Utils.getAppSettingSharedPref(context, Constants.DEFAULT_WEIGHT_UNIT))
    private val defVolUnitStr = Utils.getVolUnitStr(context, defVolUnit)
    private val defWtUnitStr = Utils.getWtUnitStr(context, defWtUnit)
    private var summaryType: String? = null
    private var goodsRecRet: GoodsReceiveReturn? = null
    private val ALIGN_CENTER = "center"
    private val ALIGN_LEFT = "left"
    private val TABLE_START = "<table style=\"width:100%\">\n"
    /**
     * The %% pairs become literal percent signs after String.format; %d is the header's colspan
     * and %s its title.
     */
    private val TABLE_HEAD_FORMAT = "<tr style=\"background-color:#5c728f;\"><td colspan=\"%d\" style=\"text-align:center;font-size:120%%;color:white; width:100%%\" >%s</td></tr>"
    private val TR_START = "<tr><td>"
    private val TR_END = "</td></tr>"
    private val TFOOT_START = "<tfoot><tr>"
    private val TFOOT_END = "</tr></tfoot>"
    private val TABLE_END = "</table>"

    private fun addDeliveredPackets(builder: StringBuilder, packets: List<Packet>, pktInpkt: Boolean) {
        if (packets.isNotEmpty()) {
            builder.append(TABLE_START)
            // Client output drops the volume/weight column, so the header must span 4 columns
            // instead of 5.
            val columns = if (isClient) 4 else 5
            builder.append(String.format(TABLE_HEAD_FORMAT, columns, getString(R.string.packet_details)))
            //Set the Headers
            val flatVol = job.isFlatVolFlag == 1
            // The widths add up to roughly 100%: 5 + 4×23 = 97 with five columns, 5 + 3×31 = 98
            // with four.
            val colWidth = if (!flatVol && !isClient) 23 else 31
            builder.append(TR_START)
            addTH(builder, "#", width = 5, align = ALIGN_CENTER)
            addTH(builder, getString(R.string.packet_no), width = colWidth, align = ALIGN_CENTER)
            addTH(builder, getString(R.string.qty), width = colWidth, align = ALIGN_CENTER)
            addTH(builder, getString(R.string.description_label), width = colWidth, align = ALIGN_LEFT)
            if (!isClient && !flatVol)
                addTH(builder, getString(R.string.volume_weight), width = colWidth, align = ALIGN_CENTER)
            builder.append(TR_END)
            var totalVol = 0.0
            var totalWt = 0.0
            var num = 1
            for (packet in packets) {
                val volume = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                val weight = convertWeight(packet.wt, packet.wtUnit, defWtUnit)
                totalVol += volume
                totalWt += weight
                builder.append(TR_START)
                // Post-increment numbers the rows from 1.
                addTD(builder, (num++).toString() + "", width = 5, align = ALIGN_CENTER)
                addTD(builder, getString(packet.label), width = colWidth, align = ALIGN_CENTER)
                addTD(builder, packet.quantity.toString() + "", width = colWidth, align = ALIGN_CENTER)
                addTD(builder, getString(packet.description), width = colWidth, align = ALIGN_LEFT)
                if (!isClient && !flatVol) {
                    val volWtInfo = when (volume > 0 || weight > 0) {
                        // Locale.ENGLISH keeps a dot as the decimal separator on any device
                        // locale, e.g. 1.5 and 20 give "1.50 … / 20.00 …".
                        true -> String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s", volume, defVolUnitStr, weight, defWtUnitStr)
                        else -> ""
                    }
                    addTD(builder, volWtInfo, width = colWidth, align = ALIGN_CENTER)
                }
                builder.append(TR_END)
                //Add Sub-Packets
                val inPkt = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)
                // Once set, this flag is never cleared, so it stays true across later packets and
                // later calls.
                if (!isAnyPktInPkt)
                    isAnyPktInPkt = inPkt.isNotEmpty()
                // The "inside" row is only written when the caller asks for it and the packet
                // actually holds sub-packets.
                if (pktInpkt && inPkt.isNotEmpty()) {
                    var strInpkt = StringBuffer()
                    for (i in inPkt) {
                        strInpkt.append(i.label + subPackets(i, true, null, ""))
                        strInpkt.append(",")
                    }
                    builder.append(TR_START)
                    builder.append("<td style=\"border-right: none;\"></td>")
                    // This cell spans the columns between "#" and the last column, one fewer when
                    // there is no volume/weight column.
                    builder.append("<td style=\"padding-left: 5%; text-align: left;\" colspan=\"" + (if (!isClient) 3 else 2) + "\">")
                    builder.append(context.getString(R.string.pkt_inside)).append(" ")
                    builder.append(packet.label)
                    builder.append(" --> ")
                    // Drops the trailing comma added after each sub-packet, e.g. "A,B," becomes
                    // "A,B".
                    builder.append(if (strInpkt.isNotEmpty()) getString(strInpkt.substring(0, strInpkt.length - 1)) else "")
                    builder.append("</td>")
                    builder.append(TR_END)
                }
            }
            //Print Totals
            builder.append(TFOOT_START)
            // With flat volume there are no per-packet figures, so job totals are shown only when
            // every job packet is listed. A partial list shows 0.
            if (job.isFlatVolFlag == 1) {
                totalVol = if (packets.size == jobPacketCount.toInt()) convertVolume(job.cftPackedVol,
                    Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else 0.0
                totalWt = if (packets.size == jobPacketCount.toInt()) convertWeight(job.totalPackedWeight,
                    Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else 0.0
            } else {
                // Per-packet sums of zero or less fall back to the job's packed volume and weight,
                // converted to the default units.
                if (totalVol <= 0) totalVol = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
                if (totalWt <= 0) totalWt = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
            }
            // For non-client output the label cell leaves colWidth for the volume/weight total
            // cell.
            addTH(builder, getString(R.string.total) + " " + getString(R.string.qty) + " : " + packets.size.toString(), 4, if (isClient) 100 else 100 - colWidth)
            if (!isClient)
            {
                // If both totals are zero, the cell is left blank rather than showing "0.00".
                val volWtInfo = when (totalVol > 0 || totalWt > 0) {
                    true -> String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s", totalVol, defVolUnitStr, totalWt, defWtUnitStr)
                    else -> ""
                }
                addTH(builder, volWtInfo, width = colWidth)
            }
            builder.append(TFOOT_END)
            builder.append(TABLE_END)
        }
    }

    private fun addWarehouseDetails(builder: StringBuilder, includeVolume: Boolean) {
        // Received and putaway summaries choose inDate and the "received" labels; every other type
        // uses outDate and the "returned" labels.
        val goodsRecOrRet = summaryType == "Goods_Received_Summary" || summaryType == "putaway_summary"
        // This needs jobEnquiry and goodsRecRet to be set; the !! operators throw if either is
        // null.
        val bartyPktGoodsCategory = job.jobEnquiry!!.storageGoodsCategory == 1
        val goodsRecOrRetorCollDel = if (summaryType == "putaway_summary") getString(R.string.put_away) + " - " + Utils.getStorageOpearationTypeTostr(context, goodsRecRet!!.storageOpearationType) + " " + getString(R.string.details) else if (summaryType == "picklist_summary") getString(R.string.pick_list) + " - " + Utils.getStorageOpearationTypeTostr(context, goodsRecRet!!.storageOpearationType) + " " + getString(R.string.details) else Utils.getStorageOpearationTypeTostr(context, goodsRecRet!!.storageOpearationType)
        val mappings = this.app.mGoodsReceiveReturnPacketMappingDataSource.getMappingsForGoodsWithBayId(goodsRecRet!!.id)
        val mappingStr = StringBuilder()
        // Packet rows are built into a separate buffer first, so the packed count is known for the
        // summary table that is appended before them.
        val (goodsPackedCnt, volStr, wtStr) = addWarehousePacketDetails(mappingStr, goodsRecOrRet && bartyPktGoodsCategory, mappings, includeVolume)
        val list = ArrayList<Pair<String, String?>>()
        //Row-1
        list.add(Pair(getString(R.string.warehouse), app.mMasterWarehouseDataSource.getWarehouseName(goodsRecRet!!.warehouseId)))
        list.add(Pair(getString(R.string.date), getString(if (goodsRecOrRet) goodsRecRet!!.inDate else goodsRecRet!!.outDate)))
        list.add(Pair(getString(R.string.order_id), getString(job.jobStringOrderId)))
        //Row-2
        list.add(Pair(getString(R.string.service), Utils.getServiceStr(context, job.jobEnquiry!!.service_type)))
        list.add(Pair(getString(R.string.goods_type), getString(job.jobEnquiry!!.goods_type)))
        list.add(Pair(getString(R.string.quantity), goodsPackedCnt.toString()))
        //Row-3
        if (includeVolume) {
            // Storage units 1 and 2 report a received area; any other unit reports a received
            // volume.
            if (job.storageUnit == 2 || job.storageUnit == 1) {
                val areaStr = if (goodsRecRet!!.receivedArea > 0) String.format(Locale.ENGLISH, "%3.2f %s", goodsRecRet!!.receivedArea, Utils.getStorageUnitStr(context, goodsRecRet!!.recvAreaUnit)) else ""
                list.add(Pair(getString(R.string.storage_area), areaStr))
            } else {
                val vol1 = if (goodsRecRet!!.recVolume > 0) String.format(Locale.ENGLISH, "%3.2f %s", goodsRecRet!!.recVolume, Utils.getVolUnitStr(context, goodsRecRet!!.recVolumeUnit)) else ""
                list.add(Pair(getString(R.string.volume), vol1))
            }
        }
        list.add(Pair(getString(R.string.vehicle_number), getString(goodsRecRet?.vehicleDetails)))
        //Row-4
        if (goodsRecRet!!.storageOpearationType != 1 && goodsRecRet!!.storageOpearationType != 2) {
            val bay = this.app.mBayDataSource.getBay(goodsRecRet!!.bayId)
            if (bay != null) {
                list.add(Pair(getString(R.string.partition_type), getString(Utils.getPartitionTypeStr(context, bay.partitionType))))
                list.add(Pair(getString(R.string.mode_type), Utils.getPartitionStorageTypeStr(context, bay.mode)))
                list.add(Pair(getString(R.string.storage_mode), Utils.getPartitionStorageTypeStr(context, bay.mode)))
            }
        }
        addFourCols(builder, list, goodsRecOrRetorCollDel)
        // The list is reused for the closing table, so the rows already written must be removed.
        list.clear()
        //Add Packets
        builder.append(mappingStr)
        //Row-5
        list.add(Pair(getString(if (goodsRecOrRet) R.string.received_by else R.string.returned_by), getString(goodsRecRet!!.receivedBy)))
        list.add(Pair(getString(R.string.create_date), getString(goodsRecRet!!.createDate)))
        list.add(Pair(getString(if (goodsRecOrRet) R.string.received_note else R.string.returned_note), getString(goodsRecRet!!.description)))
        addFourCols(builder, list)
    }
}
