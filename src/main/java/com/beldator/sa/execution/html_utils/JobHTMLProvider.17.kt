package com.beldator.sa.execution.html_utils

import android.content.Context
import android.text.TextUtils
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.DamageReport
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import java.io.File

class JobHTMLProvider (private var useAbsolutePath:Boolean,private val context: Context)
{
    private lateinit var app: SurveyApp
    private lateinit var job:Job
    private var summaryType:String? = null
    private lateinit var HEADER_BACKGROUND_COLOR:String
    private lateinit var ALIGN_CENTER:String
    private lateinit var ALIGN_LEFT:String

    private lateinit var TABLE_START: String
    private lateinit var TABLE_HEAD_FORMAT: String
    private lateinit var TR_START: String
    private lateinit var TR_END: String
    private lateinit var TABLE_END: String

    private fun addSignatureForInventoryList(builder: StringBuilder, useAbsolutePath: Boolean, signFilesup: File?, signFilecus: File?)
    {
        var sup = ""
        var cus = ""

        if(signFilesup != null && signFilesup.exists()) {

            val signPath: String = signFilesup.absolutePath
            val sign_bitmap64Str = ImageCreator.getBase64Image(signPath)
            // The relative form keeps only the file name, so the image resolves inside an img/
            // directory relative to the page.
            val sign_image_source = if(useAbsolutePath)
                "file://${signFilesup.absolutePath}"
            else {
                "img/${signFilesup.absolutePath.substring(signFilesup.absolutePath.lastIndexOf(File.separatorChar) + 1)}"
            }
            // the signing timestamp is read from fixed positions of the image path
            var digits = "0000000000000000"
            try {
                digits = sign_image_source.substring(102, 117)
            } catch (e: Exception) {
                try {
                    digits = sign_image_source.substring(61, 75)
                }
                catch (e:Exception)
                {

                }
            }
            // digits is read as yyyyMMdd, then one skipped character at index 8, then HH at 9-10
            // and mm at 11-12.
            val year = digits.substring(0, 4)
            val month = digits.substring(4, 6)
            val day = digits.substring(6, 8)
            val hour = digits.substring(9, 11)
            val minutes = digits.substring(11, 13)
            var showOnlyDate = "$day/$month/$year, $hour:$minutes"
            showOnlyDate = Utils.getLocalizedDate(showOnlyDate)
            // The thumbnail is embedded as a base64 data URI, while the popup opens the file by
            // its path.
            sup = "<a href=\"#\" onclick=\"javascript:popup(['$sign_image_source']);return false;\">" +
                    "    <div >\n" +
                    " ${TextUtils.htmlEncode("${app.loggedInUser?.name}, ${app.loggedInUser?.mobile}")} <img height=\"50\" width=\"100\" align=\"$ALIGN_CENTER\" src=\"data:image/png;base64,$sign_bitmap64Str\" />\n" +
                    "  Date: $showOnlyDate, $hour:$minutes</div>\n" +
                    "</a>\n \n";
        }

        if(signFilecus != null && signFilecus.exists()) {
            val signPath: String = signFilecus.absolutePath
            val sign_bitmap64Str = ImageCreator.getBase64Image(signPath)
            val sign_image_source = if(useAbsolutePath)
                "file://${signFilecus.absolutePath}"
            else {
                "img/${signFilecus.absolutePath.substring(signFilecus.absolutePath.lastIndexOf(File.separatorChar) + 1)}"
            }
            // Same offset fallback as for the contractor signature; the source here carries the
            // customer file's prefix and path.
            var digits = "0000000000000000"
            try{digits = sign_image_source.substring(102,117)} catch (e:Exception){
                try {
                    digits = sign_image_source.substring(61, 75)
                }
                catch (e1:Exception)
                {

                }
            }
            val year = digits.substring(0,4)
            val month = digits.substring(4,6)
            val day = digits.substring(6,8)
            val hour = digits.substring(9,11)
            val minutes = digits.substring(11,13)
            var showOnlyDate = "$day/$month/$year, $hour:$minutes"
            showOnlyDate = Utils.getLocalizedDate(showOnlyDate)
            cus = "<a href=\"#\" onclick=\"javascript:popup(['$sign_image_source']);return false;\">" +
                    "    <div >\n" +
                    " ${TextUtils.htmlEncode("${shipperName()}")} <img height=\"50\" width=\"100\" align=\"$ALIGN_CENTER\"  src=\"data:image/png;base64,$sign_bitmap64Str\" />\n" +
                    "<br> Date: $showOnlyDate, $hour:$minutes  </div>\n" +
                    "</a>\n \n";
        }

        builder.append(TABLE_START)
        // Span 3 matches the three columns of this table.
        builder.append(String.format(TABLE_HEAD_FORMAT,3,getString(R.string.signature)))

        builder.append(TR_START)
        // The empty corner cell sits above the origin and destination row labels; widths are 12,
        // 50 and 50.
        addTH(builder, "", width = 12)
        addTH(builder, "${getString(R.string.contractor)},${getString(R.string.carrier_or_authorized_agent)}", 1, 50)
        addTH(builder, getString(R.string.owner_or_agent), 1, 50)
        builder.append(TR_END)

        builder.append(TR_START)
        addTDWithHeight(builder,getString(R.string.at_origin),1,12,50)
        addTDWithHeight(builder,sup,1,50,50)
        addTDWithHeight(builder,cus,1,50,50)
        builder.append(TR_END)

        // The location row spans all three columns and is skipped for a null or empty address.
        val locationAddress = getLocationAddress()
        if(!locationAddress.isNullOrEmpty()) {
            builder.append(TR_START)
            addTH(builder, "Location: ${TextUtils.htmlEncode(locationAddress)}", 3, 100)
            builder.append(TR_END)
        }

        builder.append(TR_START)
        // Destination cells are written empty in this output.
        addTDWithHeight(builder,getString(R.string.at_destination),1,12,50)
        addTDWithHeight(builder,"",1,50,50)
        addTDWithHeight(builder,"",1,50,50)
        builder.append(TR_END)
        builder.append(TABLE_END)
    }

    private fun getCustomerInfo(builder: StringBuilder):String
    {
        // Throws NullPointerException when the job has no customer info row.
        val mCustomerInfo = app.mCustomerInfoDataSource.getCustomerInfo(
            job.getId()
        )!!
        builder.append(TABLE_START)
        builder.append(TR_START)
        val imgFile: File? = if (mCustomerInfo.imagePath == null) null else File(
            mCustomerInfo.imagePath
        )
        addTH(builder, getString(R.string.customer_details), 2, align = HEADER_BACKGROUND_COLOR+""+ALIGN_CENTER)
        builder.append(TR_END)
        // The photo row is added only if the image file exists on disk.
        if (imgFile != null && imgFile.exists()) {
            val sign_image_source = if (useAbsolutePath) "file://" + imgFile.absolutePath else "img/" + imgFile.absolutePath.substring(
                imgFile.absolutePath.lastIndexOf(
                    File.separatorChar
                ) + 1
            )
            val sign_img = "<a href=\"#\" onclick=\"javascript:popup(['$sign_image_source']);return false;\">" +
                    "    <div >\n" +
                    "  <center><img height=\"180\" width=\"150\" align=\"center\"  src=\"$sign_image_source\" /></center>\n" +
                    "  </div>\n" +
                    "</a>"


            builder.append(TR_START)
            addTH(builder, sign_img, 2, align = HEADER_BACKGROUND_COLOR+""+ALIGN_CENTER)
            builder.append(TR_END)
        }

        // Shipper name parts that are null become empty strings, so the name has no "null" text.
        // The whole name is HTML-escaped.
        addTwoCols(builder, getString(R.string.name), TextUtils.htmlEncode("${Utils.getSalutationStr(context,mCustomerInfo.salutation)} ${mCustomerInfo.name} ${job.shipper?.middleName ?: ""} ${job.shipper?.lastName ?: ""}"), 50)
        addTwoCols(builder, getString(R.string.phone), TextUtils.htmlEncode(getString(mCustomerInfo.mobile)), 50)
        addTwoCols(builder, getString(R.string.email), TextUtils.htmlEncode(getString(mCustomerInfo.mail)), 50)
        addTwoCols(builder, getString(R.string.address), TextUtils.htmlEncode(getString(mCustomerInfo.address)), 50)
        addTwoCols(builder, getString(R.string.delivery_address), TextUtils.htmlEncode(getString(mCustomerInfo.deliveryAddress)), 50)
        addTwoCols(builder, getString(R.string.date_of_departure), TextUtils.htmlEncode(getString(mCustomerInfo.departureDate)), 50)
        addTwoCols(builder, getString(R.string.arrival_date), TextUtils.htmlEncode(getString(mCustomerInfo.arrivalDate)), 50)
        builder.append(TABLE_END)

        // The flag is an Int; only 1 adds the alternate contact table.
        if(mCustomerInfo.isAlternateContact()==1) {
            val alternateData = ArrayList<Pair<String, String>>()
            alternateData.add(Pair(getString(R.string.name),TextUtils.htmlEncode(getString(mCustomerInfo.altName))))
            alternateData.add(Pair(getString(R.string.phone),TextUtils.htmlEncode(getString(mCustomerInfo.altMobile))))
            alternateData.add(Pair(getString(R.string.email),TextUtils.htmlEncode(getString(mCustomerInfo.altMail))))
            addTwoCols(builder, alternateData,getString(R.string.alternate_contact))
        }

        if(mCustomerInfo.isDestAlternateContact()==1) {
            val alternateData = ArrayList<Pair<String, String>>()
            alternateData.add(Pair(getString(R.string.name),TextUtils.htmlEncode(getString(mCustomerInfo.destAltName))))
            alternateData.add(Pair(getString(R.string.phone),TextUtils.htmlEncode(getString(mCustomerInfo.destAltMobile))))
            alternateData.add(Pair(getString(R.string.email),TextUtils.htmlEncode(getString(mCustomerInfo.destAltMail))))
            alternateData.add(Pair(getString(R.string.address),TextUtils.htmlEncode(getString(mCustomerInfo.destAltAddress))))
            addTwoCols(builder, alternateData,getString(R.string.alternate_contact_if_different_delivery_address))
        }


        val signFilecus:File? = if(mCustomerInfo.signature == null) null else File(mCustomerInfo.signature!!)
        // Only the customer signature file is passed; the other slot is always null here.
        val signFilesup:File? = null
        addSignature(builder, useAbsolutePath, signFilecus, signFilesup)
        // Returns everything in the builder, including content appended before this call.
        val dest = builder.toString()
        return dest
    }

    private fun addDamageReport(builder: StringBuilder) {
        val summary_type = if(summaryType=="Pre_Packing_Checklist") 1 else 2 // 1 for the pre-packing checklist, otherwise 2
        //Checklist data
        val damageReportList: java.util.ArrayList<DamageReport> =
            app.mDamageReportDataSource.getAllDamageReport(job.getId(), summary_type)

        // The articles table is written only when reports exist.
        if(damageReportList.size>0) {
            builder.append(TABLE_START)
            // The column count is 5 when the packet number column is shown (type 2), else 4. This
            // keeps the heading span equal to the header row.
            builder.append(String.format(
                TABLE_HEAD_FORMAT,
                if (summary_type == 2) 5 else 4,
                getString(R.string.articles_detail)
            ))
            builder.append(TR_START)
            "#".run {
                addTH(builder, this,1,3,ALIGN_CENTER)
            }
            addTH(builder, getString(R.string.article),1,20)
            if(summary_type==2)
                addTH(builder, getString(R.string.packet_no),1,20,ALIGN_CENTER)
            addTH(builder, getString(R.string.packets_condition),1,20)
            addTH(builder, getString(R.string.description),1,35)
            builder.append(TR_END)

            var srno = 0
            val condition_value = java.util.HashMap<String?, String?>() // cache of packet condition values
            for (data in damageReportList) {
                srno += 1
                var carton: String? = null
                if(!data.code.isNullOrBlank()) {
                    val name = if(condition_value.containsKey(data.code!!)) condition_value[data.name!!] else {
                        val name2 = app.mPacketConditionDataSource.getValue(data.code!!)
                        condition_value[data.name!!] = name2
                        name2
                    }
                    // A null or blank condition leaves just the code; otherwise code "A" with
                    // condition "X" gives "A-X".
                    val additional = if (name == null || name.isBlank()) {
                        ""
                    } else {
                        "-$name"
                    }
                    carton = data.code + additional
                }

                builder.append(TR_START)
                addTD(builder, "$srno")
                addTD(builder, TextUtils.htmlEncode(getString(data.name)), align = ALIGN_LEFT)
                if(summary_type==2)
                    addTD(builder, TextUtils.htmlEncode(getString(data.label)))
                addTD(builder, TextUtils.htmlEncode(getString(carton)), align = ALIGN_LEFT)
                addTD(builder, TextUtils.htmlEncode(getString(data.description)), align = ALIGN_LEFT)
                builder.append(TR_END)
            }
            builder.append(TABLE_END)
        }
        // Images are added even when the report list is empty.
        addArticlesImages(builder, false, false, damageReportList)
    }
}
