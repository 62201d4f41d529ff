// Pending: moves to src/test/java/com/beldator/sa/execution/jobs/ once SurveyApp, the data sources and
// SurveyActivity are in the build (they compile only together; see the jobs report). Not compiled here.
package com.beldator.sa.execution.jobs

import android.content.Intent
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.jobs.JobsTestSupport.idle
import com.beldator.sa.execution.jobs.JobsTestSupport.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** Expenses and documents of a job, saved from the tasks tab's screens. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ExpenseDocumentTest {
    private lateinit var app: SurveyApp
    private var jobId = -1L

    @Before
    fun setUp() {
        app = JobsTestSupport.loggedIn()
        jobId = JobsTestSupport.savedJob(app).id
    }

    private fun open(type: String): BottomTabActivityTask {
        val intent = Intent(app, BottomTabActivityTask::class.java).putExtra("job_id", jobId).putExtra("type", type)
        val activity = Robolectric.buildActivity(BottomTabActivityTask::class.java, intent).setup().visible().get()
        idle()
        return activity
    }

    private fun shown(activity: BottomTabActivityTask): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    @Test
    fun expenseIsSavedWithItsDateAndAmount() {
        val activity = open("expense")
        val v = shown(activity).requireView()
        assertTrue(v.findViewById<DateButton>(R.id.btnExpenseDate).getDateString().isNotEmpty())
        v.findViewById<DateButton>(R.id.btnExpenseDate).text = "02/03/2027"
        type(v.findViewById<EditText>(R.id.edtExpenseDescription), "Parking permit")
        type(v.findViewById<EditText>(R.id.edtExpenseAmt), "45.5")
        shadowOf(activity).clickMenuItem(R.id.menuSettingsSave)
        idle()

        val expense = app.mExpenseDataSource.getAllExpenses(jobId)!!.single()
        assertEquals("Parking permit", expense.expDesc)
        assertEquals(45.5f, expense.expAmt, 0.001f)
        assertEquals("02/03/2027", expense.expDate)
    }

    @Test
    fun expenseWithoutDateIsNotSaved() {
        val activity = open("expense")
        val v = shown(activity).requireView()
        v.findViewById<DateButton>(R.id.btnExpenseDate).text = ""
        type(v.findViewById<EditText>(R.id.edtExpenseDescription), "Parking permit")
        type(v.findViewById<EditText>(R.id.edtExpenseAmt), "45.5")
        shadowOf(activity).clickMenuItem(R.id.menuSettingsSave)
        idle()

        assertTrue(app.mExpenseDataSource.getAllExpenses(jobId).isNullOrEmpty())
    }
}
