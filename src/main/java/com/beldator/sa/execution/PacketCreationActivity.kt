package com.beldator.sa.execution

import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.adapter.PacketDBadapter
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.adapter.SpinnerWithLabelAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.customWidgets.MultiSelectionSpinner
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PackingType
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import io.codetail.widget.RevealFrameLayout

import java.util.ArrayList
import java.util.HashSet

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
    ScannableCallback {
    lateinit var surveyApp: SurveyApp
    lateinit var photosAdapter: PhotosAdapter
    private var spinnerPackingType: Spinner? = null
    private var packingTypeList: MutableList<PackingType>? = null
    private var packingTypeAdapter: SpinnerWithLabelAdapter? = null
    private var density: Float? = null
    private lateinit var roomNames: ArrayList<String>
    private var manpowerListPacking: List<Manpower>? = null
    private lateinit var roomTypeAdapter: ArrayAdapter<String>
    lateinit var spinnerPacketlbAdapter: ArrayAdapter<String>
    lateinit var edtAddArticleName: MultiAutoCompleteTextView
    private lateinit var chkValuable: CheckBox
    private lateinit var chkNoVolume: CheckBox
    private lateinit var edtNoOfPacket: EditText
    private var edtAutoPacketLabel: EditSpinner? = null
    private lateinit var btnExpiryDate: DateButton
    private lateinit var edtDestFloorNo: EditText
    private lateinit var edtDestSeatNo: EditText
    private lateinit var edtOriginFloorNo: EditText
    private lateinit var edtOriginSeatNo: EditText
    lateinit var edtDestCondtn: MaterialAutoCompleteTextView
    private lateinit var txtExpandCollapsImage: TextView
    private lateinit var lytSwitch: Group
    lateinit var edtOriginCondtn: MaterialAutoCompleteTextView
    private var edtNetVol: EditText? = null
    private var edtWt: EditText? = null
    private lateinit var spinnerWtUnit: Spinner
    private var edtUnitVolume: EditText? = null
    private var edtChargeableWt: EditText? = null
    private lateinit var spinnerWtNetUnit: Spinner
    private var oldWtUnit: Int = 0
    private lateinit var spinnerNetVolUnit: Spinner
    private var edtDescription: EditText? = null

    private lateinit var spinnerMultiHandymanServices: MultiSelectionSpinner
    private lateinit var edtManpower: MultiAutoCompleteTextView
    private lateinit var btnScanLabel: AppCompatImageButton
    private lateinit var lytFloorAndSeat: LinearLayout

    private lateinit var lytAddPacket: LinearLayout
    lateinit var layoutPacketCondition: Group
    private lateinit var lytDestCondtn: TextInputLayout
    private lateinit var txtNetVolume: TextView
    var packetType: Int = 0
    private lateinit var spinnerAddOptions: Spinner
    private var isUpdateFromViewPacket: Boolean = false
    private var isWarehouse: Boolean = false
    private var overFlowMenu: MenuItem? = null
    private var editMenu: MenuItem? = null
    private var saveMenu: MenuItem? = null
    private var deleteMenu: MenuItem? = null
    private var searchMenu: MenuItem? = null
    private var mListPacket: ArrayList<Packet>? = null
    private var scannerIo: TextInputEditText? = null
    private lateinit var btnCloseScanning: MaterialButton

    private lateinit var btnReplace: MaterialButton
    private lateinit var lytScannerDevice: RevealFrameLayout
    private var scanId: String = ""
    private var jobId: Long = -1L
    private var refId: Long = -1L
    private var isReplace: Boolean = false

    private var isItemVolSelectionChanged: Boolean = false
    private var isItemWtSelectionChanged: Boolean = false
    private lateinit var spinnerPktStatus: Spinner
    private lateinit var txtPacketL: EditText
    private lateinit var txtPacketB: EditText
    private lateinit var txtPacketH: EditText
    private lateinit var txtLBHUnit: EditText

    /**
     * A constant -1, never reassigned in this class.
     */
    private val taskId = -1L
    private var oldNetVolUnit = -1
    private var totalVolChangeOld: Float? = null
    private var unitVolChangeOld: Float? = null
    var idArray = HashSet<Long>()
    private var isItemWeightEntered: Boolean = false
    var clickable: Boolean = true
    private var isPopulateflag: Boolean = false
    private var isScannerScan: Boolean = false
    private var isPacketExpand = true
    private lateinit var mPacketDBadapter: PacketDBadapter
    private var callOnResume: Boolean = true
    private var alreadySelectedIds: ArrayList<Int>? = null
    var isFlat = false
    private lateinit var spinnerRoomType: Spinner
    private var defaultVolUnit = 3
    private var defaultWtUnit = 14
    val photos = ArrayList<Photo>()
    private lateinit var lytPacketBodyViewToHide: Group
    private lateinit var layoutPacketDesc: Group

    private lateinit var lytPacketNetVolAndWt: LinearLayout
    private var packet: Packet? = null
    private var job: Job? = null
    private var packetWithTotalQty: Packet? = null
    private var netVolUnit: Int = 0
    private var wtUnit: Int = 0
    var isInsidePacket: Boolean = false
    var totalVolChange: Float? = null
    var unitVolChange: Float? = null
    private var unitVolumeInFocus: Boolean = false
    var wtNetUnit: Int = 0
    var cftNetVol: Float = 0f

    private lateinit var tbIsDivide: AppCompatToggleButton
    private lateinit var tbIsMultiple: AppCompatToggleButton
    private lateinit var lytExpiryDate: LinearLayout
    private lateinit var radioGroupSwitch: RadioGroup

    var isDamageAvelable: Boolean? = null
    private var fragment: Fragment? = null
    private var imageCreator: ImageCreator? = null
    var isDelete = false
    private var packingType: String? = null
    var readOnly = false
    private var newPacketFlag: Boolean = false

    private var listPackets: RecyclerView? = null
    var showInfo = false;
    private lateinit var radioItems: RadioButton
    private lateinit var radioPackets: RadioButton
    var idDamageArray: ArrayList<Int>? = null
    private var preferences: SharedPreferences? = null
    var id: Long = 0
    private var goodsTypeRemoteKey: Long = 0;
    private val densityWatcher = object : TextWatcher {
        // Density edits recompute weight from the current volume.
        override fun afterTextChanged(s: Editable) {
            calculateWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}


    }


    private val volumeWatcher = object : TextWatcher {


        // Volume edits derive weight. This watcher is attached only by the focus listener, under
        // the rules there.
        override fun afterTextChanged(s: Editable) {
            calculateWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    }

    private val weightWatcher = object : android.text.TextWatcher {
        // Weight edits derive volume, the reverse of the volume watcher.
        override fun afterTextChanged(s: Editable) {
            calculateVolume()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    private val unitVolumeWatcher = object : TextWatcher {


        override fun afterTextChanged(s: Editable) {
            // Editing unit volume recomputes the totals from it. The net volume handler clears
            // this field only after detaching this watcher, so that clearing does not trigger a
            // recalculation.
            reCalculateVolumeWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    private val quantityWatcher = object : TextWatcher {


        override fun afterTextChanged(s: Editable) {
            // Quantity changes rescale only when a unit volume is present. Without one there is
            // nothing to multiply, so the entered totals stay as they are. edtUnitVolume must be
            // bound before any quantity text changes, or this throws.
            if (!edtUnitVolume!!.text.toString().isBlank())
                reCalculateVolumeWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }


    // Attaches the volume or weight watcher only while the other value is empty or zero
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        when (v.getId()) {
            // Any focus change on the net volume field, whether gained or lost, detaches the unit
            // volume watcher and empties the unit volume field. Unit volume and net volume are
            // therefore never left showing values that disagree.
            R.id.edtPacketNetVol -> {
                edtUnitVolume?.removeTextChangedListener(unitVolumeWatcher)
                edtUnitVolume?.setText("")
                if (hasFocus) {

                    // The volume watcher goes on only while weight is empty or zero. Text that
                    // does not parse as a number counts as zero, so "abc" in the weight field
                    // still lets volume drive weight. A real weight such as "12.5" keeps both
                    // values as typed.
                    if (edtWt!!.text.toString().isEmpty())
                        edtNetVol!!.addTextChangedListener(volumeWatcher)
                    else if ((edtWt!!.text.toString().toFloatOrNull() ?: 0f) == 0f)
                        edtNetVol!!.addTextChangedListener(volumeWatcher)
                    else edtNetVol!!.removeTextChangedListener(volumeWatcher)

                } else edtNetVol!!.removeTextChangedListener(volumeWatcher)

            }

            R.id.edtPacketWt -> {
                if (hasFocus) {
                    // This mirrors the net volume branch: weight drives volume only while volume
                    // is empty, zero or unparsable.
                    if (edtNetVol!!.text.toString().isEmpty())
                        edtWt!!.addTextChangedListener(weightWatcher)
                    else if ((edtNetVol!!.text.toString().toFloatOrNull() ?: 0f) == 0f)
                        edtWt!!.addTextChangedListener(weightWatcher)
                    else
                        edtWt!!.removeTextChangedListener(weightWatcher)
                } else edtWt!!.removeTextChangedListener(weightWatcher)
            }

        }
    }


    private var newPacketsIds: ArrayList<Int>? = null


    private var missingPacketIndex: ArrayList<Int> = arrayListOf()


    private var hidden: Boolean = true

    private var barcode: String = ""

    private var txtExpandCollapsePacket: TextView? = null

    /**
     * Builds the next label from the prefix stored for the packet type and the job's packet count.
     */
    private fun getNewLabel(): String {
        val prefix: String? = when (packetType) {
            // Types 0, 4, 5 and 6 fall back to the type's display string when no prefix is stored.
            // Types 1, 2 and 3 fall back to an empty prefix and so get a bare number.
            0 -> {

                preferences!!.getString(
                    "com.beldator.sa.survey.ItemPrifixId",
                    Utils.getPacketTypeStr(this, packetType),
                )
            }

            1 ->
                preferences!!.getString("com.beldator.sa.survey.PacketPrifixId", "")


            2 ->
                preferences!!.getString("com.beldator.sa.survey.CratePrifixId", "")


            3 ->
                preferences!!.getString("com.beldator.sa.survey.LiftvanPrifixId", "")


            4 ->
                preferences!!.getString("com.beldator.sa.survey.VehiclePrifixId", Utils.getPacketTypeStr(this, packetType))


            5 ->
                preferences!!.getString("com.beldator.sa.survey.PetPrifixId", Utils.getPacketTypeStr(this, packetType))


            6 ->
                preferences!!.getString("com.beldator.sa.survey.DirectPrifixId", Utils.getPacketTypeStr(this, packetType))

            else -> ""

        }

        // The label number is one past the job's current packet count. With prefix "PK" and 4
        // packets the label is "PK_5"; with a blank or missing prefix it is just "5". This needs
        // both job and preferences set, or the force-unwraps throw.
        val number = job!!.numberOfPackets + 1
        // The separator is an underscore, so a prefix that already ends in "_" yields a doubled
        // underscore.
        return if (!prefix.isNullOrBlank()) "${prefix}_$number" else number.toString()

    }


    /**
     * Clears focus from the input fields and scrolls the list to the given position.
     */
    fun onPacketItemClick(position: Int) {
        // All three fields are force-unwrapped, so this must not be called before they are bound.
        // Focus is cleared and the keyboard hidden before the list scrolls to the position.
        edtNetVol!!.clearFocus()
        edtWt!!.clearFocus()
        edtChargeableWt!!.clearFocus();
        Utils.hideSoftKeyboard(this)
        listPackets?.layoutManager?.scrollToPosition(position)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packet_create)
        surveyApp = application as SurveyApp
        val toolbar = findViewById<MaterialToolbar>(R.id.create_packet_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        val params: AppBarLayout.LayoutParams =
            toolbar.layoutParams as AppBarLayout.LayoutParams
        // Zero scroll flags keep the toolbar fixed in the AppBarLayout instead of letting it
        // scroll away with the content.
        params.scrollFlags = 0

        // These starting values are set before init() so that anything init() builds sees them.
        // The units match defaultVolUnit and defaultWtUnit.
        packetType = 0
        netVolUnit = 3

        wtUnit = 14

        init()

    }


}
