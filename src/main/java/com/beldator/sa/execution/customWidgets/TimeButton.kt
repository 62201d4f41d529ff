/*
 * Shows a time as text and lets the user change it through TimePickerFragment. A click builds the
 * fragment from the current text and attaches an OnTimeSet listener. That listener writes a picked
 * time back as HH:mm, clears the text, or rewrites it on cancel, and the fragment is shown on the
 * host's fragment manager. The text is saved to and restored from a Bundle, and a styled attribute
 * or the code-only constructor can prefill it with the current time.
 */
package com.beldator.sa.execution.customWidgets

import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.beldator.sa.execution.GoogleDriveBackUpActivity
import com.beldator.sa.execution.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimeButton : AppCompatTextView {
    var newFragment: TimePickerFragment? = null
    private var mContext: Context? = null
    private var mTime: String? = null
    private var mButtonId: Int = 0


    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        mContext = context
        mButtonId = this.id
        setOnClickListener(MyOnClickListener())
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.custom_timewidget
        )
        // Index 0 of custom_timewidget is read as a flag. When it is true the text starts at the
        // current time; otherwise the layout's own text is kept.
        val _setCurrentTime = a.getBoolean(0, false)
        if (_setCurrentTime)
            this.text = this.setCurrentTime()
        a.recycle()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        mButtonId = this.id
        setOnClickListener(MyOnClickListener())
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.custom_timewidget
        )
        val _setCurrentTime = a.getBoolean(0, false)
        if (_setCurrentTime)
            this.text = this.setCurrentTime()
        a.recycle()

    }

    constructor(context: Context) : super(context) {
        mContext = context
        mButtonId = this.id
        setOnClickListener(MyOnClickListener())
        // Without attributes, the current time is always shown.
        this.text = this.setCurrentTime()
    }

    private inner class MyOnClickListener() : View.OnClickListener {
        override fun onClick(v: View) {
            showTimePickerDialog()
        }
    }

    fun setTime(time: String) {
        this.text = time
        this.mTime = time
    }

    private fun setCurrentTime(): String {
        val c = Calendar.getInstance()
        // Seconds are fixed at 00, so 14:05 becomes "14:05:00"; the picker later uses only the
        // first two fields.
        val sdf = SimpleDateFormat("HH:mm:00", Locale.getDefault())
        this.mTime = sdf.format(c.time)
        return mTime!!
    }

    private fun showTimePickerDialog() {
        // The fragment takes its hour and minute from the current text, so "14:05:00" gives 14 and
        // 5, and blank text falls back to the current time.
        this.newFragment = TimePickerFragment.newInstance(this.text.toString(), this.id)

        newFragment!!.setTimeSetListener(object : OnTimeSet {
            override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                val calendar = Calendar.getInstance(Locale.getDefault())
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                val timeString = String.format("%02d:%02d", hourOfDay, minute)
                text = timeString
            }

            override fun onClear() {
                text = ""
            }

            // Cancelling leaves an empty field empty. Otherwise the text is rewritten from the
            // fragment's stored hour and minute, so "14:05:00" becomes "14:05".
            override fun onCancel(hour: Int, minute: Int) {
                val timeStr = text
                if (timeStr != null && !timeStr.isBlank()) {
                    val timeString = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute)
                    text = timeString
                }
            }
        })
        // The context is first treated as an AppCompatActivity. If that cast fails, it is tried
        // again as GoogleDriveBackUpActivity.
        try {
            if (newFragment != null)
                newFragment!!.show((mContext as AppCompatActivity).supportFragmentManager, "timePicker")
        } catch (e: ClassCastException) {
            if (newFragment != null)
                newFragment!!.show((mContext as GoogleDriveBackUpActivity).supportFragmentManager, "timePicker")
        }
    }

    /**
     * Only the Bundle written by onSaveInstanceState is unpacked here; any other state goes
     * straight to the superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        when (state) {
            is Bundle -> {
                if (state.containsKey("superState"))
                    super.onRestoreInstanceState(state.getParcelable("superState"))
                if (state.containsKey("time"))
                    this.text = state.getString("time")
            }
            else -> super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val savedState = Bundle()
        val superState: Parcelable? = super.onSaveInstanceState()

        if (superState != null)
            savedState.putParcelable("superState", superState)

        // Saves the shown text rather than mTime, so a time picked in the dialog is restored too.
        savedState.putString("time", this.text.toString())

        return savedState
    }

    /**
     * Extends the platform time-set callback with clear and cancel events, so TimePickerFragment
     * can report all three outcomes.
     */
    interface OnTimeSet : TimePickerDialog.OnTimeSetListener {
        fun onClear()

        fun onCancel(hour: Int, minute: Int)
    }
}
