package com.beldator.sa.execution.html_utils

import android.content.Context
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils

/**
 * Builds the HTML summary of a job's delivery notes. It covers either all notes, or one note
 * chosen by constructor, with a pickup or delivery layout.
 */
@Suppress("JoinDeclarationAndAssignment", "DEPRECATION")
class JobHTMLProvider(
    private val context: Context,
    private val job: Job,
    var isAllDeliveryNote: Boolean,

) {
    constructor(
        context: Context,
        job: Job,
        isAllDeliveryNote: Boolean,
        deliveryNote: DeliveryNote
    ) : this(context, job, isAllDeliveryNote) {
        // A secondary constructor's body runs after every property initializer, so this assignment
        // is not reset by the "= null" initializer declared below it.
        this.deliveryNote = deliveryNote
    }

    constructor(
        context: Context,
        job: Job,
        isAllDeliveryNote: Boolean,
        deliveryType: Int
    ) : this(context, job, isAllDeliveryNote) {
        this.deliveryType = deliveryType
    }

    /**
     * Only the value 1 selects the pickup labels and checklist flag. Any other value, including
     * this -1 default, gives the delivery layout. The note constructor leaves it at -1, so a
     * single note renders as a delivery.
     */
    private var deliveryType = -1

    private var deliveryNote: DeliveryNote? = null
    private var deliveryNotes = ArrayList<DeliveryNote>()
    /**
     * The application context must be a SurveyApp, or construction fails with ClassCastException.
     */
    private val app: SurveyApp = context.applicationContext as SurveyApp


    private val TABLE_START = "<table  \"class=\"wrapper\" role = \"presentation\" \"style=\"width:100%;\" \"bgcolor=\"#FFF\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" border=\"0\" >"
    /**
     * The %d is the header cell's colspan and %s its title. For example, format(TABLE_HEAD_FORMAT,
     * 1, title) gives one bold header row spanning one column.
     */
    private val TABLE_HEAD_FORMAT = "<tr style=\"font-weight: bold;\"><td height=\"24\" valign=\"top\" class=\"center-align\"  colspan=\"%d\" style=\"text-align:center;padding:10px 40px 0 40px;background-color:#f5f8fa;\"><h3 style=\"font-size: 17px; margin-bottom: 10px; text-align:center\">%s</h3></td></tr>"
    private val TABLE_END = "</table>"


    // Writes the overview, packets and checklist of every delivery note, or of the
    // single current note together with its remarks and additional services.
    private fun addDeliveryNoteDetails(builder: StringBuilder, pktInpkt: Boolean) {

        val twoColItems: ArrayList<Pair<String, String>> = ArrayList()
        var time = ""
        if (isAllDeliveryNote) {
            // One overview, packet and checklist section is written per note, in list order. An
            // empty list writes nothing at all.
            for (deliveryNote in deliveryNotes) {
                val dateBuilder = StringBuilder()
                // Example with date "D" and time "T": "D , T". Date only gives "D , ", time only
                // gives "T", and neither gives "".
                val date: String = if (!deliveryNote.delivery_date.isNullOrBlank()) {
                    dateBuilder.append(deliveryNote.delivery_date).append(
                        " , "
                    ).append(if (!deliveryNote.delivery_time.isNullOrBlank()) deliveryNote.delivery_time else "")
                        .toString()


                } else {
                    dateBuilder.append(if (!deliveryNote.delivery_time.isNullOrBlank()) deliveryNote.delivery_time else "")
                        .toString()

                }

                if (deliveryType == 1) {
                    twoColItems.add(Pair(getString(R.string.name), getString(deliveryNote.name)))
                    twoColItems.add(
                        Pair(
                            getString(
                                R.string.order_id
                            ), getString(job.jobStringOrderId)
                        )
                    )
                    twoColItems.add(
                        Pair(
                            getString(
                                R.string.phone
                            ), getString(deliveryNote.phoneNumber)
                        )
                    )
                    twoColItems.add(
                        Pair(
                            getString(
                                R.string.email
                            ), getString(
                                deliveryNote.email
                            )
                        )
                    )

                    time = getString(R.string.pickup_date) + "&" + getString(R.string.time)
                    twoColItems.add(
                        Pair(
                            time,
                            date
                        )
                    )


                    twoColItems.add(
                        Pair(
                            getString(R.string.transport),
                            Utils.getTransportModeStr(context, job.transport_mode)
                        )
                    )

                    // The job must have a jobEnquiry, or rendering throws NullPointerException.
                    twoColItems.add(
                        Pair(
                            getString(R.string.goods_type),
                            getString(job.jobEnquiry!!.goods_type)
                        )
                    )
                    twoColItems.add(
                        Pair(
                            getString(R.string.service),
                            Utils.getServiceStr(context, job.jobEnquiry!!.service_type)
                        )
                    )

                    twoColItems.add(
                        Pair(
                            getString(R.string.pickup_address),
                            getString(deliveryNote.delivery_address)
                        )
                    )
                    // The pickup layout differs from the delivery one only in its date label,
                    // address label and section title.
                    addFourCols(builder, twoColItems, getString(R.string.pickup_overview))
                } else {
                    twoColItems.add(Pair(getString(R.string.name), getString(deliveryNote.name)))
                    twoColItems.add(
                        Pair(
                            getString(
                                R.string.order_id
                            ), getString(job.jobStringOrderId)
                        )
                    )
                    twoColItems.add(
                        Pair(
                            getString(
                                R.string.phone
                            ), getString(deliveryNote.phoneNumber)
                        )
                    )
                    twoColItems.add(
                        Pair(
                            getString(
                                R.string.email
                            ), getString(
                                deliveryNote.email
                            )
                        )
                    )

                    time = getString(R.string.delivery_date) + "&" + getString(R.string.time)
                    twoColItems.add(
                        Pair(
                            time,
                            date
                        )
                    )


                    twoColItems.add(
                        Pair(
                            getString(R.string.transport),
                            Utils.getTransportModeStr(context, job.transport_mode)
                        )
                    )

                    twoColItems.add(
                        Pair(
                            getString(R.string.goods_type),
                            getString(job.jobEnquiry!!.goods_type)
                        )
                    )
                    twoColItems.add(
                        Pair(
                            getString(R.string.service),
                            Utils.getServiceStr(context, job.jobEnquiry!!.service_type)
                        )
                    )

                    twoColItems.add(
                        Pair(
                            getString(R.string.delivery_address),
                            getString(deliveryNote.delivery_address)
                        )
                    )
                    addFourCols(builder, twoColItems, getString(R.string.delivery_overview))
                }

                // The list is reused for the next note, so it is emptied here to keep this note's
                // rows out of the next overview.
                twoColItems.clear()
                val allPacketsForSummary =
                    app.mPacketDataSource.getAllPacketsForSummary(job.id, deliveryNote.id)

                // With no packets the packet tables are skipped, but the checklist below is still
                // written.
                if (allPacketsForSummary.isNotEmpty()) {

                    // Packet types 1, 2 and 3 are the delivered packets
                    val list = ArrayList<Packet>()
                    for (packet in allPacketsForSummary) {
                        if (packet.packetType == 1 || packet.packetType == 2 || packet.packetType == 3)
                            list.add(packet)
                    }
                    // The filtered list can be empty even though the summary was not, when every
                    // packet has another type.
                    addDeliveredPackets(builder, list, pktInpkt)

                }
                // The third argument is true only for pickups.
                addCheckListDetails(builder, deliveryNote.id, deliveryType == 1)

            }

        } else {


            // A null note counts as blank here, so the date is "" rather than a crash.
            val date = if (!deliveryNote?.delivery_date.isNullOrBlank()) {
                StringBuilder()
                    .append(deliveryNote!!.delivery_date)
                    .append(" , ")
                    .append(if (!deliveryNote?.delivery_time.isNullOrBlank()) deliveryNote!!.delivery_time else "")
                    .toString()

            } else {
                (if (!deliveryNote?.delivery_time.isNullOrBlank()) deliveryNote!!.delivery_time else "").toString()
            }

            // The same eight rows as the all-notes loop, built from the current note.
            if (deliveryType == 1) {
                twoColItems.add(Pair(getString(R.string.name), getString(deliveryNote?.name)))
                twoColItems.add(
                    Pair(
                        getString(
                            R.string.order_id
                        ), getString(job.jobStringOrderId)
                    )
                )
                twoColItems.add(
                    Pair(
                        getString(
                            R.string.phone
                        ), getString(deliveryNote?.phoneNumber)
                    )
                )
                twoColItems.add(
                    Pair(
                        getString(
                            R.string.email
                        ), getString(
                            deliveryNote?.email
                        )
                    )
                )

                time = getString(R.string.pickup_date) + "&" + getString(R.string.time)
                twoColItems.add(Pair(time, date))


                twoColItems.add(
                    Pair(
                        getString(R.string.transport),
                        Utils.getTransportModeStr(context, job.transport_mode)
                    )
                )

                twoColItems.add(
                    Pair(
                        getString(R.string.goods_type),
                        getString(job.jobEnquiry!!.goods_type)
                    )
                )
                twoColItems.add(
                    Pair(
                        getString(R.string.service),
                        Utils.getServiceStr(context, job.jobEnquiry!!.service_type)
                    )
                )

                twoColItems.add(
                    Pair(
                        getString(R.string.pickup_address),
                        getString(deliveryNote?.delivery_address)
                    )
                )
                addFourCols(builder, twoColItems, getString(R.string.pickup_overview))
            } else {
                twoColItems.add(Pair(getString(R.string.name), getString(deliveryNote?.name)))
                twoColItems.add(
                    Pair(
                        getString(
                            R.string.order_id
                        ), getString(job.jobStringOrderId)
                    )
                )
                twoColItems.add(
                    Pair(
                        getString(
                            R.string.phone
                        ), getString(deliveryNote?.phoneNumber)
                    )
                )
                twoColItems.add(
                    Pair(
                        getString(
                            R.string.email
                        ), getString(
                            deliveryNote?.email
                        )
                    )
                )

                time = getString(R.string.delivery_date) + " & " + getString(R.string.time)
                twoColItems.add(Pair(time, date))


                twoColItems.add(
                    Pair(
                        getString(R.string.transport),
                        Utils.getTransportModeStr(context, job.transport_mode)
                    )
                )

                twoColItems.add(
                    Pair(
                        getString(R.string.goods_type),
                        getString(job.jobEnquiry!!.goods_type)
                    )
                )
                twoColItems.add(
                    Pair(
                        getString(R.string.service),
                        Utils.getServiceStr(context, job.jobEnquiry!!.service_type)
                    )
                )

                twoColItems.add(
                    Pair(
                        getString(R.string.delivery_address),
                        getString(deliveryNote?.delivery_address)
                    )
                )
                addFourCols(builder, twoColItems, getString(R.string.delivery_overview))
            }

            // Emptied so the remarks table holds only the two feedback rows.
            twoColItems.clear()
            // Single-note mode needs the DeliveryNote constructor. With no note, this throws
            // NullPointerException after the overview rows have already been appended to the
            // builder.
            val allPacketsForSummary =
                app.mPacketDataSource.getAllPacketsForSummary(job.id, deliveryNote!!.id)

            if (allPacketsForSummary.isNotEmpty()) {

                // Packet types 1, 2 and 3 are the delivered packets
                val list = ArrayList<Packet>()
                for (packet in allPacketsForSummary) {
                    if (packet.packetType == 1 || packet.packetType == 2 || packet.packetType == 3)
                        list.add(packet)
                }
                addDeliveredPackets(builder, list, pktInpkt)
                // Packet types 0, 4, 5 and 6 are the packed articles
                val listPacked = ArrayList<Packet>()
                for (packet in allPacketsForSummary) {
                    if (packet.packetType == 0 || packet.packetType == 6 || packet.packetType == 5 || packet.packetType == 4)
                        listPacked.add(packet)
                }
                // Packed articles are listed only for a single note, never in the all-notes loop.
                // Packets of types outside 0 to 6 appear in neither table.
                addPackedArticlesDetails(builder, listPacked)

            }
            addCheckListDetails(builder, deliveryNote!!.id, deliveryType == 1)


            twoColItems.add(
                Pair(
                    getString(R.string.cust_feedback),
                    getString(deliveryNote?.customer_remarks)
                )
            )
            twoColItems.add(
                Pair(
                    getString(
                        R.string.supervisor_feedback
                    ), getString(deliveryNote?.supervisor_feedback)
                )
            )
            // Customer and supervisor feedback always form a two-column remarks table, even when
            // both are empty.
            addTwoCols(builder, twoColItems, getString(R.string.remarks))

            // The additional and handyman services each get their own table under the same
            // heading, and only when their text is not blank.
            if (!deliveryNote?.additionalService.isNullOrBlank()) {

                builder.append(
                    TABLE_START
                )
                // A colspan of 1 matches the single cell that addTD writes below.
                builder.append(
                    String.format(
                        TABLE_HEAD_FORMAT,
                        1,
                        getString(R.string.additional_services)
                    )
                )
                addTD(builder, getString(deliveryNote?.additionalService))
                builder.append(TABLE_END)
            }
            // This uses the same heading as the section above, so both tables can appear under
            // identical titles.
            if (!deliveryNote?.handymanService.isNullOrBlank()) {

                builder.append(
                    TABLE_START
                )
                builder.append(
                    String.format(
                        TABLE_HEAD_FORMAT,
                        1,
                        getString(R.string.additional_services)
                    )
                )
                addTD(
                    builder,
                    getString(if (deliveryNote != null) deliveryNote!!.handymanService else null)
                )
                builder.append(TABLE_END)
            }
        }


    }

}
