package com.beldator.sa.execution

import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.constraintlayout.widget.Group
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.utils.convertVolumeToWeight
import com.beldator.sa.execution.utils.convertWeightToVolume
import java.util.Locale

class PacketCreationActivity : AppCompatActivity(),
    PhotosAdapter.PhotoAdapterCallBack,ScannableCallback {
        private var jobId: Long = -1
    private var packet: Packet? = null
    private var job: Job? = null

    private var saveMenu: MenuItem? = null

    private var refId: Long = -1
    private var idArray: HashSet<Long>? = null
    private var isUpdateFromViewPacket = false
    private var density = null as Float?


    private var wtUnit = 0
    private var spinnerWtUnit: Spinner? = null

    private var btnReplace: MaterialButton? = null
    private var btnScanLabel: AppCompatImageButton? = null
    private var chkNoVolume: CheckBox? = null
    private var chkValuable: CheckBox? = null
    private var edtAddArticleName: MultiAutoCompleteTextView? = null
    private var edtAutoPacketLabel: EditSpinner? = null
    private var edtChargeableWt: EditText? = null
    private var edtDescription: EditText? = null
    private var edtDestCondtn: MaterialAutoCompleteTextView? = null
    private var edtDestFloorNo: EditText? = null
    private var edtDestSeatNo: EditText? = null
    private var edtManpower: MultiAutoCompleteTextView? = null
    private var edtNetVol: EditText? = null
    private var edtNoOfPacket: EditText? = null
    private var edtOriginCondtn: MaterialAutoCompleteTextView? = null
    private var edtOriginFloorNo: EditText? = null
    private var edtOriginSeatNo: EditText? = null
    private var edtUnitVolume: EditText? = null
    private var edtWt: EditText? = null
    private var isItemWeightEntered = false
    private var isItemWtSelectionChanged = false
    private var isReplace = false
    private var lytAddPacket: LinearLayout? = null
    private var lytExpiryDate: LinearLayout? = null
    private var lytSwitch: Group? = null
    private var manpowerListPacking: List<Manpower>? = null
    private var netVolUnit = 0
    @JvmField
    var photosAdapter: PhotosAdapter? = null
    private var spinnerNetVolUnit: Spinner? = null
    private var spinnerPacketlbAdapter: ArrayAdapter<String>? = null
    private var surveyApp: SurveyApp? = null
    private var tbIsMultiple: AppCompatToggleButton? = null
    var totalVolChangeOld: Float? = null
    private var txtNetVolume: TextView? = null
    private var txtPacketL: EditText? = null
    var unitVolChangeOld: Float? = null
    @JvmField
    val photos = ArrayList<Photo>()
    private var missingPacketIndex: ArrayList<Int>? = null


    private fun createDamagePacket() {
        // Only a nonzero refId creates a report. The packet's id is overwritten with refId first.
        if (refId != 0L) {
            packet!!.id = refId
            surveyApp!!.mDamageReportDataSource.createDamageReport(packet!!)
        }
    }

    private fun reset() {
        packet = Packet()
        edtDescription!!.setText("")
        isItemWtSelectionChanged = true
        isItemWeightEntered = false
        edtNetVol!!.setText("")
        edtWt!!.setText("")
        edtChargeableWt!!.setText("")

        edtDescription!!.setText("")
        edtNoOfPacket!!.setText("1")
        edtOriginCondtn!!.setText("")
        edtDestCondtn!!.setText("")
        edtManpower!!.setText("")
        edtOriginSeatNo!!.setText("")
        edtOriginFloorNo!!.setText("")
        edtDestSeatNo!!.setText("")
        edtDestFloorNo!!.setText("")
        txtPacketL!!.setText("")
        edtAddArticleName!!.setText("")
        edtUnitVolume!!.setText("")
        chkNoVolume!!.isChecked = false
        chkValuable!!.isChecked = false
        photos.clear()
        photosAdapter!!.notifyDataSetChanged()

        // `as?` leaves packets null if the data source returns a list that is not an ArrayList.
        job!!.packets = surveyApp!!.mPacketDataSource.getAllPacket(job!!.id) as? ArrayList<Packet>
        missingPacketIndex = job!!.missingPacket
        // The !! throws if the job has no missingPacket list.
        if (missingPacketIndex!!.size > 0) {
            // In replace mode the label comes from deleted packets, so multiple-packet entry is
            // turned off.
            if (isReplace) {
                btnReplace!!.setText(R.string.new_packet)
                edtAutoPacketLabel!!.setEnabled(true)
                tbIsMultiple!!.isEnabled = false
                setDeletedPacketLabel()
            } else {
                spinnerPacketlbAdapter!!.clear()
                edtAutoPacketLabel!!.setAdapter(spinnerPacketlbAdapter!!)
                isReplace = false
            }


        } else {
            // With no missing packets there is nothing to replace, so a fresh label is assigned.
            btnReplace!!.visibility = View.GONE
            spinnerPacketlbAdapter!!.clear()
            edtAutoPacketLabel!!.setAdapter(spinnerPacketlbAdapter!!)
            edtAutoPacketLabel!!.setText(getNewLabel())
            isReplace = false
        }


    }


    /**
     * Needs density set; the !! throws if it is still null. Blank, unparseable or non-positive
     * volume clears the weight field instead of writing 0.
     */
    private fun calculateWeight() {
        val netVolume = edtNetVol!!.text.toString().toFloatOrNull() ?: 0.0f
        if (netVolume > 0) {
            edtWt!!.setText(
                String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    convertVolumeToWeight(netVolume.toDouble(), density!!, netVolUnit, wtUnit)
                )
            )
        } else {
            edtWt!!.setText("")
        }
    }

    private fun calculateVolume() {
        // A blank or unparseable weight counts as 0, so the net volume is set from a zero weight.
        val weight = edtWt!!.text.toString().toFloatOrNull() ?: 0.0f
        setNetVol(convertWeightToVolume(weight.toDouble(), density!!, wtUnit, netVolUnit).toFloat())
    }

    /**
     * Net volume is unit volume times packet count, e.g. 2.5 × 4 gives "10.00", then weight is
     * derived from it. A blank unit volume counts as 0 and clears net volume. A blank count counts
     * as 1, but an unparseable one counts as 0.
     */
    private fun reCalculateVolumeWeight() {
        val unitVolume =
            if (!edtUnitVolume!!.text.isNullOrBlank()) edtUnitVolume!!.text.toString()
                .toFloatOrNull() ?: 0.0f else 0.0f
        val noOfPacket =
            if (!edtNoOfPacket!!.text.isNullOrBlank()) edtNoOfPacket!!.text.toString()
                .toFloatOrNull() ?: 0.0f else 1f

        val calculatedVolume = unitVolume * noOfPacket

        if (calculatedVolume > 0f) {
            edtNetVol!!.setText(String.format(Locale.ENGLISH, "%3.2f", calculatedVolume))

            val calculatedWeight = convertVolumeToWeight(
                calculatedVolume.toDouble(),
                if (density == 0f || density == null) 1f else density ?: 1f,
                netVolUnit, wtUnit
            )
            edtWt!!.setText(String.format(Locale.ENGLISH, "%3.2f", calculatedWeight))
        } else {
            // Only net volume is cleared; the weight field keeps its previous text.
            edtNetVol!!.setText("")
        }
    }

    private fun setVisibilityAndInvisibilityOfViews(packetType: Int) {
        // Other packet types leave every view as it is.
        if (packetType == 1 || packetType == 2 || packetType == 3) {
            //for three types
            edtDescription!!.visibility = View.VISIBLE
            btnScanLabel!!.visibility = View.VISIBLE
            saveMenu?.isVisible = true
            // The net volume field stays locked when editing a packet opened from the view screen.
            txtNetVolume!!.isEnabled = !isUpdateFromViewPacket
            spinnerNetVolUnit!!.isEnabled = true
            spinnerWtUnit!!.isEnabled = true
            lytAddPacket!!.visibility = View.VISIBLE
            lytSwitch!!.visibility = View.VISIBLE
        }
        // The expiry date row is only ever shown here, never hidden.
        if (job?.jobEnquiry?.storageGoodsCategory == 1) {
            lytExpiryDate?.visibility = View.VISIBLE
        }
    }

    private fun setRefId() {
        // Order matters: old links to refId are cleared, then direct flags, then refId is set on
        // the chosen ids. Does nothing when idArray is null.
        if (idArray != null) {
            surveyApp!!.mPacketDataSource.clearRefId(jobId, refId)
            surveyApp!!.mPacketDataSource.clearIsDirectFlag(idArray!!)
            surveyApp!!.mPacketDataSource.setRefId(idArray!!, jobId, refId)
        }
    }

    /**
     * Each id gets a trailing comma, e.g. ids 5 and 9 give "5,9,". An empty selection gives "".
     * Indices must be valid for manpowerListPacking.
     */
    private fun getManpowerIds(selectedIndices: List<Int>): String {
        val ids = StringBuilder()
        selectedIndices.forEach { manpowerId ->
            ids.append("${manpowerListPacking!![manpowerId].id},")
        }
        return ids.toString()
    }
}
