/*
 * Pairs a task ID with an IsMobile flag; both stay null when the JSON omits them.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileTaskID {
    @SerializedName("TaskID")
    @get:JvmName("getmTaskID")
    @set:JvmName("setmTaskID")
    var mTaskID: Int? = null
        get() = field
    @SerializedName("IsMobile")
    @get:JvmName("getmIsMobile")
    @set:JvmName("setmIsMobile")
    var mIsMobile: Boolean? = null
        get() = field
}
