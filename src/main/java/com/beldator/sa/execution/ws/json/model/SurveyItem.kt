/*
 * Holds one surveyed item decoded by Gson from keys like those in the sample above. Each key maps
 * to a public nullable property with a read-only getm accessor. No value is checked or converted:
 * codes stay raw Ints and measurements stay raw Floats.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

/**
 * {
 * "Id": 0,
 * "ItemName": "string",
 * "RoomName": "string",
 * "PackingType": 0,
 * "TransportMode": 0,
 * "Quantity": 0,
 * "WeightUnit": 0,
 * "ItemWeight": 0,
 * "VolUnit": 0,
 * "ItemVolume": 0,
 * "LBHUnitType": 0,
 * "HandimanType": 0,
 * "Length": 0,
 * "Width": 0,
 * "Height": 0,
 * "Density": 0,
 * "Remarks": "string"
 * }
 */
class SurveyItem {
    /**
     * Every field starts null and stays null when its key is missing. Callers must therefore treat
     * null apart from the 0 the sample shows.
     */
    @SerializedName("Id")
     var mId: Long? = null
    @SerializedName("ItemName")
     var mItemName: String? = null
    @SerializedName("RoomName")
     var mRoomName: String? = null
    /**
     * PackingType, TransportMode, the unit fields and HandimanType arrive as bare Int codes, and
     * this class does no lookup on them.
     */
    @SerializedName("PackingType")
     var mPackingType: Int? = null
    @SerializedName("TransportMode")
     var mTransportMode: Int? = null
    @SerializedName("Quantity")
     var mQuantity: Int? = null
    @SerializedName("WeightUnit")
     var mWeightUnit: Int? = null
    /**
     * Float fields accept whole JSON numbers, so 0 decodes as 0.0f. Float keeps about seven
     * significant digits, so 123456.789 is stored as 123456.79.
     */
    @SerializedName("ItemWeight")
     var mItemWeight: Float? = null
    @SerializedName("VolUnit")
     var mVolUnit: Int? = null
    @SerializedName("ItemVolume")
     var mItemVolume: Float? = null
    @SerializedName("LBHUnitType")
     var mLBHUnitType: Int? = null
    @SerializedName("HandimanType")
     var mHandimanType: Int? = null
    @SerializedName("Length")
     var mLength: Float? = null
    @SerializedName("Width")
     var mWidth: Float? = null
    @SerializedName("Height")
     var mHeight: Float? = null
    @SerializedName("Density")
     var mDensity: Float? = null
    @SerializedName("Remarks")
     var mRemarks: String? = null

    /**
     * There are no matching setm methods, so code that builds an item must assign the public
     * properties directly.
     */
    fun getmDensity(): Float? {
        return mDensity
    }

    fun getmItemName(): String? {
        return mItemName
    }

    fun getmItemVolume(): Float? {
        return mItemVolume
    }

    fun getmItemWeight(): Float? {
        return mItemWeight
    }

    fun getmPackingType(): Int? {
        return mPackingType
    }

    fun getmQuantity(): Int? {
        return mQuantity
    }

    fun getmRemarks(): String? {
        return mRemarks
    }

    fun getmRoomName(): String? {
        return mRoomName
    }

    fun getmTransportMode(): Int? {
        return mTransportMode
    }

    fun getmVolUnit(): Int? {
        return mVolUnit
    }

    fun getmWeightUnit(): Int? {
        return mWeightUnit
    }

    fun getmLength(): Float? {
        return mLength
    }

    fun getmWidth(): Float? {
        return mWidth
    }

    fun getmHeight(): Float? {
        return mHeight
    }

    fun getmHandimanType(): Int? {
        return mHandimanType
    }

    fun getmLBHUnitType(): Int? {
        return mLBHUnitType
    }

}
