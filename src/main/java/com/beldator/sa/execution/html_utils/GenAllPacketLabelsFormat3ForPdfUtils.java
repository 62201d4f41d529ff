/*
 * Builds one HTML document of printable labels for a job. The labels sit in a table of dotted
 * cells, three to a row, on zero-margin A4 pages meant for PDF output. The public entry point
 * loads the job and collects one pair per label, taken either from packets or from the job's
 * vehicle allocations. In each pair, the first part joins a label identifier and a name-and-route
 * block with the "lblcode@!" separator. The second part holds a Base64 JPEG of a QR code or
 * barcode, or null when both are off. addRows then splits each pair and writes a cell whose layout
 * follows the same QR and barcode preferences.
 */
package com.beldator.sa.execution.html_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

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
 * Holds only constant HTML fragments and static methods, so it keeps no state between calls.
 */
public class GenAllPacketLabelsFormat3ForPdfUtils {
    private static final String COL_START_PAIR_ONE = "<div class=\"two-col-pair-one\">";
    private static final String COL_START_PAIR_ONE_QR = "<div class=\"two-col-pair-one-qr\">";
    private static final String COL_START_PAIR_TWO = "<div class=\"two-col-pair-two\">";
    private static final String COL_START_PAIR_TWO_QR = "<div class=\"two-col-pair-two-qr\">";
    private static final String PACKET_FONT = "<div class=\"packet-font\">\n";
    private static final String PACKET_FONT_END = "</div>\n";
    private static final String TRANSPORT_FORMAT = "<div class=\"transport\">%s</div>\n";
    private static final String LABEL_NUM_FORMAT = "<div class=\"label-number\">\n%s\n</div>\n";
    private static final String LABEL_NUM_QR_FORMAT = "<div class=\"label-number-qr\">\n%s\n</div>\n";
    private static final String COL_QR = "<div style=\"float: right;\">&nbsp;</div>\n";
    private static final String PACKET_NUMBER_FORMAT = "<div class=\"packet-number\">%s</div>\n";
    private static final String JOB_NUMBER_FORMAT = "<div class=\"job-number\">%s</div>\n";
    private static final String COL_END = "</div>\n";
    private static final String ODD_ROW_START = "<div class=\"row-odd\">\n";
    private static final String EVEN_ROW_START = "<div class=\"row-even\">\n";
    /**
     * Clears the floats of the row's children before closing the row div, so each row written by
     * addLabel starts below the one before.
     */
    private static final String ROW_END = "<div style=\"clear:both\"></div>\n</div>\n";
    /**
     * Takes four arguments in order: attributes for the outer div, the img width, extra img
     * attributes, and the Base64 JPEG data placed in a data URI.
     */
    private static final String QR_CODE_FORMAT = "    <div %s>\n" +
            "  <center style=\"display:inline;\"><img width=\"%s\" %s" +
            "    src=\"data:image/jpg;base64,%s\" /></center>\n" +
            "  </div>\n";
    private static final String TABLE_START = "<table>";
    private static final String TABLE_END = "</table>";
    private static final String TR_START = "<tr>";
    private static final String TR_END = "</tr>\n";
    private static final String TD_START = "<td>";
    private static final String TD_END = "</td>\n";
    private static final String BODY_END = "</body>\n" +
            "</HTML>";

    /**
     * Used as a format string, so each literal percent sign is doubled; its arguments are the img
     * align value, the Base64 data for the image, and markup placed beside it, which addRows fills
     * with the transport div.
     */
    private static final String SUMMARY_LOGO = "    <div >\n" +
            "  <div style=\"float: left; width;50%%\"><img width=\"100%%\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" />\n" +
            "</div>\n" +
            "   %s\n" +
            "  </div>\n";

    /**
     * Returns the full HTML text. strLabel equal to packet, in any case, selects packet labels,
     * and any other value selects one label per vehicle allocation of the job. For packets,
     * lPacketId of -1 means every packet returned for loading of the job, and any other id means
     * only that packet; the id is also passed on to addRows.
     */
    public static String getHTMLRepresentationForGenerateAllPacketLabel(Context context, long lJobId, long lPacketId, String strLabel) {

        // Every preference used here comes from this file: the QR, barcode, logo flag and customer
        // summary keys.
        SharedPreferences preferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
        // A td is 197pt wide, so a row of three cells takes 591pt, within the roughly 595pt width
        // of an A4 page once the @page margins are zero. page-break-inside avoid keeps a row of
        // labels from splitting across pages.
        StringBuffer sb = new StringBuffer("<!DOCTYPE html>\n" +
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
                "       width: 197pt;\n" +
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
                "     width: 100%;\n" +
                "   }\n" +
                "   .two-col{\n" +
                "     position: relative;\n" +
                "     float: left;\n" +
                "     width: 44%;\n" +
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
                "     width: 100%;\n" +
                "   }\n" +
                "   .two-col-pair-two-qr{\n" +
                "     float: left;\n" +
                "     width: 100%;\n" +
                "   }\n" +
                "  .packet-font{\n" +
                "   }\n" +
                "   .transport{\n" +
                "       float: right;\n" +
                "       padding-right: 10%;\n" +
                "       font-size: 20px;\\n" +
                "   }\n" +
                "   .label-number-qr{\n" +
                "       width: 60%;\n" +
                "       float: left;\n" +
                "       padding-top: 25px;\n" +
                "       padding-left: 5px;\n" +
                "   }\n" +
                "   .label-number{\n" +
                "       width: 58%;\n" +
                "       float: left;\n" +
                "       padding-left: 5px;\n" +
                "   }\n" +
                "   .packet-number{\n" +
                "       font-size: 26px;\n" +
                "   }\n" +
                "   .job-number{\n" +
                "       font-size: 18px;\n" +
                "       padding-top: 5px;\n" +
                "   }\n" +
                "   .row, .row-odd, .row-default{\n" +
                "       width: 100%;\n" +
                "       display:block;\n" +
                "       font-size: 26px;\n" +
                "   }\n" +
                "   .row-even{\n" +
                "       width: 100%;\n" +
                "       display:block;\n" +
                "       font-size: 16px;\n" +
                "       padding-top: 5px;" +
                "   }\n" +
                "" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "\n" +
                "\n");
        // Table Start
        sb.append(TABLE_START);

        // The job is loaded here only for its transport type and order number, which every label
        // shares; addLabel reloads it for each label to get names and addresses.
        SurveyApp surveyApp = ((SurveyApp) context.getApplicationContext());
        Job j = surveyApp.getMJobDataSource().getJob(lJobId);
        String strTransportType = Utils.getTransportModeStr(context, j.getJobEnquiry().getTransport_type());

        String orderNumber = j.getJobStringOrderId();

        ArrayList<Pair<String, String>> listForLabels = new ArrayList<>();

        if (strLabel.equalsIgnoreCase("packet")) {
            if (lPacketId == -1) {
                List<Packet> listAllPackets = surveyApp.getMPacketDataSource().getAllPacketForLoading(lJobId);

                // sort based on labels.
                Collections.sort(listAllPackets, new Comparator<Packet>() {
                    @Override
                    public int compare(Packet o1, Packet o2) {
                        // Sorts ascending by label number: for labels 12 and 3 the result is 9,
                        // which is positive, so label 3 comes first.
                        return o1.getLabelNo() - o2.getLabelNo();
                    }
                });

                // An empty list adds no pairs, so the table gets no rows.
                if (listAllPackets.size() > 0) {


                    for (Packet packet : listAllPackets) {
                        labelView(context, preferences, listForLabels, packet, lJobId);
                    }
                }
            } else {
                // A single packet id produces exactly one label.
                Packet packet = surveyApp.getMPacketDataSource().getPacket(lPacketId);
                labelView(context, preferences, listForLabels, packet, lJobId);
            }

        } else {

            // A null or empty allocation list leaves listForLabels empty, and the document then
            // holds an empty table.
            List<VehicleAllocation> listVehicleAllocations = surveyApp.getMVehicleAllocationDataSource().getAllVehicleAllocationAccToJobID(lJobId);
            if (listVehicleAllocations != null && listVehicleAllocations.size() > 0) {
                for (VehicleAllocation vehicleAllocation : listVehicleAllocations) {
                    vehicleLabelView(context, preferences, listForLabels, vehicleAllocation, lJobId);
                }
            }
        }

        // Runs only after every pair is collected, because addRows closes the last row by
        // comparing its count with the list size.
        addRows(sb, listForLabels, preferences, strTransportType, orderNumber, lPacketId);
        listForLabels.clear();

        // Adding Table End TAG
        sb.append(TABLE_END);
        // BODY_END closes the body and html elements opened in the initial buffer.
        return sb.append(BODY_END).toString();
    }

    /**
     * Appends one pair for a vehicle allocation, built as in labelView. The part before the
     * separator is the allocation's toString, and the allocation, not a packet, is passed to the
     * code generator.
     */
    private static void vehicleLabelView(Context context, SharedPreferences preferences, ArrayList<Pair<String, String>> listForLabels, VehicleAllocation vehicleAllocation, long lJobId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // QR defaults to on and takes precedence: the barcode preference, default off, is read
        // only when QR is off.
        boolean enable_qr_code = preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true);
        if (enable_qr_code) {
            String strQRCode = Utils.getCustomerAndPacketInfo(context, vehicleAllocation.getJobId(),
                    null, vehicleAllocation);
            Bitmap bmpForQR = Utils.generateQRCode(context, strQRCode);
            if (bmpForQR != null) {
                bmpForQR.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            // When generation returns null, nothing is written to baos, so the encoded value comes
            // from an empty array rather than being null, and addRows still writes an img tag for
            // it.
            String imgSrcQRZoom = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            listForLabels.add(new Pair<>(vehicleAllocation.toString() + "lblcode@!" + addLabel(context, lJobId).toString(), imgSrcQRZoom));
            Log.d("Base 64 encode", imgSrcQRZoom);
        } else {
            boolean enable_barcode = preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false);
            if (enable_barcode) {
                // Create Bar Code
                String strQRCode = Utils.getCustomerAndPacketInfo(context, vehicleAllocation.getJobId(),
                        null ,vehicleAllocation);

                Bitmap bitmap = Utils.generateBarCode(context, strQRCode);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                String imgSrcBarCode = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                listForLabels.add(new Pair<>(vehicleAllocation.toString() + "lblcode@!" + addLabel(context, lJobId).toString(), imgSrcBarCode));
                Log.d("Base 64 encode", imgSrcBarCode);
            } else {
                // With both codes off the image part is null; addRows then takes its branch
                // without codes and never reads it.
                listForLabels.add(new Pair<>(vehicleAllocation.toString() + "lblcode@!" + addLabel(context, lJobId).toString(), null));
            }
        }
    }

    /**
     * Appends one pair for a packet. The first part is the label number padded to four digits, so
     * 7 becomes 0007 while 12345 stays whole, then the separator, then the addLabel markup. The
     * image part is a Base64 JPEG of the QR code or barcode, or null.
     */
    private static void labelView(Context context, SharedPreferences preferences, ArrayList<Pair<String, String>> listForLabels,
                                  Packet packet, long lJobId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean enable_qr_code = preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true);
        if (enable_qr_code) {
            String strQRCode = Utils.getCustomerAndPacketInfo(context, packet.getJobId(),
                    packet, null);
            Bitmap bmpForQR = Utils.generateQRCode(context, strQRCode);
            if (bmpForQR != null) {
                bmpForQR.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            String imgSrcQRZoom = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            listForLabels.add(new Pair<>(String.format("%04d", packet.getLabelNo()) + "lblcode@!"
                    + addLabel(context, lJobId).toString(), imgSrcQRZoom));
            Log.d("Base 64 encode", imgSrcQRZoom);
        } else {
            boolean enable_barcode = preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false);
            if (enable_barcode) {
                // Create Bar Code
                String strQRCode = Utils.getCustomerAndPacketInfo(context, packet.getJobId(),
                        packet, null);
                Bitmap bitmap = Utils.generateBarCode(context, strQRCode);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                String imgSrcBarCode = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                listForLabels.add(new Pair<>(String.format("%04d", packet.getLabelNo()) + "lblcode@!"
                        + addLabel(context, lJobId).toString(), imgSrcBarCode));
                Log.d("Base 64 encode", imgSrcBarCode);
            } else {
                listForLabels.add(new Pair<>(String.format("%04d", packet.getLabelNo()) + "lblcode@!"
                        + addLabel(context, lJobId).toString(), null));
            }
        }
    }

    /**
     * Writes one td per pair, opening a tr before the first cell and after each closed row, and
     * closing it after every third cell or after the last pair. For seven pairs the rows hold 3, 3
     * and 1 cells; an empty or null list writes nothing.
     */
    private static void addRows(StringBuffer sb, ArrayList<Pair<String, String>> listAllPackets,
                                SharedPreferences preferences, String strTransportType,
                                String orderNumber, long packetId) {
        if (listAllPackets != null) {
            int totalSize = listAllPackets.size();
            boolean isOdd = true;
            boolean addTRSTART = true;
            int lblCount = 0;
            // The logo with the customer summary is shown only when this flag is 1; the default of
            // 2 leaves it out.
            int iLogoFlag = preferences.getInt("com.beldator.sa.survey.LogoFlag", 2);
            String customerSummary;
            // The stored summary is placed as Base64 image data in SUMMARY_LOGO. A missing key
            // gives a single space, which trims to nothing and so skips the logo.
            if (preferences.contains("com.beldator.sa.survey.CustomerSummary")) {
                customerSummary = preferences.getString("com.beldator.sa.survey.CustomerSummary", "");
            } else {
                customerSummary = " ";
            }
            for (Pair<String, String> pair : listAllPackets) {
                lblCount++;
                if (addTRSTART) {
                    // Adding Tr Start TAG
                    sb.append(TR_START);
                    addTRSTART = false;
                }
                // Index 0 is the padded label number or allocation text, shown as the packet
                // number. Index 1 is the addLabel markup, shown in the first column. Each label's
                // addLabel block always holds two rows, so the text after the separator is never
                // empty.
                String[] arrListStr = pair.first.split("lblcode@!");
                String strLblNo = arrListStr[1];
                String strPacketNo = arrListStr[0];
                String strImgURI = pair.second;

                // Adding Td Start TAG
                sb.append(TD_START);
                Log.d("ROWS", isOdd ? "Odd" : "Even");
                // Read again for each cell. These values must match what labelView used, since the
                // image part was filled only when one of them was on.
                boolean enable_qr_code = preferences.getBoolean("com.beldator.sa.survey.enable_qrcode", true);

                boolean enable_barcode = preferences.getBoolean("com.beldator.sa.survey.enable_barcode", false);

                // With a code on, the transport type appears only inside the logo block; without
                // one it is written as its own floated div.
                if (enable_qr_code || enable_barcode) {
                    if (iLogoFlag == 1) {
                        if (customerSummary.trim().length() > 0) {
                            sb.append(String.format(SUMMARY_LOGO, "left", customerSummary, String.format(TRANSPORT_FORMAT, strTransportType)));
                        }
                    }
                    sb.append(COL_START_PAIR_ONE_QR);
                    sb.append((strLblNo == null) ? "": strLblNo);

                    sb.append(COL_END);
                    sb.append(COL_START_PAIR_TWO_QR);
                    // QR wins over barcode here, as in labelView; the QR image takes a 35% wide
                    // float beside the numbers, with the img at 70% of that.
                    if (enable_qr_code) {
                        sb.append(String.format(LABEL_NUM_QR_FORMAT,
                                String.format(PACKET_NUMBER_FORMAT, strPacketNo) + String.format(JOB_NUMBER_FORMAT, orderNumber)));
                        sb.append((strImgURI == null) ? "" :
                                String.format(QR_CODE_FORMAT, "style=\"width: 35%; position: relative; float: left;\"",
                                        "70%", "", strImgURI));
                    } else {
                        // The barcode layout uses the label-number class, 58% wide with no top
                        // padding, instead of the QR layout's 60% width and 25px top padding.
                        sb.append(String.format(LABEL_NUM_FORMAT,
                                String.format(PACKET_NUMBER_FORMAT, strPacketNo) + String.format(JOB_NUMBER_FORMAT, orderNumber)));
                        if (packetId == -1) {
                            sb.append((strImgURI == null) ? "" :
                                    String.format(QR_CODE_FORMAT, "style=\"padding-top: 15px; width: 40%; position: relative; float: left;\"",
                                            "80%", "style=\"height:20px;\"", strImgURI));
                        } else {
                            sb.append((strImgURI == null) ? "" :
                                    String.format(QR_CODE_FORMAT, "style=\"padding-top: 15px; width: 40%; position: relative; float: left;\"",
                                            "80%", "style=\"height:20px;\"", strImgURI));
                        }
                    }

                    sb.append(COL_END);
                } else {
                    // Without codes each cell holds the transport type, then the addLabel block,
                    // then the numbers, with an empty right float in the space a code would take.
                    sb.append(String.format(TRANSPORT_FORMAT, strTransportType));
                    sb.append(COL_START_PAIR_ONE);
                    sb.append(strLblNo);
                    sb.append(COL_END);
                    sb.append(COL_START_PAIR_TWO);
                    sb.append(String.format(LABEL_NUM_FORMAT,
                            String.format(PACKET_NUMBER_FORMAT, strPacketNo) + String.format(JOB_NUMBER_FORMAT, orderNumber)));
                    sb.append(COL_QR);
                    sb.append(COL_END);
                }
                isOdd = !isOdd;

                // Adding Td End TAG
                sb.append(TD_END);
                // lblCount is 1 for the first pair, so the row closes after pairs 3, 6, 9 and so
                // on, and also on the final pair when the total is not a multiple of three. For
                // six pairs both conditions hold on the last one, and the row is closed once.
                if ((lblCount % 3 == 0) || lblCount == totalSize) {
                    // Adding Tr End TAG
                    sb.append(TR_END);
                    addTRSTART = true;
                }
            }
        }
    }

    /**
     * Builds the name-and-route block for a label. The first row holds the name from the job data
     * source. The second holds the origin city and country, then "to", then the destination city
     * and country. Each call reloads the job, so this data is fetched once per label.
     */
    private static StringBuffer addLabel(Context context, long lJobId) {
        StringBuffer sb = new StringBuffer();
        ArrayList<Pair<String, String>> listVal = new ArrayList<>();

        SurveyApp surveyApp = (SurveyApp) context.getApplicationContext();
        Job j = surveyApp.getMJobDataSource().getJob(lJobId);
        String name = surveyApp.getMJobDataSource().getName(lJobId);
        JobEnquiry jobEnquiry = j.getJobEnquiry();
        JobAddress originAddress = jobEnquiry.getOriginAddress();
        JobAddress destAddress = jobEnquiry.getDestAddress();

        // Both pairs get a non-null second value, so the loop below skips neither of them.
        listVal.add(new Pair<String, String>(name, " "));
        // A null or blank country is dropped along with its comma, so cities A and B with
        // countries C and blank give "A, C to B".
        listVal.add(new Pair<String, String>((new StringBuilder()).append(originAddress.getCity()).
                append(originAddress.getCountry() == null || originAddress.getCountry().trim().length() == 0
                        ? "" : ", " + originAddress.getCountry())
                .append(" to ").append(destAddress.getCity())
                .append(destAddress.getCountry() == null || destAddress.getCountry().trim().length() == 0
                        ? "" : ", " + destAddress.getCountry()).toString(), ""));

        // Rows alternate classes. The first row gets row-odd at 26px, and the second gets row-even
        // at 16px with top padding, so the name prints larger than the route.
        boolean isOdd = true;

        for (Pair<String, String> label : listVal) {
            if (label.second == null) continue;
            Log.d("ROWS", isOdd ? "Odd" : "Even");
            sb.append(isOdd ? GenAllPacketLabelsFormat3ForPdfUtils.ODD_ROW_START : GenAllPacketLabelsFormat3ForPdfUtils.EVEN_ROW_START);
            sb.append(PACKET_FONT);
            sb.append((label.first == null) ? "" : label.first);
            sb.append(PACKET_FONT_END);

            sb.append(ROW_END);
            isOdd = !isOdd;
        }
        return sb;
    }
}
