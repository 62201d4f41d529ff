package com.beldator.sa.execution.html_utils

import android.content.Context
import android.text.TextUtils
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils

class JobHTMLProvider(context: Context, job: Job) {

    private val context: Context = context
    private val job: Job = job
    private var isClient = false

    private val defVolUnit: Int
    private val defWtUnit: Int

    private val app = context.getSurveyApp

    init {
        // Units are read once here, so a preference change later does not affect an existing
        // instance.
        defVolUnit = app.mSurveyAppPrefs.defaultVolUnit
        defWtUnit = app.mSurveyAppPrefs.defaultWtUnit
    }

    private var HEADER_BACKGROUND_COLOR = " background-color: #BCC6D4;"
    private val ALIGN_CENTER = "text-align: center;"
    private val ALIGN_LEFT = "text-align: left;"
    
    /**
     * data is inserted as raw HTML, so callers encode user text first. colspan is written only
     * when it is not 1, and width is a percentage.
     */
    private fun addTD(builder: StringBuilder, data: String, colspan: Int = 1, width: Int? = null, style: String = "", line_height: Int = 100) {
        builder.append("\t<td " + if (colspan != 1) "colspan=\"" + colspan + "\"" else "")
            .append(if (width != null) "width=\"" + width + "%\"" else "")
            .append(" style=\"" + "line-height: ${line_height}%;" + style + "\"" + "> ")
            .append(data).appendLine("</td>")
    }

    private fun addTH(builder: StringBuilder, data: String, colspan: Int = 1, width: Int? = null, style: String = "", line_height: Int = 100) {
        builder.append("\t<th ${if (colspan != 1) "colspan=\"" + colspan + "\"" else ""} ${if (width != null) "width=\"" + width + "%\"" else ""} ${("style=\"line-height: ${line_height}%;" +style + "\"")}> ").append(data).appendLine("</th>")
    }

    private val TABLE_START = "<table style=\"width: 100%;\">"
    // Arguments: column span, title
    private val TABLE_HEAD_FORMAT = "<th style=\"background-color: #2480FD; color: #fff;\" colspan=\"%d\">%s</th>\n"
    private val TR_START = "<tr>"
    private val TR_END = "</tr>"
    private val TABLE_END = "</table>"

    private fun addHandymanItemDetails(builder: StringBuilder, items: List<Packet>) {
        if (items.isEmpty()) return
        builder.append(TABLE_START)
        // The title span depends on isClient, while five header columns follow.
        builder.append(String.format(TABLE_HEAD_FORMAT, if (isClient) 5 else 6, getString(R.string.handyman_services)))
        builder.append(TR_START)
        addTH(builder, "#", width = 3, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.packet_no), width = 20, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.article), width = 20, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.handyman), width = 20, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.description_label), width = 35, style = ALIGN_LEFT)
        builder.append(TR_END)
        var index = 0
        for (packet in items) {
            // The index counts every packet, including those skipped below, so the row numbers
            // keep each packet's position in items and can have gaps.
            index++
            // Only packets that have a handyman assigned are listed
            if (!packet.handyman.isNullOrEmpty()) {
                builder.append(TR_START)
                addTD(builder, index.toString(), style = ALIGN_CENTER)
                addTD(builder, TextUtils.htmlEncode(getString(packet.label)), style = ALIGN_CENTER)
                addTD(builder, TextUtils.htmlEncode(getString(packet.articleName)), style = ALIGN_LEFT)
                addTD(builder, TextUtils.htmlEncode(getString(packet.handyman)), style = ALIGN_LEFT)
                addTD(builder, TextUtils.htmlEncode(getString(packet.description)), style = ALIGN_LEFT)
                builder.append(TR_END)
            }
        }
        builder.append(TABLE_END)
    }

    private fun addTaskDetails(builder: StringBuilder) {
        // A null result writes nothing. An empty list still writes the title and the column
        // headers.
        val allTasks = app.mTaskDataSource.getAllTasks(job.id) ?: return
        builder.append(TABLE_START)
        builder.append(String.format(TABLE_HEAD_FORMAT, 4, getString(R.string.task_details)))
        builder.append(TR_START)
        addTH(builder, "#", width = 3, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.name), width = 10, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.date), width = 20, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.description), width = 30, style = ALIGN_LEFT)
        builder.append(TR_END)
        var index = 0
        for (task in allTasks) {
            index++
            builder.append(TR_START)
            addTD(builder, index.toString(), style = ALIGN_CENTER)
            // The task type string is not HTML-encoded, unlike the date and description.
            addTD(builder, Utils.getTaskTypeString(context, task.taskType), style = ALIGN_LEFT)
            addTD(builder, if (task.executionDate != null) TextUtils.htmlEncode(task.executionDate!!) else "", style = ALIGN_LEFT)
            addTD(builder, if (task.description != null) TextUtils.htmlEncode(task.description!!) else "", style = ALIGN_LEFT)
            builder.append(TR_END)
        }
        builder.append(TABLE_END)
    }

    private fun addItemDetails(builder: StringBuilder) {
        val allSurveyedEliment = job.getAllSurveyedEliment()
        if (allSurveyedEliment.isEmpty()) return
        builder.append(TABLE_START)
        builder.append(String.format(TABLE_HEAD_FORMAT, 5, getString(R.string.item_details_job)))
        builder.append(TR_START)
        addTH(builder, "#", width = 3, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.article), width = 10, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.quantity), width = 20, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.volume), width = 30, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.weight), width = 30, style = ALIGN_CENTER)
        builder.append(TR_END)
        var index = 0
        for (packet in allSurveyedEliment) {
            index++
            builder.append(TR_START)
            addTD(builder, index.toString(), style = ALIGN_CENTER)
            // Falls back to label when name is null. The label!! throws if both are null.
            if (packet.name != null) addTD(builder, TextUtils.htmlEncode(packet.name!!), style = ALIGN_LEFT)
            else addTD(builder, TextUtils.htmlEncode(packet.label!!), style = ALIGN_LEFT)
            addTD(builder, packet.quantity.toString(), style = ALIGN_CENTER)
            // The value is followed directly by the unit text with no space. For example, netVol
            // 2.5 prints "2.5" and then the unit.
            addTD(builder, "${packet.netVol}${Utils.getVolUnitStr(context, defVolUnit)}", style = ALIGN_CENTER)
            addTD(builder, "${packet.wt}${Utils.getWtUnitStr(context, defWtUnit)}", style = ALIGN_CENTER)
            builder.append(TR_END)
        }
        builder.append(TABLE_END)
    }

    private fun addSurveyorInput(builder: StringBuilder) {
        // Null or blank-only text is skipped. Each remaining field gets its own one-column table.
        if (job.surveyor_feedback != null && !job.surveyor_feedback!!.isBlank()) {
            builder.append(TABLE_START)
            builder.append(String.format(TABLE_HEAD_FORMAT, 1, getString(R.string.surveyor_input)))
            builder.append(TR_START)
            addTD(builder, TextUtils.htmlEncode(job.surveyor_feedback!!))
            builder.append(TR_END)
            builder.append(TABLE_END)
        }
        if (job.job_instruction != null && !job.job_instruction!!.isBlank()) {
            builder.append(TABLE_START)
            builder.append(String.format(TABLE_HEAD_FORMAT, 1, getString(R.string.job_instruction)))
            builder.append(TR_START)
            addTD(builder, TextUtils.htmlEncode(job.job_instruction!!))
            builder.append(TR_END)
            builder.append(TABLE_END)
        }
        if (job.customer_remarks != null && !job.customer_remarks!!.isBlank()) {
            builder.append(TABLE_START)
            builder.append(String.format(TABLE_HEAD_FORMAT, 1, getString(R.string.customer_feedback)))
            builder.append(TR_START)
            addTD(builder, TextUtils.htmlEncode(job.customer_remarks!!))
            builder.append(TR_END)
            builder.append(TABLE_END)
        }
    }

    private fun addCustomerSupport(builder: StringBuilder) {
        // With no assignee nothing is written. The three !! below throw if the name, mobile or
        // email is null.
        val assignee = app.mJobAssigneeDataSource.getAssignee(job.id) ?: return
        builder.append(TABLE_START)
        builder.append(String.format(TABLE_HEAD_FORMAT, 3, getString(R.string.customer_support)))
        builder.append(TR_START)
        addTH(builder, "${getString(R.string.name)} : ${TextUtils.htmlEncode(assignee.employeeName!!)}", width = 30)
        addTH(builder, "${getString(R.string.mobile)} : ${TextUtils.htmlEncode(assignee.mobile!!)}", width = 30)
        addTH(builder, "${getString(R.string.email)} : ${TextUtils.htmlEncode(assignee.email!!)}", width = 30)
        builder.append(TR_END)
        builder.append(TABLE_END)
    }

    private fun addAdditionalService(builder: StringBuilder) {
        // Throws if the job has no enquiry. The service type from the enquiry selects which
        // checklist entries are read.
        val jobEnquiry = job.jobEnquiry!!
        val serviceType = jobEnquiry.service_type

        // Questions with a null or blank answer are dropped. A section left empty gets no
        // separator row at all.
        fun getAnsweredService(list: List<Checklist>) = list.filterNot { it.answer.isNullOrBlank() }
        fun addServiceSection(list: List<Checklist>, header: String) {
            if (list.isNotEmpty()) {
                // isHeader is false, so the section title row gets no background color.
                addSectionSeparator(builder, 2, header, false)
                list.forEach { q ->
                    builder.append(TR_START)
                    addTD(builder, TextUtils.htmlEncode(getString(q.question)), width = 60, style = ALIGN_LEFT)
                    addTD(builder, TextUtils.htmlEncode(getString(q.answer)), width = 40, style = ALIGN_LEFT)
                    builder.append(TR_END)

                }
            }
        }

        // The values 1, 2 and 3 feed the general, origin and destination sections added below, in
        // that order.
        val generalQuestions = getAnsweredService(app.mChecklistDataSource.getAllChecklistForJob(job.id, 1, serviceType))
        val originQuestions = getAnsweredService(app.mChecklistDataSource.getAllChecklistForJob(job.id, 2, serviceType))
        val destinationQuestions = getAnsweredService(app.mChecklistDataSource.getAllChecklistForJob(job.id, 3, serviceType))

        // The table is written only when at least one section has an answered question, so no
        // empty titled table appears.
        if (generalQuestions.isNotEmpty() || originQuestions.isNotEmpty() || destinationQuestions.isNotEmpty()) {
            builder.append(TABLE_START)
            addTHead(builder, 2, getString(R.string.additional_services))

            addServiceSection(generalQuestions, getString(R.string.general))
            addServiceSection(originQuestions, getString(R.string.origin))
            addServiceSection(destinationQuestions, getString(R.string.destination))

            builder.append(TABLE_END)
        }
    }

    /**
     * The th is placed straight inside thead, with no tr around it.
     */
    private fun addTHead(builder: StringBuilder, colspan: Int, data: String, style: String = ALIGN_CENTER): Unit {
        builder.append("\t\t<thead>\n").append("\t\t\t<th colspan=\"$colspan\" style=\"$style\">").append(data).append("</th>\n").append("\t\t</thead>\n")
    }

    private fun addSectionSeparator(builder: StringBuilder, colspan: Int, data: String, isHeader: Boolean = true, stylep: String = ALIGN_LEFT): Unit {
        // HEADER_BACKGROUND_COLOR already starts with a space, so the joined style has two spaces
        // between rules.
        val style = if (isHeader) stylep + " $HEADER_BACKGROUND_COLOR" else stylep
        builder.append(TR_START)
        builder.append("\t\t\t<th colspan=\"" + colspan + "\" style=\"" + style + "\">" + data + "</th>\n")
        builder.append(TR_END)
    }

    private fun addFourCols(builder: StringBuilder, nvPairs: ArrayList<Pair<String, String>>, title: String? = null, extraHeaders: Pair<String, String>? = null) {
        builder.append(TABLE_START)
        if (!title.isNullOrBlank())
            builder.append(String.format(TABLE_HEAD_FORMAT, 4, title))
        // Only extraHeaders is forwarded. extraHeader stays null, so no full-width header cell is
        // added.
        addFourColsSection(builder, nvPairs, extraHeaders = extraHeaders)
        builder.append(TABLE_END)
    }

    private fun addFourColsSection(builder: StringBuilder, nvPairs: ArrayList<Pair<String, String>>, extraHeader: String? = null, extraHeaders: Pair<String, String>? = null) {
        if (extraHeader != null) addTH(builder, extraHeader, 4, style = "text-align: center;")
        if (extraHeaders != null) {
            builder.append(TR_START)
            addTH(builder, extraHeaders.first, 2, 50, "text-align: center;")
            addTH(builder, extraHeaders.second, 2, 50, "text-align: center;")
            builder.append(TR_END)
        }
        // Pairs are laid out two per row; an odd last pair spans the remaining columns
        var i = 0
        while (i < nvPairs.size) {
            val p1 = nvPairs[i++]
            val p2: Pair<String, String>?
            if (i == nvPairs.size) p2 = null
            else {
                p2 = nvPairs[i]
                i++
            }
            addFourCols(builder, p1, p2)
        }
    }

    /**
     * Two pairs take widths of 15 + 35 + 15 + 35 = 100%. A lone pair takes 15 + 75 and spans three
     * columns, so the row still covers all four columns.
     */
    private fun addFourCols(builder: StringBuilder, p1: Pair<String, String>, p2: Pair<String, String>?) {
        builder.append(TR_START)
        val width: Int
        val colspan: Int
        if (p2 == null) {
            width = 75
            colspan = 3
        } else {
            width = 35
            colspan = 1
        }

        // The first pair is appended as given, without htmlEncode or getString, so callers must
        // pass text that is already HTML-safe. The second pair goes through getString.
        addTH(builder, p1.first, width = 15)
        addTD(builder, p1.second, colspan, width, ALIGN_LEFT)

        if (p2 != null) {
            addTH(builder, getString(p2.first), width = 15)
            addTD(builder, getString(p2.second), width = 35, style = ALIGN_LEFT)
        }
        builder.append(TR_END)
    }

}
