/*
 * startServiceImageUpload packs the server, the wcfName and the items into an Intent and enqueues
 * it. JobIntentService then runs onHandleWork off the main thread, which unpacks them. Each item
 * gets one request, sent in list order. An intent missing any of the three extras ends its work
 * with nothing sent.
 */
package com.beldator.sa.execution.image_upload

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.model.UploadImagesFromMobileExecution

/**
 * Posts each queued photo or signature to the company server, one after the other.
 */
class ImageUploadService : JobIntentService() {

    companion object {
        /**
         * JobIntentService expects every enqueue for this service to use the same job id.
         */
        private const val JOB_ID = 5
        private const val EXTRA_SERVER = "server"
        private const val EXTRA_WCF = "wcfName"
        private const val EXTRA_ITEMS = "uploadItems"

        fun startServiceImageUpload(context: Context, server: String, wcfName: String, items: ArrayList<UploadImagesFromMobileExecution>) {
            val work = Intent(context, ImageUploadService::class.java)
            work.putExtra(EXTRA_SERVER, server)
            work.putExtra(EXTRA_WCF, wcfName)
            work.putParcelableArrayListExtra(EXTRA_ITEMS, items)
            enqueueWork(context, ImageUploadService::class.java, JOB_ID, work)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val server = intent.getStringExtra(EXTRA_SERVER) ?: return
        val wcfName = intent.getStringExtra(EXTRA_WCF) ?: return
        val items = intent.getParcelableArrayListExtra<UploadImagesFromMobileExecution>(EXTRA_ITEMS) ?: return
        // Each request is made in turn on this worker thread, one after the other.
        for (item in items) JSONService.executeImageUploadRequest(server, wcfName, item)
    }
}
