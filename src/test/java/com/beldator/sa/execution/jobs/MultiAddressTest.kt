/*
 * Tests of MultiAddressActivity, which keeps a job's delivery addresses, and of PacketSelection,
 * which picks packets for an address. SavedJobTest provides one saved job, and packets are stored
 * straight through the packet data source. The main flow opens the job from the list, chooses
 * "Multiple delivery" and presses the button this reveals. It then fills an address and runs
 * PacketSelection from the intent the form started for a result. The choice goes back through
 * receiveResult, and the test presses add and waits for the worker's save to reach the list.
 * Assertions read addresses and packet links from the data sources.
 */
package com.beldator.sa.execution.jobs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.MultiAddressActivity
import com.beldator.sa.execution.PacketSelection
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.MultiAddress
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.jobs.JobsTestSupport.idle
import com.beldator.sa.execution.jobs.JobsTestSupport.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Delivery addresses of a job, and packets linked to one of them through PacketSelection. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MultiAddressTest : SavedJobTest() {
    /**
     * The returned id is what create gives back; tests use it to reload the packet and compare its
     * multiAddressId.
     */
    private fun packet(label: String): Long {
        val p = Packet()
        p.jobId = jobId
        p.label = label
        p.packetType = 1
        p.remoteStatus = 2
        return app.mPacketDataSource.create(p)
    }

    /** The save runs on its own worker thread and posts back to the main looper, which lists the addresses anew. */
    private fun waitForSaves(activity: MultiAddressActivity, count: Int) {
        // A save that never lands ends the loop after 20 seconds, so the test fails on the next
        // assertion instead of hanging.
        val deadline = System.currentTimeMillis() + 20_000
        // The target count is the number of adds so far: 1 after the first, 2 after the second. A
        // missing adapter counts as not there yet.
        while (activity.findViewById<RecyclerView>(R.id.listaddress).adapter?.itemCount != count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Each pass runs up to a second of main-looper work, where the worker posts its
            // result.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
    }

    @Test
    fun twoDeliveryAddressesAndPacketsLinkedToOne() {
        // Both packets exist before the job is opened, so the picker lists them.
        val p1 = packet("BOX-1")
        val p2 = packet("BOX-2")
        // the job opened from the job list; on its customer-info tab the job type "Multiple delivery"
        // shows the multi-delivery button, which opens the job's delivery addresses
        val job = JobsTestSupport.openJob(app, jobId)
        val form = job.adapter!!.customerInfoFragment.requireView()
        JobsTestSupport.select(form.findViewById(R.id.spinnerJobType), "Multiple delivery")
        val button = form.findViewById<View>(R.id.multi_dest)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val activity = JobsTestSupport.next(job, MultiAddressActivity::class.java)
        // Once the job type is chosen, the stored job already reads multiAddressType 2 by the time
        // the address screen opens.
        assertEquals(2, app.mJobDataSource.getJob(jobId)!!.multiAddressType)

        type(activity.findViewById<EditText>(R.id.txtName), "Flat Lyon")
        type(activity.findViewById<EditText>(R.id.txtDestAddress), "1 Rue de la Republique, Lyon")
        // the packet picker is opened from the form, and its choice comes back to it
        activity.findViewById<ImageView>(R.id.attachPkts).performClick()
        // Robolectric only records the started intent, so the test builds PacketSelection from
        // that intent itself.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val selection = Robolectric.buildActivity(PacketSelection::class.java, pick.intent).setup().visible().get()
        idle()
        shadowOf(selection).clickMenuItem(R.id.selectAll)
        // Here the list is laid out so its rows are bound before Done;
        // selectAllPicksPacketsNotScrolledTo leaves this out.
        JobsTestSupport.layout(selection.findViewById(R.id.packetList))
        shadowOf(selection).clickMenuItem(R.id.done)
        assertEquals(Activity.RESULT_OK, shadowOf(selection).resultCode)
        // The picker's result intent is handed to the form as onActivityResult would receive it;
        // this must come before add, so the chosen packets are saved with the first address.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(selection).resultIntent)
        activity.findViewById<Button>(R.id.add).performClick()
        waitForSaves(activity, 1)

        type(activity.findViewById<EditText>(R.id.txtName), "Office Paris")
        type(activity.findViewById<EditText>(R.id.txtDestAddress), "5 Avenue Foch, Paris")
        activity.findViewById<Button>(R.id.add).performClick()
        waitForSaves(activity, 2)

        // Names are sorted before comparing, because the order of the listed addresses is not part
        // of the check.
        val addresses = app.mmultiAddressDataSource.allMultiAddresss(jobId)
        assertEquals(listOf("Flat Lyon", "Office Paris"), addresses.map { it.name }.sorted())
        val lyon = addresses.single { it.name == "Flat Lyon" }
        // Both packets carry the first address's id, so the second add, made without a pick,
        // linked none.
        assertEquals(lyon.id, app.mPacketDataSource.getPacket(p1)!!.multiAddressId)
        assertEquals(lyon.id, app.mPacketDataSource.getPacket(p2)!!.multiAddressId)
        // Every packet returned for the job carries the first address's id, so none moved to the
        // second address.
        assertTrue(app.mPacketDataSource.getAvailablePackets(jobId, null)!!.all { it.multiAddressId == lyon.id })
    }

    @Test
    fun selectAllPicksPacketsNotScrolledTo() {
        // Forty packets, and the picker's list is never laid out, so the result must include ids
        // of rows that were never bound.
        val ids = (1..40).map { packet("CRATE-$it") }
        val job = JobsTestSupport.openJob(app, jobId)
        val form = job.adapter!!.customerInfoFragment.requireView()
        JobsTestSupport.select(form.findViewById(R.id.spinnerJobType), "Multiple delivery")
        form.findViewById<View>(R.id.multi_dest).performClick()
        val activity = JobsTestSupport.next(job, MultiAddressActivity::class.java)
        activity.findViewById<ImageView>(R.id.attachPkts).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val selection = Robolectric.buildActivity(PacketSelection::class.java, pick.intent).setup().visible().get()
        idle()
        // "Select all", then "Done" at once, without scrolling through the list
        shadowOf(selection).clickMenuItem(R.id.selectAll)
        shadowOf(selection).clickMenuItem(R.id.done)
        // Both sides are sorted, because the order of ids in the extra is not checked.
        assertEquals(ids.sorted(), shadowOf(selection).resultIntent.getLongArrayExtra(PacketSelection.SELECTED_PACKET_IDS)!!.sorted())
    }

    /** "Delete both" keeps an address whose packet is loaded (that packet can't be deleted), so the packet keeps its address. */
    @Test
    fun deleteBothKeepsTheAddressOfALoadedPacket() {
        // The address and a loaded packet linked to it are created directly, without the screens.
        val lyon = app.mmultiAddressDataSource.createMultiAddress(MultiAddress().apply { jobId = this@MultiAddressTest.jobId; name = "Flat Lyon"; address = "1 Rue de la Republique, Lyon" })
        val loaded = app.mPacketDataSource.create(Packet().apply { jobId = this@MultiAddressTest.jobId; label = "BOX-1"; packetType = 1; remoteStatus = 2; isLoad = 1; multiAddressId = lyon })
        // The screen gets the job id in the "id" extra and is set up without being made visible;
        // the menu item is tapped directly.
        val activity = Robolectric.buildActivity(MultiAddressActivity::class.java, Intent().putExtra("id", jobId)).setup().get()
        shadowOf(activity).clickMenuItem(R.id.deleteAll)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idle runs the first dialog's handler, so the next dialog exists before getLatestDialog
        // is called again.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the second confirmation, idle runs the delete before the data is read.
        idle()
        // Only the address of the loaded packet is left for the job.
        assertEquals(listOf(lyon), app.mmultiAddressDataSource.allMultiAddresss(jobId).map { it.id })
        assertEquals(lyon, app.mPacketDataSource.getPacket(loaded)!!.multiAddressId)
    }
}
