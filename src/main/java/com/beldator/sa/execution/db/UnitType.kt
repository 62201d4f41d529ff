package com.beldator.sa.execution.db

/**
 * A unit of the unit_type table: key is the unit code, type its kind, value its name.
 */
class UnitType(var key: Int, var type: String?, var value: String) {

    override fun toString(): String {
        return value
    }
}
