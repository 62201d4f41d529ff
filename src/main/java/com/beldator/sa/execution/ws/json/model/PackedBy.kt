/*
 * Records one packer allocation, which Gson fills: manpower ID, name, allocation type, mobile ID
 * and an IsMobile flag.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class PackedBy {
    @SerializedName("ManpowerID")
    @get:JvmName("getmManpowerID")
    @set:JvmName("setmManpowerID")
    var mManpowerID:Int? = null
    @SerializedName("Name")
    private var mName:String? = null
    @SerializedName("AllocationType")
    @get:JvmName("getmAllocationType")
    @set:JvmName("setmAllocationType")
    var mAllocationType: Int? = null
    /**
     * Has no JvmName annotation, so Java sees getMobileID and setMobileID.
     */
    @SerializedName("MobileID")
    var mobileID: Int? = null
    @SerializedName("IsMobile")
    @get:JvmName("getmIsMobile")
    @set:JvmName("setmIsMobile")
    var  mIsMobile: Boolean? = null

    fun getmName(): String? = mName

    fun setmName(mName: String) {
        this.mName = mName
    }
}
