/*
 * Orders jobs ascending by job_start_date's natural order, with nulls first.
 */
package com.beldator.sa.execution.db

class StartDateAscendingComparator: Comparator<Job> {
    override fun compare(p0: Job?, p1: Job?): Int {
        return compareValues(p0?.job_start_date, p1?.job_start_date)
    }

}
