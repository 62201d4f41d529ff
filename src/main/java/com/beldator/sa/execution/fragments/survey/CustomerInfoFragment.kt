/*
 * Runs the survey form for one job. It inflates the layout and wires the spinners, checkboxes,
 * focus listeners and place autocomplete, then either loads a saved job through inflateData() or
 * creates empty job, enquiry, address and party records for a new one. Every spinner and the
 * military checkbox report to one CustomOnItemSelectedListener, which writes each choice into
 * mJob, mEnquiry and the party records and shows or hides sections. The host calls create() or
 * update(); both run setJobDetails() to validate the visible fields and copy them into the records
 * before saving through the application's data sources.
 */
package com.beldator.sa.execution.fragments.survey

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.BuildConfig
import com.beldator.sa.execution.MultiAddressActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.NoEntrySelectedAdapter
import com.beldator.sa.execution.adapter.PlaceAutocompleteAdapter
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.TransportType
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.isEmptyOrNullString
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.PlaceBufferResponse
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.material.color.MaterialColors
import com.quickmovetech.ccp.CountryCodePicker
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * This fragment is the survey info form: customer details (individual, agent or corporate), job,
 * move, storage, and origin and destination address sections. Each section can be expanded or
 * collapsed.
 *
 * Shows and edits the customer, corporate and agent parties, the origin and destination addresses,
 * and the job dates for the current survey job.
 */
class CustomerInfoFragment : Fragment() {


    /* CONSTANTS */
    private lateinit var INDIVIDUAL: String
    /**
     * Localised labels read from string resources at the top of init(). The enquiry-type and
     * associate-type spinners are built from them, and the selection listener compares the chosen
     * item against them ignoring case, so they must be assigned before any spinner can report a
     * selection.
     */
    private lateinit var CORPORATE: String
    private lateinit var AGENT: String
    private lateinit var CUSTOMER: String
    private lateinit var NONE: String


    /**
     * Host activity, set in onAttach, which runs before onCreateView, so init() dereferences it
     * without a check. It supplies current_job_id (-1 for a new job), the current survey id and
     * transport mode, the remarks texts and the gross volume that this fragment reads and writes.
     */
    private var mActivity: SurveyActivity? = null
    private var mApp: SurveyApp? = null
    /**
     * Application mode read from preferences in init(), defaulting to 2. Mode 0 shows the product
     * type spinner, requires a shipment type and filters job task types by job type. Mode 1 hides
     * the service type spinner and collapses storage when no storage products exist. Mode 2 takes
     * neither of these branches.
     */
    private var mode = 0
    /**
     * Service type code of the selected service entry, set by the selection listener from
     * Utils.getServicesInt. The values 7, 11, 6 and 8 each pick their own layout there, and 12
     * makes isStartDateMissing() accept an empty start date.
     */
    var servType = 0
    /**
     * Set through setDataChanged(). updateCustomerDetails() reloads the parties from storage only
     * while this is true and clears it after a complete reload; if the reload throws, it stays
     * true so the next resume tries again.
     */
    private var dataChanged = false
    /**
     * Expanded state of each collapsible section, all set true in init(). Each toggle listener
     * reads its flag to decide whether the click shows or hides the section, flips it, and swaps
     * the button text between the minus and plus icon strings.
     */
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
    /**
     * True while the origin address or origin city field has focus, because their focus listeners
     * copy hasFocus into it. setLocationDetail() writes a resolved place into the origin fields
     * while it is true and into the destination fields otherwise. Destination fields never set it,
     * so once an origin field loses focus, later results go to the destination side.
     */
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
    /**
     * Address records that setJobDetails() fills and createJob() or updateJob() saves. For a saved
     * job inflateData() takes them from the job's enquiry; for a new job init() creates empty
     * ones. Picked address suggestions write latitude and longitude into them directly.
     */
    private var mOriginAddress: JobAddress? = null
    private var mDestinationAddress: JobAddress? = null
    private var etdDate: DateButton? = null
    private var etaDate: DateButton? = null
    private var estDeliveryDate: DateButton? = null
    /**
     * When true, setMandStorageAndMoveFields() hides the destination section and setJobDetails()
     * stops requiring the destination city and country. It is recomputed from the stored enquiry's
     * service type and from the service type listener.
     */
    private var isPackingServices = false
    private var currTransportMode = TransportType.ROAD
    /**
     * Numeric transport mode taken from the transport spinner. setShipmentSpinner() maps it to a
     * TransportType: 2 air, 3 ship, 4 rail, 0 storage, and anything else, including null, road.
     * setJobDetails() writes it into the enquiry and the job.
     */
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
    private lateinit var serviceTypeList: Array<String>
    /**
     * Resource arrays loaded in init(). setSpinners() finds the stored storage mode and frequency
     * by text in these arrays and selects the same index in the spinners, so the spinner adapters
     * must keep the order of these arrays.
     */
    private lateinit var storageModes: Array<String>
    private lateinit var storageFrequency: Array<String>
    private var productTypeList: MutableList<String>? = null
    /**
     * Storage product names. refresh() always puts the none entry first, so a size of 1 means the
     * data source returned no named storage products.
     */
    private var storgaeProductList: MutableList<String>? = null
    /**
     * Job task type values. refresh() fills the list, and so does the job type listener in mode 0,
     * using the task types of the selected job type; the adapter built over it is only notified.
     */
    private var jobDirectionList: MutableList<String>? = null
    private var serviceTypeAdapter: ArrayAdapter<String>? = null
    private var adapterStand: ArrayAdapter<*>? = null
    private var adapterConn: ArrayAdapter<*>? = null
    private lateinit var shipmentAdapter: ArrayAdapter<String>
    private lateinit var storageProductAdapter: ArrayAdapter<String>
    private lateinit var jobTypeAdapter: ArrayAdapter<String>
    private var jobDirectionTypeAdapter: ArrayAdapter<String>? = null
    private var salutationTypeAdapter: ArrayAdapter<String>? = null
    /**
     * True when the selected service, or the service behind the selected product, is type 8. While
     * it is set, setJobDetails() no longer requires the origin city and country, and the origin
     * labels use the normal text colour.
     */
    private var isPortToDoor = false
    /**
     * Entries currently in the job type spinner, rebuilt by setJobTypeAdapter(). Every lookup of
     * the stored job type searches this array by text, so while service type 6 is chosen it sees
     * the list with the select entry first.
     */
    private var jobList: Array<String>? = null
    private var edtJobRemarks: EditText? = null
    private var edtJobRemarksException: EditText? = null
    private var txtJobRemarks: TextView? = null
    private var txtJobRemarksException: TextView? = null
    private var txtJobType: TextView? = null

    /* Color Variables */
    private var requiredColor = 0
    /**
     * Colours read from theme attributes in onCreateView. requiredColor marks labels whose fields
     * validation requires; textColor restores the normal colour when a field becomes optional, for
     * example the origin labels for port to door.
     */
    private var textColor = 0


    /* Layout UI Objects */
    private lateinit var spinnerTransportMode: Spinner
    private var layoutTransportMode: LinearLayout? = null
    private var lytAgent: LinearLayout? = null
    private var lytCorporate: LinearLayout? = null
    private var lytJobDetails: LinearLayout? = null
    private var lytNoOfPack: LinearLayout? = null
    private var lytSurveyId: LinearLayout? = null
    /**
     * Salutation spinners. The listener stores the selected position itself as the party's
     * salutaion, and setSpinners() selects by that number, so the entry order of their adapters
     * must not change.
     */
    private lateinit var spinnerIndSalutation: Spinner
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
    private var goodsTypeList: MutableList<String>? = null
    private lateinit var goodsTypeAdapter: ArrayAdapter<String>
    private var txtShipmentType: TextView? = null
    private lateinit var productAdapter: ArrayAdapter<String>
    private lateinit var spinnerProductType: Spinner
    private var lytCustproductType: LinearLayout? = null
    private var spinnerEnquiryType: Spinner? = null

    private var lytmultidelivery: LinearLayout? = null
    private var lytmultipickup: LinearLayout? = null

    /* Storage UI Objects */
    private var spinnerStorageUnit: Spinner? = null
    private var spinnerStorageMode: Spinner? = null
    private var spinnerStorageFrequency: Spinner? = null
    private lateinit var spinnerStorageProductType: Spinner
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
    /**
     * Place suggestion adapters built in onCreateView, each with its own type filter. init()
     * attaches them to text fields only when Google Play services is available; otherwise the
     * fields stay plain text boxes.
     */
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
    private lateinit var spinnerCorpSalutation: Spinner
    private var lytIncludePetAndVehicle: LinearLayout? = null
    private var chkIncPet: CheckBox? = null
    private var chkIncVehicle: CheckBox? = null
    private var lytMilitary: LinearLayout? = null
    private var lytMilitaryType: LinearLayout? = null
    private var chkIsMilitary: CheckBox? = null
    private var spinnerMilitaryType: Spinner? = null


    /**
     * Read by associateChangedListener and by the enquiry and associate branches of the selection
     * listener. It decides whether the individual layout is shown next to the corporate one, and
     * setSpinners() ticks it for jobs linked to both a corporation and a customer.
     */
    private var cbAssociateAccount: CheckBox? = null

    /* AGENT AUTOCOMPLETE TEXT VIEW SETUP */
    private var txtAgntName: AutoCompleteTextView? = null
    private var txtAgntAddress: AutoCompleteTextView? = null
    private var txtAgntMobile: EditText? = null
    private var txtAgntEmail: EditText? = null
    private var btnExpandCollapseDest: TextView? = null
    private var btnExpandCollapseStorage: TextView? = null
    private var btnExpandCollapseMoveType: TextView? = null
    private lateinit var spinnerAgentSalutation: Spinner
    private var txtAgntContactPerson: EditText? = null


    /*
        CORPORATE AUTOCOMPLETE TEXT VIEW SETUP
     */
    private var txtCorprtName: AutoCompleteTextView? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtCorprtMobile: EditText? = null
    private var txtCorprtEmail: EditText? = null
    private lateinit var spinnerJobType: Spinner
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

    /**
     * Status spinner. Selecting status 1 colours the remarks label as required, and
     * setJobDetails() rejects the form while status 1 is chosen and remarks are empty.
     */
    private var spinnerSurveyStatus: Spinner? = null
    private var txtSurveyId: TextView? = null
    private var multiOriginImageView: ImageView? = null

    private var txtOrderID: EditText? = null

    /**
     * Text of the selected transport entry. The spinner is lateinit, so reading this before
     * onCreateView has run throws.
     */
    val transportMode: String
        get() {
            return spinnerTransportMode!!.selectedItem.toString()
        }

    /**
     * Reads mEnquiry, which is null until init() has loaded or created it.
     */
    val goodsType: String?
        get() = mEnquiry!!.goods_type

    /**
     * False while the service spinner is not bound. Otherwise it compares the selected label with
     * the local moving string ignoring case. setJobDetails() skips its shipment type check for
     * local moves.
     */
    val isLocalMove: Boolean
        get() = spinnerServiceType != null && spinnerServiceType!!.selectedItem.toString()
            .equals(
                resources.getString(R.string.local_moving), ignoreCase = true
            )

    /**
     * Acts only while the corporate layout is visible. Checking shows the individual layout and
     * hides the individual company label and field. Unchecking hides the individual layout and
     * makes the company views visible again, although they now sit inside a hidden layout.
     */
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
     * Receives resolved details for a corporate or agent name suggestion. task.result throws
     * RuntimeExecutionException when the lookup failed; both caught exceptions skip filling and
     * release. Only the first place in the buffer is used, and release() frees the buffer after
     * setCorporateDetail() has copied the values.
     */
    private val mUpdateCorporatePlaceDetailsCallback: OnCompleteListener<PlaceBufferResponse> =
        OnCompleteListener { task: Task<PlaceBufferResponse> ->
            try {
                val response = task.result!!
                val place: Place = response[0]
                setCorporateDetail(place)
                response.release()
            } catch (e: RuntimeRemoteException) {
                // Lookup failed; the corporate details stay as they are
            } catch (e: RuntimeExecutionException) {
                // Lookup failed; the corporate details stay as they are
            }
        }

    /**
     * Shared by the city and address suggestions of both origin and destination.
     * Utils.getLocationByCoordinates turns the place into an index-keyed map, and
     * setLocationDetail() picks the side from isOriginLocationEditing. An IOException there is
     * only logged, and the buffer is still released.
     */
    private val mUpdatePlaceDetailsCallback: OnCompleteListener<PlaceBufferResponse> =
        OnCompleteListener { task: Task<PlaceBufferResponse> ->
            try {
                val response = task.result!!
                val place: Place = response[0]
                try {
                    val locationByCoordinates = Utils.getLocationByCoordinates(activity, place)
                    setLocationDetail(locationByCoordinates)
                } catch (e: IOException) {
                    Log.d("Places Exception", e.toString())
                }
                response.release()
            } catch (e: RuntimeRemoteException) {
                // Lookup failed; the location details stay as they are
            } catch (e: RuntimeExecutionException) {
                // Lookup failed; the location details stay as they are
            }
        }

    /**
     * The click only starts an asynchronous lookup by place id. The fields change later, when
     * mUpdatePlaceDetailsCallback runs, not when this listener returns.
     */
    private val mAutocompleteClickListenerForCity: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            val item: AutocompletePrediction = placeAutocompleteAdapterForCity!!.getItem(position)!!
            val placeId = item.placeId
            geoDataClient!!.getPlaceById(placeId).addOnCompleteListener(mUpdatePlaceDetailsCallback)
        }

    /**
     * Same flow as the city listener, but the prediction comes from the unfiltered address
     * adapter; both lead to the same callback.
     */
    private val mAutocompleteClickListenerForAddress: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            val item: AutocompletePrediction = placeAutocompleteAdapterForAddress!!.getItem(position)!!
            val placeId = item.placeId
            geoDataClient!!.getPlaceById(placeId).addOnCompleteListener(mUpdatePlaceDetailsCallback)
        }

    /**
     * Used for both the corporate and the agent name fields. setCorporateDetail() later decides
     * which section to fill from which name field has focus.
     */
    private val mAutocompleteClickListenerForCorporate: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            val item: AutocompletePrediction = placeAutocompleteAdapterForCorporate!!.getItem(position)!!
            val placeId = item.placeId
            geoDataClient!!.getPlaceById(placeId).addOnCompleteListener(mUpdateCorporatePlaceDetailsCallback)
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is kept across configuration changes, so mJob, mCustomer and the
        // other records survive a rebuild of the view. This is why the new-job branch of init()
        // only creates records that are still null.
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
        // Colours come from theme attributes. Red and black are used when the theme does not
        // define them.
        requiredColor = MaterialColors.getColor(
            requireActivity(),
            R.attr.required_field_color, Color.RED
        )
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


        // init() attaches the adapters built above to the text fields, so it must run after they
        // exist.
        init(rootView!!)

        return rootView
    }


    //Inflates the data while load the Survey info UI
    //Contains customer info , Job info, Moving details, Storage Details, Source and Desitation Address

    @SuppressLint("SetTextI18n")
    private fun init(rootView: View?) {
        mApp = requireActivity().application as SurveyApp

        INDIVIDUAL = getString(R.string.individual)
        AGENT = getString(R.string.agent)
        CORPORATE = getString(R.string.corporate)
        NONE = getString(R.string.none)
        CUSTOMER = getString(R.string.customer)
        // This order fixes the enquiry spinner positions: 0 individual, 1 agent, 2 corporate.
        // setSpinners() selects by these indexes. The associate array below likewise puts
        // corporate at 1 and customer at 2.
        val customerType = arrayOf(INDIVIDUAL, AGENT, CORPORATE)

        //NONE text
        val associateType = arrayOf(NONE, CORPORATE, CUSTOMER)

        preferences = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // Without a stored value the mode is 2, which neither branch of the mode switch below
        // changes.
        mode = preferences!!.getInt("com.beldator.sa.survey.ApplicationMode", 2)
        storageFrequency = this.resources.getStringArray(R.array.storage_freq_array)
        storageModes = this.resources.getStringArray(R.array.storage_mode_array)

        // All sections start marked expanded, so the first click on each toggle hides its section.
        isCustMandVisible = true
        isSurveyDetailsVisible = true
        isMoveMandVisible = true
        isStorageMandVisible = true
        isOriginMandVisible = true
        isDestMandVisible = true
        isJobDetailVisible = true

        lytmultidelivery = rootView!!.findViewById(R.id.lytmultidelivery)
        lytmultipickup = rootView.findViewById(R.id.lytmultipickup)

        btnExpandCollapseCustInfo = rootView.findViewById(R.id.txtExpandCollapseCustDetails)
        // The survey-info and job-details toggle fields are looked up by the same id, so both hold
        // one view. The click listener set below through btnExpandCollapseSurveyInfo is the one
        // that view carries.
        btnExpandCollapseSurveyInfo = rootView.findViewById(R.id.txtExpandCollapseJobDetails)
        btnExpandCollapseJobDetails = rootView.findViewById(R.id.txtExpandCollapseJobDetails)
        btnExpandCollapseMoveType = rootView.findViewById(R.id.txtExpandCollapseMoveDetails)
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
        // The lambda reads indivcountryCodePicker only when the label is clicked, so assigning the
        // picker on the following line is early enough. The click makes the picker visible and
        // opens its selection.
        lblIndvdlMobileCode!!.setOnClickListener { view ->
            indivcountryCodePicker!!.visibility = View.VISIBLE
            indivcountryCodePicker!!.performClick()
        }
        indivcountryCodePicker = rootView.findViewById<View>(R.id.indivCountryCodePicker) as CountryCodePicker
        // Picking a country writes its name code and dial code into the label and hides the
        // picker again, so the picker is only visible while a choice is pending.
        indivcountryCodePicker!!.setOnCountryChangeListener {
            updateMobileCodeLabel()
            indivcountryCodePicker!!.visibility = View.GONE
        }
        // Mode 0 reveals the product type controls. Mode 1 hides the service type controls. Any
        // other mode leaves the layout's defaults.
        when (mode) {
            0 -> {
                spinnerProductType!!.visibility = View.VISIBLE
                txtProductType.visibility = View.VISIBLE
            }
            1 -> {
                txtServiceType.visibility = View.GONE
                spinnerServiceType!!.visibility = View.INVISIBLE
                // Zero-size layout params make the hidden service spinner take no space while it
                // stays in the layout. Code that reads its selection, such as isLocalMove and
                // setJobDetails(), still gets a value.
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
            onMultiAddressOneClick(view)
        }
        multiDestImageView!!.setOnClickListener { view ->
            onMultiAddressTwoClick(view)
        }

        // Enquiry type choices come from the localised labels built above. Changing the selection
        // shows the agent, corporate or individual layout.
        var arrayAdapter = ArrayAdapter<String>(requireActivity(), R.layout.support_simple_spinner_dropdown_item, customerType)
        spinnerEnquiryType!!.adapter = arrayAdapter

        // One listener instance serves every spinner wired below and the military checkbox. It
        // tells spinners apart by view id.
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
        // Fills jobList and binds the full job type list before the new-job branch below searches
        // jobList.
        setJobTypeAdapter(true)
        // Without Google Play services no suggestion adapters or click listeners are attached, and
        // the place callbacks never run.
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
            // Individual company, individual address, corporate address and agent address get
            // adapters from a factory method. No item click listener is set for them, so choosing
            // one of their suggestions starts no place lookup.
            txtIndvdlCompany!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, typeFilter, true, false))
            txtIndvdlAddress!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, null, true, true))
            txtCorprtAddress!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, null, true, true))
            txtAgntAddress!!.setAdapter(PlaceAutocompleteAdapter.getAutoCompleteAdapter(requireActivity(), geoDataClient, null, true, true))

            txtCorprtName!!.setAdapter(placeAutocompleteAdapterForCorporate)
            txtAgntName!!.setAdapter(placeAutocompleteAdapterForCorporate)
            txtCorprtName!!.onItemClickListener = mAutocompleteClickListenerForCorporate
            txtAgntName!!.onItemClickListener = mAutocompleteClickListenerForCorporate
        }

        // Gaining focus marks origin editing and clears the origin coordinates. Losing focus
        // clears the flag, then writes the non-blank city and address of mOriginAddress back into
        // the fields; blank stored values leave the typed text, because setText skips them.
        txtOriginAddress!!.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            onOriginLocationChanged(v, hasFocus)
            if (!hasFocus && mOriginAddress != null) {
                setText(txtOriginCity, mOriginAddress!!.city)
                setText(txtOriginAddress, mOriginAddress!!.address)
            }
        }
        // Unlike the address field, this listener clears the origin coordinates on both gaining
        // and losing focus. On losing focus it restores a non-blank stored city.
        txtOriginCity!!.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            onOriginLocationEditChanged(v, hasFocus)
            if (!hasFocus && mOriginAddress != null)
                setText(txtOriginCity, mOriginAddress!!.city)
        }

        // Origin and destination use separate listener instances, each clearing its own side.
        val originAddFocusListener = AddressFocusListener(true)
        val destAddFocusListener = AddressFocusListener(false)
        txtOriginState!!.onFocusChangeListener = originAddFocusListener
        txtOriginCountry!!.onFocusChangeListener = originAddFocusListener

        txtDestAddress!!.onFocusChangeListener = destAddFocusListener
        txtDestCity!!.onFocusChangeListener = destAddFocusListener
        txtDestState!!.onFocusChangeListener = destAddFocusListener
        txtDestCountry!!.onFocusChangeListener = destAddFocusListener

        // Only for a new job with a logged-in user. The origin country is filled when the origin
        // address field is empty, and the destination country when the destination country field
        // is empty.
        if (mApp!!.loggedInUser != null && mActivity!!.current_job_id == -1L) {
            if (txtOriginAddress!!.text.toString().trim { it <= ' ' }.equals("", ignoreCase = true))
                setText(txtOriginCountry, mApp!!.loggedInUser!!.country)
            if (txtDestCountry!!.text.toString().trim { it <= ' ' }.equals("", ignoreCase = true))
                setText(txtDestCountry, mApp!!.loggedInUser!!.country)
        }

        chkIncPet!!.setOnCheckedChangeListener { compoundButton, b -> }

        chkSetAddress!!.setOnCheckedChangeListener { compoundButton, b ->
            onAddressSourceChecked(compoundButton, b)
        }

        // A saved job has an id of 0 or more and is loaded from storage; -1 means a new job, for
        // which only the missing records are created.
        if (mActivity!!.current_job_id > -1) {
            inflateData()
        } else {
            // These objects must exist before refresh() and setSpinners() run at the end of
            // init(), because those dereference mJob, mEnquiry and all three parties.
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

            // A new job started from a survey preselects the survey's transport mode by comparing
            // its label with each entry of the transport resource array.
            if (mActivity!!._current_survey_id > -1) {
                val transportModeListInArray = this.resources.getStringArray(R.array.transport_mode_types)
                for (i in transportModeListInArray.indices) {
                    if (transportModeListInArray[i].equals(Utils.getTransportModeStr(activity, mActivity!!._current_transport_mode), ignoreCase = true)) {
                        spinnerTransportMode!!.setSelection(i)
                        break
                    }
                }
                // The transport spinner stays editable only for a job with a survey id and no
                // remote id. In every other case it is locked.
                if (mJob!!.surveyId > 0 && mJob!!.remoteId <= 0)
                    spinnerTransportMode!!.isEnabled = true
                else {
                    // A job with transport mode 11 hides the transport row and any other mode
                    // shows it. In both cases the spinner is disabled.
                    if (mJob!!.transport_mode == 11) {
                        layoutTransportMode?.visibility = View.GONE
                    } else
                        layoutTransportMode?.visibility = View.VISIBLE

                    spinnerTransportMode!!.isEnabled = false
                }
            }
            // jobList was filled by setJobTypeAdapter(true) above, so this search runs over the
            // full job type list.
            if (mActivity!!._current_survey_id > -1 && jobList != null) {
                for (i in jobList!!.indices) {
                    if (jobList!![i].equals(Utils.getJobTypeStr(activity, mEnquiry!!.job_type), ignoreCase = true)) {
                        spinnerJobType!!.setSelection(i)
                        break
                    }
                }
            }
            // A new job takes its gross volume ratio from preferences, or 0 when none is stored.
            mActivity!!.grossVolume = preferences!!.getFloat("com.beldator.sa.survey.DefaultGrossVolumeRatio", 0.0f)
            // A new job starts with status 3 (active), the status SurveyActivity assumes while no job
            // is loaded; the first entry of the list is status 1 (lost), which would ask for remarks.
            Utils.setValueInSpinner(Utils.getStatusStr(activity, 3), spinnerSurveyStatus)
        }
        // Shows or hides the individual layout together with the product type row. After a click
        // the flag matches what is shown.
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

        // Shows or hides only the survey id row.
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

        // When the build's application id equals the literal shown, this toggles only the
        // individual company label and field. Other builds toggle the move date, loading date,
        // arrival date, goods type, storage product, job type label, shipment type, survey id and
        // transport controls.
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

        // In the build matching the literal, this toggles the individual layout. Other builds
        // toggle the storage duration, dates, mode, unit, frequency, goods category and their
        // labels.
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

        // Both build branches do the same: they toggle the origin country field and the start and
        // end date labels.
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

        // Both build branches toggle only the destination country field.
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
        // setMandStorageAndMoveFields() reads mJob, and refresh() ends in setSpinners(), which
        // dereferences the job, enquiry and parties. Both must therefore run after inflateData()
        // or the new-job branch has set those records.
        setMandStorageAndMoveFields()
        refresh()


        // Default survey start and end dates for a new job.
        if (mActivity!!.current_job_id == -1L) {
            val cal = Calendar.getInstance()
            val day = cal.get(Calendar.DATE)
            val month = cal.get(Calendar.MONTH)
            val year = cal.get(Calendar.YEAR)
            jobStartDate!!.text = day.toString() + "/" + (month + 1) + "/" + year
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultStartDate", "$day/${month + 1}/$year").apply()
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultEndDate", "$day/${month + 1}/$year").apply()
        } else {
            // For a saved job inflateData() has already filled the date buttons, so the
            // preferences take the loaded, trimmed texts.
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultStartDate", getText(jobStartDate)).apply()
            preferences!!.edit().putString("com.beldator.sa.survey.DefaultEndDate", getText(jobEndDate)).apply()
        }

        // A start date later than the current end date shows a warning and clears the start field.
        // If the end field is empty or does not parse, Utils.getDate gives null and any start date
        // is accepted.
        jobStartDate!!.setDateListener(object : DateButton.OnDateSetListener {
            override fun onDateSet(date: Date) {

                val endDate: Date? = Utils.getDate(jobEndDate!!.text.toString())
                if (endDate != null && endDate.before(date)) {
                    Utils.showMsg(requireActivity(), R.string.start_date_warning, 2000)
                    jobStartDate!!.text = ""
                }
            }

        })

        // The end date needs a start date first. With no parseable start the end is cleared and a
        // warning shows; an end before the start is also cleared. An end equal to the start
        // passes, because only after() rejects it.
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

    /**
     * Opens the picker's country dialog directly; the chosen country then reaches the label
     * through the picker's change listener set in init().
     */
    private fun onCountryPickerClick(view: View) {
        indivcountryCodePicker!!.launchCountrySelectionDialog()
    }

    /**
     * The label holds the country name code and the dial code separated by one space, for example
     * "XY +12". setIndividualDetails() splits it on that space, so the format must stay two
     * space-separated parts.
     */
    private fun updateMobileCodeLabel() {
        lblIndvdlMobileCode!!.text =
            indivcountryCodePicker!!.getSelectedCountryNameCode().toString() + " " + indivcountryCodePicker!!.getSelectedCountryCodeWithPlus()
    }

    /**
     * Only a saved job (id above 0) can use multiple addresses. Type 1 is written both to storage
     * and to the activity's job before MultiAddressActivity opens with the job id and type as
     * extras; otherwise a save-first message shows.
     */
    private fun onMultiAddressOneClick(view: View) {
        if (mActivity!!.current_job_id > 0) {
            mApp!!.mJobDataSource.setMultiAddressType(1, mActivity!!.current_job_id)
            mActivity!!.job?.multiAddressType = 1
            val intent = Intent(activity, MultiAddressActivity::class.java)
            intent.putExtra("id", mActivity!!.current_job_id)
            intent.putExtra("type", 1)
            startActivity(intent)
        } else {
            Utils.showMsg(requireActivity(), R.string.please_save_the_job, 2000)
        }
    }

    /**
     * Same as the origin icon, but with type 2, so MultiAddressActivity edits the other address
     * list.
     */
    private fun onMultiAddressTwoClick(view: View) {
        if (mActivity!!.current_job_id > 0) {
            mApp!!.mJobDataSource.setMultiAddressType(2, mActivity!!.current_job_id)
            mActivity!!.job?.multiAddressType = 2
            val intent = Intent(activity, MultiAddressActivity::class.java)
            intent.putExtra("id", mActivity!!.current_job_id)
            intent.putExtra("type", 2)
            startActivity(intent)
        } else {
            Utils.showMsg(requireActivity(), R.string.please_save_the_job, 2000)
        }
    }

    /**
     * Called from the origin address focus listener with hasFocus. Coordinates are reset only when
     * focus arrives; leaving the field only clears the editing flag.
     */
    private fun onOriginLocationChanged(view: View, isChecked: Boolean) {
        isOriginLocationEditing = isChecked
        if (isChecked) resetLatLng(true)
    }

    /**
     * Called from the origin city focus listener. It resets the origin coordinates on every focus
     * change, whichever way focus moved.
     */
    private fun onOriginLocationEditChanged(view: View, isChecked: Boolean) {
        isOriginLocationEditing = isChecked
        resetLatLng(true)
    }

    // Copies the address of the visible customer section into the origin address
    private fun onAddressSourceChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // Unchecking writes the empty string and clears the origin address. Checking copies from
        // the first visible section in the order individual, corporate, agent; with agent and
        // corporate both visible, the corporate address is used. If none is visible, the empty
        // string is written.
        var address: String? = ""
        if (isChecked) {
            if (isLayoutVisible(lytIndividual!!)) {
                address = getText(txtIndvdlAddress)
            } else if (isLayoutVisible(lytCorporate!!)) {
                address = getText(txtCorprtAddress)
            } else if (isLayoutVisible(lytAgent!!)) {
                address = getText(txtAgntAddress)
            }
        }
        txtOriginAddress!!.setText(address)
    }

    /**
     * Toggles the flag and animates the customer details holder open or closed with Utils.expand
     * or Utils.collapse. The end drawable shows the less arrow while open and the more arrow while
     * closed. The other toggles below follow the same pattern for their own containers.
     */
    private fun onCustomerMandToggle(view: View) {
        isCustMandVisible = !isCustMandVisible
        setVisibilityCustomerMand(isCustMandVisible)
        if (isCustMandVisible) {
            btnExpandCollapseCustInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseCustInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    private fun onSurveyDetailsToggle(view: View) {
        isSurveyDetailsVisible = !isSurveyDetailsVisible
        setVisibilitySurveyDetails(isSurveyDetailsVisible)
        if (isSurveyDetailsVisible) {
            btnExpandCollapseSurveyInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseSurveyInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    private fun onMoveMandToggle(view: View) {
        isMoveMandVisible = !isMoveMandVisible
        setVisibilityMoveMand(isMoveMandVisible)
        if (isMoveMandVisible) {
            btnExpandCollapseMoveType!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseMoveType!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    private fun onStorageMandToggle(view: View) {
        isStorageMandVisible = !isStorageMandVisible
        setVisibilityStorageMand(isStorageMandVisible)
        if (isStorageMandVisible) {
            btnExpandCollapseStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )

        }
    }

    private fun onOriginMandToggle(view: View) {
        isOriginMandVisible = !isOriginMandVisible
        setVisibilityOriginMand(isOriginMandVisible)
        if (isOriginMandVisible) {
            btnExpandCollapseOrigin!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseOrigin!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    /**
     * With isAll false, a select entry is put first and the origin and destination entries are
     * removed, so [A, origin, destination, B] becomes [select, A, B]. The stored job type is then
     * reselected by case-insensitive text. If it is missing from the new list, the spinner keeps
     * its first entry.
     */
    private fun setJobTypeAdapter(isAll: Boolean) {
        val list: MutableList<String> = resources.getStringArray(R.array.job_types_without_veh).toMutableList()

        if (!isAll) {
            list.add(0, getString(R.string.select))
            list.remove(getString(R.string.origin))
            list.remove(getString(R.string.destination))
        }
        jobList = list.toTypedArray()

        jobTypeAdapter =
            ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, jobList!!)
        // Setting a new adapter makes the spinner select again, so the job type branch of the
        // selection listener runs, including setMultiAddressVisivility() and setStorageFlag().
        spinnerJobType!!.adapter = jobTypeAdapter
        if (mEnquiry != null) {
            val strJobType = Utils.getJobTypeStr(activity, mEnquiry!!.job_type)
            if (jobList != null) {
                for (i in jobList!!.indices) {
                    if (jobList!![i].equals(strJobType, ignoreCase = true)) {
                        spinnerJobType!!.setSelection(i)
                        break
                    }
                }
            }
        }

    }

    private fun onDestMandToggle(view: View) {
        isDestMandVisible = !isDestMandVisible
        setVisibilityDestMand(isDestMandVisible)
        if (isDestMandVisible) {
            btnExpandCollapseDest!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseDest!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    /**
     * These helpers animate one container each through Utils.expand and Utils.collapse. They look
     * the view up by id at every call instead of keeping a field.
     */
    private fun setVisibilityCustomerMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.customerDetailsHolder))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.customerDetailsHolder))
        }
    }

    private fun setVisibilitySurveyDetails(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytJobDetails))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytJobDetails))
        }
    }

    private fun setVisibilityMoveMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytMoveDetailsContainer))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytMoveDetailsContainer))
        }
    }

    private fun setVisibilityStorageMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytStorageDetailsContainer))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytStorageDetailsContainer))
        }
    }

    private fun setVisibilityOriginMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytOriginDetails))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytOriginDetails))
        }
    }

    private fun setVisibilityDestMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytDestDetails))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytDestDetails))
        }
    }

    private fun inflateData() {

        // Loads the full job, whose customer mapping and enquiry are dereferenced below without
        // checks; a stored job lacking either throws here.
        mJob = mApp!!.mJobDataSource.getJob(mActivity!!.current_job_id)

        // Freeze fields once the job has a remote id
        if (mJob!!.remoteId > 0) {

            // Fields are locked before they are filled; the setText calls below still write into
            // disabled fields.
            makeFieldsReadOnly()
            // Freeze the storage product type
            freezStorageProductType(mJob!!.jobEnquiry!!.service_type)
        }
        if (mJob!!.jobStringOrderId != null) {
            txtOrderID!!.setText(mJob!!.jobStringOrderId)
        }
        // The party references are taken from the mapping, so edits in the form change those same
        // objects until they are saved.
        mCustomer = mJob!!.jobCustomerMapping!!.customer
        mAgent = mJob!!.jobCustomerMapping!!.agent
        mCorporate = mJob!!.jobCustomerMapping!!.corporate

        mCustomerMapping = mJob!!.jobCustomerMapping
        mCustomerAddress = mJob!!.jobCustomer!!.address
        mEnquiry = mJob!!.jobEnquiry
        mOriginAddress = mJob!!.jobEnquiry!!.originAddress
        mDestinationAddress = mJob!!.jobEnquiry!!.destAddress

        //-----military
        chkIsMilitary!!.isChecked = mJob!!.isMilitary == 1
        // The military type is stored as a number and shown by its label, selected by text in the
        // spinner.
        var milType =
            Utils.getMilitaryTypeStr(activity as Context?, mJob!!.militaryType)
        Utils.setValueInSpinner(milType, spinnerMilitaryType!!)

        //Start filing fields
        //Customer
        if (mCustomer != null) {
            // A party absent from the mapping gets an empty record, so the salutation code in
            // setSpinners() and the selection listener never meets null.
            populateIndividualLayout(mCustomer!!)
        } else {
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

        // The Int overload writes only values of 0 or more, and the String overload skips null and
        // blank text. So a stored duration of 12 shows "12", -1 leaves the field as it was, and an
        // empty stored date leaves the button text untouched.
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


        // Setting text on an autocomplete field starts filtering and can open its suggestion list,
        // so the lists are closed after loading.
        txtOriginAddress!!.dismissDropDown()
        txtOriginCountry!!.dismissDropDown()
        txtDestAddress!!.dismissDropDown()
        txtDestCity!!.dismissDropDown()
        txtDestCountry!!.dismissDropDown()


        // Both calls need the records assigned above. setSpinners() selects the stored values, and
        // setMandStorageAndMoveFields() recomputes the packing flag and the destination
        // visibility.
        setSpinners()

        setMandStorageAndMoveFields()

        // The gross volume shared with the activity is replaced by the job's stored percentage.
        mActivity!!.grossVolume = mJob!!.jobGrossPercentage

        setText(edtFerightDes, mJob!!.freightDescription)

        // 1: multiple pickup addresses, 2: multiple delivery addresses
        when (mApp!!.mJobDataSource.getMultiAddressType(mActivity!!.current_job_id)) {
            // Type 1 shows the pickup list and the origin icon and collapses the origin section.
            // Type 2 mirrors this for delivery and the destination section. Any other value hides
            // both lists and icons and expands both sections.
            1 -> {
                lytmultidelivery!!.visibility = View.GONE
                lytmultipickup!!.visibility = View.VISIBLE
                multiOriginImageView!!.visibility = View.VISIBLE
                multiDestImageView!!.visibility = View.GONE
                setVisibilityOriginMand(false)
            }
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

    /**
     * Disables the party, identity, address, date and shipment inputs. The transport and job type
     * spinners are locked by setSpinners(), and the storage product spinner by
     * freezStorageProductType().
     */
    private fun makeFieldsReadOnly() {
        txtOrderID!!.isEnabled = false
        edtPacketNumber!!.isEnabled = false
        txtSurveyId!!.isEnabled = false
        cbAssociateAccount!!.isEnabled = false
        spinnerAgentSalutation!!.isEnabled = false
        spinnerIndSalutation!!.isEnabled = false
        spinnerCorpSalutation!!.isEnabled = false
        spinnerEnquiryType!!.isEnabled = false
        spinnerAssociateType!!.isEnabled = false
        chkSetAddress!!.isEnabled = false
        spinnerJobType!!.isEnabled = false
        txtIndvdlName!!.isEnabled = false
        txtIndvdlMobile!!.isEnabled = false
        txtIndvdlMiddelName!!.isEnabled = false
        txtIndvdlLastNAme!!.isEnabled = false
        lblIndvdlMobileCode!!.isEnabled = false
        txtIndvdlEmail!!.isEnabled = false
        txtIndvdlCompany!!.isEnabled = false
        txtIndvdlAddress!!.isEnabled = false
        txtAgntName!!.isEnabled = false
        txtAgntContactPerson!!.isEnabled = false
        txtAgntAddress!!.isEnabled = false
        txtAgntEmail!!.isEnabled = false
        txtAgntMobile!!.isEnabled = false
        spinnerAssociateType!!.isEnabled = false
        txtCorprtAddress!!.isEnabled = false
        txtCorprtContactPerson!!.isEnabled = false
        txtCorprtMobile!!.isEnabled = false
        txtCorprtEmail!!.isEnabled = false
        txtCorprtName!!.isEnabled = false
        spinnerProductType!!.isEnabled = false
        spinnerGoodsType!!.isEnabled = false

        txtDestAddress!!.isEnabled = false
        txtDestCity!!.isEnabled = false
        txtDestCountry!!.isEnabled = false
        txtDestLocation!!.isEnabled = false
        txtDestPOE!!.isEnabled = false
        txtDestState!!.isEnabled = false
        txtDestZip!!.isEnabled = false

        txtOriginAddress!!.isEnabled = false
        txtOriginCity!!.isEnabled = false
        txtOriginCountry!!.isEnabled = false
        txtOriginLocation!!.isEnabled = false
        txtOriginPOE!!.isEnabled = false
        txtOriginState!!.isEnabled = false
        txtOriginZip!!.isEnabled = false

        jobStartDate!!.isEnabled = false
        jobEndDate!!.isEnabled = false
        jobReportingTime!!.isEnabled = false
        spinnerShipmentType!!.isEnabled = false

    }

    // Service type 7 locks the storage product spinner; any other type unlocks it.
    private fun freezStorageProductType(serviceType: Int) {
        spinnerStorageProductType!!.isEnabled = serviceType != 7
    }

    // Fills the survey spinners and the customer layout from the stored job, enquiry and customer records.
    private fun setSpinners() {
        // pos is reused by the storage product and status searches further down, each starting
        // from 0.
        var pos = 0
        // Storage mode is matched by exact text and frequency ignoring case. If nothing matches,
        // the spinner keeps its current position.
        var enquiryModeStr = Utils.getStorageModeStr(activity, mEnquiry!!.storage_mode)
        for (i in storageModes.indices) {
            if (storageModes[i] == enquiryModeStr) {
                spinnerStorageMode!!.setSelection(i)
                break
            }
        }
        var storageCategoryStr = Utils.getStorageGoodsCategoryStr(activity, mEnquiry!!.storageGoodsCategory)
        Utils.setValueInSpinner(storageCategoryStr, spinnerStorageGoodsCategory)
        enquiryModeStr = Utils.getStorageUnitStr(context, mJob!!.storageUnit)
        Utils.setValueInSpinner(enquiryModeStr, spinnerStorageUnit)
        enquiryModeStr = Utils.getStorageFrequencyStr(activity, mEnquiry!!.storage_frequency)
        for (i in storageFrequency.indices) {
            if (storageFrequency[i].equals(enquiryModeStr, ignoreCase = true)) {
                spinnerStorageFrequency!!.setSelection(i)
                break
            }
        }

        // A stored product type that is not in the list is appended and selected, so a value later
        // removed from the product table still shows. If the list is empty, nothing is appended or
        // selected.
        var product_type = mEnquiry!!.product_type
        var assigned = false
        if (productTypeList != null && productTypeList!!.size > 0) {
            for (i in 0 until productTypeList!!.size) {
                if (productTypeList!![i].equals(product_type, ignoreCase = true)) {
                    spinnerProductType.setSelection(i)
                    assigned = true
                    break
                }
            }
            if (!assigned && product_type != null) {
                productTypeList!!.add(product_type)
                productAdapter.notifyDataSetChanged()
                spinnerProductType.setSelection(productTypeList!!.size - 1)
            }
        }
        // Matching here is case-sensitive. When nothing matches, pos ends equal to the old size,
        // which is the index of the appended value; for [none, A, B] and a stored C, C is added at
        // 3 and position 3 is selected.
        product_type = mEnquiry!!.storage_Product_Type
        if (storgaeProductList != null && storgaeProductList!!.size > 0) {
            while (pos < storgaeProductList!!.size) {
                if (storgaeProductList!![pos].equals(product_type)) {
                    spinnerStorageProductType.setSelection(pos)
                    break
                }
                pos++
            }
            if (pos >= storgaeProductList!!.size && product_type != null) {
                storgaeProductList!!.add(product_type)
                storageProductAdapter.notifyDataSetChanged()
                spinnerStorageProductType.setSelection(pos)
            }
        }
        // Each selection here also fires the selection listener, so selecting the stored service
        // type redoes the service-specific layout, storage flag and job type adapter.
        val serviceTypeStr = Utils.getServiceStr(activity, mEnquiry!!.service_type)
        for (i in serviceTypeList.indices) {
            if (serviceTypeList[i].equals(serviceTypeStr, ignoreCase = true)) {
                spinnerServiceType!!.setSelection(i)
                break
            }
        }
        val goods_type = mEnquiry!!.goods_type
        assigned = false
        if (goodsTypeList != null && goodsTypeList!!.size > 0) {
            for (i in 0 until goodsTypeList!!.size) {
                if (goodsTypeList!![i] == goods_type) {
                    spinnerGoodsType!!.setSelection(i)
                    assigned = true
                    break
                }
            }
            if (!assigned && goods_type != null) {
                goodsTypeList!!.add(goods_type)
                goodsTypeAdapter.notifyDataSetChanged()
                spinnerGoodsType!!.setSelection(goodsTypeList!!.size - 1)
            }
        }
        // The status array is walked with a running position until its text matches the label of
        // the job's status.
        pos = 0
        val arr = resources.getStringArray(R.array.job_statuses)
        for (str in arr) {
            if (Utils.getStatusStr(activity, mJob!!.status).equals(str, ignoreCase = true)) {
                spinnerSurveyStatus!!.setSelection(pos)
                break
            }
            pos++
        }

        val jobTypeStr = Utils.getJobTypeStr(activity, mEnquiry!!.job_type)
        if (jobList != null) {
            for (i in jobList!!.indices) {
                if (jobList!!.get(i).equals(jobTypeStr, ignoreCase = true)) {
                    spinnerJobType.setSelection(i)
                    break
                }
            }
        }
        val job_direction = mEnquiry!!.job_direction
        if (jobDirectionList != null && jobDirectionList!!.size > 0) {
            for (i in jobDirectionList!!.indices) {
                if (jobDirectionList!![i].equals(job_direction, ignoreCase = true)) {
                    break
                }
            }
        }

        // Salutations are stored as spinner positions, so they are restored by index.
        spinnerAgentSalutation.setSelection(mAgent!!.salutaion)
        spinnerIndSalutation.setSelection(mCustomer!!.salutaion)
        spinnerCorpSalutation.setSelection(mCorporate!!.salutaion)
        val jobTransportModes = resources.getStringArray(R.array.transport_mode_types)
        val jobTransportModeStr = Utils.getTransportModeStr(activity, mJob!!.transport_mode)
        for (i in jobTransportModes.indices) {
            if (jobTransportModes[i].equals(jobTransportModeStr, ignoreCase = true)) {
                spinnerTransportMode.setSelection(i)
                break
            }
        }
        // A job that came from a survey or has a remote id keeps its job type and transport mode
        // fixed; other jobs may change both.
        if (mJob!!.surveyId > 0 || mJob!!.remoteId > 0) {
            spinnerJobType.setEnabled(false)
            spinnerTransportMode.setEnabled(false)
        } else {
            spinnerJobType.setEnabled(true)
            spinnerTransportMode.setEnabled(true)
        }

        // The enquiry type follows the linked parties in the order agent, corporate, customer. An
        // agent plus a corporation selects associate entry 1 and an agent plus a customer entry 2.
        // A corporation plus a customer shows the individual layout and ticks the associate
        // checkbox.
        if (mActivity!!.current_job_id > 0) {
            if (mCustomerMapping!!.agentId != -1L) {
                spinnerEnquiryType!!.setSelection(1)
            } else if (mCustomerMapping!!.corporationId != -1L) {
                spinnerEnquiryType!!.setSelection(2)
            } else if (mCustomerMapping!!.customerId != -1L) {
                spinnerEnquiryType!!.setSelection(0)
            }

            if (mCustomerMapping!!.agentId != -1L && mCustomerMapping!!.corporationId != -1L) {
                spinnerAssociateType!!.setSelection(1)
                showCorporateLayout(true)
            } else if (mCustomerMapping!!.agentId != -1L && mCustomerMapping!!.customerId != -1L) {
                spinnerAssociateType!!.setSelection(2)
                showIndividualLayout(true)
            }
            if (mCustomerMapping!!.corporationId != -1L && mCustomerMapping!!.customerId != -1L) {
                showIndividualLayout(true)
                cbAssociateAccount!!.isChecked = true
            }
        }
    }

    /**
     * Null or whitespace-only text is ignored, so a blank stored value never clears what the field
     * already shows.
     */
    private fun setText(tv: TextView?, str: String?) {
        if (str == null) return
        if (str.trim { it <= ' ' }.isNotEmpty())
            tv!!.text = str
    }

    /**
     * Returns the trimmed text, or null when the view is null.
     */
    private fun getText(tv: TextView?): String? {
        return tv?.text?.toString()?.trim { it <= ' ' }
    }

    /**
     * Negative numbers are skipped, so -1 leaves the field as it was while 0 shows "0".
     */
    private fun setText(et: EditText?, intArg: Int) {
        if (intArg >= 0)
            et!!.setText(intArg.toString() + "")
    }


    /**
     * The packing flag is refreshed from the job's enquiry when one is attached. A storage job
     * marks the duration label as required; otherwise the destination section is shown and mode 1
     * shows the product type row. The second check then hides the destination section and origin
     * entry for storage or packing jobs.
     */
    private fun setMandStorageAndMoveFields() {
        val layoutDestDetails = rootView!!.findViewById<CardView>(R.id.layoutDestDetails)
        val spnrCustomersProductType = rootView!!.findViewById<CardView>(R.id.spnrCustomersProductType)
        val layoutLiftRequired = rootView!!.findViewById<CardView>(R.id.layoutLiftRequired)
        val layoutOriginEntry = rootView!!.findViewById<LinearLayout>(R.id.layoutOriginPOE)
        if (mJob!!.jobEnquiry != null) {
            // service type 11 marks a packing services job
            isPackingServices = mJob!!.jobEnquiry!!.service_type == 11
        }
        if (SurveyActivity.isStorage) {
            lblStorageDuration!!.setTextColor(requiredColor)
        } else {
            layoutDestDetails.visibility = View.VISIBLE
            if (mode == 1) {
                lytCustproductType!!.visibility = View.VISIBLE
            }
        }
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
     * Remarks from the activity overwrite the job's values only when non-blank, so clearing a
     * remark in the activity keeps the old text. The multi-address type is copied from the
     * activity's job when set.
     */
    private fun createJob(): Job {

        if (mActivity != null) {
            val customerFeedback = mActivity!!.customerFeedback
            val surveyorRemarks = mActivity!!.surveyorRemarks

            if (customerFeedback != null && customerFeedback.trim { it <= ' ' }.isNotEmpty())

                mJob!!.customer_remarks = customerFeedback

            if (surveyorRemarks != null && surveyorRemarks.trim { it <= ' ' }.isNotEmpty())

                mJob!!.surveyor_feedback = surveyorRemarks
            if (mActivity!!.job?.multiAddressType != null)
                mJob!!.multiAddressType = mActivity!!.job!!.multiAddressType!!

        }

        val app = requireActivity().application as SurveyApp

        // The saved start and end dates are also stored as the minimum and maximum date
        // preferences.
        preferences!!.edit().putString("com.beldator.sa.survey.minDate", mJob!!.job_start_date).apply()
        preferences!!.edit().putString("com.beldator.sa.survey.maxDate", mJob!!.job_end_date).apply()
        // The job, enquiry and addresses are written first, and the customer mapping is then
        // written against the job that call returned.
        val updatedJob = app.mJobDataSource.createOrUpdateJob(mJob!!, mEnquiry!!, mOriginAddress!!, mDestinationAddress!!)
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(updatedJob!!, mCustomer, mCorporate, mAgent)
        return updatedJob
    }
    /**
     * Unlike createJob(), this also copies the exception remarks and logs the activity's remarks.
     */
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
        // Hidden parties get id -1. Because the checks run agent, corporate, individual, the last
        // visible one is passed on; with agent and individual visible the individual is passed,
        // and with only the agent visible the agent is.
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
        // After the mapping, the chosen party's info is updated together with both addresses and
        // the job type.
        app.mJobCustomerMappingDataSource.updateCustomerInfo(updatedJob, customer, mDestinationAddress, mOriginAddress, mEnquiry?.job_type)
        return updatedJob
    }

    // Validates the form and copies its values into the job, enquiry and address
    // records; returns false when a required field is missing.
    private fun setJobDetails(): Boolean {
        // Destination city and country are required unless the job is packing or storage, the
        // service is door to port export, or the multiple-delivery icon is visible. Each failed
        // check returns false without setting any error on the field.
        if (!isPackingServices && !spinnerServiceType!!.selectedItem.toString()
                .equals(getString(R.string.door_to_port_export), ignoreCase = true)
            && !SurveyActivity.isStorage && (multiDestImageView!!.visibility != View.VISIBLE)
            && (Utils.isEmpty(txtDestCity) || Utils.isEmpty(txtDestCountry))
        ) {
            return false
        }

        // Origin city and country are required unless the service is port to door or the
        // multiple-pickup icon is visible.
        if (!isPortToDoor && (multiOriginImageView!!.visibility != View.VISIBLE)
            && (Utils.isEmpty(txtOriginCity) || Utils.isEmpty(txtOriginCountry))
        ) {
            return false
        }

        // Status 1 cannot be saved without job remarks.
        if (Utils.getStatusInt(activity, spinnerSurveyStatus!!.selectedItem.toString()) == 1 &&
            Utils.isEmpty(edtJobRemarks)
        ) {
            return false
        }

        // In mode 0, any service other than local moving, storage or packing must have a shipment
        // type other than the select entry.
        if (!isLocalMove &&
            !SurveyActivity.isStorage
        ) {
            if (!spinnerServiceType!!.selectedItem.toString()
                    .equals(getString(R.string.packing_services))
            ) {
                if (spinnerShipmentType!!.selectedItem.toString().equals(getString(R.string.select)) &&
                    mode == 0
                ) {
                    return false
                }
            }
        }

        // The three detail setters run left to right and short-circuit, so a later one is not
        // called once an earlier one returns false. The form passes only when isStartDateMissing()
        // returns false.
        if (setIndividualDetails() && setCorporateDetails() && setAgentDetails() && !isStartDateMissing()) {
            if (SurveyActivity.isStorage) {
                if (Utils.isEmpty(storageDuration)) {
                    return false
                }
                if (storageStartDate!!.text.isNullOrBlank()) {
                    return false
                }
            }

            // Nothing is copied before all checks above have passed, so a rejected form leaves the
            // records unchanged except for what the party setters already wrote.
            mJob!!.surveyId = mActivity!!.get_current_survey_id()
            mJob!!.surveyTransportMode = mActivity!!.get_current_transport_mode()
            mJob!!.job_start_date = getText(jobStartDate)
            mJob!!.jobStringOrderId = getText(txtOrderID)
            // An empty packet field stores 0; any other text is read as an integer.
            mJob!!.jobArticleType = if (edtPacketNumber!!.text.toString() != "") Integer.parseInt(edtPacketNumber!!.text.toString()) else 0
            mJob!!.job_end_date = getText(jobEndDate)
            mJob!!.job_reporting_time = getText(jobReportingTime)
            mJob!!.incVehicleFlag = if (chkIncVehicle!!.isChecked) 1 else 0
            mJob!!.incPetFlag = if (chkIncPet!!.isChecked) 1 else 0
            mJob!!.isMilitary = if (chkIsMilitary!!.isChecked) 1 else 0
            mJob!!.militaryType = Utils.getMilitaryTypeInt(
                    activity,
                    spinnerMilitaryType!!.selectedItem.toString()
                )
            mEnquiry!!.move_date = getText(etdDate)
            mEnquiry!!.loading_date = getText(loadingDate)
            mEnquiry!!.arrival_date = getText(etaDate)
            mEnquiry!!.estDeliveryDate = getText(estDeliveryDate)
            mEnquiry!!.storage_start_date = getText(storageStartDate)
            mEnquiry!!.storage_frequency = Utils.getStorageFrequencyInt(
                    activity,
                    spinnerStorageFrequency!!.selectedItem.toString()
                )

            // A non-numeric duration such as "12a" prints a stack trace and leaves the enquiry's
            // previous duration in place; "12" stores 12. The form then does not pass.
            if (!Utils.isEmpty(storageDuration)) {
                try {
                    mEnquiry!!.storage_duration = Integer.parseInt(getText(storageDuration)!!)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    return false
                }
            }

            // Storage mode and goods category are always copied, but the storage unit only for
            // storage jobs.
            mEnquiry!!.storage_mode = Utils.getStorageModeInt(
                    activity,
                    spinnerStorageMode!!.selectedItem.toString()
                )
            if (SurveyActivity.isStorage) {
                mJob!!.storageUnit = Utils.getStorageUnitInt(
                        activity,
                        spinnerStorageUnit!!.selectedItem.toString()
                    )
            }

            mEnquiry!!.storageGoodsCategory = Utils.getStorageGoodsCategoryInt(
                    activity,
                    spinnerStorageGoodsCategory!!.selectedItem.toString()
                )

            mOriginAddress!!.setAddress(getText(txtOriginAddress))
            mOriginAddress!!.setLocation(getText(txtOriginLocation))
            mOriginAddress!!.setCity(getText(txtOriginCity))
            mOriginAddress!!.setState(getText(txtOriginState))
            mOriginAddress!!.setCountry(getText(txtOriginCountry))
            mOriginAddress!!.setZip(getText(txtOriginZip))
            mOriginAddress!!.setPoe(getText(txtOriginPOE))
            // A storage job stores empty address, location, city and country for the destination.
            // State, zip and port of entry are copied from the fields in either case.
            if (SurveyActivity.isStorage) {
                mDestinationAddress!!.setAddress("")
                mDestinationAddress!!.setLocation("")
                mDestinationAddress!!.setCity("")
                mDestinationAddress!!.setCountry("")
            } else {
                mDestinationAddress!!.setAddress(getText(txtDestAddress))
                mDestinationAddress!!.setLocation(getText(txtDestLocation))
                mDestinationAddress!!.setCity(getText(txtDestCity))
                mDestinationAddress!!.setCountry(getText(txtDestCountry))
            }
            mDestinationAddress!!.setState(getText(txtDestState))
            mDestinationAddress!!.setZip(getText(txtDestZip))
            mDestinationAddress!!.setPoe(getText(txtDestPOE))
            // The status label is lowercased before conversion here, unlike in the status check
            // above.
            mJob!!.status = Utils.getStatusInt(
                    activity,
                    (spinnerSurveyStatus!!.selectedItem as String).lowercase()
                )
            transport = Utils.getTransportModeInt(
                activity,
                spinnerTransportMode!!.selectedItem.toString()
            )
            mEnquiry!!.transport_type = transport!!
            mJob!!.jobRemarks = edtJobRemarks!!.text.toString()
            mJob!!.remarks_exception = edtJobRemarksException!!.text.toString()
            mJob!!.jobGrossPercentage = mActivity!!.grossVolume
            mJob!!.transportType = TransportType.fromConstant(transport!!)
            // The shipment type is looked up by the selected name within the job's transport type,
            // so the transport type must be set first, as on the line above.
            mJob!!.shipmentType = mApp!!.mShipmentDataSource.getShipmentRemoteId(
                    spinnerShipmentType!!.selectedItem.toString(),
                    mJob!!.transportType!!
                )

            // This needs the fragment's view to exist and to contain edtFerightDes as an
            // EditText.
            mJob!!.freightDescription = (view?.findViewById<View>(R.id.edtFerightDes) as EditText).text.toString()

            // The default volume unit preference, 3 when unset, is applied only when the stored
            // volume unit of the current job is null or empty.
            if (mActivity?.current_job_id != null && mApp!!.mJobDataSource.getVolumeUnit(mActivity!!.current_job_id).isEmptyOrNullString()) {
                mJob!!.volUnit = Utils.getVolUnitStr(
                        activity,
                        preferences!!.getInt(
                            "com.beldator.sa.survey.DefaultVolUnit",
                            3
                        )
                    )
            }

            // When the weight unit change preference is set, the job takes weight unit 3.
            if (preferences!!.getBoolean(
                    "com.beldator.sa.survey.IsWtUnitChange",
                    false
                )
            ) {
                mJob!!.wtUnit = Utils.getWtUnitStr(activity, 3)
            }

        } else {
            return false
        }

        return true
    }

    // Reads the entered details of individual, corporate and agent customers, creates or
    // updates the job, and refreshes the enabled state of the survey controls when the
    // screen resumes.
    private fun setIndividualDetails(): Boolean {
        /*
            Set Individual JobCustomer
         */
        if (isLayoutVisible(lytIndividual!!)) {
            // When the individual layout is hidden, this returns true and leaves mCustomer
            // untouched. Name and mobile are required. Email is optional, but a non-empty one must
            // pass Utils.isMultipleEmailValid, and a failure sets an error on the email field.
            if (Utils.isEmpty(txtIndvdlName)
                    || Utils.isEmpty(txtIndvdlMobile)) {

                Log.i("CUSTOMERINFO_indvdl", "false")
                return false
            }
            if (!Utils.isEmpty(txtIndvdlEmail)) {
                val email= txtIndvdlEmail!!.text.toString()
                if (!Utils.isMultipleEmailValid(email)) {
                    txtIndvdlEmail?.error = getString(R.string.email_error_msg)
                    return false
                }
            }

            // An id of 0 marks the visible party. updateJob() sets hidden parties to -1.
            mCustomer!!.id = 0
            mCustomer!!.accountType = AccountType.INDIVIDUAL
            mCustomer!!.name = getText(txtIndvdlName)
            txtIndvdlName!!.dismissDropDown()
            mCustomer!!.email = getText(txtIndvdlEmail)
            mCustomer!!.mobileNumber = getText(txtIndvdlMobile)
            mCustomer!!.company = getText(txtIndvdlCompany)
            mCustomer!!.middleName = txtIndvdlMiddelName!!.text?.toString()
            mCustomer!!.lastName = txtIndvdlLastNAme!!.text?.toString()
            // While the label still shows the placeholder code string, the stored country code is
            // kept. Otherwise "XY +12" gives countryCodename "XY" and countryCode "+12".
            if (lblIndvdlMobileCode!!.text.toString().equals(getString(R.string.code), ignoreCase = true).not()) {
                val countryInfo = lblIndvdlMobileCode!!.text.toString().split(" ")
                mCustomer!!.countryCode = countryInfo[1].trim { it <= ' ' }
                mCustomer!!.countryCodename = countryInfo[0].trim { it <= ' ' }
            }
            // A new address record holding only the address text replaces the party's address each
            // time the form is saved.
            val address = JobAddress()
            address.address = getText(txtIndvdlAddress)
            mCustomer!!.address = address
        }
        Log.i("CUSTOMERINFO_indvdl", "TRUE")
        return true
    }

    private fun setCorporateDetails(): Boolean {
        /*
            Set Corporate JobCustomer
         */
        if (isLayoutVisible(lytCorporate!!)) {
            // Name, contact person and mobile are required. Email is optional here: an invalid
            // text fails only when the field is not empty.
            if (Utils.isEmpty(txtCorprtName)
                    || Utils.isEmpty(txtCorprtContactPerson)
                    || Utils.isEmpty(txtCorprtMobile)) {

                Log.i("CUSTOMERINFO_corp", "false")
                return false
            }
            val email= txtCorprtEmail!!.text.toString()
            if (!Utils.isMultipleEmailValid(email) && !Utils.isEmpty(txtCorprtEmail)) {
                txtCorprtEmail!!.error = getString(R.string.email_error_msg)
                return false
            }

            mCorporate!!.id = 0
            mCorporate!!.accountType = AccountType.CORPORATE
            mCorporate!!.name = getText(txtCorprtName)
            Log.d("CORPORATE", getText(txtCorprtName).toString())
            mCorporate!!.email = getText(txtCorprtEmail)
            mCorporate!!.mobileNumber = getText(txtCorprtMobile)
            mCorporate!!.contactPerson = getText(txtCorprtContactPerson)
            val address = JobAddress()
            address.address = getText(txtCorprtAddress)
            mCorporate!!.address = address
        }
        Log.i("CUSTOMERINFO_corp", "TRUE")
        return true
    }

    /**
     * Service type 12 hides the start date layout, so the date is not required there; every other
     * type needs a non-empty start date.
     */
    private fun isStartDateMissing(): Boolean {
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
            // Name and contact person are required. Unlike the other parties, the email is
            // required and must pass the multiple-email check, while the mobile is optional.
            if (Utils.isEmpty(txtAgntName)
                    || Utils.isEmpty(txtAgntContactPerson)) {
                Log.i("CUSTOMERINFO_agnt", "false")
                return false
            }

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
            mAgent!!.name = getText(txtAgntName)
            Log.d("AGENT", getText(txtAgntName).toString())
            mAgent!!.email = getText(txtAgntEmail)
            mAgent!!.mobileNumber = getText(txtAgntMobile)
            mAgent!!.contactPerson = getText(txtAgntContactPerson)
            val address = JobAddress()
            address.address = getText(txtAgntAddress)
            mAgent!!.address = address
        }
        Log.i("CUSTOMERINFO_agnt", "TRUE")
        return true
    }

    /**
     * Returns null after showing a failure message when validation fails. On success, the job date
     * is set to today in day/month/year form before saving.
     */
    fun create(): Job? {
        if (setJobDetails()) {
            Log.d("SETSURVEY", "TRUE")

            val now = Calendar.getInstance()
            val year = now.get(Calendar.YEAR)
            val mnth = now.get(Calendar.MONTH)
            val day = now.get(Calendar.DAY_OF_MONTH)
            mJob!!.job_date = day.toString() + "/" + (mnth + 1) + "/" + year
            val job = createJob()
            val job_id=job.id
            // Signature files named after the new job id are deleted, so no signature file left
            // under the same id appears for the new job; an IOException from the deletion is
            // ignored.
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
            if (activity != null) Utils.showMsg(requireActivity(), R.string.create_failed_toast, 2000)
        }
        return null
    }

    /**
     * For an id of -1 the current mJob is validated and saved as it is; otherwise the job is first
     * reloaded from storage and the form values are copied into the reloaded record.
     */
    fun update(job_id: Long): Job? {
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

    /**
     * Date buttons are locked for a job with a remote id, and also once any manpower, equipment or
     * vehicle allocation row exists. For example, one manpower row locks both dates even without a
     * remote id.
     */
    override fun onResume() {
        super.onResume()
        if (mApp != null && mJob != null) {
            val arrManpower = mApp!!.mManPowerDataSource.getAllManpower(mJob!!.id)
            val arrEquip = mApp!!.mEquipmentDataSource.getAllEquipment(mJob!!.id)
            val arrAlocateVehicle = mApp!!.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(mJob!!.id)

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

            // For a job with no remote id, transport mode and goods type stay editable only while
            // the job has no packets.
            if (mJob!!.remoteId <= 0) {
                val isPackageExists = mApp!!.mPacketDataSource.isJobContainsAnyPacket(mActivity!!.current_job_id)
                spinnerTransportMode!!.isEnabled = isPackageExists.not()
                spinnerGoodsType!!.isEnabled = isPackageExists.not()
            }
        }

        updateCustomerDetails()
    }

    /**
     * Marks the parties for reload on the next updateCustomerDetails(), which onResume calls.
     */
    fun setDataChanged() {
        dataChanged = true
    }

    /**
     * Each party is replaced and redrawn only when the reloaded mapping holds it, so a party
     * missing from storage keeps its current form values.
     */
    fun updateCustomerDetails() {
        try {
            if (dataChanged) {
                mJob = mApp!!.mJobDataSource.getJob(mActivity!!.current_job_id)

                val customer = mJob!!.jobCustomerMapping!!.customer
                if (customer != null) {
                    mCustomer = customer
                    populateIndividualLayout(customer)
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
            dataChanged = true
        }
    }

    /**
     * Rebuilds every list-backed spinner from the data sources and ends in setSpinners(), so it
     * needs the job records to exist.
     */
    private fun refresh() {
        goodsTypeList!!.clear()
        val app = requireActivity().application as SurveyApp
        val goodsTypeList = app.mGoodsTypeDataSource.getAllGoodsTypes()
        // Only the insert call depends on this condition; the loop below runs in every case. Goods
        // types named none are left out of the list.
        if (mode == 0 && goodsTypeList.size <=0)
            app.mGoodsTypeDataSource.insertDataIfEmpty()
            for (item in goodsTypeList) {
                Log.d("G TYPE", "${item.goodsType}")
                if (item.goodsType != null) {
                    if(!item.goodsType!!.equals(getString(R.string.none), true)){
                        this.goodsTypeList!!.add(item.goodsType!!)
                    }
                }
            }
            goodsTypeAdapter!!.notifyDataSetChanged()

        jobDirectionList!!.clear()
        // Mode 0 loads task types for the selected job type; other modes load all task types.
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
        val storageList = app.mProductDataSource.getStorageProducts()
        // The none entry goes first, ahead of the stored products.
        storgaeProductList!!.add(getString(R.string.none))
            for (item in storageList) {
                if (item.productName != null) {
                    storgaeProductList!!.add(item.productName!!)
                }
            }
            storageProductAdapter!!.notifyDataSetChanged()

        // Only the "none" entry is present: toggle the storage section
        if(storgaeProductList!!.size ==1 && mode == 1){
            // performClick runs the storage toggle's listener. Its flag starts as expanded, so the
            // first refresh after init collapses the storage section.
            btnExpandCollapseStorage!!.performClick()
        }

        // Lists are refilled before the stored values are selected, so appended stored values end
        // up at the end of the fresh lists.
        setSpinners()

    }


    /**
     * Only View.VISIBLE counts; INVISIBLE and GONE both count as hidden. Which parties are saved
     * depends on this check.
     */
    private fun isLayoutVisible(v: View): Boolean {
        return v.visibility == View.VISIBLE
    }


    /**
     * The casts pick the String overload of setText, so null or blank values leave the fields
     * unchanged. The address record must be non-null.
     */
    private fun populateIndividualLayout(customer: JobCustomer) {
        setText(txtIndvdlName as TextView, customer.name)
        setText(txtIndvdlMobile as TextView, customer.mobileNumber)
        setText(txtIndvdlEmail as TextView, customer.email)
        setText(txtIndvdlAddress as TextView, customer.address!!.address)
        setText(txtIndvdlCompany as TextView, customer.company)

        setText(txtIndvdlMiddelName as TextView, customer.middleName)
        setText(txtIndvdlLastNAme as TextView, customer.lastName)

        // With a country code, the label shows "<name code> <dial code>"; without one it shows the
        // placeholder code string.
        lblIndvdlMobileCode!!.text = if (customer.countryCode != null) customer.countryCodename + " " + customer.countryCode else getString(R.string.code)
        if(customer.countryCode == null)
            lblIndvdlMobileCode!!.text = getString(R.string.code)
    }

    /**
     * Closes the suggestion list that setting the name opens. The address record must be non-null.
     */
    private fun populateCorporateLayout(customer: JobCustomer) {
        Log.d("CORPORATE", "${customer.name}")
        setText(txtCorprtName as TextView, customer.name)
        txtCorprtName!!.dismissDropDown()
        setText(txtCorprtMobile as TextView, customer.mobileNumber)
        setText(txtCorprtEmail as TextView, customer.email)
        setText(txtCorprtAddress as TextView, customer.address!!.address)
        setText(txtCorprtContactPerson as TextView, customer.contactPerson)
    }

    private fun populateAgentLayout(customer: JobCustomer) {
        Log.d("AGENT", "${customer.name}")
        setText(txtAgntName as TextView, customer.name)
        txtAgntName!!.dismissDropDown()
        setText(txtAgntMobile as TextView, customer.mobileNumber)
        setText(txtAgntEmail as TextView, customer.email)
        setText(txtAgntAddress as TextView, customer.address!!.address)
        setText(txtAgntContactPerson as TextView, customer.contactPerson)
    }

    /**
     * Showing the layout also sets the company label: hidden while the military box is ticked,
     * visible otherwise. Hiding the layout leaves the label as it was.
     */
    private fun showIndividualLayout(show: Boolean) {
        lytIndividual!!.visibility = if (show) View.VISIBLE else View.GONE
        if (show)
            indCompany!!.visibility = if (chkIsMilitary!!.isChecked) View.GONE else View.VISIBLE
    }

    private fun showAgentLayout(show: Boolean) {
        lytAgent!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showCorporateLayout(show: Boolean) {
        lytCorporate!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows the survey id row and the job's string id; mJob must hold a non-null jobStringId.
     */
    private fun setStringJobId() {
        lytSurveyId!!.visibility = View.VISIBLE
        txtSurveyId!!.text = mJob!!.jobStringId!! + ""
    }

    /**
     * The host must be a SurveyActivity, or the cast throws. The application is taken from the
     * activity here, before the view exists.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        mActivity = activity as SurveyActivity
        mApp = mActivity!!.application as SurveyApp
        Log.d("CUST INFO FRAG", "ATTACHED")
    }

    /**
     * Job type 8 selects multiple pickups (stored type 1), 9 selects multiple deliveries (type 2),
     * and any other value clears the type to -1 and expands both address sections. A null type
     * changes nothing.
     */
    fun setMultiAddressVisivility(type: Int?) {
        if (type != null) {
            if (type == 8) {
                lytmultidelivery!!.visibility = View.GONE
                lytmultipickup!!.visibility = View.VISIBLE
                multiOriginImageView!!.visibility = View.VISIBLE
                setVisibilityDestMand(true)
                multiDestImageView!!.visibility = View.GONE
                mApp!!.mJobDataSource.setMultiAddressType(1, mActivity!!.current_job_id)
                mActivity!!.job?.multiAddressType = 1
            } else if (type == 9) {
                lytmultidelivery!!.visibility = View.VISIBLE
                lytmultipickup!!.visibility = View.GONE
                multiDestImageView!!.visibility = View.VISIBLE
                setVisibilityOriginMand(true)
                multiOriginImageView!!.visibility = View.GONE

                mApp!!.mJobDataSource.setMultiAddressType(2, mActivity!!.current_job_id)
                mActivity!!.job?.multiAddressType = 2
            } else {
                lytmultidelivery!!.visibility = View.GONE
                lytmultipickup!!.visibility = View.GONE
                multiOriginImageView!!.visibility = View.GONE
                multiDestImageView!!.visibility = View.GONE
                setVisibilityOriginMand(true)
                setVisibilityDestMand(true)
                mApp!!.mJobDataSource.setMultiAddressType(-1, mActivity!!.current_job_id)
                mActivity!!.job?.multiAddressType = -1
            }
        }
    }

    /**
     * The shipment adapter is replaced for each transport mode, so shipment names depend on the
     * mode. For example, transport 3 lists only ship shipment types.
     */
    private fun setShipmentSpinner() {
        currTransportMode = when {
            (transport != null && transport == 2) -> {
                TransportType.AIR
            }
            (transport != null && transport == 3) -> {
                TransportType.SHIP
            }
            (transport != null && transport == 4) -> {
                TransportType.RAIL
            }
            (transport != null && transport == 0) -> {
                TransportType.STORAGE
            }
            else -> {
                TransportType.ROAD
            }
        }

        val dataList = mApp!!.mShipmentDataSource.getShipmentTypeAccordingToTransportMode(currTransportMode.value)

        shipmentAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, dataList)
        spinnerShipmentType!!.adapter = shipmentAdapter


        // The stored shipment name is read before the new selection is set.
        val shipmentName = mApp!!.mShipmentDataSource.getShipmentName(mJob!!.shipmentType)

        // Only saved jobs restore a shipment. A survey-linked job in mode 0 whose survey is LCL
        // selects the LCL entry; otherwise the name is looked up, also by transport mode for jobs
        // without a survey.
        if (mActivity!!.current_job_id > -1) {
            if (mJob!!.surveyId > 0 && mode == 0) {
                val survey = mJob!!.survey
                if (survey != null && survey.isSeaLCL == 1) {
                    Utils.setValueInSpinner(getString(R.string.lcl), spinnerShipmentType!!)
                } else {
                    Utils.setValueInSpinner(shipmentName, spinnerShipmentType!!)
                }
            } else {
                Utils.setValueInSpinner(mApp!!.mShipmentDataSource.getShipmentName(mJob!!.shipmentType, currTransportMode.value), spinnerShipmentType!!)
            }
        }

    }


    /**
     * The storage flag on SurveyActivity is shared beyond this fragment. It becomes true when
     * either the transport or the service label reads storage; an exception leaves it unchanged,
     * and the mandatory fields are updated in every case.
     */
    private fun setStorageFlag() {

        try {

            SurveyActivity.isStorage = (
              spinnerTransportMode!!.selectedItem.toString().equals(getString(R.string.storage), true) ||
              spinnerServiceType!!.selectedItem.toString().equals(getString(R.string.storage), true))

        } catch (ex: Exception) {

        }

        setMandStorageAndMoveFields()
    }


    // Keys: 0 address, 1 city, 2 state, 3 country, 4 zip, 5 latitude, 6 longitude
    private fun setLocationDetail(fields: HashMap<Int, String>) {

        // The map has the keys listed above. Address, zip and coordinates are written only when
        // the matching address field has focus, so a city suggestion fills only city, state and
        // country. The city cursor is moved to the end of the text.
        if (isOriginLocationEditing) {
            if (txtOriginAddress!!.hasFocus()) {
                txtOriginAddress!!.setText(fields[0])
                txtOriginAddress!!.dismissDropDown()
                txtOriginZip!!.setText(fields[4])
                mOriginAddress!!.latitude = fields[5]!!.toFloat()
                mOriginAddress!!.longitude = fields[6]!!.toFloat()
            }
            txtOriginCity!!.setText(fields[1])
            txtOriginCity!!.setSelection(txtOriginCity!!.text.length)
            txtOriginCity!!.dismissDropDown()
            txtOriginState!!.setText(fields[2])
            txtOriginCountry!!.setText(fields[3])
        } else {
            if (txtDestAddress!!.hasFocus()) {
                txtDestAddress!!.setText(fields[0])
                txtDestAddress!!.dismissDropDown()
                txtDestZip!!.setText(fields[4])
                mDestinationAddress!!.latitude = fields[5]!!.toFloat()
                mDestinationAddress!!.longitude = fields[6]!!.toFloat()
            }
            txtDestCity!!.setText(fields[1])
            txtDestCity!!.setSelection(txtDestCity!!.text.length)
            txtDestCity!!.dismissDropDown()
            txtDestState!!.setText(fields[2])
            txtDestCountry!!.setText(fields[3])
        }
        Utils.hideSoftKeyboard(activity)
    }


    /**
     * Only coordinates of addresses reached through mJob's enquiry are zeroed. A job without an
     * enquiry changes nothing.
     */
    private fun resetLatLng(isOrigin: Boolean) {

        if (mJob!!.jobEnquiry != null && mJob!!.jobEnquiry != null) {

            if (isOrigin) {
                if (mJob!!.jobEnquiry!!.originAddress != null) {
                    mJob!!.jobEnquiry!!.originAddress!!.longitude = 0f
                    mJob!!.jobEnquiry!!.originAddress!!.latitude = 0f
                }
            } else {
                if (mJob!!.jobEnquiry!!.destAddress != null) {
                    mJob!!.jobEnquiry!!.destAddress!!.longitude = 0f
                    mJob!!.jobEnquiry!!.destAddress!!.latitude = 0f
                }
            }
        }
    }

	
    /**
     * The military section is hidden only for an agent enquiry with no associate; every other
     * combination shows it. For example, an agent with a corporate associate shows it.
     */
    private fun setMilitaryVisibility() {
        lytMilitary!!.visibility = if (spinnerEnquiryType!!.selectedItem.toString().equals(getString(R.string.agent), true)) (
            if (spinnerAssociateType!!.selectedItem.toString().equals(getString(R.string.none), true))
                View.GONE
            else
                View.VISIBLE
        ) else View.VISIBLE
    }

	
    /**
     * Maps GONE to VISIBLE and any other value, VISIBLE or INVISIBLE, to GONE.
     */
    private fun not(i: Int): Int {
        return if (View.GONE == i) View.VISIBLE else View.GONE
    }


    /**
     * A focused corporate name gets the place's name, phone and address. In every other case,
     * including when no field has focus, the agent fields are filled.
     */
    private fun setCorporateDetail(place: Place) {
        if (txtCorprtName!!.isFocused) {
            txtCorprtName!!.setText(place.name)
            txtCorprtName!!.dismissDropDown()
            txtCorprtMobile!!.setText(place.phoneNumber)
            txtCorprtAddress!!.setText(place.address)

        } else {
            txtAgntName!!.setText(place.name)
            txtAgntName!!.dismissDropDown()
            txtAgntMobile!!.setText(place.phoneNumber)
            txtAgntAddress!!.setText(place.address)
        }
        Utils.hideSoftKeyboard(activity)
    }



    /**
     * Focus gained on an address field clears the stored coordinates for that side; losing focus
     * keeps the ones a picked suggestion just filled. isOrigin picks origin or destination.
     */
    private inner class AddressFocusListener(private val isOrigin: Boolean) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) resetLatLng(isOrigin)
        }
    }

    /**
     * One instance handles every spinner in init(), telling them apart by view id, and also
     * handles the military checkbox.
     */
    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

        override fun onItemSelected(parent: AdapterView<*>, itemView: View?, pos: Int, id: Long) {

            when (parent.id) {
                // The goods type is stored in the enquiry and passed to the activity.
                R.id.spinnerGoodsType -> {
                    mEnquiry!!.goods_type = parent.getItemAtPosition(pos).toString()
                    spinnerGoodsType!!.setSelection(pos)
                    (activity as SurveyActivity).goodsTypeChanged(parent.getItemAtPosition(pos).toString())
                    parent.getItemAtPosition(pos).toString()
                }
                // The job type goes to both the activity and the enquiry, then drives the
                // multi-address layout, menu visibility and storage flag. In mode 0 the direction
                // list is refilled for the new job type.
                R.id.spinnerJobType -> {
                    (activity as SurveyActivity).jobType = Utils.getJobTypeInt(activity as Context?, spinnerJobType!!.selectedItem.toString())
                    mEnquiry!!.job_type = (activity as SurveyActivity).jobType
                    setMultiAddressVisivility(mEnquiry!!.job_type)
                    mActivity!!.setSynchMenuVisi(if (mJob != null) mJob!!.status else 3)
                    setStorageFlag()
                    mActivity!!.initMenuItems()
                    if (mode == 0) {
                        jobDirectionList!!.clear()
                        for (type in mApp!!.mJobTaskTypeDataSource.getAllJobTaskTypeAccToJobType(spinnerJobType!!.selectedItem.toString())) {
                            if (type.value != null)
                                jobDirectionList!!.add(type.value!!)
                        }
                        jobDirectionTypeAdapter!!.notifyDataSetChanged()
                    }
                }
                // This branch rebuilds the layout for the chosen service type. It is also reached
                // when setSpinners() or the product listener selects a service type.
                R.id.spinnerServiceType -> {

                    servType = Utils.getServicesInt(activity as Context?, parent.getItemAtPosition(pos).toString())


                    // Local moves mark the shipment and job type labels as optional; any other
                    // service marks them as required.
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
                    mEnquiry!!.service_type = servType

                    // The full job type list is restored first, and service type 6 then replaces
                    // it with the shortened list.
                    setJobTypeAdapter(true)
                    // storage service
                    if (servType == 7) {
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
                        if (mActivity!!.current_job_id == -1L) {
                            // outer-package volume units fall back to their base unit
                            var storage_type = preferences!!.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
                            // Default volume unit 13 maps to 3 and 16 maps to 4; 3 and 4 stay the
                            // same, and any other value, such as 5, passes through unchanged.
                            if (storage_type == 3 || storage_type == 13) {
                                storage_type = 3
                            }
                            storage_type = if (storage_type == 4 || storage_type == 16) 4 else storage_type
                            Utils.setValueInSpinner(Utils.getStorageUnitStr(context, storage_type), spinnerStorageUnit!!)
                        }
                    } else if(servType==12) {  // freight forwarding
                        // This branch shows the packet count and freight description, hides dates,
                        // job type and reporting time, and renames the move section header.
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
                        // Service type 6 uses the job type list without origin and destination
                        // entries and with a select entry first.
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
                        // Port to door only changes the origin label colours; the sections stay as
                        // the previous service left them.
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_city)!!.setTextColor(textColor)
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_country)!!.setTextColor(textColor)
                    }
                    else {

                        // Any other service restores the default layout: move details, job type,
                        // dates and shipment type visible, storage and freight controls hidden.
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
                    // The storage flag is updated before the packing and port-to-door flags below
                    // are reassigned.
                    setStorageFlag()
                    isPackingServices = servType == 11
                    isPortToDoor = servType == 8
                }
                // The product's service type is sent to the activity and then selected in the
                // service spinner, which runs the service branch again.
                R.id.spinnerProductType -> {
                    val selectedProductType = parent.getItemAtPosition(pos).toString()
                    val serviceType = mApp!!.mProductDataSource.getServiceType(selectedProductType)!!
                    (activity as SurveyActivity).serviceTypeChanged(serviceType.serviceType)
                    val productServiceType = serviceType.serviceType
                    mEnquiry!!.product_type = selectedProductType
                    // Every standalone lowercase word "to" is capitalised to match the adapter
                    // labels. For example, "Port to Door" becomes "Port To Door".
                    val serviceTypeStr = mApp!!.mServiceTypeDataSource.getServiceTypeValue(productServiceType)!!.replace(" to "," To ")
                    // If the adjusted label is not in the adapter, getPosition gives -1.
                    spinnerServiceType!!.setSelection(serviceTypeAdapter!!.getPosition(serviceTypeStr))

                    isPortToDoor = productServiceType == 8
                    if (isPortToDoor) {
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_city)!!.setTextColor(textColor)
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_country)!!.setTextColor(textColor)
                    } else {
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_city)!!.setTextColor(requiredColor)
                        view?.findViewById<AppCompatTextView>(R.id.txt_orign_country)!!.setTextColor(requiredColor)
                    }
                }
                // The selected shipment name is converted into a remote id for the current
                // transport mode.
                R.id.spinnerShipmentType -> {
                    if (parent.getSelectedItem() != null) {
                        val shipmentType = parent.getSelectedItem().toString()
                        mJob!!.shipmentType = mApp!!.mShipmentDataSource.getShipmentRemoteId(shipmentType, currTransportMode)
                    }
                    shipmentAdapter.notifyDataSetChanged()
                }
                // The transport number goes to the activity, the enquiry and the job. The shipment
                // spinner is then rebuilt for the new mode.
                R.id.spinnerTransportMode -> {

                    transport = Utils.getTransportModeInt(activity as Context?, spinnerTransportMode!!.selectedItem.toString())
                    (activity as SurveyActivity)._current_transport_mode = transport!!
                    mEnquiry!!.transport_type = transport!!
                    mJob!!.transport_mode = transport!!
                    setStorageFlag()
                    setShipmentSpinner()
                }
                // An agent enquiry shows only the agent layout; its associate type brings back the
                // others. A corporate enquiry shows the individual layout only while the associate
                // checkbox is ticked. An individual enquiry shows the company field.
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
                // Associate types act only while the agent layout is visible. None hides both
                // other layouts, corporate behaves like a corporate enquiry, and customer shows
                // the individual layout with its company field.
                R.id.spinnerAssociateType -> {
                    val associateType = parent.getItemAtPosition(pos).toString()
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
                // The position is stored as the salutation number, which setSpinners() later
                // selects by index.
                R.id.spinnerIndividualSalutation -> mCustomer!!.salutaion = pos
                R.id.spinnerCorporateSalutation -> mCorporate!!.salutaion = pos
                R.id.spinnerAgentSalutation -> mAgent!!.salutaion = pos
                // Status 1 marks the remarks label as required, matching the check in
                // setJobDetails(). Other statuses use dark gray.
                R.id.spinnerSurveyStatus -> {
                    val status = Utils.getStatusInt(activity as Context?, parent.getItemAtPosition(pos).toString())
                    mJob!!.status = status
                    mActivity!!.setSynchMenuVisi(status)
                    if(status == 1) {
                        if(txtJobRemarks!=null) {
                            txtJobRemarks!!.setTextColor(requiredColor)
                        }
                    } else {
                        if(txtJobRemarks!=null)
                            txtJobRemarks!!.setTextColor(resources.getColor(R.color.dark_gray))
                    }
                }
                // Frequency and mode are converted from labels to numbers as soon as they are
                // selected.
                R.id.spinnerStorageFrequency -> mEnquiry!!.storage_frequency = Utils.getStorageFrequencyInt(activity as Context?, parent.getItemAtPosition(pos).toString())
                R.id.spinnerStorageProductType -> {
                    val items = parent.getItemAtPosition(pos).toString()
                    mEnquiry!!.storage_Product_Type = items!!
                    if(items.equals(getString(R.string.none),ignoreCase = true)) {
                        lblStorageDuration!!.setTextColor(requiredColor)
                    } else {
                        lblStorageDuration!!.setTextColor(requiredColor)
                    }
                }
                R.id.spinnerStorageMode -> mEnquiry!!.storage_mode = Utils.getStorageModeInt(activity as Context?, parent.getItemAtPosition(pos).toString())
            }
        }

        /**
         * Ticking shows the military type row. While the individual layout is visible, ticking
         * also hides the company label and unticking shows it.
         */
        override fun onCheckedChanged(checkBox: CompoundButton, isChecked: Boolean) {
            if (lytMilitaryType != null) lytMilitaryType!!.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (lytIndividual!!.visibility == View.VISIBLE) {
                indCompany!!.visibility = if (isChecked) View.GONE else View.VISIBLE
            }
        }

        /**
         * When a spinner loses its selection, the stored values are kept.
         */
        override fun onNothingSelected(arg0: AdapterView<*>) {}
    }
}
