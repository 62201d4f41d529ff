/*
 * Key and value entry with an ID, all public and null until Gson or a caller sets them.
 */
package com.beldator.sa.execution.ws.json.model

class CrateType {
    var ID: Int? = null
    var Key: Int? = null
    var Value: String? = null

    override fun toString(): String {
        return "PackingType{" +
                "Key=" + Key +
                ", Value='" + Value + '\''.toString() +
                '}'.toString()
    }
}
