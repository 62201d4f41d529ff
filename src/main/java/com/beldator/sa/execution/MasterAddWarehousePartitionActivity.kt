/*
 * Lets the user add, edit, delete and label the partitions (Bay records) of one warehouse.
 * Partitions form four nested levels, and a bay of level n always takes its parent from level n -
 * 1. onCreate loads the warehouse named by the intent, and init wires the form. Choosing a level
 * resets the form, reloads the parent choices and rebuilds the list. The Add/Update button sends
 * both paths through setPartition, which fills a Bay from the fields and then checks it for
 * duplicates, volume, area and height. Labels reach attachindQRCode from the scanner text field,
 * an activity result or hardware keystrokes, and are stored on the bay held in partitionScanId.
 */
package com.beldator.sa.execution

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.adapter.ViewHolders.HeaderViewHolder
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.fragments.survey.DecimalDigitsInputFilter
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.recycler_view_sections.SectionedRecyclerViewAdapter
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout

import java.util.Locale

/**
 * The views below are looked up lazily by id, so none of them may be touched before setContentView
 * in onCreate has run.
 */
class MasterAddWarehousePartitionActivity : AppCompatActivity() {

    // views of lyt_add_bay
    private val toolbar by lazy { findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar) }
    private val rvPartition by lazy { findViewById<RecyclerView>(R.id.rvPartition) }
    private val edtBayName by lazy { findViewById<TextInputEditText>(R.id.edtBayName) }
    private val edtPartitionArea by lazy { findViewById<TextInputEditText>(R.id.edtPartitionArea) }
    /**
     * Quantity field. On add it sets how many separate bays are created, and it multiplies area
     * and height in the capacity preview.
     */
    private val edtpatrition_qnty by lazy { findViewById<TextInputEditText>(R.id.edtpatrition_qnty) }
    private val edt_height by lazy { findViewById<TextInputEditText>(R.id.edt_height) }
    private val btnAddUpdate by lazy { findViewById<MaterialButton>(R.id.btnAddUpdate) }
    private val spinnerPartitionType by lazy { findViewById<android.widget.AutoCompleteTextView>(R.id.spinnerPartitionType) }
    private val spinnerBayType by lazy { findViewById<android.widget.AutoCompleteTextView>(R.id.spinnerBayType) }
    private val spinnerParentPartition by lazy { findViewById<android.widget.AutoCompleteTextView>(R.id.spinnerParentPartition) }
    /**
     * Unit picker. init sets it from the warehouse's unit and then disables it.
     */
    private val partition_unit by lazy { findViewById<android.widget.AutoCompleteTextView>(R.id.partition_unit) }
    /**
     * Parent-selection block, hidden for level 1 and shown for levels 2 to 4 by
     * onSpinnerPartitionType.
     */
    private val lytPartitionMode by lazy { findViewById<View>(R.id.lytPartitionMode) }
    /**
     * Shows the entered partition's volume in the current unit, followed by the same volume
     * converted to the other unit.
     */
    private val txttotalcapicity by lazy { findViewById<TextView>(R.id.txttotalcapicity) }
    /**
     * Total volume of the container a new bay goes into: the warehouse for level 1, otherwise the
     * selected parent bay.
     */
    private val txtparentcapicity by lazy { findViewById<TextView>(R.id.txtparentcapicity) }
    /**
     * Volume still free in that container, as computed by setAvlableVolume.
     */
    private val txtparentAvlablecapicity by lazy { findViewById<TextView>(R.id.txtparentAvlablecapicity) }
    /**
     * Input-layout wrappers that are enabled and disabled along with their fields: textField wraps
     * the level picker, textField1 the parent picker, textField2 the bay type and textField3 the
     * unit.
     */
    private val textField by lazy { findViewById<View>(R.id.textField) }
    private val textField1 by lazy { findViewById<View>(R.id.textField1) }
    private val textField2 by lazy { findViewById<View>(R.id.textField2) }
    private val textField3 by lazy { findViewById<View>(R.id.textField3) }

    /**
     * Application object that provides every data source used here; it is assigned first thing in
     * onCreate.
     */
    private lateinit var surveyApp: SurveyApp
    private var preferences: SharedPreferences? = null

    /**
     * Replaced with a fresh instance by every refreshPartitionListAdapter call. Its item count
     * decides whether the delete menu item is shown.
     */
    private var adapter: SectionedRecyclerViewAdapter? = null

    /**
     * Level of the partitions being listed and created, from 1 to 4. Parent lookups use
     * partitionType - 1.
     */
    var partitionType = 1
    /**
     * Warehouse whose bays are edited; it is -1 when the intent carries no id.
     */
    var warehouseId: Long = -1
    /**
     * Id of the bay loaded into the form by a row tap. It is -1 when the form creates new bays.
     */
    var updatePartationId: Long = -1
    /**
     * Id of the selected parent bay, or -1 for level 1 or when no parent matches. It is
     * overwritten by several methods, including refreshPartitionListAdapter.
     */
    var parentPartitionId: Long = -1

    /**
     * Bay that receives the next scanned label in attachindQRCode. It is saved across recreation
     * under "FOR_SCAN" and set to null once a label is stored.
     */
    var partitionScanId: Long? = -1


    /**
     * The four level numbers, walked by delete-all so that bays of every level are removed.
     */
    private val partitions = arrayOf(1, 2, 3, 4)

    /**
     * Captured in onCreateOptionsMenu so that list refreshes can show or hide it.
     */
    private var deleteMenu: MenuItem? = null

    /**
     * Ids of bays marked for deletion by long press and by taps made while in delete mode.
     */
    private val deleteSet = HashSet<Long>()
    /**
     * True while rows are being selected for deletion. In that mode a row tap toggles selection
     * instead of loading the row for editing.
     */
    private var isDelete: Boolean = false
    /**
     * True while the form edits an existing bay; it routes the button to updatePartition.
     */
    private var isUpdate: Boolean = false

    /**
     * Area/volume unit in use: 1 means square feet and CFT, 2 means square metre and CBM.
     */
    var currentUnitType = 1

    var parentadapter: ArrayAdapter<String>? = null
    /**
     * Loaded in onCreate before init, which reads its unit, storage volume and height.
     */
    private lateinit var masterWarehouse: MasterWarehouse

    /**
     * Keeps the pending scan target, so that a label arriving after the activity is recreated
     * still goes to the same bay. Nothing is written when the target is null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        partitionScanId?.also {
            outState.putLong("FOR_SCAN", it)
        }
    }
    /**
     * Same as the single-argument overload, for the persistable variant.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        partitionScanId?.also {
            outState.putLong("FOR_SCAN", it)
        }
    }
    /**
     * The order matters here. The theme is applied before super.onCreate, the warehouse is loaded
     * before init reads its unit, and the scanner views are found before init may trigger
     * refreshes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lyt_add_bay)

        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        surveyApp = getApplicationContext() as SurveyApp
        preferences = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        intent?.also {
            warehouseId = it.getLongExtra(WAREHOUSE_ID, -1)
            parentPartitionId = it.getLongExtra(PARENT_PARTITION_ID, -1)
            // The level extra is read only when a parent bay is passed.
            if (parentPartitionId > 0) {
                partitionType = it.getIntExtra(PARTITION_TYPE, 1)
            }
        }
        masterWarehouse = surveyApp!!.mMasterWarehouseDataSource.getWarehouse(warehouseId)
        // On a fresh start there is no target (-1). After recreation the saved id is restored;
        // Bundle.getLong returns 0 when the key was never written, for example when the target was
        // null.
        partitionScanId = when {
            savedInstanceState == null -> -1
            else -> savedInstanceState.getLong("FOR_SCAN")
        }
        // lay out Scanner device view
        lytScannerDevice = findViewById(R.id.reveal_frame_layout_pkt_partition)
        scannerIo = findViewById(R.id.scannerIo)

        // Pressing Done submits the field's text as a label. The field is then cleared and
        // refocused so the next scan starts empty. Returning false lets the default editor action
        // run as well.
        scannerIo?.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attachindQRCode(scannerIo?.text?.toString())
            }else{
                Utils.showMsg(this, R.string.code_attached)
            }
            scannerIo?.text?.clear()
            scannerIo?.requestFocus()
            return@setOnEditorActionListener false
        }

        // Toggles the scanner overlay through the same reveal animation used when a hardware scan
        // completes.
        btnCloseScanning = findViewById(R.id.btnCloseScanning)
        btnCloseScanning!!.setOnClickListener {
            clickFilter()
        }

        init()
    }

    /**
     * Sets up the list, input filters, pickers and capacity watchers. It ends by selecting the
     * first level, which resets the form, the parent picker and the list.
     */
    private fun init() {
        rvPartition.setLayoutManager(LinearLayoutManager(this))
        ViewCompat.setNestedScrollingEnabled(rvPartition, false)
        rvPartition.addItemDecoration(RecyclerViewDecorator())

        // Area and height share one decimal filter; the quantity field gets no filter.
        edtPartitionArea.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(6, 2))
        edt_height.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(6, 2))

        // A single button serves both actions, chosen by isUpdate, which a row tap sets and
        // updatePartition or a level change clears.
        btnAddUpdate.setOnClickListener {
            when {
                isUpdate -> updatePartition()
                else -> addPartition()
            }
        }




        // Item i of this list maps to partitionType i + 1 in onSpinnerPartitionType.
        spinnerPartitionType.setAdapter(ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.warehouse_partition_type_array)))
        spinnerBayType.setAdapter(ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.bay_type_array)))

        partition_unit.setAdapter(ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.warehouse_unit)))
        // The unit follows the warehouse's totalAreaUnit, 1 for square feet (item 0), else square
        // metre (item 1), and the unit picker is disabled so partitions keep the warehouse unit.
        val unitString = getString(if (masterWarehouse!!.totalAreaUnit == 1) R.string.square_feet else R.string.square_meter)
        Utils.setAutocompleteSelection(partition_unit, unitString)
        // This is called directly so that currentUnitType matches the warehouse before any
        // capacity text is drawn. The item click listener is attached later in init.
        onSpinnerUnitPartition(if (masterWarehouse!!.totalAreaUnit == 1) 0 else 1)
        partition_unit.setEnabled(false)
        textField3.setEnabled(false)



        // Each change recomputes the preview as height × area × quantity. For example, area 10,
        // height 2 and quantity 3 give 60. Blank fields count as 0.
        edtPartitionArea.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {

                var areaOfPartition = 0f
                var heightOFpartition = 0f
                var quantity = 0
                try {
                    areaOfPartition = s.toString().trim { it <= ' ' }.toFloatOrNull() ?: 0f
                    heightOFpartition = getFieldValueDefaultZero(edt_height.text.toString().trim { it <= ' ' }).toFloatOrNull()
                            ?: 0f
                    // toInt throws on text such as "1.5". The catch then leaves quantity at 0, so
                    // the preview shows 0.
                    quantity = getFieldValueDefaultZero(edtpatrition_qnty.text.toString().trim { it <= ' ' }).toInt()
                } catch (e: NumberFormatException) {
                    edtPartitionArea.tag = 0
                }

                val volumeOfPartition = heightOFpartition * areaOfPartition * quantity
                setTotalCapacityOfPartition(volumeOfPartition)

            }


        })

        // Quantity is parsed first and is not defaulted, so a blank or decimal quantity throws
        // before area and height are read. All three stay 0 and the preview shows 0.
        edtpatrition_qnty.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {

                var areaOfPartition = 0f
                var heightOFpartition = 0f
                var quantity = 0
                try {
                    quantity = s.toString().trim { it <= ' ' }.toInt()
                    areaOfPartition = getFieldValueDefaultZero(edtPartitionArea.text.toString().trim { it <= ' ' }).toFloatOrNull()
                            ?: 0f
                    heightOFpartition = getFieldValueDefaultZero(edt_height.text.toString().trim { it <= ' ' }).toFloatOrNull()
                            ?: 0f
                } catch (e: NumberFormatException) {
                    edtPartitionArea.tag = 0
                }



                val volumeOfPartition = heightOFpartition * areaOfPartition * quantity
                setTotalCapacityOfPartition(volumeOfPartition)

            }


        })

        // Height is parsed with toFloatOrNull, so only the quantity parse can reach the catch. In
        // that case area and height keep their parsed values and the volume is 0.
        edt_height.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {

                var areaOfPartition = 0f
                var heightOFpartition = 0f
                var quantity = 0

                try {
                    heightOFpartition = s.toString().trim { it <= ' ' }.toFloatOrNull()
                            ?: 0f
                    areaOfPartition = getFieldValueDefaultZero(edtPartitionArea.text.toString().trim { it <= ' ' }).toFloatOrNull()
                            ?: 0f
                    quantity = getFieldValueDefaultZero(edtpatrition_qnty.text.toString().trim { it <= ' ' }).toInt()
                } catch (e: NumberFormatException) {
                    edtPartitionArea.tag = 0
                }
                val volumeOfPartition = heightOFpartition * areaOfPartition * quantity
                setTotalCapacityOfPartition(volumeOfPartition)
            }
        })

        // Recomputes the unit and preview when a unit is picked by hand.
        partition_unit.setOnItemClickListener { _, _, i, _ -> onSpinnerUnitPartition(i) }


        spinnerPartitionType.setOnItemClickListener { _, _, i, _ -> onSpinnerPartitionType(i) }
        spinnerParentPartition.setOnItemClickListener { _, _, i, _ -> onSpinnerParentPartition(i) }

        refreshPartitionListAdapter()
        // Starts on level 1 and resets the form to its default values.
        onSpinnerPartitionType(0)
    }

    /**
     * currentUnitType is 1 only when position 0 is chosen and its text equals the square-feet
     * string, ignoring case; any other choice gives 2. The preview is then redrawn as area ×
     * height. For example, area 10 and height 3 give 30, with quantity not applied.
     */
    private fun onSpinnerUnitPartition(pos: Int) {
        val unitString = partition_unit.getAdapter().getItem(pos).toString()
        currentUnitType = if (pos == 0 && unitString.equals(getString(R.string.square_feet), true)) 1 else 2
        try {
            val a = getFieldValueDefaultZero(edtPartitionArea.text.toString().trim { it <= ' ' }).toFloatOrNull()
                    ?: 0f
            val h = getFieldValueDefaultZero(edt_height.text.toString().trim { it <= ' ' }).toFloatOrNull()
                    ?: 0f
            setTotalCapacityOfPartition(a * h)
        } catch (e: NumberFormatException) {
            // An unreadable field shows a capacity of 0.
            setTotalCapacityOfPartition()
        }

    }

    /**
     * Clears the form to name "", area 0, quantity 1 and height 1. It also leaves update mode,
     * because the bay being edited may belong to another level. Positions 0 to 3 become levels 1
     * to 4; any other position leaves partitionType unchanged.
     */
    private fun onSpinnerPartitionType(pos: Int) {
        edtBayName.setText("")
        edtPartitionArea.setText("0")
        edtpatrition_qnty.setText("1")
        edt_height.setText("1")

        Utils.setAutocompleteSelection(spinnerBayType, 0)
        Utils.setAutocompleteSelection(spinnerParentPartition, 0)

        updatePartationId = -1
        isUpdate = false

        when (pos) {
            0 -> {
                parentPartitionId = -1
                lytPartitionMode.visibility = View.GONE
                partitionType = 1
            }
            1 -> {
                lytPartitionMode.visibility = View.VISIBLE
                partitionType = 2
            }
            2 -> {
                lytPartitionMode.visibility = View.VISIBLE
                partitionType = 3
            }
            3 -> {
                lytPartitionMode.visibility = View.VISIBLE
                partitionType = 4
            }
        }

        if (partitionType != 1) {
            lytPartitionMode.visibility = View.VISIBLE
            // Fills the parent picker with bays of the level directly above.
            setParentPartitionAdapter()
        }


        // This runs before a parent is resolved, and it runs again inside onSpinnerParentPartition
        // once parentPartitionId is known.
        setAvlableVolume()
        // Selects the first parent name, which sets parentPartitionId and redraws the list and
        // capacities.
        onSpinnerParentPartition(0)
        refreshPartitionListAdapter()

    }

    /**
     * Resolves the chosen parent name to an id and refreshes the list and capacities. When the
     * picker has no adapter (level 1 or no candidates), getItem fails, the id stays -1 and only
     * the list is rebuilt. For levels 2 to 4, refreshPartitionListAdapter re-resolves the id from
     * the picker text with level partitionType - 1.
     */
    private fun onSpinnerParentPartition(pos: Int) {
        try {
            parentPartitionId = -1
            val parentPartitionName = spinnerParentPartition.getAdapter().getItem(pos).toString()
            parentPartitionId = surveyApp!!.mBayDataSource.getBayId(warehouseId, parentPartitionName, partitionType)
            refreshPartitionListAdapter()
            setAvlableVolume()
        } catch (e: Exception) {
            parentPartitionId = -1
            refreshPartitionListAdapter()
        }

    }

    /**
     * Lists the names of this warehouse's bays one level up. The first name is written into the
     * field, so that later lookups that read the field's text find a parent without a tap.
     */
    fun setParentPartitionAdapter() {
        val parentNamelist = surveyApp!!.mBayDataSource.getAllBayName(warehouseId, partitionType - 1)
        // With no parent candidates, the spinner is emptied and its field is hidden; with some,
        // the field shows again.
        if (parentNamelist.size > 0) {
            textField1.visibility = View.VISIBLE
            parentadapter = ArrayAdapter(
                    this,
                    R.layout.support_simple_spinner_dropdown_item,
                    parentNamelist)
            spinnerParentPartition.setText(parentadapter!!.getItem(0))
            spinnerParentPartition.setAdapter(parentadapter)
        } else {
            spinnerParentPartition.setAdapter(null)
            spinnerParentPartition.setText("")
            textField1.visibility = View.GONE
        }
    }


    /**
     * Formats vol in the current unit and then in the other unit via convertVolume, using
     * Locale.ENGLISH so the decimal mark is always a dot. With currentUnitType 1 and vol 60, the
     * text starts "60.00 (CFT) / ". The default of 0 is used when the inputs cannot be read.
     */
    fun setTotalCapacityOfPartition(vol: Float = 0f) {

        if (currentUnitType == 1) {
            txttotalcapicity.setText(String.format(Locale.ENGLISH, "%3.2f (%s) / %3.2f (%s)", vol, resources.getString(R.string.CFT), convertVolume(vol, 3, 4), resources.getString(R.string.CBM)))
        } else {
            txttotalcapicity.setText(String.format(Locale.ENGLISH, "%3.2f (%s) / %3.2f (%s)", vol, resources.getString(R.string.CBM), convertVolume(vol, 4, 3), resources.getString(R.string.CFT)))
        }


    }

    /**
     * For level 1, the total is the warehouse storage volume and the free volume is that total
     * minus the volume of all level-1 bays; for example, 1000 - 300 gives 700. Other levels read
     * both figures from the parent bay record, falling back to a new Bay() when no parent is
     * found. Only the unit label follows currentUnitType; the figures are not converted.
     */
    fun setAvlableVolume() {
        var totalvolume: Double
        var availableVolume: Double

        if (partitionType == 1) {
            totalvolume = masterWarehouse!!.storageVolume().toDouble()
            availableVolume = totalvolume - surveyApp!!.mBayDataSource.getVolumeByPartitionType(warehouseId, 1)
        } else {
            val parentBay = surveyApp!!.mBayDataSource.getBay(parentPartitionId) ?: Bay()
            totalvolume = parentBay!!.volume
            availableVolume = parentBay!!.availableVolume.toDouble()
        }
        if (currentUnitType == 1) {
            txtparentcapicity.setText(String.format(Locale.ENGLISH, "%3.2f (%s)", totalvolume, resources.getString(R.string.CFT)))
            txtparentAvlablecapicity.setText(String.format(Locale.ENGLISH, "%3.2f (%s)", availableVolume, resources.getString(R.string.CFT)))
        } else {
            txtparentcapicity.setText(String.format(Locale.ENGLISH, "%3.2f (%s)", totalvolume, resources.getString(R.string.CBM)))
            txtparentAvlablecapicity.setText(String.format(Locale.ENGLISH, "%3.2f (%s)", availableVolume, resources.getString(R.string.CBM)))
        }


    }

    /**
     * Blank input becomes "0" so that numeric parsing yields 0. Non-blank text is returned
     * unchanged, so invalid text still reaches the parser.
     */
    fun getFieldValueDefaultZero(fieldValue: String): String {
        if (fieldValue.isBlank()) {
            return "0"
        }
        return fieldValue
    }

    /**
     * The delete item is shown only when the list has rows. Search and job filter do not apply on
     * this screen and are hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.setting_menu, menu)
        deleteMenu = menu?.findItem(R.id.menuSettingsDeleteAll)
        deleteMenu?.apply {
            isVisible = adapter?.itemCount ?: 0 > 0
        }

        menu?.findItem(R.id.search)?.apply {
            isVisible = false
        }
        menu?.findItem(R.id.menuSettingsFilterJob)?.apply {
            isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home closes the screen. The delete item confirms one of two actions: deleting the selected
     * rows when in delete mode, or otherwise deleting every partition in the current scope.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menuSettingsDeleteAll -> {
                if (isDelete) {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.delete)
                    builder.setMessage(R.string.confirm_delete)
                    builder.setCancelable(false)
                    // Each selected id is checked again at confirm time, so a bay linked to
                    // packets since it was selected is kept. Delete mode ends and the list and
                    // capacities are rebuilt.
                    builder.setPositiveButton(R.string.yes) { dialogInterface, i ->
                        for (id in deleteSet) {
                            if (!surveyApp!!.mBayDataSource.isBayOrChildBayAssosiateWithPkts(id)) {
                                surveyApp!!.mBayDataSource.deleteBay(id)
                            }
                        }
                        deleteSet.clear()
                        isDelete = false
                        refreshPartitionListAdapter()
                        setAvlableVolume()

                    }
                    // Cancelling drops the selection and rebinds the rows so their highlight
                    // disappears.
                    builder.setNegativeButton(R.string.no) { dialogInterface, i ->
                        deleteSet.clear()
                        isDelete = false
                        adapter?.notifyDataSetChanged()
                    }
                    builder.create().show()
                } else {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.delete)
                    builder.setMessage(R.string.confirm_delete_all)
                    builder.setCancelable(false)
                    builder.setPositiveButton(R.string.yes) { dialog, which ->

                        if (partitionType == 1) {
                            // Bays of all four levels in this warehouse that are not linked to
                            // packets are removed, not just the level being shown.
                            for (pt in partitions) {
                                surveyApp!!.mBayDataSource.deleteBaysByPartitionTye(warehouseId, pt)
                            }
                        } else {
                            // The parent shown in the spinner; clearBay leaves parentPartitionId at -1.
                            parentPartitionId = surveyApp!!.mBayDataSource.getBayId(warehouseId, spinnerParentPartition.text?.toString() ?: "", partitionType - 1)
                            // Ids of every child of the displayed parent. Each one is deleted only
                            // when neither it nor its own children are linked to packets.
                            val r = surveyApp!!.mBayDataSource.getAllChildPartitionsIds(parentPartitionId)
                            for (id in r) {
                                if (!surveyApp!!.mBayDataSource.isBayOrChildBayAssosiateWithPkts(id)) {
                                    surveyApp!!.mBayDataSource.deleteBay(id)
                                }
                            }
                        }

                        refreshPartitionListAdapter()
                        setAvlableVolume()
                    }
                    // A null listener makes "no" simply dismiss the dialog.
                    builder.setNegativeButton(R.string.no, null)
                    builder.create().show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Creates quantity bays from one validated form. With more than one, each copy is named with
     * "Part " and its number appended directly, so "A" with quantity 3 becomes "APart 1" to "APart
     * 3". Every copy is stored with quantity 1 and with its full area and volume free.
     */
    private fun addPartition() {
        val partition = Bay()
        if (setPartition(partition)) {
            var partitionName = partition.name
            val parentPartition =  surveyApp!!.mBayDataSource.getBay(partition.bayId) ?: Bay()
            val quantity = partition.quantity
            var i = 1
            while (i <= quantity) {
                if (quantity > 1) {
                    partition.name = partitionName + "Part " + i
                }
                partition.quantity=1
                partition.availableArea = partition.totalArea
                partition.availableVolume = partition.volume.toFloat()


                // The parent is read again on each pass, so each copy's volume is taken from the
                // value the previous pass stored.
                val parent =  surveyApp!!.mBayDataSource.getBay(parentPartitionId)
                if (partitionType == 1) {
                    surveyApp!!.mBayDataSource.createBay(partition)
                } else {

                    if (parent == null) {
                        // without the parent no copy can be saved
                        Utils.showMsg(this, R.string.can_not_save)
                        // Returning here skips the refresh and the form reset. Copies saved on
                        // earlier passes stay stored.
                        return
                    } else {
                        // The copy's volume is subtracted from the parent's stored available
                        // volume, with parentPartition's available volume added, and the area is
                        // derived as volume divided by maxheight. For example, 500 - 60 = 440 at
                        // height 4 gives an area of 110.
                        parent.availableVolume = parent.availableVolume + parentPartition.availableVolume - partition.availableVolume
                        surveyApp!!.mBayDataSource.updateBayVolumeArea(parent, parent.availableVolume, parent.availableVolume / parent.maxheight)
                        surveyApp!!.mBayDataSource.createBay(partition)
                    }
                }
                i++
            }
            Utils.showMsg(this, R.string.saved)
            refreshPartitionListAdapter()
            setAvlableVolume()
            clearBay()
        }
    }

    /**
     * Applies the form to the bay loaded by a row tap, then recalculates free space. The bay's
     * free volume becomes its volume minus what its children occupy; for example, 100 - 40 = 60 at
     * height 4 gives an area of 15. The parent's free space is then recalculated the same way for
     * levels 2 to 4. A negative result leaves that record unsaved.
     */
    private fun updatePartition() {
        val partition =  surveyApp!!.mBayDataSource.getBay(updatePartationId)
        if (partition != null) {
            val oldArea = partition!!.availableArea
            val oldParentId = partition.parentId
            if (setPartition(partition)) {
                val freeVolume = partition.volume - surveyApp!!.mBayDataSource.getLoacatedVolumeToChild(warehouseId, partition.bayId)
                if (freeVolume >= 0.0) {
                    partition.availableVolume = freeVolume.toFloat()
                    partition.availableArea = (freeVolume / partition.maxheight).toFloat()
                    surveyApp!!.mBayDataSource.updateBay(partition)
                }
                // The parent was resolved again by setPartition from the picker text.
                val parent =  surveyApp!!.mBayDataSource.getBay(parentPartitionId)
                if (partitionType != 1) {
                    if (parent == null) {
                        Utils.showMsg(this, R.string.can_not_save)
                        return
                    }
                    val parentFreeVolume = parent.volume - surveyApp!!.mBayDataSource.getLoacatedVolumeToChild(warehouseId, parentPartitionId)
                    if (parentFreeVolume >= 0.0) {
                        parent.availableVolume = parentFreeVolume.toFloat()
                        parent.availableArea = (parentFreeVolume / parent.maxheight).toFloat()
                        surveyApp!!.mBayDataSource.updateBay(parent)
                    }
                }

                // Leaving update mode before clearBay keeps the button and the field locks
                // consistent with add mode.
                updatePartationId = -1
                isUpdate = false
                clearBay()
                refreshPartitionListAdapter()
                setAvlableVolume()
            }
        } else {
            Utils.showMsg(this, R.string.can_not_update)
        }

    }

    /**
     * Fills partition from the form and validates it, returning false after showing the first
     * failing message. Blank or unreadable area, height or quantity count as 0 and are rejected
     * together with an empty name. The checks then run in order: duplicate, volume, area, height.
     */
    private fun setPartition(partition: Bay?): Boolean {

        var area = 0f
        var height: Float
        var quantity: Float
        try {
            area = getFieldValueDefaultZero(edtPartitionArea.text.toString().trim { it <= ' ' }).toFloatOrNull()
                    ?: 0f
            height = getFieldValueDefaultZero(edt_height.text.toString().trim { it <= ' ' }).toFloatOrNull()
                    ?: 0f

        } catch (e: NumberFormatException) {
            e.printStackTrace()
            height = 0f

        }

        try {
            quantity = getFieldValueDefaultZero(edtpatrition_qnty.text.toString().trim { it <= ' ' }).toFloatOrNull() ?: 0f

        } catch (e: NumberFormatException) {
            e.printStackTrace()
            quantity = 0f

        }


        if (Utils.isEmpty(edtBayName) || area <= 0 || height<=0 || quantity <= 0) {
            Utils.showMsg(this, R.string.fillall_toast)
            return false
        }

        // The parent is taken from the picker text at level partitionType - 1, so later checks and
        // saves use the parent currently shown.
        if (partitionType != 1) {
            val parentName = spinnerParentPartition.getText().toString()
            parentPartitionId = surveyApp!!.mBayDataSource.getBayId(warehouseId, parentName, partitionType - 1)
        } else if (partitionType == 1) {
            parentPartitionId = (-1).toLong()
        }
        partition!!.name = edtBayName.getText().toString().trim { it <= ' ' }
        partition.mode = Utils.getPartitionStorageTypeInt(this, spinnerBayType.getText().toString())
        // Volume is for one bay only: area 10 and height 3 give 30, whatever the quantity.
        partition.volume = (area * height).toDouble()
        partition.warehouseId = warehouseId
        partition.totalArea = area
        partition.maxheight = height

        // On update, the unit, level, parent and quantity keep their stored values; only the name,
        // mode, size and warehouse are rewritten.
        if (!isUpdate) {
            partition.unit = currentUnitType


            partition.partitionType = partitionType
            partition.parentId = if (partitionType == 1) -1 else parentPartitionId
            // Quantity is read as a float and truncated, so "2.7" gives 2.
            partition.quantity = getFieldValueDefaultZero(edtpatrition_qnty.text.toString().trim { it <= ' ' }).toFloatOrNull()?.toInt() ?: 0
        }

        if (surveyApp!!.mBayDataSource.isDuplicate(partition)) {
            Utils.showMsg(this, R.string.toast_bay_exist)
            return false
        }



        if (isVolumeExceeded(partition)) {
            Utils.showMsg(this, R.string.toast_volume_exceed)
            return false
        }
        if (isAreaExceeded(partition)) {
            Utils.showMsg(this, R.string.toast_area_exceed)
            return false
        }
        if (isMaxHeightExceeded(partition)) {
            Utils.showMsg(this, R.string.max_height_exceed)
            return false
        }

        return true
    }

    /**
     * Resets the form to add mode and reselects the first parent, which rebuilds the list and
     * capacities. It then re-enables the fields that update mode locked.
     */
    private fun clearBay() {
        edtBayName.setText("")
        edtPartitionArea.setText("")
        edtPartitionArea.setText("0")
        edtpatrition_qnty.setText("1")
        edt_height.setText("1")
        btnAddUpdate.setText(getString(R.string.add))
        Utils.setAutocompleteSelection(spinnerBayType, 0)
        Utils.setAutocompleteSelection(spinnerParentPartition, 0)
        onSpinnerParentPartition(0)
        // Overrides the id that onSpinnerParentPartition has just resolved.
        parentPartitionId =  -1L
        disableField(true)
    }

    /**
     * While a bay is being edited (false), its level, parent, type and quantity pickers are
     * locked; the name, area and height stay editable.
     */
    private fun disableField(enableStatus: Boolean) {
        spinnerBayType.setEnabled(enableStatus)
        textField2.setEnabled(enableStatus)
        spinnerParentPartition.setEnabled(enableStatus)
        textField1.setEnabled(enableStatus)
        spinnerPartitionType.setEnabled(enableStatus)
        textField.setEnabled(enableStatus)
        edtpatrition_qnty.setEnabled(enableStatus)
    }

    /**
     * Builds a new adapter holding at most one section. For levels 2 to 4, it re-resolves
     * parentPartitionId from the picker text and lists that parent's children of the current
     * level; with no parent (id 0 or below) the list is empty. For level 1, it lists all of the
     * warehouse's level-1 bays.
     */
    private fun refreshPartitionListAdapter() {
        adapter = SectionedRecyclerViewAdapter()

        if (partitionType == 2 || partitionType == 3 || partitionType == 4) {
            val parentPartitionName = spinnerParentPartition.text?.toString() ?: ""
            parentPartitionId = surveyApp!!.mBayDataSource.getBayId(warehouseId, parentPartitionName, partitionType - 1)
            if (parentPartitionId > 0) {
                val partitionList = surveyApp!!.mBayDataSource.getAllChildPartitions(warehouseId, parentPartitionId, partitionType)
                if (partitionList.isNotEmpty()) {
                    adapter!!.addSection(BaySectionAdapter(partitionList, partitionType))
                }
            }
        } else {
            val partitionList = surveyApp!!.mBayDataSource.getAllBay(warehouseId, partitionType)
            if (partitionList.isNotEmpty()) {
                adapter!!.addSection(BaySectionAdapter(partitionList, partitionType))
            }
        }


        rvPartition.adapter = adapter

        // Hides delete when the rebuilt list is empty.
        deleteMenu?.apply {
            isVisible = adapter?.itemCount ?: 0 > 0
        }
    }

    /**
     * Flags a bay whose volume is below what it has already received. It also flags a bay when
     * volume × quantity is more than the container's free volume plus the bay's stored volume, or
     * less than the volume its children already use. The stored volume is added back so that an
     * edited bay's own space counts as free. Example: free 200 and volume 60 pass with quantity 3
     * (180) and fail with quantity 4 (240).
     */
    private fun isVolumeExceeded(partition: Bay): Boolean {
        var isExceeded = false
        val oldPartition =  surveyApp!!.mBayDataSource.getBay(partition.bayId) ?: Bay()
        if (partition.volume < partition.receivedVolume) isExceeded = true

        var parentVolume = 0.0f
        // A bay with no parent draws on the warehouse: its storage volume minus everything held by
        // level-1 bays.
        if(parentPartitionId >0){
            val parent =  surveyApp!!.mBayDataSource.getBay(parentPartitionId)
            // When the parent cannot be read, its free volume counts as 0.
            parentVolume = parent?.availableVolume?: 0f
        }else{
            parentVolume = masterWarehouse!!.storageVolume()
            parentVolume -= surveyApp!!.mBayDataSource.getVolumeByPartitionType(warehouseId,1).toFloat()
        }

        if (!(parentVolume + oldPartition.volume >=  partition.volume * partition.quantity)) isExceeded = true

        // consider the volume already allocated to child partitions as well

        if ((partition.volume * partition.quantity) - surveyApp!!.mBayDataSource.getLoacatedVolumeToChild(warehouseId, partition.bayId) < 0.0) isExceeded = true


        return isExceeded
    }

    /**
     * Flags a bay that is smaller than any child one level down (level 4 has no children). It also
     * flags a bay larger than its parent's total area, or, at the top level, larger than the
     * warehouse storage area. For example, a parent of 50 rejects an area of 60.
     */
    private fun isAreaExceeded(partition: Bay): Boolean {
        var isExceeded = false
        if (partitionType != 4) {
            // if partition has child check child
            val child = surveyApp!!.mBayDataSource.getAllChildPartitions(warehouseId, partition.bayId, partitionType + 1)

            for (bay in child) {
                if (bay.totalArea > partition.totalArea) {
                    isExceeded = true
                    break
                }
            }
        }
        // if partition has parent check parent

        if (parentPartitionId > 0) {
            val parent =  surveyApp!!.mBayDataSource.getBay(parentPartitionId)
            // An unreadable parent counts as area 0, so any positive area exceeds it.
            val parentArea = parent?.totalArea ?: 0f
            if (partition.totalArea > parentArea) {
                isExceeded = true
            }
        } else {
            // if partition top level check warehouse for area
            val w = surveyApp!!.mMasterWarehouseDataSource.getWarehouse(warehouseId)
            if (partition.totalArea > w.storageArea()) {
                isExceeded = true
            }
        }

        return isExceeded
    }

    /**
     * Applies the same rules as isAreaExceeded to heights. At the top level the warehouse
     * maxHeight is the limit; for example, a warehouse height of 8 rejects a height of 9.
     */
    private fun isMaxHeightExceeded(partition: Bay): Boolean {
        var isExceeded = false
        if (partitionType != 4) {
            // if partition has child check child
            val child = surveyApp!!.mBayDataSource.getAllChildPartitions(warehouseId, partition.bayId, partitionType + 1)

            for (bay in child) {
                if (bay.maxheight > partition.maxheight) {
                    isExceeded = true
                    break
                }
            }
        }
        // if partition has parent check parent

        if (parentPartitionId > 0) {
            val parent =  surveyApp!!.mBayDataSource.getBay(parentPartitionId)
            // An unreadable parent counts as height 0, so any positive height exceeds it.
            val parentHeight = parent?.maxheight ?: 0f
            if (partition.maxheight > parentHeight) {
                isExceeded = true
            }
        } else {
            // if partition top level check warehouse for height
            val w = surveyApp!!.mMasterWarehouseDataSource.getWarehouse(warehouseId)
            if (partition.maxheight > w.maxHeight) {
                isExceeded = true
            }
        }

        return isExceeded
    }


    /**
     * One list section of bays. Level 1 shows a header naming the level; levels 2 to 4 show rows
     * only.
     */
    inner class BaySectionAdapter(val bays: List<Bay>, val partitionType: Int) : StatelessSection(R.layout.lyt_list_header, R.layout.lyt_bay_list) {

        init {

            if (partitionType == 3 || partitionType == 2 || partitionType == 4) setHasHeader(false)

        }

        override fun getContentItemsTotal(): Int {
            return bays.size
        }

        override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
            return HeaderViewHolder(view!!)
        }


        override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?) {
            val holder = viewHolder as HeaderViewHolder
            // The header text is the name of this section's level.
            holder.txtHeader.setText(Utils.getPartitionTypeStr(this@MasterAddWarehousePartitionActivity, partitionType))
        }

        override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
            return MyHolder(view!!)
        }


        /**
         * A row shows as selected while its id is in deleteSet. The volume unit label comes from
         * the bay's own unit: 1 gives CFT and anything else CBM. The area and volume use
         * String.format without a Locale, so they follow the device locale.
         */
        override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val holder = viewHolder as MyHolder
            holder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
            holder.itemView.isSelected = deleteSet.contains(bays[position].bayId)


            holder.txtName.setText(bays[position].name)
            holder.txtType.setText(Utils.getPartitionStorageTypeStr(applicationContext, bays[position].mode))
            holder.txtArea.setText(String.format("%3.2f", bays[position].totalArea))
            holder.txtVol.setText(
                    buildString {
                        append(String.format("%3.2f", bays[position].volume))
                        append('\n')
                        append(
                            if (bays[position].unit == 1)
                                applicationContext.resources.getString(R.string.CFT)
                            else
                                applicationContext.resources.getString(R.string.CBM)
                        )
                    }
            )
            // A row with a label shows the label text, and tapping that text rescans. A row
            // without a label shows the scan button. When the label contains commas, its second
            // field is shown, so "X,Y,Z" shows "Y".
            val bayScanID = bays[position].scanId
            if (!bayScanID.isNullOrEmpty()) {
                holder.txtBayScanId.visibility = android.view.View.VISIBLE
                holder.scanID.visibility = android.view.View.GONE
                val st = ",".toRegex().split( bayScanID, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

                if(st.size > 1) {
                    holder.txtBayScanId.text = st[1]
                }else{
                    holder.txtBayScanId.text = bayScanID
                }

            } else {
                holder.txtBayScanId.visibility = android.view.View.GONE
                holder.scanID.visibility = android.view.View.VISIBLE
            }
            // Outside delete mode, a tap loads the row into the form, switches to update mode and
            // locks the fields that an update keeps. In delete mode, a tap toggles the row's
            // selection, and a bay linked to packets can never be selected. Removing the last
            // selection ends delete mode.
            holder.itemView.setOnClickListener {
                if (!isDelete) {
                    edtBayName.setText(bays[position].name)
                    edtPartitionArea.setText(bays[position].totalArea.toString())
                    Utils.setAutocompleteSelection(spinnerBayType, if (bays[position].mode == 1) 0 else 1)
                    edt_height.setText(bays[position].maxheight.toString())
                    edtpatrition_qnty.setText(String.format(Locale.ENGLISH, "%d", bays[position].quantity))
                    btnAddUpdate.setText(getString(R.string.update))
                    isUpdate = true
                    updatePartationId = bays[position].bayId
                    disableField(false)
                    setAvlableVolume()
                } else {
                    val id = bays[position].bayId
                    if (surveyApp!!.mBayDataSource.isBayOrChildBayAssosiateWithPkts(id)) {
                        Utils.showMsg(this@MasterAddWarehousePartitionActivity, R.string.packet_associate)
                    } else {
                        // add returns false for an id already present, so the row is deselected
                        // and its id removed.
                        holder.itemView.isSelected = if (deleteSet.add(id)) true else {

                            deleteSet.remove(bays[position].bayId)
                            if (deleteSet.isEmpty()) {
                                isDelete = false
                            }
                            false
                        }
                    }
                }
            }
            // A long press starts delete mode with this row selected. Returning true consumes the
            // event, so no click follows.
            holder.itemView.setOnLongClickListener {
                if (surveyApp!!.mBayDataSource.isBayOrChildBayAssosiateWithPkts(bays[position].bayId)) {
                    Utils.showMsg(this@MasterAddWarehousePartitionActivity, R.string.packet_associate)
                } else {
                    isDelete = true
                    deleteSet.add(bays[position].bayId)
                    holder.itemView.isSelected = true
                }
                return@setOnLongClickListener true
            }

            // Opens the scanner with a callback bound to this section and row position.
            holder.scanID.setOnClickListener {
                Utils.useScannerDevice(
                        this@MasterAddWarehousePartitionActivity,
                        MasterAddWarehouseBayScanCallback(this@MasterAddWarehousePartitionActivity, this, position),
                        0, false)
            }

            // Same as the scan button, so that an existing label can be replaced.
            holder.txtBayScanId.setOnClickListener {
                Utils.useScannerDevice(
                        this@MasterAddWarehousePartitionActivity,
                        MasterAddWarehouseBayScanCallback(this@MasterAddWarehousePartitionActivity, this, position),
                        0, false)
            }

        }

        /**
         * Views of one lyt_bay_list row. The casts throw if the layout lacks any of these ids.
         */
        inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var txtName = view.findViewById(R.id.txtBayName) as TextView
            internal var txtType = view.findViewById(R.id.txtBayType) as TextView
            internal var txtArea = view.findViewById(R.id.txtBayArea) as TextView
            internal var txtVol = view.findViewById(R.id.txtBayVolume) as TextView
            internal var txtBayScanId = (view.findViewById(R.id.txtBayScanId)) as TextView
            internal var scanID = (view.findViewById(R.id.scanID)) as ImageButton

        }
    }

    /**
     * Intent extra keys read in onCreate.
     */
    companion object {

        const val WAREHOUSE_ID = "WAREHOUSE_ID"
        const val PARENT_PARTITION_ID = "PARENT_PARTITION_ID"
        const val PARTITION_TYPE = "PARTITION_TYPE"
    }

    /**
     * Characters collected from hardware key-down events while isScannerScan is true. It is
     * emptied after each Enter.
     */
    private var barcode: String = ""
    /**
     * When true, dispatchKeyEvent treats keystrokes as a label. It is reset to false when Enter
     * ends the scan.
     */
    internal var isScannerScan: Boolean = false
    /**
     * Scanner overlay that clickFilter shows and hides.
     */
    private var lytScannerDevice: RevealFrameLayout? = null
    private var btnCloseScanning: MaterialButton? = null
    private var scannerIo: TextInputEditText? = null

    /**
     * Tracks the overlay state for clickFilter's toggle. When hiding, it flips only once the
     * reverse animation ends.
     */
    private var hidden = true

    /**
     * Only request code 100 with RESULT_OK is handled, and its "SCAN_RESULT" extra becomes the
     * label. data is asserted non-null in that case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                attachindQRCode(data!!.getStringExtra("SCAN_RESULT"))
            }
        }
    }

    /**
     * Rejects a blank label. A trimmed label already used by a packet, a vehicle allocation or
     * another partition is refused, checked in that order. Otherwise the label is stored on the
     * partitionScanId bay, partitionScanId is set to null so a later scan cannot reuse it, and the
     * list is rebuilt. Any exception is shown as a generic error and logged through QMLog.
     */
    fun attachindQRCode(contents: String?) {
        try {
            if (contents == null || contents.isBlank()) {
                Utils.showMsg(this, R.string.label_not_found_error)
                return
            }

            if (contents.length <= 0) {
                Toast.makeText(getApplicationContext(), R.string.invalid_label,
                        Toast.LENGTH_LONG).show()
                return
            }
            if (surveyApp!!.mPacketDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })) {
                Utils.showMsg(this, R.string.lable_exists_for_other_packet)
            } else if (surveyApp!!.mVehicleAllocationDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })) {
                Utils.showMsg(this, R.string.lable_exists_for_other_vehicle)
            } else if (surveyApp!!.mBayDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })) {
                Utils.showMsg(this, R.string.lable_exists_for_other_partition)
            } else {
                //Make sure the label has non blank content
                if (contents.trim { it <= ' ' }.length > 0) {
                    // A null target is looked up as id 0.
                    val partition = surveyApp!!.mBayDataSource.getBay(partitionScanId ?: 0)

                    // The message tells whether a label is being replaced or attached for the
                    // first time.
                    if (partition?.scanId != null) {
                        Utils.showMsg(this, R.string.qr_label_updated)
                    } else {
                        Utils.showMsg(this, R.string.code_attached)
                    }
                    partition?.also { partition ->
                        partition.scanId = contents.trim { it <= ' ' }
                        surveyApp!!.mBayDataSource.updateBay(partition)
                        partitionScanId = null
                    }
                    refreshPartitionListAdapter()
                }
            }
        } catch (e: Exception) {
            Utils.showMsg(this, R.string.oops_something_went_wrong)
            e.printStackTrace()
            QMLog.logException(e)
        }
    }

    /**
     * Shows or hides the scanner overlay with a circular reveal centred at (left + right, top)
     * with a radius of the larger side. For example, left 0 and right 1080 give a cx of 1080.
     * Pre-Lollipop devices use the support animator and its reverse; API 21 and later use the
     * platform animator. Hiding ends with INVISIBLE, not GONE, so the overlay keeps its layout
     * size for the next reveal.
     */
    fun clickFilter() {
        val cx = lytScannerDevice!!.left + lytScannerDevice!!.right
        val cy = lytScannerDevice!!.top
        val radius = Math.max(lytScannerDevice!!.width, lytScannerDevice!!.height)

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                //reveal the RevealFrameLayout using Supports Library
                val anim = ViewAnimationUtils.createCircularReveal(lytScannerDevice!!, cx, cy, 0f, radius.toFloat())
                anim.setInterpolator(AccelerateDecelerateInterpolator())
                anim.setDuration(700)

                // The reverse animator is built from the same reveal so that it shrinks back along
                // the same circle.
                val anim_reverse = anim.reverse()

                if (hidden) {
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    anim_reverse.addListener(object : SupportAnimator.AnimatorListener {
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
                    anim_reverse.start()
                }
            } else {
                //reveal the layout using native animation in case of api 21+
                if (hidden) {

                    val anim = android.view.ViewAnimationUtils.createCircularReveal(lytScannerDevice, cx, cy, 0f, radius.toFloat())

                    // The overlay is made visible before the reveal starts, otherwise the
                    // animation would run on a hidden view.
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    // Runs from the full radius down to 0, and the listener hides the overlay once
                    // the circle has closed.
                    val anim = android.view.ViewAnimationUtils.createCircularReveal(lytScannerDevice, cx, cy, radius.toFloat(), 0f)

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
            // Without the animation classes, the overlay is toggled at once with the same
            // visibility and flag rules.
            if (hidden) {
                lytScannerDevice!!.visibility = View.VISIBLE
                hidden = false
            } else {
                lytScannerDevice!!.visibility = View.INVISIBLE
                hidden = true
            }
        }
    }

    /**
     * Key events with a positive device id first clear focus from the focused EditText, so their
     * characters do not land in form fields. While isScannerScan is true, each key-down character
     * is trimmed and appended to barcode, so whitespace and the Enter character add nothing. Enter
     * then closes the overlay and submits the label; for example, keys A, B, 1 and Enter submit
     * "AB1".
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        try {
            if (event?.deviceId ?: 0 > 0) {
                (currentFocus as? EditText).apply {
                    val code = this?.text?.toString() ?: ""
                    this?.clearFocus()
                }
            }
        } catch (e: Exception) {
        }

        if (event?.action == KeyEvent.ACTION_DOWN && isScannerScan && event.unicodeChar != 0) {
            barcode += event.unicodeChar.toChar().toString().trim()
        }
        // The overlay is toggled before the label is attached, and the scan state is reset
        // afterwards so the next keystrokes start a new barcode.
        if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER && isScannerScan) {
            clickFilter()
            attachindQRCode(barcode)
            barcode = ""
            isScannerScan = false
            refreshPartitionListAdapter()
        }

        // Events from a physical device, other than system keys, are reported as unhandled and
        // never reach the default dispatch. This runs after the barcode handling above, so scanner
        // input is still collected.
        if ((event?.deviceId ?: 0) > 0 && event?.isSystem == false) return false

        return super.dispatchKeyEvent(event)
    }
}
