package com.beldator.sa.execution

import android.view.Menu
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Packet label generation screen.
 */
class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    private lateinit var labelButtonGroup: MaterialButtonToggleGroup
    private lateinit var text: TextView
    private lateinit var shipDateLayout: TextInputLayout
    private lateinit var shipDateEditText: TextInputEditText
    private lateinit var labelCount: Spinner
    private lateinit var labelType: Spinner
    private lateinit var labelFormat: Spinner
    private lateinit var generateType: Spinner
    private lateinit var checkboxScanId: CheckBox
    private lateinit var trackId: TextInputEditText
    private lateinit var itemSpinner: Spinner
    private lateinit var areaNameEditText: TextInputEditText
    private lateinit var webView: WebView

    private var jobId: Long = -1L
    private var packetType: Int? = null
    private var packetIDs: LongArray? = null
    private val filters: HashMap<String, Boolean> = HashMap()
    private var isSampleLoaded = false
    private var isLabelAttached = false
    private var isAttachedClicked = false
    private var lastTrackId: String? = null
    private var shipDate: String? = null

    // Warehouse name -> warehouse id
    private val itemListMap: HashMap<String, Long> = HashMap()

    /**
     * 1 - packet labeling
     * 2 - warehouse storage location labeling
     * 3 - vehicle labeling
     */
    private var labelGeneratingType: Int = 1 // default

    /**
     * Selecting material button for vehicle labeling.
     */
    private fun onVehicleChange() {
        // Only the vehicle button selects type 3. Any other checked button, or none, falls back to
        // packet labeling (1), so type 2 is never set here.
        if (labelButtonGroup.checkedButtonId == R.id.vehicleLabeling) {
            labelGeneratingType = 3
            supportActionBar?.title = getString(R.string.vehicle_labeling)
            labelFormat.visibility = View.GONE
            generateType.visibility = View.GONE
            checkboxScanId.visibility = View.GONE
            shipDateLayout.visibility = View.GONE
            // 100% width
            (labelCount.layoutParams as? ConstraintLayout.LayoutParams)?.matchConstraintPercentWidth = 1f
            // Vehicle labeling offers its own count choices, so the adapter is replaced and the
            // selection resets to its first entry.
            labelCount.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.pdf_print_count3))
        } else {
            labelGeneratingType = 1
            supportActionBar?.title = getString(R.string.packet_labeling)
            labelFormat.visibility = View.VISIBLE
            generateType.visibility = View.VISIBLE
            checkboxScanId.visibility = View.VISIBLE
            shipDateLayout.visibility = View.VISIBLE
            // 48% width
            (labelCount.layoutParams as? ConstraintLayout.LayoutParams)?.matchConstraintPercentWidth = 0.48f
            labelCount.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.pdf_print_count))
        }
        // Filters are rebuilt from defaults so that none carried over from the previous type reach
        // the new generator.
        filters.clear()
        setDefaultFilters()
        // Reloads the sample preview so the page matches the newly chosen type.
        loadData(true, getTrackingNumber())
    }

    private fun populateWarehouseList() {
        CoroutineScope(Dispatchers.IO).launch {
            val mApp = application as SurveyApp
            mApp.mMasterWarehouseDataSource.allWarehouse.let { warehouses ->
                itemListMap.clear()
                warehouses.forEach { warehouse ->
                    itemListMap[warehouse.name ?: ""] = warehouse.id
                }
                warehouses.clear()
            }
        }.invokeOnCompletion {
            // invokeOnCompletion runs on whatever thread finished the job, and also after failure
            // or cancellation, so spinner updates are posted to the UI thread.
            runOnUiThread {
                // With no warehouses the spinner keeps its current visibility and adapter.
                if (itemListMap.size > 0) {
                    val list: MutableList<String> = ArrayList(itemListMap.keys)
                    // "All" sits at position 0, which getWarehouseId reads as no warehouse (-1).
                    list.add(0, getString(R.string.all))
                    itemSpinner.visibility = View.VISIBLE
                    itemSpinner.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, list)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the screen, so the flag limits the sample load to the
        // first resume.
        if (!isSampleLoaded) {
            isSampleLoaded = true
            loadData(true, getTrackingNumber())
        }
    }

    fun onLabelResult(result: String?, isLabelAlreadyAttached: Boolean) {
        isLabelAttached = isLabelAlreadyAttached
        // The success message needs both an attached label and a prior attach request.
        if (isLabelAlreadyAttached && isAttachedClicked) {
            Utils.showMsg(this, R.string.w_successfully_attached_label)
        }
        // A null result loads an empty page.
        webView.loadDataWithBaseURL("", result ?: "", "", "UTF-8", "")
    }

    fun onLabelResult(result: String?, shipDate: String?) {
        if (shipDate != null) {
            // Only fill in the ship date when the user has not entered one
            if (shipDateEditText.text?.toString().isNullOrBlank()) {
                shipDateEditText.setText(shipDate)
            }
        }
        webView.loadDataWithBaseURL("", result ?: "", "", "UTF-8", "")
    }

    fun onTrackingGenerated(trackingNumHashMap: HashMap<Long, String>) {
        if (trackingNumHashMap.size > 0) {
            val mApp = application as SurveyApp
            if (mApp.mPacketDataSource.updateScanIdAfterLabelGenerate(trackingNumHashMap) == trackingNumHashMap.size) {
                Utils.showMsg(this, R.string.tracking_no_attached)
            } else {
                Utils.showMsg(this, R.string.tracking_no_attached)
            }
        } else {
            Utils.showMsg(this, R.string.tracking_not_generated)
        }
    }

    /**
     * Entered tracking id, or a sample one for the current labeling type.
     */
    private fun getTrackingNumber(): String {
        // Blank input falls back to a sample id. Type 2 gets "", and entered ids are trimmed.
        if (!trackId.text?.toString().isNullOrBlank()) {
            return trackId.text.toString().trim()
        }
        return when (labelGeneratingType) {
            1 -> lastTrackId ?: "BLR13443232"
            3 -> "VEH150523"
            else -> ""
        }
    }

    private fun loadData(isSample: Boolean, trackingId: String, saveLabel: Boolean = false) {
        // Cleared before each generation so that only a new result can set it again.
        isLabelAttached = false
        when (labelGeneratingType) {
            // A labelGeneratingType outside 1..3 generates nothing.
            1 -> GenerateLabel(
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
            2 -> GenerateWarehouseLabel(
                this,
                getWarehouseId(),
                trackingId,
                getUpto(),
                labelType.selectedItemPosition,
                areaNameEditText.text.toString()
            ).execute()
            3 -> GenerateVehicleLabel(
                this,
                jobId,
                labelType.selectedItemPosition,
                filters,
                trackingId,
                false
            ).execute()
        }
    }

    private fun getWarehouseId(): Long {
        // An unknown name also yields -1.
        return if (itemSpinner.selectedItemPosition > 0) {
            itemListMap[itemSpinner.selectedItem.toString()] ?: -1L
        } else -1L
    }

    private fun getUpto(): Int {
        // Positions 0 to 2 pass through unchanged. Any other position, including -1 when nothing
        // is selected, maps to 3.
        return when (generateType.selectedItemPosition) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 3
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save_pdf_html_menu, menu)
        return true
    }

}
