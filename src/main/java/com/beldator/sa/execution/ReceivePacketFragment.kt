/*
 * Runs one goods receive or return operation for a job. It lists candidate packets and lets the
 * user select them by tap, select-all or scan. On save it writes packet status, bay volumes,
 * storage volumes and storage allocations for the current storage operation type. Selection state
 * lives in two maps keyed by packet id: packetIDMappingMap holds every mapping shown as selected,
 * and newSelectedpacketMappingMap only those picked since the last save. The received-volume field
 * is the running total that selection changes and that setBayVolumeFields, validation and the save
 * all read. Lifecycle order matters: onAttach sets the app and preferences, onCreateView loads the
 * job, the saved record and both bays, and onViewCreated then runs init, which builds the spinners
 * and the list adapter.
 */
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
import android.graphics.Color
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.utils.convertAreaVolume
import com.beldator.sa.execution.utils.convertVolume
import java.util.Locale
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.db.Packet
import android.view.Menu
import android.view.MenuInflater
import java.text.SimpleDateFormat
import android.content.Intent
import com.beldator.sa.execution.db.PacketStatus
import android.animation.AnimatorListenerAdapter
import android.view.animation.AccelerateDecelerateInterpolator
import com.beldator.sa.execution.db.StorageAllocation
import io.codetail.animation.SupportAnimator
import com.beldator.sa.execution.utils.Utils.getRoundOffDecimalNum
import com.beldator.sa.execution.utils.Utils.getStorageUnitStr
import com.beldator.sa.execution.utils.Utils.getValueOrZero
import com.beldator.sa.execution.utils.Utils.getVolUnitInt


/**
 * Implements the adapter's Callbacks so the list asks isSelected for each row and reports taps
 * through onItemClick; both answer from packetIDMappingMap.
 */
class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {
    /**
     * Application object through which every data source used here is reached; set in onAttach and
     * null until then.
     */
    internal var mSurveyApp: SurveyApp? = null

    /**
     * Host activity that supplies jobId; onAttach casts the host directly, so the fragment can
     * only be attached to this activity type.
     */
    internal var mActivity: AddGoodRecRetBottomTabActivity? = null

    /**
     * Set from the arguments in onCreate. The -1 survives only when the fragment has no arguments
     * at all, because Bundle.getLong returns 0 for a missing key.
     */
    private var warehouseId: Long = -1

    /**
     * Id of the GoodsReceiveReturn record; it keys the mapping lookups, the reload after save, the
     * storage-volume rows and the summary screen.
     */
    private var goodsId: Long = -1

    /**
     * When true, onViewCreated reveals the expiry, batch and filter sections that are otherwise
     * left as the layout defines them.
     */
    private var isCommercial: Boolean = false

    private var receivedDate: String? = null

    private var job: Job? = null

    private var warehouse: MasterWarehouse? = null

    /**
     * Saved record for this operation, or an empty GoodsReceiveReturn when none exists. Its
     * recVolume and receivedArea are the previous values that bay and allocation updates back out,
     * and a positive value of either puts the screen into update mode.
     */
    private lateinit var goodsReceviedReturn: GoodsReceiveReturn

    /**
     * Source bay, loaded from transportFromBayId. The upper bay spinner only replaces it when
     * storageOperationType is 5, and the transfer save and allocation code treat it as the bay the
     * volume leaves.
     */
    private var firstPartition = Bay()

    /**
     * Target bay, loaded from bayId and then replaced by whatever the lower bay spinner selects,
     * or by an empty Bay when the name isn't found. Most volume checks, bay updates and allocation
     * changes use it.
     */
    private var secondPartition = Bay()

    var noOfPacketsInStorageArea: Long = 0

    /**
     * Every packet currently shown as selected, keyed by packet id: saved mappings loaded by
     * packetsList plus those added by taps or select-all. isSelected, isNotSaved and the
     * all-packets-selected checks in validation read its keys or size.
     */
    private val packetIDMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()

    /**
     * Only the mappings added since the last save. The save, the batch and the two date buttons
     * act on these keys, and the save inserts the ones whose id is still -1. packetsList rebuilds
     * the other two maps but leaves this one as it is.
     */
    private val newSelectedpacketMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()

    /**
     * Copy of the mappings loaded from the database on the last list rebuild.
     */
    private val existiantPacketMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()

    /**
     * Remaining volume computed by totalRemPktVolume: in currentVolumeUnit for types 1 and 3, and
     * in unit 3 for flat types 2 and 4. validation reuses it for types 2, 4 and 6.
     */
    var newupdate: Float = 0.0f

    /**
     * Unit-4 counterpart of newupdate, set only on the flat types 2 and 4 path. validation
     * compares the typed text with it rounded to two decimals.
     */
    var newOtherUpdate: Double = 0.0

    /**
     * Unit code the received-volume field is expressed in. init derives it from the job's storage
     * unit, and the unit spinner listener updates it after converting the field.
     */
    private var currentVolumeUnit: Int = 3

    /**
     * lateinit, assigned in setRecycleViewAdapter during init. onCreateOptionsMenu, onResume,
     * attach, refreshAdapter and the save all dereference it.
     */
    lateinit var adapter: ReceivePacketsAdapter

    /**
     * Received volume in currentVolumeUnit. Flat-volume jobs type it. For other jobs it is
     * disabled and filled by packet selection in onItemClick and select-all.
     */
    private var receivedVolume: EditText? = null

    /**
     * Received area in currentAreaUnit. On save it must be positive only for service type 7 jobs
     * whose storage unit is 1 or 2.
     */
    private var receivedArea: EditText? = null

    /**
     * Bay spinner for the source (first) partition, fed by bayOtherAdapter.
     */
    private var spinnerSubUperPartition: Spinner? = null

    /**
     * Bay spinner for the target (second) partition, fed by bayAdapter.
     */
    private var spinnerSubPartitions: Spinner? = null

    /**
     * Partition-type spinner whose choice reloads the source bay list through setSpinner(true,
     * ...).
     */
    private var spinnerLevelFiestPartition: Spinner? = null

    /**
     * Partition-type spinner whose choice reloads the target bay list through setSpinner(false,
     * ...).
     */
    private var spinnerLevelSecondPartition: Spinner? = null

    /**
     * Filter panel. It and its frame start GONE, and clickFilter shows or hides them with a
     * circular reveal.
     */
    private var mRevealView: LinearLayout? = null

    private var reveal_frame_layout: RevealFrameLayout? = null

    /**
     * Backdrop behind the filter panel. Tapping it toggles the panel, and its width is the x
     * origin of the reveal circle.
     */
    private var vFilterBack: View? = null

    private lateinit var spinnerVolUnit: Spinner

    /**
     * Unit code of the area field. The area spinner listener converts the field from this unit
     * before it is updated.
     */
    private var currentAreaUnit: Int = 1

    /**
     * Adapter of target bay names. populateDetails and attach look up positions in it by bay name.
     */
    private var bayAdapter: ArrayAdapter<String>? = null

    /**
     * Adapter of source bay names, used the same way for the upper bay spinner.
     */
    private var bayOtherAdapter: ArrayAdapter<String>? = null

    /**
     * Names loaded by the most recent setSpinner call, whichever spinner that was for. The save
     * stops for types other than 1 and 2 when it is empty.
     */
    private var bayNameList: ArrayList<String>? = null

    var totalVolumeOfPacket: Double = 0.0

    /**
     * Last partition type chosen in either type spinner.
     */
    private var partitionType = 0

    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, so changeFilterIcon checks
     * it before use.
     */
    private var menuFilter: MenuItem? = null

    /**
     * Null until the menu exists; packetsList updates its visibility through a safe call on each
     * rebuild.
     */
    private var menuSelectAll: MenuItem? = null

    /**
     * Set once a saved volume or area exists, or after a successful save.
     */
    var isUpdate: Boolean = false

    /**
     * True while the filter is applied. filter() returns the list untouched when it is false.
     */
    var isApply: Boolean = false

    /**
     * Select-all toggle, flipped at the end of every select-all press. When true, that press also
     * removes packets that are already mapped.
     */
    var isDeselection: Boolean = false

    /**
     * Whether the details card is expanded; it starts expanded.
     */
    var isExpent: Boolean = true

    /**
     * Filter panel state for clickFilter, true while collapsed. The panel opens only when this is
     * true and the panel view is GONE.
     */
    private var hidden: Boolean = true

    /**
     * Operation type from the arguments, 1 when absent. The code's comments call 1 storage, 2
     * retrieval, 3 placement, 5 transfer, 6 re-organise and 7 re-inspection. It selects the list
     * contents, the layout, the validation rules and the save path.
     */
    private var storageOperationType: Int = 0

    private var btnApply: Button? = null

    private var btnReset: Button? = null

    /**
     * Batch number used by the filter. It is separate from editTextPktsBatchNo, which is the value
     * written to packets.
     */
    private var edtPacketBatchNo: EditText? = null

    /**
     * Filter bounds. filter() reads them as dd/MM/yyyy and ignores any that is blank.
     */
    private var expireTo: DateButton? = null

    private var expireFrom: DateButton? = null

    private var expOutdateTo: DateButton? = null

    private var expOutdateFrom: DateButton? = null

    private var receivedTo: DateButton? = null

    private var receivedFrom: DateButton? = null

    /**
     * True when the job's storage unit is 1 or 2. In that case the area must be positive on save
     * for service type 7, and init presets the volume unit spinner.
     */
    private var isAreaMindatry: Boolean = false

    /**
     * This and the next two fields hold values the three add buttons write into the newly selected
     * packets. On save they also fill any packet whose own field is empty.
     */
    private var expiryDate: DateButton? = null

    private var btnExpectedOutDate: DateButton? = null

    private var editTextPktsBatchNo: EditText? = null

    /**
     * Last value produced by the volume unit conversion. While the field still shows it formatted,
     * the next conversion starts from this unrounded number.
     */
    var defaultVol: Double = 0.0

    /**
     * Area counterpart of defaultVol, used the same way by the area unit listener.
     */
    var defaultArea: Double = 0.0

    /**
     * "putaway_summary", "picklist_summary" or anything else ("" by default). It picks the title,
     * the filter menu, the list filter and the sign of the bay availability arithmetic, which
     * gives 0 in every other case.
     */
    private var summaryType: String? = null

    /**
     * Reads the launch arguments. Keys missing from a present Bundle come back as 0, false or the
     * defaults given here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            goodsId = it.getLong(GOODS_RECEIVE_ID)
            warehouseId = it.getLong(WAREHOUSE_ID)
            isCommercial = it.getBoolean(IS_COMMERCIAL, false)
            receivedDate = it.getString(RECEIVED_DATE, null)
            storageOperationType = it.getInt(STORAGE_TYPE, 1)
            summaryType = it.getString(SUMMARY_TYPE, "")
        }

    }

    /**
     * Runs before onCreateView, which needs mSurveyApp and pref. The safe cast leaves mSurveyApp
     * null if the application class differs, while the activity cast throws for any other host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSurveyApp = context.applicationContext as? SurveyApp
        mActivity = requireActivity() as AddGoodRecRetBottomTabActivity
        //get default setting
        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    }

    /**
     * Private preferences file, opened in onAttach and read in onCreateView.
     */
    private var pref: SharedPreferences? = null

    var defaultUnit = 3

    /**
     * Binds the views and wires the filter panel. It then loads the job, the saved record and both
     * bays before returning, so onViewCreated and init can use them.
     */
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

        receivedArea!!.filters = getOtherMaxInput()(12)

        spinnerSubUperPartition = view.findViewById(R.id.spinnerSubUperPartition)

        spinnerSubPartitions = view.findViewById(R.id.spinnerSubPartitions)

        spinnerLevelFiestPartition = view.findViewById(R.id.spinnerUperViewPartitionType)

        spinnerLevelSecondPartition = view.findViewById(R.id.spinnerPartitionType)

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

        // The panel starts collapsed, matching hidden = true.
        mRevealView!!.visibility = View.GONE
        reveal_frame_layout!!.visibility = View.GONE
        vFilterBack = view.findViewById<View>(R.id.vFilterBack)
        vFilterBack!!.setOnClickListener {
            clickFilter()
        }
        val listner=MyOnClickListner()
//Set button click
        btnApply!!.setOnClickListener(listner)
        btnReset!!.setOnClickListener(listner)
        //get the job
        job = mSurveyApp!!.mJobDataSource.getJob(mActivity!!.jobId)
        //default value of unit which user want to see
        defaultUnit = pref!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)

        noOfPacketsInStorageArea =
                mSurveyApp!!.mPacketDataSource.getNoOfPacketStoreInStorageOperation(mActivity!!.jobId)
        warehouse = mSurveyApp!!.mMasterWarehouseDataSource.getWarehouse(warehouseId)

        //get goodsReceiveReturn from goodsReceiveId
        goodsReceviedReturn = mSurveyApp!!.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)
                ?: GoodsReceiveReturn()

        //get first and Second partition
        firstPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.transportFromBayId)
                ?: Bay()
        secondPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.bayId) ?: Bay()

        // The title names the storage operation. Only the two summary types add a put-away or
        // pick-list prefix.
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
     * Handles the filter panel's Apply and Reset buttons. Both end with refreshAdapter, which runs
     * filter() again through packetsList.
     */
    private inner class MyOnClickListner : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnApply -> {
                    // Apply closes the panel, shows the applied-filter icon and rebuilds the list
                    // with the filter on.
                    isApply = true
                    clickFilter()
                    changeFilterIcon(false)
                    refreshAdapter()
                }
                R.id.btnReset -> {
                    // Reset blanks every filter field and turns the filter off but leaves the
                    // panel open, because it doesn't call clickFilter.
                    edtPacketBatchNo!!.setText("")
                    expireFrom!!.setText("")
                    expireTo!!.setText("")
                    expOutdateFrom!!.setText("")
                    expOutdateTo!!.setText("")
                    receivedFrom!!.setText("")
                    receivedTo!!.setText("")
                    isApply = false
                    changeFilterIcon(true)
                    refreshAdapter()
                }
            }
        }
    }

    /**
     * Refills the form from the saved record: the volume as two-decimal English text, the area
     * through plain toString, both unit spinners and, where possible, both bay spinners. It then
     * locks the partition and unit spinners so a saved operation keeps its bays and units, and
     * redraws the volume labels.
     */
    private fun populateDetails() {
        receivedVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", goodsReceviedReturn.recVolume))
        Utils.setValueInSpinner(Utils.getStorageUnitStr(context, goodsReceviedReturn.recVolumeUnit),
                spinnerVolUnit)
        receivedArea!!.setText(goodsReceviedReturn.receivedArea.toString())
        Utils.setValueInSpinner(Utils.getStorageUnitStr(context, goodsReceviedReturn.recvAreaUnit), view?.findViewById<Spinner>(R.id.spinnerAreaUnit))

        val bayOuter = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.transportFromBayId)
        val bayInner = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.bayId)

        // A bay id of 0 or less, as an empty Bay has, leaves the spinner alone. So does a name
        // missing from the adapter, for which getPosition returns -1.
        if (bayInner != null && bayInner.bayId > 0) {
            Utils.setValueInSpinner(Utils.getPartitionTypeStr(context, bayInner.partitionType),
                    spinnerLevelSecondPartition as Spinner)
            val indexUsingName = bayAdapter!!.getPosition(bayInner.name)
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
        setVisibilityForPartition(false)
        setBayVolumeFields()
        view!!.findViewById<AppCompatSpinner>(R.id.spinnerAreaUnit).isEnabled = false
        spinnerVolUnit.isEnabled = false
    }

    /**
     * Toggles the filter panel. Opening shows it and grows a circle centred at x = vFilterBack's
     * width, y = 0, from radius 0 to the panel's width. Closing runs the circle back to 0 and sets
     * the views GONE only when that animation ends.
     */
    private fun clickFilter(){
        if(mRevealView!!.visibility == View.GONE && hidden){
            hidden = false
            //expand then position
            mRevealView!!.visibility = View.VISIBLE
            reveal_frame_layout!!.visibility = View.VISIBLE
            val mUpdateServerProgress = reveal_frame_layout!!.findViewById<View>(R.id.vDummy)

            // Lollipop and later use the platform reveal and tint the status bar. Older versions
            // use the io.codetail reveal and leave the status bar alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                val anim = ViewAnimationUtils.createCircularReveal(
                        mUpdateServerProgress,
                        vFilterBack!!.width, 0,
                        0f, mRevealView!!.width.toFloat())

                mRevealView!!.visibility = View.VISIBLE
                reveal_frame_layout!!.visibility = View.VISIBLE
                anim.start()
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
                val anim = ViewAnimationUtils.createCircularReveal(
                        mUpdateServerProgress,
                        vFilterBack!!.getWidth(), 0,
                        mRevealView!!.getWidth().toFloat(), 0f
                )

                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // The views are hidden only here, so the shrinking circle stays visible while
                    // it runs; the status bar then returns to the dark colour.
                    override fun onAnimationEnd(animation: Animator) {
                        mRevealView!!.visibility = View.GONE
                        reveal_frame_layout!!.visibility = View.GONE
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

    var volumeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {

            setBayVolumeFields()

        }
    }

    /**
     * Volume unit of the target bay: 3 when its unit is 1, otherwise 4.
     * getSecondAvailableRecVolume and the target spinner reset it, and the save reads it just
     * after calling getSecondAvailableRecVolume so it matches the current bay.
     */
    var partitionUnitInVol: Int = 3

    /**
     * Shows or hides sections by the commercial flag and the operation type, then runs init. A
     * saved record with positive volume or area then refills the form, which has to wait until
     * init has built the bay adapters that populateDetails searches.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        if (isCommercial) {
            view?.findViewById<TextView>(R.id.txtexpDate)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.expirefilterlyt)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.lyt_expiryDate)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.lytfilterBatchNo)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.lytpacketBatchNo)!!.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.headerToLytOut)!!.visibility = View.GONE
        // Types 1 and 2 use no partition, so the partition, transit, available and received
        // sections are hidden, and type 2 also drops packet properties. Type 5 shows the transfer
        // section; 6 and 7 hide it.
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

        if (goodsReceviedReturn!!.recVolume > 0 || goodsReceviedReturn!!.receivedArea > 0) {
            isUpdate = true
            populateDetails()
        }
    }

    // Sets up the unit spinners, the area and volume fields, the save and scan buttons
    // and the expand/collapse arrow.
    private fun init() {
        // Storage units 1 and 2 are area units, 3 and 4 are volume units.
        if (job?.storageUnit!! == 1 || job?.storageUnit!! == 2) {
            // Area unit 1 pairs with volume unit 3 and area unit 2 with volume unit 4. The area
            // label turns red to mark it as required.
            currentAreaUnit = job?.storageUnit!!
            currentVolumeUnit = if (job?.storageUnit!! == 1) {
                3
            } else
                4
            isAreaMindatry = true
            requireView().findViewById<TextView>(R.id.areaText).setTextColor(Color.RED)
        } else if (job?.storageUnit!! == 3 || job?.storageUnit!! == 4) {
            // Volume-based job: the area unit follows the same pairing in reverse, and the area
            // row is hidden.
            currentVolumeUnit = job?.storageUnit!!
            currentAreaUnit = if (job?.storageUnit!! == 3) {
                1
            } else
                2
            isAreaMindatry = false
            requireView().findViewById<LinearLayout>(R.id.lytArea).visibility = View.GONE
        } else {
            // Any other storage unit keeps the field defaults (volume 3, area 1) and hides the
            // area row.
            requireView().findViewById<LinearLayout>(R.id.lytArea).visibility = View.GONE
        }




        // Both bay lists start with partition type 1, and the type spinners' listeners reload them
        // later for the chosen type. After these two calls bayNameList holds the target list.
        setSpinner(true, 1)
        setSpinner(false, 1)
        val spinnerListener = CustomOnItemSelectedListener()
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
                // updated below. While the field still shows defaultVol, defaultVol is the source
                // (so switching back and forth doesn't drift); otherwise the field text is.
                defaultVol =
                    (if (receivedVolume!!.text.toString() == String.format(Locale.ENGLISH, "%3.2f", defaultVol)) defaultVol else Utils.getValueOrZero(receivedVolume).toDouble()).convertVolume(
                        currentVolumeUnit,
                        Utils.getStorageUnitInt(context, spinnerVolUnit.selectedItem.toString())
                    )
                // Example of the source choice above: with defaultVol 2.8317 the field reads
                // "2.83", matches, and 2.8317 rather than 2.83 is converted. A result of 0 or less
                // blanks the field instead of showing 0.00.
                if (defaultVol > 0)
                    receivedVolume!!.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            defaultVol
                        )
                    )
                else
                    receivedVolume!!.setText("")
                // totalRemPktVolume then redraws the remaining-volume label in the new unit.
                currentVolumeUnit =
                    Utils.getStorageUnitInt(context, spinnerVolUnit.selectedItem.toString())
                totalRemPktVolume()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        requireView().findViewById<AppCompatSpinner>(R.id.spinnerAreaUnit).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Same conversion for area through convertAreaVolume, with the same defaultArea
                // source rule. Unlike the volume listener, it writes 0.00 for a zero result and
                // redraws no label.
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    defaultArea =
                        convertAreaVolume((if (receivedArea!!.text.toString() == String.format(Locale.ENGLISH, "%3.2f", defaultArea)) defaultArea else Utils.getValueOrZero(receivedArea).toDouble()),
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

        // Presets one unit spinner to the derived unit: the volume spinner when area is mandatory,
        // otherwise the area spinner. The resulting selection runs that spinner's conversion
        // listener.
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
        // The list is built only after the units are set, because building it redraws the volume
        // labels in currentVolumeUnit.
        setRecycleViewAdapter()
        // Flat-volume jobs type the received volume. Otherwise the field is locked and moves only
        // with packet selection.
        receivedVolume!!.isEnabled = job!!.isFlatVolFlag == 1
        // Each add button stamps its value onto the packets picked since the last save and writes
        // each packet back at once. Saved mappings are not touched, and with nothing newly
        // selected the button does nothing and shows no message.
        requireView().findViewById<Button>(R.id.add_bth_no).setOnClickListener {
            if (newSelectedpacketMappingMap.size > 0) {
                val packets =
                    mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                packets.forEach {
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
        // Each scan button starts the scanner with a callback bound to this fragment, one per
        // target: packet, target bay and source bay.
        requireView().findViewById<FloatingActionButton>(R.id.btnScan).setOnClickListener {
            Utils.useScannerDevice(
                requireActivity(),
                ReceivePacketGoodsScanCallback(this@ReceivePacketFragment),
                0,
                false
            )
        }
        requireView().findViewById<AppCompatImageButton>(R.id.ibScanPartitionTo)
            .setOnClickListener {
                Utils.useScannerDevice(
                    requireActivity(),
                    ReceivePacketPartitionToScanCallback(this@ReceivePacketFragment),
                    0,
                    false
                )
            }

        requireView().findViewById<AppCompatImageButton>(R.id.ibScanPartitionFrom)
            .setOnClickListener {
                Utils.useScannerDevice(
                    requireActivity(),
                    ReceivePacketPartitionFromScanCallback(this@ReceivePacketFragment),
                    0,
                    false
                )
            }

        // Toggles the details card. The arrow icon is chosen from the state before the flip, so a
        // card that is expanding gets the "less" arrow.
        requireView().findViewById<AppCompatTextView?>(R.id.expnd_colps_arw)!!.setOnClickListener {
            if (!isExpent) {
                Utils.expand(requireView().findViewById(R.id.cardViewWithoutArrow))
            } else {
                Utils.collapse(requireView().findViewById(R.id.cardViewWithoutArrow))
            }
            requireView().findViewById<AppCompatTextView?>(R.id.expnd_colps_arw)!!
                .setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, if (!isExpent) R.drawable.ic_expand_less_black_24dp
                    else R.drawable.ic_expand_more_black_24dp, 0
                )
            isExpent = !isExpent
        }
    }

    /**
     * Enables or disables, rather than hides, the two partition-type spinners and the two bay
     * spinners. populateDetails and a successful save pass false.
     */
    private fun setVisibilityForPartition(show: Boolean) {
        view!!.findViewById<AppCompatSpinner>(R.id.spinnerPartitionType).isEnabled = show
        spinnerSubPartitions!!.isEnabled = show
        view!!.findViewById<AppCompatSpinner>(R.id.spinnerUperViewPartitionType).isEnabled = show
        spinnerSubUperPartition!!.isEnabled = show
    }

    /**
     * Clears both entry fields, then builds the adapter from packetsList. That also rebuilds the
     * selection maps and redraws the volume labels from the now empty fields.
     */
    private fun setRecycleViewAdapter() {
        reSetAreaVolEditText()
        adapter = ReceivePacketsAdapter(requireActivity(), packetsList, this)
        view!!.findViewById<RecyclerView>(R.id.listGoodsReceived).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.listGoodsReceived).addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        view!!.findViewById<RecyclerView>(R.id.listGoodsReceived).adapter = adapter
    }

    /**
     * Rebuilds the list on every read, with side effects. It clears and refills packetIDMappingMap
     * and existiantPacketMappingMap from the saved mappings, toggles the scan button and the
     * select-all item, and redraws the volume labels. Mapped packets come first, then the
     * candidates for the operation type, and the pick-list filter runs last.
     */
    internal val packetsList: ArrayList<Packet>
        get() {

            val list: ArrayList<Packet> = arrayListOf()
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

            // Packets already mapped to this record for the relevant bay come first, and their
            // mappings seed both maps so those rows show as selected.
            list.addAll(mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(mapping.keys.toLongArray()))
            for (map in mapping) {
                packetIDMappingMap[map.key] = map.value
                existiantPacketMappingMap[map.key] = map.value
            }
            val packets: ArrayList<Packet>
            // Candidate packets by type: 1 and 3 from the job's direct receive set, 2 and 4 from
            // the transit-area ids, 5 from the source bay, 6 and 7 from the target bay. Any other
            // type adds none.
            packets = when (this.storageOperationType) {
                1, 3 -> mSurveyApp!!.mPacketDataSource.getAllPacketsForGoodsReceivedAndPutAwayDirect(mActivity!!.jobId)
                2, 4 -> mSurveyApp!!.mPacketDataSource.getAllPacketsFromTransitArea(mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getPacketIdsForList(warehouseId, mActivity!!.jobId))
                5 -> mSurveyApp!!.mPacketDataSource.getAllPacketsForPutAwayTransfer(mActivity!!.jobId, firstPartition.bayId)
                6, 7 -> mSurveyApp!!.mPacketDataSource.getAllPacketsForPickListTransit(mActivity!!.jobId, secondPartition.bayId)
                else -> arrayListOf()
            }

            list.addAll(packets)
            // The scan button shows if at least one packet, mapped or candidate, has a non-blank
            // scan id. This is checked before filtering, so a packet the filter later drops still
            // counts.
            var requiredScanCode = false
            for (packet in list) {
                if (!packet.packetScanId.isNullOrBlank()) {
                    requiredScanCode = true
                }
            }
            if (summaryType == "picklist_summary") {
                val filterItems = filter(list)
                list.clear()
                list.addAll(filterItems)
            }
            view!!.findViewById<FloatingActionButton>(R.id.btnScan).visibility =
                    if (requiredScanCode) View.VISIBLE else View.GONE
            menuSelectAll?.setVisible(list.size > 0)
            setBayVolumeFields()
            return list
        }

    // Keeps only the packets matching every non-blank filter field; blank fields are ignored.
    private fun filter(list: ArrayList<Packet>): ArrayList<Packet> {
        val packetList = arrayListOf<Packet>()

        val batch= edtPacketBatchNo!!.text.toString()
        val expFrom=expireFrom!!.text.toString()
        val expTo=expireTo!!.text.toString()
        val expOutFrom=expOutdateFrom!!.text.toString()
        val expOutTo=expOutdateTo!!.text.toString()
        val rcvFrom=receivedFrom!!.text.toString()
        val rcvTo=receivedTo!!.text.toString()


        // With the filter off the list is returned as is. Each nested if passes when its field is
        // blank or the packet matches, and a packet whose own value is null or empty fails any
        // bound that is set. Example: batch "b7" keeps a packet with batchNo "B7", since case is
        // ignored, and drops one with no batch.
        if(isApply)
        {
            // Date bounds are inclusive at both ends, so a packet dated exactly on a bound is
            // kept.
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            list.forEach { item->
                if(!(batch.isNotBlank() && !(!item.batchNo.isNullOrEmpty() && item.batchNo.equals(batch,true))))
                    if(!(expFrom.isNotBlank() && !(!item.expiryDate.isNullOrEmpty() && (dateFormat.parse(item.expiryDate!!)) >=(dateFormat.parse( expFrom) ))))
                        if(!(expTo.isNotBlank() && !(!item.expiryDate.isNullOrEmpty() && (dateFormat.parse(item.expiryDate!!))  <=(dateFormat.parse( expTo) ))))
                            if(!(expOutFrom.isNotBlank() && !(!item.expectedOutDate.isNullOrEmpty() && (dateFormat.parse(item.expectedOutDate!!)) >=(dateFormat.parse( expOutFrom) ))))
                                if(!(expOutTo.isNotBlank() && !(!item.expectedOutDate.isNullOrEmpty() && (dateFormat.parse(item.expectedOutDate!!)) <=(dateFormat.parse( expOutTo) ))))
                                    if(!(rcvFrom.isNotBlank() && !(!item.receivedDate.isNullOrEmpty() && (dateFormat.parse(item.receivedDate!!)) >=(dateFormat.parse( rcvFrom) ))))
                                        if(!(rcvTo.isNotBlank() && !(!item.receivedDate.isNullOrEmpty() && (dateFormat.parse(item.receivedDate!!))  <=(dateFormat.parse( rcvTo) ))))
                                        {
                                            packetList.add(item)
                                        }
                }
        }else{
            packetList.addAll(list)
        }


        return packetList
    }

    /**
     * The filter item shows only for pick-list summaries. Select-all shows only when the adapter
     * has rows, and packetsList updates it on later rebuilds.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.create_packet_menu, menu)
        menuSelectAll = menu.findItem(R.id.menuSelectAll)
        menuFilter = menu.findItem(R.id.menuFilter)

        menuFilter!!.isVisible = summaryType=="picklist_summary"
        menuSelectAll!!.isVisible = adapter.itemCount > 0

    }

    /**
     * Filter toggles the panel, save validates and writes the operation, select-all toggles bulk
     * selection and summary opens the job summary. A failed save check returns false after a
     * message; every other path falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuFilter -> {
                clickFilter()
            }
            // Save runs its checks in a fixed order, and each one stops with a message. The order
            // is: different source and target, positive volume (and area where required), a
            // non-empty bay list, at least one new selection, validationCheck with no extra
            // packet, then validation.
            R.id.menuSave -> {
                // for a transfer, FROM and TO partitions can't be the same
                if (storageOperationType == 5) {
                    // Source and target are compared by the bay name shown in each spinner.
                    if (spinnerSubUperPartition!!.selectedItem.toString() == spinnerSubPartitions!!.selectedItem.toString()) {
                        Utils.showMsg(requireActivity(), R.string.cant_transfer_pkt_same_position)
                        return false
                    }
                }
                // volume validation
                if (job!!.jobEnquiry!!.service_type==7){
                    // A value of 0 or less stops the save. For service type 7 the area must also
                    // be positive, but only when isAreaMindatry is set; other service types check
                    // volume alone.
                    if (Utils.getValueOrZero(receivedVolume) <= 0) {
                        Utils.showMsg(requireActivity(), R.string.create_failed_toast)
                        return false
                    }
                    if(isAreaMindatry) {
                        if (Utils.getValueOrZero(receivedArea) <= 0){
                            Utils.showMsg(requireActivity(), R.string.create_failed_toast)
                            return false
                        }
                    }
                }else{
                    if (Utils.getValueOrZero(receivedVolume) <= 0) {
                        Utils.showMsg(requireActivity(), R.string.create_failed_toast)
                        return false
                    }
                }

                if (storageOperationType != 2 && storageOperationType != 1) { // storage and retrieval need no partition
                    if (bayNameList!!.size <= 0) {
                        Utils.showMsg(requireActivity(), R.string.must_be_select_partition)
                        return false
                    }
                }

                // Saved mappings alone are not enough; at least one packet must have been picked
                // since the last save.
                if (newSelectedpacketMappingMap.size <= 0) {
                    Utils.showMsg(requireActivity(), R.string.please_select_pkt)
                    return false
                }
                // A total of 0.0 checks the typed entry as it stands, with no extra packet added.
                if (!validationCheck(0.0, storageOperationType, false)) {
                    return false
                }
                if (!validation()) {
                    return false
                }
                when (storageOperationType) {
                    // Storage: packets get any missing expiry date, out date and batch from the
                    // form, the record's in date, blocked status, no bay (-1) and the received
                    // flag.
                    1 -> {
                        // Storage
                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.receivedDate = goodsReceviedReturn.inDate
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.bayId = -1
                            it.isGoodReceived = 1
                            it.storageOperationType = 1
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                        // Flat jobs also move the job's received total by the difference between
                        // the new entry and the previously saved one, both in the job's volume
                        // unit. Example: total 50, saved 10, entered 15 gives 55.
                        if (job!!.isFlatVolFlag == 1) {
                            val currentMappedVol = mSurveyApp!!.mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                            val mappedVol = goodsReceviedReturn.recVolume
                            val mappedVolUnitInt = goodsReceviedReturn.recVolumeUnit
                            val mappedVolUnitString = job!!.volUnit
                            val mappedVolInVol = convertVolume(mappedVol, mappedVolUnitInt, Utils.getVolUnitInt(activity, mappedVolUnitString ?: ""))
                            val currentEnteredVol = Utils.getValueOrZero(receivedVolume).toDouble()
                            val enteredunitInt = currentVolumeUnit
                            val enteredVolUnitString = job!!.volUnit
                            val enteredInVol = convertVolume(currentEnteredVol, enteredunitInt, Utils.getVolUnitInt(activity, enteredVolUnitString ?: ""))
                            val balanceVol = (currentMappedVol + enteredInVol) - mappedVolInVol
                            mSurveyApp!!.mJobDataSource.updateGoodsRecevedReturnVol(job!!.id, balanceVol.toFloat())

                            // The storage-volume row for this job and record holds the entry
                            // converted to unit 3. A row without a positive id is filled in as
                            // type 1 before createOrUpdate.
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 1 // Storage
                                storageVolume.wareHouseID = warehouseId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }
                    }
                    // Retrieval: like storage, but packets are flagged as returned, take the
                    // record's out date and are tied to the target bay.
                    2 -> {
                        // Retrieval
                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.isGoodReturn=1
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.storageOperationType = 2
                            it.returnDate=goodsReceviedReturn.outDate
                            it.bayId = secondPartition.bayId
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }
                        if (job!!.isFlatVolFlag == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 2 // Retrieval
                                storageVolume.wareHouseID = warehouseId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }
                    }
                    // Placement: the target bay's volume becomes the available figure from
                    // getSecondAvailableRecVolume, converted into the bay's unit. That call also
                    // sets partitionUnitInVol, which is why partitionUnitInVol is read on the
                    // following line and not before.
                    3 -> {
                        // Placement into selected partition

                        if (job!!.isFlatVolFlag == 0) {
                            val volInDouble = getSecondAvailableRecVolume().first
                            val volUnitInt = currentVolumeUnit
                            val volUnitPartitionInt = partitionUnitInVol
                            val volume = convertVolume(volInDouble, volUnitInt, volUnitPartitionInt)

                            val partitionFinalVolume = volume
                            // The second figure stored for the bay is volume divided by its
                            // maxheight. Outside the two summary types getSecondAvailableRecVolume
                            // returns 0, and that 0 is what gets written.
                            val partitionArea = secondPartition.maxheight
                            val partitionAreaVolume = partitionFinalVolume / partitionArea
                            mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, partitionFinalVolume.toFloat(), partitionAreaVolume.toFloat())

                        } else { // Flatted
                            // Flat jobs do the same bay update and also adjust the job total and
                            // the storage-volume row; here that row also records the target bay.
                            val volInDouble = getSecondAvailableRecVolume().first
                            val volUnitInt = currentVolumeUnit
                            val volUnitPartitionInt = partitionUnitInVol
                            val volume = convertVolume(volInDouble, volUnitInt, volUnitPartitionInt)

                            val partitionFinalVolume = volume
                            val partitionArea = secondPartition.maxheight
                            val partitionAreaVolume = partitionFinalVolume / partitionArea
                            mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, partitionFinalVolume.toFloat(), partitionAreaVolume.toFloat())

                            // update the job's received/returned volume
                            val currentMappedVol = mSurveyApp!!.mJobDataSource.getGoodsRecevedReturnVol(job!!.id)
                            val mappedVol = goodsReceviedReturn.recVolume
                            val mappedVolUnitInt = goodsReceviedReturn.recVolumeUnit
                            val mappedVolUnitString = job!!.volUnit
                            val mappedVolInVol = convertVolume(mappedVol, mappedVolUnitInt, Utils.getVolUnitInt(activity, mappedVolUnitString ?: ""))
                            val currentEnteredVol = Utils.getValueOrZero(receivedVolume).toDouble()
                            val enteredunitInt = currentVolumeUnit
                            val enteredVolUnitString = job!!.volUnit
                            val enteredInVol = convertVolume(currentEnteredVol, enteredunitInt, Utils.getVolUnitInt(activity, enteredVolUnitString ?: ""))
                            val balanceVol = (currentMappedVol + enteredInVol) - mappedVolInVol
                            mSurveyApp!!.mJobDataSource.updateGoodsRecevedReturnVol(job!!.id, balanceVol.toFloat())

                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 3 // Placement
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)

                        }

                        // Packets are written after the bay. They get missing fields from the
                        // form, the in date, blocked status and the target bay.
                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.receivedDate = goodsReceviedReturn.inDate
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.bayId = secondPartition.bayId
                            it.storageOperationType = 3
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }
                    }
                    // Type 4 updates the target bay for every job but the storage-volume row only
                    // for flat jobs. Packets get missing fields from the form and move to the
                    // target bay, with no date stamped.
                    4 -> {
                        val volInDouble = getSecondAvailableRecVolume().first
                        val volUnitInt = currentVolumeUnit
                        val volUnitPartitionInt = partitionUnitInVol
                        val volume = convertVolume(volInDouble, volUnitInt, volUnitPartitionInt).toFloat()
                        val areaVolumeInDouble = volume / secondPartition.maxheight
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, volume, areaVolumeInDouble)


                        if (job!!.isFlatVolFlag == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 4
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.bayId = secondPartition.bayId
                            it.storageOperationType = 4
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }
                    }
                    5 -> {
                        // Transfer to selected partition

                        // Job Level | No Volume
                        // Bay Level | Available Volume
                        // Packet Level | Bay ID, Block Status
                        var fromVolInRecUnit = convertVolume(goodsReceviedReturn.recVolume, goodsReceviedReturn.recVolumeUnit, partitionUnitInVol)
                        // Target bay: the previous entry is added back and the new entry taken
                        // off, all in partitionUnitInVol. Example: available 100, previous 20, new
                        // 30 gives 90.
                        val currentRecVol = secondPartition.availableVolume.toDouble() + fromVolInRecUnit - convertVolume(Utils.getValueOrZero(receivedVolume).toDouble(), currentVolumeUnit, partitionUnitInVol)
                        val availableVolume = currentRecVol.toFloat()
                        val partitionerCalculatedAreaVolume = (availableVolume / secondPartition.maxheight)
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, availableVolume, partitionerCalculatedAreaVolume)

                        val descartes = firstPartition.unit == 1
                        val volInInt = if (descartes) {
                            3
                        } else {
                            4
                        }
                        // The source bay is reversed: it loses the earlier volume and regains the
                        // entered one. Here both volumes are converted to unit 3 when the
                        // source bay's unit is 1 and to unit 4 otherwise, not to
                        // partitionUnitInVol. For example, 100 minus 20 plus 30 gives 110.
                        val currentAvailableVol = firstPartition.availableVolume.toDouble() - convertVolume(goodsReceviedReturn.recVolume, goodsReceviedReturn.recVolumeUnit, volInInt) + convertVolume(Utils.getValueOrZero(receivedVolume).toDouble(), currentVolumeUnit, volInInt)
                        val fromAvailableVolume = currentAvailableVol.toFloat()
                        val fromPartitionerCalculatedAreaVolume = (fromAvailableVolume / firstPartition.maxheight)
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(firstPartition, fromAvailableVolume, fromPartitionerCalculatedAreaVolume)


                        // Job & Storage Volume table doesn't update [Storage Opearation type 5]

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        // Transferred packets change only bay, status and type; their dates and
                        // batch stay as they were. No job or storage-volume update follows.
                        packetList.map {
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.bayId = secondPartition.bayId
                            it.storageOperationType = 5
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                    }
                    // Re-organise: the target bay is updated as in placement. Packets then get
                    // form defaults, the record's out date and the target bay, and flat jobs write
                    // the storage-volume row as type 6.
                    6 -> {
                        // Re-organise in selected partition

                        val volInDouble = getSecondAvailableRecVolume().first
                        val volUnitInt = currentVolumeUnit
                        val volUnitPartitionInt = partitionUnitInVol
                        val volume = convertVolume(volInDouble, volUnitInt, volUnitPartitionInt).toFloat()
                        val areaVolumeInDouble = volume / secondPartition.maxheight

                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, volume, areaVolumeInDouble)

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.storageOperationType = 6
                            it.returnDate=goodsReceviedReturn.outDate
                            it.bayId = secondPartition.bayId
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                        if (job!!.isFlatVolFlag == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 6
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }
                    }
                    // Re-inspection converts the available figure with convertAreaVolume instead
                    // of convertVolume, and leaves the packets with no bay (-1).
                    7 -> {
                        // Re-Inspection

                        val volInDouble = getSecondAvailableRecVolume().first //area vol
                        val volUnitInt = currentVolumeUnit
                        val volUnitPartitionInt = partitionUnitInVol
                        val volume = convertAreaVolume(volInDouble, volUnitInt, volUnitPartitionInt).toFloat()
                        val areaVolumeInDouble = volume / secondPartition.maxheight
                        mSurveyApp!!.mBayDataSource.updateBayVolumeArea(secondPartition, volume, areaVolumeInDouble)

                        val packetList = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(newSelectedpacketMappingMap.keys.toLongArray())
                        packetList.map {
                            it.expiryDate = if (it.expiryDate.isNullOrEmpty()) expiryDate!!.text.toString() else it.expiryDate
                            it.expectedOutDate = if (it.expectedOutDate.isNullOrEmpty()) btnExpectedOutDate!!.text.toString() else it.expectedOutDate
                            it.batchNo = if (it.batchNo.isNullOrEmpty()) editTextPktsBatchNo!!.text.toString() else it.batchNo
                            it.remoteStatus = PacketStatus.Blocked.value
                            it.storageOperationType = 7
                            it.bayId = -1
                            mSurveyApp!!.mPacketDataSource.updatePacketGoodsReceivedReturnOperation(it)
                        }

                        if (job!!.isFlatVolFlag == 1) {
                            val storageVolume = mSurveyApp!!.mStorageVolumeDataSource.getByJobAndStorageType(job!!.id, goodsId)
                            val volInInt = Utils.getValueOrZero(receivedVolume).toDouble()
                            val volUnitInt = currentVolumeUnit
                            val volInCFT = convertVolume(volInInt, volUnitInt, 3).toFloat()
                            if (storageVolume.id > 0) {
                                storageVolume.cftStorageVol = volInCFT
                            } else {
                                storageVolume.jobId = job!!.id
                                storageVolume.goodsReceiveReturnID = goodsId
                                storageVolume.cftStorageVol = volInCFT
                                storageVolume.storageType = 7
                                storageVolume.wareHouseID = warehouseId
                                storageVolume.partitionId = secondPartition.bayId
                            }
                            mSurveyApp!!.mStorageVolumeDataSource.createOrUpdate(storageVolume)
                        }

                    }
                }

                // Store the selected mappings that are not saved yet
                newSelectedpacketMappingMap.forEach {
                    val mappingId = it.key
                    val mappingData = it.value
                    // Only unsaved mappings, whose id is still -1, are inserted; stored ones are
                    // left alone.
                    if (mappingData.id == -1L) {
                        mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.createMapping(it.value)
                    }
                }

                // Update the good received return table with vol and area vol

                val goodsReceiveReturnId = goodsId
                // The record receives the target bay, the entry in both units and a source bay for
                // transfers only; other types pass 0.
                val tobayId = secondPartition.bayId
                val updatedVol = Utils.getValueOrZero(receivedVolume)
                val updatedAreaVol = Utils.getValueOrZero(receivedArea)
                val currentVolUnit = currentVolumeUnit
                val currentAreaUnit = this.currentAreaUnit
                val fromBayId =  if(storageOperationType == 5) firstPartition.bayId else 0L

                mSurveyApp!!.mGoodsReceiveReturnDataSource.updateGoodReceivedReturnVolAndUnit(goodsReceiveReturnId, updatedVol, updatedAreaVol, currentVolUnit, currentAreaUnit, tobayId,fromBayId)

                // This must run before the reload below, because storageAllocationOperation reads
                // the previous recVolume from the in-memory record to back it out.
                storageAllocationOperation()

                // Reloading makes the value just saved the previous value for the next save, and
                // picks up the bays as the updates above left them.
                goodsReceviedReturn = mSurveyApp!!.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId) ?: GoodsReceiveReturn()
                firstPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.transportFromBayId) ?: Bay()
                secondPartition = mSurveyApp!!.mBayDataSource.getBay(goodsReceviedReturn.bayId) ?: Bay()

                // Clearing first means refreshAdapter shows only stored mappings as selected.
                newSelectedpacketMappingMap.clear()
                refreshAdapter()
                adapter.notifyDataSetChanged()
                // after succussful insertion
                setVisibilityForPartition(false)
                isUpdate = true
                newSelectedpacketMappingMap.clear()
                Utils.showMsg(requireActivity(), R.string.saved)
            }
            // Toggles bulk selection over the adapter rows, skipping blocked packets, and adds or
            // subtracts their rounded volumes in currentVolumeUnit. With isDeselection false,
            // mapped packets are left alone and unmapped ones are added. With it true, mapped ones
            // are removed and unmapped ones are still added. Example: field 0 and two free packets
            // of 10 and 5 give 15.00.
            R.id.menuSelectAll -> {
                var selectedArea = 0.0
                for (it in adapter.mList) {
                    if (it.remoteStatus == PacketStatus.Blocked.value) {  // Skip blocked packet
                        continue
                    }
                    // Remove packet mapping
                    if (packetIDMappingMap.containsKey(it.id)) {
                        if (isDeselection) {
                            removePacketForMapping(it)
                            val areaVolInCurrentUnit = it.netVol.toDouble()
                            val areaVolInVol = areaVolInCurrentUnit
                            val areaVolInCurrentVol = convertVolume(areaVolInVol, it.netVolUnit, currentVolumeUnit)
                            selectedArea -= Utils.getRoundOffDecimalNum(areaVolInCurrentVol)
                        }
                        continue
                    } else {
                        // Stop at the first unlocked packet that can't be added
                        if (!addPacketInMapping(it, true) && it.isLocked == 0) {
                            break
                        }
                    }
                    // Locked packets were refused by addPacketInMapping, which showed a message,
                    // and they add no volume.
                    if (it.isLocked == 1) {
                        continue
                    }
                    val areaVolInCurrentUnit = it.netVol.toDouble()
                    val areaVolInVol = areaVolInCurrentUnit
                    val areaVolInCurrentVol = convertVolume(areaVolInVol, it.netVolUnit, currentVolumeUnit)
                    selectedArea += Utils.getRoundOffDecimalNum(areaVolInCurrentVol)
                }
                // The sum is added to what the field already held, so earlier selections keep
                // their share.
                val volume = Utils.getValueOrZero(receivedVolume) + selectedArea.toFloat()
                receivedVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", volume))
                setBayVolumeFields()
                adapter.notifyDataSetChanged()
                isDeselection = !isDeselection
            }
            // Opens the job summary with the job id, the record id, the record's own storage type
            // and the summary type.
            R.id.menuSummary -> {
                val intent = Intent(requireActivity(), JobSummaryActivity::class.java)
                intent.putExtra("id", mActivity!!.jobId)
                intent.putExtra("goodsId", goodsReceviedReturn.id)
                intent.putExtra("storageOpearationType", goodsReceviedReturn.storageOpearationType)
                intent.putExtra("summary_type", summaryType)
                requireActivity().startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Volume unit codes used by storageAllocationOperation: bay unit 1 maps to 3, and any other
     * bay unit maps to 4.
     */
    private val UNIT_CFT = 3

    private val UNIT_CBM = 4

    /**
     * Moves the job's allocation for the target bay, and for transfers also the source bay, by the
     * change from the previously saved volume to the new entry. Each amount is converted to that
     * bay's unit first. A target with no stored allocation gets a new one holding just the new
     * entry.
     */
    private fun storageAllocationOperation() {
        val secondStorageAllocation = mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
            mActivity!!.jobId,
            secondPartition.bayId
        )
        // Only transfers look up the source allocation. Other types get a blank StorageAllocation
        // that nothing below reads or saves.
        val firstStorageAllocation = if (storageOperationType == 5) {
            mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
                mActivity!!.jobId,
                firstPartition.bayId
            )
        } else {
            StorageAllocation()
        }
        var volUnit = if (secondPartition.unit == 1) {
            UNIT_CFT
        } else {
            UNIT_CBM
        }
        if (secondStorageAllocation.id > 0) {
            val secondVolume: Float = secondStorageAllocation.storageVol
            val recAvailableVolInCFT: Double = convertVolume(
                goodsReceviedReturn.recVolume,
                goodsReceviedReturn.recVolumeUnit, volUnit
            )
            val addPacketVolumeInCFT: Double = convertVolume(
                Utils.getValueOrZero(receivedVolume).toDouble(),
                currentVolumeUnit, volUnit
            )
            var newSecondVolume = 0.0
            // Types 3, 4 and 5 replace the previously received volume with the new one;
            // types 6 and 7 do the reverse.
            when (storageOperationType) {
                // Example: stored 40, previous 10 and new 25 give 55 for types 3 to 5 and 25 for
                // types 6 and 7.
                3, 4, 5 -> newSecondVolume =
                    secondVolume.toDouble() - recAvailableVolInCFT + addPacketVolumeInCFT
                6, 7 -> newSecondVolume =
                    secondVolume.toDouble() + recAvailableVolInCFT - addPacketVolumeInCFT
            }
            secondStorageAllocation.storageVol = newSecondVolume.toFloat()
            mSurveyApp!!.mStorageAllocationDataSource.createOrUpdate(secondStorageAllocation)
        } else {
            createNewStorageAllocation(
                secondStorageAllocation, convertVolume(
                    Utils.getValueOrZero(receivedVolume).toDouble(),
                    currentVolumeUnit, volUnit
                ).toFloat()
            )
        }
        if (storageOperationType == 5) {
            volUnit = if (firstPartition.unit == 1) {
                UNIT_CFT
            } else {
                UNIT_CBM
            }
            val firstVolume: Float = firstStorageAllocation.storageVol
            val recAvailableVolInCFT: Double = convertVolume(
                goodsReceviedReturn.recVolume,
                goodsReceviedReturn.recVolumeUnit, volUnit
            )
            val addPacketVolumeInCFT: Double = convertVolume(
                Utils.getValueOrZero(receivedVolume).toDouble(),
                currentVolumeUnit, volUnit
            )
            // The source moves the opposite way to the target. With stored 40, previous 10 and new
            // 25 it becomes 25. A source without a positive id starts from the looked-up object's
            // storageVol and is saved against the source bay.
            val newFirstVolume = firstVolume.toDouble() + recAvailableVolInCFT - addPacketVolumeInCFT
            if (firstStorageAllocation.id > 0) {
                firstStorageAllocation.storageVol = newFirstVolume.toFloat()
                mSurveyApp!!.mStorageAllocationDataSource.createOrUpdate(firstStorageAllocation)
            } else {
                firstStorageAllocation.storageVol = newFirstVolume.toFloat()
                firstStorageAllocation.jobId = mActivity!!.jobId
                firstStorageAllocation.wareHouseId = warehouseId
                firstStorageAllocation.partitionId = firstPartition.bayId
                mSurveyApp!!.mStorageAllocationDataSource.createOrUpdate(firstStorageAllocation)
            }
        }
    }

    /**
     * Fills an allocation for this job, warehouse and target bay and saves it. The bay is
     * secondPartition whatever the caller passes in.
     */
    fun createNewStorageAllocation(
        storageAllocation: StorageAllocation,
        volume: Float
    ) {
        storageAllocation.storageVol = volume
        storageAllocation.jobId = mActivity!!.jobId
        storageAllocation.wareHouseId = warehouseId
        storageAllocation.partitionId = secondPartition.bayId
        mSurveyApp!!.mStorageAllocationDataSource.createOrUpdate(storageAllocation)
    }

    /**
     * true shows the plain icon and false the applied-filter icon. Nothing happens until the menu
     * exists.
     */
    private fun changeFilterIcon(isNotApplied: Boolean) {
        val filterIcon: Int = if (!isNotApplied) {
            R.drawable.ic_filter_applied
        } else {
            R.drawable.ic_filter
        }
        if (menuFilter != null) {
            menuFilter!!.icon =
                ContextCompat.getDrawable(requireActivity(), filterIcon)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request SECONT_PARTITION scans a bay for the first spinner and FIRST_PARTITION for the
        // upper spinner. Other results are ignored.
        if (requestCode == SECONT_PARTITION || requestCode == FIRST_PARTITION) {
            val qrResult = data?.getStringExtra("SCAN_RESULT")
            attach(qrResult, requestCode)
        }
    }

    /**
     * Selects the scanned bay in the target spinner for SECONT_PARTITION and in the source spinner
     * otherwise. A null or blank result, an unknown scan id, or a name not in the list ends with a
     * toast or with nothing; any exception shows a generic error. The adapter is notified only on
     * paths that don't return early.
     */
    fun attach(qrResult: String?, requestCode: Int) {
        try {
            if (qrResult.isNullOrBlank()) {
                Toast.makeText(
                    requireContext(),
                    R.string.label_not_found_error,
                    Toast.LENGTH_LONG
                ).show()
                return
            } else if (qrResult.isEmpty()) {
                Toast.makeText(
                    requireContext(),
                    R.string.invalid_label,
                    Toast.LENGTH_LONG
                ).show()
                return
            } else {
                val bay: Bay? = mSurveyApp!!.mBayDataSource.getBayByScanId(qrResult)
                if (bay != null) {
                    if (requestCode == SECONT_PARTITION) {
                        val spinnerPosition: Int = bayAdapter!!.getPosition(bay.name)
                        if (spinnerPosition >= 0 && spinnerPosition < bayAdapter?.count ?: 0) {
                            spinnerSubPartitions!!.setSelection(spinnerPosition)
                            Toast.makeText(
                                requireContext(),
                                "Selected",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        val spinnerPosition: Int = bayOtherAdapter!!.getPosition(bay.name)
                        if (spinnerPosition >= 0 && spinnerPosition < bayOtherAdapter?.count ?: 0) {
                            spinnerSubUperPartition!!.setSelection(spinnerPosition)
                            Toast.makeText(
                                requireContext(),
                                "Selected",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.invalid_label,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                R.string.oops_something_went_wrong,
                Toast.LENGTH_LONG
            ).show()
            e.printStackTrace()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * True while any selected mapping has id -1, meaning it exists only in memory.
     */
    fun isNotSaved(): Boolean {
        for (goodsRecRetMap in packetIDMappingMap.values) {
            if (goodsRecRetMap.id == -1L) {
                return true
            }
        }
        return false
    }

    /**
     * Called before the first list build, so the labels start from empty entries.
     */
    private fun reSetAreaVolEditText() {
        receivedArea?.setText("")
        receivedVolume?.setText("")
    }

    /**
     * Loads the bay names of the given partition type for this warehouse into bayNameList and
     * binds them to the source spinner (true) or the target spinner (false). An empty target list
     * zeroes the remaining, available and received labels.
     */
    private fun setSpinner(isFromViewSpinner: Boolean, partionType: Int) {
        bayNameList = mSurveyApp!!.mBayDataSource.getAllBayName(warehouseId, partionType)
        if (isFromViewSpinner) {
            bayOtherAdapter =
                ArrayAdapter(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    bayNameList!!
                )
            bayOtherAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerSubUperPartition!!.adapter = bayOtherAdapter
        } else {
            bayAdapter =
                ArrayAdapter(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    bayNameList!!
                )
            bayAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerSubPartitions!!.adapter = bayAdapter
            if (bayAdapter!!.isEmpty) {
                val emptyValue =
                    "0.00 " + getString(R.string.cft_string) + " / 0.00" + " " + getString(R.string.cbm_string)
                view?.findViewById<TextView>(R.id.txtTotalPktRemVol)!!
                    .setText("0.00" + Utils.getStorageUnitStr(requireActivity(), currentVolumeUnit))
                view?.findViewById<TextView>(R.id.txtAvailableVol)!!.text = emptyValue
                view?.findViewById<TextView>(R.id.txtRecVol)!!.text = emptyValue
            }
        }
    }

    /**
     * Returns the target bay's (available, used) volume in currentVolumeUnit after swapping the
     * saved entry for the typed one. Put-away gives back the saved entry and takes the new one;
     * pick-list does the reverse. Example: bay 200, available 120, saved 20, typed 50 give (90,
     * 110) for put-away and (150, 50) for pick-list. Other summary types give (0, 0).
     */
    private fun getSecondAvailableRecVolume(): Pair<Double, Double> {
        val bay = secondPartition
        // Sets partitionUnitInVol as a side effect: bay unit 1 means volume unit 3, and anything
        // else means 4.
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

        // Converting from currentVolumeUnit to currentVolumeUnit leaves the typed value in the
        // field's unit.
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
                availableBayVolume =
                    convertedBayAvailableVolume + convertedRecvVolume - convertedReceivedVolume
                remVolume = convertedBayVolume - availableBayVolume
            }

            "picklist_summary" -> {
                availableBayVolume =
                    convertedBayAvailableVolume - convertedRecvVolume + convertedReceivedVolume
                remVolume = convertedBayVolume - availableBayVolume
            }

            else -> {
                availableBayVolume = 0.0
                remVolume = 0.0
            }
        }
        return Pair(
            getRoundOffDecimalNum(availableBayVolume),
            getRoundOffDecimalNum(remVolume)
        )
    }

    /**
     * Area counterpart: the bay's unit serves as its area unit, the record's area unit applies to
     * the saved area, and the same put-away and pick-list swap is applied.
     */
    private fun getSecondAvailableRecArea(): Pair<Double, Double> {
        val convertedBayArea: Double = convertAreaVolume(
            secondPartition.totalArea.toDouble(),
            secondPartition.unit, currentAreaUnit
        )

        val convertedBayAvailableArea: Double = convertAreaVolume(
            secondPartition.availableArea.toDouble(),
            secondPartition.unit, currentAreaUnit
        )
        val convertedRecArea: Double = convertAreaVolume(
            goodsReceviedReturn.receivedArea.toDouble(), goodsReceviedReturn.recvAreaUnit,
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

    /**
     * Redraws the target bay labels: txtAvailableVol gets the first value and txtRecVol the
     * second, each in the current unit and in the other volume unit. Outside the two summary types
     * both labels are blanked. The remaining packet volume is redrawn last.
     */
    private fun setBayVolumeFields() {
        // The other unit is 4 when the current unit is 3, and 3 for anything else.
        val convertToVolUnit = if (currentVolumeUnit == 3) 4 else 3;
        if (summaryType == "putaway_summary" || summaryType == "picklist_summary") {
            val packetRecPair = getSecondAvailableRecVolume()
            val activeRecVolume = packetRecPair.first
            val activeRemainVolume = packetRecPair.second

            val activeRecVolumeInOtherUnit = convertVolume(
                activeRecVolume, currentVolumeUnit,
                convertToVolUnit
            )

            val activeRemainVolumeInOtherUnit = convertVolume(
                activeRemainVolume, currentVolumeUnit,
                convertToVolUnit
            )

            requireView().findViewById<TextView>(R.id.txtAvailableVol).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    activeRecVolume,
                    getStorageUnitStr(activity, currentVolumeUnit),
                    activeRecVolumeInOtherUnit,
                    getStorageUnitStr(activity, convertToVolUnit)
                )

            requireView().findViewById<TextView>(R.id.txtRecVol).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    activeRemainVolume,
                    getStorageUnitStr(activity, currentVolumeUnit),
                    activeRemainVolumeInOtherUnit,
                    getStorageUnitStr(activity, convertToVolUnit)
                )
        } else {
            requireView().findViewById<TextView>(R.id.txtRecVol).text = ""
            requireView().findViewById<TextView>(R.id.txtAvailableVol).text = ""
        }
        totalRemPktVolume()
    }

    // Operations 1 and 3 use the job's packed volume, 2 and 4 the stored storage volumes
    private fun totalRemPktVolume() {
        if (storageOperationType == 1 || storageOperationType == 3) {
            val recVol: Double = mSurveyApp!!.mJobDataSource
                .getGoodsRecevedReturnVol(job!!.id).toDouble()
            val recVolConverted: Double = convertVolume(
                recVol,
                getVolUnitInt(activity, job!!.volUnit ?: ""),
                currentVolumeUnit
            )

            // Remaining volume is the packed volume minus what the job has already received, both
            // in currentVolumeUnit. Example: packed 100 and received 30 give 70.00.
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
            // Flat types 2 and 4: the stored volume of types 1 and 7 minus that of types 2 and 4,
            // taken as unit 3 and also shown in unit 4. validation reads both figures back.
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

            newOtherUpdate = convertVolume(newupdate.toDouble(), 3, 4)
            requireView().findViewById<TextView>(R.id.txtTotalPktRemVol).text =
                String.format(
                    Locale.ENGLISH, "%3.2f %s / %3.2f %s", newupdate,
                    getString(R.string.cft_string), newOtherUpdate, getString(R.string.cbm_string)
                )
        } else {
            // Every other case hides the remaining-volume row.
            requireView().findViewById<LinearLayout>(R.id.lytPktRemainingVol).visibility = View.GONE
        }

    }

    /**
     * Rebuilds the rows through packetsList, which also resets the saved-mapping maps.
     */
    fun refreshAdapter() {
        adapter.refresh(packetsList)
    }

    /**
     * Rebinds every row so each one asks isSelected again.
     */
    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }

    /**
     * Checks the entered volume and the packet selection against the stored
     * volumes of the job for the current storage operation.
     */
    private fun validation(): Boolean {
        // Only flat-volume jobs are checked here; other jobs pass straight through.
        if (job!!.isFlatVolFlag == 1) {
            if (storageOperationType == 3 || storageOperationType == 1) {
                val sumOfReceivedPercentage =
                    mSurveyApp!!.mJobDataSource
                        .getGoodsRecevedReturnVol(job!!.id)
                var packetVolume = job!!.cftPackedVol.convertVolume(
                    Utils.getVolUnitInt(activity, job!!.volUnit ?: ""),
                    currentVolumeUnit
                )
                var othervolChunkAdapter = sumOfReceivedPercentage.convertVolume(
                    Utils.getVolUnitInt(activity, job!!.volUnit ?: ""),
                    currentVolumeUnit
                )
                var totalvolChunkAdapter = goodsReceviedReturn.recVolume.convertVolume(
                    goodsReceviedReturn.recVolumeUnit,
                    currentVolumeUnit
                )
                var entervol = Utils.getValueOrZero(receivedVolume).toDouble().convertVolume(
                    currentVolumeUnit,
                    currentVolumeUnit
                )
                // The remaining packed volume must cover the increase over the saved entry.
                // Example: packed 100, received 60, saved 10 and typed 55 give 40 < 45, so the
                // save stops.
                if ((packetVolume - othervolChunkAdapter) < (entervol - totalvolChunkAdapter)) {
                    Utils.showMsg(requireActivity(), R.string.isFloat_packet_vol_exceed)
                    return false
                }
                // From the job packets returned for filter arguments 9 and 0, only those with
                // operation type 0 and blocked status are counted.
                val blockedPacketCount =
                    mSurveyApp!!.mPacketDataSource.getAllPacketAccToPacketTypeFilter(
                        job!!.id,
                        9,
                        0
                    )?.count {
                        it.storageOperationType == 0 && it.remoteStatus == PacketStatus.Blocked.value
                    } ?: 0

                val totalPackets = adapter.itemCount + blockedPacketCount
                // Rounded to two decimals so that tiny remainders count as zero
                val enterTotalVolume = String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    packetVolume - othervolChunkAdapter - entervol + totalvolChunkAdapter
                ).toDouble()

                // All packets count as selected when the adapter rows plus those blocked packets
                // equal the mapped count.
                val isLastPacketSelected = totalPackets == packetIDMappingMap.size

                // Using up the remaining volume requires every packet to be selected, and
                // selecting every packet requires using it up exactly. Example: a remainder of
                // 12.50 with all selected reports 12.50, or 11.50 when blocked packets exist.
                if (enterTotalVolume == 0.0 && !isLastPacketSelected) {
                    if (blockedPacketCount > 0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_enter_less_volume
                        )
                    } else {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_pak
                        )
                    }
                    return false
                }

                if (isLastPacketSelected && enterTotalVolume != 0.0) {
                    val enterRemainingVol = enterTotalVolume
                        .let { if (blockedPacketCount > 0) it - 1 else it }
                    val errorMsg = String.format(
                        Locale.ENGLISH,
                        getString(R.string.please_enter_remaining_vol),
                        enterRemainingVol
                    )
                    Utils.showMsg(requireActivity(), errorMsg)
                    return false
                }
            }
            if (storageOperationType == 5) {
                val secondStorageAllocations =
                    mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
                        mActivity!!.jobId,
                        secondPartition.bayId
                    )
                val firstStorageAllocations =
                    mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
                        mActivity!!.jobId,
                        firstPartition.bayId
                    )

                val enterVol = Utils.getValueOrZero(receivedVolume)
                val vol = enterVol.toDouble().convertVolume(currentVolumeUnit, if (firstPartition.unit == 1) 3 else 4)

                // Only the first partition's allocation bounds a transfer. The entry is converted
                // to the first partition's volume unit to match storageVol.
                if (vol > firstStorageAllocations.storageVol) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.transfer_vol_more_than_rcv_vol
                    )
                    return false
                }
            }
            // Returns: stored types 1 and 7 minus types 2 and 4 is what remains to return, in unit
            // 3.
            if (storageOperationType == 4) {
                var sumfill = mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                    mActivity!!.jobId,
                    "1,7",
                    true,
                    warehouseId
                )

                var sumEmpty = mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                    mActivity!!.jobId,
                    "2,4",
                    false,
                    warehouseId
                )

                val newOtherUpdate_format =
                    String.format(Locale.ENGLISH, "%3.2f", newOtherUpdate).toFloat()

                // When the typed value equals the unit-4 figure shown by totalRemPktVolume and the
                // field is in unit 4, the unrounded unit-3 figure newupdate is used instead of
                // converting the rounded entry. That lets a full return make sum exactly 0.0.
                val enterVol_cm = (if (Utils.getValueOrZero(receivedVolume) == newOtherUpdate_format
                    ) {
                        if (currentVolumeUnit == 4) {
                            newupdate.toDouble()
                        } else {
                            val enterVol =
                                Utils.getValueOrZero(receivedVolume)
                            enterVol.toDouble().convertVolume(
                                currentVolumeUnit,
                                3
                            )
                        }
                    } else {
                        val enterVol =
                            Utils.getValueOrZero(receivedVolume)
                        enterVol.toDouble().convertVolume(currentVolumeUnit, 3)
                    })

                // Only the change from the saved entry counts against what remains.
                val enterVol =
                    enterVol_cm -
                            goodsReceviedReturn.recVolume.convertVolume(
                                goodsReceviedReturn.recVolumeUnit,
                                3
                            )

                // Example: 100 left, saved 0, typed 60 gives sum 40. A sum of exactly 0 requires
                // all packets selected, all packets selected requires a sum of 0, and a negative
                // sum stops the save.
                val diff = sumfill - sumEmpty
                val sum = diff.toDouble() - enterVol
                if (sum == 0.0 && adapter.itemCount != packetIDMappingMap.size) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.please_select_all_pak
                    )
                    return false
                }

                if (adapter.itemCount == packetIDMappingMap.size && sum != 0.0) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.return_vol_morethan_rcv_vol
                    )
                    return false
                }

                if (sum < 0) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.return_vol_morethan_rcv_vol
                    )
                    return false
                }
            }

            // Type 2 repeats the type 4 rule. Type 6 measures the target bay alone, with types 3
            // and 4 in against types 7 and 6 out, and has no negative check.
            if (storageOperationType == 2 || storageOperationType == 6) {

                if (storageOperationType == 2) {
                    var sumfill =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "1,7",
                            true,
                            warehouseId
                        )

                    var sumEmpty =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "2,4",
                            false,
                            warehouseId
                        )

                    val newOtherUpdate_format =
                        String.format(Locale.ENGLISH, "%3.2f", newOtherUpdate).toFloat()

                    val enterVol_cm = (if (Utils.getValueOrZero(receivedVolume) ==
                                newOtherUpdate_format
                            ) {
                                if (currentVolumeUnit == 4) {
                                    newupdate.toDouble()
                                } else {
                                    val enterVol =
                                        Utils.getValueOrZero(receivedVolume)
                                    enterVol.toDouble().convertVolume(
                                        currentVolumeUnit,
                                        3
                                    )
                                }
                            } else {
                                val enterVol =
                                    Utils.getValueOrZero(receivedVolume)
                                enterVol.toDouble().convertVolume(currentVolumeUnit, 3)
                            })

                    val enterVol =
                        enterVol_cm -
                                goodsReceviedReturn.recVolume.convertVolume(
                                    goodsReceviedReturn.recVolumeUnit,
                                    3
                                )

                    val sum = sumfill.toDouble() - enterVol - sumEmpty.toDouble()

                    if (sum == 0.0 && adapter.itemCount != packetIDMappingMap.size) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_pak
                        )
                        return false
                    }

                    if (adapter.itemCount == packetIDMappingMap.size && sum != 0.0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.return_vol_morethan_rcv_vol
                        )
                        return false
                    }

                    if (sum < 0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.return_vol_morethan_rcv_vol
                        )
                        return false
                    }

                } else {
                    var sumfill =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "3,4",
                            true,
                            warehouseId,  secondPartition.bayId
                        )

                    var sumEmpty =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "7,6",
                            false,
                            warehouseId, secondPartition.bayId
                        )


                    val newOtherUpdate_format =
                        String.format(Locale.ENGLISH, "%3.2f", newOtherUpdate).toFloat()

                    val enterVol_cm = (if (Utils.getValueOrZero(receivedVolume) ==
                                newOtherUpdate_format
                            ) {
                                if (currentVolumeUnit == 4) {
                                    newupdate.toDouble()
                                } else {
                                    val enterVol =
                                        Utils.getValueOrZero(receivedVolume)
                                    enterVol.toDouble().convertVolume(
                                        currentVolumeUnit,
                                        3
                                    )
                                }
                            } else {
                                val enterVol =
                                    Utils.getValueOrZero(receivedVolume)
                                enterVol.toDouble().convertVolume(currentVolumeUnit, 3)
                            })

                    val enterVol =
                        enterVol_cm -
                                goodsReceviedReturn.recVolume.convertVolume(
                                    goodsReceviedReturn.recVolumeUnit,
                                    3
                                )

                    val diff = sumfill - sumEmpty
                    val sum = diff.toDouble() - enterVol
                    if (sum == 0.0 && adapter.itemCount != packetIDMappingMap.size) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_pak
                        )
                        return false
                    }

                    if (adapter.itemCount == packetIDMappingMap.size && sum != 0.0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.return_vol_morethan_rcv_vol
                        )
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Checks an entry for the given operation type. total is the rounded volume of a packet about
     * to be added, or 0.0 to check the current entry alone. The area paths return false on a
     * negative used area without showing a message.
     */
    fun validationCheck(total: Double, type: Int, isArea: Boolean): Boolean {
        when (type) {
            6, 7 -> {
                val getall =
                    mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithBayId(
                        secondPartition.bayId,
                        job!!.id
                    )
                if (isArea) {
                    if (getSecondAvailableRecArea().second < 0.0) return false
                    if (0.0 == getSecondAvailableRecArea().second) {
                        if (getall.size != packetIDMappingMap.size) {
                            Utils.showMsg(requireActivity(), R.string.transfer_vol_extended)
                            return false
                        }
                    } else if (getall.size == packetIDMappingMap.size) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_packet_not_enter_rcv_vol
                        )
                        return false
                    }
                } else {
                    // For types 6 and 7 the incoming packet counts as selected when total is
                    // positive. Using up the bay exactly requires every mapping in the bay for
                    // this job to be selected, and not using it up forbids selecting all of them.
                    // Example: 3 mappings, 2 selected, used 4.0 and a packet of 4.0 give 0 left
                    // with 3 selected, so the check passes.
                    var selectedSize = packetIDMappingMap.size
                    selectedSize = if (total > 0) selectedSize + 1 else selectedSize
                    if (0.0 == getSecondAvailableRecVolume().second - total) {
                        if (getall.size != selectedSize) {
                            Utils.showMsg(requireActivity(), R.string.transfer_vol_extended)
                            return false
                        }
                    } else if (getall.size == selectedSize) {
                        Utils.showMsg(requireActivity(), R.string.select_pkt_not_entr_rcv_vol)
                        return false
                    }
                }
            }
            // For types 3 and 4, the available figure less the packet must not go negative.
            // Example: available 5.0 and a packet of 6.0 stop with a message.
            3, 4 -> {
                if (isArea) {

                    if (getSecondAvailableRecArea().second < 0.0) return false
                    if (getSecondAvailableRecArea().first < 0.0) {
                        Utils.showMsg(requireActivity(), R.string.area_extended)
                        return false
                    }
                } else if (getSecondAvailableRecVolume().first - total < 0) {
                    Utils.showMsg(requireActivity(), R.string.enter_vol_exceed)
                    return false
                }
            }

            // Transfers apply the same rule against the target bay's available volume.
            5 -> if (isArea) {
                val getall =
                    mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithBayId(
                        firstPartition.bayId,
                        job!!.id
                    )
                if (getSecondAvailableRecArea().first < 0) {
                    Utils.showMsg(requireActivity(), R.string.area_extended)
                    return false
                }
            } else {
                val unit: Int = firstPartition.unit
                val getall =
                    mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingsWithBayId(
                        firstPartition.bayId,
                        job!!.id
                    )
                val available = getSecondAvailableRecVolume().first
                val diff = available - total
                if (diff < 0) {
                    Utils.showMsg(requireActivity(), R.string.available_vol_exeed)
                    return false
                }
            }
        }
        return true
    }

    /**
     * Adds the packet to both selection maps unless it is locked or, for a single tap on a
     * non-flat job of types 3 to 7, validationCheck rejects its volume. Select-all passes
     * isAllSelect, which skips that check and uses the other locked message. Types 1 and 2 map to
     * no bay (-1); the others map to the target bay.
     */
    private fun addPacketInMapping(packet: Packet, isAllSelect: Boolean = false): Boolean {


        if (packet.isLocked == 1) {
            val messageRes =
                if (isAllSelect) R.string.packet_locked_operation_denied2 else R.string.packet_locked_operation_denied
            Utils.showMsg(requireActivity(), messageRes)
            return false
        }
        val bay = Bay()
        // Packet volume in currentVolumeUnit, rounded the same way the field total is.
        val getRoundOffDecimalNum =
            Utils.getRoundOffDecimalNum(
                convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
            )
        when (storageOperationType) {
            1, 2 -> bay.bayId = -1
            3 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum,
                                3,
                                false
                            )
                        ) {
                            return false
                        }
                    }

                }

            }
            4 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum,
                                4,
                                false
                            )
                        ) {
                            return false
                        }
                    }

                }

            }

            5 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum,
                                5,
                                false
                            )
                        ) {
                            return false
                        }
                    }
                }

            }

            6 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum,
                                6,
                                false
                            )
                        ) {
                            return false
                        }
                    }
                }

            }

            7 -> {
                bay.bayId = secondPartition.bayId
                if (job!!.isFlatVolFlag == 0) {
                    if (!isAllSelect) {
                        if (!validationCheck(
                                getRoundOffDecimalNum,
                                7,
                                false
                            )
                        ) {
                            return false
                        }
                    }
                }

            }
        }
        val mapping = GoodsReceiveReturnPacketMapping(
            jobId = mActivity!!.jobId,
            // Unknown operation types are stored as 0
            type = if (storageOperationType in 1..7) storageOperationType else 0,
            goodsReceiveReturnId = goodsId,
            packetId = packet.id,
            partitionId = bay.bayId,
            wareHouseId = warehouseId
        )

        packetIDMappingMap[packet.id] = mapping
        newSelectedpacketMappingMap[packet.id] = mapping
        return true
    }

    // --------------------------------------------------------------------------------------------
    /**
     * Removes the packet from the temporary mappings.
     *
     * @param packet
     * the packet to remove from the mappings
     * @return always true
     */
    private fun removePacketForMapping(packet: Packet): Boolean {

        packetIDMappingMap.remove(packet.id)
        newSelectedpacketMappingMap.remove(packet.id)
        return true
    }

    /**
     * Saved and new mappings both count, since both live in packetIDMappingMap.
     */
    override fun isSelected(packet: Packet): Boolean {
        return packetIDMappingMap.containsKey(packet.id)
    }

    /**
     * Toggles one packet and returns true when it became selected, false when it was deselected
     * and null when adding failed. For non-flat jobs the packet's rounded volume is added to or
     * taken from the field, and the labels are redrawn. Example: field 12.50 and a selected packet
     * of 2.25 give 14.75.
     */
    override fun onItemClick(packet: Packet): Boolean? {
        if (packetIDMappingMap.containsKey(packet.id)) {
            if (removePacketForMapping(packet)) {
                if (job!!.isFlatVolFlag == 0) {
                    val receiveVolume = String.format(
                        Locale.ENGLISH,
                        "%3.2f",
                        convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                    )
                    val existingPacketVolume: Double =
                        Utils.getRoundOffDecimalNum(
                            convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                        )
                    var existingRecevingVolume =
                        Utils.getValueOrZero(receivedVolume).toDouble()
                    val existingValue = existingPacketVolume
                    existingRecevingVolume -= existingValue
                    receivedVolume!!.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            existingRecevingVolume
                        )
                    )
                    setBayVolumeFields()
                    return false
                }
            }
            // Flat jobs leave the typed volume alone when a packet is deselected.
            if (job!!.isFlatVolFlag == 1) {
                return false
            }
        } else {
            if (addPacketInMapping(packet)) {
                if (job!!.isFlatVolFlag == 0) {
                    val receiveVolume = String.format(
                        Locale.ENGLISH,
                        "%3.2f",
                        convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                    )
                    val existingPacketVolume: Double =
                        Utils.getRoundOffDecimalNum(
                            convertVolume(packet.netVol.toDouble(), packet.netVolUnit, currentVolumeUnit)
                        )
                    var existingRecevingVolume =
                        Utils.getValueOrZero(receivedVolume).toDouble()
                    val existingValue = existingPacketVolume
                    existingRecevingVolume += existingValue
                    receivedVolume!!.setText(
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            existingRecevingVolume
                        )
                    )
                    setBayVolumeFields()

                }
                return true
            }
        }
        return null
    }

    /**
     * One listener serves all four partition spinners and dispatches on the spinner id.
     */
    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
            when (parent!!.id) {
                // The chosen text is turned into a partition type for setSpinner(false, ...).
                R.id.spinnerPartitionType -> {
                    partitionType = Utils.getPartitionTypeInt(
                        activity, parent.getItemAtPosition(
                            position
                        ).toString()
                    )
                    setSpinner(false, partitionType)
                }
                // Choosing a target bay reloads it by name and resets partitionUnitInVol. It
                // refills the form when a saved record exists and rebuilds the list for the new
                // bay.
                R.id.spinnerSubPartitions -> {
                    val bayName = parent.getItemAtPosition(position).toString()
                    val bayId = mSurveyApp!!.mBayDataSource.getBayByNmae(warehouseId, bayName)
                    secondPartition = bayId ?: Bay()
                    partitionUnitInVol = if (secondPartition.unit == 1) 3 else 4
                    if (goodsReceviedReturn.recVolume > 0 || goodsReceviedReturn.receivedArea > 0) {
                        isUpdate = true
                        populateDetails()
                    }
                    refreshAdapter()
                    setBayVolumeFields()
                }
                R.id.spinnerSubUperPartition -> {
                    val bayName = parent.getItemAtPosition(
                        position
                    ).toString()
                    val bayId = mSurveyApp!!.mBayDataSource.getBayByNmae(warehouseId, bayName)
                    // The source bay is tracked only for transfers; for other types this selection
                    // changes nothing.
                    if (storageOperationType == 5) {
                        firstPartition = bayId ?: Bay()
                        if (goodsReceviedReturn.recVolume > 0 || goodsReceviedReturn.receivedArea > 0) {
                            isUpdate = true
                            populateDetails()
                        }
                        refreshAdapter()
                        setBayVolumeFields()
                    }
                }
                // Same as above but calls setSpinner(true, ...).
                R.id.spinnerUperViewPartitionType -> {
                    partitionType = Utils.getPartitionTypeInt(
                        activity, parent.getItemAtPosition(
                            position
                        ).toString()
                    )
                    setSpinner(true, partitionType)
                }
                else -> {
                }
            }
        }

        override fun onNothingSelected(arg0: AdapterView<*>?) {}
    }

    /**
     * Argument keys read in onCreate, and the request codes that onActivityResult matches.
     */
    companion object {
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
}
