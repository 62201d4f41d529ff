/*
 * Provides the screen for adding a vehicle packet to a job, or for editing one when a nonzero
 * packetId argument is given, inside AddArticleBottomTabActivity. init binds every view and loads
 * the job, manpower, vehicle types and condition suggestions. It then either fills the form from
 * the stored packet through populateView or proposes the next label, and runs populateAccessories
 * last because that step reads the loaded packet. Photos are kept in six lists, a general one plus
 * one per vehicle side; CameraListener fills them through a single ImageCreator, and createVehicle
 * merges them into one list when saving. The save menu item calls createVehicle, which validates
 * the form, copies every field into the Packet and its VehicleDetails, writes them through
 * SurveyApp's data sources, and then either resets the form for the next vehicle or closes the
 * activity.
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
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.AddArticleBottomTabActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.PacketConditionAutoCompleteAdapter
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.adapter.VehicleAccessoriesAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.customWidgets.MultiSelectionSpinner
import com.beldator.sa.execution.customWidgets.PhotoDialog
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.db.VehicleAccessories
import com.beldator.sa.execution.db.VehicleDetails
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.otherMaxInput
import java.util.Locale

class AddvehicleFragment : Fragment(), PhotosAdapter.PhotoAdapterCallBack {

    /**
     * Host activity, cast in init; it supplies jobId, getAmount for the insurance total and
     * newItemIds for created packets.
     */
    private lateinit var mActivity: AddArticleBottomTabActivity
    private lateinit var surveyApp: SurveyApp
    /**
     * Zero means a new packet; any other value comes from the arguments and selects edit mode in
     * init and createVehicle.
     */
    private var packetId: Long = 0
    private var packetType: Int = 0
    /**
     * Null until populateView loads it or createVehicle creates a fresh Packet; the valuable
     * checkbox listener writes into it directly.
     */
    private var packet: Packet? = null
    /**
     * True while btnReplace offers missing labels; reset consults it to keep replace mode across
     * consecutive saves.
     */
    private var isReplace = false
    /**
     * Dropdown source for edtAutoPacketLabel: empty in normal mode, and filled with missing labels
     * by setDeletedPacketLabel.
     */
    lateinit var spinnerPacketlbAdapter: ArrayAdapter<String>

    /**
     * Packet numbers the job reports as missing; a non-empty list makes btnReplace visible.
     */
    private var missingPacketIndex = ArrayList<Int>()
    /**
     * Order matters: the multi-select spinner works on positions in this list, which
     * getManpowerIds and populateView translate to and from manpower ids.
     */
    private lateinit var manpowerListPacking: List<Manpower>

    /**
     * Built by the first camera tap and then reused, so its callback and pending results stay tied
     * to one instance.
     */
    private var imageCreator: ImageCreator? = null
    private lateinit var pref: SharedPreferences

    /**
     * Side chosen by the last camera tap; the ImageCreator callback reads it when a photo arrives,
     * so it decides which list receives the picture.
     */
    var photoType = 0

    internal var photosAdapter: PhotosAdapter? = null

    /**
     * General photos with subType 0, the only list shown in recyclerPhotos; the five lists below
     * hold one vehicle side each and are viewed through PhotoDialog.
     */
    internal val photos = ArrayList<Photo>()
    internal val topPhotos = ArrayList<Photo>()
    internal val frontPhotos = ArrayList<Photo>()
    internal val backPhotos = ArrayList<Photo>()
    internal val leftPhotos = ArrayList<Photo>()
    internal val rightPhotos = ArrayList<Photo>()

    private lateinit var btnReplace: Button

    private lateinit var edtDescription: EditText
    private lateinit var edtAutoPacketLabel: EditSpinner
    private lateinit var spinnerVehicleType: Spinner
    private lateinit var edtVehicleMake: EditText
    private lateinit var edtVehicleModel: EditText

    /**
     * Looked up after the other views in init; populateView makes it visible when an existing
     * packet is edited.
     */
    private var chkValuable: CheckBox? = null

    private lateinit var edtDeclared: EditText
    private lateinit var edtPercent: EditText
    private lateinit var edtAmount: EditText
    private lateinit var chkIsIns: CheckBox

    /**
     * Holds the declared, percent and amount fields; chkIsIns shows or hides the whole group.
     */
    private lateinit var lytInsuranceFields: Group

    private lateinit var edtDriverName: EditText
    private lateinit var edtRegistrationNumber: EditText
    private lateinit var edtFuel: EditText
    private lateinit var edtKilometers: EditText
    private lateinit var edtEngineNumber: EditText
    private lateinit var edtChassisNumber: EditText
    private lateinit var edtBatteryNumber: EditText
    private lateinit var edtTopCondition: EditText
    private lateinit var edtLeftCondition: EditText
    private lateinit var edtRightCondition: EditText
    private lateinit var edtFrontCondition: EditText
    private lateinit var edtBackCondition: EditText

    private lateinit var txtDamageDetails: TextView

    private lateinit var txtVehicleAccessories: TextView
    private lateinit var spinnerMultiselctManpwr: MultiSelectionSpinner

    private lateinit var edtOriginCondtn: AutoCompleteTextView
    private lateinit var edtDestCondtn: AutoCompleteTextView
    private lateinit var lytDestCondtn: Group
    private lateinit var lytDamageDetails: Group
    private lateinit var recyclerVehicleAccessories: RecyclerView
    private lateinit var btnPickupDate: DateButton
    private lateinit var btnPickupTime: TimeButton
    private lateinit var btnDeliveryDate: DateButton
    private lateinit var btnDeliveryTime: TimeButton
    private lateinit var lytVehiclePackedBy: Group
    /**
     * Working accessory list given to VehicleAccessoriesAdapter; populateAccessories rebuilds it
     * and createVehicle copies it into VehicleDetails on save.
     */
    private var accessories: ArrayList<VehicleAccessories>? = null
    /**
     * The job loaded for mActivity.jobId in init; its numberOfPackets drives label numbering and
     * is raised by createVehicle.
     */
    private lateinit var job: Job
    private lateinit var vehicleAdapter: ArrayAdapter<*>
    /**
     * Backing list of vehicleAdapter; ArrayAdapter keeps this same list, so populateView can
     * append a stored type and then notify the adapter.
     */
    private var vehicleTypenames: ArrayList<String>? = null
    /**
     * The three PhotosAdapter callbacks have empty bodies; this screen takes no action on them.
     */
    override fun setSelectedPosition(position: Int) {
        //do nothing
    }

    override fun setSelectedImageView(photo: Photo, isDialog: Boolean) {

    }

    override fun deletePhoto(photo: Photo) {

    }

    /**
     * Proposes the next sequential label: the job's packet count plus one, after the stored
     * vehicle prefix (falling back to Utils.getPacketTypeStr for type 4) and an underscore.
     * Example: numberOfPackets 3 with prefix "VH" gives "VH_4", and a blank prefix gives "4".
     * Because createVehicle raises numberOfPackets before reset calls this, the next form shows
     * the following number.
     */
    private fun getNewLabel(): String {
        val vehicle_prefix: String? =
            pref.getString("com.beldator.sa.survey.VehiclePrifixId", Utils.getPacketTypeStr(activity, 4))
        val len = job.numberOfPackets + 1
        return if (vehicle_prefix.isNullOrBlank()) "$len" else "${vehicle_prefix}_$len"
    }

    /**
     * init runs on the freshly inflated view before it is returned, so every lateinit view is
     * bound before onViewCreated and onResume use them.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.add_vehicle_fragment_lyt, container, false
        ).apply {
            init(this)
        }
    }

    /**
     * Binds views and loads data in a fixed order. Arguments are read before the packetId check.
     * The listeners on chkIsIns and chkValuable are set before populateView, so setting their
     * checked state there fires them. populateAccessories comes last because it reads the packet
     * that populateView loaded.
     */
    private fun init(view: View) {
        edtDescription = view.findViewById(R.id.edtPacketDescription)
        edtAutoPacketLabel = view.findViewById(R.id.edtAutoPacketLabel)
        spinnerVehicleType = view.findViewById(R.id.spinnerVehicleType)
        edtVehicleMake = view.findViewById(R.id.editVehicleMake)
        edtVehicleModel = view.findViewById(R.id.editVehicleModel)

        chkIsIns = view.findViewById(R.id.chkIsInsurance)
        edtDeclared = view.findViewById(R.id.edtDeclared)
        edtPercent = view.findViewById(R.id.edtPercent)
        edtAmount = view.findViewById(R.id.edtAmount)
        lytInsuranceFields = view.findViewById(R.id.layoutInsFields)

        edtDriverName = view.findViewById(R.id.editDriverName)

        edtRegistrationNumber = view.findViewById(R.id.editRegistrationNumber)
        edtKilometers = view.findViewById(R.id.editkilometers)
        edtFuel = view.findViewById(R.id.editFuel)
        edtEngineNumber = view.findViewById(R.id.editEngineNo)
        edtChassisNumber = view.findViewById(R.id.editChassisNo)
        edtBatteryNumber = view.findViewById(R.id.editBatteryNo)

        edtTopCondition = view.findViewById(R.id.edtTopCondition)
        edtLeftCondition = view.findViewById(R.id.edtLeftCondition)
        edtRightCondition = view.findViewById(R.id.edtRightCondition)
        edtFrontCondition = view.findViewById(R.id.edtFrontCondition)
        edtBackCondition = view.findViewById(R.id.edtBackCondition)
        txtDamageDetails = view.findViewById(R.id.txtDamageDetails)
        txtVehicleAccessories = view.findViewById(R.id.txtVehicleAccessories)
        spinnerMultiselctManpwr = view.findViewById(R.id.spinnerMultiselctManpwr)
        edtOriginCondtn = view.findViewById(R.id.edtOriginCondition)
        edtDestCondtn = view.findViewById(R.id.edtDestinationCondition)
        lytDestCondtn = view.findViewById(R.id.lytDestinationCondition)
        lytDamageDetails = view.findViewById(R.id.lytDamageDetails)
        recyclerVehicleAccessories = view.findViewById(R.id.recyclerVehicleAccessories)
        btnPickupDate = view.findViewById(R.id.btnPickupDate)
        btnPickupTime = view.findViewById(R.id.btnPickupTime)
        btnDeliveryDate = view.findViewById(R.id.btnDeliveryDate)
        btnDeliveryTime = view.findViewById(R.id.btnDeliveryTime)
        lytVehiclePackedBy = view.findViewById(R.id.lytVehiclePackedBy)

        surveyApp = requireActivity().application as SurveyApp
        mActivity = activity as AddArticleBottomTabActivity
        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val mJobDataSource = surveyApp.mJobDataSource
        // The job must exist for mActivity.jobId; the double-bang throws otherwise.
        job = mJobDataSource!!.getJob(mActivity.jobId)!!

        btnReplace = view.findViewById(R.id.btnReplace)
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)

        // Missing arguments leave packetId at 0, which means a new vehicle.
        arguments?.let {
            packetId = it.getLong("packetId", 0)
            packetType = it.getInt("packetType", 4)
        }

        val recyclerPhotos = view.findViewById<RecyclerView>(R.id.recyclerPhotos)
        recyclerPhotos.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // A horizontal strip over the general photos list only.
        photosAdapter = PhotosAdapter(requireContext(), photos, this,false,false)
        recyclerPhotos.adapter = photosAdapter
        recyclerVehicleAccessories.layoutManager =
            LinearLayoutManager(requireActivity())
        recyclerVehicleAccessories.addItemDecoration(RecyclerViewDecorator())
        recyclerVehicleAccessories.isNestedScrollingEnabled = false
        edtDeclared.filters = (otherMaxInput(12))
        edtPercent.filters = (otherMaxInput(4))
        vehicleTypenames = surveyApp.mVehicleTypeDataSource?.getAllVehicleTypesName()
        vehicleTypenames?.let {
            vehicleAdapter = ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_dropdown_item_1line,
                it
            )
            vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            spinnerVehicleType.setAdapter(vehicleAdapter)
        }

        // One adapter instance serves both condition fields.
        PacketConditionAutoCompleteAdapter(requireActivity()).also {
            edtDestCondtn.setAdapter(it)
            edtOriginCondtn.setAdapter(it)
        }
        // Threshold 0, together with the touch listeners below, lets the suggestions show before
        // any character is typed.
        edtOriginCondtn.threshold = 0
        edtDestCondtn.threshold = 0


        val mManPowerDataSource = surveyApp.mManPowerDataSource
        manpowerListPacking = mManPowerDataSource!!.getAllManpower(mActivity.jobId)

        val taskListManpower = ArrayList<String>()

        // Names are added in manpower list order, so spinner position i is manpowerListPacking[i];
        // a null name throws.
        manpowerListPacking.forEach { s: Manpower ->

            taskListManpower.add(s.name!!)
        }
        // With no manpower the spinner is disabled, but it is still cleared below.
        if (taskListManpower.size > 0) {

            spinnerMultiselctManpwr.isEnabled = true
            spinnerMultiselctManpwr.setItems(taskListManpower)
        } else {
            spinnerMultiselctManpwr.isEnabled = false
        }
        spinnerMultiselctManpwr.clearAllSelection()

        // Returning false leaves the touch unconsumed, so the field still takes focus and the
        // cursor as usual after the dropdown opens.
        edtDestCondtn.setOnTouchListener { _, _ ->

            edtDestCondtn.showDropDown()
            false
        }

        edtOriginCondtn.setOnTouchListener { _, _ ->

            edtOriginCondtn.showDropDown()
            false
        }

        requireActivity().title = getString(R.string.add_vehicle)
        // The label is not typed; it comes from getNewLabel or, in replace mode, from the
        // missing-label dropdown.
        edtAutoPacketLabel.setEditable(false)
        missingPacketIndex = job.missingPacket
        if (missingPacketIndex.size > 0) {
            btnReplace.visibility = View.VISIBLE
        } else {
            btnReplace.visibility = View.GONE
        }
        spinnerPacketlbAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item)
        // Toggles on the button's current text. From the replace text it enters replace mode and
        // offers missing labels; otherwise it returns to a fresh sequential label with an empty
        // dropdown.
        btnReplace.setOnClickListener {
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
        // Recomputes the insurance amount with mActivity.getAmount after either input changes.
        // Locale.US keeps a dot as the decimal mark, so createVehicle's toFloatOrNull can read the
        // text back. Example: a result of 12.5 is written as "12.50".
        val declaredValueWatcher = object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                edtAmount.setText(
                    String.format(Locale.US, "%3.2f",
                        mActivity.getAmount(edtDeclared, edtPercent)
                    ))
            }

        }
        edtDeclared.addTextChangedListener(declaredValueWatcher)
        edtPercent.addTextChangedListener(declaredValueWatcher)
        chkIsIns.setOnCheckedChangeListener { _, isChecked ->
            lytInsuranceFields.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // One listener instance holds the expanded state of both sections.
        ExpandCollapseListener().apply {
            txtDamageDetails.setOnClickListener(this)
            txtVehicleAccessories.setOnClickListener(this)
        }

        chkValuable = view.findViewById(R.id.chkValuable)

        // Writes straight into the loaded packet; for a new vehicle packet is still null here, and
        // createVehicle reads the checkbox instead.
        chkValuable!!.setOnCheckedChangeListener { _, isChecked ->
            packet?.isValuable = if (isChecked) 1 else 0
            if (isChecked) Utils.showMsg(requireActivity(), R.string.marked_as_valuable)
        }
        // Editing hides the replace button because an existing packet keeps its label; a new
        // vehicle hides the destination condition and gets the next label.
        if (packetId != 0L ) {
            btnReplace.visibility = View.GONE
            populateView(packetId)
        } else {
            lytDestCondtn.visibility = View.GONE
            edtAutoPacketLabel.setText(getNewLabel())
        }
        populateAccessories()

    }

    /**
     * Runs after onCreateView, so init has finished. The camera buttons share one CameraListener
     * and the album buttons share one AlbumListener; each listener tells the buttons apart by id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val cameraListener = CameraListener()

        view.findViewById<AppCompatImageButton>(R.id.btnCamera).setOnClickListener(cameraListener)

        view.findViewById<AppCompatImageButton>(R.id.ibTopCamera).setOnClickListener(cameraListener)
        view.findViewById<AppCompatImageButton>(R.id.ibFrontCamera).setOnClickListener(cameraListener)
        view.findViewById<AppCompatImageButton>(R.id.ibBackCamera).setOnClickListener(cameraListener)
        view.findViewById<AppCompatImageButton>(R.id.ibLeftCamera).setOnClickListener(cameraListener)
        view.findViewById<AppCompatImageButton>(R.id.ibRightCamera).setOnClickListener(cameraListener)

        val albumListener = AlbumListener()
        view.findViewById<AppCompatImageButton>(R.id.ibTopAlbum).setOnClickListener(albumListener)
        view.findViewById<AppCompatImageButton>(R.id.ibFrontAlbum).setOnClickListener(albumListener)
        view.findViewById<AppCompatImageButton>(R.id.ibBackAlbum).setOnClickListener(albumListener)
        view.findViewById<AppCompatImageButton>(R.id.ibLeftAlbum).setOnClickListener(albumListener)
        view.findViewById<AppCompatImageButton>(R.id.ibRightAlbum).setOnClickListener(albumListener)
    }

    /**
     * Runs on every return to the screen, such as after the camera or PhotoDialog, so the album
     * buttons match the current side lists.
     */
    override fun onResume() {
        super.onResume()
        setAlbumVisibility()
        checkIsFreightForwarder()
    }

    /**
     * Reloads the job's packets from the data source before asking for missingPacket, so the
     * missing list is worked out from the stored packets. It then swaps in a new dropdown adapter
     * of formatted missing labels.
     */
    fun setDeletedPacketLabel() {
        val packetList = surveyApp.mPacketDataSource!!.getAllPacket(job!!.id)
        job!!.packets = packetList as? ArrayList<Packet>
        missingPacketIndex = job!!.missingPacket
        spinnerPacketlbAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, getmissingPacketSpinner(missingPacketIndex))
        spinnerPacketlbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        edtAutoPacketLabel.setAdapter(spinnerPacketlbAdapter)
    }

    /**
     * Formats each missing number with the stored prefix and an underscore, keeping list order.
     * Example: [2, 5] with prefix "VH" gives ["VH_2", "VH_5"].
     */
    private fun getmissingPacketSpinner(lableList: ArrayList<Int>): ArrayList<String> {
        val spinnerList = ArrayList<String>()
        for (i in 1..lableList.size) {
            val vehicle_prefix = pref.getString("com.beldator.sa.survey.VehiclePrifixId", Utils.getPacketTypeStr(mActivity, 4))
            if (vehicle_prefix != "") {
                spinnerList.add("${vehicle_prefix}_${lableList[i - 1]}")
            } else {
                spinnerList.add("${lableList[i - 1]}")
            }
        }
        return spinnerList
    }

    /**
     * Fills the form from the stored packet; the packet must exist, since every access uses a
     * double-bang.
     */
    private fun populateView(packetId: Long) {

        packet = surveyApp.mPacketDataSource!!.getPacket(packetId)

        edtAutoPacketLabel.setText(packet!!.label)
        edtDescription.setText(packet!!.description)

        edtVehicleMake.setText(packet!!.vehicleMake)
        edtVehicleModel.setText(packet!!.vehicleModel)

        chkValuable?.visibility = View.VISIBLE
        chkValuable?.isChecked = packet!!.isValuable == 1
        chkIsIns.isChecked = packet!!.isIns == 1

        // Setting these texts fires the declared-value watcher; percent is set last, so edtAmount
        // ends up recomputed from declared and percent rather than holding the stored insAmount.
        if (packet!!.isIns == 1) {
            edtDeclared.setText(packet?.insDeclared.toString())
            edtAmount.setText(packet?.insAmount.toString())
            edtPercent.setText(packet?.insPercent.toString())
        }

        // Selects the packet's type in the spinner by linear search; a type no longer in the list
        // is appended and selected. Example: list [Car, Bike] and type Truck give [Car, Bike,
        // Truck] with position 2 selected.
        val vehicleName = packet!!.type
        if (vehicleTypenames == null) {
            vehicleName?.let {
                vehicleTypenames = ArrayList()
                vehicleTypenames!!.add(it)
            }
        } else {
            var isexist = false
            var pos = 0
            while (pos < vehicleTypenames!!.size) {
                if (vehicleTypenames!![pos] == vehicleName) {
                    spinnerVehicleType.setSelection(pos)
                    isexist = true
                    break
                }
                pos++
            }

            if (!isexist) {
                vehicleName?.let {
                    vehicleTypenames!!.add(it)
                    vehicleAdapter.notifyDataSetChanged()
                    spinnerVehicleType.setSelection(vehicleTypenames!!.size - 1)
                }
            }
        }
        // Splits the stored photos back into the six lists by subType, the reverse of the merge in
        // createVehicle; a subType matching none of the branches is dropped. Only the general list
        // has an adapter to notify.
        packet!!.photos?.let {
            if (it.size > 0) {
                it.forEach { photo ->
                    when (photo.subType) {
                        0 -> photos.add(photo)
                        Photo.VEHICLE_LEFT -> leftPhotos.add(photo)
                        Photo.VEHICLE_RIGHT -> rightPhotos.add(photo)
                        Photo.VEHICLE_TOP -> topPhotos.add(photo)
                        Photo.VEHICLE_FRONT -> frontPhotos.add(photo)
                        Photo.VEHICLE_BACK -> backPhotos.add(photo)

                    }
                }
                photosAdapter!!.notifyDataSetChanged()
            }
        }


        packet!!.vehicleDetails?.let {
            edtDriverName.setText(it.driverName)
            edtRegistrationNumber.setText(it.registrationNumber)
            edtFuel.setText(it.fuel)
            edtKilometers.setText(it.kiloMeters)
            edtEngineNumber.setText(it.engineNumber)
            edtChassisNumber.setText(it.chassisNumber)
            edtBatteryNumber.setText(it.batteryNumber)
            edtTopCondition.setText(it.topCondition)
            edtLeftCondition.setText(it.leftCondition)
            edtRightCondition.setText(it.rightCondition)
            edtFrontCondition.setText(it.frontCondition)
            edtBackCondition.setText(it.backCondition)
            btnPickupDate.setText(it.dateOfPickup)
            btnPickupTime.setText(it.timeOfPickup)
            btnDeliveryDate.setText(it.dateOfDelivery)
            btnDeliveryTime.setText(it.timeOfDelivery)

        }



        edtOriginCondtn.setText(packet!!.originConditionCode)
        edtDestCondtn.setText(packet!!.destConditionCode)
        val packedBy = packet!!.packedBy
        // packedBy holds comma-separated manpower ids, and each one becomes its position in
        // manpowerListPacking for the spinner. Example: manpower ids [7, 9, 12] and "12,7," give
        // positions [0, 2], ordered by the manpower list and not by the string.
        if (packedBy != null && packedBy.isNotBlank()) {
            // dropLastWhile removes the empty item left by the trailing comma that getManpowerIds
            // writes.
            val listItems = packet!!.packedBy!!.trim().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val id = IntArray(listItems.size)
            run {
                var i = 0
                var j = 0
                // A non-numeric item makes toLong throw; the catch ends matching and keeps the
                // positions found so far.
                try {
                    for (lookup_manpower in manpowerListPacking) {
                        for (listItem in listItems) {
                            if (lookup_manpower.id == listItem.toLong()) {
                                id[j] = i
                                j++
                            }
                        }
                        i++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            spinnerMultiselctManpwr.setSelection(id)
        }


    }
    /**
     * Rebuilds the accessory list. A packet without accessories gets one fresh entry per master
     * accessory. Otherwise the packet's own entries come first, and any master whose name is not
     * among them is appended. Example: stored [Jack] with masters [Jack, Mat] gives [Jack, Mat].
     * The list always starts hidden.
     */
    private fun populateAccessories() {
        accessories = ArrayList<VehicleAccessories>()
        val allMasterAccessories = surveyApp.mMasterVehicleAccessoriesDataSource!!.getAllMasterAccessories()
        val vehicleAccessories = packet?.vehicleDetails?.vehicleAccessories

        if(vehicleAccessories.isNullOrEmpty()) {
            allMasterAccessories.forEach { master ->
                accessories!!.add(VehicleAccessories(master))
            }
        }else {
            accessories!!.addAll(vehicleAccessories)
            allMasterAccessories.forEach { master ->
                if (!accessories!!.any { accessories -> accessories.name == master.name }) {
                    accessories!!.add(VehicleAccessories(master))
                }
            }

        }
        recyclerVehicleAccessories.adapter = VehicleAccessoriesAdapter(accessories!!)
        recyclerVehicleAccessories.visibility = View.GONE
    }

    /**
     * Hides the packed-by group when the enquiry's service_type is 12; nothing here shows it
     * again. Throws if the job has no enquiry.
     */
    private fun checkIsFreightForwarder() {
        val jobEnquiry = job.jobEnquiry
        if (jobEnquiry!!.service_type == 12) {
            lytVehiclePackedBy.visibility = View.GONE
        }
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings_personal_info, menu)
    }

    /**
     * Saving is refused while the activity's job has status 4; the result of super is returned in
     * every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsSave) {
            val job = (requireActivity() as AddArticleBottomTabActivity).job
            if (job?.status == 4) {
                Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
            } else {
                createVehicle()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Fails without a message on an empty label or an empty type list, and passes only when a
     * vehicle make is entered. When the type spinner has no adapter because no types were loaded,
     * it shows add_vehicle_setting; createVehicle then shows its own failure message as well.
     */
    private fun validateVehicle(): Boolean {
        if (Utils.isEmpty(edtAutoPacketLabel.text.toString())) return false
        if (spinnerVehicleType.adapter != null) {
            if (spinnerVehicleType.adapter.count <= 0) return false
            return !Utils.isEmpty(edtVehicleMake)
        }
        Utils.showMsg(requireActivity(), R.string.add_vehicle_setting)
        return false
    }

    /**
     * Prepares the form for the next new vehicle after a save; the vehicle type selection is left
     * as it was.
     */
    private fun reset() {
        edtVehicleMake.setText("")
        edtVehicleModel.setText("")

        chkIsIns.isChecked = false
        edtDeclared.setText("")
        edtPercent.setText("")
        edtAmount.setText("")

        edtDescription.setText("")
        chkValuable?.isChecked = false

        photos.clear()
        topPhotos.clear()
        frontPhotos.clear()
        backPhotos.clear()
        leftPhotos.clear()
        rightPhotos.clear()
        photosAdapter!!.notifyDataSetChanged()

        edtDriverName.setText("")
        edtRegistrationNumber.setText("")
        edtFuel.setText("")
        edtKilometers.setText("")
        edtEngineNumber.setText("")
        edtChassisNumber.setText("")
        edtBatteryNumber.setText("")
        edtTopCondition.setText("")
        edtLeftCondition.setText("")
        edtRightCondition.setText("")
        edtFrontCondition.setText("")
        edtBackCondition.setText("")
        btnPickupDate.setText("")
           btnPickupTime.setText("")
        btnDeliveryDate.setText("")
          btnDeliveryTime.setText("")
        edtOriginCondtn.setText("")
        edtDestCondtn.setText("")
        spinnerMultiselctManpwr.clearAllSelection()

        // getNewLabel sees the count that createVehicle just raised.
        edtAutoPacketLabel.setText(getNewLabel())
        // populateAccessories hides the list, so the previous visibility is saved and restored to
        // stay in step with ExpandCollapseListener's flag.
        val accessoriesVisibility = recyclerVehicleAccessories.visibility
        populateAccessories()
        recyclerVehicleAccessories.visibility = accessoriesVisibility
                // Replace mode survives the reset while missing labels remain; once none remain,
                // the button is hidden and normal mode is forced.
                missingPacketIndex = job!!.missingPacket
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
            btnReplace.visibility = View.GONE
            spinnerPacketlbAdapter.clear()
            edtAutoPacketLabel.setAdapter(spinnerPacketlbAdapter)
            isReplace = false
        }

    }

    /**
     * Creates a new Packet for a new vehicle, or fills the one populateView loaded, and then saves
     * it. Saving a new packet keeps the form open through reset; an update closes the activity.
     */
    private fun createVehicle() {
        if (packetId == 0L) {
            packet = Packet()
        }
        if (validateVehicle()) {
            packet!!.isDirect = 1
            packet!!.packetType = 4
            packet!!.type = spinnerVehicleType.selectedItem.toString()
            packet!!.vehicleMake = edtVehicleMake.text.toString()
            packet!!.vehicleModel = edtVehicleModel.text.toString()
            packet!!.label = edtAutoPacketLabel.text.toString()
            packet!!.isValuable = if (chkValuable!!.isChecked) 1 else 0
            packet!!.jobId = mActivity.jobId
            packet!!.description = edtDescription.text.toString()

            // Empty or non-numeric insurance text becomes 0f through toFloatOrNull.
            if (chkIsIns.isChecked) {
                packet!!.isIns = 1
                try {
                    packet!!.insDeclared = edtDeclared.text.toString().toFloatOrNull() ?: 0f
                } catch (nfe: NumberFormatException) {
                    packet!!.insDeclared = 0f
                }

                try {
                    packet!!.insPercent = edtPercent.text.toString().toFloatOrNull() ?: 0f
                } catch (nfe: NumberFormatException) {
                    packet!!.insPercent = 0f
                }

                try {
                    packet!!.insAmount = edtAmount.text.toString().toFloatOrNull() ?: 0f
                } catch (nfe: NumberFormatException) {
                    packet!!.insAmount = 0f
                }
            } else {
                packet!!.isIns = 0
            }

            // Raises the job's packet count and persists it when the count is not above this
            // packet's index, which keeps getNewLabel moving forward.
            if (job.numberOfPackets <= packet!!.packetIndex) {
                job.numberOfPackets = job.numberOfPackets + 1
                surveyApp.mJobDataSource!!.updateTotalPacketCountForIndex(
                    job.id,
                    job.numberOfPackets
                )
            }
            // Merges the six lists into one: general first, then top, front, back, left and right;
            // populateView splits them back by subType.
            packet!!.photos = ArrayList(photos)
            packet!!.photos.addAll(topPhotos)
            packet!!.photos.addAll(frontPhotos)
            packet!!.photos.addAll(backPhotos)
            packet!!.photos.addAll(leftPhotos)
            packet!!.photos.addAll(rightPhotos)
            packet!!.originConditionCode = edtOriginCondtn.text.toString()
            packet!!.destConditionCode = (edtDestCondtn.text.toString())
            // An empty selection stores an empty packedBy; otherwise the selected positions become
            // a manpower id string.
            if (!spinnerMultiselctManpwr.selectedItemsAsString.equals("", ignoreCase = true)) packet!!.packedBy =
                getManpowerIds(spinnerMultiselctManpwr.selectedIndices)
            else
                packet!!.packedBy = ""
            // Reuses the packet's existing details object when there is one; the accessory list is
            // copied, so the saved list is a separate ArrayList from the screen's.
            val vehicleDetails = packet?.vehicleDetails ?: VehicleDetails()
            vehicleDetails.apply {

                driverName = edtDriverName.text.toString()
                registrationNumber = edtRegistrationNumber.text.toString()
                fuel = edtFuel.text.toString()
                kiloMeters = edtKilometers.text.toString()
                engineNumber = edtEngineNumber.text.toString()
                chassisNumber = edtChassisNumber.text.toString()
                batteryNumber = edtBatteryNumber.text.toString()
                topCondition = edtTopCondition.text.toString()
                frontCondition = edtFrontCondition.text.toString()
                backCondition = edtBackCondition.text.toString()
                leftCondition = edtLeftCondition.text.toString()
                rightCondition = edtRightCondition.text.toString()
                dateOfPickup = btnPickupDate.text.toString()
                timeOfPickup = btnPickupTime.text.toString()
                dateOfDelivery = btnDeliveryDate.text.toString()
                timeOfDelivery = btnDeliveryTime.text.toString()
                vehicleAccessories =  accessories?.let { ArrayList(it) } ?: ArrayList<VehicleAccessories>()
            }
            // Set only on creation: status Available, quantity 1 and the from-mobile flag.
            if (packetId == 0L) {
                packet?.remoteStatus = PacketStatus.Available.value
                packet?.quantity = 1
                packet?.isFromMobile = 1
                // This local packetId shadows the field, which stays 0, so the next save also
                // creates a new packet.
                val packetId = surveyApp.mPacketDataSource!!.create(packet!!)

                // A nonzero id is stored on the packet and used for its insurance record and
                // damage report.
                if (packetId != 0L) {
                    packet?.id = packetId
                    surveyApp.mInsuranceFormDataSource?.createInsurance(packet!!, packetId)
                    surveyApp.mDamageReportDataSource?.createDamageReport(packet!!)
                }

                mActivity.newItemIds.add(packetId.toInt())
                Utils.showMsg(requireActivity(), R.string.added)
                reset()
            } else {
                // finish() only requests closing; the lines after this if-else still run and save
                // the vehicle details.
                surveyApp.mPacketDataSource!!.update(packet!!)
                surveyApp.mDamageReportDataSource?.createDamageReport(packet!!)
                Utils.showMsg(requireActivity(), R.string.updated)
                requireActivity().finish()
            }
            // Runs after create or update, so a new packet's id is already known.
            vehicleDetails.packetId = packet!!.id
            surveyApp.mVehicleDetailsDataSource?.createOrUpdateVehicleDetails( vehicleDetails )

        } else {
            Utils.showMsg(requireActivity(), R.string.create_failed_toast)
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 2 and 3 are the camera and gallery request codes
            when (requestCode) {
                // imageCreator is created only in CameraListener, right before it starts the
                // camera; a screen made anew meanwhile has none and drops the result.
                ImageCreator.TAKE_PHOTO, ImageCreator.SELECT_PHOTO -> imageCreator?.create(data, requestCode)

                else -> {
                }
            }
        }
    }

    /**
     * A null view, as before the view exists or after it is gone, is skipped by the safe call.
     */
    private fun applyAlbumVisibility(view: View?, isVisible: Boolean) {
        view?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
    /**
     * Each album button is shown only when its side has at least one photo.
     */
    internal  fun setAlbumVisibility() {
        applyAlbumVisibility(view?.findViewById<View>(R.id.ibTopAlbum), topPhotos.isNotEmpty())
        applyAlbumVisibility(view?.findViewById<View>(R.id.ibLeftAlbum), leftPhotos.isNotEmpty())
        applyAlbumVisibility(view?.findViewById<View>(R.id.ibRightAlbum), rightPhotos.isNotEmpty())
        applyAlbumVisibility(view?.findViewById<View>(R.id.ibFrontAlbum), frontPhotos.isNotEmpty())
        applyAlbumVisibility(view?.findViewById<View>(R.id.ibBackAlbum), backPhotos.isNotEmpty())

    }

    /**
     * Maps spinner positions to manpower ids, each followed by a comma. Example: positions [0, 2]
     * over ids [7, 9, 12] give "7,12,".
     */
    private fun getManpowerIds(indexes: List<Int>): String {
        //fetching manpower ids
        val stringBuilder = StringBuilder()
        for (m in indexes) {
            stringBuilder.append("${manpowerListPacking.get(m).id},")
        }
        return stringBuilder.toString()
    }

    /**
     * Shared by the general camera button and the five side buttons; the pressed button sets
     * photoType before the camera opens.
     */
    inner class CameraListener : View.OnClickListener {
        val isSingle: Boolean
        var isMultiple = false

        init {

            // Read once when the listener is built; callCamera later receives its negation as
            // isMultiple.
            isSingle = pref.getBoolean("com.beldator.sa.survey.IsMultipleImage", false)
        }

        override fun onClick(v: View?) {
            // photo sub types: 4 left, 5 right, 6 front, 7 back, 8 top, 0 general
            photoType = when (v?.id) {
                R.id.ibLeftCamera -> Photo.VEHICLE_LEFT
                R.id.ibRightCamera -> Photo.VEHICLE_RIGHT
                R.id.ibTopCamera -> Photo.VEHICLE_TOP
                R.id.ibFrontCamera -> Photo.VEHICLE_FRONT
                R.id.ibBackCamera -> Photo.VEHICLE_BACK
                else -> 0
            }

            // The callback is built once and reads photoType when each photo arrives; a null photo
            // is not added, but the strip and album buttons are still refreshed.
            if (imageCreator == null) {
                imageCreator = ImageCreator(this@AddvehicleFragment) { photo: Photo? ->
                    if (photo != null) when (photoType) {

                        Photo.VEHICLE_LEFT -> leftPhotos.add(photo)
                        Photo.VEHICLE_RIGHT -> rightPhotos.add(photo)
                        Photo.VEHICLE_TOP -> topPhotos.add(photo)
                        Photo.VEHICLE_FRONT -> frontPhotos.add(photo)
                        Photo.VEHICLE_BACK -> backPhotos.add(photo)
                        else -> photos.add(photo)
                    }
                    photosAdapter!!.notifyDataSetChanged()

                    setAlbumVisibility()
                }
            }

            isMultiple = !isSingle

            imageCreator!!.callCamera(isMultiple)

        }
    }

    /**
     * Opens PhotoDialog on the list of the tapped side; other ids do nothing.
     */
    private inner class AlbumListener : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.ibLeftAlbum -> PhotoDialog.showDialog(requireActivity().supportFragmentManager, leftPhotos)

                R.id.ibRightAlbum -> PhotoDialog.showDialog(requireActivity().supportFragmentManager, rightPhotos)

                R.id.ibTopAlbum -> PhotoDialog.showDialog(requireActivity().supportFragmentManager, topPhotos)

                R.id.ibFrontAlbum -> PhotoDialog.showDialog(requireActivity().supportFragmentManager, frontPhotos)
                R.id.ibBackAlbum -> PhotoDialog.showDialog(requireActivity().supportFragmentManager, backPhotos)

            }
        }
    }

    /**
     * Each tap flips the tapped section's flag, expands or collapses that section and swaps the
     * header's trailing arrow. The damage section animates through Utils, while the accessories
     * list just changes visibility. An unknown id shows the collapsed arrow.
     */
    inner class ExpandCollapseListener : View.OnClickListener {
        private var isDamageVisible: Boolean = false
        private var isAccessoriesVisible = false

        override fun onClick(v: View?) {
            val isExpand = when (v?.id) {
                R.id.txtDamageDetails -> {
                    isDamageVisible = !isDamageVisible
                    if(isDamageVisible) Utils.expand(lytDamageDetails)
                    else Utils.collapse(lytDamageDetails)
                    isDamageVisible
                }
                R.id.txtVehicleAccessories -> {
                    isAccessoriesVisible = !isAccessoriesVisible
                    recyclerVehicleAccessories.visibility = if (isAccessoriesVisible) View.VISIBLE else View.GONE
                    isAccessoriesVisible
                }
                else -> false
            }
            (v as? TextView)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, if(isExpand) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp, 0);
        }
    }
}
