/*
 * Inflates one form that serves both modes. setSignUp switches titles, button text and which field
 * groups are visible, and submit checks the fields for the current mode. The mode is read from the
 * host activity each time rather than kept here, so it lasts as long as the activity does. submit
 * rejects empty required fields and a malformed email before joining the picked country code to
 * the typed number and passing everything to the activity.
 */
package com.beldator.sa.execution.fragments.verification

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.UserVerificationActivity
import com.quickmovetech.ccp.CountryCodePicker
import java.util.Locale

/**
 * The registration step of UserVerificationActivity: sign-up (name, email, mobile, company; the
 * trial licence key) or login (email, mobile, licence code). The choice is kept in the activity's
 * issignup and in the preference SignUpLoginFlag; the form is sent through getLicence.
 */
class WizardStep1Fragment : Fragment() {

    /**
     * All set in onCreateView. setSignUp and submit use them, so they must not run before the view
     * is created.
     */
    private lateinit var edtName: TextInputEditText
    private lateinit var edtEmail: TextInputEditText
    private lateinit var edtMobile: TextInputEditText
    private lateinit var edtCompany: TextInputEditText
    private lateinit var edtLicence: TextInputEditText
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var txtTitle: TextView
    private lateinit var txtSwitch: TextView
    private lateinit var btnSubmit: MaterialButton
    private lateinit var lytName: View
    private lateinit var lytCompany: View
    private lateinit var lytLicence: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wizard_step1, container, false)
        edtName = view.findViewById(R.id.edtWizardName)
        edtEmail = view.findViewById(R.id.edtWizardEmail)
        edtMobile = view.findViewById(R.id.edtWizardMobile)
        edtCompany = view.findViewById(R.id.edtWizardCompany)
        edtLicence = view.findViewById(R.id.edtWizardLicence)
        countryCodePicker = view.findViewById(R.id.wizardCountryCodePicker)
        txtTitle = view.findViewById(R.id.txtWizardTitle)
        txtSwitch = view.findViewById(R.id.txtWizardSwitch)
        btnSubmit = view.findViewById(R.id.btnWizardSubmit)
        lytName = view.findViewById(R.id.lytWizardName)
        lytCompany = view.findViewById(R.id.lytWizardCompany)
        lytLicence = view.findViewById(R.id.lytWizardLicence)

        // The device locale's country code, for example "GB", becomes the picker's default
        // dialling code.
        countryCodePicker.setDefaultCountryUsingNameCode(Locale.getDefault().country)

        // Tapping the switch text flips the activity's current mode.
        txtSwitch.setOnClickListener { setSignUp(!verificationActivity().issignup) }
        btnSubmit.setOnClickListener { submit() }
        // Applied once at creation, so the views match the mode the activity already holds.
        setSignUp(verificationActivity().issignup)
        return view
    }

    /**
     * The cast throws ClassCastException if this fragment is hosted by any other activity.
     */
    private fun verificationActivity() = requireActivity() as UserVerificationActivity

    private fun setSignUp(signUp: Boolean) {
        // The mode is stored both on the activity and, asynchronously through apply(), in the
        // preferences file.
        verificationActivity().issignup = signUp
        requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                .edit().putBoolean("com.beldator.sa.survey.SignUpLoginFlag", signUp).apply()
        txtTitle.setText(if (signUp) R.string.sign_up else R.string.login)
        btnSubmit.setText(if (signUp) R.string.sign_up else R.string.login)
        txtSwitch.setText(if (signUp) R.string.already_registered_login else R.string.new_user_sign_up)
        // Name and company show only for sign-up, and the licence field only for login. Hidden
        // fields keep their text, and submit still passes name and company in login mode.
        lytName.visibility = if (signUp) View.VISIBLE else View.GONE
        lytCompany.visibility = if (signUp) View.VISIBLE else View.GONE
        lytLicence.visibility = if (signUp) View.GONE else View.VISIBLE
    }

    private fun submit() {
        val activity = verificationActivity()
        val signUp = activity.issignup
        val name = edtName.text.toString().trim()
        val email = edtEmail.text.toString().trim()
        val number = edtMobile.text.toString().trim()
        val company = edtCompany.text.toString().trim()
        val licence = edtLicence.text.toString().trim()

        // In login mode, email, mobile and licence must be filled and name may be empty. In
        // sign-up mode, a blank company alone shows the toast.
        val empty = email.isEmpty() || number.isEmpty() ||
                (if (signUp) name.isEmpty() || company.isEmpty() else licence.isEmpty())
        if (empty) {
            Toast.makeText(activity, R.string.please_fill_required, Toast.LENGTH_SHORT).show()
            return
        }
        // Checked after emptiness, so an empty email gets the fill-in message rather than the
        // invalid-email one.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(activity, R.string.invalid_email, Toast.LENGTH_SHORT).show()
            return
        }
        // For example, a picked "+44" and a typed "12345" give "+4412345". The typed digits are
        // used exactly as entered.
        val mobile = countryCodePicker.selectedCountryCodeWithPlus + number
        // Sign-up registers with the trial licence key; login with the licence the user entered.
        if (signUp)
            activity.getLicence(getString(R.string.license_key), name, email, mobile, company)
        else
            activity.getLicence(licence, name, email, mobile, company)
    }
}
