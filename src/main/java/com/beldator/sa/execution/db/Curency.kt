package com.beldator.sa.execution.db

/**
 * A currency of the currency table; currencyRate is its conversion rate.
 */
class Curency {
    var id: Long? = -1
    var name: String? = null
    var type: Int? = 0
    var remoteId: Long? = -1
    var currencyRate: Float? = 0f

    override fun toString(): String {
        return name.toString()
    }
}
