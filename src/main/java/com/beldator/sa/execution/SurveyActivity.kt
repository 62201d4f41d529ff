/*
 * Hosts the tabbed job-details screen of a survey. Startup waits on location and storage
 * permissions. It then loads the job named by saved state or intent extras, fills a ViewPager of
 * tabs through SurveyTabAdapter, and keeps the toolbar menu in step with the selected tab and the
 * job. Labels from the camera barcode reader or a hardware scanner go through attachScanCode to
 * either a packet or a vehicle allocation. Picker results come back through onActivityResult into
 * widgets found by id. Excel export runs on a background AsyncTask, and private helpers build
 * goods receive or return payloads from database records.
 */
package com.beldator.sa.execution

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TabHost
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.adapter.SurveyTabAdapter
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.bluetoothprinter.PrinterConnectionException
import com.beldator.sa.execution.bluetoothprinter.PrinterConnector
import com.beldator.sa.execution.camera.CameraActivity
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.fragments.survey.PacketFragment
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.ExcelUtilForXlsx
import com.beldator.sa.execution.utils.SynchroniseJobDetails
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.TransitStorageDetails
import com.walnutlabs.android.ProgressHUD
import io.codetail.widget.RevealFrameLayout
import java.lang.ref.WeakReference

/**
 * Registered as a Google API client callback receiver; the three callback overrides at the end of
 * the class have empty bodies, so connection events cause no action here.
 */
class SurveyActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    val TAG = "SurveyActivity"
    /**
     * Set to 1 by init and replaced through serviceTypeChanged.
     */
    var serviceType = 0
    /**
     * Defaults to the household string in init; replaced through goodsTypeChanged.
     */
    var goodsType = ""
    var surveyorRemarks: String? = null
    var customerFeedback: String? = null
    var taskType = 2
    var taskId_2: Long = 0

    /**
     * Id of the loaded job; -1 means no saved job, which blocks export and leaves job null. Only
     * values above 0 are looked up in the job data source.
     */
    var current_job_id: Long = -1
    /**
     * Survey id from extras or saved state; a value above -1 makes setIsInsurance read insurance
     * by survey and transport mode instead of by job.
     */
    var _current_survey_id: Long = -1
        private set
    /**
     * Scan id passed in the extras; when non-empty, init opens the matching packet read-only.
     */
    var _packet_scanId: String? = ""
        private set
    var _current_transport_mode = 0

    /**
     * Kotlin already generates a JVM getter named get_current_survey_id for the property, so this
     * function gets a different JVM name to avoid a clashing signature; Java callers use
     * currentSurveyId().
     */
    @JvmName("currentSurveyId")
    fun get_current_survey_id(): Long = _current_survey_id

    /**
     * Same JVM name clash as above, resolved the same way for the transport mode.
     */
    @JvmName("currentTransportMode")
    fun get_current_transport_mode(): Int = _current_transport_mode

    // ViewPager
    private var mAdapter: SurveyTabAdapter? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var mTabHost: TabHost? = null
    /**
     * Assigned in init before saved state is restored; restoreInstanceState reads it, so that
     * order has to stay.
     */
    internal lateinit var app: SurveyApp
    internal lateinit var pref: SharedPreferences

    // BarcodeReader of intent
    var scanPacketId: Long = 0
    /**
     * When true, attachScanCode writes the scanned label onto the packet with id scanPacketId
     * instead of a vehicle allocation; dispatchKeyEvent clears it after each hardware-scanner
     * Enter.
     */
    var isPkrScan = false
    /**
     * While true, dispatchKeyEvent appends typed characters to barcode and treats Enter as the end
     * of a scan.
     */
    var isScannerScan = false

    // BarcodeReader of input
    var scannerIo: TextInputEditText? = null
    /**
     * Overlay shown while a hardware scanner is expected; clickFilter toggles it and hidden
     * records its state.
     */
    private var lytScannerDevice: RevealFrameLayout? = null
    var btnCloseScanning: MaterialButton? = null

    // BT Printer
    var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Created once by getPrinterConnectorInstance and disconnected in onPause; the reference is
     * kept after disconnecting, so later calls reuse it.
     */
    var mConnector: PrinterConnector? = null

    var job: Job? = null
    /**
     * Computed by setIsInsurance from insurance records and packet flags.
     */
    var isInsurance = false
        private set

    /**
     * Menu item fields stay null until onCreateOptionsMenu runs, which is why most visibility
     * setters check them for null first.
     */
    private var deleteMenuForPacket: MenuItem? = null
    private var saveMenu: MenuItem? = null
    private var exportMenu: MenuItem? = null
    private var menuSyncJob: MenuItem? = null
    private var menuSyncPackets: MenuItem? = null
    private var deleteALLMenuForTask: MenuItem? = null
    private var menuSearchPackets: MenuItem? = null
    private var searchViewPackets: SearchView? = null
    private var isOriginOrLocalJobType = true
    /**
     * True while the scanner overlay is not shown; starts true to match an overlay that is hidden
     * at first.
     */
    private var hidden = true
    /**
     * Vehicle whose allocation receives the next scanned label; scanLabels keeps the previous
     * value when passed null.
     */
    var vehicleId: Long = 0
    /**
     * Characters collected from a hardware scanner until Enter; reset to empty after each scan.
     */
    var barcode = ""
    var jobType = 0
    var grossVolume = 0f
    /**
     * Index of the selected tab, updated on page change and saved with instance state.
     */
    var tabPosition = 0

    /**
     * @return the mAdapter
     */
    val adapter: SurveyTabAdapter?
        get() = mAdapter

    /**
     * Checks location first and storage second. A missing permission triggers a request and stops
     * here. init runs only when none is missing, or at once below API 23, where permissions are
     * granted at install. The remaining steps continue in onRequestPermissionsResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 23) {
            // Request code 2 marks the location request; onRequestPermissionsResult moves on to
            // storage once it is granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
            } else {
                if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Request code 3 marks a storage request; each request asks for only one
                        // storage permission.
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                    } else {
                        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                        } else {
                            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 3)
                            } else {
                                // Only path where init receives the saved state; init calls made
                                // from the permission callback pass null.
                                init(savedInstanceState)
                            }
                        }
                    }
                }
            }
        } else {
            init(savedInstanceState)
        }
    }

    /**
     * Continues the chain started in onCreate. Codes 2 and 1 handle a location answer: granted
     * moves on to the storage checks, denied closes the task either at once or after a dialog. Any
     * other code is treated as a storage answer, where a grant of the requested permission calls
     * init. Example: location is granted under code 2 while write storage is still denied, so
     * write storage is requested with code 3 and the next callback reaches the else branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result is read, since each request here asks for a single permission.
            2, 1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                } else {
                    if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                    } else {
                        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 3)
                        } else {
                            // Passing null means saved state is not restored on this path; init
                            // falls back to the intent extras.
                            init(null)
                        }
                    }
                }
            } else {
                // If the system would still show a rationale, the task closes at once. Otherwise a
                // dialog explains the need and closes the task from its button.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    finishAffinity()
                } else {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.request_permission_title)
                    builder.setMessage(R.string.request_permission_message)
                    builder.setPositiveButton(R.string.close) { dialog, _ ->
                        dialog.dismiss()
                        finishAffinity()
                    }
                    builder.create().show()
                }

            }
            else -> {
                // A denied storage permission ends the task with the same close-or-dialog choice
                // as for location, keyed to the write storage rationale.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init(null)
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        finishAffinity()
                    } else {
                        val builder = MaterialAlertDialogBuilder(this)
                        builder.setTitle(R.string.request_permission_title)
                        builder.setMessage(R.string.request_permission_message)
                        builder.setPositiveButton(R.string.close) { dialog, _ ->
                            dialog.dismiss()
                            finishAffinity()
                        }
                        builder.create().show()
                    }
                }
            }
        }
    }

    /**
     * Builds the whole screen once permissions are in place. Order matters: app and pref are
     * assigned before state is restored, the ids from state or extras are set before
     * setIsInsurance reads them, and the pager adapter exists before the tabs and page listener
     * are attached. Ends by opening a packet scanned from a QR code and storing the job's
     * no-volume flag in shared preferences.
     */
    private fun init(savedInstanceState: Bundle?) {
        setContentView(R.layout.survey)
        serviceType = 1
        goodsType = getString(R.string.household) // set by default household.
        // The same preference file holds the Bluetooth input switch, the application mode and the
        // per-job sync flags read elsewhere in this class.
        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        app = application as SurveyApp
        val tb = findViewById<Toolbar>(R.id.survey_tab_toolbar)
        setSupportActionBar(tb)

        setTitle(R.string.job_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        //to disable collapsing property of tool bar.
        val params = tb.layoutParams as AppBarLayout.LayoutParams
        // Zero scroll flags keep the toolbar fixed while the pager content scrolls.
        params.scrollFlags = 0


        // Get Intent Bundle
        val intent = this.intent
        val bundle = intent.extras

        // Saved state takes precedence over the extras, so after recreation the extras are not
        // read again.
        if (savedInstanceState != null) {
            QMLog.d(TAG, savedInstanceState.toString())
            restoreInstanceState(savedInstanceState)
        } else if (bundle != null) {
            val jobId = bundle.getLong("job_id", -1)
            val surveyId = bundle.getLong("survey_id", -1)
            // Only ids below -1 stop init, and they stop it before the pager, scanner views and
            // tabs are set up; a missing id defaults to -1 and continues.
            if (jobId < -1) {
                Log.i("SurveyActivity", "invalid survey ID")
                return
            }
            Log.d("LLLOOOO", jobId.toString())
            _current_survey_id = surveyId
            current_job_id = jobId
            _packet_scanId = bundle.getString("packet_scan_id")
            _current_transport_mode = bundle.getInt("transport_mode")
            // The job record is loaded only for a positive id, so a new job keeps job null.
            if (current_job_id > 0) {
                job = app.mJobDataSource.getJob(current_job_id)
            }
        } else {
            current_job_id = -1
        }

        // Get View Pager
        viewPager = findViewById<ViewPager>(R.id.container)
        mAdapter = SurveyTabAdapter(supportFragmentManager, this)
        viewPager!!.adapter = mAdapter
        // Keeps pages up to four positions away from the current one attached, so switching tabs
        // does not recreate their fragments.
        viewPager!!.offscreenPageLimit = 4

        lytScannerDevice = findViewById(R.id.reveal_frame_scan)

        scannerIo = findViewById(R.id.scannerIo)
        if (scannerIo != null) {
            // After each editor action the field is cleared and focus returned to it; returning
            // false leaves the default action handling in place.
            scannerIo!!.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    scannerIo?.text?.toString()
                }
                scannerIo?.text?.clear()
                scannerIo?.requestFocus()
                false
            })
        }

        btnCloseScanning = findViewById(R.id.btnCloseScanning)
        // Closing the scanner overlay goes through clickFilter, the same toggle used at the end of
        // a hardware scan.
        btnCloseScanning!!.setOnClickListener { clickFilter() }

        tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Runs after the ids are set, since it reads both the survey id and the job id.
        setIsInsurance()
        tabLayout!!.setupWithViewPager(viewPager!!)
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // A tab change refreshes the menu for the new position, hides the keyboard and lets
            // the adapter run its resume logic for that page; tabPosition is what
            // onSaveInstanceState stores.
            override fun onPageSelected(position: Int) {
                tabPosition = position
                setMenuVisibility(position)
                Utils.hideSoftKeyboard(this@SurveyActivity)
                mAdapter!!.callOnResumes(position)

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                Log.d("state", "" + state)

            }
        })

        // For QR code.
        if (_packet_scanId != null && !_packet_scanId!!.equals("", ignoreCase = true)) {
            val packet = app.mPacketDataSource.getPacketByScanId(_packet_scanId!!, current_job_id)
            val va = app.mVehicleAllocationDataSource.getVehicleAllocationByScanID(_packet_scanId!!)
            if (packet != null) {
                val b = Bundle()
                b.putLong("id", packet.id)
                b.putInt("packetType", packet.packetType)
                b.putLong("jobId", packet.jobId)
                b.putBoolean("readOnly", true)
                val i = Intent(this@SurveyActivity, PacketCreationActivity::class.java)
                i.putExtras(b)
                startActivity(i)

            } else if (va == null) {
                Utils.showMsg(this, R.string.data_not_found)
            }
        }
        // The flag is rewritten on every init. A stored value of 1 sets the NoVolume preference
        // true and any other value sets it false, so the preference follows the job opened last.
        if (app.mJobDataSource.getNoVolumeFlag(current_job_id) == 1) {
            pref.edit().putBoolean("com.beldator.sa.survey.NoVolume", true).apply()
        } else {
            pref.edit().putBoolean("com.beldator.sa.survey.NoVolume", false).apply()
        }

    } // End of init(Bundle) method

    /**
     * The printer link is closed whenever the screen leaves the foreground; a disconnect failure
     * is only printed, so onPause still reaches super.
     */
    override fun onPause() {
        if (mConnector != null) {
            try {
                mConnector!!.disconnect()
            } catch (e: PrinterConnectionException) {
                e.printStackTrace()
            }

        }
        super.onPause()
    }


    /** Create */
    fun getPrinterConnectorInstance() {
        // A new dialog is built on each call, but it reaches a listener only when no connector
        // exists yet; an existing connector keeps its first listener.
        val pDialog = ProgressDialog(this@SurveyActivity)
        pDialog.setMessage(getString(R.string.connecting))
        pDialog.setCancelable(false)
        if (mConnector == null) {
            mConnector = PrinterConnector(SurveyActivityPrinterListener(pDialog, this@SurveyActivity))
        }
    }

    /**
     * Works out isInsurance in two steps. With a survey id above -1, it asks for insurance by
     * survey and the job's transport mode, which needs the job to exist. Otherwise, for a positive
     * job id, it needs an insurance record with non-zero declared value and percent. Any packet
     * flagged isIns 1 then forces true. Example: declared 5000.0 with percent 0.0 gives false,
     * unless one packet has isIns 1. With neither id set, the earlier value is kept.
     */
    fun setIsInsurance() {
        val app = application as SurveyApp
        if (_current_survey_id > -1) {
            // Reloads the job, replacing any instance loaded earlier.
            job = app.mJobDataSource.getJob(current_job_id)
            val transport_mode = job!!.transport_mode
            isInsurance = app.mInsurance.getTransport(_current_survey_id, transport_mode) != null
        } else if (current_job_id > 0) {
            val insurance = app.mInsurance.getTransport(current_job_id)
            isInsurance = !(insurance == null || insurance.declared == 0.0
                    || insurance.percent == 0.0)
        }
        val packets = app.mPacketDataSource.getAllPacket(current_job_id)
        if (packets != null) for (packet in packets) {
            if (packet.isIns == 1) {
                isInsurance = true
                break
            }
        }
    }

    /**
     * Keys written here must match the ones restoreInstanceState reads; only the job id is saved,
     * not the job itself.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("jobId", current_job_id)
        outState.putLong("_current_survey_id", _current_survey_id)
        outState.putInt("_current_transport_mode", _current_transport_mode)
        outState.putString("surveyorRemarks", surveyorRemarks)
        outState.putString("customerFeedback", customerFeedback)
        outState.putString("_packet_scanId", _packet_scanId)
        outState.putInt("tab_position", tabPosition)
    }

    /**
     * Copies each saved value only when its key exists, so absent keys keep the field defaults.
     * The job is reloaded from the database for a positive id when none is loaded yet. Requires
     * app to be assigned first, as init does.
     */
    fun restoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey("jobId")) {
            current_job_id = savedInstanceState.getLong("jobId")
            if (current_job_id > 0 && job == null) {
                job = app.mJobDataSource.getJob(current_job_id)
            }
        }
        if (savedInstanceState.containsKey("_current_survey_id")) {
            _current_survey_id = savedInstanceState.getLong("_current_survey_id")
        }
        if (savedInstanceState.containsKey("_current_transport_mode")) {
            _current_transport_mode = savedInstanceState.getInt("_current_transport_mode")
        }
        if (savedInstanceState.containsKey("surveyorRemarks")) {
            surveyorRemarks = savedInstanceState.getString("surveyorRemarks")
        }
        if (savedInstanceState.containsKey("customerFeedback")) {
            customerFeedback = savedInstanceState.getString("customerFeedback")
        }
        if (savedInstanceState.containsKey("_packet_scanId")) {
            _packet_scanId = savedInstanceState.getString("_packet_scanId")
        }
        if (savedInstanceState.containsKey("tab_position")) {
            tabPosition = savedInstanceState.getInt("tab_position")
        }

    }


    /**
     * Handles every toolbar action and then always returns the superclass result, so the return
     * value does not depend on whether an item was handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val app = application as SurveyApp
        when (item.itemId) {
            R.id.menuSave -> {
                // The success message appears only when the adapter reports a successful save.
                if (mAdapter!!.save()) {
                    Log.d("SAVING", "SAVING............")
                    Utils.showMsg(this@SurveyActivity, R.string.survey_saved)
                }
                initMenuItems()
            }
            R.id.menuAlbum -> {
                val cameraIntent = Intent(applicationContext, CameraActivity::class.java)
                cameraIntent.putExtra("jobId", current_job_id)
                startActivity(cameraIntent)
            }
            R.id.menuDocumentAndExpence -> {
                if (job != null) {
                    val documentIntent = Intent(applicationContext, ImageSelectActivity::class.java)
                    // The job's database id is sent under the survey_id key.
                    documentIntent.putExtra("survey_id", job!!.id)
                    documentIntent.putExtra("isDocExpence", true)
                    startActivity(documentIntent)
                } else {
                    Utils.showMsg(this, R.string.please_save_the_job)
                }
            }
            // Bulk deletion is refused only for a loaded job whose status is 4; with no job loaded
            // it is allowed.
            R.id.menuDeleteAllForTask -> if (job == null || job!!.status != 4) {
                mAdapter!!.deleteTaskExpenseDoc()
            } else {
                Utils.showMsg(this, R.string.job_is_already_completed)
            }
            R.id.menuDeleteAllForPacket -> if (job == null || job!!.status != 4) {
                mAdapter!!.deleteMultiplePacket()
                // After deleting packets, the packet actions are shown again; passing false makes
                // them visible and calls initMenuItems.
                setMenuVisibilityAccToPacket(false)
            } else {
                Utils.showMsg(this, R.string.job_is_already_completed)
            }
            R.id.menuSync -> {
                val synchroniseJobDetails = SynchroniseJobDetails(current_job_id, this@SurveyActivity)
                // Argument 0 requests a job sync; the packet sync below passes 3.
                synchroniseJobDetails.syncDetails(0)
            }
            R.id.menuSyncPacking -> {
                // Packet sync needs a per-job preference flag keyed by the job id; for job 42 the
                // key ends with IsJobSyncWithID:42. Without the flag, a warning is shown instead.
                val key = "com.beldator.sa.execution.IsJobSyncWithID:$current_job_id"
                if (pref.getBoolean(key, false)) {
                    val synchroniseJobDetails = SynchroniseJobDetails(current_job_id, this@SurveyActivity)
                    synchroniseJobDetails.syncDetails(3)
                } else {
                    Utils.showMsg(this, R.string.sync_job_warning)
                }
            }
            // A job id of -1 means the job was never saved, so there is nothing to export.
            R.id.menuExport -> if (current_job_id != -1L) {
                GenerateExcel(this@SurveyActivity, current_job_id).execute()
            } else {
                Utils.showMsg(this, R.string.job_is_not_saved)
            }
            android.R.id.home -> {
                // Up navigation hides the keyboard, then closes this screen.
                Utils.hideSoftKeyboard(this@SurveyActivity, item.actionView)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the Excel workbook off the main thread. The context is held through a WeakReference
     * so the task does not keep the activity alive, and each use reads it again. The result array
     * holds a message at index 0 and the file path at index 1.
     */
    private class GenerateExcel(context: Context, private val current_job_id: Long) : AsyncTask<Void, Void, Array<String?>>() {
        private var progressHUD: ProgressHUD? = null
        private val weakContext: WeakReference<Context> = WeakReference(context)

        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!
            // The progress indicator is shown before background work starts and dismissed in
            // onPostExecute.
            progressHUD = ProgressHUD.show(context, context.getString(R.string.please_wait), true, false, null)
        }

        override fun doInBackground(vararg params: Void): Array<String?> {
            // If no job is found for the id, both slots stay null.
            val result: Array<String?> = arrayOfNulls(2)
            try {
                val excel = ExcelUtilForXlsx(weakContext.get()!!)

                // job, all packets
                val jobs = ArrayList<Job>()
                val app = weakContext.get()!!.applicationContext as SurveyApp
                var job = app.mJobDataSource.getJob(current_job_id)
                if (job != null) {
                    jobs.add(job)
                    val insurance = app.mInsuranceFormDataSource.getAllInsurance(job!!.id)
                    val feedbackQuestions = app.mFeedbackQuestionDataSource.getAllFeedback(job!!.id)
                    val manpowers = app.mManPowerDataSource.getAllManpower(job!!.id)
                    val equipments = app.mEquipmentDataSource.getAllEquipment(job!!.id)
                    val tasks = app.mTaskDataSource.getAllTasks(job!!.id)
                    // One workbook is created from the job and every related list loaded above;
                    // the last argument is passed as false.
                    val file = excel.createExcelFromJobs(jobs,
                            app.mPacketDataSource.getAllPacket(job!!.id),
                            app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(job!!.id),
                            insurance,
                            feedbackQuestions,
                            app.mmultiAddressDataSource.allMultiAddresss(job!!.id),
                            manpowers, equipments, tasks, false)
                    if (file != null) {
                        var name: String? = null
                        // jobs always holds one job here, so the file name comes from the customer
                        // mapping, and later rules override earlier ones. Example: agent 7,
                        // corporation 3, customer 12 first picks the agent name, then the last
                        // rule replaces it with the customer name. Example: agent -1, corporation
                        // 3, customer -1 starts with the job customer's name and is replaced by
                        // the corporate name.
                        if (jobs.size == 1) {
                            val jobCustMapping = job!!.jobCustomerMapping!!
                            if (jobCustMapping.agentId != -1L) {
                                if (jobCustMapping.customerId == -1L && jobCustMapping.corporationId != -1L) {
                                    name = jobCustMapping.corporate!!.name
                                } else if (jobCustMapping.corporationId == -1L && jobCustMapping.customerId != -1L) {
                                    name = jobCustMapping.customer!!.name
                                } else {
                                    name = jobCustMapping.agent!!.name
                                }
                            } else {
                                name = job!!.jobCustomer!!.name
                            }
                            if (jobCustMapping.agentId == -1L && jobCustMapping.corporationId != -1L) {
                                if (jobCustMapping.customerId == -1L) {
                                    name = jobCustMapping.corporate!!.name
                                } else {
                                    name = jobCustMapping.customer!!.name
                                }
                            }
                            if (jobCustMapping.agentId != -1L && jobCustMapping.corporationId != -1L && jobCustMapping.customerId != -1L) {
                                name = jobCustMapping.customer!!.name
                            }
                        } else {
                            name = weakContext.get()!!.getString(R.string.all)
                        }
                        // The same name resolves the path for both the message and the raw path
                        // slot.
                        result[0] = weakContext.get()!!.getString(R.string.save_success_message, excel.getFile(name!!).getPath())
                        result[1] = excel.getFile(name!!).getPath()
                    } else {
                        result[0] = weakContext.get()!!.getString(R.string.excel_save_error)
                    }

                }
            } catch (e: Exception) {
                // Any failure, including a missing related record, yields only the error message
                // and no path.
                result[0] = weakContext.get()!!.getString(R.string.excel_save_error)
            }

            return result
        }

        /**
         * Feedback is shown only while the context is still a SurveyActivity that is not
         * finishing; a cleared reference fails the type check and skips it. The whole result array
         * goes to showMsgWithAction with 5000 as the display time.
         */
        override fun onPostExecute(result: Array<String?>?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context = weakContext.get()
                if (context is SurveyActivity && !context.isFinishing) {
                    if (result != null && result.size > 1) {
                        Utils.showMsgWithAction(context, result, 5000)
                    } else {
                        Utils.showMsg(context, R.string.excel_save_error)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the mobile goods operation for one receive or return record. The job is reloaded by
     * current_job_id and must exist, as must its enquiry. Ids are copied only when positive, so
     * local-only records leave those fields unset. The item list and transit storage details come
     * from the two helpers below, with the same isReceive flag.
     */
    private fun prepareforSetGoodReceive(goods: GoodsReceiveReturn, isReceive: Boolean): OperationGoodsMobile {
        val operationGoods = OperationGoodsMobile()
        var job: Job? = null
        if (goods.importId > 0) {
            operationGoods.mId = goods.importId.toInt()
        }
        operationGoods.mCreatedDate = Utils.getIsoDateString(goods.inDate)
        job = app.mJobDataSource.getJob(current_job_id)
        if (job!!.remoteId > 0) {
            operationGoods.mJobID = job.remoteId.toInt()
        }
        try {
            // A failure reading the job order id is logged, and the rest of the object is still
            // filled.
            operationGoods.mJobOrderID = job.jobOrderId
        } catch (e: Exception) {
            QMLog.Log.d("Job OrderID", e.message)
        }

        operationGoods.mItemClassList = prepareItemClassForGoodReceive(job, goods.id, isReceive)
        val jobEn = job.jobEnquiry
        operationGoods.mJobType = jobEn!!.job_type
        operationGoods.mTransitStorageDetails = prepareTransitStorage(job, goods, isReceive)
        return operationGoods
    }

    /**
     * isRecieve decides where the out date goes: the expected out date for a receive, the actual
     * out date for a return. The in date is copied in both cases, and every date is turned into an
     * ISO string through Utils.
     */
    private fun prepareTransitStorage(job: Job, goodReceive: GoodsReceiveReturn, isRecieve: Boolean): TransitStorageDetails {
        val obj = TransitStorageDetails()
        if (goodReceive.importId > 0) {
            obj.setGoodReceivedID(goodReceive.importId.toInt())
        }
        if (isRecieve) {
            obj.setmExpectedOutDate(Utils.getIsoDateString(goodReceive.outDate))
        } else {
            obj.setmActualOutDate(Utils.getIsoDateString(goodReceive.outDate))
        }

        obj.setmInDate(Utils.getIsoDateString(goodReceive.inDate))

        try {
            // A null job order id throws here and is only logged, leaving the field unset.
            obj.setmJobOrderID(job.jobOrderId!!.toInt())
        } catch (e: Exception) {
            QMLog.Log.d("Job OrderID", e.message)
        }

        if (job.remoteId > 0) {
            obj.setmJobID(job.remoteId.toInt())
        }

        return obj
    }

    /**
     * Produces one item per packet mapped to goodsId; no mappings gives an empty list. For each
     * packet, the receive or return record is found by job id, packet id and a type of 1 for
     * receive or 2 for return. Its bay supplies the bay item id when the bay has a positive import
     * id. A missing packet, record or bay throws.
     */
    private fun prepareItemClassForGoodReceive(job: Job, goodsId: Long, isReceive: Boolean): List<ItemClass> {
        val list = ArrayList<ItemClass>()
        var goodsReceiveId: Long = -1
        val mappingDataSource = app.mGoodsReceiveReturnPacketMappingDataSource
        val p_ids = mappingDataSource.getMappingPacketIds(goodsId)
        for (p_id in p_ids) {
            val packetItem = ItemClass()
            val p = app.mPacketDataSource.getPacket(p_id)!!
            packetItem.mIndexID = p.indexID
            packetItem.mReferID = p.refId.toInt()
            goodsReceiveId = if (isReceive) {
                mappingDataSource.getGoodReceiveReturnId(job.id, p_id, 1)
            } else {

                mappingDataSource.getGoodReceiveReturnId(job.id, p_id, 2)
            }

            val goodsReceiveReturns = app.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsReceiveId)
            val bay = app.mBayDataSource.getBay(goodsReceiveReturns!!.bayId)!!
            if (bay.importId > 0) {
                packetItem.mBayItemDetailsID = bay.importId
            }
            // Packet types 1 and 6 report their net volume as gross; all other types report gross
            // volume.
            if (p.packetType == 1 || p.packetType == 6)
                packetItem.mVolumeGross = p.netVol
            else
                packetItem.mVolumeGross = p.grossVol
            list.add(packetItem)
        }
        return list
    }

    /**
     * Does nothing until the menu exists. Position 0 shows only save. Position 1 adds the task
     * bulk delete. Position 2 shows packet delete, search and save. Position 3 hides all of them.
     * Any other position leaves the items as they are.
     */
    fun setMenuVisibility(position: Int) {

        if (deleteALLMenuForTask != null) {
            when (position) {
                3 -> {
                    deleteALLMenuForTask!!.isVisible = false
                    if (deleteMenuForPacket != null)
                        deleteMenuForPacket!!.isVisible = false
                    setSearchMenuVisibility(false)
                    if (saveMenu != null)
                        saveMenu!!.isVisible = false
                }
                2 -> {
                    deleteALLMenuForTask!!.isVisible = false
                    if (deleteMenuForPacket != null)
                        deleteMenuForPacket!!.isVisible = true
                    setSearchMenuVisibility(true)
                    if (saveMenu != null)
                        saveMenu!!.isVisible = true
                }
                1 -> {
                    deleteALLMenuForTask!!.isVisible = true
                    if (deleteMenuForPacket != null)
                        deleteMenuForPacket!!.isVisible = false
                    setSearchMenuVisibility(false)
                    if (saveMenu != null)
                        saveMenu!!.isVisible = true
                }
                0 -> {
                    deleteALLMenuForTask!!.isVisible = false
                    if (deleteMenuForPacket != null)
                        deleteMenuForPacket!!.isVisible = false
                    setSearchMenuVisibility(false)
                    if (saveMenu != null)
                        saveMenu!!.isVisible = true
                }
            }
        }

    }

    /**
     * Both sync items are shown only when the application mode preference is 1 and a loaded job
     * has a positive remote id and a multiAddressType of -1; every other case hides them.
     */
    fun setSynchMenuVisi(status: Int) {
        if (menuSyncJob != null) {
            var isSyncVisible = false
            if (pref.getInt("com.beldator.sa.survey.ApplicationMode", 0) == 1) {
                if (job != null) {
                    val remote = job!!.remoteId
                    if (remote > 0) {
                        isSyncVisible = if (job!!.multiAddressType == -1) {
                            true
                        } else {
                            false
                        }
                    }
                }
            }

            menuSyncJob?.isVisible = isSyncVisible
            menuSyncPackets?.isVisible = isSyncVisible
        }
    }

    /**
     * True hides packet delete, search and save; false shows them and then calls initMenuItems.
     * Unlike setMenuVisibility, it assumes the menu has already been created.
     */
    fun setMenuVisibilityAccToPacket(hidePacketActions: Boolean) {
        if (hidePacketActions) {
            deleteMenuForPacket!!.isVisible = false
            setSearchMenuVisibility(false)
            saveMenu!!.isVisible = false
        } else {

            deleteMenuForPacket!!.isVisible = true
            setSearchMenuVisibility(true)
            saveMenu!!.isVisible = true
            initMenuItems()
        }
    }

    /**
     * Hiding also collapses the search action view, so an expanded search field does not stay open
     * after its item is hidden.
     */
    fun setSearchMenuVisibility(isVisible: Boolean) {
        if (menuSearchPackets != null) {
            menuSearchPackets!!.isVisible = isVisible
            if (isVisible == false) {
                menuSearchPackets!!.collapseActionView()
            }
        }

    }

    /**
     * Request code 1 carries values from picker screens back into widgets whose view ids came with
     * the result; ids of -1 are skipped and views not found are ignored. Codes 6, 7 and 3 reopen
     * the goods receive and return list when at least one active warehouse exists, whatever the
     * result code. Code 10 is the barcode reader.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d("SURVEY ACTIVITY", requestCode.toString())

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var length: Float
                var breadth: Float
                var height: Float
                var aL: Float
                var bD: Float
                var cL: Float
                var dD: Float
                var ABCD: String?
                when (data.getStringExtra("type")) {
                    "date" -> {
                        val date = data.getStringExtra("date")
                        val ID = data.getIntExtra("id", -1)
                        Log.i("MY_WIDGET_ID", "MainActivity : ID : $ID")
                        if (ID != -1) {
                            val button = findViewById<DateButton>(ID)
                            if (button != null) {
                                button.text = date
                                button.isFocusable = true
                                button.isFocusableInTouchMode = true
                                button.requestFocus()
                            }
                        }
                    }
                    "time" -> {
                        // A missing time falls back to 00.00 before being applied to the
                        // TimeButton.
                        val time = data.getStringExtra("time") ?: "00.00"
                        val ID = data.getIntExtra("id", -1)
                        Log.i("MY_WIDGET_ID", "MainActivity : ID : $ID")
                        if (ID != -1) {
                            val button = findViewById<TimeButton>(ID)
                            if (button != null) {
                                button.setTime(time)
                                button.isFocusable = true
                                button.isFocusableInTouchMode = true
                                button.requestFocus()
                            }
                        }
                    }
                    "volume" -> {
                        val volume = data.getFloatExtra("volume", 0f)
                        val lengthText = data.getStringExtra("length")
                        val breadthText = data.getStringExtra("breadth")
                        val heightText = data.getStringExtra("height")
                        val lbLUnit = data.getStringExtra("txtlbhUnit")

                        val ID = data.getIntExtra("id", -1)
                        val lenghtId = data.getIntExtra("idL", -1)
                        val breadthId = data.getIntExtra("idB", -1)
                        val heightId = data.getIntExtra("idH", -1)
                        val btLbHUnit = data.getIntExtra("idLBHUnit", -1)
                        Log.d("LBH UNIT ID", "" + btLbHUnit)
                        Log.d("LBH UNIT I", lbLUnit + "")
                        val idUnit = data.getIntExtra("spnId", -1)
                        Log.i("MY_WIDGET_ID", "MainActivity : ID : $ID")
                        if (ID != -1) {
                            val editText = findViewById<EditText>(ID)
                            if (editText != null) {
                                // Volume is shown with two decimals, so 12.5 becomes 12.50; the
                                // unit spinner, if given, is reset to its first entry.
                                editText.setText(String.format("%3.2f", volume))
                                editText.isFocusable = true
                                editText.isFocusableInTouchMode = true
                                editText.requestFocus()
                                if (idUnit != -1) {
                                    (findViewById<View>(idUnit) as Spinner).setSelection(0)
                                }
                            }
                        }

                        if (lenghtId != -1) {
                            val editText = findViewById<EditText>(lenghtId)
                            if (editText != null) {
                                editText.setText(lengthText)
                                Log.d("Length in aurveA", "" + lengthText)
                            }
                        }
                        if (btLbHUnit != -1) {
                            val editText = findViewById<EditText>(btLbHUnit)
                            if (editText != null) {
                                editText.setText(lbLUnit)
                                Log.d("Length in aurveA", "" + lengthText)
                            }
                        }
                        if (breadthId != -1) {
                            val editText = findViewById<EditText>(breadthId)
                            if (editText != null) {
                                editText.setText(breadthText)
                                Log.d("Length in aurveA", "" + breadthText)
                            }
                        }

                        if (heightId != -1) {
                            val editText = findViewById<EditText>(heightId)
                            if (editText != null) {
                                editText.setText(heightText)
                                Log.d("Length in aurveA", "" + heightText)
                            }
                        }
                    }
                    "petvolume" -> {
                        length = data.getFloatExtra("length", 0f)
                        breadth = data.getFloatExtra("breadth", 0f)
                        height = data.getFloatExtra("height", 0f)
                        aL = data.getFloatExtra("A", 0f)
                        bD = data.getFloatExtra("B", 0f)
                        cL = data.getFloatExtra("C", 0f)
                        dD = data.getFloatExtra("D", 0f)
                        ABCD = data.getStringExtra("ABCD")

                        val lenghtId = data.getIntExtra("idL", -1)
                        val breadthId = data.getIntExtra("idB", -1)
                        val heightId = data.getIntExtra("idH", -1)

                        val aId = data.getIntExtra("idA", -1)
                        val bId = data.getIntExtra("idBe", -1)
                        val cId = data.getIntExtra("idC", -1)
                        val dId = data.getIntExtra("idD", -1)
                        val ABCDId = data.getIntExtra("idABCD", -1)
                        val ABCDFlagId = data.getIntExtra("idABCDFlag", -1)


                        val idUnit = data.getIntExtra("idSpinnerUnit", -1)

                        if (ABCDFlagId != -1) {
                            val editText = findViewById<EditText>(ABCDFlagId)
                            editText?.setText("true")
                        }

                        if (idUnit != -1) {
                            val spinner = findViewById<Spinner>(idUnit)

                            if (spinner != null) {
                                // Any ABCD value other than feet, ignoring case, selects the
                                // second unit entry, including when the extra is absent.
                                if (ABCD.equals("feet", true)) {
                                    spinner.setSelection(0)
                                } else {
                                    spinner.setSelection(1)
                                }
                            }

                        }
                        if (lenghtId != -1) {
                            val editText = findViewById<EditText>(lenghtId)
                            if (editText != null) {
                                // Float values are written with Kotlin's toString, so 3f appears
                                // as 3.0 and 2.5f as 2.5.
                                editText.setText("" + length)
                            }
                        }

                        if (breadthId != -1) {
                            val editText = findViewById<EditText>(breadthId)
                            if (editText != null) {
                                editText.setText(breadth.toString() + "")
                            }
                        }

                        if (heightId != -1) {
                            val editText = findViewById<EditText>(heightId)
                            if (editText != null) {
                                editText.setText(height.toString() + "")
                            }
                        }

                        if (aId != -1) {
                            val editText = findViewById<EditText>(aId)
                            if (editText != null) {
                                editText.setText(aL.toString() + "")
                            }
                        }

                        if (bId != -1) {
                            val editText = findViewById<EditText>(bId)
                            if (editText != null) {
                                editText.setText(bD.toString() + "")
                            }
                        }

                        if (cId != -1) {
                            val editText = findViewById<EditText>(cId)
                            if (editText != null) {
                                editText.setText(cL.toString() + "")
                            }
                        }

                        if (dId != -1) {
                            val editText = findViewById<EditText>(dId)
                            if (editText != null) {
                                editText.setText(dD.toString() + "")
                            }
                        }

                        if (ABCDId != -1) {
                            val editText = findViewById<EditText>(ABCDId)
                            if (editText != null) {
                                editText.setText(ABCD + "")
                            }
                        }
                    }
                }
            }

        } else if (requestCode == 6 || requestCode == 7 || requestCode == 3) {
            val wareHouseList = app.mMasterWarehouseDataSource.allActiveWarehouseName

            if (wareHouseList != null && wareHouseList.size > 0) {
                val intent = Intent(this@SurveyActivity, GoodReceiveReturnListActivity::class.java)
                intent.putExtra("job_id", current_job_id)
                startActivity(intent)
            }
        } else if (requestCode == 10) {
            scanResult(data)
        }
    }

    fun serviceTypeChanged(newServiceType: Int) {
        serviceType = newServiceType
    }

    fun goodsTypeChanged(newGoodsType: String) {
        Log.d("Survey", "goodstype: $newGoodsType")
        goodsType = newGoodsType
    }

    /**
     * Returns the adapter's packet fragment; needs mAdapter, which init sets up.
     */
    fun callPacketFragment(): PacketFragment? {
        return mAdapter!!.packetFragment
    }

    fun setOriginOrLocalJobTypeFlag(isOriginOrLocalJobType: Boolean) {
        this.isOriginOrLocalJobType = isOriginOrLocalJobType
    }

    fun setTaskDeleteVisibility(isVisible: Boolean) {
        deleteALLMenuForTask?.isVisible = isVisible
    }

    /**
     * Search visibility follows packet delete here without collapsing the search view, unlike
     * setSearchMenuVisibility.
     */
    fun setPacketDeleteVisibility(isVisible: Boolean) {
        deleteMenuForPacket?.isVisible = isVisible
        menuSearchPackets?.isVisible = isVisible
    }

    /**
     * Opens the camera barcode reader with request code 10; onActivityResult hands its result to
     * scanResult. Passing null keeps the vehicle chosen earlier, which is how a repeated scan
     * targets the same vehicle.
     */
    fun scanLabels(vId: Long?) {
        if (vId != null) {
            vehicleId = vId
        }
        startActivityForResult(Intent(this@SurveyActivity, BarcodeReaderActivity::class.java), 10)

    }

    /* Result From BarcodeReaderActivity */
    fun scanResult(data: Intent?) {


        // A cancelled scan with no data does nothing; a result without SCAN_RESULT passes null,
        // which attachScanCode ignores.
        if (data != null) {
            val barcode = data.getStringExtra("SCAN_RESULT")

            attachScanCode(barcode)

        }

    }

    /**
     * @param contents  scanned Barcode String
     * @param multiScan if true, the scanner is opened again when the label is already in use
     */

    fun attachScanCode(contents: String?, multiScan: Boolean = false) {

        // Null contents are ignored. The label is trimmed of spaces and control characters, so
        // leading spaces and a trailing newline are dropped. It is then rejected if any packet or
        // vehicle allocation already uses it. Otherwise it goes to packet scanPacketId when
        // isPkrScan is set, or to the allocation of vehicleId. Any exception, such as a missing
        // packet, shows the invalid label message.
        if (contents != null) {

            try {
                if (contents.length == 0) {
                    Utils.showMsg(this, R.string.invalid_label)
                    return
                }

                // CHECK HERE WETHER THE LABEL IS ALREADY ATTACH WITH ANOTHER PACKET OR VEHICLE
                val packetCheckDataSource = app.mPacketDataSource
                val p = packetCheckDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })

                if (p) {
                    Utils.showMsg(this, R.string.lable_exists_for_other_packet)
                    // With multiScan, the reader reopens for another try on the same vehicle.
                    if (multiScan) {
                        scanLabels(null)
                    }
                } else if (app.mVehicleAllocationDataSource.isLabelAlreadyExist(contents.trim { it <= ' ' })) {
                    Utils.showMsg(this, R.string.lable_exists_for_other_vehicle)
                    if (multiScan) {
                        scanLabels(null)
                    }
                } else {
                    if (isPkrScan) {
                        if (contents.trim { it <= ' ' }.length > 0) {
                            val pkt = app.mPacketDataSource.getPacket(scanPacketId)!!
                            // The message shows whether an existing non-blank label is being
                            // replaced or a first one attached.
                            if (pkt.packetScanId != null) {
                                val s = pkt.packetScanId!!
                                if (s.trim { it <= ' ' }.length > 0) {
                                    Utils.showMsg(this, R.string.qr_label_updated)
                                } else {
                                    Utils.showMsg(this, R.string.code_attached)
                                }
                            } else {
                                Utils.showMsg(this, R.string.code_attached)
                            }
                            pkt.packetScanId = contents.trim { it <= ' ' }
                            app.mPacketDataSource.update(pkt)
                            mAdapter?.packetFragment?.refreshList()
                        }
                        // Packet scans end here, so they never reach the vehicle allocation
                        // update; a label that trims to nothing is dropped without a message.
                        return
                    }


                    // ----------------------------------------------------------------------------
                    // Vehicle allocation part
                    // ----------------------------------------------------------------------------

                    val allocationDataSource = app.mVehicleAllocationDataSource
                    // vehicleId was set by scanLabels; the task fragment list is refreshed to show
                    // the new label.
                    allocationDataSource.updateVehicleScanId(contents.trim { it <= ' ' }, vehicleId)
                    Utils.showMsg(this, R.string.code_attached)
                    mAdapter?.mTaskFragment?.refreshAdapter()
                }
            } catch (e: Exception) {
                Utils.showMsg(this, R.string.invalid_label)
                Log.d("execption", e.message.toString())
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Toggles the scanner overlay. On API levels above 21 it animates a circular reveal centred at
     * x = left + right and y = top, with the larger side as radius. Example: left 0, right 1080,
     * top 200, width 1080, height 600 gives centre (1080, 200) and radius 1080. Otherwise, or when
     * the animation class is missing, visibility switches without animation.
     */
    fun clickFilter() {
        val cx = lytScannerDevice!!.left + lytScannerDevice!!.right
        val cy = lytScannerDevice!!.top
        val radius = lytScannerDevice!!.width.coerceAtLeast(lytScannerDevice!!.height)
        try {
            if (Build.VERSION.SDK_INT > 21) {
                if (hidden) {
                    val revealAnimator = ViewAnimationUtils.createCircularReveal(lytScannerDevice, cx, cy, 0f, radius.toFloat())
                    lytScannerDevice!!.visibility = View.VISIBLE
                    revealAnimator.start()
                    hidden = false
                } else {
                    // When hiding, visibility and hidden change only when the shrinking animation
                    // ends, so the overlay stays visible while it runs.
                    val revealAnimator = ViewAnimationUtils.createCircularReveal(lytScannerDevice, cx, cy, radius.toFloat(), 0f)
                    revealAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }
                    })
                    revealAnimator.start()
                }
            } else {
                if (hidden) {
                    //Visible the view
                    lytScannerDevice!!.visibility = View.VISIBLE
                    hidden = false
                } else {
                    //Invisible the view
                    lytScannerDevice!!.visibility = View.INVISIBLE
                    hidden = true
                }
            }
        } catch (e: NoClassDefFoundError) {
            if (hidden) {
                //Visible the view
                lytScannerDevice!!.visibility = View.VISIBLE
                hidden = false
            } else {
                //Invisible the view
                lytScannerDevice!!.visibility = View.INVISIBLE
                hidden = true
            }

        }

    }

    /**
     * Every key event passes through here. An event from a physical device (positive device id)
     * clears focus from a focused EditText while the Bluetooth input preference is off. Key downs
     * during isScannerScan build up barcode, and Enter ends the scan: the overlay toggles, the
     * code is attached and the scan state resets. Buffering runs before the block at the end, so
     * scanner input is still collected when other delivery is suppressed.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        try {
            if (event?.let { it.getDeviceId() > 0 } == true) {
                if (!pref.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false)) {
                    val v = currentFocus
                    val editText: EditText? = if (v is EditText) v else null
                    editText?.text.toString()
                    if (editText != null) {
                        editText.clearFocus()
                    }
                }
            }

        } catch (e: Exception) {
        }

        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isScannerScan && event.getUnicodeChar() != 0) {
                // Each character is trimmed, which drops whitespace characters, so a scanner
                // sending A, B, 1 and then Enter yields AB1.
                barcode = barcode + event.getUnicodeChar().toChar().toString().trim()
            }

        }

        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && isScannerScan) {
                clickFilter()


                this.attachScanCode(barcode, false)

                barcode = ""
                isScannerScan = false
                // Clearing isPkrScan too means the next scan goes to a vehicle unless a caller
                // sets it again.
                isPkrScan = isScannerScan
                scanPacketId = 0
            }
        }
        if (event != null) {
            if (event.getDeviceId() > 0 && !event.isSystem()) {
                if (!pref.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false)) {
                    // Returning false without calling super means no view receives keys other than
                    // system keys from the device while Bluetooth input is disallowed.
                    return false
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Stores the menu items in fields for the visibility setters, wires packet search and decides
     * sync visibility. Each text change in the search field goes straight to the adapter's packet
     * filter; submit returns false, so the default submit handling is kept.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_menu, menu)

        exportMenu = menu.findItem(R.id.menuExport)
        saveMenu = menu.findItem(R.id.menuSave)
        deleteMenuForPacket = menu.findItem(R.id.menuDeleteAllForPacket)
        menuSyncJob = menu.findItem(R.id.menuSync)
        menuSyncPackets = menu.findItem(R.id.menuSyncPacking)
        deleteALLMenuForTask = menu.findItem(R.id.menuDeleteAllForTask)
        menuSearchPackets = menu.findItem(R.id.menuSearchPackets)
        searchViewPackets = menuSearchPackets!!.actionView as SearchView
        Utils.setSearchViewPadding(searchViewPackets!!)
        searchViewPackets!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String?): Boolean {

                mAdapter?.filterPacket(s!!)

                return true
            }

            override fun onQueryTextSubmit(s: String?): Boolean {
                return false
            }

        })

        // A job status of 3 is passed when no job is loaded.
        var jobStatus = 3
        if (job != null) {
            jobStatus = job!!.status
        }
        setSynchMenuVisi(jobStatus)
        return super.onCreateOptionsMenu(menu)
    }

    fun initMenuItems() {

    }

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {}
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}


    /**
     * JvmField exposes the flag to Java as a plain static field instead of through accessors.
     */
    companion object {
        @JvmField
        var isStorage = false
    }


}
