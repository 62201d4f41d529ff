package com.beldator.sa.execution.fragments.survey

import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton

/**
 * Every widget reference starts as null and must be assigned before either method below runs,
 * since both dereference with !!.
 */
class CustomerInfoFragment : Fragment() {

    //Order Fields
    private var txtOrderID: EditText? = null
    private var edtPacketNumber: EditText? = null
    private var txtSurveyId: TextView? = null
    private var spinnerAgentSalutation: Spinner? = null
    private var spinnerIndSalutation: Spinner? = null
    private var spinnerCorpSalutation: Spinner? = null
    private var spinnerProductType: Spinner? = null
    private var spinnerGoodsType: Spinner? = null
    private var spinnerEnquiryType: Spinner? = null
    private var spinnerAssociateType: Spinner? = null
    private var cbAssociateAccount: CheckBox? = null
    private var chkSetAddress: CheckBox? = null
    private var spinnerJobType: Spinner? = null
    private var spinnerShipmentType: Spinner? = null

    //OrIGIN Fields
    private var txtOriginAddress: AutoCompleteTextView? = null
    private var txtOriginCity: AutoCompleteTextView? = null
    private var txtOriginState: EditText? = null
    private var txtOriginZip: EditText? = null
    private var txtOriginCountry: AutoCompleteTextView? = null
    private var txtOriginPOE: EditText? = null
    private var txtOriginLocation: EditText? = null

    //Customer
    private var txtIndvdlCompany: AutoCompleteTextView? = null
    private var txtIndvdlEmail: EditText? = null
    private var txtIndvdlMobile: EditText? = null
    private var lblIndvdlMobileCode: TextView? = null
    private var txtCorprtName: AutoCompleteTextView? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtCorprtEmail: EditText? = null
    private var txtCorprtMobile: EditText? = null
    private var txtCorprtContactPerson: EditText? = null
    private var txtIndvdlName: AutoCompleteTextView? = null
    private var txtIndvdlMiddelName: EditText? = null
    private var txtIndvdlLastNAme: EditText? = null
    private var txtIndvdlAddress: AutoCompleteTextView? = null
    private var txtDestCountry: AutoCompleteTextView? = null
    private var txtDestCity: AutoCompleteTextView? = null
    private var txtDestState: EditText? = null
    private var txtDestZip: EditText? = null
    private var txtAgntName: AutoCompleteTextView? = null
    private var txtAgntAddress: AutoCompleteTextView? = null
    private var txtAgntEmail: EditText? = null
    private var txtAgntMobile: EditText? = null
    private var txtAgntContactPerson: EditText? = null
    private var txtDestAddress: AutoCompleteTextView? = null
    private var txtDestLocation: EditText? = null
    private var txtDestPOE: EditText? = null
    private var jobStartDate: DateButton? = null
    private var jobEndDate: DateButton? = null
    private var jobReportingTime: TimeButton? = null
    /**
     * makeFieldsReadOnly never touches this spinner, so its enabled state depends only on
     * freezStorageProductType.
     */
    private var spinnerStorageProductType: Spinner? = null

    /**
     * Every widget is dereferenced with !!, so this throws NullPointerException if it runs before
     * all of these fields are bound. The first null field stops the loop, leaving earlier widgets
     * disabled and later ones untouched. This method only disables; it never sets a field back to
     * enabled.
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

        // Date and time pickers are locked along with the text fields, so the schedule cannot
        // change once the form is read-only.
        jobStartDate!!.isEnabled = false
        jobEndDate!!.isEnabled = false
        jobReportingTime!!.isEnabled = false
        spinnerShipmentType!!.isEnabled = false

    }

    // Service type 7 locks the storage product spinner; any other type unlocks it.
    private fun freezStorageProductType(serviceType: Int) {
        // Because this assigns rather than only clearing the flag, a later call with a type other
        // than 7 re-enables the spinner, even after makeFieldsReadOnly has run. It throws
        // NullPointerException if the spinner is not yet bound.
        spinnerStorageProductType!!.isEnabled = serviceType != 7
    }
}
