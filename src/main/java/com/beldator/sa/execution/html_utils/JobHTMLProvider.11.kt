package com.beldator.sa.execution.html_utils

import android.content.Context
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

/**
 * Builds HTML table fragments describing a job's packed articles and packing types. When isClient
 * is true, the volume/weight column is left out and the other columns are widened to fill the
 * space.
 */
class JobHTMLProvider(private var isClient: Boolean, private val context: Context, private val job: Job) {

    private var includeVol = false
    private var jobPacketCount = 0L

    //Default SP settings
    private val app: SurveyApp = context.applicationContext as SurveyApp
    /**
     * Volume and weight figures in every table are converted to these preferred units. If the
     * preference is unset, the defaults are "cft" and "kg".
     */
    private val defVolUnit = Utils.getVolUnitInt(context, app.mPref.getString(Utils.KEY_USER_SETTING_VOLUME_UNIT, "cft"))
    private val defWtUnit = Utils.getWtUnitInt(context, app.mPref.getString(Utils.KEY_USER_SETTING_WEIGHT_UNIT, "kg"))
    private val defVolUnitStr = context.getString(Utils.vUnitRes[defVolUnit])
    private val defWtUnitStr = context.getString(Utils.wUnitRes[defWtUnit])

    @Suppress("MayBeConstant")
    private val ALIGN_CENTER = "text-align:center;"
    @Suppress("MayBeConstant")
    private val ALIGN_LEFT = "text-align:left;"

    private val TABLE_START = "<table width=\"100%\" cellspacing=\"0\" border=\"1px solid\">"
    /**
     * The %d colspan must equal the table's column count so the title spans the full width.
     */
    private val TABLE_HEAD_FORMAT = "<thead>" +
            "<tr><th colspan=\"%d\" style=\"text-align:center; font-size:0.8em;\">%s</th></tr>" +
            "</thead>"

    private val TR_START = "<tr>"
    private val TR_END = "</tr>"
    private val TFOOT_START = "<tfoot><tr>"
    private val TFOOT_END = "</tr></tfoot>"
    private val TABLE_END = "</table>"

    //region //////////////Recursive Function ////////////////////
    private fun subPackets(packet: Packet, isRecursive: Boolean, valuableImageString: String?, textColor: String?): String {
        // Packet types 1..3 can hold other packets
        val containerTypes = 1..3
        // Type 6 shows only its own name. Types 1..3 list their children, and every other type
        // gives a non-breaking space so the cell never collapses.
        return when (packet.packetType){
            6 -> return packet.name ?: "&nbsp;"
            in containerTypes ->{
                // A child that is itself a container recurses with isRecursive = true. Only those
                // nested lists are wrapped in " ( ... ) "; the top-level list is not. For example,
                // box B holding a lamp, inside carton A holding a chair, gives "chair,B ( lamp )
                // ".
                val mPktList = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)
                val builder = StringBuilder()

                val pktCount = mPktList.size
                if (pktCount > 0){
                    if (isRecursive) builder.append(" ( ") //open
                    var iter = 0
                    mPktList.forEach {
                        iter++
                        val isPacketType = it.packetType in containerTypes
                        val valuableImage = if (it.isValuable() == 1 && valuableImageString != null)
                            "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${valuableImageString}\"\">" else ""
                        if (isPacketType) {
                            builder.append("<strong style=\"${if (packet.isValuable() == 1) "color: $textColor" else ""}\">")
                            builder.append(it.label)
                            builder.append("</strong>")
                            builder.append(valuableImage)
                            builder.append(subPackets(it, true, valuableImageString, textColor))
                        }else{
                            builder.append("<strong style=\"${if (packet.isValuable() == 1) "color: $textColor" else ""}\">")
                            builder.append(it.name)
                            builder.append("</strong>")
                            builder.append(valuableImage)
                        }
                        // The comma separates siblings, so none follows the last child.
                        if (iter  < pktCount ) builder.append(",")
                    }
                        if (isRecursive) builder.append(" ) ")    //close
                }
                val text = builder.toString()
                // This covers a container with no children, which would otherwise leave an empty
                // cell.
                return if (text.isNotBlank()) text else "&nbsp;"
            }
            else-> return  "&nbsp;"
        }
    }

    /**
     * Follows refId links up to the packet whose refId is 0 and returns that root's label. Returns
     * null when the packet is itself a root or an ancestor cannot be loaded.
     */
    private fun getLabelName(packet: Packet): String?{
        var labelName : String? = null
        if (packet.refId != 0L) {
            val parentPacket = app.mPacketDataSource.getPacket(packet.refId)
            if (parentPacket != null) {
                if (parentPacket.refId == 0L){
                    return parentPacket.label
                }else{
                    labelName = getLabelName(parentPacket)
                }
            }
        }
        return labelName
    }

    private fun addPackedArticlesDetails(builder: StringBuilder, articles: List<Packet>) {
        if (articles.isNotEmpty()) {
            builder.append(TABLE_START)
            // Client tables have 5 columns and others have 6. The count must match the header
            // cells added below.
            builder.append(String.format(TABLE_HEAD_FORMAT, if (isClient) 5 else 6
                , getString(R.string.articles_detail)))
            // Column widths are percentages. The client layout uses 5 + 3 × 28 + 10 = 99; the
            // other layout uses 5 + 4 × 20 + 10 = 95.
            val available = if (isClient) 28 else 20
            builder.append(TR_START)
            addTH(builder, "#", width = 5, align = ALIGN_CENTER)
            addTH(builder, getString(R.string.article), width = available, align = ALIGN_LEFT)
            addTH(builder, getString(R.string.packet_no), width = available, align = ALIGN_CENTER)
            addTH(builder, getString(R.string.description_label), width = available)
            addTH(builder, getString(R.string.quantity), width = 10, align = ALIGN_CENTER)
            if (!isClient) addTH(builder, getString(R.string.volume_weight), width = available, align = ALIGN_CENTER)
            builder.append(TR_END)

            var totalVol = 0.0
            var totalWt = 0.0
            var totalQty = 0
            articles.forEachIndexed { index, packet ->
                var netVol = packet.netVol * packet.quantity
                // Per-unit values are scaled by quantity before conversion. For example, 2 cft ×
                // quantity 3 gives 6 cft. Totals are summed only after conversion, so every row
                // adds in the same unit.
                var netWt = packet.wt * packet.quantity
                netVol = convertVolume(netVol, packet.netVolUnit, defVolUnit)
                netWt = convertWeight(netWt, packet.wtUnit, defWtUnit)
                totalQty += packet.quantity
                totalVol += netVol
                totalWt += netWt

                builder.append(TR_START)
                addTD(builder, (index + 1).toString(), width = 5, align = ALIGN_CENTER)
                addTD(builder, getString(packet.name), width = available, align = ALIGN_LEFT)
                addTD(builder, getString(if(packet.packetType == 6)packet.label else getLabelName(packet)), width = available, align = ALIGN_CENTER)
                addTD(builder, getString(packet.description), width = available, align = ALIGN_LEFT)
                addTD(builder, packet.quantity.toString(), width = 10, align = ALIGN_CENTER)
                if (!isClient) {
                    val text = if (netVol > 0 || netWt > 0)
                        // Locale.ENGLISH keeps the decimal separator a dot whatever the device
                        // locale is. A row with neither volume nor weight shows an empty cell
                        // rather than zeros.
                        String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s"
                            , netVol, defVolUnitStr, netWt, defWtUnitStr) else ""
                    addTD(builder, text, width = 25, align = ALIGN_CENTER)
                }
                builder.append(TR_END)
            }

            builder.append(TFOOT_START)
            // The label spans #, article, packet number and description, so the quantity total
            // sits under the quantity column.
            addTH(builder, getString(R.string.total), colSpan = 4, width = null)
            addTH(builder, totalQty.toString(), width = null)
            if (!isClient) {
                val text = if (totalVol > 0 || totalWt > 0)
                    String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s"
                        , totalVol, defVolUnitStr, totalWt, defWtUnitStr) else ""
                addTH(builder, text, width = null)
            }
            builder.append(TFOOT_END)
            builder.append(TABLE_END)
        }
    }

    private fun addPackingDetails(builder: StringBuilder, packingMap: HashMap<String, Triple<Int, Double, Double>>) {
        val available = if (isClient) 80 else 30
        builder.append(TABLE_START)
        builder.append(String.format(TABLE_HEAD_FORMAT, if (isClient) 3 else 4
            , getString(R.string.summary)))
        builder.append(TR_START)
        addTH(builder, "#", width = 3, align = ALIGN_CENTER)
        addTH(builder, getString(R.string.packing_type), width = available)
        addTH(builder, getString(R.string.quantity), width = 15, align = ALIGN_CENTER)
        if (!isClient) addTH(builder, getString(R.string.volume_weight), width = 50, align = ALIGN_CENTER)
        builder.append(TR_END)

        var icC = 0.0
        var wtC = 0.0
        var totalQty = 0
        // Row numbers follow HashMap iteration order, not insertion or alphabetical order.
        packingMap.entries.forEachIndexed { index, entry ->
            val (qty, vol, wt) = entry.value
            totalQty += qty
            icC += vol
            wtC += wt

            builder.append(TR_START)
            addTD(builder, (index + 1).toString(), width = 5, align = ALIGN_CENTER)
            addTD(builder, getString(entry.key), width = available, align = ALIGN_LEFT)
            addTD(builder, qty.toString(), width = 15, align = ALIGN_CENTER)
            if (!isClient) {
                val text = if (vol > 0 || wt > 0)
                    String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s"
                        , vol, defVolUnitStr, wt, defWtUnitStr) else ""
                addTD(builder, text, width = 50, align = ALIGN_CENTER)
            }
            builder.append(TR_END)
        }
        builder.append(TFOOT_START)
        addTH(builder, getString(R.string.total), colSpan = if (isClient) 2 else 2, width = if (isClient) 85 else 35)
        addTH(builder, totalQty.toString(), width = 15, align = ALIGN_CENTER)
        if (!isClient) {
            var vol = icC
            var wt = wtC
            // If the entries carry no volume or weight, the job-level packed totals are used
            // instead, converted from the job's own units.
            if (vol <= 0) vol = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
            if (wt <= 0) wt = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)

            val text = if (vol > 0 || wt > 0)
                // The footer repeats the total in each of the four units labelled beside it,
                // converted from the preferred units.
                String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s / %3.2f %s/%3.2f %s"
                    , convertVolume(vol, defVolUnit, 3), getString(R.string.CFT)
                    , convertVolume(vol, defVolUnit, 4), getString(R.string.CBM)
                    , convertWeight(wt, defWtUnit, 14), getString(R.string.KG)
                    , convertWeight(wt, defWtUnit, 5), getString(R.string.LBS)
                ) else ""

            addTH(builder, text, width = 50, align = ALIGN_CENTER)
        }
        builder.append(TFOOT_END)
        builder.append(TABLE_END)
    }

    private fun addPackingSummeryISS(builder: StringBuilder){
        val hashMap = HashMap<String, Triple<Int, Double, Double>>()
        val labelHashMap = HashMap<String, String>()

        //region ///////////////Packing Summary
        val packingTypeHashMap = sortPacketByPackingType(job.allPackedPackets)
        var iCftRemaining = 0.0
        // Volume and weight are added once per packet here, not multiplied by quantity as in the
        // article table.
        packingTypeHashMap.forEach { (packingType, packetList) ->
            var totalWt = 0.0
            var totalVol = 0.0
            var totalQty = 0
            packetList.forEach {
                val vol = convertVolume(it.netVol, it.netVolUnit,defVolUnit)
                val wt = convertWeight(it.wt, it.wtUnit,defWtUnit)
                totalVol += vol
                // This sum runs across all packing types. It decides below whether any volume
                // exists at all.
                iCftRemaining += vol
                totalWt += wt
                totalQty += it.quantity

                // The label is taken from the short name, then the data-source lookup, then the
                // raw packing type, then "". The last packet in each group sets it.
                labelHashMap[packingType] = it.shortNamePackingType
                    ?: app.mPackingTypeDataSource.getPackintTypeSortVal(it.packingType)
                            ?: it.packingType ?: ""
            }
            hashMap[packingType] = Triple(totalQty, totalVol, totalWt)
        }

        // Every row spans 12 columns. With volume shown, that is 1 + 5 + 2 + 4; without volume, 1
        // + 7 + 4. The footer gives 6 + 2 + 4 and 8 + 4.
        val colSpanALl = 12
        builder.append(TR_START)
        builder.append("<th colspan=\"$colSpanALl\" style=\"width:100%; text-align:center; \">${getString(R.string.summary)}</th>")

        //Check vol
        val vol = if (iCftRemaining <= 0) convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context,job.volUnit),defVolUnit) else 0.0
        // The volume column appears only when includeVol is set and some volume exists, either
        // from the packets or from the job's packed total.
        val isIncludedVol = includeVol && (iCftRemaining > 0 || vol > 0)

        builder.append(TR_END)

        builder.append(TR_START)
        addTH(builder, "#", align = ALIGN_CENTER, colSpan = 1, width = 8)
        addTH(builder, getString(R.string.packing_type), colSpan = if (isIncludedVol) 5 else 7, width = if (isIncludedVol) 30 else 60)
        addTH(builder, getString(R.string.quantity), align = ALIGN_CENTER, colSpan = if (isIncludedVol) 2 else 4, width = if (isIncludedVol) 12 else 32)
        if (isIncludedVol) addTH(builder, getString(R.string.volume_weight), colSpan = 4, width = 30, align = ALIGN_CENTER)

        builder.append(TR_END)

        var totalVol = 0.0
        var totalWt = 0.0
        var totalQty = 0

        hashMap.entries.forEachIndexed { index, entry ->
            totalQty += entry.value.first
            totalVol += entry.value.second
            totalWt  += entry.value.third

            builder.append(TR_START)
            addTD(builder, "${index+1}", align = ALIGN_CENTER, width = 8,  colSpan = 1)
            // getValue throws for a missing key. Every packing type that reaches hashMap must have
            // contributed at least one packet to labelHashMap.
            addTD(builder, "${labelHashMap.getValue(entry.key)}", colSpan = if (isIncludedVol) 5 else 7, width = if (isIncludedVol) 30 else 45)
            addTD(builder, "${entry.value.first}", colSpan = if (isIncludedVol) 2 else 4, width = if (isIncludedVol) 12 else 27, align = ALIGN_CENTER)

            if (isIncludedVol){
                if (entry.value.second > 0 || entry.value.third > 0)
                    addTD(builder, String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                        entry.value.second, defVolUnitStr,
                        entry.value.third, defWtUnitStr), colSpan = 4, width = 30, align = ALIGN_CENTER)
                else
                    addTD(builder, "", colSpan = 4, width = 30, align = ALIGN_CENTER)
            }
            builder.append(TR_END)
        }
        addTH(builder, "${getString(R.string.total)}", colSpan = if (isIncludedVol) 6 else 8, width = if (isIncludedVol) 38 else 68)
        addTH(builder, "$totalQty", colSpan = if (isIncludedVol) 2 else 4, width = if (isIncludedVol) 12 else 32, align = ALIGN_CENTER)

        if (isIncludedVol){
            var chalanVol = totalVol
            var chalanWt = totalWt
            // With a flat volume, the job-level totals are shown only when every job packet is
            // packed. Otherwise they become 0 and the cell is left empty.
            if (job.isFlatVolFlag() == 1) {
                //Check for all packed articles
                chalanVol = if (job.allPackedPackets.size == jobPacketCount.toInt())
                    convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else 0.0

                chalanWt = if (job.allPackedPackets.size == jobPacketCount.toInt())
                    convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else 0.0
            } else {
                // Without a flat volume, the job-level totals are used only when the summed packet
                // values are zero or negative.
                if (chalanVol <= 0.0) chalanVol = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
                if (chalanWt <= 0.0) chalanWt = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
            }

            if (chalanVol > 0 || chalanWt > 0){
                addTH(builder, String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                    chalanVol, defVolUnitStr,
                    chalanWt, defWtUnitStr), colSpan = 4, width = 30, align = ALIGN_CENTER)
            }else{
                //Empty
                addTH(builder, "", colSpan = 4, width = 30, align = ALIGN_CENTER)
            }
        }

        //endregion
    }

}
