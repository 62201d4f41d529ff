/*
 * Builds a pre-move survey summary as one HTML string. With isPdf set, it uses a column layout
 * meant for PDF output. getHTMLRepresentation is the only public entry point. It writes the fixed
 * page head from BODY_BEGIN and an optional logo taken from shared preferences. It then appends
 * the customer, survey, move, storage, address, article, vehicle, pet, checklist, allowance,
 * signature and surveyor sections in that fixed order, either inline or through private helpers
 * that all append to the same StringBuffer. addHeader and addRows produce the header bars and
 * label/value rows most sections share, while items, vehicles and pets write their own cells and a
 * total line after converting volumes and weights into the default units held in preferences.
 */
package com.beldator.sa.execution.html_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.SurveyActivity;
import com.beldator.sa.execution.SurveyApp;
import com.beldator.sa.execution.db.Address;
import com.beldator.sa.execution.db.Checklist;
import com.beldator.sa.execution.db.CustomerMapping;
import com.beldator.sa.execution.db.Enquiry;
import com.beldator.sa.execution.db.Insurance;
import com.beldator.sa.execution.db.Item;
import com.beldator.sa.execution.db.Pet;
import com.beldator.sa.execution.db.Photo;
import com.beldator.sa.execution.db.Survey;
import com.beldator.sa.execution.db.User;
import com.beldator.sa.execution.db.Vehicle;
import com.beldator.sa.execution.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds no state: every member is static. Each helper appends to the StringBuffer it is handed, so
 * the order of calls in getHTMLRepresentation is the order of sections in the finished page.
 */
public class SurveyHTMLUtils {

  /**
   * HEADER_START opens a full-width grey header bar and the one-col cell inside it. HEADER_END
   * closes that cell, adds a clear:both div so the floated cell is contained, and closes the bar.
   * addHeader places each title between the two.
   */
  private static final String HEADER_START = "<div class=\"header-row\">\n" +
      "<div class=\"header-col one-col\">\n";
  private static final String HEADER_END = "</div>\n<div style=\"clear:both\"></div>\n</div>\n";
  /**
   * TABLE_START and TABLE_END bracket everything written for a non-null survey. The table is
   * opened before the customer section and closed after the surveyor line.
   */
  private static final String TABLE_START = "<div class=\"table\">\n";
  private static final String TABLE_END = "</div>";
  /**
   * Row openers carry only the shared row rules from the stylesheet in BODY_BEGIN. The odd and
   * even variants let helpers alternate rows, and every opener is closed by ROW_END.
   */
  private static final String EVEN_ROW_START =
      "<div class=\"row-even\">\n";
  /**
   * Used only by addNonMovingItems, so rows for items flagged as not moving get classes of their
   * own while keeping the same odd/even alternation as moving rows.
   */
  private static final String EVEN_ROW_NOT_MOVING_START =
      "<div class=\"row-even-not-moving\">\n";
  private static final String ODD_ROW_NOT_MOVING_START =
      "<div class=\"row-odd-not-moving\">\n";
  private static final String HANDYMAN_SERVICES = "<div class=\"two-col bordered\"><font color=\"#da7c0c\">Handyman Service</font></div>\n";
  private static final String HANDYMAN_HEADER =
      "<div class=\"header-col item_c_col-3\">Handyman</div>\n" +
          "<div class=\"header-col item-col-4\">Transp.</div>\n" +
          "    </div>";
  /**
   * Column titles for the on-screen article table. They are in the order addItems writes cells:
   * number, name, quantity, dimensions with volume/weight, packing, room, handyman, remark and
   * transport. Adding or reordering a column needs the matching change in both addItems and
   * addNonMovingItems.
   */
  private static final String ITEM_HEADER = "<div class=\"alt-header-row\">\n" +
      "      <div class=\"header-col item-col-0\">#</div>\n" +
      "      <div class=\"header-col item-col-3 \">Item</div>\n" +
      "      <div class=\"header-col item-col-0 \">Qty</div>\n" +
      "      <div class=\"header-col item-col-2 \">(L*B*H)&nbsp;Vol/Wt</div>\n" +
      "      <div class=\"header-col item-col-4 \">Packing</div>\n" +
      "      <div class=\"header-col item-col-4 \">Room</div>\n" +
      "      <div class=\"header-col item-col-4 \">Handyman</div>\n" +
      "      <div class=\"header-col item-col-3 \">Remark</div>\n" +
      "      <div class=\"header-col item-col-4 \">Transp.</div>\n" +
      "<div style=\"clear:both\"></div>\n" +
      "</div>\n";

  private static final String ITEM_HEADER_FOR_IS_CLIENT=
      "<div class=\"alt-header-row\">\n" +
          "      <div class=\"header-col item_c_col-0\">#</div>\n" +
          "      <div class=\"header-col item_c_col-1 \">Item</div>\n" +
          "      <div class=\"header-col item_c_col-2 \">Qty</div>\n";

  /**
   * PDF counterpart of ITEM_HEADER, chosen when isPdf is true. It keeps the same nine titles but
   * uses item-col-5 to item-col-9 for the later columns. Their widths add up to far more than
   * 100%, so the floated cells break over several lines.
   */
  private static final String ITEM_HEADER_PDF = "<div class=\"alt-header-row\">\n" +
          "      <div class=\"header-col item-col-0\">#</div>\n" +
          "      <div class=\"header-col item-col-3 \">Item</div>\n" +
          "      <div class=\"header-col item_c_col-2 \">Qty</div>\n" +
          "      <div class=\"header-col item-col-5 \">(L*B*H)&nbsp;Vol/Wt</div>\n" +
          "      <div class=\"header-col item-col-5 \">Packing</div>\n" +
          "      <div class=\"header-col item-col-6 \">Room</div>\n" +
          "      <div class=\"header-col item-col-7 \">Handyman</div>\n" +
          "      <div class=\"header-col item-col-8 \">Remark</div>\n" +
          "      <div class=\"header-col item-col-9 \">Transp.</div>\n" +
          "<div style=\"clear:both\"></div>\n" +
          "</div>\n";
  private static final String ROOM_HEADER = "      <div class=\"header-col item_c_col-3\">%s</div>\n";
  /**
   * Alternate header: a smaller bold bar with no background colour of its own. addHeader uses it
   * when useAlternate is true, for sub-sections such as party details, checklist groups, feedback
   * and signature. It is closed by the same HEADER_END.
   */
  private static final String ALT_HEADER_START = "<div class=\"alt-header-row\">\n" +
      "<div class=\"header-col one-col\">\n";
  private static final String ODD_ROW_START = "<div class=\"row-odd\">\n";
  /**
   * Closes any row opener. The clear:both div is needed because every cell inside the row is
   * floated; without it the row would not enclose its cells and the next row would ride up beside
   * them.
   */
  private static final String ROW_END = "<div style=\"clear:both\"></div>\n</div>\n";
  /**
   * COL_START and COL_END wrap a 48%-wide floated cell. addRows puts the label in one cell and the
   * value in the next, so two cells fill one row.
   */
  private static final String COL_START = "<div class=\"two-col\">";
  private static final String HANDYMAN_SERVICES_ITEM = "<div class=\"two-col\">%s</div>";
  private static final String COL_END = "</div>\n";
  /**
   * On-screen vehicle table titles, matched cell for cell by addVehicle: number, vehicle type,
   * make, model, insurance and transport.
   */
  private static final String VEHICLE_HEADER =
        "<div class=\"alt-header-row\">\n" +
          "      <div class=\"header-col item_c_col-0\">#</div>\n" +
          "      <div class=\"header-col item_c_col-1 \">Vehicle Type</div>\n" +
          "      <div class=\"header-col item-col-4 \">Make</div>\n" +
          "      <div class=\"header-col item-col-4 \">Model </div>\n" +
          "      <div class=\"header-col item_c_col-1 \">Insurance</div>\n" +
          "      <div class=\"header-col item-col-4  \">Transp.</div>\n" +
          "<div style=\"clear:both\"></div>\n" +
          "</div>\n";
  /**
   * PDF vehicle titles. Under isPdf, addVehicle switches the make, model, insurance and transport
   * cells to item-col-5, 6, 8 and 9 to line up with these. Number and type keep their item_c_col
   * classes.
   */
  private static final String VEHICLE_HEADER_PDF =
          "<div class=\"alt-header-row\">\n" +
                  "      <div class=\"header-col item_c_col-0\">#</div>\n" +
                  "      <div class=\"header-col item_c_col-1 \">Vehicle Type</div>\n" +
                  "      <div class=\"header-col item-col-5 \">Make</div>\n" +
                  "      <div class=\"header-col item-col-6 \">Model </div>\n" +
                  "      <div class=\"header-col item-col-8 \">Insurance</div>\n" +
                  "      <div class=\"header-col item-col-9  \">Transp.</div>\n" +
                  "<div style=\"clear:both\"></div>\n" +
                  "</div>\n";

  /**
   * Vehicle cell openers are left open, so the caller appends the content and closes each cell
   * with COL_END. The first one takes the running vehicle number through %d.
   */
  private static final String VEHICLE_COL0_START = "<div class=\"item_c_col-0\">%d";
  private static final String VEHICLE_COL1_START = "<div class=\"item_c_col-1\">";
  private static final String VEHICLE_COL2_START = "<div class=\"item-col-4\">";
  private static final String VEHICLE_COL3_START = "<div class=\"item-col-4\">";
  private static final String VEHICLE_COL6_START = "<div class=\"item_c_col-1\">";

  /**
   * Vehicle total line. %d takes the vehicle count, and %s takes the amount already formatted by
   * DecimalFormat, so this template does no numeric formatting itself.
   */
  private static final String VEHICLE_TOTAL_FORMAT = "<div class=\"item-total\">\n" +
      "    <div class=\"two-col\">Total Vehicles : %d</div>\n" +
      "    <div class=\"two-col\">Total IV: %s</div>\n" +
      "    <div style=\"clear:both\"></div>\n" +
      "  </div>";

  private static final String VEHICLE_TOTAL_FORMAT_PDF = "<div class=\"item-total\">\n" +
          "    <div class=\"item-col-8\">Total Vehicles : %d</div>\n" +
          "    <div class=\"item-col-9\">Total IV: %s</div>\n" +
          "    <div style=\"clear:both\"></div>\n" +
          "  </div>";

  /**
   * On-screen pet table titles, in the order addPet writes cells: number, type, weight, volume,
   * insurance and transport.
   */
  private static final String PET_HEADER = "<div class=\"alt-header-row\">\n" +
      "      <div class=\"header-col item_c_col-0\">#</div>\n" +
      "      <div class=\"header-col item_c_col-3 \">Pet Type</div>\n" +
      "      <div class=\"header-col item_c_col-3 \">Wt</div>\n" +
      "      <div class=\"header-col item_c_col-3\">Vol</div>\n" +
      "      <div class=\"header-col item_c_col-3 \">Insurance</div>\n" +
      "      <div class=\"header-col item-col-4  \">Transp.</div>\n" +
      "<div style=\"clear:both\"></div>\n" +
      "</div>\n";
  /**
   * PDF pet titles, matching the item-col classes that addPet switches to when isPdf is set.
   */
  private static final String PET_HEADER_PDF = "<div class=\"alt-header-row\">\n" +
          "      <div class=\"header-col item_c_col-0\">#</div>\n" +
          "      <div class=\"header-col item_c_col-3 \">Pet Type</div>\n" +
          "      <div class=\"header-col item-col-5 \">Wt</div>\n" +
          "      <div class=\"header-col item-col-6\">Vol</div>\n" +
          "      <div class=\"header-col item-col-8 \">Insurance</div>\n" +
          "      <div class=\"header-col item-col-9  \">Transp.</div>\n" +
          "<div style=\"clear:both\"></div>\n" +
          "</div>\n";
  /**
   * Pet cell openers, left open for the caller to fill and close with COL_END. The first formats
   * the running pet number.
   */
  private static final String PET_COL0_START = "<div class=\"item_c_col-0\">%d";
  private static final String PET_COL1_START = "<div class=\"item_c_col-3\">";
  private static final String PET_COL2_START = "<div class=\"item_c_col-3\">";
  private static final String PET_COL3_START = "<div class=\"item_c_col-3\">";
  private static final String PET_COL6_START = "<div class=\"item_c_col-3\">";

  /**
   * Pet total line. Arguments run: count, weight, its unit, alternate weight, its unit, volume,
   * its unit, alternate volume, its unit, then the preformatted insurance amount. The weight block
   * comes first here, although addPet hands volume to addPetTotal first; addPetTotal reorders
   * them.
   */
  private static final String PET_TOTAL_FORMAT = "<div class=\"item-total\">\n" +
      "    <div class=\"item_c_col-4\">Total Pets : %d</div>\n" +
      "    <div class=\"item_c_col-4\">Weight: %3.2f %s / %3.2f %s</div>\n" +
      "    <div class=\"item_c_col-4\">Volume: %3.2f %s / %3.2f %s</div>\n" +
      "    <div class=\"item_c_col-4\">Total IV : %s</div>\n" +
      "    <div style=\"clear:both\"></div>\n" +
      "  </div>";

  private static final String  PET_TOTAL_FORMAT_PDF = "<div class=\"item-total\">\n" +
        "    <div class=\"item-col-5\">Total Pets : %d</div>\n" +
        "    <div class=\"item-col-7\">Weight: %3.2f %s / %3.2f %s</div>\n" +
        "    <div class=\"item-col-8\">Volume: %3.2f %s / %3.2f %s</div>\n" +
        "    <div class=\"item-col-9\">Total IV : %s</div>\n" +
        "    <div style=\"clear:both\"></div>\n" +
        "  </div>";

  private static final int PAGE_SIZE = 1000;

  private static final String ITEM_TOTAL_FORMAT = "<div class=\"item-total\">\n" +
      "    <div class=\"three-col\">Total Articles: %d</div>\n" +
      "    <div class=\"three-col\">Volume: %3.2f %s / %3.2f %s</div>\n" +
      "    <div class=\"three-col\">Weight: %3.2f %s / %3.2f %s</div>\n" +
      "    <div style=\"clear:both\"></div>\n" +
      "  </div>";

  private static final String ITEM_TOTAL_FORMAT_CUSTOMER = "<div class=\"item-total\">\n" +
      "    <div class=\"three-col\">Total Articles : %d</div>\n" +
      "    <div class=\"three-col\">&nbsp;</div>\n" +
      "    <div class=\"three-col\">&nbsp;</div>\n" +
      "    <div style=\"clear:both\"></div>\n" +
      "  </div>";

  /**
   * On-screen article total. Arguments are the count, then volume with its unit, the alternate
   * volume with its unit, weight with its unit, and the alternate weight with its unit. %3.2f
   * always prints two decimals, so a volume of 105.9 appears as 105.90.
   */
  private static final String ITEM_TOTAL_FORMAT_CUSTOMER_IS_INCL = "<div class=\"item-total\">\n" +
          "    <div class=\"three-col\">Total Articles: %d</div>\n" +
          "    <div class=\"three-col\">Volume: %3.2f %s / %3.2f %s</div>\n" +
          "    <div class=\"three-col\">Weight: %3.2f %s / %3.2f %s</div>\n" +
          "    <div style=\"clear:both\"></div>\n" +
          "  </div>";

  /**
   * Takes the same nine arguments as the on-screen total. The volume and weight cells use the
   * wider item-col-8 and item-col-9 classes.
   */
  private static final String ITEM_TOTAL_FORMAT_CUSTOMER_IS_INCL_PDF = "<div class=\"item-total\">\n" +
          "    <div class=\"three-col\">Total Articles: %d</div>\n" +
          "    <div class=\"item-col-8\">Volume: %3.2f %s / %3.2f %s</div>\n" +
          "    <div class=\"item-col-9\">Weight: %3.2f %s / %3.2f %s</div>\n" +
          "    <div style=\"clear:both\"></div>\n" +
          "  </div>";

  /**
   * Bar above the per-mode detail lines. addItemDetails fills it with the origin city, then the
   * destination city or the storage label.
   */
  private static final String ITEM_SUMMARY_FORMAT = "<div class=\"item-summary\">\n" +
      "  Summary: %s to %s\n" +
      "</div>";

  /**
   * One detail line per transport mode and packing type, written by addItemDetails. The nine
   * arguments are: extra class (first or empty), mode name, mode quantity, packing type, item
   * count, volume, volume unit, weight and weight unit.
   */
  private static final String ITEM_DETAIL_FORMAT = "<div class=\"item-detail %s\">\n" +
      "    <div class=\"four-col\">%s &nbsp %s</div>\n" +
      "    <div class=\"four-col\">%s</div>\n" +
      "    <div class=\"one-col1\">%s</div>\n" +
      "    <div class=\"three-col\">Volume: %3.2f %s</div>\n" +
      "    <div class=\"four-col\">Weight: %3.2f %s</div>\n" +
      "    <div style=\"clear:both\"></div>\n" +
      "</div>";

  /**
   * PDF variant that takes the same nine arguments in the same order; only the cell classes
   * differ.
   */
  private static final String ITEM_DETAIL_FORMAT_PDF = "<div class=\"item-detail %s\">\n" +
          "    <div class=\"four-col\">%s &nbsp %s</div>\n" +
          "    <div class=\"three-col\">%s</div>\n" +
          "    <div class=\"item-col-4\">%s</div>\n" +
          "    <div class=\"item-col-8\">Volume: %3.2f %s</div>\n" +
          "    <div class=\"item-col-9\">Weight: %3.2f %s</div>\n" +
          "    <div style=\"clear:both\"></div>\n" +
          "</div>";

  /**
   * Insurance line written after a transport mode's detail lines: declared value, percentage and
   * amount. The doubled percent sign prints a literal percent after the percentage.
   */
  private static final String ITEM_INSURANCE_FORMAT = "<div class=\"item-detail\">\n" +
      "    <div class=\"three-col\">Declared: Rs.%3.2f</div>\n" +
      "    <div class=\"three-col\">Percentage: %3.2f%%</div>\n" +
      "    <div class=\"three-col\">Amount: Rs.%3.2f</div>\n" +
      "    <div style=\"clear:both\"></div>\n" +
      "</div>";

  /**
   * Item number cell, 3% wide, which gets the running row counter through %d. The item helpers
   * reuse it for the on-screen quantity cell as well.
   */
  private static final String ITEM_COL0_START = "<div class=\"item-col-0\">%d";
  /**
   * 5%-wide number cell, used by the item helpers for the quantity cell in the PDF layout.
   */
  private static final String ITEM_IS_CLIENT_COL0_START = "<div class=\"item_c_col-0\">%d";
  private static final String ITEM_IS_CLIENT_COL1_START = "<div class=\"item_c_col-1\">";
  private static final String ITEM_IS_CLIENT_COL2_START = "<div class=\"item_c_col-2\">";
  private static final String ITEM_IS_CLIENT_COL3_START = "<div class=\"item_c_col-3\">";
  private static final String ITEM_IS_CLIENT_COL4_START = "<div class=\"item_c_col-4\">";
  private static final String ITEM_IS_CLIENT_COL5_START = "<div class=\"item_c_col-5\">";
  private static final String ITEM_IS_CLIENT_COL6_START = "<div class=\"item_c_col-6\">";
  /**
   * Item column openers. The stylesheet gives item-col-0 to item-col-9 widths of 3, 13, 20, 12,
   * 10, 25, 30, 40, 50 and 98 percent. Each opener is left open and closed by COL_END.
   */
  private static final String ITEM_COL1_START = "<div class=\"item-col-1\">";
  private static final String ITEM_COL2_START = "<div class=\"item-col-2\">";
  private static final String ITEM_COL3_START = "<div class=\"item-col-3\">";
  private static final String ITEM_COL4_START = "<div class=\"item-col-4\">";
  private static final String ITEM_COL5_START = "<div class=\"item-col-5\">";
  private static final String ITEM_COL6_START = "<div class=\"item-col-6\">";
  private static final String ITEM_COL7_START = "<div class=\"item-col-7\">";
  private static final String ITEM_COL8_START = "<div class=\"item-col-8\">";
  private static final String ITEM_COL9_START = "<div class=\"item-col-9\">";


  private static final String ITEM_VOL_WEIGHT_FORMAT = "<div > %3.2f %s /%3.2f %s </div>\n";

  private static final String PHOTO_IMAGE = "<img class=\"item-imge\" alt=\"Photos\" src=\"data:imagr/png;base64,iVBORw0KGgoAAAANSUhEUgAAAB0AAAAYCAYAAAAGXva8AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAALzSURBVEhLzVU9axRBGJ54O3MJQUEtBD8aI+kUsRDRy83cJgYtBAtTWQk2gqLgD7AVbERLbbUQLKwsFMR/oCKCJ3t7+5HLXYhYiKhBs77POBs3x7t7Qix84Dn2Zp73febrnRH/NSJfnen7KltsVXOJNLEv9riwzWGRknXN3zExMnRh1Qhm1XSo5YC4Ana0fOy6BH0/55KXMSYGWp1z4eUIjXyGgI+zKsMyhkatUVuPBtDD93DikdRqtWvkEjEJjLzlbP5gQCYRCT/o2gL+Z0KMwZhLFmoajJYdSnQ+nR/fN9D1A6HxrlPyz5w+Z0r7HTS9GWvY1fI2GmHcPiXqtpFAye8XgzAoanvpullkmRjDzKAtxuYc0CpGjfp+MsUy/N6HWHtXbDDNNG3JdTGSRFpds5kLSPTE3sCf3OX+riPU3pMyYxr4qig2JLQENPMVLEWxPdS1my6fBbU9Jc1aj3RgZOTXqKnuuG6L1KjXxRw5kXuDKcdlWnbMHIniY2KibAZgx6hP1pHw6qSYHB58zpGmHV23Sw5Q6Sxymg3U3gMnp9zyHaepNO3RLGM6nUiAQ2aXn9ENcdU6EgJdv8z0V5su02nLtPCQgA7AWU4zTCx/Ort1J2LaLTHFaUab5vup5QVOM0yYto/XpxATzYndnKbSFJd34AtbEm/nxQ5OwxF6AI8E28815sSok2btNBLcEGJLn2bO6Yqkw5ZaRwLdXOydXWkK0l4GLod4r+VhHC5OB1Jtrs8SoIvnG6cbaYqbqjsjj7g8omPG9cCX34v1mljK/puG2O5keEDultX0SFMQpeJyWTxaELW4KQ+ihqksLuZllaPbqvlV5YULv891DJOet5+JLw+5vKWge/cSF58Tsxf0c5Xr5GgPlpFx0BDTuOZeUA2jjttHxbZU1+aWWuoHF1cknkw7OtQjJygjzPEU4sFfIZIZq+NIb+89a9o13glc7JzoX5G2h063THEerCmAw9BvqS9lL8NmiCXtNNXDzBoK8QsXqFHlfy/HtgAAAABJRU5ErkJggg==\"></img>";


  private static final String SUMMARY_LOGO = "    <div >\n" +
      "  <center><img height=\"70\" width=\"100\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
      "  </div>\n";

  private static final String SUMMARY_LOGO_FULL =  "    <div >\n" +
      "  <center><img height=\"100\" width=\"700\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
      "  </div>\n";

  /**
   * Fixed page prefix: the html head, a stylesheet whose class names every fragment above relies
   * on, a small script, the opening body, a hidden gallery overlay and the page title.
   * popup(images) empties the thumbnail strip, adds one img per URL, shows the first image in the
   * preview and makes the overlay visible. Clicking the overlay hides it again. changeImage stops
   * the click from propagating; otherwise choosing a thumbnail would also reach the overlay's
   * handler and close it. addSignature writes links that call popup.
   */
  private static final String BODY_BEGIN = "<html>\n" +
      " <head>\n" +
      "   <title>Pre Move Survey Summary</title>\n" +
      "   <style >\n" +
      "   body\n" +
      "   {\n" +
      "     font-family: arial unicode ms, ARIALUNI;\n" +
      "     font-size: 13px;\n" +
      "   }\n" +
      "   .table-header\n" +
      "   {\n" +
      "     width: 98%;\n" +
      "     color:#fff;\n" +
      "     display:block;\n" +
      "   }\n" +
      "    .header{\n" +
      "      width: 20%;\n" +
      "      margin-left: auto;\n" +
      "      margin-right: auto;\n" +
      "    }\n" +
      "    .header > img{\n" +
      "      height: 20px;\n" +
      "      display: block;\n" +
      "    }\n" +
      "   .header-row,  .veh-pet-header-row\n" +
      "   {\n" +
      "     width: 100%; /* add extra that you want to for header column */\n" +
      "     display:inline-block;\n" +
      "     color:#000000;\n" +
      "     background-color:#EDEDED;\n" +
      "     font-weight:bold;\n" +
      "    font-family: arial unicode ms, ARIALUNI;\n" +
      "     margin-top: 5px;\n" +
      "     margin-right: 0px;\n" +
      "     margin-bottom: 5px;\n" +
      "     margin-left: 0px;\n" +
      "     font-size: 13px;\n" +
      "   }\n" +
      "   .alt-header-row\n" +
      "   {\n" +
      "    color:#000;\n" +
      "    font-weight:bold;\n" +
      "    font-size: 11px;\n" +
      "    font-family: arial unicode ms, ARIALUNI;\n" +
      "    width: 100%; /* add extra that you want to for header column */\n" +
      "    display:inline-block;\n" +
      "    margin-top: 5px;\n" +
      "    margin-right: 0px;\n" +
      "    margin-bottom: 5px;\n" +
      "    margin-left: 0px;\n" +
      "    padding-top: 2px;\n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px;\n" +
      "    padding-left: 2px;\n" +
      "   }\n" +
      "   .veh-pet-header-row\n" +
      "   {\n" +
      "     width: 100%; /* add extra that you want to for header column */\n" +
      "     display:inline-block;\n" +
      "     height:22px;\n" +
      "     color:#000000;\n" +
      "     background-color:#fca354;\n" +
      "     font-weight:bold;\n" +
      "    font-family: arial unicode ms, ARIALUNI;\n" +
      "     margin-top: 5px;\n" +
      "     margin-right: 0px;\n" +
      "     margin-bottom: 5px;\n" +
      "     margin-left: 0px;\n" +
      "   }\n" +
      "   .header-col\n" +
      "   {\n" +
      "     float: left;\n" +
      "     position:relative;\n" +
      "     display:inline-block;\n" +
      "   }\n" +
      "   .one-col{\n" +
      "     width: 100%;\n" +
      "     padding-top: 5px; \n" +
      "     padding-right: 5px;\n" +
      "     padding-bottom: 5px;\n" +
      "     padding-left: 5px;\n" +
      "   }\n" +
      "   .two-col{\n" +
      "     position:relative;\n" +
      "     float: left;\n" +
      "     width: 48%;\n" +
      "     padding-top: 2px; \n" +
      "     padding-right: 2px;\n" +
      "     padding-bottom: 2px; \n" +
      "     padding-left: 2px;\n" +
      "    font-family: arial unicode ms, ARIALUNI;\n" +
      "   }\n" +
      "  .bordered{\n" +
      "    border-bottom: rgb(165, 165, 165);\n" +
      "    border-bottom-style: dotted;\n" +
      "    border-bottom-width: thin;\n" +
      "    font-weight:bold;" +
      "    font-family: arial unicode ms, ARIALUNI;\n" +
      "    clear: left;\n" +
      "  }" +
      "  .three-col{\n" +
      "    position:relative;\n" +
      "    float: left;\n" +
      "    width: 32%;\n" +
      "    padding-top: 2px; \n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px; \n" +
      "    padding-left: 2px;\n" +
      "  }\n" +
      "  .four-col{\n" +
      "    position:relative;\n" +
      "    float: left;\n" +
      "    width: 15%;\n" +
      "    padding-top: 2px; \n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px; \n" +
      "    padding-left: 2px;\n" +
      "  }\n" +
      "  .one-col1{\n" +
      "    position:relative;\n" +
      "    float: left;\n" +
      "    width: 4%;\n" +
      "    padding-top: 2px; \n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px; \n" +
      "    padding-left: 2px;\n" +
      "  }\n" +
      "  .five-col{\n" +
      "    position:relative;\n" +
      "    float: left;\n" +
      "    width: 30%;\n" +
      "    padding-top: 2px; \n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px; \n" +
      "    padding-left: 2px;\n" +
      "  }\n" +
      "   .allowance-col{\n" +
      "     position:relative;\n" +
      "     float: left;\n" +
      "     width: 48%;\n" +
      "   }\n" +
      "  .item-col-0, .item-col-1, .item-col-2, .item-col-3, .item-col-4, .item-col-5, .item-col-6, .item-col-7, .item-col-8, .item-col-9\n" +
      "  {\n" +
      "    float: left;\n" +
      "    position:relative;\n" +
      "    text-align: left;\n" +
      "    padding-top: 2px; \n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px; \n" +
      "    padding-left: 2px;\n" +
      "    word-break: break-word;" +
      "  }\n\n" +
      "  .item-col-0\n" +
      "  {\n" +
      "    width: 3%;\n" +
      "  }\n\n" +
      "  .item-col-1\n" +
      "  {\n" +
      "    width: 13%;\n" +
      "  }\n\n" +
      "  .item-col-2\n" +
      "  {\n" +
      "    width: 20%;\n" +
      "  }\n\n" +
      "  .item-col-3\n" +
      "  {\n" +
      "    width: 12%;\n" +
      "  }\n\n" +
      "  .item-col-4\n" +
      "  {\n" +
      "    width: 10%;\n" +
      "  }\n" +

      "  .item-col-5\n" +
      "  {\n" +
      "   width: 25%;\n" +
      "  }\n"+

      "  .item-col-6\n" +
      "  {\n" +
      "    width: 30%;\n" +
      "  }\n" +

      "  .item-col-7\n" +
      "  {\n" +
      "    width: 40%;\n" +
      "  }\n" +

      "  .item-col-8\n" +
      "  {\n" +
      "    width: 50%;\n" +
      "  }\n" +
      "  .item-col-9\n" +
      "  {\n" +
      "    width:98%;\n" +
      "  }\n" +
      "  .item-image\n" +
      "  {\n" +
      "    width:auto;\n" +
      "    height:22px;\n" +
      "  }\n" +
      "  .item_c_col-0, .item_c_col-1, .item_c_col-2, .item_c_col-3, .item_c_col-4\n" +
      "  {\n" +
      "    float: left;\n" +
      "    text-align:left;\n" +
      "    padding-top: 2px; \n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px; \n" +
      "    padding-left: 2px;\n" +
      "    word-break: break-all;\n" +
      "  }\n\n" +
      "  .item_c_col-0\n" +
      "  {\n" +
      "    width: 5%;\n" +
      "  }\n" +
      ".item_c_col-1\n" +
      "  {\n" +
      "    width: 25%;\n" +
      "  }\n " +
      ".item_c_col-2\n" +
      "  {\n" +
      "    width: 5%;\n" +
      "  }\n " +

      ".item_c_col-3\n" +
      "  {\n" +
      "    width: 20%;\n" +
      "    position: relative;\n" +
      "    padding-top: 2px; \n" +
      "    padding-right: 2px;\n" +
      "    padding-bottom: 2px; \n" +
      "    padding-left: 2px;" +
      "  }\n " +
      ".item_c_col-4\n" +
      "  {\n" +
      "    width: 23%;\n" +
      "  }\n\n" +

      "  .item-summary{\n" +
      "    background: -webkit-linear-gradient(#E4F1F8, #D2E7F2);\n" +
      "    background: -o-linear-gradient(#E4F1F8, #D2E7F2);\n" +
      "    background: -moz-linear-gradient(#E4F1F8, #D2E7F2);\n" +
      "    background: linear-gradient(#E4F1F8, #D2E7F2);\n" +
      "    background-color:#D2E7F2;\\n\" +\n" +
      "    color: #000;\n" +
      "    padding: 5px;\n" +
      "    font-weight: bold;\n" +
      "    font-size: 13px;\n" +
      "    font-family: arial unicode ms, ARIALUNI;\\n\" +\n" +
      "  }" +
      "  .item-detail\n" +
      "  {\n" +
      "    width: 100%; /* add extra that you want to for header column */\n" +
      "    display:block;\n" +
      "    color:#000;\n" +
      "    background-color:#fff;\n" +
      "    font-size: 11px;\n" +
      "    font-family: arial unicode ms, ARIALUNI;\n" +
      "    padding: 2px;\n" +
      "  }" +
      ".first{\n" +
      "  }" +
      "  .item-total\n" +
      "  {\n" +
      "    width: 100%; /* add extra that you want to for header column */\n" +
      "    display:block;\n" +
      "    font-size: 11px;\n" +
      "    font-family: arial unicode ms, ARIALUNI;\n" +
      "    color:#000;\n" +
      "    background: -webkit-linear-gradient(#E4F1F8, #D2E7F2); /* For Safari 5.1 to 6.0 */\n" +
      "    background: -o-linear-gradient(#E4F1F8, #D2E7F2); /* For Opera 11.1 to 12.0 */\n" +
      "    background: -moz-linear-gradient(#E4F1F8, #D2E7F2); /* For Firefox 3.6 to 15 */\n" +
      "    background: linear-gradient(#E4F1F8, #D2E7F2); /* Standard syntax (must be last) */\n" +
      "    background-color:#D2E7F2;\n" +
      "    margin-top: 5px;\n" +
      "    margin-right: 0px;\n" +
      "    margin-bottom: 5px;\n" +
      "    margin-left: 0px;\n" +
      "    padding: 2px;\n" +
      "  }\n" +
      "     .table\n" +
      "   {\n" +
      "     width: 100%;\n" +
      "     display:block;\n" +
      "   }\n" +
      "   .row, .row-odd, .row-odd-not-moving, .row-even, .row-even-not-moving,.row-default\n" +
      "   {\n" +
      "     font-size: 11px;\n" +
      "     font-family: arial unicode ms, ARIALUNI;\n" +
      "     width: 100%;\n" +
      "     display:block;\n" +
      "     margin-top: 5px;\n" +
      "     margin-right: 0px;\n" +
      "     margin-bottom: 5px;\n" +
      "     margin-left: 0px;\n" +
      "     background-color:#ffffff;" +
      "   }\n" +
      "   .row-odd{\n" +
      "     padding: 2px;\n" +
      "   }\n" +
      "   .row-odd-not-moving{\n" +
      "     padding: 2px;\n" +
      "   }\n" +
      "   .row-even{\n" +
      "     padding: 2px;\n" +
      "   }\n" +
      "   .row-even-not-moving{\n" +
      "     padding: 2px;\n" +
      "   }\n" +
      "   .row-default{\n" +
      "   }\n" +
      "\n" +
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
      "    height: 80px;\n" +
      "    border: 2px solid #555;\n" +
      "    padding: 1px;\n" +
      "    margin: 10px 10px 0 0;\n" +
      "  }\n" +
      "\n" +
      "  .thumbnails img:hover {\n" +
      "    border: 2px solid #00ccff;\n" +
      "    cursor:pointer;\n" +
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
      "\n" +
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
      "\n" +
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
      "\n\n" +
      "<div class=\"gallery\" id=\"gallery\" align=\"center\" onclick=\"this.style.display='none';\" style=\"display:none;\" >\n" +
      "  <div class=\"container\">\n" +
      "    <div class=\"preview\" align=\"center\">\n" +
      "      <img id=\"preview\" id=\"preview\" name=\"preview\" src=\"img//2LHyDW\" alt=\"No Image Loaded\">\n" +
      "    </div>\n" +
      "    <div class=\"thumbnails\" >\n" +
      "      <div class=\"centered\" id=\"thumbnails\">\n" +
      "      </div>\n" +
      "    </div>\n" +
      "  </div>\n" +
      "</div>\n\n" +
      "<h3><center>Pre Move Survey Summary</center></h3>";

  /**
   * Closes the body and html opened by BODY_BEGIN. getHTMLRepresentation always appends it last,
   * whether or not a survey was given.
   */
  private static final String BODY_END = "</body>\n" +
      "</html>";

  /**
   * Signature image block. The first %s is the align value, and the second is the base64 PNG data
   * that addSignature reads from the survey's own preferences file.
   */
  private static final String SUMMARY_SIGNATURE = "    <div >\n" +
      "  <img height=\"50\" width=\"200\" align=\"%s\"  src=\"data:image/png;base64,%s\" />\n" +
      "  </div>\n";

  /**
   * Surveyor line wrapper. Its single %s receives two ready-made two-col cells: the label, and the
   * name with the mobile number when there is one.
   */
  private static final String SURVEYOR_NAME = "<div class=\"alt-header-row\">\n" +
      "%s\n" +
      "</div>\n";

  /**
   * Sections are appended in a fixed order, and each is skipped when its data is missing. A null
   * survey still yields a complete page holding only the head, the optional logo and the title.
   * useFileUrl only changes how the signature link is written. isPdf switches the table headers
   * and cell classes to the PDF layout. isCompleted and index are passed on to addItems.
   */
  public static String  getHTMLRepresentation(Context context, Survey survey,
                                                ArrayList<Insurance> insurance, boolean useFileUrl, boolean isCompleted,
                                                int index,boolean isPdf) {
    // Single output buffer. Every helper appends to it in place rather than returning a string, so
    // reordering the calls below reorders the page.
    StringBuffer buff = new StringBuffer();
    buff.append(BODY_BEGIN);

    // App-wide preferences, read here for the logo. They are also handed to addItems and addPet,
    // which take the default volume and weight unit codes from them.
    SharedPreferences preferences = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
    // Only a flag value of 1 enables the logo. The default of 2 applies when the key was never
    // written, so no logo is shown until the flag is set.
    int logoEnabled = preferences.getInt("com.beldator.sa.survey.LogoFlag", 2);

    // Checking for the stored image as well means a flag of 1 with no image saved writes no img
    // tag at all.
    if(logoEnabled == 1 &&
        preferences.contains("com.beldator.sa.survey.CustomerSummary")){

      String customerSummary = preferences.getString("com.beldator.sa.survey.CustomerSummary", "");
      // The alignment is stored as a resource id and compared with the three rdoLogo ids. Any
      // other id fails all three tests and keeps the initial value, middle.
      int logoAlignment = preferences.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter);
      String align = "middle";

      if(logoAlignment == R.id.rdoLogoLeft) {
        align = "left";
      } else if(logoAlignment == R.id.rdoLogoCenter) {
        align = "middle";
      } else if(logoAlignment == R.id.rdoLogoRight) {
        align = "right";
      }

      // The flag chooses between two fixed sizes: 100 by 700 when unset, 70 by 100 when set. The
      // stored base64 data goes into the tag exactly as read.
      boolean isResizeRequired =  preferences.getBoolean("com.beldator.sa.survey.headerLogoResizeRequired", false);

      if(!isResizeRequired){
        buff.append(String.format(Locale.ENGLISH, "    <div >\n" +
            "  <center><img height=\"100\" width=\"700\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
            "  </div>\n", align, customerSummary));
      }else{
        buff.append(String.format(Locale.ENGLISH, "    <div >\n" +
            "  <center><img height=\"70\" width=\"100\" align=\"%s\"  src=\"data:image/jpg;base64,%s\" /></center>\n" +
            "  </div>\n", align, customerSummary));
      }
    }

    // With no survey the table is never opened, so TABLE_START and TABLE_END always stay paired.
    if(null != survey) {
      buff.append(TABLE_START);

      CustomerMapping customerMapping = survey.getCustomerMapping();
      // Everything from customer details to the surveyor line depends on a customer mapping. A
      // survey without one produces an empty table.
      if(null != customerMapping) {
        addHeader(buff, context.getString(R.string.customer_details), false);

        ArrayList<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();

        // An id of -1 marks a missing link. An agent takes precedence over a corporation, which
        // takes precedence over an individual. addAgentInfo and addCorporateInfo write further
        // linked parties themselves, so a mapping with all three ids writes agent, corporate and
        // individual blocks in that order.
        if(customerMapping.getAgentId() != -1) {
          rows.add(new Pair(context.getString(R.string.enquiry_type), context.getString(R.string.agent)));
          addRows(buff, rows);
          rows.clear();
          addAgentInfo(buff, context, customerMapping);
        } else if(customerMapping.getCorporationId() != -1){
          rows.add(new Pair(context.getString(R.string.enquiry_type), context.getString(R.string.corporate)));
          addRows(buff, rows);
          rows.clear();
          addCorporateInfo(buff, context, customerMapping);
        } else if(customerMapping.getCustomerId() != -1) {
          rows.add(new Pair(context.getString(R.string.enquiry_type), context.getString(R.string.individual)));
          addRows(buff, rows);
          rows.clear();
          addIndividualInfo(buff, context, customerMapping);
        }

        // Dates and times pass through encode, which keeps null as null. A missing value therefore
        // becomes a null row value, and addRows drops that row.
        addHeader(buff, context.getString(R.string.survey_details), false);

        rows.clear();
        rows.add(new Pair(context.getString(R.string.survey_date), encode(survey.getSurvey_scheduled_date())));
        rows.add(new Pair(context.getString(R.string.survey_time), encode(survey.getSurvey_scheduled_time())));
        String strEndTime = survey.getSurvey_end_time();
        // The end time row is added only when the value is non-empty.
        if(strEndTime != null && strEndTime.length() > 0) {
          rows.add(new Pair(context.getString(R.string.survey_end_time), encode(survey.getSurvey_end_time())));
        }
        addRows(buff, rows);

        Enquiry enquiry = survey.getEnquiry();
        // The static SurveyActivity.isStorage flag hides the move details here. Further down it
        // also hides the destination address, the destination checklist and the allowances.
        if(null != enquiry && !SurveyActivity.isStorage) {
          addHeader(buff, context.getString(R.string.move_details), false);

          rows.clear();
          rows.add(new Pair(context.getString(R.string.arrival_date), encode(enquiry.getArrival_date())));
          rows.add(new Pair(context.getString(R.string.service_type), Utils.getServiceStr(context, enquiry.getService_type())));
          rows.add(new Pair(context.getString(R.string.goods_type), encode(enquiry.getGoods_type())));
          rows.add(new Pair(context.getString(R.string.move_date), encode(enquiry.getMove_date())));
          rows.add(new Pair(context.getString(R.string.packing_date_from), encode(enquiry.getPacking_date())));
          rows.add(new Pair(context.getString(R.string.loading_date), encode(enquiry.getLoading_date())));
          addRows(buff, rows);
        }

        // Storage details appear when the start date is non-blank or the duration is positive. &&
        // binds tighter than ||, so the inner test reads as (date present and non-blank) or
        // (duration > 0). Both alternatives sit under the enquiry null check.
        if(null != enquiry
            && (enquiry.getStorage_start_date() != null &&
            enquiry.getStorage_start_date().trim().length() > 0 || enquiry.getStorage_duration() > 0)) {
          addHeader(buff, context.getString(R.string.storage_details), false);

          rows.clear();
          rows.add(new Pair(context.getString(R.string.start_date), encode(enquiry.getStorage_start_date())));
          rows.add(new Pair(context.getString(R.string.frequency), encode(enquiry.getStorage_frequency())));
          // The duration is turned into text with String.valueOf, never null, so its row always
          // shows; a zero duration prints 0.
          rows.add(new Pair(context.getString(R.string.duration), String.valueOf(enquiry.getStorage_duration())));
          // The mode row is left out when the mode is null or equals Select in any letter case.
          if(enquiry.getStorage_mode() != null && !enquiry.getStorage_mode().equalsIgnoreCase("Select")) {
            rows.add(new Pair(context.getString(R.string.storage_mode), encode(enquiry.getStorage_mode())));
          }
          addRows(buff, rows);
        }

        // Origin and destination blocks list the same seven fields. Each value passes through
        // encode, so null fields drop out of the table instead of showing as empty rows.
        Address originAddress = null == enquiry ? null : enquiry.getOrigin_address();
        if(null != originAddress ) {
          addHeader(buff, context.getString(R.string.origin_details), false);

          rows.clear();
          rows.add(new Pair(context.getString(R.string.location), encode(originAddress.getLocation())));
          rows.add(new Pair(context.getString(R.string.address), encode(originAddress.getAddress())));
          rows.add(new Pair(context.getString(R.string.city), encode(originAddress.getCity())));
          rows.add(new Pair(context.getString(R.string.country), encode(originAddress.getCountry())));
          rows.add(new Pair(context.getString(R.string.state), encode(originAddress.getState())));
          rows.add(new Pair(context.getString(R.string.zip), encode(originAddress.getZip())));
          rows.add(new Pair(context.getString(R.string.pod), encode(originAddress.getPoe())));
          addRows(buff, rows);
        }

        Address destAddress = null == enquiry ? null : enquiry.getDest_address();
        // Unlike the origin block, the destination block is also left out in storage mode.
        if(null != destAddress && !SurveyActivity.isStorage) {
          addHeader(buff, context.getString(R.string.dest_details), false);

          rows.clear();
          rows.add(new Pair(context.getString(R.string.location), encode(destAddress.getLocation())));
          rows.add(new Pair(context.getString(R.string.address), encode(destAddress.getAddress())));
          rows.add(new Pair(context.getString(R.string.city), encode(destAddress.getCity())));
          rows.add(new Pair(context.getString(R.string.country), encode(destAddress.getCountry())));
          rows.add(new Pair(context.getString(R.string.state), encode(destAddress.getState())));
          rows.add(new Pair(context.getString(R.string.zip), encode(destAddress.getZip())));
          rows.add(new Pair(context.getString(R.string.pod), encode(destAddress.getPoe())));
          addRows(buff, rows);
        }

        // The Articles header and the column titles for the chosen layout are written here.
        // addItems then appends the rows, the non-moving rows, the per-mode details and the total
        // beneath them.
        List<Item> items = survey.getItems();
        if(null != items && items.size() > 0) {
          addHeader(buff, context.getString(R.string.articles), false);
          if(isPdf == true) {
            buff.append(ITEM_HEADER_PDF);
          } else {
            buff.append(ITEM_HEADER);
          }

          addItems(buff, survey, insurance,useFileUrl,isCompleted,index,preferences,isPdf,context);
        }

        // Vehicles and pets follow the same pattern: a header, the layout-specific column titles,
        // then a helper that writes the rows and a total line. Each section is skipped when its
        // list is null or empty.
        List<Vehicle> listVehicle = survey.getVehicles();
        if(null != listVehicle && listVehicle.size() > 0) {
          addHeader(buff, context.getString(R.string.vehicle), false);
            if(isPdf == true){
                buff.append(VEHICLE_HEADER_PDF);
            } else {
                buff.append(VEHICLE_HEADER);
            }
          addVehicle(buff, survey,context,isPdf);
        }

        List<Pet> listPet = survey.getPets();
        if(null != listPet && listPet.size() > 0) {
          addHeader(buff, context.getString(R.string.pet), false);

          if(isPdf == true){
            buff.append(PET_HEADER_PDF);
          } else {
            buff.append(PET_HEADER);
          }

          addPet(buff, survey,context,isPdf,preferences);
        }

        // The three checklist lists are iterated without a null check, so a null list would throw
        // NullPointerException in the for-each; empty lists are fine.
        List<Checklist> listCheckListGeneral = survey.getGeneralChecklists();
        List<Checklist> listCheckListOrigin = survey.getOriginChecklists();
        List<Checklist> listCheckListDest = survey.getDestChecklists();

        // Each checklist group is first rendered into its own buffer. That way the overall
        // Checklist header is written only when at least one group produced a row, since addRows
        // writes nothing for pairs with blank answers.
        StringBuffer buffCheckList = new StringBuffer();

        addHeader(buffCheckList, context.getString(R.string.checklist), false);

        StringBuffer buffCheckListRows = new StringBuffer();
        rows.clear();
        for(Checklist ch : listCheckListGeneral) {
          rows.add(new Pair(encode(ch.getQuestion()), encode(ch.getAnswer())));
        }
        addRows(buffCheckListRows, rows);

        StringBuffer buffCheckListRowsOrigin = new StringBuffer();

        rows.clear();
        for(Checklist ch : listCheckListOrigin) {
          rows.add(new Pair(encode(ch.getQuestion()), encode(ch.getAnswer())));
        }
        addRows(buffCheckListRowsOrigin, rows);

        StringBuffer buffCheckListRowsDest = new StringBuffer();
        // In storage mode the destination buffer stays empty, so its Destination sub-header is
        // skipped further down.
        if(!SurveyActivity.isStorage) {
          rows.clear();
          for(Checklist ch : listCheckListDest) {
            rows.add(new Pair(encode(ch.getQuestion()), encode(ch.getAnswer())));
          }
          addRows(buffCheckListRowsDest, rows);
        }

        // Customer remarks and surveyor feedback go into their own buffer. They are written after
        // the allowances, not directly after the checklist groups.
        StringBuffer buffCheckListsFeedbackRows = new StringBuffer();
        rows.clear();
        rows.add(new Pair(context.getString(R.string.cust_remarks), encode(survey.getCustomer_remarks())));
        rows.add(new Pair(context.getString(R.string.surveyor_feedback), encode(survey.getSurveyor_feedback())));
        addRows(buffCheckListsFeedbackRows, rows);

        // The feedback buffer counts here too, so the Checklist header can appear with only the
        // Feedback group beneath it.
        if(buffCheckListRows.length() > 0
            || buffCheckListRowsOrigin.length() > 0
            || buffCheckListRowsDest.length() > 0
            || buffCheckListsFeedbackRows.length() > 0) {
          buff.append(buffCheckList);
        }

        if(buffCheckListRows.length() > 0) {
          addHeader(buff, context.getString(R.string.general), true);
          buff.append(buffCheckListRows);
        }

        if(buffCheckListRowsOrigin.length() > 0) {
          addHeader(buff, context.getString(R.string.origin), true);
          buff.append(buffCheckListRowsOrigin);
        }

        if(buffCheckListRowsDest.length() > 0) {
          addHeader(buff, context.getString(R.string.destination), true);
          buff.append(buffCheckListRowsDest);
        }

        // Allowances come between the destination checklist and the feedback. addAllowance writes
        // its own header, and only when some allowance is non-zero.
        if(!SurveyActivity.isStorage){
          addAllowance(buff,survey,context);
        }

        if(buffCheckListsFeedbackRows.length() > 0) {
          addHeader(buff, context.getString(R.string.feedback), true);
          buff.append(buffCheckListsFeedbackRows);
        }

        // Whether anything appears here depends on a signature file on disk and on the survey's
        // own preferences file; addSignature checks both.
        addSignature(buff,context,survey.getId(),useFileUrl);

        // The user comes from the application's user data source, so the cast needs the
        // application context to be a SurveyApp. A blank name adds no surveyor line. The mobile
        // number is appended after a comma only when it is non-blank.
        User user = ((SurveyApp) context.getApplicationContext()).getMUserDataSource().getUser();
        if(user.getName() != null && user.getName().trim().length() > 0) {
          buff.append(String.format(Locale.ENGLISH, SURVEYOR_NAME,
              "<div class=\"two-col\">"
                  + SurveyApp.Companion.getMContext().getString(R.string.survey_conducted_by) + "</div>\n"
                  + "<div class=\"two-col\">"
                  + encode(user.getName())
                  + (user.getMobile() != null && user.getMobile().trim().length() > 0 ? ", " + encode(user.getMobile()) : "")
                  + "</div>\n"));
        }
      }

      // Closes the table opened at the start of the non-null survey branch.
      buff.append(TABLE_END);
    }

    int lastPageIndex = buff.length()/PAGE_SIZE;

    for(int i = 0; i <= lastPageIndex; i++) {
      int start = (i+1)*PAGE_SIZE;
      int end = buff.length();

      if(start > end) {

      } else{

      }

    }

    buff.append(BODY_END);

    return buff.toString();
  }

  /**
   * Writes one header bar: the title between HEADER_START or ALT_HEADER_START and HEADER_END. The
   * title is inserted without escaping; callers pass resource strings or fixed text such as
   * Allowance. A null buffer is ignored.
   */
  private static void addHeader(StringBuffer buff, String hdr, boolean useAlternate) {
    if(null != buff) {
      buff.append(useAlternate ? ALT_HEADER_START :HEADER_START);
      buff.append(hdr);
      buff.append(HEADER_END);
    }
  }

  /**
   * Writes label/value pairs as two-cell rows that alternate odd and even. A pair whose value is
   * null or only whitespace is skipped without flipping the parity. For A="x", B=" ", C="y", A
   * gets an odd row and C an even row. Labels and values are written as given, so callers escape
   * them first. A null list writes nothing.
   */
  private static void addRows(StringBuffer buff, ArrayList<Pair<String, String>> rows) {
    if(null != rows) {
      boolean isOddRow = true;
      for(Pair<String, String> row : rows) {
        if(row.second == null || row.second.trim().length() == 0) {
          continue;
        }
        buff.append(isOddRow ? ODD_ROW_START : EVEN_ROW_START);
        buff.append(COL_START);
        buff.append(null == row.first ? "" : row.first);
        buff.append(COL_END);
        buff.append(COL_START);
        buff.append(null == row.second ? "" : row.second);
        buff.append(COL_END);
        buff.append(ROW_END);

        isOddRow = !isOddRow;
      }
    }
  }

  /**
   * Writes one row per moving item and sums quantity, volume and weight over those rows only. It
   * then appends the non-moving rows, the per-mode detail block and the total line. Nothing is
   * written when the survey has no items.
   */
  private static void addItems(StringBuffer buff, Survey survey, ArrayList<Insurance> insurances, final boolean useFileUrl, boolean isCompleted, int index,
                               SharedPreferences hdrPreference, boolean isPdf, Context context) {
    List<Item> items = survey.getItems();

    if(null != items && items.size() > 0) {
      boolean isOddRow = true;
      float allVolInDefaultUnit = 0;
      float allWtInDefaultUnit = 0;

      // Counts articles by quantity, not by rows: two rows with quantities 3 and 2 give 5.
      int itmCnt = 0;

      // volUnitStr and wtUnitStr label the totals. They must be chosen with the same tests the loop applies
      // to each item, or the label would not match the converted sum.
      int defVolUnit = hdrPreference.getInt("com.beldator.sa.survey.DefaultVolUnit", 3);
      String volUnitStr = "";
      if(defVolUnit != 4 && defVolUnit != 16) {
        volUnitStr = Utils.getVolUnitStr(context, 3);
      } else {
        volUnitStr = Utils.getVolUnitStr(context, 4);
      }

      int defWtUnit = hdrPreference.getInt("com.beldator.sa.survey.DefaultWtUnit", 14);
      String wtUnitStr = "";
      if(defWtUnit == 5) {
        wtUnitStr = Utils.getWtUnitStr(context, 5);
      } else {
        wtUnitStr = Utils.getWtUnitStr(context, 14);
      }

      // Display number for moving rows, starting at 1. Skipped items do not consume a number, so
      // the numbering stays contiguous.
      int itemCount = 1;

      for(Item item : items) {
        if(item.isNotMoving() != 0) // Do not include in Total
          continue;
        buff.append(isOddRow ? ODD_ROW_START : EVEN_ROW_START);

        int volUnit = item.getVol_unit();
        int wtUnit = item.getWt_unit();

        float itmVol = 0.0f;
        float itmWT = 0.0f;

        // When the default is neither 4 nor 16, items in unit 4 or 16 are multiplied by 35.3. When
        // it is 4 or 16, items in unit 3 or 13 are divided by 35.3. Any other item is taken as it
        // is, times quantity. Example: default 3, item unit 4, quantity 2 and volume 1.5 give 2 ×
        // 1.5 × 35.3 = 105.9.
        if(hdrPreference.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 4 && hdrPreference.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 16) {
          if(volUnit == 4 || volUnit == 16) {
            itmVol = (item.getQuantity() * item.getVolume() * 35.3f);
          } else {
            itmVol = item.getQuantity() * item.getVolume();
          }
        } else {
          if(volUnit == 3 || volUnit == 13) {
            itmVol = item.getQuantity() * item.getVolume() / 35.3f;
          } else {
            itmVol = item.getQuantity() * item.getVolume();
          }
        }
        // allVolInDefaultUnit holds the sum in whichever default unit was picked above.
        // addItemTotal relies on volUnitStr to know which one it is.
        allVolInDefaultUnit += itmVol;

        // Weight follows the same scheme with factor 2.2. A default of 5 multiplies items in unit
        // 14; any other default divides items in unit 5. Example: default 14, item unit 5,
        // quantity 2 and weight 11 give 22 / 2.2 = 10.
        if(hdrPreference.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5) {
          if(wtUnit == 14) {
            itmWT = (item.getQuantity() * item.getWeight() * 2.2f);
          } else {
            itmWT = item.getQuantity() * item.getWeight();
          }
        } else {
          if(wtUnit == 5) {
            itmWT = item.getQuantity() * item.getWeight() / 2.2f;
          } else {
            itmWT = item.getQuantity() * item.getWeight();
          }
        }
        allWtInDefaultUnit += itmWT;
        // Post-increment writes the current number, then advances the counter, so the first row
        // shows 1.
        buff.append(String.format(Locale.ENGLISH, ITEM_COL0_START, itemCount++));
        buff.append(COL_END);
        buff.append(ITEM_COL3_START);
        buff.append(null == item.getName() ? "" : encode(item.getName()));
        buff.append(COL_END);

        // The quantity goes through a number-cell format via %d. The PDF layout takes the 5%-wide
        // item_c_col-0 variant instead of the 3% item-col-0.
        buff.append(String.format(Locale.ENGLISH, isPdf ? ITEM_IS_CLIENT_COL0_START : ITEM_COL0_START, item.getQuantity()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL5_START);
        }else{
          buff.append(ITEM_COL2_START);
        }

        // Dimensions appear only when all three are non-zero, written as (L*B*H) followed by a
        // non-breaking space.
        if(item.getLength() != 0.0 && item.getBreadth() != 0.0 && item.getHeight() != 0.0){
          buff.append("(");
          buff.append(item.getLength());
          buff.append("*");
          buff.append(item.getBreadth());
          buff.append("*");
          buff.append(item.getHeight());
          buff.append(")");
          buff.append("&nbsp;");
        }
        // The cell shows the item's own unit times quantity, not the converted figures summed
        // above. Appending a float uses its default string form, so volume 1.5 with quantity 2
        // shows 3.0.
        buff.append(item.getVolume() * item.getQuantity());
        buff.append(Utils.getVolUnitStr(context,item.getVol_unit()));
        buff.append("/");
        buff.append(item.getWeight() * item.getQuantity());
        buff.append(Utils.getWtUnitStr(context,item.getWt_unit()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL5_START);
        }else{
          buff.append(ITEM_COL4_START);
        }
        if(null != item.getPacking_type())
          buff.append(encode(item.getPacking_type()));
        else
          buff.append("&nbsp;");
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL6_START);
        }else{
          buff.append(ITEM_COL4_START);
        }

        // Null room type, the marker !23! in any letter case, and the empty string all render as a
        // non-breaking space. Any other value is escaped and shown.
        if(null==item.getRoom_type()) {
          buff.append("&nbsp;");
        } else if(!( item.getRoom_type().equalsIgnoreCase("!23!"))) {
          buff.append(null == item.getRoom_type() ? "" : encode(item.getRoom_type()));
          if(item.getRoom_type().equalsIgnoreCase(""))
            buff.append("&nbsp;");
        } else {
          buff.append("&nbsp;");
        }
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL7_START);
        }else{
          buff.append(ITEM_COL4_START);
        }
        // On moving rows the handyman column only says Yes or No, depending on whether dismantle
        // is non-zero; addNonMovingItems spells the value out instead.
        buff.append((item.getDismantle() == 0 ? "No" : "Yes"));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL8_START);
        }else{
          buff.append(ITEM_COL3_START);
        }

        if(null != item.getRemarks())
          buff.append(encode(item.getRemarks()));
        else
          buff.append("&nbsp;");
        buff.append(COL_END);
        // The quantity is added to the article count shown in the total line.
        itmCnt += item.getQuantity();

        if(isPdf){
          buff.append(ITEM_COL9_START);
        }else{
          buff.append(ITEM_COL4_START);
        }
        // The transport mode text comes from Utils and is written unescaped, after a single space.
        buff.append(" ");
        buff.append(Utils.getTransportModeStr(context, item.getTransport_mode()));
        buff.append(COL_END);
        buff.append(ROW_END);
        isOddRow = !isOddRow;
      }

      // Non-moving rows follow all moving rows but come before the details and the total. They
      // therefore sit inside the article table while staying out of every sum.
      addNonMovingItems(buff,survey,context,hdrPreference,isPdf);

      addItemDetails(buff, survey, insurances, hdrPreference,context,isPdf);
      // The sums passed here cover moving items only; the unit labels were fixed before the loop.
      addItemTotal(buff, itmCnt, allVolInDefaultUnit, allWtInDefaultUnit, volUnitStr, wtUnitStr,isPdf);
    }
  }

  /**
   * Writes rows for items whose not-moving flag equals 1, in the same column layout as addItems.
   * These rows use the not-moving row classes, restart their numbering at 1 and spell out the
   * handyman value. Nothing here adds to any total. With the != 0 test in addItems, flag 0 goes
   * there and flag 1 here; an item with any other flag value is written by neither method.
   */
  private static void addNonMovingItems(StringBuffer buff, Survey survey,Context context,
                                        SharedPreferences hdrPreference, boolean isPdf) {
    List<Item> items = survey.getItems();

    if(null != items && items.size() > 0) {
      boolean isOddRow = true;

      hdrPreference.getInt("com.beldator.sa.survey.DefaultVolUnit", 3);
      hdrPreference.getInt("com.beldator.sa.survey.DefaultWtUnit", 14);

      int itemCount = 1;

      for(Item item : items) {
        if(item.isNotMoving() != 1) // Only items that are not moving
          continue;
        buff.append(isOddRow ? ODD_ROW_NOT_MOVING_START : EVEN_ROW_NOT_MOVING_START);

        int volUnit = item.getVol_unit();
        int wtUnit = item.getWt_unit();

        // Volume and weight are worked out here but not shown for items that are not moving
        float itmVol;
        float itmWT;

        if(hdrPreference.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 4 && hdrPreference.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 16) {
          if(volUnit == 4 || volUnit == 16) {
            itmVol = item.getQuantity() * item.getVolume() * 35.3f;
          } else {
            itmVol = item.getQuantity() * item.getVolume();
          }
        } else {
          if(volUnit == 3) {
            itmVol = item.getQuantity() * item.getVolume() / 35.3f;
          } else {
            itmVol = item.getQuantity() * item.getVolume();
          }
        }

        if(hdrPreference.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5) {
          if(wtUnit == 14) {
            itmWT = item.getQuantity() * item.getWeight() * 2.2f;
          } else {
            itmWT = item.getQuantity() * item.getWeight();
          }
        } else {
          if(wtUnit == 5) {
            itmWT = item.getQuantity() * item.getWeight() / 2.2f;
          } else {
            itmWT = item.getQuantity() * item.getWeight();
          }
        }
        // Numbering restarts at 1 for this block, independently of the moving rows.
        buff.append(String.format(Locale.ENGLISH, ITEM_COL0_START, itemCount++));
        buff.append(COL_END);
        buff.append(ITEM_COL3_START);
        buff.append(null == item.getName() ? "" : encode(item.getName()));
        buff.append(COL_END);

        buff.append(String.format(Locale.ENGLISH, isPdf ? ITEM_IS_CLIENT_COL0_START : ITEM_COL0_START, item.getQuantity()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL5_START);
        }else{
          buff.append(ITEM_COL2_START);
        }

        if(item.getLength() != 0.0 && item.getBreadth() != 0.0 && item.getHeight() != 0.0){
          buff.append("(");
          buff.append(item.getLength());
          buff.append("*");
          buff.append(item.getBreadth());
          buff.append("*");
          buff.append(item.getHeight());
          buff.append(")");
          buff.append("&nbsp;");
        }
        buff.append(item.getVolume() * item.getQuantity());
        buff.append(Utils.getVolUnitStr(context,item.getVol_unit()));
        buff.append("/");
        buff.append(item.getWeight() * item.getQuantity());
        buff.append(Utils.getWtUnitStr(context,item.getWt_unit()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL5_START);
        }else{
          buff.append(ITEM_COL4_START);
        }
        // A null packing type writes nothing here, whereas addItems writes a non-breaking space in
        // the same case.
        if(null != item.getPacking_type())
          buff.append(encode(item.getPacking_type()));
        else
          buff.append("");
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL6_START);
        }else{
          buff.append(ITEM_COL4_START);
        }
        if(null==item.getRoom_type()) {
          buff.append("&nbsp;");
        } else if(!( item.getRoom_type().equalsIgnoreCase("!23!"))) {
          buff.append(null == item.getRoom_type() ? "" : encode(item.getRoom_type()));
          if(item.getRoom_type().equalsIgnoreCase(""))
            buff.append("&nbsp;");
        } else {
          buff.append("&nbsp;");
        }
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL7_START);
        }else{
          buff.append(ITEM_COL4_START);
        }

        // Dismantle codes 1, 2 and 3 map to Removal, Fixing and Both, and 0 to a non-breaking
        // space. Any other value leaves the text empty. The result is wrapped in an orange font
        // tag.
        String handymanservice = "";
        if (item.getDismantle() == 1) {
          handymanservice = "Removal";
        }
        if (item.getDismantle() == 2) {
          handymanservice = "Fixing";
        }
        if (item.getDismantle() == 3) {
          handymanservice = "Both";
        }

        if (item.getDismantle() == 0) {
          handymanservice = "&nbsp;";
        }
        buff.append("<font align=\"center\" color=\"#da7c0c\">");
        buff.append(handymanservice);
        buff.append("</font>");

        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL8_START);
        }else{
          buff.append(ITEM_COL3_START);
        }
        if(null != item.getRemarks())
          buff.append(encode(item.getRemarks()));
        else
          buff.append("&nbsp;");
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL9_START);
        }else{
          buff.append(ITEM_COL4_START);
        }

        buff.append(Utils.getTransportModeStr(context,item.getTransport_mode()));
        buff.append(COL_END);

        buff.append(ROW_END);
        isOddRow = !isOddRow;
      }
    }
  }

  /**
   * Writes one row per vehicle, then the vehicle total. Each vehicle counts as one whatever its
   * details, and its amount is added to the insurance total.
   */
  private static void addVehicle(StringBuffer buff, Survey survey,Context context,boolean isPdf){
    List<Vehicle> listVehicle = survey.getVehicles();
    if(null != listVehicle && listVehicle.size() > 0) {
      // DecimalFormat built from a pattern uses the default locale's symbols, so its decimal
      // separator can differ from the Locale.ENGLISH numbers elsewhere. The pattern 0.0 keeps one
      // decimal, so 3000 shows as 3000.0.
      DecimalFormat f = new DecimalFormat("0.0");
      boolean isOddRow = true;
      float vehicleAmt = 0;
      int itmCnt = 0;
      int vehicleCount = 1;

      for(Vehicle vehicle : listVehicle) {

        itmCnt += 1;
        vehicleAmt += vehicle.getVehicleAmount();

        buff.append(isOddRow ? ODD_ROW_START : EVEN_ROW_START);

        buff.append(String.format(VEHICLE_COL0_START, vehicleCount++));
        buff.append(COL_END);
        buff.append(VEHICLE_COL1_START);
        buff.append(null == vehicle.getVehicleTransType() ? "" : encode(vehicle.getVehicleTransType()));
        buff.append("<br/>");
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL5_START);
        }else{
          buff.append(VEHICLE_COL2_START);
        }

        // Make and model fall back to a non-breaking space entity when they are null or empty.
        if(vehicle.getVehicleMake() == null || vehicle.getVehicleMake().equalsIgnoreCase(""))
          buff.append("&nbsp");
        else
          buff.append(encode(vehicle.getVehicleMake()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL6_START);
        }else{
          buff.append(VEHICLE_COL3_START);
        }

        if(vehicle.getVehicleModel() == null || vehicle.getVehicleModel().equalsIgnoreCase(""))
          buff.append("&nbsp");
        else
          buff.append(encode(vehicle.getVehicleModel()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL8_START);
        }else{
          buff.append(VEHICLE_COL6_START);
        }

        // Insurance column. With flag 1 and declared, percent and amount all zero, it prints As
        // per actual. With flag 1 otherwise, it prints (declared,percent%,amount), the amount
        // through DecimalFormat. Any other flag leaves the cell blank.
        if(vehicle.getVehicleInsurance() == 1){
          if(vehicle.getVehicleDeclard() == 0 && vehicle.getVehiclePercent() == 0 && vehicle.getVehicleAmount() == 0){
            buff.append("As per actual");
          } else{
            buff.append("(");
            buff.append(vehicle.getVehicleDeclard());
            buff.append(",");
            buff.append(vehicle.getVehiclePercent());
            buff.append("%");
            buff.append(",");
            buff.append(f.format(vehicle.getVehicleAmount()));
            buff.append(")");
          }
        }else{
          buff.append("&nbsp");
        }
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL9_START);
        }else{
          buff.append(ITEM_COL4_START);
        }

        buff.append(Utils.getTransportModeStr(context,vehicle.getTransport_mode()));
        buff.append(COL_END);
        buff.append(ROW_END);
        isOddRow = !isOddRow;
      }

      // itmCnt equals the list size here, since it grows by exactly one per vehicle.
      addVehicleTotal(buff, itmCnt,vehicleAmt,isPdf);
    }
  }

  /**
   * Writes one row per pet, then a total. Pets carry no quantity, so each volume and weight is
   * summed once, after conversion to the default units by the same 35.3 and 2.2 rules used for
   * items. Each row shows the pet's own units.
   */
  private static void addPet(StringBuffer buff, Survey survey,Context context, boolean isPdf,SharedPreferences sharedPreferences){
    List<Pet> listPet = survey.getPets();
    if(null != listPet && listPet.size() > 0) {
      DecimalFormat f = new DecimalFormat("0.0");

      int itmCnt = 0;

      String strVol = "";
      String strAltVol = "";

      // The volume label for the total comes straight from the default unit code: 4 gives CBM, 16
      // gives CBM GROSS, anything else CFT. addPetTotal compares this label with CFT to choose the
      // alternate direction, so both CBM labels convert to CFT.
      if(sharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 4
          && sharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 16) {
        strVol = "CFT";
      } else {
        if(sharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) == 4) {
          strVol = "CBM";
        } else {
          strVol = "CBM GROSS";
        }
      }

      // A default weight code of 5 labels the totals LBS, and any other default labels them KG.
      // This label is held in strAltVol.
      if(sharedPreferences.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5) {
        strAltVol = "LBS";
      } else {
        strAltVol = "KG";
      }

      float totalPetVolInDefaultUnit = 0.0f;
      float totalPetWT = 0.0f;
      float totalPetAmt = 0.0f;
      int petCount = 1;

      boolean isOddRow = true;

      for(Pet pet : listPet) {
        itmCnt++;

        int itemVolUnit = pet.getPet_vol_unit();
        int itemWTUnit = pet.getPet_wt_unit();

        totalPetAmt += pet.getPetAmount();

        // Example: with default 4, a pet of volume 1.0 in unit 4 and one of 35.3 in unit 3 add 1.0
        // + 1.0 = 2.0.
        if(sharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 4
            && sharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 16) {
          if(itemVolUnit == 4 || itemVolUnit == 16) {
            totalPetVolInDefaultUnit += (pet.getPetVolume() * 35.3f);
          }else{
            totalPetVolInDefaultUnit += pet.getPetVolume();
          }
        } else {
          if(itemVolUnit == 3 || itemVolUnit == 13) {
            totalPetVolInDefaultUnit += pet.getPetVolume() / 35.3f;
          }else{
            totalPetVolInDefaultUnit += pet.getPetVolume();
          }
        }

        if(sharedPreferences.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5) {
          if(itemWTUnit == 14) {
            totalPetWT += pet.getPetWeight() * 2.2f;
          }else{
            totalPetWT += pet.getPetWeight();
          }
        } else {
          if(itemWTUnit == 5) {
            totalPetWT += pet.getPetWeight() / 2.2f;
          }else{
            totalPetWT += pet.getPetWeight();
          }
        }

        buff.append(isOddRow ? ODD_ROW_START : EVEN_ROW_START);

        buff.append(String.format(Locale.ENGLISH, PET_COL0_START, petCount++));
        buff.append(COL_END);
        buff.append(PET_COL1_START);
        buff.append(null == pet.getPetType() ? "" : encode(pet.getPetType()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL5_START);
        }else{
          buff.append(PET_COL2_START);
        }

        // Row values stay in the pet's own units and are rounded to one decimal by DecimalFormat.
        buff.append(f.format(pet.getPetWeight()));
        buff.append(Utils.getWtUnitStr(context,pet.getPet_wt_unit()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL6_START);
        }else{
          buff.append(PET_COL3_START);
        }

        buff.append(f.format(pet.getPetVolume()));
        buff.append(Utils.getVolUnitStr(context,pet.getPet_vol_unit()));
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL8_START);
        }else{
          buff.append(PET_COL6_START);
        }

        // The insurance column follows the same rule as vehicles, keyed on isIn() being 1.
        if(pet.isIn() == 1){
          if(pet.getPetDeclared() == 0 && pet.getPetPer() == 0 && pet.getPetAmount() == 0){
            buff.append("As per actual");
          }else{
            buff.append("(");
            buff.append(pet.getPetDeclared());
            buff.append(",");
            buff.append(pet.getPetPer());
            buff.append("%");
            buff.append(",");
            buff.append(f.format(pet.getPetAmount()));
            buff.append(")");
          }
        }else{
          buff.append("&nbsp");
        }
        buff.append(COL_END);

        if(isPdf){
          buff.append(ITEM_COL9_START);
        }else{
          buff.append(ITEM_COL4_START);
        }

        buff.append(Utils.getTransportModeStr(context,pet.getPet_transport_mode()));
        buff.append(COL_END);
        buff.append(ROW_END);
        isOddRow = !isOddRow;
      }

      // Volume arguments come before weight here; addPetTotal reorders them to match the
      // weight-first layout of the template.
      addPetTotal(buff, itmCnt,totalPetVolInDefaultUnit,strVol,totalPetWT,strAltVol,totalPetAmt,isPdf);
    }
  }

  private static boolean isImageSelected(List<Photo> listPhoto) {
    for(Photo photo : listPhoto) {
      if(photo.isSelected())
        return true;
    }
    return false;
  }

  private static boolean isImageSelectedVeh(List<Photo> listPhoto) {
    for(Photo photo : listPhoto) {
      if(photo.isSelected())
        return true;
    }
    return false;
  }

  private static boolean isImageSelectedPet(List<Photo> listPhoto) {
    for(Photo photo : listPhoto) {
      if(photo.isSelected())
        return true;
    }
    return false;
  }

  /**
   * Formats the article total with the summed volume and weight in their default units, each also
   * converted into the other unit. The direction depends on the label text. A volume label equal
   * to CFT in any case is divided by 35.3 and labelled CBM; any other label is multiplied and
   * labelled CFT. A weight label of KG is multiplied by 2.2 and labelled LBS; anything else is
   * divided and labelled KG. Example: 105.9 CFT also shows 3.00 CBM, and 10 KG also shows 22.00
   * LBS.
   */
  private static void addItemTotal(StringBuffer buff, int noOfItems, float totalCFT, float totalWTKgs, String volUnitStr, String wtUnitStr, boolean isPdf) {

    float vol = totalCFT;
    String altVolUnitStr = "CFT";

    if(volUnitStr.equalsIgnoreCase("CFT")) {
      vol = totalCFT / 35.3f;
      altVolUnitStr = "CBM";
    } else {
      altVolUnitStr = "CFT";
      vol = totalCFT * 35.3f;
    }

    float wt = totalWTKgs;
    String altWTUnitStr = "LBS";

    if(wtUnitStr.equalsIgnoreCase("KG")) {
      wt= totalWTKgs * 2.2f;
    } else {
      altWTUnitStr = "KG";
      wt = totalWTKgs / 2.2f;
    }

    // Both layouts take the same nine arguments; only the cell classes differ.
    String itemTotalfmt=isPdf ? ITEM_TOTAL_FORMAT_CUSTOMER_IS_INCL_PDF : ITEM_TOTAL_FORMAT_CUSTOMER_IS_INCL;
    String strItemTotal = String.format(Locale.ENGLISH,
        itemTotalfmt,
        noOfItems, totalCFT, volUnitStr, vol, altVolUnitStr,
        totalWTKgs, wtUnitStr, wt,altWTUnitStr);

    buff.append(strItemTotal);
  }

  /**
   * Writes the vehicle total from the count and the summed amount. The amount is formatted to one
   * decimal by DecimalFormat before it reaches the template.
   */
  private static void addVehicleTotal(StringBuffer buff, int noOfItems, double totalAmount, boolean isPdf) {

    DecimalFormat f = new DecimalFormat("0.0");
    f.format(totalAmount);

    String vehitemTotalfmt=isPdf ? VEHICLE_TOTAL_FORMAT_PDF : VEHICLE_TOTAL_FORMAT;
    String strVehicleTotal = String.format(Locale.ENGLISH, vehitemTotalfmt, noOfItems,""+ f.format(totalAmount));

    buff.append(strVehicleTotal);
  }

  /**
   * Pet counterpart of addItemTotal, with the same label-based conversion rules. Example: 2.0
   * labelled CBM also shows 70.6 CFT, and 5.0 labelled KG also shows 11.0 LBS.
   */
  private static void addPetTotal(StringBuffer buff, int noOfItems, float totalCFT, String volUnitStr, float totalWTKgs, String wtUnitStr,
                                  float totalAmount, boolean isPdf) {

    float fltAlternate = totalCFT;
    String strVolAltUnit = "CFT";
    if(volUnitStr.equalsIgnoreCase("CFT")) {

      fltAlternate = totalCFT/35.3f;
      strVolAltUnit = "CBM";

    } else {

      strVolAltUnit ="CFT";
      fltAlternate = totalCFT *35.3f;
    }

    String strWTAltUnit = "KG";
    float fltAlternateWT = totalWTKgs;

    if(wtUnitStr.equalsIgnoreCase("KG")) {
      strWTAltUnit = "LBS";
      fltAlternateWT = totalWTKgs*2.2f;
    } else {
      strWTAltUnit = "KG";
      fltAlternateWT = totalWTKgs/2.2f;
    }

    DecimalFormat f = new DecimalFormat("0.0");

    String pettotalfmt=isPdf ? PET_TOTAL_FORMAT_PDF : PET_TOTAL_FORMAT;

    // Arguments are put in the template's order: count, the weight block, the volume block, then
    // the amount formatted to one decimal.
    String strPetTotal = String.format(Locale.ENGLISH, pettotalfmt, noOfItems,
        totalWTKgs, wtUnitStr, fltAlternateWT, strWTAltUnit, totalCFT, volUnitStr, fltAlternate, strVolAltUnit,
        f.format(totalAmount));


    buff.append(strPetTotal);
  }

  /**
   * Builds the per-mode summary beneath the article table. For moving items only, it groups
   * converted volume and weight first by transport mode, then by packing type, and it sums
   * quantities for modes 0 to 4. Each group becomes one detail line. Each mode can then get one
   * insurance line after its groups.
   */
  private static void addItemDetails(StringBuffer buff, Survey survey, ArrayList<Insurance> insurances, SharedPreferences prefs, Context context,boolean isPdf) {

    // The outer key is the transport mode and the inner key the packing type, which may be null
    // because HashMap accepts a null key. Each value is the summed (volume, weight) in default
    // units. HashMap iteration order is unspecified, so lines are not printed in item order.
    HashMap<Integer, HashMap<String, Pair<Float, Float>>> hashMap = new HashMap<Integer, HashMap<String, Pair<Float,Float>>>();

    List<Item> items = survey.getItems();

    if(null == items || items.size() <= 0)
      return;

    Enquiry enquiry = survey.getEnquiry();
    Address originAddr = null == enquiry ? null : enquiry.getOrigin_address();
    Address destAddr = null == enquiry ? null : enquiry.getDest_address();
    String destCity = "";
    // Service type 7 replaces the destination city with the storage label. Otherwise the
    // destination address's city is used, and with neither the destination stays empty.
    if(null != enquiry && enquiry.getService_type() == 7){
      destCity = context.getString(R.string.storage);
    } else if(null != destAddr){
      destCity = destAddr.getCity();
    }

    buff.append(String.format(ITEM_SUMMARY_FORMAT,encode(null == originAddr ? "" : originAddr.getCity()), encode(destCity)));

    int roadCount = 0;
    int airCount = 0;
    int storageCount = 0;
    int trainCount = 0;
    int shipCount = 0;

    for(Item item : items) {
      if(item.isNotMoving() != 0) // Do not include in Total
        continue;
      int tran_mode = item.getTransport_mode();

      String packingType = item.getPacking_type();

      int volUnit = item.getVol_unit();
      int wtUnit = item.getWt_unit();

      float volInDefaultUnit = 0.0f;
      float weightInDefaultUnit = 0.0f;

      // Uses the same unit rules as addItems, so these groups add up to the total written
      // afterwards.
      if(prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 4
          && prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 16) {
        if(volUnit == 4 || volUnit == 16) {
          volInDefaultUnit = (item.getQuantity() * item.getVolume() * 35.3f);
        } else {
          volInDefaultUnit = item.getQuantity() * item.getVolume();
        }
      } else {
        if(volUnit == 3 || volUnit == 13) {
          volInDefaultUnit = item.getQuantity() * item.getVolume() / 35.3f;
        } else {
          volInDefaultUnit = item.getQuantity() * item.getVolume();
        }
      }

      if(prefs.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5) {
        if(wtUnit == 14) {
          weightInDefaultUnit = item.getQuantity() * item.getWeight() * 2.2f;
        } else {
          weightInDefaultUnit = item.getQuantity() * item.getWeight();
        }
      } else {
        if(wtUnit == 5)
          weightInDefaultUnit = item.getQuantity() * item.getWeight() / 2.2f;
        else
          weightInDefaultUnit = item.getQuantity() * item.getWeight();
      }

      HashMap<String, Pair<Float, Float>> hash;
      // Fetches the mode's inner map or creates a new one. The map is put back into the outer map
      // every time; that is harmless for an existing entry and needed for a new one.
      if(hashMap.containsKey(tran_mode)) {
        hash = hashMap.get(tran_mode);
      } else {
        hash = new HashMap<String, Pair<Float, Float>>();
      }

      // Pair is immutable, so an existing group is updated by adding its old sums to the new ones
      // and storing a fresh Pair. Two items of the same mode and packing type with volumes 10 and
      // 5 end as one pair holding 15.
      if(hash.containsKey(packingType)) {
        Pair<Float, Float> pair = hash.get(packingType);
        volInDefaultUnit += pair.first;
        weightInDefaultUnit += pair.second;
      }
      hash.put(packingType, new Pair<Float, Float>(volInDefaultUnit, weightInDefaultUnit));
      hashMap.put(tran_mode, hash);

      // Mode quantities use the raw item quantities. Modes outside 0 to 4 are still grouped into
      // detail lines but get no quantity.
      if(item.getTransport_mode()==1) {
        roadCount = roadCount + item.getQuantity();
      }
      if(item.getTransport_mode()==2) {
        airCount = airCount + item.getQuantity();
      }
      if(item.getTransport_mode()==0) {
        storageCount = storageCount + item.getQuantity();
      }

      if(item.getTransport_mode()==4) {
        trainCount = trainCount + item.getQuantity();
      }

      if(item.getTransport_mode()==3) {
        shipCount = shipCount + item.getQuantity();
      }
    }

    String strRoadCount = ""+roadCount;
    String strAirCount = ""+airCount;
    String strStorageCount = ""+storageCount;
    String strTrainCount = ""+trainCount;
    String strShipCount = ""+shipCount;

    Set<Integer> keys = hashMap.keySet();
    for(Integer _key : keys) {
      HashMap<String, Pair<Float, Float>> hash = hashMap.get(_key);
      Set<String> keyString = hash.keySet();

      boolean isFirst = true;

      for(String _hashIter : keyString) {
        Pair<Float, Float> pair = hash.get(_hashIter);

        String volStr = Utils.getTransportModeStr(context, _key);

        String modeQty = "";
        // Only the first line of each mode gets the first class and the mode quantity; later lines
        // for the same mode leave that column empty.
        if(isFirst){
          if(_key == 2){
            modeQty = strAirCount;
          } else if(_key == 3){
            modeQty = strShipCount;
          } else if(_key == 1){
            modeQty = strRoadCount;
          } else if(_key == 4){
            modeQty = strTrainCount;
          } else if(_key == 0){
            modeQty = strStorageCount;
          }
        }

        SurveyApp app = (SurveyApp) context.getApplicationContext();

        // The count column comes from a data-source query for each survey, mode and packing type,
        // not from the loop above. A null packing key is passed as an empty string, and a result
        // of 0 leaves the column blank.
        int totalPerMode = app.getMItemDataSource().getTotalItemByTransportModeAndPackingType(survey.getId(),_key, null == _hashIter ? "" : _hashIter);

        String strItmCount = "";
        if(totalPerMode == 0)
          strItmCount = "";
        else
          strItmCount = ""+totalPerMode;

        // Unit labels come from the same default-unit tests as the sums, so label and figure
        // always match.
        buff.append(String.format(Locale.ENGLISH, isPdf ? ITEM_DETAIL_FORMAT_PDF : ITEM_DETAIL_FORMAT,
            isFirst ? "first" : "",
            volStr,
            modeQty,
            (null == _hashIter ? "" : encode(_hashIter)),
            strItmCount,
            pair.first,
            prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 4
                && prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) != 16 ?
                Utils.getVolUnitStr(context, 3) : Utils.getVolUnitStr(context, 4),
            pair.second,
            prefs.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5 ?
                Utils.getWtUnitStr(context, 5) : Utils.getWtUnitStr(context, 14)
        ));

        isFirst = false;
      }

      // A null insurances list makes the for-each throw NullPointerException. The catch prints the
      // trace and moves on to the next mode, so the detail lines are still written, just without
      // insurance.
      try {
        // Only the first insurance entry for this transport mode is shown
        for(Insurance insurance : insurances) {
          if(_key == insurance.getTransportType()) {
            // An entry whose declared value and percentage are both zero or below prints nothing,
            // but it still ends the search. Amount = declared × percent / 100, so 50000 at 2 gives
            // 1000.00. This format call uses the default locale rather than Locale.ENGLISH.
            if(insurance.getDeclared() > 0 || insurance.getPercent() > 0) {
              buff.append(String.format(ITEM_INSURANCE_FORMAT, insurance.getDeclared(),
                  insurance.getPercent(), insurance.getDeclared() * insurance.getPercent() / 100.0));
            }
            break;
          }
        }
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Adds the customer signature row when the file Signature/Sign_<id>.png exists under the path
   * from Utils.getFilename. The row value is a link that opens the gallery through popup. When the
   * survey's preferences hold a matching id, the base64 signature image is placed inside that
   * link.
   */
  private static void addSignature(StringBuffer buff, Context context, final long _surveyId, final boolean useFileUrl) {

    String filePath = Utils.getFilename(context);
    filePath += "Signature/" + "Sign_" + _surveyId + ".png";
    File file = new File(filePath);
    // No file means no header and no row.
    if(!file.exists()) {
      return;
    }

    addHeader(buff, context.getString(R.string.signature),true);

    ArrayList<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();

    StringBuilder stringBuilder = new StringBuilder();
    // The href is # and the handler returns false, so a click opens the gallery without navigating
    // away.
    stringBuilder.append("<a href=\"#\" onclick=\"javascript:popup([");

    if(useFileUrl) {
      stringBuilder.append("'file://");
      stringBuilder.append(filePath);
      stringBuilder.append("'");
    } else {
      String url = filePath;
      url = url.substring(url.lastIndexOf(File.separatorChar) + 1);
      url = "img/" + url;
      stringBuilder.append("'");
      stringBuilder.append(url);
      stringBuilder.append("'");
    }

    stringBuilder.append("]);return false;\">");

    // The signature data is read from a preferences file named after the survey id. Its stored
    // SurveyId defaults to 0 when absent.
    SharedPreferences sharedPref = context.getSharedPreferences(String.valueOf(_surveyId), Context.MODE_PRIVATE);
    String signature = sharedPref.getString("com.beldator.sa.survey.CustomerSummarySignatureSurvey","SIGNATURE");
    long surveyId = sharedPref.getLong("com.beldator.sa.survey.SurveyId",0);

    // Without a matching id the link is empty, but the row is still written because its value
    // string is never blank.
    if(surveyId == _surveyId) {

      stringBuilder.append(String.format(SUMMARY_SIGNATURE, "left", signature));

    }

    stringBuilder.append("</a>");

    // The value is raw HTML, and addRows writes values as given, so it is not escaped.
    rows.add(new Pair(context.getString(R.string.customer_signature), stringBuilder.toString()));
    addRows(buff, rows);
  }

  /**
   * Writes the agent block. Text fields pass through getString, so missing ones become
   * non-breaking spaces and their rows remain. Email and address rows are added only when present.
   * It then names the associate and, for a linked corporation or customer, writes that block after
   * its own rows, with the corporation taking precedence. It is called only when the agent id is
   * not -1, and getAgent() is used without a null check.
   */
  private static void addAgentInfo(StringBuffer buff, Context context, CustomerMapping customerMapping) {
    addHeader(buff, context.getString(R.string.txt_agent_details),true);

    ArrayList<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
    rows.add(new Pair(context.getString(R.string.name), getString(customerMapping.getAgent().getName())));
    rows.add(new Pair(context.getString(R.string.txt_contact_person), getString(customerMapping.getAgent().getContactPerson())));
    rows.add(new Pair(context.getString(R.string.mobile), getString(customerMapping.getAgent().getMobileNumber())));
    if(customerMapping.getAgent().getEmail() != null)
      rows.add(new Pair(context.getString(R.string.email), getString(customerMapping.getAgent().getEmail())));
    if(customerMapping.getAgent().getAddress() != null)
      rows.add(new Pair(context.getString(R.string.address), getString(customerMapping.getAgent().getAddress().getAddress())));
    if(customerMapping.getAgentId() != -1 && customerMapping.getCorporationId() != -1) {
      rows.add(new Pair(context.getString(R.string.txt_associate), context.getString(R.string.corporate)));
      addRows(buff, rows);
      addCorporateInfo(buff, context, customerMapping);
    } else if(customerMapping.getAgentId() != -1 && customerMapping.getCustomerId() != -1) {
      rows.add(new Pair(context.getString(R.string.txt_associate), context.getString(R.string.customer)));
      addRows(buff, rows);
      addIndividualInfo(buff, context, customerMapping);
    } else {
      rows.add(new Pair(context.getString(R.string.txt_associate), context.getString(R.string.none)));
      addRows(buff, rows);
    }
  }

  /**
   * Corporate block, with the same row rules as the agent block. It then records whether an
   * individual account is linked and, if so, writes it. Both callers reach it only when the
   * corporation id is not -1.
   */
  private static void addCorporateInfo(StringBuffer buff, Context context, CustomerMapping customerMapping) {
    addHeader(buff, context.getString(R.string.txt_corporate_details), true);

    ArrayList<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
    rows.add(new Pair(context.getString(R.string.name), getString(customerMapping.getCorporate().getName())));
    rows.add(new Pair(context.getString(R.string.txt_contact_person), getString(customerMapping.getCorporate().getContactPerson())));
    rows.add(new Pair(context.getString(R.string.mobile), getString(customerMapping.getCorporate().getMobileNumber())));
    if(customerMapping.getCorporate().getEmail() != null)
      rows.add(new Pair(context.getString(R.string.email), getString(customerMapping.getCorporate().getEmail())));
    if(customerMapping.getCorporate().getAddress() != null)
      rows.add(new Pair(context.getString(R.string.address), getString(customerMapping.getCorporate().getAddress().getAddress())));
    if(customerMapping.getCorporationId() != -1 && customerMapping.getCustomerId() != -1) {
      rows.add(new Pair(context.getString(R.string.txt_associate_account), context.getString(R.string.yes)));
      addRows(buff, rows);
      addIndividualInfo(buff, context, customerMapping);
    } else {
      rows.add(new Pair(context.getString(R.string.txt_associate_account), context.getString(R.string.no)));
      addRows(buff, rows);
    }
  }

  /**
   * Individual block. Name and mobile are always added; email, address and company only when
   * non-null. The address object goes to getString as it is, so its toString form is what gets
   * escaped and shown.
   */
  private static void addIndividualInfo(StringBuffer buff, Context context, CustomerMapping customerMapping) {
    addHeader(buff, context.getString(R.string.txt_individual_details), true);

    ArrayList<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
    rows.add(new Pair(context.getString(R.string.name), getString(customerMapping.getCustomer().getName())));
    rows.add(new Pair(context.getString(R.string.mobile), getString(customerMapping.getCustomer().getMobileNumber())));
    if(customerMapping.getCustomer().getEmail() != null )
      rows.add(new Pair(context.getString(R.string.email), getString(customerMapping.getCustomer().getEmail())));
    if(customerMapping.getCustomer().getAddress() != null)
      rows.add(new Pair(context.getString(R.string.address), getString(customerMapping.getCustomer().getAddress())));
    if(customerMapping.getCustomer().getCompany() != null )
      rows.add(new Pair(context.getString(R.string.txt_company), getString(customerMapping.getCustomer().getCompany())));
    addRows(buff, rows);
  }

  /**
   * Writes every non-zero allowance into a single row under one Allowance header. The order is
   * road (mode 1), rail (mode 4), ship (mode 3), air (mode 2) and storage (mode 0). Each entry is
   * the mode name, amount and unit, separated by non-breaking spaces.
   */
  private static void addAllowance(StringBuffer buff, Survey survey,Context context){

    int count = 0;

    // Each test compares the float with 0 exactly, so only a stored zero hides an allowance.
    if(survey.getRoadAllowance() != 0.0f) {
      addHeader(buff, "Allowance",false);

      buff.append(ODD_ROW_START);
      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(Utils.getTransportModeStr(context, 1));
      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(survey.getRoadAllowance());
      buff.append(" ");
      buff.append(survey.getRoadAllowanceUnit());

      count = 1;
    }

    if(survey.getRailAllowance() != 0.0f) {

      // count records that the header and row opener exist. Whichever allowance comes first opens
      // them, and later ones only add text.
      if(count == 0){
        addHeader(buff, "Allowance",false);
        buff.append(ODD_ROW_START);
        count = 1;
      }

      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(Utils.getTransportModeStr(context, 4));
      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(survey.getRailAllowance());
      buff.append(" ");
      buff.append(survey.getRailAllowanceUnit());
    }

    if(survey.getShipAllowance() != 0.0f) {

      if(count == 0){
        addHeader(buff, "Allowance",false);
        buff.append(ODD_ROW_START);
        count = 1;
      }

      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(Utils.getTransportModeStr(context, 3));
      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(survey.getShipAllowance());
      buff.append(" ");
      buff.append(survey.getShipAllowanceUnit());
    }

    if(survey.getAirAllowance() != 0.0f) {

      if(count == 0){
        addHeader(buff, "Allowance",false);
        buff.append(ODD_ROW_START);
        count = 1;
      }

      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(Utils.getTransportModeStr(context, 2));
      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(survey.getAirAllowance());
      buff.append(" ");
      buff.append(survey.getAirAllowanceUnit());
    }

    if(survey.getStorageAllowance() != 0.0f) {
      if(count == 0){
        addHeader(buff, "Allowance",false);
        buff.append(ODD_ROW_START);
        count = 1;
      }
      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(Utils.getTransportModeStr(context, 0));
      buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      buff.append(survey.getStorageAllowance());
      buff.append(" ");
      buff.append(survey.getStorageAllowanceUnit());

    }

    // ROW_END is written only when a row was opened. If every allowance is zero, nothing at all is
    // appended.
    if(count == 1) {
      buff.append(ROW_END);
    }
  }

  /**
   * Values pass through toString and are HTML-escaped. A null value or an empty result becomes a
   * non-breaking space, so addRows still writes the row.
   */
  private static String getString(Object obj) {
    String str = null == obj ? null : obj.toString();
    if(str == null || str.isEmpty()) {
      str = "&nbsp;";
    } else {
      str = TextUtils.htmlEncode(str);
    }
    return str;
  }

  /**
   * Escapes HTML but keeps null as null. Callers rely on this: addRows drops a pair whose value is
   * null, so a missing field removes its row instead of showing it empty.
   */
  private static String encode(String text) {
    return text == null ? null : TextUtils.htmlEncode(text);
  }

}
