/*
 * Holds one service type row (row id, numeric key defaulting to -1 when unset, and display value),
 * with toString returning the value so instances can be shown directly in lists.
 */
package com.beldator.sa.execution.db

class ServiceType {
    var serviceTypeId = 0

    var serviceTypeValue: String? = null

    var serviceTypeKey = -1


    constructor() {
    }

    constructor(serviceTypeId: Int, serviceTypeKey: Int, serviceTypeValue: String) {
        this.serviceTypeId = serviceTypeId
        this.serviceTypeValue = serviceTypeValue
        this.serviceTypeKey = serviceTypeKey
    }

    override fun toString(): String {
        return serviceTypeValue.toString()
    }


}
