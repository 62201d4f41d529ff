/*
 * Feeds an auto-complete field with the active packet conditions, fetched once when the adapter is
 * built. Each row shows a condition's code and value, and typing filters by code prefix, ignoring
 * case. allList stays fixed while list holds what getView, getCount and getItem read. The filter
 * computes the matches and publishResults replaces list and redraws.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.PacketCondition

class PacketConditionAutoCompleteAdapter(private val context: Context) : BaseAdapter(), Filterable {
    private var list: ArrayList<PacketCondition>

    private val allList: ArrayList<PacketCondition>

    init {
        allList = (context.applicationContext as SurveyApp).mPacketConditionDataSource.getAllPacketActiveConditions()
        this.list = allList
    }

    override fun getView(p: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: View.inflate(context, R.layout.two_textviews, null)
        var holder: Holder? = null

        // Reuses the holder stored in the recycled view's tag, so findViewById runs only when a
        // row is first inflated.
        holder = if (view.tag != null) {
            view.tag as Holder
        } else {
            Holder(view).also { view.tag = it }
        }

        // A condition with isDamage equal to 1 gets both texts in red, and any other value,
        // including 0, uses black.
        val color = ContextCompat.getColor(context, if (list[p].isDamage == 1) R.color.red else R.color.black)

        holder.txtView1.text = list[p].code
        holder.txtView1.setTextColor(color)

        holder.txtView2.text = list[p].value
        holder.txtView2.setTextColor(color)

        return view
    }

    override fun getItem(position: Int): PacketCondition = list[position]

    override fun getItemId(position: Int): Long = list[position].id

    override fun getCount(): Int = list.size

    private class Holder(view: View) {
        val txtView1: TextView = view.findViewById(R.id.txtView1)
        val txtView2: TextView = view.findViewById(R.id.txtView2)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()

            // Blank or null input gives an empty list rather than all conditions. Otherwise "dm"
            // matches codes "DM1" and "dmx", and a null code never matches.
            val filterList = if (constraint.isNullOrBlank()) {
                ArrayList<PacketCondition>()
            } else {
                allList.filter {
                    it.code?.startsWith(
                        constraint.toString(),
                        ignoreCase = true
                    ) ?: false
                }
            }

            results.values = filterList
            results.count = filterList.size

            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results == null) return
            if (results.values != null) {
                // list changes only when values is set, so a result without values leaves the
                // previous matches on screen.
                list = results.values as ArrayList<PacketCondition>
                notifyDataSetChanged()
            }
        }

    }
}
