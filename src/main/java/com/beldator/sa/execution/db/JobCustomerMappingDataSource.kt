/*
 * Maintains the job_customer_mapping table, which links one job id to the ids of a customer, a
 * corporate and an agent record kept by the app's customer data source.
 * createOrUpdateCustomerMapping saves the three parties, then either inserts a mapping row or,
 * when the job already has one, deletes the previously linked parties and rewrites the row.
 * getCustomerMapping reads the row back and attaches the three party objects. updateCustomerInfo
 * copies contact details and a delivery address line into the job's separate customer info record.
 * The context must be the SurveyApp, because every data source is reached through it.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.SurveyApp

/**
 * Handles the job_customer_mapping table.
 */
class JobCustomerMappingDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    fun createOrUpdateCustomerMapping(job: Job, customer: JobCustomer?, corporate: JobCustomer?, agent: JobCustomer?) {
        val surveyApp = mContext as SurveyApp
        val job_id = job.id
        val values = ContentValues()
        // A party whose id is -1 is not saved, and -1 is stored in its column. The !! operators
        // throw if any party is null, or if a party being saved has a null address.
        val cust_id = if (customer!!.id != -1L) surveyApp.mJobCustomerDataSource.createCustomer(customer, customer.address!!)!!.id else -1L
        val corp_id = if (corporate!!.id != -1L) surveyApp.mJobCustomerDataSource.createCustomer(corporate, corporate.address!!)!!.id else -1L
        val agent_id = if (agent!!.id != -1L) surveyApp.mJobCustomerDataSource.createCustomer(agent, agent.address!!)!!.id else -1L

        values.put("cust_id", cust_id)
        values.put("agent_id", agent_id)
        values.put("corp_id", corp_id)
        values.put("job_id", job_id)
        val existingMapping = getCustomerMapping(job_id)
        if (existingMapping == null) {
            // insertOrThrow raises an SQLException rather than returning -1 when the insert fails.
            database.insertOrThrow("job_customer_mapping", null, values)
        } else {
            // Drop the previously mapped customers before pointing the mapping at the new ones
            val jobCustomerDataSource= (mContext.applicationContext as SurveyApp).mJobCustomerDataSource
            jobCustomerDataSource.deleteCustomer(existingMapping.agentId)
            jobCustomerDataSource.deleteCustomer(existingMapping.corporationId)
            jobCustomerDataSource.deleteCustomer(existingMapping.customerId)
            // The update matches on job_id, so the row keeps its job and only the three party ids
            // change.
            database.update("job_customer_mapping", values, "job_id=?", arrayOf("" + job_id))
        }
    }

    /**
     * Does nothing when the job has no customer info record. A null salutation is stored as 0.
     */
    fun updateCustomerInfo(job: Job, customer: JobCustomer?, mDestinationAddress: JobAddress?, mOriginAddress: JobAddress?,jobType:Int?) {
        val customerInfo = app.mCustomerInfoDataSource.getCustomerInfo(job.id)
        if (customerInfo != null) {
            customerInfo.salutation = if(customer?.salutaion == null) 0 else customer.salutaion
            customerInfo.name = customer?.name
            customerInfo.mobile = customer?.mobileNumber
            customerInfo.mail = customer?.email
            customerInfo.address = customer?.address?.address
            if (mDestinationAddress != null) {
                // Example: address "12 High St", city "Leeds", country "UK" gives "12 High St,
                // Leeds, UK". A blank city drops both city and country, which leaves "12 High St,
                // ".
                var destAdd = StringBuilder()
                    .append(if (mDestinationAddress.address.isNullOrBlank()) "" else mDestinationAddress.address + ", ")
                    .append(if (mDestinationAddress.city.isNullOrBlank()) "" else mDestinationAddress.city + ", " + mDestinationAddress.country).toString()

                   customerInfo.deliveryAddress = destAdd

            }
            app.mCustomerInfoDataSource.updateCustomerInfo(customerInfo)
        }
    }

    fun deleteCustomerMapping(surveyId: Long) {
        println("CustomerMapping deleted with id: $surveyId")
        database.delete("job_customer_mapping", "job_id = ?", arrayOf("" + surveyId))
    }

    /**
     * Returns null when the job has no mapping row. Otherwise it returns the mapping with
     * customer, agent and corporate loaded by id.
     */
    fun getCustomerMapping(surveyId: Long): JobCustomerMapping? {
        val jCustMapping = JobCustomerMapping()
        val cursor = database.query("job_customer_mapping", null,
            "job_id = " + surveyId, null, null,
            null, null)
        // When there are no rows, moveToFirst fails and cursorToCustomerMapping returns null on
        // the zero count before any column is read.
        cursor.moveToFirst()
        val customerMapping=cursorToCustomerMapping(cursor)
        val surveyApp = mContext as SurveyApp
        customerMapping?.let { mapping->
            mapping.customer=surveyApp.mJobCustomerDataSource.getCustomer(mapping.customerId)
            mapping.agent=surveyApp.mJobCustomerDataSource.getCustomer(mapping.agentId)
            mapping.corporate=surveyApp.mJobCustomerDataSource.getCustomer(mapping.corporationId)
        }
        // The cursor is closed only after the party lookups, because those calls do not use it.
        cursor.close()
        return customerMapping
    }

    private fun cursorToCustomerMapping(cursor: Cursor?): JobCustomerMapping? {
        if (cursor == null || cursor.count <=0)
            return null
        val customerMapping = JobCustomerMapping()
        // Columns are read by position from a full-row query, so the table's column order must be
        // job id, customer, corporation, agent.
        customerMapping.setSurveyId(cursor.getLong(0))
        customerMapping.customerId = cursor.getLong(1)
        customerMapping.corporationId = cursor.getLong(2)
        customerMapping.agentId = cursor.getLong(3)
        return customerMapping
    }
}
