/*
 * Checks that values written through a data source or by raw SQL into execution.db come back
 * through the app's data sources in the fields they were written to. Each test runs under
 * Robolectric against the current SurveyApp, reached through DataTestSupport.app.
 */
package com.beldator.sa.execution.data

import com.beldator.sa.execution.data.DataTestSupport.app
import com.beldator.sa.execution.db.Address
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.JobAssignee
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rows read back by position or by table name come from the right columns and tables. */
@RunWith(RobolectricTestRunner::class)
class DataSlipsTest {

    @Test
    fun addressCityAndAssigneeRowsReadBackAsWritten() {
        val address = app.mAddressDataSource.createAddress(
                Address().apply { city = "Lyon"; state = "Rhone"; address = "2 Quai"; country = "France" })!!
        assertEquals("Rhone", address.state)

        // Rows are inserted by raw SQL into the same file the data sources read, so only the
        // reading side is checked. Country 3 and state 9 must come back from their own columns,
        // not swapped.
        app.openOrCreateDatabase("execution.db", 0, null)
                .execSQL("INSERT INTO city(city_name, country_id, state_id) VALUES ('Lyon', 3, 9)")
        val city = app.mCityDataSource.allCities.single()
        assertEquals("Lyon", city.cityName)
        assertEquals(3L, city.countryId)
        assertEquals(9L, city.stateId)

        app.openOrCreateDatabase("execution.db", 0, null).execSQL("INSERT INTO carton_size(carton_size_key, carton_size_value, " +
                "carton_size_l, carton_size_h) VALUES (9, 'Carton 60x90', 60, 90)")
        // The row is picked by its key 9, so other rows in the table do not break the check.
        val carton = app.mCartonSizeDataSource.allCartonSizeValues.single { it.key == 9 }
        // Length 60 and height 90 are compared as a pair, so a swap of the two columns fails.
        assertEquals(60f to 90f, carton.l to carton.h)

        app.mJobAssigneeDataSource.createJobAssignee(JobAssignee().apply { jobId = 5; employeeName = "Bea" })
        val assignees = ArrayList<JobAssignee>()
        // The list is passed in and filled by the data source, then read.
        app.mJobAssigneeDataSource.getAllJobAssignee(assignees)
        assertEquals(listOf("Bea"), assignees.map { it.employeeName })
    }

    @Test
    fun checklistUpdateKeepsEachQuestionsOwnAnswer() {
        // Every entry has survey 7 and the same address and service type, so only the question
        // tells the rows apart.
        fun entry(q: String, a: String) = Checklist().apply { surveyId = 7; addressType = 1; serviceType = 1; question = q; answer = a }
        app.mChecklistDataSource.createChecklist(listOf(entry("Lift", ""), entry("Parking", "")))
        // The two answers differ, so a row that took the other question's answer shows as a
        // mismatch below.
        app.mChecklistDataSource.updateChecklist(listOf(entry("Lift", "Yes"), entry("Parking", "No")))
        // Compared as a set, so the order of rows from the query does not matter.
        assertEquals(setOf("Lift" to "Yes", "Parking" to "No"),
                app.mChecklistDataSource.getAllChecklistForSurveyId(7).map { it.question to it.answer }.toSet())
    }
}
