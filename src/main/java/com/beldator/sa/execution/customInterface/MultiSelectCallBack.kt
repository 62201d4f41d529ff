/*
 * Exposes per-section deletion id sets and a multi-select flag to adapters.
 */
package com.beldator.sa.execution.customInterface

import java.util.HashSet

interface MultiSelectCallBack {
    fun getDeleteIdSet(section: Int): HashSet<Long>?

    fun setMultiSelectFlag()
    fun getMultiSelectFlag():Boolean
    fun setMultiSelectFlag(flag:Boolean)

    /**
     * Values 1 to 6 are written in binary; 0b011 equals 0b001 or 0b010, so these are distinct ids,
     * not combinable flags.
     */
    companion object {
        const val MANPOWER_SECTION = 0b001
        const val VEHICLE_SECTION = 0b010
        const val EQUIPMENT_SECTION = 0b011
        const val EXPENSES_SECTION = 0b100
        const val DOCUMENT_SECTION = 0b101
        const val TASK_SECTION = 0b110
    }
}
