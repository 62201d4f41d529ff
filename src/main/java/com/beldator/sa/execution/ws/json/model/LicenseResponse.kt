/*
 * Wraps the GetLicenseResult object that Gson reads from the GetLicenseResult key; callers read it
 * through getGetLicenseResult.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class LicenseResponse {
        @SerializedName("GetLicenseResult")
        private var getLicenseResult: GetLicenseResult? = null

        fun getGetLicenseResult(): GetLicenseResult? {
            return getLicenseResult
        }
}
