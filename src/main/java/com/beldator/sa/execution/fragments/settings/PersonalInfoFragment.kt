/*
 * Shows the logged-in user's profile under a collapsing header, lets the user change the profile
 * photo and send-to email, and upgrades a trial account with a license code. onCreateView binds
 * the views, wires the listeners and calls populateUserDetails, which fills the fields from the
 * user held by SurveyApp or, failing that, from the user data source. Submitting a license runs a
 * chain: updateTrialUserToPaidAsync, then on success updateLicense writes the license values to
 * preferences and calls updateUser, which fetches the user by device ID, replaces the stored
 * record and fills the screen again. Photo picks go through one lazily built ImageCreator whose
 * callback stores, shows and forwards the thumbnail path. The fragment hides the action bar and
 * recolors the status bar while attached, and onDetach restores both.
 */
package com.beldator.sa.execution.fragments.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.google_drive.GoogleDriveBackupWorker
import com.beldator.sa.execution.google_drive.LocalBackupHelper
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.SystemUtils
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.GetLicenseResult
import com.beldator.sa.execution.ws.json.model.GetUserResponse
import com.beldator.sa.execution.ws.json.model.UpdateTrialUserToPaidResponse
import com.walnutlabs.android.ProgressHUD
import java.io.File
import kotlin.math.abs

class PersonalInfoFragment : Fragment() {
    private lateinit var edtEmail: EditText
    private lateinit var edtMobile: EditText
    private lateinit var edtCompany: TextInputEditText
    private lateinit var edtDesignation: TextInputEditText
    private lateinit var edtCity: TextInputEditText
    private lateinit var edtCountry: TextInputEditText
    private lateinit var btnEditCity: AppCompatImageView
    private lateinit var btnEditCountry: AppCompatImageView
    private lateinit var btnEditDesignation: AppCompatImageView
    private lateinit var edtLicense: TextInputEditText
    private lateinit var btnSubmit: MaterialButton

    private lateinit var lytActivate: Group
    private lateinit var edtServerURL: TextInputEditText
    private lateinit var edtAppMode: TextInputEditText

    /**
     * Job count loaded by populateUserDetails; updateUser(res, mode) takes backups only when it is
     * above zero, and onCreateView always loads it before any request can complete.
     */
    private var numberOfJob = 0
    private lateinit var menuSave: MenuItem
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    /**
     * Starts as app.loggedInUser; populateUserDetails falls back to the data source when that is
     * null, and a license upgrade swaps in a freshly created record. The submit and save handlers
     * dereference it with !!, so they rely on one having been found.
     */
    private var user: User? = null
    internal lateinit var ivProfile: AppCompatImageView
    private var designationIcon: ImageView? = null
    private lateinit var totalJob: AppCompatTextView
    /**
     * Built on the first tap of either the profile image or its edit icon and then kept, so
     * onActivityResult can hand camera and gallery results to the same object; it stays null until
     * such a tap.
     */
    private var imageCreator: ImageCreator? = null
    /**
     * Holds the same application object as surveyApp; this one is used for loggedInUser, surveyApp
     * for the user data source.
     */
    private lateinit var app: SurveyApp
    internal lateinit var pref: SharedPreferences
    private lateinit var editEmail: ImageView
    private lateinit var editMobile: ImageView
    private lateinit var lytSendtoEmail: Group
    private lateinit var lytServerURL: Group
    private lateinit var edtSendtoEmail: TextInputEditText
    private lateinit var surveyApp: SurveyApp

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true)
        val contentView = inflater.inflate(R.layout.fragment_personal_info_settings, container, false)
            (requireActivity() as HomeActivity).supportActionBar?.hide()
        // Window.statusBarColor exists from Lollipop on; the theme's colorPrimary is read with 0
        // as the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            @ColorInt val colorPrimary =
                MaterialColors.getColor(requireActivity(), R.attr.colorPrimary, 0)
            requireActivity().window.statusBarColor = colorPrimary
        }
        surveyApp = requireActivity().application as SurveyApp
        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        edtEmail = contentView.findViewById(R.id.txtSettingsEmail)
        edtMobile = contentView.findViewById(R.id.txtSettingsMobile)
        edtCompany = contentView.findViewById(R.id.txtSettingsCompany)
        edtDesignation = contentView.findViewById(R.id.txtSettingsDesignation)
        edtCity = contentView.findViewById(R.id.txtSettingsCity)
        edtCountry = contentView.findViewById(R.id.txtSettingsCountry)
        edtServerURL = contentView.findViewById(R.id.txtServerUrl)
        edtSendtoEmail = contentView.findViewById(R.id.txtSendToEmail)
        btnEditCity = contentView.findViewById(R.id.btnEditCity)
        btnEditCountry = contentView.findViewById(R.id.btnEditCOuntry)
        btnEditDesignation = contentView.findViewById(R.id.btnEditDesignation)
        edtLicense = contentView.findViewById(R.id.edtPaidLicense)
        btnSubmit = contentView.findViewById(R.id.btnSubmitLicense)
        lytActivate = contentView.findViewById(R.id.lytActivateLicense)
        lytSendtoEmail = contentView.findViewById(R.id.layoutSendtoEmail)
        lytServerURL = contentView.findViewById(R.id.layoutServerUrl)
        edtAppMode = contentView.findViewById(R.id.txtAppMode)
        ivProfile = contentView.findViewById(R.id.imgProfile)
        designationIcon = contentView.findViewById(R.id.designationIcon)
        totalJob = contentView.findViewById(R.id.totalJob)
        app = requireActivity().application as SurveyApp
        user = app.loggedInUser
        editEmail = contentView.findViewById(R.id.btnEditEmail)
        editMobile = contentView.findViewById(R.id.btnEditMobile)

        // Each icon flips its field's enabled state, so a second tap returns it to the state it
        // had. The save handler copies only the server URL and send-to email into the user, not
        // these two fields.
        editEmail.setOnClickListener {
            edtEmail.isEnabled = !edtEmail.isEnabled
        }
        editMobile.setOnClickListener {
            edtMobile.isEnabled = !edtMobile.isEnabled
        }
        // With SignUpLoginFlag set the edit icons are hidden and the two fields keep the enabled
        // state from the layout. updateLicense clears this flag, but visibility is only decided
        // here, so the icons reappear the next time the view is created.
        if (pref.getBoolean("com.beldator.sa.survey.SignUpLoginFlag", false)) {
            editEmail.isVisible = false
            editMobile.isVisible = false
        }
        collapsingToolbarLayout = contentView.findViewById(R.id.collapsingToolBar)
        collapsingToolbarLayout.setExpandedTitleTextColor(
            ColorStateList.valueOf(Color.WHITE)
        )
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
        val toolbar: MaterialToolbar = contentView.findViewById(R.id.toolbar2)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { (requireActivity() as HomeActivity).onBackPressed() }
        val cardView: MaterialCardView = contentView.findViewById(R.id.cardView3)
        val appBar: AppBarLayout = contentView.findViewById(R.id.appbar)
        // Hide the card once the app bar is fully collapsed
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            when (abs(verticalOffset) - appBarLayout.totalScrollRange) {
                0 -> cardView.visibility = View.GONE
                else -> if (cardView.isGone) cardView.visibility = View.VISIBLE
            }
        })
        btnSubmit.setOnClickListener {
            // Returns without a request when offline; the second argument is passed through as is.
            if (!Utils.isConnectingToInternet(activity, true))
                return@setOnClickListener
            // A blank or empty code shows invalid_license and never reaches the service.
            if (edtLicense.text == null || edtLicense.text.toString().isBlank()) {
                Utils.showMsg(requireActivity(), R.string.invalid_license)
                return@setOnClickListener
            }

            val events: JSONServiceEvents =
                object : JSONServiceEvents {
                    // One progress dialog per request: shown in Starting and dismissed first thing
                    // in Completed.
                    private var hud: ProgressHUD? = null
                    override fun Starting() {
                        hud = ProgressHUD.show(
                            activity, getString(R.string.please_wait), true, false, null
                        )
                    }

                    override fun Completed(result: OperationResult<*>?) {
                        if (hud != null && hud!!.isShowing) {
                            hud!!.dismiss()
                        }
                        // Stays unknown_error for any error code other than 1, 2 or 3, because the
                        // else branch sets nothing.
                        var resourceID = R.string.unknown_error
                        val res = result?.result as? UpdateTrialUserToPaidResponse
                        if (res != null && res.updateTrialUserToPaidResult != null) {
                            val licenseResult = res.updateTrialUserToPaidResult
                            // Code 1 counts as success only with a non-null license code and a
                            // product type equal to 3. Example: code 1 with product type 2 shows
                            // invalid_license_code and changes no preferences.
                            when (licenseResult!!.errorCode) {
                                1 -> {
                                    if (licenseResult.license != null && licenseResult.license!!.mLicenseCode != null
                                        && licenseResult.license!!.mProductType != null && licenseResult.license!!.mProductType == 3
                                    ) {
                                        resourceID = R.string.paid_successfull

                                        // updateLicense starts another async request, so the
                                        // success message below appears before the user refresh
                                        // finishes; local backups are deleted right after the
                                        // license values are written.
                                        updateLicense(licenseResult.license)
                                        LocalBackupHelper.deleteAllBackups(requireActivity())
                                    } else {
                                        resourceID = R.string.invalid_license_code
                                    }
                                }
                                2 -> resourceID = R.string.invalid_license
                                3 -> resourceID = R.string.license_exceeded
                                else -> {
                                }
                            }
                        } else {
                            // Taken when the result is null, is not an
                            // UpdateTrialUserToPaidResponse, or carries no inner result.
                            resourceID = R.string.response_is_coming_null
                        }
                        Utils.showMsg(requireActivity(), resourceID)
                    }
                }
            // Sends the text as typed; only blankness was checked, so leading or trailing spaces
            // go to the service.
            JSONService(requireActivity(), events).updateTrialUserToPaidAsync(
                edtLicense.text.toString(), user!!.user_id
            )
        }
        contentView.findViewById<View>(R.id.imgProfileEdit)
            .setOnClickListener {
                // The callback given here stays with the object, so later results use it even if
                // the other tap handler runs afterwards; that handler builds an identical one only
                // when none exists yet.
                if (imageCreator == null) {
                    imageCreator = ImageCreator(
                        this@PersonalInfoFragment
                    ) { selectedPhoto ->
                        pref.edit().putString(
                            "com.beldator.sa.survey.ProfilePhoto",
                            if (selectedPhoto == null) null else selectedPhoto.photo_thumbnail
                        ).apply()
                        // A null pick stores null under ProfilePhoto, which SharedPreferences
                        // treats as removing the key, restores the default drawable and tells
                        // HomeActivity there is no image.
                        if (selectedPhoto != null) {
                            setImageInImageView(selectedPhoto.photo_thumbnail)
                        } else {
                            ivProfile.setImageResource(R.drawable.account_box)
                        }
                        (activity as HomeActivity?)!!.setProfileImage(if (selectedPhoto == null) null else selectedPhoto.photo_thumbnail)
                    }
                }
                // Every tap reuses the same ImageCreator, whether this tap built it or an earlier
                // one did.
                imageCreator!!.callCamera(false)
            }
        ivProfile.setOnClickListener {
            if (imageCreator == null) {
                imageCreator = ImageCreator(
                    this@PersonalInfoFragment
                ) { selectedPhoto ->
                    pref.edit().putString(
                        "com.beldator.sa.survey.ProfilePhoto", if (selectedPhoto == null) null else selectedPhoto.photo_thumbnail
                    ).apply()
                    if (selectedPhoto != null) {
                        setImageInImageView(selectedPhoto.photo_thumbnail)
                    } else {
                        ivProfile.setImageResource(R.drawable.account_box)
                    }
                    (activity as HomeActivity?)!!.setProfileImage(if (selectedPhoto == null) null else selectedPhoto.photo_thumbnail)
                }
            }
            imageCreator!!.callCamera(false)
        }
        populateUserDetails()

        return contentView
    }

    override fun onDetach() {
        // Restores colorPrimaryDark and shows the action bar again; this runs before
        // super.onDetach, while requireActivity still returns the host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            @ColorInt val colorPrimaryDark =
                MaterialColors.getColor(requireActivity(), R.attr.colorPrimaryDark, 0)
            requireActivity().window.statusBarColor = colorPrimaryDark
        }
        (requireActivity() as HomeActivity).supportActionBar?.show()
        super.onDetach()
    }

    private fun populateUserDetails() {


        // The edit buttons for city, designation and country are always hidden, so those fields
        // are only displayed here.
        btnEditCity.visibility = View.GONE
        btnEditDesignation.visibility = View.GONE
        btnEditCountry.visibility = View.GONE
        numberOfJob =
            (requireActivity().application as SurveyApp).mJobDataSource!!.jobCount.toInt()
        totalJob.text = getString(R.string.total_job_created) + " " + numberOfJob
        // Fallback to the stored record when the app holds no logged-in user.
        if (user == null) {
            val app = requireActivity().application as SurveyApp
            user = app.mUserDataSource!!.user
        }
        if (user != null) {
            collapsingToolbarLayout.title = user!!.name
            edtEmail.setText(user!!.email)
            edtMobile.setText(user!!.mobile)
            edtCompany.setText(user!!.company)
            // Hides the field and its icon only when the designation is present but blank; a null
            // designation takes the else branch and sets null text.
            if (user!!.designation != null && user!!.designation!!.isBlank()) {
                edtDesignation.visibility = View.GONE
                designationIcon?.visibility = View.GONE
            } else {
                edtDesignation.setText(user!!.designation)
            }
            edtCity.setText(user!!.city)
            edtCountry.setText(user!!.country)

            pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
            // A missing key reads as -1, so only an explicit 1 fills the server URL and shows
            // connected; every other value shows stand_alone and leaves the URL field as it was.
            if (pref.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1) {
                val serverURL = pref.getString("com.beldator.sa.survey.ServerAddress", "")
                edtServerURL.setText(serverURL)
                edtAppMode.setText(getString(R.string.connected))
            } else {
                edtAppMode.setText(getString(R.string.stand_alone))
            }
            edtSendtoEmail.setText(user!!.sendto_email)
            // The send-to email is filled but its group is always hidden, although the save
            // handler still validates and stores the field's text.
            lytSendtoEmail.visibility = View.GONE
            // The activation group appears only when userType equals 2.
            lytActivate.visibility = if (user!!.userType == 2) View.VISIBLE else View.GONE
        }
        // Runs even when no user was found; setImageInImageView ignores a null path or a file that
        // no longer exists.
        val profilePath = pref.getString("com.beldator.sa.survey.ProfilePhoto", null)
        if (profilePath != null) {
            setImageInImageView(profilePath)
        }

    }



    /**
     * The only caller passes a license it has already checked for null. Each value is written
     * through its own edit and apply, and the installation type is passed on as the mode for the
     * refresh.
     */
    internal fun updateLicense(license: GetLicenseResult?) {
        val wcfName = license!!.mWCFName
        val installationType = license.mInstallationType
        val serverID = license.mServerIP
        val lic = license.mLicenseCode
        pref.edit().putString("com.beldator.sa.survey.LicenseCode", lic).apply()
        pref.edit().putString("com.beldator.sa.survey.WCFname", wcfName).apply()
        pref.edit().putString("com.beldator.sa.survey.ServerAddress", serverID).apply()
        pref.edit().putBoolean("com.beldator.sa.survey.SignUpLoginFlag", false).apply()
        updateUser(installationType)
    }

    /**
     * Fetches the user record again after a license change; the mode is passed to the second
     * updateUser once the response arrives.
     */
    private fun updateUser(mode: Int?) {
        val events = object : JSONServiceEvents {
            private var hud: ProgressHUD? = null
            override fun Starting() {
                this.hud = ProgressHUD.show(
                    this@PersonalInfoFragment.activity,
                    this@PersonalInfoFragment.getString(R.string.please_wait),
                    true,
                    false, null
                )
            }

            override fun Completed(result: OperationResult<*>?) {
                val res = result?.result as? GetUserResponse
                // The stored user is replaced and the screen refilled before the finishing check
                // below, so that work happens even while the activity closes.
                this@PersonalInfoFragment.updateUser(res, mode!!)
                // When the activity is finishing the dialog is not dismissed here.
                if (this@PersonalInfoFragment.requireActivity().isFinishing) {
                    return
                }
                if (this.hud != null && this.hud!!.isShowing) {
                    this.hud!!.dismiss()
                    this.hud = null
                }
            }
        }
        val service = JSONService(requireActivity(), events)
        // Any exception from the device ID, the version lookup or starting the request is printed
        // and swallowed; no callback runs then, so the user is not refreshed.
        try {
            val deviceID = Utils.getDeviceID(activity)
            val versionName = SystemUtils.getVersion(requireActivity())
            service.getUserAsync(deviceID, versionName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateUser(res: GetUserResponse?, mode: Int) {
        // The stored user is replaced only when the response has both email and mobile; otherwise
        // the current user stays and the screen is just filled again.
        if (!(res == null || res.mEmail == null || res.mMobile == null)) {
            //delete from db
            surveyApp.mUserDataSource!!.deleteUser()
            val ds = surveyApp.mUserDataSource!!
            // Missing text fields become empty strings, while mID must be present. Example: a null
            // mCityName becomes "" and a null mUserType becomes 0.
            user = ds.createUser(
                (if (res.mName == null) "" else res.mName)!!,
                res.mID!!.toString(),
                if (res.mMobile == null) "" else res.mMobile!!,
                res.mEmail!!,
                if (res.mCustomerName == null) "" else res.mCustomerName!!,
                if (res.mDesignation == null) "" else res.mDesignation!!,
                if (res.mCityName == null) "" else res.mCityName!!,
                if (res.mCountryName == null) "" else res.mCountryName!!,
                res.mServerIP,
                "",
                "",
                res.mLicenseCode,
                res.mOSType ?: 0,
                res.mDriveID ?: "",
                res.mUserType ?: 0
            )
            // Keeps the application's user and this fragment's user on the same new record.
            app.loggedInUser = user
            // Backups are taken only when at least one job exists, using the count loaded by
            // populateUserDetails.
            if (numberOfJob > 0) {
                GoogleDriveBackupWorker.takeBackup(requireActivity())
                LocalBackupHelper.takeBackup(requireActivity())
            }
        }
        // Runs on both branches so the screen reflects the new record or, if none was made, the
        // old one.
        populateUserDetails()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings_personal_info, menu)
        menuSave = menu.findItem(R.id.menuSettingsSave)
        // The save item starts hidden.
        menuSave.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsSave) {
            // The URL is copied only when its group is visible; this file never changes that
            // group's visibility, so the layout's value decides.
            if (lytServerURL.visibility == View.VISIBLE) {
                user!!.serverURL = edtServerURL.text.toString()
            }
            if (!Utils.isEmpty(edtSendtoEmail)) {
                if (!Utils.isEmailValid(edtSendtoEmail.text.toString().trim { it <= ' ' })) {
                    Utils.showMsg(requireActivity(), R.string.invalid_email)
                    // Returns false without saving, so the user keeps the typed value to correct.
                    return false
                }
            }
            user!!.sendto_email = edtSendtoEmail.text.toString()

            // The success message appears only when the data source reports the update; the super
            // result is returned in both cases.
            if (surveyApp.mUserDataSource!!.updateUser(user!!)) {
                Utils.showMsg(requireActivity(), R.string.user_updated)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Request 2 goes through createNew with the same callback as the taps. It needs the
        // imageCreator made by the tap that started the request; a screen made anew meanwhile has
        // none and drops the result.
        if (requestCode == ImageCreator.TAKE_PHOTO) {
            imageCreator?.createNew(requestCode) { selectedPhoto ->
                pref.edit().putString(
                    "com.beldator.sa.survey.ProfilePhoto",
                    if (selectedPhoto == null) null else selectedPhoto.photo_thumbnail
                ).apply()
                if (selectedPhoto != null) {
                    setImageInImageView(selectedPhoto.photo_thumbnail)
                } else {
                    ivProfile.setImageResource(R.drawable.account_box)
                }
                (activity as HomeActivity?)!!.setProfileImage(if (selectedPhoto == null) null else selectedPhoto.photo_thumbnail)
            }
        }
        if (requestCode == ImageCreator.SELECT_PHOTO) {
            // Passes the returned Intent through; nothing happens if no tap has built an
            // ImageCreator yet.
            imageCreator?.create(data, requestCode)
        }
    }

    /**
     * Decodes the whole file into a bitmap. A null path or a missing file leaves the current
     * image; a file BitmapFactory cannot decode yields null, which clears the image.
     */
    internal fun setImageInImageView(fileLocation: String?) {
        if (fileLocation != null) {
            val profilePhoto = File(fileLocation)
            if (profilePhoto.exists()) {
                val myBitmap = BitmapFactory.decodeFile(profilePhoto.absolutePath)
                ivProfile.setImageBitmap(myBitmap)
            }
        }
    }

}
