package com.beldator.sa.execution.db

class MasterVehicleAccessories(var id: Long = -1, var name: String? = null, var isSelected: Int = 0, var packetId: Long? = null) {

    override fun toString(): String {
        return name.toString()
    }
}
