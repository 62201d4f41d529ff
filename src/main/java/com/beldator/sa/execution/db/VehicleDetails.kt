/*
 * Holds the details recorded for one vehicle (its ids, identification numbers, pickup and delivery
 * date and time, the condition of each side, and its accessories) and lets it be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, or values land in the wrong fields.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class VehicleDetails() : Parcelable {
    /**
     * Both ids default to -1 until they are assigned, and they are the first two values in the
     * parcel.
     */
    var id: Long = -1
    var packetId: Long = -1
    var vehicleAccessories: ArrayList<VehicleAccessories> = arrayListOf()
    var driverName: String? = null
    var registrationNumber: String? = null
    var kiloMeters: String? = null
    var fuel: String? =  null
    var engineNumber: String? =  null
    var chassisNumber: String? =  null
    var batteryNumber: String? =  null
    var dateOfPickup: String? =   null
    var timeOfPickup: String? = null
    var dateOfDelivery: String?=  null
    var timeOfDelivery: String? = null
    var frontCondition: String? = null
    var backCondition: String? = null
    var leftCondition: String? = null
    var rightCondition: String? = null
    var topCondition: String? = null

    /**
     * Reads values back in exactly the order writeToParcel writes them. The accessory list is read
     * last even though it is declared third.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        packetId = parcel.readLong()
        driverName = parcel.readString()
        registrationNumber = parcel.readString()
        kiloMeters = parcel.readString()
        fuel = parcel.readString()
        engineNumber = parcel.readString()
        chassisNumber = parcel.readString()
        batteryNumber = parcel.readString()
        dateOfPickup = parcel.readString()
        timeOfPickup = parcel.readString()
        dateOfDelivery = parcel.readString()
        timeOfDelivery = parcel.readString()
        frontCondition = parcel.readString()
        backCondition = parcel.readString()
        leftCondition = parcel.readString()
        rightCondition = parcel.readString()
        topCondition = parcel.readString()
        // createTypedArrayList gives null only when a null list was written. writeToParcel always
        // writes the non-null vehicleAccessories, so the !! holds for parcels it produced.
        vehicleAccessories = parcel.createTypedArrayList(VehicleAccessories)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(packetId)
        parcel.writeString(driverName)
        parcel.writeString(registrationNumber)
        parcel.writeString(kiloMeters)
        parcel.writeString(fuel)
        parcel.writeString(engineNumber)
        parcel.writeString(chassisNumber)
        parcel.writeString(batteryNumber)
        parcel.writeString(dateOfPickup)
        parcel.writeString(timeOfPickup)
        parcel.writeString(dateOfDelivery)
        parcel.writeString(timeOfDelivery)
        parcel.writeString(frontCondition)
        parcel.writeString(backCondition)
        parcel.writeString(leftCondition)
        parcel.writeString(rightCondition)
        parcel.writeString(topCondition)
        parcel.writeTypedList(vehicleAccessories)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the companion named CREATOR to rebuild VehicleDetails objects and arrays
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<VehicleDetails> {
        override fun createFromParcel(parcel: Parcel): VehicleDetails {
            return VehicleDetails(parcel)
        }

        override fun newArray(size: Int): Array<VehicleDetails?> {
            return arrayOfNulls(size)
        }
    }
}
