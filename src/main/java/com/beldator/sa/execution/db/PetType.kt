/*
 * Pet type choice whose display text, equality and hash come from petType alone.
 */
package com.beldator.sa.execution.db

class PetType (val petTypeKey: Int,val petType: String,val petTypeRemoteKey: Int) {

    override fun toString(): String {
        return petType
    }

    /**
     * Keys are ignored, so two types sharing a name compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PetType) return false

        return other.petType == this.petType


    }

    override fun hashCode(): Int {
        return petType.hashCode()
    }
}
