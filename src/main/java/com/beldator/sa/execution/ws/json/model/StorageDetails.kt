/*
 * Holds storage settings read from JSON. Frequency, start date and storage mode are var, so app
 * code can change them, while the insurance fields are val and only Gson sets them.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class StorageDetails {
    @SerializedName("Frequency")
    var mFrequency: Int? = null

    @SerializedName("StartDate")
    var mStartDate: String? = null

    @SerializedName("IsInsurance")
    val mIsInsurance: Boolean? = null

    @SerializedName("StorageMode")
    var mStorageMode: Int? = null

    @SerializedName("DeclareValue")
    val mDeclareValue: Double? = null

    @SerializedName("InsurancePercentage")
    val mInsurancePercentage: Double? = null
}
