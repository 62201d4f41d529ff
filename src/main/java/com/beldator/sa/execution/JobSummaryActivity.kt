/*
 * Shows a generated HTML summary of one job in a WebView and lets the user choose what it
 * includes, sign it, attach photos, save it as PDF or zip, or mail it. onCreate reads the intent
 * extras and saved preferences, sets which options are visible, and wires each option check box to
 * loadHTML. It then loads the job from the data source. onResume calls loadHTML, which runs
 * LoadHtmlTask in the background and hands the HTML back to onSummaryLoaded. The viewer, the PDF
 * and zip savers and createhtml all read the same check boxes, summaryType and ids, so each output
 * matches the options on screen.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.LocationListener
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.helper.widget.Flow
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.customWidgets.SignatureButton
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.html_utils.JobHTMLProvider
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Single screen for every summary kind; summaryType, read from the intent, decides which options
 * show, which signature is asked for and how the job is loaded.
 */
class JobSummaryActivity : AppCompatActivity() {
    private var txtSwipeTitle: TextView? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var webView: WebView? = null
    var job: Job? = null
    var pdfFlag = false
    var htmlFlag = false
    /**
     * Set by the zip check box in the send dialog and reset on dismiss; while the box is unchecked
     * this is false and individualClicked is true.
     */
    private var zipClicked = false
    private var individualClicked = true
    var htmlFile: File? = null
    var pdfFile: File? = null
    var filezip: File? = null
    private var preferences: SharedPreferences? = null
    var chkIncVol: CheckBox? = null
    var hideHeader: CheckBox? = null
    var hideFooter: CheckBox? = null
    private var chkIncDetail: CheckBox? = null
    private var chkIncIns: CheckBox? = null
    private var chkIncFeedback: CheckBox? = null
    /**
     * Stays -1 when the intent has no "id"; onCreate stops before loading the job or wiring the
     * option listeners whenever this is below 1.
     */
    private var job_id = -1L
    private var app: SurveyApp? = null
    private var locationMangaer: LocationManager? = null
    private var locationListener: LocationListener? = null
    private var lytFooter: Flow? = null
    /**
     * Set to 1 while the detail box is checked and 0 otherwise.
     */
    private var chkIncDetailStatus = 0
    private var storageOpearationType = -1
    /**
     * Passed to both signature buttons and to every summary generator; -1 when the extra is
     * missing.
     */
    var delivery_note_id = -1L
    var goodRecRetId = -1L
    /**
     * Must be present in the intent, because the signature button setup in onCreate dereferences
     * it with !!; matching is exact in some checks and case-insensitive in others.
     */
    var summaryType: String? = null
    private var btnSummarySignForCust: SignatureButton? = null
    private var btnSummarySignForSupervisor: SignatureButton? = null

    var chkShowLBH: CheckBox? = null

    var chkPktInPkt: CheckBox? = null
    var isPackingSummary = false
    var isAll_delivery_note = false
    private var isOriginOrLocalJob = true
    private var incIns = false
    private var incFeedback = false

    /**
     * Read from preferences in onCreate and turned into the hex header colour plus a matching font
     * colour (via Utils.getFontColor) for each JobHTMLProvider.
     */
    private var headerBackgroundColor = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so that the layout
        // inflates without an action bar and the toolbar below can take its place.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.summary_fragment_web)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar!!.apply {

            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)

        }
        app = application as SurveyApp
        // Copies the current user's name into shared preferences each time this screen is created.
        val surveyorName = app!!.mUserDataSource.getUserName()
        preferences =
            getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        preferences!!.edit()
            .putString("com.beldator.sa.survey.SurveyorName", surveyorName).apply()
        chkIncVol = findViewById(R.id.chkIncVol)

        // Restores the include-volume state that onPause saved last time.
        chkIncVol!!.isChecked = preferences!!.getBoolean(
            "com.beldator.sa.survey.IncVolStateInSummary",
            false
        )
        chkPktInPkt = findViewById(R.id.chkPacketInPacket)

        chkShowLBH = findViewById(R.id.chkShowLBH)

        chkIncDetail = findViewById(R.id.chkInDetail)
        hideHeader = findViewById(R.id.hideHeader)
        hideFooter = findViewById(R.id.hideFooter)


        // The hide-header option is removed when the header logo alignment is "remove" or no
        // header value is stored. The default is centre, so a missing alignment leaves the option
        // visible as long as a value exists.
        if (preferences!!.getInt(
                "com.beldator.sa.survey.CstomerSummaryLogoAlignment",
                R.id.rdoLogoCenter
            ) == R.id.rdoLogoRemove ||
            preferences!!.getString(
                "com.beldator.sa.survey.CustomerSummary",
                ""
            ).isNullOrBlank()
        ) {
            hideHeader!!.visibility = View.GONE
        }


        // Same rule for the footer: hidden when its alignment is "remove" or the second logo
        // preference is blank.
        if (preferences!!.getInt(
                "com.beldator.sa.survey.CstomerSummaryLogoAlignmentFooter",
                R.id.rdoLogoCenter2
            ) == R.id.rdoLogoRemove2 ||
            preferences!!.getString(
                "com.beldator.sa.survey.CustomerSummaryLogoTwo",
                ""
            ).isNullOrBlank()
        ) {
            hideFooter!!.visibility = View.GONE
        }
        // The header and footer listeners are registered before the job_id check. While job is
        // still null, loadHTML returns without doing anything.
        hideHeader!!.setOnCheckedChangeListener { _, _ ->
            loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
        }

        hideFooter!!.setOnCheckedChangeListener { _, _ ->
            loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
        }
        // Without extras, job_id stays -1 and summaryType stays null.
        val extras = intent.extras
        if (extras != null) {
            job_id = extras.getLong("id", -1)
            isPackingSummary = extras.getBoolean("isPackingSummary")
            isOriginOrLocalJob = extras.getBoolean("ISORIGINORLOCAL", true)

            storageOpearationType = extras.getInt("storageOpearationType", -1)



            summaryType = extras.getString("summary_type")
            delivery_note_id = extras.getLong("delivery_note_id", -1)
            isAll_delivery_note = extras.getBoolean("all_delivery_note", false)
            goodRecRetId = extras.getLong("goodsId", -1)
        }


        // actionTitle may query the data source through deliveryType for delivery note summaries.
        Utils.setActionBarForOnFocused(supportActionBar!!, actionTitle)
        chkIncIns = findViewById(R.id.chkIncInsurance)
        chkIncFeedback = findViewById(R.id.chkIncFeedback)
        lytFooter = findViewById(R.id.lytButtons)

        val btnSign = findViewById<SignatureButton>(R.id.btnSummarySign)
        // Signing is not offered when the summary covers all delivery notes at once.
        if (isAll_delivery_note) {
            btnSign.visibility = View.GONE
        }

        btnSummarySignForCust = findViewById(R.id.btnJobSummarySignForCustomer)
        btnSummarySignForSupervisor = findViewById(R.id.btnJobSummarySignForSupervisior)

        // Both signature buttons receive the same job, summary type, item and delivery note ids.
        // The visible btnSign only decides which of them to click.
        btnSummarySignForCust!!.setJobId(job_id)
        btnSummarySignForCust!!.setSignType("Customer")
        btnSummarySignForCust!!.setSummaryType(summaryType!!)
        btnSummarySignForCust!!.setItemId(goodRecRetId)
        btnSummarySignForCust!!.delivery_note_id = delivery_note_id

        btnSummarySignForSupervisor!!.setJobId(job_id)
        btnSummarySignForSupervisor!!.setSignType("Supervisor")
        btnSummarySignForSupervisor!!.setSummaryType(summaryType!!)
        btnSummarySignForSupervisor!!.setItemId(goodRecRetId)
        btnSummarySignForSupervisor!!.delivery_note_id = delivery_note_id


        webView = findViewById(R.id.webView)
        // JavaScript stays on for the generated page. Wide viewport together with overview mode
        // fits the page width to the screen, and built-in zoom lets the user enlarge it.
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.builtInZoomControls = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.useWideViewPort = true

        // The LBH box starts checked only when its preference is on and the type is exactly
        // Packing_Summary. It is hidden for every other type.
        if (chkShowLBH != null)
            chkShowLBH?.isChecked =
                preferences!!.getBoolean("com.beldator.sa.survey.shLBHunits", false) &&
                        summaryType == "Packing_Summary"
        if (chkShowLBH != null)
            chkShowLBH?.visibility =
                if (summaryType == "Packing_Summary") View.VISIBLE else View.GONE
        //bottom sheet stuff
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.bottom_sheet)!!)
        (bottomSheetBehavior as BottomSheetBehavior<View?>).state =
            BottomSheetBehavior.STATE_HIDDEN
        txtSwipeTitle = findViewById(R.id.txtSwipeTitle)
        txtSwipeTitle!!.setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.arrow_up_white_24dp,
            0,
            0
        )
        // Tapping the title switches the sheet between expanded and collapsed and flips the arrow:
        // down when expanded, up otherwise.
        txtSwipeTitle!!.setOnClickListener {
            val behavior = bottomSheetBehavior as BottomSheetBehavior<*>
            if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                txtSwipeTitle!!.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.arrow_down_white_24dp,
                    0,
                    0
                )
            } else {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                txtSwipeTitle!!.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.arrow_up_white_24dp,
                    0,
                    0
                )
            }
        }
        (bottomSheetBehavior as BottomSheetBehavior<View?>).addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            // Keeps the arrow in step when the user drags the sheet instead of tapping the title.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                val newicon =
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) R.drawable.arrow_down_white_24dp else R.drawable.arrow_up_white_24dp
                txtSwipeTitle!!.setCompoundDrawablesWithIntrinsicBounds(0, newicon, 0, 0)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // setLayout runs before the job_id check, so option visibility is set even when no job
        // will be loaded.
        setLayout()
        // With no valid id, none of the option listeners, the sign handler, the job load or the
        // goods type lookup are set up. job stays null, so every later loadHTML call does nothing.
        if (job_id < 1)
            return

        // Every option change rebuilds the summary with the current header and footer choices.
        chkIncVol?.setOnCheckedChangeListener { _, _ ->
            loadHTML(
                hideHeader!!.isChecked,
                hideFooter!!.isChecked
            )
        }
        // Besides rebuilding, the packet-in-packet and LBH boxes save their new state, which
        // onCreate reads back next time.
        chkPktInPkt?.setOnCheckedChangeListener { _, isChecked ->
            loadHTML(
                hideHeader!!.isChecked,
                hideFooter!!.isChecked
            )
            preferences!!.edit()
                .putBoolean("com.beldator.sa.survey.packetinpacket", isChecked)
                .apply()
        }
        chkShowLBH?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
            preferences!!.edit()
                .putBoolean("com.beldator.sa.survey.shLBHunits", isChecked).apply()
        })
        // Records 1 or 0 from the box state before regenerating.
        chkIncDetail?.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (chkIncDetail!!.isChecked) chkIncDetailStatus = 1 else chkIncDetailStatus = 0
            loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
        }
        chkIncIns?.setOnCheckedChangeListener { _, _ ->
            if (chkIncIns!!.isChecked) incIns = true else incIns = false
            loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
        }
        chkIncFeedback?.setOnCheckedChangeListener { compoundButton, isChecked ->
            incFeedback = chkIncFeedback!!.isChecked
            loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
        }

        // A GPS check runs first, then the summary type decides which signature button to click.
        btnSign.setOnClickListener(object : View.OnClickListener {
            private var flag_GPS_status = false
            override fun onClick(view: View) {
                // A disabled GPS only raises the warning dialog; the signature flow below still
                // runs.
                flag_GPS_status = displayGpsStatus()
                if (!flag_GPS_status) {
                    alertbox("Gps Status!!", "Your Device GPS is Disabled")
                }
                // Feedback and insurance match case-insensitively, while Customer_Info_Summary
                // must match exactly and goes to the customer signature. Job summary, loading and
                // unloading go to the supervisor signature. Any other type asks the user. For
                // example, "loading_summary" reaches the supervisor, but "customer_info_summary"
                // falls through to the chooser.
                if ((summaryType!!.equals(
                        "Feedback_Summary",
                        ignoreCase = true
                    )
                            ) ||
                    summaryType!!.equals("Insurance_Summary", ignoreCase = true) ||
                    summaryType == "Customer_Info_Summary"
                ) {
                    btnSummarySignForCust!!.performClick()
                } else if (summaryType!!.equals(
                        "Job_Summary_Summary",
                        ignoreCase = true
                    ) || summaryType!!.equals(
                        "Loading_Summary",
                        ignoreCase = true
                    ) ||
                    summaryType!!.equals(
                        "Unloading_Summary",
                        ignoreCase = true
                    )
                ) {
                    btnSummarySignForSupervisor!!.performClick()
                } else {
                    val builder = MaterialAlertDialogBuilder(this@JobSummaryActivity)
                    builder.setTitle(resources.getString(R.string.select_sign_type))
                    builder.setCancelable(true)

                    // Item 0 clicks the customer button and item 1 the supervisor button. Any
                    // other index does nothing.
                    builder.setItems(R.array.sign_selection) { dialog, item ->
                        when (item) {
                            0 -> btnSummarySignForCust!!.performClick()
                            1 -> {
                                btnSummarySignForSupervisor!!.performClick()
                            }
                        }
                    }
                    val alert = builder.create()
                    alert.show()
                }
            }
        })
        // These five types load the complete job; every other type uses getJob. onActivityResult
        // repeats the same list, so the two must be kept in step.
        job = if ((summaryType == "Job_Summary_Summary"
                    || summaryType == "Packing_Summary") ||
            summaryType == "Handyman_Services_Summary" ||
            summaryType == "Move_Instruction_Summary" ||
            summaryType == "Delivery_Note_Summary"
        ) {
            (application as SurveyApp).mJobDataSource.getCompleteJobById(job_id)
        } else {
            (application as SurveyApp).mJobDataSource.getJob(job_id)
        }


        headerBackgroundColor = preferences!!.getInt(
            "com.beldator.sa.survey.summary_view_background", Constants.DEFAULT_SUMMARY_VIEW_COLOR
        )

        // The packet-in-packet box is shown only when the saved preference is already on and the
        // type is one of these five. Otherwise it stays hidden.
        val isPktInPkt =
            preferences!!.getBoolean("com.beldator.sa.survey.packetinpacket", false)
        chkPktInPkt?.isChecked = isPktInPkt
        chkPktInPkt?.visibility =
            if (isPktInPkt && (summaryType == "Job_Summary_Summary" || summaryType == "Packing_Summary"
                || summaryType == "Delivery_Note_Summary"
                || summaryType == "Loading_Summary"
                || summaryType == "Unloading_Summary")
            ) View.VISIBLE else View.GONE

        // Hide the packet-in-packet option for some goods types, looked up off the main thread
        backgroundJob = CoroutineScope(Dispatchers.IO).launch {

            // A null job, enquiry or goods type sends the key "-1". A null data source yields -1,
            // and any negative result leaves the box as it is.
            val goodTyp = app?.mGoodsTypeDataSource?.getGoodsTypeRemoteKeyInt(
                job?.jobEnquiry?.goods_type ?: "-1"
            ) ?: -1


            if (goodTyp > -1) {
                try {
                    // The lookup runs on the IO dispatcher, so the visibility change is posted to
                    // the UI thread.
                    runOnUiThread {
                        if (goodTyp == 4 || goodTyp == 5) {
                            chkPktInPkt?.visibility = View.GONE
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }

    }

    /**
     * Holds the goods type lookup so that onDestroy can cancel it.
     */
    private var backgroundJob: kotlinx.coroutines.Job? = null
    override fun onDestroy() {
        super.onDestroy()
        (backgroundJob)?.let {
            // Cancels the lookup only if it has not finished by the time the activity is
            // destroyed.
            if (!it.isCompleted) {
                it.cancel()
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from a background thread. The swipe title is
     * shown only once the footer has a laid-out height above zero.
     */
    fun showPktInPktCheckBox(show: Boolean) {
        runOnUiThread {
            chkPktInPkt?.visibility = if (show) View.VISIBLE else View.GONE
            txtSwipeTitle!!.visibility =
                if (lytFooter!!.height > 0) View.VISIBLE else View.GONE
        }
    }


    /**
     * Returns true when the GPS provider is enabled in the system location settings.
     */
    private fun displayGpsStatus(): Boolean {
        val contentResolver = baseContext.contentResolver
        return Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER)
    }

    /**
     * The dialog cannot be cancelled by tapping outside. The positive button opens the location
     * settings screen; the negative and neutral buttons only dismiss.
     */
    protected fun alertbox(title: String, message: String) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setCancelable(false)
            .setTitle(title)
            .setPositiveButton(R.string.add_now) { di, id ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                di.dismiss()
            }
            .setNegativeButton(R.string.ok) { di, _ ->
                di.dismiss()
            }
            .setNeutralButton(R.string.close) { di, id ->
                di.dismiss()
            }.show()
    }

    override fun onResume() {
        // Runs on every resume, so the page is regenerated from the current job each time the
        // activity returns to the foreground.
        loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
        super.onResume()
    }

    override fun onPause() {
        // Saves the include-volume state that onCreate restores.
        preferences!!.edit().putBoolean(
            "com.beldator.sa.survey.IncVolStateInSummary",
            chkIncVol!!.isChecked
        ).apply()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.summary_menu, menu)
        // The image picker item is shown only for these five types. Job and packing summaries
        // match case-insensitively; the other three must match exactly.
        menu.findItem(R.id.menuChooseImage).isVisible =
            summaryType!!.equals("Job_Summary_Summary", ignoreCase = true) || summaryType!!.equals(
                "Packing_Summary",
                ignoreCase = true
            ) || summaryType == "Pre_Packing_Checklist"
                    || summaryType == "Damage_Report_Summary" ||
            summaryType == "Handyman_Services_Summary"
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Opens the image picker for this job, passing its id as "survey_id". job must already
            // be loaded here. The result comes back to onActivityResult under
            // IMAGE_SELECT_REQUEST_CODE.
            R.id.menuChooseImage -> {
                val mIntent =
                    Intent(applicationContext, ImageSelectActivity::class.java)
                mIntent.putExtra(
                    "survey_id",
                    job!!.id
                )
                mIntent.putExtra("isPacket", true)
                mIntent.putExtra("Summary_type", summaryType)
                startActivityForResult(mIntent, IMAGE_SELECT_REQUEST_CODE)
            }
            R.id.menuSendMail -> sendSummary()
            R.id.menuSummaryPdf -> saveSummaryPDF()
            R.id.menuSummaryZip -> saveSummary()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Queries the data source on every read, including from the save tasks' background threads.
     */
    val deliveryType: Int
        get() = app!!.mJobDataSource.getMultiAddressType(job_id)

    /**
     * For delivery note summaries, multi-address type 1 gives the pickup title and any other value
     * gives the delivery title. The put-away and pick-list titles need an exact lowercase match.
     * Every other type takes its title from Utils.getSummaryTitle.
     */
    private val actionTitle: String
        private get() = if (summaryType.equals(
                "Delivery_Note_Summary",
                ignoreCase = true
            )
        ) {
            if (deliveryType == 1) getString(R.string.pickup_summary) else getString(R.string.delivery_summary)
        } else if (summaryType == "putaway_summary" || summaryType == "picklist_summary") {
            if (summaryType == "putaway_summary") getString(R.string.put_away) + " " + getString(
                R.string.summary
            ) else getString(R.string.pick_list) + " " + getString(R.string.summary)
        } else {
            Utils.getSummaryTitle(this, summaryType)
        }

    /**
     * Decides which option boxes show for summaryType. Job summary hides the volume box. Packing
     * and delivery note show it. The goods, put-away, pick-list and survey summaries also show the
     * footer. Every other type hides the volume, insurance and feedback boxes. Boxes a branch does
     * not touch keep their layout visibility.
     */
    private fun setLayout() {
        if (preferences != null) {
            val ver = preferences!!.getInt("com.beldator.sa.survey.InventoryFormat", 0)
        }
        if (summaryType!!.equals("Job_Summary_Summary", ignoreCase = true)) {
            chkIncVol!!.visibility = View.GONE
        } else if (summaryType!!.equals(
                "Packing_Summary",
                ignoreCase = true
            ) || summaryType == "Delivery_Note_Summary"
        ) {
            chkIncVol!!.visibility = View.VISIBLE
        } else if (summaryType!!.equals(
                "Goods_Received_Summary",
                ignoreCase = true
            ) ||
            summaryType!!.equals("Goods_Returned_Summary", ignoreCase = true) ||
            summaryType.equals("putaway_summary", ignoreCase = true) ||
            summaryType.equals("picklist_summary", ignoreCase = true) ||
            summaryType.equals("Survey_Summary", ignoreCase = true)
        ) {
            chkIncVol!!.visibility = View.VISIBLE
            lytFooter!!.visibility = View.VISIBLE
        } else {
            chkIncVol!!.visibility = View.GONE
            chkIncIns!!.visibility = View.GONE
            chkIncFeedback!!.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless job, the web view, summaryType and the volume box are all non-null. Each
     * call copies the current box states into a new LoadHtmlTask. If several toggles happen
     * quickly, several tasks run, and the last one to finish decides the page shown.
     */
    private fun loadHTML(hideHeader: Boolean, hideFooter: Boolean) {
        val currentJob = job
        val wv = webView
        if (currentJob != null && wv != null) {
            val type = summaryType
            if (type != null) {
                val target = chkIncVol
                if (target != null) {
                    LoadHtmlTask(
                        context = this,
                        summaryType = type,
                        chkIncVol = target.isChecked,
                        deliveryId = delivery_note_id,
                        goodRecRetId = goodRecRetId,
                        isAll_delivery_note = isAll_delivery_note,
                        hideHeader = hideHeader,
                        hideFooter = hideFooter,
                        chkPktInPkt = chkPktInPkt!!.isChecked,
                        chkShLBH = chkShowLBH!!.isChecked,
                        job = currentJob,

                        headerBackgroundColor = headerBackgroundColor
                    ).execute()
                }
            }
        }
    }


    /**
     * The swipe title shows only when the footer has height. In a CoordinatorLayout, the web view
     * then gets the summary bottom margin so the handle does not cover the page; otherwise the
     * margin is 0. The base URL from Utils.getFilename is used to resolve relative references in
     * the HTML.
     */
    fun onSummaryLoaded(html: String) {
        txtSwipeTitle?.visibility =
            if ((lytFooter?.height ?: 0) > 0) View.VISIBLE else View.GONE
        if (webView?.layoutParams is CoordinatorLayout.LayoutParams) {
            if (txtSwipeTitle?.visibility == View.VISIBLE) {
                val webLayoutParams = webView!!.getLayoutParams() as CoordinatorLayout.LayoutParams
                webLayoutParams.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.summary_bottom_margin)
            } else {
                val webLayoutParams = webView!!.getLayoutParams() as CoordinatorLayout.LayoutParams
                webLayoutParams.bottomMargin = 0
            }
        }
        webView!!.loadDataWithBaseURL(
            Utils.getFilename(this@JobSummaryActivity),
            html,
            "text/html",
            "UTF-8",
            null
        )
    }

    private fun saveSummaryPDF() {
        // The option values are read when the task object is created on the UI thread, so
        // doInBackground never touches the check boxes. This pdfFile belongs to the task, not the
        // activity.
        object : AsyncTask<Void?, Void?, Void?>() {
            private var hud: ProgressHUD? = null
            private var pdfFile: File? = null
            private val isChecked = chkIncVol!!.isChecked
            private val hideH = hideHeader!!.isChecked
            private val hideF = hideFooter!!.isChecked
            private val pktInPkt = chkPktInPkt!!.isChecked
            private val shLBH = chkShowLBH!!.isChecked
            override fun doInBackground(vararg params: Void?): Void? {
                var file: File
                // If Utils.createFile throws an IOException, generation falls back to the external
                // storage directory as its target.
                file = try {
                    File(
                        Utils.createFile(this@JobSummaryActivity, "", "pdf")!!
                    )
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                    Environment.getExternalStorageDirectory()
                }
                try {
                    // Any exception leaves pdfFile null, which onPostExecute reports as a save
                    // error.
                    pdfFile = Utils.createJobSummaryPDF(
                        file, this@JobSummaryActivity,
                        job, summaryType,
                        isChecked, goodRecRetId,
                        delivery_note_id,
                        isAll_delivery_note,
                        deliveryType,
                        hideH,
                        hideF,
                        pktInPkt,shLBH
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                hud = ProgressHUD.show(
                    this@JobSummaryActivity,
                    getString(R.string.please_wait),
                    true,
                    false,
                    null
                )
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The HUD is dismissed with success or failure, shown for 2000 ms, only if it is
                // still showing.
                if (hud != null) {
                    if (hud!!.isShowing) {
                        if (pdfFile != null) {
                            hud!!.dismissWithSuccess(getString(R.string.save_success), 2000)
                        } else hud!!.dismissWithFailure(
                            getString(R.string.summary_save_error),
                            2000
                        )
                    }
                }
            }
        }.execute()
    }

    /**
     * Builds a one-off dialog with a multiple-choice PDF/HTML list and a zip box. The format flags
     * and zip state live in activity fields and are reset on dismiss.
     */
    private fun sendSummary() {
        val alertDialogView: View = LayoutInflater.from(this)
            .inflate(R.layout.alert_dialog_layout, null, false)
        val listView = alertDialogView.findViewById<ListView>(R.id.listview)
        val btnSendMail = alertDialogView.findViewById<Button>(R.id.btnSendMail)
        val asZip = alertDialogView.findViewById<CheckBox>(R.id.asZip)
        val strings =
            arrayOf(resources.getString(R.string.pdf), resources.getString(R.string.html))
        listView.adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, strings)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.clearChoices()
        val dialog = Dialog(this)
        dialog.setTitle(resources.getString(R.string.send_as))
        dialog.setContentView(alertDialogView)
        dialog.show()
        asZip.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    zipClicked = true
                    individualClicked = false
                } else {
                    zipClicked = false
                    individualClicked = true
                }
            }
        })
        // Rebuilds both flags from the checked positions: position 0 is PDF and 1 is HTML, and an
        // entry reported as unchecked clears its flag. For example, tapping PDF, then HTML, then
        // PDF again leaves pdfFlag false and htmlFlag true.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                val sparseBooleanArray = listView.checkedItemPositions
                val count = sparseBooleanArray.size()
                if (count > 0) {
                    var i = 0
                    while (i < count) {
                        val itemT = sparseBooleanArray.keyAt(i)
                        if (sparseBooleanArray[itemT]) {
                            if (itemT == 0) pdfFlag = true
                            if (itemT == 1) htmlFlag = true
                        } else {
                            if (itemT == 0) pdfFlag = false
                            if (itemT == 1) htmlFlag = false
                        }
                        i++
                    }
                }
            }
        btnSendMail.setOnClickListener {
            // The rating count goes up on every press of the send button, even when no format has
            // been chosen.
            val ratingCount = preferences!!.getInt(
                "com.beldator.sa.survey.RatingCount",
                0
            ) + 1
            preferences!!.edit().putInt("com.beldator.sa.survey.RatingCount", ratingCount)
                .apply()

            // With neither format chosen, the user gets a toast and the dialog stays open.
            if (!pdfFlag && !htmlFlag) {
                pdfFlag = false
                htmlFlag = false
                Toast.makeText(
                    this@JobSummaryActivity,
                    R.string.choose_file_format,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // job, its enquiry and the origin address must be non-null here. The destination part
            // is appended only when a destination address exists, so a job without one gets a
            // subject ending with "from" and the origin city.
            val customerName = job!!.getShipperName(this@JobSummaryActivity)
            val mobileNo = job!!.getMobileNumber()
            val ie = job!!.jobEnquiry
            var destinationCity: String? = null
            if (ie!!.destAddress != null) {
                destinationCity = ie!!.destAddress!!.city
            }
            val mailSubject =
                getString(R.string.regarding_the) + actionTitle + " " + getString(R.string.of) + " " + customerName + ", " + mobileNo + ", " + Utils.getServiceStr(
                    this@JobSummaryActivity,
                    ie!!.service_type
                ) + ", " +
                        ie!!.goods_type + getString(R.string.from) + ie!!.originAddress!!.city + if (destinationCity == null) "" else getString(R.string.to) + destinationCity
            // In zip mode the activity's pdfFile and htmlFile are cleared before
            // SendSummaryZipTask starts. Otherwise SendSummaryPdfTask handles the send.
            if (zipClicked) {
                pdfFile = null
                htmlFile = null
                SendSummaryZipTask(
                    this@JobSummaryActivity,
                    customerName,
                    mobileNo,
                    dialog,
                    mailSubject
                ).execute()
            } else if (individualClicked) {
                SendSummaryPdfTask(this@JobSummaryActivity, dialog, mailSubject).execute()
            }
        }
        // Resets all send state, so the next dialog starts with no format chosen and individual
        // mode on.
        dialog.setOnDismissListener {
            pdfFlag = false
            htmlFlag = false
            zipClicked = false
            individualClicked = true
        }
    }

    /**
     * Writes the summary HTML into a temp file in htmlDir, then copies the selected packet photos
     * and any job signature into htmlDir/img. It returns the directory, not the HTML file.
     */
    @Throws(IOException::class)
    private fun createhtml(
        htmlDir: File,
        finalHtmlFileName: String?,
        hideHeader: Boolean,
        hideFooter: Boolean
    ): File {
        val provider = JobHTMLProvider(
            this,
            job!!,
            Utils.colorToHex(headerBackgroundColor),
            Utils.colorToHex(Utils.getFontColor(headerBackgroundColor))
        )
        val html_text = provider.getSummaryForType(
            summaryType!!,
            true,
            chkIncVol!!.isChecked,
            false,
            delivery_note_id,
            goodRecRetId,
            isAll_delivery_note,
            hideHeader,
            hideFooter,
            chkPktInPkt!!.isChecked,
            chkShowLBH!!.isChecked
        )

        // File.createTempFile needs a prefix of at least three characters and throws
        // IllegalArgumentException otherwise. The random suffix means repeated calls never
        // overwrite each other.
        val file = File.createTempFile(finalHtmlFileName!!, ".html", htmlDir)
        val fos = FileOutputStream(file)
        val b_arr = html_text.toByteArray()
        fos.write(b_arr)
        fos.flush()
        // Each photo is copied on its own, so one failure is printed and skipped without stopping
        // the rest.
        if (job != null && job!!.packets != null) {
            val items = job!!.packets
            if (items != null) {
                for (packet in items) {
                    val photos = packet.photos
                    for (foto in photos) {
                        try {
                            if (foto.isSelected) {
                                var filename = foto.photo_abs_name
                                // The name keeps its leading separator: "/a/b/pic.jpg" becomes
                                // "/pic.jpg", which java.io.File still resolves inside img. A path
                                // with no separator gives index -1, and substring throws, which
                                // the catch skips.
                                filename = filename!!.substring(filename.lastIndexOf(File.separatorChar))
                                val path =
                                    File(htmlDir.absolutePath + File.separatorChar + "img" + File.separatorChar)
                                if (!path.exists()) path.mkdirs()
                                val photoCopy = File(path, filename)
                                photoCopy.createNewFile()
                                Utils.copy(File(foto.photo_abs_name!!), photoCopy)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // The signature is looked up as Signature/Sign_<job id>.png under the base returned by
        // Utils.getFilename, and copied only if it exists.
        var path = Utils.getFilename(this)
        path += "Signature/Sign_" + job!!.id + ".png"
        val sign = File(path)
        if (sign.exists()) {
            try {
                val filename = path.substring(path.lastIndexOf(File.separatorChar))
                val imgDir =
                    File(htmlDir.absolutePath + File.separatorChar + "img" + File.separatorChar)
                if (!imgDir.exists()) imgDir.mkdirs()
                val signCopy = File(imgDir, filename)
                signCopy.createNewFile()
                Utils.copy(sign, signCopy)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The HTML stream is closed only after all copies finish.
        fos.close()
        return htmlDir
    }

    private fun saveSummary() {
        // Works like saveSummaryPDF, but builds a zip through Utils.createSummaryZip. Success
        // shows the zip's absolute path.
        object : AsyncTask<Void?, Void?, Void?>() {
            private var hud: ProgressHUD? = null
            private var zipFile: File? = null
            private val isChecked = chkIncVol!!.isChecked
            private val hideH = hideHeader!!.isChecked
            private val hideF = hideFooter!!.isChecked
            private val pktInPkt = chkPktInPkt!!.isChecked
            private val shLBH = chkShowLBH!!.isChecked
            override fun doInBackground(vararg params: Void?): Void? {
                var file: File
                // An IOException from Utils.createFile falls back to the external storage
                // directory.
                file = try {
                    File(
                        Utils.createFile(this@JobSummaryActivity, "", "zip")!!
                    )
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                    Environment.getExternalStorageDirectory()
                }
                try {
                    zipFile = Utils.createSummaryZip(
                        file, this@JobSummaryActivity,
                        job!!, summaryType,
                        isChecked,
                        goodRecRetId,
                        delivery_note_id,
                        isAll_delivery_note,
                        deliveryType,
                        hideH,
                        hideF,
                        pktInPkt,shLBH
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                hud = ProgressHUD.show(
                    this@JobSummaryActivity,
                    getString(R.string.please_wait),
                    true,
                    false,
                    null
                )
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (hud != null) {
                    if (hud!!.isShowing) {
                        if (zipFile != null) {
                            hud!!.dismissWithSuccess(
                                getString(R.string.save_success_message, zipFile!!.absolutePath),
                                2000
                            )
                        } else hud!!.dismissWithFailure(
                            getString(R.string.summary_save_error),
                            2000
                        )
                    }
                }
            }
        }.execute()
    }

    /**
     * Both handled results reload the job with the same five-type rule as onCreate and then
     * regenerate the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_SELECT_REQUEST_CODE) {
            // Only an OK result with data from the image picker triggers a reload. If the reload
            // throws, the page is still regenerated with whatever job is held.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    job = if ((summaryType == "Job_Summary_Summary"
                                || summaryType == "Packing_Summary") || summaryType == "Handyman_Services_Summary" || summaryType == "Move_Instruction_Summary" ||
                        summaryType == "Delivery_Note_Summary"
                    ) {
                        (application as SurveyApp).mJobDataSource.getCompleteJobById(
                            job_id
                        )
                    } else {
                        (application as SurveyApp).mJobDataSource.getJob(
                            job_id
                        )
                    }
                    val selectedItems =
                        data.getParcelableArrayListExtra<Parcelable>("items")
                    loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
                } catch (e: Exception) {
                    loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
                }
            }
        } else if (requestCode == 2) {
            job = if ((summaryType == "Job_Summary_Summary"
                        || summaryType == "Packing_Summary") || summaryType == "Handyman_Services_Summary" || summaryType == "Move_Instruction_Summary" ||
                summaryType == "Delivery_Note_Summary"
            ) {
                (application as SurveyApp).mJobDataSource.getCompleteJobById(job_id)
            } else {
                (application as SurveyApp).mJobDataSource.getJob(job_id)
            }
            loadHTML(hideHeader!!.isChecked, hideFooter!!.isChecked)
        }
    }

    companion object {
        private const val TAG = "JobSummaryActivity"
        /**
         * Used both when starting the image picker and when matching its result.
         */
        private const val IMAGE_SELECT_REQUEST_CODE = 8896
        val DEST = "results/xmlworker/html_4.pdf"

    }

    /**
     * Generates the summary HTML off the UI thread from values copied at construction, so it never
     * reads the activity's views.
     */
    private class LoadHtmlTask(
        context: Context,
        private val summaryType: String,
        private val chkIncVol: Boolean,
        private val deliveryId: Long,
        private val goodRecRetId: Long,
        private val isAll_delivery_note: Boolean,
        private val hideHeader: Boolean,
        private val hideFooter: Boolean,
        private val chkPktInPkt: Boolean,
        private val chkShLBH: Boolean,
        private val job: Job,
        private val headerBackgroundColor: Int
    ) : MyAsyncTask<Void, String?>() {

        /**
         * The activity is held weakly, so a pending task does not keep it alive.
         */
        private val weakContext = WeakReference(context)
        private var htmlProvider: JobHTMLProvider? = null
        private var progressHUD: ProgressHUD? = null

        /**
         * Runs on the UI thread. It builds the provider with the header and font colours and shows
         * the HUD. The context must still be reachable at this point.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            val ctx = weakContext.get()!!
            htmlProvider = JobHTMLProvider(
                ctx, job,
                Utils.colorToHex(headerBackgroundColor),
                Utils.colorToHex(Utils.getFontColor(headerBackgroundColor))
            )
            progressHUD = ProgressHUD.show(
                ctx,
                ctx.getString(R.string.generating_please_wait),
                true,
                false,
                null
            )
        }

        /**
         * Header and footer flags here come from the on-screen state; the fixed true and false
         * arguments match those used in createhtml.
         */
        override fun doInBackground(vararg voids: Void): String {
            return htmlProvider!!.getSummaryForType(
                summaryType, true,
                chkIncVol, false,
                deliveryId, goodRecRetId,
                isAll_delivery_note,
                hideHeader, hideFooter,
                chkPktInPkt, chkShLBH
            )
        }

        /**
         * Delivers the HTML only when the context is still a JobSummaryActivity that is not
         * finishing. A null result shows the unable-to-load message instead. Any exception here is
         * swallowed, so a failure after the HUD closes leaves the page unchanged.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            try {
                progressHUD?.dismiss()
                val ctx = weakContext.get()
                val activity = ctx as? JobSummaryActivity
                if (activity != null && !activity.isFinishing) {
                    if (s != null) activity.onSummaryLoaded(s)
                    else Utils.showMsg(activity, R.string.unable_to_load_summary)
                }
            } catch (_: Exception) {
            }
        }
    }
}
