/*
 * Orders jobs descending by job_start_date's natural order, with nulls last.
 */
package com.beldator.sa.execution.db

class StartDateDescendingComparator: Comparator<Job> {
    override fun compare(p0: Job?, p1: Job?): Int {
        return compareValues(p1?.job_start_date,p0?.job_start_date)
    }

}
