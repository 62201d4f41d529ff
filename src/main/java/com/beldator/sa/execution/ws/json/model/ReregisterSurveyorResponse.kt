/*
 * Reads the integer under ReregisterSurveyourResult, and the property stays null when that key is
 * absent.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ReregisterSurveyorResponse {
    @SerializedName("ReregisterSurveyourResult")
    val mReregisterSurveyourResult: Int? = null
}
