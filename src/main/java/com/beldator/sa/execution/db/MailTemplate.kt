/*
 * Holds one mail template row (id, type, subject, body) and passes it between Android components
 * as a Parcelable. The parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class MailTemplate(var id: Long = -1L, var mailType: Int, var subject: String?, var contents: String?) : Parcelable {

    override fun toString(): String {
        return subject ?: ""
    }

    /**
     * The read order must match writeToParcel exactly: a long, an int, then two nullable strings,
     * or every later field is misread.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(mailType)
        parcel.writeString(subject)
        parcel.writeString(contents)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MailTemplate> {
        override fun createFromParcel(parcel: Parcel): MailTemplate {
            return MailTemplate(parcel)
        }

        override fun newArray(size: Int): Array<MailTemplate?> {
            return arrayOfNulls(size)
        }
    }
}
