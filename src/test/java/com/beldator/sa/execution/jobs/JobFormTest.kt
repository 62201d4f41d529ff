/*
 * Robolectric tests of the job form that SurveyActivity shows on its customer-info tab. The looper
 * is paused, so every posted step runs only when a helper calls idle(). Each test logs in through
 * JobsTestSupport in setUp and opens SurveyActivity the way the job list does. It then fills or
 * changes the form, taps the save menu item, and checks the stored job and, for a new job, the row
 * that comes back on the list.
 */
package com.beldator.sa.execution.jobs

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.jobs.JobsTestSupport.idle
import com.beldator.sa.execution.jobs.JobsTestSupport.select
import com.beldator.sa.execution.jobs.JobsTestSupport.type
import com.beldator.sa.execution.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** The job screen: a job is created, found again, edited, and refused with a required field empty. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class JobFormTest {
    /**
     * Set again in setUp before each test; the helpers and the assertions all read the same app
     * and its data sources.
     */
    private lateinit var app: SurveyApp

    @Before
    fun setUp() {
        // Must run before any activity is built, because the screens read the permissions and the
        // login preferences it stores.
        app = JobsTestSupport.loggedIn()
    }

    /** The job list's add button starts SurveyActivity without extras; a row passes the job's ids. */
    private fun open(jobId: Long): SurveyActivity = JobsTestSupport.openJob(app, jobId)

    /**
     * The adapter and its fragment exist only once the activity has been set up and shown; !!
     * makes a missing adapter fail the test.
     */
    private fun form(activity: SurveyActivity): View = activity.adapter!!.customerInfoFragment.requireView()

    /**
     * Every field a new job needs is filled, and only the name comes from the caller, so passing
     * an empty name leaves it as the one gap in an otherwise complete form.
     */
    private fun fillNewJob(v: View, name: String) {
        // Entries are chosen by label, ignoring case; select throws NoSuchElementException if no
        // entry matches, and it idles after each choice.
        select(v.findViewById(R.id.spinnerServiceType), "Local Moving")
        select(v.findViewById(R.id.spinnerJobType), "Local")
        select(v.findViewById(R.id.spinnerTransportMode), "Road")
        type(v.findViewById<AutoCompleteTextView>(R.id.txtInvdlName), name)
        type(v.findViewById<EditText>(R.id.txtInvdlMobile), "0151000000")
        type(v.findViewById<AutoCompleteTextView>(R.id.txtOriginCity), "Hamburg")
        type(v.findViewById<AutoCompleteTextView>(R.id.txtOriginCountry), "Germany")
        type(v.findViewById<AutoCompleteTextView>(R.id.txtDestCity), "Lyon")
        type(v.findViewById<AutoCompleteTextView>(R.id.txtDestCountry), "France")
        // The date buttons get their text directly, not through a picker; the saved job's start
        // and end dates are later compared with these exact strings.
        v.findViewById<DateButton>(R.id.btnSurveyDate).text = "01/03/2027"
        v.findViewById<DateButton>(R.id.btnSurveyTime).text = "05/03/2027"
        type(v.findViewById<EditText>(R.id.edtJobRemarks), "Fragile piano")
    }

    private fun save(activity: SurveyActivity) {
        // The tap runs the activity's options-item handler; idle then runs whatever the save
        // posted to the main looper before the assertions read it.
        shadowOf(activity).clickMenuItem(R.id.menuSave)
        idle()
    }

    @Test
    fun newJobIsSavedAndFoundInTheJobList() {
        // A jobId of -1 makes openJob press the list's add button instead of tapping a row.
        val activity = open(-1)
        fillNewJob(form(activity), "Ada Lovelace")
        save(activity)

        // current_job_id stays -1 until a save succeeds, so a positive value shows that a job row
        // was written.
        assertTrue(activity.current_job_id > 0)
        // back on the job list, the new job's row shows its customer
        val list = JobsTestSupport.rows(JobsTestSupport.jobList(app).get())
        // Exactly one row is expected, because setUp stores no jobs and this test saved one.
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.widget.TextView>(R.id.txtCustName).text.contains("Ada Lovelace"))
        val saved = app.mJobDataSource.getJob(activity.current_job_id)!!
        assertEquals("Ada Lovelace", saved.jobCustomerMapping!!.customer!!.name)
        assertEquals("Hamburg", saved.jobEnquiry!!.originAddress!!.city)
        assertEquals("Lyon", saved.jobEnquiry!!.destAddress!!.city)
        assertEquals("01/03/2027", saved.job_start_date)
        assertEquals("05/03/2027", saved.job_end_date)
        // The job type is stored as an integer, so the expected value comes from the same label
        // through Utils.getJobTypeInt.
        assertEquals(Utils.getJobTypeInt(app, "Local"), saved.jobEnquiry!!.job_type)
    }

    /** A search finds a job that lies past the list's first page of a hundred jobs. */
    @Test
    fun searchFindsAJobPastTheFirstHundred() {
        // A hundred jobs fill the first page, so the 101st job, with the searched name, lies
        // beyond it.
        repeat(100) { JobsTestSupport.savedJob(app) }
        JobsTestSupport.savedJob(app, name = "Grace Hopper")
        val home = JobsTestSupport.jobList(app).get()
        type(home.surveyListFragment.requireView().findViewById<EditText>(R.id.edtSearchJob), "Grace")
        val list = JobsTestSupport.rows(home)
        // A count of 1 shows the filter narrowed 101 jobs down to the one whose name matches.
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.widget.TextView>(R.id.txtCustName).text.contains("Grace Hopper"))
    }

    @Test
    fun editedJobKeepsTheChange() {
        // savedJob stores the default customer name, which the form must show when the job is
        // opened.
        val jobId = JobsTestSupport.savedJob(app).id
        val activity = open(jobId)
        val v = form(activity)
        assertEquals("Ada Lovelace", v.findViewById<AutoCompleteTextView>(R.id.txtInvdlName).text.toString())
        select(v.findViewById(R.id.spinnerServiceType), "Local Moving")
        type(v.findViewById<AutoCompleteTextView>(R.id.txtDestCity), "Marseille")
        save(activity)

        // The job is read back from the data source, so the check is on what was stored and not on
        // the form.
        assertEquals("Marseille", app.mJobDataSource.getJob(jobId)!!.jobEnquiry!!.destAddress!!.city)
    }

    @Test
    fun saveIsRefusedWithoutTheCustomerName() {
        val activity = open(-1)
        fillNewJob(form(activity), "")
        save(activity)

        // The id is still the -1 the screen was opened with, so the save did not go through.
        assertEquals(-1L, activity.current_job_id)
        // getAllJobs fills the given list; an empty list shows no job row was written at all.
        val jobs = ArrayList<com.beldator.sa.execution.db.Job>()
        app.mJobDataSource.getAllJobs(jobs)
        assertTrue(jobs.isEmpty())
        // No job object was built on the activity either.
        assertNull(activity.job)
    }
}
