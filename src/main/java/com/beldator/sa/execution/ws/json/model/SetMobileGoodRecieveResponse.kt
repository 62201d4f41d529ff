/*
 * Reads a MobileErrorMessage object from the SetMobileGoodRecieveResult key, and the property is
 * null if that key is absent.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetMobileGoodRecieveResponse {
    @SerializedName("SetMobileGoodRecieveResult")
    val mMobileErrorMessage: MobileErrorMessage? = null
}
