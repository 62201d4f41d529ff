/*
 * Hosts one of four survey fragments in a container and also runs barcode capture for the
 * resources screen. onCreate reads IDs and a type from the intent extras, then simulates a click
 * on a bottom navigation item; the item listener calls displayFragment, which builds the fragment
 * and passes it one of those IDs as arguments, after which the bar is hidden. The Save menu item
 * and scan results are forwarded to whichever fragment is current. Scanning goes either through a
 * camera activity whose result arrives in onActivityResult, or through a reveal panel whose key
 * events dispatchKeyEvent collects into a barcode until Enter. On back, the Job and three ID lists
 * are returned to the caller as the result.
 */
package com.beldator.sa.execution

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.fragments.survey.AddResourcesFragment
import com.beldator.sa.execution.fragments.survey.AddTaskFragment
import com.beldator.sa.execution.fragments.survey.DocumentFragment
import com.beldator.sa.execution.fragments.survey.ExpensesFragment
import com.beldator.sa.execution.utils.Utils
import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout

class BottomTabActivityTask : AppCompatActivity(), ScannableCallback {

    /**
     * Sent back to the caller under the "Job" key in onBackPressed.
     */
    var mJob: Job? = null
    /**
     * True only when the job loaded for jobId exists and has status 4; false when there are no
     * extras.
     */
    var isJobCompleted = false

    /**
     * The IDs start at -1, and displayFragment treats only values above zero as set.
     * Bundle.getLong returns 0 for a missing key, so an absent extra also counts as unset.
     */
    var jobId = (-1).toLong()
    private var tempTaskID = (-1).toLong()
    private var oldExpenseID = (-1).toLong()
    private var oldDocumentID = (-1).toLong()
    /**
     * Selects the first tab in onCreate; keeps "resource" when the extra is missing.
     */
    private var type = "resource"
    private lateinit var navigation: BottomNavigationView
    private lateinit var navAddResource: View
    private lateinit var navTask: View
    private lateinit var navDocument: View
    private lateinit var navExpenses: View
    private lateinit var surveyApp: SurveyApp
    /**
     * Passed to the fragment only when none of the task, document or expense IDs is set.
     */
    private var resType: String? = null
    private var resId: Long = (-1)
    /**
     * Tracks whether the scanner panel is out of view; starts true and is flipped only by
     * clickFilter.
     */
    private var hidden = true
    var isVehicle = false

    private var lytScannerDevice: RevealFrameLayout? = null
    private lateinit var btnCloseScanning: Button
    private var scannerIo: EditText? = null
    /**
     * Characters typed by the scanner device, collected in dispatchKeyEvent until Enter.
     */
    private var barcode = ""
    private lateinit var appbar: AppBarLayout

    private val mOnNavigationItemSelectedListener =
        NavigationBarView.OnItemSelectedListener { item: MenuItem ->
            if (item.itemId == 0) {
                // An item with ID 0 is hidden as soon as it is picked.
                item.isVisible = false
            }
            item.isChecked = true
            displayFragment(item.itemId)
            // Returning false tells the bar not to mark the item itself; the checked state is set
            // by hand above.
            false
        }

    /**
     * The fragment shown now; Save, camera results and scanned codes are all routed to it.
     */
    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        surveyApp = application as SurveyApp
        fragment = null
        setContentView(R.layout.activity_add_task_bottom_tab)
        navigation = findViewById(R.id.navigation)
        navAddResource = navigation.findViewById(R.id.navigationResource)
        navTask = this.navigation.findViewById(R.id.navigation_task)
        navDocument = this.navigation.findViewById(R.id.navigation_document)
        navExpenses = this.navigation.findViewById(R.id.navigation_expense)
        // The lists are created here, before any fragment can add to them and before onBackPressed
        // sends them back.
        manpowerIdsSet = ArrayList()
        vehicleIdsSet = ArrayList()
        equipmentIdsSet = ArrayList()
        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        val navibar: Toolbar = findViewById(R.id.addTaskBottomTabActivityToolbar)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.visibility = View.GONE
        appbar = findViewById(R.id.appbar)
        val tbp = navibar.layoutParams as AppBarLayout.LayoutParams
        // A scroll flag of 0 keeps the toolbar from scrolling off with the content.
        tbp.scrollFlags = 0
        navibar.layoutParams = tbp
        setSupportActionBar(navibar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val extras = intent.extras
        if (extras != null) {
            jobId = extras.getLong("job_id")
            tempTaskID = extras.getLong("taskId")
            oldExpenseID = extras.getLong("expensesId")
            oldDocumentID = extras.getLong("documentId")
            if (extras.getString("type") != null) type = extras.getString("type")!!
            // Stays null when absent, which turns off the resource branch in displayFragment.
            resType = extras.getString("res_type", null)
            resId = extras.getLong("resourceID", -1)
            isVehicle = extras.getBoolean("isVehicle")
            val job = surveyApp.mJobDataSource.getJob(jobId)
            isJobCompleted = job != null && job.status == 4
        }
        // The listener must be in place before the performClick calls below, or they would not
        // reach displayFragment.
        navigation.setOnItemSelectedListener(mOnNavigationItemSelectedListener)

        //To open respected fragment
        if (type.equals("resource", ignoreCase = true)) {
            navAddResource.performClick()
        } else {
            if (oldExpenseID > 0) {
                navExpenses.performClick()
            } else {
                if (type.equals("expense", ignoreCase = true)) {
                    navExpenses.performClick()
                } else if (type.equals("task", ignoreCase = true)) {
                    navTask.performClick()
                } else {
                    navDocument.performClick()
                }
            }
        }

        lytScannerDevice = findViewById(R.id.reveal_frame_layout_pkt_load_unload)
        scannerIo = findViewById(R.id.scannerIo)
        // Whatever the action, the same message is shown, the field is cleared and focus returns
        // to it; returning false leaves the event to default handling.
        scannerIo?.setOnEditorActionListener { _: TextView?, actionID: Int, _: KeyEvent? ->
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                Utils.showMsg(this@BottomTabActivityTask, R.string.code_attached)
            } else {
                Utils.showMsg(this@BottomTabActivityTask, R.string.code_attached)
            }
            scannerIo?.text?.clear()
            scannerIo?.requestFocus()
            false
        }
        btnCloseScanning = findViewById(R.id.btnCloseScanning)
        btnCloseScanning.setOnClickListener { clickFilter() }
        // The bar is hidden once the first fragment is chosen, so the tab picked from the extras
        // stays in view.
        navigation.visibility = View.GONE
        // The keyboard is kept down when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    /**
     * Builds a new fragment for the item ID and replaces the container's content with it.
     */
    private fun displayFragment(id: Int) {
        appbar.setExpanded(true, true)
        when (id) {
            R.id.navigationResource -> {
                fragment = AddResourcesFragment()
                navAddResource.isSelected = true
            }

            R.id.navigation_task -> {
                fragment = AddTaskFragment()
                navTask.isSelected = true
            }

            // Document and expense tabs do not set the selected flag on their item view.
            R.id.navigation_document -> fragment = DocumentFragment()
            R.id.navigation_expense -> fragment = ExpensesFragment()
        }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val bundle = Bundle()

        // Only one argument is set, in the order task, document, expense, resource. For example,
        // taskId 5 with documentId 9 passes only UpdateTaskID=5.
        if ((tempTaskID > 0)) {
            bundle.putLong("UpdateTaskID", tempTaskID)
        } else if ((oldDocumentID > 0)) {
            bundle.putLong("DocumentID", oldDocumentID)
        } else if (oldExpenseID > 0) {
            bundle.putLong("UpdateExpenseId", oldExpenseID)
        } else if (resType != null) {
            bundle.putString("res_type", resType)
            bundle.putLong("resourceID", resId)
        }
        fragment!!.arguments = bundle
        // replace removes the earlier fragment from the container, so only one survey fragment is
        // attached at a time.
        fragmentTransaction.replace(R.id.fragment_container, fragment!!).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.settings_personal_info, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Save calls the current fragment's own save method; with AddResourcesFragment showing it does
     * nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.menuSettingsSave -> if (fragment is AddTaskFragment) {
                (fragment as AddTaskFragment).saveTask()
            } else if (fragment is ExpensesFragment) {
                (fragment as ExpensesFragment).saveExpense()
            } else if (fragment is DocumentFragment) {
                (fragment as DocumentFragment).saveDoc()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        Utils.hideSoftKeyboard(this)
        // The result reuses the launching intent, so the caller gets back its original extras
        // along with the Job and the lists.
        val intent = intent
        val bundle = Bundle()
        bundle.putParcelable("Job", mJob)
        intent.putExtras(bundle)
        intent.putIntegerArrayListExtra("addedManpower", manpowerIdsSet)
        intent.putIntegerArrayListExtra("addedVehicle", vehicleIdsSet)
        intent.putIntegerArrayListExtra("addedEquipment", equipmentIdsSet)
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // the result.
        setResult(RESULT_FIRST_USER, intent)
        // Finishes any child activity that was started with request code RESULT_FIRST_USER.
        finishActivity(RESULT_FIRST_USER)
        super.onBackPressed()
    }

    /**
     * After this, displayFragment no longer passes UpdateTaskID and falls through to the document,
     * expense or resource argument.
     */
    fun resetTaskID() {
        tempTaskID = -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK and data is handled. The data goes to
        // AddResourcesFragment, and the cast failure is ignored when another fragment is showing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            try {
                fragment = if (fragment == null) {
                    throw NullPointerException()
                } else fragment
                (fragment as AddResourcesFragment).scanResult(data)
            } catch (ignore: ClassCastException) {
            }
        }
    }

    /**
     * Hands the request to Utils.useScannerDevice, with this activity as the ScannableCallback.
     */
    fun scanLabel(i: Int) {
        Utils.useScannerDevice(this, this, i, false)
    }

    /**
     * isMultiScan is not used; the result comes back to onActivityResult with the same
     * requestCode.
     */
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        startActivityForResult(
            Intent(this, BarcodeReaderActivity::class.java),
            requestCode
        )
    }

    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        // Turns on key collection in dispatchKeyEvent, then clears focus from a focused EditText
        // and reveals the scanner panel.
        isScannerScan = true
        val view = currentFocus
        if (view != null && view is EditText) {
            val txt = view.text.toString()
            view.clearFocus()
        }
        clickFilter()
    }

    lateinit var manpowerIdsSet: ArrayList<Int>
    lateinit var vehicleIdsSet: ArrayList<Int>
    lateinit var equipmentIdsSet: ArrayList<Int>
    lateinit var pref: SharedPreferences

    /**
     * Set by openScanner and cleared after Enter, so only keys typed while the panel is open build
     * the barcode.
     */
    private var isScannerScan: Boolean = false

    // Shows or hides the scanner panel with a circular reveal
    private fun clickFilter() {
        if (lytScannerDevice == null) {
            lytScannerDevice = findViewById(R.id.reveal_frame_layout_pkt_load_unload)
        }
        // The centre x is left plus right, and the radius is the larger side. For example, left 0,
        // right 1080 and height 600 give cx 1080, cy 0 and radius 1080.
        val cx = lytScannerDevice!!.left + lytScannerDevice!!.right
        val cy = lytScannerDevice!!.top
        val radius = lytScannerDevice!!.width.coerceAtLeast(lytScannerDevice!!.height)
        try {
            // Below Lollipop the library's reveal is used; reverse() gives the matching shrinking
            // animator for the same circle.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val anim =
                    ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice!!,
                        cx,
                        cy,
                        0f,
                        radius.toFloat()
                    )
                anim.setInterpolator(AccelerateDecelerateInterpolator())
                anim.setDuration(700)

                // make the view invisible when the animation is done
                val animator: SupportAnimator = anim.reverse()
                // The view is made visible before the reveal starts so the growing circle is
                // drawn.
                if (hidden) {
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    animator.addListener(object : SupportAnimator.AnimatorListener {
                        override fun onAnimationStart() {}
                        override fun onAnimationEnd() {
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }

                        override fun onAnimationCancel() {}
                        override fun onAnimationRepeat() {}
                    })
                    animator.start()
                }
            } else {
                // On newer versions the platform reveal is built on each call: from 0 to radius to
                // show, from radius to 0 to hide.
                if (hidden) {
                    val anim: Animator =
                        android.view.ViewAnimationUtils.createCircularReveal(
                            lytScannerDevice!!,
                            cx,
                            cy,
                            0f,
                            radius.toFloat()
                        )
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    val anim: Animator =
                        android.view.ViewAnimationUtils.createCircularReveal(
                            lytScannerDevice!!,
                            cx,
                            cy,
                            radius.toFloat(),
                            0f
                        )
                    // hidden changes only when the shrink ends, so a second call during the shrink
                    // still sees the panel as shown.
                    anim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }
                    })
                    anim.start()
                }
            }
        } catch (e: NoClassDefFoundError) {
            // When the animation classes cannot be loaded, the panel is toggled at once without
            // animation.
            if (hidden) {
                lytScannerDevice!!.visibility = View.VISIBLE
                hidden = false
            } else {
                lytScannerDevice!!.visibility = View.INVISIBLE
                hidden = true
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        try {
            // For events with a positive device ID, focus is cleared from a focused EditText
            // unless the preference allows such devices.
            if (event != null && event.deviceId > 0) {
                if (!pref.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false)) {
                    val view = currentFocus
                    if (view != null && view is EditText) {
                        val txt = view.text.toString()
                        view.clearFocus()
                    }
                }
            }
        } catch (_: Exception) {
        }
        if (event != null && (event.action == KeyEvent.ACTION_DOWN)) {
            // unicodeChar is 0 for non-printing keys, and trim drops whitespace, so Enter's
            // newline adds nothing. Keys A, B, 1 give "AB1".
            if (isScannerScan && (event.unicodeChar != 0)) {
                val ch = event.unicodeChar.toChar().toString()
                barcode += ch.trim()
            }
        }
        // Enter closes the panel, passes the code to AddResourcesFragment and resets the buffer
        // and flag, even when another fragment is showing.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (isScannerScan) {
                clickFilter()
                try {
                    fragment = if (fragment == null) {
                        throw NullPointerException()
                    } else fragment
                    (fragment as AddResourcesFragment).attachindQRCode(barcode)
                } catch (ignore: ClassCastException) {
                }
                barcode = ""
                isScannerScan = false
            }
        }
        // Device events other than system keys are swallowed when the preference is off, so views
        // never receive them. Collection above already ran, so scanning still works.
        return if (event != null && event.deviceId > 0 && !event.isSystem && !pref.getBoolean(
                "com.beldator.sa.execution.AllowBlueToothDevice",
                false
            )
        ) false else super.dispatchKeyEvent(event)
    }
}
