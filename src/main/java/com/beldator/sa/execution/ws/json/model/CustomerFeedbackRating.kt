/*
 * Holds one customer rating answer read by Gson: the question text, its rating type and the
 * numeric rating given. FeedbackID is kept private and not exposed to callers.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class CustomerFeedbackRating {


    @SerializedName("ID")
    var mID: Int? = null

    @SerializedName("FeedbackID")
    private var mFeedbackID: Int? = null

    @SerializedName("Question")
    var mQuestion: String? = null

    @SerializedName("RatingType")
    var mRatingType: String? = null

    @SerializedName("FeedbackCustomerRating")
    var mFeedbackCustomerRating: Int? = null


}
