package com.beldator.sa.execution.html_utils

import android.text.TextUtils
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.db.Insurance
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertToChargeableWeight
import java.util.Locale

/**
 * Builds HTML table fragments for one job and appends them to a caller-supplied StringBuilder. The
 * unit settings are read once, when the provider is constructed.
 */
class JobHTMLProvider(private val job: Job) {

    private val app = SurveyApp.getApp()
    private val defVolUnit = app.volUnit
    /**
     * A volume unit of 0 is labelled CBM. Any other value is labelled CFT.
     */
    private val defVolUnitStr = if (defVolUnit == 0) app.getString(R.string.CBM) else app.getString(R.string.CFT)

    /**
     * The format strings below copy this value when they are initialised, so reassigning it later
     * has no effect on them.
     */
    private var HEADER_BACKGROUND_COLOR = "background-color: #1097D5;color:white;border:solid"

    private val ALIGN_CENTER = "text-align: center"
    private val ALIGN_LEFT = "text-align: left"

    private val TABLE_START = "<table>\n"

    /**
     * Takes a %d colspan and then a %s title. The title goes into the markup as given, so callers
     * pass text that is already fit for HTML.
     */
    private val TABLE_HEAD_FORMAT = (
            "\t<tr>\n"
                    + "\t\t<th colspan=\"%d\" style=\"$HEADER_BACKGROUND_COLOR\">"
                    + "<span class='green'><b>%s</b></span>"
                    + "</th>\n"
                    + "\t</tr>\n"
            )
    private val TR_START = "<tr>\n"
    private val TR_END = "</tr>\n"

    private val TABLE_END = "</table>\n"
    private val HEADER_INSURANCE_FORM_FORMAT = (TR_START +
            "<th style=\"width: 5%; text-align: center; $HEADER_BACKGROUND_COLOR; font-size:10px;\">%s</th>\n" +
            "\t<th style=\"width: 25%; text-align: center; $HEADER_BACKGROUND_COLOR; font-size:10px;\">%s</th>\n" +
            "\t<th style=\"width: 25%; text-align: center; $HEADER_BACKGROUND_COLOR; font-size:10px;\">%s</th>\n" +
            "\t<th style=\"width: 25%; text-align: center; $HEADER_BACKGROUND_COLOR; font-size:10px;\">%s</th>\n" +
            "\t<th style=\"width: 40%; text-align: center; $HEADER_BACKGROUND_COLOR; font-size:10px;\">%s</th>\n" +
            TR_END

            )

    /**
     * Takes a 1-based %d row number and then four %s cells. The value cell arrives already
     * formatted and is right-aligned.
     */
    private val INSURANCE_FORM_FORMAT_DETAIL = (TR_START +
            "\t\t\t<td style=\"text-align: center;font-size:9px;\">%d</td>\n" +
            "\t\t\t<td style=\"text-align: left;font-size:9px;\">%s</td>\n" +
            "\t\t\t<td style=\"text-align: left;font-size:9px;\">%s</td>\n" +
            "\t\t\t<td style=\"text-align: right;font-size:9px;\">%s</td>\n" +
            "\t\t\t<td style=\"text-align: left;font-size:9px;\">%s</td>\n" +
            TR_END
            )



    /**
     * Only transport types 2 and 3 produce output. Type 2 reports chargeable weight and type 3
     * reports gross volume. Any other type appends nothing.
     */
    private fun addGrossDetails(builder: StringBuilder, totalVolume: Double) {
        if (job.jobEnquiry!!.transport_type == 2 || job.jobEnquiry!!.transport_type == 3) {
            val detailList: ArrayList<Pair<String, String>> = ArrayList()
            val container = 100 + job.jobGrossPercentage
            // Scales the volume up by the job's gross percentage. For example, a volume of 10.0
            // with a 15 percent gross percentage gives 10.0 * 115 / 100 = 11.5.
            val totalVolGross = (totalVolume * container) / 100

            val label: String
            val value: String
            if (job.jobEnquiry!!.transport_type == 2) {


                val netWeight = job.totalChargableWeight

                val grossWeight = job.totalChargeableWtOfPackets

                // A null chargeable weight counts as 0. The job's chargeable weight is used only
                // when it is positive and the packet weight is not.
                if (netWeight?.toDouble() ?: 0.0 > 0.0 && grossWeight <= 0.0f) {

                    label = getString(R.string.chargeable_weight)
                    value = "%3.2f %s".format(
                        Locale.ENGLISH,
                        netWeight,
                        getString(R.string.KG)
                    )
                    detailList.add(Pair(label, value))

                } else if (grossWeight > 0.0f) {
                    label = getString(R.string.chargeable_weight)
                    value = "%3.2f %s".format(
                        Locale.ENGLISH,
                        grossWeight,
                        getString(R.string.KG)
                    )
                    detailList.add(Pair(label, value))
                } else {

                    // With neither weight available, the weight is derived from the gross volume
                    // in the configured volume unit.
                    label = getString(R.string.chargeable_weight)
                    value = "%3.2f %s".format(
                        Locale.ENGLISH,
                        convertToChargeableWeight(
                            totalVolGross,
                            defVolUnit
                        ),

                        getString(R.string.KG)
                    )
                    detailList.add(Pair(label, value))
                }
                addTwoCols(
                    builder, detailList,
                    getString(R.string.chargeable_weight_details)
                )
            } else {
                label = getString(R.string.gross_volume)
                // The gross volume row is still added when the volume is zero or negative, just
                // with an empty value.
                value = if (totalVolGross > 0) "%3.2f %s".format(
                    Locale.ENGLISH,
                    totalVolGross,
                    defVolUnitStr
                ) else ""
                detailList.add(Pair(label, value))

                addTwoCols(builder, detailList, getString(R.string.gross_details))
            }
        }
    }

    /**
     * Goods type 4 lists vehicles and type 5 lists pets. Every other goods type uses transport
     * insurance and its claimed items. The table is appended only when at least one item is found.
     */
    private fun addInsuranceDetails(builder: StringBuilder) {
        val insuranceType = app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(
            job.jobEnquiry!!.goods_type!!
        )
        var allClaimedItems: List<InsuranceForm>? = null
        var insurance: Insurance? = null
        when (insuranceType) {
            4 -> {
                allClaimedItems = app.mInsuranceFormDataSource.getAllInsurance(job.id, 4)
            }
            5 -> {
                allClaimedItems = app.mInsuranceFormDataSource.getAllInsurance(job.id, 5);
            }
            else -> {
                // A job linked to a survey looks up insurance by survey id and transport mode.
                // Otherwise it looks up by job id.
                if (job.surveyId > 0) {
                    insurance = app.mInsurance.getTransport(job.surveyId, job.transport_mode)
                } else {
                    insurance = app.mInsurance.getTransport(job.id)
                }
                if (insurance != null) {
                    allClaimedItems = app.mInsuranceFormDataSource.getAllClaimedItems(job.id)
                    // When there are no claimed items, the claim insurance entries are used
                    // instead.
                    if (allClaimedItems.size <= 0)
                        allClaimedItems = app.mInsuranceFormDataSource.getAllClaimInsurance(job.id)
                }
            }
        }

        // For goods types 4 and 5, insurance stays null. The header then shows the local currency
        // and the totals row is omitted.
        if (!allClaimedItems.isNullOrEmpty()) {
            val itemsTitle = when (insuranceType) {
                4 -> getString(R.string.vehicles)
                5 -> getString(R.string.pets)
                else -> getString(R.string.articles)
            }
            builder.append(TABLE_START)
            builder.append(
                TABLE_HEAD_FORMAT.format(
                    5,
                    getString(R.string.insurance_form_details)
                )
            )
            builder.append(
                HEADER_INSURANCE_FORM_FORMAT.format(
                    getString(R.string.packet_no),
                    itemsTitle,
                    "${getString(R.string.value)} (${if (insurance?.currency.isNullOrEmpty())
                        Utils.getLocalCurrencyCode() else insurance?.currency})",
                    getString(R.string.description_label)
                )
            )
            // Row numbers start at 1.
            var index = 0
            allClaimedItems.forEach {
                index += 1
                builder.append(
                    INSURANCE_FORM_FORMAT_DETAIL.format(
                        Locale.ENGLISH,
                        index,
                        htmlText(getString(it.displayName)),
                        htmlText(getString(it.items)),
                        "%3.2f".format(it.value),
                        htmlText(getString(it.description))
                    )
                )
            }
            // Adds a nested single-row table spanning all five columns, holding the declared
            // value, percent and premium.
            if (insurance != null) {
                builder.append(TR_START)

                builder.append("\t\t\t<td colspan=\"5\" style=\"padding: 0px;\">\n")
                builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
                builder.append("\t\t\t\t\t<tr>\n")
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 15%; $HEADER_BACKGROUND_COLOR\">" + getString(R.string.total) + "</th>\n")
                builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 25%; $HEADER_BACKGROUND_COLOR\">" + getString(R.string.declared_value) + String.format(
                    Locale.ENGLISH, "%3.2f", insurance.declared
                ) + " ${insurance.currency?: Utils.getLocalCurrencyCode()}" + "</th>\n")
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 25%; $HEADER_BACKGROUND_COLOR\">" + getString(R.string.percent_label) + ":" +
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            insurance.percent
                        )  + "</th>\n")
                // The premium is the declared value times the percent, divided by 100. For
                // example, 2000.00 at 1.5 gives 30.00.
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 25%; $HEADER_BACKGROUND_COLOR\">" + getString(R.string.premium) + ":" + String.format(
                    Locale.ENGLISH, "%3.2f", (insurance.declared * insurance.percent) / 100
                ) +   " ${insurance.currency ?: Utils.getLocalCurrencyCode()}" + "</th>\n")
                builder.append("\t\t\t\t\t</tr>\n")
                builder.append("\t\t\t\t</table>\n")
                builder.append("\t\t\t</td>\n")

                builder.append(TR_END)
            }
            builder.append(TABLE_END)
        }

    }

    /**
     * Feedback type 1 is general, type 2 is suggestion and type 3 is yes/no. The sections are
     * appended in the order suggestion, yes/no, general. They share one table on a 10-column grid,
     * and each row's colspans add up to 10 and its widths to 100.
     */
    private fun addFeedbackDetails(builder: StringBuilder) {
        val generalQuestions =
            app.mFeedbackQuestionDataSource.getAllFeedback(this.job.id, 1)
        val suggestionQuestions =
            app.mFeedbackQuestionDataSource.getAllFeedback(this.job.id, 2)

        val yesNoQuestions =
            app.mFeedbackQuestionDataSource.getAllFeedback(this.job.id, 3)
        // The table is appended only when at least one of the three lists has entries.
        if (generalQuestions.isNotEmpty() || suggestionQuestions.isNotEmpty() || yesNoQuestions.isNotEmpty()) {
            builder.append(TABLE_START)
            builder.append(
                TABLE_HEAD_FORMAT.format(
                    10,
                    getString(R.string.feedback_details)
                )
            )

            if (suggestionQuestions.isNotEmpty()) {
                builder.append(TR_START)
                addTH(builder, getString(R.string.suggestion), 10, 100, ALIGN_CENTER)
                builder.append(TR_END)
                builder.append(TR_START)
                addTH(builder, getString(R.string.question), 7, 70)
                addTH(builder, getString(R.string.yes_no), 1, 10)
                addTH(builder, getString(R.string.remarks), 2, 20)
                builder.append(TR_END)
                suggestionQuestions.forEach {
                    builder.append(TR_START)
                    addTD(builder, getString(it.question), 7, 70, ALIGN_LEFT)
                    addTD(builder, getRating(it.rating), 1, 10, ALIGN_LEFT)
                    addTD(builder, htmlText(getString(it.remarks)), 2, 20, ALIGN_LEFT)
                    builder.append(TR_END)
                }
            }
            if (yesNoQuestions.isNotEmpty()) {
                builder.append(TR_START)
                addTH(builder, getString(R.string.suggestion), 10, 100, ALIGN_CENTER)
                builder.append(TR_END)
                builder.append(TR_START)
                addTH(builder, getString(R.string.question), 7, 70)
                addTH(builder, getString(R.string.yes_no), 3, 30)
                builder.append(TR_END)
                yesNoQuestions.forEach {
                    builder.append(TR_START)
                    addTD(builder, getString(it.question), 7, 70, ALIGN_LEFT)
                    addTD(builder, getRating(it.rating), 3, 30, ALIGN_LEFT)
                    builder.append(TR_END)
                }
            }
            if (generalQuestions.isNotEmpty()) {
                builder.append(TR_START)
                addTH(builder, getString(R.string.ratings_overview), 10, 100, ALIGN_CENTER)
                builder.append(TR_END)
                builder.append(TR_START)
                addTH(builder, getString(R.string.question), 5, 50)
                addTH(builder, getString(R.string.outstanding), 1, 10)
                addTH(builder, getString(R.string.very_good), 1, 10)
                addTH(builder, getString(R.string.good), 1, 10)
                addTH(builder, getString(R.string.average), 1, 10)
                addTH(builder, getString(R.string.poor), 1, 10)
                builder.append(TR_END)

                // Groups the general questions by rating type, which may be null. The map keeps
                // the order in which each type first appears, so groups render in that order.
                val generalQuestionData =
                    mutableMapOf<String?, ArrayList<FeedbackQuestion>>() // RatingType - Questions

                for (item in generalQuestions) {
                    if (generalQuestionData.containsKey(item.ratingType)) {
                        generalQuestionData[item.ratingType]!!.add(item)
                    } else {
                        val dataList = arrayListOf<FeedbackQuestion>()
                        dataList.add(item)
                        generalQuestionData[item.ratingType] = dataList
                    }
                }

                for (questions in generalQuestionData) {
                    builder.append(TR_START)
                    val title = questions.key
                    addTH(builder, getString(title), 10, 100)
                    builder.append(TR_END)
                    for (question in questions.value) {
                        builder.append(TR_START)
                        addTD(builder, getString(question.question), 5, 50, ALIGN_LEFT)
                        // one column per rating, from outstanding (5) down to poor (1)
                        for (i in 5 downTo 1) {
                            // A null rating, or one outside 1 to 5, leaves all five cells blank.
                            addTD(
                                builder, if (question.rating != null && i == question.rating)
                                    getString(R.string.yes) else getString(null), 1, 10, ALIGN_LEFT
                            )
                        }
                        builder.append(TR_END)
                    }
                }
            }

            builder.append(TABLE_END)
        }

        // The overall opinion is rendered as its own table, independent of the questions. Null or
        // blank feedback adds nothing.
        if (!this.job.jobFeedback.isNullOrBlank()) {
            builder.append(TABLE_START)
            builder.append(
                TABLE_HEAD_FORMAT.format(
                    1,
                    getString(R.string.customer_overall_opinion)
                )
            )

            builder.append(TR_START)
            addTD(builder, htmlText(getString(this.job.jobFeedback)), 1, 100)
            builder.append(TR_END)
            builder.append(TABLE_END)
        }
    }

    /**
     * Null becomes an empty string. HTML special characters are escaped so user text cannot alter
     * the markup.
     */
    private fun htmlText(text: String?): String = TextUtils.htmlEncode(text ?: "")

}
