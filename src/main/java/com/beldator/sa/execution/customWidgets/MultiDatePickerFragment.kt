/*
 * Shows a date picker dialog whose selectable range comes from two day/month/year strings in
 * shared preferences, and whose starting date is held in companion-object fields set by
 * newInstance. newInstance must run before the dialog is created, because onCreateDialog reads the
 * stored id and date from those fields, which every instance shares. onDateSet writes a picked
 * date back to the same fields. onDismiss then shows it on the MultiDatePickerButton found by the
 * stored id, unless onCancel marked that showing as cancelled. Each show overload clears that
 * flag, and two private helpers compare comma-separated date lists by their parsed dd/MM/yyyy
 * value.
 */
package com.beldator.sa.execution.customWidgets

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.widget.DatePicker
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MultiDatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener,
    DialogInterface.OnCancelListener {
    /**
     * Optional callback that receives the picked date after the shared fields have been updated.
     */
    private var dateSetListener: DatePickerDialog.OnDateSetListener? = null
    /**
     * Set only by onCancel and cleared by each show overload; onDismiss skips writing the date
     * while it is true.
     */
    private var isCancelled = false
    private var title: String? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        // Starts at the shared date left by newInstance or by the last onDateSet.
        val dialog = DatePickerDialog(context, this, mYear, mMonth, mDay)
        val nowCal = Calendar.getInstance()
        val sharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val minDate = sharedPreferences.getString("com.beldator.sa.survey.minDate", "")
        val maxDate = sharedPreferences.getString("com.beldator.sa.survey.maxDate", "")

        val minDateItems = minDate!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val minDay = minDateItems[0].toInt()
        // Stored strings hold a one-based month, so month 3 becomes Calendar index 2.
        val minMonth = minDateItems[1].toInt() - 1
        val minYear = minDateItems[2].toInt()

        val maxDateItems = maxDate!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val maxDay = maxDateItems[0].toInt()
        val maxMonth = maxDateItems[1].toInt() - 1
        val maxYear = maxDateItems[2].toInt()

        // The bounds are built by setting the stored date fields on the current instant, so each
        // bound keeps today's time of day.
        val nowDate = Date()

        nowCal.time = nowDate
        // Year, month and day are set together on the same calendar.
        nowCal.set(minYear, minMonth, minDay)

        val minDateLong = nowCal.time.time

        // The lower bound is one second (1000 ms) before the computed instant.
        dialog.datePicker.minDate = minDateLong - 1000
        // Resetting to the same current instant builds the max bound with the same time of day,
        // rather than starting from the min date's fields.
        nowCal.time = nowDate
        nowCal.set(maxYear, maxMonth, maxDay)

        val maxDateLong = nowCal.time.time

        dialog.datePicker.maxDate = maxDateLong
        // Routes cancels to onCancel, which sets isCancelled before the dismissal runs.
        dialog.setOnCancelListener(this)
        dialog.datePicker.calendarViewShown = false
        dialog.datePicker.spinnersShown = true
        if (title != null) {
            dialog.setTitle(title)
        }
        return dialog
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        mDay = dayOfMonth
        mMonth = monthOfYear
        mYear = year
        // The shared fields are updated before the listener runs, so onDismiss later reads the
        // picked date.
        dateSetListener?.onDateSet(view, year, monthOfYear, dayOfMonth)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            // The button is looked up by the id stored in newInstance; a missing or differently
            // typed view throws and is caught below.
            val button = (requireActivity().findViewById(MultiDatePickerFragment.id) as MultiDatePickerButton)
            if (!isCancelled) {
                // The month is shown one-based again, so index 2 prints as 3.
                button.text = (mDay.toString() + "/" + (mMonth + 1) + "/" + mYear)
                var edittext: EditText? = null
                if (edittext!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    if (!isDuplicateDate(edittext.text.toString(), "$mDay/${mMonth + 1}/$mYear")) {
                        edittext.setText(edittext.text.toString() + " , " + mDay + "/" + (mMonth + 1) + "/" + mYear)
                    } else {
                        edittext.setText(removeDuplicateDate(edittext.text.toString(), "$mDay/${mMonth + 1}/$mYear"))
                    }
                } else edittext.setText(mDay.toString() + "/" + (mMonth + 1) + "/" + mYear)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        isCancelled = false
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        isCancelled = false
        return super.show(transaction, tag)
    }

    override fun onCancel(dialog: DialogInterface) {
        Log.d(TAG, "cancelled")
        // The flag is set before super.onCancel so it is already true when the dismissal that
        // follows reaches onDismiss.
        isCancelled = true
        super.onCancel(dialog)
    }

    fun setDateSetListener(dateSetListener: DatePickerDialog.OnDateSetListener) {
        this.dateSetListener = dateSetListener
    }

    companion object {
        private const val TAG = "DatePickerFragment"
        private var id = 0
        private var mYear = 0
        private var mMonth = 0
        private var mDay = 0
        fun newInstance(currentTextValue: String?, id: Int): MultiDatePickerFragment {
            // Stored in the companion object, so a later call overwrites the id and date for any
            // instance already created.
            MultiDatePickerFragment.id = id
            // Use the current date as the default date in the picker
            if (currentTextValue == null || currentTextValue.trim { it <= ' ' }.isEmpty()) {
                val c = Calendar.getInstance()
                mDay = c[Calendar.DAY_OF_MONTH]
                mMonth = c[Calendar.MONTH]
                mYear = c[Calendar.YEAR]
            } else {
                // Expects exactly the day/month/year layout; fewer or non-numeric parts throw from
                // indexing or toInt.
                val value = currentTextValue.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                mDay = value[0].toInt()
                mMonth = value[1].toInt() - 1
                mYear = value[2].toInt()
            }
            return MultiDatePickerFragment()
        }
    }

    @Throws(ParseException::class)
    private fun isDuplicateDate(availableDate: String, presentDate: String): Boolean {
        // Items are not trimmed and keep any surrounding spaces from the list text.
        val availableDateItems = availableDate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        @SuppressLint("SimpleDateFormat") val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        val duplicateDate = simpleDateFormat.parse(presentDate)
        for (availableDateItem in availableDateItems) {
            // Parsed Date values are compared, so 5/3 and 05/03 of the same year count as equal.
            val diff = duplicateDate.compareTo(simpleDateFormat.parse(availableDateItem))

            if (diff == 0) {
                Log.d("DATE EXISTS", presentDate)
                // Returns on the first equal item; every non-matching item before it logs a
                // not-found line.
                return true
            }
            Log.d("DATE DO NOT EXISTS", presentDate)
        }
        return false
    }

    @Throws(ParseException::class)
    private fun removeDuplicateDate(availableDate: String, presentDate: String): StringBuilder {
        var pre = ""
        val date = StringBuilder()
        val dates = availableDate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        @SuppressLint("SimpleDateFormat") val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        val duplicateDate = simpleDateFormat.parse(presentDate)
        for (duplicateDateValue in dates) {
            // Blank items are dropped instead of parsed.
            if (duplicateDateValue.trim { it <= ' ' }.isNotEmpty()) {
                val diff = duplicateDate.compareTo(simpleDateFormat.parse(duplicateDateValue))
                if (diff != 0) {
                    // pre is empty for the first kept item and a comma afterwards, so the result
                    // has no leading separator; for items A, B, C with B matching, the result is
                    // A,C with each item's original spacing.
                    date.append(pre).append(duplicateDateValue)
                    pre = ","

                }
            }
        }

        // Returned as a StringBuilder with only the non-matching items, and empty if every item
        // matched or was blank.
        return date
    }
}
