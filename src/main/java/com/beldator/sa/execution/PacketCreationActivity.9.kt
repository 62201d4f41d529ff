package com.beldator.sa.execution

import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatToggleButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.customWidgets.MultiSelectionSpinner
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.db.PackingType
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

/**
 * Form for viewing and editing a packet. It also receives photo adapter and barcode scan
 * callbacks.
 */
class PacketCreationActivity : AppCompatActivity(),
    PhotosAdapter.PhotoAdapterCallBack, ScannableCallback {
    private var job: Job? = null
    private var goodsTypeRemoteKey: Long = 0
    private var packetType: Int = 0
    private var roomNames: ArrayList<String>? = null
    private var netVolUnit: Int = 0
    private var cftNetVol: Float = 0f
    private var defaultWtUnit: Int = 0

    private var packingType: String? = null
    private var packingTypeList: List<PackingType>? = null
    private var isPopulateflag: Boolean = false
    private var showInfo: Boolean = false

    private var packet: Packet? = null
    private var packetWithTotalQty: Packet? = null
    private var isItemVolSelectionChanged: Boolean = false
    private var isItemWtSelectionChanged: Boolean = false

    val photos = ArrayList<Photo>()
    internal lateinit var photosAdapter: PhotosAdapter
    private lateinit var roomTypeAdapter: ArrayAdapter<String>
    private lateinit var manpowerListPacking: List<Manpower>
    private lateinit var surveyApp: SurveyApp

    private lateinit var spinnerPktStatus: Spinner
    private lateinit var spinnerPackingType: Spinner
    private lateinit var spinnerRoomType: Spinner
    private lateinit var spinnerWtNetUnit: Spinner
    private lateinit var spinnerWtUnit: Spinner
    private lateinit var spinnerAddOptions: Spinner
    private lateinit var spinnerMultiHandymanServices: MultiSelectionSpinner

    private lateinit var edtAddArticleName: MultiAutoCompleteTextView
    private lateinit var edtManpower: MultiAutoCompleteTextView

    private lateinit var edtNoOfPacket: EditText
    private lateinit var edtChargeableWt: EditText
    private lateinit var edtDescription: EditText
    private lateinit var edtAutoPacketLabel: EditSpinner
    private lateinit var edtOriginSeatNo: EditText
    private lateinit var edtOriginFloorNo: EditText
    private lateinit var edtDestSeatNo: EditText
    private lateinit var edtDestFloorNo: EditText
    private lateinit var edtDestCondtn: MaterialAutoCompleteTextView
    private lateinit var edtOriginCondtn: MaterialAutoCompleteTextView

    private lateinit var btnExpiryDate: DateButton
    private lateinit var tbIsMultiple: AppCompatToggleButton
    private lateinit var txtLBHUnit: EditText
    private lateinit var txtPacketL: EditText
    private lateinit var txtPacketH: EditText
    private lateinit var txtPacketB: EditText
    private lateinit var chkNoVolume: CheckBox
    private lateinit var chkValuable: CheckBox
    private lateinit var lytDestCondtn: TextInputLayout
    private lateinit var btnScanLabel: AppCompatImageButton

    // Fills the form fields from the stored packet with the given row id.
    private fun populateView(pktRowId: Long) {
        spinnerAddOptions.visibility = View.GONE
        val addNewLayout = findViewById<FrameLayout>(R.id.frameLayout3)
        addNewLayout.visibility = View.GONE

        isPopulateflag = true
        // An existing packet keeps its quantity and its multiple flag, so both controls are
        // disabled before they are filled.
        edtNoOfPacket.isEnabled = false
        tbIsMultiple.isEnabled = false
        isItemWtSelectionChanged = false
        isItemVolSelectionChanged = false
        packet = surveyApp.mPacketDataSource.getPacket(pktRowId)
        // A packet must exist for pktRowId: a missing row or a null refId throws here. A refId
        // above zero hides the label scan button.
        if (packet?.refId!! > 0) {
            btnScanLabel.visibility = View.GONE
        }
        // This field points at the same Packet object as packet, not at a copy.
        packetWithTotalQty = packet
        packetType = packet!!.packetType
        setVisibilityAndInvisibilityOfViews(packet!!.packetType)
        cftNetVol = packet!!.netVol
        setNetVol()
        edtAutoPacketLabel.setText(packet?.label)
        edtDescription.setText(packet?.description)
        // The destination condition is shown only for job_type 1 or 3. A null job or enquiry hides
        // it.
        updateDestinationCondition(job?.jobEnquiry?.job_type == 3 || job?.jobEnquiry?.job_type == 1)
        chkValuable.visibility = View.VISIBLE
        chkValuable.isChecked = (packet?.isValuable == 1)

        // Packet types 0, 4 and 5 skip manpower, handyman and room type. Those fields keep
        // whatever state they already had.
        when (packet!!.packetType) {
            0, 5, 4 -> {

            }
            else -> {
                val packedBy = packet?.packedBy
                if (packedBy != null) {
                    val items = packedBy.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val itemPos = IntArray(items.size)
                    try {
                        var currentItemPos = 0
                        var counter = 0
                        for (item in manpowerListPacking) {
                            for (s in items) {
                                if (item.id == s.toInt()) {
                                    itemPos[currentItemPos++] = counter
                                }
                            }
                            counter++
                        }
                    } catch (e: Exception) {
                    }
                    packet?.packedBy?.let {
                        if (it.isNotEmpty()) {
                            // The manpower text always ends with one comma, for example "3,7"
                            // becomes "3,7,". An empty packedBy leaves the field untouched.
                            if (it.endsWith(",")) {
                                edtManpower.setText("$it")
                            } else {
                                edtManpower.setText("$it,")
                            }
                        }
                    }
                }
                packet?.handyman?.let {
                    if (it.isNotBlank()) {
                        // Handyman services are stored joined by '|', so "a|b" selects the two
                        // entries "a" and "b".
                        spinnerMultiHandymanServices.setSelection(it.split("|"))
                    }
                }
                val rType = packet?.roomType
                val rNames = roomNames
                if (rNames != null) {
                    var found = false
                    for (i in 0 until rNames.size) {
                        if (rNames[i] == rType) {
                            spinnerRoomType.setSelection(i)
                            found = true
                            break
                        }
                    }
                    // A room type that is not in roomNames is appended to the adapter's list and
                    // selected as its last entry. A null or empty room type leaves the selection
                    // unchanged.
                    if (!found && rType != null && !rType.equals("", true)) {
                        rNames.add(rType)
                        roomTypeAdapter.notifyDataSetChanged()
                        spinnerRoomType.setSelection(rNames.size - 1)
                    }
                }
            }
        }

        // A volume unit of 0 leaves the volume unit spinner at its current selection.
        if (packet?.netVolUnit != 0) {
            setVolumeUnitInSpinner(packet?.netVolUnit!!)
        }
        // Weight unit code 14 selects the first entry and any other code selects the second. The
        // net weight spinner follows the same rule.
        if (packet?.wtUnit == 14) {
            spinnerWtUnit.setSelection(0)
        } else {
            spinnerWtUnit.setSelection(1)
        }

        if (packet?.wtUnit == 14) {
            spinnerWtNetUnit.setSelection(0)
        } else {
            spinnerWtNetUnit.setSelection(1)
        }
        // Only unlocked packets with status Available or Delivered keep the editable status
        // spinner. Any other status is shown as read-only text, and a locked packet shows the
        // blocked text.
        if (packet?.isLocked == 0) {
            if (packet?.remoteStatus == PacketStatus.Available.value) {
                spinnerPktStatus.setSelection(0)
            } else if (packet?.remoteStatus == PacketStatus.Delivered.value) {
                spinnerPktStatus.setSelection(1)
            } else {
                var sStatus = Utils.getPacketStatusInStr(this, packet?.remoteStatus!!)
                spinnerPktStatus.visibility = View.GONE
                val txtPacketSts = findViewById<TextView>(R.id.txtpktststus)
                txtPacketSts.visibility = View.VISIBLE
                txtPacketSts.text = sStatus
            }
        } else {
            spinnerPktStatus.visibility = View.GONE
            val txtPacketSts = findViewById<TextView>(R.id.txtpktststus)
            txtPacketSts.visibility = View.VISIBLE
            txtPacketSts.text = getString(R.string.blocked)
        }

        // A packet tied to a delivery note keeps its status fixed, even when the spinner is
        // visible.
        if (packet?.deliveryNoteId!! > 0) {
            spinnerPktStatus.isEnabled = false
        }

        netVolUnit = packet?.netVolUnit!!
        packet?.let {
            // Locale.ENGLISH keeps '.' as the decimal separator on every device, for example 12.5
            // becomes "12.50".
            edtChargeableWt.setText(String.format(Locale.ENGLISH, "%3.2f", it.chargeabelWeight))
        }
        // Seat and floor numbers are filled only when goodsTypeRemoteKey is 2.
        if (goodsTypeRemoteKey == 2L) {
            edtOriginSeatNo.setText(packet?.originSeatNo)
            edtOriginFloorNo.setText(packet?.originFloorNo)
            edtDestSeatNo.setText(packet?.destSeatNo)
            edtDestFloorNo.setText(packet?.destFloorNo)
        }
        setNetVol(packet?.netVol!!)
        setUnitVol(packet?.unitVolume!!)
        // Stored weight is in unit 14 and is converted to defaultWtUnit before display.
        setNetWeight(convertWeight(packet?.wt!!, 14, defaultWtUnit).toFloat())
        if (packet?.lbhUnit != 0) {
            txtLBHUnit.setText(Utils.getLengthUnitStr(this, packet?.lbhUnit!!))
        }
        // Dimensions show four decimals, for example 1.5 becomes "1.5000".
        txtPacketL.setText(String.format(Locale.ENGLISH, "%3.4f", packet?.length))
        txtPacketB.setText(String.format(Locale.ENGLISH, "%3.4f", packet?.breadth))
        txtPacketH.setText(String.format(Locale.ENGLISH, "%3.4f", packet?.height))
        chkNoVolume.isChecked = (packet?.isNoVolume == 1)
        // Packing type is matched ignoring case, and the first match wins. If nothing matches, the
        // spinner is left unchanged.
        if (packingTypeList != null) {
            if (packet?.packingType != null) {
                var i = 0
                for (item in packingTypeList!!) {
                    if (packingTypeList?.get(i)?.packingType.equals(
                            packet?.packingType,
                            true
                        )
                    ) {
                        spinnerPackingType.setSelection(i)
                        break
                    }
                    i++
                }
            }
        }

        edtNoOfPacket.setText(packet?.quantity.toString())
        edtOriginCondtn.setText(packet?.originConditionCode)
        edtDestCondtn.setText(packet?.destConditionCode)

        // The article name also gets a single trailing comma, like the manpower field.
        packet?.articleName?.let {
            if (!it.isNullOrEmpty()) {
                if (it.endsWith(",")) {
                    edtAddArticleName.setText("${packet?.articleName}")
                } else {
                    edtAddArticleName.setText("${packet?.articleName},")
                }
            }
        }

        // An expiry date is shown only when storageGoodsCategory is 1.
        if (job?.jobEnquiry?.storageGoodsCategory == 1) {
            btnExpiryDate.text = packet?.expiryDate
        }

        if (showInfo) {
            if (job?.jobEnquiry?.storageGoodsCategory == 1) {
                val llBatchNo = findViewById<LinearLayout>(R.id.lyt_pkt_batch)
                llBatchNo.visibility = View.VISIBLE
                val txtBatchNo = findViewById<TextView>(R.id.pkt_info_batchNo)
                txtBatchNo.text = packet?.batchNo ?: ""
            }
            val llInfo = findViewById<LinearLayout>(R.id.lyt_pkt_info)
            llInfo.visibility = View.VISIBLE
            val dtExptOutDate = findViewById<DateButton>(R.id.pkt_infoExptOutDate)
            dtExptOutDate.text = packet?.expectedOutDate ?: ""
            val dtReceivePDate = findViewById<DateButton>(R.id.pkt_infoReceivePacketDate)
            dtReceivePDate.text = packet?.receivedDate ?: ""
        }

        // Stored photos are appended to photos, so entries already in the list stay.
        if (packet?.photos != null) {
            if (packet?.photos?.size!! > 0) {
                photos.addAll(packet?.photos!!)
                photosAdapter.notifyDataSetChanged()
            }
        }
        refresh(true)
    }

    // Shows the destination condition field only when the flag is set.
    private fun updateDestinationCondition(jobType: Boolean) {
        if (jobType) {
            lytDestCondtn.visibility = View.VISIBLE
            edtDestCondtn.visibility = View.VISIBLE
        } else {
            lytDestCondtn.visibility = View.GONE
            edtDestCondtn.visibility = View.GONE
        }
    }
}
