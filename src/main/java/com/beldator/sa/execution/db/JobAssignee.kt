/*
 * Holds one assignee row of a job (name, email, mobile and the owning job id) and lets it travel
 * between Android components as a Parcelable. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class JobAssignee() : Parcelable {
    var id: Long? = null
    var jobId: Long? = null
    var employeeName: String? = null
    var email: String? = null
    var mobile: String? = null

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue carry the nullable Long ids, so a null id survives the round
        // trip; the safe cast yields null for any other value.
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        jobId = parcel.readValue(Long::class.java.classLoader) as? Long
        employeeName = parcel.readString()
        email = parcel.readString()
        mobile = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(jobId)
        parcel.writeString(employeeName)
        parcel.writeString(email)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JobAssignee> {
        override fun createFromParcel(parcel: Parcel): JobAssignee {
            return JobAssignee(parcel)
        }

        override fun newArray(size: Int): Array<JobAssignee?> {
            return arrayOfNulls(size)
        }
    }


}
