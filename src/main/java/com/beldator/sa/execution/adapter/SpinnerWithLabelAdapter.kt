/*
 * Backs a spinner whose closed view shows a fixed title next to the selected value, while its
 * dropdown rows show only the value. Values come from dropDownValues through toString, not from
 * ArrayAdapter's own storage, which is left empty. Both view methods reuse convertView and keep a
 * ViewHolder in its tag so that no repeated lookups are needed.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.beldator.sa.execution.R

class SpinnerWithLabelAdapter(context: Context, private val dropDownValues: List<*>, private val title: String) : ArrayAdapter<String?>(context, R.layout.spinner_with_label_layout) {
    private val inflater: LayoutInflater

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * The count comes from dropDownValues because the superclass was built with no items and would
     * report zero.
     */
    override fun getCount(): Int {
        return dropDownValues.size
    }

    override fun getItem(position: Int): String? {
        return dropDownValues[position].toString()
    }

    /**
     * Every item reports id 0, so ids cannot tell positions apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A recycled view is assumed to carry the ViewHolder set here. In dropdown rows the holder
        // has only type filled, and title stays null.
        if (convertView == null) {
            view = inflater.inflate(R.layout.spinner_selected_item, parent, false)
            holder = ViewHolder()
            holder.type = view.findViewById(R.id.spinnerText)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        Log.d("getDDView", "" + position)
        holder.type!!.text = dropDownValues[position].toString()
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.spinner_with_label_layout, parent, false)
            holder = ViewHolder()
            holder.type = view.findViewById(R.id.spinnerText)
            holder.title = view.findViewById(R.id.spinnerTitle)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // Padding is in pixels and is reapplied on every call, giving only a right inset of 16.
        view.setPadding(0, 0, 16, 0)
        Log.d("getVIew", "" + position)
        holder.type!!.text = dropDownValues[position].toString()
        // The same title is shown whichever value is selected.
        holder.title!!.text = title
        return view
    }

    class ViewHolder {
        var type: TextView? = null
        var title: TextView? = null
    }
}
