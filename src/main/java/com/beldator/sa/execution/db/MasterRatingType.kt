/*
 * A rating type whose text form is name, or "null" when name is unset.
 */
package com.beldator.sa.execution.db

class MasterRatingType {
    var id: Long = -1
    var key: Long = 0
    var name: String? = null
    var description: String? = null

    override fun toString(): String {
        return name.toString()
    }
}
