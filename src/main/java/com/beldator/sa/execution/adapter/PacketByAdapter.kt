/*
 * Backs a filterable list of packets loaded once at construction, showing each packet's label and
 * matching typed text against the start of the label. allList stays fixed while list is what
 * getView, getCount and getItem read. The filter builds a new list of matches and publishResults
 * swaps it in and notifies observers. Before any filtering runs, every loaded packet is shown.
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
import com.beldator.sa.execution.db.Packet

class PacketByAdapter(private val context: Context, jobId: Long = 0) : BaseAdapter(), Filterable {
    private var list: List<Packet>

    private val allList: List<Packet>

    init {
        // orEmpty turns a null result from the data source into an empty list, so getCount returns
        // 0 instead of failing.
        allList = (context.applicationContext as SurveyApp).mPacketDataSource.getAllPacketAccToPacketTypeFilter(jobId, 9, 0).orEmpty()
        this.list = allList
    }

    override fun getView(p: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: View.inflate(context, R.layout.two_textviews, null)
        var holder: Holder? = null
        val color = ContextCompat.getColor(context, R.color.black)

        if (view.tag != null) {
            holder = view.tag as Holder
        } else {
            holder = Holder(view)
            view.tag = holder
        }

        holder.txtView1.text = list[p].label
        holder.txtView1.setTextColor(color)

        return view
    }

    override fun getItem(position: Int): Packet = list[position]

    override fun getItemId(position: Int): Long = list[position].id

    override fun getCount(): Int = list.size

    private class Holder(view: View) {
        val txtView1: TextView = view.findViewById(R.id.txtView1)
        val txtView2: TextView = view.findViewById(R.id.txtView2)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()

            // A null or blank constraint yields no matches, so clearing the text empties the list
            // instead of restoring allList. For example, "ab" keeps labels "ABC" and "abd" but not
            // "cab", and packets with a null label never match.
            val filterList = if (constraint.isNullOrBlank()) {
                ArrayList<Packet>()
            } else {
                allList.filter {
                    it.label?.startsWith(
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
                list = results.values as ArrayList<Packet>
                notifyDataSetChanged()
            }
        }

    }
}
