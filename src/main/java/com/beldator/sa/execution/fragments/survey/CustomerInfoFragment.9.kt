package com.beldator.sa.execution.fragments.survey

import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.utils.Utils
import java.io.IOException
import java.util.Calendar

// Reads the entered details of individual, corporate and agent customers, creates or
// updates the job, and refreshes the enabled state of the survey controls when the
// screen resumes.
class CustomerInfoFragment : Fragment() {
    private var txtIndvdlName: AutoCompleteTextView? = null
    private var txtIndvdlLastNAme: EditText? = null
    private var txtIndvdlMiddelName: EditText? = null
    private var txtIndvdlCompany: AutoCompleteTextView? = null
    private var txtIndvdlAddress: AutoCompleteTextView? = null
    private var txtIndvdlMobile: EditText? = null
    private var txtIndvdlEmail: EditText? = null
    private var lblIndvdlMobileCode: TextView? = null

    private var txtCorprtName: AutoCompleteTextView? = null
    private var txtCorprtContactPerson: EditText? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtCorprtMobile: EditText? = null
    private var txtCorprtEmail: EditText? = null

    private var txtAgntName: AutoCompleteTextView? = null
    private var txtAgntContactPerson: EditText? = null
    private var txtAgntAddress: AutoCompleteTextView? = null
    private var txtAgntMobile: EditText? = null
    private var txtAgntEmail: EditText? = null

    private var spinnerTransportMode: Spinner? = null
    private var spinnerGoodsType: Spinner? = null

    private var lytIndividual: LinearLayout? = null
    private var lytCorporate: LinearLayout? = null
    private var lytAgent: LinearLayout? = null

    private var mApp: SurveyApp? = null
    private var dataChanged = false
    private var mJob: Job? = null
    private var mCustomer: JobCustomer? = null
    private var mCorporate: JobCustomer? = null
    private var mAgent: JobCustomer? = null

    private var mActivity: SurveyActivity? = null
    private var jobStartDate: DateButton? = null
    private var jobEndDate: DateButton? = null
    private var servType: Int = 0

    /**
     * Returns true without touching mCustomer when the individual layout is hidden. On a failed
     * check it returns false before any field is written.
     */
    private fun setIndividualDetails(): Boolean {
        /*
            Set Individual JobCustomer
         */
        if (isLayoutVisible(lytIndividual!!)) {
            // Name and mobile are the only required individual fields.
            if (Utils.isEmpty(txtIndvdlName)
                    || Utils.isEmpty(txtIndvdlMobile)) {

                Log.i("CUSTOMERINFO_indvdl", "false")
                return false
            }
            // Email is optional here and is validated only when entered; the value may hold
            // several addresses.
            if (!Utils.isEmpty(txtIndvdlEmail)) {
                val email= txtIndvdlEmail!!.text.toString()
                if (!Utils.isMultipleEmailValid(email)) {
                    txtIndvdlEmail?.error = getString(R.string.email_error_msg)
                    return false
                }
            }

            // The id is reset to 0 on every save of these details.
            mCustomer!!.id = 0
            mCustomer!!.accountType = AccountType.INDIVIDUAL
            mCustomer!!.setName(getText(txtIndvdlName))
            txtIndvdlName!!.dismissDropDown()
            mCustomer!!.setEmail(getText(txtIndvdlEmail))
            mCustomer!!.setMobileNumber(getText(txtIndvdlMobile))
            mCustomer!!.setCompany(getText(txtIndvdlCompany))
            mCustomer!!.setMiddleName(txtIndvdlMiddelName!!.text?.toString())
            mCustomer!!.setLastName(txtIndvdlLastNAme!!.text?.toString())
            // The label still showing the default code text means no country was picked. Otherwise
            // it is read as "<name> <code>", e.g. "XX +1" gives name "XX" and code "+1".
            if (lblIndvdlMobileCode!!.text.toString().equals(getString(R.string.code), ignoreCase = true).not()) {
                val countryInfo = lblIndvdlMobileCode!!.text.toString().split(" ")
                mCustomer!!.setCountryCode(countryInfo[1].trim { it <= ' ' })
                mCustomer!!.countryCodename = countryInfo[0].trim { it <= ' ' }
            }
            val address = JobAddress()
            address.address = getText(txtIndvdlAddress)
            mCustomer!!.setAddress(address)
        }
        Log.i("CUSTOMERINFO_indvdl", "TRUE")
        return true
    }

    private fun setCorporateDetails(): Boolean {
        /*
            Set Corporate JobCustomer
         */
        if (isLayoutVisible(lytCorporate!!)) {
            // Name, contact person and mobile are required for a corporate customer.
            if (Utils.isEmpty(txtCorprtName)
                    || Utils.isEmpty(txtCorprtContactPerson)
                    || Utils.isEmpty(txtCorprtMobile)) {

                Log.i("CUSTOMERINFO_corp", "false")
                return false
            }
            val email= txtCorprtEmail!!.text.toString()
            // Corporate email is optional; an invalid value is rejected only when the field is not
            // empty.
            if (!Utils.isMultipleEmailValid(email) && !Utils.isEmpty(txtCorprtEmail)) {
                txtCorprtEmail!!.error = getString(R.string.email_error_msg)
                return false
            }

            mCorporate!!.id = 0
            mCorporate!!.accountType = AccountType.CORPORATE
            mCorporate!!.setName(getText(txtCorprtName))
            Log.d("CORPORATE", getText(txtCorprtName).toString())
            mCorporate!!.setEmail(getText(txtCorprtEmail))
            mCorporate!!.setMobileNumber(getText(txtCorprtMobile))
            mCorporate!!.setContactPerson(getText(txtCorprtContactPerson))
            val address = JobAddress()
            address.address = getText(txtCorprtAddress)
            mCorporate!!.setAddress(address)
        }
        Log.i("CUSTOMERINFO_corp", "TRUE")
        return true
    }

    private fun checkServiceType(): Boolean {
        // Returns true when the start date is empty, except for service type 12, which never
        // counts as missing a start date.
        if (servType == 12) {
            return false
        }
        return Utils.isEmpty(jobStartDate)
    }

    private fun setAgentDetails(): Boolean {
        /*
            Set Agent JobCustomer
         */
        if (isLayoutVisible(lytAgent!!)) {
            // Name and contact person are required for an agent.
            if (Utils.isEmpty(txtAgntName)
                    || Utils.isEmpty(txtAgntContactPerson)) {
                Log.i("CUSTOMERINFO_agnt", "false")
                return false
            }

            // Unlike the individual and corporate forms, the agent email is required, while the
            // agent mobile is optional.
            if (Utils.isEmpty(txtAgntEmail)) {
                txtAgntEmail!!.error = getString(R.string.email_error_msg)
                return false
            }
            val email= txtAgntEmail!!.text.toString()
            if (!Utils.isMultipleEmailValid(email)) {
                txtAgntEmail!!.error = getString(R.string.email_error_msg)
                return false
            }

            mAgent!!.id = 0
            mAgent!!.accountType = AccountType.AGENT
            mAgent!!.setName(getText(txtAgntName))
            Log.d("AGENT", getText(txtAgntName).toString())
            mAgent!!.setEmail(getText(txtAgntEmail))
            mAgent!!.setMobileNumber(getText(txtAgntMobile))
            mAgent!!.setContactPerson(getText(txtAgntContactPerson))
            val address = JobAddress()
            address.address = getText(txtAgntAddress)
            mAgent!!.setAddress(address)
        }
        Log.i("CUSTOMERINFO_agnt", "TRUE")
        return true
    }

    fun create(): Job? {
        if (setJobDetails()) {
            Log.d("SETSURVEY", "TRUE")

            val now = Calendar.getInstance()
            val year = now.get(Calendar.YEAR)
            val mnth = now.get(Calendar.MONTH)
            val day = now.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based, hence the +1. There is no zero padding, so day 5 of
            // month index 2 is stored as "5/3/<year>".
            mJob!!.job_date = day.toString() + "/" + (mnth + 1) + "/" + year
            val job = createJob()
            val job_id=job.id
            // Clears any signature images left on disk under this job id, so a new job never shows
            // old signatures. A failed delete is ignored and does not stop creation.
            val customerSignPath = Utils.getFilename(activity) + "Signature/Sign_Customer_" + job_id + ".png"
            try {
                Utils.deleteFile(customerSignPath)
            } catch (e: IOException) {
            }
            val supervisorSignPath = Utils.getFilename(activity) + "Signature/Sign_Supervisor_" + job_id + ".png"
            try {
                Utils.deleteFile(supervisorSignPath)
            } catch (e: IOException) {
            }
            return job
        } else {
            // requireActivity() throws once the fragment is detached, so the message is shown only
            // while attached.
            if (activity != null) Utils.showMsg(requireActivity(), R.string.create_failed_toast, 2000)
        }
        return null
    }

    fun update(job_id: Long): Job? {
        // A negative id skips reloading and updates the job already held in memory.
        if (job_id > -1) {
            mJob!!.id = job_id
            mJob = mApp!!.mJobDataSource.getJob(job_id)
        }
        if (setJobDetails()) {
            return updateJob(job_id)
        } else {
            if (activity != null)
                Utils.showMsg(requireActivity(), R.string.create_failed_toast, 2000)
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        if (mApp != null && mJob != null) {
            val arrManpower = mApp!!.mManPowerDataSource.getAllManpower(mJob!!.id)
            val arrEquip = mApp!!.mEquipmentDataSource.getAllEquipment(mJob!!.id)
            val arrAlocateVehicle = mApp!!.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(mJob!!.id)

            // Dates are locked for an existing job that already has a remote id. Otherwise they
            // stay editable only while the job has no manpower, equipment or vehicle allocations.
            if (mActivity!!.current_job_id > -1 && mJob!!.remoteId > 0) {
                jobStartDate!!.isEnabled = false
                jobEndDate!!.isEnabled = false
            } else if (arrManpower.isEmpty() && arrEquip.isEmpty() && arrAlocateVehicle.isEmpty()) {
                jobStartDate!!.isEnabled = true
                jobEndDate!!.isEnabled = true
            } else {
                jobStartDate!!.isEnabled = false
                jobEndDate!!.isEnabled = false
            }

            // For jobs without a remote id, transport mode and goods type lock as soon as any
            // packet exists, so they cannot change under existing packets.
            if (mJob!!.remoteId <= 0) {
                val isPackageExists = mApp!!.mPacketDataSource.isJobContainsAnyPacket(mActivity!!.current_job_id)
                spinnerTransportMode!!.isEnabled = isPackageExists.not()
                spinnerGoodsType!!.isEnabled = isPackageExists.not()
            }
        }

        // Runs even when mApp or mJob is null, after the enabled states above are set.
        updateCustomerDetails()
    }

    fun setDataChanged() {
        dataChanged = true
    }
}
