/*
 * A vehicle accessory exposed as a SimpleItem whose item id is its own id; its text form is the
 * name.
 */
package com.beldator.sa.execution.db

import com.beldator.sa.execution.customInterface.SimpleItem

class MasterVehicleAccessories(var id: Long = -1, var name: String? = null, var isSelected: Int = 0, var packetId: Long? = null) : SimpleItem {

    override fun getItemId(): Long = id

    override fun toString(): String {
        return name.toString()
    }
}
