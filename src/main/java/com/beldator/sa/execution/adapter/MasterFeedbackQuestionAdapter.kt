/*
 * Shows master feedback questions in a ListView and runs a multi-select delete mode shared with
 * the owning fragment through its isDelete flag. A long press turns delete mode on and marks the
 * row. While the mode is on, taps toggle the mark, and removing the last mark turns it off. While
 * it is off, a tap hands the question to fragment.forUpdate. Marked ids stay in deleteIdSet until
 * delete() removes them from the data source and asks the fragment to refresh.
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
import com.beldator.sa.execution.db.MasterFeedbackQuestion
import com.beldator.sa.execution.fragments.settings.MasterFeedbackQuestionFragment
import com.beldator.sa.execution.utils.Utils

class MasterFeedbackQuestionAdapter(
    private val context: Context,
    private val feedbackList: List<MasterFeedbackQuestion>?,
    private val fragment: MasterFeedbackQuestionFragment
) : BaseAdapter() {
    private val mSurveyApp = context.applicationContext as SurveyApp
    private val backColor = MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
    /**
     * Ids marked for deletion; because the set ignores duplicates, the result of add tells the
     * click handlers whether a row was newly marked.
     */
    private val deleteIdSet = HashSet<Long>()

    override fun getCount(): Int {
        return feedbackList?.size ?: 0
    }

    override fun getItem(i: Int): Any {
        // Returns the position itself, not the question.
        return i
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        val holder: MyHolder
        // A recycled row reuses the holder stored in its tag; a new row is inflated and its four
        // text views are looked up once.
        val rowView: View = if (view == null) {
            holder = MyHolder()
            View.inflate(context, R.layout.lyt_feedback_question_list, null)
                .apply {
                    holder.txtQuestion = findViewById(R.id.txtfeedbackQuestion)
                    holder.txtService = findViewById(R.id.txtserviceType)
                    holder.txtTemplate = findViewById(R.id.txtTemplateType)
                    holder.txtRating = findViewById(R.id.txtRatingDescripton)
                    tag = holder
                }
        } else {
            holder = view.tag as MyHolder
            view
        }
        holder.txtQuestion!!.text = feedbackList!![i].question
        holder.txtService!!.text = Utils.getServiceStr(context, feedbackList[i].serviceType)
        holder.txtTemplate!!.text = Utils.getTemplateStr(context, feedbackList[i].templateType)
        // The rating text shows only for template type 1 with a rating set, and is cleared
        // otherwise so a reused row drops old text.
        if (feedbackList[i].templateType == 1
            && feedbackList[i].ratingType != null
        ) {
            holder.txtRating!!.text = feedbackList[i].ratingType
        } else {
            holder.txtRating!!.text = ""
        }

        // The highlight is recomputed from the marked set on each bind, since a reused view may
        // carry another row's background.
        if (deleteIdSet.contains(feedbackList[i].id)) {
            rowView.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            rowView.setBackgroundColor(backColor)
        }
        // Enters delete mode and marks the row; a row already marked stays marked, and returning
        // true consumes the press so no click follows.
        rowView.setOnLongClickListener { v: View ->
            fragment.isDelete
            fragment.isDelete = true
            if (deleteIdSet.add(feedbackList[i].id)) {
                v.setBackgroundResource(R.color.primarySelectedColor)
            }
            true
        }

        rowView.setOnClickListener { v: View ->
            if (!fragment.isDelete) {
                fragment.forUpdate(feedbackList[i])
            } else {
                // add returning false means the id was already marked, so this tap unmarks it;
                // emptying the set ends delete mode.
                if (!deleteIdSet.add(feedbackList[i].id)) {
                    deleteIdSet.remove(feedbackList[i].id)
                    if (deleteIdSet.size == 0) {
                        fragment.isDelete = false
                    }
                    v.setBackgroundColor(backColor)
                } else {
                    v.setBackgroundResource(R.color.primarySelectedColor)
                }
            }
        }
        return rowView
    }

    /**
     * Deletes each marked id, then clears the marks and ends delete mode before the fragment
     * reloads its list.
     */
    fun delete() {
        for (id in deleteIdSet) {
            mSurveyApp.mMasterFeedbackQuestionDataSource.deleteFeedbackQuestion(id)
        }
        deleteIdSet.clear()
        fragment.isDelete = false
        fragment.refreshListAdapter()
    }

    inner class MyHolder {
        var txtQuestion: TextView? = null
        var txtService: TextView? = null
        var txtTemplate: TextView? = null
        var txtRating: TextView? = null
    }
}
