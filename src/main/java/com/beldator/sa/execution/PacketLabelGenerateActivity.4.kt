package com.beldator.sa.execution

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.Chip
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.utils.Utils
import java.util.Calendar

/**
 * Activity that generates packet labels, warehouse labels and vehicle labels.
 */
class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    private lateinit var areaNameEditText: TextInputEditText
    private lateinit var checkboxScanId: CheckBox
    private lateinit var filter: AppCompatTextView
    private lateinit var filterView: ConstraintLayout
    private lateinit var generateType: Spinner
    private var isAttachedClicked = false
    private var isLabelAttached = false
    private lateinit var labelType: Spinner
    private var lastTrackId: String? = null
    private var packetIDs: LongArray? = null
    private var packetType: Int? = null
    private var shipDate: String? = null
    private lateinit var shipDateEditText: TextInputEditText
    private lateinit var text: TextView
    private lateinit var trackId: TextInputEditText
    private var isFilterViewVisible = true
    private var jobId = -1L
    private val filters = HashMap<String, Boolean>()
    private var labelGeneratingType = 1

    /**
     * Dispatches every clickable view. labelGeneratingType picks the branch: 1 uses the packet
     * track id, filters and formats; 2 and 3 build warehouse and vehicle labels.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.attachLabel -> {
                if (labelGeneratingType == 1) {
                    if (trackId.text.isNullOrBlank()) {
                        Utils.showMsg(this, R.string.enter_track_info, 3000)
                    } else {
                        // The first flag is true for every generateType position except 3. The
                        // third argument true marks this as an attach, unlike the sample path.
                        loadData(
                            generateType.selectedItemPosition != 3,
                            "${trackId.text}".trim(), true
                        )
                    }
                } else if (labelGeneratingType == 2) {
                    // A second attach is refused once isLabelAttached is set. isAttachedClicked
                    // records that this run came from the attach button, not a sample.
                    if (!isLabelAttached) {
                        isAttachedClicked = true
                        GenerateWarehouseLabel(
                            this, warehouseId, trackingNumber, upto,
                            labelType.selectedItemPosition, "${areaNameEditText.text}", true
                        ).execute()
                    } else {
                        Utils.showMsg(this, R.string.w_label_are_already_attached)
                    }
                } else if (labelGeneratingType == 3) {
                    if (!isLabelAttached) {
                        isAttachedClicked = true
                        GenerateVehicleLabel(
                            this, jobId, labelType.selectedItemPosition, filters,
                            trackingNumber, true
                        ).execute()
                    } else {
                        Utils.showMsg(this, R.string.w_label_are_already_attached)
                    }
                }
            }

            // Opens the packet picker with the current selection. packetIDs and packetType may
            // still be null on the first open.
            R.id.text, R.id.packetSelection -> {
                val selectPacketIntent = Intent(this, PacketSelection::class.java)
                selectPacketIntent.putExtra("job_id", jobId)
                selectPacketIntent.putExtra("packet_select_type", 4)
                selectPacketIntent.putExtra("packet_ids", packetIDs)
                selectPacketIntent.putExtra("packet_type", packetType)
                selectPacketIntent.putExtra("isOnlyScanIdNeeded", checkboxScanId.isChecked)
                // Request code 3 marks the result as coming from this picker.
                startActivityForResult(selectPacketIntent, 3)
            }

            R.id.filter -> {
                if (labelGeneratingType == 1) {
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
                    // Keys written here are shared with the vehicle dialog's map. Applying either
                    // dialog clears the other's keys, so their defaults return.
                    val chkShipDate = view.findViewById<Chip>(R.id.chkShipDate)
                    // The ship date option only applies to the third label format
                    if (findViewById<AppCompatSpinner>(R.id.spinnerLabelFormat).selectedItemPosition != 2) {
                        chkShipDate.visibility = View.GONE
                    }
                    // A missing key means the user never applied the dialog. The logo defaults off
                    // and every other option defaults on.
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

                    // Cost, dates and remarks default off. The other vehicle fields default on.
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
                val calendar = Calendar.getInstance()
                // Ship date is stored as day/month/year
                if (shipDate != null) try {
                    val date: Array<String> =
                        shipDate!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    // The time of day is left at the current time, so only the date fields change.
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
                        // Read back from the field, so shipDate holds the text the split above
                        // parses again. The formatter must keep day/month/year order.
                        shipDate = shipDateEditText.text.toString()
                    })
                picker.show(supportFragmentManager, "MaterialDatePicker")
            }

            // Types other than 1 skip the blank check and always pass true with trackingNumber.
            R.id.generateSample -> if (labelGeneratingType == 1) {
                if (!trackId.text.isNullOrBlank()) {
                    // A blank field sets shipDate to null, so a date picked earlier and then
                    // erased is not sent.
                    shipDate =
                        if (!shipDateEditText.text.isNullOrBlank()) "${shipDateEditText.text}".trim() else null
                    lastTrackId =
                        "${trackId.text}".trim()
                    // Position 0 or 1 passes true, and any higher position passes false. This
                    // differs from the attach path, which passes false only for position 3.
                    loadData(
                        if (generateType.selectedItemPosition != 0) generateType.selectedItemPosition == 1 else true,
                        lastTrackId!!
                    )
                }
                else Utils.showMsg(
                    this, R.string.enter_track_info,
                    3000
                )
            } else loadData(true, trackingNumber)

            R.id.trackIdInfo -> {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.info)
                    .setMessage(
                        when (labelGeneratingType) {
                            1 -> R.string.enter_track_info
                            3 -> R.string.enter_track_info_vehicle
                            else -> R.string.w_enter_track_info
                        }
                    )
                    .setPositiveButton(R.string.close) { _, _ -> }
                    .show()
            }

            R.id.txtExpandCollapseFilter -> {
                // The arrow icon and the expand state follow the same flag, so they stay in step
                // on every toggle.
                isFilterViewVisible = !isFilterViewVisible
                filter.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    (if (isFilterViewVisible) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp),
                    0
                )
                if (isFilterViewVisible) Utils.expand(filterView) else Utils.collapse(filterView)
            }
        }
    }

}
