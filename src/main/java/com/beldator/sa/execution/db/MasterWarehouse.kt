package com.beldator.sa.execution.db

/**
 * A warehouse of the warehouse table. volume is its total volume; transiteVol the part that is
 * not usable for storage (passages, transit areas).
 */
class MasterWarehouse {
    var id: Long = -1
    var importId: Long = 0
    var name: String? = null
    var type: String? = null
    var address: String? = null
    var city: String? = null
    var country: String? = null
    var state: String? = null
    var zip: String? = null
    var mobile: String? = null
    var status: Int = 0
    var volume: Float = 0f
    var transiteVol: Float? = 0f
    var totalAreaUnit: Int = 0
    var length: Float? = 0f
    var breadth: Float? = 0f
    var height: Float? = 0f
    var lbhUnit: Int = 0
    var isFlatWarehouse: Boolean = false
    var isShowing: Boolean = true
    var maxHeight: Float = 0f
    var date: String? = null
    var totalArea: Float = 0f
    var pickUpArea: Float = 0f
    var receivingArea: Float = 0f
    var dispatchArea: Float = 0f
    var loadUnloadArea: Float = 0f

    /**
     * The volume left for storage: the total volume less the part that is not usable.
     */
    fun storageVolume(): Float {
        return volume - (transiteVol ?: 0f)
    }

    /**
     * The area left for storage: the total area less the pick-up, receiving, dispatch and
     * load/unload areas.
     */
    fun storageArea(): Float {
        return totalArea - (pickUpArea + receivingArea + dispatchArea + loadUnloadArea)
    }

    override fun toString(): String {
        return name.toString()
    }
}
