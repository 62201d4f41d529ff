/*
 * Shows one form for adding or editing a manpower, vehicle or equipment record, chosen by the
 * intent extras FLAG (0, 1 or 2), ADD and ID. onCreate reads the extras in init and wires a chip
 * group whose listener sets resourceType and shows the matching form through makeLayout. In edit
 * mode it also preloads that form from the matching data source on app. The toolbar save item
 * dispatches on resourceType and add to one of six add or update methods. Each reads and trims the
 * fields, checks the required ones, and, for manpower and vehicles, checks for duplicates among
 * records fetched with -2 before writing. Add methods clear the form and stay open; update methods
 * set resourceType as the result code with a "result" extra and finish.
 */
package com.beldator.sa.execution

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.getOtherMaxInput

/**
 * Every save path reads resourceType, add and id. init sets all three once from the launching
 * intent, and afterwards only resourceType changes, through the chip listener.
 */
class MasterAddResourceAllocationActivity : AppCompatActivity() {
    /**
     * 0 is manpower, 1 is vehicle and 2 is equipment. It defaults to 0 when FLAG is missing, and
     * the chip listener maps every chip other than manpower and vehicle to 2.
     */
    private var resourceType = 0
    /**
     * Holds the record being edited and stays 0 in add mode. The update methods write it into the
     * new object passed to the data source and skip it in their duplicate checks.
     */
    private var id = 0L
    /**
     * True unless the extras pass ADD=false. False selects the update methods, preloads the form
     * and locks the chip group on the starting type.
     */
    private var add = false
    /**
     * These are nullable and written with safe calls in updateTitleTxt, so a layout without one of
     * these views simply keeps no title.
     */
    private var addUpdateManpowerTxt: TextView? = null
    private var addUpdateVehicleTxt: TextView? = null
    private var addUpdateEquipTxt: TextView? = null
    private lateinit var app: SurveyApp
    private lateinit var manpowerLayout: ConstraintLayout
    private lateinit var vehicleLayout: ConstraintLayout
    private lateinit var equipmentLayout: ConstraintLayout

    private lateinit var edtManpowerName: TextInputEditText
    private lateinit var edtManpowerMobile: TextInputEditText
    private lateinit var edtManpowerCost: TextInputEditText
    private lateinit var edtManpowerDescription: TextInputEditText

    private lateinit var edtVehicleName: TextInputEditText
    private lateinit var edtVehicleNumber: TextInputEditText
    private lateinit var edtVehicleDeriverName: TextInputEditText
    private lateinit var edtVehicleDeriverMob: TextInputEditText
    private lateinit var edtVehicleCost: TextInputEditText
    private lateinit var edtVehicleDescription: TextInputEditText

    private lateinit var edtEquipmentName: TextInputEditText
    private lateinit var edtEquipmentModel: TextInputEditText
    private lateinit var edtEquipmentCost: TextInputEditText
    private lateinit var edtEquipmentDescription: TextInputEditText

    /**
     * Holds the launching intent's extras. init reads it with !!, so the activity must be started
     * with extras.
     */
    private var bundle: Bundle? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the layout inflated below, which
        // brings its own toolbar as the support action bar.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_add_resource_allocation_settiings)
        bundle = intent.extras
        setSupportActionBar(findViewById(R.id.toolbar))
        // Enabling Up makes android.R.id.home reach onOptionsItemSelected, which returns the
        // current type and finishes.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        init()
        makeLayout()
        // init must run first because it sets resourceType, add and id from the extras that
        // makeLayout and updateFields read.
        if (!add) {
            // Only edit mode preloads the form; an add form starts with empty fields.
            updateFields()
        }
    }


    /**
     * Fills only the form for the current resourceType; the other two forms stay empty.
     */
    private fun updateFields() {
        if (resourceType == 0) {
            // The record is fetched by the id taken from the ID extra.
            val manPower = app.mManPowerDataSource.getManPower(id)!!
            edtManpowerName.setText(manPower.name)
            edtManpowerMobile.setText(manPower.mobileNo)
            // Cost is shown with Float.toString, so a stored 150 appears as "150.0" and is parsed
            // back to 150f on save.
            edtManpowerCost.setText(manPower.cost.toString())
            // A null description shows as an empty field, and a later update saves it back as an
            // empty string.
            edtManpowerDescription.setText(manPower.description ?: "")
        } else if (resourceType == 1) {
            val vehicleAllocation = app.mVehicleAllocationDataSource.getVehicleAllocation(id)!!
            edtVehicleName.setText(vehicleAllocation.vehicleName)
            edtVehicleNumber.setText(vehicleAllocation.vehicleNumber)
            edtVehicleDeriverName.setText(vehicleAllocation.driverName)
            edtVehicleDeriverMob.setText(vehicleAllocation.driverMobile)
            edtVehicleCost.setText(vehicleAllocation.cost.toString())
            edtVehicleDescription.setText(vehicleAllocation.description ?: "")
        } else if (resourceType == 2) {
            val equipment = app.mEquipmentDataSource.getEquipment(id)!!
            edtEquipmentName.setText(equipment.equipmentName)
            edtEquipmentModel.setText(equipment.equipmentModel)
            edtEquipmentCost.setText(equipment.cost.toString())
            edtEquipmentDescription.setText(equipment.description ?: "")
        }
    }

    /**
     * The layouts and fields are looked up before the chip check at the end. That check can call
     * makeLayout through the listener, which would fail on uninitialized lateinit layouts.
     */
    private fun init() {
        app = application as SurveyApp
        val maxInputFilters = 12
        val maxInputFilter = getOtherMaxInput()
        // The value 12 is passed to the function returned by getOtherMaxInput, and the resulting
        // filters are attached to the three cost fields only.
        val inputFilters = maxInputFilter.invoke(maxInputFilters)
        val group = findViewById<ChipGroup>(R.id.resourceChipGroup)
        manpowerLayout = findViewById(R.id.lytAddManPowerAllocation)
        vehicleLayout = findViewById(R.id.lytAddVehicleAllocation)
        equipmentLayout = findViewById(R.id.lytAddEquipmentAllocation)
        edtManpowerName = findViewById(R.id.edtManpowerNameSettings)
        edtManpowerMobile = findViewById(R.id.edtManpowerMobNoSettings)
        edtManpowerCost = findViewById(R.id.edtManpowerCostSettings)
        edtManpowerCost.filters = inputFilters
        edtManpowerDescription = findViewById(R.id.edtManpowerDescSettings)
        edtVehicleName = findViewById(R.id.edtVehicleNameSettings)
        edtVehicleNumber = findViewById(R.id.edtVehicleNumberSettings)
        edtVehicleDeriverName = findViewById(R.id.edtVehicleDriverNameSettings)
        edtVehicleDeriverMob = findViewById(R.id.edtVehicleDriverMobileSettings)
        edtVehicleCost = findViewById(R.id.edtVehicleCostSettings)
        edtVehicleCost.filters = inputFilters
        edtVehicleDescription = findViewById(R.id.edtVehicleDescSettings)
        edtEquipmentName = findViewById(R.id.edtEquipmentNameSettings)
        edtEquipmentModel = findViewById(R.id.edtEquipmentModelSettings)
        edtEquipmentCost = findViewById(R.id.edtEquipmentCostSettings)
        edtEquipmentCost.filters = inputFilters
        edtEquipmentDescription = findViewById(R.id.edtEquipmetDescSettings)
        addUpdateManpowerTxt = findViewById(R.id.addUpdateManpowerTxt)
        addUpdateVehicleTxt = findViewById(R.id.addUpdateVehicleTxt)
        addUpdateEquipTxt = findViewById(R.id.addUpdateEquipTxt)
        // The listener is registered before group.check below, so the initial check runs through
        // the same chip-to-type mapping and calls makeLayout. Any chip other than manpower or
        // vehicle maps to 2, equipment.
        var editChipId = 0
        group.setOnCheckedChangeListener { _, checkedId: Int ->
            // In edit mode the selection stays on the chip of the record being edited.
            if (!add && editChipId != 0 && checkedId != editChipId) {
                // For example, when editing a vehicle, editChipId is vehicleAlloc. Tapping the
                // equipment chip fires the listener with equipAlloc, which re-checks vehicleAlloc
                // and returns. That re-check fires the listener again with a matching id, so
                // resourceType stays 1.
                group.check(editChipId)
                return@setOnCheckedChangeListener
            }
            resourceType = when (checkedId) {
                R.id.manpowerAlloc -> 0
                R.id.vehicleAlloc -> 1
                else -> 2
            }
            makeLayout()
            // Back returns the shown type as the up arrow does, so the list opens on that type.
            setResult(resourceType)
        }
        // Without FLAG or ADD, the screen opens as an add form for manpower.
        resourceType = bundle!!.getInt("FLAG", 0)
        add = bundle!!.getBoolean("ADD", true)
        if (!add) {
            // ID is read as an Int extra and widened to Long; getInt gives 0 when it is absent.
            id = bundle!!.getInt("ID").toLong()
        }
        // Any FLAG other than 0 or 1 selects the equipment chip, matching the listener's else
        // branch.
        val chipId = if (resourceType == 0) R.id.manpowerAlloc else if (resourceType == 1) R.id.vehicleAlloc else R.id.equipAlloc
        // editChipId is set before group.check, so the initial check already matches the lock and
        // passes through to the type mapping.
        if (!add) editChipId = chipId
        group.check(chipId)
        updateTitleTxt()
    }

    /**
     * Sets the title only on the starting type's form, using the add_update_* strings in add mode
     * and the update_* strings in edit mode. It is called once from init, so after a chip switch
     * in add mode the other forms keep whatever text their layout defines.
     */
    private fun updateTitleTxt() {
        if (resourceType == 0) {
            addUpdateManpowerTxt?.text =
                getString(if (add) R.string.add_update_manpower else R.string.update_manpower)
        } else if (resourceType == 1) {
            addUpdateVehicleTxt?.text =
                getString(if (add) R.string.add_update_vehicle else R.string.update_vehicle)
        } else {
            addUpdateEquipTxt?.text =
                getString(if (add) R.string.add_update_equipment else R.string.update_equipment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.settings_personal_info, menu)
        // The menu comes from settings_personal_info; its menuSettingsSave item is the save action
        // handled below.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up returns the type as the result code without an Intent, so the caller gets no
                // "result" extra on this path.
                setResult(resourceType)
                finish()
            }
            R.id.menuSettingsSave -> {
                Utils.hideSoftKeyboard(this)
                // Save dispatches on the shown type and on add; a resourceType outside 0 to 2
                // makes save do nothing.
                if (resourceType == 0) {
                    if (add) addManpower() else updateManpower()
                } else if (resourceType == 1) {
                    if (add) addVehicle() else updateVehicle()
                } else if (resourceType == 2) {
                    if (add) addEquipment() else updateEquipment()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows exactly one of the three forms for resourceType 0, 1 or 2; any other value leaves
     * visibility unchanged.
     */
    private fun makeLayout() {
        if (resourceType == 0) {
            manpowerLayout.visibility = View.VISIBLE
            vehicleLayout.visibility = View.GONE
            equipmentLayout.visibility = View.GONE
        } else if (resourceType == 1) {
            manpowerLayout.visibility = View.GONE
            vehicleLayout.visibility = View.VISIBLE
            equipmentLayout.visibility = View.GONE
        } else if (resourceType == 2) {
            manpowerLayout.visibility = View.GONE
            vehicleLayout.visibility = View.GONE
            equipmentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a fresh VehicleAllocation carrying id, so every form value, including empty optional
     * ones, is passed to the update. Only the vehicle name is required.
     */
    private fun updateVehicle() {
        val vehicleAllocation = VehicleAllocation()
        var isFormFilled = true
        // Cost stays 0f when the field is empty or does not parse. For example, "12.5" gives
        // 12.5f, while "abc" gives null from toFloatOrNull and keeps 0f.
        var cost = 0f
        if (!(Utils.isEdtEmpty(edtVehicleCost))) {
            try {
                cost = edtVehicleCost.text.toString().toFloatOrNull() ?: cost
            } catch (e: NumberFormatException) {
                QMLog.d("VehicleCost", e.message)
            }
        }
        if (!Utils.isEdtEmpty(edtVehicleName)) {
            vehicleAllocation.vehicleName =
                edtVehicleName.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        vehicleAllocation.vehicleNumber =
            edtVehicleNumber.text.toString().trim { it <= ' ' }
        vehicleAllocation.driverName =
            edtVehicleDeriverName.text.toString().trim { it <= ' ' }
        vehicleAllocation.driverMobile =
            edtVehicleDeriverMob.text.toString().trim { it <= ' ' }
        // The object passed to the update always carries a null date.
        vehicleAllocation.date = null
        vehicleAllocation.description =
            edtVehicleDescription.text.toString().trim { it <= ' ' }
        vehicleAllocation.cost = cost
        vehicleAllocation.id = id
        // Every add and update in this activity writes jobId -2 and taskId -1, and the duplicate
        // checks query with the same -2.
        vehicleAllocation.jobId = -2L
        vehicleAllocation.taskId = -1L
        if (isFormFilled) {
            var isVehicleUnique = true
            val vehicleList =
                app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(-2)
            // Numbers are compared ignoring case, and stored records with a null or empty number
            // are skipped. The record's own id is excluded, so keeping its number is allowed. For
            // example, editing id 7 with "ab12" conflicts only with a different record whose
            // number is "AB12".
            if (vehicleList.size > 0) {
                for (vehicle in vehicleList) {
                    if (vehicle.vehicleNumber != null) {
                        if (vehicle.vehicleNumber!!.isNotEmpty()) {
                            if (vehicle.id != id && vehicle.vehicleNumber.equals(
                                    vehicleAllocation.vehicleNumber, true
                                )
                            ) {
                                isVehicleUnique = false
                                break
                            }
                        }
                    }
                }
            }
            if (isVehicleUnique) {
                app.mVehicleAllocationDataSource.updateVehicleAllocation(vehicleAllocation)
                val i = Intent()
                i.putExtra("result", R.string.vehicle_update)
                // The result code is the type, and the "result" extra holds the string resource id
                // vehicle_update.
                setResult(resourceType, i)
                finish()
            } else {
                Utils.showMsg(
                    this@MasterAddResourceAllocationActivity,
                    R.string.vehicle_with_same_number
                )
            }
        } else {
            Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.create_failed_toast)
        }
    }

    /**
     * Name, model and cost are all required for an equipment update, whereas addEquipment does not
     * require cost. Equipment has no duplicate check in either path.
     */
    private fun updateEquipment() {
        val equipment = Equipment()
        var isFormFilled = true
        var cost = 0f
        if (!(Utils.isEdtEmpty(edtEquipmentCost))) {
            try {
                cost = edtEquipmentCost.text.toString().toFloatOrNull() ?: cost
            } catch (e: NumberFormatException) {
                QMLog.d("EquipmentCost", e.message)
            }
        }
        if (!Utils.isEdtEmpty(edtEquipmentName)) {
            equipment.equipmentName =
                edtEquipmentName.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        if (!Utils.isEdtEmpty(edtEquipmentModel)) {
            equipment.equipmentModel =
                edtEquipmentModel.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        if (!Utils.isEdtEmpty(edtEquipmentCost)) {
            equipment.cost = cost
        } else {
            isFormFilled = false
        }
        equipment.date = null
        equipment.description =
            edtEquipmentDescription.text.toString().trim { it <= ' ' }
        equipment.cost = cost
        equipment.jobId = -2L
        equipment.taskId = -1L
        equipment.id = id
        if (isFormFilled) {
            app.mEquipmentDataSource.updateEquipment(equipment)
            val i = Intent()
            i.putExtra("result", R.string.equip_update)
            // The result code is the type, and the "result" extra holds the string resource id
            // equip_update.
            setResult(resourceType, i)
            finish()
        } else {
            Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.create_failed_toast)
        }
    }

    /**
     * Name, mobile and cost are required for a manpower update, whereas addManpower requires only
     * name and mobile.
     */
    private fun updateManpower() {
        val manpower = Manpower()
        var isFormFilled = true
        var cost = 0f
        if (!(Utils.isEdtEmpty(edtManpowerCost))) {
            try {
                cost = edtManpowerCost.text.toString().toFloatOrNull() ?: cost
            } catch (e: NumberFormatException) {
                QMLog.d("ManpowerCost", e.message)
            }
        }
        if (!Utils.isEdtEmpty(edtManpowerName)) {
            manpower.name = edtManpowerName.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        if (!Utils.isEdtEmpty(edtManpowerMobile)) {
            manpower.mobileNo =
                edtManpowerMobile.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        if (!Utils.isEdtEmpty(edtManpowerCost)) {
            manpower.cost = cost
        } else {
            isFormFilled = false
        }
        manpower.description =
            edtManpowerDescription.text.toString().trim { it <= ' ' }
        manpower.cost = cost
        manpower.jobId = -2L
        manpower.taskId = -1L
        manpower.date = null
        manpower.id = id
        if (isFormFilled) {
            var isManpowerUnique = true
            // Any other record with the same mobile number, ignoring case, blocks the update;
            // names are not compared here. For example, editing id 3 to mobile "12" fails if id 5
            // has "12", whatever its name. Stored mobile numbers are dereferenced with !!, so each
            // fetched record must have one.
            val manpowerList = app.mManPowerDataSource.getAllManpower(-2)
            if (manpowerList.size > 0) {
                for (man in manpowerList) {
                    if (man.id != id && man.mobileNo!!.equals(
                            manpower.mobileNo,
                            true
                        )
                    ) {
                        isManpowerUnique = false
                        break
                    }
                }
            }
            if (isManpowerUnique) {
                app.mManPowerDataSource.updateManPower(manpower)
                val i = Intent()
                i.putExtra("result", R.string.manpower_update)
                // The result code is the type, and the "result" extra holds the string resource id
                // manpower_update.
                setResult(resourceType, i)
                finish()
            } else {
                Utils.showMsg(
                    this@MasterAddResourceAllocationActivity,
                    R.string.manpower_with_same_mobile
                )
            }
        } else {
            Utils.showMsg(
                this@MasterAddResourceAllocationActivity,
                R.string.create_failed_toast
            )
        }
    }

    /**
     * On success the equipment form is cleared and the activity stays open for another entry. Only
     * name and model are required, and an empty cost is saved as 0f.
     */
    private fun addEquipment() {
        val equipment = Equipment()
        var isFormFilled = true
        var cost = 0f
        if (!(Utils.isEdtEmpty(edtEquipmentCost))) {
            try {
                // The cost text is trimmed before parsing here, so " 40 " becomes "40" and parses
                // to 40f.
                cost = edtEquipmentCost.text.toString().trim { it <= ' ' }.toFloatOrNull() ?: cost
            } catch (e: NumberFormatException) {
                QMLog.d("EquipmentCost", e.message)
            }
        }
        if (!(Utils.isEdtEmpty(edtEquipmentName))) {
            equipment.equipmentName =
                edtEquipmentName.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        if (!Utils.isEdtEmpty(edtEquipmentModel)) {
            equipment.equipmentModel =
                edtEquipmentModel.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        equipment.date = null
        equipment.description =
            edtEquipmentDescription.text.toString().trim { it <= ' ' }
        equipment.cost = cost
        equipment.jobId = -2L
        equipment.taskId = -1L
        if (isFormFilled) {
            app.mEquipmentDataSource.createEquipment(equipment)
            Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.equip_add)
            clearEquipmentFields()
        } else {
            Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.create_failed_toast)
        }
    }

    private fun addVehicle() {
        val vehicleAllocation = VehicleAllocation()
        var isFormFilled = true
        var cost = 0f
        // Emptiness is tested here with Utils.isEmpty on the text, while the update methods use
        // Utils.isEdtEmpty on the field.
        if (!(Utils.isEmpty(edtVehicleCost.text.toString()))) {
            try {
                cost = edtVehicleCost.text.toString().toFloatOrNull() ?: cost
            } catch (e: NumberFormatException) {
                QMLog.d("VehicleCost", e.message)
            }
        }
        if (!Utils.isEdtEmpty(edtVehicleName)) {
            vehicleAllocation.vehicleName =
                edtVehicleName.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        vehicleAllocation.vehicleNumber =
            edtVehicleNumber.text.toString().trim { it <= ' ' }
        vehicleAllocation.driverName =
            edtVehicleDeriverName.text.toString().trim { it <= ' ' }
        vehicleAllocation.driverMobile =
            edtVehicleDeriverMob.text.toString().trim { it <= ' ' }
        vehicleAllocation.date = null
        vehicleAllocation.description =
            edtVehicleDescription.text.toString().trim { it <= ' ' }
        vehicleAllocation.cost = cost
        vehicleAllocation.jobId = -2L
        vehicleAllocation.taskId = -1L
        if (isFormFilled) {
            var isVehicleUnique = true
            val vehicleList =
                app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(-2)
            // The new number is compared, ignoring case, against every non-empty stored number
            // fetched with -2. An empty new number never matches, because stored empty numbers are
            // skipped, so several vehicles can be added without a number.
            if (!vehicleList.isEmpty()) {
                for (vehicle in vehicleList) {
                    if (vehicle.vehicleNumber != null) {
                        if (vehicle.vehicleNumber!!.isNotEmpty() && vehicle.vehicleNumber.equals(
                                vehicleAllocation.vehicleNumber, true
                            )
                        ) {
                            isVehicleUnique = false
                            break
                        }
                    }
                }
            }
            if (isVehicleUnique) {
                app.mVehicleAllocationDataSource.createVehicleAllocation(vehicleAllocation)
                // The fields are cleared before the toast, and the form stays on the vehicle type
                // for the next entry.
                clearVehicleFields()
                Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.vehicle_add)
            } else {
                Utils.showMsg(
                    this@MasterAddResourceAllocationActivity,
                    R.string.vehicle_with_same_number
                )
            }
        } else {
            Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.create_failed_toast)
        }
    }

    private fun addManpower() {
        val manpower = Manpower()
        var isFormFilled = true
        var cost = 0f
        // As in addVehicle, Utils.isEmpty on the text guards the parse. An empty or unparsable
        // cost is saved as 0f, since cost is not required when adding.
        if (!(Utils.isEmpty(edtManpowerCost.text.toString()))) {
            try {
                cost = edtManpowerCost.text.toString().toFloatOrNull() ?: cost
            } catch (e: NumberFormatException) {
                QMLog.d("VehicleCost", e.message)
            }
        }
        if (!Utils.isEdtEmpty(edtManpowerName)) {
            manpower.name = edtManpowerName.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        manpower.jobId = -2L
        manpower.taskId = -1L
        if (!Utils.isEdtEmpty(edtManpowerMobile)) {
            manpower.mobileNo =
                edtManpowerMobile.text.toString().trim { it <= ' ' }
        } else {
            isFormFilled = false
        }
        manpower.cost = cost
        manpower.date = null
        manpower.description =
            edtManpowerDescription.text.toString().trim { it <= ' ' }
        if (isFormFilled) {
            var isManpowerUnique = true
            // A duplicate needs both the mobile number and the name to match, ignoring case. For
            // example, name "ab" with mobile "12" blocks "AB" with "12" but not "ab" with "13".
            // Stored names and mobile numbers are dereferenced with !!, so every record fetched
            // with -2 must carry both.
            val manpowerList = app.mManPowerDataSource.getAllManpower(-2)
            if (!manpowerList.isEmpty()) {
                for (man in manpowerList) {
                    if (man.mobileNo!!.equals(manpower.mobileNo!!, true) && man.name!!.equals(
                            manpower.name!!, true
                        )
                    ) {
                        isManpowerUnique = false
                        break
                    }
                }
            }
            if (isManpowerUnique) {
                app.mManPowerDataSource.createManPower(manpower)
                // On success the form is cleared and stays open, unlike the update path, which
                // finishes.
                clearManPowerFields()
                Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.manpower_add)
            } else {
                Utils.showMsg(
                    this@MasterAddResourceAllocationActivity,
                    R.string.manpower_with_same_mobile
                )
            }
        } else {
            Utils.showMsg(this@MasterAddResourceAllocationActivity, R.string.create_failed_toast)
        }
    }

    /**
     * Resets only the manpower form after a successful add, so the next entry starts blank; an
     * empty cost then parses to 0f again.
     */
    private fun clearManPowerFields() {
        edtManpowerName.setText("")
        edtManpowerCost.setText("")
        edtManpowerDescription.setText("")
        edtManpowerMobile.setText("")
    }

    /**
     * Resets all six vehicle fields after a successful add; the chip selection and resourceType
     * are unchanged.
     */
    private fun clearVehicleFields() {
        edtVehicleDeriverName.setText("")
        edtVehicleCost.setText("")
        edtVehicleDescription.setText("")
        edtVehicleName.setText("")
        edtVehicleDeriverMob.setText("")
        edtVehicleNumber.setText("")
    }

    /**
     * Resets the four equipment fields after a successful add, leaving the form shown for another
     * entry.
     */
    private fun clearEquipmentFields() {
        edtEquipmentName.setText("")
        edtEquipmentCost.setText("")
        edtEquipmentDescription.setText("")
        edtEquipmentModel.setText("")
    }
}
