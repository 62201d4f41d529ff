package com.beldator.sa.execution.db

/**
 * A general label: the code printed on it is its scan id.
 */
class Label {
    var id: Long = -1
    var jobId: Long = -1
    var label: String? = null
    var description: String? = null
    var scanId: String? = null

    override fun toString(): String {
        return label.toString()
    }
}
