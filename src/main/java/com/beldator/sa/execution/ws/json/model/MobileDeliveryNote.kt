/*
 * Gson model for a delivery note with customer and supervisor signature strings, delivery time and
 * address, supervisor feedback and a customer remark.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileDeliveryNote{

    @SerializedName("CustomerSignatureBase64String")
    var mCustomerSignatureBase64String:String? = null

    /**
     * The ID is a Long, unlike the Int IDs of the sibling models.
     */
    @SerializedName("ID")
    var mID:Long? = null

    @SerializedName("IndexIDString")
    var mIndexIDString:String? = null

    /**
     * Kept as a raw string; no date parsing happens here.
     */
    @SerializedName("DeliveryTime")
    var mDeliveryTime:String? = null

    @SerializedName("DeliveryAddress")
    var mDeliveryAddress:String? = null

    @SerializedName("SupervisorSignatureBase64String")
    var mSupervisorSignatureBase64String:String? = null

    @SerializedName("SupervisorFeedback")
    var mSupervisorFeedback:String? = null

    @SerializedName("CustomerRemark")
    var mCustomerRemark:String? = null
}
