package com.beldator.sa.execution.html_utils

import android.content.Context
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.utils.Utils

/**
 * Builds HTML table fragments for one job's summary. summaryType decides which date rows appear,
 * and a deliveryType of 1 relabels the shipper section as collection details.
 */
class JobHTMLProvider(private val context: Context, private val job: Job, private var summaryType: String, private var deliveryType: Int=0) {

    /**
     * Throws if the app instance is not available when this provider is built.
     */
    private val app = SurveyApp.getInstance()!!;
    private var HEADER_BACKGROUND_COLOR: String
    private val ALIGN_CENTER: String
    private val ALIGN_LEFT: String
    private val TABLE_START: String
    private val TR_START: String
    private val TR_END: String
    private val TFOOT_START: String
    private val TABLE_END: String

    private fun addCheckListDetails(stringBuilder: StringBuilder,deliveryId: Long,isPickupNote: Boolean) {
        val checkListDataList = app.mSummaryCheckListDataSource.getAllChecklist(deliveryId)
        // Only entries with isAllow 1 or 2 are printed, so this decides whether the table is
        // emitted at all.
        val showCheckList = checkListDataList.any {
            val allow =  it.isAllow
            allow != null && (allow == 2 || allow == 1)
        }

        // With no printable entry no table is written, not even an empty header.
        if (checkListDataList.isNotEmpty() && showCheckList) {
            var i = 0
            stringBuilder.append(TABLE_START)
            // The header spans 6 columns to match the six cells of each row.
            addTHead(stringBuilder, 6, getString(R.string.checkList_detail))

            stringBuilder.apply {
                append(TR_START)
                addTH(this, "#", 1, 5)
                addTH(this, getString(R.string.checklist), 1, 30)
                addTH(this, getString(R.string.yes_no), 1, 8)
                addTH(this, getString(R.string.consignee_remark), 1, 20)
                addTH(this, getString(if (isPickupNote) R.string.pickup_responsibele else R.string.delivery_responsibele), 1, 20)
                addTH(this, getString(R.string.company_remark), 1, 20)
                append(TR_END)
            }

            checkListDataList.forEach {
                // Row numbers count every checklist entry, shown or not
                i++
                if ((it.isAllow != null && (it.isAllow == 2 || it.isAllow == 1))) {
                    stringBuilder.apply {
                        append(TR_START)
                        addTD(this, i.toString(), 1, 5)
                        addTD(this, getString(it.question), 1, 30)
                        // isAllow 2 shows as yes and 1 as no. The row filter above keeps the else
                        // branch from ever showing.
                        addTD(this, when (it.isAllow) {
                            2 -> getString(R.string.yes)
                            1 -> getString(R.string.no)
                            else -> ""
                        }, 1, 8)
                        addTD(this, getString(it.comment), 1, 20)
                        addTD(this, getString(it.answer), 1, 20)
                        // The company remark cell is always left blank.
                        addTD(this, "", 1, 20)
                        append(TR_END)
                    }
                }
            }
            stringBuilder.append(TFOOT_START)
            stringBuilder.append(TABLE_END)
        }
    }

    private fun addJobDetails(stringBuilder: StringBuilder) {
        // Reporting time and the loading, ETD and ETA rows only appear on these three summary
        // types.
        val showStartEndTime = summaryType == "Job_Summary_Summary" || summaryType == "Packing_Summary" || summaryType == "Move_Instruction_Summary"
        // Service types 6, 7, 11 and 12 show no job type next to the service
        val serviceStr = when {
            (job.jobEnquiry!!.service_type == 6) -> ""
            (job.jobEnquiry!!.service_type == 7) -> ""
            (job.jobEnquiry!!.service_type == 11) -> ""
            (job.jobEnquiry!!.service_type == 12) -> ""
            else -> "(${Utils.getJobTypeStr(context, job.jobEnquiry!!.job_type)})"

        }
        val listTD = ArrayList<Pair<String, String>>()
        listTD.add(Pair(getString(R.string.service), Utils.getServiceStr(context, job.jobEnquiry!!.service_type) + serviceStr))
        listTD.add(Pair(getString(R.string.order_id), getString(job.jobStringOrderId)))
        // Service type 12 drops the start, reporting and end dates. It gets packet count and goods
        // description rows instead.
        if(job.jobEnquiry!!.service_type != 12)
            listTD.add(Pair(getString(R.string.start_date_packdate_from), getString(job.job_start_date)))
        if(showStartEndTime)
        {
            if(job.jobEnquiry!!.service_type != 12)
            listTD.add(Pair(getString(R.string.repoting_time), getString(job.job_reporting_time)))
        }
        if(job.jobEnquiry!!.service_type != 12)
            listTD.add(Pair(getString(R.string.end_date), getString(job.job_end_date)))
        // Services 6, 7 and 11 never show loading, ETD or ETA, even on the summaries that allow
        // them.
        if(showStartEndTime && job.jobEnquiry!!.service_type != 7 && job.jobEnquiry!!.service_type != 6 && job.jobEnquiry!!.service_type != 11) {
            listTD.add(Pair(getString(R.string.loading_date), getString(job.jobEnquiry!!.loading_date)))
            listTD.add(Pair(getString(R.string.etd), getString(job.jobEnquiry!!.move_date)))
            listTD.add(Pair(getString(R.string.eta), getString(job.jobEnquiry!!.arrival_date)))
        }
        // Service type 7 has no transport mode row.
        if(job.jobEnquiry!!.service_type != 7)
            listTD.add(Pair(getString(R.string.transport), Utils.getTransportModeStr(context, job.transport_mode)))
        listTD.add(Pair(getString(R.string.goods_type), getString(job.jobEnquiry!!.goods_type)))
        if(job.jobEnquiry!!.service_type == 12)
            listTD.add(Pair(getString(R.string.no_of_packet), getString(job.jobArticleType.toString())))
        if(job.jobEnquiry!!.service_type == 12)
            listTD.add(Pair(getString(R.string.goods_description), getString(job.freightDescription)))

        // The pairs are added in display order, so reordering the add calls reorders the table.
        addFourCols(stringBuilder, listTD, getString(R.string.job_details))


    }

    /**
     * Unlike the shipper section, this name carries no agent or corporate tag.
     */
    private fun shipperName() : String {
        val customerMapping = job.jobCustomerMapping!!
        // The individual branch passes the first name through getString and the else branch does
        // not. They differ only on a null first name.
        return when (getAccountType(customerMapping)) {
            AccountType.INDIVIDUAL -> {
                "${Utils.getSalutationStr(context, customerMapping.customer!!.salutaion)} " +
                        "${getString(customerMapping.customer!!.name)} " +
                        "${getString(customerMapping.customer!!.middleName)} " +
                        "${getString(customerMapping.customer!!.lastName)}"
            }
            AccountType.CORPORATE -> {
                "${getString(customerMapping.corporate!!.name)}"
            }
            AccountType.AGENT -> {
                "${getString(customerMapping.agent!!.name)}"
            }
            else -> {
                "${Utils.getSalutationStr(context, customerMapping.customer!!.salutaion)} " +
                        "${customerMapping.customer!!.name} " +
                        "${getString(customerMapping.customer!!.middleName)} " +
                        "${getString(customerMapping.customer!!.lastName)}"
            }
        }
    }

    private fun addShipperDetails(stringBuilder: StringBuilder) {
        val customerMapping = job.jobCustomerMapping!!
        stringBuilder.append(TABLE_START)
        if (deliveryType == 1) {
            addTH(stringBuilder, getString(R.string.collection_detail),
                    4, style = "$ALIGN_CENTER $HEADER_BACKGROUND_COLOR")
        } else {
            addTH(stringBuilder, getString(R.string.shipper_details),
                    4, style = "$ALIGN_CENTER $HEADER_BACKGROUND_COLOR")
        }


        // getAccountType only returns these three values, so one block is always written.
        when (getAccountType(customerMapping)) {
            AccountType.INDIVIDUAL -> {
                addIndividualInfo(stringBuilder, customerMapping)

            }
            AccountType.CORPORATE -> {
                addCorporateInfo(stringBuilder, customerMapping)
            }
            AccountType.AGENT -> {
                addAgentInfo(stringBuilder, customerMapping)
            }
        }

        stringBuilder.append(TABLE_END)
    }

    // A set customer id makes the account individual, whatever corporation or agent is set
    private fun getAccountType(customerMapping: JobCustomerMapping): AccountType {
        // -1 marks an unset id. With all three ids unset the account still counts as individual.
        return when {
            customerMapping.agentId != -1L -> {
                when {
                    customerMapping.corporationId != -1L -> {
                        when {
                            customerMapping.customerId != -1L -> AccountType.INDIVIDUAL
                            else -> AccountType.CORPORATE
                        }
                    }
                    customerMapping.customerId != -1L -> AccountType.INDIVIDUAL
                    else -> AccountType.AGENT
                }
            }
            customerMapping.corporationId != -1L -> {
                when {
                    customerMapping.customerId != -1L -> AccountType.INDIVIDUAL
                    else -> AccountType.CORPORATE
                }
            }
            else -> AccountType.INDIVIDUAL
        }
    }

    /**
     * Each row adds up to 100 width: a 25 label plus a 75 value spanning 3 columns, or two 25/25
     * label-value pairs.
     */
    private fun addAgentInfo(stringBuilder: StringBuilder, customerMapping: JobCustomerMapping): String {
        val shipperName: String
        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(getString(if (deliveryType == 1) R.string.name else R.string.shipper_name)), 1, 25)
        // The visible name is tagged with the agent label, for example "Name (Agent)". The same
        // string is returned to the caller.
        shipperName = "${getString(customerMapping.agent!!.name)} (${getString(R.string.agent)})"
        addTD(stringBuilder, shipperName, 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.contact), 1, 25)
        // The contact person is inserted without getString, unlike the other fields.
        addTD(stringBuilder, "${Utils.getSalutationStr(context, customerMapping.agent!!.salutaion)} " +
                "${customerMapping.agent!!.contactPerson}", 3, 75, ALIGN_LEFT.toString())
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.email), 1, 25)
        addTD(stringBuilder, getString(customerMapping.agent!!.email), 1, 25, ALIGN_LEFT)

        addTH(stringBuilder, getString(R.string.mobile), 1, 25)
        addTD(stringBuilder, getString(customerMapping.agent!!.mobileNumber), 1, 25, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.address), 1, 25)
        // Throws if the agent has no address.
        addTD(stringBuilder, getString(customerMapping.agent!!.address!!.address), 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        return shipperName
    }

    private fun addCorporateInfo(stringBuilder: StringBuilder, customerMapping: JobCustomerMapping): String {
        val shipperName: String

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(if (deliveryType == 1) R.string.name else R.string.shipper_name), 1, 25)
        // Tagged with the corporate label, matching the agent format.
        shipperName = "${getString(customerMapping.corporate!!.name)} (${getString(R.string.corporate)})"
        addTD(stringBuilder, shipperName, 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.contact), 1, 25)
        // Only width and style are given, so the colspan is addTD's default, not 3.
        addTD(stringBuilder, "${Utils.getSalutationStr(context, customerMapping.corporate!!.salutaion)}" +
                " ${customerMapping.corporate!!.contactPerson}", width = 75, style = ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.email), 1, 25)
        addTD(stringBuilder, getString(customerMapping.corporate!!.email), 1, 25, ALIGN_LEFT)

        addTH(stringBuilder, getString(R.string.mobile), 1, 25)
        addTD(stringBuilder, getString(customerMapping.corporate!!.mobileNumber), 1, 25, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.address), 1, 25)
        // Throws if the corporate account has no address.
        addTD(stringBuilder, getString(customerMapping.corporate!!.address!!.address), 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        return shipperName
    }


}
