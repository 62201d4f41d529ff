/*
 * Helpers shared by the data tests: the running SurveyApp, plus small queries on a database it
 * opened that list tables, list columns and count rows.
 */
package com.beldator.sa.execution.data

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.beldator.sa.execution.SurveyApp

/** The app under test and its database, opened through the app's own data sources. */
object DataTestSupport {
    /**
     * A getter, so each access gives the current test's application.
     */
    val app: SurveyApp get() = RuntimeEnvironment.getApplication() as SurveyApp

    /**
     * Reads column 0 of each row until the cursor runs out; use closes the cursor.
     */
    fun tables(db: SQLiteDatabase): Set<String> =
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }

    fun columns(db: SQLiteDatabase, table: String): Set<String> =
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet()
        }

    /**
     * A null where counts every row; args fill its ? marks in order.
     */
    fun count(db: SQLiteDatabase, table: String, where: String? = null, vararg args: String): Long =
        android.database.DatabaseUtils.queryNumEntries(db, table, where, args)
}
