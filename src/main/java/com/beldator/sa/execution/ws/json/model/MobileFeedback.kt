/*
 * Gson model for customer feedback with a signature, an ID, a description and lists of overall,
 * rating and suggestion entries; the ID and description are private with no accessor.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileFeedback{

    @SerializedName("CustomerSignatureBase64String")
    var mCustomerSignatureBase64String:String? = null

    @SerializedName("ID")
    private var mID:Int? = null

    @SerializedName("Description")
    private var mDescription:String? = null

    /**
     * Each list is null, not empty, when its key is missing from the JSON.
     */
    @SerializedName("OverallList")
    var mOverallList:List<OverAll>? = null

    @SerializedName("RatingList")
    var mRatingList:List<CustomerFeedbackRating>? = null

    @SerializedName("SuggestionList")
    var mSuggestionList :List<SugestnFeedback>? = null

}
