package com.beldator.sa.execution.html_utils

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customInterface.AlbumPhoto
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.io.File
import java.util.Locale

// Builds the HTML for a job, including the packet details table for its warehouse packets
// and the gallery table of article and document photos.
class JobHTMLProvider(
    private val job: Job
) {

    private var summaryType: String? = null
    private var goodsRecRet: GoodsReceiveReturn? = null
    private var isPdf = false
    private var useAbsolutePath = false
    private val app = SurveyApp.instance

    /**
     * Packet volumes and weights are converted into these preferred units before totals are taken.
     * The fallbacks apply when the preference is absent.
     */
    private val defVolUnit: Int =
        app.prefUtils.getIntFromSecretShared("defVolUnitInt") ?: CBM
    private val defWtUnit: Int = app.prefUtils.getIntFromSecretShared("defWtUnitInt") ?: KILOGRAM
    private val defVolUnitStr: String = getVolUnitString(defVolUnit)
    private val defWtUnitStr: String = getWtUnitString(defWtUnit)


    private var HEADER_BACKGROUND_COLOR = ""

    /**
     * Escapes character by character, so text already holding "&lt;" comes out as "&amp;lt;". Null
     * input stays null. Example: a<b becomes a&lt;b.
     */
    private fun escapeHtml(text: String?): String? = text?.let { value ->
        buildString {
            value.forEach { c ->
                when (c) {
                    '&' -> append("&amp;")
                    '<' -> append("&lt;")
                    '>' -> append("&gt;")
                    '"' -> append("&quot;")
                    '\'' -> append("&#39;")
                    else -> append(c)
                }
            }
        }
    }


    private fun addWarehousePacketDetails(
        packetDetailsBuilder: StringBuilder,
        isCommercial: Boolean,
        partitionMap: HashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>>,
        includeVolume: Boolean,
    ): Triple<Int, Double, Double> {
        var totalVolume = 0.0
        var totalWeight = 0.0
        var count = 0
        var serialNo = 1

        // An empty map emits no table at all and returns zero count and totals.
        if (partitionMap.isEmpty())
            return Triple(count, totalVolume, totalWeight)

        // Per-column width passed to each data header. It shrinks as the commercial and volume
        // columns are added.
        val width = if (isCommercial) {
            if (includeVolume && job.isFlatVolFlag == 0) 17
            else 25
        } else {
            if (includeVolume && job.isFlatVolFlag == 0) 20
            else 30
        }

        // Column count used as the colspan of the heading and summary rows. With volume,
        // commercial has 8 and non-commercial has 5: #, packet no, volume/weight, articles,
        // optional batch/out/expiry, date.
        val twCols = if (isCommercial) {
            if (includeVolume && job.isFlatVolFlag == 0) 8
            else 7
        } else {
            if (includeVolume && job.isFlatVolFlag == 0) 5
            else 4
        }

        // Key under which partitionMap holds packets with no bay. They are rendered first.
        val noBayPac = -1L
        val bayWisePacMap = HashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>?>()
        bayWisePacMap[noBayPac] = null

        // A remote key of 4 swaps the volume and articles columns for make and model.
        val goodsTypeId = app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!)


        packetDetailsBuilder.append(TABLE_START)
        packetDetailsBuilder.append(String.format(TABLE_HEAD_FORMAT, twCols, getString(R.string.packet_details)))
        packetDetailsBuilder.append(TR_START)
        addTH(packetDetailsBuilder, "#", 1, 4, ALIGN_CENTER)
        addTH(packetDetailsBuilder, getString(R.string.packet_no), 1, width, ALIGN_CENTER)
        if (goodsTypeId == 4)
            addTH(packetDetailsBuilder, getString(R.string.make), 1, width)
        else if (includeVolume && job.isFlatVolFlag == 0)
            addTH(packetDetailsBuilder, getString(R.string.volume_weight), 1, width, ALIGN_CENTER)
        addTH(packetDetailsBuilder, getString(if (goodsTypeId == 4) R.string.model else R.string.articles), 1, width, ALIGN_LEFT)
        if (isCommercial) {
            addTH(packetDetailsBuilder, getString(R.string.batch_no), 1, width, ALIGN_LEFT)
            addTH(packetDetailsBuilder, getString(R.string.expected_out_date), 1, width, ALIGN_LEFT)
            addTH(packetDetailsBuilder, getString(R.string.expiry_date), 1, width, ALIGN_LEFT)
        }
        // Decides both the date header label and which packet date each row shows.
        val isGoodsReceived = summaryType == "Goods_Received_Summary" || summaryType == "putaway_summary"
        addTH(packetDetailsBuilder, getString(if (isGoodsReceived) R.string.received_date else R.string.returned_date), 1, width)
        packetDetailsBuilder.append(TR_END)

        // Adds one row per packet of a bay, followed by a summary row with the bay name and packet count.
        fun addPacketDetails(arrayList: ArrayList<GoodsReceiveReturnPacketMapping>, bayId: Long) {
            var totalVolumeBay = 0.0
            var totalWeightBay = 0.0

            arrayList.forEach { grrPacMap ->
                val packet = app.mPacketDataSource.getPacket(grrPacMap.packetId)!!

                val volume = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                val weight = convertWeight(packet.wt, packet.wtUnit, defWtUnit)

                totalVolumeBay += volume
                totalWeightBay += weight

                // Left blank when both values are zero, so the cell is empty rather than showing
                // zeros.
                val volWt = if (volume > 0.0 || weight > 0.0) String.format(
                    Locale.ENGLISH, "%3.2f %s / %3.2f %s", volume, defVolUnitStr, weight, defWtUnitStr
                ) else ""

                packetDetailsBuilder.append(TR_START)
                addTD(packetDetailsBuilder, serialNo.toString())
                addTD(packetDetailsBuilder, getString(escapeHtml(packet.label)))
                if (goodsTypeId == 4) addTD(packetDetailsBuilder, getString(escapeHtml(packet.vehicleMake)), align = ALIGN_LEFT)
                else if (includeVolume && job.isFlatVolFlag == 0) addTD(packetDetailsBuilder, volWt)
                addTD(packetDetailsBuilder, if (goodsTypeId == 4) getString(escapeHtml(packet.vehicleModel)) else escapeHtml(packet.articleName) ?: "", align = ALIGN_LEFT)
                if (isCommercial) {
                    addTD(packetDetailsBuilder, getString(escapeHtml(packet.batchNo ?: "")), align = ALIGN_LEFT)
                    addTD(packetDetailsBuilder, getString(escapeHtml(packet.expectedOutDate ?: "")), align = ALIGN_LEFT)
                    addTD(packetDetailsBuilder, getString(escapeHtml(packet.expiryDate ?: "")), align = ALIGN_LEFT)
                }
                // Received date for receive summaries. Otherwise the packet's return date, then
                // the goods receive/return out date, then blank.
                addTD(packetDetailsBuilder, getString(escapeHtml(if (isGoodsReceived) packet.receivedDate ?: "" else if (!packet.returnDate.isNullOrEmpty()) packet.returnDate ?: "" else goodsRecRet?.outDate ?: "")), align = ALIGN_LEFT)
                packetDetailsBuilder.append(TR_END)
                // serialNo is not reset per bay, so numbering runs across the whole table.
                serialNo += 1
            }

            // These running totals span all bays and are what the function returns.
            count += arrayList.size
            totalVolume += totalVolumeBay
            totalWeight += totalWeightBay

            // When no volume has accumulated, the job-level totals and unit strings are used
            // instead. This happens only if the flat-volume flag is 0 and the type-9 packet count
            // equals serialNo.
            val volWtStr = if (includeVolume) {
                if (totalVolume > 0.0) String.format(
                    Locale.ENGLISH, ", %s: %3.2f %s / %3.2f %s",
                    getString(R.string.volume_weight), totalVolumeBay, defVolUnitStr, totalWeightBay, defWtUnitStr
                ) else {
                    val allPacket = app.mPacketDataSource.getAllPacketAccToPacketType(job.id, 9, 0L)!!
                    if (job.isFlatVolFlag == 0 && allPacket.size == serialNo) String.format(
                        Locale.ENGLISH, ", %s: %3.2f %s / %3.2f %s", getString(R.string.volume_weight), job.totalVolume, job.volUnit, job.totalPackedWeight, job.wtUnit
                    ) else ""
                }
            } else ""

            val bay = app.mBayDataSource.getBayName(bayId)
            // The bay name is escaped, and the comma separator appears only when a name exists.
            val bayWntStr = if (bay.isNullOrBlank()) "" else "${escapeHtml(bay)}, "

            packetDetailsBuilder.append(TR_START)
            // The summary row spans the full table width. HEADER_BACKGROUND_COLOR is appended to
            // the alignment class.
            addTH(packetDetailsBuilder,
                "$bayWntStr${getString(R.string.count)}: ${arrayList.size}$volWtStr",
                if (goodsTypeId == 4) 5 else twCols,
                100, "$ALIGN_CENTER $HEADER_BACKGROUND_COLOR"
            )
            packetDetailsBuilder.append(TR_END)
        }

        // Unassigned packets are listed before any bay, whatever the map's iteration order.
        partitionMap[noBayPac]?.let { addPacketDetails(it, noBayPac) }

        partitionMap.forEach { (bayId, packetList) -> if (bayId != noBayPac) addPacketDetails(packetList, bayId) }

        packetDetailsBuilder.append(TABLE_END)
        return Triple(count, totalVolume, totalWeight)
    }
    private fun <T : AlbumPhoto> addArticlesImages(builder: StringBuilder, isDoc: Boolean,  isFormat1: Boolean, photos: List<T>) {

        if (photos.isNotEmpty()) {


            // Each row is closed once count reaches a multiple of this value.
            val photosPerRow = if (isFormat1) 10 else 4

            var count = 0
            var isTrOpen = false
            var doInit = true

            photos.forEach { photo ->
                photo.allPhotos.forEach { photoMini ->

                    if (!photoMini.isSelected)
                        // Unselected photos are skipped and do not advance count.
                        return@forEach

                    // The table opens lazily on the first selected photo, so a list with none
                    // selected emits nothing.
                    if (doInit) {
                        builder.append(TABLE_START)
                        if (isDoc) {
                            builder.append(TABLE_START)
                            builder.append(
                                String.format(
                                    TABLE_HEAD_FORMAT, photosPerRow, getString(R.string.document_gallery)
                                )
                            )
                        } else {
                            builder.append(TABLE_START)
                            builder.append(
                                String.format(
                                    TABLE_HEAD_FORMAT, photosPerRow, getString(R.string.articles_gallery)
                                )
                            )
                        }
                        doInit = false
                    }

                    if (!isTrOpen) {
                        builder.append(TR_START)
                        isTrOpen = true
                    }

                    val photoClassText = when (photoMini.subType) {
                        4 -> getString(R.string.left)
                        5 -> getString(R.string.right)
                        6 -> getString(R.string.front)
                        7 -> getString(R.string.back)
                        8 -> getString(R.string.top)
                        else -> null
                    }

                    val photoText = if (photoClassText == null)
                        photo.itemName
                    else
                        "${photo.itemName} ($photoClassText)"

                    // Absolute file URL when requested. Otherwise a relative img/ path built from
                    // the file name alone.
                    val imageLocale =
                        if (useAbsolutePath) "file://${photoMini.photo_abs_name}"
                        else "img/${photoMini.photo_abs_name!!.substring(photoMini.photo_abs_name!!.lastIndexOf(File.separatorChar) + 1)}"

                    val base64 = ImageCreator.getBase64Image(photoMini.photo_abs_name)

                    var partPhotoText = photoText!!
                    var extraPhotoText = ""
                    // The caption is split after four characters, dropping the fifth. "Sofa Bed"
                    // gives "Sofa" and "Bed", and "Chair" gives "Chai" and "".
                    if(photoText.isNotBlank() && photoText.length > 4){
                        partPhotoText = photoText.substring(0,4)
                        extraPhotoText = photoText.substring(5,photoText.length)
                    }

                    var imageStr = if(isFormat1) "<center>" +
                            "<img width=\"100%\" height=\"100%\" style=\"text-align: center;\" " +
                            "src=\"data:image/png;base64," + base64 + "\"" +
                            "\"></center><div style=\"text-align: center;\"><br> ${escapeHtml(partPhotoText)} \n ${escapeHtml(extraPhotoText)}</div>"
                    else                   "<center>" +
                            "<img width=\"100%\" style=\"text-align: center;\" " +
                            "src=\"data:image/png;base64,$base64\"" +
                            "\"></center><div style=\"text-align: center;\"><br> ${escapeHtml(photoText)}</div>"

                    // The popup link is only added outside PDF output.
                    if (!isPdf) {
                        imageStr =
                            "<a href=\"#\" onclick=\"javascript:popup(['$imageLocale']);return false;\"> $imageStr </a> "
                    }

                    if(isFormat1){
                        // Format 1 uses narrow, fixed-height cells to fit ten per row.
                        addTDWithHeight(builder, imageStr, 1,8, 30)
                    } else  addTD(builder, imageStr, 1, 25)

                    count += 1

                    if(isFormat1){
                        if (count % 10 == 0) {
                            builder.append(TR_END)
                            isTrOpen = false
                        }
                    } else {
                        if (count % 4 == 0) {
                            builder.append(TR_END)
                            isTrOpen = false
                        }
                    }
                }
            }

            // Pads the last partial row with one spanning blank cell. With 6 photos at 4 per row,
            // 2 cells remain, giving colspan 2 and width 50.
            if (isTrOpen) {
                if(!isFormat1){
                    val blankTD = (photosPerRow - (count % photosPerRow))
                    addTD(builder, getString(null), blankTD, blankTD * 25)
                }else{

                    val blankTD = (photosPerRow - (count % photosPerRow))
                    addTD(builder, getString(null), blankTD, blankTD * 10)
                }

                builder.append(TR_END)
            }
            // Closes the table only if one was opened.
            if(!doInit) {
                builder.append(TABLE_END)

            }
        }
    }


}
