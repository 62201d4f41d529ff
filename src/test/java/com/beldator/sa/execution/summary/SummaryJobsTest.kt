/*
 * Checks the job and survey summary screens end to end. setUp stores a granted login through
 * SummaryTab and builds one job with a customer mapping, pickup and delivery addresses and two
 * packets. Each test opens JobSummaryActivity or SurveySummaryActivity through SummaryTab.open,
 * then checks the rendered HTML, the PDF or ZIP that the menu saves, or the intent started for
 * mail. Signatures are drawn with SummaryTab.sign and read back from the reloaded job, and the
 * tests open the summary again before reading signed HTML. PDFs are read back with iText's text
 * extraction and ZIPs with java.util.zip.
 */
package com.beldator.sa.execution.summary

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.SurveySummaryActivity
import com.beldator.sa.execution.customWidgets.MyLocationListener
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Address
import com.beldator.sa.execution.db.Customer
import com.beldator.sa.execution.db.Enquiry
import com.beldator.sa.execution.db.Survey
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Packet
import android.widget.Button
import android.widget.ListView
import com.beldator.sa.execution.image_upload.ImageCreator
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.parser.FilteredTextRenderListener
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy
import com.itextpdf.text.pdf.parser.RegionTextRenderFilter
import com.beldator.sa.execution.utils.Utils
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile
import org.junit.Before
import com.beldator.sa.execution.summary.SummaryTab.shownHtml
import com.beldator.sa.execution.summary.SummaryTab.waitFor
import com.beldator.sa.execution.summary.SummaryTab.pdfImages
import com.beldator.sa.execution.summary.SummaryTab.savedFile
import com.beldator.sa.execution.summary.SummaryTab.sign
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SummaryJobsTest {
    /**
     * Taken from SummaryTab in setUp, after the login has been stored.
     */
    private lateinit var app: SurveyApp
    /**
     * Starts at -1 and is set in setUp; surveySummarySavesItsPdfAndZip replaces it with a job that
     * is linked to a survey.
     */
    private var jobId = -1L

    @Before
    fun setUp() {
        // Must come first, because app is read from SummaryTab after this call and the job is
        // created through that app.
        SummaryTab.grantedLogin()
        app = SummaryTab.app
        jobId = createJobWithPackets()
    }

    /**
     * Every address built here has India as its country; only street and city vary.
     */
    private fun address(street: String, city: String) = JobAddress().apply { address = street; this.city = city; country = "India" }

    /**
     * A surveyId of 0 gives a job without a survey; the new job's id is returned.
     */
    private fun createJobWithPackets(surveyId: Long = 0): Long {
        val enquiry = JobEnquiry().apply { service_type = 1; transport_type = 1; goods_type = "Household" }
        // The !! turns a failed insert into an immediate NullPointerException instead of a later,
        // less clear failure.
        val job = app.mJobDataSource.createOrUpdateJob(Job().apply { jobStringOrderId = "ORD-4711"; this.surveyId = surveyId }, enquiry,
            address("12 Linden Road", "Pune"), address("5 Harbour Street", "Mumbai"))!!
        val customer = JobCustomer().apply {
            id = 0; name = "Asha"; lastName = "Rao"; mobileNumber = "9876500011"; email = "asha@example.com"
            accountType = AccountType.INDIVIDUAL; address = address("12 Linden Road", "Pune")
        }
        // One object with id -1 fills both remaining customer slots of the mapping.
        val none = JobCustomer().apply { id = -1 }
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(job, customer, none, none)
        // Two packets with different labels and articles; the tests below look for one label and
        // one article from this pair.
        listOf("Sofa" to "PKT-001", "Bookshelf" to "PKT-002").forEach { (article, lbl) ->
            app.mPacketDataSource.create(Packet().apply {
                jobId = job.id; packetType = 1; label = lbl; articleName = article; description = article; packingType = "Carton"; quantity = 1
            })
        }
        return job.id
    }

    /** The summary tab's tile of [type] opens JobSummaryActivity. */
    private fun openSummary(type: String = "Job_Summary_Summary"): JobSummaryActivity =
            SummaryTab.open(jobId, type, JobSummaryActivity::class.java)


    @Test
    fun jobSummaryShowsCustomerAddressesAndPackets() {
        // Checks for the customer's name, the pickup street, the delivery city, a packet label and
        // an article name.
        val html = shownHtml(openSummary())
        listOf("Asha", "12 Linden Road", "Mumbai", "PKT-001", "Bookshelf").forEach {
            assertTrue("summary lacks $it", html.contains(it))
        }
    }

    /** A packet labelled with text after an underscore is listed like the others. */
    @Test
    fun jobSummaryListsAPacketLabelledWithTextAfterAnUnderscore() {
        // Inside apply, a bare jobId would refer to the Packet's own property, so the test's field
        // is qualified with this@SummaryJobsTest.
        app.mPacketDataSource.create(Packet().apply {
            jobId = this@SummaryJobsTest.jobId; packetType = 1; label = "Box_A"; articleName = "Lamp"; description = "Lamp"; packingType = "Carton"; quantity = 1
        })
        assertTrue(shownHtml(openSummary()).contains("Box_A"))
    }

    @Test
    fun customerAndSupervisorSignaturesShowInSummary() {
        val activity = openSummary()
        // Both signatures are drawn on one activity, then the job is reloaded to read the stored
        // file paths.
        listOf(R.id.btnJobSummarySignForCustomer, R.id.btnJobSummarySignForSupervisior).forEach { sign(activity, it) }
        val job = app.mJobDataSource.getCompleteJobById(jobId)
        // A second activity is opened so its HTML is built from the saved signature paths.
        val signed = openSummary()
        val html = shownHtml(signed)
        listOf(job.jobCustSignAbsPath, job.jobSupSignAbsPath).forEach {
            assertNotNull(it)
            // Signatures are embedded as base64, so each file's encoding must appear verbatim in
            // the page.
            assertTrue("signature $it not in the summary", html.contains(ImageCreator.getBase64Image(it)!!))
        }
        shadowOf(signed).clickMenuItem(R.id.menuSummaryPdf)
        // The helper's count must be 2, one for each of the two signatures drawn.
        assertEquals(2, pdfImages(savedFile("PDF") { PdfReader(it.path).numberOfPages > 0 }))
    }

    /** A geocoder that knows only the country of a position, as for many rural ones. */
    @Implements(Geocoder::class)
    class CountryOnlyGeocoder {
        /**
         * Returns one Address with only countryName set for any coordinates and any maxResults.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<android.location.Address> =
                listOf(android.location.Address(Locale.getDefault()).apply { countryName = "India" })
    }

    /** The summary shows where it was signed; parts of the address the geocoder lacks stay blank. */
    @Test
    @Config(shadows = [CountryOnlyGeocoder::class])
    fun signedSummaryShowsTheSigningPlace() {
        val activity = openSummary()
        sign(activity, R.id.btnJobSummarySignForCustomer)
        // the fix the signature pad listens for (Robolectric's settings report GPS as off)
        MyLocationListener(activity, app, 0L, -1L, jobId, "Job_Summary_Summary", 1)
                .onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.52; longitude = 73.86 })
        // Read back under the job id, summary type and 1 passed to MyLocationListener; with only
        // the country known, the empty street and city parts leave the leading ", , " and the
        // trailing space.
        assertEquals(", , India ", app.mSignatureLocationDataSource.getAddressBySummary(jobId, "Job_Summary_Summary", 1)!!.address)
        assertTrue(shownHtml(openSummary()).contains(", , India"))
    }

    /** The move instruction is signed under the key that its HTML reads (the additional services' one). */
    @Test
    fun moveInstructionSignatureShowsInItsSummary() {
        sign(openSummary("Move_Instruction_Summary"), R.id.btnJobSummarySignForCustomer)
        // Read from the reloaded job, where the move instruction's signature is stored.
        val path = app.mJobDataSource.getCompleteJobById(jobId).additionalServicesCustSignAbsPath
        assertNotNull(path)
        assertTrue(shownHtml(openSummary("Move_Instruction_Summary")).contains(ImageCreator.getBase64Image(path)!!))
    }

    /** The ZIP of a signed summary carries that summary's signature under img/, where its HTML links it. */
    @Test
    fun zipOfASignedSummaryCarriesItsSignature() {
        sign(openSummary("Move_Instruction_Summary"), R.id.btnJobSummarySignForCustomer)
        // Only the file name is kept, because the archive holds the signature as img/ plus that
        // name.
        val img = "img/" + File(app.mJobDataSource.getCompleteJobById(jobId).additionalServicesCustSignAbsPath!!).name
        val signed = openSummary("Move_Instruction_Summary")
        shownHtml(signed)
        shadowOf(signed).clickMenuItem(R.id.menuSummaryZip)
        // The lambda accepts the saved file only once it opens as a ZIP with at least one entry.
        ZipFile(savedFile("ZIP") { ZipFile(it).size() > 0 }).use { z ->
            assertTrue(z.getInputStream(z.entries().toList().first { it.name.endsWith(".html") }).reader().readText().contains(img))
            assertNotNull(z.getEntry(img))
        }
    }

    @Test
    fun savesSummaryAsPdfAndZip() {
        val activity = openSummary()
        shownHtml(activity)
        shadowOf(activity).clickMenuItem(R.id.menuSummaryPdf)
        val pdf = savedFile("PDF") { PdfReader(it.path).numberOfPages > 0 }
        // PdfReader numbers pages from 1; the text of every page is joined, so a match may fall on
        // any page.
        val text = PdfReader(pdf.path).let { r -> (1..r.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(r, it) } }
        listOf("Asha", "12 Linden Road", "Bookshelf").forEach { assertTrue("PDF lacks $it", text.contains(it)) }

        shadowOf(activity).clickMenuItem(R.id.menuSummaryZip)
        val zip = savedFile("ZIP") { ZipFile(it).size() > 0 }
        ZipFile(zip).use { z ->
            val html = z.entries().toList().first { it.name.endsWith(".html") }.let { e -> z.getInputStream(e).reader().readText() }
            assertTrue(html.contains("PKT-001") && html.contains("Asha"))
        }
    }

    /** The packing summary's inventory format prints each signing date beside its own signature. */
    @Test
    fun packingSummaryPrintsTheCustomersSigningDateBesideTheCustomersSignature() {
        // Inventory format 1 and inventory details in every PDF are stored before the PDF is
        // built; commit writes them synchronously.
        app.getSharedPreferences("com.beldator.sa.execution.SharedPref", 0).edit().putInt("com.beldator.sa.survey.InventoryFormat", 1)
                .putBoolean("com.beldator.sa.execution.IsInventoryDetailsInAllPDF", true).commit()
        // Writes a 30 by 10 PNG to the files directory, sets its modification time and returns its
        // path.
        fun signature(name: String, time: Long) = File(app.filesDir, name).apply {
            outputStream().use { Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            setLastModified(time)
        }.path
        val job = app.mJobDataSource.getCompleteJobById(jobId).apply {
            // The two signatures get different modification times, so the date printed beside the
            // customer's signature can be told apart from the supervisor's.
            packingCustSignAbsPath = signature("cust.png", 1_577_880_000_000); packingSupSignAbsPath = signature("sup.png", 1_623_750_000_000)
        }
        // The PDF is built from this in-memory job object, whose two signature paths are set here
        // and never saved; the !! fails the test if no file is returned.
        val pdf = Utils.createJobSummaryPDF(File(app.filesDir, "packing.pdf"), app, job, "Packing_Summary", true, -1, -1, false, 0, false, false, false, false)!!
        // Only text inside the given rectangle, in PDF points, is extracted, so the assertion
        // holds only when the date is drawn in that region.
        val besideCustomer = PdfTextExtractor.getTextFromPage(PdfReader(pdf.path), 1,
                FilteredTextRenderListener(LocationTextExtractionStrategy(), RegionTextRenderFilter(Rectangle(620f, 120f, 780f, 135f))))
        // The expected text comes from the same Utils method with true, and trim drops whitespace
        // the extractor adds around it.
        assertEquals(Utils.getDateTimeForSignature(job, "Packing_Summary", true), besideCustomer.trim())
    }

    @Test
    fun mailCarriesTheSummaryPdf() {
        val activity = openSummary()
        shownHtml(activity)
        shadowOf(activity).clickMenuItem(R.id.menuSendMail)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(R.id.listview)
        // performItemClick with the first row's view selects the first listed entry before
        // sending.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        dialog.findViewById<Button>(R.id.btnSendMail).performClick()
        var chooser: Intent? = null
        // The lambda stores each polled intent in chooser, so the one that ended the wait is kept.
        waitFor { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        // The started intent is a chooser, and the mail intent itself is carried in its
        // EXTRA_INTENT.
        val mail = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val streams = mail.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)
        // Exactly one attachment, and its URI must end in .pdf.
        assertEquals(1, streams!!.size)
        assertTrue(streams[0].toString().endsWith(".pdf"))
    }

    /** The survey summary's PDF; its ZIP carries the signature that its HTML links under img/. */
    @Test
    fun surveySummarySavesItsPdfAndZip() {
        fun place(street: String, city: String) = Address().apply { address = street; this.city = city }
        val survey = app.mSurveyDataSource.createOrUpdateSurvey(Survey().apply { survey_date = "2026-12-01"; survey_scheduled_date = "2026-12-01"; survey_scheduled_time = "10:00" }, Enquiry().apply { service_type = 1; goods_type = "Household" },
            place("12 Linden Road", "Pune"), place("5 Harbour Street", "Mumbai"))!!
        val customer = Customer().apply { id = 0; name = "Meera"; mobileNumber = "9876500022"; email = "meera@example.com"; address = place("12 Linden Road", "Pune") }
        // Two empty Customer objects fill the remaining slots of the survey's customer mapping.
        app.mCustomerMappingDataSource.createOrUpdateCustomerMapping(survey, customer, Customer(), Customer())
        // jobId is replaced by a new job whose surveyId is the survey just created, and the
        // summary is opened for that job.
        jobId = createJobWithPackets(survey.id)
        val activity = SummaryTab.open(jobId, "Survey_Summary", SurveySummaryActivity::class.java)
        shadowOf(activity).clickMenuItem(R.id.menuSummaryPdf)
        val pdf = savedFile("PDF") { PdfReader(it.path).numberOfPages > 0 }
        val text = PdfReader(pdf.path).let { r -> (1..r.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(r, it) } }
        // The customer's email and the delivery city, both taken from the survey's data rather
        // than the job's.
        listOf("meera@example.com", "Mumbai").forEach { assertTrue("survey PDF lacks $it", text.contains(it)) }

        // The signature file is written after the PDF and before the ZIP, under Signature/Sign_
        // plus the survey id, with its folder created first; the ZIP must then carry it as
        // img/Sign_ plus that id and link it from its HTML.
        File("${Utils.getFilename(app)}Signature/Sign_${survey.id}.png").apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).clickMenuItem(R.id.menuSummaryZip)
        ZipFile(savedFile("ZIP") { ZipFile(it).size() > 0 }).use { z ->
            assertTrue(z.getInputStream(z.entries().toList().first { it.name.endsWith(".html") }).reader().readText().contains("img/Sign_${survey.id}.png"))
            assertNotNull(z.getEntry("img/Sign_${survey.id}.png"))
        }
    }
}
