/*
 * One checklist question with its answer and comment; id, jobId and deliveryId start at -1.
 */
package com.beldator.sa.execution.db

class SummaryCheckList {
    var id: Long = -1
    var jobId: Long = -1
    var deliveryId: Long = -1
    var question: String? = null
    var answer: String? = null
    var comment: String? = null
    var isAllow: Int = 0
}
