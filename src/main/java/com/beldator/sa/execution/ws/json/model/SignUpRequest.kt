/*
 * Builds a sign-up JSON body from a name, an email and a mobile, plus a Product text derived from
 * the company argument.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class SignUpRequest internal constructor(
    @field:SerializedName("Name")
    private val mName: String?, @field:SerializedName("Email")
    private val mEmail: String?, @field:SerializedName("Mobile")
    private val mMobile: String?, company: String?
) {
    @SerializedName("Product")
    private val mProduct: String

    init {

        // For company X, the Product text ends in "is : X". A null company ends it in "is : null",
        // because the string template writes null as text.
        mProduct = "Move Inventory Android Company Name is : $company"
    }
}
