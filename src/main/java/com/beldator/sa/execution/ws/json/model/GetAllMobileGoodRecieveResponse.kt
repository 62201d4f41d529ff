/*
 * Unwraps the reply whose goods list sits under the GetAllMobileGoodRecieveResult key. The getter
 * hands back that array itself, or null when the key is absent.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetAllMobileGoodRecieveResponse {

    @SerializedName("GetAllMobileGoodRecieveResult")
    private var mMobileGoodRecieve: Array<OperationGoodsMobile>? = null

    fun getmOprationGoodsMobile(): Array<OperationGoodsMobile>? {
        return mMobileGoodRecieve
    }
}
