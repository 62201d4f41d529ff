/*
 * Handles token refreshes and incoming data messages. A new token is stored with the current
 * user's record in the realtime database and handed to FCMHelper.sendRegistrationIdToBackend. A
 * data message carrying "JobID" becomes an ongoing notification that opens HomeActivity. A message
 * carrying "SurveyTimeFrameInMinute" saves a new interval to shared preferences and calls
 * Utils.updateLocationPolling. Both paths write to the same preferences file,
 * "com.beldator.sa.execution.SharedPref".
 */
package com.beldator.sa.execution.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils

class QMFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        QMLog.d(TAG, "Refreshed Token: $token")
        val app = applicationContext as SurveyApp

        // Save user's token to firebase database
        FirebaseDatabaseUtils.createUser(app.mUserDataSource.user, token)
        FCMHelper.sendRegistrationIdToBackend(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        QMLog.d(TAG, "Message from: " + remoteMessage.from)
        remoteMessage.data?.isNotEmpty()!!
        QMLog.d(TAG, "DATA: " + remoteMessage.data)
        // "JobID" is checked first, so a message that has both keys never changes the survey time
        // frame. "EmpID" must then be present, because the !! throws when it is missing.
        if (remoteMessage.data.containsKey("JobID")) {
            val supID = remoteMessage.data["EmpID"]!!.trim()
            // Only the presence of "ErrorCode" matters here. sendNotification maps any non-empty
            // code to 9, so a received "3" is stored as 9.
            if (remoteMessage.data.containsKey("ErrorCode")) {
                val message = remoteMessage.data["JobID"]!!.trim()
                val error = remoteMessage.data["ErrorCode"]!!.trim()
                sendNotification(message, error, supID)
            } else {
                sendNotification(remoteMessage.data["JobID"]!!.trim(), "", supID)
            }
        } else if (remoteMessage.data.containsKey("SurveyTimeFrameInMinute")) {
            val interval = remoteMessage.data["SurveyTimeFrameInMinute"]!!
            // parseInt throws on a value that is not a whole number after trimming, for example
            // "15 min", and then nothing is saved.
            changeSurveyTimeFrame(Integer.parseInt(interval.trim()))
        }
    }

    /**
     * Create and show a notification for the scheduled survey.
     *
     * @param SurveyID survey (job) id received.
     * @param ERROR_ID error code received, empty when there is none.
     * @param SupID    employee id received.
     */
    private fun sendNotification(SurveyID: String, ERROR_ID: String, SupID: String) {
        // The safe cast gives null if the service is not a NotificationManager, and the later ?.
        // calls then skip channel creation and notify.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel. The builder below uses the same
            // id, "Move_Inventory_Channel", so the two strings must match.
            val mChannel = NotificationChannel(
                "Move_Inventory_Channel",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager?.createNotificationChannel(mChannel)
        }
        val notficationBuilder =
            NotificationCompat.Builder(this, "Move_Inventory_Channel")
        notficationBuilder.setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notficationBuilder.setColor(resources.getColor(R.color.orange))
        }
        val intentNotSurvey = Intent(this, HomeActivity::class.java)
        intentNotSurvey.putExtra("com.beldator.sa.execution.IsNotification", true)
        QMLog.d("SurveyID: ", "" + SurveyID)
        QMLog.d("ERROR_ID: ", "" + ERROR_ID)
        // This value serves as the PendingIntent request code and the notification id. A later
        // message for the same survey therefore replaces the earlier notification. Non-numeric ids
        // such as "A12" and "B7" both fall back to 0 and share one slot.
        var int_nSurvey_ID = 0
        try {
            int_nSurvey_ID =
                Integer.parseInt(SurveyID) //stays 0 if passed SurveyID is not a number
        } catch (e: Exception) {
        }

        var int_nSup_ID =
            0 //stays 0 if passed SupID is not a number
        try {
            int_nSup_ID = Integer.parseInt(SupID)
        } catch (e: Exception) {
        }

        val prefs = getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        val edt = prefs.edit()
        // apply() queues this write. The commit() on the same editor below also saves the
        // error-code value, and that write happens synchronously.
        edt.putInt("com.beldator.sa.survey.packet.empId", int_nSup_ID).apply()
        if (ERROR_ID.isNotEmpty()) {
            // The extra joins the raw SurveyID and the code with a comma, so SurveyID "42" with an
            // error gives "42,9", and without one gives "42,0".
            intentNotSurvey.putExtra(
                "com.beldator.sa.execution.NotificationSurveyID",
                SurveyID + ",9"
            )
            intentNotSurvey.putExtra("com.beldator.sa.execution.Notification.ErrorCode", "9")
            edt.putInt("com.beldator.sa.execution.Notification.ErrorCodeval", 9)
            edt.commit()
        } else {
            intentNotSurvey.putExtra(
                "com.beldator.sa.execution.NotificationSurveyID",
                SurveyID + ",0"
            )
            intentNotSurvey.putExtra("com.beldator.sa.execution.Notification.ErrorCode", "0")
            edt.putInt("com.beldator.sa.execution.Notification.ErrorCodeval", 0)
            edt.commit()
        }
        intentNotSurvey.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent: PendingIntent?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            // FLAG_UPDATE_CURRENT puts the newest extras into an existing PendingIntent with the
            // same request code, so tapping an older notification with the same id opens the
            // latest data.
            pendingIntent =
                PendingIntent.getActivity(
                    this,
                    int_nSurvey_ID /* Request code */,
                    intentNotSurvey,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
        } else {
            // Below M, FLAG_ONE_SHOT lets this PendingIntent fire only once.
            pendingIntent =
                PendingIntent.getActivity(
                    this,
                    int_nSurvey_ID /* Request code */,
                    intentNotSurvey,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
                )
        }
        // The big text and the collapsed text are identical. The error branch adds the error-code
        // message on a second line after the scheduled-survey line.
        if (ERROR_ID.isNotEmpty()) notficationBuilder.setStyle(
            NotificationCompat.BigTextStyle().bigText(
                getString(
                    R.string.survey_scheduled,
                    int_nSurvey_ID
                ) + "\n" + getString(
                    R.string.notification_message_error_code
                )
            )
        )
            .setContentText(
                getString(
                    R.string.survey_scheduled,
                    int_nSurvey_ID
                ) + "\n" + getString(
                    R.string.notification_message_error_code
                )
            ) else notficationBuilder.setStyle(
            NotificationCompat.BigTextStyle().bigText(
                getString(
                    R.string.survey_scheduled,
                    int_nSurvey_ID
                )
            )
        )
            .setContentText(
                getString(
                    R.string.survey_scheduled,
                    int_nSurvey_ID
                )
            )
        notficationBuilder.setContentIntent(pendingIntent)
        // An ongoing notification cannot be swiped away by the user, so it stays until it is
        // cancelled or replaced under the same id.
        notficationBuilder.setOngoing(true)

        notficationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationManager?.notify(int_nSurvey_ID, notficationBuilder.build())
    }

    private fun changeSurveyTimeFrame(interval: Int) {
        QMLog.d("MYINTERVAL", "" + interval)
        val prefs = getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        val edt = prefs.edit()
        edt.putInt("SurveyTimeFrameInMinute", interval)
        edt.putBoolean("IsNewInterval", true)
        // commit() writes synchronously, so the new interval and the IsNewInterval flag are saved
        // before updateLocationPolling is called.
        edt.commit()
        Utils.updateLocationPolling(this, true)
    }

    companion object {
        const val TAG = "QMFirebaseMessagingService"
    }
}
