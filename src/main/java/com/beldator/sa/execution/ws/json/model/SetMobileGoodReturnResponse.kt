/*
 * Reads the MobileErrorMessage under SetMobileGoodReturnResult into a nullable property.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SetMobileGoodReturnResponse {
    @SerializedName("SetMobileGoodReturnResult")
    val mSetMobileGoodReturnResult: MobileErrorMessage? = null
}
