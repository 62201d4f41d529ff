/*
 * Runs a standalone 24-hour time picker. The launching intent supplies hour, minute and a button
 * id. OK returns the chosen time as zero-padded text together with that id, and Cancel returns
 * RESULT_CANCELED.
 */
package com.beldator.sa.execution.customWidgets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import com.beldator.sa.execution.R

class TimeDialogActivity : Activity() {
    private var mButtonId: Int = 0
    private var mTimePicker: TimePicker? = null
    private var mHour: Int = 0
    private var mMinutes: Int = 0
    private var mTime: String? = null

    /**
     * Builds the text in two steps: a leading 0 for hours under 10, then a leading 0 for minutes
     * of 9 or less. Hour 7 and minute 5 give "07:05", and hour 13 and minute 30 give "13:30". The
     * value is also kept in mTime for the result.
     */
    private fun setTime(): String {
        mTime = if (mHour < 10) {
            "0"
        } else {
            ""
        }
        mTime = if (mMinutes > 9) {
            "$mTime$mHour:$mMinutes"
        } else {
            "$mTime$mHour:0$mMinutes"
        }
        return mTime!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = intent.extras
        // The extras bundle must be present, and any missing key reads as 0.
        mHour = b!!.getInt("hour")
        mMinutes = b.getInt("minute")
        mButtonId = b.getInt("id")
        Log.i("MY_WIDGET_ID", "DialogActivity : ID : $mButtonId")
        setContentView(R.layout.time_picker)
        mTimePicker = findViewById<View>(R.id.timeSelect) as TimePicker
        mTimePicker!!.setIs24HourView(true)
        mTimePicker!!.currentHour = mHour
        mTimePicker!!.currentMinute = mMinutes
        val txt = findViewById<View>(R.id.txtTime) as TextView
        txt.text = setTime()
        val btnOk = findViewById<View>(R.id.btnOk) as Button
        btnOk.setOnClickListener {
            // The picker's values are read again here so the result includes edits made after
            // opening. They are sent under the extras type, time and id.
            mHour = mTimePicker!!.currentHour
            mMinutes = mTimePicker!!.currentMinute
            txt.text = setTime()
            val resultIntent = Intent()
            resultIntent.putExtra("type", "time")
            resultIntent.putExtra("time", mTime)
            resultIntent.putExtra("id", mButtonId)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
        val btnCancel = findViewById<View>(R.id.btnCancel) as Button
        btnCancel.setOnClickListener {
            val resultIntent = Intent()
            setResult(Activity.RESULT_CANCELED, resultIntent)
            finish()
        }
    }
}
