/*
 * Supplies dropdown rows of vehicle allocations for one job. The rows come from the app's vehicle
 * allocation data source, loaded when the adapter is created and again on refresh. Two list
 * references are kept: mTempList holds the full loaded list that the filter searches, and
 * mListValues is the list currently shown, replaced by each filter result. Tapping a row fetches
 * that allocation again by id and job and passes it to the supplied reflective method on the
 * fragment. The filter is switched off while that call runs.
 */
package com.beldator.sa.execution.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.fragments.survey.AddResourcesFragment
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * The context must be an Activity whose application is SurveyApp, because the init block and
 * refresh cast it that way. The method is invoked with a single argument, the allocation returned
 * by getVehicleAllocation.
 */
class AutocompleteVehicleAdapter(private val mContext: Context, private val jobId: Long, private val method: Method, fragment: AddResourcesFragment) :
        BaseAdapter(), Filterable {
    // Receiver of the reflective callback invoked when a row is clicked
    private val obj: Any = fragment
    private val mInflater: LayoutInflater
    private val surveyApp: SurveyApp
    private var mListValues: ArrayList<VehicleAllocation>? = null
    private var mTempList: ArrayList<VehicleAllocation>? = null
    /**
     * Cleared only while the row-click callback runs. While it is false, performFiltering returns
     * results with null values, which publishResults ignores, so the shown list stays as it is.
     */
    private var shouldShow = true

    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        surveyApp = (mContext as Activity).application as SurveyApp
        mListValues = this.surveyApp.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobId)
        // Both references point at the same loaded list until the first filter result replaces
        // mListValues.
        mTempList = mListValues
    }

    override fun getCount(): Int {
        // Counts the shown list, which after filtering may be shorter than the loaded one.
        return if (mListValues == null) 0 else mListValues!!.size
    }

    override fun getItem(position: Int): Any {
        // Returns the position itself rather than an allocation, since rows read their data from
        // mListValues directly.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reloads the job's allocations and points both the shown and the searched list at the new
     * data, which drops any active filter result. Does nothing if no list was ever loaded.
     */
    fun refresh() {
        if (mListValues == null)
            return
        val surveyApp = (mContext as Activity).application as SurveyApp
        mListValues!!.clear()
        mListValues = surveyApp.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobId)
        mTempList = mListValues
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        // New rows are inflated once and their child views cached in a ViewHolder stored on the
        // tag. Recycled rows reuse that holder instead of looking the views up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.allocation_list, null)
            holder = ViewHolder()
            holder.txtName = convertView!!.findViewById(R.id.txtName)
            holder.txtMobile = convertView.findViewById(R.id.txtMobile)
            holder.txtDate = convertView.findViewById(R.id.txtDate)
            holder.txtCost = convertView.findViewById(R.id.txtCost)
            holder.chkbox = convertView.findViewById(R.id.chkAllocate)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.txtName!!.text = mListValues!![position].vehicleName
        holder.txtMobile!!.text = mListValues!![position].vehicleNumber
        holder.txtCost!!.text = "" + mListValues!![position].cost
        // The row layout's date and checkbox views are hidden here, leaving only name, number and
        // cost.
        holder.txtDate!!.visibility = View.GONE
        holder.chkbox!!.visibility = View.GONE

        // Even positions (0, 2, 4 and so on) get the first background colour and odd ones the
        // second, which gives striped rows.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FFF1F0E6"))
        } else {
            convertView.setBackgroundColor(Color.parseColor("#FFFFF7EF"))
        }

        convertView.setOnClickListener {
            // The clicked row's allocation is fetched again by its id and jobId rather than
            // handing over the shown object.
            val allo = surveyApp.mVehicleAllocationDataSource.getVehicleAllocation(mListValues!![position].id, jobId)
            try {
                shouldShow = false
                // The fragment method receives the fetched allocation. Access and invocation
                // errors are caught and only printed.
                method.invoke(obj, allo)
                shouldShow = true
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }

        return convertView
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults() // Holds the results of a filtering operation in values
                if (constraint != null && shouldShow) {
                    val FilteredArrList = ArrayList<VehicleAllocation>()
                    // Matching is a case-insensitive prefix test on vehicleName against the full
                    // mTempList. For example, the constraint "to" keeps "Toyota Van" but not
                    // "Auto".
                    for (allo in mTempList!!) {
                        if (allo.vehicleName!!.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            FilteredArrList.add(allo)
                        }
                    }

                    // Assign the data to the FilterResults
                    results.count = FilteredArrList.size
                    results.values = FilteredArrList
                }
                // Return the data containing the list of suggestions
                return results

            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results?.values != null) {
                    // Replaces only the shown list, so mTempList still holds the full data for the
                    // next search.
                    mListValues = results.values as ArrayList<VehicleAllocation>?
                    notifyDataSetChanged()
                }
            }
        }

    }

    class ViewHolder {
        var txtName: TextView? = null
        var txtMobile: TextView? = null
        var txtDate: TextView? = null
        var txtCost: TextView? = null
        var chkbox: CheckBox? = null
    }

}
