/*
 * Saves and loads rows of the "survey" table and ties each survey to its enquiry, customer
 * mapping, items, pets, vehicles, checklists and transport data, which other data sources reached
 * through the application object look after. Saving first stores the enquiry with its two
 * addresses, copies the survey's fields into ContentValues, then inserts or updates by _id and
 * reads the stored row back through cursorToSurvey. Loading by _id rebuilds the row and then fills
 * its related objects from those other sources, while deleting removes the row and then asks each
 * source to drop its dependent rows. Each method that casts mContext to SurveyApp fails with
 * ClassCastException for any other context.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

import com.beldator.sa.execution.SurveyApp

/**
 * The mContext and database used below are not declared here and come from BaseDataSource.
 */
class SurveyDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * The enquiry is stored before the survey so that its id can be written as enquiry_id; a
     * survey.id below 1 selects an insert, any other id updates the row with that _id, and in both
     * cases the result is the row as read back.
     */
    fun createOrUpdateSurvey(
        survey: Survey,
        enquiry: Enquiry,
        originAddress: Address,
        destAddress: Address
    ): Survey? {

        val surveyApp = mContext as SurveyApp
        // The result replaces survey.enquiry, and the !! below needs it to be non-null.
        val enquiryResult =
            surveyApp.mEnquiryDataSource.createEnquiry(enquiry, originAddress, destAddress)
        survey.enquiry = enquiryResult

        val values: ContentValues = ContentValues()

        val remoteId: Long = survey.remoteId
        val import_id: Long = survey.importId
        // The enquiry id comes from the enquiry just stored, not from survey.enquiry_id.
        val enquiry_id = survey.enquiry!!.id

        val survey_date: String? = survey.survey_date
        val survey_scheduled_date: String? = survey.survey_scheduled_date
        val survey_scheduled_time: String? = survey.survey_scheduled_time

        val survey_end_time: String? = survey.survey_end_time
        val customer_remarks: String? = survey.customer_remarks
        val surveyor_feedback: String? = survey.surveyor_feedback
        val status: Int = survey.status
        val is_selected: Int = survey.isSelected
        val road_allowance = survey.roadAllowance
        val rail_allowance = survey.railAllowance
        val air_allowance = survey.airAllowance
        val ship_allowance = survey.shipAllowance
        val storage_allowance = survey.storageAllowance

        val road_allowance_unit = survey.roadAllowanceUnit
        val rail_allowance_unit = survey.railAllowanceUnit
        val air_allowance_unit = survey.airAllowanceUnit
        val ship_allowance_unit = survey.shipAllowanceUnit
        val storage_allowance_unit = survey.storageAllowanceUnit

        // A null vehicle or pet flag is stored as 0, and if reading a flag throws, the exception
        // is logged and 0 is kept.
        var inc_vehicle_flag = 0
        var inc_pet_flag = 0
        try {
            inc_vehicle_flag = if (survey.incVehicleFlag != null) survey.incVehicleFlag!! else 0
            inc_pet_flag = if (survey.incPetFlag != null) survey.incPetFlag!! else 0
        } catch (e: Exception) {
            Log.d("SurveyException", e.toString() + "")
        }

        val signature_loc = survey.signatureLoc
        val unique_id = survey.uniqueId

        // Every save writes cust_id as -1, and getSurvey swaps the customer found by it for the
        // customer mapping's agent, corporate or customer whenever one of these is set.
        values.put("cust_id", -1L)
        // A negative remote id or import id, or a negative enquiry id, is left out of the values,
        // so an update keeps the value already stored in that column.
        if (remoteId >= 0) values.put("remote_id", remoteId)
        if (import_id > -1) values.put("import_id", import_id)
        if (enquiry_id >= 0) values.put("enquiry_id", enquiry_id)
        // The three date and time columns are written even when null, so an update can clear them,
        // whereas the end time, remarks, feedback, signature location and unique id are skipped
        // when null or empty and keep their stored text on update.
        values.put("survey_date", survey_date)
        values.put(
            "survey_scheduled_date",
            survey_scheduled_date
        )
        values.put("survey_scheduled_time", survey_scheduled_time)
        if (survey_end_time != null && survey_end_time.length > 0) values.put(
            "survey_end_time",
            survey_end_time
        )
        if (customer_remarks != null && customer_remarks.length > 0) values.put(
            "customer_remarks",
            customer_remarks
        )
        if (surveyor_feedback != null && surveyor_feedback.length > 0) values.put(
            "surveyor_feedback",
            surveyor_feedback
        )
        values.put("status", status)
        values.put("is_selected", is_selected)
        values.put("inc_vehicle_flag", inc_vehicle_flag)
        values.put("inc_pet_flag", inc_pet_flag)
        values.put("is_sea_lcl", survey.isSeaLCL)
        values.put("gross_percent", survey.grossVolumePercent)

        if (signature_loc != null && signature_loc.length > 0) values.put(
            "signature_location",
            signature_loc
        )
        if (unique_id != null && unique_id.length > 0) values.put(
            "unique_id",
            unique_id
        )
        // Both branches write the same number: an allowance of 0.0f is stored as 0.0f and any
        // other value as itself, so each of the five allowance columns is overwritten on every
        // save.
        if (road_allowance != 0.0f) values.put(
            "road_allowance",
            road_allowance
        ) else values.put("road_allowance", 0.0f)
        if (rail_allowance != 0.0f) values.put(
            "rail_allowance",
            rail_allowance
        ) else values.put("rail_allowance", 0.0f)
        if (air_allowance != 0.0f) values.put(
            "air_allowance",
            air_allowance
        ) else values.put("air_allowance", 0.0f)
        if (ship_allowance != 0.0f) values.put(
            "ship_allowance",
            ship_allowance
        ) else values.put("ship_allowance", 0.0f)
        if (storage_allowance != 0.0f) values.put(
            "storage_allowance",
            storage_allowance
        ) else values.put("storage_allowance", 0.0f)
        // A unit is written only when it is non-null, so on update a null unit leaves the stored
        // unit as it was.
        if (road_allowance_unit != null) values.put(
            "road_allowance_unit",
            road_allowance_unit
        )
        if (rail_allowance_unit != null) values.put(
            "rail_allowance_unit",
            rail_allowance_unit
        )
        if (air_allowance_unit != null) values.put(
            "air_allowance_unit",
            air_allowance_unit
        )
        if (ship_allowance_unit != null) values.put(
            "ship_allowance_unit",
            ship_allowance_unit
        )
        if (storage_allowance_unit != null) values.put(
            "storage_allowance_unit",
            storage_allowance_unit
        )

        var cursor: Cursor? = null
        // An id of 0, the value a new Survey holds until it is saved, or any negative id counts as
        // not yet stored.
        if (survey.id < 1) {
            // insert returns -1 on failure, and in that case no read-back query is run.
            val id = database.insert("survey", null, values)
            if (-1L != id) {
                // The freshly inserted row is read back by the id the insert returned
                cursor = database.query(
                    "survey",
                    null,
                    "_id=?",
                    arrayOf("" + id),
                    null,
                    null,
                    null
                )
            }
        } else {
            // The id is placed straight into the where clause, so no selection arguments are
            // passed.
            val whereClause = "_id = " + survey.id
            database.update("survey", values, whereClause, null)

            cursor = database.query(
                "survey",
                null,
                "_id=?",
                arrayOf("" + survey.id),
                null,
                null,
                null
            )

            // This call is made only on the update path, after the updated row has been queried.
            surveyApp.mJobEnquiryDataSource.deleteEnquiry(
                enquiry.id,
                originAddress.id,
                destAddress.id
            )
        }

        // On update and on insert this selects the single row matched by _id.
        cursor!!.moveToLast()
        // cursorToSurvey builds a new Survey from the columns alone, so the returned object has no
        // enquiry, customer or lists attached, unlike the survey passed in.
        val newSurvey = cursorToSurvey(cursor)
        cursor.close()
        return newSurvey
    }

    /**
     * When several rows share the remote id, the first is returned; when none match, the cursor is
     * empty and cursorToSurvey returns null.
     */
    fun getRemoteSurvey(remoteId: Long): Survey? {
        val cursor = database.query(
            "survey",
            null,
            "remote_id=?",
            arrayOf(remoteId.toString()),
            null,
            null,
            null
        )
        cursor.moveToFirst()
        val survey = cursorToSurvey(cursor)
        cursor.close()
        return survey
    }

    /**
     * The survey row and its customer mapping are deleted first, then the enquiry with its
     * addresses, then items, pets, vehicles and transport keyed by the survey id; survey.enquiry
     * must be set, as getSurvey does, or the !! throws after the first two deletes have run.
     */
    fun deleteSurvey(survey: Survey) {
        val surveyApp = mContext as SurveyApp
        val id = survey.id
        val whereClause = "_id = " + id
        database.delete("survey", whereClause, null)
        surveyApp.mCustomerMappingDataSource.deleteCustomerMapping(id)
        surveyApp.mEnquiryDataSource.deleteEnquiry(
            survey.enquiry_id,
            survey.enquiry!!.origin_address_id,
            survey.enquiry!!.dest_address_id
        )
        surveyApp.mItemDataSource.deleteItems(survey.id)
        surveyApp.mPetDataSource.deletePetBySurveyId(survey.id)
        surveyApp.mVehicleDataSource.deleteVehicleBySurveyId(survey.id)
        surveyApp.mInsurance.deleteTransport(survey.id)
    }

    /**
     * The _id of the last row with that remote id is returned; with no match moveToLast fails and
     * getInt throws CursorIndexOutOfBoundsException instead of returning a default.
     */
    fun getSurveyId(surveyRemoteId: Int): Int {
        val cursor = database.query(
            "survey",
            arrayOf("_id"),
            "remote_id=" + surveyRemoteId,
            null,
            null,
            null,
            null
        )
        cursor.moveToLast()
        val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        cursor.close()
        return id
    }

    /**
     * Null is returned when no row has this _id; otherwise the enquiry found by enquiry_id and the
     * customer mapping must both exist, because later steps dereference them with !!.
     */
    fun getSurvey(_id: Long): Survey? {
        val surveyApp = mContext as SurveyApp
        val cursor = database.query(
            "survey",
            null,
            "_id=" + _id,
            null,
            null,
            null,
            null
        )
        cursor.moveToFirst()
        val survey = cursorToSurvey(cursor)
        if (survey != null) {
            val customer = surveyApp.mCustomerDataSource.getCustomer(survey.cust_id)
            survey.customer = customer
            survey.enquiry = surveyApp.mEnquiryDataSource.getEnquiry(survey.enquiry_id)
            survey.items = surveyApp.mItemDataSource.getAllItems(survey.id)
            survey.vehicles = surveyApp.mVehicleDataSource.getAllVehicles(survey.id)

            survey.pets = surveyApp.mPetDataSource.getAllPets(survey.id)
            // The second argument tells the three lists apart: 1 for generalChecklists, 2 for
            // originChecklists and 3 for destChecklists, each also filtered by the enquiry's
            // service type.
            survey.generalChecklists =
                surveyApp.mChecklistDataSource.getAllChecklistForSurvey(
                    survey.id,
                    1,
                    survey.enquiry!!.service_type
                )
            survey.originChecklists =
                surveyApp.mChecklistDataSource.getAllChecklistForSurvey(
                    survey.id,
                    2,
                    survey.enquiry!!.service_type
                )
            survey.destChecklists =
                surveyApp.mChecklistDataSource.getAllChecklistForSurvey(
                    survey.id,
                    3,
                    survey.enquiry!!.service_type
                )
            survey.customerMapping =
                surveyApp.mCustomerMappingDataSource.getCustomerMapping(survey.id)
            // Precedence is agent, then corporate, then customer; if all three are null, the
            // customer looked up by cust_id stays.
            if (survey.customerMapping!!.agent != null) {
                survey.customer = survey.customerMapping!!.agent
            } else if (survey.customerMapping!!.corporate != null) {
                survey.customer = survey.customerMapping!!.corporate
            } else if (survey.customerMapping!!.customer != null) {
                survey.customer = survey.customerMapping!!.customer
            }
        }
        cursor.close()
        return survey
    }

    /**
     * Reads whatever row the caller has already moved to, so callers position the cursor first; a
     * null or empty cursor gives null, and a column missing from the table makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private fun cursorToSurvey(cursor: Cursor?): Survey? {
        if (cursor != null) {
            if (cursor.count > 0) {
                val survey = Survey()
                survey.id =
                    cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                survey.remoteId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"))
                survey.importId =
                    cursor.getLong(cursor.getColumnIndexOrThrow("import_id"))
                survey.cust_id =
                    cursor.getLong(cursor.getColumnIndexOrThrow("cust_id"))
                survey.enquiry_id =
                    cursor.getLong(cursor.getColumnIndexOrThrow("enquiry_id"))
                survey.survey_date =
                    cursor.getString(cursor.getColumnIndexOrThrow("survey_date"))
                survey.survey_scheduled_date =
                    cursor.getString(cursor.getColumnIndexOrThrow("survey_scheduled_date"))
                survey.survey_scheduled_time =
                    cursor.getString(cursor.getColumnIndexOrThrow("survey_scheduled_time"))
                survey.survey_end_time =
                    cursor.getString(cursor.getColumnIndexOrThrow("survey_end_time"))
                survey.customer_remarks =
                    cursor.getString(cursor.getColumnIndexOrThrow("customer_remarks"))
                survey.surveyor_feedback =
                    cursor.getString(cursor.getColumnIndexOrThrow("surveyor_feedback"))
                survey.status =
                    cursor.getInt(cursor.getColumnIndexOrThrow("status"))
                survey.incVehicleFlag =
                    cursor.getInt(cursor.getColumnIndexOrThrow("inc_vehicle_flag"))
                survey.incPetFlag =
                    cursor.getInt(cursor.getColumnIndexOrThrow("inc_pet_flag"))
                survey.signatureLoc =
                    cursor.getString(cursor.getColumnIndexOrThrow("signature_location"))
                survey.uniqueId =
                    cursor.getString(cursor.getColumnIndexOrThrow("unique_id"))
                survey.isSelected =
                    cursor.getInt(cursor.getColumnIndexOrThrow("is_selected"))
                survey.roadAllowance =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("road_allowance"))
                survey.railAllowance =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("rail_allowance"))
                survey.airAllowance =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("air_allowance"))
                survey.shipAllowance =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("ship_allowance"))
                survey.storageAllowance =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("storage_allowance"))
                survey.roadAllowanceUnit =
                    cursor.getString(cursor.getColumnIndexOrThrow("road_allowance_unit"))
                survey.railAllowanceUnit =
                    cursor.getString(cursor.getColumnIndexOrThrow("rail_allowance_unit"))
                survey.airAllowanceUnit =
                    cursor.getString(cursor.getColumnIndexOrThrow("air_allowance_unit"))
                survey.shipAllowanceUnit =
                    cursor.getString(cursor.getColumnIndexOrThrow("ship_allowance_unit"))
                survey.storageAllowanceUnit =
                    cursor.getString(cursor.getColumnIndexOrThrow("storage_allowance_unit"))

                // is_sea_lcl and gross_percent are read as well, matching the two columns
                // createOrUpdateSurvey writes without any condition.
                survey.isSeaLCL =
                    cursor.getInt(cursor.getColumnIndexOrThrow("is_sea_lcl"))

                survey.grossVolumePercent =
                    cursor.getFloat(cursor.getColumnIndexOrThrow("gross_percent"))

                return survey
            } else {
                return null
            }
        } else {
            return null
        }
    }
}
