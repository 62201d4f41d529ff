package com.beldator.sa.execution.fragments.survey

import android.content.SharedPreferences
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.TransportType
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.isEmptyOrNullString

class CustomerInfoFragment : Fragment() {

    private var mActivity: SurveyActivity? = null
    private var mApp: SurveyApp? = null
    private var txtOriginAddress: AutoCompleteTextView? = null
    private var txtOriginLocation: EditText? = null
    private var txtOriginCity: AutoCompleteTextView? = null
    private var txtOriginState: EditText? = null
    private var txtOriginCountry: AutoCompleteTextView? = null
    private var txtOriginZip: EditText? = null
    private var txtOriginPOE: EditText? = null
    private var txtDestState: EditText? = null
    private var txtDestZip: EditText? = null
    private var txtDestPOE: EditText? = null
    private var txtDestLocation: EditText? = null
    private var txtDestCity: AutoCompleteTextView? = null
    private var txtDestCountry: AutoCompleteTextView? = null
    private var txtDestAddress: AutoCompleteTextView? = null
    private var txtOrderID: EditText? = null
    private var edtPacketNumber: EditText? = null
    private var multiOriginImageView: ImageView? = null
    private var multiDestImageView: ImageView? = null
    private var spinnerShipmentType: Spinner? = null
    private var spinnerSurveyStatus: Spinner? = null
    private var spinnerServiceType: Spinner? = null
    private var spinnerTransportMode: Spinner? = null
    private var etdDate: DateButton? = null
    private var etaDate: DateButton? = null
    private var estDeliveryDate: DateButton? = null
    private var chkIsMilitary: CheckBox? = null
    private var chkIncVehicle: CheckBox? = null
    private var chkIncPet: CheckBox? = null
    private var jobStartDate: DateButton? = null
    private var jobEndDate: DateButton? = null
    private var spinnerMilitaryType: Spinner? = null
    private var jobReportingTime: TimeButton? = null
    private var spinnerStorageMode: Spinner? = null
    private var spinnerStorageGoodsCategory: Spinner? = null
    private var spinnerStorageUnit: Spinner? = null
    private var loadingDate: DateButton? = null
    private var storageStartDate: DateButton? = null
    private var spinnerStorageFrequency: Spinner? = null
    private var storageDuration: EditText? = null
    private var mEnquiry: JobEnquiry? = null
    private var mJob: Job? = null
    private var mOriginAddress: JobAddress? = null
    private var mDestinationAddress: JobAddress? = null
    private var edtJobRemarks: EditText? = null
    private var edtJobRemarksException: EditText? = null
    private var transport: Int? = null
    private var mode: Int = 0
    private var isPortToDoor: Boolean = false
    private var isPackingServices: Boolean = false
    private var preferences: SharedPreferences? = null

    // Validates the form and copies its values into the job, enquiry and address
    // records; returns false when a required field is missing.
    private fun setJobDetails(): Boolean {
        // Destination city and country are required unless this is packing services, a
        // door-to-port export, a storage survey, or the multi-destination icon is showing.
        if (!isPackingServices && !spinnerServiceType!!.selectedItem.toString()
                .equals(getString(R.string.door_to_port_export), ignoreCase = true)
            && !SurveyActivity.isStorage && (multiDestImageView!!.visibility != View.VISIBLE)
            && (Utils.isEmpty(txtDestCity) || Utils.isEmpty(txtDestCountry))
        ) {
            return false
        }

        // Origin city and country are required unless the move is port-to-door or the multi-origin
        // icon is showing.
        if (!isPortToDoor && (multiOriginImageView!!.visibility != View.VISIBLE)
            && (Utils.isEmpty(txtOriginCity) || Utils.isEmpty(txtOriginCountry))
        ) {
            return false
        }

        // A status that maps to 1 cannot be saved without job remarks.
        if (Utils.getStatusInt(activity, spinnerSurveyStatus!!.selectedItem.toString()) == 1 &&
            Utils.isEmpty(edtJobRemarks)
        ) {
            return false
        }

        // Outside local and storage moves, and except for packing services, a shipment type other
        // than the "select" entry is needed while mode is 0.
        if (!isLocalMove() &&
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
        // called once an earlier one returns false. The form passes only when checkServiceType()
        // returns false.
        if (setIndividualDetails() && setCorporateDetails() && setAgentDetails() && !checkServiceType()) {
            if (SurveyActivity.isStorage) {
                // For storage surveys, both duration and start date are checked only after the
                // detail setters have run.
                if (Utils.isEmpty(storageDuration)) {
                    return false
                }
                if (storageStartDate!!.text.isNullOrBlank()) {
                    return false
                }
            }

            mJob!!.setSurveyId(mActivity!!.get_current_survey_id())
            mJob!!.setSurveyTransportMode(mActivity!!.get_current_transport_mode())
            mJob!!.setJob_start_date(getText(jobStartDate))
            mJob!!.setJobStringOrderId(getText(txtOrderID))
            // An empty packet number is stored as 0.
            mJob!!.setJobArticleType(if (edtPacketNumber!!.text.toString() != "") Integer.parseInt(edtPacketNumber!!.text.toString()) else 0)
            mJob!!.setJob_end_date(getText(jobEndDate))
            mJob!!.setJob_reporting_time(getText(jobReportingTime))
            mJob!!.setIncVehicleFlag(if (chkIncVehicle!!.isChecked) 1 else 0)
            mJob!!.setIncPetFlag(if (chkIncPet!!.isChecked) 1 else 0)
            mJob!!.setMilitary(if (chkIsMilitary!!.isChecked) 1 else 0)
            mJob!!.setMilitaryType(
                Utils.getMilitaryTypeInt(
                    activity,
                    spinnerMilitaryType!!.selectedItem.toString()
                )
            )
            mEnquiry!!.setMove_date(getText(etdDate))
            mEnquiry!!.setLoading_date(getText(loadingDate))
            mEnquiry!!.setArrival_date(getText(etaDate))
            mEnquiry!!.setEstDeliveryDate(getText(estDeliveryDate))
            mEnquiry!!.setStorage_start_date(getText(storageStartDate))
            mEnquiry!!.setStorage_frequency(
                Utils.getStorageFrequencyInt(
                    activity,
                    spinnerStorageFrequency!!.selectedItem.toString()
                )
            )

            // A non-numeric duration such as "12a" prints a stack trace and leaves the enquiry's
            // previous duration in place; "12" stores 12. Saving still continues.
            if (!Utils.isEmpty(storageDuration)) {
                try {
                    mEnquiry!!.setStorage_duration(Integer.parseInt(getText(storageDuration)!!))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }

            mEnquiry!!.setStorage_mode(
                Utils.getStorageModeInt(
                    activity,
                    spinnerStorageMode!!.selectedItem.toString()
                )
            )
            // The storage unit is written only for storage surveys. Other jobs keep their current
            // value.
            if (SurveyActivity.isStorage) {
                mJob!!.setStorageUnit(
                    Utils.getStorageUnitInt(
                        activity,
                        spinnerStorageUnit!!.selectedItem.toString()
                    )
                )
            }

            mEnquiry!!.setStorageGoodsCategory(
                Utils.getStorageGoodsCategoryInt(
                    activity,
                    spinnerStorageGoodsCategory!!.selectedItem.toString()
                )
            )

            mOriginAddress!!.setAddress(getText(txtOriginAddress))
            mOriginAddress!!.setLocation(getText(txtOriginLocation))
            mOriginAddress!!.setCity(getText(txtOriginCity))
            mOriginAddress!!.setState(getText(txtOriginState))
            mOriginAddress!!.setCountry(getText(txtOriginCountry))
            mOriginAddress!!.setZip(getText(txtOriginZip))
            mOriginAddress!!.setPoe(getText(txtOriginPOE))
            // Storage surveys blank the destination address, location, city and country. State,
            // zip and POE below are still copied from the form in both cases.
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
            // The status text is lowercased before lookup, while the earlier remarks check passes
            // it unchanged.
            mJob!!.setStatus(
                Utils.getStatusInt(
                    activity,
                    (spinnerSurveyStatus!!.selectedItem as String).toLowerCase()
                )
            )
            // The result is kept in a field and reused for both the enquiry and the job transport
            // type.
            transport = Utils.getTransportModeInt(
                activity,
                spinnerTransportMode!!.selectedItem.toString()
            )
            mEnquiry!!.setTransport_type(transport!!)
            mJob!!.setJobRemarks(edtJobRemarks!!.text.toString())
            mJob!!.setRemarks_exception(edtJobRemarksException!!.text.toString())
            mJob!!.setJobGrossPercentage(mActivity!!.grossVolume)
            mJob!!.setTransportType(TransportType.fromConstant(transport!!))
            // The shipment-type lookup uses the transport type set on the line above, so the two
            // calls must keep this order.
            mJob!!.setShipmentType(
                mApp!!.mShipmentDataSource.getShipmentRemoteId(
                    spinnerShipmentType!!.selectedItem.toString(),
                    mJob!!.transportType!!
                )
            )

            // This needs the fragment's view to exist and to contain edtDescFreight as an
            // EditText.
            mJob!!.setFreightDescription((view?.findViewById<View>(R.id.edtDescFreight) as EditText).text.toString())

            // The volume unit is filled only when the saved job has none yet. The stored
            // preference is used, falling back to 3 when it was never written.
            if (mActivity?.current_job_id != null && mApp!!.mJobDataSource.getVolumeUnit(mActivity!!.current_job_id).isEmptyOrNullString()) {
                mJob!!.setVolUnit(
                    Utils.getVolUnitStr(
                        activity,
                        preferences!!.getInt(
                            "com.beldator.sa.survey.DefaultVolUnit",
                            3
                        )
                    )
                )
            }

            // Unit 3 is forced for weight only when the change flag is set; otherwise the job's
            // weight unit is left as is.
            if (preferences!!.getBoolean(
                    "com.beldator.sa.survey.IsWtUnitChange",
                    false
                )
            ) {
                mJob!!.setWtUnit(Utils.getWtUnitStr(activity, 3))
            }

        } else {
            return false
        }

        return true
    }
}
