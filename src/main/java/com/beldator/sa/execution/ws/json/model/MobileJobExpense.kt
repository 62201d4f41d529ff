/*
 * Holds one expense entry that Gson fills from the keys Amount, Date and Description; toString
 * prints all three for logging, with the date left as raw text.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileJobExpense {

    @SerializedName("Amount")
    var mAmount: Float? = null

    @SerializedName("Date")
    var mDate: String? = null

    @SerializedName("Description")
    var mDescription: String? = null

    override fun toString(): String {
        return "MobileJobExpenseResult{" +
                "mAmount=" + mAmount +
                ", mDate=" + mDate +
                ", mDescription=" + mDescription +
                '}'
    }
}
