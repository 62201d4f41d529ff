/*
 * Builds a single HTML page, intended for conversion to PDF, that prints labels for a job as a
 * four-column table. The entry method collects one entry per label, from packets or vehicle
 * allocations, into a list of pairs. Each pair's first value joins a label-number part and an HTML
 * text block around the marker "lblcode@!". Each pair's second value holds a Base64 JPEG of a QR
 * code or barcode, or null. addRows then reads shared preferences again to choose the cell layout
 * and splits each first value back apart. addLabel builds the job text block that every label
 * repeats.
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

public class GenAllPacketLabelFormat2HtmlForPdfUtils {

    private static final String TABLE_START = "<table>";
    private static final String TABLE_END = "</table>";
    /**
     * These class names match rules in the inline stylesheet; pair-one holds the job text block
     * and pair-two holds the label number and the code image.
     */
    private static final String COL_START_PAIR_ONE = "<div class=\"two-col-pair-one\">";
    private static final String COL_START_PAIR_ONE_QR = "<div class=\"two-col-pair-one-qr\">";
    private static final String COL_START_PAIR_TWO = "<div class=\"two-col-pair-two\">";
    private static final String COL_START_PAIR_TWO_QR = "<div class=\"two-col-pair-two-qr\">";
    private static final String COL_END = "</div>\n";
    /**
     * Used through String.format, so the doubled percent sign yields a literal 25% width; the
     * arguments are extra inline style and the cell text.
     */
    private static final String LABEL_NO_FORMAT = "<div style=\"width:25%%; position: relative; float: left; %s\">\n %s\n</div>";
    /**
     * Arguments are the container's attributes, the image width, its align value and the Base64
     * JPEG data; the width is passed in as text such as "50%", so no escaping is needed here.
     */
    private static final String QR_CODE_FORMAT = "    <div %s>\n  <center><img width=\"%s\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n  </div>\n";
    private static final String ROW_END = "<div style=\"clear:both\"></div>\n</div>\n";
    private static final String PACKET_FONT = "<div class=\"packet-font\">\n";
    private static final String PACKET_FONT_END = "</div>\n";
    private static final String BODY_END = "</body>\n</HTML>";
    private static final String EVEN_ROW_START = "<div class=\"row-even\">\n";
    private static final String ODD_ROW_START = "<div class=\"row-odd\">\n";

    /**
     * Also a format string, so the doubled percent signs yield literal 20% height and 60% width;
     * the arguments are the align value and the Base64 image data.
     */
    private static final String SUMMARY_LOGO = "    <div >\n  <center><img height=\"20%%\" width=\"60%%\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n  </div>\n";

    private static final String TR_START = "<tr>";
    private static final String TR_END = "</tr>\n";
    private static final String TD_START = "<td>";
    private static final String TD_END = "</td>\n";

    /**
     * Returns the complete HTML document. When source is "packet" (case ignored), packetId -1
     * selects every loading packet of the job and any other id selects that single packet; every
     * other source value prints the job's vehicle allocations instead. Nothing is written to
     * storage; the caller receives the markup as a string.
     */
    public static String getHTMLRepresentationForGenerateAllPacketLabel(Context context, long jobId, long packetId, String source){
        SharedPreferences prefs = context.getSharedPreferences("com.beldator.sa.execution.SharedPref",0);
        // The stylesheet makes each td 25% wide and 140pt tall, which matches the four cells per
        // row emitted by addRows. Page-break-inside avoid on tr keeps a row of labels from
        // splitting across pages, and the @page rules set A4 with zero margins.
        StringBuffer contents = new StringBuffer("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "   body{\n" +
                "     font-family: Arial;\n" +
                "       width: 100%;\n" +
                "   }\n" +
                "   table{\n" +
                "       border-collapse: collapse;\n" +
                "       width: 100%;\n" +
                "   }\n" +
                "   td{\n" +
                "       height: 140pt;\n" +
                "       width: 25%;\n" +
                "       font-size: 18px;\n" +
                "       border: 1px;\n" +
                "       border-style: dotted;\n" +
                "       font-weight: bold;\n" +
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
                "     width: 20%;\n" +
                "   }\n" +
                "   .two-col{\n" +
                "     position: relative;\n" +
                "     float: left;\n" +
                "     width: 100%;\n" +
                "   }\n" +
                "   .two-col-pair-one{\n" +
                "     float: left;\n" +
                "     width: 100%;\n" +
                "     padding:5px;\n" +
                "   }\n" +
                "   .two-col-pair-one-qr{\n" +
                "     float: left;\n" +
                "     width: 100%;\n" +
                "     padding:5px;\n" +
                "   }\n" +
                "   .two-col-pair-two{\n" +
                "     float: left;\n" +
                "     width: 0%;\n" +
                "   }\n" +
                "   .two-col-pair-two-qr{\n" +
                "     width: 100%;\n" +
                "   }\n" +
                "  .packet-font{\n" +
                "   }\n" +
                "   .row, .row-odd, .row-even, .row-default{\n" +
                "     width: 100%;\n" +
                "     display:block;\n" +
                "   }\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n\n\n");

        contents.append(TABLE_START);

        SurveyApp app = (SurveyApp) context.getApplicationContext();
        ArrayList<Pair<String,String>> labelLst = new ArrayList<>();
        if(source.equalsIgnoreCase("packet")) {
            if (packetId == -1) {
                List<Packet> packetList = app.getMPacketDataSource().getAllPacketForLoading(jobId);
                // Orders packets by ascending label number, so labels 3, 1, 2 print as 1, 2, 3.
                Collections.sort(packetList, new Comparator<Packet>() {
                    @Override
                    public int compare(Packet lhs, Packet rhs) {
                        return lhs.getLabelNo() - rhs.getLabelNo();
                    }
                });
                // An empty list adds no labels, and the table is then closed with no rows.
                if (packetList != null && packetList.size() > 0) {
                    for (Packet packet : packetList) {
                        labelView(context, prefs,labelLst,packet,jobId);
                    }
                }
            }
            else{
                Packet packet = app.getMPacketDataSource().getPacket(packetId);
                labelView(context, prefs,labelLst,packet,jobId);
            }
        }
        else {
            List<VehicleAllocation> vehicleList = app.getMVehicleAllocationDataSource().getAllVehicleAllocationAccToJobID(jobId);
            if (vehicleList != null && vehicleList.size() > 0) {
                for (VehicleAllocation vehicleObj : vehicleList) {
                    vehicleLabelView(context, prefs,labelLst,vehicleObj,jobId);
                }
            }
        }
        // addRows reads the same QR and barcode preferences itself to choose between the image
        // layout and the plain layout, so it receives identical arguments here in both cases.
        if (prefs.getBoolean("com.beldator.sa.survey.enable_qrcode", true) || prefs.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
            addRows(contents, labelLst, prefs);
        } else {
            addRows(contents, labelLst, prefs);
        }
        // The list is local to this call and has already been rendered into contents by this
        // point.
        labelLst.clear();
        contents.append(TABLE_END);
        contents.append(BODY_END);
        return contents.toString();
    }

    /**
     * Appends one vehicle label to labelLst, using the allocation's toString() as the label-number
     * part. When both preferences are enabled, the QR code wins because it is checked first. The
     * QR preference defaults to true and the barcode preference defaults to false.
     */
    private static void vehicleLabelView(Context context,SharedPreferences prefs, ArrayList<Pair<String,String>> labelLst,VehicleAllocation packet,long jobId){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The code content comes from Utils.getCustomerAndPacketInfo with the vehicle argument set
        // and the packet argument null; labelView passes them the other way round.
        if (prefs.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
            Bitmap bitmap =Utils.generateQRCode(context,Utils.getCustomerAndPacketInfo(context, packet.getJobId(), null,packet));
            // When no bitmap is produced, nothing is written to the stream, and the encoding below
            // runs on an empty byte array.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            String base64EncodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            String firstHalf = packet.toString();
            String secondHalf = addLabel(context,jobId,packet.getDescription()).toString();
            labelLst.add(new Pair<>(firstHalf + "lblcode@!" + secondHalf, base64EncodedImage));
            Log.d("Base 64 encode", base64EncodedImage);
        } else if (prefs.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
            Bitmap bitmap = Utils.generateBarCode(context,Utils.getCustomerAndPacketInfo(context, packet.getJobId(), null,packet));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            String base64EncodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            String firstHalf = packet.toString();
            String secondHalf = addLabel(context,jobId,packet.getDescription()).toString();
            labelLst.add(new Pair<>(firstHalf + "lblcode@!" + secondHalf, base64EncodedImage));
            Log.d("Base 64 encode", base64EncodedImage);
        } else {
            String firstHalf = packet.toString();
            String secondHalf = addLabel(context,jobId,packet.getDescription()).toString();
            // With neither code enabled, the image value is null, which addRows treats as "no
            // image".
            labelLst.add(new Pair<>(firstHalf + "lblcode@!" + secondHalf, null));
        }
    }

    /**
     * Same flow as vehicleLabelView, except that the label-number part is the packet's label
     * number zero-padded to four digits.
     */
    private static void labelView(Context context,SharedPreferences prefs, ArrayList<Pair<String,String>> labelLst,Packet packet,long jobId){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (prefs.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
            Bitmap bitmap =Utils.generateQRCode(context,Utils.getCustomerAndPacketInfo(context, packet.getJobId(), packet,null));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            String base64EncodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // For example, label 7 becomes "0007". Numbers with more than four digits, such as
            // 12345, are kept in full.
            String firstHalf = String.format("%04d", packet.getLabelNo());
            String secondHalf = addLabel(context,jobId,packet.getDescription()).toString();
            labelLst.add(new Pair<>(firstHalf + "lblcode@!" + secondHalf, base64EncodedImage));
            Log.d("Base 64 encode", base64EncodedImage);
        } else if (prefs.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
            Bitmap bitmap = Utils.generateBarCode(context,Utils.getCustomerAndPacketInfo(context, packet.getJobId(), packet,null));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }
            String base64EncodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            String firstHalf = String.format("%04d", packet.getLabelNo());
            String secondHalf = addLabel(context,jobId,packet.getDescription()).toString();
            labelLst.add(new Pair<>(firstHalf + "lblcode@!" + secondHalf, base64EncodedImage));
            Log.d("Base 64 encode", base64EncodedImage);
        } else {
            String firstHalf = String.format("%04d", packet.getLabelNo());
            String secondHalf = addLabel(context,jobId,packet.getDescription()).toString();
            labelLst.add(new Pair<>(firstHalf + "lblcode@!" + secondHalf, null));
        }
    }

    /**
     * Writes one td per label and opens a tr before every fourth label. A null list writes
     * nothing, which leaves the table empty.
     */
    private static void addRows(StringBuffer contents, ArrayList<Pair<String, String>> labels, SharedPreferences prefs) {
        if (labels == null) {
            return;
        }
        int labelSize = labels.size();
        // The logo is drawn only when this flag is 1; the default of 2 means a stored flag is
        // required before any logo appears.
        int logoFlag = prefs.getInt("com.beldator.sa.survey.LogoFlag", 2);
        String customerSummary = " ";
        String alignStyle = "middle";
        // Without a stored customer summary, customerSummary stays a single space; it trims to
        // empty, so the logo is skipped.
        if (prefs.contains("com.beldator.sa.survey.CustomerSummary")) {
            customerSummary = prefs.getString("com.beldator.sa.survey.CustomerSummary", "");
            // The stored value is a radio-button view id, which is mapped to an HTML align value;
            // any id other than the three known ones falls back to "middle".
            int align = prefs.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
            alignStyle = null;
            if (align == R.id.rdoLogoCenter) {
                alignStyle = "middle";
            } else if (align == R.id.rdoLogoLeft) {
                alignStyle = "left";
            } else if (align == R.id.rdoLogoRight) {
                alignStyle = "right";
            } else {
                alignStyle = "middle";
            }
            Log.d("Align Style", alignStyle);
        }
        int count = 0;
        boolean rowStart = true;
        // isOdd only feeds the log line below and does not affect the markup.
        boolean isOdd = true;
        for (Pair<String, String> label : labels) {
            count++;
            if (rowStart) {
                //--row start
                contents.append(TR_START);
                rowStart = false;
            }
            // first is "<label no>lblcode@!<label html>"
            String firstHalf = label.first.toString().split("lblcode@!")[1];
            String secondHalf = label.first.toString().split("lblcode@!")[0];
            contents.append(TD_START);
            Log.d("ROWS", isOdd ? "Odd" : "Even");
            //--Start Div
            if (prefs.getBoolean("com.beldator.sa.survey.enable_qrcode", true) || prefs.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {

                // customerSummary is placed straight into the img src as base64 image data, and
                // the logo follows the saved alignment.
                if(logoFlag == 1 && customerSummary.trim().length() > 0) {
                    // This branch adds the logo inside each cell, so it repeats on every label
                    // rather than once per page.
                    contents.append(String.format(SUMMARY_LOGO, alignStyle, customerSummary));
                }
                //--pair one start
                contents.append(COL_START_PAIR_ONE_QR);

                contents.append(label.first == null ? "" : firstHalf);
                contents.append(COL_END);

                //--pairtwo start
                contents.append(COL_START_PAIR_TWO_QR);
                // The QR layout puts the label number with 30px top padding and a half-width image
                // aligned right inside a 70% right-floated box. The barcode layout uses a
                // full-width image with middle alignment.
                if (prefs.getBoolean("com.beldator.sa.survey.enable_qrcode", true)) {
                    contents.append(String.format(LABEL_NO_FORMAT, "padding-top: 30px;", "&nbsp;" + secondHalf));
                    String imageAttributes = "style=\"position: relative; padding:0px; width: 70%; float: right;\"";
                    contents.append(label.second == null ? "" : String.format(QR_CODE_FORMAT, imageAttributes, "50%", "right", label.second));
                } else {
                    contents.append(String.format(LABEL_NO_FORMAT, "", "&nbsp;" + secondHalf));
                    String imageAttributes = "style=\"padding-bottom: 10px; width: 100%; position: relative; float: left;\"";
                    contents.append(label.second == null ? "" : String.format(QR_CODE_FORMAT, imageAttributes, "100%", "middle", label.second));
                }
                contents.append(COL_END);

            } else {
                //--pair one start
                contents.append(COL_START_PAIR_ONE);
                contents.append(label.first == null ? "" : firstHalf);
                contents.append(COL_END);

                //--pairtwo start
                contents.append(COL_START_PAIR_TWO);
                contents.append(String.format(LABEL_NO_FORMAT, "", "&nbsp;" + secondHalf));
                contents.append(label.second == null ? "" : label.second);
                contents.append(COL_END);
            }

            //-- All COL end
            contents.append(TD_END);

            // The row is closed after every fourth cell or after the last label. For example, six
            // labels give one row closed at count 4 and a second row of two cells closed at count
            // 6, so every opened tr is closed.
            if (count % 4 == 0 || count == labelSize) {
                //--row end
                contents.append(TR_END);
                rowStart = true;
            }
            isOdd = !isOdd;
        }
    }

    /**
     * Loads the job, the name, and the enquiry's origin and destination addresses for jobId, then
     * returns two stacked div rows. The first row holds the order id and the name, and the second
     * holds the transport type with origin city "to" destination city. The data is fetched again
     * on each call, which means once per label.
     */
    private static StringBuffer addLabel(Context context,long jobId,String packetDesc) {
        StringBuffer buff = new StringBuffer();
        ArrayList<Pair<String, String>> labels = new ArrayList<Pair<String, String>>();
        SurveyApp app = (SurveyApp) context.getApplicationContext();
        Job job = app.getMJobDataSource().getJob(jobId);
        String name = app.getMJobDataSource().getName(jobId);
        JobEnquiry enquiry = job.getJobEnquiry();
        JobAddress origin = enquiry.getOriginAddress();
        JobAddress dest = enquiry.getDestAddress();
        // Each pair's second value is a single space, so the null check in the loop never skips
        // these two entries.
        labels.add(new Pair<String, String>(job.getJobStringOrderId() + " "+name, " "));
        labels.add(new Pair<String, String>(enquiry.getTransport_type() + " - " + origin.getCity() + " to " + dest.getCity(), " "));
        boolean isOdd = true;
        for (Pair<String, String> label : labels) {
            if (label.second == null) continue;
            Log.d("ROWS", isOdd ? "Odd" : "Even");
            // Rows alternate between row-odd and row-even, starting with odd; the stylesheet gives
            // both classes the same full-width block style.
            buff.append(isOdd ? ODD_ROW_START : EVEN_ROW_START);
            buff.append(PACKET_FONT);
            buff.append(label.first == null ? "" : label.first);
            buff.append(PACKET_FONT_END);
            buff.append(ROW_END);
            isOdd = !isOdd;
        }
        return buff;
    }
}
