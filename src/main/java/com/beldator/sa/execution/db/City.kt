/*
 * Holds a city record with its state and country ids.
 */
package com.beldator.sa.execution.db

class City {
    var id: Long = 0
    var stateId: Long = 0
    var countryId: Long = 0
    var cityName: String? = null
}
