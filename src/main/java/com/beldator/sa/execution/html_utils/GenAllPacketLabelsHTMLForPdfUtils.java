/*
 * Builds one A4-styled HTML page of labels, with one table cell per label and four cells to a
 * table row. The public entry method first collects one pair per label, holding label text and a
 * base64 JPEG code image, made from fresh scan ids, from packets or from vehicle allocations. One
 * of two row writers then turns that list into cells, after formatBody has written the head and
 * CSS and before the table and body closers are appended. Shared preferences decide whether a QR
 * code, a barcode or no image is drawn, which cell sizing applies and whether a logo tops each
 * label. Label text and its detail HTML travel as one string joined by the marker "lblcode@!",
 * which addRows splits apart again.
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
import java.util.List;

public class GenAllPacketLabelsHTMLForPdfUtils {


    /**
     * Markup pieces for the grid: each label becomes one td, and each group of up to four labels
     * becomes one tr.
     */
    private static final String TABLE_START = "<table>";
    private static final String TABLE_END = "</table>";
    private static final String TR_START = "<tr>";
    private static final String TR_END = "</tr>\n";
    private static final String TD_START = "<td>";
    private static final String TD_END = "</td>\n";
    /**
     * These class names must match selectors in the CSS written by formatBody; one-col and two-col
     * hold the value and the title of each detail line built by addLabel.
     */
    private static final String COL_ONE="<div class=\"one-col\">";
    private static final String COL_TWO="<div class=\"two-col\">";
    /**
     * Pair-one classes hold the label heading and details, and pair-two classes hold the code
     * image; the plain pair-two class is styled 0% wide in the CSS.
     */
    private static final String COL_START_PAIR_ONE="<div class=\"two-col-pair-one\">";
    private static final String COL_START_PAIR_ONE_QR="<div class=\"two-col-pair-one-qr\">";
    private static final String COL_START_PAIR_TWO="<div class=\"two-col-pair-two\">";
    private static final String COL_START_PAIR_TWO_QR="<div class=\"two-col-pair-two-qr\">";
    private static final String COL_END="</div>\n";
    private static final String PACKET_FONT="<div class=\"packet-font\">\n";
    private static final String PACKET_FONT_END="</div>\n";
    /**
     * Odd and even starts alternate per detail line in addLabel; one CSS rule covers both classes,
     * so only the class name differs.
     */
    private static final String ODD_ROW_START = "<div class=\"row-odd\">\n";
    private static final String EVEN_ROW_START = "<div class=\"row-even\">\n";
    /**
     * Clears the floated title and value columns so the row div encloses them, then closes that
     * row div.
     */
    private static final String ROW_END = "<div style=\"clear:both\"></div>\n</div>\n";
    /**
     * Placeholders in order: extra div attributes, image width, align value and the base64 JPEG
     * data, which is embedded inline as a data URI.
     */
    private static final String QR_CODE_FORMAT = "    <div %s>\n  <center><img width=\"%s\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n  </div>\n";
    /**
     * Same layout as QR_CODE_FORMAT, with an extra height placeholder before the width.
     */
    private static final String BAR_CODE_FORMAT = "    <div %s>\n  <center><img height=\"%s\" width=\"%s\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n  </div>\n";
    /**
     * Closes the body and the html element opened by the head from formatBody.
     */
    private static final String BODY_END = "</body>\n" +
            "</HTML>";

    /**
     * Doubled percent signs give literal 10% and 45% after String.format; the two placeholders
     * take the align value and the base64 logo data.
     */
    private static final String SUMMARY_LOGO = "    <div >\n  <center><img height=\"10%%\" width=\"45%%\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n  </div>\n";



    /**
     * Returns the whole HTML document. A numberOfLabels above zero takes precedence over type and
     * prints that many blank labels with fresh scan ids. Otherwise a type of "packet", in any
     * case, prints every packet returned for loading the job when packetID is -1, or else only the
     * packet packetID. Any other type prints every vehicle allocation of the job. type is
     * dereferenced whenever numberOfLabels is zero or less, so it must then be non-null.
     */
    public static String getHTMLRepresentationForGenerateAllPacketLabel(Context mContext, long jobID, long packetID, int numberOfLabels, String type)
    {
        ArrayList<Pair<String,String>> rows=null;//Packet label and base64 encoded code image pair

        SharedPreferences mSharedPref = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);

        // The head is chosen by packetID, passed as formatBody's id. Example with QR enabled:
        // packetID 5 gives 100% cells with 20pt text, packetID -1 gives 168pt-high quarter-width
        // cells with 9pt text, and packetID 0 falls to the 13pt sizing.
        StringBuffer b = new StringBuffer(formatBody(packetID,mSharedPref));
        b.append(TABLE_START);

        // The application context must be the SurveyApp instance, or this cast throws; the data
        // sources are reached only through it.
        SurveyApp mApplication = (SurveyApp) mContext.getApplicationContext();

        List<?> properties=null;


        // Filled by the helper methods below with one pair per label, in print order, so list
        // order becomes the label numbering.
        rows=new ArrayList<>();
        if(numberOfLabels>0){
            for(int i=0;i<numberOfLabels;i++){
                // Each call adds one blank label with its own newly generated scan id.
                generalLabelView(mContext,mSharedPref,rows);
            }
        }else if(type.equalsIgnoreCase("packet")){
            if(packetID==-1){
                properties=mApplication.getMPacketDataSource().getAllPacketForLoading(jobID);
                // A null or empty result adds no pairs, which leaves an empty table.
                if(properties!=null && properties.size()>0){
                    // Unchecked cast: the list is treated as holding Packet objects.
                    for(Packet p:(List<Packet>) properties){
                        labelView(mContext,mSharedPref,rows,b,p,jobID);
                    }
                }
            }else{
                // labelView dereferences this packet at once, so an id with no stored packet fails
                // there if the lookup yields null.
                Packet p=mApplication.getMPacketDataSource().getPacket(packetID);
                labelView(mContext,mSharedPref,rows,b,p,jobID);
            }
        }else{
            // Every type other than packet lands here, including unknown values.
            properties=mApplication.getMVehicleAllocationDataSource().getAllVehicleAllocationAccToJobID(jobID);
            if(properties!=null && properties.size()>0){
                for(VehicleAllocation p:(List<VehicleAllocation>) properties){
                    vehicleLabelView(mContext,mSharedPref,rows,p,jobID);
                }
            }
        }

        // The same test as above picks the writer, so blank labels never reach addRows; keys made
        // only of the marker carry no label or detail text for its split to return.
        if(numberOfLabels>0){
            addRowsWithoutInfo(b, rows,mSharedPref);
        }else{
            addRows(b, rows,mSharedPref);
        }
        // The list is local and all of its content is already in the buffer, so it is emptied and
        // dropped here.
        rows.clear();
        rows=null;

        // Closers are appended in the reverse order of the openers: table first, then body and
        // html.
        b.append(TABLE_END);

        b.append(BODY_END);
        return b.toString();
    }

    /**
     * Returns the doctype, head and CSS up to the opened body, using one of four identical style
     * sheets that differ only in td height, width and font size. Branches are tried in order: a
     * positive id with QR or barcode on, a positive id with label printing on, an id of -1 with QR
     * or barcode on, and then every remaining case. Because QR defaults to on, the second branch
     * is reached only when QR is stored as false and barcode is off. The three arguments are
     * inserted as values, so their percent signs need no escaping.
     */
    private static String formatBody(long jobID, SharedPreferences mSharedPref) {

        if(jobID>0 && (mSharedPref.getBoolean("com.beldator.sa.survey.enable_qrcode",true)
                || mSharedPref.getBoolean("com.beldator.sa.survey.enable_barcode",false))) {

            // Positive id with a code image: cells fill the full width, with 20pt text.
            return String.format("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<style>\n" +
                    "   body{\n" +
                    "     font-family: Arial;\n" +
                    "     font-size: 5pt;\n" +
                    "     font-weight: bold;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   table{\n" +
                    "       border-collapse: collapse;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   td{\n" +
                    "       height: %s;\n" +
                    "       width: %s;\n" +
                    "       font-size: %s;\n" +
                    "         border: 1px;\n" +
                    "         border-style: dotted;\n" +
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
                    "     width: 100%%;\n" +
                    "   }\n" +
                    "   .two-col{\n" +
                    "     position: relative;\n" +
                    "     float: left;\n" +
                    "     width: 50%%;\n" +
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
                    "\n" +
                    "\n", "100%", "100%", "20pt");
        }else if(jobID>0 && mSharedPref.getBoolean("com.beldator.sa.survey.enable_label",false)) {
            // Positive id, text labels only: the font size uses 6vw, relative to the viewport,
            // instead of a fixed point size.
            return String.format("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<style>\n" +
                    "   body{\n" +
                    "     font-family: Arial;\n" +
                    "     font-size: 5pt;\n" +
                    "     font-weight: bold;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   table{\n" +
                    "       border-collapse: collapse;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   td{\n" +
                    "       height: %s;\n" +
                    "       width: %s;\n" +
                    "       font-size: %s;\n" +
                    "         border: 1px;\n" +
                    "         border-style: dotted;\n" +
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
                    "     width: 100%%;\n" +
                    "   }\n" +
                    "   .two-col{\n" +
                    "     position: relative;\n" +
                    "     float: left;\n" +
                    "     width: 50%%;\n" +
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
                    "\n" +
                    "\n", "100%", "100%", "6vw");
        }else if(jobID==-1 && (mSharedPref.getBoolean("com.beldator.sa.survey.enable_qrcode",true) || mSharedPref.getBoolean("com.beldator.sa.survey.enable_barcode",false)))
        {
            // Id -1 with a code image: cells are 168pt tall and 25% wide, fitting the four labels
            // per row written by the row writers, with small 9pt text so details and image share
            // the cell.
            return String.format("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<style>\n" +
                    "   body{\n" +
                    "     font-family: Arial;\n" +
                    "     font-size: 5pt;\n" +
                    "     font-weight: bold;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   table{\n" +
                    "       border-collapse: collapse;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   td{\n" +
                    "       height: %s;\n" +
                    "       width: %s;\n" +
                    "       font-size: %s;\n" +
                    "         border: 1px;\n" +
                    "         border-style: dotted;\n" +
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
                    "     width: 100%%;\n" +
                    "   }\n" +
                    "   .two-col{\n" +
                    "     position: relative;\n" +
                    "     float: left;\n" +
                    "     width: 50%%;\n" +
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
                    "\n" +
                    "\n", "168pt", "25%", "9pt");

        }
        else
        {
            // Every remaining case, including an id of 0 or below other than -1, or no code and no
            // label switch: same cell size with 13pt text.
            return String.format("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<style>\n" +
                    "   body{\n" +
                    "     font-family: Arial;\n" +
                    "     font-size: 5pt;\n" +
                    "     font-weight: bold;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   table{\n" +
                    "       border-collapse: collapse;\n" +
                    "       width: 100%%;\n" +
                    "   }\n" +
                    "   td{\n" +
                    "       height: %s;\n" +
                    "       width: %s;\n" +
                    "       font-size: %s;\n" +
                    "         border: 1px;\n" +
                    "         border-style: dotted;\n" +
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
                    "     width: 100%%;\n" +
                    "   }\n" +
                    "   .two-col{\n" +
                    "     position: relative;\n" +
                    "     float: left;\n" +
                    "     width: 50%%;\n" +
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
                    "\n" +
                    "\n", "168pt", "25%", "13pt");
        }
    }

    /**
     * Adds one blank label pair. Its key is only the marker, because there is no packet text, and
     * its image encodes a fresh scan id. QR wins over barcode when both switches are on; with
     * neither, the image part is null.
     */
    private static void generalLabelView(Context mContext, SharedPreferences mSharedPref, ArrayList<Pair<String,String>> rows) {
        Pair<String,String> row;

        // Concatenating the null literal with a string yields the word null, so the payload is
        // null, a comma, the generated id, a comma and null again.
        String codePayload = null+","+ Utils.generateScanId()+","+null;

        // One buffer per call, holding the single compressed image.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if(mSharedPref.getBoolean("com.beldator.sa.survey.enable_qrcode",true)) {
            Bitmap bmp = Utils.generateQRCode(mContext, codePayload);
            // A null bitmap leaves the buffer empty; zero bytes are then encoded, so the pair
            // still gets a non-null image string holding no picture data.
            if (null != bmp) {
                // Highest JPEG quality, so compression loses as little of the code pattern as JPEG
                // allows.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

            row = new Pair<>("lblcode@!", encodedImage);
            rows.add(row);
            Log.d("Base 64 encode", encodedImage);
        }else if(mSharedPref.getBoolean("com.beldator.sa.survey.enable_barcode",false)) {
            Bitmap bmp = Utils.generateBarCode(mContext, codePayload);
            if (null != bmp) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

            row = new Pair<>("lblcode@!", encodedImage);
            rows.add(row);
            Log.d("Base 64 encode", encodedImage);
        }else{
            // A null image part tells both row writers to write no image.
            row = new Pair<>("lblcode@!", null);
            rows.add(row);
        }
    }

    /**
     * Adds one pair for a packet. The image encodes the text from getCustomerAndPacketInfo for the
     * packet's own job id, while the detail block from addLabel uses the jobID argument. The key
     * is the packet label, the marker, then the detail HTML. Image choice follows the same QR,
     * then barcode, then none order as generalLabelView.
     */
    private static void labelView(Context mContext, SharedPreferences mSharedPref, ArrayList<Pair<String,String>> rows, StringBuffer b, Packet p, long jobID){
        Pair<String,String> row;

        // p is dereferenced here, so a null packet throws before any pair is added.
        String codePayload = Utils.getCustomerAndPacketInfo(mContext, p.getJobId(), p, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if(mSharedPref.getBoolean("com.beldator.sa.survey.enable_qrcode",true)) {
            Bitmap bmp = Utils.generateQRCode(mContext, codePayload);
            // As in generalLabelView, a missing bitmap still yields a non-null image string.
            if (null != bmp) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);


            // addLabel makes its job lookups again for every packet, so a job with many packets
            // repeats the same data-source calls.
            row = new Pair<>(p.getLabel() + "lblcode@!" + addLabel(mContext,jobID,p.getDescription()).toString(), encodedImage);
            rows.add(row);
            Log.d("Base 64 encode", encodedImage);
        }else if(mSharedPref.getBoolean("com.beldator.sa.survey.enable_barcode",false)) {
            Bitmap bmp = Utils.generateBarCode(mContext, codePayload);
            if (null != bmp) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);


            row = new Pair<>(p.getLabel() + "lblcode@!" + addLabel(mContext,jobID,p.getDescription()).toString(), encodedImage);
            rows.add(row);
            Log.d("Base 64 encode", encodedImage);
        }else{
            // The label and details are kept even without an image, so a text-only sheet still
            // lists every packet.
            row = new Pair<>(p.getLabel() + "lblcode@!" + addLabel(mContext,jobID,p.getDescription()).toString(), null);
            rows.add(row);
        }
    }

    /**
     * Vehicle counterpart of labelView: the payload comes from the same helper, with the packet
     * slot null and the allocation passed in, and the label text is the allocation's toString.
     */
    private static void vehicleLabelView(Context mContext, SharedPreferences mSharedPref, ArrayList<Pair<String,String>> rows,VehicleAllocation p, long jobID){
        Pair<String,String> row;

        String codePayload = Utils.getCustomerAndPacketInfo(mContext, p.getJobId(), null, p);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if(mSharedPref.getBoolean("com.beldator.sa.survey.enable_qrcode",true)) {
            Bitmap bmp = Utils.generateQRCode(mContext, codePayload);
            if (null != bmp) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);


            // Raw Pair constructor, so the compiler does not check the types; both parts are still
            // strings.
            row = new Pair(p.toString() + "lblcode@!" + addLabel(mContext,jobID,p.getDescription()).toString(), encodedImage);
            rows.add(row);
            Log.d("Base 64 encode", encodedImage);
        }else if(mSharedPref.getBoolean("com.beldator.sa.survey.enable_barcode",false)) {
            Bitmap bmp = Utils.generateBarCode(mContext, codePayload);
            if (null != bmp) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);


            row = new Pair(p.toString() + "lblcode@!" + addLabel(mContext,jobID,p.getDescription()).toString(), encodedImage);
            rows.add(row);

            Log.d("Base 64 encode", encodedImage);
        }else{
            // Text-only vehicle label: the null image part keeps the second column empty.
            row = new Pair(p.toString() + "lblcode@!" + addLabel(mContext,jobID,p.getDescription()).toString(), null);
            rows.add(row);
        }
    }

    /**
     * Writes one td per pair, four per tr, each with the label number and text, the detail HTML
     * and the code image. Each key is split at the marker. Because split drops trailing empty
     * pieces, index 1 exists only when text follows the marker, and addLabel supplies that text
     * whenever at least one detail value is non-blank.
     */
    private static void addRows(StringBuffer b, ArrayList<Pair<String,String>> rows, SharedPreferences pref) {
        if(null!=rows){
            int size=rows.size();
            int labelCount=1;
            // Labels per table row; this matches the 25% cell width in the all-labels CSS.
            int LABEL_PER_ROW=4;
            int rowCount=0;
            boolean addRow=true;
            // A single space stands for no logo: it trims to empty, so the logo test below fails
            // unless the preference provides data.
            String logoImageData=" ";
            String align="middle";

            // Only the value 1 turns the logo on; the default 2 and any other value leave it off.
            int logoFlag= pref.getInt("com.beldator.sa.survey.LogoFlag",2);

            // The stored string goes straight into the logo data URI, so it must already be base64
            // image data.
            if(pref.contains("com.beldator.sa.survey.CustomerSummary")) {
                logoImageData = pref.getString("com.beldator.sa.survey.CustomerSummary","");
                // The stored alignment is a radio button id; each known id maps to an HTML align
                // value, and an unknown id keeps middle.
                int gravity=pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
                if(gravity == R.id.rdoLogoCenter) {
                    align = "middle";
                }else if(gravity == R.id.rdoLogoLeft){
                    align = "left";
                }else if(gravity == R.id.rdoLogoRight){
                    align = "right";
                }
                Log.d("Align Style", align);
            }

            // Flips once per label but only feeds the debug log, not the markup.
            boolean oddRow=true;
            for(Pair<String,String> p:rows)
            {
                rowCount++;

                // Opens a tr for the first label and again after each closed row.
                if(addRow){
                    b.append(TR_START);
                    addRow=false;
                }

                // The marker contains no regex metacharacters, so split matches it literally.
                // Piece 0 is the label text and piece 1 is the detail HTML from addLabel.
                String lblCode[]=p.first.split("lblcode@!");
                String code=lblCode[1];
                String lbl=lblCode[0];
                b.append(TD_START);

                Log.d("ROWS",oddRow?"Odd":"Even");

                // Same switch test as the pair builders, so the layout matches whether an image
                // was generated.
                if(pref.getBoolean("com.beldator.sa.survey.enable_qrcode",true) || pref.getBoolean("com.beldator.sa.survey.enable_barcode",false)){

                    // The logo, when enabled, is repeated at the top of every label cell.
                    if(logoFlag==1 && logoImageData.trim().length()>0) {
                        b.append(String.format(SUMMARY_LOGO, align, logoImageData));
                    }

                    b.append("<div align=\"center\">");
                    // The number counts from 1 across the whole sheet, not per row.
                    b.append(labelCount); //label number
                    b.append(":");
                    b.append(" ");
                    b.append(lbl); //single label name
                    b.append("</div>");

                    // With a code image the details and the image are stacked, since both qr
                    // column classes are 100% wide.
                    b.append(COL_START_PAIR_ONE_QR);//Column below for packet detail
                    b.append((p.first==null)?"":code);  // content
                    b.append(COL_END);

                    b.append(COL_START_PAIR_TWO_QR);  //Column below for qr code / barcode
                    // QR images are drawn at half the cell width; a barcode reuses the QR template
                    // at full width with bottom padding.
                    if(pref.getBoolean("com.beldator.sa.survey.enable_qrcode",true)) {
                        b.append((p.second==null)?"":
                            String.format(QR_CODE_FORMAT, "", "50%","middle", p.second));
                    }else{
                        b.append((p.second==null)?"":
                            String.format(QR_CODE_FORMAT, "style=\"padding-bottom: 10px\"", "100%","middle", p.second));
                    }
                    b.append(COL_END);
                }else{
                    // Text-only layout: heading and details share the first column. The 0%-wide
                    // second column gets the image part, which the builders leave null in this
                    // case, so nothing is written there.
                    b.append(COL_START_PAIR_ONE);//Column below for packet detail
                    b.append("<div align=\"center\">");
                    b.append(labelCount); //label number
                    b.append(":");
                    b.append(" ");
                    b.append(lbl); //single label name
                    b.append("</div>");
                    b.append((p.first==null)?"":code);  // content
                    b.append(COL_END);

                    b.append(COL_START_PAIR_TWO);  //Column below for qr code / barcode
                    b.append((p.second==null)?"":p.second);
                    b.append(COL_END);
                }

                labelCount++;



                b.append(TD_END);

                // Closes the tr after every fourth label or after the last one. Example with 6
                // labels: the first tr holds labels 1 to 4 and closes at rowCount 4, and the
                // second holds 5 and 6 and closes at rowCount 6, which equals size. An empty list
                // writes no tr at all.
                if(rowCount%LABEL_PER_ROW==0 || rowCount==size){
                    b.append(TR_END);
                    addRow=true;
                }

                oddRow=oddRow?false:true;
            }
        }
    }

    /**
     * Writer for blank label runs: each cell has only the optional logo, the running number and
     * the code image. The pair key is never read, so keys made only of the marker cause no
     * problem. Rows are grouped four per tr exactly as in addRows.
     */
    private static void addRowsWithoutInfo(StringBuffer b, ArrayList<Pair<String,String>> rows, SharedPreferences pref) {
        if(null!=rows){
            int size=rows.size();
            int labelCount=1;
            int LABEL_PER_ROW=4;
            int rowCount=0;
            boolean addRow=true;
            String logoImageData=" ";
            String align="middle";

            int logoFlag= pref.getInt("com.beldator.sa.survey.LogoFlag",2);

            if(pref.contains("com.beldator.sa.survey.CustomerSummary")) {
                logoImageData = pref.getString("com.beldator.sa.survey.CustomerSummary","");
                int gravity=pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
                if(gravity == R.id.rdoLogoCenter) {
                    align = "middle";
                }else if(gravity == R.id.rdoLogoLeft){
                    align = "left";
                }else if(gravity == R.id.rdoLogoRight){
                    align = "right";
                }
                Log.d("Align Style", align);
            }

            boolean oddRow=true;
            for(Pair<String,String> p:rows)
            {
                rowCount++;

                if(addRow){
                    b.append(TR_START);
                    addRow=false;
                }

                b.append(TD_START);

                Log.d("ROWS",oddRow?"Odd":"Even");

                // Logo handling matches addRows: flag 1 plus non-blank stored data.
                if(logoFlag==1 && logoImageData.trim().length()>0) {
                    b.append(String.format(SUMMARY_LOGO, align, logoImageData));
                }

                b.append("<div align=\"center\">");
                // Only the running number is shown, because blank labels have no label text.
                b.append(labelCount); //label number
                b.append(" ");
                b.append("</div>");

                b.append(COL_START_PAIR_TWO_QR);  //Column below for qr code / barcode
                // QR images take three quarters of the cell width here, larger than in addRows,
                // because no details share the cell.
                if(pref.getBoolean("com.beldator.sa.survey.enable_qrcode",true)) {
                    b.append((p.second==null)?"":
                        String.format(QR_CODE_FORMAT, "", "75%","middle", p.second));
                }else{
                    // Barcodes use the barcode template with empty height and width, so the img
                    // tag has empty size attributes. With neither code enabled, the image part is
                    // null and nothing is written.
                    b.append((p.second==null)?"":
                        String.format(BAR_CODE_FORMAT, "style=\"padding-bottom: 10px\"", "","","middle", p.second));
                }

                b.append(COL_END);

                labelCount++;



                b.append(TD_END);

                // Same four-per-row closing rule as in addRows, so the last partial row is closed
                // too.
                if(rowCount%LABEL_PER_ROW==0 || rowCount==size){
                    b.append(TR_END);
                    addRow=true;
                }

                oddRow=oddRow?false:true;
            }
        }
    }

    /**
     * Builds the detail HTML placed inside a label as titled lines: name, origin city, destination
     * city, product type, transport mode and description. A line is written only when its value is
     * non-null and non-blank. The job, its enquiry and both addresses are dereferenced without
     * checks, so a missing one throws.
     */
    private static StringBuffer addLabel(Context mContext,long jobId, String desc){
        StringBuffer sb=new StringBuffer();
        ArrayList<Pair<String,String>> rows=new ArrayList<>();
        Pair<String,String> row;
        String value="";

        SurveyApp mApplication=(SurveyApp)mContext.getApplicationContext();

        Job job=mApplication.getMJobDataSource().getJob(jobId);
        // The name comes from a separate getName lookup, not from the Job object fetched above.
        String jobName=mApplication.getMJobDataSource().getName(jobId);
        JobEnquiry jobEnquiry=job.getJobEnquiry();
        JobAddress sourceAddress=jobEnquiry.getOriginAddress();
        JobAddress destAddress=jobEnquiry.getDestAddress();

        row=new Pair<>("Name",jobName);
        rows.add(row);

        value=sourceAddress.getCity();
        // The titles come from app string resources, so they follow the device language; only the
        // Name title is fixed.
        row=new Pair<>(mContext.getString(R.string.origin),value);
        rows.add(row);

        value=destAddress.getCity();
        row=new Pair<>(mContext.getString(R.string.destination_city),value);
        rows.add(row);

        // Service and transport codes are turned into display text by Utils helpers.
        value=Utils.getServiceStr(mContext, jobEnquiry.getService_type());
        row=new Pair<>(mContext.getString(R.string.product_type),value);
        rows.add(row);

        value=Utils.getTransportModeStr(mContext, jobEnquiry.getTransport_type());
        row=new Pair<>(mContext.getString(R.string.trans_mode),value);
        rows.add(row);

        value=desc;
        // A null description stays null and is skipped by the blank check below. Example: a
        // 40-character description keeps its first 25 characters, and one of 25 or fewer is kept
        // whole.
        if(null!=value){
            if(value.length()>25){
                value=value.substring(0,25);
            }
        }
        row=new Pair<>(mContext.getString(R.string.description_label),value);
        rows.add(row);

        boolean oddRow=true;
        for(Pair<String,String> p:rows)
        {
            // Blank values are skipped before the odd/even flip, so the alternation has no gaps.
            if(p.second!=null && p.second.trim().length()!=0) {
                Log.d("ROWS", oddRow ? "Odd" : "Even");
                sb.append(oddRow ? ODD_ROW_START : EVEN_ROW_START);


                sb.append(PACKET_FONT);

                //below for packet detail
                sb.append(COL_TWO); //field title
                // The title sits in a half-width floated column, and the value below it in a
                // full-width one; ROW_END clears both floats.
                sb.append((p.first == null) ? "" : p.first);
                sb.append(COL_END);

                sb.append(COL_ONE); //field value
                sb.append((p.second == null) ? "" : p.second);
                sb.append(COL_END);


                sb.append(PACKET_FONT_END);

                sb.append(ROW_END);

                oddRow = oddRow ? false : true;
            }
        }
        // Returned as a buffer; the callers append its toString after the marker in the label key.
        return sb;
    }
}
