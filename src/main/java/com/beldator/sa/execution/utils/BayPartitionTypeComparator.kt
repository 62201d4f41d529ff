/*
 * Orders Bay objects by partitionType; any other element type fails the cast with
 * ClassCastException.
 */
package com.beldator.sa.execution.utils

import com.beldator.sa.execution.db.Bay

class BayPartitionTypeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as Bay).partitionType, (b as Bay).partitionType)

}
