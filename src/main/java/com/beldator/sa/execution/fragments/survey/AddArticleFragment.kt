/*
 * Shows a form for entering one article of a job, either a new one or an existing packet loaded by
 * packetId, and saves it through the app's packet data source. init binds the views and fills the
 * spinners and autocomplete fields. It then sets defaults from SharedPreferences and, when
 * editing, copies the stored packet in through populateView. While the user types, focus-gated
 * text watchers keep volume and weight in step through the density, and the unit spinners rescale
 * the shown value when the user picks a unit. createItem validates the form, copies it into the
 * shared packet field and either creates one or more packets or updates the loaded one. State
 * shared across these steps is held in packet, photos, scanId, itemVolUnit and the NoVolume
 * preference, which onPause also copies to the job.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.AddArticleBottomTabActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.AutocompleteMasterItemAdapter
import com.beldator.sa.execution.adapter.PacketConditionAutoCompleteAdapter
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.customWidgets.LengthBreadthHeightDialog
import com.beldator.sa.execution.customWidgets.MultiSelectionSpinner
import com.beldator.sa.execution.customWidgets.PlusMinusWidget
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.getVolInput
import com.beldator.sa.execution.utils.getOtherMaxInput
import com.beldator.sa.execution.utils.convertVolumeToWeight
import com.beldator.sa.execution.utils.convertWeightToVolume
import com.beldator.sa.execution.utils.Utils

import java.util.Locale

/**
 * Fragment for adding a new article to a job or updating an existing one.
 */
class AddArticleFragment : androidx.fragment.app.Fragment(), PhotosAdapter.PhotoAdapterCallBack {

    private lateinit var edtItemQuantity: PlusMinusWidget
    private lateinit var chkNoVolume: CheckBox
    private lateinit var edtItemLBHUnit: EditText
    lateinit var photosAdapter: PhotosAdapter
    /**
     * Backing list for rvPhotos. The ImageCreator callback and populateView add to it, createItem
     * copies it into the packet, and reset empties it. Each change is followed by
     * notifyDataSetChanged on photosAdapter.
     */
    val photos = ArrayList<Photo>()
    private var roomNames: ArrayList<String>? =
        null //  Name list of roomtype availble in local database
    private lateinit var pref: SharedPreferences
    private var imageCreator: ImageCreator? = null
    private var menuSave: MenuItem? = null
    /**
     * Read from the packetType argument. 0 gives the plain item form. 6 enables the packed-by
     * spinner, makes the label required and marks the saved packet as direct. Any other value
     * keeps the direct-item titles but gets an empty label prefix from getNewLabel.
     */
    private var packetType: Int = 0 //property of packet

    /**
     * 0 means save creates new packets and clears the form. A value above 0 makes init load that
     * packet, and makes save update it and close the activity.
     */
    private var packetId: Long = 0
    private var isSingleImage = false
    private var isMultipleImg: Boolean = false

    private lateinit var spinnerItemVolUnit: Spinner
    private lateinit var spinnerItemWtUnit: Spinner
    private lateinit var spinnerMultiHandymanServices: MultiSelectionSpinner  // for multiple handyman selection
    private lateinit var edtItemName: AutoCompleteTextView
    private lateinit var edtOriginCondtn: AutoCompleteTextView
    private lateinit var edtDestCondtn: AutoCompleteTextView
    private lateinit var edtDescription: EditText
    private lateinit var edtItemDensity: EditText
    private lateinit var edtItemVolume: EditText
    private lateinit var edtItemL: EditText
    private lateinit var edtItemB: EditText
    private lateinit var edtItemH: EditText
    /**
     * Set only by ItemSelectedListener from the volume spinner's text, and written to netVolUnit
     * on save. It stays 0 until that listener has run at least once.
     */
    private var itemVolUnit: Int = 0
    /**
     * Set by ItemSelectedListener to choose the conversion direction. createItem reads the weight
     * unit from the spinner text instead of this field.
     */
    private var itemWtUnit: Int = 0
    private lateinit var edtItemWeight: EditText
    private lateinit var lblItemVolume: TextView
    private lateinit var edtAutoPacketLabel: EditText
    private lateinit var spinnerRoomtype: Spinner
    private lateinit var layoutPacketCondition: LinearLayout
    private lateinit var btnScanLabel: ImageButton
    private lateinit var lytPacketLabel: LinearLayout
    private lateinit var lytPackedBy: LinearLayout

    private lateinit var lytVolWt: LinearLayout //ll volume and weight, which comes under density
    private lateinit var spinnerMultiselctManpwr: MultiSelectionSpinner
    private var manpowerListPacking: List<Manpower>? = null
    private lateinit var packRoomType: LinearLayout
    private lateinit var lytPacketNetVolAndWt: LinearLayout
    private lateinit var lytDensityHide: LinearLayout
    private lateinit var mActivity: AddArticleBottomTabActivity
    private var roomTypeAdapter: ArrayAdapter<String>? = null
    private lateinit var surveyApp: SurveyApp
    /**
     * Holds the trimmed code accepted by setActivityResult. It is stored on the packet only for
     * packet type 6 and is cleared after every successful save.
     */
    private var scanId: String = ""
    private var isDamagedPacket: Boolean? = false
    override fun setSelectedImageView(photo: Photo, isDialog: Boolean) {
    }

    override fun deletePhoto(photo: Photo) {
    }

    override fun setSelectedPosition(position: Int) {
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.lyt_add_single_item, container, false)
        init(view)
        return view
    }


    /**
     * Attached only while the density field has focus, so a change in density recomputes the
     * weight from the current volume.
     */
    private val densityWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            calculateItemWeight()

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * This method call when focus changed of text at weight_txt or vol_txt and density
     * @param hasFocus
     */
    private val focusListener: View.OnFocusChangeListener =
        View.OnFocusChangeListener { view, hasFocus ->
            val manualEntry =
                pref.getBoolean("com.beldator.sa.survey.IsAutocalculateVolumeWeight", false)

            // Each of the three fields has its watcher only while it holds focus, so only the
            // field being typed in drives a recalculation. When volume is typed,
            // calculateItemWeight writes the weight field, which has no watcher at that moment, so
            // calculateVolume does not run in turn and the two fields do not rewrite each other in
            // a loop.
            when (view?.id) {
                R.id.txtItemVolume -> {
                    if (hasFocus) {
                        edtItemVolume.addTextChangedListener(volTextWatcher)
                    } else {
                        edtItemVolume.removeTextChangedListener(volTextWatcher)
                    }
                }
                R.id.txtItemWeight -> {

                    if (hasFocus) {

                        edtItemWeight.addTextChangedListener(weightWatcher)
                    } else {
                        edtItemWeight.removeTextChangedListener(weightWatcher)
                    }
                }
                R.id.txtItemDensity -> {
                    if (hasFocus) {
                        edtItemDensity.addTextChangedListener(densityWatcher)
                    } else {
                        edtItemDensity.removeTextChangedListener(densityWatcher)

                    }
                }
            }

        }

    /**
     * Stores the parsed volume as a Float in the field's tag, using 0.0f for empty or non-numeric
     * text, and then recomputes the weight from it.
     */
    private val volTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: android.text.Editable?) {
            edtItemVolume.tag =

                s.toString().toFloatOrNull() ?: 0.0f

            calculateItemWeight()

        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }

    }

    /**
     * Mirror of volTextWatcher for the weight field. It tags the parsed weight and derives the
     * volume from weight and density.
     */
    private val weightWatcher = object : TextWatcher {
        override fun afterTextChanged(s: android.text.Editable?) {
            edtItemWeight.tag = s.toString().toFloatOrNull() ?: 0.0f
            calculateVolume()

        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }

    }


    /**
     * Runs from onCreateView. The order of its steps matters. pref must be assigned before
     * getNewLabel and the density defaults read it. populateView must run after the room-type
     * adapter, manpowerListPacking and the unit spinners exist, because it selects positions in
     * all of them.
     */
    private fun init(view: View) {

        chkNoVolume = view.findViewById<View>(R.id.chkNoVolume) as CheckBox
        lytPacketNetVolAndWt = view.findViewById<View>(R.id.layoutVolWt) as LinearLayout
        lytDensityHide = view.findViewById<View>(R.id.lytDensityHide) as LinearLayout
        lytPackedBy = view.findViewById<View>(R.id.lytPacked_direct) as LinearLayout
        packRoomType = view.findViewById<View>(R.id.pack_room_type) as LinearLayout
        spinnerMultiselctManpwr =
            view.findViewById<View>(R.id.spinnerMultiselctManpwr) as MultiSelectionSpinner
        edtDescription =
            view.findViewById<View>(R.id.edtPacketDescription) as EditText
        edtAutoPacketLabel =
            view.findViewById<View>(R.id.edtAutoPacketLabel) as EditText
        edtItemName = view.findViewById<View>(R.id.txtItemName) as AutoCompleteTextView

        edtOriginCondtn =
            view.findViewById<View>(R.id.edtOriginCondition) as AutoCompleteTextView
        edtDestCondtn =
            view.findViewById<View>(R.id.edtDestinationCondition) as AutoCompleteTextView
        edtItemQuantity =
            view.findViewById<View>(R.id.widgetPlusMinusItem) as PlusMinusWidget
        edtItemVolume = view.findViewById<View>(R.id.txtItemVolume) as EditText
        edtItemWeight = view.findViewById<View>(R.id.txtItemWeight) as EditText
        lblItemVolume = view.findViewById<View>(R.id.lblItemVolume) as TextView
        spinnerItemVolUnit = view.findViewById<View>(R.id.spinnerVolUnit) as Spinner
        spinnerItemWtUnit = view.findViewById<View>(R.id.spinnerWeightUnit) as Spinner
        spinnerRoomtype = view.findViewById<View>(R.id.spinnerRoomType) as Spinner
        edtItemDensity = view.findViewById<View>(R.id.txtItemDensity) as EditText
        edtItemL = view.findViewById<View>(R.id.txtItemL) as EditText
        edtItemB = view.findViewById<View>(R.id.txtItemB) as EditText
        edtItemH = view.findViewById<View>(R.id.txtItemH) as EditText
        edtItemLBHUnit = view.findViewById<View>(R.id.txtItemLBHUnit) as EditText
        layoutPacketCondition = view.findViewById<View>(R.id.layoutPacketCondition) as LinearLayout
        lytVolWt = view.findViewById<View>(R.id.layoutVolWt) as LinearLayout  //density layout in which volume and weight comes under
        btnScanLabel = view.findViewById<View>(R.id.btnAttachLabel) as ImageButton
        lytPacketLabel = view.findViewById<View>(R.id.lyt_packet_label) as LinearLayout
        spinnerMultiHandymanServices = view.findViewById<View>(R.id.multiHandymanSpinner) as MultiSelectionSpinner
        // The host activity must be AddArticleBottomTabActivity. Any other host makes this cast
        // throw ClassCastException.
        mActivity = activity as AddArticleBottomTabActivity
        surveyApp = requireActivity().applicationContext as SurveyApp
        setHasOptionsMenu(true)
        val rvPhotos =
            view.findViewById<View>(R.id.rvPhotos) as RecyclerView
        val layoutManagerPhotos = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvPhotos.layoutManager = layoutManagerPhotos
        photosAdapter = PhotosAdapter(requireContext(), photos, this, false, false)
        rvPhotos.adapter = photosAdapter

        val wt_unit: Array<String> = resources.getStringArray(R.array.unit_wt)
        val wt_unit_list: List<String> = wt_unit.toList()
        // Creating adapter for spinner
        val dataAdapter_wt = ArrayAdapter<String>(
            requireActivity(), R.layout.spinner_text_view, wt_unit_list
        )

        // Drop down layout style - list view with radio button
        dataAdapter_wt
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // attaching data adapter to spinner
        spinnerItemWtUnit.adapter = dataAdapter_wt



        //Initlise the Handyman Mutliselect selection Spinner
        var emptyText = getString(R.string.select_handyman)
        spinnerMultiHandymanServices.setPlaceHolder(emptyText)
        // populateView splits the stored handyman text on this same character to restore the
        // selection.
        spinnerMultiHandymanServices.setSeparator("|")
        spinnerMultiHandymanServices.setItems(surveyApp.mHandymanDataSource.getAllHandyMen())
        spinnerMultiHandymanServices.clearAllSelection()


//        Set Filters TextChangedListner
        edtItemVolume.filters = getVolInput()
        edtItemVolume.tag = null //null value text and 0 as float are not same
        // The job for mActivity.jobId, its enquiry and its goods type must all be present. Any of
        // them being null throws here.
        val job: Job? = (surveyApp.mJobDataSource.getJob((mActivity.jobId)))
        val goodsType: String? = job!!.jobEnquiry!!.goods_type
        this.roomNames =
            surveyApp.mRoomTypeDataSource.getRoomTypeAccToGoods(
                surveyApp.mGoodsTypeDataSource.getGoodsTypeKey(
                    goodsType!!
                )
            )

        // With no room names the spinner gets no adapter, and populateView skips room matching.
        if (this.roomNames != null) {
            this.roomTypeAdapter = ArrayAdapter<String>(
                requireActivity(),
                android.R.layout.simple_dropdown_item_1line,
                this.roomNames!!
            )
            this.roomTypeAdapter!!
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerRoomtype.adapter = this.roomTypeAdapter
        }

        val conditionAdapter = PacketConditionAutoCompleteAdapter(
            requireActivity()
        )
        edtDestCondtn.setAdapter(conditionAdapter)
        edtOriginCondtn.setAdapter(conditionAdapter)
        edtOriginCondtn.threshold = 0
        edtDestCondtn.threshold = 0

//         ActionBar as back button and back button working
        mActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mActivity.supportActionBar!!.setHomeButtonEnabled(true)

        // Shared preference initilzation for user created prefix
        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", 0) // 0 - for private mode

        // Getting packetID and packetType from calling acitvity as extra receving from calling acitvity
        if (arguments != null) {
            // Missing arguments leave both values at 0, which means a new plain item.
            packetId = requireArguments().getLong("packetId", 0)
            packetType =
                requireArguments().getInt("packetType", 0)
        }

        // Setting title String with respective packetType
        if (packetType == 0) {
            // Packet type 0 hides the scan button and the label row and uses the add-item title.
            // Every other type keeps them and chooses the add or update direct title by whether
            // packetId is 0.
            hideDirectPacketFields()
            requireActivity().title =
                getString(R.string.add_item)

        } else {
            if (packetId == 0L) {
                requireActivity().title =
                    getString(R.string.add_direct_item)
            } else {
                requireActivity().title =
                    getString(R.string.update_direct_item)
            }
        }

        // The job's manpower list is kept in a field because populateView maps stored ids back to
        // positions in it, and getManpowerIds maps selected positions to ids. Every entry must
        // have a non-null name.
        manpowerListPacking = surveyApp.mManPowerDataSource
            .getAllManpower(mActivity.jobId)
        val manPowerListPacking: ArrayList<String> = ArrayList()
        for (myLabel in manpowerListPacking!!) {
            manPowerListPacking.add(myLabel.name!!)
        }
        // The packed-by row appears only for packet type 6 and only when the job has at least one
        // manpower entry; otherwise the spinner is disabled and hidden.
        if (manPowerListPacking.size > 0 && packetType == 6) {
            spinnerMultiselctManpwr.isEnabled = true
            spinnerMultiselctManpwr.setItems(manPowerListPacking)
            lytPackedBy.visibility = View.VISIBLE
        } else {
            spinnerMultiselctManpwr.isEnabled = false
            lytPackedBy.visibility = View.GONE
        }
        spinnerMultiselctManpwr.clearAllSelection()
        // Returning false leaves touch handling to the spinner itself.
        spinnerMultiselctManpwr.setOnTouchListener { _, _ -> false }
        spinnerMultiselctManpwr.setListener(object : MultiSelectionSpinner.OnMultipleItemsSelectedListener {
            override fun selectedIndices(indices: List<Int>) {


            }

            override fun selectedStrings(strings: List<String>) {

            }
        })
        // TextWatcher on Volume, Weight, Density  on focused
        edtItemVolume.onFocusChangeListener = focusListener
        edtItemWeight.onFocusChangeListener = focusListener
        edtItemDensity.onFocusChangeListener = focusListener

        // Proposes the next label for this packet type. populateView replaces it with the stored
        // label when editing.
        edtAutoPacketLabel.setText(getNewLabel(packetType))

        // Initilizing adapter as it declared to edittext for autocomplete of itemName edittext
        val suggestionsToAutoComplete = AutocompleteMasterItemAdapter(
            requireActivity(),
            this.edtItemName,
            setValuesFromAutocomplete
        )
        this.edtItemName.setAdapter(suggestionsToAutoComplete)

        // Density setting according to Transoport Type
        val transportType = job.jobEnquiry!!.transport_type
        // The default density depends on the enquiry's transport type. 3 reads the ship key, 0, 1
        // and 4 read the road key, and every other value reads the air key. Each key has its own
        // fallback text.
        if (transportType == 3) {
            edtItemDensity
                .setText(
                    pref.getString(
                        "com.beldator.sa.survey.DefaultShipDensity",
                        "6.5"
                    )
                )
        } else if (transportType == 0 || transportType == 1 || transportType == 4) {
            edtItemDensity
                .setText(
                    pref.getString(
                        "com.beldator.sa.survey.DefaultWtRoadDensity",
                        "6.5"
                    )
                )
        } else {
            edtItemDensity.setText(
                pref.getString(
                    "com.beldator.sa.survey.DefaultAirDensity",
                    "11.6"
                )
            )
        }
        edtItemDensity.isEnabled = true

        val volUnit: Array<String> = resources.getStringArray(R.array.vol_units)
        val vol_unit_list:List<String> = volUnit.toList()
        val dataAdapter_vol = ArrayAdapter<String>(
            requireActivity(), R.layout.spinner_text_view,
            vol_unit_list
        )
        dataAdapter_vol
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerItemVolUnit.adapter = dataAdapter_vol
        // Maps the stored default volume unit code to a spinner position: 3 to 0, 4 to 1, 13 to 2
        // and 16 to 3. Any other code selects position 0.
        val defaultVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        if (defaultVolUnit == 3) {
            spinnerItemVolUnit.setSelection(0)
        } else if (defaultVolUnit == 4) {
            spinnerItemVolUnit.setSelection(1)
        } else if (defaultVolUnit == 13) {
            spinnerItemVolUnit.setSelection(2)
        } else if (defaultVolUnit == 16) {
            spinnerItemVolUnit.setSelection(3)
        } else {
            spinnerItemVolUnit.setSelection(0)
        }

        // Weight unit code 5 selects position 1. Every other code, including the fallback 14,
        // selects position 0.
        if (pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5) {
            spinnerItemWtUnit.setSelection(1)
        } else {
            spinnerItemWtUnit.setSelection(0)
        }
        // For an existing packet the stored values replace the defaults set above. A new packet
        // hides the destination condition field.
        if (packetId > 0) populateView(packetId) else edtDestCondtn.visibility = View.GONE
        // lytVolWt and lytPacketNetVolAndWt are bound to the same view, so this hides the block
        // that the NoVolume checkbox also toggles.
        val npv = pref.getBoolean("com.beldator.sa.survey.NoVolume", false)
        if (npv) {
            edtItemVolume.setText("")
            lytVolWt.visibility = View.GONE //when npv checked then Vol and Wt layout gone, There is parent layout : LinearLayout of packet details
        }


        edtItemDensity.filters = getOtherMaxInput().invoke(3)
        this.btnScanLabel.setOnClickListener { this.mActivity.scanQR(1) }
        // One ItemSelectedListener serves as both touch and selection listener for both unit
        // spinners. The touch flag is how it tells a user's pick from a setSelection call in code.
        this.spinnerItemVolUnit.setOnTouchListener(itemSelectedListener)
        this.spinnerItemWtUnit.setOnTouchListener(itemSelectedListener)
        this.spinnerItemVolUnit.onItemSelectedListener = itemSelectedListener
        this.spinnerItemWtUnit.onItemSelectedListener = itemSelectedListener
        // Opens the dimensions dialog with the current length, breadth, height and unit. Its
        // result comes back in onActivityResult under REQUEST_LBH.
        this.lblItemVolume.setOnClickListener {
            val intent = Intent()
            intent.setClass(
                requireActivity(),
                LengthBreadthHeightDialog::class.java
            )
            intent.putExtra("id", edtItemVolume.id)
            intent.putExtra("spnId", spinnerItemVolUnit.id)
            intent.putExtra("txtPacketL", edtItemL.text.toString())
            intent.putExtra("txtPacketB", edtItemB.text.toString())
            intent.putExtra("txtPacketH", edtItemH.text.toString())
            intent.putExtra("txtLBHUnit", edtItemLBHUnit.text.toString())
            startActivityForResult(intent, AddArticleBottomTabActivity.REQUEST_LBH)
        }
        this.isSingleImage = pref.getBoolean("com.beldator.sa.survey.IsMultipleImage", false)
        isMultipleImg = !isSingleImage
        val btnAttachImage = view.findViewById<View>(R.id.btnAttachImages) as Button
        btnAttachImage.setOnClickListener {
            // The ImageCreator is created on the first tap and reused afterwards. Its callback
            // appends each non-null photo to photos and refreshes the list.
            if (this.imageCreator == null) {
                this.imageCreator = ImageCreator(this) { newPhotos ->
                    newPhotos?.let { photos.add(it) }
                    photosAdapter.notifyDataSetChanged()
                }
            }
            // The flag comes from the IsMultipleImage value read into isSingleImage above.
            this.imageCreator!!.callCamera(isMultipleImg)

        }
        // Checking the box hides the volume/weight and density blocks. Unchecking shows them and,
        // when a packet is loaded, puts its stored volume and weight back with two decimals.
        // Either way the state is saved to the NoVolume preference, which onPause and
        // setValuesFromAutocomplete read.
        chkNoVolume.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                lytPacketNetVolAndWt.visibility = View.GONE
                lytDensityHide.visibility = View.GONE
            } else {
                lytPacketNetVolAndWt.visibility = View.VISIBLE
                lytDensityHide.visibility = View.VISIBLE
                if (packet != null) {
                    edtItemVolume.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            packet!!.netVol
                        )
                    )
                    edtItemWeight.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            packet!!.wt
                        )
                    )
                }
            }
            pref
                .edit()
                .putBoolean("com.beldator.sa.survey.NoVolume", isChecked)
                .apply()
        }
        // The listener is attached before this line on purpose. With the preference true, the box
        // changes from unchecked to checked, so the listener runs and hides the blocks. With false
        // nothing changes and the listener is not called.
        chkNoVolume.isChecked = pref.getBoolean("com.beldator.sa.survey.NoVolume", false)

        // Runs last, so the rows it hides are not shown again by any earlier step of init.
        checkIsFreightForwarder()
    }

    /**
     * Loads the job again and, for service type 12, hides the packed-by and room-type rows. This
     * overrides the visibility that init chose for packed-by.
     */
    private fun checkIsFreightForwarder() {
        val job: Job? = (surveyApp.mJobDataSource.getJob((mActivity.jobId)))
        val jobEnquiry: JobEnquiry? = job!!.jobEnquiry
        if(jobEnquiry!!.service_type == 12){
            lytPackedBy.visibility = View.GONE
            packRoomType.visibility = View.GONE
        }
    }

    /**
     * Copies the NoVolume preference to the job as flag 1 or 0 every time the fragment pauses.
     */
    override fun onPause() {
        if (pref.getBoolean("com.beldator.sa.survey.NoVolume", false)) {
            (surveyApp.mJobDataSource.setNoVolumeFlag(1, mActivity.jobId))
        } else {
            (surveyApp.mJobDataSource.setNoVolumeFlag(0, mActivity.jobId))
        }
        super.onPause()
    }

    /**
     * Used only for packet type 0, which has no scan label.
     */
    private fun hideDirectPacketFields() {
        btnScanLabel.visibility = View.GONE
        lytPacketLabel.visibility = View.GONE
    }

    /**
     * Loads the packet into the packet field and copies it into the form. Volume, weight and
     * density are shown with two decimals, and the volume tag gets the raw stored float.
     */
    private fun populateView(packetId: Long) {
        packet = surveyApp.mPacketDataSource.getPacket(packetId)
        packet!!.let {
            edtAutoPacketLabel.setText(it.label)
            edtItemDensity
                .setText(
                    String.format(
                        Locale.ENGLISH,
                        "%3.2f",
                        it.density
                    )
                )
            edtItemVolume.setText(
                String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    it.netVol
                )
            )
            edtItemVolume.tag = it.netVol
            edtItemWeight.setText(
                String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    it.wt
                )
            )
            edtItemName.setText(it.name)
            edtItemName.dismissDropDown()
            edtItemQuantity.setText(it.quantity)
            edtDescription.setText(it.description)
            edtOriginCondtn.setText(it.originConditionCode)
            edtDestCondtn.setText(it.destConditionCode)

            var roomType: String? = it.roomType
            var roomTypeExists = false
            // Quantity cannot be changed while editing an existing packet.
            edtItemQuantity.isEnabled = false
            // The room spinner selects the first name equal to the stored room type. A non-blank
            // stored type that is not in the list is appended and selected. For example, with
            // names [A, B] and stored type C, the list becomes [A, B, C] and position 2 is
            // selected. This works because the adapter shows the same roomNames list.
            if (roomNames != null) {
                for (i in roomNames!!.indices) {
                    var name: String = roomNames!![i]
                    if (name.equals(roomType)) {
                        spinnerRoomtype.setSelection(i)
                        roomTypeExists = true
                        break
                    }
                }
                if (!roomTypeExists && roomType != null && !roomType.equals("", ignoreCase = true)) {
                    roomNames!!.add(roomType)
                    roomTypeAdapter!!.notifyDataSetChanged()
                    spinnerRoomtype.setSelection(roomNames!!.size - 1)
                }
            }
            // Unit code 0 leaves the default selection from init. Volume unit 3 selects position 0
            // and any other non-zero code selects position 1. Weight unit 14 selects position 0
            // and any other non-zero code selects position 1.
            if (it.netVolUnit != 0) {
                if (it.netVolUnit == 3) {
                    spinnerItemVolUnit.setSelection(0)
                } else {
                    spinnerItemVolUnit.setSelection(1)
                }
            }

            if (it.wtUnit != 0) {
                if (it.wtUnit == 14) {
                    spinnerItemWtUnit.setSelection(0)
                } else {
                    spinnerItemWtUnit.setSelection(1)
                }
            }

            // Dimensions are filled, with four decimals and the unit text, only when a length unit
            // was stored.
            if (it.lbhUnit != 0) {
                edtItemL.setText(
                    java.lang.String.format(
                        Locale.ENGLISH,
                        "%3.4f",
                        it.length
                    )
                )
                edtItemB.setText(
                    java.lang.String.format(
                        Locale.ENGLISH,
                        "%3.4f",
                        it.breadth
                    )
                )
                edtItemH.setText(
                    java.lang.String.format(
                        Locale.ENGLISH,
                        "%3.4f",
                        it.height
                    )
                )
                edtItemLBHUnit.setText(
                    Utils.getLengthUnitStr(
                        activity,
                        it.lbhUnit
                    )
                )
            }

            // Show saved Handyman data in the spinner
            val savedHandymen = it.handyman
            if (savedHandymen != null && savedHandymen.isNotBlank()) {
                // Split the savedHandymen string to get the list of saved entries
                val handymanIdsSaved = savedHandymen.split("|")

                // Set the selection in the spinner based on the saved entries
                spinnerMultiHandymanServices.setSelection(handymanIdsSaved)
            }

            if (it.packedBy != null) // this is packet by field
            {
                // getManpowerIds writes ids with a trailing comma, so the split ends with an empty
                // item that is dropped here. For example, "5,9," splits to [5, 9, ""]; the last
                // non-empty index is 1, so minSize is 2 and the list becomes [5, 9]. An all-empty
                // text gives index -1, minSize 0 and an empty list.
                val myList = it.packedBy!!.split(",")
                val minSize =
                    myList.indexOfLast { item -> item.isNotEmpty() } + 1 // Find index of last non-empty item

                val subList =
                    if (myList.isEmpty() || minSize < 0) emptyList() else myList.take(minSize)
                val managerIdList = subList.toTypedArray()
                val selectedIndexManpwr = IntArray(managerIdList.size)
                // Each stored id is matched against the job's manpower list, and the list
                // positions are collected in order. A non-numeric id throws, and the exception is
                // swallowed, so the matches found before it are kept. Only the filled slots are
                // passed to the spinner.
                var i = 0
                try {
                    for ((itemIndex, manpower) in manpowerListPacking!!.withIndex()) {
                        for (j in managerIdList.indices) {
                            if (manpower.id == java.lang.Long.valueOf(
                                    managerIdList[j]
                                )
                            ) {

                                selectedIndexManpwr[i] = itemIndex
                                i = i + 1
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                }
                // Only the first i slots were filled, so the array is cut to that length before
                // selecting.
                spinnerMultiselctManpwr.setSelection(selectedIndexManpwr.copyOf(i))
            }

            // display saved Imgaes
            if (it.photos != null && it.photos.size > 0) {
                // Stored photos are appended to the shared list, so they are kept when the packet
                // is saved again.
                photos.addAll(it.photos)
                photosAdapter.notifyDataSetChanged()
            }

        }


    }

    // get manpowerList IDs with comma separated
    private fun getManpowerIds(selectedIndices: List<Int>): String {
        // Turns selected spinner positions into manpower ids, each followed by a comma. For
        // example, positions [0, 2] with ids 5 and 9 give "5,9,". An empty selection gives "".
        var mid = ""
        selectedIndices.forEach {
            mid += "${manpowerListPacking!![it].id},"
        }
        return mid
    }

    /**
     * Called by the item-name autocomplete adapter with the chosen master packet. It resets both
     * unit spinners to the stored defaults, then copies the name and quantity. It also fills the
     * volume, converting it to the default unit's group, which mutates the passed packet's
     * netVolUnit.
     */
    private val setValuesFromAutocomplete: Function1<Packet, Unit> =
        object : Function1<Packet, Unit> {
            override fun invoke(p: Packet) {
                val defVolUnit: Int =
                    pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
                if (defVolUnit == 3) {
                    spinnerItemVolUnit.setSelection(0)
                } else if (defVolUnit == 4) {
                    spinnerItemVolUnit.setSelection(1)
                } else if (defVolUnit == 13) {
                    spinnerItemVolUnit.setSelection(2)
                } else if (defVolUnit == 16) {
                    spinnerItemVolUnit.setSelection(3)
                } else {
                    spinnerItemVolUnit.setSelection(0)
                }
                val defWtUnit: Int = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
                if (defWtUnit == 5) {
                    spinnerItemWtUnit.setSelection(1)
                } else {
                    spinnerItemWtUnit.setSelection(0)
                }
                edtItemName.setText(p.name)
                edtItemQuantity.setText(p.quantity)

                val npv = pref.getBoolean("com.beldator.sa.survey.NoVolume", false)
                if (npv) {
                    edtItemVolume.setText("")
                } else {
                    var volume: Float = p.netVol
                    // When the default volume unit is neither 4 nor 16, a master volume in unit 4
                    // or 16 is multiplied by 35.3 and relabelled unit 3. Otherwise a volume in
                    // unit 3 or 13 is divided by 35.3 and given the default unit. For example,
                    // with default 3 and a master of 2.0 in unit 4, the field shows 70.60.
                    if (pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 4 && pref.getInt(
                            "com.beldator.sa.survey.DefaultVolUnit",
                            3
                        ) != 16
                    ) {
                        if (p.netVolUnit == 4 || p.netVolUnit == 16) {
                            volume *= 35.3f
                            p.netVolUnit = 3
                        }
                        edtItemVolume
                            .setText(String.format(Locale.ENGLISH, "%3.2f", volume))
                    } else {
                        if (p.netVolUnit == 3 || p.netVolUnit == 13) {
                            volume /= 35.3f
                            p.netVolUnit = pref.getInt(
                                "com.beldator.sa.survey.DefaultVolUnit",
                                3
                            )
                        }
                        edtItemVolume
                            .setText(String.format(Locale.ENGLISH, "%3.2f", volume))
                    }
                    //                Volume Unit setting
                    if (p.netVolUnit == 3) {
                        spinnerItemVolUnit.setSelection(0)
                    } else {
                        spinnerItemVolUnit.setSelection(1)
                    }
                    // The weight is recomputed only when a volume was filled; in NoVolume mode the
                    // weight field is left as it was.
                    calculateItemWeight()
                }
            }
        }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is cleared before inflating so only this fragment's items are shown.
        menu.clear()
        inflater.inflate(R.menu.settings_personal_info, menu)
        menuSave = menu.findItem(R.id.menuSettingsSave)
        // A loaded packet with a non-zero refId cannot be saved from here, so its save item is
        // hidden. A new form has no packet and keeps the item.
        packet?.let { if (it.refId != 0L) menuSave!!.isVisible = false }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSettingsSave -> {
                // Saving is refused with a message when the host's job has status 4.
                if ((requireActivity() as AddArticleBottomTabActivity).job?.status != 4) {
                    //Check Job Status
                    createItem()
                } else {
                    Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empty or non-numeric density and volume count as 0. Both unit codes come from the spinners'
     * current text, and convertVolumeToWeight computes the weight, which is written with two
     * decimals.
     */
    private fun calculateItemWeight() {
        val density: Float = edtItemDensity.text.toString().toFloatOrNull() ?: 0.0f
        val itemVol: Float = edtItemVolume.text.toString().toFloatOrNull() ?: 0.0f
        val wtUnit = Utils.getWtUnitInt(requireActivity(), spinnerItemWtUnit.selectedItem.toString())
        val volUnit = Utils.getVolUnitInt(requireActivity(), spinnerItemVolUnit.selectedItem.toString())
        val result = convertVolumeToWeight(itemVol, density, volUnit, wtUnit)
        edtItemWeight.setText(String.format(Locale.ENGLISH, "%3.2f", result))
    }

    /**
     * Inverse of calculateItemWeight. It derives the volume from weight and density and writes it
     * with two decimals.
     */
    private fun calculateVolume(){
        val density: Float = edtItemDensity.text.toString().toFloatOrNull() ?: 0.0f
        val itemWeight: Float = edtItemWeight.text.toString().toFloatOrNull() ?: 0.0f
        val wtUnit = Utils.getWtUnitInt(requireActivity(), spinnerItemWtUnit.selectedItem.toString())
        val volUnit = Utils.getVolUnitInt(requireActivity(), spinnerItemVolUnit.selectedItem.toString())
        val result = convertWeightToVolume(itemWeight, density, wtUnit, volUnit)
        edtItemVolume.setText(String.format(Locale.ENGLISH, "%3.2f", result))

    }

    /**
     * Clears the form for the next new item after a save. Density, unit spinners, room type and
     * the destination condition are not touched, and quantity goes back to 1. The label is
     * regenerated from the packet count as it stands after the save.
     */
    private fun reset() {
        edtItemName.setText("")

        edtAutoPacketLabel.setText(getNewLabel(packetType))
        edtItemQuantity.setText(1)
        edtDescription.setText("")
        edtItemL.setText("")
        edtItemB.setText("")
        edtItemH.setText("")
        edtItemVolume.setText("")
        edtItemWeight.setText("")
        edtOriginCondtn.setText("")
        edtDescription.setText("")
        photos.clear()
        spinnerMultiHandymanServices.clearAllSelection()
        photosAdapter.notifyDataSetChanged()
    }

    private fun createItem() {
        // A new form gets a fresh Packet on every save, so consecutive saves never share an
        // object. An edit reuses the packet that populateView loaded.
        if (packetId == 0L) {
            packet = Packet()
        }


        if (validateItem()) {
            packet!!.let {
                it.packetType = packetType
                it.name = edtItemName.text.toString()
                it.jobId = mActivity.jobId
                it.label = edtAutoPacketLabel.text.toString()
                it.description = edtDescription.text.toString()
                try {
                    it.density =
                        edtItemDensity.text.toString().toFloatOrNull() ?: 0.0f
                } catch (e: NumberFormatException) {
                    val tag = "ItemDensity"
                    QMLog.Log.d(tag, e.message)
                }

                try {
                    it.height =
                        edtItemH.text.toString().toFloatOrNull() ?: 0.0f
                } catch (e: NumberFormatException) {
                    val tag = "ItemDensity"
                    QMLog.Log.d(tag, e.message)
                }

                try {
                    it.breadth = edtItemB.text.toString().toFloatOrNull() ?: 0.0f
                } catch (e: NumberFormatException) {
                    val tag = "ItemB"
                    QMLog.Log.d(tag, e.message)
                }

                try {
                    it.length = edtItemL.text.toString().toFloatOrNull() ?: 0.0f
                } catch (e: NumberFormatException) {
                    val tag = "ItemB"
                    QMLog.Log.d(tag, e.message)
                }
                it.lbhUnit =
                    Utils.getLengthUnitInt(
                        activity,
                        edtItemLBHUnit.text.toString()
                    )
                // The volume unit comes from itemVolUnit, which the spinner listener sets, while
                // the weight unit below is read from the spinner text.
                it.netVolUnit = itemVolUnit

                it.wtUnit =
                    Utils.getWtUnitInt(
                        activity,
                        spinnerItemWtUnit.selectedItem.toString()
                    )

                it.quantity = edtItemQuantity.getText().toInt()
                // Position 0 is not stored, which leaves roomType null for a new packet and keeps
                // the old value on an update.
                if (spinnerRoomtype.selectedItemPosition != 0)
                    it.roomType = spinnerRoomtype.selectedItem.toString()
                // Only packet type 6 is marked direct, and only that type stores a scanned code.
                if (this.packetType == 6) {
                    it.isDirect = 1
                    if (!scanId.equals("", true)) {
                        it.packetScanId = scanId
                    }

                }

                // With NoVolume checked, volume, weight and all three dimensions are saved as 0
                // whatever the fields hold.
                if (!chkNoVolume.isChecked) {
                    if (!Utils.isEmpty(edtItemVolume)) {
                        try {
                            it.netVol =
                                edtItemVolume.text.toString().toFloatOrNull() ?: 0.0f
                        } catch (e: NumberFormatException) {
                            it.netVol = 0f
                        }
                    } else it.netVol = 0f

                    if (!Utils.isEmpty(edtItemWeight)) {
                        it.wt = edtItemWeight.text.toString().toFloatOrNull() ?: 0.0f
                    } else it.wt = 0f
                } else {
                    it.netVol = 0f
                    it.wt = 0f
                    it.length = 0f
                    it.breadth = 0f
                    it.height = 0f

                }
                it.destConditionCode = edtDestCondtn.text.toString()
                it.originConditionCode = edtOriginCondtn.text.toString()

                val selectedIndices = spinnerMultiHandymanServices.selectedIndices
                // Handyman text is saved only when something is selected; otherwise it is null,
                // which populateView treats as no selection.
                it.handyman = if (!selectedIndices.isNullOrEmpty()) {
                    spinnerMultiHandymanServices.getSelectedItemsAsString()
                } else {
                    null
                }
                it.photos = ArrayList(this.photos)
                // With no packed-by selection the field is saved as an empty string rather than
                // null.
                if (!spinnerMultiselctManpwr.getSelectedItemsAsString().equals("", true))
                    it.packedBy = (getManpowerIds(spinnerMultiselctManpwr.selectedIndices))
                else it.packedBy = ("")

            }

            if (packetId == 0L) {
                packet!!.let {
                    val mPacketConditionDS = surveyApp.mPacketConditionDataSource
                    // A new packet is flagged as damaged when its origin condition code counts as
                    // damage. Updates do not recheck this flag.
                    if (mPacketConditionDS.isCodeForDamage(edtOriginCondtn.text.toString())) {
                        it.isDamage = 1
                    }


                    // Type 0 saves one packet holding the whole quantity. Other types save one
                    // packet per unit: a quantity of 3 calls createPacket three times with
                    // quantity 1.
                    if (packetType == 0) {
                        createPacket()

                    } else {
                        val packetCount = it.quantity
                        for (i in 1..packetCount) {
                            it.quantity = 1
                            createPacket()
                        }

                    }
                    Toast.makeText(
                        activity,
                        R.string.added,
                        Toast.LENGTH_SHORT
                    ).show()
                    // The form stays open for the next entry after adding.
                    reset()

                }
            } else {
                // An update also calls createDamageReport for the packet and then closes the
                // activity.
                surveyApp.mPacketDataSource.update(packet!!)
                surveyApp.mDamageReportDataSource
                    .createDamageReport(packet!!)
                Toast.makeText(activity, R.string.updated, Toast.LENGTH_SHORT).show()
                requireActivity().finish()

            }
            // A scanned code is used for one save only.
            scanId = ""
        } else {
            Toast.makeText(activity, R.string.create_failed_toast, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the packet and, when the returned id is non-zero, stores that id on it and creates
     * its insurance and damage report records. The id is added to mActivity.newItemIds as an Int
     * whether or not it is non-zero.
     */
    private fun createPacket() {
        val packetId = surveyApp.mPacketDataSource.create(packet!!)

        if (packetId != 0L) {
            packet!!.id = packetId
            surveyApp.mInsuranceFormDataSource
                .createInsurance(packet!!, packetId)
            surveyApp.mDamageReportDataSource
                .createDamageReport(packet!!)
        }
        mActivity.newItemIds.add(packetId.toInt())
    }

    /**
     * Saving requires a non-empty, non-zero quantity, at least one entry in each unit spinner, an
     * item name and a density. Packet type 6 also requires a label.
     */
    private fun validateItem(): Boolean {
        if (Utils.isEmpty(edtItemQuantity.getText())) {
            return false
        }
        if (edtItemQuantity.getText().toInt() == 0) return false
        if (spinnerItemVolUnit.adapter.count <= 0) {
            return false
        }

        if (Utils.isEmpty(edtItemName.text.toString())) {
            return false
        }

        if (spinnerItemWtUnit.adapter.count <= 0) {
            return false
        }

        if (Utils.isEmpty(edtItemQuantity.getText())) {
            return false
        }

        if (packetType == 6) {
            if (Utils.isEmpty(edtAutoPacketLabel)) {
                return false
            }
        }

        return !Utils.isEmpty(edtItemDensity.text.toString())
    }

    /**
     * Null until populateView loads a packet or createItem starts a new one. It is shared with the
     * NoVolume listener and the options menu.
     */
    private var packet: Packet? = null

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        // Request codes 2 and 3 are image results and are handed to the ImageCreator made when the
        // attach button was tapped; a screen made anew meanwhile has none and drops them.
        if (requestCode == ImageCreator.TAKE_PHOTO || requestCode == ImageCreator.SELECT_PHOTO) {
            this.imageCreator?.create(data, requestCode)
        }
        if (requestCode == AddArticleBottomTabActivity.REQUEST_LBH) {

            // Only a result of type "volume" is applied. The volume is written in the spinner's
            // current unit and the weight is then recomputed.
            if (data!!.getStringExtra("type") == "volume") {
                val volume = data.getFloatExtra("volume", 0.0f)
                val length = data.getFloatExtra("length", 0.0f)
                val breadth = data.getFloatExtra("breadth", 0.0f)
                val height = data.getFloatExtra("height", 0.0f)
                val lbhUnit = data.getStringExtra("txtlbhUnit")
                val volUnit = data.getStringExtra("spnVolumeUnit")
                val spnLBHUnit = data.getIntExtra("idLBHUnit", -1)
                // When the spinner shows the CBM string, the returned volume is divided by 35.3
                // before display. For example, 70.6 becomes 2.00. Otherwise it is shown as
                // returned.
                if (this.spinnerItemVolUnit.selectedItem.toString()
                        .equals(this.getString(R.string.CBM), true)
                ) {
                    edtItemVolume
                        .setText(String.format(Locale.ENGLISH, "%3.2f", volume / 35.3f))
                } else {
                    edtItemVolume
                        .setText(String.format(Locale.ENGLISH, "%3.2f", volume))
                }
                // Dimensions are written with Float.toString rather than a fixed decimal format.
                edtItemL.setText(length.toString())
                edtItemB.setText(breadth.toString())
                edtItemH.setText(height.toString())
                edtItemLBHUnit.setText(lbhUnit)
                calculateItemWeight()
            }
        }
    }


    private val itemSelectedListener: ItemSelectedListener =
        ItemSelectedListener()

    /**
     * Rescales the displayed volume or weight only when a unit is picked by touch. setSelection
     * calls made in code still update itemVolUnit and itemWtUnit but leave the numbers alone.
     */
    private inner class ItemSelectedListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {
        var isTouch: Boolean = false
        override fun onTouch(
            v: View?,
            event: MotionEvent?,
        ): Boolean {
            // Returning false lets the spinner open as usual; the flag only marks the next
            // selection as the user's.
            isTouch = true
            return false
        }

        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long,
        ) {
            when (parent.id) {
                // The unit code is always refreshed from the item's text, even when no conversion
                // happens.
                R.id.spinnerVolUnit -> if (parent.getItemAtPosition(position) != null) {
                    itemVolUnit =
                        Utils.getVolUnitInt(
                            activity,
                            parent.getItemAtPosition(position).toString()
                        )
                    try {
                        if (isTouch) {
                            // Picking unit 3 or 13 multiplies by 35.3, and picking 4 or 16 divides
                            // by 35.3. For example, "2.00" becomes 70.60, and back again 2.00. The
                            // tag is updated with the unrounded result.
                            if (itemVolUnit == 3 || itemVolUnit == 13) {
                                val itemVol: Float =
                                    edtItemVolume.text.toString().toFloatOrNull()
                                        ?: 0.0f
                                val value: Float = itemVol * 35.3f
                                edtItemVolume.tag = value
                                edtItemVolume
                                    .setText(
                                        String.format(
                                            Locale.ENGLISH,
                                            "%3.2f",
                                            value
                                        )
                                    )
                            } else if (itemVolUnit == 4 || itemVolUnit == 16) {
                                val itemVol: Float =
                                    edtItemVolume.text.toString().toFloatOrNull()
                                        ?: 0.0f
                                val value: Float = itemVol / 35.3f
                                edtItemVolume.tag = value
                                edtItemVolume
                                    .setText(
                                        String.format(
                                            Locale.ENGLISH,
                                            "%3.2f",
                                            value
                                        )
                                    )
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                R.id.spinnerWeightUnit -> {
                    itemWtUnit =
                        Utils.getWtUnitInt(
                            activity,
                            parent.getItemAtPosition(position).toString()
                        )
                    try {
                        if (isTouch) {
                            // Picking unit 14 divides by 2.2 and picking 5 multiplies by 2.2. For
                            // example, "22.00" becomes 10.00.
                            if (itemWtUnit == 14) {
                                val wtKG: Float =
                                    edtItemWeight.text.toString().toFloatOrNull() ?: 0.0f
                                val value: Float = wtKG / 2.2f
                                edtItemWeight
                                    .setText(
                                        String.format(
                                            Locale.ENGLISH,
                                            "%3.2f",
                                            value
                                        )
                                    )
                            } else if (itemWtUnit == 5) {
                                val wtKG: Float =
                                    edtItemWeight.text.toString().toFloatOrNull() ?: 0.0f
                                val value: Float = wtKG * 2.2f
                                edtItemWeight
                                    .setText(
                                        String.format(
                                            Locale.ENGLISH,
                                            "%3.2f",
                                            value
                                        )
                                    )
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // The flag is cleared after every selection, so the next selection made in code is not
            // converted.
            isTouch = false
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            isTouch = false
        }
    }

    /**
     * Accepts a scanned code only when its first two characters are "qm" in any case. The rest,
     * trimmed, must not already be a packet label or a vehicle allocation label. For example,
     * "QM12345 " stores "12345" in scanId.
     */
    fun setActivityResult(data: Intent) {
        val str = data.getStringExtra("SCAN_RESULT")!!
        try {
            // Text shorter than two characters throws here, and the catch below shows the
            // invalid-label message.
            val prefix = str.substring(0, 2)
            if (!prefix.equals("qm", ignoreCase = true)) {
                Toast
                    .makeText(activity, R.string.invalid_label, Toast.LENGTH_SHORT)
                    .show()
                return
            }
            var scan_id = ""
            scan_id = str.substring(2, str.length)
            if (surveyApp.mPacketDataSource.isLabelAlreadyExist(scan_id.trim { it <= ' ' })) {
                Toast.makeText(
                    activity,
                    getString(R.string.lable_exists_for_other_packet),
                    Toast.LENGTH_SHORT
                )

                    .show()
                return
            }
            if (surveyApp.mVehicleAllocationDataSource.isLabelAlreadyExist(scan_id.trim { it <= ' ' })) {
                Toast.makeText(
                    activity,
                    getString(R.string.lable_exists_for_other_vehicle),
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            }
            // Only stored in the field; createItem writes it to the packet for type 6 and then
            // clears it.
            scanId = scan_id.trim { it <= ' ' }
            Toast.makeText(activity, R.string.code_attached, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast
                .makeText(activity, R.string.invalid_label, Toast.LENGTH_SHORT)
                .show()
            Log.d("exception", e.message.toString())
        }
    }

    /**
     * Builds the label as prefix, space, and the last index plus one. Types 0 and 6 take their
     * prefix from preferences, falling back to the upper-cased type name. Other types get an empty
     * prefix. For example, prefix "P" with last index 4 gives "P 5", and an empty prefix gives "
     * 5".
     */
    private fun getNewLabel(packetType: Int): String {
        var labelPrifix: String? = ""
        when (packetType) {
            0 -> labelPrifix =
                pref.getString(
                    "com.beldator.sa.survey.ItemPrifixId", Utils.getPacketTypeStr(activity, packetType).uppercase(Locale.getDefault())
                )
            6 -> {
                labelPrifix =
                    pref.getString(
                        "com.beldator.sa.survey.DirectPrifixId", Utils.getPacketTypeStr(activity, packetType).uppercase(Locale.getDefault())
                    )
            }
            else -> labelPrifix = ""
        }

        val count = surveyApp.mPacketDataSource.getPacketLastIndex(packetType, mActivity.jobId)
        return labelPrifix + " " + (count + 1)
    }

}
