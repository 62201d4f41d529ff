/*
 * Holds one feedback description entry read by Gson, linking a feedback template detail and its
 * question text to a description and a customer-suggestion flag. TemplateID, FeedbackID and
 * LabelText are private with no accessor, so they are filled from JSON but Kotlin callers cannot
 * reach them.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class CustomerFeedbackDescription {


    @SerializedName("ID")
    var mID: Int? = null

    @SerializedName("TemplateID")
    private var mTemplateID: Int? = null

    @SerializedName("FeedbackID")
    private var mFeedbackID: Int? = null

    @SerializedName("FeedbackTemplateDetailsID")
    var mFeedbackTemplateDetailsID: Int? = null

    @SerializedName("FeedbackTemplateDetailsQuestions")
    var mFeedbackTemplateDetailsQuestions: String? = null

    @SerializedName("Description")
    var mDescription: String? = null

    @SerializedName("LabelText")
    private var mLabelText: String? = null

    @SerializedName("CustomerSuggestion")
    var mCustomerSuggestion: Boolean? = null

}
