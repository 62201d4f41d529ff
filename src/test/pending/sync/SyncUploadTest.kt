package com.beldator.sa.execution.sync

import android.os.Looper
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.server.ServerSettings
import com.beldator.sa.execution.utils.SynchroniseJobDetails
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Upload a job with its packets (sync type 0), then the packets alone (type 3), to the company server replacement. */
@RunWith(RobolectricTestRunner::class)
class SyncUploadTest {
    private val app get() = RuntimeEnvironment.getApplication() as SurveyApp
    private lateinit var server: com.beldator.sa.stubserver.StubServer

    @Before
    fun behindTheLicence() {
        server = ServerSettings.pointAppAt(app)
        app.getSharedPreferences("com.beldator.sa.execution.SharedPref", 0).edit()
                .putBoolean("logged_in", true).putInt("ApplicationMode", 1).commit()
    }

    private fun waitForServer(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (server.company().jobs().size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun jobWithPacketsThenPacketsOnlyReachTheServer() {
        val before = server.company().jobs().size
        val jobId = app.mJobDataSource.createJob(Job().apply { jobOrderId = "7001" })
        app.mPacketDataSource.createPacket(Packet().apply { this.jobId = jobId; description = "Books" })

        SynchroniseJobDetails(jobId, app).syncDetails(0)
        waitForServer(before + 1)
        val held = server.company().jobs().last()
        assertEquals(1, held.getAsJsonObject("MobileJobDetails").getAsJsonArray("ItemClassList").size())

        app.mPacketDataSource.createPacket(Packet().apply { this.jobId = jobId; description = "Lamp" })
        SynchroniseJobDetails(jobId, app).syncDetails(3)
        waitForServer(before + 1)
        assertEquals(2, server.company().jobs().last().getAsJsonObject("MobileJobDetails").getAsJsonArray("ItemClassList").size())
    }
}
