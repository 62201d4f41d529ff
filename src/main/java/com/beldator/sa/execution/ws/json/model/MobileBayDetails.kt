/*
 * Gson model for a warehouse bay, with a name, length, breadth, height, volume, their unit codes,
 * a partition type, its own ID and its WarehouseID.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileBayDetails {

    @SerializedName("BayName")
    var mBayName: String? = null

    @SerializedName("Breadth")
    var mBreadth: Int? = null

    @SerializedName("Height")
    var mHeight: Int? = null

    @SerializedName("ID")
    var mID: Int? = null

    @SerializedName("LBHUnit")
    var mLBHUnit: Int? = null

    @SerializedName("Length")
    var mLength: Int? = null

    @SerializedName("PartitionType")
    var mPartitionType: Int? = null

    @SerializedName("VolUnit")
    var mVolUnit: Int? = null

    /**
     * Volume is a Double while the three dimensions are Ints, and nothing here computes it from
     * them.
     */
    @SerializedName("Volume")
    var mVolume: Double? = null

    @SerializedName("WarehouseID")
    var mWarehouseID: Int? = null

}
