package com.beldator.sa.execution.db

/**
 * A packet condition: symbolType 0 is an exception, 1 a location and 2 a description. isDamage is
 * 1 when the condition counts as damage.
 */
class PacketCondition {
    var id: Long = -1
    var key: Long = 0
    var value: String? = null
    var code: String? = null
    var isDamage: Int? = 0
    var isActive: Boolean = true
    var symbolType: Int = 0

    override fun toString(): String {
        return value.toString()
    }
}
