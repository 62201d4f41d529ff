/*
 * Request body carrying one nullable survey id, written by Gson from its private field.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetScheduledSurveyRequest(
    @field:SerializedName("SurveyID")
    private val mSurveyID: Int?
)
