package com.beldator.sa.execution

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.utils.Utils.getRoundOffDecimalNum
import com.beldator.sa.execution.utils.Utils.getStorageUnitStr
import com.beldator.sa.execution.utils.Utils.getValueOrZero
import com.beldator.sa.execution.utils.Utils.getVolUnitInt
import com.beldator.sa.execution.utils.convertAreaVolume
import com.beldator.sa.execution.utils.convertVolume
import java.util.Locale

class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {
    /**
     * This must be assigned before either availability getter runs, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var goodsReceviedReturn: GoodsReceiveReturn
    private var job: Job? = null
    var mActivity: AddGoodRecRetBottomTabActivity? = null
    var mSurveyApp: SurveyApp? = null
    private var storageOperationType = 0
    private var currentAreaUnit = 1
    private var summaryType: String? = null
    private var newOtherUpdate = 0.0
    private var warehouseId: Long = -1

    private var newupdate = 0f
    private var receivedArea: EditText? = null
    private var receivedVolume: EditText? = null

    /**
     * Until a bay is assigned, the calculations read the default Bay values.
     */
    private var secondPartition = Bay()
    private var currentVolumeUnit = 3
    private var partitionUnitInVol = 3

    private fun getSecondAvailableRecVolume(): Pair<Double, Double> {
        val bay = secondPartition
        // A bay unit of 1 pairs with volume unit 3 and any other bay unit with 4. The result is
        // stored in the field, not kept local.
        partitionUnitInVol = if (secondPartition.unit == 1) 3 else 4

        val convertedBayVolume: Double = convertVolume(bay.volume, partitionUnitInVol, currentVolumeUnit)

        val convertedBayAvailableVolume: Double =
            convertVolume(bay.availableVolume, partitionUnitInVol, currentVolumeUnit)
        val convertedRecvVolume: Double = convertVolume(
            goodsReceviedReturn.recVolume,
            goodsReceviedReturn.recVolumeUnit,
            currentVolumeUnit
        )
        val enteredReceivedVolume = getValueOrZero(receivedVolume).toDouble()

        // The entered value is already in currentVolumeUnit, so source and target unit are the
        // same here.
        val convertedReceivedVolume = convertVolume(
            enteredReceivedVolume,
            currentVolumeUnit,
            currentVolumeUnit
        )

        val availableBayVolume: Double
        val remVolume: Double

        // Adjust the bay's availability by the saved received volume and the newly entered one
        when (summaryType) {
            "putaway_summary" -> {
                // Putaway adds the saved received volume back and takes off the new entry. For
                // example, bay 100, available 40, saved 10 and entered 15 give available 35 and
                // remaining 65.
                availableBayVolume =
                    convertedBayAvailableVolume + convertedRecvVolume - convertedReceivedVolume
                remVolume = convertedBayVolume - availableBayVolume
            }

            "picklist_summary" -> {
                // Picklist is the reverse of putaway. The same numbers give available 45 and
                // remaining 55.
                availableBayVolume =
                    convertedBayAvailableVolume - convertedRecvVolume + convertedReceivedVolume
                remVolume = convertedBayVolume - availableBayVolume
            }

            else -> {
                // Any other summary type, including null, yields zero for both values.
                availableBayVolume = 0.0
                remVolume = 0.0
            }
        }
        return Pair(
            getRoundOffDecimalNum(availableBayVolume),
            getRoundOffDecimalNum(remVolume)
        )
    }

    private fun getSecondAvailableRecArea(): Pair<Double, Double> {
        val convertedBayArea: Double = convertAreaVolume(
            secondPartition.totalArea,
            secondPartition.unit, currentAreaUnit
        )

        val convertedBayAvailableArea: Double = convertAreaVolume(
            secondPartition.availableArea,
            secondPartition.unit, currentAreaUnit
        )
        val convertedRecArea: Double = convertAreaVolume(
            goodsReceviedReturn.receivedArea, goodsReceviedReturn.recvAreaUnit,
            currentAreaUnit
        )
        val enteredReceivedArea = getValueOrZero(receivedArea).toDouble()
        val convertedReceivedArea =
            convertAreaVolume(enteredReceivedArea, currentAreaUnit, currentAreaUnit)

        val availableBayArea: Double
        val remArea: Double

        // Adjust the bay's availability by the saved received area and the newly entered one
        when (summaryType) {
            "putaway_summary" -> {
                // This uses the same arithmetic as the volume case, in currentAreaUnit.
                availableBayArea = convertedBayAvailableArea + convertedRecArea -
                        convertedReceivedArea
                remArea = convertedBayArea - availableBayArea
            }

            "picklist_summary" -> {
                availableBayArea = convertedBayAvailableArea - convertedRecArea +
                        convertedReceivedArea
                remArea = convertedBayArea - availableBayArea
            }

            else -> {
                availableBayArea = 0.0
                remArea = 0.0
            }
        }
        return Pair(
            getRoundOffDecimalNum(availableBayArea),
            getRoundOffDecimalNum(remArea)
        )
    }

    private fun setBayVolumeFields() {
        // The second figure is always shown in the other of the two volume units, 3 or 4.
        val convertToVolUnit = if (currentVolumeUnit == 3) 4 else 3;
        if (summaryType == "putaway_summary" || summaryType == "picklist_summary") {
            val packetRecPair = getSecondAvailableRecVolume()
            val activeRecVolume = packetRecPair.first
            val activeRemainVolume = packetRecPair.second

            val activeRecVolumeCBM = convertVolume(
                activeRecVolume, currentVolumeUnit,
                convertToVolUnit
            )

            val activeRemainVolumeCBM = convertVolume(
                activeRemainVolume, currentVolumeUnit,
                convertToVolUnit
            )

            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
            requireView().findViewById<TextView>(R.id.txtAvailableVol).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    activeRecVolume,
                    getStorageUnitStr(activity, currentVolumeUnit),
                    activeRecVolumeCBM,
                    getStorageUnitStr(activity, convertToVolUnit)
                )

            // txtRecVol shows the remaining value, the bay total minus the adjusted availability.
            requireView().findViewById<TextView>(R.id.txtRecVol).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    activeRemainVolume,
                    getStorageUnitStr(activity, currentVolumeUnit),
                    activeRemainVolumeCBM,
                    getStorageUnitStr(activity, convertToVolUnit)
                )
        } else {
            requireView().findViewById<TextView>(R.id.txtRecVol).text = ""
            requireView().findViewById<TextView>(R.id.txtAvailableVol).text = ""
        }
        // The packet total is refreshed even when the bay fields are cleared.
        totalRemPktVolume()
    }

    // Operations 1 and 3 use the job's packed volume, 2 and 4 the stored storage volumes
    private fun totalRemPktVolume() {
        if (storageOperationType == 1 || storageOperationType == 3) {
            // mSurveyApp and job must be set before this runs, or the !! throws.
            val recVol: Double = mSurveyApp!!.mJobDataSource
                .getGoodsRecevedReturnVol(job!!.id)
            // A null volUnit is passed on as an empty string.
            val recVolConverted: Double = convertVolume(
                recVol,
                getVolUnitInt(activity, job!!.volUnit ?: ""),
                currentVolumeUnit
            )

            // This is the remaining packed volume: packed volume minus the total already received,
            // both in currentVolumeUnit.
            newupdate = (convertVolume(
                job!!.cftPackedVol,
                getVolUnitInt(activity, job!!.volUnit ?: ""),
                currentVolumeUnit
            ) - recVolConverted).toFloat()
            requireView().findViewById<TextView>(R.id.txtTotalPktRemVol).text =
                String.format(
                    Locale.ENGLISH, "%3.2f %s", newupdate,
                    getStorageUnitStr(activity, currentVolumeUnit)
                )
        } else if ((storageOperationType == 2 || storageOperationType == 4) &&
            job!!.isFlatVolFlag == 1
        ) {
            // This result is treated as unit 3 whatever currentVolumeUnit is. A warehouseId left
            // at -1 is passed to the query unchanged.
            newupdate =
                (mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                    mActivity!!.jobId,
                    "1,7",
                    true, warehouseId
                ) -
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "2,4",
                            false, warehouseId
                        ))

            // Unit 3 is labelled with cft_string and unit 4 with cbm_string.
            newOtherUpdate = convertVolume(newupdate.toDouble(), 3, 4)
            requireView().findViewById<TextView>(R.id.txtTotalPktRemVol).text =
                String.format(
                    Locale.ENGLISH, "%3.2f %s / %3.2f %s", newupdate,
                    getString(R.string.cft_string), newOtherUpdate, getString(R.string.cbm_string)
                )
        } else {
            // This method only hides the row; it has no path that makes it visible again.
            requireView().findViewById<LinearLayout>(R.id.lytPktRemainingVol).visibility = View.GONE
        }

    }

    fun refreshAdapter() {
        adapter.refresh(packetsList)
    }

    override fun onResume() {
        super.onResume()
        // Every row is rebound on resume, so edits made while paused are shown.
        adapter.notifyDataSetChanged()
    }

}
