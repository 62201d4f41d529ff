/*
 * Runs the screen where the user creates, edits and syncs one delivery or pickup note for a job.
 * The note has header fields (address, contact, date, time, remarks and two service texts) and a
 * list of packets the user can select. onCreateView reads the job and note ids from the hosting
 * DeliveryNoteActivity. init then loads the note, the raw packets and the address suggestions, and
 * the packet adapter shows the subset that getAllPackets lets through. Packets are picked by
 * tapping, by Select all, by choosing a stored address, or by scanning a label; the chosen ids are
 * kept in selectedIds. Saving either writes straight to the data sources or first runs
 * OnAutoGenerateNameRequired, whose result returns through the activity's current fragment into
 * createOrUpdateDelivery or onDefaultAddressSelect.
 */
package com.beldator.sa.execution.fragments.survey

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.DeliveryNoteActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SummaryCheckListActicity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.DeliveryNotePacketAdapter
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.BeepManager
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.MultiAddress
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.utils.SynchroniseJobDetails
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD

import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout

import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.Locale

/**
 * The scan button hands this fragment to Utils.useScannerDevice as its ScannableCallback, so scans
 * start through openCamera or openScanner below. Results come back through onActivityResult or the
 * scannerIo field, and all of them end in onScanned.
 */
class AddDeliveryNoteFragment : Fragment(),ScannableCallback {

    /**
     * Stays -1 until onCreateView copies it from DeliveryNoteActivity. init and save do nothing
     * useful unless it is positive.
     */
    private var job_id: Long = -1
    /**
     * Filled only for jobs whose multiAddressType is 1 or 2. Its indexes line up with the address
     * suggestions that follow the default address.
     */
    private var multiAddressList: java.util.ArrayList<MultiAddress>? = null
    /**
     * -1 means no stored multi-address is chosen. It is set only when the user picks an address
     * that has no note yet. createOrUpdateDelivery uses it to link a newly created note and always
     * resets it to -1.
     */
    private var selectedMultiAddressID = -1L
    private lateinit var surveyApp: SurveyApp

    /**
     * Note loaded by init for job_id and deliveryNoteId, or null when none exists. Its remoteId
     * decides read-only mode, and its signatures decide whether saving updates in place.
     */
    private var deliveryNote: DeliveryNote? = null
    private var txtCustomerFeedback: EditText? = null
    private var txtDeliveryEmail: EditText? = null
    private var edtAdditionalService: EditText? = null
    private var edtHandymanService: EditText? = null
    private  var lytHandyManService: Group? = null
    private var txtSupervisorFeedback: EditText? = null
    private var txtDeliveryPhone: EditText? = null
    private var txtDeliveryName: EditText? = null
    private var txtDeliveryAddress: MaterialAutoCompleteTextView? = null
    private var deliveryDate: DateButton? = null
    private var deliveryTime: TimeButton? = null
    /**
     * -1 means a new, unsaved note. It is reset to -1 (together with the activity's copy) whenever
     * the user picks an address from the suggestions, and it takes the id returned by
     * createDeliveryNote after an insert.
     */
    private var deliveryNoteId = -1L
    private var txtExpandCollapse: TextView? = null
    private var menuSummary: MenuItem? = null
    private  var menuSelectAll: MenuItem? = null
    private  var menuSync: MenuItem? = null
    private  var menuCheckList: MenuItem? = null
    private  var menuEdit: MenuItem? = null
    private  var lytAdditionalService: Group? = null
    private  var lytDeliveryNote: Group? = null
    private  var txt_Delivery_Date: TextView? = null
    private  var txt_Delivery_Time: TextView? = null
    private  var textAddress: TextView? = null
    /**
     * Ids of the packets chosen for this note. For an existing note they are loaded from the
     * packet store; they are emptied when the note already carries a customer or supervisor
     * signature, and createOrUpdateDelivery writes them back with the note id.
     */
    var selectedIds = HashSet<Long>()
    private  var rvArticlePacket: RecyclerView? = null
    /**
     * Unfiltered packets for the job and note. The adapter receives only what getAllPackets keeps
     * from this list.
     */
    lateinit var packets: ArrayList<Packet>
    private  lateinit var deliveryNotePacketAdapter: DeliveryNotePacketAdapter
    var isPacket = true
    private  var radioGroupSwitch: RadioGroup? = null
    private  var radioPackets: RadioButton? = null
    /**
     * True while the header block is expanded; the expand/collapse text toggles it and picks the
     * arrow icon from it.
     */
    private  var isExpand = true
    var btnCloseScanning: MaterialButton? = null
    private var pref: SharedPreferences? = null
    /**
     * Set when the job lacks the matching task, so that expanding the header again does not show a
     * group that was hidden for that reason.
     */
    private var hideAdditionalService = false
    private var hideHandyManService = false
    /**
     * Tracks whether the scanner-input panel is hidden. Only clickFilter flips it, and on the
     * hiding path it flips only once the shrink animation has ended.
     */
    private var hidden = true
    private  var scanner: FloatingActionButton? = null
    var scannerIo: TextInputEditText? = null
    private  var beepmanager: BeepManager? = null
    private  var lytScannerDevice: RevealFrameLayout? = null
    var isScannerScan: Boolean = false
    companion object {
        /**
         * Request code for a camera scan, matched in onActivityResult.
         */
        const val REQUEST_PACKET_SCAN_TO_ATTACH = 1
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_delivery_note,container,false)

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
        surveyApp = requireActivity().application as SurveyApp
        // Casting the activity assumes the fragment is only hosted by DeliveryNoteActivity; any
        // other host throws here.
        job_id = (activity!! as DeliveryNoteActivity).job_id
        val multiAddressType = surveyApp.mJobDataSource.getMultiAddressType(job_id)
        txt_Delivery_Date = view.findViewById(R.id.txt_Delivery_Date)
        txt_Delivery_Time = view.findViewById(R.id.txt_Delivery_Time)
        textAddress = view.findViewById(R.id.textAddress)
        // Type 1 switches the title and the three labels to the pickup strings; any other value,
        // including an unknown one, keeps the delivery wording.
        if (multiAddressType == 1) {
            requireActivity().title = getString(R.string.add_pickup_note)
            txt_Delivery_Date!!.setText(R.string.pickup_date)
            txt_Delivery_Time!!.setText(R.string.pickup_time)
            textAddress!!.setText(R.string.pickup_address)
        } else {
            requireActivity().title = getString(R.string.add_delivery_note)
            txt_Delivery_Date!!.setText(R.string.delivery_date)
            txt_Delivery_Time!!.setText(R.string.delivery_time)
            textAddress!!.setText(R.string.delivery_address)
        }
        // Must be read before init() runs, because init loads the note and its packets by this id.
        deliveryNoteId = (activity!! as DeliveryNoteActivity).deliveryNoteId
        txtCustomerFeedback = view.findViewById<View>(R.id.txtCustomerFeedback) as EditText?
        lytHandyManService = view.findViewById(R.id.lytHandyManService)
        edtHandymanService = view.findViewById(R.id.edtHandyManService)
        txtSupervisorFeedback = view.findViewById<View>(R.id.txtSupervisorRemarks) as EditText?
        edtAdditionalService = view.findViewById<View>(R.id.edtAdditionalService) as EditText?
        txtDeliveryAddress = view.findViewById<View>(R.id.txtDeliveryAddress) as MaterialAutoCompleteTextView?
        txtDeliveryName = view.findViewById<View>(R.id.txtDeliveryName) as EditText?
        txtDeliveryEmail = view.findViewById<View>(R.id.txtDeliveryEmail) as EditText?
        txtDeliveryPhone = view.findViewById<View>(R.id.txtDeliveryPhone) as EditText?
        deliveryDate = view.findViewById<View>(R.id.btnDeliveryDate) as DateButton?
        deliveryTime = view.findViewById<View>(R.id.btnDeliveryTime) as TimeButton?
        txtExpandCollapse = view.findViewById(R.id.txtExpandCollapseDelivery)
        lytAdditionalService = view.findViewById(R.id.lytAdditionalService)
        lytDeliveryNote = view.findViewById(R.id.layout_delivery_note)
        rvArticlePacket = view.findViewById(R.id.rvAriclePacket)
        radioGroupSwitch = view.findViewById(R.id.radioSwitchGroup)
        radioPackets = view.findViewById(R.id.radioBtnPackets)
        // The same preferences file is read later for the per-job sync flag and the application
        // mode used by the sync menu.
        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // The additional-service group is shown only when the job has task 6. Handyman service
        // below follows the same rule with task 5.
        if (surveyApp.mTaskDataSource.isTaskAvailable(job_id, 6)) {
            lytAdditionalService!!.visibility = View.VISIBLE
        } else {
            lytAdditionalService!!.visibility = View.GONE
            hideAdditionalService = true
        }

        if (surveyApp.mTaskDataSource.isTaskAvailable(job_id, 5)) {
            lytHandyManService!!.visibility = View.VISIBLE
        } else {
            lytHandyManService!!.visibility = View.GONE
            hideHandyManService = true
        }
        scanner = view.findViewById(R.id.scanPackets)
        // The last argument false is passed as isMultiScan, so openCamera does not add a job_id
        // extra for this scan.
        scanner!!.setOnClickListener { Utils.useScannerDevice(requireActivity(), this@AddDeliveryNoteFragment, REQUEST_PACKET_SCAN_TO_ATTACH, false) }
        lytScannerDevice = view.findViewById(R.id.reveal_frame_scan)
        scannerIo = view.findViewById(R.id.scannerIo)
        // Hardware or typed scans land in this field. On the Done action the trimmed text goes to
        // onScanned. The field is then cleared and refocused for every action, so the next scan
        // starts in an empty field. Returning false leaves the action unconsumed.
        scannerIo?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val id = scannerIo?.text?.toString()?.trim() ?: ""
                if (id.isNotEmpty()) onScanned(id)
            }
            scannerIo?.text?.clear()
            scannerIo?.requestFocus()
            false
        }
        btnCloseScanning =
            view.findViewById(R.id.btnCloseScanning)
        // The close button runs the same toggle as openScanner, so with the panel open it hides it
        // again.
        btnCloseScanning!!.setOnClickListener { x: View? -> clickFilter() }
        // init must run before the adapter is built: it assigns the lateinit packets list and
        // deliveryNote, which the adapter needs.
        init()
        rvArticlePacket!!.layoutManager = LinearLayoutManager(requireActivity())
        rvArticlePacket!!.addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )
        // The adapter gets the filtered packet list and this fragment.
        deliveryNotePacketAdapter = DeliveryNotePacketAdapter(
            requireActivity(), getAllPackets(packets), this,
            deliveryNote
        )
        rvArticlePacket!!.adapter = deliveryNotePacketAdapter
        // The list is assigned again and only the range of currently visible positions is redrawn.
        deliveryNotePacketAdapter.packets = getAllPackets(packets)
        deliveryNotePacketAdapter.notifyItemRangeChanged(
            (rvArticlePacket!!.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()!!,
            (rvArticlePacket!!.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()!!
        )
        isPacket = true
        // Only the packets radio button has a handler; choosing it reloads the filtered list and
        // redraws the visible rows.
        radioGroupSwitch!!.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.radioBtnPackets) {
                deliveryNotePacketAdapter.packets = getAllPackets(packets)
                deliveryNotePacketAdapter.notifyItemRangeChanged(
                    (rvArticlePacket!!.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()!!,
                    (rvArticlePacket!!.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()!!
                )
                isPacket = true
            }
        }
        // Expanding restores each service group unless its task was missing (hide flags).
        // Collapsing hides the groups together with the note block. The end drawable is then
        // swapped to match the new state.
        txtExpandCollapse!!.setOnClickListener {
            isExpand = !isExpand
            if (isExpand) {
                Utils.expand(lytDeliveryNote!!)
                lytAdditionalService!!.visibility =
                    if (hideAdditionalService) View.GONE else View.VISIBLE
                lytHandyManService!!.visibility =
                    if (hideHandyManService) View.GONE else View.VISIBLE
            } else {
                Utils.collapse(lytDeliveryNote!!)
                if (lytAdditionalService!!.visibility == View.VISIBLE) {
                    lytAdditionalService!!.visibility = View.GONE
                }
                if (lytHandyManService!!.visibility == View.VISIBLE) {
                    lytHandyManService!!.visibility = View.GONE
                }
            }
            txtExpandCollapse!!.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                if (isExpand) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
        // A note that already has a positive remoteId opens locked. This call must come after the
        // adapter is created, because readOnly also sets the adapter's flag.
        if ( (deliveryNote?.remoteId?:-1L) > 0) {
            readOnly(true)
        }

        // The BeepManager is created here, after the views and listeners have been wired.
        beepmanager = BeepManager(requireActivity())
        val scannerIo = view.findViewById<TextInputEditText>(R.id.scannerIo)
        scannerIo?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val id = scannerIo.text?.toString()?.trim() ?: ""
                if (id.isNotEmpty()) onScanned(id)
            }
            scannerIo.text?.clear()
            scannerIo.requestFocus()
            false
        }
        return view
    }

    /**
     * The barcode screen is started for a result, and its reply arrives in onActivityResult under
     * the same requestCode. The job id is added only for multi-scan.
     */
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        val intent = Intent()
        intent.setClass(requireActivity(), BarcodeReaderActivity::class.java)
        if(isMultiScan)
        {
            intent.putExtra("job_id", (requireActivity() as DeliveryNoteActivity).job_id)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * For a device scanner no activity is started; the scanner-input panel is toggled instead, and
     * scans then arrive through the scannerIo listener.
     */
    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        isScannerScan = true
            run {
                clickFilter()
                return@run
            }
    }
    /**
     * Shows or hides the scanner panel with a circular reveal. The centre x is left + right and y
     * is top, so for a panel at left 0 and right 1080 the circle grows from x 1080 on its top
     * edge, up to a radius of max(width, height). Showing makes the panel VISIBLE before the
     * animation starts so the reveal can be seen. Hiding sets INVISIBLE only in the end listener,
     * so the shrink stays visible.
     */
    fun clickFilter() {
        val x = lytScannerDevice!!.left + lytScannerDevice!!.right
        val y = lytScannerDevice!!.top
        val startRadius = 0
        val endRadius =
            Math.max(lytScannerDevice!!.width, lytScannerDevice!!.height)
        try {
            // The two branches use the library reveal or the platform reveal; both update
            // visibility and hidden in the same way.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                val anim = ViewAnimationUtils.createCircularReveal(
                    lytScannerDevice!!, x, y, startRadius.toFloat(),
                    endRadius.toFloat()
                )
                anim.setInterpolator(AccelerateDecelerateInterpolator())
                anim.setDuration(700)
                val anim_out = anim.reverse()
                if (hidden) {
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    anim_out.addListener(object : SupportAnimator.AnimatorListener{
                        override fun onAnimationStart() {}
                        override fun onAnimationEnd() {
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }

                        override fun onAnimationCancel() {}
                        override fun onAnimationRepeat() {}
                    })
                    anim_out.start()
                }
            } else {
                val anim: Animator
                if (hidden) {
                    anim = android.view.ViewAnimationUtils.createCircularReveal(lytScannerDevice!!, x, y, 0F, endRadius.toFloat())
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    anim = android.view.ViewAnimationUtils.createCircularReveal(lytScannerDevice!!, x, y, endRadius.toFloat(), 0F)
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
        } catch (ex: NoClassDefFoundError) {
            // When the reveal classes cannot be loaded, the panel is toggled at once without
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
    /**
     * Matches only against the packets the adapter currently lists, so a label whose packet was
     * filtered out by getAllPackets reports an invalid label. Each matching packet's selection is
     * toggled: scanning the same label twice leaves it unselected, and two packets sharing a scan
     * id both flip together.
     */
    fun onScanned(scanId: String) {
        val pList= deliveryNotePacketAdapter.packets.filter{
            it.packetScanId == scanId
        }
        if (pList.isNotEmpty()) {
            for (packet in pList) {
                if (selectedIds.contains(packet.id)) {
                    selectedIds.remove(packet.id)
                } else {
                    selectedIds.add(packet.id)
                }
            }
            deliveryNotePacketAdapter.notifyItemRangeChanged(
                0,
                deliveryNotePacketAdapter.itemCount
            )
        }else{
            Utils.showMsg(requireActivity(),R.string.invalid_label)
        }
    }

    /**
     * Loads the note, its selection and its packets, fills every header field whose stored value
     * is not blank, and builds the address suggestions. A field whose stored value is blank keeps
     * whatever text it already had.
     */
    fun init() {
        if (job_id > 0) {
            deliveryNote = surveyApp.mDeliveryNoteDataSource.getDeliveryNote(job_id, deliveryNoteId)
            // Only an existing note has packet links to preload; a new note starts with an empty
            // selection.
            if (deliveryNoteId != -1L) {
                selectedIds =
                    surveyApp.mPacketDataSource.getAllDeliveryNotePackets(job_id, deliveryNoteId)
            }
            packets = surveyApp.mPacketDataSource.getAllPackets(job_id, deliveryNoteId)
            if (deliveryNote != null) {
                val customerRemark = deliveryNote!!.customer_remarks
                if (customerRemark != null && customerRemark.isNotBlank()) {
                    txtCustomerFeedback!!.setText(customerRemark)
                }
                val supervisorRemark = deliveryNote!!.supervisor_feedback
                if (supervisorRemark != null && supervisorRemark.isNotBlank()) {
                    txtSupervisorFeedback!!.setText(supervisorRemark)
                }
                if (deliveryNote!!.additionalService != null) {
                    edtAdditionalService!!.setText(deliveryNote!!.additionalService)
                }
                if (deliveryNote!!.handymanService != null) {
                    edtHandymanService!!.setText(deliveryNote!!.handymanService)
                }
                val pickupAddress = deliveryNote!!.delivery_address
                if (pickupAddress != null && pickupAddress.isNotBlank()) {
                    txtDeliveryAddress!!.setText(pickupAddress)
                }
                val pickupName = deliveryNote!!.name
                if (pickupName != null && pickupName.isNotBlank()) {
                    txtDeliveryName!!.setText(pickupName)
                }
                val pickupEmail = deliveryNote!!.email
                if (pickupEmail != null && pickupEmail.isNotBlank()) {
                    txtDeliveryEmail!!.setText(pickupEmail)
                }
                val pickupPhone = deliveryNote!!.phoneNumber
                if (pickupPhone != null && pickupPhone.isNotBlank()) {
                    txtDeliveryPhone!!.setText(pickupPhone)
                }
                bindDateTime()
            }
            // A note that already has a customer or a supervisor signature starts with nothing
            // selected, whatever packet links were loaded above.
            if (!deliveryNote?.custSign.isNullOrBlank()) {
                selectedIds.clear()
            }else if (!deliveryNote?.supSign.isNullOrBlank()) {
                selectedIds.clear()
            }

           val job : Job?= surveyApp.mJobDataSource.getJob(job_id)
            val defaultAddress = getDefaultAddress(job)
            val suggestionsList = ArrayList<String>()

            if (!defaultAddress.isNullOrBlank()) {
                suggestionsList.add(defaultAddress)
            }
            // Stored multi-addresses are offered only for types 1 and 2. A null address becomes an
            // empty suggestion, so positions stay aligned with multiAddressList.
            if (job?.multiAddressType == 1 || job?.multiAddressType == 2) {
                multiAddressList = surveyApp.mmultiAddressDataSource.allMultiAddresss(job_id)

                if (multiAddressList != null && multiAddressList!!.isNotEmpty()) {
                    suggestionsList.addAll(multiAddressList!!.map { it.address ?:"" })
                }
            }
            val suggestions = suggestionsList.toTypedArray()
            var adapter = ArrayAdapter<String>(requireActivity(), R.layout.support_simple_spinner_dropdown_item, suggestions)
            txtDeliveryAddress!!.setAdapter(adapter)
            // Choosing any suggestion first drops the selection and empties the entry fields, then
            // treats the note as new. Example: with a default address and three stored addresses
            // the suggestions are default, a0, a1, a2; tapping position 2 becomes index 1 after
            // the decrement and selects a1. Without a default address, position 2 selects a2.
            txtDeliveryAddress!!.setOnItemClickListener { parent, view, position, id ->
                selectedIds.clear()
                resetView()
                var position = position
                // The default address, when present, is the first suggestion
                if (!defaultAddress.isNullOrBlank() && position == 0) {
                    selectedMultiAddressID = -1L
                    onDefaultAddressSelect()
                } else {
                    if (!defaultAddress.isNullOrBlank()) {
                        position--
                    }
                    val size = multiAddressList?.size ?: 0
                    val address = if (position < size) multiAddressList?.get(position) else null
                    if (address != null) {
                        // Both the fragment's and the activity's note id go back to -1, so the
                        // next save inserts a new note rather than overwriting the one that was
                        // open.
                        deliveryNoteId = -1
                        (requireActivity() as DeliveryNoteActivity).deliveryNoteId = -1L
                        // Each contact field falls back to its own text, which resetView has just
                        // emptied.
                        txtDeliveryName!!.setText(address.name ?:txtDeliveryName!!.text?:"")
                        txtDeliveryEmail!!.setText(address.email ?: txtDeliveryEmail!!.text?:"")
                        txtDeliveryPhone!!.setText(address.phone ?:txtDeliveryPhone!!.text?:"")
                        // Reloads the packets for note id -1 before the stored selection is
                        // applied below.
                        resetAdapter()
                        // An address that already has a note starts a name-only lookup, so the new
                        // note gets a suffixed name. Only an address without a note is remembered
                        // in selectedMultiAddressID, so only that case links the new note back to
                        // the address after saving.
                        if (address.deliveryNoteId > 0) {
                            OnAutoGenerateNameRequired(requireActivity(), txtDeliveryAddress!!.text?.toString() ?: "", job_id, address.name?: txtDeliveryName!!.text?.toString() ?: "", true,true,false).execute()

                            selectPackets(address.id)
                        } else {
                            selectedMultiAddressID = address.id
                            selectPackets(address.id)
                        }
                        // Fills date and time from the note loaded by init, if there is one.
                        bindDateTime()
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the adapter for the current deliveryNoteId with no note attached. swapAdapter with
     * true removes the existing row views instead of reusing them.
     */
    private fun resetAdapter() {
        packets = surveyApp.mPacketDataSource.getAllPackets(job_id, deliveryNoteId)
        deliveryNotePacketAdapter =
            DeliveryNotePacketAdapter(requireActivity(), getAllPackets(packets), this, null)
        rvArticlePacket!!.swapAdapter(deliveryNotePacketAdapter, true)
    }

    /**
     * Does nothing when no note is loaded. Otherwise each button shows the stored value, or the
     * current time or date when the stored value is blank.
     */
    private fun bindDateTime() {
        if (deliveryNote != null) {
            val pickupTime = deliveryNote!!.delivery_time
            if (pickupTime != null && pickupTime.isNotBlank()) {
                setText(deliveryTime, pickupTime)
            } else {
                val timeFormat = SimpleDateFormat("hh/mm", Locale.getDefault())
                setText(deliveryTime, timeFormat.format(Date()))
            }
            val pickupDate = deliveryNote!!.delivery_date
            if (pickupDate != null && pickupDate.isNotBlank()) {
                setText(deliveryDate, pickupDate)
            } else {
                val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                setText(deliveryDate, dateFormat.format(Date()))
            }
        }
    }

    /**
     * Selecting the default address starts a new note with an empty selection. The name task then
     * looks for an existing note at that address, and its answer comes back through the overload
     * below.
     */
    private fun onDefaultAddressSelect() {
        selectedMultiAddressID = -1L
        deliveryNoteId = -1
        (requireActivity() as DeliveryNoteActivity).deliveryNoteId = -1L
        selectedIds.clear()
        resetAdapter()
        OnAutoGenerateNameRequired(requireActivity() , txtDeliveryAddress!!.text?.toString() ?: "",job_id, txtDeliveryName!!.text?.toString() ?: "",true,false,false).execute()
    }
    /**
     * Result handler for the address-name task. When isUpdateNameOnly is set and a name arrived,
     * only the name changes. Any other non-blank name clears the selection and sets the name. A
     * blank result, even in name-only mode, fills name, email and phone from the job's shipper,
     * reloads the packets and binds date and time.
     */
    fun onDefaultAddressSelect(deliveryName: String?, isUpdateNameOnly: Boolean) {
        if(isUpdateNameOnly.and(deliveryName.isNullOrBlank().not())){
            txtDeliveryName!!.setText(deliveryName)
            return
        }
        if(!deliveryName.isNullOrBlank()){
            selectedIds.clear()
            txtDeliveryName!!.setText(deliveryName)
        }
        else {
            val job: Job? = surveyApp.mJobDataSource.getJob(job_id)
            val customer = job?.shipper
            var contact = ""
            try {
                // The mobile number is used as stored, trimmed. A null value leaves the phone
                // field empty.
                contact = customer?.mobileNumber?.trim() ?: ""
            } catch (ex: Exception) {
            }
            // The shipper's name or email wins; when it is null, the field keeps its current text.
            var name = customer?.name ?: txtDeliveryName!!.text
            var email = customer?.email ?: txtDeliveryEmail!!.text
            txtDeliveryName!!.setText(name ?: "")
            txtDeliveryEmail!!.setText(email ?: "")
            txtDeliveryPhone!!.setText(contact)
            packets = surveyApp.mPacketDataSource.getAllPackets(job_id, deliveryNoteId)
            deliveryNotePacketAdapter = DeliveryNotePacketAdapter(requireActivity(), getAllPackets(packets), this, null)
            rvArticlePacket!!.swapAdapter(deliveryNotePacketAdapter, true)
            bindDateTime()
        }
    }

    /**
     * Clears every entry field except the address, so the suggestion just picked stays in place.
     */
    private fun resetView() {
        deliveryDate?.text = ""
        deliveryTime?.text =""
        txtDeliveryPhone?.setText("")
        txtDeliveryEmail?.setText("")
        txtDeliveryName?.setText("")
        edtHandymanService?.setText("")
        edtAdditionalService?.setText("")
        txtSupervisorFeedback?.setText("")
        txtCustomerFeedback?.setText("")
    }

    /**
     * Jobs of job_type 3, or with multiAddressType 2, use the enquiry's destination address; all
     * others use the origin address. The non-null parts are joined with spaces and trimmed, so
     * parts A, null and C give "A C". The result is null when the job or that address is missing,
     * and empty when all three parts are null.
     */
    private fun getDefaultAddress(job: Job?): String? {
        var address: String? = null
        if (job != null) {
            if (job.jobEnquiry?.job_type == 3 || job.multiAddressType == 2) {
                val jobAddress = job.jobEnquiry?.destAddress
                if (jobAddress != null) {
                    address = ((if (jobAddress.address != null) jobAddress.address + " " else "") +
                            (if (jobAddress.city != null) jobAddress.city + " " else "") +
                            (if (jobAddress.country != null) jobAddress.country + " " else "")).trim()
                }
            } else {
                val jobAddress = job.jobEnquiry?.originAddress
                if (jobAddress != null) {
                    address = ((if (jobAddress.address != null) jobAddress.address + " " else "") +
                            (if (jobAddress.city != null) jobAddress.city + " " else "") +
                            (if (jobAddress.country != null) jobAddress.country + " " else "")).trim()
                }
            }
        }
        return address
    }
    /**
     * Replaces the whole selection with the packet ids linked to the given multi-address, then
     * redraws only the visible rows.
     */
    private fun selectPackets(mid: Long) {
        val pIds = surveyApp.mPacketDataSource.getPacketIdFromMultiAddress(mid)
        selectedIds.clear()
        if (pIds.isNotEmpty()) {
            selectedIds.addAll(pIds)
        }
        deliveryNotePacketAdapter.notifyItemRangeChanged(
            (rvArticlePacket!!.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()!!,
            (rvArticlePacket!!.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()!!
        )
    }

    // Packets of type 1-3 that are available, loaded without a note, or already on this note,
    // and are neither received nor referencing another packet
    private fun getAllPackets(packets: ArrayList<Packet>?): ArrayList<Packet> {
        // Example with deliveryNoteId 7: a type 2 packet already on note 7 is kept even if its
        // remote status is not Available. A loaded packet on note 9 is dropped unless it is
        // Available. While the note is new (-1), the third condition can never hold, because it
        // needs a positive note id.
        val list = ArrayList<Packet>()
        if (packets != null) {
            for (packet in packets) {
                val isPacketType = packet.packetType == 3 || packet.packetType == 1 || packet.packetType == 2
                val isAvailable = packet.remoteStatus == PacketStatus.Available.value
                        || (packet.isLoad == 1 && packet.deliveryNoteId <= 0)
                        || (packet.deliveryNoteId > 0 && packet.deliveryNoteId.toLong() == deliveryNoteId)
                if (isPacketType && isAvailable && packet.isGoodReceived == 0 && packet.refId <= 0L) {
                    list.add(packet)
                }
            }
        }
        return list
    }

    /**
     * A blank or null string leaves the view's current text unchanged. A null view with a
     * non-blank string throws.
     */
    private fun setText(tv: TextView?, str: String?) {
        if (str != null && str.isNotBlank()) {
            tv!!.text = str
        }
    }

    /**
     * Select all is hidden when the adapter lists no packets. Summary, checklist and sync appear
     * only for a saved note, and Edit only while the adapter is read-only. This relies on
     * onCreateView having built the adapter already.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.feedback_menu,menu)
        menuSummary = menu.findItem(R.id.menuDeliverySummary)
        menuSelectAll = menu.findItem(R.id.menuSelectAll)
        if(deliveryNotePacketAdapter.packets.size<=0){
            menuSelectAll?.isVisible = false
        }
        val icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_delivery_note_summery)!!
        DrawableCompat.setTint(icon, Color.WHITE)
        menuSummary?.icon = icon
        menuSummary?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Type 1 jobs label the summary item with the pickup title.
        if (surveyApp.mJobDataSource.getMultiAddressType(job_id) == 1) {
            menuSummary?.setTitle(R.string.pickup_summary)
        }
        menuSync = menu.findItem(R.id.menuSyncDeliveryNote)
        menuCheckList = menu.findItem(R.id.menuCheckList)
        menuEdit = menu.findItem(R.id.menuEdit)
        setOptionMenuVisibility(deliveryNoteId > 0)
        menuEdit?.isVisible = deliveryNotePacketAdapter.isReadOnly
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuFeedbackSave -> {
                save()
            }
            R.id.menuEdit -> {
                // The note is reloaded by id to check its current remote state. A synced note
                // whose customer signature file still exists asks for confirmation first; only Yes
                // deletes the signature and unlocks the form, and the early return keeps the form
                // locked until then. In every other case the form unlocks at once.
                val deliveryNote = surveyApp.mDeliveryNoteDataSource.getDeliveryNote(deliveryNoteId)
                if ((deliveryNote?.remoteId ?: -1L) > 0){
                    if(!deliveryNote?.custSign.isNullOrBlank()){
                        if(File(deliveryNote!!.custSign!!).exists()) {
                            val builder = MaterialAlertDialogBuilder(requireActivity())
                            builder.setTitle(R.string.confirm)
                            builder.setMessage(R.string.delivery_note_edit_warning)
                            builder.setPositiveButton(
                                R.string.yes
                            ) { dialog: DialogInterface?, which: Int ->
                                // Delete customer sign
                                surveyApp.mDeliveryNoteDataSource.deleteCustomerSign(
                                    deliveryNoteId
                                )
                                readOnly(false)
                                menuEdit?.isVisible = false
                            }

                            builder.setNegativeButton(R.string.no, null)
                            builder.create().show()
                            return super.onOptionsItemSelected(item)
                        }
                    }
                }
                readOnly(false)
                if(menuEdit != null) menuEdit!!.isVisible = false
            }
            R.id.menuDeliverySummary -> {
                    // A job id below 1 means nothing is saved yet, so the summary is not opened.
                    if (job_id < 1){
                        Utils.showMsg(txtCustomerFeedback!!, R.string.survey_not_saved)
                        return super.onOptionsItemSelected(item)
                    }
                val intent = Intent(requireActivity(), JobSummaryActivity::class.java)
                intent.putExtra("id", job_id)
                intent.putExtra("summary_type", "Delivery_Note_Summary")
                intent.putExtra("delivery_note_id", deliveryNoteId)
                // Request code 12 makes onActivityResult reload the note when the summary closes.
                startActivityForResult(intent, 12)
            }
            R.id.menuCheckList -> {
                // The note's checklist answers (SummaryCheckListActicity needs a saved note).
                val intent = Intent(requireActivity(), SummaryCheckListActicity::class.java)
                intent.putExtra("id", job_id)
                intent.putExtra("address_type", surveyApp.mJobDataSource.getMultiAddressType(job_id))
                intent.putExtra("delivery_note_id", deliveryNoteId)
                startActivity(intent)
            }
            R.id.menuSyncDeliveryNote -> {
                // Sync needs the per-job flag in preferences and a customer signature file that
                // exists on disk. After a successful sync the callback locks the form and shows
                // Edit.
                if (pref!!.getBoolean("com.beldator.sa.execution.IsJobSyncWithID:"+job_id,false)){
                    val sign = surveyApp.mDeliveryNoteDataSource.getCustomerSign(deliveryNoteId)
                    if (sign.isNullOrBlank() || !File(sign).exists()){
                        Utils.showMsg(txtCustomerFeedback!!, R.string.customer_signature_required)
                        return super.onOptionsItemSelected(item)
                    }
                    val syncDetails = SynchroniseJobDetails(job_id,requireActivity())
                    syncDetails.syncDetails(4,deliveryNoteId) {
                        readOnly(true)
                        menuEdit?.isVisible = true
                    }
                }else Utils.showMsg(txtCustomerFeedback!!, R.string.sync_job_warning)
            }
            R.id.menuSelectAll -> {
                // Select all toggles: when every listed packet is already selected it clears,
                // otherwise every listed packet is added. An empty list changes nothing.
                val listed = deliveryNotePacketAdapter.packets
                if (listed.isNotEmpty() && listed.all { selectedIds.contains(it.id) }) selectedIds.clear() else {
                    for (packet in listed) {
                        selectedIds.add(packet.id)
                    }
                }
                deliveryNotePacketAdapter.notifyItemRangeChanged(0, deliveryNotePacketAdapter.itemCount)
            }
            android.R.id.home -> {
                // The home button is handled like the system back action.
                requireActivity().onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12) {
            // After the summary, an unsigned note is reloaded into the form and the packet list is
            // redrawn. If either signature field is non-null, the activity switches to its note
            // list instead.
            deliveryNote = surveyApp.mDeliveryNoteDataSource.getDeliveryNote(job_id,deliveryNoteId)
            if (deliveryNote?.custSign == null && deliveryNote?.supSign == null) {
                init()
                deliveryNotePacketAdapter.setDeliveryNote(deliveryNote)
                deliveryNotePacketAdapter.notifyItemRangeChanged(
                    0,
                    deliveryNotePacketAdapter.itemCount
                )
            } else {
                (requireActivity() as DeliveryNoteActivity ).setDeliveryListFragment()
            }
        }
        else if (requestCode == REQUEST_PACKET_SCAN_TO_ATTACH) {
            // A cancelled scan is ignored. A successful one must carry SCAN_RESULT: an empty
            // value, or any exception while it is handled, shows the invalid-label message.
            if (resultCode == Activity.RESULT_OK) {
                val scanId = data!!.getStringExtra("SCAN_RESULT") ?:""
                try {
                    if (scanId.isNotEmpty()) {
                        onScanned(scanId.trim())
                    } else {
                        Utils.showMsg(requireActivity(), R.string.invalid_label)
                    }
                } catch (ex: Exception) {
                    Utils.showMsg(requireActivity(), R.string.invalid_label)
                }
            }
        }
    }

    /**
     * Summary and checklist follow isVisible directly. Sync additionally needs application mode 1
     * in preferences.
     */
    private fun setOptionMenuVisibility(isVisible: Boolean) {
        menuSummary?.isVisible = isVisible
        menuCheckList?.isVisible = isVisible
        if (menuSync != null)
            menuSync!!.isVisible = pref!!.getInt("com.beldator.sa.survey.ApplicationMode",0) == 1 && isVisible
    }

    /**
     * Blocked for an unsaved job or a completed job. The mandatory fields are checked in the order
     * address, name, email, phone, and the first empty one gets the error and stops the save.
     */
    fun save() {
        if (job_id > 0) {
            if (!(requireActivity() as DeliveryNoteActivity).jobStatusCompleted) {
                if (Utils.isEdtEmpty(txtDeliveryAddress as EditText)) {
                    txtDeliveryAddress!!.error = getString(R.string.mandatory_error)
                    Utils.showMsg(txtCustomerFeedback!!, R.string.mandatory_error)
                    return
                } else if (Utils.isEdtEmpty(txtDeliveryName!!)) {
                    txtDeliveryName!!.error = getString(R.string.mandatory_error)
                    Utils.showMsg(txtCustomerFeedback!!, R.string.mandatory_error)
                    return
                } else if (Utils.isEdtEmpty(txtDeliveryEmail!!)) {
                    txtDeliveryEmail!!.error = getString(R.string.mandatory_error)
                    Utils.showMsg(txtCustomerFeedback!!, R.string.mandatory_error)
                    return
                } else if (Utils.isEdtEmpty(txtDeliveryPhone!!)) {
                    txtDeliveryPhone!!.error = getString(R.string.mandatory_error)
                    Utils.showMsg(txtCustomerFeedback!!, R.string.mandatory_error)
                    return
                }
                // A new note always goes through the name task. Its result reaches
                // createOrUpdateDelivery(false, name), which inserts the note, using a suffixed
                // name if the typed one is taken.
                if (deliveryNoteId <= 0) {
                    OnAutoGenerateNameRequired(requireActivity(), txtDeliveryAddress!!.text?.toString() ?: "",job_id,txtDeliveryName!!.text?.toString() ?: "",false,false,false).execute()
                    // Runs at once, before the background task has saved anything, so summary,
                    // checklist and sync become reachable right away.
                    setOptionMenuVisibility(true)
                } else {
                    // An existing unsigned note is updated in place. A signed note goes through
                    // the name task instead, and because that path passes isUpdate false, its
                    // edits are saved as a new note.
                    if (deliveryNote?.custSign == null && deliveryNote?.supSign == null) {
                        createOrUpdateDelivery(true)
                        return
                    }else{
                        OnAutoGenerateNameRequired(requireActivity(), txtDeliveryAddress!!.text?.toString() ?: "",job_id,txtDeliveryName!!.text?.toString() ?: "",false,false,false).execute()
                    }
                }
            } else {
                Utils.showMsg(
                    requireActivity(),
                    R.string.job_is_already_completed
                )
            }
        } else {
            Utils.showMsg(txtCustomerFeedback!!, R.string.job_not_saved)
        }
    }
    /**
     * Builds a fresh DeliveryNote from the current field texts; survey_id and execution_id both
     * take job_id. A non-blank autoGenerateName replaces the typed name.
     */
    fun createOrUpdateDelivery(isUpdate: Boolean, autoGenerateName: String? = null) {
        val name = txtDeliveryName!!.text.toString()
        val customerRemark = txtCustomerFeedback!!.text.toString()
        val supervisorRemark = txtSupervisorFeedback!!.text.toString()
        val date = deliveryDate!!.text.toString()
        val time = deliveryTime!!.text.toString()
        val address = txtDeliveryAddress!!.text.toString()
        val email = txtDeliveryEmail!!.text.toString()
        val phone = txtDeliveryPhone!!.text.toString()
        val deliveryNote = DeliveryNote()
        deliveryNote.survey_id = job_id
        deliveryNote.execution_id = job_id
        deliveryNote.customer_remarks = customerRemark
        deliveryNote.supervisor_feedback = supervisorRemark
        deliveryNote.delivery_date = date
        deliveryNote.delivery_time = time
        deliveryNote.delivery_address = address
        deliveryNote.name = if(!autoGenerateName.isNullOrBlank())autoGenerateName else name
        deliveryNote.email = email
        deliveryNote.phoneNumber = phone
        deliveryNote.additionalService = edtAdditionalService!!.text.toString()
        deliveryNote.handymanService = edtHandymanService!!.text.toString()
        // Updating in place needs all three: a saved id, isUpdate, and no generated name. Every
        // other combination inserts a new note and moves selectedIds onto the new id.
        if (deliveryNoteId > 0 && isUpdate && autoGenerateName.isNullOrBlank()) {
            deliveryNote.id = deliveryNoteId
            surveyApp.mDeliveryNoteDataSource.updateDeliveryNote(deliveryNote)
            surveyApp.mPacketDataSource.updateDeliveryNoteId(selectedIds, deliveryNoteId,true)
            Utils.showMsg(txtCustomerFeedback!!, R.string.updated)
        } else {
            deliveryNoteId = surveyApp.mDeliveryNoteDataSource.createDeliveryNote(deliveryNote)
            surveyApp.mPacketDataSource.updateDeliveryNoteId(selectedIds, deliveryNoteId,false)
            Utils.showMsg(txtCustomerFeedback!!, R.string.save_success)
            // With a generated name, the activity takes the new id and reloads the note fragment.
            // Otherwise, a chosen multi-address is linked to the new note.
            if (!autoGenerateName.isNullOrBlank()) {
                (requireActivity() as DeliveryNoteActivity).deliveryNoteId = deliveryNoteId
                (requireActivity() as DeliveryNoteActivity).setDeliveryNoteFragment()
            }else if(selectedMultiAddressID > 0){
                surveyApp.mmultiAddressDataSource.updateDeliveryNoteId(selectedMultiAddressID,deliveryNoteId)
            }
        }
        // Cleared on both paths, so a later save cannot link the same address a second time.
        selectedMultiAddressID = -1L
    }

    /**
     * Enables or disables every editable header field and sets the adapter's flag. The menu's Edit
     * item is managed separately by its callers.
     */
    private fun readOnly(isReadOnly: Boolean) {
        txtCustomerFeedback?.isEnabled = !isReadOnly
        txtSupervisorFeedback?.isEnabled = !isReadOnly
        txtDeliveryAddress?.isEnabled = !isReadOnly
        txtDeliveryName?.isEnabled = !isReadOnly
        txtDeliveryEmail?.isEnabled = !isReadOnly
        txtDeliveryPhone?.isEnabled = !isReadOnly
        edtHandymanService?.isEnabled = !isReadOnly
        edtAdditionalService?.isEnabled = !isReadOnly
        deliveryDate?.isEnabled = !isReadOnly
        deliveryTime?.isEnabled = !isReadOnly
        deliveryNotePacketAdapter.isReadOnly = isReadOnly
    }

    /**
     * Background lookup that decides whether a note name needs a numbered suffix, then hands the
     * result to the current AddDeliveryNoteFragment. isAddressSelect routes the result to
     * onDefaultAddressSelect; otherwise it goes to createOrUpdateDelivery with isDBUpdate.
     * isUpdateNameOnly forces a suffixed name.
     */
    private class OnAutoGenerateNameRequired(
        context: Context ,
        private val address: String,
        private val job_id: Long,
        private val deliveryName: String?,
        private val isAddressSelect: Boolean,
        private val isUpdateNameOnly: Boolean,
        private val isDBUpdate: Boolean
    ) :
        MyAsyncTask<Void?, String?>() {
        /**
         * Only a weak reference to the activity is held. onPostExecute checks that the activity is
         * still present and not finishing before using it.
         */
        private val weakContext: WeakReference<Context> = WeakReference<Context>(context)
        private lateinit var app:SurveyApp
        private var progressHUD: ProgressHUD? = null
        private var job:Job?=null
        /**
         * Loads the job and shows the progress dialog. The context must still be available here,
         * or get()!! throws.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            val context: Context = weakContext.get()!!
            this.app = context.applicationContext as SurveyApp
            job = app.mJobDataSource.getJob(job_id)
            progressHUD = ProgressHUD.show(
                context,
                context.getString(R.string.please_wait),
                true,
                false,
                null
            )
        }

        /**
         * Save path: a suffix is added only when isDeliveryNoteNotExists is false for the name,
         * job and address; otherwise null is returned and the typed name is kept. Name-only path:
         * a suffix is always added. Default-address path: a suffix on the customer's name (or the
         * given name) is added only when a note already exists for that address; otherwise null
         * lets the fragment fill in the shipper details.
         */
        override fun doInBackground(vararg params: Void?): String? {
            var name: String? = null
            if (!isAddressSelect) {
                if (!app.mDeliveryNoteDataSource.isDeliveryNoteNotExists((deliveryName?:""), job?.id?:0,address)) {
                    name = getAutoGenerateName((deliveryName?:""))
                }
            } else {
                if (isUpdateNameOnly) {
                    name = getAutoGenerateName((deliveryName?:""))
                } else {
                    val customer = job?.jobCustomer
                    val pickId = app.mPacketDataSource.getDeliveryNoteFromDefaultAddress(address, job?.id?:0)
                    if (pickId > 0) {
                        val baseName = customer?.name ?: deliveryName?:""
                        name = getAutoGenerateName(baseName)
                    }
                }
            }
            return name
        }

        /**
         * The dialog is dismissed first. The result is delivered only when the activity's current
         * fragment is an AddDeliveryNoteFragment, so a screen that has changed meanwhile receives
         * nothing.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context: Context? = weakContext.get()
                if (context != null && (context is DeliveryNoteActivity) && !context.isFinishing) {
                    val fragment: Fragment? = context.currentFragment
                    if (fragment is AddDeliveryNoteFragment) {
                        if (isAddressSelect) {
                            fragment.onDefaultAddressSelect(result, isUpdateNameOnly)
                        } else {
                            fragment.createOrUpdateDelivery(isDBUpdate, result)
                        }
                    }
                }
            } catch (ex: Exception) {
            }
        }

        // Appends the first free "_n" suffix, giving up after 99 tries
        private fun getAutoGenerateName(name: String): String {
            var i = 1
            while (true) {
                // Example: if "N_1" is taken and "N_2" is free, the loop returns "N_2". The
                // counter is incremented before the check, which is what the 100 limit is compared
                // against.
                val newName = "${name}_${i++}"
                if (app.mDeliveryNoteDataSource.isDeliveryNoteNotExists(newName, job?.id?:0)
                    || i >= 100) return newName
            }
        }

    }

}
