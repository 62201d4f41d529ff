package com.beldator.sa.execution

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.constraintlayout.widget.Group
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.utils.Utils
import io.codetail.animation.SupportAnimator
import io.codetail.widget.RevealFrameLayout
import java.util.Locale

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
    ScannableCallback {

    private var edtAutoPacketLabel: EditSpinner? = null
    private var edtNetVol: EditText? = null
    private var edtUnitVolume: EditText? = null
    private var edtWt: EditText? = null

    private var packetId: Long = 0
    private var isPopulateflag = false
    private var isScannerScan = false
    private var lytPacketBodyViewToHide: Group? = null

    private var lytScannerDevice: RevealFrameLayout? = null
    private var mListPacket: ArrayList<Packet>? = null

    private var packet: Packet? = null
    private var preferences: SharedPreferences? = null

    private var tbIsMultiple: AppCompatToggleButton? = null
    private var txtExpandCollapsImage: TextView? = null
    private var txtExpandCollapsePacket: TextView? = null

    private var scanId = ""

    private var idArray: HashSet<Long>? = null

    private var isPacketExpand = false
    private var hidden = false
    private var barcode: String? = null

    private val unitVolumeWatcher = object : TextWatcher {

        // vol is read once, when the watcher object is built, not on each edit.
        private val vol = Utils.parseFloat(edtUnitVolume?.text?.toString())
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // The label is rebuilt only when the text is exactly 2 characters long.
            if (s.length == 2 &&vol > 0f ){
                val uVol = Utils.parseFloat(s.toString())
                if(uVol == 0f){
                    edtAutoPacketLabel?.text = Utils.getLabelWithVolume(vol,0f)
                }else if (vol>0f) {
                        edtAutoPacketLabel?.text = Utils.getLabelWithVolume(vol, uVol)
                    }
            }
        }
    }

    fun setNetVol(vol: Float) {
        if (vol > 0f)
            // Locale.ENGLISH keeps a dot as the decimal separator on every device; 5 gives "5.00"
            // and 12.5 gives "12.50". Zero or negative values clear the field.
            edtNetVol!!.setText(String.format(Locale.ENGLISH, "%3.2f", vol))
        else
            edtNetVol!!.setText("")
    }

    fun setUnitVol(vol: Float) {
        if (vol > 0f) {
            edtUnitVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", vol))
        } else
            edtUnitVolume!!.setText("")
        // The watcher is added after setText, so the text set here does not trigger it.
        edtUnitVolume?.addTextChangedListener(unitVolumeWatcher)
    }

    fun setNetWeight(wt: Float) {
        if (wt > 0f)
            edtWt!!.setText(String.format(Locale.ENGLISH, "%3.2f", wt))
        else
            edtWt!!.setText("")
    }

    private fun scanQR(requestCode: Int) {
        // scanId is cleared before the reader opens, so an id from an earlier scan is not kept.
        scanId = ""
        startActivityForResult(Intent(this, BarcodeReaderActivity::class.java), requestCode)
    }

    private fun setVisibilityPacketBody(isExpand: Boolean) {
        if (isExpand) {
            Utils.expand(lytPacketBodyViewToHide!!)
        } else {
            Utils.collapse(lytPacketBodyViewToHide!!)
        }

        // The icon is picked from isPacketExpand before it is updated below, so moving the
        // assignment above this call would swap the icons.
        txtExpandCollapsePacket!!.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (isPacketExpand) R.drawable.ic_expand_more_black_24dp else R.drawable.ic_expand_less_black_24dp,
            0
        )

        isPacketExpand = isExpand
    }

    private fun setVisibilityPacketBodyForImage(isExpand: Boolean) {


        txtExpandCollapsImage!!.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (isExpand) R.drawable.ic_expand_more_black_24dp else R.drawable.ic_expand_less_black_24dp,
            0
        )

    }

    /**
     * Only new packets (packetId 0 or less) are checked. The toggle is unchecked and disabled if
     * any listed packet of type 1, 2 or 3 has its id in the id set; otherwise it is enabled.
     */
    fun checkIsMultipleAvailability() {
        if (packetId > 0L)
            return


        if (!idArray.isNullOrEmpty()) {
            mListPacket?.forEach { pack ->

                if (pack.packetType == 1 || pack.packetType == 3 || pack.packetType == 2) {

                    if (getIdArray()!!.contains(pack.id)) {
                        tbIsMultiple?.isChecked = false
                        tbIsMultiple?.isEnabled = false
                        // forEach is inline, so this return leaves checkIsMultipleAvailability
                        // itself, and the enable step at the end is skipped.
                        return
                    }
                }
            }

        }
        tbIsMultiple?.isEnabled = true

    }

    /*Animation used for showing and hiding the view with mechanism of expanding viewGroup*/
    private fun clickFilter() {
        // The radius is the larger side, so a 400x300 overlay reveals with radius 400.
        val cx = lytScannerDevice!!.left + lytScannerDevice!!.right
        val cy = lytScannerDevice!!.top
        val radius = Math.max(lytScannerDevice!!.width, lytScannerDevice!!.height)

        try {
            // Below API 21 the codetail library draws the reveal, and reverse() gives the hiding
            // animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //Another way to create Animation
                val reveal =
                    io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice!!, cx, cy, 0f, radius.toFloat()
                    )
                reveal.setInterpolator(AccelerateDecelerateInterpolator())

                reveal.setDuration(700)
                val anim = reveal.reverse()
                // hidden is set to true only in the end listener, so the view stays visible until
                // the hide animation finishes.
                if (hidden) {
                    lytScannerDevice!!.visibility = View.VISIBLE
                    reveal.start()
                    hidden = false
                } else {
                    anim.addListener(object : SupportAnimator.AnimatorListener {
                        override fun onAnimationStart() {

                        }

                        override fun onAnimationEnd() {
                            lytScannerDevice!!.visibility = View.INVISIBLE
                            hidden = true
                        }

                        override fun onAnimationCancel() {

                        }

                        override fun onAnimationRepeat() {

                        }
                    })
                    anim.start()
                }
            } else {

                if (hidden) {
                    val anim =
                        android.view.ViewAnimationUtils.createCircularReveal(
                            lytScannerDevice,
                            cx,
                            cy,
                            0f,
                            radius.toFloat()
                        )
                    lytScannerDevice!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    val anim = android.view.ViewAnimationUtils.createCircularReveal(
                        lytScannerDevice,
                        cx,
                        cy,
                        radius.toFloat(),
                        0f
                    )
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
            // fall back to a simple visibility change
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
        preferences?.let {
            if (preferences!!.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false).not()) {
                if (event != null) {
                    try {
                        // Clearing focus keeps keys from an external device from being typed into
                        // the focused field.
                        if (event.deviceId > 0) {
                            val focusedEditText = currentFocus as? EditText
                            focusedEditText?.text.toString()
                            focusedEditText?.clearFocus()
                        }
                    } catch (e: Exception) {
                    }

                }
            }
        }
        // While a scanner scan is active, each key-down that carries a character is appended to
        // the barcode; ENTER ends the scan.
        if (event?.action == KeyEvent.ACTION_DOWN && isScannerScan && event.unicodeChar != 0) {
            val uChar = event.unicodeChar.toChar().toString()
            barcode += uChar.trim()
        }
        InputDevice.getDevice(event!!.deviceId)

        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (isScannerScan) {
                    // ENTER hides or shows the scanner overlay, attaches the collected code, then
                    // resets the buffer and the scan flag.
                    clickFilter()
                    attachScanCode(barcode.toString(), false)
                    barcode = ""
                    isScannerScan = false
                    // After a scan the label field is refilled with the existing packet label when
                    // populating, or with a new label otherwise.
                    if (isPopulateflag)
                        edtAutoPacketLabel!!.setText(packet?.label)
                    else
                        edtAutoPacketLabel!!.setText(getNewLabel())
                }
            }
        }

        if (event.deviceId > 0) {
            preferences?.apply {
                if (this.getBoolean("com.beldator.sa.execution.AllowBlueToothDevice", false).not()) {
                    // With the Bluetooth preference off, key events from devices with an id above
                    // 0 never reach super, so views do not receive them.
                    return false
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun deletePhoto(photo: Photo) {
    }

    override fun setSelectedImageView(photo: Photo, isDialog: Boolean) {
    }

    override fun setSelectedPosition(position: Int) {
    }
}
