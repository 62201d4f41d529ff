/*
 * Notifies a listener when a job's assignment tracking changes or when the user list changes.
 */
package com.beldator.sa.execution.customInterface

import com.beldator.sa.execution.db.FirebaseUser
import com.beldator.sa.execution.db.JobAssignTracking

import java.util.ArrayList

interface OnFirebaseDataChanged {
    fun jobDataChanged(jobAssignTracking: JobAssignTracking)
    fun userDataChanged(firebaseUser: ArrayList<FirebaseUser>)
}
