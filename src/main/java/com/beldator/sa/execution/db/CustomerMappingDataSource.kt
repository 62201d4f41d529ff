/*
 * Keeps one customer_mapping row per survey, inserted only when none exists, that links the survey
 * to up to three customer records loaded through the customer data source reached via the
 * application object. createOrUpdateCustomerMapping saves the customers first, then inserts or
 * updates the mapping row, while getCustomerMapping reads the row back and fills in the customer
 * objects.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

import com.beldator.sa.execution.SurveyApp

/**
 * Data access class for mapping model with database
 */

class CustomerMappingDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    fun createOrUpdateCustomerMapping(
        survey: Survey, customer: Customer?,
        corporate: Customer?, agent: Customer?
    ) {
        // mContext must be the SurveyApp instance or the cast throws ClassCastException; all three
        // customer arguments must be non-null because of the !! checks.
        val app = mContext as SurveyApp
        val surId = survey.id
        val values = ContentValues()
        // A customer whose id is -1 is not saved and is stored as -1, which CustomerMapping.type
        // reads as absent; any other customer is saved through createCustomer and its returned id
        // is stored.
        val custId =
            if (customer!!.id != -1L) app.mCustomerDataSource.createCustomer(customer, customer.address!!)!!.id else -1L
        val corpId =
            if (corporate!!.id != -1L) app.mCustomerDataSource.createCustomer(corporate, corporate.address!!)!!.id else -1L
        val agentId =
            if (agent!!.id != -1L) app.mCustomerDataSource.createCustomer(
                agent,
                agent.address!!
            )!!.id else -1L
        values.put("cust_id", custId)
        values.put("agent_id", agentId)
        values.put("corp_id", corpId)
        values.put("survey_id", surId)

        val customerMapping = getCustomerMapping(surId)
        if (customerMapping == null) {/** create  */
            val customerMappingId = database.insertOrThrow("customer_mapping", null, values)
            Log.d("CUSTOMER MAPPING CREATD", customerMappingId.toString())
        } else {/** update  */
            // The previously linked customers are deleted by the ids read before the row is
            // overwritten, since after the update those ids are no longer stored.
            app.mCustomerDataSource.deleteCustomer(customerMapping.agentId)
            app.mCustomerDataSource.deleteCustomer(customerMapping.corporationId)
            app.mCustomerDataSource.deleteCustomer(customerMapping.customerId)
            database.update(
                "customer_mapping", values, "survey_id=?",
                arrayOf("" + surId)
            )
        }
    }

    fun deleteCustomerMapping(surveyId: Long) {
        val id = surveyId
        println("CustomerMapping deleted with id: $id")
        database.delete(
            "customer_mapping", "survey_id = ?",
            arrayOf("" + surveyId)

        )
    }


    fun getCustomerMapping(surveyId: Long): CustomerMapping? {
        val customerMapping = CustomerMapping()
        val cursor = database.query(
            "customer_mapping", null, "survey_id = " + surveyId,
            null,
            null,
            null,
            null
        )
        // With no matching row cursorToCustomerMapping returns null, so the method returns null
        // and skips the customer lookups.
        cursor.moveToFirst()
        val hashmap = cursorToCustomerMapping(cursor)
        val app = mContext as SurveyApp
        if (hashmap != null) {
            hashmap.customer = app.mCustomerDataSource.getCustomer(hashmap.customerId)
            hashmap.agent = app.mCustomerDataSource.getCustomer(hashmap.agentId)
            hashmap.corporate = app.mCustomerDataSource.getCustomer(hashmap.corporationId)

        }
        cursor.close()
        return hashmap
    }


    private fun cursorToCustomerMapping(cursor: Cursor?): CustomerMapping? {
        var customerMap: CustomerMapping? = null
        if (cursor != null && cursor.count > 0) {
            customerMap = CustomerMapping()
            // Reads by position, so the table's columns must be survey, customer, corporation and
            // agent id in that order.
            customerMap.surveyId = cursor.getLong(0)
            customerMap.customerId = cursor.getLong(1)
            customerMap.corporationId = cursor.getLong(2)
            customerMap.agentId = cursor.getLong(3)

        }
        return customerMap
    }

}
