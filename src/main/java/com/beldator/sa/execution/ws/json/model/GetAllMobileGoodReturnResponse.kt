/*
 * Same shape as the receive response, but read from the GetAllMobileGoodReturnResult key. The
 * getter returns the stored array directly, or null if the payload lacked the key.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetAllMobileGoodReturnResponse {

    @SerializedName("GetAllMobileGoodReturnResult")
    private var mGetAllMobileGoodReturnResult: Array<OperationGoodsMobile>? = null

    fun getmOprationGoodsMobile(): Array<OperationGoodsMobile>? {
        return mGetAllMobileGoodReturnResult
    }
}
