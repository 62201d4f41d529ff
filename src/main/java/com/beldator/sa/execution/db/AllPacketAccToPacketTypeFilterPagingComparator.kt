/*
 * Orders packets by ascending packetIndex, so a sort places lower indexes first.
 */
package com.beldator.sa.execution.db

import java.util.Comparator

class AllPacketAccToPacketTypeFilterPagingComparator : Comparator<Packet> {
    override fun compare(jobOne: Packet, jobTwo: Packet): Int {
        return compareValues(jobOne.packetIndex, jobTwo.packetIndex)
    }
}
