/*
 * Gson writes LicenseCode as the only field of this request, and by default Gson omits it when it
 * is null.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class LicenseRequest(@field:SerializedName("LicenseCode")
                     private val mLicenseCode: String?)
