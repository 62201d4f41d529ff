/*
 * Posts a reminder notification that opens the user verification screen, but only while the shared
 * preferences hold no "logged_in" key. enqueueWork is the entry point. When that key is present it
 * cancels a LocalBackupReceiver alarm and queues nothing; otherwise it hands the intent to
 * JobIntentService, which later calls onHandleWork in the background. onHandleWork checks the key
 * again, sets up the channel, builder and manager, picks a message from a stored counter and
 * increments it, and then calls notify. The builder and manager fields are set inside onHandleWork
 * and must be assigned before notify reads them.
 */
package com.beldator.sa.execution.services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import com.beldator.sa.execution.R
import com.beldator.sa.execution.UserVerificationActivity
import com.beldator.sa.execution.google_drive.LocalBackupReceiver

class LocalNotificationService : JobIntentService() {
    /**
     * Assigned in onHandleWork just before notify uses it; calling notify earlier would throw
     * because the lateinit property is still unset.
     */
    private lateinit var builder : NotificationCompat.Builder
    private lateinit var notificationManager : NotificationManager

    /**
     * jobID is the same for every enqueue of this class, and notificationId is fixed, so each new
     * post replaces the previous notification instead of adding another.
     */
    companion object{
        private const val jobID = 4
        private const val notificationId :Int = 7
        fun enqueueWork(
            context: Context,
            work: Intent
        ) {
            val sharedPreferences = context.getSharedPreferences(
                "com.beldator.sa.execution.SharedPref", 0
            )
            // A logged-in user gets no reminder: the matching alarm is cancelled and no work is
            // enqueued.
            if (sharedPreferences.contains("logged_in")) {
                Log.d("LocalBackupReceiver", " Stoped in LocalNotificationService")
                val alarmIntent = Intent(context.applicationContext,
                    LocalBackupReceiver::class.java)
                alarmIntent.putExtra("LocalMessage",true)
                // cancel removes alarms whose PendingIntent matches this one by request code and
                // intent target; extras such as "LocalMessage" play no part in that match.
                val pendingIntent =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        PendingIntent.getBroadcast(context.applicationContext, 1122 , alarmIntent,
                                PendingIntent.FLAG_IMMUTABLE)
                    else
                        PendingIntent.getActivity(context.applicationContext, 1122 ,
                                alarmIntent, PendingIntent.FLAG_ONE_SHOT)
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
            } else {
                Log.d("LocalBackupReceiver", " Lunched LocalNotificationService")
                JobIntentService.enqueueWork(
                    context, LocalNotificationService::class.java,
                    jobID, work
                )
            }
        }

    }

    override fun onHandleWork(intent: Intent) {
        Log.d("LocalBackupReceiver", " trigger LocalNotificationService")
        val sharedPreferences =
            getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        val numberOfNotification = sharedPreferences.getInt("com.beldator.sa.execution.numberOfNotification", 0)
        // The key is checked again when the job runs, so a login that happens after enqueueing
        // still suppresses the notification.
        if (!sharedPreferences.contains("logged_in")){
            notificationManager =getSystemService(NOTIFICATION_SERVICE)  as  NotificationManager
            // Notification channels exist only from Android O, and the builder below posts to this
            // same channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val chan = NotificationChannel("Move_Inventory_Channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager.createNotificationChannel(chan)
            }

            val notificationIntent = Intent(applicationContext, UserVerificationActivity::class.java)

            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT)
            }
            builder = NotificationCompat.Builder(this, "Move_Inventory_Channel")
            builder.setSmallIcon(R.drawable.ic_notification)
            // Tints the small icon with the app colour where the API supports it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.color = resources.getColor(R.color.orange)
           }
            builder.setContentIntent(intent)

            // rotate through the notification messages while the counter keeps growing
            val messageIndex = if (numberOfNotification>=5){
                numberOfNotification % 5
            }else {
                numberOfNotification
            }
            val notification = resources.getStringArray(R.array.notification_message)[messageIndex]
            // apply saves in the background, so the counter advances even if posting below fails.
            sharedPreferences.edit().putInt("com.beldator.sa.execution.numberOfNotification", numberOfNotification+1).apply()
            val title= getString(R.string.app_name)
            notify(title,"$notification $numberOfNotification")
        }


    }

    private fun notify(title: String, text: String) {
        // A non-ongoing notification can be swiped away by the user.
        builder.setOngoing(false)
        builder.setContentTitle(title)
        builder.setContentText(text)
        notificationManager.notify(notificationId, builder.build())
    }
}
