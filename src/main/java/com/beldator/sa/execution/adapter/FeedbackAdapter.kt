/*
 * Shows one section of feedback questions under a header in a sectioned RecyclerView and lets the
 * user edit them in place. The header title, compared to string resources without regard to case,
 * picks one of four row modes: star rating, suggestion (yes/no plus remarks), overall yes/no, or
 * remarks only. Each bind first detaches the old listeners from a recycled row and fills the
 * controls from the question. It then attaches listeners that write user changes back into the
 * same list entry, found through the view id, which is set to the position. saveFeedaback then
 * saves the edited list: for the description section it saves the first question's remarks as job
 * feedback, and otherwise it stamps every question with the job id and stores the list.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.HeaderViewHolder
import com.beldator.sa.execution.adapter.ViewHolders.ItemViewHolder
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

/**
 * Listeners change the FeedbackQuestion objects held in the list passed in, so the caller's list
 * sees every edit.
 */
class FeedbackAdapter(title: String, mListValues: List<FeedbackQuestion>, mContext: Context, jobId: Long) : StatelessSection(R.layout.lyt_list_header, R.layout.feeaback_layout) {

    private var title: String? = null
    private var mListValues: List<FeedbackQuestion>? = null
    private var mContext: Context? = null
    private var jobId:Long=-1 // the job id for which the feedback questions are loaded
    /**
     * Read during each bind, so a change only affects rows that are bound afterwards.
     */
    var isReadOnly:Boolean = false

    private val surveyApp: SurveyApp
    private var backColor: Int = Color.WHITE

    init {
        this.title = title
        this.mListValues = mListValues
        this.mContext = mContext
        this.jobId = jobId
        surveyApp = mContext.applicationContext as SurveyApp
        // Resolves the header background from the theme attribute, or uses white when the
        // attribute does not resolve.
        backColor = MaterialColors.getColor(
            mContext,
            R.attr.background_color,
            Color.WHITE // default
        )
    }

    override fun getContentItemsTotal(): Int {
        return mListValues!!.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as HeaderViewHolder
        headerHolder.txtHeader.text = title
        headerHolder.itemView.setBackgroundColor(backColor)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        // The position is stored as the id of each control, so that listeners attached below look
        // up the current question through that id after the holder is recycled. They do not
        // capture the position.
        itemHolder.edtRemarks.id = position
        itemHolder.mRatingBar.id = position
        itemHolder.radioSuggestionGroup.id = position
        itemHolder.radioOverallGroup.id = position
        // Cleared before the controls are loaded from data. If they stayed attached, setting
        // mRatingBar.rating to 0f below would fire the old listener, which reads the new id, and
        // store 0 into the current question before its saved rating is read.
        itemHolder.mRatingBar.onRatingBarChangeListener = null
        itemHolder.radioSuggestionGroup.setOnCheckedChangeListener(null)
        itemHolder.radioOverallGroup.setOnCheckedChangeListener(null)

        // The title decides the mode: rating, suggestion, overall or description.
        if (title.equals(mContext!!.getString(R.string.rating), ignoreCase = true)) {
            itemHolder.ratingLayout.visibility = View.VISIBLE
            itemHolder.suggestionLayout.visibility = View.GONE
            itemHolder.overallLayout.visibility = View.GONE

            itemHolder.txtRatingQuestion.text = mListValues!![position].question
            itemHolder.txtRatingType.text = (mListValues!![position].ratingType)
            // Resets the row first, so a recycled row shows no stars and an empty label when the
            // question has no rating yet.
            itemHolder.mRatingBar.rating = 0f
            setRating(itemHolder.txtRating, 0)
            if (mListValues!![position].rating != null) {
                val rating = mListValues!![position].rating!!

                itemHolder.mRatingBar.rating = rating.toFloat()
                setRating(itemHolder.txtRating, rating)
            }
        } else if (title.equals(mContext!!.getString(R.string.suggestion), ignoreCase = true)) {
            itemHolder.suggestionLayout.visibility = View.VISIBLE
            itemHolder.ratingLayout.visibility = View.GONE
            itemHolder.overallLayout.visibility = View.GONE

            itemHolder.txtSuggestionQuestion.text = (mListValues!![position].question)
            itemHolder.radioSuggestionGroup.clearCheck()

            if (mListValues!![position].rating != null) {
                // Rating codes here are 1 for No and 2 for Yes, the same values the radio
                // listeners below store. Any other value leaves the group cleared.
                if (mListValues!![position].rating != null && mListValues!![position].rating == 1) {
                    itemHolder.radioBtnSuggestionNo.isChecked = true
                } else if (mListValues!![position].rating != null && mListValues!![position].rating == 2) {
                    itemHolder.radioBtnSuggestionYes.isChecked = true
                }
            }
            if (mListValues!![position].remarks != null) {
                itemHolder.edtRemarks.setText(mListValues!![position].remarks)
            }
        } else if (title.equals(mContext!!.getString(R.string.overall), ignoreCase = true)) {
            itemHolder.suggestionLayout.visibility = View.GONE
            itemHolder.ratingLayout.visibility = View.GONE
            itemHolder.overallLayout.visibility = View.VISIBLE

            itemHolder.txtOverallQuestion.text = mListValues!![position].question
            itemHolder.radioOverallGroup.clearCheck()
            // Uses the same 2 = Yes and 1 = No codes as the suggestion mode.
            if (mListValues!![position].rating != null && mListValues!![position].rating == 2) {
                itemHolder.radioOverallBtnYes.isChecked = true
            } else if (mListValues!![position].rating != null && mListValues!![position].rating == 1) {
                itemHolder.radioOverallBtnNo.isChecked = true
            }
        } else if (title.equals(mContext!!.getString(R.string.description_label), ignoreCase = true)) {
            itemHolder.suggestionLayout.visibility = View.VISIBLE
            itemHolder.ratingLayout.visibility = View.GONE
            itemHolder.overallLayout.visibility = View.GONE
            itemHolder.txtSuggestionQuestion.visibility = View.GONE
            itemHolder.radioSuggestionGroup.visibility = View.GONE
            if (mListValues!![position].remarks != null) {
                itemHolder.edtRemarks.setText(mListValues!![position].remarks)
            }
        }

        // The watcher from the previous bind is kept in the view tag so it can be removed. Without
        // this, each rebind would stack another watcher on the same EditText.
        val previousWatcher = itemHolder.edtRemarks.tag as? TextWatcher
        if (previousWatcher != null) itemHolder.edtRemarks.removeTextChangedListener(previousWatcher)
        val remarksWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Writes into the entry whose index is the EditText's current id, so after
                // recycling the edits follow the newly bound position.
                mListValues!![itemHolder.edtRemarks.id].remarks = (itemHolder.edtRemarks.text.toString())
            }
        }
        itemHolder.edtRemarks.addTextChangedListener(remarksWatcher)
        itemHolder.edtRemarks.tag = remarksWatcher

        // This runs after the watcher is attached, so setText fires afterTextChanged. That writes
        // the same remarks back, or turns null remarks into an empty string in the current
        // question.
        if (mListValues!![position].remarks != null) {
            itemHolder.edtRemarks.setText(mListValues!![position].remarks)
        } else {
            itemHolder.edtRemarks.setText("")
        }

        // A Yes check stores 2 in the bound question's rating, and any other checked id stores 1.
        itemHolder.radioSuggestionGroup.setOnCheckedChangeListener { radioGroup, i ->
            val radioButtonID = radioGroup.checkedRadioButtonId
            if (radioButtonID == R.id.radioBtnsuggYes) {

                mListValues!![itemHolder.radioSuggestionGroup.id].rating = (2)
            } else {
                mListValues!![itemHolder.radioSuggestionGroup.id].rating = (1)
            }
        }


        itemHolder.radioOverallGroup.setOnCheckedChangeListener { radioGroup, i ->
            val radioButtonID = radioGroup.checkedRadioButtonId
            if (radioButtonID == R.id.radioOverallBtnYes) {

                mListValues!![itemHolder.radioOverallGroup.id].rating = (2)
            } else {
                mListValues!![itemHolder.radioOverallGroup.id].rating = (1)
            }
        }

        // The listener ignores fromUser and truncates the rating to an Int. For example, 3.5 is
        // stored as 3 and labelled average.
        itemHolder.mRatingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            mListValues!![itemHolder.mRatingBar.id].rating = (rating.toInt())
            setRating(itemHolder.txtRating, rating.toInt())
        }

        // set the availability for all of the controls in the ItemViewHolder
        itemHolder.radioBtnSuggestionYes.isEnabled = !isReadOnly
        itemHolder.radioBtnSuggestionNo.isEnabled = !isReadOnly
        itemHolder.radioOverallBtnYes.isEnabled = !isReadOnly
        itemHolder.radioOverallBtnNo.isEnabled = !isReadOnly
        itemHolder.edtRemarks.isEnabled = !isReadOnly
        itemHolder.mRatingBar.isEnabled = !isReadOnly
    }

    /**
     * Maps 1 to 5 stars to a label string. A value of 0 clears the label, and values outside 0 to
     * 5 leave the previous text unchanged.
     */
    private fun setRating(txtRating: TextView, rating: Int) {
        when (rating) {
            0 -> txtRating.text = ""
            1 -> txtRating.text = mContext!!.getString(R.string.very_poor)
            2 -> txtRating.text = mContext!!.getString(R.string.poor)
            3 -> txtRating.text = mContext!!.getString(R.string.average)
            4 -> txtRating.text = mContext!!.getString(R.string.good)
            5 -> txtRating.text = mContext!!.getString(R.string.excellent)
        }
    }

    /**
     * Description mode saves only the first question's remarks, so it needs a non-empty list; an
     * empty list throws IndexOutOfBoundsException. Other modes set jobId on every question, then
     * pass the whole list to createFeedbackQuestion.
     */
    fun saveFeedaback() {

        if (title.equals(mContext!!.getString(R.string.description_label), ignoreCase = true)) {
            surveyApp.mJobDataSource.saveJobFeedback(mListValues!![0].remarks,jobId)
        } else {
            for (feedbackQuestion in mListValues!!) {
                feedbackQuestion.setJobId(jobId)
            }
            surveyApp.mFeedbackQuestionDataSource.createFeedbackQuestion(mListValues!!)
        }
    }

}
