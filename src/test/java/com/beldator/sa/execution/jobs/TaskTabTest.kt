/*
 * Tests of the tasks tab of a saved job, reached through BottomTabActivityTask. On the resources
 * tab, manpower and a vehicle are added; on the task tab, a task is made and the listed resources
 * are allocated to it. Each open call goes from the job list through the job's tasks fragment to a
 * fresh BottomTabActivityTask, so the task screen sees only what earlier steps stored. The checks
 * read the manpower, vehicle, task and resource-mapping data sources.
 */
package com.beldator.sa.execution.jobs

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.R
import com.beldator.sa.execution.jobs.JobsTestSupport.idle
import com.beldator.sa.execution.jobs.JobsTestSupport.type
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** The tasks tab: resources are allocated to a job and a task is made from them. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TaskTabTest : SavedJobTest() {
    /** The job opened from the list; its tasks tab's add button on the resources or tasks tab. */
    private fun open(type: String): BottomTabActivityTask = JobsTestSupport.addFromTasksTab(app, jobId,
        if (type == "resource") R.id.navigationResource else R.id.navigation_task)

    @Test
    fun manpowerAndVehicleAreAllocatedAndATaskUsesThem() {
        // "resource" picks the resources bottom tab; any other word picks the task tab.
        val resources = open("resource")
        val r = JobsTestSupport.shown(resources).requireView()
        type(r.findViewById<MaterialAutoCompleteTextView>(R.id.edtManpowerName), "Bob Packer")
        type(r.findViewById<EditText>(R.id.edtManpowerMobNo), "0170111222")
        // The manpower is stored with the typed fields; the check further down expects its date to
        // equal the saved job's start date.
        r.findViewById<TextView>(R.id.btnAddManpower).performClick()
        // Checking the vehicle chip switches the form to its vehicle fields before they are typed.
        r.findViewById<ChipGroup>(R.id.resourceChipGroup).check(R.id.vehicleAlloc)
        type(r.findViewById<MaterialAutoCompleteTextView>(R.id.edtVehicleName), "Van 7")
        type(r.findViewById<EditText>(R.id.edtVehicleNumber), "HH-MV 7")
        r.findViewById<TextView>(R.id.btnAddVehicle).performClick()
        idle()

        // single() fails if nothing, or more than one entry, was stored for the job.
        val manpower = app.mManPowerDataSource.getAllManpower(jobId).single()
        val vehicle = app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobId).single()
        assertEquals("Bob Packer", manpower.name)
        assertEquals("01/03/2027", manpower.date)
        assertEquals("Van 7", vehicle.vehicleName)

        val tasks = open("task")
        val t = JobsTestSupport.shown(tasks).requireView()
        val taskType = t.findViewById<MaterialAutoCompleteTextView>(R.id.spinnerTaskType)
        // setText with filtering off does not fire the item listener, so it is called by hand with
        // the index of "Loading", as a tap on that entry would.
        val loading = (0 until taskType.adapter.count).first { taskType.adapter.getItem(it).toString() == "Loading" }
        taskType.setText("Loading", false)
        taskType.onItemClickListener.onItemClick(null, null, loading, 0)
        type(t.findViewById<EditText>(R.id.edtDescription), "Load the van")
        t.findViewById<TextView>(R.id.edtTaskDate).text = "02/03/2027,"
        val rows = t.findViewById<RecyclerView>(R.id.rvResource)
        // Measuring and laying the list out binds its rows, so childCount and the children reflect
        // the listed resources.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000); idle()
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            // Each row that has the chkAllocate box is clicked, and the mappings checked below
            // expect both the manpower and the vehicle to be allocated.
            if (row.findViewById<CheckBox?>(R.id.chkAllocate) != null) row.performClick()
        }
        shadowOf(tasks).clickMenuItem(R.id.menuSettingsSave)
        idle()

        val task = app.mTaskDataSource.getAllTasks(jobId)!!.single()
        assertEquals("Load the van", task.description)
        // Zero ids are filtered out of each mapping list before comparing, so only real resource
        // ids are checked.
        assertEquals(listOf(manpower.id), app.mResourceMappingDataSource.getAllManPowerId(jobId, task.id!!).filter { it != 0L })
        assertEquals(listOf(vehicle.id), app.mResourceMappingDataSource.getAllVehicleAllocationId(jobId, task.id!!).filter { it != 0L })
    }

    @Test
    fun manpowerWithoutADateIsListedForATask() {
        val resources = open("resource")
        val r = JobsTestSupport.shown(resources).requireView()
        type(r.findViewById<MaterialAutoCompleteTextView>(R.id.edtManpowerName), "Bob Packer")
        type(r.findViewById<EditText>(R.id.edtManpowerMobNo), "0170111222")
        r.findViewById<TextView>(R.id.btnAddManpower).performClick()
        idle()
        val manpower = app.mManPowerDataSource.getAllManpower(jobId).single()
        // The date is replaced by a lone comma and stored again, so the manpower carries no actual
        // date.
        manpower.date = ","
        app.mManPowerDataSource.updateManPower(manpower)

        val t = JobsTestSupport.shown(open("task")).requireView()
        val rows = t.findViewById<RecyclerView>(R.id.rvResource)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000); idle()
        // mapNotNull skips children without a txtName view; the list must still show the manpower
        // that has no date.
        val names = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView?>(R.id.txtName)?.text?.toString() }
        assertEquals(listOf("Bob Packer"), names)
    }
}

