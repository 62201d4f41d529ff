/*
 * Gson model for an insurance entry with an amount, a declared amount, a percentage and a customer
 * signature string; each field stays null when its key is missing.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class Insurance {
    @SerializedName("Amount")
    var mAmount: Double? = null

    @SerializedName("CustomerSignatureBase64String")
    var mCustomerSignatureBase64String: String? = null

    @SerializedName("DeclaredAmount")
    var mDeclaredAmount: Double? = null

    @SerializedName("Percentage")
    var mPercentage: Double? = null

}
