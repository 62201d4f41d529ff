/*
 * Holds one checklist question with its answer and check flag, tied to a survey and/or a job by
 * id. A jobId of -1 means no job has been assigned yet.
 */
package com.beldator.sa.execution.db

class Checklist {
    var question: String? = null

    var addressType: Int = 0

    var serviceType: Int = 0

    var answer: String? = null

    var isCheckFlag: Boolean = false

    var remoteId: Long = 0
    var surveyId: Long = 0
    var jobId: Long = -1

    constructor() {}

    /**
     * Copies the question, types and remote id from the master. The answer starts empty, the flag
     * starts off, and surveyId is -1, so the entry belongs only to the given job.
     */
    constructor(checklistMaster: ChecklistMaster, jobId: Long) {
        this.jobId = jobId
        this.addressType = checklistMaster.checklistMasterAddressType
        this.answer = ""
        this.isCheckFlag = false
        this.serviceType = checklistMaster.checklistMasterServiceType
        this.question = checklistMaster.checklistMasterQuestion
        this.remoteId = checklistMaster.checklistMasterRemoteId
        this.surveyId = -1
    }
}
