/*
 * Builds one HTML page that summarises a survey, for viewing on screen or for PDF output, by
 * appending fixed markup and table fragments to a single StringBuilder. getHTMLSummary first
 * stores its four flags in fields and then calls the section builders in a fixed order. Each
 * builder reads the survey, the shared preferences and those flags, and appends either a complete
 * table or nothing. Every table is drawn by the low-level helpers addTHead, addSectionSeparator,
 * addTH and addTD, which insert their text unescaped, so values from survey data go through
 * getString(Any?) for HTML encoding first. Volumes and weights are converted into the default
 * units read from preferences before they are summed or printed.
 */
package com.beldator.sa.execution.html_utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.CustomerMapping
import com.beldator.sa.execution.db.Insurance
import com.beldator.sa.execution.db.Item
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.db.Survey
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.io.File
import java.util.Locale

/**
 * One instance serves one survey. The insurance list feeds the insurance table. The two colour
 * strings are copied into the header CSS while the instance is constructed, so using other colours
 * needs a new instance.
 */
class SurveyHtmlProvider(private val context: Context, private val survey: Survey,
                         private val inSuranceList: ArrayList<Insurance>?, headerBackground: String, fontColor: String) {

    /**
     * The cast throws ClassCastException unless the application object is a SurveyApp. That object
     * supplies the goods-type lookup used to choose sections and the logged-in user shown as
     * surveyor.
     */
    private val app = context.applicationContext as SurveyApp
    private val pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    /**
     * Read once, at construction. Every item, pet and total volume is converted into this unit,
     * and 3 is used when nothing is stored. A preference change made later does not reach an
     * instance that already exists.
     */
    private val defVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
    /**
     * Same as the volume unit, but for weight, with 14 used when nothing is stored.
     */
    private val defWtUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)

    /**
     * These labels are printed after each article's volume and weight in addItemSection. The
     * totals print through getVolumeInAllUnit and getWeightInAllUnit instead, which use their own
     * fixed labels.
     */
    private val defVolUnitStr = Utils.getVolUnitStr(context, defVolUnit)
    private val defWtUnitStr = Utils.getWtUnitStr(context, defWtUnit)

    /**
     * Used in the thead/tfoot CSS rule and in separator rows drawn with isHeader true, so table
     * titles, footers and transport separators share one colour scheme.
     */
    private val HEADER_BACKGROUND_COLOR = "background-color: $headerBackground; color: $fontColor;"
    private var isClient: Boolean = false
    private var isPdf: Boolean = false
    private var useAbsolutePath: Boolean = false
    private var includeVolume = true
    /**
     * The table border is 1px on devices below Lollipop and 0.5px from Lollipop on.
     */
    private val BORDER_WIDTH = if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) "1px" else "0.5px"

    /**
     * BORDER_WIDTH and HEADER_BACKGROUND_COLOR are interpolated here. Kotlin runs property
     * initialisers in declaration order, so those two must stay declared above this property, or
     * they would still be null at this point. The page opens with the table and gallery CSS, a
     * popup(images) script, the hidden gallery overlay and the opening of div.Body with the title
     * heading. The script fills the thumbnail strip and shows the first image; a click on the
     * overlay hides it again.
     */
    private val BODY_BEGIN = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "    <style type=\"text/css\">\n" +
            "        table {\n" +
            "            width: 100%;\n" +
            "            font-family: arial unicode ms, ARIALUNI;\n" +
            "        }\n" +
            "        table,td,th{\n" +
            "            border: $BORDER_WIDTH solid black;\n" +
            "            border-spacing: 0px;\n" +
            "            border-collapse: collapse;\n" +
            "        }\n" +
            "        thead, tfoot{\n" +
            "            $HEADER_BACKGROUND_COLOR\n" +
            "            padding: 10px;\n" +
            "            text-align: center;\n" +
            "        }\n" +
            "        tr td{\n" +
            "            padding: 5px;\n" +
            "            page-break-inside:avoid;\n" +
            "            page-break-after:auto;\n" +
            "        }\n" +
            "        th{\n" +
            "            padding: 5px;\n" +
            "            text-align: left;\n" +
            "            font-weight: bold;\n" +
            "        }\n" +
            "        .Body{\n" +
            "            width: 100%;\n" +
            "            font-family: arial unicode ms, ARIALUNI;\n" +
            "        }\n" +
            "  .gallery{\n" +
            "    background-color: rgba(0,0,0,0.8);\n" +
            "    position: fixed;\n" +
            "    top: 0; right: 0; bottom: 0; left: 0;\n" +
            "    z-index: 10;\n" +
            "    max-height:100%;\n" +
            "    max-width:100%;\n" +
            "  }\n" +
            "\n" +
            "  .thumbnails img {\n" +
            "  height: 80px;\n" +
            "  border: 2px solid #555;\n" +
            "  padding: 1px;\n" +
            "  margin: 10px 10px 0 0;\n" +
            "  }\n" +
            "\n" +
            "  .thumbnails img:hover {\n" +
            "  border: 2px solid #00ccff;\n" +
            "  cursor:pointer;\n" +
            "  }\n" +
            "  .gallery:before {\n" +
            "    content: '';\n" +
            "    display: inline-block;\n" +
            "    height: 100%;\n" +
            "    vertical-align: middle;\n" +
            "    margin-right: -0.25em; /* Adjusts for spacing */\n" +
            "\n" +
            "    /* For visualization\n" +
            "    background: #808080; width: 5px;\n" +
            "    */\n" +
            "  }\n" +
            "  .container{\n" +
            "    display: inline-block;\n" +
            "    vertical-align: middle;\n" +
            "    width: 99%;\n" +
            "    max-height:100%\n" +
            "     margin-left: auto;\n" +
            "     margin-right: auto;\n" +
            "  }\n" +
            "  .preview{\n" +
            "    width: 70%;\n" +
            "    padding: 0;\n" +
            "    margin-left: auto;\n" +
            "    margin-right:auto;\n" +
            "    background-color: #000;\n" +
            "    -moz-box-sizing: border-box;\n" +
            "    box-sizing: border-box;\n" +
            "    position: relative;\n" +
            "    height: 0;\n" +
            "    padding-top: 56.25%;\n" +
            "  }\n" +
            "  .preview img {\n" +
            "    position: absolute;\n" +
            "    left: 0;\n" +
            "    right: 0;\n" +
            "    top: 0;\n" +
            "    bottom: 0;\n" +
            "    display: block;\n" +
            "    max-width: 100%;\n" +
            "    max-height: 100%;\n" +
            "    margin: auto;\n" +
            "  }\n" +
            "  @media(max-width:800px){\n" +
            "    .thumbnails img {\n" +
            "      height: 50px;\n" +
            "      border: 1px solid #555;\n" +
            "      margin: 6px 6px 0 0;\n" +
            "    }\n" +
            "  }\n" +
            "  @media(max-width:480px){\n" +
            "    .thumbnails img {\n" +
            "      height: 30px;\n" +
            "      border: 1px solid #555;\n" +
            "      margin: 4px 4px 0 0;\n" +
            "    }\n" +
            "  }\n" +
            "  @media(orientation:landscape){\n" +
            "    .container{\n" +
            "      width:90%;\n" +
            "    }\n" +
            "    .thumbnails{\n" +
            "      position: fixed;\n" +
            "      top: 0;\n" +
            "      right:0;\n" +
            "      height: 100%;\n" +
            "    }\n" +
            "    .thumbnails img{\n" +
            "      clear: both;\n" +
            "      float: left;\n" +
            "    }\n" +
            "    .thumbnails:before {\n" +
            "      content: '';\n" +
            "      display: inline-block;\n" +
            "      height: 100%;\n" +
            "      vertical-align: middle;\n" +
            "      margin-right: -0.25em;\n" +
            "    }\n" +
            "    .centered {\n" +
            "      display: inline-block;\n" +
            "      vertical-align: middle;\n" +
            "      text-align:left;\n" +
            "    }\n" +
            "  }\n" +
            "    img.centered{\n" +
            "      margin-left: auto;\n" +
            "      margin-right: auto;\n" +
            "    }\n" +
            "    img.onleft{\n" +
            "      margin-left: 0;\n" +
            "      margin-right: auto;\n" +
            "    }\n" +
            "    img.onright{\n" +
            "      margin-left: auto;\n" +
            "      margin-right: 0;\n" +
            "    }\n" +
            "    </style>\n" +
            "  <script type=\"text/javascript\">\n" +
            "    function popup(images){\n" +
            "      var thumbnails = document.getElementById(\"thumbnails\");\n" +
            "      while(thumbnails.firstChild){\n" +
            "        thumbnails.removeChild(thumbnails.firstChild);\n" +
            "      }\n" +
            "      var len = images.length\n" +
            "      for (var i=0; i<len; ++i) {\n" +
            "          var img = document.createElement(\"img\");\n" +
            "          img.src = images[i];\n" +
            "          img.onclick = function(){changeImage(event);};\n" +
            "          thumbnails.appendChild(img);\n" +
            "      }\n" +
            "      document.getElementById(\"preview\").src=images[0];\n" +
            "      document.getElementById(\"gallery\").style.display=\"block\";\n" +
            "\n" +
            "    }\n" +
            "    function changeImage(event){\n" +
            "      document.getElementById(\"preview\").src = event.target.src;\n" +
            "    if (event.stopPropagation) {\n" +
            "      event.stopPropagation();\n" +
            "    }else {\n" +
            "      event.cancelBubble = true;\n" +
            "    }\n" +
            "    }\n" +
            "  </script>\n" +
            "\t<title><b>${getString(R.string.survey_summary)}</b></title>\n" +
            "</head>\n" +
            "<body>\n\n" +
            "\n" +
            "    <div class=\"gallery\" id=\"gallery\" align=\"center\" onclick=\"this.style.display='none';\" style=\"display:none;\" >\n" +
            "      <div class=\"container\">\n" +
            "        <div class=\"preview\" align=\"center\">\n" +
            "          <img id=\"preview\" name=\"preview\" src=\"img//2LHyDW\" alt=\"No Image Loaded\">\n" +
            "        </div>\n" +
            "        <div class=\"thumbnails\" >\n" +
            "          <div class=\"centered\" id=\"thumbnails\">\n" +
            "          </div>\n" +
            "        </div>\n" +
            "      </div>\n" +
            "    </div>\n\n" +
            "    <div class=\"Body\">\n" +
            "    <h2><center><b>${getString(R.string.survey_summary)}</b></center></h2>\n"

    /**
     * Closes div.Body, body and html, which BODY_BEGIN opened. getHTMLSummary appends it last,
     * after every section.
     */
    private val BODY_END = "    </div>\n" +
            "</body>\n" +
            "</html>\n"

    private val ALIGN_CENTER = "text-align: center;"

    private val TABLE_START = "\t<table style=\"width: 100%;\">\n"

    /**
     * Template for String.format, where %d becomes the colspan and %s the cell text. addTwoCols
     * uses it for its optional extra header row.
     */
    private val HEADER_EXTRA = "\t\t<tr>\n\t\t\t<th colspan=\"%d\" style=\"$ALIGN_CENTER\">%s</th>\n\t\t</tr>\n"
    private val TR_START = "\t\t<tr>\n"
    private val TR_END = "\t\t</tr>\n"
    private val TFOOT_START = "\t\t<tfoot>\n"
    private val TFOOT_END = "\t\t</tfoot>\n"

    /**
     * Each table ends with a line break, so consecutive tables do not touch.
     */
    private val TABLE_END = "\t</table>\n    <br>\n"

    /**
     * The flags are written into shared fields before building starts. Two calls running at once
     * on one instance would therefore see each other's settings, and a later call replaces the
     * earlier flags. The result is a complete HTML document as a String.
     */
    fun getHTMLSummary(isClient: Boolean, includeVolume: Boolean, useAbsolutePath: Boolean, isPdf: Boolean): String {
        this.isClient = isClient
        this.includeVolume = includeVolume
        this.useAbsolutePath = useAbsolutePath
        this.isPdf = isPdf

        // Sections appear in the order of the calls below. A builder that finds no data appends
        // nothing, so the page contains only sections with content.
        val summary = StringBuilder(BODY_BEGIN)
        addLogo(summary)
        addShipperDetails(summary)
        addSurveyDetails(summary)
        addMoveDetails(summary)
        addStorageDetails(summary)
        addAddressDetails(summary)
        // The goods type is mapped to its remote key. Key 4 shows only vehicles, key 5 only pets,
        // and any other key shows items followed by vehicles and pets. The !! on enquiry and
        // goods_type throws NullPointerException when either is missing, which aborts the whole
        // summary.
        when(app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(survey.enquiry!!.goods_type!!)){
            4 -> addVehicleDetails(summary)
            5 -> addPetDetails(summary)
            else -> {
                addItemDetails(summary)
                addVehicleDetails(summary)
                addPetDetails(summary)
            }
        }
        addAdditionalService(summary)
        // Customer remarks are shown to both audiences. Surveyor input appears only when isClient
        // is false. Both go through getString(Any?), so they arrive HTML-encoded.
        if(!survey.customer_remarks.isNullOrBlank())
            addSingleCol(summary,getString(R.string.customer_remarks),getString(survey.customer_remarks))
        if(!isClient && !survey.surveyor_feedback.isNullOrBlank())
            addSingleCol(summary,getString(R.string.surveyor_input),getString(survey.surveyor_feedback))
        // Projections are considered only for the staff copy, and only when the stored application
        // mode is 0 or was never stored.
        if(!isClient && pref.getInt("com.beldator.sa.survey.ApplicationMode", 0) == 0){
            addProjections(summary)
        }
        addSignature(summary)
        addSurveyorDetails(summary)
        summary.append(BODY_END)
        return summary.toString()
    }

    /**
     * The party block is chosen by checking ids in order: agent, then corporation, then customer,
     * where -1 means absent. The first one present draws its rows and chains to the others itself,
     * so each linked party appears once. When none is set, the table holds only its title.
     */
    private fun addShipperDetails(summary: StringBuilder) {

        // Throws NullPointerException when the survey has no customer mapping.
        val cmpList = survey.customerMapping!!
        summary.append(TABLE_START)
        addTHead(summary, 4, getString(R.string.client_details))
        if (cmpList.agentId != -1L)  addAgentInfo(summary, cmpList)
        else if (cmpList.corporationId != -1L)  addCorporateInfo(summary, cmpList)
        else if(cmpList.customerId != -1L) addIndividualInfo(summary, cmpList)
        summary.append(TABLE_END)
    }

    /**
     * The name row is labelled shipper name only when the agent is the sole party. Otherwise it
     * uses the plain name label, because a corporate or individual block follows in the same
     * table. For example, with agent and customer ids set, the label is name and the customer's
     * contact rows come after the agent's.
     */
    private fun addAgentInfo(summary: StringBuilder,cmpList: CustomerMapping) {
        summary.append(TR_START)
        //Name
        addTD(summary, getString(if(cmpList.corporationId == -1L && cmpList.customerId==-1L)
            R.string.shipper_name else R.string.name), width = 25)
        // The agent's encoded name is followed by a localised agent tag. Colspan 3 at width 75,
        // next to the label cell at 25, fills the four-column table.
        addTD(summary, "${getString(cmpList.agent!!.name)} (${getString(R.string.agent)})",
            colspan = 3, width = 75)
        summary.append(TR_END)

        summary.append(TR_START)
        //Contact Person
        addTD(summary, getString(R.string.contact), width = 25)
        addTD(summary, "${Utils.getSalutationStr(context, cmpList.agent!!.salutation)} " +
                "${getString(cmpList.agent!!.contactPerson)}", colspan = 3, width = 75)
        summary.append(TR_END)

        // Email and mobile share one row of four cells at 25% each.
        summary.append(TR_START)
        //Email
        addTD(summary, getString(R.string.email), width = 25)
        addTD(summary, getString(cmpList.agent!!.email), width = 25)
        //Mobile
        addTD(summary, getString(R.string.mobile), width = 25)
        addTD(summary, getString(cmpList.agent!!.mobileNumber), width = 25)

        summary.append(TR_END)

        summary.append(TR_START)
        //Address
        addTD(summary, getString(R.string.address), width = 25)
        // Throws when the agent or its address is null.
        addTD(summary, getString(cmpList.agent!!.address!!.address), colspan = 3, width = 75)
        summary.append(TR_END)

        // Chains to a second block, and a corporation takes precedence over an individual
        // customer. The corporate block then adds the customer rows itself when a customer is also
        // linked, so all three parties can appear.
        if(cmpList.agentId != -1L && cmpList.corporationId!=-1L)  addCorporateInfo(summary, cmpList)
        else if(cmpList.agentId != -1L && cmpList.customerId!=-1L) addIndividualInfo(summary, cmpList)
    }

    /**
     * Draws the same four rows as the agent block, but for the corporation. The label is shipper
     * name unless an individual customer is also linked.
     */
    private fun addCorporateInfo(summary: StringBuilder,cmpList: CustomerMapping) {
        summary.append(TR_START)
        //Name
        addTD(summary, getString(if(cmpList.customerId==-1L) R.string.shipper_name else R.string.name),
            width = 25)
        addTD(summary, "${getString(cmpList.corporate!!.name)} " +
                "(${getString(R.string.corporate)})", colspan = 3, width = 75)
        summary.append(TR_END)

        summary.append(TR_START)
        //Contact Person
        addTD(summary, getString(R.string.contact), width = 25)
        addTD(summary, "${Utils.getSalutationStr(context, cmpList.corporate!!.salutation)} " +
                "${getString(cmpList.corporate!!.contactPerson)}", colspan = 3, width = 75)
        summary.append(TR_END)

        summary.append(TR_START)
        //Email
        addTD(summary, getString(R.string.email), width = 25)
        addTD(summary, getString(cmpList.corporate!!.email), width = 25)
        //Mobile
        addTD(summary, getString(R.string.mobile), width = 25)
        addTD(summary, getString(cmpList.corporate!!.mobileNumber), width = 25)
        summary.append(TR_END)

        summary.append(TR_START)
        //Address
        addTD(summary, getString(R.string.address), width = 25)
        addTD(summary, getString(cmpList.corporate!!.address!!.address), colspan = 3, width = 75)
        summary.append(TR_END)
        // The customer's contact rows follow only when both the corporation id and the customer id
        // are set.
        if(cmpList.corporationId != -1L && cmpList.customerId!=-1L)  addIndividualInfo(summary, cmpList)
    }

    /**
     * No name row is drawn for an individual customer. Only an email/mobile row and an address row
     * are appended, below whatever rows the same table already holds.
     */
    private fun addIndividualInfo(summary: StringBuilder,cmpList: CustomerMapping) {
        summary.append(TR_START)
        //Email
        addTD(summary, getString(R.string.email), width = 25)
        addTD(summary, getString(cmpList.customer!!.email), width = 25)
        //Mobile
        addTD(summary, getString(R.string.mobile), width = 25)
        addTD(summary, getString(cmpList.customer!!.mobileNumber), width = 25)
        summary.append(TR_END)

        summary.append(TR_START)
        //Address
        addTD(summary, getString(R.string.address), width = 25)
        addTD(summary, getString(cmpList.customer!!.address!!.address), colspan = 3, width = 75)
        summary.append(TR_END)
    }

    /**
     * Five pairs are laid out by addFourCols as two full rows and one half row: service with goods
     * type, survey date with start time, and end time alone.
     */
    private fun addSurveyDetails(summary: StringBuilder) {
        val nvPairs = ArrayList<Pair<String, String>>()
        pref.getInt("com.beldator.sa.survey.ApplicationMode", -1)
        nvPairs.add(Pair(getString(R.string.service),Utils.getServiceStr(context, survey.enquiry!!.service_type)))
        nvPairs.add(Pair(getString(R.string.goods_type),getString(survey.enquiry!!.goods_type)))

        nvPairs.add(Pair(getString(R.string.survey_date),Utils.getLocalizedDate(survey.survey_scheduled_date)))
        nvPairs.add(Pair(getString(R.string.survey_time),getString(survey.survey_scheduled_time)))
        nvPairs.add(Pair(getString(R.string.survey_end_time),getString(survey.survey_end_time)))
        addFourCols(summary,nvPairs,getString(R.string.survey_details))
    }

    /**
     * The table is skipped when all six date fields are blank. Otherwise every field selected for
     * the service type gets a cell, even when its own date is blank. With service_type 11 (pot),
     * packing, loading and arrival dates remain. With service_type 7 (pod), only loading and
     * arrival remain.
     */
    private fun addMoveDetails(summary: StringBuilder) {
        val nvPairs = ArrayList<Pair<String, String>>()
        // The local name survey shadows the property and holds the enquiry, which may be null. All
        // accesses use ?., so a missing enquiry yields six nulls, and the all-blank check below
        // then returns.
        val survey = survey.enquiry
        val pod = survey?.service_type == 7
        val pot = survey?.service_type == 11
        if(listOf(survey?.packing_date,survey?.loading_date, survey?.move_date, survey?.arrival_date,
                        survey?.packingDateTo,survey?.estDelideryDate).all { it.isNullOrBlank() })
            return
        if(!pod) nvPairs.add(Pair(getString(R.string.packing_date),Utils.getLocalizedDate(survey?.packing_date)))
        if(!pot && !pod) nvPairs.add(Pair(getString(R.string.packing_date_to),
                Utils.getLocalizedDate(survey?.packingDateTo)))
        nvPairs.add(Pair(getString(R.string.loading_date),Utils.getLocalizedDate(survey?.loading_date)))
        if(!pot && !pod) nvPairs.add(Pair(getString(R.string.move_date),Utils.getLocalizedDate(survey?.move_date)))
        nvPairs.add(Pair(getString(R.string.arrival_date),Utils.getLocalizedDate(survey?.arrival_date)))
        if(!pot && !pod) nvPairs.add(Pair(getString(R.string.est_delivery_date),
                Utils.getLocalizedDate(survey?.estDelideryDate)))
        addFourCols(summary,nvPairs,getString(R.string.move_details))
    }

    private fun addStorageDetails(summary: StringBuilder) {
        val nvPairs = ArrayList<Pair<String, String>>()
        // Throws when the enquiry is null. The table is shown when a start date exists or the
        // duration is positive, and both pairs are written in either case.
        val survey = survey.enquiry!!
        if(survey.storage_start_date.isNullOrBlank() && survey.storage_duration<=0) return
        nvPairs.add(Pair(getString(R.string.start_date),
            Utils.getLocalizedDate(survey.storage_start_date)))
        // The duration is turned into text first, so getString(Any?) encodes it. An Int argument
        // would instead select the resource overload and be looked up as a resource id.
        nvPairs.add(Pair(getString(R.string.duration),
            getString(survey.storage_duration.toString())))
        addFourCols(summary,nvPairs,getString(R.string.storage_details))
    }

    /**
     * For each field the pairs alternate origin then destination. addFourColsSection therefore
     * puts origin on the left and destination on the right of each row, under the
     * origin/destination header row. For service types 7 and 11, only origin pairs are added, and
     * they go into a two-column table. Null addresses or fields show as &nbsp;.
     */
    private fun addAddressDetails(summary: StringBuilder) {
        val origin = survey.enquiry?.origin_address
        val dest = survey.enquiry?.dest_address
        val isPod = survey.enquiry?.service_type == 7 || survey.enquiry?.service_type == 11
        val nvPairs = ArrayList<Pair<String, String>>()
        nvPairs.add(Pair(getString(R.string.address),getString(origin?.address)))
        if(!isPod) nvPairs.add(Pair(getString(R.string.address),getString(dest?.address)))
        nvPairs.add(Pair(getString(R.string.city),getString(origin?.city)))
        if(!isPod) nvPairs.add(Pair(getString(R.string.city),getString(dest?.city)))
        nvPairs.add(Pair(getString(R.string.country),getString(origin?.country)))
        if(!isPod) nvPairs.add(Pair(getString(R.string.country),getString(dest?.country)))
        nvPairs.add(Pair(getString(R.string.state),getString(origin?.state)))
        if(!isPod) nvPairs.add(Pair(getString(R.string.state),getString(dest?.state)))
        nvPairs.add(Pair(getString(R.string.zip),getString(origin?.zip)))
        if(!isPod) nvPairs.add(Pair(getString(R.string.zip),getString(dest?.zip)))
        // The origin port uses the pod label and the destination port uses the poe label.
        nvPairs.add(Pair(getString(R.string.pod),getString(origin?.poe)))
        if(!isPod) nvPairs.add(Pair(getString(R.string.poe),getString(dest?.poe)))

        if(!isPod) addFourCols(summary, nvPairs, getString(R.string.address_details),
            Pair(getString(R.string.origin), getString(R.string.destination)))
        else addTwoCols(summary, nvPairs, getString(R.string.address_details))
    }

    @SuppressLint("DefaultLocale")
    private fun addItemDetailss(summary: StringBuilder) {
        if(survey.items == null || survey.items!!.isEmpty()) return
        val volumeTypeDetails = LinkedHashMap<Int, LinkedHashMap<String,VolumeDetails>>()

        var totalQty = 0

        var insurableItem: LinkedHashMap<Int, ArrayList<Item>>? = null

        for (item in survey.items!!) {
            val volume = item.quantity * convertVolume(item.volume , item.vol_unit, defVolUnit)
            val weight =  item.quantity * convertWeight(item.weight , item.wt_unit, defWtUnit)

            if(item.isNotMoving == 1) {
                if(insurableItem == null) insurableItem = LinkedHashMap()
                addItemInMap(insurableItem, item.transport_mode, item)
            } else {
                addVolumeDetailsInMap(volumeTypeDetails,item,volume,weight)
                totalQty += item.quantity
            }
        }

        if(totalQty > 0) addItemInsurance(summary)
    }

    @SuppressLint("DefaultLocale")
    private fun addItemDetailsss(summary: StringBuilder) {
        if(survey.items == null || survey.items!!.isEmpty()) return
        val volumeTypeDetails = LinkedHashMap<Int, LinkedHashMap<String,VolumeDetails>>()

        var totalVolume = 0.0
        var totalWeight = 0.0
        var totalQty = 0

        var insurableItems: LinkedHashMap<Int, LinkedHashMap<String,ArrayList<Item>>>? = null

        for (item in survey.items!!) {
            val volume = item.quantity * convertVolume(item.volume , item.vol_unit, defVolUnit)
            val weight =  item.quantity * convertWeight(item.weight , item.wt_unit, defWtUnit)
            if(item.isNotMoving == 1) {
                continue
            } else {
                addVolumeDetailsInMap(volumeTypeDetails,item,volume,weight)
                totalQty += item.quantity
                totalVolume += volume
                totalWeight += weight

                if(insurableItems==null) insurableItems = LinkedHashMap()
                addItemInMaps(insurableItems, item.room_type ?: "", item)
            }
        }

        if(totalQty>0) addItemInsurance(summary)
        addItemSummary(summary, volumeTypeDetails, getString(R.string.surveyed_articles))
        addItemTableDoubleSection(summary, insurableItems!!,
            getString(R.string.surveyed_articles), totalQty, totalVolume, totalWeight)

    }

    /**
     * Splits items by isNotMoving == 1 into not-moving and moving groups. Each group keeps
     * quantity, volume and weight totals, plus a map from transport mode to items in first-seen
     * order. Output order is: the moving table, the moving summary, the insurance table when any
     * moving quantity exists, then the not-moving table.
     */
    private fun addItemDetails(summary: StringBuilder) {
        if (survey.items == null || survey.items!!.isEmpty()) return
        val volumeTypeDetails = LinkedHashMap<Int, LinkedHashMap<String, VolumeDetails>>()

        var notMovingQty = 0
        var notMovingVolume = 0.0
        var notMovingWeight = 0.0
        var notMovingArticle: LinkedHashMap<Int, ArrayList<Item>>? = null

        var movingQty = 0
        var movingVolume = 0.0
        var movingWeight = 0.0
        var movingArticle: LinkedHashMap<Int, ArrayList<Item>>? = null

        for (item in survey.items!!) {
            // The per-unit volume is converted into the default unit and then multiplied by
            // quantity, so three pieces of 2.0 give 6.0. Weight works the same way.
            val volume = item.quantity * convertVolume(item.volume , item.vol_unit, defVolUnit)
            val weight =  item.quantity * convertWeight(item.weight , item.wt_unit, defWtUnit)

            if (item.isNotMoving == 1) {
                if (notMovingArticle == null) notMovingArticle = LinkedHashMap()
                // Not-moving items are grouped by transport mode like moving ones, but they count
                // only toward their own table footer.
                addItemInMap(notMovingArticle, item.transport_mode, item)
                notMovingQty += item.quantity
                notMovingVolume += volume
                notMovingWeight += weight
            } else {

                if (movingArticle == null) movingArticle = LinkedHashMap()
                addItemInMap(movingArticle, item.transport_mode, item)
                // Only moving items feed the transport/packing summary, so its grand total leaves
                // out not-moving articles.
                addVolumeDetailsInMap(volumeTypeDetails, item, volume, weight)
                movingQty += item.quantity
                movingVolume += volume
                movingWeight += weight
            }
        }

        if (movingArticle != null && movingArticle.isNotEmpty()) {
            addItemTableSingleSection(summary, movingArticle, getString(R.string.surveyed_articles),
                movingQty, movingVolume, movingWeight)
        }
        addItemSummary(summary, volumeTypeDetails, getString(R.string.moving_article_summary))
        // The insurance table depends only on whether any moving quantity exists. Which rows it
        // shows is decided by the insurance list itself.
        if (movingQty > 0) addItemInsurance(summary)
        if (notMovingArticle != null && notMovingArticle.isNotEmpty()) {
            addItemTableSingleSection(summary, notMovingArticle, getString(R.string.not_moving_article),
                notMovingQty, notMovingVolume, notMovingWeight)
        }
    }

    /**
     * Draws one table: a title, the column header row from getItemHeader, then for each transport
     * mode a coloured separator row followed by its items, then a totals footer. Serial numbers
     * run on across modes, so modes with 3 and 2 items are numbered 1–3 and then 4–5.
     */
    private fun addItemTableSingleSection(summary: StringBuilder, sortedItemMap: LinkedHashMap<Int, ArrayList<Item>>,
                                          tHead: String, qty: Int, vol: Double, wt: Double) {
        //SURVEY ITEM TABLE
        val (totalCol, defCol, row) = getItemHeader()

        summary.append(TABLE_START)
        addTHead(summary, totalCol, tHead)
        summary.append(row)
        var slNo = 1
        // Entries are visited in map insertion order, so modes appear in the order their first
        // item appears in survey.items.
        sortedItemMap.onEach { (transportMode, itemList) ->
            val transport = Utils.getTransportModeStr(context, transportMode)
            addSectionSeparator(summary, totalCol, transport)
            addItemSection(summary, null, slNo, itemList, false, totalCol, defCol)
            slNo += itemList.size
        }
        addItemFooter(summary, totalCol, qty, vol, wt)
        summary.append(TABLE_END)
    }

    private fun addItemTableDoubleSection(summary: StringBuilder, sortedItemMap: LinkedHashMap<Int, LinkedHashMap<String,ArrayList<Item>>>,
                                          thead: String, qty: Int, vol: Double, wt: Double) {
        //SURVEY ITEM TABLE
        var slNo = 1
        summary.append(TABLE_START)
        val (totalCol, defCol, row) = getItemHeader()
        addTHead(summary, totalCol, thead)
        summary.append(row)

        sortedItemMap.onEach { (transportMode, roomMap) ->
            val transport = Utils.getTransportModeStr(context, transportMode)
            addSectionSeparator(summary, totalCol, transport)
            roomMap.keys.toMutableList().onEach { room ->
                val itemList = roomMap[room]!!
                addItemSection(summary, room, slNo, itemList, true, totalCol, defCol)
                slNo += itemList.size
            }
        }

        addItemFooter(summary, totalCol, qty, vol, wt)
        summary.append(TABLE_END)
    }

    private fun addItemTable(summary: StringBuilder, itemList: ArrayList<Item>, thead: String,
                             qty: Int, vol: Double, wt: Double) {
        val (totalCol, defCol, row) = getItemHeader()
        summary.append(TABLE_START)
        addTHead(summary, totalCol, thead)
        summary.append(row)
        addItemSection(summary, null, 1, itemList, false, totalCol, defCol)
        addItemFooter(summary, totalCol, qty, vol, wt)
        summary.append(TABLE_END)
    }

    /**
     * Accumulates first per transport mode and then per packing type, with a null packing type
     * grouped under the empty string. The first item of a new combination creates a VolumeDetails,
     * and later items add to it in place. For example, quantity 2 at 4.0 and quantity 1 at 1.5
     * under the same mode and packing give quantity 3 and volume 5.5.
     */
    @SuppressLint("DefaultLocale")
    private fun addVolumeDetailsInMap(volumeTypeDetails: LinkedHashMap<Int,LinkedHashMap<String,VolumeDetails>>,
                                      item: Item, volume: Double, weight: Double) {
        if(volumeTypeDetails.containsKey(item.transport_mode)){
            val packingMap =  volumeTypeDetails[item.transport_mode]!!
            if(packingMap.containsKey(item.packing_type ?: "")){
                val pDetails = packingMap[item.packing_type ?: ""]!!
                pDetails.quantity += item.quantity
                pDetails.volume += volume
                pDetails.weight += weight
            } else{
                packingMap[item.packing_type ?: ""] = VolumeDetails(item.quantity, volume, weight)
            }
        } else {
            val packingMap = LinkedHashMap<String,VolumeDetails>()
            packingMap[item.packing_type ?: ""] = VolumeDetails(item.quantity, volume, weight)
            volumeTypeDetails[item.transport_mode] = packingMap
        }
    }

    /**
     * Appends the item to the list under key and creates the list on first use. LinkedHashMap
     * keeps keys in first-insertion order, which fixes the order of sections in the item tables.
     */
    @SuppressLint("DefaultLocale")
    private fun addItemInMap(insurableArticles: LinkedHashMap<Int,ArrayList<Item>>, key:Int, item: Item) {
        if(insurableArticles.containsKey(key)) {
            val itemList =  insurableArticles[key]
            itemList?.add(item)
        } else {
            val itemList = ArrayList<Item>()
            itemList.add(item)
            insurableArticles[key] = itemList
        }
    }

    /**
     * String-keyed twin of the method above, with the same append-or-create behaviour.
     */
    @SuppressLint("DefaultLocale")
    private fun addItemInMap(insurableArticles: LinkedHashMap<String,ArrayList<Item>>, key:String, item: Item) {
        if (insurableArticles.containsKey(key)) {
            val itemList = insurableArticles[key]
            itemList?.add(item)
        } else {
            val itemList = ArrayList<Item>()
            itemList.add(item)
            insurableArticles[key] = itemList
        }
    }

    @SuppressLint("DefaultLocale")
    private fun addItemInMaps(insurableArticles: LinkedHashMap<Int, LinkedHashMap<String,ArrayList<Item>>>, key:String, item: Item) {
        if(insurableArticles.containsKey(item.transport_mode)) {
            val itemRoomMap =  insurableArticles[item.transport_mode]!!
            addItemInMap(itemRoomMap, key, item)
        } else {
            val itemRoomMap = LinkedHashMap<String,ArrayList<Item>>()
            val itemList = ArrayList<Item>()
            itemList.add(item)
            itemRoomMap[key] = itemList
            insurableArticles[item.transport_mode] = itemRoomMap
        }
    }

    /**
     * Returns three values: the total colspan, the width of each three-span column, and the header
     * row HTML. The columns are # (span 1), article (3), remarks (3, staff copy only), quantity
     * (2), and volume and weight (3 each) unless a client copy hides volume. Callers must build
     * their rows and footer with the same flags, so the cells line up under these headers.
     */
    private fun getItemHeader(): Triple<Int, Int, String> {
        val row = StringBuilder()

        // 99 is a placeholder width, replaced by the computed column width below
        var totalCol = 0
        addTH(row, "#", width = 5); totalCol += 1
        addTH(row, getString(R.string.article), 3, 99); totalCol += 3
        if (!isClient) {
            addTH(row, getString(R.string.remarks), 3, 99)
            totalCol += 3
        }

        addTH(row, getString(R.string.quantity), 2, 8); totalCol += 2
        if (!isClient || includeVolume) {
            addTH(row, getString(R.string.volume), 3, 99); totalCol += 3
            addTH(row, getString(R.string.weight), 3, 99); totalCol += 3
        }

        // Subtracting 3 removes the # and quantity spans, which leaves the count of three-span
        // columns, and 87% is shared among them by integer division. Staff copy: 15 → 87/4 = 21.
        // Client copy with volume: 12 → 87/3 = 29. Client copy without volume: 6 → 87/1 = 87.
        val defCol = 87 / ((totalCol - 3) / 3)
        val rowStr = row.toString().replace("99", defCol.toString())
        return Triple(totalCol, defCol, rowStr)
    }

    /**
     * When haveSeparator is true, a sub-header row comes first. It shows the group's total
     * quantity and, when volume is shown, its volume and weight in both unit pairs, prefixed by
     * the encoded group name when one is given. After that, one row per article is written,
     * numbered upward from index.
     */
    @SuppressLint("DefaultLocale")
    private fun addItemSection(summary: StringBuilder, sortedBy: String?, index: Int, itemList: ArrayList<Item>,
                               haveSeparator: Boolean, totalCol: Int, colWidth: Int){
        //Section separator between room type
        if(haveSeparator) {
            var volume = 0.0
            var weight = 0.0
            var qty = 0
            itemList.onEach{
                qty += it.quantity
                volume += (it.quantity * convertVolume(it.volume, it.vol_unit, defVolUnit))
                weight += (it.quantity * convertWeight(it.weight, it.wt_unit, defWtUnit))
            }
            var header = if(sortedBy.isNullOrEmpty()) "${getString(R.string.article)} : $qty"
            else "${TextUtils.htmlEncode(sortedBy)}, ${getString(R.string.article)} : $qty"
            if(!isClient || includeVolume)
                header += ",  ${getString(R.string.volume)}: ${getVolumeInAllUnit(volume)}" +
                        ",  ${getString(R.string.weight)}: ${getWeightInAllUnit(weight)}"
            addSectionSeparator(summary,totalCol, header, false)
        }

        var slno = index
        for (article in itemList) {
            // Recomputed per article, so each row shows the article's total volume and weight, not
            // the per-unit values.
            val articleVolume = article.quantity * convertVolume(article.volume, article.vol_unit, defVolUnit)
            val articleWeight = article.quantity * convertWeight(article.weight, article.wt_unit, defWtUnit)
            summary.append(TR_START)
            //Serial number
            addTD(summary, "${slno++}", width = 5)
            //Article Name
            addTD(summary, getString(article.name), colspan = 3, width = colWidth)
            //Remarks
            if (!isClient) addTD(summary, getString(article.remarks), colspan = 3, width = colWidth)
            //Article Quantity
            addTD(summary, article.quantity.toString(), colspan = 2, width = 8)
            //Article Volume and Weight
            if(!isClient || includeVolume) {
                // Dimensions are shown only when length, breadth and height are all positive. They
                // print as stored, with the lbh_unit label and no conversion.
                val lbhStr = if (article.length > 0 && article.breadth > 0 && article.height > 0)
                    "(L:${article.length}, B:${article.breadth}, H:${article.height} " +
                            "${Utils.getLengthUnitStr(context, article.lbh_unit)}) " else ""

                // Locale.ENGLISH keeps a dot as the decimal separator on every device locale.
                // %3.2f gives two decimals with a minimum width of 3, so 6.0 prints as 6.00.
                val vol = String.format(Locale.ENGLISH, "%3.2f %s", articleVolume, defVolUnitStr)
                addTD(summary, lbhStr + vol, colspan = 3, width = colWidth)

                val wt = String.format(Locale.ENGLISH, "%3.2f %s", articleWeight, defWtUnitStr)
                addTD(summary, wt, colspan = 3, width = colWidth)
            }
            summary.append(TR_END)
        }
    }

    /**
     * The total label spans every column left of quantity. With volume shown, totalCol-8 leaves
     * 2+3+3 for quantity, volume and weight: the staff copy gets 15-8 = 7 and a client copy with
     * volume gets 12-8 = 4. Without volume, totalCol-2 gives 6-2 = 4, followed by the two-span
     * quantity.
     */
    private fun addItemFooter(summary: StringBuilder, totalCol: Int, qty: Int, totalVolume: Double, totalWeight: Double) {
        summary.append(TFOOT_START)
        addTH(summary, getString(R.string.total), if(isClient && !includeVolume) totalCol-2 else totalCol-8)
        addTH(summary, qty.toString(), 2)
        if (!isClient || includeVolume) {
            addTH(summary, getVolumeInAllUnit(totalVolume), 3)
            addTH(summary, getWeightInAllUnit(totalWeight), 3)
        }
        summary.append(TFOOT_END)
    }

    /**
     * Five-column table with one row per transport/packing pair. A per-mode subtotal row is added
     * only when more than one transport mode exists. The footer's grand-total label spans 2
     * columns, followed by quantity, volume and weight, for 5 columns in all. Nothing is written
     * for an empty map.
     */
    private fun addItemSummary(summary: StringBuilder, transPackingMap: LinkedHashMap<Int,
            LinkedHashMap<String, VolumeDetails>>, header: String) {
        if(transPackingMap.isEmpty()) return
        summary.append(TABLE_START)
        addTHead(summary, 5, header)
        summary.append(TR_START)
        addTH(summary, getString(R.string.transport), width = 20)
        addTH(summary, getString(R.string.packing), width = 20)
        addTH(summary, getString(R.string.quantity), width = 10)
        addTH(summary, getString(R.string.volume), width = 25)
        addTH(summary, getString(R.string.weight), width = 25)
        summary.append(TR_END)
        var totalVol = 0.0
        var totalWt = 0.0
        var totalQty = 0
        transPackingMap.forEach { (transportMode, packingMap) ->
            var vol = 0.0
            var wt = 0.0
            var transportIndex = 0
            var articleQty = 0
            packingMap.forEach { (packingType, details) ->
                val (qty, v, w) = details
                articleQty += qty
                vol += v
                wt += w
                summary.append(TR_START)
                // Only the first row of a mode writes the transport cell, with rowspan equal to
                // the number of packing types. The following rows carry four cells, and the
                // spanning cell fills their first column.
                if (transportIndex == 0) {
                    val transportStr = Utils.getTransportModeStr(context, transportMode)
                    addTD(summary, transportStr, width = 20, rowSpan = packingMap.size)
                }
                addTD(summary, getString(packingType), width = 20)
                addTD(summary, qty.toString(), width = 10)
                addTD(summary, getVolumeInAllUnit(v), width = 25)
                addTD(summary, getWeightInAllUnit(w), width = 25)
                summary.append(TR_END)
                transportIndex++
            }
            if(transPackingMap.size>1)
                addSectionSeparator(summary,5, "${getString(R.string.qty)} $articleQty, " +
                        "${getString(R.string.volume)}: ${getVolumeInAllUnit(vol)}, " +
                        "${getString(R.string.weight)}: ${getWeightInAllUnit(wt)}", false)
            totalQty += articleQty
            totalVol += vol
            totalWt += wt
        }
        summary.append(TFOOT_START)
        addTH(summary, getString(R.string.grand_total), 2)
        // The quantity is turned into a String first, so the encoding overload is used and not the
        // resource lookup.
        addTH(summary, getString(totalQty.toString()))
        addTH(summary, getVolumeInAllUnit(totalVol), width = 25)
        addTH(summary, getWeightInAllUnit(totalWt), width = 25)
        summary.append(TFOOT_END)
        summary.append(TABLE_END)
    }

    /**
     * Nothing is written when the list is null or empty. The table opens lazily at the first entry
     * with a positive declared value or percent, so entries with both at zero are skipped, and a
     * list holding only such entries writes no table.
     */
    private fun addItemInsurance(summary: StringBuilder) {
        if(inSuranceList.isNullOrEmpty()) return
        var table = false
        inSuranceList.forEach { insurance ->
            if(insurance.declared > 0 || insurance.percent > 0) {
                if (!table) {
                    summary.append(TABLE_START)
                    addTHead(summary, 4, getString(R.string.inurance_articles))
                    summary.append(TR_START)
                    addTH(summary, getString(R.string.transport), width = 25)
                    addTH(summary, getString(R.string.declared), width = 25)
                    addTH(summary, getString(R.string.percent), width = 25)
                    addTH(summary, getString(R.string.amount), width = 25)
                    summary.append(TR_END)
                    table = true
                }
                summary.append(TR_START)

                val transport = Utils.getTransportModeStr(context, insurance.transportType)
                addTD(summary, transport)
                addTD(summary, "${String.format(Locale.ENGLISH, "%3.2f", insurance.declared)}")
                addTD(summary, "${String.format(Locale.ENGLISH, "%3.2f", insurance.percent)}")
                // The amount is declared × percent / 100, so 50000 at 2 percent gives 1000.00. The
                // currency is the insurance's own, else the stored base currency, else the
                // localised inr string.
                val insuranceAmount = insurance.declared * insurance.percent
                val currency = insurance.currency ?: pref.getString("com.beldator.sa.survey.BaseCurrency",getString(R.string.inr))
                val insuranceAmountStr = String.format(Locale.ENGLISH, "%3.2f %s", insuranceAmount/100.0, currency)
                addTD(summary, insuranceAmountStr)
                summary.append(TR_END)
            }
        }
        if(table) summary.append(TABLE_END)
    }

    /**
     * The table has 19 columns: # plus six three-span columns. The insurance cell is filled only
     * when vehicleInsurance is 1 and the declared value or percent is positive, formatted as
     * "declared, percent%, amount currency". The footer puts the vehicle count in a label spanning
     * 16 columns, with the amount total under the insurance column.
     */
    private fun addVehicleDetails(summary: StringBuilder) {
        if(survey.vehicles == null || survey.vehicles!!.isEmpty()) return
        summary.append(TABLE_START)
        addTHead(summary, 19, getString(R.string.vehicles_details))
        summary.append(TR_START)
        addTH(summary, "#", width = 5)
        addTH(summary, getString(R.string.vehicle_type), 3, 16)
        addTH(summary, getString(R.string.make), 3, 16)
        addTH(summary, getString(R.string.model), 3, 16)
        addTH(summary, getString(R.string.transport), 3, 16)
        addTH(summary, getString(R.string.remarks), 3, 16)
        addTH(summary, getString(R.string.insurance_details), 3, 16)
        summary.append(TR_END)
        var index = 0
        var total = 0.0
        survey.vehicles!!.onEach { vehicle ->
            index++
            total += vehicle.vehicleAmount
            summary.append(TR_START)
            addTD(summary, index.toString())
            addTD(summary, getString(vehicle.vehicleTransType), 3)
            addTD(summary, getString(vehicle.vehicleMake), 3)
            addTD(summary, getString(vehicle.vehicleModel), 3)
            val transport = Utils.getTransportModeStr(context, vehicle.transport_mode)
            addTD(summary, transport, 3)
            addTD(summary, getString(vehicle.remarks), 3)
            val insuranceDetails = if (vehicle.vehicleInsurance == 1 &&
                (vehicle.vehicleDeclard > 0 || vehicle.vehiclePercent > 0)) {
                "${String.format(Locale.ENGLISH, "%3.2f", vehicle.vehicleDeclard)}, " +
                        "${String.format(Locale.ENGLISH, "%3.2f", vehicle.vehiclePercent)}%, " +
                        "${String.format(Locale.ENGLISH, "%3.2f", vehicle.vehicleAmount)} " +
                        getString(R.string.currency)
            } else ""
            addTD(summary, insuranceDetails, 3)
            summary.append(TR_END)
        }
        summary.append(TFOOT_START)
        addTH(summary, getString(R.string.total) + " (${survey.vehicles!!.size})",16)
        val totalStr = if(total > 0) String.format(Locale.ENGLISH , "%3.2f", total) else ""
        addTH(summary, totalStr, 3)
        summary.append(TFOOT_END)
        summary.append(TABLE_END)
    }

    /**
     * The table has 13 or 19 columns, depending on whether volume and weight are shown. Without
     * them, the four data columns are 23% wide, so 5 + 4 × 23 = 97. The footer label spans 10
     * columns (#, type, transport and remarks), followed by the amount total under insurance, then
     * the volume and weight totals when shown. Each row is one pet, so its volume and weight are
     * converted but not multiplied by any quantity.
     */
    private fun addPetDetails(summary: StringBuilder) {
        if(survey.pets == null || survey.pets!!.isEmpty()) return
        summary.append(TABLE_START)
        addTHead(summary, 19, getString(R.string.pet_details))
        summary.append(TR_START)
        val colWidth =  if(isClient && !includeVolume) 23 else 16
        addTH(summary, "#", width = 5)
        addTH(summary, getString(R.string.pet_type), 3, colWidth)
        addTH(summary, getString(R.string.transport), 3, colWidth)
        addTH(summary, getString(R.string.remarks), 3, colWidth)
        addTH(summary, getString(R.string.insurance_details), 3, colWidth)
        if(!isClient || includeVolume) {
            addTH(summary, getString(R.string.volume), 3, colWidth)
            addTH(summary, getString(R.string.weight), 3, colWidth)
        }
        summary.append(TR_END)
        var index = 0
        var totalVolume = 0.0
        var totalWeight = 0.0
        var totalAmount = 0.0

        survey.pets!!.onEach { pet ->
            index++
            totalAmount += pet.petAmount
            summary.append(TR_START)
            addTD(summary, index.toString())
            addTD(summary, getString(pet.petType), 3)
            val transport = Utils.getTransportModeStr(context, pet.pet_transport_mode)
            addTD(summary, transport, 3)
            addTD(summary, getString(pet.pet_remarks), 3)

            // The insurance cell is filled only when isIn is 1 and the declared value or percent
            // is positive. totalAmount still adds petAmount for every pet.
            val insuranceDetails = if(pet.isIn==1 && (pet.petDeclared > 0 || pet.petPer > 0))
                "${String.format(Locale.ENGLISH, "%3.2f", pet.petDeclared)}, " +
                        "${String.format(Locale.ENGLISH, "%3.2f", pet.petPer)}%, " +
                        "${String.format(Locale.ENGLISH, "%3.2f", pet.petAmount)} ${getString(R.string.currency)}"
            else ""

            addTD(summary, insuranceDetails, 3)

            if(!isClient || includeVolume) {
                // Volume and weight totals accumulate only while those columns are shown, which
                // matches the footer condition below.
                val volume = convertVolume(pet.petVolume, pet.pet_vol_unit, defVolUnit)
                val weight = convertWeight(pet.petWeight, pet.pet_wt_unit, defWtUnit)
                totalVolume += volume
                totalWeight += weight
                var dim = ""
                if (pet.petKenLength > 0 && pet.petKenBreadth > 0 && pet.petKenHeight > 0)
                    dim = "(L:${pet.petKenLength}, B:${pet.petKenBreadth}, H:${pet.petKenHeight} " +
                            "${Utils.getLengthUnitStr(context, pet.petKenLBHUnit)}) "
                addTD(summary, dim + getVolumeInAllUnit(volume, defVolUnit), 3)
                addTD(summary, getWeightInAllUnit(weight, defWtUnit), 3)
            }
            summary.append(TR_END)
        }
        summary.append(TFOOT_START)
        addTH(summary, getString(R.string.total) + " (${survey.pets!!.size})",10)
        val totalStr = if(totalAmount > 0) String.format(Locale.ENGLISH , "%3.2f", totalAmount) else ""
        addTH(summary, totalStr, 3)
        if(!isClient || includeVolume) {
            addTH(summary, getVolumeInAllUnit(totalVolume), 3)
            addTH(summary, getWeightInAllUnit(totalWeight), 3)
        }
        summary.append(TFOOT_END)

        summary.append(TABLE_END)
    }

    /**
     * Each of the three checklists must be non-null, or !! throws. Only answered questions are
     * kept, and the whole table is skipped when none remain. The local addServiceSection closes
     * over summary and writes a plain separator plus question/answer rows for each non-empty list,
     * in the order general, origin, destination.
     */
    private fun addAdditionalService(summary: StringBuilder) {
        val genServiceList = survey.generalChecklists!!
            .filter { !it.answer.isNullOrBlank() }
        val originServiceList = survey.originChecklists!!
            .filter { !it.answer.isNullOrBlank()}
        val destServiceList = survey.destChecklists!!
            .filter { !it.answer.isNullOrBlank()}

        if (genServiceList.isEmpty() && originServiceList.isEmpty() && destServiceList.isEmpty())
            return
        summary.append(TABLE_START)
        addTHead(summary, 2, getString(R.string.additional_services))

        fun addServiceSection(serviceList: List<Checklist>, title: String) {
            if (serviceList.isEmpty()) return
            addSectionSeparator(summary, 2, title, isHeader = false)
            serviceList.onEach {
                summary.append(TR_START)
                addTD(summary, getString(it.question), width = 60)
                addTD(summary, getString(it.answer), width = 40)
                summary.append(TR_END)
            }
        }
        addServiceSection(genServiceList, getString(R.string.general))
        addServiceSection(originServiceList, getString(R.string.origin))
        addServiceSection(destServiceList, getString(R.string.destination))

        summary.append(TABLE_END)
    }

    private fun addSignature(summary: StringBuilder) {
        // The path is built by plain concatenation, so Utils.getFilename must return a directory
        // string ending in a separator. If the file is missing or cannot be read as base64,
        // nothing is appended.
        val signFile = File("${Utils.getFilename(context)}Signature/Sign_${survey.id}.png")
        if (signFile.exists()) {
            val sign = ImageCreator.getBase64Image(signFile.absolutePath) ?: return
            summary.append(TABLE_START)
            addTHead(summary, 1, getString(R.string.customer_signature))
            summary.append(TR_START)
            // Throws when the survey has no customer. The name sits in the left half of the row
            // and the signature image in the right half.
            addTD(summary, getString(survey.customer!!.name), width = 50)
            summary.append("\t\t\t<td colspan=\"1\" style=\"width:50%;\">")
            summary.append("<a href=\"#\" onclick=\"javascript:popup([")
            QMLog.d("HTML", if(useAbsolutePath) "abs" else "rel")
            if(useAbsolutePath){
                summary.append("'file://")
                summary.append(signFile.absolutePath)
                summary.append("'")
                QMLog.d("HTML", "img: " + signFile.absolutePath)
            }else {
                // Takes the text after the last path separator, e.g. Sign_12.png.
                val fileName = signFile.absolutePath.substring(signFile.absolutePath.lastIndexOf(File.separatorChar)+1)
                summary.append("'img/")
                summary.append(fileName)
                QMLog.d("HTML", "img: " + fileName)
                summary.append("'")
            }
            summary.append("]);return false;\">")
            summary.append("    <div >\n" +
                    "  <img height=\"50\" width=\"200\" align=\"left\"  src=\"data:image/png;base64,$sign\" />\n" +
                    "  </div>\n")
            summary.append("</a>")
            summary.append("</td>\n")
            summary.append(TR_END)
            summary.append(TABLE_END)
        }
    }
    
    /**
     * With no stored user, every value cell shows &nbsp;.
     */
    private fun addSurveyorDetails(summary: StringBuilder) {
        // Name, mobile and email each take one row of a two-column table, with the labels drawn as
        // th cells.
        val nvPairs = ArrayList<Pair<String, String>>()
        val user = app.loggedInUser
        nvPairs.add(Pair(getString(R.string.name), getString(user?.name)))
        nvPairs.add(Pair(getString(R.string.mobile), getString(user?.mobile)))
        nvPairs.add(Pair(getString(R.string.email), getString(user?.email)))
        addTwoCols(summary,nvPairs, getString(R.string.surveyor_details))
    }

    private fun addArticleGallery(summary: StringBuilder) {
        var table = false
        var tr = false
        var index = 0
        fun addPhoto(photos: List<Photo>, comment: String) {
            photos.onEach {
                if(it.isSelected) {
                    if(!table) {
                        summary.append(TABLE_START)
                        addTHead(summary,4,getString(R.string.articles_gallery))
                        table = true
                    }
                    if(!tr) {
                        summary.append(TR_START)
                        tr = true
                    }
                    val path = if(useAbsolutePath) "file://${it.photo_abs_name}" else {
                        val filename = it.photo_abs_name!!.substring(it.photo_abs_name!!.lastIndexOf(File.separatorChar)+1)
                        "img/$filename"
                    }
                    val img = "<img width=\"${if(isPdf) "200pt" else "100%"}\" src=\"$path\"\"><div " +
                            "style=\"text-align: center;\"><br> ${TextUtils.htmlEncode(comment)}</div>"
                    addTD(summary, if(!isPdf)
                        "<a href=\"#\" onclick=\"javascript:popup(['$path']);return false;\"> $img </a> " else
                        img, width = 25)
                    index++
                    if(index%4 == 0) {
                        summary.append(TR_END)
                        tr = false
                    }
                }
            }
        }
        if(survey.items != null && survey.items!!.isNotEmpty())
            survey.items!!.onEach { item -> addPhoto(item.photos, item.name!!) }
        if(survey.vehicles != null && survey.vehicles!!.isNotEmpty())
            survey.vehicles!!.onEach { vehicle ->
            addPhoto(vehicle.photos,"${vehicle.vehicleMake} (${vehicle.vehicleModel})")
            }
        if(survey.pets != null && survey.pets!!.isNotEmpty())
            survey.pets!!.onEach { pet ->
            addPhoto(pet.photos,"${pet.petType} (${pet.petBreed})")
            }
        if(tr) {
            // Pad the last row with empty cells up to four columns
            var cell = index % 4
            while (cell <= 3) {
                addTD(summary, getString(null), width = 25, style = "border: none;"); cell++
            }
            summary.append(TR_END)
        }
        if(table) summary.append(TABLE_END)
    }

    @SuppressLint("DefaultLocale")
    private fun addProjections(summary: StringBuilder) {
        if(survey.items == null || survey.items!!.isEmpty()) return
        val insurableArticles = LinkedHashMap<String,VolumeDetails>()
        survey.items!!.onEach { item ->
            if(item.isNotMoving == 0) {
                val packingType = item.packing_type
                val volume = convertVolume(item.volume.toDouble()*item.quantity, item.vol_unit, defVolUnit)
                val weight = convertWeight(item.weight*item.quantity, item.wt_unit, defWtUnit)
                val quantity = item.quantity
                if (!packingType.isNullOrBlank()) {
                    if(insurableArticles.containsKey(packingType)) {
                        val details = insurableArticles[packingType]!!
                        details.quantity += quantity
                        details.volume += volume
                        details.weight += weight
                    }else
                        insurableArticles[packingType] = VolumeDetails(quantity, volume, weight)
                }
            }
        }
    }

    /**
     * Wraps addFourColsSection in its own table. The title row is added only when the title is not
     * blank. The optional pair becomes a centred two-span header row above the data, as the
     * origin/destination row in the address table.
     */
    private fun addFourCols(summary: StringBuilder, nvPairs: ArrayList<Pair<String, String>>,
                            title: String? = null, extraHeaders: Pair<String, String>? = null) {
        summary.append(TABLE_START)
        if(!title.isNullOrBlank())
            addTHead(summary, 4, title)
        addFourColsSection(summary,nvPairs,extraHeaders = extraHeaders)
        summary.append(TABLE_END)
    }

    /**
     * Lays the pairs out two per row in list order. Five pairs give rows (1,2), (3,4) and (5
     * alone). A single extraHeader becomes a plain separator row before the pairs.
     */
    private fun addFourColsSection(summary: StringBuilder, nvPairs: ArrayList<Pair<String, String>>,
                                   extraHeader: String? = null, extraHeaders: Pair<String, String>? = null) {
        if(extraHeader != null)
            addSectionSeparator(summary, 4, extraHeader, isHeader = false)
        if(extraHeaders!=null) {
            summary.append(TR_START)
            addTH(summary,extraHeaders.first, 2, 50, ALIGN_CENTER)
            addTH(summary,extraHeaders.second, 2, 50, ALIGN_CENTER)
            summary.append(TR_END)
        }
        var i = 0
        while (i < nvPairs.size) {
            val leftPair = nvPairs[i]
            // ++i tests whether leftPair was the last pair; if not, i++ takes the partner and moves past
            // it, so i advances by one or two each pass.
            val rightPair = if(++i == nvPairs.size) null else nvPairs[i++]
            addFourCols(summary, leftPair, rightPair)
        }
    }

    private fun addFourCols(summary: StringBuilder, leftPair: Pair<String, String>, rightPair: Pair<String, String>?) {
        summary.append(TR_START)
        val colspan: Int
        val width: Int
        // A lone pair stretches its value over three columns: 15 + 75 = 90%. A full row is 15 + 35
        // + 15 + 35 = 100%.
        if(rightPair == null) {
            colspan = 3
            width = 75
        } else {
            colspan = 1
            width = 35
        }
        addTH(summary, leftPair.first, width = 15); addTD(summary, leftPair.second, colspan = colspan, width = width)
        if(rightPair!=null) {
            addTH(summary, rightPair.first, width = 15); addTD(summary, rightPair.second, width = 35)
        }
        summary.append(TR_END)
    }

    /**
     * Writes no table at all for an empty list. Each pair becomes one row. isFirstColHeader
     * chooses th for the label cell, so the label is drawn as a header cell.
     */
    private fun addTwoCols(summary: StringBuilder, nvPairs: ArrayList<Pair<String, String>>,
                           title: String?, extraHeader: String? = null, isFirstColHeader: Boolean = true) {
        if(nvPairs.isNotEmpty()) {
            summary.append(TABLE_START)
            if(!title.isNullOrBlank())
                addTHead(summary, 2, title)
            if(!extraHeader.isNullOrBlank())
                summary.append(String.format(HEADER_EXTRA, 2, extraHeader))
            for ((f, s) in nvPairs)
                addTwoCols(summary, Pair(f, s), isFirstColHeader)
            summary.append(TABLE_END)
        }
    }

    private fun addTwoCols(summary: StringBuilder, nvPair: Pair<String, String>, isFirstColHeader: Boolean = true) {
        summary.append(TR_START)
        if(isFirstColHeader) addTH(summary, nvPair.first, width = 50)
        else addTD(summary, nvPair.first, width = 50)
        addTD(summary, nvPair.second, width = 50)
        summary.append(TR_END)
    }

    /**
     * One-column table with a title and a single data cell. data is inserted as given, so callers
     * pass text that is already encoded.
     */
    private fun addSingleCol(summary: StringBuilder, title: String, data: String) {
        summary.append(TABLE_START)
        addTHead(summary, 1, title)
        summary.append(TR_START)
        addTD(summary, data, width = 100)
        summary.append(TR_END)
        summary.append(TABLE_END)
    }

    /**
     * Writes the th directly inside thead, without a tr. The colspan should match the table's
     * column count, so the title spans the full width.
     */
    private fun addTHead(summary: StringBuilder, colspan: Int, data: String, style: String = ALIGN_CENTER) {
        summary.append("\t\t<thead>\n")
        summary.append("\t\t\t<th colspan=\"$colspan\" style=\"$style\">$data</th>\n")
        summary.append("\t\t</thead>\n")
    }

    private fun addSectionSeparator(summary: StringBuilder, colspan: Int, data: String,
                                    isHeader: Boolean = true, style: String = ALIGN_CENTER) {
        // With isHeader true, the header colours are added, so transport separators look like the
        // table head. Group sub-headers and checklist section titles pass false and stay plain.
        val styl = if(isHeader) "$style $HEADER_BACKGROUND_COLOR" else style
        summary.append(TR_START)
        summary.append("\t\t\t<th colspan=\"$colspan\" style=\"$styl\">$data</th>\n")
        summary.append(TR_END)
    }

    /**
     * The logo is drawn only when LogoFlag is 1, so an unset flag, read as 2, means no logo, and
     * only when a stored base64 image exists. The alignment comes from a saved radio-button id,
     * and both the centre id and unknown ids give "middle". The resize flag picks 700×100 over
     * 100×70. The image is embedded as a jpg data URI.
     */
    private fun addLogo(summary: StringBuilder) {
        if (pref.getInt("com.beldator.sa.survey.LogoFlag", 2) == 1
            && pref.contains("com.beldator.sa.survey.CustomerSummary")
        ) {
            val align:String
            val base64Summary = pref.getString("com.beldator.sa.survey.CustomerSummary", "")
            val alignmentresId = pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)

            when(alignmentresId){
                R.id.rdoLogoLeft -> align = "left"
                R.id.rdoLogoRight -> align = "right"
                R.id.rdoLogoCenter ->align = "middle"
                else -> align = "middle"
            }
            QMLog.d("Align Style", align)


            val logoResize: Boolean = pref.getBoolean("com.beldator.sa.survey.headerLogoResizeRequired", false)
            val width: Int
            val height: Int
            if(logoResize){
                width = 700
                height = 100
            }else{
                width = 100
                height = 70
            }
            summary.append("    <div >\n" +
                    "  <center><img height=\"$height\" width=\"$width\" align=\"$align\"  src=\"data:image/jpg;base64,$base64Summary\" /></center>\n" +
                    "  </div><br>\n"
            )
        }
    }

    /**
     * Width, when given, becomes a percentage, and style is appended after it. data goes in
     * unescaped.
     */
    private fun addTH(summary: StringBuilder, data: String, colspan: Int = 1, width: Int? = null, style:String ="") {
        summary.append("\t\t\t<th colspan=\"$colspan\" style=\"${if(width != null) "width:$width%;" else  ""}" +
                " $style\">$data</th>\n")
    }

    /**
     * Every cell carries a rowspan attribute, with 1 by default. addItemSummary raises it so a
     * transport cell covers its packing rows.
     */
    private fun addTD(summary: StringBuilder, data: String, colspan: Int = 1, width: Int? = null,
                      style: String = "", rowSpan: Int = 1) {
        summary.append("\t\t\t<td colspan=\"$colspan\" rowspan=\"$rowSpan\" " +
                "style=\"${if(width != null) "width:$width%;" else  ""} $style\">$data</td>\n")
    }

    /**
     * Converts from unit, by default the stored volume unit, into units 3 and 4, and prints them
     * with the CFT and CBM labels as "a.aa CFT / b.bb CBM" in English number format.
     */
    @SuppressLint("DefaultLocale")
    private fun getVolumeInAllUnit(volume: Double, unit: Int = defVolUnit): String {
        val cft = convertVolume(volume,unit, 3)
        val cbm = convertVolume(volume,unit, 4)
        return String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s",
            cft, getString(R.string.CFT), cbm, getString(R.string.CBM))
    }

    /**
     * Converts from unit, by default the stored weight unit, into units 14 and 5, and prints them
     * with the KG and LBS labels in English number format.
     */
    @SuppressLint("DefaultLocale")
    private fun getWeightInAllUnit(weight: Double, unit: Int = defWtUnit): String {
        val kg = convertWeight(weight,unit, 14)
        val lbs = convertWeight(weight,unit, 5)
        return String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s",
            kg, getString(R.string.KG), lbs, getString(R.string.LBS))
    }

    /**
     * Kotlin chooses this overload for any Int argument, so a numeric survey value passed directly
     * would be looked up as a resource id. Such values are converted to strings before the call.
     */
    private fun getString(resId: Int): String = context.getString(resId)

    /**
     * Every value taken from survey data goes through here. Null or blank becomes &nbsp; so the
     * cell keeps its borders and height; anything else is HTML-encoded.
     */
    private fun getString(data: Any?): String {
        val text = data?.toString()
        return if(text.isNullOrBlank()) "&nbsp;" else TextUtils.htmlEncode(text)
    }

    /**
     * Mutable totals for one transport/packing group. Callers add to the fields in place, and
     * addItemSummary destructures them as quantity, volume, weight.
     */
    data class VolumeDetails(var quantity: Int, var volume: Double, var weight: Double)
}
