package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

/**
 * One goods condition of the synchronize-settings answer ("GoodsCondList"), keyed like its
 * sibling lists.
 */
class GoodsCondList {
    @SerializedName("Key")
    var mKey: Int? = null
        private set

    @SerializedName("Value")
    var mValue: String? = null
        private set
}
