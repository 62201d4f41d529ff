package com.beldator.sa.execution.google_drive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.beldator.sa.execution.LocalBackupJobService
import com.beldator.sa.execution.services.LocalNotificationService

/**
 * Alarm receiver (request code 1122). An intent with the extra "LocalMessage" is the reminder to
 * log in, shown by LocalNotificationService; any other alarm runs the local backup job.
 */
class LocalBackupReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra("LocalMessage", false)) {
            Log.d("LocalBackupReceiver", " Received login reminder")
            LocalNotificationService.enqueueWork(context, intent)
        } else {
            Log.d("LocalBackupReceiver", " Received local backup")
            LocalBackupJobService.enqueueWork(context, intent)
        }
    }
}
