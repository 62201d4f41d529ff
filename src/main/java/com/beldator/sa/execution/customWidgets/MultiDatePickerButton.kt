/*
 * A button that shows a date as day/month/year text and, when tapped, opens a date picker fragment
 * only if a valid minimum and maximum date are stored in shared preferences. The constructors
 * attach the click listener and may fill in today's date. The click handler parses the button text
 * into the date fields, reads and compares the two bounds, then either shows a toast or calls
 * showDatePickerDialog. The shown text is saved and restored through a Bundle so it survives view
 * recreation.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.beldator.sa.execution.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MultiDatePickerButton : AppCompatButton {

    private lateinit var mContext: Context
    private var mButtonId: Int = 0

    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0

    /**
     * Text last built by setCurrentDate; null until that method first runs.
     */
    private var mDate: String? = null

    constructor(context: Context) : super(context) {
        mContext = context
        // Whatever id the view has at this point is read here and is used only in the log line.
        mButtonId = this.id
        Log.i("MY_WIDGET_ID", "DateButton : ID : $mButtonId")
        setOnClickListener(MyOnClickListener())
        setText(setCurrentDate())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        mButtonId = this.id
        Log.i("MY_WIDGET_ID", "DateButton : ID : $mButtonId")
        setOnClickListener(MyOnClickListener())

        val a = context.obtainStyledAttributes(attrs, R.styleable.custom_datewidget)
        // Index 0 is the first attribute of custom_datewidget. When it is true, today's date is
        // shown; the default is false, which keeps the text from XML.
        if (a.getBoolean(0, false)) {
            setText(setCurrentDate())
        }
        // The typed array must be recycled once read.
        a.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        mButtonId = this.id
        Log.i("MY_WIDGET_ID", "DateButton : ID : $mButtonId")
        setOnClickListener(MyOnClickListener())
        val a = context.obtainStyledAttributes(attrs, R.styleable.custom_datewidget)
        if (a.getBoolean(0, false)) {
            setText(setCurrentDate())
        }
        a.recycle()
    }

    /**
     * Reads today's date into the fields and adds one to Calendar's zero-based month for display,
     * so day 5 with MONTH 2 gives the text 5/3/ followed by the year.
     */
    private fun setCurrentDate(): String {
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)

        mDate = "$mDay/${mMonth + 1}/$mYear"

        return mDate!!
    }


    private inner class MyOnClickListener : OnClickListener {
        override fun onClick(v: View) {
            var dateText = (v as Button).text.toString()
            // Blank text falls back to today's date so the split below always has three parts.
            if (dateText.trim { it <= ' ' }.isEmpty()) {
                setCurrentDate()
                dateText = mDate!!
            }

            // Text not in d/m/y form makes the index access or parseInt below throw.
            val dateParts = dateText.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            mDay = Integer.parseInt(dateParts[0])
            // This holds the month as written in the text, so it is one-based here, unlike the
            // zero-based value setCurrentDate stores.
            mMonth = Integer.parseInt(dateParts[1])
            mYear = Integer.parseInt(dateParts[2])

            val calendar = Calendar.getInstance()

            // Both bounds must be non-blank and ordered before the picker opens.
            val sharedPref = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
            val minDateStr = sharedPref.getString("com.beldator.sa.survey.minDate", "")
            val maxDateStr = sharedPref.getString("com.beldator.sa.survey.maxDate", "")

            // A missing minimum gets the same toast as a missing maximum.
            if (minDateStr!!.trim { it <= ' ' }.isNotEmpty()) {
                val minDateStrParts = minDateStr.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val minDateDay = Integer.parseInt(minDateStrParts[0])
                // One is subtracted because Calendar months are zero-based.
                val minDateMonth = minDateStrParts[1].toInt() - 1
                val minDateYear = Integer.parseInt(minDateStrParts[2])

                //check max date
                if (maxDateStr!!.trim { it <= ' ' }.isNotEmpty()) {
                    val maxDateStrParts = maxDateStr.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val maxDateDay = Integer.parseInt(maxDateStrParts[0])
                    val maxDateMonth = maxDateStrParts[1].toInt() - 1
                    val maxDateYear = Integer.parseInt(maxDateStrParts[2])

                    // Build the min and max timestamps from the bound fields at the current time of day
                    val currentTime = Date()
                    calendar.time = currentTime
                    // The year, month and day are set together, so a bound's day is read within
                    // the bound's own month rather than today's.
                    calendar.set(minDateYear, minDateMonth, minDateDay)
                    val startDate = calendar.time.time

                    // Reset to the same instant so the max bound gets the same time of day as the
                    // min bound.
                    calendar.time = currentTime
                    calendar.set(maxDateYear, maxDateMonth, maxDateDay)
                    val endDate = calendar.time.time

                    // Equal bounds pass this check; only a minimum later than the maximum stops
                    // here.
                    if (startDate > endDate) {
                        Toast.makeText(mContext, R.string.start_date_is_greater_than_end_dtae, Toast.LENGTH_SHORT).show()
                        return
                    }
                } else {
                    Toast.makeText(mContext, R.string.please_save_the_job, Toast.LENGTH_SHORT).show()
                    return
                }
                // Reached only when both bounds are present and ordered.
                showDatePickerDialog()
            } else {
                Toast.makeText(mContext, R.string.please_save_the_job, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showDatePickerDialog() {
        // The fragment receives the button's current text and view id rather than the parsed
        // fields.
        val newFragment = MultiDatePickerFragment.newInstance(text.toString(), id)
        newFragment.setDateSetListener { _, year, month, day ->
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
        }

        // The cast throws ClassCastException unless the button was created with an
        // AppCompatActivity as its context.
        val fm = (mContext as AppCompatActivity).supportFragmentManager
        newFragment.show(fm, "datePicker")
    }

    /**
     * The Bundle comes from onSaveInstanceState; any other state goes to the superclass unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is Bundle) {
            super.onRestoreInstanceState(state)
        } else {
            if (state.containsKey(SUPER_STATE)) {
                super.onRestoreInstanceState(state.getParcelable(SUPER_STATE))
            }

            if (state.containsKey(DATE)) {
                // The restored text replaces whatever the constructor set.
                setText(state.getString(DATE))
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()

        val parcelable = super.onSaveInstanceState()
        if (parcelable != null) {
            bundle.putParcelable(SUPER_STATE, parcelable)
        }

        // Only the text is saved; the date fields are rebuilt from it on the next click.
        bundle.putString(DATE, text.toString())
        return bundle
    }


    companion object {
        private val SUPER_STATE = "superState"
        private val DATE = "date"
    }
}
