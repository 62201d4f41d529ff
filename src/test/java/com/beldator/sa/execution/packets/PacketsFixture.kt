package com.beldator.sa.execution.packets

import android.media.AudioManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import org.robolectric.RuntimeEnvironment
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Packet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import org.robolectric.android.controller.ActivityController
import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.KeyEvent
import org.robolectric.shadows.InputDeviceBuilder
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.fragments.survey.PacketFragment

/**
 * State a granted licence, login and stand-alone mode select leave behind, plus a job as the job
 * screens save it; and the steps the packet screens take between each other.
 */
object PacketsFixture {

    val app: SurveyApp get() = RuntimeEnvironment.getApplication() as SurveyApp

    val prefs get() = app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    /** What a granted login in stand-alone mode stores: user row, logged_in, application mode 0. */
    fun grantedLogin() {
        app.mUserDataSource.createUser("Tester", "1", "5550100", "tester@example.com", "Movers", "Supervisor",
                "City", "Country", null, null, null, "LIC", 1, null, 1)
        prefs.edit().putBoolean("logged_in", true).putString("userEmail", "tester@example.com").commit()
        app.setApplicationMode(0)
    }

    /**
     * A job of the given goods type (with the goods-type row the master-data sync stores; remote
     * key 4 is vehicles, 5 pets) on the road, saved as the customer info tab saves it.
     */
    fun job(goodsType: String = "Household", goodsRemoteKey: Int = 1, status: Int = 1): Long {
        app.mGoodsTypeDataSource.createGoodsType(GoodsType(goodsRemoteKey, goodsRemoteKey, goodsType))
        val job = Job()
        job.status = status
        val enquiry = JobEnquiry()
        enquiry.goods_type = goodsType
        enquiry.transport_type = 1
        enquiry.service_type = 6
        enquiry.job_type = 1
        val saved = app.mJobDataSource.createOrUpdateJob(job, enquiry, JobAddress(), JobAddress())!!
        val customer = JobCustomer().apply { id = 0; name = "Customer"; address = JobAddress() }
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(saved, customer,
                JobCustomer().apply { id = -1 }, JobCustomer().apply { id = -1 })
        return saved.id
    }

    /** A packet or article stored as the Excel import or a survey stores it (with its label's code [scanId]). */
    fun packet(jobId: Long, type: Int, label: String, netVol: Float = 1f, scanId: String? = null): Long {
        val p = Packet()
        p.packetScanId = scanId
        p.jobId = jobId
        p.packetType = type
        p.label = label
        p.name = label
        p.articleName = label
        p.quantity = 1
        p.netVol = netVol
        p.netVolUnit = 3
        p.wtUnit = 14
        p.remoteStatus = 2
        return app.mPacketDataSource.create(p)
    }

    /**
     * The job screen (SurveyActivity) as the job list's row opens it ("job_id"), with the storage
     * and location grant it asks for, switched to its packets tab (PacketFragment).
     */
    fun packetTab(jobId: Long): Pair<ActivityController<SurveyActivity>, PacketFragment> {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(SurveyActivity::class.java,
                Intent(app, SurveyActivity::class.java).putExtra("job_id", jobId)).setup().visible()
        idle()
        val survey = controller.get()
        survey.findViewById<androidx.viewpager.widget.ViewPager>(com.beldator.sa.execution.R.id.container).currentItem = 2
        idle()
        return controller to survey.adapter!!.packetFragment
    }

    /** The packet tab's add button (FAB) pressed: the screen it opens for this job. */
    fun <T : Activity> fromAddButton(jobId: Long, cls: Class<T>): T {
        val (tab, packets) = packetTab(jobId)
        packets.requireView().findViewById<View>(com.beldator.sa.execution.R.id.btnAddFAB).performClick()
        return next(tab.get(), cls)
    }

    /**
     * Runs the main looper until [done] holds (work on other threads posts back to it); gives up
     * after 20 s of real time (the looper's clock stands still while it is idle).
     */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("not done in time")
            Thread.sleep(50)
        }
    }

    /** Lays out a list so that its rows exist. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 10000)
    }

    /** Lays out a list so that its rows exist (once its adapter holds them), and taps row [position]. */
    fun tapRow(list: RecyclerView, position: Int) {
        waitUntil { (list.adapter?.itemCount ?: 0) > position }
        layOut(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Lays out a list and long-presses row [position]. */
    fun longPressRow(list: RecyclerView, position: Int) {
        layOut(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        idle()
    }

    /** Presses the positive button of the dialog shown last. */
    fun confirm() {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The activity the given one started last, built and shown as Android would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun menu(activity: Activity, id: Int): Boolean =
            activity.onOptionsItemSelected(RoboMenuItem(id)).also { idle() }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Runs [block] with a hardware keyboard-wedge scanner (an outside alphabetic keyboard) attached. */
    fun withWedgeScanner(block: () -> Unit) {
        val input = shadowOf(app.getSystemService(InputManager::class.java))
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(WEDGE).setName("scanner").setExternal(true)
                .setSources(InputDevice.SOURCE_KEYBOARD).setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build())
        try { block() } finally { input.removeInputDevice(WEDGE) }
    }

    /** The wedge scanner types the digits of [code] and Enter into [activity]. */
    fun wedgeScan(activity: Activity, code: String) {
        for (c in "$code\n") {
            val key = if (c == '\n') KeyEvent.KEYCODE_ENTER else KeyEvent.KEYCODE_0 + (c - '0')
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
                activity.dispatchKeyEvent(KeyEvent(0, 0, action, key, 0, 0, WEDGE, 0))
        }
        idle()
    }

    /** The phone is on vibrate: the scanner screens build no beep player (the host plays no res/raw file). */
    fun onVibrate() {
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_VIBRATE
    }

    private const val WEDGE = 7
}
