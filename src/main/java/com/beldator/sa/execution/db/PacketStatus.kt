/*
 * Gives each packet status a fixed integer value, from Blocked = 1 to PacketsInSidePacket = 10.
 */
package com.beldator.sa.execution.db

enum class PacketStatus(val value: Int) {
    Blocked(1),
    Available(2),
    Delivered(3),
    Transferred(4),


    OriginTransit(5),
    Transit(6),
    DestinationTransit(7),
    TransitStorage(8),
    Storage(9),
    PacketsInSidePacket(10)
}
