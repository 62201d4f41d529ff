package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack, ScannableCallback {

    private var edtAutoPacketLabel: EditSpinner? = null
    private var edtNetVol: EditText? = null
    private var edtWt: EditText? = null
    private var txtPacketL: EditText? = null
    private var txtPacketB: EditText? = null
    private var txtPacketH: EditText? = null
    private var txtLBHUnit: EditText? = null
    private var spinnerNetVolUnit: Spinner? = null
    private var imageCreator: ImageCreator? = null
    private var surveyApp: SurveyApp? = null
    private var scanId = ""
    private var defaultWtUnit: Int = 0
    private var cftNetVol: Float = 0.toFloat()
    private var callOnResume: Boolean = false
    private var packet: Packet? = null

    internal val photos = ArrayList<Photo>()
    internal var photosAdapter: PhotosAdapter? = null
    private var idArray: HashSet<Long>? = null
    private var newPacketsIds: ArrayList<Int>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cleared on every result, whatever the request code or outcome.
        callOnResume = false

        // Photo handling runs only when an image creator exists. Request 2 also feeds the volume
        // branch below from the same result.
        if (resultCode == Activity.RESULT_OK && imageCreator != null) {
            if (requestCode == 2) {
                imageCreator!!.createNew(requestCode) {
                    photos.add(it!!)
                    photosAdapter!!.notifyDataSetChanged()
                }
            }

            if (requestCode == 3) {
                imageCreator!!.create(data, requestCode)
            }
        }
        // volume and dimensions returned for request 2
        if (requestCode == 2 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getStringExtra("type") == "volume") {

                    val volumme = data.getFloatExtra("volume", 0f)
                    val length = data.getFloatExtra("length", 0f)
                    val breadth = data.getFloatExtra("breadth", 0f)
                    val height = data.getFloatExtra("height", 0f)
                    val txtlbhUnit = data.getStringExtra("txtlbhUnit")
                    val spnVolumeUnit = data.getStringExtra("spnVolumeUnit")
                    val selectedVolUnitId= data.getIntExtra("idLBHUnit",-1)
                    // Volume is scaled only when the selected unit is CBM, e.g. 100 becomes
                    // 2.831682. Any other unit keeps the returned value as is.
                    if (spinnerNetVolUnit!!.selectedItem.toString().equals(getString(R.string.CBM), true)) {
                        setUnitVol(volumme * 0.02831682f)
                    } else {
                        setUnitVol(volumme)
                    }
                    // Locale.ENGLISH keeps a dot as the decimal separator, and the field shows
                    // four decimals, e.g. 2.5 gives "2.5000".
                    txtPacketL!!.setText(String.format(Locale.ENGLISH, "%3.4f", length))
                    txtPacketB!!.setText(String.format(Locale.ENGLISH, "%3.4f", breadth))
                    txtPacketH!!.setText(String.format(Locale.ENGLISH, "%3.4f", height))
                    txtLBHUnit!!.setText(txtlbhUnit)

                    // Runs after all dimension fields are filled so the recalculation reads the
                    // new values.
                    reCalculateVolumeWeight()
                }
            }
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Reset first, so a result without "newIds" leaves an empty list rather than the
            // previous one.
            newPacketsIds = ArrayList<Int>()
            if (data?.getIntegerArrayListExtra("newIds") != null) {
                newPacketsIds = data.getIntegerArrayListExtra("newIds")

                // A set, so an id returned twice is attached only once.
                if (idArray == null) {
                    idArray = HashSet()
                }

                var isSmallPackBox = false

                // Capacity is enforced only when a length has been entered. Otherwise every
                // returned id is attached.
                if (getValueOrZero(txtPacketL) > 0f) {
                    isSmallPackBox = true
                }


                var mD = 0F
                if (isSmallPackBox) {
                    // Starts from the volume of packets already attached, not from zero.
                    mD = surveyApp!!.mPacketDataSource.getTotalNetVol(idArray!!).toFloat()

                }

                for (i in newPacketsIds!!) {

                    if (isSmallPackBox) {
                        val packet = surveyApp!!.mPacketDataSource.getPacket(i)
                        if (packet != null) {
                            val pc = convertVolume(packet.netVol * packet.quantity, packet.netVolUnit, 3)
                            // Stops at the first packet whose volume would reach or exceed the box
                            // volume. That packet and all later ids stay unattached.
                            if ((mD) + pc >= convertVolume(cftNetVol.toDouble(), Utils.getVolUnitInt(applicationContext, spinnerNetVolUnit!!.selectedItem.toString()), 3)) {
                                Utils.showMsg(this, R.string.toast_volume_exceed)
                                break
                            }
                            mD += pc.toFloat()
                        }
                    }
                    idArray!!.add(i.toLong())
                }

                refresh()

                val totalVolume = surveyApp!!.mPacketDataSource.getTotalNetVol(idArray!!)
                val currentVolume = getValueOrZero(edtNetVol!!)

                // Net volume is only ever raised to the attached total, never lowered below what
                // the user typed.
                val isRefreshed = currentVolume < totalVolume
                if (isRefreshed && totalVolume > 0) {
                    cftNetVol = totalVolume
                    setNetVol()
                }

                val totalWeight = surveyApp!!.mPacketDataSource.getTotalNetWeight(idArray!!)
                val currentWeight = getValueOrZero(edtWt!!)

                // Same rule for weight. The total is converted into the default weight unit before
                // it is shown.
                val isWeightRefresh = currentWeight < totalWeight
                if (isWeightRefresh && totalWeight > 0) {
                    setNetWeight(
                            convertWeight(
                                    totalWeight.toDouble(),
                                    14,
                                    defaultWtUnit
                            ).toFloat()
                    )
                }


            }

        }


        if (requestCode == 5 && resultCode == RESULT_OK) {
            val result = data!!.getStringExtra("SCAN_RESULT")
            attachScanCode(result, true)
        }
    }


    fun attachScanCode(scanCode: String?, canRescan: Boolean) {

        try {
            if (scanCode == null) {
                Toast.makeText(this, R.string.invalid_label, Toast.LENGTH_SHORT).show()
                return
            }

            // A label must be unique across packets and vehicle allocations. On a clash the scan
            // id is cleared and, if allowed, the scanner reopens with request 5, repeating until a
            // free label or a cancel.
            if (surveyApp!!.mPacketDataSource.isLabelAlreadyExist(scanCode)) {
                Toast.makeText(this, getString(R.string.lable_exists_for_other_packet), Toast.LENGTH_SHORT).show()
                scanId = ""
                if (canRescan)
                    scanQR(5)
                return
            }

            if (surveyApp!!.mVehicleAllocationDataSource.isLabelAlreadyExist(scanCode)) {
                Toast.makeText(this, getString(R.string.lable_exists_for_other_vehicle), Toast.LENGTH_SHORT).show()
                scanId = ""
                if (canRescan)
                    scanQR(5)
                return
            }

            // strip leading and trailing whitespace and control characters
            scanId = scanCode.trim { it <= ' ' }
            Toast.makeText(this, R.string.code_attached, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.invalid_label, Toast.LENGTH_SHORT).show()

        }
    }


    private fun validatePacket(): Boolean {
        try {
            if (Utils.isEmpty(findViewById<TextInputEditText>(R.id.edtPacketQty)!!.text.toString())) return false
            // Quantity must parse to a number above zero. Text that does not parse counts as zero.
            if ((findViewById<TextInputEditText>(R.id.edtPacketQty)!!.text.toString().toFloatOrNull() ?: 0F) <= 0) return false
        } catch (e: Exception) {
            return false
        }

        // A packet also needs a non-empty label.
        return !Utils.isEmpty(edtAutoPacketLabel!!.text.toString())
    }


}
