/*
 * Presents one titled section of checklist questions inside a sectioned RecyclerView, each row a
 * checkbox carrying the question plus an answer field. Edits go straight into the shared Checklist
 * objects. A CheckedListener per bound row writes isCheckFlag and clears the answer when a box is
 * unchecked. A Watcher writes typed text into the item whose index is stored as the EditText's id.
 * save then writes that list back through the checklist data source for the activity's job.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.AdditionalSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.HeaderViewHolder
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.fragments.survey.AdditionalServicesFragment
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

/**
 * The fragment must be attached to an AdditionalSummaryActivity, because the constructor casts its
 * activity to that type and takes the SurveyApp from it.
 */
class ChecklistAdapter(private val title: String, private val mListValues: List<Checklist>, private val fragment: AdditionalServicesFragment) : StatelessSection(R.layout.lyt_list_header, R.layout.checklist_item) {

    private val mContext: Context = fragment.activity!!
    private val surveyActivity: AdditionalSummaryActivity
    private val surveyApp: SurveyApp
    /**
     * Read at bind time and in the checked listener to enable the checkbox and answer field. A
     * change reaches only rows bound or toggled afterwards.
     */
    var isEditable = true

    init {
        surveyActivity = this.mContext as AdditionalSummaryActivity
        surveyApp = surveyActivity.applicationContext as SurveyApp
    }

    override fun getContentItemsTotal(): Int {
        return mListValues.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ViewHolder
        // The listener is attached before isChecked is set, so setting it below runs
        // onCheckedChanged for this position. Unchecking also clears the answer field, so the
        // saved answer is read first and set again after the checkbox.
        val listener = CheckedListener(vh, position)
        vh.checkBox.setOnCheckedChangeListener(listener)
        vh.checkBox.setOnTouchListener(listener)
        // The row's index is stored as the EditText id so the Watcher knows which item to update.
        // For example, the row at position 2 writes its text to mListValues[2].answer.
        vh.txtAnswer.id = position
        // Without this, a recycled view would collect one watcher per bind, and each of them would
        // fire on every edit.
        vh.watcher?.let { vh.txtAnswer.removeTextChangedListener(it) }
        val watcher = Watcher(vh.txtAnswer)
        vh.watcher = watcher
        vh.txtAnswer.addTextChangedListener(watcher)
        val answer = if (mListValues[position].answer == null) ""
        else
            mListValues[position].answer
        if (mListValues[position].isCheckFlag) {
            vh.checkBox.isChecked = true
            // Only checked rows get their answer field enabled here. An unchecked row keeps
            // whatever enabled state this view already had.
            vh.txtAnswer.isEnabled = isEditable
        } else {
            vh.checkBox.isChecked = false
        }
        vh.checkBox.text = mListValues[position].question
        // Setting the text also runs the new Watcher, which stores the same answer back into the
        // item.
        vh.txtAnswer.setText(answer)
        vh.checkBox.isEnabled = isEditable
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val vh = holder as HeaderViewHolder
        vh.txtHeader.text = title
    }

    fun save() {
        // Removes the stored rows for this job and the first item's address type, then writes the
        // whole list. The list must not be empty, because mListValues[0] throws
        // IndexOutOfBoundsException on an empty list.
        surveyApp.mChecklistDataSource.deleteChecklistForJob(surveyActivity.jobId, mListValues[0].addressType)
        surveyApp.mChecklistDataSource.createChecklist(mListValues)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        internal var txtAnswer: EditText = itemView.findViewById(R.id.editText)
        internal var watcher: TextWatcher? = null

    }

    private inner class CheckedListener(private val vh: ViewHolder, private val position: Int) : CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

        private var isTouch = false

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Both branches apply isEditable to the answer field. Unchecking also empties the
            // field, and through the Watcher that sets the item's answer to an empty string.
            if (vh.checkBox.isChecked) {
                vh.txtAnswer.isEnabled = isEditable
                mListValues[position].isCheckFlag = true
            } else {
                vh.txtAnswer.isEnabled = isEditable
                vh.txtAnswer.setText("")
                mListValues[position].isCheckFlag = false
            }
            isTouch = false
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            isTouch = true
            return false
        }
    }

    private inner class Watcher(private val editText: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // The id is read when the text changes, not when the Watcher is created, so the answer
            // goes to whatever position the view is currently bound to.
            mListValues[editText.id].answer = s?.toString()

        }
    }
}
