/*
 * Links a packing type ID to a category ID; the private setters leave Gson as the only writer.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class PackingTypeCategory {
    @SerializedName("PackingTypeID")
    @get:JvmName("getmPackingTypeID")
    var mPackingTypeID: Int? = null
        private set

    @SerializedName("CategoryID")
    @get:JvmName("getmCategoryID")
    var mCategoryID: Int? = null
        private set
}
