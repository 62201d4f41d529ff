/*
 * Carries one item's measurements, units, packing details and flags, and passes it between Android
 * components as a Parcelable. An item can be built empty, from a MasterItem, from a Packet, or
 * from a Parcel written by writeToParcel. Both parcel sides must read and write the fields in the
 * same order.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

/**
 * Wrapper for an Item
 */
class Item : Parcelable {

    var id = -1L
    var survey_id = -1L
    var name: String? = null
    var quantity = 0
    var volume = 0f
    var length = 0f
    var breadth = 0f
    var height = 0f
    var unitVolume = 0f
    var weight = 0f
    var vol_unit = 0
    var wt_unit = 0
    var packing_type: String? = null
    var remarks: String? = null
    var photos: MutableList<Photo>
    var transport_mode = 0
    var density = 0f
    var room_type: String? = null
    var dismantle = 0
    var isNotMoving = 0
    var lbh_unit = 0
    var isChecked = 0
    var isValuable = 0


    constructor() {
        photos = ArrayList()
        id = -1
        survey_id = -1
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field on only one side shifts every later read. unitVolume and isValuable are not in the
     * parcel, so they come back as 0.
     */
    constructor(`in`: Parcel) {
        photos = ArrayList()
        id = `in`.readLong()
        survey_id = `in`.readLong()
        name = `in`.readString()
        quantity = `in`.readInt()
        volume = `in`.readFloat()
        length = `in`.readFloat()
        breadth = `in`.readFloat()
        height = `in`.readFloat()
        weight = `in`.readFloat()
        vol_unit = `in`.readInt()
        wt_unit = `in`.readInt()
        packing_type = `in`.readString()
        remarks = `in`.readString()
        transport_mode = `in`.readInt()
        density = `in`.readFloat()
        room_type = `in`.readString()
        dismantle = `in`.readInt()
        isNotMoving = `in`.readInt()
        lbh_unit = `in`.readInt()
        isChecked = `in`.readInt()
        // The list is replaced just before readTypedList fills it with the Photo objects at the
        // end of the parcel.
        photos = ArrayList()
        `in`.readTypedList(photos, Photo.CREATOR)
    }

    /**
     * Copies catalogue values into a new item with no survey: survey_id stays -1, isChecked is 0,
     * and lbh_unit takes the master's volume_unit.
     */
    constructor(masterItem: MasterItem) {
        photos = ArrayList()
        id = masterItem.id
        survey_id = -1
        name = masterItem.name
        quantity = masterItem.quantity
        volume = masterItem.volume
        length = masterItem.length
        breadth = masterItem.breadth
        height = masterItem.height
        weight = masterItem.weight
        vol_unit = masterItem.volume_unit
        lbh_unit = masterItem.volume_unit
        wt_unit = masterItem.weight_unit
        remarks = masterItem.description
        density = masterItem.density
        isChecked = 0
        photos = ArrayList()
    }

    /**
     * Maps packet fields onto item fields, so netVol becomes volume and wt becomes weight. It
     * marks the item checked with isChecked set to 1, and photos stays empty.
     */
    constructor(packet: Packet) {
        photos = ArrayList()
        id = packet.id
        survey_id = packet.surveyId
        name = packet.name
        quantity = packet.quantity
        length = packet.length
        breadth = packet.breadth
        height = packet.height
        volume = packet.netVol
        weight = packet.wt
        vol_unit = packet.netVolUnit
        wt_unit = packet.wtUnit
        packing_type = packet.packingType
        remarks = packet.description
        density = packet.density
        lbh_unit = packet.lbhUnit
        isChecked = 1
    }

    /**
     * Photos are written last, after all the single-value fields, as a typed list that the Parcel
     * constructor reads back with Photo.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(survey_id)
        dest.writeString(name)
        dest.writeInt(quantity)
        dest.writeFloat(volume)
        dest.writeFloat(length)
        dest.writeFloat(breadth)
        dest.writeFloat(height)
        dest.writeFloat(weight)
        dest.writeInt(vol_unit)
        dest.writeInt(wt_unit)
        dest.writeString(packing_type)
        dest.writeString(remarks)
        dest.writeInt(transport_mode)
        dest.writeFloat(density)
        dest.writeString(room_type)
        dest.writeInt(dismantle)
        dest.writeInt(isNotMoving)
        dest.writeInt(lbh_unit)
        dest.writeInt(isChecked)
        dest.writeTypedList(photos)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null name gives an empty string, so an unnamed item shows a blank label instead of the
     * text null.
     */
    override fun toString(): String {
        return if (name != null) name!! else ""
    }

    companion object {


        @JvmField
        val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
            override fun createFromParcel(source: Parcel): Item {
                return Item(source)
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }
    }
}
