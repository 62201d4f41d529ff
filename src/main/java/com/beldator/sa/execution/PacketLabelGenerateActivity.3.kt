package com.beldator.sa.execution

import android.annotation.SuppressLint
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.utils.Utils

/**
 * Builds packet, warehouse or vehicle labels, depending on labelGeneratingType, and reloads the
 * preview whenever a spinner, the ship date or the picked packets change.
 */
class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {

    private lateinit var badgeDrawable: BadgeDrawable
    private lateinit var checkboxScanId: CheckBox
    private lateinit var frameLayout: FrameLayout
    private lateinit var labelCount: Spinner
    private lateinit var labelFormat: Spinner
    private lateinit var labelType: Spinner
    private var lastTrackId: String? = null
    private var packetIDs: LongArray? = null
    private var packetType: Int? = null
    private lateinit var pktSelect: ImageView
    private var shipDate: String? = null
    private lateinit var shipDateEditText: TextInputEditText
    private lateinit var shipDateLayout: TextInputLayout
    private lateinit var text: TextView
    private var jobId: Long = -1L
    /**
     * Only 1, 2 and 3 are handled; any other value matches no branch, so views keep their layout
     * state and the save menu does nothing.
     */
    private var labelGeneratingType: Int = 1

    private lateinit var trackId: TextInputEditText
    private val filters = HashMap<String, Boolean>()
    private lateinit var areaNameEditText: TextInputEditText
    private var isLabelAttached: Boolean = false

    /**
     * Modes 1 and 3 share one layout. Mode 2 hides count, format and ship date, and shows the area
     * name only when a label is attached.
     */
    private fun configureGeneratingType() {
        when (labelGeneratingType) {
            1 -> {
                areaNameEditText.visibility = View.GONE
                labelCount.visibility = View.VISIBLE
                findViewById<TextView>(R.id.shipDate).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.w_area_details).visibility = View.GONE
            }

            2 -> {
                labelCount.visibility = View.GONE
                labelFormat.visibility = View.GONE
                findViewById<TextView>(R.id.shipDate).visibility = View.GONE
                areaNameEditText.visibility = if (isLabelAttached) View.VISIBLE else View.GONE
                findViewById<ConstraintLayout>(R.id.w_area_details).visibility = View.VISIBLE
            }

            3 -> {
                areaNameEditText.visibility = View.GONE
                labelCount.visibility = View.VISIBLE
                findViewById<TextView>(R.id.shipDate).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.w_area_details).visibility = View.GONE
            }
        }
    }

    @Override
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (adapterView?.id) {
            R.id.item_list -> {
                if (labelGeneratingType == 2) {
                    loadData(false, getTrackingNumber())
                }
            }

            R.id.labelType -> {
                // Warehouse mode (2) reloads with false; the other modes reload with true.
                loadData(labelGeneratingType != 2, getTrackingNumber())
            }

            R.id.generateType -> {
                if (labelGeneratingType == 1) {
                    if (position == 2) {
                        frameLayout.visibility = View.VISIBLE
                        text.visibility = View.VISIBLE
                    } else {
                        frameLayout.visibility = View.GONE
                        text.visibility = View.GONE
                    }
                    // Position 2 keeps the current packet selection for the picker; any other
                    // position clears it and resets the badge count to 0.
                    if (position != 2) {
                        packetIDs = null
                        badgeDrawable.number = 0
                        // Position 3 reloads with false; every other non-picker position reloads
                        // with true.
                        loadData(position != 3, getTrackingNumber())
                    }
                } else if (labelGeneratingType == 2) {
                    loadData(false, getTrackingNumber())
                }
            }

            2131297623 -> {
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
                loadData(true, getTrackingNumber())
            }
        }
    }

    @Override
    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }

    @Override
    override fun onClick(view: View) {
        when (view.id) {
            R.id.text_shipDate -> {
                val darkColorStateList = shipDateEditText.hintTextColors
                shipDateLayout.hintTextColor = darkColorStateList
                DatePickerFragment(shipDateEditText.text.toString()) { date ->
                    with(date.split(",")) {
                        this[0].trim().apply {
                            val formattedDate = this.format(
                                "MM/dd/yy",
                                "EEE, MMM dd, yyyy"
                            )
                            // Reloads only when the formatted date differs, so picking the same
                            // date again does not reload; the field text is set either way.
                            if (formattedDate != shipDate) {
                                shipDate = formattedDate
                                loadData(true, getTrackingNumber())
                            }
                            shipDateEditText.setText(formattedDate)
                        }
                    }
                }.show(supportFragmentManager, "date")
            }

            R.id.item_list -> {
                // Request code 3 must match the check in onActivityResult, or the picked packets
                // are ignored.
                startActivityForResult(
                    Intent(this, PackagePickActivity::class.java).putExtra(
                        "tracking_no",
                        getTrackingNumber()
                    ).putExtra("packet_type", packetType).putExtra("jobId", jobId),
                    3
                )
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
                return true
            }

            R.id.menuSavePdf, R.id.menuSendMail -> {

                if (labelGeneratingType == 1) {
                    if (lastTrackId == null && (trackId.getText() == null || trackId.getText().toString()
                            .isBlank())
                    ) {
                        Utils.showMsg(this, R.string.enter_tracking_no_to_generate)
                        // Shows the message and skips the save, leaving the default menu handling
                        // to run.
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
                        trackId.getText()?.toString()?.trim() ?: lastTrackId!!,
                        shipDate,
                        labelType.selectedItemPosition,
                        packetIDs,
                        labelCount.selectedItemPosition
                    ).execute()
                } else {
                    if (labelGeneratingType == 2) {
                        if (isLabelAttached) {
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
                            // Without an attached label the export runs only after the user
                            // confirms, and then passes true as the last argument.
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
                    } else if (labelGeneratingType == 3) {
                        if (isLabelAttached) {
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

    private var isBadgeVisible: Boolean = false

    @Override
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 3: packets picked in PackagePickActivity
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Replaces any earlier selection; the value is null when the result carries no
            // packet_ids extra.
            packetIDs = data?.getLongArrayExtra("packet_ids")
            // The elvis binds before the comparison, so a missing or empty array counts as size 0
            // and the unfiltered list is reloaded.
            if (packetIDs?.size ?: 0 > 0) {
                loadData(false, getTrackingNumber())
            } else {
                loadData(true, getTrackingNumber())
            }
            badgeDrawable.isVisible = true
            badgeDrawable.number = packetIDs?.size ?: 0
            // BadgeUtils attaches the badge to the frame; the flag keeps later picks from
            // attaching it again, and they only update its number and visibility.
            if (!isBadgeVisible) BadgeUtils.attachBadgeDrawable(
                badgeDrawable,
                pktSelect,
                frameLayout
            )
            isBadgeVisible = true
        }
    }

}
