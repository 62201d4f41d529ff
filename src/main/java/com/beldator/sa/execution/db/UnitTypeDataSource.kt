/*
 * Inserts and clears rows of unit_type through the database that BaseDataSource provides; each
 * insert writes the key, type and value.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context

/**
 * Units of the unit_type table, as the settings sync delivers them.
 */
class UnitTypeDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    fun createUnitsType(unitType: UnitType): Long {
        val values = ContentValues()
        values.put("unit_type_key", unitType.key)
        values.put("unit_type_type", unitType.type)
        values.put("unit_type_value", unitType.value)
        // Returns the new row id; insertOrThrow throws on failure rather than returning -1.
        return database.insertOrThrow("unit_type", null, values)
    }

    fun deleteUnitssTypeTable() {
        // A null where clause removes every row.
        database.delete("unit_type", null, null)
    }
}
