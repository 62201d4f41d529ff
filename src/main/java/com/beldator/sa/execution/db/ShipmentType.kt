/*
 * Holds one shipment_type row: local id, remote id, name and transport type.
 */
package com.beldator.sa.execution.db

class ShipmentType {
    var id: Long = 0

    var remoteId: Long = 0

    var name: String? = null

    var transportType: Long = 0

}
