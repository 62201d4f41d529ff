/*
 * Supplies manpower name suggestions to an AutoCompleteTextView and filters them by a typed
 * prefix. mTempListValues keeps the list passed in, while each published result replaces
 * mListValues with a fresh copy, so every filter pass searches the full set rather than the
 * previous result. getCount and getView read mListValues, and clicking a row writes its name into
 * the text field. getItem and getItemId return the position itself, not a Manpower.
 */
package com.beldator.sa.execution.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Manpower
import java.util.Locale

class AutoCompleateMainpowerAdapter(private val mContext: Context,
                                    private val txtView: AutoCompleteTextView,
                                    var mListValues: ArrayList<Manpower>) : BaseAdapter(), Filterable {

    private val mInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var shouldShow: Boolean = true
    // The full list; filters always start from it, while mListValues holds the rows shown.
    private val mTempListValues: ArrayList<Manpower> = mListValues
    /**
     * The context must be an Activity whose application is a SurveyApp, or construction throws
     * ClassCastException.
     */
    private val surveyApp: SurveyApp = (mContext as Activity).application as SurveyApp

    override fun getCount(): Int {
        return mListValues.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        // The row holder is AutocompleteManpowerAdapter.ViewHolder, not the nested ViewHolder
        // below; it is stored in the view's tag on first inflation and read back on reuse.
        val holder: AutocompleteManpowerAdapter.ViewHolder
        var returnConvertView = convertView

        if (returnConvertView == null) {

            returnConvertView = mInflater.inflate(R.layout.allocation_list, null)

            holder = AutocompleteManpowerAdapter.ViewHolder()
            holder.txtName = returnConvertView!!.findViewById(R.id.txtName)
            returnConvertView.tag = holder
        } else {
            holder = returnConvertView.tag as AutocompleteManpowerAdapter.ViewHolder
        }

        holder.txtName!!.text = mListValues[position].name

        // Even and odd positions get different backgrounds, so adjacent rows alternate; the parity
        // is taken from the position in the current filtered list.
        if (position % 2 == 0) {
            returnConvertView?.setBackgroundColor(Color.parseColor("#FFF1F0E6"))
        } else {
            returnConvertView?.setBackgroundColor(Color.parseColor("#FFFFF7EF"))
        }

        // The listener reads mListValues when the row is clicked, not when it is bound, using the
        // position captured here.
        returnConvertView?.setOnClickListener {
            txtView.setText(mListValues[position].name)
        }


        return returnConvertView
    }


    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(p0: CharSequence?, filterResults: FilterResults?) {
                // Only results with values replace the rows shown.
                if (filterResults?.values != null) {
                    mListValues = ArrayList(filterResults.values as List<Manpower>)
                    notifyDataSetChanged()
                }
            }

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // With a null constraint, or while shouldShow is false, values stays null and the
                // rows are left as they were. Name and constraint are both lowercased with the
                // default locale before the prefix test, so "ma" keeps "Mason" but not
                // "Carpenter". Any Manpower with a null name makes this throw
                // NullPointerException.
                if (constraint != null && shouldShow) {
                    val filtered = mTempListValues.filter {
                        it.name!!.lowercase(Locale.getDefault())
                            .startsWith(constraint.toString().lowercase(Locale.getDefault()))
                    }

                    filterResults.count = filtered.size
                    filterResults.values = filtered
                }
                return filterResults
            }
        }
    }




    class ViewHolder {
        var txtName: TextView? = null
    }

}
