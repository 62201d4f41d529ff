/*
 * Holds one catalogue item's measurements, weight, volume and their unit codes, and passes it
 * between Android components as a Parcelable. An item can be built empty, rebuilt from a Parcel
 * through CREATOR, or made from a web-service Article, which fills missing values with defaults.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types.
 */
package com.beldator.sa.execution.db

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.model.Article

class MasterItem() : Parcelable {
    var id: Long = 0
    var name: String? = null
    var quantity: Int = 0
    var volume: Float = 0.toFloat()
    var length: Float = 0.toFloat()
    var breadth: Float = 0.toFloat()
    var height: Float = 0.toFloat()
    var lbhUnit: Int = 0
    var flag: Int = 0
    var weight: Float = 0.toFloat()
    var volume_unit: Int = 0
    var weight_unit: Int = 0
    var description: String? = null
    var density: Float = 0.toFloat()
    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both, or every later field is misread.
     */
    protected constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readString()
        quantity = parcel.readInt()
        volume = parcel.readFloat()
        length = parcel.readFloat()
        breadth = parcel.readFloat()
        height = parcel.readFloat()
        flag = parcel.readInt()
        weight = parcel.readFloat()
        volume_unit = parcel.readInt()
        weight_unit = parcel.readInt()
        description = parcel.readString()
        density = parcel.readFloat()
    }
    /**
     * Copies only name, description, units, volume, weight and density from the Article. The
     * dimensions and id stay 0, and quantity starts at 1.
     */
    constructor(article: Article, context: Context) : this() {
        name = article.mItemName
        description = article.mDescription

        context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // A missing unit string falls back to a fixed code (14 for weight, 3 for volume), and a
        // present one is turned into an int code by Utils using the context.
        weight_unit = if(article.mWeightUnit == null) 14 else Utils.getWtUnitInt(context, article.mWeightUnit)
        volume_unit =  if(article.mVolUnit == null) 3 else Utils.getVolUnitInt(context, article.mVolUnit)

        // Null measurements become 0, which MasterItemDataSource's update treats as not set and
        // skips.
        volume = if(article.mVolume == null) 0.0F else article.mVolume!!
        weight = if(article.mWeight == null) 0.0F else article.mWeight!!
        density = if(article.mDensity == null) 0.0F else article.mDensity!!
        quantity = 1
    }
    /**
     * The second argument carries the Parcelable write flags and is not used.
     */
    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeInt(quantity)
        parcel.writeFloat(volume)
        parcel.writeFloat(length)
        parcel.writeFloat(breadth)
        parcel.writeFloat(height)
        parcel.writeInt(flag)
        parcel.writeFloat(weight)
        parcel.writeInt(volume_unit)
        parcel.writeInt(weight_unit)
        parcel.writeString(description)
        parcel.writeFloat(density)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MasterItem> = object : Parcelable.Creator<MasterItem> {
            override fun createFromParcel(parcel: Parcel): MasterItem {
                return MasterItem(parcel)
            }

            override fun newArray(size: Int): Array<MasterItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
