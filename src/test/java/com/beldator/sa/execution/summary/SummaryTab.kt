package com.beldator.sa.execution.summary

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.GridAdapter
import com.beldator.sa.execution.customWidgets.MyView
import com.beldator.sa.execution.customWidgets.SignatureDialogActivity
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.stubserver.StubServer
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.ImageRenderInfo
import com.itextpdf.text.pdf.parser.PdfReaderContentParser
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Where the summary jobs begin: what a granted licence and a stand-alone login leave behind, and a
 * saved job opened from the job list (SurveyActivity) on its summary tab, whose tiles open the
 * summary screens.
 */
object SummaryTab {

    val app: SurveyApp get() = RuntimeEnvironment.getApplication() as SurveyApp

    fun grantedLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.mUserDataSource.createUser("Tester", "1", "5550100", "tester@example.com", "Movers", "Supervisor",
                "City", "Country", null, null, null, "LIC", 1, null, 1)
        app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE).edit()
                .putBoolean("logged_in", true).commit()
        // stand-alone mode seeds the master data (checklists, feedback questions, ...) from the
        // master-data files, served on the port that R.string.master_data_config_server_url names
        StubServer.shared()
        assertTrue(app.setApplicationMode(0))
        // the phone is on vibrate: the scanner screens build no beep player
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_VIBRATE
    }

    /** The job opened as the job list opens it, showing its summary tab. */
    fun summaryTab(jobId: Long): SurveyActivity {
        val job = app.mJobDataSource.getJob(jobId)!!
        val intent = Intent(app, SurveyActivity::class.java).putExtra("job_id", jobId)
                .putExtra("survey_id", job.surveyId).putExtra("transport_mode", job.transport_mode)
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()
        activity.findViewById<ViewPager>(R.id.container).currentItem = 3
        idle()
        return activity
    }

    /** Taps the summary tile of [summaryType] and returns what it started. */
    fun tapTile(tab: SurveyActivity, summaryType: String): Intent {
        val grid = tab.findViewById<RecyclerView>(R.id.gvSummary)
        val adapter = grid.adapter as GridAdapter
        // a list submitted on resume is diffed on a background thread before the grid shows it
        waitFor { (0 until adapter.itemCount).any { adapter.getItem(it).summaryType == summaryType } }
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).summaryType == summaryType }
        row(grid, position).performClick()
        idle()
        return shadowOf(tab).nextStartedActivity
    }

    /** Opens the screen behind the tile [summaryType] of the job's summary tab. */
    fun <T : Activity> open(jobId: Long, summaryType: String, cls: Class<T>): T {
        val intent = tapTile(summaryTab(jobId), summaryType)
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A few frames pass, so that laid-out spinners report their selection. */
    /** Runs the main looper until [what] holds (work that background threads post back). */
    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!what() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    /** The HTML that a summary screen shows in its web view. */
    fun shownHtml(activity: Activity): String {
        val web = activity.findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        return shadowOf(web).lastLoadDataWithBaseURL.data
    }

    fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 10000)
        list.scrollToPosition(position)
        list.layout(0, 0, 1080, 10000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** Signs on the pad that the summary's sign button opens. */
    fun sign(summary: Activity, button: Int) {
        summary.findViewById<View>(button).performClick()
        val signIntent = shadowOf(summary).nextStartedActivityForResult.intent
        val pad = Robolectric.buildActivity(SignatureDialogActivity::class.java, signIntent).setup().get()
        val view = pad.findViewById<MyView>(R.id.viewSignature)
        view.layout(0, 0, 300, 120)
        touch(view, MotionEvent.ACTION_DOWN, 20f, 60f)
        touch(view, MotionEvent.ACTION_MOVE, 150f, 30f)
        touch(view, MotionEvent.ACTION_UP, 280f, 90f)
        pad.findViewById<Button>(R.id.btnSignOk).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(pad).resultCode)
    }

    /** The first file saved under the media folder [dir] that [ok] accepts. */
    fun savedFile(dir: String, ok: (File) -> Boolean): File {
        var found: File? = null
        waitFor {
            found = File(Utils.getFilename(app) + dir).listFiles()?.firstOrNull { runCatching { ok(it) }.getOrDefault(false) }
            found != null
        }
        return found!!
    }

    /** How many images the pages of [pdf] draw. */
    fun pdfImages(pdf: File): Int {
        val reader = PdfReader(pdf.path)
        var images = 0
        (1..reader.numberOfPages).forEach { PdfReaderContentParser(reader).processContent(it, object : SimpleTextExtractionStrategy() { override fun renderImage(info: ImageRenderInfo) { images++ } }) }
        return images
    }
}
