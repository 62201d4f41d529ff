/*
 * Holds one packing type row in mutable fields: its row id, the lookup key, the full text value
 * and a short value.
 */
package com.beldator.sa.execution.db

class SurveyPackingType() {
    var key: Long = 0
    var value: String? = null
    var shortValue: String? = null
    var id: Long = 0

    constructor(
        id: Long,
        key: Long,
        value: String,
        shortValue: String? = ""
    ) : this() {
        this.key = key
        this.value = value
        this.shortValue = shortValue
        this.id = id
    }
}
