/*
 * Gson key/value pair read from the Key and Value JSON fields; both stay null when absent.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class InsuranceCategory {
    @SerializedName("Key")
    var mKey: Int? = null

    @SerializedName("Value")
    var mValue: String? = null

}
