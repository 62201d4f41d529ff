/*
 * Covers what is saved from the tasks tab's expense and document screens, and the job's documents
 * album. The base class supplies the saved job. The tests type into the fragment's views, save
 * through the activity's menu, and run the paused looper before reading the stored rows. Camera
 * results and picked files are answered by hand. The test waits for the camera shot to be attached
 * before it saves. Album tests store documents first, then lay out the album list so its grid
 * cells exist. They then tick photo boxes and check both the stored selection and the share
 * intent.
 */
package com.beldator.sa.execution.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import org.robolectric.shadows.ShadowDialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import com.beldator.sa.execution.ImageSelectActivity
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.db.Document
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.utils.Utils
import java.io.File
import java.io.RandomAccessFile
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.R
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.fragments.survey.TaskFragment
import com.beldator.sa.execution.jobs.JobsTestSupport.idle
import com.beldator.sa.execution.jobs.JobsTestSupport.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** Expenses and documents of a job, saved from the tasks tab's screens. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ExpenseDocumentTest : SavedJobTest() {
    /** The job opened from the list; its tasks tab's add button on the expenses or documents tab. */
    private fun open(type: String): BottomTabActivityTask = JobsTestSupport.addFromTasksTab(app, jobId,
        if (type == "expense") R.id.navigation_expense else R.id.navigation_document)

    /**
     * Saving stores the date as the button shows it, the description, and the typed amount parsed
     * as a float.
     */
    @Test
    fun expenseIsSavedWithItsDateAndAmount() {
        val activity = open("expense")
        val v = JobsTestSupport.shown(activity).requireView()
        // Before any typing, the date button already holds a date.
        assertTrue(v.findViewById<DateButton>(R.id.btnExpenseDate).getDateString().isNotEmpty())
        v.findViewById<DateButton>(R.id.btnExpenseDate).text = "02/03/2027"
        type(v.findViewById<EditText>(R.id.edtExpenseDescription), "Parking permit")
        type(v.findViewById<EditText>(R.id.edtExpenseAmt), "45.5")
        shadowOf(activity).clickMenuItem(R.id.menuSettingsSave)
        idle()

        val expense = app.mExpenseDataSource.getAllExpenses(jobId)!!.single()
        assertEquals("Parking permit", expense.expDesc)
        assertEquals(45.5f, expense.expAmt, 0.001f)
        assertEquals("02/03/2027", expense.expDate)
    }

    @Test
    fun aSecondExpenseTypedAfterTheFirstIsSavedToo() {
        val activity = open("expense")
        val v = JobsTestSupport.shown(activity).requireView()
        type(v.findViewById<EditText>(R.id.edtExpenseDescription), "Parking permit")
        type(v.findViewById<EditText>(R.id.edtExpenseAmt), "45.5")
        shadowOf(activity).clickMenuItem(R.id.menuSettingsSave)
        idle()
        // the screen stays open for the next expense, whose date is left as the screen shows it
        type(v.findViewById<EditText>(R.id.edtExpenseDescription), "Fuel")
        type(v.findViewById<EditText>(R.id.edtExpenseAmt), "60")
        shadowOf(activity).clickMenuItem(R.id.menuSettingsSave)
        idle()

        val expenses = app.mExpenseDataSource.getAllExpenses(jobId)!!
        assertEquals(listOf("Parking permit", "Fuel"), expenses.map { it.expDesc })
        // Both expenses are stored in entry order, and each has a date, including the second,
        // whose date was not typed.
        assertTrue(expenses.all { !it.expDate.isNullOrEmpty() })
    }

    /** The camera's shot coming back to an expense screen made anew meanwhile (no upload tap on it) is dropped. */
    @Test
    fun aCameraShotReturningToARecreatedExpenseScreenIsDropped() {
        val screen = JobsTestSupport.shown(open("expense"))
        // The fragment gets the camera result with null data and had no upload tap before it. The
        // call must not throw, and the image list stays visible afterwards.
        screen.onActivityResult(ImageCreator.TAKE_PHOTO, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.listImgUpload).visibility)
    }

    @Test
    fun expenseWithoutDateIsNotSaved() {
        val activity = open("expense")
        val v = JobsTestSupport.shown(activity).requireView()
        // With the date text cleared, saving stores nothing. The check accepts either a null or an
        // empty list.
        v.findViewById<DateButton>(R.id.btnExpenseDate).text = ""
        type(v.findViewById<EditText>(R.id.edtExpenseDescription), "Parking permit")
        type(v.findViewById<EditText>(R.id.edtExpenseAmt), "45.5")
        shadowOf(activity).clickMenuItem(R.id.menuSettingsSave)
        idle()

        assertTrue(app.mExpenseDataSource.getAllExpenses(jobId).isNullOrEmpty())
    }

    @Test
    fun documentWithACameraPhotoIsSaved() {
        val activity = open("doc")
        val v = JobsTestSupport.shown(activity).requireView()
        type(v.findViewById<EditText>(R.id.txtFileName), "Inventory list")
        // The upload button opens a chooser dialog, and idle() lets it show.
        v.findViewById<View>(R.id.btnUploadDoc).performClick()
        idle()
        // the chooser's first entry takes a photo with the camera app
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The capture intent carries a FileProvider content Uri to write to. Its first path
        // segment names a root from file_paths, and the rest is the path under that root, so
        // files/a/b.png maps to filesDir/a/b.png.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera app writes the shot into the file behind the FileProvider address (res/xml/file_paths)
        val seg = output.pathSegments
        val root = when (seg[0]) {
            "files" -> app.filesDir
            "cache" -> app.cacheDir
            "external_files" -> app.getExternalFilesDir(null)!!
            else -> android.os.Environment.getExternalStorageDirectory()
        }
        java.io.File(root, seg.drop(1).joinToString("/")).outputStream().use {
            // A 40×30 PNG is written at that path, so the screen finds a real image when the
            // result comes back.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // the photo is made on a worker thread and handed back on the main thread
        val deadline = System.currentTimeMillis() + 20_000
        while (v.findViewById<View>(R.id.btnUploadDoc).visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); idle()
        }
        shadowOf(activity).clickMenuItem(R.id.menuSettingsSave)
        idle()

        // One document is stored, with the typed name and the one photo.
        val doc = app.mDocumentDataSource.getAllDocuments(jobId)!!.single()
        assertEquals("Inventory list", doc.docName)
        assertEquals(1, doc.photos.size)
    }

    @Test
    fun aBillPickedFromAProviderWithoutAFilePathIsPassedOver() {
        // The tasks fragment comes from the job screen's adapter, and the pick result is delivered
        // to it directly.
        val tasks = JobsTestSupport.openJob(app, jobId).adapter!!.mTaskFragment
        val bill = java.io.File(app.filesDir, "bill.pdf").apply { writeText("%PDF") }
        // a sharing app's FileProvider answers with name and size only, no file path column
        val uri = FileProvider.getUriForFile(app, app.getString(R.string.file_provider_authority), bill)
        // The test has no assertion: it passes as long as the fragment and the looper handle this
        // Uri without throwing.
        tasks.onActivityResult(TaskFragment.PICK_BILL_REQUEST, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /** The job's documents album, opened from the job screen's menu, with [docs] saved first. */
    private fun album(vararg docs: Document): ImageSelectActivity {
        // Each document gets the job's id before it is stored, so the album opened from that job
        // lists it.
        docs.forEach { app.mDocumentDataSource.createDocument(it.apply { execution_id = jobId }) }
        val job = JobsTestSupport.openJob(app, jobId)
        shadowOf(job).clickMenuItem(R.id.menuDocumentAndExpence)
        return JobsTestSupport.next(job, ImageSelectActivity::class.java)
    }

    private fun file(name: String, kb: Int = 1): String =
        File(Utils.getFilename(app), name).apply { RandomAccessFile(this, "rw").use { it.setLength(kb * 1024L) } }.path

    private fun photo(name: String, kb: Int = 1) = Photo().apply { photo_abs_name = file(name, kb); photo_thumbnail = photo_abs_name }

    /** The tick box of the first document's photo [i]. */
    private fun box(album: ImageSelectActivity, i: Int): CheckBox {
        val list = album.findViewById<ListView>(R.id.itemList)
        // The list is laid out by hand so getChildAt returns views. Only the first document's grid
        // is reached.
        JobsTestSupport.layout(list)
        return list.getChildAt(0).findViewById<GridView>(R.id.gridView).getChildAt(i).findViewById(R.id.chkBox)
    }

    @Test
    fun sharedDocumentsCarryEachSignatureOnce() {
        val album = album(
            Document().apply { docName = "Inventory list"; sign_abs_path = file("sign1.png"); photos = mutableListOf(photo("a.jpg"), photo("b.jpg")) },
            Document().apply { docName = "Receipt"; sign_abs_path = file("sign2.png") })
        // Only the first document's first photo is ticked.
        box(album, 0).performClick()
        shadowOf(album).clickMenuItem(R.id.menuShare)

        val send = shadowOf(album).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val shared = (send.getSerializableExtra(Intent.EXTRA_STREAM) as List<*>).map { (it as Uri).lastPathSegment }
        // The share holds the ticked photo, then one signature per document. The second document's
        // signature is included even though none of its photos were ticked, and neither signature
        // appears twice.
        assertEquals(listOf("a.jpg", "sign1.png", "sign2.png"), shared)
    }

    @Test
    fun aPhotoRefusedForItsSizeLeavesTheTotal() {
        val album = album(Document().apply { docName = "Inventory list"; photos = mutableListOf(photo("a.jpg", 3000), photo("b.jpg", 3000), photo("c.jpg")) })
        box(album, 0).performClick()
        box(album, 1).performClick() // 6000 KB is over the 5 MB limit: refused
        // The third photo is 1 KB, so 3000 + 1 KB stays within the limit and it is accepted.
        box(album, 2).performClick()

        assertEquals(listOf(true, false, true), app.mDocumentDataSource.getAllDocuments(jobId)!!.single().photos.map { it.isSelected })
        // The refused photo is unselected both in the stored document and in its tick box. The
        // totals went 3000 KB, refused at 6000 KB, then 3001 KB.
        assertEquals(listOf(true, false, true), (0..2).map { box(album, it).isChecked })
    }
}
