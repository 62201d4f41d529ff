/*
 * Builds one HTML page of printable labels for a job, three labels per table row, for either its
 * packets or its vehicle allocations. The public entry method reads shared preferences and the job
 * from the application's data sources. It then has labelView or vehicleLabelView turn each packet
 * or vehicle into a text/image pair, stores those pairs in a list, and has addRows render the list
 * into table cells. formatBody chooses one of four CSS heads from the packet id and the
 * QR/barcode/label preferences. addLabel supplies the customer-name and route block that each cell
 * repeats. Every step appends to one StringBuffer in order: head, table start, rows, table end,
 * body end.
 */
package com.beldator.sa.execution.html_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.SurveyApp;
import com.beldator.sa.execution.db.Job;
import com.beldator.sa.execution.db.JobAddress;
import com.beldator.sa.execution.db.JobEnquiry;
import com.beldator.sa.execution.db.Packet;
import com.beldator.sa.execution.db.VehicleAllocation;
import com.beldator.sa.execution.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Creates an HTML string to generate labels, laid out in a table of three cells per row.
 */
public class GenAllPacketLabelFormat3HtmlUtils {
    /// CONSTANTS

    // PAGE SPECIFIC CONST
    private static final String TR_START = "<tr>";
    /**
     * A newline follows each closing row and cell tag so the markup stays readable in logs, while
     * opening tags are appended without one.
     */
    private static final String TR_END = "</tr>\n";
    private static final String TD_START = "<td>";
    private static final String TD_END = "</td>\n";
    private static final String TABLE_START = "<table>";
    private static final String TABLE_END = "</table>";
    /**
     * Renders the transport-mode text. The matching CSS floats it to the right with a font size
     * that formatBody sets per layout.
     */
    private static final String TRANSPORT_FORMAT = "<div class=\"transport\">%s</div>\n";
    /**
     * Used only when QR codes are on. Its CSS class adds a 10% top padding that the plain
     * label-number class lacks, which makes room beside the floated QR image.
     */
    private static final String LABEL_NUM_QR_FORMAT = "<div class=\"label-number-qr\">\n%s\n</div>\n";
    private static final String LABEL_NUM_FORMAT = "<div class=\"label-number\">\n%s\n</div>\n";
    private static final String PACKET_NUMBER_FORMAT = "<div class=\"packet-number\">%s</div>\n";
    private static final String JOB_NUMBER_FORMAT = "<div class=\"job-number\">%s</div>\n";
    /**
     * Each pair-one/pair-two opener here is closed by COL_END. The two "-qr" variants pick classes
     * that formatBody styles with the same float and width, but pair-one keeps its 5px padding.
     */
    private static final String COL_START_PAIR_ONE = "<div class=\"two-col-pair-one\">";
    private static final String COL_START_PAIR_TWO = "<div class=\"two-col-pair-two\">";
    private static final String COL_START_PAIR_ONE_QR = "<div class=\"two-col-pair-one-qr\">";
    private static final String COL_START_PAIR_TWO_QR = "<div class=\"two-col-pair-two-qr\">";
    private static final String PACKET_FONT = "<div class=\"packet-font\">\n";
    private static final String PACKET_FONT_END = "</div>\n";
    /**
     * Clears the floats inside an addLabel row, then closes the row div opened by EVEN_ROW_START
     * or ODD_ROW_START.
     */
    private static final String ROW_END = "<div style=\"clear:both\"></div>\n</div>\n";
    private static final String COL_END = "</div>\n";
    /**
     * Class names match the .row-even and .row-odd rules in formatBody. In those rules row-odd
     * gets the larger row_default font and row-even gets the smaller row_even font with a top
     * padding.
     */
    private static final String EVEN_ROW_START = "<div class=\"row-even\">\n";
    private static final String ODD_ROW_START = "<div class=\"row-odd\">\n";
    /**
     * Takes four placeholders in order: extra attributes for the wrapping div, extra attributes
     * for the img, its align value, and the base64 JPEG data. The doubled percent sign gives a
     * literal "100%" once String.format runs.
     */
    private static final String QR_CODE_FORMAT = "    <div %s>\n" + "  <center style=\"display:inline;\"><img width=\"100%%\" %s  align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" + "  </div>\n";

    /**
     * Takes three placeholders: the img align value, the base64 data for its data URI, and raw
     * HTML placed under the image. addRows fills the last one with the formatted transport div.
     */
    private static final String SUMMARY_LOGO = "    <div >\n" +
            "  <center><img height=\"20%%\" width=\"50%%\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
            "   %s\n" +
            "  </div>\n";
    // END
    private static final String BODY_END = "</body>\n" + "</HTML>";

    /**
     * Creates a HTML formated string representation for the given ids.
     * Pass a packetId to generate the label of one packet, or -1 as packetId to generate
     * the labels of all packets of the job.
     *
     * @param context
     * @param jobId         the job the labels belong to
     * @param packetId      the packet to generate the label for, or -1 for all packets
     * @param selectedValue "packet" for packet labels, anything else for vehicle labels
     */
    public static String getHTMLRepresentationForGenerateAllPacketLabel(Context context, long jobId, long packetId, String selectedValue) {
        // Every preference read in this class comes from this private preferences file. addRows
        // and both label builders receive the same instance.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
        // One buffer collects the whole document. Each later append depends on the order here,
        // because the head from formatBody must come before TABLE_START and BODY_END must come
        // last.
        StringBuffer htmlBody = new StringBuffer();

        // Adding Page Specific Classes
        htmlBody.append(formatBody(packetId, sharedPreferences));

        // Adding Table Start
        htmlBody.append(TABLE_START);

        // Generating Rows
        SurveyApp surveyApp = (SurveyApp) context.getApplicationContext();
        // Loading Job from DB
        Job job = surveyApp.getMJobDataSource().getJob(jobId);
        // Preparing Data for row
        String transport = Utils.getTransportModeStr(context, job.getJobEnquiry().getTransport_type());
        // Read once and reused in every cell's job-number div, because all labels belong to this
        // one job.
        String jobNumber = job.getJobStringOrderId();

        // LIST containing the text and qrcode of all the required entries in row
        ArrayList<Pair<String, String>> labelPediaKeys = new ArrayList<>();

        // selectedValue must not be null, since equalsIgnoreCase is called on it. "packet" in any
        // letter case selects packet labels, and any other value, including an empty string,
        // selects vehicle labels.
        if (selectedValue.equalsIgnoreCase("packet")) {
            //generating list for either the all packets or the packet specific
            if (packetId == -1) {
                // Load multiplePackets
                List<Packet> listOfPacketsFromDB = surveyApp.getMPacketDataSource().getAllPacketForLoading(jobId);
                //Copares the labelNo for sorting the packets
                Collections.sort(listOfPacketsFromDB, new Comparator<Packet>() {
                    // Orders packets by label number ascending before cells are built, so cells
                    // run in label order across rows. For example, labels 3, 1, 2 become cells 1,
                    // 2, 3.
                    @Override
                    public int compare(Packet o1, Packet o2) {
                        // The sign of the difference decides the order: a negative result places
                        // o1 first, and zero leaves equal label numbers next to each other.
                        return (o1.getLabelNo() - o2.getLabelNo());
                    }
                });
                // An empty list adds no pairs, so addRows writes no rows and the result is just
                // the head and an empty table.
                if (listOfPacketsFromDB.size() > 0)
                    for (Packet packet : listOfPacketsFromDB) {
                        // Each call appends exactly one pair to labelPediaKeys, so cell order
                        // follows the sorted packet order.
                        labelView(context, sharedPreferences, labelPediaKeys, packet, jobId);
                    }
            } else {
                // Loading One Packet
                Packet packet = surveyApp.getMPacketDataSource().getPacket(packetId);
                // Any id other than -1 takes this branch and loads that single packet. The job id
                // passed alongside is still used for the label text.
                labelView(context, sharedPreferences, labelPediaKeys, packet, jobId);
            }
        } else {
            //Generate labels for vehicles
            List<VehicleAllocation> allVehiclesFromDB = surveyApp.getMVehicleAllocationDataSource().getAllVehicleAllocationAccToJobID(jobId);
            // A null or empty allocation list produces no cells, so the page holds only the head
            // and an empty table.
            if (allVehiclesFromDB != null && allVehiclesFromDB.size() > 0) {
                for (VehicleAllocation vehicle : allVehiclesFromDB) {
                    // Vehicle cells show the vehicle's toString text where packet cells show a
                    // zero-padded label number.
                    vehicleLabelView(context, sharedPreferences, labelPediaKeys, vehicle, jobId);
                }
            }
        }
        // Adding Rows
        addRows(htmlBody, labelPediaKeys, sharedPreferences, transport, jobNumber, packetId);

        // Runs only after addRows has copied every pair into the buffer, so clearing the list
        // cannot affect the output.
        labelPediaKeys.clear(); // Clearing Up Memory

        // Completing Table and Body
        htmlBody.append(TABLE_END);
        // Closes the body and html elements opened at the end of the head returned by formatBody.
        htmlBody.append(BODY_END);

        return htmlBody.toString();
    }

    /**
     * Exclusive for formating the body of the HTML document
     */
    private static String formatBody(long currentPacketId, SharedPreferences sharedPreferences) {
        // The QR flag defaults to true, so with no stored preference a single packet (id above
        // zero) lands here. This branch uses viewport-relative (vw) font sizes and full-width
        // cells.
        if (currentPacketId > 0
                && (sharedPreferences.
                getBoolean("com.beldator.sa.survey.enable_qrcode", true)
                || sharedPreferences.
                getBoolean("com.beldator.sa.survey.enable_barcode", false))) {
            // The ten %s placeholders are filled in order by the ten arguments at the end. Literal
            // percent signs in the CSS are written as %% so String.format does not read them as
            // conversions.
            return String.format(
                    "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "<head>\n" +
                            "<style>\n" +
                            "   body{\n" +
                            "     font-family: Arial;\n" +
                            "     font-size: %s;\n" +
                            "     font-weight: bold;\n" +
                            "   }\n" +
                            "   table{\n" +
                            "       border-collapse: collapse;\n" +
                            "   }\n" +
                            "   table, th, td {\n" +
                            "       %s\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   td{\n" +
                            "       height: %s;\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   tr{\n" +
                            "       page-break-inside:avoid;\n" +
                            "       page-break-after:auto;\n" +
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
                            "   .one-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 44%%;\n" +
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
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col-pair-two-qr{\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "  .packet-font{\n" +
                            "   }\n" +
                            "   .transport{\n" +
                            "       float: right;\n" +
                            "       padding-right: 10%%;\n" +
                            "       font-size: %s;\\n" +
                            "   }\n" +
                            "   .label-number-qr{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-top: 10%%;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .label-number{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .packet-number{\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .job-number{\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;\n" +
                            "   }\n" +
                            "   .row, .row-odd, .row-default{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .row-even{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;" +
                            "   }\n" +
                            "</style>\n" +
                            "</head>\n" +
                            "<body>\n\n\n",
                    "8vw",              // Font size
                    "",                 // table _style
                    "100%",             // table _width
                    "100%",             // cell _height
                    "100%",             // cell _width
                    "10vw",             // transport
                    "13vw",             // packet _number
                    "8vw",              // job _number
                    "13vw",             // row _default
                    "8vw"               // row _even
            );
        } else if (currentPacketId > 0
                && sharedPreferences.
                getBoolean("com.beldator.sa.survey.enable_label", false)) {
            // Reached only for a single packet when QR and barcode are both off and the label flag
            // is on. It differs from the first head only in its 9vw body font.
            return String.format(
                    "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "<head>\n" +
                            "<style>\n" +
                            "   body{\n" +
                            "     font-family: Arial;\n" +
                            "     font-size: %s;\n" +
                            "     font-weight: bold;\n" +
                            "   }\n" +
                            "   table{\n" +
                            "       border-collapse: collapse;\n" +
                            "   }\n" +
                            "   table, th, td {\n" +
                            "       %s\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   td{\n" +
                            "       height: %s;\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   tr{\n" +
                            "       page-break-inside:avoid;\n" +
                            "       page-break-after:auto;\n" +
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
                            "   .one-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 44%%;\n" +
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
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col-pair-two-qr{\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "  .packet-font{\n" +
                            "   }\n" +
                            "   .transport{\n" +
                            "       float: right;\n" +
                            "       padding-right: 10%%;\n" +
                            "       font-size: %s;\\n" +
                            "   }\n" +
                            "   .label-number-qr{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-top: 10%%;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .label-number{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .packet-number{\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .job-number{\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;\n" +
                            "   }\n" +
                            "   .row, .row-odd, .row-default{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .row-even{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;" +
                            "   }\n" +
                            "</style>\n" +
                            "</head>\n" +
                            "<body>\n\n\n",
                    "9vw",              // Font size
                    "",                 // table _style
                    "100%",             // table _width
                    "100%",             // cell _height
                    "100%",             // cell _width
                    "10vw",             // transport
                    "13vw",             // packet _number
                    "8vw",              // job _number
                    "13vw",             // row _default
                    "8vw"               // row _even
            );
        } else if (currentPacketId == -1
                && (sharedPreferences.
                getBoolean("com.beldator.sa.survey.enable_qrcode", true)
                || sharedPreferences.
                getBoolean("com.beldator.sa.survey.enable_barcode", false))) {
            // The all-packets layout with QR or barcode uses pixel fonts, a 3px dotted border as
            // cut lines, and fixed 6.8cm cells, so several labels fit across an A4 page.
            return String.format(
                    "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "<head>\n" +
                            "<style>\n" +
                            "   body{\n" +
                            "     font-family: Arial;\n" +
                            "     font-size: %s;\n" +
                            "     font-weight: bold;\n" +
                            "   }\n" +
                            "   table{\n" +
                            "       border-collapse: collapse;\n" +
                            "   }\n" +
                            "   table, th, td {\n" +
                            "       %s\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   td{\n" +
                            "       height: %s;\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   tr{\n" +
                            "       page-break-inside:avoid;\n" +
                            "       page-break-after:auto;\n" +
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
                            "   .one-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 44%%;\n" +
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
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col-pair-two-qr{\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "  .packet-font{\n" +
                            "   }\n" +
                            "   .transport{\n" +
                            "       float: right;\n" +
                            "       padding-right: 10%%;\n" +
                            "       font-size: %s;\\n" +
                            "   }\n" +
                            "   .label-number-qr{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-top: 10%%;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .label-number{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .packet-number{\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .job-number{\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;\n" +
                            "   }\n" +
                            "   .row, .row-odd, .row-default{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .row-even{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;" +
                            "   }\n" +
                            "</style>\n" +
                            "</head>\n" +
                            "<body>\n\n\n",
                    "18px",             // Font size
                    "border: 3px dotted black;\n",                 // table _style
                    "auto",             // table _width
                    "auto",             // cell _height
                    "6.8cm",            // cell _width
                    "20px",             // transport
                    "26px",             // packet _number
                    "18px",              // job _number
                    "26px",             // row _default
                    "16px"               // row _even
            );
        } else {
            // Catches every case not matched above, including a packet id of 0 or a negative id
            // other than -1. It fills the same values as the all-packets QR head.
            return String.format(
                    "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "<head>\n" +
                            "<style>\n" +
                            "   body{\n" +
                            "     font-family: Arial;\n" +
                            "     font-size: %s;\n" +
                            "     font-weight: bold;\n" +
                            "   }\n" +
                            "   table{\n" +
                            "       border-collapse: collapse;\n" +
                            "   }\n" +
                            "   table, th, td {\n" +
                            "       %s\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   td{\n" +
                            "       height: %s;\n" +
                            "       width: %s;\n" +
                            "   }\n" +
                            "   tr{\n" +
                            "       page-break-inside:avoid;\n" +
                            "       page-break-after:auto;\n" +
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
                            "   .one-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col{\n" +
                            "     position: relative;\n" +
                            "     float: left;\n" +
                            "     width: 44%%;\n" +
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
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "   .two-col-pair-two-qr{\n" +
                            "     float: left;\n" +
                            "     width: 100%%;\n" +
                            "   }\n" +
                            "  .packet-font{\n" +
                            "   }\n" +
                            "   .transport{\n" +
                            "       float: right;\n" +
                            "       padding-right: 10%%;\n" +
                            "       font-size: %s;\\n" +
                            "   }\n" +
                            "   .label-number-qr{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-top: 10%%;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .label-number{\n" +
                            "       width: 58%%;\n" +
                            "       float: left;\n" +
                            "       padding-left: 5px;\n" +
                            "   }\n" +
                            "   .packet-number{\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .job-number{\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;\n" +
                            "   }\n" +
                            "   .row, .row-odd, .row-default{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "   }\n" +
                            "   .row-even{\n" +
                            "       width: 100%%;\n" +
                            "       display:block;\n" +
                            "       font-size: %s;\n" +
                            "       padding-top: 5px;" +
                            "   }\n" +
                            "</style>\n" +
                            "</head>\n" +
                            "<body>\n\n\n",
                    "18px",             // Font size
                    "border: 3px dotted black;\n",                 // table _style
                    "auto",             // table _width
                    "auto",             // cell _height
                    "6.8cm",            // cell _width
                    "20px",             // transport
                    "26px",             // packet _number
                    "18px",              // job _number
                    "26px",             // row _default
                    "16px"               // row _even
            );
        }
    }

    /**
     * Adds the label entry of a vehicle, with a QR code or barcode when enabled.
     */
    private static void vehicleLabelView(Context context, SharedPreferences sharedPreferences, ArrayList<Pair<String, String>> labelPediaKeys, VehicleAllocation vehicle, long jobId) {
        // Receives the compressed image. It stays empty when no bitmap is produced, and encoding
        // zero bytes then gives an empty string instead of null.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        //Generate Qr code only if QR code support is required
        if (sharedPreferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
            // Passes null for the packet and the vehicle itself, so the encoded data comes from
            // the vehicle's job and allocation.
            Bitmap bitmap = Utils.generateQRCode(context, Utils.getCustomerAndPacketInfo(context, vehicle.getJobId(), null, vehicle));
            if (bitmap != null) {
                // JPEG at quality 100 matches the image/jpg type that QR_CODE_FORMAT declares in
                // the data URI.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            // Base64.DEFAULT may insert line breaks into the text. The result becomes the src
            // payload of the image built later in addRows.
            String qrCodeStringBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // Joins the vehicle text and the addLabel HTML with the "lblcode@!" marker, which
            // addRows splits on to get them back. The addLabel HTML never contains the marker.
            labelPediaKeys.add(new Pair<String, String>(vehicle.toString() + "lblcode@!" + addLabel(context, jobId).toString(), qrCodeStringBase64));
            Log.d("Base 64 encode", qrCodeStringBase64);
        } else if (sharedPreferences.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
            // Reached only when the QR flag is off and the barcode flag is on. The QR check comes
            // first, so QR wins when both are set.
            Bitmap bitmap = Utils.generateBarCode(context, Utils.getCustomerAndPacketInfo(context, vehicle.getJobId(), null, vehicle));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            String qrCodeStringBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // Builds the same key shape as the QR branch, with barcode data as the value.
            labelPediaKeys.add(new Pair<String, String>(vehicle.toString() + "lblcode@!" + addLabel(context, jobId).toString(), qrCodeStringBase64));
            Log.d("Base 64 encode", qrCodeStringBase64);
        } else {
            // With both image types off the value is null, and addRows then writes no image for
            // this cell.
            labelPediaKeys.add(new Pair<String, String>(vehicle.toString() + "lblcode@!" + addLabel(context, jobId).toString(), null));
        }
    }

    /**
     * Adds one label pair for a packet: the zero-padded label number joined with the job label
     * text as key, and the base64 image as value. It mirrors vehicleLabelView, apart from how the
     * key text is made and the packet being passed to the info lookup.
     */
    private static void labelView(Context context, SharedPreferences sharedPreferences, ArrayList<Pair<String, String>> labelPediaKeys, Packet pack, long jobId) {
        // Stays empty if no bitmap is generated, so the encoded value becomes "" and addRows still
        // writes an image element with an empty payload.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        //Generate Qr code only if QR code support is required
        if (sharedPreferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
            // The QR flag defaults to true, so unless QR is explicitly turned off this branch runs
            // and the barcode flag is never read.
            Bitmap bitmap = Utils.generateQRCode(context, Utils.getCustomerAndPacketInfo(context, pack.getJobId(), pack, null));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            String qrCodeStringBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // "%04d" pads label numbers to at least four digits: 7 becomes "0007", and 12345 stays
            // "12345".
            labelPediaKeys.add(new Pair<String, String>(String.format("%04d", pack.getLabelNo()) + "lblcode@!" + addLabel(context, jobId).toString(), qrCodeStringBase64));
            // Logs the full encoded image under a fixed tag, once for each packet.
            Log.d("Base 64 encode", qrCodeStringBase64);
        } else if (sharedPreferences.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
            // Reached only when QR is off and barcode is on. The barcode bitmap goes through the
            // same JPEG and Base64 path as the QR one.
            Bitmap bitmap = Utils.generateBarCode(context, Utils.getCustomerAndPacketInfo(context, pack.getJobId(), pack, null));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            String qrCodeStringBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            labelPediaKeys.add(new Pair<String, String>(String.format("%04d", pack.getLabelNo()) + "lblcode@!" + addLabel(context, jobId).toString(), qrCodeStringBase64));
            Log.d("Base 64 encode", qrCodeStringBase64);
        } else {
            // A null value tells addRows to add no image, which matches the layout chosen when
            // both QR and barcode are off.
            labelPediaKeys.add(new Pair<String, String>(String.format("%04d", pack.getLabelNo()) + "lblcode@!" + addLabel(context, jobId).toString(), null));
        }
    }

    /**
     * @param htmlBody
     * @param labelPediaKeys -  The key refers to the text and the value refers to the encoded qrcode
     * @param transport
     */
    private static void addRows(StringBuffer htmlBody, ArrayList<Pair<String, String>> labelPediaKeys, SharedPreferences sharedPreferences, String transport, String jobNumber, long packetId) {
        // Turns the label pairs into table cells, opening a tr before the first cell of each group
        // of three and closing it after the third cell or after the last pair. The cell layout
        // comes from the preferences: plain text, QR image, or barcode image sized by packetId.
        if (null != labelPediaKeys) {
            // counts the cells added so far
            int labeliKey = 0;
            // Lets the loop close a partial last row. For example, 7 pairs give rows of 3, 3 and 1
            // cells.
            int labelPListSize = labelPediaKeys.size();

            // States that row has been closed
            boolean newRow = true;

            // Toggled for each cell; true for odd cells
            boolean evenRow = false;

            // A value of 1 enables the customer-summary logo in image layouts. The default of 2
            // leaves it off.
            int LOGO_PREF = sharedPreferences.getInt("com.beldator.sa.survey.LogoFlag", 2);
            // The default is a single space, which trims to empty, so the logo is skipped unless a
            // summary preference is stored.
            String custSummary = " ";
            String alignStyle = "middle";
            // Alignment is read only when a summary exists. Otherwise it stays "middle".
            if (sharedPreferences.contains("com.beldator.sa.survey.CustomerSummary")) {
                // The stored summary is used as the base64 payload of the logo image's data URI in
                // SUMMARY_LOGO.
                custSummary = sharedPreferences.getString("com.beldator.sa.survey.CustomerSummary", "");
                // The stored value is a radio-button resource id, mapped below to an HTML align
                // value. An id that matches none of the three keeps "middle".
                int selAlign = sharedPreferences.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
                if (selAlign == R.id.rdoLogoCenter) {
                    alignStyle = "middle";
                } else if (selAlign == R.id.rdoLogoLeft) {
                    alignStyle = "left";
                } else if (selAlign == R.id.rdoLogoRight) {
                    alignStyle = "right";
                }
                Log.d("Align Style", alignStyle);
            }
            // Ading Rows
            for (Pair<String, String> labelPairs : labelPediaKeys) {
                // Counted before the row-end test below, so after the third pair labeliKey is 3
                // and 3 % 3 == 0 closes the row.
                labeliKey++; // Increasing key value

                // Generating For opening tag
                if (newRow) {
                    // generate opening tag
                    htmlBody.append(TR_START);
                    // Stays false until the row-end test sets it again, so only the first cell of
                    // each row opens a tr.
                    newRow = false;
                }

                // Parsing
                String[] pairs = labelPairs.first.split("lblcode@!");
                // Index 1 is the addLabel HTML and index 0 is the label number or vehicle text.
                // Both labelView and vehicleLabelView build the key with exactly one marker
                // followed by non-empty text, so both indexes exist.
                String key = pairs[1];
                String packetNumber = pairs[0];

                // Opening Tags
                htmlBody.append(TD_START);

                // States that the current row is odd or even
                evenRow = !evenRow;

                // Data Generation and Formating
                if (evenRow) {
                    // evenRow is true on the 1st, 3rd, 5th... cells. The flag only picks which
                    // debug message is logged and does not change the markup.
                    Log.d("ROWS", "Odd");
                } else {
                    Log.d("ROWS", "Even");
                }
                // True only when QR and barcode are both off, which is also when the builders
                // stored null values. This matches the layout to the data in each pair.
                if (!sharedPreferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true) &&
                        !sharedPreferences.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
                    // Appending transport to each cell
                    htmlBody.append(String.format(TRANSPORT_FORMAT, transport));
                    // In this text-only layout the customer and route block sits in the first
                    // column and the packet and job numbers in the second.
                    htmlBody.append(COL_START_PAIR_ONE);

                    // Append the contents for each cell
                    htmlBody.append(key);

                    // Adding Column End tags
                    htmlBody.append(COL_END);

                    // LABEL_NUM_FORMAT is used here instead of the QR variant, because no image
                    // sits beside the numbers.
                    htmlBody.append(COL_START_PAIR_TWO);
                    // Appending Others in two col pair
                    htmlBody.append(String.format(LABEL_NUM_FORMAT,
                            // adding packet and job number
                            String.format(PACKET_NUMBER_FORMAT, packetNumber) +
                                    String.format(JOB_NUMBER_FORMAT, jobNumber)));


                    // Adding QR Code to the table

                    htmlBody.append(labelPairs.second == null ? "" : labelPairs.second);
                    // Adding Column tags
                    htmlBody.append(COL_END);
                } else {
                    // Appending transport to each cell, with the logo when enabled

                    if (LOGO_PREF == 1 && custSummary.trim().length() > 0) {
                        // Places the logo above the transport line. alignStyle fills the align
                        // attribute and the transport div fills the trailing slot of SUMMARY_LOGO.
                        htmlBody.append(String.format(SUMMARY_LOGO, alignStyle, custSummary, String.format(TRANSPORT_FORMAT, transport)));
                    } else {

                        // Without a logo the transport line is written on its own, as in the
                        // text-only layout.
                        htmlBody.append(String.format(TRANSPORT_FORMAT, transport));
                    }
                    // The "-qr" column classes are used whenever any image type is on, including
                    // barcodes.
                    htmlBody.append(COL_START_PAIR_ONE_QR);

                    // Append the contents for each cell
                    htmlBody.append(labelPairs.first == null ? "" : key);


                    // Adding Column End tags
                    htmlBody.append(COL_END);

                    // The second column holds the numbers plus the image, which
                    // formatHTMLForQRCode floats to the right at 40% width.
                    htmlBody.append(COL_START_PAIR_TWO_QR);
                    // Appending Others in two col pair

                    if (sharedPreferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
                        // The QR flag is checked again here, so QR takes priority over barcode,
                        // matching the order used in labelView and vehicleLabelView.
                        htmlBody.append(String.format(LABEL_NUM_QR_FORMAT,
                                // adding packet and job number
                                String.format(PACKET_NUMBER_FORMAT, packetNumber) +
                                        String.format(JOB_NUMBER_FORMAT, jobNumber)));

                        // Adding QR Code to the table
                        htmlBody.append(labelPairs.second == null ? "" :
                                formatHTMLForQRCode("style=\"width: 40%; position: relative; float: right;\"", "", "right", labelPairs.second));
                    } else {
                        // Barcode labels use the plain number block. Their image gets a 15px top
                        // padding and a height that depends on packetId.
                        htmlBody.append(String.format(LABEL_NUM_FORMAT,
                                // adding packet and job number
                                String.format(PACKET_NUMBER_FORMAT, packetNumber) +
                                        String.format(JOB_NUMBER_FORMAT, jobNumber)));

                        // Adding barcode to the table
                        // note : packetId -1 means labels for all packets, otherwise for a single packet
                        if (packetId == -1) {
                            // General Load
                            htmlBody.append(labelPairs.second == null ? "" :
                                    formatHTMLForQRCode("style=\"padding-top: 15px; width: 40%; position: relative; float: right;\"", "style=\"height:20px;\"", "right", labelPairs.second));
                        } else {
                            // Packet Specific Load
                            htmlBody.append(labelPairs.second == null ? "" :
                                    formatHTMLForQRCode("style=\"padding-top: 15px; width: 40%; position: relative; float: right;\"", "style=\"height:20vw;\"", "right", labelPairs.second));
                        }
                    }
                    // Adding Column tags
                    htmlBody.append(COL_END);
                }
                // Adding Column Ends
                htmlBody.append(TD_END);

                // Row Completed
                if (labeliKey % 3 == 0 || labeliKey == labelPListSize) {
                    // generate Ending tag
                    htmlBody.append(TR_END);
                    // Makes the next pair open a new tr. After the last pair this has no further
                    // effect.
                    newRow = true;
                }
            }
        }
    }

    /**
     * formats the qr code to a long string containing string formated tag
     *
     * @param code
     * @return
     */
    private static String formatHTMLForQRCode(String styleIdentifier, String resized, String alignStyle, String code) {
        // The style strings passed in can hold a bare "%" because they are arguments, not part of
        // the format string. Only QR_CODE_FORMAT itself needs the doubled %%.
        return String.format(QR_CODE_FORMAT, styleIdentifier, resized, alignStyle, code);
    }

    /**
     * returns the label details (customer name and route) of the given job
     *
     * @param context
     * @param jobId
     * @return added label
     */
    private static StringBuffer addLabel(Context context, long jobId) {
        // Builds the block that addRows places in each cell's first column: the customer name row,
        // then the route row. It reads the job and its name from the data source on every call, so
        // it runs once for each label.
        StringBuffer output = new StringBuffer();

        //Generating Data to be shown in label.
        ArrayList<Pair<String, String>> labelPediaKeys = new ArrayList<>();

        // Reads the same job data source as the entry method, but loads the job again for this
        // call.
        SurveyApp surveyApp = (SurveyApp) context.getApplicationContext();

        // Preparing Data for row
        Job job = surveyApp.getMJobDataSource().getJob(jobId);
        // The name comes from a separate data-source query by job id, not from the Job object
        // loaded above.
        String customerName = surveyApp.getMJobDataSource().getName(jobId);
        // The enquiry must have origin and destination addresses, since their cities are read
        // without null checks.
        JobEnquiry enquiry = job.getJobEnquiry();

        JobAddress fromAddress = enquiry.getOriginAddress();
        JobAddress toAddress = enquiry.getDestAddress();
        // The second value only marks an entry as kept, because the loop below skips entries with
        // a null second. Both entries here are non-null, so both rows are written.
        labelPediaKeys.add(new Pair<String, String>(customerName, " "));
        // A country is appended only when it is non-null and not blank. For example, origin "Pune"
        // with blank country and destination "Delhi" with country "India" gives "Pune to Delhi,
        // India".
        labelPediaKeys.add(new Pair<String, String>(fromAddress.getCity() + (fromAddress.getCountry() != null && fromAddress.getCountry().trim().length() != 0
                ? ", " + fromAddress.getCountry() : "") + " to " + toAddress.getCity() +
                (toAddress.getCountry() != null && toAddress.getCountry().trim().length() != 0
                        ? ", " + toAddress.getCountry() : ""), ""));

        // row control variables
        boolean evenRow = false;

        // Adding Rows
        for (Pair<String, String> labelPairs : labelPediaKeys) {
            // Skipped entries do not toggle evenRow, so row classes alternate only across entries
            // that are written.
            if (labelPairs.second == null)
                continue;

            // The first written entry, the customer name, gets the row-odd class, and the second,
            // the route, gets row-even.
            evenRow = !evenRow;
            if (evenRow) {
                Log.d("ROWS", "Odd");
            } else {
                Log.d("ROWS", "Even");
            }
            // The chosen class sets the font size: row-odd uses row_default (13vw or 26px) and
            // row-even uses row_even (8vw or 16px), as filled in by formatBody.
            output.append(evenRow ? ODD_ROW_START : EVEN_ROW_START);
            output.append(PACKET_FONT);
            // A null name is written as empty, but the wrapping divs are still appended, so the
            // row structure stays the same.
            output.append(labelPairs.first == null ? "" : labelPairs.first);
            output.append(PACKET_FONT_END);
            // Clears the floats and closes the row div opened two appends earlier.
            output.append(ROW_END);
        }
        // Returned as a StringBuffer. Callers convert it with toString before joining it into the
        // label key.
        return output;
    }
}
