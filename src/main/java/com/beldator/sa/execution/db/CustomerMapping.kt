/*
 * Links one survey to individual, corporate and agent customers by id and holds their loaded
 * records.
 */
package com.beldator.sa.execution.db

class CustomerMapping {

    var surveyId: Long = 0
    var customerId: Long = 0
    var corporationId: Long = 0
    var agentId: Long = 0
    var customer: Customer? = null
    var corporate: Customer? = null
    var agent: Customer? = null

    /**
     * Agent wins over corporate over individual; -1 marks an absent link, so agent -1, corporation
     * 5, customer 3 gives CORPORATE.
     */
    val type: AccountType?
        get() {
            if (agentId != -1L)
                return AccountType.AGENT
            if (corporationId != -1L)
                return AccountType.CORPORATE
            return if (customerId != -1L) AccountType.INDIVIDUAL else null
        }
}
