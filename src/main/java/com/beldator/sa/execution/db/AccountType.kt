/*
 * Maps numeric account type codes to enum constants; Gson reads and writes each constant as its
 * code string, and fromValue returns null for unknown codes.
 */
package com.beldator.sa.execution.db

import com.google.gson.annotations.SerializedName

enum class AccountType private constructor(val value : Int) {
    @SerializedName("1")
    INDIVIDUAL(1),

    @SerializedName("6")
    CORPORATE(6),

    @SerializedName("3")
    AGENT(3);

    companion object {
        @JvmStatic
        fun fromValue(value : Int): AccountType? {
            return values().firstOrNull{ v -> v.value == value}
        }
    }
}
