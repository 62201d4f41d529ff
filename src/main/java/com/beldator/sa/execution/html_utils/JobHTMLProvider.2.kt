package com.beldator.sa.execution.html_utils

import android.content.Context
import android.content.SharedPreferences
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.utils.Utils
import java.util.ArrayList

// Sets up the unit settings and builds the HTML template strings used for job summaries and ISS reports.
class JobHTMLProvider(private val context: Context, private val job: Job, headerBackground: String, fontColor: String) {

    private var summaryType = "Job_Summary_Summary"

    /**
     * Throws ClassCastException if the application context is not a SurveyApp.
     */
    private val app = context.applicationContext as SurveyApp
    private val pref: SharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
    /**
     * Falls back to the given default when the key has never been stored.
     */
    private val defVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
    private val defWtUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
    /**
     * Unit labels are resolved once here, so unit changes saved afterwards are not picked up by
     * this instance.
     */
    private val defVolUnitStr = Utils.getVolUnitStr(context, defVolUnit)
    private val defWtUnitStr = Utils.getWtUnitStr(context, defWtUnit)
    /**
     * Starts empty.
     */
    private var deliveryNotes = ArrayList<DeliveryNote>()


    //The color used at background of table header row
    private var HEADER_BACKGROUND_COLOR = "background-color: " + headerBackground + "; color: " + fontColor + ";"
    /**
     * Built once at construction with HEADER_BACKGROUND_COLOR interpolated, so that property must
     * be declared above this one, and reassigning it later does not change this string. #TITLE#
     * appears in both <title> and <h2>, so every occurrence has to be replaced. The gallery stays
     * hidden until popup() runs, and a click anywhere on it hides it again. Thumbnail clicks stop
     * propagation so that picking an image does not also close the gallery.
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
     * Closes the .Body div opened at the end of BODY_BEGIN.
     */
    private val BODY_END = "    </div>\n" + "</body>\n" + "</html>\n"
    private val ALIGN_CENTER = "text-align: center;"
    private val ALIGN_LEFT = "text-align: left;"
    private val TABLE_START = "\t<table style=\"width: 100%;\">\n"
    private val THEAD_START = "\t\t<thead>\n"
    private val THEAD_END = "\t\t</thead>\n"
    /**
     * Arguments are the colspan (%d) and the header text (%s). TABLE_HEAD_FORMAT and HEADER_EXTRA
     * take the same two arguments.
     */
    private val TH_FORMAT = "\t\t\t<th colspan=\"%d\" style=\"" + ALIGN_CENTER + "\">%s</th>\n"
    private val TABLE_HEAD_FORMAT = THEAD_START + TH_FORMAT + THEAD_END
    private val HEADER_EXTRA = "\t\t<tr>\n" + "\t\t\t<th colspan=\"%d\" style=\"" + ALIGN_CENTER + "\">%s</th>\n" + "\t\t</tr>\n"
    private val TR_START = "\t\t<tr>\n"
    private val TR_START_GALLERY_ISS = "\t\t<tr style=\"width: 50%;\">\n"
    private val TR_END = "\t\t</tr>\n"
    private val TFOOT_START = "\t\t<tfoot>\n"
    private val TFOOT_END = "\t\t</tfoot>\n"
    /**
     * The trailing <br> keeps consecutive tables from touching.
     */
    private val TABLE_END = "\t</table>\n" + "    <br>\n"
    /**
     * %% is needed because this goes through String.format. Widths are 4+24*4=100. It takes four
     * %s header labels, and the # column is fixed.
     */
    private val HEADER_FIVE_COL_FORMAT = ("""${TR_START}            <th style="width: 4%%;">#</th>
            <th style="width: 24%%;">%s</th>
            <th style="width: 24%%;">%s</th>
            <th style="width: 24%%;">%s</th>
            <th style="width: 24%%;">%s</th>
${TR_END}""")
    /**
     * Widths are 5+30+15+25+25=100. It takes four %s labels, and %% survives formatting as a
     * literal %.
     */
    private val HEADER_INSURANCE_FORM_FORMAT = ("""${TR_START}            <th style="width: 5%%; $ALIGN_CENTER">#</th>
            <th style="width: 30%%; $ALIGN_CENTER">%s</th>
            <th style="width: 15%%;">%s</th>
            <th style="width: 25%%; $ALIGN_CENTER">%s</th>
            <th style="width: 25%%;">%s</th>
${TR_END}""")

    /**
     * Arguments are the row number (%d) and then four %s values, aligned to match
     * HEADER_INSURANCE_FORM_FORMAT.
     */
    private val INSURANCE_FORM_FORMAT_DETAIL = ("""$TR_START            <td style=" $ALIGN_CENTER">%d</td>
            <td style=" $ALIGN_CENTER">%s</td>
            <td style=" $ALIGN_LEFT">%s</td>
            <td style=" $ALIGN_CENTER">%s</td>
            <td style=" $ALIGN_LEFT">%s</td>
$TR_END""")

    /**
     * Arguments are the row number (%d) and then four %s values. ROW_FOUR_COL_FORMAT below does
     * the same with three.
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
     * getSpace(95) runs once while the object is constructed and is spliced between the two
     * halves. It takes three %s: one before the heading text and two after the padding.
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
     * This string is not a format string. Its values go in through the #XYZ Name, #job_number,
     * #O_address and #d_address markers, and its single % signs would break String.format. The
     * <table> is left open, so a closing tag such as ISS_FORMATE_END_TABLE must follow.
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
     * Colspans 5+5+2 fill the 12-column grid used by ISS_DETAILS_FORMATE_TWO, and widths are
     * 40+40+20=100.
     */
    private var ISS_SYMBOL_HEADER= """  <tr>
       <th colspan="5" style="width:40%; text-align:left; ">DESCRIPTION SYMBOLS</th>
       <th colspan="5" style="width:40%; text-align:left; ">EXCEPTION SYMBOLS</th>
       <th colspan="2" style="width:20%; text-align:left; ">LOCATION SYMBOLS</th>
 </tr>
 
"""
    /**
     * Each cell spans eight rows. Content goes in through the #DESCRIPTION_DATA, #EXCEPTION_DATA
     * and #LOCATION_DATA markers, not through String.format.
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
     * The colspans add up to the 12-column grid as 1+1+1+4+1+2+1+1=12, and the widths add up as
     * 10+9+8+29+8+16+10+10=100. This string uses a single %, so it is emitted as is rather than
     * formatted.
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
     * Each cell lines up with ISS_FORMATE_PKT_HEADER and takes ten %s arguments in total, three of
     * them in the Description cell. %% yields a literal % after String.format; a lone % would
     * throw.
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
     * Colspans are 1+1+2+3+1+2+1+1=12 and widths are 10+9+15+22+8+16+10+10=100. Used as is, like
     * ISS_FORMATE_PKT_HEADER.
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

    /**
     * This row fills the 12-column grid as 1+1+2+4+2+1+1, with widths 10+9+15+30+16+10+10=100. The
     * 4-wide Description cell spans both the header's Description (3) and Room (1) columns, whose
     * widths are 22+8=30. It takes nine %s arguments, two of them in the first cell.
     */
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
     * It takes one %s for the remarks text and closes its own table. The item count blank is left
     * as underscores to be filled in by hand.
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
    private val ISS_FORMATE_END_TABLE = "</table>\n"
    /**
     * Closes the .body div opened at the end of ISS_FORMATE.
     */
    private val ISS_FORMATE_END = "</div>\n" + "</body>\n" + "</html>\n"

}
