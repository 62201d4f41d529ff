/*
 * Holds a salutation's text and key plus a private id. The id is set through the full constructor
 * or setSalutationId, and the class has no getter for it.
 */
package com.beldator.sa.execution.db

class SalutationType {
    var salutationType: String? = null
    var salutationKey: Int = 0
    private var salutationId: Int = 0

    constructor(salutationType: String, salutationKey: Int, salutationId: Int) {
        this.salutationType = salutationType
        this.salutationKey = salutationKey
        this.salutationId = salutationId
    }

    constructor() {}

    fun setSalutationId(salutationId: Int) {
        this.salutationId = salutationId
    }
}
