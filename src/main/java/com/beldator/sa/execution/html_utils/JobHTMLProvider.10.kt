package com.beldator.sa.execution.html_utils

import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils

class JobHTMLProvider (
    private val job: Job,
    private val app: SurveyApp
) {


    private fun addVehicleDetails(builder: StringBuilder) {
        // Only packets of type 4 produce a vehicle table. A null packet list produces nothing.
        val vehiclePackets = job.packets?.filter { it.packetType == 4 }
        var diamond: String? = null

        diamond = try {
            val drawable = if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                VectorDrawableCompat.create(app.resources, R.drawable.ic_diamond_blue, app.theme)?.toBitmap()
            else
                ContextCompat.getDrawable(app, R.drawable.blue_diamond)?.toBitmap()
            // If the drawable is null, the !! throws, the catch sets diamond to null, and headers
            // then show no icon.
            val string = Utils.bitmapToBase64String(drawable!!)
            // The bitmap is only needed to produce the base64 string, so it is recycled before the
            // string is returned.
            drawable.recycle()
            string
        } catch (e: Exception) {
            null
        }

        vehiclePackets?.forEach { packet ->
            builder.append(TABLE_START)

            // The header spans 4 columns. Valuable packets get blue text even when no icon could
            // be encoded.
            addTHead(builder, 4, "${getString(packet.label)}${
                if (packet.isValuable == 1 && diamond != null)
                    "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$diamond\"\">"
                else ""
            }",
                if (packet.isValuable == 1)
                    "text-align:center; color: #0277bc;"
                else
                    "text-align:center;")

            var list = ArrayList<Pair<String, String>>()
            list.add(Pair(getString(R.string.vehicle_type), getString(packet.type)))
            list.add(Pair(getString(R.string.make), getString(packet.vehicleMake)))
            list.add(Pair(getString(R.string.model), getString(packet.vehicleModel)))
            list.add(Pair(getString(R.string.driver_name), getString(packet.vehicleDetails?.driverName)))
            list.add(Pair(getString(R.string.packed_by), getString(getPackedBy(packet.packedBy))))
            list.add(Pair(getString(R.string.pickup_date), getString(packet.vehicleDetails?.dateOfPickup)))
            list.add(Pair(getString(R.string.pickup_time), getString(packet.vehicleDetails?.timeOfPickup)))
            list.add(Pair(getString(R.string.delivery_date), getString(packet.vehicleDetails?.dateOfDelivery)))
            list.add(Pair(getString(R.string.delivery_time), getString(packet.vehicleDetails?.timeOfDelivery)))
            list.add(Pair(getString(R.string.registration_number), getString(packet.vehicleDetails?.registrationNumber)))
            list.add(Pair(getString(R.string.mileage_covered), getString(packet.vehicleDetails?.kiloMeters)))
            list.add(Pair(getString(R.string.origin_condition), getString(packet.originConditionCode)))
            list.add(Pair(getString(R.string.destination_condition), getString(packet.destConditionCode)))
            list.add(Pair(getString(R.string.fuel), getString(packet.vehicleDetails?.fuel)))
            list.add(Pair(getString(R.string.engine_number), getString(packet.vehicleDetails?.engineNumber)))
            list.add(Pair(getString(R.string.chassis_number), getString(packet.vehicleDetails?.chassisNumber)))
            list.add(Pair(getString(R.string.battery_number), getString(packet.vehicleDetails?.batteryNumber)))
            list.add(Pair(getString(R.string.description_label), getString(packet.description)))
            // The cast relies on the standard library's filter returning an ArrayList. Rows whose
            // value is the "&nbsp;" placeholder are dropped, so empty fields take no cells.
            list = list.filter { it.second != "&nbsp;" } as ArrayList<Pair<String, String>>

            list.forEachIndexed { index, pair ->
                if (index % 2 == 0)
                    // Pairs go two per row, starting at even indexes. With 5 pairs the rows are
                    // (0,1), (2,3) and (4, null), so an odd last pair gets an empty partner.
                    addFourCols(builder, pair, if (index + 1 == list.size) null else list[index + 1])
            }

            list.clear()
            list.add(Pair(getString(R.string.top), getString(packet.vehicleDetails?.topCondition)))
            list.add(Pair(getString(R.string.left), getString(packet.vehicleDetails?.leftCondition)))
            list.add(Pair(getString(R.string.right), getString(packet.vehicleDetails?.rightCondition)))
            list.add(Pair(getString(R.string.front), getString(packet.vehicleDetails?.frontCondition)))
            list.add(Pair(getString(R.string.back), getString(packet.vehicleDetails?.backCondition)))
            list = list.filter { it.second != "&nbsp;" } as ArrayList<Pair<String, String>>

            // The damage section is added only when at least one side has a value.
            if (list.isNotEmpty()) {
                addSectionSeparator(builder, 4, getString(R.string.damage_details))

                list.forEachIndexed { index, pair ->
                    if (index % 2 == 0)
                        addFourCols(builder, pair, if (index + 1 == list.size) null else list[index + 1])
                }
            }

            // Only accessories with isSelected == 1 are listed, four per row.
            val list1 = packet.vehicleDetails?.vehicleAccessories?.filter { it.isSelected == 1 }

            if (!list1.isNullOrEmpty()) {
                addSectionSeparator(builder, 4, getString(R.string.vehicle_accessories))
                // vehicle accessories
                var count = 0
                var needTR = false
                list1.forEach {
                    if (!needTR) {
                        builder.append(TR_START)
                        needTR = true
                    }
                    addTD(builder, it.name!!, 1, 25)
                    count++
                    if ((count % 4) == 0) {
                        builder.append(TR_END)
                        needTR = false
                    }
                }
                if (needTR) {
                    // This pads the last, partly filled row to four columns. For example, 6
                    // accessories leave count % 4 = 2, so one filler cell spans 2 columns at width
                    // 50.
                    val left = (4 - (count % 4))
                    addTD(builder, getString(null), left, 25 * left)
                    builder.append(TR_END)
                }
            }
            builder.append(TABLE_END)
        }
    }

    private fun getPackedBy(packedBy: String?): String {
        if (packedBy.isNullOrBlank())
            return ""

        val builder = StringBuilder()
        // Trailing empty entries are dropped, so "3,7," gives ["3","7"]. An id that is not a
        // number throws in toLong, is caught, and is skipped.
        val list = packedBy.trim().split(",".toRegex()).dropLastWhile { it.isEmpty() }

        list.forEach {
            try {
                app.mManPowerDataSource.getManPower(it.toLong())?.name?.run {
                    builder.append(this).append(", ")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Every name is followed by ", ", so the result keeps a trailing separator, e.g. "A, B, ".
        return builder.toString()
    }

    private fun sortPacketByPackingType(packets: List<Packet> ): HashMap<String, List<Packet>> {
        val map = LinkedHashMap<String, List<Packet>>()

        packets.forEach {
            // Packets of type 6 are grouped under the "direct" label instead of their packing
            // type. The LinkedHashMap keeps groups in first-seen order.
            val key = if (it.packetType != 6)
                it.packingType
            else
                getString(R.string.direct)

            if (map.containsKey(key))
                (map[key] as ArrayList<Packet>).add(it)
            else
                map[key] = arrayListOf(it)
        }
        return map
    }

    private fun getSortedPacketsForStorage(): HashMap<String, ArrayList<Packet>> {
        val map = LinkedHashMap<String, ArrayList<Packet>>()
        val grpMappings = app.mGoodsReceiveReturnPacketMappingDataSource.getMappingsForStorageWithjobId(job.id)
        val tempMap = LinkedHashMap<Long, HashMap<Long, ArrayList<Packet>>>()

        grpMappings.forEach { (bayId, grpMapping) ->
            grpMapping.forEach { mapping ->
                val grpId = mapping.goodsReceiveReturnId
                val existGrp = tempMap.containsKey(grpId)

                if (existGrp) {
                    val existBay = tempMap[grpId]!!.containsKey(bayId)

                    if (existBay)
                        tempMap[grpId]!!.get(bayId)!!.add(app.mPacketDataSource.getPacket(mapping.packetId)!!)
                    else
                        tempMap[grpId]!!.put(bayId, arrayListOf(app.mPacketDataSource.getPacket(mapping.packetId)!!))
                } else {
                    val list1 = LinkedHashMap<Long, ArrayList<Packet>>()
                    list1[bayId] = ArrayList(listOfNotNull(app.mPacketDataSource.getPacket(mapping.packetId)))
                    tempMap[grpId] = list1
                }
            }
        }

        // group the bays of all goods receive/returns by warehouse
        val tempData = LinkedHashMap<Long, HashMap<Long, ArrayList<Packet>>>()
        tempMap.forEach { (grpId, bayMap) ->
            val warehouseId = app.mGoodsReceiveReturnDataSource.getWarehouseId(grpId)

            if (tempData.containsKey(warehouseId)) {
                bayMap.forEach { (bayId, packetList) ->
                    val exists = tempData[warehouseId]!!.containsKey(bayId)

                    if (exists)
                        tempData[warehouseId]!!.get(bayId)!!.addAll(packetList)
                    else
                        tempData[warehouseId]!!.put(bayId, packetList)
                }
            }
            else
                tempData[warehouseId] = bayMap
        }

        val builder = StringBuilder()
        // key each bay's packets by the HTML of its warehouse and bay names
        tempData.forEach { (warehouseId, bayMap) ->
            val whName = app.mMasterWarehouseDataSource.getWarehouseName(warehouseId)
            bayMap.forEach { (bayId, packets) ->
                val bayName = app.mBayDataSource.getBayName(bayId)
                val nvPairs = arrayListOf(
                    Pair(getString(R.string.warehouse_name), getString(whName)),
                    Pair(getString(R.string.bay_name), getString(bayName))
                )
                addFourCols(builder, nvPairs)
                // The key is the HTML of the warehouse and bay cells with the "    <br>\n"
                // fragment removed. Two bays with identical names map to one key, and the later
                // one replaces the earlier one.
                map.put(builder.toString().replace("    <br>\n", ""), packets)
                // The builder is reused for each bay, so it must be emptied before the next key is
                // built.
                builder.clear()
            }
        }
        return map
    }

}
