/*
 * Gson model of an inventory article: id, name, description, volume, weight and density as
 * nullable numbers, plus volume and weight unit names as strings. Fields map from capitalised JSON
 * keys, and JvmName accessors expose them to Java as getmX and setmX.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class Article {
    @SerializedName("Density")
    @get:JvmName("getmDensity")
    @set:JvmName("setmDensity")
    var mDensity: Float? = null

    @SerializedName("Description")
    @get:JvmName("getmDescription")
    @set:JvmName("setmDescription")
    var mDescription: String? = null

    /**
     * Id is an Int, so a JSON number outside Int range makes Gson's parse fail instead of storing
     * a value.
     */
    @SerializedName("Id")
    @get:JvmName("getmId")
    @set:JvmName("setmId")
    var mId: Int? = null

    @SerializedName("ItemName")
    @get:JvmName("getmItemName")
    @set:JvmName("setmItemName")
    var mItemName: String? = null

    @SerializedName("VolUnit")
    @get:JvmName("getmVolUnit")
    @set:JvmName("setmVolUnit")
    var mVolUnit: String? = null

    @SerializedName("Volume")
    @get:JvmName("getmVolume")
    @set:JvmName("setmVolume")
    var mVolume: Float? = null

    @SerializedName("Weight")
    @get:JvmName("getmWeight")
    @set:JvmName("setmWeight")
    var mWeight: Float? = null

    @SerializedName("WeightUnit")
    @get:JvmName("getmWeightUnit")
    @set:JvmName("setmWeightUnit")
    var mWeightUnit: String? = null

    /**
     * Concatenation turns any null field into the word null in the output.
     */
    override fun toString(): String {
        return "Article{" +
                "mDensity=" + mDensity +
                ", mDescription='" + mDescription +
                ", mId='" + mId +
                ", mItemName='" + mItemName +
                ", mVolUnit=" + mVolUnit +
                ", mVolume='" + mVolume +
                ", mWeight='" + mWeight +
                ", mWeightUnit='" + mWeightUnit +
                '}'
    }
}
