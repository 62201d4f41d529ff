/*
 * Holds one vehicle entry of a JSON payload, mapped by Gson through each field's @SerializedName
 * key, so the Kotlin names may differ from the wire names. Every field is nullable and starts as
 * null, so a key missing from the JSON stays null rather than getting a default. Callers can reach
 * the public vars directly or through the getm/setm pairs, which read and write the same fields.
 * mIsCostTogether is private, so only its getter and setter expose it.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class VehicleItem {
    @SerializedName("InsuranceValue")
    var mInsuranceValue: Float? = null
    @SerializedName("Type")
    var mType: Int? = null
    @SerializedName("InsurancePercentage")
    var mInsurancePercentage: Float? = null
    @SerializedName("IsInsurance")
    var mIsInsurance: Boolean? = null
    @SerializedName("IsCostTogether")
    private var mIsCostTogether: Boolean? = null
    @SerializedName("InsuranceDeclared")
    var mInsuranceDeclared: Float? = null
    @SerializedName("Make")
    var mMake: String? = null
    @SerializedName("Model")
    var mModel: String? = null
    @SerializedName("Remarks")
    var mRemarks: String? = null
    @SerializedName("TransportMode")
    var mTransportMode: Int? = null

    /**
     * Kotlin already generates getMType/setMType for the public var; these lowercase-m names
     * differ in case on the JVM, so both sets exist side by side.
     */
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
