/*
 * Shows vehicle allocations as one section of a sectioned RecyclerView, with a four-column header
 * and one row per allocation. Rows support a delete-selection mode through the shared
 * MultiSelectCallBack: a long press starts it, later taps toggle rows, and rows whose vehicle is
 * already in use are refused with a toast. Outside that mode, a tap reports the section and
 * position to AdapterOnClickCallBack. The date cell opens a multi-date picker, and the scan cell
 * starts a camera or scanner read for the row's vehicle id.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.FourFieldHeaderHolder
import com.beldator.sa.execution.adapter.ViewHolders.VehicleFieldViewHolder
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.customInterface.MultiSelectCallBack
import com.beldator.sa.execution.customWidgets.MultipleDateCalendar
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

/**
 * The context is later cast to AppCompatActivity and to SurveyActivity when a row is tapped, so it
 * must be an activity of both types or those handlers throw ClassCastException.
 */
class VehicleSectionAdapter(private val context: Context,
                            private val listVehicleAllocation : List<VehicleAllocation>,
                            callBack : MultiSelectCallBack,
                            clickCallBack : AdapterOnClickCallBack) :
    StatelessSection(R.layout.lyt_list_vehicle_header,R.layout.list_vehicle_task) {

    /**
     * Key for this section, passed to getDeleteIdSet and onClick so the callbacks can tell which
     * section the ids and positions belong to.
     */
    private val section = 2
    private val pref: SharedPreferences =  context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)


    /**
     * Sets the inherited fields that the row click and long-click handlers read.
     */
    init {
        this.multiSelectCallBack = callBack
        this.onClickCallBack = clickCallBack
    }

    /**
     * Supplies mPacketDataSource, which is asked whether a vehicle is in use before its row may be
     * selected.
     */
    private val surveyApp = context.applicationContext as SurveyApp

    /**
     * One content row per allocation, so an empty list shows only the header.
     */
    override fun getContentItemsTotal(): Int {
        return listVehicleAllocation.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return VehicleFieldViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as VehicleFieldViewHolder

        val vehicleAllocation = listVehicleAllocation[position]

        viewHolder.txtField1.text = vehicleAllocation.vehicleName
        viewHolder.txtField2.text = vehicleAllocation.vehicleNumber
        viewHolder.txtField3.text = vehicleAllocation.driverName
        if (vehicleAllocation.date != null) {
            // Only the first entry of the comma-separated date list is shown, with a trailing
            // "....". For example, "a,b" shows "a....", and an empty string shows just "....".
            // When the date is null, the cell is not written during this bind.
            vehicleAllocation.date!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().firstOrNull().orEmpty().let { viewHolder.txtField4.text = String.format("%s....",it) }
        }

        //for delete records
        if (multiSelectCallBack.getDeleteIdSet(section)!!.contains(vehicleAllocation.id)) {
            // The background is reset on every bind because holders are recycled, so the highlight
            // must follow the id set and not the holder.
            viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        } else{
            viewHolder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
        }

        viewHolder.itemView.setOnClickListener {

            // In selection mode a tap toggles the row. Otherwise the tap is forwarded as a normal
            // item click.
            if (multiSelectCallBack.getMultiSelectFlag()) {

                if (surveyApp.mPacketDataSource.isVehicleUsed(vehicleAllocation.id)) {
                    Toast.makeText(context,R.string.vehicle_used_error,Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // HashSet-style add returns false when the id is already present, so a second tap
                // on a selected row removes it and clears the highlight.
                if (multiSelectCallBack.getDeleteIdSet(section)!!.add(vehicleAllocation.id)) {
                    viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    multiSelectCallBack.getDeleteIdSet(section)!!.remove(vehicleAllocation.id)
                    viewHolder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
                    multiSelectCallBack.setMultiSelectFlag()
                }
            } else {
                // The position is the index within this section's list, not the adapter-wide
                // position.
                onClickCallBack.onClick(section,position)
            }
        }

        viewHolder.txtField4.setOnClickListener {

            val jobId = vehicleAllocation.jobId

            // A jobId of -1 means there is no job, and the picker is not opened.
            if (jobId != -1.toLong()) {

                val multipleDateCalendar = MultipleDateCalendar()
                val bundle = Bundle()
                // The picker receives the job id, a txtId of 0 and the raw comma-separated date
                // string to preselect from.
                bundle.putLong("jobId",jobId)
                bundle.putInt("txtId",0)
                bundle.putString("dateStrings",vehicleAllocation.date)
                multipleDateCalendar.arguments = bundle
                multipleDateCalendar.show((context as AppCompatActivity).supportFragmentManager,"MULTI_DATE_PICKER")
            }

        }


        // A null, blank or literal "null" (any case) scanId counts as missing and shows the
        // barcode button instead of the text.
        if (vehicleAllocation.scanId != null) {
            if (vehicleAllocation.scanId!!.isBlank() || vehicleAllocation.scanId!!.equals("null", ignoreCase = true)) {
                setVisibilityForScan(false, viewHolder, vehicleAllocation.id)
            } else {

                // For a comma-separated scanId with two or more parts, the second part is shown,
                // so "x,y" shows "y". A single value is shown whole.
                var scanId = vehicleAllocation.scanId!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (scanId.size>1) {
                    viewHolder.txtScanId.text = scanId[1]
                    setVisibilityForScan(true, viewHolder, vehicleAllocation.id)
                } else {
                    viewHolder.txtScanId.text = vehicleAllocation.scanId
                    setVisibilityForScan(true, viewHolder, vehicleAllocation.id)
                }
            }
        }
        else {
            setVisibilityForScan(false, viewHolder, vehicleAllocation.id)
        }


        viewHolder.itemView.setOnLongClickListener {

            // Returning false leaves the long press unconsumed while selection mode is already on,
            // so it starts the mode only once.
            if (multiSelectCallBack.getMultiSelectFlag()) return@setOnLongClickListener false


            // Selection mode starts with this row already selected. An in-use vehicle only gets
            // the toast, and the press is still consumed.
            if (!surveyApp.mPacketDataSource.isVehicleUsed(vehicleAllocation.id)) {

                multiSelectCallBack.setMultiSelectFlag(true)

                multiSelectCallBack.getDeleteIdSet(section)!!.add(vehicleAllocation.id)

                viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
            } else {
                Toast.makeText(context,R.string.vehicle_used_error,Toast.LENGTH_SHORT).show()
            }


            true
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return FourFieldHeaderHolder(view)
    }

    /**
     * The header labels match the row columns: name, number, driver and first date.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerViewHolder = holder as FourFieldHeaderHolder

        headerViewHolder.txtHeader.setText(R.string.vehicle_allocation)

        headerViewHolder.txtField1.setText(R.string.vehicle)

        headerViewHolder.txtField2.setText(R.string.number)

        headerViewHolder.txtField3.setText(R.string.d_name)

        headerViewHolder.txtField4.setText(R.string.date)
    }

    /**
     * Shows either the scan id text or the barcode button, never both. Whichever one is visible
     * gets a click handler that lets Utils.useScannerDevice choose the camera or the hardware
     * scanner for this vehicle id.
     */
    private fun setVisibilityForScan(isIdAvailable:Boolean, viewHolder: VehicleFieldViewHolder, id:Long){

        if (isIdAvailable) {
            viewHolder.txtScanId.visibility = View.VISIBLE
            viewHolder.ibVehicleBarCode.visibility = View.GONE
            viewHolder.txtScanId.setOnClickListener {
                Utils.useScannerDevice(context, object : ScannableCallback {
                    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
                        //using camera
                        (context as SurveyActivity).scanLabels(id)
                    }

                    // The vehicle id and the isScannerScan flag are stored on the activity before
                    // clickFilter() is called.
                    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
                        //using scanner
                        ((context as SurveyActivity)).vehicleId = id
                        (context as SurveyActivity).isScannerScan = true
                        (context as SurveyActivity).clickFilter()
                    }
                }, requestCode = 0, isMultiScan = false)
            }
        } else {
            viewHolder.txtScanId.visibility = View.GONE
            viewHolder.ibVehicleBarCode.visibility = View.VISIBLE
            // Same camera and scanner handling as the text branch, attached to the button shown
            // when no scan id exists.
            viewHolder.ibVehicleBarCode.setOnClickListener {
                Utils.useScannerDevice(context, object : ScannableCallback {
                    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
                        //using camera
                        (context as SurveyActivity).scanLabels(id)
                    }

                    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
                        //using scanner
                        ((context as SurveyActivity)).vehicleId = id
                        (context as SurveyActivity).isScannerScan = true
                        (context as SurveyActivity).clickFilter()
                    }
                }, requestCode = 0, isMultiScan = false)
            }
        }

    }

}
