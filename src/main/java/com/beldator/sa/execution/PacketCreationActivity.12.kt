package com.beldator.sa.execution

import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.SpinnerAdapter
import androidx.appcompat.app.AppCompatActivity
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.adapter.SpinnerWithLabelAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PackingType
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack, ScannableCallback {

    private var jobId: Long = -1L
    private var netVolUnit: Int = 0
    private var wtUnit: Int = 0
     var surveyApp: SurveyApp? = null
     var isPopulateflag=false
     var packet: Packet? = null
    private var oldWtUnit: Int = 0

    private var unitVolChange: Float?=null
    private var totalVolChange: Float?=null
    private var edtAutoPacketLabel: EditSpinner? = null

    private var spinnerRoomType: Spinner? = null
    private var spinnerAddOptions: Spinner? = null
    private var spinnerPackingType: Spinner? = null
    private var edtUnitVolume: EditText? = null
    private var edtNetVol: EditText? = null
    private var edtWt: EditText? = null
    private var packingTypeList: List<PackingType>? = null

     var preferences: SharedPreferences? = null
    private var packingTypeAdapter: SpinnerWithLabelAdapter? = null
    private var oldNetVolUnit: Int = -1


    private inner class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * These shadow the activity's fields of the same name, so the volume conversions below
         * write here, not to the activity.
         */
        var unitVolChange: Float? = null
        var totalVolChange: Float? = null
        // Set on touch so that only user-driven unit changes convert the entered values
        private var isTouch: Boolean = false
        /**
         * A unit change converts the entered values only when it follows a touch. Selections made
         * in code just record the unit.
         */
        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            when (parent.id) {
                R.id.spinnerPacketWtUnit -> {
                    if (parent.getItemAtPosition(pos) != null) {
                        wtUnit = Utils.getWtUnitInt(applicationContext, parent.getItemAtPosition(pos).toString())
                        try {
                            // The first selection sets the baseline unit, so nothing is converted
                            // until the unit actually changes.
                            if (oldWtUnit <= 0)
                                oldWtUnit = wtUnit
                            if (isTouch) {
                                // Blank or unparseable input counts as 0, and a result that isn't
                                // positive clears the field instead of showing 0.
                                val wt = edtWt?.text?.toString()?.toFloatOrNull() ?: 0f
                                val changeFactorNet = convertWeight(wt, oldWtUnit, wtUnit)
                                if (changeFactorNet > 0.0) {
                                    // Locale.ENGLISH keeps '.' as the decimal mark so
                                    // toFloatOrNull can parse the text back later. For example,
                                    // 2.5 becomes "2.50".
                                    edtWt!!.setText(String.format(Locale.ENGLISH, "%3.2f", changeFactorNet))
                                } else {
                                    edtWt!!.setText("")
                                }
                                // The baseline moves only after a conversion. If the conversion
                                // throws, the old baseline is kept.
                                oldWtUnit = wtUnit
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                R.id.spinnerPacketNetVolUnit -> {
                    netVolUnit = Utils.getVolUnitInt(applicationContext, parent.getItemAtPosition(pos).toString())
                    // -1 means no unit has been chosen yet. The first selection becomes the
                    // baseline.
                    if (oldNetVolUnit == -1)
                        oldNetVolUnit = netVolUnit
                    if (isTouch) {
                        val netvol = edtNetVol?.text?.toString()?.toFloatOrNull() ?: 0f
                        val unitvol = edtUnitVolume?.text?.toString()?.toFloatOrNull() ?: 0f
                        val wt = edtWt!!.text.toString().toFloatOrNull() ?: 0f
                        totalVolChange = convertVolume(netvol, oldNetVolUnit, netVolUnit).toFloat()
                        unitVolChange = convertVolume(unitvol, oldNetVolUnit, netVolUnit).toFloat()

                        // Updated before the fields are rewritten, so the next change converts
                        // from the unit just selected.
                        oldNetVolUnit = netVolUnit
                        if (totalVolChange!! > 0.0F)
                            edtNetVol!!.setText(String.format(Locale.ENGLISH, "%3.2f", totalVolChange))
                        else
                            edtNetVol!!.setText("")
                        if (unitVolChange!! > 0.0F)
                            edtUnitVolume!!.setText(String.format(Locale.ENGLISH, "%3.2f", unitVolChange))
                        else
                            edtUnitVolume!!.setText("")
                        // Weight is only reformatted here, not converted, because this is a volume
                        // unit change.
                        if (wt > 0.0F)
                            edtWt!!.setText(String.format(Locale.ENGLISH, "%3.2f", wt))
                        else
                            edtWt!!.setText("")
                    }
                }


                R.id.spinnerPacketAddOptions -> {
                    packetType = Utils.getPacketTypeInt(this@PacketCreationActivity, spinnerAddOptions!!.selectedItem.toString())
                    if (packetType == 6)
                    {
                        addNewPackets()
                        finish()
                    }
                    // While the form is being populated, the label is not overwritten with a new
                    // one.
                    if (!isPopulateflag)
                        edtAutoPacketLabel!!.setText(newLabel)
                    idArray = HashSet()
                    setVisibilityAndInvisibilityOfViews(packetType)
                    packingTypeList = surveyApp!!.mPackingTypeDataSource
                            .getAllPackingTypesAccToPacketType(packetType)

                    if (packingTypeList!!.isEmpty()) {
                        preferences!!.getInt("com.beldator.sa.survey.ApplicationMode", -1)
                    }
                    packingTypeAdapter = SpinnerWithLabelAdapter(this@PacketCreationActivity, packingTypeList!!, getString(R.string.packing_type))
                    spinnerPackingType!!.adapter = packingTypeAdapter as SpinnerAdapter?
                    if (packetType != 6)
                    {
                        val packetList = surveyApp!!.mPacketDataSource.getAllPacketAccToPacketType(jobId, packetType, 0L) as ArrayList<Packet>
                    }else
                    {
                        val packetList = surveyApp!!.mPacketDataSource.getAllItems(jobId) as ArrayList<Packet>
                    }


                    // The running volume and the selected ids are cleared before refresh() and
                    // reset() rebuild the view for the new packet type.
                    cftNetVol = 0f
                    idArray = HashSet()
                    refresh()
                    reset()
                }

                R.id.spinnerPackingType -> if (spinnerPackingType == null) {
                    spinnerPackingType!!.count
                }

                // Position 0 is never stored as the room type.
                R.id.spinnerRoomType -> if (parent.selectedItemPosition != 0) {
                    packet!!.roomType = spinnerRoomType!!.selectedItem.toString()
                }

                R.id.spinnerChargeableWeightUnit -> {
                    wtNetUnit = Utils.getWtUnitInt(applicationContext, parent.getItemAtPosition(pos).toString())
                }
            }
            // Cleared after every selection, so a later selection made in code does not convert
            // values.
            isTouch = false
        }

        /**
         * Drops any pending conversion results so none carry over to the next selection.
         */
        override fun onNothingSelected(arg0: AdapterView<*>) {
            isTouch = false
            totalVolChange=null
            unitVolChange=null
        }

        /**
         * Returning false lets the spinner still handle the touch and open its dropdown.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            isTouch = true
            return false
        }
    }



}
