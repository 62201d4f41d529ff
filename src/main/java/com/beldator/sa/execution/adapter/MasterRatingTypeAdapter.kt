/*
 * Lists the rating types handed in by the fragment, showing each name and description, and lets
 * rows be marked for deletion. A long press turns on the fragment's delete mode and marks the row.
 * In that mode taps toggle marks and clearing the last mark ends the mode, while outside it a tap
 * sends the rating type to the fragment for editing. delete removes the marked ids from storage
 * and asks the fragment to refresh, since this adapter never reloads its own list.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.MasterRatingType
import com.beldator.sa.execution.fragments.settings.MasterRatingTypeFragment
import java.util.HashSet

class MasterRatingTypeAdapter (private val masterRatingTypeList: MutableList<MasterRatingType>?,
                               private val mContext: Context, private val fragment: MasterRatingTypeFragment):
        BaseAdapter() {

    private val mSurveyApp: SurveyApp = mContext.applicationContext as SurveyApp
    private val backColor: Int = MaterialColors.getColor(mContext, R.attr.baseColor, Color.WHITE)
    private val deleteIdSet: MutableSet<Long> = HashSet()

    override fun getCount(): Int {
        // A null list counts as empty, so no rows are drawn.
        return masterRatingTypeList?.size ?: 0
    }

    override fun getItem(i: Int): Any {
        // Returns the position itself, not the rating type.
        return i
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        val rowView: View
        val holder: MyHolder
        if (view == null) {
            holder = MyHolder()
            rowView  = View.inflate(mContext, R.layout.lyt_rating_type_list, null)
            holder.txtName = rowView.findViewById(R.id.txtRatingName)
            holder.txtDescription = rowView.findViewById(R.id.txtRatingDescripton)
            rowView.tag = holder
        } else {
            rowView = view
            holder = rowView.tag as MyHolder
        }
        holder.txtName!!.text = masterRatingTypeList!![i].name
        // A missing description is set to an empty string so that a recycled row does not keep the
        // previous row's text.
        if (masterRatingTypeList[i].description != null)
            holder.txtDescription!!.text = masterRatingTypeList[i].description
        else
            holder.txtDescription!!.text = ""

        // The highlight is recomputed from the id set on every bind because views are reused
        // across positions.
        if (deleteIdSet.contains(masterRatingTypeList[i].id))
            rowView.setBackgroundResource(R.color.primarySelectedColor)
        else
            rowView.setBackgroundColor(backColor)

        // Unlike the tap handler, this never unmarks: a long press on a row that is already marked
        // leaves it marked and still sets delete mode.
        rowView.setOnLongClickListener {
            fragment.isDelete = true
            if (deleteIdSet.add(masterRatingTypeList[i].id)) {
                it.setBackgroundResource(R.color.primarySelectedColor)
            }
            true
        }

        rowView.setOnClickListener {
            if (!fragment.isDelete)
                fragment.forUpdate(masterRatingTypeList[i])
            else {
                // add returns false for an id that is already marked, so the else branch unmarks
                // it.
                if (deleteIdSet.add(masterRatingTypeList[i].id))
                    it.setBackgroundResource(R.color.primarySelectedColor)
                else {
                    deleteIdSet.remove(masterRatingTypeList[i].id)
                    // With no marks left, delete mode ends, so the next tap opens the row for
                    // editing.
                    if (deleteIdSet.size == 0)
                        fragment.isDelete = false
                    it.setBackgroundColor(backColor)
                }
            }
        }
        return rowView
    }

    inner class MyHolder {
        var txtName: TextView? = null
        var txtDescription: TextView? = null
    }

    fun delete() {
        for (it in deleteIdSet) {
            mSurveyApp.mMasterRatingTypeDataSource.deleteRatingType(it)
        }
        deleteIdSet.clear()
        fragment.isDelete = false
        // The fragment is relied on to reload the list, because masterRatingTypeList itself is not
        // changed here.
        fragment.refreshAdapter()
    }
}
