package com.beldator.sa.execution.fragments.survey

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomer

class CustomerInfoFragment : Fragment() {

    private var mode = 0
    private var lytSurveyId: LinearLayout? = null
    private var lytIndividual: LinearLayout? = null
    private var lytCorporate: LinearLayout? = null
    private var lytAgent: LinearLayout? = null
    private var lytmultidelivery: LinearLayout? = null
    private var lytmultipickup: LinearLayout? = null
    private var spinnerJobType: Spinner? = null
    private var spinnerIndSalutation: Spinner? = null
    private var spinnerCorpSalutation: Spinner? = null
    private var spinnerAgentSalutation: Spinner? = null
    private var btnExpandCollapseStorage: TextView? = null
    private var txtSurveyId: TextView? = null
    private var indCompany: TextView? = null
    private var chkIsMilitary: CheckBox? = null

    private var txtIndvdlName: AutoCompleteTextView? = null
    private var txtIndvdlMobile: EditText? = null
    private var txtIndvdlEmail: EditText? = null
    private var txtIndvdlAddress: AutoCompleteTextView? = null
    private var txtIndvdlCompany: AutoCompleteTextView? = null
    private var txtIndvdlMiddelName: EditText? = null
    private var txtIndvdlLastNAme: EditText? = null
    private var lblIndvdlMobileCode: TextView? = null

    private var txtCorprtName: AutoCompleteTextView? = null
    private var txtCorprtMobile: EditText? = null
    private var txtCorprtEmail: EditText? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtCorprtContactPerson: EditText? = null

    private var txtAgntName: AutoCompleteTextView? = null
    private var txtAgntMobile: EditText? = null
    private var txtAgntEmail: EditText? = null
    private var txtAgntAddress: AutoCompleteTextView? = null
    private var txtAgntContactPerson: EditText? = null

    private var multiOriginImageView: ImageView? = null
    private var multiDestImageView: ImageView? = null

    private var dataChanged: Boolean = false

    private lateinit var mActivity: SurveyActivity
    private lateinit var mApp: SurveyApp
    private var mJob: Job? = null

    private var mCustomer: JobCustomer? = null
    private var mCorporate: JobCustomer? = null
    private var mAgent: JobCustomer? = null


    private var productTypeList: MutableList<String>? = null
    private var productAdapter: ArrayAdapter<String>? = null
    private var storgaeProductList: MutableList<String>? = null
    private var storageProductAdapter: ArrayAdapter<String>? = null
    private var goodsTypeList: MutableList<String>? = null
    private var goodsTypeAdapter: ArrayAdapter<String>? = null
    private var jobDirectionList: MutableList<String>? = null
    private var jobDirectionTypeAdapter: ArrayAdapter<String>? = null

    fun updateCustomerDetails() {
        try {
            if (dataChanged) {
                // Reloads the job from the data source, not the cached one, so saved edits are
                // shown.
                mJob = mApp.mJobDataSource.getJob(mActivity.current_job_id)

                val customer = mJob!!.jobCustomerMapping!!.customer
                // Each role is filled only when present; an absent role leaves its fields and
                // cached object as they were.
                if (customer != null) {
                    mCustomer = customer
                    populateIndividualLayout(customer)
                    // The stored salutaion is used as a spinner position, so it must be a valid
                    // index into the salutation list.
                    spinnerIndSalutation!!.setSelection(customer.salutaion)
                }

                val corporate = mJob!!.jobCustomerMapping!!.corporate
                if (corporate != null) {
                    mCorporate = corporate
                    populateCorporateLayout(corporate)
                    spinnerCorpSalutation!!.setSelection(corporate.salutaion)
                }

                val agent = mJob!!.jobCustomerMapping!!.agent
                if (agent != null) {
                    mAgent = agent
                    populateAgentLayout(agent)
                    spinnerAgentSalutation!!.setSelection(agent.salutaion)
                }

                dataChanged = false
            }
        } catch (e: Exception) {
            // Any failure above, including a null mapping or a null address in a populate call,
            // leaves the flag set, so the next call reloads and retries.
            dataChanged = true
        }
    }

    private fun refresh() {
        goodsTypeList!!.clear()
        val app = requireActivity().application as SurveyApp
        // This local list shadows the field of the same name; the field is reached through this.
        val goodsTypeList = app.mGoodsTypeDataSource.allGoodsTypes
        // Only the insert depends on this condition; the loop below always runs, over the list
        // fetched before any insert.
        if (mode == 0 && goodsTypeList.size <=0)
            app.mGoodsTypeDataSource.insertDataIfEmpty()
            for (item in goodsTypeList) {
                Log.d("G TYPE", "${item.goodsType}")
                if (item.goodsType != null) {
                    // The "none" goods type is left out of the list, compared without regard to
                    // case.
                    if(!item.goodsType!!.equals(getString(R.string.none), true)){
                        this.goodsTypeList!!.add(item.goodsType!!)
                    }
                }
            }
            goodsTypeAdapter!!.notifyDataSetChanged()

        jobDirectionList!!.clear()
        // In mode 0 the task types are filtered by the selected job type, so the job type spinner
        // must have a selection.
        val jobTaskTypes = if (mode == 0) {
            app.mJobTaskTypeDataSource.getAllJobTaskTypeAccToJobType(spinnerJobType!!.selectedItem.toString())
        } else {
            app.mJobTaskTypeDataSource.allJobTaskType
        }
        for (item in jobTaskTypes) {
            if (item.value != null) {
                jobDirectionList!!.add(item.value!!)
            }
        }
        jobDirectionTypeAdapter!!.notifyDataSetChanged()

        productTypeList!!.clear()
        val productList = app.mProductDataSource.allProductType

            for (item in productList) {
                if (item.productName != null) {
                    productTypeList!!.add(item.productName!!)
                }
            }
            productAdapter!!.notifyDataSetChanged()

        storgaeProductList!!.clear()
        val storageList = app.mProductDataSource.storageProducts
        // The storage list always starts with "none" at index 0, so a size of 1 means there are no
        // storage products.
        storgaeProductList!!.add(getString(R.string.none))
            for (item in storageList) {
                if (item.productName != null) {
                    storgaeProductList!!.add(item.productName!!)
                }
            }
            storageProductAdapter!!.notifyDataSetChanged()

        // Only the "none" entry is present: toggle the storage section
        if(storgaeProductList!!.size ==1 && mode == 1){
            btnExpandCollapseStorage!!.performClick()
        }

        // Spinners are set after every list is refilled, so selections point into current data.
        setSpinners()

    }



    private fun isLayoutVisible(v: View): Boolean {
        // INVISIBLE and GONE both count as not visible.
        return v.visibility == View.VISIBLE
    }



    private fun populateIndividualLayout(customer: JobCustomer) {
        setText(txtIndvdlName as TextView, customer.name)
        setText(txtIndvdlMobile as TextView, customer.mobileNumber)
        setText(txtIndvdlEmail as TextView, customer.email)
        setText(txtIndvdlAddress as TextView, customer.address!!.address)
        setText(txtIndvdlCompany as TextView, customer.company)

        setText(txtIndvdlMiddelName as TextView, customer.middleName)
        setText(txtIndvdlLastNAme as TextView, customer.lastName)

        // Shows the country code name and the code separated by a space, or the placeholder string
        // when there is no code.
        lblIndvdlMobileCode!!.text = if (customer.countryCode != null) customer.countryCodename + " " + customer.countryCode else getString(R.string.code)
        if(customer.countryCode == null)
            lblIndvdlMobileCode!!.text = getString(R.string.code)
    }

    private fun populateCorporateLayout(customer: JobCustomer) {
        Log.d("CORPORATE", "${customer.name}")
        setText(txtCorprtName as TextView, customer.name)
        // Setting text on an AutoCompleteTextView can open its suggestion list, so it is closed
        // straight after.
        txtCorprtName!!.dismissDropDown()
        setText(txtCorprtMobile as TextView, customer.mobileNumber)
        setText(txtCorprtEmail as TextView, customer.email)
        setText(txtCorprtAddress as TextView, customer.address!!.address)
        setText(txtCorprtContactPerson as TextView, customer.contactPerson)
    }

    private fun populateAgentLayout(customer: JobCustomer) {
        Log.d("AGENT", "${customer.name}")
        setText(txtAgntName as TextView, customer.name)
        // Closes the suggestion list that setting the name can open.
        txtAgntName!!.dismissDropDown()
        setText(txtAgntMobile as TextView, customer.mobileNumber)
        setText(txtAgntEmail as TextView, customer.email)
        setText(txtAgntAddress as TextView, customer.address!!.address)
        setText(txtAgntContactPerson as TextView, customer.contactPerson)
    }

    private fun showIndividualLayout(show: Boolean) {
        lytIndividual!!.visibility = if (show) View.VISIBLE else View.GONE
        if (show)
            // The company field is hidden for military customers, and is only updated when the
            // layout is shown.
            indCompany!!.visibility = if (chkIsMilitary!!.isChecked) View.GONE else View.VISIBLE
    }

    private fun showAgentLayout(show: Boolean) {
        lytAgent!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showCorporateLayout(show: Boolean) {
        lytCorporate!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setStringJobId() {
        lytSurveyId!!.visibility = View.VISIBLE
        // Requires a loaded job with a non-null string id.
        txtSurveyId!!.text = mJob!!.jobStringId!! + ""
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // The host must be a SurveyActivity; any other activity throws a ClassCastException.
        mActivity = activity as SurveyActivity
        mApp = mActivity.application as SurveyApp
        Log.d("CUST INFO FRAG", "ATTACHED")
    }

    fun setMultiAddressVisivility(type: Int?) {
        if (type != null) {
            if (type == 8) {
                lytmultidelivery!!.visibility = View.GONE
                lytmultipickup!!.visibility = View.VISIBLE
                multiOriginImageView!!.visibility = View.VISIBLE
                // The single side stays mandatory: with multiple origins the destination mark is
                // shown, and with multiple destinations the origin mark is shown.
                setVisibilityDestMand(true)
                multiDestImageView!!.visibility = View.GONE
                // Type 8 is stored as 1 and type 9 as 2; any other non-null type is stored as -1.
                // A null type changes nothing. Both the data source and the activity's in-memory
                // job are updated so they agree.
                mApp.mJobDataSource.setMultiAddressType(1, mActivity.current_job_id)
                mActivity.job?.setMultiAddressType(1)
            } else if (type == 9) {
                lytmultidelivery!!.visibility = View.VISIBLE
                lytmultipickup!!.visibility = View.GONE
                multiDestImageView!!.visibility = View.VISIBLE
                setVisibilityOriginMand(true)
                multiOriginImageView!!.visibility = View.GONE

                mApp.mJobDataSource.setMultiAddressType(2, mActivity.current_job_id)
                mActivity.job?.setMultiAddressType(2)
            } else {
                lytmultidelivery!!.visibility = View.GONE
                lytmultipickup!!.visibility = View.GONE
                multiOriginImageView!!.visibility = View.GONE
                multiDestImageView!!.visibility = View.GONE
                setVisibilityOriginMand(true)
                setVisibilityDestMand(true)
                mApp.mJobDataSource.setMultiAddressType(-1, mActivity.current_job_id)
                mActivity.job?.setMultiAddressType(-1)
            }
        }
    }

}
