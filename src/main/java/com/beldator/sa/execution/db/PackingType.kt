/*
 * Holds one packing type's key, name, category and sort value; toString prints the name, or
 * "null".
 */
package com.beldator.sa.execution.db

class PackingType(
    var packingTypeKey: Int,
    var packingType: String?,
    var packetType: String?,
    var packingTypeSortVal: String?=""
){
    override fun toString(): String {
        return "$packingType"
    }
}
