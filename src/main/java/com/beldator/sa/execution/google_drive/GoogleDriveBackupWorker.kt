/*
 * Runs Google Drive backups in the background through WorkManager, either as a recurring job or as
 * a single run started on request. Both entry points in the companion return early when the job
 * data source reports no jobs. doWork lets the base worker's doWork run first and continues only
 * if it succeeds. It then reports progress through notifications and records in default shared
 * preferences whether a backup is running and whether the last one succeeded.
 */
package com.beldator.sa.execution.google_drive

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.isWorkScheduled
import java.util.Calendar
import java.util.concurrent.TimeUnit

class GoogleDriveBackupWorker(context: Context, workerParameters: WorkerParameters) : BaseGoogleDriveWorker(context, workerParameters) {

    override fun doWork(): Result {
        // Any result from the base worker other than success is passed straight back, and
        // googleDriveService is dereferenced only after this check.
        val result: Result = super.doWork()
        if (result !is Result.Success) {
            return result
        }
        notify(R.string.backup, R.string.taking_backup_message, true)
        googleDriveService!!.progressListener = { message: String ->
            notify(context.getString(R.string.backup), message, true)
        }

        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // takingBackUp is set before the upload and cleared on both outcomes below; commit writes
        // synchronously, so the flag is stored before saveToDrive starts.
        editor.putBoolean("com.beldator.sa.survey.takingBackUp", true).commit()
        return if (googleDriveService!!.saveToDrive().isSuccess) {
            QMLog.d(TAG, "Backup Completed")
            notify(R.string.backup_completed, R.string.successfully_backup_to_google_drive, false)
            editor.putBoolean("com.beldator.sa.survey.GoogleBackupSucess", true).commit()
            editor.putBoolean("com.beldator.sa.survey.takingBackUp", false).commit()
            Result.success()
        } else {
            // A failed upload returns failure, not retry, so this run ends here; a periodic
            // request still runs again at its next interval.
            notify(R.string.backup_failed_title, R.string.backup_failed_message, false)
            editor.putBoolean("com.beldator.sa.survey.GoogleBackupSucess", false).commit()
            editor.putBoolean("com.beldator.sa.survey.takingBackUp", false).commit()
            Result.failure()
        }
    }

    companion object {
        private val TAG = GoogleDriveBackupWorker::class.java.simpleName
        private val BACKUP_TAG = "OneTimeBackup"

        @JvmStatic
        fun scheduleWork(context: Context) {
            // With no jobs the method returns before the cancel below, so a periodic request
            // enqueued earlier stays in place.
            val jobCount = (context.applicationContext as SurveyApp).mJobDataSource.jobCount
            if(jobCount<=0){
                return
            }

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val networkType: NetworkType
            // Mode 1 requires a metered network; any other value, including the default 0, accepts
            // any connected network.
            networkType = if (prefs.getInt("com.beldator.sa.survey.GoogleDriveBackupMode", 0) == 1)
                NetworkType.METERED
            else
                NetworkType.CONNECTED

            // 1: every 20 minutes, 2: weekly, 3: monthly, otherwise daily
            val freq = prefs.getInt("com.beldator.sa.survey.GoogleDriveBackupFrequency", 4)
            val repeatInterval: Long
            // Example: frequency 3 gives 30 days, while the default 4 falls to else and gives 1
            // day.
            repeatInterval = when (freq) {
                1 -> 20//minutes
                2 -> 7//days
                3 -> 30//days
                else -> 1
            }
            val repeatIntervalTimeUnit: TimeUnit
            repeatIntervalTimeUnit = if (freq == 1)
                TimeUnit.MINUTES
            else
                TimeUnit.DAYS

            val wm = WorkManager.getInstance(context)

            // drop any previously scheduled periodic backup before enqueueing the new one
            wm.cancelAllWorkByTag(TAG)
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(networkType)
                    .build()
            val workRequest = PeriodicWorkRequest.Builder(
                    GoogleDriveBackupWorker::class.java, repeatInterval, repeatIntervalTimeUnit)
                    .addTag(TAG)
                    .setConstraints(constraints)

            // Frequency 1 starts at once; every other frequency is delayed until the next
            // midnight.
            if (freq != 1) {
                // first run at the next midnight
                val currentDate = Calendar.getInstance()
                var dueDate = Calendar.getInstance()
                dueDate.set(Calendar.HOUR_OF_DAY, 0)
                dueDate.set(Calendar.MINUTE, 0)
                dueDate.set(Calendar.SECOND, 0)

                // Clearing hour, minute and second sets dueDate to today's midnight, which has
                // already passed, so a day is added. Example: at 22:30 the delay is about 1.5
                // hours.
                if (dueDate.before(currentDate)) {
                    dueDate.add(Calendar.DAY_OF_MONTH, 1)
                }
                val timeDiff = dueDate.getTimeInMillis() - currentDate.getTimeInMillis()
                workRequest.setInitialDelay(timeDiff, TimeUnit.MILLISECONDS)
            }
            wm.enqueueUniquePeriodicWork(
                    TAG, ExistingPeriodicWorkPolicy.REPLACE, workRequest.build())
        }

        @JvmStatic
        fun takeBackup(context: Context): Boolean {
            val jobCount = (context.applicationContext as SurveyApp).mJobDataSource.jobCount
            if(jobCount<=0){
                return false
            }

            val workManager = WorkManager.getInstance(context)

            // Only one manual backup may be pending, so false is returned when work tagged
            // BACKUP_TAG is reported as scheduled.
            if (workManager.isWorkScheduled(BACKUP_TAG))
                return false

            // Unlike the periodic request, this one sets no network constraint.
            val workRequest = OneTimeWorkRequest.Builder(GoogleDriveBackupWorker::class.java)
            workRequest.addTag(BACKUP_TAG)

            workManager.enqueueUniqueWork(BACKUP_TAG, ExistingWorkPolicy.REPLACE, workRequest.build())
            return true
        }
    }
}
