/*
 * Holds a carton size record with an id, a key, a value and two float fields; toString shows the
 * value, or nothing when it is null.
 */
package com.beldator.sa.execution.db

//----------------------------------------------------------------------------
//Carton Size Class
//----------------------------------------------------------------------------
class CartonSize(
    val id: Int,
    var key: Int,
    var value: String?,
    var l: Float,
    var h: Float
) {

    override fun toString(): String {
        return value ?: ""
    }

}
