/*
 * Manages packet condition rows in packet_condition_table, each with a key, display value, code,
 * damage flag, active flag stored as 1 or 0, and symbol type. The listing methods filter by symbol
 * type or active flag and walk the cursor from the last row to the first, so lists come out in
 * reverse query order; cursorToPacketCondition maps each row. Code lookups bind ? parameters,
 * while id and symbol-type filters are concatenated into the SQL. Insert and update write the same
 * six columns, so the two must change together when a column is added.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils

class PacketConditionDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {
    /**
     * Returns the conditions of the given symbol type, active or not, last row first; the list is
     * empty when none match.
     */
    fun allPacketConditions(symbolType: Int): ArrayList<PacketCondition> {
        val conditions = ArrayList<PacketCondition>()
        val cursor = database.query(
            "packet_condition_table",
            null,
            "packet_cond_symbol_type = " + symbolType,
            null,
            null,
            null,
            null
        )
        if (cursor.count > 0) {
            // Stepping from moveToLast back to before the first row reverses the row order, so
            // rows A, B, C yield [C, B, A].
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val condition = cursorToPacketCondition(cursor)
                conditions.add(condition)
                cursor.moveToPrevious()
            }
        }
        cursor.close()
        return conditions
    }

    /**
     * Uses the same reverse walk, but filters only on the active flag, across every symbol type.
     */
    fun getAllPacketActiveConditions(): ArrayList<PacketCondition> {
        val conditions = ArrayList<PacketCondition>()
        val cursor = database.query(
            "packet_condition_table",
            null,
            "packet_cond_is_active = 1",
            null,
            null,
            null,
            null
        )
        if (cursor.count > 0) {
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val condition = cursorToPacketCondition(cursor)
                conditions.add(condition)
                cursor.moveToPrevious()
            }
        }
        cursor.close()
        return conditions
    }

    //Picking Condition List with code
    val allPacketActiveConditionsString: ArrayList<String>
        get() {
            // Keeps only active rows of symbol type 0 and joins code and value with "  -  ", so
            // code D1 with value Torn gives "D1  -  Torn".
            val conditions = ArrayList<String>()
            val cursor = database.query(
                "packet_condition_table",
                null,
                "packet_cond_is_active = 1 AND packet_cond_symbol_type = 0",
                null,
                null,
                null,
                null
            )
            if (cursor.count > 0) {
                cursor.moveToLast()
                while (!cursor.isBeforeFirst) {
                    val condition = cursorToPacketCondition(cursor)
                    conditions.add(condition.code + "  -  " + condition.value)
                    cursor.moveToPrevious()
                }
            }
            cursor.close()
            return conditions
        }

    /**
     * True when at least one row has exactly this code with a damage flag of 1. The code is not
     * trimmed here, unlike in getValue.
     */
    fun isCodeForDamage(code: String): Boolean {
        var isForDamage = false
        val count: Long = DatabaseUtils.queryNumEntries(
            database,
            "packet_condition_table",
            "packet_condition_code = ? AND packet_condition_is_damage = 1", arrayOf(code)
        )
        if (count > 0) {
            isForDamage = true
        }
        return isForDamage
    }

    /**
     * True when any row has this exact code, whatever its active or damage flag.
     */
    fun isCodeForPacketCondition(code: String): Boolean {
        var isExists = false
        var cursor: Cursor? = null
        val database = database
        cursor = database.query(
            "packet_condition_table",
            null,
            "packet_condition_code = ?",
            arrayOf(code),
            null,
            null,
            null
        )

        if (cursor != null) {
            if (cursor.count > 0) {
                isExists = true
            }
            cursor.close()
        }
        return isExists
    }

    /**
     * Returns the value of the first row whose code equals the trimmed argument, or "" when none
     * matches; use closes the cursor.
     */
    fun getValue(code: String): String {
        val cursor = database.query(
            "packet_condition_table",
            arrayOf<String?>("packet_condition_value"),
            "packet_condition_code = ?",
            arrayOf(code.trim()),
            null,
            null,
            null
        )
        return cursor.use { // The 'use' block ensures the cursor is closed
            if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else {
                ""
            }
        }
    }

    /**
     * Deletes by primary id; nothing changes when no row has that id.
     */
    fun deletePacketCondition(id: Long) {
        database.delete(
            "packet_condition_table",
            "packet_condition_id = " + id,
            null
        )
    }

    /**
     * Uses insert rather than insertOrThrow, so a failing insert does not throw, and its -1 result
     * is not passed back to the caller.
     */
    fun createPacketCondition(packetCondition: PacketCondition) {
        val initialValues = ContentValues()
        initialValues.put("packet_condition_key", packetCondition.key)
        initialValues.put("packet_condition_value", packetCondition.value)
        initialValues.put("packet_condition_code", packetCondition.code)
        initialValues.put("packet_condition_is_damage", packetCondition.isDamage)
        initialValues.put("packet_cond_is_active", if (packetCondition.isActive) 1 else 0)
        initialValues.put("packet_cond_symbol_type", packetCondition.symbolType)
        database.insert("packet_condition_table", null, initialValues)
    }

    /**
     * Overwrites all six data columns of the row whose packet_condition_id equals
     * packetCondition.id; the id itself is not changed.
     */
    fun updatePacketCondition(packetCondition: PacketCondition) {
        val initialValues = ContentValues()
        initialValues.put("packet_condition_key", packetCondition.key)
        initialValues.put("packet_condition_value", packetCondition.value)
        initialValues.put("packet_condition_code", packetCondition.code)
        initialValues.put(
            "packet_condition_is_damage",
            packetCondition.isDamage
        )
        initialValues.put("packet_cond_is_active", if (packetCondition.isActive) 1 else 0)
        initialValues.put(
            "packet_cond_symbol_type",
            packetCondition.symbolType
        )
        database.update(
            "packet_condition_table",
            initialValues,
            "packet_condition_id = " + packetCondition.id,
            null
        )
    }

    /**
     * Removes every row and prints the number of deleted rows to standard output.
     */
    fun deletePacketConditionTable() {
        val count = database.delete("packet_condition_table", null, null)
        println("No of Rows Deleted: $count")
    }

    /**
     * isActive is true only for a stored 1, so any other value reads as inactive, while isDamage
     * keeps the raw integer.
     */
    private fun cursorToPacketCondition(cursor: Cursor): PacketCondition {
        val packetCondition = PacketCondition()
        packetCondition.id = cursor.getLong(cursor.getColumnIndexOrThrow("packet_condition_id"))
        packetCondition.key = cursor.getLong(
            cursor.getColumnIndexOrThrow(
                "packet_condition_key"
            )
        )
        packetCondition.value = cursor.getString(
            cursor.getColumnIndexOrThrow(
                "packet_condition_value"
            )
        )
        packetCondition.code =
            cursor.getString(cursor.getColumnIndexOrThrow("packet_condition_code"))
        packetCondition.isDamage = cursor.getInt(
            cursor.getColumnIndexOrThrow(
                "packet_condition_is_damage"
            )
        )
        packetCondition.isActive = cursor.getInt(
            cursor.getColumnIndexOrThrow(
                "packet_cond_is_active"
            )
        ) == 1
        packetCondition.symbolType = cursor.getInt(
            cursor.getColumnIndexOrThrow(
                "packet_cond_symbol_type"
            )
        )
        return packetCondition
    }
}
