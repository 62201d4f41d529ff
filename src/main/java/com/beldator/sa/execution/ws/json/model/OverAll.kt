/*
 * Holds one feedback question with its overall-rating flag.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class OverAll {
    /**
     * A public property plus explicit getmQuestion and setmQuestion functions; the property's own
     * JVM accessors are getMQuestion and setMQuestion, so the names don't clash.
     */
    @SerializedName("Question")
    var mQuestion: String? = null

    @SerializedName("ID")
    private var mID: Int? = null

    @SerializedName("FeedbackID")
    private var mFeedbackID: Int? = null

    @SerializedName("OverallRating")
    @get:JvmName("getmOverallRating")
    @set:JvmName("setmOverallRating")
    var mOverallRating: Boolean? = null

    fun getmQuestion(): String? = mQuestion

    fun setmQuestion(mQuestion: String) {
        this.mQuestion = mQuestion
    }

}
