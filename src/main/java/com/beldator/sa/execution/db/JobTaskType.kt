/*
 * A task type entry whose text form is value, or "null" when value is unset.
 */
package com.beldator.sa.execution.db

class JobTaskType {
    var id: Int = 0
    var key: Int = 0
    var value: String? = null
    var jobType: String? = null

    override fun toString(): String {
        return value.toString()
    }
}
