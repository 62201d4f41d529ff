package com.beldator.sa.execution

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import java.util.HashMap
import java.util.Locale

/**
 * Lets the user pick packets to receive into a bay, checking each pick against the bay's free
 * volume or area. It also keeps the received-volume field in step with the picked packets.
 */
class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {
    private lateinit var goodsReceviedReturn: GoodsReceiveReturn
    private var firstPartition: Bay = Bay()
    private var secondPartition: Bay = Bay()
    var mActivity: AddGoodRecRetBottomTabActivity? = null
    /**
     * All packets currently picked, keyed by packet id; isSelected and the packet-count checks in
     * validationCheck read this map.
     */
    private val packetIDMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()
    /**
     * Gets the same entries as packetIDMappingMap on add and remove, so the two maps hold the same
     * keys.
     */
    private val newSelectedpacketMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()
    var mSurveyApp: SurveyApp? = null
    private var job: Job? = null
    private var warehouseId: Long = -1
    private var storageOperationType = 0
    private var goodsId: Long = -1
    private var currentVolumeUnit = 3
    private var receivedVolume: EditText? = null

    private var btnApply: Button? = null
    private var btnReset: Button? = null
    private var edtPacketBatchNo: EditText? = null
    private var expireFrom: DateButton? = null
    private var expireTo: DateButton? = null
    private var expOutdateFrom: DateButton? = null
    private var expOutdateTo: DateButton? = null
    private var receivedFrom: DateButton? = null
    private var receivedTo: DateButton? = null
    private var partitionType = 0
    /**
     * Returns false to refuse a pick; a message is shown for most refusals. Types not listed (1, 2
     * and any other) always pass. For volume checks, total is the rounded volume of the packet
     * being added.
     */
    fun validationCheck(total: Double, type: Int, isArea: Boolean): Boolean {
        when (type) {
            6, 7 -> {
                // Mappings already held by the second partition's bay for this job. They are
                // compared by count with the picked packets.
                val getall =
                    mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithBayId(
                        secondPartition.bayId,
                        job!!.id
                    )
                if (isArea) {
                    // Negative free area refuses without a message.
                    if (getSecondAvailableRecArea().second < 0.0) return false
                    // An exact match on zero: once the free area is used up, every packet of the
                    // bay must be picked, and picking all of them leaves some area unused.
                    if (0.0 == getSecondAvailableRecArea().second) {
                        if (getall.size != packetIDMappingMap.size) {
                            Utils.showMsg(requireActivity(), R.string.transfer_vol_extended)
                            return false
                        }
                    } else if (getall.size == packetIDMappingMap.size) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_packet_not_enter_rcv_vol
                        )
                        return false
                    }
                } else {
                    var selectedSize = packetIDMappingMap.size
                    // Counts the packet being added, so the comparison is made as if it were
                    // already picked.
                    selectedSize = if (total > 0) selectedSize + 1 else selectedSize
                    // Exact equality: this holds only if the new packet fills the free volume
                    // exactly, e.g. 4.25 free and 4.25 added.
                    if (0.0 == getSecondAvailableRecVolume().second - total) {
                        if (getall.size != selectedSize) {
                            Utils.showMsg(requireActivity(), R.string.transfer_vol_extended)
                            return false
                        }
                    } else if (getall.size == selectedSize) {
                        Utils.showMsg(requireActivity(), R.string.select_pkt_not_entr_rcv_vol)
                        return false
                    }
                }
            }
            3, 4 -> {
                if (isArea) {

                    if (getSecondAvailableRecArea().second < 0.0) return false
                    if (getSecondAvailableRecArea().first < 0.0) {
                        Utils.showMsg(requireActivity(), R.string.area_extended)
                        return false
                    }
                } else if (getSecondAvailableRecVolume().first - total < 0) {
                    Utils.showMsg(requireActivity(), R.string.enter_vol_exceed)
                    return false
                }
            }

            5 -> if (isArea) {
                val getall =
                    mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithBayId(
                        firstPartition.bayId,
                        job!!.id
                    )
                if (getSecondAvailableRecArea().first < 0) {
                    Utils.showMsg(requireActivity(), R.string.area_extended)
                    return false
                }
            } else {
                val unit: Int = firstPartition.unit
                val getall =
                    mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithBayId(
                        firstPartition.bayId,
                        job!!.id
                    )
                // Type 5 also checks against the second partition's free volume, not the first
                // partition's.
                val available = getSecondAvailableRecVolume().first
                val diff = available - total
                if (diff < 0) {
                    Utils.showMsg(requireActivity(), R.string.available_vol_exeed)
                    return false
                }
            }
        }
        return true
    }

    private lateinit var spinnerSubPartitions: Spinner
    private lateinit var spinnerSubUperPartition: Spinner

    /**
     * Adds a packet to both selection maps after the checks pass; returns false if it was refused.
     * With isAllSelect set, the volume checks are skipped and only the lock check runs.
     */
    private fun addPacketInMapping(packet: Packet, isAllSelect: Boolean = false): Boolean {


        // Locked packets are always refused. The message differs when the pick comes from
        // selecting all.
        if (packet.isLocked == 1) {
            val messageRes =
                if (isAllSelect) R.string.packet_locked_operation_denied2 else R.string.packet_locked_operation_denied
            Utils.showMsg(requireActivity(), messageRes)
            return false
        }
        val bay = Bay()
        // The packet volume is converted to the current unit and rounded before checking, so the
        // check uses the same value added to the received-volume field.
        val getRoundOffDecimalNum =
            Utils.getRoundOffDecimalNum(
                convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
            )
        when (storageOperationType) {
            // Types 1 and 2 are stored with bayId -1, not tied to a partition.
            1, 2 -> bay.bayId = -1
            3 -> {
                bay.bayId = secondPartition.bayId
                // Flat-volume jobs (flag 1) skip the volume checks.
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum.toDouble(),
                                3,
                                false
                            )
                        ) {
                            return false
                        }
                    }

                }

            }
            4 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum.toDouble(),
                                4,
                                false
                            )
                        ) {
                            return false
                        }
                    }

                }

            }

            5 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum.toDouble(),
                                5,
                                false
                            )
                        ) {
                            return false
                        }
                    }
                }

            }

            6 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum.toDouble(),
                                6,
                                false
                            )
                        ) {
                            return false
                        }
                    }
                }

            }

            7 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum.toDouble(),
                                7,
                                false
                            )
                        ) {
                            return false
                        }
                    }
                }

            }
        }
        val mapping = GoodsReceiveReturnPacketMapping(
            goodsReceviedJobId = mActivity!!.jobId,
            // Unknown operation types are stored as 0
            nextStorageOperationType = if (storageOperationType in 1..7) storageOperationType else 0,
            goodsId = goodsId,
            packetId = packet.id,
            bayId = bay.bayId,
            fromWarehouseId = warehouseId
        )

        // Adding the same packet id again replaces its earlier mapping.
        packetIDMappingMap[packet.id] = mapping
        newSelectedpacketMappingMap[packet.id] = mapping
        return true
    }


    // --------------------------------------------------------------------------------------------
    /**
     * Removes the packet from the temporary mappings.
     *
     * @param packet
     * the packet to remove from the mappings
     * @return always true
     */
    private fun removePacketForMapping(packet: Packet): Boolean {

        packetIDMappingMap.remove(packet.id)
        newSelectedpacketMappingMap.remove(packet.id)
        return true
    }

    override fun isSelected(packet: Packet): Boolean {
        return packetIDMappingMap.containsKey(packet.id)
    }

    /**
     * Toggles a packet. Returns true when it was added, false when it was removed (flag 0 or 1),
     * and null when the add was refused. Removing a packet never runs the checks.
     */
    override fun onItemClick(packet: Packet): Boolean? {
        if (packetIDMappingMap.containsKey(packet.id)) {
            if (removePacketForMapping(packet)) {
                if (job!!.isFlatVolFlag == 0) {
                    val receiveVolume = String.format(
                        Locale.ENGLISH,
                        "%3.2f",
                        convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                    )
                    val existingPacketVolume: Double =
                        Utils.getRoundOffDecimalNum(
                            convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                        )
                    // Reads the field through Float, so the running total keeps about seven
                    // significant digits. E.g. "12.50" minus a 2.25 packet is written back as
                    // "10.25".
                    var existingRecevingVolume =
                        Utils.getValueOrZero(receivedVolume).toFloat().toDouble()
                    val existingValue = existingPacketVolume
                    existingRecevingVolume -= existingValue
                    receivedVolume!!.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            existingRecevingVolume
                        )
                    )
                    // Recomputes the bay fields from the received-volume value that was just
                    // written.
                    setBayVolumeFields()
                    return false
                }
            }
            if (job!!.isFlatVolFlag == 1) {
                return false
            }
        } else {
            if (addPacketInMapping(packet)) {
                if (job!!.isFlatVolFlag == 0) {
                    val receiveVolume = String.format(
                        Locale.ENGLISH,
                        "%3.2f",
                        convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                    )
                    val existingPacketVolume: Double =
                        Utils.getRoundOffDecimalNum(
                            convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                        )
                    var existingRecevingVolume =
                        Utils.getValueOrZero(receivedVolume).toFloat().toDouble()
                    val existingValue = existingPacketVolume
                    existingRecevingVolume += existingValue
                    receivedVolume!!.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            existingRecevingVolume
                        )
                    )
                    setBayVolumeFields()

                }
                return true
            }
        }
        return null
    }

    private inner class MyOnClickListner : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnApply -> {
                    setApply(true)
                    clickFilter()
                    changeFilterIcon(false)
                    // Runs last so the adapter sees the filter state just set.
                    refreshAdapter()
                }
                R.id.btnReset -> {
                    // The filter fields are cleared before the refresh, so the list is rebuilt
                    // without any filter.
                    edtPacketBatchNo!!.setText("")
                    expireFrom!!.setText("")
                    expireTo!!.setText("")
                    expOutdateFrom!!.setText("")
                    expOutdateTo!!.setText("")
                    receivedFrom!!.setText("")
                    receivedTo!!.setText("")
                    setApply(false)
                    changeFilterIcon(true)
                    refreshAdapter()
                }
            }
        }
    }

    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
            when (parent!!.id) {
                // Matched by raw id rather than an R.id constant; the chosen text is turned into a
                // partition type for setSpinner(false, ...).
                2131297640 -> {
                    partitionType = Utils.getPartitionTypeInt(
                        activity, parent.getItemAtPosition(
                            position
                        ).toString()
                    )
                    setSpinner(false, partitionType)
                }
                R.id.spinnerSubPartitions -> {
                    val bayName = parent.getItemAtPosition(position).toString()
                    val bayId = mSurveyApp!!.mBayDataSource.getBayByNmae(warehouseId, bayName)
                    // A bay name with no matching bay falls back to an empty Bay.
                    secondPartition = bayId ?: Bay()
                    // Bay unit 1 sets volume unit 3; any other value sets unit 4.
                    setPartitionUnitInVol(if (secondPartition.unit == 1) 3 else 4)
                    // A record with received volume or area already set is treated as an update,
                    // so its details are loaded again for the new bay.
                    if (goodsReceviedReturn.recVolume > 0 || goodsReceviedReturn.receivedArea > 0) {
                        setUpdate(true)
                        populateDetails()
                    }
                    refreshAdapter()
                    setBayVolumeFields()
                }
                R.id.spinnerSubUperPartition -> {
                    val bayName = parent.getItemAtPosition(
                        position
                    ).toString()
                    val bayId = mSurveyApp!!.mBayDataSource.getBayByNmae(warehouseId, bayName)
                    // Only type 5 uses the upper partition; for other types this choice is
                    // ignored.
                    if (storageOperationType == 5) {
                        firstPartition = bayId ?: Bay()
                        if (goodsReceviedReturn.recVolume > 0 || goodsReceviedReturn.receivedArea > 0) {
                            setUpdate(true)
                            populateDetails()
                        }
                        refreshAdapter()
                        setBayVolumeFields()
                    }
                }
                // Also matched by raw id; same as above but calls setSpinner(true, ...).
                2131297673 -> {
                    partitionType = Utils.getPartitionTypeInt(
                        activity, parent.getItemAtPosition(
                            position
                        ).toString()
                    )
                    setSpinner(true, partitionType)
                }
                else -> {
                }
            }
        }

        override fun onNothingSelected(arg0: AdapterView<*>?) {}
    }

    companion object {
    }
}
