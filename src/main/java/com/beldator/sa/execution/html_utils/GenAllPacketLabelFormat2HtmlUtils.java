/*
 * Builds a printable HTML page of labels for one job, with one label per table cell and four cells
 * per table row. The public entry point picks a stylesheet header from the packet id and shared
 * preferences. It then gathers one pair per packet or per vehicle allocation: a delimited text key
 * plus an optional base64 JPEG of a QR code or barcode. Those pairs are rendered into cells, and
 * the table, body and html tags are closed. The flags enable_qrcode (default true), enable_barcode
 * and enable_label (default false) are read separately by the header, the pair builders and the
 * cell renderer, so they must stay unchanged during one call for the header, image data and cell
 * layout to match.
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
 * Every member is static and the only fields are constant HTML fragments, so each call starts from
 * a fresh buffer and a fresh pair list.
 */
public class GenAllPacketLabelFormat2HtmlUtils {

    private static final String TR_START = "<tr>";
    private static final String TR_END = "</tr>\n";
    private static final String TD_START = "<td>";
    private static final String TD_END = "</td>\n";

    private static final String TABLE_START = "<table>";
    private static final String TABLE_END = "</table>";

    private static final String BODY_END = "</body>\n</HTML>";

    /**
     * Clears the floated children and closes the row div opened by ODD_ROW_START or
     * EVEN_ROW_START; addLabel appends it after each text line so the next line starts below the
     * previous one.
     */
    private static final String ROW_END = "<div style=\"clear:both\"></div>\n</div>\n";

    private static final String EVEN_ROW_START = "<div class=\"row-even\">\n";
    private static final String ODD_ROW_START = "<div class=\"row-odd\">\n";

    /**
     * Wraps each text line together with PACKET_FONT_END; the header defines the packet-font class
     * with an empty rule.
     */
    private static final String PACKET_FONT = "<div class=\"packet-font\">\n";
    private static final String PACKET_FONT_END = "</div>\n";

    /**
     * In the stylesheet the plain pair-one column is full width with 5px padding and pair-two is
     * 0% wide, while both QR variants are full width, so in the image layout the number and image
     * sit below the text block.
     */
    private static final String COL_START_PAIR_ONE = "<div class=\"two-col-pair-one\">";
    private static final String COL_START_PAIR_TWO = "<div class=\"two-col-pair-two\">";

    private static final String COL_START_PAIR_ONE_QR = "<div class=\"two-col-pair-one-qr\">";
    private static final String COL_START_PAIR_TWO_QR = "<div class=\"two-col-pair-two-qr\">";

    private static final String COL_END = "</div>\n";

    /**
     * Two slots: extra inline CSS, then the cell text. The doubled percent sign leaves a literal
     * 20% after String.format, while the style argument may hold raw percent signs because
     * arguments are not parsed as format text.
     */
    private static final String LABEL_NO_FORMAT = "<div style=\"width:20%%; position: relative; float: left; %s\">\n %s\n</div>";
    /**
     * Four slots in order: attributes for the wrapper div, image width, image align and base64
     * image data; the data URI declares jpg to match the JPEG compression used in labelView and
     * vehicleLabelView.
     */
    private static final String QR_CODE_FORMAT = "    <div %s>\n  <center><img width=\"%s\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n  </div>\n";
    /**
     * Two slots: align, then base64 data taken from the stored customer summary preference; height
     * and width are fixed at 10% and 60%.
     */
    private static final String SUMMARY_LOGO = "    <div >\n  <center><img height=\"10%%\" width=\"60%%\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n  </div>\n";

    /**
     * Returns a complete HTML document. A mode of "packet" in any letter case renders packets, and
     * any other non-null value renders the job's vehicle allocations. In packet mode, packetId -1
     * means every packet of jobId and any other value means that single packet. packetId also
     * drives formatBody, so a vehicle call with a positive packetId gets the 7vw or 8vw header
     * instead of the bordered 18px one.
     */
    public static String getHTMLRepresentationForGenerateAllPacketLabel(Context context, long jobId, long packetId, String mode) {
        // These preferences hold the QR, barcode, label, logo flag and customer summary settings
        // that are read throughout this class.
        SharedPreferences pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref",
                Context.MODE_PRIVATE);
        // formatBody ends right after the opening body tag, so the table is appended directly
        // inside body; BODY_END later closes both body and html.
        StringBuffer stringBuffer = new StringBuffer(formatBody(packetId, pref));
        stringBuffer.append(TABLE_START); // start the table.
        // The application object supplies the packet and vehicle allocation data sources used
        // below.
        SurveyApp state = ((SurveyApp) context.getApplicationContext());

        // In each entry, first is prefix + "lblcode@!" + label HTML and second is the base64 image
        // or null; addRows splits first on that delimiter.
        ArrayList<Pair<String, String>> label = new ArrayList<>();
        // mode must be non-null, since equalsIgnoreCase is called on it directly.
        if (mode.equalsIgnoreCase("packet")) {
            //generate the label for all packets
            if (packetId == -1) {
                //load all the packet in memory
                List<Packet> packets = state.getMPacketDataSource().getAllPacketForLoading(jobId);
                // Sorts ascending by label number so the cells print in numbered order; for
                // example, numbers 12, 3 and 7 print as 0003, 0007 and 0012.
                Collections.sort(packets, new Comparator<Packet>() {
                    @Override
                    public int compare(Packet lhs, Packet rhs) {
                        return (lhs.getLabelNo() - rhs.getLabelNo());
                    }
                });
                // An empty packet list adds no pairs, which leaves an empty table between the
                // table tags.
                if (packets != null && packets.size() > 0) {
                    for (Packet packet : packets) {
                        // jobId is passed on for addLabel's job lookup, while the code payload
                        // inside labelView uses the packet's own job id.
                        labelView(context, pref, label, packet, jobId);
                    }
                }
            }else{
                //load only single Packet
                labelView(context, pref, label, state.getMPacketDataSource().getPacket(packetId), jobId);
            }

        } else {
            //generate the label for all vehicle;
            List<VehicleAllocation> allocations = state.getMVehicleAllocationDataSource().getAllVehicleAllocationAccToJobID(jobId);
            if (allocations != null && allocations.size() > 0) {
                for (VehicleAllocation allocation : allocations) {
                    // Each allocation becomes one cell in the order the data source returns them;
                    // unlike packets, allocations are not sorted here.
                    vehicleLabelView(context, pref, label, allocation, jobId);
                }
            }
        }

        // Both branches make the same addRows call; the choice between QR, barcode and plain cells
        // is made per cell inside addRows from the same flags.
        if (!pref.getBoolean("com.beldator.sa.survey.enable_qrcode", true) && !pref.getBoolean("com.beldator.sa.survey.enable_barcode", false)){
            addRows(stringBuffer, label, pref);
        } else {
            addRows(stringBuffer, label, pref);
        }

        // The list is local and is emptied once its pairs, including any encoded images, have been
        // written into the buffer.
        label.clear();
        stringBuffer.append(TABLE_END);


        stringBuffer.append(BODY_END);
        return stringBuffer.toString();
    }


    /**
     * Returns the document head, stylesheet and opening body tag. All four branches share one CSS
     * template and differ only in five values: body font size, border rule for table/th/td, table
     * width, td height and td width. A positive packetId with QR or barcode gives 7vw, no border
     * and 100% sizes. A positive packetId with the label flag gives 8vw with the same sizes. Every
     * other case gives 18px, a 3px dotted border, auto width and height, and a 5.1cm cell width.
     */
    @SuppressWarnings("ResourceType")
    private static String formatBody(long packetId, SharedPreferences pref) {

        // The branches are checked in order. Because enable_qrcode defaults to true, a positive id
        // reaches the 8vw label branch only when QR and barcode are both switched off. For
        // example, packetId 5 with QR off, barcode off and label on gives 8vw; with label also off
        // it falls through to the 18px fallback.
        if (packetId > 0 && (pref.getBoolean("com.beldator.sa.survey.enable_qrcode", true) || pref.getBoolean("com.beldator.sa.survey.enable_barcode", false))) {
            // For QR Code
            return String.format("<!DOCTYPE html>\n" +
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
                    "     width: 0%%;\n" +
                    "   }\n" +
                    "   .two-col-pair-two-qr{\n" +
                    "     float: left;\n" +
                    "     width: 100%%;\n" +
                    "   }\n" +
                    "  .packet-font{\n" +
                    "   }\n" +
                    "   .row, .row-odd, .row-even, .row-default{\n" +
                    "     width: 100%%;\n" +
                    "     display:block;\n" +
                    "   }\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\n"
                    + "\n",
                    "7vw", "", "100%", "100%", "100%");
        } else if (packetId > 0 && pref.getBoolean("com.beldator.sa.survey.enable_label", false)) {
            // For Labels
            return String.format("<!DOCTYPE html>\n" +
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
                    "     width: 0%%;\n" +
                    "   }\n" +
                    "   .two-col-pair-two-qr{\n" +
                    "     float: left;\n" +
                    "     width: 100%%;\n" +
                    "   }\n" +
                    "  .packet-font{\n" +
                    "   }\n" +
                    "   .row, .row-odd, .row-even, .row-default{\n" +
                    "     width: 100%%;\n" +
                    "     display:block;\n" +
                    "   }\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\n"
                    + "\n",
                    "8vw", "", "100%", "100%", "100%");
        } else if (packetId == -1 && (pref.getBoolean("com.beldator.sa.survey.enable_qrcode", true) || pref.getBoolean("com.beldator.sa.survey.enable_barcode", false))) {
            // For QR Code
            return String.format("<!DOCTYPE html>\n" +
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
                    "     width: 0%%;\n" +
                    "   }\n" +
                    "   .two-col-pair-two-qr{\n" +
                    "     float: left;\n" +
                    "     width: 100%%;\n" +
                    "   }\n" +
                    "  .packet-font{\n" +
                    "   }\n" +
                    "   .row, .row-odd, .row-even, .row-default{\n" +
                    "     width: 100%%;\n" +
                    "     display:block;\n" +
                    "   }\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\n"
                    + "\n",
                    "18px", "border: 3px dotted black;\n", "auto", "auto", "5.1cm");
        }
        // For Labels
        return String.format("<!DOCTYPE html>\n" +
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
                "     width: 0%%;\n" +
                "   }\n" +
                "   .two-col-pair-two-qr{\n" +
                "     float: left;\n" +
                "     width: 100%%;\n" +
                "   }\n" +
                "  .packet-font{\n" +
                "   }\n" +
                "   .row, .row-odd, .row-even, .row-default{\n" +
                "     width: 100%%;\n" +
                "     display:block;\n" +
                "   }\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "\n"
                + "\n",
                "18px", "border: 3px dotted black;\n", "auto", "auto", "5.1cm");
    }


    /**
     * Appends one pair for a packet. first is the label number zero-padded to four digits (label 7
     * gives "0007"), then the delimiter, then the two-line HTML from addLabel; second is the
     * encoded image. QR takes precedence over barcode when both flags are set. With neither flag,
     * second is null and addRows takes its plain branch, which prints nothing for it.
     */
    private static void labelView(Context context, SharedPreferences pref, ArrayList<Pair<String, String>> label, Packet packet, long jobId) {
        // Each call uses its own stream. It stays empty when the generator returns null, so the
        // encoded string then carries no image data, yet the cell still receives an img tag.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (pref.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
            // The QR payload comes from Utils.getCustomerAndPacketInfo, called with the packet and
            // no allocation.
            Bitmap bitmap = Utils.generateQRCode(context, Utils.getCustomerAndPacketInfo(context, packet.getJobId(), packet, null));
            if (bitmap != null) {
                // A quality of 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            // Base64.DEFAULT wraps the output into lines; the text is inserted into the img data
            // URI unchanged.
            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            label.add(new Pair<String, String>(String.format("%04d", packet.getLabelNo()) + "lblcode@!" + addLabel(context, jobId, packet.getDescription()).toString(), encodedImage));
            // Logs the whole encoded image at debug level, once per label.
            Log.d("Base 64 encode", encodedImage);
        }else if(pref.getBoolean("com.beldator.sa.survey.enable_barcode", false)){
            // The barcode path mirrors the QR path except for the generator; addRows later gives
            // barcodes a wider image than QR codes.
            Bitmap bitmap = Utils.generateBarCode(context, Utils.getCustomerAndPacketInfo(context, packet.getJobId(), packet, null));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            label.add(new Pair<String, String>(String.format("%04d", packet.getLabelNo()) + "lblcode@!" + addLabel(context, jobId, packet.getDescription()).toString(), encodedImage));
            Log.d("Base 64 encode", encodedImage);
        } else {
            // Plain labels carry a null image, which addQRCode and the plain branch of addRows
            // both skip.
            label.add(new Pair<String, String>(String.format("%04d", packet.getLabelNo()) + "lblcode@!" + addLabel(context, jobId, packet.getDescription()).toString(), null));
        }
    }

    /**
     * Works like labelView but for a vehicle allocation: the text before the delimiter is
     * allocation.toString() rather than a padded label number, and the code payload is built with
     * the allocation and no packet. addRows reads only the first two parts of the split, so that
     * text must not contain "lblcode@!".
     */
    private static void vehicleLabelView(Context context, SharedPreferences pref, ArrayList<Pair<String, String>> label, VehicleAllocation allocation, long jobId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (pref.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
            Bitmap bitmap = Utils.generateQRCode(context, Utils.getCustomerAndPacketInfo(context, allocation.getJobId(), null, allocation));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // The text before the delimiter becomes the 20%-wide number cell in addRows, in place
            // of a packet's label number.
            label.add(new Pair<String, String>(allocation.toString() + "lblcode@!" + addLabel(context, jobId, allocation.getDescription()).toString(), encodedImage));
            Log.d("Base 64 encode", encodedImage);
        } else if(pref.getBoolean("com.beldator.sa.survey.enable_barcode", false)){
            Bitmap bitmap = Utils.generateBarCode(context, Utils.getCustomerAndPacketInfo(context, allocation.getJobId(), null, allocation));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            label.add(new Pair<String, String>(allocation.toString() + "lblcode@!" + addLabel(context, jobId, allocation.getDescription()).toString(), encodedImage));
            Log.d("Base 64 encode", encodedImage);
        } else {
            label.add(new Pair<String, String>(allocation.toString() + "lblcode@!" + addLabel(context, jobId, allocation.getDescription()).toString(), null));
        }
    }

    /**
     * Add QR code or label in required HTML format as per the input data.
     */
    private static void addRows(StringBuffer stringBuffer, ArrayList<Pair<String, String>> label, SharedPreferences pref) {
        // A null list renders nothing, and an empty list appends no row tags either, so the table
        // stays empty.
        if (label != null) {
            int size = label.size();
            int count = 0;
            // The default of 2 means no logo is drawn unless the flag was stored as 1.
            int LogoFlag = pref.getInt("com.beldator.sa.survey.LogoFlag", 2);
            boolean startRow = true;
            boolean isRowOdd = true;
            // A single space trims to empty, so without a stored customer summary the logo check
            // inside the loop always fails.
            String customerLogo = " ";
            String alignmentStyle = "middle";
            // The stored summary string is used directly as base64 image data in SUMMARY_LOGO.
            if (pref.contains("com.beldator.sa.survey.CustomerSummary")) {
                String customerName = pref.getString("com.beldator.sa.survey.CustomerSummary", "");
                customerLogo = customerName;
                // The stored value is compared against radio button ids; an id that matches none
                // of them keeps "middle", the same as the center default.
                int logoAlignment = pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
                if (logoAlignment == R.id.rdoLogoCenter) {
                    alignmentStyle = "middle";
                } else if (logoAlignment == R.id.rdoLogoLeft) {
                    alignmentStyle = "left";
                } else if (logoAlignment == R.id.rdoLogoRight) {
                    alignmentStyle = "right";
                }
                Log.d("Align Style", alignmentStyle);
            }
            // Cells are laid out four per row. count is 1 for the first cell, and a row closes
            // after every fourth cell or after the last one, so 10 labels give rows of 4, 4 and 2
            // cells.
            for (Pair<String, String> pair : label) {

                count++;
                // A row opens only on the first cell after a close, so every opened row is closed
                // by the count check at the end of the loop.
                if (startRow) {
                    stringBuffer.append(TR_START);
                    startRow = false;
                }
                // the first part holds the label number, the second the label HTML
                String[] split = pair.first.split("lblcode@!");
                // split[0] is the prefix (padded number or allocation text) and split[1] is the
                // label HTML, so labelNo holds the HTML block and lblCode holds the number. A
                // first string without the delimiter gives a one-element array, and reading index
                // 1 then throws.
                String labelNo = split[1];
                String lblCode = split[0];
                stringBuffer.append(TD_START);
                // isRowOdd only feeds this debug log; it selects no CSS class in the cells.
                Log.d("ROWS", isRowOdd ? "Odd" : "Even");
                // This is the same test used in formatBody and the pair builders, so image cells
                // are built only when QR or barcode is on.
                if (pref.getBoolean("com.beldator.sa.survey.enable_qrcode", true) || pref.getBoolean("com.beldator.sa.survey.enable_barcode", false)){
                    // The logo is drawn at the top of every image cell, not once per page.
                    if (LogoFlag == 1 && customerLogo.trim().length() > 0) {
                        addSummaryLogo(stringBuffer, alignmentStyle, customerLogo);
                    }
                    stringBuffer.append(COL_START_PAIR_ONE_QR);
                    stringBuffer.append(pair.first == null ? "" : labelNo);
                    stringBuffer.append(COL_END);
                    stringBuffer.append(COL_START_PAIR_TWO_QR);
                    // For QR, the number gets top and left padding and the image is 35% wide and
                    // right-aligned. For barcode, the number has no extra padding and the image
                    // fills a right-floated div that is 80% wide with 10px bottom padding.
                    if (pref.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
                        addLabelNo(stringBuffer, "padding-top: 10%; padding-left: 2%;", lblCode);
                        addQRCode(stringBuffer, "", "35%", "right", pair.second);
                    }else{
                        addLabelNo(stringBuffer, "", lblCode);
                        addQRCode(stringBuffer, "style=\"padding-bottom: 10px; width: 80%; position: relative; float: right;\"", "100%", "right", pair.second);
                    }
                    stringBuffer.append(COL_END);
                }else{
                    // Plain layout: the label HTML goes into the full-width pair-one column, then
                    // the number is centered in pair-two, which the stylesheet sizes at 0% width.
                    stringBuffer.append(COL_START_PAIR_ONE);
                    stringBuffer.append(pair.first == null ? "" : labelNo);
                    stringBuffer.append(COL_END);
                    stringBuffer.append(COL_START_PAIR_TWO);
                    stringBuffer.append("<div align=\"center\">");
                    stringBuffer.append(lblCode);
                    stringBuffer.append("</div>");
                    // pair.second is null for plain labels built by labelView, so nothing follows
                    // the number.
                    stringBuffer.append(pair.second == null ? "" : pair.second);
                    stringBuffer.append(COL_END);
                }
                stringBuffer.append(TD_END);

                // When size is a multiple of four, the last cell meets both conditions but the row
                // still closes only once, because this is a single test.
                if (count%4 == 0 || count == size){
                    stringBuffer.append(TR_END);
                    startRow = true;
                }
                // reverse the row switch flag
                isRowOdd = !isRowOdd;
            }
        }
    }

    /**
     * Builds the two text lines printed on every label for the job: the order id, four
     * non-breaking spaces and the customer name; then the transport type with the origin city "to"
     * the destination city. Each call reads the job, its name and its enquiry from the job data
     * source, so a page of N labels does N lookups of the same job. jobId must resolve to a job
     * whose enquiry has both addresses, since each is dereferenced directly.
     */
    private static StringBuffer addLabel(Context context, long jobId, String packetLable) {

        StringBuffer labelFormat = new StringBuffer();

        ArrayList<Pair<String, String>> data = new ArrayList<>();

        SurveyApp state = ((SurveyApp) context.getApplicationContext());

        Job job = state.getMJobDataSource().getJob(jobId);
        String customerName = state.getMJobDataSource().getName(jobId);
        JobEnquiry jobEnquiry = job.getJobEnquiry();
        JobAddress originAddress = jobEnquiry.getOriginAddress(), destAddress = jobEnquiry.getDestAddress();
        // The " " second values exist only to pass the null test in the loop, so both lines always
        // render.
        data.add(new Pair<String, String>(job.getJobStringOrderId()+"&nbsp;&nbsp;&nbsp;&nbsp;"+customerName, " "));
        data.add(new Pair<String, String>(jobEnquiry.getTransport_type() + " - " + originAddress.getCity() + " to " + destAddress.getCity(), " "));
        boolean isRowOdd = true;
        for (Pair<String, String> pair : data) {
            if (pair.second == null) {
                continue;
            }
            Log.d("ROWS", isRowOdd ? "Odd" : "Even");
            // Lines alternate classes: the first line is row-odd and the second is row-even, and
            // the stylesheet gives both the same full-width block style.
            labelFormat.append(isRowOdd ? ODD_ROW_START : EVEN_ROW_START);
            labelFormat.append(PACKET_FONT);
            labelFormat.append(pair.first == null ? "" : pair.first);
            labelFormat.append(PACKET_FONT_END);
            labelFormat.append(ROW_END);
            // reverse the row switch flag
            isRowOdd = !isRowOdd;
        }
        return labelFormat;
    }

    /**
     * customerLogo is inserted into the data URI as-is, with no encoding step here.
     */
    private static void addSummaryLogo(StringBuffer stringBuffer, String align, String customerLogo) {
        stringBuffer.append(String.format(SUMMARY_LOGO, align, customerLogo));
    }

    /**
     * The number div is 20% wide and floats left, which leaves room for the image beside it.
     */
    private static void addLabelNo(StringBuffer stringBuffer, String style, String data) {
        stringBuffer.append(String.format(LABEL_NO_FORMAT, style, data));
    }

    /**
     * A null image appends nothing, while an empty string still emits the img tag with empty data.
     */
    private static void addQRCode(StringBuffer stringBuffer, String style, String width, String align, String qrcode) {
        stringBuffer.append(qrcode == null ? "" : String.format(QR_CODE_FORMAT, style, width, align, qrcode));
    }
}
