package com.beldator.sa.execution

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.adapter.SpinnerWithLabelAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.customWidgets.LengthBreadthHeightDialog
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import kotlin.jvm.internal.Ref

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
        ScannableCallback {

    private var imageCreator: ImageCreator? = null

    private var edtAutoPacketLabel: EditSpinner? = null
    var spinnerPacketlbAdapter: ArrayAdapter<String>? = null
        private set

    private var spinnerPackingType: Spinner? = null
    private var packingTypeAdapter: SpinnerWithLabelAdapter? = null

    private var edtUnitVolume: EditText? = null

    private val unitVolumeWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }

    private var unitVolumeInFocus = false

    private val quantityWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }

    private var edtNoOfPacket: EditText? = null
    private var edtNetVol: EditText? = null
    private var spinnerNetVolUnit: Spinner? = null
    private var btnReplace: MaterialButton? = null
    private var isReplace = false

    private var tbIsMultiple: AppCompatToggleButton? = null

    private var edtManpower: MultiAutoCompleteTextView? = null
    var edtOriginCondtn: MaterialAutoCompleteTextView? = null
        private set
    var edtDestCondtn: MaterialAutoCompleteTextView? = null
        private set

    private var txtPacketL: EditText? = null
    private var txtPacketB: EditText? = null
    private var txtPacketH: EditText? = null
    private var txtLBHUnit: EditText? = null

    private var radioPackets: RadioButton? = null
    private var scannerIo: TextInputEditText? = null

    private var isScannerScan: Boolean = false

    private var scanId: String? = ""

    private var packet: Packet? = null
    private var jobId: Long = -1

    private var surveyApp: SurveyApp? = null
    private var lytPacketNetVolAndWt: LinearLayout? = null

    private var preferences: SharedPreferences? = null
    private var isPacketExpand = false;

    private var missingPacketIndex: ArrayList<Int> = ArrayList()

    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        // Only requestCode reaches scanQR; isMultiScan is not passed on.
        scanQR(requestCode)
    }

    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        val focus = currentFocus
        val focusEdt = if (focus is EditText) focus else null
        val deviceId = focusEdt?.text.toString()
        focusEdt?.clearFocus()
        isScannerScan = true
        clickFilter()
    }

    override fun onPause() {
        // Copies the NoVolume preference written by the check listener into the job's row as 1 or
        // 0 on every pause, so preferences and surveyApp must be set before the first pause.
        if (preferences!!.getBoolean("com.beldator.sa.survey.NoVolume", false))
            surveyApp!!.getMJobDataSource().setNoVolumeFlag(1, jobId)
        else surveyApp!!.getMJobDataSource().setNoVolumeFlag(0, jobId)
        super.onPause()
    }

    // Entries have the form "<label>-<condition>"; the selected entry is replaced by its label.
    private fun edtOriginCondtnOnItemLstnr(pkjobLbl: ArrayList<String>) =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?, view: View?,
                    position: Int, id: Long
                ) {
                    var pkList = ""
                    try {
                        // Requires an exact match of the trimmed text; when it is absent, indexOf
                        // gives -1, the list access throws, and the catch leaves pkList empty.
                        pkList = pkjobLbl[pkjobLbl.indexOf(edtOriginCondtn!!.text.toString().trim())]
                    } catch (el: Exception) {
                    }
                    // Keeps only the text before the first '-', so "Box 3-Scratched" becomes "Box
                    // 3".
                    edtOriginCondtn!!.setText(pkList.substring(0, pkList.indexOf('-')).trim())
                }
            }

    private fun edtDestCondtnOnItemLstnr(pkjobLbl: ArrayList<String>) =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?, view: View?,
                    position: Int, id: Long
                ) {
                    var pkList = ""
                    try {
                        // Same exact-match lookup as the origin listener, against the destination
                        // field's text.
                        pkList = pkjobLbl[pkjobLbl.indexOf(edtDestCondtn!!.text.toString().trim())]
                    } catch (el: Exception) {
                    }
                    edtDestCondtn!!.setText(pkList.substring(0, pkList.indexOf('-')).trim())
                }
            }

    private var edtAddArticleNameOnTouchListener: View.OnTouchListener =
            View.OnTouchListener { v, event ->
                edtAddArticleName!!.showDropDown()
                // Returning false lets the field's normal touch handling continue, so it still
                // takes focus while the dropdown opens.
                false
            }
    private var edtOriginCondtnOnTouchListener: View.OnTouchListener =
            View.OnTouchListener { v, event ->
                edtOriginCondtn!!.showDropDown()
                false
            }
    private var edtDestCondtnOnTouchListener: View.OnTouchListener =
            View.OnTouchListener { v, event ->
                edtDestCondtn!!.showDropDown()
                false
            }

    private var edtManpowerOnTouchListener: View.OnTouchListener =
            View.OnTouchListener { v, event ->
                edtManpower!!.showDropDown()
                false
            }

    private var rgPacketsCheck: RadioGroup.OnCheckedChangeListener =
            RadioGroup.OnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.radioBtnPackets -> {
                        radioPackets!!.setTextColor(Color.parseColor("#FFFFFF"))
                        switchPacketList()
                    }
                }
            }

    private var packingTypeOnTouchLstner: View.OnTouchListener =
            View.OnTouchListener { v, event ->
                if (spinnerPackingType != null && packingTypeAdapter != null && packingTypeAdapter!!.getCount() == 0) {
                    Utils.showMsg(this@PacketCreationActivity, R.string.enter_type_settings)
                }
                false
            }
    private var unitVolumeOnFocusListener: View.OnFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    unitVolumeInFocus = true

                    edtUnitVolume!!.addTextChangedListener(unitVolumeWatcher)
                }
            }

    /**
     * The quantity watcher is attached only while the field has focus, so setText calls made while
     * it is unfocused, such as forcing "1" below, do not reach it.
     */
    private var edtNoOfPackeOnFocusListener: View.OnFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    edtNoOfPacket!!.addTextChangedListener(quantityWatcher)
                } else {
                    edtNoOfPacket!!.removeTextChangedListener(quantityWatcher)
                }
            }

    private val btnNetVolOnClick: View.OnClickListener = View.OnClickListener {
        val intent = Intent()
        intent.setClass(
            this@PacketCreationActivity,
            LengthBreadthHeightDialog::class.java
        )
        // The dialog receives the target view ids together with the current L, B, H and unit text,
        // so it can prefill them and say which fields the result under request code 2 belongs to.
        intent.putExtra("id", edtNetVol!!.id)
        intent.putExtra("idLBHUnit", txtLBHUnit!!.id)
        intent.putExtra("spnId", spinnerNetVolUnit!!.id)
        intent.putExtra("txtPacketL", txtPacketL!!.text.toString())
        intent.putExtra("txtPacketB", txtPacketB!!.text.toString())
        intent.putExtra("txtPacketH", txtPacketH!!.text.toString())
        intent.putExtra("txtLBHUnit", txtLBHUnit!!.text.toString())
        startActivityForResult(intent, 2)
    }

    private val scanBtnOnClick = View.OnClickListener {
        try {
            // Scanning needs a quantity of exactly 1; empty or non-numeric text throws in toInt
            // and falls through to the scanner.
            if (edtNoOfPacket!!.getText().toString().toInt() != 1) {
                Utils.showMsg(this@PacketCreationActivity, R.string.label_qty_error)
                return@OnClickListener
            }
        } catch (e: Exception) {
        }
        Utils.useScannerDevice(this@PacketCreationActivity, this@PacketCreationActivity, 5, false)
    }
    private val cameraBtnOnClick: View.OnClickListener = View.OnClickListener { v ->
        if (imageCreator == null) {
            // Created on first use and reused for later camera clicks.
            imageCreator = ImageCreator(this@PacketCreationActivity, false) { }
        }
        // Only whether the key exists decides the mode, not its stored boolean; callCamera gets
        // true exactly when the key has never been written.
        imageCreator!!.callCamera(!preferences!!.contains("com.beldator.sa.survey.IsMultipleImage"))
    }
    private val packetExpandOnClick: View.OnClickListener = View.OnClickListener { v ->
        setVisibilityPacketBody(!isPacketExpand)
    }
    /**
     * The list's current visibility decides the toggle; the shared BooleanRef mirrors it so the
     * caller sees the same state.
     */
    private fun imageToggleBtnOnClick(recyclerView: RecyclerView, isImageShow: Ref.BooleanRef) =
            View.OnClickListener { v ->
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE)
                    isImageShow.element = false
                } else {
                    recyclerView.setVisibility(View.VISIBLE)
                    isImageShow.element = true
                }
                setVisibilityPacketBodyForImage(isImageShow.element)
            }
    private val scannerIoOnEditorLstr: TextView.OnEditorActionListener =
            TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    scanId = scannerIo?.text?.toString()
                    Utils.showMsg(this@PacketCreationActivity, R.string.code_attached)
                } else {
                    scanId = scannerIo?.text?.toString()
                    Utils.showMsg(this@PacketCreationActivity, R.string.code_attached)
                }
                // The input is cleared and refocused so the next code can be entered straight
                // away.
                scannerIo?.text?.clear()
                scannerIo?.requestFocus()
                // Returning false leaves the default editor action handling in place.
                false
            }
    private val filterActionBtnOnClick: View.OnClickListener = View.OnClickListener { v ->
        clickFilter()
    }
    private val btnRplaceMissingLstr = View.OnClickListener {
        // The button's label doubles as the mode: while it reads "replace", a click enters replace
        // mode.
        if (btnReplace!!.text
                == getString(R.string.replace)
        ) {
            btnReplace!!.setText(R.string.new_packet)
            // In replace mode the label field is editable and multiple packets are turned off.
            edtAutoPacketLabel!!.isEnabled = true
            tbIsMultiple!!.isEnabled = false
            isReplace = true
            setDeletedPacketLabel()
        } else {
            isReplace = false
            edtAutoPacketLabel!!.isEnabled = false
            tbIsMultiple!!.isEnabled = true
            btnReplace!!.setText(R.string.replace)
            // Leaving replace mode empties the label suggestions and puts a freshly generated
            // label back in the field.
            spinnerPacketlbAdapter!!.clear()
            edtAutoPacketLabel!!.setAdapter(spinnerPacketlbAdapter!!)
            edtAutoPacketLabel!!.setText(getNewLabel())
        }
    }
    private var tbIsMultipleCheckLstr = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // The replace button is shown or hidden only when missing packets exist; a
            // multiple-packet entry hides it.
            if (missingPacketIndex.size > 0) {
                if (isChecked) {
                    btnReplace!!.visibility = View.GONE
                } else {
                    btnReplace!!.visibility = View.VISIBLE
                }
            }
            if (isChecked) {
                edtNoOfPacket!!.isEnabled = true
            } else {
                // A single packet always has quantity 1, and the field is locked so it cannot
                // change.
                edtNoOfPacket!!.setText("1")
                edtNoOfPacket!!.isEnabled = false
            }
        }
    }
    // A weight mode of 2 also shows the net weight field when volume is enabled.
    private fun noVolumeCheckListener(weightMode: Int): CompoundButton.OnCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    packet?.setNoVolume(1)
                    lytPacketNetVolAndWt!!.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility =
                            View.GONE
                } else {
                    packet?.setNoVolume(0)
                    lytPacketNetVolAndWt!!.visibility = View.VISIBLE
                    if (weightMode == 2) findViewById<LinearLayout>(
                        R.id.lyt_net_wt
                    ).visibility =
                            View.VISIBLE
                    findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility =
                            View.VISIBLE
                }
                // Persisted here so that onPause can store the same flag for the job.
                preferences!!.edit()
                        .putBoolean("com.beldator.sa.survey.NoVolume", isChecked).apply()
            }
    private val valuableCheckListener: CompoundButton.OnCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (packet != null) {
                    // The flag is stored only when a packet is loaded, but the confirmation is
                    // shown either way.
                    packet!!.setValuable(if (isChecked) 1 else 0)
                }
                if (isChecked) {
                    Utils.showMsg(this@PacketCreationActivity, R.string.marked_as_valuable)
                }
            }
}
