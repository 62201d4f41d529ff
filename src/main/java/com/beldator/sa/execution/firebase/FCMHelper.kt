package com.beldator.sa.execution.firebase

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.SetMobileUserDetailsExecutionResponse

/**
 * Obtains the Firebase instance token and registers it, together with the user details, at the server.
 */
class FCMHelper(private val context: Context) {
    /**
     * Request code handed to the Play Services error dialog for its resolution result.
     */
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

    fun sendRegistrationDetails() {
        // Without usable Play Services no token is requested at all.
        if (checkPlayServices()) {

            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // On failure only a log entry is made and nothing is sent.
                    QMLog.logException(task.exception, TAG, "Can't get firebase instance id")
                    return@OnCompleteListener
                }
                // Get new Instance ID token
                val token = task.result?.token
                QMLog.d(TAG, "Token: " + token)

                // A null token is skipped silently.
                token?.let { sendRegistrationIdToBackend(context, it) }
            })
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.")
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private fun checkPlayServices(): Boolean {
        // Any code other than SUCCESS returns false. Only recoverable codes also show a dialog.
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog needs an Activity context; any other Context fails this cast.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (context as Activity?)!!, PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                Log.i(TAG, "This device is not supported.")
            }
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "FCMHelper"
        /**
         * Does nothing unless a non-blank server address and a user exist and the application mode
         * is non-zero. An unset mode counts as 0.
         */
        fun sendRegistrationIdToBackend(context: Context, token: String) {

            val sharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
            val deviceID = Utils.getDeviceID(context)
            //Server address can't be null, otherwise this won't work
            val serverAddress = sharedPreferences.getString("com.beldator.sa.survey.ServerAddress", null)

            val surveyApplication = context.applicationContext as SurveyApp
            val user = surveyApplication.mUserDataSource.user

            if (serverAddress.isNullOrBlank() || user == null) {
                return
            }

            //If the application mode is 0 then no server registration is needed
            if (sharedPreferences.getInt("com.beldator.sa.survey.ApplicationMode", 0) == 0) {
                return
            }

            // Results arrive only through Completed; Starting has nothing to do.
            val service = JSONService(context, object : JSONServiceEvents {
                override fun Starting() {

                }

                override fun Completed(finalResult: OperationResult<*>) {
                    // A null response or null execution result is ignored.
                    val res = finalResult.result as SetMobileUserDetailsExecutionResponse?
                    if (res == null) {
                        return
                    }

                    val executionResult = res.mSetMobileUserDetailsExecutionResult
                    when {
                        executionResult == null -> return

                        // Only code 1 marks the details as set and stores the token, so the saved
                        // token reflects a registration the server confirmed.
                        executionResult == 1 -> {
                            //Success so change the local prefs
                            sharedPreferences.edit().putBoolean("com.beldator.sa.survey.IsUserDetailsSet", true).apply()
                            sharedPreferences.edit().putString("com.beldator.sa.survey.FirebaseToken", token).apply()
                        }
                        // Codes -1 to -3 show a message; any other code is ignored without
                        // feedback.
                        executionResult == -1 -> //Either device id or registration id is null
                            Toast.makeText(context, R.string.either_deviceid_or_registrationid_is_null, Toast.LENGTH_LONG).show()
                        executionResult == -2 -> //Response is coming null at the control server
                            Toast.makeText(context, context.getString(R.string.response_is_coming_null_control_server), Toast.LENGTH_LONG).show()
                        executionResult == -3 -> //User records are not matching
                            Toast.makeText(context, R.string.emailid_phone_number_dose_not_match, Toast.LENGTH_LONG).show()
                    }
                }

            })

            Log.d(TAG, "Reg InGCMHelper SendRed" + token)

            //Sending user details to server
            service.setMobileUserDetailsExecutionAsync(user.name,
                    user.email,
                    user.mobile,
                    token,
                    deviceID,
                    serverAddress)

        }
    }

}
