/*
 * Hosts three forms (manpower, vehicle allocation, equipment) for the job whose id the host
 * activity supplies, and shows only one of them at a time, chosen through a chip group.
 * onCreateView reads jobId and wires the views through init. If the arguments carry a res_type and
 * a resourceID, it loads that record into its form and enters update mode, which the isUpdate*
 * flags and the *ForUpdate fields track. The save menu item and each form's add button both lead
 * to addManpower, addVehicle or addEquipment. Each of these either writes back the loaded record
 * and finishes the activity with result code 1, or creates a new row, adds its id to the
 * activity's id set and resets the form. isContract records whether the loaded form is locked, and
 * scanId carries a scanned label into the next vehicle save.
 */
package com.beldator.sa.execution.fragments.survey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.AutocompleteEquipmentAdapter
import com.beldator.sa.execution.adapter.AutocompleteManpowerAdapter
import com.beldator.sa.execution.adapter.AutocompleteVehicleAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.MultipleDateCalendar
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.otherMaxInput

class AddResourcesFragment : Fragment() {
    private lateinit var app: SurveyApp
    /**
     * -1 means the activity has no saved job. The three date labels refuse to open their picker
     * while jobId keeps this value.
     */
    private var jobId: Long = -1
    private lateinit var edtManpowerName: MaterialAutoCompleteTextView
    private lateinit var edtManpowerMobile: TextInputEditText
    private lateinit var edtManpowerCost: TextInputEditText
    private lateinit var edtManpowerDescription: TextInputEditText
    private lateinit var edtManpowerDate: TextView
    private lateinit var edtVehicleName: MaterialAutoCompleteTextView
    private lateinit var edtVehicleNumber: TextInputEditText
    private lateinit var getEdtVehicleDeriverMob: TextInputEditText
    private lateinit var edtVehicleCost: TextInputEditText
    private lateinit var edtVehicleDescription: TextInputEditText
    private lateinit var edtVehicleDate: TextView
    private lateinit var edtEquipmentName: MaterialAutoCompleteTextView
    private lateinit var edtEquipmentModel: TextInputEditText
    private lateinit var edtEquipmentDescription: TextInputEditText
    private lateinit var edtEquipmentCost: TextInputEditText
    private lateinit var edtEquipmentDate: TextView
    private lateinit var edtVehicleDeriverName: TextInputEditText
    private lateinit var lytAddManpower: ConstraintLayout
    private lateinit var lytAddVehicle: ConstraintLayout
    private lateinit var lytAddEquipment: ConstraintLayout
    private lateinit var resourceChipGroup: ChipGroup
    private lateinit var btnScanLabel: AppCompatImageButton
    /**
     * Request code handed to the activity's scanLabel each time a label scan is started from this
     * screen.
     */
    private val SCAN_LABEL = 1
    /**
     * Label text accepted by attachindQRCode. It is copied into the vehicle allocation on the next
     * vehicle save, and reset to empty by an update save and by clearVehicleFields.
     */
    private var scanId: String? = ""
    private lateinit var mActivity: BottomTabActivityTask
    /**
     * Job start date from the data source, or empty when the job is not found. It is the initial
     * and reset text of all three date labels.
     */
    private lateinit var jobstartDate: String
    /**
     * Assigned only in onCreateOptionsMenu. onOptionsItemSelected retitles it when leaving a
     * locked record.
     */
    private lateinit var menuAdd: MenuItem
    private lateinit var dateButtonManpower: DateButton
    /**
     * The three isUpdate* flags are set only by the matching update* loader. Together with a
     * non-null *ForUpdate record, a flag makes the add method take its update branch instead of
     * creating a row.
     */
    private var isUpdateManPower: Boolean = false
    private var isUpdateVehicleAllocation: Boolean = false
    private var isUpdateEquipment: Boolean = false
    private lateinit var deleteIDManpower: HashSet<Long>
    private lateinit var deleteIDVehicle: HashSet<Long>
    private lateinit var deleteIDEquipment: HashSet<Long>
    /**
     * Records loaded by updateEquipment, updateManPower and updateVehicleAllocation. The update
     * branches change these same objects in place before saving them.
     */
    private var equipmentForUpdate: Equipment? = null
    private var manpowerForUpdate: Manpower? = null
    private var vehicleForUpdate: VehicleAllocation? = null
    /**
     * Set by the allow*Update methods to the inverse of their argument. It is true while a loaded
     * record with isContract 0 has its form disabled. In that state the save menu item acts as a
     * cancel that re-enables and clears the form instead of saving.
     */
    private var isContract: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        val root = inflater.inflate(R.layout.fragment_add_resources, container, false)
        // Without this call onCreateOptionsMenu is never invoked, and the save item would stay in
        // whatever state the activity left it.
        setHasOptionsMenu(true)
        // The cast throws ClassCastException if the fragment is hosted by any other activity. The
        // job id, the id sets and scanning all come from this activity.
        mActivity = activity as BottomTabActivityTask
        jobId = mActivity.jobId

        // init must run before the update* loaders below, because they write into the views and
        // data sources that init assigns.
        init(root)
        val args: Bundle? = arguments
        if (args != null) {
            val res_type = args.getString("res_type")
            // getLong falls back to -1 when the key is missing. Example: res_type "vehicle" with
            // resourceID 42 loads allocation 42 into the vehicle form. A missing id or an unknown
            // type leaves the empty add form.
            val res_id = args.getLong("resourceID", -1)
            if (res_type != null && res_id != (-1).toLong()) {
                when (res_type) {
                    "manpower" -> {
                        updateManPower(res_id)
                    }
                    "vehicle" -> {
                        updateVehicleAllocation(res_id)
                    }
                    "equipment" -> {
                        updateEquipment(res_id)
                    }
                }
            }
        }
        return root
    }

    private fun init(root: View) {
        // The application object supplies every data source used for lookups, uniqueness checks
        // and saves on this screen.
        app = requireActivity().application as SurveyApp
        requireActivity().title = getString(R.string.resource_allocation)

        // One filter array from otherMaxInput(12), shared by the manpower and vehicle cost fields.
        val filters = otherMaxInput(12)

        lytAddManpower = root.findViewById(R.id.lytAddManpower)
        lytAddVehicle = root.findViewById(R.id.lytAddVehicle)
        lytAddEquipment = root.findViewById(R.id.lytAddEquipment)
        resourceChipGroup = root.findViewById(R.id.resourceChipGroup)

        edtManpowerName = root.findViewById(R.id.edtManpowerName)
        edtManpowerMobile = root.findViewById(R.id.edtManpowerMobNo)
        edtManpowerCost = root.findViewById(R.id.edtManpowerCost)
        edtManpowerCost?.setFilters(filters)
        edtManpowerDate = root.findViewById(R.id.edtManpowerDate)
        edtManpowerDescription = root.findViewById(R.id.edtManpowerDesc)
        val addmanPower = root.findViewById<MaterialButton>(R.id.btnAddManpower)
        val addVehicle = root.findViewById<MaterialButton>(R.id.btnAddVehicle)
        val addEquipment = root.findViewById<MaterialButton>(R.id.btnAddEquipment)
        edtVehicleName = root.findViewById(R.id.edtVehicleName)
        edtVehicleNumber = root.findViewById(R.id.edtVehicleNumber)
        edtVehicleDeriverName = root.findViewById(R.id.edtVehicleDriverName)
        getEdtVehicleDeriverMob = root.findViewById(R.id.edtVehicleDriverMobile)
        edtVehicleCost = root.findViewById(R.id.edtVehicleCost)
        edtVehicleCost?.setFilters(filters)
        edtVehicleDescription = root.findViewById(R.id.edtVehicleDesc)
        edtVehicleDate = root.findViewById(R.id.edtVehicleDate)

        // Uses the jobId read in onCreateView. If the job is not found, the elvis gives an empty
        // start date and the three date labels start blank.
        jobstartDate = app.mJobDataSource.getJob(jobId)?.job_start_date ?: ""

        edtVehicleDate?.text = jobstartDate
        edtManpowerDate?.text = jobstartDate

        btnScanLabel = root.findViewById(R.id.btnAttachLabel)

        edtEquipmentName = root.findViewById(R.id.edtEquipmentName)
        edtEquipmentModel = root.findViewById(R.id.edtEquipmentModel)
        edtEquipmentCost = root.findViewById(R.id.edtEquipmentCost)
        edtEquipmentCost?.setFilters(filters)
        edtEquipmentDescription = root.findViewById(R.id.edtEquipmetDesc)
        edtEquipmentDate = root.findViewById(R.id.edtEquipmentDate)
        edtEquipmentDate?.text = jobstartDate
        dateButtonManpower = root.findViewById(R.id.btnManpowerDate)
        // Gives the equipment cost field its own filter array, replacing the shared one set a few
        // lines above.
        edtEquipmentCost.setFilters(otherMaxInput(12))

        deleteIDManpower = HashSet<Long>()
        deleteIDVehicle = HashSet<Long>()
        deleteIDEquipment = HashSet<Long>()

        // Shows exactly the layout that matches the checked chip and hides the other two. Any
        // other id, such as the one reported when no chip is checked, leaves the visibility as it
        // was.
        resourceChipGroup.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.manpowerAlloc -> {
                    lytAddManpower.visibility = ConstraintLayout.VISIBLE
                    lytAddVehicle.visibility = ConstraintLayout.GONE
                    lytAddEquipment.visibility = ConstraintLayout.GONE
                }
                R.id.vehicleAlloc -> {
                    lytAddManpower.visibility = ConstraintLayout.GONE
                    lytAddVehicle.visibility = ConstraintLayout.VISIBLE
                    lytAddEquipment.visibility = ConstraintLayout.GONE
                }
                R.id.equipAlloc -> {
                    lytAddManpower.visibility = ConstraintLayout.GONE
                    lytAddVehicle.visibility = ConstraintLayout.GONE
                    lytAddEquipment.visibility = ConstraintLayout.VISIBLE
                }

            }
        }

        // Preselects the vehicle form when the activity asks for it. An update* loader run
        // afterwards in onCreateView checks its own chip and so overrides this choice.
        if ((activity as BottomTabActivityTask).isVehicle) {
            resourceChipGroup.check(R.id.vehicleAlloc)
        }

        // One listener serves all three add buttons and dispatches on the clicked view's id.
        val mOnClickListener = MyOnclickListener()

        addmanPower.setOnClickListener(mOnClickListener)
        addVehicle.setOnClickListener(mOnClickListener)
        addEquipment.setOnClickListener(mOnClickListener)

        try {
            // The adapter receives a reflective Method handle for the setter it calls when a
            // suggestion is picked. getMethod finds only public methods, so the setter's name and
            // parameter type must match this lookup exactly. Otherwise the exception is logged and
            // the name field gets no adapter at all.
            val adapterName = AutocompleteManpowerAdapter(
                (requireActivity()) as Context,
                -2,
                edtManpowerName,
                AddResourcesFragment::class.java.getMethod(
                    "setManpowerValuesFromAutocomplete",
                    Manpower::class.java
                ),
                this@AddResourcesFragment
            )
            edtManpowerName.setAdapter(adapterName)
        } catch (e: Exception) {
            QMLog.d("AddResourcesFragment", e.toString() + "")
        }

        try {
            // Same reflective wiring as the manpower adapter, but the constructor takes no view
            // argument. The setter name and parameter type must match
            // setVehicleValuesFromAutocomplete exactly.
            val adapterVehicle = AutocompleteVehicleAdapter(
                requireActivity() as Context,
                -2,
                AddResourcesFragment::class.java.getMethod(
                    "setVehicleValuesFromAutocomplete",
                    VehicleAllocation::class.java
                ),
                this@AddResourcesFragment
            )

            edtVehicleName.setAdapter(adapterVehicle)
        } catch (e: Exception) {
            QMLog.d("AddResourcesFragment", e.toString() + "")
        }

        try {
            // Same reflective wiring for equipment suggestions. Renaming
            // setEquipmentValuesFromAutocomplete or changing its parameter type disables
            // suggestions silently, because the lookup failure is only logged.
            val adapterEquipName = AutocompleteEquipmentAdapter(
                (requireActivity()) as Context,
                -2,
                AddResourcesFragment::class.java.getMethod(
                    "setEquipmentValuesFromAutocomplete",
                    Equipment::class.java
                ),
                this@AddResourcesFragment
            )
            edtEquipmentName.setAdapter(adapterEquipName)
        } catch (e: Exception) {
            QMLog.d("AddResourcesFragment", e.toString() + "")
        }

        // Passes the picker the job id, this label's view id and the label's current text as the
        // starting date string. A job that is not saved yet gets a message instead of the picker.
        edtManpowerDate?.setOnClickListener {
            if (jobId != (-1).toLong()) {
                val dateList: MultipleDateCalendar =
                    MultipleDateCalendar()
                val bundle = Bundle()
                bundle.putLong("jobId", jobId)
                bundle.putInt("txtLabelId", edtManpowerDate.id)
                bundle.putString("dateStrings", edtManpowerDate.text.toString())
                dateList.arguments = bundle
                dateList.show(requireActivity().supportFragmentManager, "MULTI_DATE_PICKER")
            } else {
                Utils.showMsg(resourceChipGroup, R.string.job_not_saved)
            }
        }

        // Same picker launch as for the manpower date. Only the label id and the starting text
        // differ, so each dialog is bound to the label that opened it.
        edtVehicleDate?.setOnClickListener {
            if (jobId != (-1).toLong()) {
                val dateList: MultipleDateCalendar =
                    MultipleDateCalendar()
                val bundle = Bundle()
                bundle.putLong("jobId", jobId)
                bundle.putInt("txtLabelId", edtVehicleDate.id)
                bundle.putString("dateStrings", edtVehicleDate.text.toString())
                dateList.arguments = bundle
                dateList.show(requireActivity().supportFragmentManager, "MULTI_DATE_PICKER")
            } else {
                Utils.showMsg(resourceChipGroup, R.string.job_not_saved)
            }
        }

        // Starts a label scan through the activity with the SCAN_LABEL request code. The resulting
        // text goes through attachindQRCode.
        btnScanLabel.setOnClickListener{
            mActivity.scanLabel(SCAN_LABEL)
        }

        // Same picker launch for the equipment date label. It too is refused while jobId is still
        // -1.
        edtEquipmentDate?.setOnClickListener {
            if (jobId != (-1).toLong()) {
                val dateList: MultipleDateCalendar =
                    MultipleDateCalendar()
                val bundle = Bundle()
                bundle.putLong("jobId", jobId)
                bundle.putInt("txtLabelId", edtEquipmentDate.id)
                bundle.putString("dateStrings", edtEquipmentDate.text.toString())
                dateList.arguments = bundle
                dateList.show(requireActivity().supportFragmentManager, "MULTI_DATE_PICKER")
            } else {
                Utils.showMsg(resourceChipGroup, R.string.job_not_saved)
            }
        }

    }

    /**
     * Hides the generic add item and shows the save item. If a locked record was loaded in
     * onCreateView before the menu was built, isContract is already true and the item is titled
     * cancel.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.findItem(R.id.menuAdd).isVisible = false
        menuAdd = menu.findItem(R.id.menuSettingsSave)
        menuAdd.isVisible = true
        if (isContract) {
            menuAdd.setTitle(R.string.cancel)
        }
    }

    /**
     * A completed job blocks every action and consumes the event. Otherwise the checked chip picks
     * the form. An unlocked form is saved through its add method. A locked form is re-enabled,
     * cleared and taken out of update mode, and the item is retitled add. The keyboard is hidden
     * in both cases.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsSave) {
            if (requireActivity() is BottomTabActivityTask) {
                if ((requireActivity() as BottomTabActivityTask).isJobCompleted) {
                    Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                    return true
                }
            }
            // checkedChipId follows the chip listener above, so the form being acted on is always
            // the one currently visible.
            when (resourceChipGroup.checkedChipId) {
                R.id.manpowerAlloc -> {
                    if (!isContract)
                        addManpower()
                    else {
                        allowManpowerUpdate(true)
                        menuAdd.setTitle(R.string.add)
                        clearManPowerFields()
                        isUpdateManPower =false
                    }
                }
                R.id.vehicleAlloc -> {
                    if (!isContract)
                        addVehicle()
                    else{
                        allowVehiclUpdate(true)
                        menuAdd.setTitle(R.string.add)
                        clearVehicleFields()
                        isUpdateVehicleAllocation=false
                    }
                }
                R.id.equipAlloc -> {
                    if (!isContract)
                        addEquipment()
                    else{
                        allowEquipUpdate(true)
                        menuAdd.setTitle(R.string.add)
                        clearEquipmentFields()
                        isUpdateEquipment=false
                    }
                }
            }
            Utils.hideSoftKeyboard(activity)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the scanner's SCAN_RESULT extra and passes it on as text.
     */
    fun scanResult(data: Intent) {
        val contents = data.getStringExtra("SCAN_RESULT")
        attachindQRCode(contents.toString())
    }

    /**
     * Trims characters up to and including space, then checks the label against packets first and
     * vehicle allocations second. A label already in use shows a toast and immediately restarts
     * the scan. Only a label free in both stores becomes scanId. Any exception from the lookups
     * shows the invalid-label toast and leaves scanId unchanged.
     */
    fun attachindQRCode(contents: String)
    {
        try {
            val res = app.mPacketDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })
            if (res){
                Toast.makeText(activity,getString(R.string.lable_exists_for_other_packet),Toast.LENGTH_SHORT).show()
                mActivity.scanLabel(SCAN_LABEL)
            }
            else{
                val res=app.mVehicleAllocationDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })
                if (res){
                    Toast.makeText(activity,getString(R.string.lable_exists_for_other_vehicle),Toast.LENGTH_SHORT).show()
                    mActivity.scanLabel(SCAN_LABEL)
                }
                else{
                    scanId = contents.trim { it <= ' ' }
                    Toast.makeText(activity,R.string.code_attached,Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(activity, R.string.invalid_label, Toast.LENGTH_SHORT).show()
            Log.d("execption", e.message.toString())
        }
    }

    /**
     * An inner class, so it can reach the fragment's add methods. It repeats the completed-job
     * guard used by the menu.
     */
    private inner class MyOnclickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (requireActivity() is BottomTabActivityTask) {
                if ((requireActivity() as BottomTabActivityTask).isJobCompleted) {
                    Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                    return
                }
            }
            when (v.id) {
                R.id.btnAddManpower -> {
                    addManpower()
                }
                R.id.btnAddVehicle -> {
                    addVehicle()
                }
                R.id.btnAddEquipment -> {
                    addEquipment()
                }
            }
        }
    }

    /**
     * Used both for creating a manpower entry and for saving one loaded by updateManPower. The
     * update branch runs only when the flag is set and a record was loaded.
     */
    private fun addManpower() {
        if (isUpdateManPower == true && manpowerForUpdate != null) {
            // toFloatOrNull returns null on text it cannot parse, so the cost falls back to 0.0.
            // Example: "12.5" gives 12.5f, "12a" gives 0.0f and empty text skips parsing.
            var manpowerCost = 0.0f
            if (!Utils.isEmpty(edtManpowerCost.text.toString())) {
                try {
                    manpowerCost = edtManpowerCost.text.toString().toFloatOrNull() ?: manpowerCost
                } catch (e: NumberFormatException) {
                    QMLog.d("AddTaskFragment", e.toString() + "")
                }
            }
            // Name, mobile and date are required, and the description may be empty. The loaded
            // record is changed in place before the uniqueness check, so a rejected edit still
            // remains in the object.
            if (!Utils.isEmpty(edtManpowerName.text.toString()) && !Utils.isEmpty(
                    edtManpowerMobile.text.toString()
                )
                && !Utils.isEmpty(edtManpowerDate.text.toString())
            ) {
                manpowerForUpdate!!.name = edtManpowerName.text.toString().trim { it <= ' ' }
                manpowerForUpdate!!.mobileNo = edtManpowerMobile.text.toString().trim { it <= ' ' }
                manpowerForUpdate!!.date = edtManpowerDate.text.toString().trim { it <= ' ' }
                manpowerForUpdate!!.description =
                    edtManpowerDescription.text.toString().trim { it <= ' ' }
                manpowerForUpdate!!.cost = manpowerCost
                // In update mode, only the mobile number must be unique, compared without case
                // against every other record of the job (different id). Example: editing id 3 to
                // mobile "555" is rejected if id 7 already has "555". It is not rejected by id 3's
                // own row.
                var isManpowerUnique = true
                val allManpower = app.mManPowerDataSource.getAllManpower(jobId)
                if (allManpower.size > 0) {
                    for (i in allManpower) {
                        if (i.id!=manpowerForUpdate!!.id) {
                            if (i.mobileNo != null) {
                                if (i.mobileNo.equals(
                                        manpowerForUpdate!!.mobileNo,
                                        ignoreCase = true
                                    )
                                )
                                {
                                    isManpowerUnique = false
                                    break
                                }
                            }
                        }
                    }
                }
                // A record with isContract 0 passes this check even with a duplicate mobile, but
                // only isContract 1 is written. Nothing is saved for the other case, and no
                // message is shown.
                if (isManpowerUnique|| manpowerForUpdate!!.isContract==0) {
                    if (manpowerForUpdate!!.isContract==1) {
                        app.mManPowerDataSource
                            .updateManPower(manpowerForUpdate!!)
                        // After a successful update the activity returns result code 1 with the
                        // message resource id in "result", then closes.
                        val returnIntent = Intent()
                        returnIntent.putExtra("result", R.string.manpower_update)
                        requireActivity().setResult(1, returnIntent)
                        requireActivity().finish()
                    }
                }
                else {
                    Utils.showMsg(resourceChipGroup, R.string.manpower_with_same_mobile)
                }
            } else {
                Utils.showMsg(resourceChipGroup, R.string.create_failed_toast)
            }

        } else {
            // Create branch: a new Manpower filled from the form and tied to jobId. It is created
            // only when the required fields are present and no duplicate exists.
            var manpowerCost = 0.0f
            val manpower = Manpower()
            if (!Utils.isEmpty(edtManpowerCost.text.toString())) {
                try {
                    manpowerCost = edtManpowerCost.text.toString().toFloatOrNull() ?: manpowerCost
                } catch (e: NumberFormatException) {
                    QMLog.d("AddTaskFragment", e.toString() + "")
                }
            }
            if (!Utils.isEmpty(edtManpowerName.text.toString()) && !Utils.isEmpty(
                    edtManpowerMobile.text.toString()
                )
                && !Utils.isEmpty(edtManpowerDate.text.toString())
            ) {
                manpower.name = edtManpowerName.text.toString().trim { it <= ' ' }
                manpower.mobileNo = edtManpowerMobile.text.toString().trim { it <= ' ' }
                manpower.date = edtManpowerDate.text.toString().trim { it <= ' ' }
                manpower.description = edtManpowerDescription.text.toString().trim { it <= ' ' }
                manpower.cost = manpowerCost
                manpower.setJobId(jobId)
                // When creating, a duplicate needs both the mobile and the name to match ignoring
                // case. Example: existing ("A", "555") blocks ("a", "555") but allows ("B",
                // "555").
                var isManpowerUnique = true
                val allManpower: List<Manpower> =
                    app.mManPowerDataSource.getAllManpower(jobId)
                if (allManpower.size > 0) {
                    for (i in allManpower) {
                        if (i.mobileNo != null) {
                            if (i.mobileNo.equals(manpower.mobileNo, ignoreCase = true) && i.name.equals(manpower.name,ignoreCase = true))
                            {
                                isManpowerUnique = false
                                break
                            }
                        }
                    }
                }
                if (isManpowerUnique) {
                    // The new row id is narrowed to Int and added to the activity's
                    // manpowerIdsSet, and the form is then reset for the next entry.
                    val id = app.mManPowerDataSource.createManPower(manpower)
                    mActivity.manpowerIdsSet.add(id.toInt())
                    Utils.showMsg(resourceChipGroup, R.string.manpower_add)
                    clearManPowerFields()
                } else {
                    Utils.showMsg(resourceChipGroup, R.string.manpower_with_same_mobile)
                }
            } else {
                Utils.showMsg(resourceChipGroup, R.string.create_failed_toast)
            }
        }
    }

    /**
     * Called reflectively by AutocompleteManpowerAdapter when a suggestion is picked: fills the
     * manpower form from the chosen record.
     */
    fun setManpowerValuesFromAutocomplete(manpower: Manpower?) {
        if (manpower == null) return
        edtManpowerName.setText(manpower.name, false)
        edtManpowerMobile.setText(manpower.mobileNo)
        edtManpowerCost.setText(manpower.cost.toString())
        edtManpowerDescription.setText(manpower.description)
    }

    /**
     * Called reflectively by AutocompleteVehicleAdapter when a suggestion is picked: fills the
     * vehicle form from the chosen allocation.
     */
    fun setVehicleValuesFromAutocomplete(vehicleAllocation: VehicleAllocation?) {
        if (vehicleAllocation == null) return
        edtVehicleName.setText(vehicleAllocation.vehicleName, false)
        edtVehicleNumber.setText(vehicleAllocation.vehicleNumber)
        edtVehicleDeriverName.setText(vehicleAllocation.driverName)
        getEdtVehicleDeriverMob.setText(vehicleAllocation.driverMobile)
        edtVehicleCost.setText(vehicleAllocation.cost.toString())
        edtVehicleDescription.setText(vehicleAllocation.description)
    }

    /**
     * Called reflectively by AutocompleteEquipmentAdapter when a suggestion is picked: fills the
     * equipment form from the chosen record.
     */
    fun setEquipmentValuesFromAutocomplete(equipment: Equipment?) {
        if (equipment == null) return
        edtEquipmentName.setText(equipment.equipmentName, false)
        edtEquipmentModel.setText(equipment.equipmentModel)
        edtEquipmentCost.setText(equipment.cost.toString())
        edtEquipmentDescription.setText(equipment.description)
    }

    /**
     * The date goes back to the job start date rather than to empty, so the required-date check
     * keeps passing for the next entry.
     */
    private fun clearManPowerFields() {
        edtManpowerName.setText("")
        edtManpowerCost.setText("")
        edtManpowerDescription!!.setText("")
        edtManpowerMobile.setText("")
        edtManpowerDate.text = jobstartDate
    }

    /**
     * Same create-or-update structure as addManpower. Only name and date are required, and
     * uniqueness is decided by vehicle number.
     */
    private fun addVehicle() {
        if (isUpdateVehicleAllocation == true && vehicleForUpdate != null)
        {
            var vehicleCost = 0.0f
            if (!Utils.isEmpty(edtVehicleCost.text.toString())) {
                try {
                    vehicleCost = edtVehicleCost.text.toString().toFloatOrNull() ?: vehicleCost
                } catch (e: NumberFormatException) {
                    QMLog.d("AddTaskFragment", e.toString() + "")
                }
            }
            if (!Utils.isEmpty(edtVehicleName.text.toString())
                && !Utils.isEmpty(edtVehicleDate.text.toString())
            ) {
                vehicleForUpdate!!.vehicleName = edtVehicleName.text.toString().trim { it <= ' ' }
                vehicleForUpdate!!.vehicleNumber = edtVehicleNumber.text.toString().trim { it <= ' ' }
                vehicleForUpdate!!.driverName = edtVehicleDeriverName.text.toString().trim { it <= ' ' }
                vehicleForUpdate!!.driverMobile = getEdtVehicleDeriverMob.text.toString().trim { it <= ' ' }
                vehicleForUpdate!!.date = edtVehicleDate.text.toString().trim { it <= ' ' }
                vehicleForUpdate!!.description = edtVehicleDescription.text.toString().trim { it <= ' ' }
                vehicleForUpdate!!.cost = vehicleCost
                // A scan from this session replaces the label only when scanId is non-blank.
                // updateVehicleAllocation preloads scanId with the record's own label, so the
                // label is rewritten unchanged unless a new scan happened. scanId is reset
                // whichever path follows.
                if (scanId.isNullOrBlank()==false){
                    vehicleForUpdate!!.setScanId(scanId)
                    }
                scanId=""
                var isVehicleUnique = true
                val allVehicleAllocation: List<VehicleAllocation> =
                    app.mVehicleAllocationDataSource
                        .getAllVehicleAllocationAccToJobID(jobId)

                // Records with an empty or null number never block. The rest block when their
                // number equals the edited one ignoring case and they are not the same record.
                if (allVehicleAllocation.size > 0) {
                    for (i in allVehicleAllocation) {
                        if (i.vehicleNumber != null && i.vehicleNumber.length > 0) {
                            if (vehicleForUpdate!!.id!=i.id) {
                                if (i.vehicleNumber.equals(
                                        vehicleForUpdate!!.vehicleNumber,
                                        ignoreCase = true
                                    )
                                )
                                {
                                    isVehicleUnique = false
                                    break
                                }
                            }
                        }
                    }
                }
                // As with manpower, isContract 0 passes the check but only isContract 1 is
                // written. A write finishes the activity with result code 1.
                if (isVehicleUnique|| vehicleForUpdate!!.isContract ==0) {
                    if (vehicleForUpdate!!.isContract ==1) {
                        app.mVehicleAllocationDataSource
                            .updateVehicleAllocation(vehicleForUpdate!!)
                        val returnIntent = Intent()
                        returnIntent.putExtra("result", R.string.vehicle_update)
                        requireActivity().setResult(1, returnIntent)
                        requireActivity().finish()
                    }
                }
                else {
                    Utils.showMsg(resourceChipGroup, R.string.vehicle_with_same_number)
                }
            } else {
                Utils.showMsg(resourceChipGroup, R.string.create_failed_toast)
            }
        }
        else{
            // Create branch: a new allocation filled from the form, tied to jobId, and given the
            // scanned label if there is one.
            var vehicleCost = 0.0f
            val vehicleAllcation = VehicleAllocation()
            if (!Utils.isEmpty(edtVehicleCost.text.toString())) {
                try {
                    vehicleCost = edtVehicleCost.text.toString().toFloatOrNull() ?: vehicleCost
                } catch (e: NumberFormatException) {
                    QMLog.d("AddTaskFragment", e.toString() + "")
                }
            }
            if (!Utils.isEmpty(edtVehicleName.text.toString())
                && !Utils.isEmpty(edtVehicleDate.text.toString())
            ) {
                vehicleAllcation.vehicleName = edtVehicleName.text.toString().trim { it <= ' ' }
                vehicleAllcation.vehicleNumber = edtVehicleNumber.text.toString().trim { it <= ' ' }
                vehicleAllcation.driverName = edtVehicleDeriverName.text.toString().trim { it <= ' ' }
                vehicleAllcation.driverMobile = getEdtVehicleDeriverMob.text.toString().trim { it <= ' ' }
                vehicleAllcation.date = edtVehicleDate.text.toString().trim { it <= ' ' }
                vehicleAllcation.description = edtVehicleDescription.text.toString().trim { it <= ' ' }
                vehicleAllcation.cost = vehicleCost
                vehicleAllcation.setJobId(jobId)
                // equals with ignoreCase is false both for null and for non-empty text, so either
                // one is copied. Only an empty scanId is left out.
                if(scanId.equals("",true)==false){
                    vehicleAllcation.scanId=scanId
                }
                var isVehicleUnique = true
                val allVehicleAllocation: List<VehicleAllocation> =
                    app.mVehicleAllocationDataSource
                        .getAllVehicleAllocationAccToJobID(jobId)

                // Any existing record with the same non-empty number blocks creation. Example:
                // "ab12" is rejected when "AB12" exists. A new entry with an empty number never
                // matches, because empty existing numbers are skipped and non-empty ones cannot
                // equal it.
                if (allVehicleAllocation.size > 0) {
                    for (i in allVehicleAllocation) {
                        if (i.vehicleNumber != null && i.vehicleNumber.length > 0) {
                            if (i.vehicleNumber.equals(vehicleAllcation.vehicleNumber, ignoreCase = true)
                            ) {
                                isVehicleUnique = false
                                break
                            }
                        }
                    }
                }
                if (isVehicleUnique) {
                    val id = app.mVehicleAllocationDataSource
                        .createVehicleAllocation(vehicleAllcation)
                    // The row id, narrowed to Int, goes to the activity's vehicleIdsSet. The form
                    // is then cleared, which also drops the attached label.
                    mActivity.vehicleIdsSet.add(id.toInt())
                    clearVehicleFields()
                    Utils.showMsg(resourceChipGroup, R.string.vehicle_add)
                } else {
                    Utils.showMsg(resourceChipGroup, R.string.vehicle_with_same_number)
                }
            } else {
                Utils.showMsg(resourceChipGroup, R.string.create_failed_toast)
            }
        }
    }

    /**
     * Clears every vehicle input, resets the date to the job start and clears scanId, so an
     * attached label never carries over to the next vehicle.
     */
    private fun clearVehicleFields() {
        edtVehicleDeriverName.setText("")
        edtVehicleCost.setText("")
        edtVehicleDescription.setText("")
        edtVehicleName.setText("")
        getEdtVehicleDeriverMob.setText("")
        edtVehicleNumber.setText("")
        edtVehicleDate.text = jobstartDate
        scanId=""
    }

    /**
     * Unlike the other two resources, equipment is saved without a uniqueness check and without
     * trimming the text. Name, model and date are required.
     */
    private fun addEquipment() {
        if (isUpdateEquipment == true && equipmentForUpdate != null)
        {

            // Same cost parsing as the other forms: unparseable or empty text leaves 0.0.
            var equipmentCost = 0.0f
            if (!Utils.isEmpty(edtEquipmentCost.text.toString())) {
                try {
                    equipmentCost = edtEquipmentCost.text.toString().toFloatOrNull() ?: equipmentCost
                } catch (e: NumberFormatException) {
                    QMLog.d("AddTaskFragment", e.toString() + "")
                }
            }
            if (!Utils.isEmpty(edtEquipmentName.text.toString())
                && !Utils.isEmpty(edtEquipmentModel.text.toString())
                && !Utils.isEmpty(edtEquipmentDate.text.toString())
            ) {
                equipmentForUpdate!!.equipmentName = edtEquipmentName.text.toString()
                equipmentForUpdate!!.equipmentModel = edtEquipmentModel.text.toString()
                equipmentForUpdate!!.date = edtEquipmentDate.text.toString()
                equipmentForUpdate!!.description = edtEquipmentDescription.text.toString()
                equipmentForUpdate!!.cost = equipmentCost

                // Only a record whose isContract() is 1 is written back, and the activity then
                // finishes with result code 1. For any other value the edits stay on the in-memory
                // object only.
                if (equipmentForUpdate!!.isContract() ==1) {
                    app.mEquipmentDataSource.updateEquipment(equipmentForUpdate!!)
                    val returnIntent = Intent()
                    returnIntent.putExtra("result", R.string.equip_update)
                    requireActivity().setResult(1, returnIntent)
                    requireActivity().finish()

                }
            } else {
                Utils.showMsg(resourceChipGroup, R.string.create_failed_toast)
            }
        }
        else{
            // Create branch: the new row id is added to the activity's equipmentIdsSet and the
            // form is cleared. Missing fields show fillall_toast here, whereas the update branch
            // shows create_failed_toast.
            var equipmentCost = 0.0f
            val equipment = Equipment()
            if (!Utils.isEmpty(edtEquipmentCost.text.toString())) {
                try {
                    equipmentCost = edtEquipmentCost.text.toString().toFloatOrNull() ?: equipmentCost
                } catch (e: NumberFormatException) {
                    QMLog.d("AddTaskFragment", e.toString() + "")
                }
            }
            if (!Utils.isEmpty(edtEquipmentName.text.toString())
                && !Utils.isEmpty(edtEquipmentModel.text.toString())
                && !Utils.isEmpty(edtEquipmentDate.text.toString())
            ) {
                equipment.equipmentName = edtEquipmentName.text.toString()
                equipment.equipmentModel = edtEquipmentModel.text.toString()
                equipment.date = edtEquipmentDate.text.toString()
                equipment.description = edtEquipmentDescription.text.toString()
                equipment.cost = equipmentCost
                equipment.setJobId(jobId)
                val id = app.mEquipmentDataSource.createEquipment(equipment)
                mActivity.equipmentIdsSet.add(id.toInt())
                clearEquipmentFields()
                Utils.showMsg(resourceChipGroup, R.string.equip_add)
            } else {
                Utils.showMsg(resourceChipGroup, R.string.fillall_toast)
            }
        }
    }

    /**
     * Resets the equipment form, with the date back to the job start date.
     */
    private fun clearEquipmentFields() {
        edtEquipmentName.setText("")
        edtEquipmentCost.setText("")
        edtEquipmentDescription.setText("")
        edtEquipmentModel.setText("")
        edtEquipmentDate.text = jobstartDate
    }

    /**
     * The !! throws if no manpower row has this id. Checking the chip first makes the manpower
     * layout visible before its fields are filled.
     */
    private fun updateManPower(id: Long) {
        val manpower =
            app.mManPowerDataSource.getManPower(id)
        resourceChipGroup.check(R.id.manpowerAlloc)
        edtManpowerName.setText(manpower!!.name)
        edtManpowerMobile.setText(manpower.mobileNo)
        edtManpowerDescription.setText(manpower.description)
        edtManpowerCost.setText(manpower.cost.toString())
        edtManpowerDate.setText(manpower.date)
        isUpdateManPower = true
        this.manpowerForUpdate = manpower
        // A record with isContract 0 is loaded read-only. Its fields and chips are disabled and
        // isContract turns on, so the save item offers cancel.
        if(manpower.isContract==0){
            allowManpowerUpdate(false)
        }
        else{
            allowManpowerUpdate(true)
        }
    }

    /**
     * Enables or disables the manpower inputs along with the chip group and each chip, so a locked
     * record also stops the user from switching forms. It sets isContract to the inverse of allow.
     */
    private fun allowManpowerUpdate(allow : Boolean){
        edtManpowerName.isEnabled =allow
        edtManpowerMobile.isEnabled =allow
        edtManpowerDescription.isEnabled =allow
        edtManpowerCost.isEnabled =allow
        edtManpowerDate.isEnabled =allow
        resourceChipGroup.isEnabled=allow
        for (i in 0 until resourceChipGroup.childCount) {
            resourceChipGroup.getChildAt(i).isEnabled = allow
        }
        isContract= allow == false
    }

    /**
     * Equipment counterpart of allowManpowerUpdate, with the same chip locking and the same
     * isContract rule.
     */
    private fun allowEquipUpdate(allow : Boolean){
        edtEquipmentCost.isEnabled =allow
        edtEquipmentDate.isEnabled =allow
        edtEquipmentDescription.isEnabled =allow
        edtEquipmentModel.isEnabled =allow
        edtEquipmentName.isEnabled =allow
        resourceChipGroup.isEnabled=allow
        for (i in 0 until resourceChipGroup.childCount) {
            resourceChipGroup.getChildAt(i).isEnabled = allow
        }
        isContract= allow == false
    }

    /**
     * Vehicle counterpart, covering all seven vehicle inputs plus the chips, and setting
     * isContract the same way.
     */
    private fun allowVehiclUpdate(allow : Boolean){
        getEdtVehicleDeriverMob.isEnabled =allow
        edtVehicleDate.isEnabled =allow
        edtVehicleName.isEnabled =allow
        edtVehicleCost.isEnabled =allow
        edtVehicleNumber.isEnabled =allow
        edtVehicleDeriverName.isEnabled =allow
        edtVehicleDescription.isEnabled =allow
        resourceChipGroup.isEnabled=allow
        for (i in 0 until resourceChipGroup.childCount) {
            resourceChipGroup.getChildAt(i).isEnabled = allow
        }
        isContract= allow == false
    }

    /**
     * Loads an allocation into the vehicle form and enters update mode. The !! throws if the id
     * does not exist.
     */
    private fun updateVehicleAllocation(id: Long) {
        val vehicleAllocation =
            app.mVehicleAllocationDataSource.getVehicleAllocation(id)
        resourceChipGroup.check(R.id.vehicleAlloc)
        edtVehicleName.setText(vehicleAllocation!!.vehicleName)
        edtVehicleNumber.setText(vehicleAllocation.vehicleNumber)
        edtVehicleDescription.setText(vehicleAllocation.description)
        edtVehicleCost.setText(vehicleAllocation.cost.toString())
        edtVehicleDeriverName.setText(vehicleAllocation.driverName)
        getEdtVehicleDeriverMob.setText(vehicleAllocation.driverMobile)
        edtVehicleDate.setText(vehicleAllocation.date)
        // Preloading the stored label means a later save keeps it unless a new scan replaces it.
        this.scanId = vehicleAllocation.scanId
        isUpdateVehicleAllocation = true
        this.vehicleForUpdate = vehicleAllocation
        // isContract 0 locks the form as read-only. Any other value leaves it editable.
        if(vehicleAllocation.isContract==0){
            allowVehiclUpdate(false)
        }
        else{
            allowVehiclUpdate(true)
        }
    }

    /**
     * Loads an equipment record into its form and enters update mode. The !! throws for a missing
     * id, and the lock follows the isContract() value the same way as for the other two.
     */
    private fun updateEquipment(id: Long) {
        val equipment =
            app.mEquipmentDataSource.getEquipment(id)
        resourceChipGroup.check(R.id.equipAlloc)
        edtEquipmentName.setText(equipment!!.equipmentName)
        edtEquipmentModel.setText(equipment.equipmentModel)
        edtEquipmentDescription.setText(equipment.description)
        edtEquipmentCost.setText(equipment.cost.toString())
        edtEquipmentDate.text = equipment.date
        isUpdateEquipment = true
        this.equipmentForUpdate = equipment
        if(equipment.isContract()==0){
            allowEquipUpdate(false)
        }
        else{
            allowEquipUpdate(true)
        }
    }
}
