/*
 * Holds a key/value pair for a feedback template type, filled by Gson and read-only to callers
 * because both setters are private.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class FeedbackTemplateType {
    @SerializedName("Key")
    var mKey: Int? = null
        private set

    @SerializedName("Value")
    var mValue: String? = null
        private set

    /**
     * Concatenates both fields into debug text, and a null key or value prints as null.
     */
    override fun toString(): String {
        return "FeedbackTemplateType{" +
                ", mKey=" + mKey +
                ", mValue='" + mValue + '\''.toString() +
                '}'.toString()
    }


}
