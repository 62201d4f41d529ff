/*
 * A packet type; value is non-null, so toString returns it unchanged.
 */
package com.beldator.sa.execution.db

class PacketType(var id: Int = 0, var key: Int = 0, var value: String = "") {

    override fun toString(): String {
        return value
    }
}
