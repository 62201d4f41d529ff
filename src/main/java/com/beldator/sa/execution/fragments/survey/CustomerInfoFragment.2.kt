package com.beldator.sa.execution.fragments.survey

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.GeoDataClient
import com.beldator.sa.execution.BuildConfig
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.NoEntrySelectedAdapter
import com.beldator.sa.execution.adapter.PlaceAutocompleteAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.utils.Utils
import com.quickmovetech.ccp.CountryCodePicker
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * This fragment is the survey info form: customer details (individual, agent or corporate), job,
 * move, storage, and origin and destination address sections. Each section can be expanded or
 * collapsed.
 */
class CustomerInfoFragment : Fragment() {

    private var mJob: Job? = null
    private var mCustomer: JobCustomer? = null
    private var mCustomerAddress: JobAddress? = null
    private var mEnquiry: JobEnquiry? = null

    private var mOriginAddress: JobAddress? = null
    private var mDestinationAddress: JobAddress? = null
    private var mAgent: JobCustomer? = null
    private var mCorporate: JobCustomer? = null

    private var mCustomerMapping: JobCustomerMapping? = null

    private var isCustMandVisible: Boolean = false
    private var isSurveyDetailsVisible: Boolean = false
    private var isMoveMandVisible: Boolean = false
    private var isStorageMandVisible: Boolean = false
    private var isOriginMandVisible: Boolean = false
    private var isDestMandVisible: Boolean = false
    private var isJobDetailVisible: Boolean = false

    private var preferences: SharedPreferences? = null

    private var mApp: SurveyApp? = null

    private var mode = 0

    private var multiOriginImageView: ImageView? = null
    private var multiDestImageView: ImageView? = null

    private var btnExpandCollapseCustInfo: TextView? = null
    private var btnExpandCollapseSurveyInfo: TextView? = null
    private var btnExpandCollapseJobDetails: TextView? = null
    private var btnExpandCollapseMoveType: TextView? = null
    private var btnExpandCollapseStorage: TextView? = null
    private var btnExpandCollapseOrigin: TextView? = null
    private var btnExpandCollapseDest: TextView? = null

    private var lblStorageStartDate: TextView? = null
    private var lblStorageFrequency: TextView? = null
    private var lblStorageDuration: TextView? = null
    private var chkIncVehicle: CheckBox? = null
    private var chkIncPet: CheckBox? = null

    private var edtPacketNumber: EditText? = null
    private var edtJobRemarks: EditText? = null
    private var edtFerightDes: EditText? = null
    private var edtJobRemarksException: EditText? = null
    private var lblIndvdlMobileCode: TextView? = null

    private var spinnerJobType: Spinner? = null
    private var spinnerGoodsType: Spinner? = null
    private var spinnerTransportMode: Spinner? = null
    private var spinnerServiceType: Spinner? = null
    private var spinnerProductType: Spinner? = null
    private var spinnerIndSalutation: Spinner? = null
    private var spinnerAgentSalutation: Spinner? = null
    private var spinnerCorpSalutation: Spinner? = null
    private var spinnerStorageProductType: Spinner? = null
    private var spinnerEnquiryType: Spinner? = null
    private var spinnerAssociateType: Spinner? = null
    private var spinnerStorageMode: Spinner? = null
    private var spinnerStorageFrequency: Spinner? = null

    private var spinnerMilitaryType: Spinner? = null
    private var spinnerShipmentType: Spinner? = null
    private var spinnerStorageUnit: Spinner? = null
    private var spinnerStorageGoodsCategory: Spinner? = null
    private var spinnerSurveyStatus: Spinner? = null
    private var indivcountryCodePicker: CountryCodePicker? = null

    private var indCompany: TextView? = null

    private var txtCorprtName: AutoCompleteTextView? = null
    private var txtCorprtEmail: EditText? = null
    private var txtCorprtMobile: EditText? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtCorprtContactPerson: EditText? = null

    private var txtAgntName: AutoCompleteTextView? = null
    private var txtAgntEmail: EditText? = null
    private var txtAgntMobile: EditText? = null
    private var txtAgntAddress: AutoCompleteTextView? = null
    private var txtAgntContactPerson: EditText? = null
    private var etdDate: DateButton? = null
    private var loadingDate: DateButton? = null
    private var etaDate: DateButton? = null
    private var estDeliveryDate: DateButton? = null
    private var jobStartDate: DateButton? = null
    private var jobEndDate: DateButton? = null
    private var jobReportingTime: TimeButton? = null
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    private var storageStartDate: DateButton? = null
    private var storageDuration: EditText? = null
    private var cbAssociateAccount: CheckBox? = null
    private var chkIsMilitary: CheckBox? = null
    private var tvDestCountry: TextView? = null
    private var lytShipmentType: LinearLayout? = null
    private var lytMilitary: LinearLayout? = null
    private var lytMilitaryType: LinearLayout? = null
    private var lytNoOfPack: LinearLayout? = null
    private var chkSetAddress: CheckBox? = null

    private var lytIndividual: LinearLayout? = null
    private var lytAgent: LinearLayout? = null
    private var lytCorporate: LinearLayout? = null
    private var lytmultidelivery: LinearLayout? = null
    private var lytmultipickup: LinearLayout? = null
    private var lytSurveyId: LinearLayout? = null
    private var lytCustproductType: LinearLayout? = null
    private var layoutTransportMode: LinearLayout? = null

    private var mActivity: SurveyActivity? = null

    private var jobList: Array<String>? = null
    private var serviceTypeList: Array<String>? = null
    private var storageFrequency: Array<String>? = null
    private var storageModes: Array<String>? = null
    private var goodsTypeList: List<String>? = null

    /**
     * These are filled from string resources at the start of init. Reading any of them before init
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var INDIVIDUAL: String
    private lateinit var CORPORATE: String
    private lateinit var AGENT: String
    private lateinit var NONE: String

    private lateinit var CUSTOMER: String
    private var jobDirectionList: List<String>? = null
    private var productTypeList: List<String>? = null
    private var storgaeProductList: List<String>? = null
    private var goodsTypeAdapter: ArrayAdapter<String>? = null
    private var serviceTypeAdapter: ArrayAdapter<String>? = null
    private var productAdapter: ArrayAdapter<String>? = null
    private var jobDirectionTypeAdapter: ArrayAdapter<String>? = null
    private var storageProductAdapter: ArrayAdapter<String>? = null

    private var placeAutocompleteAdapterForCity: PlaceAutocompleteAdapter? = null
    private var placeAutocompleteAdapterForAddress: PlaceAutocompleteAdapter? = null
    private var placeAutocompleteAdapterForCorporate: PlaceAutocompleteAdapter? = null

    // GeoDataClient for the Google Places API for Android.
    private var geoDataClient: GeoDataClient? = null

    //Inflates the data while load the Survey info UI
    //Contains customer info , Job info, Moving details, Storage Details, Source and Desitation Address

    @SuppressLint("SetTextI18n")
    private fun init(rootView: View?) {
        // The host application must be a SurveyApp, or this cast throws ClassCastException.
        mApp = requireActivity().application as SurveyApp

        INDIVIDUAL = getString(R.string.individual)
        AGENT = getString(R.string.agent)
        CORPORATE = getString(R.string.corporate)
        NONE = getString(R.string.none)
        CUSTOMER = getString(R.string.customer)
        // The adapter shows these entries in this order, so spinner positions are 0 individual, 1
        // agent, 2 corporate. Reordering the array changes what each position means.
        val customerType = arrayOf(INDIVIDUAL, AGENT, CORPORATE)

        //NONE text
        val associateType = arrayOf(NONE, CORPORATE, CUSTOMER)

        preferences = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // The mode defaults to 2 when the preference was never written. Only 0 and 1 change the
        // layout in the block below; any other value keeps the XML defaults.
        mode = preferences!!.getInt("com.beldator.sa.survey.ApplicationMode", 2)
        storageFrequency = this.resources.getStringArray(R.array.storage_freq_array)
        storageModes = this.resources.getStringArray(R.array.storage_mode_array)

        // Every section starts expanded. These flags must match the layout's initial visibility,
        // because each expand/collapse handler decides what to do from its flag alone: the first
        // tap always collapses.
        isCustMandVisible = true
        isSurveyDetailsVisible = true
        isMoveMandVisible = true
        isStorageMandVisible = true
        isOriginMandVisible = true
        isDestMandVisible = true
        isJobDetailVisible = true

        // rootView must be non-null here; the !! throws otherwise. Every lookup below depends on
        // it.
        lytmultidelivery = rootView!!.findViewById(R.id.lytmultidelivery)
        lytmultipickup = rootView.findViewById(R.id.lytmultipickup)

        btnExpandCollapseCustInfo = rootView.findViewById(R.id.txtExpandCollapseCustDetails)
        btnExpandCollapseSurveyInfo = rootView.findViewById(R.id.txtExpandCollapseJobDetails)
        btnExpandCollapseJobDetails = rootView.findViewById(R.id.txtExpandCollapseJobDetails)
        btnExpandCollapseMoveType = rootView.findViewById(R.id.txtExpandCollapseMoveTypeDetails)
        btnExpandCollapseStorage = rootView.findViewById(R.id.txtExpandCollapseStorageDetails)
        btnExpandCollapseOrigin = rootView.findViewById(R.id.txtExpandCollapseOriginDetails)
        btnExpandCollapseDest = rootView.findViewById(R.id.txtExpandCollapseDestDetails)

        lblStorageStartDate = rootView.findViewById(R.id.lblStorageStartDate)
        lblStorageFrequency = rootView.findViewById(R.id.lblStorageFrequency)
        lblStorageDuration = rootView.findViewById(R.id.lblStorageDuration)
        chkIncVehicle = rootView.findViewById(R.id.chkIncludeVehicle)
        chkIncPet = rootView.findViewById(R.id.chkIncludePet)
        txtIndvdlMiddelName = rootView.findViewById<View>(R.id.txtInvdlmiddle_name) as EditText
        txtIndvdlLastNAme = rootView.findViewById<View>(R.id.txtInvdlLast_name) as EditText
        lblIndvdlMobileCode = rootView.findViewById<View>(R.id.lblInvdMobilecode) as TextView
        spinnerServiceType = rootView.findViewById(R.id.spinnerServiceType)
        val txtProductType = rootView.findViewById<TextView>(R.id.txtProductType)
        val txtServiceType = rootView.findViewById<TextView>(R.id.txtServiceType)
        spinnerProductType = rootView.findViewById(R.id.spinnerProductType)
        spinnerStorageProductType = rootView.findViewById(R.id.spinnerStorageProductType)
        spinnerJobType = rootView.findViewById(R.id.spinnerJobType)
        spinnerTransportMode = rootView.findViewById(R.id.spinnerTransportMode)
        layoutTransportMode = rootView.findViewById(R.id.layoutCustSurveyTransportMode)
        spinnerIndSalutation = rootView.findViewById(R.id.spinnerIndividualSalutation)
        spinnerAgentSalutation = rootView.findViewById(R.id.spinnerAgentSalutation)
        spinnerCorpSalutation = rootView.findViewById(R.id.spinnerCorporateSalutation)
        lytMilitary = rootView.findViewById(R.id.lytMilitary)
        lytMilitaryType = rootView.findViewById(R.id.lytMilitaryType)
        chkIsMilitary = rootView.findViewById(R.id.chkIsMilitary)
        spinnerMilitaryType = rootView.findViewById(R.id.spinnerMilitaryType)
        spinnerShipmentType = rootView.findViewById<View>(R.id.spinnerShipmentType) as Spinner
        lytNoOfPack = rootView.findViewById(R.id.lyt_no_pack)
        lytShipmentType = rootView.findViewById(R.id.lytShipmentType)
        txtShipmentType = rootView.findViewById(R.id.txtShipmentType)
        txtJobType = rootView.findViewById(R.id.txtJobType)
        // This listener is attached before indivcountryCodePicker is assigned below. That is fine
        // because it only runs on a tap, after init has finished. Tapping the code label shows the
        // picker and opens its chooser.
        lblIndvdlMobileCode!!.setOnClickListener { view ->
            indivcountryCodePicker!!.visibility = View.VISIBLE
            indivcountryCodePicker!!.performClick()
        }
        indivcountryCodePicker = rootView.findViewById<View>(R.id.indivCountryCodePicker) as CountryCodePicker
        // Picking a country writes its code with the leading plus into the label and hides the
        // picker again, so the picker is only visible while a choice is pending.
        indivcountryCodePicker!!.setOnCountryChangeListener {
            lblIndvdlMobileCode!!.text = indivcountryCodePicker!!.selectedCountryCodeWithPlus
            indivcountryCodePicker!!.visibility = View.GONE
        }
        // Mode 0 shows the product type row. Mode 1 removes the service type row.
        when (mode) {
            0 -> {
                spinnerProductType!!.visibility = View.VISIBLE
                txtProductType.visibility = View.VISIBLE
            }
            1 -> {
                txtServiceType.visibility = View.GONE
                spinnerServiceType!!.visibility = View.INVISIBLE
                // INVISIBLE alone would still reserve the spinner's space. Zero-size layout params
                // also remove the gap it leaves in the row.
                spinnerServiceType!!.layoutParams = LinearLayout.LayoutParams(0, 0)
            }
        }
        txtOrderID = rootView.findViewById(R.id.edtOrderId) as EditText?
        edtPacketNumber = rootView.findViewById(R.id.edtPacketNumber) as EditText?
        spinnerGoodsType = rootView.findViewById(R.id.spinnerGoodsType) as Spinner?
        etdDate = rootView.findViewById(R.id.btnMoveDate) as DateButton?
        loadingDate = rootView.findViewById(R.id.btnLoadingDate) as DateButton?
        etaDate = rootView.findViewById(R.id.btnEta) as DateButton?
        storageDuration = rootView.findViewById(R.id.txtDuration) as EditText?
        storageStartDate = rootView.findViewById(R.id.btnStartDate) as DateButton?
        estDeliveryDate = rootView.findViewById(R.id.btnEstDeliverDate) as DateButton?
        spinnerStorageMode = rootView.findViewById(R.id.spinnerStorageMode) as Spinner?
        spinnerStorageUnit = rootView.findViewById(R.id.spinnerStorageUnit) as Spinner?
        spinnerStorageFrequency = rootView.findViewById(R.id.spinnerStorageFrequency) as Spinner?
        spinnerStorageGoodsCategory = rootView.findViewById(R.id.spinnerStorageGoodsCategory) as Spinner?
        spinnerSurveyStatus = rootView.findViewById(R.id.spinnerSurveyStatus) as Spinner?
        jobStartDate = rootView.findViewById(R.id.btnSurveyDate) as DateButton?
        jobEndDate = rootView.findViewById(R.id.btnSurveyTime) as DateButton?
        jobReportingTime = rootView.findViewById(R.id.btnSurveyEndTime) as TimeButton?

        txtOriginLocation = rootView.findViewById(R.id.txtOriginLoc) as EditText?
        txtOriginAddress = rootView.findViewById(R.id.txtOriginAddress) as AutoCompleteTextView?
        txtOriginCity = rootView.findViewById(R.id.txtOriginCity) as AutoCompleteTextView?
        tvStartDate = rootView.findViewById(R.id.tv_start_date) as TextView?
        tvEndDate = rootView.findViewById(R.id.tv_end_date) as TextView?
        txtOriginCountry = rootView.findViewById(R.id.txtOriginCountry) as AutoCompleteTextView?
        txtOriginState = rootView.findViewById(R.id.txtOriginState) as EditText?
        txtOriginZip = rootView.findViewById(R.id.txtOriginZip) as EditText?
        txtOriginPOE = rootView.findViewById(R.id.txtOriginPOE) as EditText?
        chkSetAddress = rootView.findViewById(R.id.chkSetOriginAddress) as CheckBox?

        txtIndvdlName = rootView.findViewById(R.id.txtInvdlName) as AutoCompleteTextView?
        txtIndvdlEmail = rootView.findViewById(R.id.txtInvdlEmail) as EditText?
        txtIndvdlMobile = rootView.findViewById(R.id.txtInvdlMobile) as EditText?
        txtIndvdlAddress = rootView.findViewById(R.id.txtInvdlAddress) as AutoCompleteTextView?
        indCompany = rootView.findViewById(R.id.indCompany) as TextView?
        txtIndvdlCompany = rootView.findViewById(R.id.txtInvdlCompany) as AutoCompleteTextView?

        txtCorprtName = rootView.findViewById(R.id.txtCorprtName) as AutoCompleteTextView?
        txtCorprtEmail = rootView.findViewById(R.id.txtCorprtEmail) as EditText?
        txtCorprtMobile = rootView.findViewById(R.id.txtCorprtMobile) as EditText?
        txtCorprtAddress = rootView.findViewById(R.id.txtCorprtAddress) as AutoCompleteTextView?
        txtCorprtContactPerson = rootView.findViewById(R.id.txtCorprtAgntContactPerson) as EditText?

        txtAgntName = rootView.findViewById(R.id.txtAgntName) as AutoCompleteTextView?
        txtAgntEmail = rootView.findViewById(R.id.txtAgntEmail) as EditText?
        txtAgntMobile = rootView.findViewById(R.id.txtAgntMobile) as EditText?
        txtAgntAddress = rootView.findViewById(R.id.txtAgntAddress) as AutoCompleteTextView?
        txtAgntContactPerson = rootView.findViewById(R.id.txtAgntAgntContactPerson) as EditText?

        txtDestLocation = rootView.findViewById(R.id.txtDestLoc) as EditText?
        txtDestAddress = rootView.findViewById(R.id.txtDestAddress) as AutoCompleteTextView?
        txtDestCity = rootView.findViewById(R.id.txtDestCity) as AutoCompleteTextView?
        txtDestCountry = rootView.findViewById(R.id.txtDestCountry) as AutoCompleteTextView?
        txtDestState = rootView.findViewById(R.id.txtDestState) as EditText?
        txtDestZip = rootView.findViewById(R.id.txtDestZip) as EditText?
        txtDestPOE = rootView.findViewById(R.id.txtDestPOE) as EditText?

        lytIndividual = rootView.findViewById(R.id.lyt_cust_info_invdl)
        lytAgent = rootView.findViewById(R.id.lyt_cust_info_agnt)
        lytCorporate = rootView.findViewById(R.id.lyt_cust_info_corprt)
        lytSurveyId = rootView.findViewById(R.id.layoutSurveyId)
        lytCustproductType = rootView.findViewById(R.id.layoutCustProductType)
        txtSurveyId = rootView.findViewById(R.id.txtSurveyId)
        tvDestCountry = rootView.findViewById(R.id.tvDestCountry)
        cbAssociateAccount = rootView.findViewById(R.id.cbAssociateAccount) as CheckBox?
        cbAssociateAccount!!.setOnCheckedChangeListener(associateChangedListener)
        spinnerEnquiryType = rootView.findViewById(R.id.spinnerEnquiryType) as Spinner?
        edtJobRemarks = rootView.findViewById(R.id.edtJobRemarks)
        edtFerightDes = rootView.findViewById(R.id.edtFerightDes)
        txtJobRemarks = rootView.findViewById(R.id.txtJobRemarks)
        multiDestImageView = rootView.findViewById(R.id.multi_dest)
        multiOriginImageView = rootView.findViewById(R.id.multi_Origin)
        txtJobRemarksException = rootView.findViewById(R.id.txtJobRemarks2)
        edtJobRemarksException = rootView.findViewById(R.id.edtJobRemarks2)
        multiOriginImageView!!.setOnClickListener { view ->
            val i = Intent(context, MultiOriginActivity::class.java)

            startActivity(i)
        }
        multiDestImageView!!.setOnClickListener { view ->
            val i = Intent(context, MultiDestActivity::class.java)

            startActivity(i)
        }

        // The enquiry type spinner lists customer kinds in the customerType order defined above.
        var arrayAdapter = ArrayAdapter<String>(requireActivity(), R.layout.support_simple_spinner_dropdown_item, customerType)
        spinnerEnquiryType!!.adapter = arrayAdapter

        // One listener instance serves every spinner below and also the military checkbox. It
        // therefore has to tell its sources apart by the view it receives, not by which field it
        // was registered on.
        var customOnItemSelectedListener = CustomOnItemSelectedListener()
        spinnerEnquiryType!!.onItemSelectedListener = customOnItemSelectedListener

        spinnerAssociateType = rootView.findViewById(R.id.spinnerAssociateType) as Spinner?
        arrayAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, associateType)
        spinnerAssociateType!!.adapter = arrayAdapter
        spinnerAssociateType!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerSurveyStatus!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerStorageMode!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerStorageFrequency!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerCorpSalutation!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerIndSalutation!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerAgentSalutation!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerMilitaryType!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerShipmentType!!.onItemSelectedListener = customOnItemSelectedListener
        chkIsMilitary!!.setOnCheckedChangeListener(customOnItemSelectedListener)
        // Storage mode and frequency use NoEntrySelectedAdapter over the same arrays already
        // loaded into storageModes and storageFrequency.
        var adapter = NoEntrySelectedAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.storage_mode_array))
        spinnerStorageMode!!.adapter = adapter
        adapter = NoEntrySelectedAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.storage_freq_array))
        spinnerStorageFrequency!!.adapter = adapter
        spinnerGoodsType!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerServiceType!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerProductType!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerStorageProductType!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerJobType!!.onItemSelectedListener = customOnItemSelectedListener
        spinnerTransportMode!!.onItemSelectedListener = customOnItemSelectedListener
        // set the context and define the Adapter
        goodsTypeList = ArrayList()
        goodsTypeAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, goodsTypeList!!)
        serviceTypeList = resources.getStringArray(R.array.services_type)
        serviceTypeAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, serviceTypeList!!)

        jobDirectionList = ArrayList()
        jobDirectionTypeAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, jobDirectionList!!)

        productTypeList = ArrayList()
        productAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, productTypeList!!)

        storgaeProductList = ArrayList()
        storageProductAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, storgaeProductList!!)
        // Set adapter as spinner adapter.
        spinnerGoodsType!!.adapter = goodsTypeAdapter
        spinnerServiceType!!.adapter = serviceTypeAdapter
        spinnerProductType!!.adapter = productAdapter
        spinnerStorageProductType!!.adapter = storageProductAdapter
        // This runs after the goods, service and product spinners have their adapters, so the
        // job-type setup can rely on them being set.
        setJobTypeAdapter(true)
        // Place suggestions are wired only when Google Play Services is available. Otherwise the
        // city, address and name fields stay plain text inputs with no suggestions or item-click
        // handling.
        if (Utils.isGooglePlayServicesAvailable(activity)) {
            txtOriginCity!!.setAdapter(placeAutocompleteAdapterForCity)
            txtDestCity!!.setAdapter(placeAutocompleteAdapterForCity)
            txtOriginCity!!.onItemClickListener = mAutocompleteClickListenerForCity
            txtDestCity!!.onItemClickListener = mAutocompleteClickListenerForCity

            txtOriginAddress!!.setAdapter(placeAutocompleteAdapterForAddress)
            txtDestAddress!!.setAdapter(placeAutocompleteAdapterForAddress)
            txtOriginAddress!!.onItemClickListener = mAutocompleteClickListenerForAddress
            txtDestAddress!!.onItemClickListener = mAutocompleteClickListenerForAddress
            val typeFilter = AutocompleteFilter.Builder()
                    .setTypeFilter(34)
                    .build()
            txtIndvdlCompany!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, typeFilter, true, false))
            // Each address field gets its own adapter instance, so a query typed in one field does
            // not replace the suggestions of another.
            txtIndvdlAddress!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, null, true, true))
            txtCorprtAddress!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, null, true, true))
            txtAgntAddress!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, null, true, true))

            // Corporate and agent names share one adapter and one click listener. That listener is
            // responsible for working out which of the two fields was picked.
            txtCorprtName!!.setAdapter(placeAutocompleteAdapterForCorporate)
            txtAgntName!!.setAdapter(placeAutocompleteAdapterForCorporate)
            txtCorprtName!!.onItemClickListener = mAutocompleteClickListenerForCorporate
            txtAgntName!!.onItemClickListener = mAutocompleteClickListenerForCorporate
        }

        // When focus leaves, the typed city and address are overwritten with the values held in
        // mOriginAddress. Text typed without picking a suggestion is therefore reverted. Nothing
        // happens while mOriginAddress is null.
        txtOriginAddress!!.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && mOriginAddress != null) {
                setText(txtOriginCity, mOriginAddress!!.city)
                setText(txtOriginAddress, mOriginAddress!!.address)
            }
        }
        txtOriginCity!!.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && mOriginAddress != null)
                setText(txtOriginCity, mOriginAddress!!.city)
        }

        // Origin and destination use separate listener instances built with the same argument, so
        // each keeps its own state.
        val originAddFocusListener = AddressFocusListener(true)
        val destAddFocusListener = AddressFocusListener(true)
        txtOriginState!!.onFocusChangeListener = originAddFocusListener
        txtOriginCountry!!.onFocusChangeListener = originAddFocusListener

        txtDestAddress!!.onFocusChangeListener = destAddFocusListener
        txtDestCity!!.onFocusChangeListener = destAddFocusListener
        txtDestState!!.onFocusChangeListener = destAddFocusListener
        txtDestCountry!!.onFocusChangeListener = destAddFocusListener

        // This prefill applies only to a new job (id -1) with a logged-in user. The user's country
        // goes into the origin country when the origin address is blank, and into the destination
        // country when that field is blank, so existing text is not overwritten.
        if (mApp!!.loggedInUser != null && mActivity!!.current_job_id == -1L) {
            if (txtOriginAddress!!.text.toString().trim { it <= ' ' }.equals("", ignoreCase = true))
                setText(txtOriginCountry, mApp!!.loggedInUser!!.country)
            if (txtDestCountry!!.text.toString().trim { it <= ' ' }.equals("", ignoreCase = true))
                setText(txtDestCountry, mApp!!.loggedInUser!!.country)
        }

        chkIncPet!!.setOnCheckedChangeListener { compoundButton, b -> }

        // Checking the box sets varOrigin to ORIGINFLAG. Unchecking it moves varDestination one
        // past DESTINATIONFLAG, but only when it currently equals that flag.
        chkSetAddress!!.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                varOrigin = Constant.ORIGINFLAG
            } else {
                if (varDestination == Constant.DESTINATIONFLAG)
                    varDestination++
            }
        }

        // An existing job (id 0 or above) is loaded by inflateData. Everything in the else branch
        // prepares a new job instead.
        if (mActivity!!.current_job_id > -1) {
            inflateData()
        } else {
            // The transport mode is matched by its display string, ignoring case. If no entry of
            // transport_mode_types matches, the spinner keeps its current selection.
            if (mActivity!!._current_survey_id > -1) {
                val transportModeListInArray = this.resources.getStringArray(R.array.transport_mode_types)
                for (i in transportModeListInArray.indices) {
                    if (transportModeListInArray[i].equals(Utils.getTransportModeStr(activity, mActivity!!._current_transport_mode), ignoreCase = true)) {
                        spinnerTransportMode!!.setSelection(i)
                        break
                    }
                }
                // The transport mode can only be edited for a survey that has not yet been given a
                // remote id. Otherwise it is locked, and a transport_mode of 11 hides the whole
                // row.
                if (mJob!!.surveyId > 0 && mJob!!.remoteId <= 0)
                    spinnerTransportMode!!.isEnabled = true
                else {
                    if (mJob!!.transport_mode == 11) {
                        layoutTransportMode?.visibility = View.GONE
                    } else
                        layoutTransportMode?.visibility = View.VISIBLE

                    spinnerTransportMode!!.isEnabled = false
                }
            }
            // The job type is matched by display string only when jobList has been filled. If
            // nothing matches, the spinner keeps its current selection.
            if (mActivity!!._current_survey_id > -1 && jobList != null) {
                for (i in jobList!!.indices) {
                    if (jobList!![i].equals(Utils.getJobTypeStr(activity, mEnquiry!!.job_type), ignoreCase = true)) {
                        spinnerJobType!!.setSelection(i)
                        break
                    }
                }
            }
            // Any entity not already loaded is replaced by an empty instance, so later code can
            // fill and save each one without null checks.
            if (mJob == null) {
                mJob = Job()
            }

            if (mCustomer == null) {
                mCustomer = JobCustomer()
            }
            if (mCustomerAddress == null) {
                mCustomerAddress = JobAddress()

            }
            if (mEnquiry == null) {
                mEnquiry = JobEnquiry()

            }

            if (mOriginAddress == null) {
                mOriginAddress = JobAddress()

            }
            if (mDestinationAddress == null) {
                mDestinationAddress = JobAddress()

            }

            if (mAgent == null) {
                mAgent = JobCustomer()

            }
            if (mCorporate == null) {
                mCorporate = JobCustomer()

            }

            if (mCustomerMapping == null) {
                mCustomerMapping = JobCustomerMapping()

            }

            // The gross volume ratio falls back to 0.0 when no default was stored.
            mActivity!!.grossVolume = preferences!!.getFloat("com.beldator.sa.survey.DefaultGrossVolumeRatio", 0.0f)
        }
        // Each toggle handler flips its flag together with the views' visibility and swaps the
        // header text between the minus and plus glyph strings. The flag and the views have to be
        // changed together, or the next tap will do the opposite of what the header shows.
        btnExpandCollapseCustInfo!!.setOnClickListener { view ->
            if (!isCustMandVisible) {
                lytIndividual!!.visibility = View.VISIBLE
                lytCustproductType!!.visibility = View.VISIBLE
                isCustMandVisible = true
                btnExpandCollapseCustInfo!!.text = getString(R.string.fa_minus_circle)
            } else {
                lytIndividual!!.visibility = View.GONE
                lytCustproductType!!.visibility = View.GONE
                isCustMandVisible = false
                btnExpandCollapseCustInfo!!.text = getString(R.string.fa_plus_circle)
            }
        }

        btnExpandCollapseSurveyInfo!!.setOnClickListener { view ->
            if (!isSurveyDetailsVisible) {

                lytSurveyId!!.visibility = View.VISIBLE

                isSurveyDetailsVisible = true
                btnExpandCollapseSurveyInfo!!.text = getString(R.string.fa_minus_circle)
            } else {

                lytSurveyId!!.visibility = View.GONE
                isSurveyDetailsVisible = false
                btnExpandCollapseSurveyInfo!!.text = getString(R.string.fa_plus_circle)
            }
        }

        // This application id toggles the company fields; every other build toggles the full set
        // of move date, goods, job type and transport fields. Both paths share the
        // isMoveMandVisible flag.
        btnExpandCollapseMoveType!!.setOnClickListener { view ->
            if (BuildConfig.APPLICATION_ID == "com.beldator.sa.execution")
            {
                if (!isMoveMandVisible) {

                    txtIndvdlCompany!!.visibility = View.VISIBLE

                    indCompany!!.visibility = View.VISIBLE

                    isMoveMandVisible = true

                    btnExpandCollapseMoveType!!.text = getString(R.string.fa_minus_circle)

                } else {
                    txtIndvdlCompany!!.visibility = View.GONE
                    indCompany!!.visibility = View.GONE
                    isMoveMandVisible = false
                    btnExpandCollapseMoveType!!.text = getString(R.string.fa_plus_circle)
                }
            }
            else {
                if (!isMoveMandVisible) {
                    etdDate!!.visibility = View.VISIBLE
                    loadingDate!!.visibility = View.VISIBLE
                    etaDate!!.visibility = View.VISIBLE
                    spinnerGoodsType!!.visibility = View.VISIBLE
                    spinnerStorageProductType!!.visibility = View.VISIBLE

                    txtJobType!!.visibility = View.VISIBLE
                    lytShipmentType!!.visibility = View.VISIBLE
                    lytSurveyId!!.visibility = View.VISIBLE
                    spinnerTransportMode!!.visibility = View.VISIBLE

                    isMoveMandVisible = true
                    btnExpandCollapseMoveType!!.text = getString(R.string.fa_minus_circle)
                } else {
                    etdDate!!.visibility = View.GONE
                    loadingDate!!.visibility = View.GONE
                    etaDate!!.visibility = View.GONE
                    spinnerGoodsType!!.visibility = View.GONE

                    spinnerStorageProductType!!.visibility = View.GONE
                    txtJobType!!.visibility = View.GONE
                    lytShipmentType!!.visibility = View.GONE
                    lytSurveyId!!.visibility = View.GONE
                    spinnerTransportMode!!.visibility = View.GONE

                    isMoveMandVisible = false
                    btnExpandCollapseMoveType!!.text = getString(R.string.fa_plus_circle)
                }
            }
        }

        // For this application id, the storage header collapses the individual customer layout;
        // other builds collapse the storage fields and their labels.
        btnExpandCollapseStorage!!.setOnClickListener { view ->
            if (BuildConfig.APPLICATION_ID == "com.beldator.sa.execution")
            {
                if (!isStorageMandVisible) {

                    lytIndividual!!.visibility = View.VISIBLE
                    isStorageMandVisible = true
                    btnExpandCollapseStorage!!.text = getString(R.string.fa_minus_circle)

                } else {
                    lytIndividual!!.visibility = View.GONE
                    isStorageMandVisible = false
                    btnExpandCollapseStorage!!.text = getString(R.string.fa_plus_circle)
                }
            }
            else
            {
                if (!isStorageMandVisible) {
                    storageDuration!!.visibility = View.VISIBLE
                    storageStartDate!!.visibility = View.VISIBLE
                    estDeliveryDate!!.visibility = View.VISIBLE
                    spinnerStorageMode!!.visibility = View.VISIBLE
                    spinnerStorageUnit!!.visibility = View.VISIBLE
                    spinnerStorageFrequency!!.visibility = View.VISIBLE
                    spinnerStorageGoodsCategory!!.visibility = View.VISIBLE
                    lblStorageStartDate!!.visibility = View.VISIBLE
                    lblStorageFrequency!!.visibility = View.VISIBLE
                    lblStorageDuration!!.visibility = View.VISIBLE

                    isStorageMandVisible = true
                    btnExpandCollapseStorage!!.text = getString(R.string.fa_minus_circle)
                } else {
                    storageDuration!!.visibility = View.GONE
                    storageStartDate!!.visibility = View.GONE
                    estDeliveryDate!!.visibility = View.GONE
                    spinnerStorageMode!!.visibility = View.GONE
                    spinnerStorageUnit!!.visibility = View.GONE

                    spinnerStorageFrequency!!.visibility = View.GONE
                    spinnerStorageGoodsCategory!!.visibility = View.GONE
                    lblStorageStartDate!!.visibility = View.GONE
                    lblStorageFrequency!!.visibility = View.GONE
                    lblStorageDuration!!.visibility = View.GONE

                    isStorageMandVisible = false
                    btnExpandCollapseStorage!!.text = getString(R.string.fa_plus_circle)
                }
            }
        }

        // Both build branches toggle the same origin country and date labels.
        btnExpandCollapseOrigin!!.setOnClickListener { view ->
            if (BuildConfig.APPLICATION_ID == "com.beldator.sa.execution")
            {
                if (!isOriginMandVisible) {
                    txtOriginCountry!!.visibility = View.VISIBLE
                    tvStartDate!!.visibility = View.VISIBLE
                    tvEndDate!!.visibility = View.VISIBLE
                    isOriginMandVisible = true
                    btnExpandCollapseOrigin!!.text = getString(R.string.fa_minus_circle)
                } else {
                    tvStartDate!!.visibility = View.GONE
                    tvEndDate!!.visibility = View.GONE
                    txtOriginCountry!!.visibility = View.GONE
                    isOriginMandVisible = false
                    btnExpandCollapseOrigin!!.text = getString(R.string.fa_plus_circle)
                }
            }
            else
            {
                if (!isOriginMandVisible) {
                    txtOriginCountry!!.visibility = View.VISIBLE
                    tvStartDate!!.visibility = View.VISIBLE
                    tvEndDate!!.visibility = View.VISIBLE
                    isOriginMandVisible = true
                    btnExpandCollapseOrigin!!.text = getString(R.string.fa_minus_circle)
                } else {
                    tvStartDate!!.visibility = View.GONE
                    tvEndDate!!.visibility = View.GONE
                    txtOriginCountry!!.visibility = View.GONE
                    isOriginMandVisible = false
                    btnExpandCollapseOrigin!!.text = getString(R.string.fa_plus_circle)
                }
            }
        }

        btnExpandCollapseDest!!.setOnClickListener { view ->
            if (BuildConfig.APPLICATION_ID == "com.beldator.sa.execution")
            {
                if (!isDestMandVisible) {
                    txtDestCountry!!.visibility = View.VISIBLE
                    isDestMandVisible = true
                    btnExpandCollapseDest!!.text = getString(R.string.fa_minus_circle)
                } else {
                    txtDestCountry!!.visibility = View.GONE
                    isDestMandVisible = false
                    btnExpandCollapseDest!!.text = getString(R.string.fa_plus_circle)
                }
            }
            else
            {
                if (!isDestMandVisible) {
                    txtDestCountry!!.visibility = View.VISIBLE
                    isDestMandVisible = true
                    btnExpandCollapseDest!!.text = getString(R.string.fa_minus_circle)
                } else {
                    txtDestCountry!!.visibility = View.GONE
                    isDestMandVisible = false
                    btnExpandCollapseDest!!.text = getString(R.string.fa_plus_circle)
                }
            }
        }
        // This runs after every view and listener above is in place, so any listener triggered by
        // the refresh finds its fields already set.
        setMandStorageAndMoveFields()
        refresh()


        // Default survey start and end dates for a new job.
        if (mActivity!!.current_job_id == -1L) {
            val cal = Calendar.getInstance()
            val day = cal.get(Calendar.DATE)
            val month = cal.get(Calendar.MONTH)
            val year = cal.get(Calendar.YEAR)
            jobStartDate!!.text = day.toString() + "/" + (month + 1) + "/" + year
            // Both the default start date and the default end date are set to today, so a new job
            // starts as a single-day range.
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultStartDate", "$day/${month + 1}/$year").apply()
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultEndDate", "$day/${month + 1}/$year").apply()
        } else {
            // An existing job stores whatever its date buttons currently show as the defaults,
            // blank text included.
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultStartDate", getText(jobStartDate)).apply()
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultEndDate", getText(jobEndDate)).apply()
        }

        // When a start date is picked that falls after the current end date, the warning is shown
        // and the start date is cleared. If the end date is empty or cannot be parsed, any start
        // date is accepted.
        jobStartDate!!.setDateListener(object : DateButton.OnDateSetListener {
            override fun onDateSet(date: Date) {

                val endDate: Date? = Utils.getDate(jobEndDate!!.text.toString())
                // before() is strict, so a start date equal to the end date is accepted.
                if (endDate != null && endDate.before(date)) {
                    // After the warning, the start date text is cleared, which leaves no invalid
                    // range stored.
                    Utils.showMsg(requireActivity(), R.string.start_date_warning, 2000)
                    jobStartDate!!.text = ""
                }
            }

        })

        // An end date needs a start date first. It is cleared when the start date is missing or
        // cannot be parsed, and when the start date falls after it. Equal dates are accepted.
        jobEndDate!!.setDateListener(object : DateButton.OnDateSetListener {
            override fun onDateSet(date: Date) {

                val startDate: Date? = Utils.getDate(jobStartDate!!.text.toString())
                if (startDate != null) {
                    if (startDate.after(date)) {
                        Utils.showMsg(requireActivity(), R.string.end_date_warning, 2000)
                        jobEndDate!!.text = ""
                    }
                } else {
                    Utils.showMsg(requireActivity(), R.string.select_start_date_warning, 2000)
                    jobEndDate!!.text = ""
                }
            }

        })
    }
}
