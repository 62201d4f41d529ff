package com.beldator.sa.execution.fragments.survey

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.TransportType
import com.beldator.sa.execution.utils.Utils

class CustomerInfoFragment : Fragment() {

    private var mApp: SurveyApp? = null
    private var mActivity: SurveyActivity? = null
    private var mEnquiry: JobEnquiry? = null
    private var mJob: Job? = null
    private var mAgent: JobCustomer? = null
    private var mCorporate: JobCustomer? = null
    private var mCustomer: JobCustomer? = null
    private var currTransportMode : TransportType = TransportType.ROAD
    private var cbAssociateAccount: CheckBox? = null
    private var indCompany: TextView? = null
    private var txtIndvdlCompany: AutoCompleteTextView? = null
    private lateinit var  jobTypeAdapter: ArrayAdapter<String>
    private var lytNoOfPack: LinearLayout? = null
    private var lblStorageDuration: TextView? = null
    private var mode = 0
    private var isPackingServices: Boolean = false
    private var jobDirectionTypeAdapter: ArrayAdapter<String>? = null
    private var jobDirectionList: MutableList<String>? = null
    private var lytMilitaryType: LinearLayout? = null
    private var txtJobRemarks: TextView? = null
    private var txtShipmentType: TextView? = null
    private var txtJobType: TextView? = null
    private var spinnerTransportMode       : Spinner? = null
    private var spinnerStorageUnit         : Spinner? = null
    private var spinnerStorageMode         : Spinner? = null
    private var spinnerStorageFrequency    : Spinner? = null
    private var spinnerStorageProductType  : Spinner? = null
    private var serviceTypeAdapter: ArrayAdapter<String>?=null
    private var spinnerJobType: Spinner? = null
    private var spinnerEnquiryType: Spinner? = null
    private var spinnerProductType: Spinner? = null
    private var spinnerServiceType: Spinner? = null
    private var spinnerGoodsType: Spinner? = null
    private var spinnerShipmentType: Spinner? = null
    private lateinit var shipmentAdapter: ArrayAdapter<String>
    private var spinnerAssociateType: Spinner? = null
    private var spinnerSurveyStatus : Spinner? = null
    private var spinnerAgentSalutation : Spinner? = null
    private lateinit var INDIVIDUAL: String
    private lateinit var CORPORATE: String
    private lateinit var AGENT: String
    private lateinit var NONE: String
    private lateinit var CUSTOMER: String
    private var lytIndividual: LinearLayout? = null
    private var lytAgent: LinearLayout? = null
    private var requiredColor : Int =0
    private var textColor : Int =0
    private var transport: Int? = 0

    private var preferences: SharedPreferences? = null
    private var layoutTransportMode: LinearLayout? = null
    private var isPortToDoor = false

    /**
     * Any focus change on an address field, gained or lost, clears the stored coordinates for that
     * side; isOrigin picks origin or destination.
     */
    private inner class AddressFocusListener(private val isOrigin: Boolean) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            resetLatLng(isOrigin)
        }
    }

    /**
     * One listener serves every spinner and the checkbox. Spinners are told apart by view id, and
     * an id not listed in the when is ignored.
     */
    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

        /**
         * itemView can be null, so every branch reads the value from parent and pos instead.
         */
        override fun onItemSelected(parent: AdapterView<*>, itemView: View?, pos: Int, id: Long) {

            when (parent.id) {
                R.id.spinnerGoodsType -> {
                    mEnquiry!!.goods_type = parent.getItemAtPosition(pos).toString()
                    spinnerGoodsType!!.setSelection(pos)
                    (activity as SurveyActivity).goodsTypeChanged(parent.getItemAtPosition(pos).toString())
                    parent.getItemAtPosition(pos).toString()
                }
                // Job type is written to the activity first and then copied into the enquiry. The
                // address, menu and storage updates that follow read the new value.
                R.id.spinnerJobType -> {
                    (activity as SurveyActivity).jobType = Utils.getJobTypeInt(activity as Context?, spinnerJobType!!.selectedItem.toString())
                    mEnquiry!!.job_type = (activity as SurveyActivity).jobType
                    setMultiAddressVisivility(mEnquiry!!.job_type)
                    // When no job is loaded, the sync menu is set up as for status 3.
                    mActivity!!.setSynchMenuVisi(if (mJob != null) mJob!!.status else 3)
                    setStorageFlag()
                    mActivity!!.initMenuItems()
                    // The direction list is rebuilt only in mode 0. It is refilled in place, so
                    // the adapter is notified rather than replaced. Task types with a null value
                    // are skipped.
                    if (mode == 0) {
                        jobDirectionList!!.clear()
                        for (type in mApp!!.mJobTaskTypeDataSource.getAllJobTaskTypeAccToJobType(spinnerJobType!!.selectedItem.toString())) {
                            if (type.value != null)
                                jobDirectionList!!.add(type.value!!)
                        }
                        jobDirectionTypeAdapter!!.notifyDataSetChanged()
                    }
                }
                R.id.spinnerServiceType -> {

                    servType = Utils.getServicesInt(activity as Context?, parent.getItemAtPosition(pos).toString())



                    // The label colours are plain for local moving and required for every other
                    // service. The match ignores case.
                    if (parent.getItemAtPosition(pos).toString().equals(resources.getString(R.string.local_moving),true))
                    {
                        txtShipmentType!!.setTextColor(textColor)
                        txtJobType!!.setTextColor(textColor)
                    }
                    else
                    {
                        txtShipmentType!!.setTextColor(requiredColor)
                        txtJobType!!.setTextColor(requiredColor)
                    }

                    (activity as SurveyActivity).serviceTypeChanged(servType)
                    mEnquiry!!.setService_type(servType)

                    // The job type adapter is rebuilt before the branches run. The servType 6
                    // branch rebuilds it again with false, which overrides this call.
                    setJobTypeAdapter(true)
                    // storage service
                    if (servType == 7) {
                        // Storage forces the job type and transport mode to the storage entries
                        // and then hides both pickers, so the user cannot change them.
                        spinnerJobType!!.setSelection(jobTypeAdapter.getPosition(getString(R.string.storage)))
                        view?.findViewById<LinearLayout>(R.id.lytSpinnerJobType)!!.visibility = View.GONE
                        Utils.setValueInSpinner(getString(R.string.storage), spinnerTransportMode!!)
                        layoutTransportMode!!.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.layoutStorageDetails)!!.visibility = View.VISIBLE
                        view?.findViewById<CardView>(R.id.lytMoveDetails)!!.visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.layoutCustShipmentType)!!.visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.lytReportingTime)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.start_date_layout)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.end_date_layout)!!.visibility = View.GONE
                        // The storage unit default is applied only to a new job (current_job_id ==
                        // -1), so a saved job keeps its stored unit. With no stored preference,
                        // unit 3 is used. Examples: 13 becomes 3, 16 becomes 4, and 5 stays 5.
                        if (mActivity!!.current_job_id == -1L) {
                            // outer-package volume units fall back to their base unit
                            var storage_type = preferences!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
                            if (storage_type == 3 || storage_type == 13) {
                                storage_type = 3
                            }
                            storage_type = if (storage_type == 4 || storage_type == 16) 4 else storage_type
                            Utils.setValueInSpinner(Utils.getStorageUnitStr(context, storage_type), spinnerStorageUnit!!)
                        }
                    } else if(servType==12) {  // freight forwarding
                        lytNoOfPack!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lyt_desc_freight)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.start_date_layout)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.end_date_layout)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lytSpinnerJobType)!!.visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.lytReportingTime)!!.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.layoutStorageDetails)!!.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.lytMoveDetails)!!.visibility = View.VISIBLE
                        layoutTransportMode!!.visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.layoutCustShipmentType)!!.visibility = View.VISIBLE
                        view?.findViewById<AppCompatTextView>(R.id.txtExpandCollapseMoveDetails)!!.text = getString(R.string.freight_forwarding_details)
                    }
                    else if(servType == 11){  // packing services
                        view?.findViewById<LinearLayout>(R.id.lytSpinnerJobType)!!.visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.layoutCustShipmentType)!!.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.lytMoveDetails)!!.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.layoutStorageDetails)!!.visibility = View.GONE
                        layoutTransportMode!!.visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.lytReportingTime)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.start_date_layout)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.end_date_layout)!!.visibility = View.VISIBLE
                    }
                    else if(servType == 6){
                        view?.findViewById<LinearLayout>(R.id.lytSpinnerJobType)!!.visibility = View.VISIBLE
                        setJobTypeAdapter(false)
                        view!!.findViewById<LinearLayout>(R.id.layoutCustShipmentType)!!.visibility = View.VISIBLE
                        view?.findViewById<CardView>(R.id.lytMoveDetails)!!.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.layoutStorageDetails)!!.visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.lytReportingTime)!!.visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.start_date_layout)!!.visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.end_date_layout)!!.visibility = View.VISIBLE
                        layoutTransportMode!!.visibility = View.VISIBLE
                    }
                    else if (servType == 8){  // port to door
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_city)!!.setTextColor(textColor)
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_country)!!.setTextColor(textColor)
                    }
                    else {

                        // The fallback restores every section that the storage, freight and
                        // packing branches hide, and resets the card heading.
                        lytNoOfPack!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lyt_desc_freight)!!.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.layoutStorageDetails)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.start_date_layout)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.end_date_layout)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lytSpinnerJobType)!!.visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.lytReportingTime)!!.visibility = View.VISIBLE
                        view?.findViewById<CardView>(R.id.lytMoveDetails)!!.visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.layoutCustShipmentType)!!.visibility = View.VISIBLE
                        layoutTransportMode!!.visibility = View.VISIBLE
                        view!!.findViewById<AppCompatTextView>(R.id.txtExpandCollapseMoveDetails)!!.text = getString(R.string.move_details)
                    }
                    // The service flags are updated only after the layout and storage flag have
                    // been refreshed.
                    setStorageFlag()
                    isPackingServices = servType == 11
                    isPortToDoor = servType == 8
                }
                // Product type drives the service type. The activity is told first, and then the
                // service spinner is moved to the matching entry. When that position changes, the
                // spinner runs the service-type branch.
                R.id.spinnerProductType -> {
                    val selectedProductType = parent.getItemAtPosition(pos).toString()
                    val serviceType = mApp!!.mProductDataSource.getServiceType(selectedProductType)
                    (activity as SurveyActivity).serviceTypeChanged(serviceType.serviceType)
                    val productServiceType = serviceType.serviceType
                    mEnquiry!!.setProduct_type(selectedProductType)
                    // Every lowercase "to" is capitalised to match the adapter labels. For
                    // example, "Port to Door" becomes "Port To Door".
                    val serviceTypeStr = mApp!!.mServiceTypeDataSource.getServiceTypeValue(productServiceType).replace("to","To")
                    spinnerServiceType!!.setSelection(serviceTypeAdapter!!.getPosition(serviceTypeStr))

                    // Origin city and country are optional only for port to door and required
                    // otherwise.
                    isPortToDoor = productServiceType == 8
                    if (isPortToDoor) {
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_city)!!.setTextColor(textColor)
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_country)!!.setTextColor(textColor)
                    } else {
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_city)!!.setTextColor(requiredColor)
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_country)!!.setTextColor(requiredColor)
                    }
                }
                R.id.spinnerShipmentType -> {
                    // The selected item is null when the shipment adapter is empty. In that case
                    // the job keeps its previous shipment type.
                    if (parent.getSelectedItem() != null) {
                        val shipmentType = parent.getSelectedItem().toString()
                        // The shipment remote id depends on currTransportMode as well as the name,
                        // so the same name can map to different ids.
                        mJob!!.shipmentType = mApp!!.mShipmentDataSource.getShipmentRemoteId(shipmentType, currTransportMode)
                    }
                    shipmentAdapter.notifyDataSetChanged()
                }
                R.id.spinnerTransportMode -> {

                    // The transport mode is copied to the activity, the enquiry and the job in
                    // turn. The shipment spinner is rebuilt afterwards because its entries depend
                    // on the mode.
                    transport = Utils.getTransportModeInt(activity as Context?, spinnerTransportMode!!.selectedItem.toString())
                    (activity as SurveyActivity).set_current_transport_mode(transport!!)
                    mEnquiry!!.setTransport_type(transport!!)
                    mJob!!.transport_mode = transport!!
                    setStorageFlag()
                    setShipmentSpinner()
                }
                // Exactly one of the agent, corporate or individual layouts drives the form.
                // Corporate also shows the individual section, but only when the associate account
                // box is checked. The company field is shown only for individual. Any other
                // selection leaves the layouts as they were.
                R.id.spinnerEnquiryType -> {
                    val selected = parent.getItemAtPosition(pos).toString()
                    if (selected.equals(AGENT, ignoreCase = true)) {
                        showCorporateLayout(false)
                        showIndividualLayout(false)
                        showAgentLayout(true)
                        indCompany!!.visibility = View.GONE
                        txtIndvdlCompany!!.visibility = View.GONE
                    } else if (selected.equals(CORPORATE, ignoreCase = true)) {
                        showAgentLayout(false)
                        showIndividualLayout(cbAssociateAccount!!.isChecked)
                        showCorporateLayout(true)
                        indCompany!!.visibility = View.GONE
                        txtIndvdlCompany!!.visibility = View.GONE
                    } else if (selected.equals(INDIVIDUAL, ignoreCase = true)) {
                        showAgentLayout(false)
                        showCorporateLayout(false)
                        showIndividualLayout(true)
                        indCompany!!.visibility = View.VISIBLE
                        txtIndvdlCompany!!.visibility = View.VISIBLE
                    }
                    setMilitaryVisibility()
                }
                R.id.spinnerAssociateType -> {
                    val associateType = parent.getItemAtPosition(pos).toString()
                    // Associate type changes layouts only while the agent layout is visible.
                    // Otherwise it only refreshes military visibility.
                    if (isLayoutVisible(lytAgent!!)) {
                        if (associateType.equals(NONE, ignoreCase = true)) {
                            showCorporateLayout(false)
                            showIndividualLayout(false)
                        } else if (associateType.equals(CORPORATE, ignoreCase = true)) {
                            showIndividualLayout(cbAssociateAccount!!.isChecked)
                            showCorporateLayout(true)
                            indCompany!!.visibility = View.GONE
                            txtIndvdlCompany!!.visibility = View.GONE
                        } else if (associateType.equals(CUSTOMER, ignoreCase = true)) {
                            showCorporateLayout(false)
                            showIndividualLayout(true)
                            indCompany!!.visibility = View.VISIBLE
                            txtIndvdlCompany!!.visibility = View.VISIBLE
                        }
                    }
                    setMilitaryVisibility()
                }
                // Salutation is stored as the spinner position, so the order of the salutation
                // list must match the stored values.
                R.id.spinnerIndividualSalutation -> mCustomer!!.salutaion = pos
                R.id.spinnerCorporateSalutation -> mCorporate!!.salutaion = pos
                R.id.spinnerAgentSalutation -> mAgent!!.salutaion = pos
                R.id.spinnerSurveyStatus -> {
                    // Status text is converted to its int code and written to the job before the
                    // sync menu is updated.
                    val status = Utils.getStatusInt(activity as Context?, parent.getItemAtPosition(pos).toString())
                    mJob!!.status = status
                    mActivity!!.setSynchMenuVisi(status)
                    // Status 1 marks remarks as required. The null check covers a layout without a
                    // remarks field.
                    if(status == 1) {
                        if(txtJobRemarks!=null) {
                            txtJobRemarks!!.setTextColor(requiredColor)
                        }
                    } else {
                        if(txtJobRemarks!=null)
                            txtJobRemarks!!.setTextColor(resources.getColor(R.color.dark_gray))
                    }
                }
                // Storage frequency and storage mode are stored as int codes converted from the
                // displayed text.
                R.id.spinnerStorageFrequency -> mEnquiry!!.setStorage_frequency(Utils.getStorageFrequencyInt(activity as Context?, parent.getItemAtPosition(pos).toString()))
                R.id.spinnerStorageProductType -> {
                    val items = parent.getItemAtPosition(pos).toString()
                    // Unlike frequency and mode, the storage product type is stored as the
                    // displayed text.
                    mEnquiry!!.setStorage_Product_Type(items!!)
                    if(items.equals(getString(R.string.none),ignoreCase = true)) {
                        lblStorageDuration!!.setTextColor(requiredColor)
                    } else {
                        lblStorageDuration!!.setTextColor(requiredColor)
                    }
                }
                R.id.spinnerStorageMode -> mEnquiry!!.setStorage_mode(Utils.getStorageModeInt(activity as Context?, parent.getItemAtPosition(pos).toString()))
            }
        }

        /**
         * This applies to any checkbox that uses this listener, because the handler does not check
         * which button changed. The military layout follows the checked state. The company field
         * is hidden while the box is checked, but only if the individual layout is showing.
         */
        override fun onCheckedChanged(checkBox: CompoundButton, isChecked: Boolean) {
            if (lytMilitaryType != null) lytMilitaryType!!.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (lytIndividual!!.visibility == View.VISIBLE) {
                indCompany!!.visibility = if (isChecked) View.GONE else View.VISIBLE
            }
        }

        /**
         * When the selection clears, every model value keeps its last setting.
         */
        override fun onNothingSelected(arg0: AdapterView<*>) {}
    }
}
