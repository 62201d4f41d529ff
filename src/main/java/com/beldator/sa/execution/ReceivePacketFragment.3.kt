package com.beldator.sa.execution

import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

// This file shows part 3 of 9 of the ReceivePacketFragment class. This part covers filling the
// detail fields and spinners, toggling partition controls, setting up the packet list view, and
// gathering the packets shown in it. Members declared in other parts and used here:
//   fun getAdapter(): ReceivePacketsAdapter?
//   fun setAdapter(adapter: ReceivePacketsAdapter?)
//   private fun filter(list: ArrayList<Packet>): ArrayList<Packet>
//   private fun reSetAreaVolEditText()
//   private fun setBayVolumeFields()
class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {

    internal var mSurveyApp: SurveyApp? = null
    private lateinit var spinnerVolUnit: Spinner

    private lateinit var goodsReceviedReturn: GoodsReceiveReturn
    private var storageOperationType = 0
    private var receivedVolume: EditText? = null
    private var receivedArea: EditText? = null
    private var spinnerSubPartitions: Spinner? = null
    private var spinnerSubUperPartition: Spinner? = null
    private var spinnerLevelFiestPartition: Spinner? = null
    private var spinnerLevelSecondPartition: Spinner? = null
    private var menuSelectAll: MenuItem? = null
    private var warehouseId: Long = -1
    private var goodsId: Long = -1
    private var summaryType: String? = null
    private var bayAdapter: ArrayAdapter<String>? = null
    private var bayOtherAdapter: ArrayAdapter<String>? = null
    private var secondPartition = Bay()
    private var firstPartition = Bay()
    private val packetIDMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()
    private val existiantPacketMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()

    internal var mActivity: AddGoodRecRetBottomTabActivity? = null

    private fun populateDetails() {
        // Locale.ENGLISH keeps '.' as the decimal separator, so 12.5 becomes "12.50".
        receivedVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", goodsReceviedReturn.recVolume))
        Utils.setValueInSpinner(Utils.getStorageUnitStr(context, goodsReceviedReturn.recVolumeUnit),
                spinnerVolUnit)
        receivedArea!!.setText(goodsReceviedReturn.receivedArea.toString())
        Utils.setValueInSpinner(Utils.getStorageUnitStr(context, goodsReceviedReturn.recvAreaUnit), view?.findViewById<Spinner>(R.id.spinnerAreaUnit))

        val bayOuter = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.transportFromBayId)
        val bayInner = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.bayId)

        // Only a bay id above zero counts as a stored bay. Zero or a negative id leaves the
        // spinners as they are.
        if (bayInner != null && bayInner.bayId > 0) {
            Utils.setValueInSpinner(Utils.getPartitionTypeStr(context, bayInner.partitionType),
                    spinnerLevelSecondPartition as Spinner)
            val indexUsingName = bayAdapter!!.getPosition(bayInner.name)
            // getPosition returns -1 when the name is not in the adapter. In that case the current
            // selection is kept.
            if (indexUsingName >= 0 && indexUsingName < bayAdapter!!.count) {
                spinnerSubPartitions!!.setSelection(indexUsingName)
            }
        }

        if (bayOuter != null && bayOuter.bayId > 0) {
            Utils.setValueInSpinner(Utils.getPartitionTypeStr(context, bayOuter.partitionType),
                    spinnerLevelFiestPartition as Spinner)
            val indexUsingName = bayOtherAdapter!!.getPosition(bayOuter.name)
            if (indexUsingName >= 0 && indexUsingName < bayOtherAdapter!!.count) {
                spinnerSubUperPartition!!.setSelection(indexUsingName)
            }
        }
        // Saved details are shown read-only. The partition and unit spinners are disabled after
        // their values are set.
        setVisibilityForPartition(false)
        setBayVolumeFields()
        view!!.findViewById<AppCompatSpinner>(R.id.spinnerAreaUnit).isEnabled = false
        spinnerVolUnit.isEnabled = false
    }

    private fun setVisibilityForPartition(show: Boolean) {
        view!!.findViewById<AppCompatSpinner>(R.id.spinnerPartitionType).isEnabled = show
        spinnerSubPartitions!!.isEnabled = show
        view!!.findViewById<AppCompatSpinner>(R.id.spinnerUperViewPartitionType).isEnabled = show
        spinnerSubUperPartition!!.isEnabled = show
    }

    private fun setRecycleViewAdapter() {
        reSetAreaVolEditText()
        // Building the adapter reads packetsList, which needs the view and the partitions already
        // set.
        setAdapter(ReceivePacketsAdapter(requireActivity(), packetsList, this))
        view!!.findViewById<RecyclerView>(R.id.listGoodsReceived).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.listGoodsReceived).addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        view!!.findViewById<RecyclerView>(R.id.listGoodsReceived).adapter = getAdapter()
    }

    /**
     * Every read rebuilds the list from the data sources and has side effects. It refills both
     * mapping maps, shows or hides the scan button and the select-all item, and refreshes the bay
     * volume fields. It needs the view to exist.
     */
    internal val packetsList: ArrayList<Packet>
        get() {

            val list: ArrayList<Packet> = arrayListOf()
            // Both maps are cleared first so mappings from an earlier read do not survive into
            // this one.
            packetIDMappingMap.clear()
            val mapping: HashMap<Long, GoodsReceiveReturnPacketMapping>
            existiantPacketMappingMap.clear()
            // Mappings are restricted to the partition the operation type works on
            when (storageOperationType) {
                3, 4 -> mapping = mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithPacketId(goodsId, secondPartition.bayId)
                5 -> mapping = mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithPacketId(goodsId, firstPartition.bayId)
                6, 7 -> mapping = mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithPacketId(goodsId, secondPartition.bayId)
                else -> mapping = mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithPacketId(goodsId)
            }

            // Packets that already have a mapping come first. The candidates added below follow
            // them, and nothing here removes duplicates.
            list.addAll(mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(mapping.keys.toLongArray()))
            for (map in mapping) {
                packetIDMappingMap[map.key] = map.value
                existiantPacketMappingMap[map.key] = map.value
            }
            val packets: ArrayList<Packet>
            // The source of the candidate packets depends on the operation type. An unknown type
            // adds no candidates.
            packets = when (this.storageOperationType) {
                1, 3 -> mSurveyApp!!.mPacketDataSource.getAllPacketsForGoodsReceivedAndPutAwayDirect(mActivity!!.jobId)
                2, 4 -> mSurveyApp!!.mPacketDataSource.getAllPacketsFromTransitArea(mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getPacketIdsForList(warehouseId, mActivity!!.jobId))
                5 -> mSurveyApp!!.mPacketDataSource.getAllPacketsForPutAwayTransfer(mActivity!!.jobId, firstPartition.bayId)
                6, 7 -> mSurveyApp!!.mPacketDataSource.getAllPacketsForPickListTransit(mActivity!!.jobId, secondPartition.bayId)
                else -> arrayListOf()
            }

            list.addAll(packets)
            var requiredScanCode = false
            // This is checked before the picklist filter, so a packet that gets filtered out still
            // shows the scan button if it has a scan id.
            for (packet in list) {
                if (!packet.packetScanId.isNullOrBlank()) {
                    requiredScanCode = true
                }
            }
            // The filter runs only for this exact summary type. A null summaryType skips it.
            if (summaryType == "picklist_summary") {
                val filterItems = filter(list)
                list.clear()
                list.addAll(filterItems)
            }
            view!!.findViewById<FloatingActionButton>(R.id.btnScan).visibility =
                    if (requiredScanCode) View.VISIBLE else View.GONE
            // Select-all is hidden when the list is empty.
            menuSelectAll?.setVisible(list.size > 0)
            setBayVolumeFields()
            return list
        }
}
