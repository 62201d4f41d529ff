/*
 * Builds a version 25 database file by hand with three tables, a few early columns and one packet
 * row, then lets the app's upgrade path reopen it. The test then checks four results of the
 * upgrade: the version number, the columns added to the tables the file already had, the full set
 * of tables once the missing ones are created, and the old row with the new column's default. It
 * also checks a preference that the upgrade writes.
 */
package com.beldator.sa.execution.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.beldator.sa.execution.data.DataTestSupport.app
import com.beldator.sa.execution.data.DataTestSupport.columns
import com.beldator.sa.execution.data.DataTestSupport.tables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A database left by version 25 of the app is brought up to version 30 on the next open. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {

    @Test
    fun upgradeFromVersion25AddsLaterColumns() {
        val file = app.getDatabasePath("execution.db")
        file.parentFile!!.mkdirs()
        // `use` closes this connection before the app's helper opens the same file. Setting
        // `version` writes the version number that the helper compares with its own, so onUpgrade
        // receives 25 as the old version.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE job(_id INTEGER PRIMARY KEY AUTOINCREMENT, job_date TEXT)")
            old.execSQL("CREATE TABLE packet(packet_id INTEGER PRIMARY KEY AUTOINCREMENT, packet_job_id INTEGER)")
            old.execSQL("CREATE TABLE multi_address(m_address_id INTEGER PRIMARY KEY AUTOINCREMENT, m_address_name TEXT)")
            old.execSQL("INSERT INTO packet(packet_job_id) VALUES (7)")
            old.version = 25
        }

        // reopening through a new helper runs onUpgrade(25, 30)
        app.performDBUpgrade()
        val db = app.openOrCreateDatabase("execution.db", 0, null)
        assertEquals(30, db.version)
        assertTrue(columns(db, "packet").containsAll(listOf("pkt_ref_number", "is_valuable", "is_locked")))
        assertTrue(columns(db, "job").containsAll(listOf("job_remark_exception", "is_multisupervisor")))
        assertTrue(columns(db, "multi_address").contains("m_delivery_note_id"))
        // tables the old file lacked are created, and the old rows stay, with the column defaults
        assertEquals(85, (tables(db) - setOf("android_metadata", "sqlite_sequence")).size)
        db.rawQuery("SELECT packet_job_id, is_valuable FROM packet", null).use {
            // The packet row inserted before the upgrade still has job id 7, and the added
            // is_valuable column reads 0 for it.
            assertTrue(it.moveToFirst()); assertEquals(7, it.getInt(0)); assertEquals(0, it.getInt(1))
        }
        val prefs = app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // The read falls back to 0, so a value of 1 can only come from the upgrade having stored
        // it.
        assertEquals(1, prefs.getInt("com.beldator.sa.survey.InventoryFormat", 0))
    }
}
