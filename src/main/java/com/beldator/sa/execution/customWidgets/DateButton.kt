package com.beldator.sa.execution.customWidgets

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.beldator.sa.execution.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Button whose text is a date in dd/MM/yyyy. A tap opens a date picker on the shown date (today
 * when the text is blank); a picked date becomes the text and is handed to the listener.
 */
class DateButton : AppCompatButton {

    private var dateListener: OnDateSetListener? = null

    constructor(context: Context) : super(context) {
        setOnClickListener(MyOnClickListener())
        text = currentDate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        setOnClickListener(MyOnClickListener())
        val a = context.obtainStyledAttributes(attrs, R.styleable.custom_datewidget)
        // Index 0 of custom_datewidget: start with today's date.
        if (a.getBoolean(0, false)) {
            text = currentDate()
        }
        a.recycle()
    }

    fun setDateListener(listener: OnDateSetListener?) {
        dateListener = listener
    }

    /** The shown date text, "" when no date is set. */
    fun getDateString(): String {
        return text.toString()
    }

    private fun currentDate(): String {
        return FORMAT.format(Calendar.getInstance().time)
    }

    private inner class MyOnClickListener : OnClickListener {
        override fun onClick(v: View) {
            val calendar = Calendar.getInstance()
            val shown = text.toString().trim()
            if (shown.isNotEmpty()) {
                try {
                    calendar.time = FORMAT.parse(shown)!!
                } catch (e: ParseException) {
                    // an unreadable text opens the picker on today
                }
            }
            DatePickerDialog(context, { _, year, month, day ->
                val picked = Calendar.getInstance()
                picked.set(year, month, day, 0, 0, 0)
                picked.set(Calendar.MILLISECOND, 0)
                text = FORMAT.format(picked.time)
                dateListener?.onDateSet(picked.time)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is Bundle) {
            super.onRestoreInstanceState(state)
        } else {
            if (state.containsKey(SUPER_STATE)) {
                super.onRestoreInstanceState(state.getParcelable(SUPER_STATE))
            }
            if (state.containsKey(DATE)) {
                text = state.getString(DATE)
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        val parcelable = super.onSaveInstanceState()
        if (parcelable != null) {
            bundle.putParcelable(SUPER_STATE, parcelable)
        }
        bundle.putString(DATE, text.toString())
        return bundle
    }

    /** Called with the picked date after the text has been set. */
    interface OnDateSetListener {
        fun onDateSet(date: Date)
    }

    companion object {
        private const val SUPER_STATE = "superState"
        private const val DATE = "date"
        private val FORMAT = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    }
}
