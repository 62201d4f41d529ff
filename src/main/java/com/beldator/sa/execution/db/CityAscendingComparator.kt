/*
 * Orders jobs ascending by destination city; a missing job, enquiry, address or city sorts first.
 */
package com.beldator.sa.execution.db

class CityAscendingComparator: Comparator<Job> {
    override fun compare(p0: Job?, p1: Job?): Int {
        return compareValues(p0?.jobEnquiry?.destAddress?.city, p1?.jobEnquiry?.destAddress?.city)
    }

}
