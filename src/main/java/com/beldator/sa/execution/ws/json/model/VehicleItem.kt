package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model for one vehicle entry. Every field is nullable, so a key missing from the JSON leaves
 * its field null. Callers must null-check, including the Booleans.
 */
class VehicleItem {
    @SerializedName("InsuranceValue")
    private var mInsuranceValue: Float? = null
    @SerializedName("Type")
    private var mType: Int? = null
    @SerializedName("InsurancePercentage")
    private var mInsurancePercentage: Float? = null
    @SerializedName("IsInsurance")
    private var mIsInsurance: Boolean? = null
    @SerializedName("IsCostTogether")
    private var mIsCostTogether: Boolean? = null
    @SerializedName("InsuranceDeclared")
    private var mInsuranceDeclared: Float? = null
    @SerializedName("Make")
    private var mMake: String? = null
    @SerializedName("Model")
    private var mModel: String? = null
    @SerializedName("Remarks")
    private var mRemarks: String? = null
    @SerializedName("TransportMode")
    private var mTransportMode: Int? = null

    fun getmType(): Int? {
        return mType
    }

    fun setmType(mType: Int?) {
        this.mType = mType
    }

    fun getmMake(): String? {
        return mMake
    }

    fun setmMake(mMake: String?) {
        this.mMake = mMake
    }

    fun getmModel(): String? {
        return mModel
    }

    fun setmModel(mModel: String?) {
        this.mModel = mModel
    }

    fun getmRemarks(): String? {
        return mRemarks
    }

    fun setmRemarks(mRemarks: String?) {
        this.mRemarks = mRemarks
    }

    fun getmIsInsurance(): Boolean? {
        return mIsInsurance
    }

    fun setmIsInsurance(mIsInsurance: Boolean?) {
        this.mIsInsurance = mIsInsurance
    }

    fun getmIsCostTogether(): Boolean? {
        return mIsCostTogether
    }

    fun setmIsCostTogether(mIsCostTogether: Boolean?) {
        this.mIsCostTogether = mIsCostTogether
    }

    fun getmInsuranceValue(): Float? {
        return mInsuranceValue
    }

    fun setmInsuranceValue(mInsuranceValue: Float?) {
        this.mInsuranceValue = mInsuranceValue
    }

    fun getmTransportMode(): Int? {
        return mTransportMode
    }

    fun setmTransportMode(mTransportMode: Int?) {
        this.mTransportMode = mTransportMode
    }

    fun getmInsuranceDeclared(): Float? {
        return mInsuranceDeclared
    }

    fun setmInsuranceDeclared(mInsuranceDeclared: Float?) {
        this.mInsuranceDeclared = mInsuranceDeclared
    }

    fun getmInsurancePercentage(): Float? {
        return mInsurancePercentage
    }

    fun setmInsurancePercentage(mInsurancePercentage: Float?) {
        this.mInsurancePercentage = mInsurancePercentage
    }
}
