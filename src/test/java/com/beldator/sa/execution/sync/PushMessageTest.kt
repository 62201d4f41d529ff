package com.beldator.sa.execution.sync

import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.firebase.QMFirebaseMessagingService
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.sync.SyncFixture.app
import com.beldator.sa.execution.utils.SynchroniseJobDetails
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.stubserver.StubServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push messages: a job sent to this device is fetched from the company server; a new polling interval
 * starts position updates to it; a new token is registered there.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private lateinit var server: StubServer

    @Before
    fun behindTheLicence() {
        server = SyncFixture.connectedLogin()
    }

    private fun messaging() = Robolectric.buildService(QMFirebaseMessagingService::class.java).create().get()

    @Test
    fun pushMessageForAJobImportsItFromTheServer() {
        // the server holds job 7101 with a packet (sent from here, then deleted here)
        val jobId = SyncFixture.job(7101)
        PacketsFixture.packet(jobId, 1, "Books")
        SynchroniseJobDetails(jobId, SyncFixture.screen()).syncDetails(0)
        // held by the server, and its answer handled here (the sync flag) before the job is deleted
        SyncFixture.waitUntil("job upload") {
            SyncFixture.heldJob(server, 7101) != null && PacketsFixture.prefs.contains("com.beldator.sa.execution.IsJobSyncWithID:$jobId")
        }
        app.mJobDataSource.deleteSurvey(app.mJobDataSource.getJob(jobId)!!)
        assertEquals(0, SyncFixture.localJobsWithOrderId(7101).size)

        messaging().onMessageReceived(RemoteMessage.Builder("server").addData("JobID", "7101").addData("EmpID", "4").build())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // the user taps it
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()

        fun imported() = SyncFixture.localJobsWithOrderId(7101).flatMap { app.mPacketDataSource.getAllPacket(it.id) ?: emptyList() }
        SyncFixture.waitUntil("job import") { imported().isNotEmpty() }
        assertEquals(1, SyncFixture.localJobsWithOrderId(7101).size)
        assertEquals(listOf("Books"), imported().map { it.name })
        home.finish()
    }

    @Test
    fun surveyTimeFrameMessageSendsThePositionToTheServer() {
        messaging().onMessageReceived(RemoteMessage.Builder("server").addData("SurveyTimeFrameInMinute", "5").build())
        // the device gets a fix
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.21; longitude = 16.37 }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        val device = Utils.getDeviceID(app)
        SyncFixture.waitUntil("position update") {
            server.company().positions().any { it.get("MobDeviceId").asString == device && it.get("Latitude").asDouble == 48.21 }
        }
    }

    @Test
    fun newDeviceTokenIsRegisteredAtTheServer() {
        messaging().onNewToken("token-sync-1")
        SyncFixture.waitUntil("token registration") {
            PacketsFixture.prefs.getString("com.beldator.sa.survey.FirebaseToken", null) == "token-sync-1"
        }
        assertEquals("token-sync-1", server.company().device(Utils.getDeviceID(app))!!.get("MobRegId").asString)
    }
}
