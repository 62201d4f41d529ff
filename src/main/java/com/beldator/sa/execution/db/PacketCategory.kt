/*
 * A key and value pair whose text form is value, or "null".
 */
package com.beldator.sa.execution.db

class PacketCategory(var key: Int = 0, var value: String? = null) {

    override fun toString(): String {
        return value.toString()
    }
}
