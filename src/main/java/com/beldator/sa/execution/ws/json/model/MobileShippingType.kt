/*
 * Holds one shipping-type option read by Gson, with a Key, a Value label and a transport mode.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileShippingType {
    @SerializedName("TransportMode")
    var mTransportMode: Int? = null
      get() = field


    @SerializedName("ID")
    var mid: Int? = null

    @SerializedName("Value")
    var mValue: String =""

    @SerializedName("Key")
    var mKey: String? = null


    override fun toString(): String {
        return "GoodsCondList {" +
                "iD = "+ mid +
                ", TransportMode = "+ mTransportMode +
                ", Value = "+ mValue +
                "}"
    }
}
