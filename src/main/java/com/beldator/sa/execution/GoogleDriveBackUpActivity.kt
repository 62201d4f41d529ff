/*
 * Lets the user back up survey jobs to Google Drive and restore them from Drive or from local
 * backup files, and shows the state of the last backup. The Drive service exists only after the
 * base class calls onDriveReady, so the backup and restore buttons check for it before doing any
 * Drive work. Default shared preferences are the shared state: a takingBackUp flag blocks new
 * backups and restores, and keys for mode, frequency, media, account, last sync time and size are
 * written here and shown again by setBackUpInfo. Drive restores run in PerformTask off the main
 * thread and end by restarting the app at HomeActivity, sometimes after queueing a media download.
 * When opened with isFromLogin set, the screen hides its settings and offers only restore or skip.
 */
package com.beldator.sa.execution

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.api.services.drive.Drive
import com.beldator.sa.execution.google_drive.GoogleDriveBackupService
import com.beldator.sa.execution.google_drive.GoogleDriveBackupWorker
import com.beldator.sa.execution.google_drive.LocalBackupHelper
import com.beldator.sa.execution.google_drive.MediaDownloadWorker
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.SystemUtils
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD

import java.io.File
import java.lang.ref.WeakReference
import java.text.DateFormat

/**
 * Screen built on BaseGoogleLoginActivity, which supplies the signed-in Drive client through
 * onDriveReady.
 */
class GoogleDriveBackUpActivity : BaseGoogleLoginActivity() {

    private lateinit var btnBackup: MaterialButton
    private lateinit var spinnerBackupOver: Spinner
    private lateinit var spinnerFrequency: Spinner
    /**
     * Null until onDriveReady runs. PerformTask reads it with !!, so a task must only start after
     * this is set.
     */
    internal var googleDriveBackupHelperService: GoogleDriveBackupService? = null
    private lateinit var txtLastSync: TextView
    private lateinit var txtDriveEmailId: TextView
    private lateinit var txtSize: TextView
    private lateinit var surveyApp: SurveyApp
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Comes from the "isFromLogin" intent extra. It switches the screen into restore-or-skip mode
     * and changes what the backup button and the home button do.
     */
    private var isBackupFromLogin: Boolean = false
    private lateinit var txtStatus: TextView
    private lateinit var txtBackupHelp: TextView
    private lateinit var switchMediaBackup: SwitchMaterial
    private lateinit var layoutParent: Group

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the layout inflated below.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_google_drive_back_up)
        val arguments = intent.extras
        Log.d("GoogleBackupReceiver", "Bundle is $arguments")
        if (arguments != null) {
            isBackupFromLogin =
                arguments.getBoolean("isFromLogin", false)
        }
        setTitle(getString(R.string.drive_backup))
        setSupportActionBar(findViewById(R.id.toolbar))
        surveyApp = (application as SurveyApp)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        btnBackup = findViewById(R.id.btnBackup)
        val btnRestore = findViewById<MaterialButton>(R.id.btnRestore)
        // The restore button starts hidden. setBackUpInfo at the end of onCreate shows it only
        // when a last sync time and a backup size are both stored.
        btnRestore.visibility = View.GONE
        spinnerBackupOver = findViewById(R.id.spinnerBackupOver)
        txtLastSync = findViewById(R.id.txtLastSync)
        txtDriveEmailId = findViewById(R.id.txtGoogleDriveEmailId)
        txtSize = findViewById(R.id.txtSize)
        txtStatus = findViewById(R.id.txtBackupStatus)
        // Repeated taps on the status clear a stuck backup-in-progress flag
        txtStatus.setOnClickListener {
            // The tap counter is kept in preferences, so taps add up across visits. The counter
            // starts at 0 and each of the first three taps raises it by one; the fourth tap finds
            // 3 > 2, clears the flag and resets the counter to 0.
            val editor = sharedPreferences.edit()
            var count = sharedPreferences.getInt("com.beldator.sa.survey.GoogleDriveBackupTime", 0)
            if (count > 2) {
                editor.putBoolean("com.beldator.sa.survey.takingBackUp", false).commit()
                editor.putInt("com.beldator.sa.survey.GoogleDriveBackupTime", 0).commit()
               Utils.showMsg(this,"Ready To take BackUp")
            } else {
                editor.putInt("com.beldator.sa.survey.GoogleDriveBackupTime", ++count).commit()
            }
        }
        txtBackupHelp = findViewById(R.id.txtBackupHelp)
        spinnerFrequency = findViewById(R.id.spinnerFrequency)
        switchMediaBackup = findViewById(R.id.switchIncludeMedia)
        // Debug builds add a fourth entry to the array's items. In other builds the spinner keeps
        // the adapter it already has.
        if (SystemUtils.isDebug(this)) {
            val frequencyArray = arrayListOf<String>()
            val def = resources.getStringArray(R.array.backup_frequency)
            frequencyArray.addAll(def)
            frequencyArray.add("Every 15 Minutes")
            val spinnerArrayAdapter = ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                frequencyArray
            )
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
            spinnerFrequency.adapter = spinnerArrayAdapter
        }
        txtBackupHelp = findViewById(R.id.txtBackupHelp)
        layoutParent = findViewById(R.id.layoutParent)
        val layoutFrequency = findViewById<View>(R.id.layoutFrequency)
        val layoutBackupOver = findViewById<View>(R.id.lyt_backup_over)
        val layoutMedia = findViewById<View>(R.id.lyt_backup_media)
        btnBackup.setOnClickListener {
            // In login mode this button acts as skip. It wipes every default preference, then
            // opens HomeActivity in a new task and closes this screen.
            if (isBackupFromLogin) {
                sharedPreferences.edit().clear().commit()
                val intent = Intent(this, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            } else {
                // A backup is only attempted when at least one job exists.
                if (surveyApp.mJobDataSource.jobCount > 0)
                    saveToDrive()
                else
                    Utils.showMsg(this, R.string.no_job_available)
            }
        }
        btnRestore.setOnClickListener {
            if (Utils.isConnectingToInternet(this, true)) {
                // Restore is refused while the shared takingBackUp flag is set, unless the screen
                // came from login.
                val takingBackup = sharedPreferences.getBoolean("com.beldator.sa.survey.takingBackUp", false)
                val backupSucess = sharedPreferences.getBoolean("com.beldator.sa.survey.GoogleBackupSucess" , false)
                if (takingBackup && !isBackupFromLogin)
                {
                    Utils.showMsg(this, R.string.backup_is_in_progress)
                }
                else {
                    if (googleDriveBackupHelperService == null) {
                        Utils.showMsg(this, R.string.unable_to_connect_google_account)
                        return@setOnClickListener
                    }
                    // A failed last backup only produces a warning. The restore still goes ahead.
                    if (!backupSucess)
                    {
                        Utils.showMsg(this, "Last backUp data is failed")
                    }
                    PerformTask(this, PerformTask.TASK_RESTORE_BACKUP).execute()
                }
            } else
                Utils.showMsg(this, R.string.internet_con_not_available)
        }

        spinnerFrequency.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Positions map to stored values that differ from the positions themselves: 1
                // stores 2, 2 stores 3, 3 stores 1, and any other position, including 0 and the
                // debug-only fourth entry, stores 4. setBackUpInfo reverses this mapping, and
                // frequency is saved here as soon as it is chosen rather than by the save menu.
                when (position) {
                    1 -> sharedPreferences.edit()
                        .putInt(
                            "com.beldator.sa.survey.GoogleDriveBackupFrequency",
                            2
                        ).apply()
                    2 -> sharedPreferences.edit()
                        .putInt(
                            "com.beldator.sa.survey.GoogleDriveBackupFrequency",
                            3
                        ).apply()
                    3 -> sharedPreferences.edit()
                        .putInt(
                            "com.beldator.sa.survey.GoogleDriveBackupFrequency",
                            1
                        ).apply()
                    else -> {
                        sharedPreferences.edit()
                            .putInt(
                                "com.beldator.sa.survey.GoogleDriveBackupFrequency",
                                4
                            ).apply()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Writes the default of 4 only when no frequency has been stored, so an earlier
                // choice is never overwritten.
                if (!sharedPreferences.contains("com.beldator.sa.survey.GoogleDriveBackupFrequency"))
                    sharedPreferences.edit()
                        .putInt(
                            "com.beldator.sa.survey.GoogleDriveBackupFrequency",
                            4
                        ).apply()
            }

        }
        // Login mode hides the settings groups and the up arrow, and turns the backup button into
        // skip. layoutParent comes back into view in onDriveReady.
        if (isBackupFromLogin) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            layoutParent.visibility = View.GONE
            layoutFrequency.visibility = View.GONE
            layoutBackupOver.visibility = View.GONE
            layoutMedia.visibility = View.GONE
            btnBackup.setText(R.string.skip)
            txtBackupHelp.setText(R.string.restore_help)
        } else supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setBackUpInfo()
    }

    /**
     * Called once Drive access is ready. It records the account and builds the service that
     * PerformTask needs. In login mode it then fetches the default preferences from Drive, and on
     * success PerformTask calls setBackUpInfo(true).
     */
    override fun onDriveReady(drive: Drive, email: String) {
        QMLog.d("BaseGoogleLoginActivity", "Drive ready from $email")
        setAccountInfo(email)
        googleDriveBackupHelperService = GoogleDriveBackupService(this, drive)
        if (isBackupFromLogin) {
            layoutParent.visibility = View.VISIBLE
            PerformTask(this, PerformTask.TASK_RESTORE_DEF_PREF).execute()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_backup, menu)
        val menuItemSave = menu.findItem(R.id.menuSettingsSave)
        if (isBackupFromLogin) {
            // The save item is hidden in login mode because that mode shows no settings to save.
            menuItemSave.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow does nothing in login mode, so the user must restore or skip.
            android.R.id.home -> if (!isBackupFromLogin) finish()
            R.id.menuSettingsSave -> {
                val takingBackup = sharedPreferences.getBoolean("com.beldator.sa.survey.takingBackUp", false)
                // Saving settings and restoring locally are both blocked while a backup is flagged
                // as running.
                if (!takingBackup) {
                    saveAutoBackupSettings()
                } else
                    Utils.showMsg(this, R.string.backup_is_in_progress)
            }
            R.id.menuRestoreLocal -> {
                val takingBackup = sharedPreferences.getBoolean("com.beldator.sa.survey.takingBackUp", false)
                if (!takingBackup) {
                    showLocalRestoreDialog()
                } else
                    Utils.showMsg(this, R.string.backup_is_in_progress)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveAutoBackupSettings() {
        val editor = sharedPreferences.edit()
        // Stores the raw spinner position. setBackUpInfo selects position 1 only when the stored
        // value is 1, and position 0 otherwise.
        editor.putInt(
            "com.beldator.sa.survey.GoogleDriveBackupMode",
            spinnerBackupOver.selectedItemPosition
        ).apply()
        val mediaEditor = sharedPreferences.edit()
        mediaEditor.putBoolean(
            "com.beldator.sa.survey.GoogleDriveBackupMedia",
            switchMediaBackup.isChecked
        ).apply()
        // Scheduling needs at least one job. The success message is shown whether or not anything
        // was scheduled.
        if (surveyApp.mJobDataSource.jobCount > 0) {
            GoogleDriveBackupWorker.scheduleWork(this)
            Utils.startLocalBackUpService(this)
        }
        Utils.showMsg(this, R.string.save_success)
    }

    /**
     * When offline, a local backup is made if there are jobs and enough space, and Drive is not
     * tried. When online, the Drive service must exist and no backup may be flagged as running.
     * The message then depends on whether GoogleDriveBackupWorker.takeBackup returns true.
     */
    private fun saveToDrive() {
        if (isFinishing)
            return
        if (!Utils.isConnectingToInternet(this, true)) {
            if (surveyApp.mJobDataSource.jobCount > 0) {
                Utils.showMsg(this, R.string.creating_local_backup)
                try {
                    if (LocalBackupHelper.isSpaceAvailable())
                        LocalBackupHelper.takeBackup(this)
                    else
                        Utils.showMsg(
                            this,
                            R.string.local_backup_failed_space_unavailable
                        )
                } catch (e: Exception) {
                    // A failed local backup is only logged. The user has already seen the
                    // "creating" message.
                    QMLog.logException(e, "BaseGoogleLoginActivity", "Unable to create local backup")
                }
            }
            return
        }
        if (googleDriveBackupHelperService == null) {
            Utils.showMsg(this, R.string.unable_to_connect_google_account)
            return
        }
        val takingBackup = sharedPreferences.getBoolean("com.beldator.sa.survey.takingBackUp", false)
        if (takingBackup) {
            Utils.showMsg(this, R.string.backup_is_in_progress)
        } else {
            // When there are no jobs or the worker returns false, the user sees the same
            // in-progress message.
            if (surveyApp.mJobDataSource.jobCount > 0 && GoogleDriveBackupWorker.takeBackup(this))
                Utils.showMsg(this, R.string.taking_backup_message)
            else
                Utils.showMsg(this, R.string.backup_is_in_progress)
        }
    }

    /**
     * Fills the views from preferences and decides whether the restore button shows. isRestore
     * only changes the status text: login mode with isRestore shows backup_found, login mode alone
     * shows backup, and normal mode shows backed_up. The status text is set only when a database
     * Drive file id is stored.
     */
    internal fun setBackUpInfo(isRestore: Boolean = false) {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        txtDriveEmailId.text = pref.getString(
            "com.beldator.sa.survey.GoogleDriveEmailId",
            getString(R.string.not_connected)
        )
        txtLastSync.text = pref.getString(
            "com.beldator.sa.survey.GoogleDriveLastSyncTime",
            getString(R.string.not_syn_yet)
        )
        txtSize.text = pref.getString(
            "com.beldator.sa.survey.GoogleDriveBackupSize",
            getString(R.string.not_syn_yet)
        )
        if (pref.getInt("com.beldator.sa.survey.GoogleDriveBackupMode", 0) == 1)
            spinnerBackupOver.setSelection(1)
        else
            spinnerBackupOver.setSelection(0)
        switchMediaBackup.isChecked = pref.getBoolean("com.beldator.sa.survey.GoogleDriveBackupMedia", false)
        // This is the reverse of the spinner listener's mapping: stored 2 selects 1, 3 selects 2,
        // 1 selects 3, and anything else, including 4 or no value, selects 0.
        when (pref.getInt("com.beldator.sa.survey.GoogleDriveBackupFrequency", 0)) {
            2 -> spinnerFrequency.setSelection(1)
            3 -> spinnerFrequency.setSelection(2)
            1 -> spinnerFrequency.setSelection(3)
            else -> {
                spinnerFrequency.setSelection(0)
            }
        }
        val dbId = pref.contains("com.beldator.sa.survey.GoogleBackupSurveyDBFileDriveId")
        if (dbId) {
            txtStatus.text = if (isBackupFromLogin && isRestore)
                getString(R.string.backup_found)
            else if (isBackupFromLogin)
                getString(R.string.backup)
            else
                getString(R.string.backed_up)
            txtStatus.setTextColor(Color.parseColor("#029BCD"))
        }
        // Each value counts as "not available" when it equals the not_syn_yet string, either
        // because the key is missing and the default is returned or because that text was stored.
        // Restore is offered only when both the last sync time and the size are present.
        val lastSyncNA = pref.getString(
            "com.beldator.sa.survey.GoogleDriveLastSyncTime",
            getString(R.string.not_syn_yet)
        ) == getString(R.string.not_syn_yet)
        val sizeNA = pref.getString(
            "com.beldator.sa.survey.GoogleDriveBackupSize",
            getString(R.string.not_syn_yet)
        ) == getString(R.string.not_syn_yet)
        Log.d("BaseGoogleLoginActivity", "$lastSyncNA, $sizeNA")
        if (lastSyncNA || sizeNA) {
            txtBackupHelp.setText(R.string.restore_files_not_found)
            val btnRestore = findViewById<MaterialButton>(R.id.btnRestore)
            btnRestore.visibility = View.GONE
        } else {
            val btnRestore = findViewById<MaterialButton>(R.id.btnRestore)
            btnRestore.visibility = View.VISIBLE
        }
    }

    /**
     * Only the first account email is stored and shown. A later, different account leaves the
     * stored email unchanged.
     */
    private fun setAccountInfo(email: String?) {
        if (email != null) {
            if (!sharedPreferences.contains("com.beldator.sa.survey.GoogleDriveEmailId")) {
                sharedPreferences.edit().putString("com.beldator.sa.survey.GoogleDriveEmailId", email).apply()
                txtDriveEmailId.text = email
            }
        }
    }

    /**
     * Lists local backups that belong to the current user and lets the user pick one to copy over
     * the live database.
     */
    private fun showLocalRestoreDialog() {
        val backupDir =
            File("${Utils.getFilename(this)}Backups/")
        val files = backupDir.listFiles()

        if (files == null || files.isEmpty()) {
           Utils.showMsg(this, R.string.restore_files_not_found)
            return
        }

        val userHashCode = LocalBackupHelper.getUserHashCode(this)
        val displayItems = hashMapOf<String, File>()

        val dateFormatter = DateFormat.getDateTimeInstance()

        for (file in files) {
            // A file matches when its name contains "QMBackup_<userHashCode>_". Removing that
            // prefix leaves the timestamp, which timeStampFormat parses. For example, with hash
            // 42, "QMBackup_42_X" yields "X".
            if (file.name.contains("QMBackup_$userHashCode" + "_")) {
                val ts = file.name.replace("QMBackup_$userHashCode" + "_", "")
                val date = LocalBackupHelper.timeStampFormat.parse(ts)
                // Keys are localized date-time strings. Two files that format to the same text
                // share a key, and the one listed later wins.
                displayItems[dateFormatter.format(date)] = file
            }
        }

        if (displayItems.isEmpty()) {
            Utils.showMsg(this, R.string.restore_files_not_found)
            return
        }

        // Labels are parsed back into dates so they sort by time, oldest first. A label that fails
        // to parse compares as equal.
        val sortedKeys = ArrayList<String>(displayItems.keys)
        sortedKeys.sortWith(Comparator { arg0, arg1 ->
            var compare = 0
            try {
                compare = dateFormatter.parse(arg0).compareTo(dateFormatter.parse(arg1))
            } catch (ignore: Exception) {
            }
            return@Comparator compare
        })

        val dialog = MaterialAlertDialogBuilder(this)

        var selectedFile: File? = null
        var selectedTs = ""

        dialog.setTitle(R.string.select_restore_point)
        // Nothing is chosen at first (-1). Until an item is picked, selectedFile stays null and
        // Select just closes the dialog.
        dialog.setSingleChoiceItems(sortedKeys.toTypedArray(), -1) { _, pos ->
            selectedTs = sortedKeys[pos]
            selectedFile = displayItems[selectedTs]
        }

        dialog.setPositiveButton(R.string.select) { _, _ ->
            val file = selectedFile
            if (file == null || !file.exists())
                return@setPositiveButton

            // Show Warning
            val confirm = MaterialAlertDialogBuilder(this)
            confirm.setTitle(R.string.warning)
            confirm.setMessage(R.string.local_restore_warning_message)
            // The database is closed before its file is overwritten, and performDBUpgrade runs
            // only after the copy has replaced it.
            confirm.setPositiveButton(R.string.confirm) { _, _ ->

                var apl = applicationContext as SurveyApp

                // close database
                apl.closeDatabase()
                // copy local backup over the database file
                file.copyTo(File(Constants.DB_PATH), overwrite = true)

                apl = confirm.context.applicationContext  as SurveyApp
                apl.performDBUpgrade()

                // show restored message
                Utils.showMsg(this, getString(R.string.successfully_restoredfrom_local, selectedTs))
            }
            confirm.setNegativeButton(R.string.cancel, null)
            confirm.create().show()
        }

        dialog.setNegativeButton(R.string.cancel, null)

        // Not cancelable, so the dialog closes only through Select or Cancel.
        dialog.setCancelable(false)

        dialog.create().show()
    }

    /**
     * Runs the Drive calls off the main thread while a progress HUD is showing. The task holds the
     * activity only through a WeakReference, so it does not keep a destroyed screen alive.
     */
    class PerformTask(
        activity: GoogleDriveBackUpActivity, private val taskType: Int
    ) : AsyncTask<Void, Void, GoogleDriveBackupService.Result>() {

        /**
         * Written in doInBackground and read in onPostExecute to choose between the media prompt
         * and an immediate restart.
         */
        private var isMediaAvailable = false
        private var progressHUD: ProgressHUD? = null
        private val weakActivity: WeakReference<GoogleDriveBackUpActivity> = WeakReference(activity)

        override fun onPreExecute() {
            super.onPreExecute()
            val activity = weakActivity.get()
            if (activity != null) {
                progressHUD = ProgressHUD.show(
                    activity,
                    activity.getString(R.string.please_wait), true, false, null
                )
            } else {
                // If the activity is already gone, the task is cancelled. AsyncTask then calls
                // onCancelled instead of onPostExecute.
                cancel(true)
            }
        }

        override fun doInBackground(vararg params: Void?): GoogleDriveBackupService.Result? {
            val activity = weakActivity.get()
            if (activity != null) {
                return when (taskType) {
                    // Nothing starts a save task here; this branch returns null.
                    TASK_SAVE_BACKUP -> null
                    TASK_RESTORE_DEF_PREF -> activity.googleDriveBackupHelperService!!.restoreDefaultPref()
                    TASK_RESTORE_BACKUP -> {
                        val result =
                            activity.googleDriveBackupHelperService!!.restoreFromDrive()
                        // Media is checked only after the restore itself succeeds, so a failed
                        // restore never offers a media download.
                        isMediaAvailable =
                            result.isSuccess && activity.googleDriveBackupHelperService!!.checkForMedia().isSuccess
                        QMLog.d(
                            "BaseGoogleLoginActivity",
                            "Media backup found: $isMediaAvailable"
                        )
                        result
                    }
                    else -> null
                }
            } else {
                cancel(true)
            }
            return null
        }

        override fun onPostExecute(result: GoogleDriveBackupService.Result?) {
            super.onPostExecute(result)
            val activity = weakActivity.get()
            // The HUD is dismissed and results are shown only when the activity still exists and
            // is not finishing.
            if (activity != null && !activity.isFinishing) {
                if (progressHUD != null && progressHUD!!.isShowing) {
                    progressHUD!!.dismiss()
                }
                // Any non-blank message from the service is shown, whether the call succeeded or
                // failed. Follow-up steps run only on success.
                if (result != null)
                    if (result.message.isNotBlank())
                        Utils.showMsg(activity, result.message)
                if (result != null && result.isSuccess)
                    when (taskType) {
                        TASK_SAVE_BACKUP -> activity.setBackUpInfo()
                        TASK_RESTORE_DEF_PREF -> activity.setBackUpInfo(true)
                        // A successful Drive restore always ends in an app restart. When media was
                        // found, the user first chooses whether to download it.
                        TASK_RESTORE_BACKUP -> if (isMediaAvailable)
                            activity.showMediaDialog()
                        else
                            activity.startActivity()
                    }

            }
        }


        companion object {
            const val TASK_SAVE_BACKUP = 0
            const val TASK_RESTORE_DEF_PREF = 1
            const val TASK_RESTORE_BACKUP = 2
        }
    }

    /**
     * Restarts the app after a restore. finishAffinity closes this task's activities, and
     * HomeActivity is then started in a new task.
     */
    internal fun startActivity() {
        QMLog.d("GoogleDriveBackUpActivity", "Backup Restored, Restarting App")
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ActivityCompat.finishAffinity(this)
        startActivity(intent)
    }

    /**
     * Non-cancelable prompt after a Drive restore. Both answers restart the app, but "yes" first
     * hands the media download to MediaDownloadWorker.
     */
    internal fun showMediaDialog() {
        val dialog = MaterialAlertDialogBuilder(this)
        dialog.setTitle(R.string.backup)
        dialog.setMessage(R.string.download_media_backup_meesage)
        dialog.setPositiveButton(R.string.yes) { _, _ ->
            MediaDownloadWorker.downloadMedia(this)
            startActivity()

        }
        dialog.setNegativeButton(R.string.no) { _, _ ->
            startActivity()
        }
        dialog.setCancelable(false)
        dialog.create().show()
    }
}
