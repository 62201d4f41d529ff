package com.beldator.sa.execution

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.adapter.ArticleAdapter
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
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.db.PackingType
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.volInput
import com.beldator.sa.execution.utils.weightInput
import io.codetail.widget.RevealFrameLayout
import kotlin.jvm.internal.Ref

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
    ScannableCallback {

    private var jobId: Long = -1
    private var goodsTypeRemoteKey : Long = 0
    private lateinit var surveyApp: SurveyApp
    private lateinit var listPackets: RecyclerView
    private var packetType: Int = 0
    private var mListPacket: ArrayList<Packet>? = null
    private var mPacketDBadapter: PacketDBadapter? = null
    private lateinit var edtNetVol: EditText
    private lateinit var edtWt: EditText
    private lateinit var edtChargeableWt: EditText
    private lateinit var spinnerNetVolUnit: Spinner
    private lateinit var spinnerWtUnit: Spinner
    private lateinit var spinnerWtNetUnit: Spinner
    private lateinit var spinnerAddOptions: Spinner
    private var lytAddPacket: LinearLayout? = null
    private var spinnerPacketlbAdapter: ArrayAdapter<String>? = null
    private lateinit var manpowerListPacking: List<Manpower>
    private lateinit var edtManpower: MultiAutoCompleteTextView

    lateinit var edtOriginCondtn: com.google.android.material.textfield.MaterialAutoCompleteTextView
    private lateinit var edtDestCondtn: com.google.android.material.textfield.MaterialAutoCompleteTextView
    private var btnExpiryDate : DateButton? = null
    private lateinit var job: Job
    private var edtDescription: EditText? = null
    private lateinit var edtAutoPacketLabel: EditSpinner
    private lateinit var edtAddArticleName: MultiAutoCompleteTextView
    private lateinit var spinnerPackingType: Spinner
    private lateinit var spinnerPktStatus: Spinner
    private var packingTypeList: List<PackingType>? = null
    private var packingTypeAdapter: SpinnerWithLabelAdapter?= null
    private var edtOriginFloorNo: EditText? = null
    private var edtOriginSeatNo: EditText? = null
    private var edtDestFloorNo: EditText? = null
    private var edtDestSeatNo: EditText? = null
    private var preferences: SharedPreferences? = null
    private var packet: Packet? = null
    private var txtExpandCollapsePacket: TextView? = null
    private var txtExpandCollapsImage: TextView? = null
    private var isPacketExpand = false
    private var layoutPacketDesc: Group? = null
    private var lytPacketBodyViewToHide: Group?= null
    private var defaultVolUnit = 0
    private var defaultWtUnit = 0
    private var btnCloseScanning: MaterialButton? = null
    private var isInsidePacket: Boolean = false

    private var lytFloorAndSeat: LinearLayout? = null
    private var txtLBHUnit: EditText? = null
    private var txtPacketL: EditText? = null
    private var txtPacketB: EditText? = null
    private var txtPacketH: EditText? = null
    private var chkValuable: CheckBox? = null
    private var txtNetVolume: TextView? = null
    private lateinit var btnReplace: MaterialButton

    private var missingPacketIndex: ArrayList<Int>? = null
    private var edtUnitVolume: EditText? = null
    private var edtNoOfPacket: EditText? = null
    private var chkNoVolume: CheckBox? = null
    private var showInfo: Boolean = false
    private var newPacketFlag = false
    private var isUpdateFromViewPacket = false
    private var isWarehouse = false

    private lateinit var radioPackets: RadioButton
    private lateinit var radioGroupSwitch: RadioGroup
    private lateinit var tbIsMultiple: AppCompatToggleButton
    private var tbIsDivide: AppCompatToggleButton? = null
    private var density: Float? = null
    private lateinit var spinnerMultiHandymanServices: MultiSelectionSpinner
    var photosAdapter: PhotosAdapter? = null
    private var lytDestCondtn: TextInputLayout?= null
    private var lytSwitch: Group?= null
    private lateinit var btnScanLabel: AppCompatImageButton
    private lateinit var lytPacketNetVolAndWt: LinearLayout
    private lateinit var spinnerRoomType:Spinner
    private var packetId: Long = 0
    val photos = ArrayList<Photo>()
    private lateinit var lytScannerDevice : RevealFrameLayout
    private var scannerIo: TextInputEditText? = null
    private var lytExpiryDate: LinearLayout? = null
    private var roomTypeAdapter : ArrayAdapter<String>? = null
    private var roomNames : ArrayList<String>?= null
    private var alreadySelectedIds : ArrayList<Int>? = null
    private var packingType: String? = null
    private var isPopulateflag = false
    private var readOnly = false

    // Recalculates the net volume once a volume or weight field loses focus
    private val focusListener = View.OnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
            // Blank or unparsable text counts as 0.
            setCftNetVol(edtNetVol.text.toString().toFloatOrNull() ?: 0f)
        }
    }

    /**
     * Expects intent extras: job is assigned only inside the extras block, and job.missingPacket
     * and job.jobEnquiry are read afterwards. Views are bound before extras are read, so
     * packetType, jobId and packetId may still be overwritten below.
     */
    private fun init() {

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
        // Dimension fields start at "0.0" and are hidden.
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
        // For a new packet the flag is only logged. For an existing packet, isValuableItem is
        // written as 1 or 0 and saved at once via updatePacket. The list is refreshed only when
        // showInfo is false.
        chkValuable!!.setOnCheckedChangeListener { _, isChecked ->
            lytExpiryDate!!.visibility = if (isChecked)
                View.VISIBLE else View.INVISIBLE

            if (newPacketFlag) {
                println("CheckBox new packet "+isChecked)
            } else {
                println("show info "+showInfo)
                if (packet != null) {
                    packet!!.isValuableItem = if (isChecked)
                        1 else 0
                    packet!!.updatePacket(this, "valuable")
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
        scannerIo?.let {
            // Done with text processes the scan and consumes the action. Done with empty text
            // shows an error and returns false.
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

        // Default type comes from the add option selected at start. An explicit "packetType" extra
        // overrides it.
        packetType = Utils.getPacketTypeInt(this,spinnerAddOptions.selectedItem.toString())

        val spinnerItemUnitList = resources.getStringArray(R.array.vol_units).toMutableList()

            val arrayAdapter = ArrayAdapter(
            this,
            R.layout.spinner_text_view,
                spinnerItemUnitList
            )

        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        spinnerNetVolUnit.adapter = arrayAdapter

        val conditions = surveyApp.mPacketConditionDataSource.getAllPacketActiveConditionsString()

        // Two adapters over the same conditions list, so filtering in one field does not change
        // the suggestions shown in the other.
        val adapter1 = ArrayAdapter(this,
            R.layout.support_simple_spinner_dropdown_item, conditions)
        val adapter2 = ArrayAdapter(this,
            R.layout.support_simple_spinner_dropdown_item, conditions)

        edtDestCondtn.setAdapter(adapter1)
        edtOriginCondtn.threshold=0
        edtOriginCondtn.setOnItemClickListener { adapterView, view, i, l ->
            if(edtOriginCondtn.text.isNotEmpty()) {
                removeOriginConditionCodeArticle()
                mPacketDBadapter!!.notifyDataSetChanged()
            }
        }
        edtOriginCondtn.setAdapter(adapter2)
        edtDestCondtn.threshold= 0
        edtDestCondtn.setOnItemClickListener{ adapterView, view, i, l ->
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

        btnPacketImages.setOnClickListener {
            val intent = Intent(this, MoveRequestCameraActivity::class.java)
            intent.putExtra("jobId", jobId)
            intent.putExtra("packetId", packetId)
            startActivityForResult(
                intent,
                TaskFragmentViewer.REQ_SHOOT_PICTURES_FOR_PKT
            )
        }

        listPackets.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Only reacts to user drags (state 1 is RecyclerView.SCROLL_STATE_DRAGGING). Because
            // state is reset to 0 after every onScrolled, only the first scroll step of a drag
            // toggles the body: a drag with dy > 0 collapses an expanded body, and one with dy < 0
            // expands a collapsed one.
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

        // true means the photo strip is currently hidden, so the next click shows it.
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

        val spinnerItemWtList = resources.getStringArray(R.array.unit_wt).toMutableList()


        val arrayAdapter1 = ArrayAdapter(
            this@PacketCreationActivity,
            R.layout.spinner_text_view,
            spinnerItemWtList
        )

        arrayAdapter1!!.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)


        spinnerWtUnit.adapter = arrayAdapter1
        // Both weight spinners share one adapter, so a position means the same unit in each.
        spinnerWtNetUnit.adapter = arrayAdapter1

        // Stored volume unit codes map to spinner positions 3→0, 4→1, 13→2 and 16→3, and any other
        // code selects 0. For weight, code 14 selects position 0 and every other code selects 1.
        defaultVolUnit = preferences!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        defaultWtUnit = preferences!!.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)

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

        val extras = intent.extras
        if (extras != null) {
            // Bundle.getLong returns 0 for a missing key, so an absent "jobId" sets jobId to 0
            // rather than keeping -1. An absent "id" leaves packetId at 0, which marks a new
            // packet.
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

            job = surveyApp.mJobDataSource.getJob(jobId)
            // A fresh Packet is created only for packetId 0. The status branch near the end
            // dereferences packet for every packetId <= 0.
            if (packetId == 0L) {
                packet = Packet()
            }

            readOnly = extras.getBoolean("readOnly")
            showInfo =  extras.getBoolean("showInfo", false)

            newPacketFlag = extras.getBoolean("newPacketFlag")
            isUpdateFromViewPacket = extras.getBoolean("editFromViewPacket")
            isWarehouse = extras.getBoolean("isWarehouse")

            // Maps an incoming "spinnerposition" of 4 to add option index 3 and 3 to index 2.
            // Other values keep the default selection.
            if (extras.getInt("spinnerposition") == 4) {

                spinnerAddOptions.setSelection(3)
            } else if (extras.getInt("spinnerposition") == 3) {
                spinnerAddOptions.setSelection(2)
            }
        }

        edtAutoPacketLabel.isEditable = false
        missingPacketIndex = job.missingPacket

        // The replace button appears only when the job has missing packet numbers. It is hidden
        // again further down for an existing packet.
        if (missingPacketIndex!!.size > 0) {
            btnReplace.visibility = View.VISIBLE
        } else {
            btnReplace.visibility = View.GONE
        }

        spinnerPacketlbAdapter = ArrayAdapter(
            this, R.layout.support_simple_spinner_dropdown_item
        )

        btnReplace.setOnClickListener {
            val dynamicLabelsForSpinner = resources.getStringArray(R.array.packet_labels)
            val popupMenu =
                PopupMenu(it.context, it)
            // Only the first four missing packet numbers become menu items, and any further
            // entries are ignored. Each item uses the packet number as both id and order, so
            // item.order gives the number back. For example, missing [2, 5] gives items ordered 2
            // then 5, and tapping the second returns replacePkt = 5.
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

            // Hands the chosen packet number back to the caller as "replacePkt" with RESULT_OK and
            // closes this screen without saving anything here.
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
        manpowerListPacking = surveyApp.mManPowerDataSource.getAllManpower(jobId)
        // This local list shadows the field of the same name and holds only the names. Every
        // Manpower entry must have a non-null name.
        val manpowerListPacking: MutableList<String> = ArrayList()
        for (m in this.manpowerListPacking) {
           manpowerListPacking.add(m.name!!)
        }
        val adapter5 = ArrayAdapter(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            manpowerListPacking
        )

        edtManpower.setAdapter(adapter5)
        // Comma tokenizing allows several manpower names in one field.
        edtManpower.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())
        edtManpower.threshold=0
        // Returning false lets normal touch handling such as focus and cursor placement run after
        // the dropdown is forced open.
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



        // Packet status only applies to an existing packet.
        if (packetId == 0L) {
            findViewById<TextView>(R.id.pktststus)!!.visibility = View.GONE
            findViewById<AppCompatSpinner>(R.id.spinner_pktstatus)!!.visibility = View.GONE
        } else {
             btnReplace.visibility = View.GONE
        }

        // Destination condition is shown only when jobEnquiry exists and its job_type is 3 or 1.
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

        // From here on, jobEnquiry and its goods_type must be non-null.
        val typeKey = surveyApp.mGoodsTypeDataSource.getGoodsTypeKey(job.jobEnquiry!!.goods_type!!)
        roomNames =  surveyApp.mRoomTypeDataSource.getRoomTypeAccToGoods(typeKey)
        goodsTypeRemoteKey = surveyApp.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!)

        // Floor and seat inputs are shown only for goods type remote key 2, and otherwise keep
        // their layout visibility.
        if(goodsTypeRemoteKey != 4L && goodsTypeRemoteKey == 2L){
            lytFloorAndSeat!!.visibility = View.VISIBLE
        }
        if(roomNames != null){
             roomTypeAdapter =  SpinnerWithLabelAdapter(this,roomNames!!, getString(R.string.room_type))
            spinnerRoomType.adapter = roomTypeAdapter
        }

        // The handyman selector and its frame are hidden for service types 12, 7 and 11, and shown
        // for all others.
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
        spinnerMultiHandymanServices.setItems(surveyApp.mHandymanDataSource.allHandyMen)
        spinnerMultiHandymanServices.clearAllSelection()

        val transport_type = job.jobEnquiry!!.transport_type
        // The net weight row is shown only for transport_type 2. Otherwise the weight row gets
        // fixed margins of 40, 10, 40 and 2, which setMargins takes as pixels.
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

        // Density by transport_type: 3 reads the ship preference (default 6.5). Any other value
        // except 0, 1 and 4 reads the air preference (default 11.6). 0, 1 and 4 read the road
        // preference (default 6.5). An unparsable stored string falls back to the same default, so
        // type 2 with a stored "abc" gives 11.6.
        density = if(transport_type == 3){
            preferences!!.getString("com.beldator.sa.survey.DefaultShipDensity", "6.5")!!.toFloatOrNull() ?: 6.5f
        }else if(transport_type != 0 && transport_type != 1 && transport_type != 4){
            preferences!!.getString("com.beldator.sa.survey.DefaultAirDensity", "11.6")!!.toFloatOrNull() ?: 11.6f
        }else{
            preferences!!.getString("com.beldator.sa.survey.DefaultWtRoadDensity", "6.5")!!.toFloatOrNull() ?: 6.5f
        }

        radioGroupSwitch.setOnCheckedChangeListener{ radioGroup, i ->
            run {
                setVisibilityAndInvisibilityOfViews(packetType)
            }
        }

        edtNetVol.onFocusChangeListener = focusListener
        // On leaving the unit volume field for an existing packet: if the net volume unit is at
        // position 3, the value is passed through Utils.convertLToCF, rounded to 3 decimals, and
        // the unit spinner moves to position 0. setText also fires the net volume text watcher, so
        // setCftNetVol can run twice here.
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

                setCftNetVol(
                    edtNetVol.text.toString().toFloatOrNull() ?: 0f
                )
            }
        }

        // Same conversion as the unit volume field, but it runs on gaining focus, also for new
        // packets, and does not call setCftNetVol directly.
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
        btnScanLabel.setOnClickListener {
            scanningDevice()
        }
        setVisibilityAndInvisibilityOfViews(packetType)
        // packetId <= 0 loads the packing list with 0 as the last argument. Otherwise the list is
        // loaded by packet type with this packetId.
        mListPacket = if (packetId <= 0) surveyApp.mPacketDataSource.getAllPacketForPacking(jobId, packetType,0) else
            surveyApp.mPacketDataSource.getAllPacketAccToPacketType(jobId,packetType,packetId)

        if (packetId > 0) {
            populateView(packetId)
        } else {

            // New packet: status position 0 for Available and 1 for Delivered. A delivered packet
            // tied to a delivery note (deliveryNoteId > 0) cannot have its status changed. Any
            // other status hides the status widgets.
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

        edtOriginCondtn.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Any exception from showDropDown is ignored so typing is never interrupted.
                try{edtOriginCondtn!!.showDropDown()}
                catch (e: Exception){}
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // mPacketDBadapter may still be null when this fires, so the refresh is guarded.
                if(s.toString().length >= 1){
                    removeOriginConditionCodeArticle()
                    if(mPacketDBadapter!=null)
                        mPacketDBadapter!!.notifyDataSetChanged()
                }
            }
        })

        edtAddArticleName.addTextChangedListener (object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                try { edtAddArticleName!!.showDropDown()}
                catch (e: Exception){e.printStackTrace()}
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                try {
                    val input = s.toString()
                    // Clearing the article text also clears the tag set on the field.
                    if (input.isEmpty()) {
                        edtAddArticleName!!.setTag(null)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun afterTextChanged(s: Editable?) {
                if(s.toString().length > 0){
                    // Article edits clear the destination condition code the same way destination
                    // condition edits do.
                    removeDestConditionCodeArticle()

                    if(mPacketDBadapter!=null)
                        mPacketDBadapter!!.notifyDataSetChanged()
                }
            }
        })
        val itemTypes = surveyApp.mMasterItemDataSource.allMasterItems
        val itemTypeLs: MutableList<String> = ArrayList()
        for (t in itemTypes) {
            itemTypeLs.add(t.name)
        }

        // Jobs with a survey suggest that survey's articles. Otherwise all master item names are
        // offered.
        if(job.surveyId > 0) {
            val adapter3 = ArticleAdapter(this, job.surveyId)
            edtAddArticleName.setAdapter(adapter3)
            edtAddArticleName.threshold=0
        }
        else{
            val adapter1 = ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                itemTypeLs
            )
            edtAddArticleName.setAdapter(adapter1)
            edtAddArticleName.threshold=0
        }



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

        refreshAdapter()

        //packing type listener

        spinnerPackingType.setOnTouchListener { view, motionEvent ->
             val spinner = view as Spinner
            // The dropdown opens only when packing types exist. Otherwise an alert is shown
            // instead.
            if(packingTypeAdapter!!.count > 0){spinner.performClick()}
            else{
                Utils.alertDialog(this,getString(R.string.msg_no_packing_item_error))
            }
             false
        }
        txtNetVolume!!.setOnClickListener{
            setCftNetVol(edtNetVol.text.toString().toFloatOrNull() ?: 0f)
            edtNetVol!!.onTextContextMenuItem(android.R.id.selectAll)
        }
        // Same filters as set during binding.
        edtNetVol.filters = volInput
        edtNetVol.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                setCftNetVol(s.toString().toFloatOrNull() ?: 0f)
            }

        })
        tbIsMultiple.setOnCheckedChangeListener { _, _ ->
            setVisibilityAndInvisibilityOfViews(packetType)
        }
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

        // Setting isChecked fires the listener above, which zeroes the volume and weight fields
        // when true. A null packet leaves the box unchecked.
        chkNoVolume!!.isChecked = packet?.isNoVolume == 1
        if (packet?.isNoVolume == 1) {
            lytPacketNetVolAndWt!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.lytWtAndChargbleWt).visibility = View.GONE


        }

        if(spinnerPackingType.selectedItem != null)
            // packingType stays null when the spinner has no selection.
            packingType = spinnerPackingType.selectedItem.toString()

            // Not nested in the selection check above: this runs whether or not a packing type is
            // selected. A new label is generated only while isPopulateflag is false.
            if (!isPopulateflag) {
                edtAutoPacketLabel.text = getNewLabel()
            }
    }
    
}
