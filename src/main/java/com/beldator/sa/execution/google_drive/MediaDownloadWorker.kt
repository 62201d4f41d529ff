/*
 * Downloads media files from Google Drive in a background worker once the base worker's doWork
 * succeeds, with notifications at the start and at the end. A failed download returns retry, so
 * WorkManager runs it again with backoff, while the backup worker returns failure instead.
 */
package com.beldator.sa.execution.google_drive

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.beldator.sa.execution.R

class MediaDownloadWorker(context: Context, workerParameters: WorkerParameters) : BaseGoogleDriveWorker(context, workerParameters) {

    override fun doWork(): Result {
        val result: Result = super.doWork()
        if (result !is Result.Success) {
            return result
        }
        notify(R.string.restore, R.string.downloading_media_files, true)
        return if (googleDriveService!!.restoreMediaFromDrive().isSuccess) {
            notify(R.string.restore, R.string.downloading_media_successfull, false)
            Result.success()
        } else {
            notify(R.string.restore, R.string.downloading_media_failed, false)
            Result.retry()
        }
    }

    companion object {
        @JvmStatic
        fun downloadMedia(context: Context) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val request = OneTimeWorkRequest.Builder(MediaDownloadWorker::class.java)
                    .setConstraints(constraints)
                    .build()

            val wm = WorkManager.getInstance(context)
            // Plain enqueue is used, not unique work, so each call adds another download request,
            // and every request waits for a connected network.
            wm.enqueue(request)
        }
    }
}
