/*
 * Reads and writes rows of the SQLite job table through the database inherited from
 * BaseDataSource, turns each row into a Job with cursorToJob, and fills in the related customer,
 * enquiry, mapping and packet objects from the other data sources held by the SurveyApp
 * application object. A Survey becomes a job through createJobFromSurvey or updateJobFromsurvey.
 * Both copy the survey's customer roles and then call createOrUpdateJob, which stores a new
 * enquiry first and then inserts or updates the job row. Lists come from the getAllJobs overloads;
 * the filtered overload passes each row to filterJob, which applies a start date range and the
 * status, job type, transport and customer type sets. deleteSurvey removes a job row, the records
 * that other data sources keep under its id, and the parent survey once no job points at it.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.provider.BaseColumns
import android.text.TextUtils
import android.util.Log
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.SurveyDBadapter
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Most methods cast mContext straight to SurveyApp, so the context given here must be the
 * application object itself; only orderId reaches it through applicationContext.
 */
class JobDataSource(val context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Builds the next order id by appending a number to the qms_order_id string resource. The
     * number is one more than the highest job _id, or 1 when the table is empty, so a highest _id
     * of 41 gives the resource text followed by 42. It reads jobLastIndex through
     * app.mJobDataSource rather than through this instance.
     */
    private val orderId: String
        get() {
            val globalSurveyId: Long

            val app = mContext.applicationContext as SurveyApp

            // -1 is what jobLastIndex reports for an empty table.
            return if (app.mJobDataSource.jobLastIndex == -1L) {
                mContext.resources.getString(R.string.qms_order_id) + "1"
            } else {
                globalSurveyId = app.mJobDataSource.jobLastIndex + 1
                mContext.resources.getString(R.string.qms_order_id) + globalSurveyId
            }

        }

    /**
     * Returns the highest _id by sorting descending and keeping one row, or -1 when the job table
     * has no rows.
     */
    val jobLastIndex: Long
        get() {
            // The result is independent of insertion order because the query sorts on _id itself.
            val Query = " SELECT _id from job order by _id DESC limit 1 "
            val cursor = database.rawQuery(Query, null)
            val id = if (cursor != null && cursor.moveToFirst()) {
                cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            } else
                -1

            cursor.close()
            return id
        }

    /**
     * True when any job row matches both the survey id and the transport mode. The values are
     * concatenated into the selection as numbers, and use closes the cursor even though the method
     * returns from inside the block.
     */
    private fun iSSurveyJobCreated(_id: Long, transportMode: Int): Boolean {
        val cursor = database.query("job", null, "job_survey_id=" + _id + " AND transport_mode = " + transportMode, null, null, null, null)
        cursor.use {
            return it.count > 0
        }

    }

    /**
     * Collects the _id of every job row, read as Int, in the order the unsorted query yields them;
     * the list is empty when the table has no rows.
     */
    val allIds: ArrayList<Int>
        get() {
            val ids = ArrayList<Int>()
            val cur = database.query("job", arrayOf(BaseColumns._ID), null, null, null, null, null)
            if (cur.count > 0) {

                cur.moveToFirst()
                while (!cur.isAfterLast) {
                    ids.add(cur.getInt(0))

                    cur.moveToNext()
                }

            }

            return ids
        }

    /**
     * Walks every job, loads its enquiry by enquiryId and reports true if any enquiry has
     * service_type 7. It keeps scanning after a match, and a job whose enquiry is missing simply
     * does not count.
     */
    val isStorageJobExist: Boolean
        get() {
            var isStorageJob = false
            val cur = database.query("job", null, null, null, null, null, null)
            if (cur.count > 0) {
                cur.moveToFirst()
                while (!cur.isAfterLast) {
                    // job!! holds here because cursorToJob returns null only for a null or empty
                    // cursor, and this loop runs only when count is positive.
                    val job = cursorToJob(cur)
                    job!!.jobEnquiry = app.mJobEnquiryDataSource.getEnquiry(job.enquiryId)
                    if (job.jobEnquiry?.service_type == 7) isStorageJob = true

                    cur.moveToNext()
                }
            }

            return isStorageJob
        }

    /**
     * Same walk as allIds, but against the SQLiteDatabase the caller passes in rather than the
     * inherited database.
     */
    fun getAllJobIds(db: SQLiteDatabase): ArrayList<Int> {
        val ids = ArrayList<Int>()
        val cur = db.query("job", arrayOf(BaseColumns._ID), null, null, null, null, null)
        if (cur.count > 0) {

            cur.moveToFirst()
            while (!cur.isAfterLast) {
                ids.add(cur.getInt(0))

                cur.moveToNext()
            }

        }

        return ids
    }

    /**
     * Counts rows through DatabaseUtils.queryNumEntries without loading any of them.
     */
    val jobCount: Long
        get() = DatabaseUtils.queryNumEntries(database, "job")


    /**
     * Only the last row that the unsorted query returns for this survey and transport mode is
     * examined. That row is reloaded through getJob, so its customer mapping must exist, and its
     * enquiry job_type is compared with jobType. Earlier matching rows with a different type do
     * not change the result.
     */
    private fun iSSurveyJobTypeCreated(surveyId: Long, transportMode: Int, jobType: Int): Boolean {
        val cursor = database.query("job", null, "job_survey_id=" + surveyId + " AND transport_mode = " + transportMode, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            val job = cursorToJob(cursor)!!
            // getJob is used instead of the cursor row because cursorToJob does not attach the
            // enquiry that holds job_type.
            val existing = getJob(job.id)!!
            if (existing.jobEnquiry!!.job_type == jobType)
                return true
        }

        return false
    }

    /**
     * Stored 1 maps to true and any other value to false; a job id with no row also gives false.
     */
    fun getisFlatFlag(jobId: Long): Boolean {
        val cursor = database.query("job", arrayOf("job_is_packets_flat"), "_id=?", arrayOf(jobId.toString()), null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val flag = cursor.getColumnIndexOrThrow("job_is_packets_flat")
            return cursor.getInt(flag) == 1
        }

        cursor.close()
        // return DEFAULT false
        return false
    }

    /**
     * Writes isChecked unchanged into job_is_packets_flat. The Boolean result is always false
     * whether or not a row was updated, so callers cannot use it to detect success.
     */
    fun setisFlatFlag(jobId: Long, isChecked: Int): Boolean {
        val cv = ContentValues()
        cv.put("job_is_packets_flat", isChecked)
        database.update("job", cv, "_id = " + jobId, null)
        return false
    }

    /**
     * Overwrites vol_unit for one job, and like the other setters here it always returns false.
     */
    fun updateVolumeUnit(jobId: Long, value: String): Boolean {
        val cv = ContentValues()
        cv.put("vol_unit", value)
        database.update("job", cv, "_id = " + jobId, null)
        return false
    }

    /**
     * Replaces the stored packet count instead of adding to it.
     */
    fun updateTotalPacketCountForIndex(jobId: Long, packetCount: Int) {
        val cv = ContentValues()
        cv.put("job_number_of_packet", packetCount)
        database.update("job", cv, "_id = " + jobId, null)
    }


    /**
     * Stores the flag in job_is_flat_vol, which cursorToJob reads back into isFlatVolFlag; it
     * always returns false.
     */
    fun updateIsVolumeFlag(jobId: Long, isChecked: Int): Boolean {
        val cv = ContentValues()
        cv.put("job_is_flat_vol", isChecked)
        database.update("job", cv, "_id = " + jobId, null)
        return false
    }

    /**
     * Only job_chargable_weight is written; the unit lives in job_chargable_wgt_unit, which this
     * method leaves untouched.
     */
    fun saveTotalChargableWeight(jobId: Long, weight: Float) {
        val cv = ContentValues()
        cv.put("job_chargable_weight", weight)
        database.update("job", cv, "_id = " + jobId, null)
    }

    /**
     * Gives an empty string when no row matches and the four-letter text null when the query or
     * the read throws. A SQL NULL also ends in the catch, because Kotlin checks the platform-typed
     * getString result before assigning it to the non-null value, so callers have to handle both
     * results.
     */
    fun getVolumeUnit(jobId: Long): String {
        var value = ""
        try {
            val cursor = database.query("job", arrayOf("vol_unit"), "_id = " + jobId, null, null, null, null)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                val index = cursor.getColumnIndexOrThrow("vol_unit")
                value = cursor.getString(index)
            }

            cursor.close()

        } catch (e: Exception) {
            return "null"
        }

        return value
    }

    /**
     * Overwrites wt_unit for one job and always returns false.
     */
    fun updateWtUnit(jobId: Long, value: String): Boolean {
        val cv = ContentValues()
        cv.put("wt_unit", value)
        database.update("job", cv, "_id = " + jobId, null)
        return false
    }

    /**
     * Stores the goods received or returned volume in job_goods_rec_vol, which createOrUpdateJob
     * also writes from totalGoodsReceiveVol.
     */
    fun updateGoodsRecevedReturnVol(jobId: Long, vol: Float) {
        val cv = ContentValues()
        cv.put("job_goods_rec_vol", vol)
        database.update("job", cv, "_id = " + jobId, null)
    }

    /**
     * Reads job_goods_rec_vol from the job's row and maps SQL NULL to 0f through the elvis. The
     * row must exist, because the cursor is read after moveToLast without checking its count.
     */
    fun getGoodsRecevedReturnVol(jobId: Long): Float {
        var volume = 0f
        val cursor = database.query("job",
                arrayOf("job_goods_rec_vol"),
                "_id=" + jobId,
                null, null, null, null)
        cursor.moveToLast()
        val index = cursor.getColumnIndexOrThrow("job_goods_rec_vol")
        volume = if (cursor.isNull(index)) {
            null
        } else {
            cursor.getFloat(index)
        } ?: 0f
        cursor.close()
        return volume
    }

    /**
     * Sets job_is_packet_vol_available; it always returns false.
     */
    fun updateisPacketVolAvailable(jobId: Long, isChecked: Int): Boolean {
        val cv = ContentValues()
        cv.put("job_is_packet_vol_available", isChecked)
        database.update("job", cv, "_id = " + jobId, null)
        return false
    }

    /**
     * Builds a job only when survey.status is 4. For any other status it returns the id of a
     * freshly constructed Job, whatever Job sets that to. When it does build one, it stores the
     * enquiry and job row through createOrUpdateJob, maps the customer roles, and, offline, copies
     * survey vehicles, pets or items into packets and creates insurance.
     */
    fun createJobFromSurvey(survey: Survey, transportMode: Int, isVehicle: Boolean, isPet: Boolean, isConnectedMode: Boolean): Long {
        var job = Job()
        if (survey.status == 4) {
            /* Create new job from survey */
            val newJob = Job(survey, transportMode)

            /* Create new enquiry */
            val enquiry = JobEnquiry(survey.enquiry!!, mContext)
            // These empty customers stay as they are for any role the survey mapping lacks, and
            // they are still passed to createOrUpdateCustomerMapping.
            var customer = JobCustomer()
            var corporationCustomer = JobCustomer()
            var agentCustomer = JobCustomer()

            /* Set order id */
            newJob.jobStringOrderId = orderId

            // The job type is fixed at 2 for every job built from a survey, and transport_type is
            // copied from the new job, which is later what createOrUpdateJob stores as
            // transport_mode.
            enquiry.job_type = 2
            enquiry.transport_type = newJob.transport_mode

            /* Create customers from the survey customer mapping */
            if (survey.customerMapping!!.agentId != -1L) {
                if (survey.customerMapping!!.customerId == -1L && survey.customerMapping!!.corporationId != -1L) {
                    corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                    // Each copy gets id 0, so it does not carry the id of the survey customer it
                    // was built from.
                    corporationCustomer.id = 0
                    agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                    agentCustomer.id = 0
                } else if (survey.customerMapping!!.corporationId == -1L && survey.customerMapping!!.customerId != -1L) {
                    customer = JobCustomer(survey.customerMapping!!.customer!!)
                    customer.id = 0
                    agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                    agentCustomer.id = 0
                } else {
                    agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                    agentCustomer.id = 0
                }
            } else {
                if (survey.customerMapping!!.customerId != -1L) {
                    customer = JobCustomer(survey.customerMapping!!.customer!!)
                    customer.id = 0
                }
            }

            // This covers the case with no agent and a corporation set, adding the customer too
            // when customerId is not -1.
            if (survey.customerMapping!!.agentId == -1L) {
                if (survey.customerMapping!!.corporationId != -1L) {
                    if (survey.customerMapping!!.customerId == -1L) {
                        corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                        corporationCustomer.id = 0
                    } else {
                        customer = JobCustomer(survey.customerMapping!!.customer!!)
                        customer.id = 0
                        corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                        corporationCustomer.id = 0
                    }
                }
            }

            // Needed because the first block's else branch copies only the agent when all three
            // ids are set.
            if (survey.customerMapping!!.agentId != -1L) {
                if (survey.customerMapping!!.corporationId != -1L) {
                    if (survey.customerMapping!!.customerId != -1L) {
                        customer = JobCustomer(survey.customerMapping!!.customer!!)
                        corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                        agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                        customer.id = 0
                        corporationCustomer.id = 0
                        agentCustomer.id = 0

                    }
                }
            }



            // Offline only: the vehicle flag wins over the pet flag when both are set, and neither
            // flag changes goods_type when the job is created in connected mode.
            if (!isConnectedMode) {
                if (isVehicle) {
                    enquiry.goods_type = app.mGoodsTypeDataSource.getGoodsTypeValue(4)
                } else if (isPet) {
                    enquiry.goods_type = app.mGoodsTypeDataSource.getGoodsTypeValue(5)
                }
            }

            // The enquiry's origin and destination addresses must be non-null. The returned Job is
            // read back from the table, so its id is the stored _id that the customer mapping and
            // packets use.
            job = createOrUpdateJob(newJob, enquiry, enquiry.originAddress!!, enquiry.destAddress!!)!!
            Log.d("ITS ALIVE", job.id.toString())
            (mContext as SurveyApp).mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(job, customer, corporationCustomer, agentCustomer)
            // Packets and insurance are created only offline. Each copy is guarded by an existence
            // check against the job, vehicle or pet tables for this survey and transport mode.
            if (!isConnectedMode) {
                if (isVehicle) {
                    val vehicles = (mContext as SurveyApp).mVehicleDataSource.getVehicleByTransport(survey.id, transportMode)
                    if ((mContext as SurveyApp).mVehicleDataSource.iSVehicleJobCreated(survey.id, transportMode)) {
                        (mContext as SurveyApp).mPacketDataSource.createFromSurveyVehicles(vehicles, job.id)
                    }
                } else if (isPet) {
                    val pets = (mContext as SurveyApp).mPetDataSource.getPetByTransportMode(survey.id, transportMode)
                    if ((mContext as SurveyApp).mPetDataSource.iSPetJobCreated(survey.id, transportMode)) {
                        (mContext as SurveyApp).mPacketDataSource.createFromSurveyPets(pets, job.id)
                    }
                } else {
                    // This check runs after the insert, so the newly stored row itself satisfies
                    // it when it carries this survey id and transport mode.
                    if (iSSurveyJobCreated(survey.id, transportMode)) {
                        val items = (mContext as SurveyApp).mItemDataSource.getItemsByTransport(survey.id, transportMode)
                        (mContext as SurveyApp).mPacketDataSource.createFromSurveyItems(items, job.id)
                    }
                }
                (mContext as SurveyApp).mInsuranceFormDataSource.createInsuranceForSurvey(job.id)


            }

        }

        return job.id
    }


    /**
     * Rebuilds a job from a survey onto an existing row. It has no status check, the same role
     * copying as createJobFromSurvey, and newJob.id forced to jobId so that createOrUpdateJob
     * updates rather than inserts. Offline, it adds item packets always and vehicle and pet
     * packets when their flags are set, with none of the existence checks the create path uses. It
     * returns the job as read back after the write.
     */
    fun updateJobFromsurvey(survey: Survey, transportMode: Int, isVehicle: Boolean, isPet: Boolean, isConnectedMode: Boolean, jobId: Long): Job {
        /* Create new job from survey */
        val newJob = Job(survey, transportMode)

        /* Create new enquiry */
        val enquiry = JobEnquiry(survey.enquiry!!, mContext)
        var customer = JobCustomer()
        var corporationCustomer = JobCustomer()
        var agentCustomer = JobCustomer()

        /* Set order id */
        newJob.jobOrderId = orderId

        enquiry.job_type = 2
        enquiry.transport_type = newJob.transport_mode

        /* Create customers from the survey customer mapping */
        if (survey.customerMapping!!.agentId != -1L) {
            if (survey.customerMapping!!.customerId == -1L && survey.customerMapping!!.corporationId != -1L) {
                corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                corporationCustomer.id = 0
                agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                agentCustomer.id = 0
            } else if (survey.customerMapping!!.corporationId == -1L && survey.customerMapping!!.customerId != -1L) {
                customer = JobCustomer(survey.customerMapping!!.customer!!)
                customer.id = 0
                agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                agentCustomer.id = 0
            } else {
                agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                agentCustomer.id = 0
            }
        } else {
            if (survey.customerMapping!!.customerId != -1L) {
                customer = JobCustomer(survey.customerMapping!!.customer!!)
                customer.id = 0
            }
        }

        if (survey.customerMapping!!.agentId == -1L) {
            if (survey.customerMapping!!.corporationId != -1L) {
                if (survey.customerMapping!!.customerId == -1L) {
                    corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                    corporationCustomer.id = 0
                } else {
                    customer = JobCustomer(survey.customerMapping!!.customer!!)
                    customer.id = 0
                    corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                    corporationCustomer.id = 0
                }
            }
        }

        if (survey.customerMapping!!.agentId != -1L) {
            if (survey.customerMapping!!.corporationId != -1L) {
                if (survey.customerMapping!!.customerId != -1L) {
                    customer = JobCustomer(survey.customerMapping!!.customer!!)
                    corporationCustomer = JobCustomer(survey.customerMapping!!.corporate!!)
                    agentCustomer = JobCustomer(survey.customerMapping!!.agent!!)
                    customer.id = 0
                    corporationCustomer.id = 0
                    agentCustomer.id = 0

                }
            }
        }

        // createOrUpdateJob takes the update path only for ids of 1 or more, so a jobId below 1
        // makes this insert a new row instead.
        newJob.id = jobId

        val job = createOrUpdateJob(newJob, enquiry, enquiry.originAddress!!, enquiry.destAddress!!)!!
        Log.d("ITS ALIVE", job.id.toString())
        (mContext as SurveyApp).mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(job, customer, corporationCustomer, agentCustomer)
        // Unlike the create path, vehicles and pets are added on top of the item packets here, not
        // instead of them.
        if (!isConnectedMode) {
            val items = (mContext as SurveyApp).mItemDataSource.getItemsByTransport(survey.id, transportMode)
            (mContext as SurveyApp).mPacketDataSource.createFromSurveyItems(items, job.id)
            if (isVehicle) {
                val vehicles = (mContext as SurveyApp).mVehicleDataSource.getVehicleByTransport(survey.id, transportMode)
                (mContext as SurveyApp).mPacketDataSource.createFromSurveyVehicles(vehicles, job.id)
            }
            if (isPet) {
                val pets = (mContext as SurveyApp).mPetDataSource.getPetByTransportMode(survey.id, transportMode)
                (mContext as SurveyApp).mPacketDataSource.createFromSurveyPets(pets, job.id)
            }
            (mContext as SurveyApp).mInsuranceFormDataSource.createInsuranceForSurvey(job.id)

        }

        return job
    }

    /**
     * Stores the enquiry and its two addresses first, so the enquiry_id written below is the one
     * createEnquiry returns. It then copies the job's fields into one ContentValues and inserts
     * when job.id is below 1, otherwise updates that _id. The result is the row read back through
     * cursorToJob.
     */
    fun createOrUpdateJob(job: Job, enquiry: JobEnquiry, originAddress: JobAddress, destAddress: JobAddress): Job? {

        job.jobEnquiry = (mContext as SurveyApp).mJobEnquiryDataSource.createEnquiry(enquiry, originAddress, destAddress)
        val values = ContentValues()
        val remoteId = job.remoteId
        val jobEnquiryId = job.jobEnquiry!!.id
        val orderId = job.jobOrderId
        val strOrderId = job.jobStringOrderId
        val strId = job.jobStringId
        val whId = job.warehouseId
        val jobDate = job.job_date
        val jobStartDate = job.job_start_date
        val jobEndDate = job.job_end_date
        val reportTime = job.job_reporting_time
        val custRemarks = job.customer_remarks
        val customerFeedback = job.surveyor_feedback
        val jobStatus = job.status
        var flat = 0
        var incVehicle = 0
        var incPet = 0
        val transportType = job.jobEnquiry!!.transport_type
        val signLoc = job.signatureLoc
        val uniqueId = job.uniqueId
        // The three flags are read in order with !!, so a null one aborts the rest. For example,
        // isFlat 1 with a null incVehicleFlag stores flat 1 and both inc flags as 0, even when
        // incPetFlag is set; the exception is only logged.
        try {
            flat = job.isFlat!!
            incVehicle = job.incVehicleFlag!!
            incPet = job.incPetFlag!!
        } catch (e: Exception) {
            QMLog.Log.d("JobDataSource", "" + e)
        }

        // cust_id is always stored as -1 on this path; the customers for a job are linked through
        // the customer mapping written by the callers.
        val userId: Long = -1
        val surveyId = job.surveyId
        val surveyTransportMode = job.surveyTransportMode

        values.put("cust_id", userId)


        // remote_id and enquiry_id are written only when they are 0 or more, so on the update path
        // a negative value leaves the stored column unchanged.
        if (remoteId >= 0)
            values.put("remote_id", remoteId)

        if (jobEnquiryId >= 0)
            values.put("enquiry_id", jobEnquiryId)

        if (orderId != null)
            values.put("order_id", orderId)
        if (strOrderId != null)
            values.put("order_string_id", strOrderId)

        if (strId != null)
            values.put("string_id", strId)

        // Any warehouse id of 0 or less is stored as 0.
        if (whId > 0) {
            values.put("warehouse_id", whId)
        } else {
            values.put("warehouse_id", 0)
        }

        values.put("job_total_packed_cft_vol", job.cftPackedVol)

        values.put("job_date", jobDate)

        // Column names are shifted against the field names: job_end_date goes into
        // job_scheduled_time and job_reporting_time into job_end_time. cursorToJob reads them back
        // the same way, so the round trip holds.
        values.put("job_start_date", jobStartDate)

        values.put("job_scheduled_time", jobEndDate)

        values.put("job_end_time", reportTime)

        values.put("customer_remarks", custRemarks)

        // The surveyor feedback field is stored in surveyor_feedback; the local name
        // customerFeedback does not change that.
        values.put("surveyor_feedback", customerFeedback)

        values.put("status", jobStatus)

        // transport_mode comes from the stored enquiry's transport_type, not from
        // job.transport_mode.
        values.put("transport_mode", transportType)

        // Survey id and survey transport mode are what iSSurveyJobCreated and
        // iSSurveyJobTypeCreated later match against.
        values.put("job_survey_transport_mode", surveyTransportMode)

        values.put("inc_vehicle_flag", incVehicle)

        values.put("inc_pet_flag", incPet)

        values.put("job_is_packets_flat", flat)

        values.put("job_article_type", job.jobArticleType)

        values.put("job_number_of_packet", job.numberOfPackets)

        values.put("job_survey_id", surveyId)

        values.put("job_remarks", job.jobRemarks)
        values.put("freight_description", job.freightDescription)

        values.put("job_feedback", job.jobFeedback)

        values.put("signature_location", signLoc)

        values.put("unique_id", uniqueId)

        values.put("remote_is_military", job.isMilitary)

        values.put("remote_military_type", job.militaryType)

        values.put("job_gross_percentage", job.jobGrossPercentage)

        values.put("job_is_flat_vol", job.isFlatVolFlag)

        values.put("no_vol", job.isNoVolume)

        values.put("job_instruction", job.job_instruction)

        val addressType = job.multiAddressType
        values.put("multi_address_type", job.multiAddressType)

        values.put("job_total_packed_weight", job.totalPackedWeight)

        values.put("shipment_type", job.shipmentType)

        values.put("vol_unit", job.volUnit)

        values.put("wt_unit", job.wtUnit)

        values.put("vehicle_flat_vol", job.isVehicleFlatVolume)

        values.put("vehicle_flat_volunit", job.isVehicleFlatVolUnit)

        values.put("vehicle_flat_qty", job.isVehicleFlatQty)

        values.put("vehicle_flat_wgt", job.isVehicleFlatWgt)

        values.put("vehicle_flat_wgt_unit", job.isVehicleFlatWgtUnit)

        values.put("pet_flat_vol", job.isPetFlatVolume)

        values.put("pet_flat_volunit", job.isPetFlatVolUnit)

        values.put("pet_flat_qty", job.isPetFlatQty)

        values.put("pet_flat_wgt", job.isPetFlatWgt)

        values.put("pet_flat_wgt_unit", job.isPetFlatWgtUnit)

        values.put("job_chargable_weight", job.totalChargableWeight)

        values.put("job_goods_rec_vol", job.totalGoodsReceiveVol)

        values.put("job_chargable_wgt_unit", job.totalChargableWeightUnit)

        values.put("job_storage_unit", job.storageUnit)

        values.put("sign_date", job.singDate)
        values.put("job_remark_exception", job.remarks_exception)
        // trans_type is written only when transportType is set. On update a null keeps the old
        // value, and on insert the column is left to its default.
        if (job.transportType != null) {
            values.put("trans_type", job.transportType!!.value)
            QMLog.Log.d("ORLANDO", job.transportType!!.value.toString())
        }

        var cursor: Cursor? = null
        // The insert path reads back whichever row the unsorted full-table query returns last and
        // treats it as the new job, while the update path reads exactly the _id it wrote.
        if (job.id < 1) {
            val jobId = database.insertOrThrow("job", null, values)
            if (-1L != jobId) {
                cursor = database.query("job", null, null, null, null, null, null)
            }
        } else {
            // Update path only, and after the row is written: deletes the enquiry and addresses
            // named by the ids on the arguments, while the row's enquiry_id was taken from the
            // object createEnquiry returned.
            database.update("job", values, "_id = " + job.id, null)
            cursor = database.query("job", null, "_id=?", arrayOf(job.id.toString() + ""), null, null, null)
            (mContext as SurveyApp).mJobEnquiryDataSource.deleteEnquiry(enquiry.id, originAddress.id, destAddress.id)
        }

        // On the update path the cursor holds a single row, so moving to the last row positions it
        // on that row.
        cursor!!.moveToLast()
        val newJob = cursorToJob(cursor)
        cursor.close()
        return newJob
    }

    /**
     * Returns the first job with this remote_id, or null when none matches, because cursorToJob
     * returns null for an empty cursor.
     */
    fun getRemoteSurvey(remoteId: Long): Job? {
        val cursor = database.query("job", null, "remote_id=?", arrayOf(remoteId.toString() + ""), null, null, null)
        cursor.moveToFirst()
        return cursorToJob(cursor)
    }

    /**
     * Updates an existing row without recreating the enquiry. The customer is updated only when
     * both customer and address are given, and the enquiry only when it is non-null. After that,
     * most text columns are written only when non-empty, so blank values never clear what is
     * stored.
     */
    fun updateSurvey(survey: Job, customer: JobCustomer?, customerAddress: JobAddress?, enquiry: JobEnquiry?, originAddress: JobAddress, destAddress: JobAddress) {
        if (customer != null && customerAddress != null)
            survey.jobCustomer = (mContext as SurveyApp).mJobCustomerDataSource.updateCustomer(customer, customerAddress)
        if (enquiry != null)
            survey.jobEnquiry = (mContext as SurveyApp).mJobEnquiryDataSource.updateEnquiry(enquiry, originAddress, destAddress)
        val values = ContentValues()

        val custId = survey.custId
        val remoteId = survey.remoteId

        val enquiryId = survey.enquiryId


        val orderId = survey.jobOrderId
        val strOrderId = survey.jobStringOrderId
        val strId = survey.jobStringId
        val whId = survey.warehouseId

        val jobDate = survey.job_date
        val jobStartDate = survey.job_start_date
        val jobEndDate = survey.job_end_date
        val reportTime = survey.job_reporting_time
        val custRemarks = survey.customer_remarks
        val customerFeedback = survey.surveyor_feedback
        // customer_remarks and surveyor_feedback must be non-null here, because both are
        // dereferenced with !! while being logged.
        Log.d("UpdateSurvey", "}" + custRemarks!!)
        Log.d("UpdateSurvey", "}" + customerFeedback!!)
        val remarks_exception = survey.remarks_exception
        // Null vehicle and pet flags are stored as 0; the status and both flags are always
        // written.
        val incVehicle = if (survey.incVehicleFlag != null) survey.incVehicleFlag!! else 0
        val incPet = if (survey.incPetFlag != null) survey.incPetFlag!! else 0

        val jobStatus = survey.status


        val signatureLoc = survey.signatureLoc

        val uniqueId = survey.uniqueId

        if (orderId != null)
            values.put("order_id", orderId)
        if (orderId != null)
            values.put("order_id", orderId)
        if (strOrderId != null)
            values.put("order_string_id", strOrderId)

        if (strId != null)
            values.put("string_id", strId)

        if (whId > 0) {
            values.put("warehouse_id", whId)
        } else {
            values.put("warehouse_id", 0)
        }

        // Unlike createOrUpdateJob, cust_id and enquiry_id come from the ids already on the Job,
        // and only when they are 0 or more.
        if (remoteId >= 0)
            values.put("remote_id", remoteId)

        if (custId >= 0)
            values.put("cust_id", custId)

        if (enquiryId >= 0)
            values.put("enquiry_id", enquiryId)

        // Dates and times are skipped when null or empty, so passing an empty string leaves the
        // stored value in place.
        if (jobDate != null && jobDate.length > 0)
            values.put("job_date", jobDate)

        if (jobStartDate != null && jobStartDate.length > 0)
            values.put("job_start_date", jobStartDate)

        if (jobEndDate != null && jobEndDate.length > 0)
            values.put("job_scheduled_time", jobEndDate)

        if (reportTime != null && reportTime.length > 0)
            values.put("job_end_time", reportTime)

        if (custRemarks.length > 0)
            values.put("customer_remarks", custRemarks)

        if (customerFeedback.length > 0)
            values.put("surveyor_feedback", customerFeedback)

        values.put("status", jobStatus)

        values.put("inc_vehicle_flag", incVehicle)

        values.put("inc_pet_flag", incPet)

        if (signatureLoc != null && signatureLoc.length > 0)
            values.put("signature_location", signatureLoc)

        if (uniqueId != null && uniqueId.length > 0)
            values.put("unique_id", uniqueId)

        if (remarks_exception != null && remarks_exception.length > 0)
            values.put("job_remark_exception", remarks_exception)

        Log.d("UpdateSurvey", "updating:" + survey.id)
        // The update targets survey.id, which is the job's _id.
        database.update("job", values, "_id = " + survey.id, null)
        val cursor = database.query("job", null, null, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }


    /**
     * Removes a job and its dependent records. The job must have jobEnquiry loaded, because the
     * enquiry's address ids are read through !!. Signature files are deleted first, because
     * deleteAllSign reads their paths from the row that the next line deletes.
     */
    fun deleteSurvey(job: Job) {

        /* Remove references */
        val app = (mContext as SurveyApp)
        // Only the files are removed here; the path columns disappear with the row itself.
        deleteAllSign(job.id)
        database.delete("job", "_id = " + job.id, null)
        app.mJobCustomerMappingDataSource.deleteCustomerMapping(job.id)
        // The enquiry and both of its addresses are removed using the ids from the loaded enquiry.
        app.mJobEnquiryDataSource.deleteEnquiry(job.enquiryId, job.jobEnquiry!!.origin_address_id, job.jobEnquiry!!.dest_address_id)
        app.mPacketDataSource.deletePackets(job.id)
        app.mTaskDataSource.deleteTasks(job.id)
        app.mDocumentDataSource.deleteDocuments(job.id)
        app.mExpenseDataSource.deleteExpenses(job.id)
        app.mDeliveryNoteDataSource.deleteDeliveryNotes(job.id)
        app.mVehicleAllocationDataSource.deleteVehicleAllocations(job.id)
        app.mManPowerDataSource.deleteManpowers(job.id)
        app.mEquipmentDataSource.deleteEquipments(job.id)

        app.mResourceMappingDataSource.deleteResourceMapping(job.id)

        app.mChecklistDataSource.deleteChecklist(job.id)
        app.mSummaryCheckListDataSource.deleteByJobId(job.id)
        // The parent survey is deleted only when no remaining job shares its surveyId. The job's
        // own row is already gone, so it does not count against that check.
        val parentSurvey = app.mSurveyDataSource.getSurvey(job.surveyId)
        //check the parent survey exists for this job
        if (parentSurvey != null) {

            var needToDeletSurvey = true
            val allJobs = ArrayList<Job>()
            // This reloads every remaining job, with customer, enquiry and mapping, only to
            // compare surveyId.
            getAllJobs(allJobs)
            for (deletedJob in allJobs) {
                if (deletedJob.surveyId == job.surveyId) {
                    needToDeletSurvey = false
                    break
                }
            }

            if (needToDeletSurvey) {
                app.mSurveyDataSource.deleteSurvey(parentSurvey)
            }

        }

        app.mPacketTrackingDataSource.deletePackettrackByJob(job.id)
        app.mInsuranceFormDataSource.deleteInsuranceByJob(job.id)
        app.mInsurance.deletetransport(job.id)
        app.mFeedbackQuestionDataSource.deleteQuestion(job.id)
        app.mGoodsReceiveReturnDataSource.deleteGoodsReceiveReturnByJob(job.id)
        app.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByJob(job.id)
        app.mCustomerInfoDataSource.deleteCustomerInfo(job.id)

        app.mDamageReportDataSource.deleteAllDamageReport(job.id)
        // Called while this job's storage allocation rows still exist, on the line before they are
        // deleted.
        app.mStorageAllocationDataSource.reStorePartitionVolume(job.id)
        app.mStorageAllocationDataSource.deleteStorageAllocationByJobId(job.id)
        app.mStorageVolumeDataSource.deleteStorageVolByJobId(job.id)
        app.mSignatureLocationDataSource.delete(job.id)


    }

    /**
     * Collects the summary folder path, shipper name, phone and job id on the calling thread, then
     * deletes the summary PDF and zip files on an AsyncTask background thread. The phone number
     * must be non-null, because it is dereferenced with !! inside doInBackground. The id passed as
     * surveyId is the job's _id.
     */
    fun deleteAllSummeryPdfAndZip(job: Job) {
        val pdfFilePath = Utils.getFilename(context) + "Summary/"
        val customerName = job.getShipperName(context)
        val customerPhone = job.getMobileNumber()
        val surveyId = job.id
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void): Boolean? {
                Utils.deleteSummeryPdfAndZip(context, pdfFilePath)
                Utils.deleteSummeryPdfAndZipFile(pdfFilePath, customerName, customerPhone!!, surveyId)
                return false
            }
        }.execute()
    }

    /**
     * Loads jobs with customer, enquiry and mapping attached. An offset of -1 loads the whole
     * table; any other value returns at most 100 rows starting at that offset, with no ORDER BY.
     * For example, offset 200 gives SELECT * FROM job LIMIT 100 OFFSET 200.
     */
    fun getAllJobs(mListValues: ArrayList<Job>, offset: Int = -1) {

        val app = (mContext as SurveyApp)
        val selectQuery = "SELECT * FROM job " + if (offset != -1) "LIMIT 100 OFFSET " + offset else ""
        val cursor = database.rawQuery(selectQuery, null)

        cursor.moveToFirst()

        while (!cursor.isAfterLast) {

            val job = cursorToJob(cursor)

            // The customer found by custId is overridden by the mapping when the mapping has one,
            // in the order agent, then corporate, then customer. A job mapped to both an agent and
            // a customer therefore shows the agent.
            job!!.jobCustomer = app.mJobCustomerDataSource.getCustomer(job.custId)
            job.jobEnquiry = app.mJobEnquiryDataSource.getEnquiry(job.enquiryId)
            job.jobCustomerMapping = app.mJobCustomerMappingDataSource.getCustomerMapping(job.id)

            if (job.jobCustomerMapping != null) {
                if (job.jobCustomerMapping!!.agent != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.agent

                } else if (job.jobCustomerMapping!!.corporate != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.corporate

                } else if (job.jobCustomerMapping!!.customer != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.customer

                }

            }
            mListValues.add(job)
            cursor.moveToNext()
        }

        cursor.close()
    }

    /**
     * Counts jobs by start date and/or status, treating null or whitespace-only arguments as
     * absent. Only the combined filter catches exceptions, returning 0.
     */
    fun getProfilesCount(date: String?, status: String?): Long {
        return if (date != null && !date.trim { it <= ' ' }.isEmpty() && status != null && !status.trim { it <= ' ' }.isEmpty()) {
            try {
                DatabaseUtils.queryNumEntries(database, "job", "job_start_date = ? AND status = ?", arrayOf(date, status))
            } catch (e: Exception) {
                QMLog.Log.d("JobDataSource", e.message)
                0
            }

        } else if (status != null && !status.trim { it <= ' ' }.isEmpty()) {
            DatabaseUtils.queryNumEntries(database, "job", "status = ?", arrayOf(status))
        } else if (date != null && !date.trim { it <= ' ' }.isEmpty()) {
            DatabaseUtils.queryNumEntries(database, "job", "job_start_date = ?", arrayOf(date))
        } else {
            DatabaseUtils.queryNumEntries(database, "job")
        }
    }

    /**
     * Deletes jobs one by one through deleteSurvey. When any of the four sets is null, the dates
     * and goods flags are ignored too and every job is deleted. When all four sets are present,
     * the filtered getAllJobs runs with offset -1, so the goods-free query is not paged.
     */
    fun deleteSelectedJob(fromDate : String, toDate: String, status : HashSet<Int>?,  jobTypeSet : HashSet<Int>?, transportSet: HashSet<Int>?, customerTypeSet : HashSet<Int>?, isGoodsReceived : Boolean, isGoodsReturned : Boolean){
        val jobsList = arrayListOf<Job>()
        if (status!=null && jobTypeSet!=null&& transportSet!=null && customerTypeSet!=null ){
            getAllJobs(jobsList,fromDate,toDate,status,jobTypeSet,transportSet,customerTypeSet,isGoodsReceived,isGoodsReturned,-1)
        }else
            getAllJobs(jobsList)
        for (job in jobsList){
            deleteSurvey(job)
        }
    }

    /**
     * Returns one page of filtered jobs. Paging applies only when neither goods flag is set,
     * because the goods branch of getAllJobs ignores the offset.
     */
    fun getJobsForPagination(fromDate : String, toDate: String,status : HashSet<Int> ,  jobTypeSet : HashSet<Int> , transportSet : HashSet<Int> , customerTypeSet : HashSet<Int>, isGoodsReceived : Boolean, isGoodsReturned : Boolean, offset: Int) : ArrayList<Job>{
        val jobsList = arrayListOf<Job>()

        getAllJobs(jobsList,fromDate,toDate,status,jobTypeSet,transportSet,customerTypeSet,isGoodsReceived,isGoodsReturned,offset)
        return jobsList
    }

    /**
     * A search made only of digits matches against the customer's mobile number. Any other text
     * matches the shipper name, destination city, origin city or origin country, all without
     * regard to case. A job whose checked fields are null simply does not match.
     */
    fun filteredListForSearch(list : ArrayList<Job>, searchText : String): ArrayList<Job> {
        val filteredList:List<Job> = list.filter {
            if(TextUtils.isDigitsOnly(searchText))
                it.jobCustomer?.mobileNumber?.contains(searchText,true) ?: false
            else
                it.getShipperName(app).contains(searchText,true)||
                    (it.jobEnquiry?.destAddress?.city?.contains(searchText,true) ?: false ||
                  it.jobEnquiry?.originAddress?.city?.contains(searchText,true) ?: false ||
                    it.jobEnquiry?.originAddress?.country?.contains(searchText,true) ?: false)

        }
        return ArrayList(filteredList)
    }

    /**
     * Sorts the list in place by shipper name, start date or status, ascending or descending.
     * Lists of one or fewer items are left alone, and any other sort code leaves the list
     * unchanged.
     */
    fun sortListByOrder(list : ArrayList<Job>, sort: Int){
        when (sort) {
            SurveyDBadapter.NAME -> if (list.size > 1) {
                list.sortBy {
                   it.getShipperName(app)
                }
            }
            SurveyDBadapter.DATE -> if (list.size > 1)
                list.sortBy {
                    // Dates are compared through toDateTime on job_start_date, not as raw strings.
                    it.job_start_date.toDateTime()
                }
            SurveyDBadapter.STATUS -> if (list.size > 1)
                list.sortBy {
                    it.status
                }
            SurveyDBadapter.NAME_REVERSE -> if (list.size > 1) {
                list.sortByDescending {
                   it.getShipperName(app)
                }
            }
            SurveyDBadapter.DATE_REVERSE -> if (list.size > 1)
                list.sortByDescending {
                    it.job_start_date.toDateTime()
                }
            SurveyDBadapter.STATUS_REVERSE -> if (list.size > 1)
                list.sortByDescending {
                    it.status
                }
        }
    }

    /**
     * Without goods flags, it reads the table, or a 100-row page when offset is not -1, and walks
     * the cursor from last to first, so the result is in reverse query order. Only the mapping
     * sets jobCustomer here. With either goods flag, the job ids come from goods receive or return
     * records and each job is loaded fully through getJob, with the offset unused. Both branches
     * pass every job through filterJob.
     */
    fun getAllJobs(mListValues: ArrayList<Job>, fromDate: String, toDate: String, status: HashSet<Int>, jobTypeSet: HashSet<Int>, transportSet: HashSet<Int>, customerTypeSet: HashSet<Int>, isGoodsReceived: Boolean, isGoodsReturned: Boolean, offset: Int) {

        val app = (mContext as SurveyApp)
        if (!isGoodsReceived && !isGoodsReturned) {
            val selectQuery = "SELECT * FROM job " + if (offset != -1) "LIMIT 100 OFFSET " + offset else ""
            val cursor = database.rawQuery(selectQuery, null)
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val job = cursorToJob(cursor)
                job!!.jobEnquiry = app.mJobEnquiryDataSource.getEnquiry(job.enquiryId)
                job.jobCustomerMapping = app.mJobCustomerMappingDataSource.getCustomerMapping(job.id)

                if (job.jobCustomerMapping != null) {
                    if (job.jobCustomerMapping!!.agent != null) {
                        job.jobCustomer = job.jobCustomerMapping!!.agent

                    } else if (job.jobCustomerMapping!!.corporate != null) {
                        job.jobCustomer = job.jobCustomerMapping!!.corporate

                    } else if (job.jobCustomerMapping!!.customer != null) {
                        job.jobCustomer = job.jobCustomerMapping!!.customer

                    }

                }
                filterJob(mListValues, job, fromDate, toDate, status, jobTypeSet, transportSet, customerTypeSet)
                cursor.moveToPrevious()
            }
            cursor.close()
        } else {
            // Job ids taken from goods received (1) and/or goods returned (2) records
            val jobIds = if (isGoodsReceived && isGoodsReturned) {
                // When both flags are set, only jobs that have records of type 1 and of type 2 are
                // kept.
                app.mGoodsReceiveReturnDataSource.getAllJobsId(1).intersect(app.mGoodsReceiveReturnDataSource.getAllJobsId(2))
            } else if (isGoodsReceived) {
                app.mGoodsReceiveReturnDataSource.getAllJobsId(1)
            } else if (isGoodsReturned) {
                app.mGoodsReceiveReturnDataSource.getAllJobsId(2)
            } else {
                HashSet<Long>()
            }
            for (jobId in jobIds) {
                // Ids with no job row give null from getJob and are skipped.
                val job = getJob(jobId)
                if (job != null) {
                    filterJob(mListValues, job, fromDate, toDate, status, jobTypeSet, transportSet, customerTypeSet)
                }
            }
        }
    }


    /**
     * Adds the job to the list when it passes the date range and the set filters. An empty set
     * places no limit on its field. Dates use dd/MM/yyyy, and a job whose dates fail to parse is
     * skipped, with the ParseException printed.
     */
    private fun filterJob(mListValues: ArrayList<Job>, survey: Job, fromDate: String, toDate: String, statusSet: HashSet<Int>, jobTypeSet: HashSet<Int>, transportSet: HashSet<Int>, customerTypeSet: HashSet<Int>) {

        fun shouldCheckInSets(
            statusSet: HashSet<Int>,
            jobTypeSet: HashSet<Int>,
            transportSet: HashSet<Int>,
            customerTypeSet: HashSet<Int>
        ): Boolean {

            // True when at least one set is non-empty; otherwise the job is added without reading
            // its enquiry or mapping.
            return (statusSet.isNotEmpty() || jobTypeSet.isNotEmpty() || transportSet.isNotEmpty() || customerTypeSet.isNotEmpty())
        }

        fun addJobIfAvailableInSet(
            statusSet: HashSet<Int>,
            jobTypeSet: HashSet<Int>,
            transportSet: HashSet<Int>,
            customerTypeSet: HashSet<Int>,
            mListValues: ArrayList<Job>,
            survey: Job
        ) {
            // Status is checked first, then job type, transport type and customer type, and any
            // non-empty set missing the job's value ends the check. For example, statusSet
            // containing 3, jobTypeSet containing 2 and the other sets empty add a job only when
            // its status is 3 and its enquiry job_type is 2.
            if (statusSet.isEmpty() || statusSet.contains(survey.status)) {

                if (jobTypeSet.isNotEmpty()) {
                    // The enquiry must be loaded whenever the job type or transport set is
                    // non-empty, because it is read with !!.
                    if (!jobTypeSet.contains(survey.jobEnquiry!!.job_type))
                        return
                }
                if (transportSet.isNotEmpty()) {
                    if (!transportSet.contains(survey.jobEnquiry!!.transport_type))
                        return
                }

                if (customerTypeSet.isNotEmpty()) {
                    // A job with no mapping or no mapping type counts as customer type 0.
                    val type = survey.jobCustomerMapping?.type?.value ?: 0
                    if (!customerTypeSet.contains(type))
                        return
                }

                mListValues.add(survey)
            }
        }

        // SimpleDateFormat is lenient by default, so out-of-range day or month numbers roll over
        // into a later date instead of failing.
        val df = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        try {
            // Only truly empty strings skip the date check. A whitespace-only bound still goes to
            // parsing, throws ParseException, and the job is dropped.
            if (fromDate.equals("", ignoreCase = true) || toDate.equals("", ignoreCase = true)) {
                if (shouldCheckInSets(statusSet, jobTypeSet, transportSet, customerTypeSet)) {
                    addJobIfAvailableInSet(statusSet, jobTypeSet, transportSet, customerTypeSet, mListValues, survey)
                } else {
                    mListValues.add(survey)
                }
            } else {
                // Both bounds are inclusive: the start date must be on or after fromDate and on or
                // before toDate.
                if (df.parse(survey.job_start_date)!! >= df.parse(fromDate))
                    if (df.parse(survey.job_start_date)!! <= df.parse(toDate)) {
                        if (shouldCheckInSets(statusSet, jobTypeSet, transportSet, customerTypeSet)) {
                            addJobIfAvailableInSet(statusSet, jobTypeSet, transportSet, customerTypeSet, mListValues, survey)
                        } else {
                            mListValues.add(survey)
                        }
                    } else if (df.parse(fromDate) == df.parse(toDate)) {
                        if (df.parse(survey.job_start_date) == df.parse(fromDate)) {
                            if (shouldCheckInSets(statusSet, jobTypeSet, transportSet, customerTypeSet)) {
                                addJobIfAvailableInSet(statusSet, jobTypeSet, transportSet, customerTypeSet, mListValues, survey)
                            } else {
                                mListValues.add(survey)
                            }
                        }
                    }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    /**
     * Loads jobs filtered by start date and/or status, with null or whitespace-only arguments
     * treated as absent. The query sorts by _id descending and the loop walks from the last row
     * back to the first, so the list ends up ascending by _id. For example, ids 9, 7, 3 in the
     * cursor are added as 3, 7, 9.
     */
    fun getAllJobs(mJobList: ArrayList<Job>, date: String?, status: String?) {

        val app = (mContext as SurveyApp)
        val selection: String?
        val selectionArgs: Array<String>?

        if (date != null && !date.trim { it <= ' ' }.isEmpty() && status != null && !status.trim { it <= ' ' }.isEmpty()) {
            selection = "job_start_date=? AND status=?"
            selectionArgs = arrayOf(date, status)
        } else if (status != null && !status.trim { it <= ' ' }.isEmpty()) {
            selection = "status=?"
            selectionArgs = arrayOf(status)
        } else if (date != null && !date.trim { it <= ' ' }.isEmpty()) {
            selection = "job_start_date=?"
            selectionArgs = arrayOf(date)
        } else {
            selection = null
            selectionArgs = null
        }

        val cursor = database.query("job", null, selection, selectionArgs, null, null, "_id DESC")
        cursor.moveToLast()
        while (!cursor.isBeforeFirst) {
            val job = cursorToJob(cursor)
            // Only the mapping sets jobCustomer here; custId is not looked up as it is in getJob.
            job!!.jobEnquiry = app.mJobEnquiryDataSource.getEnquiry(job.enquiryId)
            job.jobCustomerMapping = app.mJobCustomerMappingDataSource.getCustomerMapping(job.id)

            if (job.jobCustomerMapping != null) {
                if (job.jobCustomerMapping!!.agent != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.agent

                } else if (job.jobCustomerMapping!!.corporate != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.corporate

                } else if (job.jobCustomerMapping!!.customer != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.customer

                }

            }
            mJobList.add(job)
            cursor.moveToPrevious()
        }
        cursor.close()

    }


    /**
     * Returns the job _id of the last row whose remote_id equals the argument. A match must exist,
     * because the cursor is read after moveToLast without checking its count.
     */
    fun getSurveyId(surveyRemoteId: Int): Int {
        val cursor = database.query("job",
                arrayOf("_id"),
                "remote_id=" + surveyRemoteId,
                null, null, null, null)
        cursor.moveToLast()
        val jobId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        cursor.close()
        return jobId
    }

    /**
     * Returns remote_id, read as Int, for the job with this _id; the row must exist.
     */
    fun getRemoteId(l: Long): Int {
        val cursor = database.query("job",
                arrayOf("remote_id"),
                "_id=" + l,
                null, null, null, null)
        cursor.moveToLast()
        val remoteId = cursor.getInt(cursor.getColumnIndexOrThrow("remote_id"))
        cursor.close()
        return remoteId
    }

    /**
     * Returns the stored transport_mode for the job; the row must exist.
     */
    fun getTransportMode(jobId: Long): Int {
        val cursor = database.query("job",
                arrayOf("transport_mode"),
                "_id=" + jobId,
                null, null, null, null)
        cursor.moveToLast()
        val transportMode = cursor.getInt(cursor.getColumnIndexOrThrow("transport_mode"))
        cursor.close()
        return transportMode
    }

    /**
     * Loads one job with customer, enquiry, mapping and packets, or returns null when no row has
     * this _id. A found job must have a customer mapping, because the mapping is read with !!. The
     * packets become null if getAllPacket returns something other than an ArrayList.
     */
    fun getJob(_id: Long): Job? {
        val app = (mContext as SurveyApp)
        val selection = "_id=" + _id
        val cursor = database.query("job", null, selection, null, null, null, null)
        var job: Job? = null
        if (cursor.count > 0) {
            cursor.moveToFirst()
            job = cursorToJob(cursor)

            if (job != null) {
                job.jobCustomer = app.mJobCustomerDataSource.getCustomer(job.custId)
                job.jobEnquiry = app.mJobEnquiryDataSource.getEnquiry(job.enquiryId)
                job.jobCustomerMapping = app.mJobCustomerMappingDataSource.getCustomerMapping(job.id)
                job.packets = app.mPacketDataSource.getAllPacket(job.id) as? ArrayList<Packet>

                // The mapping overrides the custId customer in the order agent, corporate,
                // customer, the same order the list loaders use.
                if (job.jobCustomerMapping!!.agent != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.agent

                } else if (job.jobCustomerMapping!!.corporate != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.corporate

                } else if (job.jobCustomerMapping!!.customer != null) {
                    job.jobCustomer = job.jobCustomerMapping!!.customer

                }
            }
        }
        cursor.close()
        return job
    }

    /**
     * Resolves the job's display name, so the job must exist and have a mapping. The three passes
     * together give customer over corporate over agent: agent with corporate gives the corporate
     * name, and agent with customer or with both gives the customer name. With no role set, the
     * name falls back to jobCustomer, which getJob may have loaded from custId. This order is the
     * reverse of the one getJob uses for jobCustomer.
     */
    fun getName(jobId: Long): String {
        val job = getJob(jobId)
        var name: String? = null
        if (job!!.jobCustomerMapping!!.agentId != -1L) {
            if (job.jobCustomerMapping!!.customerId == -1L && job.jobCustomerMapping!!.corporationId != -1L) {
                name = job.jobCustomerMapping!!.corporate!!.name
            } else if (job.jobCustomerMapping!!.corporationId == -1L && job.jobCustomerMapping!!.customerId != -1L) {
                name = job.jobCustomerMapping!!.customer!!.name
            } else {
                name = job.jobCustomerMapping!!.agent!!.name
            }
        } else {
            name = job.jobCustomer!!.name
        }

        if (job.jobCustomerMapping!!.agentId == -1L && job.jobCustomerMapping!!.corporationId != -1L) {
            if (job.jobCustomerMapping!!.customerId == -1L) {
                name = job.jobCustomerMapping!!.corporate!!.name
            } else {
                name = job.jobCustomerMapping!!.customer!!.name
            }
        }

        if (job.jobCustomerMapping!!.agentId != -1L && job.jobCustomerMapping!!.corporationId != -1L && job.jobCustomerMapping!!.customerId != -1L) {
            name = job.jobCustomerMapping!!.customer!!.name
        }

        return name!!
    }

    /**
     * Writes the path, or null to clear it, into the column for the signature type. The type must
     * be one of the keys handled by getSignColumnName, because others map to no column.
     */
    fun saveSign(jobId: Long, signPath: String?, type: String) {
        val values = ContentValues()
        values.put(getSignColumnName(type), signPath)
        database.update("job", values, "_id = " + jobId, null)
    }

    /**
     * Returns null when no row matches or the column holds SQL NULL.
     */
    fun getSign(jobId: Long, type: String): String? {
        var signPath: String? = null
        val cursor = database.query("job",
                arrayOf(getSignColumnName(type)),
                "_id = " + jobId,
                null, null, null, null)
        if (cursor.moveToFirst()) {
            signPath = cursor.getString(cursor.getColumnIndexOrThrow(getSignColumnName(type)))
        }
        cursor.close()
        return signPath
    }

    /**
     * Deletes the signature file and then clears the column. A SecurityException is only logged
     * and the column is still cleared. Null or blank paths leave both the file and the column
     * untouched.
     */
    fun deleteSign(jobId: Long, type: String) {
        val signPath = getSign(jobId, type)
        if (!signPath.isNullOrBlank()) {
            try {
                Utils.deleteFile(signPath!!)
            } catch (ex: SecurityException) {
                QMLog.logException(ex, "JobDataSource", "Can't delete $type $signPath")
            }
            saveSign(jobId, null, type)

        }
    }

    /**
     * Deletes the files for all 20 signature types but leaves the path columns as they are;
     * deleteSurvey removes the row right after. The keys must stay identical, character for
     * character, to those in getSignColumnName, or getSign cannot find their columns.
     */
    fun deleteAllSign(jobId: Long) {
        val typesArray = listOf("com.beldator.sa.survey.CustomerSummarySignatureJob",
                "com.beldator.sa.survey.SupervisorSummarySignatnatureJob",
                "com.beldator.sa.survey.CustomerSummarySignaturePacking",
                "com.beldator.sa.survey.SupervisorSummarySignatnaturePacking",
                "com.beldator.sa.survey.CustomerSummarySignatureInsurance",
                "com.beldator.sa.survey.SupervisorSummarySignatureInsurance",
                "com.beldator.sa.survey.CustomerSummarySignatureFeedback",
                "com.beldator.sa.survey.SupervisorSummarySignatureFeedback",
                "com.beldator.sa.survey.CustomerSummarySignatureDelivery",
                "com.beldator.sa.survey.SupervisorSummarySignatureDelivery",
                "com.beldator.sa.survey.CustomerSummarySignaturePrePacking",
                "com.beldator.sa.survey.SupervisorSummarySignaturePrePacking",
                "com.beldator.sa.survey.CustomerSummarySignatureDamageReport",
                "com.beldator.sa.survey.SupervisorSummarySignatureDamageReport",
                "com.beldator.sa.survey.CustomerSummarySignatureHandymanServices",
                "com.beldator.sa.survey.SupervisorSummarySignatureHandymanServices",
                "com.beldator.sa.survey.CustomerSummarySignatureAdditionalServices",
                "com.beldator.sa.survey.SupervisorSummarySignatureAdditionalServices",
                "com.beldator.sa.survey.SupervisorSummarySignatureLoading",
                "com.beldator.sa.survey.SupervisorSummarySignatureUnloading")
        for (type in typesArray) {
            val signPath = getSign(jobId, type)
            if (!signPath.isNullOrBlank()) {
                try {
                    Utils.deleteFile(signPath!!)
                } catch (ex: SecurityException) {
                    QMLog.logException(ex, "JobDataSource", "Can't delete $type $signPath")
                }
            }
        }
    }

    /**
     * Overwrites job_feedback, and a null clears it.
     */
    fun saveJobFeedback(feedback: String?, jobId: Long) {
        val values = ContentValues()
        values.put("job_feedback", feedback)
        database.update("job", values, "_id = " + jobId, null)
    }

    /**
     * Returns null when there is no row or the feedback is SQL NULL.
     */
    fun getJobFeedback(jobId: Long): String? {
        var feedback: String? = null
        val cursor = database.query("job",
                arrayOf("job_feedback"),
                "_id = " + jobId,
                null, null, null, null)
        if (cursor.moveToFirst()) {
            feedback = cursor.getString(cursor.getColumnIndexOrThrow("job_feedback"))
        }
        cursor.close()
        return feedback
    }

    /**
     * Stored in job_gross_percentage, which cursorToJob reads back into jobGrossPercentage.
     */
    fun saveGrossVolumePercent(jobId: Long, grossPercent: Float) {
        val values = ContentValues()
        values.put("job_gross_percentage", grossPercent)
        database.update("job", values, "_id = " + jobId, null)
    }

    /**
     * Maps each of the 20 signature type keys to its path column in the job table; any other key
     * falls through to the value after the when.
     */
    private fun getSignColumnName(type: String): String {
        when (type) {
            "com.beldator.sa.survey.CustomerSummarySignatureJob" -> return "job_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatnatureJob" -> return "job_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignaturePacking" -> return "packing_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatnaturePacking" -> return "packing_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignatureInsurance" -> return "insurance_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureInsurance" -> return "insurance_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignatureFeedback" -> return "feedback_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureFeedback" -> return "feedback_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignatureDelivery" -> return "delivery_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureDelivery" -> return "delivery_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignaturePrePacking" -> return "pre_packing_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignaturePrePacking" -> return "pre_packing_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignatureDamageReport" -> return "damage_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureDamageReport" -> return "damage_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignatureHandymanServices" -> return "handyman_services_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureHandymanServices" -> return "handyman_services_sup_sign"
            "com.beldator.sa.survey.CustomerSummarySignatureAdditionalServices" -> return "additional_services_cust_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureAdditionalServices" -> return "additional_services_sup_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureLoading" -> return "loading_summary_sup_sign"
            "com.beldator.sa.survey.SupervisorSummarySignatureUnloading" -> return "unloading_summary_sup_sign"
        }

        return ""
    }

    /**
     * Writes volume and weight in one update, so the two totals are always stored together.
     */
    fun saveTotalVolumeWeight(jobId: Long, volume: Float, weight: Float) {
        val cv = ContentValues()
        cv.put("job_total_packed_cft_vol", volume)
        cv.put("job_total_packed_weight", weight)
        database.update("job", cv, "_id = " + jobId, null)
    }

    /**
     * Returns 0f when the job has no row; use closes the cursor either way.
     */
    fun getTotalVolume(jobId: Long): Float {
        var volume = 0f
        database.query("job",
                arrayOf("job_total_packed_cft_vol"),
                "_id = " + jobId,
                null, null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                volume = cursor.getFloat(0)
            }
        }

        return volume
    }

    /**
     * Same read as getTotalVolume, for job_total_packed_weight.
     */
    fun getTotalWeight(jobId: Long): Float {
        var weight = 0f
        database.query("job",
                arrayOf("job_total_packed_weight"),
                "_id = " + jobId,
                null, null, null, null).use { cursor ->
            if (cursor.moveToFirst()) {
                weight = cursor.getFloat(0)
            }
        }

        return weight
    }

    /**
     * Maps the cursor's current row to a Job; the caller must position the cursor first. It
     * returns null for a null or empty cursor. An IllegalStateException part way through is
     * swallowed, and the partly filled job is still returned. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException, which is not caught.
     */
    private fun cursorToJob(cursor: Cursor?): Job? {

        if (cursor == null)
            return null

        if (cursor.count > 0) {

            val job = Job()

            try {
                job.id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                job.jobOrderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"))
                job.jobStringId = cursor.getString(cursor.getColumnIndexOrThrow("string_id"))
                job.jobStringOrderId = cursor.getString(cursor.getColumnIndexOrThrow("order_string_id"))
                job.warehouseId = cursor.getLong(cursor.getColumnIndexOrThrow("warehouse_id"))
                job.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"))
                job.custId = cursor.getLong(cursor.getColumnIndexOrThrow("cust_id"))
                job.enquiryId = cursor.getLong(cursor.getColumnIndexOrThrow("enquiry_id"))
                job.job_date = cursor.getString(cursor.getColumnIndexOrThrow("job_date"))
                job.job_start_date = cursor.getString(cursor.getColumnIndexOrThrow("job_start_date"))
                // The column-to-field mapping mirrors createOrUpdateJob: job_scheduled_time fills
                // job_end_date and job_end_time fills job_reporting_time.
                job.job_end_date = cursor.getString(cursor.getColumnIndexOrThrow("job_scheduled_time"))
                job.job_reporting_time = cursor.getString(cursor.getColumnIndexOrThrow("job_end_time"))
                job.customer_remarks = cursor.getString(cursor.getColumnIndexOrThrow("customer_remarks"))
                job.surveyor_feedback = cursor.getString(cursor.getColumnIndexOrThrow("surveyor_feedback"))
                job.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"))
                job.transport_mode = cursor.getInt(cursor.getColumnIndexOrThrow("transport_mode"))
                job.surveyId = cursor.getLong(cursor.getColumnIndexOrThrow("job_survey_id"))
                job.surveyTransportMode = cursor.getInt(cursor.getColumnIndexOrThrow("job_survey_transport_mode"))
                job.incVehicleFlag = cursor.getInt(cursor.getColumnIndexOrThrow("inc_vehicle_flag"))
                job.incPetFlag = cursor.getInt(cursor.getColumnIndexOrThrow("inc_pet_flag"))
                job.signatureLoc = cursor.getString(cursor.getColumnIndexOrThrow("signature_location"))
                job.uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"))
                job.isFlat = cursor.getInt(cursor.getColumnIndexOrThrow("job_is_packets_flat"))
                job.cftPackedVol = cursor.getFloat(cursor.getColumnIndexOrThrow("job_total_packed_cft_vol"))
                job.jobArticleType = cursor.getInt(cursor.getColumnIndexOrThrow("job_article_type"))
                job.numberOfPackets = cursor.getInt(cursor.getColumnIndexOrThrow("job_number_of_packet"))
                job.packingCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("packing_cust_sign"))
                job.packingSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("packing_sup_sign"))

                job.jobCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("job_cust_sign"))
                job.jobSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("job_sup_sign"))

                job.feedbackCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("feedback_cust_sign"))
                job.feedbackSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("feedback_sup_sign"))
                job.insuranceCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("insurance_cust_sign"))
                job.insuranceSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("insurance_sup_sign"))

                job.deliveryCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("delivery_cust_sign"))
                job.deliverySupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("delivery_sup_sign"))

                job.prePackingCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("pre_packing_cust_sign"))
                job.prePackingSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("pre_packing_sup_sign"))

                job.damageReportCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("damage_cust_sign"))
                job.damageReportSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("damage_sup_sign"))

                job.handymanServicesCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("handyman_services_cust_sign"))
                job.handymanServicesSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("handyman_services_sup_sign"))


                job.additionalServicesCustSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("additional_services_cust_sign"))
                job.additionalServicesSupSignAbsPath = cursor.getString(cursor.getColumnIndexOrThrow("additional_services_sup_sign"))


                job.loadingSupSignPath = cursor.getString(cursor.getColumnIndexOrThrow("loading_summary_sup_sign"))
                job.unLoadingSupSignPath = cursor.getString(cursor.getColumnIndexOrThrow("unloading_summary_sup_sign"))

                job.jobRemarks = cursor.getString(cursor.getColumnIndexOrThrow("job_remarks"))
                job.jobFeedback = cursor.getString(cursor.getColumnIndexOrThrow("job_feedback"))

                job.jobGrossPercentage = cursor.getFloat(cursor.getColumnIndexOrThrow("job_gross_percentage"))

                job.isFlatVolFlag = cursor.getInt(cursor.getColumnIndexOrThrow("job_is_flat_vol"))

                job.isMilitary = cursor.getInt(cursor.getColumnIndexOrThrow("remote_is_military"))

                job.militaryType = cursor.getInt(cursor.getColumnIndexOrThrow("remote_military_type"))

                job.isNoVolume = cursor.getInt(cursor.getColumnIndexOrThrow("no_vol"))
                job.shipmentType = cursor.getLong(cursor.getColumnIndexOrThrow("shipment_type"))
                job.transportType = TransportType.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("trans_type")))

                job.singDate = cursor.getString(cursor.getColumnIndexOrThrow("sign_date"))
                job.freightDescription = cursor.getString(cursor.getColumnIndexOrThrow("freight_description"))
                job.job_instruction = cursor.getString(cursor.getColumnIndexOrThrow("job_instruction"))

                job.totalPackedWeight = cursor.getFloat(cursor.getColumnIndexOrThrow("job_total_packed_weight"))
                job.multiAddressType = cursor.getInt(cursor.getColumnIndexOrThrow("multi_address_type"))

                val unit = cursor.getColumnIndexOrThrow("vol_unit")
                job.volUnit = cursor.getString(unit)

                val wt = cursor.getColumnIndexOrThrow("wt_unit")
                job.wtUnit = cursor.getString(wt)

                val goodsReceiveReturnVol = cursor.getColumnIndexOrThrow("job_goods_rec_vol")
                job.totalGoodsReceiveVol = cursor.getFloat(goodsReceiveReturnVol)

                // The vehicle and pet flat values keep SQL NULL as null, so a value that was never
                // set stays distinct from an explicit 0.
                var index = cursor.getColumnIndexOrThrow("vehicle_flat_vol")
                job.isVehicleFlatVolume = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getFloat(index)
                }

                index = cursor.getColumnIndexOrThrow("vehicle_flat_volunit")
                job.isVehicleFlatVolUnit = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getInt(index)
                }

                index = cursor.getColumnIndexOrThrow("vehicle_flat_qty")
                job.isVehicleFlatQty = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getInt(index)
                }

                index = cursor.getColumnIndexOrThrow("vehicle_flat_wgt")
                job.isVehicleFlatWgt = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getFloat(index)
                }

                index = cursor.getColumnIndexOrThrow("vehicle_flat_wgt_unit")
                job.isVehicleFlatWgtUnit = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getInt(index)
                }

                index = cursor.getColumnIndexOrThrow("pet_flat_vol")
                job.isPetFlatVolume = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getFloat(index)
                }

                index = cursor.getColumnIndexOrThrow("pet_flat_volunit")
                job.isPetFlatVolUnit = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getInt(index)
                }

                index = cursor.getColumnIndexOrThrow("pet_flat_qty")
                job.isPetFlatQty = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getInt(index)
                }
                index = cursor.getColumnIndexOrThrow("pet_flat_wgt")
                job.isPetFlatWgt = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getFloat(index)
                }
                index = cursor.getColumnIndexOrThrow("pet_flat_wgt_unit")
                job.isPetFlatWgtUnit = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getInt(index)
                }

                // The chargeable weight and its unit are also read as null when NULL, unlike the
                // totals above, which go through getFloat directly.
                index = cursor.getColumnIndexOrThrow("job_chargable_weight")
                job.totalChargableWeight = if (cursor.isNull(index)) {
                    null
                } else {
                    cursor.getFloat(index)
                }

                index = cursor.getColumnIndexOrThrow("job_chargable_wgt_unit")
                job.totalChargableWeightUnit = if (cursor.isNull(index)) null else cursor.getInt(index)

                job.storageUnit = cursor.getInt(cursor.getColumnIndexOrThrow("job_storage_unit"))
                job.remarks_exception = cursor.getString(cursor.getColumnIndexOrThrow("job_remark_exception"))

            } catch (exception: java.lang.IllegalStateException) {

            }

            return job
        }
        return null
    }


    /**
     * Returns the whole job with packets.
     */
    fun getCompleteJobById(job_id: Long): Job {
        val app = (mContext as SurveyApp)
        // Unlike getJob, this returns a blank Job rather than null when no row has the id. A found
        // job must have a customer mapping, because the mapping is read with !!.
        var job = Job()
        val cursor = database.query("job", null, "_id=" + job_id, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            job = cursorToJob(cursor)!!
            job.jobCustomer = app.mJobCustomerDataSource.getCustomer(job.custId)
            job.jobEnquiry = app.mJobEnquiryDataSource.getEnquiry(job.enquiryId)
            job.jobCustomerMapping = app.mJobCustomerMappingDataSource.getCustomerMapping(job.id)
            if (job.jobCustomerMapping!!.agent != null) {
                job.jobCustomer = job.jobCustomerMapping!!.agent

            } else if (job.jobCustomerMapping!!.corporate != null) {
                job.jobCustomer = job.jobCustomerMapping!!.corporate

            } else if (job.jobCustomerMapping!!.customer != null) {
                job.jobCustomer = job.jobCustomerMapping!!.customer

            }

            // The packets become null when getAllPacket returns something other than an ArrayList.
            job.packets = app.mPacketDataSource.getAllPacket(job.id) as? ArrayList<Packet>
        }

        cursor.close()

        return job
    }


    /**
     * Stores the no-volume flag in no_vol as given.
     */
    fun setNoVolumeFlag(noVolume: Int, jobId: Long) {
        val values = ContentValues()
        values.put("no_vol", noVolume)
        database.update("job", values, "_id = " + jobId, null)
    }

    /**
     * Returns 0 when the job has no row.
     */
    fun getNoVolumeFlag(jobId: Long): Int {
        var flag = 0
        val cursor = database.query("job",
                arrayOf("no_vol"),
                "_id = " + jobId,
                null, null, null, null)
        if (cursor.moveToFirst()) {
            flag = cursor.getInt(cursor.getColumnIndexOrThrow("no_vol"))
        }
        cursor.close()
        return flag
    }

    /**
     * Overwrites multi_address_type for one job.
     */
    fun setMultiAddressType(type: Int, jobId: Long) {
        val values = ContentValues()
        values.put("multi_address_type", type)
        database.update("job", values, "_id = " + jobId, null)
    }

    /**
     * Returns -1 when the job has no row, so callers can tell a missing job apart from any stored
     * type.
     */
    fun getMultiAddressType(jobId: Long): Int {
        var type = -1
        val cursor = database.query("job",
                arrayOf("multi_address_type"),
                "_id = " + jobId,
                null, null, null, null)
        if (cursor.moveToFirst()) {
            type = cursor.getInt(cursor.getColumnIndexOrThrow("multi_address_type"))
        }
        cursor.close()
        return type
    }


}
