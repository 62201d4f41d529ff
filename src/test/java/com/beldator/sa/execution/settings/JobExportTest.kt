/*
 * Drives the job export from two places, the home drawer's export item and a job screen's options
 * menu, then opens the written workbook with Apache POI and checks its Packets, Job and Task
 * sheets. Each test stores jobs, packets, customers or tasks through the fixtures or the app's
 * data sources before export is tapped. SettingsFixture.exported waits for the progress dialog to
 * close and returns the single file in the app's Excel folder whose name starts with the given
 * prefix. The prefix tells which export ran: ALL for the drawer, and the customer's name for a job
 * screen.
 */
package com.beldator.sa.execution.settings

import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.ResourceMapping
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.settings.SettingsFixture.app
import com.beldator.sa.execution.utils.Utils
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JobExportTest {

    @Test
    fun theDrawersExportWritesEveryJobAndPacketToXlsx() {
        // The home screen comes first, and then the jobs and packets are stored before export is
        // tapped, so the first job has one packet and the second has two.
        val home = SettingsFixture.home()
        val first = PacketsFixture.job()
        val second = PacketsFixture.job("Office", 2)
        PacketsFixture.packet(first, 1, "A-1")
        PacketsFixture.packet(second, 1, "B-1")
        PacketsFixture.packet(second, 1, "B-2")

        // The export writes into the folder named by Utils.getFilename(app) followed by Excel;
        // exported() throws unless exactly one file there starts with the prefix.
        val dir = File(Utils.getFilename(app) + "Excel")
        SettingsFixture.open(home, R.id.nav_export)
        val file = SettingsFixture.exported(dir, "Job_Export_ALL_")
        XSSFWorkbook(file).use { wb ->
            val packets = wb.getSheet("Packets")
            // Row 0 is the header, so rows 1 to lastRowNum are the data rows; each row becomes a
            // pair of column 0 (the job id) and column 5 (the packet label).
            val labels = (1..packets.lastRowNum).map { packets.getRow(it).getCell(0).stringCellValue to packets.getRow(it).getCell(5).stringCellValue }
            // The pairs are compared as sets, so the row order in the sheet is not checked.
            assertEquals(setOf("$first" to "A-1", "$second" to "B-1", "$second" to "B-2"), labels.toSet())
            val jobs = wb.getSheet("Job")
            // The Job sheet is scanned from row 0, and missing rows or cells are skipped, so only
            // the presence of both job ids is checked, not the sheet's layout.
            val ids = (0..jobs.lastRowNum).mapNotNull { jobs.getRow(it)?.getCell(0)?.toString() }
            assertEquals(true, ids.containsAll(listOf("$first", "$second")))
        }
    }

    /** The job screen's export menu. The screen is joined as PacketsFixture.packetTab joins it. */
    @Test
    fun theJobScreensExportWritesThatJobToAnXlsxNamedAfterItsCustomer() {
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        PacketsFixture.packet(jobId, 1, "C-1")
        // packetTab returns a pair whose first is the activity controller; get() gives the job
        // screen whose options menu holds the export item.
        val survey = PacketsFixture.packetTab(jobId).first.get()
        PacketsFixture.menu(survey, R.id.menuExport)
        val file = SettingsFixture.exported(File(Utils.getFilename(app) + "Excel"), "Job_Export_Customer_")
        XSSFWorkbook(file).use { wb ->
            val packets = wb.getSheet("Packets")
            // This export holds only one job, so the Packets sheet must contain exactly one data
            // row, the packet stored above.
            assertEquals(listOf("$jobId" to "C-1"), (1..packets.lastRowNum).map {
                packets.getRow(it).getCell(0).stringCellValue to packets.getRow(it).getCell(5).stringCellValue })
        }
    }

    /** A customer name that begins with a quote: the export file is named without it. */
    @Test
    fun theJobScreensExportDropsALeadingQuoteFromTheCustomersName() {
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        // The customer is mapped with id 0 and a name that starts with a quote; the other two
        // JobCustomer arguments carry id -1.
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(app.mJobDataSource.getJob(jobId)!!,
                JobCustomer().apply { id = 0; name = "\"Acme\" Movers"; address = JobAddress() },
                JobCustomer().apply { id = -1 }, JobCustomer().apply { id = -1 })
        PacketsFixture.menu(PacketsFixture.packetTab(jobId).first.get(), R.id.menuExport)
        // From "Acme" Movers the expected prefix is Acme Movers, so the quote after Acme is gone
        // as well; only the file's presence is checked.
        SettingsFixture.exported(File(Utils.getFilename(app) + "Excel"), "Job_Export_Acme Movers_")
    }

    /** A task that uses only a vehicle, as the task screen maps it: its id sits under VehicleMap Id. */
    @Test
    fun theJobScreensExportListsAVehicleOnlyTasksVehicleUnderItsColumn() {
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        // The vehicle allocation belongs to the job, and its returned id is what the Task sheet
        // must show.
        val truck = app.mVehicleAllocationDataSource.createVehicleAllocation(VehicleAllocation().apply {
            this.jobId = jobId; vehicleName = "Truck 1" })
        val taskId = app.mTaskDataSource.createTask(Task().apply { this.jobId = jobId; taskType = 1 })
        // The mapping ties the task to the vehicle alone; no manpower id is set.
        app.mResourceMappingDataSource.createResourceMapping(ResourceMapping().apply {
            this.jobId = jobId; this.taskId = taskId; vehicleAllocationId = truck })
        PacketsFixture.menu(PacketsFixture.packetTab(jobId).first.get(), R.id.menuExport)
        val file = SettingsFixture.exported(File(Utils.getFilename(app) + "Excel"), "Job_Export_Customer_")
        XSSFWorkbook(file).use { wb ->
            val row = wb.getSheet("Task").getRow(1)
            // Column 9 must have no cell at all for this task, while column 11, under VehicleMap
            // Id, holds the allocation id as text.
            assertNull(row.getCell(9))
            assertEquals("$truck", row.getCell(11).stringCellValue)
        }
    }

    /** A task with no resources mapped to it is still exported. */
    @Test
    fun theJobScreensExportListsATaskWithNoResources() {
        PacketsFixture.grantedLogin()
        val jobId = PacketsFixture.job()
        // No ResourceMapping is created for this task, yet column 1 of the first data row must
        // still carry its id.
        val taskId = app.mTaskDataSource.createTask(Task().apply { this.jobId = jobId; taskType = 1 })
        PacketsFixture.menu(PacketsFixture.packetTab(jobId).first.get(), R.id.menuExport)
        val file = SettingsFixture.exported(File(Utils.getFilename(app) + "Excel"), "Job_Export_Customer_")
        XSSFWorkbook(file).use { wb -> assertEquals("$taskId", wb.getSheet("Task").getRow(1).getCell(1).stringCellValue) }
    }
}
