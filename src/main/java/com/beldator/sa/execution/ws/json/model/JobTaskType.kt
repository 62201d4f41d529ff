/*
 * Gson key/value pair for a job task type; the setters are private, so values come only from Gson,
 * which sets fields by reflection.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class JobTaskType {

    @SerializedName("Key")
    var mKey: Int? = null
        private set

    @SerializedName("Value")
    var mValue: String? = null
        private set

}
