package com.beldator.sa.execution.packets

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import com.beldator.sa.execution.MoveRequestCameraActivity
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.TaskFragmentViewer
import com.beldator.sa.execution.camera.CameraActivity
import com.beldator.sa.execution.camera.FingerPaintActivity
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A photo taken for a packet from its form, then annotated from the job's album. */
@RunWith(RobolectricTestRunner::class)
class PacketPhotoTest {

    /** Waits for the camera to be started (again), running the looper. */
    private fun nextCameraCall(activity: Activity): Intent {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            PacketsFixture.idle()
            val started = shadowOf(activity).nextStartedActivityForResult
            // other starts of the run (the packet form, the job screen's permission request) are passed over
            if (started != null && started.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) return started.intent
            if (System.currentTimeMillis() > end) throw AssertionError("camera not opened")
            Thread.sleep(50)
        }
    }

    /** The camera app writing its picture to the (empty) file it was given. */
    private fun shoot() {
        val dir = File(com.beldator.sa.execution.utils.Utils.getFilename(RuntimeEnvironment.getApplication()), "Images")
        val file = dir.listFiles()!!.filter { it.length() == 0L }.maxByOrNull { it.lastModified() }!!
        file.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }

    @Test
    fun photoAddedToAPacketAndAnnotated() {
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        val packetId = PacketsFixture.packet(jobId, 1, "1")
        // a tap on the packet in the packet tab opens its form
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        PacketsFixture.tapRow(packets.requireView().findViewById(R.id.listItemsAndPackets), 0)
        val form = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)

        form.findViewById<View>(R.id.btnCameraPackeCreate).performClick()
        val toCamera = shadowOf(form).nextStartedActivityForResult
        assertEquals(TaskFragmentViewer.REQ_SHOOT_PICTURES_FOR_PKT, toCamera.requestCode)
        val camera = Robolectric.buildActivity(MoveRequestCameraActivity::class.java, toCamera.intent).setup().get()
        val shot = nextCameraCall(camera)
        shoot()
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null)
        // the camera opens again for the next picture; closing it ends the series
        val again = nextCameraCall(camera)
        shadowOf(camera).receiveResult(again, Activity.RESULT_CANCELED, null)
        shadowOf(form).receiveResult(toCamera.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        PacketsFixture.menu(form, R.id.menuSave)

        val photo = app.mPhotoDataSource.getAllPhotos(packetId, ImageCreator.IMAGE).single()
        val before = File(photo.photo_abs_name!!).readBytes()

        // the job's album (job screen menu "album"), a tap on the photo opens the editor
        PacketsFixture.menu(tab.get(), R.id.menuAlbum)
        val album = PacketsFixture.next(tab.get(), CameraActivity::class.java)
        PacketsFixture.idle()
        val grid = album.findViewById<GridView>(R.id.gridView)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.getChildAt(0).findViewById<View>(R.id.grid_item_image).performClick()
        val toEditor = shadowOf(album).nextStartedActivityForResult
        assertEquals(photo.photo_abs_name, toEditor.intent.getStringExtra("file"))

        val editor = Robolectric.buildActivity(FingerPaintActivity::class.java, toEditor.intent).setup().get()
        val t = SystemClock.uptimeMillis()
        editor.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        editor.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40f, 30f, 0))
        editor.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40f, 30f, 0))
        editor.findViewById<View>(R.id.btnPaintSave).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertFalse(before.contentEquals(File(photo.photo_abs_name!!).readBytes()))
        assertNotNull(photo.photo_thumbnail)
    }

    /** A shot that the camera app leaves empty ends in an error, and the screen turns again. */
    @Test
    fun anEmptyShotLiftsTheOrientationLock() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // an empty file decodes to no picture, as on a device
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        val camera = Robolectric.buildActivity(MoveRequestCameraActivity::class.java,
                Intent(app, MoveRequestCameraActivity::class.java).putExtra("jobId", jobId)
                        .putExtra("packetId", PacketsFixture.packet(jobId, 1, "1"))).setup().get()
        val shot = nextCameraCall(camera)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, camera.requestedOrientation)
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null)
        PacketsFixture.waitUntil { ShadowToast.getTextOfLatestToast() == camera.getString(R.string.unknown_error) }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, camera.requestedOrientation)
    }
}
