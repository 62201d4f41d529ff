/*
 * Fetches job synchronisation settings from the server address stored in shared preferences and
 * rebuilds the app's local lookup tables from the response. synchronizeSettings creates a
 * JSONService with an anonymous JSONServiceEvents listener and then starts the request. The
 * listener's Starting shows a ProgressHUD. executeResultInBackground deletes and refills tables
 * through the data sources held by SurveyApp. Completed shows Toasts, dismisses the HUD and runs
 * the optional callback. syncType picks which gated sections are written, and errorData is shared
 * so that Completed can list the sections that executeResultInBackground found missing, which only
 * works if the background step runs first.
 */
package com.beldator.sa.execution.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.CartonSize
import com.beldator.sa.execution.db.CrateType
import com.beldator.sa.execution.db.Curency
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.InsuranceType
import com.beldator.sa.execution.db.JobTaskType
import com.beldator.sa.execution.db.JobType
import com.beldator.sa.execution.db.MasterFeedbackQuestion
import com.beldator.sa.execution.db.MasterItem
import com.beldator.sa.execution.db.MasterRatingType
import com.beldator.sa.execution.db.PacketCategory
import com.beldator.sa.execution.db.PacketType
import com.beldator.sa.execution.db.PackingType
import com.beldator.sa.execution.db.PalletType
import com.beldator.sa.execution.db.PetType
import com.beldator.sa.execution.db.ProductType
import com.beldator.sa.execution.db.ResourceType
import com.beldator.sa.execution.db.RoomType
import com.beldator.sa.execution.db.ServiceType
import com.beldator.sa.execution.db.SurveyPackingType
import com.beldator.sa.execution.db.TemplateType
import com.beldator.sa.execution.db.UnitType
import com.beldator.sa.execution.db.VehicleType
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.GetJobSynchronizeSettingResponse
import com.walnutlabs.android.ProgressHUD
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * syncType is sent to the server and also decides locally which sections are written. A value of 0
 * runs every gated section, 26, 30, 29, 41, 6, 14 and 36 each run one gated group, and the five
 * ungated sections at the end run for any value. The applicationContext must be a SurveyApp, or
 * construction fails with a ClassCastException.
 */
class SynchroniseSettings(context: Context, private val syncType: Int) {
    /**
     * Held weakly, and each listener callback reads it again to check whether the Activity is
     * finishing before it touches data or UI.
     */
    private val weakContext: WeakReference<Context> = WeakReference(context)
    /**
     * Gives access to every table data source used by the listener, plus defauldData, which runs
     * before each result is processed.
     */
    private val app: SurveyApp = context.applicationContext as SurveyApp
    /**
     * This private preference file holds the server address read here and the canCreateJob flag
     * and gross-volume ratio written during a full sync.
     */
    private val pref: SharedPreferences = context.getSharedPreferences(
        "com.beldator.sa.execution.SharedPref",
        Context.MODE_PRIVATE
    )

    /**
     * For get Common Setting Data from server
     */
    @JvmOverloads
    fun synchronizeSettings(callback: (() -> Unit)? = null) {
        // A missing key gives the empty default, and that value goes unchanged to the request at
        // the end of this method.
        val serverUrl: String? =
            pref.getString("com.beldator.sa.survey.ServerAddress", "")
        // Collects the localized names of sections the server left null, each followed by ", ".
        // For example, with syncType 0 and no job types or goods types, it ends as "<job_type>,
        // <goods_type>, ". Completed inserts this text into an error Toast.
        val errorData = StringBuilder()
        val context = weakContext.get()
        // If the context has been collected or the Activity is finishing, no request is made and
        // the callback is never invoked. The cast also requires the context to be an Activity.
        if (context != null && !(context as Activity).isFinishing) {
            val jsonService = JSONService(context, object : JSONServiceEvents {
                // Set by Starting and cleared by Completed after it is dismissed, so the two
                // callbacks share it through this listener object.
                var hud: ProgressHUD? = null

                // Does only database and preference writes and shows nothing on screen, so all
                // user feedback is left to Completed.
                override fun executeResultInBackground(result: OperationResult<*>?) {
                    // This stops before any table is changed when the Activity is finishing, so
                    // the local data stays as it was and errorData stays empty.
                    if (weakContext.get() is Activity && context.isFinishing) {
                        return
                    }
                    // Runs before the result is checked, so it also runs for a null result or a
                    // response of an unexpected type.
                    app.defauldData()
                    if (result != null) {
                        // The safe cast gives null for any other response type. In that case
                        // nothing below is written and Completed shows the server-not-responding
                        // message.
                        val synchNew =
                            result.result as? GetJobSynchronizeSettingResponse
                        val getJobSynchronizeSettingResult =
                            synchNew?.mGetJobSynchronizeSettingResult
                        if (getJobSynchronizeSettingResult != null) {
                            // Preferences and the unit, resource, carton, job and shipment tables
                            // are written only in a full sync (syncType 0).
                            if (syncType == 0) {
                                // Any value other than 1, including null, stores 0, so the flag is
                                // always overwritten during a full sync.
                                if (getJobSynchronizeSettingResult.mCanCreateJob == 1) {
                                    pref.edit()
                                        .putInt("com.beldator.sa.survey.canCreateJob", 1)
                                        .apply()
                                } else {
                                    pref.edit()
                                        .putInt("com.beldator.sa.survey.canCreateJob", 0)
                                        .apply()
                                }
                                // When the ratio is absent, the previously stored value is kept.
                                if (getJobSynchronizeSettingResult.mGrossPercent != null) {
                                    val editor = pref.edit()
                                    editor.putFloat(
                                        "com.beldator.sa.survey.DefaultGrossVolumeRatio",
                                        getJobSynchronizeSettingResult.mGrossPercent!!
                                    ).apply()
                                }
                                // Each section here follows one pattern. A null list leaves the
                                // old rows in place, while a present list clears the table first,
                                // so an empty list leaves it empty. Because rows are inserted one
                                // at a time, a null field hit by !! throws after the clear and
                                // keeps only the rows inserted before it.
                                if (getJobSynchronizeSettingResult.mUnitList != null) {
                                    app.mUnitTypeDataSource.deleteUnitssTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mUnitList!!) {
                                        // Unit types keep the server's own id as their first
                                        // value, while most other rows below pass -1 in that
                                        // position.
                                        val unitType = UnitType(
                                            unitList.getmId()!!,
                                            unitList.getmUnitType()!!,
                                            unitList.getmUnitName()!!
                                        )
                                        app.mUnitTypeDataSource.createUnitsType(unitType)
                                    }
                                }
                                // A missing resource list, like a missing unit or carton list,
                                // adds nothing to errorData.
                                if (getJobSynchronizeSettingResult.mResourceType != null) {
                                    app.mResourceTypeDataSource
                                        .deleteResourceTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mResourceType!!) {
                                        val resource = ResourceType(
                                            -1,
                                            unitList.mKey!!,
                                            unitList.mValue!!
                                        )
                                        app.mResourceTypeDataSource
                                            .createResourceType(resource)
                                    }
                                }
                                if (getJobSynchronizeSettingResult.mCartonSize != null) {
                                    app.mCartonSizeDataSource.deleteCartonSizeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mCartonSize!!) {
                                        // Only the key and value come from the server; the two
                                        // float values are always stored as 0f.
                                        val cartonSize = CartonSize(
                                            -1,
                                            unitList.key,
                                            unitList.value,
                                            0f,
                                            0f
                                        )
                                        app.mCartonSizeDataSource.createCartonSize(cartonSize)
                                    }
                                }
                                if (getJobSynchronizeSettingResult.mJobType != null) {
                                    app.mJobTypeDataSource.deleteJobTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mJobType!!) {
                                        val jobType = JobType(
                                            -1,
                                            unitList.mKey!!,
                                            unitList.mValue
                                        )
                                        app.mJobTypeDataSource.createJobType(jobType)
                                    }
                                } else {
                                    errorData.append(context.getString(R.string.job_type))
                                        .append(", ")
                                }

                                if (getJobSynchronizeSettingResult.mobileShippingType != null) {
                                    app.mShipmentDataSource.deleteShipmentTypeTable()
                                    // Each shipping entry goes to the data source whole, with no
                                    // field mapping here.
                                    for (shippingType in getJobSynchronizeSettingResult.mobileShippingType!!) {
                                        app.mShipmentDataSource
                                            .createShipmentTypeForConnetedMode(shippingType)
                                    }
                                } else {
                                    errorData.append(context.getString(R.string.shipment_type))
                                        .append(", ")
                                }
                            }

                            // Goods and room types are written in a full sync or when syncType is
                            // 26.
                            if (syncType == 0 || syncType == 26) {
                                if (getJobSynchronizeSettingResult.mGoodsTypeList != null) {
                                    // A placeholder goods type with key 0 and the localized "none"
                                    // label is inserted first, so it sits in the freshly cleared
                                    // table alongside the server's entries.
                                    val unspecifiedGoodsType = GoodsType(
                                        0,
                                        0,
                                        context.getString(R.string.none)
                                    )
                                    app.mGoodsTypeDataSource
                                        .deleteGoodsTypeTable()
                                    app.mGoodsTypeDataSource
                                        .createGoodsType(unspecifiedGoodsType)
                                    // The room table is cleared only when a goods list arrived,
                                    // and it is cleared once before the loop so that rooms from
                                    // every goods type build up together.
                                    app.mRoomTypeDataSource.deleteRoomTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mGoodsTypeList!!) {
                                        val goodsType = GoodsType(
                                            -1,
                                            unitList.mKey!!,
                                            unitList.mValue
                                        )
                                        // The row returned from the insert is attached to each
                                        // room below, which links every room to the goods type it
                                        // came under. A null room list on any goods entry throws
                                        // at the !!.
                                        val createdGoodsType = app.mGoodsTypeDataSource
                                            .createGoodsType(goodsType)
                                        for (m in unitList.mRoomList!!) {
                                            val roomType = RoomType()
                                            roomType.goodsType = createdGoodsType
                                            roomType.roomType = m.roomName
                                            roomType.itemIds = m.mItemIDs
                                            app.mRoomTypeDataSource
                                                .createRoomType(roomType)
                                        }
                                    }
                                } else {
                                    errorData.append(context.getString(R.string.goods_type))
                                        .append(", ")
                                }
                            }

                            if (syncType == 0 || syncType == 30) {
                                if (getJobSynchronizeSettingResult.mMobileVehicleTypeList != null) {
                                    app.mVehicleTypeDataSource.deleteVehicleTypeTable()

                                    for (unitList in getJobSynchronizeSettingResult.mMobileVehicleTypeList!!) {
                                        val vehicleType = VehicleType(
                                            -1,
                                            unitList.getmItemName()!!.lowercase(Locale.getDefault()),
                                            unitList.getmId()!!
                                        )
                                        app.mVehicleTypeDataSource
                                            .createVehicleType(vehicleType)
                                        // Logs one debug line per inserted vehicle type, made of
                                        // its name, "-" and its remote key.
                                        Log.d(
                                            "Synch Setting Vehicle",
                                            (vehicleType.vehicleType + "-"
                                                    + vehicleType.vehicleRemoteKey)
                                        )
                                    }
                                } else {
                                    errorData.append(context.getString(R.string.vehicle_type))
                                        .append(", ")
                                }
                            }
                            // Pet types are written in a full sync or when syncType is 29, with
                            // names lowercased the same way as vehicle types.
                            if (syncType == 0 || syncType == 29) {
                                if (getJobSynchronizeSettingResult.mMobilePetTypeList != null) {
                                    app.mPetTypeDataSource.deletePetsTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mMobilePetTypeList!!) {
                                        val petsType = PetType(
                                            -1,
                                            unitList.itemName!!.lowercase(Locale.getDefault()),
                                            unitList.id!!
                                        )
                                        app.mPetTypeDataSource.createPetsType(petsType)
                                        Log.d(
                                            "Sync Setting Pet", petsType.petType + "-"
                                                    + petsType.petTypeRemoteKey
                                        )
                                    }
                                }else{
                                    errorData.append(context.getString(R.string.pet_type))
                                        .append(", ")
                                }

                            }
                            // This syncType 41 group must insert packet categories and survey
                            // packing types before packing types, because the packing-type loop
                            // below looks both of them up. Of all its lists, only a missing
                            // packing-type category list is reported in errorData.
                            if (syncType == 0 || syncType == 41) {
                                if (getJobSynchronizeSettingResult.mPacketType != null) {
                                    app.mPacketTypeDataSource.deletePacketTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mPacketType!!) {
                                        val packetType = PacketType(
                                            -1,
                                            unitList.Key!!,
                                            unitList.Value!!
                                        )
                                        app.mPacketTypeDataSource.createPacketType(packetType)
                                    }
                                }

                                if (getJobSynchronizeSettingResult.mCrateType != null) {
                                    app.mCrateTypeDataSource.deleteCrateTypeTable()
                                    // The crate list's contents are never read. When the list is
                                    // present at all, the table is reset to this one fixed row
                                    // with key 1 and the name "Crate".
                                    val crateType = CrateType(
                                        -1,
                                        1,
                                        "Crate"
                                    )
                                    app.mCrateTypeDataSource.createCrateType(crateType)
                                }

                                if (getJobSynchronizeSettingResult.mPalletType != null) {
                                    app.mPalletTypeDataSource.deletePalletTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mPalletType!!) {
                                        val palletType = PalletType(
                                            -1,
                                            unitList.Key!!,
                                            unitList.Value
                                        )
                                        app.mPalletTypeDataSource.createPalletType(palletType)
                                    }
                                }

                                if (getJobSynchronizeSettingResult.mSurveyPackingType != null) {
                                    app.mSurveyPackingTypeDataSource
                                        .deleteSurveyPackingType()
                                    for (unitList in getJobSynchronizeSettingResult.mSurveyPackingType!!) {
                                        val packingType = SurveyPackingType(
                                            -1L,
                                            unitList.getmKey()!!.toLong(),
                                            unitList.getmValue()!!,
                                            unitList.getmShortValue()
                                        )
                                        app.mSurveyPackingTypeDataSource
                                            .createSurveyPackingType(packingType)
                                    }
                                }

                                if (getJobSynchronizeSettingResult.mPacketCategoryType != null) {
                                    app.mPacketCategoryDataSource
                                        .deletePacketCategoryTable()
                                    for (unitList in getJobSynchronizeSettingResult.mPacketCategoryType!!) {
                                        val packingType = PacketCategory(
                                            unitList.mKey!!,
                                            unitList.mValue
                                        )
                                        app.mPacketCategoryDataSource
                                            .createPacketCategory(packingType)
                                    }
                                }
                                // An empty list is reported just like a null one, but it does not
                                // clear the packing-type table, so the existing packing types
                                // survive an empty response.
                                if (getJobSynchronizeSettingResult.mPackingTypeCategoryList != null) {
                                    if (getJobSynchronizeSettingResult.mPackingTypeCategoryList!!.isNotEmpty()) {
                                        app.mPackingTypeDataSource.deletePackingTypeTable()
                                        for (unitList in getJobSynchronizeSettingResult.mPackingTypeCategoryList!!) {
                                            // Looked up in the category table filled just above,
                                            // or in the rows already there if no category list
                                            // arrived.
                                            val packetType =
                                                app.mPacketCategoryDataSource
                                                    .getPacketCategoryValue(
                                                        unitList.mCategoryID!!
                                                    )
                                            // A packing-type ID with no matching survey packing
                                            // row makes the !! below throw after the packing table
                                            // was cleared.
                                            val packingMasterType =
                                                app.mSurveyPackingTypeDataSource
                                                    .getSurveyPackingByKey(
                                                        unitList.mPackingTypeID!!
                                                    )
                                            // Each packing type combines the survey packing row's
                                            // key (converted to Int), value and short value with
                                            // the lowercased category value.
                                            val packingType = PackingType(
                                                packingMasterType!!.key.toInt(),
                                                packingMasterType.value,
                                                packetType.lowercase(Locale.getDefault()),
                                                packingMasterType.shortValue
                                            )
                                            app.mPackingTypeDataSource
                                                .createPackingType(
                                                    packingType
                                                )
                                        }
                                    } else {
                                        errorData
                                            .append(
                                                context.getString(
                                                    R.string.packing_type
                                                )
                                            )
                                            .append(", ")
                                    }
                                } else {
                                    errorData.append(
                                        context.getString(R.string.packing_type)
                                    ).append(", ")
                                }
                            }
                            // Products are written in a full sync or when syncType is 6, with each
                            // product's service type stored next to it.
                            if (syncType == 0 || syncType == 6) {
                                if (getJobSynchronizeSettingResult.mProductList != null) {
                                    app.mProductDataSource.deleteProductTypeTable()
                                    for (unitList in getJobSynchronizeSettingResult.mProductList!!) {
                                        val packetType = ProductType().apply {
                                            productId = unitList.mKey!!
                                            serviceType = unitList.mServiceType!!
                                            // trim with it <= ' ' removes leading and trailing
                                            // spaces and control characters, for example "
                                            // Sofa\t" becomes "Sofa".
                                            productName = unitList.mValue!!.trim { it <= ' ' }
                                        }
                                        app.mProductDataSource
                                            .createProductType(packetType)
                                    }
                                } else {
                                    errorData.append(
                                        context.getString(R.string.product_type)
                                    ).append(", ")
                                }
                            }
                            if (syncType == 0 || syncType == 14) {
                                // The article table is never cleared. Each incoming item first
                                // deletes any rows with the same name and then inserts itself, so
                                // articles missing from the response stay and a resent name
                                // replaces the old row.
                                if (getJobSynchronizeSettingResult.mArticleList != null) {
                                    for (item in getJobSynchronizeSettingResult.mArticleList!!) {
                                        app.mMasterItemDataSource.deleteMasterItemByName(
                                            item.mItemName!!
                                        )
                                        // The MasterItem constructor receives the raw response
                                        // item and the context, so all field mapping for articles
                                        // happens there.
                                        val articleItems = MasterItem(item, context)
                                        // createMasterItem returns the stored item itself, not an
                                        // id, and the log reads its name and volume unit. A null
                                        // return throws at the !!.
                                        val insertId =
                                            app.mMasterItemDataSource
                                                .createMasterItem(articleItems)
                                        Log.d(
                                            "MasterItemTesting",
                                            insertId!!.name + "Unit" + insertId.volume_unit
                                        )
                                    }
                                } else {
                                    errorData.append(context.getString(R.string.articles))
                                        .append(", ")
                                }
                            }

                            if (syncType == 0 || syncType == 36) {
                                // Question and rating-type tables are cleared together, so after
                                // this block both hold only rows built from this response.
                                if (getJobSynchronizeSettingResult.mCustomerFeedbackQuestionList != null) {
                                    app.mMasterFeedbackQuestionDataSource
                                        .deleteMasterFeedbakQuestnTable()
                                    app.mMasterRatingTypeDataSource
                                        .deleteMasterRatingTypeTable()
                                    for (q in getJobSynchronizeSettingResult.mCustomerFeedbackQuestionList!!) {
                                        val masterFeedbackQuestion =
                                            MasterFeedbackQuestion()
                                        // remoteId, serviceType and templateType are required
                                        // (!!), while question and ratingType may stay null.
                                        masterFeedbackQuestion.remoteId =
                                            q.mID!!.toLong()
                                        masterFeedbackQuestion.question =
                                            q.mQuestion
                                        masterFeedbackQuestion.ratingType =
                                            q.mRatingType
                                        masterFeedbackQuestion.serviceType =
                                            q.mServiceType!!
                                        masterFeedbackQuestion.templateType =
                                            q.mTemplateType!!
                                        app.mMasterFeedbackQuestionDataSource
                                            .insertQuestion(
                                                masterFeedbackQuestion
                                            )
                                        // One rating-type row is inserted for each question that
                                        // has a rating type, using mRattingID as its key. A
                                        // question with a rating type but no rating ID throws.
                                        if (q.mRatingType != null) {
                                            val ratingType = MasterRatingType().apply {
                                                id = -1
                                                key = q.mRattingID!!.toLong()
                                                name = q.mRatingType!!
                                            }
                                            app.mMasterRatingTypeDataSource
                                                .insertRatingType(ratingType)
                                        }
                                    }
                                } else {
                                    errorData.append(
                                        context.getString(R.string.feedback_question)
                                    ).append(", ")
                                }
                            }

                            // This section and the four after it run for every syncType and report
                            // nothing when their list is null.
                            if (getJobSynchronizeSettingResult.mFeedbackTemplateType != null) {
                                app.mTemplateTypeDataSource.deleteTemplateTypeTable()
                                for (type in getJobSynchronizeSettingResult.mFeedbackTemplateType!!) {
                                    val templateType = TemplateType(
                                        -1,
                                        type.mKey!!.toLong(),
                                        type.mValue
                                    )
                                    app.mTemplateTypeDataSource
                                        .createTemplateType(templateType)
                                }
                            }
                            if (getJobSynchronizeSettingResult.mServiceTypeList != null) {
                                app.mServiceTypeDataSource.deleteServiceTypeTable()
                                for (type in getJobSynchronizeSettingResult.mServiceTypeList!!) {
                                    // Service names are trimmed the same way as product names
                                    // before they are stored.
                                    val serviceType = ServiceType(
                                        -1,
                                        type.mKey!!,
                                        type.mValue!!.trim { it <= ' ' }
                                    )
                                    app.mServiceTypeDataSource
                                        .createServiceType(serviceType)
                                }
                            }
                            if (getJobSynchronizeSettingResult.mJobTaskTypeList != null) {
                                app.mJobTaskTypeDataSource.deleteJobTaskTypeTable()
                                for (type in getJobSynchronizeSettingResult.mJobTaskTypeList!!) {
                                    // jobType is set to null on every task type, so no task type
                                    // is linked to a job type by this sync.
                                    val taskType = JobTaskType().apply {
                                        id = -1
                                        key = type.mKey!!
                                        value = type.mValue!!
                                        jobType = null
                                    }
                                    app.mJobTaskTypeDataSource
                                        .createJobTaskType(taskType)
                                }
                            }
                            if (getJobSynchronizeSettingResult.mInsuranceCategory != null) {
                                app.mInsuranceTypeDataSource.deleteInsurenceTypeTable()
                                for (category in getJobSynchronizeSettingResult.mInsuranceCategory!!) {
                                    // Insurance category names are lowercased using the default
                                    // locale before they are stored.
                                    val insuranceType = InsuranceType(
                                        -1,
                                        category.mKey!!,
                                        category.mValue!!.lowercase(Locale.getDefault())
                                    )
                                    app.mInsuranceTypeDataSource
                                        .createInsurenceType(insuranceType)
                                }
                            }
                            if (getJobSynchronizeSettingResult.mCurrencyList != null) {
                                app.mCurrencyDataSource.deleteCurrencyTable()
                                for (currency in getJobSynchronizeSettingResult.mCurrencyList!!) {
                                    val dbCurrency = Curency()
                                    // A missing currency id is stored as 0. Name, type and rate
                                    // are copied as given, nulls included.
                                    dbCurrency.remoteId =
                                        currency.CurrencyId ?: 0L
                                    dbCurrency.name = currency.CurrencyName
                                    dbCurrency.type = currency.CurrencyType
                                    dbCurrency.currencyRate = currency.currencyRate
                                    app.mCurrencyDataSource
                                        .createCurrency(dbCurrency)
                                }
                            }
                        }
                    }
                }

                // The user sees one of three outcomes. A null result shows no Toast. A response
                // without the settings object shows a long server-not-responding Toast. A settings
                // object shows success, an error list, or both, depending on errorData and
                // syncType.
                @Throws(IOException::class)
                override fun Completed(result: OperationResult<*>?) {
                    val ctx: Any? = weakContext.get()
                    // Returning here also skips dismissing the HUD and invoking the callback, so a
                    // caller waiting on the callback is not notified.
                    if (ctx is Activity && ctx.isFinishing) {
                        return
                    }
                    if (result != null) {
                        val gjss =
                            result.result as? GetJobSynchronizeSettingResponse
                        val gjssr =
                            gjss?.mGetJobSynchronizeSettingResult
                        if (gjssr != null) {
                            // When sections were missing, a full sync still shows the success
                            // Toast first, while any other syncType shows only the error Toast.
                            if (errorData.length > 0) {
                                if (syncType == 0) {
                                    Toast.makeText(
                                        context, R.string.synchronize_success,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                // The first "%s" in the localized template is replaced by the
                                // collected names, trailing ", " included. For example,
                                // "<pet_type>, " turns "%s not received" into "<pet_type>,  not
                                // received".
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.unable_to_get_data_from_server)
                                        .replace(
                                            "%s",
                                            errorData.toString()
                                        ), Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    context, R.string.synchronize_success,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // Reached when the response did not cast or carried no settings, the
                            // same case in which executeResultInBackground wrote nothing beyond
                            // defauldData.
                            Toast.makeText(
                                context,
                                R.string.server_is_not_responding,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    // The HUD is dismissed only if Starting created it and it is still on screen,
                    // and the field is then cleared.
                    if (hud != null && hud!!.isShowing) {
                        hud!!.dismiss()
                        hud = null
                    }
                    // Runs after the Toasts and HUD dismissal for every outcome that gets past the
                    // finishing check, including a null result.
                    callback?.invoke()
                }

                override fun Starting() {
                    // The HUD is shown only while the Activity is still alive. Otherwise hud stays
                    // null and Completed skips dismissing it.
                    if (weakContext.get() != null) {
                        if (!(context as Activity).isFinishing) {
                            hud = ProgressHUD.show(
                                context, context.getString(R.string.please_wait),
                                true, false, null
                            )
                        }
                    }
                }
            })
            // The same syncType that gates the local table writes is sent with the request, and
            // all further work happens in the listener's callbacks.
            jsonService.getJobSynchronizeSettingAsync(serverUrl!!, syncType)
        }
    }
}
