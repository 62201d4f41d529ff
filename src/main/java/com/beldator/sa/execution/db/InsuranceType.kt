/*
 * Holds one insurance category row with a numeric key, an id and a text value; the no-argument
 * constructor sets both key and id to 0.
 */
package com.beldator.sa.execution.db

class InsuranceType {
    var insuranceTypeKey: Int? = 0
    var insuranceTypeId: Int? = 0
    var insuranceTypeValue: String? = null

    constructor() {
        insuranceTypeId = 0
        insuranceTypeKey = insuranceTypeId
    }

    constructor(insuranceTypeId: Int, insuranceTypeKey: Int, insuranceTypeValue: String) {
        this.insuranceTypeId = insuranceTypeId
        this.insuranceTypeKey = insuranceTypeKey
        this.insuranceTypeValue = insuranceTypeValue
    }
}
