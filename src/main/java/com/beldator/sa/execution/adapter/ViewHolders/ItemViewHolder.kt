/*
 * Caches the views of one rating item row: a rating bar with its texts, a yes/no overall question,
 * a yes/no suggestion question and a remarks box. Every view is looked up in init from the row
 * passed in, so binding code reads fields instead of searching the view tree.
 */
package com.beldator.sa.execution.adapter.ViewHolders

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R

class ItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)
{
    /**
     * Same object as the itemView given to the superclass, kept as its own property.
     */
    val rootView: View
    var txtRatingType : TextView
    var radioSuggestionGroup : RadioGroup
    var txtRatingQuestion : TextView
    var txtRating : TextView
    var radioOverallGroup : RadioGroup
    var radioOverallBtnYes : RadioButton
    var radioBtnSuggestionYes : RadioButton
    var radioBtnSuggestionNo : RadioButton
    var radioOverallBtnNo : RadioButton
    var edtRemarks: EditText
    var txtOverallQuestion : TextView
    var txtSuggestionQuestion : TextView
    var mRatingBar : RatingBar
    /**
     * These three layouts wrap the rating, overall and suggestion sections, giving binding code
     * one view per section.
     */
    var ratingLayout : ConstraintLayout
    var overallLayout : LinearLayout
    var suggestionLayout : LinearLayout

    /**
     * Assignment order does not matter, since each lookup depends only on the passed row, and
     * every id must exist in it.
     */
    init {
        this.rootView = rootView
        this.ratingLayout = rootView.findViewById(R.id.ratinglyt)
        this.mRatingBar = rootView.findViewById(R.id.ratingBar)
        this.txtRatingType = rootView.findViewById(R.id.txtRatingType)
        this.radioOverallGroup = rootView.findViewById(R.id.radioGroupOverall)
        this.radioOverallBtnYes = rootView.findViewById(R.id.radioOverallBtnYes)
        this.radioOverallBtnNo = rootView.findViewById(R.id.radioOverallBtnNo)
        this.txtRatingQuestion = rootView.findViewById(R.id.txtRatingQuestion)
        this.txtRating = rootView.findViewById(R.id.txtRating)
        this.edtRemarks = rootView.findViewById(R.id.edtRemarks)
        this.txtOverallQuestion = rootView.findViewById(R.id.txtOverallQuestion)
        this.txtSuggestionQuestion= rootView.findViewById(R.id.txtSuggQuestion)
        this.overallLayout = rootView.findViewById(R.id.overalllyt)
        this.suggestionLayout = rootView.findViewById(R.id.suggestionlyt)
        this.radioBtnSuggestionYes = rootView.findViewById(R.id.radioBtnsuggYes)
        this.radioBtnSuggestionNo = rootView.findViewById(R.id.radioBtnSuggNo)
        this.radioSuggestionGroup = rootView.findViewById(R.id.radioGroupSuggestion)

    }
}
