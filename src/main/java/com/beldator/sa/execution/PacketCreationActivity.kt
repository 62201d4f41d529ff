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
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.beldator.sa.execution.adapter.ArticleAdapter
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.volInput
import com.beldator.sa.execution.utils.weightInput
import kotlin.jvm.internal.Ref
import android.graphics.Color
import android.widget.AdapterView
import android.widget.CompoundButton
import com.beldator.sa.execution.customWidgets.LengthBreadthHeightDialog
import android.view.Menu
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.os.AsyncTask
import com.beldator.sa.execution.db.PacketTracking
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.decimalTwoDigits
import com.walnutlabs.android.ProgressHUD
import com.beldator.sa.execution.utils.convertVolumeToWeight
import com.beldator.sa.execution.utils.convertWeightToVolume
import java.util.Locale
import android.app.Activity
import android.widget.Toast
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.InputDevice
import android.view.KeyEvent
import android.view.animation.AccelerateDecelerateInterpolator
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import io.codetail.animation.SupportAnimator
import android.view.MotionEvent
import android.widget.SpinnerAdapter

/**
 * Implements the photo adapter callbacks as empty methods. It also implements the scanner
 * callback: openCamera starts a camera scan under the given request code, and openScanner opens
 * the overlay that collects hardware scanner keys in dispatchKeyEvent.
 */
class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
    ScannableCallback {
    /**
     * Set from the application object in onCreate before init runs. Every data source used here
     * (jobs, packets, conditions, insurance, damage reports, tracking) is reached through it.
     */
    lateinit var surveyApp: SurveyApp
    lateinit var photosAdapter: PhotosAdapter
    private lateinit var spinnerPackingType: Spinner
    /**
     * Packing types for the current packet type, loaded in init and loaded again when the add
     * option changes. populateView selects the stored packing type by a case-insensitive match
     * against this list.
     */
    private var packingTypeList: List<PackingType>? = null
    private var packingTypeAdapter: SpinnerWithLabelAdapter? = null
    /**
     * Density chosen in init from the job's transport type. calculateWeight, calculateVolume and
     * savePacket read it with !!, so none of them may run before init has set it.
     */
    private var density: Float? = null
    /**
     * Room names for the job's goods type. populateView appends a stored room type that is not in
     * the list, so it can still be selected.
     */
    private lateinit var roomNames: ArrayList<String>
    private lateinit var manpowerListPacking: List<Manpower>
    private lateinit var roomTypeAdapter: ArrayAdapter<String?>
    lateinit var spinnerPacketlbAdapter: ArrayAdapter<String>
    lateinit var edtAddArticleName: MultiAutoCompleteTextView
    private lateinit var chkValuable: CheckBox
    private lateinit var chkNoVolume: CheckBox
    private lateinit var edtNoOfPacket: EditText
    private lateinit var edtAutoPacketLabel: EditSpinner
    private lateinit var btnExpiryDate: DateButton
    private lateinit var edtDestFloorNo: EditText
    private lateinit var edtDestSeatNo: EditText
    private lateinit var edtOriginFloorNo: EditText
    private lateinit var edtOriginSeatNo: EditText
    lateinit var edtDestCondtn: MaterialAutoCompleteTextView
    private lateinit var txtExpandCollapsImage: TextView
    private lateinit var lytSwitch: Group
    lateinit var edtOriginCondtn: MaterialAutoCompleteTextView
    private lateinit var edtNetVol: EditText
    private lateinit var edtWt: EditText
    private lateinit var spinnerWtUnit: Spinner
    private var edtUnitVolume: EditText? = null
    private lateinit var edtChargeableWt: EditText
    private lateinit var spinnerWtNetUnit: Spinner
    /**
     * Weight unit code the weight field is currently expressed in. 0 means not yet known, and the
     * first weight spinner selection then takes the new unit as the old one, so nothing is
     * converted.
     */
    private var oldWtUnit: Int = 0
    private lateinit var spinnerNetVolUnit: Spinner
    private lateinit var edtDescription: EditText

    private lateinit var spinnerMultiHandymanServices: MultiSelectionSpinner
    private lateinit var edtManpower: MultiAutoCompleteTextView
    private lateinit var btnScanLabel: AppCompatImageButton
    private lateinit var lytFloorAndSeat: LinearLayout

    private lateinit var lytAddPacket: LinearLayout
    lateinit var layoutPacketCondition: Group
    private lateinit var lytDestCondtn: TextInputLayout
    private lateinit var txtNetVolume: TextView
    /**
     * Current packet type code. Types 1, 2 and 3 show the packet body, types 0, 4 and 5 are left
     * out of the selectable list, and type 6 sends the user to the article screen. getNewLabel
     * picks a different label prefix key for each code.
     */
    var packetType: Int = 0
    private lateinit var spinnerAddOptions: Spinner
    private var isUpdateFromViewPacket: Boolean = false
    private var isWarehouse: Boolean = false
    private var overFlowMenu: MenuItem? = null
    private var editMenu: MenuItem? = null
    private var saveMenu: MenuItem? = null
    private var deleteMenu: MenuItem? = null
    private var searchMenu: MenuItem? = null
    /**
     * Packets listed for selection. For a new packet these are the ones returned by
     * getAllPacketForPacking for the job and type. For a stored packet they are its children by
     * refId plus free candidates. getTotalSelectedVolume and getTotalSelectedWeight only count
     * selected ids that appear here.
     */
    private var mListPacket: ArrayList<Packet>? = null
    private var scannerIo: TextInputEditText? = null
    private lateinit var btnCloseScanning: MaterialButton

    private lateinit var btnReplace: MaterialButton
    private lateinit var lytScannerDevice: RevealFrameLayout
    /**
     * Code attached by a camera or hardware scan. savePacket copies it into packetScanId when it
     * is not blank and clears it on every save attempt.
     */
    private var scanId: String? = ""
    /**
     * Stays -1 until it is read from the intent extras in init.
     */
    private var jobId: Long = -1L
    /**
     * Row id of the packet just created or updated, used by setRefId and createDamagePacket. Bulk
     * creation sets it to 0, so both skip their work.
     */
    private var refId: Long = -1L
    /**
     * Replace mode flag. reset keeps it, so after each save the label spinner is filled again with
     * the missing labels.
     */
    private var isReplace: Boolean = false

    private var isItemVolSelectionChanged: Boolean = false
    private var isItemWtSelectionChanged: Boolean = false
    private lateinit var spinnerPktStatus: Spinner
    private lateinit var txtPacketL: EditText
    private lateinit var txtPacketB: EditText
    private lateinit var txtPacketH: EditText
    private lateinit var txtLBHUnit: EditText

    /**
     * Task id written on the tracking rows made by createPackets.
     */
    private val taskId = -1L
    /**
     * Volume unit the volume fields are currently expressed in. -1 means not yet known, and the
     * first volume spinner selection adopts the new unit.
     */
    private var oldNetVolUnit = -1
    private var totalVolChangeOld: Float? = null
    private var unitVolChangeOld: Float? = null
    /**
     * Ids of the packets the user has picked in the list. addOrRemoveItemInPacket adds and removes
     * them, refresh adds a stored packet's children, and the condition filters prune them.
     * savePacket turns them into childPktIds and refId links. A fresh set replaces it after a new
     * packet is saved and when the add option changes.
     */
    var idArray = HashSet<Long>()
    private var isItemWeightEntered: Boolean = false
    var clickable: Boolean = true
    /**
     * True once populateView has loaded a stored packet. From then on the label field keeps the
     * packet's own label instead of a generated one.
     */
    private var isPopulateflag: Boolean = false
    /**
     * True while the scanner overlay is open. dispatchKeyEvent then appends typed characters to
     * barcode and treats Enter as the end of a code.
     */
    private var isScannerScan: Boolean = false
    private var isPacketExpand = true
    private lateinit var mPacketDBadapter: PacketDBadapter
    private var callOnResume: Boolean = true
    /**
     * Ids passed in the extras. refresh removes them from the candidate list of a stored packet.
     */
    private var alreadySelectedIds: ArrayList<Int>? = null
    var isFlat = false
    private lateinit var spinnerRoomType: Spinner
    /**
     * Default volume unit code from the preferences. Codes 3, 4, 13 and 16 map to spinner
     * positions 0, 1, 2 and 3, and any other code maps to 0. Selected totals are converted into
     * this unit.
     */
    private var defaultVolUnit = 3
    /**
     * Default weight unit code from the preferences. 14 selects spinner position 0, and any other
     * value selects position 1.
     */
    private var defaultWtUnit = 14
    /**
     * Photos shown by photosAdapter. Camera results and stored photos are appended, savePacket
     * copies the list into the packet, and reset clears it.
     */
    val photos = ArrayList<Photo>()
    private lateinit var lytPacketBodyViewToHide: Group
    private lateinit var layoutPacketDesc: Group

    private lateinit var lytPacketNetVolAndWt: LinearLayout
    /**
     * Packet being built or edited. It is a fresh Packet for a new one and the stored row in
     * populateView. savePacket loads it again from the database when editing, and reset replaces
     * it with a fresh Packet.
     */
    private var packet: Packet? = null
    private lateinit var job: Job
    private var packetWithTotalQty: Packet? = null
    /**
     * Volume unit code matching the net volume spinner. It is updated on every selection and
     * stored with the packet; onCreate starts it at 3.
     */
    private var netVolUnit: Int = 0
    /**
     * Weight unit code matching the weight spinner, starting at 14.
     */
    private var wtUnit: Int = 0
    var isInsidePacket: Boolean = false
    var totalVolChange: Float? = null
    var unitVolChange: Float? = null
    private var unitVolumeInFocus: Boolean = false
    /**
     * Chargeable weight unit code taken from its spinner. No value is converted when it changes.
     */
    var wtNetUnit: Int = 0
    /**
     * Last net volume value, read from the field in the unit the spinner shows. setNetVol() writes
     * it back as is for CFT and multiplied by 0.02831682 otherwise. The child selection checks use
     * it as the volume cap.
     */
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
    /**
     * When true, the save item and the label scan button are hidden.
     */
    var readOnly = false
    private var newPacketFlag: Boolean = false

    private lateinit var listPackets: RecyclerView
    /**
     * Read from the extras. When true, populateView shows the info and batch sections, and
     * toggling valuable does not refresh the list.
     */
    var showInfo = false;
    private lateinit var radioItems: RadioButton
    private lateinit var radioPackets: RadioButton
    var idDamageArray: ArrayList<Int>? = null
    private lateinit var preferences: SharedPreferences
    var id: Long = 0
    /**
     * Remote key of the job's goods type. The value 2 shows the seat and floor fields and makes
     * savePacket store them.
     */
    private var goodsTypeRemoteKey: Long = 0;
    /**
     * Recalculates the weight from the net volume after any edit of the field it is attached to.
     */
    private val densityWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            calculateWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}


    }


    /**
     * Attached to the net volume field by focusListener. Every edit recalculates the weight.
     */
    private val volumeWatcher = object : TextWatcher {


        override fun afterTextChanged(s: Editable) {
            calculateWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    }

    /**
     * Attached to the weight field by focusListener. Every edit recalculates the net volume.
     */
    private val weightWatcher = object : android.text.TextWatcher {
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

    /**
     * Attached by setUnitVol. Every edit of the unit volume recomputes net volume and weight from
     * unit volume times quantity.
     */
    private val unitVolumeWatcher = object : TextWatcher {


        override fun afterTextChanged(s: Editable) {
            reCalculateVolumeWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    /**
     * Recomputes only when a unit volume is entered. Changing the quantity with no unit volume
     * leaves the net volume as it is.
     */
    private val quantityWatcher = object : TextWatcher {


        override fun afterTextChanged(s: Editable) {
            if (!edtUnitVolume!!.text.toString().isBlank())
                reCalculateVolumeWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }


    // Attaches the volume or weight watcher only while the other value is empty or zero
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        when (v.getId()) {
            // The unit volume watcher is removed before the field is cleared, on both gaining and
            // losing focus. Otherwise clearing it would run reCalculateVolumeWeight, which blanks
            // the net volume when the product is 0.
            R.id.edtPacketNetVol -> {
                edtUnitVolume?.removeTextChangedListener(unitVolumeWatcher)
                edtUnitVolume?.setText("")
                if (hasFocus) {

                    // A blank weight and a zero weight both attach the watcher. With a weight of 5
                    // already entered the watcher stays off, so typing a volume does not overwrite
                    // that weight.
                    if (edtWt!!.text.toString().isEmpty())
                        edtNetVol!!.addTextChangedListener(volumeWatcher)
                    else if ((edtWt!!.text.toString().toFloatOrNull() ?: 0f) == 0f)
                        edtNetVol!!.addTextChangedListener(volumeWatcher)
                    else edtNetVol!!.removeTextChangedListener(volumeWatcher)

                } else edtNetVol!!.removeTextChangedListener(volumeWatcher)

            }

            // Mirror of the volume case: weight edits drive the volume only while the volume is
            // blank or zero. The watcher is removed on losing focus, so it does not fire when code
            // sets the weight later.
            R.id.edtPacketWt -> {
                if (hasFocus) {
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


    /**
     * Ids returned by the article screen under request 4.
     */
    private var newPacketsIds: ArrayList<Int>? = null


    /**
     * Missing packet numbers taken from the job. A non-empty list shows the replace button.
     */
    private var missingPacketIndex: ArrayList<Int> = arrayListOf()


    /**
     * True while the scanner overlay is hidden. clickFilter flips it: showing takes effect at
     * once, and hiding takes effect only when the closing animation ends.
     */
    private var hidden: Boolean = true

    /**
     * Characters collected from the hardware scanner until Enter is pressed.
     */
    private var barcode: String = ""

    private var txtExpandCollapsePacket: TextView? = null

    /**
     * Builds the next label from the prefix stored for the packet type and the job's packet count.
     */
    private fun getNewLabel(): String {
        // When no prefix is stored, types 0, 4, 5 and 6 fall back to the type name from Utils and
        // types 1, 2 and 3 fall back to an empty prefix. Any other type gets no prefix.
        val prefix: String? = when (packetType) {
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

        // The number is the job's in-memory packet count plus one. Prefix "PK" with 12 packets
        // gives "PK_13", and a blank prefix gives "13". The label advances only after the count on
        // job is raised.
        val number = job!!.numberOfPackets + 1
        return if (!prefix.isNullOrBlank()) "${prefix}_$number" else number.toString()

    }


    /**
     * Clears focus from the input fields and scrolls the list to the given position.
     */
    fun onPacketItemClick(position: Int) {
        // Clearing focus makes focusListener remove the volume and weight watchers before the list
        // scrolls.
        edtNetVol!!.clearFocus()
        edtWt!!.clearFocus()
        edtChargeableWt!!.clearFocus();
        Utils.hideSoftKeyboard(this)
        listPackets?.layoutManager?.scrollToPosition(position)

    }


    /**
     * Sets the toolbar as the action bar with an up button. Everything else is built in init.
     */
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
        // Scroll flags of 0 keep the toolbar fixed while the content scrolls.
        params.scrollFlags = 0

        // Starting values. init may replace packetType, first from the add options spinner and
        // then from the extras.
        packetType = 0
        netVolUnit = 3

        wtUnit = 14

        // Must run after the layout is set and surveyApp is assigned, because init binds views and
        // queries the data sources.
        init()

    }



    private var packetId: Long = 0

    private fun init() {

        // Loaded first, because getNewLabel and the unit and density lookups below all read it.
        preferences = this.getSharedPreferences(
            "com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE
        )

        listPackets = findViewById<RecyclerView>(R.id.listPackets)
        lytAddPacket = findViewById<LinearLayout>(R.id.lyt_add_packet)
        lytPacketBodyViewToHide = findViewById<Group>(R.id.lytPacketBodyToHide)
        txtExpandCollapsePacket = findViewById<TextView>(R.id.txtExpandCollapsePacket)
        txtExpandCollapsImage = findViewById<TextView>(R.id.txtExpandCollapseImage)
        lytSwitch = findViewById<Group>(R.id.lytSwitch)
        txtNetVolume = findViewById<TextView>(R.id.txtPacketNetVol)
        btnScanLabel = findViewById<AppCompatImageButton>(R.id.btnAttachLabel)

        spinnerAddOptions= findViewById(R.id.spinnerPacketAddOptions)
        edtDescription = findViewById<EditText>(R.id.edtPacketDescription)
        edtAutoPacketLabel = findViewById<EditSpinner>(R.id.edtAutoPacketLabel)
        edtOriginSeatNo = findViewById<EditText>(R.id.edtOriginSeatNo)
        edtOriginFloorNo = findViewById<EditText>(R.id.edtOriginFloorNo)
        edtDestSeatNo = findViewById<EditText>(R.id.edtDestSeatNo)
        edtDestFloorNo = findViewById<EditText>(R.id.edtDestFloorNo)
        lytFloorAndSeat = findViewById(R.id.lytSeatAndFloor)
        spinnerNetVolUnit = findViewById(R.id.spinnerPacketNetVolUnit)
        spinnerWtUnit = findViewById(R.id.spinnerPacketWtUnit)
        spinnerPktStatus = findViewById(R.id.spinner_pktstatus)
        spinnerWtNetUnit = findViewById(R.id.spinnerChargeableWeightUnit)
        spinnerPackingType = findViewById(R.id.spinnerPackingType)
        edtNetVol = findViewById(R.id.edtPacketNetVol)
        edtNetVol.filters = volInput
        edtWt = findViewById(R.id.edtPacketWt)
        edtWt.filters = weightInput
        edtChargeableWt = findViewById(R.id.edtPacketNetWt)
        edtChargeableWt.filters = weightInput
        edtUnitVolume = findViewById(R.id.edtPacketUnitVol)
        edtUnitVolume!!.filters = volInput
        edtNoOfPacket = findViewById(R.id.edtNoOfPackets)
        chkNoVolume = findViewById(R.id.chkNoVolume)
        lytPacketNetVolAndWt = findViewById(R.id.layoutPacketNetVolAndWt)
        edtManpower = findViewById(R.id.edtManpower)

        txtPacketL = findViewById(R.id.txtPacketL)
        txtPacketB = findViewById(R.id.txtPacketB)
        txtPacketH = findViewById(R.id.txtPacketH)
        txtLBHUnit = findViewById(R.id.txtPacketLBHUnit)
        // Length, breadth, height and their unit stay hidden. They start at "0.0" and are filled
        // from the dimension dialog result or from a stored packet.
        txtPacketL!!.text = Editable.Factory.getInstance().newEditable("0.0")
        txtPacketB!!.text = Editable.Factory.getInstance().newEditable("0.0")
        txtPacketH!!.text = Editable.Factory.getInstance().newEditable("0.0")
        txtPacketL!!.visibility = View.GONE
        txtPacketB!!.visibility = View.GONE
        txtPacketH!!.visibility = View.GONE
        txtLBHUnit!!.visibility = View.GONE
        edtOriginCondtn = findViewById(R.id.edtOriginCondition)
        edtDestCondtn = findViewById(R.id.edtDestinationCondition)
        edtAddArticleName = findViewById(R.id.edtSurveyedArticle)
        spinnerRoomType = findViewById(R.id.spinnerRoomType)
        layoutPacketDesc = findViewById<Group>(R.id.layoutPacketDesc)
        lytDestCondtn = findViewById<TextInputLayout>(R.id.lytDestinationCondition)
        radioGroupSwitch = findViewById<RadioGroup>(R.id.radioSwitchGroup)
        radioPackets = findViewById<RadioButton>(R.id.radioBtnPackets)
        tbIsMultiple = findViewById<AppCompatToggleButton>(R.id.tbIsMultiple)
        tbIsDivide = findViewById<AppCompatToggleButton>(R.id.tbIsDivide)
        chkValuable = findViewById<CheckBox>(R.id.chkValuable)
        lytExpiryDate = findViewById(R.id.lytExpiryDate)
        btnExpiryDate =  findViewById<DateButton>(R.id.btnExpiryDate)
        // For a new packet the flag is only logged. For an existing packet, isValuable is
        // written as 1 or 0 and saved at once via update. The list is refreshed only when
        // showInfo is false.
        chkValuable!!.setOnCheckedChangeListener { _, isChecked ->
            lytExpiryDate!!.visibility = if (isChecked)
                View.VISIBLE else View.INVISIBLE

            if (newPacketFlag) {
                println("CheckBox new packet "+isChecked)
            } else {
                println("show info "+showInfo)
                if (packet != null) {
                    packet!!.isValuable = if (isChecked)
                        1 else 0
                    surveyApp.mPacketDataSource.update(packet!!)
                }
                if (!showInfo) {
                    mPacketDBadapter!!.notifyDataSetChanged()
                }
            }
        }
        btnReplace = findViewById(R.id.btnReplace)
        val spinnerItem = resources.getStringArray(R.array.add_options).toList().toMutableList()
        spinnerAddOptions.adapter =  SpinnerWithLabelAdapter(this, spinnerItem, getString(
                            R.string.type))

        lytScannerDevice = findViewById<RevealFrameLayout>(R.id.reveal_frame_layout_pkt_create)
        scannerIo = findViewById(R.id.scannerIo)
        // Done with text hands the code to processBarCodeScanned and consumes the action. With no
        // text an error is shown, and false lets the keyboard handle the action.
        scannerIo?.let {
            it.setOnEditorActionListener { _, actionId, _ ->
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if(scannerIo!!.text!!.isNotEmpty()){
                        processBarCodeScanned(scannerIo!!.text.toString())

                        true
                    }
                    else{
                        Utils.showErrorMsg(
                            this@PacketCreationActivity,
                            getString(R.string.error_show_no_list_data)
                        )
                        false
                    }
                } else {
                    false
                }
            }
        }
        btnCloseScanning = findViewById(R.id.btnCloseScanning)
        btnCloseScanning!!.setOnClickListener {
            closeScanning()
        }

        // One listener handles every spinner and branches on the spinner id. Only the three unit
        // spinners also get it as a touch listener, so only their touch-driven changes convert the
        // entered values. Selections made from code still update the unit codes but convert
        // nothing.
        val customListener = CustomOnItemSelectedListener()
        spinnerNetVolUnit.onItemSelectedListener = customListener
        spinnerWtUnit.onItemSelectedListener = customListener
        spinnerWtNetUnit.onItemSelectedListener = customListener
        //packing type listener
        spinnerPackingType.onItemSelectedListener = customListener
        //add options
        spinnerAddOptions.onItemSelectedListener = customListener

        spinnerRoomType.onItemSelectedListener = customListener
        spinnerNetVolUnit.setOnTouchListener(customListener)
        spinnerWtUnit.setOnTouchListener(customListener)
        spinnerWtNetUnit.setOnTouchListener(customListener)

        spinnerMultiHandymanServices = findViewById<MultiSelectionSpinner>(R.id.multiHandymanSpinner)

        // Initial type from the add options spinner; the extras may override it.
        packetType = Utils.getPacketTypeInt(this,spinnerAddOptions.selectedItem.toString())

        val spinnerItemUnitList = resources.getStringArray(R.array.vol_units).toMutableList()

            val arrayAdapter = ArrayAdapter(
            this,
            R.layout.spinner_text_view,
                spinnerItemUnitList
            )

        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        spinnerNetVolUnit.adapter = arrayAdapter

        // Conditions as strings. The item click listeners below cut the picked entry back to the
        // part before '-'.
        val conditions = surveyApp.mPacketConditionDataSource.allPacketActiveConditionsString

        val destConditionAdapter = ArrayAdapter(this,
            R.layout.support_simple_spinner_dropdown_item, conditions)
        val originConditionAdapter = ArrayAdapter(this,
            R.layout.support_simple_spinner_dropdown_item, conditions)

        edtDestCondtn.setAdapter(destConditionAdapter)
        edtOriginCondtn.threshold=0
        // After the entry is cut to its label, a non-empty value also drops selected packets whose
        // origin condition does not qualify, and the list is refreshed.
        edtOriginCondtn.setOnItemClickListener { adapterView, view, i, l ->
            edtOriginCondtnOnItemLstnr(conditions).onItemClick(adapterView, view, i, l)
            if(edtOriginCondtn.text.isNotEmpty()) {
                removeOriginConditionCodeArticle()
                mPacketDBadapter!!.notifyDataSetChanged()
            }
        }
        edtOriginCondtn.setAdapter(originConditionAdapter)
        edtDestCondtn.threshold= 0
        // Same as the origin field, with the selection filtered by removeDestConditionCodeArticle.
        edtDestCondtn.setOnItemClickListener{ adapterView, view, i, l ->
            edtDestCondtnOnItemLstnr(conditions).onItemClick(adapterView, view, i, l)
            if(edtDestCondtn.text.isNotEmpty()) {
                removeDestConditionCodeArticle()
                mPacketDBadapter!!.notifyDataSetChanged()
            }
        }

        listPackets.layoutManager = LinearLayoutManager(this)
        listPackets.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        val recyclerViewPacket = findViewById<RecyclerView>(R.id.reCyclerViewPktImg)
        recyclerViewPacket.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        photosAdapter = PhotosAdapter(this, photos, this,false, false)
        recyclerViewPacket.adapter = photosAdapter


        val btnPacketImages = findViewById<ImageButton>(R.id.btnCameraPackeCreate)

        // Photos for the packet come back under REQ_SHOOT_PICTURES_FOR_PKT. For a new packet,
        // packetId is still 0.
        btnPacketImages.setOnClickListener {
            val intent = Intent(this, MoveRequestCameraActivity::class.java)
            intent.putExtra("jobId", jobId)
            intent.putExtra("packetId", packetId)
            startActivityForResult(
                intent,
                TaskFragmentViewer.REQ_SHOOT_PICTURES_FOR_PKT
            )
        }

        // State 1 is dragging. Only the first scroll step after a drag begins acts, because state
        // is reset to 0 after each onScrolled. Dragging down while expanded collapses the packet
        // body; dragging up while collapsed expands it.
        listPackets.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var state = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                QMLog.d("onScrollStateChanged","New State: $newState")
                state = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                QMLog.d("onScrollStateChanged","dx: $dx, dy: $dy")
                if (state == 1) {
                    if (isPacketExpand && dy > 0) {
                        setVisibilityPacketBody(false)
                    } else if (!isPacketExpand && dy < 0) {
                        setVisibilityPacketBody(true)
                    }
                }
                state = 0
            }
        })

        // True means the photo list is hidden. Each click on the header flips it and swaps the
        // arrow.
        val visibility = Ref.BooleanRef()
        visibility.element = true
        txtExpandCollapsePacket!!.setOnClickListener {
            setVisibilityPacketBody(!isPacketExpand)
        }

        txtExpandCollapsImage!!.setOnClickListener {
            if(visibility.element){
                txtExpandCollapsImage!!.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_up_navigate,0)
                recyclerViewPacket!!.visibility = View.VISIBLE
                visibility.element = false
            } else {
                txtExpandCollapsImage!!.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_down_navigate,0)
                recyclerViewPacket!!.visibility = View.GONE
                visibility.element = true
            }
        }

        // One adapter serves both weight spinners, so their positions map to the same unit codes.
        val spinnerItemWtList = resources.getStringArray(R.array.unit_wt).toMutableList()


        val weightUnitAdapter = ArrayAdapter(
            this@PacketCreationActivity,
            R.layout.spinner_text_view,
            spinnerItemWtList
        )

        weightUnitAdapter!!.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)


        spinnerWtUnit.adapter = weightUnitAdapter
        spinnerWtNetUnit.adapter = weightUnitAdapter

        defaultVolUnit = preferences!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        defaultWtUnit = preferences!!.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)

        // jobId is read from the extras only further down, so at this point it is still -1 and the
        // stored default units are always applied here. For a stored packet, populateView later
        // selects that packet's units.
        if (jobId <= 0) {
            when (defaultVolUnit) {
                3 -> spinnerNetVolUnit.setSelection(0)
                4 -> spinnerNetVolUnit.setSelection(1)
                13 -> spinnerNetVolUnit.setSelection(2)
                16 -> spinnerNetVolUnit.setSelection(3)
                else -> spinnerNetVolUnit.setSelection(0)
            }
        }

        if (jobId <= 0) {
            if (defaultWtUnit == 14) {
                spinnerWtUnit.setSelection(0)
            } else {
                spinnerWtUnit.setSelection(1)
            }
        }

        // getLong gives 0 for a missing key, so only an explicit -1 keeps the defaults of jobId
        // and packetId.
        val extras = intent.extras
        if (extras != null) {
            if (extras.getLong("jobId") != -1L) {
                jobId = extras.getLong("jobId")
            }
            if (extras.containsKey("packetType")) {
                packetType = extras.getInt("packetType")
            }

            if (extras.getLong("id") != -1L) {
                packetId = extras.getLong("id")
            }
            isInsidePacket = extras.getBoolean("isInsidePacket", false)
            if (extras.getIntegerArrayList("selectedIds") != null) {
                alreadySelectedIds = extras.getIntegerArrayList("selectedIds")
            }

            // The job must exist, as !! throws otherwise. job is read throughout the screen after
            // this.
            job = surveyApp.mJobDataSource.getJob(jobId)!!
            // A packet id of 0 means create mode with a fresh Packet. Any other id is loaded by
            // populateView below.
            if (packetId == 0L) {
                packet = Packet()
            }

            readOnly = extras.getBoolean("readOnly")
            showInfo =  extras.getBoolean("showInfo", false)

            newPacketFlag = extras.getBoolean("newPacketFlag")
            isUpdateFromViewPacket = extras.getBoolean("editFromViewPacket")
            isWarehouse = extras.getBoolean("isWarehouse")

            // Positions from the caller are shifted by one: 4 selects add option 3 and 3 selects
            // 2. Other values keep the spinner's first item.
            if (extras.getInt("spinnerposition") == 4) {

                spinnerAddOptions.setSelection(3)
            } else if (extras.getInt("spinnerposition") == 3) {
                spinnerAddOptions.setSelection(2)
            }
        }

        edtAutoPacketLabel.isEditable = false
        missingPacketIndex = job.missingPacket

        if (missingPacketIndex!!.size > 0) {
            btnReplace.visibility = View.VISIBLE
        } else {
            btnReplace.visibility = View.GONE
        }

        spinnerPacketlbAdapter = ArrayAdapter(
            this, R.layout.support_simple_spinner_dropdown_item
        )

        // Builds a popup of missing packet numbers, using each number as both the item id and the
        // order; only the first four entries get an item. Picking one returns the number to the
        // caller as "replacePkt" with RESULT_OK and closes the screen.
        btnReplace.setOnClickListener {
            val dynamicLabelsForSpinner = resources.getStringArray(R.array.packet_labels)
            val popupMenu =
                PopupMenu(it.context, it)
            for (i in missingPacketIndex!!.indices) {
                when (i) {
                    0 -> popupMenu.menu.add(
                        0,
                        missingPacketIndex!![i],
                        missingPacketIndex!![i],
                        Utils.createPacketLabel(
                            missingPacketIndex!![i],
                            dynamicLabelsForSpinner
                        )
                    )
                    1 -> popupMenu.menu.add(
                        0,
                        missingPacketIndex!![i],
                        missingPacketIndex!![i],
                        Utils.createPacketLabel(
                            missingPacketIndex!![i],
                            dynamicLabelsForSpinner
                        )
                    )
                    2 -> popupMenu.menu.add(
                        0,
                        missingPacketIndex!![i],
                        missingPacketIndex!![i],
                        Utils.createPacketLabel(
                            missingPacketIndex!![i],
                            dynamicLabelsForSpinner
                        )
                    )
                    3 -> popupMenu.menu.add(
                        0,
                        missingPacketIndex!![i],
                        missingPacketIndex!![i],
                        Utils.createPacketLabel(
                            missingPacketIndex!![i],
                            dynamicLabelsForSpinner
                        )
                    )
                }
            }

            popupMenu.setOnMenuItemClickListener { item ->
                val replacePktNo = item.order


                val mIntent = Intent()
                mIntent.putExtra("replacePkt", replacePktNo)
                setResult(RESULT_OK, mIntent)
                finish()
                true
            }
            popupMenu.show()
        }

        Log.d("Job idArray Testing", jobId.toString())
        Log.d("Id Testing", packetId.toString())
        Log.d("Packet Type Testing", Utils.getPacketTypeStr(this, packetType))
        // The field keeps the Manpower objects, which getManpowerIds and populateView use. The
        // local list of the same name below holds only their names for the dropdown.
        manpowerListPacking = surveyApp.mManPowerDataSource.getAllManpower(jobId)
        val manpowerListPacking: MutableList<String> = ArrayList()
        for (m in this.manpowerListPacking) {
           manpowerListPacking.add(m.name!!)
        }
        val manpowerAdapter = ArrayAdapter(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            manpowerListPacking
        )

        edtManpower.setAdapter(manpowerAdapter)
        edtManpower.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())
        edtManpower.threshold=0
        // Showing the dropdown on touch lists every entry even with empty text, since threshold is
        // 0. Returning false lets the field handle the touch normally.
        edtManpower.setOnTouchListener { v, event ->
            val myAutoComplete = v as MultiAutoCompleteTextView
            myAutoComplete.showDropDown()
            false
        }
        edtDestCondtn.setOnTouchListener { view, motionEvent ->
             val myAutoComplete = view as MaterialAutoCompleteTextView
            myAutoComplete.showDropDown()
            false
        }
        edtAddArticleName.setOnTouchListener { view, motionEvent ->
            val myAutoComplete = view as MultiAutoCompleteTextView
            myAutoComplete.showDropDown()
            false
        }
        edtOriginCondtn.setOnTouchListener { view, motionEvent ->
            val myAutoComplete = view as MaterialAutoCompleteTextView
            myAutoComplete.showDropDown()
            false
        }



        // A new packet has no status to choose, so the status row is hidden. A stored packet
        // cannot become a replacement, so the replace button is hidden.
        if (packetId == 0L) {
            findViewById<TextView>(R.id.pktststus)!!.visibility = View.GONE
            findViewById<AppCompatSpinner>(R.id.spinner_pktstatus)!!.visibility = View.GONE
        } else {
             btnReplace.visibility = View.GONE
        }

        // The destination condition is shown only for job types 3 and 1. populateView applies the
        // same rule again.
        if (job.jobEnquiry != null && job.jobEnquiry!!.job_type == 3 || job.jobEnquiry != null && job.jobEnquiry!!.job_type == 1) {
            lytDestCondtn!!.visibility = View.VISIBLE
            edtDestCondtn.visibility = View.VISIBLE
        } else {
             lytDestCondtn!!.visibility = View.GONE
            edtDestCondtn.visibility = View.GONE
        }

        packingTypeList = surveyApp.mPackingTypeDataSource.getAllPackingTypesAccToPacketType(packetType)

        if(packingTypeList!!.isEmpty()){
            preferences!!.getInt(
                "com.beldator.sa.survey.ApplicationMode", -1)
        }

        packingTypeAdapter =  SpinnerWithLabelAdapter(this,packingTypeList!!, getString(
            R.string.packing_type))
        spinnerPackingType.adapter = packingTypeAdapter

        // jobEnquiry and goods_type must be present, as !! throws otherwise. The goods type key
        // selects the room types.
        val typeKey = surveyApp.mGoodsTypeDataSource.getGoodsTypeKey(job.jobEnquiry!!.goods_type!!)
        roomNames =  surveyApp.mRoomTypeDataSource.getRoomTypeAccToGoods(typeKey)
        goodsTypeRemoteKey = surveyApp.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!).toLong()

        // The combined test reduces to a remote key of 2, which alone shows the seat and floor
        // fields.
        if(goodsTypeRemoteKey != 4L && goodsTypeRemoteKey == 2L){
            lytFloorAndSeat!!.visibility = View.VISIBLE
        }
        if(roomNames != null){
             roomTypeAdapter =  SpinnerWithLabelAdapter(this,roomNames!!, getString(R.string.room_type))
            spinnerRoomType.adapter = roomTypeAdapter
        }

        // Handyman services are offered for every service type except 12, 7 and 11.
        if (job.jobEnquiry!!.service_type != 12
            && job.jobEnquiry!!.service_type != 7
            && job.jobEnquiry!!.service_type != 11) {
            spinnerMultiHandymanServices.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.frameLayout4).visibility = View.VISIBLE
        }else{
            spinnerMultiHandymanServices.visibility = View.GONE
            findViewById<FrameLayout>(R.id.frameLayout4).visibility = View.GONE
            findViewById<FrameLayout>(R.id.frameLayout4).setBackgroundResource(android.R.color.transparent)
        }
        spinnerMultiHandymanServices.setPlaceHolder(getString(R.string.select_handyman))
        spinnerMultiHandymanServices.setSeparator("|")
        spinnerMultiHandymanServices.setItems(surveyApp.mHandymanDataSource.getAllHandyMen())
        spinnerMultiHandymanServices.clearAllSelection()

        // The net weight row appears only for transport type 2. Otherwise the weight row gets
        // fixed side margins of 40 pixels.
        val transport_type = job.jobEnquiry!!.transport_type
        findViewById<LinearLayout>(R.id.lyt_net_wt).visibility = if (transport_type == 2) View.VISIBLE else View.GONE

        //margin adding
        if(findViewById<LinearLayout>(R.id.lyt_net_wt).visibility != View.VISIBLE){
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )

            layoutParams.setMargins(40, 10, 40, 2);
            val linearLayout = findViewById<LinearLayout>(R.id.lytWtAndChargbleWt);
            linearLayout.layoutParams = layoutParams
        }

        // Density by transport type: 3 uses the ship preference (default 6.5); types other than 0,
        // 1, 3 and 4 use the air preference (default 11.6); 0, 1 and 4 use the road preference
        // (default 6.5). A stored value that does not parse falls back to the same default.
        density = if(transport_type == 3){
            preferences!!.getString("com.beldator.sa.survey.DefaultShipDensity", "6.5")!!.toFloatOrNull() ?: 6.5f
        }else if(transport_type != 0 && transport_type != 1 && transport_type != 4){
            preferences!!.getString("com.beldator.sa.survey.DefaultAirDensity", "11.6")!!.toFloatOrNull() ?: 11.6f
        }else{
            preferences!!.getString("com.beldator.sa.survey.DefaultWtRoadDensity", "6.5")!!.toFloatOrNull() ?: 6.5f
        }

        // Any switch in the group applies the visibility rules for the current type again.
        radioGroupSwitch.setOnCheckedChangeListener{ radioGroup, i ->
            run {
                setVisibilityAndInvisibilityOfViews(packetType)
            }
        }

        edtNetVol.onFocusChangeListener = focusListener
        // On leaving the unit volume field for an existing packet: if the net volume unit is at
        // position 3, the value is passed through Utils.convertLToCF, rounded to 3 decimals, and
        // the unit spinner moves to position 0. setText also fires the net volume text watcher, so
        // cftNetVol can be set twice here.
        edtUnitVolume!!.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus and !newPacketFlag) {
                val netVol: String = edtNetVol.text.toString()
                if (!TextUtils.isEmpty(netVol) && spinnerNetVolUnit.selectedItemPosition == 3) {
                    val calculation = Utils.convertLToCF(netVol.toFloat())

                    val calculData: Float = Utils.round(calculation, 3)

                    QMLog.d("Volume calculation testing:",calculation.toString())
                    QMLog.d("VolumeRound calcu testing:",calculData.toString())

                    edtNetVol.setText(calculData.toString())
                    spinnerNetVolUnit.setSelection(0)
                }

                cftNetVol =
                    edtNetVol.text.toString().toFloatOrNull() ?: 0f
            }
        }

        // Same conversion as the unit volume field, but it runs on gaining focus, also for new
        // packets, and does not set cftNetVol directly.
        edtNoOfPacket!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val netVol: String = edtNetVol.text.toString()
                if (!TextUtils.isEmpty(netVol) && spinnerNetVolUnit.selectedItemPosition == 3) {
                    val calculation = Utils.convertLToCF(netVol.toFloat())
                    edtNetVol.setText(
                        java.lang.String.valueOf(
                            Utils.round(
                                calculation,
                                3
                            )
                        )
                    )
                    spinnerNetVolUnit.setSelection(0)
                }
            }
        }
        edtWt.onFocusChangeListener = focusListener
        // The label button goes through scanningDevice, which checks the quantity first.
        btnScanLabel.setOnClickListener {
            scanningDevice()
        }
        setVisibilityAndInvisibilityOfViews(packetType)
        // refresh in onResume loads the list again anyway. This first load lets populateView and
        // refreshAdapter work during init.
        mListPacket = if (packetId <= 0) surveyApp.mPacketDataSource.getAllPacketForPacking(jobId, packetType,0) else
            surveyApp.mPacketDataSource.getAllPacketAccToPacketType(jobId,packetType,packetId) as ArrayList<Packet>?

        if (packetId > 0) {
            populateView(packetId)
        } else {

            // For a new packet the status row follows the fresh packet's remoteStatus. Available
            // selects 0. Delivered selects 1 and locks the spinner when a delivery note exists.
            // Any other value hides the row.
            if (packet!!.remoteStatus == PacketStatus.Available.value) {
                spinnerPktStatus.setSelection(0)
            }
            else if (packet!!.remoteStatus == PacketStatus.Delivered.value) {
            spinnerPktStatus.setSelection(1)
                if  (packet!!.deliveryNoteId > 0) {
                    spinnerPktStatus.setEnabled(false)
                }
            }
            else {
                findViewById<TextView>(R.id.pktststus)!!.visibility = View.GONE
                findViewById<AppCompatSpinner>(R.id.spinner_pktstatus)!!.visibility = View.GONE
            }
        }

        // Added after populateView, so filling a stored packet's condition does not run this
        // watcher. Exceptions from showing the dropdown are ignored.
        edtOriginCondtn.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                try{edtOriginCondtn!!.showDropDown()}
                catch (e: Exception){}
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(s.toString().length >= 1){
                    removeOriginConditionCodeArticle()
                    if(mPacketDBadapter!=null)
                        mPacketDBadapter!!.notifyDataSetChanged()
                }
            }
        })

        // Clearing the article text also clears the field's tag. Any non-empty article text runs
        // the destination condition filter on the selection again.
        edtAddArticleName.addTextChangedListener (object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                try { edtAddArticleName!!.showDropDown()}
                catch (e: Exception){e.printStackTrace()}
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                try {
                    val input = s.toString()
                    if (input.isEmpty()) {
                        edtAddArticleName!!.setTag(null)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun afterTextChanged(s: Editable?) {
                if(s.toString().length > 0){
                    removeDestConditionCodeArticle()

                    if(mPacketDBadapter!=null)
                        mPacketDBadapter!!.notifyDataSetChanged()
                }
            }
        })
        val itemTypes = surveyApp.mMasterItemDataSource.getAllMasterItems()
        val itemTypeLs: MutableList<String> = ArrayList()
        for (t in itemTypes) {
            itemTypeLs.add(t.name!!)
        }

        // A job with a survey suggests articles from that survey. Otherwise the names of all
        // master items are offered.
        if(job.surveyId > 0) {
            val articleAdapter = ArticleAdapter(this, job.surveyId)
            edtAddArticleName.setAdapter(articleAdapter)
            edtAddArticleName.threshold=0
        }
        else{
            val itemTypeAdapter = ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                itemTypeLs
            )
            edtAddArticleName.setAdapter(itemTypeAdapter)
            edtAddArticleName.threshold=0
        }



        // Entries are comma separated. savePacket trims the trailing separator before storing.
        edtAddArticleName.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())

        edtDestCondtn.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(s.toString().length >= 1){
                    removeDestConditionCodeArticle()

                    if(mPacketDBadapter!=null)   mPacketDBadapter!!.notifyDataSetChanged()
                }

            }
        })

        // Creates mPacketDBadapter through switchPacketList. The condition item listeners above
        // use it with !! once the user starts picking entries.
        refreshAdapter()

        //packing type listener

        spinnerPackingType.setOnTouchListener { view, motionEvent ->
             val spinner = view as Spinner
            if(packingTypeAdapter!!.count > 0){spinner.performClick()}
            else{
                Utils.alertDialog(this,getString(R.string.msg_no_packing_item_error))
            }
             false
        }
        // Tapping the label stores the current net volume as cftNetVol and selects the whole field
        // so it can be replaced.
        txtNetVolume!!.setOnClickListener{
            cftNetVol = edtNetVol.text.toString().toFloatOrNull() ?: 0f
            edtNetVol!!.onTextContextMenuItem(android.R.id.selectAll)
        }
        edtNetVol.filters = volInput
        // Keeps cftNetVol equal to the field after every change, in whatever unit the spinner
        // shows. Blank or unparseable text gives 0.
        edtNetVol.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                cftNetVol = s.toString().toFloatOrNull() ?: 0f
            }

        })
        tbIsMultiple.setOnCheckedChangeListener { _, _ ->
            setVisibilityAndInvisibilityOfViews(packetType)
        }
         // Checking hides the volume row and, for transport type 2, the weight row. It writes
         // zeros into weight, chargeable weight, net volume and unit volume, and "0" into the
         // quantity. Unchecking only shows the rows again.
         chkNoVolume!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
            lytPacketNetVolAndWt!!.visibility = View.GONE
            if (transport_type == 2) {
                findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility = View.GONE
            }
            edtWt!!.text = Editable.Factory.getInstance().newEditable("0.0")
            edtChargeableWt!!.text = Editable.Factory.getInstance().newEditable("0.0")
            edtNetVol!!.text = Editable.Factory.getInstance().newEditable("0.0")
            edtUnitVolume!!.text = Editable.Factory.getInstance().newEditable("0.0")
            edtNoOfPacket!!.text = Editable.Factory.getInstance().newEditable("0")
        } else {
            lytPacketNetVolAndWt!!.visibility = View.VISIBLE
            if (transport_type == 2) {
                findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility = View.VISIBLE
            }
        }
        }

        // Setting the box from the packet runs the listener above when the state changes.
        chkNoVolume!!.isChecked = packet?.isNoVolume == 1
        if (packet?.isNoVolume == 1) {
            lytPacketNetVolAndWt!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility = View.GONE


        }

        // A new packet gets a generated label; a stored one keeps the label populateView set.
        if(spinnerPackingType.selectedItem != null)
            packingType = spinnerPackingType.selectedItem.toString()

            if (!isPopulateflag) {
                edtAutoPacketLabel.text = getNewLabel()
            }
    }

    /**
     * Both scan modes use the camera reader; isMultiScan is not consulted.
     */
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        scanQR(requestCode)
    }

    /**
     * Focus is taken from the current field so scanner keystrokes do not land in it. isScannerScan
     * routes them into barcode while the overlay is shown.
     */
    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        val focus = currentFocus
        val focusEdt = if (focus is EditText) focus else null
        val deviceId = focusEdt?.text.toString()
        focusEdt?.clearFocus()
        isScannerScan = true
        clickFilter()
    }

    /**
     * On every pause the job's no-volume flag follows the shared preference, which
     * noVolumeCheckListener writes.
     */
    override fun onPause() {
        if (preferences!!.getBoolean("com.beldator.sa.survey.NoVolume", false))
            surveyApp!!.mJobDataSource.setNoVolumeFlag(1, jobId)
        else surveyApp!!.mJobDataSource.setNoVolumeFlag(0, jobId)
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
                        // Requires an exact match of the field's text as it stands (the entry as
                        // listed); when it is absent, indexOf gives -1, the list access throws, and
                        // the catch leaves pkList empty.
                        pkList = pkjobLbl[pkjobLbl.indexOf(edtOriginCondtn!!.text.toString())]
                    } catch (el: Exception) {
                    }
                    // Keeps the trimmed text before the first '-': an entry "CD - Dented" becomes
                    // "CD".
                    edtOriginCondtn!!.setText(pkList.substring(0, pkList.indexOf('-')).trim())
                }
            }

    /**
     * Same selection handling as the origin listener, for the destination field.
     */
    private fun edtDestCondtnOnItemLstnr(pkjobLbl: ArrayList<String>) =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?, view: View?,
                    position: Int, id: Long
                ) {
                    var pkList = ""
                    try {
                        pkList = pkjobLbl[pkjobLbl.indexOf(edtDestCondtn!!.text.toString())]
                    } catch (el: Exception) {
                    }
                    edtDestCondtn!!.setText(pkList.substring(0, pkList.indexOf('-')).trim())
                }
            }

    /**
     * Each of these touch listeners only opens its field's dropdown and returns false, so normal
     * touch handling continues.
     */
    private var edtAddArticleNameOnTouchListener: View.OnTouchListener =
            View.OnTouchListener { v, event ->
                edtAddArticleName!!.showDropDown()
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

    /**
     * Checking the packets button turns its text white and builds the list again.
     */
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

    /**
     * Gaining focus marks the unit volume as in focus and attaches its watcher. Losing focus
     * leaves the watcher on.
     */
    private var unitVolumeOnFocusListener: View.OnFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    unitVolumeInFocus = true

                    edtUnitVolume!!.addTextChangedListener(unitVolumeWatcher)
                }
            }

    /**
     * The quantity watcher is on only while the quantity field has focus.
     */
    private var edtNoOfPackeOnFocusListener: View.OnFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    edtNoOfPacket!!.addTextChangedListener(quantityWatcher)
                } else {
                    edtNoOfPacket!!.removeTextChangedListener(quantityWatcher)
                }
            }

    /**
     * Opens the dimension dialog with the view ids and the current length, breadth, height and
     * unit texts. The result comes back under request 2.
     */
    private val btnNetVolOnClick: View.OnClickListener = View.OnClickListener {
        val intent = Intent()
        intent.setClass(
            this@PacketCreationActivity,
            LengthBreadthHeightDialog::class.java
        )
        intent.putExtra("id", edtNetVol!!.id)
        intent.putExtra("idLBHUnit", txtLBHUnit!!.id)
        intent.putExtra("spnId", spinnerNetVolUnit!!.id)
        intent.putExtra("txtPacketL", txtPacketL!!.text.toString())
        intent.putExtra("txtPacketB", txtPacketB!!.text.toString())
        intent.putExtra("txtPacketH", txtPacketH!!.text.toString())
        intent.putExtra("txtLBHUnit", txtLBHUnit!!.text.toString())
        startActivityForResult(intent, 2)
    }

    /**
     * Scanning a label needs a quantity of exactly 1. Text that does not parse skips the check and
     * goes straight to the scanner, whose result returns under request 5.
     */
    private val scanBtnOnClick = View.OnClickListener {
        try {
            if (edtNoOfPacket!!.getText().toString().toInt() != 1) {
                Utils.showMsg(this@PacketCreationActivity, R.string.label_qty_error)
                return@OnClickListener
            }
        } catch (e: Exception) {
        }
        Utils.useScannerDevice(this@PacketCreationActivity, this@PacketCreationActivity, 5, false)
    }

    /**
     * The image creator is made on first use. Its camera results come back through
     * onActivityResult, which ignores photo results while it is null.
     */
    private val cameraBtnOnClick: View.OnClickListener = View.OnClickListener { v ->
        if (imageCreator == null) {
            imageCreator = ImageCreator(this@PacketCreationActivity, false) { }
        }
        imageCreator!!.callCamera(!preferences!!.contains("com.beldator.sa.survey.IsMultipleImage"))
    }

    private val packetExpandOnClick: View.OnClickListener = View.OnClickListener { v ->
        setVisibilityPacketBody(!isPacketExpand)
    }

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

    /**
     * Both branches store the entered text as scanId, confirm it, then clear the field and keep
     * focus on it. Returning false leaves the action to the keyboard as well.
     */
    private val scannerIoOnEditorLstr: TextView.OnEditorActionListener =
            TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    scanId = scannerIo?.text?.toString()
                    Utils.showMsg(this@PacketCreationActivity, R.string.code_attached)
                } else {
                    scanId = scannerIo?.text?.toString()
                    Utils.showMsg(this@PacketCreationActivity, R.string.code_attached)
                }
                scannerIo?.text?.clear()
                scannerIo?.requestFocus()
                false
            }

    private val filterActionBtnOnClick: View.OnClickListener = View.OnClickListener { v ->
        clickFilter()
    }

    /**
     * Toggles replace mode by the button text. Entering it unlocks the label field, disables
     * multiple and lists the missing labels. Leaving it restores a generated label and an empty
     * label list.
     */
    private val btnRplaceMissingLstr = View.OnClickListener {
        if (btnReplace!!.text
                == getString(R.string.replace)
        ) {
            btnReplace!!.setText(R.string.new_packet)
            edtAutoPacketLabel!!.isEnabled = true
            tbIsMultiple!!.isEnabled = false
            isReplace = true
            setDeletedPacketLabel()
        } else {
            isReplace = false
            edtAutoPacketLabel!!.isEnabled = false
            tbIsMultiple!!.isEnabled = true
            btnReplace!!.setText(R.string.replace)
            spinnerPacketlbAdapter!!.clear()
            edtAutoPacketLabel!!.setAdapter(spinnerPacketlbAdapter!!)
            edtAutoPacketLabel!!.setText(getNewLabel())
        }
    }

    /**
     * Multiple on hides the replace button and lets the quantity be edited. Multiple off forces
     * the quantity to "1" and shows the replace button again when missing packets exist.
     */
    private var tbIsMultipleCheckLstr = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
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
                edtNoOfPacket!!.setText("1")
                edtNoOfPacket!!.isEnabled = false
            }
        }
    }

    // A weight mode of 2 also shows the net weight field when volume is enabled.
    private fun noVolumeCheckListener(weightMode: Int): CompoundButton.OnCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    packet?.isNoVolume = 1
                    lytPacketNetVolAndWt!!.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility =
                            View.GONE
                } else {
                    packet?.isNoVolume = 0
                    lytPacketNetVolAndWt!!.visibility = View.VISIBLE
                    if (weightMode == 2) findViewById<LinearLayout>(
                        R.id.lyt_net_wt
                    ).visibility =
                            View.VISIBLE
                    findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility =
                            View.VISIBLE
                }
                // onPause copies this preference into the job's no-volume flag.
                preferences!!.edit()
                        .putBoolean("com.beldator.sa.survey.NoVolume", isChecked).apply()
            }

    /**
     * Stores 1 or 0 on the in-memory packet only. savePacket takes the value from the checkbox
     * again.
     */
    private val valuableCheckListener: CompoundButton.OnCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (packet != null) {
                    packet!!.isValuable = if (isChecked) 1 else 0
                }
                if (isChecked) {
                    Utils.showMsg(this@PacketCreationActivity, R.string.marked_as_valuable)
                }
            }

    private fun setDeletedPacketLabel() {
        // Loading the packets again refreshes job.missingPacket before the label spinner is filled
        // from it.
        job!!.packets = surveyApp!!.mPacketDataSource.getAllPacket(job!!.id) as? ArrayList<Packet>
        missingPacketIndex = job!!.missingPacket
        spinnerPacketlbAdapter =
            ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, getmissingPacketSpinner(missingPacketIndex!!))
        edtAutoPacketLabel!!.adapter = spinnerPacketlbAdapter!!
    }

    /**
     * A new adapter is built on each call, so any search filter on the previous one is dropped.
     * The list is empty unless the packets switch is checked. When it is, the list holds packets
     * of types other than 0, 4 and 5 that have no delivery note, are not deleted and are
     * Available.
     */
    private fun switchPacketList() {
        val listPacket = ArrayList<Packet>()
        mListPacket?.let { list ->
            if (radioPackets!!.isChecked) {
                list.forEach { packet ->
                    if (packet.packetType != 0 && packet.packetType != 5 && packet.packetType != 4) {
                        if (packet.deliveryNoteId<=0 && packet.isDeleted<=0 && packet.remoteStatus == PacketStatus.Available.value && packet.remoteStatus != PacketStatus.PacketsInSidePacket.value) {
                            listPacket.add(packet)
                        }
                    }
                }
            }
        }
        mPacketDBadapter = PacketDBadapter(this, listPacket, job)
        listPackets!!.adapter = mPacketDBadapter

    }

    // Opens the article screen to add new packets to the job
    fun addNewPackets() {
        val bundle = Bundle()
        bundle.putLong("jobId", jobId)
        // Only type 6 passes its type on; any other type opens the article screen without one.
        if (packetType == 6) {
            bundle.putInt("packetType", packetType)
        }
        // A damage code in either condition field marks the new articles as damaged, and the flag
        // is only put into the bundle when true. Results return under request 4.
        var isDamagedPacket = false
        if (surveyApp!!.mPacketConditionDataSource.isCodeForDamage(edtOriginCondtn?.text.toString())) {
            isDamagedPacket = true
        } else if (surveyApp!!.mPacketConditionDataSource.isCodeForDamage(
                edtDestCondtn?.text.toString()
            )
        ) {
            isDamagedPacket = true
        }
        if (isDamagedPacket) bundle.putBoolean("isDamagedPacket", isDamagedPacket)
        val intent = Intent(this@PacketCreationActivity, AddArticleBottomTabActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, 4)
    }

    private fun checkIsFreightForwarder() {
        // Service type 12 hides the manpower field and the room type row.
        if (job!!.jobEnquiry!!.service_type == 12) {
            findViewById<AppCompatMultiAutoCompleteTextView>(R.id.edtManpwr).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lyt_pack_room_type).visibility = View.GONE
        }


    }

    /**
     * Keeps the menu items so later code can change their visibility. Save and search start
     * visible, and the overflow item starts hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.create_packet_menu, menu)
        saveMenu = menu.findItem(R.id.menuSave)
        editMenu = menu.findItem(R.id.menuEditPacket)
        deleteMenu = menu.findItem(R.id.menuDeleteItem)
        searchMenu = menu.findItem(R.id.search)
        overFlowMenu = menu.findItem(R.id.menuOverflow)
        saveMenu!!.isVisible = true
        searchMenu!!.isVisible = true
        overFlowMenu!!.isVisible = false

        val searchView = searchMenu!!.actionView as SearchView
        Utils.setSearchViewPadding(searchView)
        // Each query change filters the current adapter, and closing the search view clears the
        // filter.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (mPacketDBadapter != null)
                    mPacketDBadapter?.getFilter()?.filter(newText);
                return false
            }
        })
        searchView.setOnCloseListener {
            mPacketDBadapter?.clearFilter()
            return@setOnCloseListener true
        }
        // Expanding search collapses the packet body to give the list room, and collapsing search
        // expands it again.
        MenuItemCompat.setOnActionExpandListener(searchMenu,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    setVisibilityPacketBody(false)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    setVisibilityPacketBody(true)
                    return true
                }

            })
        // Save is hidden for a stored packet that is locked or opened read-only. packet is
        // non-null here because init always creates or loads it.
        if (packetId > 0) {
            if (!readOnly) {
                if (packet!!.isLocked == 1) {
                    saveMenu!!.isVisible = false
                }
            } else {
                saveMenu!!.isVisible = false
            }
        }
        // The label scan button follows the same rule, for new and stored packets alike.
        if (!readOnly) {
            if (packet!!.isLocked == 1) {
                btnScanLabel!!.visibility = View.GONE
            }
        } else {
            btnScanLabel!!.visibility = View.GONE
        }
        if (packetId > 0) {
            saveMenu!!.title = getString(R.string.update)
        }
        // Needs deleteMenu, which is set above. Earlier calls during init skip the check because
        // the menu did not exist yet.
        setDeleteMenuVisibility()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Order: refresh loads the list and adapter again, switchPacketList builds the list once
        // more, both condition filters prune idArray, and the freight forwarder rule hides fields.
        refresh()
        switchPacketList()
        removeDestConditionCodeArticle()
        removeOriginConditionCodeArticle()
        checkIsFreightForwarder()
    }

    private fun refresh(isPopulated: Boolean = false) {
        saveMenu?.let { saveMenu ->
            if (packetType == 6)
                saveMenu.isVisible = false
        }

        // A new packet lists the packets available for packing and shows the add options. A stored
        // packet lists its children instead and hides the add options.
        if (packetId == 0L) {
            setVisibilityAndInvisibilityOfViews(packetType)
            mListPacket =
                surveyApp!!.mPacketDataSource.getAllPacketForPacking(jobId, packetType, 0)
            spinnerAddOptions!!.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.frameLayout3).visibility = View.VISIBLE

        } else {
            mListPacket =
                surveyApp!!.mPacketDataSource.getAllPacketAccToRefId(packetId) as ArrayList<Packet>?
            mListPacket?.forEach {
                // Children already linked to this packet start selected, so their volume counts in
                // the totals.
                idArray!!.add(it.id)
            }
            // Only an editable, unlocked stored packet of a type outside 0, 4, 5 and 6 gets free
            // candidates appended to its children.
            if (packetType != 0 && packetType != 4 && packetType != 5 && packetType != 6 && !readOnly && packet!!.isLocked == 0) {
                val listForPacking: ArrayList<Packet>? = surveyApp!!.mPacketDataSource.getAllPacketForPacking(
                    jobId,
                    packetType, packetId
                )
                if (listForPacking != null && mListPacket != null) {
                    mListPacket!!.addAll(listForPacking)
                } else if (mListPacket == null && listForPacking != null) {
                    mListPacket = ArrayList<Packet>()
                    mListPacket!!.addAll(listForPacking)
                }

                // Remove the packets whose ids are already selected
                mListPacket?.let { listPackets ->
                    alreadySelectedIds?.let { ids ->
                        for (id in ids) {
                            // The break right after remove ends the inner loop before the list's
                            // iterator is used again.
                            for (packet in listPackets) {
                                if (id == packet.id.toInt()) {
                                    listPackets.remove(packet)
                                    break
                                }
                            }
                        }
                    }
                }
            }

            spinnerAddOptions!!.visibility = View.GONE
            findViewById<FrameLayout>(R.id.frameLayout3).visibility = View.GONE
        }
        refreshAdapter()
    }

    /**
     * True only when packet-in-packet is off in the preferences and the type is 1. The type is
     * taken from the add options spinner for a new packet and from the stored packet otherwise.
     */
    fun isAddTypePacketOrCarton() : Boolean{
        if(!preferences!!.getBoolean("com.beldator.sa.survey.packetinpacket",false)){
            if(!isPopulateflag){
               if( Utils.getPacketTypeInt(
                    this@PacketCreationActivity,
                    spinnerAddOptions!!.selectedItem.toString()
                ) == 1
                ) return true
            }

            if (isPopulateflag && packet != null && packet!!.packetType == 1) return true
        }
        return false
    }

    // Handle option menu item click event
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSave -> {
                // The job is loaded again so a status set elsewhere is seen. Status 4 blocks the
                // save.
                job = surveyApp!!.mJobDataSource.getJob(jobId)!!
                if (job == null || job!!.status != 4) {
                    var netVol = edtNetVol!!.text.toString().toFloatOrNull() ?: 0f
                    // A flat-volume job that already has goods receive or return records accepts
                    // no volume above 0.
                    if (job!!.isFlatVolFlag == 1 && surveyApp!!.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(
                            jobId
                        ).isNotEmpty()
                        && netVol > 0
                    ) {
                        Utils.showMsg(this, R.string.unable_to_enter_vol)
                        return false
                    }
                    // A no-volume packet may not hold selected children that have a volume or a
                    // weight.
                    if (idArray!!.isNotEmpty()) {
                        surveyApp!!.mPacketDataSource.getAllPacketsByIds(idArray!!.toLongArray())
                            .forEach {
                                if (packet?.isNoVolume == 1) {
                                    if (it.netVol > 0 || it.wt > 0) {
                                        Utils.showMsg(this, R.string.with_vol_packet_alert)
                                        return false
                                    }
                                }
                            }
                    }
                    savePacket()
                    // For transport mode 2 in application mode 1, the job's total chargeable
                    // weight is stored when it is above 0.
                    if(job!!.transport_mode == 2 && preferences!!.getInt("com.beldator.sa.survey.ApplicationMode",-1) == 1){
                        if(job!!.getTotalChargeableWtOfPackets() > 0){
                            surveyApp!!.mJobDataSource.saveTotalChargableWeight(job!!.id,job!!.getTotalChargeableWtOfPackets())
                        }
                    }
                } else {
                    Utils.showMsg(this, R.string.job_is_already_completed)
                }
            }

            R.id.menuDeleteItem -> deleteItems()
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    // Deletes the selected packets, or every packet of the job when nothing is selected,
    // together with their related records, after asking for confirmation.
    private fun deleteItems() {

        // A selection means deleting those packets. Without one, all the job's packets are offered
        // for deletion.
        if (idArray!!.isNotEmpty()) {
            isDelete = true
        }

        if (!isDelete) {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(resources.getString(R.string.delete))
                .setMessage(resources.getString(R.string.confirm_delete_all_chat))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)
                ) { _, _ ->
                    for (id in surveyApp!!.mPacketDataSource.deleteItemsByJobId(jobId)) {
                        // Each id returned by deleteItemsByJobId also loses its insurance form and
                        // damage report.
                        surveyApp!!.mInsuranceFormDataSource.deleteInsuranceByPktId(id)
                        surveyApp!!.mDamageReportDataSource.deleteDamageReportPacketWise(id)
                    }


                    refresh()
                    Utils.showMsg(this, R.string.deleted)
                }.setNegativeButton(R.string.no
                ) { dialog, _ ->
                    isDelete = false
                    dialog.cancel()
                }
            val alert = builder.create()
            alert.show()
        } else {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(resources.getString(R.string.delete))
                .setMessage(resources.getString(R.string.confirm_delete))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)
                ) { _, _ ->
                    for (id in idArray!!) {
                        // Selected packets lose their damage reports here, but not their insurance
                        // forms.
                        surveyApp!!.mPacketDataSource.deletePacket(id)
                        surveyApp!!.mDamageReportDataSource.deleteDamageReportPacketWise(id)
                    }
                    if (idArray!!.isNotEmpty()) {
                        refresh()
                        Utils.showMsg(this, R.string.deleted)
                    }
                    // After a confirmed deletion the selection is emptied; cancelling keeps it.
                    isDelete = false
                    idArray!!.clear()

                }.setNegativeButton(R.string.no
                ) { dialog, _ -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Returns false when validation or a volume or weight rule fails, each case showing a message.
     * Returns true once the packet and its related rows are written and the form is reset or the
     * screen closed.
     */
    private fun savePacket(): Boolean {
        if (packetId != 0L) {
            // Editing starts from the stored row, so the form values below are written over what
            // the database holds.
            packet = surveyApp!!.mPacketDataSource.getPacket(packetId)
        }
        packet!!.jobId = jobId
        packet!!.packetType = packetType
        packet!!.label = edtAutoPacketLabel!!.text.toString()
        packet!!.description = edtDescription!!.text.toString()
        if (goodsTypeRemoteKey == 2L) {
            packet!!.originSeatNo = edtOriginSeatNo!!.text.toString()
            packet!!.originFloorNo = edtOriginFloorNo!!.text.toString()
            packet!!.destSeatNo = edtDestSeatNo!!.text.toString()
            packet!!.destFloorNo = edtDestFloorNo!!.text.toString()
        }
        packet!!.isValuable = if (chkValuable!!.isChecked) 1 else 0

        // The scan id is reset before validation and scanId is cleared right after, so an attached
        // code serves only this save attempt.
        packet!!.packetScanId = ""
        if (scanId != null && !scanId!!.equals("", ignoreCase = true)) {
            packet!!.packetScanId = scanId
        }
        scanId = ""

        // Requires a quantity above 0 and a non-blank label. A failure shows the create failed
        // message.
        if (validatePacket()) {
            packet!!.wtUnit = wtUnit
            packet!!.netVolUnit = netVolUnit
            packet!!.chargeableUnit = wtNetUnit
            packet!!.density = density!!
            // A blank condition field stores an empty code, never null.
            if (!Utils.isEmpty(edtOriginCondtn)) {
                packet!!.originConditionCode = edtOriginCondtn!!.text.toString()
            } else {
                packet!!.originConditionCode = ""
            }

            if (!Utils.isEmpty(edtDestCondtn)) {
                packet!!.destConditionCode = edtDestCondtn!!.text.toString()
            } else {
                packet!!.destConditionCode = ""
            }

            if (!Utils.isEmpty(edtAddArticleName)) {
                // "Chair, Table, " becomes "Chair, Table".
                packet!!.articleName = edtAddArticleName!!.text.toString().trim().removeSuffix(",")
            } else {
                packet!!.articleName = ""
            }
            // A copy of the list is stored, so clearing photos in reset does not empty the
            // packet's list.
            packet!!.photos = ArrayList(photos)

            if (!Utils.isEmpty(edtManpower!!.text.toString())) {
                packet!!.packedBy = edtManpower!!.text.toString().trim().removeSuffix(",")
            } else {
                packet!!.packedBy = ""
            }
            // An empty field gives quantity 0. A value above 1 on a new packet with multiple on
            // takes the bulk creation path below.
            if (!Utils.isEmpty(edtNoOfPacket!!.text.toString())) {
                packet!!.quantity = edtNoOfPacket!!.text.toString().toInt()
            } else {
                packet!!.quantity = 0
            }
            if (null != spinnerRoomType!!.selectedItem) {
                // Position 0 is never stored as a room type.
                if (spinnerRoomType!!.selectedItemPosition != 0) {
                    packet!!.roomType = spinnerRoomType!!.selectedItem.toString()
                }
            }
            if (null != spinnerPackingType!!.selectedItem) {
                packet!!.packingType = spinnerPackingType!!.selectedItem.toString()
                // The direct packing type gets the no-packing short name, and any other type is
                // looked up. With no selection, direct is stored.
                if (spinnerPackingType!!.selectedItem.toString() == getString(R.string.direct)) {
                    packet!!.shortNamePackingType = getString(R.string.no_packing_sh)
                } else {
                    val mPackingTypeDataSource = surveyApp!!.mPackingTypeDataSource
                    packet!!.shortNamePackingType =
                            mPackingTypeDataSource.getPackintTypeSortVal(
                                    packet!!.packingType
                            )
                }
            } else {
                packet!!.packingType = getString(R.string.direct)
                packet!!.shortNamePackingType = getString(R.string.no_packing_sh)
            }

            val mPacketConditionDataSource = surveyApp!!.mPacketConditionDataSource
            // Only the origin condition sets the damage flag, and nothing here clears it.
            if (mPacketConditionDataSource.isCodeForDamage(edtOriginCondtn!!.text.toString())) {
                packet!!.isDamage = 1
            }
            var handymanServices: String? = null

            // The spinner builds the handyman text with the "|" separator set in init. With no
            // selection, null is stored.
            val selectedIndices = spinnerMultiHandymanServices!!.selectedIndices
            if (!(selectedIndices == null || selectedIndices.isEmpty())) {
                handymanServices = spinnerMultiHandymanServices!!.selectedItemsAsString
            }

            packet!!.handyman = handymanServices
            val mPacketDataSource = surveyApp!!.mPacketDataSource
            // Totals of the selected children. Both sides are rounded to two digits before they
            // are compared below.
            val totalNetVolume = mPacketDataSource.getTotalNetVol(idArray!!)
            val totalNetWt = mPacketDataSource.getTotalNetWeight(idArray!!)

            if (!Utils.isEmpty(edtUnitVolume)) {
                packet!!.unitVolume = edtUnitVolume!!.text.toString().toFloatOrNull() ?: 0f
            } else {
                packet!!.unitVolume = 0f
            }

            if (!chkNoVolume!!.isChecked) {
                // Chargeable weight is stored as entered; blank or unparseable text gives 0.
                val chargeableWtVal: Float = Utils.getValueOrZero(edtChargeableWt)
                packet!!.chargeabelWeight = chargeableWtVal

                if (!Utils.isEmpty(edtNetVol)) {
                    try {
                        // The net volume may not fall below the combined volume of the selected child packets
                        if (totalNetVolume > 0) {
                            // Example: 10 in the spinner's unit, converted to unit 3, gives 10.00.
                            // With children totalling 12.00, the save stops with the volume exceed
                            // message.
                            val netVol = edtNetVol!!.text.toString().toDoubleOrNull() ?: 0.0
                            if (decimalTwoDigits(convertVolume(netVol, Utils.getVolUnitInt(applicationContext,
                                            spinnerNetVolUnit!!.selectedItem.toString()),
                                            3)) >= decimalTwoDigits(totalNetVolume))
                                packet!!.netVol = edtNetVol!!.text.toString().toFloatOrNull() ?: 0f
                            else {
                                Utils.showMsg(this, R.string.toast_volume_exceed)
                                return false
                            }
                        } else {
                            when {
                                // With no children, a unit volume above 0 requires a net volume
                                // above 0. Otherwise the parsed net volume is stored as is.
                                !Utils.isEmpty(edtUnitVolume) -> when {
                                    packet!!.unitVolume > 0f -> {
                                        if((edtNetVol!!.text.toString().toFloatOrNull() ?: 0f) > 0f ){
                                            packet!!.netVol = edtNetVol!!.text.toString().toFloatOrNull() ?: 0f
                                        } else {
                                            Utils.showMsg(this, R.string.toast_volume_not_zero)
                                            return false
                                        }
                                    }
                                    else -> packet!!.netVol = edtNetVol!!.text.toString().toFloatOrNull() ?: 0f
                                }
                                else -> packet!!.netVol = edtNetVol!!.text.toString().toFloatOrNull() ?: 0f
                            }
                        }
                    } catch (e: NumberFormatException) {
                        packet!!.netVol = 0f
                    }
                } else {
                    // An empty net volume is accepted only when no unit volume above 0 was
                    // entered.
                    if (!Utils.isEmpty(edtUnitVolume)) {
                        when {
                            packet!!.unitVolume > 0f -> {
                                Utils.showMsg(this, R.string.toast_volume_not_zero)
                                return false
                            }
                        }
                    }
                    packet!!.netVol = 0f
                }

                if (!Utils.isEmpty(txtPacketL)) {
                    packet!!.length = txtPacketL!!.text.toString().toFloatOrNull() ?: 0f
                } else {
                    packet!!.length = 0f
                }
                if (!Utils.isEmpty(txtPacketB)) {
                    packet!!.breadth = txtPacketB!!.text.toString().toFloatOrNull() ?: 0f
                } else {
                    packet!!.breadth = 0f
                }
                if (!Utils.isEmpty(txtPacketH)) {
                    packet!!.height = txtPacketH!!.text.toString().toFloatOrNull() ?: 0f
                } else {
                    packet!!.height = 0f
                }
                // When the unit text is empty, the packet keeps whatever lbhUnit it had.
                if (!Utils.isEmpty(txtLBHUnit)) {
                    packet!!.lbhUnit = Utils.getLengthUnitInt(this, txtLBHUnit!!.text.toString())
                }
                if (!chkNoVolume!!.isChecked) {
                    if (!Utils.isEmpty(edtWt)) {
                        // The weight may not fall below the combined weight of the selected child packets
                        if (totalNetWt > 0f) {
                            val measuredWt = edtWt!!.text.toString().toDoubleOrNull() ?: 0.0
                            // Same rule as for the volume, with the weight converted to unit 14
                            // before comparing.
                            if (decimalTwoDigits(convertWeight(measuredWt, Utils.getWtUnitInt(applicationContext,
                                            spinnerWtUnit!!.selectedItem.toString()),
                                            14)) >= decimalTwoDigits(totalNetWt))
                                packet!!.wt = edtWt!!.text.toString().toFloatOrNull() ?: 0f
                            else {
                                Utils.showMsg(this, R.string.toast_weight_exceed)
                                return false
                            }
                        } else {
                            packet!!.wt = edtWt!!.text.toString().toFloatOrNull() ?: 0f
                        }
                    } else {
                        packet!!.wt = 0f
                    }
                } else {
                    packet!!.wt = 0f
                }
            } else {
                // A no-volume packet stores zero for every measure.
                packet!!.netVol = 0F
                packet!!.wt = 0F
                packet!!.length = 0F
                packet!!.breadth = 0F
                packet!!.height = 0F
                packet!!.unitVolume = 0f
                packet!!.chargeabelWeight = 0f
            }

            // Per-job running label counter kept in the preferences
            var label = preferences!!.getInt("packet_label_no_" + jobId, 0)
            // Advances on every save that gets this far, new or updated: a stored 7 gives labelNo
            // 8, and 8 is written back.
            label += 1

            packet!!.labelNo = label
            preferences!!.edit().putInt("packet_label_no_" + jobId, label).apply()

            // The expiry date is kept only for storage category 1. Any other job stores null.
            val isStorageCategory =
                    job?.jobEnquiry?.storageGoodsCategory?.let { it == 1 } ?: false

            val expiryDate = when {
                isStorageCategory -> btnExpiryDate!!.text.toString()
                else -> null
            }

            packet!!.expiryDate = expiryDate
            // Marks the packet as made on mobile unless it came from the app, and sets isFromApp
            // to 0 when it is not 1.
            packet!!.isFromMobile =
                    if (packet!!.isFromApp == 1)
                        0
                    else
                        1

            if (packet!!.isFromApp != 1) {
                packet!!.isFromApp = 0
            }
            // The creating employee id is set only for a job with a remote id above 0.
            if (job?.remoteId?.let { it > 0 } == true) {
                packet!!.pktCreatdEmpID = preferences!!.getInt("com.beldator.sa.survey.packet.empId", 0)
            }
            // Position 1 maps to Delivered, and any other position maps to Available.
            val statusValue = when {
                spinnerPktStatus != null && spinnerPktStatus!!.selectedItemPosition == 1 -> PacketStatus.Delivered
                else -> PacketStatus.Available
            }
            packet!!.remoteStatus = statusValue.value

            // The no-volume flag is taken from the checkbox, not from any value set on packet
            // earlier.
            packet!!.isNoVolume = if (chkNoVolume!!.isChecked) 1 else 0
            // Append the selected child packet ids to any existing ones, otherwise replace them
            when {
                packet!!.childPktIds != null -> when {
                    packet!!.childPktIds?.isBlank() == false -> {
                        // Example: existing "4,5" with selected id 9 gives "4,5,9". With no
                        // existing ids, the joined set replaces the value, in the set's iteration
                        // order.
                        val packetIds = idArray!!.joinToString(",")
                        if (packetIds.isNotEmpty()) {
                            packet!!.childPktIds = packet!!.childPktIds + "," + packetIds
                        }
                    }
                    else -> packet!!.childPktIds = idArray!!.joinToString(",")
                }
                else -> packet!!.childPktIds = idArray!!.joinToString(",")
            }

            if (packetId == 0L) {
                // A new packet with quantity above 1 and multiple on is created off the main
                // thread by createMultiplePacket. setRefId, createDamagePacket and reset below run
                // straight away on the main thread, before that work ends; refId 0 says there is
                // no one packet id, so they link no children and make no damage report.
                if (packet!!.quantity > 1 && tbIsMultiple.isChecked) {
                    refId = 0L
                    object : AsyncTask<Void, Void, Void>() {
                        var hud: ProgressHUD? = null
                        // Taken here, before reset below replaces packet for the next one.
                        val savedPacket = packet!!
                        override fun onPreExecute() {
                            super.onPreExecute()
                            // The progress overlay cannot be cancelled while the copies are
                            // written.
                            hud = ProgressHUD.show(
                                    this@PacketCreationActivity, getString(R.string.please_wait),
                                    true, false, null
                            )
                        }

                        override fun doInBackground(vararg params: Void): Void? {
                            createMultiplePacket(savedPacket)
                            return null
                        }

                        override fun onPostExecute(aVoid: Void?) {
                            super.onPostExecute(aVoid)
                            when {
                                hud != null -> {
                                    when {
                                        // The list and label are refreshed only when the overlay
                                        // is still showing when the work ends.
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
                    // The returned row id becomes refId. Insurance and a tracking row with task
                    // type 1 and task id -1 are written for it.
                    refId = mPacketDataSource.create(packet!!)
                    val mInsuranceFormDataSource = surveyApp!!.mInsuranceFormDataSource
                    mInsuranceFormDataSource.createInsurance(packet!!, refId)
                    val packetTracking = PacketTracking()
                    packetTracking.jobId = packet!!.jobId
                    packetTracking.taskType = 1
                    packetTracking.taskId = -1L
                    packetTracking.packetId = refId
                    surveyApp!!.mPacketTrackingDataSource.createPacketTracking(packetTracking)

                    // Example: a count of 5 with packetIndex 5 raises the count to 6 and stores
                    // it. A packetIndex below the count leaves the count unchanged.
                    if (job!!.numberOfPackets <= packet!!.packetIndex) {
                        job!!.numberOfPackets = job!!.numberOfPackets + 1
                        surveyApp!!.mJobDataSource.updateTotalPacketCountForIndex(
                                job!!.id,
                                job!!.numberOfPackets
                        )
                    }
                    // The next label is made from the raised count.
                    edtAutoPacketLabel!!.setText(getNewLabel())
                }
            } else {

                val mPacketDataSource = surveyApp!!.mPacketDataSource

                // refId takes update's return value, and setRefId and createDamagePacket use it as
                // the packet id below.
                refId = mPacketDataSource.update(packet!!)
                val mInsuranceFormDataSource = surveyApp!!.mInsuranceFormDataSource
                mInsuranceFormDataSource.updateFromPacket(packet!!)
            }
            // Both run before reset replaces packet with a fresh one, because they read packet and
            // refId.
            setRefId()
            createDamagePacket()
            // A new packet leaves the form open and cleared for the next one, with the list loaded
            // again and an empty selection. An edit closes the screen.
            if (packetId == 0L) {
                Utils.showMsg(this, R.string.added)
                reset()
                // Loaded again so the packet just saved shows its new state in the candidate list.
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
            Utils.showMsg(this, R.string.create_failed_toast)
            return false
        }
    }

    private fun createDamagePacket() {
        // Runs for every save with a refId, whatever isDamage holds. The packet id is set first so
        // the report points at the saved row.
        if (refId != 0L) {
            packet!!.id = refId
            surveyApp!!.mDamageReportDataSource.createDamageReport(packet!!)
        }
    }

    /**
     * The fresh Packet replaces the saved one. Clearing the fields runs any watcher still attached
     * to them.
     */
    private fun reset() {
        packet = Packet()
        edtDescription!!.setText("")
        isItemWtSelectionChanged = true
        isItemWeightEntered = false
        edtNetVol!!.setText("")
        edtWt!!.setText("")
        edtChargeableWt!!.setText("")

        edtDescription!!.setText("")
        // The quantity returns to 1, a value that validatePacket and the label scan both accept.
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
        // Unchecking no volume shows the volume and weight rows again through its listener.
        chkNoVolume!!.isChecked = false
        chkValuable!!.isChecked = false
        photos.clear()
        photosAdapter!!.notifyDataSetChanged()

        // Loading the packets again updates the missing list. In replace mode the label spinner is
        // filled with the remaining missing labels; otherwise it is emptied.
        job!!.packets = surveyApp!!.mPacketDataSource.getAllPacket(job!!.id) as? ArrayList<Packet>
        missingPacketIndex = job!!.missingPacket
        if (missingPacketIndex!!.size > 0) {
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
            // With nothing left to replace, the button is hidden and a generated label is set.
            btnReplace!!.visibility = View.GONE
            spinnerPacketlbAdapter!!.clear()
            edtAutoPacketLabel!!.setAdapter(spinnerPacketlbAdapter!!)
            edtAutoPacketLabel!!.setText(getNewLabel())
            isReplace = false
        }


    }

    /**
     * Fills the weight from the net volume, the density and the current units, with two decimals:
     * 2.5 becomes "2.50". A zero or blank volume clears the weight. The weight watcher is off
     * while the volume field has focus, so this does not loop back.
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

    /**
     * The reverse of calculateWeight. setNetVol clears the field for a result of 0 or less.
     */
    private fun calculateVolume() {
        val weight = edtWt!!.text.toString().toFloatOrNull() ?: 0.0f
        setNetVol(convertWeightToVolume(weight.toDouble(), density!!, wtUnit, netVolUnit).toFloat())
    }

    /**
     * A blank quantity counts as 1 and an unparseable one as 0. Example: unit volume 2.5 and
     * quantity 4 give net volume "10.00" and a weight from that volume. A density of 0 or null is
     * taken as 1. A product of 0 clears the net volume and leaves the weight as it is.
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
            edtNetVol!!.setText("")
        }
    }

    private fun setVisibilityAndInvisibilityOfViews(packetType: Int) {
        // Only types 1, 2 and 3 change anything here. For other types the views keep whatever
        // visibility they had.
        if (packetType == 1 || packetType == 2 || packetType == 3) {
            //for three types
            edtDescription!!.visibility = View.VISIBLE
            btnScanLabel!!.visibility = View.VISIBLE
            saveMenu?.isVisible = true
            txtNetVolume!!.isEnabled = !isUpdateFromViewPacket
            spinnerNetVolUnit!!.isEnabled = true
            spinnerWtUnit!!.isEnabled = true
            lytAddPacket!!.visibility = View.VISIBLE
            lytSwitch!!.visibility = View.VISIBLE
        }
        // Storage category 1 always shows the expiry date row.
        if (job?.jobEnquiry?.storageGoodsCategory == 1) {
            lytExpiryDate?.visibility = View.VISIBLE
        }
    }

    private fun setRefId() {
        // Order matters: old links to refId are cleared, then direct flags, then refId is set on
        // the chosen ids. Does nothing when idArray is null or refId is 0.
        if (idArray != null && refId != 0L) {
            surveyApp!!.mPacketDataSource.clearRefId(jobId, refId)
            surveyApp!!.mPacketDataSource.clearIsDirectFlag(idArray!!)
            surveyApp!!.mPacketDataSource.setRefId(idArray!!, jobId, refId)
        }
    }

    /**
     * Turns spinner indices into manpower ids followed by commas: positions whose entries have ids
     * 7 and 9 give "7,9,".
     */
    private fun getManpowerIds(selectedIndices: List<Int>): String {
        val ids = StringBuilder()
        selectedIndices.forEach { manpowerId ->
            ids.append("${manpowerListPacking!![manpowerId].id},")
        }
        return ids.toString()
    }

    /**
     * Several request codes can be checked against one result. callOnResume is set to false for
     * every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callOnResume = false

        // Camera and gallery results are handled only when an image creator exists. New camera
        // photos are appended to the list shown.
        if (resultCode == Activity.RESULT_OK && imageCreator != null) {
            if (requestCode == ImageCreator.TAKE_PHOTO) {
                imageCreator!!.createNew(requestCode) {
                    photos.add(it!!)
                    photosAdapter!!.notifyDataSetChanged()
                }
            }

            if (requestCode == ImageCreator.SELECT_PHOTO) {
                imageCreator!!.create(data, requestCode)
            }
        }
        // volume and dimensions returned for request 2
        if (requestCode == 2 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getStringExtra("type") == "volume") {

                    val volumme = data.getFloatExtra("volume", 0f)
                    val length = data.getFloatExtra("length", 0f)
                    val breadth = data.getFloatExtra("breadth", 0f)
                    val height = data.getFloatExtra("height", 0f)
                    val txtlbhUnit = data.getStringExtra("txtlbhUnit")
                    val spnVolumeUnit = data.getStringExtra("spnVolumeUnit")
                    val selectedVolUnitId= data.getIntExtra("idLBHUnit",-1)
                    // When the spinner shows CBM, the returned volume is scaled by 0.02831682, so
                    // 10 becomes about 0.28; otherwise it is used as is. The dimensions are kept
                    // with four decimals, and then net volume and weight are recomputed from unit
                    // volume times quantity.
                    if (spinnerNetVolUnit!!.selectedItem.toString().equals(getString(R.string.CBM), true)) {
                        setUnitVol(volumme * 0.02831682f)
                    } else {
                        setUnitVol(volumme)
                    }
                    txtPacketL!!.setText(String.format(Locale.ENGLISH, "%3.4f", length))
                    txtPacketB!!.setText(String.format(Locale.ENGLISH, "%3.4f", breadth))
                    txtPacketH!!.setText(String.format(Locale.ENGLISH, "%3.4f", height))
                    txtLBHUnit!!.setText(txtlbhUnit)

                    reCalculateVolumeWeight()
                }
            }
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Ids of packets created on the article screen, which are then selected as children of
            // this packet.
            newPacketsIds = ArrayList<Int>()
            if (data?.getIntegerArrayListExtra("newIds") != null) {
                newPacketsIds = data.getIntegerArrayListExtra("newIds")

                if (idArray == null) {
                    idArray = HashSet()
                }

                var isSmallPackBox = false

                // A length above 0 turns on the volume cap. Example: with a cap of 10, a selected
                // total of 6 and a new packet of 5, the sum is 11, so the exceed message shows and
                // this id and all later ones are left out. Reaching the cap exactly also stops.
                if (getValueOrZero(txtPacketL) > 0f) {
                    isSmallPackBox = true
                }


                var mD = 0F
                if (isSmallPackBox) {
                    mD = surveyApp!!.mPacketDataSource.getTotalNetVol(idArray!!)

                }

                for (i in newPacketsIds!!) {

                    if (isSmallPackBox) {
                        val packet = surveyApp!!.mPacketDataSource.getPacket(i.toLong())
                        if (packet != null) {
                            val pc = convertVolume(packet.netVol * packet.quantity, packet.netVolUnit, 3)
                            if ((mD) + pc >= convertVolume(cftNetVol.toDouble(), Utils.getVolUnitInt(applicationContext, spinnerNetVolUnit!!.selectedItem.toString()), 3)) {
                                Utils.showMsg(this, R.string.toast_volume_exceed)
                                break
                            }
                            mD += pc.toFloat()
                        }
                    }
                    idArray!!.add(i.toLong())
                }

                // refresh loads the list again before the totals are read.
                refresh()

                val totalVolume = surveyApp!!.mPacketDataSource.getTotalNetVol(idArray!!)
                val currentVolume = getValueOrZero(edtNetVol!!)

                // The fields are only raised, never lowered. Net volume is set from the children's
                // total when that exceeds the current value, and the weight likewise, after
                // conversion from unit 14 to the default weight unit.
                val isRefreshed = currentVolume < totalVolume
                if (isRefreshed && totalVolume > 0) {
                    cftNetVol = totalVolume
                    setNetVol()
                }

                val totalWeight = surveyApp!!.mPacketDataSource.getTotalNetWeight(idArray!!)
                val currentWeight = getValueOrZero(edtWt!!)

                val isWeightRefresh = currentWeight < totalWeight
                if (isWeightRefresh && totalWeight > 0) {
                    setNetWeight(
                            convertWeight(
                                    totalWeight.toDouble(),
                                    14,
                                    defaultWtUnit
                            ).toFloat()
                    )
                }


            }

        }


        if (requestCode == 5 && resultCode == RESULT_OK) {
            // Camera scan result, and data must be present. A rejected code opens the reader
            // again.
            val result = data!!.getStringExtra("SCAN_RESULT")
            attachScanCode(result, true)
        }
        // Photos taken for this packet are saved with it.
        if (requestCode == TaskFragmentViewer.REQ_SHOOT_PICTURES_FOR_PKT && resultCode == RESULT_OK) {
            data?.getParcelableArrayListExtra<Photo>("photos")?.let {
                photos.addAll(it)
                photosAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Attaches a scanned or typed code to the form as scanId, after checking that no packet or
     * vehicle already uses it.
     */
    fun attachScanCode(scanCode: String?, canRescan: Boolean) {

        try {
            // No code is attached for a null code, for a code already used by a packet or a
            // vehicle, or when an exception is thrown. The used cases also clear scanId and, when
            // canRescan is true, open the camera reader again under request 5.
            if (scanCode == null) {
                Toast.makeText(this, R.string.invalid_label, Toast.LENGTH_SHORT).show()
                return
            }

            if (surveyApp!!.mPacketDataSource.isLabelAlreadyExist(scanCode.trim { it <= ' ' })) {
                Toast.makeText(this, getString(R.string.lable_exists_for_other_packet), Toast.LENGTH_SHORT).show()
                scanId = ""
                if (canRescan)
                    scanQR(5)
                return
            }

            if (surveyApp!!.mVehicleAllocationDataSource.isLabelAlreadyExist(scanCode.trim { it <= ' ' })) {
                Toast.makeText(this, getString(R.string.lable_exists_for_other_vehicle), Toast.LENGTH_SHORT).show()
                scanId = ""
                if (canRescan)
                    scanQR(5)
                return
            }

            // strip leading and trailing whitespace and control characters
            scanId = scanCode.trim { it <= ' ' }
            Toast.makeText(this, R.string.code_attached, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.invalid_label, Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Checks only the quantity and the label; the volume and weight rules live in savePacket.
     */
    private fun validatePacket(): Boolean {
        try {
            // The check fails when the quantity field is not a TextInputEditText or its text is
            // blank or unparseable, through the catch or the check. A quantity of 0 or less also
            // fails.
            if (Utils.isEmpty(findViewById<TextInputEditText>(R.id.edtNoOfPackets)!!.text.toString())) return false
            if ((findViewById<TextInputEditText>(R.id.edtNoOfPackets)!!.text.toString().toFloatOrNull() ?: 0F) <= 0) return false
        } catch (e: Exception) {
            return false
        }

        // The label must be non-blank.
        return !Utils.isEmpty(edtAutoPacketLabel!!.text.toString())
    }

    // Fills the form fields from the stored packet with the given row id.
    private fun populateView(pktRowId: Long) {
        spinnerAddOptions.visibility = View.GONE
        val addNewLayout = findViewById<FrameLayout>(R.id.frameLayout3)
        addNewLayout.visibility = View.GONE

        // Quantity and multiple are locked for a stored packet, and isPopulateflag keeps the label
        // from being generated again.
        isPopulateflag = true
        edtNoOfPacket.isEnabled = false
        tbIsMultiple.isEnabled = false
        isItemWtSelectionChanged = false
        isItemVolSelectionChanged = false
        packet = surveyApp.mPacketDataSource.getPacket(pktRowId)
        // A packet already inside another one (refId above 0) cannot get a new scan label.
        // getPacket must return a row, as !! throws otherwise.
        if (packet?.refId!! > 0) {
            btnScanLabel.visibility = View.GONE
        }
        packetWithTotalQty = packet
        packetType = packet!!.packetType
        setVisibilityAndInvisibilityOfViews(packet!!.packetType)
        // The stored volume goes into cftNetVol and is shown converted for the spinner's unit. The
        // later setNetVol call with packet.netVol sets the field again with the stored value as
        // is.
        cftNetVol = packet!!.netVol
        setNetVol()
        edtAutoPacketLabel.setText(packet?.label)
        edtDescription.setText(packet?.description)
        updateDestinationCondition(job?.jobEnquiry?.job_type == 3 || job?.jobEnquiry?.job_type == 1)
        chkValuable.visibility = View.VISIBLE
        chkValuable.isChecked = (packet?.isValuable == 1)

        // Types 0, 5 and 4 skip manpower, handyman and room type.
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
                                if (item.id == s.toLong()) {
                                    itemPos[currentItemPos++] = counter
                                }
                            }
                            counter++
                        }
                    } catch (e: Exception) {
                    }
                    // Shown with a trailing comma so the tokenizer starts a new entry after it.
                    packet?.packedBy?.let {
                        if (it.isNotEmpty()) {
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
                        // The stored handyman text is split on "|", the separator the spinner
                        // joins with.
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
                    // A stored room type missing from the list is appended and selected. A blank
                    // one leaves the first entry selected.
                    if (!found && rType != null && !rType.equals("", true)) {
                        rNames.add(rType)
                        roomTypeAdapter.notifyDataSetChanged()
                        spinnerRoomType.setSelection(rNames.size - 1)
                    }
                }
            }
        }

        // A stored unit of 0 keeps the current spinner unit.
        if (packet?.netVolUnit != 0) {
            setVolumeUnitInSpinner(packet?.netVolUnit!!)
        }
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
        // For an unlocked packet, Available shows as position 0 and Delivered as position 1 in the
        // spinner, and any other status as plain text. A locked packet always shows the blocked
        // text instead.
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

        // A delivery note fixes the status.
        if (packet?.deliveryNoteId!! > 0) {
            spinnerPktStatus.isEnabled = false
        }

        // netVolUnit takes the stored unit, so a save made without touching the spinner keeps it.
        netVolUnit = packet?.netVolUnit!!
        packet?.let {
            edtChargeableWt.setText(String.format(Locale.ENGLISH, "%3.2f", it.chargeabelWeight))
        }
        if (goodsTypeRemoteKey == 2L) {
            edtOriginSeatNo.setText(packet?.originSeatNo)
            edtOriginFloorNo.setText(packet?.originFloorNo)
            edtDestSeatNo.setText(packet?.destSeatNo)
            edtDestFloorNo.setText(packet?.destFloorNo)
        }
        setNetVol(packet?.netVol!!)
        setUnitVol(packet?.unitVolume!!)
        // Stored weight is in the packet's own unit, the one the weight spinner was set to above.
        setNetWeight(packet?.wt!!)
        // Dimensions are shown with four decimals. A stored lbhUnit of 0 leaves the unit text
        // unchanged.
        if (packet?.lbhUnit != 0) {
            txtLBHUnit.setText(Utils.getLengthUnitStr(this, packet?.lbhUnit!!))
        }
        txtPacketL.setText(String.format(Locale.ENGLISH, "%3.4f", packet?.length))
        txtPacketB.setText(String.format(Locale.ENGLISH, "%3.4f", packet?.breadth))
        txtPacketH.setText(String.format(Locale.ENGLISH, "%3.4f", packet?.height))
        chkNoVolume.isChecked = (packet?.isNoVolume == 1)
        // The first case-insensitive match of the stored packing type is selected. No match keeps
        // the current selection.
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

        // During init these condition texts are set before the condition watchers are added, so
        // they do not prune the selection.
        edtNoOfPacket.setText(packet?.quantity.toString())
        edtOriginCondtn.setText(packet?.originConditionCode)
        edtDestCondtn.setText(packet?.destConditionCode)

        // A trailing comma is added so the tokenizer treats the stored text as finished entries.
        packet?.articleName?.let {
            if (!it.isNullOrEmpty()) {
                if (it.endsWith(",")) {
                    edtAddArticleName.setText("${packet?.articleName}")
                } else {
                    edtAddArticleName.setText("${packet?.articleName},")
                }
            }
        }

        if (job?.jobEnquiry?.storageGoodsCategory == 1) {
            btnExpiryDate.text = packet?.expiryDate
        }

        // The info sections appear only when the caller asked for them. The batch number also
        // needs storage category 1.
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

        // Stored photos are appended to any already in the list.
        if (packet?.photos != null) {
            if (packet?.photos?.size!! > 0) {
                photos.addAll(packet?.photos!!)
                photosAdapter.notifyDataSetChanged()
            }
        }
        // Loads the children again and marks them selected in idArray.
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

    /**
     * Same code-to-position table as in init: 3 to 0, 4 to 1, 13 to 2, 16 to 3, and anything else
     * to 0.
     */
    private fun setVolumeUnitInSpinner(uomType: Int) {
        when (uomType) {
            3 -> spinnerNetVolUnit.setSelection(0)
            4 -> spinnerNetVolUnit.setSelection(1)
            16 -> spinnerNetVolUnit.setSelection(3)
            13 -> spinnerNetVolUnit.setSelection(2)
            else -> spinnerNetVolUnit.setSelection(0)
        }
    }

    private fun createMultiplePacket(packet: Packet) {
        // The totals to split and the count come from the packet passed in, as it was saved.
        val packetNetVol = packet.netVol
        val packetNetWt = packet.wt
        val noOfPacket = packet.quantity

        // Runs on the background thread of the task in savePacket. Example: net volume 12 with
        // quantity 4 makes four packets of 3 each. With 20 packets counted, their labels end in
        // 21, 22, 23 and 24, because the count is raised after each copy. The count is stored
        // once, at the end.
        if (tbIsMultiple.isChecked) {
            for (i in 1..noOfPacket) {
                createPackets(
                    packet.clone(), noOfPacket, packetNetVol, packetNetWt, "", i
                )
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
        // Each call gets its own clone, so the field changes below do not touch the saved packet.
        val oldLabel = packet.label
        // Volume and weight are split evenly, so 12 over 4 gives 3. The copy becomes a standalone
        // packet of quantity 1 with no parent, using the screen's units and type.
        packet.apply {
            netVol = packetNetVol / noOfPacket
            wt = packetNetWt / noOfPacket
            netVolUnit = this@PacketCreationActivity.netVolUnit
            wtUnit = this@PacketCreationActivity.wtUnit
            refId = 0
            isMultipleFlag = 0
            childPktIds = childPktIds ?: ""
            packetType = this@PacketCreationActivity.packetType
            packedBy = packedBy
            quantity = 1
            label = getNewLabel()
        }
        // Insurance uses the returned row id. The fields set after create change only this clone
        // in memory.
        val packetId: Long = surveyApp.mPacketDataSource.create(packet)
        surveyApp.mInsuranceFormDataSource.createInsurance(packet, packetId)
        packet.apply {
            label = oldLabel
            photos = ArrayList(this@PacketCreationActivity.photos)
            isFromMobile = 1
            if (packet.isFromApp != 1) {
                isFromApp = 0
            }
        }

        // Tracking row with task type 1 and the task id -1 held in taskId.
        val pt = PacketTracking()
        pt.packetId = packetId
        pt.jobId = packet.jobId
        pt.taskId = taskId
        pt.taskType = 1

        surveyApp.mPacketTrackingDataSource.createPacketTracking(pt)
    }

    /**
     * Builds one child item: type 0, quantity 1, parentRefId as its parent, its share of the
     * volume and weight (10 over 4 gives 2.5), and a label made of the part text followed by i.
     */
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
     * Null, empty or unparseable text gives 0.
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

    /**
     * Order: set the delete item's visibility, build a new list adapter, then check the multiple
     * toggle against the selection.
     */
    private fun refreshAdapter() {
        setDeleteMenuVisibility()
        switchPacketList()
        checkIsMultipleAvailability()
    }

    private fun setDeleteMenuVisibility() {
        // Needs the options menu to exist. The delete item is shown only when the list holds at
        // least one type 0 packet, and type 6 leaves it unchanged.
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

    /**
     * Called by the list when a row is tapped. The return value is the row's new selected state.
     */
    fun addOrRemoveItemInPacket(packet: Packet): Boolean {
        var selected = true

        if (packetId > 0) {

            // A parent volume of 0 means the fields follow the selection. Any other volume is a
            // cap the selection may not exceed.
            val packetNetVol = this.packet?.netVol ?: 0.0f

            // A no-volume parent refuses children that have a net or unit volume.
            if (this.packet?.isNoVolume == 1 && (packet.netVol > 0 || packet.unitVolume > 0)) {
                Utils.showMsg(this, R.string.packet_alert_no_vol)
                return false
            }

            if (idArray!!.contains(packet.id)) {
                // getTotalSelectedVolume still counts this packet, so its own volume and weight
                // are subtracted to show the totals without it.
                if (packetNetVol == 0f) {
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
                    val tpvol: Float = getTotalSelectedVolume().toFloat() + packet.netVol
                    val tpwt = getTotalSelectedWeight().toFloat() + packet.wt
                    setVolumeUnitInSpinner(defaultVolUnit)
                    if (tpvol > 0f) setNetVol(tpvol)
                    if (tpwt > 0f) setNetWeight(tpwt)
                    isValid = true
                } else {
                    // Example: with a converted cap of 10, a selected total of 7 and a packet of
                    // 4, the sum is 11, so the exceed message shows and the packet stays
                    // unselected.
                    val preferredItemVol = convertVolume(
                        cftNetVol.toDouble(),
                        Utils.getVolUnitInt(
                            applicationContext,
                            spinnerNetVolUnit.selectedItem.toString()
                        ), 3
                    )
                    val tobeItemVol: Double = getTotalSelectedVolume() + packet.netVol
                    if (preferredItemVol < tobeItemVol) {
                        Utils.showMsg(this, R.string.toast_volume_exceed)
                    } else isValid = true
                }

                if (isValid) idArray!!.add(packet.id)
                else selected = false
            }

        } else {
            // For a new packet, tapping a selected row deselects it. While an origin condition is
            // entered, only packets with their own origin code can be added.
            if (idArray!!.contains(packet.id)) {
                idArray!!.remove(packet.id)
                selected = false
            } else {
                if (edtOriginCondtn?.text.toString().isBlank())
                    idArray!!.add(packet.id)
                else if (!packet.originConditionCode.isNullOrEmpty())
                    idArray!!.add(packet.id)
                else {
                    Utils.showMsg(this, R.string.not_applicable)
                    selected = false
                }
            }

            // Here the fields always follow the selection: the volume only when above 0, and the
            // weight even when 0, which clears it.
            val totalSelectedVolume = getTotalSelectedVolume().toFloat()
            val totalSelectedWeight = getTotalSelectedWeight().toFloat()

            setVolumeUnitInSpinner(defaultVolUnit)

            if (totalSelectedVolume > 0f) setNetVol(totalSelectedVolume)
            setNetWeight(totalSelectedWeight)
        }
        return selected
    }

    /**
     * Runs only when the destination text is a packet condition code. Selected packets with a
     * blank or non-qualifying destination code are dropped. The loop runs over a copy so idArray
     * can change inside it.
     */
    fun removeDestConditionCodeArticle() {
        if (surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(edtDestCondtn?.text.toString())) {
            val copy = HashSet<Long>()
            copy.addAll(idArray!!)
            for (i in copy) {
                val packet = surveyApp.mPacketDataSource.getPacket(i)
                if (packet!!.destConditionCode!!.isBlank())
                    idArray!!.remove(packet.id)
                else {
                    if (!surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(packet.destConditionCode!!))
                        idArray!!.remove(packet.id)
                }
            }
        }
    }

    /**
     * Origin counterpart of removeDestConditionCodeArticle. A selected id with no stored packet
     * throws at the !!.
     */
    fun removeOriginConditionCodeArticle() {
        if (surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(edtOriginCondtn?.text.toString())) {
            val copy = HashSet<Long>()
            copy.addAll(idArray!!)
            for (i in copy) {
                val packet = surveyApp.mPacketDataSource.getPacket(i)
                if (packet!!.originConditionCode!!.isBlank())
                    idArray!!.remove(packet.id)
                else {
                    if (!surveyApp.mPacketConditionDataSource.isCodeForPacketCondition(packet.originConditionCode!!))
                        idArray!!.remove(packet.id)
                }
            }
        }
    }

    /**
     * Uses the same prefix keys and fallbacks as getNewLabel, once for each missing number. Prefix
     * "PK" with [3, 7] gives "PK_3" and "PK_7"; an empty prefix gives "3" and "7".
     */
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


            if (prefix != "")
                stringArrayList.add(prefix + "_" + lableList[i - 1])
            else
                stringArrayList.add(lableList[i - 1].toString())
        }

        return stringArrayList
    }

    /**
     * Sums the net volume of selected packets found in mListPacket, each converted into the
     * default volume unit. Quantity is not applied here, and selected ids missing from the list
     * add nothing.
     */
    private fun getTotalSelectedVolume(): Double {
        var volume = 0.0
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

    /**
     * Same as the volume total, for weight converted into the default weight unit.
     */
    private fun getTotalSelectedWeight(): Double {
        var netWeight = 0.0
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
        // Compares the spinner text with the CFT string, ignoring case.
        if (spinnerNetVolUnit.selectedItem.toString().equals(
                getString(R.string.CFT), true
            )
        ) setNetVol(cftNetVol)
        else {
            // cubic feet to cubic metres
            val cbmOldVal =
                cftNetVol * 0.02831682f
            setNetVol(cbmOldVal)
        }
    }

    /**
     * Writes two decimals, and 0 or less clears the field. Setting the text runs the net volume
     * watchers attached at that moment.
     */
    fun setNetVol(vol: Float) {
        if (vol > 0f)
            edtNetVol!!.setText(String.format(Locale.ENGLISH, "%3.2f", vol))
        else
            edtNetVol!!.setText("")
    }

    fun setUnitVol(vol: Float) {
        edtUnitVolume?.removeTextChangedListener(unitVolumeWatcher)
        if (vol > 0f) {
            edtUnitVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", vol))
        } else
            edtUnitVolume!!.setText("")
        // The watcher is taken off before setText and added once after it, so the text set here does
        // not trigger it and a second call leaves one watcher.
        edtUnitVolume?.addTextChangedListener(unitVolumeWatcher)
    }

    /**
     * Same format and clearing rule as setNetVol, for the weight field.
     */
    fun setNetWeight(wt: Float) {
        if (wt > 0f)
            edtWt!!.setText(String.format(Locale.ENGLISH, "%3.2f", wt))
        else
            edtWt!!.setText("")
    }

    /**
     * scanId is cleared so a cancelled scan leaves no old code behind. The result returns under
     * the given request code.
     */
    private fun scanQR(requestCode: Int) {
        scanId = ""
        startActivityForResult(Intent(this, BarcodeReaderActivity::class.java), requestCode)
    }

    private fun setVisibilityPacketBody(isExpand: Boolean) {
        // Collapsing and expanding are done by Utils on the packet body group.
        if (isExpand) {
            Utils.expand(lytPacketBodyViewToHide!!)
        } else {
            Utils.collapse(lytPacketBodyViewToHide!!)
        }

        // The icon is chosen from isPacketExpand before that field is updated, so it reflects the
        // state being left.
        txtExpandCollapsePacket!!.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (isPacketExpand) R.drawable.ic_expand_more_black_24dp else R.drawable.ic_expand_less_black_24dp,
            0
        )

        isPacketExpand = isExpand
    }

    private fun setVisibilityPacketBodyForImage(isExpand: Boolean) {


        // Shows the expand-more arrow when expanded and the expand-less arrow when collapsed.
        txtExpandCollapsImage!!.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (isExpand) R.drawable.ic_expand_more_black_24dp else R.drawable.ic_expand_less_black_24dp,
            0
        )

    }

    fun checkIsMultipleAvailability() {
        // Applies to new packets only.
        if (packetId > 0L)
            return


        // If any selected packet is of type 1, 2 or 3, multiple is switched off and locked. The
        // return inside forEach leaves the whole function, so the enable below is skipped.
        if (!idArray.isNullOrEmpty()) {
            mListPacket?.forEach { pack ->

                if (pack.packetType == 1 || pack.packetType == 3 || pack.packetType == 2) {

                    if (idArray!!.contains(pack.id)) {
                        tbIsMultiple?.isChecked = false
                        tbIsMultiple?.isEnabled = false
                        return
                    }
                }
            }

        }
        tbIsMultiple?.isEnabled = true

    }

    /*Animation used for showing and hiding the view with mechanism of expanding viewGroup*/
    private fun clickFilter() {
        // The circle grows from x = left + right and y = top of the overlay, to a radius equal to
        // its larger side.
        val cx = lytScannerDevice!!.left + lytScannerDevice!!.right
        val cy = lytScannerDevice!!.top
        val radius = Math.max(lytScannerDevice!!.width, lytScannerDevice!!.height)

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //Another way to create Animation
                val reveal =
                    io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice!!, cx, cy, 0f, radius.toFloat()
                    )
                reveal.setInterpolator(AccelerateDecelerateInterpolator())

                reveal.setDuration(700)
                val anim = reveal.reverse()
                // Showing marks the overlay visible at once. Hiding waits for the reversed
                // animation to end before setting hidden, so a second call during that animation
                // starts another hide.
                if (hidden) {
                    lytScannerDevice!!.visibility = View.VISIBLE
                    reveal.start()
                    hidden = false
                } else {
                    anim.addListener(object : SupportAnimator.AnimatorListener {
                        override fun onAnimationStart() {

                        }

                        override fun onAnimationEnd() {
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }

                        override fun onAnimationCancel() {

                        }

                        override fun onAnimationRepeat() {

                        }
                    })
                    anim.start()
                }
            } else {

                // On newer platforms the framework reveal is used, growing from 0 to the radius to
                // show the overlay and shrinking back to hide it.
                if (hidden) {
                    val anim =
                        android.view.ViewAnimationUtils.createCircularReveal(
                            lytScannerDevice,
                            cx,
                            cy,
                            0f,
                            radius.toFloat()
                        )
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    val anim = android.view.ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice,
                        cx,
                        cy,
                        radius.toFloat(),
                        0f
                    )
                    anim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }
                    })
                    anim.start()
                }
            }
        } catch (e: NoClassDefFoundError) {
            // fall back to a simple visibility change
            if (hidden) {
                lytScannerDevice!!.visibility = View.VISIBLE
                hidden = false
            } else {
                lytScannerDevice!!.visibility = View.INVISIBLE
                hidden = true
            }
        }

    }

    // The label button scans through the camera or the hardware scanner, as Utils chooses.
    private fun scanningDevice() {
        scanBtnOnClick.onClick(btnScanLabel)
    }

    // A code entered in the scanner overlay is attached like a scanned one.
    private fun processBarCodeScanned(code: String) {
        attachScanCode(code, false)
        closeScanning()
    }

    /**
     * Clears the entry field and the buffer and ends scanner mode. The overlay is animated closed
     * only when it is showing.
     */
    private fun closeScanning() {
        scannerIo?.text?.clear()
        barcode = ""
        isScannerScan = false
        if (!hidden)
            clickFilter()
    }

    /**
     * Collects hardware scanner input while the overlay is open, and with the Bluetooth preference
     * off keeps key events from external devices away from the views.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        preferences?.let {
            // With the Bluetooth preference off, a key from any device with an id above 0 takes
            // focus away from the focused field.
            if (preferences!!.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false).not()) {
                if (event != null) {
                    try {
                        if (event.deviceId > 0) {
                            val focusedEditText = currentFocus as? EditText
                            focusedEditText?.text.toString()
                            focusedEditText?.clearFocus()
                        }
                    } catch (e: Exception) {
                    }

                }
            }
        }
        // Each key press that has a character is appended with spaces trimmed: A, B, 1 then Enter
        // give "AB1", since Enter's own character trims to nothing.
        if (event?.action == KeyEvent.ACTION_DOWN && isScannerScan && event.unicodeChar != 0) {
            val uChar = event.unicodeChar.toChar().toString()
            barcode += uChar.trim()
        }
        // A null event throws at the !! here.
        InputDevice.getDevice(event!!.deviceId)

        if (event.action == KeyEvent.ACTION_DOWN) {
            // Enter ends the scan: the overlay is toggled, the code is attached without a camera
            // rescan, and the label field is set back to the stored label or a generated one.
            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (isScannerScan) {
                    clickFilter()
                    attachScanCode(barcode, false)
                    barcode = ""
                    isScannerScan = false
                    if (isPopulateflag)
                        edtAutoPacketLabel!!.setText(packet?.label)
                    else
                        edtAutoPacketLabel!!.setText(getNewLabel())
                }
            }
        }

        if (event.deviceId > 0 && !event.isSystem) {
            preferences?.apply {
                if (this.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false).not()) {
                    // With the Bluetooth preference off, key events other than system keys from
                    // devices with an id above 0 never reach super, so views do not receive them.
                    return false
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun deletePhoto(photo: Photo) {
    }

    override fun setSelectedImageView(photo: Photo, isDialog: Boolean) {
    }

    override fun setSelectedPosition(position: Int) {
    }

    /**
     * Shared by all spinners. Its own unitVolChange and totalVolChange hide the activity's fields
     * of the same names.
     */
    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {

        var unitVolChange: Float? = null
        var totalVolChange: Float? = null
        // Set on touch so that only user-driven unit changes convert the entered values
        private var isTouch: Boolean = false
        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            when (parent.id) {
                // Weight spinner: after a touch, the weight is converted from oldWtUnit to the new
                // unit and shown with two decimals, and 0 clears it. A selection made from code
                // only updates wtUnit. Errors during conversion are ignored.
                R.id.spinnerPacketWtUnit -> {
                    if (parent.getItemAtPosition(pos) != null) {
                        wtUnit = Utils.getWtUnitInt(applicationContext, parent.getItemAtPosition(pos).toString())
                        try {
                            if (oldWtUnit <= 0)
                                oldWtUnit = wtUnit
                            if (isTouch) {
                                val wt = edtWt?.text?.toString()?.toFloatOrNull() ?: 0f
                                val changeFactorNet = convertWeight(wt, oldWtUnit, wtUnit)
                                if (changeFactorNet > 0.0) {
                                    edtWt!!.setText(String.format(Locale.ENGLISH, "%3.2f", changeFactorNet))
                                } else {
                                    edtWt!!.setText("")
                                }
                                oldWtUnit = wtUnit
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                // Volume spinner: after a touch, net and unit volume are converted from
                // oldNetVolUnit into the new unit. Setting these texts runs whatever watchers are
                // attached. The weight is written back with two decimals but otherwise unchanged.
                R.id.spinnerPacketNetVolUnit -> {
                    netVolUnit = Utils.getVolUnitInt(applicationContext, parent.getItemAtPosition(pos).toString())
                    if (oldNetVolUnit == -1)
                        oldNetVolUnit = netVolUnit
                    if (isTouch) {
                        val netvol = edtNetVol?.text?.toString()?.toFloatOrNull() ?: 0f
                        val unitvol = edtUnitVolume?.text?.toString()?.toFloatOrNull() ?: 0f
                        val wt = edtWt!!.text.toString().toFloatOrNull() ?: 0f
                        totalVolChange = convertVolume(netvol, oldNetVolUnit, netVolUnit).toFloat()
                        unitVolChange = convertVolume(unitvol, oldNetVolUnit, netVolUnit).toFloat()

                        oldNetVolUnit = netVolUnit
                        if (totalVolChange!! > 0.0F)
                            edtNetVol!!.setText(String.format(Locale.ENGLISH, "%3.2f", totalVolChange))
                        else
                            edtNetVol!!.setText("")
                        if (unitVolChange!! > 0.0F)
                            edtUnitVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", unitVolChange))
                        else
                            edtUnitVolume!!.setText("")
                        if (wt > 0.0F)
                            edtWt!!.setText(String.format(Locale.ENGLISH, "%3.2f", wt))
                        else
                            edtWt!!.setText("")
                    }
                }


                R.id.spinnerPacketAddOptions -> {
                    // Previous type, used to put the spinner back after the article screen is
                    // opened.
                    val boxType = packetType
                    packetType = Utils.getPacketTypeInt(this@PacketCreationActivity, spinnerAddOptions!!.selectedItem.toString())
                    if (packetType == 6)
                    {
                        addNewPackets()
                        // The new articles come back under request 4 into this form's packet, so
                        // the form goes back to the packet's type (add option at type - 1).
                        spinnerAddOptions.setSelection(boxType - 1)
                    }
                    // Changing the type clears the selection and loads packing types for the new
                    // type; refresh and reset then build the list and the form again.
                    if (!isPopulateflag)
                        edtAutoPacketLabel!!.setText(getNewLabel())
                    idArray = HashSet()
                    setVisibilityAndInvisibilityOfViews(packetType)
                    packingTypeList = surveyApp!!.mPackingTypeDataSource
                            .getAllPackingTypesAccToPacketType(packetType)

                    if (packingTypeList!!.isEmpty()) {
                        preferences!!.getInt("com.beldator.sa.survey.ApplicationMode", -1)
                    }
                    packingTypeAdapter = SpinnerWithLabelAdapter(this@PacketCreationActivity, packingTypeList!!, getString(R.string.packing_type))
                    spinnerPackingType!!.adapter = packingTypeAdapter as SpinnerAdapter?
                    if (packetType != 6)
                    {
                        val packetList = surveyApp!!.mPacketDataSource.getAllPacketAccToPacketType(jobId, packetType, 0L) as ArrayList<Packet>?
                    }else
                    {
                        val packetList = surveyApp!!.mPacketDataSource.getAllItems(jobId) as ArrayList<Packet>?
                    }


                    cftNetVol = 0f
                    idArray = HashSet()
                    refresh()
                    reset()
                }

                R.id.spinnerPackingType -> if (spinnerPackingType == null) {
                    spinnerPackingType!!.count
                }

                // Position 0 is ignored. Other room types are written straight into the in-memory
                // packet.
                R.id.spinnerRoomType -> if (parent.selectedItemPosition != 0) {
                    packet!!.roomType = spinnerRoomType!!.selectedItem.toString()
                }

                // Only the unit code changes; the chargeable weight value is not converted.
                R.id.spinnerChargeableWeightUnit -> {
                    wtNetUnit = Utils.getWtUnitInt(applicationContext, parent.getItemAtPosition(pos).toString())
                }
            }
            // Cleared after every selection, so a later selection made from code is not treated as
            // a touch.
            isTouch = false
        }

        override fun onNothingSelected(arg0: AdapterView<*>) {
            // With no selection, the touch mark and the pending volume conversions are dropped.
            isTouch = false
            totalVolChange=null
            unitVolChange=null
        }

        /**
         * Returning false lets the spinner still open on the touch.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            isTouch = true
            return false
        }
    }
}
