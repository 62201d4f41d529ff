/*
 * Holds one operation job as Gson maps it from JSON: job details, an error message, survey details
 * and Firebase data, each null when its key is absent. The JvmName annotations fix the Java
 * accessor names, such as getmMobileJobDetails, that Java callers use.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName
import com.beldator.sa.execution.db.FirebaseSpecific

class MobileOperationJob {
    @SerializedName("MobileJobDetails")
    @get:JvmName("getmMobileJobDetails")
    @set:JvmName("setmMobileJobDetails")
    var mMobileJobDetails: MobileJobDetails? = null
      get() = field

    @SerializedName("MobileErrorMessage")
    @get:JvmName("getmMobileErrorMessage")
    @set:JvmName("setmMobileErrorMessage")
    var mMobileErrorMessage: MobileErrorMessage? = null
      get() = field

    @SerializedName("MobileSurveyDetails")
    @get:JvmName("getmMobileSurvey")
    @set:JvmName("setmMobileSurvey")
    var mMobileSurvey: SurveyDetails? = null
      get() = field

    @SerializedName("FirebaseSpecific")
    @get:JvmName("getmFirebaseSpecific")
    @set:JvmName("setmFirebaseSpecific")
     var mFirebaseSpecific: FirebaseSpecific? = null
    get() = field


    /**
     * Prints only the job details and survey, so the error message and Firebase parts never show
     * up in this text.
     */
    override fun toString(): String {
        return "mGetMobileOperationJobResult{" +
                " mMobileJobDetails=" + mMobileJobDetails +
                ", mMobileSurvey=" + mMobileSurvey +
                '}'
    }
}
