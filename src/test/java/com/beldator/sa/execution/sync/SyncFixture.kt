package com.beldator.sa.execution.sync

import android.Manifest
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.ComponentName
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.appcompat.app.AppCompatActivity
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.server.ServerSettings
import com.beldator.sa.stubserver.StubServer
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowLooper
import java.nio.file.Files

/**
 * What a granted licence and login in connected mode leave behind (user row, logged_in,
 * ApplicationMode 1, ServerAddress/WCFname naming the company server's replacement), jobs as an
 * import from the server leaves them (with an order id), and the waits for the app's background work.
 */
object SyncFixture {
    val app get() = PacketsFixture.app

    /** [grant]: the location and storage permissions the user grants on the first start. */
    fun connectedLogin(grant: Boolean = true): StubServer {
        PacketsFixture.grantedLogin()
        PacketsFixture.prefs.edit().putInt("com.beldator.sa.survey.ApplicationMode", 1).commit()
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // the device's shared storage (HomeActivity moves its old folder into the media dir)
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString())
        return ServerSettings.pointAppAt(app)
    }

    /** A job with the server's order id, as the job screens save it. */
    fun job(orderId: Int): Long {
        app.mGoodsTypeDataSource.createGoodsType(GoodsType(1, 1, "Household"))
        val job = Job().apply { status = 1; jobOrderId = orderId.toString() }
        val enquiry = JobEnquiry().apply { goods_type = "Household"; transport_type = 1; service_type = 6; job_type = 1 }
        val saved = app.mJobDataSource.createOrUpdateJob(job, enquiry, JobAddress(), JobAddress())!!
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(saved,
                JobCustomer().apply { id = 0; name = "Customer"; address = JobAddress() },
                JobCustomer().apply { id = -1 }, JobCustomer().apply { id = -1 })
        return saved.id
    }

    /** A screen to run SynchroniseJobDetails on (the job screen's sync menus run it). */
    fun screen(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The job screen (SurveyActivity) for this job, joined as PacketsFixture.packetTab joins it;
     * needs the permissions not granted yet.
     */
    fun jobScreen(jobId: Long): SurveyActivity = PacketsFixture.packetTab(jobId).first.get()

    fun localJobsWithOrderId(orderId: Int): List<Job> =
            ArrayList<Job>().also { app.mJobDataSource.getAllJobs(it, null, null) }.filter { it.jobOrderId == orderId.toString() }

    fun heldJob(server: StubServer, orderId: Int): JsonObject? = server.company().jobs()
            .map { it.getAsJsonObject("MobileJobDetails") }.lastOrNull { it.get("JobOrderId")?.asInt == orderId }

    /** Lets the app's background requests and their main-thread callbacks run until [done]. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for: $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Runs the work the app enqueued to its JobIntentServices, as the system's job scheduler would. */
    fun runEnqueuedWork() {
        val work = ArrayList(EnqueuedWork.items)
        EnqueuedWork.items.clear()
        val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        handle.isAccessible = true
        for ((component, intent) in work) {
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(component.className) as Class<out Service>).create().get()
            handle.invoke(service, intent)
        }
    }
}

/** The job scheduler, keeping the work each JobIntentService.enqueueWork hands it. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class EnqueuedWork : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        items.add(job.service to work.intent)
        return super.enqueue(job, work)
    }

    companion object {
        val items = mutableListOf<Pair<ComponentName, Intent>>()
    }
}
