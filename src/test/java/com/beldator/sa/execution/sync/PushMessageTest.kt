package com.beldator.sa.execution.sync

import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Task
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

    /** Sends the job to the server, deletes it here and imports it again through the server's push message. */
    private fun sentDeletedAndImported(jobId: Long, orderId: Int): List<Packet> {
        SynchroniseJobDetails(jobId, SyncFixture.screen()).syncDetails(0)
        // held by the server, and its answer handled here (the sync flag) before the job is deleted
        SyncFixture.waitUntil("job upload") {
            SyncFixture.heldJob(server, orderId) != null && PacketsFixture.prefs.contains("com.beldator.sa.execution.IsJobSyncWithID:$jobId")
        }
        app.mJobDataSource.deleteSurvey(app.mJobDataSource.getJob(jobId)!!)
        assertEquals(0, SyncFixture.localJobsWithOrderId(orderId).size)

        messaging().onMessageReceived(RemoteMessage.Builder("server").addData("JobID", "$orderId").addData("EmpID", "4").build())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // the user taps it
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()

        fun imported() = SyncFixture.localJobsWithOrderId(orderId).flatMap { app.mPacketDataSource.getAllPacket(it.id) ?: emptyList() }
        SyncFixture.waitUntil("job import") { imported().isNotEmpty() }
        assertEquals(1, SyncFixture.localJobsWithOrderId(orderId).size)
        home.finish()
        return imported()
    }

    @Test
    fun pushMessageForAJobImportsItFromTheServer() {
        // the server holds job 7101 with a packet (sent from here, then deleted here)
        val jobId = SyncFixture.job(7101)
        PacketsFixture.packet(jobId, 1, "Books")
        assertEquals(listOf("Books"), sentDeletedAndImported(jobId, 7101).map { it.name })
    }

    /** The imported job's task and manpower keep all their dates, and its packet the manpower who packed it. */
    @Test
    fun importedJobKeepsItsDatesAndPackers() {
        val jobId = SyncFixture.job(7102)
        val dates = "01/03/2027,02/03/2027,"
        app.mTaskDataSource.createTask(Task().apply { this.jobId = jobId; survey_id = jobId; taskType = 1; executionDate = dates })
        val packer = app.mManPowerDataSource.createManPower(Manpower().apply { this.jobId = jobId; name = "Ann"; mobileNo = "5550100"; date = dates })
        val packetId = PacketsFixture.packet(jobId, 1, "Books")
        app.mPacketDataSource.update(app.mPacketDataSource.getPacket(packetId)!!.apply { packedBy = "$packer," })

        val packet = sentDeletedAndImported(jobId, 7102).single()
        val job = SyncFixture.localJobsWithOrderId(7102).single()
        assertEquals(dates, app.mTaskDataSource.getAllTasks(job.id)!!.single().executionDate)
        val manpower = app.mManPowerDataSource.getAllManpower(job.id).single()
        assertEquals(dates, manpower.date)
        assertEquals("${manpower.id},", packet.packedBy)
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
