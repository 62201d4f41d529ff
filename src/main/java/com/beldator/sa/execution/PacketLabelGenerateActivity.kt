/*
 * Lets the user preview and export labels for a job's packets, for its vehicle allocations, or for
 * a warehouse's aisle, bay, level and bin partitions. The launch intent and the vehicle toggle
 * choose which of these applies. Most UI events funnel into loadData, which starts the task for
 * the current labelGeneratingType; that task builds HTML through a loader class and passes it back
 * to onLabelResult, which shows it in the WebView. The save menu starts a matching Save task that
 * has the same loader write a PDF, then either opens a mail chooser or reports the saved path.
 * Tasks copy the activity's fields (filters, packetIDs, the spinner positions) when they are
 * created, and attaching labels writes new scan ids to the database.
 */
package com.beldator.sa.execution

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.HashMap
import android.view.Menu
import com.beldator.sa.execution.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.annotation.SuppressLint
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.chip.Chip
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.executor.MyAsyncTask
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.PageSize
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.label.LabelHTMLGenerator
import com.beldator.sa.execution.label.LabelPDFGenerator
import java.io.FileOutputStream
import kotlin.random.Random
import android.app.Activity
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.VehicleAllocation
import android.graphics.BitmapFactory
import com.itextpdf.text.DocumentException
import com.itextpdf.text.pdf.codec.Base64
import java.io.IOException

/**
 * Acts as its own click listener and spinner listener, so onClick and onItemSelected dispatch on
 * the id of the view that fired. Any new view that registers `this` needs a branch there, or it
 * falls into the default reload.
 */
class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    private lateinit var filter: AppCompatTextView
    private lateinit var filterView: ConstraintLayout
    private lateinit var shipDateEditText: TextInputEditText
    /**
     * Ship date handed to packet tasks. It is set from the date picker and when a packet preview
     * is generated from a typed tracking id; it becomes null when the ship date field was blank at
     * that moment.
     */
    private var shipDate: String? = null
    private lateinit var shipDateLayout: TextInputLayout
    private lateinit var trackId: TextInputEditText
    private lateinit var pktSelect: ImageView
    private lateinit var labelFormat: Spinner
    private lateinit var labelCount: Spinner
    private lateinit var labelType: Spinner
    private lateinit var generateType: Spinner
    /**
     * Set when Attach is pressed in warehouse or vehicle mode and never cleared here.
     * onLabelResult shows the success message only when this flag and the task's already-attached
     * result are both true.
     */
    private var isAttachedClicked: Boolean = false
    /**
     * Cleared by every loadData and then set from the warehouse or vehicle task result. While
     * true, Attach is refused, and saving skips the confirmation dialog that otherwise offers to
     * attach while exporting.
     */
    private var isLabelAttached: Boolean = false
    /**
     * Ensures BadgeUtils.attachBadgeDrawable runs only the first time packets come back from
     * PacketSelection. Later results only change the number shown.
     */
    private var isBadgeVisible: Boolean = false
    private lateinit var badgeDrawable: BadgeDrawable
    private lateinit var labelButtonGroup: MaterialButtonToggleGroup
    private lateinit var areaNameEditText: TextInputEditText
    private lateinit var itemSpinner: Spinner
    private lateinit var text: TextView
    private lateinit var frameLayout: FrameLayout
    /**
     * Tracking id of the last packet preview generated from the typed field. getTrackingNumber and
     * the save menu fall back to it when the field is empty.
     */
    private var lastTrackId: String? = null
    private lateinit var checkboxScanId: CheckBox

    // Initialize a webView Object
    private lateinit var webView: WebView

    // Selected packet IDs; null when none are selected
    private var packetIDs: LongArray? = null

    //packetType is used to hold the packetType Passed
    private var packetType: Int? = null
    /**
     * Starts true to match the expanded filter panel, and flips on each tap of the expand/collapse
     * header.
     */
    private var isFilterViewVisible = true
    /**
     * Lets onResume load the first preview only once, instead of reloading on every return to the
     * screen, for example after PacketSelection closes.
     */
    private var isSampleLoaded = false
    /**
     * Stays -1 when the intent has no job_id. That value is passed as is to the packet and vehicle
     * loaders.
     */
    private var jobId: Long = -1L
    /**
     * Holds either the packet keys or the vehicle keys, depending on the current type. The map
     * object is shared by reference with every task that receives it, so clearing it here also
     * changes what a running task can read.
     */
    private val filters = HashMap<String, Boolean>()
    /**
     * Packet labels unless the intent's LABEL_GENERATE_OPTION extra says otherwise. The vehicle
     * toggle can later switch between packet and vehicle.
     */
    private var labelGeneratingType: Int = LABEL_GENERATE_PACKET

    /**
     * Maps warehouse name to id and is filled by populateWarehouseList. Warehouses that share a
     * name keep only the last id read, and a null name is stored under an empty key.
     */
    private val itemListMap = HashMap<String, Long>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.packet_label_generate_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.packet_labeling)

        jobId = intent.getLongExtra("job_id", -1)
        // Defaults to 9 when the intent has no packetType. It is forwarded unchanged to the packet
        // loaders and to PacketSelection.
        packetType = intent.getIntExtra("packetType", 9)
        labelGeneratingType =
            intent.getIntExtra(LABEL_GENERATE_OPTION, LABEL_GENERATE_PACKET)

        // The warehouse option is read only from the intent. Unlike packet and vehicle, no control
        // on this screen switches into it or out of it.
        if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION)
            supportActionBar?.title = getString(R.string.w_partition_labeling)

        labelFormat = findViewById(R.id.spinnerLabelFormat)
        labelFormat.onItemSelectedListener = this
        labelType = findViewById(R.id.labelType)
        // Preselected before any listener is set. labelType gets its listener only at the end of
        // onCreate, after the warehouse branch may have replaced its adapter.
        labelType.setSelection(1)
        labelCount = findViewById(R.id.spinnerLabelCount)
        generateType = findViewById(R.id.generateType)

        trackId = findViewById(R.id.trackId)

        val filterIcon = findViewById<ImageView>(R.id.filter)
        filterIcon.setOnClickListener(this)
        pktSelect = findViewById(R.id.packetSelection)
        pktSelect.setOnClickListener(this)
        shipDateEditText = findViewById(R.id.shipDate)
        shipDateLayout = findViewById(R.id.textField)
        shipDateEditText.setOnClickListener(this)
        findViewById<ImageView>(R.id.trackIdInfo).setOnClickListener(this)
        findViewById<Button>(R.id.generateSample).setOnClickListener(this)
        filter = findViewById(R.id.txtExpandCollapseFilter)
        filter.setOnClickListener(this)
        filterView = findViewById(R.id.filterView)
        findViewById<Button>(R.id.attachLabel).setOnClickListener(this)

        checkboxScanId = findViewById<CheckBox>(R.id.withoutScanID)
        // Any change to the scan-id checkbox reloads the preview. The preview is a sample unless
        // generateType is at position 3, matching the sample rule used by onItemSelected.
        checkboxScanId?.setOnCheckedChangeListener { _, _ ->
            loadData(generateType?.selectedItemPosition != 3, getTrackingNumber())
        }
        itemSpinner = findViewById<Spinner>(R.id.item_list)
        areaNameEditText = findViewById(R.id.areaName)
        text = findViewById<TextView>(R.id.text).apply {
            setOnClickListener(this@PacketLabelGenerateActivity)
        }
        labelButtonGroup = findViewById(R.id.labelButtonGroup)

        webView = findViewById(R.id.webView)
        // Allow zooming in and out of the loaded content
        webView.setInitialScale(1)
        webView.settings.setBuiltInZoomControls(true)
        // Together with setInitialScale(1), overview mode and a wide viewport make the label page
        // open zoomed out to its full width.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        setDefaultFilters()
        // Count badge, hidden until needed
        badgeDrawable = BadgeDrawable.create(this)
        badgeDrawable.badgeGravity = BadgeDrawable.TOP_END
        badgeDrawable.setBadgeTextColor(Color.WHITE)
        // Takes the theme's required_field_color attribute and falls back to red when the theme
        // does not define it.
        badgeDrawable.backgroundColor =
            MaterialColors.getColor(this, R.attr.required_field_color, Color.RED)
        badgeDrawable.number = 0
        badgeDrawable.isVisible = false
        frameLayout = findViewById(R.id.frameLayout)

        // A long press clears the packet selection and sets the badge count to 0, without hiding
        // the badge. It then reloads the sample preview, so the labels no longer cover only the
        // chosen packets.
        pktSelect.setOnLongClickListener {
            badgeDrawable.number = 0
            packetIDs = null
            loadData(true, getTrackingNumber())
            true
        }

        val itemTypeTxt = findViewById<TextView>(R.id.itemTypeTxt)

        // Warehouse mode replaces the count, type and generate-type choices with warehouse arrays.
        // It hides the vehicle toggle, the ship date, the filters, the label format and the
        // scan-id checkbox, and shows the area name and the warehouse picker.
        if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION) {
            labelButtonGroup.visibility = View.GONE
            // In this mode only the position of labelCount matters: the save menu turns positions
            // above 1 into 9 labels per page and all others into 6.
            labelCount.adapter = ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.pdf_print_count2)
            )
            generateType.adapter = ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.warehouse_partition_type_array)
            )
            generateType.setSelection(0)
            labelType.adapter = ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.inventory_format_array)
            )
            labelType.setSelection(0)
            shipDateLayout.visibility = View.GONE
            filterIcon.visibility = View.GONE
            labelFormat.visibility = View.GONE
            checkboxScanId?.visibility = View.GONE
            trackId.hint = getString(R.string.w_partition_id)
            areaNameEditText.visibility = View.VISIBLE
            itemTypeTxt.visibility = View.VISIBLE
            itemTypeTxt.text = getString(R.string.warehouse) + ": "
            // Runs asynchronously, so itemSpinner stays hidden and getWarehouseId returns -1 (all
            // warehouses) until the list arrives.
            populateWarehouseList()
        }

        // These listeners are attached only after the adapters and initial selections above are in
        // place, so each handler sees the final set of choices.
        generateType.onItemSelectedListener = this
        itemSpinner.onItemSelectedListener = this
        labelType.onItemSelectedListener = this

        // Any check change in the toggle group re-evaluates the mode, including unchecking, which
        // falls back to packet labeling.
        labelButtonGroup.addOnButtonCheckedListener { _, _, _ ->
            onVehicleChange()
        }

    }

    /**
     * Fills filters with the defaults for the current type. Logo is off for packets, and cost,
     * dates and remarks are off for vehicles. The filter dialog uses these same defaults when a
     * key is missing.
     */
    private fun setDefaultFilters() {
        if (labelGeneratingType == LABEL_GENERATE_PACKET) {
            filters[FILTER_LOGO] = false
            filters[FILTER_PACKET_LABEL] = true
            filters[FILTER_CONTENT] = true
            filters[FILTER_DIMENSIONS] = true
            filters[FILTER_WEIGHT] = true
            filters[FILTER_RECYCLE] = true
            filters[FILTER_TOP] = true
            filters[FILTER_FRAGILE] = true
            filters[FILTER_SHIPPING_DATE] = true
        } else {
            filters[FILTER_VEHICLE_NAME] = true
            filters[FILTER_VEHICLE_NUMBER] = true
            filters[FILTER_VEHICLE_DRIVER_NAME] = true
            filters[FILTER_VEHICLE_MOBILE] = true
            filters[FILTER_VEHICLE_COST] = false
            filters[FILTER_VEHICLE_DATES] = false
            filters[FILTER_VEHICLE_REMARKS] = false
        }
    }

    /**
     * Selecting material button for vehicle labeling.
     */
    private fun onVehicleChange() {
        // Picks the mode from the checked button and shows only the controls that mode uses.
        // labelCount is widened and loaded with the vehicle count array, or narrowed and given the
        // packet array, so its positions mean different counts in each mode.
        if (labelButtonGroup.checkedButtonId == R.id.vehicleLabeling) {
            labelGeneratingType = LABEL_GENERATE_VEHICLE
            supportActionBar?.title = getString(R.string.vehicle_labeling)
            labelFormat.visibility = View.GONE
            generateType.visibility = View.GONE
            checkboxScanId.visibility = View.GONE
            shipDateLayout.visibility = View.GONE
            // 100% width
            (labelCount.layoutParams as? ConstraintLayout.LayoutParams)?.matchConstraintPercentWidth = 1f
            labelCount.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.pdf_print_count3))
        } else {
            labelGeneratingType = LABEL_GENERATE_PACKET
            supportActionBar?.title = getString(R.string.packet_labeling)
            labelFormat.visibility = View.VISIBLE
            generateType.visibility = View.VISIBLE
            checkboxScanId.visibility = View.VISIBLE
            shipDateLayout.visibility = View.VISIBLE
            // 48% width
            (labelCount.layoutParams as? ConstraintLayout.LayoutParams)?.matchConstraintPercentWidth = 0.48f
            labelCount.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.pdf_print_count))
        }
        // The packet and vehicle keys do not overlap, so the old type's entries are dropped before
        // the new type's defaults are written.
        filters.clear()
        setDefaultFilters()
        // Always reloads a sample with the current tracking id, which in vehicle mode is a fixed
        // vehicle id when the field is empty.
        loadData(true, getTrackingNumber())
    }

    private fun populateWarehouseList() {
        // Reads warehouses on the IO dispatcher. It writes itemListMap from that thread, and the
        // completion handler below reads the map on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            val mApp = application as SurveyApp
            mApp.mMasterWarehouseDataSource.allWarehouse.let { warehouses ->
                itemListMap.clear()
                warehouses.forEach { warehouse ->
                    itemListMap[warehouse.name ?: ""] = warehouse.id
                }
                // Empties the list returned by the data source once its names and ids have been
                // copied into itemListMap.
                warehouses.clear()
            }
        }.invokeOnCompletion {
            runOnUiThread {
                if (itemListMap.size > 0) {
                    val list: MutableList<String> = ArrayList(itemListMap.keys)
                    // "All" takes position 0, so getWarehouseId treats any position above 0 as a
                    // real warehouse, and position 0 makes the loaders read every warehouse. The
                    // remaining names follow HashMap key order, not database order.
                    list.add(0, getString(R.string.all))
                    itemSpinner.visibility = View.VISIBLE
                    itemSpinner.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, list)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loads the sample preview after the activity is visible, rather than from onCreate.
        if (!isSampleLoaded) {
            isSampleLoaded = true
            loadData(true, getTrackingNumber())
        }
    }

    /**
     * Receives the warehouse and vehicle previews. It records whether every item already had a
     * scan id, which gates the Attach button and the export confirmation. A null result loads an
     * empty page into the WebView.
     */
    fun onLabelResult(result: String?, isLabelAlreadyAttached: Boolean) {
        isLabelAttached = isLabelAlreadyAttached
        if (isLabelAlreadyAttached && isAttachedClicked) {
            Utils.showMsg(this, R.string.w_successfully_attached_label)
        }
        webView.loadDataWithBaseURL("", result ?: "", "", "UTF-8", "")
    }

    /**
     * Receives packet previews and the shipping date the loader worked out (the typed date or the
     * job start date). It fills the date field only while that field is blank, so a date the user
     * typed is never overwritten.
     */
    fun onLabelResult(result: String?, shipDate: String?) {
        if (shipDate != null) {
            // Only fill in the ship date when the user has not entered one
            if (shipDateEditText.text?.toString().isNullOrBlank()) {
                shipDateEditText.setText(shipDate)
            }
        }
        webView.loadDataWithBaseURL("", result ?: "", "", "UTF-8", "")
    }

    /**
     * Called only when a packet preview was requested with saveLabel. The map holds each shown
     * packet id and its tracking id. Success is reported only if the data source's return value
     * equals the map size, which is taken as every packet being updated. An empty map always
     * reports failure.
     */
    fun onTrackingGenerated(trackingNumHashMap: HashMap<Long, String>) {
        if (trackingNumHashMap.size > 0) {
            val mApp = application as SurveyApp
            // With three packets in the map, a return value of 2 shows the failure message,
            // although the other two may already have been updated.
            if (mApp.mPacketDataSource.updateScanIdAfterLabelGenerate(trackingNumHashMap) == trackingNumHashMap.size) {
                Utils.showMsg(this, R.string.tracking_no_attached)
            } else {
                Utils.showMsg(this, R.string.tracking_not_generated)
            }
        } else {
            Utils.showMsg(this, R.string.tracking_not_generated)
        }
    }

    /**
     * Entered tracking id, or a sample one for the current labeling type.
     */
    private fun getTrackingNumber(): String {
        if (!trackId.text?.toString().isNullOrBlank()) {
            return trackId.text.toString().trim()
        }
        // A trimmed typed value always wins. Otherwise packet mode uses lastTrackId and then a
        // fixed id, vehicle mode uses its own fixed id, and warehouse mode gets an empty string,
        // which LoadWarehouseLabel.getTrackNum turns into a WH- prefix.
        return when (labelGeneratingType) {
            LABEL_GENERATE_PACKET -> lastTrackId ?: "BLR13443232"
            LABEL_GENERATE_VEHICLE -> "VEH150523"
            else -> ""
        }
    }

    /**
     * Central entry point for previews. It starts the task for the current type with the current
     * control values. isSample and saveLabel only affect packet labels, and the warehouse and
     * vehicle branches ignore them.
     */
    private fun loadData(isSample: Boolean, trackingId: String, saveLabel: Boolean = false) {
        // Clears the attached flag so that Attach and save work from the new task's result, not
        // from a previous preview.
        isLabelAttached = false
        when (labelGeneratingType) {
            LABEL_GENERATE_PACKET -> GenerateLabel(
                this,
                isSample,
                checkboxScanId.isChecked,
                jobId,
                packetType,
                labelFormat.selectedItemPosition,
                filters,
                trackingId,
                shipDate,
                labelType.selectedItemPosition,
                packetIDs,
                saveLabel
            ).execute()
            LABEL_GENERATE_WAREHOUSE_PARTITION -> GenerateWarehouseLabel(
                this,
                getWarehouseId(),
                trackingId,
                getUpto(),
                labelType.selectedItemPosition,
                areaNameEditText.text.toString()
            ).execute()
            LABEL_GENERATE_VEHICLE -> GenerateVehicleLabel(
                this,
                jobId,
                labelType.selectedItemPosition,
                filters,
                trackingId,
                false
            ).execute()
        }
    }

    /**
     * Returns -1 for the "All" entry, when nothing is selected, or when the name is missing from
     * the map. LoadWarehouseLabel reads every warehouse for any id that is not above 0.
     */
    private fun getWarehouseId(): Long {
        return if (itemSpinner.selectedItemPosition > 0) {
            itemListMap[itemSpinner.selectedItem.toString()] ?: -1L
        } else -1L
    }

    /**
     * Maps the generate-type position to depth, for example position 1 gives UP_TO_BAYS (1). Any
     * position above 2 yields bins.
     */
    private fun getUpto(): Int {
        return when (generateType.selectedItemPosition) {
            0 -> UP_TO_AISLE
            1 -> UP_TO_BAYS
            2 -> UP_TO_LEVELS
            else -> UP_TO_BINS
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save_pdf_html_menu, menu)
        return true
    }

    private fun configureGeneratingType() {
        when (labelGeneratingType) {
            LABEL_GENERATE_PACKET -> {
                areaNameEditText.visibility = View.GONE
                labelCount.visibility = View.VISIBLE
                findViewById<TextView>(R.id.shipDate).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.w_area_details).visibility = View.GONE
            }

            LABEL_GENERATE_WAREHOUSE_PARTITION -> {
                labelCount.visibility = View.GONE
                labelFormat.visibility = View.GONE
                findViewById<TextView>(R.id.shipDate).visibility = View.GONE
                areaNameEditText.visibility = if (isLabelAttached) View.VISIBLE else View.GONE
                findViewById<ConstraintLayout>(R.id.w_area_details).visibility = View.VISIBLE
            }

            LABEL_GENERATE_VEHICLE -> {
                areaNameEditText.visibility = View.GONE
                labelCount.visibility = View.VISIBLE
                findViewById<TextView>(R.id.shipDate).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.w_area_details).visibility = View.GONE
            }
        }
    }

    @Override
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Dispatches on the spinner that changed. A spinner can also fire once on its own when it
        // is first laid out, so these branches can start a load without any user action.
        when (adapterView?.id) {
            R.id.item_list -> {
                if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION) {
                    loadData(false, getTrackingNumber())
                }
            }

            R.id.labelType -> {
                // Warehouse previews are never samples. Packet and vehicle previews reload as
                // samples whenever the label type changes.
                loadData(labelGeneratingType != LABEL_GENERATE_WAREHOUSE_PARTITION, getTrackingNumber())
            }

            R.id.generateType -> {
                if (labelGeneratingType == LABEL_GENERATE_PACKET) {
                    // Position 2 only reveals the packet picker and its prompt, and the load waits
                    // until packets come back from PacketSelection. Every other position drops the
                    // current selection and reloads, as a sample unless the position is 3.
                    if (position == 2) {
                        frameLayout.visibility = View.VISIBLE
                        text.visibility = View.VISIBLE
                    } else {
                        frameLayout.visibility = View.GONE
                        text.visibility = View.GONE
                    }
                    if (position != 2) {
                        packetIDs = null
                        badgeDrawable.number = 0
                        loadData(position != 3, getTrackingNumber())
                    }
                } else if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION) {
                    loadData(false, getTrackingNumber())
                }
            }

            // Shows the ship date field only for the third label format, then reloads a sample.
            // LoadLabel passes the date only to that format's label.
            R.id.spinnerLabelFormat -> {
                // The ship date is only shown for the third label format
                if (findViewById<AppCompatSpinner>(R.id.spinnerLabelFormat).selectedItemPosition == 2) {
                    shipDateEditText.visibility = View.VISIBLE
                    shipDateLayout.visibility = View.VISIBLE
                } else {
                    shipDateEditText.visibility = View.GONE
                    shipDateLayout.visibility = View.GONE
                }
                loadData(true, getTrackingNumber())
            }

            else -> {
                // The default branch catches the label-count spinner and any other spinner that
                // has this listener, and reloads a sample preview.
                loadData(true, getTrackingNumber())
            }
        }
    }

    @Override
    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }

    @SuppressLint("RestrictedApi")
    @Override
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The Up button finishes with RESULT_CANCELED, so a caller never receives a success
            // code from this screen.
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
                return true
            }

            R.id.menuSavePdf, R.id.menuSendMail -> {

                // Packet export needs either a typed tracking id or an earlier generated preview.
                // The typed value, trimmed, takes priority over lastTrackId. The label count is
                // passed as the raw spinner position, which LoadLabel uses to pick columns and
                // margins.
                if (labelGeneratingType == LABEL_GENERATE_PACKET) {
                    if (lastTrackId == null && (trackId.getText() == null || trackId.getText().toString()
                            .isBlank())
                    ) {
                        Utils.showMsg(this, R.string.enter_tracking_no_to_generate)
                        return super.onOptionsItemSelected(menuItem)
                    }

                    SaveLabel(
                        this,
                        checkboxScanId.isChecked,
                        menuItem.itemId == R.id.menuSendMail,
                        jobId,
                        packetType,
                        labelFormat.selectedItemPosition,
                        filters,
                        trackId.getText()?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: lastTrackId!!,
                        shipDate,
                        labelType.selectedItemPosition,
                        packetIDs,
                        labelCount.selectedItemPosition
                    ).execute()
                } else {
                    if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION) {
                        if (isLabelAttached) {
                            // Positions above 1 give 9 labels per page and the others give 6.
                            // LoadWarehouseLabel lays 6 out in two columns and 9 in three.
                            SaveWarehouseLabel(
                                this,
                                menuItem.itemId == R.id.menuSendMail,
                                if (labelCount.selectedItemPosition > 1) 9 else 6,
                                getWarehouseId(),
                                getTrackingNumber(),
                                getUpto(),
                                labelType.selectedItemPosition,
                                areaNameEditText.text.toString()
                            ).execute()
                        } else {
                            // If some partitions have no scan id yet, the user must confirm. Yes
                            // exports with attachLabel set to true, which stores the new scan ids
                            // while the PDF is built.
                            val context = this
                            MaterialAlertDialogBuilder(context)
                                .setTitle(R.string.info)
                                .setMessage(R.string.w_label_not_attached_export)
                                .setPositiveButton(
                                    R.string.yes
                                ) { di, _ ->
                                    SaveWarehouseLabel(
                                        context,
                                        menuItem.itemId == R.id.menuSendMail,
                                        if (labelCount.selectedItemPosition > 1) 9 else 6,
                                        getWarehouseId(),
                                        getTrackingNumber(),
                                        getUpto(),
                                        labelType.selectedItemPosition,
                                        areaNameEditText.text.toString(), true
                                    ).execute()
                                    di.dismiss()
                                }.setNegativeButton(
                                    R.string.cancel
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                }.show()

                        }
                    } else if (labelGeneratingType == LABEL_GENERATE_VEHICLE) {
                        if (isLabelAttached) {
                            // Position 2 gives 4 labels per page and the others give 2.
                            // LoadVehicleLabel uses one column for 2 and two columns for anything
                            // else.
                            SaveVehicleLabel(
                                this,
                                menuItem.itemId == R.id.menuSendMail,
                                if (labelCount.selectedItemPosition == 2) 4 else 2,
                                labelType.selectedItemPosition,
                                jobId,
                                getTrackingNumber(),
                                filters, false
                            ).execute()
                        } else {
                            // Same confirmation as in warehouse mode. Yes exports with attachLabel
                            // set to true, which writes the missing vehicle scan ids during the
                            // export.
                            val context = this
                            MaterialAlertDialogBuilder(context)
                                .setTitle(R.string.info)
                                .setMessage(R.string.v_label_not_attached_export)
                                .setPositiveButton(
                                    R.string.yes
                                ) { di, _ ->
                                    SaveVehicleLabel(
                                        context,
                                        menuItem.itemId == R.id.menuSendMail,
                                        if (labelCount.selectedItemPosition == 2) 4 else 2,
                                        labelType.selectedItemPosition,
                                        jobId,
                                        getTrackingNumber(),
                                        filters, true
                                    ).execute()
                                    di.dismiss()
                                }.setNegativeButton(
                                    R.string.cancel
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                }.show()
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    @Override
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 3: packets picked in PacketSelection
        if (requestCode == PacketSelection.GET_SELECTED_PACKETS && resultCode == RESULT_OK) {
            // A non-empty selection loads a preview of exactly those packets (not a sample). A
            // null or empty array falls back to a sample preview.
            packetIDs = data?.getLongArrayExtra("packet_ids")
            if (packetIDs?.size ?: 0 > 0) {
                loadData(false, getTrackingNumber())
            } else {
                loadData(true, getTrackingNumber())
            }
            badgeDrawable.isVisible = true
            badgeDrawable.number = packetIDs?.size ?: 0
            // The badge is shown with the new count even when it is 0. isBadgeVisible makes sure
            // attachBadgeDrawable runs only once for pktSelect inside frameLayout.
            if (!isBadgeVisible) BadgeUtils.attachBadgeDrawable(
                badgeDrawable,
                pktSelect,
                frameLayout
            )
            isBadgeVisible = true
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.attachLabel -> {
                if (labelGeneratingType == LABEL_GENERATE_PACKET) {
                    // Packet attach requires a typed tracking id and does not use lastTrackId. It
                    // loads with saveLabel set to true, so once the HTML is ready the generated
                    // tracking ids are written back through onTrackingGenerated.
                    if (trackId.text.isNullOrBlank()) {
                        Utils.showMsg(this, R.string.enter_track_info, 3000)
                    } else {
                        loadData(
                            generateType.selectedItemPosition != 3,
                            "${trackId.text}".trim(), true
                        )
                    }
                } else if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION) {
                    // Warehouse and vehicle attach run the preview task with attachLabel set to
                    // true, which stores a scan id on each item that has none. They are refused
                    // once the current preview reports everything as attached.
                    if (!isLabelAttached) {
                        isAttachedClicked = true
                        GenerateWarehouseLabel(
                            this, getWarehouseId(), getTrackingNumber(), getUpto(),
                            labelType.selectedItemPosition, "${areaNameEditText.text}", true
                        ).execute()
                    } else {
                        Utils.showMsg(this, R.string.w_label_are_already_attached)
                    }
                } else if (labelGeneratingType == LABEL_GENERATE_VEHICLE) {
                    if (!isLabelAttached) {
                        isAttachedClicked = true
                        GenerateVehicleLabel(
                            this, jobId, labelType.selectedItemPosition, filters,
                            getTrackingNumber(), true
                        ).execute()
                    } else {
                        Utils.showMsg(this, R.string.w_label_are_already_attached)
                    }
                }
            }

            // Opens PacketSelection with the current selection and the scan-id checkbox state. The
            // result comes back through onActivityResult under GET_SELECTED_PACKETS.
            R.id.text, R.id.packetSelection -> {
                val selectPacketIntent = Intent(this, PacketSelection::class.java)
                selectPacketIntent.putExtra("job_id", jobId)
                selectPacketIntent.putExtra("packet_select_type", PacketSelection.SELECT_ONLY_PACKETS)
                selectPacketIntent.putExtra("packet_ids", packetIDs)
                selectPacketIntent.putExtra("packet_type", packetType)
                selectPacketIntent.putExtra("isOnlyScanIdNeeded", checkboxScanId.isChecked)
                startActivityForResult(selectPacketIntent, PacketSelection.GET_SELECTED_PACKETS)
            }

            // The packet dialog covers the nine packet filters and the other dialog covers the
            // seven vehicle filters. The string literals used here equal the FILTER_ constant
            // values. Apply replaces the whole map, but the preview changes only on the next
            // loadData.
            R.id.filter -> {
                if (labelGeneratingType == LABEL_GENERATE_PACKET) {
                    val view =
                        layoutInflater.inflate(
                            R.layout.packet_label_generate_filters,
                            null, false
                        )
                    val chkLogo = view.findViewById<Chip>(R.id.chkLogo)
                    val chkLabel: Chip = view.findViewById(R.id.chkPktLabel)
                    val chkPktContent = view.findViewById<Chip>(R.id.chkPktContent)
                    val chkPktDims = view.findViewById<Chip>(R.id.chkPktDimension)
                    val chkWeight = view.findViewById<Chip>(R.id.chkWeight)
                    val chkRecycle = view.findViewById<Chip>(R.id.chkRecycle)
                    val chkTop = view.findViewById<Chip>(R.id.chkTop)
                    val chkFragile = view.findViewById<Chip>(R.id.chkFragile)
                    val chkShipDate = view.findViewById<Chip>(R.id.chkShipDate)
                    // The ship date option only applies to the third label format
                    if (findViewById<AppCompatSpinner>(R.id.spinnerLabelFormat).selectedItemPosition != 2) {
                        chkShipDate.visibility = View.GONE
                    }
                    // Missing keys fall back to the same defaults as setDefaultFilters, so a
                    // cleared map still opens the dialog with the usual choices checked.
                    chkLogo.isChecked = filters["logo"] ?: false
                    chkLabel.isChecked = filters["pkt_label"] ?: true
                    chkPktContent.isChecked = filters["content"] ?: true
                    chkPktDims.isChecked = filters["dimens"] ?: true
                    chkWeight.isChecked = filters["weight"] ?: true
                    chkRecycle.isChecked = filters["recycle"] ?: true
                    chkFragile.isChecked = filters["fragile"] ?: true
                    chkTop.isChecked = filters["top"] ?: true
                    chkShipDate.isChecked = filters["date"] ?: true

                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.apply_filters)
                        .setView(view)
                        .setPositiveButton(R.string.apply) { _, _ ->
                            filters.clear()
                            filters["logo"] = chkLogo.isChecked
                            filters["pkt_label"] = chkLabel.isChecked
                            filters["content"] = chkPktContent.isChecked
                            filters["dimens"] = chkPktDims.isChecked
                            filters["weight"] = chkWeight.isChecked
                            filters["recycle"] = chkRecycle.isChecked
                            filters["top"] = chkTop.isChecked
                            filters["fragile"] = chkFragile.isChecked
                            filters["date"] = chkShipDate.isChecked
                        }
                        .setNegativeButton(R.string.cancel) { _, _ -> }
                        .show()
                } else {
                    // Reached for every type except packet. The filter icon is hidden in warehouse
                    // mode, so in practice this is the vehicle dialog.
                    val view =
                        layoutInflater.inflate(
                            R.layout.vehicle_label_generate_filters,
                            null, false
                        )
                    val chkVehicleName = view.findViewById<Chip>(R.id.chkVehicleName)
                    val chkVNum: Chip = view.findViewById(R.id.chkVNum)
                    val chkVDriver = view.findViewById<Chip>(R.id.chkVDriver)
                    val chkVMobile = view.findViewById<Chip>(R.id.chkVMobile)
                    val chkVCost = view.findViewById<Chip>(R.id.chkVCost)
                    val chkVDates = view.findViewById<Chip>(R.id.chkVDates)
                    val chkVRemarks = view.findViewById<Chip>(R.id.chkVRemarks)

                    chkVehicleName.isChecked = filters["vehicle"] ?: true
                    chkVNum.isChecked = filters["vehicle_number"] ?: true
                    chkVDriver.isChecked = filters["driver"] ?: true
                    chkVMobile.isChecked = filters["mobile"] ?: true
                    chkVCost.isChecked = filters["cost"] ?: false
                    chkVDates.isChecked = filters["dates"] ?: false
                    chkVRemarks.isChecked = filters["remarks"] ?: false

                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.apply_filters)
                        .setView(view)
                        .setPositiveButton(R.string.apply, lambda@{ dialog, which ->
                            filters.clear()
                            filters["vehicle"] = chkVehicleName.isChecked
                            filters["vehicle_number"] = chkVNum.isChecked
                            filters["driver"] = chkVDriver.isChecked
                            filters["mobile"] = chkVMobile.isChecked
                            filters["cost"] = chkVCost.isChecked
                            filters["dates"] = chkVDates.isChecked
                            filters["remarks"] = chkVRemarks.isChecked
                        })
                        .setNegativeButton(R.string.cancel, lambda@{ dialog, which -> })
                        .show()
                }
            }

            R.id.shipDate -> {
                // Opens the picker on the stored ship date. A missing value or one that cannot be
                // parsed falls back to now. Calendar months start at 0, which is why the month
                // part has 1 subtracted.
                val calendar = Calendar.getInstance()
                // Ship date is stored as day/month/year
                if (shipDate != null) try {
                    val date: Array<String> =
                        shipDate!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    calendar.set(date[2].toInt(), date[1].toInt() - 1, date[0].toInt())
                } catch (e: Exception) {
                    calendar.timeInMillis = System.currentTimeMillis()
                } else calendar.timeInMillis = System.currentTimeMillis()
                val picker =
                    MaterialDatePicker.Builder.datePicker()
                        .setSelection(calendar.timeInMillis)
                        .setTitleText(R.string.select_shipping_date)
                        .build()
                picker.addOnPositiveButtonClickListener(
                    lambda@{ selectionTimestamp ->
                        shipDateEditText.setText(
                            Utils.dtpSelectionTimestampToDate(
                                selectionTimestamp
                            )
                        )
                        // The stored value is read back from the field, so it uses whatever format
                        // Utils.dtpSelectionTimestampToDate produces. The parser above only
                        // accepts three slash-separated parts.
                        shipDate = shipDateEditText.text.toString()
                    })
                picker.show(supportFragmentManager, "MaterialDatePicker")
            }

            // Types other than 1 skip the blank check and always pass true with getTrackingNumber().
            R.id.generateSample -> if (labelGeneratingType == LABEL_GENERATE_PACKET) {
                if (!trackId.text.isNullOrBlank()) {
                    shipDate =
                        if (!shipDateEditText.text.isNullOrBlank()) "${shipDateEditText.text}".trim() else null
                    lastTrackId =
                        "${trackId.text}".trim()
                    // Generate-type positions 0 and 1 give a sample, and 2 and 3 give real
                    // packets. Position 2 loads only the chosen packets, because packetIDs is
                    // passed along.
                    loadData(
                        if (generateType.selectedItemPosition != 0) generateType.selectedItemPosition == 1 else true,
                        lastTrackId!!
                    )
                }
                else Utils.showMsg(
                    this, R.string.enter_track_info,
                    3000
                )
            } else loadData(true, getTrackingNumber())

            // Shows help text that matches the current mode. Warehouse mode uses the else branch.
            R.id.trackIdInfo -> {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.info)
                    .setMessage(
                        when (labelGeneratingType) {
                            LABEL_GENERATE_PACKET -> R.string.enter_track_info
                            LABEL_GENERATE_VEHICLE -> R.string.enter_track_info_vehicle
                            else -> R.string.w_enter_track_info
                        }
                    )
                    .setPositiveButton(R.string.close) { _, _ -> }
                    .show()
            }

            R.id.txtExpandCollapseFilter -> {
                isFilterViewVisible = !isFilterViewVisible
                filter.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    (if (isFilterViewVisible) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp),
                    0
                )
                // The arrow icon is changed before the panel is animated, so the icon always
                // matches the new state.
                if (isFilterViewVisible) Utils.expand(filterView) else Utils.collapse(filterView)
            }


            // Opens PacketSelection with the tracking number, packet type and job id. Its result
            // arrives in onActivityResult like the packet picker's.
            R.id.item_list -> {
                startActivityForResult(
                    Intent(this, PacketSelection::class.java).putExtra(
                        "tracking_no",
                        getTrackingNumber()
                    ).putExtra("packet_type", packetType).putExtra("jobId", jobId),
                    PacketSelection.GET_SELECTED_PACKETS
                )
            }
        }
    }

    /**
     * Exports vehicle allocation labels to a PDF. With attachLabel set, it also rebuilds the
     * preview HTML so the activity can show it and mark the labels as attached.
     */
    private class SaveVehicleLabel(
        context: Context,
        private val sendMail: Boolean,
        private val labelCount: Int,
        private val labelType: Int,
        private val jobId: Long,
        private val trackingId: String,
        private val filters: HashMap<String, Boolean>,
        private val attachLabel: Boolean = false
    ) : MyAsyncTask<Void?, String?>() {
        /**
         * Holds the context weakly so a task that is still running does not keep a closed activity
         * alive. Later steps check that the reference still points to a live
         * PacketLabelGenerateActivity.
         */
        private val weakContext = WeakReference(context)
        private var progressHUD : ProgressHUD? = null
        /**
         * Filled only when the PDF was written and attachLabel is set. onPostExecute then reloads
         * the preview with the attached flag set to true.
         */
        private var attachedResult: String? = null

        override fun onPreExecute() {
            super.onPreExecute()

            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context, context.getString(R.string.generating_please_wait),
                true, false, null)
        }

        override fun doInBackground(vararg params: Void?): String? {

            // The loader is built with the same job, filters and tracking id as the preview, so
            // PDF and preview list the same allocations.
            val label = LoadVehicleLabel(
                weakContext.get()!!,
                jobId,
                labelType,
                filters,
                trackingId,
                attachLabel)

            // timestamp
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

            // generate label file path
            val outputDirectory = Companion.getOutputFile(weakContext.get()!!.applicationContext, sendMail, "vlbl")
            // The timestamp goes down to seconds, so two exports in the same second get the same
            // file name.
            val outputFileName = "VEHICLE_ALLOCATION_LABELS_$timeStamp.pdf"
            val outputFile = File(outputDirectory, outputFileName)

            // create file
            val result = label.generatePDFFile(outputFile, labelCount)

            // getHtml runs on the same loader after the PDF, so the allocations that just got scan
            // ids are read again for the preview.
            if (result != null && attachLabel) {
                attachedResult = label.getHtml()
            }

            return result
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()

                // Stops quietly if the activity is gone or finishing, and the result is dropped.
                val c = weakContext.get() ?: return
                if (c is PacketLabelGenerateActivity && !c.isFinishing) {
                    if (result != null) {

                        // The attached preview is shown before the mail or save message, so the
                        // WebView already reflects the export when the chooser opens.
                        if (attachedResult != null) {
                            c.onLabelResult(attachedResult!!, true)
                        }

                        if (sendMail) {
                            // send email
                            val user: User? = (c.application as SurveyApp).loggedInUser
                            val emailString = user?.sendto_email
                            // sendto_email may hold several addresses separated by commas. Each is
                            // trimmed, and a null value leaves EXTRA_EMAIL unset.
                            val email = emailString?.split(",")?.map { it.trim() }
                            val intent = Intent(Intent.ACTION_SEND)
                            if (email != null) {
                                intent.putExtra(Intent.EXTRA_EMAIL, email.toTypedArray())
                            }
                            intent.type = "application/pdf"
                            intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                c.getString(R.string.v_generated_labels)
                            )
                            // The file is shared through the app's FileProvider authority, so the
                            // output path must lie inside a directory that provider exposes.
                            val uri: Uri = FileProvider.getUriForFile(
                                c,
                                c.getString(R.string.file_provider_authority),
                                File(result)
                            )
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            c.startActivity(
                                Intent.createChooser(
                                    intent,
                                    c.getString(R.string.send_email)
                                )
                            )
                        } else {
                            // show where the pdf was saved
                            Utils.showMsg(c, String.format(c.getString(R.string.save_success_message), result))
                        }
                    } else {
                        // A null result means that LoadVehicleLabel found no allocations for the
                        // job or failed while writing the PDF.
                        Utils.showMsg(c, c.getString(R.string.unable_to_generate_label))
                    }
                }
            } catch (ignore: Exception) { }
        }
    }

    /**
     * Exports warehouse partition labels to a PDF and then mails it or reports the path. It does
     * not update the preview, even when attachLabel stores new scan ids.
     */
    private class SaveWarehouseLabel(
        context: Context,
        private val sendMail: Boolean,
        private val labelCount: Int,
        private val warehouseId: Long,
        private val labelId: String,
        private val upto: Int,
        private val labelType: Int,
        private val areaName: String,
        private val attachLabel: Boolean = false
    ) : MyAsyncTask<Void?, String?>() {
        private val weakContext = WeakReference(context)
        private var progressHUD : ProgressHUD? = null

        override fun onPreExecute() {
            super.onPreExecute()

            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context, context.getString(R.string.generating_please_wait),
                true, false, null)
        }

        override fun doInBackground(vararg params: Void?): String? {

            // attachLabel set to true makes the loader assign and store scan ids for partitions
            // that have none while it builds the PDF.
            val label = LoadWarehouseLabel(
                weakContext.get()!!,
                warehouseId,
                labelId,
                upto,
                labelType,
                areaName,
                attachLabel)

            // timestamp
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

            // generate label file path
            val outputDirectory = Companion.getOutputFile(weakContext.get()!!.applicationContext, sendMail, "wlbl")
            val outputFileName = "WAREHOUSE_POSITION_LABELS_$timeStamp.pdf"
            val outputFile = File(outputDirectory, outputFileName)

            // create file
            return label.generatePDFFile(outputFile, labelCount)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()

                // The same mail and save flow as the vehicle export, with the warehouse subject
                // line.
                val c = weakContext.get() ?: return
                if (c is PacketLabelGenerateActivity && !c.isFinishing) {
                    if (result != null) {

                        if (sendMail) {
                            // send email
                            val user: User? = (c.application as SurveyApp).loggedInUser
                            val emailString = user?.sendto_email
                            val email = emailString?.split(",")?.map { it.trim() }
                            val intent = Intent(Intent.ACTION_SEND)
                            if (email != null) {
                                intent.putExtra(Intent.EXTRA_EMAIL, email.toTypedArray())
                            }
                            intent.type = "application/pdf"
                            intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                c.getString(R.string.w_position_label_generated)
                            )
                            val uri: Uri = FileProvider.getUriForFile(
                                c,
                                c.getString(R.string.file_provider_authority),
                                File(result)
                            )
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            c.startActivity(
                                Intent.createChooser(
                                    intent,
                                    c.getString(R.string.send_email)
                                )
                            )
                        } else {
                            // show where the pdf was saved
                            Utils.showMsg(c, String.format(c.getString(R.string.save_success_message), result))
                        }
                    } else {
                        Utils.showMsg(c, c.getString(R.string.unable_to_generate_label))
                    }
                }
            } catch (ignore: Exception) { }
        }
    }

    // Builds the packet label PDF in the background, then mails it or reports where it was saved.
    private class SaveLabel(
        context: Context,
        private val onlyPktNeedScanId: Boolean,
        private val sendMail: Boolean,
        private val jobId: Long,
        private val packetType: Int?,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val shipDate: String?,
        private val labelType: Int,
        private val selectedPackets: LongArray?,
        private val labelCount: Int
    ) :
        MyAsyncTask<Void?, String?>() {
        /**
         * The field is filled in onPreExecute and dismissed in onPostExecute, whatever the result.
         */
        private var progressHUD: ProgressHUD? = null
        private val weakContext: WeakReference<Context>

        init {
            weakContext = WeakReference(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context,
                context.getString(R.string.generating_please_wait),
                true,
                false,
                null
            )
        }

        override fun doInBackground(vararg params: Void?): String? {
            try {
                // Always built with isSample set to false, so the PDF covers real packets, limited
                // to selectedPackets when a selection exists.
                val loadLabel = LoadLabel(
                    weakContext.get()!!,
                    false,
                    onlyPktNeedScanId,
                    jobId,
                    packetType,
                    format,
                    filters,
                    trackingId,
                    labelType,
                    shipDate,
                    selectedPackets
                )
                val filename = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                val filesDir = getOutputFile(weakContext.get()!!.applicationContext, sendMail, "lbl")
                // Any failure, including a missing context, is turned into a null result, which
                // onPostExecute reports as unable to generate.
                return loadLabel.generateLabelPDF(
                    File(filesDir, "PACKET_LABELS_$filename.pdf"),
                    labelCount
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }

        override fun onPostExecute(message: String?) {
            super.onPostExecute(message)
            try {
                progressHUD?.dismiss()
                val activity = weakContext.get()
                if (activity is PacketLabelGenerateActivity && !activity.isFinishing) {
                    if (message != null) {
                        if (sendMail) {
                            val user: User? =
                                (activity.application as SurveyApp).loggedInUser
                            val email = user?.sendto_email
                            val intent = Intent(Intent.ACTION_SEND)
                            if (email != null) {
                                // Builds the same trimmed address array as the other export tasks,
                                // only step by step.
                                val raw = email.split(",").toTypedArray()
                                val emailList = ArrayList<String>()
                                for (data in raw) {
                                    emailList.add(data.trim())
                                }
                                val emailTo = emailList.toTypedArray()
                                intent.putExtra(Intent.EXTRA_EMAIL, emailTo)
                            }
                            intent.type = "application/pdf"
                            intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                activity.getString(R.string.address_label_generated)
                            )
                            val fileUri =
                                FileProvider.getUriForFile(activity,
                                    activity.getString(R.string.file_provider_authority),
                                    File(message))
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                            activity.startActivity(
                                Intent.createChooser(
                                    intent,
                                    activity.getString(R.string.send_email)
                                )
                            )
                        } else {
                            Utils.showMsg(
                                activity, String.format(
                                    activity.getString(R.string.save_success_message),
                                    message
                                )
                            )
                        }
                    } else {
                        Utils.showMsg(
                            activity,
                            activity.getString(R.string.unable_to_generate_label)
                        )
                    }
                }
            } catch (exception: Exception) {

            }
        }
    }

    // Loads the warehouse label HTML in the background and hands it back to the activity.
    private class GenerateWarehouseLabel(
        context: Context,
        private val warehouseId: Long,
        private val labelId: String,
        private val upto: Int,
        private val labelType: Int,
        private val areaName: String,
        private val attachLabel: Boolean = false
    ) :
        MyAsyncTask<Void?, String?>() {
        private var progressHUD: ProgressHUD? = null
        private val weakContext: WeakReference<Context>
        /**
         * Starts true so that a failure before the loader finishes does not report items as
         * unattached. doInBackground overwrites it with the loader's flag.
         */
        private var isLabelAlreadyAttached = true

        init {
            weakContext = WeakReference(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context,
                context.getString(R.string.generating_please_wait),
                true,
                false,
                null
            )
        }

        override fun doInBackground(vararg params: Void?): String? {
            val warehouseLabel = LoadWarehouseLabel(
                weakContext.get()!!,
                warehouseId,
                labelId,
                upto,
                labelType,
                areaName,
                attachLabel
            )
            // getHtml fills isAlreadyAttached as it walks the partitions, so the flag must be
            // copied only after the HTML is built.
            val labelHtml = warehouseLabel.getHtml()
            isLabelAlreadyAttached = warehouseLabel.isAlreadyAttached
            return labelHtml
        }

        override fun onPostExecute(labelHtml: String?) {
            super.onPostExecute(labelHtml)
            try {
                progressHUD?.dismiss()
                val activity = weakContext.get()
                if (activity is PacketLabelGenerateActivity && !activity.isFinishing) {
                    // Only a page that starts with the loader's HTML header is shown.
                    // LoadWarehouseLabel.getHtml returns an empty string on error, which leaves
                    // the previous preview and the attached flag as they were.
                    if (labelHtml != null && labelHtml.startsWith("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")) {
                        activity.onLabelResult(
                            result = labelHtml,
                            isLabelAlreadyAttached = isLabelAlreadyAttached
                        )
                    }
                }
            } catch (exception: Exception) {

            }
        }
    }

    /**
     * Builds the vehicle preview HTML. With attachLabel set, it also stores scan ids for
     * allocations that lack one and reports them as attached.
     */
    private class GenerateVehicleLabel constructor(context: Context, private val jobId: Long,
                                                       private val format: Int,
                                                       private val filters: java.util.HashMap<String, Boolean>,
                                                       private val trackingId: String,
                                                       private val attachLabel: Boolean) : MyAsyncTask<Void?, String?>() {

        private val weakContext = WeakReference<Context>(context)
        private var progressHUD: ProgressHUD? = null

        /**
         * Copied from the loader after getHtml, and false until then.
         */
        private var isLabelAttached = false

        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(context, context.getString(R.string.generating_please_wait),
                    true, false, null)
        }

        override fun doInBackground(vararg params: Void?): String? {
            val context = weakContext.get()!!
            val loadLabelTask = LoadVehicleLabel(context, jobId, format, filters, trackingId, attachLabel)
            val string = loadLabelTask.getHtml()
            isLabelAttached = loadLabelTask.isAlreadyAttached
            return string
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context = weakContext.get()
                if (context is PacketLabelGenerateActivity && !context.isFinishing) {
                    // A null result means the job has no vehicle allocations. The WebView is
                    // cleared and the generic error text is shown.
                    if (result != null && result.startsWith("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")) {
                        context.onLabelResult(result, isLabelAttached)
                    } else {
                        context.onLabelResult(null, false)
                        Utils.showMsg(context, result?: context.getString(R.string.unable_to_generate_label))
                    }
                }
            } catch (ignored: Exception) {}
        }

    }

    /**
     * Walks each warehouse's partitions down to the upto depth and produces one label per item at
     * that depth, either as HTML cells or as a PDF grid. Items without a scan id get a generated
     * number, which is stored only when attachLabel is set.
     */
    class LoadWarehouseLabel(private val context: Context, private val warehouseId: Long,
                             private val labelId: String,
                               private val upto: Int,
                               private val labelType: Int,
                               private val areaName: String,
                               private val attachLabel: Boolean) {

        private val surveyApp = context.applicationContext as SurveyApp
        /**
         * Seeded with the current time, so unattached partitions get different numbers on each run
         * unless attachLabel stores them.
         */
        private val random = Random(System.currentTimeMillis())

        /**
         * Starts true and is cleared by getLabelNumber as soon as any partition has no scan id.
         * When attachLabel is set, it is restored to true at the end, because the missing ids were
         * written during that same pass.
         */
        var isAlreadyAttached: Boolean = true

        private fun getValidNumber(num: Int) : String {
            if (num < 10) {
                return "0" + num
            }
            return num.toString()
        }

        /**
         * A4 is 595 points wide, so 6 labels per page gives cells of about 212 points (two
         * columns) and any other count about 153 points (three columns).
         */
        private fun getTableWidth(labelCount: Int) : Float {
            return when (labelCount) {
                6 -> PageSize.A4.width / 2.8f
                else -> PageSize.A4.width / 3.9f
            }
        }

        /**
         * Writes the label grid to outputFile and returns its absolute path. Any exception is
         * printed and gives null, and a partly written file may remain.
         */
        fun generatePDFFile(outputFile: File, labelCount: Int) : String? {
            try {
                var count = 0

                val warehouses = ArrayList<MasterWarehouse>()
                // An id above 0 selects one warehouse, and -1 from the "All" entry selects every
                // warehouse.
                if (warehouseId > 0L) {
                    warehouses.add(surveyApp.mMasterWarehouseDataSource.getWarehouse(warehouseId))
                } else {
                    warehouses.addAll(surveyApp.mMasterWarehouseDataSource.allWarehouse)
                }
                val width = getTableWidth(labelCount)

                val document = Document(PageSize.A4, 10f, 10f, 10f, 10f)
                val writer = PdfWriter.getInstance(document, FileOutputStream(outputFile))
                document.open()

                // The table starts with one full-width column and is then reset to 2 columns for 6
                // labels per page or 3 columns otherwise.
                val table = PdfPTable(floatArrayOf(PageSize.A4.width - 20f))
                table.resetColumnCount(if (labelCount == 6) 2 else 3)
                // Label type 1 is passed to LabelPDFGenerator as 0, and every other type is passed
                // as 1.
                val pdfLabelCreator = LabelPDFGenerator(context, when (labelType) {
                    1 -> 0
                    else -> 1
                })

                // upto selects how deep in the aisle/bay/level/bin hierarchy the labels are generated
                warehouses.forEach { warehouse ->
                    val aisles = surveyApp.mBayDataSource.getAllBay(warehouse.id, 1)

                    for(aisle in aisles) {
                        // Children are read one level below the current item before the upto
                        // check, so deeper queries run only when upto reaches them. Aisles come
                        // from getAllBay at level 1, and bays, levels and bins from
                        // getAllChildPartitions at levels 2, 3 and 4.
                        val bays = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, aisle.bayId, 2)
                        // upto 0 labels aisles, 1 labels bays, 2 labels levels, and 3 or more labels
                        // bins. Child lists are still queried one level below the labelled one.
                        if (upto >= UP_TO_BAYS) {
                            for (bay in bays) {
                                val levels = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, bay.bayId, 3)
                                if (upto >= UP_TO_LEVELS) {
                                    for (level in levels) {
                                        val bins = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, level.bayId, 4)
                                        if (upto >= UP_TO_BINS) {
                                            for (bin in bins) {
                                                val labelNumber  = getLabelNumber(bin)

                                                // The number is computed before the check, so an
                                                // item that already has a scan id keeps it, and only
                                                // blank items get the new number stored.
                                                if (attachLabel && bin.scanId.isNullOrBlank()) {
                                                    bin.scanId = labelNumber
                                                    attachLabel(bin)
                                                }
                                                // The path text joins the names with "->", for
                                                // example a bin gets
                                                // warehouse->aisle->bay->level->bin.
                                                addCell(table, pdfLabelCreator.generateWarehouseLabel(width, writer, bin, upto, "${warehouse.name}->${aisle.name}->" +
                                                        "${bay.name}->${level.name}->${bin.name}", labelNumber))
                                                count++
                                            }
                                        } else {
                                            val labelNumber  = getLabelNumber(level)
                                            if (attachLabel && level.scanId.isNullOrBlank()) {
                                                level.scanId = labelNumber
                                                attachLabel(level)
                                            }
                                            addCell(table, pdfLabelCreator.generateWarehouseLabel(width,
                                                    writer, level, upto, "${warehouse.name}->${aisle.name}->" +
                                                    "${bay.name}->${level.name}", labelNumber))
                                            count++
                                        }
                                    }
                                } else {
                                    val labelNumber  = getLabelNumber(bay)
                                    if (attachLabel && bay.scanId.isNullOrBlank()) {
                                        bay.scanId = labelNumber
                                        attachLabel(bay)
                                    }
                                    addCell(table, pdfLabelCreator.generateWarehouseLabel(width,
                                            writer, bay, upto, "${warehouse.name}->${aisle.name}-" +
                                            ">${bay.name}", labelNumber))
                                    count++
                                }
                            }
                        } else {
                            val labelNumber  = getLabelNumber(aisle)
                            if (attachLabel && aisle.scanId.isNullOrBlank()) {
                                aisle.scanId = labelNumber
                                attachLabel(aisle)
                            }
                            addCell(table, pdfLabelCreator.generateWarehouseLabel(width,
                                    writer, aisle, upto, "${warehouse.name}->${aisle.name}", labelNumber))
                            count++
                        }
                    }
                }

                // When at most one label cell was added, an empty borderless cell follows it. For
                // example, a single aisle in the two-column layout gives one row holding that
                // label and a blank cell.
                if (count <= 1) {
                    val cell = PdfPCell(Phrase(""))
                    cell.setPadding(10f)
                    cell.verticalAlignment = Element.ALIGN_MIDDLE
                    cell.horizontalAlignment = Element.ALIGN_CENTER
                    cell.border = Rectangle.NO_BORDER
                    table.addCell(cell)
                }
                document.add(table)
                document.close()
                // Everything unlabelled was stored during this pass, so the result reports the
                // warehouse as fully attached.
                if (attachLabel && !isAlreadyAttached) {
                    isAlreadyAttached = true
                }
                return outputFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Persists the scan id just set on the partition through the bay data source.
         */
        private fun attachLabel(objects: Bay) {
            surveyApp.mBayDataSource.updateBay(objects)
        }

        /**
         * Returns the stored scan id when there is one. Otherwise it notes that the item is
         * unattached and returns a freshly generated number, which differs on each call.
         */
        private fun getLabelNumber(objects: Bay) : String {
            return if (objects.scanId.isNullOrBlank()) {
                if (isAlreadyAttached) {
                    isAlreadyAttached = false
                }
                getTrackNum()
            } else {
                objects.scanId
            } ?: getTrackNum()
        }

        /**
         * The area prefix is added only when an area name was entered. For example, area "A1" and
         * label id "L5" give "A1-L5-" followed by a number from 1000 up to 9999998. A blank label
         * id gives "WH-A1-" and the number.
         */
        private fun getTrackNum(): String {
            return if (labelId.isNotBlank()) {
                "${if (areaName.isNotBlank()) "$areaName-" else ""}$labelId-${random.nextInt(1000, 9999999)}"
            } else {
                "WH${if (areaName.isNotBlank()) "-$areaName" else ""}-${random.nextInt(1000, 9999999)}"
            }
        }

        /**
         * Wraps a label table in a padded, centred and borderless cell so that it lines up in the
         * grid.
         */
        private fun addCell(table: PdfPTable, cellTable: PdfPTable) {
            val cell = PdfPCell(cellTable)
            cell.setPadding(10f)
            cell.verticalAlignment = Element.ALIGN_MIDDLE
            cell.horizontalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.NO_BORDER
            table.addCell(cell)
        }

        /**
         * Builds the preview page with the same walk as generatePDFFile, adding a heading and a
         * divider for each warehouse. The header string must stay identical to the prefix
         * GenerateWarehouseLabel checks. Failures give an empty string, never null.
         */
        fun getHtml() : String {
            try {
                val stringBuilder = StringBuilder()
                stringBuilder.append("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")
                val labelCreatorHTML = LabelHTMLGenerator(surveyApp)
                val warehouses = ArrayList<MasterWarehouse>()
                if (warehouseId > 0L) {
                    warehouses.add(surveyApp.mMasterWarehouseDataSource.getWarehouse(warehouseId))
                } else {
                    warehouses.addAll(surveyApp.mMasterWarehouseDataSource.allWarehouse)
                }

                // For every item, the label number is worked out before the attach check, just as
                // in generatePDFFile, so both outputs assign ids the same way.
                warehouses.forEach { warehouse ->
                    stringBuilder.append("<p>${context.getString(R.string.label_for)} ${warehouse.name}</p>")

                    val aisles = surveyApp.mBayDataSource.getAllBay(warehouse.id, 1)
                    for(aisle in aisles) {
                        val bays = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, aisle.bayId, 2)
                        if (upto >= UP_TO_BAYS) {
                            for (bay in bays) {
                                val levels = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, bay.bayId, 3)
                                if (upto >= UP_TO_LEVELS) {
                                    for (level in levels) {
                                        val bins = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, level.bayId, 4)
                                        if (upto >= UP_TO_BINS) {
                                            for (bin in bins) {
                                                val labelNumber  = getLabelNumber(bin)
                                                if (attachLabel && bin.scanId.isNullOrBlank()) {
                                                    bin.scanId = labelNumber
                                                    attachLabel(bin)
                                                }
                                                stringBuilder.append(labelCreatorHTML.createWareHouseLabel(bin, upto, "${warehouse.name}->${aisle.name}->" +
                                                        "${bay.name}->${level.name}->${bin.name}", labelNumber, labelType))
                                            }
                                        } else {
                                            val labelNumber  = getLabelNumber(level)
                                            if (attachLabel && level.scanId.isNullOrBlank()) {
                                                level.scanId = labelNumber
                                                attachLabel(level)
                                            }
                                            stringBuilder.append(labelCreatorHTML.createWareHouseLabel(level, upto, "${warehouse.name}->${aisle.name}->" +
                                                    "${bay.name}->${level.name}", labelNumber, labelType))
                                        }
                                    }
                                } else {
                                    val labelNumber  = getLabelNumber(bay)
                                    if (attachLabel && bay.scanId.isNullOrBlank()) {
                                        bay.scanId = labelNumber
                                        attachLabel(bay)
                                    }
                                    stringBuilder.append(labelCreatorHTML.createWareHouseLabel(bay, upto, "${warehouse.name}->${aisle.name}-" +
                                            ">${bay.name}", labelNumber, labelType))
                                }
                            }
                        } else {
                            val labelNumber  = getLabelNumber(aisle)
                            if (attachLabel && aisle.scanId.isNullOrBlank()) {
                                aisle.scanId = labelNumber
                                attachLabel(aisle)
                            }
                            stringBuilder.append(labelCreatorHTML.createWareHouseLabel(aisle, upto, "${warehouse.name}->${aisle.name}", labelNumber, labelType))
                        }
                    }
                    stringBuilder.append("<p style=\"width:100%; border-bottom: 1px solid #000;\"></p>")
                }

                stringBuilder.append("</body></html>")
                // Restores the attached flag only when this pass stored the missing ids.
                if (attachLabel && !isAlreadyAttached) {
                    isAlreadyAttached = true
                }
                return stringBuilder.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

    }

    /**
     * Builds the packet preview HTML and collects the tracking id used for each packet, plus the
     * resolved ship date, for onPostExecute.
     */
    private class GenerateLabel(
        context: Context,
        private val isSample: Boolean,
        private val onlyPktNeedScanId: Boolean,
        private val jobId: Long,
        private val packetType: Int?,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val shipDate: String?,
        private val labelType: Int,
        private val selectedPackets: LongArray?,
        private val saveLabel: Boolean
    ) :
        MyAsyncTask<Void?, String?>() {
        private val weakContext = WeakReference(context)
        private var progressHUD: ProgressHUD? = null
        private var shippingDate: String? = null
        /**
         * Replaced by the loader's map, which getHtml fills with each packet id and the tracking
         * id printed on its label.
         */
        private var trackingNumHashMap = HashMap<Long, String>()

        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context,
                context.getString(R.string.generating_please_wait),
                true,
                false,
                null
            )
        }

        override fun doInBackground(vararg params: Void?): String? {
            // Any exception, including a missing context, gives null, which onPostExecute shows as
            // the generic error.
            return try {
                val label = weakContext.get()!!.let {
                    LoadLabel(
                        it, isSample, onlyPktNeedScanId, jobId, packetType, format, filters, trackingId,
                        labelType, shipDate, selectedPackets
                    )
                }
                // shippingDate and the tracking map are copied only after getHtml has filled them.
                label.getHtml().apply {
                    shippingDate = label.shippingDate
                    trackingNumHashMap = label.trackingNumHashMap
                }
            } catch (e: Exception) {
                null
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context = weakContext.get()
                if (context is PacketLabelGenerateActivity && !context.isFinishing) {
                    // Anything that does not start with the HTML header is treated as a message.
                    // LoadLabel.getHtml returns the no-packets text in that form, and it is shown
                    // to the user while the WebView is cleared.
                    if (result?.startsWith("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>") == true) {
                        // Tracking ids are saved before the preview is shown, and only when this
                        // preview was started by the packet Attach button.
                        if (saveLabel) {
                            context.onTrackingGenerated(trackingNumHashMap)
                        }
                        context.onLabelResult(result, shippingDate)
                    } else {
                        context.onLabelResult(null, shippingDate)
                        Utils.showMsg(
                            context as Activity,
                            result ?: context.getString(R.string.unable_to_generate_label)
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Produces one label per vehicle allocation of the job, as HTML or as a PDF grid. The HTML is
     * prefixed with the header that GenerateVehicleLabel checks for. When attachLabel is set, any
     * allocation without a scan id gets one stored before its label is drawn.
     */
    private class LoadVehicleLabel(
        private val context: Context,
        private val jobId: Long,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val attachLabel: Boolean
    ) {
        private val surveyApp = context.applicationContext as SurveyApp
        private val random = Random(System.currentTimeMillis())
        /**
         * Starts true and is cleared whenever an allocation without a scan id is met. It is set
         * back to true at the end only when attachLabel stored those ids.
         */
        var isAlreadyAttached = true

        /**
         * Returns null when the job has no allocations, which GenerateVehicleLabel reports as an
         * error.
         */
        fun getHtml(): String? {
            val vas = surveyApp
                .mVehicleAllocationDataSource
                .getAllVehicleAllocationAccToJobID(jobId)
            if (vas.isNotEmpty()) {
                val labelGenerator = LabelHTMLGenerator(surveyApp)

                val builder = StringBuilder()
                builder.append("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")

                for (v in vas) {
                    // Must run before getTrackId, so that an attached allocation's new scan id is
                    // the one printed on its label.
                    updateVehicleAllocation(v)
                    val label = labelGenerator.createVehicleAllocationLabel(
                        v, getTrackId(v), filters,
                        format
                    )
                    builder.append(label)
                }

                builder.append("</body></html>")

                if (attachLabel && !isAlreadyAttached) {
                    isAlreadyAttached = attachLabel
                }

                return builder.toString()
            }
            return null
        }

        /**
         * A blank scan id gives trackingId, jobId, allocation id and a four-digit number joined
         * together; for example "V", 7, 3 and 1234 give "V731234". Each call draws a new number,
         * so unstored ids differ between preview and PDF.
         */
        private fun getTrackId(v: VehicleAllocation): String {
            return if (v.scanId.isNullOrBlank()) {
                if (isAlreadyAttached) {
                    isAlreadyAttached = false
                }
                trackingId + jobId + v.id + random.nextInt(1000, 9999)
            } else {
                v.scanId ?: trackingId + jobId + v.id + random.nextInt(1000, 9999)
            }
        }

        /**
         * Writes one cell per allocation and returns the file path. It returns null when there are
         * no allocations or when writing fails.
         */
        fun generatePDFFile(outputFile: File, labelCount: Int): String? {
            return try {
                val vas = surveyApp
                    .mVehicleAllocationDataSource
                    .getAllVehicleAllocationAccToJobID(jobId)

                if (vas.isNotEmpty()) {
                    val columnWidth = getTableWidth(labelCount)

                    val document =
                        Document(PageSize.A4, 10f, 10f, 10f, 10f)
                    val writer = PdfWriter.getInstance(document, FileOutputStream(outputFile))

                    document.open()

                    val table = PdfPTable(floatArrayOf(PageSize.A4.width - 20))
                    // A count of 2 labels per page uses one column, and any other count uses two.
                    val col = if (labelCount == 2) {
                        1
                    } else {
                        2
                    }
                    table.resetColumnCount(col)

                    val labelGenerator = LabelPDFGenerator(context, format)
                    for (v in vas) {
                        updateVehicleAllocation(v)
                        val labelTable =
                            labelGenerator.generateVehicleLabel(
                                columnWidth, writer, v, getTrackId(v),
                                filters
                            )
                        val cell = PdfPCell(labelTable)
                        cell.setPadding(10f)
                        cell.verticalAlignment = Element.ALIGN_MIDDLE
                        cell.horizontalAlignment = Element.ALIGN_CENTER
                        cell.border = 0
                        table.addCell(cell)
                    }

                    // An empty borderless cell is always added after the labels, for example
                    // making a full row when one label sits in the two-column layout.
                    val fillerCell = PdfPCell(Phrase(""))
                    fillerCell.setPadding(10f)
                    fillerCell.verticalAlignment = Element.ALIGN_MIDDLE
                    fillerCell.horizontalAlignment = Element.ALIGN_CENTER
                    fillerCell.border = 0
                    table.addCell(fillerCell)

                    document.add(table)

                    document.close()

                    if (attachLabel && !isAlreadyAttached) {
                        isAlreadyAttached = attachLabel
                    }

                    return outputFile.absolutePath
                }
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Stores an id only when attaching and only for allocations that have none. The id comes
         * from getTrackId, which also clears isAlreadyAttached.
         */
        private fun updateVehicleAllocation(vA: VehicleAllocation) {
            if (attachLabel) {
                if (vA.scanId.isNullOrBlank()) {
                    vA.scanId = getTrackId(vA)
                    surveyApp.mVehicleAllocationDataSource.updateVehicleAllocation(vA)
                }
            }
        }

        /**
         * Two labels per page give cells of 595/1.6, about 372 points, and other counts give
         * 595/2.8, about 212 points.
         */
        private fun getTableWidth(columnCount: Int): Float {
            return (PageSize.A4.width) / if (columnCount == 2) {
                1.6f
            } else {
                2.8f
            }
        }
    }

    /**
     * Builds packet labels for a job as HTML or as a PDF grid, choosing among four label layouts
     * by format. The shipper's name and the origin and destination addresses are shared by all
     * packets, unless the job uses per-packet multi-addresses.
     */
    class LoadLabel(
        private val context: Context,
        private val isSample: Boolean,
        private val onlyPktNeedScanId: Boolean,
        private val jobId: Long,
        private val packetType: Int?,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val labelType: Int,
        private val shipDate: String?,
        private val selectedPackets: LongArray?,
    ) {

        val app = context.applicationContext as SurveyApp
        /**
         * Set by getHtml or generateLabelPDF to the typed ship date, or else the job start date,
         * or else an empty string.
         */
        var shippingDate: String? = ""
        /**
         * Filled only by getHtml: packet id to the tracking id printed on that packet's label.
         */
        var trackingNumHashMap = HashMap<Long, String>()

        /**
         * Returns the origin address first and the destination second. Both begin with the same
         * salutation and shipper name and end with the shipper's mobile number. Missing parts
         * become empty strings, and lines are joined with HTML line breaks.
         */
        private fun getShippingAddress(job: Job?): Array<String> {
            val shippingAddress = arrayOf("", "")
            val jobEnquiry = job?.jobEnquiry
            val oAdd = jobEnquiry?.originAddress
            val dAddr = jobEnquiry?.destAddress
            val cust = job?.shipper

            val shipper = StringBuilder()
            shipper.append(cust?.name ?: "")
                .append(' ')
                .append(cust?.middleName ?: "")
                .append(' ')
                .append(cust?.lastName ?: "")
                .append(' ')
                .append(
                    if (cust?.contactPerson.isNullOrBlank()) {
                        ""
                    } else {
                        "(" + (cust?.contactPerson ?: "") + ")"
                    }
                )

            // The salutation is added only when some part of the name is present, so a job without
            // a shipper gives no name line at all.
            val shippername = if (shipper.isNotBlank()) {
                Utils.getSalutationStr(
                    app, cust?.salutaion ?: 0
                ) + " " + shipper
            } else {
                ""
            }

            shippingAddress[0] = StringBuilder()
                .append(if (shippername.isBlank()) "" else "$shippername, <br/>")
                .append(' ')
                .append(oAdd?.address ?: "")
                .append(' ')
                .append(oAdd?.city ?: "")
                .append(' ')
                .append(oAdd?.country ?: "")
                .append(' ')
                .append(oAdd?.zip ?: "")
                .append(" <br/> ")
                .append(
                    if (cust?.mobileNumber != null) {
                        app.getString(R.string.mobile) + ": " + (cust.mobileNumber ?: "")
                    } else {
                        ""
                    }
                )
                .toString()
            shippingAddress[1] = StringBuilder()
                .append(if (shippername.isBlank()) "" else "$shippername, <br/>")
                .append(' ')
                .append(dAddr?.address ?: "")
                .append(' ')
                .append(dAddr?.city ?: "")
                .append(' ')
                .append(dAddr?.country ?: "")
                .append(' ')
                .append(dAddr?.zip ?: "")
                .append(" <br/> ")
                .append(
                    if (cust?.mobileNumber != null) {
                        app.getString(R.string.mobile) + ": " + (cust.mobileNumber ?: "")
                    } else {
                        ""
                    }
                )
                .toString()

            return shippingAddress
        }

        /**
         * Returns null when no multi-address has this id, so the callers fall back to the job
         * address. The zip line appears only for a non-null, non-zero pin.
         */
        private fun getMultiAddressDetails(multiAddressId: Long): String? {
            val multiAddress = app.mmultiAddressDataSource.getMultiAddress(multiAddressId)
            return if (multiAddress != null) {
                StringBuilder()
                    .append(
                        if (multiAddress.name.isNullOrBlank()) {
                            ""
                        } else {
                            multiAddress.name + ",<br/>"
                        }
                    )
                    .append(' ')
                    .append(
                        if (multiAddress.address.isNullOrBlank()) {
                            ""
                        } else {
                            multiAddress.address + ",<br/>"
                        }
                    )
                    .append(
                        if (multiAddress.pin != null && multiAddress.pin != 0L) {
                            app.getString(R.string.zip) + ": " + multiAddress.pin + " , <br/>"
                        } else {
                            ""
                        }
                    )
                    .append(
                        if (multiAddress.phone.isNullOrBlank()) {
                            ""
                        } else {
                            app.getString(R.string.mobile) + ": " + multiAddress.phone
                        }
                    )
                    .toString()
            } else {
                null
            }
        }

        @Throws(DocumentException::class, IOException::class)
        fun generateLabelPDF(outputFile: File, labelCount: Int): String {
            // The logo is a Base64 image string read from shared preferences, and only when the
            // logo filter is on.
            val logoUrl = if (filters["logo"] == true) context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                    .getString("com.beldator.sa.survey.CustomerSummary", null) else null
            // Logo size for the PDF is capped at a third of A4 wide by 30 points high. For
            // example, a 400x120 image gives min(30/120, 198/400) = 0.25 and a 100x30 logo.
            val dim = if (logoUrl == null) arrayOfNulls<Int>(2) else getImageDimension(logoUrl, (PageSize.A4.width / 3).toInt(), 30)
            val tableWidth = getTableWidth(labelCount)
            // Label counts 0 and 1 use 190-point top and bottom margins, and all other counts use
            // 10-point margins.
            val document = Document(PageSize.A4, 10f, 10f, (if (labelCount == 0 || labelCount == 1) 190 else 10).toFloat(), (if (labelCount == 0 || labelCount == 1) 190 else 10).toFloat())
            val pdfWriter = PdfWriter.getInstance(document, FileOutputStream(outputFile))
            document.open()
            val table = PdfPTable(floatArrayOf(PageSize.A4.width - 20))
            // Counts 0, 1 and 2 lay out one column and other counts two. getTableWidth gives the
            // matching cell width.
            table.resetColumnCount(if (labelCount == 0 || labelCount == 1 || labelCount == 2) 1 else 2)
            // Uses the same packet query as getHtml, so preview and PDF agree on which packets are
            // labelled.
            val packets = app.mPacketDataSource.getPacketForLabelGenerate(isSample, jobId, packetType, selectedPackets, onlyPktNeedScanId)
            // multiAddressType 1 puts each packet's own multi-address in place of the origin, and
            // 2 puts it in place of the destination.
            var job = app.mJobDataSource.getJob(jobId)
            //  don't get shipping address in loop , its same for all packets
            val multipleAddress = if (job == null) -1 else job.multiAddressType

            val shippingAddress = getShippingAddress(job)

            shippingDate = if (shipDate != null) shipDate else if (job != null && job.job_start_date != null) job.job_start_date else ""
            // A fixed seed means generated suffixes follow the same sequence on every call.
            // Packets returned in the same order therefore get the same tracking ids in the
            // preview and the PDF.
            val random = Random(4)
            val logoAlignType = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                    .getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
            val generator = LabelPDFGenerator(context, labelType)
            if (packets != null) {
                for (packet in packets) {
                    // A stored scan id is used as is. Otherwise the id is trackingId, jobId and a
                    // four-digit number, for example "T1", 42 and 4821 give "T1424821".
                    val labelTrackingId = if (packet.packetScanId == null || packet.packetScanId!!.isBlank()) "$trackingId$jobId${random.nextInt(1000, 9999)}" else packet.packetScanId!!
                    val labelTable: PdfPTable
                    // Format 1 maps to generateTableFormat2, 2 to Format3, 3 to Format4 and any
                    // other value to Format1. Only Format3 receives the shipping date.
                    when (format) {
                        1 -> labelTable = generator.generateTableFormat2(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                pdfWriter, dim, logoUrl, job, logoAlignType)
                        2 -> labelTable = generator.generateTableFormat3(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                shippingDate, pdfWriter, dim, logoUrl, logoAlignType)
                        3 -> labelTable = generator.generateTableFormat4(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                pdfWriter, dim, logoUrl, logoAlignType)
                        else -> labelTable = generator.generateTableFormat1(tableWidth, packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                pdfWriter, dim, logoUrl, job, logoAlignType)
                    }
                    val cell = PdfPCell(labelTable)
                    cell.setPadding(10f)
                    cell.verticalAlignment = Element.ALIGN_MIDDLE
                    cell.horizontalAlignment = Element.ALIGN_CENTER
                    cell.border = Rectangle.NO_BORDER
                    table.addCell(cell)
                }
            }
            document.add(table)
            document.close()
            return outputFile.absolutePath
        }

        /**
         * Counts 0 to 2 give cells of 595/1.6, about 372 points, and other counts 595/2.7, about
         * 220 points.
         */
        private fun getTableWidth(labelCount: Int): Float {
            return when (labelCount) {
                2, 0, 1 -> PageSize.A4.width / 1.6f
                else -> PageSize.A4.width / 2.7f
            }
        }

        /**
         * Returns the full preview page, or the no-packets message when the query is empty, or
         * null when an exception occurs. GenerateLabel tells the three apart by the HTML header.
         */
        fun getHtml(): String? {
            var htmlString: String? = null
            try {
                val packets = app.mPacketDataSource.getPacketForLabelGenerate(isSample, jobId, packetType, selectedPackets, onlyPktNeedScanId)
                if (packets == null || packets.isEmpty()) {
                    return context.getString(R.string.no_packet_available_to_generate)
                }
                val generator = LabelHTMLGenerator(app)
                val html = StringBuilder()
                html.append("<!Doctype html><html><head><title>Labeling</title>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" + "<body>")
                val job = app.mJobDataSource.getJob(jobId)
                var multipleAddress = if (job == null) -1 else job.multiAddressType
                val shippingAddress = getShippingAddress(job)
                shippingDate = if (shipDate != null) shipDate else if (job != null && job.job_start_date != null) job.job_start_date else ""
                var logoSrc: String? = null
                val random = Random(4)
                val logoAlignType = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                        .getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
                // The preview leaves out the logo when the filter is off or the alignment setting
                // is rdoLogoRemove.
                logoSrc = if (filters["logo"] == true && logoAlignType != R.id.rdoLogoRemove) context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                        .getString("com.beldator.sa.survey.CustomerSummary", null) else null
                // The default bounds of 500 by 40 apply here, so the preview logo can be larger
                // than the PDF's.
                val dim = if (logoSrc == null) arrayOfNulls<Int>(2) else getImageDimension(logoSrc)
                for (packet in packets) {
                    val labelTrackingId = if (packet.packetScanId == null || packet.packetScanId!!.isBlank()) "$trackingId$jobId${random.nextInt(1000, 9999)}" else packet.packetScanId!!
                    // Records the id used on each label, so the Attach flow can store exactly what
                    // the preview shows.
                    trackingNumHashMap[packet.id] = labelTrackingId
                    // Formats 0 to 3 map to label layouts 1 to 4. Any other format falls back to
                    // layout 3, but with the raw shipDate instead of the resolved shippingDate.
                    val str = when (format) {
                        0 -> generator.generateLabel1ForPacket(packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc, job)
                        1 -> generator.generateLabel2ForPacket(packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc, job)
                        2 -> generator.generateLabel3ForPacket(packet, filters, shippingDate, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc)
                        3 -> generator.generateLabel4ForPacket(packet, filters, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc)
                        else -> generator.generateLabel3ForPacket(packet, filters, shipDate, labelTrackingId, if (multipleAddress == 1 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[0] else shippingAddress[0], if (multipleAddress == 2 ) getMultiAddressDetails(packet.multiAddressId) ?: shippingAddress[1] else shippingAddress[1],
                                labelType, dim, logoSrc)
                    }
                    html.append(str)
                }
                html.append("</body></html>")
                htmlString = html.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return htmlString
        }

        /**
         * Returns width and height scaled to fit the bounds. It returns two nulls when the string
         * does not decode to a bitmap.
         */
        private fun getImageDimension(imageSrc: String, maxWidth: Int = 500, maxHeight: Int = 40): Array<Int?> {
            val dim = arrayOfNulls<Int>(2)
            try {
                val decodedString = Base64.decode(imageSrc)
                // A null bitmap throws here and is caught below, which leaves the dimensions null.
                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)!!

                // One factor fits the bitmap within maxWidth and maxHeight while keeping its
                // aspect ratio. A 400x120 bitmap with maxHeight 40 gives a 133x40 logo.
                val scaleFactor = Math.min(maxHeight.toFloat() / decodedByte.height, maxWidth.toFloat() / decodedByte.width)
                dim[0] = (decodedByte.width * scaleFactor).toInt()
                // The height uses the same factor, so it never exceeds maxHeight.
                dim[1] = (decodedByte.height * scaleFactor).toInt()
                // The bitmap is freed as soon as its size has been read, because only the
                // dimensions are needed.
                decodedByte.recycle()
            } catch (e: Exception) {

            }

            return dim
        }
    }

    /**
     * The UP_TO_ values are ordered depths compared with >= in the warehouse walk. The FILTER_
     * values must match the string literals used in the filter dialogs.
     */
    companion object {
        const val UP_TO_AISLE = 0
        const val UP_TO_BAYS = 1
        const val UP_TO_LEVELS = 2
        const val UP_TO_BINS = 3
        const val PACKET_LABEL_GENERATE_ACTIVITY_CODE = 14
        const val FILTER_SHIPPING_DATE = "date"
        const val FILTER_RECYCLE = "recycle"
        const val FILTER_FRAGILE = "fragile"
        const val FILTER_LOGO = "logo"
        const val FILTER_PACKET_LABEL = "pkt_label"
        const val FILTER_DIMENSIONS = "dimens"
        const val FILTER_WEIGHT = "weight"
        const val FILTER_CONTENT = "content"
        const val FILTER_TOP = "top"
        const val FILTER_VEHICLE_NAME = "vehicle"
        const val FILTER_VEHICLE_NUMBER = "vehicle_number"
        const val FILTER_VEHICLE_DRIVER_NAME = "driver"
        const val FILTER_VEHICLE_MOBILE = "mobile"
        const val FILTER_VEHICLE_DATES = "dates"
        const val FILTER_VEHICLE_COST = "cost"
        const val FILTER_VEHICLE_REMARKS = "remarks"
        /**
         * Intent extra that chooses one of the LABEL_GENERATE_ types when the activity starts.
         */
        const val LABEL_GENERATE_OPTION = "label_generate_option"
        const val LABEL_GENERATE_PACKET = 1
        const val LABEL_GENERATE_WAREHOUSE_PARTITION = 2
        const val LABEL_GENERATE_VEHICLE = 3

        /**
         * Returns the directory a label PDF is written into. For mail, it is a fresh subfolder of
         * the external cache; otherwise it is the parent of the path from Utils.createFile for the
         * given type.
         */
        fun getOutputFile(context: Context, sendMail: Boolean, type: String): File {
            val file: File
            if (sendMail) {
                // Mailing first deletes and recreates the whole external cache directory, so
                // earlier mail attachments stored there are removed.
                var mFile = File(context.externalCacheDir!!.absolutePath + File.separator)
                if (mFile.exists()) {
                    Utils.deleteDir(mFile)
                }
                mFile.mkdirs()
                // The mail subfolder is emptied again and recreated, so it holds only the file
                // about to be written.
                mFile = File(context.externalCacheDir!!.toString() + "/QuickMoveMail/")
                if (mFile.exists()) {
                    Utils.deleteDir(mFile)
                }
                mFile.mkdirs()
                file = mFile
            } else {
                // The folder createFile makes for the type; throws if createFile returns null.
                val filePath = Utils.createFile(context, "", type)
                file = File(filePath!!).parentFile!!
            }
            return file
        }
    }
}
