package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator

/**
 * Takes photos for one packet of a job (extras "jobId" and "packetId"): the camera opens at once
 * and reopens after each shot until it is cancelled. The photos taken go back to the caller as
 * the parcelable list "photos" with RESULT_OK, to be saved with the packet; none gives
 * RESULT_CANCELED.
 */
class MoveRequestCameraActivity : AppCompatActivity() {

    private var jobId: Long = -1
    private var packetId: Long = 0
    private var imageCreator: ImageCreator? = null
    private val photos = ArrayList<Photo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        jobId = intent.getLongExtra("jobId", -1L)
        packetId = intent.getLongExtra("packetId", 0L)
        imageCreator = ImageCreator(this, false) { photo ->
            photo?.let {
                it.photo_item_id = packetId
                it.type = ImageCreator.IMAGE
                photos.add(it)
            }
        }
        imageCreator!!.openCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImageCreator.TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            imageCreator!!.create(data, requestCode)
        } else {
            finishWithPhotos()
        }
    }

    private fun finishWithPhotos() {
        if (photos.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("photos", photos))
        }
        finish()
    }
}
