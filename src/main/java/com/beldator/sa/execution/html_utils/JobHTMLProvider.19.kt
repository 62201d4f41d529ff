package com.beldator.sa.execution.html_utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.annotation.StringRes
import com.itextpdf.text.pdf.codec.Base64
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketCondition
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class JobHTMLProvider(private val context: Context){

    /**
     * All logo settings in this class are read from this private preferences file.
     */
    private val pref = context.getSharedPreferences(SURVEY_PREF, Context.MODE_PRIVATE)

    private fun addTwoCols(
        builder: StringBuilder,
        nvPairs: ArrayList<Pair<String,String>>,
        title : String?,
        extraHeader : String?
    ) {
        builder.append(TABLE_START)
        if (title.isNullOrBlank().not())
            // The title spans both columns, and it is left out when null or blank.
            builder.append(String.format(TABLE_HEAD_FORMAT,2,title))
        if (extraHeader.isNullOrBlank().not())
            builder.append(String.format(HEADER_EXTRA,2,extraHeader))
        nvPairs.forEach {
            addTwoCols(builder, it)
        }
        builder.append(TABLE_END)
    }

    private fun addTwoCols(builder : StringBuilder, nvPair : Pair<String, String>) =
        addTwoCols(builder, nvPair.first, nvPair.second)

    private fun addTwoCols(
        builder : StringBuilder,
        first : String,
        second : String,
        width : Int = 50
    ) {
        builder.append(TR_START)
        addTH(builder, first, width = width)
        addTD(builder, second, width = width, style = ALIGN_LEFT)
        builder.append(TR_END)
    }

    private fun addSingleCol(
        builder : StringBuilder,
        data : String,
        colspan : Int = 1
    ) {
        // Inside apply the receiver is the same builder, so the cell lands between TR_START and
        // TR_END.
        builder.append(TR_START).apply {
            addTD(builder, data, colspan, 100)
        }.append(TR_END)
    }

    private fun addTH(
        builder : StringBuilder,
        data : String,
        colSpan : Int = 1,
        width : Int? = null,
        style : String = "",
        rowSpan : Int = 1
    ) {
        val widthData = if(width != null)
            "width:${width}%;" else
                ""
        // Unlike addTD, rowspan is written only when it is greater than 1.
        builder.append("\t\t\t<th colspan=\"$colSpan\" ${if(rowSpan > 1) "rowspan=\"$rowSpan\"" else ""} style=\"$widthData $style\">$data</th>\n")
    }

    private fun addTD(
        builder : StringBuilder,
        data : String,
        colSpan : Int = 1,
        width : Int? = null,
        style : String = "",
        rowSpan : Int = 1
    ) {
        builder.append("\t\t\t<td colspan=\"$colSpan\" rowspan=\"$rowSpan\" style=\"${if(width != null) "width:${width}%;" else ""} $style\">$data</td>\n")
    }

    private fun addTDWithHeight(
        builder : StringBuilder,
        data : String,
        colSpan : Int = 1,
        width : Int? = null,
        height : Int,
        style : String = "",
        rowSpan : Int = 1
    ) {
        builder.append("\t\t\t<td colspan=\"$colSpan\" rowspan=\"$rowSpan\" height = \"$height\" style=\"${if(width != null) "width:${width}%;" else ""}\">$data</td>\n")
    }

    private fun addLogo(builder: StringBuilder, hideHeader : Boolean){

        if (!hideHeader){
            val strLogoFlag = "com.beldator.sa.execution.IsHeaderFooterInAllPDF"

        // A logo is drawn only when its text is non-blank and LogoFlag is 1; an unset LogoFlag
        // reads as 2, so no logo.
        if (!pref.getString("com.beldator.sa.survey.CustomerSummary","").isNullOrBlank() && pref.getInt("com.beldator.sa.survey.LogoFlag", 2) == 1 && pref.contains("com.beldator.sa.survey.CustomerSummary")) {
            val logoContent: String? = pref.getString("com.beldator.sa.survey.CustomerSummary","")
            var logoWidth: Int
            var logoHeight: Int
            val f_logoalignStyle: String
            // The stored value is a radio button id; any id other than the three known ones falls
            // back to "middle".
            val c_logoAlignValue = pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
            when (c_logoAlignValue) {
                R.id.rdoLogoLeft -> f_logoalignStyle = "left"
                R.id.rdoLogoCenter -> f_logoalignStyle = "middle"
                R.id.rdoLogoRight -> f_logoalignStyle = "right"
                else -> f_logoalignStyle = "middle"
            }
            Log.d("Align Style", f_logoalignStyle)
            val resize = pref.getBoolean("com.beldator.sa.survey.headerLogoResizeRequired",false)
            if(resize.not()) {
                // Without resizing, the logo is a fixed 900x100 and the bitmap is never decoded.
                logoWidth = 900
                logoHeight = 100
            }else{
                logoWidth = 0
                logoHeight = 75
                // The stored logo is base64 text embedded as-is in the data URI; it is decoded
                // only to measure it.
                val imageBytes = Base64.decode(logoContent)
                // Scale the width to a height of 75, capped at 450; a missing bitmap counts as 1x1
                try {
                    val bmp: Bitmap? = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    // Integer division, so a 300x100 logo gives ratio 3 and a 190x100 logo gives
                    // ratio 1; only ratios of 2 or more take the second branch.
                    val ratio = (bmp?.width ?: 1) / (bmp?.height ?: 1)
                    logoWidth = if(ratio < 2) {
                        // Keeps the aspect ratio at height 75: a 160x100 bitmap gives 75*160/100 =
                        // 120.
                        val width = logoHeight * (bmp?.width ?: 1)
                        val height = bmp?.height ?: 1
                        kotlin.math.min(width / height, 450)
                    }else{
                        val min = try {
                            // Integer divisor of the larger over the smaller of 75 and the bitmap
                            // height: a 600x200 bitmap gives 200/75 = 2 and a width of 300. A zero
                            // height throws and falls back to 1.
                            Math.max(logoHeight, bmp!!.height) / Math.min(logoHeight, bmp.height)
                        } catch (e: Exception) {
                            1
                        }
                        // Reached only with a decoded bitmap, because a null bitmap yields ratio
                        // 1.
                        kotlin.math.min(abs(bmp!!.width / min), 450)
                    }
                    try {
                        // The bitmap is used only for its size, so it is released once the width
                        // is known.
                        bmp?.recycle()
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                    // Any decode or sizing failure falls back to the 450 cap.
                    logoWidth = 450
                }
            }
            if (!resize) {
                // Full-width logos are always centred
                builder.append("<div class=\"headerlogo\">\n"
                        + "<div class=\"container\">"
                        + " <img height=\"" + logoHeight + "\" width=\"" + logoWidth + "\" "
                        + "align=\""
                        + "middle" + "\""
                        + "  src=\"data:image/png;base64," + logoContent + "\""
                        + " /></div>" + "\n"
                        + "</div>" + "\n")
            }
            else {
                if(pref.getBoolean(strLogoFlag,false))
                    builder.append( "<div class=\"headerlogo\">\n"
                            + "<div class=\"container\">"
                            + " <img height=\"" + logoHeight + "\" width=\"" + logoWidth + "\" "
                            + "align=\""
                            + f_logoalignStyle + "\""
                            + "  src=\"data:image/png;base64," + logoContent + "\""
                            + " /></div>" + "\n"
                            + "</div>" + "\n")
                else
                    builder.append("<div class=\"headerlogo\">\n" +
                            "<div class=\"container\"  >" +
                            " <img height=\"" + logoHeight + "\" width=\"" + logoWidth + "\" " +
                            "align=\"" +
                            f_logoalignStyle + "\"" + "  src=\"data:image/png;base64," + logoContent + "\"" +
                            " /></div>" + "\n" +
                            "</div>" + "\n")
            }

        }
        }


    }

    private fun addFooterLogo(builder: StringBuilder, hideFooter : Boolean){
        if (!hideFooter) {
        // Same gate as the header logo, but for the second logo key.
        if (!pref.getString("com.beldator.sa.survey.CustomerSummaryLogoTwo", "").isNullOrBlank() && pref.getInt("com.beldator.sa.survey.LogoFlag", 2) == 1 && pref.contains("com.beldator.sa.survey.CustomerSummaryLogoTwo")) {
            val logoContent: String? = pref.getString("com.beldator.sa.survey.CustomerSummaryLogoTwo","")
            var logoWidth: Int
            val logoHeight: Int
            var f_logoalignStyle: String = ""
            val c_logoAlignValue = pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignmentFooter", R.id.rdoLogoCenter2)
            when (c_logoAlignValue) {
                R.id.rdoLogoLeft2 -> f_logoalignStyle = "left"
                R.id.rdoLogoCenter2 -> f_logoalignStyle = "middle"
                R.id.rdoLogoRight2 -> f_logoalignStyle = "right"
                else -> f_logoalignStyle = "middle"
            }
            Log.d("Align Style", f_logoalignStyle)
            if(!pref.getBoolean("com.beldator.sa.survey.footerLogoResizeRequired",false)) {
                logoWidth = 900
                logoHeight = 100
            }else{
                logoWidth = 0
                logoHeight = 75
                val imageBytes = Base64.decode(logoContent)
                // Scale the width to a height of 75, capped at 450; a missing bitmap counts as 1x1
                try {
                    val bmp: Bitmap? = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    val ratio = (bmp?.width ?: 1) / (bmp?.height ?: 1)
                    // Same worked numbers as the header: 160x100 gives 120, 600x200 gives 300,
                    // capped at 450.
                    logoWidth = if(ratio < 2) {
                        val width = logoHeight * (bmp?.width ?: 1)
                        val height = bmp?.height ?: 1
                        min(width / height, 450)
                    }else{
                        val divisor = try {
                            max(logoHeight, bmp!!.height) / min(logoHeight, bmp.height)
                        } catch (e: Exception) {
                            1
                        }
                        min(abs(bmp!!.width / divisor), 450)
                    }
                    try {
                        bmp?.recycle()
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                    logoWidth = 450
                }
            }
            if(pref.getBoolean("com.beldator.sa.survey.footerLogoResizeRequired",false)){
                builder.append("<div class=\"footerlogo\">\n" +
                        "  <img height=\"" + logoHeight + "\" width=\"" + logoWidth + "\" " +
                        "align=\"" +
                        f_logoalignStyle + "\"" +
                        "  src=\"data:image/png;base64," + logoContent + "\"" +
                        " />\n" +
                        "  </div><br>\n")
            }
            else{
                // Full-width logos are always centred
                if(pref.getBoolean("com.beldator.sa.execution.IsHeaderFooterInAllPDF",false))
                    builder.append("<div class=\"footerlogo\">\n" +
                            "  <img height=\"" + logoHeight + "\" width=\"" + logoWidth + "\" " +
                            "align=\"" +
                            "middle" + "\"" +
                            "  src=\"data:image/png;base64," + logoContent + "\"" +
                            " />\n" +
                            "  </div><br>\n")
                else
                    builder.append("<div class=\"footerlogo\">\n" +
                        "  <img height=\"" + logoHeight + "\" width=\"" + logoWidth + "\" " +
                        "align=\"" +
                        "middle" + "\"" +
                        "  src=\"data:image/png;base64," + logoContent + "\"" +
                        " />\n" +
                        "  </div><br>\n")
            }

        }
        }
    }

    private fun getVolWt(packet : Packet) : String{
        // Type 5 packets use their stored volume and weight directly; others are multiplied by
        // quantity, so netVol 0.5 with quantity 4 gives 2.0.
        val finalVol = if(packet.packetType != 5)
            (packet.netVol * packet.quantity) else packet.netVol
        val finalWt = if(packet.packetType != 5)
            (packet.wt * packet.quantity) else packet.wt
        // A total volume of zero or less gives an empty string even when a weight is set.
        return if(finalVol > 0f){
            // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale.
            String.format(Locale.ENGLISH,
                "%3.2f %s / %3.2f %s",
                convertVolume(finalVol, packet.netVolUnit, defVolUnit), defVolUnitStr,
                convertWeight(finalWt, packet.wtUnit, defWtUnit), defWtUnitStr)
        }else
            ""
    }

    /**
     * 1 is "no" and 2 is "yes"; any other value, including null, becomes a non-breaking space
     * through the Any? overload.
     */
    private fun getRating(rating : Int?) : String{
        return when {
            rating == 1 -> getString(R.string.no)
            rating == 2 -> getString(R.string.yes)
            else -> getString(null)
        }
    }


    private fun getString(@StringRes resId: Int) = "${context.getString(resId)}"


    /**
     * Null or blank values become "&nbsp;" so the table cell is not empty.
     */
    private fun getString(data : Any?) = data?.toString().run {
        if(this.isNullOrBlank()) "&nbsp;" else this
    }

    /**
     * The range 0..a is inclusive, so a = 2 yields three "&nbsp;"; zero or a negative count yields
     * "".
     */
    fun getSpace(a: Int): String{
        var space : String = ""
        if(a == 0) return ""
        if (a >= 0) {
            (0..a).forEach { i ->
                space += "&nbsp;"
            }
        }
        return space
    }

    /**
     * A null condition gives ""; a null code or value prints as empty between the bold marker and
     * the dash.
     */
    fun getSymbol(packetCondition : PacketCondition?, startSpace : Int = 0, endSpace : Int = 0) : String{
        return packetCondition?.run {
            String.format("%s <b>%s</b> - %s %s",
                getSpace(startSpace),
                this.code ?: "",
                this.value ?: "",
                getSpace(endSpace))
        } ?: ""
    }

}
