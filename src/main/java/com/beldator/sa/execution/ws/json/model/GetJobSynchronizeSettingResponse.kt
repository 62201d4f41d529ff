/*
 * Gson model for the reply to the job-synchronize-settings call, whose single wrapper property
 * holds every lookup list the reply carries. Gson fills the fields reflectively from the JSON keys
 * named in each annotation. Most lists are lateinit, so reading one whose key was absent or null
 * throws UninitializedPropertyAccessException. The nullable fields simply stay null instead.
 * Callers therefore read the wrapper first and then pick the lists they need.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class GetJobSynchronizeSettingResponse {
    /**
     * The JSON key includes a "1" that the property name does not.
     */
    @SerializedName("GetJobSynchronizeSetting1Result")
    lateinit var mGetJobSynchronizeSettingResult: GetJobSynchronizeSettingResult

    class GetJobSynchronizeSettingResult {
        @SerializedName("PacketCategoryType")
        lateinit var mPacketCategoryType: List<PacketCategory>

        @SerializedName("CartonSize")
        lateinit var mCartonSize: List<CartonSize>

        @SerializedName("CrateType")
        lateinit var mCrateType: List<CrateType>

        @SerializedName("JobType")
        lateinit var mJobType: List<JobType>

        @SerializedName("PacketType")
        lateinit var mPacketType: List<PacketType>

        @SerializedName("PalletType")
        lateinit var mPalletType: List<PalletType>

        @SerializedName("FeedbackTemplateType")
        lateinit var mFeedbackTemplateType: List<FeedbackTemplateType>

        @SerializedName("GoodsCondList")
        lateinit var mGoodsCondList: List<GoodsCondList>

        @SerializedName("ArticleList")
        lateinit var mArticleList: List<Article>

        @SerializedName("InsuranceCategory")
        lateinit var mInsuranceCategory: List<InsuranceCategory>

        @SerializedName("ProductList")
        lateinit var mProductList: List<ProductType>

        /**
         * Nullable, unlike the lateinit lists, so a reply without this key leaves it null rather
         * than making reads throw.
         */
        @SerializedName("MobilePetTypeList")
        var mMobilePetTypeList: List<PetTypeSync>? = null

        @SerializedName("MobileVehicleTypeList")
        var mMobileVehicleTypeList: List<VehicleTypeSync>? = null

        @SerializedName("SurveyPackingTypeValue")
        lateinit var mSurveyPackingType: List<SurveyPackingType>

        @SerializedName("GoodsTypeList")
        lateinit var mGoodsTypeList: List<GoodsType>

        @SerializedName("GrossPercent")
        var mGrossPercent: Float? = null

        /**
         * Defaults to 0 through the initializer, so a reply without the key reads as 0.
         */
        @SerializedName("CanCreateJob")
        var mCanCreateJob = 0

        /**
         * Private backing field paired with a read-only getter below, so callers can read the list
         * but not replace it.
         */
        @SerializedName("MobileShippingTypeList")
        private var mMobileShippingType: List<MobileShippingType>? = null

        val mobileShippingType: List<MobileShippingType>?
            get() = mMobileShippingType

        @SerializedName("ResourceType")
        lateinit var mResourceType: List<ResourceType>

        @SerializedName("PackingTypeCategoryList")
        lateinit var mPackingTypeCategoryList: List<PackingTypeCategory>

        @SerializedName("CustomerFeedbackQuestionList")
        lateinit var mCustomerFeedbackQuestionList: List<CustomerFeedbackQuestion>

        @SerializedName("JobTaskTypeList")
        lateinit var mJobTaskTypeList: List<JobTaskType>

        @SerializedName("UnitList")
        lateinit var mUnitList: List<UnitList>

        @SerializedName("WarehouseDetailList")
        lateinit var mWarehouseDetailList: List<WarehouseDetails>
        /**
         * Same private-field-plus-getter pattern as the shipping list, and null when the key is
         * absent.
         */
        @SerializedName("CurrencyList")
        private var mCurrency: List<Currency>? = null

        val mCurrencyList: List<Currency>?
            get() = mCurrency

        @SerializedName("ServiceTypeList")
        lateinit var mServiceTypeList: List<ServiceType>

        /**
         * Prints only a subset of the lists plus the flag, and it reads lateinit fields, so
         * calling it on a partly filled result throws.
         */
        override fun toString(): String {
            return "GetJobSynchronizeSettingResponseResult{" +
                    "mArticleList=" + mArticleList +
                    ", mCartonSize='" + mCartonSize +
                    ", mCrateType=" + mCrateType +
                    ", mJobType=" + mJobType +
                    ", mPacketType=" + mPacketType +
                    ", mPalletType=" + mPalletType +
                    ", mFeedbackTemplateType=" + mFeedbackTemplateType +
                    ", mGoodsCondList=" + mGoodsCondList +
                    ", mcanCreateJob=" + mCanCreateJob +
                    '}'
        }
    }
}
