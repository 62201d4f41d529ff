/*
 * Shows a dialog for picking several dates within a job's start-to-end range, then writes them
 * into a text view in the host activity as a comma-terminated dd/MM/yyyy list. onCreateView reads
 * the job id, the target label id and any earlier date string from the arguments. It loads the job
 * through the app's job data source to set the calendar's minimum and maximum dates, preselects
 * the earlier dates, and wires the two buttons. The OK handler reads the calendar's selection
 * back, formats it into strMultiDate, sets the label text and cancels the dialog.
 */
package com.beldator.sa.execution.customWidgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.applandeo.materialcalendarview.CalendarView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.log.QMLog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class MultipleDateCalendar : DialogFragment()
{
    private lateinit var endDate: Date
    /**
     * Output text built by the OK handler, where every date is followed by a comma, so two picks
     * give two dd/MM/yyyy entries and a trailing comma.
     */
    private var strMultiDate: String = ""
    private lateinit var simpleDateFormat: SimpleDateFormat
    private lateinit var startDate: Date
    /**
     * Comma-separated dd/MM/yyyy dates from the arguments, used as the preselection; null when the
     * argument is absent.
     */
    private var dateStrings: String? = null
    private var dates: MutableList<Date> = ArrayList()
    private var jobId: Long = 0
    /**
     * View id of the TextView in the host activity that receives the result; 0 when no id was
     * passed.
     */
    private var txtId: Int = 0
    private lateinit var calendarView : CalendarView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val v = inflater.inflate(R.layout.lyt_multiple_date_calendar, container, false)
        val args :Bundle? =  arguments
        // Starts an empty list each time the view is built, so a recreated view does not add to
        // dates parsed earlier.
        dates = ArrayList()
        if(args!=null)
        {
            jobId = args.getLong("jobId")
            txtId = args.getInt("txtLabelId")
            dateStrings = args.getString("dateStrings")
        }

        calendarView = v.findViewById(R.id.calendarView)
        val btnOk: Button = v.findViewById(R.id.btnAdd)
        val btnNo: Button = v.findViewById(R.id.btnCancel)

        // Without a target label there is nothing to write the selection into
        if(txtId==0)
        {
            btnOk.visibility = View.GONE
        }
        else
        {
            btnOk.visibility = View.VISIBLE
        }

        val oneYearAhead = Calendar.getInstance()
        oneYearAhead.add(Calendar.YEAR,1)

        // One pattern serves the job dates, the argument dates and the output, so text written by
        // the OK handler can be parsed back here.
        simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        // The cast throws if the fragment has no activity or the application is not a SurveyApp.
        val app: SurveyApp = activity?.application as SurveyApp
        val job: Job? = app.mJobDataSource.getJob(jobId)
        try
        {
            // A null job throws here, because only ParseException is caught; an unparsable start
            // date falls back to the 1970 date so a minimum can still be set.
            startDate = simpleDateFormat.parse(job!!.job_start_date)
        }
        catch (e: ParseException)
        {
            startDate = simpleDateFormat.parse("01/01/1970")
            QMLog.Log.d("startDate", e.message)
        }

        try
        {
            if (!job!!.job_end_date.isNullOrEmpty())
            {
                endDate = simpleDateFormat.parse(job.job_end_date)
                // Rebuilds the date from its year, month and day fields with the deprecated Date
                // constructor, which gives local midnight of that day.
                val year = endDate.year
                val month = endDate.month
                val date = endDate.date
                endDate = Date(year, month, date)
            }
            else
            {
                // A missing end date leaves the range open up to a far-future limit.
                endDate = simpleDateFormat.parse("31/12/2100")
            }
        }
        catch (e: ParseException)
        {
            QMLog.Log.d("endDate", e.message)
            endDate = simpleDateFormat.parse("31/12/2100")
        }

        if (!dateStrings.isNullOrEmpty())
        {
            // dropLastWhile removes the empty piece after a trailing comma, so "a,b," yields the
            // two entries a and b.
            var splitArr = dateStrings!!.split(Regex(","))!!.dropLastWhile { it.isEmpty() }.toTypedArray()

            try
            {
                for (strDate in splitArr)
                {
                    dates.add(simpleDateFormat.parse(strDate))
                }
                // The range limits are set before the preselection is applied.
                calendarView.setMinimumDate(dateToCalendar(startDate))
                calendarView.setMaximumDate(dateToCalendar(endDate))
                var calendars = ArrayList<Calendar>()

                dates.forEach {
                    calendars.add(dateToCalendar(it))
                }

                calendarView.selectedDates = calendars
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
        }
        else
        {
            // With no earlier dates, only the range limits are applied.
            calendarView.setMinimumDate(dateToCalendar(startDate))
            calendarView.setMaximumDate(dateToCalendar(endDate))
        }

        btnOk.setOnClickListener(View.OnClickListener
        {
            // This local list shadows the field, so it holds only the dates selected when OK is
            // pressed.
            val dates: MutableList<Date> = ArrayList()
            var calList =  (calendarView.selectedDates)
            for (calendar in calList)
            {
                dates.add(calendarToDate(calendar))
            }

            for (s_date in dates)
            {
                strMultiDate+=simpleDateFormat.format(s_date)+","
            }

            (requireActivity().findViewById<View>(txtId) as TextView).text = strMultiDate

            // Cancelling the dialog closes it after the label has been updated.
            val dialog = dialog
            dialog?.cancel()
        })

        btnNo.setOnClickListener(View.OnClickListener
        {
            val dialog = dialog
            dialog?.cancel()
        })

        return v
    }

    /**
     * Puts the date's instant into a new Calendar in the default time zone, which is the type the
     * calendar widget works with.
     */
    private fun dateToCalendar(date: Date): Calendar{
        val cal = Calendar.getInstance()
        cal.time = date
        return cal
    }

    private fun calendarToDate(calendar: Calendar): Date {
        return calendar.time
    }

}
