package com.beldator.sa.execution.jobs

import android.Manifest
import android.content.Context
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.preference.PreferenceManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.adapter.SurveyDBadapter
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowEnvironment
import org.junit.Before

/**
 * Tests start behind the licence check: they store what a granted licence and a stand-alone login
 * would have stored (the user row, logged_in, the application mode with its seeded data), and
 * grant the permissions the job screens ask for.
 */
object JobsTestSupport {

    fun loggedIn(): SurveyApp {
        val app = RuntimeEnvironment.getApplication() as SurveyApp
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS
        )
        app.mUserDataSource.createUser(
            "Sam Surveyor", "1", "0123456789", "sam@movers.test", "Movers Ltd", "Surveyor",
            "Hamburg", "Germany", null, null, "secret", "LIC-1", 1, null, 1
        )
        app.setApplicationMode(0)
        app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE).edit()
            .putBoolean("logged_in", true).putString("userEmail", "sam@movers.test")
            .putBoolean("com.beldator.sa.survey.PopulateDefaultData", false)
            .putInt("com.beldator.sa.survey.ApplicationMode", 0)
            .commit()
        return app
    }

    /** A saved job with a customer, origin and destination, as the job screen stores it. */
    fun savedJob(app: SurveyApp, start: String = "01/03/2027", end: String = "05/03/2027", name: String = "Ada Lovelace"): Job {
        val job = Job()
        job.job_start_date = start
        job.job_end_date = end
        job.status = 3
        job.transport_mode = 1
        val enquiry = com.beldator.sa.execution.db.JobEnquiry()
        // a local move by road of household goods, as the job form stores it
        enquiry.goods_type = "Household"; enquiry.service_type = 6; enquiry.job_type = 2; enquiry.transport_type = 1
        val origin = com.beldator.sa.execution.db.JobAddress()
        origin.city = "Hamburg"; origin.country = "Germany"
        val dest = com.beldator.sa.execution.db.JobAddress()
        dest.city = "Lyon"; dest.country = "France"
        val saved = app.mJobDataSource.createOrUpdateJob(job, enquiry, origin, dest)!!
        val customer = com.beldator.sa.execution.db.JobCustomer()
        customer.name = name; customer.mobileNumber = "0151000000"
        customer.id = 0; customer.address = com.beldator.sa.execution.db.JobAddress()
        val none = { com.beldator.sa.execution.db.JobCustomer().apply { id = -1 } }
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(saved, customer, none(), none())
        return app.mJobDataSource.getJob(saved.id)!!
    }

    /** The home screen with its job list, as a granted login shows it; its rows loaded. */
    fun jobList(app: SurveyApp): org.robolectric.android.controller.ActivityController<HomeActivity> {
        ShadowEnvironment.addExternalDir(java.nio.file.Files.createTempDirectory("storage").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("com.beldator.sa.survey.IsBackupServiceStarted", true).commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible()
        idle()
        return home
    }

    /** The job list's rows, once the list has paged them in. */
    fun rows(home: HomeActivity, atLeast: Int = 1): RecyclerView {
        val list = home.surveyListFragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewJob)
        val deadline = System.currentTimeMillis() + 20_000
        do {
            Thread.sleep(20); idle(); layout(list)
        } while ((list.adapter?.itemCount ?: 0) < atLeast && System.currentTimeMillis() < deadline)
        return list
    }

    /**
     * SurveyActivity as the job list starts it: from its add button for a new job (-1), else by
     * tapping the job's row (the row passes the job's id, survey id and transport mode).
     */
    fun openJob(app: SurveyApp, jobId: Long): SurveyActivity {
        val home = jobList(app).get()
        if (jobId > 0) {
            val list = rows(home)
            val position = (list.adapter as SurveyDBadapter).snapshot().indexOfFirst { it?.id == jobId }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        } else {
            home.surveyListFragment.requireView().findViewById<View>(R.id.fabAddJob).performClick()
        }
        idle()
        return next(home, SurveyActivity::class.java)
    }

    /**
     * The tasks tab of the job's screen: the bottom tab [tab] chosen and its add button pressed;
     * returns the add screen it starts (BottomTabActivityTask), shown as Android would show it.
     */
    fun addFromTasksTab(app: SurveyApp, jobId: Long, tab: Int): com.beldator.sa.execution.BottomTabActivityTask {
        val job = openJob(app, jobId)
        val tasks = job.adapter!!.mTaskFragment.requireView()
        tasks.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(
            com.beldator.sa.execution.R.id.navigation).selectedItemId = tab
        tasks.findViewById<android.view.View>(com.beldator.sa.execution.R.id.btnAddTask).performClick()
        return next(job, com.beldator.sa.execution.BottomTabActivityTask::class.java)
    }

    /** The screen that a tasks-tab activity shows. */
    fun shown(activity: com.beldator.sa.execution.BottomTabActivityTask): androidx.fragment.app.Fragment =
        activity.supportFragmentManager.findFragmentById(com.beldator.sa.execution.R.id.fragment_container)!!

    /** The activity that [from] started last, built and shown as Android would. */
    fun <T : android.app.Activity> next(from: android.app.Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, intent.component!!.className)
        val started = org.robolectric.Robolectric.buildActivity(cls, intent).setup().visible().get()
        idle()
        return started
    }

    fun idle() {
        // a few frames pass, so that laid-out spinners report their selection
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** Lays a list out, so that its rows are bound as on a screen. */
    fun layout(view: android.view.View) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, 4000)
        idle()
    }

    /** Chooses the entry [label] of a form's spinner, as a user picks it from its list. */
    fun select(spinner: android.widget.Spinner, label: String) {
        val adapter = spinner.adapter
        spinner.setSelection((0 until adapter.count).first { adapter.getItem(it).toString().equals(label, true) })
        idle()
    }

    fun type(view: TextView, text: String) {
        view.requestFocus()
        view.setText(text)
    }
}

/** A test behind the login with one saved job ([JobsTestSupport.savedJob]). */
abstract class SavedJobTest {
    protected lateinit var app: SurveyApp
    protected var jobId = -1L

    @Before
    fun setUp() {
        app = JobsTestSupport.loggedIn()
        jobId = JobsTestSupport.savedJob(app).id
    }
}
