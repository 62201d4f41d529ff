package com.beldator.sa.execution.jobs

import android.Manifest
import android.content.Context
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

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
            Manifest.permission.CAMERA
        )
        app.mUserDataSource.createUser(
            "Sam Surveyor", "1", "0123456789", "sam@movers.test", "Movers Ltd", "Surveyor",
            "Hamburg", "Germany", null, null, "secret", "LIC-1", 1, null, 1
        )
        app.setApplicationMode(0)
        app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE).edit()
            .putBoolean("logged_in", true)
            .putInt("com.beldator.sa.survey.ApplicationMode", 0)
            .commit()
        return app
    }

    /** A saved job with a customer, origin and destination, as the job screen stores it. */
    fun savedJob(app: SurveyApp, start: String = "01/03/2027", end: String = "05/03/2027"): Job {
        val job = Job()
        job.job_start_date = start
        job.job_end_date = end
        job.status = 0
        val enquiry = com.beldator.sa.execution.db.JobEnquiry()
        val origin = com.beldator.sa.execution.db.JobAddress()
        origin.city = "Hamburg"; origin.country = "Germany"
        val dest = com.beldator.sa.execution.db.JobAddress()
        dest.city = "Lyon"; dest.country = "France"
        val saved = app.mJobDataSource.createOrUpdateJob(job, enquiry, origin, dest)!!
        val customer = com.beldator.sa.execution.db.JobCustomer()
        customer.name = "Ada Lovelace"; customer.mobileNumber = "0151000000"
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(saved, customer, null, null)
        return app.mJobDataSource.getJob(saved.id)!!
    }

    fun idle() {
        ShadowLooper.idleMainLooper()
    }

    fun type(view: TextView, text: String) {
        view.requestFocus()
        view.setText(text)
    }
}
