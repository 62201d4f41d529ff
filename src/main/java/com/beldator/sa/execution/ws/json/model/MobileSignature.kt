/*
 * Carries one signature record for Gson to serialize: type, job order, time, page type, location
 * and address. The fields are private and have only setters, so the data leaves this class only
 * through Gson, which reads private fields by reflection.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileSignature {
    /**
     * The non-null defaults of 0 and empty string mean unset fields are still written to JSON,
     * since Gson drops only null fields by default; passing null to a setter drops that key.
     */
    @SerializedName("ID")
    private var ID: Int? = 0
    @SerializedName("SignatureType")
    private var SignatureType: Int? = 0
    @SerializedName("JobOrderId")
    private var JobOrderId: Int? = 0
    @SerializedName("SignatureDateTime")
    private var SignatureDateTime: String? = ""
    @SerializedName("SignaturePageType")
    private var SignaturePageType: String? = ""
    @SerializedName("SignLatitude")
    private var SignLatitude: String? = ""
    @SerializedName("SignLongitude")
    private var SignLongitude: String? = ""
    @SerializedName("SignAddress")
    private var SignAddress: String? = ""

    fun setmID(mID: Int?) {
        ID = mID
    }

    fun setmJobOrderId(mJobOrderId: Int?) {
        JobOrderId = mJobOrderId
    }

    fun setmSignatureDateTime(mSignatureDateTime: String?) {
        SignatureDateTime = mSignatureDateTime
    }

    fun setmSignaturePageType(mSignaturePageType: String?) {
        SignaturePageType = mSignaturePageType
    }

    fun setmSignatureType(mSignatureType: Int?) {
        SignatureType = mSignatureType
    }

    fun setmSignLatitude(mSignLatitude: String) {
        SignLatitude = mSignLatitude
    }

    fun setmSignLongitude(mSignLongitude: String) {
        SignLongitude = mSignLongitude
    }

    fun setmSignAddress(mSignAddress: String) {
        SignAddress = mSignAddress
    }
}
