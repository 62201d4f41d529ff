/*
 * One chat line of a job hand-over, as AssignFragment lists it; id and jobId start at -1.
 */
package com.beldator.sa.execution.db

class JobAssignTracking {
    var id: Long = -1
    var jobId: Long = -1
    var message: String? = null
    var mobile: String? = null
    var jobDetail: String? = null
    var time: String? = null
    var type: Int = 0
}
