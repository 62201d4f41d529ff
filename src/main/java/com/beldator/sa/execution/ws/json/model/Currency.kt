/*
 * Currency entry filled by Gson: conversion rate and type default to 0 when absent, while
 * CurrencyId can be set only by reflection or by this class.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class Currency {
    @SerializedName("ConversionRate")
    var currencyRate: Float = 0.toFloat()

    @SerializedName("CurrencyId")
    var CurrencyId: Long? = null
        private set

    @SerializedName("CurrencyName")
    var CurrencyName: String? = null

    @SerializedName("CurrencyType")
    var CurrencyType: Int = 0

    @SerializedName("SubsidiaryOrGlobalBranch")
    var SubsidiaryOrGlobalBranch: String? = null
}
