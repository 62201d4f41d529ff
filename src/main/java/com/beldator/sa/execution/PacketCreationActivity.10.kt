package com.beldator.sa.execution

import android.content.SharedPreferences
import android.view.MenuItem
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatToggleButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketTracking
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.Utils

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
    ScannableCallback {

    var idArray: HashSet<Long>? = HashSet()
    private lateinit var edtNoOfPacket: EditText
    private lateinit var tbIsMultiple: AppCompatToggleButton
    private lateinit var preferences: SharedPreferences
    private var edtOriginCondtn: MaterialAutoCompleteTextView? = null
    private var edtDestCondtn: MaterialAutoCompleteTextView? = null
    private var packetId: Long = 0
    private val taskId: Long = 0
    private var cftNetVol: Float = 0.0f
    private var netVolUnit = 0
    private var wtUnit = 0
    private var defaultVolUnit = 0
    private var defaultWtUnit = 0

    private lateinit var job: Job
    private var mListPacket: ArrayList<Packet>? = null
    private var packetType = 0
    private var deleteMenu: MenuItem? = null

    private lateinit var spinnerNetVolUnit: Spinner
    private lateinit var surveyApp: SurveyApp
    private var packet: Packet? = null
    val photos = ArrayList<Photo>()

    private fun setVolumeUnitInSpinner(uomType: Int) {
        // Codes 3, 4, 13 and 16 select positions 0, 1, 2 and 3; any other code falls back to
        // position 0.
        when (uomType) {
            3 -> spinnerNetVolUnit.setSelection(0)
            4 -> spinnerNetVolUnit.setSelection(1)
            16 -> spinnerNetVolUnit.setSelection(3)
            13 -> spinnerNetVolUnit.setSelection(2)
            else -> spinnerNetVolUnit.setSelection(0)
        }
    }


    private fun createMultiplePacket(packet: Packet) {
        // The totals to split come from this.packet, not from the packet passed in.
        val packetNetVol = this.packet!!.netVol
        val packetNetWt = this.packet!!.wt
        val noOfPacket = edtNoOfPacket.text.toString().toInt()

        // With the toggle off nothing is created and the job count stays unchanged.
        if (tbIsMultiple.isChecked) {
            for (i in 1..noOfPacket) {
                createPackets(
                    packet.clone(), noOfPacket, packetNetVol, packetNetWt, "", i
                )
                // The count grows in memory once per packet and is written to the data source once
                // after the loop.
                job.numberOfPackets += 1
            }
            surveyApp.mJobDataSource
                .updateTotalPacketCountForIndex(job.id, job.numberOfPackets)
        }
    }

    private fun createPackets(
        packet: Packet,
        noOfPacket: Int,
        packetNetVol: Float,
        packetNetWt: Float,
        multipleRefId: String,
        number: Int
    ) {
        // The label is replaced only for the stored row and put back afterwards, so the packet
        // object ends with its original label.
        val oldLabel = packet.label
        packet.apply {
            // Volume and weight are split evenly, e.g. 12 over 3 packets gives 4 each; a count of
            // zero leaves the caller's loop empty, so this is not reached.
            netVol = packetNetVol / noOfPacket
            wt = packetNetWt / noOfPacket
            netVolUnit = this@PacketCreationActivity.netVolUnit
            wtUnit = this@PacketCreationActivity.wtUnit
            refId = 0
            multipleFlag = 0
            childPktIds = childPktIds ?: ""
            packetType = this@PacketCreationActivity.packetType
            packedBy = packedBy
            quantity = 1
            label = getNewLabel()
        }
        // The id returned by create links the insurance record and the tracking row to this
        // packet.
        val packetId: Long = surveyApp.mPacketDataSource.create(packet)
        surveyApp.mInsuranceFormDataSource.createInsurance(packet, packetId)
        packet.apply {
            label = oldLabel
            photos = ArrayList(this@PacketCreationActivity.photos)
            fromMobile = 1
            // isFromApp stays 1 when already 1; any other value becomes 0.
            if (packet.isFromApp != 1) {
                isFromApp = 0
            }
        }

        val pt = PacketTracking()
        pt.packetId = packetId
        pt.jobId = packet.jobId
        pt.taskId = taskId
        pt.taskType = 1

        surveyApp.mPacketTrackingDataSource.createPacketTracking(pt)
    }

    private fun createItems(
        packetChild: Packet,
        parentRefId: Long,
        childPktIds: String?,
        i: Int,
        packetChildNetVol: Float,
        packetChildNetWt: Float,
        qty: Int,
    ) {
        packetChild.apply {
            netVolUnit = this@PacketCreationActivity.netVolUnit
            wtUnit = this@PacketCreationActivity.wtUnit
            // Each part gets an equal share, e.g. 10 kg with qty 4 gives 2.5 kg, and a label of
            // the part string followed by i.
            netVol = packetChildNetVol / qty
            wt = packetChildNetWt / qty
            quantity = 1
            packetType = 0
            refId = parentRefId
            this.childPktIds = childPktIds
            label = getString(R.string.part) + i
        }

        surveyApp.mPacketDataSource.create(packetChild)
    }

    /**
     * Returns 0 for a null field, empty text or text that does not parse, such as "abc".
     */
    private fun getValueOrZero(editText: EditText?): Float {
        var result = 0f
        if (editText != null && editText.text != null && editText.text.isNotEmpty()) {
            try {
                result = editText.text.toString().toFloatOrNull() ?: 0.0f
            } catch (ignored: NumberFormatException) {
            }
        }
        return result
    }


    private fun refreshAdapter() {
        setDeleteMenuVisibility()
        switchPacketList()
        checkIsMultipleAvailability()
    }

    private fun setDeleteMenuVisibility() {
        // For packetType 6 the menu is left as it is; otherwise it shows only when at least one
        // listed entry has packetType 0.
        if (deleteMenu != null && mListPacket != null && packetType != 6) {
            var isDeletable = false
            for (p in mListPacket!!) {
                if (p.packetType == 0) {
                    isDeletable = true
                    break
                }
            }
            deleteMenu!!.isVisible = isDeletable
        }
    }

    fun addOrRemoveItemInPacket(packet: Packet): Boolean {
        var selected = true

        if (packetId > 0) {

            val packetNetVol = this.packet?.netVol ?: 0.0f

            // With isNoVolume set, an item carrying any volume is refused before the selection
            // changes.
            if (this.packet?.isNoVolume == 1 && (packet.netVol > 0 || packet.unitVolume > 0)) {
                Utils.showMsg(this, R.string.packet_alert_no_vol)
                return false
            }

            if (idArray!!.contains(packet.id)) {
                // Totals are recomputed only while the packet has no net volume of its own; a
                // packet with a set volume keeps it.
                if (packetNetVol == 0f) {
                    // This packet is still counted in the selected total here, because its id
                    // leaves idArray only further down, so its own volume and weight are
                    // subtracted.
                    val tpvol: Float = getTotalSelectedVolume().toFloat() - packet.netVol
                    val tpwt = getTotalSelectedWeight().toFloat() - packet.wt
                    setVolumeUnitInSpinner(defaultVolUnit)
                    if (tpvol >= 0f) setNetVol(tpvol)
                    if (tpwt >= 0f) setNetWeight(tpwt)
                }
                // remove returns true when the id was present, so selected becomes false.
                selected = !idArray!!.remove(packet.id)
            } else {
                var isValid = false
                if (packetNetVol == 0f) {
                    // This packet is not yet in idArray, so its volume and weight are added to the
                    // selected total.
                    val tpvol: Float = getTotalSelectedVolume().toFloat() + packet.netVol
                    val tpwt = getTotalSelectedWeight().toFloat() + packet.wt
                    setVolumeUnitInSpinner(defaultVolUnit)
                    if (tpvol > 0f) setNetVol(tpvol)
                    if (tpwt > 0f) setNetWeight(tpwt)
                    isValid = true
                } else {
                    val preferredItemVol = convertVolume(
                        cftNetVol.toDouble(),
                        Utils.getVolUnitInt(
                            applicationContext,
                            spinnerNetVolUnit.selectedItem.toString()
                        ), 3
                    )
                    // Selection is refused when the selected total plus this item is larger than
                    // the packet's capacity.
                    val tobeItemVol: Double = getTotalSelectedVolume() + packet.netVol
                    if (preferredItemVol < tobeItemVol) {
                        Utils.showMsg(this, R.string.toast_volume_exceed)
                    } else isValid = true
                }

                if (isValid) idArray!!.add(packet.id)
                else selected = false
            }

        } else {
            if (idArray!!.contains(packet.id)) {
                idArray!!.remove(packet.id)
                selected = false
            } else {
                // With no origin condition entered, any item can be selected; otherwise only items
                // that have an origin condition code.
                if (edtOriginCondtn?.text.toString().isBlank())
                    idArray!!.add(packet.id)
                else if (!packet.originConditionCode.isNullOrEmpty())
                    idArray!!.add(packet.id)
                else {
                    Utils.showMsg(this, R.string.not_applicable)
                    selected = false
                }
            }

            val totalSelectedVolume = getTotalSelectedVolume().toFloat()
            val totalSelectedWeight = getTotalSelectedWeight().toFloat()

            setVolumeUnitInSpinner(defaultVolUnit)

            // Volume is written only when positive, but weight always, so clearing the selection
            // writes a zero weight.
            if (totalSelectedVolume > 0f) setNetVol(totalSelectedVolume)
            setNetWeight(totalSelectedWeight)
        }
        return selected
    }

    fun removeDestConditionCodeArticle() {
        if (surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(edtDestCondtn?.text.toString())) {
            val copy = HashSet<Long>()
            // The loop walks a copy because it removes entries from idArray, and removing from a
            // HashSet while iterating over it throws ConcurrentModificationException.
            copy.addAll(idArray!!)
            for (i in copy) {
                val packet = surveyApp.mPacketDataSource.getPacket(i)
                // Only runs when the entered code is recognised; items whose code is blank or not
                // recognised leave the selection.
                if (packet!!.destConditionCode!!.isBlank())
                    idArray!!.remove(packet.id)
                else {
                    if (!surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(packet.destConditionCode!!))
                        idArray!!.remove(packet.id)
                }
            }
        }
    }

    fun removeOriginConditionCodeArticle() {
        if (surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(edtOriginCondtn?.text.toString())) {
            val copy = HashSet<Long>()
            copy.addAll(idArray!!)
            for (i in copy) {
                val packet = surveyApp.mPacketDataSource.getPacket(i)
                // Same rule as for destination codes, applied to origin codes.
                if (packet!!.originConditionCode!!.isBlank())
                    idArray!!.remove(packet.id)
                else {
                    if (!surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(packet.originConditionCode!!))
                        idArray!!.remove(packet.id)
                }
            }
        }
    }

    fun getmissingPacketSpinner(lableList: ArrayList<Int>): ArrayList<String> {
        val stringArrayList = ArrayList<String>()

        for (i in 1..lableList.size) {
            var prefix: String? = ""

            when (packetType) {
                0 -> {
                    prefix = preferences.getString(
                        "com.beldator.sa.survey.ItemPrifixId",
                        Utils.getPacketTypeStr(this, packetType)
                    )
                }

                1 -> {
                    prefix = preferences.getString(
                        "com.beldator.sa.survey.PacketPrifixId",
                        ""
                    )
                }

                2 -> {
                    prefix = preferences.getString(
                        "com.beldator.sa.survey.CratePrifixId",
                        ""
                    )
                }

                3 -> {
                    prefix = preferences.getString(
                        "com.beldator.sa.survey.LiftvanPrifixId",
                        ""
                    )
                }

                4 -> {
                    prefix = preferences.getString(
                        "com.beldator.sa.survey.VehiclePrifixId",
                        Utils.getPacketTypeStr(this, packetType)
                    )
                }

                5 -> {
                    prefix = preferences.getString(
                        "com.beldator.sa.survey.PetPrifixId",
                        Utils.getPacketTypeStr(this, packetType)
                    )
                }

                6 -> {
                    prefix = preferences.getString(
                        "com.beldator.sa.survey.DirectPrifixId",
                        Utils.getPacketTypeStr(this, packetType)
                    )
                }
            }


            // An empty prefix gives the bare number; otherwise e.g. prefix "PKT" and label 7 give
            // "PKT_7". A packetType outside 0 to 6 keeps the empty prefix.
            if (prefix != "")
                stringArrayList.add(prefix + "_" + lableList[i - 1])
            else
                stringArrayList.add(lableList[i - 1].toString())
        }

        return stringArrayList
    }

    private fun getTotalSelectedVolume(): Double {
        var volume = 0.0
        // An empty selection returns 0.0; each selected item is converted to defaultVolUnit first,
        // so mixed units add up correctly.
        if (idArray.isNullOrEmpty().not()) {
            mListPacket?.forEach {
                if (idArray!!.contains(it.id)) {
                    volume += convertVolume(
                        it.netVol.toDouble(), it.netVolUnit,
                        defaultVolUnit
                    )
                }
            }
        }
        return volume
    }

    private fun getTotalSelectedWeight(): Double {
        var netWeight = 0.0
        // Same as volume, with weights converted to defaultWtUnit.
        if (idArray.isNullOrEmpty().not()) {
            mListPacket?.forEach {
                if (idArray!!.contains(it.id)) {
                    netWeight += convertWeight(
                        it.wt.toDouble(), it.wtUnit,
                        defaultWtUnit
                    )
                }
            }
        }
        return netWeight
    }

    private fun setNetVol() {
        if (spinnerNetVolUnit.selectedItem.toString().equals(
                getString(R.string.CFT), true
            )
        ) setNetVol(cftNetVol)
        else {
            // cubic feet to cubic metres
            val cbmOldVal =
                cftNetVol * 0.02831682f
            // E.g. 100 gives 100 × 0.02831682 ≈ 2.83.
            setNetVol(cbmOldVal)
        }
    }
}
