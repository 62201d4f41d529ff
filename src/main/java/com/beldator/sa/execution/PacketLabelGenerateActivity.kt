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

class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    private lateinit var filter: AppCompatTextView
    private lateinit var filterView: ConstraintLayout
    private lateinit var shipDateEditText: TextInputEditText
    private var shipDate: String? = null
    private lateinit var shipDateLayout: TextInputLayout
    private lateinit var trackId: TextInputEditText
    private lateinit var pktSelect: ImageView
    private lateinit var labelFormat: Spinner
    private lateinit var labelCount: Spinner
    private lateinit var labelType: Spinner
    private lateinit var generateType: Spinner
    private var isAttachedClicked: Boolean = false
    private var isLabelAttached: Boolean = false
    private var isBadgeVisible: Boolean = false
    private lateinit var badgeDrawable: BadgeDrawable
    private lateinit var labelButtonGroup: MaterialButtonToggleGroup
    private lateinit var areaNameEditText: TextInputEditText
    private lateinit var itemSpinner: Spinner
    private lateinit var text: TextView
    private lateinit var frameLayout: FrameLayout
    private var lastTrackId: String? = null
    private lateinit var checkboxScanId: CheckBox

    // Initialize a webView Object
    private lateinit var webView: WebView

    // Selected packet IDs; null when none are selected
    private var packetIDs: LongArray? = null

    //packetType is used to hold the packetType Passed
    private var packetType: Int? = null
    private var isFilterViewVisible = true
    private var isSampleLoaded = false
    private var jobId: Long = -1L
    /**
     * Keyed by the FILTER_* constants; setDefaultFilters fills it for the current
     * labelGeneratingType.
     */
    private val filters = HashMap<String, Boolean>()
    private var labelGeneratingType: Int = LABEL_GENERATE_PACKET

    private val itemListMap = HashMap<String, Long>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.packet_label_generate_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        // setSupportActionBar was just called with the toolbar, so the action bar is present here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.packet_labeling)

        // Stays -1 when the launching intent carries no job_id.
        jobId = intent.getLongExtra("job_id", -1)
        // Falls back to 9 when the caller passes no packetType.
        packetType = intent.getIntExtra("packetType", 9)
        // A missing option means packet labeling, so only an explicit value switches modes.
        labelGeneratingType =
            intent.getIntExtra(LABEL_GENERATE_OPTION, LABEL_GENERATE_PACKET)

        // Only warehouse partition gets its own title; the vehicle type keeps the packet labeling
        // title.
        if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION)
            supportActionBar?.title = getString(R.string.w_partition_labeling)

        labelFormat = findViewById(R.id.spinnerLabelFormat)
        labelFormat.onItemSelectedListener = this
        labelType = findViewById(R.id.labelType)
        // Packet default; the warehouse partition branch below swaps this adapter and resets the
        // selection to 0.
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
        // Any check change reloads; the first loadData argument is false only while generate type
        // position 3 is selected.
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
        // With useWideViewPort, overview mode opens the page zoomed out to the full content width.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Must run after labelGeneratingType is read from the intent, because the filter keys it
        // writes depend on that value.
        setDefaultFilters()
        // Count badge, hidden until needed
        badgeDrawable = BadgeDrawable.create(this)
        badgeDrawable.badgeGravity = BadgeDrawable.TOP_END
        badgeDrawable.setBadgeTextColor(Color.WHITE)
        // Falls back to red when the theme does not define required_field_color.
        badgeDrawable.backgroundColor =
            MaterialColors.getColor(this, R.attr.required_field_color, Color.RED)
        // Starts at zero and hidden; the long press on pktSelect resets the number to zero again.
        badgeDrawable.number = 0
        badgeDrawable.isVisible = false
        frameLayout = findViewById(R.id.frameLayout)


        // Long press clears the selected packets and the badge count, then reloads with the
        // current tracking number.
        pktSelect.setOnLongClickListener {
            badgeDrawable.number = 0
            packetIDs = null
            loadData(true, getTrackingNumber())
            true
        }

        val itemTypeTxt = findViewById<TextView>(R.id.itemTypeTxt)

        // Warehouse partition swaps the count, generate-type and label-type lists and hides the
        // ship date, filter, format and scan-ID controls.
        if (labelGeneratingType == LABEL_GENERATE_WAREHOUSE_PARTITION) {
            labelButtonGroup.visibility = View.GONE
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
            populateWarehouseList()
        }

        // Listeners are attached only after the adapters may have been replaced above, so each
        // listens to its final adapter.
        generateType.onItemSelectedListener = this
        itemSpinner.onItemSelectedListener = this
        labelType.onItemSelectedListener = this

        // Any button check change in the group triggers onVehicleChange, whichever button it was.
        labelButtonGroup.addOnButtonCheckedListener { _, _, _ ->
            onVehicleChange()
        }

    }

    /**
     * Only LABEL_GENERATE_PACKET gets the packet keys; every other type, warehouse partition
     * included, gets the vehicle keys.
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
        const val LABEL_GENERATE_OPTION = "label_generate_option"
        /**
         * Values read from the LABEL_GENERATE_OPTION intent extra; packet is the default when the
         * extra is absent.
         */
        const val LABEL_GENERATE_PACKET = 1
        const val LABEL_GENERATE_WAREHOUSE_PARTITION = 2
        const val LABEL_GENERATE_VEHICLE = 3
    }
}
