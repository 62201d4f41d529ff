/*
 * Carries a transit storage record to and from JSON via Gson. All dates are kept as unparsed
 * strings, and only some fields have accessors.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class TransitStorageDetails {
    @SerializedName("Id")
    private var mId: Int? = null
    @SerializedName("InDate")
    private var mInDate: String? = null
    @SerializedName("ActionTaken")
    private var mActionTaken: String? = null
    @SerializedName("ActualOutDate")
    private var mActualOutDate: String? = null
    @SerializedName("JobID")
    private var mJobID: Int? = null

    /**
     * GoodReceivedID, JobID and JobOrderID each have a setter but no getter. Their values are read
     * back out only by reflection, such as Gson serialization.
     */
    @SerializedName("GoodReceivedID")
    private var GoodReceivedID: Int? = null

    @SerializedName("ExpectedOutDate")
    private var mExpectedOutDate: String? = null

    @SerializedName("JobOrderID")
    private var mJobOrderID: Int? = null

    fun setGoodReceivedID(goodReceivedID: Int?) {
        GoodReceivedID = goodReceivedID
    }

    fun setmJobID(mJobID: Int?) {
        this.mJobID = mJobID
    }

    fun setmJobOrderID(mJobOrderID: Int?) {
        this.mJobOrderID = mJobOrderID
    }

    fun getmInDate(): String? {
        return mInDate
    }

    /**
     * The date setters take a non-null String, so they cannot clear a date. A null date comes only
     * from the initial value or from a key missing when decoding.
     */
    fun setmInDate(mInDate: String) {
        this.mInDate = mInDate
    }

    fun getmExpectedOutDate(): String? {
        return mExpectedOutDate
    }

    fun setmExpectedOutDate(mExpectedOutDate: String) {
        this.mExpectedOutDate = mExpectedOutDate
    }

    fun getmActualOutDate(): String? {
        return mActualOutDate
    }

    fun setmActualOutDate(mActualOutDate: String) {
        this.mActualOutDate = mActualOutDate
    }
}
