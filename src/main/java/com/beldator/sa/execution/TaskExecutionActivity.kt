/*
 * Lists the packets of one job for a single task type (load, unload or unpack), lets the user pick
 * packets by tapping, select-all or scanning, and records the results through the data sources
 * held by SurveyApp. onCreate reads the job and task type, shows the matching controls and fills
 * the spinners. Spinner choices set vehicleId and showPacket, and each choice calls
 * CustomAdapter.refreshList, which queries packets and updates the header, footer counts, scan
 * button and undo menu. The selection lives in idSet, which the adapter, the action button and
 * undo all share. Hardware scanner input builds up in barcode through dispatchKeyEvent until
 * Enter, while clickFilter shows or hides the reveal panel.
 */
package com.beldator.sa.execution

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.barcodeReader.worker.TaskExecutionScanWorker
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.db.PacketTracking
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout
import java.util.Locale

/**
 * Passed as the callback to Utils.useScannerDevice; openCamera and openScanner are the two
 * scanning paths that call can lead to.
 */
class TaskExecutionActivity : AppCompatActivity(),
    ScannableCallback {
    /**
     * Labels for the packet filter spinner. Only task types 2 and 3 set it, so for other types it
     * stays null and setSpinners gives that spinner no adapter.
     */
    private var packetTypesSelection: Array<String>? = null

    private lateinit var mSurveyApp: SurveyApp
    /**
     * Assigned in onCreate before CustomAdapter is built; the adapter's field initializers
     * dereference it with !!.
     */
    private var pref: SharedPreferences? = null

    private lateinit var lytSpinners: CardView
    private lateinit var spinnerLoadingVehicle: Spinner
    private lateinit var spinnerUnloadingVehicle: Spinner
    private lateinit var spinnerPacketLoadUnload: Spinner
    private lateinit var listPackets: RecyclerView
    private lateinit var lytScannerDevice: RevealFrameLayout
    /**
     * Text field inside the scanner reveal panel. Its editor action only shows a message and
     * clears it.
     */
    private var scannerIo: EditText? = null
    private lateinit var btnCloseScanning: Button

    private lateinit var btnLoadUnloadPacket: Button
    private lateinit var btnScanPackets: Button
    private lateinit var btnScanVehicle: ImageButton
    private lateinit var mAdapter: CustomAdapter
    private lateinit var txtListHeader: TextView
    /**
     * Footer that holds the loaded and not-loaded counts; setFooterCountVisivility shows or hides
     * it.
     */
    private var lytCountFooter: LinearLayout? = null
    private lateinit var txtNotLoadedCount: TextView
    private lateinit var txtLoadedCount: TextView
    private lateinit var txtLabelNotLoaded: TextView
    private lateinit var txtLabelLoaded: TextView
    /**
     * Null until onCreateOptionsMenu runs. refreshList sets its visibility through a safe call, so
     * refreshes that happen before the menu exists leave it alone.
     */
    private var menuUndo: MenuItem? = null
    private lateinit var vehicleAdapter: ArrayAdapter<VehicleAllocation>
    /**
     * Keeps -1 unless the launching intent supplies a jobId that is not -1.
     */
    private var jobId: Long = -1
    // 2 = load, 3 = unload, 4 = unpack
    private var taskType: Int = 2
    /**
     * Vehicles allocated to the job. Spinner positions index straight into this list, and both
     * vehicle spinners share one adapter over it.
     */
    private var listVehicles: MutableList<VehicleAllocation>? = null

    /**
     * Vehicle used for loading, unloading, scan workers and the vehicle-based packet queries. The
     * action button rejects values of zero or less.
     */
    private var vehicleId: Long = 0
    private var taskId: Long = -1
    /**
     * Position chosen in the packet filter spinner. refreshList treats 0 as the combined list, 1
     * as packets on the vehicle and 2 as packets not yet handled.
     */
    private var showPacket: Int = 0
    var isJobCompleted = false
    /**
     * When true, onBindViewHolder never shows the check mark, even for selected ids.
     */
    private var readOnly: Boolean = false
    /**
     * Recreated for every scan request with the jobId, vehicleId and taskId current at that
     * moment. In hardware scanner mode it receives each barcode that Enter completes.
     */
    var worker: TaskExecutionScanWorker? = null
    /**
     * Request code for the vehicle scan. onActivityResult checks it, and openScanner compares
     * against it to set IS_VEHICLE_SCAN.
     */
    private val REQUEST_VEHICLE_SCAN = 3
    /**
     * When true, an Enter from the hardware scanner sends the buffer to selectVehicle instead of
     * the worker.
     */
    private var IS_VEHICLE_SCAN = false

    /**
     * Ids of the selected packets. Most places reset it by assigning a new set; selectUnSelectAll
     * clears it in place.
     */
    var idSet = HashSet<Long>()

    /**
     * Mirrors whether the scanner panel is hidden. clickFilter toggles it; when hiding is
     * animated, it only changes once the animation ends.
     */
    private var hidden = true
    /**
     * Characters collected from hardware key events during a scanner scan; emptied after each
     * Enter and when openScanner starts.
     */
    private var barcode = ""
    /**
     * Gates the buffering in dispatchKeyEvent. openScanner sets it, and it is cleared once the
     * scanner panel is hidden.
     */
    private var isScannerScan = false

    var mode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.task_execution_layout)

        // Must come before the supportActionBar!! calls below, which would throw if no action bar
        // were set.
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        mSurveyApp = application as SurveyApp

        isJobCompleted = intent.getBooleanExtra("job_status", false)

        // Must be assigned before CustomAdapter is constructed at the adapter line below, because
        // the adapter reads its default units from it with !!.
        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        listPackets = findViewById(R.id.listItemsAndPackets)
        spinnerLoadingVehicle = findViewById(R.id.spinnerLoadingVehicle)
        spinnerUnloadingVehicle = findViewById(R.id.spinnerUnLoadingVehicle)
        spinnerPacketLoadUnload = findViewById(R.id.spinnerPacketLoadUnload)
        btnScanPackets = findViewById(R.id.scanPackets)
        btnScanVehicle = findViewById(R.id.btnScanVehicle)
        txtListHeader = findViewById(R.id.txtListHeader)
        btnLoadUnloadPacket = findViewById(R.id.btnLoadPackets)
        lytSpinners = findViewById(R.id.lytSpinners)
        lytCountFooter = findViewById(R.id.lytCountFooter)
        txtLabelNotLoaded = findViewById(R.id.txtLabelNotLoaded)
        txtLabelLoaded = findViewById(R.id.txtLabelLoaded)
        txtLoadedCount = findViewById(R.id.txtLoadedCount)
        txtNotLoadedCount = findViewById(R.id.txtNotLoadedCount)
        // Runs the adapter's init, which calls refreshList at once. That is why txtListHeader,
        // btnScanPackets and the footer views are looked up above. jobId and taskType still hold
        // their defaults here, so this first list is rebuilt later by the spinner callbacks and
        // onResume.
        mAdapter = CustomAdapter()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        listPackets.layoutManager = LinearLayoutManager(this)
        listPackets.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        listPackets.adapter = mAdapter
        // Application mode from preferences, defaulting to 2 when it was never stored.
        mode = pref!!.getInt("com.beldator.sa.survey.ApplicationMode", 2)

        // taskType keeps 2 when the key is absent, and readOnly is false when its key is absent.
        intent.extras?.let {
            if (it.getLong("jobId") != -1L) jobId = it.getLong("jobId")
            if (it.containsKey("taskType")) taskType = it.getInt("taskType")
            readOnly = it.getBoolean("readOnly")
        }

        // The screen title follows the task type, so it must be set after the extras are read.
        title = Utils.getTaskTypeString(this, taskType)

        // Each branch looks up taskId for its type and shows the controls that type needs. Type 4
        // and unknown types hide the spinner card, so vehicleId stays at 0 and showPacket at 0 for
        // them.
        when (taskType) {
            2 -> {
                taskId = mSurveyApp.mTaskDataSource.getTaskIdByName(2,jobId).toLong()
                spinnerLoadingVehicle.visibility = View.VISIBLE
                spinnerPacketLoadUnload.visibility = View.VISIBLE
                btnScanPackets.visibility = View.VISIBLE
                btnLoadUnloadPacket.text = getString(R.string.load)
                packetTypesSelection =
                    resources.getStringArray(R.array.spinner_packet_filter_Load)
            }
            3 -> {
                taskId = mSurveyApp.mTaskDataSource.getTaskIdByName(3,jobId).toLong()
                spinnerUnloadingVehicle.visibility = View.VISIBLE
                spinnerPacketLoadUnload.visibility = View.VISIBLE
                btnScanPackets.visibility = View.VISIBLE
                btnLoadUnloadPacket.text = getString(R.string.unload)
                packetTypesSelection =
                    resources.getStringArray(R.array.spinner_packet_filter_UnLoad)
            }
            4 -> {
                taskId = mSurveyApp.mTaskDataSource.getTaskIdByName(4,jobId).toLong()
                lytSpinners.visibility = View.GONE
                btnScanPackets.visibility = View.GONE
                btnLoadUnloadPacket.text = getString(R.string.unpack)
            }
            else -> {
                btnScanPackets.visibility = View.GONE
                lytSpinners.visibility = View.GONE
                // Unknown types resolve their task id as type 4, while taskType itself keeps its
                // original value.
                taskId = mSurveyApp.mTaskDataSource.getTaskIdByName(4,jobId).toLong()
            }
        }

        // Runs after packetTypesSelection is set, because setSpinners builds the filter spinner
        // from it.
        setSpinners()

        // Applies the chosen action to every id in idSet. A completed job, an empty selection or,
        // for load and unload, a missing vehicle stops it with a message before anything is
        // written.
        btnLoadUnloadPacket.setOnClickListener {
            if (isJobCompleted) {
                Utils.showMsg(this, R.string.job_is_already_completed)
                return@setOnClickListener
            }
            when (taskType) {
                2 -> {
                    if (idSet.size == 0) {
                        Utils.showMsg(this, R.string.select_packets)
                        return@setOnClickListener
                    }

                    if (vehicleId <= 0) {
                        Utils.showMsg(this, R.string.select_vehicle)
                        return@setOnClickListener
                    }

                    // For each selected packet: record the vehicle and loaded state, mark it
                    // Blocked, and add a tracking row for this task. getPacket must return a
                    // packet for every id, because a null result throws from the !!.
                    for (id in idSet) {
                        val packet = mSurveyApp.mPacketDataSource.getPacket(id)!!
                        packet.loadingVehicleId = vehicleId
                        packet.isLoad = 1
                        packet.isUnLoad = 0
                        packet.remoteStatus = PacketStatus.Blocked.value
                        mSurveyApp.mPacketDataSource.update(packet)
                        val tracking = PacketTracking()
                        tracking.packetId = id
                        tracking.jobId = packet.jobId
                        tracking.vehicleResourceId = vehicleId
                        tracking.taskId = taskId
                        tracking.taskType = taskType
                        mSurveyApp.mPacketTrackingDataSource.createPacketTracking(tracking)
                    }
                    Utils.showMsg(this, R.string.loaded)
                }
                3 -> {
                    if (idSet.size == 0) {
                        Utils.showMsg(this, R.string.select_packets)
                        return@setOnClickListener
                    }

                    if (vehicleId <= 0) {
                        Utils.showMsg(this, R.string.select_vehicle)
                        return@setOnClickListener
                    }

                    // Unloading flips the load flags and marks the packet Available. It leaves
                    // loadingVehicleId as it was and tracks the packet against the currently
                    // selected vehicle.
                    for (id in idSet) {
                        val packet = mSurveyApp.mPacketDataSource.getPacket(id)!!
                        packet.isUnLoad = 1
                        packet.isLoad = 0
                        packet.remoteStatus = PacketStatus.Available.value
                        mSurveyApp.mPacketDataSource.update(packet)
                        val tracking = PacketTracking()
                        tracking.packetId = id
                        tracking.taskId = taskId
                        tracking.vehicleResourceId = vehicleId
                        tracking.taskType = taskType
                        tracking.jobId = packet.jobId
                        mSurveyApp.mPacketTrackingDataSource.createPacketTracking(tracking)
                    }
                    Utils.showMsg(this, R.string.unloaded)

                }
                else -> {
                    if (idSet.size == 0) {
                        Utils.showMsg(this, R.string.select_packets)
                        return@setOnClickListener
                    }

                    mSurveyApp.mPacketDataSource.setUnPackFlag(idSet, jobId)

                    mSurveyApp.mPacketTrackingDataSource.createPacketTracking(idSet, jobId, taskId, taskType)

                    Utils.showMsg(this, R.string.unpacked)
                }
            }
            // Drops the selection after every completed action and reloads, so the rows show the
            // new flags.
            idSet = HashSet()
            mAdapter.refreshList()
        }

        // Loading uses the loading request code, and every other type uses the unloading one. The
        // button is hidden for type 4.
        btnScanPackets.setOnClickListener {
            if (taskType == 2)
                scanQR(BarcodeReaderActivity.REQUEST_PACKET_SCAN_FOR_LOADING)
            else scanQR(BarcodeReaderActivity.REQUEST_PACKET_SCAN_FOR_UNLOADING)
        }
        // The flag is set before scanning so that the hardware path knows to route Enter to
        // selectVehicle; openScanner sets it again from the request code.
        btnScanVehicle.setOnClickListener {
            IS_VEHICLE_SCAN = true
            scanQR(REQUEST_VEHICLE_SCAN)
        }

        lytScannerDevice = findViewById(R.id.reveal_frame_layout_pkt_load_unload)
        scannerIo = findViewById(R.id.scannerIo)
        // Every editor action shows the same message, then clears the field and refocuses it.
        // Returning false leaves the event unconsumed.
        scannerIo?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.showMsg(this@TaskExecutionActivity, R.string.code_attached)
            } else {
                Utils.showMsg(this@TaskExecutionActivity, R.string.code_attached)
            }
            scannerIo?.text?.clear()
            scannerIo?.requestFocus()
            false
        }

        btnCloseScanning = findViewById(R.id.btnCloseScanning)
        // Since the panel is visible while this button can be tapped, clickFilter hides it here.
        btnCloseScanning.setOnClickListener {
            clickFilter()
        }

        spinnerPacketLoadUnload.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The id check limits this to the packet filter spinner. The position becomes
            // showPacket and the list is rebuilt.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (parent.id == R.id.spinnerPacketLoadUnload) {
                    showPacket = position
                    mAdapter.refreshList()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        spinnerLoadingVehicle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // An empty vehicle name means the placeholder added by setSpinners is showing, so the
            // row turns red with an error text. vehicleId is then taken from the same list
            // position.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                val txtView = adapterView.findViewById<TextView>(R.id.vehicleName)
                txtView?.let {
                    if (txtView.text.toString().equals("", ignoreCase = true)) {
                        txtView.error = ""
                        txtView.setText(R.string.add_vehicles_error)
                        txtView.setTextColor(Color.RED)
                    } else {
                        txtView.setTextColor(
                            resources.getColor(R.color.primaryColor)
                        )
                    }
                }
                vehicleId = listVehicles!![position].id
                mAdapter.refreshList()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        spinnerUnloadingVehicle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Same handling as the loading spinner. Because both spinners share one adapter, a
            // position means the same vehicle in either.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                vehicleId = listVehicles!![position].id
                val txtView = adapterView.findViewById<TextView>(R.id.vehicleName)
                txtView?.let {
                    if (txtView.text.toString().equals("", ignoreCase = true)) {
                        txtView.error = ""
                        txtView.setText(R.string.add_vehicles_error)
                        txtView.setTextColor(Color.RED)
                    } else {
                        txtView.setTextColor(
                            resources.getColor(R.color.primaryColor)
                        )
                    }
                }
                mAdapter.refreshList()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
    }

    /**
     * Rebuilds the list whenever the screen comes back to the foreground, so that changes written
     * while BarcodeReaderActivity or PacketCreationActivity was on top are shown.
     */
    override fun onResume() {
        super.onResume()
        mAdapter.refreshList()
    }

    /**
     * Hands the request to Utils.useScannerDevice with this activity as both context and callback,
     * passing false as the multi-scan flag.
     */
    private fun scanQR(requestCode: Int) {
        Utils.useScannerDevice(this, this, requestCode, false)
    }

    /**
     * Starts a camera scan. The selection is dropped and a fresh worker captures the current job,
     * vehicle and task. Only packet scans hand the worker to BarcodeReaderActivity through its
     * static field; a vehicle scan comes back through onActivityResult.
     */
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        idSet = HashSet()
        worker =
            TaskExecutionScanWorker(
                mSurveyApp,
                requestCode,
                jobId,
                vehicleId,
                taskId
            )

        val intent = Intent(this, BarcodeReaderActivity::class.java)
        if (requestCode == BarcodeReaderActivity.REQUEST_PACKET_SCAN_FOR_LOADING || requestCode == BarcodeReaderActivity.REQUEST_PACKET_SCAN_FOR_UNLOADING) {
            BarcodeReaderActivity.worker = worker
        }
        startActivityForResult(intent, requestCode)

    }

    /**
     * Starts a hardware scanner session without opening another activity. The flags and the empty
     * buffer are set before clickFilter shows the panel, so the next key events are collected from
     * a clean state.
     */
    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        idSet = HashSet()
        worker =
            TaskExecutionScanWorker(
                mSurveyApp,
                requestCode,
                jobId,
                vehicleId,
                taskId
            )
        isScannerScan = true
        IS_VEHICLE_SCAN = requestCode == REQUEST_VEHICLE_SCAN
        barcode = ""
        clickFilter()
    }

    /**
     * Type 4 returns before any adapter is set, which leaves listVehicles null for unpacking.
     */
    private fun setSpinners() {
        if (taskType == 4)
            return

        if (packetTypesSelection != null) {
            val packetsSpinnerAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item, packetTypesSelection as Array<out String>
            )
            spinnerPacketLoadUnload.adapter = packetsSpinnerAdapter
        }

        // Reads the vehicles for the current jobId, so it depends on the extras having been read
        // in onCreate.
        listVehicles =
            mSurveyApp.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobId)

        // An empty list gets a placeholder entry so that the spinners always have a row at
        // position 0. Only the non-empty case sets a dropdown layout.
        vehicleAdapter = if (listVehicles!!.size == 0) {
            listVehicles!!.add(VehicleAllocation())//add a empty(blank) object , so Spinner can not be null;
            ArrayAdapter(this, R.layout.row, R.id.vehicleName, listVehicles!!)
        } else {
            ArrayAdapter(this, R.layout.row, R.id.vehicleName, listVehicles!!).apply {
                setDropDownViewResource(R.layout.row)
            }
        }
        // Both spinners share one adapter, so selectVehicle can set the same index on each.
        spinnerUnloadingVehicle.adapter = vehicleAdapter
        spinnerLoadingVehicle.adapter = vehicleAdapter
        // The vehicle scan button is shown only if at least one vehicle has a non-blank scan id.
        btnScanVehicle.visibility =
            if (listVehicles!!.any { it.scanId.isNullOrBlank().not() }) {
                View.VISIBLE
            } else View.GONE
    }


    /**
     * Inflates the menu, sets the first visibility of the undo item and connects the search box to
     * the adapter's filter. refreshList later recomputes the undo visibility from the packet list
     * and task type.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.task_menu, menu)
        menuUndo = menu.findItem(R.id.undoTask)
        menuUndo!!.isVisible = !(mAdapter.itemCount == 0 || taskType == 3)
        val searchView = menu.findItem(R.id.search).actionView as SearchView
        Utils.setSearchViewPadding(searchView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // android.widget.Filter runs performFiltering off the UI thread and delivers the
                // result to publishResults on it.
                mAdapter?.filter?.filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home closes the screen. The call still falls through to the super implementation
            // below.
            android.R.id.home -> this.finish()
            R.id.menuSelectAll -> {
                mAdapter.selectUnSelectAll()
            }
            // Undo works in two steps: the first press arms undo mode through showUndoMessage, and
            // a later press with a selection asks for confirmation.
            R.id.undoTask -> {
                undoTask()
                mAdapter.refreshList()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * While true, taps accept only packets already processed by this task, and
     * isPacketAvailableForSelect checks for the processed state instead.
     */
    private var isUndo: Boolean = false

    /**
     * With undo armed and a selection made, types 2 and 3 each get a confirmation dialog. Other
     * types fall through both branches and nothing happens. Without that state, the explanatory
     * dialog is shown again.
     */
    private fun undoTask() {
        if (isUndo && idSet != null && idSet.size != 0) {
            if (taskType == 2) {
                val loadBuilder = MaterialAlertDialogBuilder(this)
                loadBuilder.setTitle(resources.getString(R.string.undo))
                loadBuilder.setMessage(resources.getString(R.string.confirm_undo_load))

                loadBuilder.setPositiveButton(
                    getString(R.string.yes)
                ) { _, _ ->
                    for (id in idSet) {

                        // Reverses a load: the packet is not loaded, loadingVehicleId is -1, the
                        // status is Available, and the tracking row for this task and job is
                        // removed.
                        val packet = mSurveyApp.mPacketDataSource.getPacket(id)!!
                        packet.isLoad = 0
                        packet.loadingVehicleId = -1
                        packet.remoteStatus = PacketStatus.Available.value
                        mSurveyApp.mPacketDataSource.updatePacketLoadAndUnload(packet)
                        mSurveyApp.mPacketTrackingDataSource.deletePacktTrackng(
                            id,
                            taskId,
                            jobId
                        )
                    }
                    // Leaving undo mode and reloading happen only after all packets in the set are
                    // processed.
                    isUndo = false
                    idSet = HashSet()
                    mAdapter.refreshList()

                }

                // Declining leaves undo mode and drops the selection. notifyDataSetChanged only
                // redraws the rows and does not query again.
                loadBuilder.setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, _ ->
                    isUndo = false
                    idSet = HashSet()
                    mAdapter.notifyDataSetChanged()
                    dialog.cancel()
                }
                loadBuilder.show()
            } else if (taskType == 3) {
                val unloadBuilder = MaterialAlertDialogBuilder(this)
                unloadBuilder.setTitle(resources.getString(R.string.undo))
                unloadBuilder.setMessage(resources.getString(R.string.confirm_undo_unload))

                unloadBuilder.setPositiveButton(
                    getString(R.string.yes)
                ) { _, _ ->
                    for (id in idSet) {
                        // Reverses an unload by marking the packet loaded and Blocked again.
                        // loadingVehicleId is not touched, and the tracking row for this task and
                        // job is deleted.
                        val packet = mSurveyApp.mPacketDataSource.getPacket(id)!!
                        packet.isUnLoad = 0
                        packet.isLoad = 1
                        packet.remoteStatus = PacketStatus.Blocked.value
                        mSurveyApp.mPacketDataSource.updatePacketLoadAndUnload(packet)

                        mSurveyApp.mPacketTrackingDataSource.deletePacktTrackng(
                            id,
                            taskId,
                            jobId
                        )

                    }
                    isUndo = false
                    idSet = HashSet()
                    mAdapter.refreshList()

                }
                unloadBuilder.setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, _ ->
                    isUndo = false
                    idSet = HashSet()
                    mAdapter.notifyDataSetChanged()
                    dialog.cancel()
                }
                unloadBuilder.show()
            }
        } else showUndoMessage()
    }

    /**
     * show() does not wait for the user, so undo mode is armed by the last line at once. OK keeps
     * it armed and Cancel turns it off.
     */
    private fun showUndoMessage() {
        val updateDialog = MaterialAlertDialogBuilder(this)
        updateDialog.setTitle(resources.getString(R.string.undo))
        val packetError = getString(R.string.select_packets_to_undo) + " " + Utils.getTaskTypeString(this, taskType)
        updateDialog.setMessage(packetError)

        updateDialog.setPositiveButton(
            getString(R.string.ok)
        ) { dialog, _ ->
            isUndo = true
            dialog.cancel()
        }

        updateDialog.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            isUndo = false
            dialog.cancel()
        }

        updateDialog.show()
        isUndo = true
    }

    /**
     * Handles only vehicle scan results that come back with data. A missing SCAN_RESULT extra
     * produces the invalid-label toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VEHICLE_SCAN && resultCode == Activity.RESULT_OK && data != null) {

            data.getStringExtra("SCAN_RESULT")?.let {
                barcode = it
                selectVehicle(it)
            } ?: run {
                Toast.makeText(
                    this,
                    getString(R.string.invalid_label), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The lookup reads the barcode field. Both callers store the scanned text there before
     * calling.
     */
    fun selectVehicle(vehicleId: String = barcode) {
        try {
            val vehicle = mSurveyApp.mVehicleAllocationDataSource.getVehicleAllocationByScanID(barcode)
            // Accepts the vehicle only if it belongs to this job. Each setSelection fires that
            // spinner's listener, which sets vehicleId and reloads the list. A vehicle of this job
            // that is not in listVehicles selects nothing and shows no message.
            if (vehicle != null && vehicle.jobId == this.jobId) {

                if (listVehicles != null) {
                    for ((index, allocation) in listVehicles!!.withIndex()) {
                        if (allocation.id == vehicle.id) {
                            spinnerLoadingVehicle.setSelection(index)
                            spinnerUnloadingVehicle.setSelection(index)
                            Toast.makeText(
                                this,
                                this.getString(R.string.vehicle_selected), Toast.LENGTH_SHORT
                            ).show()
                            break
                        }
                    }
                } else Toast.makeText(this, this.getString(R.string.invalid_label), Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast.makeText(this, this.getString(R.string.invalid_label), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, this.getString(R.string.invalid_label), Toast.LENGTH_SHORT)
                .show()
        }
        mAdapter.refreshList()
    }

    /**
     * Locked packets are never selectable. Example: with taskType 2, no undo, isLoad 0 and
     * isLocked 0, the result is true; with undo armed, the same packet needs isLoad 1. For type 4
     * the packet must not be unpacked and must be of type 1, 2 or 3. && binds tighter than ||, so
     * the type 4 clause is its own alternative inside the outer isLocked check.
     */
    private fun isPacketAvailableForSelect(packet: Packet): Boolean {
        return packet.isLocked == 0 && ((!isUndo && taskType == 2 && packet.isLoad == 0)
                || (isUndo && taskType == 2 && packet.isLoad == 1)
                || (!isUndo && taskType == 3 && packet.isUnLoad == 0)
                || (isUndo && taskType == 3 && packet.isUnLoad == 1)
                || taskType == 4 && (packet.isUnPack != 1 && (packet.packetType == 1 ||
                packet.packetType == 3 ||
                packet.packetType == 2)))
    }

    /**
     * mPacketList holds the full result of the last refresh, and mList holds what is displayed.
     * The search filter reads the first and writes the second.
     */
    private inner class CustomAdapter : RecyclerView.Adapter<CustomAdapter.ViewHolder>(), Filterable {
        private var mList: MutableList<Packet>? = ArrayList()
        private var mPacketList: ArrayList<Packet>? = ArrayList()
        /**
         * Default display units read once when the adapter is built. Changing the preference later
         * does not affect this adapter.
         */
        private val defVolUnit: Int = pref!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        private val defWtUnit: Int = pref!!.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
        private val defVolUnitStr: String =
            Utils.getVolUnitStr(this@TaskExecutionActivity, defVolUnit)
        private val defWtUnitStr: String =
            Utils.getWtUnitStr(this@TaskExecutionActivity, defWtUnit)

        /**
         * Row background colour taken from the theme attribute, with white as the fallback. The
         * deselect paths reset rows to it.
         */
        private val backColor: Int = MaterialColors.getColor(
            this@TaskExecutionActivity,
            R.attr.baseColor, Color.WHITE
        )

        /**
         * Builds the first list during construction; onCreate orders its view lookups to match
         * this.
         */
        init {
            refreshList()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.packet_list, parent, false)
            return ViewHolder(view)
        }

        /**
         * A selected row gets its check mark unless the screen is read-only. Only the unselected
         * branch resets the background, which matters because rows are recycled.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val packet = mList!![position]

            if (idSet.contains(packet.id) && !readOnly) {
                holder.btnChecked.visibility = View.VISIBLE
            } else {
                holder.btnChecked.setVisibility(View.INVISIBLE)
                holder.itemView.setBackgroundColor(backColor)
            }

            // The scan id is split on commas and the second field is shown when there is one.
            // Example: "A,B" shows "B". For "A," the trailing empty field is dropped, leaving one
            // field, so "A," is shown as it is.
            val packetScanId = mList!![position].packetScanId
            val hasValue = packetScanId.isNullOrEmpty().not()
            holder.txtScanId.visibility = if (hasValue)
                View.VISIBLE else View.GONE

            if (packetScanId != null) {
                val id = packetScanId.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (id.size > 1) {
                    holder.txtScanId.text = id[1]
                } else {
                    holder.txtScanId.text = packetScanId
                }
            }

            val vehicle: VehicleAllocation?
            if (packet.isLoad == 1 && taskType == 2) {
                vehicle =
                    mSurveyApp.mVehicleAllocationDataSource.getVehicleAllocation(packet.loadingVehicleId)
                if (vehicle != null) {
                    holder.txtVehicleName.visibility = View.VISIBLE
                    holder.txtVehicleName.text = vehicle.toString()
                    ImageViewCompat.setImageTintList(
                        holder.imgPacketImg, ColorStateList.valueOf(
                            ContextCompat.getColor(applicationContext, if (packet.isLocked != 0) R.color.red_light
                            else R.color.dark_gray)
                        )
                    )
                }
            } else {
                holder.txtVehicleName.visibility = View.INVISIBLE

                // On the unloading screen, an unloaded packet is red when locked and green
                // otherwise, and other packets there are gray unless locked. Other screens use red
                // for locked and green otherwise. Example: an unlocked, not-loaded packet on the
                // loading screen is green.
                ImageViewCompat.setImageTintList(
                    holder.imgPacketImg, ColorStateList.valueOf(
                        if (packet.isUnLoad == 1 && taskType == 3) {
                            ContextCompat.getColor(
                                applicationContext,
                                if (packet.isLocked == 1) R.color.red_light else R.color.green_light
                            )
                        } else {
                            ContextCompat.getColor(
                                applicationContext,
                                if (taskType == 3 && packet.isLocked == 0)
                                    R.color.dark_gray
                                else if (packet.isLocked == 1) R.color.red_light else R.color.green_light
                            )
                        }
                    )
                )
            }

            // 1 = packet, 2 = crate, 3 = liftvan, 4 = vehicle, 5 = processed vehicle, 6 = DIHS
            if (packet.packetType == 3) {
                // Each packet type has a plain icon and a variant used when isValuable is 1. Types
                // not listed fall to the last branch.
                holder.imgPacketImg.setImageResource(
                    if (packet.isValuable != 1) R.drawable.liftvan
                    else R.drawable.ic_liftvan_valuable
                )
            } else if (packet.packetType == 1) {
                holder.imgPacketImg.setImageResource(
                    if (packet.isValuable != 1) R.drawable.packet
                    else R.drawable.ic_packet_valuable
                )
            } else if (packet.packetType == 2) {
                holder.imgPacketImg.setImageResource(
                    if (packet.isValuable != 1) R.drawable.crate
                    else R.drawable.ic_crate_valuable
                )
            } else if (packet.packetType == 4) {
                holder.imgPacketImg.setImageResource(
                    if (packet.isValuable != 1) R.drawable.v
                    else R.drawable.ic_v_valuable
                )
            } else if (packet.packetType == 5) {
                holder.imgPacketImg.setImageResource(
                    if (packet.isValuable != 1) R.drawable.p
                    else R.drawable.ic_p_valuable
                )
            } else if (packet.packetType == 6) {
                holder.imgPacketImg.setImageResource(
                    if (packet.isValuable != 1) R.drawable.d
                    else R.drawable.ic_d_valuable
                )
            } else {
                holder.imgPacketImg.setImageResource(
                    if (packet.isValuable != 1) R.drawable.i
                    else R.drawable.ic_i_valuable
                )
            }

            holder.txtPacketLabel.text = packet.label

            // Type 4 packets use the volume and weight columns for make and model.
            if (packet.packetType == 4) {
                holder.txtVolume.text = packet.vehicleMake
                holder.txtWeight.text = packet.vehicleModel
            } else {
                // Converts values into the default units and formats them with two decimals under
                // the English locale, so the separator is always a dot. Example: 2.5 becomes
                // "2.50" followed by the unit. Zero or negative values leave the column empty.
                var vol = packet.netVol
                var wt = packet.wt
                holder.txtVolume.text =
                    if (packet.netVol > 0) String.format(Locale.ENGLISH, "%3.2f %s",
                        convertVolume(
                            vol,
                            packet.netVolUnit,
                            defVolUnit
                        ), defVolUnitStr
                    ) else ""
                holder.txtWeight.text =
                    if (packet.wt > 0) String.format(Locale.ENGLISH, "%3.2f %s",
                        convertWeight(
                            wt,
                            packet.wtUnit,
                            defWtUnit
                        ), defWtUnitStr
                    ) else ""
            }
            // Opens the packet details read-only, keyed by id, type and job.
            holder.btnInfo.setOnClickListener {
                val bundle = Bundle()
                bundle.putLong("id", packet.id)
                bundle.putInt("packetType", packet.packetType)
                bundle.putLong("jobId", packet.jobId)
                bundle.putBoolean("readOnly", true)
                val intent = Intent(
                    this@TaskExecutionActivity,
                    PacketCreationActivity::class.java
                )
                intent.putExtras(bundle)
                this@TaskExecutionActivity.startActivity(intent)
            }

            // Shared by the row and its check button. It toggles the packet in idSet and updates
            // only this holder, with no rebind. Locked packets are refused before any mode check.
            val listener = View.OnClickListener {
                if (packet.isLocked == 1) {
                    Utils.showMsg(
                        this@TaskExecutionActivity,
                        R.string.packet_locked_operation_denied
                    )
                    return@OnClickListener
                }

                if (isUndo) {

                    // In undo mode only packets already loaded (type 2) or unloaded (type 3) may
                    // be toggled. Any other type always gets the unloaded-packet message.
                    if (taskType == 2 && packet.isLoad == 1 ||
                        taskType == 3 && packet.isUnLoad == 1
                    ) {
                        if (idSet.contains(packet.id)) {
                            idSet.remove(packet.id)
                            holder.btnChecked.setVisibility(View.INVISIBLE)
                            holder.itemView.setBackgroundColor(backColor)
                        } else {
                            idSet.add(packet.id)
                            holder.btnChecked.setVisibility(View.VISIBLE)
                        }
                    } else {
                        if (taskType == 2)
                            Utils.showMsg(
                                this@TaskExecutionActivity,
                                R.string.select_loaded_packet
                            )
                        else
                            Utils.showMsg(
                                this@TaskExecutionActivity,
                                R.string.select_unloaded_packet
                            )
                    }
                } else {
                    // In normal mode, eligibility comes from isPacketAvailableForSelect, and the
                    // refusal message depends on the task type.
                    if (this@TaskExecutionActivity.isPacketAvailableForSelect(packet)) {
                        if (idSet.contains(packet.id)) {
                            idSet.remove(packet.id)
                            holder.btnChecked.setVisibility(View.INVISIBLE)
                            holder.itemView.setBackgroundColor(backColor)
                        } else {
                            idSet.add(packet.id)
                            holder.btnChecked.setVisibility(View.VISIBLE)
                        }
                    } else {
                        when (taskType) {
                            2 -> Utils.showMsg(
                                this@TaskExecutionActivity,
                                R.string.packet_is_loaded
                            )
                            4 -> Utils.showMsg(
                                this@TaskExecutionActivity,
                                R.string.already_unpacked
                            )
                            else -> Utils.showMsg(
                                this@TaskExecutionActivity,
                                R.string.packet_already_loaded
                            )
                        }
                    }
                }
            }
            holder.itemView.setOnClickListener(listener)
            holder.btnChecked.setOnClickListener(listener)
        }

        /**
         * A null list, which publishResults can produce, counts as empty.
         */
        override fun getItemCount(): Int {
            return if (mList == null) 0 else mList!!.size
        }

        /**
         * Holds the row views. The constructor hides the index column and adjusts layout params
         * only when the parent is a LinearLayout.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgPacketImg: AppCompatImageView = itemView.findViewById(R.id.imageViewPacketImg)
            var txtPacketLabel: TextView = itemView.findViewById(R.id.txtPacketName)
            var txtVolume: TextView = itemView.findViewById(R.id.txtPacketVol)
            var txtWeight: TextView = itemView.findViewById(R.id.txtPacketWt)
            var txtVehicleName: TextView = itemView.findViewById(R.id.txtVehicleName)
            var txtScanId: TextView = itemView.findViewById(R.id.txtScanId)
            var btnChecked: ImageButton = itemView.findViewById(R.id.btnChecked)
            var btnInfo: ImageButton = itemView.findViewById(R.id.btnInfo)

            init {
                itemView.findViewById<TextView>(R.id.txtIndex1).visibility = View.GONE
                if (imgPacketImg.layoutParams is LinearLayout.LayoutParams) {
                    val params = imgPacketImg.layoutParams as LinearLayout.LayoutParams
                    // LayoutParams margins are in pixels, so this is 10 px whatever the screen
                    // density.
                    params.marginStart = 10
                }
                if (imgPacketImg.layoutParams is LinearLayout.LayoutParams) {
                    val params = imgPacketImg.layoutParams as LinearLayout.LayoutParams
                    params.marginStart = 10
                }
                if (txtVolume.layoutParams is LinearLayout.LayoutParams) {
                    val params = txtVolume.layoutParams as LinearLayout.LayoutParams
                    // Widens the volume and weight columns relative to their siblings in the row.
                    params.weight = 1.2F
                }
                if (txtWeight.layoutParams is LinearLayout.LayoutParams) {
                    val params = txtWeight.layoutParams as LinearLayout.LayoutParams
                    params.weight = 1.2F
                }
            }
        }

        /**
         * Toggles between everything and nothing. If every selectable visible packet is already
         * selected, the whole set is cleared, including ids hidden by a search. Otherwise each
         * selectable packet in mList is added, and a warning appears if any was skipped. Example:
         * of three packets with one locked, the first call adds two and warns, and the second call
         * clears.
         */
        fun selectUnSelectAll() {
            if (isAllSelected()) {
                idSet.clear()
            } else {
                if (mList == null || mList!!.isEmpty())
                    return
                var allAdded = true
                for (packet in mList!!) {
                    if (isPacketAvailableForSelect(packet)) {
                        idSet.add(packet.id)
                    } else allAdded = false
                }
                if (!allAdded) {
                    Utils.showMsg(
                        this@TaskExecutionActivity,
                        R.string.not_all_packet_loaded
                    )
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Empty or null lists count as not all selected. Packets that cannot be selected are
         * ignored, so a list where none can be selected counts as all selected.
         */
        private fun isAllSelected(): Boolean {
            if (mList == null || mList!!.isEmpty())
                return false
            var allSelected = true
            for (packet in mList!!) {
                if (isPacketAvailableForSelect(packet) && idSet.contains(packet.id).not())
                    allSelected = false
            }
            return allSelected
        }


        /**
         * Rebuilds the list from the data sources. showPacket 2 gives packets not yet loaded (type
         * 2) or already unloaded (type 3). showPacket 1 gives packets on the chosen vehicle.
         * showPacket 0 combines both groups, or gives the unpack list for type 4. Combinations
         * without a branch keep the emptied list.
         */
        fun refreshList() {
            // After a refresh both fields can refer to the same list, so clearing one empties both
            // before the new query.
            mList?.let { if (it.isNotEmpty()) it.clear() }
            mPacketList?.let { if (it.isNotEmpty()) it.clear() }

            if (showPacket == 2) {
                if (taskType == 2)
                    mPacketList =
                        mSurveyApp.mPacketDataSource.getAllNotLoadedPackets(jobId)
                else if (taskType == 3)
                    mPacketList =
                        mSurveyApp.mPacketDataSource.getAllUnloadedPackets(jobId, vehicleId)
            } else if (showPacket == 1) {
                if (taskType == 2) {
                    val loadedPackets =
                        mSurveyApp.mPacketDataSource.getAllPacketsFromLoadedVehicle(
                            jobId,
                            vehicleId
                        )
                    // This branch appends into the list kept from the previous call rather than
                    // replacing it, or takes the result when no list is kept.
                    loadedPackets?.let {
                        if (mPacketList != null) mPacketList!!.addAll(it) else mPacketList = it
                    }
                } else if (taskType == 3) {
                    mPacketList =
                        mSurveyApp.mPacketDataSource.getAllPacketsFromLoadedVehicle(jobId, vehicleId)
                }
            } else if (showPacket == 0) {
                when (taskType) {
                    2 -> {
                        mPacketList =
                            mSurveyApp.mPacketDataSource.getAllNotLoadedPackets(jobId)
                        val loadedPackets =
                            mSurveyApp.mPacketDataSource.getAllLoadedPackets(jobId)

                        // The loaded packets are appended after the not-loaded ones. If only one
                        // query returned a list, that list is used as it is.
                        if (loadedPackets != null && mPacketList != null)
                            mPacketList!!.addAll(loadedPackets)
                        else if (mPacketList == null && loadedPackets != null)
                            mPacketList = loadedPackets
                    }
                    4 -> {
                        // Unpacking reads its list through the type-based query.
                        mPacketList =
                            mSurveyApp.mPacketDataSource.getAllPacketForUnpackingAccToPacketType(
                                jobId, 9
                            )
                    }
                    3 -> {
                        mPacketList =
                            mSurveyApp.mPacketDataSource.getAllPacketsFromLoadedVehicle(
                                jobId,
                                vehicleId
                            )
                        val unLoadedPackets =
                            mSurveyApp.mPacketDataSource.getAllUnloadedPackets(jobId, vehicleId)
                        // For unloading, packets still on the vehicle come first, followed by
                        // those already unloaded from it.
                        if (unLoadedPackets != null && mPacketList != null)
                            mPacketList!!.addAll(unLoadedPackets)
                        else if (mPacketList == null && unLoadedPackets != null)
                            mPacketList = unLoadedPackets
                    }
                }
            }
            // The undo item is shown when the list has packets, except for unpacking.
            menuUndo?.isVisible =
                if (mPacketList != null) mPacketList!!.size != 0 && taskType != 4
                else false

            // With no packets, the header explains why, based on the task type; otherwise it shows
            // the normal list title.
            if (mPacketList == null || mPacketList!!.size == 0)
                txtListHeader.text = when (taskType) {
                    2 ->
                        getString(R.string.no_packets_to_load_error)
                    3 ->
                        getString(R.string.no_packets_to_unload_error)
                    else ->
                        getString(R.string.no_packtes_to_unpack_error)
                }
            else
                txtListHeader.setText(R.string.packets_list)
            setCountFooter(mPacketList)
            // The scan button appears only when the list has at least one packet with a non-blank
            // scan id, and never for type 4.
            btnScanPackets.visibility =
                if (mPacketList == null || mPacketList!!.isEmpty() || taskType == 4) View.GONE
                else if (mPacketList!!.any { it.packetScanId.isNullOrBlank() == false })
                    View.VISIBLE else View.GONE
            // Shows the full new list, so any search text in effect before the refresh no longer
            // filters the rows.
            mList = mPacketList
            notifyDataSetChanged()
        }

        /**
         * Creates one Filter lazily and reuses it for all later queries.
         */
        override fun getFilter(): android.widget.Filter {
            if (this.filter == null) {
                this.filter = Filter()
            }
            return this.filter!!
        }

        private var filter: Filter? = null

        /**
         * Matches the query as a case-insensitive substring of the label, using the default
         * locale. Packets with a null label never match. Example: "Box" matches "small box". A
         * blank query returns the full list.
         */
        private inner class Filter: android.widget.Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                if (constraint == null || constraint.isBlank()) {
                    filterResults.values = mPacketList
                    filterResults.count = mPacketList?.size ?: 0
                } else {
                    val tempList = mPacketList!!.filter {
                        it.label?.lowercase(Locale.getDefault())
                            ?.contains(constraint.toString().lowercase(Locale.getDefault())) ?: false
                    }
                    filterResults.values = tempList
                    filterResults.count = tempList.size
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // as? gives null instead of throwing when the values are not an ArrayList, and
                // getItemCount treats null as zero.
                mList = results?.values as? ArrayList<Packet>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows or hides the footer, hides all four count views, then shows them again by filter. On
     * the loading screen, showPacket 0 shows both pairs, 1 only the loaded pair and 2 only the
     * not-loaded pair. The unloading screen swaps the pairs: 1 shows the not-loaded views and 2
     * the loaded views, which setCountFooter labels as not unloaded and unloaded.
     */
    private fun setFooterCountVisivility(isVisible: Boolean = true) {
        if (!isVisible) lytCountFooter?.visibility = View.GONE
        else lytCountFooter?.visibility = View.VISIBLE

        txtLoadedCount.visibility = View.GONE
        txtNotLoadedCount.visibility = View.GONE
        txtLabelNotLoaded.visibility = View.GONE
        txtLabelLoaded.visibility = View.GONE
        if (showPacket != 1) {
            if (taskType == 2) {
                txtNotLoadedCount.visibility = View.VISIBLE
                txtLabelNotLoaded.visibility = View.VISIBLE
            } else {
                txtLoadedCount.visibility = View.VISIBLE
                txtLabelLoaded.visibility = View.VISIBLE
            }
        }
        if (showPacket != 2) {
            if (taskType == 3) {
                txtNotLoadedCount.visibility = View.VISIBLE
                txtLabelNotLoaded.visibility = View.VISIBLE
            } else {
                txtLoadedCount.visibility = View.VISIBLE
                txtLabelLoaded.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Counts the listed packets by isLoad on the loading screen and by isUnLoad on the unloading
     * screen. Example: five packets with two loaded show 3 not loaded and 2 loaded. Other types,
     * or an empty list, hide the footer.
     */
    private fun setCountFooter(mPacketList: ArrayList<Packet>?) {
        if (mPacketList != null && mPacketList.isNotEmpty()) {
            if (taskType == 2) {
                setFooterCountVisivility()
                txtLabelNotLoaded.setText(R.string.packets_not_loaded)
                txtLabelLoaded.setText(R.string.packets_loaded)
                var notloadedCount = 0
                var loadedCount = 0

                for (packet in mPacketList) {
                    if (packet.isLoad == 1) loadedCount++
                    else
                        notloadedCount++
                }
                txtNotLoadedCount.text = notloadedCount.toString()
                txtLoadedCount.text = loadedCount.toString()

            } else if (taskType == 3) {
                setFooterCountVisivility()

                txtLabelNotLoaded.setText(R.string.packets_not_unloaded)
                txtLabelLoaded.setText(R.string.packets_unloaded)
                var notUnloadedCount = 0
                var unloadedCount = 0

                for (packet in mPacketList) {
                    if (packet.isUnLoad == 1) unloadedCount++
                    else
                        notUnloadedCount++
                }
                // The unloading screen reuses the loaded and not-loaded views for unloaded and
                // not-unloaded counts.
                txtNotLoadedCount.text = notUnloadedCount.toString()
                txtLoadedCount.text = unloadedCount.toString()
            } else setFooterCountVisivility(false)
        } else setFooterCountVisivility(false)
    }

    /**
     * Toggles the scanner panel with a circular reveal from the point (cx, cy). cx is left plus
     * right, so a panel from 0 to 1080 gives 1080, its right edge. The radius is the larger of
     * width and height.
     */
    private fun clickFilter() {
        val cx = lytScannerDevice.left + lytScannerDevice.right
        val cy = lytScannerDevice.top
        val radius = Math.max(lytScannerDevice.width, lytScannerDevice.height)

        try {
            // Below Lollipop the library animator is used, and hiding plays the reverse of the
            // reveal.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val anim =
                    ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice, cx, cy,
                        0F, radius.toFloat()
                    )
                anim.interpolator = AccelerateDecelerateInterpolator()
                anim.duration = 700
                // The reverse animator is taken from the reveal before either runs; only one of
                // the two is started.
                val animHide = anim.reverse()
                if (hidden) {
                    lytScannerDevice.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {

                    // Hiding updates visibility and the state flags only when the animation ends,
                    // so hidden stays false while the panel shrinks.
                    animHide.addListener(object : SupportAnimator.AnimatorListener {
                        override fun onAnimationStart() {
                        }

                        override fun onAnimationEnd() {
                            lytScannerDevice.visibility = View.INVISIBLE
                            isScannerScan = false
                            hidden = true
                        }

                        override fun onAnimationCancel() {
                        }

                        override fun onAnimationRepeat() {
                        }

                    })
                    animHide.start()
                }
            } else {
                if (hidden) {
                    // Lollipop and later use the framework reveal, growing from radius 0 to show
                    // the panel.
                    val anim = android.view.ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice,
                        cx,
                        cy,
                        0F,
                        radius.toFloat()
                    )
                    lytScannerDevice.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    // Hiding runs the reveal from the full radius down to 0 and resets the panel
                    // state in onAnimationEnd.
                    val anim = android.view.ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice,
                        cx,
                        cy,
                        radius.toFloat(),
                        0F
                    )

                    anim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            lytScannerDevice.visibility = View.INVISIBLE
                            isScannerScan = false
                            hidden = true
                        }
                    })

                    anim.start()
                }
            }
        } catch (noClassDefFound: NoClassDefFoundError) {
            // Without the animation classes, the panel is toggled at once and the same state flags
            // are updated.
            if (hidden) {
                lytScannerDevice.visibility = View.VISIBLE
                hidden = false
            } else {
                lytScannerDevice.visibility = View.INVISIBLE
                isScannerScan = false
                hidden = true
            }
        }
    }

    /**
     * Keys from an external device (deviceId > 0) are kept out of any focused EditText unless
     * AllowBlueToothDevice is on. The same pref check at the end then returns false instead of
     * dispatching, except for system keys (back, volume). Characters still reach the scan buffer below because that runs before the
     * return.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        // Failures in this focus handling are ignored, so key dispatch still continues.
        try {
            if (event != null && event.deviceId > 0 &&
                (pref?.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false) == false)) {
                currentFocus?.let {
                    (it as? EditText)?.text.toString()
                    (it as? EditText)?.clearFocus()
                }
            }
        } catch (e: Exception) {}

        // While a scanner scan is active, each printable key on key-down adds its character to the
        // buffer after trimming. Example: '1', '2' and a space give "12", and the newline from
        // Enter trims to nothing.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (isScannerScan && event.unicodeChar != 0) {
                val string = event.unicodeChar.toChar().toString()
                barcode += string.trim()
            }
        }
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            // Enter ends a scan. A vehicle scan hides the panel, selects the vehicle and clears
            // the flag. Any other scan goes to the worker and leaves the panel open, so the next
            // code can be scanned at once.
            if (event.keyCode == KeyEvent.KEYCODE_ENTER && isScannerScan) {
                if (IS_VEHICLE_SCAN) {
                    clickFilter()
                    selectVehicle(barcode)
                    IS_VEHICLE_SCAN = false
                } else worker?.onScanned(barcode)

                // The buffer is cleared and the list reloaded after each Enter, whichever path
                // handled it.
                barcode = ""
                mAdapter.refreshList()
            }
        }
        return if (event != null && event.deviceId > 0 && !event.isSystem &&
            (pref?.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false) == false)) {
            false
        } else super.dispatchKeyEvent(event)
    }
}
