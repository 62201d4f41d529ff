/*
 * Describes one named accessory tied to a packet by packetId, with isSelected held as an Int. It
 * travels as a Parcel whose read order in the Parcel constructor matches writeToParcel.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class VehicleAccessories() : Parcelable {
    var id: Long = -1
    var packetId: Long = -1
    var name: String? = null
    var isSelected: Int = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        packetId = parcel.readLong()
        name = parcel.readString()
        isSelected = parcel.readInt()
    }

    /**
     * Copies only the name. id and packetId stay -1 and isSelected stays 0, so the data source
     * treats the result as new.
     */
    constructor(masterVehicleAccessories: MasterVehicleAccessories) : this() {
        name = masterVehicleAccessories.name
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(packetId)
        dest.writeString(name)
        dest.writeInt(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR yields the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<VehicleAccessories> {
        override fun createFromParcel(parcel: Parcel): VehicleAccessories {
            return VehicleAccessories(parcel)
        }

        override fun newArray(size: Int): Array<VehicleAccessories?> {
            return arrayOfNulls(size)
        }
    }
}
