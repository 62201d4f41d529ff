package com.beldator.sa.execution.fragments.survey

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.utils.Utils

/**
 * Shows and edits the customer, corporate and agent parties, the origin and destination addresses,
 * and the job dates for the current survey job.
 */
class CustomerInfoFragment : Fragment() {
    private var mApp: SurveyApp? = null
    private var mActivity: SurveyActivity? = null
    private var mCustomer: JobCustomer? = null
    private var mCorporate: JobCustomer? = null
    private var mAgent: JobCustomer? = null
    private var mCustomerMapping: JobCustomerMapping? = null
    private var mCustomerAddress: JobAddress? = null
    private var mOriginAddress: JobAddress? = null
    private var mDestinationAddress: JobAddress? = null


    private var mJob: Job? = null
    private var mEnquiry: JobEnquiry? = null

    //start views
    private var txtOrderID: EditText? = null
    private var chkIsMilitary: CheckBox? = null
    private var spinnerMilitaryType: Spinner? = null

    private var etdDate: DateButton? = null
    private var txtOriginLocation: EditText? = null
    private var txtOriginAddress: AutoCompleteTextView? = null
    private var txtOriginCity: AutoCompleteTextView? = null
    private var txtOriginCountry: AutoCompleteTextView? = null
    private var txtOriginState: EditText? = null
    private var txtOriginZip: EditText? = null
    private var txtOriginPOE: EditText? = null

    private var txtDestLocation: EditText? = null
    private var txtDestAddress: AutoCompleteTextView? = null
    private var txtDestCity: AutoCompleteTextView? = null
    private var txtDestCountry: AutoCompleteTextView? = null
    private var txtDestState: EditText? = null
    private var txtDestZip: EditText? = null
    private var txtDestPOE: EditText? = null

    private var edtFerightDes: EditText? = null
    private var edtJobRemarks: EditText? = null
    private var edtJobRemarksException: EditText? = null
    private var edtPacketNumber: EditText? = null
    private var jobStartDate: DateButton? = null
    private var jobEndDate: DateButton? = null

    private var jobReportingTime: TimeButton? = null
    private var storageDuration: EditText? = null
    private var lytmultipickup: LinearLayout? = null
    private var lytmultidelivery: LinearLayout? = null
    private var storageStartDate: DateButton? = null
    private var loadingDate: DateButton? = null
    private var etaDate: DateButton? = null

    private var multiOriginImageView: ImageView? = null
    private var multiDestImageView: ImageView? = null
    private var estDeliveryDate: DateButton? = null

    private fun inflateData() {

        // The job is reloaded from the data source on each call. mApp and mActivity must already
        // be set, or this throws.
        mJob = mApp!!.mJobDataSource.getJob(mActivity!!.current_job_id)

        // Freeze fields once the job has a remote id
        if (mJob!!.remoteId > 0) {

            // Read-only mode is applied before the fields are filled, so it also covers the values
            // set below.
            makeFieldsReadOnly()
            // Freeze the storage product type
            freezStorageProductType(mJob!!.jobEnquiry!!.service_type)
        }
        // A null order id leaves whatever text the field already holds.
        if (mJob!!.jobStringOrderId != null) {
            txtOrderID!!.setText(mJob!!.jobStringOrderId)
        }
        mCustomer = mJob!!.jobCustomerMapping!!.customer
        mAgent = mJob!!.jobCustomerMapping!!.agent
        mCorporate = mJob!!.jobCustomerMapping!!.corporate

        mCustomerMapping = mJob!!.jobCustomerMapping
        // The customer address comes from jobCustomer, not from the mapping's customer read above.
        mCustomerAddress = mJob!!.jobCustomer!!.address
        mEnquiry = mJob!!.jobEnquiry
        mOriginAddress = mJob!!.jobEnquiry!!.originAddress
        mDestinationAddress = mJob!!.jobEnquiry!!.destAddress

        //-----military
        chkIsMilitary!!.isChecked = mJob!!.isMilitary == 1
        // The stored military type is turned into its display string first, because the spinner is
        // matched by that string.
        var milType =
            Utils.getMilitaryTypeStr(activity as Context?, mJob!!.militaryType)
        Utils.setValueInSpinner(milType, spinnerMilitaryType!!)

        //Start filing fields
        //Customer
        if (mCustomer != null) {
            populateIndividualLayout(mCustomer!!)
        } else {
            // Each missing party gets an empty JobCustomer so the field is non-null after this
            // method, and its layout is simply not filled.
            mCustomer = JobCustomer()
        }
        //Corporate
        if (mCorporate != null) {
            populateCorporateLayout(mCorporate!!)
        } else {
            mCorporate = JobCustomer()
        }
        //Agent
        if (mAgent != null) {
            populateAgentLayout(mAgent!!)
        } else {
            mAgent = JobCustomer()
        }

        setText(edtPacketNumber, mJob!!.jobArticleType)
        setText(etdDate, mEnquiry!!.move_date)
        setText(storageDuration, mEnquiry!!.storage_duration)
        setText(storageStartDate, mEnquiry!!.storage_start_date)
        setText(loadingDate, mEnquiry!!.loading_date)
        setText(etaDate, mEnquiry!!.arrival_date)
        setText(jobStartDate, mJob!!.job_start_date)
        setText(jobEndDate, mJob!!.job_end_date)
        setText(jobReportingTime, mJob!!.job_reporting_time)
        setText(estDeliveryDate, mEnquiry!!.estDeliveryDate)

        setText(txtOriginLocation, mOriginAddress!!.location)
        setText(txtOriginAddress, mOriginAddress!!.address)
        setText(txtOriginCity, mOriginAddress!!.city)
        setText(txtOriginCountry, mOriginAddress!!.country)
        setText(txtOriginState, mOriginAddress!!.state)
        setText(txtOriginZip, mOriginAddress!!.zip)
        setText(txtOriginPOE, mOriginAddress!!.poe)

        setText(txtDestLocation, mDestinationAddress!!.location)
        setText(txtDestAddress, mDestinationAddress!!.address)
        setText(txtDestCity, mDestinationAddress!!.city)
        setText(txtDestCountry, mDestinationAddress!!.country)
        setText(txtDestState, mDestinationAddress!!.state)
        setText(txtDestZip, mDestinationAddress!!.zip)
        setText(txtDestPOE, mDestinationAddress!!.poe)

        setText(edtJobRemarks, mJob?.jobRemarks)
        setText(edtJobRemarksException, mJob?.remarks_exception)


        // Setting text on an AutoCompleteTextView can run its filter and pop up suggestions, so
        // the dropdowns are closed after all the values above are loaded.
        txtOriginAddress!!.dismissDropDown()
        txtOriginCountry!!.dismissDropDown()
        txtDestAddress!!.dismissDropDown()
        txtDestCity!!.dismissDropDown()
        txtDestCountry!!.dismissDropDown()


        setSpinners()

        // This runs after the dates, durations and spinners are filled, so it sees the loaded
        // values.
        setMandStorageAndMoveFields()

        mActivity!!.setGrossVolume(mJob!!.jobGrossPercentage)

        setText(edtFerightDes, mJob!!.freightDescription)

        // 1: multiple pickup addresses, 2: multiple delivery addresses
        when (mApp!!.mJobDataSource.getMultiAddressType(mActivity!!.current_job_id)) {
            // In this branch the origin mandatory state is switched off, and the destination state
            // is left as a previous call set it.
            1 -> {
                lytmultidelivery!!.visibility = View.GONE
                lytmultipickup!!.visibility = View.VISIBLE
                multiOriginImageView!!.visibility = View.VISIBLE
                multiDestImageView!!.visibility = View.GONE
                setVisibilityOriginMand(false)
            }
            // In this branch the destination mandatory state is switched off, and the origin state
            // is left as a previous call set it.
            2 -> {
                lytmultidelivery!!.visibility = View.VISIBLE
                lytmultipickup!!.visibility = View.GONE
                multiDestImageView!!.visibility = View.VISIBLE
                multiOriginImageView!!.visibility = View.GONE
                setVisibilityDestMand(false)
            }
            else -> {
                lytmultidelivery!!.visibility = View.GONE
                lytmultipickup!!.visibility = View.GONE
                multiOriginImageView!!.visibility = View.GONE
                multiDestImageView!!.visibility = View.GONE
                setVisibilityOriginMand(true)
                setVisibilityDestMand(true)
            }
        }

    }

}
