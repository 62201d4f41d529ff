/*
 * Wraps a 24-hour TimePickerDialog that has an extra neutral Clear button, and relays set, clear
 * and cancel events to one OnTimeSet listener. The starting hour and minute live in companion
 * fields that newInstance fills before the dialog is built. So newInstance must run before
 * onCreateDialog, and every instance shares those values.
 */
package com.beldator.sa.execution.customWidgets

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.beldator.sa.execution.R
import java.util.Calendar

/**
 * Time picker dialog fragment
 */
class TimePickerFragment : DialogFragment(), TimeButton.OnTimeSet, DialogInterface.OnCancelListener {
    private var title: String? = null

    fun setTitle(title: String) {
        this.title = title
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = TimePickerDialog(
                activity,
                this, hour, minute, true)
        // The neutral button reports a clear instead of a time.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.clear)
        ) { _, _ -> onClear() }

        if (this.title != null) {
            dialog.setTitle(this.title)
        }

        return dialog
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, min: Int) {
        // Stores the picked time in the shared fields. A later cancel, or a dialog built without a
        // fresh newInstance, therefore starts from it.
        hour = hourOfDay
        minute = min
        if (timeSetListener != null) {
            timeSetListener!!.onTimeSet(view, hourOfDay, min)
        }
    }

    override fun onClear() {
        if (timeSetListener != null) {
            timeSetListener!!.onClear()
        }
    }

    override fun onCancel(hour: Int, minute: Int) {
        if (timeSetListener != null) {
            timeSetListener!!.onCancel(hour, minute)
        }
    }

    /**
     * A dialog cancel is passed on with the last stored hour and minute.
     */
    override fun onCancel(dlg: DialogInterface) {
        onCancel(hour, minute)
        super.onCancel(dlg)
    }

    fun setTimeSetListener(timeSetListener: TimeButton.OnTimeSet) {
        this.timeSetListener = timeSetListener
    }

    private var timeSetListener: TimeButton.OnTimeSet? = null

    companion object {
        private var hour: Int = 0
        private var minute: Int = 0
        private var buttonId: Int = 0

        fun newInstance(str: String?, resource_id: Int): TimePickerFragment {
            buttonId = resource_id
            if (!str.isNullOrBlank()) {
                // Splits on colons and uses the first two parts, so "14:05" and "14:05:00" both
                // give hour 14 and minute 5. Non-blank text must therefore hold at least two
                // numeric, colon-separated parts.
                val strArray = str.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                hour = Integer.parseInt(strArray[0])
                minute = Integer.parseInt(strArray[1])
            } else {
                val calendar = Calendar.getInstance()
                hour = calendar.get(Calendar.HOUR_OF_DAY)
                minute = calendar.get(Calendar.MINUTE)
            }
            return TimePickerFragment()
        }
    }
}
