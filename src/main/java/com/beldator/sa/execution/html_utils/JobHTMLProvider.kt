/*
 * Builds the HTML for the app's job reports: job, packing, loading, unloading, delivery-note,
 * warehouse, insurance, feedback, damage and customer-info summaries, plus an ISS-style packing
 * inventory. getSummaryForType drives the work. It copies the summary type and flags into fields,
 * reads job data through the application's data sources, and appends sections in a fixed order to
 * one StringBuilder through the add... helpers. Those helpers share the fields it fills
 * (summaryType, isClient, deliveryType, jobPacketCount, deliveryNote, goodsRecRet) and the
 * low-level addTH/addTD/addFourCols writers, so they only give sensible output after that method
 * has set them. Table markup comes from string templates held in fields; some are filled by
 * String.format and others by plain text replacement. Any packet table that meets a packet holding
 * other packets sets isAnyPktInPkt, which is passed back to a JobSummaryActivity host at the end.
 */
package com.beldator.sa.execution.html_utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customInterface.AlbumPhoto
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.DamageReport
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Insurance
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketCondition
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertToChargeableWeight
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.itextpdf.text.pdf.codec.Base64
import java.io.File
import java.util.ArrayList
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

// Sets up the unit settings and builds the HTML template strings used for job summaries and ISS reports.
class JobHTMLProvider(private val context: Context, private val job: Job, headerBackground: String, fontColor: String) {

    private var useAbsolutePath: Boolean = false
    /**
     * When true, addDeliveryNoteDetails loops over deliveryNotes, which are reloaded for the job,
     * instead of using the single deliveryNote. getSummaryForType assigns it before any section is
     * written.
     */
    private var isAllDeliveryNote: Boolean = false
    /**
     * When false, each gallery image is wrapped in a link that calls the page's JavaScript popup.
     * PDF output gets the bare images, because a printed page has no script to run.
     */
    private var isPdf: Boolean = false
    /**
     * Result of getMultiAddressType for the job. The value 1 switches wording to the pickup
     * variants: pickup receipts title, collection detail heading, plain name label, pickup date
     * and pickup address. Any other value uses the delivery and shipper wording.
     */
    private var deliveryType: Int = 0
    /**
     * Derived in getSummaryForType. It is true only for Packing_Summary or Delivery_Note_Summary
     * built without volume. When true, most packet tables drop their packed-by and volume/weight
     * columns and widen the remaining cells, and total rows leave out the volume and weight cells.
     */
    private var isClient: Boolean = false
    /**
     * Assigned only in the ISS branch, from service type 7. When true, the inventory heading is
     * formatted with two empty strings, so the mode-of-shipment label and value are left out.
     * addPacketDetails keeps its own local flag with the same test.
     */
    private var isStorage: Boolean = false
    /**
     * Copy of includeVolume. Only addPackingSummeryISS reads it, to decide whether the ISS summary
     * rows get a volume/weight column.
     */
    private var includeVol: Boolean = false
    /**
     * Set to true by any packet table that finds a packet with packets inside it, whether or not
     * pktInpkt asked for those rows to be shown. Nothing in this class sets it back to false, so
     * once true it stays true for the life of this object. Its value is handed to
     * JobSummaryActivity.showPktInPktCheckBox when the HTML is returned.
     */
    private var isAnyPktInPkt: Boolean = false
    /**
     * Packet count for the job, refreshed at the start of every getSummaryForType call.
     * Flat-volume totals compare the number of listed packets against it: only when the two match
     * are the job's packed volume and weight shown; otherwise the totals print as zero and the
     * cells stay empty.
     */
    private var jobPacketCount: Long = 0

    /**
     * Loaded only for a Delivery_Note_Summary whose deliveryId is not -1. The single-note branch
     * of addDeliveryNoteDetails and the delivery-note case of getSignFile both read it, so it must
     * be loaded before either runs.
     */
    private var deliveryNote: DeliveryNote? = null
    /**
     * Looked up from goodsId on every call, including the default -1, so it may be null. Warehouse
     * sections, the put-away and pick-list titles, signature files and the geocoded signing
     * location all read it.
     */
    private var goodsRecRet: GoodsReceiveReturn? = null

    /**
     * Default only. getSummaryForType overwrites it with the requested type, and almost every
     * add... helper branches on it, so helpers called before that assignment see the job-summary
     * value.
     */
    private var summaryType = "Job_Summary_Summary"

    /**
     * The cast throws ClassCastException if the application object is not a SurveyApp. Every data
     * source used below is reached through this object.
     */
    private val app = context.applicationContext as SurveyApp
    private val pref: SharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
    /**
     * Default volume unit code, read once at construction, with 3 when the preference is missing.
     * Packet volumes are converted into it before they are summed or printed, so every total adds
     * values in a single unit.
     */
    private val defVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
    /**
     * Default weight unit code, read once at construction, with 14 when the preference is missing.
     * Packet weights are converted into it before they are summed, the same way volumes are.
     */
    private val defWtUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
    /**
     * Unit labels resolved once at construction. A change to the unit preferences made after this
     * object is built is not reflected in the labels, nor in the conversion targets above.
     */
    private val defVolUnitStr = Utils.getVolUnitStr(context, defVolUnit)
    private val defWtUnitStr = Utils.getWtUnitStr(context, defWtUnit)
    /**
     * Replaced by the job's notes from the data source when isAllDeliveryNote is set. The getter
     * and setter hand out and store this list object itself, not a copy.
     */
    private var deliveryNotes = ArrayList<DeliveryNote>()


    //The color used at background of table header row
    private var HEADER_BACKGROUND_COLOR = "background-color: " + headerBackground + "; color: " + fontColor + ";"
    /**
     * Opening markup for every non-ISS summary. It is never passed to String.format, so its CSS
     * uses plain % signs. getSummaryForType replaces both #TITLE# marks with the title.
     * HEADER_BACKGROUND_COLOR is interpolated once, when the object is built, so thead and tfoot
     * colours come from the constructor arguments. The hidden gallery div, together with the popup
     * and changeImage functions, forms the image viewer that gallery and signature links open.
     */
    private val BODY_BEGIN = """<!DOCTYPE html>
<html>
<head>
    <style type="text/css">
        table {
            width: 100%;
            font-family: arial unicode ms, ARIALUNI;
        }
        table,td,th{
            border: 0.5px solid black;
            border-spacing: 0px;
            border-collapse: collapse;
        }
        thead, tfoot{
            $HEADER_BACKGROUND_COLOR
            padding: 10px;
            text-align: center;
        }
        tr td{
            padding: 5px;
        }
        th{
            padding: 5px;
            text-align: left;
        }
        .Body{
            width: 100%;
text-align: center;
            font-family: arial unicode ms, ARIALUNI;
        }
  .gallery{
    background-color: rgba(0,0,0,0.8);
    position: fixed;
    top: 0; right: 0; bottom: 0; left: 0;
    z-index: 10;
    max-height:100%;
    max-width:100%;
  }

  .thumbnails img {
  height: 80px;
  border: 2px solid #555;
  padding: 1px;
  margin: 10px 10px 0 0;
  }

  .thumbnails img:hover {
  border: 2px solid #00ccff;
  cursor:pointer;
  }
  .gallery:before {
    content: '';
    display: inline-block;
    height: 100%;
    vertical-align: middle;
    margin-right: -0.25em; /* Adjusts for spacing */

    /* For visualization
    background: #808080; width: 5px;
    */
  }
  .container{
    display: inline-block;
    vertical-align: middle;
    width: 99%;
    max-height:100%
     margin-left: auto;
     margin-right: auto;
  }
  .preview{
    width: 70%;
    padding: 0;
    margin-left: auto;
    margin-right:auto;
    background-color: #000;
    -moz-box-sizing: border-box;
    box-sizing: border-box;
    position: relative;
    height: 0;
    padding-top: 56.25%;
  }
  .preview img {
    position: absolute;
    left: 0;
    right: 0;
    top: 0;
    bottom: 0;
    display: block;
    max-width: 100%;
    max-height: 100%;
    margin: auto;
  }
  @media(max-width:800px){
    .thumbnails img {
      height: 50px;
      border: 1px solid #555;
      margin: 6px 6px 0 0;
    }
  }
  @media(max-width:480px){
    .thumbnails img {
      height: 30px;
      border: 1px solid #555;
      margin: 4px 4px 0 0;
    }
  }
  @media(orientation:landscape){
    .container{
      width:90%;
    }
    .thumbnails{
      position: fixed;
      top: 0;
      right:0;
      height: 100%;
    }
    .thumbnails img{
      clear: both;
      float: left;
    }
    .thumbnails:before {
      content: '';
      display: inline-block;
      height: 100%;
      vertical-align: middle;
      margin-right: -0.25em;
    }
    .centered {
      display: inline-block;
      vertical-align: middle;
      text-align:left;
    }
  }
    img.centered{
      margin-left: auto;
      margin-right: auto;
    }
    img.onleft{
      margin-left: 0;
      margin-right: auto;
    }
    img.onright{
      margin-left: auto;
      margin-right: 0;
    }
    </style>
  <script type="text/javascript">
    function popup(images){
      var thumbnails = document.getElementById("thumbnails");
      while(thumbnails.firstChild){
        thumbnails.removeChild(thumbnails.firstChild);
      }
      var len = images.length
      for (var i=0; i<len; ++i) {
          var img = document.createElement("img");
          img.src = images[i];
          img.onclick = function(){changeImage(event);};
          thumbnails.appendChild(img);
      }
      document.getElementById("preview").src=images[0];
      document.getElementById("gallery").style.display="block";

    }
    function changeImage(event){
      document.getElementById("preview").src = event.target.src;
    if (event.stopPropagation) {
      event.stopPropagation();
    }else {
      event.cancelBubble = true;
    }
    }
  </script>
	<title>#TITLE#</title>
</head>
<body>


    <div class="gallery" id="gallery" align="center" onclick="this.style.display='none';" style="display:none;" >
      <div class="container">
        <div class="preview" align="center">
          <img id="preview" name="preview" src="img//2LHyDW" alt="No Image Loaded">
        </div>
        <div class="thumbnails" >
          <div class="centered" id="thumbnails">
          </div>
        </div>
      </div>
    </div>

    <div class="Body">
    <h2><center>#TITLE#</center></h2>
"""
    /**
     * Closes the .Body div opened at the end of BODY_BEGIN, then closes body and html. The
     * standard branch appends it last, after the footer logo.
     */
    private val BODY_END = "    </div>\n" + "</body>\n" + "</html>\n"
    private val ALIGN_CENTER = "text-align: center;"
    private val ALIGN_LEFT = "text-align: left;"
    private val TABLE_START = "\t<table style=\"width: 100%;\">\n"
    private val THEAD_START = "\t\t<thead>\n"
    private val THEAD_END = "\t\t</thead>\n"
    /**
     * Filled by String.format: %d is the header cell's colspan and %s its text. For example, 5 and
     * a title give one centred heading across five columns.
     */
    private val TH_FORMAT = "\t\t\t<th colspan=\"%d\" style=\"" + ALIGN_CENTER + "\">%s</th>\n"
    /**
     * Property initializers run top to bottom, so this join sees the strings declared above it. A
     * template that interpolates a field declared further down would get the text "null" instead.
     */
    private val TABLE_HEAD_FORMAT = THEAD_START + TH_FORMAT + THEAD_END
    /**
     * Filled with a colspan and a title to make a centred sub-heading inside its own row.
     * addAllocationDetails uses it to head its manpower, vehicle and equipment blocks, and
     * addTwoCols uses it for an optional extra heading.
     */
    private val HEADER_EXTRA = "\t\t<tr>\n" + "\t\t\t<th colspan=\"%d\" style=\"" + ALIGN_CENTER + "\">%s</th>\n" + "\t\t</tr>\n"
    private val TR_START = "\t\t<tr>\n"
    private val TR_START_GALLERY_ISS = "\t\t<tr style=\"width: 50%;\">\n"
    private val TR_END = "\t\t</tr>\n"
    private val TFOOT_START = "\t\t<tfoot>\n"
    private val TFOOT_END = "\t\t</tfoot>\n"
    /**
     * The trailing <br> leaves a gap between stacked tables. getSortedPacketsForStorage strips
     * exactly this "    <br>\n" text from the warehouse and bay tables it uses as map keys.
     */
    private val TABLE_END = "\t</table>\n" + "    <br>\n"
    /**
     * Passed to String.format, so each % in a width is doubled. The four %s fill the titled
     * columns after "#", and the widths add up to 4 + 4×24 = 100.
     */
    private val HEADER_FIVE_COL_FORMAT = ("""${TR_START}            <th style="width: 4%%;">#</th>
            <th style="width: 24%%;">%s</th>
            <th style="width: 24%%;">%s</th>
            <th style="width: 24%%;">%s</th>
            <th style="width: 24%%;">%s</th>
${TR_END}""")
    /**
     * Widths are 5+30+15+25+25 = 100. The four %s take the packet-number title, the item kind, the
     * value heading with its currency, and the description title.
     */
    private val HEADER_INSURANCE_FORM_FORMAT = ("""${TR_START}            <th style="width: 5%%; $ALIGN_CENTER">#</th>
            <th style="width: 30%%; $ALIGN_CENTER">%s</th>
            <th style="width: 15%%;">%s</th>
            <th style="width: 25%%; $ALIGN_CENTER">%s</th>
            <th style="width: 25%%;">%s</th>
${TR_END}""")

    /**
     * Filled by String.format with Locale.ENGLISH: %d is the row number and the four %s are the
     * display name, items, the value already formatted to two decimals, and the description.
     */
    private val INSURANCE_FORM_FORMAT_DETAIL = ("""$TR_START            <td style=" $ALIGN_CENTER">%d</td>
            <td style=" $ALIGN_CENTER">%s</td>
            <td style=" $ALIGN_LEFT">%s</td>
            <td style=" $ALIGN_CENTER">%s</td>
            <td style=" $ALIGN_LEFT">%s</td>
$TR_END""")

    /**
     * Row matching HEADER_FIVE_COL_FORMAT: %d is the running index within one allocation block and
     * the four %s are the cell texts.
     */
    private val ROW_FIVE_COL_FORMAT = ("""${TR_START}            <td>%d</td>
            <td>%s</td>
            <td>%s</td>
            <td>%s</td>
            <td>%s</td>
${TR_END}""")

    private val ROW_FOUR_COL_FORMAT = """$TR_START            <td>%d</td>
            <td>%s</td>
            <td>%s</td>
            <td>%s</td>
${TR_END}"""

    /**
     * Filled by String.format with three values: the goods type in upper case, then a label and a
     * value printed after getSpace(95). Because getSpace counts inclusively, that gap is 96
     * non-breaking spaces. Storage jobs pass two empty strings, so only the goods-type heading
     * shows.
     */
    private val ISS_DETAILS_FORMATE = """
<div>       <h4 style="color:#fc5603; Text-align:left;">%s DESCRIPTIVE INVENTORY
""" + getSpace(95) + """      %s %s </h4>
</div>
"""

    // Style Elements
    private val ISS_FORMATE = """<!DOCTYPE html>

<html>
<head>
<style type="text/css">
.body{
width: 100%;
padding: 10px;
text-align: center;
font-family: arial unicode ms, ARIALUNI;
}
table {
font-family: arial unicode ms, ARIALUNI;
  border-collapse: collapse;
  width: 100%;
  color:green 
}

td, th {
  border: 1px solid #fc5603;
  border-collapse: collapse;
  text-align: left;
  padding: 2px;
  
}


.rootheader1{
width:50%;
Text-align:left;
float:left;
color:#fc5603;
}

.rootheader2{
Width:50%;
Text-align:right;
float:right;
color:#fc5603;
}

.pktrow{
text-align:center;
}
  .gallery{
    background-color: rgba(0,0,0,0.8);
    position: fixed;
    top: 0; right: 0; bottom: 0; left: 0;
    z-index: 10;
    max-height:100%;
    max-width:100%;
  }

  .thumbnails img {
  height: 80px;
  border: 2px solid #555;
  padding: 1px;
  margin: 10px 10px 0 0;
  }

  .thumbnails img:hover {
  border: 2px solid #00ccff;
  cursor:pointer;
  }
  .gallery:before {
    content: '';
    display: inline-block;
    height: 100%;
    vertical-align: middle;
    margin-right: -0.25em; /* Adjusts for spacing */

    /* For visualization
    background: #808080; width: 5px;
    */
  }
  .container{
    display: inline-block;
    vertical-align: middle;
    width: 99%;
    max-height:100%
     margin-left: auto;
     margin-right: auto;
  }
  .preview{
    width: 70%;
    padding: 0;
    margin-left: auto;
    margin-right:auto;
    background-color: #000;
    -moz-box-sizing: border-box;
    box-sizing: border-box;
    position: relative;
    height: 0;
    padding-top: 56.25%;
  }
  .preview img {
    position: absolute;
    left: 0;
    right: 0;
    top: 0;
    bottom: 0;
    display: block;
    max-width: 100%;
    max-height: 100%;
    margin: auto;
  }
  @media(max-width:800px){
    .thumbnails img {
      height: 50px;
      border: 1px solid #555;
      margin: 6px 6px 0 0;
    }
  }
  @media(max-width:480px){
    .thumbnails img {
      height: 30px;
      border: 1px solid #555;
      margin: 4px 4px 0 0;
    }
  }
  @media(orientation:landscape){
    .container{
      width:90%;
    }
    .thumbnails{
      position: fixed;
      top: 0;
      right:0;
      height: 100%;
    }
    .thumbnails img{
      clear: both;
      float: left;
    }
    .thumbnails:before {
      content: '';
      display: inline-block;
      height: 100%;
      vertical-align: middle;
      margin-right: -0.25em;
    }
    .centered {
      display: inline-block;
      vertical-align: middle;
      text-align:left;
    }
  }
    img.centered{
      margin-left: auto;
      margin-right: auto;
    }
    img.onleft{
      margin-left: 0;
      margin-right: auto;
    }
    img.onright{
      margin-left: auto;
      margin-right: 0;
    }
    </style>
  <script type="text/javascript">
    function popup(images){
      var thumbnails = document.getElementById("thumbnails");
      while(thumbnails.firstChild){
        thumbnails.removeChild(thumbnails.firstChild);
      }
      var len = images.length
      for (var i=0; i<len; ++i) {
          var img = document.createElement("img");
          img.src = images[i];
          img.onclick = function(){changeImage(event);};
          thumbnails.appendChild(img);
      }
      document.getElementById("preview").src=images[0];
      document.getElementById("gallery").style.display="block";

    }
    function changeImage(event){
      document.getElementById("preview").src = event.target.src;
    if (event.stopPropagation) {
      event.stopPropagation();
    }else {
      event.cancelBubble = true;
    }
    }
  </script>
</head>
<body>
<div class="body">
"""
    /**
     * A twelve-column grid in which each row holds two label and value pairs of three columns
     * each. getSummaryForType swaps the #XYZ Name, #O_address, #d_address and #job_number marks by
     * plain text replacement, not String.format, so its % widths stay single.
     */
    private var ISS_DETAILS_FORMATE_TWO= """<table colspan="12" style="width:100%;">
   <tr>
       <td colspan="3" style="width:25%; ">OWNER'S NAME </td>
       <td colspan="3" style="width:25%; color:red;"> #XYZ Name </td>
       <td colspan="3" style="width:25%">Job No.</td>
       <td colspan="3" style="width:25%; color:red;"> #job_number </td>
   </tr>
   <tr>
       <td colspan="3" style="width:25%; ">ORIGIN LOADING ADDRESS </td>
       <td colspan="3" style="width:25%;  color:red;"> #O_address </td>
       <td colspan="3" style="width:25%; ">DESTINATION </td>
       <td colspan="3" style="width:25%;  color:red;"> #d_address </td>
  </tr>
"""
    /**
     * Column spans 5+5+2 = 12, matching the three cells of the detail row below and the
     * twelve-column grid above it.
     */
    private var ISS_SYMBOL_HEADER= """  <tr>
       <th colspan="5" style="width:40%; text-align:left; ">DESCRIPTION SYMBOLS</th>
       <th colspan="5" style="width:40%; text-align:left; ">EXCEPTION SYMBOLS</th>
       <th colspan="2" style="width:20%; text-align:left; ">LOCATION SYMBOLS</th>
 </tr>
 
"""
    /**
     * Each cell spans eight rows. The three # marks are replaced by the description, exception and
     * location lists built in getSummaryForType, whose lines are separated by <br>.
     */
    private var ISS_SYMBOL_HEADER_AND_DETAIL= """  <tr>
       <td colspan="5" rowspan="8" style="width:40%; text-align:left; font-size:8px;">
                <br>
 #DESCRIPTION_DATA         </td>
       <td colspan="5" rowspan="8" style="width:40%; text-align:left; font-size:8px;">
                <br>
 #EXCEPTION_DATA         </td>
       <td colspan="2" rowspan="8" style="width:20%; text-align:left; font-size:8px;">
               <br>
  #LOCATION_DATA        </td>
  </tr>

"""
    /**
     * Appended as it stands, so its % signs stay single. Column spans are 1+1+1+4+1+2+1+1 = 12,
     * matching ISS_FORMATE_PKT_ROW.
     */
    private val ISS_FORMATE_PKT_HEADER = """<table class="packetslist" colspan="12">
  <tr>
       <th colspan="1" style="width:10%; text-align:center; ">Item <br>No.</th>
       <th colspan="1" style="width:9%; text-align:left;">Packed <br>By</th>
       <th colspan="1" style="width:8%; text-align:left;">Packet<br>Type</th>
       <th colspan="4" style="width:29%; text-align:left;">Description</th>
       <th colspan="1" style="width:8%; text-align:left;">Room<br>Type</th>
       <th colspan="2" style="width:16%; text-align:left;">Value Declared <br>By the Owner</th>
       <th colspan="1" style="width:10%; text-align:left;">Condition<br>at Origin</th>
       <th colspan="1" style="width:10%; text-align:left;">Exception<br>at Destination</th>
 </tr>
 
"""
    /**
     * Passed to String.format, hence the %%. The ten %s take, in order: label with valuable mark,
     * packed by, packing type, article name, description, photo icon, room, declared value, origin
     * condition and destination condition. The fourth, fifth and sixth share the four-column
     * description cell.
     */
    private val ISS_FORMATE_PKT_ROW =""" <tr>
      <td class="pktrow" colspan="1" style="width:10%%; text-align:center;">%s</td>
      <td class="pktrow" colspan="1" style="width:9%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="1" style="width:8%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="4" style="width:29%%; text-align:left;">%s %s %s</td>
      <td class="pktrow" colspan="1" style="width:8%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="2" style="width:16%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="1" style="width:10%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="1" style="width:10%%; text-align:left;">%s</td>
 </tr>

"""
    /**
     * Same twelve columns as the header above, laid out differently: two go under packet type and
     * three under description (1+1+2+3+1+2+1+1).
     */
    private val ISS_FORMATE_PKT_HEADER_STD = """<table class="packetslist" colspan="12">
  <tr>
       <th colspan="1" style="width:10%; text-align:center; ">Item <br>No.</th>
       <th colspan="1" style="width:9%; text-align:left;">Packed <br>By</th>
       <th colspan="2" style="width:15%; text-align:left;">Packet<br>Type</th>
       <th colspan="3" style="width:22%; text-align:left;">Description</th>
       <th colspan="1" style="width:8%; text-align:left;">Room</th>
       <th colspan="2" style="width:16%; text-align:left;">Value Declared <br>By the Owner</th>
       <th colspan="1" style="width:10%; text-align:left;">Condition<br>at Origin</th>
       <th colspan="1" style="width:10%; text-align:left;">Exception<br>at Destination</th>
 </tr>
 
"""

    private val ISS_FORMATE_PKT_ROW_STD = """ <tr>
      <td class="pktrow" colspan="1" style="width:10%%; text-align:center;">%s %s</td>
      <td class="pktrow" colspan="1" style="width:9%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="2" style="width:15%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="4" style="width:30%%; text-align:left;">%s %s</td>
      <td class="pktrow" colspan="2" style="width:16%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="1" style="width:10%%; text-align:left;">%s</td>
      <td class="pktrow" colspan="1" style="width:10%%; text-align:left;">%s</td>
 </tr>

"""
    /**
     * Not passed to String.format. getSummaryForType replaces its single %s with the job's remarks
     * text, so the other % signs stay as they are. The acknowledgement row is printed as written,
     * with a blank line left for the last item number.
     */
    private val ISS_FORMATE_FOOTER_DETAILS = """<table class="remarks_exc" colspan="12">
  <tr>
       <td colspan="12" style="width:100%;"> Remarks/Exception </td>
  </tr>
  <tr>
       <td colspan="12" style="width:100%;"> %s </td>
  </tr>
  <tr>
       <td colspan="12" style="width:100%;">We have checked all the items listed and numbered 1 to ______ inclusive and acknowledge that this is a true and complete list of the goods tendered and of the state of the goods received</td>

  </tr>
</table>"""
    /**
     * Closes the packet-list table opened by ISS_FORMATE_PKT_HEADER. It is appended after the
     * nested rows and the ISS packing summary, so that summary sits inside the same table.
     */
    private val ISS_FORMATE_END_TABLE = "</table>\n"
    private val ISS_FORMATE_END = "</div>\n" + "</body>\n" + "</html>\n"

    /**
     * Returns the live list, so changes the caller makes show up here, and so does the reload done
     * by getSummaryForType.
     */
    fun getDeliveryNotes(): ArrayList<DeliveryNote> {
        return deliveryNotes
    }

    /**
     * Stores the list as given. A later getSummaryForType call with isAllDeliveryNote set replaces
     * it with the job's notes from the data source.
     */
    fun setDeliveryNotes(deliveryNotes: ArrayList<DeliveryNote>) {
        this.deliveryNotes = deliveryNotes
    }

    /**
     * Single entry for building a report. It stores the flags in fields, resolves the title, then
     * takes either the ISS branch (Packing_Summary with inventory format 1) or the standard
     * branch, and returns the finished HTML. deliveryId and goodsId default to -1, meaning "none".
     * pktInpkt adds rows listing nested packets. shLBHUnits adds packet dimensions. hideHeader and
     * hideFooter suppress the two logos.
     */
    fun getSummaryForType(type: String,
                          useAbsolutePath: Boolean,
                          includeVolume: Boolean,
                          isPdf: Boolean,
                          deliveryId: Long = -1L,
                          goodsId: Long = -1L,
                          isAllDeliveryNote: Boolean = false,
                          hideHeader: Boolean = false,
                          hideFooter: Boolean = false,
                          pktInpkt: Boolean = false,
                          shLBHUnits: Boolean): String {

        val mPacketDataSource = app.mPacketDataSource
        // Counted before any section is written, because the flat-volume total rules in the
        // packet, pet, loading, unloading, delivered-packet and ISS summary tables compare against
        // it.
        jobPacketCount = mPacketDataSource.getPacketCountForJob(job.id)
        this.isAllDeliveryNote = isAllDeliveryNote

        this.summaryType = type
        this.useAbsolutePath = useAbsolutePath
        this.includeVol = includeVolume
        // For example, Packing_Summary with includeVolume false gives isClient true. The same
        // summary with volume, or any other summary type, gives false.
        this.isClient = ((summaryType == "Packing_Summary" && !includeVolume) || (summaryType == "Delivery_Note_Summary" && !includeVolume))
        // Inventory format 1 selects the ISS packing list layout
        val isIssFormat = pref.getInt("com.beldator.sa.survey.InventoryFormat", 0) == 1
        this.isPdf = isPdf
        val mJobDataSource = app.mJobDataSource
        // Read before the title is chosen, because the delivery-note title, the shipper heading
        // and the name labels all depend on it.
        deliveryType = mJobDataSource.getMultiAddressType(job.id)
        val mGoodsReceiveReturnDataSource = app.mGoodsReceiveReturnDataSource
        // Runs even when goodsId keeps its default of -1. A null result keeps the put-away and
        // pick-list titles and the warehouse section from being used.
        goodsRecRet = mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)
        val mGoodsTypeDataSource = app.mGoodsTypeDataSource
        // Both the enquiry and its goods type must be non-null; otherwise the double-bang throws
        // before any HTML is written.
        val goodsType = job.jobEnquiry!!.goods_type!!
        // Remote key of the goods type. Further down, key 5 selects the pet table and key 4 the
        // vehicle table for job and packing summaries.
        val goodsTypeEnum = mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(goodsType)

        val title: String

        // Delivery-note titles follow deliveryType. Put-away and pick-list summaries with a goods
        // record build their title from two strings. Every other case asks Utils.getSummaryTitle.
        // Because of the job.id test, a job with id -1 falls through to the general title.
        if (summaryType.equals("Delivery_Note_Summary", ignoreCase = true) && job.id != -1L) {
            if (deliveryType == 1) {
                title = context.getString(R.string.pickup_receipts)
            } else {
                title = context.getString(R.string.delivery_receipts)
            }
        } else if (goodsRecRet != null && (summaryType == "putaway_summary" || summaryType == "picklist_summary")) {
            title = if (summaryType == "putaway_summary") {
                getString(R.string.put_away) + " " + getString(R.string.summary)
            } else {
                getString(R.string.pick_list) + " " + getString(R.string.summary)
            }
        } else {
            title = Utils.getSummaryTitle(context, type)
        }
        // The ISS layout is used only for Packing_Summary with inventory format 1. Every other
        // combination, including a Packing_Summary in another format, takes the standard branch.
        if (summaryType == "Packing_Summary" && isIssFormat) {

//<----------START ISS BUILDING----------->>>
            val stringBuilderISS = StringBuilder(ISS_FORMATE)
            addLogo(stringBuilderISS, hideHeader)
            isStorage = job.jobEnquiry!!.service_type == 7
            if (isStorage) {
                // Storage jobs get the goods-type heading with two empty strings. Other jobs add
                // the "MODE OF SHIPMENT" label and the upper-cased transport mode after the wide
                // gap.
                stringBuilderISS.append(String.format(Locale.ENGLISH,
                        ISS_DETAILS_FORMATE,
                        getString(job.jobEnquiry!!.goods_type).uppercase(),"" ,""))
            } else {
                 stringBuilderISS.append(String.format(Locale.ENGLISH,
                        ISS_DETAILS_FORMATE,
                        getString(job.jobEnquiry!!.goods_type).uppercase(),
                        "MODE OF SHIPMENT",
                        Utils.getTransportModeStr(context, job.jobEnquiry!!.transport_type).uppercase()))
            }

            // Only the returned name is kept. The rows that the add...Info writers append go into
            // a fresh StringBuilder that is then thrown away, so nothing they write reaches the
            // page.
            val customerInfo = when (getAccountType(job.jobCustomerMapping!!)) {
                AccountType.INDIVIDUAL -> addIndividualInfo(StringBuilder(), job.jobCustomerMapping!!)
                AccountType.CORPORATE -> addCorporateInfo(StringBuilder(), job.jobCustomerMapping!!)
                AccountType.AGENT -> addAgentInfo(StringBuilder(), job.jobCustomerMapping!!)
            }

            // Plain text replacement: every occurrence of the mark is swapped for the customer
            // name, and any markup in that name is inserted as it stands.
            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#XYZ Name", customerInfo, false)
            // A missing origin address or city becomes an empty string, so an absent address still
            // leaves the single space that joins the two parts.
            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#O_address", (job.jobEnquiry!!.originAddress?.address ?: "") + " " + (job.jobEnquiry!!.originAddress?.city ?: ""), false)
            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#d_address", (job.jobEnquiry!!.destAddress?.address ?: "") + " " + (job.jobEnquiry!!.destAddress?.city ?: ""), false)
            ISS_DETAILS_FORMATE_TWO = ISS_DETAILS_FORMATE_TWO.replace("#job_number", job.jobStringOrderId ?: "", false)

            stringBuilderISS.append(ISS_DETAILS_FORMATE_TWO)
            stringBuilderISS.append(ISS_SYMBOL_HEADER)
            // Active conditions are split by symbolType: 2 fills the description column, 0 the
            // exception column and 1 the location column.
            var packetConditionList = app.mPacketConditionDataSource.getAllPacketActiveConditions()
            var packetDescList = packetConditionList.filter { packetCondition -> packetCondition.symbolType == 2 }
            val packetExceptionList = packetConditionList.filter { packetCondition -> packetCondition.symbolType == 0 }
            var packetLocationList = packetConditionList.filter { packetCondition -> packetCondition.symbolType == 1 }
            var symbolsData = ""
            var index = 0

            // Four description symbols per line. getOrNull returns null past the end of the list
            // and getSymbol turns null into "", so the last line may hold fewer symbols. Example:
            // six symbols give two lines, the second with symbols five and six and two empty
            // slots.
            while (index <= packetDescList.size-1) {
                // getSymbol's start gap is inclusive, so 2 gives three non-breaking spaces before
                // the first symbol and 5 gives six before each later one.
                symbolsData += getSymbol(packetDescList.getOrNull(index), 2) +
                        " " + getSymbol(packetDescList.getOrNull(index + 1), 5) +
                        "  " +
                        getSymbol(packetDescList.getOrNull(index + 2), 5) +
                        " " + getSymbol(packetDescList.getOrNull(index + 3), 5) +
                        " <br>\n"
                index += 4
            }

            var exceptionsData = ""
            index = 0

            while (index <= packetExceptionList.size-1) {
                // The same four-per-line layout for exception symbols, with gaps of 3, 8, 4 and 8
                // non-breaking spaces, since getSpace(n) yields n+1.
                exceptionsData += getSymbol(packetExceptionList.getOrNull(index), 2) +
                        " " + getSymbol(packetExceptionList.getOrNull(index + 1), 7) +
                        " " + getSymbol(packetExceptionList.getOrNull(index + 2), 3) +
                        " " + getSymbol(packetExceptionList.getOrNull(index + 3), 7) +
                        " <br>\n"
                index += 4
            }

            var locationData = ""
            // FOR LOOP FOR LOCATION SYMBOLS
            index = 0

            // Location symbols go two per line and are numbered by list position plus one.
            // Example: five symbols give lines "1. … 2. …", "3. … 4. …" and "5. …"; the missing
            // sixth leaves its number and value empty.
            while (index <= packetLocationList.size-1) {
                locationData += "${getSpace(2)} ${if (packetLocationList.getOrNull(index) != null) (index + 1).toString() + "." else ""} <b> ${packetLocationList.getOrNull(index)?.value ?: ""}</b> ${getSpace(8)} ${if (packetLocationList.getOrNull(index + 1) != null) (index + 2).toString() + "." else ""} <b>${packetLocationList.getOrNull(index + 1)?.value ?: ""}</b> <br>\n"
                index += 2
            }

            // All three marks are replaced in one chain, and the filled template is appended as
            // the body of the symbols table.
            ISS_SYMBOL_HEADER_AND_DETAIL = ISS_SYMBOL_HEADER_AND_DETAIL.replace("#DESCRIPTION_DATA", symbolsData, false).replace("#EXCEPTION_DATA", exceptionsData, false).replace("#LOCATION_DATA", locationData, false)
            stringBuilderISS.append(ISS_SYMBOL_HEADER_AND_DETAIL)
            // Closes the table opened by ISS_DETAILS_FORMATE_TWO, which the symbol header and
            // detail rows were also written into.
            stringBuilderISS.append("\n</table><br>\n")

            stringBuilderISS.append(ISS_FORMATE_PKT_HEADER)
            var diondPackets = job.getAllPackedPackets()
            var diamondImage : String? = null
            // Builds the valuable-packet marker once. The diamond drawable becomes a bitmap, is
            // redrawn on a new canvas through a PorterDuff SRC_ATOP filter so its visible pixels
            // turn #008000 green, and is encoded as Base64. Any failure, including a null drawable
            // hitting the double-bang, leaves diamondImage null, and the marker is then left out
            // of every row.
            try {
                // API 21 and later load the vector drawable through VectorDrawableCompat; older
                // versions use the raster blue_diamond drawable.
                val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(app.resources, R.drawable.ic_diamond_blue, app.theme)
                        drawable?.toBitmap()
                    } else {
                        ContextCompat.getDrawable(app, R.drawable.blue_diamond)?.toBitmap()
                    }

                // A new bitmap of the same size and config is needed because the source bitmap is
                // only read, while the tinted copy is drawn onto its own canvas.
                val bitmapResult = Bitmap.createBitmap(bitmap!!.width, bitmap.height, bitmap.config) //Create a new image bitmap and attach a brand new canvas to it

                val canvas = Canvas(bitmapResult)

                val matrix = Matrix()

                val paint = Paint()

                // Specify the color to apply to the bitmap
                paint.colorFilter = PorterDuffColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.SRC_ATOP)

                canvas.drawBitmap(bitmap,matrix,paint)
                diamondImage = Utils.bitmapToBase64String(bitmapResult)
                // Both bitmaps are recycled right after encoding, since only the Base64 string is
                // used from here on.
                bitmap.recycle()
                bitmapResult.recycle()
            }catch (e :java.lang.Exception){
                diamondImage = null
            }
            for (packet in diondPackets) {
                // At most one photo per packet is looked up here. It is embedded as a small inline
                // Base64 icon after the description, so the page needs no external file for it.
                val photo = app.mPhotoDataSource.getPhotoByPkt(packet.id)
                var url: String? = null
                var securityIcon = ""
                if (photo != null) {
                    url = ImageCreator.getBase64Image(photo.photo_abs_name)
                }
                url?.let {
                    securityIcon = "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,${it}\"\">"
                }
                var isValue = ""
                if (packet.isValuable == 1 && diamondImage != null) {
                    isValue = "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${diamondImage}\"\">"
                }
                // Falls back to the raw packingType, or "", when no short value is stored. The row
                // below still prefers the packet's own shortNamePackingType over both.
                var packingType = app.mPackingTypeDataSource.getPackintTypeSortVal(packet.packingType)
                if (packingType == null) {
                    packingType = packet.packingType ?: ""
                }
                val label = packet.label
                var article = ""
                // Example: description "Sofa" with 2 × 1 × 1 gives "Sofa <br/>(LxBxH: 2.0 x 1.0 x
                // 1.0) (unit)", the floats printing with one decimal. If all three sizes are zero,
                // only the description is kept.
                if (shLBHUnits) {
                    article += (packet.description ?: "") + " " + (if (!packet.description.isNullOrBlank()) "<br/>" else "")+ (if (packet.length > 0f || packet.breadth > 0f || packet.height > 0f) {
                        "(LxBxH: ${packet.length} x ${packet.breadth} x ${packet.height}) (${Utils.getLengthUnitStr(
                            context,
                            packet.lbhUnit
                        )})"
                    } else {
                        ""
                    })
                } else {
                    article += packet.description ?: ""
                }

                // Formatted with Locale.ENGLISH, so numbers in the strings do not change with the
                // device locale. The declared-value column is given a single space, so that cell
                // is always blank.
                stringBuilderISS.append(String.format(Locale.ENGLISH, ISS_FORMATE_PKT_ROW,  "${label ?: ""} $isValue", packet.packedBy ?: "", packet.shortNamePackingType ?: packingType, "${packet.articleName ?: ""}", article , securityIcon, "${packet.roomType ?: ""}", " ", "${packet.originConditionCode ?: ""}", "${packet.destConditionCode ?: ""}"))

                // Packets whose refId is this packet's id, meaning the packets packed inside it.
                val pktInPktList = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)

                // Updated whether or not nested rows are requested, so the host can offer the
                // nested-packet option even while it is switched off.
                if (isAnyPktInPkt == false) {
                    if (pktInPktList.isNotEmpty()) {
                        isAnyPktInPkt = true
                    }
                }
                // Only when the caller asks for nested packets is an extra row written: a blank
                // first cell, then a cell spanning the other 11 columns. It lists each inner
                // packet's label, valuable mark, its own nested contents from subPackets and its
                // photo, separated by commas.
                if (pktInpkt && pktInPktList.isNotEmpty()) {
                    val str = StringBuffer()
                    for (packetPktInPkt in pktInPktList) {
                        val photoPktInPkt = app.mPhotoDataSource.getPhotoByPkt(packetPktInPkt.id)
                        val photoURL = photoPktInPkt?.let { ImageCreator.getBase64Image(it.photo_abs_name) }

                        val securityIconPktInPkt = if (photoPktInPkt != null) "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,${photoURL}\"\">" else ""
                        var isValuePktInPkt = ""
                        if (packetPktInPkt.isValuable == 1 && diamondImage != null) {
                            isValuePktInPkt = "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${diamondImage}\"\">"
                        }

                        // Inner valuable packets are drawn in green here, matching the green
                        // diamond of this branch; the standard tables use #0277bc for the same
                        // purpose.
                        str.append( "<strong style=\"${if (isValuePktInPkt.isNullOrBlank()) "" else "color: #008000;"}\">" + packetPktInPkt.label + "</strong>" +  isValuePktInPkt
                                + subPackets(packetPktInPkt,true, diamondImage, "#008000") +securityIconPktInPkt +""+ ",")
                    }

                    stringBuilderISS.append(TR_START)
                    stringBuilderISS.append("<td style=\"border-right: none;\"></td><td style=\"padding-left: 5%; text-align: left;\"  colspan=\"11\">")
                    stringBuilderISS.append(context.getString(R.string.pkt_inside))
                    stringBuilderISS.append(" ")
                    stringBuilderISS.append(packet.label)
                    stringBuilderISS.append(" --> ")

                    // remove last comma.
                    stringBuilderISS.append(if (str.isNotEmpty()) getString(str.substring(0, str.length - 1)) else "")
                    stringBuilderISS.append("</td>")
                }
            }

            // Appended before ISS_FORMATE_END_TABLE, so the summary rows become part of the
            // packet-list table and reuse its twelve columns.
            addPackingSummeryISS(stringBuilderISS)

            stringBuilderISS.append(ISS_FORMATE_END_TABLE)
            var cusRatingNotesAll = ""
            // Packet photo gallery at ten photos per row. It is written only when the job has
            // packets, and addArticlesImages also skips photos that are not selected.
            job.packets?.let {
                if (it.isNotEmpty()) {
                    addArticlesImages(stringBuilderISS, isDocument = false,isPacking = true, list = it)
                }
            }

            // Falls back to "" when the job has no remarks, so the footer's %s is never left in
            // the output.
            cusRatingNotesAll = job.remarks_exception ?: cusRatingNotesAll

            stringBuilderISS.append(ISS_FORMATE_FOOTER_DETAILS.replace("%s", cusRatingNotesAll, false))
            // Supervisor file first and customer file second, matching the parameter order of
            // addSignatureForInventoryList.
            addSignatureForInventoryList(stringBuilderISS, useAbsolutePath, getSignFile(false), getSignFile(true))
            addFooterLogo(stringBuilderISS, hideFooter)
            stringBuilderISS.append(ISS_FORMATE_END)
//            <--------END ISS BUILDING---------->>>

            (context as? JobSummaryActivity)?.showPktInPktCheckBox(isAnyPktInPkt)

            return stringBuilderISS.toString()
        } else {
            // Every non-ISS summary starts from BODY_BEGIN with the title put into both the
            // <title> element and the page heading.
            val stringBuilder = StringBuilder(BODY_BEGIN.replace("#TITLE#", title, false))

            // Customer_Info_Summary returns straight from getCustomerInfo, so it gets neither
            // logo, shipper table nor any of the sections below.
            if (type == "Customer_Info_Summary") {
                return getCustomerInfo(stringBuilder)
            }

            addLogo(stringBuilder, hideHeader)

            // The shipper or collection table is written for every standard summary type that
            // reaches this point.
            addShipperDetails(stringBuilder)
            // Only one of these four blocks runs, in this priority: a single delivery note, all
            // delivery notes, a warehouse record, and otherwise job and address details, except
            // for loading and unloading summaries.
            if (summaryType == "Delivery_Note_Summary" && deliveryId != -1L) {
                val mDeliveryNoteDataSource = app.mDeliveryNoteDataSource
                deliveryNote = mDeliveryNoteDataSource.getDeliveryNote(deliveryId)
                addDeliveryNoteDetails(stringBuilder, pktInpkt)
            } else if (isAllDeliveryNote) {
                val mDeliveryNoteDataSource = app.mDeliveryNoteDataSource
                // Replaces whatever list setDeliveryNotes stored with the job's notes from the
                // data source.
                deliveryNotes = mDeliveryNoteDataSource.getDeliveryNotes(job.id)
                addDeliveryNoteDetails(stringBuilder, pktInpkt)
            } else if (goodsId != -1L && goodsRecRet != null) {
                // Needs both a real goodsId and a found record, so a stale id with no record falls
                // through to the job-details block.
                addWarehouseDetails(stringBuilder, includeVolume)
            } else if(summaryType != "Loading_Summary" && summaryType != "Unloading_Summary") {
                addJobDetails(stringBuilder)
                addAddressDetails(stringBuilder)
            }
            if (summaryType == "Insurance_Summary") {
                addInsuranceDetails(stringBuilder)
            }
            if (summaryType == "Feedback_Summary") {
                addFeedbackDetails(stringBuilder)
            }

            // Same diamond marker as the ISS branch but left in its own blue, with no tint step.
            // Any failure leaves it null and valuable packets then get no icon.
            var diamondImage : String? = null
            try {
                val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(app.resources, R.drawable.ic_diamond_blue, app.theme)
                    drawable?.toBitmap()
                } else {
                    ContextCompat.getDrawable(app, R.drawable.blue_diamond)?.toBitmap()
                }
                diamondImage = Utils.bitmapToBase64String(bitmap!!)
                bitmap.recycle()
            }catch (e :java.lang.Exception){
                diamondImage = null
            }
            // Manpower, vehicle and equipment allocations appear only in the job and
            // move-instruction summaries.
            if (summaryType == "Job_Summary_Summary" || summaryType == "Move_Instruction_Summary"){
                    addAllocationDetails(stringBuilder)
            }
            // For job and packing summaries the goods type picks the main table: key 5 gives the
            // pet table, key 4 the vehicle table, and any other key the packet table in its
            // job-summary or packing form. Photo and document galleries follow in every case.
            if (summaryType == "Job_Summary_Summary" || summaryType == "Packing_Summary") {
                when {
                    goodsTypeEnum == 5 -> addPetDetails(stringBuilder)
                    goodsTypeEnum == 4 -> addVehicleDetails(stringBuilder)
                    summaryType == "Job_Summary_Summary" -> addPacketDetailsForJobSummary(stringBuilder, pktInpkt, diamondImage)
                    else -> addPacketDetails(stringBuilder, pktInpkt, shLBHUnits, diamondImage)
                }

                // Documents get their own gallery after the packet photos, also four to a row.
                var listDocuments = app.mDocumentDataSource.getAllDocuments(job.id)
                job.packets?.let {
                    if (it.isNotEmpty()) {
                        addArticlesImages(stringBuilder, isDocument = false, isPacking = false, list = it)
                    }
                }
                if (!listDocuments.isNullOrEmpty()) {
                    addArticlesImages(stringBuilder, isDocument = true,isPacking = false,list = listDocuments)
                }

            }
            // Both summary types share addDamageReport, which picks its report list from
            // summaryType.
            if (summaryType == "Pre_Packing_Checklist" || summaryType == "Damage_Report_Summary") {
                addDamageReport(stringBuilder)
            }
            if (summaryType == "Loading_Summary") {
                addLoadingDetails(stringBuilder, pktInpkt, diamondImage)
            }
            if (summaryType == "Unloading_Summary") {
                addUnloadingDetails(stringBuilder, pktInpkt, diamondImage)
            }
            // The same item list feeds the handyman table and the gallery, so both show the same
            // items.
            if (summaryType == "Handyman_Services_Summary") {
                val allHandymanItems = job.getAllHandymanItems()
                addHandymanItemDetails(stringBuilder, allHandymanItems)
                addArticlesImages(stringBuilder, false, false, allHandymanItems)
            }
            if (summaryType == "Job_Summary_Summary") {
                addItemDetails(stringBuilder)
            }

            // These three sections come in this order only for move-instruction summaries; the
            // additional services follow just below.
            if (summaryType == "Move_Instruction_Summary") {
                addCustomerSupport(stringBuilder)
                addTaskDetails(stringBuilder)
                addSurveyorInput(stringBuilder)
            }
            if (summaryType == "Additional_Services_Summary" || summaryType == "Move_Instruction_Summary") {
                addAdditionalService(stringBuilder)
            }
            // Customer file first and supervisor file second, the order addSignature expects. For
            // Packing_Summary addSignature switches to the inventory-list layout itself.
            addSignature(stringBuilder, useAbsolutePath, getSignFile(true), getSignFile(false))
            addFooterLogo(stringBuilder, hideFooter)

            stringBuilder.append(BODY_END)

            (context as? JobSummaryActivity)?.showPktInPktCheckBox(isAnyPktInPkt)

            return stringBuilder.toString()
        }
    }

    /**
     * Writes a six-column checklist table for one delivery note, only when some entry has isAllow
     * 1 or 2. The value 2 prints yes and 1 prints no; other entries are skipped, although they
     * still count towards row numbers. isPickupNote only changes the responsible-party heading.
     */
    private fun addCheckListDetails(stringBuilder: StringBuilder,deliveryId: Long,isPickupNote: Boolean) {
        val checkListDataList = app.mSummaryCheckListDataSource.getAllChecklist(deliveryId)
        val showCheckList = checkListDataList.any {
            val allow =  it.isAllow
            allow != null && (allow == 2 || allow == 1)
        }

        if (checkListDataList.isNotEmpty() && showCheckList) {
            var i = 0
            stringBuilder.append(TABLE_START)
            // The table head spans all six columns of the header row built just below it.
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
                        addTD(this, when (it.isAllow) {
                            2 -> getString(R.string.yes)
                            1 -> getString(R.string.no)
                            else -> ""
                        }, 1, 8)
                        // The consignee remark comes from comment, the responsible-party cell from
                        // answer, and the company-remark cell is always left empty.
                        addTD(this, getString(it.comment), 1, 20)
                        addTD(this, getString(it.answer), 1, 20)
                        addTD(this, "", 1, 20)
                        append(TR_END)
                    }
                }
            }
            stringBuilder.append(TFOOT_START)
            stringBuilder.append(TABLE_END)
        }
    }

    /**
     * Collects label and value pairs in display order and lets addFourCols place them two per row.
     * Service type 12 leaves out start date, reporting time and end date and adds packet count and
     * goods description. Reporting time needs one of the three summaries in showStartEndTime.
     * Loading date, ETD and ETA also exclude service types 6, 7 and 11.
     */
    private fun addJobDetails(stringBuilder: StringBuilder) {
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
        // The service name is followed by "(job type)" unless serviceStr is empty for service
        // types 6, 7, 11 and 12.
        listTD.add(Pair(getString(R.string.service), Utils.getServiceStr(context, job.jobEnquiry!!.service_type) + serviceStr))
        listTD.add(Pair(getString(R.string.order_id), getString(job.jobStringOrderId)))
        if(job.jobEnquiry!!.service_type != 12)
            listTD.add(Pair(getString(R.string.start_date_packdate_from), getString(job.job_start_date)))
        if(showStartEndTime)
        {
            if(job.jobEnquiry!!.service_type != 12)
            listTD.add(Pair(getString(R.string.repoting_time), getString(job.job_reporting_time)))
        }
        if(job.jobEnquiry!!.service_type != 12)
            listTD.add(Pair(getString(R.string.end_date), getString(job.job_end_date)))
        if(showStartEndTime && job.jobEnquiry!!.service_type != 7 && job.jobEnquiry!!.service_type != 6 && job.jobEnquiry!!.service_type != 11) {
            listTD.add(Pair(getString(R.string.loading_date), getString(job.jobEnquiry!!.loading_date)))
            listTD.add(Pair(getString(R.string.etd), getString(job.jobEnquiry!!.move_date)))
            listTD.add(Pair(getString(R.string.eta), getString(job.jobEnquiry!!.arrival_date)))
        }
        if(job.jobEnquiry!!.service_type != 7)
            // Transport mode is left out for service type 7, the same type that shows storage
            // details in place of a destination.
            listTD.add(Pair(getString(R.string.transport), Utils.getTransportModeStr(context, job.transport_mode)))
        listTD.add(Pair(getString(R.string.goods_type), getString(job.jobEnquiry!!.goods_type)))
        if(job.jobEnquiry!!.service_type == 12)
            listTD.add(Pair(getString(R.string.no_of_packet), getString(job.jobArticleType.toString())))
        if(job.jobEnquiry!!.service_type == 12)
            listTD.add(Pair(getString(R.string.goods_description), getString(job.freightDescription)))

        addFourCols(stringBuilder, listTD, getString(R.string.job_details))


    }

    /**
     * Gives the customer caption shown beside signatures, following the same account-type rules as
     * the shipper table.
     */
    private fun shipperName() : String {
        val customerMapping = job.jobCustomerMapping!!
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

    /**
     * One table for the shipper or collection party. The heading spans four columns, and the
     * chosen add...Info writer adds the rows under it.
     */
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
        // Examples: agent 5, corporation -1, customer -1 gives AGENT; agent 5, corporation 9,
        // customer -1 gives CORPORATE; all three -1 gives INDIVIDUAL.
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
     * Rows written: name across three columns, contact person, email and mobile side by side, and
     * the address. Returns the name with an "(agent)" suffix. The address must be non-null or the
     * double-bang throws.
     */
    private fun addAgentInfo(stringBuilder: StringBuilder, customerMapping: JobCustomerMapping): String {
        val shipperName: String
        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(getString(if (deliveryType == 1) R.string.name else R.string.shipper_name)), 1, 25)
        shipperName = "${getString(customerMapping.agent!!.name)} (${getString(R.string.agent)})"
        addTD(stringBuilder, shipperName, 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.contact), 1, 25)
        addTD(stringBuilder, "${Utils.getSalutationStr(context, customerMapping.agent!!.salutaion)} " +
                "${customerMapping.agent!!.contactPerson}", 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.email), 1, 25)
        addTD(stringBuilder, getString(customerMapping.agent!!.email), 1, 25, ALIGN_LEFT)

        addTH(stringBuilder, getString(R.string.mobile), 1, 25)
        addTD(stringBuilder, getString(customerMapping.agent!!.mobileNumber), 1, 25, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.address), 1, 25)
        addTD(stringBuilder, getString(customerMapping.agent!!.address!!.address), 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        return shipperName
    }

    /**
     * Same layout as the agent rows but reading the corporate record, and returns the name with a
     * "(corporate)" suffix. A missing corporate record or address throws at its double-bang.
     */
    private fun addCorporateInfo(stringBuilder: StringBuilder, customerMapping: JobCustomerMapping): String {
        val shipperName: String

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(if (deliveryType == 1) R.string.name else R.string.shipper_name), 1, 25)
        shipperName = "${getString(customerMapping.corporate!!.name)} (${getString(R.string.corporate)})"
        addTD(stringBuilder, shipperName, 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        stringBuilder.append(TR_START)
        addTH(stringBuilder, getString(R.string.contact), 1, 25)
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
        addTD(stringBuilder, getString(customerMapping.corporate!!.address!!.address), 3, 75, ALIGN_LEFT)
        stringBuilder.append(TR_END)

        return shipperName
    }


    /**
     * Individual customers get no contact row. The mobile carries its country code, and the
     * returned name has no suffix. Because getString maps missing parts to &nbsp;, an empty middle
     * name leaves a non-breaking space between the other parts.
     */
    private fun addIndividualInfo(builder : StringBuilder, customerMapping : JobCustomerMapping): String {
        var customerInfo = builder;
        customerInfo.append(TR_START)
        // Delivery type 1 labels the customer by name, any other type as shipper
        val typeStr = if (deliveryType == 1) R.string.name else R.string.shipper_name
        addTH(customerInfo, getString(typeStr), 1, 25)
        val nameStr = Utils.getSalutationStr(
            context,
            customerMapping.customer!!.salutaion
        ) + " " + getString(customerMapping.customer!!.name) + " " + getString(customerMapping.customer!!.middleName) +
                " " + getString(customerMapping.customer!!.lastName)
        addTD(customerInfo, nameStr, 3, 75, ALIGN_LEFT)
        customerInfo.append(TR_END)
        customerInfo.append(TR_START)
        addTH(customerInfo, getString(R.string.email), 1, 25)
        addTD(customerInfo, getString(customerMapping.customer!!.email), 1, 25, ALIGN_LEFT)
        addTH(customerInfo, getString(R.string.mobile), 1, 25)
        addTD(customerInfo,getString(customerMapping.customer!!.countryCode) + " " + getString(customerMapping.customer!!.mobileNumber), 1, 25, ALIGN_LEFT)
        customerInfo.append(TR_END)
        customerInfo.append(TR_START)
        addTH(customerInfo, getString(R.string.address), 1, 25)
        var address = customerMapping.customer!!.address!!
        addTD(customerInfo, getString(address.address), 3, 75, ALIGN_LEFT)
        customerInfo.append(TR_END)
        return nameStr
    }

    /**
     * Each field adds its origin pair and then its destination pair, so addFourCols puts origin on
     * the left and destination on the right of each row, under the Origin and Destination
     * sub-heading. For service type 7 only origin values are added and shown in two columns,
     * followed by a storage-details table.
     */
    private fun addAddressDetails(builder : StringBuilder) {
        val jobEnquiry = job.jobEnquiry!!
        // Service type 7 has no destination; it shows storage details instead
        val isNonMove = jobEnquiry.service_type != 7
        val originAddress = job.jobEnquiry!!.originAddress;
        val destAddress = job.jobEnquiry!!.destAddress

        val addressDetails = ArrayList<Pair<String, String>>()
        addressDetails.add(Pair(getString(R.string.address), getString(originAddress?.address)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.address), getString(destAddress?.address)))
        }
        addressDetails.add(Pair(getString(R.string.city), getString(originAddress?.city)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.city), getString(destAddress?.city)))
        }
        addressDetails.add(Pair(getString(R.string.country), getString(originAddress?.country)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.country), getString(destAddress?.country)))
        }
        addressDetails.add(Pair(getString(R.string.state), getString(originAddress?.state)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.state), getString(destAddress?.state)))
        }
        addressDetails.add(Pair(getString(R.string.zip), getString(originAddress?.zip)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.zip), getString(destAddress?.zip)))
        }
        // The origin row uses the pod label and the destination row the poe label; both read the
        // poe field of their own address.
        addressDetails.add(Pair(getString(R.string.pod), getString(originAddress?.poe)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.poe), getString(destAddress?.poe)))
        }
        if (isNonMove) {
            addFourCols(builder, addressDetails, getString(R.string.address_details), Pair(getString(R.string.origin), getString(R.string.destination)))
        } else {
            addTwoCols(builder, addressDetails,getString(R.string.address_details))
            addressDetails.clear()
            addressDetails.add(Pair(getString(R.string.start_date), getString(jobEnquiry.storage_start_date)))
            addressDetails.add(Pair(getString(R.string.frequency), Utils.getStorageFrequencyStr(context, jobEnquiry.storage_frequency)))
            addressDetails.add(Pair(getString(R.string.duration), getString("${jobEnquiry.storage_duration}")))
            addressDetails.add(Pair(getString(R.string.storage_mode), Utils.getStorageModeStr(context, jobEnquiry.storage_mode)))
            addTwoCols(builder, addressDetails,getString(R.string.storage_details))
        }
    }

    /**
     * Writes one table with a block per non-empty list and skips the table when all three lists
     * are empty. Row numbers restart at 1 in each block.
     */
    private fun addAllocationDetails(builder : StringBuilder) {
        var manpowers = app.mManPowerDataSource.getAllManpower(job.id)
        var vehicles = app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(job.id)
        var equipments = app.mEquipmentDataSource.getAllEquipment(job.id)

        if (manpowers.isNotEmpty() || vehicles.isNotEmpty() || equipments.isNotEmpty()) {
            builder.append(TABLE_START)
            builder.append(String.format(TABLE_HEAD_FORMAT,5, getString(R.string.allocation_details)))
            if (manpowers.isNotEmpty()) {
                var index = 0
                builder.append(String.format(HEADER_EXTRA, 5, getString(R.string.manpower)))
                builder.append(String.format(HEADER_FIVE_COL_FORMAT,getString(R.string.name),getString(R.string.phone), getString(R.string.date),getString(R.string.description_label)))
                manpowers.forEach {
                    index++
                    val date = it.date?.replace(",",", ")
                    val rowInfo = String.format(ROW_FIVE_COL_FORMAT, index,getString(it.name),getString(it.mobileNo),getString(date),getString(it.description))
                    builder.append(rowInfo)
                }
            }
            if (vehicles.isNotEmpty()) {
                var index = 0
                builder.append(String.format(HEADER_EXTRA, 5, getString(R.string.vehicles)))
                builder.append(String.format(HEADER_FIVE_COL_FORMAT,getString(R.string.vehicle_name_number),getString(R.string.driver_name_number), getString(R.string.date),getString(R.string.description_label)))

                vehicles.forEach {
                    index++
                    val date = it.date?.replace(",",", ")
                    // Vehicle and driver cells join name and number with " / " directly, without
                    // going through getString.
                    val rowInfo = String.format(ROW_FIVE_COL_FORMAT, index,it.vehicleName + " / " + it.vehicleNumber,it.driverName + " / " + it.driverMobile,getString(date),getString(it.description))
                    builder.append(rowInfo)
                }
            }

            if (equipments.isNotEmpty()) {
                var index = 0
                builder.append(String.format(HEADER_EXTRA, 5, getString(R.string.equipment)))
                builder.append(String.format(HEADER_FIVE_COL_FORMAT,getString(R.string.name),getString(R.string.model), getString(R.string.date),getString(R.string.description_label)))
                equipments.forEach {
                    index++
                    val date = it.date?.replace(",",", ")
                    val rowInfo = String.format(ROW_FIVE_COL_FORMAT, index,getString(it.equipmentName),getString(it.equipmentModel),getString(date),getString(it.description))
                    builder.append(rowInfo)
                }
            }
            builder.append(TABLE_END)
        }
    }

    private var HEADER_BACKGROUND_COLOR_PACKING = "background-color: #f2f2f2;"
    private val TABLE_START_PACKING = "<table style=\"width: 100%;\">\n"
    /**
     * String.format takes the Int colspan for the first %s as well, since %s prints any value. The
     * grey header background was interpolated when the object was built.
     */
    private val TABLE_HEAD_FORMAT_PACKING = "<tr><th colspan=\"%s\" style=\"$HEADER_BACKGROUND_COLOR_PACKING\">%s</th></tr>"
    private val TR_START_PACKING = "<tr>\n"
    private val TR_END_PACKING =  "</tr>\n"
    private val TABLE_END_PACKING = "</table>\n"

    /**
     * Writes the Packing_Summary packet table: one row per packed packet, optional nested-packet
     * rows, a total row, then the per-packing-type summary, gross details and, for the
     * non-detailed format, the article list. Which columns appear depends on the inventory format,
     * isClient, service type, flat-volume flag, LBH option, goods type and DIY job type, and each
     * row has to match the header exactly.
     */
    private fun addPacketDetails(builder: StringBuilder, pktInpkt: Boolean, shLBHUnits: Boolean, valuableImageString : String?){
        val isStorage = job.jobEnquiry!!.service_type == 7

        val packedPackets = job.getAllPackedPackets()

        if(isStorage) {
            try {  getSortedPacketsForStorage()  } catch( ex: Exception) {  sortPacketByPackingType(job.getAllPackedPackets()) }    // check only for Storage
        }else  sortPacketByPackingType(job.getAllPackedPackets())


        if(packedPackets.isEmpty())     return


        // Inventory format 0 is the detailed layout. Any other value drops the packing-type,
        // packed-by, LBH and description columns and adds the article table at the end.
        val isDetailed = pref.getInt("com.beldator.sa.survey.InventoryFormat", 0)  == 0
        // Goods type key 2 swaps the condition columns for seat and floor numbers.
        val isSeatFloorGoodsType = app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!) == 2
        val isScanIdAvailableForPacket = job.isScanIdAvailableForPacket()
        // Job type 2 drops the destination column unless seat and floor numbers are shown.
        val isDIY = job.jobEnquiry!!.job_type == 2
        // Counts column spans, not cells: "#" spans one column and the packet number three, so the
        // count starts at 4.
        var colsCount = 4
        val maxWidth = 999            // placeholder width, replaced once the column count is known

        val packingTypeMap = HashMap<String, Triple<Int, Double, Double>>()

        val builderMain = StringBuilder()

        builderMain.append(TR_START_PACKING)
        addTH(builderMain, "#", width =  4, style = ALIGN_CENTER)
        addTH(builderMain, getString(( R.string.packet_no)), 3, maxWidth, ALIGN_CENTER)
        if(isDetailed && job.jobEnquiry!!.service_type != 12 && !isStorage) {
            addTH(builderMain, getString((R.string.packing_type)), 3, maxWidth, ALIGN_LEFT)
            colsCount +=3
        }

        if(isDetailed && !isClient && job.jobEnquiry!!.service_type != 12) {
            addTH(builderMain, getString(R.string.packed_by), 3, maxWidth, ALIGN_LEFT)
            colsCount +=3
        }

        if(!isClient && job.isFlatVolFlag == 0) {
            addTH(builderMain, getString(R.string.volume_weight), 3, maxWidth, ALIGN_CENTER)
            colsCount +=3
        }

        if(isDetailed && (summaryType == "Packing_Summary") && shLBHUnits) {
            addTH(builderMain, data =  getString(R.string.lbh), colSpan =  3, width = maxWidth, style = ALIGN_CENTER)
            colsCount+=3
        }
        addTH(builderMain, getString(R.string.room), 3, maxWidth, ALIGN_LEFT)
        colsCount +=3
        if(isDetailed) {
            addTH(builderMain, data =  getString(R.string.description_label), colSpan = 6, width = maxWidth, style = ALIGN_LEFT)
            colsCount+=6
        }

        addTH(builderMain, data =  getString(if (isSeatFloorGoodsType) R.string.origin_seat_floor_no else R.string.origin_condition), colSpan = 3, width = maxWidth, style = ALIGN_LEFT)

        colsCount+=3
        if(!isDIY || isSeatFloorGoodsType) {
            addTH(
                builderMain,
                data = getString(if (isSeatFloorGoodsType) R.string.dest_seat_floor_no else R.string.destination_condition),
                colSpan = 3,
                width = maxWidth,
                style = ALIGN_LEFT
            )
            colsCount += 3
        }

        builderMain.append(TR_END_PACKING)

        //Recalculate width
        val width = (if (isDetailed) 100 else 96)/((colsCount - if(isDetailed) 0 else 1)/3)
        // For example, a detailed, non-client table that is not storage, not service type 12 and
        // not flat volume, with LBH shown and not DIY, gives colsCount 4+3+3+3+3+3+6+3+3 = 31, so
        // 31/3 = 10 and the width is 100/10 = 10. Non-detailed and non-client gives 16, so
        // (16−1)/3 = 5 and 96/5 = 19.
        val serviceType = job.jobEnquiry!!.service_type

        builder.append(TABLE_START_PACKING)
        builder.append(String.format(TABLE_HEAD_FORMAT_PACKING, colsCount, getString(R.string.packet_details)))
        // Every "999" in the header row text is replaced with the computed width, so the header
        // cells take the same percentage as the body cells written below.
        builder.append(builderMain.toString().replace("999", width.toString()))
        // Counts rows and is also what the total row prints as quantity, not the sum of packet
        // quantities.
        var pktCount = 0
        packedPackets.forEach { packet ->
            pktCount +=1
            var pktVol = 0.0
            var pktWeight = 0.0
            // Each packet is converted from its own unit into the default unit before display, so
            // packets stored in different units can sit in one table.
            pktVol = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
            pktWeight = convertWeight(packet.wt, packet.wtUnit, defWtUnit)


            val photo = app.mPhotoDataSource.getPhotoByPkt(packet.id)
            val imageStr = if (photo != null) {
                "<img width=\"20\" height=\"15\" src=\"data:image/png;base64," + ImageCreator.getBase64Image(photo.photo_abs_name) + "\"\">"

            } else {
                ""
            }
            val vImageStr = if (packet.isValuable == 1 && valuableImageString != null) {
                "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$valuableImageString\"\">"
            } else {
                ""
            }



            // Only the part after the first comma is shown when there is one. Example: "A,17"
            // gives "[17]" and "17" gives "[17]"; a blank id shows nothing.
            val packetScanId  =
                if(packet.packetScanId.isNullOrBlank()) ""
                else "[${packet.packetScanId!!.split(",").let{ tokens ->
                    if(tokens.size > 1) tokens[1]
                    else packet.packetScanId!!
                }
                }]"

            // Example: 1.5 and 20 in the default units print as "1.50<vol unit> / 20.00<wt unit>".
            // When both values are zero the cell stays empty.
            val cftCbmString = if(pktVol > 0 || pktWeight > 0 ) {
                    String.format( Locale.ENGLISH, "%3.2f%s / %3.2f%s", pktVol, defVolUnitStr,pktWeight, defWtUnitStr)
                }else ""

            // Example: seat "12" and floor "3" give "12/3"; a floor alone gives "/3"; neither
            // gives "", which getString later turns into &nbsp;.
            val originSeatFloor = if(isSeatFloorGoodsType) {
                var seatFloorValue = if (packet.originSeatNo.isNullOrBlank()) "" else packet.originSeatNo!!
                seatFloorValue += if (packet.originFloorNo.isNullOrBlank()) ""
                else "/${packet.originFloorNo}"

                seatFloorValue
            }else packet.originConditionCode

            val destSeatFloor = if(isSeatFloorGoodsType) {
                var seatFloorValue =  if (packet.destSeatNo.isNullOrBlank()) "" else packet.destSeatNo!!
                seatFloorValue+= if(packet.destFloorNo.isNullOrBlank()) "" else "/${packet.destFloorNo}"
                seatFloorValue
            }else packet.destConditionCode


            builder.append(TR_START_PACKING)
            // value of the cols
            addTD(builder, data = pktCount.toString(), width = 5, style = ALIGN_CENTER)
            // Valuable packets get the blue text colour on the label cell as well as the diamond
            // icon.
            addTD(builder, data = getString(packet.label) + imageStr + vImageStr + getString(packetScanId),
                colSpan = 3, width = width,
                style = ALIGN_CENTER + " " + if (packet.isValuable == 1) "color: #0277bc;" else "")

        // Each condition here has to match the one that added the header column, or the body cells
        // would shift under the wrong headings.
        if(isDetailed && serviceType != 12 && !isStorage)
            addTD(builder, data =  getString(packet.packingType), colSpan = 3, width = width, style = ALIGN_LEFT)

        if(isDetailed && !isClient && serviceType != 12 )
            addTD(builder, data =  getString(packet.packedBy), colSpan = 3, width = width, style = ALIGN_LEFT)

        if(!isClient && job.isFlatVolFlag == 0) {
                addTD(builder, data = if (!(pktVol > 0 || pktWeight > 0)) "" else cftCbmString, colSpan = 3, width = width)
        }

            if(isDetailed && (summaryType == "Packing_Summary") && shLBHUnits) {
                val strDimen =
                    if ((packet.length > 0) || packet.breadth > 0 || packet.height > 0)
                        "${packet.length} x ${packet.breadth} x ${packet.height} (${Utils.getLengthUnitStr(context, packet.lbhUnit)})"
                    else
                       "";

                addTD(builder, data = strDimen, colSpan = 3,  width = width)
            }

            addTD(builder, data =  getString(packet.roomType), colSpan = 3,  width = width, style = ALIGN_LEFT )

            var articleLabel: String = ""
            if( serviceType != 12 && !packet.articleName.isNullOrBlank()) {
                articleLabel += "${getString(packet.articleName)}:"
            }

            // The description cell spans six columns, so it gets one and a half times the per-cell
            // width.
            if(isDetailed)          addTD(builder, data = articleLabel + getString(packet.description), colSpan = 6, width = (width+width/2), style = ALIGN_LEFT)

            addTD(builder, data = getString(originSeatFloor), colSpan = 3,  width = width, style = ALIGN_LEFT)

            if(!isDIY ||isSeatFloorGoodsType)
                addTD(builder, data = getString(destSeatFloor), colSpan = 3,  width = width, style = ALIGN_LEFT)

            builder.append(TR_END_PACKING)
            // Nested packets are always counted, so isAnyPktInPkt is set even when pktInpkt hides
            // their rows.
            val pktInPktList = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)
            if(!isAnyPktInPkt) isAnyPktInPkt = pktInPktList.isNotEmpty()
            if (pktInpkt &&  pktInPktList.isNotEmpty()) {

                val sb = StringBuffer()

                pktInPktList.forEach { iPacket ->
                    val dot = ","
                    val photo = app.mPhotoDataSource.getPhotoByPkt(iPacket.id)
                    val pktImageStr = if (photo != null) {
                        "<img width=\"20\" height=\"15\" src=\"data:image/png;base64," + ImageCreator.getBase64Image(photo.photo_abs_name) + "\"\">"

                    } else ""
                    val pktVImageStr = if (iPacket.isValuable == 1 && valuableImageString != null)
                        "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$valuableImageString\"\">"
                    else ""

                    sb.append("<strong style=\"${if (!pktVImageStr.isNullOrBlank()) "color: #0277bc;" else ""}\">${iPacket.label}</strong>"
                            + pktVImageStr
                            + subPackets(iPacket, true, valuableImageString, "#0277bc;") + pktImageStr
                            + dot)
                }


                // A blank first cell, then one cell spanning colsCount − 1 columns, so the nested
                // list lines up under every column after "#".
                builder.append(TR_START_PACKING)
                    .append("<td style=\"border-right: none;\"></td><td style=\"padding-left: 5%; text-align: left;\" colspan=\"${colsCount-1}\"  style=\"border-right: none;\">")
                    .append(context.getString(R.string.pkt_inside)).append(" ").append(packet.label).append(" --> ")
                    .append( if(sb.isEmpty()) "" else getString(sb.substring(0, sb.length-1)))
                    .append("</td>")

                builder.append(TR_END_PACKING)

            }
        }

        var totPktVol = 0.0
        var totPktWt = 0.0

        // Per-packing-type totals are computed over all packed packets, converted into the default
        // units; totPktVol and totPktWt collect the grand totals along the way.
        sortPacketByPackingType(job.getAllPackedPackets()).forEach { (t, packets) ->
            var qty = 0
            var pktVol = 0.0
            var pktWeight = 0.0

            packets.forEach { packet ->
                val vol = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                val wt = convertWeight(packet.wt, packet.wtUnit, defWtUnit)

                pktVol += vol
                pktWeight += wt
                qty += packet.quantity

                totPktVol += vol
                totPktWt += wt
            }

            // Storage jobs fill no packing-type map, and addPackingDetails is not called for them
            // further down.
            if (!isStorage)       packingTypeMap.put(t, Triple(qty, pktVol, pktWeight))

        }

        // The total row's label and volume/weight cells take 90% for clients, whose row has no
        // volume or weight, and 30% otherwise.
        val itemsCell = if(isClient) 90 else 30
        if( job.isFlatVolFlag == 1) {    // flat volume job: totals only when every packet is packed
            if( packedPackets.size == jobPacketCount.toInt() ) {
                totPktVol = convertVolume(job.cftPackedVol,  Utils.getVolUnitInt(context, job.volUnit), defVolUnit);
                totPktWt =  convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit);
            }else {
                totPktVol = 0.0
                totPktWt = 0.0
            }
        }else {
            // Job figures are used only when the packet sums are zero or less. Example: packets
            // with no volume but a job packed volume of 200 make the total show 200 in the default
            // unit.
            if( totPktVol <= 0 ) totPktVol = convertVolume(job.cftPackedVol,  Utils.getVolUnitInt(context, job.volUnit), defVolUnit)

            if( totPktWt <= 0 )   totPktWt =  convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
        }

        // TOTAL ROW
        builder.append(TR_START_PACKING)
        builder.append("\t\t\t<td colspan=\"${colsCount}\" style=\"padding: 0px;\">\n")
        builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
        builder.append("\t\t\t\t\t<tr>\n")
        // items,packets (body header)
        builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR_PACKING}\">${getString(R.string.total)}</th>\n")
        // The quantity shown is pktCount, the number of rows listed.
        builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 10%; ${HEADER_BACKGROUND_COLOR_PACKING}\"> ${getString(R.string.qty)}   $pktCount</th>\n")

        if(!isClient) {
            if( totPktVol <= 0 ) {
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR_PACKING}\"></th>\n")
            }else {
                // The volume total is printed twice: converted to unit code 3 and labelled with
                // the CFT string, then to unit code 4 and labelled with the CBM string.
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR_PACKING}\">")
                        .append( if(totPktVol > 0)  String.format(
                            Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                            convertVolume(totPktVol,defVolUnit,3), getString(R.string.CFT), convertVolume(totPktVol, defVolUnit,4), getString(R.string.CBM))
                            else  "")
                            .append("</th>\n")
            }

            if( totPktWt <= 0 ) {
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR_PACKING}\"></th>\n")
            }else {
                // The weight total is printed converted to unit code 14 with the KG label and to
                // unit code 5 with the LBS label.
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${itemsCell}%; ${HEADER_BACKGROUND_COLOR_PACKING}\">")
                        .append(
                    String.format(
                        Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                        convertWeight(totPktWt, defWtUnit,14), getString(R.string.KG), convertWeight(
                    totPktWt, defWtUnit, 5), getString(R.string.LBS)
                ))
                        .append("</th>\n")
            }





        }

        builder.append("\t\t\t\t\t</tr>\n")
        builder.append("\t\t\t\t</table>\n")
        builder.append("\t\t\t</td>\n")
        builder.append(TR_END_PACKING)
        builder.append(TABLE_END_PACKING)


        // Packing-type summary and gross details follow the packet table, and the article list
        // appears only in the non-detailed format, which has no description column.
        if(!isStorage)  addPackingDetails(builder, packingMap = packingTypeMap)

        if(!isClient)   addGrossDetails(builder, totPktVol)

        if(!isDetailed)     addPackedArticlesDetails(builder, job.getAllPackedItems())
    }

    /**
     * Appends the packet details table and the totals of the job summary.
     */
    private fun addPacketDetailsForJobSummary(
        builder: StringBuilder,
        pktInpkt: Boolean,
        valuableImageString: String?
    ) {
        // Service type 7 hides the packing columns and the packing summary
        val service = job.jobEnquiry!!.service_type == 7
        // Nothing at all is written when the job has no packed packets, including the totals and
        // packing summary.
        val pkts = job.getAllPackedPackets()
        if (pkts.isNotEmpty()) {

            // Goods type key 2 shows seat and floor numbers in place of conditions.
            val isApplianceMover = app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!) == 2
            // Job type 2 drops the destination column unless seat and floor numbers are shown.
            val isSimplifiedMoving = job.jobEnquiry!!.job_type == 2

            var row = 0
            val heading = StringBuilder()
            heading.append(this.TR_START)
            // Starts at 1 for the "#" column; each later header adds its colspan, and the sum sets
            // both the table head span and the width.
            var colSpan = 1
            this.addTH(heading, "#", width = 4, style = ALIGN_CENTER)
            this.addTH(heading, this.getString(R.string.packet_no), 3, 999, this.ALIGN_CENTER)
            colSpan += 3

            // Packing type, packer and room columns are hidden for service type 12 and 7
            if (job.jobEnquiry!!.service_type != 12 && !service) {
                this.addTH(heading, this.getString(R.string.packing_type), 3, 999, this.ALIGN_LEFT)
                colSpan += 3
            }
            if (!this.isClient && job.jobEnquiry!!.service_type != 12 && !service) {
                this.addTH(heading, this.getString(R.string.packed_by), 3, 999, this.ALIGN_LEFT)
                colSpan += 3
            }
            if (!this.isClient) {
                this.addTH(heading, getString(R.string.volume_weight), 3, 999, this.ALIGN_CENTER)
                colSpan += 3
            }
            if (job.jobEnquiry!!.service_type != 12 && !service) {
                this.addTH(heading, this.getString(R.string.room), 3, 999, this.ALIGN_LEFT)
                colSpan += 3
            }
            this.addTH(heading, this.getString(R.string.description_label), 6, 999, this.ALIGN_LEFT)
            colSpan += 6
            this.addTH(
                heading,
                if (isApplianceMover) this.getString(R.string.origin_seat_floor_no) else this.getString(R.string.origin_condition),
                3,
                999,
                this.ALIGN_LEFT
            )
            colSpan += 3
            if (!isSimplifiedMoving || isApplianceMover) {
                this.addTH(
                    heading,
                    if (isApplianceMover) this.getString(R.string.dest_seat_floor_no) else this.getString(R.string.destination_condition),
                    3,
                    999,
                    this.ALIGN_LEFT
                )
                colSpan += 3
            }
            heading.append(this.TR_END)
            // Examples: a non-client table with service type neither 12 nor 7 gives
            // 1+3+3+3+3+3+6+3+3 = 28, so 28/3 = 9 and width 11. A client gives 22, so 7 and width
            // 14. A non-client with service type 7 gives 19, so 6 and width 16.
            val width = 100 / (colSpan / 3)
            // The "999" placeholder in the header cells is replaced by the computed width
            builder.append(this.TABLE_START).append(String.format(this.TABLE_HEAD_FORMAT, colSpan, this.getString(R.string.packet_details))).append(heading.toString()
                .replace("999", width.toString()))

            for (p in pkts) {
                row++
                val volume = convertVolume(p.netVol, p.netVolUnit, this.defVolUnit)
                val weight = convertWeight(p.wt, p.wtUnit, this.defWtUnit)


                var labelImage = ""
                var packetScan = ""
                // Packet photo thumbnail
                val image = app.mPhotoDataSource.getPhotoByPkt(p.id)
                if (image != null) {
                    val imageString = ImageCreator.getBase64Image(image.photo_abs_name)
                    labelImage = "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,$imageString\"\">"
                }

                // Flag valuable packets
                if (p.isValuable == 1 && valuableImageString != null) {
                    labelImage = labelImage + "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64," + valuableImageString + "\"\">"
                }
                // Shows the part after the first comma when there is one, otherwise the whole id,
                // in square brackets.
                if (!p.packetScanId.isNullOrBlank()) {
                    val scanInt = p.packetScanId!!.split(",")
                    val packetScanId = if (scanInt.size > 1) scanInt[1] else p.packetScanId!!
                    packetScan = "[$packetScanId]"
                }
                var vwc = ""
                if (volume > 0 || weight > 0) {
                    vwc = String.Companion.format(Locale.ENGLISH,"%3.2f%s / %3.2f%s", volume, this.defVolUnitStr, weight, this.defWtUnitStr)
                }
                // Seat and floor text is built only for goods type key 2; otherwise the condition
                // codes are shown.
                var fromSeat = p.originConditionCode
                var toSeat = p.destConditionCode
                if (isApplianceMover) {
                    fromSeat = if (p.originSeatNo.isNullOrBlank()) "" else p.originSeatNo!!
                    if (!p.originFloorNo.isNullOrBlank()) fromSeat += "/" + p.originFloorNo
                    toSeat = if (p.destSeatNo.isNullOrBlank()) "" else p.destSeatNo!!
                    if (!p.destFloorNo.isNullOrBlank()) toSeat += "/" + p.destFloorNo
                }
                builder.append(this.TR_START)
                this.addTD(builder, row.toString() + "", width = 5, style = ALIGN_CENTER)
                this.addTD(builder, this.getString(p.label) + labelImage + this.getString(packetScan), 3, width, ALIGN_CENTER + " " + (if (p.isValuable == 1) "color: #0277bc;" else ""))

                if (job.jobEnquiry!!.service_type != 12 && !service) this.addTD(builder, this.getString(p.packingType), 3, width, this.ALIGN_LEFT)
                if (!this.isClient && job.jobEnquiry!!.service_type != 12 && !service) this.addTD(builder, this.getString(p.packedBy), 3, width, this.ALIGN_LEFT)
                if (!this.isClient) {
                    this.addTD(builder, vwc, 3, width, this.ALIGN_CENTER)
                }
                if (job.jobEnquiry!!.service_type != 12 && !service) this.addTD(builder, this.getString(p.roomType), 3, width, this.ALIGN_LEFT)
                var article = if (job.jobEnquiry!!.service_type != 12 && !p.articleName.isNullOrBlank()) this.getString(p.articleName) + ":" else ""
                article += this.getString(p.description)
                // The description cell spans six columns and gets one and a half times the width,
                // the same proportion as in the packing table.
                this.addTD(builder, article, 6, width * 3 / 2, this.ALIGN_LEFT)
                this.addTD(builder, this.getString(fromSeat), 3, width, this.ALIGN_LEFT)
                if (!isSimplifiedMoving || isApplianceMover) this.addTD(builder, this.getString(toSeat), 3, width, this.ALIGN_LEFT)
                builder.append(this.TR_END)

                // Add Sub Packet
                val subPacketChidId = app.mPacketDataSource.getAllPacketAccToRefId(p.id)
                // Nested packets are always counted, so the host can offer the option even while
                // it is off.
                if (!this.isAnyPktInPkt) {
                    this.isAnyPktInPkt = subPacketChidId.isNotEmpty()
                }

                // One extra row per parent with nested packets, its second cell spanning colSpan −
                // 1 columns after the blank first cell.
                if (pktInpkt && subPacketChidId.isNotEmpty()) {
                    val subPacketLabels = StringBuffer()
                    for (subPacket in subPacketChidId) {
                        var labelImage = ""
                        var valuableFlag = ""
                        // Packet photo thumbnail
                        val image = app.mPhotoDataSource.getPhotoByPkt(subPacket.id)
                        if (image != null) {
                            val imageString = ImageCreator.getBase64Image(image.photo_abs_name)
                            labelImage = ("<img width=\"20\" height=\"15\" src=\"data:image/png;base64,"
                                    + imageString + "\"\">")
                        }

                        // Flag valuable packets
                        if (subPacket.isValuable == 1 && valuableImageString != null) {
                            valuableFlag = "<img style=\"padding-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64," + valuableImageString + "\"\">"
                        }
                        subPacketLabels.append("<strong style=\"" + (if (valuableFlag.isBlank()) "" else "color: #0277bc;") + "\">" + subPacket.label + "</strong>" + valuableFlag + this.subPackets(subPacket, true, valuableImageString, "#0277bc;") + labelImage + ",")
                    }
                    builder.append(this.TR_START)
                    builder.append("<td style=\"border-right: none;\"></td><td style=\"margin-left: 5%; text-align: left;\" ")
                        .append(" colspan=\"" + (colSpan - 1) + "\" ").append(" style=\"border-right: none;\">")
                    builder.append(this.context.getString(R.string.pkt_inside)).append(" ").append(p.label)
                        .append(" --> ")
                    if (subPacketLabels.isNotEmpty()) builder.append(
                        this.getString(
                            subPacketLabels.substring(
                                0,
                                subPacketLabels.length - 1
                            )
                        )
                    )
                    builder.append("</td>")
                    builder.append(this.TR_END)
                }


            }


            // now add the total packing per packing type
            var totalVolume = 0.0
            var totalWeight = 0.0
            val map = HashMap<String,Triple<Int,Double,Double>>()
            val sortedPackets: HashMap<String, List<Packet>> = this.sortPacketByPackingType(job.getAllPackedPackets())
            // Totals per packing type, keyed under the "direct" string for packet type 6. Sums are
            // in the default units and add into the grand totals.
            for (i in sortedPackets.entries) {
                val packingBy = i.key
                var count = 0
                var volume = 0.0
                var weight = 0.0
                for (j in i.value) {
                    val vol = convertVolume(j.netVol, j.netVolUnit, this.defVolUnit)
                    val wt = convertWeight(j.wt, j.wtUnit, this.defWtUnit)
                    volume += vol
                    weight += wt
                    count += j.quantity
                    totalVolume += vol
                    totalWeight += wt
                }
                // Service type 7 gets no per-packing-type summary, so the map stays empty and
                // addPackingDetails is skipped below.
                if (!service) {
                    map[packingBy] = Triple(count,volume,weight)
                }
            }

            // Now adding total and packing values
            val width_percent = if (this.isClient) 90 else 25

            // Set value for total cubic feet and total weight.
            if (job.isFlatVolFlag == 1) {

                // Flat-volume jobs show the job's packed volume only when every job packet is
                // listed. Here the unit lookup uses the double-bang, so an unknown unit name
                // throws.
                totalVolume = if (pkts.size == jobPacketCount.toInt()) {
                    convertVolume(
                        job.cftPackedVol,
                        Utils.getVolUnitInt(context, job.volUnit)!!,
                        this.defVolUnit
                    )
                } else 0.0

                totalWeight = if (pkts.size == jobPacketCount.toInt()) {
                    convertWeight(
                        job.totalPackedWeight,
                        Utils.getWtUnitInt(context, job.wtUnit)!!,
                        this.defWtUnit
                    )
                } else 0.0
            } else {
                // Fall back to the job totals when the packet sums are zero
                if (totalVolume <= 0) {
                    totalVolume = convertVolume(
                        job.cftPackedVol,
                        Utils.getVolUnitInt(context, job.volUnit)!!,
                        this.defVolUnit
                    )
                }
                if (totalWeight <= 0) {
                    totalWeight = convertWeight(
                        job.totalPackedWeight,
                        Utils.getWtUnitInt(context, job.wtUnit)!!,
                        this.defWtUnit
                    )
                }
            }

            // Totals are always shown from the default units
            val volUnit = if (!job.volUnit.isNullOrBlank()) this.defVolUnit else this.defVolUnit
            val wtUnit = if (!job.wtUnit.isNullOrBlank()) this.defWtUnit else this.defWtUnit

            // Now add the total table
            builder.append(TR_START)
            // The totals sit in a nested table inside one cell spanning colSpan columns, so their
            // widths do not have to match the packet columns above.
            builder.append("\t\t\t<td colspan=\"" + colSpan + "\" style=\"padding: 0px;\">\n") // td
                .append("\t\t\t\t<table style=\"width: 100%;\">\n") // table
                .append("\t\t\t\t\t<tr>\n") // tr
                .append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 5%; ${HEADER_BACKGROUND_COLOR}\">" + this.getString(R.string.total) + "</th>\n") // th
                .append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width:34%; text-align: center; ${HEADER_BACKGROUND_COLOR}\">" + this.getString(R.string.qty) + "  " + row + "</th>\n")
            if (!this.isClient) {
                if (totalVolume <= 0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\"></th>\n")
                } else {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\">" + (if (totalVolume > 0) String.Companion.format(Locale.ENGLISH,"%3.2f %s/%3.2f %s", convertVolume(totalVolume, volUnit, 3), this.getString(R.string.CFT), convertVolume(totalVolume, volUnit, 4), this.getString(R.string.CBM)) else "") + "</th>\n")
                }

                if (totalWeight <= 0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\"></th>\n")
                } else {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: ${width_percent}%; ${HEADER_BACKGROUND_COLOR}\">" + "${
                        String.Companion.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                            convertWeight(
                                totalWeight,
                                wtUnit,
                                14
                            ),
                            this.getString(R.string.KG),
                            convertWeight(
                                totalWeight,
                                wtUnit,
                                5
                            ),
                            this.getString(R.string.LBS))
                    }</th>\n")
                }
            }
            builder.append("\t\t\t\t\t</tr>\n") // tr
                .append("\t\t\t\t</table>\n") // table
                .append("\t\t\t</td>\n") // td
                .append(this.TR_END)


            builder.append(this.TABLE_END)
            // Service type 7 skips the packing-type summary, and clients also skip the gross
            // details that follow.
            if (!service) {
                this.addPackingDetails(builder, map)
            }

            if (!this.isClient) {
                this.addGrossDetails(builder, totalVolume)


            }
        }
    }

    private var HEADER_BACKGROUND_COLOR_LOADING= """style="background-color: #2E86C1""""
    private val ALIGN_CENTER_LOADING="""align="center""""
    private val ALIGN_LEFT_LOADING="""align="left""""

    /**
     * page-break-inside: avoid asks renderers that honour it to keep a table or row on one printed
     * page.
     */
    private val TABLE_START_LOADING="""<table style="width:100%; border-collapse: collapse; page-break-inside: avoid;">"""
    /**
     * HEADER_BACKGROUND_COLOR_LOADING is substituted here once, at construction. Reassigning it later
     * changes the inline total cells but not this table head. The %d placeholder takes the colspan
     * and %s takes the title.
     */
    private val TABLE_HEAD_FORMAT_LOADING="""<thead><tr><th colspan="%d" $HEADER_BACKGROUND_COLOR_LOADING>%s</th></tr></thead>"""
    private val TR_START_LOADING="""<tr style="border-collapse: collapse; page-break-inside: avoid;">"""
    private val TR_END_LOADING="""</tr>"""
    private val TFOOT_START_LOADING = "<tfoot style=\"page-break-inside: avoid;\">"
    private val TFOOT_END_LOADING = "</tfoot>"
    private val TABLE_END_LOADING="""</table>"""


    /**
     * Writes the pet table from all job packets with a valuable marker, label, type, breed,
     * description and, for non-clients, volume/weight, then a total row. It returns without output
     * when the job has no packets.
     */
    private fun addPetDetails(builder: StringBuilder) {
        val petDetailsList = job.packets

        if (petDetailsList.isNullOrEmpty()) return

        var totalCols = if (isClient) 5 else 6
        builder.append(TABLE_START_LOADING)
        addTHead(builder, totalCols, getString(R.string.pet_details))

        // Reused as the cell width: clients get 5 + 4×23 = 97, non-clients 5 + 4×17 + 27 = 100.
        totalCols = if (isClient) 23 else 17
        var totalVolume = 0.0
        var totalWeight = 0.0

        builder.append(TR_START_LOADING)
        addTH(builder, "#", 1,5)
        addTH(builder, getString(R.string.label), 1, totalCols)
        addTH(builder, getString(R.string.pet_type), 1, totalCols)
        addTH(builder, getString(R.string.pet_breed), 1, totalCols)
        addTH(builder, getString(R.string.description_label), 1, totalCols)
        if (!isClient) addTH(builder, getString(R.string.volume_weight), 1,27)
        builder.append(TR_END_LOADING)

        var count = 0

        // Same blue diamond as the standard branch, built locally. Any failure yields null, and
        // valuable pets then get only the blue label colour.
        val base64Value = try {
            val bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ContextCompat.getDrawable(app, R.drawable.blue_diamond)!!.toBitmap()
            } else {
                val vectorBitmap =
                    VectorDrawableCompat.create(
                        app.resources,
                        R.drawable.ic_diamond_blue,
                        app.theme
                    )

                vectorBitmap!!.toBitmap()
            }

            val base64 = Utils.bitmapToBase64String(bitmap)
            bitmap.recycle()
            base64
        } catch (e: Exception) {
            null
        }

        for (packet in petDetailsList) {
            count += 1

            val value = if (packet.isValuable == 1 && base64Value != null) {
                "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64," + base64Value + "\"\">"
            } else ""

            builder.append(TR_START_LOADING)
            addTD(builder, count.toString(), 1,5)

            addTD(builder, "${getString(packet.label)}$value", 1,totalCols, if (packet.isValuable == 1) "text-align: center; color:#0277bc;" else "text-align:center;")
            addTD(builder, getString(packet.type), 1,totalCols)
            addTD(builder, getString(packet.petBreed), 1,totalCols)
            addTD(builder, getString(packet.description), 1,totalCols)

            // Totals are summed from each pet's volume and weight without its quantity, while the
            // row cell from getVolWt multiplies by quantity except for packet type 5.
            if (!isClient) {
                totalVolume += convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                totalWeight += convertWeight(packet.wt, packet.wtUnit, defWtUnit)
                addTD(builder, getVolWt(packet), 1,totalCols)
            }

            builder.append(TR_END_LOADING)
        }

        builder.append(TFOOT_START_LOADING)
        // The total label shows the number of pets and spans five columns.
        addTH(builder, "${getString(R.string.total)} (${petDetailsList.size})", 5)

        // A flat-volume job shows its packed figures only when the pet count equals the job's
        // packet count; otherwise zero sums fall back to the job's figures.
        if (job.isFlatVolFlag == 1) {
            totalVolume = if (petDetailsList.size == jobPacketCount.toInt()) convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else  0.0
            totalWeight = if (petDetailsList.size == jobPacketCount.toInt()) convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else  0.0
        } else {
            if (totalVolume <= 0.0) totalVolume =  convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
            if (totalWeight <= 0.0) totalWeight =  convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
        }

        if (!isClient) {
            val volWeightString = if (totalVolume > 0 || totalWeight > 0) {
                String.format(Locale.ENGLISH,"%3.2f %s / %3.2f %s", totalVolume, defVolUnitStr,
                    totalWeight, defWtUnitStr)
            } else ""

            // Shows "" when both totals are zero, so the footer cell stays empty.
            addTH(builder, volWeightString, 1,27)
        }

        builder.append(TFOOT_END_LOADING)
        builder.append(TABLE_END_LOADING)
    }

    /**
     * For each allocated vehicle with loaded packets, writes a vehicle details table, then a
     * nine-column packet table sorted by label, with optional nested rows and a total row.
     * Vehicles with no loaded packets produce nothing.
     */
    private fun addLoadingDetails(builder: StringBuilder, pktInpkt: Boolean, valuableImageString: String?) {
        val vehicleAllocations = app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(job.id)
        val totalCols = 9
        for (vehicle in vehicleAllocations) {
            val vPkts = app.mPacketTrackingDataSource.getLoadedPacketAccToVehicleId(job.id, vehicle.id)

            if (vPkts.isEmpty()) continue

            builder.append(TABLE_START_LOADING)
            val data = ArrayList<Pair<String, String>>()

            data.add(Pair(getString(R.string.vehicle_name),getString(vehicle.vehicleName)))
            data.add(Pair(getString(R.string.vehicle_number),getString(vehicle.vehicleNumber)))
            data.add(Pair(getString(R.string.driver_name),getString(vehicle.driverName)))
            data.add(Pair(getString(R.string.phone),getString(vehicle.driverMobile)))

            addFourCols(builder, data, getString(R.string.vehicle_details))

            builder.append(TABLE_END_LOADING)

            val header = StringBuilder()
            val loadingSubTotalCols = 20

            header.append(TR_START_LOADING)
            addTH(header,getString(R.string.packet_no), 3, loadingSubTotalCols, ALIGN_CENTER_LOADING)
            addTH(header,getString(R.string.volume_weight), 3,loadingSubTotalCols, ALIGN_CENTER_LOADING)
            addTH(header,getString(R.string.origin_condition), 3,loadingSubTotalCols, ALIGN_LEFT_LOADING)
            header.append(TR_END_LOADING)

            builder.append(TABLE_START_LOADING)

            // The packet table head spans all nine columns, three cells of span 3 each.
            builder.append(java.lang.String.format(TABLE_HEAD_FORMAT_LOADING, totalCols, getString(R.string.packet_details)))
            builder.append(header.toString().replace("999", 999.toString()))
            var totalVolume = 0.0
            var totalWeight = 0.0

            var count = 0
            // Sorted by label with the standard comparator, so null labels come first and text
            // compares character by character.
            for (pkt in vPkts.sortedWith(compareBy { it.label })) {
                count += 1
                val volNetPerPacket = convertVolume(pkt.netVol, pkt.netVolUnit, defVolUnit)
                val weightNetPerPacket = convertWeight(pkt.wt, pkt.wtUnit, defWtUnit)
                pkt.quantity

                totalVolume += volNetPerPacket
                totalWeight += weightNetPerPacket

                var packetScanCode = ""

                pkt.packetScanId?.let {
                    if (it.isNotBlank()) {
                        packetScanCode = it.split(",").run { if (size > 1) this[1] else pkt.packetScanId!! }
                        packetScanCode = "[${packetScanCode}]"
                    }
                }

                val volWeightString = if (volNetPerPacket > 0 || weightNetPerPacket > 0)
                    String.format(
                        Locale.ENGLISH,"%3.2f%s / %3.2f%s", volNetPerPacket, defVolUnitStr,
                        weightNetPerPacket, defWtUnitStr
                    )
                else ""

                val originConditionString = getString(pkt.originConditionCode)

                builder.append(TR_START_LOADING)

                addTD(builder, "${getString(pkt.label)}${getString(packetScanCode)}", 3, loadingSubTotalCols)

                addTD(builder, volWeightString, 3,loadingSubTotalCols)

                addTD(builder, originConditionString, 3,loadingSubTotalCols, ALIGN_LEFT_LOADING)

                builder.append(TR_END_LOADING)

                val packets = app.mPacketDataSource.getAllPacketAccToRefId(pkt.id)

                if (!isAnyPktInPkt) isAnyPktInPkt = packets.isNotEmpty()

                if (pktInpkt && packets.isNotEmpty()) {

                    val subPackets = StringBuffer()

                    for (subPacket in packets) {
                        val photo = app.mPhotoDataSource.getPhotoByPkt(subPacket.id)
                        var imageString = ""

                        photo?.let {
                            val image = ImageCreator.getBase64Image(it.photo_abs_name)
                            imageString = "<img width=\"20\" height=\"15\" src=\"data:image/png;base64,$image\"\">"
                        }

                        var valuable = ""

                        if (subPacket.isValuable == 1 && valuableImageString != null) {
                            valuable = "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${valuableImageString}\"\">"
                        }

                        subPackets.append(
                            "<strong style=\"${ if (valuable.isNotBlank()) "color: #0277bc;" else ""}\">${subPacket.label}</strong>$valuable${subPackets(
                                subPacket,
                                true,
                                valuableImageString,
                                "#0277bc;"
                            )}$imageString,"
                        )
                    }

                    builder.append(TR_START_LOADING)

                    // The second cell spans eight of the nine columns, after the blank first one.
                    builder.append("""<td style="border-right: none;"></td><td style="padding-left: 5%; text-align: left;"  colspan="8"  style="border-right: none;">""")

                    builder.append(context.getString(R.string.pkt_inside))
                    builder.append(" ")
                    builder.append(pkt.label)
                    builder.append(" --> ")
                    builder.append(if (subPackets.isNotEmpty()) getString(subPackets.substring(0, subPackets.length - 1)) else "")
                    builder.append("</td>")

                    builder.append(TR_END_LOADING)
                }
            }

            val subTotalFirstCol = if (isClient) 90 else 30

            // The flat-volume rule compares this vehicle's packet count with the job's, so only a
            // vehicle carrying every job packet shows the job's figures.
            if (job.isFlatVolFlag == 1) {
                totalVolume = if (vPkts.size == jobPacketCount.toInt()) convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else  0.0
                totalWeight = if (vPkts.size == jobPacketCount.toInt()) convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else  0.0
            } else {
                if (totalVolume <= 0 ) totalVolume = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
                if (totalWeight <= 0) totalWeight = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
            }

            builder.append(TR_START_LOADING)
            // Totals go in a nested table inside one nine-column cell: label, row count, then
            // volume and weight for non-clients.
            builder.append("\t\t\t<td colspan=\"$totalCols\" style=\"padding: 0px;\">\n")
            builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
            builder.append("\t\t\t\t\t<tr>\n")

            // Total Label
            builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR_LOADING\">${getString(R.string.total)}</th>\n")

            // Total count
            builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 10%; $HEADER_BACKGROUND_COLOR_LOADING\">$count</th>\n")

            // Total volume in both CFT and CBM
            if (!isClient ) {
                if (totalVolume <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR_LOADING\"></th>\n")
                } else {
                    val volString = if (totalVolume > 0) String.format(
                        Locale.ENGLISH, "%3.2f %s/%3.2f %s", convertVolume(totalVolume, defVolUnit, 3), getString(R.string.CFT),
                        convertVolume(totalVolume, defVolUnit, 4),  getString(R.string.CBM)
                    ) else ""

                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR_LOADING\">$volString</th>\n")
                }

                // Total weight in both KG and LBS
                if (totalWeight <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR_LOADING\"></th>\n")
                } else {
                    val weightString = String.format(
                        Locale.ENGLISH, "%3.2f %s/%3.2f %s", convertWeight(totalWeight, defWtUnit, 14), getString(R.string.KG),
                        convertWeight(totalWeight, defWtUnit, 5), getString(R.string.LBS)
                    )

                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: $subTotalFirstCol%; $HEADER_BACKGROUND_COLOR_LOADING\">$weightString</th>\n")
                }
            }

            builder.append("\t\t\t\t\t</tr>\n")
            builder.append("\t\t\t\t</table>\n")
            builder.append("\t\t\t</td>\n")

            builder.append(TR_END_LOADING)

            builder.append(TABLE_END_LOADING)
        }
    }

    /**
     * Same structure as the loading table but for unloaded packets, showing destination
     * conditions. Rows are sorted by scan id, and label and condition text are HTML-encoded.
     */
    private fun addUnloadingDetails(
        builder: StringBuilder,
        pktInpkt: Boolean,
        valuableImageString: String?
    ) {
        val allVehicle: List<VehicleAllocation> =
            app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(job.id)
        for (vehicle in allVehicle) {
            val packets: List<Packet> =
                app.mPacketTrackingDataSource.getUnloadedPacketAccToVehicleId(job.id, vehicle.id)
            if (packets.isEmpty())
                continue

            builder.append(TABLE_START)

            val vehicle_details: ArrayList<Pair<String, String>> = ArrayList();
            // Vehicle and driver values are HTML-encoded after getString, so an empty value shows
            // as the literal text &amp;nbsp;.
            vehicle_details.add(Pair(getString(R.string.vehicle_name), TextUtils.htmlEncode(getString(vehicle.vehicleName))));
            vehicle_details.add(Pair(getString(R.string.vehicle_number), TextUtils.htmlEncode(getString(vehicle.vehicleNumber))));
            vehicle_details.add(Pair(getString(R.string.driver_name), TextUtils.htmlEncode(getString(vehicle.driverName))));
            vehicle_details.add(Pair(getString(R.string.phone), TextUtils.htmlEncode(getString(vehicle.driverMobile))));

            addFourCols(builder, vehicle_details, getString(R.string.vehicle_details))

            builder.append(TABLE_END)

            // Header row of the packet table, built apart and written after the table head
            val headerBuilder = StringBuilder()
            headerBuilder.append(TR_START)
            addTH(headerBuilder, getString(R.string.packet_no), 3, 20, ALIGN_CENTER)
            addTH(headerBuilder, getString(R.string.volume_weight), 3, 20, ALIGN_CENTER)
            addTH(headerBuilder, getString(R.string.destination_condition), 3, 20)
            headerBuilder.append(TR_END)

            builder.append(TABLE_START)
            builder.append(
                String.format(
                    TABLE_HEAD_FORMAT, 9,
                    getString(R.string.packet_details)
                )
            )
            builder.append(
                headerBuilder.toString().replace(
                    "999",
                    999.toString()
                )
            )

            var sum_cftPowVol = 0.0
            var sum_weight = 0.0
            var index = 0
            // Sorted by the whole scan id as text, so "10" comes before "9" and null ids come
            // first.
            for (packt in packets.sortedWith(compareBy { it.packetScanId })) {
                index += 1
                val volTemp = convertVolume(packt.netVol, packt.netVolUnit, defVolUnit)
                val wtTemp = convertWeight(packt.wt, packt.wtUnit, defWtUnit)
                val qty = packt.quantity;
                sum_cftPowVol += volTemp
                sum_weight += wtTemp

                var packet_scan_id_row = ""

                // Shows the part after the first comma when there is one, otherwise the whole id,
                // in square brackets.
                if (!(packt.packetScanId == null || packt.packetScanId.isNullOrBlank())) {
                    val pos = packt.packetScanId!!.split(",")

                    val seqNo = if (pos.size > 1) pos.get(1) else packt.packetScanId!!
                    packet_scan_id_row = "[" + seqNo + "]";
                } else {
                    packet_scan_id_row = ""
                }

                val script = if (volTemp > 0.0 || wtTemp > 0.0)
                    String.format(
                        Locale.ENGLISH, "%3.2f%s / %3.2f%s",
                        volTemp, defVolUnitStr,
                        wtTemp, defWtUnitStr
                    ) else ""

                val destCondString = packt.destConditionCode;

                builder.append(TR_START)
                addTD(
                    builder,
                    TextUtils.htmlEncode(getString(packt.label) + getString(packet_scan_id_row)),
                    3,
                    20
                )
                addTD(
                    builder,
                    script,
                    3,
                    20
                );

                addTD(
                    builder,
                    TextUtils.htmlEncode(getString(destCondString)),
                    3,
                    20,
                    ALIGN_LEFT
                )

                builder.append(TR_END)

                val parentPackets = app.mPacketDataSource.getAllPacketAccToRefId(packt.id)
                if (!isAnyPktInPkt) {
                    isAnyPktInPkt = parentPackets.isNotEmpty()
                }
                // Row listing the packets packed inside this one
                if (pktInpkt && parentPackets.isNotEmpty()) {
                    val sb = StringBuffer()

                    for (pkt in parentPackets) {
                        val photos: Photo? = app.mPhotoDataSource.getPhotoByPkt(pkt.id)
                        val imgSrc: String =
                            if (photos != null)
                                "<img width=\"20\" height=\"15\" src=\"data:image/png;base64," + ImageCreator.getBase64Image(
                                    photos.photo_abs_name
                                ) + "\"\">"
                            else ""

                        val image =
                            if (pkt.isValuable == 1 && valuableImageString != null) "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$valuableImageString\"\">" else ""

                        sb.append(
                            "<strong style=\"" + (if (!image.isBlank()) "color: #0277bc;" else "") + "\">" + TextUtils.htmlEncode(getString(pkt.label)) + "</strong>" + image + subPackets(
                                pkt,
                                true,
                                valuableImageString,
                                "#0277bc;"
                            ) + imgSrc + ","
                        )
                    }
                    builder.append(TR_START)
                    // The second cell spans 9 − 1 = 8 columns, so the nested list lines up after
                    // the blank first cell.
                    builder.append(
                        "<td style=\"border-right: none;\"></td>" + "<td style=\"padding-left: 5%; text-align: left;\"  colspan=\"" + (9 - 1) + "\"" + "  style=\"border-right: none;\">"
                    )
                    builder.append(context.getString(R.string.pkt_inside))
                    builder.append(" ")
                    builder.append(TextUtils.htmlEncode(getString(packt.label)))
                    builder.append(" --> ")

                    builder.append(
                        if (sb.isNotEmpty()) getString(
                            sb.substring(0, sb.length - 1)
                        ) else ""
                    )
                    builder.append("</td>")
                    builder.append(TR_END)
                }
            }

            val width: Int = if (isClient) {
                90
            } else {
                30
            }
            // The flat-volume rule compares the packets unloaded from this vehicle with the job's
            // packet count; non-flat jobs fall back to job figures only when the sums are zero.
            if (job.isFlatVolFlag == 1) {
                sum_cftPowVol =
                    if (packets.size == jobPacketCount.toInt()) convertVolume(
                        job.cftPackedVol,
                        Utils.getVolUnitInt(context, job.volUnit),
                        this.defVolUnit
                    ) else 0.0
                sum_weight =
                    if (packets.size == jobPacketCount.toInt()) convertWeight(
                        job.totalPackedWeight,
                        Utils.getWtUnitInt(context, job.wtUnit),
                        this.defWtUnit
                    ) else 0.0
            } else {
                if (sum_cftPowVol <= 0.0)
                    sum_cftPowVol =
                        convertVolume(
                            job.cftPackedVol,
                            Utils.getVolUnitInt(context, job.volUnit),
                            this.defVolUnit
                        )
                if (sum_weight <= 0.0)
                    sum_weight =
                        convertWeight(
                            job.totalPackedWeight,
                            Utils.getWtUnitInt(context, job.wtUnit),
                            this.defWtUnit
                        )
            }
            builder.append(TR_START)
            builder.append("\t\t\t<td colspan=\"" + 9 + "\" style=\"padding: 0px;\">\n")
            builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
            builder.append("\t\t\t\t\t<tr>\n")
            // Unlike the loading total, this row uses the page header colour, so it matches the
            // thead colours given to the constructor.
            builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\">" + getString(R.string.total) + "</th>\n")
            builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 10%; " + HEADER_BACKGROUND_COLOR + "\">" + index + "</th>\n")
            if (!isClient) {
                if (sum_cftPowVol <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\"></th>\n")
                } else {
                    builder.append(
                        "\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\">" + (if (sum_cftPowVol > 0) String.format(
                            Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                            convertVolume(sum_cftPowVol, defVolUnit, 3), getString(R.string.CFT),
                            convertVolume(sum_cftPowVol, defVolUnit, 4), getString(R.string.CBM)
                        ) else "") + "</th>\n"
                    )
                }

                if (sum_weight <= 0.0) {
                    builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\"></th>\n")
                } else {
                    builder.append(
                        "\t\t\t\t\t\t<th colspan=\"3\" style=\"width: " + width + "%; " + HEADER_BACKGROUND_COLOR + "\">" + String.format(
                            Locale.ENGLISH,
                            "%3.2f %s/%3.2f %s",
                            convertWeight(sum_weight, defWtUnit, 14),
                            getString(R.string.KG),
                            convertWeight(sum_weight, defWtUnit, 5),
                            getString(R.string.LBS)
                        ) + "</th>\n"
                    )
                }
            }
            builder.append("\t\t\t\t\t</tr>\n")
            builder.append("\t\t\t\t</table>\n")
            builder.append("\t\t\t</td>\n")
            builder.append(TR_END)

            builder.append(TABLE_END)
        }
    }

    /**
     * Writes one four-column table per vehicle packet (packet type 4): details, then damage
     * conditions and selected accessories when present. Valuable packets get the blue heading and
     * the diamond icon.
     */
    private fun addVehicleDetails(builder: StringBuilder) {
        val vehiclePackets = job.packets?.filter { it.packetType == 4 }
        var diamond: String? = null

        // Any failure in building the diamond leaves it null, so valuable headings keep their blue
        // colour but have no icon.
        diamond = try {
            val drawable = if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                VectorDrawableCompat.create(app.resources, R.drawable.ic_diamond_blue, app.theme)?.toBitmap()
            else
                ContextCompat.getDrawable(app, R.drawable.blue_diamond)?.toBitmap()
            val string = Utils.bitmapToBase64String(drawable!!)
            drawable.recycle()
            string
        } catch (e: Exception) {
            null
        }

        vehiclePackets?.forEach { packet ->
            builder.append(TABLE_START)

            addTHead(builder, 4, "${getString(packet.label)}${
                if (packet.isValuable == 1 && diamond != null)
                    "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,$diamond\"\">"
                else ""
            }",
                if (packet.isValuable == 1)
                    "text-align:center; color: #0277bc;"
                else
                    "text-align:center;")

            var list = ArrayList<Pair<String, String>>()
            list.add(Pair(getString(R.string.vehicle_type), getString(packet.type)))
            list.add(Pair(getString(R.string.make), getString(packet.vehicleMake)))
            list.add(Pair(getString(R.string.model), getString(packet.vehicleModel)))
            list.add(Pair(getString(R.string.driver_name), getString(packet.vehicleDetails?.driverName)))
            list.add(Pair(getString(R.string.packed_by), getString(getPackedBy(packet.packedBy))))
            list.add(Pair(getString(R.string.pickup_date), getString(packet.vehicleDetails?.dateOfPickup)))
            list.add(Pair(getString(R.string.pickup_time), getString(packet.vehicleDetails?.timeOfPickup)))
            list.add(Pair(getString(R.string.delivery_date), getString(packet.vehicleDetails?.dateOfDelivery)))
            list.add(Pair(getString(R.string.delivery_time), getString(packet.vehicleDetails?.timeOfDelivery)))
            list.add(Pair(getString(R.string.registration_number), getString(packet.vehicleDetails?.registrationNumber)))
            list.add(Pair(getString(R.string.mileage_covered), getString(packet.vehicleDetails?.kiloMeters)))
            list.add(Pair(getString(R.string.origin_condition), getString(packet.originConditionCode)))
            list.add(Pair(getString(R.string.destination_condition), getString(packet.destConditionCode)))
            list.add(Pair(getString(R.string.fuel), getString(packet.vehicleDetails?.fuel)))
            list.add(Pair(getString(R.string.engine_number), getString(packet.vehicleDetails?.engineNumber)))
            list.add(Pair(getString(R.string.chassis_number), getString(packet.vehicleDetails?.chassisNumber)))
            list.add(Pair(getString(R.string.battery_number), getString(packet.vehicleDetails?.batteryNumber)))
            list.add(Pair(getString(R.string.description_label), getString(packet.description)))
            // The cast relies on the standard library's filter returning an ArrayList. Rows whose
            // value is the "&nbsp;" placeholder are dropped, so empty fields take no cells.
            list = list.filter { it.second != "&nbsp;" } as ArrayList<Pair<String, String>>

            // Pairs go two per row, and an odd last pair spans the rest of the row. Example: five
            // pairs give rows (1,2), (3,4) and (5).
            list.forEachIndexed { index, pair ->
                if (index % 2 == 0)
                    addFourCols(builder, pair, if (index + 1 == list.size) null else list[index + 1])
            }

            list.clear()
            list.add(Pair(getString(R.string.top), getString(packet.vehicleDetails?.topCondition)))
            list.add(Pair(getString(R.string.left), getString(packet.vehicleDetails?.leftCondition)))
            list.add(Pair(getString(R.string.right), getString(packet.vehicleDetails?.rightCondition)))
            list.add(Pair(getString(R.string.front), getString(packet.vehicleDetails?.frontCondition)))
            list.add(Pair(getString(R.string.back), getString(packet.vehicleDetails?.backCondition)))
            list = list.filter { it.second != "&nbsp;" } as ArrayList<Pair<String, String>>

            // The damage section and its separator are written only when at least one of the five
            // side conditions has text.
            if (list.isNotEmpty()) {
                addSectionSeparator(builder, 4, getString(R.string.damage_details))

                list.forEachIndexed { index, pair ->
                    if (index % 2 == 0)
                        addFourCols(builder, pair, if (index + 1 == list.size) null else list[index + 1])
                }
            }

            // Only accessories with isSelected equal to 1 are listed, four per row.
            val selectedAccessories = packet.vehicleDetails?.vehicleAccessories?.filter { it.isSelected == 1 }

            if (!selectedAccessories.isNullOrEmpty()) {
                addSectionSeparator(builder, 4, getString(R.string.vehicle_accessories))
                // vehicle accessories
                var count = 0
                var needTR = false
                selectedAccessories.forEach {
                    if (!needTR) {
                        builder.append(TR_START)
                        needTR = true
                    }
                    addTD(builder, it.name!!, 1, 25)
                    count++
                    if ((count % 4) == 0) {
                        builder.append(TR_END)
                        needTR = false
                    }
                }
                // Fills an unfinished row with one empty cell. Example: six accessories close one
                // row of four, then the second row gets a cell spanning 4 − 2 = 2 columns at 50%.
                if (needTR) {
                    val left = (4 - (count % 4))
                    addTD(builder, getString(null), left, 25 * left)
                    builder.append(TR_END)
                }
            }
            builder.append(TABLE_END)
        }
    }

    /**
     * Reads a comma-separated list of manpower ids and returns their names, each followed by ", ".
     * Example: "3,7" gives "<name of 3>, <name of 7>, ". Ids that do not parse as numbers throw
     * inside the try, are logged and skipped; ids with no record add nothing.
     */
    private fun getPackedBy(packedBy: String?): String {
        if (packedBy.isNullOrBlank())
            return ""

        val builder = StringBuilder()
        val list = packedBy.trim().split(",".toRegex()).dropLastWhile { it.isEmpty() }

        list.forEach {
            try {
                app.mManPowerDataSource.getManPower(it.toLong())?.name?.run {
                    builder.append(this).append(", ")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return builder.toString()
    }

    /**
     * Groups packets by packing type in first-seen order, since the map is a LinkedHashMap. Packet
     * type 6 goes under the "direct" string and a null packing type under "".
     */
    private fun sortPacketByPackingType(packets: List<Packet> ): HashMap<String, List<Packet>> {
        val map = LinkedHashMap<String, List<Packet>>()

        packets.forEach {
            val key = if (it.packetType != 6)
                it.packingType ?: ""
            else
                getString(R.string.direct)

            // The cast works because each list in the map was made by arrayListOf, which returns
            // an ArrayList.
            if (map.containsKey(key))
                (map[key] as ArrayList<Packet>).add(it)
            else
                map[key] = arrayListOf(it)
        }
        return map
    }

    /**
     * Groups the job's storage mappings by goods receive/return id and then by bay, merges those
     * groups by warehouse, and keys each bay's packets by the HTML of a small warehouse-and-bay
     * table. Mappings whose packet cannot be found make the double-bang throw.
     */
    private fun getSortedPacketsForStorage(): HashMap<String, ArrayList<Packet>> {
        val map = LinkedHashMap<String, ArrayList<Packet>>()
        val grpMappings = app.mGoodsReceiveReturnPacketMappingDataSource.getMappingsForStorageWithjobId(job.id)
        val tempMap = LinkedHashMap<Long, HashMap<Long, ArrayList<Packet>>>()

        // For a new goods receive/return id, listOfNotNull skips a missing packet; later packets
        // for an existing id use the double-bang instead.
        grpMappings.forEach { (bayId, grpMapping) ->
            grpMapping.forEach { mapping ->
                val grpId = mapping.goodsReceiveReturnId
                val existGrp = tempMap.containsKey(grpId)

                if (existGrp) {
                    val existBay = tempMap[grpId]!!.containsKey(bayId)

                    if (existBay)
                        tempMap[grpId]!!.get(bayId)!!.add(app.mPacketDataSource.getPacket(mapping.packetId)!!)
                    else
                        tempMap[grpId]!!.put(bayId, arrayListOf(app.mPacketDataSource.getPacket(mapping.packetId)!!))
                } else {
                    val packetsByBay = LinkedHashMap<Long, ArrayList<Packet>>()
                    packetsByBay[bayId] = ArrayList(listOfNotNull(app.mPacketDataSource.getPacket(mapping.packetId)))
                    tempMap[grpId] = packetsByBay
                }
            }
        }

        // group the bays of all goods receive/returns by warehouse
        val tempData = LinkedHashMap<Long, HashMap<Long, ArrayList<Packet>>>()
        // When two goods receive/return records share a warehouse, their bays are merged: matching
        // bay ids join their packet lists, new bays are added.
        tempMap.forEach { (grpId, bayMap) ->
            val warehouseId = app.mGoodsReceiveReturnDataSource.getWarehouseId(grpId)

            if (tempData.containsKey(warehouseId)) {
                bayMap.forEach { (bayId, packetList) ->
                    val exists = tempData[warehouseId]!!.containsKey(bayId)

                    if (exists)
                        tempData[warehouseId]!!.get(bayId)!!.addAll(packetList)
                    else
                        tempData[warehouseId]!!.put(bayId, packetList)
                }
            }
            else
                tempData[warehouseId] = bayMap
        }

        val builder = StringBuilder()
        // key each bay's packets by the HTML of its warehouse and bay names
        tempData.forEach { (warehouseId, bayMap) ->
            val whName = app.mMasterWarehouseDataSource.getWarehouseName(warehouseId)
            bayMap.forEach { (bayId, packets) ->
                val bayName = app.mBayDataSource.getBayName(bayId)
                val nvPairs = arrayListOf(
                    Pair(getString(R.string.warehouse_name), getString(whName)),
                    Pair(getString(R.string.bay_name), getString(bayName))
                )
                addFourCols(builder, nvPairs)
                // The gap that TABLE_END adds is removed from the key, so the key is just the
                // table markup; builder is cleared for the next bay.
                map.put(builder.toString().replace("    <br>\n", ""), packets)
                builder.clear()
            }
        }
        return map
    }

    @Suppress("MayBeConstant")
    private val ALIGN_CENTER_PACKED = "text-align:center;"
    @Suppress("MayBeConstant")
    private val ALIGN_LEFT_PACKED = "text-align:left;"

    private val TABLE_START_PACKED = "<table width=\"100%\" cellspacing=\"0\" border=\"1px solid\">"
    /**
     * %d is the heading's colspan and %s its text, drawn centred at 0.8em.
     */
    private val TABLE_HEAD_FORMAT_PACKED = "<thead>" +
            "<tr><th colspan=\"%d\" style=\"text-align:center; font-size:0.8em;\">%s</th></tr>" +
            "</thead>"

    private val TR_START_PACKED = "<tr>"
    private val TR_END_PACKED = "</tr>"
    /**
     * Opens a row inside the tfoot, so th cells appended next sit in that row until
     * TFOOT_END_PACKED closes both.
     */
    private val TFOOT_START_PACKED = "<tfoot><tr>"
    private val TFOOT_END_PACKED = "</tr></tfoot>"
    private val TABLE_END_PACKED = "</table>"


    //region //////////////Recursive Function ////////////////////
    private fun subPackets(packet: Packet, isRecursive: Boolean, valuableImageString: String?, textColor: String?): String {
        // Packet types 1..3 can hold other packets
        val containerTypes = 1..3
        // Recursively lists a packet's contents. Example: container A holds container B (label
        // "B1"), which holds an item named "Lamp"; subPackets(A) gives " ( B1 ( Lamp ) ) ".
        // Children are separated by commas, and an empty result becomes &nbsp;.
        return when (packet.packetType){
            // Packet type 6 returns its own name, or &nbsp; when it has none, without looking for
            // children.
            6 -> return packet.name ?: "&nbsp;"
            in containerTypes ->{
                val mPktList = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)
                val builder = StringBuilder()

                val pktCount = mPktList.size
                if (pktCount > 0){
                    if (isRecursive) builder.append(" ( ") //open
                    var iter = 0
                    mPktList.forEach {
                        iter++
                        val isPacketType = it.packetType in containerTypes
                        val valuableImage = if (it.isValuable == 1 && valuableImageString != null)
                            "<img style=\"margin-left:2px;\" width=\"10\" height=\"10\" src=\"data:image/png;base64,${valuableImageString}\"\">" else ""
                        if (isPacketType) {
                            // The colour test reads the parent packet's valuable flag, so every
                            // child of a valuable container is coloured, while the child's own
                            // flag only controls its diamond.
                            builder.append("<strong style=\"${if (packet.isValuable == 1) "color: $textColor" else ""}\">")
                            builder.append(it.label)
                            builder.append("</strong>")
                            builder.append(valuableImage)
                            builder.append(subPackets(it, true, valuableImageString, textColor))
                        }else{
                            builder.append("<strong style=\"${if (packet.isValuable == 1) "color: $textColor" else ""}\">")
                            builder.append(it.name)
                            builder.append("</strong>")
                            builder.append(valuableImage)
                        }
                        // A comma goes between children but not after the last one.
                        if (iter  < pktCount ) builder.append(",")
                    }
                        if (isRecursive) builder.append(" ) ")    //close
                }
                val text = builder.toString()
                // Blank output, including a container with no children, becomes &nbsp;.
                return if (text.isNotBlank()) text else "&nbsp;"
            }
            else-> return  "&nbsp;"
        }
    }

    /**
     * Walks the refId chain up to the top-level packet, the one with refId 0, and returns its
     * label. Example: an article with refId 20, packet 20 with refId 10, packet 10 with refId 0
     * gives the label of packet 10. A top-level packet or a missing parent gives null.
     */
    private fun getLabelName(packet: Packet): String?{
        var labelName : String? = null
        if (packet.refId != 0L) {
            val parentPacket = app.mPacketDataSource.getPacket(packet.refId)
            if (parentPacket != null) {
                if (parentPacket.refId == 0L){
                    return parentPacket.label
                }else{
                    labelName = getLabelName(parentPacket)
                }
            }
        }
        return labelName
    }

    /**
     * Writes one row per packed article with name, top-level packet label, description, quantity
     * and, for non-clients, volume/weight, then a total row. Nothing is written for an empty list.
     */
    private fun addPackedArticlesDetails(builder: StringBuilder, articles: List<Packet>) {
        if (articles.isNotEmpty()) {
            builder.append(TABLE_START_PACKED)
            builder.append(String.format(TABLE_HEAD_FORMAT_PACKED, if (isClient) 5 else 6
                , getString(R.string.articles_detail)))
            val available = if (isClient) 28 else 20
            builder.append(TR_START_PACKED)
            addTH(builder, "#", width = 5, style = ALIGN_CENTER_PACKED)
            addTH(builder, getString(R.string.article), width = available, style = ALIGN_LEFT_PACKED)
            addTH(builder, getString(R.string.packet_no), width = available, style = ALIGN_CENTER_PACKED)
            addTH(builder, getString(R.string.description_label), width = available)
            addTH(builder, getString(R.string.quantity), width = 10, style = ALIGN_CENTER_PACKED)
            if (!isClient) addTH(builder, getString(R.string.volume_weight), width = available, style = ALIGN_CENTER_PACKED)
            builder.append(TR_END_PACKED)

            var totalVol = 0.0
            var totalWt = 0.0
            var totalQty = 0
            articles.forEachIndexed { index, packet ->
                var netVol = packet.netVol * packet.quantity
                var netWt = packet.wt * packet.quantity
                netVol = convertVolume(netVol, packet.netVolUnit, defVolUnit).toFloat()
                netWt = convertWeight(netWt, packet.wtUnit, defWtUnit).toFloat()
                totalQty += packet.quantity
                totalVol += netVol
                totalWt += netWt

                builder.append(TR_START_PACKED)
                addTD(builder, (index + 1).toString(), width = 5, style = ALIGN_CENTER_PACKED)
                addTD(builder, getString(packet.name), width = available, style = ALIGN_LEFT_PACKED)
                // Packet type 6 shows its own label; other articles show the label of their
                // top-level packet from getLabelName.
                addTD(builder, getString(if(packet.packetType == 6)packet.label else getLabelName(packet)), width = available, style = ALIGN_CENTER_PACKED)
                addTD(builder, getString(packet.description), width = available, style = ALIGN_LEFT_PACKED)
                addTD(builder, packet.quantity.toString(), width = 10, style = ALIGN_CENTER_PACKED)
                if (!isClient) {
                    val text = if (netVol > 0 || netWt > 0)
                        String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s"
                            , netVol, defVolUnitStr, netWt, defWtUnitStr) else ""
                    addTD(builder, text, width = 25, style = ALIGN_CENTER_PACKED)
                }
                builder.append(TR_END_PACKED)
            }

            builder.append(TFOOT_START_PACKED)
            // The total label spans the first four columns, so quantity and volume/weight line up
            // under their headers.
            addTH(builder, getString(R.string.total), colSpan = 4, width = null)
            addTH(builder, totalQty.toString(), width = null)
            if (!isClient) {
                val text = if (totalVol > 0 || totalWt > 0)
                    String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s"
                        , totalVol, defVolUnitStr, totalWt, defWtUnitStr) else ""
                addTH(builder, text, width = null)
            }
            builder.append(TFOOT_END_PACKED)
            builder.append(TABLE_END_PACKED)
        }
    }

    /**
     * Writes the per-packing-type summary from the map: quantity and, for non-clients,
     * volume/weight per type, then a total row in four units.
     */
    private fun addPackingDetails(builder: StringBuilder, packingMap: HashMap<String, Triple<Int, Double, Double>>) {
        val available = if (isClient) 80 else 30
        builder.append(TABLE_START_PACKED)
        builder.append(String.format(TABLE_HEAD_FORMAT_PACKED, if (isClient) 3 else 4
            , getString(R.string.summary)))
        builder.append(TR_START_PACKED)
        addTH(builder, "#", width = 3, style = ALIGN_CENTER_PACKED)
        addTH(builder, getString(R.string.packing_type), width = available)
        addTH(builder, getString(R.string.quantity), width = 15, style = ALIGN_CENTER_PACKED)
        if (!isClient) addTH(builder, getString(R.string.volume_weight), width = 50, style = ALIGN_CENTER_PACKED)
        builder.append(TR_END_PACKED)

        var icC = 0.0
        var wtC = 0.0
        var totalQty = 0
        // Rows follow the map's iteration order. Callers pass plain HashMaps, whose order does not
        // follow insertion, so row numbers do not follow first appearance.
        packingMap.entries.forEachIndexed { index, entry ->
            val (qty, vol, wt) = entry.value
            totalQty += qty
            icC += vol
            wtC += wt

            builder.append(TR_START_PACKED)
            addTD(builder, (index + 1).toString(), width = 5, style = ALIGN_CENTER_PACKED)
            addTD(builder, getString(entry.key), width = available, style = ALIGN_LEFT_PACKED)
            addTD(builder, qty.toString(), width = 15, style = ALIGN_CENTER_PACKED)
            if (!isClient) {
                val text = if (vol > 0 || wt > 0)
                    String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s"
                        , vol, defVolUnitStr, wt, defWtUnitStr) else ""
                addTD(builder, text, width = 50, style = ALIGN_CENTER_PACKED)
            }
            builder.append(TR_END_PACKED)
        }
        builder.append(TFOOT_START_PACKED)
        // Both choices give a span of 2, covering the "#" and packing-type columns.
        addTH(builder, getString(R.string.total), colSpan = if (isClient) 2 else 2, width = if (isClient) 85 else 35)
        addTH(builder, totalQty.toString(), width = 15, style = ALIGN_CENTER_PACKED)
        if (!isClient) {
            var vol = icC
            var wt = wtC
            // Job figures stand in only for a total that is zero or less. Example: packets with no
            // volume but a job packed volume of 120 show 120 converted.
            if (vol <= 0) vol = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
            if (wt <= 0) wt = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)

            // Prints volume under unit codes 3 (CFT) and 4 (CBM), then weight under 14 (KG) and 5
            // (LBS); it is left empty when both are zero.
            val text = if (vol > 0 || wt > 0)
                String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s / %3.2f %s/%3.2f %s"
                    , convertVolume(vol, defVolUnit, 3), getString(R.string.CFT)
                    , convertVolume(vol, defVolUnit, 4), getString(R.string.CBM)
                    , convertWeight(wt, defWtUnit, 14), getString(R.string.KG)
                    , convertWeight(wt, defWtUnit, 5), getString(R.string.LBS)
                ) else ""

            addTH(builder, text, width = 50, style = ALIGN_CENTER_PACKED)
        }
        builder.append(TFOOT_END_PACKED)
        builder.append(TABLE_END_PACKED)
    }

    /**
     * Adds the packing summary rows to the ISS packet table: one row per packing type with
     * quantity and optional volume/weight, then a total row. Column spans always add up to twelve
     * to fit that table.
     */
    private fun addPackingSummeryISS(builder: StringBuilder){
        val hashMap = HashMap<String, Triple<Int, Double, Double>>()
        val labelHashMap = HashMap<String, String>()

        //region ///////////////Packing Summary
        val packingTypeHashMap = sortPacketByPackingType(job.getAllPackedPackets())
        var iCftRemaining = 0.0
        packingTypeHashMap.forEach { (packingType, packetList) ->
            var totalWt = 0.0
            var totalVol = 0.0
            var totalQty = 0
            packetList.forEach {
                val vol = convertVolume(it.netVol, it.netVolUnit,defVolUnit)
                val wt = convertWeight(it.wt, it.wtUnit,defWtUnit)
                totalVol += vol
                iCftRemaining += vol
                totalWt += wt
                totalQty += it.quantity

                // The label prefers the packet's short packing-type name, then the stored short
                // value, then the raw packing type. The last packet in each group sets it.
                labelHashMap[packingType] = it.shortNamePackingType
                    ?: app.mPackingTypeDataSource.getPackintTypeSortVal(it.packingType)
                            ?: it.packingType ?: ""
            }
            hashMap[packingType] = Triple(totalQty, totalVol, totalWt)
        }

        val colSpanALl = 12
        builder.append(TR_START_PACKED)
        builder.append("<th colspan=\"$colSpanALl\" style=\"width:100%; text-align:center; \">${getString(R.string.summary)}</th>")

        //Check vol
        val vol = if (iCftRemaining <= 0) convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context,job.volUnit),defVolUnit) else 0.0
        // The volume column shows only when the caller asked for volume and there is some volume,
        // from the packets or from the job.
        val isIncludedVol = includeVol && (iCftRemaining > 0 || vol > 0)

        builder.append(TR_END_PACKED)

        builder.append(TR_START_PACKED)
        addTH(builder, "#", style = ALIGN_CENTER_PACKED, colSpan = 1, width = 8)
        // With volume, spans 1+5+2+4 = 12; without, 1+7+4 = 12.
        addTH(builder, getString(R.string.packing_type), colSpan = if (isIncludedVol) 5 else 7, width = if (isIncludedVol) 30 else 60)
        addTH(builder, getString(R.string.quantity), style = ALIGN_CENTER_PACKED, colSpan = if (isIncludedVol) 2 else 4, width = if (isIncludedVol) 12 else 32)
        if (isIncludedVol) addTH(builder, getString(R.string.volume_weight), colSpan = 4, width = 30, style = ALIGN_CENTER_PACKED)

        builder.append(TR_END_PACKED)

        var totalVol = 0.0
        var totalWt = 0.0
        var totalQty = 0

        hashMap.entries.forEachIndexed { index, entry ->
            totalQty += entry.value.first
            totalVol += entry.value.second
            totalWt  += entry.value.third

            builder.append(TR_START_PACKED)
            addTD(builder, "${index+1}", style = ALIGN_CENTER_PACKED, width = 8,  colSpan = 1)
            // Every key in hashMap was also put into labelHashMap in the loop above, so getValue
            // finds it.
            addTD(builder, "${labelHashMap.getValue(entry.key)}", colSpan = if (isIncludedVol) 5 else 7, width = if (isIncludedVol) 30 else 45)
            addTD(builder, "${entry.value.first}", colSpan = if (isIncludedVol) 2 else 4, width = if (isIncludedVol) 12 else 27, style = ALIGN_CENTER_PACKED)

            if (isIncludedVol){
                if (entry.value.second > 0 || entry.value.third > 0)
                    addTD(builder, String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                        entry.value.second, defVolUnitStr,
                        entry.value.third, defWtUnitStr), colSpan = 4, width = 30, style = ALIGN_CENTER_PACKED)
                else
                    addTD(builder, "", colSpan = 4, width = 30, style = ALIGN_CENTER_PACKED)
            }
            builder.append(TR_END_PACKED)
        }
        // Total row spans 6+2+4 = 12 with volume and 8+4 = 12 without.
        addTH(builder, "${getString(R.string.total)}", colSpan = if (isIncludedVol) 6 else 8, width = if (isIncludedVol) 38 else 68)
        addTH(builder, "$totalQty", colSpan = if (isIncludedVol) 2 else 4, width = if (isIncludedVol) 12 else 32, style = ALIGN_CENTER_PACKED)

        if (isIncludedVol){
            var chalanVol = totalVol
            var chalanWt = totalWt
            // A flat-volume job shows its packed figures only when every job packet is packed;
            // non-flat jobs fall back to them only when the sums are zero.
            if (job.isFlatVolFlag == 1) {
                //Check for all packed articles
                chalanVol = if (job.getAllPackedPackets().size == jobPacketCount.toInt())
                    convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else 0.0

                chalanWt = if (job.getAllPackedPackets().size == jobPacketCount.toInt())
                    convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else 0.0
            } else {
                if (chalanVol <= 0.0) chalanVol = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
                if (chalanWt <= 0.0) chalanWt = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
            }

            if (chalanVol > 0 || chalanWt > 0){
                addTH(builder, String.format(Locale.ENGLISH, "%3.2f %s/%3.2f %s",
                    chalanVol, defVolUnitStr,
                    chalanWt, defWtUnitStr), colSpan = 4, width = 30, style = ALIGN_CENTER_PACKED)
            }else{
                //Empty
                addTH(builder, "", colSpan = 4, width = 30, style = ALIGN_CENTER_PACKED)
            }
        }

        //endregion
    }

    private var HEADER_BACKGROUND_COLOR_INSURANCE = "background-color: #1097D5;color:white;border:solid"

    private val ALIGN_CENTER_INSURANCE = "text-align: center"
    private val ALIGN_LEFT_INSURANCE = "text-align: left"

    private val TABLE_START_INSURANCE = "<table>\n"

    /**
     * %d is the colspan and %s the title, drawn bold in a span with the insurance header style
     * interpolated at construction.
     */
    private val TABLE_HEAD_FORMAT_INSURANCE = (
            "\t<tr>\n"
                    + "\t\t<th colspan=\"%d\" style=\"$HEADER_BACKGROUND_COLOR_INSURANCE\">"
                    + "<span class='green'><b>%s</b></span>"
                    + "</th>\n"
                    + "\t</tr>\n"
            )
    private val TR_START_INSURANCE = "<tr>\n"
    private val TR_END_INSURANCE = "</tr>\n"

    private val TABLE_END_INSURANCE = "</table>\n"




    /**
     * Adds gross details only for transport types 2 and 3. Type 2 gets a chargeable-weight table
     * and type 3 a gross-volume table, both from totalVolume raised by the job's gross percentage.
     */
    private fun addGrossDetails(builder: StringBuilder, totalVolume: Double) {
        if (job.jobEnquiry!!.transport_type == 2 || job.jobEnquiry!!.transport_type == 3) {
            val detailList: ArrayList<Pair<String, String>> = ArrayList()
            // Example: totalVolume 200 with a gross percentage of 10 gives container 110 and
            // totalVolGross 220.
            val container = 100 + job.jobGrossPercentage
            val totalVolGross = (totalVolume * container) / 100

            val label: String
            val value: String
            if (job.jobEnquiry!!.transport_type == 2) {


                val netWeight = job.totalChargableWeight

                val grossWeight = job.getTotalChargeableWtOfPackets()

                // Precedence: the job's chargeable weight when it is positive and the packets'
                // chargeable weight is not; otherwise the packets' weight when positive; otherwise
                // a weight derived from the gross volume.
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
     * Chooses the claimed items by goods type key (4 and 5 read per-type insurance items) or, for
     * other goods, from the transport insurance, and writes them with declared value, percentage
     * and premium totals. Nothing is written when no items are found.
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
                // Jobs created from a survey look insurance up by survey id and transport mode;
                // others by job id.
                if (job.surveyId > 0) {
                    insurance = app.mInsurance.getTransport(job.surveyId, job.transport_mode)
                } else {
                    insurance = app.mInsurance.getTransport(job.id)
                }
                if (insurance != null) {
                    allClaimedItems = app.mInsuranceFormDataSource.getAllClaimedItems(job.id)
                    // When no claimed items exist, all claim-insurance items of the job are listed
                    // instead.
                    if (allClaimedItems.size <= 0)
                        allClaimedItems = app.mInsuranceFormDataSource.getAllClaimInsurance(job.id)
                }
            }
        }

        if (!allClaimedItems.isNullOrEmpty()) {
            val itemsTitle = when (insuranceType) {
                4 -> getString(R.string.vehicles)
                5 -> getString(R.string.pets)
                else -> getString(R.string.articles)
            }
            builder.append(TABLE_START_INSURANCE)
            builder.append(
                TABLE_HEAD_FORMAT_INSURANCE.format(
                    5,
                    getString(R.string.insurance_form_details)
                )
            )
            // The value heading uses the insurance currency, or the local currency code when that
            // is null or empty.
            builder.append(
                HEADER_INSURANCE_FORM_FORMAT.format(
                    getString(R.string.packet_no),
                    itemsTitle,
                    "${getString(R.string.value)} (${if (insurance?.currency.isNullOrEmpty())
                        Utils.getLocalCurrencyCode() else insurance?.currency})",
                    getString(R.string.description_label)
                )
            )
            var index = 0
            allClaimedItems.forEach {
                index += 1
                // Display name, items and description are HTML-encoded, and the value is printed
                // with two decimals.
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
            if (insurance != null) {
                builder.append(TR_START_INSURANCE)

                builder.append("\t\t\t<td colspan=\"5\" style=\"padding: 0px;\">\n")
                builder.append("\t\t\t\t<table style=\"width: 100%;\">\n")
                builder.append("\t\t\t\t\t<tr>\n")
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 15%; $HEADER_BACKGROUND_COLOR_INSURANCE\">" + getString(R.string.total) + "</th>\n")
                builder.append("\t\t\t\t\t\t<th colspan=\"1\" style=\"width: 25%; $HEADER_BACKGROUND_COLOR_INSURANCE\">" + getString(R.string.declared_value) + String.format(
                    Locale.ENGLISH, "%3.2f", insurance.declared
                ) + " ${insurance.currency?: Utils.getLocalCurrencyCode()}" + "</th>\n")
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 25%; $HEADER_BACKGROUND_COLOR_INSURANCE\">" + getString(R.string.percent_label) + ":" +
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f",
                            insurance.percent
                        )  + "</th>\n")
                // Premium is declared × percent / 100. Example: declared 5000 at 2 gives 100.00.
                builder.append("\t\t\t\t\t\t<th colspan=\"3\" style=\"width: 25%; $HEADER_BACKGROUND_COLOR_INSURANCE\">" + getString(R.string.premium) + ":" + String.format(
                    Locale.ENGLISH, "%3.2f", (insurance.declared * insurance.percent) / 100
                ) +   " ${insurance.currency ?: Utils.getLocalCurrencyCode()}" + "</th>\n")
                builder.append("\t\t\t\t\t</tr>\n")
                builder.append("\t\t\t\t</table>\n")
                builder.append("\t\t\t</td>\n")

                builder.append(TR_END_INSURANCE)
            }
            builder.append(TABLE_END_INSURANCE)
        }

    }

    /**
     * Writes suggestion, yes/no and rating-overview sections from three feedback lists, followed
     * by the customer's overall opinion. Each section appears only when its list is non-empty.
     */
    private fun addFeedbackDetails(builder: StringBuilder) {
        val generalQuestions =
            app.mFeedbackQuestionDataSource.getAllFeedback(this.job.id, 1)
        val suggestionQuestions =
            app.mFeedbackQuestionDataSource.getAllFeedback(this.job.id, 2)

        val yesNoQuestions =
            app.mFeedbackQuestionDataSource.getAllFeedback(this.job.id, 3)
        if (generalQuestions.isNotEmpty() || suggestionQuestions.isNotEmpty() || yesNoQuestions.isNotEmpty()) {
            builder.append(TABLE_START_INSURANCE)
            builder.append(
                TABLE_HEAD_FORMAT_INSURANCE.format(
                    10,
                    getString(R.string.feedback_details)
                )
            )

            if (suggestionQuestions.isNotEmpty()) {
                builder.append(TR_START_INSURANCE)
                addTH(builder, getString(R.string.suggestion), 10, 100, ALIGN_CENTER_INSURANCE)
                builder.append(TR_END_INSURANCE)
                builder.append(TR_START_INSURANCE)
                // Question, answer and remarks widths are 70 + 10 + 20 = 100, spanning the table's
                // ten columns.
                addTH(builder, getString(R.string.question), 7, 70)
                addTH(builder, getString(R.string.yes_no), 1, 10)
                addTH(builder, getString(R.string.remarks), 2, 20)
                builder.append(TR_END_INSURANCE)
                suggestionQuestions.forEach {
                    builder.append(TR_START_INSURANCE)
                    addTD(builder, getString(it.question), 7, 70, ALIGN_LEFT_INSURANCE)
                    addTD(builder, getRating(it.rating), 1, 10, ALIGN_LEFT_INSURANCE)
                    addTD(builder, htmlText(getString(it.remarks)), 2, 20, ALIGN_LEFT_INSURANCE)
                    builder.append(TR_END_INSURANCE)
                }
            }
            if (yesNoQuestions.isNotEmpty()) {
                builder.append(TR_START_INSURANCE)
                addTH(builder, getString(R.string.yes_no), 10, 100, ALIGN_CENTER_INSURANCE)
                builder.append(TR_END_INSURANCE)
                builder.append(TR_START_INSURANCE)
                addTH(builder, getString(R.string.question), 7, 70)
                addTH(builder, getString(R.string.yes_no), 3, 30)
                builder.append(TR_END_INSURANCE)
                yesNoQuestions.forEach {
                    builder.append(TR_START_INSURANCE)
                    addTD(builder, getString(it.question), 7, 70, ALIGN_LEFT_INSURANCE)
                    addTD(builder, getRating(it.rating), 3, 30, ALIGN_LEFT_INSURANCE)
                    builder.append(TR_END_INSURANCE)
                }
            }
            if (generalQuestions.isNotEmpty()) {
                builder.append(TR_START_INSURANCE)
                addTH(builder, getString(R.string.ratings_overview), 10, 100, ALIGN_CENTER_INSURANCE)
                builder.append(TR_END_INSURANCE)
                builder.append(TR_START_INSURANCE)
                addTH(builder, getString(R.string.question), 5, 50)
                addTH(builder, getString(R.string.outstanding), 1, 10)
                addTH(builder, getString(R.string.very_good), 1, 10)
                addTH(builder, getString(R.string.good), 1, 10)
                addTH(builder, getString(R.string.average), 1, 10)
                addTH(builder, getString(R.string.poor), 1, 10)
                builder.append(TR_END_INSURANCE)

                val generalQuestionData =
                    mutableMapOf<String?, ArrayList<FeedbackQuestion>>() // RatingType - Questions

                // Groups general questions by rating type in first-seen order, since mutableMapOf
                // keeps insertion order.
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
                    builder.append(TR_START_INSURANCE)
                    val title = questions.key
                    addTH(builder, getString(title), 10, 100)
                    builder.append(TR_END_INSURANCE)
                    for (question in questions.value) {
                        builder.append(TR_START_INSURANCE)
                        addTD(builder, getString(question.question), 5, 50, ALIGN_LEFT_INSURANCE)
                        // one column per rating, from outstanding (5) down to poor (1)
                        for (i in 5 downTo 1) {
                            // Example: rating 4 puts "yes" in the second of the five cells (very
                            // good) and &nbsp; in the others; a null rating leaves all five empty.
                            addTD(
                                builder, if (question.rating != null && i == question.rating)
                                    getString(R.string.yes) else getString(null), 1, 10, ALIGN_LEFT_INSURANCE
                            )
                        }
                        builder.append(TR_END_INSURANCE)
                    }
                }
            }

            builder.append(TABLE_END_INSURANCE)
        }

        // The overall opinion gets its own one-column table, HTML-encoded, whether or not the
        // question tables were written.
        if (!this.job.jobFeedback.isNullOrBlank()) {
            builder.append(TABLE_START_INSURANCE)
            builder.append(
                TABLE_HEAD_FORMAT_INSURANCE.format(
                    1,
                    getString(R.string.customer_overall_opinion)
                )
            )

            builder.append(TR_START_INSURANCE)
            addTD(builder, htmlText(getString(this.job.jobFeedback)), 1, 100)
            builder.append(TR_END_INSURANCE)
            builder.append(TABLE_END_INSURANCE)
        }
    }

    /**
     * Null becomes "" before encoding, so callers can pass nullable fields.
     */
    private fun htmlText(text: String?): String = TextUtils.htmlEncode(text ?: "")

    private val TABLE_START_DELIVERY = "<table  \"class=\"wrapper\" role = \"presentation\" \"style=\"width:100%;\" \"bgcolor=\"#FFF\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" border=\"0\" >"
    /**
     * The %d is the header cell's colspan and %s its title. For example, format(TABLE_HEAD_FORMAT_DELIVERY,
     * 1, title) gives one bold header row spanning one column.
     */
    private val TABLE_HEAD_FORMAT_DELIVERY = "<tr style=\"font-weight: bold;\"><td height=\"24\" valign=\"top\" class=\"center-align\"  colspan=\"%d\" style=\"text-align:center;padding:10px 40px 0 40px;background-color:#f5f8fa;\"><h3 style=\"font-size: 17px; margin-bottom: 10px; text-align:center\">%s</h3></td></tr>"
    private val TABLE_END_DELIVERY = "</table>"



    // Writes the overview, packets and checklist of every delivery note, or of the
    // single current note together with its remarks and additional services.
    private fun addDeliveryNoteDetails(builder: StringBuilder, pktInpkt: Boolean) {

        // One list is reused for each note. It is cleared after every overview table, so one
        // note's rows never spill into the next.
        val twoColItems: ArrayList<Pair<String, String>> = ArrayList()
        var time = ""
        if (isAllDeliveryNote) {
            for (deliveryNote in deliveryNotes) {
                val dateBuilder = StringBuilder()
                // Example: date D and time T give "D , T"; a date alone gives "D , "; a time alone
                // gives "T"; neither gives "".
                val date: String = if (!deliveryNote.delivery_date.isNullOrBlank()) {
                    dateBuilder.append(deliveryNote.delivery_date).append(
                        " , "
                    ).append(if (!deliveryNote.delivery_time.isNullOrBlank()) deliveryNote.delivery_time else "")
                        .toString()


                } else {
                    dateBuilder.append(if (!deliveryNote.delivery_time.isNullOrBlank()) deliveryNote.delivery_time else "")
                        .toString()

                }

                // Pickup and delivery overviews differ only in the date and address labels and the
                // table title.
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

                    // The two labels are joined by a bare "&". The single-note delivery branch
                    // uses " & " with spaces.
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

                twoColItems.clear()
                // The double-bang throws if the data source returns null for this note.
                val allPacketsForSummary =
                    app.mPacketDataSource.getAllPacketsForSummary(job.id, deliveryNote.id)!!

                if (allPacketsForSummary.isNotEmpty()) {

                    // Packet types 1, 2 and 3 are the delivered packets
                    val list = ArrayList<Packet>()
                    // Only packet types 1, 2 and 3 are listed for each note in this mode.
                    for (packet in allPacketsForSummary) {
                        if (packet.packetType == 1 || packet.packetType == 2 || packet.packetType == 3)
                            list.add(packet)
                    }
                    addDeliveredPackets(builder, list, pktInpkt)

                }
                // A checklist table follows each note's packets, with pickup wording when
                // deliveryType is 1.
                addCheckListDetails(builder, deliveryNote.id, deliveryType == 1)

            }

        } else {


            // The single-note mode needs deliveryNote to be loaded, or the later double-bang
            // throws.
            val date = if (!deliveryNote?.delivery_date.isNullOrBlank()) {
                StringBuilder()
                    .append(deliveryNote!!.delivery_date)
                    .append(" , ")
                    .append(if (!deliveryNote?.delivery_time.isNullOrBlank()) deliveryNote!!.delivery_time else "")
                    .toString()

            } else {
                (if (!deliveryNote?.delivery_time.isNullOrBlank()) deliveryNote!!.delivery_time else "").toString()
            }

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

            twoColItems.clear()
            // Throws when no single note was loaded, so callers only reach this path with a valid
            // deliveryId.
            val allPacketsForSummary =
                app.mPacketDataSource.getAllPacketsForSummary(job.id, deliveryNote!!.id)!!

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
                addPackedArticlesDetails(builder, listPacked)

            }
            addCheckListDetails(builder, deliveryNote!!.id, deliveryType == 1)


            // Customer and supervisor remarks go in a two-column table after the checklist.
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
            addTwoCols(builder, twoColItems, getString(R.string.remarks))

            // Additional and handyman services each get a one-cell table under the same
            // "additional services" heading, when present.
            if (!deliveryNote?.additionalService.isNullOrBlank()) {

                builder.append(
                    TABLE_START_DELIVERY
                )
                builder.append(
                    String.format(
                        TABLE_HEAD_FORMAT_DELIVERY,
                        1,
                        getString(R.string.additional_services)
                    )
                )
                addTD(builder, getString(deliveryNote?.additionalService))
                builder.append(TABLE_END_DELIVERY)
            }
            if (!deliveryNote?.handymanService.isNullOrBlank()) {

                builder.append(
                    TABLE_START_DELIVERY
                )
                builder.append(
                    String.format(
                        TABLE_HEAD_FORMAT_DELIVERY,
                        1,
                        getString(R.string.additional_services)
                    )
                )
                addTD(
                    builder,
                    getString(if (deliveryNote != null) deliveryNote!!.handymanService else null)
                )
                builder.append(TABLE_END_DELIVERY)
            }
        }


    }

    private val ALIGN_CENTER_WAREHOUSE = "center"
    private val ALIGN_LEFT_WAREHOUSE = "left"
    private val TABLE_START_WAREHOUSE = "<table style=\"width:100%\">\n"
    /**
     * Passed to String.format, so its percentages are written as %%. %d is the colspan and %s the
     * title.
     */
    private val TABLE_HEAD_FORMAT_WAREHOUSE = "<tr style=\"background-color:#5c728f;\"><td colspan=\"%d\" style=\"text-align:center;font-size:120%%;color:white; width:100%%\" >%s</td></tr>"
    private val TR_START_WAREHOUSE = "<tr>"
    private val TR_END_WAREHOUSE = "</tr>"
    private val TFOOT_START_WAREHOUSE = "<tfoot><tr>"
    private val TFOOT_END_WAREHOUSE = "</tr></tfoot>"
    private val TABLE_END_WAREHOUSE = "</table>"


    /**
     * Writes delivered packets with label, quantity, description and, for non-clients on non-flat
     * jobs, volume/weight, then optional nested rows and a total row. Nothing is written for an
     * empty list.
     */
    private fun addDeliveredPackets(builder: StringBuilder, packets: List<Packet>, pktInpkt: Boolean) {
        if (packets.isNotEmpty()) {
            builder.append(TABLE_START_WAREHOUSE)
            val columns = if (isClient) 4 else 5
            builder.append(String.format(TABLE_HEAD_FORMAT_WAREHOUSE, columns, getString(R.string.packet_details)))
            //Set the Headers
            val flatVol = job.isFlatVolFlag == 1
            // The widths add up to 5 + 4×23 = 97 with the volume column and 5 + 3×31 = 98 without
            // it.
            val colWidth = if (!flatVol && !isClient) 23 else 31
            builder.append(TR_START_WAREHOUSE)
            addTH(builder, "#", width = 5, style = ALIGN_CENTER_WAREHOUSE)
            addTH(builder, getString(R.string.packet_no), width = colWidth, style = ALIGN_CENTER_WAREHOUSE)
            addTH(builder, getString(R.string.qty), width = colWidth, style = ALIGN_CENTER_WAREHOUSE)
            addTH(builder, getString(R.string.description_label), width = colWidth, style = ALIGN_LEFT_WAREHOUSE)
            if (!isClient && !flatVol)
                addTH(builder, getString(R.string.volume_weight), width = colWidth, style = ALIGN_CENTER_WAREHOUSE)
            builder.append(TR_END_WAREHOUSE)
            var totalVol = 0.0
            var totalWt = 0.0
            var num = 1
            for (packet in packets) {
                val volume = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                val weight = convertWeight(packet.wt, packet.wtUnit, defWtUnit)
                totalVol += volume
                totalWt += weight
                builder.append(TR_START_WAREHOUSE)
                addTD(builder, (num++).toString() + "", width = 5, style = ALIGN_CENTER_WAREHOUSE)
                addTD(builder, getString(packet.label), width = colWidth, style = ALIGN_CENTER_WAREHOUSE)
                addTD(builder, packet.quantity.toString() + "", width = colWidth, style = ALIGN_CENTER_WAREHOUSE)
                addTD(builder, getString(packet.description), width = colWidth, style = ALIGN_LEFT_WAREHOUSE)
                if (!isClient && !flatVol) {
                    val volWtInfo = when (volume > 0 || weight > 0) {
                        true -> String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s", volume, defVolUnitStr, weight, defWtUnitStr)
                        else -> ""
                    }
                    addTD(builder, volWtInfo, width = colWidth, style = ALIGN_CENTER_WAREHOUSE)
                }
                builder.append(TR_END_WAREHOUSE)
                //Add Sub-Packets
                val inPkt = app.mPacketDataSource.getAllPacketAccToRefId(packet.id)
                if (!isAnyPktInPkt)
                    isAnyPktInPkt = inPkt.isNotEmpty()
                if (pktInpkt && inPkt.isNotEmpty()) {
                    var strInpkt = StringBuffer()
                    for (i in inPkt) {
                        // A null diamond image is passed, so nested valuable packets get no icon
                        // in this table.
                        strInpkt.append(i.label + subPackets(i, true, null, ""))
                        strInpkt.append(",")
                    }
                    builder.append(TR_START_WAREHOUSE)
                    builder.append("<td style=\"border-right: none;\"></td>")
                    // This cell spans every column after "#", one fewer when there is no
                    // volume/weight column.
                    builder.append("<td style=\"padding-left: 5%; text-align: left;\" colspan=\"" + (if (!isClient && !flatVol) 4 else 3) + "\">")
                    builder.append(context.getString(R.string.pkt_inside)).append(" ")
                    builder.append(packet.label)
                    builder.append(" --> ")
                    builder.append(if (strInpkt.isNotEmpty()) getString(strInpkt.substring(0, strInpkt.length - 1)) else "")
                    builder.append("</td>")
                    builder.append(TR_END_WAREHOUSE)
                }
            }
            //Print Totals
            builder.append(TFOOT_START_WAREHOUSE)
            // A flat-volume job shows its figures only when this list holds every job packet;
            // non-flat jobs fall back when the sums are zero.
            if (job.isFlatVolFlag == 1) {
                totalVol = if (packets.size == jobPacketCount.toInt()) convertVolume(job.cftPackedVol,
                    Utils.getVolUnitInt(context, job.volUnit), defVolUnit) else 0.0
                totalWt = if (packets.size == jobPacketCount.toInt()) convertWeight(job.totalPackedWeight,
                    Utils.getWtUnitInt(context, job.wtUnit), defWtUnit) else 0.0
            } else {
                if (totalVol <= 0) totalVol = convertVolume(job.cftPackedVol, Utils.getVolUnitInt(context, job.volUnit), defVolUnit)
                if (totalWt <= 0) totalWt = convertWeight(job.totalPackedWeight, Utils.getWtUnitInt(context, job.wtUnit), defWtUnit)
            }
            // The total label spans four columns and shows the number of rows listed, not the
            // summed quantities.
            addTH(builder, getString(R.string.total) + " " + getString(R.string.qty) + " : " + packets.size.toString(), 4, if (isClient) 100 else 100 - colWidth)
            if (!isClient)
            {
                val volWtInfo = when (totalVol > 0 || totalWt > 0) {
                    true -> String.format(Locale.ENGLISH, "%3.2f %s / %3.2f %s", totalVol, defVolUnitStr, totalWt, defWtUnitStr)
                    else -> ""
                }
                addTH(builder, volWtInfo, width = colWidth)
            }
            builder.append(TFOOT_END_WAREHOUSE)
            builder.append(TABLE_END_WAREHOUSE)
        }
    }

    /**
     * Writes the warehouse overview (warehouse, date, order, service, goods type, quantity, area
     * or volume, vehicle, bay details), then the packet table, then a received/returned-by table.
     */
    private fun addWarehouseDetails(builder: StringBuilder, includeVolume: Boolean) {
        val goodsRecOrRet = summaryType == "Goods_Received_Summary" || summaryType == "putaway_summary"
        // Storage goods category 1 adds batch, expected-out and expiry columns, but only for
        // received and put-away summaries.
        val bartyPktGoodsCategory = job.jobEnquiry!!.storageGoodsCategory == 1
        val goodsRecOrRetorCollDel = if (summaryType == "putaway_summary") getString(R.string.put_away) + " - " + Utils.getStorageOpearationTypeTostr(context, goodsRecRet!!.storageOpearationType) + " " + getString(R.string.details) else if (summaryType == "picklist_summary") getString(R.string.pick_list) + " - " + Utils.getStorageOpearationTypeTostr(context, goodsRecRet!!.storageOpearationType) + " " + getString(R.string.details) else Utils.getStorageOpearationTypeTostr(context, goodsRecRet!!.storageOpearationType)
        val mappings = this.app.mGoodsReceiveReturnPacketMappingDataSource.getMappingsForGoodsWithBayId(goodsRecRet!!.id)
        val mappingStr = StringBuilder()
        // The packet table is built into its own builder first, so its packet count is known for
        // the overview, which is written before it.
        val (goodsPackedCnt, volStr, wtStr) = addWarehousePacketDetails(mappingStr, goodsRecOrRet && bartyPktGoodsCategory, mappings, includeVolume)
        val list = ArrayList<Pair<String, String>>()
        //Row-1
        list.add(Pair(getString(R.string.warehouse), app.mMasterWarehouseDataSource.getWarehouseName(goodsRecRet!!.warehouseId) ?: ""))
        list.add(Pair(getString(R.string.date), getString(if (goodsRecOrRet) goodsRecRet!!.inDate else goodsRecRet!!.outDate)))
        list.add(Pair(getString(R.string.order_id), getString(job.jobStringOrderId)))
        //Row-2
        list.add(Pair(getString(R.string.service), Utils.getServiceStr(context, job.jobEnquiry!!.service_type)))
        list.add(Pair(getString(R.string.goods_type), getString(job.jobEnquiry!!.goods_type)))
        list.add(Pair(getString(R.string.quantity), goodsPackedCnt.toString()))
        //Row-3
        if (includeVolume) {
            // Storage units 1 and 2 show the received area; other units show the received volume.
            if (job.storageUnit == 2 || job.storageUnit == 1) {
                val areaStr = if (goodsRecRet!!.receivedArea > 0) String.format(Locale.ENGLISH, "%3.2f %s", goodsRecRet!!.receivedArea, Utils.getStorageUnitStr(context, goodsRecRet!!.recvAreaUnit)) else ""
                list.add(Pair(getString(R.string.storage_area), areaStr))
            } else {
                val volumeStr = if (goodsRecRet!!.recVolume > 0) String.format(Locale.ENGLISH, "%3.2f %s", goodsRecRet!!.recVolume, Utils.getVolUnitStr(context, goodsRecRet!!.recVolumeUnit)) else ""
                list.add(Pair(getString(R.string.volume), volumeStr))
            }
        }
        list.add(Pair(getString(R.string.vehicle_number), getString(goodsRecRet?.vehicleDetails)))
        //Row-4
        if (goodsRecRet!!.storageOpearationType != 1 && goodsRecRet!!.storageOpearationType != 2) {
            val bay = this.app.mBayDataSource.getBay(goodsRecRet!!.bayId)
            if (bay != null) {
                list.add(Pair(getString(R.string.partition_type), getString(Utils.getPartitionTypeStr(context, bay.partitionType))))
                list.add(Pair(getString(R.string.mode_type), Utils.getPartitionStorageTypeStr(context, bay.mode)))
                list.add(Pair(getString(R.string.storage_mode), Utils.getPartitionStorageTypeStr(context, bay.mode)))
            }
        }
        addFourCols(builder, list, goodsRecOrRetorCollDel)
        list.clear()
        //Add Packets
        builder.append(mappingStr)
        //Row-5
        list.add(Pair(getString(if (goodsRecOrRet) R.string.received_by else R.string.returned_by), getString(goodsRecRet!!.receivedBy)))
        list.add(Pair(getString(R.string.create_date), getString(goodsRecRet!!.createDate)))
        list.add(Pair(getString(if (goodsRecOrRet) R.string.received_note else R.string.returned_note), getString(goodsRecRet!!.description)))
        addFourCols(builder, list)
    }

    /**
     * Escapes character by character, so text already holding "&lt;" comes out as "&amp;lt;". Null
     * input stays null. Example: a<b becomes a&lt;b.
     */
    private fun escapeHtml(text: String?): String? = text?.let { value ->
        buildString {
            value.forEach { c ->
                when (c) {
                    '&' -> append("&amp;")
                    '<' -> append("&lt;")
                    '>' -> append("&gt;")
                    '"' -> append("&quot;")
                    '\'' -> append("&#39;")
                    else -> append(c)
                }
            }
        }
    }


    /**
     * Writes the packet table for one goods receive/return record, bay by bay, each bay ending in
     * a summary row. Returns the packet count and the summed volume and weight in the default
     * units.
     */
    private fun addWarehousePacketDetails(
        packetDetailsBuilder: StringBuilder,
        isCommercial: Boolean,
        partitionMap: HashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>>,
        includeVolume: Boolean,
    ): Triple<Int, Double, Double> {
        var totalVolume = 0.0
        var totalWeight = 0.0
        var count = 0
        var serialNo = 1

        if (partitionMap.isEmpty())
            return Triple(count, totalVolume, totalWeight)

        // Column widths shrink when there are more columns: commercial tables have three extra
        // date and batch columns, and the volume column appears only with volume on non-flat jobs.
        val width = if (isCommercial) {
            if (includeVolume && job.isFlatVolFlag == 0) 17
            else 25
        } else {
            if (includeVolume && job.isFlatVolFlag == 0) 20
            else 30
        }

        // Column counts: commercial gives #, packet, volume, articles, batch, expected out, expiry
        // and date = 8, or 7 without volume; otherwise 5 or 4.
        val twCols = if (isCommercial) {
            if (includeVolume && job.isFlatVolFlag == 0) 8
            else 7
        } else {
            if (includeVolume && job.isFlatVolFlag == 0) 5
            else 4
        }

        // Packets with no bay are mapped under -1 and written first, ahead of the real bays.
        val noBayPac = -1L
        val bayWisePacMap = HashMap<Long, ArrayList<GoodsReceiveReturnPacketMapping>?>()
        bayWisePacMap[noBayPac] = null

        val goodsTypeId = app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!)


        packetDetailsBuilder.append(TABLE_START)
        packetDetailsBuilder.append(String.format(TABLE_HEAD_FORMAT, twCols, getString(R.string.packet_details)))
        packetDetailsBuilder.append(TR_START)
        addTH(packetDetailsBuilder, "#", 1, 4, ALIGN_CENTER)
        addTH(packetDetailsBuilder, getString(R.string.packet_no), 1, width, ALIGN_CENTER)
        if (goodsTypeId == 4)
            addTH(packetDetailsBuilder, getString(R.string.make), 1, width)
        else if (includeVolume && job.isFlatVolFlag == 0)
            addTH(packetDetailsBuilder, getString(R.string.volume_weight), 1, width, ALIGN_CENTER)
        addTH(packetDetailsBuilder, getString(if (goodsTypeId == 4) R.string.model else R.string.articles), 1, width, ALIGN_LEFT)
        if (isCommercial) {
            addTH(packetDetailsBuilder, getString(R.string.batch_no), 1, width, ALIGN_LEFT)
            addTH(packetDetailsBuilder, getString(R.string.expected_out_date), 1, width, ALIGN_LEFT)
            addTH(packetDetailsBuilder, getString(R.string.expiry_date), 1, width, ALIGN_LEFT)
        }
        val isGoodsReceived = summaryType == "Goods_Received_Summary" || summaryType == "putaway_summary"
        // Received and put-away summaries head the last column as received date; the others as
        // returned date.
        addTH(packetDetailsBuilder, getString(if (isGoodsReceived) R.string.received_date else R.string.returned_date), 1, width)
        packetDetailsBuilder.append(TR_END)

        // Adds one row per packet of a bay, followed by a summary row with the bay name and packet count.
        fun addPacketDetails(arrayList: ArrayList<GoodsReceiveReturnPacketMapping>, bayId: Long) {
            // Per-bay sums; they are added into the running totals after the bay's rows.
            var totalVolumeBay = 0.0
            var totalWeightBay = 0.0

            // Each mapping must have its packet, or the double-bang throws.
            arrayList.forEach { grrPacMap ->
                val packet = app.mPacketDataSource.getPacket(grrPacMap.packetId)!!

                val volume = convertVolume(packet.netVol, packet.netVolUnit, defVolUnit)
                val weight = convertWeight(packet.wt, packet.wtUnit, defWtUnit)

                totalVolumeBay += volume
                totalWeightBay += weight

                val volWt = if (volume > 0.0 || weight > 0.0) String.format(
                    Locale.ENGLISH, "%3.2f %s / %3.2f %s", volume, defVolUnitStr, weight, defWtUnitStr
                ) else ""

                packetDetailsBuilder.append(TR_START)
                addTD(packetDetailsBuilder, serialNo.toString())
                addTD(packetDetailsBuilder, getString(escapeHtml(packet.label)))
                if (goodsTypeId == 4) addTD(packetDetailsBuilder, getString(escapeHtml(packet.vehicleMake)), style = ALIGN_LEFT)
                else if (includeVolume && job.isFlatVolFlag == 0) addTD(packetDetailsBuilder, volWt)
                addTD(packetDetailsBuilder, if (goodsTypeId == 4) getString(escapeHtml(packet.vehicleModel)) else escapeHtml(packet.articleName) ?: "", style = ALIGN_LEFT)
                if (isCommercial) {
                    addTD(packetDetailsBuilder, getString(escapeHtml(packet.batchNo ?: "")), style = ALIGN_LEFT)
                    addTD(packetDetailsBuilder, getString(escapeHtml(packet.expectedOutDate ?: "")), style = ALIGN_LEFT)
                    addTD(packetDetailsBuilder, getString(escapeHtml(packet.expiryDate ?: "")), style = ALIGN_LEFT)
                }
                // Received summaries show the packet's received date. Others show its return date,
                // or the record's out date when it has none.
                addTD(packetDetailsBuilder, getString(escapeHtml(if (isGoodsReceived) packet.receivedDate ?: "" else if (!packet.returnDate.isNullOrEmpty()) packet.returnDate ?: "" else goodsRecRet?.outDate ?: "")), style = ALIGN_LEFT)
                packetDetailsBuilder.append(TR_END)
                serialNo += 1
            }

            count += arrayList.size
            totalVolume += totalVolumeBay
            totalWeight += totalWeightBay

            // The bay summary shows bay sums once the running total volume is positive. Otherwise
            // it may show the job's totals, when the flat flag is 0 and the number of type 9
            // packets equals serialNo, which has already moved one past the last row.
            val volWtStr = if (includeVolume) {
                if (totalVolume > 0.0) String.format(
                    Locale.ENGLISH, ", %s: %3.2f %s / %3.2f %s",
                    getString(R.string.volume_weight), totalVolumeBay, defVolUnitStr, totalWeightBay, defWtUnitStr
                ) else {
                    val allPacket = app.mPacketDataSource.getAllPacketAccToPacketType(job.id, 9, 0L) ?: emptyList()
                    if (job.isFlatVolFlag == 0 && allPacket.size == serialNo) String.format(
                        Locale.ENGLISH, ", %s: %3.2f %s / %3.2f %s", getString(R.string.volume_weight), job.totalVolume, job.volUnit, job.totalPackedWeight, job.wtUnit
                    ) else ""
                }
            } else ""

            val bay = app.mBayDataSource.getBayName(bayId)
            val bayWntStr = if (bay.isNullOrBlank()) "" else "${escapeHtml(bay)}, "

            packetDetailsBuilder.append(TR_START)
            // Goods type key 4 spans five columns; others span twCols, so the summary row covers
            // the whole table.
            addTH(packetDetailsBuilder,
                "$bayWntStr${getString(R.string.count)}: ${arrayList.size}$volWtStr",
                if (goodsTypeId == 4) 5 else twCols,
                100, "$ALIGN_CENTER $HEADER_BACKGROUND_COLOR"
            )
            packetDetailsBuilder.append(TR_END)
        }

        partitionMap[noBayPac]?.let { addPacketDetails(it, noBayPac) }

        // Real bays follow in the HashMap's iteration order, which is not the order the mappings
        // were stored.
        partitionMap.forEach { (bayId, packetList) -> if (bayId != noBayPac) addPacketDetails(packetList, bayId) }

        packetDetailsBuilder.append(TABLE_END)
        return Triple(count, totalVolume, totalWeight)
    }
    /**
     * Writes a gallery table of the selected photos of each item, with a caption from the item
     * name and, for vehicles, the side shown. Packing galleries put ten photos per row at fixed
     * height; others put four. Nothing is written when no photo is selected.
     */
    private fun <T : AlbumPhoto> addArticlesImages(builder: StringBuilder, isDocument: Boolean,  isPacking: Boolean, list: List<T>) {

        if (list.isNotEmpty()) {


            val photosPerRow = if (isPacking) 10 else 4

            var count = 0
            var isTrOpen = false
            var doInit = true

            list.forEach { photo ->
                photo.getAllPhotos().forEach { photoMini ->

                    if (!photoMini.isSelected)
                        // Unselected photos are skipped and do not count towards the row.
                        return@forEach

                    // The table is opened on the first selected photo, so items whose photos are
                    // all unselected produce no empty table.
                    if (doInit) {
                        if (isDocument) {
                            builder.append(TABLE_START)
                            builder.append(
                                String.format(
                                    TABLE_HEAD_FORMAT, photosPerRow, getString(R.string.document_gallery)
                                )
                            )
                        } else {
                            builder.append(TABLE_START)
                            builder.append(
                                String.format(
                                    TABLE_HEAD_FORMAT, photosPerRow, getString(R.string.articles_gallery)
                                )
                            )
                        }
                        doInit = false
                    }

                    if (!isTrOpen) {
                        builder.append(TR_START)
                        isTrOpen = true
                    }

                    // Vehicle side photos add the side name in brackets after the item name.
                    val photoClassText = when (photoMini.subType) {
                        Photo.VEHICLE_LEFT -> getString(R.string.left)
                        Photo.VEHICLE_RIGHT -> getString(R.string.right)
                        Photo.VEHICLE_FRONT -> getString(R.string.front)
                        Photo.VEHICLE_BACK -> getString(R.string.back)
                        Photo.VEHICLE_TOP -> getString(R.string.top)
                        else -> null
                    }

                    val photoText = if (photoClassText == null)
                        photo.getItemName()
                    else
                        "${photo.getItemName()} ($photoClassText)"

                    val imageLocale =
                        if (useAbsolutePath) "file://${photoMini.photo_abs_name}"
                        else "img/${photoMini.photo_abs_name!!.substring(photoMini.photo_abs_name!!.lastIndexOf(File.separatorChar) + 1)}"

                    val base64 = ImageCreator.getBase64Image(photoMini.photo_abs_name)

                    // Packing captions are split after four characters, skipping the fifth.
                    // Example: "Sofa Chair" gives "Sofa" and "Chair"; "Table" gives "Tabl" and "".
                    var partPhotoText = photoText!!
                    var extraPhotoText = ""
                    if(photoText.isNotBlank() && photoText.length > 4){
                        partPhotoText = photoText.substring(0,4)
                        extraPhotoText = photoText.substring(5,photoText.length)
                    }

                    // Packing images fill their cell at full width and height; others are full
                    // width only. Captions are HTML-escaped.
                    var imageStr = if(isPacking) "<center>" +
                            "<img width=\"100%\" height=\"100%\" style=\"text-align: center;\" " +
                            "src=\"data:image/png;base64," + base64 + "\"" +
                            "\"></center><div style=\"text-align: center;\"><br> ${escapeHtml(partPhotoText)} \n ${escapeHtml(extraPhotoText)}</div>"
                    else                   "<center>" +
                            "<img width=\"100%\" style=\"text-align: center;\" " +
                            "src=\"data:image/png;base64,$base64\"" +
                            "\"></center><div style=\"text-align: center;\"><br> ${escapeHtml(photoText)}</div>"

                    // Outside PDFs the image becomes a link that opens the popup with its one
                    // image.
                    if (!isPdf) {
                        imageStr =
                            "<a href=\"#\" onclick=\"javascript:popup(['$imageLocale']);return false;\"> $imageStr </a> "
                    }

                    // Packing cells are 8% wide and 30 high; others 25% wide.
                    if(isPacking){
                        addTDWithHeight(builder, imageStr, 1,8, 30)
                    } else  addTD(builder, imageStr, 1, 25)

                    count += 1

                    if(isPacking){
                        if (count % 10 == 0) {
                            builder.append(TR_END)
                            isTrOpen = false
                        }
                    } else {
                        if (count % 4 == 0) {
                            builder.append(TR_END)
                            isTrOpen = false
                        }
                    }
                }
            }

            // Closes the last row with one empty cell covering the rest. Example: six non-packing
            // photos leave a row of two, filled by a cell spanning 4 − 2 = 2 columns at 50%.
            if (isTrOpen) {
                if(!isPacking){
                    val blankTD = (photosPerRow - (count % photosPerRow))
                    addTD(builder, getString(null), blankTD, blankTD * 25)
                }else{

                    val blankTD = (photosPerRow - (count % photosPerRow))
                    addTD(builder, getString(null), blankTD, blankTD * 10)
                }

                builder.append(TR_END)
            }
            // The table is closed only if it was opened.
            if(!doInit) {
                builder.append(TABLE_END)

            }
        }
    }


    /**
     * Writes signature tables for non-packing summaries: the customer and supervisor blocks for
     * listed types, and only the supervisor block for other types. Packing_Summary instead gets
     * the inventory-list signature table.
     */
    private fun addSignature(
        builder: StringBuilder,
        useAbsolutePath: Boolean,
        custSignFile: File?,
        supSignFile: File?
    ) {
        // Nothing is written unless at least one file exists, and Packing_Summary is excluded here
        // because it gets its own layout below.
        if ((custSignFile != null && custSignFile.exists() || supSignFile != null && supSignFile.exists()) && summaryType != "Packing_Summary"
        ) {
            // Summary types that show the customer signature as well as the supervisor one
            val JOB_SUMMARY_TYPES = listOf(
                "Job_Summary_Summary",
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

                    // The customer block is captioned with shipperName().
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

                    // The supervisor block is captioned with the logged-in user's name and mobile.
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
     * Maps the summary type to its customer or supervisor signature path and wraps it in a File.
     * Loading and unloading have one path, so both roles get it. Delivery notes read deliveryNote
     * and goods summaries read goodsRecRet, so those fields must be loaded first. Unknown types
     * give null.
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
            // A goods record without the requested signature path gives null, not an empty file.
            if (isCust) it.customerSignAbsPath != null else it.supervisorSignAbsPath != null
        }?.run { if (isCust) customerSignAbsPath else supervisorSignAbsPath }
        else -> null
    }?.let { File(it) }

    /**
     * Goods summaries reverse-geocode the record's coordinates, but only when it has a signature.
     * Other summaries return the stored signing address from the data source. Any exception during
     * lookup returns null.
     */
    fun getLocationAddress(): String? {
        var address = ""
        val addList: List<Address>?
        try {
            when (summaryType) {
                "putaway_summary", "Goods_Received_Summary", "picklist_summary", "Goods_Returned_Summary" -> {
                    // Returns "" without geocoding when the goods record has neither signature.
                    if (goodsRecRet?.customerSignAbsPath == null && goodsRecRet?.supervisorSignAbsPath == null) return address
                    val geocoder = Geocoder(context, Locale.getDefault())
                    // At most one result is asked for; the coordinates must be present, or the
                    // double-bang throws into the catch.
                    addList = geocoder.getFromLocation(
                        goodsRecRet?.latitude!!,
                        goodsRecRet?.longitude!!,
                        1
                    )
                }
                else -> return app.mSignatureLocationDataSource.getAddressOfJob(job.id, summaryType)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        try {
            // Example: locality L, area A, country C and postal code P give "L, A, C Pin - P";
            // with no postal code, "L, A, C ". An empty result list throws, is caught, and "" is
            // returned.
            address =
                addList!![0].locality.orEmpty() + ", " + addList[0].adminArea.orEmpty() + ", " + addList[0].countryName.orEmpty() + " " + if (addList[0].postalCode != null) "Pin - " + addList[0].postalCode else ""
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
            // The image is embedded as Base64 so it shows without its file; url is used only by
            // the popup link.
            val base64 = ImageCreator.getBase64Image(signFile.absolutePath)
            val url: String
            if (useAbsolutePath) {
                url = "file://" + signFile.absolutePath
            } else {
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
            // Keeps characters 0–7 and 9–12, dropping the one at index 8, to get twelve digits:
            // year, month, day, hour, minute.
            realTime = realTime.substring(0, 4) + realTime.substring(
                4,
                6
            ) + realTime.substring(6, 8) + realTime.substring(9, 11) + realTime.substring(
                11, 13
            )
            // The date is rebuilt as day/month/year, hour:minute for Utils.getLocalizedDate; the
            // hour and minute are appended again after it.
            var str = Utils.getLocalizedDate(
                realTime.substring(6, 8) + "/" + realTime.substring(
                    4,
                    6
                ) + "/" + realTime.substring(0, 4) + ", " + realTime.substring(
                    8, 10
                ) + ":" + realTime.substring(10, 12)
            )
            builder.append(TR_START)
            // getLocationAddress's null is turned into "", and a non-blank address follows the
            // date after a comma.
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

    /**
     * Writes a three-column signature table: carrier (supervisor) and owner (customer) at origin,
     * an optional location row, and an empty destination row left for manual signing.
     */
    private fun addSignatureForInventoryList(builder: StringBuilder, useAbsolutePath: Boolean, signFilesup: File?, signFilecus: File?)
    {
        var sup = ""
        var cus = ""

        if(signFilesup != null && signFilesup.exists()) {

            val signPath: String = signFilesup.absolutePath
            val sign_bitmap64Str = ImageCreator.getBase64Image(signPath)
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
            // Reads year from characters 0–3, month 4–5, day 6–7, hour 9–10 and minute 11–12;
            // character 8 is skipped.
            val year = digits.substring(0, 4)
            val month = digits.substring(4, 6)
            val day = digits.substring(6, 8)
            val hour = digits.substring(9, 11)
            val minutes = digits.substring(11, 13)
            var showOnlyDate = "$day/$month/$year, $hour:$minutes"
            showOnlyDate = Utils.getLocalizedDate(showOnlyDate)
            // The caption is the logged-in user's name and mobile, HTML-encoded.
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

        // Widths 12 + 50 + 50 for the three columns.
        builder.append(TABLE_START)
        builder.append(String.format(TABLE_HEAD_FORMAT,3,getString(R.string.signature)))

        builder.append(TR_START)
        addTH(builder, "", width = 12)
        addTH(builder, "${getString(R.string.contractor)},${getString(R.string.carrier_or_authorized_agent)}", 1, 50)
        addTH(builder, getString(R.string.owner_or_agent), 1, 50)
        builder.append(TR_END)

        builder.append(TR_START)
        addTDWithHeight(builder,getString(R.string.at_origin),1,12,50)
        addTDWithHeight(builder,sup,1,50,50)
        addTDWithHeight(builder,cus,1,50,50)
        builder.append(TR_END)

        // Location row spans all three columns and is shown only for a non-empty address.
        val locationAddress = getLocationAddress()
        if(!locationAddress.isNullOrEmpty()) {
            builder.append(TR_START)
            addTH(builder, "Location: ${TextUtils.htmlEncode(locationAddress)}", 3, 100)
            builder.append(TR_END)
        }

        // The destination row is always written with two empty signature cells.
        builder.append(TR_START)
        addTDWithHeight(builder,getString(R.string.at_destination),1,12,50)
        addTDWithHeight(builder,"",1,50,50)
        addTDWithHeight(builder,"",1,50,50)
        builder.append(TR_END)
        builder.append(TABLE_END)
    }

    /**
     * Writes the customer-information page body: photo, contact rows, optional alternate contacts
     * and the customer signature. Returns the whole builder.
     */
    private fun getCustomerInfo(builder: StringBuilder):String
    {
        // Throws when the job has no customer info record.
        val mCustomerInfo = app.mCustomerInfoDataSource.getCustomerInfo(
            job.id
        )!!
        builder.append(TABLE_START)
        builder.append(TR_START)
        // A null path means no photo row.
        val imgFile: File? = if (mCustomerInfo.imagePath == null) null else File(
            mCustomerInfo.imagePath
        )
        addTH(builder, getString(R.string.customer_details), 2, style = HEADER_BACKGROUND_COLOR+""+ALIGN_CENTER)
        builder.append(TR_END)
        if (imgFile != null && imgFile.exists()) {
            val sign_image_source = if (useAbsolutePath) "file://" + imgFile.absolutePath else "img/" + imgFile.absolutePath.substring(
                imgFile.absolutePath.lastIndexOf(
                    File.separatorChar
                ) + 1
            )
            // The photo src is the link path itself, not Base64, so it shows only where that path
            // resolves.
            val sign_img = "<a href=\"#\" onclick=\"javascript:popup(['$sign_image_source']);return false;\">" +
                    "    <div >\n" +
                    "  <center><img height=\"180\" width=\"150\" align=\"center\"  src=\"$sign_image_source\" /></center>\n" +
                    "  </div>\n" +
                    "</a>"


            builder.append(TR_START)
            addTH(builder, sign_img, 2, style = HEADER_BACKGROUND_COLOR+""+ALIGN_CENTER)
            builder.append(TR_END)
        }

        // First name and salutation come from the customer info record; middle and last names from
        // the job's shipper, blank when missing.
        addTwoCols(builder, getString(R.string.name), TextUtils.htmlEncode("${Utils.getSalutationStr(context,mCustomerInfo.salutation)} ${mCustomerInfo.name} ${job.shipper?.middleName ?: ""} ${job.shipper?.lastName ?: ""}"), 50)
        addTwoCols(builder, getString(R.string.phone), TextUtils.htmlEncode(getString(mCustomerInfo.mobile)), 50)
        addTwoCols(builder, getString(R.string.email), TextUtils.htmlEncode(getString(mCustomerInfo.mail)), 50)
        addTwoCols(builder, getString(R.string.address), TextUtils.htmlEncode(getString(mCustomerInfo.address)), 50)
        addTwoCols(builder, getString(R.string.delivery_address), TextUtils.htmlEncode(getString(mCustomerInfo.deliveryAddress)), 50)
        addTwoCols(builder, getString(R.string.date_of_departure), TextUtils.htmlEncode(getString(mCustomerInfo.departureDate)), 50)
        addTwoCols(builder, getString(R.string.arrival_date), TextUtils.htmlEncode(getString(mCustomerInfo.arrivalDate)), 50)
        builder.append(TABLE_END)

        // Each alternate-contact table is shown only when its flag equals 1.
        if(mCustomerInfo.isAlternateContact==1) {
            val alternateData = ArrayList<Pair<String, String>>()
            alternateData.add(Pair(getString(R.string.name),TextUtils.htmlEncode(getString(mCustomerInfo.altName))))
            alternateData.add(Pair(getString(R.string.phone),TextUtils.htmlEncode(getString(mCustomerInfo.altMobile))))
            alternateData.add(Pair(getString(R.string.email),TextUtils.htmlEncode(getString(mCustomerInfo.altMail))))
            addTwoCols(builder, alternateData,getString(R.string.alternate_contact))
        }

        if(mCustomerInfo.isDestAlternateContact==1) {
            val alternateData = ArrayList<Pair<String, String>>()
            alternateData.add(Pair(getString(R.string.name),TextUtils.htmlEncode(getString(mCustomerInfo.destAltName))))
            alternateData.add(Pair(getString(R.string.phone),TextUtils.htmlEncode(getString(mCustomerInfo.destAltMobile))))
            alternateData.add(Pair(getString(R.string.email),TextUtils.htmlEncode(getString(mCustomerInfo.destAltMail))))
            alternateData.add(Pair(getString(R.string.address),TextUtils.htmlEncode(getString(mCustomerInfo.destAltAddress))))
            addTwoCols(builder, alternateData,getString(R.string.alternate_contact_if_different_delivery_address))
        }


        // Only a customer file is passed, so the supervisor block never appears here.
        val signFilecus:File? = if(mCustomerInfo.signature == null) null else File(mCustomerInfo.signature!!)
        val signFilesup:File? = null
        addSignature(builder, useAbsolutePath, signFilecus, signFilesup)
        return builder.toString()
    }

    /**
     * Writes an article table from the damage reports of the job: type 1 for the pre-packing
     * checklist, type 2 otherwise. Type 2 adds a packet-number column. A photo gallery of the same
     * reports follows.
     */
    private fun addDamageReport(builder: StringBuilder) {
        val summary_type = if(summaryType=="Pre_Packing_Checklist") 1 else 2 // 1 for the pre-packing checklist, otherwise 2
        //Checklist data
        val damageReportList: java.util.ArrayList<DamageReport> =
            app.mDamageReportDataSource.getAllDamageReport(job.id, summary_type)

        if(damageReportList.size>0) {
            builder.append(TABLE_START)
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
            // Each condition code is looked up once; null results are cached too, since
            // containsKey sees the stored key.
            val condition_value = java.util.HashMap<String?, String?>() // cache of packet condition values
            for (data in damageReportList) {
                srno += 1
                var carton: String? = null
                if(!data.code.isNullOrBlank()) {
                    val name = if(condition_value.containsKey(data.code!!)) condition_value[data.code!!] else {
                        val conditionName = app.mPacketConditionDataSource.getValue(data.code!!)
                        condition_value[data.code!!] = conditionName
                        conditionName
                    }
                    // Example: code "X" with value "Dent" gives "X-Dent"; a missing value gives
                    // "X"; a blank code leaves the cell as &nbsp;.
                    val additional = if (name == null || name.isBlank()) {
                        ""
                    } else {
                        "-$name"
                    }
                    carton = data.code + additional
                }

                builder.append(TR_START)
                addTD(builder, "$srno")
                addTD(builder, TextUtils.htmlEncode(getString(data.name)), style = ALIGN_LEFT)
                if(summary_type==2)
                    addTD(builder, TextUtils.htmlEncode(getString(data.label)))
                addTD(builder, TextUtils.htmlEncode(getString(carton)), style = ALIGN_LEFT)
                addTD(builder, TextUtils.htmlEncode(getString(data.description)), style = ALIGN_LEFT)
                builder.append(TR_END)
            }
            builder.append(TABLE_END)
        }
        // Called even with an empty list, which writes nothing.
        addArticlesImages(builder, false, false, damageReportList)
    }

    private var HEADER_BACKGROUND_COLOR_SERVICES = " background-color: #BCC6D4;"
    private val TABLE_START_SERVICES = "<table style=\"width: 100%;\">"
    // Arguments: column span, title
    private val TABLE_HEAD_FORMAT_SERVICES = "<th style=\"background-color: #2480FD; color: #fff;\" colspan=\"%d\">%s</th>\n"
    private val TR_START_SERVICES = "<tr>"
    private val TR_END_SERVICES = "</tr>"
    private val TABLE_END_SERVICES = "</table>"


    /**
     * Lists items that have a handyman assigned, with label, article, handyman and description.
     */
    private fun addHandymanItemDetails(builder: StringBuilder, items: List<Packet>) {
        if (items.isEmpty()) return
        builder.append(TABLE_START_SERVICES)
        builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, if (isClient) 5 else 6, getString(R.string.handyman_services)))
        builder.append(TR_START_SERVICES)
        addTH(builder, "#", width = 3, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.packet_no), width = 20, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.article), width = 20, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.handyman), width = 20, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.description_label), width = 35, style = ALIGN_LEFT)
        builder.append(TR_END_SERVICES)
        // The index counts every item, so rows for skipped items leave gaps in numbering.
        var index = 0
        for (packet in items) {
            index++
            // Only packets that have a handyman assigned are listed
            if (!packet.handyman.isNullOrEmpty()) {
                builder.append(TR_START_SERVICES)
                addTD(builder, index.toString(), style = ALIGN_CENTER)
                addTD(builder, TextUtils.htmlEncode(getString(packet.label)), style = ALIGN_CENTER)
                addTD(builder, TextUtils.htmlEncode(getString(packet.articleName)), style = ALIGN_LEFT)
                addTD(builder, TextUtils.htmlEncode(getString(packet.handyman)), style = ALIGN_LEFT)
                addTD(builder, TextUtils.htmlEncode(getString(packet.description)), style = ALIGN_LEFT)
                builder.append(TR_END_SERVICES)
            }
        }
        builder.append(TABLE_END_SERVICES)
    }

    /**
     * A null task list writes nothing; an empty list writes the header only.
     */
    private fun addTaskDetails(builder: StringBuilder) {
        val allTasks = app.mTaskDataSource.getAllTasks(job.id) ?: return
        builder.append(TABLE_START_SERVICES)
        builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, 4, getString(R.string.task_details)))
        builder.append(TR_START_SERVICES)
        addTH(builder, "#", width = 3, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.name), width = 10, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.date), width = 20, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.description), width = 30, style = ALIGN_LEFT)
        builder.append(TR_END_SERVICES)
        var index = 0
        for (task in allTasks) {
            index++
            builder.append(TR_START_SERVICES)
            addTD(builder, index.toString(), style = ALIGN_CENTER)
            addTD(builder, Utils.getTaskTypeString(context, task.taskType), style = ALIGN_LEFT)
            addTD(builder, if (task.executionDate != null) TextUtils.htmlEncode(task.executionDate!!) else "", style = ALIGN_LEFT)
            addTD(builder, if (task.description != null) TextUtils.htmlEncode(task.description!!) else "", style = ALIGN_LEFT)
            builder.append(TR_END_SERVICES)
        }
        builder.append(TABLE_END_SERVICES)
    }

    /**
     * Volume and weight are printed as stored, followed by the default unit labels, without
     * conversion.
     */
    private fun addItemDetails(builder: StringBuilder) {
        val allSurveyedEliment = job.getAllSurveyedEliment()
        if (allSurveyedEliment.isEmpty()) return
        builder.append(TABLE_START_SERVICES)
        builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, 5, getString(R.string.item_details_job)))
        builder.append(TR_START_SERVICES)
        addTH(builder, "#", width = 3, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.article), width = 10, style = ALIGN_LEFT)
        addTH(builder, getString(R.string.quantity), width = 20, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.volume), width = 30, style = ALIGN_CENTER)
        addTH(builder, getString(R.string.weight), width = 30, style = ALIGN_CENTER)
        builder.append(TR_END_SERVICES)
        var index = 0
        for (packet in allSurveyedEliment) {
            index++
            builder.append(TR_START_SERVICES)
            addTD(builder, index.toString(), style = ALIGN_CENTER)
            if (packet.name != null) addTD(builder, TextUtils.htmlEncode(packet.name!!), style = ALIGN_LEFT)
            else addTD(builder, TextUtils.htmlEncode(packet.label!!), style = ALIGN_LEFT)
            addTD(builder, packet.quantity.toString(), style = ALIGN_CENTER)
            addTD(builder, "${packet.netVol}${Utils.getVolUnitStr(context, defVolUnit)}", style = ALIGN_CENTER)
            addTD(builder, "${packet.wt}${Utils.getWtUnitStr(context, defWtUnit)}", style = ALIGN_CENTER)
            builder.append(TR_END_SERVICES)
        }
        builder.append(TABLE_END_SERVICES)
    }

    /**
     * Each non-blank text gets its own one-cell table, HTML-encoded.
     */
    private fun addSurveyorInput(builder: StringBuilder) {
        if (job.surveyor_feedback != null && !job.surveyor_feedback!!.isBlank()) {
            builder.append(TABLE_START_SERVICES)
            builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, 1, getString(R.string.surveyor_input)))
            builder.append(TR_START_SERVICES)
            addTD(builder, TextUtils.htmlEncode(job.surveyor_feedback!!))
            builder.append(TR_END_SERVICES)
            builder.append(TABLE_END_SERVICES)
        }
        if (job.job_instruction != null && !job.job_instruction!!.isBlank()) {
            builder.append(TABLE_START_SERVICES)
            builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, 1, getString(R.string.job_instruction)))
            builder.append(TR_START_SERVICES)
            addTD(builder, TextUtils.htmlEncode(job.job_instruction!!))
            builder.append(TR_END_SERVICES)
            builder.append(TABLE_END_SERVICES)
        }
        if (job.customer_remarks != null && !job.customer_remarks!!.isBlank()) {
            builder.append(TABLE_START_SERVICES)
            builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, 1, getString(R.string.customer_feedback)))
            builder.append(TR_START_SERVICES)
            addTD(builder, TextUtils.htmlEncode(job.customer_remarks!!))
            builder.append(TR_END_SERVICES)
            builder.append(TABLE_END_SERVICES)
        }
    }

    /**
     * Returns without output when no assignee exists; name, mobile and email must be non-null.
     */
    private fun addCustomerSupport(builder: StringBuilder) {
        val assignee = app.mJobAssigneeDataSource.getAssignee(job.id) ?: return
        builder.append(TABLE_START_SERVICES)
        builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, 3, getString(R.string.customer_support)))
        builder.append(TR_START_SERVICES)
        addTH(builder, "${getString(R.string.name)} : ${TextUtils.htmlEncode(assignee.employeeName!!)}", width = 30)
        addTH(builder, "${getString(R.string.mobile)} : ${TextUtils.htmlEncode(assignee.mobile!!)}", width = 30)
        addTH(builder, "${getString(R.string.email)} : ${TextUtils.htmlEncode(assignee.email!!)}", width = 30)
        builder.append(TR_END_SERVICES)
        builder.append(TABLE_END_SERVICES)
    }

    /**
     * Writes answered checklist questions in general, origin and destination groups, each under a
     * separator.
     */
    private fun addAdditionalService(builder: StringBuilder) {
        val jobEnquiry = job.jobEnquiry!!
        val serviceType = jobEnquiry.service_type

        // Questions with blank answers are dropped.
        fun getAnsweredService(list: List<Checklist>) = list.filterNot { it.answer.isNullOrBlank() }
        fun addServiceSection(list: List<Checklist>, header: String) {
            if (list.isNotEmpty()) {
                addSectionSeparator(builder, 2, header, false)
                list.forEach { q ->
                    builder.append(TR_START_SERVICES)
                    addTD(builder, TextUtils.htmlEncode(getString(q.question)), width = 60, style = ALIGN_LEFT)
                    addTD(builder, TextUtils.htmlEncode(getString(q.answer)), width = 40, style = ALIGN_LEFT)
                    builder.append(TR_END_SERVICES)

                }
            }
        }

        val generalQuestions = getAnsweredService(app.mChecklistDataSource.getAllChecklistForJob(job.id, 1, serviceType))
        val originQuestions = getAnsweredService(app.mChecklistDataSource.getAllChecklistForJob(job.id, 2, serviceType))
        val destinationQuestions = getAnsweredService(app.mChecklistDataSource.getAllChecklistForJob(job.id, 3, serviceType))

        if (generalQuestions.isNotEmpty() || originQuestions.isNotEmpty() || destinationQuestions.isNotEmpty()) {
            builder.append(TABLE_START_SERVICES)
            addTHead(builder, 2, getString(R.string.additional_services))

            addServiceSection(generalQuestions, getString(R.string.general))
            addServiceSection(originQuestions, getString(R.string.origin))
            addServiceSection(destinationQuestions, getString(R.string.destination))

            builder.append(TABLE_END_SERVICES)
        }
    }

    /**
     * Header cell is placed directly in thead, spanning colspan columns.
     */
    private fun addTHead(builder: StringBuilder, colspan: Int, data: String, style: String = ALIGN_CENTER): Unit {
        builder.append("\t\t<thead>\n").append("\t\t\t<th colspan=\"$colspan\" style=\"$style\">").append(data).append("</th>\n").append("\t\t</thead>\n")
    }

    private fun addSectionSeparator(builder: StringBuilder, colspan: Int, data: String, isHeader: Boolean = true, stylep: String = ALIGN_LEFT): Unit {
        // HEADER_BACKGROUND_COLOR_SERVICES already starts with a space, so the joined style has two spaces
        // between rules.
        val style = if (isHeader) stylep + " $HEADER_BACKGROUND_COLOR_SERVICES" else stylep
        builder.append(TR_START_SERVICES)
        builder.append("\t\t\t<th colspan=\"" + colspan + "\" style=\"" + style + "\">" + data + "</th>\n")
        builder.append(TR_END_SERVICES)
    }

    /**
     * Wraps the pair rows in a services table, with an optional four-column title and
     * origin/destination sub-headings.
     */
    private fun addFourCols(builder: StringBuilder, nvPairs: ArrayList<Pair<String, String>>, title: String? = null, extraHeaders: Pair<String, String>? = null) {
        builder.append(TABLE_START_SERVICES)
        if (!title.isNullOrBlank())
            builder.append(String.format(TABLE_HEAD_FORMAT_SERVICES, 4, title))
        addFourColsSection(builder, nvPairs, extraHeaders = extraHeaders)
        builder.append(TABLE_END_SERVICES)
    }

    /**
     * The extraHeader cell is written without its own row tags.
     */
    private fun addFourColsSection(builder: StringBuilder, nvPairs: ArrayList<Pair<String, String>>, extraHeader: String? = null, extraHeaders: Pair<String, String>? = null) {
        if (extraHeader != null) addTH(builder, extraHeader, 4, style = "text-align: center;")
        if (extraHeaders != null) {
            builder.append(TR_START_SERVICES)
            addTH(builder, extraHeaders.first, 2, 50, "text-align: center;")
            addTH(builder, extraHeaders.second, 2, 50, "text-align: center;")
            builder.append(TR_END_SERVICES)
        }
        // Pairs are laid out two per row; an odd last pair spans the remaining columns
        var i = 0
        while (i < nvPairs.size) {
            val leftPair = nvPairs[i++]
            val rightPair: Pair<String, String>?
            if (i == nvPairs.size) rightPair = null
            else {
                rightPair = nvPairs[i]
                i++
            }
            addFourCols(builder, leftPair, rightPair)
        }
    }

    /**
     * Left header 15%; with a right pair each value is 35%, so 15+35+15+35 = 100. A lone pair's
     * value spans three columns at 75%. Only the right side goes through getString.
     */
    private fun addFourCols(builder: StringBuilder, leftPair: Pair<String, String>, rightPair: Pair<String, String>?) {
        builder.append(TR_START_SERVICES)
        val width: Int
        val colspan: Int
        if (rightPair == null) {
            width = 75
            colspan = 3
        } else {
            width = 35
            colspan = 1
        }

        addTH(builder, leftPair.first, width = 15)
        addTD(builder, leftPair.second, colspan, width, ALIGN_LEFT)

        if (rightPair != null) {
            addTH(builder, getString(rightPair.first), width = 15)
            addTD(builder, getString(rightPair.second), width = 35, style = ALIGN_LEFT)
        }
        builder.append(TR_END_SERVICES)
    }

    /**
     * Writes a two-column table with optional title and sub-heading; each pair is one row.
     */
    private fun addTwoCols(
        builder: StringBuilder,
        nvPairs: ArrayList<Pair<String,String>>,
        title : String?,
        extraHeader : String? = null
    ) {
        builder.append(TABLE_START)
        if (title.isNullOrBlank().not())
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

    /**
     * Header and value cells each take width percent, 50 by default.
     */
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

    /**
     * One cell spanning colspan columns at 100%.
     */
    private fun addSingleCol(
        builder : StringBuilder,
        data : String,
        colspan : Int = 1
    ) {
        builder.append(TR_START).apply {
            addTD(builder, data, colspan, 100)
        }.append(TR_END)
    }

    /**
     * Example: data "X", colSpan 3, width 20 gives <th colspan="3"  style="width:20%; ">X</th>;
     * rowspan is added only when above 1.
     */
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
        builder.append("\t\t\t<th colspan=\"$colSpan\" ${if(rowSpan > 1) "rowspan=\"$rowSpan\"" else ""} style=\"$widthData $style\">$data</th>\n")
    }

    /**
     * Always writes rowspan, even when it is 1.
     */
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

    /**
     * Adds a height attribute; style is not written into the output.
     */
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

    /**
     * Adds the header logo when it is not hidden, a logo is stored and LogoFlag is 1.
     */
    private fun addLogo(builder: StringBuilder, hideHeader : Boolean){

        if (!hideHeader){
            val strLogoFlag = "com.beldator.sa.execution.IsHeaderFooterInAllPDF"

        if (!pref.getString("com.beldator.sa.survey.CustomerSummary","").isNullOrBlank() && pref.getInt("com.beldator.sa.survey.LogoFlag", 2) == 1 && pref.contains("com.beldator.sa.survey.CustomerSummary")) {
            val logoContent: String? = pref.getString("com.beldator.sa.survey.CustomerSummary","")
            var logoWidth: Int
            var logoHeight: Int
            val f_logoalignStyle: String
            // Alignment comes from a stored radio-button id; unknown ids centre.
            val c_logoAlignValue = pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
            when (c_logoAlignValue) {
                R.id.rdoLogoLeft -> f_logoalignStyle = "left"
                R.id.rdoLogoCenter -> f_logoalignStyle = "middle"
                R.id.rdoLogoRight -> f_logoalignStyle = "right"
                else -> f_logoalignStyle = "middle"
            }
            Log.d("Align Style", f_logoalignStyle)
            // Without resizing the logo is drawn 900×100.
            val resize = pref.getBoolean("com.beldator.sa.survey.headerLogoResizeRequired",false)
            if(resize.not()) {
                logoWidth = 900
                logoHeight = 100
            }else{
                logoWidth = 0
                logoHeight = 75
                val imageBytes = Base64.decode(logoContent)
                // Scale the width to a height of 75, capped at 450; a missing bitmap counts as 1x1
                try {
                    val bmp: Bitmap? = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    // Integer sizing. Example: 150×100 gives ratio 1, so width 75×150/100 = 112. A
                    // 1000×300 bitmap gives ratio 3, divisor 300/75 = 4, width 250. Widths are
                    // capped at 450.
                    val ratio = (bmp?.width ?: 1) / (bmp?.height ?: 1)
                    logoWidth = if(ratio < 2) {
                        val width = logoHeight * (bmp?.width ?: 1)
                        val height = bmp?.height ?: 1
                        kotlin.math.min(width / height, 450)
                    }else{
                        val min = try {
                            Math.max(logoHeight, bmp!!.height) / Math.min(logoHeight, bmp.height)
                        } catch (e: Exception) {
                            1
                        }
                        kotlin.math.min(abs(bmp!!.width / min), 450)
                    }
                    try {
                        bmp?.recycle()
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                    logoWidth = 450
                }
            }
            // The full-size logo is always centred, whatever alignment is stored.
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

    /**
     * Adds the footer logo, with the same rules and sizing as the header.
     */
    private fun addFooterLogo(builder: StringBuilder, hideFooter : Boolean){
        if (!hideFooter) {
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
            // Without resizing the footer logo is drawn 900×100.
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

    /**
     * Volume and weight are multiplied by quantity, except for packet type 5. Example: 2.0 with
     * quantity 3 gives 6.0 before conversion. No volume gives "", even with weight.
     */
    private fun getVolWt(packet : Packet) : String{
        val finalVol = if(packet.packetType != 5)
            (packet.netVol * packet.quantity) else packet.netVol
        val finalWt = if(packet.packetType != 5)
            (packet.wt * packet.quantity) else packet.wt
        return if(finalVol > 0f){
            String.format(Locale.ENGLISH,
                "%3.2f %s / %3.2f %s",
                convertVolume(finalVol, packet.netVolUnit, defVolUnit), defVolUnitStr,
                convertWeight(finalWt, packet.wtUnit, defWtUnit), defWtUnitStr)
        }else
            ""
    }

    /**
     * Rating 1 is no, 2 is yes, others &nbsp;.
     */
    private fun getRating(rating : Int?) : String{
        return when {
            rating == 1 -> getString(R.string.no)
            rating == 2 -> getString(R.string.yes)
            else -> getString(null)
        }
    }


    /**
     * Wraps the resource string in a template, giving the resource text unchanged.
     */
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
     * Example: code "X", value "Y", startSpace 2 gives three &nbsp;, then " <b>X</b> - Y "; null
     * gives "".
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
