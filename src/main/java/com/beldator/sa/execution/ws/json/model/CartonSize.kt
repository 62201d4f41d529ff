/*
 * Key and value pair that Gson fills under the field names key and value; private setters leave it
 * read-only to callers.
 */
package com.beldator.sa.execution.ws.json.model

class CartonSize {
    private var ID: Int = 0
    var key: Int = 0
        private set
    var value: String? = null
        private set

    override fun toString(): String {
        return "CartonSize{" +
                "Key=" + key +
                ", Value='" + value + '\''.toString() +
                '}'.toString()
    }
}
