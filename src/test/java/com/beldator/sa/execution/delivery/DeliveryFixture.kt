package com.beldator.sa.execution.delivery

import android.app.Activity
import com.beldator.sa.execution.summary.SummaryTab
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Packet
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** What a granted licence and a stand-alone login leave behind, and a job saved on the job screen. */
object DeliveryFixture {

    val app: SurveyApp get() = RuntimeEnvironment.getApplication() as SurveyApp

    fun grantedLogin() = SummaryTab.grantedLogin()

    /** Opens the screen behind the tile [summaryType] of the job's summary tab. */
    fun <T : Activity> open(jobId: Long, summaryType: String, cls: Class<T>): T = SummaryTab.open(jobId, summaryType, cls)

    fun job(serviceType: Int = 6, jobType: Int = 1): Long {
        app.mGoodsTypeDataSource.createGoodsType(GoodsType(1, 1, "Household"))
        val enquiry = JobEnquiry()
        enquiry.goods_type = "Household"
        enquiry.transport_type = 1
        enquiry.service_type = serviceType
        enquiry.job_type = jobType
        val saved = app.mJobDataSource.createOrUpdateJob(Job().apply { status = 1 }, enquiry, JobAddress(), JobAddress())!!
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(saved,
                JobCustomer().apply { id = 0; name = "Customer"; address = JobAddress() },
                JobCustomer().apply { id = -1 }, JobCustomer().apply { id = -1 })
        return saved.id
    }

    /** An available packet (type 1), as the packet screen stores it. */
    fun packet(jobId: Long, label: String): Long = app.mPacketDataSource.create(Packet().apply {
        this.jobId = jobId; packetType = 1; this.label = label; name = label; quantity = 1; remoteStatus = 2
    })

    fun idle() = ShadowLooper.idleMainLooper()

    /** Runs the main looper until [done] holds, for work a background executor posts back. */
    fun idleUntil(done: () -> Boolean) = SummaryTab.waitFor(done)

    fun row(list: RecyclerView, position: Int): View = SummaryTab.row(list, position)
}
