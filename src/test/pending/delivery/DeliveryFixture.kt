// Pending: moves to src/test/java/com/beldator/sa/execution/delivery/ once SurveyApp, the data
// sources and these screens are in the build (app/compile-excludes.txt). Not compiled here.
package com.beldator.sa.execution.delivery

import android.content.Context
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

    fun grantedLogin() {
        app.mUserDataSource.createUser("Tester", "1", "5550100", "tester@example.com", "Movers", "Supervisor",
                "City", "Country", null, null, null, "LIC", 1, null, 1)
        app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE).edit()
                .putBoolean("logged_in", true).commit()
        app.setApplicationMode(0)
    }

    fun job(serviceType: Int = 6): Long {
        app.mGoodsTypeDataSource.createGoodsType(GoodsType(1, 1, "Household"))
        val enquiry = JobEnquiry()
        enquiry.goods_type = "Household"
        enquiry.transport_type = 1
        enquiry.service_type = serviceType
        enquiry.job_type = 1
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
    fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 10000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
