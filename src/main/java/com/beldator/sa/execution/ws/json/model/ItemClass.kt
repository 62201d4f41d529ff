/*
 * Holds one item record exchanged as JSON through Gson, with every property bound to a JSON key by
 * its @SerializedName rather than by its Kotlin name. Because every property has a default, Kotlin
 * gives the class a no-argument constructor. Gson builds the object with it, then writes each key
 * found in the JSON straight into the matching field, so a key missing from the JSON leaves that
 * field null. Nested objects and arrays under WarehouseBayDetails, PackedByList and ImageList are
 * parsed into their own model types in the same pass. Nothing here checks or derives values;
 * toString only renders them for logging.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var defaulting to null, so callers must null-check each one; a key
 * missing from the JSON and an explicit JSON null end up the same here.
 */
class ItemClass {

    /**
     * Declared Long, as is MblePrimaryKeyID, so IDs above Int.MAX_VALUE (2147483647) still parse;
     * the Int IDs would make Gson throw on such values.
     */
    @SerializedName("BayItemDetailsID")
    var mBayItemDetailsID: Long? = null

    @SerializedName("CartonSize")
    var mCartonSize: Int? = null

    @SerializedName("CrateType")
    var mCrateType: Int? = null

    @SerializedName("Description")
    var mDescription: String? = null

    @SerializedName("DimensionUnit")
    var mDimensionUnit: Int? = null

    @SerializedName("GoodReceivedID")
    var mGoodReceivedID: Int? = null

    @SerializedName("GoodReturnID")
    var mGoodReturnID: Int? = null

    @SerializedName("Height")
    var mHeight: Float? = null

    @SerializedName("ID")
    var mID: Int? = null

    @SerializedName("IndexID")
    var mIndexID: Int? = null

    /**
     * A Boolean? has three states: true, false, or null when the key is missing, so a null check
     * is needed before treating it as false.
     */
    @SerializedName("IsDeleteItem")
    var mIsDeleteItem: Boolean? = null

    @SerializedName("IsItemReturn")
    var mIsItemReturn: Boolean? = null

    /**
     * Although named like a flag, this is an Int, unlike Boolean flags such as IsDeleteItem; Gson
     * reads a JSON number like 1 into it, but a JSON true makes parsing fail.
     */
    @SerializedName("IsMultQuantity")
    var mIsMultQuantity: Int? = null

    @SerializedName("IsMultiple")
    var mIsMultiple: Boolean? = null

    @SerializedName("IsMultipleHide")
    var mIsMultipleHide: Boolean? = null

    /**
     * Gson fills this with a list of the JSON array's numbers; an empty array [] gives an empty
     * list, while a missing key or null leaves the field null.
     */
    @SerializedName("IsMultipleParentIDs")
    var mIsMultipleParentIDs: List<Int>? = null

    @SerializedName("IsMultipleRatio")
    var mIsMultipleRatio: Int? = null

    @SerializedName("IsUnPacked")
    var mIsUnPacked: Boolean? = null

    @SerializedName("ItemClassLabel")
    var mItemClassLabel: String? = null

    @SerializedName("ItemClassName")
    var mItemClassName: String? = null

    @SerializedName("ItemClassType")
    var mItemClassType: Int? = null

    @SerializedName("ItemClassTypeName")
    var mItemClassTypeName: String? = null

    @SerializedName("ItemDensity")
    var mItemDensity: Float? = null

    @SerializedName("ItemID")
    var mItemID: Int? = null

    @SerializedName("ItemType")
    var mItemType: Int? = null

    @SerializedName("ItemVolume")
    var mItemVolume: Float? = null

    @SerializedName("JobID")
    var mJobID: Int? = null

    @SerializedName("JobOrderID")
    var mJobOrderID: Int? = null

    @SerializedName("Length")
    var mLength: Float? = null

    @SerializedName("LocalStatus")
    var mLocalStatus: Int? = null

    @SerializedName("PackingType")
    var mPackingType: Int? = null

    @SerializedName("PetBreed")
    var mPetBreed: String? = null

    @SerializedName("PetIsKannelAvailable")
    var mPetIsKannelAvailable: Boolean? = null

    @SerializedName("PetSizeA")
    var mPetSizeA: Float? = null

    @SerializedName("PetSizeB")
    var mPetSizeB: Float? = null

    @SerializedName("PetSizeC")
    var mPetSizeC: Float? = null

    @SerializedName("PetSizeD")
    var mPetSizeD: Float? = null

    @SerializedName("PetsType")
    var mPetsType: Int? = null

    /**
     * Int fields need whole numbers: a JSON Quantity of 2.5 makes Gson throw JsonSyntaxException
     * and the whole object fails to parse, whereas Float fields such as Weight accept it.
     */
    @SerializedName("Quantity")
    var mQuantity: Int? = null

    @SerializedName("ReferID")
    var mReferID: Int? = null

    @SerializedName("Status")
    var mStatus: Int? = null

    @SerializedName("TaskID")
    var mTaskID: Int? = null

    @SerializedName("TransferredIndexID")
    var mTransferredIndexID: Int? = null

    @SerializedName("UnPackingTaskID")
    var mUnPackingTaskID: Int? = null

    @SerializedName("UnLoadingTaskID")
    var mUnLoadingTaskID: Int? = null

    @SerializedName("VehicleMake")
    var mVehicleMake: String? = null

    @SerializedName("VehicleModel")
    var mVehicleModel: String? = null

    @SerializedName("VehicleResourceID")
    var mVehicleResourceID: Int? = null

    @SerializedName("VehicleTypeID")
    var mVehicleTypeID: Int? = null

    @SerializedName("Volume")
    var mVolume: Float? = null

    @SerializedName("VolumeGross")
    var mVolumeGross: Float? = null

    @SerializedName("VolumeGrossUnitID")
    var mVolumeGrossUnitID: Int? = null

    @SerializedName("VolumeUnitID")
    var mVolumeUnitID: Int? = null

    @SerializedName("WarehouseBayDetails")
    var mWarehouseBayDetails: WarehouseDetails? = null

    @SerializedName("WarehouseID")
    var mWarehouseID: Int? = null

    @SerializedName("Weight")
    var mWeight: Float? = null

    @SerializedName("WeightUnitID")
    var mWeightUnitID: Int? = null

    @SerializedName("Width")
    var mWidth: Float? = null

    /**
     * Kept as raw text with no conversion to Boolean, unlike the other Is keys, so callers compare
     * the string itself.
     */
    @SerializedName("IsFlatArticles")
    var mIsFlatArticles: String? = null


    // Only filled in by Gson; there are no accessors for it
    @SerializedName("DeliveryNoteID")
    private var mDeliveryNoteID: Int? = null

    @SerializedName("PacketScanId")
    var mPacketScanId: String? = null

    /**
     * The property name differs from the JSON key, so the JSON must carry "ReceivedDateString";
     * the value stays unparsed text and no date handling happens here.
     */
    @SerializedName("ReceivedDateString")
    var mReceivedDate: String? = null

    /**
     * Bound to "ExpiryDate" despite the property's own spelling; like ReceivedDate, it stays a
     * plain string.
     */
    @SerializedName("ExpiryDate")
    var mExpireDate: String? = null

    /**
     * The annotation string must match the JSON key exactly as spelled; renaming the property is
     * harmless, but editing the key breaks the mapping and leaves the field null.
     */
    @SerializedName("ChargeabelWeight")
    var mChargeabelWeight: Float? = null

    @SerializedName("ChargeableUnit")
    var mChargeableUnit: Int? = null

    @SerializedName("IsFromApp")
    var mIsFromApp: Int? = null

    @SerializedName("IsFromMobile")
    var mIsFromMobile: Int? = null

    @SerializedName("MblePrimaryKeyID")
    var mMblePrimaryKeyID: Long? = null

    @SerializedName("PackedByName")
    var mPackedByName: String? = null

    @SerializedName("MbleReferID")
    var mMbleReferID: Int? = null

    @SerializedName("PktCreatdEmpID")
    var mPktCreatdEmpID: Int? = null

    /**
     * Each element of the JSON array becomes one PackedBy object; a missing key leaves the list
     * null rather than empty.
     */
    @SerializedName("PackedByList")
    var mPackedByList: List<PackedBy>? = null

    @SerializedName("MobileVehicleResourceID")
    var mMobileVehicleResourceID: Int? = null

    @SerializedName("LoadingTaskID")
    var mLoadingTaskID: Int? = null

    @SerializedName("LiftVanType")
    var mLiftVanType: Int? = null

    @SerializedName("GoodsCondnOrigin")
    var mGoodsCondnOrigin: String? = null

    @SerializedName("GoodsCondnDest")
    var mGoodsCondnDest: String? = null

    @SerializedName("PacketType")
    var mPacketType: Int? = null

    @SerializedName("RoomName")
    var mRoomName: String? = null


    /**
     * Each element of the JSON array becomes one ArticleImage object, in the array's order.
     */
    @SerializedName("ImageList")
    var mImageList: List<ArticleImage>? = null

    /**
     * Float keeps about 7 significant digits: Gson reads 12345678.9 as a double and narrows it to
     * 1.2345679E7, so large money amounts lose their cents.
     */
    @SerializedName("DeclaredValue")
    var mDeclaredValue: Float? = null

    @SerializedName("InsurancePercentage")
    var mInsurancePercentage: Float? = null

    @SerializedName("InsuranceValue")
    var mInsuranceValue: Float? = null


    /**
     * Builds a one-line dump for logs that begins with the label mItemClassResult, not the class
     * name, which is the text to search for. Only the properties listed below are printed, so a
     * new property needs its own entry here to show up. Lists and nested objects print through
     * their own toString.
     */
    override fun toString(): String {
        // The chain starts with a String literal, so each nullable operand goes through
        // String.plus(Any?), which appends "null" for a null value instead of throwing; for
        // example, an unset mHeight prints as mHeight=null.
        return "mItemClassResult{" +
                "mBayItemDetailsID=" + mBayItemDetailsID +
                ", mCartonSize='" + mCartonSize +
                ", mCrateType=" + mCrateType +
                ", mDescription=" + mDescription +
                ", mDimensionUnit=" + mDimensionUnit +
                ", mGoodReceivedID=" + mGoodReceivedID +
                ", mGoodReturnID=" + mGoodReturnID +
                ", mHeight=" + mHeight +
                ", mID=" + mID +
                ", mIndexID=" + mIndexID +
                ", mIsDeleteItem=" + mIsDeleteItem +
                ", mIsItemReturn=" + mIsItemReturn +
                ", mIsMultQuantity=" + mIsMultQuantity +
                ", mIsMultiple=" + mIsMultiple +
                ", mIsMultipleHide=" + mIsMultipleHide +
                ", mIsMultipleParentIDs=" + mIsMultipleParentIDs +
                ", mIsMultipleRatio=" + mIsMultipleRatio +
                ", mIsUnPacked=" + mIsUnPacked +
                ", mItemClassLabel=" + mItemClassLabel +
                ", mItemClassName=" + mItemClassName +
                ", mItemClassType=" + mItemClassType +
                ", mItemClassTypeName=" + mItemClassTypeName +
                ", mItemDensity=" + mItemDensity +
                ", mItemID=" + mItemID +
                ", mItemType=" + mItemType +
                ", mItemVolume=" + mItemVolume +
                ", mJobID=" + mJobID +
                ", mJobOrderID=" + mJobOrderID +
                ", mLength=" + mLength +
                ", mPacketType=" + mPacketType +
                ", mPackingType=" + mPackingType +
                ", mPetBreed=" + mPetBreed +
                ", mPetIsKannelAvailable=" + mPetIsKannelAvailable +
                ", mPetSizeA=" + mPetSizeA +
                ", mPetSizeB=" + mPetSizeB +
                ", mPetSizeC=" + mPetSizeC +
                ", mPetSizeD=" + mPetSizeD +
                ", mPetsType=" + mPetsType +
                ", mQuantity=" + mQuantity +
                ", mReferID=" + mReferID +
                ", mStatus=" + mStatus +
                ", mTaskID=" + mTaskID +
                ", mTransferredIndexID=" + mTransferredIndexID +
                ", mUnPackingTaskID=" + mUnPackingTaskID +
                ", mVehicleMake=" + mVehicleMake +
                ", mVehicleModel=" + mVehicleModel +
                ", mVehicleResourceID=" + mVehicleResourceID +
                ", mVehicleTypeID=" + mVehicleTypeID +
                ", mVolume=" + mVolume +
                ", mVolumeGross=" + mVolumeGross +
                ", mVolumeGrossUnitID=" + mVolumeGrossUnitID +
                ", mVolumeUnitID=" + mVolumeUnitID +
                ", mWarehouseBayDetails=" + mWarehouseBayDetails +
                ", mWarehouseID=" + mWarehouseID +
                ", mWeight=" + mWeight +
                ", mWeightUnitID=" + mWeightUnitID +
                ", mWidth=" + mWidth +
                ", mReceivedDate=" + mReceivedDate +
                ", mExpireDate=" + mExpireDate +
                ", mChargeabelWeight=" + mChargeabelWeight +
                ", mChargeableUnit=" + mChargeableUnit +
                ", mIsFromApp=" + mIsFromApp +
                ", mIsFromMobile=" + mIsFromMobile +
                ", mMblePrimaryKeyID=" + mMblePrimaryKeyID +
                ", mPackedByName=" + mPackedByName +
                ", mMbleReferID=" + mMbleReferID +
                ", mPktCreatdEmpID=" + mPktCreatdEmpID +
                ", ImageList=" + mImageList +
                ", DeclaredValue=" + mDeclaredValue +
                ", InsurancePercentage=" + mInsurancePercentage +
                ", InsuranceValue=" + mInsuranceValue +
                "}"
    }

}
