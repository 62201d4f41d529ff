/*
 * Re-registers the device's user with the server from a name, email and mobile form, then rebuilds
 * local state from the server's copy of the user. A valid click runs registerUser; its callback
 * maps failure codes to messages, and on success runs registerSurveyor first when applicationMode
 * is 1. Success ends in resetApplication, which wipes both preference stores except the mode, then
 * getUserInfo fetches the user, setUserInfo recreates the local record and server address, and
 * doLogin restores the login keys. The name, email, mobile and applicationMode fields carry values
 * across these asynchronous steps.
 */
package com.beldator.sa.execution.fragments.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.google_drive.GoogleDriveBackupWorker
import com.beldator.sa.execution.google_drive.LocalBackupHelper
import com.beldator.sa.execution.utils.SystemUtils
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.GetUserResponse
import com.beldator.sa.execution.ws.json.model.ReregisterSurveyorResponse
import com.beldator.sa.execution.ws.json.model.ReregisterUserResponse
import com.quickmovetech.ccp.CountryCodePicker
import com.walnutlabs.android.ProgressHUD
import java.util.Locale

class ReRegisterFragment : Fragment() {
    /**
     * Shared by the registerUser and registerSurveyor callbacks; getUserInfo's callback keeps its
     * own private hud instead.
     */
    internal var hud: ProgressHUD? = null

    private lateinit var edtName: TextInputEditText
    private lateinit var edtEmail: TextInputEditText
    private lateinit var edtMobile: TextInputEditText
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var app: SurveyApp
    /**
     * Read once in onCreateView, -1 when the key is absent; only the value 1 adds the surveyor
     * step, and resetApplication writes it back after clearing.
     */
    private var applicationMode = 0
    private lateinit var pref: SharedPreferences
    /**
     * Captured from the form when registerUser sends its request and read again by
     * registerSurveyor, so that order must hold; setUserInfo later overwrites email with the
     * server's value.
     */
    private var name: String? = null
    private var email: String? = null
    private var mobile: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_re_register, container, false)
        edtName = v.findViewById(R.id.txtName)
        edtEmail = v.findViewById(R.id.txtEmail)
        edtMobile = v.findViewById(R.id.txtMobile)
        countryCodePicker=v.findViewById(R.id.countryCodePicker)
        val btnRegister = v.findViewById<MaterialButton>(R.id.btnRegister)

        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", 0)
        applicationMode = pref.getInt("com.beldator.sa.survey.ApplicationMode", -1)

        countryCodePicker.setDefaultCountryUsingNameCode(Locale.getDefault().country)

        val application = requireActivity().application as SurveyApp
        app = application

        requireActivity().setTitle(R.string.reregister_user)

        btnRegister.setOnClickListener(View.OnClickListener {
            // All three fields must be non-empty and the trimmed email valid; any failure falls
            // through to the invalid_input message.
            if (!Utils.isEmpty(edtEmail) && !Utils.isEmpty(edtName) && !Utils.isEmpty(edtMobile)) {
                if (Utils.isEmailValid(edtEmail.text.toString().trim { it <= ' ' })) {
                    if (Utils.isConnectingToInternet(activity, true)) {
                        registerUser()
                    }
                    // Returning here means a valid form never shows invalid_input, even when there
                    // is no connection and registerUser is skipped.
                    return@OnClickListener
                }
            }
            Utils.showMsg(edtEmail, R.string.invalid_input)
        })
        return v
    }

    private fun registerUser() {

        val callBack: JSONServiceEvents = object : JSONServiceEvents {

            override fun Starting() {
                hud = ProgressHUD.show(
                    activity, getString(R.string.please_wait), true, false, null
                )
            }

            override fun Completed(result: OperationResult<*>?) {

                if (hud != null && hud!!.isShowing) hud!!.cancel()

                // The safe cast turns a result of another type into null, which is reported like a
                // missing response.
                var response: ReregisterUserResponse? =
                    if (result == null) null else result.result as? ReregisterUserResponse

                if (response != null) {

                    if (response.mReregisterUserResult == 1) {

                        // Mode 1 re-registers the surveyor before resetting; other modes reset at
                        // once and delete all local backups.
                        if (applicationMode == 1) {
                            registerSurveyor()
                        } else {
                            resetApplication()
                            LocalBackupHelper.deleteAllBackups(requireActivity())
                        }

                    } else {
                        // Only codes 2, 3, 7 and 8 have messages; any other code, for example 5,
                        // leaves -1 and falls to the generic error.
                        var errorMsg = -1

                        if (response.mReregisterUserResult == 2) {
                            errorMsg = R.string.error_invalid_license
                        } else if (response.mReregisterUserResult == 3) {
                            errorMsg = R.string.error_max_user
                        } else if (response.mReregisterUserResult == 7) {
                            errorMsg = R.string.error_registered_same_device
                        } else if (response.mReregisterUserResult == 8) {
                            errorMsg = R.string.error_registered_another_device
                        }

                        // Resource ids are positive, so greater than zero means one of the mapped
                        // codes was matched.
                        if (errorMsg > 0) {
                            Utils.showMsg(edtEmail, errorMsg)
                        } else {
                            Utils.showMsg(edtEmail, R.string.generic_error_msg)
                        }
                    }

                } else {
                    Utils.showMsg(edtEmail, R.string.response_is_coming_null)
                }
            }
        }

        val service = JSONService(requireActivity(), callBack)
        name = edtName.getText().toString()
        email = edtEmail.getText().toString()
        mobile = edtMobile.getText().toString()

        // Needs a user already stored locally, since its licence code is sent with the request.
        val user: User = app.mUserDataSource.user!!
        val licenseKey = user.licenceCode
        service.reRegisterUserAsync(name, email, mobile, licenseKey, Utils.getDeviceID(activity))
    }

    private fun registerSurveyor() {
        val callBack: JSONServiceEvents = object : JSONServiceEvents {

            override fun Starting() {
                hud = ProgressHUD.show(
                    activity, getString(R.string.please_wait), true, false, null
                )
            }

            override fun Completed(result: OperationResult<*>?) {

                if (hud != null && hud!!.isShowing) hud!!.cancel()

                // A null response leaves the screen with no message, unlike registerUser.
                val result: ReregisterSurveyorResponse? = result?.result as ReregisterSurveyorResponse?
                if (result != null) {

                    // Only 1 continues to the reset; any other value shows the generic error and
                    // keeps the current settings.
                    if (result.mReregisterSurveyourResult == 1) {
                        resetApplication()
                    } else {
                        Utils.showMsg(edtEmail, R.string.generic_error_msg)
                    }
                }
            }
        }

        val service = JSONService(requireActivity(), callBack)
        // The address written by setUserInfo; an empty string is sent when none is stored.
        val serverAddress = pref.getString("com.beldator.sa.survey.ServerAddress", "")
        service.reRegisterSurveyorAsync(
            serverAddress,
            name,
            email,
            mobile,
            Utils.getDeviceID(activity)
        )
    }

    private fun resetApplication() {
        Utils.showMsg(edtEmail, R.string.succesfully_completed)
        // Clear all stored settings but keep the application mode
        val editor = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", 0).edit()
        // In an editor, clear is applied before the puts whatever the call order, so the mode
        // survives the wipe.
        editor.clear().putInt("com.beldator.sa.survey.ApplicationMode", applicationMode).apply()

        // The wipe above also removes "logged_in" and "userEmail", which doLogin writes again once
        // the user record is rebuilt; the default preferences are cleared as well.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply()

        // The local user is rebuilt from the server after the wipe.
        getUserInfo()
    }

    fun getUserInfo() {
        // When offline nothing more happens: no user is fetched and no navigation occurs.
        if (Utils.isConnectingToInternet(activity, true)) {

            val callBack: JSONServiceEvents = object : JSONServiceEvents {
                // Shadows the fragment's hud, so this dialog is dismissed independently.
                private var hud: ProgressHUD? = null

                override fun Starting() {
                    hud = ProgressHUD.show(
                        activity, getString(R.string.please_wait), true, false, null
                    )
                }


                override fun Completed(result: OperationResult<*>?) {

                    if (hud != null && hud!!.isShowing) {
                        hud!!.dismiss()
                        hud = null
                    }

                    // setUserInfo runs first, then the screen navigates whether or not a user was
                    // stored; the host activity must be a HomeActivity.
                    setUserInfo(if (result == null) null else result.result as? GetUserResponse)
                    val homeActivity = activity as HomeActivity
                    Utils.navigation_settings_fragment(homeActivity.surveyListFragment, homeActivity)
                }
            }
            val user: JSONService?
            user = JSONService(requireActivity(), callBack)

            // Only exceptions thrown while starting the request are caught here; response failures
            // arrive in Completed.
            try {

                user.getUserAsync(
                    Utils.getDeviceID(activity),
                    SystemUtils.getVersion(activity)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun setUserInfo(result: GetUserResponse?) {

        // Without both email and mobile nothing is stored or logged in.
        if (result != null && result.mEmail != null && result.mMobile != null) {

            val app = requireActivity().application as SurveyApp
            // The old record is deleted first, so only the newly created user remains.
            app.mUserDataSource.deleteUser()
            // Null text fields become empty strings and a null user type becomes 0; server IP, OS
            // type and drive ID are passed as received.
            val u: User? = app.mUserDataSource.createUser(
                if (result.mName == null) "" else result.mName!!,
                if (result.mID == null) "" else result.mID.toString(),
                if (result.mMobile == null) "" else result.mMobile,
                if (result.mEmail == null) "" else result.mEmail,
                if (result.mCustomerName == null) "" else result.mCustomerName,
                if (result.mDesignation == null) "" else result.mDesignation,
                if (result.mCityName == null) "" else result.mCityName,
                if (result.mCountryName == null) "" else result.mCountryName,
                result.mServerIP, "", "",
                if (result.mLicenseID == null) "" else result.mLicenseID,
                result.mOSType, result.mDriveID,
                if (result.mUserType == null) 0 else result.mUserType!!
            )

            val editor = pref.edit()

            // When the server sends no IP the address key stays absent after the reset.
            if (result.mServerIP != null) {
                editor.putString("com.beldator.sa.survey.ServerAddress", result.mServerIP)
            }
            // Written synchronously, so the address is stored before the backups and login below.
            editor.commit()
            // Uses the fragment's app field; backups are taken only when at least one job exists.
            if (this.app.mJobDataSource.jobCount > 0) {
                GoogleDriveBackupWorker.takeBackup(requireActivity())
                LocalBackupHelper.takeBackup(requireActivity())
            }
            // A null from createUser is treated as failure and login is skipped.
            if (u != null) {
                email = result.mEmail
                doLogin(email!!)
            } else {
                Utils.showMsg(edtEmail, R.string.unknown_error)
            }
        }
    }

    fun doLogin(email: String) {

        val application = requireActivity().application as SurveyApp
        // Looks up the record just created by its email; a mismatch leads to confirm_email.
        val user = application.mUserDataSource.getUser(email)

        if (user != null) {

            // The preferences that UserVerificationActivity reads "logged_in" from.
            val pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", 0)

            // After resetApplication cleared the preferences this key is absent, so it is set to
            // true here.
            if (!pref.contains("logged_in")) {
                // Added only when missing, so an existing value, true or false, is left unchanged.
                pref.edit().putBoolean("logged_in", true).apply()
            }

            // Always overwritten with the email the user was found by.
            pref.edit().putString("userEmail", email).apply()
            // Sets the in-memory login alongside the stored keys.
            application.loggedInUser = user
        } else {
            Utils.showMsg(edtEmail, R.string.confirm_email)
        }
    }
}
