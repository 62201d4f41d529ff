package com.beldator.sa.execution.labels

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.PacketLabelGenerateActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import org.robolectric.fakes.RoboMenuItem
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The label screens as a job's packet tab opens them, and waits for their background tasks. */
object LabelsFixture {

    /** Location and storage, which SurveyActivity and HomeActivity ask for before they show anything. */
    fun grantPermissions() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)

    /**
     * A job on the road as the customer info tab saves it (PacketsFixture.job), without a service
     * type: Robolectric calls a spinner's listener inside setSelection, before the tab's view
     * exists, and the customer info tab's service-type listener reads that view.
     */
    fun job(): Long {
        app.mGoodsTypeDataSource.createGoodsType(GoodsType(1, 1, "Household"))
        val enquiry = JobEnquiry()
        enquiry.goods_type = "Household"
        enquiry.transport_type = 1
        enquiry.job_type = 1
        val saved = app.mJobDataSource.createOrUpdateJob(Job().apply { status = 1 }, enquiry,
                JobAddress().apply { city = "Hamburg" }, JobAddress().apply { city = "Lyon" })!!
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(saved,
                JobCustomer().apply { id = 0; name = "Customer"; address = JobAddress() },
                JobCustomer().apply { id = -1 }, JobCustomer().apply { id = -1 })
        return saved.id
    }

    /** The job opened in SurveyActivity, as the job list opens it, on the packets tab. */
    fun surveyActivity(jobId: Long): SurveyActivity {
        grantPermissions()
        val intent = Intent(app, SurveyActivity::class.java).putExtra("job_id", jobId)
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().visible().get()
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.container).currentItem = 2
        PacketsFixture.idle()
        return activity
    }

    /** The label screen as the packets tab's generate-label button opens it. */
    fun labelScreen(survey: SurveyActivity): PacketLabelGenerateActivity {
        survey.callPacketFragment()!!.requireView().findViewById<View>(R.id.btnGenerateLabel).performClick()
        val labels = next(survey, PacketLabelGenerateActivity::class.java)
        idle()
        return labels
    }

    /** The settings drawer of the home screen, on the page of [navId]. */
    fun settingsPage(navId: Int): Pair<HomeActivity, Fragment> {
        grantPermissions()
        // a device's shared storage (HomeActivity moves its old folder into the media dir)
        ShadowEnvironment.addExternalDir(java.nio.file.Files.createTempDirectory("storage").toString())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onNavigationItemSelected(RoboMenuItem(navId))
        idle()
        return home to home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    }

    /** Lets MyAsyncTask workers finish and post their results until [done] holds (at most 20 s). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /** The PDF whose name starts with [prefix], once the app has finished writing it. */
    fun writtenPdf(prefix: String): File {
        waitFor { written(prefix).any { it.length() > 0 && it.readText(Charsets.ISO_8859_1).trimEnd().endsWith("%%EOF") } }
        return written(prefix).single()
    }

    /** The mail that [from] hands to the chooser (after its task has run): ACTION_SEND with a file. */
    fun mailSent(from: Activity): Intent {
        var chooser: Intent? = null
        waitFor {
            chooser = shadowOf(from).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } ?: chooser
            chooser != null
        }
        val mail = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        org.junit.Assert.assertEquals(Intent.ACTION_SEND, mail.action)
        return mail
    }

    /** Files written under the app's media folder whose names start with [prefix]. */
    fun written(prefix: String): List<File> =
            File(app.getExternalFilesDir(null) ?: app.filesDir, "Media").walk()
                    .filter { it.isFile && it.name.startsWith(prefix) }.toList()

    /** The text of each page of a PDF the app wrote. */
    fun pdfText(file: File): String {
        val reader = com.itextpdf.text.pdf.PdfReader(file.absolutePath)
        return (1..reader.numberOfPages).joinToString("\n") {
            com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, it)
        }
    }

    /** The HTML a WebView was given last. */
    fun html(webView: android.webkit.WebView): String = shadowOf(webView).lastLoadDataWithBaseURL?.data ?: ""

    /** Runs the main looper a little ahead (frames and spinner reports need the clock to move). */
    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

    fun <T : Activity> next(from: Activity, cls: Class<T>): T = PacketsFixture.next(from, cls)
}
