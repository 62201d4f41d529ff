/*
 * Holds one vehicle entry with its make, model, insurance figures, quantity and attached photos,
 * and lets it travel between Android components as a Parcel. writeToParcel and the private Parcel
 * constructor handle the same fields in the same order. CREATOR is how the platform rebuilds
 * instances from a Parcel.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class Vehicle() : Parcelable {

    var id: Long = -1
    var survey_id: Long = -1
    var vehicleTransType: String? = null
    var transport_mode: Int = 0
    var vehicleMake: String? = null
    var vehicleModel: String? = null
    var vehicleInsurance: Int = 0
    var vehicleDeclard: Float = 0.toFloat()
    var vehiclePercent: Float = 0.toFloat()
    var vehicleAmount: Float = 0.toFloat()
    var remarks: String? = null
    var quantity: Int = 0
    /**
     * Starts empty. The Parcel constructor fills this existing list in place.
     */
    var photos: MutableList<Photo> = ArrayList()

    /**
     * The reads must match writeToParcel exactly in order and type. Any mismatch shifts every
     * later field.
     */
    private constructor(source: Parcel) : this() {
        id = source.readLong()
        survey_id = source.readLong()
        vehicleTransType = source.readString()
        transport_mode = source.readInt()
        vehicleMake = source.readString()
        vehicleModel = source.readString()
        vehicleInsurance = source.readInt()
        vehicleDeclard = source.readFloat()
        vehiclePercent = source.readFloat()
        vehicleAmount = source.readFloat()
        remarks = source.readString()
        quantity = source.readInt()
        // Rebuilds each Photo through Photo.CREATOR, matching writeTypedList below.
        source.readTypedList(photos, Photo.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(survey_id)
        dest.writeString(vehicleTransType)
        dest.writeInt(transport_mode)
        dest.writeString(vehicleMake)
        dest.writeString(vehicleModel)
        dest.writeInt(vehicleInsurance)
        dest.writeFloat(vehicleDeclard)
        dest.writeFloat(vehiclePercent)
        dest.writeFloat(vehicleAmount)
        dest.writeString(remarks)
        dest.writeInt(quantity)
        dest.writeTypedList(photos)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Vehicle> = object : Parcelable.Creator<Vehicle> {
            override fun createFromParcel(source: Parcel): Vehicle {
                return Vehicle(source)
            }

            override fun newArray(size: Int): Array<Vehicle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
