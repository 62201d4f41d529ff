/*
 * Worker base for Google Drive jobs. doWork sets up a notification channel and builder, posts an
 * ongoing progress notification, and then checks the last signed-in Google account. It needs an
 * email and the drive.file scope before it builds a Drive client and a GoogleDriveBackupService.
 * Otherwise it replaces the notification with a sign-in failure message and returns failure. Both
 * notify overloads depend on the builder and manager that doWork creates, so they may only be
 * called after doWork has started.
 */
package com.beldator.sa.execution.google_drive

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.beldator.sa.execution.BaseGoogleLoginActivity
import com.beldator.sa.execution.GoogleDriveBackUpActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.log.QMLog

import java.util.Random

/**
 * Base worker for Google Drive tasks.
 * Sets up the progress notification and the [GoogleDriveBackupService] for subclasses.
 *
 */

abstract class BaseGoogleDriveWorker(protected val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    private val TAG = BaseGoogleDriveWorker::class.java.simpleName

    private var builder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Chosen once per worker instance. Every notify call reuses it, so each update replaces the
     * same notification, and it also serves as the PendingIntent request code.
     */
    private val notificationId = Random().nextInt()


    /**
     * Stays null unless doWork found a signed-in account with the Drive scope.
     */
    protected var googleDriveService: GoogleDriveBackupService? = null

    override fun doWork(): Result {
        QMLog.d(TAG, "Handling work")

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels are required from Android O onward. Creating a channel whose id
        // already exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("Move_Inventory_Channel", context.getString(R.string.app_name), importance)
            notificationManager!!.createNotificationChannel(channel)
        }

        // This channel id must match the one registered above, or the notification will not show
        // on O and later.
        builder = NotificationCompat.Builder(context, "Move_Inventory_Channel")

        builder!!.setSmallIcon(R.drawable.ic_notification)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder!!.color = ContextCompat.getColor(context, R.color.orange)
        }

        notify(R.string.backup, R.string.backup_connecting_message, true)

        // Failure is the default, and only a fully authorised account changes it to success.
        var result: Result = Result.failure()

        val account = GoogleSignIn.getLastSignedInAccount(context)
        // All three conditions must hold. Without the drive.file scope the Drive client could not
        // reach the backup files.
        if (account != null && account.email != null
                && account.grantedScopes.contains(Scope("https://www.googleapis.com/auth/drive.file"))) {
            val drive = BaseGoogleLoginActivity.initializeDrive(account, context)
            googleDriveService = GoogleDriveBackupService(context, drive)
            result = Result.success()
        } else {
            notify(R.string.backup_failed_title,
                    R.string.signin_failed_message, false)
        }

        return result
    }


    /**
     * Helper method to build a Notification and update it.
     *
     */


    protected fun notify(title: Int, text: Int, isProgress: Boolean) {
        // Resolves both string resources and then delegates to the String overload.
        notify(context.getString(title), context.getString(text), isProgress)
    }

    /**
     * Helper method to build a Notification and update it.
     *
     */

    protected fun notify(title: String, text: String, isProgress: Boolean) {
        // An ongoing notification cannot be swiped away, so the progress notification stays until
        // it is replaced by a final one.
        builder!!.setOngoing(isProgress)
        builder!!.setContentTitle(title)
        builder!!.setContentText(text)
        // During progress this is (0, 100, true), which gives an indeterminate bar. Otherwise it
        // is (0, 0, false), which removes the bar.
        builder!!.setProgress(0, if (isProgress) 100 else 0, isProgress)

        // The final notification opens the backup screen when tapped.
        if (!isProgress) {
            val notificationIntent = Intent(context, GoogleDriveBackUpActivity::class.java)
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // On M and later the intent is marked immutable. Earlier versions use a one-shot
            // intent instead.
            val pIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT)
            }
            builder!!.setContentIntent(pIntent)
        }


        // Posting with the same id updates the existing notification rather than adding another
        // one.
        notificationManager!!.notify(notificationId, builder!!.build())
    }

}
