/*
 * Request body that sends a job id, device id and scan id, after filtering out placeholder "null"
 * text.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetOperationJobAlongWithSurveyDetailsRequest(mJobID: String?, mDeviceID: String?, mScanId: String?) {

    @SerializedName("JobID")
    lateinit var mJobID: String

    @SerializedName("DeviceID")
    var mDeviceID: String? = null

    @SerializedName("ScanId")
    var mScanId: String? = null

    /**
     * The device id is copied as given, but a job or scan id is copied only when it is non-null
     * and not the text "null" in any letter case, so "NULL" is skipped.
     */
    init {
        this.mDeviceID = mDeviceID
        if (mJobID != null && !mJobID.equals("null", ignoreCase = true)) {
            // When this is skipped, mJobID stays uninitialized, and Kotlin code reading it throws.
            this.mJobID = mJobID
        }
        if (mScanId != null && !mScanId.equals("null", ignoreCase = true)) {
            this.mScanId = mScanId
        }
    }

    /**
     * Reads mJobID directly, so it throws when the constructor skipped the job id.
     */
    override fun toString(): String {
        return ("MobileJobTaskListRequestResult{" +
                "mJobID=" + mJobID +
                "mDeviceID=" + mDeviceID +
                '}'.toString())
    }


}
