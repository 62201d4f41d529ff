/*
 * Runs a local backup as queued background work and reports its progress with a single
 * notification. onHandleWork first sets up the notification manager, a channel on Android O and
 * later, and a shared builder. It then shows a progress notice before checking space and taking
 * the backup. Both notify overloads reuse that builder and one notification id, so each call
 * replaces the previous notice instead of adding another. For this reason the builder and manager
 * must be initialised in onHandleWork before any notify call. Callers start the work through
 * enqueueWork in the companion.
 */
package com.beldator.sa.execution

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.beldator.sa.execution.google_drive.LocalBackupHelper
import com.beldator.sa.execution.log.QMLog
import java.util.Random

/**
 * A [JobIntentService] subclass that creates a local backup
 *
 */
class LocalBackupJobService : JobIntentService() {

    /**
     * Drawn once per service instance from the full Int range; every notify and cancel call uses
     * it, so all of them act on the same notification.
     */
    private val notificationId = Random().nextInt()
    private lateinit var builder: NotificationCompat.Builder
    private lateinit var notificationManager: NotificationManager

    override fun onHandleWork(intent: Intent) {
        QMLog.d(TAG, "Handling work")
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // On versions before O the channel id given here has no effect.
        builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ic_notification)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.color = ContextCompat.getColor(this, R.color.orange)
        }
        // Stays true only on success, so the finally block removes the progress
        // notification then and keeps any failure notification visible.
        var wasNotified = true
        // Every later outcome either cancels this notice in finally or overwrites it with a
        // failure message.
        notify(R.string.backup, R.string.creating_local_backup, true)
        try {
            if (LocalBackupHelper.isSpaceAvailable()) {
                LocalBackupHelper.takeBackup(this)
            } else {
                // keep the failure notification visible
                wasNotified = false
                notify(R.string.backup, R.string.local_backup_failed_space_unavailable, false)
                // The finally block still runs after this return, but since wasNotified is false
                // it leaves the space message in place.
                return
            }
        } catch (e: Exception) {
            // The exception is logged but not rethrown, and a failure message replaces the
            // progress notification.
            QMLog.logException(e, TAG, "Unable to create local backup")
            wasNotified = false
            // Falls back to e.toString() when the exception has no localized message.
            notify(getString(R.string.backup), e.localizedMessage ?: e.toString(), false)
        } finally {
            if (wasNotified) {
                notificationManager.cancel(notificationId)
            }
        }
    }

    private fun notify(@StringRes title: Int, @StringRes text: Int, progressVisibility: Boolean) {
        notify(getString(title), getString(text), progressVisibility)
    }

    private fun notify(title: String, text: String, progressVisibility: Boolean) {
        // Never ongoing, so the user can swipe away even the progress notice.
        builder.setOngoing(false)
        builder.setContentTitle(title)
        builder.setContentText(text)
        // With progressVisibility true this is setProgress(0, 100, true), an indeterminate bar;
        // with false it is setProgress(0, 0, false), which shows no bar.
        builder.setProgress(0, if (progressVisibility) 100 else 0, progressVisibility)
        notificationManager.notify(notificationId, builder.build())
    }

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "Move_Inventory_Channel"
        private val TAG = LocalBackupJobService::class.java.name

        /**
         * Job ID for this service.
         */
        private const val jobID = 3

        /**
         * Convenience method for enqueuing work in to this service.
         */
        fun enqueueWork(context: Context, work: Intent) {
            // All work is queued under the fixed job ID 3, and JobIntentService expects the ID to
            // stay the same for a given service class.
            JobIntentService.enqueueWork(context, LocalBackupJobService::class.java, jobID, work)
        }
    }
}
