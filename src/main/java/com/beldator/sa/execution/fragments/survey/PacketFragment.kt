/*
 * Shows the current job's packets in a list and keeps a pair of total volume and weight fields in
 * step with them. It also starts the screens for packet creation, loading, unloading, unpacking,
 * labels and scanning. refreshList is the hub: it loads the packets for the chosen type filter
 * into CustomAdapter, sums their volume and weight into the two fields, and writes the job's
 * stored totals through the SurveyApp data sources. When no packet carries volume, the user types
 * a total instead; the text watchers convert it through a density value and saveTotalVolume
 * persists it. Selection for delete or lock lives in isDelete and deleteIdSet, and a pending scan
 * target lives in packetIdForScan. onCreate must bind the SurveyActivity before onCreateView runs,
 * and the preferences must be loaded before the adapter is built.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.TooltipCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.AddArticleBottomTabActivity
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.PacketLabelGenerateActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.TaskExecutionActivity
import com.beldator.sa.execution.adapter.ViewHolders.MyRecyclerviewScrollListener
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.MultiScanWithScanner
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.CompatButton
import com.beldator.sa.execution.customWidgets.LabelPreviewDialog
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.db.PacketTracking
import com.beldator.sa.execution.executor.DefaultExecutorSupplier
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertVolumeToWeight
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.convertWeightToVolume
import com.beldator.sa.execution.utils.isEmptyOrNullString
import com.beldator.sa.execution.utils.volInput
import com.beldator.sa.execution.utils.weightInput
import com.walnutlabs.android.ProgressHUD
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Serves as the click handler for the filter, label, lock and add buttons, and as the
 * ScannableCallback handed to Utils.useScannerDevice. Scan requests therefore come back through
 * openCamera or openScanner, and the results of activities it starts arrive in onActivityResult.
 */
class PacketFragment : Fragment(), View.OnClickListener, ScannableCallback {
    var loadingProgress: ProgressHUD? = null
    private var mListItemsAndPackets: RecyclerView? = null
    private var btnAddFAB: FloatingActionButton? = null
    private var mAdapter: CustomAdapter? = null
    private var packetFilter: AppCompatImageView? = null
    private var btnUnpack: CompatButton? = null
    private var btnLoad: CompatButton? = null
    private var edtTotalVolume: EditText? = null
    private var edtTotalWeight: EditText? = null
    private var txtTotalVolumeUnit: TextView? = null
    private var txtTotalWeightUnit: TextView? = null
    private var spinnerNetVolUnit: Spinner? = null
    private var spinnerWtUnit: Spinner? = null
    /**
     * Cached job row. It is loaded in onCreateView and again on every setDeleteVisibility call,
     * and it is read by the unit, lock and flat-volume checks. setVolumeWeightUnit returns early
     * when it is null, and saveTotalVolume does nothing.
     */
    var job: Job? = null
    var mSurveyActivity: SurveyActivity? = null
    private var btnUnload: CompatButton? = null
    /**
     * Taken from SurveyActivity in onCreate and again in onResume, replaced from saved state in
     * onCreateView, and reset from the activity when a row's print button is tapped. Many
     * data-source calls here key on it, while some read current_job_id straight from the activity.
     */
    var jobId: Long = 0
    private var surveyId: Long = 0
    /**
     * Packet IDs that undoTask walks after a confirmation. backForPacket resets it to an empty
     * set, and undoTask dereferences it with !!, so it must be set before an undo is confirmed.
     */
    private var ids: HashSet<Long>? = null
    /**
     * These three flags are set by onActivityResult when a scanned packet is already loaded, is
     * already unloaded, or when handling the scan throws. The next refreshList shows the matching
     * message once and then resets all three, so they only ever describe the most recent scan.
     */
    private var isAlreadyScanedForLoad = false
    private var isAlreadyScanedForUnLoad = false
    private var isValidQRcode = true

    /**
     * IDs of rows picked in delete mode. A long press adds the first ID and turns isDelete on;
     * later taps toggle membership, and isDelete turns off once the set is empty. Confirming a
     * lock and backForPacket both clear it.
     */
    var deleteIdSet: MutableSet<Long>? = null
    private var packetList: List<Packet>? = null
    /**
     * ID of the packet whose row scan control was tapped. It survives recreation through
     * onSaveInstanceState. openScanner and attachScanId read it with !!, and attachScanId sets it
     * back to null after a successful attach.
     */
    private var packetIdForScan: Long? = null
    /**
     * Filled by getAllIdsForDelete with the IDs of packets matching the current filter type;
     * backForPacket resets it to an empty array.
     */
    var idsForDel: Array<Long?>? = null
    /**
     * Numeric packet type for the current filter text. refreshList recomputes it on every call,
     * and the job-wide lock call dereferences it, so a lock without a selection relies on
     * refreshList having run first.
     */
    private var packetType: Int? = null
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Codes 1 and
     * 2 update load or unload state from a scan, and code 3 attaches a scanned label to
     * packetIdForScan.
     */
    private val REQUEST_PACKET_SCAN_FOR_LOADING = 1
    private val REQUEST_PACKET_SCAN_FOR_UNLOADING = 2
    private val REQUEST_PACKET_SCAN_TO_ATTACH = 3
    private val REQUEST_VEHICLE_SCAN_FOR_LOADING = 4
    private val REQUEST_VEHICLE_SCAN_FOR_UNLOADING = 5
    private var tabPosition: Int? = null
    private var cardView: CardView? = null
    /**
     * Factor that the text watchers and onCreateView pass to the volume/weight converters. It is
     * picked once per view creation from a per-transport-type preference.
     */
    private var density: Float? = null
    /**
     * Fallback unit codes used when the default-unit preferences are absent. CustomAdapter reads
     * them to fix defVolUnit and defWtUnit for its whole lifetime.
     */
    private val defaultVolUnit: Int = 3
    private val defaultWtUnit: Int = 14
    /**
     * True while the list is in multi-select delete mode. Rows show the selected state only while
     * it is set, and deleteMultiplePacket passes its negation on, so false means every packet of
     * the filtered type is deleted.
     */
    var isDelete = false
    var mSurveyApp: SurveyApp? = null
    var pref: SharedPreferences? = null
    var vehicleId: Long = 0
    private var isAutoCalculate: Boolean = true
    private var filterArray: Array<String>? = null
    private var cftFlatPackedVol: Float = 0.0f
    /**
     * Unrounded volume last produced by a unit change, or last saved. saveTotalVolume prefers it
     * over the field's text when both round to the same two decimals, so a converted value is not
     * cut down to the two places the field shows.
     */
    var totalVolChange: Float? = null

    private var pastPosVolUnit: String = ""

    private var btnOverView: CompatButton? = null

    /**
     * Picks which screen the add button opens: 4 sends packet type 6 to
     * AddArticleBottomTabActivity, 0 opens PacketCreationActivity with no position, and any other
     * value is passed on as spinnerposition.
     */
    private var spinnerPackingFilterSelection: Int = 0
    private var packetGenerateLabel: ImageView? = null
    private var packetLockBtn: AppCompatImageView? = null
    private lateinit var packetScan: ImageView
    /**
     * Unit codes currently picked in the volume and weight spinners, against the codes the field
     * values were last expressed in. A value of -1 marks an old code not yet known, so the first
     * selection event seeds it instead of converting.
     */
    private var netVolUnit = 0
    private var wtUnit = 0

    private var oldNetVolUnit: Int = -1
    private var oldWtUnit: Int = -1

    /**
     * Text of the chosen entry in the packet_filter array. Its trimmed text becomes a packet type
     * through Utils.getPacketTypeInt for listing, labels and delete IDs. If the text is not found
     * in the array, the dialog preselects index 0.
     */
    private var selectedFilter: String = "Select"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a SurveyActivity, or the cast throws. Job and survey IDs are captured
        // here, before onCreateView, which may replace them from saved state.
        mSurveyActivity = activity as SurveyActivity
        jobId = mSurveyActivity!!.current_job_id
        surveyId = mSurveyActivity!!.get_current_survey_id()
        mSurveyApp = requireActivity().application as SurveyApp

        view?.findViewById<TextInputEditText>(R.id.edtTotalPackedWeight)?.isEnabled = false

    }

    /**
     * Formats with two decimals in the English locale so the separator is always a dot; for
     * example 3.456 shows as "3.46". Zero or a negative value clears the field. This may only be
     * called after onCreateView, because the field is dereferenced with !!.
     */
    fun setNetVol(vol: Float) {
        if (vol > 0.0f)
            edtTotalVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", vol))
        else
            edtTotalVolume!!.setText("")
    }

    /**
     * Same rule as setNetVol for the weight field: 12.0 shows as "12.00", and 0 shows empty text.
     */
    fun setNetWeight(wt: Float) {
        if (wt > 0.0f)
            edtTotalWeight!!.setText(String.format(Locale.ENGLISH, "%3.2f", wt))
        else
            edtTotalWeight!!.setText("")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_packet_fab, container, false)
        // Required so that onCreateOptionsMenu is called, which is where the activity's delete
        // action visibility is first set.
        setHasOptionsMenu(true)


        // The preferences must be loaded before CustomAdapter is constructed below, because the
        // adapter reads the default unit codes from them in its initializers.
        pref = requireActivity().getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        isAutoCalculate = pref!!.getBoolean("com.beldator.sa.survey.IsAutocalculateVolumeWeight",false)

        cardView = view.findViewById(R.id.cardView)

        mAdapter = CustomAdapter()
        btnAddFAB = view.findViewById(R.id.btnAddFAB)
        mListItemsAndPackets = view.findViewById(R.id.listItemsAndPackets)
        deleteIdSet = HashSet()
        mListItemsAndPackets!!.layoutManager = LinearLayoutManager(activity)
        mListItemsAndPackets!!.addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )
        // The scroll listener is handed the add button. refreshList calls show() on the button
        // whenever it is not shown, so the button comes back after every reload.
        mListItemsAndPackets!!.addOnScrollListener(
            MyRecyclerviewScrollListener(
                btnAddFAB!!,
                null
            )
        )
        mListItemsAndPackets!!.adapter = mAdapter


        // Without saved state both values stay null. With saved state, a missing key reads as
        // Bundle's default of 0, so a state saved without a scan target gives packetIdForScan 0
        // rather than null.
        packetIdForScan = savedInstanceState?.getLong("POSITION_FOR_SCAN")
        tabPosition = savedInstanceState?.getInt("tab_position")
        if (savedInstanceState != null) {
            jobId = savedInstanceState.getLong("job_id")
            surveyId = savedInstanceState.getLong("survey_id")
        }


        btnLoad = view.findViewById(R.id.btnLoad)
        btnUnload = view.findViewById(R.id.btnUnload)
        btnUnpack = view.findViewById(R.id.btnUnpack)
        btnOverView = view.findViewById(R.id.btnOverview)
        edtTotalVolume = view.findViewById(R.id.edtTotalPackedVolume)
        edtTotalWeight = view.findViewById(R.id.edtTotalPackedWeight)
        edtTotalWeight!!.filters = weightInput
        btnLoad!!.setOnClickListener(onNavigationItemSelectedListener)
        btnUnload!!.setOnClickListener(onNavigationItemSelectedListener)
        btnUnpack!!.setOnClickListener(onNavigationItemSelectedListener)
        btnOverView!!.setOnClickListener(onNavigationItemSelectedListener)
        spinnerNetVolUnit = view.findViewById(R.id.spinnerPacketNetVolUnit)
        spinnerWtUnit = view.findViewById(R.id.spinnerPacketNetWtUnit)
        packetLockBtn = view.findViewById(R.id.btnLockPacket)
        packetScan = view.findViewById(R.id.btnScanPacketAll)
        TooltipCompat.setTooltipText(packetScan,getString(R.string.multi_scan_packets))
        // Multi-scan is offered only when the job has at least one packet in allPackets. With
        // none, a message is shown and no scanner starts.
        packetScan.setOnClickListener {
            val count = mAdapter?.allPackets?.size ?: 0
            if (count > 0 ){
                Utils.useScannerDevice(
                    requireActivity(),
                    this,
                    BarcodeReaderActivity.REQUEST_PACKET_MULTI_SCAN,
                    true)
            } else {
                Utils.showMsg(requireActivity(),R.string.you_have_not_created_any_packets)
            }
        }

        packetGenerateLabel = view.findViewById(R.id.btnGenerateLabel)
        packetGenerateLabel!!.setOnClickListener(this)
        TooltipCompat.setTooltipText(packetGenerateLabel!!,getString(R.string.generate_labels))

        packetFilter = view.findViewById(R.id.filter)
        TooltipCompat.setTooltipText(packetFilter!!,getString(R.string.apply_filters))
        packetFilter!!.setOnClickListener(this)
        btnUnpack!!.visibility = View.GONE
        // One listener instance acts as both the selection listener and the touch listener for
        // both spinners, so its isTouch flag is shared. A touch on either spinner marks the next
        // selection event as user-made.
        val customListener = CustomOnItemSelectedListener()
        spinnerNetVolUnit!!.onItemSelectedListener = customListener
        spinnerWtUnit!!.onItemSelectedListener = customListener

        spinnerNetVolUnit!!.setOnTouchListener(customListener)
        spinnerWtUnit!!.setOnTouchListener(customListener)

        // Spinner positions follow the order of the vol_units and unit_wt arrays.
        // setVolumeWeightUnit maps unit codes to fixed positions, 0 to 3 for volume and 0 to 1 for
        // weight, so reordering either array changes which unit it selects.
        ArrayAdapter(requireActivity(),
            R.layout.spinner_text_view,
            resources.getStringArray(R.array.vol_units).toList()).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            spinnerNetVolUnit!!.adapter = adapter
        }

        ArrayAdapter(requireActivity(),
            R.layout.spinner_text_view,
            resources.getStringArray(R.array.unit_wt).toList()).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            spinnerWtUnit!!.adapter = adapter
        }

        edtTotalVolume!!.filters = volInput
        // Both fields share focusListner, which attaches a text watcher only to the field that has
        // focus.
        edtTotalVolume!!.onFocusChangeListener = focusListner
        edtTotalWeight!!.onFocusChangeListener = focusListner

        // Transport types 0, 1 and 4 use the road density preference and 3 uses the ship
        // preference. Any other value, including a null enquiry or type, uses the air preference.
        // Stored text that fails to parse falls back to 6.5 or 11.6.
        val transport_type = mSurveyActivity?.job?.jobEnquiry?.transport_type
        density =
            when (transport_type) {
                0, 1, 4 -> pref!!.getString("com.beldator.sa.survey.DefaultWtRoadDensity", "6.5")!!.toFloatOrNull() ?: 6.5f
                3 -> pref!!.getString("com.beldator.sa.survey.DefaultShipDensity", "6.5")!!.toFloatOrNull() ?: 6.5f
                else -> pref!!.getString("com.beldator.sa.survey.DefaultAirDensity", "11.6")!!.toFloatOrNull() ?: 11.6f
            }
        // For a saved job, the weight field is seeded from the volume field converted at the
        // chosen density between the adapter's default units. An empty volume field reads as 0
        // through getValueOrZero. The spinners are then set to the job's stored units.
        if (jobId > 0 && edtTotalVolume!!.text != null){
                job = mSurveyApp!!.mJobDataSource.getJob(
                    mSurveyActivity!!.current_job_id
                )

                edtTotalWeight!!.setText(
                    String.format(
                        Locale.ENGLISH, "%3.2f",
                        convertVolumeToWeight(
                            getValueOrZero(edtTotalVolume).toDouble(),
                            density!!, mAdapter!!.defVolUnit, mAdapter!!.defWtUnit
                        )
                    )
                )
            setVolumeWeightUnit()

        }



        btnAddFAB!!.setOnClickListener(this)
        // The lock button is shown only for jobs with isMultiSupervisor equal to 1.
        if (job != null && job!!.isMultiSupervisor == 1){
            packetLockBtn!!.visibility = View.VISIBLE
        } else {
            packetLockBtn!!.visibility = View.GONE
        }
        packetLockBtn!!.setOnClickListener(this)
        return view

    }


    /**
     * Starts BarcodeReaderActivity for the given request code. In multi-scan mode it also passes
     * the job ID, the activity's task type and taskId_2 under the key SCAN_RESULT, so the reader
     * gets the task context. The result returns to onActivityResult with the same code.
     */
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        val intent = Intent()
        intent.setClass(requireActivity(), BarcodeReaderActivity::class.java)
        if (isMultiScan) {
            intent.putExtra("is_multi_scan", true)
            intent.putExtra("job_id", jobId)
            intent.putExtra("TASK_TYPE", mSurveyActivity!!.taskType)
            intent.putExtra("SCAN_RESULT", mSurveyActivity!!.taskId_2)
        }
        startActivityForResult(intent, requestCode)
    }


    /**
     * Multi-scan opens MultiScanWithScanner with the same extras as openCamera. Single scan starts
     * no activity: it hands packetIdForScan to SurveyActivity, sets its scanner flags and calls
     * clickFilter, so the activity takes over handling. packetIdForScan must already be set by a
     * row's scan control, or the !! throws.
     */
    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        if (isMultiScan) {
            val intent = Intent()
            intent.putExtra("is_multi_scan", true)
            intent.putExtra("job_id", jobId)
            intent.putExtra("TASK_TYPE", mSurveyActivity!!.taskType)
            intent.putExtra("SCAN_RESULT", mSurveyActivity!!.taskId_2)
            intent.setClass(requireActivity(), MultiScanWithScanner::class.java)
            startActivityForResult(intent, requestCode)
        } else {

            mSurveyActivity?.scanPacketId = packetIdForScan!!
            mSurveyActivity?.isScannerScan = true
            mSurveyActivity?.isPkrScan = true
            mSurveyActivity?.clickFilter()
        }
    }


    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.filter -> {
                // The filter labels are loaded once and reused for later dialogs.
                if (filterArray == null)
                    filterArray = resources.getStringArray(R.array.packet_filter)
                val curChecked = filterArray!!.indexOf(selectedFilter).takeIf {
                    it != -1
                } ?: 0


                MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.filter)
                    .setSingleChoiceItems(filterArray!!, curChecked) { dialog, which ->
                        selectedFilter = filterArray!![which]
                        // Index 0 is treated as no filter and restores the plain icon; any other
                        // choice shows the applied-filter icon. refreshList then reloads the rows
                        // for the new type before the dialog closes.
                        packetFilter!!.setImageResource(
                            if (which == 0) R.drawable.ic_filter else R.drawable.ic_filter_applied
                        )
                        refreshList()
                        dialog.dismiss()
                    }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()

            }

            // Passes the packet type of the active filter, so the label screen works on the same
            // subset that the list shows.
            R.id.btnGenerateLabel -> {
                val intentGenarateLabel =
                    Intent(requireActivity(), PacketLabelGenerateActivity::class.java)
                intentGenarateLabel.putExtra("job_id", jobId)
                intentGenarateLabel.putExtra(
                    "packetType", Utils.getPacketTypeInt(
                        activity,
                        selectedFilter.trim()
                    )
                )
                startActivityForResult(intentGenarateLabel, PacketLabelGenerateActivity.PACKET_LABEL_GENERATE_ACTIVITY_CODE)

            }
            R.id.btnLockPacket -> {
                // With a selection, yes passes each selected packet ID to updatePacketLocked. With
                // no selection, it makes the job-and-packetType call once for each packet in
                // allPackets whose isLocked is 0. Either way the selection is cleared, the list
                // reloads and delete mode ends. Choosing no also ends delete mode but keeps
                // deleteIdSet as it was.
                MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.packet_is_locking)
                    .setPositiveButton(R.string.yes
                    ) { dialog, _ ->
                        if(deleteIdSet!!.size > 0) {
                            deleteIdSet!!.forEach { packetId: Long ->
                                mSurveyApp!!.mPacketDataSource.updatePacketLocked(
                                    packetId,
                                    0,
                                    0,
                                    0
                                )
                            }
                        }
                        else {
                           mAdapter!!.allPackets.forEach {
                               if(it.isLocked == 0){
                                   mSurveyApp!!.mPacketDataSource.updatePacketLocked(
                                       0,
                                       jobId,
                                       packetType!!,
                                       0
                                   )
                               }
                           }
                        }
                        deleteIdSet!!.clear()
                        refreshList()
                        isDelete = false
                        dialog.dismiss()
                        Utils.showMsg(requireActivity(),R.string.packet_are_locked)

                    }
                    .setNegativeButton(R.string.no
                    ) { dialog, _ ->
                        refreshList()
                        isDelete = false
                        dialog.dismiss()
                    }
                    .show()
            }


            // A job ID above -1 is required, otherwise a not-saved message is shown. A job with
            // status 4 shows the completed message instead of opening a screen. Otherwise the
            // goods type's remote key decides: 4 or 5 opens AddArticleBottomTabActivity with
            // newPacketFlag, and any other key lets spinnerPackingFilterSelection choose the
            // screen.
            R.id.btnAddFAB -> if (mSurveyActivity!!.current_job_id > -1) {
                if ((requireActivity() as SurveyActivity).job != null && (requireActivity() as SurveyActivity).job!!.status == 4) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.job_is_already_completed
                    )
                } else {
                    // The job, its enquiry and its goods type are all dereferenced with !!, so a
                    // job without an enquiry or goods type throws here.
                    val goodsTypeServerValue =
                        mSurveyApp!!.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(
                            mSurveyActivity!!.job!!.jobEnquiry!!.goods_type!!,
                        )
                    if (goodsTypeServerValue == 5 || goodsTypeServerValue == 4) {
                        val bundle = Bundle()
                        bundle.putLong("jobId", mSurveyActivity!!.current_job_id)
                        bundle.putBoolean("newPacketFlag", true)
                        val addVehicleIntent =
                            Intent(activity, AddArticleBottomTabActivity::class.java)
                        addVehicleIntent.putExtras(bundle)
                        startActivity(addVehicleIntent)
                    } else if(spinnerPackingFilterSelection == 4){
                        val bundle = Bundle()
                        bundle.putInt("packetType", 6)
                        bundle.putLong("jobId", mSurveyActivity!!.current_job_id)
                        val intentPacketTypeList =
                            Intent(activity, AddArticleBottomTabActivity::class.java)
                        intentPacketTypeList.putExtras(bundle)
                        startActivity(intentPacketTypeList)
                    }else if (spinnerPackingFilterSelection == 0) {
                        val bundle = Bundle()
                        bundle.putLong("jobId", mSurveyActivity!!.current_job_id)
                        val intentPacketTypeList =
                            Intent(activity, PacketCreationActivity::class.java)
                        intentPacketTypeList.putExtras(bundle)
                        startActivity(intentPacketTypeList)
                    } else {
                        val bundle = Bundle()
                        bundle.putLong("jobId", mSurveyActivity!!.current_job_id)
                        bundle.putInt("spinnerposition", spinnerPackingFilterSelection)
                        val intentPacketTypeList =
                            Intent(activity, PacketCreationActivity::class.java)
                        intentPacketTypeList.putExtras(bundle)
                        startActivity(intentPacketTypeList)
                    }
                }
            } else {
                Utils.showMsg(
                    requireActivity(),
                    R.string.job_not_saved
                )
            }

            else -> {}
        }
    }


    /**
     * Moves the spinners to the job's stored units. A job without a volume unit gets the
     * default-unit preference (fallback 3) written into the in-memory job only. Volume codes 3, 4,
     * 13 and 16 map to positions 0 to 3, and other codes leave the spinner as it is. Weight
     * selects 0 when the stored text equals the string for code 14, and 1 otherwise. Since nothing
     * here sets isTouch, the resulting selection events do not convert field values, though the
     * weight branch still writes the unit to the job.
     */
    fun setVolumeWeightUnit() {
        if(job == null) return
        if (job!!.volUnit == null) {
            job!!.volUnit = Utils.getVolUnitStr(
                activity,
                pref!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
            )
        }

        when (Utils.getVolUnitInt(activity, job!!.volUnit)) {
            3 -> spinnerNetVolUnit?.setSelection(0)
            4 -> spinnerNetVolUnit?.setSelection(1)
            13 -> spinnerNetVolUnit?.setSelection(2)
            16 -> spinnerNetVolUnit?.setSelection(3)
        }

        if (job!!.wtUnit != null && spinnerWtUnit != null) {
            if (job!!.wtUnit == Utils.getWtUnitStr(activity, 14))
                spinnerWtUnit!!.setSelection(0)
            else
                spinnerWtUnit!!.setSelection(1)
        }

    }

    /**
     * Refreshes on every return from the screens this fragment opens, so edits made there appear.
     * When the goods type is known, its remote key also hides the filter for 4 or 5 and the
     * overview button for 4; without a goods type the list still reloads.
     */
    override fun onResume() {
        super.onResume()
        jobId = mSurveyActivity!!.current_job_id

        if (mSurveyActivity?.job?.jobEnquiry?.goods_type != null) {
            val serverId = mSurveyApp!!.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(
                mSurveyActivity!!.job!!.jobEnquiry!!.goods_type!!
            )

            refreshList(serverId)

            if (serverId == 4 || serverId == 5) {
                packetFilter!!.visibility = View.GONE
            } else {
                packetFilter!!.visibility = View.VISIBLE
            }

            btnOverView!!.visibility =
                if (serverId == 4) View.GONE else View.VISIBLE
        } else refreshList()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        setDeleteVisibility()
    }


    /**
     * Load and unload first require vehicles allocated to the job. With vehicles,
     * TaskExecutionActivity opens with task type 2 or 3 and a job_status extra that is true only
     * for status 4. Without vehicles, a job not at status 4 is offered BottomTabActivityTask in
     * resource mode to add one, and a status-4 job only gets a message.
     */
    private val onNavigationItemSelectedListener = View.OnClickListener { view: View ->

        when (view.id) {

            R.id.btnLoad -> {
                if (mSurveyApp!!.mVehicleAllocationDataSource.isJobHavingVehicles(mSurveyActivity!!.current_job_id)) {
                    val bundle = Bundle()
                    bundle.putLong("jobId", jobId)
                    bundle.putInt("taskType", 2)
                    val intent = Intent(activity, TaskExecutionActivity::class.java)
                    intent.putExtra(
                        "job_status",
                        (requireActivity() as SurveyActivity).job != null &&
                                (requireActivity() as SurveyActivity).job!!.status == 4
                    )
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    if (!((requireActivity() as SurveyActivity).job != null && (requireActivity() as SurveyActivity).job!!.status == 4)) {
                        MaterialAlertDialogBuilder(requireActivity())
                            .setCancelable(false)
                            .setMessage(R.string.add_vehicle_request)
                            .setTitle(R.string.vehicles_req)
                            .setPositiveButton(R.string.add_now) { _, _ ->
                                val intentVehicle =
                                    Intent(activity, BottomTabActivityTask::class.java)
                                intentVehicle.putExtra(
                                    "job_id",
                                    (activity as SurveyActivity).current_job_id
                                )
                                intentVehicle.putExtra(
                                    "type",
                                    "resource"
                                )
                                intentVehicle.putExtra(
                                    "isVehicle",
                                    true
                                )
                                startActivity(intentVehicle)
                            }.setNegativeButton(
                                R.string.not_now
                            ) { dialog, _ ->
                                dialog.cancel()
                            }.show()
                    } else {
                        Utils.showMsg(requireActivity(),R.string.job_is_already_completed)
                    }
                }
            }

            R.id.btnUnload -> {
                if (mSurveyApp!!.mVehicleAllocationDataSource.isJobHavingVehicles(
                        mSurveyActivity!!.current_job_id
                    )
                ) {
                    val bundle = Bundle()
                    bundle.putLong("jobId", jobId)
                    bundle.putInt("taskType", 3)
                    val intent = Intent(activity, TaskExecutionActivity::class.java)
                    intent.putExtra(
                        "job_status",
                        (requireActivity() as SurveyActivity).job != null && (requireActivity() as SurveyActivity).job!!.status == 4
                    )
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    if (!((requireActivity() as SurveyActivity).job != null && (requireActivity() as SurveyActivity).job!!.status == 4)) {

                        MaterialAlertDialogBuilder(requireActivity()) //building the dialog
                            .setCancelable(false)
                            .setMessage(R.string.add_vehicle_request)
                            .setTitle(R.string.vehicles_req)
                            .setPositiveButton(
                                R.string.add_now
                            ) { _, _ ->
                                val intentVehicle =
                                    Intent(activity, BottomTabActivityTask::class.java)
                                intentVehicle.putExtra(
                                    "job_id",
                                    (activity as SurveyActivity).current_job_id
                                )
                                intentVehicle.putExtra(
                                    "type",
                                    "resource"
                                )
                                intentVehicle.putExtra(
                                    "isVehicle",
                                    true
                                )
                                startActivity(intentVehicle)
                            }.setNegativeButton(
                                R.string.not_now
                            ) { dialog, _ ->
                                dialog.cancel()
                            }.show()
                    } else {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.job_is_already_completed

                        )
                    }
                }
            }

            // Unpack opens TaskExecutionActivity with task type 4 and skips the vehicle check that
            // load and unload make.
            R.id.btnUnpack -> {
                val bundle = Bundle()
                bundle.putLong("jobId", jobId)
                bundle.putInt("taskType", 4)
                val intent = Intent(activity, TaskExecutionActivity::class.java)
                intent.putExtra(
                    "job_status",
                    (requireActivity() as SurveyActivity).job != null && (requireActivity() as SurveyActivity).job!!.status == 4
                )
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // Passes -1 for both IDs when the activity reference is null, so the bottom sheet
            // always receives both keys.
            R.id.btnOverview -> {
                val packetDetailsView = PacketDetailsBottomSheetFragment()
                val overviewArgs = Bundle()
                overviewArgs.putLong("JOB_ID", mSurveyActivity?.current_job_id ?: -1)
                overviewArgs.putLong("SURVEY_ID", mSurveyActivity?.get_current_survey_id() ?: -1)
                packetDetailsView.arguments = overviewArgs
                packetDetailsView.show(parentFragmentManager, null)
            }

            else -> {}
        }
    }


    /**
     * Central reload. It sets the spinners, applies task-type visibility, loads the packets of the
     * filtered type into the adapter, reports and then resets the last scan's flags, and
     * recomputes the totals. It ends by updating delete visibility and the flat-volume lock.
     */
    fun refreshList(goodsTypeServerRemoteKey: Int = -1) {

        if (job != null) {
            setVolumeWeightUnit()
        }
        visiAndInvisiOfButtons()
        packetType = Utils.getPacketTypeInt(activity, selectedFilter.trim())
         // Assigning mPacketList also reloads allPackets and redraws the list through the
         // adapter's setter.
         mAdapter!!.mPacketList = mSurveyApp!!.mPacketDataSource.getAllPacketAccToPacketTypeFilter(jobId, packetType!!, 0)
        packetList = mAdapter!!.mPacketList
        if (isAlreadyScanedForLoad || isAlreadyScanedForUnLoad) {

            Utils.showMsg(

                requireActivity(),
                R.string.scanned_already

            )
        }
        if (!isValidQRcode) {
            Utils.showMsg(requireActivity(), R.string.invalid)
        }
        isAlreadyScanedForLoad = false
        isAlreadyScanedForUnLoad = false
        isValidQRcode = true
        // With packets present, each packet's volume and weight are converted into the adapter's
        // default units and summed. For example, two packets of 1.5 and 2.0 in the default volume
        // unit give vol 3.5.
        if (mSurveyActivity!!.current_job_id > 0) {
            if (!packetList.isNullOrEmpty()) {
                var vol = 0.0
                var wt = 0.0
                packetList!!.forEach {
                    val volume = it.netVol;val weight = it.wt
                    vol += convertVolume(volume, it.netVolUnit, mAdapter!!.defVolUnit)
                    wt += convertWeight(weight, it.wtUnit, mAdapter!!.defWtUnit)
                }
                // A positive volume sum overrides any typed totals. The volume shows in the job's
                // unit and the weight in wtUnit, seeded from the spinner text while still 0. Both
                // fields are locked, the job's stored manual totals are reset to 0, and its volume
                // flag is set to 0.
                if (vol > 0.0){
                    setNetVol(
                        convertVolume(
                            vol, mAdapter!!.defVolUnit, Utils.getVolUnitInt(
                                activity, job?.volUnit
                            )
                        ).toFloat()
                    )
                    if (wtUnit <= 0 && spinnerWtUnit != null)
                        wtUnit = Utils.getWtUnitInt(
                            activity,
                            spinnerWtUnit!!.selectedItem.toString()
                        )

                    edtTotalWeight?.let {
                        it.setText(
                            String.format(
                                Locale.ENGLISH, "%3.2f",
                                convertWeight(wt, mAdapter!!.defWtUnit, wtUnit)
                            )
                        )
                    }
                    edtTotalVolume!!.isEnabled = false
                    edtTotalWeight!!.isEnabled = false
                    mSurveyApp!!.mJobDataSource.saveTotalVolumeWeight(mSurveyActivity!!.current_job_id, 0f, 0f)
                    mSurveyApp!!.mJobDataSource.updateIsVolumeFlag(mSurveyActivity!!.current_job_id, 0)
                } else {
                    // When packets carry no volume, the job's volume flag becomes 1 and the volume
                    // field falls back to the stored manual total and stays editable.
                    mSurveyApp!!.mJobDataSource.updateIsVolumeFlag(mSurveyActivity!!.current_job_id, 1)

                    if (vol > 0.0){
                        setNetVol(vol.toFloat())
                        edtTotalVolume!!.isEnabled = false
                    } else {
                        val volume = mSurveyApp!!.mJobDataSource.getTotalVolume(mSurveyActivity!!.current_job_id)
                        val convertedVolume = convertVolume(volume, 
                            Utils.getVolUnitInt(activity, job?.volUnit),
                            Utils.getVolUnitInt(activity, job?.volUnit))

                        edtTotalVolume!!.isEnabled = true
                        if (convertedVolume > 0) setNetVol(convertedVolume.toFloat()) else edtTotalVolume!!.setText("")
                    }
                    // A positive weight sum is shown unconverted and locks the field. Otherwise
                    // the stored weight is read as unit code 14, converted to the default weight
                    // unit, and left editable.
                    if (wt > 0.0){
                        edtTotalWeight!!.isEnabled = false
                        edtTotalWeight!!.setText(String.format(Locale.ENGLISH, "%3.2f", wt))
                    } else {
                        val weight = mSurveyApp!!.mJobDataSource.getTotalWeight(mSurveyActivity!!.current_job_id)
                        val convertedWeight = convertWeight(weight, 14, mAdapter!!.defWtUnit)

                        edtTotalWeight!!.isEnabled = true

                        if (convertedWeight > 0)
                            edtTotalWeight!!.setText(String.format(Locale.ENGLISH, "%3.2f", convertedWeight))
                        else edtTotalWeight!!.setText("")
                    }
                }
            } else {
                // No packets for the filter: both fields are cleared and locked, and the job's
                // stored totals are reset to 0.
                edtTotalVolume!!.isEnabled = false
                edtTotalWeight!!.isEnabled = false
                edtTotalWeight!!.setText("")
                edtTotalVolume!!.setText("")
                mSurveyApp!!.mJobDataSource.saveTotalVolumeWeight(mSurveyActivity!!.current_job_id, 0f, 0f)
            }
        }
        setDeleteVisibility()
        // Only the show() call depends on this condition; disableTotalVolumeEditText runs on every
        // refresh.
        if (!btnAddFAB!!.isShown)
            btnAddFAB!!.show()

            disableTotalVolumeEditText()
    }

    /**
     * A field gains its watcher only when it gains focus while the other field reads 0; losing
     * focus, or gaining it while the other field holds a value, removes the watcher. Normally at
     * most the focused field's watcher is attached, which keeps the two watchers from feeding each
     * other.
     */
    private val focusListner = View.OnFocusChangeListener { v, b ->
        when (v.id) {
            R.id.edtTotalPackedVolume -> {
                if(b){
                    if(getValueOrZero(edtTotalWeight) == 0f){
                        edtTotalVolume!!.addTextChangedListener(volumeWatcher)

                        return@OnFocusChangeListener
                    }
                }

                edtTotalVolume!!.removeTextChangedListener(volumeWatcher)
            }
            R.id.edtTotalPackedWeight -> {
                if(b){
                    if(getValueOrZero(edtTotalVolume) == 0f){
                        edtTotalWeight!!.addTextChangedListener(weightWatcher)
                        return@OnFocusChangeListener
                    }
                }
                edtTotalWeight!!.removeTextChangedListener(weightWatcher)
            }
        }
    }

    /**
     * While attached, each edit of the volume recomputes the weight at the current density between
     * the default units, or clears the weight when the volume is 0 or unparseable. It then
     * persists both through saveTotalVolume. Writing the weight does not loop back, because the
     * weight field lost focus and so had its watcher removed.
     */
    private val volumeWatcher = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            val volume = getValueOrZero(edtTotalVolume)
            if(volume > 0f) {
                edtTotalWeight?.let {
                    it.setText(
                        String.format(
                            Locale.ENGLISH, "%3.2f",
                            convertVolumeToWeight(
                                volume.toDouble(),
                                density!!, mAdapter!!.defVolUnit, mAdapter!!.defWtUnit
                            )
                        )
                    )
                }
            }
            else{
                edtTotalWeight?.let {
                    it.setText("")
                }
            }

            saveTotalVolume()
        }
    }

    /**
     * Mirror of volumeWatcher: each weight edit recomputes the volume at the same density, or
     * clears it, then saves. For the same focus reason, writing the volume does not trigger
     * volumeWatcher.
     */
    private val weightWatcher = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val wt = getValueOrZero(edtTotalWeight)
            if(wt > 0.0f) {
                edtTotalVolume?.let {
                    it.setText(
                        String.format(
                            Locale.ENGLISH, "%3.2f",
                            convertWeightToVolume(
                                wt.toDouble(),
                                density!!,
                                mAdapter!!.defWtUnit,
                                mAdapter!!.defVolUnit
                            )
                        )
                    )
                }
            }
            else{
                edtTotalVolume?.let {
                    it.setText("")
                }
            }
            saveTotalVolume()
        }

    }
    /**
     * Persists the typed totals unless a flat-volume job forbids it, and returns true when the
     * save was blocked. The save is blocked when the rounded new volume is below the rounded
     * cftPackedVol while totalGoodsReceiveVol is positive, or when a listed packet has a delivery
     * note, goods received or a load mark. Example: cftPackedVol 10.00, new 9.50 and received
     * volume 2 gives a block with a message. With a null job it returns false.
     */
    fun saveTotalVolume(): Boolean {
        var isVolLessForFlat = false
        if (job != null) {
            var isFloatEqual = false
            // Example: after a unit change, totalVolChange holds 2.3456 and the field shows
            // "2.35". Both round to 2.35, so the unrounded 2.3456 is converted instead of the
            // displayed 2.35.
            if (totalVolChange != null) {
                isFloatEqual =
                    String.format(Locale.ENGLISH, "%3.2f", totalVolChange!!).toFloat() ==
                            String.format(Locale.ENGLISH, "%3.2f", getValueOrZero(edtTotalVolume)).toFloat()
            }
            val newVolValueInM3 = convertVolume(
                (if (totalVolChange != null && isFloatEqual) totalVolChange!!.toDouble()
                else getValueOrZero(edtTotalVolume).toDouble()), netVolUnit,
                Utils.getVolUnitInt(activity, job?.volUnit)
            ).toFloat()
            val compareNewVolValueInM3 = String.format(Locale.ENGLISH, "%3.2f", newVolValueInM3).toFloat()
            val cft_packed_vol = String.format(Locale.ENGLISH, "%3.2f", job!!.cftPackedVol.toDouble()).toFloat()
            val newWtValueInLbs =
                convertWeight(getValueOrZero(edtTotalWeight).toDouble(), mAdapter!!.defWtUnit, 14)
            if (compareNewVolValueInM3 < cft_packed_vol && job!!.totalGoodsReceiveVol > 0f &&
                job!!.isFlatVolFlag == 1
            ) {
                isVolLessForFlat = true
                Utils.showMsg(requireActivity(), R.string.You_cant_decrease_vol)
            } else if (job!!.isFlatVolFlag == 1 && packetList != null && packetList!!.size > 0) {
                // Stops at the first packet with a delivery note, goods received or a load mark; a
                // single such packet blocks the whole save.
                var i = 0
                do {
                    if (packetList!![i].deliveryNoteId > 0 || packetList!![i].isGoodReceived > 0 || packetList!![i].isLoad > 0) {
                        isVolLessForFlat = true
                        Utils.showMsg(requireActivity(), R.string.some_packet_have_blocked_flat)
                        break
                    }
                    i++
                } while (i < packetList!!.size)
            }
            if (!isVolLessForFlat) {
                // On save, the raw field values go to the job. The goods-received return volume is
                // converted from the job's stored unit into netVolUnit and written back, and the
                // job's unit then becomes netVolUnit, so the stored value and its unit change
                // together.
                mSurveyApp!!.mJobDataSource.saveTotalVolumeWeight(
                    mSurveyActivity!!.current_job_id,
                    getValueOrZero(edtTotalVolume),
                    getValueOrZero(edtTotalWeight)
                )
                var goodReceiveReturnVolInM3 = 0f
                if (jobId > 0)
                    goodReceiveReturnVolInM3 = mSurveyApp!!.mJobDataSource.getGoodsRecevedReturnVol(jobId)
                goodReceiveReturnVolInM3 = convertVolume(
                    goodReceiveReturnVolInM3.toDouble(),
                    Utils.getVolUnitInt(activity, job?.volUnit), netVolUnit
                ).toFloat()
                mSurveyApp!!.mJobDataSource.updateGoodsRecevedReturnVol(
                    jobId,
                    goodReceiveReturnVolInM3
                )

                job!!.volUnit = Utils.getVolUnitStr(activity, netVolUnit)
                mSurveyApp!!.mJobDataSource.updateVolumeUnit(jobId, job!!.volUnit!!)
            }

            // Recorded even when the save was blocked, so the next equality check compares against
            // what the field shows now.
            totalVolChange = getValueOrZero(edtTotalVolume)
        }
        return isVolLessForFlat
    }

    /**
     * Returns 0 for a null view, empty text or text that does not parse as a float; for example
     * "12.5" gives 12.5 and "abc" gives 0.
     */
    private fun getValueOrZero(editText: EditText?): Float {
        var retValue = 0.0f
        if (editText != null && editText.text != null && editText.text.isNotEmpty()) {
            try {
                retValue = editText.text.toString().toFloatOrNull() ?: 0.0f
            } catch (e: NumberFormatException) {
                // Do nothing
            }
        }

        return retValue
    }

    /**
     * Shows the activity's delete action only on tab 2 while the filtered list has packets. It
     * also reloads job from the data source, which is what keeps the job field current. The card
     * is shown only when the job has any packet in allPackets, whatever the filter, and reading
     * allPackets relies on the adapter's list having been set.
     */
    fun setDeleteVisibility() {

        if (mSurveyActivity != null) {
            tabPosition = mSurveyActivity!!.tabPosition
            if (tabPosition == 2)
                if (packetList != null && packetList!!.isNotEmpty())
                    mSurveyActivity!!.setPacketDeleteVisibility(true)
                else
                    mSurveyActivity!!.setPacketDeleteVisibility(false)
            else
                mSurveyActivity!!.setPacketDeleteVisibility(false)


            job = mSurveyApp!!.mJobDataSource.getJob(
                mSurveyActivity!!.current_job_id
            )


            if (mSurveyActivity!!.current_job_id > 0 && job != null) {
                // jobEnquiry and goods_type are dereferenced with !!. The goods type is compared
                // with the automobile string resource, so a match hides the overview button and
                // makes the bottom totals layout invisible. The layout lookup also requires this
                // fragment's view to exist.
                if (job!!.jobEnquiry!!.goods_type!! == getString(R.string.automobile)) {
                    btnOverView!!.visibility = View.GONE
                    view?.findViewById<ConstraintLayout>(R.id.packetBottomLayout)!!.visibility =
                        View.INVISIBLE
                } else {
                    btnOverView!!.visibility = View.VISIBLE
                    view?.findViewById<ConstraintLayout>(R.id.packetBottomLayout)!!.visibility =
                        View.VISIBLE
                }

            }
        }
        cardView?.let{
            it.visibility =
                if (mAdapter== null || mAdapter!!.allPackets.isEmpty()) View.GONE
                else View.VISIBLE
        }

    }

    /**
     * Task type 1 shows the list, filter and add button, type 8 hides all three, and other task
     * types leave their current visibility.
     */
    private fun visiAndInvisiOfButtons() {
        if (mSurveyActivity!!.taskType == 1) {
            mListItemsAndPackets!!.visibility = View.VISIBLE
            packetFilter!!.visibility = View.VISIBLE
            btnAddFAB!!.visibility = View.VISIBLE
        } else if (mSurveyActivity!!.taskType == 8) {
            btnAddFAB!!.visibility = View.GONE
            mListItemsAndPackets!!.visibility = View.GONE
            packetFilter!!.visibility = View.GONE
        }
    }

    /**
     * For task type 2, confirming resets isLoad and sets loadingVehicleId to -1 on every packet in
     * ids, and deletes its tracking row for this task and job. Type 3 resets isLoad and deletes
     * tracking the same way. Declining runs backForPacket, which reloads the list and clears the
     * selection state. Other task types do nothing.
     */
    fun undoTask() {
        if (mSurveyActivity!!.taskType == 2) {
            val confirmBuilder = MaterialAlertDialogBuilder(requireActivity())
            confirmBuilder.setTitle(getString(R.string.undo))
            confirmBuilder.setMessage(getString(R.string.confirm_undo_load))
            confirmBuilder.setPositiveButton(getString(R.string.yes)) { _, _ ->

                for (item in ids!!) {
                    // getPacket's result is dereferenced with !!, so an ID in ids that no longer
                    // has a row throws inside the dialog callback.
                    val packet = mSurveyApp!!.mPacketDataSource.getPacket(item)
                    packet!!.isLoad = 0
                    packet.loadingVehicleId = -1L
                    mSurveyApp!!.mPacketDataSource.update(packet)

                    mSurveyApp!!.mPacketTrackingDataSource.deletePacktTrackng(
                        item,
                        mSurveyActivity!!.taskId_2,
                        jobId
                    )
                }
                refreshList()

            }
            confirmBuilder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
                dialog.cancel()
                backForPacket()
            }
            confirmBuilder.show()
        } else if (mSurveyActivity!!.taskType == 3) {
            val confirmBuilder = MaterialAlertDialogBuilder(requireActivity())
            confirmBuilder.setTitle(getString(R.string.undo))
            confirmBuilder.setMessage(getString(R.string.confirm_undo_unload))
            confirmBuilder.setPositiveButton(getString(R.string.yes)) { _, _ ->
                for (item in ids!!) {
                    val packet = mSurveyApp!!.mPacketDataSource.getPacket(item)
                    packet!!.isLoad = 0
                    mSurveyApp!!.mPacketDataSource.update(packet)
                    mSurveyApp!!.mPacketTrackingDataSource.deletePacktTrackng(
                        item,
                        mSurveyActivity!!.taskId_2, jobId
                    )
                }
                refreshList()

            }
            confirmBuilder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
                dialog.cancel()
                backForPacket()
            }
            confirmBuilder.show()
        }
    }

    /**
     * Holds three lists. mPacketList is the type-filtered source, mList is what is displayed after
     * any text search, and allPackets is every packet of the job, used for linked-parent borders,
     * job-wide locking, multi-scan and card visibility.
     */
    inner class CustomAdapter : RecyclerView.Adapter<CustomAdapter.ViewHolder>(), Filterable {
        var mList: List<Packet>? = null
        var mPacketList: List<Packet>? = null
            set(value) {
                field = value
                mList = field
                allPackets = mSurveyApp!!.mPacketDataSource.getAllPacket(jobId) ?: ArrayList()
                notifyDataSetChanged()
            }
        val inflater: LayoutInflater
        private var filter: PacketFilter? = null
        lateinit var allPackets:List<Packet>

        /**
         * Default units are read once when the adapter is built; changing the preferences later
         * does not affect an existing adapter.
         */
        val defVolUnit =
            pref!!.getInt("com.beldator.sa.survey.DefaultVolUnit", defaultVolUnit)
        val defVolUnitStr = Utils.getVolUnitStr(activity, defVolUnit)
        val defWtUnit = pref!!.getInt("com.beldator.sa.survey.DefaultWtUnit", defaultWtUnit)
        val defWtUnitStr = Utils.getWtUnitStr(activity, defWtUnit)

        /**
         * A null mList, for example after a failed cast in publishResults, shows as an empty list.
         */
        override fun getItemCount(): Int = if (mList == null) 0 else mList!!.size

        override fun getFilter(): Filter {
            // The filter is created lazily once and the same instance is reused for every search.
            if (filter == null) {
                filter = PacketFilter()
            }
            return filter!!
        }

        init {
            inflater = LayoutInflater.from(activity)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val view = inflater.inflate(R.layout.item_packet, null, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, index: Int) {

            val packet = mList!![index]
                // The highlight reflects deleteIdSet only in delete mode, so leaving the mode and
                // rebinding clears every highlight. The index shown is 1-based.
                holder.layoutPacket.isSelected =
                    if (isDelete) deleteIdSet!!.contains(packet.id) else false
                holder.txtIndex.text = (index + 1).toString()

            if(packet.description != null && packet.description!!.isNotBlank()){
                holder.txtDescription.visibility = View.VISIBLE
                holder.txtDescription.text = packet.description
            }
            else{
                holder.txtDescription.visibility = View.GONE
            }
            // The index gets a black border when another packet of the job points at this one
            // through refId. This costs one pass over allPackets per bind.
            val isLinkedParent = allPackets.any { it.refId == packet.id }
            if(isLinkedParent){
                holder.txtIndex.setBackgroundResource(R.drawable.border_black)
            }
            else{
                holder.txtIndex.setBackgroundResource(0)
            }

            // The print button is kept in the layout but invisible unless the scan ID is non-blank
            // and not the literal text "null", in any case.
            holder.btnPrint.visibility = if(packet.packetScanId == null || packet.packetScanId!!.isBlank() || packet.packetScanId.equals("null",true)) View.INVISIBLE else View.VISIBLE

                // Icons follow packetType 1 to 6, with any other type using the last pair;
                // isValuable equal to 1 picks the valuable variant.
                when (packet.packetType) {
                3 -> holder.packetImg.setImageResource(if(packet.isValuable != 1) R.drawable.liftvan else R.drawable.ic_liftvan_valuable)
                1 -> holder.packetImg.setImageResource(if(packet.isValuable != 1) R.drawable.packet else R.drawable.ic_packet_valuable)
                2 -> holder.packetImg.setImageResource(if(packet.isValuable != 1) R.drawable.crate else R.drawable.ic_crate_valuable)
                4 -> holder.packetImg.setImageResource(if(packet.isValuable != 1) R.drawable.v else R.drawable.ic_v_valuable)
                5 -> holder.packetImg.setImageResource(if(packet.isValuable != 1) R.drawable.p else R.drawable.ic_p_valuable)
                6 -> holder.packetImg.setImageResource(if(packet.isValuable != 1) R.drawable.d else R.drawable.ic_d_valuable)
                else -> holder.packetImg.setImageResource(if(packet.isValuable != 1) R.drawable.i else R.drawable.ic_i_valuable)
            }

            holder.txtName.text = packet.label

            // Locked packets are tinted first regardless of status. Otherwise the remote status
            // picks the colour, and an unmatched status falls back to the same green as Available.
            ImageViewCompat.setImageTintList(
                holder.packetImg,
                if (packet.isLocked == 1) ColorStateList.valueOf(
                    resources.getColor(
                        R.color.red_light
                    )
                )
                else if (packet.remoteStatus == PacketStatus.Available.value) ColorStateList.valueOf(
                    resources.getColor(
                        R.color.green_light
                    )
                )
                else if (packet.remoteStatus == PacketStatus.Blocked.value) ColorStateList.valueOf(
                    resources.getColor(
                        R.color.dark_gray
                    )
                )
                else if (packet.remoteStatus == PacketStatus.Storage.value) ColorStateList.valueOf(
                    resources.getColor(
                        R.color.orange
                    )
                )
                else if (packet.remoteStatus == PacketStatus.TransitStorage.value) ColorStateList.valueOf(
                    resources.getColor(
                        R.color.yellow_light
                    )
                )
                else if (packet.remoteStatus == PacketStatus.Delivered.value)
                    ColorStateList.valueOf(resources.getColor(R.color.primaryLightColor))
                else ColorStateList.valueOf(
                    resources.getColor(
                        R.color.green_light
                    )
                )
            )
            // Type 4 rows show make and model where other types show volume and weight. The other
            // types are converted to the default units and left blank when 0 or less; for example
            // 2.5 shows as "2.50" followed by the unit text.
            if (packet.packetType == 4) {
                holder.txtVolume.text = packet.vehicleMake
                holder.txtWeight.text = packet.vehicleModel
            } else {
                val volume = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                val wt = convertWeight(packet.wt, packet.wtUnit, defWtUnit)

                holder.txtVolume.text = if (volume <= 0) "" else
                    String.format(Locale.ENGLISH, "%3.2f %s", volume, defVolUnitStr)
                holder.txtWeight.text = if (wt <= 0) "" else
                    String.format(Locale.ENGLISH, "%3.2f %s", wt, defWtUnitStr)
            }
            // The listener keeps the bind-time index and reads mList when clicked, so it targets
            // whatever row sits at that position then.
            val scanListener = ScanListener(index)
            holder.txtScanId.visibility = View.GONE
            holder.imgButtonScan.visibility = View.VISIBLE
            holder.imgButtonScan.setOnClickListener(scanListener)
            // add scan state and qr code of scan
            if(!packet.packetScanId.isNullOrBlank() && !packet.packetScanId.equals("null", true)) {
                // Trailing empty parts are dropped before deciding. "A,B" shows "B"; "A" shows
                // "A"; and "A," splits to one part, so the whole "A," is shown. Tapping the text
                // rescans, just as the scan icon does when no ID exists.
                val scanArray = packet.packetScanId!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                holder.txtScanId.visibility = View.VISIBLE
                holder.txtScanId.text =
                    if (scanArray.size > 1) scanArray[1] else packet.packetScanId
                holder.txtScanId.setOnClickListener(scanListener)
                holder.imgButtonScan.visibility = View.GONE
            }

            holder.btnPrint.setOnClickListener {
                jobId = (activity as SurveyActivity).current_job_id
                val previewDialog = LabelPreviewDialog()
                val bundleResDialog = Bundle()
                bundleResDialog.putLong("packetId", packet.id)
                bundleResDialog.putLong("job_id", jobId)
                previewDialog.arguments = bundleResDialog
                previewDialog.show(
                    requireActivity().supportFragmentManager,
                    "LABEL_PREVIEW"
                )
            }

            // In delete mode, an unlocked packet can be selected only when isFromMobile is 1. With
            // ApplicationMode 1 and a job that has a remote ID, that rule is replaced: the
            // packet's creator must match the stored employee ID, remoteStatus must be 2, and
            // isFromMobile must be 1. Refused packets show a message.
            holder.itemView.setOnClickListener {
                if (isDelete && packet.isLocked == 0) {
                    var isEnable = if (packet.isFromMobile == 1) true else false
                    if (pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1 && job!!.remoteId > 0) {
                        isEnable =
                            packet.pktCreatdEmpID == pref?.getInt(
                                "com.beldator.sa.survey.packet.empId",
                                -1
                            ) && packet.remoteStatus == 2 && packet.isFromMobile == 1
                    }
                    if (isEnable) {
                        // add returns false for an ID already present, which turns this into a
                        // toggle. Removing the last selected ID ends delete mode.
                        if (!deleteIdSet!!.add(packet.id)
                        ) {
                            deleteIdSet!!.remove(packet.id)
                            holder.layoutPacket.isSelected = false
                            if (deleteIdSet!!.size == 0)
                                isDelete = false
                        } else
                            holder.layoutPacket.isSelected = true
                    } else
                        Utils.showMsg(
                            requireActivity(),
                            R.string.packet_from_surver
                        )

                } else if (isDelete) {
                    Utils.showMsg(requireActivity(), R.string.packet_locked_operation_denied)
                }
                else {
                    // The editor opens read-only when the packet is unpacked, loaded or
                    // goods-received, or when remoteStatus is not 2. With ApplicationMode 1 and a
                    // remote job, that rule is replaced by: read-only when another employee
                    // created it, or when isFromApp is 1. job is dereferenced there.
                    var isEnableUpdate = (packet.isUnPack == 1 || packet.isLoad == 1 ||
                            packet.isGoodReceived == 1 || packet.remoteStatus != 2)
                    if (pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1 && job!!.remoteId > 0)
                        isEnableUpdate =
                            packet.pktCreatdEmpID != pref?.getInt("com.beldator.sa.survey.packet.empId", -1) ||
                                    (packet.isFromApp == 1)
                    // Types 1, 2 and 3 are edited in PacketCreationActivity; every other type goes
                    // to AddArticleBottomTabActivity with type 6.
                    if(packet.packetType == 1 ||
                        packet.packetType == 3 ||
                        packet.packetType == 2){

                        val bundle = Bundle()
                        bundle.putLong("id", packet.id)
                        bundle.putInt("packetType", packet.packetType)
                        bundle.putLong("jobId", jobId)
                        bundle.putBoolean(
                            "readOnly",
                            isEnableUpdate
                        )
                        val intentPacketTypeList = Intent(activity, PacketCreationActivity::class.java)
                        intentPacketTypeList.putExtras(bundle)
                        startActivity(intentPacketTypeList)
                    }

                    else {

                        val bundleRes = Bundle()
                        bundleRes.putLong("packetId", packet.id)
                        bundleRes.putInt(
                            "packetType",
                            6
                        )
                        bundleRes.putLong("jobId", jobId)
                        bundleRes.putBoolean(
                            "readOnly",
                            isEnableUpdate
                        )
                        val intentRes =
                            Intent(activity, AddArticleBottomTabActivity::class.java)
                        intentRes.putExtras(bundleRes)
                        startActivity(intentRes)

                    }
                }
            }
            // With ApplicationMode 1 and a remote job, only the creating employee may start
            // selection, and only while remoteStatus is 2. The listener always returns true, so
            // the press is consumed and no click follows.
            holder.itemView.setOnLongClickListener {
                if(pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1 && job!!.remoteId > 0) {
                    if (packet.pktCreatdEmpID != pref?.getInt("com.beldator.sa.survey.packet.empId", -1)) {
                        Utils.showMsg(requireActivity(), R.string.packet_supervisor_not_allocated_error)
                        return@setOnLongClickListener true
                    }else if(packet.remoteStatus != 2){
                        Utils.showMsg(requireActivity(), R.string.packet_status_change_error)
                        return@setOnLongClickListener true
                    }
                }

                // In ApplicationMode 0, only packets with remoteStatus 2 pass this gate; other
                // modes pass. A passing packet enters delete mode unless it is locked or isFromApp
                // is 1.
                if (!(pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 0 && (packet.remoteStatus != 2)))
                {
                    if(packet.isLocked == 1) {
                        Utils.showMsg(requireActivity(), R.string.packet_locked_operation_denied)
                    }
                    else {

                        if (packet.isFromApp != 1) {
                            isDelete = true
                            deleteIdSet!!.add(packet.id)
                            holder.layoutPacket.isSelected = true
                        } else {
                            Utils.showMsg(requireActivity(), R.string.packet_from_surver)
                        }
                    }
                } else
                    Utils.showMsg(
                        requireActivity(),
                        if(packet.isLocked ==0) R.string.packet_not_avl_dlt else R.string.packet_locked_operation_denied
                    )
                return@setOnLongClickListener true
            }
        }

        /**
         * Searches only within mPacketList, so the text search never widens beyond the type
         * filter. A blank constraint restores the whole list. Otherwise a packet is kept when any
         * of its text fields contains the constraint, ignoring case; for example "box" keeps a
         * label "Big Box".
         */
        private inner class PacketFilter : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val result = FilterResults()
                if (constraint.isNullOrBlank()) {
                    result.values = mPacketList
                    result.count = mPacketList?.size ?: 0
                } else {
                    // Keep packets whose text fields contain the constraint, ignoring case
                    val itemsInFilter: List<Packet>? = mPacketList?.filter { item ->
                        arrayOf(
                            item.label, item.roomType, item.vehicleMake, item.vehicleModel,
                            item.type, item.description
                        ).any { attr ->
                            if (attr == null) false
                            else attr.contains(constraint, true)
                        }
                    }


                    result.values = itemsInFilter
                    result.count = itemsInFilter?.size ?: 0
                }
                return result
            }

            override fun publishResults(
                constraint: CharSequence?, results: FilterResults?
            ) {
                // The safe cast gives null for any result that is not an ArrayList, which
                // getItemCount reports as 0 rows.
                mList = results?.values as? ArrayList<Packet>
                notifyDataSetChanged()

            }

        }

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(
            v
        ) {
            val txtIndex: TextView = v.findViewById(R.id.txtIndex1)
            val packetImg: AppCompatImageView = v.findViewById(R.id.imageViewPacketImg)
            val txtName: TextView = v.findViewById(R.id.txtPacketName)
            val txtVolume: TextView = v.findViewById(R.id.txtPacketVol)
            val txtWeight: TextView = v.findViewById(R.id.txtPacketWt)
            val txtDescription: TextView = v.findViewById(R.id.txtDescription)
            val txtScanId: TextView = v.findViewById(R.id.txtScanId)
            val layoutPacket: RelativeLayout = v.findViewById(R.id.layoutPacket)
            val btnPrint: ImageView = v.findViewById(R.id.imgButtonPrint)
            val imgButtonScan: ImageView = v.findViewById(R.id.imgButtonScan)
        }

        /**
         * Records the row's packet as the scan target before asking for a single scan. The target
         * must be set first, because openScanner and attachScanId read packetIdForScan later.
         */
        inner class ScanListener(var position: Int) : View.OnClickListener {
            override fun onClick(v: View) {
                val packet = mList!![position]
                packetIdForScan = packet.id
                Utils.useScannerDevice(
                    requireActivity(),
                    this@PacketFragment,
                    REQUEST_PACKET_SCAN_TO_ATTACH,
                    false)
            }

        }
    }

    private fun scanQR(i: Int) {
        startActivityForResult(
            Intent(activity, BarcodeReaderActivity::class.java), i
        )
    }

    /**
     * Rebinds every row without reloading data, then reapplies delete visibility and the
     * flat-volume lock.
     */
    fun refreshAdapter() {
        if (mAdapter != null) mAdapter!!.notifyItemRangeChanged(0, mAdapter!!.itemCount)
        setDeleteVisibility()
        disableTotalVolumeEditText()
    }

    /**
     * For a flat-volume job with a positive cftPackedVol, both total fields are locked once any
     * listed packet has goods received, a delivery note or a load mark. It only disables fields
     * and never re-enables them.
     */
    private fun disableTotalVolumeEditText() {
        if (job?.isFlatVolFlag == 1 && (job?.cftPackedVol ?: 0.0f) > 0.0f) {
            val packetList = mAdapter?.mPacketList
            if(packetList?.count { p -> p.isGoodReceived > 0 || p.deliveryNoteId > 0 || p.isLoad > 0 } ?: 0 > 0){
                if (edtTotalVolume!= null && edtTotalVolume!!.isEnabled)
                    edtTotalVolume!!.isEnabled = false
                if (edtTotalWeight!= null && edtTotalWeight!!.isEnabled)
                    edtTotalWeight!!.isEnabled = false
            }
        }
    }


    /**
     * Runs the adapter's text search; Android's Filter does the matching off the main thread and
     * publishes the rows back on it.
     */
    fun filter(s: CharSequence?) {
        mAdapter?.getFilter()?.filter(s)
    }


    /**
     * Handles selection changes of the volume and weight unit spinners.
     */
    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener,
        View.OnTouchListener {
        /**
         * Set by a touch on either spinner and cleared after each selection event, so only the
         * first selection following a touch converts the field values.
         */
        private var isTouch = false
        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, l: Long) {

            when (parent.id) {
                R.id.spinnerPacketNetVolUnit -> {

                    // The picked unit becomes netVolUnit on every selection, including
                    // programmatic ones, which is the unit saveTotalVolume later converts to.
                    netVolUnit =
                        Utils.getVolUnitInt(
                            activity,
                            parent.getItemAtPosition(pos).toString()
                        )
                    // The first selection seeds the old unit from the default-unit preference
                    // (fallback 3) instead of converting.
                    if (oldNetVolUnit == -1) {
                        oldNetVolUnit = pref!!.getInt(
                            "com.beldator.sa.survey.DefaultVolUnit",
                            3
                        )
                    }
                    // On a user pick, the field value is converted from the old unit to the new
                    // one and kept unrounded in totalVolChange, while setNetVol shows it rounded.
                    // Any exception is swallowed, leaving the field and old unit as they were.
                    if (isTouch && job != null) {
                        pastPosVolUnit = mSurveyApp!!.mJobDataSource.getVolumeUnit(jobId)
                        try {
                            if (pastPosVolUnit.isEmptyOrNullString()) {
                                pastPosVolUnit = mAdapter?.defVolUnitStr ?: ""
                            }
                            if (job?.volUnit != null) pastPosVolUnit = job!!.volUnit!!

                            val newVall: Float = edtTotalVolume!!.text.toString().toFloatOrNull() ?: 0f
                            totalVolChange = convertVolume(
                                newVall.toDouble(), oldNetVolUnit,
                                netVolUnit
                            ).toFloat()
                            setNetVol(totalVolChange!!)
                            oldNetVolUnit = netVolUnit
                        } catch (ignored: Exception) {
                        }
                        val totalVolumeInM3 = getValueOrZero(edtTotalVolume)

                        // The packed volume is converted from the job's stored unit into the newly
                        // picked unit and rounded, so that both sides of the check are in the same
                        // unit.
                        val cftPackedValueInM3 = String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            convertVolume(
                                job!!.cftPackedVol.toDouble(),
                                Utils.getVolUnitInt(activity, job?.volUnit),
                                netVolUnit
                            ).toFloat()
                        ).toFloat()
                        // A flat-volume job with received goods cannot show less than its packed
                        // volume. The spinner is moved back to the job's stored unit, and isTouch
                        // is cleared so that the move does not convert again.
                        if (totalVolumeInM3 < cftPackedValueInM3 && job!!.totalGoodsReceiveVol > 0f && job!!.isFlatVolFlag == 1
                        ) {
                            isTouch = false

                            Utils.showMsg(requireActivity(),R.string.You_cant_decrease_vol)
                            setVolumeWeightUnit()
                        }
                    }
                }

                R.id.spinnerPacketNetWtUnit -> {
                    // Weight handling runs only with a job. The first event seeds the old unit
                    // instead of converting. A user pick converts the field value from the old
                    // unit to the new one and clears the IsWtUnitChange preference.
                    if (parent.getItemAtPosition(pos) != null && job != null
                    ) {
                        wtUnit = Utils.getWtUnitInt(
                            activity,
                            parent.getItemAtPosition(pos).toString()
                        )
                        if (oldWtUnit <= 0)
                            oldWtUnit = wtUnit
                        try {
                            if (isTouch) {
                                edtTotalWeight!!.setText(
                                    String.format(
                                        Locale.ENGLISH, "%3.2f",
                                        convertWeight(
                                            (edtTotalWeight!!.text.toString().toFloatOrNull() ?: 0f).toDouble(), oldWtUnit,
                                            wtUnit
                                        )
                                    )
                                )
                                oldWtUnit = wtUnit
                                pref!!.edit().putBoolean("com.beldator.sa.survey.IsWtUnitChange", false).apply()
                            }

                        } catch (ignored: Exception) {
                        }
                        // The picked weight unit is written to the job on every selection event,
                        // whether touched or not.
                        mSurveyApp!!.mJobDataSource.updateWtUnit(
                            jobId,
                            parent.getItemAtPosition(pos).toString()
                        )
                    }

                }
            }
            isTouch = false
        }

        override fun onNothingSelected(arg0: AdapterView<*>) {
            isTouch = false
        }

        /**
         * Returning false lets the spinner still handle the touch and open its list.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            isTouch = true
            return false
        }
    }

    /**
     * The scan target, tab, job and survey IDs are stored so that onCreateView can restore them.
     * tabPosition is dereferenced whenever the activity is set.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        packetIdForScan?.let {
            outState.putLong("POSITION_FOR_SCAN", it)
        }
        if (mSurveyActivity != null)
            outState.putInt("tab_position", tabPosition!!)

        outState.putLong("job_id", jobId)
        outState.putLong("survey_id", surveyId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Deleting packets also deletes any acceptance, customer or supervisor signature stored for
     * the job, and the dialog warns when any of them exists. Without signatures, the message
     * depends on isDelete: outside delete mode every packet is deleted, and inside it only the
     * selection is deleted.
     */
    fun deleteMultiplePacket() {
        val accepCode = Utils.setSignConstant("Supervisor", "Job_Summary_Summary")
        val customerCode = Utils.setSignConstant("Customer", "Packing_Summary")
        val supervisorCode = Utils.setSignConstant("Supervisor", "Packing_Summary")
        val acceptSign = mSurveyApp!!.mJobDataSource.getSign(jobId, accepCode ?: "")
        val customerSign = mSurveyApp!!.mJobDataSource.getSign(jobId, customerCode ?: "")
        val supervSign = mSurveyApp!!.mJobDataSource.getSign(jobId, supervisorCode ?: "")
        val isTrueAcc = !(acceptSign == null || acceptSign.isBlank())
        val isTrueCus = !(customerSign == null || customerSign.isBlank())
        val isTrueSup = !(supervSign == null || supervSign.isBlank())

        // Example: only a customer signature is present, so finalIsSignTrue is true and the
        // signature warning is used. On confirm, only the customer signature is deleted.
        val finalIsSignTrue = (isTrueAcc || isTrueCus || isTrueSup)
        val message =
            if (finalIsSignTrue) R.string.confirm_delete_packet_sign else if (!isDelete) R.string.confirm_delete_all else R.string.confirm_delete
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(getString(R.string.delete))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.yes)
            ) { _, _ ->
                if (isTrueAcc)
                    mSurveyApp!!.mJobDataSource.deleteSign(jobId, accepCode ?: "")
                if (isTrueCus)
                    mSurveyApp!!.mJobDataSource.deleteSign(jobId, customerCode ?: "")
                if (isTrueSup)
                    mSurveyApp!!.mJobDataSource.deleteSign(jobId, supervisorCode ?: "")
                deletePackets(!isDelete)

            }
            .setNegativeButton(R.string.no
            ) { dialog, _ -> dialog.cancel() }.show()
    }

    /**
     * Collects the IDs of every packet of the filtered type for the job, but only once the adapter
     * has a list.
     */
    fun getAllIdsForDelete() {
        val packets = mSurveyApp!!.mPacketDataSource.getAllPacketIDsAccToPacketType(
             jobId,
            Utils.getPacketTypeInt(activity, selectedFilter.trim())
        )

        if (mAdapter?.mPacketList != null) {
            idsForDel = arrayOfNulls(packets.size)
            packets.forEachIndexed { index, it ->
                idsForDel!![index] = it
            }
        }
    }

    /**
     * A single progress dialog is created on first use. The deletion runs on the IO dispatcher
     * within the view's lifecycle scope. Two BooleanRef flags are shared with it, and on
     * completion PacketDeleteFinisher is posted to the main-thread executor with the same refs so
     * it can read what the deletion recorded.
     */
    private fun deletePackets(deletingAllPackets:Boolean = false) {
        if (loadingProgress == null) {
            loadingProgress = ProgressHUD.show(
                context, SurveyApp.mContext.getString(
                    R.string.please_wait
                ), false, false, null
            )
        }
        val isSomePktAppAblable = Ref.BooleanRef()
        val isSomePktUnderUse = Ref.BooleanRef()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            this@PacketFragment.deletePackets(deletingAllPackets,
                somePktUnderUse = isSomePktUnderUse, somePktAppAblable = isSomePktAppAblable)
        }.invokeOnCompletion {
            DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute(PacketDeleteFinisher(this@PacketFragment,isSomePktUnderUse = isSomePktUnderUse, isSomePktAppAblable = isSomePktAppAblable))
        }
    }


    /**
     * Ends any selection: the list reloads, and ids, deleteIdSet, delete mode and idsForDel are
     * all reset.
     */
    fun backForPacket() {
        refreshList()
        ids = HashSet()
        isDelete = false
        deleteIdSet!!.clear()
         idsForDel = arrayOfNulls(0)
    }


    /**
     * Results with any other code, or not RESULT_OK, are ignored; the vehicle scan codes have no
     * handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PACKET_SCAN_FOR_LOADING) {
            if (resultCode == Activity.RESULT_OK) {
                val contents: String =
                    data!!.getStringExtra("SCAN_RESULT") ?: ""

                try {
                    // An empty scan result returns early, so refreshList is skipped and no flag is
                    // reset.
                    if (contents.isEmpty()) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.invalid_label
                        )
                        return
                    }
                    // The scan text is matched against packet scan IDs within this job only. A
                    // packet already loaded just raises the flag. Otherwise it is marked loaded on
                    // vehicleId, its unpack and unload marks are cleared, and a tracking row is
                    // added for the current task and vehicle.
                    val packet =
                        mSurveyApp!!.mPacketDataSource.getPacketByScanId(contents, jobId)
                    packet?.let {
                        if (it.isLoad == 1) {
                            isAlreadyScanedForLoad = true
                        } else {
                            it.loadingVehicleId = vehicleId
                            it.isLoad = 1
                            it.isUnPack = 0
                            it.isUnLoad = 0
                            mSurveyApp!!.mPacketDataSource.update(it)

                            val packetTracking = PacketTracking()
                            packetTracking.jobId = it.jobId
                            packetTracking.taskType = mSurveyActivity!!.taskType
                            packetTracking.taskId = mSurveyActivity!!.taskId_2
                            packetTracking.packetId = it.id
                            packetTracking.vehicleResourceId = vehicleId
                            mSurveyApp!!.mPacketTrackingDataSource.createPacketTracking(packetTracking)
                        }
                    } ?: run {
                        Utils.showMsg(requireActivity(), R.string.packet_not_avialable)
                    }
                } catch (e: Exception) {
                    // Any failure during lookup or update is reported on the next refreshList as
                    // an invalid code.
                    isValidQRcode = false
                }
                refreshList()
            }
        } else if (requestCode == REQUEST_PACKET_SCAN_FOR_UNLOADING) {
            if (resultCode == Activity.RESULT_OK) {
                val contents: String =
                    data!!.getStringExtra("SCAN_RESULT") ?: ""

                try {
                    if (contents.isEmpty()) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.invalid_label
                        )
                        return
                    }
                    val packet =
                        mSurveyApp!!.mPacketDataSource.getPacketByScanId(contents, jobId)
                    // Unloading mirrors loading: an already unloaded packet only raises the flag.
                    // Otherwise the packet is marked unloaded and not loaded, and a tracking row
                    // without a vehicle is added.
                    packet?.let {
                        if (it.isUnLoad == 1) {
                            isAlreadyScanedForUnLoad = true
                        } else {
                            it.isUnLoad = 1
                            it.isLoad = 0
                            mSurveyApp!!.mPacketDataSource.update(it)

                            val memberTrackingObject = PacketTracking()

                            memberTrackingObject.jobId = it.jobId
                            memberTrackingObject.taskId = mSurveyActivity!!.taskId_2
                            memberTrackingObject.packetId = it.id
                            memberTrackingObject.taskType = mSurveyActivity!!.taskType
                            mSurveyApp!!.mPacketTrackingDataSource.createPacketTracking(
                                memberTrackingObject
                            )
                        }
                    } ?: run {
                        Utils.showMsg(requireActivity(), R.string.packet_not_avialable)
                    }
                } catch (e: Exception) {
                    isValidQRcode = false
                }
                refreshList()
            }
        } else if (requestCode == REQUEST_PACKET_SCAN_TO_ATTACH && resultCode == Activity.RESULT_OK) {
            val contents: String? =
                data!!.getStringExtra("SCAN_RESULT")
            attachScanId(contents)
        } else if (requestCode == REQUEST_VEHICLE_SCAN_FOR_LOADING) {
        } else if (requestCode == REQUEST_VEHICLE_SCAN_FOR_UNLOADING) {
        }
    }


    /**
     * Attaches a scanned label to the packet in packetIdForScan. Blank input is rejected. A
     * trimmed label already used by a packet or a vehicle allocation is refused with a message.
     * Otherwise the packet gets the trimmed label and the target is cleared. Any exception,
     * including a missing target or packet, shows a generic message and is logged.
     */
    fun attachScanId(contents: String?) {
        try {
            if (contents == null || contents.isBlank()) {
                Utils.showMsg(requireActivity(),R.string.label_not_found_error)
                return
            }
            if (contents.isEmpty()) {
                Utils.showMsg(requireActivity(),
                    R.string.invalid_label
                )
                return
            }
            if (mSurveyApp!!.mPacketDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })) {
                Utils.showMsg(requireActivity(),
                    R.string.lable_exists_for_other_packet
                )
            } else if (mSurveyApp!!.mVehicleAllocationDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })) {
                Utils.showMsg(requireActivity(),
                    R.string.lable_exists_for_other_vehicle
                )
            }

            else {

                val trimmedContents = contents.trim { it <= ' ' }

                if (trimmedContents.isNotEmpty()) {
                    val packet =
                        mSurveyApp!!.mPacketDataSource.getPacket(packetIdForScan!!)


                    // The message says the label was updated when the packet already had a
                    // non-blank scan ID, and attached when it had none or only whitespace.
                    if (packet!!.packetScanId != null) {
                        if (packet.packetScanId!!.trim { it <= ' ' }.isNotEmpty()) {
                            Utils.showMsg(requireActivity(),R.string.qr_label_updated)
                        } else {
                            Utils.showMsg(requireActivity(),R.string.code_attached)
                        }
                    } else {
                        Utils.showMsg(requireActivity(),R.string.code_attached)
                    }

                    // The new label replaces the old one outright, and clearing packetIdForScan
                    // prevents a later scan result from reaching the same packet by accident.
                    packet.packetScanId = trimmedContents
                    mSurveyApp!!.mPacketDataSource.update(packet)
                    packetIdForScan = null
                }
            }
        } catch (e: Exception) {
            Utils.showMsg(requireActivity(),R.string.oops_something_went_wrong)
            e.printStackTrace()
            QMLog.logException(e)
        }
    }


}
