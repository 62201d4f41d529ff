/*
 * Holds one warehouse record deserialized by Gson, including its address, its size and volume
 * figures with their unit codes, a status, and a nested list of MobileBayDetails bay entries. Most
 * fields are nullable and stay null when their JSON key is absent. isFlatWarehouse is instead a
 * non-null Boolean with an initializer. The getm/setm methods read and write the same backing
 * fields as the public properties, so either style sees one shared state. mWarehouseCode is
 * private and is reachable only through its getter and setter.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class WarehouseDetails {
    @SerializedName("Address")
    var mAddress: String? = null
    @SerializedName("BayList")
    var mBayList: List<MobileBayDetails>? = null
    @SerializedName("Breadth")
    var mBreadth: Float? = null
    @SerializedName("Status")
    var mStatus: Int? = null
    @SerializedName("IsFlatWarehouse")
    var isFlatWarehouse: Boolean = false
    @SerializedName("Country")
    var mCountry: String? = null
    @SerializedName("Height")
    var mHeight: Float? = null
    @SerializedName("ID")
    var mID: Int? = null
    /**
     * Integer code stored alongside Length, Breadth and Height. Its values are not interpreted
     * anywhere in this class.
     */
    @SerializedName("LBHUnit")
    var mLBHUnit: Int? = null
    @SerializedName("Length")
    var mLength: Float? = null
    @SerializedName("Name")
    var mName: String? = null
    @SerializedName("City")
    var mCity: String? = null
    @SerializedName("WarehouseCode")
    private var mWarehouseCode: String? = null
    /**
     * Integer code stored alongside Volume, passed through without interpretation.
     */
    @SerializedName("VolUnit")
    var mVolUnit: Int? = null
    @SerializedName("Volume")
    var mVolume: Float? = null

    fun getmBayList(): List<MobileBayDetails>? {
        return mBayList
    }

    fun getmID(): Int? {
        return mID
    }

    fun getmWarehouseCode(): String? {
        return mWarehouseCode
    }

    fun getmName(): String? {
        return mName
    }

    fun setmID(mID: Int?) {
        this.mID = mID
    }

    fun setmWarehouseCode(mWarehouseCode: String?) {
        this.mWarehouseCode = mWarehouseCode
    }

    fun setmName(mName: String?) {
        this.mName = mName
    }

    fun getmAddress(): String? {
        return mAddress
    }

    fun setmAddress(mAddress: String?) {
        this.mAddress = mAddress
    }

    fun getmBreadth(): Float? {
        return mBreadth
    }

    fun setmBreadth(mBreadth: Float?) {
        this.mBreadth = mBreadth
    }

    fun getmCity(): String? {
        return mCity
    }

    fun setmCity(mCity: String?) {
        this.mCity = mCity
    }

    fun getmCountry(): String? {
        return mCountry
    }

    fun setmCountry(mCountry: String?) {
        this.mCountry = mCountry
    }

    fun getmHeight(): Float? {
        return mHeight
    }

    fun setmHeight(mHeight: Float?) {
        this.mHeight = mHeight
    }

    fun getmLBHUnit(): Int? {
        return mLBHUnit
    }

    fun setmLBHUnit(mLBHUnit: Int?) {
        this.mLBHUnit = mLBHUnit
    }

    fun getmLength(): Float? {
        return mLength
    }

    fun setmLength(mLength: Float?) {
        this.mLength = mLength
    }

    fun getmStatus(): Int? {
        return mStatus
    }

    fun setmStatus(mStatus: Int?) {
        this.mStatus = mStatus
    }

    fun getmVolUnit(): Int? {
        return mVolUnit
    }

    fun setmVolUnit(mVolUnit: Int?) {
        this.mVolUnit = mVolUnit
    }

    fun getmVolume(): Float? {
        return mVolume
    }

    fun setmVolume(mVolume: Float?) {
        this.mVolume = mVolume
    }

    fun setmBayList(mBayList: List<MobileBayDetails>?) {
        this.mBayList = mBayList
    }
}
