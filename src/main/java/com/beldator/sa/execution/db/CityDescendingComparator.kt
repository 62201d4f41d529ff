/*
 * Orders jobs descending by destination city; the swapped arguments put a missing job, enquiry,
 * address or city last.
 */
package com.beldator.sa.execution.db

class CityDescendingComparator: Comparator<Job> {
    override fun compare(p0: Job?, p1: Job?): Int {
        return compareValues(p1?.jobEnquiry?.destAddress?.city, p0?.jobEnquiry?.destAddress?.city)
    }

}
