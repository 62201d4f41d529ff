/*
 * Gson model for one insurance claim line, with a category ID and name, an insurance category
 * code, item name, description, mobile ID, quantity and value.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileInsuranceClaimItem {

    @SerializedName("CategoryID")
    var mCategoryID: Int? = null

    @SerializedName("CategoryName")
    var mCategoryName: String? = null

    @SerializedName("Description")
    var mDescription: String? = null

    @SerializedName("InsuranceCategory")
    var mInsuranceCategory: Int? = null

    @SerializedName("ItemName")
    var mItemName: String? = null

    @SerializedName("MobileID")
    var mMobileID: Int? = null

    @SerializedName("Quantity")
    var mQuantity: Int? = null

    /**
     * The value is a Float, so it holds about seven significant digits, fewer than the Double
     * amounts in Insurance.
     */
    @SerializedName("Value")
    var mValue: Float? = null

}
