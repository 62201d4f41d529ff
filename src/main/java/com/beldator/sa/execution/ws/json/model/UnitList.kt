package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

/**
 * Holds one unit entry decoded by Gson, an Id with UnitType and UnitName, read through getters
 * only.
 */
class UnitList {
    @SerializedName("UnitType")
    private var mUnitType: String? = null

    @SerializedName("UnitName")
    private var mUnitName: String? = null

    @SerializedName("Id")
    private var mId: Int? = null

    fun getmId(): Int? {
        return mId
    }

    fun getmUnitType(): String? {
        return mUnitType
    }

    fun getmUnitName(): String? {
        return mUnitName
    }

    /**
     * Labels the output UnitType and quotes only the type. For example, Id 3, name A and type B
     * print as UnitType{Id=3, mUnitName=A, mUnitType='B'}.
     */
    override fun toString(): String {
        return "UnitType{" +
                "Id=" + mId +
                ", mUnitName=" + mUnitName +
                ", mUnitType='" + mUnitType + '\''.toString() +
                '}'.toString()
    }
}
