/*
 * Holds a bay's capacity and free space and checks whether a volume or area still fits, converting
 * between units where needed.
 */
package com.beldator.sa.execution.db

import com.beldator.sa.execution.utils.convertAreaVolume
import com.beldator.sa.execution.utils.convertVolume

class Bay {
    var name: String? = null
    var unit = 0
    var mode = 0
    var partitionType = 0
    var quantity = 0
    var volume = 0.0
    var availableVolume = 0f
    var maxheight = 0f
    var totalArea = 0f
    var availableArea = 0f
    var scanId: String? = null
    var isDeleted = false
    var parentId: Long = -1
    var bayId: Long = -1
    var warehouseId: Long = -1
    var importId: Long = -1

    /**
     * Used volume is the total minus what is left, e.g. volume 10.0 and availableVolume 4 give
     * 6.0.
     */
    val receivedVolume: Double
        get() = volume - availableVolume

    val receivedArea: Double
        get() = totalArea.toDouble() - availableArea

    override fun toString(): String {
        return if (name != null) name.toString() else ""
    }

    /**
     * Volume codes 3 and 4 are matched against bay units 1 and 2. The pairs 3 with 1 and 4 with 2
     * compare directly, the crossed pairs convert first, and any other combination returns false.
     */
    fun fitsVolume(volUnit: Int, volume: Double): Boolean {
        return if (volUnit == 3 && unit == 1 || volUnit == 4 && unit == 2) {
            volume <= availableVolume
        } else if (volUnit == 4 && unit == 1) { // convert to the bay's unit before comparing
            convertVolume(volume, 4, 3) <= availableVolume
        } else if (volUnit == 3 && unit == 2) {
            convertVolume(volume, 3, 4) <= availableVolume
        } else {
            false
        }
    }

    fun fitsArea(areaUnit: Int, area: Double): Boolean {
        return if (areaUnit == unit) {
            area <= availableArea
        } else {
            // Converts the area from areaUnit into the bay's unit before comparing.
            convertAreaVolume(area, areaUnit, unit) <= availableArea
        }
    }
}
