/*
 * Gson model holding one image's file name from the ImageName key.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class ArticleImage {
    @SerializedName("ImageName")
    var mImageName: String? = null
}
