package com.beldator.sa.execution.html_utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import java.io.File
import java.util.Locale

class JobHTMLProvider {
    private var goodsRecRet: GoodsReceiveReturn? = null
    private var deliveryNote: DeliveryNote? = null
    private lateinit var app: SurveyApp
    private lateinit var summaryType: String
    private lateinit var TR_END: String
    private lateinit var TR_START: String
    private lateinit var TABLE_HEAD_FORMAT: String
    private lateinit var TABLE_START: String
    private lateinit var TABLE_END: String
    private lateinit var ALIGN_CENTER: String
    private lateinit var job: Job
    private lateinit var context: Context

    private fun addSignature(
        builder: StringBuilder,
        useAbsolutePath: Boolean,
        custSignFile: File?,
        supSignFile: File?
    ) {
        // Packing_Summary is excluded here and handled on its own below, so its signatures are
        // never rendered twice.
        if ((custSignFile != null && custSignFile.exists() || supSignFile != null && supSignFile.exists()) && summaryType != "Packing_Summary"
        ) {
            // Summary types that show the customer signature as well as the supervisor one
            val JOB_SUMMARY_TYPES = listOf(
                "Pre_Packing_Checklist",
                "Move_Instruction_Summary",
                "Damage_Report_Summary",
                "Handyman_Services_Summary",
                "Additional_Services_Summary",
                "Insurance_Summary",
                "Feedback_Summary",
                "Delivery_Note_Summary",
                "Customer_Info_Summary",
                "Goods_Received_Summary",
                "Goods_Returned_Summary",
                "picklist_summary",
                "putaway_summary"
            )
            // Types in this list get a customer block and a supervisor block. All other types get
            // only the supervisor block.
            if (summaryType in JOB_SUMMARY_TYPES) {
                if (custSignFile != null && custSignFile.exists()) {
                    builder.append(TABLE_START)
                    builder.append(
                        String.format(
                            TABLE_HEAD_FORMAT,
                            1,
                            getString(R.string.customer_details) + " &amp; " + getString(R.string.signature)
                        )
                    )

                    addSignature(builder, useAbsolutePath, shipperName(), custSignFile)
                    builder.append(TABLE_END)
                }

                if (supSignFile != null && supSignFile.exists()) {
                    builder.append(TABLE_START)
                    builder.append(
                        String.format(
                            TABLE_HEAD_FORMAT,
                            1,
                            getString(R.string.supervisor_detail_signature)
                        )
                    )

                    addSignature(
                        builder,
                        useAbsolutePath,
                        app.loggedInUser?.name + ", " + app.loggedInUser?.mobile,
                        supSignFile
                    )
                    builder.append(TABLE_END)
                }
            } else if (supSignFile != null && supSignFile.exists()) {
                builder.append(TABLE_START)
                builder.append(
                    String.format(
                        TABLE_HEAD_FORMAT,
                        1,
                        getString(R.string.supervisor_detail_signature)
                    )
                )

                addSignature(
                    builder,
                    useAbsolutePath,
                    app.loggedInUser?.name + ", " + app.loggedInUser?.mobile,
                    supSignFile
                )
                builder.append(TABLE_END)
            }
        }
        if (summaryType == "Packing_Summary") {
            addSignatureForInventoryList(
                builder,
                useAbsolutePath,
                supSignFile,
                custSignFile
            )
        }
    }

    /**
     * Maps the summary type to the stored signature path. Unloading and Loading return the same
     * supervisor path whatever isCust is. Unknown types give null, and only a non-null path is
     * wrapped in a File.
     */
    private fun getSignFile(isCust: Boolean): File? = when (summaryType) {
        "Move_Instruction_Summary" -> if (isCust) job.additionalServicesCustSignAbsPath else job.additionalServicesSupSignAbsPath
        "Feedback_Summary" -> if (isCust) job.feedbackCustSignAbsPath else job.feedbackSupSignAbsPath
        "Damage_Report_Summary" -> if (isCust) job.damageReportCustSignAbsPath else job.damageReportSupSignAbsPath
        "Insurance_Summary" -> if (isCust) job.insuranceCustSignAbsPath else job.insuranceSupSignAbsPath
        "Unloading_Summary" -> job.unLoadingSupSignPath
        "Delivery_Note_Summary" -> deliveryNote?.takeIf { if (isCust) it.custSign != null else it.supSign != null }
            ?.run {
                if (isCust) custSign else supSign
            }
        "Additional_Services_Summary" -> if (isCust) job.additionalServicesCustSignAbsPath else job.additionalServicesSupSignAbsPath
        "Loading_Summary" -> job.loadingSupSignPath
        "Job_Summary_Summary" -> if (isCust) job.jobCustSignAbsPath else job.jobSupSignAbsPath
        "Pre_Packing_Checklist" -> if (isCust) job.prePackingCustSignAbsPath else job.prePackingSupSignAbsPath
        "Packing_Summary" -> if (isCust) job.packingCustSignAbsPath else job.packingSupSignAbsPath
        "Handyman_Services_Summary" -> if (isCust) job.handymanServicesCustSignAbsPath else job.handymanServicesSupSignAbsPath
        "putaway_summary", "Goods_Received_Summary", "picklist_summary", "Goods_Returned_Summary" -> goodsRecRet?.takeIf {
            if (isCust) it.customerSignAbsPath != null else it.supervisorSignAbsPath != null
        }?.run { if (isCust) customerSignAbsPath else supervisorSignAbsPath }
        else -> null
    }?.let { File(it) }

    fun getLocationAddress(): String? {
        var address = ""
        val addList: List<Address>?
        try {
            when (summaryType) {
                "putaway_summary", "Goods_Received_Summary", "picklist_summary", "Goods_Returned_Summary" -> {
                    // With no signature on the record there is nothing to locate, so this returns
                    // an empty string rather than null.
                    if (goodsRecRet?.customerSignAbsPath == null && goodsRecRet?.supervisorSignAbsPath == null) return address
                    val geocoder = Geocoder(context, Locale.getDefault())
                    // A null latitude or longitude throws here. The catch below turns that into a
                    // null result.
                    addList = geocoder.getFromLocation(
                        goodsRecRet?.latitude!!.toDouble(),
                        goodsRecRet?.longitude!!.toDouble(),
                        1
                    )
                }
                else -> return app.mSignatureLocationDataSource.getAddressOfJob(job.id, summaryType)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Null signals that the lookup failed, which is distinct from the empty string for "no
            // address".
            return null
        }
        try {
            // Only the first geocoder result is used. An empty or null list throws into the catch
            // below, which leaves the address empty.
            address =
                addList!![0].locality.orEmpty() + ", " + addList[0].adminArea.orEmpty() + ", " + addList[0].countryName + " " + if (addList[0].postalCode != null) "Pin - " + addList[0].postalCode else ""
        } catch (e: Exception) {

        }
        return address
    }

    private fun addSignature(
        builder: StringBuilder,
        useAbsolutePath: Boolean,
        signType: String,
        signFile: File?
    ) {
        if (signFile != null && signFile.exists()) {
            // The image is always embedded inline as base64. The url below is only used as the
            // popup link target.
            val base64 = ImageCreator.getBase64Image(signFile.absolutePath)
            val url: String
            if (useAbsolutePath) {
                url = "file://" + signFile.absolutePath
            } else {
                // The relative form keeps just the file name after the last separator, e.g.
                // "/a/b/sign.png" gives "img/sign.png".
                url = "img/" + signFile.absolutePath.run {
                    substring(
                        lastIndexOf(
                            File.separatorChar
                        ) + 1
                    )
                }
            }

            // The signing time is read from fixed positions of the signature file path
            var realTime = "file://" + signFile.absolutePath
            try {
                realTime = realTime.substring(102, 102 + 15)
            } catch (e: Exception) {
                try {
                    realTime = realTime.substring(61, 61 + 14)
                } catch (e1: Exception) {
                    realTime = "0000000000000000"
                }
            }
            // Drops the separator at index 8 and keeps yyyyMMddHHmm. For example "yyyyMMdd_HHmmss"
            // becomes 12 characters: date digits 0-7, hour 8-9, minute 10-11. The all-zero
            // fallback becomes twelve zeros.
            realTime = realTime.substring(0, 4) + realTime.substring(
                4,
                6
            ) + realTime.substring(6, 8) + realTime.substring(9, 11) + realTime.substring(
                11, 13
            )
            // Rearranged into "dd/MM/yyyy, HH:mm" before localizing.
            var str = Utils.getLocalizedDate(
                realTime.substring(6, 8) + "/" + realTime.substring(
                    4,
                    6
                ) + "/" + realTime.substring(0, 4) + ", " + realTime.substring(
                    8, 10
                ) + ":" + realTime.substring(10, 12)
            )
            builder.append(TR_START)
            // Geocoding runs once per signature row. A null result is shown as no address.
            var address = getLocationAddress()
            if (address == null) address = ""
            addTD(
                builder,
                "<a href=\"#\" onclick=\"javascript:popup(['" + url + "']);return false;\"> <div>\n " + signType + "  <img height=\"50\" width=\"200\"  src=\"data:image/png;base64," + base64 + "\" />\n Date: " + str + ", " + realTime.substring(
                    8,
                    10
                ) + ':' + realTime.substring(
                    10,
                    12
                ) + " \n" + (if (!address.isNullOrBlank()) ", $address" else "") + "  </div>\n</a>\n",
                1,
                100, ALIGN_CENTER
            )
            builder.append(TR_END)
        }
    }
}
