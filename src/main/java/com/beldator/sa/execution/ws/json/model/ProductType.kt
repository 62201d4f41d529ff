/*
 * Maps the ProductId, ProductName and ServiceType JSON keys onto nullable properties whose Kotlin
 * names differ from those keys.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ProductType {

    @SerializedName("ProductId")
    val mKey: Int? = null

    @SerializedName("ProductName")
    val mValue: String? = null

    @SerializedName("ServiceType")
    val mServiceType: Int? = null
}
