/*
 * Maps one JSON object with Id and ItemName keys to two nullable properties.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class PetTypeSync {
    @SerializedName("Id")
    val id: Int? = null

    @SerializedName("ItemName")
    val itemName: String? = null

    /**
     * For example, id 5 with no item name prints PetTypeSync{Id=5, mItemName=null}.
     */
    override fun toString(): String {
        return "PetTypeSync{" +
                "Id=" + id +
                ", mItemName=" + itemName +
                '}'
    }
}
