/*
 * Gson model for an assignee's email, employee name and mobile number; the public properties and
 * the getm/setm methods read and write the same fields.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileAccountsAssignee {
    @SerializedName("Email")
    var mEmail:String? = null

    @SerializedName("EmployeeName")
    var mEmployeeName:String? = null

    @SerializedName("Mobile")
    var mMobile:String? = null

    fun getmEmployeeName(): String? {
        return mEmployeeName
    }

    /**
     * The setters take only non-null strings, so a null can be stored only by direct property
     * assignment or by Gson.
     */
    fun setmEmployeeName(mEmployeeName: String) {
        this.mEmployeeName = mEmployeeName
    }

    fun getmEmail(): String? {
        return mEmail
    }

    fun setmEmail(mEmail: String) {
        this.mEmail = mEmail
    }

    fun getmMobile(): String? {
        return mMobile
    }

    fun setmMobile(mMobile: String) {
        this.mMobile = mMobile
    }
}
