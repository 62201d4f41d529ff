/*
 * Represents one vehicle type. equals and hashCode use only the display value, so types with
 * different keys but equal names are equal.
 */
package com.beldator.sa.execution.db

class VehicleType(
    var vehicleTypeKey: Int,
    var vehicleType: String?,
    var vehicleRemoteKey: Int
) {

    override fun toString(): String
    {
        return vehicleType.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VehicleType) return false

        return other.vehicleType == vehicleType
    }

    override fun hashCode(): Int {
        return vehicleType?.hashCode() ?: 0
    }
}
