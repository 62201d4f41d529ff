/*
 * Shows a print and mail preview for one packet label and sends that label to a Bluetooth receipt
 * printer. onCreateView loads the job and packet named in the fragment arguments, builds the QR
 * code, barcode and text summary, renders the label as HTML in a WebView, and lists paired
 * Bluetooth devices in a spinner. Three spinners write label preferences, and the HTML is rebuilt
 * from those preferences once the user has touched a spinner. Printing captures the WebView as a
 * bitmap and streams it through the activity's shared printer connector. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroy, tracks discovery and pairing and
 * refreshes the device spinner.
 */
package com.beldator.sa.execution.customWidgets

import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.bluetoothprinter.PocketPos
import com.beldator.sa.execution.bluetoothprinter.PrintUtils
import com.beldator.sa.execution.bluetoothprinter.Printer
import com.beldator.sa.execution.bluetoothprinter.PrinterConnectionException
import com.beldator.sa.execution.bluetoothprinter.PrinterConnector
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.html_utils.GenAllPacketLabelFormat2HtmlUtils
import com.beldator.sa.execution.html_utils.GenAllPacketLabelFormat3HtmlUtils
import com.beldator.sa.execution.html_utils.GenerateAllPacketLabelHtmlUtils
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.PacketLabelSendMailTask
import com.beldator.sa.execution.utils.Utils

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

/**
 * Dialog fragment that expects the "packetId" and "job_id" Long arguments and must be hosted by a
 * SurveyActivity, whose Bluetooth adapter and printer connector it reads and writes.
 */
class LabelPreviewDialog : DialogFragment()  {

    private lateinit var pref: SharedPreferences
    /**
     * Both ids stay -1 when no arguments bundle is supplied.
     */
    private var packetId: Long = -1
    private var job_Id: Long = -1
    private lateinit var webviewLabelPreview: WebView
    private lateinit var job: Job
    private var label: String = ""
    private lateinit var bitMapBarCode: Bitmap
    private lateinit var bitMapQrCode: Bitmap
    private var mFile: File? = null

    /**
     * The adapter and connector are stored on the activity, so a printer connection made here
     * outlives this dialog.
     */
    private lateinit var mActivity: SurveyActivity
    /**
     * The spinner position must match the index in this list, because connect() looks up the
     * selected device by position. The list is replaced with an empty one when discovery starts.
     */
    private var mDeviceList = ArrayList<BluetoothDevice>()
    private lateinit var mProgressDlg: ProgressDialog
    private lateinit var mSpinnerBluetoothDevices: Spinner
    private lateinit var preferences: SharedPreferences
    private lateinit var spOrientation: Spinner
    private lateinit var spFormat: Spinner
    private lateinit var spQrOrBar: Spinner
    private lateinit var txtLabel: TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.label_priview_dialog, container, false)
        dialog?.setTitle(R.string.preview)

        val app = requireActivity().application as SurveyApp
        // This opens the same preferences file as pref, and Android returns one shared instance
        // per file name. Values written here by the spinner listener are therefore seen by
        // loadHTML and printBMP through pref.
        preferences = requireActivity().getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        txtLabel = view.findViewById(R.id.txtLabelPreview)
        val btnSendMail: ImageButton = view.findViewById(R.id.btnSendMailLabelPreview)
        val btnPrint: ImageButton = view.findViewById(R.id.btnPrintLabelPreview)
        val imageQRCodePreview = view.findViewById<ImageView>(R.id.imageQRCodePreview)
        webviewLabelPreview = view.findViewById(R.id.webViewLabelPreview)
        mSpinnerBluetoothDevices = view.findViewById(R.id.spinnerBluetoothDevices)
        spOrientation = view.findViewById(R.id.spOrientation)
        spFormat = view.findViewById(R.id.spFormat)
        spQrOrBar = view.findViewById(R.id.spQrOrBar)

        // One listener serves all three spinners, as both the selection listener and the touch
        // listener, so that its isTouched flag covers every spinner.
        val myItemSelectedListener = MyItemSelectedListener()

        spOrientation.onItemSelectedListener = myItemSelectedListener
        spFormat.onItemSelectedListener = myItemSelectedListener
        spQrOrBar.onItemSelectedListener = myItemSelectedListener

        spOrientation.setOnTouchListener(myItemSelectedListener)
        spFormat.setOnTouchListener(myItemSelectedListener)
        spQrOrBar.setOnTouchListener(myItemSelectedListener)

        // Position 0 means QR code and 1 means barcode, matching the order the listener uses when
        // it writes these flags back.
        spQrOrBar.setSelection(if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) 0 else 1)
        // The stored format int is used directly as the spinner position, so values 0 to 2 map to
        // the three formats.
        spFormat.setSelection(preferences.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0))

        mActivity = activity as SurveyActivity

        webviewLabelPreview.settings.setLoadWithOverviewMode(true)
        webviewLabelPreview.settings.setUseWideViewPort(true)

        val bundle = this.arguments
        if (bundle != null) {
            packetId = bundle.getLong("packetId")
            job_Id = bundle.getLong("job_id")
        }

        // The !! makes an id with no stored job throw a NullPointerException here. The same
        // applies to the packet, customer, enquiry and address lookups below.
        job = app.mJobDataSource.getJob(job_Id)!!
        val jobCustomer: JobCustomer? =
            job.jobCustomer
        pref = requireActivity().getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        val jobEnquiry: JobEnquiry? =
            job.jobEnquiry

        val originAddress: JobAddress? =
            jobEnquiry!!.originAddress

        val destAddress: JobAddress? =
            jobEnquiry.destAddress

        val packet: Packet = app.mPacketDataSource.getPacket(packetId)!!
        label = packet.label ?: ""
        val jobname: String = getString(R.string.name)
        val jobnameData = jobCustomer!!.name.toString()
        val originCity: String = getString(R.string.origin_city)
        val originCityData = originAddress!!.city.toString()
        val destCity: String = getString(R.string.destination_city)
        val producttype: String = getString(R.string.product_type)
        val producttypedata = Utils.getServiceStr(activity, jobEnquiry.service_type)
        val transporttype: String = getString(R.string.trans_mode)
        val transporttypedata = jobEnquiry.transport_type.toString()
        val descrip: String = getString(R.string.description_label)
        val descrData = packet.description.toString()

        // Builds a "name  : value" line for each field, each line starting with a newline, for
        // example "\nName  : Smith\nOrigin city  : Leeds...".
        txtLabel.text =
            "\n" +
                    jobname +
                    "  : " +
                    jobnameData+
                    "\n" +
                    originCity +
                    "  : " +
                    originCityData +
                    "\n" +
                    destCity +
                    "  : " +
                    destAddress!!.city +
                    "\n" +
                    producttype +
                    "  : " +
                    producttypedata +
                    "\n" +
                    transporttype +
                    "  : " +
                    transporttypedata +
                    "\n" +
                    descrip +
                    "  : " +
                    descrData

        // The QR code and the barcode encode the same customer and packet string.
        bitMapQrCode = Utils.generateQRCode(
            activity,
            Utils.getCustomerAndPacketInfo(activity, packet.jobId, packet, null)
        )
        bitMapBarCode = Utils.generateBarCode(
            activity,
            Utils.getCustomerAndPacketInfo(activity, packet.jobId, packet, null)
        )
        QMLog.d(
            "BARCODE",
            Utils.getCustomerAndPacketInfo(activity, packet.jobId, packet, null)
        )
        // Only the QR bitmap is written to the cache file, whichever code type is enabled.
        mFile = saveBitmap(bitMapQrCode)
        // Every branch hides both the image and the text view. The branches differ only in which
        // bitmap is put into the hidden image.
        if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
            imageQRCodePreview.visibility = View.GONE
            txtLabel.visibility = View.GONE
            imageQRCodePreview.setImageBitmap(bitMapQrCode)
        } else {
            if (preferences.getBoolean(
                    "com.beldator.sa.survey.enable_barcode",
                    false
                )
            ) {
                imageQRCodePreview.visibility = View.GONE
                txtLabel.visibility = View.GONE
                imageQRCodePreview.setImageBitmap(bitMapBarCode)
            } else {
                imageQRCodePreview.visibility = View.GONE
                txtLabel.visibility = View.GONE
            }
        }

        // Storing the default adapter on the activity lets the print button and the receiver reach
        // it later. When it is null, neither the progress dialog nor the printer connector is set
        // up.
        mActivity.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (mActivity.mBluetoothAdapter == null) {
            Toast.makeText(activity, R.string.unsupported_bluetooth_in_this_device, Toast.LENGTH_SHORT).show()

        } else {
            if (!mActivity.mBluetoothAdapter!!.isEnabled) {
                Toast.makeText(activity, R.string.bluetooth_disabled, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, R.string.bluetooth_enabled, Toast.LENGTH_SHORT).show()
                val bondedDevices: Set<BluetoothDevice>? =
                    mActivity.mBluetoothAdapter!!.bondedDevices
                // Already paired devices fill the spinner at once, so printing can work without a
                // discovery scan.
                if (bondedDevices != null) {
                    mDeviceList.addAll(bondedDevices)
                    updateDeviceList()
                }

            }


            // Created only when an adapter exists. The receiver shows it on discovery start, and
            // discovery can only start when an adapter is present.
            mProgressDlg = ProgressDialog(activity)
            mProgressDlg.setMessage(getString(R.string.scanning))
            mProgressDlg.setCancelable(false)
            mProgressDlg.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel)
            )
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Discovery keeps running after the dialog closes unless it is cancelled
                // explicitly.
                mActivity.mBluetoothAdapter!!.cancelDiscovery()
            }
            mActivity.getPrinterConnectorInstance()

        }

        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Registered on the activity, and removed again in onDestroy so the activity does not keep
        // delivering to a dead fragment.
        requireActivity().registerReceiver(mReceiver, filter)


        btnSendMail.setOnClickListener {
            val builder = MaterialAlertDialogBuilder(requireActivity())
            builder.setTitle(resources.getString(R.string.send_as))
            builder.setCancelable(true)
            // The picked index, 0 or 1, is passed unchanged to the mail task as its format
            // argument, so the order of R.array.file_format decides which format each row sends.
            builder.setItems(
                R.array.file_format
            ) { _: DialogInterface?, indexSelected: Int ->
                when (indexSelected) {
                    0 -> {
                        val emails = job.jobCustomer!!.email
                        PacketLabelSendMailTask(requireActivity(),job,emails,0,packetId,"packet",false,null,null).execute()
                    }
                    1 -> {
                        val emails = job.jobCustomer!!.email
                        PacketLabelSendMailTask(requireActivity(),job,emails,1,packetId,"packet",false,null,null).execute()
                    }
                }
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
           }

        btnPrint.setOnClickListener {

            if (mActivity.mBluetoothAdapter != null) {
                // A disabled adapter only triggers the system enable request with request code
                // 1000. The user must press print again after enabling Bluetooth.
                if (!mActivity.mBluetoothAdapter!!.isEnabled) {
                    val enableBtIntent =
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableBtIntent, 1000)
                } else {
                    // isConnected is checked right after connect() returns. If there is still no
                    // connection, a discovery scan starts, and its results reach the spinner
                    // through mReceiver.
                    connect()
                    val connector: PrinterConnector? =
                        mActivity.mConnector
                    if (connector!!.isConnected) {
                        printBMP()
                    } else {
                        mActivity.mBluetoothAdapter!!.startDiscovery()
                    }
                }
            } else {
                Toast.makeText(activity, R.string.unsupported_bluetooth_in_this_device, Toast.LENGTH_SHORT).show()
            }

        }

        // The first render uses the stored format. Later renders come only from the spinner
        // listener.
        loadHTML()

        return view
    }

    override fun onDestroy() {
        requireActivity().unregisterReceiver(mReceiver)
        super.onDestroy()
    }

    /**
     * Chooses the HTML generator by the stored format: 0 uses the default label utility, 1 uses
     * format 2, and any other value uses format 3. For example, a stored 2, or a stray 5, renders
     * format 3. The HTML is loaded as UTF-8 text with a base URL from Utils.getFilename so
     * relative resources resolve against it.
     */
    private fun loadHTML() {

          var htmlRepresentationForGenerateAllPacketLabel = ""

          if (pref.getInt("com.beldator.sa.survey.DefaultLabelFormat",0) ==0) {
              htmlRepresentationForGenerateAllPacketLabel= GenerateAllPacketLabelHtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(
                  activity,
                  job_Id,
                  packetId,
                  "packet",
                  false,
                  null
              )
          }else if (pref.getInt("com.beldator.sa.survey.DefaultLabelFormat",0) ==1){
              htmlRepresentationForGenerateAllPacketLabel=
                  GenAllPacketLabelFormat2HtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(activity,job_Id,packetId,
                      "packet")
          }else{
              htmlRepresentationForGenerateAllPacketLabel=
                  GenAllPacketLabelFormat3HtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(activity,job_Id,packetId,
                      "packet")
          }


          webviewLabelPreview.loadDataWithBaseURL(
              Utils.getFilename(activity),
              htmlRepresentationForGenerateAllPacketLabel,
              "text/html",
              "UTF-8",
              null
          )

      }




    /**
     * Writes each spinner choice straight to preferences. It re-renders only after a real touch,
     * so the selection callbacks fired by layout and by setSelection in onCreateView only save
     * values and do not reload the WebView.
     */
    private inner class MyItemSelectedListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {
        internal var isTouched = false
        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
        ) {
            when (parent.id) {
                R.id.spOrientation -> when (position) {
                    // Position 1 stores true, which makes printBMP rotate the captured label by 90
                    // degrees.
                    0 -> {
                        preferences.edit().putBoolean(
                            "com.beldator.sa.survey.DefaultLabelOrientation",
                            false
                        ).apply()
                    }
                    1 -> {
                        preferences.edit().putBoolean(
                            "com.beldator.sa.survey.DefaultLabelOrientation",
                            true
                        ).apply()
                    }
                }
                R.id.spFormat -> {
                    when(position){
                        0->{
                            // The stored int equals the spinner position, and loadHTML reads it
                            // back to choose the generator.
                            preferences.edit().putInt("com.beldator.sa.survey.DefaultLabelFormat", 0).apply()
                        }
                        1->{
                            preferences.edit().putInt("com.beldator.sa.survey.DefaultLabelFormat", 1).apply()
                        }
                        2->{
                            preferences.edit().putInt("com.beldator.sa.survey.DefaultLabelFormat", 2).apply()
                        }
                    }
                }
                R.id.spQrOrBar -> when (position) {
                    0 -> {
                        // The three flags are written in one editor, so QR and barcode are never
                        // both enabled. The label flag is cleared for both positions.
                        preferences.edit().putBoolean(
                            "com.beldator.sa.survey.enable_label",
                            false
                        ).putBoolean(
                            "com.beldator.sa.survey.enable_qrcode",
                            true
                        ).putBoolean(
                            "com.beldator.sa.survey.enable_barcode",
                            false
                        ).apply()
                    }
                    1 -> {
                        preferences.edit().putBoolean(
                            "com.beldator.sa.survey.enable_label",
                            false
                        ).putBoolean(
                            "com.beldator.sa.survey.enable_qrcode",
                            false
                        ).putBoolean(
                            "com.beldator.sa.survey.enable_barcode",
                            true
                        ).apply()

                    }
                }
            }
             // Once set, isTouched is never reset, so after the first touch every later selection
             // re-renders.
             if (isTouched) {
                    loadHTML()
             }

        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            isTouched = true
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false
        }
    }

    /**
     * Prints the label exactly as it currently renders in the WebView.
     */
    private fun printBMP() {

        // The WebView is captured on the UI thread before the task starts, because WebView must be
        // accessed from the thread that created it.
        val webViewBitmap = getBitmapOfWebView(webviewLabelPreview)

        val bitmap: Bitmap? = if (pref.getBoolean("com.beldator.sa.survey.DefaultLabelOrientation",false)) {
            rotateBitmap(webViewBitmap, 90.0f)
        }else{
            webViewBitmap
        }

        val printProgressDialog =
            ProgressDialog(activity)
        printProgressDialog.setMessage(
            getString(R.string.printing)
        )
        printProgressDialog.setCancelable(false)
        // Sends the init command, then a line feed, then the image command, in that order, off the
        // UI thread. A null bitmap sends nothing.
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg objects: Void?): Void? {
                if (bitmap != null) {
                    val cmd: ByteArray =
                        PrintUtils.POS_PrintBMP(
                            bitmap,
                            384,
                            0
                        )
                    sendData(
                        PrintUtils.ESC_Init
                    )
                    sendData(PrintUtils.LF)
                    sendData(cmd)
                }
                try {
                    // The one-second sleep keeps the printing dialog visible for at least that
                    // long after the data is sent.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                printProgressDialog.show()
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                printProgressDialog.dismiss()
            }
        }.execute()

    }
    /**
     * postRotate by 90 swaps the dimensions, so a 300x500 source gives a 500x300 result. Filtering
     * is on to smooth the resampled pixels. A null source throws at the !!.
     */
    private fun rotateBitmap(source: Bitmap?, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source!!, 0, 0, source.width, source.height,
            matrix, true
        )
    }
    /**
     * Same command sequence as the task in printBMP(), but run on the calling thread with a
     * caller-chosen printer width.
     */
    private fun printBMP(bmp: Bitmap?, printerWidth: Int) {
        if (bmp != null) {
            val command = PrintUtils.POS_PrintBMP(bmp, printerWidth, 0)
            sendData(PrintUtils.ESC_Init)
            sendData(PrintUtils.LF)
            sendData(command)
        }
    }
    /**
     * capturePicture records the whole page, not just the visible part. The white fill gives
     * transparent areas a white background in the RGB_565 bitmap, which has no alpha. createBitmap
     * requires both dimensions above zero, so an empty capture throws here.
     */
    private fun getBitmapOfWebView(webView: WebView): Bitmap {
        val picture = webView.capturePicture()
        val bitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        picture.draw(canvas)
        return bitmap
    }
    /**
     * Overwrites the packet's PNG in the external cache dir, named "Packet_label" plus packetId
     * plus ".png". Write errors return null. A missing external cache dir throws at the !!,
     * because that line is outside the try block.
     */
    private fun saveBitmap(bitmap: Bitmap?): File? {
        val root: File= requireActivity().externalCacheDir!!.absoluteFile
        var myDir: File? = File(root, "Packet_label" + packetId + ".png")
        if (myDir!!.exists()) {
            myDir.delete()
            myDir = File(root, "Packet_label" + packetId + ".png")
        }
        try {

            FileOutputStream(myDir).use { out ->
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            return myDir
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    // Starting discovery drops the devices known so far, bonded ones included.
                    // They reappear only if discovery finds them again.
                    mDeviceList = ArrayList()
                    mProgressDlg.show()
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    mProgressDlg.dismiss()
                    // The spinner is rebuilt only when the scan ends, so its positions match
                    // mDeviceList again only from this point.
                    updateDeviceList()
                }
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null) {
                        mDeviceList.add(device)
                        Toast.makeText(
                            requireActivity(), context.getString(R.string.found_device) + device.name,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(requireActivity(), context.getString(R.string.device_not_found), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> if (intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        Int.MIN_VALUE
                    ) == BluetoothDevice.BOND_BONDED
                ) {
                    Toast.makeText(requireActivity(), R.string.paired, Toast.LENGTH_SHORT).show()
                    // Pairing started by createBond finishes asynchronously. This broadcast is
                    // where the connection is attempted once the device is bonded.
                    connect()
                }
            }
        }
    }

    /**
     * Rebuilds the spinner from the device names in list order and selects the first entry. Any
     * failure, for example once the fragment is detached and requireActivity throws, is swallowed
     * and the spinner is left as it was.
     */
    private fun updateDeviceList() {
        try {

            val adapter =
                ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, getArray(mDeviceList))
            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
            mSpinnerBluetoothDevices.setAdapter(adapter)
            mSpinnerBluetoothDevices.setSelection(0)
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the spinner position as the index into mDeviceList. An empty list does nothing. With
     * nothing selected the position is -1, and the resulting index exception is caught by the
     * outer handler. An unbonded device is paired first, and a pairing failure shows a toast and
     * stops. The connector is asked to connect only when it is not already connected. Connection
     * errors are logged, not reported to the user.
     */
    private fun connect() {
        if (mDeviceList != null) {
            if (mDeviceList.size != 0) {
                try {
                    val device = mDeviceList[mSpinnerBluetoothDevices.selectedItemPosition]
                    if (device.bondState == BluetoothDevice.BOND_NONE) {
                        try {
                            // Pairing is asynchronous, so the connect call below may run before
                            // the bond is complete. The BOND_BONDED broadcast calls connect()
                            // again.
                            createBond(device)
                        } catch (e: Exception) {
                            Toast.makeText(activity, R.string.failed_to_pair_device, Toast.LENGTH_SHORT)
                                .show()
                            return
                        }
                    }
                    try {
                        val mConnector = mActivity.mConnector
                        if (!mConnector!!.isConnected) {
                            mConnector.connect(device)
                        }
                    } catch (e: PrinterConnectionException) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // BluetoothDevice.createBond is called through reflection
    @Throws(Exception::class)
    private fun createBond(btDevice: BluetoothDevice) {
        try {
            val paramTypes = arrayOfNulls<Class<*>>(0)
            val paramValues = arrayOfNulls<Any>(0)
            val deviceClass = Class.forName("android.bluetooth.BluetoothDevice")
            val setPinMethod = deviceClass.getMethod("createBond", *paramTypes)
            // Invoked with no arguments, matching the zero-length parameter type array used in the
            // lookup.
            setPinMethod.invoke(btDevice, *paramValues)
        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrown so that connect() can show the pairing-failed toast and stop.
            throw e
        }

    }

    /**
     * Maps devices to their names in list order, so two devices give an array of their two names
     * at positions 0 and 1. A null list gives an empty array. Entries can be null because a device
     * can have no name.
     */
    private fun getArray(data: ArrayList<BluetoothDevice>?): Array<String?> {
        var result = arrayOfNulls<String>(0)
        if (data == null) return result
        try {
            val length = data.size
            result = arrayOfNulls(length)
            if (length > 0) {
                var i = 0
                while (true) {
                    result[i] = data[i].name

                    i++
                    if (i >= length) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * Writes through the activity's shared connector. Connection errors are logged and swallowed,
     * so callers such as the print task carry on regardless. A null connector is not caught and
     * throws.
     */
    fun sendData(data: ByteArray) {
        val mConnector = mActivity.mConnector
        try {
            mConnector!!.sendData(data)
        } catch (e: PrinterConnectionException) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes the text with Printer.printfont and sends the bytes. It differs from printTextLeft
     * only in the third byte argument, 49 here and 48 there.
     */
    private fun printText(msg: String) {
        val data = Printer.printfont(msg, 0x00.toByte(), 49.toByte(), 0x00.toByte(), 0x00.toByte())
        PocketPos.FramePack(68.toByte(), data, 0, data.size)
        sendData(data)
    }

    private fun printTextLeft(msg: String) {
        val data = Printer.printfont(msg, 0x00.toByte(), 48.toByte(), 0x00.toByte(), 0x00.toByte())
        PocketPos.FramePack(68.toByte(), data, 0, data.size)
        sendData(data)
    }

}
