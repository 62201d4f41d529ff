/*
 * Gson model for one additional-information entry: two free-text fields and two integer type
 * codes, each read from the capitalised JSON key in its SerializedName.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class AdditionalInforList {
    /**
     * JvmName gives Java callers getmCheckListInfo and setmCheckListInfo instead of Kotlin's
     * default getMCheckListInfo; Gson reads and writes fields directly, so JSON mapping is
     * unaffected.
     */
    @SerializedName("CheckListInfo")
    @get:JvmName("getmCheckListInfo")
    @set:JvmName("setmCheckListInfo")
    var mCheckListInfo: String? = null

    @SerializedName("Description")
    @get:JvmName("getmDescription")
    @set:JvmName("setmDescription")
    var mDescription: String? = null

    @SerializedName("InformationType")
    @get:JvmName("getmInformationType")
    @set:JvmName("setmInformationType")
    var mInformationType: Int? = null

    @SerializedName("LocationType")
    @get:JvmName("getmLocationType")
    @set:JvmName("setmLocationType")
    var mLocationType: Int? = null

    override fun toString(): String {
        return "AdditionalInforList(" +
                "mInformationType=$mInformationType, " +
                "mLocationType=$mLocationType, " +
                "mCheckListInfo=$mCheckListInfo, " +
                "mDescription=$mDescription)"
    }
}
