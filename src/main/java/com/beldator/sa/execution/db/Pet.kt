/*
 * Holds one pet entry tied to a survey and lets it travel between Android components as a
 * Parcelable. The private Parcel constructor reads back fields in the same order writeToParcel
 * writes them, ending with the photo list rebuilt through Photo.CREATOR. CREATOR is what the
 * framework calls to rebuild an instance from a Parcel.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class Pet(): Parcelable
{
    var id: Long

    var survey_id: Long

    var petType: String? = null

    var petBreed: String? = null

    var isKen = 0

    var petVolume = 0F

    var petKenLength = 0F

    var petKenBreadth = 0F

    var petKenHeight = 0F

    var petWeight = 0F

    var petA = 0F

    var petB = 0F

    var petC = 0F

    var petD = 0F

    var pet_vol_unit = 0

    var pet_wt_unit = 0

    var pet_remarks: String? = null

    var pet_transport_mode = 0

    var density = 0F

    var isIn = 0
    var petDeclared = 0f

    var petPer = 0F

    var petKenABCDUnit = 0

    var petKenLBHUnit = 0

    var petAmount = 0F

    var photos: MutableList<Photo> = ArrayList()

    // A non-null Long needs an initial value, so a newly built Pet keeps -1 for both ids until
    // they are assigned.
    init {
        id = -1
        survey_id = -1
    }

    // Delegating to this() runs the init block first; every value it sets is then overwritten from
    // the Parcel. Reads must match writeToParcel field for field, because a field added or moved
    // on only one side shifts every later read.
    private constructor(`in`: Parcel): this() {
        id = `in`.readLong()
        survey_id = `in`.readLong()
        petType = `in`.readString()
        petBreed = `in`.readString()
        isKen = `in`.readInt()
        petVolume = `in`.readFloat()
        petKenLength = `in`.readFloat()
        petKenBreadth = `in`.readFloat()
        petKenHeight = `in`.readFloat()
        petWeight = `in`.readFloat()
        petA = `in`.readFloat()
        petB = `in`.readFloat()
        petC = `in`.readFloat()
        petD = `in`.readFloat()
        pet_vol_unit = `in`.readInt()
        pet_wt_unit = `in`.readInt()
        pet_remarks = `in`.readString()
        pet_transport_mode = `in`.readInt()
        density = `in`.readFloat()
        isIn = `in`.readInt()
        petDeclared = `in`.readFloat()
        petPer = `in`.readFloat()
        petKenABCDUnit = `in`.readInt()
        petKenLBHUnit = `in`.readInt()
        petAmount = `in`.readFloat()
        // A new list is created here because readTypedList fills the list it is given.
        photos = ArrayList()
        `in`.readTypedList(photos, Photo.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(survey_id)
        dest.writeString(petType)
        dest.writeString(petBreed)
        dest.writeInt(isKen)
        dest.writeFloat(petVolume)
        dest.writeFloat(petKenLength)
        dest.writeFloat(petKenBreadth)
        dest.writeFloat(petKenHeight)
        dest.writeFloat(petWeight)
        dest.writeFloat(petA)
        dest.writeFloat(petB)
        dest.writeFloat(petC)
        dest.writeFloat(petD)
        dest.writeInt(pet_vol_unit)
        dest.writeInt(pet_wt_unit)
        dest.writeString(pet_remarks)
        dest.writeInt(pet_transport_mode)
        dest.writeFloat(density)
        dest.writeInt(isIn)
        dest.writeFloat(petDeclared)
        dest.writeFloat(petPer)
        dest.writeInt(petKenABCDUnit)
        dest.writeInt(petKenLBHUnit)
        dest.writeFloat(petAmount)
        dest.writeTypedList(photos)
    }

    // Returning 0 declares that no file descriptors are among the written contents.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pet> = object : Parcelable.Creator<Pet> {
            override fun createFromParcel(source: Parcel): Pet {
                return Pet(source)
            }

            override fun newArray(size: Int): Array<Pet?> {
                return arrayOfNulls(size)
            }
        }
    }
}
