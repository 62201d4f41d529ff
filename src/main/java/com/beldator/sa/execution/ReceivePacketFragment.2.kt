package com.beldator.sa.execution

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertAreaVolume
import com.beldator.sa.execution.utils.convertVolume
import java.util.Locale

class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {

    private var spinnerLevelFiestPartition: Spinner? = null
    private var spinnerLevelSecondPartition: Spinner? = null
    private var spinnerSubUperPartition: Spinner? = null
    private var spinnerSubPartitions: Spinner? = null
    private lateinit var spinnerVolUnit: Spinner
    var mSurveyApp: SurveyApp? = null
    private var job: Job? = null
    private var expiryDate: DateButton? = null
    private var btnExpectedOutDate: DateButton? = null
    private var editTextPktsBatchNo: EditText? = null
    private var receivedArea: EditText? = null
    private var receivedVolume: EditText? = null
    /**
     * This is keyed by packet id. Its keys choose which packets the batch number and date buttons
     * update.
     */
    private val newSelectedpacketMappingMap =
        HashMap<Long, GoodsReceiveReturnPacketMapping>()
    /**
     * These defaults survive only when the job's storage unit is outside 1 to 4.
     */
    private var currentVolumeUnit: Int = 3
    private var currentAreaUnit: Int = 1


    private var isAreaMindatry: Boolean = false;

    /**
     * True means the card starts expanded, so the first tap collapses it.
     */
    var isExpent: Boolean = true

    // Sets up the unit spinners, the area and volume fields, the save and scan buttons
    // and the expand/collapse arrow.
    private fun init() {
        // Storage units 1 and 2 are area units, 3 and 4 are volume units.
        if (job?.storageUnit!! == 1 || job?.storageUnit!! == 2) {
            currentAreaUnit = job?.storageUnit!!
            // Area unit 1 pairs with volume unit 3 and area unit 2 with volume unit 4. The branch
            // below uses the same pairing in reverse.
            currentVolumeUnit = if (job?.storageUnit!! == 1) {
                3
            } else
                4
            isAreaMindatry = true
            requireView().findViewById<TextView>(R.id.areaText).setTextColor(Color.RED)
        } else if (job?.storageUnit!! == 3 || job?.storageUnit!! == 4) {
            currentVolumeUnit = job?.storageUnit!!
            currentAreaUnit = if (job?.storageUnit!! == 3) {
                1
            } else
                2
            isAreaMindatry = false
            requireView().findViewById<LinearLayout>(R.id.lytArea).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lytArea).visibility = View.GONE
        }




        setSpinner(true, 1)
        setSpinner(false, 1)
        val spinnerListener = CustomOnItemSelectedListener()
        // One listener instance is shared by all four partition spinners.
        spinnerLevelFiestPartition!!.onItemSelectedListener = spinnerListener
        spinnerLevelSecondPartition!!.onItemSelectedListener = spinnerListener
        spinnerSubUperPartition!!.onItemSelectedListener = spinnerListener
        spinnerSubPartitions!!.onItemSelectedListener = spinnerListener

        spinnerVolUnit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // The conversion runs from currentVolumeUnit, which still holds the previous
                // selection, to the newly picked unit. It must come before currentVolumeUnit is
                // updated below. Once defaultVol is nonzero, it is the source for every later
                // conversion instead of the field text.
                defaultVol =
                    (if (defaultVol != 0.0) defaultVol else Utils.getValueOrZero(receivedVolume).toDouble()).convertVolume(
                        currentVolumeUnit,
                        Utils.getStorageUnitInt(context, spinnerVolUnit.selectedItem.toString())
                    )
                // A zero or negative result clears the field instead of showing "0.00".
                if (defaultVol > 0)
                    // Locale.ENGLISH keeps a dot as the decimal separator on every device locale.
                    // For example, 12.5 becomes "12.50".
                    receivedVolume!!.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            defaultVol
                        )
                    )
                else
                    receivedVolume!!.setText("")
                // This is updated only after converting, so the next unit change converts from
                // this unit. For example, switching from 3 to 4 converts the value from 3 to 4,
                // then stores 4.
                currentVolumeUnit =
                    Utils.getStorageUnitInt(context, spinnerVolUnit.selectedItem.toString())
                // The remaining packet volume is recomputed in the unit just selected.
                totalRemPktVolume()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        requireView().findViewById<AppCompatSpinner>(R.id.spinnerAreaUnit).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // This mirrors the volume listener: convert from the old currentAreaUnit
                    // first, then store the new unit. Unlike volume, the field is always written,
                    // so zero shows as "0.00".
                    defaultArea =
                        (if (defaultArea != 0.0) defaultArea else Utils.getValueOrZero(receivedArea).toDouble()).convertAreaVolume(
                            currentAreaUnit,
                            Utils.getStorageUnitInt(context, requireView().findViewById<AppCompatSpinner>(R.id.spinnerAreaUnit).selectedItem.toString())
                        )
                    receivedArea!!.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            defaultArea
                        )
                    )
                    currentAreaUnit =
                        Utils.getStorageUnitInt(context, requireView().findViewById<AppCompatSpinner>(R.id.spinnerAreaUnit).selectedItem.toString())
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        // Only the spinner for the secondary unit is preset. The primary one follows from the
        // job's storage unit.
        if (isAreaMindatry)
            Utils.setValueInSpinner(
                Utils.getStorageUnitStr(context, currentVolumeUnit),
                spinnerVolUnit
            )
        else
            Utils.setValueInSpinner(
                Utils.getStorageUnitStr(context, currentAreaUnit),
                requireView().findViewById<Spinner>(R.id.spinnerAreaUnit)
            )

        job!!.jobEnquiry!!.service_type
        setRecycleViewAdapter()
        // Volume can be typed only when isFlatVolFlag is exactly 1.
        receivedVolume!!.isEnabled = job!!.isFlatVolFlag == 1
        requireView().findViewById<Button>(R.id.add_bth_no).setOnClickListener {
            // With no packets selected, the button does nothing and shows no message.
            if (newSelectedpacketMappingMap.size > 0) {
                val packets =
                    mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                packets.forEach {
                    // The same batch number overwrites every selected packet, and each packet is
                    // saved separately.
                    it.batchNo = editTextPktsBatchNo!!.text.toString()
                    mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                }
                Utils.showMsg(requireActivity(), R.string.saved)
            }
        }
        requireView().findViewById<Button>(R.id.add_exp_date).setOnClickListener {
            if (newSelectedpacketMappingMap.size > 0) {
                val packets =
                    mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                packets.forEach {
                    it.expiryDate = expiryDate!!.text.toString()
                    mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                }
                Utils.showMsg(requireActivity(), R.string.saved)
            }
        }
        requireView().findViewById<Button>(R.id.add_exp_out_date).setOnClickListener {
            if (newSelectedpacketMappingMap.size > 0) {
                val packets =
                    mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                packets.forEach {
                    it.expectedOutDate = btnExpectedOutDate!!.text.toString()
                    mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                }
                Utils.showMsg(requireActivity(), R.string.saved)
            }
        }
        requireView().findViewById<FloatingActionButton>(R.id.btnScan).setOnClickListener {
            Utils.useScannerDevice(
                requireActivity(),
                BtnScanCallback(this@ReceivePacketFragment),
                0,
                false
            )
        }
        requireView().findViewById<AppCompatImageButton>(R.id.ibScanPartitionTo)
            .setOnClickListener {
                Utils.useScannerDevice(
                    requireActivity(),
                    PartitionToScanCallback(this@ReceivePacketFragment),
                    0,
                    false
                )
            }

        requireView().findViewById<AppCompatImageButton>(R.id.ibScanPartitionFrom)
            .setOnClickListener {
                Utils.useScannerDevice(
                    requireActivity(),
                    PartitionFromScanCallback(this@ReceivePacketFragment),
                    0,
                    false
                )
            }

        requireView().findViewById<AppCompatTextView?>(R.id.expnd_colps_arw)!!.setOnClickListener {
            if (!isExpent) {
                Utils.expand(requireView().findViewById(R.id.cardViewWithoutArrow))
            } else {
                Utils.collapse(requireView().findViewById(R.id.cardViewWithoutArrow))
            }
            // The icon is chosen from the state before the toggle. Expanding shows the "less"
            // arrow, and collapsing shows the "more" arrow.
            requireView().findViewById<AppCompatTextView?>(R.id.expnd_colps_arw)!!
                .setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, if (!isExpent) R.drawable.ic_expand_less_black_24dp
                    else R.drawable.ic_expand_more_black_24dp, 0
                )
            // This flips last, so isExpent matches the card's new state for the next tap.
            isExpent = !isExpent
        }
    }
}
