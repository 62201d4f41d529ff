/*
 * Sends jobs from the job screen's sync menus to the stub company server, then reads back the JSON
 * the server holds. Each test first waits for the preference IsJobSyncWithID:<jobId>, which
 * appears once the server's answer has been handled, and only then checks what is held. Photos and
 * signatures travel separately through JobIntentService work queued after the job upload. That
 * work is captured by the EnqueuedWork shadow and run by runEnqueuedWork, which must come after
 * that wait.
 */
package com.beldator.sa.execution.sync

import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Insurance
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.sync.SyncFixture.app
import com.beldator.sa.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Locale

/** The job screen's sync menus send a job to the company server, its packets, photos and signatures. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EnqueuedWork::class])
class SyncUploadTest {
    private lateinit var server: StubServer

    @Before
    fun behindTheLicence() {
        // Permissions stay ungranted because jobScreen joins the job screen in the state that
        // expects them not granted yet.
        server = SyncFixture.connectedLogin(grant = false)
    }

    /**
     * Packet list of the last held job with this order id; null when the server holds no such job.
     */
    private fun heldPackets(orderId: Int) = SyncFixture.heldJob(server, orderId)?.getAsJsonArray("ItemClassList")

    @Test
    fun jobWithPacketsThenPacketsOnlyReachTheServer() {
        val jobId = SyncFixture.job(7001)
        PacketsFixture.packet(jobId, 1, "Books")
        val screen = SyncFixture.jobScreen(jobId)

        PacketsFixture.menu(screen, R.id.menuSync)
        val synced = "com.beldator.sa.execution.IsJobSyncWithID:$jobId"
        SyncFixture.waitUntil("job upload") { PacketsFixture.prefs.contains(synced) }
        assertTrue(PacketsFixture.prefs.getBoolean(synced, false))
        assertEquals(1, heldPackets(7001)!!.size())

        // packets only (sync type 3), offered once the job is synced: the same job gets the new one
        PacketsFixture.packet(jobId, 1, "Lamp")
        PacketsFixture.menu(screen, R.id.menuSyncPacking)
        // Waits until every local packet, old and new, is marked as synced.
        SyncFixture.waitUntil("packet upload") { app.mPacketDataSource.getAllPacket(jobId)!!.all { it.isSynched == 1 } }
        assertEquals(2, heldPackets(7001)!!.size())
        // A count of one shows the packets-only sync updated the existing job instead of sending a
        // second one.
        assertEquals(1, server.company().jobs().count { it.getAsJsonObject("MobileJobDetails").get("JobOrderId").asInt == 7001 })
    }

    /** Where the decimal mark is a comma, a job with transport insurance reaches the server with its premium. */
    @Test
    fun jobWithInsuranceReachesTheServerWithACommaDecimalMark() {
        val jobId = SyncFixture.job(7003)
        // Declared 100 at 1.234 percent; the assertion below accepts an Amount only within 0.001
        // of 1.23.
        app.mInsurance.createOrUpdateTransport(Insurance(declared = 100.0, percent = 1.234, jobId = jobId))
        val screen = SyncFixture.jobScreen(jobId)
        val locale = Locale.getDefault()
        // Set before the menu so the upload is built under a comma decimal mark; the finally block
        // restores the default even if the wait times out.
        Locale.setDefault(Locale.GERMANY)
        try {
            PacketsFixture.menu(screen, R.id.menuSync)
            SyncFixture.waitUntil("job upload") { PacketsFixture.prefs.contains("com.beldator.sa.execution.IsJobSyncWithID:$jobId") }
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals(1.23, SyncFixture.heldJob(server, 7003)!!.getAsJsonArray("InsuranceList")[0].asJsonObject.get("Amount").asDouble, 0.001)
    }

    @Test
    fun packetPhotoAndJobSignatureAreUploadedAfterTheJob() {
        val jobId = SyncFixture.job(7002)
        val packetId = PacketsFixture.packet(jobId, 1, "Books")
        // Each file gets distinct content so the stored uploads can be matched to their source by
        // reading them back.
        val photo = File(app.filesDir, "packet7002.jpg").apply { writeText("PHOTO-7002") }
        app.mPhotoDataSource.createPhoto(Photo().apply {
            photo_item_id = packetId; type = Photo.PACKET; photo_abs_name = photo.path; photo_thumbnail = photo.path
        })
        val sign = File(app.filesDir, "20261217_101500.png").apply { writeText("SIGN-7002") }
        app.mJobDataSource.saveSign(jobId, sign.path, "com.beldator.sa.survey.CustomerSummarySignatureJob")

        PacketsFixture.menu(SyncFixture.jobScreen(jobId), R.id.menuSync)
        SyncFixture.waitUntil("job upload") { PacketsFixture.prefs.contains("com.beldator.sa.execution.IsJobSyncWithID:$jobId") }
        // Runs the upload work queued during the job sync; without this call nothing reaches
        // uploads().
        SyncFixture.runEnqueuedWork() // ImageUploadService

        val stored = server.company().uploads().filter { it.get("JobOrderID")?.asString == "7002" }
        // StoredPath names a file the test can read, so the set compares the stored contents.
        assertEquals(setOf("PHOTO-7002", "SIGN-7002"), stored.map { File(it.get("StoredPath").asString).readText() }.toSet())
        // Exactly one upload must carry Type "1", and its PacketId must be the packet the photo
        // belongs to.
        assertEquals("$packetId", stored.single { it.has("Type") && it.get("Type").asString == "1" }.get("PacketId").asString)
    }
}
