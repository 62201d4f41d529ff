/*
 * Builds one printable HTML page of code labels for a job's packets, for its vehicle allocations,
 * or for a supplied list of scanned labels. The public entry method takes the head, stylesheet and
 * gallery script from formatBody. It then fills a local list with one key/value pair per label
 * through packetLabelView, vehicleLabelView or generalLabelView. Next it passes that list to
 * addRows or addRowsWithoutInfo, which lay the pairs into a table four cells wide, and finally it
 * closes the table and body. Each value is a Base64 JPEG of a QR code or barcode, or null when
 * both are off. Each key carries the label title and the detail markup from addLabel, joined by
 * the marker lblcode@!.
 */
package com.beldator.sa.execution.html_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.SurveyApp;
import com.beldator.sa.execution.db.Job;
import com.beldator.sa.execution.db.JobAddress;
import com.beldator.sa.execution.db.JobEnquiry;
import com.beldator.sa.execution.db.Label;
import com.beldator.sa.execution.db.Packet;
import com.beldator.sa.execution.db.VehicleAllocation;
import com.beldator.sa.execution.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder of static helpers only. Every field is a private static final String fragment or
 * template, and every method works on its arguments and locals, so the class itself keeps no
 * mutable state between calls. Settings come from one private SharedPreferences file. Database
 * access goes through the SurveyApp application object reached from the Context.
 */
public class GenerateAllPacketLabelHtmlUtils {

  /**
   * Template for a QR image block, filled by String.format with four strings in order: extra
   * attributes for the outer div, the image width, the align value and the Base64 JPEG data. The
   * doubled percent sign is the format escape, so the output reads height="10%". addRows passes
   * 40% as the width and addRowsWithoutInfo passes 75%, both with empty div attributes and middle
   * alignment, so the image is centred inside its column.
   */
  private static final String QR_CODE_FORMAT = "    <div %s>\n" +
          "  <center><img height=\"10%%\" width=\"%s\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
          "  </div>\n";

  /**
   * Template for the optional summary logo drawn at the top of a label cell. Its two slots are the
   * align value and the Base64 logo data taken straight from preferences. Height 10% and width 45%
   * are fixed in the markup. Both row builders use it only when the LogoFlag setting is 1 and the
   * stored logo text is not blank after trimming.
   */
  private static final String SUMMARY_LOGO = "    <div >\n" +
          "  <center><img height=\"10%%\" width=\"45%%\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
          "  </div>\n";

  /**
   * Barcode counterpart of QR_CODE_FORMAT with five slots: div attributes, height, width, align
   * and Base64 data. Both callers pass a padding-bottom style for the div and empty strings for
   * height and width, so the markup carries height="" and width="" and the image keeps whatever
   * size the renderer gives it. Alignment is always middle.
   */
  private static final String BAR_CODE_FORMAT = "    <div %s>\n" +
          "  <center><img height=\"%s\" width=\"%s\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
          "  </div>\n";

  /**
   * Closes the body and html elements opened by the head that formatBody returns. The entry method
   * appends it last, after TABLE_END, so the nesting closes in reverse order of opening.
   */
  private static final String BODY_END = "</body>\n</HTML>";

  /**
   * Complete self-contained page with its own html and body tags. getNoPacketsErrorMessage returns
   * it as is, and it is never wrapped by the formatBody head.
   */
  private static final String PACKET_NOT_AVAILABLE = "<html><body><h3>Packets are not available!!</h3></body></html>";

  /**
   * Self-contained page returned by getNoVehicleErrorMessage. Like the packet message, it carries
   * no stylesheet, so it renders with the viewer's default fonts.
   */
  private static final String VEHICLE_NOT_AVAILABLE = "<html><body><h3>No vehicles are added!!</h3></body></html>";

  /**
   * Closes any column div opened by the COL_START variants. Each COL_START append in addRows,
   * addRowsWithoutInfo and addLabel is followed by exactly one COL_END, which keeps the div
   * nesting balanced inside every table cell.
   */
  private static final String COL_END = "</div>\n";

  /**
   * Ends a detail row built by addLabel. The clear:both div stops the floated two-col columns from
   * spilling into the following row, and the second closing tag ends the row-odd or row-even div
   * that opened the row.
   */
  private static final String ROW_END = "<div style=\"clear:both\"></div>\n" +
          "</div>\n";

  /**
   * Closes the packet-font div that addLabel opens inside each row. It must come before ROW_END,
   * because the font div is nested inside the row div.
   */
  private static final String PACKET_FONT_END = "</div>\n";

  /**
   * Row tags for the label table. Both row builders open a row before the first cell of each group
   * of four and close it after the fourth cell or after the last item, whichever comes first.
   */
  private static final String TR_START = "<tr>";
  private static final String TR_END = "</tr>\n";
  /**
   * Cell tags; each label, with its number, optional logo, text and image, occupies exactly one
   * cell.
   */
  private static final String TD_START = "<td>";
  private static final String TD_END = "</td>\n";
  /**
   * Table wrapper. The entry method opens it right after the head and closes it before BODY_END,
   * so every row the builders append falls inside it. Under the positive-id heads the table, td
   * and th are 100% wide with no border. Under the -1 and fallback heads they carry a dotted
   * border and a td width of 5.1cm.
   */
  private static final String TABLE_START = "<table>";
  private static final String TABLE_END = "</table>";

  /**
   * Row openers that addLabel alternates, starting with the odd class, so consecutive visible
   * detail rows get row-odd and row-even in turn.
   */
  private static final String EVEN_ROW_START = "<div class=\"row-even\">\n";
  private static final String ODD_ROW_START = "<div class=\"row-odd\">\n";

  /**
   * Wraps the two columns of one detail row. Its class in the head stylesheet sets left-aligned
   * bold text.
   */
  private static final String PACKET_FONT = "<div class=\"packet-font\">\n";

  /**
   * Column openers whose widths come from the head stylesheet. two-col floats at 47%, so a title
   * and its value sit side by side in addLabel rows. pair-one is 100% wide with padding and
   * pair-two is 0% wide, which is the text-only addRows layout. The two -qr variants are both 100%
   * wide, so in the code layout the description and the image stack one above the other.
   */
  private static final String COL_START = "<div class=\"two-col\">";
  private static final String COL_START_PAIR_ONE = "<div class=\"two-col-pair-one\">";
  private static final String COL_START_PAIR_TWO = "<div class=\"two-col-pair-two\">";
  private static final String COL_START_PAIR_ONE_QR = "<div class=\"two-col-pair-one-qr\">";
  private static final String COL_START_PAIR_TWO_QR = "<div class=\"two-col-pair-two-qr\">";

  /**
   * Returns the fixed no-packets page. The builder only copies the constant, so the result equals
   * PACKET_NOT_AVAILABLE and needs no context or settings.
   */
  public static String getNoPacketsErrorMessage() {
    StringBuilder html = new StringBuilder();
    html.append(PACKET_NOT_AVAILABLE);
    return html.toString();
  }

  /**
   * Returns the fixed no-vehicles page, equal to VEHICLE_NOT_AVAILABLE, with no database or
   * preference access.
   */
  public static String getNoVehicleErrorMessage() {
    StringBuilder html = new StringBuilder();
    html.append(VEHICLE_NOT_AVAILABLE);
    return html.toString();
  }

  /**
   * Renders the whole label page. Exactly one source fills the pair list: labelList when
   * isLabelGen is true, otherwise the job's packets when title equals packet ignoring case,
   * otherwise the job's vehicle allocations. packetId selects one packet, or all of the job's
   * loadable packets when it is -1. formatBody's jobId parameter receives packetId, so packetId
   * also picks the head style for vehicle and scanned-label pages. title must be non-null unless
   * isLabelGen is set, because equalsIgnoreCase is called on it.
   */
  public static String getHTMLRepresentationForGenerateAllPacketLabel(Context context,
                                                                      long jobId, long packetId, String title, boolean isLabelGen, ArrayList<Label> labelList) {
    // All settings are read from this private preferences file. The same instance is passed to
    // every helper, so the view methods and the row builders judge the enable_qrcode,
    // enable_barcode, LogoFlag, logo and alignment keys from one source within a call.
    SharedPreferences preferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
    // The buffer starts with the complete head and the opening body tag, so everything appended
    // afterwards lands inside the body. Example: a packetId of -1 with default settings, where QR
    // is on, yields the 9px head with dotted 5.1cm cells. A positive packetId with the same
    // settings yields the 5vw head with borderless full-width cells.
    StringBuffer html = new StringBuffer(formatBody(packetId, preferences));
    html.append(TABLE_START);
    // The data sources are reached through the application object. The context's application must
    // therefore be a SurveyApp, or this cast throws ClassCastException before any row is built.
    SurveyApp application = (SurveyApp) context.getApplicationContext();
    // Holds one pair per label in the order the sources return them. That order becomes the
    // printed numbering, which starts at 1 in both row builders.
    ArrayList<Pair<String, String>> data = new ArrayList<Pair<String, String>>();

    // Scanned-label mode uses only the supplied list and never touches jobId or title for its
    // data. A null labelList adds no pairs, so the page is the head plus an empty table.
    if(isLabelGen){

      if(labelList!=null){
        // One pair per Label in list order. Duplicates are kept, so the same scan id listed twice
        // prints two numbered cells.
        for(Label obj : labelList){
          generalLabelView(context, preferences, data, obj);
        }
      }

    }else if (title.equalsIgnoreCase("packet")) {
      // -1 is the sentinel for every packet of the job. Any other value is looked up as a single
      // packet id.
      if (packetId == -1) {
        // A null or empty result adds no pairs and leaves an empty table. The no-packets page is
        // only produced by getNoPacketsErrorMessage, which the caller must choose itself.
        List<Packet> packetList = application.getMPacketDataSource().getAllPacketForLoading(jobId);
        if (packetList != null && packetList.size() > 0) {
          for (Packet obj : packetList) {
            // jobId is passed so addLabel can load the job's name, addresses, service and
            // transport mode for the detail block. The code payload is built inside the view
            // method from the packet's own job id.
            packetLabelView(context, preferences, data, obj, jobId);
          }
        }
      } else {
        // The packet returned here goes straight into packetLabelView, which calls methods on it.
        // A lookup must therefore find the packet for this path to work.
        Packet obj = application.getMPacketDataSource().getPacket(packetId);
        packetLabelView(context, preferences, data, obj, jobId);
      }
    } else {
      // Any title other than packet, in any letter case, lands here and produces one label per
      // vehicle allocation of the job. An empty or null list adds nothing.
      List<VehicleAllocation> vehicleList = application.getMVehicleAllocationDataSource().getAllVehicleAllocationAccToJobID(jobId);
      if (vehicleList != null && vehicleList.size() > 0) {
        for (VehicleAllocation obj : vehicleList) {
          // Same key and value shape as the packet case. The title part of the key is the
          // allocation's toString text, followed by the marker and the addLabel details, and the
          // value is the code image or null.
          vehicleLabelView(context, preferences, data, obj , jobId);

        }
      }
    }

    // Scanned labels carry no title or detail text, so they get the numbered, image-only layout.
    // Every other page reaches addRows through either branch of the settings test, and addRows
    // then chooses per cell between the code layout and the text-only layout.
    if (isLabelGen)
      addRowsWithoutInfo(html, data, preferences);
    else if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true) || preferences.getBoolean
            ("com.beldator.sa.survey.enable_barcode", false))
      addRows(html, data, preferences);
    else addRows(html, data, preferences);
    // Empties the pair list once all its rows have been written into the buffer.
    data.clear();
    // The closing order mirrors the opening order: the table closes first, then BODY_END closes
    // the body and html elements opened by the head.
    html.append(TABLE_END);
    html.append(BODY_END);
    return html.toString();
  }

  /**
   * Returns the fixed head, stylesheet, gallery script and opening body markup, and only five
   * format values change between cases. The branch depends on the id and the settings. A positive
   * id with QR or barcode on gives 5vw text and 100% cells. A positive id with both codes off but
   * enable_label on gives 6vw. An id of -1 with a code on gives 9px text with dotted 5.1cm-wide
   * cells. Every other case, such as 0, any negative id other than -1, or a positive id with
   * everything off, gives 13px with the same dotted cells.
   */
  private static String formatBody(long jobId, SharedPreferences preferences) {
    // enable_qrcode reads true when the key is unset. On fresh settings any positive id therefore
    // takes this branch, and the enable_label branch is only reachable after both code settings
    // have been stored as false.
    if (jobId > 0 && (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)
            || preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false))) {
      // The five arguments fill, in order: the body font-size, an extra declaration inside the
      // table, td, th rule, that rule's width, and the td height and width. Every literal percent
      // sign in the CSS is written as %% because the whole head passes through String.format,
      // where a lone percent sign would be read as the start of a conversion. Here the extra
      // declaration is empty, so the table draws no border, and the tables and cells are 100%
      // wide.
      return String.format("<!DOCTYPE html>\n" +
              "<html>\n" +
              " <head>\n" +
              "   <style type=\"text/css\" >\n" +
              "   body\n" +
              "   {\n" +
              "     font-family: Verdana;\n" +
              "     font-size: %s;\n" +
              "    font-weight: bold;\n" +
              "   }\n" +
              "   @page {\n" +
              "       size: A4;\n" +
              "   }\n" +
              "   @page {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :left {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :right {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :right {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   .page-break{\n" +
              "       page-break-after: always;\n" +
              "   }\n" +
              "   table{\n" +
              "       border-collapse: collapse;\n" +
              "   }\n" +
              "   table, td, th{\n" +
              "       %s" +
              "       width: %s\n" +
              "   }\n" +
              "   td{\n" +
              "       height: %s;\n" +
              "       width: %s;\n" +
              "   }\n" +
              "   tr{\n" +
              "       page-break-inside:avoid;\n" +
              "       page-break-after:auto;\n" +
              "   }\n" +
              "   .table-header\n" +
              "   {\n" +
              "     width:98%%;\n" +
              "     color:#fff;\n" +
              "     display:block;\n" +
              "   }\n" +
              "    .header{\n" +
              "      width:20%%;\n" +
              "      margin-left: auto;\n" +
              "      margin-right: auto;\n" +
              "    }\n" +
              "    .header > img{\n" +
              "      height: 20px;\n" +
              "      display: block;\n" +
              "    }\n" +
              "   .header-row, .alt-header-row, .veh-pet-header-row\n" +
              "   {\n" +
              "     width: 100%%; /* add extra that you want to for header column */\n" +
              "     display:inline-block;\n" +
              "     height:22px;\n" +
              "     color:#fff;\n" +
              "     background-color:#fca354;\n" +
              "     font-weight:bold;\n" +
              "     margin:5px 0px;\n" +
              "   }\n" +
              "   .alt-header-row\n" +
              "   {\n" +
              "    color:#000;\n" +
              "    font-weight:normal;\n" +
              "    background: -webkit-linear-gradient(#E4F1F8, #D2E7F2); /* For Safari 5.1 to 6.0 */\n" +
              "    background: -o-linear-gradient(#E4F1F8, #D2E7F2); /* For Opera 11.1 to 12.0 */\n" +
              "    background: -moz-linear-gradient(#E4F1F8, #D2E7F2); /* For Firefox 3.6 to 15 */\n" +
              "    background: linear-gradient(#E4F1F8, #D2E7F2); /* Standard syntax (must be last) */\n" +
              "   s}\n" +
              "   .veh-pet-header-row\n" +
              "   {\n" +
              "     width: 100%%; /* add extra that you want to for header column */\n" +
              "     display:inline-block;\n" +
              "     height:22px;\n" +
              "     color:#000000;\n" +
              "     background-color:#fca354;\n" +
              "     font-weight:bold;\n" +
              "     margin:5px 0px;\n" +
              "   }\n" +
              "   .header-col\n" +
              "   {\n" +
              "     float: left;\n" +
              "     position:relative;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .one-col{\n" +
              "     width: 100%%;\n" +
              "   }\n" +
              "   .two-col{\n" +
              "     position:relative;\n" +
              "     float: left;\n" +
              "     width: 47%%;\n" +
              "   }\n" +
              "   .two-col-pair-one{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:5px;\n" +
              "   }\n" +
              "   .two-col-pair-one-qr{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:5px;\n" +
              "   }\n" +
              "   .two-col-pair-two{\n" +
              "     float: left;\n" +
              "     width: 0%%;\n" +
              "   }\n" +
              "   .two-col-pair-two-qr{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "   }\n" +
              "   .dash_col{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:2px;\n" +
              "   }\n" +
              "  .bordered{\n" +
              "    border-bottom: rgb(0, 0, 0);\n" +
              "    border-bottom-style: dotted;\n" +
              "    border-bottom-width: thick;\n" +
              "    font-weight:bold;" +
              "    clear: left;\n" +
              "   }" +
              "  .borderedv{\n" +
              "    margin-left: 50%%;\n" +
              "    border-left: thick solid #ff0000;\n" +
              "    height:100%%;\n" +
              "    weight:4px;" +
              "    }" +
              "  .three-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 32%%;\n" +
              "    padding:2px;\n" +
              "   }\n" +
              "  .four-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 20%%;\n" +
              "    padding:2px;\n" +
              "   }\n" +
              "  .one-col1{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 2%%;\n" +
              "    padding:2px;\n" +
              "  }\n" +
              "  .five-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 15%%;\n" +
              "    padding :2px;\n" +
              "  }\n" +
              "  .item-col-0, .item-col-1, .item-col-2, .item-col-3, .item-col-4, .item-col-6,.item-col-7.item-col-5\n" +
              "  {\n" +
              "    float: left;\n" +
              "    text-align:left;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-0\n" +
              "  {\n" +
              "    clear:left;\n" +
              "    width: 7%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-1\n" +
              "  {\n" +
              "    width: 30%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-2\n" +
              "  {\n" +
              "    width: 10%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-3\n" +
              "  {\n" +
              "    width: 15%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-4\n" +
              "  {\n" +
              "    width:50px;\n" +
              "  }\n" +
              "  .item-col-5\n" +
              "  {\n" +
              "    width:40px;\n" +
              "  }\n" +
              "  .item-col-6\n" +
              "  {\n" +
              "    width:80px;\n" +
              "  }\n" +
              "  .item-col-7\n" +
              "  {\n" +
              "    width:20%%;\n" +
              "  }\n" +
              "  .item-image\n" +
              "  {\n" +
              "    width:auto;\n" +
              "    height:22px;\n" +
              "  }\n" +
              "  .item-summary{\n" +
              "    background-color: black;\n" +
              "    color: white;\n" +
              "    padding: 5px;\n" +
              "    font-size: 11px;\n" +
              "    font-weight: bold;\n" +
              "  }" +
              "  .packet-font{\n" +
              "    text-align:left;\n" +
              "    font-weight: bold;\n" +
              "  }" +
              "  .item-detail\n" +
              "  {\n" +
              "    width: 100%%; /* add extra that you want to for header column */\n" +
              "    min-height:40px;\n" +
              "    display:block;\n" +
              "    color:#000;\n" +
              "    background-color:#ccc;\n" +
              "    font-size: 11px;\n" +
              "  }" +
              ".first{\n" +
              "    border-left: red;\n" +
              "    border-left-style: dotted;\n" +
              "    border-left-width: thin;\n" +
              "  }" +
              ".middleBorder:after {\n" +
              "    content:\"\";\n" +
              "    position: absolute;\n" +
              "    z-index: -1;\n" +
              "    height:100%%;\n" +
              "    top: 0px;\n" +
              "    bottom: 0px;\n" +
              "    left: 46%%;\n" +
              "    border-left: 4px dotted #000000;\n" +
              "    }" +
              "    .item-total\n" +
              "  {\n" +
              "    width: 100%%; /* add extra that you want to for header column */\n" +
              "    min-height:22px;\n" +
              "    display:block;\n" +
              "    color:#fff;\n" +
              "    background-color:#000;\n" +
              "    font-size: 100%%;\n" +
              "    font-weight:bold;\n" +
              "    margin:5px 0px;\n" +
              "  }\n" +
              "     .table\n" +
              "   {\n" +
              "     width: 100%%;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .row, .row-odd, .row-even, .row-default\n" +
              "   {\n" +
              "     width: 100%%;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .row-odd{\n" +
              "    /* background-color:#F1F0E6*/;\n" +
              "   }\n" +
              "   .row-even{\n" +
              "    /* background-color:#FFF7EF*/;\n" +
              "   }\n" +
              "   .row-default{\n" +
              "     background-color:#ffffff;\n" +
              "   }\n" +
              "\n" +
              "  .gallery{\n" +
              "    background-color: rgba(0,0,0,0.8);\n" +
              "    position: fixed;\n" +
              "    top: 0; right: 0; bottom: 0; left: 0;\n" +
              "    z-index: 10;\n" +
              "    max-height:100%%;\n" +
              "    max-width:100%%;\n" +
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
              "    height: 100%%;\n" +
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
              "    width: 99%%;\n" +
              "    max-height:100%%\n" +
              "     margin-left: auto;\n" +
              "     margin-right: auto;\n" +
              "  }\n" +
              "  .preview{\n" +
              "    width: 70%%;\n" +
              "    padding: 0;\n" +
              "    margin-left: auto;\n" +
              "    margin-right:auto;\n" +
              "    background-color: #000;\n" +
              "    -moz-box-sizing: border-box;\n" +
              "    box-sizing: border-box;\n" +
              "    position: relative;\n" +
              "    height: 0;\n" +
              "    padding-top: 56.25%%;\n" +
              "  }\n" +
              "  .preview img {\n" +
              "    position: absolute;\n" +
              "    left: 0;\n" +
              "    right: 0;\n" +
              "    top: 0;\n" +
              "    bottom: 0;\n" +
              "    display: block;\n" +
              "    max-width: 100%%;\n" +
              "    max-height: 100%%;\n" +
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
              "\n" +
              "  }\n" +
              "  @media(orientation:landscape){\n" +
              "    .container{\n" +
              "      width:90%%;\n" +
              "    }\n" +
              "    .thumbnails{\n" +
              "      position: fixed;\n" +
              "      top: 0;\n" +
              "      right:0;\n" +
              "      height: 100%%;\n" +
              "    }\n" +
              "\n" +
              "    .thumbnails img{\n" +
              "      clear: both;\n" +
              "      float: left;\n" +
              "    }\n" +
              "    .thumbnails:before {\n" +
              "      content: '';\n" +
              "      display: inline-block;\n" +
              "      height: 100%%;\n" +
              "      vertical-align: middle;\n" +
              "      margin-right: -0.25em;\n" +
              "    }\n" +
              "    .centered {\n" +
              "      display: inline-block;\n" +
              "      vertical-align: middle;\n" +
              "      text-align:left;\n" +
              "    }\n" +
              "  }\n" +
              "\n" +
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
              "   </style>\n" +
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
              " </head>\n" +
              " <body>\n" +
              "\n" +
              "\n" +
              "<div class=\"gallery\" id=\"gallery\" align=\"center\" onclick=\"this.style.display='none';\" style=\"display:none;\" >\n" +
              "  <div class=\"container\">\n" +
              "    <div class=\"preview\" align=\"center\">\n" +
              "      <img id=\"preview\" name=\"preview\" src=\"img//2LHyDW\" alt=\"No Image Loaded\">\n" +
              "    </div>\n" +
              "    <div class=\"thumbnails\" >\n" +
              "      <div class=\"centered\" id=\"thumbnails\">\n" +
              "      </div>\n" +
              "    </div>\n" +
              "  </div>\n" +
              "</div>\n" +
              "\n" +
              "",
              "5vw",
              "",
              "100%",
              "100%",
              "100%");
    } else if (jobId > 0 && preferences.getBoolean("com.beldator.sa.survey.enable_label", false)) {
      // Same head as the first branch except for a 6vw body font size. Cells stay 100% wide with
      // no border. The embedded script works the same as in every branch: popup(images) empties
      // the thumbnails div, adds one clickable image per entry, shows the first entry in the
      // preview and reveals the gallery overlay. A thumbnail click swaps the preview and stops the
      // event from bubbling, so the overlay's own click handler, which hides it, does not fire.
      return String.format("<!DOCTYPE html>\n" +
              "<html>\n" +
              " <head>\n" +
              "   <style type=\"text/css\" >\n" +
              "   body\n" +
              "   {\n" +
              "     font-family: Verdana;\n" +
              "     font-size: %s;\n" +
              "    font-weight: bold;\n" +
              "   }\n" +
              "   @page {\n" +
              "       size: A4;\n" +
              "   }\n" +
              "   @page {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :left {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :right {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :right {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   .page-break{\n" +
              "       page-break-after: always;\n" +
              "   }\n" +
              "   table{\n" +
              "       border-collapse: collapse;\n" +
              "   }\n" +
              "   table, td, th{\n" +
              "       %s" +
              "       width: %s\n" +
              "   }\n" +
              "   td{\n" +
              "       height: %s;\n" +
              "       width: %s;\n" +
              "   }\n" +
              "   tr{\n" +
              "       page-break-inside:avoid;\n" +
              "       page-break-after:auto;\n" +
              "   }\n" +
              "   .table-header\n" +
              "   {\n" +
              "     width:98%%;\n" +
              "     color:#fff;\n" +
              "     display:block;\n" +
              "   }\n" +
              "    .header{\n" +
              "      width:20%%;\n" +
              "      margin-left: auto;\n" +
              "      margin-right: auto;\n" +
              "    }\n" +
              "    .header > img{\n" +
              "      height: 20px;\n" +
              "      display: block;\n" +
              "    }\n" +
              "   .header-row, .alt-header-row, .veh-pet-header-row\n" +
              "   {\n" +
              "     width: 100%%; /* add extra that you want to for header column */\n" +
              "     display:inline-block;\n" +
              "     height:22px;\n" +
              "     color:#fff;\n" +
              "     background-color:#fca354;\n" +
              "     font-weight:bold;\n" +
              "     margin:5px 0px;\n" +
              "   }\n" +
              "   .alt-header-row\n" +
              "   {\n" +
              "    color:#000;\n" +
              "    font-weight:normal;\n" +
              "    background: -webkit-linear-gradient(#E4F1F8, #D2E7F2); /* For Safari 5.1 to 6.0 */\n" +
              "    background: -o-linear-gradient(#E4F1F8, #D2E7F2); /* For Opera 11.1 to 12.0 */\n" +
              "    background: -moz-linear-gradient(#E4F1F8, #D2E7F2); /* For Firefox 3.6 to 15 */\n" +
              "    background: linear-gradient(#E4F1F8, #D2E7F2); /* Standard syntax (must be last) */\n" +
              "   s}\n" +
              "   .veh-pet-header-row\n" +
              "   {\n" +
              "     width: 100%%; /* add extra that you want to for header column */\n" +
              "     display:inline-block;\n" +
              "     height:22px;\n" +
              "     color:#000000;\n" +
              "     background-color:#fca354;\n" +
              "     font-weight:bold;\n" +
              "     margin:5px 0px;\n" +
              "   }\n" +
              "   .header-col\n" +
              "   {\n" +
              "     float: left;\n" +
              "     position:relative;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .one-col{\n" +
              "     width: 100%%;\n" +
              "   }\n" +
              "   .two-col{\n" +
              "     position:relative;\n" +
              "     float: left;\n" +
              "     width: 47%%;\n" +
              "   }\n" +
              "   .two-col-pair-one{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:5px;\n" +
              "   }\n" +
              "   .two-col-pair-one-qr{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:5px;\n" +
              "   }\n" +
              "   .two-col-pair-two{\n" +
              "     float: left;\n" +
              "     width: 0%%;\n" +
              "   }\n" +
              "   .two-col-pair-two-qr{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "   }\n" +
              "   .dash_col{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:2px;\n" +
              "   }\n" +
              "  .bordered{\n" +
              "    border-bottom: rgb(0, 0, 0);\n" +
              "    border-bottom-style: dotted;\n" +
              "    border-bottom-width: thick;\n" +
              "    font-weight:bold;" +
              "    clear: left;\n" +
              "   }" +
              "  .borderedv{\n" +
              "    margin-left: 50%%;\n" +
              "    border-left: thick solid #ff0000;\n" +
              "    height:100%%;\n" +
              "    weight:4px;" +
              "    }" +
              "  .three-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 32%%;\n" +
              "    padding:2px;\n" +
              "   }\n" +
              "  .four-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 20%%;\n" +
              "    padding:2px;\n" +
              "   }\n" +
              "  .one-col1{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 2%%;\n" +
              "    padding:2px;\n" +
              "  }\n" +
              "  .five-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 15%%;\n" +
              "    padding :2px;\n" +
              "  }\n" +
              "  .item-col-0, .item-col-1, .item-col-2, .item-col-3, .item-col-4, .item-col-6,.item-col-7.item-col-5\n" +
              "  {\n" +
              "    float: left;\n" +
              "    text-align:left;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-0\n" +
              "  {\n" +
              "    clear:left;\n" +
              "    width: 7%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-1\n" +
              "  {\n" +
              "    width: 30%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-2\n" +
              "  {\n" +
              "    width: 10%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-3\n" +
              "  {\n" +
              "    width: 15%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-4\n" +
              "  {\n" +
              "    width:50px;\n" +
              "  }\n" +
              "  .item-col-5\n" +
              "  {\n" +
              "    width:40px;\n" +
              "  }\n" +
              "  .item-col-6\n" +
              "  {\n" +
              "    width:80px;\n" +
              "  }\n" +
              "  .item-col-7\n" +
              "  {\n" +
              "    width:20%%;\n" +
              "  }\n" +
              "  .item-image\n" +
              "  {\n" +
              "    width:auto;\n" +
              "    height:22px;\n" +
              "  }\n" +
              "  .item-summary{\n" +
              "    background-color: black;\n" +
              "    color: white;\n" +
              "    padding: 5px;\n" +
              "    font-size: 11px;\n" +
              "    font-weight: bold;\n" +
              "  }" +
              "  .packet-font{\n" +
              "    text-align:left;\n" +
              "    font-weight: bold;\n" +
              "  }" +
              "  .item-detail\n" +
              "  {\n" +
              "    width: 100%%; /* add extra that you want to for header column */\n" +
              "    min-height:40px;\n" +
              "    display:block;\n" +
              "    color:#000;\n" +
              "    background-color:#ccc;\n" +
              "    font-size: 11px;\n" +
              "  }" +
              ".first{\n" +
              "    border-left: red;\n" +
              "    border-left-style: dotted;\n" +
              "    border-left-width: thin;\n" +
              "  }" +
              ".middleBorder:after {\n" +
              "    content:\"\";\n" +
              "    position: absolute;\n" +
              "    z-index: -1;\n" +
              "    height:100%%;\n" +
              "    top: 0px;\n" +
              "    bottom: 0px;\n" +
              "    left: 46%%;\n" +
              "    border-left: 4px dotted #000000;\n" +
              "    }" +
              "    .item-total\n" +
              "  {\n" +
              "    width: 100%%; /* add extra that you want to for header column */\n" +
              "    min-height:22px;\n" +
              "    display:block;\n" +
              "    color:#fff;\n" +
              "    background-color:#000;\n" +
              "    font-size: 100%%;\n" +
              "    font-weight:bold;\n" +
              "    margin:5px 0px;\n" +
              "  }\n" +
              "     .table\n" +
              "   {\n" +
              "     width: 100%%;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .row, .row-odd, .row-even, .row-default\n" +
              "   {\n" +
              "     width: 100%%;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .row-odd{\n" +
              "    /* background-color:#F1F0E6*/;\n" +
              "   }\n" +
              "   .row-even{\n" +
              "    /* background-color:#FFF7EF*/;\n" +
              "   }\n" +
              "   .row-default{\n" +
              "     background-color:#ffffff;\n" +
              "   }\n" +
              "\n" +
              "  .gallery{\n" +
              "    background-color: rgba(0,0,0,0.8);\n" +
              "    position: fixed;\n" +
              "    top: 0; right: 0; bottom: 0; left: 0;\n" +
              "    z-index: 10;\n" +
              "    max-height:100%%;\n" +
              "    max-width:100%%;\n" +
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
              "    height: 100%%;\n" +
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
              "    width: 99%%;\n" +
              "    max-height:100%%\n" +
              "     margin-left: auto;\n" +
              "     margin-right: auto;\n" +
              "  }\n" +
              "  .preview{\n" +
              "    width: 70%%;\n" +
              "    padding: 0;\n" +
              "    margin-left: auto;\n" +
              "    margin-right:auto;\n" +
              "    background-color: #000;\n" +
              "    -moz-box-sizing: border-box;\n" +
              "    box-sizing: border-box;\n" +
              "    position: relative;\n" +
              "    height: 0;\n" +
              "    padding-top: 56.25%%;\n" +
              "  }\n" +
              "  .preview img {\n" +
              "    position: absolute;\n" +
              "    left: 0;\n" +
              "    right: 0;\n" +
              "    top: 0;\n" +
              "    bottom: 0;\n" +
              "    display: block;\n" +
              "    max-width: 100%%;\n" +
              "    max-height: 100%%;\n" +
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
              "\n" +
              "  }\n" +
              "  @media(orientation:landscape){\n" +
              "    .container{\n" +
              "      width:90%%;\n" +
              "    }\n" +
              "    .thumbnails{\n" +
              "      position: fixed;\n" +
              "      top: 0;\n" +
              "      right:0;\n" +
              "      height: 100%%;\n" +
              "    }\n" +
              "\n" +
              "    .thumbnails img{\n" +
              "      clear: both;\n" +
              "      float: left;\n" +
              "    }\n" +
              "    .thumbnails:before {\n" +
              "      content: '';\n" +
              "      display: inline-block;\n" +
              "      height: 100%%;\n" +
              "      vertical-align: middle;\n" +
              "      margin-right: -0.25em;\n" +
              "    }\n" +
              "    .centered {\n" +
              "      display: inline-block;\n" +
              "      vertical-align: middle;\n" +
              "      text-align:left;\n" +
              "    }\n" +
              "  }\n" +
              "\n" +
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
              "   </style>\n" +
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
              " </head>\n" +
              " <body>\n" +
              "\n" +
              "\n" +
              "<div class=\"gallery\" id=\"gallery\" align=\"center\" onclick=\"this.style.display='none';\" style=\"display:none;\" >\n" +
              "  <div class=\"container\">\n" +
              "    <div class=\"preview\" align=\"center\">\n" +
              "      <img id=\"preview\" name=\"preview\" src=\"img//2LHyDW\" alt=\"No Image Loaded\">\n" +
              "    </div>\n" +
              "    <div class=\"thumbnails\" >\n" +
              "      <div class=\"centered\" id=\"thumbnails\">\n" +
              "      </div>\n" +
              "    </div>\n" +
              "  </div>\n" +
              "</div>\n" +
              "\n" +
              "",
              "6vw",
              "",
              "100%",
              "100%",
              "100%");
    }
    else if (jobId == -1 && (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)
            || preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false))) {
      // Head for the all-packets id of -1 when a code setting is on. It uses 9px body text and a
      // 3px dotted black border on table, td and th, and auto values for the rule's width and for
      // the td height. The td width is 5.1cm. Because the same stylesheet sets border-collapse,
      // neighbouring cells share a single dotted border between labels.
      return String.format("<!DOCTYPE html>\n" +
              "<html>\n" +
              " <head>\n" +
              "   <style type=\"text/css\" >\n" +
              "   body\n" +
              "   {\n" +
              "     font-family: Verdana;\n" +
              "     font-size: %s;\n" +
              "    font-weight: bold;\n" +
              "   }\n" +
              "   @page {\n" +
              "       size: A4;\n" +
              "   }\n" +
              "   @page {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :left {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :right {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   @page :right {\n" +
              "    margin: 0px;\n" +
              "   }\n" +
              "   .page-break{\n" +
              "       page-break-after: always;\n" +
              "   }\n" +
              "   table{\n" +
              "       border-collapse: collapse;\n" +
              "   }\n" +
              "   table, td, th{\n" +
              "       %s" +
              "       width: %s\n" +
              "   }\n" +
              "   td{\n" +
              "       height: %s;\n" +
              "       width: %s;\n" +
              "   }\n" +
              "   tr{\n" +
              "       page-break-inside:avoid;\n" +
              "       page-break-after:auto;\n" +
              "   }\n" +
              "   .table-header\n" +
              "   {\n" +
              "     width:98%%;\n" +
              "     color:#fff;\n" +
              "     display:block;\n" +
              "   }\n" +
              "    .header{\n" +
              "      width:20%%;\n" +
              "      margin-left: auto;\n" +
              "      margin-right: auto;\n" +
              "    }\n" +
              "    .header > img{\n" +
              "      height: 20px;\n" +
              "      display: block;\n" +
              "    }\n" +
              "   .header-row, .alt-header-row, .veh-pet-header-row\n" +
              "   {\n" +
              "     width: 100%%; /* add extra that you want to for header column */\n" +
              "     display:inline-block;\n" +
              "     height:22px;\n" +
              "     color:#fff;\n" +
              "     background-color:#fca354;\n" +
              "     font-weight:bold;\n" +
              "     margin:5px 0px;\n" +
              "   }\n" +
              "   .alt-header-row\n" +
              "   {\n" +
              "    color:#000;\n" +
              "    font-weight:normal;\n" +
              "    background: -webkit-linear-gradient(#E4F1F8, #D2E7F2); /* For Safari 5.1 to 6.0 */\n" +
              "    background: -o-linear-gradient(#E4F1F8, #D2E7F2); /* For Opera 11.1 to 12.0 */\n" +
              "    background: -moz-linear-gradient(#E4F1F8, #D2E7F2); /* For Firefox 3.6 to 15 */\n" +
              "    background: linear-gradient(#E4F1F8, #D2E7F2); /* Standard syntax (must be last) */\n" +
              "   s}\n" +
              "   .veh-pet-header-row\n" +
              "   {\n" +
              "     width: 100%%; /* add extra that you want to for header column */\n" +
              "     display:inline-block;\n" +
              "     height:22px;\n" +
              "     color:#000000;\n" +
              "     background-color:#fca354;\n" +
              "     font-weight:bold;\n" +
              "     margin:5px 0px;\n" +
              "   }\n" +
              "   .header-col\n" +
              "   {\n" +
              "     float: left;\n" +
              "     position:relative;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .one-col{\n" +
              "     width: 100%%;\n" +
              "   }\n" +
              "   .two-col{\n" +
              "     position:relative;\n" +
              "     float: left;\n" +
              "     width: 47%%;\n" +
              "   }\n" +
              "   .two-col-pair-one{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:5px;\n" +
              "   }\n" +
              "   .two-col-pair-one-qr{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:5px;\n" +
              "   }\n" +
              "   .two-col-pair-two{\n" +
              "     float: left;\n" +
              "     width: 0%%;\n" +
              "   }\n" +
              "   .two-col-pair-two-qr{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "   }\n" +
              "   .dash_col{\n" +
              "     float: left;\n" +
              "     width: 100%%;\n" +
              "     padding:2px;\n" +
              "   }\n" +
              "  .bordered{\n" +
              "    border-bottom: rgb(0, 0, 0);\n" +
              "    border-bottom-style: dotted;\n" +
              "    border-bottom-width: thick;\n" +
              "    font-weight:bold;" +
              "    clear: left;\n" +
              "   }" +
              "  .borderedv{\n" +
              "    margin-left: 50%%;\n" +
              "    border-left: thick solid #ff0000;\n" +
              "    height:100%%;\n" +
              "    weight:4px;" +
              "    }" +
              "  .three-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 32%%;\n" +
              "    padding:2px;\n" +
              "   }\n" +
              "  .four-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 20%%;\n" +
              "    padding:2px;\n" +
              "   }\n" +
              "  .one-col1{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 2%%;\n" +
              "    padding:2px;\n" +
              "  }\n" +
              "  .five-col{\n" +
              "    position:relative;\n" +
              "    float: left;\n" +
              "    width: 15%%;\n" +
              "    padding :2px;\n" +
              "  }\n" +
              "  .item-col-0, .item-col-1, .item-col-2, .item-col-3, .item-col-4, .item-col-6,.item-col-7.item-col-5\n" +
              "  {\n" +
              "    float: left;\n" +
              "    text-align:left;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-0\n" +
              "  {\n" +
              "    clear:left;\n" +
              "    width: 7%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-1\n" +
              "  {\n" +
              "    width: 30%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-2\n" +
              "  {\n" +
              "    width: 10%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-3\n" +
              "  {\n" +
              "    width: 15%%;\n" +
              "  }\n" +
              "\n" +
              "  .item-col-4\n" +
              "  {\n" +
              "    width:50px;\n" +
              "  }\n" +
              "  .item-col-5\n" +
              "  {\n" +
              "    width:40px;\n" +
              "  }\n" +
              "  .item-col-6\n" +
              "  {\n" +
              "    width:80px;\n" +
              "  }\n" +
              "  .item-col-7\n" +
              "  {\n" +
              "    width:20%%;\n" +
              "  }\n" +
              "  .item-image\n" +
              "  {\n" +
              "    width:auto;\n" +
              "    height:22px;\n" +
              "  }\n" +
              "  .item-summary{\n" +
              "    background-color: black;\n" +
              "    color: white;\n" +
              "    padding: 5px;\n" +
              "    font-size: 11px;\n" +
              "    font-weight: bold;\n" +
              "  }" +
              "  .packet-font{\n" +
              "    text-align:left;\n" +
              "    font-weight: bold;\n" +
              "  }" +
              "  .item-detail\n" +
              "  {\n" +
              "    width: 100%%; /* add extra that you want to for header column */\n" +
              "    min-height:40px;\n" +
              "    display:block;\n" +
              "    color:#000;\n" +
              "    background-color:#ccc;\n" +
              "    font-size: 11px;\n" +
              "  }" +
              ".first{\n" +
              "    border-left: red;\n" +
              "    border-left-style: dotted;\n" +
              "    border-left-width: thin;\n" +
              "  }" +
              ".middleBorder:after {\n" +
              "    content:\"\";\n" +
              "    position: absolute;\n" +
              "    z-index: -1;\n" +
              "    height:100%%;\n" +
              "    top: 0px;\n" +
              "    bottom: 0px;\n" +
              "    left: 46%%;\n" +
              "    border-left: 4px dotted #000000;\n" +
              "    }" +
              "    .item-total\n" +
              "  {\n" +
              "    width: 100%%; /* add extra that you want to for header column */\n" +
              "    min-height:22px;\n" +
              "    display:block;\n" +
              "    color:#fff;\n" +
              "    background-color:#000;\n" +
              "    font-size: 100%%;\n" +
              "    font-weight:bold;\n" +
              "    margin:5px 0px;\n" +
              "  }\n" +
              "     .table\n" +
              "   {\n" +
              "     width: 100%%;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .row, .row-odd, .row-even, .row-default\n" +
              "   {\n" +
              "     width: 100%%;\n" +
              "     display:block;\n" +
              "   }\n" +
              "   .row-odd{\n" +
              "    /* background-color:#F1F0E6*/;\n" +
              "   }\n" +
              "   .row-even{\n" +
              "    /* background-color:#FFF7EF*/;\n" +
              "   }\n" +
              "   .row-default{\n" +
              "     background-color:#ffffff;\n" +
              "   }\n" +
              "\n" +
              "  .gallery{\n" +
              "    background-color: rgba(0,0,0,0.8);\n" +
              "    position: fixed;\n" +
              "    top: 0; right: 0; bottom: 0; left: 0;\n" +
              "    z-index: 10;\n" +
              "    max-height:100%%;\n" +
              "    max-width:100%%;\n" +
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
              "    height: 100%%;\n" +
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
              "    width: 99%%;\n" +
              "    max-height:100%%\n" +
              "     margin-left: auto;\n" +
              "     margin-right: auto;\n" +
              "  }\n" +
              "  .preview{\n" +
              "    width: 70%%;\n" +
              "    padding: 0;\n" +
              "    margin-left: auto;\n" +
              "    margin-right:auto;\n" +
              "    background-color: #000;\n" +
              "    -moz-box-sizing: border-box;\n" +
              "    box-sizing: border-box;\n" +
              "    position: relative;\n" +
              "    height: 0;\n" +
              "    padding-top: 56.25%%;\n" +
              "  }\n" +
              "  .preview img {\n" +
              "    position: absolute;\n" +
              "    left: 0;\n" +
              "    right: 0;\n" +
              "    top: 0;\n" +
              "    bottom: 0;\n" +
              "    display: block;\n" +
              "    max-width: 100%%;\n" +
              "    max-height: 100%%;\n" +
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
              "\n" +
              "  }\n" +
              "  @media(orientation:landscape){\n" +
              "    .container{\n" +
              "      width:90%%;\n" +
              "    }\n" +
              "    .thumbnails{\n" +
              "      position: fixed;\n" +
              "      top: 0;\n" +
              "      right:0;\n" +
              "      height: 100%%;\n" +
              "    }\n" +
              "\n" +
              "    .thumbnails img{\n" +
              "      clear: both;\n" +
              "      float: left;\n" +
              "    }\n" +
              "    .thumbnails:before {\n" +
              "      content: '';\n" +
              "      display: inline-block;\n" +
              "      height: 100%%;\n" +
              "      vertical-align: middle;\n" +
              "      margin-right: -0.25em;\n" +
              "    }\n" +
              "    .centered {\n" +
              "      display: inline-block;\n" +
              "      vertical-align: middle;\n" +
              "      text-align:left;\n" +
              "    }\n" +
              "  }\n" +
              "\n" +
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
              "   </style>\n" +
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
              " </head>\n" +
              " <body>\n" +
              "\n" +
              "\n" +
              "<div class=\"gallery\" id=\"gallery\" align=\"center\" onclick=\"this.style.display='none';\" style=\"display:none;\" >\n" +
              "  <div class=\"container\">\n" +
              "    <div class=\"preview\" align=\"center\">\n" +
              "      <img id=\"preview\" name=\"preview\" src=\"img//2LHyDW\" alt=\"No Image Loaded\">\n" +
              "    </div>\n" +
              "    <div class=\"thumbnails\" >\n" +
              "      <div class=\"centered\" id=\"thumbnails\">\n" +
              "      </div>\n" +
              "    </div>\n" +
              "  </div>\n" +
              "</div>\n" +
              "\n" +
              "",
              "9px",
              "border: 3px dotted black;\n",
              "auto",
              "auto",
              "5.1cm");
    }
    // Fallback head for every case the earlier branches do not match. For example, a single
    // positive packet id with QR, barcode and enable_label all off ends up here, as does -1 with
    // both codes off. The markup matches the -1 layout, with dotted borders, auto sizes and 5.1cm
    // cells, but uses larger 13px body text.
    return String.format("<!DOCTYPE html>\n" +
            "<html>\n" +
            " <head>\n" +
            "   <style type=\"text/css\" >\n" +
            "   body\n" +
            "   {\n" +
            "     font-family: Verdana;\n" +
            "     font-size: %s;\n" +
            "    font-weight: bold;\n" +
            "   }\n" +
            "   @page {\n" +
            "       size: A4;\n" +
            "   }\n" +
            "   @page {\n" +
            "    margin: 0px;\n" +
            "   }\n" +
            "   @page :left {\n" +
            "    margin: 0px;\n" +
            "   }\n" +
            "   @page :right {\n" +
            "    margin: 0px;\n" +
            "   }\n" +
            "   @page :right {\n" +
            "    margin: 0px;\n" +
            "   }\n" +
            "   .page-break{\n" +
            "       page-break-after: always;\n" +
            "   }\n" +
            "   table{\n" +
            "       border-collapse: collapse;\n" +
            "   }\n" +
            "   table, td, th{\n" +
            "       %s" +
            "       width: %s\n" +
            "   }\n" +
            "   td{\n" +
            "       height: %s;\n" +
            "       width: %s;\n" +
            "   }\n" +
            "   tr{\n" +
            "       page-break-inside:avoid;\n" +
            "       page-break-after:auto;\n" +
            "   }\n" +
            "   .table-header\n" +
            "   {\n" +
            "     width:98%%;\n" +
            "     color:#fff;\n" +
            "     display:block;\n" +
            "   }\n" +
            "    .header{\n" +
            "      width:20%%;\n" +
            "      margin-left: auto;\n" +
            "      margin-right: auto;\n" +
            "    }\n" +
            "    .header > img{\n" +
            "      height: 20px;\n" +
            "      display: block;\n" +
            "    }\n" +
            "   .header-row, .alt-header-row, .veh-pet-header-row\n" +
            "   {\n" +
            "     width: 100%%; /* add extra that you want to for header column */\n" +
            "     display:inline-block;\n" +
            "     height:22px;\n" +
            "     color:#fff;\n" +
            "     background-color:#fca354;\n" +
            "     font-weight:bold;\n" +
            "     margin:5px 0px;\n" +
            "   }\n" +
            "   .alt-header-row\n" +
            "   {\n" +
            "    color:#000;\n" +
            "    font-weight:normal;\n" +
            "    background: -webkit-linear-gradient(#E4F1F8, #D2E7F2); /* For Safari 5.1 to 6.0 */\n" +
            "    background: -o-linear-gradient(#E4F1F8, #D2E7F2); /* For Opera 11.1 to 12.0 */\n" +
            "    background: -moz-linear-gradient(#E4F1F8, #D2E7F2); /* For Firefox 3.6 to 15 */\n" +
            "    background: linear-gradient(#E4F1F8, #D2E7F2); /* Standard syntax (must be last) */\n" +
            "   s}\n" +
            "   .veh-pet-header-row\n" +
            "   {\n" +
            "     width: 100%%; /* add extra that you want to for header column */\n" +
            "     display:inline-block;\n" +
            "     height:22px;\n" +
            "     color:#000000;\n" +
            "     background-color:#fca354;\n" +
            "     font-weight:bold;\n" +
            "     margin:5px 0px;\n" +
            "   }\n" +
            "   .header-col\n" +
            "   {\n" +
            "     float: left;\n" +
            "     position:relative;\n" +
            "     display:block;\n" +
            "   }\n" +
            "   .one-col{\n" +
            "     width: 100%%;\n" +
            "   }\n" +
            "   .two-col{\n" +
            "     position:relative;\n" +
            "     float: left;\n" +
            "     width: 47%%;\n" +
            "   }\n" +
            "   .two-col-pair-one{\n" +
            "     float: left;\n" +
            "     width: 100%%;\n" +
            "     padding:5px;\n" +
            "   }\n" +
            "   .two-col-pair-one-qr{\n" +
            "     float: left;\n" +
            "     width: 100%%;\n" +
            "     padding:5px;\n" +
            "   }\n" +
            "   .two-col-pair-two{\n" +
            "     float: left;\n" +
            "     width: 0%%;\n" +
            "   }\n" +
            "   .two-col-pair-two-qr{\n" +
            "     float: left;\n" +
            "     width: 100%%;\n" +
            "   }\n" +
            "   .dash_col{\n" +
            "     float: left;\n" +
            "     width: 100%%;\n" +
            "     padding:2px;\n" +
            "   }\n" +
            "  .bordered{\n" +
            "    border-bottom: rgb(0, 0, 0);\n" +
            "    border-bottom-style: dotted;\n" +
            "    border-bottom-width: thick;\n" +
            "    font-weight:bold;" +
            "    clear: left;\n" +
            "   }" +
            "  .borderedv{\n" +
            "    margin-left: 50%%;\n" +
            "    border-left: thick solid #ff0000;\n" +
            "    height:100%%;\n" +
            "    weight:4px;" +
            "    }" +
            "  .three-col{\n" +
            "    position:relative;\n" +
            "    float: left;\n" +
            "    width: 32%%;\n" +
            "    padding:2px;\n" +
            "   }\n" +
            "  .four-col{\n" +
            "    position:relative;\n" +
            "    float: left;\n" +
            "    width: 20%%;\n" +
            "    padding:2px;\n" +
            "   }\n" +
            "  .one-col1{\n" +
            "    position:relative;\n" +
            "    float: left;\n" +
            "    width: 2%%;\n" +
            "    padding:2px;\n" +
            "  }\n" +
            "  .five-col{\n" +
            "    position:relative;\n" +
            "    float: left;\n" +
            "    width: 15%%;\n" +
            "    padding :2px;\n" +
            "  }\n" +
            "  .item-col-0, .item-col-1, .item-col-2, .item-col-3, .item-col-4, .item-col-6,.item-col-7.item-col-5\n" +
            "  {\n" +
            "    float: left;\n" +
            "    text-align:left;\n" +
            "  }\n" +
            "\n" +
            "  .item-col-0\n" +
            "  {\n" +
            "    clear:left;\n" +
            "    width: 7%%;\n" +
            "  }\n" +
            "\n" +
            "  .item-col-1\n" +
            "  {\n" +
            "    width: 30%%;\n" +
            "  }\n" +
            "\n" +
            "  .item-col-2\n" +
            "  {\n" +
            "    width: 10%%;\n" +
            "  }\n" +
            "\n" +
            "  .item-col-3\n" +
            "  {\n" +
            "    width: 15%%;\n" +
            "  }\n" +
            "\n" +
            "  .item-col-4\n" +
            "  {\n" +
            "    width:50px;\n" +
            "  }\n" +
            "  .item-col-5\n" +
            "  {\n" +
            "    width:40px;\n" +
            "  }\n" +
            "  .item-col-6\n" +
            "  {\n" +
            "    width:80px;\n" +
            "  }\n" +
            "  .item-col-7\n" +
            "  {\n" +
            "    width:20%%;\n" +
            "  }\n" +
            "  .item-image\n" +
            "  {\n" +
            "    width:auto;\n" +
            "    height:22px;\n" +
            "  }\n" +
            "  .item-summary{\n" +
            "    background-color: black;\n" +
            "    color: white;\n" +
            "    padding: 5px;\n" +
            "    font-size: 11px;\n" +
            "    font-weight: bold;\n" +
            "  }" +
            "  .packet-font{\n" +
            "    text-align:left;\n" +
            "    font-weight: bold;\n" +
            "  }" +
            "  .item-detail\n" +
            "  {\n" +
            "    width: 100%%; /* add extra that you want to for header column */\n" +
            "    min-height:40px;\n" +
            "    display:block;\n" +
            "    color:#000;\n" +
            "    background-color:#ccc;\n" +
            "    font-size: 11px;\n" +
            "  }" +
            ".first{\n" +
            "    border-left: red;\n" +
            "    border-left-style: dotted;\n" +
            "    border-left-width: thin;\n" +
            "  }" +
            ".middleBorder:after {\n" +
            "    content:\"\";\n" +
            "    position: absolute;\n" +
            "    z-index: -1;\n" +
            "    height:100%%;\n" +
            "    top: 0px;\n" +
            "    bottom: 0px;\n" +
            "    left: 46%%;\n" +
            "    border-left: 4px dotted #000000;\n" +
            "    }" +
            "    .item-total\n" +
            "  {\n" +
            "    width: 100%%; /* add extra that you want to for header column */\n" +
            "    min-height:22px;\n" +
            "    display:block;\n" +
            "    color:#fff;\n" +
            "    background-color:#000;\n" +
            "    font-size: 100%%;\n" +
            "    font-weight:bold;\n" +
            "    margin:5px 0px;\n" +
            "  }\n" +
            "     .table\n" +
            "   {\n" +
            "     width: 100%%;\n" +
            "     display:block;\n" +
            "   }\n" +
            "   .row, .row-odd, .row-even, .row-default\n" +
            "   {\n" +
            "     width: 100%%;\n" +
            "     display:block;\n" +
            "   }\n" +
            "   .row-odd{\n" +
            "    /* background-color:#F1F0E6*/;\n" +
            "   }\n" +
            "   .row-even{\n" +
            "    /* background-color:#FFF7EF*/;\n" +
            "   }\n" +
            "   .row-default{\n" +
            "     background-color:#ffffff;\n" +
            "   }\n" +
            "\n" +
            "  .gallery{\n" +
            "    background-color: rgba(0,0,0,0.8);\n" +
            "    position: fixed;\n" +
            "    top: 0; right: 0; bottom: 0; left: 0;\n" +
            "    z-index: 10;\n" +
            "    max-height:100%%;\n" +
            "    max-width:100%%;\n" +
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
            "    height: 100%%;\n" +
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
            "    width: 99%%;\n" +
            "    max-height:100%%\n" +
            "     margin-left: auto;\n" +
            "     margin-right: auto;\n" +
            "  }\n" +
            "  .preview{\n" +
            "    width: 70%%;\n" +
            "    padding: 0;\n" +
            "    margin-left: auto;\n" +
            "    margin-right:auto;\n" +
            "    background-color: #000;\n" +
            "    -moz-box-sizing: border-box;\n" +
            "    box-sizing: border-box;\n" +
            "    position: relative;\n" +
            "    height: 0;\n" +
            "    padding-top: 56.25%%;\n" +
            "  }\n" +
            "  .preview img {\n" +
            "    position: absolute;\n" +
            "    left: 0;\n" +
            "    right: 0;\n" +
            "    top: 0;\n" +
            "    bottom: 0;\n" +
            "    display: block;\n" +
            "    max-width: 100%%;\n" +
            "    max-height: 100%%;\n" +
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
            "\n" +
            "  }\n" +
            "  @media(orientation:landscape){\n" +
            "    .container{\n" +
            "      width:90%%;\n" +
            "    }\n" +
            "    .thumbnails{\n" +
            "      position: fixed;\n" +
            "      top: 0;\n" +
            "      right:0;\n" +
            "      height: 100%%;\n" +
            "    }\n" +
            "\n" +
            "    .thumbnails img{\n" +
            "      clear: both;\n" +
            "      float: left;\n" +
            "    }\n" +
            "    .thumbnails:before {\n" +
            "      content: '';\n" +
            "      display: inline-block;\n" +
            "      height: 100%%;\n" +
            "      vertical-align: middle;\n" +
            "      margin-right: -0.25em;\n" +
            "    }\n" +
            "    .centered {\n" +
            "      display: inline-block;\n" +
            "      vertical-align: middle;\n" +
            "      text-align:left;\n" +
            "    }\n" +
            "  }\n" +
            "\n" +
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
            "   </style>\n" +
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
            " </head>\n" +
            " <body>\n" +
            "\n" +
            "\n" +
            "<div class=\"gallery\" id=\"gallery\" align=\"center\" onclick=\"this.style.display='none';\" style=\"display:none;\" >\n" +
            "  <div class=\"container\">\n" +
            "    <div class=\"preview\" align=\"center\">\n" +
            "      <img id=\"preview\" name=\"preview\" src=\"img//2LHyDW\" alt=\"No Image Loaded\">\n" +
            "    </div>\n" +
            "    <div class=\"thumbnails\" >\n" +
            "      <div class=\"centered\" id=\"thumbnails\">\n" +
            "      </div>\n" +
            "    </div>\n" +
            "  </div>\n" +
            "</div>\n" +
            "\n" +
            "",
            "13px",
            "border: 3px dotted black;\n",
            "auto",
            "auto",
            "5.1cm");

  }


  /**
   * Adds one pair for a scanned label. The key is the bare marker with no title or detail, because
   * addRowsWithoutInfo prints only a number and the image and never splits the key. The value is a
   * Base64 JPEG of a QR code or barcode, or null when both settings are off. QR takes priority
   * whenever both settings are on.
   */
  private static void generalLabelView(Context context, SharedPreferences preferences, ArrayList<Pair<String, String>> data, Label obj) {
    // Both locals stay null. Java string concatenation renders a null reference as the text null,
    // so a scan id of A7 produces the payload null,A7,null for the code image.
    String ids = null;
    String label = null;
    String text = obj.getScanId();
    String total = ids + "," + text + "," + label;
    // Collects the compressed image bytes. If the generator returns null, nothing is written to
    // the stream, and a pair is still added for this label, so its number still appears.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
      Bitmap bitmap = Utils.generateQRCode(context, total);
      if (bitmap != null) {
        // Quality 100 is the highest JPEG setting. The JPEG type matches the data:image/jpg prefix
        // used by the image templates.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
      }
      // Base64.DEFAULT inserts line breaks into the encoded text, and those breaks are carried
      // into the src attribute of the data URI in the final markup.
      String encoded = Base64.encodeToString(byteArrayOutputStream
              .toByteArray(), Base64.DEFAULT);
      // The key is the marker alone, and the value holds the code data for the image template.
      data.add(new Pair<String, String>("lblcode@!", encoded));
      // Logs the full encoded image at debug level, once for every label.
      Log.d("Base 64 encode", encoded);
    } else if (preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
      // Reached only when QR is off and barcode is on. The same comma-joined payload is drawn as a
      // barcode, encoded the same way and stored under the same bare-marker key.
      Bitmap bitmap = Utils.generateBarCode(context, total);
      if (bitmap != null) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                byteArrayOutputStream);
      }
      String encoded = Base64.encodeToString(byteArrayOutputStream
              .toByteArray(), Base64.DEFAULT);
      data.add(new Pair<String, String>("lblcode@!", encoded));
      Log.d("Base 64 encode", encoded);
    } else {
      // With both codes off the value is null. addRowsWithoutInfo then appends nothing in place of
      // the image, so the cell shows only its number.
      data.add(new Pair<String, String>("lblcode@!", null));
    }
  }


  /**
   * Adds one pair for a packet. The key is the packet label, the marker, then the detail markup
   * that addLabel builds from jobId and the packet description; addRows splits it back at the
   * marker. The value is the code image or null. The payload text comes from
   * Utils.getCustomerAndPacketInfo called with the packet, a null vehicle and the packet's own job
   * id.
   */
  private static void packetLabelView(Context context, SharedPreferences preferences, ArrayList<Pair<String, String>> data, Packet obj, long jobId) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
      // QR takes priority: when both settings are on, only the QR image is made and the barcode
      // branch is skipped.
      Bitmap bitmap = Utils.generateQRCode(context,
              Utils.getCustomerAndPacketInfo(context, obj.getJobId(), obj, null));
      if (bitmap != null) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
      }
      String encoded = Base64.encodeToString(byteArrayOutputStream
              .toByteArray(), Base64.DEFAULT);
      // Key example: a label Box 3 with detail markup D gives Box 3lblcode@!D. addRows keeps the
      // text before the first marker as the title and the text after it as the description, so a
      // label that itself contains the marker would shift both parts.
      data.add(new Pair<String, String>(obj.getLabel() + "lblcode@!"+addLabel(context, jobId, obj.getDescription()) , encoded));
      // Logs the whole encoded image for each packet at debug level.
      Log.d("Base 64 encode", encoded);
    } else if (preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
      // Barcode path, used only when QR is off. It draws the same payload as the QR path and
      // stores it with the same key layout.
      Bitmap bitmap = Utils.generateBarCode(context,
              Utils.getCustomerAndPacketInfo(context, obj.getJobId(), obj, null));
      if (bitmap != null) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                byteArrayOutputStream);
      }
      String encoded = Base64.encodeToString(byteArrayOutputStream
              .toByteArray(), Base64.DEFAULT);
      data.add(new Pair<String, String>(obj.getLabel() + "lblcode@!"+addLabel(context, jobId, obj.getDescription()) , encoded));
      Log.d("Base 64 encode", encoded);
    } else {
      // With both codes off the detail block is still built, so the text-only layout in addRows
      // still prints the title and description, and its image column receives an empty string.
      data.add(new Pair<String, String>(obj.getLabel() + "lblcode@!"+addLabel(context, jobId, obj.getDescription()) , null));
    }
  }

  /**
   * Mirror of packetLabelView for a vehicle allocation. The payload call gets a null packet and
   * the allocation, using the allocation's own job id. The title part of the key is the
   * allocation's toString text. addLabel runs once per allocation and loads the job by the jobId
   * argument each time.
   */
  private static void vehicleLabelView(Context context, SharedPreferences preferences, ArrayList<Pair<String, String>> data, VehicleAllocation obj, long jobId) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
      // QR first, as in the packet case; the barcode is drawn only when QR is off.
      Bitmap bitmap = Utils.generateQRCode(context,
              Utils.getCustomerAndPacketInfo(context, obj.getJobId(), null, obj));
      if (bitmap != null) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
      }
      String encoded = Base64.encodeToString(byteArrayOutputStream
              .toByteArray(), Base64.DEFAULT);
      // The key is toString of the allocation, then the marker, then the detail rows for the job
      // and the allocation's description.
      data.add(new Pair<String, String>(obj.toString() + "lblcode@!"+addLabel(context, jobId, obj.getDescription()) , encoded));
      Log.d("Base 64 encode", encoded);
    } else if (preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
      // Barcode path with the same payload and key layout as the QR path above.
      Bitmap bitmap = Utils.generateBarCode(context,
              Utils.getCustomerAndPacketInfo(context, obj.getJobId(), null, obj));
      if (bitmap != null) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                byteArrayOutputStream);
      }
      String encoded = Base64.encodeToString(byteArrayOutputStream
              .toByteArray(), Base64.DEFAULT);
      data.add(new Pair<String, String>(obj.toString() + "lblcode@!"+addLabel(context, jobId, obj.getDescription()), encoded));
      Log.d("Base 64 encode", encoded);
    } else {
      // Both codes off: the key still carries the title and details, and the value is null.
      data.add(new Pair<String, String>(obj.toString() + "lblcode@!"+addLabel(context, jobId, obj.getDescription()), null));
    }
  }


  /**
   * Lays scanned-label pairs into rows of four cells. Each cell holds the optional summary logo,
   * the 1-based sequence number and the code image at 75% width. Keys are never read. A null list
   * writes nothing, and the entry method still closes the empty table.
   */
  private static void addRowsWithoutInfo(StringBuffer html, ArrayList<Pair<String, String>>
          data, SharedPreferences preferences) {
    if (data != null) {
      int index = 1;
      // size is read once so the last item can be recognised, which lets the final row close even
      // when it has fewer than four cells.
      int size = data.size();
      // odd flips after every item but is used only in the debug log; the cells get no odd or even
      // class.
      boolean odd = true;
      String logo = null;
      String align = "middle";
      boolean first = true;
      // LogoFlag defaults to 2, and only the value 1 turns the logo on, so an unset flag never
      // prints one.
      int imageOption = preferences.getInt("com.beldator.sa.survey.LogoFlag", 2);


      // contains is checked first so a missing key falls back to a single space. The space trims
      // to empty, which suppresses the logo even when LogoFlag is 1.
      if (preferences.contains("com.beldator.sa.survey.CustomerSummary")) {
        logo = preferences.getString("com.beldator.sa.survey.CustomerSummary", "");
        // The alignment is stored as the id of the chosen radio button, and the default is the
        // centre button's id, which maps to middle.
        int gravity = preferences.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
        // An id that matches none of the three cases leaves align at its initial middle.
        switch (gravity) {
          case R.id.rdoLogoCenter:
            align = "middle";
            break;
          case R.id.rdoLogoLeft:
            align = "left";
            break;
          case R.id.rdoLogoRight:
            align = "right";
            break;
        }
        Log.d("Align Style", align);
      } else {
        logo = " ";
      }
      int rowAdded = 0;
      // Four cells per table row. Example with six labels: the row closes after item 4 because 4 %
      // 4 is 0. The next row opens at item 5 and closes after item 6 because 6 equals size.
      final int columnCount = 4;
      for (Pair<String, String> obj : data) {
        rowAdded++;
        // first records that the next cell begins a new row. It is set again every time a row is
        // closed, so exactly one row-open tag precedes each group.
        if (first) {
          html.append(TR_START);
          first = false;
        }
        html.append(TD_START);
        Log.d("ROWS", odd ? "Odd" : "Even");
        // The logo string is passed from preferences into the template unchanged, so it must
        // already be Base64 image data.
        if (imageOption == 1 && logo.trim().length() > 0)
          html.append(String.format(SUMMARY_LOGO, align, logo));
        // The centred number is index, which starts at 1 and rises once per item, independent of
        // row breaks.
        html.append("<div align=\"center\">");
        html.append(index);
        html.append(" ");
        html.append("</div>");
        // The pair-two-qr column is 100% wide, so the image sits on its own line under the number.
        html.append(COL_START_PAIR_TWO_QR);
        // When QR is off, any non-null value is drawn with the barcode template. For scanned
        // labels the value is non-null there only when generalLabelView made a barcode.
        if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true))
          html.append(obj.second == null ? "" : String.format
                  (QR_CODE_FORMAT, "", "75%",
                          "middle", obj.second));

        else
          html.append(obj.second == null ? "" : String.format
                  (BAR_CODE_FORMAT, "style=\"padding-bottom: 10px\"", "", "", "middle", obj.second));
        html.append(COL_END);
        index++;
        html.append(TD_END);
        // Closes the row after every fourth cell or after the last item. A list of exactly four
        // closes once at item 4, where both tests are true, and produces one row.
        if (rowAdded % columnCount == 0 || rowAdded == size) {
          html.append(TR_END);
          first = true;
        }

        odd = !odd;

      }
    }
  }


  /**
   * Lays packet or vehicle pairs into rows of four cells. Each key is split at the marker into a
   * title, which is HTML-encoded here, and a description, which is inserted as markup because
   * addLabel already encoded its text. With a code setting on, a cell shows the optional logo, the
   * numbered title, the description and then the image at 40% width. With both codes off, it shows
   * the numbered title and description next to an image column 0% wide.
   */
  private static void addRows(StringBuffer html, ArrayList<Pair<String, String>> data,
                              SharedPreferences preferences) {
    if (data != null) {
      int index = 1;
      int size = data.size();
      boolean odd = true;
      String logo = null;
      String align = "middle";
      boolean first = true;
      // The logo settings follow the same rules as in addRowsWithoutInfo: only LogoFlag 1 combined
      // with a stored, non-blank logo prints it.
      int imageOption = preferences.getInt("com.beldator.sa.survey.LogoFlag", 2);


      // A missing summary key leaves the single-space logo, which is blank after trim, so no logo
      // block is written.
      if (preferences.contains("com.beldator.sa.survey.CustomerSummary")) {
        logo = preferences.getString("com.beldator.sa.survey.CustomerSummary", "");
        int gravity = preferences.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
        switch (gravity) {
          case R.id.rdoLogoCenter:
            align = "middle";
            break;
          case R.id.rdoLogoLeft:
            align = "left";
            break;
          case R.id.rdoLogoRight:
            align = "right";
            break;
        }
        Log.d("Align Style", align);
      } else {
        logo = " ";
      }
      // The row-grouping counters work exactly as in addRowsWithoutInfo: four cells per row, and
      // the final partial row closes on the last item.
      int rowAdded = 0;
      final int columnCount = 4;

      for (Pair<String, String> obj : data) {
        rowAdded++;
        if (first) {
          html.append(TR_START);
          first = false;
        }
        // the key holds the label title and its detail rows, joined by the marker
        String[] s = obj.first.split("lblcode@!");
        // split takes a regular expression, but the marker contains no special characters, so it
        // matches literally. Trailing empty strings are dropped, so s[1] exists only when some
        // text follows the marker. Bare-marker keys from generalLabelView go to addRowsWithoutInfo
        // and never reach this split.
        String description = s[1];
        String title = s[0];
        html.append(TD_START);
        Log.d("ROWS", odd ? "Odd" : "Even");
        // The layout is chosen per cell from the same two settings that decided each value, so a
        // cell with an image always gets the stacked -qr columns.
        if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true) || preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
          if (imageOption == 1 && logo.trim().length() > 0)
            html.append(String.format(SUMMARY_LOGO, align, logo));


          html.append("<div align=\"center\">");
          html.append(index);
          html.append(":");
          html.append(" ");
          // htmlEncode escapes characters such as < and &, so a label like A<B prints as literal
          // text instead of being parsed as markup.
          html.append(TextUtils.htmlEncode(title));
          html.append("</div>");

          // The description column comes before the image column. Both -qr columns are 100% wide,
          // so the detail rows print above the code.
          html.append(COL_START_PAIR_ONE_QR);
          html.append(obj.first == null ? "" : description);
          html.append(COL_END);
          html.append(COL_START_PAIR_TWO_QR);

          // The QR image is drawn at 40% width here, narrower than the 75% used on scanned-label
          // pages, leaving room for the title and detail rows in the same cell.
          if (preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true))
            html.append(obj.second == null ? "" : String.format
                    (QR_CODE_FORMAT, "", "40%",
                            "middle", obj.second));

          else
            html.append(obj.second == null ? "" : String.format
                    (BAR_CODE_FORMAT, "style=\"padding-bottom: 10px\"", "", "", "middle", obj.second));
          html.append(COL_END);
        } else {

          // Text-only layout: the numbered title is placed inside pair-one together with the
          // description, instead of above the columns as in the code layout.
          html.append(COL_START_PAIR_ONE);
          html.append("<div align=\"center\">");
          html.append(index);
          html.append(":");
          html.append(" ");
          html.append(TextUtils.htmlEncode(title));
          html.append("</div>");
          html.append(obj.first == null ? "" : description);
          html.append(COL_END);
          // pair-two is 0% wide in the stylesheet. In this branch the value came from a view
          // method with both codes off, so it is null and an empty string is appended.
          html.append(COL_START_PAIR_TWO);
          html.append(obj.second == null ? "" : obj.second);
          html.append(COL_END);
        }
        index++;
        html.append(TD_END);
        // Same row-closing rule as the scanned-label layout: after every fourth cell, or at the
        // last item.
        if (rowAdded % columnCount == 0 || rowAdded == size) {
          html.append(TR_END);
          first = true;
        }

        odd = !odd;

      }
    }
  }

  /**
   * Builds the detail block for one label: up to six title/value rows for name, origin city,
   * destination city, service, transport mode and description. Any row whose value is null or
   * blank is skipped. Each visible row holds two floated 47% columns inside a packet-font div,
   * wrapped in an alternating row-odd or row-even div. Both texts are HTML-encoded here, which is
   * why addRows inserts the result without encoding it again.
   */
  private static StringBuffer addLabel(Context context, long jobId, String label) {
    StringBuffer html=new StringBuffer();
    ArrayList<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
    SurveyApp application = (SurveyApp) context.getApplicationContext();
    // The job is loaded twice by id, once as an object and once for its name. The job, its enquiry
    // and both addresses are used without null checks, so the job must exist with an enquiry that
    // holds origin and destination addresses.
    Job mJob = application.getMJobDataSource().getJob(jobId);
    String name = application.getMJobDataSource().getName(jobId);
    JobEnquiry mJobEnquiry=mJob.getJobEnquiry();
    JobAddress originAddress = mJobEnquiry.getOriginAddress();
    JobAddress destAddress = mJobEnquiry.getDestAddress();

    // The Name row title is a literal string, while the other row titles come from string
    // resources and therefore follow the device locale.
    data.add(new Pair<>("Name", name));
    data.add(new Pair<>(context.getString(R.string.origin), originAddress.getCity()));
    data.add(new Pair<>(context.getString(R.string.dest), destAddress.getCity()));
    // The Utils helpers turn the stored service and transport type codes into display text before
    // they are added as row values.
    data.add(new Pair<>(context.getString(R.string.product_type), Utils.getServiceStr(context, mJobEnquiry.getService_type())));
    data.add(new Pair<>(context.getString(R.string.trans_mode), Utils.getTransportModeStr(context, mJobEnquiry.getTransport_type())));
    // Descriptions longer than 25 characters are cut to their first 25. A 40-character description
    // keeps characters 0 to 24, and one of exactly 25 passes unchanged. A null description stays
    // null, so its row is skipped.
    if(label!=null){
      if(label.length()>25)
        label=label.substring(0,25);
    }else{
      label=null;
    }
    data.add(new Pair<>(context.getString(R.string.description_label),label));
    // odd flips only when a row is written, so visible rows still alternate correctly even after
    // skipped ones.
    boolean odd = true;
    for (Pair<String, String> obj : data) {
      // A value counts as blank when it is empty after trim, so a city made only of spaces is
      // skipped like a null one.
      if (obj.second != null && obj.second.trim().length() != 0) {
        Log.d("ROWS", odd ? "Odd" : "Even");
        // The first visible row always gets row-odd, whichever data rows were skipped before it.
        html.append(odd ? ODD_ROW_START : EVEN_ROW_START);
        html.append(PACKET_FONT);
        html.append(COL_START);
        // The title is encoded here so that text from the resources or the literal cannot inject
        // markup into the label.
        html.append(obj.first == null ? "" : TextUtils.htmlEncode(obj.first));
        html.append(COL_END);
        html.append(COL_START);
        html.append(obj.second == null ? "" : TextUtils.htmlEncode(obj.second));
        html.append(COL_END);
        html.append(PACKET_FONT_END);
        // ROW_END clears the floats and closes the row div opened above, keeping each row's two
        // columns on their own line.
        html.append(ROW_END);
        odd = !odd;
      }
    }
    // The result is returned as a StringBuffer. The view methods join it into the key by string
    // concatenation, which uses its toString text.
    return html;
  }

}
