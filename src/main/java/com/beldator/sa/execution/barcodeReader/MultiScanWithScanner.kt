/*
 * Attaches codes typed in as key events, such as from a scanner, to the packets of one job that
 * still need a scan, one packet per code. The packets fill a spinner; dispatchKeyEvent buffers
 * characters and on Enter passes them to onScanned, which gives feedback and ignores a repeat of
 * the selected packet's code. scan checks that the code is unused, stores it on the selected
 * packet, refreshes the list and moves to the next packet, offering to restart at the top after
 * the last. The Next button moves the selection by hand and wraps around.
 */
package com.beldator.sa.execution.barcodeReader

import android.content.SharedPreferences
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils

class MultiScanWithScanner : AppCompatActivity() {
    private lateinit var pref: SharedPreferences
    private var spinner: Spinner? = null
    private var nextBtn: Button? = null
    private lateinit var mSurveyApp: SurveyApp
    /**
     * Stays -1 when the launching intent has no job_id extra.
     */
    private var jobId = -1L
    private var packetScanAdapter: BarcodeReaderActivity.PacketScanSpinnerAdapter? = null
    private lateinit var beepmanager: BeepManager
    /**
     * Characters received since the last Enter key-down; emptied after each scan.
     */
    private var barcode = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multiscanwithscanner)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        title = getString(R.string.multi_scan_packets)
        mSurveyApp = application as SurveyApp
        pref =
            getSharedPreferences("com.beldator.sa.execution.SharedPref", MODE_PRIVATE)
        jobId = intent.getLongExtra("job_id", -1)
        nextBtn = findViewById(R.id.nextPkt)
        nextBtn!!.visibility = View.VISIBLE
        spinner = findViewById(R.id.pktSpinner)
        spinner!!.visibility = View.VISIBLE
        // mSurveyApp and jobId must already be set here because the packetsList getter queries the
        // data source with both on every read; a null result leaves the spinner with no adapter,
        // and it is then hidden.
        packetsList?.let { packetScanAdapter = BarcodeReaderActivity.PacketScanSpinnerAdapter(this, it) }
            ?: run { spinner!!.adapter = null }
        if (packetScanAdapter != null) {
            spinner!!.adapter = packetScanAdapter
        }
        if (spinner!!.adapter == null) {
            spinner!!.visibility = View.GONE
        }
        nextBtn!!.setOnClickListener {
            // Passing true wraps from the last packet to the first, so this button never opens the
            // end dialog.
            setNextSpinnerPos(true)
            nextBtn?.clearFocus()
            spinner?.clearFocus()
        }
        beepmanager = BeepManager(this)


        var editText=findViewById<EditText>(R.id.scannerIo)
        editText?.setOnEditorActionListener { v, actionId, event ->
            if(actionId==6){
                Log.d("vi",editText?.text?.toString()?:"ccc");
            }else{
                Log.d("vi","df")
            }
            editText?.text?.clear()
            editText?.requestFocus()
            false
        }
    }

    /**
     * Example with three packets: position 0 moves to 1; position 2 moves to 0 when allowNext is
     * true and otherwise shows the end dialog. Does nothing without an adapter.
     */
    private fun setNextSpinnerPos(allowNext: Boolean) {
        if (packetScanAdapter != null) {
            var next = -1
            next =
                if (spinner!!.selectedItemPosition + 1 < packetScanAdapter!!.list.size) spinner!!.selectedItemPosition + 1 else if (allowNext) 0 else -1
            if (next > -1) spinner!!.setSelection(next) else {
                lastPacketScanned()
            }
        }
    }

    private val packetsList: ArrayList<Packet>?
        private get() = mSurveyApp.mPacketDataSource.getPacketsWhichNeedScan(jobId)

    /**
     * Beep, vibration and keyboard hiding come before the blank check, so even an empty Enter
     * press gives feedback.
     */
    private fun onScanned( data: String?) {
        nextBtn?.clearFocus()
        spinner?.clearFocus()
        Utils.hideSoftKeyboard(this@MultiScanWithScanner)
        beepmanager.playBeepSoundAndVibrate()
        if (data == null || data.isNullOrBlank()) return
        var prevScanId: String? = null
        // Comparing with the selected packet's current code keeps the same barcode, scanned twice
        // in a row, from being attached again.
        if (packetScanAdapter != null && packetScanAdapter!!
                .list != null
        ) {
            prevScanId = packetScanAdapter!!
                .list.getOrNull(spinner?.selectedItemPosition ?: -1)?.packetScanId
        }
        if (prevScanId != data) {
            scan(data)
        } else {
            Utils.showMsg(this, R.string.scanned_already_same)
        }
    }

    private fun scan(data: String) {
        // The trimmed code is both checked and stored, so surrounding whitespace cannot slip past
        // the availability check.
        if (mSurveyApp.mPacketDataSource.isScanIdAvailable(data.trim())) {
            val packet =
                packetScanAdapter?.list?.getOrNull(spinner!!.selectedItemPosition)
            if (packet != null) {
                packet.packetScanId = data.trim()
                mSurveyApp.mPacketDataSource.update(packet)
                if (packetScanAdapter?.list != null && !packetScanAdapter!!
                        .list.isEmpty()
                ) {
                    try {
                        // Swapping in the updated packet keeps the adapter list matching the
                        // stored row; an exception here is ignored and the refresh still runs.
                        packetScanAdapter!!.list
                            .removeAt(spinner!!.selectedItemPosition)
                        packetScanAdapter!!.list
                            .add(spinner!!.selectedItemPosition, packet)
                    } catch (ex: Exception) {
                    }
                    packetScanAdapter!!.notifyDataSetChanged()
                    Utils.showMsg(this, R.string.attached_scan_id)
                    // Moves on without wrapping while another packet follows; on the last packet
                    // the end dialog appears instead.
                    if (spinner!!.selectedItemPosition + 1 < spinner!!.adapter.count) setNextSpinnerPos(
                        false
                    ) else lastPacketScanned()
                }
                // Signals the caller that at least one packet received a scan code in this
                // session.
                setResult(RESULT_OK)
            } else {
                Utils.showMsg(this, R.string.packet_not_avialable)
            }
        } else {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.info)
                .setMessage(R.string.already_scan_id_used)
                .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
                .show()
        }
    }

    private fun lastPacketScanned() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.info)
            .setMessage(R.string.already_reached_end_scan)
            .setPositiveButton(R.string.yes) { dialog, which ->
                spinner!!.setSelection(0)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.no) { dialog, which -> dialog.dismiss() }
            .show()
    }

    private val packetLabel: String
        /**
         * Label of the packet after the selected one, wrapping to position 0; empty when that item
         * is not a Packet or has no label.
         */
        private get() {
            val usbManager = getSystemService(USB_SERVICE) as UsbManager
            val deviceList = usbManager.deviceList
            val currentDevice = deviceList["2"]
            val spinnerAdapter = spinner!!.adapter
            val nextSpinnerPosition =
                if (spinner!!.selectedItemPosition + 1 < spinner!!.adapter.count) spinner!!.selectedItemPosition + 1 else 0
            val packet = spinnerAdapter.getItem(nextSpinnerPosition)
            return if (packet is Packet) {
                packet.label ?: ""
            } else ""
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        try {
            // A deviceId above zero means the event came from a physical device; with the
            // Bluetooth preference off, focus is taken from a focused EditText so those characters
            // are not typed into it.
            if (event != null && event.deviceId > 0) {
                if (!pref.getBoolean(
                        "com.beldator.sa.execution.AllowBlueToothDevice",
                        false
                    )) {
                    val focusedView = currentFocus
                    if (focusedView is EditText) {
                        val str = focusedView.text.toString()
                        focusedView.clearFocus()
                    }
                }
            }
        } catch (ex: Exception) {
        }
        // Each key-down with a non-zero character is appended after trimming, so whitespace,
        // including the newline that Enter produces, never enters the buffer.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            val c = event.unicodeChar.toChar()
            if (event.unicodeChar != 0) {
                barcode = barcode + c.toString().trim()
            }
        }
        // Example: key-downs A, B, 1 then Enter give barcode "AB1", which onScanned receives
        // before the buffer is emptied.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            // Process the scanned barcode
            onScanned(barcode)
            barcode = ""
        }

        // If the event is from the external device and no system key, don't let it reach the views
        if (event != null && event.deviceId > 0 && !event.isSystem) {
            if (!pref.getBoolean(
                    "com.beldator.sa.execution.AllowBlueToothDevice",
                    false
                )
            ) {
                return false // Skip dispatching if the preference is turned off
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
