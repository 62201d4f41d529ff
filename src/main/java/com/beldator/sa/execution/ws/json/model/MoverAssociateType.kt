/*
 * Gson reads and writes these constants as the strings "1" and "2".
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

enum class MoverAssociateType(private val value: Int) {
    @SerializedName("1")
    CUSTOMER(1),
    @SerializedName("2")
    CORPORATE(2),

}
