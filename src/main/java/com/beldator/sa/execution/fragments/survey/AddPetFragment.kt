/*
 * Shows a form for adding or editing one pet packet of a job: description, pet type and breed, LBH
 * dimensions, volume, weight, density, insurance, photos and a packet label, all saved through the
 * app's packet data source. onCreateView calls init, which finds the views, loads defaults from
 * SharedPreferences and, when a packetId argument is present, fills the form through populateView.
 * The LBH text watchers are attached only after init returns. The measurement fields then drive
 * each other: LBH edits call calculatePetVolume, which sets the volume and then the weight.
 * Focus-scoped watchers on volume, weight and density run calculatePetWeight or calculateVolume
 * only while the user edits that field, and unit spinners rescale numbers only after a touch. The
 * save menu runs validatePet and then createPet, which either inserts a new packet and resets the
 * form for the next one, or updates the loaded packet and finishes the activity.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.AddArticleBottomTabActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.customWidgets.ABCDDialog
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolumeToWeight
import com.beldator.sa.execution.utils.convertWeightToVolume
import com.beldator.sa.execution.utils.otherMaxInput
import com.beldator.sa.execution.utils.volInput
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Owns all form state and serves as the PhotosAdapter callback. The host activity must be an
 * AddArticleBottomTabActivity, because init casts to that type and this class reads jobId, job,
 * getAmount and newItemIds from it.
 */
class AddPetFragment : Fragment(), PhotosAdapter.PhotoAdapterCallBack {
    private lateinit var edtDescription: EditText
    private lateinit var spinnerPetType: Spinner
    private lateinit var edtPetBreed: EditText
    private lateinit var chkPetIsKen: CheckBox
    private lateinit var edtPetKenLength: EditText
    private lateinit var edtPetKenBreadth: EditText
    private lateinit var edtPetKenHeight: EditText
    private lateinit var edtPetKenVol: EditText
    private lateinit var edtPetKenWt: EditText
    private lateinit var edtPetDensity: EditText
    private lateinit var edtAutoPacketLabel: EditSpinner
    private lateinit var txtPetEdit: TextView
    /**
     * Holds the LBH unit adapter built in init from R.array.dialogue_unit; init sets it once and
     * reads it back with get() to attach it to spinnerLBHUnit.
     */
    private val lbhUnitAdapter = AtomicReference<ArrayAdapter<String>>()
    private lateinit var spinnerPetVolUnit: Spinner
    private lateinit var spinnerPetWtUnit: Spinner
    private lateinit var spinnerLBHUnit: Spinner
    private lateinit var petAdapter: ArrayAdapter<*>
    /**
     * Pet type names from the data source. The list may be null; then init sets no adapter, and
     * populateView builds a one-item list from the stored packet's type.
     */
    private var petNames: ArrayList<String>? = null
    private lateinit var surveyApp: SurveyApp
    private lateinit var job: Job
    private lateinit var txtA: EditText
    private lateinit var txtB: EditText
    private lateinit var txtC: EditText
    private lateinit var txtD: EditText
    private lateinit var txtABCDUint: EditText
    private lateinit var txtSpinnerABCDUnit: EditText
    private lateinit var chkValuable: CheckBox
    private lateinit var btnReplace: Button
    /**
     * The same list object is handed to PhotosAdapter, so each change to it here is followed by
     * notifyDataSetChanged. createPet stores a copy of it in the packet.
     */
    val photos = ArrayList<Photo>()
    private lateinit var mActivity: AddArticleBottomTabActivity
    internal lateinit var photosAdapter: PhotosAdapter
    private var imageCreator: ImageCreator? = null
    private var isPetVolSelectionChanged = false
    private var isPetWtSelectionChanged = false
    /**
     * Gate for LBH unit rescaling in CustomOnItemSelectedListener: init sets it true, and
     * onActivityResult sets it false before it moves the LBH spinner itself.
     */
    private var isPetLBHSelectionChanged = false
    /**
     * Text of the LBH unit last picked by touch; it is compared with the Inch, CM and Feet strings
     * to choose the conversion.
     */
    private var petLBHUnit = ""
    private lateinit var chkIsIns: CheckBox
    private lateinit var edtDeclared: EditText
    private lateinit var edtPercent: EditText
    private lateinit var edtAmount: EditText
    private lateinit var lytInsuranceFields: Group
    /**
     * Zero means a new packet. A non-zero value from the packetId argument puts the screen in edit
     * mode: populateView runs on open, and a save updates the packet and finishes the activity.
     */
    private var packetId: Long = 0
    /**
     * Null for a new entry until createPet builds it; in edit mode populateView loads it and
     * createPet writes it back in place.
     */
    private var packet: Packet? = null
    /**
     * Label numbers from job.missingPacket. When the list is non-empty, the Replace button is
     * shown, and in replace mode these numbers fill the label dropdown.
     */
    private var missingPacketIndex = ArrayList<Int>()
    /**
     * True while the label field offers missing labels instead of the next new label; reset keeps
     * it across saves so that several replacements can be made in a row.
     */
    private var isReplace = false
    /**
     * Dropdown adapter for edtAutoPacketLabel; setDeletedPacketLabel rebuilds it with missing
     * labels, and clearing it leaves replace mode.
     */
    private lateinit var spinnerPacketlbAdapter: ArrayAdapter<String>

    /**
     * Assigned in init before getNewLabel is first called; getNewLabel, focusListener and
     * onCameraClick all read it, so none of them may run before init.
     */
    private lateinit var pref: SharedPreferences

    /**
     * Builds the label as prefix_N, where N is one past job.numberOfPackets. The prefix comes from
     * the PetPrifixId setting and falls back to Utils.getPacketTypeStr for type 5. Example: prefix
     * PET with 7 packets gives PET_8, and a blank or null prefix gives 8. createPet may raise
     * numberOfPackets, which moves the next label forward.
     */
    private fun getNewLabel(): String {
        val prifix = pref.getString(
            "com.beldator.sa.survey.PetPrifixId",
            Utils.getPacketTypeStr(activity as Context?, 5)
        )
        val len = job.numberOfPackets + 1
        return if (!prifix.isNullOrBlank()) {
            "${prifix}_$len"
        } else {
            "$len"
        }
    }

    /**
     * Runs init before adding any listener, because the watchers and focus listener use views that
     * init assigns. Values that init and populateView write therefore don't set off any
     * recalculation.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.add_pet_fragment_lyt, container, false)
        init(view)
        // Any change to length, breadth or height recomputes the volume, and through it the
        // weight. These watchers stay attached, so setText calls from unit switches and from the
        // ABCD dialog result also trigger them.
        edtPetKenLength.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                calculatePetVolume()
            }
        })

        edtPetKenBreadth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                calculatePetVolume()
            }
        })

        edtPetKenHeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                calculatePetVolume()
            }
        })

        // Volume, density and weight get their recalculating watchers only while focused; see
        // focusListener.
        edtPetKenVol.onFocusChangeListener = focusListener
        edtPetDensity.onFocusChangeListener = focusListener
        edtPetKenWt.onFocusChangeListener = focusListener
        return view
    }

    /**
     * Shared by the density and volume fields: an edit to either one recomputes the weight through
     * calculatePetWeight.
     */
    private val densityVolumeWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            calculatePetWeight()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Attached only to the weight field; editing the weight recomputes the volume through
     * calculateVolume.
     */
    private val weightWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            calculateVolume()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Adds a watcher when a field gains focus and removes it when focus is lost. Values that the
     * calculate methods write into unfocused fields therefore don't start further recalculation.
     * Volume gets its watcher only when the weight is empty or zero, and weight only when the
     * volume is empty or zero, so with both filled, typing in either changes nothing else.
     * Example: with weight 0, typing 10 into volume fills in the weight. Density always gets its
     * watcher while focused.
     */
    private val focusListener = View.OnFocusChangeListener { v, value ->
        val autoCalculate = pref.getBoolean(
            "com.beldator.sa.survey.IsAutocalculateVolumeWeight", false
        )
        when (v.id) {
            R.id.txtPetDensity -> if (value) {
                edtPetDensity.addTextChangedListener(
                    densityVolumeWatcher
                )
            } else {
                edtPetDensity.removeTextChangedListener(
                    densityVolumeWatcher
                )
            }
            R.id.txtPetKennelVolume -> if (value) {
                if (edtPetKenWt.text.toString().isEmpty()
                    || (edtPetKenWt.text.toString().toFloatOrNull() ?: 0f) == 0f
                ) {
                    edtPetKenVol.addTextChangedListener(
                        densityVolumeWatcher
                    )
                } else {
                    edtPetKenVol.removeTextChangedListener(
                        densityVolumeWatcher
                    )
                }
            } else {
                edtPetKenVol.removeTextChangedListener(
                    densityVolumeWatcher
                )
            }
            R.id.txtPetKennelWeight -> if (value) {
                if (edtPetKenVol.text.toString().isEmpty()
                    || (edtPetKenVol.text.toString().toFloatOrNull() ?: 0f) == 0f
                ) {
                    edtPetKenWt.addTextChangedListener(
                        weightWatcher
                    )
                } else {
                    edtPetKenWt.removeTextChangedListener(
                        weightWatcher
                    )
                }
            } else {
                edtPetKenWt.removeTextChangedListener(
                    weightWatcher
                )
            }
        }
    }

    /**
     * Order matters here. First the views, then the job (which must exist, given the !!), then
     * preferences before the label is generated, then the defaults, and edit-mode population last
     * so that its values replace the defaults.
     */
    private fun init(view: View) {
        val filters =
            volInput
        edtDescription = view.findViewById<View>(R.id.edtPacketDescription) as EditText
        spinnerPetType = view.findViewById<View>(R.id.spinnerPetType) as Spinner
        edtPetBreed = view.findViewById<View>(R.id.txtPetBreed) as EditText
        chkPetIsKen = view.findViewById<View>(R.id.chkBoxPetIsKen) as CheckBox
        edtPetKenLength = view.findViewById<View>(R.id.txtPetKennelLen) as EditText
        edtPetKenBreadth = view.findViewById<View>(R.id.txtPetKennelBrd) as EditText
        edtPetKenHeight = view.findViewById<View>(R.id.txtPetKennelHgt) as EditText
        spinnerLBHUnit = view.findViewById<View>(R.id.spinnerKenLBHUnit) as Spinner
        spinnerPetVolUnit = view.findViewById<View>(R.id.spinnerPetKenVolUnit) as Spinner
        spinnerPetWtUnit = view.findViewById<View>(R.id.spinnerPetKenWeightUnit) as Spinner
        // One listener instance serves all three unit spinners, both as item-selected and as touch
        // listener. The touch flag it keeps separates user picks from setSelection calls.
        val customOnItemSelectedListener = CustomOnItemSelectedListener()
        spinnerPetVolUnit.onItemSelectedListener = customOnItemSelectedListener
        spinnerPetWtUnit.onItemSelectedListener = customOnItemSelectedListener
        spinnerLBHUnit.onItemSelectedListener = customOnItemSelectedListener
        spinnerPetVolUnit.setOnTouchListener(customOnItemSelectedListener)
        spinnerPetWtUnit.setOnTouchListener(customOnItemSelectedListener)
        spinnerLBHUnit.setOnTouchListener(customOnItemSelectedListener)
        txtPetEdit = view.findViewById<View>(R.id.txtPetEdit) as TextView
        edtPetKenVol = view.findViewById<View>(R.id.txtPetKennelVolume) as EditText
        // Volume and weight share the volInput filters; density gets no filters.
        edtPetKenVol.filters = filters
        edtPetKenWt = view.findViewById<View>(R.id.txtPetKennelWeight) as EditText
        edtPetKenWt.filters = filters
        edtPetDensity = view.findViewById<View>(R.id.txtPetDensity) as EditText
        txtA = view.findViewById<View>(R.id.txtA) as EditText
        txtB = view.findViewById<View>(R.id.txtBe) as EditText
        txtC = view.findViewById<View>(R.id.txtC) as EditText
        txtD = view.findViewById<View>(R.id.txtD) as EditText
        txtABCDUint = view.findViewById<View>(R.id.txtABCDUnit) as EditText
        txtSpinnerABCDUnit = view.findViewById<View>(R.id.txtSpinnerABCDUnit) as EditText
        // This field records the unit that the LBH values are currently in, starting at Feet. The
        // LBH spinner listener converts from this unit and then writes the new one here.
        txtSpinnerABCDUnit.setText(getString(R.string.Feet))
        chkIsIns = view.findViewById<View>(R.id.chkIsInsurance) as CheckBox
        edtDeclared = view.findViewById<View>(R.id.edtDeclared) as EditText
        edtPercent = view.findViewById<View>(R.id.edtPercent) as EditText
        edtAmount = view.findViewById<View>(R.id.edtAmount) as EditText
        lytInsuranceFields = view.findViewById<View>(R.id.layoutInsFields) as Group
        edtAutoPacketLabel = view.findViewById<View>(R.id.edtAutoPacketLabel) as EditSpinner
        surveyApp = requireActivity().application as SurveyApp
        mActivity = activity as AddArticleBottomTabActivity
        requireActivity().title = getString(R.string.add_pet)
        setHasOptionsMenu(true)
        // Throws if no job exists for mActivity.jobId. The job's numberOfPackets and missingPacket
        // drive the labels.
        job = surveyApp.mJobDataSource.getJob(mActivity.jobId)!!
        btnReplace = view.findViewById<View>(R.id.btnReplace) as Button
        isPetLBHSelectionChanged = true
        lytInsuranceFields = view.findViewById<View>(R.id.layoutInsFields) as Group
        edtPercent = view.findViewById<View>(R.id.edtPercent) as EditText
        edtAmount = view.findViewById<View>(R.id.edtAmount) as EditText
        edtDeclared.filters = otherMaxInput(12)
        edtPercent.filters = otherMaxInput(4)
        val photosRecyclerView = view.findViewById<RecyclerView>(R.id.photosRecyclerView)
        photosRecyclerView.layoutManager = LinearLayoutManager(activity as Context?, RecyclerView.HORIZONTAL, false)
        // Passes photos itself rather than a copy, so the adapter shows whatever this list holds.
        photosAdapter = PhotosAdapter(requireContext(), photos, this, false, false)
        photosRecyclerView.adapter = photosAdapter

        val volUnitAdapter: ArrayAdapter<String> = ArrayAdapter(
            activity as AddArticleBottomTabActivity,
            R.layout.spinner_text_view, resources.getStringArray(R.array.vol_units).toList()
        )
        volUnitAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        spinnerPetVolUnit.adapter = volUnitAdapter

        val wtUnitAdapter: ArrayAdapter<String> = ArrayAdapter(
            activity as AddArticleBottomTabActivity,
            R.layout.spinner_text_view, resources.getStringArray(R.array.unit_wt).toList()
        )
        wtUnitAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        spinnerPetWtUnit.adapter = wtUnitAdapter

        pref = requireActivity().getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        // Needs pref, assigned just above, and job, assigned earlier.
        edtAutoPacketLabel.setText(getNewLabel())

        // Maps the stored default volume unit code to a spinner position: 3 to 0, 4 to 1, 13 to 2,
        // 16 to 3. Any other code selects 0, and so does the missing-key default of 3.
        // populateView uses the same table for a packet's netVolUnit.
        when (pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)) {
            3 -> spinnerPetVolUnit.setSelection(0)
            4 -> spinnerPetVolUnit.setSelection(1)
            13 -> spinnerPetVolUnit.setSelection(2)
            16 -> spinnerPetVolUnit.setSelection(3)
            else -> spinnerPetVolUnit.setSelection(0)
        }

        // Stored code 14, which is also the default when the key is unset, selects position 0;
        // every other code selects 1.
        if (pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 14) {
            spinnerPetWtUnit.setSelection(0)
        } else {
            spinnerPetWtUnit.setSelection(1)
        }

        //Density
        val transMode = surveyApp.mJobDataSource.getTransportMode(mActivity.jobId)
        // Transport mode 3 reads DefaultShipDensity (12.3 if unset), modes 0, 1 and 4 read
        // DefaultWtRoadDensity (6.5), and any other mode reads DefaultAirDensity (11.6). In edit
        // mode, populateView then replaces this with the packet's own density.
        when (transMode) {
            3 -> {
                edtPetDensity.setText(pref.getString("com.beldator.sa.survey.DefaultShipDensity", "12.3"))
            }
            0, 1, 4 -> {
                edtPetDensity.setText(pref.getString("com.beldator.sa.survey.DefaultWtRoadDensity", "6.5"))
            }
            else -> {
                edtPetDensity.setText(pref.getString("com.beldator.sa.survey.DefaultAirDensity", "11.6"))
            }
        }
        edtPetDensity.isEnabled = true

        // Without arguments, packetId stays 0, which means new-packet mode; the value decides
        // whether populateView runs at the end of init.
        val args = arguments
        if (args != null) {
            packetId = args.getLong("packetId", 0)
        }

        // Checked enables manual LBH entry and hides txtPetEdit; unchecked disables LBH and shows
        // txtPetEdit, which opens ABCDDialog.
        chkPetIsKen.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                edtPetKenLength.isEnabled = true
                edtPetKenBreadth.isEnabled = true
                edtPetKenHeight.isEnabled = true
                txtPetEdit.visibility = android.view.View.GONE
            } else {
                edtPetKenLength.isEnabled = false
                edtPetKenBreadth.isEnabled = false
                edtPetKenHeight.isEnabled = false
                txtPetEdit.visibility = android.view.View.VISIBLE
            }
        }

        // With no pet type list, spinnerPetType gets no adapter, and validatePet then rejects
        // saving with the add_pet_setting message.
        petNames = surveyApp.mPetTypeDataSource.allPetTypeNames
        if (petNames != null) {
            petAdapter = ArrayAdapter(
                activity as AddArticleBottomTabActivity,
                R.layout.support_simple_spinner_dropdown_item, petNames!!
            )
            petAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
            spinnerPetType.adapter = petAdapter
        }

        lbhUnitAdapter.set(
            ArrayAdapter(
                (activity as AddArticleBottomTabActivity?)!!,
                R.layout.spinner_text_view,
                resources.getStringArray(R.array.dialogue_unit)
            )
        )
        lbhUnitAdapter.get()!!.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        spinnerLBHUnit.adapter = lbhUnitAdapter.get()

        txtPetEdit.setOnClickListener { onPetEditClick(it) }

        // The insurance inputs are visible only while the box is checked; createPet reads them
        // only in that case.
        chkIsIns.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lytInsuranceFields.visibility = android.view.View.VISIBLE
            } else {
                lytInsuranceFields.visibility = android.view.View.GONE
            }
        }

        // The label is never typed: it is either generated or picked from the missing labels in
        // replace mode.
        edtAutoPacketLabel.isEditable = false
        missingPacketIndex = job.missingPacket

        // Replace is offered only when the job has missing labels; edit mode hides it again at the
        // end of init.
        if (missingPacketIndex.size > 0) {
             btnReplace.visibility = android.view.View.VISIBLE
        } else btnReplace.visibility = android.view.View.GONE

        // Starts empty and without a dropdown layout; onReplaceClick and reset clear it to leave
        // replace mode.
        spinnerPacketlbAdapter = ArrayAdapter(
            requireActivity(),
            R.layout.support_simple_spinner_dropdown_item
        )

        btnReplace.setOnClickListener { onReplaceClick(it) }

        // Recomputes the insurance amount on any change to the declared value or percent, using
        // the activity's getAmount; %3.2f always gives two decimals, so 12.5 becomes 12.50.
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                edtAmount.setText(
                    String.format(
                        Locale.ENGLISH, "%3.2f",
                        mActivity.getAmount(edtDeclared, edtPercent)
                    )
                )
            }
        }
        edtDeclared.addTextChangedListener(textWatcher)
        edtPercent.addTextChangedListener(textWatcher)
        val isMultipleImage = pref.getBoolean(
            "com.beldator.sa.survey.IsMultipleImage",
            false
        )
        view.findViewById<ImageButton>(R.id.camera_btn)
            .setOnClickListener { onCameraClick(it) }
        chkValuable = view.findViewById<View>(R.id.chkValuable) as CheckBox
        // For a new entry, packet is null, so this write matters only in edit mode; createPet sets
        // isValuable from the box in both modes. A change to checked shows marked_as_valuable, and
        // that includes populateView restoring a valuable packet.
        chkValuable.setOnCheckedChangeListener { buttonView, isChecked ->
            packet?.isValuable = if (isChecked) 1 else 0
            if (isChecked) {
                Utils.showMsg(
                    requireActivity(),
                    R.string.marked_as_valuable
                )
            }
        }
        // Runs last so that the stored packet replaces the defaults and the generated label set
        // above.
        if (packetId != 0L) {
            btnReplace.visibility = android.view.View.GONE
            populateView(packetId)
        }
    }

    /**
     * Opens ABCDDialog filled with the current A to D values and their unit; the result comes back
     * to onActivityResult under REQUEST_LBH.
     */
    private fun onPetEditClick(v: View) {
        val intent = Intent()
        intent.setClass((activity as AddArticleBottomTabActivity?)!!, ABCDDialog::class.java)
        intent.putExtra("txtA", txtA.text.toString())
        intent.putExtra("txtB", txtB.text.toString())
        intent.putExtra("txtC", txtC.text.toString())
        intent.putExtra("txtD", txtD.text.toString())
        intent.putExtra("txtABCDUnit", txtABCDUint.text.toString())
        startActivityForResult(intent, AddArticleBottomTabActivity.REQUEST_LBH)
    }

    /**
     * Toggles replace mode by comparing the button text with R.string.replace, so the button label
     * holds the mode. Entering replace mode enables the label dropdown that setDeletedPacketLabel
     * fills. Leaving it clears the dropdown and restores the next new label.
     */
    private fun onReplaceClick(v: View) {
        if (btnReplace.text == getString(R.string.replace)) {
            btnReplace.setText(R.string.new_packet)
            edtAutoPacketLabel.isEnabled = true
            isReplace = true
            setDeletedPacketLabel()
        } else {
            isReplace = false
            edtAutoPacketLabel.isEnabled = false
            btnReplace.setText(R.string.replace)
            spinnerPacketlbAdapter.clear()
            edtAutoPacketLabel.setAdapter(spinnerPacketlbAdapter)
            edtAutoPacketLabel.setText(getNewLabel())
        }
    }

    /**
     * The ImageCreator is created once and reused. The callCamera argument is false when the
     * IsMultipleImage setting (single photo) is on.
     */
    private fun onCameraClick(v: View) {
        if (imageCreator == null) {
            // Newly taken photos go to the front of the list
            imageCreator = ImageCreator(this) { photo ->
                if (photo != null) {
                    photos.add(0, photo)
                    photosAdapter.notifyDataSetChanged()
                }
            }
        }
        // Reads IsMultipleImage on every click, so a change to that setting takes effect without
        // recreating imageCreator.
        imageCreator!!.callCamera(
            !pref.getBoolean(
                "com.beldator.sa.survey.IsMultipleImage", false
            )
        )
    }

    /**
     * Reloads job.packets from the data source before reading job.missingPacket, then attaches a
     * new adapter of missing labels to the label field. The as? cast leaves job.packets null if
     * the result is not an ArrayList.
     */
    private fun setDeletedPacketLabel() {
        val packets = surveyApp.mPacketDataSource.getAllPacket(job.id)
        job.packets = packets as? ArrayList<Packet>
        missingPacketIndex = job.missingPacket
        spinnerPacketlbAdapter = ArrayAdapter(
            requireActivity(),
            R.layout.support_simple_spinner_dropdown_item,
            getmissingPacketSpinner(missingPacketIndex)
        )
        spinnerPacketlbAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        edtAutoPacketLabel.setAdapter(spinnerPacketlbAdapter)
    }

    /**
     * Turns each missing index into a label of the same prefix_N form as getNewLabel, keeping the
     * list order. Example: indices 3 and 5 with prefix PET give PET_3 and PET_5, and an empty
     * prefix gives 3 and 5. An empty input gives an empty list.
     */
    private fun getmissingPacketSpinner(lableList: ArrayList<Int>): ArrayList<String> {
        val mNotAvailablePacketLablesList = ArrayList<String>()
        val missingcount = lableList.size
        for (i in 1..missingcount) {
            val prifix = pref.getString(
                "com.beldator.sa.survey.PetPrifixId",
                Utils.getPacketTypeStr(mActivity, 5)
            )
            if (prifix != "") {
                mNotAvailablePacketLablesList.add(
                    "${prifix}_${lableList[i-1]}"
                )
            } else {
                mNotAvailablePacketLablesList.add(
                    "${lableList[i-1]}"
                )
            }
        }
        return mNotAvailablePacketLablesList
    }

    private fun populateView(pktId: Long) {
        packet = surveyApp.mPacketDataSource.getPacket(pktId)
        packet!!.apply {
            edtAutoPacketLabel.setText(label)
            edtDescription.setText(description)
            edtPetBreed.setText(petBreed)
            edtPetDensity.setText(density.toString())
            // Insurance values are restored only when isIns is 1; otherwise those fields stay
            // empty.
            chkIsIns.isChecked = isIns == 1
            if (isIns == 1) {
                edtDeclared.setText(insDeclared.toString())
                edtAmount.setText(insAmount.toString())
                edtPercent.setText(insPercent.toString())
            }
            // Fires chkPetIsKen's listener if the state changes, enabling or disabling the LBH
            // fields to match.
            chkPetIsKen.isChecked = (isKen == 1)

            // An lbhUnit of 0 skips restoring the LBH values. Code 17 selects position 1, 18
            // selects position 0, and anything else selects 2. txtSpinnerABCDUnit is then synced
            // to the selected item, so later unit switches convert from the right unit.
            if (lbhUnit != 0) {
                when (lbhUnit) {
                    17 -> spinnerLBHUnit.setSelection(1)
                    18 -> spinnerLBHUnit.setSelection(0)
                    else -> spinnerLBHUnit.setSelection(2)
                }
                txtSpinnerABCDUnit.setText(spinnerLBHUnit.selectedItem.toString())
                // populateView runs inside init, before onCreateView attaches the LBH watchers, so
                // these calls restore the stored dimensions without recomputing the volume or
                // weight written next.
                edtPetKenLength.setText(length.toString())
                edtPetKenBreadth.setText(breadth.toString())
                edtPetKenHeight.setText(height.toString())
            }
            edtPetKenVol.setText(netVol.toString())
            (edtPetKenVol.setTag(netVol))
            when (netVolUnit) {
                3 -> spinnerPetVolUnit.setSelection(0)
                4 -> spinnerPetVolUnit.setSelection(1)
                13 -> spinnerPetVolUnit.setSelection(2)
                16 -> spinnerPetVolUnit.setSelection(3)
                else -> spinnerPetVolUnit.setSelection(0)
            }
            edtPetKenWt.setText(wt.toString())
            txtA.setText(petA.toString())
            txtB.setText(petB.toString())
            txtC.setText(petC.toString())
            txtD.setText(petD.toString())
            txtABCDUint.setText(Utils.getLengthUnitStr(
                activity as Context?, abcdUnit
            ))
            // Selects the stored type without regard to case. An unknown type is added to
            // petNames, which backs petAdapter, and is selected as the last entry. With no type
            // list at all, a one-item list is built, which requires type to be non-null.
            val petType = type
            if (petNames != null) {
                var exist = false
                for (i in 0 until petNames!!.size) {
                    if (petNames!![i].equals(petType, ignoreCase = true)) {
                        spinnerPetType.setSelection(i)
                        exist = true
                        break
                    }
                }
                if (!exist && petType != null) {
                    petNames!!.add(petType)
                    petAdapter.notifyDataSetChanged()
                    spinnerPetType.setSelection(petNames!!.size - 1)
                }
            } else {
                petNames = ArrayList<String>()
                petNames!!.add(petType!!)
                petAdapter = ArrayAdapter(
                    activity as AddArticleBottomTabActivity,
                    R.layout.support_simple_spinner_dropdown_item, petNames!!
                )
                petAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
                spinnerPetType.adapter = petAdapter
                spinnerPetType.setSelection(0)
            }
            // Adds the stored photos to the list that photosAdapter shows.
            photos?.let {
                if (it.size > 0) {
                    this@AddPetFragment.photos.addAll(it)
                    photosAdapter.notifyDataSetChanged()
                }
            }

            // The valuable box is made visible here, in edit mode, and restored from isValuable.
            chkValuable.visibility = android.view.View.VISIBLE
            chkValuable.isChecked = isValuable == 1
        }
    }

    /**
     * Adds the save menu; the setHasOptionsMenu call in init is what makes this method get called.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings_personal_info, menu)
    }

    /**
     * Only menuSettingsSave acts. A job with status 4 gets the job_is_already_completed message
     * and nothing is saved; otherwise createPet runs. Every item still returns the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsSave) {
            val job = (requireActivity() as AddArticleBottomTabActivity).job
            if (job?.status == 4) {
                Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
            } else {
                createPet()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Length factors used by the LBH unit switch and by the ABCD result: 2 ft is 24 in or 60.96
     * cm, and 30.48 cm is 12 in.
     */
    companion object {
        private const val FEET_INCHES = 12f
        private const val FEET_CM = 30.48f
        private const val INCH_CM = 2.54f
    }

    /**
     * Reads length, breadth and height, treating blank or unparsable text as 0, and multiplies
     * them. The LBH unit then sets the divisor. Feet: 2×3×4 gives 24.00. Inch: 24×36×48 = 41472,
     * and /1728 gives 24.00. Any other unit: 100×100×100 = 1000000, and /28316.8 gives 35.31.
     * Finally calculatePetWeight runs so the weight follows.
     */
    private fun calculatePetVolume() {
        var petKepLen = 0f
        var petKenBred = 0f
        var petKenhght = 0f
        try {
            if (!edtPetKenLength.text.toString().isBlank()) {
                petKepLen = edtPetKenLength.text.toString().toFloatOrNull() ?: 0f
            }
        } catch (nfe: Exception) {
            QMLog.Log.d("PetKenLength", nfe.message)
        }

        try {
            if (!edtPetKenBreadth.text.toString().isBlank()) {
                petKenBred = edtPetKenBreadth.text.toString().toFloatOrNull() ?: 0f
            }
        } catch (nfe: Exception) {
            QMLog.Log.d("PetKenBreadth", nfe.message)
        }

        try {
            if (!edtPetKenHeight.text.toString().isBlank()) {
                petKenhght = edtPetKenHeight.text.toString().toFloatOrNull() ?: 0f
            }
        } catch (nfe: Exception) {
            QMLog.Log.d("PetKenHeight", nfe.message)
        }

        // Only all three at zero re-enables manual volume entry. A single non-zero dimension still
        // locks the field and writes 0.00, because the product is zero.
        if (petKepLen == 0f && petKenBred == 0f && petKenhght == 0f) {
            edtPetKenVol.isEnabled = true
        } else {
            edtPetKenVol.isEnabled = false

            if (spinnerLBHUnit.selectedItem.toString().equals(getString(R.string.Feet), ignoreCase = true)) { // Feet
                val petVol = petKepLen * petKenBred * petKenhght
                val s = String.format(Locale.ENGLISH, "%3.2f", petVol)
                edtPetKenVol.setText(s)
            } else if (spinnerLBHUnit.selectedItem.toString().equals(getString(R.string.Inch), ignoreCase = true)) { //Inch
                val petVol = petKepLen * petKenBred * petKenhght
                val s = String.format(
                    Locale.ENGLISH, "%3.2f", petVol / 1728f
                )
                edtPetKenVol.setText(s)
            } else { // CM
                val petVol = petKepLen * petKenBred * petKenhght
                val s = String.format(
                    Locale.ENGLISH, "%3.2f", petVol / 28316.8f
                )
                edtPetKenVol.setText(s)
            }
            calculatePetWeight()
        }
    }

    /**
     * Derives the weight from the volume and density fields, each 0 when blank, in the currently
     * selected volume and weight units, which Utils turns into codes. The formula itself is in
     * convertVolumeToWeight. Writing the weight field triggers weightWatcher only when that field
     * has focus and the watcher is attached.
     */
    private fun calculatePetWeight() {
        val density = edtPetDensity.text.toString().toFloatOrNull() ?: 0f
        val netVol = edtPetKenVol.text.toString().toFloatOrNull() ?: 0f
        val wtUnit = Utils.getWtUnitInt(requireActivity(), spinnerPetWtUnit.selectedItem.toString())
        val volUnit = Utils.getVolUnitInt(requireActivity(), spinnerPetVolUnit.selectedItem.toString())
        val weight = convertVolumeToWeight(
            netVol.toDouble(), density, volUnit, wtUnit
        )
        val s = String.format(
            Locale.ENGLISH, "%3.2f",weight
        )
        edtPetKenWt.setText(s)
    }

    /**
     * Works in the opposite direction to calculatePetWeight: the volume is computed from weight
     * and density in the selected units through convertWeightToVolume, then written back with two
     * decimals.
     */
    private fun calculateVolume() {
        val density = edtPetDensity.text.toString().toFloatOrNull() ?: 0f
        val netWt = edtPetKenWt.text.toString().toFloatOrNull() ?: 0f
        val wtUnit = Utils.getWtUnitInt(requireActivity(), spinnerPetWtUnit.selectedItem.toString())
        val volUnit = Utils.getVolUnitInt(requireActivity(), spinnerPetVolUnit.selectedItem.toString())
        val volume = convertWeightToVolume(
            netWt.toDouble(), density, wtUnit, volUnit
        )
        val s = String.format(
            Locale.ENGLISH, "%3.2f",volume
        )
        edtPetKenVol.setText(s)
    }

    /**
     * New mode builds a fresh Packet here; edit mode reuses the one populateView loaded. Nothing
     * is written unless validatePet passes, and a failure shows create_failed_toast.
     */
    private fun createPet() {
        if (packetId == 0L) {
            packet = Packet()
        }
        if (validatePet()) {
            packet?.apply {
                jobId = mActivity.jobId
                description = edtDescription.text.toString()

                packetType = 5
                type = spinnerPetType.selectedItem.toString()
                petBreed = edtPetBreed.text.toString()
                label = edtAutoPacketLabel.text.toString()
                isValuable = if (chkValuable.isChecked) 1 else 0

                // Blank numeric fields store 0. toFloatOrNull returns null instead of throwing, so
                // unparsable text also becomes 0.
                if (!Utils.isEmpty(edtPetKenVol)) {
                    netVol = edtPetKenVol.text.toString().toFloatOrNull() ?: 0f
                } else netVol = 0f

                if (!Utils.isEmpty(edtPetDensity)) {
                    density = edtPetDensity.text.toString().toFloatOrNull() ?: 0f
                } else density = 0f

                if (!Utils.isEmpty(edtPetKenWt)) {
                    wt = edtPetKenWt.text.toString().toFloatOrNull() ?: 0f
                } else wt = 0f

                if (!Utils.isEmpty(edtPetKenLength)) {
                    try {
                        length = edtPetKenLength.text.toString().toFloatOrNull() ?: 0f
                    } catch (nfe: Exception) {
                        QMLog.Log.d("PetKenLength", nfe.message)
                    }
                } else length = 0f

                if (!Utils.isEmpty(edtPetKenBreadth)) {
                    try {
                        breadth = edtPetKenBreadth.text.toString().toFloatOrNull() ?: 0f
                    } catch (nfe: Exception) {
                        QMLog.Log.d("PetKenBreadth", nfe.message)
                    }
                } else breadth = 0f

                if (!Utils.isEmpty(edtPetKenHeight)) {
                    try {
                        height = edtPetKenHeight.text.toString().toFloatOrNull() ?: 0f
                    } catch (nfe: Exception) {
                        QMLog.Log.d("PetKenHeight", nfe.message)
                    }
                } else height = 0f

                if (!Utils.isEmpty(txtA)) {
                    petA = txtA.text.toString().toFloatOrNull() ?: 0f
                } else petA = 0f

                if (!Utils.isEmpty(txtB)) {
                    petB = txtB.text.toString().toFloatOrNull() ?: 0f
                } else petB = 0f

                if (!Utils.isEmpty(txtC)) {
                    petC = txtC.text.toString().toFloatOrNull() ?: 0f
                } else petC = 0f

                if (!Utils.isEmpty(txtD)) {
                    petD = txtD.text.toString().toFloatOrNull() ?: 0f
                } else petD = 0f

                // Insurance values are read only when the box is checked. Unchecked sets isIns to
                // 0 and leaves any insDeclared, insPercent and insAmount already on the packet as
                // they were.
                if (chkIsIns.isChecked) {
                    isIns = 1
                    if (!edtDeclared.text.toString().trim().equals("", ignoreCase = true)) {
                        var insDeclaredValue = 0f
                        try {
                            insDeclaredValue = edtDeclared.text.toString().toFloatOrNull() ?: 0f
                        } catch (e: NumberFormatException) {
                            insDeclaredValue = 0f
                        }
                        insDeclared = insDeclaredValue
                    } else {
                        insDeclared = 0f
                    }

                    if (!edtPercent.text.toString().trim().equals("", ignoreCase = true)) {
                        var insDeclaredPer = 0f
                        try {
                            insDeclaredPer = edtPercent.text.toString().toFloatOrNull() ?: 0f
                        } catch (nfe: Exception) {
                            insDeclaredPer = 0f
                        }
                        insPercent = insDeclaredPer
                    } else {
                        insPercent = 0f
                    }

                    if (!edtAmount.text.toString().trim().equals("", ignoreCase = true)) {
                        insAmount = edtAmount.text.toString().toFloatOrNull() ?: 0f
                    } else {
                        insAmount = 0f
                    }
                } else {
                    isIns = 0
                }

                // Units are stored as integer codes that Utils converts from the displayed
                // strings; abcdUnit comes from the text that the ABCD dialog result wrote.
                abcdUnit = Utils.getLengthUnitInt(activity as Context?, txtABCDUint.text.toString())
                isKen = if (chkPetIsKen.isChecked) 1 else 0
                wtUnit = Utils.getWtUnitInt(activity as Context?, spinnerPetWtUnit.selectedItem.toString())
                netVolUnit = Utils.getVolUnitInt(activity as Context?, spinnerPetVolUnit.selectedItem.toString())
                lbhUnit =
                    Utils.getLengthUnitInt(activity as Context?, spinnerLBHUnit.selectedItem.toString())
                isDirect = 1
                // A copy is stored, so reset clearing photos afterwards doesn't empty the saved
                // packet's list.
                this.photos = ArrayList(this@AddPetFragment.photos)
            }
            // Raises the job's packet count when this packet's index is at or beyond it; the elvis
            // operator binds tighter than <=, so a null packet compares against 0. Example: a
            // count of 5 and an index of 5 give 6, which is saved through
            // updateTotalPacketCountForIndex and moves the next label from _6 to _7.
            if (job.numberOfPackets
                <= packet?.packetIndex ?: 0
            ) {
                job.numberOfPackets += 1
                surveyApp.mJobDataSource.updateTotalPacketCountForIndex(
                    job.id, job.numberOfPackets
                )
            }
            // A new packet gets Available status, quantity 1 and isFromMobile 1. An insurance
            // record is created only when create returns a non-zero id. The id is added to the
            // activity's newItemIds, and the form is reset for the next pet.
            if (packetId == 0L) {
                packet?.remoteStatus = PacketStatus.Available.value

                val packetToCreate = packet?.apply {
                    quantity = 1
                    isFromMobile = 1
                }!!
                val packetId = surveyApp.mPacketDataSource.create(packetToCreate)
                if (packetId != 0L) {
                    surveyApp.mInsuranceFormDataSource.createInsurance(
                        packetToCreate, packetId
                    )
                }

                mActivity.newItemIds.add(packetId.toInt())
                Utils.showMsg(
                    requireActivity(),
                    R.string.added
                )
                reset()
            } else {
                // Edit mode updates the packet in place and closes the activity instead of
                // resetting the form.
                packet?.let { surveyApp.mPacketDataSource.update(it) }
                Utils.showMsg(
                    requireActivity(),
                    R.string.updated
                )
                requireActivity().finish()
            }
        } else {
            Utils.showMsg(requireActivity(), R.string.create_failed_toast)
        }
    }

    /**
     * Clears the entry fields, checkboxes and photos but keeps density, units, pet type and A to D
     * values for the next entry, then builds a new label. If missing labels remain and replace
     * mode is on, it stays on with a fresh dropdown. Otherwise the dropdown is emptied, and when
     * no gaps remain, Replace is hidden.
     */
    private fun reset() {
        edtPercent.setText("")
        edtAmount.setText("")
        edtDeclared.setText("")
        edtDescription.setText("")
        edtPetBreed.setText("")
        edtDeclared.setText("")
        edtPetKenVol.setText("")
        edtPetKenWt.setText("")
        edtPetKenLength.setText("")
        edtPetKenHeight.setText("")
        edtPetKenBreadth.setText("")
        chkIsIns.isChecked = false
        // If the box was checked, unchecking it fires its listener, which disables the LBH fields
        // again.
        chkPetIsKen.isChecked = false
        chkValuable.isChecked = false
        photos.clear()
        photosAdapter.notifyDataSetChanged()
        missingPacketIndex = job.missingPacket
        edtAutoPacketLabel.setText(getNewLabel())

        if (missingPacketIndex.size > 0) {
            if (isReplace) {
                btnReplace.setText(R.string.new_packet)
                edtAutoPacketLabel.isEnabled = true
                setDeletedPacketLabel()
            } else {
                spinnerPacketlbAdapter.clear()
                edtAutoPacketLabel.setAdapter(spinnerPacketlbAdapter)
                isReplace = false
            }
        } else {
            btnReplace.visibility = android.view.View.GONE
            spinnerPacketlbAdapter.clear()
            edtAutoPacketLabel.setAdapter(spinnerPacketlbAdapter)
            isReplace = false
        }
    }

    /**
     * Requires a non-empty label, a pet type adapter with at least one entry, a breed, and a
     * density that is present and parses to non-zero. Example: density 0 or abc fails, while 6.5
     * passes. A missing adapter also shows add_pet_setting; for the other failures, createPet
     * shows the message.
     */
    private fun validatePet(): Boolean {
        if (Utils.isEmpty(edtAutoPacketLabel.text.toString())) {
            return false
        }
        if (spinnerPetType.adapter != null) {
            if (spinnerPetType.adapter.count <= 0) {
                return false
            } else if (Utils.isEmpty(edtPetBreed)) {
                return false
            } else if (!Utils.isEmpty(edtPetDensity) && (!(edtPetDensity.text.toString().toFloatOrNull() ?: 0f == 0f))) {
            } else {
                return false
            }
        } else {
            Utils.showMsg(requireActivity(), R.string.add_pet_setting)
            return false
        }
        return true
    }

    override fun setSelectedPosition(position: Int) {
    }

    /**
     * Acts only on RESULT_OK. The photo codes go to imageCreator. REQUEST_LBH with type petvolume
     * copies the ABCD dialog's dimensions, A to D values and unit into the form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Results for codes 2 and 3 go to imageCreator, which onCameraClick creates before the
            // camera is launched; a screen made anew meanwhile has none and drops them.
            if (requestCode == ImageCreator.TAKE_PHOTO || requestCode == ImageCreator.SELECT_PHOTO) {
                imageCreator?.create(data, requestCode)
            }
            if (requestCode == AddArticleBottomTabActivity.REQUEST_LBH) {
                val type = data!!.getStringExtra("type")
                if (type == "petvolume") {
                    var length = data.getFloatExtra("length", 0f)
                    var breadth = data.getFloatExtra("breadth", 0f)
                    var height = data.getFloatExtra("height", 0f)
                    val a = data.getFloatExtra("A", 0f)
                    val b = data.getFloatExtra("B", 0f)
                    val c = data.getFloatExtra("C", 0f)
                    val d = data.getFloatExtra("D", 0f)
                    val abcdUnit = data.getStringExtra("ABCD")
                    // Cleared before the LBH spinner is moved below, so
                    // CustomOnItemSelectedListener doesn't rescale the values written here.
                    isPetLBHSelectionChanged = false
                    // Unit text Feet selects position 0, Inch selects 1, and anything else selects
                    // 2; a null unit leaves the spinner where it was.
                    if (abcdUnit != null) {
                        if (abcdUnit.equals(getString(R.string.Feet), ignoreCase = true)) {
                            spinnerLBHUnit.setSelection(0)
                        } else if (abcdUnit
                                .equals(getString(R.string.Inch), ignoreCase = true)
                        ) {
                            spinnerLBHUnit.setSelection(1)
                        } else spinnerLBHUnit.setSelection(2)
                    }
                    // Position 1 multiplies each dimension by 12 and position 2 multiplies it by
                    // 30.48; position 0 keeps the values as they are. Example: 2.0 becomes 24.0 at
                    // position 1 or 60.96 at position 2.
                    if (spinnerLBHUnit.selectedItemPosition == 1) { // inch
                        length *= FEET_INCHES
                        breadth *= FEET_INCHES
                        height *= FEET_INCHES
                    } else if (spinnerLBHUnit.selectedItemPosition == 2) { // CM
                        length *= FEET_CM
                        breadth *= FEET_CM
                        height *= FEET_CM
                    }
                    // Each setText fires an LBH watcher, so calculatePetVolume recomputes the
                    // volume and weight three times before the explicit calculatePetWeight at the
                    // end.
                    edtPetKenLength.setText(length.toString())
                    edtPetKenBreadth.setText(breadth.toString())
                    edtPetKenHeight.setText(height.toString())
                    txtA.setText(a.toString())
                    txtB.setText(b.toString())
                    txtC.setText(c.toString())
                    txtD.setText(d.toString())
                    txtABCDUint.setText(abcdUnit)
                    //Calculate Weight------------
                    calculatePetWeight()
                }
            }
        }
    }

    /**
     * Shared by the three unit spinners. onItemSelected rescales values only when a touch set
     * isTouch. As a result, setSelection calls from init, populateView and onActivityResult change
     * the unit without rescaling the numbers.
     */
    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private var isTouch = false

        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            var length = 0f
            var breadth = 0f
            var height = 0f

            when (parent.id) {
                // Switching to CFT or CFT gross multiplies the volume by 35.3, and switching to
                // CBM or CBM gross divides it by 35.3, so 2.00 becomes 70.60 and back. Other units
                // leave the number as it is.
                R.id.spinnerPetKenVolUnit -> {
                    if (parent.getItemAtPosition(pos) != null) {
                        val item = parent.getItemAtPosition(pos).toString()
                        try {
                            if (isTouch) {
                                if (item.equals(getString(R.string.CFT), ignoreCase = true) || item
                                        .equals(getString(R.string.CFT_gross), ignoreCase = true)
                                ) {//CFT or grossCFT
                                    val cvfVolume = edtPetKenVol.text.toString().toFloatOrNull() ?: 0f
                                    edtPetKenVol.setText(
                                        String.format(Locale.ENGLISH, "%3.2f", cvfVolume * 35.3f)
                                    )
                                } else if (item.equals(
                                        getString(R.string.CBM),
                                        ignoreCase = true
                                    ) || item.equals(
                                        getString(R.string.CBM_gross),
                                        ignoreCase = true
                                    )
                                ) {  //CBM or gross-CBM
                                    val cbmVolume = edtPetKenVol.text.toString().toFloatOrNull() ?: 0f
                                    edtPetKenVol.setText(
                                        String.format(
                                            Locale.ENGLISH, "%3.2f",
                                            cbmVolume / 35.3f
                                        )
                                    )
                                }
                            }
                        } catch (nfe: Exception) {
                        }
                        isPetVolSelectionChanged = true
                    }
                }

                // Switching to KG divides the weight by 2.2 and switching to LBS multiplies it: 22
                // becomes 10.00, and 10 becomes 22.00.
                R.id.spinnerPetKenWeightUnit -> if (parent.getItemAtPosition(pos) != null) {
                    val item = parent.getItemAtPosition(pos).toString()
                    try {
                        if (isTouch) {
                            if (item.equals(getString(R.string.KG), ignoreCase = true)) { // KG
                                val currentWt = edtPetKenWt.text.toString().toFloatOrNull() ?: 0f
                                edtPetKenWt.setText(
                                    String.format(Locale.ENGLISH, "%3.2f", currentWt / 2.2f)
                                )
                            } else if (item.equals(getString(R.string.LBS), ignoreCase = true)) { //Pound
                                val currentWt = edtPetKenWt.text.toString().toFloatOrNull() ?: 0f
                                edtPetKenWt.setText(
                                    String.format(Locale.ENGLISH, "%3.2f", currentWt * 2.2f)
                                )
                            }
                        }
                    } catch (nfe: Exception) {
                    }
                    isPetWtSelectionChanged = true
                }
                // Converts the LBH values from the unit recorded in txtSpinnerABCDUnit to the one
                // just picked, then records the new unit. Example: Feet to Inch turns 2 into 24.0,
                // CM to Inch turns 30.48 into 12.0, and Inch to Feet turns 24 into 2.0. The
                // setText calls fire the LBH watchers, so the volume is recomputed in the new unit
                // and keeps its value: 2×3×4 ft and 24×36×48 in both give 24.00.
                R.id.spinnerKenLBHUnit -> {
                    if (parent.getItemAtPosition(pos) != null) {
                        if (isPetLBHSelectionChanged && isTouch) {
                            petLBHUnit = parent.getItemAtPosition(pos).toString()
                            if (!Utils.isEmpty(edtPetKenLength.text.toString())) {
                                try {
                                    length = edtPetKenLength.text.toString().toFloatOrNull() ?: 0f
                                } catch (nfe: NumberFormatException) {
                                    QMLog.Log.d("PetKenLength", nfe.message)
                                }
                            }
                            if (!Utils.isEmpty(edtPetKenBreadth.text.toString())) {
                                try {
                                    breadth = edtPetKenBreadth.text.toString().toFloatOrNull() ?: 0f
                                } catch (nfe: NumberFormatException) {
                                    QMLog.Log.d("PetKenBreadth", nfe.message)
                                }
                                isPetLBHSelectionChanged = true
                            }
                            if (!Utils.isEmpty(edtPetKenHeight.text.toString())) {
                                try {
                                    height = edtPetKenHeight.text.toString().toFloatOrNull() ?: 0f
                                } catch (nfe: NumberFormatException) {
                                    QMLog.Log.d("PetKenHeight", nfe.message)
                                }
                            }
                            try {
                                // Picking the unit that is already recorded matches neither inner
                                // branch, so the values are written back unchanged.
                                if (petLBHUnit.equals(getString(R.string.Inch), ignoreCase = true)) { //Inch
                                    if (txtSpinnerABCDUnit.text.toString().equals(
                                            getString(R.string.Feet),
                                            ignoreCase = true
                                        )
                                    ) {
                                        length *= FEET_INCHES
                                        breadth *= FEET_INCHES
                                        height *= FEET_INCHES
                                    } else if (txtSpinnerABCDUnit.text.toString()
                                            .equals(getString(R.string.CM), ignoreCase = true)
                                    ) {
                                        length /= INCH_CM
                                        breadth /= INCH_CM
                                        height /= INCH_CM
                                    }
                                    txtSpinnerABCDUnit.setText(getString(R.string.Inch))
                                } else if (petLBHUnit.equals(
                                        getString(R.string.CM),
                                        ignoreCase = true
                                    )
                                ) { //CM
                                    if (txtSpinnerABCDUnit.text.toString().equals(
                                            getString(R.string.Feet),
                                            ignoreCase = true
                                        )
                                    ) {
                                        length *= FEET_CM
                                        breadth *= FEET_CM
                                        height *= FEET_CM
                                    } else if (txtSpinnerABCDUnit.text.toString()
                                            .equals(getString(R.string.Inch), ignoreCase = true)
                                    ) {
                                        length *= INCH_CM
                                        breadth *= INCH_CM
                                        height *= INCH_CM
                                    }
                                    txtSpinnerABCDUnit.setText(getString(R.string.CM))
                                } else if (petLBHUnit.equals(
                                        getString(R.string.Feet),
                                        ignoreCase = true
                                    )
                                ) { //Feet
                                    if (txtSpinnerABCDUnit.text.toString().equals(
                                            getString(R.string.Inch),
                                            ignoreCase = true
                                        )
                                    ) {
                                        length /= FEET_INCHES
                                        breadth /= FEET_INCHES
                                        height /= FEET_INCHES
                                    } else if (txtSpinnerABCDUnit.text.toString()
                                            .equals(getString(R.string.CM), ignoreCase = true)
                                    ) {
                                        length /= FEET_CM
                                        breadth /= FEET_CM
                                        height /= FEET_CM
                                    }
                                    txtSpinnerABCDUnit.setText(getString(R.string.Feet))
                                }
                                edtPetKenLength.setText(length.toString())
                                edtPetKenBreadth.setText(breadth.toString())
                                edtPetKenHeight.setText(height.toString())
                            } catch (nfe: Exception) {
                                QMLog.Log.d("PacketDetailEntryDialog", nfe.message)
                            }
                        }
                    }
                }
            }
            // Cleared after every selection so that a later selection made by code isn't taken for
            // a touch.
            isTouch = false
        }

        override fun onNothingSelected(arg0: AdapterView<*>) {
            isTouch = false
        }

        /**
         * Returning false leaves the touch unconsumed, so the spinner still opens its dropdown.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            isTouch = true
            return false
        }
    }

    override fun deletePhoto(photo: Photo) {
    }

    override fun setSelectedImageView(photo: Photo, isDialog: Boolean) {
    }
}
