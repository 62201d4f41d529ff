/*
 * Supplies one job's packets to a type-ahead list, fetching them once through SurveyApp's packet
 * data source when the adapter is constructed. Each row shows only the packet's label in black,
 * reusing convertView and a tagged Holder. Filtering narrows the shown list to packets whose label
 * starts with the typed text, ignoring case, while blank text yields an empty list rather than
 * every packet.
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

class PacketPopulateAdapter(private val context: Context, jobId: Long = 0) : BaseAdapter(),
    Filterable {

    /**
     * Read by getView, getCount, getItem and getItemId; it starts as allList and is replaced by
     * each published filter result.
     */
    private var list: List<Packet>?
    // packet type 9 is looked up for this job
    private val allList: List<Packet>? = (context.applicationContext as SurveyApp).mPacketDataSource.getAllPacketAccToPacketTypeFilter(jobId, 9, 0L)

    init {
        list = allList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: View.inflate(context, R.layout.two_textviews, null)
        val color = ContextCompat.getColor(context,R.color.black)
        val holder: Holder
        // A recycled view already carries its Holder in its tag, so findViewById runs once per
        // inflated view.
        if (view.tag != null) {
            holder = view.tag as Holder
        } else {
            holder = Holder(view)
            view.tag = holder
        }

        holder.txtView1.text = list!![position].label
        holder.txtView1.setTextColor(color)
        return view
    }

    override fun getItem(position: Int): Packet = list!![position]

    override fun getItemId(position: Int): Long = list!![position].id

    override fun getCount(): Int = list!!.size

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(typed: CharSequence?): FilterResults {
                val results = FilterResults()
                // For example, typing "ki" keeps the labels "Kitchen" and "kids" but not "Sink";
                // packets with a null label never match.
                val list = if (typed == null || typed.isBlank()) arrayListOf<Packet>()
                else allList!!.filter { full ->
                    full.label?.startsWith(typed, true) ?: false
                }
                results.values = list
                results.count = list.size
                return results
            }

            override fun publishResults(constraint: CharSequence?, res: FilterResults?) {
                // Null results leave the current list and display unchanged.
                if (res != null && res.values != null) {
                    list = res.values as ArrayList<Packet>
                    notifyDataSetChanged()
                }
            }
        }
    }

    private class Holder(view: View) {
        val txtView1 = view.findViewById<TextView>(R.id.txtView1)
    }
}
