/*
 * Holds one pet entry read from or written to JSON by Gson, with each nullable property filled
 * from the key named in its annotation. Any key missing from the JSON leaves its property null, so
 * readers must null-check every value, including the Boolean flags.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class PetItem
{
    @SerializedName("IsCostTogether")
    val mIsCostTogether: Boolean? = null

    @SerializedName("InsuranceAmount")
    val mInsuranceAmount: Float? = null

    @SerializedName("InsuranceDeclared")
    val mInsuranceDeclared: Float? = null

    @SerializedName("InsurancePercentage")
    val mInsurancePercentage: Float? = null

    @SerializedName("IsInsurance")
    val mIsInsurance: Boolean? = null

    @SerializedName("Remarks")
    val mRemarks: String? = null

    @SerializedName("Breed")
    val mBreed: String? = null

    @SerializedName("Volume")
    val mVolume: Float? = null

    @SerializedName("Density")
    val mDensity: Float? = null

    @SerializedName("Height")
    val mHeight: Float? = null

    @SerializedName("Width")
    val mWidth: Float? = null

    // Gson matches this annotation string exactly against the JSON key, so the Kotlin property can
    // be renamed freely but the string "Lenght" must stay identical to the key in the JSON.
    @SerializedName("Lenght")
    val mLenght: Float? = null

    @SerializedName("Weight")
    val mWeight: Float? = null

    @SerializedName("WeightUnit")
    val mWeightUnit: Int? = null

    @SerializedName("DimensionUnit")
    val mDimensionUnit: Int? = null

    // Private with no accessor, so only Gson reads or writes this value and no other Kotlin code
    // can see it.
    @SerializedName("VolumeUnit")
    private val mVolumeUnit: Int? = null

    @SerializedName("LBHUnitType")
    val mLBHUnitType: Int? = null

    @SerializedName("Type")
    val mType: Int? = null

    @SerializedName("IsKennel")
    val mIsKennel: Boolean? = null

    @SerializedName("KannelUnitType")
    val mKannelUnitType: Int? = null

    @SerializedName("TransportMode")
    val mTransportMode: Int? = null

    @SerializedName("PetSizeA")
    val mPetSizeA: Float? = null

    @SerializedName("PetSizeB")
    val mPetSizeB: Float? = null

    @SerializedName("PetSizeC")
    val mPetSizeC: Float? = null

    @SerializedName("PetSizeD")
    val mPetSizeD: Float? = null
}
