/*
 * Shows tasks as one section of a sectioned RecyclerView list, with a header row labelled with the
 * task and description strings and one row per Task in mListValues. The adapter holds no selection
 * state of its own. Every bind and click asks multiSelectCallBack for the id set stored under this
 * section's key and for the shared multi-select flag, so the host owns that state. A long press on
 * a row starts multi-select and marks that row. While the flag is set, taps toggle row ids in the
 * set; otherwise a tap goes to onClickCallBack with the section key and position.
 */
package com.beldator.sa.execution.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.HeaderViewHolder
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.customInterface.MultiSelectCallBack
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

class TaskDBadapter(
    var mListValues: ArrayList<Task>?,
    private val multiSelectCallBack: MultiSelectCallBack,
    private val onClickCallBack: AdapterOnClickCallBack
) : StatelessSection(R.layout.lyt_list_header, R.layout.tasklist_task) {
    /**
     * Key passed with every callback call, so the host can keep a separate selection set and click
     * routing for this section.
     */
    private val section = 6

    /**
     * A null list counts as zero rows, so the section shows only its header.
     */
    override fun getContentItemsTotal(): Int {
        return if (mListValues == null) {
            0
        } else {
            mListValues!!.size
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // The cast holds because getHeaderViewHolder builds a HeaderViewHolder for the header
        // layout.
        val headerViewHolder : HeaderViewHolder = holder as HeaderViewHolder
        headerViewHolder.txtHeader.setText(R.string.task)
        headerViewHolder.txtHeader3.setText(R.string.description)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {

        val holder = holder1 as ViewHolder
        val task = mListValues!![position]
        // The background is set on every bind, in both cases, because a recycled row would
        // otherwise keep the highlight of a task shown there earlier; the host must return a
        // non-null set here.
        val deleteIdSet = multiSelectCallBack.getDeleteIdSet(this.section)
        if (deleteIdSet!!.contains(task.id)) {
            holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
        }
        val taskType =
            Utils.getTaskTypeString(SurveyApp.mContext, mListValues!![position].taskType)

        holder.txtTaskType.text = taskType
        holder.txtTaskSubType.text = mListValues!![position].type
        if (mListValues!![position].description != null) {
            // Descriptions longer than 20 characters are cut: a 25-character text shows its first
            // 20 characters plus "...", while one of exactly 20 shows unchanged.
            val tmpStr: String = if (mListValues!![position].description!!.length > 20) {
                mListValues!![position].description!!.substring(0, 20) + "..."
            } else {
                mListValues!![position].description!!
            }
            holder.edtDescription.text = tmpStr
        } else {
            holder.edtDescription.text = ""
        }

        holder.itemView.setOnClickListener {
            if (multiSelectCallBack.getMultiSelectFlag()) {
                // add returns false when the id is already present, so the same tap either selects
                // an unselected row or deselects a selected one; on deselect the flag setter is
                // called without an argument.
                if (multiSelectCallBack.getDeleteIdSet(this.section)!!.add(task.id)) {
                    holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    multiSelectCallBack.getDeleteIdSet(this.section)!!.remove(task.id)
                    holder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
                    multiSelectCallBack.setMultiSelectFlag()
                }
            } else {
                onClickCallBack.onClick(this.section, position)
            }
        }

        holder.itemView.setOnLongClickListener(View.OnLongClickListener {
            // Returning false while multi-select is already on leaves the press unconsumed, so the
            // ordinary click handling runs and toggles the row instead.
            return@OnLongClickListener if (multiSelectCallBack.getMultiSelectFlag()) {
                false
            } else {
                multiSelectCallBack.setMultiSelectFlag(true)
                multiSelectCallBack.getDeleteIdSet(this.section)!!.add(task.id)
                holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                true
            }
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var txtTaskType: TextView = itemView.findViewById(R.id.listTaskType)
        var txtTaskSubType: TextView = itemView.findViewById(R.id.listTaskSubType)
        var edtDescription: TextView = itemView.findViewById(R.id.listTaskDescription)
    }
}
