package com.beldator.sa.execution.data

import com.beldator.sa.execution.data.DataTestSupport.app
import com.beldator.sa.execution.data.DataTestSupport.columns
import com.beldator.sa.execution.data.DataTestSupport.tables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A fresh install: opening the database creates every table of the schema at version 30. */
@RunWith(RobolectricTestRunner::class)
class FreshInstallTest {

    @Test
    fun firstOpenCreatesAllTables() {
        // the first query through a data source opens execution.db and runs onCreate
        assertTrue(app.mJobDataSource.jobCount == 0L)
        val db = app.openOrCreateDatabase("execution.db", 0, null)
        val names = tables(db) - setOf("android_metadata", "sqlite_sequence")
        // one table for each of the 85 CREATE statements
        assertEquals(85, names.size)
        assertTrue(names.containsAll(listOf("job", "packet", "address", "Customer", "job_customer",
                "currency", "unit_type", "template_type", "task_type", "room_type_new", "master_item",
                "checklist_master", "packet_condition_table", "warehouse", "bay", "liftvan_and_pallet")))
        assertEquals(30, db.version)
        // later columns are part of the fresh schema, no upgrade needed
        assertTrue(columns(db, "packet").containsAll(listOf("is_valuable", "pkt_ref_number", "packet_bay_id")))
        assertTrue(columns(db, "multi_address").contains("m_delivery_note_id"))
    }
}
