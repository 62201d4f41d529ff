/*
 * Holds the application-wide database wiring: one JobDbHelper is built when the app object is
 * constructed, and onCreate hands it to a long set of data source objects that the rest of the app
 * reads as public fields. In onCreate, analytics is set up, crash collection is switched on or off
 * by build type, and the data sources are created. That order matters because loggedInUser and
 * every lateinit field throw if read before createDataSources has run. setApplicationMode seeds
 * default survey preferences and then asks the helper to switch mode. performDBUpgrade swaps in a
 * fresh helper and rebuilds the data sources so they all point at it.
 */
package com.beldator.sa.execution

import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beldator.sa.execution.db.AddressDataSource
import com.beldator.sa.execution.db.BayDataSource
import com.beldator.sa.execution.db.CartonSizeDataSource
import com.beldator.sa.execution.db.ChecklistDataSource
import com.beldator.sa.execution.db.CityDataSource
import com.beldator.sa.execution.db.CrateTypeDataSource
import com.beldator.sa.execution.db.CurrencyDataSource
import com.beldator.sa.execution.db.CustomerDataSource
import com.beldator.sa.execution.db.CustomerInfoDataSource
import com.beldator.sa.execution.db.CustomerMappingDataSource
import com.beldator.sa.execution.db.DamageReportDataSource
import com.beldator.sa.execution.db.DefaultCityDataSource
import com.beldator.sa.execution.db.DeliveryDataSource
import com.beldator.sa.execution.db.DocumentDataSource
import com.beldator.sa.execution.db.EnquiryDataSource
import com.beldator.sa.execution.db.EquipmentDataSource
import com.beldator.sa.execution.db.ExpenseDataSource
import com.beldator.sa.execution.db.FeedbackQuestionDataSource
import com.beldator.sa.execution.db.GoodsReceiveReturnDataSource
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMappingDataSource
import com.beldator.sa.execution.db.GoodsTypeDataSource
import com.beldator.sa.execution.db.HandymanDataSource
import com.beldator.sa.execution.db.InsuranceDataSource
import com.beldator.sa.execution.db.InsuranceFormDataSource
import com.beldator.sa.execution.db.InsuranceTypeDataSource
import com.beldator.sa.execution.db.ItemClassTypeDataSource
import com.beldator.sa.execution.db.ItemDataSource
import com.beldator.sa.execution.db.JobAddressDataSource
import com.beldator.sa.execution.db.JobAssignTrackingDataSource
import com.beldator.sa.execution.db.JobAssigneeDataSource
import com.beldator.sa.execution.db.JobCustomerDataSource
import com.beldator.sa.execution.db.JobCustomerMappingDataSource
import com.beldator.sa.execution.db.JobDataSource
import com.beldator.sa.execution.db.JobDbHelper
import com.beldator.sa.execution.db.JobEnquiryDataSource
import com.beldator.sa.execution.db.JobTaskTypeDataSource
import com.beldator.sa.execution.db.JobTypeDataSource
import com.beldator.sa.execution.db.LabelTemplateDataSource
import com.beldator.sa.execution.db.MailTemplateDataSource
import com.beldator.sa.execution.db.ManPowerDataSource
import com.beldator.sa.execution.db.MasterFeedbackQuestionDataSource
import com.beldator.sa.execution.db.MasterItemDataSource
import com.beldator.sa.execution.db.MasterRatingTypeDataSource
import com.beldator.sa.execution.db.MasterVehicleAccessoriesDataSource
import com.beldator.sa.execution.db.MasterWarehouseDataSource
import com.beldator.sa.execution.db.MultiAddressDataSource
import com.beldator.sa.execution.db.PacketCategoryDataSource
import com.beldator.sa.execution.db.PacketConditionDataSource
import com.beldator.sa.execution.db.PacketDataSource
import com.beldator.sa.execution.db.PacketTrackingDataSource
import com.beldator.sa.execution.db.PacketTypeDataSource
import com.beldator.sa.execution.db.PackingTypeDataSource
import com.beldator.sa.execution.db.PalletTypeDataSource
import com.beldator.sa.execution.db.PetDataSource
import com.beldator.sa.execution.db.PetsTypeDataSource
import com.beldator.sa.execution.db.PhotoDataSource
import com.beldator.sa.execution.db.ProductDataSource
import com.beldator.sa.execution.db.ResourceMappingDataSource
import com.beldator.sa.execution.db.ResourceTypeDataSource
import com.beldator.sa.execution.db.RoomTypeDataSource
import com.beldator.sa.execution.db.SalutationTypeDataSource
import com.beldator.sa.execution.db.ServiceTypeDataSource
import com.beldator.sa.execution.db.ShipmentDataSource
import com.beldator.sa.execution.db.SignatureLocationDataSource
import com.beldator.sa.execution.db.StorageAllocationDataSource
import com.beldator.sa.execution.db.StorageVolumeDataSource
import com.beldator.sa.execution.db.SummaryCheckListDataSource
import com.beldator.sa.execution.db.SurveyDataSource
import com.beldator.sa.execution.db.SurveyPackingTypeDataSource
import com.beldator.sa.execution.db.TaskDataSource
import com.beldator.sa.execution.db.TaskTypeDataSource
import com.beldator.sa.execution.db.TemplateTypeDataSource
import com.beldator.sa.execution.db.UnitTypeDataSource
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.db.UserDataSource
import com.beldator.sa.execution.db.VehicleAccessoriesDataSource
import com.beldator.sa.execution.db.VehicleAllocationDataSource
import com.beldator.sa.execution.db.VehicleDataSource
import com.beldator.sa.execution.db.VehicleDetailsDataSource
import com.beldator.sa.execution.db.VehicleTypeDataSource
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.SystemUtils
import com.beldator.sa.survey.db.ChecklistMasterDataSource

/**
 * Being an androidx.work Configuration.Provider lets WorkManager take its configuration from this
 * application object rather than building one itself.
 */
class SurveyApp : MultiDexApplication(), androidx.work.Configuration.Provider {

    /** WorkManager (the Drive backup workers) starts on demand with the default configuration. */
    override fun getWorkManagerConfiguration(): androidx.work.Configuration = androidx.work.Configuration.Builder().build()

    companion object {
        @JvmStatic
        lateinit var mContext: Context
        @JvmStatic
        lateinit var mFirebaseAnalytics: FirebaseAnalytics
    }

    /**
     * This is the one helper shared by all data sources built in createDataSources. It is a var
     * because performDBUpgrade replaces it. Objects built on the previous helper keep that old
     * reference until createDataSources runs again.
     */
    private var jobDbHelper: JobDbHelper

    /**
     * Runs in the constructor, before onCreate. jobDbHelper must be assigned here because it is a
     * non-null var with no initializer. mContext is the application object itself, so it is usable
     * from any later point in the process.
     */
    init {
        mContext = this
        jobDbHelper = JobDbHelper(mContext)
    }

    // Loaded lazily from the user table on first access
    var loggedInUser: User? = null
        get() {
            // The user is cached only once a lookup returns non-null. While the user table yields
            // null, every read queries again. Reading this before onCreate has built
            // mUserDataSource throws. performDBUpgrade does not reset this field, so a user loaded
            // before an upgrade stays cached afterwards.
            if (field == null) {
                field = mUserDataSource.user
            }
            return field
        }
    /**
     * All of these lateinit fields are assigned in createDataSources and are replaced wholesale
     * whenever it runs again. A caller that kept a reference from before performDBUpgrade still
     * holds the object built on the closed helper, while the field now holds a new one.
     */
    lateinit var mJobDataSource: JobDataSource
    lateinit var mJobCustomerDataSource: JobCustomerDataSource
    lateinit var mCustomerDataSource: CustomerDataSource
    lateinit var mJobEnquiryDataSource: JobEnquiryDataSource
    lateinit var mEnquiryDataSource: EnquiryDataSource
    lateinit var mCityDataSource: CityDataSource
    lateinit var mJobAddressDataSource: JobAddressDataSource
    lateinit var mAddressDataSource: AddressDataSource
    lateinit var mItemDataSource: ItemDataSource
    lateinit var mChecklistDataSource: ChecklistDataSource
    lateinit var mUnitTypeDataSource: UnitTypeDataSource
    lateinit var mUserDataSource: UserDataSource
    lateinit var mInsuranceTypeDataSource: InsuranceTypeDataSource
    lateinit var mItemClassTypeDataSource: ItemClassTypeDataSource
    lateinit var mGoodsTypeDataSource: GoodsTypeDataSource
    lateinit var mServiceTypeDataSource: ServiceTypeDataSource
    lateinit var mProductDataSource: ProductDataSource
    lateinit var mPackingTypeDataSource: PackingTypeDataSource
    lateinit var mPhotoDataSource: PhotoDataSource
    lateinit var mRoomTypeDataSource: RoomTypeDataSource
    lateinit var mJobCustomerMappingDataSource: JobCustomerMappingDataSource
    lateinit var mCustomerMappingDataSource: CustomerMappingDataSource
    lateinit var mInsurance: InsuranceDataSource
    lateinit var mDefaultCitySource: DefaultCityDataSource
    lateinit var mVehicleDataSource: VehicleDataSource
    lateinit var mPetTypeDataSource: PetsTypeDataSource
    lateinit var mVehicleTypeDataSource: VehicleTypeDataSource
    lateinit var mCheckListMasterDataSource: ChecklistMasterDataSource
    lateinit var mTaskDataSource: TaskDataSource
    lateinit var mExpenseDataSource: ExpenseDataSource
    lateinit var mDocumentDataSource: DocumentDataSource
    lateinit var mDeliveryNoteDataSource: DeliveryDataSource
    lateinit var mSurveyDataSource: SurveyDataSource
    lateinit var mResourceMappingDataSource: ResourceMappingDataSource
    lateinit var mSurveyPackingTypeDataSource: SurveyPackingTypeDataSource
    lateinit var mPacketCategoryDataSource: PacketCategoryDataSource
    lateinit var mSalutationTypeDataSource: SalutationTypeDataSource
    lateinit var mPacketTrackingDataSource: PacketTrackingDataSource
    lateinit var mJobTaskTypeDataSource: JobTaskTypeDataSource
    lateinit var mPacketDataSource: PacketDataSource
    lateinit var mPacketTypeDataSource: PacketTypeDataSource
    lateinit var mResourceTypeDataSource: ResourceTypeDataSource
    lateinit var mCartonSizeDataSource: CartonSizeDataSource
    lateinit var mCrateTypeDataSource: CrateTypeDataSource
    lateinit var mTaskTypeDataSource: TaskTypeDataSource
    lateinit var mPetDataSource: PetDataSource
    lateinit var mPalletTypeDataSource: PalletTypeDataSource
    lateinit var mManPowerDataSource: ManPowerDataSource
    lateinit var mVehicleAllocationDataSource: VehicleAllocationDataSource
    lateinit var mEquipmentDataSource: EquipmentDataSource
    lateinit var mJobTypeDataSource: JobTypeDataSource
    lateinit var mInsuranceFormDataSource: InsuranceFormDataSource
    lateinit var mMasterFeedbackQuestionDataSource: MasterFeedbackQuestionDataSource
    lateinit var mTemplateTypeDataSource: TemplateTypeDataSource
    lateinit var mMasterRatingTypeDataSource: MasterRatingTypeDataSource
    lateinit var mFeedbackQuestionDataSource: FeedbackQuestionDataSource
    lateinit var mMasterItemDataSource: MasterItemDataSource
    lateinit var mMasterWarehouseDataSource: MasterWarehouseDataSource
    lateinit var mBayDataSource: BayDataSource
    lateinit var mGoodsReceiveReturnDataSource: GoodsReceiveReturnDataSource
    lateinit var mGoodsReceiveReturnPacketMappingDataSource: GoodsReceiveReturnPacketMappingDataSource
    lateinit var mPacketConditionDataSource: PacketConditionDataSource
    lateinit var mLabelTemplateDataSource: LabelTemplateDataSource
    lateinit var mCustomerInfoDataSource: CustomerInfoDataSource
    lateinit var mDamageReportDataSource: DamageReportDataSource
    lateinit var mHandymanDataSource: HandymanDataSource
    lateinit var mMasterVehicleAccessoriesDataSource: MasterVehicleAccessoriesDataSource
    lateinit var mVehicleAccessoriesDataSource: VehicleAccessoriesDataSource
    lateinit var mVehicleDetailsDataSource: VehicleDetailsDataSource
    lateinit var mJobAssignTrackingDataSource: JobAssignTrackingDataSource
    lateinit var mMailTemplateDataSource :MailTemplateDataSource
    lateinit var mShipmentDataSource : ShipmentDataSource
    lateinit var mJobAssigneeDataSource: JobAssigneeDataSource
    lateinit var mmultiAddressDataSource : MultiAddressDataSource
    lateinit var mSummaryCheckListDataSource : SummaryCheckListDataSource
    lateinit var mStorageAllocationDataSource : StorageAllocationDataSource
    lateinit var mStorageVolumeDataSource : StorageVolumeDataSource
    lateinit var mSignatureLocationDataSource : SignatureLocationDataSource
    lateinit var mCurrencyDataSource : CurrencyDataSource

    /**
     * The order matters. super.onCreate runs first. Crash collection and analytics are configured
     * before anything touches the database. The data sources exist before any component can read
     * them.
     */
    override fun onCreate() {
        super.onCreate()
        // Crash collection is enabled only when SystemUtils.isDebug reports false. For example, a
        // debug build passes false, so crashes from development runs are not collected.
        val isCrashReportEnabled = !SystemUtils.isDebug(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isCrashReportEnabled)
        // This must finish before any activity, service or worker reads the data source fields or
        // loggedInUser. Otherwise those reads throw.
        createDataSources()

        // Allows AppCompat to inflate vector drawables referenced from resources on platform
        // versions without native support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Only mode 0 has an effect. It writes the mode, seeds any missing default preferences, then
     * switches the database to mode 0 and returns false if that switch reports failure. Any other
     * mode value returns true without touching preferences or the database.
     */
    fun setApplicationMode(mode: Int): Boolean {

        // The parser is fetched on every call, even when mode is not 0 and it goes unused.
        val parser = jobDbHelper.xmlParserForShipmentType
        if (mode == 0){
            val prefs = getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
            // This editor carries only the mode write and is applied at the end. Each default
            // below uses its own editor, applied at once.
            val edit = prefs.edit()
            edit.putInt("com.beldator.sa.survey.ApplicationMode", mode)
            // Each default is written only when its key is absent, so repeated calls never
            // overwrite a value already stored. For example, a stored DefaultAirDensity of "9.0"
            // stays "9.0", while a fresh install gets "11.6". Densities are stored as strings, the
            // gross volume ratio as a float, and units and format as ints. Readers must use the
            // matching getter, or SharedPreferences throws ClassCastException.
            if (!prefs.contains("com.beldator.sa.survey.DefaultVolUnit")) {
                prefs.edit().putInt("com.beldator.sa.survey.DefaultVolUnit", 3).apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.DefaultWtUnit")) {
                prefs.edit().putInt("com.beldator.sa.survey.DefaultWtUnit", 14).apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.DefaultWtRoadDensity")) {
                prefs.edit().putString("com.beldator.sa.survey.DefaultWtRoadDensity", "6.5").apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.DefaultCourierDensity")) {
                prefs.edit().putString("com.beldator.sa.survey.DefaultCourierDensity", "6.5").apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.DefaultShipDensity")) {
                prefs.edit().putString("com.beldator.sa.survey.DefaultShipDensity", "6.5").apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.DefaultAirDensity")) {
                prefs.edit().putString("com.beldator.sa.survey.DefaultAirDensity", "11.6").apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.DefaultStorageDensity")) {
                prefs.edit().putString("com.beldator.sa.survey.DefaultStorageDensity", "6.5").apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.DefaultGrossVolumeRatio")) {
                prefs.edit().putFloat("com.beldator.sa.survey.DefaultGrossVolumeRatio", 25f).apply()
            }
            if (!prefs.contains("com.beldator.sa.survey.InventoryFormat")) {
                prefs.edit().putInt("com.beldator.sa.survey.InventoryFormat", 1).apply()
            }
            // The mode is applied before the database switch below. If changeApplicationMode
            // fails, the preference still records mode 0 even though this method returns false.
            edit.apply()
            // The same parser fetched at the top is passed along. The result of the switch decides
            // this method's return value.
            if (!jobDbHelper.changeApplicationMode(0, parser)) {
                return false
            }
        }
        return true
    }

    /**
     * Delegates straight to the helper. The name is used as it stands by callers.
     */
    fun defauldData(){
        jobDbHelper.defalutConnetMode()
    }

    /**
     * Each data source gets the application context and whatever jobDbHelper holds at call time.
     * Calling this again throws the previous objects away and points all fields at the current
     * helper, which is what performDBUpgrade relies on.
     */
    private fun createDataSources() {
        mCityDataSource = CityDataSource(mContext, jobDbHelper)
        mJobDataSource = JobDataSource(mContext, jobDbHelper)
        mJobCustomerDataSource = JobCustomerDataSource(mContext, jobDbHelper)
        mCustomerDataSource = CustomerDataSource(mContext, jobDbHelper)
        mJobEnquiryDataSource = JobEnquiryDataSource(mContext, jobDbHelper)
        mEnquiryDataSource = EnquiryDataSource(mContext, jobDbHelper)
        mJobAddressDataSource = JobAddressDataSource(mContext, jobDbHelper)
        mAddressDataSource = AddressDataSource(mContext, jobDbHelper)
        mItemDataSource = ItemDataSource(mContext, jobDbHelper)
        mChecklistDataSource = ChecklistDataSource(mContext, jobDbHelper)
        mMasterItemDataSource = MasterItemDataSource(mContext, jobDbHelper)
        mUnitTypeDataSource = UnitTypeDataSource(mContext, jobDbHelper)
        mUserDataSource = UserDataSource(mContext, jobDbHelper)
        mInsuranceTypeDataSource = InsuranceTypeDataSource(mContext, jobDbHelper)
        mItemClassTypeDataSource = ItemClassTypeDataSource(mContext, jobDbHelper)
        mGoodsTypeDataSource = GoodsTypeDataSource(mContext, jobDbHelper)
        mServiceTypeDataSource = ServiceTypeDataSource(mContext, jobDbHelper)
        mProductDataSource = ProductDataSource(mContext, jobDbHelper)
        mPackingTypeDataSource = PackingTypeDataSource(mContext, jobDbHelper)
        mPhotoDataSource = PhotoDataSource(mContext, jobDbHelper)
        mRoomTypeDataSource = RoomTypeDataSource(mContext, jobDbHelper)
        mJobCustomerMappingDataSource = JobCustomerMappingDataSource(mContext, jobDbHelper)
        mCustomerMappingDataSource = CustomerMappingDataSource(mContext, jobDbHelper)
        mInsurance = InsuranceDataSource(mContext, jobDbHelper)
        mDefaultCitySource = DefaultCityDataSource(mContext, jobDbHelper)
        mVehicleDataSource = VehicleDataSource(mContext, jobDbHelper)
        mPetDataSource = PetDataSource(mContext, jobDbHelper)
        mVehicleTypeDataSource = VehicleTypeDataSource(mContext, jobDbHelper)
        mPetTypeDataSource = PetsTypeDataSource(mContext, jobDbHelper)
        mCheckListMasterDataSource = ChecklistMasterDataSource(mContext, jobDbHelper)
        mTaskDataSource = TaskDataSource(mContext, jobDbHelper)
        mExpenseDataSource = ExpenseDataSource(mContext,jobDbHelper)
        mDocumentDataSource = DocumentDataSource(mContext, jobDbHelper)
        mDeliveryNoteDataSource = DeliveryDataSource(mContext, jobDbHelper)
        mSurveyDataSource = SurveyDataSource(mContext, jobDbHelper)
        mResourceMappingDataSource = ResourceMappingDataSource(mContext, jobDbHelper)
        mSurveyPackingTypeDataSource = SurveyPackingTypeDataSource(mContext, jobDbHelper)
        mPacketCategoryDataSource = PacketCategoryDataSource(mContext,jobDbHelper)
        mSalutationTypeDataSource = SalutationTypeDataSource(mContext, jobDbHelper)
        mPacketTrackingDataSource = PacketTrackingDataSource(mContext, jobDbHelper)
        mJobTaskTypeDataSource = JobTaskTypeDataSource(mContext, jobDbHelper)
        mPacketDataSource = PacketDataSource(mContext, jobDbHelper)
        mPacketTypeDataSource = PacketTypeDataSource(mContext, jobDbHelper)
        mResourceTypeDataSource = ResourceTypeDataSource(mContext, jobDbHelper)
        mCartonSizeDataSource = CartonSizeDataSource(mContext, jobDbHelper)
        mCrateTypeDataSource = CrateTypeDataSource(mContext, jobDbHelper)
        mTaskTypeDataSource = TaskTypeDataSource(mContext, jobDbHelper)
        mPalletTypeDataSource = PalletTypeDataSource(mContext, jobDbHelper)
        mManPowerDataSource= ManPowerDataSource(mContext,jobDbHelper)
        mVehicleAllocationDataSource = VehicleAllocationDataSource(mContext,jobDbHelper)
        mEquipmentDataSource = EquipmentDataSource(mContext,jobDbHelper)
        mJobTypeDataSource = JobTypeDataSource(mContext,jobDbHelper)
        mInsuranceFormDataSource = InsuranceFormDataSource(mContext,jobDbHelper)
        mMasterFeedbackQuestionDataSource = MasterFeedbackQuestionDataSource(mContext,jobDbHelper)
        mTemplateTypeDataSource = TemplateTypeDataSource(mContext,jobDbHelper)
        mMasterRatingTypeDataSource = MasterRatingTypeDataSource(mContext,jobDbHelper)
        mFeedbackQuestionDataSource = FeedbackQuestionDataSource(mContext,jobDbHelper)
        mMasterWarehouseDataSource = MasterWarehouseDataSource(mContext,jobDbHelper)
        mBayDataSource = BayDataSource(mContext,jobDbHelper)
        mGoodsReceiveReturnDataSource = GoodsReceiveReturnDataSource(mContext,jobDbHelper)
        mGoodsReceiveReturnPacketMappingDataSource = GoodsReceiveReturnPacketMappingDataSource(mContext,jobDbHelper)
        mPacketConditionDataSource = PacketConditionDataSource(mContext,jobDbHelper)
        mLabelTemplateDataSource = LabelTemplateDataSource(mContext, jobDbHelper)
        mCustomerInfoDataSource = CustomerInfoDataSource(mContext, jobDbHelper)
        mDamageReportDataSource = DamageReportDataSource(mContext, jobDbHelper)
        mHandymanDataSource = HandymanDataSource(mContext,jobDbHelper)
        mMasterVehicleAccessoriesDataSource = MasterVehicleAccessoriesDataSource(mContext,jobDbHelper)
        mVehicleAccessoriesDataSource = VehicleAccessoriesDataSource(mContext,jobDbHelper)
        mVehicleDetailsDataSource = VehicleDetailsDataSource(mContext, jobDbHelper)
        mJobAssignTrackingDataSource = JobAssignTrackingDataSource(mContext, jobDbHelper)
        mMailTemplateDataSource = MailTemplateDataSource(mContext, jobDbHelper)
        mShipmentDataSource = ShipmentDataSource(mContext, jobDbHelper)
        mJobAssigneeDataSource = JobAssigneeDataSource(mContext, jobDbHelper)
        mmultiAddressDataSource = MultiAddressDataSource(mContext,jobDbHelper)
        mSummaryCheckListDataSource = SummaryCheckListDataSource(mContext,jobDbHelper)
        mStorageAllocationDataSource = StorageAllocationDataSource(mContext,jobDbHelper)
        mStorageVolumeDataSource = StorageVolumeDataSource(mContext,jobDbHelper)
        mSignatureLocationDataSource = SignatureLocationDataSource(mContext,jobDbHelper)
        mCurrencyDataSource = CurrencyDataSource(mContext,jobDbHelper)
    }

    /**
     * Closes the shared helper, but the data source fields keep referring to it. Anything used
     * after this needs performDBUpgrade, or another rebuild, to get a live helper.
     */
    fun closeDatabase() {
        jobDbHelper.close()
    }

    /**
     * Replaces the database helper in place. It closes the old one, builds a new one, opens it for
     * writing, and rebuilds the data sources on it. Because of this, other code can read the
     * fields again afterwards and reach the new database. Either way, the fields end up on the new
     * helper, whether opening succeeds or fails.
     */
    fun performDBUpgrade() {
        // Errors while closing are swallowed, so a helper that is already closed or fails to close
        // does not stop the reopen below.
        try {
            closeDatabase()
        } catch (e: Exception) {
        }

        try {
            // Using this is the same object as mContext, which was set to the application in init.
            jobDbHelper = JobDbHelper(this)
            // Opening the writable database here means a failure to open lands in the catch below,
            // inside this method. The opened database also supplies the version logged below.
            val db = jobDbHelper.writableDatabase
            // Runs here if opening succeeded. If writableDatabase throws, the data sources are
            // rebuilt on the new helper in the catch block, so later calls retry opening it.
            createDataSources()
            // Logs the schema version the reopened database reports, under the tag shared with the
            // error path.
            Log.d("BackUpTest", "inside execution upgrade " + db.version)
        } catch (e: Exception) {
            // The failure goes through QMLog rather than android Log, and the exception is not
            // rethrown, so callers cannot tell success from failure by the outcome of this call.
            QMLog.e("BackUpTest", "inside execution error restore and migrate $e")
            createDataSources()
        }
    }
}
