/*
 * A product type whose text form is productName, or "null" when unset.
 */
package com.beldator.sa.execution.db

class ProductType {
    var productId: Int = 0
    var productName: String? = null
    var serviceType: Int = 0

    override fun toString(): String {
        return productName.toString()
    }
}
