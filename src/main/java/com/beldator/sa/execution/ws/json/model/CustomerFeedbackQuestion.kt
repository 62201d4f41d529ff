/*
 * Holds one feedback question filled by Gson from JSON. Every property has a private setter, so
 * callers only read what the payload supplied. Description has no accessor at all.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class CustomerFeedbackQuestion {

    @SerializedName("ID")
    var mID: Int? = null
        private set

    @SerializedName("TemplateType")
    var mTemplateType: Int? = null
        private set

    @SerializedName("Question")
    var mQuestion: String? = null
        private set

    @SerializedName("Value")
    var mValue: String? = null
        private set

    @SerializedName("Description")
    private var mDescription: String? = null

    @SerializedName("RatingType")
    var mRatingType: String? = null
        private set

    /**
     * Gson matches the key exactly as spelled here, so a payload that sends RatingID would leave
     * this null.
     */
    @SerializedName("RattingID")
    var mRattingID: Int? = null
        private set

    @SerializedName("ServiceType")
    var mServiceType: Int? = null
        private set

}
