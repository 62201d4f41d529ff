/*
 * Lists a survey's Items by name and narrows them by a typed prefix. The full set is read once at
 * construction into allList, and list holds the rows currently shown, which getCount, getItem,
 * getItemId and getView all read. Each filter request builds a new list from allList, and
 * publishResults swaps it into list and notifies the view.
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
import com.beldator.sa.execution.db.Item

class ArticleAdapter(private val context: Context, surveyId: Long) : BaseAdapter(), Filterable {

    private var list: List<Item> = listOf<Item>()
    /**
     * Fixed after init, so every filter pass starts from the full set and earlier narrowing never
     * loses rows.
     */
    private val allList: List<Item>

    init {
        // get all Items that belong to this survey
        val surveyApp = context.applicationContext as SurveyApp
        allList = surveyApp.mItemDataSource.getAllItems(surveyId)
        list = allList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: Holder

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.two_textviews, null)
        }

        val black = ContextCompat.getColor(context, R.color.black)

        // The holder is cached in the view's tag so recycled rows skip the view lookups; only
        // txtView1 is filled here, and txtView2 is left untouched.
        if (convertView!!.tag != null) {
            holder = convertView.tag as Holder
        } else {
            holder = Holder(convertView)
            convertView.tag = holder
        }

        holder.txtView1.text = list[position].name
        holder.txtView1.setTextColor(black)
        return convertView
    }

    override fun getItem(position: Int): Item {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return list[position].id
    }

    override fun getCount(): Int {
        return list.size
    }

    private class Holder(view: View) {
        val txtView1 = view.findViewById(R.id.txtView1) as TextView
        val txtView2 = view.findViewById(R.id.txtView2) as TextView
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(prefix: CharSequence?): FilterResults {
                val result = FilterResults()
                // A null or blank prefix yields an empty list, not the full one, so clearing the
                // text empties the rows. Otherwise the test is a case-insensitive prefix match, so
                // "ch" keeps "Chair" but not "Bench", and items with a null name never match.
                result.values = if (prefix == null || prefix.isBlank()) ArrayList<Item>()
                else allList.filter { it.name?.startsWith(prefix, ignoreCase = true) == true }
                result.count = (result.values as List<Item>).size
                return result
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
                p1?.values?.let {
                    list = (p1.values as ArrayList<Item>)
                    notifyDataSetChanged()
                }
            }

        }
    }
}
