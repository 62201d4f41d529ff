/*
 * Decodes EnquiryID, ErrorCode, ErrorMessage and OutputID with Gson. The Long EnquiryID lands in
 * the property named String.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

data class UploadImageResponseMessage(
        @SerializedName("EnquiryID")
        var String: Long?,
        @SerializedName("ErrorCode")
        var errorCode: Int?,
        @SerializedName("ErrorMessage")
        var errorMessage: String?,
        @SerializedName("OutputID")
        var outputID: String?

        )
