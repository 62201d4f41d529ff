/*
 * Gson key/value pair for a job type; the setters are private, so values come only from
 * deserialization.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class JobType {

    @SerializedName("Key")
    var mKey: Int? = null
        private set

    @SerializedName("Value")
    var mValue: String? = null
        private set

    /**
     * Builds text for logging, such as JobType{, Key='3', Value='Crate'} for key 3 and value
     * Crate; null fields print as null.
     */
    override fun toString(): String {
        return "JobType{" +
                ", Key='" + mKey + '\'' +
                ", Value='" + mValue + '\'' +
                '}'
    }
}
