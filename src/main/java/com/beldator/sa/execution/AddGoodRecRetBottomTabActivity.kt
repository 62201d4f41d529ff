/*
 * Runs the goods receive/return screen. onCreate reads the job and record ids from the intent,
 * hides the bottom navigation, puts a GoodsReceiveFragment into fragment_container and selects the
 * receive or return tab. Hardware scanner keys arrive through dispatchKeyEvent, which builds
 * barcode one character at a time while isScannerScan is set. On Enter it routes the barcode by
 * requestCode to the shown fragment, the packet fragment or goodsReceiveScanWorker. The two server
 * methods post a record through JSONService; when an output id comes back they store it as
 * importId, save the record and queue signature images. clickFilter toggles the scanner overlay.
 */
package com.beldator.sa.execution

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.barcodeReader.worker.GoodsReceiveScanWorker
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.fragments.survey.GoodsReceiveFragment
import com.beldator.sa.execution.image_upload.ImageUploadService
import com.beldator.sa.execution.utils.PrepareJob
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.SetMobileGoodReturnResponse
import com.beldator.sa.execution.ws.json.model.UploadImagesFromMobileExecution
import com.walnutlabs.android.ProgressHUD
import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout

class AddGoodRecRetBottomTabActivity : AppCompatActivity() {

    private lateinit var app: SurveyApp
    /**
     * Its Done action clears the text and keeps focus, so each entry starts from an empty field.
     */
    var scannerIo: EditText? = null
    var btnScan: FloatingActionButton? = null
    private var navigation: BottomNavigationView? = null

    private var navGoodReceive: View? = null
    private var navGoodReturn: View? = null
    private var pref: SharedPreferences? = null

    /**
     * Gates both barcode accumulation and Enter routing in dispatchKeyEvent; closeDeviceScanner
     * clears it.
     */
    var isScannerScan = false
    private var lytScannerDevice: RevealFrameLayout? = null
    private var fragment: Fragment? = null
    /**
     * This class only reads it; when null, partition scans are dropped and no list refresh
     * happens.
     */
    var receivepktFragment: ReceivePacketFragment? = null
    /**
     * Reassigned in onBackPressed from a fragment manager lookup by the ReceivePacketFragment
     * class name.
     */
    var receiveFragment: ReceivePacketFragment? = null
    private var summaryType = ""
    /**
     * Characters gathered from key events; emptied after each routed Enter and by
     * closeDeviceScanner.
     */
    var barcode = ""
    /**
     * Overlay state for clickFilter; starting true makes the first call reveal. On collapse it
     * flips only when the animation ends, so a call made during a collapse starts another
     * collapse.
     */
    private var hidden = true
    /**
     * -1 means no specific target; on Enter any value other than the vehicle or partition codes
     * falls through to the scan worker.
     */
    var requestCode = -1
    /**
     * While true, back returns to a fresh GoodsReceiveFragment instead of closing the activity.
     */
    var isReceivingPackets = false
    private var appbar: AppBarLayout? = null
    var btnCloseScanning: Button? = null

    var jobId: Long = 0
    private var isGoodReturn: Boolean = false
    /**
     * A value above 0 marks a saved record: it is passed to the fragment as ID and opened
     * read-only.
     */
    var updateId: Long = 0
    var goodsReceiveScanWorker: GoodsReceiveScanWorker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        app = this.application as SurveyApp
        fragment = null
        setContentView(R.layout.addgood_recret_bottom_layout)

        val toolbar = findViewById<Toolbar>(R.id.addWarehouseGoodsBottomTabActivityToolbar)
        // Zero scroll flags keep the toolbar pinned while the content scrolls.
        var params = toolbar.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = 0
        toolbar.layoutParams = params
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        appbar = findViewById(R.id.appbar)
        pref = this.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        // Extras are read only when the intent has a bundle; without one jobId and updateId stay
        // 0, isGoodReturn false and summaryType empty, so an editable new receive record is shown.
        intent.extras?.let {
            jobId = intent.getLongExtra("jobId", 0)
            isGoodReturn = intent.getBooleanExtra("goodsReturn", false)
            updateId = it.getLong("updateID")
            summaryType = it.getString("summary_type", "")
        }
        navigation = findViewById<BottomNavigationView>(R.id.navigation)

        // The bar stays hidden, but its items are still clicked in code below to select the mode.
        navigation!!.visibility = View.GONE

        navGoodReceive = navigation!!.findViewById(R.id.navigation_goodReceive)
        navGoodReturn = navigation!!.findViewById(R.id.navigation_goodReturn)



        // Must run before the tab click so fragment exists; e.g. updateId 5 opens record 5
        // read-only, 0 opens an empty editable form.
        displayFragment(updateId > 0)

        if (!isGoodReturn)
            navGoodReceive!!.performClick()
        else navGoodReturn!!.performClick()
        // Keeps the soft keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        lytScannerDevice = findViewById<RevealFrameLayout>(R.id.reveal_frame_layout_goods_recv_return)
        scannerIo = findViewById<EditText>(R.id.scannerIo)
        scannerIo?.let {
            // Returning false lets the editor's default handling of the action run as well.
            it.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    scannerIo?.text?.toString()
                }
                scannerIo?.text?.clear()
                scannerIo?.requestFocus()
                return@setOnEditorActionListener false
            }
        }
        btnCloseScanning = findViewById<Button>(R.id.btnCloseScanning)
        btnCloseScanning!!.setOnClickListener {
            closeDeviceScanner()
        }

    }

    /**
     * Resets scan state first, then flips the overlay; clickFilter only toggles, so this shows the
     * overlay if it was already hidden.
     */
    fun closeDeviceScanner() {
        barcode = ""
        isScannerScan = false
        requestCode = -1
        clickFilter()
    }


    /**
     * Swaps whatever is in fragment_container for a new GoodsReceiveFragment, which is also how
     * onBackPressed leaves packet receiving. ID and READ_ONLY are sent only for saved records;
     * SUMMARY_TYPE is always sent, even when empty.
     */
    private fun displayFragment(isReadOnly: Boolean) {
        appbar!!.setExpanded(true, true)
        if (!isGoodReturn)
            fragment = GoodsReceiveFragment()
        else
            fragment = GoodsReceiveFragment()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val bundle = Bundle()

        if (updateId > 0) {
            bundle.putLong("ID", updateId)
            bundle.putBoolean("READ_ONLY", isReadOnly)
        }
        bundle.putString("SUMMARY_TYPE", summaryType)
        fragment!!.arguments = bundle
        fragmentTransaction.replace(R.id.fragment_container, fragment!!)
        // commit runs later, but the fragment field is already updated, so dispatchKeyEvent routes
        // vehicle scans to the new instance.
        fragmentTransaction.commit()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The Up arrow goes through onBackPressed so the unsaved-packet prompt also applies to
            // it.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed() {

        if (isReceivingPackets) {
            // When no fragment has that tag, receiveFragment becomes null and back reloads the
            // form without asking.
            val fragment = supportFragmentManager.findFragmentByTag(ReceivePacketFragment::class.java.name)
            receiveFragment = fragment as? ReceivePacketFragment
            receiveFragment?.let {
                // With unsaved data, Yes leaves packet mode and reloads the form, while No leaves
                // everything as it is.
                if (it.isNotSaved()) {
                    val dialog = MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.info)
                        .setMessage(R.string.discard_changes_warning)
                        .setPositiveButton(R.string.yes) { dialog, which ->
                            dialog.cancel()
                            isReceivingPackets = false
                            displayFragment(false)
                        }
                        .setNegativeButton(R.string.no, null)
                        .create()
                    dialog.show()

                    // Returning here keeps the packet screen until the user confirms.
                    return
                }
            }

            this.displayFragment(false)
            isReceivingPackets = false
        } else {
            super.onBackPressed()
            // Hides the keyboard after the activity starts finishing.
            Utils.hideSoftKeyboard(this)
        }
    }


    /**
     * Returns silently when offline (the true flag passes to the connectivity check). Otherwise it
     * builds the payload with PrepareJob's flag true and posts it to the server address stored in
     * preferences, or an empty address when none is stored.
     */
    fun setGoodReceiveToServer(goodsReceiveReturn: GoodsReceiveReturn, onSuccess: (() -> Unit)? = null) {
        val context = this
        if (!Utils.isConnectingToInternet(context, true)) return
        val operationGoodsMobile = PrepareJob.prepareForSetGoodReceive(goodsReceiveReturn, true, app)
        val wcfAddress = pref!!.getString("com.beldator.sa.survey.ServerAddress", "")
        JSONService(context, object : JSONServiceEvents {

            // Created in Starting and dismissed in Completed, so the wait dialog covers the whole
            // request.
            internal var hud: ProgressHUD? = null
            override fun Starting() {
                hud = ProgressHUD.show(this@AddGoodRecRetBottomTabActivity, this@AddGoodRecRetBottomTabActivity.getString(R.string.please_wait), true, false, null)
            }

            override fun Completed(result: OperationResult<*>?) {
                if (hud != null) {
                    if (hud!!.isShowing) {
                        hud!!.dismiss()
                        hud = null
                    }
                }
                if (result != null) {
                    val res = (result.result as? SetMobileGoodRecieveResponse)
                    var mobileError = res?.mMobileErrorMessage
                    // Success needs a SetMobileGoodRecieveResponse whose mMobileErrorMessage
                    // carries a non-null mOutputID. A null result, another type or a missing id
                    // shows the null-response message and skips onSuccess.
                    if (mobileError != null && mobileError.mOutputID != null) {
                        val importID = mobileError.mOutputID
                        // importId is saved before uploadSignatures because prepareUploadSign
                        // sends it as each image's id.
                        goodsReceiveReturn.importId = importID!!
                        app.mGoodsReceiveReturnDataSource.update(goodsReceiveReturn)
                        uploadSignatures(goodsReceiveReturn)

                        Utils.showMsg(this@AddGoodRecRetBottomTabActivity, R.string.synch_success)
                        onSuccess?.invoke()
                        return
                    }
                }
                Utils.showMsg(this@AddGoodRecRetBottomTabActivity, R.string.response_is_coming_null_control_server)
            }
        }).setAllMobileGoodRecieveAsync(operationGoodsMobile, Utils.getDeviceID(context), wcfAddress!!)
    }

    /**
     * Same flow as setGoodReceiveToServer, but it passes false to PrepareJob, calls
     * SetMobileGoodReturnAsync and reads the id from mSetMobileGoodReturnResult. The success
     * message is shown here before the uploads are queued.
     */
    fun setGoodReturnToServer(goodsReceiveReturn: GoodsReceiveReturn, onSuccess: (() -> Unit)? = null) {
        val context = this
        if (!Utils.isConnectingToInternet(context, true)) return

        this.let {
            val mobileGoodRet = PrepareJob.prepareForSetGoodReceive(goodsReceiveReturn, false, app)
            val hostAddr = pref!!.getString("com.beldator.sa.survey.ServerAddress", "")

            JSONService(context, object : JSONServiceEvents {
                internal var hud: ProgressHUD? = null

                override fun Starting() {
                    hud = ProgressHUD.show(this@AddGoodRecRetBottomTabActivity, this@AddGoodRecRetBottomTabActivity.getString(R.string.please_wait), true, false, null)
                }

                override fun Completed(result: OperationResult<*>?) {
                    if (hud != null) {
                        if (hud!!.isShowing) {
                            hud!!.dismiss()
                            hud = null
                        }
                    }
                    if (result != null) {
                        val res = (result.result as? SetMobileGoodReturnResponse)
                        var mobileError = res?.mSetMobileGoodReturnResult
                        if (mobileError != null && mobileError.mOutputID != null) {
                            val importID = mobileError.mOutputID
                            goodsReceiveReturn.importId = importID!!
                            app.mGoodsReceiveReturnDataSource.update(goodsReceiveReturn)
                            Utils.showMsg(this@AddGoodRecRetBottomTabActivity, R.string.synch_success)

                            uploadSignatures(goodsReceiveReturn)
                            onSuccess?.invoke()
                            return
                        }
                    }
                    Utils.showMsg(this@AddGoodRecRetBottomTabActivity, R.string.response_is_coming_null_control_server)
                }
            }).SetMobileGoodReturnAsync(mobileGoodRet, Utils.getDeviceID(context), hostAddr!!);
        }
    }

    /**
     * Adds one request per stored signature path, 1 for the customer and 2 for the supervisor.
     * With both paths two requests go in a single service start; with neither nothing is sent.
     */
    private fun uploadSignatures(goodsReceiveReturn: GoodsReceiveReturn) {
        val uploadRequests = arrayListOf<UploadImagesFromMobileExecution>()
        if (goodsReceiveReturn.customerSignAbsPath != null)
            uploadRequests.add(prepareUploadSign(goodsReceiveReturn, 1))
        if (goodsReceiveReturn.supervisorSignAbsPath != null)
            uploadRequests.add(prepareUploadSign(goodsReceiveReturn, 2))
        if (uploadRequests.size > 0) {
            // Host and WCF name come from preferences and default to empty strings.
            val hostAddr = pref!!.getString("com.beldator.sa.survey.ServerAddress", "")
            val wcfName = pref!!.getString("com.beldator.sa.survey.WCFname", "")
            ImageUploadService.startServiceImageUpload(this, hostAddr!!, wcfName!!, uploadRequests)
        }
    }

    private fun prepareUploadSign(goodsReceiveReturn: GoodsReceiveReturn, signType: Int): UploadImagesFromMobileExecution {
        val execution = UploadImagesFromMobileExecution()
        execution.id = goodsReceiveReturn.importId.toString()
        // jobOrderid stays null when the job is not found locally.
        execution.jobOrderid = app.mJobDataSource.getJob(goodsReceiveReturn.jobId)?.jobOrderId
        // Record type 1 maps to page "6"; any other type, for example 2, maps to "7".
        execution.pageType = if (goodsReceiveReturn.type == 1) "6" else "7"
        execution.signType = signType.toString()
        // signType 1 selects the customer path; any other value selects the supervisor path.
        if (signType == 1) {
            execution.file = goodsReceiveReturn.customerSignAbsPath
        } else {
            execution.file = goodsReceiveReturn.supervisorSignAbsPath
        }
        return execution
    }

    // Shows or hides the scanner overlay with a circular reveal animation
    fun clickFilter() {
        // left plus right puts the centre at the right edge when left is 0: for width 1080, cx is
        // 1080 and cy is top, so the circle grows from the top-right corner. The radius is the
        // larger side, for example 1920 for 1080x1920.
        val cx = lytScannerDevice!!.left + lytScannerDevice!!.right
        val cy = lytScannerDevice!!.top
        val radius = Math.max(lytScannerDevice!!.width, lytScannerDevice!!.height)

        try {
            // Below API 21 the codetail SupportAnimator is used, and reverse() builds the collapse
            // from the same settings.
            if (Build.VERSION.SDK_INT < 21) {
                val anim = ViewAnimationUtils.createCircularReveal(lytScannerDevice!!, cx, cy, 0f, radius.toFloat())
                anim.setInterpolator(AccelerateDecelerateInterpolator())
                anim.setDuration(700)

                val collapseAnim = anim.reverse()
                if (hidden) {
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    collapseAnim.addListener(object : SupportAnimator.AnimatorListener {
                        override fun onAnimationStart() {}

                        override fun onAnimationEnd() {
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }

                        override fun onAnimationCancel() {}

                        override fun onAnimationRepeat() {}
                    })
                    collapseAnim.start()
                }

            } else {
                // From API 21 the platform animator is used, with 0 to radius to reveal and radius
                // to 0 to collapse.
                if (hidden) {
                    val anim = android.view.ViewAnimationUtils.createCircularReveal(lytScannerDevice, cx, cy, 0f, radius.toFloat())
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    val anim = android.view.ViewAnimationUtils.createCircularReveal(lytScannerDevice, cx, cy, radius.toFloat(), 0f)
                    anim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Visibility changes only at the end so the shrinking circle stays on
                            // screen while it animates.
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }
                    })
                    anim.start()
                }
            }
        } catch (e: NoClassDefFoundError) {
            // When the animation classes cannot be loaded, visibility toggles instantly with the
            // same hidden bookkeeping.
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
            // A deviceId above 0 marks the event as coming from an attached hardware device. When
            // such devices are not allowed, the focused EditText loses focus so scanned characters
            // do not type into it.
            if (event != null && event.deviceId > 0 && pref != null) {
                if (!pref!!.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false)) {
                    val focus = currentFocus
                    var targetView = if (focus is EditText) focus else null
                    val enteredText = targetView?.text?.toString()
                    targetView?.clearFocus()
                }
            }
        } catch (e: Exception) {
        }


        if (isScannerScan
                && event != null
                && event.action == KeyEvent.ACTION_DOWN
                && event.unicodeChar != 0) {
            // For example, 'A' adds "A". Enter has unicodeChar 10, which is non-zero, but trim
            // reduces it to "", so it never enters barcode.
            val key  = (event.unicodeChar.toChar()).toString()
            barcode += key.trim()
        }

        // Enter ends a scan and sends barcode by requestCode: REQUEST_SCAN_FOR_VEHICLE goes to the
        // vehicle field of GoodsReceiveFragment, the two partition codes go to the packet fragment,
        // and anything else goes to the scan worker.
        if (isScannerScan
                && event != null
                && event.action == KeyEvent.ACTION_DOWN
                && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            // Local copies let fragment be smart-cast for the is check.
            val requestCode = this.requestCode
            val fragment = this.fragment

            if (requestCode == GoodsReceiveFragment.REQUEST_SCAN_FOR_VEHICLE && fragment is GoodsReceiveFragment) {
                // requestCode is left as it is, so later scans keep going to the vehicle field.
                fragment.attachVehicleScanId(barcode, true)
                barcode = ""
            } else if (requestCode == ReceivePacketFragment.SECONT_PARTITION || requestCode == ReceivePacketFragment.FIRST_PARTITION)  {
                receivepktFragment?.attach(barcode, requestCode)
                // Resetting to -1 sends the next scan to the worker unless a partition code is set
                // again.
                this.requestCode=-1
                barcode = ""
            } else { // Assume it's about GoodsReceive
                // When no worker is set, the barcode is just discarded; the packet list is then
                // refreshed to show any change.
                goodsReceiveScanWorker?.onScanned(barcode)
                receivepktFragment?.let {
                    it.adapter?.notifyDataSetChanged()
                }
                barcode = ""

            }
        }
        // Under the same condition the event, unless a system key, is not passed to the views (false
        // is returned). The keystrokes still reach barcode above.
        return if (event != null && event.deviceId > 0 && !event.isSystem && pref != null) {
            if (!pref!!.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false)) {
                false
            } else {
                super.dispatchKeyEvent(event)
            }
        } else {
            // All other events go through normal dispatch.
            super.dispatchKeyEvent(event)
        }
    }

}
