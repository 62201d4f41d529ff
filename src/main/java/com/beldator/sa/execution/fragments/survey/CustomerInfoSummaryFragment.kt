/*
 * Shows and edits the customer contact record for the job held by the host
 * AdditionalSummaryActivity. The record is loaded from the customer-info data source, or built
 * from the job if none exists, and then copied into the widgets. A stored application mode of 1
 * ("connected") disables the main fields and hides Save and Camera. Otherwise save() validates the
 * form, writes the record back, and copies name, mobile, mail and address onto the job's customer,
 * corporate or agent contact. The camera menu hands photo capture to an ImageCreator, whose
 * callbacks update the record's image path and redraw the photo.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.AdditionalSummaryActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.CustomerInfo
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import java.io.File

class CustomerInfoSummaryFragment : Fragment() {
    /**
     * Set by casting the context in onAttach, so attaching this fragment to any other activity
     * throws ClassCastException; it supplies jobId and isJobCompleted.
     */
    private lateinit var summaryActivity: AdditionalSummaryActivity
    private lateinit var app: SurveyApp
    /**
     * True only when the stored mode equals 1; a missing preference reads as -1 and gives false.
     */
    private var modeConnected: Boolean = false
    /**
     * Created on the first Camera selection and then reused, so the capture callbacks and
     * onActivityResult work with the same instance.
     */
    private var imageCreator: ImageCreator? = null
    /**
     * The record being edited, assigned in onViewCreated; an id above 0 is treated as already
     * stored, both in save() and in the summary menu.
     */
    private var customerInfo: CustomerInfo? = null
    /**
     * Loaded in onCreateView; its customer mapping decides whether the salutation, middle and last
     * name fields show and which contact save() updates.
     */
    private var mJob: Job? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        summaryActivity = context as AdditionalSummaryActivity
        app = summaryActivity.applicationContext as SurveyApp

        modeConnected = summaryActivity
            .getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
            .getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireActivity().title = getString(R.string.customer_info)
        // Without this call the fragment is never asked for its menu, so onCreateOptionsMenu would
        // not run.
        setHasOptionsMenu(true)
        val mJobDataSource = (requireActivity().application as SurveyApp).mJobDataSource
        // onCreateView runs before onViewCreated, so populateView already sees this job; it stays
        // null if the data source finds no job.
        mJob = mJobDataSource.getJob(summaryActivity.jobId)
        return inflater.inflate(R.layout.fragment_customer_info_sumary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mCustomerInfoDataSource = app.mCustomerInfoDataSource
        // Reloaded each time the view is created, and populateView then overwrites the widgets
        // with the stored values.
        customerInfo = mCustomerInfoDataSource.getCustomerInfo(summaryActivity.jobId)
        // No stored record yet, so a new one is built from the job; the !! throws if the job id
        // has no job.
        if (customerInfo == null) {
            customerInfo = CustomerInfo(
                app
                    .mJobDataSource
                    .getJob(summaryActivity.jobId)!!
            )
        }

        // One listener serves both checkboxes and is attached before populateView sets their
        // checked state, so any state change made there also shows or hides the matching section.
        val listener = Listener()
        requireView()
            .findViewById<CheckBox>(R.id.chkAlternateContact)
            .setOnCheckedChangeListener(listener)
        requireView()
            .findViewById<CheckBox>(R.id.chkDestAltContact)
            .setOnCheckedChangeListener(listener)

        populateView()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.customer_info_menu, menu)
        // Both items are hidden in connected mode, where the screen is meant only for viewing.
        menu.findItem(R.id.menuSave)?.isVisible = modeConnected.not()
        menu.findItem(R.id.menuCamera)?.isVisible = modeConnected.not()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSave -> save()
            R.id.menuSummary -> {
                // An id above 0 means the record is already stored, so the summary can open
                // straight away.
                if (customerInfo!!.id > 0) {
                    val summary = Intent(activity, JobSummaryActivity::class.java)
                    summary.putExtra("id", summaryActivity.jobId)
                    summary.putExtra(
                        "summary_type",
                        "Customer_Info_Summary"
                    )
                    startActivity(summary)
                } else {
                    // The record is saved first; in offline mode the summary still does not open
                    // on this selection, and the user sees the save-details warning instead.
                    save()
                    if (modeConnected) {
                        val summary = Intent(activity, JobSummaryActivity::class.java)
                        summary.putExtra("id", summaryActivity.jobId)
                        summary.putExtra(
                            "summary_type",
                            "Customer_Info_Summary"
                        )
                        startActivity(summary)
                    } else {
                        Utils.showMsg(requireActivity(), R.string.save_details_warning)
                    }
                }
            }
            R.id.menuCamera -> {
                // Built lazily: the capture callback stores the photo's absolute path on the
                // record and redraws it, and the remove callback clears the path. The path stays
                // on the in-memory record until save() hands that record to the data source.
                if (imageCreator == null) {
                    imageCreator = ImageCreator(
                        this@CustomerInfoSummaryFragment
                    ) { image: Photo? ->
                        customerInfo!!.imagePath = image!!.photo_abs_name
                        setPhoto()
                    }
                    imageCreator!!.remove = {
                        customerInfo!!.imagePath = null
                        setPhoto()
                    }
                }
                imageCreator!!.callCamera(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are passed on only when successful and only for the ImageCreator request codes;
        // if no ImageCreator has been created yet, the safe call drops the result.
        if (resultCode == Activity.RESULT_OK) {
            // 2 and 3 are the camera and gallery request codes
            if (requestCode == ImageCreator.TAKE_PHOTO || requestCode == ImageCreator.SELECT_PHOTO) imageCreator?.create(
                data,
                requestCode
            )
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Name fields come from two places: salutation, middle and last name are shown only when the
     * job maps to a person customer, and the middle and last name text comes from that job
     * customer. For a corporate or agent mapping, or a missing job, those three widgets are
     * hidden.
     */
    private fun populateView() {
        if (customerInfo != null) {
            if (mJob?.jobCustomerMapping?.customer != null) {
                Utils.setValueInSpinner(
                    Utils.getSalutationStr(activity, customerInfo!!.salutation),
                    requireView().findViewById(R.id.spinnerSalutation)
                )

                requireView().findViewById<EditText>(R.id.edtMiddleName).setText(
                    mJob
                        ?.jobCustomerMapping
                        ?.customer
                        ?.middleName
                        ?: ""
                )
                requireView().findViewById<EditText>(R.id.edtLastName)
                    .setText(mJob?.jobCustomerMapping?.customer?.lastName ?: "")
            } else {
                requireView().findViewById<AppCompatSpinner>(R.id.spinnerSalutation).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.midLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lastLayout).visibility = View.GONE
            }

            // The main name, contact and date values come from the customer-info record itself.
            requireView().findViewById<TextInputEditText>(R.id.edtCustomerName)
                .setText(customerInfo!!.name)
            requireView().findViewById<EditText>(R.id.edtMobile).setText(customerInfo!!.mobile)
            requireView().findViewById<EditText>(R.id.edtMail).setText(customerInfo!!.mail)
            requireView().findViewById<EditText>(R.id.edtAddress)
                .setText(customerInfo!!.address)
            requireView().findViewById<TextInputEditText>(R.id.edtDeliveryAddress)
                .setText(customerInfo!!.deliveryAddress)
            requireView().findViewById<DateButton>(R.id.btnDepartureDate)
                .setText(customerInfo!!.departureDate)
            requireView().findViewById<DateButton>(R.id.btnArrivalDate)
                .setText(customerInfo!!.arrivalDate)
            // Flags are stored as ints; only 1 counts as checked.
            requireView().findViewById<CheckBox>(R.id.chkAlternateContact).isChecked =
                customerInfo!!.isAlternateContact == 1

            // The alternate fields are filled whether or not the box is checked; the listener's
            // section visibility decides whether the user sees them.
            Utils.setValueInSpinner(
                Utils.getSalutationStr(activity, customerInfo!!.altSalutation),
                requireView().findViewById(R.id.spinnerAlternateSalutation)
            )
            requireView().findViewById<EditText>(R.id.edtAlternateName)
                .setText(customerInfo!!.altName)
            requireView().findViewById<EditText>(R.id.edtAlternateMobile)
                .setText(customerInfo!!.altMobile)
            requireView().findViewById<EditText>(R.id.edtAlternateMail)
                .setText(customerInfo!!.altMail)

            requireView().findViewById<CheckBox>(R.id.chkDestAltContact).isChecked =
                customerInfo!!.isDestAlternateContact == 1

            Utils.setValueInSpinner(
                Utils.getSalutationStr(activity, customerInfo!!.destAltSalutation),
                requireView().findViewById(R.id.spinnerDestAlternateSalutation)
            )
            requireView().findViewById<EditText>(R.id.edtDestAlternateName)
                .setText(customerInfo!!.destAltName)
            requireView().findViewById<EditText>(R.id.edtDestAlternateMobile)
                .setText(customerInfo!!.destAltMobile)
            requireView().findViewById<EditText>(R.id.edtDestAlternateMail)
                .setText(customerInfo!!.destAltMail)
            requireView().findViewById<EditText>(R.id.edtDestContactAddress)
                .setText(customerInfo!!.destAltAddress)
            setPhoto()
        }
        // Connected mode disables the main contact widgets and both checkboxes.
        if (modeConnected) {
            requireView().findViewById<AppCompatSpinner>(R.id.spinnerSalutation).isEnabled = false
            requireView().findViewById<TextInputEditText>(R.id.edtCustomerName).isEnabled = false
            requireView().findViewById<EditText>(R.id.edtMiddleName).isEnabled = false
            requireView().findViewById<EditText>(R.id.edtLastName).isEnabled = false
            requireView().findViewById<EditText>(R.id.edtMobile).isEnabled = false
            requireView().findViewById<EditText>(R.id.edtMail).isEnabled = false
            requireView().findViewById<EditText>(R.id.edtAddress).isEnabled = false
            requireView().findViewById<TextInputEditText>(R.id.edtDeliveryAddress).isEnabled = false
            requireView().findViewById<DateButton>(R.id.btnDepartureDate).isEnabled = false
            requireView().findViewById<DateButton>(R.id.btnArrivalDate).isEnabled = false
            requireView().findViewById<CheckBox>(R.id.chkAlternateContact).isEnabled = false
            requireView().findViewById<CheckBox>(R.id.chkDestAltContact).isEnabled = false
        }
    }

    /**
     * The photo button is shown only when a path is set and the file exists; otherwise it is
     * hidden, for example after the remove callback clears the path.
     */
    private fun setPhoto() {
        val photoPath = customerInfo?.imagePath
        if (photoPath != null && File(photoPath).exists()) {
            requireView().findViewById<AppCompatImageButton>(R.id.ivCustomerPhoto).visibility = View.VISIBLE
            // Decodes the full image file each time; if decoding fails, decodeFile gives null and
            // the button shows no image.
            val photoBitmap = BitmapFactory.decodeFile(photoPath)
            requireView().findViewById<AppCompatImageButton>(R.id.ivCustomerPhoto)
                .setImageBitmap(photoBitmap)
        } else {
            requireView().findViewById<AppCompatImageButton>(R.id.ivCustomerPhoto).visibility = View.GONE
        }
    }


    /**
     * In offline mode the checks run in this order: name, delivery address, e-mail formats, job
     * not completed, then alternate names. The first failure shows a message and returns before
     * anything is written. In connected mode every check is skipped.
     */
    private fun save() {
        if (!modeConnected) {
            if (Utils.isEdtEmpty(requireView().findViewById(R.id.edtCustomerName))) {
                Utils.showMsg(requireActivity(), R.string.mandatory_error)
                return
            }
            if (Utils.isEdtEmpty(requireView().findViewById(R.id.edtDeliveryAddress))) {
                Utils.showMsg(requireActivity(), R.string.mandatory_error)
                return
            }
            // Stops at the first non-empty, invalid address and marks that field with an error.
            if (!checkValidMail(
                    requireView().findViewById<EditText>(R.id.edtMail),
                    requireView().findViewById(R.id.edtAlternateMail),
                    requireView().findViewById(R.id.edtDestAlternateMail)
                )
            ) {
                Utils.showMsg(requireActivity(), R.string.email_error_msg)
                return
            }

            // The completed check comes after the field checks, so form errors are reported before
            // this one.
            if ((requireActivity() as AdditionalSummaryActivity).isJobCompleted) {
                Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                return
            }

            // An alternate contact needs a non-blank name only while its box is checked.
            if (requireView().findViewById<CheckBox>(R.id.chkAlternateContact).isChecked) {
                if (requireView().findViewById<EditText>(R.id.edtAlternateName).text.isNullOrBlank()) {
                    Utils.showMsg(requireActivity(), R.string.name_required_for_alternative)
                    return
                }
            }
            if (requireView().findViewById<CheckBox>(R.id.chkDestAltContact).isChecked) {
                if (requireView().findViewById<EditText>(R.id.edtDestAlternateName).text.isNullOrBlank()) {
                    Utils.showMsg(requireActivity(), R.string.name_required_for_alternative)
                    return
                }
            }
        }


        // Shadows the field so the record is non-null below; the !! holds once onViewCreated has
        // run.
        val customerInfo = (customerInfo!!)
        // The selected spinner text is converted back to the stored int code, the reverse of
        // getSalutationStr in populateView.
        customerInfo.salutation = Utils
            .getSalutationInt(
                activity,
                (requireView().findViewById<View>(R.id.spinnerSalutation) as AppCompatSpinner)
                    .selectedItem.toString()
            )
        customerInfo.name = requireView().findViewById<TextInputEditText>(R.id.edtCustomerName)
            .text.toString()
        customerInfo.mobile =
            requireView().findViewById<EditText>(R.id.edtMobile).text.toString()
        customerInfo.mail =
            requireView().findViewById<EditText>(R.id.edtMail).text.toString()
        customerInfo.address =
            requireView().findViewById<EditText>(R.id.edtAddress).text.toString()
        customerInfo.deliveryAddress = requireView().findViewById<TextInputEditText>(R.id.edtDeliveryAddress)
            .text.toString()
        customerInfo.departureDate =
            requireView().findViewById<DateButton>(R.id.btnDepartureDate).text.toString()
        customerInfo.arrivalDate =
            requireView().findViewById<DateButton>(R.id.btnArrivalDate).text.toString()
        // When the box is unchecked, the flag and every alternate field are reset to 0 or null, so
        // earlier alternate data is not kept in the record.
        if (requireView().findViewById<CheckBox>(R.id.chkAlternateContact).isChecked) {
            customerInfo.isAlternateContact = 1
            customerInfo.altSalutation = Utils
                .getSalutationInt(
                    activity,
                    (requireView().findViewById<View>(R.id.spinnerAlternateSalutation) as AppCompatSpinner)
                        .selectedItem.toString()
                )
            customerInfo.altName = requireView().findViewById<EditText>(R.id.edtAlternateName)
                .text.toString()
            customerInfo.altMobile = requireView().findViewById<EditText>(R.id.edtAlternateMobile)
                .text.toString()
            customerInfo.altMail =
                requireView().findViewById<EditText>(R.id.edtAlternateMail).text.toString()
        } else {
            customerInfo.isAlternateContact = 0
            customerInfo.altSalutation = 0
            customerInfo.altName = null
            customerInfo.altMobile = null
            customerInfo.altMail = null
        }

        // Follows the same rule as the first alternate contact, and also clears the destination
        // address.
        if (requireView().findViewById<CheckBox>(R.id.chkDestAltContact).isChecked) {
            customerInfo.isDestAlternateContact = 1
            customerInfo.destAltSalutation = Utils
                .getSalutationInt(
                    activity,
                    (requireView().findViewById<View>(R.id.spinnerDestAlternateSalutation) as AppCompatSpinner)
                        .selectedItem.toString()
                )
            customerInfo.destAltName = requireView().findViewById<EditText>(R.id.edtDestAlternateName)
                .text.toString()
            customerInfo.destAltMobile =
                requireView().findViewById<EditText>(R.id.edtDestAlternateMobile)
                    .text.toString()
            customerInfo.destAltMail =
                requireView().findViewById<EditText>(R.id.edtDestAlternateMail).text.toString()
            customerInfo.destAltAddress =
                requireView().findViewById<EditText>(R.id.edtDestContactAddress).text.toString()
        } else {
            customerInfo.isDestAlternateContact = 0
            customerInfo.destAltSalutation = 0
            customerInfo.destAltName = null
            customerInfo.destAltMobile = null
            customerInfo.destAltMail = null
            customerInfo.destAltAddress = null
        }
        // A new record gets the id returned by createCustomerInfo, so a second save updates it
        // instead of inserting another.
        if (customerInfo.id > 0) app.mCustomerInfoDataSource.updateCustomerInfo(
            customerInfo
        ) else {
            customerInfo.id = (app.mCustomerInfoDataSource.createCustomerInfo(
                customerInfo
            ))
        }
        // Copies the edited values onto the job's contact, chosen in the order customer,
        // corporate, agent; the !! on jobCustomerMapping throws if the job has no mapping.
        mJob?.let {
            var customer: JobCustomer? = null
            if (it.jobCustomerMapping!!.customer != null) {
                customer = it.jobCustomerMapping!!.customer
            } else if (it.jobCustomerMapping!!.corporate != null) {
                customer = it.jobCustomerMapping!!.corporate
            } else if (it.jobCustomerMapping!!.agent != null) {
                customer = it.jobCustomerMapping!!.agent
            }
            if (customer != null) {
                // The field name salutaion is used exactly as the JobCustomer type declares it.
                customer.salutaion = customerInfo.salutation
                customer.mobileNumber = customerInfo.mobile
                customer.name = customerInfo.name
                // Middle and last names are read from their fields only for a person customer,
                // since those fields are hidden for a corporate or agent contact.
                if (it.jobCustomerMapping!!.customer != null) {
                    customer.middleName = requireView().findViewById<EditText>(R.id.edtMiddleName)
                        .text
                        .toString()
                    customer.lastName =
                        requireView().findViewById<EditText>(R.id.edtLastName).text.toString()
                }
                customer.email = customerInfo.mail
                // The address is copied only when the contact already has an address object;
                // otherwise it is silently skipped.
                customer.address?.address = customerInfo.address

                (requireActivity().application as SurveyApp).mJobCustomerDataSource
                    .updateCustomer(
                        customer,
                        null
                    )
                // RESULT_OK is set only when a job contact was updated, telling the host
                // activity's caller that the job data changed.
                requireActivity().setResult(Activity.RESULT_OK)
            }
        }

        // Shown after every completed write, including in connected mode and when no job contact
        // was found to update.
        Utils.showMsg(requireActivity(), R.string.saved)
    }

    /**
     * Shows a checkbox's contact section while it is checked and hides it otherwise; unknown ids
     * and a null button are ignored.
     */
    private inner class Listener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            when (buttonView?.id) {
                R.id.chkAlternateContact ->
                    requireView()
                        .findViewById<LinearLayout>(R.id.lytAlternateContact)
                        .visibility = if (isChecked) View.VISIBLE else View.GONE
                R.id.chkDestAltContact ->
                    requireView()
                        .findViewById<LinearLayout>(R.id.lytDestAlternateContact)
                        .visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Empty fields pass. For example, with the main mail empty and the alternate mail "abc", the
     * alternate field gets the error and false is returned, and the destination mail is never
     * checked.
     */
    private fun checkValidMail(vararg editTexts: EditText): Boolean {
        for (editText in editTexts) {
            if (!Utils.isEdtEmpty(editText) && !Utils.isEmailValid(editText.text.toString())) {
                editText.error = getString(R.string.email_error_msg)
                return false
            }
        }
        return true
    }
}
