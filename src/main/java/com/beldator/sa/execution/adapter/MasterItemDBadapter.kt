/*
 * Shows every master item from the app's data source in a list sorted by name, with each row
 * giving the name and the volume converted to the unit saved in shared preferences. A long press
 * on a row turns on the fragment's delete mode and marks that item. After that, taps toggle marks,
 * and unmarking the last one turns the mode off. Outside delete mode, a tap passes the item to the
 * fragment for editing. deleteItems removes every marked id from storage, reloads the list and
 * leaves delete mode.
 */
package com.beldator.sa.execution.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.MasterItem
import com.beldator.sa.execution.fragments.settings.ViewItemsFragment
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import java.util.HashSet
import java.util.Locale

@Suppress("UNCHECKED_CAST")
class MasterItemDBadapter (private val context: Context, private val viewItemsFragment: ViewItemsFragment) : BaseAdapter() {

    /**
     * Holds the database ids of the items marked for deletion. getView checks this set on every
     * bind, so recycled rows show the right highlight.
     */
    private val deleteIdSet: MutableSet<Long> = HashSet()
    private val backColor: Int
    private val surveyApp: SurveyApp = (context as Activity).application as SurveyApp
    private val mInflater: LayoutInflater

    /**
     * The list is loaded once at construction, and the suppressed unchecked cast assumes the data
     * source returns an ArrayList.
     */
    private var mListValues: ArrayList<MasterItem>? = surveyApp.mMasterItemDataSource.getAllMasterItems() as ArrayList<MasterItem>

    init {
        // Sorts with String.compareTo, so the order is case-sensitive (for example "Zinc" comes
        // before "apple"), and any item with a null name throws here.
        mListValues!!.sortWith(Comparator { item1, item2 -> item1.name!!.compareTo(item2.name!!) })
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        backColor = MaterialColors.getColor(context, R.attr.baseColor, -1)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = mInflater.inflate(R.layout.master_itemlist_item, null)

            holder = ViewHolder()
            holder.txtItemName = view.findViewById(R.id.txtMasterItemName)
            holder.txtVol = view.findViewById(R.id.txtMasterItemVolume)

            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        holder.txtItemName!!.text = mListValues!![position].name
        val sharedPref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        // The default unit is read from preferences on each bind, falling back to 3 when unset, so
        // a changed setting shows on the next redraw. The item's own volume and unit are converted
        // to that unit.
        val volDef = convertVolume(mListValues!![position].volume, mListValues!![position].volume_unit, sharedPref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3))
        // Uses two decimals with the English locale, so 2.5 shows as "2.50" whatever the device
        // locale; the unit label comes from the same preference.
        holder.txtVol!!.text = String.format(Locale.ENGLISH, "%3.2f", volDef) + " " + Utils.getVolUnitStr(context, sharedPref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3))

        // The background is set in both branches because a recycled view may still carry the
        // highlight of the row it showed before.
        if (deleteIdSet.contains(mListValues!![position].id)) {
            view.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            view.setBackgroundColor(backColor)
        }
        // Listeners are replaced on every bind so that a recycled view acts on its new position.
        view.setOnClickListener(MyOnClickListener(position))
        view.setOnLongClickListener(MyOnLongclickListener(position))
        return view
    }

    inner class MyOnClickListener (var mPos: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            if (viewItemsFragment.isDelete) {
                // add returns false when the id is already marked, which makes a second tap unmark
                // the row.
                if (deleteIdSet.add(mListValues!![mPos].id)) {
                    v.setBackgroundResource(R.color.primarySelectedColor)
                    v.isSelected = true
                } else {
                    deleteIdSet.remove(mListValues!![mPos].id)
                    // Unmarking the last row leaves delete mode, so the next tap opens an item for
                    // editing again.
                    if (deleteIdSet.size == 0) {
                        viewItemsFragment.isDelete = false
                    }
                    v.setBackgroundColor(backColor)
                    v.isSelected = false
                }
            } else {
                viewItemsFragment.updateItem(mListValues!![mPos])
            }
        }
    }

    inner class MyOnLongclickListener (var mPos: Int) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            // When delete mode is already on, the long press changes nothing and returns false,
            // leaving the event unconsumed.
            return if (viewItemsFragment.isDelete) {
                false
            } else {
                viewItemsFragment.isDelete = true
                if (deleteIdSet.add(mListValues!![mPos].id)) {
                    v.setBackgroundResource(R.color.primarySelectedColor)
                    v.isSelected = true
                }
                true
            }
        }

    }

    override fun getItem(position: Int): Any {
        return mListValues!![position]
    }

    override fun getItemId(position: Int): Long {
        // Returns the position, not the item's database id.
        return position.toLong()
    }

    override fun getCount(): Int {
        return mListValues!!.size
    }

    fun refresh() {
        if (mListValues == null) return
        val surveyApp = (context as Activity).application as SurveyApp
        // Empties the old list before swapping in a freshly loaded and sorted one. A null result
        // from the source leaves mListValues null, and later refresh calls then stop at the guard.
        mListValues!!.clear()
        mListValues = surveyApp.mMasterItemDataSource.getAllMasterItems() as ArrayList<MasterItem>?
        mListValues?.sortWith(Comparator { item1, item2 -> item1.name!!.compareTo(item2.name!!) })
        notifyDataSetChanged()
    }

    fun deleteItems() {
        // Deletes each marked id with its own call; refresh then reloads from storage so the
        // removed rows disappear.
        for (it in deleteIdSet) {
            surveyApp.mMasterItemDataSource.deleteMasterItem(it)
        }
        refresh()
        this.notifyDataSetChanged()
        // Clearing the marks and resetting the fragment's flag returns the list to tap-to-edit
        // behaviour.
        deleteIdSet.clear()
        viewItemsFragment.isDelete = false
    }

    class ViewHolder {
        var txtItemName: TextView? = null
        var txtVol: TextView? = null
    }
}
