// Pending: see DeliveryFixture.kt.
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
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.MasterFeedbackQuestion
import com.beldator.sa.execution.delivery.DeliveryFixture.app
import com.beldator.sa.execution.delivery.DeliveryFixture.idle
import com.beldator.sa.execution.delivery.DeliveryFixture.idleUntil
import com.beldator.sa.execution.delivery.DeliveryFixture.row
import com.beldator.sa.execution.image_upload.ImageCreator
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

/** The screens the summary tab opens besides the delivery notes. */
@RunWith(RobolectricTestRunner::class)
class SummaryScreensTest {

    @Before
    fun login() = DeliveryFixture.grantedLogin()

    private fun additional(jobId: Long, type: String): AdditionalSummaryActivity =
            Robolectric.buildActivity(AdditionalSummaryActivity::class.java,
                    Intent(app, AdditionalSummaryActivity::class.java).putExtra(AdditionalSummaryActivity.JOB_ID, jobId)
                            .putExtra(AdditionalSummaryActivity.SUMMARY_TYPE, type)).setup().get()

    @Test
    fun feedbackAnsweredAndSaved() {
        val jobId = DeliveryFixture.job(serviceType = 6)
        app.mMasterFeedbackQuestionDataSource.insertQuestion(MasterFeedbackQuestion().apply {
            question = "Were the movers on time?"; serviceType = 6; templateType = 2
        })
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java,
                Intent(app, FeedbackActivity::class.java).putExtra("jobId", jobId).putExtra("serviceType", 6)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_feedback_list)

        // row 0 is the suggestion header, row 1 its question
        row(list, 1).findViewById<View>(R.id.radioBtnsuggYes).performClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        val answer = app.mFeedbackQuestionDataSource.getAllFeedback(jobId, 6, 2).single()
        assertEquals("Were the movers on time?", answer.question)
        assertEquals(2, answer.rating)
    }

    @Test
    fun insuranceValuesGiveTheTotal() {
        val jobId = DeliveryFixture.job()
        app.mInsuranceFormDataSource.createByInsurance(listOf(300f, 200f).mapIndexed { i, v ->
            InsuranceForm().apply { this.jobId = jobId; itemType = 1; name = "Item $i"; value = v }
        })
        val activity = Robolectric.buildActivity(InsuranceActivity::class.java,
                Intent(app, InsuranceActivity::class.java).putExtra("job_id", jobId)).setup().get()
        assertEquals("500.00", activity.findViewById<TextView>(R.id.txtTotalValue).text.toString().trim())

        activity.findViewById<EditText>(R.id.edtPacketDeclared).setText("1000")
        activity.findViewById<EditText>(R.id.edtPacketPercent).setText("2")
        assertEquals("20.00", activity.findViewById<EditText>(R.id.edtPacketAmount).text.toString().trim())
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        val insurance = app.mInsurance.getTransport(jobId)!!
        assertEquals(1000.0, insurance.declared, 0.001)
        assertEquals(2.0, insurance.percent, 0.001)
        assertEquals("500.00", activity.findViewById<TextView>(R.id.txtTotalValue).text.toString().trim())
    }

    @Test
    fun customerInfoSheetSaved() {
        val jobId = DeliveryFixture.job()
        val activity = additional(jobId, "Customer_Info_Summary")
        activity.findViewById<EditText>(R.id.edtCustomerName).setText("Grace Hopper")
        activity.findViewById<EditText>(R.id.edtMobile).setText("5550123")
        activity.findViewById<EditText>(R.id.edtDeliveryAddress).setText("Quay 7")
        activity.supportFragmentManager.findFragmentById(R.id.lytContainer)!!.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        val info = app.mCustomerInfoDataSource.getCustomerInfo(jobId)!!
        assertEquals("Grace Hopper", info.name)
        assertEquals("5550123", info.mobile)
        assertEquals("Quay 7", info.deliveryAddress)
    }

    @Test
    fun damageReportWithAPhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val jobId = DeliveryFixture.job()
        DeliveryFixture.packet(jobId, "P-7")
        val activity = additional(jobId, "Damage_Report_Summary")
        activity.findViewById<View>(R.id.fabAddReport).performClick()
        val reports = activity.findViewById<RecyclerView>(R.id.recyclerView)
        row(reports, 0).findViewById<EditText>(R.id.edtDamageName).setText("P-7")
        row(reports, 0).findViewById<EditText>(R.id.txtDamageDetails).setText("Dent on the lid")

        row(reports, 0).findViewById<View>(R.id.btnCamera).performClick()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(chooser.listView).performItemClick(0) // take photo
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val dir = File(com.beldator.sa.execution.utils.Utils.getFilename(app), "Images")
        dir.listFiles()!!.filter { it.length() == 0L }.maxByOrNull { it.lastModified() }!!.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.lytContainer)!!
        idleUntil { (row(reports, 0).findViewById<RecyclerView>(R.id.rvPhotos).adapter?.itemCount ?: 0) > 0 }
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        val report = app.mDamageReportDataSource.getAllDamageReport(jobId, 2).single()
        assertEquals("P-7", report.name)
        assertEquals("Dent on the lid", report.description)
        assertEquals(1, app.mPhotoDataSource.getAllPhotos(report.id, 3).size)
    }

    @Test
    fun additionalServicesTicked() {
        val jobId = DeliveryFixture.job(serviceType = 6)
        app.mChecklistDataSource.createChecklistAccordingToJob(jobId, listOf(Checklist().apply {
            question = "Piano moving"; addressType = 1; serviceType = 6; this.jobId = jobId
        }))
        val activity = additional(jobId, "Additional_Services_Summary")
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rvAdditionalService)
        row(list, 1).findViewById<CheckBox>(R.id.checkbox).performClick()
        activity.supportFragmentManager.findFragmentById(R.id.lytContainer)!!.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

        idleUntil { app.mChecklistDataSource.getAllChecklistForJob(jobId, 1, 6).any { it.isCheckFlag } }
        assertTrue(app.mChecklistDataSource.getAllChecklistForJob(jobId, 1, 6).single().isCheckFlag)
    }
}
