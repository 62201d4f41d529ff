/*
 * Supplies the drop-down rows for an equipment auto-complete, using every equipment record that
 * the application's equipment data source returns for one job. The loaded list is kept whole in
 * mTempListValues, and mListValues holds the rows currently shown. The filter narrows mListValues
 * by a case-insensitive name prefix, and refresh reloads both lists from the data source. Tapping
 * a row reads that equipment again by id and job and passes it to the reflected method on the
 * given fragment, with filtering held off until that call returns.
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
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.fragments.survey.AddResourcesFragment
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * The context must be an Activity whose application is a SurveyApp, because init and refresh cast
 * it and throw otherwise; method is invoked on the fragment a with one equipment argument.
 */
class AutocompleteEquipmentAdapter(private val mContext: Context, private val jobId: Long, private val method: Method, a: AddResourcesFragment) : BaseAdapter(), Filterable {
    private val obj: Any
    private val surveyApp: SurveyApp
    /**
     * These are the rows currently displayed: getCount and getView index into this list, and
     * publishResults swaps in each filtered list.
     */
    private var mListValues: ArrayList<Equipment>?
    private var mTempListValues: ArrayList<Equipment>?
    private val mInflater: LayoutInflater
    /**
     * While this is false, performFiltering leaves its results empty so the shown rows stay as
     * they are.
     */
    private var shouldShow = true

    class ViewHolder {
        var txtName: TextView? = null
        var txtMobile: TextView? = null
        var txtDate: TextView? = null
        var txtCost: TextView? = null
        var chkBox: CheckBox? = null
    }

    init {
        obj = a
        val context = mContext
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val activity = mContext as Activity
        surveyApp = activity.application as SurveyApp
        mListValues = surveyApp.mEquipmentDataSource.getAllEquipment(jobId)
        mTempListValues = ArrayList()
        // Both fields end up pointing at the same loaded list, so the filter starts from the full
        // job list.
        mTempListValues = mListValues
    }

    override fun getCount(): Int {
        return mListValues?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        // This returns the position index itself, not an Equipment object.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView
        // A row is inflated only when no recycled view is offered, and its holder is stored in the
        // tag so that recycled rows skip the findViewById lookups.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.allocation_list, null)
            holder = ViewHolder()
            holder.txtName = view.findViewById<View>(R.id.txtName) as TextView
            holder.txtMobile = view.findViewById<View>(R.id.txtMobile) as TextView
            holder.txtDate = view.findViewById<View>(R.id.txtDate) as TextView
            holder.txtCost = view.findViewById<View>(R.id.txtCost) as TextView
            holder.chkBox = view.findViewById<View>(R.id.chkAllocate) as CheckBox
            view.tag = holder
        } else {
            holder = view?.getTag() as ViewHolder
        }

        holder.txtName!!.text = mListValues!![position].equipmentName
        holder.txtMobile!!.text = mListValues!![position].equipmentModel
        // Concatenating with an empty string turns the cost into text, and the date and checkbox
        // views from the shared row layout are hidden here.
        holder.txtCost!!.text = "" + mListValues!![position].cost
        holder.txtDate!!.visibility = View.GONE
        holder.chkBox!!.visibility = View.GONE
        // Rows alternate shades by parity: rows 0 and 2 share the first colour and row 1 gets the
        // second.
        if (position % 2 == 0)
            view?.setBackgroundColor(Color.parseColor("#FFF1F0E6"))
        else
            view?.setBackgroundColor(Color.parseColor("#FFFFF7EF"))
        view?.setOnClickListener {
            // The record is read by id and job rather than taken from the list, so the callback
            // receives whatever the data source returns for that pair.
            val equipment = surveyApp.mEquipmentDataSource.getEquipment(mListValues!![position].id, jobId)
            try {
                // suppress filtering while the selection callback runs
                shouldShow = false
                method.invoke(obj, equipment)
                shouldShow = true
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
        return view!!
    }

    fun refresh() {
        // Nothing is reloaded if no list was ever loaded; otherwise the old list is cleared before
        // the fresh one replaces both fields and the view redraws.
        if (mListValues == null)
            return
        val app = (mContext as Activity).application as SurveyApp
        mListValues!!.clear()
        mListValues = app.mEquipmentDataSource.getAllEquipment(jobId)
        mTempListValues = mListValues
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                // A null constraint or suppressed filtering leaves values null. Otherwise matching
                // runs over the full list, so for Crane, Compressor and Drill the text "Cr" keeps
                // only Crane.
                if (constraint != null && shouldShow) {
                    val filterList = mTempListValues!!.filter { equipment -> equipment.equipmentName!!.toLowerCase().startsWith(constraint.toString().toLowerCase()) } as ArrayList<Equipment>
                    filterResults.count = filterList.size
                    filterResults.values = filterList
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // Only non-null results replace the shown rows, so an empty match list empties the
                // drop-down while a skipped filter keeps it.
                if (results?.values != null) {
                    mListValues = results.values as ArrayList<Equipment>?
                    notifyDataSetChanged()
                }
            }
        }
    }

}
