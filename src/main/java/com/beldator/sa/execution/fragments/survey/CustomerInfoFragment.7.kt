package com.beldator.sa.execution.fragments.survey

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry

class CustomerInfoFragment : Fragment() {

    private var rootView: View? = null
    private var isPackingServices = false
    private var mode = 0
    private var requiredColor = 0

    private var mEnquiry: JobEnquiry? = null
    private var mJob: Job? = null
    private var mCustomer: JobCustomer? = null
    private var mCorporate: JobCustomer? = null
    private var mAgent: JobCustomer? = null
    private var mOriginAddress: JobAddress? = null
    private var mDestinationAddress: JobAddress? = null


    private var mActivity: SurveyActivity? = null
    private var lytIndividual: LinearLayout? = null
    private var lytCorporate: LinearLayout? = null
    private var lytAgent: LinearLayout? = null
    private var lblStorageDuration: TextView? = null
    private var lytCustproductType: LinearLayout? = null
    private var btnExpandCollapseOrigin: TextView? = null
    private var edtJobRemarksException: EditText? = null

    private var preferences: SharedPreferences? = null

    /**
     * Null or blank strings leave the view's current text unchanged, and tv is dereferenced only
     * for non-blank text.
     */
    private fun setText(tv: TextView?, str: String?) {
        if (str == null) return
        if (str.trim { it <= ' ' }.isNotEmpty())
            tv!!.text = str
    }

    /**
     * Returns null when the view is null, and trims spaces and control characters from both ends.
     */
    private fun getText(tv: TextView?): String? {
        return tv?.text?.toString()?.trim { it <= ' ' }
    }

    /**
     * Negative values leave the field as it is, so -1 shows nothing rather than "-1".
     */
    private fun setText(et: EditText?, intArg: Int) {
        if (intArg >= 0)
            et!!.setText(intArg.toString() + "")
    }



    private fun setMandStorageAndMoveFields() {
        val layoutDestDetails = rootView!!.findViewById<CardView>(R.id.layoutDestDetails)
        val spnrCustomersProductType = rootView!!.findViewById<CardView>(R.id.spnrCustomersProductType)
        val layoutLiftRequired = rootView!!.findViewById<CardView>(R.id.layoutLiftRequired)
        val layoutOriginEntry = rootView!!.findViewById<LinearLayout>(R.id.layoutOriginPOE)
        if (mJob!!.jobEnquiry != null) {
            // service type 11 marks a packing services job
            isPackingServices = mJob!!.jobEnquiry!!.service_type == 11
        }
        // For storage jobs the duration label takes the required colour.
        if (SurveyActivity.isStorage) {
            lblStorageDuration!!.setTextColor(requiredColor)
        } else {
            layoutDestDetails.visibility = View.VISIBLE
            if (mode == 1) {
                lytCustproductType!!.visibility = View.VISIBLE
            }
        }
        // This runs after the block above and decides layoutDestDetails last, so a non-storage
        // packing job ends with destination details hidden.
        if (!SurveyActivity.isStorage && !isPackingServices) {
            layoutDestDetails.visibility = View.VISIBLE
            btnExpandCollapseOrigin!!.text = getString(R.string.origin_details)
            layoutOriginEntry.visibility = View.VISIBLE
        } else {
            layoutDestDetails.visibility = View.GONE
            btnExpandCollapseOrigin!!.text = getString(R.string.address)
            layoutOriginEntry.visibility = View.GONE
        }
    }

    /**
     * Saves the job with its enquiry and both addresses, then maps customer, corporate and agent.
     * mJob, mEnquiry and both addresses must be set or !! throws. Unlike updateJob, this does not
     * call updateCustomerInfo.
     */
    private fun createJob(): Job {

        if (mActivity != null) {
            val customerFeedback = mActivity!!.customerFeedback
            val surveyorRemarks = mActivity!!.surveyorRemarks

            // Blank feedback keeps the job's existing value instead of overwriting it.
            if (customerFeedback != null && customerFeedback.trim { it <= ' ' }.isNotEmpty())

                mJob!!.customer_remarks = customerFeedback

            if (surveyorRemarks != null && surveyorRemarks.trim { it <= ' ' }.isNotEmpty())

                mJob!!.surveyor_feedback = surveyorRemarks
            if (mActivity!!.job?.multiAddressType != null)
                mJob!!.multiAddressType = mActivity!!.job!!.multiAddressType!!

        }

        val app = requireActivity().application as SurveyApp

        // The job's start and end dates are stored as the min and max date before the job is
        // saved.
        preferences!!.edit().putString("com.beldator.sa.survey.minDate", mJob!!.job_start_date).apply()
        preferences!!.edit().putString("com.beldator.sa.survey.maxDate", mJob!!.job_end_date).apply()
        val updatedJob = app.mJobDataSource.createOrUpdateJob(mJob!!, mEnquiry!!, mOriginAddress!!, mDestinationAddress!!)
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(updatedJob!!, mCustomer, mCorporate, mAgent)
        return updatedJob
    }
    private fun updateJob(jobId: Long): Job {

        if (mActivity != null) {
            val customerFeedback = mActivity!!.customerFeedback
            val surveyorRemarks = mActivity!!.surveyorRemarks
            Log.d("UpdateSurvey", ">$customerFeedback")
            Log.d("UpdateSurvey", ">$surveyorRemarks")
            if (customerFeedback != null && customerFeedback.trim { it <= ' ' }.isNotEmpty())

                mJob!!.customer_remarks = customerFeedback

            if (surveyorRemarks != null && surveyorRemarks.trim { it <= ' ' }.isNotEmpty())

                mJob!!.surveyor_feedback = surveyorRemarks
            if (mActivity!!.job?.multiAddressType != null)
                mJob!!.multiAddressType = mActivity!!.job!!.multiAddressType!!
            mJob!!.remarks_exception = edtJobRemarksException?.text.toString()
        } else
            Log.d("UpdateSurvey", "SurveyActivity is null!")

        val app = requireActivity().application as SurveyApp

        // The last visible customer layout decides which customer info is updated
        var customer: JobCustomer? = null
        // Agent, corporate and individual are checked in that order, so the individual customer
        // wins when several layouts are visible. A hidden one has its id set to -1 before the
        // mapping is saved.
        if (!isLayoutVisible(lytAgent!!))
            mAgent!!.id = -1
        else
            customer = mAgent
        if (!isLayoutVisible(lytCorporate!!))
            mCorporate!!.id = -1
        else
            customer = mCorporate
        if (!isLayoutVisible(lytIndividual!!))
            mCustomer!!.id = -1
         else
            customer = mCustomer


        preferences!!.edit().putString("com.beldator.sa.survey.minDate", mJob!!.job_start_date).apply()
        preferences!!.edit().putString("com.beldator.sa.survey.maxDate", mJob!!.job_end_date).apply()
        val updatedJob = app.mJobDataSource.createOrUpdateJob(mJob!!, mEnquiry!!, mOriginAddress!!, mDestinationAddress!!)
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(updatedJob!!, mCustomer, mCorporate, mAgent)
        // customer is null when no customer layout is visible.
        app.mJobCustomerMappingDataSource.updateCustomerInfo(updatedJob, customer, mDestinationAddress, mOriginAddress, mEnquiry?.job_type)
        return updatedJob
    }


}
