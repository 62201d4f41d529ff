/*
 * Runs the app's sign-up and login screen, which decides whether to show the registration wizard
 * or log a stored user in, based on a server availability check. onCreate cancels the local-backup
 * alarm and waits for runtime permissions before init picks a path. The login path is
 * performLoginCheck, then optionally getUserInfo or getLicence, then checkUserStatus, then
 * setVerificationStatus; that last step may register, sign up, fetch user info or show a dialog.
 * Every successful path ends in doLogin and goNext, which fills default data, opens mode
 * selection, goes Home or restores from Google Drive. The cached name, email, mobile, licence and
 * company fields and the SharedPreferences flags are shared by all these steps, and dialog Retry
 * buttons resend them.
 */
package com.beldator.sa.execution

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.util.Linkify
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.fragments.verification.ConfirmDialogFragment
import com.beldator.sa.execution.fragments.verification.ModeSelectFragment
import com.beldator.sa.execution.fragments.verification.WizardStep1Fragment
import com.beldator.sa.execution.google_drive.GoogleDriveBackupWorker
import com.beldator.sa.execution.google_drive.LocalBackupHelper
import com.beldator.sa.execution.google_drive.LocalBackupReceiver
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.ExcelUtilForXlsx
import com.beldator.sa.execution.utils.isNotNullOrBlank
import com.beldator.sa.execution.utils.PermissionUtils
import com.beldator.sa.execution.utils.SystemUtils
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.UserStatus
import com.beldator.sa.execution.ws.json.IFunction
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.AvailabilityCheckResponse
import com.beldator.sa.execution.ws.json.model.GetUserResponse
import com.beldator.sa.execution.ws.json.model.InsertUserResponse
import com.beldator.sa.execution.ws.json.model.LicenseResponse
import com.beldator.sa.execution.ws.json.model.SignUpResponse
import com.beldator.sa.execution.ws.json.model.UpdateUserResponse
import com.walnutlabs.android.ProgressHUD

import java.lang.ref.WeakReference
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Each JSONService call here reports through Starting, which shows a progress HUD, and Completed,
 * which handles the result and dismisses that HUD.
 */
class UserVerificationActivity : AppCompatActivity() {
    /**
     * Opened in onCreate and dereferenced with !! everywhere else, so no method may run before
     * onCreate. It holds the sign-up flag, the "logged_in" marker, the offline-login counter, the
     * application mode and the default-data flag.
     */
    private var pref: SharedPreferences? = null
    /**
     * These five fields are overwritten by checkUserStatus, signUpTrial, performLoginCheck and
     * setUserInfo. The Retry buttons in the popups read them back, so a retry always resends the
     * most recently stored details.
     */
    private var name: String? = null
    private var email: String? = null
    private var mobile: String? = null
    private var licenseCode: String? = null
    private var company: String? = null
    private val TAG="UserVerification"
    /**
     * True means sign-up and false means login. It is sent to the server as 2 for sign-up and 1
     * for login.
     */
    var issignup:Boolean=true
    private lateinit var imgLogo: ImageView
    /**
     * Loaded from the user data source in onCreate and replaced by setUserInfo.
     * goToSurveyListActivity reads driveId from this field, not from a fresh lookup.
     */
    private var user : User? =null
    /**
     * True once the "logged_in" key exists, which doLogin writes on its first successful run.
     * showRegistration sets it back to false.
     */
    private var isLoginAttempt:Boolean = false
    private lateinit var app:SurveyApp

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme colour is resolved before super.onCreate so that both the status bar and the
        // logo tint use the same value.
        val mColor = MaterialColors.getColor(this, R.attr.background_color, Color.WHITE)

             // Window.statusBarColor only exists from Lollipop onwards.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.statusBarColor=mColor
                }

        super.onCreate(savedInstanceState)
        // setUserInfo opens the same preferences file again under this name.
        pref =getSharedPreferences("com.beldator.sa.execution.SharedPref",0)
        setContentView(R.layout.activity_verification)

        imgLogo = findViewById(R.id.img_logo)
        // MULTIPLY blends the logo with the theme background colour.
        imgLogo.setColorFilter(PorterDuffColorFilter(mColor, PorterDuff.Mode.MULTIPLY))


            val actionBar = supportActionBar
            // The !! assumes the activity theme supplies an action bar.
            actionBar!!.hide()


        /**
         * To Check SignUp or Login
         * True ->SignUp
         * False->Login
         */
        issignup= pref!!.getBoolean("com.beldator.sa.survey.SignUpLoginFlag",true)
        // The cast requires the application class to be SurveyApp.
        app=applicationContext as SurveyApp
        user=app.mUserDataSource.user
        // Only the key's presence is tested, not its stored value.
        isLoginAttempt = pref!!.contains("logged_in")


        // AlarmManager.cancel removes any alarm whose PendingIntent matches this one by request
        // code 1122 and by Intent. Extras are not part of that match, so this screen stops the
        // pending local backup alarm.
        val localBackUpIntent= Intent(applicationContext, LocalBackupReceiver::class.java)
        localBackUpIntent.putExtra("LocalMessage",true)
        val m_localIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(applicationContext, 1122, localBackUpIntent,  PendingIntent.FLAG_IMMUTABLE
                    )
        } else {
            PendingIntent.getActivity(applicationContext, 1122, localBackUpIntent, PendingIntent.FLAG_ONE_SHOT)
        }
        Log.d("LocalBackupReceiver"," Stoped in UserVerification")
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(m_localIntent)

        // Below Marshmallow, permissions are granted at install time, so init can run straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            permissionUtils = PermissionUtils(this)

            /**
             * if permission All Ready Grant,then init() else getRuntimePermissions()
             */

            if (permissionUtils?.allPermissionsGranted()==true){
                init()
            }
            else{
                // In this case init runs later, from onRequestPermissionsResult, which only reacts
                // to request code 100.
                permissionUtils!!.getRuntimePermissions()
            }
        }else {
            init()
        }

    }

    /**
     * A fresh install has no stored user and no "logged_in" key, so it gets the registration
     * wizard. Otherwise the logo stays visible and the stored user goes through the server login
     * check.
     */
    private fun init() {
        if (user == null && !isLoginAttempt)
            showRegistration()
        else {
            imgLogo.visibility = View.VISIBLE
            performLoginCheck()
        }
    }

    /**
     * call check availability check function and set values to global variables
     * @param name .... name of the user
     * @param email ... email of the user
     * @param mobile ... mobile number of the user
     * @param licenseCode ... licenseCode of the user
     * @param company ... company of the user
     */
    private fun checkUserStatus(name: String?, email: String?, mobile: String?, licenseCode: String?, company: String?) {
        // The values are cached before the request so that setVerificationStatus and the popup
        // Retry buttons can reuse them.
        this.name=name
        this.email=email
        this.mobile=mobile
        this.licenseCode=licenseCode
        this.company=company
        val service = JSONService(this, object : JSONServiceEvents {
            var hud: ProgressHUD? = null
            override fun Starting() {
                hud = ProgressHUD.show(this@UserVerificationActivity,
                        getString(R.string.please_wait), true, false, null)
            }

            override fun Completed(result: OperationResult<*>?) {

                if (result != null) {
                    // If the cast fails or the result is null, data becomes null, and the else
                    // branch below handles it.
                    val data:AvailabilityCheckResponse? =result.result as? AvailabilityCheckResponse
                    if(data!=null){
                        // If either code is missing, nothing is shown; only the HUD is dismissed.
                        if (data.mStatus !=null && data.availabilityCheckResult !=null){
                            var status = UserStatus.fromInt(data?.mStatus!!)
                            // The server's user type is compared with the current mode. Type 1
                            // while signing up becomes LOGIN_USER_ERROR, and type 2 while logging
                            // in becomes SIGNUP_USER_ERROR.
                            if(data.mUserType != null) {
                                when (data.mUserType) {
                                    1 -> {
                                        if (issignup)
                                            status=UserStatus.LOGIN_USER_ERROR
                                    }
                                    2 -> {
                                        if (!issignup)
                                            status=UserStatus.SIGNUP_USER_ERROR
                                    }
                                }
                            }
                            // A mode mismatch takes priority; otherwise the availability code
                            // refines the server status. For example, ACTIVE with code 2 becomes
                            // REGISTERED_FOR_ANOTHERDEVICE, code 0 always becomes NOT_REGISTERED,
                            // and an unlisted code such as 1 keeps the server status.
                            if (status != UserStatus.LOGIN_USER_ERROR && status != UserStatus.SIGNUP_USER_ERROR) {
                                when (data.availabilityCheckResult) {
                                    0 -> {
                                        status = UserStatus.NOT_REGISTERED
                                    }
                                    2 -> {
                                        if (status == UserStatus.ACTIVE) {
                                            status = UserStatus.REGISTERED_FOR_ANOTHERDEVICE
                                        }
                                    }
                                    3 -> {
                                        status = UserStatus.LICENCE_MISMATCH
                                    }
                                    9 -> {
                                        status = UserStatus.EMAIL_MISMATCH
                                    }
                                    10 -> {
                                        status = UserStatus.PH_NUM_MISMATCH
                                    }
                                }
                            }
                            QMLog.d(TAG,"mStatus: $status")
                            setVerificationStatus(status)
                        }
                    }
                    else {if (isLoginAttempt)
                            doLogin(true)
                        else{
                        showPopupHelp(getString(R.string.internet_con_not_available), 0)
                        }
                    }
                } else {
                    Toast.makeText(this@UserVerificationActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                }
                // When the activity is finishing, the method returns before the HUD is dismissed.
                if (isFinishing)
                    return
                hud?.let {
                    if (it.isShowing){
                        it.dismiss()
                        hud = null
                    }
                }
            }
        })

        val deviceIDandroid = Utils.getDeviceID(this)
        val isConnectingToInternet = Utils.isConnectingToInternet(applicationContext, true)
        // The request is sent only when the device is online and a device id, email and mobile are
        // all present. Otherwise a toast is shown and Completed never runs.
        if (isConnectingToInternet && !deviceIDandroid.isNullOrEmpty() && !email.isNullOrEmpty() && !mobile.isNullOrEmpty())
            service.availabilityCheckAsync(email, mobile, deviceIDandroid, 3, if (issignup) 2 else 1, licenseCode)
        else
            Toast.makeText(this, R.string.internet_con_not_available, Toast.LENGTH_SHORT).show()
    }

    /**
     * get customer Information like customerName,designation,cityName..etc
     * @param callback... called after the user info has been stored
     */
    private fun getUserInfo(callback: IFunction<*>? = null) {
        // When offline, nothing is sent and the callback never runs.
        val isConnectingToInternet = Utils.isConnectingToInternet(applicationContext, true)
        if (isConnectingToInternet) {
            val service = JSONService(this, object : JSONServiceEvents {
                var hud: ProgressHUD? = null
                override fun Starting() {
                    hud = ProgressHUD.show(this@UserVerificationActivity,
                            getString(R.string.please_wait), true, false, null)
                }

                override fun Completed(result: OperationResult<*>) {
                    if (isFinishing)
                        return
                    if (hud != null && hud!!.isShowing) {
                        hud!!.dismiss()
                        hud = null
                    }
                    // setUserInfo runs first, so the cached fields are refreshed from the server
                    // before the callback uses them. setUserInfo may already call doLogin itself.
                    setUserInfo(result.result as? GetUserResponse)
                    callback?.let {
                        // An exception thrown by the callback is caught and printed here, so it
                        // cannot escape from Completed.
                        try {
                            it.Func()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }


            })

            try {

                    val deviceId = Utils.getDeviceID(this)
                    val version = SystemUtils.getVersion(this)
                            // The !! assumes the version is non-null; any exception here is caught
                            // below, and then no request is made.
                            service.getUserAsync(deviceId, version!!)


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Call SignUp Function and set Global variables
     * @param name ... name of the user
     * @param email .. email of the user
     * @param mobile .. mobile number of the user
     * @param company.. company name of the user
     */
    private fun signUpTrial(name: String?, email: String?, mobile: String?, company: String?) {
        // These cached values are what the welcome dialog's OK button and later retries resend.
        this.name = name
        this.email = email
        this.mobile = mobile
        this.company = company
        val service = JSONService(this, object : JSONServiceEvents {
            var hud: ProgressHUD? = null
            // The trial licence comes from the license_key string resource, not from the user's
            // input.
            val licenceCode: String=getString(R.string.license_key)
            override fun Starting() {
                hud = ProgressHUD.show(this@UserVerificationActivity,
                        getString(R.string.please_wait), true, false, null)
            }

            override fun Completed(result: OperationResult<*>?) {

                if (result != null) {
                    val data:SignUpResponse? =result.result as? SignUpResponse
                    if(data!=null){
                        // A sent welcome mail opens a dialog whose OK button reruns the
                        // availability check with the built-in trial licence, so the new account's
                        // status is evaluated again.
                        if (data.mSendMailResult!!){
                            val message = SpannableString(resources.getString(R.string.signUp_welcome_message))
                            Linkify.addLinks(message, Linkify.ALL)
                            val dialog = MaterialAlertDialogBuilder(this@UserVerificationActivity)
                                    .setMessage(message)
                                    .setPositiveButton(getString(R.string.ok)) { di, _ ->
                                        di.dismiss()
                                        checkUserStatus(name, email, mobile, licenceCode, company)
                                    }.create()
                            // Touching outside cannot close the dialog; only OK continues the
                            // flow.
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                        }

                        else{
                            if (data.mStatus!=null && data.mStatus==-2){}
                            else if(data.mStatus!=null && data.mStatus==2){ }
                            else if(data.mStatus!=null) data.mStatus!!
                         }
                    }
                            else{
                            Toast.makeText(this@UserVerificationActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                if (isFinishing)
                    return
                hud?.let {
                    if (it.isShowing){
                        it.dismiss()
                        hud = null
                    }
                }

            }
        })

        // The sign-up request is sent only when all four values are non-blank, as judged by the
        // isNotNullOrBlank extension; otherwise nothing happens.
        if (name.isNotNullOrBlank() && email.isNotNullOrBlank() && mobile.isNotNullOrBlank() && company.isNotNullOrBlank()){
            service.getSignUpAsync(name, email, mobile, company!!)


        }
    }

    /**
     * Call InsertUser Function,if it response 1-inserted,2-license Invalid,3.Licesnse Exceeded
     * @param name ...name of the user
     * @param email .... email of the user
     * @param mobile .... mobile number of the user
     * @param company .... company name of the user
     * @param licenseCode ...licensecode
     */
    private fun registerUser(name: String?, email: String?, mobile: String?, licenseCode: String?, company: String?) {
        if (Utils.isConnectingToInternet(applicationContext, true)) {
            val service = JSONService(this, object : JSONServiceEvents {
                var hud: ProgressHUD? = null
                override fun Starting() {
                    hud = ProgressHUD.show(this@UserVerificationActivity,
                            getString(R.string.please_wait), true, false, null)
                }

                override fun Completed(result: OperationResult<*>) {
                    // Result 1 means the user was inserted: sign-up continues with signUpTrial,
                    // and login shows the welcome popup with Retry only. Result 2 (invalid
                    // licence) and result 3 (licence exceeded) show a Cancel-only popup.
                    val data:InsertUserResponse?=result.result as? InsertUserResponse
                    if(data?.mInsertUserResult!=null){
                        when(data.mInsertUserResult){
                            1->{
                                if (issignup){

                                    if (name.isNotNullOrBlank() && email.isNotNullOrBlank() && mobile.isNotNullOrBlank() && company.isNotNullOrBlank())
                                         signUpTrial(name, email, mobile, company)
                                    else
                                        Toast.makeText(this@UserVerificationActivity,"Please fill all mandatory fields", Toast.LENGTH_SHORT).show()
                                }
                                else{
                                    showPopupHelp(getString(R.string.login_welcome_message), 0)
                                }

                            }
                            2,3->{
                                if(data.mInsertUserResult==2)
                                    showPopupHelp(getString(R.string.invalid_license), 1)
                                else
                                    showPopupHelp(getString(R.string.license_exceeded),1)
                            }
                        }
                    }
                    else{
                        Toast.makeText(this@UserVerificationActivity, R.string.response_is_coming_null, Toast.LENGTH_SHORT).show()
                    }
                    if (isFinishing)
                        return
                    hud?.let {
                        if (it.isShowing){
                            it.dismiss()
                            hud = null
                        }
                    }
                }
            })
            try {
                val deviceId = Utils.getDeviceID(this)
                val version = SystemUtils.getVersion(this)
                // Mode 1 is sent as 2 and any other stored mode as 1; the default of 0 when unset
                // is therefore sent as 1.
                val appMode = pref!!.getInt("com.beldator.sa.survey.ApplicationMode", 0)

                val isConnectingToInternet = Utils.isConnectingToInternet(applicationContext, true)

                    if (isConnectingToInternet) {
                        // The last-but-one argument is 2 for sign-up and 1 for login, matching the
                        // encoding used by the availability check.
                        service.insertUserAsync(
                                name,
                                email,
                                mobile,
                                deviceId,
                                licenseCode,
                                version,
                                if (appMode == 1) 2 else 1,
                                if (issignup) 2 else 1,
                                null
                        )

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else
            showPopupHelp(getString(R.string.internet_con_not_available), 0)
    }

    /***
     *To Get User Details from device and Check Login
     * @method-> performLoginCheck()
     * @Var-> user
     * @calls-> method->getLicence()
     * @calls-> method->checkUserStatus()
     */
    fun performLoginCheck(){
        // The !! requires a stored user row. Its fields replace the cached values that later steps
        // send.
        val user =(this.application as SurveyApp).mUserDataSource.user!!
        email=user.email
        mobile=user.mobile
        name=user.name
        licenseCode=user.licenceCode
        company=user.company

        // The value is -1 when no application mode has been stored yet.
        val appmode_Sme_Professional=  pref!!.getInt("com.beldator.sa.survey.ApplicationMode",-1)
        // When online, a user without a licence code is first refreshed from the server and then
        // checked. With a licence and mode 1, getLicence runs in WCF mode and checks status after
        // saving the licence settings. Any other mode checks status directly.
        if(Utils.isConnectingToInternet(applicationContext, false)){
            if (user.licenceCode==null) {
                getUserInfo(IFunction<Any?> {
                    checkUserStatus(
                        name,
                        email,
                        mobile,
                        licenseCode,
                        company
                    )
                })
            } else{
                    if (appmode_Sme_Professional == 1) {
                        getLicence(user.licenceCode!!, name, email, mobile, "", true)

                    } else {
                        checkUserStatus(name, email, mobile, licenseCode, company)
                    }
            }

        }
        else if(!Utils.isConnectingToInternet(applicationContext,false) && isLoginAttempt){

            doLogin(true)
        }
        else
        {
          showPopupHelp(getString(R.string.internet_con_not_available),0)
        }
    }

    /**
     * Counts offline logins (refused once MAX_OFFLINE_LOGINS is exceeded) and logs the user in
     * @param isOffline .... Check for offlineDevice
     */
    fun doLogin(isOffline:Boolean){
        // The user is looked up by the cached email, so that field must be set before this method
        // is called.
        val app=application as SurveyApp
        val user=app.mUserDataSource.getUser(email)
        if (isOffline){
            // Worked example: a stored count of 10 is not greater than 10, so the login is allowed
            // and 11 is stored; the next offline attempt sees 11 and is refused. That allows
            // eleven consecutive offline logins, unless Utils.isDebug returns true.
            var offLogin = pref!!.getInt("offline_login",0)
            if (offLogin> MAX_OFFLINE_LOGINS && !Utils.isDebug(this)){
                showPopupHelp(getString(R.string.offline_login_exceeded),0)
                return
            }
            pref!!.edit().putInt("offline_login", ++offLogin).apply()
        }else{

            // An online login resets the counter to 0.
            pref!!.edit().putInt("offline_login", 0).apply()

        }

        // Only the first successful login sets IsFirstTimeLogin and "logged_in";
        // goToSurveyListActivity clears IsFirstTimeLogin again.
        if (!pref!!.contains("logged_in")) {
            pref!!.edit().putBoolean("com.beldator.sa.survey.IsFirstTimeLogin", true).apply()
            pref!!.edit().putBoolean("logged_in", true).apply()

        }
        // The !! requires a stored row that matches the cached email.
        app.loggedInUser = user!!
        goNext()
    }

    /**
     * check SME_PROFESSIONAL_SELECT Is Added First Time To store Prebinded Data(Default_Data)
     */

    private fun goNext(){
        // Mode 0 with pending default data is filled in the background first. Any other mode that
        // has been set goes straight to Home. When no mode is stored (-1), the mode selection
        // fragment is shown.
        if (pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1)==0 && pref!!.getBoolean("com.beldator.sa.survey.PopulateDefaultData", false)){
            object : AsyncTask<Void, Void, Void>() {
                var hud: ProgressHUD? = null
                override fun onPreExecute() {
                    hud = ProgressHUD.show(this@UserVerificationActivity,
                            getString(R.string.please_wait), true, false, null)
                    super.onPreExecute()
                }

                override fun doInBackground(vararg params: Void?): Void? {
                    // setApplicationMode runs off the main thread. Its result is passed through
                    // the populateData field to onPostExecute.
                    populateData= app.setApplicationMode(0)
                    return null
                }

                override fun onPostExecute(aVoid: Void?) {
                    // The flag is stored as the negation of the result, so a successful fill
                    // clears it. A failed fill leaves it true and shows a popup whose Retry
                    // (request code 4) calls goNext again.
                    pref!!.edit().putBoolean("com.beldator.sa.survey.PopulateDefaultData", !populateData).apply()

                    if (populateData)
                        goToSurveyListActivity()
                    else{
                        showPopupHelp(getString(R.string.data_not_bind_from_xml),4)
                    }

                    hud?.let {
                        if (it.isShowing){
                            it.dismiss()
                            hud = null
                        }
                    }

                    super.onPostExecute(aVoid)
                }
            }.execute()
        }
        else{
            if(pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1)!=-1){
                goToSurveyListActivity()
            }
            else{
                showModeSelectFragment()
            }}
    }

    /**
     * To start HomeActivity, restoring data from Google Drive on first login
     */

    fun goToSurveyListActivity(){
        // A Drive restore happens only on the first login of a user whose driveId is non-empty.
        // Every other case starts Home, and on a first login it also deletes invalid local backups
        // and clears the first-login flag.
        val isFirstLogin = pref!!.getBoolean("com.beldator.sa.survey.IsFirstTimeLogin",false)
        if(user?.driveId == null || user?.driveId!!.equals("",ignoreCase = true) || !isFirstLogin){
            if(isFirstLogin) {
                LocalBackupHelper.deleteInvalidBackups(this)
                pref!!.edit().putBoolean("com.beldator.sa.survey.IsFirstTimeLogin", false).apply()
            }

            val i = Intent(this, HomeActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes this activity from the task, so Back does
            // not return here.
            i.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }
        else{
            LocalBackupHelper.deleteInvalidBackups(this)
            // The driveId must follow the format that restoreFromGoogleDrive splits into three
            // ids.
            restoreFromGoogleDrive(user?.driveId!!)
            pref!!.edit().putBoolean("com.beldator.sa.survey.IsFirstTimeLogin", false).apply()
        }
    }

    private fun getYoutubeVideoId(youtubeUrl: String): String {
        var video_id = ""
        val regex = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(youtubeUrl)
        if (matcher.find()) {
            video_id = matcher.group().trim { it <= ' ' }
        }
        return video_id
    }

    /**
     * Result 1 reruns performLoginCheck with the re-linked account, and result 2 shows the
     * invalid-licence popup. Any other value only dismisses the HUD. When offline, no request is
     * sent and no message is shown.
     */
    private fun updateUser(email: String?, mobile: String?, licCode: String?, driveId: String?) {
        val service = JSONService(this, object : JSONServiceEvents {
            var hud: ProgressHUD? = null
            override fun Starting() {
                hud = ProgressHUD.show(this@UserVerificationActivity,
                        getString(R.string.please_wait), true, false, null)
            }

            override fun Completed(result: OperationResult<*>?) {

                if (result != null) {
                    val data:UpdateUserResponse?=result.result as? UpdateUserResponse
                    // Because the toast does not return, a null data object still reaches the when
                    // below, where it matches no branch.
                    if (data == null)
                        Toast.makeText(this@UserVerificationActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    when (data?.getmUpdateUserResult()) {
                        1 -> {
                            performLoginCheck()
                        }
                        2 -> {
                            showPopupHelp(getString(R.string.invalid_license), 1)
                        }
                    }
                    }
                else {
                    Toast.makeText(this@UserVerificationActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                }
                hud?.let {
                    if (it.isShowing){
                        it.dismiss()
                        hud = null
                    }
                }
            }
        })
        val deviceIDandroid = Utils.getDeviceID(this)
        val isConnectingToInternet = Utils.isConnectingToInternet(applicationContext, true)
        if (isConnectingToInternet) {
            service.updateUserAsync(email, mobile, deviceIDandroid, licCode, driveId)
        }
    }

    /**
     * To Set user Info from the Web To UserData DB
     * @param user GetUserResponse... Object
     */
    private fun setUserInfo(user: GetUserResponse?) {

            // Without both an email and a mobile, nothing is stored and no login happens.
            if(user?.mEmail !=null && user.mMobile != null){
                // The existing user row is deleted before the new one is created, so only the
                // server's copy remains.
                app.mUserDataSource.deleteUser()

                val prefs = getSharedPreferences("com.beldator.sa.execution.SharedPref", 0)
                // Null text fields are stored as empty strings, and the numeric id is stored as
                // text.
                this.user=app.mUserDataSource.createUser(
                        if(user.mName == null) "" else user.mName!!,
                        if(user.mID == null) "" else user.mID!!.toString(),
                        user.mMobile?:"",
                        user.mEmail?:"",
                        user.mCustomerName?:"",
                        user.mDesignation?:"",
                        user.mCityName?:"",
                        user.mCountryName?:"",
                        user.mServerIP,
                        "",
                        "",
                        user.mLicenseID,
                        user.mOSType?:0,
                        user.mDriveID?:"",
                        user.mUserType?:0
                )


                val edit = prefs.edit()

                // The server address is written only when the response includes one, so an older
                // stored address is otherwise kept.
                if (user.mServerIP!=null)
                    edit.putString("com.beldator.sa.survey.ServerAddress",user.mServerIP)

                email=this.user!!.email
                mobile=this.user!!.mobile
                name=this.user!!.name
                licenseCode=this.user!!.licenceCode
                edit.apply()

                // An online login resets the offline counter, while an offline one counts against
                // MAX_OFFLINE_LOGINS.
                if(Utils.isConnectingToInternet(applicationContext,true))
                    doLogin(false)
                else
                    doLogin(true)

            }

    }

    /**
     * Show ConfirmFragment to User
     */
    private fun showConfirmationDialog(message:Int,requestCode:Int){
        // The target is the fragment tagged "Content", which showRegistration adds, and the
        // request code is passed along with it.
        val confirmDialogFragment = ConfirmDialogFragment.newInstance(R.string.app_name,
                message)
        confirmDialogFragment.setTargetFragment(supportFragmentManager.findFragmentByTag("Content"), requestCode)
        confirmDialogFragment.show(supportFragmentManager, "dialog")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
    }

    /**
     * Assigned only on Marshmallow and later, inside onCreate.
     */
    private var permissionUtils: PermissionUtils?=null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Code 100 runs init when every permission is granted. Otherwise it shows a
        // non-cancellable dialog whose only button closes the app.
        if(requestCode== 100){
            if (permissionUtils!!.allPermissionsGranted()){
                init()
            }
            else{
                permissionErrorDialogue(permissionUtils!!.allNeededPermissions.joinToString())
            }
        }

    }

    /**
     * REREGISTER_CONFIRMATION (100) re-links the stored user to this device through updateUser,
     * whatever resultCode is.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        QMLog.d(TAG, "onActivityResult: $requestCode, $resultCode")

        val app=application as SurveyApp
        val user=app.mUserDataSource.user

        if(requestCode == REREGISTER_CONFIRMATION){
            updateUser(user!!.email,user.mobile,user.licenceCode,user.driveId)
        }

    }



    /**
     * This method sends the licence code to the server. A response with a WCF name has its licence
     * code, WCF name and server address saved to preferences. In WCF mode it then rechecks status.
     * Otherwise it replaces the stored user with the form values and accepts only product type 3.
     */
    fun getLicence(licence: String, name: String?, email: String?, mobile: String?, company: String?,isWCF :Boolean=false) {
        val service = JSONService(this, object : JSONServiceEvents {
            private var hud: ProgressHUD? = null
            override fun Starting() {
                hud = ProgressHUD.show(this@UserVerificationActivity,
                        getString(R.string.please_wait), true, false, null)
            }

            override fun Completed(result: OperationResult<*>?) {

                    if (result != null){
                        val getLicenseResult:LicenseResponse? = result.result as? LicenseResponse

                        if(getLicenseResult != null) {
                            if (getLicenseResult?.getGetLicenseResult()?.mWCFName != null) {
                                val installationType: Int? =getLicenseResult.getGetLicenseResult()!!.mInstallationType
                                val productType: Int? =getLicenseResult.getGetLicenseResult()!!.mProductType

                                pref!!.edit().putString("com.beldator.sa.survey.LicenseCode",getLicenseResult.getGetLicenseResult()!!.mLicenseCode).apply()

                                pref!!.edit().putString("com.beldator.sa.survey.WCFname",getLicenseResult.getGetLicenseResult()!!.mWCFName).apply()

                                pref!!.edit().putString("com.beldator.sa.survey.ServerAddress",getLicenseResult.getGetLicenseResult()!!.mServerIP).apply()

                                if(isWCF){
                                    checkUserStatus(name,email,mobile,licence,company)
                                }
                                else{
                                app.mUserDataSource.deleteUser()

                                app.mUserDataSource.createUser(
                                        name!!, 0.toString(), mobile!!, email!!, company,"", "",
                                        "", null, null, null, licence, 0, null,
                                        if (issignup) 2 else 1
                                )

                                when(productType){
                                    3->{
                                        // Installation type 1 selects mode 0 and queues the
                                        // default data fill. Any other installation type leaves
                                        // the mode at -1, so goNext later opens mode selection.
                                        when(installationType){
                                            1->{
                                                pref!!.edit().putInt("com.beldator.sa.survey.ApplicationMode", 0).apply()
                                                pref!!.edit().putBoolean("com.beldator.sa.survey.PopulateDefaultData", true).apply()
                                            }
                                            else->{
                                                pref!!.edit().putInt("com.beldator.sa.survey.ApplicationMode", -1).apply()
                                                pref!!.edit().putBoolean("com.beldator.sa.survey.PopulateDefaultData", false).apply()

                                            }
                                        }

                                        checkUserStatus(name,email,mobile,licence,company)

                                    }
                                    else->{
                                        showPopupHelp(getString(R.string.invalid_license),1)
                                    }

                                }
                            }
                        }
                        else
                            Toast.makeText(this@UserVerificationActivity,R.string.invalid_license_code,Toast.LENGTH_LONG).show()
                }
                else
                        Toast.makeText(this@UserVerificationActivity,R.string.internet_con_not_available,Toast.LENGTH_SHORT).show()
                    }
                else
                    Toast.makeText(this@UserVerificationActivity,R.string.internet_con_not_available,Toast.LENGTH_SHORT).show()

                if (isFinishing)
                    return
                hud?.let {
                    if (it.isShowing){
                        it.dismiss()
                        hud = null
                    }
                }
            }
        })

        // When offline, a device that has logged in before gets the connection popup with Retry; a
        // new user gets a toast only.
        if (Utils.isConnectingToInternet(applicationContext, false)) {
            service.getLicenseAsync(licence)
        }
        else {
            if (isLoginAttempt)
                showPopupHelp(getString(R.string.internet_con_not_available), 0)
            else {
                Toast.makeText(this@UserVerificationActivity,R.string.internet_con_not_available,Toast.LENGTH_LONG).show()
            }
        }
    }




    /**
     * Called with the status from {@link com.beldator.sa.execution.ws.json.model.AvailabilityCheckResponse} in checkUserStatus() Method
     */


    private fun setVerificationStatus(status: UserStatus){
       // The popup request codes chosen here decide the buttons: 0 shows Retry only, 1 shows
       // Cancel only and 2 shows none.
       when(status){
           UserStatus.LOGIN_USER_ERROR ->{
                showPopupHelp(getString(R.string.user_available_in_login),1)
           }
           UserStatus.SIGNUP_USER_ERROR ->{
                showPopupHelp(getString(R.string.user_available_in_signup),1)
           }
           UserStatus.NOT_VERIFIED -> {
               if(issignup)
                showPopupHelpForSignUp(getString(R.string.signUp_welcome_message))
               else
                   showPopupHelp(getString(R.string.login_welcome_message), 0)
           }
           UserStatus.NOT_REGISTERED -> {
               registerUser(name, email, mobile, licenseCode, company)
           }
           // getUserInfo without a callback stores the server's user data, and setUserInfo then
           // logs in.
           UserStatus.ACTIVE -> {
               /*
                Grabbing customer information for active users
                 */
               getUserInfo()
           }
           UserStatus.LICENCE_MISMATCH -> {
                showPopupHelp(getString(R.string.licence_mismatch_error),1)
           }

           UserStatus.BLOCKED -> {
                showPopupHelp(getString(R.string.blocked_help_contact),0)
           }

           UserStatus.INACTIVE -> {
                showPopupHelp(getString(R.string.inactive_error),0)
           }
           UserStatus.EXPIRED -> {
                showPopupHelp(getString(R.string.account_expired),0)
           }
           UserStatus.PH_NUM_MISMATCH -> {
                showPopupHelp(getString(R.string.either_mobile_email_wrong),1)
           }

           UserStatus.EMAIL_MISMATCH ->{
                showPopupHelp(getString(R.string.either_mobile_email_wrong),1)
           }

           UserStatus.NOT_ACTIVATED ->{
                showPopupHelpForSignUp(getString(R.string.not_activated_help))
           }

           // A login on a device with no earlier login asks before re-registering. A device that
           // has logged in before backs up its jobs and shows a popup with no buttons. A sign-up
           // is told the user already exists.
           UserStatus.REGISTERED_FOR_ANOTHERDEVICE ->{
               if(!issignup && !isLoginAttempt)
                   showConfirmationDialog(R.string.reregister,REREGISTER_CONFIRMATION)
               else if (!issignup && isLoginAttempt){

                   val getBackUp = TakeBackUpAndExcel(this)
                   getBackUp.execute()
                   showPopupHelp(getString(R.string.device_unlinked),2)                }

               else
                   showPopupHelp(getString(R.string.user_exists),1)
           }


           else ->{
                // Any remaining status only logs in on a device that has logged in before;
                // otherwise nothing is shown.
                if (isLoginAttempt)
                    doLogin(false)
           }
       }
    }

    /**
     * To Show Dialog from functions like {@link #checkUserStatus() and #getUserInfo()}
     * @param message ...message to show in dialog
     * @param requestCode ... helps to choose what to show in Dialog(Retry,Retry&Close,CloseOnly)
     */
    private fun showPopupHelp(message: String, requestCode: Int) {
        // The buttons are fetched in the OnShowListener because AlertDialog.getButton returns null
        // before the dialog is shown. Code 4 shows Retry only, and its Retry calls goNext instead
        // of checking status. Codes other than 0 to 2 and 4 keep both buttons.
        val dialog = MaterialAlertDialogBuilder(this)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.retry, null)
                .setNegativeButton(R.string.cancel, null)
                .create()

        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener { dialogInterface ->
            val positiveButton = (dialogInterface as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            val negativeButton = dialogInterface.getButton(DialogInterface.BUTTON_NEGATIVE)

            when(requestCode){
                2->{
                    negativeButton.visibility = View.GONE
                    positiveButton.visibility = View.GONE
                }
                1->positiveButton.visibility = View.GONE
                0->negativeButton.visibility = View.GONE
                4->negativeButton.visibility = View.GONE

            }

            positiveButton.setOnClickListener {
                dialog.dismiss()
                if (requestCode==4){
                    goNext()
                }
                else {
                    // Retry rechecks status with the cached fields when online, and otherwise
                    // reopens this popup with the connection message.
                    if (Utils.isConnectingToInternet(applicationContext, false)) {
                        checkUserStatus(name, email, mobile, licenseCode, company)
                    } else {
                        showPopupHelp(getString(R.string.internet_con_not_available), 0)
                    }
                }
            }

            negativeButton.setOnClickListener {
                dialog.dismiss()
            }

        }
        dialog.show()

        dialog.setOnDismissListener { }
        // The listener consumes every key event, and a Back key event finishes the activity, so
        // the dialog cannot be dismissed with Back alone.
        dialog.setOnKeyListener { _, i, _ ->
            if (i == KeyEvent.KEYCODE_BACK) {
                finish()
            }
            return@setOnKeyListener true
        }
    }
    /**
     * This dialog has a single OK button that reruns the status check with an empty company, or
     * shows this dialog again while offline; Back finishes the activity.
     */
    private fun showPopupHelpForSignUp(message: String) {
        val dialog = MaterialAlertDialogBuilder(this)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .create()

        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener { dialogInterface ->
            val button = (dialogInterface as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            button.setOnClickListener {
                dialog.dismiss()
                if (Utils.isConnectingToInternet(this@UserVerificationActivity, false)) {
                    checkUserStatus(name, email, mobile, licenseCode,"")
                } else {
                    showPopupHelpForSignUp(getString(R.string.internet_con_not_available))
                }
            }

        }
        dialog.show()

        dialog.setOnDismissListener { }
        dialog.setOnKeyListener { _, i, _ ->
            if (i == KeyEvent.KEYCODE_BACK) {
                finish()
            }
            return@setOnKeyListener true
        }
    }
    /**
     * Call googleDriveWorker,LocalBackUp,Preperation)
     * start GoogleBackUpActivity
     * @param driveId ... drive ids of the backup files, joined by "QMBackup"
     */
    private fun restoreFromGoogleDrive(driveId:String)
    {
        // Backup scheduling starts before the restore so that backups keep running after this
        // first login.
        GoogleDriveBackupWorker.scheduleWork(this)
        Utils.startLocalBackUpService(this)

        val defPrefs = PreferenceManager.getDefaultSharedPreferences(this@UserVerificationActivity)
        // The id is split on "QMBackup" and trailing empty pieces are dropped. For example,
        // "aQMBackupbQMBackupc" gives the database, survey-preferences and default-preferences ids
        // a, b and c.
        val driveIdArr = driveId.split("QMBackup".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        defPrefs.edit().putString("com.beldator.sa.survey.GoogleBackupSurveyDBFileDriveId", driveIdArr[0]).apply()
        defPrefs.edit().putString("com.beldator.sa.survey.GoogleBackupSurveyPrefFileDriveId", driveIdArr[1]).apply()
        defPrefs.edit().putString("com.beldator.sa.survey.GoogleBackupDefaultPrefFileDriveId", driveIdArr[2]).apply()

        val intent = Intent(this@UserVerificationActivity, GoogleDriveBackUpActivity::class.java)
        intent.putExtra("isFromLogin", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The activity is started from baseContext, which is why the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        baseContext.startActivity(intent)
    }

    /**
     * To alert user if Permission is declind by user
     * give close option to close the application
     * @param permissionName... names of the permissions to give details in dialogue
     */
    private fun permissionErrorDialogue(permissionName:String){
        val alertDialog = MaterialAlertDialogBuilder(this);
        alertDialog.setCancelable(false)
        alertDialog.setTitle(R.string.request_permission_title) // title
        alertDialog.setMessage(R.string.request_permission_message) // message
        // on pressing close button
        alertDialog.setPositiveButton(R.string.close) { di, _ ->
            di.dismiss()
            // finishAffinity closes every activity in this task.
            finishAffinity()
        }

        // Showing Alert Message
        alertDialog.create().show()
    }

    private fun showModeSelectFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // Unlike showRegistration, this fragment gets no tag and is committed with a plain commit.
        transaction.replace(R.id.lytContainer, ModeSelectFragment())
        transaction.commit()

    }

    private fun showRegistration() {
        imgLogo.visibility = View.GONE
        // Resetting the flag makes later steps treat the user as new, for example when
        // REGISTERED_FOR_ANOTHERDEVICE is handled.
        isLoginAttempt = false
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.lytContainer, WizardStep1Fragment(), "Content")
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /************************************************************************
     *
     * PRIVATE SECTION
     *
     */
    private fun storagePermissionStatus(): Int {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun locationPermissionStatus(): Int {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun accountPermissionStatus(): Int {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
    }

    private fun requestAllPermissions() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS),
                100)
    }

    private fun allPermissionsStatus(): Int {
        if (storagePermissionStatus() == PackageManager.PERMISSION_GRANTED && locationPermissionStatus() == PackageManager.PERMISSION_GRANTED && accountPermissionStatus() == PackageManager.PERMISSION_GRANTED) return PackageManager.PERMISSION_GRANTED
        return if (storagePermissionStatus() == PackageManager.PERMISSION_DENIED || locationPermissionStatus() == PackageManager.PERMISSION_DENIED || accountPermissionStatus() == PackageManager.PERMISSION_DENIED) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * This is the offline-login limit: a login is refused only once the stored counter exceeds
         * this value.
         */
        private const val MAX_OFFLINE_LOGINS = 10
        /**
         * Both this code and the permission request use 100, but they arrive in different
         * callbacks.
         */
        private const val REREGISTER_CONFIRMATION=100
    }

    /**
     * Written on the background thread in goNext and read in onPostExecute.
     */
    private var populateData=false

    /**
     * The context is held through a WeakReference so that the task does not keep the activity
     * alive. onPreExecute still requires it to be present, and onPostExecute casts it to an
     * Activity.
     */
    private class TakeBackUpAndExcel internal constructor(context: Context) : AsyncTask<Void, Void, Void>() {
        private val weakContext: WeakReference<Context>
        private var progressHUD: ProgressHUD? = null

        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!

            progressHUD = ProgressHUD.show(context, context.getString(R.string.please_wait), true, false, null)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val context = weakContext.get() ?: return null
            val excelService= ExcelUtilForXlsx(context)
            val app = context.applicationContext as SurveyApp

            // Excel handler for job report

            val jobs: ArrayList<Job> = ArrayList()
            app.mJobDataSource.getAllJobs(jobs)
            // The Excel export and the backups run only when at least one job exists and the API
            // level is above 28. Any exception is printed and otherwise ignored.
            if (jobs.size > 0) {
                try {
                    if (Build.VERSION.SDK_INT > 28) {

                        //To get All Jobs
                        excelService.createExcelFromJobs(
                                jobs, app.mPacketDataSource.getAllPacket(), app.mVehicleAllocationDataSource.allVehicleAllocation,
                                app.mInsuranceFormDataSource.allInsurance, app.mFeedbackQuestionDataSource.allFeedback,
                                app.mmultiAddressDataSource.getAll(),
                                app.mManPowerDataSource.getAllManpower(), app.mEquipmentDataSource.allEquipment, app.mTaskDataSource.getAllTask(), false)
                        // The Drive and local backups are taken only when the job table still
                        // reports a positive count.
                        if (app.mJobDataSource.jobCount > 0) {
                            GoogleDriveBackupWorker.takeBackup(context)
                            LocalBackupHelper.takeBackup(context)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return null
        }

        override fun onPostExecute(params: Void?) {
            val context = weakContext.get()
            // The HUD is dismissed only while the activity is still alive and not finishing.
            if (context != null && !(context as Activity).isFinishing) {
                progressHUD?.dismiss()
            }
            super.onPostExecute(params)
        }

        init {
            weakContext = WeakReference(context)
        }
    }



}
