/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments into one container,
 * with the job list as the home screen. Startup runs in a fixed order. onCreate moves old
 * on-device data, then asks for location and storage permissions one at a time. Only once all are
 * granted does init build the layout, read preferences and show the job list. Most fields (pref,
 * navigationView, nav_Menu, surveyListFragment) are filled by init, so code that uses them depends
 * on it having run. Other methods pull a job, its goods receipts and its goods returns from the
 * server into local data sources, and GenerateExcel exports jobs using the job list's current
 * filter.
 */
package com.beldator.sa.execution

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.FileUtils
import android.preference.PreferenceManager
import android.text.util.Linkify
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.api.services.drive.Drive
import com.beldator.sa.execution.adapter.SurveyDBadapter
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.firebase.FCMHelper
import com.beldator.sa.execution.fragments.settings.AssignFragment
import com.beldator.sa.execution.fragments.settings.ChecklistFragment
import com.beldator.sa.execution.fragments.settings.ConfigureSettingsFragment
import com.beldator.sa.execution.fragments.settings.GoodsTypeFragment
import com.beldator.sa.execution.fragments.settings.HandymanTypeFragment
import com.beldator.sa.execution.fragments.settings.MasterCurrencyFragment
import com.beldator.sa.execution.fragments.settings.MasterFeedbackQuestionFragment
import com.beldator.sa.execution.fragments.settings.MasterRatingTypeFragment
import com.beldator.sa.execution.fragments.settings.MasterResourceAllocationFragment
import com.beldator.sa.execution.fragments.settings.MasterWarehouseFragment
import com.beldator.sa.execution.fragments.settings.PacketConditionTypeFragment
import com.beldator.sa.execution.fragments.settings.PackingTypeFragment
import com.beldator.sa.execution.fragments.settings.PersonalInfoFragment
import com.beldator.sa.execution.fragments.settings.PetTypeFragment
import com.beldator.sa.execution.fragments.settings.RateUsFragment
import com.beldator.sa.execution.fragments.settings.ReRegisterFragment
import com.beldator.sa.execution.fragments.settings.RoomTypeFragment
import com.beldator.sa.execution.fragments.settings.ServicelistFragment
import com.beldator.sa.execution.fragments.settings.SynchronizeSettingFragment
import com.beldator.sa.execution.fragments.settings.VehicleTypeFragment
import com.beldator.sa.execution.fragments.settings.ViewItemsFragment
import com.beldator.sa.execution.fragments.settings.ViewLabelTemplateFragment
import com.beldator.sa.execution.fragments.survey.MasterVehicleAccessoriesFragment
import com.beldator.sa.execution.fragments.survey.SurveyListFragment
import com.beldator.sa.execution.google_drive.GoogleDriveBackupWorker
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.model.viewmodel.InventoryViewModel
import com.beldator.sa.execution.utils.ExcelUtilForXlsx
import com.beldator.sa.execution.utils.PrepareJob
import com.beldator.sa.execution.utils.SystemUtils
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.getSubString
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodReturnResponse
import com.beldator.sa.execution.ws.json.model.MobileOperationJob
import com.walnutlabs.android.ProgressHUD

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Acts as the drawer's item listener itself, so every drawer tap ends in displaySelectedScreen.
 * The required onDriveReady override is left empty here.
 */
class HomeActivity : BaseGoogleLoginActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set from the application object in init and again by the goods download methods, which reach
     * their data sources through it.
     */
    private lateinit var app: SurveyApp
    /**
     * The single job-list fragment created in init. nav_job shows this same instance every time,
     * so its filter fields survive screen changes. nav_export reads those fields and the job
     * download refreshes it.
     */
    lateinit var surveyListFragment: SurveyListFragment
    private lateinit var pref: SharedPreferences
    lateinit var viewModel: InventoryViewModel
    /**
     * This class only writes it: true in init, false when most settings screens are opened.
     */
    var backflag = false
    var isservice = 0
    /**
     * Back-button state. 0 means the next back press returns to the job list. 1 means the job list
     * is showing and the next press warns with a toast. 2 means the next press closes the app.
     * displaySelectedScreen sets 0 for other screens and 1 for the job list.
     */
    private var backButtonStatus = 0
    private var user: User? = null
    private lateinit var navigationView: NavigationView
    private var lytProfile: ConstraintLayout? = null
    private lateinit var nav_Menu: Menu
    /**
     * True unless ApplicationMode is 0. Passed to Utils.navigation_settings_options_visibility to
     * choose which drawer items show.
     */
    private var connected_flag = false
    private var ivProfile: AppCompatImageView? = null
    var toggle: ActionBarDrawerToggle? = null
    var drawer: DrawerLayout? = null
    /**
     * Holds the AssignFragment made by the latest nav_assign selection; each selection creates a
     * fresh one.
     */
    private var assignFragment: AssignFragment? = null

    // navigation item of the currently shown screen, -1 if none
    private var currentFragment = -1

    /**
     * Only init sets the content view, so until every permission is granted the activity shows no
     * layout of its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every create, but copies only when the old folder exists and the new one does
        // not.
        moveOldQuickmoveFolder()
        // Below Android M permissions come with the install, so init runs at once. From M on, init
        // runs only after location, write storage and read storage are all held, either here or
        // later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both branches of this rationale check ask for location when it is missing. Request
            // code 2 routes the answer to the location branch of onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 2)
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Location is already granted at this point. The chain asks for write storage,
                    // then read storage, each under request code 3, and calls init only when both
                    // are held.
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                    } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), 3)
                    } else {
                        init()
                    }
                } else {
                    // When Android suggests a rationale for storage, write storage is requested
                    // again straight away.
                    ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                }
            } else {
                ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 2)
            }
        } else {
            init()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Codes 1 and 2 answer location requests; on grant the storage chain from onCreate is
        // repeated, so each answer leads to the next request until init. Any other code, such as 3
        // from the storage requests, calls init on grant without checking the other storage
        // permission again.
        when (requestCode) {
            // An empty grantResults array, as when a request is interrupted, takes the denial
            // path.
            1, 2 -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                    } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), 3)
                    } else {
                        init()
                    }
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                }
            } else {
                // On denial, if Android no longer suggests a rationale, a dialog explains the need
                // and its Close button ends the app. Otherwise the app ends at once.
                // finishAffinity closes this task's activities.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.request_permission_title)
                            .setMessage(R.string.request_permission_message)
                            .setPositiveButton(R.string.close) { di, _ ->
                                di.dismiss()
                                finishAffinity()
                            }
                            .create()
                            .show()
                } else {
                    finishAffinity()
                }
            }
            else -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init()
            } else {
                // Same denial handling as for location, keyed on the write storage rationale.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setTitle(R.string.request_permission_title)
                            .setMessage(R.string.request_permission_message)
                            .setPositiveButton(R.string.close) { di, _ ->
                                di.dismiss()
                                finishAffinity()
                            }
                            .create()
                            .show()
                } else {
                    finishAffinity()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Notification taps that reach a running instance arrive here. Only intents carrying both
        // notification keys are handled, the same test init applies to the launching intent.
        val extras = intent.extras
        if (null != extras && extras.containsKey("com.beldator.sa.execution.IsNotification") && extras.containsKey("com.beldator.sa.execution.NotificationSurveyID")) {
            processNotifications(extras)
        }
    }

    /**
     * Builds the UI and the state the rest of the class uses. It is called once all permissions
     * are granted, from onCreate or from onRequestPermissionsResult.
     */
    fun init() {
        setContentView(R.layout.activity_main)
        surveyListFragment = SurveyListFragment()
        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        backflag = true
        // The layout holds two toolbars. The one with id toolbar is hidden, and toolbar1 becomes
        // the action bar that the drawer toggle attaches to.
        val view = findViewById<View?>(R.id.toolbar)
        if (null != view) {
            view.visibility = View.GONE
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar1)
        setSupportActionBar(toolbar)
        navigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        nav_Menu = navigationView.menu
        val navigationHeaderView = navigationView.getHeaderView(0)
        lytProfile = navigationHeaderView.findViewById(R.id.lytProfile)
        val textViewUserName = navigationHeaderView.findViewById<TextView>(R.id.textUserName)
        val tvAppVersion = navigationHeaderView.findViewById<TextView>(R.id.TextAppVersion)
        val imgArrow = navigationHeaderView.findViewById<AppCompatImageView>(R.id.imgArrow)
        ivProfile = navigationHeaderView.findViewById(R.id.imgProfile)
        drawer = findViewById(R.id.drawer_layout)
        // The toggle draws the drawer icon on toolbar1, and syncState matches the icon to the
        // drawer's current open state.
        toggle = ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        // setDrawerListener installs the toggle. The keyboard-hiding listener below is added next
        // to it with addDrawerListener.
        drawer!!.setDrawerListener(toggle)
        toggle!!.syncState()
        app = application as SurveyApp
        // loggedInUser may be null. The header then shows the generic profile label instead of a
        // name.
        user = app.loggedInUser
        // The title is the app name. Zero scroll flags on the next line keep toolbar1 fixed
        // instead of letting it scroll away with the content.
        setTitle(R.string.app_name)
        (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0

        firebaseRealTimeDatabaseListener()
        // Scoped to this activity, so the same InventoryViewModel comes back for as long as the
        // activity's ViewModel store lives.
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(InventoryViewModel::class.java)

        // to hide keyboard on navigation drawer opening
        drawer!!.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(view: View, v: Float) {
                Utils.hideSoftKeyboard(this@HomeActivity, view)
            }

            override fun onDrawerOpened(view: View) {}
            override fun onDrawerClosed(view: View) {}
            override fun onDrawerStateChanged(i: Int) {}
        })

        // start backup services only if not already started
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.beldator.sa.survey.IsBackupServiceStarted", false)) {
            // The IsBackupServiceStarted flag lives in the default preferences, not in pref, and
            // init only reads it. The Drive backup work and the local backup service are therefore
            // scheduled on each init until something sets that flag.
            GoogleDriveBackupWorker.scheduleWork(this)
            Utils.startLocalBackUpService(this)
        }
        nav_Menu = navigationView.menu
        // ApplicationMode 0 hides Sync Settings and marks the app as not connected. Any other
        // value, including -1 when the key is missing, hides the master-data items (packing,
        // goods, pet, vehicle, resource allocation, checklist, services) and marks it connected.
        if (pref.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 0) {
            nav_Menu.findItem(R.id.nav_Sync_Settings).isVisible = false
            connected_flag = false
        } else {
            nav_Menu.findItem(R.id.nav_packing).isVisible = false
            nav_Menu.findItem(R.id.nav_goods).isVisible = false
            nav_Menu.findItem(R.id.nav_pet).isVisible = false
            nav_Menu.findItem(R.id.nav_vehicle).isVisible = false
            nav_Menu.findItem(R.id.nav_resource_allocation).isVisible = false
            nav_Menu.findItem(R.id.nav_checklist).isVisible = false
            nav_Menu.findItem(R.id.nav_services).isVisible = false
            connected_flag = true
        }
        // The Drive backup item shows only when Google Play services are available.
        nav_Menu.findItem(R.id.nav_google_drive_backup).isVisible = Utils.isGooglePlayServicesAvailable(this)
        // In mode 1, registration details are sent through FCMHelper on each init until the
        // IsUserDetailsSet key exists. This class never writes that key.
        if (pref.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1) {
            if (!pref.contains("com.beldator.sa.survey.IsUserDetailsSet")) {
                FCMHelper(this).sendRegistrationDetails()
            }
        }
        // Opening the job list here also sets currentFragment, which lets checkNavItemChecked act
        // on later onResume calls.
        displaySelectedScreen(R.id.nav_job)
        // getSubString limits the shown name to 25 characters. A null name shows the profile label
        // instead.
        if (null != user?.name) textViewUserName.text = getSubString(user!!.name.toString(), 25) else {
            textViewUserName.setText(R.string.profile)
        }
        tvAppVersion.text = SystemUtils.getVersion(this)
        // The arrow and the whole profile block both open PersonalInfoFragment through the
        // lytProfile id.
        imgArrow.setOnClickListener { displaySelectedScreen(R.id.lytProfile) }
        lytProfile!!.setOnClickListener { displaySelectedScreen(R.id.lytProfile) }
        val extras = intent.extras
        // A notification that launched the activity is handled only now. processNotifications and
        // the download it starts read pref and surveyListFragment, which exist only from this
        // point.
        if (extras != null && extras.containsKey("com.beldator.sa.execution.IsNotification") && extras.containsKey("com.beldator.sa.execution.NotificationSurveyID")) {
            processNotifications(extras)
        }

        // Restores the saved profile photo path. A missing key passes null and leaves the layout's
        // default image.
        setProfileImage(pref.getString("com.beldator.sa.survey.ProfilePhoto", null))
    }

    /**
     * Needs init to have set ivProfile. A null path or a file that no longer exists leaves the
     * current image. Otherwise the file is decoded at full size into the header.
     */
    fun setProfileImage(profileImage: String?) {
        if (null != profileImage) {
            val file = File(profileImage)
            if (file.exists()) {
                val bm = BitmapFactory.decodeFile(profileImage)
                ivProfile!!.setImageBitmap(bm)
            }
        }
    }

    /**
     * Copies job folders from the public QuickMove/MoveInventory directory into
     * QuickMove/MoveInventory under the app's first external media directory. It then moves that
     * copy's Export folder to QuickMove/MoveInventory/Export under public Documents. It runs only
     * on Lollipop and later, and only while the old folder exists and the new one does not, so
     * once the new folder exists it does nothing.
     */
    private fun moveOldQuickmoveFolder() {
        val oldQuickMoveDir = Environment.getExternalStoragePublicDirectory("QuickMove").path + "/MoveInventory/"
        val quickMoveFile: File = File(oldQuickMoveDir)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val newQuickMoveFile = File(this.externalMediaDirs[0].absolutePath + "/QuickMove/MoveInventory/")
            if (quickMoveFile.exists() && !newQuickMoveFile.exists()) {
                if (quickMoveFile.isDirectory) {
                    // listFiles returns null when listing fails. Returning here also skips the
                    // Export move below.
                    val files = quickMoveFile.listFiles() ?: return
                    // Each entry gets a same-named folder under the new root. Only regular files
                    // directly inside a job folder are copied, so nested subfolders are not
                    // carried over, and top-level plain files get an empty folder.
                    for (file in files) {
                        val jobFolder = File(file.path)
                        val newJobFolder = newQuickMoveFile.absolutePath + File.separator + jobFolder.name + File.separator
                        val newJobFile = File(newJobFolder)
                        if (!newJobFile.exists()) {
                            newJobFile.mkdirs()
                        }
                        if (jobFolder.isDirectory) {
                            val jobfiles = jobFolder.listFiles()
                            if (jobfiles != null && jobfiles.isNotEmpty()) {
                                for (f1 in jobfiles) {
                                    val jobFile = File(f1.path)
                                    if (!jobFile.isDirectory) {
                                        // From Q on the copy streams through FileUtils.copy.
                                        // Earlier versions use Kotlin's File.copyTo, which throws
                                        // if the target already exists. Here the targets are new
                                        // because the new root was absent.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            FileInputStream(jobFile).use { input -> FileOutputStream(File(newJobFolder + jobFile.name)).use { output -> FileUtils.copy(input, output) } }
                                        } else {
                                            jobFile.copyTo(File(newJobFolder + jobFile.name))
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // When the old path is a plain file, it is copied to the new path as one file.
                    quickMoveFile.copyTo(newQuickMoveFile)
                }
                // Export is taken from the media folder just filled, so it holds whatever the old
                // Export folder's files were copied into.
                val oldExportFile = File(externalMediaDirs[0].absolutePath + "/QuickMove/MoveInventory/Export/")
                val newExportFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).path + "/QuickMove/MoveInventory/Export/")
                // mkdirs creates the whole Documents path when parts of it are missing, before the
                // rename.
                if (!newExportFile.exists()) {
                    newExportFile.mkdirs()
                }
                if (oldExportFile.exists()) {
                    oldExportFile.renameTo(newExportFile)
                }
            }
        }
    }

    private fun processNotifications(extras: Bundle) {
        val pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        // The survey id extra may hold several comma-separated ids. Only the first is used, after
        // the whole string is trimmed: " 120,121" gives "120".
        val notificationID: String? = extras.getString("com.beldator.sa.execution.NotificationSurveyID")!!.trim { it <= ' ' }.split(",").toTypedArray()[0]
        Log.d("SurveyList", "SurveyID: $notificationID")
        // When the stored notification error code is 9, the download waits for the user to confirm
        // new_packetadd_on_app. OK then passes isNewPacketFromApp as true, and Cancel downloads
        // nothing. Any other code, 0 when unset, downloads at once.
        val errorCode = pref.getInt("com.beldator.sa.execution.Notification.ErrorCodeval", 0)
        if (errorCode == 9) {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(R.string.app_name)
                    .setMessage(R.string.new_packetadd_on_app)
                    .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                        getOperationJobAlongWithSurveyDetails(notificationID, null, true)
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
        } else {
            getOperationJobAlongWithSurveyDetails(notificationID, null)
        }
        // The notification is cancelled right away, before any dialog is answered. Its id is the
        // survey id parsed as Int, so the first id must be numeric.
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(notificationID!!.toInt())
    }

    override fun onBackPressed() {
        // Reads pref, so back presses rely on init having run.
        val alreadyRated = pref.getBoolean("com.beldator.sa.survey.AlreadyRated", false)
        val ratingCount = pref.getInt("com.beldator.sa.survey.RatingCount", 0)
        // The rating sheet opens on every back press while the stored count is exactly 10 and the
        // app is not rated yet. The normal back handling below still runs.
        if (!alreadyRated && ratingCount == 10) {
            val rateFragment = RateUsFragment()
            rateFragment.show(supportFragmentManager, "FeedbackFragment")
        }
        // Example from a settings screen (status 0) with the drawer closed: the first press shows
        // the job list (status 1), the second shows the exit toast (status 2), and the third ends
        // the app.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (backButtonStatus == 0) {
            displaySelectedScreen(R.id.nav_job)
            checkNavItemChecked()
            backButtonStatus = 1
        } else if (backButtonStatus == 1) {
            // On the job list, an open filter panel is closed first. The press is used up without
            // moving toward exit, and the job list item is checked again.
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? SurveyListFragment
            if (null != fragment) {
                if (!fragment.isFilterHidden) {
                    fragment.clickFilter()
                    currentFragment = R.id.nav_job
                    checkNavItemChecked()
                    return
                }
            }
            Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show()
            ++backButtonStatus
        } else if (backButtonStatus == 2) {
            finishAffinity()
        }
    }

    /**
     * Fetches one job by server id, or by scanId, through JSONService. executeResultInBackground
     * stores the result through PrepareJob, and Completed dismisses the HUD, shows one message per
     * error code and refreshes the job list. A missing ServerAddress preference gives an empty
     * address.
     */
    fun getOperationJobAlongWithSurveyDetails(jobId: String?, scanId: String?, isNewPacketFromApp: Boolean = false) { //get server address from shared preference
        val serverAddress = pref.getString("com.beldator.sa.survey.ServerAddress", "")!!
        val deviceID = Utils.getDeviceID(this)
        val app = application as SurveyApp
        // Both callbacks cast result.result themselves; a result of another type is treated like a
        // missing job.
        val service = JSONService(this, object : JSONServiceEvents {
            // One HUD per request, held in the callback object so Completed can dismiss the HUD
            // that Starting showed.
            var hud: ProgressHUD? = null
            override fun Starting() {
                hud = ProgressHUD.show(this@HomeActivity, getString(R.string.please_wait), true, false, null)
            }

            override fun executeResultInBackground(result: OperationResult<*>?) {
                if (null != result) {
                    var operationJob: MobileOperationJob? = null
                    if (result.result is MobileOperationJob) {
                        operationJob = result.result as MobileOperationJob?
                    }

                    // Only error code 1 is saved locally; isNewPacketFromApp is passed on to
                    // PrepareJob unchanged.
                    if (null != operationJob?.mMobileErrorMessage) {
                        if (operationJob.mMobileErrorMessage!!.mErrorCode == 1) {
                            PrepareJob.prepareJsonModelToJobBaseModel(operationJob, this@HomeActivity, app, isNewPacketFromApp)
                        }
                    }
                }
            }

            override fun Completed(result: OperationResult<*>?) {
                if (null != hud) {
                    if (hud!!.isShowing) {
                        hud!!.dismiss()
                        hud = null
                    }
                }
                if (null != result) {
                    var operationJob: MobileOperationJob? = null
                    if (result.result is MobileOperationJob) {
                        operationJob = result.result as MobileOperationJob?
                    }
                    // Message per code: 1 success, -1 invalid job id, -2 null response, -3 invalid
                    // supervisor, -4 not registered, -5 and -8 supervisor not allocated. Other
                    // codes show nothing. A result with no error block shows
                    // server_is_not_responding.
                    if (null != operationJob?.mMobileErrorMessage) {
                        val errorcode = operationJob.mMobileErrorMessage!!.mErrorCode
                        if (errorcode == 1) {
                            Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.succesfully_completed)
                        } else if (errorcode == -3) {
                            Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.toast_invalid_supervisor)
                        } else if (errorcode == -1) {
                            Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.toast_invalid_job_id)
                        } else if (errorcode == -2) {
                            Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.response_is_coming_null)
                        } else if (errorcode == -4) {
                            Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.not_reg)
                        } else if (errorcode == -8 || errorcode == -5) {
                            Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.supervisor_not_allocated_error)
                        }
                    } else {
                        Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.server_is_not_responding)
                    }
                    // Runs for any non-null result, so the list picks up a job PrepareJob may have
                    // just saved. A null result skips both the message and the refresh.
                    surveyListFragment.refreshFilter("")
                }
                if (null != hud) {
                    if (hud!!.isShowing) {
                        hud!!.dismiss()
                        hud = null
                    }
                }
            }
        })
        service.getMobileOperationJobDetailsAsync(jobId, serverAddress, deviceID, scanId)
    }

    /**
     * Replaces the local goods-return records of local job newJobId with what the server holds for
     * serverJobId. Nothing happens without a connection. The server id is narrowed to Int for this
     * call.
     */
    fun getAllGoodReturnfromServer(serverJobId: Long, newJobId: Long) {
        if (Utils.isConnectingToInternet(this, true)) { // get server address from shared preference
            val serverAddress = pref.getString("com.beldator.sa.survey.ServerAddress", "")!!
            val deviceID = Utils.getDeviceID(this)
            app = application as SurveyApp
            val service = JSONService(this, object : JSONServiceEvents {
                var hud: ProgressHUD? = null
                override fun Starting() {
                    hud = ProgressHUD.show(this@HomeActivity, getString(R.string.please_wait), true, false, null)
                }

                override fun Completed(result: OperationResult<*>?) {
                    if (null != result) {
                        var operationJob: GetAllMobileGoodReturnResponse? = null
                        if (result.result is GetAllMobileGoodReturnResponse) {
                            operationJob = result.result as GetAllMobileGoodReturnResponse?
                        }
                        if (null != operationJob) {
                            // A response without a goods list leaves local data untouched and ends
                            // with server_is_not_responding below.
                            val itemClasses = operationJob.getmOprationGoodsMobile()
                            if (null != itemClasses) {
                                // Old returns for the job are deleted first so repeated downloads
                                // do not pile up. A failing delete is logged and the download goes
                                // on.
                                try {
                                    app.mGoodsReceiveReturnDataSource.deleteGoodReturnByJob(newJobId)
                                } catch (e: Exception) {
                                    QMLog.Log.d("HomeActivity", e.message)
                                }
                                // Every packet's return flag is cleared, then set again only for
                                // packets named in the new data, so after the loop the flags
                                // follow the server.
                                val packet = app.mPacketDataSource.getAllPacket(newJobId)
                                if (null != packet) {
                                    for (pc in packet) {
                                        if (pc.isGoodReturn == 1) {
                                            pc.isGoodReturn = 0
                                            app.mPacketDataSource.update(pc)
                                        }
                                    }
                                }
                                // Each server record becomes one GoodsReceiveReturn of type 2,
                                // dated from the actual out date and the in date; receipts use
                                // type 1.
                                for (itemClass in itemClasses) {
                                    var totalVolume = 0f
                                    val packetIds = HashSet<Long>()
                                    val grr = GoodsReceiveReturn()
                                    if (null != itemClass.mId) {
                                        grr.importId = itemClass.mId!!.toLong()
                                    }
                                    if (null != itemClass.mTransitStorageDetails) {
                                        if (null != itemClass.mTransitStorageDetails?.getmActualOutDate()) {
                                            grr.outDate = Utils.getReadableDate(itemClass.mTransitStorageDetails!!.getmActualOutDate())
                                        }
                                        if (null != itemClass.mTransitStorageDetails?.getmInDate()) {
                                            grr.inDate = Utils.getReadableDate(itemClass.mTransitStorageDetails!!.getmInDate())
                                        }
                                    }
                                    grr.type = 2
                                    grr.jobId = newJobId
                                    if (null != itemClass.mRemarks) {
                                        grr.description = itemClass.mRemarks
                                    }
                                    if (null != itemClass.mItemClassList) {
                                        for (ic in itemClass.mItemClassList!!) {
                                            // Only items with an index id, a bay item id and no
                                            // refer id count. The index id is matched to a local
                                            // packet of this job by import id; an unmatched item
                                            // still adds volume.
                                            if (null != ic.mIndexID && null == ic.mReferID && null != ic.mBayItemDetailsID) {
                                                val matchedPacket = app.mPacketDataSource.getPacketByImportId(ic.mIndexID!!.toLong(), newJobId)
                                                if (matchedPacket != null) {
                                                    matchedPacket.isGoodReturn = 1
                                                    app.mPacketDataSource.update(matchedPacket)
                                                    packetIds.add(matchedPacket.id)
                                                }
                                                // Items with no volume unit add no volume. Unit 3 is
                                                // added as is, and any other unit is multiplied by
                                                // 35.31. Example: volumes 2 in unit 3 and 1 in unit
                                                // 1 give recVolume 2 + 35.31 = 37.31, stored as unit
                                                // 3. A counted item's mVolume must be non-null
                                                // because of the !!.
                                                if (null != ic.mBayItemDetailsID && null != ic.mVolumeUnitID) {
                                                    val volume = if (null != ic.mVolumeUnitID && ic.mVolumeUnitID == 3) ic.mVolume!! else ic.mVolume!! * 35.31f
                                                    totalVolume += volume
                                                }
                                            }
                                        }
                                        // Bay and warehouse come from the first item in the list,
                                        // even if the filter above skipped that item. Because of
                                        // the !!, its bay must already exist locally.
                                        if (itemClass.mItemClassList!!.size > 0) {
                                            if (null != itemClass.mItemClassList!![0].mBayItemDetailsID) {
                                                val bay = app.mBayDataSource.getBayByImportId(itemClass.mItemClassList!![0].mBayItemDetailsID!!)
                                                grr.bayId = bay!!.bayId
                                                grr.warehouseId = bay.warehouseId
                                            }
                                        }
                                        grr.recVolume = totalVolume
                                        grr.recVolumeUnit = 3
                                        // The record is created only when the server record has an
                                        // item list. createMapping then links it to the collected
                                        // packet ids with type 2, and the HashSet keeps each
                                        // packet once even if several items match it.
                                        val local_id = app.mGoodsReceiveReturnDataSource.create(grr)
                                        app.mGoodsReceiveReturnPacketMappingDataSource.createMapping(local_id, packetIds, newJobId, 2)
                                    }
                                }
                                if (null != hud) {
                                    if (hud!!.isShowing) {
                                        hud!!.dismiss()
                                        hud = null
                                    }
                                }
                            }
                        }
                    } else {
                        if (null != hud) {
                            if (hud!!.isShowing) {
                                hud!!.dismiss()
                                hud = null
                            }
                        }
                    }
                    // Last guard, reached on every path, so the HUD is gone before the message
                    // shows.
                    if (null != hud) {
                        if (hud!!.isShowing) {
                            hud!!.dismiss()
                            hud = null
                        }
                    }
                    // The message depends only on whether the result carried a goods list, not on
                    // how many records were saved.
                    if ((result?.result as? GetAllMobileGoodReturnResponse)?.getmOprationGoodsMobile() != null) {
                        Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.succesfully_completed)
                    } else {
                        Utils.showMsg(this@HomeActivity, findViewById(R.id.txtCopyright), R.string.server_is_not_responding)
                    }
                }
            })
            service.getAllMobileGoodReturnAsync(deviceID, serverJobId.toInt(), serverAddress)
        }
    }

    /**
     * Same flow as the return download, applied to receipts: type 1, the isGoodReceived flag, the
     * expected out date instead of the actual one, and serverJobId passed as Long. It shows no
     * message when done.
     */
    fun getAllGoodReceivefromServer(serverJobId: Long, newJobId: Long) {
        if (Utils.isConnectingToInternet(this, true)) {
            app = application as SurveyApp // get server address from shared preference
            val serverAddress = pref.getString("com.beldator.sa.survey.ServerAddress", "")!!
            val deviceID = Utils.getDeviceID(this)
            val service = JSONService(this, object : JSONServiceEvents {
                var hud: ProgressHUD? = null
                override fun Starting() {
                    hud = ProgressHUD.show(this@HomeActivity, getString(R.string.please_wait), true, false, null)
                }

                override fun Completed(result: OperationResult<*>?) {
                    if (null != result) {
                        var operationJob: GetAllMobileGoodRecieveResponse? = null
                        if (result.result is GetAllMobileGoodRecieveResponse) {
                            operationJob = result.result as GetAllMobileGoodRecieveResponse?
                        }
                        if (null != operationJob) {
                            val itemClasses = operationJob.getmOprationGoodsMobile()
                            if (null != itemClasses) {
                                try {
                                    app.mGoodsReceiveReturnDataSource.deleteGoodReceiveByJob(newJobId)
                                } catch (e: Exception) {
                                    QMLog.Log.d("HomeActivity", e.message)
                                }
                                val packet = app.mPacketDataSource.getAllPacket(newJobId)
                                if (null != packet) {
                                    for (pc in packet) {
                                        if (pc.isGoodReceived == 1) {
                                            pc.isGoodReceived = 0
                                            app.mPacketDataSource.update(pc)
                                        }
                                    }
                                }
                                for (itemClass in itemClasses) {
                                    var totalVolume = 0f
                                    val packetIds = HashSet<Long>()
                                    val grr = GoodsReceiveReturn()
                                    if (null != itemClass.mId) {
                                        grr.importId = itemClass.mId!!.toLong()
                                    }
                                    // Unlike returns, all of the record's fields and its creation
                                    // sit inside this check, so a server record without transit
                                    // storage details creates no receipt record.
                                    if (null != itemClass.mTransitStorageDetails) {
                                        if (null != itemClass.mTransitStorageDetails?.getmExpectedOutDate()) {
                                            grr.outDate = Utils.getReadableDate(itemClass.mTransitStorageDetails!!.getmExpectedOutDate())
                                        }
                                        if (null != itemClass.mTransitStorageDetails?.getmInDate()) {
                                            grr.inDate = Utils.getReadableDate(itemClass.mTransitStorageDetails!!.getmInDate())
                                        }
                                        grr.type = 1
                                        grr.jobId = newJobId
                                        if (null != itemClass.mRemarks) {
                                            grr.description = itemClass.mRemarks
                                        }
                                        if (null != itemClass.mItemClassList) {
                                            for (ic in itemClass.mItemClassList!!) {
                                                // Same filter as for returns; an item that matches
                                                // no local packet of this job still adds volume but
                                                // gets no packet mapping.
                                                if (null != ic.mIndexID && null == ic.mReferID && null != ic.mBayItemDetailsID) {
                                                    val matchedPacket = app.mPacketDataSource.getPacketByImportId(ic.mIndexID!!.toLong(), newJobId)
                                                    if (matchedPacket != null) {
                                                        matchedPacket.isGoodReceived = 1
                                                        app.mPacketDataSource.update(matchedPacket)
                                                        packetIds.add(matchedPacket.id)
                                                    }
                                                    // Unlike returns, a null volume unit does not skip
                                                    // the item. It is multiplied by 35.31 like any unit
                                                    // other than 3.
                                                    if (null != ic.mBayItemDetailsID) {
                                                        val volume = if (null != ic.mVolumeUnitID && ic.mVolumeUnitID == 3) ic.mVolume!! else ic.mVolume!! * 35.31f
                                                        totalVolume += volume
                                                    }
                                                }
                                            }
                                            if (itemClass.mItemClassList!!.size > 0) {
                                                if (null != itemClass.mItemClassList!![0].mBayItemDetailsID) {
                                                    val bay = app.mBayDataSource.getBayByImportId(itemClass.mItemClassList!![0].mBayItemDetailsID!!)
                                                    grr.bayId = bay!!.bayId
                                                    grr.warehouseId = bay.warehouseId
                                                }
                                            }
                                            grr.recVolume = totalVolume
                                            grr.recVolumeUnit = 3
                                            val local_id = app.mGoodsReceiveReturnDataSource.create(grr)
                                            app.mGoodsReceiveReturnPacketMappingDataSource.createMapping(local_id, packetIds, newJobId, 1)
                                        }
                                    }
                                }
                            }
                            if (null != hud) {
                                if (hud!!.isShowing) {
                                    hud!!.dismiss()
                                    hud = null
                                }
                            }
                        }
                    } else {
                        if (null != hud) {
                            if (hud!!.isShowing) {
                                hud!!.dismiss()
                                hud = null
                            }
                        }
                    }
                    if (null != hud) {
                        if (hud!!.isShowing) {
                            hud!!.dismiss()
                            hud = null
                        }
                    }
                }
            })
            // The HUD shown in Starting is dismissed in Completed on both the null and non-null
            // paths.
            service.getAllMobileGoodRecieveAsync(deviceID, serverJobId, serverAddress)
        }
    }

    /**
     * Returning true makes the drawer show the tapped item as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        displaySelectedScreen(menuItem.itemId)
        return true
    }

    /**
     * This method is used to refresh the fragment.
     */
    fun onMasterItemsImport() {
        // Only refreshes when the container currently holds a ViewItemsFragment; on any other
        // screen the call does nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (null != fragment) {
            if (fragment is ViewItemsFragment) {
                fragment.refresh()
            }
        }
    }

    /**
     * Handles every drawer item. It replaces the container fragment through
     * Utils.navigation_settings_fragment and resets the back-button state. Afterwards, for every
     * id, including ids with no case, it expands the app bar and closes the drawer.
     */
    private fun displaySelectedScreen(itemId: Int) {
        // Rate us, contact, Drive backup and export open a sheet, a browser, an activity or a task
        // rather than a screen. currentFragment therefore keeps the previous screen, and
        // checkNavItemChecked later moves the check mark back to it.
        if (itemId != R.id.nav_rate_us && itemId != R.id.nav_contact && itemId != R.id.nav_google_drive_backup && itemId != R.id.nav_export) {
            currentFragment = itemId
        }
        // The profile block and nav_warehouse are handled outside the when, at the bottom.
        if (itemId != R.id.lytProfile) {
            if (itemId != R.id.nav_warehouse) {
                when (itemId) {
                    // Sync settings, checklist and the job list also reset which drawer items
                    // show, based on connected_flag.
                    R.id.nav_Sync_Settings -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_options_visibility(nav_Menu, connected_flag)
                        Utils.navigation_settings_fragment(SynchronizeSettingFragment(), this)
                    }
                    R.id.nav_assign -> {
                        backButtonStatus = 0
                        val fragment = AssignFragment()
                        assignFragment = fragment
                        Utils.navigation_settings_fragment(fragment, this)
                        backflag = false
                    }
                    R.id.nav_checklist -> {
                        Utils.navigation_settings_options_visibility(nav_Menu, connected_flag)
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(ChecklistFragment(), this)
                        backflag = false
                    }
                    R.id.nav_contact -> {
                        backButtonStatus = 0
                        // If starting the chooser throws, the user sees a message plus a dialog
                        // whose text links become clickable. In both cases finally re-checks the
                        // previous drawer item.
                        try {
                            val i = Intent(Intent.ACTION_VIEW)
                            i.data = Uri.parse("http://www.vendor.example")
                            startActivity(Intent.createChooser(i, getString(R.string.about_us)))
                        } catch (e: Exception) {
                            Utils.showMsg(this, R.string.unable_to_open_browser)
                            val dialog = MaterialAlertDialogBuilder(this)
                                    .setMessage(R.string.pro_features)
                                    .setPositiveButton(R.string.ok) { dialog, _ ->
                                        dialog.dismiss()
                                        onFragmentChange()
                                    }
                                    .create()
                            dialog.show()
                            val textView = dialog.findViewById<TextView>(android.R.id.message)
                            Linkify.addLinks(textView!!, Linkify.ALL)
                        } finally {
                            onFragmentChange()
                        }
                    }
                    R.id.nav_currency -> {
                        backButtonStatus = 0
                        Utils.setAnalysisContent(this, "MasterCurrencyNavigationDrawer", "HomeActivity")
                        Utils.navigation_settings_fragment(MasterCurrencyFragment(), this)
                    }
                    R.id.nav_customer -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(ConfigureSettingsFragment(), this)
                        backflag = false
                    }
                    R.id.nav_export -> {
                        backButtonStatus = 0
                        // The export takes the job list's current dates, filter sets, goods flags,
                        // search text and sort. GenerateExcel reports its result back on this
                        // activity.
                        GenerateExcel(this,
                                surveyListFragment.fromDate,
                                surveyListFragment.toDate,
                                surveyListFragment.statusSet,
                                surveyListFragment.jobTypeSet,
                                surveyListFragment.transportSet,
                                surveyListFragment.customerTypeSet,
                                surveyListFragment.isGoodsReceive,
                                surveyListFragment.isGoodsReturn,
                                surveyListFragment.searchText,
                                surveyListFragment.sortBy).execute()
                    }
                    R.id.nav_feedback_question -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(MasterFeedbackQuestionFragment(), this)
                        backflag = false
                    }
                    R.id.nav_generate_label -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(ViewLabelTemplateFragment(), this)
                        backflag = false
                    }
                    R.id.nav_goods -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(GoodsTypeFragment(), this)
                        backflag = false
                    }
                    R.id.nav_google_drive_backup -> {
                        backButtonStatus = 0
                        val googleDriveBackupIntent = Intent()
                        googleDriveBackupIntent.setClass(this, GoogleDriveBackUpActivity::class.java)
                        startActivity(googleDriveBackupIntent)
                    }
                    R.id.nav_handyman -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(HandymanTypeFragment(), this)
                        backflag = false
                    }
                    R.id.nav_items -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(ViewItemsFragment(), this)
                        backflag = false
                    }
                    // The job list is the only screen that sets status 1, which the back handler
                    // treats as being home.
                    R.id.nav_job -> {
                        Utils.navigation_settings_options_visibility(nav_Menu, connected_flag)
                        backButtonStatus = 1
                        Utils.navigation_settings_fragment(surveyListFragment, this)
                    }
                    R.id.nav_mail_template -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(MailTemplateFragment(), this)
                        backflag = false
                    }
                    R.id.nav_packets_condition -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(PacketConditionTypeFragment(), this)
                        backflag = false
                    }
                    R.id.nav_packing -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(PackingTypeFragment(), this)
                        backflag = false
                    }
                    R.id.nav_pet -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(PetTypeFragment(), this)
                        backflag = false
                    }
                    R.id.nav_raiting_type -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(MasterRatingTypeFragment(), this)
                        backflag = false
                    }
                    // The rating sheet is a dialog over the current screen, so the back state is
                    // left as it was.
                    R.id.nav_rate_us -> {
                        val rateFragment = RateUsFragment()
                        rateFragment.show(supportFragmentManager, "RateUsFragment")
                    }
                    R.id.nav_reregister -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(ReRegisterFragment(), this)
                        backflag = false
                    }
                    R.id.nav_resource_allocation -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(MasterResourceAllocationFragment(), this)
                        backflag = false
                    }
                    R.id.nav_room -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(RoomTypeFragment(), this)
                        backflag = false
                    }
                    R.id.nav_services -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(ServicelistFragment(), this)
                        backflag = false
                    }
                    R.id.nav_vehicle -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(VehicleTypeFragment(), this)
                        backflag = false
                    }
                    R.id.nav_vehicle_accessories -> {
                        backButtonStatus = 0
                        Utils.navigation_settings_fragment(MasterVehicleAccessoriesFragment(), this)
                    }
                }
            } else {
                backButtonStatus = 0
                Utils.navigation_settings_fragment(MasterWarehouseFragment(), this)
                backflag = false
            }
        } else {
            backButtonStatus = 0
            Utils.navigation_settings_fragment(PersonalInfoFragment(), this)
            backflag = false
        }
        // Runs after every id, so opening a dialog, a browser or an activity also closes the
        // drawer.
        val appBar = findViewById<AppBarLayout>(R.id.appBarHome)
        appBar.setExpanded(true, true)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the drawer check mark, for example after returning from the Drive backup
        // activity.
        checkNavItemChecked()
    }

    private fun checkNavItemChecked() {
        // currentFragment stays -1 until init's first displaySelectedScreen. This return therefore
        // also keeps onResume from touching navigationView before init has set it.
        if (currentFragment == -1) {

            //no screen selected yet
            return
        }
        val menuItem = navigationView.checkedItem
        if (menuItem == null || currentFragment != menuItem.itemId) {

            //fragment changed
            onFragmentChange()
        }
    }

    fun onFragmentChange() {
        // Needs init to have set navigationView. It checks the item stored in currentFragment,
        // which may differ from the item the user just tapped.
        navigationView.setCheckedItem(currentFragment)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean { // clear focus on edit text if blue tooth device is not using
        // When AllowBlueToothDevice is off, a key event from a device with id above 0 first clears
        // focus from any focused EditText. Exceptions here are ignored.
        if (!pref.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false) && event != null) {
            try {
                if (event.deviceId > 0) {
                    val view_on_focus = currentFocus
                    if (view_on_focus != null && view_on_focus is EditText) {
                        view_on_focus.clearFocus()
                    }
                }
            } catch (e: Exception) {
            }
        }
        InputDevice.getDevice(event!!.deviceId)
        // With the preference off, external events other than system keys return false without
        // being dispatched, so no view receives them. Other events pass on normally. A null event throws on the !! above.
        return if (event.deviceId > 0 && !event.isSystem) {
            if (!pref.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false)) {
                false
            } else {
                super.dispatchKeyEvent(event)
            }
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    private fun firebaseRealTimeDatabaseListener() {
    }

    public override fun onDriveReady(drive: Drive, email: String) {}

    /**
     * Exports jobs with their packets, vehicle allocations, insurance, feedback, addresses,
     * manpower, equipment and tasks to one xlsx file through ExcelUtilForXlsx. It holds the
     * activity only through a WeakReference. onPreExecute and doInBackground still expect the
     * activity to be present because of the !!.
     */
    private class GenerateExcel(context: Context, private val fromDate: String, private val toDate: String, private val statusSet: HashSet<Int>, private val jobTypeSet: HashSet<Int>, private val transportSet: HashSet<Int>, private val customerTypeSet: HashSet<Int>, private val isGoodsReceived: Boolean, private val isGoodsReturned: Boolean, private val searchString: String?,
                        private val sort: Int) : MyAsyncTask<Void?, Array<String?>>() {
        private var progressHUD: ProgressHUD? = null
        private val weakContext: WeakReference<Context?>

        init {
            weakContext = WeakReference(context)
        }

        /**
         * The HUD is shown on the given context before the work starts and dismissed in
         * onPostExecute.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(context, context.getString(R.string.export_to_excel), true, false, null)
        }

        override fun doInBackground(vararg param: Void?): Array<String?> {
            val result = arrayOfNulls<String>(2)
            try {
                val context = weakContext.get()!!
                val util: ExcelUtilForXlsx = ExcelUtilForXlsx(context)
                val app = weakContext.get()!!.applicationContext as SurveyApp
                val jobs: ArrayList<Job> = ArrayList()
                val isSelected: Boolean
                // A filter counts as empty only when both dates are blank, all four sets are empty
                // and neither goods flag is set.
                val isFilterEmpty =
                        fromDate.isBlank() &&
                                toDate.isBlank() &&
                                statusSet.isEmpty() &&
                                jobTypeSet.isEmpty() &&
                                transportSet.isEmpty() &&
                                customerTypeSet.isEmpty() &&
                                !isGoodsReceived &&
                                !isGoodsReturned
                val isSearchEmpty = searchString == null || searchString.isBlank()
                // With no filter and no search, every job and every related row is exported, and
                // the sort setting is not applied.
                if (isFilterEmpty && isSearchEmpty) {
                    app.mJobDataSource.getAllJobs(jobs)
                    isSelected = false
                } else {
                    // The filtered job list is narrowed by the search text, then sorted unless
                    // sort equals SurveyDBadapter.NONE.
                    app.mJobDataSource.getAllJobs(jobs,
                            fromDate,
                            toDate,
                            statusSet,
                            jobTypeSet,
                            transportSet,
                            customerTypeSet,
                            isGoodsReceived,
                            isGoodsReturned, -1)
                    if (!isSearchEmpty) {
                        app.mJobDataSource.filteredListForSearch(jobs, searchString)
                    }
                    if (sort != SurveyDBadapter.NONE) {
                        app.mJobDataSource.sortListByOrder(jobs, sort)
                    }
                    isSelected = true
                }
                // result[0] holds the message to show and result[1] the file path. An empty job
                // list leaves the path null, and any exception leaves the path null with the save
                // error message.
                if (jobs.size == 0) result[0] = app.getString(R.string.no_job_message) else {
                    // Selected job ids are joined for the data-source queries: ids 4, 7 and 9 give
                    // "4, 7, 9". Without a selection the string stays empty and the unfiltered
                    // getters run instead.
                    val innerQuery: String = if (isSelected) jobs.map { it.id }.joinToString(separator = ", ") else ""
                    val path = util.createExcelFromJobs(
                            jobs,
                            if (isSelected) app.mPacketDataSource.getPacketsForSelectedJobs(innerQuery)
                            else app.mPacketDataSource.getAllPacket(),
                            if (isSelected) app.mVehicleAllocationDataSource.getVehicleAllocationForSelectedJobs(innerQuery)
                            else app.mVehicleAllocationDataSource.allVehicleAllocation,
                            if (isSelected) app.mInsuranceFormDataSource.getInsuranceForSelectedJobs(innerQuery)
                            else app.mInsuranceFormDataSource.allInsurance,
                            if (isSelected) app.mFeedbackQuestionDataSource.getFeedBackForSelectedJobs(innerQuery)
                            else app.mFeedbackQuestionDataSource.allFeedback,
                            if (isSelected) app.mmultiAddressDataSource.getMultiAddressForSelectedJobs(innerQuery)
                            else app.mmultiAddressDataSource.getAll(),
                            if (isSelected) app.mManPowerDataSource.getManpowerForSelectedJobs(innerQuery)
                            else app.mManPowerDataSource.getAllManpower(),
                            if (isSelected) app.mEquipmentDataSource.getEquipmentForSelectedJobs(innerQuery)
                            else app.mEquipmentDataSource.allEquipment,
                            if (isSelected) app.mTaskDataSource.getTaskForSelectedJobs(innerQuery)
                            else app.mTaskDataSource.getAllTask(),
                            true)
                    // The message and path come from util.getFile("ALL"), not from the returned
                    // path. An IOException there leaves only the error message.
                    if (path != null) {
                        try {
                            result[0] = String.format(app.getString(R.string.save_success_message), util.getFile("ALL")!!.path)
                            result[1] = util.getFile("ALL")!!.path
                        } catch (e: IOException) {
                            e.printStackTrace()
                            result[0] = app.getString(R.string.excel_save_error)
                        }
                    } else {
                        result[0] = app.getString(R.string.excel_save_error)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result[0] = weakContext.get()?.getString(R.string.excel_save_error)
                result[1] = null
            }
            return result
        }

        /**
         * Dismisses the HUD, then shows the result only while the context is a HomeActivity that
         * is not finishing. Any exception in here is ignored.
         */
        override fun onPostExecute(strings: Array<String?>) {
            super.onPostExecute(strings)
            try {
                if (progressHUD != null) {
                    progressHUD!!.dismiss()
                }
                val context = weakContext.get()
                if (context is HomeActivity) {
                    if (!context.isFinishing) {
                        if (strings != null && strings.size > 1) {
                            // The message and path pair goes to showMsgWithAction for 5000 ms.
                            // checkNavItemChecked then moves the check mark back from the export
                            // item to the current screen.
                            Utils.showMsgWithAction(context.findViewById(R.id.txtCopyright), strings, 5000)
                            context.checkNavItemChecked()
                        } else {
                            Utils.showMsg(context, context.findViewById(R.id.txtCopyright), R.string.excel_save_error)
                            context.checkNavItemChecked()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

    }

    companion object {
        val context: Companion = this
    }
}
