package com.beldator.sa.execution.fragments.survey

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.PlaceBufferResponse
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.PlaceAutocompleteAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.TransportType
import com.beldator.sa.execution.utils.Utils
import com.quickmovetech.ccp.CountryCodePicker

import java.io.IOException

class CustomerInfoFragment : Fragment() {


    /* CONSTANTS */
    private var INDIVIDUAL: String? = null
    private var CORPORATE: String? = null
    private var AGENT: String? = null
    private var CUSTOMER: String? = null
    private var NONE: String? = null


    private var mActivity: SurveyActivity? = null
    private var mApp: SurveyApp? = null
    private var mode = 0
    var servType = 0
    private var dataChanged = false
    private var isSurveyDetailsVisible = false
    private var isOriginMandVisible = false
    private var isDestMandVisible = false
    private var isStorageMandVisible = false
    private var isMoveMandVisible = false
    private var isCustMandVisible = false
    private var isJobDetailVisible = false

    /*
        ORIGIN OBJECTS
     */
    private var txtOriginAddress: AutoCompleteTextView? = null
    private var txtOriginCity: AutoCompleteTextView? = null
    private var txtOriginZip: EditText? = null
    private var txtOriginState: EditText? = null
    private var txtOriginCountry: AutoCompleteTextView? = null
    private var chkSetAddress: CheckBox? = null
    private var isOriginLocationEditing = false
    private var txtOriginLocation: EditText? = null
    private var txtOriginPOE: EditText? = null
    private var btnExpandCollapseOrigin: TextView? = null

    /*
        DESTINATION OBJECTS
     */
    private var txtDestAddress: AutoCompleteTextView? = null
    private var txtDestCity: AutoCompleteTextView? = null
    private var txtDestZip: EditText? = null
    private var txtDestState: EditText? = null
    private var txtDestCountry: AutoCompleteTextView? = null
    private var txtDestLocation: EditText? = null
    private var txtDestPOE: EditText? = null
    private var mOriginAddress: JobAddress? = null
    private var mDestinationAddress: JobAddress? = null
    private var etdDate: DateButton? = null
    private var etaDate: DateButton? = null
    private var estDeliveryDate: DateButton? = null
    private var isPackingServices = false
    private var currTransportMode = TransportType.ROAD
    private var transport: Int? = null

    /* CUSTOMER OBJECTS */
    private var mCustomer: JobCustomer? = null
    private var mAgent: JobCustomer? = null
    private var mCorporate: JobCustomer? = null
    private var mCustomerMapping: JobCustomerMapping? = null
    private var mJob: Job? = null
    private var mEnquiry: JobEnquiry? = null
    private var mCustomerAddress: JobAddress? = null


    /* Fragment Layout */
    private var rootView: View? = null


    /* SharedPreference reference */
    private var preferences: SharedPreferences? = null


    /* Arrays and Adapters */
    private var serviceTypeList: Array<String>? = null
    private var storageModes: Array<String>? = null
    private var storageFrequency: Array<String>? = null
    private var productTypeList: List<String>? = null
    private var storgaeProductList: List<String>? = null
    private var jobDirectionList: List<String>? = null
    private var serviceTypeAdapter: ArrayAdapter<String>? = null
    private var adapterStand: ArrayAdapter<*>? = null
    private var adapterConn: ArrayAdapter<*>? = null
    private var shipmentAdapter: ArrayAdapter<String>? = null
    private var storageProductAdapter: ArrayAdapter<String>? = null
    private var jobTypeAdapter: ArrayAdapter<String>? = null
    private var jobDirectionTypeAdapter: ArrayAdapter<String>? = null
    private var salutationTypeAdapter: ArrayAdapter<String>? = null
    private var isPortToDoor = false
    private var jobList: Array<String>? = null
    private var edtJobRemarks: EditText? = null
    private var edtJobRemarksException: EditText? = null
    private var txtJobRemarks: TextView? = null
    private var txtJobRemarksException: TextView? = null
    private var txtJobType: TextView? = null

    /* Color Variables */
    private var requiredColor = 0
    private var textColor = 0


    /* Layout UI Objects */
    private var spinnerTransportMode: Spinner? = null
    private var layoutTransportMode: LinearLayout? = null
    private var lytAgent: LinearLayout? = null
    private var lytCorporate: LinearLayout? = null
    private var lytJobDetails: LinearLayout? = null
    private var lytNoOfPack: LinearLayout? = null
    private var lytSurveyId: LinearLayout? = null
    private var spinnerIndSalutation: Spinner? = null
    private var indCompany: TextView? = null
    private var txtIndvdlCompany: AutoCompleteTextView? = null
    private var indivcountryCodePicker: CountryCodePicker? = null
    private var lblIndvdlMobileCode: TextView? = null
    private var edtFerightDes: EditText? = null
    private var edtPacketNumber: EditText? = null
    private var btnExpandCollapseJobDetails: TextView? = null
    private var btnExpandCollapseSurveyInfo: TextView? = null


    /* Spinner Objects */
    private var spinnerServiceType: Spinner? = null
    private var spinnerGoodsType: Spinner? = null
    private var spinnerShipmentType: Spinner? = null
    private var lytShipmentType: LinearLayout? = null
    private var goodsTypeList: List<String>? = null
    private var goodsTypeAdapter: ArrayAdapter<String>? = null
    private var txtShipmentType: TextView? = null
    private var productAdapter: ArrayAdapter<String>? = null
    private var spinnerProductType: Spinner? = null
    private var lytCustproductType: LinearLayout? = null
    private var spinnerEnquiryType: Spinner? = null

    private var lytmultidelivery: LinearLayout? = null
    private var lytmultipickup: LinearLayout? = null

    /* Storage UI Objects */
    private var spinnerStorageUnit: Spinner? = null
    private var spinnerStorageMode: Spinner? = null
    private var spinnerStorageFrequency: Spinner? = null
    private var spinnerStorageProductType: Spinner? = null
    private var spinnerStorageGoodsCategory: Spinner? = null
    private var storageDuration: EditText? = null
    private var lblStorageStartDate: TextView? = null
    private var storageStartDate: DateButton? = null
    private var lblStorageFrequency: TextView? = null
    private var lblStorageDuration: TextView? = null


    /*
        AUTO COMPLETE TEXT VIEW SETUP
     */
    private var geoDataClient: GeoDataClient? = null
    private var placeAutocompleteAdapterForCity: PlaceAutocompleteAdapter? = null
    private var placeAutocompleteAdapterForAddress: PlaceAutocompleteAdapter? = null
    private var placeAutocompleteAdapterForCorporate: PlaceAutocompleteAdapter? = null
    private var autocompleteFilter: AutocompleteFilter? = null
    /* IND AUTOCOMPLETE TEXT VIEW SETUP */
    private var txtIndvdlName: AutoCompleteTextView? = null
    var txtIndvdlMiddelName: EditText? = null
    var txtIndvdlLastNAme: EditText? = null
    private var txtIndvdlAddress: AutoCompleteTextView? = null
    private var txtIndvdlMobile: EditText? = null
    private var txtIndvdlEmail: EditText? = null
    private var lytIndividual: LinearLayout? = null
    private var btnExpandCollapseCustInfo: TextView? = null
    private var spinnerCorpSalutation: Spinner? = null
    private var lytIncludePetAndVehicle: LinearLayout? = null
    private var chkIncPet: CheckBox? = null
    private var chkIncVehicle: CheckBox? = null
    private var lytMilitary: LinearLayout? = null
    private var lytMilitaryType: LinearLayout? = null
    private var chkIsMilitary: CheckBox? = null
    private var spinnerMilitaryType: Spinner? = null


    private var cbAssociateAccount: CheckBox? = null

    /* AGENT AUTOCOMPLETE TEXT VIEW SETUP */
    private var txtAgntName: AutoCompleteTextView? = null
    private var txtAgntAddress: AutoCompleteTextView? = null
    private var txtAgntMobile: EditText? = null
    private var txtAgntEmail: EditText? = null
    private var btnExpandCollapseDest: TextView? = null
    private var btnExpandCollapseStorage: TextView? = null
    private var btnExpandCollapseMoveType: TextView? = null
    private var spinnerAgentSalutation: Spinner? = null
    private var txtAgntContactPerson: EditText? = null


    /*
        CORPORATE AUTOCOMPLETE TEXT VIEW SETUP
     */
    private var txtCorprtName: AutoCompleteTextView? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtCorprtMobile: EditText? = null
    private var txtCorprtEmail: EditText? = null
    private var spinnerJobType: Spinner? = null
    private var spinnerAssociateType: Spinner? = null
    private var txtCorprtContactPerson: EditText? = null
    private var multiDestImageView: ImageView? = null
    private var tvDestCountry: TextView? = null
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    private var loadingDate: DateButton? = null
    private var jobStartDate: DateButton? = null
    private var jobEndDate: DateButton? = null
    private var jobReportingTime: TimeButton? = null

    private var spinnerSurveyStatus: Spinner? = null
    private var txtSurveyId: TextView? = null
    private var multiOriginImageView: ImageView? = null

    private var txtOrderID: EditText? = null

    val transportMode: String
        get() {
            // Throws if the view has not been created yet, because the spinner is still null then.
            val tmode = spinnerTransportMode!!.selectedItem.toString()

            return tmode
        }

    val goodsType: String?
        get() = mEnquiry!!.goods_type

    val isLocalMove: Boolean
        get() = spinnerServiceType != null && spinnerServiceType!!.selectedItem.toString()
            .equals(
                resources.getString(R.string.local_moving), ignoreCase = true
            )

    private val associateChangedListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isLayoutVisible(lytCorporate!!)) {
                showIndividualLayout(isChecked)
                if (!isChecked) {
                    indCompany!!.visibility = View.VISIBLE
                    txtIndvdlCompany!!.visibility = View.VISIBLE
                } else {
                    indCompany!!.visibility = View.GONE
                    txtIndvdlCompany!!.visibility = View.GONE
                }
            }
        }

    /**
     * Only the corporate picker ends here. The first place of the response is handed to
     * setCorporateDetail directly, with no coordinate lookup.
     */
    private val mUpdateCorporatePlaceDetailsCallback: OnCompleteListener<PlaceBufferResponse> =
        OnCompleteListener { task: Task<PlaceBufferResponse> ->
            try {
                val response = task.result!!
                val place: Place = response[0]
                setCorporateDetail(place)
                // The Place comes from the response buffer, so it is read and applied before
                // release. If no lookup succeeds, the previous corporate details stay.
                response.release()
            } catch (e: RuntimeRemoteException) {
                // Lookup failed; the corporate details stay as they are
            }
        }

    /**
     * The city and address pickers both end here. Only the first place of the response is used,
     * and it goes through a coordinate lookup before filling the location fields.
     */
    private val mUpdatePlaceDetailsCallback: OnCompleteListener<PlaceBufferResponse> =
        OnCompleteListener { task: Task<PlaceBufferResponse> ->
            try {
                val response = task.result!!
                val place: Place = response[0]
                try {
                    // An IOException from the coordinate lookup is only logged. The origin or
                    // destination fields then keep their previous values.
                    val locationByCoordinates = Utils.getLocationByCoordinates(activity, place)
                    setLocationDetail(locationByCoordinates)
                } catch (e: IOException) {
                    Log.d("Places Exception", e.toString())
                }
                // This runs after the inner try, so the buffer is released even when the
                // coordinate lookup throws IOException. Only a RuntimeRemoteException skips it.
                response.release()
            } catch (e: RuntimeRemoteException) {
                // Lookup failed; the location details stay as they are
            }
        }

    private val mAutocompleteClickListenerForCity: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            val item: AutocompletePrediction = placeAutocompleteAdapterForCity!!.getItem(position)!!
            val placeId = item.placeId
            // The suggestion holds only an id, so the full place is fetched asynchronously and
            // applied when the task completes.
            geoDataClient!!.getPlaceById(placeId).addOnCompleteListener(mUpdatePlaceDetailsCallback)
        }

    private val mAutocompleteClickListenerForAddress: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            val item: AutocompletePrediction = placeAutocompleteAdapterForAddress!!.getItem(position)!!
            val placeId = item.placeId
            geoDataClient!!.getPlaceById(placeId).addOnCompleteListener(mUpdatePlaceDetailsCallback)
        }

    private val mAutocompleteClickListenerForCorporate: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            val item: AutocompletePrediction = placeAutocompleteAdapterForCorporate!!.getItem(position)!!
            val placeId = item.placeId
            // Corporate picks go to the corporate callback, not the location one, so the company
            // details are filled rather than an address.
            geoDataClient!!.getPlaceById(placeId).addOnCompleteListener(mUpdateCorporatePlaceDetailsCallback)
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so the job, customer and address
        // fields survive. onCreateView still runs again, so the views, colors, client and adapters
        // are rebuilt each time.
        setRetainInstance(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
            R.layout.fragment_cust_info,
            container, false
        )
        // Falls back to red when the theme does not define required_field_color.
        requiredColor = MaterialColors.getColor(
            requireActivity(),
            R.attr.required_field_color, Color.RED
        )
        // Falls back to black when the theme does not define primaryTextColor.
        textColor = MaterialColors.getColor(
            requireActivity(), R.attr.primaryTextColor, Color.BLACK
        )

        /* Initializing Geo Data Client */
        geoDataClient = Places.getGeoDataClient(requireActivity(), null)

        /* Auto Complete Filter */
        autocompleteFilter = AutocompleteFilter.Builder()
            .setTypeFilter(5)
            .build()

        /* Auto Complete Adapter Setup */placeAutocompleteAdapterForCity =
            PlaceAutocompleteAdapter(
                requireActivity(), geoDataClient!!, autocompleteFilter
            )
        /* Auto Complete Adapter Setup */placeAutocompleteAdapterForAddress =
            PlaceAutocompleteAdapter(
                requireActivity(), geoDataClient!!, null
            )

        /*
            Setting Up Auto Complete Adapter For Corporate Customers
         */placeAutocompleteAdapterForCorporate =
            PlaceAutocompleteAdapter(
                requireActivity(), geoDataClient!!,
                AutocompleteFilter.Builder().setTypeFilter(34).build()
            )


        // Called last, so the colors, GeoDataClient and all three autocomplete adapters are
        // already assigned when init runs.
        init(rootView!!)

        return rootView
    }

}
