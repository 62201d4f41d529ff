/*
 * Holds one feedback question read from JSON. The public var fields can be changed by app code,
 * while LabelText, TemplateID and FeedbackID are private and only Gson can reach them.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SugestnFeedback {
    @SerializedName("FeedbackTemplateDetailsQuestions")
    var mFeedbackTemplateDetailsQuestions: String? = null

    @SerializedName("LabelText")
    private val mLabelText: String? = null

    @SerializedName("FeedbackTemplateDetailsID")
    var mFeedbackTemplateDetailsID: Int? = null

    @SerializedName("TemplateID")
    private val mTemplateID: Int? = null

    @SerializedName("ID")
    var mID: Int? = null

    @SerializedName("FeedbackID")
    private val mFeedbackID: Int? = null

    /**
     * This is a nullable Boolean, so an absent key gives null rather than false.
     */
    @SerializedName("CustomerSuggestion")
    var mCustomerSuggestion: Boolean? = null

    @SerializedName("Description")
    var mDescription: String? = null
}
