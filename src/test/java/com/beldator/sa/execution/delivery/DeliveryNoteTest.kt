/*
 * Drives a job's delivery note screen through its views under Robolectric. The tests cover three
 * ways of filling a note: writing it by hand with picked packets, auto-generating notes from the
 * job's multi-addresses, and picking a packet through the hardware scanner's input field. Each
 * test builds the job and its packets directly through the data sources, opens the screen from the
 * summary tab, and checks both the stored rows and what the lists, checklist and summary show.
 * Saving runs on a background executor, so the tests run the main looper until the note exists
 * before reading it back.
 */
package com.beldator.sa.execution.delivery

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.DeliveryNoteActivity
import com.beldator.sa.execution.SummaryCheckListActicity
import com.beldator.sa.execution.labels.LabelsFixture
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.MultiAddress
import com.beldator.sa.execution.delivery.DeliveryFixture.app
import com.beldator.sa.execution.delivery.DeliveryFixture.idle
import com.beldator.sa.execution.delivery.DeliveryFixture.idleUntil
import com.beldator.sa.execution.delivery.DeliveryFixture.row
import com.beldator.sa.execution.fragments.survey.AddDeliveryNoteFragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.itextpdf.text.pdf.PdfReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import com.beldator.sa.execution.summary.SummaryTab
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class DeliveryNoteTest {

    /**
     * Runs before every test, so each one starts from the granted licence and stand-alone login
     * that opening the summary screens relies on.
     */
    @Before
    fun login() = DeliveryFixture.grantedLogin()

    /** A domestic move's destination job (service 1, job type 3) shows the delivery note tile. */
    /** The screen's add button opens a delivery note form, whose recipient is filled in. */
    private fun newNote(activity: DeliveryNoteActivity): AddDeliveryNoteFragment {
        // Clicking add swaps in the form fragment. idle() runs the posted transaction, so
        // currentFragment is the form only after it. Only the recipient fields are filled; callers
        // pick packets and press save themselves.
        activity.findViewById<android.view.View>(R.id.btnAddDeliveryNote).performClick()
        idle()
        val form = activity.currentFragment as AddDeliveryNoteFragment
        activity.findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryAddress).setText("Harbour Road 1")
        activity.findViewById<EditText>(R.id.txtDeliveryName).setText("Bob")
        activity.findViewById<EditText>(R.id.txtDeliveryEmail).setText("bob@example.com")
        activity.findViewById<EditText>(R.id.txtDeliveryPhone).setText("5550111")
        return form
    }

    /**
     * The string is the summary tile that the fixture looks up to reach this screen.
     */
    private fun open(jobId: Long): DeliveryNoteActivity =
            DeliveryFixture.open(jobId, "Delivery_Note_Summary", DeliveryNoteActivity::class.java)

    @Test
    fun noteForTwoPacketsIsListedAndOpensItsSummary() {
        // Service type 1 with job type 9 gives the job the multiple-delivery setup that the
        // delivery note screen works with.
        val jobId = DeliveryFixture.job(serviceType = 1, jobType = 9) // job type Multiple delivery
        // a question for delivery notes, added on the services list that the drawer opens
        val home = LabelsFixture.settingsPage(R.id.nav_services).first
        home.findViewById<EditText>(R.id.txtSettingsServicelistQuestion).setText("Floors protected?")
        // The test relies on spinner position 1 being the job type under which the question
        // appears on a delivery note's checklist further down.
        home.findViewById<Spinner>(R.id.spinnerChecklistJobType).setSelection(1)
        home.findViewById<android.view.View>(R.id.btnMasterChecklistAdd).performClick()
        val p1 = DeliveryFixture.packet(jobId, "P-1")
        val p2 = DeliveryFixture.packet(jobId, "P-2")
        val activity = open(jobId)

        val form = newNote(activity)
        val packets = activity.findViewById<RecyclerView>(R.id.rvAriclePacket)
        // Tapping each row's item layout selects that packet, so both packets go on the note.
        row(packets, 0).findViewById<android.view.View>(R.id.lytPacketItem).performClick()
        row(packets, 1).findViewById<android.view.View>(R.id.lytPacketItem).performClick()
        form.onOptionsItemSelected(RoboMenuItem(R.id.menuFeedbackSave))
        // The save is written off the main thread. Looping until a note exists keeps the reads
        // below from running before the insert lands.
        idleUntil { app.mDeliveryNoteDataSource.getDeliveryNotes(jobId).isNotEmpty() }

        val note = app.mDeliveryNoteDataSource.getDeliveryNotes(jobId).single()
        assertEquals("Bob", note.name)
        // Given the note id, the query returns the packets linked to that note. Comparing as sets
        // accepts them in any order.
        assertEquals(setOf(p1, p2), app.mPacketDataSource.getAllPacketsForSummary(jobId, note.id)!!.map { it.id }.toSet())

        (activity.currentFragment as AddDeliveryNoteFragment).onOptionsItemSelected(RoboMenuItem(R.id.menuCheckList))
        val checklist = Robolectric.buildActivity(SummaryCheckListActicity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val question = row(checklist.findViewById(R.id.ryc_service), 0)
        assertEquals("Floors protected?", question.findViewById<TextView>(R.id.question).text.toString())
        question.findViewById<android.view.View>(R.id.radioyes).performClick()
        checklist.onBackPressed()
        // Going back from the checklist stores the answer. The yes answer is expected as isAllow 2
        // on the note's only checklist row.
        assertEquals(2, app.mSummaryCheckListDataSource.getAllChecklist(note.id).single().isAllow)

        // Back leaves the form for the note list, and idle() lets the list reload with the saved
        // note.
        activity.onBackPressed()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rvDeliveryNoteList)
        assertEquals(1, list.adapter!!.itemCount)
        val item = row(list, 0)
        assertEquals("Bob", item.findViewById<TextView>(R.id.tvNoteName).text.toString())
        // The row's summary button starts JobSummaryActivity. Its intent is checked, then replayed
        // to build the summary screen.
        item.findViewById<android.view.View>(R.id.ibSummary).performClick()
        val summary = shadowOf(activity).nextStartedActivity
        assertEquals(JobSummaryActivity::class.java.name, summary.component!!.className)
        val noteSummary = Robolectric.buildActivity(JobSummaryActivity::class.java, summary).setup().get()
        val html = SummaryTab.shownHtml(noteSummary)
        listOf("Bob", "Harbour Road 1", "P-1", "P-2").forEach { assertTrue("note summary lacks $it", html.contains(it)) }

        // signed by the customer, the note's saved PDF draws the signature
        SummaryTab.sign(noteSummary, R.id.btnJobSummarySignForCustomer)
        val signed = Robolectric.buildActivity(JobSummaryActivity::class.java, summary).setup().get()
        shadowOf(signed).clickMenuItem(R.id.menuSummaryPdf)
        assertEquals(1, SummaryTab.pdfImages(SummaryTab.savedFile("PDF") { PdfReader(it.path).numberOfPages > 0 }))
    }

    @Test
    fun autoGenerateMakesOneNotePerMultiAddress() {
        // a "Multiple delivery" job (job type 9): the job screen keeps it as multi-address type 2
        val jobId = DeliveryFixture.job(serviceType = 1, jobType = 9)
        DeliveryFixture.packet(jobId, "P-1")
        for (who in listOf("Ann", "Ben")) {
            app.mmultiAddressDataSource.createMultiAddress(MultiAddress().apply {
                setJobId(jobId); setAddress("$who Street"); setName(who); setEmail("$who@example.com"); setPhone("555")
            })
        }
        val activity = open(jobId)

        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // The auto-generate menu item is visible for this job, and it is fired through the toolbar
        // menu as a tap would fire it.
        assertTrue(menu.findItem(R.id.menuAutoGenerate).isVisible)
        menu.performIdentifierAction(R.id.menuAutoGenerate, 0)
        idle()

        val notes = app.mDeliveryNoteDataSource.getDeliveryNotes(jobId)
        assertEquals(setOf("Ann Street", "Ben Street"), notes.map { it.delivery_address }.toSet())
        // After generating, filteredMultiAddress returns nothing for the job, and the list shows
        // one row per generated note: 2 addresses give 2 rows.
        assertTrue(app.mmultiAddressDataSource.filteredMultiAddress(jobId).isEmpty())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvDeliveryNoteList).adapter!!.itemCount)
    }

    @Test
    fun labelScannedByTheHardwareScannerIsPutOnTheNote() {
        // Of the two packets, only the second has a scan id. The scanner input has to match that
        // id and not the visible label.
        val jobId = DeliveryFixture.job(serviceType = 1, jobType = 9)
        DeliveryFixture.packet(jobId, "P-1")
        val scanned = app.mPacketDataSource.create(com.beldator.sa.execution.db.Packet().apply {
            this.jobId = jobId; packetType = 1; label = "P-2"; name = "P-2"; quantity = 1; remoteStatus = 2; packetScanId = "SCAN-2"
        })
        val activity = open(jobId)
        val form = newNote(activity)
        // the scanner types the label into its field and ends with "done"
        val scannerIo = form.requireView().findViewById<EditText>(R.id.scannerIo)
        scannerIo.setText("SCAN-2")
        // The DONE action ends the scanner's input the way the device does, and the form then
        // looks up and selects the packet with that scan id.
        scannerIo.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        form.onOptionsItemSelected(RoboMenuItem(R.id.menuFeedbackSave))
        idleUntil { app.mDeliveryNoteDataSource.getDeliveryNotes(jobId).isNotEmpty() }

        val note = app.mDeliveryNoteDataSource.getDeliveryNotes(jobId).single()
        // Only the scanned packet is linked to the note; the other packet of the job stays off it.
        assertEquals(listOf(scanned), app.mPacketDataSource.getAllPacketsForSummary(jobId, note.id)!!.map { it.id })
    }
}

