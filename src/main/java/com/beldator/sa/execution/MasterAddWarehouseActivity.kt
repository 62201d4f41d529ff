/*
 * Adds a new warehouse record or edits an existing one. onCreate reads the ADDUPDATE extra and,
 * for an update, loads the warehouse by ID; init then binds the views and attaches listeners, and
 * populateView fills the form. Edits to total area, max height and the four partition areas
 * recompute the capacity and storage labels live, with currentUnitType choosing which unit labels
 * come first. Saving from the menu runs addWarehouse, which validates the form, checks partition
 * and bay limits, then creates or updates a freshly built MasterWarehouse. Once warehouseId is
 * positive, the partitions item opens MasterAddWarehousePartitionActivity.
 */
package com.beldator.sa.execution

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.otherMaxInput
import com.beldator.sa.execution.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MasterAddWarehouseActivity : AppCompatActivity() {
    /**
     * Stays 0 for a new warehouse until createWarehouse returns a positive ID. A positive value
     * sends addWarehouse down the update path and lets the partitions item open. For updates it
     * comes from the ID extra, which defaults to -1.
     */
    private var warehouseId: Long = 0
    /**
     * Set only in onCreate when ADDUPDATE equals UPDATE, ignoring case. It decides whether
     * populateView runs after init.
     */
    private var updateFlag = false
    /**
     * Holds the record loaded for editing, and only populateView reads it. The watchers write its
     * volume, but addWarehouse saves a new MasterWarehouse built from the fields, so that value is
     * not persisted from here.
     */
    var masterWarehouse = MasterWarehouse()

    private var isVolSelectionChanged:Boolean? =null

    /**
     * The application object, cast in onCreate. It supplies both data sources and the shared
     * preferences, and every use dereferences it with !!, so it must be assigned before init or
     * the menu run.
     */
    private var mSurveyApp: SurveyApp? = null
    /**
     * The menuGenerateLabels item of label_menu, retitled in onCreateOptionsMenu to the add
     * partitions text.
     */
    private lateinit var menuAddPartitions: MenuItem

    //TextInputEditTexts...
    private lateinit var edtName: TextInputEditText
    private lateinit var edtAddress: TextInputEditText
    private lateinit var edtCity: TextInputEditText
    private lateinit var edtCountry: TextInputEditText
    private lateinit var edtMobile: TextInputEditText
    private lateinit var edtState: TextInputEditText
    private lateinit var edtZIP: TextInputEditText
    private lateinit var edtTotalArea: TextInputEditText
    private lateinit var edtNotUsableVol: TextInputEditText
    private lateinit var edtHeight: TextInputEditText
    private lateinit var edtBreadth: TextInputEditText
    private lateinit var edtLength: TextInputEditText
    private lateinit var edtLBHUnit: TextInputEditText
    private lateinit var edtMaxHeight: TextInputEditText
    private lateinit var spinnerStatus: MaterialAutoCompleteTextView
    private lateinit var spinnerAreaUnit: MaterialAutoCompleteTextView
    private lateinit var radioWarehouseType: ChipGroup
    private lateinit var radioOwned: Chip
    private lateinit var radioThirdParty: Chip
    private lateinit var txtMaxHeight: TextView
    private lateinit var txt_capicity_unit: TextView
    private lateinit var edtPickUpArea: TextInputEditText
    private lateinit var edtRecivingArea: TextInputEditText
    private lateinit var edtDispatchArea: TextInputEditText
    private lateinit var edtLoadUnLoadArea: TextInputEditText
    /**
     * A value of 1 selects feet, square feet and CFT-first labels; any other value, in practice 2,
     * selects meter, square meter and CBM-first labels. addWarehouse saves it as totalAreaUnit.
     */
    var currentUnitType: Int = 1
    /**
     * Supplies the unit suffix for the max height label: the Feet string for unit 1, the meter
     * string otherwise.
     */
    fun getUnitName(): String {
        return if (currentUnitType == 1)
            resources.getString(R.string.Feet)
        else
            resources.getString(R.string.meter)
    }

    /**
     * The theme is set before super.onCreate so it applies to the inflated layout. The intent must
     * carry extras, because extras!! throws without them. ADDUPDATE defaults to ADD, so only an
     * explicit UPDATE loads an existing record.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_master_add_warehouse)
        mSurveyApp = applicationContext as SurveyApp
        val extras = intent.extras
        val addUpdate = extras!!.getString("ADDUPDATE", "ADD")
        if (addUpdate.equals("UPDATE", ignoreCase = true)) {
            updateFlag = true
            // A missing ID extra leaves -1 here. populateView later returns early when the loaded
            // record's id is not positive.
            warehouseId = extras.getLong("ID", -1)
            masterWarehouse = mSurveyApp!!.mMasterWarehouseDataSource.getWarehouse(warehouseId)
        }

        // The toolbar needs the content view to exist, and Up navigation is handled as finish in
        // onOptionsItemSelected.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        init()
        // populateView must follow init because it writes to the lateinit views. Its setText calls
        // also trigger the watchers attached there.
        if (updateFlag) {
            populateView()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reuses label_menu and turns its generate labels item into the partitions entry. When the
     * stored ApplicationMode preference is 1, both the partitions and save items are hidden, so no
     * save path is reachable from the menu; a missing preference reads as -1 and leaves them
     * visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.label_menu, menu)
        menuAddPartitions = menu.findItem(R.id.menuGenerateLabels)
        menuAddPartitions.setTitle(R.string.add_partitions)
        val sharedPrefs =
            mSurveyApp!!.getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        val appMode = sharedPrefs.getInt("com.beldator.sa.survey.ApplicationMode", -1)
        if (appMode == 1) {
            menuAddPartitions.isVisible = false
            menu.findItem(R.id.menuSave).isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Save and partition actions depend on warehouseId. Every branch falls through to the
     * superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                // Respond to the action bar's Up/Home button
                finish()
            R.id.menuSave -> {
                addWarehouse()
                // After a successful create, warehouseId has become positive, so the area unit is
                // locked just as populateView locks it for edits. On the update path, addWarehouse
                // has already called finish.
                if (warehouseId > 0)
                    setVisibality()
            }
            // Partitions need a saved warehouse. The ID is passed as a Long extra named
            // WAREHOUSE_ID; otherwise a please-save message is shown.
            R.id.menuGenerateLabels -> if (warehouseId > 0) {
                val lIntent = Intent(this, MasterAddWarehousePartitionActivity::class.java)
                lIntent.putExtra("WAREHOUSE_ID", warehouseId)
                startActivity(lIntent)
            } else
                Utils.showMsg(this, R.string.please_save_the_warehouse)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Disables the area unit dropdown; visibility is left unchanged.
     */
    fun setVisibality() {
        spinnerAreaUnit.isEnabled = false
        // and its drop-down box, whose arrow would still open the list
        findViewById<View>(R.id.spinnerWarehouseVolUnitTextField).isEnabled = false
    }

    /**
     * Binds every view, gives the status and unit dropdowns their string-array adapters, and
     * installs input filters and change listeners. It must run before populateView or
     * setVisibality, since both touch the lateinit views bound here.
     */
    private fun init() {
        edtName = findViewById(R.id.edtWarehouseName)
        radioWarehouseType = findViewById(R.id.radioWarehouseType)
        edtAddress = findViewById(R.id.edtWarehouseAddress)
        edtCity = findViewById(R.id.edtCity)
        edtCountry = findViewById(R.id.edtCountry)
        edtMobile = findViewById(R.id.edtMobile)
        edtState = findViewById(R.id.edtState)
        edtZIP = findViewById(R.id.edtZip)
        edtTotalArea = findViewById(R.id.edtWarehouseArea)
        edtNotUsableVol = findViewById(R.id.edtNotUsableVol)
        edtLength = findViewById(R.id.edtLength)
        edtBreadth = findViewById(R.id.edtBreadth)
        edtHeight = findViewById(R.id.edtHeight)
        edtLBHUnit = findViewById(R.id.edtLBHUnit)
        spinnerStatus = findViewById(R.id.spinnerWarehouseStatus)
        // The chosen status text is mapped back to a number by Utils.getWarehouseStatusInt in
        // addWarehouse.
        spinnerStatus.setAdapter(
            ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.warehouse_status_array)
            )
        )
        spinnerAreaUnit = findViewById(R.id.spinnerWarehouseVolUnit)
        spinnerAreaUnit.setAdapter(
            ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.warehouse_unit)
            )
        )
        radioOwned = findViewById(R.id.radioOwned)
        radioThirdParty = findViewById(R.id.radioThirdParty)


        // One filter array from otherMaxInput(6) is shared by the six numeric fields: max height,
        // the four partition areas and total area.
        val numberFilters = otherMaxInput(6)
        txtMaxHeight = findViewById(R.id.txt_max_height)
        edtMaxHeight = findViewById(R.id.edt_max_height)
        edtMaxHeight.filters = numberFilters
        txt_capicity_unit = findViewById(R.id.txt_total_capacity_digit)
        edtPickUpArea = findViewById(R.id.edt__pickup_area)
        edtPickUpArea.filters = numberFilters
        edtRecivingArea = findViewById(R.id.edt_receiving_area)
        edtRecivingArea.filters = numberFilters
        edtDispatchArea = findViewById(R.id.edt_dispatch_area)
        edtDispatchArea.filters = numberFilters
        edtLoadUnLoadArea = findViewById(R.id.edt_load_unload_area)
        edtLoadUnLoadArea.filters = numberFilters
        isVolSelectionChanged = true
        edtTotalArea.filters = numberFilters
        // This default is set before the height watcher is attached, so it triggers no recompute.
        // For a new warehouse, capacity then equals area times 1 until the user edits the height;
        // populateView replaces the value for edits.
        edtMaxHeight.setText("1")
        // Recomputes the capacity and storage labels whenever the total area changes.
        edtTotalArea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Blank or unparseable text reads as 0. For example, an area of 1000 with a height of
            // 12 gives a volume of 12000, which is shown through setTotalCapacityOfWarehouse
            // before the storage figures are refreshed.
            override fun afterTextChanged(editable: Editable) {
                var totalArea = 0f
                var height = 0f

                try {
                    totalArea = editable.toString().trim { it <= ' ' }.toFloatOrNull() ?: 0f
                    height = getFieldValueDefaultZero(edtMaxHeight.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f


                } catch (exception: NumberFormatException) {
                    edtTotalArea.tag = 0
                }

                // Only the in-memory loaded record receives this value. addWarehouse computes the
                // saved volume again from the fields.
                masterWarehouse.volume = totalArea * height
                setTotalCapacityOfWarehouse(totalArea * height)

                setStorageAreaOfWarehouse()
            }
        })
        // Mirrors the area watcher with the roles swapped, so capacity stays area times height
        // whichever field is edited.
        edtMaxHeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                var height = 0f
                var totalArea = 0f

                try {
                    height = editable.toString().trim { it <= ' ' }.toFloatOrNull() ?: 0f
                    totalArea = getFieldValueDefaultZero(edtTotalArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
                } catch (exception: NumberFormatException) {
                    edtTotalArea.tag = 0
                }

                masterWarehouse.volume = height * totalArea
                setTotalCapacityOfWarehouse(height * totalArea)

                setStorageAreaOfWarehouse()
            }
        })
        // The partition watchers refresh only the storage figures, because capacity depends only
        // on area and height.
        edtPickUpArea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                setStorageAreaOfWarehouse()
            }
        })
        edtRecivingArea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                setStorageAreaOfWarehouse()
            }
        })
        edtDispatchArea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                setStorageAreaOfWarehouse()
            }
        })
        edtLoadUnLoadArea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                setStorageAreaOfWarehouse()
            }
        })
        // Switching the unit changes labels only; the numbers stay as typed. For example, an area
        // of 100 with a height of 10 shows 1000 with CFT first under unit 1, and 1000 with CBM
        // first after switching.
        spinnerAreaUnit.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val selectedUnit = spinnerAreaUnit.getText().toString()
            val isSquareFeet =
                selectedUnit.equals(getString(R.string.square_feet), ignoreCase = true)
            // Both checks must hold. Position 0 with text other than the square feet string still
            // yields unit 2.
            if (position == 0 && isSquareFeet)
                currentUnitType = 1
            else
                currentUnitType = 2
            setTxtMaxHeight()
            try {
                var height = 0f
                var totalArea = 0f

                totalArea = getFieldValueDefaultZero(edtTotalArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
                height = getFieldValueDefaultZero(edtMaxHeight.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f

                setTotalCapacityOfWarehouse(totalArea * height)
                setStorageAreaOfWarehouse()
            } catch (exception: NumberFormatException) {
                // Falls back to showing a capacity of 0 before refreshing storage.
                setTotalCapacityOfWarehouse()
                setStorageAreaOfWarehouse()
            }
        }
        // Sets the height label for the default unit 1 on first display. populateView calls it
        // again after loading the saved unit.
        setTxtMaxHeight()
    }

    /**
     * Requires name, address, total area, city, country and max height via Utils.isEmpty. Only
     * when warehouseId is not positive does it also reject a name matching any active warehouse
     * name, ignoring case. Edits skip that duplicate check.
     */
    fun validation(): Boolean {
        var isValidate =
            !(Utils.isEmpty(edtName) || Utils.isEmpty(edtAddress) || Utils.isEmpty(edtTotalArea) || Utils.isEmpty(edtCity) || Utils.isEmpty(
                edtCountry) || Utils.isEmpty(edtMaxHeight))


        if (isValidate && warehouseId <= 0) {
            val list = mSurveyApp!!.mMasterWarehouseDataSource.allActiveWarehouseName
            isValidate =
                !list.any { s -> s.equals(edtName.text.toString(), ignoreCase = true) }
        }
        return isValidate
    }

    /**
     * Order matters. It validates, parses the fields, checks the partition sum, the height and the
     * bay limits, then builds and writes the record; any failed check shows a message and returns
     * before anything is written.
     */
    private fun addWarehouse() {

        if (!validation()) {
            Utils.showMsg(this, R.string.fillall_toast)
            return
        }
        val warehouse = MasterWarehouse()
        var lbhHeight = 0f
        var breadth = 0f
        var length = 0f
        var totalArea = 0f
        var height = 0f
        var pickUpArea = 0f
        var receivingArea = 0f
        var dispatchArea = 0f
        var loadUnloadArea = 0f
        // getFieldValueDefaultZero plus toFloatOrNull turns blank or non-numeric text into 0, so
        // an optional field left empty counts as 0.
        try {
            lbhHeight = getFieldValueDefaultZero(edtHeight.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            breadth = getFieldValueDefaultZero(edtBreadth.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            length = getFieldValueDefaultZero(edtLength.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f

            val notUsableVol = getFieldValueDefaultZero(edtNotUsableVol.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            totalArea = getFieldValueDefaultZero(edtTotalArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            height = getFieldValueDefaultZero(edtMaxHeight.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            pickUpArea = getFieldValueDefaultZero(edtPickUpArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            receivingArea = getFieldValueDefaultZero(edtRecivingArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            dispatchArea = getFieldValueDefaultZero(edtDispatchArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            loadUnloadArea = getFieldValueDefaultZero(edtLoadUnLoadArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
        } catch (exception: NumberFormatException) {
            exception.printStackTrace()
        }
        // The four partitions must fit within the total area. With a total of 1000 and partitions
        // of 300, 200, 100 and 50, the sum is 650 and passes; a sum of 1100 is rejected.
        val totalAreaOfPartitions = pickUpArea + receivingArea + dispatchArea + loadUnloadArea
        if (totalArea < totalAreaOfPartitions) {
            Utils.showMsg(this, R.string.total_erea_error)
            return
        }
        // Max height must be positive, since every volume below is area times this height.
        if (height <= 0) {
            Utils.showMsg(this, R.string.max_height_error)
            return
        }
        // The bay data for partition type 1 of this warehouse must still fit. Its area must not
        // exceed total minus partitions, and its maximum height must not exceed the new max
        // height. With a total of 1000 and partitions of 650, a type-1 area of 400 exceeds 350 and
        // blocks the save.
        if (warehouseId >= 0) {
            val notStorage = mSurveyApp!!.mBayDataSource.getAreaByPartitionType(warehouseId, 1)

            val maxHeight = mSurveyApp!!.mBayDataSource.getMaximumHeightByPartitionType(
                warehouseId, 1
            )
            if (notStorage > (totalArea - totalAreaOfPartitions)||maxHeight>height) {
                Utils.showMsg(this, R.string.can_not_update)
                return
            }
        }

        warehouse.name = edtName.text.toString().trim { it <= ' ' }
        // The third party chip gives the third_party string; any other state, including no chip
        // checked, saves the owned string.
        if (radioWarehouseType.getCheckedChipId() == R.id.radioThirdParty)
            warehouse.type = getString(R.string.third_party)
        else
            warehouse.type = getString(R.string.owned)
        warehouse.address = edtAddress.text.toString().trim { it <= ' ' }
        warehouse.city = edtCity.text.toString().trim { it <= ' ' }
        warehouse.country = edtCountry.text.toString().trim { it <= ' ' }
        warehouse.state = edtState.text.toString().trim { it <= ' ' }
        warehouse.zip = edtZIP.text.toString().trim { it <= ' ' }
        warehouse.mobile = edtMobile.text.toString().trim { it <= ' ' }
        warehouse.status =
            Utils.getWarehouseStatusInt(this, spinnerStatus.getText().toString())

        try {
            warehouse.height = lbhHeight
            warehouse.breadth = breadth
            warehouse.length = length
            warehouse.totalArea = totalArea
            warehouse.maxHeight = height
            warehouse.pickUpArea = pickUpArea
            warehouse.receivingArea = receivingArea
            warehouse.dispatchArea = dispatchArea
            warehouse.loadUnloadArea = loadUnloadArea
            // Partition area times height. For example, 650 × 12 = 7800. populateView shows this
            // value in edtNotUsableVol.
            warehouse.transiteVol = totalAreaOfPartitions * height
        } catch (exception: NumberFormatException) {
            exception.printStackTrace()
        }
        // Derived the same way as the live capacity label, so the saved and displayed volumes
        // agree.
        warehouse.volume = warehouse.totalArea * warehouse.maxHeight
        // The unit saved is whichever one is current at save time. lbhUnit is converted from the
        // LBH unit field's text by Utils.
        warehouse.totalAreaUnit = currentUnitType
        warehouse.lbhUnit =
            Utils.getLengthUnitInt(applicationContext, edtLBHUnit.text.toString())
        // Create path. The date uses the dd/MM/yyyy pattern. The local val shadows the field, so
        // this.warehouseId stores the new ID, and only when it is positive. The activity stays
        // open so partitions can be added next.
        if (warehouseId <= 0) {
            warehouse.date = SimpleDateFormat("dd/MM/yyyy").format(Date()).toString()
            val warehouseId =
                mSurveyApp!!.mMasterWarehouseDataSource.createWarehouse(warehouse)

            if (warehouseId > 0) {
                Utils.showMsg(this, R.string.toast_warehouse_added)
                this.warehouseId = warehouseId
            }
        } else {
            // Updates are written only when the chosen status maps to 1; any other status shows
            // the can't-update message. Either way the activity finishes, and a failed write shows
            // no message.
            if (warehouse.status == 1) {
                warehouse.id = warehouseId
                val status = mSurveyApp!!.mMasterWarehouseDataSource.updateWarehouse(warehouse)
                if (status > 0)
                    Utils.showMsg(this, R.string.toast_warehouse_updated)
            } else {
                Utils.showMsg(this, R.string.can_not_update)
            }
            finish()
        }
    }

    /**
     * Fills the form from masterWarehouse and returns early when its id is not positive. Null text
     * fields show as empty and null partition values as 0.00. Each setText on area, height or a
     * partition fires a watcher, so the labels are recomputed field by field before the final
     * explicit calls.
     */
    private fun populateView() {
        if (masterWarehouse.id <= 0)
            return
        edtName.setText(masterWarehouse.name)
        if (masterWarehouse.type != null) {
            if (masterWarehouse.type.equals(getString(R.string.third_party), ignoreCase = true))
                radioThirdParty.isChecked = true
            else
                radioOwned.isChecked = true
        }
        edtAddress.setText(if (masterWarehouse.address == null) "" else masterWarehouse.address)
        edtCity.setText(if (masterWarehouse.city == null) "" else masterWarehouse.city)
        edtCountry.setText(if (masterWarehouse.country == null) "" else masterWarehouse.country)
        edtState.setText(if (masterWarehouse.state == null) "" else masterWarehouse.state)
        edtZIP.setText(if (masterWarehouse.zip == null) "" else masterWarehouse.zip)
        edtMobile.setText(if (masterWarehouse.mobile == null) "" else masterWarehouse.mobile)
        // Only status 2 moves the dropdown to its second entry; any other status leaves the
        // dropdown's initial text.
        if (masterWarehouse.status == 2)
            Utils.setAutocompleteSelection(spinnerStatus, 1)
        // %3.2f always gives two decimals, so 12.5 becomes 12.50. Locale.ENGLISH keeps a dot as
        // the decimal separator, so toFloatOrNull can parse the text back when saving.
        edtNotUsableVol.setText(
            String.format(
                Locale.ENGLISH,
                "%3.2f",
                if (masterWarehouse.transiteVol == null) 0.0f else masterWarehouse.transiteVol
            )
        )
        // The unit is restored before the area and height are set, so the watchers fired by those
        // setText calls use the right labels. An unknown code shows the first entry and leaves
        // currentUnitType unchanged.
        when (masterWarehouse.totalAreaUnit) {
            1 -> {
                Utils.setAutocompleteSelection(spinnerAreaUnit, 0)
                currentUnitType = 1
            }

            2 -> {
                Utils.setAutocompleteSelection(spinnerAreaUnit, 1)
                currentUnitType = 2
            }

            else -> Utils.setAutocompleteSelection(spinnerAreaUnit, 0)
        }
        // length, breadth and height must be non-null, or the !! throws. They are shown by plain
        // concatenation, not in the two-decimal format.
        edtLength.setText("" + masterWarehouse.length!!)
        edtBreadth.setText("" + masterWarehouse.breadth!!)
        edtHeight.setText("" + masterWarehouse.height!!)
        edtLBHUnit.setText(Utils.getLengthUnitStr(applicationContext, masterWarehouse.lbhUnit))
        edtTotalArea.setText(
            String.format(
                Locale.ENGLISH, "%3.2f",
                masterWarehouse.totalArea
            )
        )

        edtMaxHeight.setText(
            String.format(
                Locale.ENGLISH,
                "%3.2f",
                masterWarehouse.maxHeight
            )
        )
        setTxtMaxHeight()
        edtPickUpArea.setText(
            String.format(
                Locale.ENGLISH,
                "%3.2f",
                if (masterWarehouse.pickUpArea == null) 0.0f else masterWarehouse.pickUpArea
            )
        )
        edtRecivingArea.setText(
            String.format(
                Locale.ENGLISH,
                "%3.2f",
                if (masterWarehouse.receivingArea == null) 0.0f else masterWarehouse.receivingArea
            )
        )
        edtDispatchArea.setText(
            String.format(
                Locale.ENGLISH, "%3.2f",
                if (masterWarehouse.dispatchArea == null) 0.0f else masterWarehouse.dispatchArea
            )
        )
        edtLoadUnLoadArea.setText(
            String.format(
                Locale.ENGLISH, "%3.2f",
                if (masterWarehouse.loadUnloadArea == null) 0.0f else masterWarehouse.loadUnloadArea
            )
        )
        // Shows the stored volume in place of the value the watchers derived from the formatted
        // fields, then refreshes storage and locks the unit.
        setTotalCapacityOfWarehouse(masterWarehouse.volume)
        setStorageAreaOfWarehouse()
        setVisibality()
    }

    /**
     * Builds a label such as the max height text followed by the unit name in parentheses, using
     * getUnitName.
     */
    fun setTxtMaxHeight() {
        txtMaxHeight.setText(
            String.format(
                "%s (%s)",
                resources.getString(R.string.max_height),
                getUnitName()
            )
        )
    }

    /**
     * Shows the given volume labelled CFT, followed by convertVolume's result labelled CBM, when
     * currentUnitType is 1; the order is reversed otherwise. When called with no argument, it
     * displays 0.00 in both places.
     */
    fun setTotalCapacityOfWarehouse(vol: Float = 0.0f) {
        if (currentUnitType == 1)
            txt_capicity_unit.setText(
                String.format(
                    Locale.ENGLISH,
                    "%3.2f (%s) / %3.2f (%s)", vol,
                    resources.getString(R.string.CFT),
                    convertVolume(vol, 3, 4), resources.getString(R.string.CBM)
                )
            )
        else
            txt_capicity_unit.setText(
                String.format(
                    Locale.ENGLISH,
                    "%3.2f (%s) / %3.2f (%s)", vol,
                    resources.getString(R.string.CBM),
                    convertVolume(vol, 4, 3), resources.getString(R.string.CFT)
                )
            )
    }

    /**
     * Reads area, height and the four partitions from the fields. For example, a total of 1000
     * minus partitions of 650 gives a storage area of 350, and with a height of 12 a storage
     * volume of 4200. A partition sum above the total shows negative figures; addWarehouse rejects
     * that case on save.
     */
    fun setStorageAreaOfWarehouse() {
        try {
            val totalArea = getFieldValueDefaultZero(edtTotalArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            val pickUpArea = getFieldValueDefaultZero(edtPickUpArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            val receivingArea = getFieldValueDefaultZero(edtRecivingArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            val dispatchArea = getFieldValueDefaultZero(edtDispatchArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            val loadUnloadArea = getFieldValueDefaultZero(edtLoadUnLoadArea.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            val height = getFieldValueDefaultZero(edtMaxHeight.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f
            val storageArea =
                totalArea - (pickUpArea + receivingArea + dispatchArea + loadUnloadArea)
            val volume = height * storageArea
            if (currentUnitType == 1) {
                findViewById<TextView>(R.id.txt_storage_vol_digit).setText(
                    String.format(
                        Locale.ENGLISH,
                        "%3.2f (%s) / %3.2f (%s)", volume,
                        resources.getString(R.string.CFT),
                        convertVolume(volume, 3, 4), resources.getString(R.string.CBM)
                    )
                )
                findViewById<TextView>(R.id.txt_storage_area_digit).setText(
                    String.format(
                        Locale.ENGLISH,
                        "%3.2f (%s)", storageArea,
                        resources.getString(R.string.square_feet)
                    )
                )
            } else {
                findViewById<TextView>(R.id.txt_storage_vol_digit).setText(
                    String.format(
                        Locale.ENGLISH,
                        "%3.2f (%s) / %3.2f (%s)", volume,
                        resources.getString(R.string.CBM),
                        convertVolume(volume, 4, 3), resources.getString(R.string.CFT)
                    )
                )
                findViewById<TextView>(R.id.txt_storage_area_digit).setText(
                    String.format(
                        Locale.ENGLISH,
                        "%3.2f (%s)", storageArea,
                        resources.getString(R.string.square_meter)
                    )
                )
            }
        } catch (exception: Exception) {
            // leave the displayed values unchanged on failure
        }
    }

    /**
     * Turns blank or whitespace-only text into 0 and returns anything else unchanged, so callers
     * still need toFloatOrNull to handle non-numeric text.
     */
    fun getFieldValueDefaultZero(value:String):String{
        return value?.let {
            if(it.isBlank()){
                "0"
            }else{
                it
            }
        }?:"0"
    }

    /**
     * Only a result with request code 3, RESULT_OK, non-null data and a type extra equal to volume
     * is read. Missing float extras read as 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            if (data.getStringExtra("type") == "volume") {
                val totalVolume = data.getFloatExtra("volume", 0.0f)
                val totalLength = data.getFloatExtra("length", 0.0f)
                val totalBreadth = data.getFloatExtra("breadth", 0.0f)
                val totalHeight = data.getFloatExtra("height", 0.0f)
                val unitofLBH = data.getStringExtra("txtlbhUnit")

            }
        }
    }
}
