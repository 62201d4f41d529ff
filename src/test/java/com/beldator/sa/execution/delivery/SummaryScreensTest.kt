/*
 * Opens each summary-tab screen except the delivery notes (feedback, insurance, customer info,
 * damage report and additional services), fills it through its views, saves, and reads the result
 * back from the data sources. Jobs and rows are created directly through the fixture and data
 * sources, and each screen is reached through its summary tile. Several tiles share
 * AdditionalSummaryActivity; the form sits in lytContainer, so saving is sent to that fragment.
 * Where a screen opens a summary or the camera, the started intent is taken from Robolectric's
 * shadow and replayed or answered by hand. The main looper is run until work posted from
 * background threads shows up.
 */
package com.beldator.sa.execution.delivery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.AdditionalSummaryActivity
import com.beldator.sa.execution.FeedbackActivity
import com.beldator.sa.execution.InsuranceActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.MasterFeedbackQuestion
import com.beldator.sa.execution.delivery.DeliveryFixture.app
import com.beldator.sa.execution.delivery.DeliveryFixture.idle
import com.beldator.sa.execution.delivery.DeliveryFixture.idleUntil
import com.beldator.sa.execution.delivery.DeliveryFixture.row
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.summary.SummaryTab
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

/** The screens the summary tab opens besides the delivery notes. */
@RunWith(RobolectricTestRunner::class)
class SummaryScreensTest {

    /**
     * Every test starts from the granted login, which the summary screens rely on when they open.
     */
    @Before
    fun login() = DeliveryFixture.grantedLogin()

    /**
     * The type string names the tile. It decides which form the shared activity places in
     * lytContainer.
     */
    private fun additional(jobId: Long, type: String): AdditionalSummaryActivity =
            DeliveryFixture.open(jobId, type, AdditionalSummaryActivity::class.java)

    @Test
    fun feedbackAnsweredAndSaved() {
        val jobId = DeliveryFixture.job(serviceType = 6)
        val activity = DeliveryFixture.open(jobId, "Feedback_Summary", FeedbackActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_feedback_list)

        // row 0 is the suggestion header, row 1 the first of the questions seeded for the service type
        row(list, 1).findViewById<View>(R.id.radioBtnsuggYes).performClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        // Saving stores one answer for each question row of the job's service type 6, two here,
        // and the question answered yes carries rating 2.
        val answers = app.mFeedbackQuestionDataSource.getAllFeedback(jobId, 6, 2)
        assertEquals(2, answers.size)
        assertEquals(2, answers.single { it.question == app.getString(R.string.question_satisfied) }.rating)
    }

    @Test
    fun insuranceValuesGiveTheTotal() {
        val jobId = DeliveryFixture.job()
        // Two insurance items worth 300 and 200 are stored first. The screen sums them, 300 + 200
        // = 500.00, before anything is typed.
        app.mInsuranceFormDataSource.createByInsurance(listOf(300f, 200f).mapIndexed { i, v ->
            InsuranceForm().apply { this.jobId = jobId; itemType = 1; name = "Item $i"; value = v }
        })
        val activity = DeliveryFixture.open(jobId, "Insurance_Summary", InsuranceActivity::class.java)
        assertEquals("500.00", activity.findViewById<TextView>(R.id.txtTotalValue).text.toString().trim())
        val rows = activity.findViewById<RecyclerView>(R.id.lytInsuranceContainer)
        row(rows, 0).findViewById<EditText>(R.id.edtItemName).setText("Piano")
        row(rows, 1).findViewById<EditText>(R.id.edtDescription).setText("Oak chest")

        activity.findViewById<EditText>(R.id.edtPacketDeclared).setText("1000")
        activity.findViewById<EditText>(R.id.edtPacketPercent).setText("2")
        // The premium is updated while typing and before saving: 1000 × 2 / 100 = 20.00.
        assertEquals("20.00", activity.findViewById<EditText>(R.id.edtPacketAmount).text.toString().trim())
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        val insurance = app.mInsurance.getTransport(jobId)!!
        assertEquals(1000.0, insurance.declared, 0.001)
        assertEquals(2.0, insurance.percent, 0.001)
        // Saving stores declared and percent separately from the items. The total still sums the
        // item values only, so it stays 500.00.
        assertEquals("500.00", activity.findViewById<TextView>(R.id.txtTotalValue).text.toString().trim())

        // the summary lists the entered rows and the declared value's premium
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuSummary))
        // The summary menu starts JobSummaryActivity. The recorded intent builds it, and its HTML
        // must hold the edited names, both item values and the premium line.
        val html = SummaryTab.shownHtml(Robolectric.buildActivity(JobSummaryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get())
        listOf("Piano", "Oak chest", "300.00", "200.00", app.getString(R.string.premium) + ":20.00").forEach {
            assertTrue("insurance summary lacks $it", html.contains(it))
        }
    }

    /** Where the decimal mark is a comma, the form opened again and saved keeps the declared value and percent. */
    @Test
    fun insuranceSavedAgainWithACommaDecimalMarkKeepsItsFigures() {
        // The default locale is shared by the whole process. It is restored in finally so later
        // tests do not format numbers with a comma.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val jobId = DeliveryFixture.job()
            val first = DeliveryFixture.open(jobId, "Insurance_Summary", InsuranceActivity::class.java)
            first.findViewById<EditText>(R.id.edtPacketDeclared).setText("1000")
            first.findViewById<EditText>(R.id.edtPacketPercent).setText("2")
            first.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))
            val again = DeliveryFixture.open(jobId, "Insurance_Summary", InsuranceActivity::class.java)
            // The reopened form shows the stored value in the German format. Saving it again
            // parses that text back, and the stored figures must remain 1000 and 2.
            assertEquals("1000,00", again.findViewById<EditText>(R.id.edtPacketDeclared).text.toString().trim())
            again.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

            val insurance = app.mInsurance.getTransport(jobId)!!
            assertEquals(1000.0, insurance.declared, 0.001)
            assertEquals(2.0, insurance.percent, 0.001)
        } finally {
            Locale.setDefault(locale)
        }
    }

    /** Rows selected by long press and deleted leave the list, and the rows after them show their own items. */
    @Test
    fun insuranceRowsDeletedLeaveTheList() {
        val jobId = DeliveryFixture.job()
        app.mInsuranceFormDataSource.createByInsurance(listOf("Piano", "Chest").map { n ->
            InsuranceForm().apply { this.jobId = jobId; itemType = 1; name = n; value = 100f }
        })
        val activity = DeliveryFixture.open(jobId, "Insurance_Summary", InsuranceActivity::class.java)
        val rows = activity.findViewById<RecyclerView>(R.id.lytInsuranceContainer)
        // A long press selects row 0. The delete menu then asks for confirmation, and the dialog's
        // positive button confirms the delete.
        row(rows, 0).findViewById<View>(R.id.itemLayout).performLongClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuInsuranceDeleteAll))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(1, rows.adapter!!.itemCount)
        // The remaining row shows its own item name, so the rows are bound to their items and not
        // to old positions.
        assertEquals("Chest", row(rows, 0).findViewById<TextView>(R.id.txtItem).text.toString())
    }

    @Test
    fun customerInfoSheetSaved() {
        val jobId = DeliveryFixture.job()
        val activity = additional(jobId, "Customer_Info_Summary")
        activity.findViewById<EditText>(R.id.edtCustomerName).setText("Grace Hopper")
        activity.findViewById<EditText>(R.id.edtMobile).setText("5550123")
        activity.findViewById<EditText>(R.id.edtDeliveryAddress).setText("Quay 7")
        // The customer info form is the fragment in lytContainer; saving goes through its menu.
        val form = activity.supportFragmentManager.findFragmentById(R.id.lytContainer)!!
        form.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        val info = app.mCustomerInfoDataSource.getCustomerInfo(jobId)!!
        assertEquals("Grace Hopper", info.name)
        assertEquals("5550123", info.mobile)
        assertEquals("Quay 7", info.deliveryAddress)

        // its summary saved as PDF holds the sheet
        form.onOptionsItemSelected(RoboMenuItem(R.id.menuSummary))
        val summary = Robolectric.buildActivity(JobSummaryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The PDF menu writes a file. savedFile waits until one parses with pages, and the first
        // page's text must contain the typed name.
        shadowOf(summary).clickMenuItem(R.id.menuSummaryPdf)
        val pdf = PdfReader(SummaryTab.savedFile("PDF") { PdfReader(it.path).numberOfPages > 0 }.path)
        assertTrue("customer info PDF lacks the name", PdfTextExtractor.getTextFromPage(pdf, 1).contains("Grace Hopper"))
    }

    @Test
    fun damageReportWithAPhoto() {
        // Camera and storage permissions are granted up front, so choosing to take a photo goes
        // straight to the camera intent without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val jobId = DeliveryFixture.job()
        DeliveryFixture.packet(jobId, "P-7")
        val activity = additional(jobId, "Damage_Report_Summary")
        // The add button puts a blank report row at position 0, which is filled in below.
        activity.findViewById<View>(R.id.fabAddReport).performClick()
        val reports = activity.findViewById<RecyclerView>(R.id.recyclerView)
        row(reports, 0).findViewById<EditText>(R.id.edtDamageName).setText("P-7")
        row(reports, 0).findViewById<EditText>(R.id.txtDamageDetails).setText("Dent on the lid")

        row(reports, 0).findViewById<View>(R.id.btnCamera).performClick()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 of the photo chooser starts ACTION_IMAGE_CAPTURE for a result, which the test
        // answers itself.
        shadowOf(chooser.listView).performItemClick(0) // take photo
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val dir = File(com.beldator.sa.execution.utils.Utils.getFilename(app), "Images")
        // The newest empty file in the Images folder is taken as the one the camera intent
        // targets. A 64×48 JPEG is written into it, as the camera app would write it.
        dir.listFiles()!!.filter { it.length() == 0L }.maxByOrNull { it.lastModified() }!!.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.lytContainer)!!
        // The returned shot is processed off the main thread. Saving waits until the row's photo
        // list holds an item, so the photo is linked to the report.
        idleUntil { (row(reports, 0).findViewById<RecyclerView>(R.id.rvPhotos).adapter?.itemCount ?: 0) > 0 }
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        // One report is stored, with the typed name and description, and exactly one photo is
        // linked to its id.
        val report = app.mDamageReportDataSource.getAllDamageReport(jobId, 2).single()
        assertEquals("P-7", report.name)
        assertEquals("Dent on the lid", report.description)
        assertEquals(1, app.mPhotoDataSource.getAllPhotos(report.id, 3).size)
    }

    @Test
    fun additionalServicesTicked() {
        val jobId = DeliveryFixture.job(serviceType = 6)
        val activity = additional(jobId, "Additional_Services_Summary")
        // idle() lets the fragment load its checklist rows before a row is tapped.
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rvAdditionalService)
        row(list, 1).findViewById<CheckBox>(R.id.checkbox).performClick()
        activity.supportFragmentManager.findFragmentById(R.id.lytContainer)!!.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        // the first general question of the checklist seeded for the service type is ticked, the others not
        idleUntil { app.mChecklistDataSource.getAllChecklistForJob(jobId, 1, 6).any { it.isCheckFlag } }
        val general = app.mChecklistDataSource.getAllChecklistForJob(jobId, 1, 6)
        // The first entry is expected true and every other entry false, so the tap changed only
        // one question.
        assertEquals(listOf(true) + List(general.size - 1) { false }, general.map { it.isCheckFlag })
    }
}
