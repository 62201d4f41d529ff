package com.beldator.sa.execution.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.view.KeyCharacterMap
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.firebase.FirebaseDatabaseUtils
import com.beldator.sa.execution.fragments.settings.AssignFragment
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.nio.file.Files
import androidx.startup.InitializationProvider
import org.robolectric.shadows.ShadowEnvironment

/** Jobs that pass through the stand-ins: the scan overlay's circular reveal, the realtime database's assign chat. */
@RunWith(RobolectricTestRunner::class)
class StandInJobsTest {

    private var jobId = 0L

    @Before
    fun loggedInWithAJob() {
        // as StartUpTest: a device's shared storage, and the start-up provider Android creates with the process
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString())
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.beldator.sa.execution.androidx-startup")
        PacketsFixture.grantedLogin()
        jobId = PacketsFixture.job()
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** A packet's scan button with a hardware scanner attached reveals the scan overlay; its close button hides it. */
    @Test
    fun scannerOverlayOpensAndClosesWithTheReveal() {
        PacketsFixture.packet(jobId, 1, "1")
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        val survey = tab.get()
        val overlay = survey.findViewById<View>(R.id.reveal_frame_scan)
        assertEquals(View.INVISIBLE, overlay.visibility)
        val list = packets.requireView().findViewById<RecyclerView>(R.id.listItemsAndPackets)
        PacketsFixture.tapRow(list, 0)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.imgButtonScan).performClick()
        // Robolectric has no external keyboard scanner: what Utils.useScannerDevice calls when one is attached
        packets.openScanner(3, false)
        settle()
        assertEquals(View.VISIBLE, overlay.visibility)
        survey.findViewById<View>(R.id.btnCloseScanning).performClick()
        settle()
        assertEquals(View.INVISIBLE, overlay.visibility)
    }

    /** A job sent to a supervisor is written to the realtime database and read back by the listener of that supervisor. */
    @Test
    fun assignedJobIsReadBackByTheListener() {
        val me = app.mUserDataSource.user!!
        FirebaseDatabaseUtils.createUser(User().apply { name = "Mara Huber"; mobile = "5550050" }, "token")
        FirebaseDatabaseUtils.createUser(me, "token") // this user is a supervisor that jobs can be sent to
        FirebaseDatabaseUtils.createUser(User().apply { name = "Mario Rossi"; mobile = "5550200" }, "token")
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        home.onNavigationItemSelected(nav.menu.findItem(R.id.nav_assign))
        settle()
        val assign = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as AssignFragment
        val view = assign.requireView()
        // a user touches the supervisor field and types "Mar" (two users match), then taps it: the list opens
        val supervisor = view.findViewById<AutoCompleteTextView>(R.id.autoAssignSupervisor)
        supervisor.requestFocus()
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Mar".toCharArray()).forEach { home.dispatchKeyEvent(it) }
        Thread.sleep(500)
        settle()
        supervisor.performClick()
        settle()
        // the second row it shows is this user
        supervisor.listSelection = 1
        supervisor.performCompletion()
        assertEquals("Tester 5550100", supervisor.text.toString())
        // the job picked on the job list it opens
        view.findViewById<View>(R.id.txtAssignJob).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("Job_Summary_Summary", app.mJobDataSource.getJob(jobId)))
        view.findViewById<android.widget.EditText>(R.id.edtAssignMessage).setText("Please take it")
        view.findViewById<View>(R.id.btnAssignSend).performClick()
        settle()
        val trackings = app.mJobAssignTrackingDataSource.getAllJobAssignTracking()
        assertEquals(listOf(1, 2), trackings.map { it.type })
        assertEquals("Please take it", trackings[1].message)
        assertEquals(me.mobile, trackings[1].mobile)
        assertEquals(2, view.findViewById<RecyclerView>(R.id.recyclerAssignTracking).adapter!!.itemCount)
    }
}
