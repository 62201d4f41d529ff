package com.beldator.sa.execution

import android.content.SharedPreferences
import android.os.AsyncTask
import android.widget.CheckBox
import android.widget.EditText
import android.widget.MultiAutoCompleteTextView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.customWidgets.MultiSelectionSpinner
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.db.PacketTracking
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.decimalTwoDigits
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.util.HashSet

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack, ScannableCallback {

    private var preferences: SharedPreferences? = null
    private var packetType = 0
    private var packetId: Long = 0
    private var packet: Packet? = null
    private var job: Job? = null
    private var mListPacket: ArrayList<Packet>? = null
    private var surveyApp: SurveyApp? = null
    private var chkValuable: CheckBox? = null
    private var chkNoVolume: CheckBox? = null
    private var btnExpiryDate: DateButton? = null
    private var scanId: String? = ""
    private var jobId: Long = -1
    private var refId: Long = -1
    private val photos = ArrayList<Photo>()
    private var goodsTypeRemoteKey: Long = 0
    private var edtAutoPacketLabel: EditSpinner? = null
    private var edtNoOfPacket: EditText? = null
    private var spinnerPackingType: Spinner? = null
    private var spinnerPktStatus: Spinner? = null
    private var edtAddArticleName: MultiAutoCompleteTextView? = null
    private var edtDescription: EditText? = null
    private var edtOriginFloorNo: EditText? = null
    private var edtOriginSeatNo: EditText? = null
    private var spinnerRoomType: Spinner? = null
    private var edtOriginCondtn: MaterialAutoCompleteTextView? = null
    private var edtDestFloorNo: EditText? = null
    private var edtDestSeatNo: EditText? = null
    private var edtDestCondtn: MaterialAutoCompleteTextView? = null
    private var edtManpower: MultiAutoCompleteTextView? = null
    private var spinnerMultiHandymanServices: MultiSelectionSpinner? = null
    private var edtWt: EditText? = null
    private var txtPacketL: EditText? = null
    private var txtPacketB: EditText? = null
    private var txtPacketH: EditText? = null
    private var txtLBHUnit: EditText? = null
    private var spinnerNetVolUnit: Spinner? = null
    private var spinnerWtUnit: Spinner? = null
    private var edtUnitVolume: EditText? = null
    private var edtNetVol: EditText? = null
    private var edtChargeableWt: EditText? = null
    private var wtUnit = 0
    private var netVolUnit = 0
    private var wtNetUnit = 0
    private var density: Float? = null
    private var idArray: HashSet<Long>? = null
    private var cftNetVol = 0f

    private fun savePacket(): Boolean {
        if (packetId != 0L) {
            packet = surveyApp!!.mPacketDataSource.getPacket(packetId)
        }
        packet!!.setJobId(jobId)
        packet!!.setPacketType(packetType)
        packet!!.setLabel(edtAutoPacketLabel!!.text.toString())
        packet!!.setDescription(edtDescription!!.text.toString())
        // For other goods types the seat and floor values already on the packet are kept.
        if (goodsTypeRemoteKey == 2L) {
            packet!!.setOriginSeatNo(edtOriginSeatNo!!.text.toString())
            packet!!.setOriginFloorNo(edtOriginFloorNo!!.text.toString())
            packet!!.setDestSeatNo(edtDestSeatNo!!.text.toString())
            packet!!.setDestFloorNo(edtDestFloorNo!!.text.toString())
        }
        packet!!.setValuable(if (chkValuable!!.isChecked) 1 else 0)

        // Cleared first, so an edited packet loses its old scan id unless a new scan is pending.
        packet!!.setPacketScanId("")
        if (scanId != null && !scanId!!.equals("", ignoreCase = true)) {
            packet!!.setPacketScanId(scanId)
        }
        // The pending scan is used up by this attempt even if validation then fails.
        scanId = ""

        if (validatePacket()) {
            packet!!.setWtUnit(wtUnit)
            packet!!.setNetVolUnit(netVolUnit)
            packet!!.setChargeableUnit(wtNetUnit)
            // density must be set before a valid save, or this throws.
            packet!!.density = density!!
            if (!Utils.isEmpty(edtOriginCondtn)) {
                packet!!.setOriginConditionCode(edtOriginCondtn!!.text.toString())
            } else {
                packet!!.setOriginConditionCode("")
            }

            if (!Utils.isEmpty(edtDestCondtn)) {
                packet!!.setDestConditionCode(edtDestCondtn!!.text.toString())
            } else {
                packet!!.setDestConditionCode("")
            }

            if (!Utils.isEmpty(edtAddArticleName)) {
                packet!!.setArticleName(edtAddArticleName!!.text.toString().trim().removeSuffix(","))
            } else {
                packet!!.setArticleName("")
            }
            // Copied so that later changes to the activity's photo list do not reach the packet.
            packet!!.setPhotos(ArrayList(photos))

            if (!Utils.isEmpty(edtManpower!!.text.toString())) {
                packet!!.setPackedBy(edtManpower!!.text.toString().trim().removeSuffix(","))
            } else {
                packet!!.setPackedBy("")
            }
            // An empty field gives quantity 0. A value above 1 on a new packet takes the bulk
            // creation path below.
            if (!Utils.isEmpty(edtNoOfPacket!!.text.toString())) {
                packet!!.setQuantity(edtNoOfPacket!!.text.toString().toInt())
            } else {
                packet!!.setQuantity(0)
            }
            if (null != spinnerRoomType!!.selectedItem) {
                // Position 0 counts as no choice, and the room type already on the packet is kept.
                if (spinnerRoomType!!.selectedItemPosition != 0) {
                    packet!!.setRoomType(spinnerRoomType!!.selectedItem.toString())
                }
            }
            if (null != spinnerPackingType!!.selectedItem) {
                packet!!.setPackingType(spinnerPackingType!!.selectedItem.toString())
                if (spinnerPackingType!!.selectedItem.toString() == getString(R.string.direct)) {
                    packet!!.setShortNamePackingType(getString(R.string.no_packing_sh))
                } else {
                    val mPackingTypeDataSource = surveyApp!!.mPackingTypeDataSource
                    packet!!.setShortNamePackingType(
                            mPackingTypeDataSource.getPackintTypeSortVal(
                                    packet!!.getPackingType()
                            )
                    )
                }
            } else {
                // With nothing selected, the packing type falls back to Direct and its fixed short
                // name.
                packet!!.setPackingType(getString(R.string.direct))
                packet!!.setShortNamePackingType(getString(R.string.no_packing_sh))
            }

            val mPacketConditionDataSource = surveyApp!!.mPacketConditionDataSource
            // The damage flag is only ever set to 1 here, never reset to 0.
            if (mPacketConditionDataSource.isCodeForDamage(edtOriginCondtn!!.text.toString())) {
                packet!!.setDamage(1)
            }
            // Stays null when no handyman service is selected.
            var handymanServices: String? = null

            val selectedIndices = spinnerMultiHandymanServices!!.selectedIndices
            if (!(selectedIndices == null || selectedIndices.isEmpty())) {
                handymanServices = spinnerMultiHandymanServices!!.selectedItemsAsString
            }

            packet!!.setHandyman(handymanServices)
            val mPacketDataSource = surveyApp!!.mPacketDataSource
            // Totals over the child packets selected in idArray. They set the lower limits for the
            // net volume and weight checks below.
            val totalNetVolume = mPacketDataSource.getTotalNetVol(idArray!!)
            val mPacketDataSource1 = surveyApp!!.mPacketDataSource
            val totalNetWt = mPacketDataSource1.getTotalNetWeight(idArray!!)

            if (!Utils.isEmpty(edtUnitVolume)) {
                packet!!.setUnitVolume(edtUnitVolume!!.text.toString().toFloatOrNull() ?: 0f)
            } else {
                packet!!.setUnitVolume(0f)
            }

            if (!chkNoVolume!!.isChecked) {
                val chargeableWtVal: Float = Utils.getValueOrZero(edtChargeableWt)
                packet!!.setChargeabelWeight(chargeableWtVal)

                if (!Utils.isEmpty(edtNetVol)) {
                    try {
                        // The net volume may not fall below the combined volume of the selected child packets
                        if (totalNetVolume > 0) {
                            val netVol = edtNetVol!!.text.toString().toDoubleOrNull() ?: 0.0
                            // Both sides pass through decimalTwoDigits before comparing, so equal
                            // values pass. The stored net volume is the field's own number in its
                            // selected unit, not the converted one.
                            if (decimalTwoDigits(convertVolume(netVol, Utils.getVolUnitInt(applicationContext,
                                            spinnerNetVolUnit!!.selectedItem.toString()),
                                            3)) >= decimalTwoDigits(totalNetVolume))
                                packet!!.setNetVol(edtNetVol!!.text.toString().toFloatOrNull() ?: 0f)
                            else {
                                Utils.showMsg(this, R.string.toast_volume_exceed)
                                return false
                            }
                        } else {
                            when {
                                !Utils.isEmpty(edtUnitVolume) -> when {
                                    // With no child volume and a positive unit volume, the net
                                    // volume must also be above zero.
                                    packet!!.getUnitVolume() > 0f -> {
                                        if((edtNetVol!!.text.toString().toFloatOrNull() ?: 0f) > 0f ){
                                            packet!!.setNetVol(edtNetVol!!.text.toString().toFloatOrNull() ?: 0f)
                                        } else {
                                            Utils.showMsg(this, R.string.toast_volume_not_zero)
                                            return false
                                        }
                                    }
                                    else -> packet!!.setNetVol(edtNetVol!!.text.toString().toFloatOrNull() ?: 0f)
                                }
                                else -> packet!!.setNetVol(edtNetVol!!.text.toString().toFloatOrNull() ?: 0f)
                            }
                        }
                    } catch (e: NumberFormatException) {
                        // Any number parse failure in this block stores 0 instead of rejecting the
                        // save.
                        packet!!.setNetVol(0f)
                    }
                } else {
                    // An empty net volume is rejected when a positive unit volume was given.
                    if (!Utils.isEmpty(edtUnitVolume)) {
                        when {
                            packet!!.getUnitVolume() > 0f -> {
                                Utils.showMsg(this, R.string.toast_volume_not_zero)
                                return false
                            }
                        }
                    }
                    packet!!.setNetVol(0f)
                }

                if (!Utils.isEmpty(txtPacketL)) {
                    packet!!.setLength(txtPacketL!!.text.toString().toFloatOrNull() ?: 0f)
                } else {
                    packet!!.setLength(0f)
                }
                if (!Utils.isEmpty(txtPacketB)) {
                    packet!!.setBreadth(txtPacketB!!.text.toString().toFloatOrNull() ?: 0f)
                } else {
                    packet!!.setBreadth(0f)
                }
                if (!Utils.isEmpty(txtPacketH)) {
                    packet!!.setHeight(txtPacketH!!.text.toString().toFloatOrNull() ?: 0f)
                } else {
                    packet!!.setHeight(0f)
                }
                if (!Utils.isEmpty(txtLBHUnit)) {
                    // With the unit field empty, the packet keeps its previous length unit.
                    packet!!.setLbhUnit(Utils.getLengthUnitInt(this, txtLBHUnit!!.text.toString()))
                }
                if (!chkNoVolume!!.isChecked) {
                    if (!Utils.isEmpty(edtWt)) {
                        // The weight may not fall below the combined weight of the selected child packets
                        if (totalNetWt > 0f) {
                            val measuredWt = edtWt!!.text.toString().toDoubleOrNull() ?: 0.0
                            // This is the same check as for net volume, applied to weight in the
                            // unit chosen in spinnerWtUnit.
                            if (decimalTwoDigits(convertWeight(measuredWt, Utils.getWtUnitInt(applicationContext,
                                            spinnerWtUnit!!.selectedItem.toString()),
                                            14)) >= decimalTwoDigits(totalNetWt))
                                packet!!.setWt(edtWt!!.text.toString().toFloatOrNull() ?: 0f)
                            else {
                                Utils.showMsg(this, R.string.toast_weight_exceed)
                                return false
                            }
                        } else {
                            packet!!.setWt(edtWt!!.text.toString().toFloatOrNull() ?: 0f)
                        }
                    } else {
                        packet!!.setWt(0f)
                    }
                } else {
                    packet!!.setWt(0f)
                }
            } else {
                // A no-volume packet has every measurement and the chargeable weight set to zero.
                packet!!.setNetVol(0F)
                packet!!.setWt(0F)
                packet!!.setLength(0F)
                packet!!.setBreadth(0F)
                packet!!.setHeight(0F)
                packet!!.setUnitVolume(0f)
                packet!!.setChargeabelWeight(0f)
            }

            // Per-job running label counter kept in the preferences
            var label = preferences!!.getInt("packet_label_no_" + jobId, 0)
            label += 1

            // The counter is read and bumped only after every check above has passed, so a
            // rejected save does not use up a label number. For example, a stored value of 4 gives
            // this packet 5, and 5 is written back for the job.
            packet!!.setLabelNo(label)
            preferences!!.edit().putInt("packet_label_no_" + jobId, label).apply()

            // Only storage category 1 keeps an expiry date. Every other case stores null, which
            // clears a previous date.
            val isStorageCategory =
                    job?.getJobEnquiry()?.storageGoodsCategory?.let { it == 1 } ?: false

            val expiryDate = when {
                isStorageCategory -> btnExpiryDate!!.text.toString()
                else -> null
            }

            packet!!.setExpiryDate(expiryDate)
            // fromMobile is always the opposite of isFromApp. After the next step fromApp holds
            // only 0 or 1.
            packet!!.setFromMobile(
                    if (packet!!.isFromApp() == 1)
                        0
                    else
                        1
            )

            if (packet!!.isFromApp() != 1) {
                packet!!.setFromApp(0)
            }
            // The creating employee id is recorded only for jobs with a positive remote id. It
            // defaults to 0 when the preference is absent.
            if (job?.getRemoteId()?.let { it > 0 } == true) {
                packet!!.setPktCreatdEmpID(preferences!!.getInt("com.beldator.sa.survey.packet.empId", 0))
            }
            val statusValue = when {
                // Position 1 means Delivered. Any other position, or no spinner at all, gives
                // Available.
                spinnerPktStatus != null && spinnerPktStatus!!.selectedItemPosition == 1 -> PacketStatus.Delivered
                else -> PacketStatus.Available
            }
            packet!!.setRemoteStatus(statusValue.value)

            packet!!.setNoVolume(if (chkNoVolume!!.isChecked) 1 else 0)
            // Append the selected child packet ids to any existing ones, otherwise replace them
            when {
                packet!!.getChildPktIds() != null -> when {
                    // Existing non-blank ids get a comma and the new ids. Ids already present are
                    // not filtered out, and an empty selection leaves the existing list unchanged.
                    packet!!.getChildPktIds()?.isBlank() == false -> {
                        val idstr = idArray!!.joinToString(",")
                        val packetIds = idstr
                        if (packetIds.isNotEmpty()) {
                            packet!!.setChildPktIds(packet!!.getChildPktIds() + "," + packetIds)
                        }
                    }
                    else -> packet!!.setChildPktIds(idArray!!.joinToString(","))
                }
                else -> packet!!.setChildPktIds(idArray!!.joinToString(","))
            }

            if (packetId == 0L) {
                // A new packet with quantity above 1 is created off the main thread by
                // createMultiplePacket. setRefId, createDamagePacket and reset below run straight
                // away on the main thread, before that work ends, and refId is not set by this
                // path.
                if (packet!!.getQuantity() > 1) {
                    object : AsyncTask<Void, Void, Void>() {
                        var hud: ProgressHUD? = null
                        override fun onPreExecute() {
                            super.onPreExecute()
                            hud = ProgressHUD.show(
                                    this@PacketCreationActivity, getString(R.string.please_wait),
                                    true, false, null
                            )
                        }

                        override fun doInBackground(vararg params: Void): Void? {
                            createMultiplePacket(packet!!)
                            return null
                        }

                        override fun onPostExecute(aVoid: Void?) {
                            super.onPostExecute(aVoid)
                            when {
                                hud != null -> {
                                    when {
                                        // The label is refreshed only while the progress dialog is
                                        // still showing when the background work ends.
                                        hud!!.isShowing -> {
                                            hud!!.dismiss()
                                            refresh()
                                            edtAutoPacketLabel!!.setText(getNewLabel())
                                        }
                                    }
                                }
                            }
                        }
                    }.execute()
                } else {
                    val mPacketDataSource = surveyApp!!.mPacketDataSource
                    // The insurance record and the tracking row (task type 1, task id -1) are
                    // keyed by the new packet id.
                    refId = mPacketDataSource.create(packet!!)
                    val mInsuranceFormDataSource = surveyApp!!.mInsuranceFormDataSource
                    mInsuranceFormDataSource.createInsurance(packet!!, refId)
                    val packetTracking = PacketTracking()
                    packetTracking.setJobId(packet!!.getJobId())
                    packetTracking.setTaskType(1)
                    packetTracking.setTaskId(-1L)
                    packetTracking.setPacketId(refId)
                    surveyApp!!.mPacketTrackingDataSource.createPacketTracking(packetTracking)

                    // The job's packet count grows only when this packet's index reaches it. For
                    // example, a count of 5 and an index of 5 store 6.
                    if (job!!.getNumberOfPackets() <= packet!!.getPacketIndex()) {
                        job!!.setNumberOfPackets(job!!.getNumberOfPackets() + 1)
                        surveyApp!!.mJobDataSource.updateTotalPacketCountForIndex(
                                job!!.getId(),
                                job!!.getNumberOfPackets()
                        )
                    }
                    edtAutoPacketLabel!!.setText(getNewLabel())
                }
            } else {

                val mPacketDataSource = surveyApp!!.mPacketDataSource

                refId = mPacketDataSource.update(packet!!)
                val mInsuranceFormDataSource = surveyApp!!.mInsuranceFormDataSource
                mInsuranceFormDataSource.updateFromPacket(packet!!)
            }
            setRefId()
            createDamagePacket()
            // After an add, the child selection and its volume total are cleared, so the next
            // packet starts with no children. After an edit, the screen closes.
            if (packetId == 0L) {
                Utils.showMsg(this, R.string.added)
                reset()
                mListPacket = surveyApp!!.mPacketDataSource.getAllPacketForPacking(jobId, packetType, 0)
                refreshAdapter()
                cftNetVol = 0f
                idArray = HashSet()
            } else {
                Utils.showMsg(this, R.string.updated)
                reset()
                finish()
            }
            return true
        } else {
            // Fields set before validation (label, description, scan id) stay on the in-memory
            // packet, but nothing is stored.
            Utils.showMsg(this, R.string.create_failed_toast)
            return false
        }
    }

}
