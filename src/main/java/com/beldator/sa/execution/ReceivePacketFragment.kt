package com.beldator.sa.execution

import android.animation.Animator
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.getOtherMaxInput
import com.beldator.sa.execution.utils.getVolInput
import io.codetail.widget.RevealFrameLayout
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

/**
 * Fragment listing the packets of one goods receive/return record, with a filter panel that opens
 * and closes with a circular reveal.
 */
class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {

    internal var mSurveyApp: SurveyApp? = null
    internal var mActivity: AddGoodRecRetBottomTabActivity? = null

    /**
     * Stays -1 only when the fragment has no arguments; Bundle.getLong gives 0 for a missing key.
     */
    private var warehouseId: Long = -1
    private var goodsId: Long = -1
    private var isCommercial: Boolean = false
    private var receivedDate: String? = null
    private var job: Job? = null
    private var warehouse: MasterWarehouse? = null
    private lateinit var goodsReceviedReturn: GoodsReceiveReturn
    /**
     * Empty Bay placeholders until onCreateView loads the real bays.
     */
    private var firstPartition = Bay()
    private var secondPartition = Bay()

    var noOfPacketsInStorageArea: Long = 0
    private val packetIDMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()
    private val newSelectedpacketMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()
    private val existiantPacketMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()
    var newupdate: Float = 0.0f
    var newOtherUpdate: Double = 0.0
    /**
     * Unit defaults apply until populateDetails copies the saved record's units.
     */
    private var currentVolumeUnit: Int = 3
    lateinit var adapter: ReceivePacketsAdapter
    private var receivedVolume: EditText? = null

    private var receivedArea: EditText? = null

    private var spinnerSubUperPartition: Spinner? = null

    private var spinnerSubPartitions: Spinner? = null

    private var spinnerLevelFiestPartition: Spinner? = null

    private var spinnerLevelSecondPartition: Spinner? = null

    private var mRevealView: LinearLayout? = null
    private var reveal_frame_layout: RevealFrameLayout? = null
    private var vFilterBack: View? = null
    private lateinit var spinnerVolUnit: Spinner

    private var currentAreaUnit: Int = 1

    private var bayAdapter: ArrayAdapter<String>? = null

    private var bayOtherAdapter: ArrayAdapter<String>? = null

    private var bayNameList: ArrayList<String>? = null

    var totalVolumeOfPacket: Double = 0.0

    private var partitionType = 0

    private var menuFilter: MenuItem? = null
    private var menuSelectAll: MenuItem? = null
    var isUpdate: Boolean = false
    var isApply: Boolean = false
    var isDeselection: Boolean = false
    var isExpent: Boolean = true
    /**
     * Tracks whether the filter panel is meant to be closed. clickFilter flips it at the start of
     * a toggle, not when the animation ends.
     */
    private var hidden: Boolean = true
    private var storageOperationType: Int = 0

    private var btnApply: Button? = null
    private var btnReset: Button? = null
    private var edtPacketBatchNo: EditText? = null
    private var expireTo: DateButton? = null
    private var expireFrom: DateButton? = null
    private var expOutdateTo: DateButton? = null
    private var expOutdateFrom: DateButton? = null
    private var receivedTo: DateButton? = null
    private var receivedFrom: DateButton? = null
    private var isAreaMindatry: Boolean = false

    private var expiryDate: DateButton? = null
    private var btnExpectedOutDate: DateButton? = null
    private var editTextPktsBatchNo: EditText? = null
    var defaultVol: Double = 0.0
    var defaultArea: Double = 0.0
    private var summaryType: String? = null

    companion object{
        const val IS_COMMERCIAL ="IS_COMMERCIAL"
        const val GOODS_RECEIVE_ID ="GOODS_RECEIVE_ID"
        const val WAREHOUSE_ID ="WAREHOUSE_ID"
        const val RECEIVED_DATE ="RECEIVED_DATE"
        const val STORAGE_TYPE = "storage_type"
        const val SUMMARY_TYPE = "summaryType"
        const val REQUEST_CODE = 1
        const val FIRST_PARTITION = 101
        const val SECONT_PARTITION = 100

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            goodsId = it.getLong(GOODS_RECEIVE_ID)
            warehouseId = it.getLong(WAREHOUSE_ID)
            isCommercial = it.getBoolean(IS_COMMERCIAL, false)
            // Null when the key is absent.
            receivedDate = it.getString(RECEIVED_DATE, null)
            // A missing key falls back to operation type 1, which hides the partition type,
            // transit bay and volume layouts in onViewCreated.
            storageOperationType = it.getInt(STORAGE_TYPE, 1)
            // An empty summary type makes the title show only the operation type.
            summaryType = it.getString(SUMMARY_TYPE, "")
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Safe cast: mSurveyApp is null under any other Application class, and the later
        // mSurveyApp!! calls then throw.
        mSurveyApp = context.applicationContext as? SurveyApp
        // Hard cast: throws ClassCastException if hosted by any other activity.
        mActivity = requireActivity() as AddGoodRecRetBottomTabActivity
        //get default setting
        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    }

    /**
     * Assigned in onAttach, which runs before onCreateView, so pref!! there is already set.
     */
    private var pref: SharedPreferences? = null
    var defaultUnit = 3
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_receive_packet, container, false)
        expiryDate = view.findViewById(R.id.btnExpiryDate)
        btnExpectedOutDate = view.findViewById(R.id.btnExpectedOutDate)
        editTextPktsBatchNo = view.findViewById(R.id.edtPacketBatchNo)
        receivedVolume = view.findViewById(R.id.edtEnterVolume)

        receivedVolume!!.filters = getVolInput()

        receivedArea = view.findViewById(R.id.edtEnterArea)

        // getOtherMaxInput() returns a function; it is called here with 12 to build the area
        // field's filters.
        receivedArea!!.filters = getOtherMaxInput()(12)

        spinnerSubUperPartition = view.findViewById(R.id.spinnerSubUperPartition)

        spinnerSubPartitions = view.findViewById(R.id.spinnerSubPartitions)

        spinnerLevelFiestPartition = view.findViewById(R.id.spinnerLevelFiestPartition)

        spinnerLevelSecondPartition = view.findViewById(R.id.spinnerLevelSecondPartition)

        mRevealView = view.findViewById(R.id.reveal_items) as LinearLayout

        reveal_frame_layout = view.findViewById(R.id.reveal_frame_layout) as RevealFrameLayout

        spinnerVolUnit = view.findViewById(R.id.spinnerVolUnit)

        edtPacketBatchNo = view.findViewById(R.id.edtfilterPacketBatchNo)

        expireFrom = view.findViewById(R.id.expireFrom)

        expireTo = view.findViewById(R.id.expireTo)

        expOutdateFrom = view.findViewById(R.id.expOutdateFrom)

        expOutdateTo = view.findViewById(R.id.expOutdateTo)

        receivedFrom = view.findViewById(R.id.receivedFrom)

        receivedTo = view.findViewById(R.id.receivedTo)

        btnApply = view.findViewById(R.id.btnApply)

        btnReset = view.findViewById(R.id.btnReset)

        // Both views start GONE, matching hidden = true, so the first clickFilter opens the panel.
        mRevealView!!.visibility = View.GONE
        reveal_frame_layout!!.visibility = View.GONE
        vFilterBack = view.findViewById<View>(R.id.vFilterBack)
        // Tapping the backdrop toggles the panel, which closes it while it is open.
        vFilterBack!!.setOnClickListener {
            clickFilter()
        }
        val listner=MyOnClickListner()
//Set button click
        btnApply!!.setOnClickListener(listner)
        btnReset!!.setOnClickListener(listner)
        //get the job
        job = mSurveyApp!!.mJobDataSource.getJob(mActivity!!.getJobId())
        //default value of unit which user want to see
        defaultUnit = pref!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)

        noOfPacketsInStorageArea =
                mSurveyApp!!.mPacketDataSource.getNoOfPacketStoreInStorageOperation(mActivity!!.getJobId())
        warehouse = mSurveyApp!!.mMasterWarehouseDataSource.getWarehouse(warehouseId)

        //get goodsReceiveReturn from goodsReceiveId
        goodsReceviedReturn = mSurveyApp!!.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)
                ?: GoodsReceiveReturn()

        //get first and Second partition
        firstPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.getTransportFromBayId())
                ?: Bay()
        secondPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.getBayId()) ?: Bay()

        // Only these two summary types add a prefix to the title.
        if (summaryType == "putaway_summary") {
            mActivity?.title = "${getString(R.string.put_away)}" + " -  " + Utils.getStorageOpearationTypeTostr(context, storageOperationType)
        } else if (summaryType == "picklist_summary") {
            mActivity?.title = "${getString(R.string.pick_list)}" + " -  " + Utils.getStorageOpearationTypeTostr(context, storageOperationType)
        } else {
            mActivity?.title = Utils.getStorageOpearationTypeTostr(context, storageOperationType)
        }

        return view
    }

    fun getPacketDifference(): Int {
        return 0
    }



    /**
     * Shared handler for the filter panel's Apply and Reset buttons.
     */
    private inner class MyOnClickListner : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.btnApply -> {
                    // Set before the unit checks, so it stays true even when a warning below
                    // returns early.
                    isApply = true
                    // With cubic feet or cubic inches selected, Apply stops with a warning when
                    // the job has no bay rows in that unit for this warehouse and partition type.
                    if ((currentVolumeUnit == VolUnit.CU_FT.getMValue() || currentVolumeUnit == VolUnit.CU_IN.getMValue()) && mSurveyApp!!.mBayDataSource.rowCntForVolumeUnit(mActivity!!.getJobId(), warehouseId, partitionType, currentVolumeUnit) == 0) {
                        PrintableToast.makeFancyToast(mActivity,
                                R.string.warning,
                                getString(R.string.no_bay_for_volume_unit_warning, Utils.getVolUnitTostrWithBracket(requireActivity()!!, currentVolumeUnit)), FancyToast.WARNING, Toast.LENGTH_LONG).show()
                        return
                    }

                    // Area units use the same currentVolumeUnit field. The warning labels them
                    // with the area-unit string.
                    if ((currentVolumeUnit == VolUnit.SQ_M.getMValue() || currentVolumeUnit == VolUnit.SQ_FT.getMValue()) && mSurveyApp!!.mBayDataSource.rowCntForVolumeUnit(mActivity!!.getJobId(), warehouseId, partitionType, currentVolumeUnit) == 0) {
                        PrintableToast.makeFancyToast(mActivity,
                                R.string.warning,
                                getString(R.string.no_bay_for_volume_unit_warning, Utils.getAreaUnitToStr(context!!, currentVolumeUnit)), FancyToast.WARNING, Toast.LENGTH_LONG).show()
                        return
                    }

                    // Position 0 clears the list, so that partition level is not filtered. Any
                    // other choice is split on LEVEL_MONIKER_DELIMITER into a new list.
                    if (spinnerSubUperPartition!!.selectedItemPosition != 0)
                        filterSubUperPartitionList = ArrayList(Arrays.asList<String>(*Utils.findDStr(spinnerSubUperPartition!!.selectedItem.toString(), LEVEL_MONIKER_DELIMITER)))
                    else {
                        filterSubUperPartitionList.clear()
                    }

                    if (spinnerSubPartitions!!.selectedItemPosition != 0)
                        filterSubPartitionList = ArrayList(Arrays.asList<String>(*Utils.findDStr(spinnerSubPartitions!!.selectedItem.toString(), LEVEL_MONIKER_DELIMITER)))
                    else
                        filterSubPartitionList.clear()

                    if (spinnerLevelFiestPartition!!.selectedItemPosition != 0)
                        filterFirstPartitionList = ArrayList(Arrays.asList<String>(*Utils.findDStr(spinnerLevelFiestPartition!!.selectedItem.toString(), LEVEL_MONIKER_DELIMITER)))
                    else
                        filterFirstPartitionList.clear()

                    if (spinnerLevelSecondPartition!!.selectedItemPosition != 0)
                        filterSecondPartitionList = ArrayList(Arrays.asList<String>(*Utils.findDStr(spinnerLevelSecondPartition!!.selectedItem.toString(), LEVEL_MONIKER_DELIMITER)))
                    else
                        filterSecondPartitionList.clear()

                    // Both sort arguments are NO_SORT, so Apply filters without reordering.
                    adapter.applyPacketMappingFilter(edtPacketBatchNo!!.text.toString(),
                            expOutdateFrom!!.getDateString(),
                            expOutdateTo!!.getDateString(),
                            receivedFrom!!.getDateString(),
                            receivedTo!!.getDateString(),
                            expireFrom!!.getDateString(),
                            expireTo!!.getDateString(),
                            filterSubUperPartitionList,
                            filterSubPartitionList,
                            filterFirstPartitionList,
                            filterSecondPartitionList,
                            BayFilter.NO_SORT,
                            BayFilter.NO_SORT)
                    // The panel is open when Apply is tapped, so this closes it.
                    clickFilter()
                }
                // Reset clears the panel's inputs, the shared packetFilterObject and the adapter's
                // own filter fields, then reloads every packet.
                R.id.btnReset -> {
                    isApply = false
                    edtPacketBatchNo?.setText("")
                    expOutdateFrom?.setText("")
                    expOutdateTo?.setText("")
                    receivedFrom?.setText("")
                    expireFrom?.setText("")
                    expireTo?.setText("")
                    receivedTo?.setText("")
                    spinnerSubUperPartition!!.setSelection(0)
                    spinnerSubPartitions!!.setSelection(0)
                    spinnerLevelFiestPartition!!.setSelection(0)
                    spinnerLevelSecondPartition!!.setSelection(0)
                    filterSubUperPartitionList.clear()
                    filterSubPartitionList.clear()
                    filterFirstPartitionList.clear()
                    filterSecondPartitionList.clear()
                    packetFilterObject.batchNo = ""
                    packetFilterObject.modifiedFromurDate = ""
                    packetFilterObject.modifiedToDate = ""
                    packetFilterObject.expecOutFromDate = ""
                    packetFilterObject.expecOutToDate = ""
                    packetFilterObject.expFromDate = ""
                    packetFilterObject.expToDate = ""

                    // Assigns the same list instances, not copies. Later clear() calls reach
                    // packetFilterObject and the adapter, but Apply replaces the lists with new
                    // ones.
                    packetFilterObject.partition_first = filterFirstPartitionList
                    packetFilterObject.partition_second = filterSecondPartitionList
                    packetFilterObject.partition_uper = filterSubUperPartitionList
                    packetFilterObject.partition = filterSubPartitionList

                    adapter.batchNo = ""
                    adapter.modifiedFromurDate = ""
                    adapter.modifiedToDate = ""
                    adapter.expecOutFromDate = ""
                    adapter.expecOutToDate = ""
                    adapter.expFromDate = ""
                    adapter.expToDate = ""
                    adapter.partition_first = filterFirstPartitionList
                    adapter.partition_second = filterSecondPartitionList
                    adapter.partition_uper = filterSubUperPartitionList
                    adapter.partition = filterSubPartitionList
                    // Reloads the full packet list now that the adapter's filters are empty.
                    adapter.loadAllvaliatePackets()
                    clickFilter()

                }
            }
        }
    }
    /**
     * Copies the saved record into the input fields and takes its volume and area units in place
     * of the defaults.
     */
    private fun populateDetails() {
        receivedVolume?.setText(goodsReceviedReturn.recVolume.toString())
        receivedArea?.setText(goodsReceviedReturn.receivedArea.toString())
        this.expiryDate!!.setText(goodsReceviedReturn.expiryDate)
        this.btnExpectedOutDate!!.setText(goodsReceviedReturn.expectedOutDate)
        editTextPktsBatchNo!!.setText(goodsReceviedReturn.batchNo)
        currentVolumeUnit = goodsReceviedReturn.volUnit
        currentAreaUnit = goodsReceviedReturn.areaUnit
    }
    /**
     * Toggles the filter panel. It opens only when the panel is GONE and hidden is true; any other
     * state runs the closing animation.
     */
    private fun clickFilter(){
        if(mRevealView!!.visibility == View.GONE && hidden){
            hidden = false
            //expand then position
            mRevealView!!.visibility = View.VISIBLE
            reveal_frame_layout!!.visibility = View.VISIBLE
            val mUpdateServerProgress = reveal_frame_layout!!.findViewById<View>(R.id.vDummy)

            // On API 21+ this uses the platform circular reveal; older versions use the
            // io.codetail backport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Circle centered at the top-right corner of the backdrop (x = its width, y = 0),
                // growing from radius 0 to the panel width. With a 1080 px backdrop and panel, it
                // grows from (1080, 0) to a radius of 1080.
                val anim = ViewAnimationUtils.createCircularReveal(
                        mUpdateServerProgress,
                        vFilterBack!!.width, 0,
                        0f, mRevealView!!.width.toFloat())

                mRevealView!!.visibility = View.VISIBLE
                reveal_frame_layout!!.visibility = View.VISIBLE
                anim.start()
                // Window.statusBarColor exists only from API 21, so older devices keep their
                // status bar color.
                requireActivity().window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.toolbar_light_red)
            } else {
                val anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                        mUpdateServerProgress,
                        vFilterBack!!.width, 0,
                        0f, mRevealView!!.width.toFloat())

                mRevealView!!.visibility = View.VISIBLE
                reveal_frame_layout!!.visibility = View.VISIBLE
                anim.start()

            }

        }else{
            hidden = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                val mUpdateServerProgress = reveal_frame_layout!!.findViewById<View>(R.id.vDummy)
                // The same circle runs in reverse, shrinking from the panel width to 0.
                val anim = ViewAnimationUtils.createCircularReveal(
                        mUpdateServerProgress,
                        vFilterBack!!.getWidth(), 0,
                        mRevealView!!.getWidth().toFloat(), 0f
                )

                // The views are hidden only when the shrink ends; hiding them first would cut off
                // the animation.
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        mRevealView!!.visibility = View.GONE
                        reveal_frame_layout!!.visibility = View.GONE
                        // Restores the status bar color set when the panel opened.
                        requireActivity().window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.toolbar_dark_blue)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                anim.start()
            } else {

                val mUpdateServerProgress = reveal_frame_layout!!.findViewById<View>(R.id.vDummy)
                val anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                        mUpdateServerProgress,
                        vFilterBack!!.getWidth(), 0,
                        mRevealView!!.getWidth().toFloat(), 0f
                )

                anim.addListener(object : io.codetail.animation.SupportAnimator.AnimatorListener {
                    override fun onAnimationStart() {

                    }

                    // The pre-21 path never changed the status bar color, so it only hides the
                    // views.
                    override fun onAnimationEnd() {
                        mRevealView!!.visibility = View.GONE
                        reveal_frame_layout!!.visibility = View.GONE
                    }

                    override fun onAnimationCancel() {

                    }

                    override fun onAnimationRepeat() {

                    }
                })
                anim.start()
            }

        }
    }

    /**
     * Recomputes the bay volume fields after every edit to the field it is attached to.
     */
    var volumeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {

            setBayVolumeFields()

        }
    }
    var partitionUnitInVol: Int = 3
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets this fragment add its own options-menu items.
        setHasOptionsMenu(true)

        // Expiry date and batch number fields, with their filters, are shown only for commercial
        // records.
        if (isCommercial) {
            view?.findViewById<TextView>(R.id.txtexpDate)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.expirefilterlyt)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.lyt_expiryDate)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.lytfilterBatchNo)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.lytpacketBatchNo)!!.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.headerToLytOut)!!.visibility = View.GONE
        // Operation types 1 and 2 hide the partition, transit, available volume and received
        // volume layouts; 2 also hides the packet properties. Type 5 shows the transfer layout.
        // Types 6 and 7 hide it. Other values keep the XML layout.
        when (storageOperationType) {
            1, 2 -> {
                view?.findViewById<LinearLayout>(R.id.lyt_PartitionType)!!.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.lytTransitBay)!!.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.lytAvailableVolume)!!.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.lytReceivedVol)!!.visibility = View.GONE
                view?.findViewById<TextView>(R.id.headerToLytOut)!!.visibility = View.GONE
                if (storageOperationType == 2)
                    view?.findViewById<LinearLayout>(R.id.packetProperty)!!.visibility = View.GONE
            }
            5 -> {
                view?.findViewById<LinearLayout>(R.id.transferLayout)!!.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.packetProperty)!!.visibility = View.GONE
            }
            6, 7 -> {
                view?.findViewById<LinearLayout>(R.id.transferLayout)!!.visibility = View.GONE
                view?.findViewById<TextView>(R.id.headerToLytOut)!!.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.packetProperty)!!.visibility = View.GONE
            }
        }
        init()

        // A record with a positive received volume or area counts as already saved. The screen
        // switches to update mode and is filled with the stored values.
        if (goodsReceviedReturn!!.recVolume > 0 || goodsReceviedReturn!!.receivedArea > 0) {
            isUpdate = true
            populateDetails()
        }
    }

}
