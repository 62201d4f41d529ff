/*
 * Holds a goods operation record exchanged through Gson: identifiers, vehicle and remarks, who
 * received or returned the goods, two signatures, transit storage details and the item class list.
 * Properties with JvmName annotations expose Java accessors such as getmJobID, while the private
 * ones have none.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class OperationGoodsMobile {
    @SerializedName("Id")
    @get:JvmName("getmId")
    @set:JvmName("setmId")
    var mId: Int? = null

    /**
     * A Long, unlike the Int MobileID in the other models, so mixing the two needs a conversion.
     */
    @SerializedName("MobileID")
    @get:JvmName("getmMobileID")
    @set:JvmName("setmMobileID")
    var mMobileID: Long? = null

    @SerializedName("VehicleDetails")
    @get:JvmName("getmVehicleDetails")
    @set:JvmName("setmVehicleDetails")
    var mVehicleDetails: String? = null

    @SerializedName("Remarks")
    @get:JvmName("getmRemarks")
    @set:JvmName("setmRemarks")
    var mRemarks: String? = null

    /**
     * Private with no accessors, so Status and CreatedBy are set and read only through Gson's
     * reflection.
     */
    @SerializedName("Status")
    private var mStatus: Int? = null

    @SerializedName("CreatedBy")
    private var mCreatedBy: Int? = null

    @SerializedName("CreatedDate")
    @get:JvmName("getmCreatedDate")
    @set:JvmName("setmCreatedDate")
    var mCreatedDate: String? = null;

    @SerializedName("JobID")
    @get:JvmName("getmJobID")
    @set:JvmName("setmJobID")
    var mJobID: Int? = null

    /**
     * A string, while the job ID is an Int.
     */
    @SerializedName("JobOrderID")
    @get:JvmName("getmJobOrderID")
    @set:JvmName("setmJobOrderID")
    var mJobOrderID: String? = null

    @SerializedName("JobType")
    @get:JvmName("getmJobType")
    @set:JvmName("setmJobType")
    var mJobType: Int? = null

    /**
     * Holds signature data as Base64 text carried inside the JSON, not as raw bytes.
     */
    @SerializedName("SupervisorSignatureBase64String")
    @get:JvmName("getmSupervisorSignatureBase64String")
    @set:JvmName("setmSupervisorSignatureBase64String")
    var mSupervisorSignatureBase64String: String? = null

    @SerializedName("CustomerSignatureBase64String")
    @get:JvmName("getmCustomerSignatureBase64String")
    @set:JvmName("setmCustomerSignatureBase64String")
    var mCustomerSignatureBase64String: String? = null

    @SerializedName("ReceivedBy")
    @get:JvmName("getmReceivedBy")
    @set:JvmName("setmReceivedBy")
    var mReceivedBy: String? = null

    @SerializedName("ReturnedBy")
    @get:JvmName("getmReturnedBy")
    @set:JvmName("setmReturnedBy")
    var mReturnedBy: String? = null

    @SerializedName("TransitStorageDetails")
    @get:JvmName("getmTransitStorageDetails")
    @set:JvmName("setmTransitStorageDetails")
    var mTransitStorageDetails: TransitStorageDetails? = null

    /**
     * Null when the JSON omits the key, so a missing list and an empty list are different cases.
     */
    @SerializedName("ItemClassList")
    @get:JvmName("getmItemClassList")
    @set:JvmName("setmItemClassList")
    var mItemClassList: List<ItemClass>? = null

}
