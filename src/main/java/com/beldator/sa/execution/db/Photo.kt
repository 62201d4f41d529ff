/*
 * Plain photo record that Android can pass between components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR lets the
 * framework rebuild instances through it.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class Photo : Parcelable {

    /**
     * Stays -1 until PhotoDataSource fills it from the _id column.
     */
    var id = -1L
    var photo_item_id = -1L
    var photo_abs_name: String? = null
    var photo_thumbnail: String? = null
    var isSelected = false
    /**
     * Holds one of the companion constants such as PACKET or EXPENSE; PhotoDataSource filters on
     * it.
     */
    var type = 0
    var subType = 0

    constructor() {}

    constructor(parcel: Parcel) {
        id = parcel.readLong()
        photo_item_id = parcel.readLong()
        photo_abs_name = parcel.readString()
        photo_thumbnail = parcel.readString()
        // The boolean travels as one byte, 1 for true and 0 for false.
        isSelected = parcel.readByte() != 0.toByte()
        type = parcel.readInt()
        subType = parcel.readInt()
    }

    override fun toString(): String {
        return "Photo [id=" + id + ", photo_item_id=" + photo_item_id +
                ", photo_abs_name=" + photo_abs_name + "]"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(photo_item_id)
        parcel.writeString(photo_abs_name)
        parcel.writeString(photo_thumbnail)
        parcel.writeByte((if (isSelected) 1 else 0).toByte())
        parcel.writeInt(type)
        parcel.writeInt(subType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Photo> = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(`in`: Parcel): Photo {
                return Photo(`in`)
            }

            override fun newArray(size: Int): Array<Photo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Values stored in the photo_type column.
         */
        const val PACKET = 0
        const val DOCUMENT = 1
        const val EXPENSE = 2
        const val DAMAGE_REPORT = 3
        const val VEHICLE_LEFT = 4
        const val VEHICLE_RIGHT = 5
        const val VEHICLE_FRONT = 6
        const val VEHICLE_BACK = 7
        const val VEHICLE_TOP = 8
    }
}
