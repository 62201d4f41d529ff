/*
 * Holds a template checklist question that Checklist's second constructor copies into a job entry.
 */
package com.beldator.sa.execution.db

class ChecklistMaster {
    var checklistMasterId: Long = 0

    var checklistMasterAddressType: Int = 0

    var checklistMasterServiceType: Int = 0

    var checklistMasterQuestion: String? = null

    var checklistMasterRemoteId: Long = 0
}
