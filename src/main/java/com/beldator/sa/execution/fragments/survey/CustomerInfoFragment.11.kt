package com.beldator.sa.execution.fragments.survey

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.gms.location.places.Place
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.TransportType
import com.beldator.sa.execution.utils.Utils
import java.util.HashMap

class CustomerInfoFragment : androidx.fragment.app.Fragment() {


    private var mApp: SurveyApp? = null
    private var mActivity: SurveyActivity? = null
    private var mJob: Job? = null


    private var spinnerAssociateType: Spinner? = null
    private var spinnerShipmentType: Spinner? = null

    private var transport: Int? = null
    private lateinit var shipmentAdapter: ArrayAdapter<String>


    private var spinnerServiceType: Spinner? = null
    private var spinnerEnquiryType: Spinner? = null
    private var spinnerTransportMode: Spinner? = null



    private var isOriginLocationEditing: Boolean = false

    private var mOriginAddress: JobAddress? = null
    private var mDestinationAddress: JobAddress? = null

    private var txtOriginAddress: AutoCompleteTextView? = null
    private var txtOriginCity: AutoCompleteTextView? = null
    private var txtOriginCountry: AutoCompleteTextView? = null
    private var txtOriginState: EditText? = null
    private var txtOriginZip: EditText? = null

    private var txtDestAddress: AutoCompleteTextView? = null
    private var txtDestCity: AutoCompleteTextView? = null
    private var txtDestCountry: AutoCompleteTextView? = null
    private var txtDestState: EditText? = null
    private var txtDestZip: EditText? = null


    private var txtCorprtName: AutoCompleteTextView? = null
    private var txtAgntName: AutoCompleteTextView? = null
    private var txtCorprtMobile: EditText? = null
    private var txtAgntMobile: EditText? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtAgntAddress: AutoCompleteTextView? = null

    private var mode: Int = 0

    private var lytMilitary: LinearLayout? = null



    private var currTransportMode: TransportType = TransportType.ROAD

    private fun setShipmentSpinner() {
        // Transport codes map as 2 to AIR, 3 to SHIP, 4 to RAIL and 0 to STORAGE. A null or any
        // other code falls back to ROAD.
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

        // A new adapter is built on every call, so any earlier selection is lost. Only the
        // branches below pick an item again.
        shipmentAdapter = ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, dataList)
        spinnerShipmentType!!.adapter = shipmentAdapter


        val shipmentName = mApp!!.mShipmentDataSource.getShipmentName(mJob!!.shipmentType)

        // A job id of -1 or lower leaves the spinner on its first entry.
        if (mActivity!!.current_job_id > -1) {
            // Saved surveys in mode 0 show LCL when the survey is flagged sea LCL. Otherwise they
            // look up the name without the transport mode. All other cases look it up filtered by
            // the current mode.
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


    private fun setStorageFlag() {

        try {

            // Both checks ignore case. If either spinner has no selection, the exception is
            // swallowed and isStorage keeps its earlier value. Mandatory fields are still
            // refreshed below.
            SurveyActivity.isStorage = (
              spinnerTransportMode!!.selectedItem.toString().equals(getString(R.string.storage), true) ||
              spinnerServiceType!!.selectedItem.toString().equals(getString(R.string.storage), true))

        } catch (ex: Exception) {

        }

        setMandStorageAndMoveFields()
    }



    private inner class CustomOnItemSelectedListener :
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    }


    // Keys: 0 address, 1 city, 2 state, 3 country, 4 zip, 5 latitude, 6 longitude
    private fun setLocationDetail(fields: HashMap<Int, String>) {

        // Address, zip and coordinates are written only while the address box has focus. City,
        // state and country are written on every call. Missing entries 5 or 6 throw, and so do
        // non-numeric ones.
        if (isOriginLocationEditing) {
            if (txtOriginAddress!!.hasFocus()) {
                txtOriginAddress!!.setText(fields[0])
                txtOriginAddress!!.dismissDropDown()
                txtOriginZip!!.setText(fields[4])
                mOriginAddress!!.latitude = fields[5]!!.toDouble()
                mOriginAddress!!.longitude = fields[6]!!.toDouble()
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
                mDestinationAddress!!.latitude = fields[5]!!.toDouble()
                mDestinationAddress!!.longitude = fields[6]!!.toDouble()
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
     * Zeroes the coordinates on the enquiry's address. It does nothing when the enquiry or that
     * address is null.
     */
    private fun resetLatLng(isOrigin: Boolean) {

        if (mJob!!.jobEnquiry != null && mJob!!.jobEnquiry != null) {

            if (isOrigin) {
                if (mJob!!.jobEnquiry!!.originAddress != null) {
                    mJob!!.jobEnquiry!!.originAddress!!.longitude = 0.0
                    mJob!!.jobEnquiry!!.originAddress!!.latitude = 0.0
                }
            } else {
                if (mJob!!.jobEnquiry!!.destAddress != null) {
                    mJob!!.jobEnquiry!!.destAddress!!.longitude = 0.0
                    mJob!!.jobEnquiry!!.destAddress!!.latitude = 0.0
                }
            }
        }
    }

	
    private fun setMilitaryVisibility() {
        // The layout is hidden only for an agent enquiry whose associate type is none, with both
        // compared ignoring case. Every other combination shows it.
        lytMilitary!!.visibility = if (spinnerEnquiryType!!.selectedItem.toString().equals(getString(R.string.agent), true)) (
            if (spinnerAssociateType!!.selectedItem.toString().equals(getString(R.string.none), true))
                View.GONE
            else
                View.VISIBLE
        ) else View.VISIBLE
    }

	
    /**
     * GONE becomes VISIBLE, and anything else, including INVISIBLE, becomes GONE.
     */
    private fun not(i: Int): Int {
        return if (View.GONE == i) View.VISIBLE else View.GONE
    }


    /**
     * Corporate fields are filled only while the corporate name has focus. Otherwise the place
     * goes into the agent fields.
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


}
