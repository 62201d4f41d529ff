package com.beldator.sa.execution.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.beldator.sa.execution.log.QMLog;

/**
 * SQLite helper for the job database. The Context kept in mContext gives the migration access to
 * the app's SharedPreferences.
 */
public class JobDbHelper extends SQLiteOpenHelper {

    private Context mContext;

    /**
     * Rewrites enum labels stored as text into integer codes in place, column by column. Each
     * UPDATE matches only rows that still hold that label. Rows already holding a code, or a label
     * not listed here, are left as they are, so running this again changes no table values.
     * COLLATE NOCASE folds only ASCII letter case, so spacing and punctuation must match exactly,
     * such as the trailing dot in 'Mr.'. The method also reads and rewrites app preferences
     * through mContext, which must be set before it runs.
     */
    private void migratorStringsToConstant(SQLiteDatabase db) {

        // This match has no COLLATE NOCASE, so only the exact lowercase 'active' is converted.
        // 'Active' or 'ACTIVE' keeps its text.
        db.execSQL("UPDATE survey SET status = 3 WHERE status = 'active'");
        db.execSQL("UPDATE survey SET status = 4 WHERE status = 'Completed' COLLATE NOCASE");

        // Service type codes are repeated for checklist, jobEnquiry, master_feedback_question and
        // feedback_question. A service label not listed here keeps its text in every one of them.
        db.execSQL("UPDATE Enquiry SET service_type = 1 WHERE service_type = 'Domestic Moving' COLLATE NOCASE");
        db.execSQL("UPDATE Enquiry SET service_type = 6 WHERE service_type = 'Local Moving' COLLATE NOCASE");
        db.execSQL("UPDATE Enquiry SET service_type = 2 WHERE service_type = 'Door To Door Export' COLLATE NOCASE");
        db.execSQL("UPDATE Enquiry SET service_type = 3 WHERE service_type = 'Door To Door Import' COLLATE NOCASE");
        db.execSQL("UPDATE Enquiry SET service_type = 4 WHERE service_type = 'Door To Port Export' COLLATE NOCASE");
        db.execSQL("UPDATE Enquiry SET service_type = 7 WHERE service_type = 'Storage' COLLATE NOCASE");
        db.execSQL("UPDATE Enquiry SET service_type = 11 WHERE service_type = 'Packing Services' COLLATE NOCASE");

        db.execSQL("UPDATE Customer SET cust_salutation = 1 WHERE cust_salutation = 'Mr.' COLLATE NOCASE");
        db.execSQL("UPDATE Customer SET cust_salutation = 2 WHERE cust_salutation = 'Mrs.' COLLATE NOCASE");
        db.execSQL("UPDATE Customer SET cust_salutation = 3 WHERE cust_salutation = 'Ms.' COLLATE NOCASE");
        db.execSQL("UPDATE Customer SET cust_salutation = 4 WHERE cust_salutation = 'Miss.' COLLATE NOCASE");
        db.execSQL("UPDATE Customer SET cust_salutation = 5 WHERE cust_salutation = 'Dr.' COLLATE NOCASE");
        db.execSQL("UPDATE Customer SET cust_salutation = 6 WHERE cust_salutation = 'Prof.' COLLATE NOCASE");
        db.execSQL("UPDATE Customer SET cust_salutation = 7 WHERE cust_salutation = 'M/s.' COLLATE NOCASE");

        db.execSQL("UPDATE checklist SET service_type = 1 WHERE service_type = 'Domestic Moving' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET service_type = 6 WHERE service_type = 'Local Moving' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET service_type = 2 WHERE service_type = 'Door To Door Export' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET service_type = 3 WHERE service_type = 'Door To Door Import' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET service_type = 4 WHERE service_type = 'Door To Port Export' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET service_type = 7 WHERE service_type = 'Storage' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET service_type = 11 WHERE service_type = 'Packing Services' COLLATE NOCASE");

        db.execSQL("UPDATE checklist SET address_type = 1 WHERE address_type = 'General' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET address_type = 2 WHERE address_type = 'Origin' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET address_type = 3 WHERE address_type = 'Destination' COLLATE NOCASE");

        // Unit codes used throughout are CFT 3, CBM 4, LBS 5, KG 14, inch 17, feet 18 and CM 19.
        // The default-unit preferences at the end of this method use the same volume and weight
        // codes, so both places must change together.
        db.execSQL("UPDATE master_item SET volume_unit = 3 WHERE volume_unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE master_item SET volume_unit = 4 WHERE volume_unit = 'CBM' COLLATE NOCASE");
        db.execSQL("UPDATE master_item SET weight_unit = 14 WHERE weight_unit = 'KG' COLLATE NOCASE");
        db.execSQL("UPDATE master_item SET weight_unit = 5 WHERE weight_unit = 'LBS' COLLATE NOCASE");

        db.execSQL("UPDATE item SET vol_unit = 3 WHERE vol_unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE item SET vol_unit = 4 WHERE vol_unit = 'CBM' COLLATE NOCASE");
        db.execSQL("UPDATE item SET wt_unit = 14 WHERE wt_unit = 'KG' COLLATE NOCASE");
        db.execSQL("UPDATE item SET wt_unit = 5 WHERE wt_unit = 'LBS' COLLATE NOCASE");
        db.execSQL("UPDATE item SET lbh_unit = 18 WHERE lbh_unit = 'feet' COLLATE NOCASE");
        db.execSQL("UPDATE item SET lbh_unit = 17 WHERE lbh_unit = 'inch' COLLATE NOCASE");
        db.execSQL("UPDATE item SET lbh_unit = 19 WHERE lbh_unit = 'CM' COLLATE NOCASE");

        // Transport codes are road 1, air 2, sea 3, rail 4 and storage 0. The same codes are
        // written to item, vehicle, pet, job and jobEnquiry.transport_type, so they must stay
        // identical across all of these.
        db.execSQL("UPDATE item SET transport_mode = 1 WHERE transport_mode = 'road' COLLATE NOCASE");
        db.execSQL("UPDATE item SET transport_mode = 4 WHERE transport_mode = 'rail' COLLATE NOCASE");
        db.execSQL("UPDATE item SET transport_mode = 3 WHERE transport_mode = 'sea' COLLATE NOCASE");
        db.execSQL("UPDATE item SET transport_mode = 2 WHERE transport_mode = 'air' COLLATE NOCASE");
        db.execSQL("UPDATE item SET transport_mode = 0 WHERE transport_mode = 'storage' COLLATE NOCASE");

        db.execSQL("UPDATE vehicle SET transport_mode = 1 WHERE transport_mode = 'road' COLLATE NOCASE");
        db.execSQL("UPDATE vehicle SET transport_mode = 4 WHERE transport_mode = 'rail' COLLATE NOCASE");
        db.execSQL("UPDATE vehicle SET transport_mode = 3 WHERE transport_mode = 'sea' COLLATE NOCASE");
        db.execSQL("UPDATE vehicle SET transport_mode = 2 WHERE transport_mode = 'air' COLLATE NOCASE");
        db.execSQL("UPDATE vehicle SET transport_mode = 0 WHERE transport_mode = 'storage' COLLATE NOCASE");

        db.execSQL("UPDATE pet SET pet_vol_unit = 3 WHERE pet_vol_unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_vol_unit = 4 WHERE pet_vol_unit = 'CBM' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_wt_unit = 14 WHERE pet_wt_unit = 'KG' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_wt_unit = 5 WHERE pet_wt_unit = 'LBS' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_ken_lbh_unit = 18 WHERE pet_ken_lbh_unit = 'feet' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_ken_lbh_unit = 17 WHERE pet_ken_lbh_unit = 'inch' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_ken_lbh_unit = 19 WHERE pet_ken_lbh_unit = 'CM' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_ken_ancd_unit = 18 WHERE pet_ken_ancd_unit = 'feet' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_ken_ancd_unit = 17 WHERE pet_ken_ancd_unit = 'inch' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET pet_ken_ancd_unit = 19 WHERE pet_ken_ancd_unit = 'CM' COLLATE NOCASE");

        db.execSQL("UPDATE pet SET transport_mode = 1 WHERE transport_mode = 'road' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET transport_mode = 4 WHERE transport_mode = 'rail' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET transport_mode = 3 WHERE transport_mode = 'sea' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET transport_mode = 2 WHERE transport_mode = 'air' COLLATE NOCASE");
        db.execSQL("UPDATE pet SET transport_mode = 0 WHERE transport_mode = 'storage' COLLATE NOCASE");

        db.execSQL("UPDATE warehouse SET status = 1 WHERE status = 'Active' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET status = 2 WHERE status = 'Inactive' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET vol_unit = 3 WHERE vol_unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET vol_unit = 4 WHERE vol_unit = 'CBM' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET lbh_unit = 18 WHERE lbh_unit = 'feet' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET lbh_unit = 17 WHERE lbh_unit = 'inch' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET lbh_unit = 19 WHERE lbh_unit = 'CM' COLLATE NOCASE");

        // 'Normal' maps to 1 in both tape and mode. Each UPDATE touches only its own column, so
        // the shared label never crosses from one column to the other.
        db.execSQL("UPDATE bay SET tape = 2 WHERE tape = 'AC' COLLATE NOCASE");
        db.execSQL("UPDATE bay SET tape = 1 WHERE tape = 'Normal' COLLATE NOCASE");

        db.execSQL("UPDATE bay SET mode = 2 WHERE mode = 'Transit' COLLATE NOCASE");
        db.execSQL("UPDATE bay SET mode = 1 WHERE mode = 'Normal' COLLATE NOCASE");
        db.execSQL("UPDATE bay SET unit = 3 WHERE unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE bay SET unit = 4 WHERE unit = 'CBM' COLLATE NOCASE");

        db.execSQL("UPDATE job SET job_survey_transport_mode = 1 WHERE job_survey_transport_mode = 'road' COLLATE NOCASE");
        db.execSQL("UPDATE job SET job_survey_transport_mode = 4 WHERE job_survey_transport_mode = 'rail' COLLATE NOCASE");
        db.execSQL("UPDATE job SET job_survey_transport_mode = 3 WHERE job_survey_transport_mode = 'sea' COLLATE NOCASE");
        db.execSQL("UPDATE job SET job_survey_transport_mode = 2 WHERE job_survey_transport_mode = 'air' COLLATE NOCASE");
        db.execSQL("UPDATE job SET job_survey_transport_mode = 0 WHERE job_survey_transport_mode = 'storage' COLLATE NOCASE");

        db.execSQL("UPDATE job SET transport_mode = 1 WHERE transport_mode = 'road' COLLATE NOCASE");
        db.execSQL("UPDATE job SET transport_mode = 4 WHERE transport_mode = 'rail' COLLATE NOCASE");
        db.execSQL("UPDATE job SET transport_mode = 3 WHERE transport_mode = 'sea' COLLATE NOCASE");
        db.execSQL("UPDATE job SET transport_mode = 2 WHERE transport_mode = 'air' COLLATE NOCASE");
        db.execSQL("UPDATE job SET transport_mode = 0 WHERE transport_mode = 'storage' COLLATE NOCASE");

        db.execSQL("UPDATE survey SET status = 3 WHERE status = 'active'");
        db.execSQL("UPDATE survey SET status = 4 WHERE status = 'Completed' COLLATE NOCASE");

        db.execSQL("UPDATE jobEnquiry SET service_type = 1 WHERE service_type = 'Domestic Moving' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET service_type = 6 WHERE service_type = 'Local Moving' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET service_type = 2 WHERE service_type = 'Door To Door Export' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET service_type = 3 WHERE service_type = 'Door To Door Import' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET service_type = 4 WHERE service_type = 'Door To Port Export' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET service_type = 7 WHERE service_type = 'Storage' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET service_type = 11 WHERE service_type = 'Packing Services' COLLATE NOCASE");

        db.execSQL("UPDATE jobEnquiry SET transport_type = 1 WHERE transport_type = 'road' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET transport_type = 4 WHERE transport_type = 'rail' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET transport_type = 3 WHERE transport_type = 'sea' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET transport_type = 2 WHERE transport_type = 'air' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET transport_type = 0 WHERE transport_type = 'storage' COLLATE NOCASE");

        // job_type has its own numbering. 'Storage' becomes 5 here, but 7 in service_type and 0 in
        // the transport columns, so a code only has meaning together with its column.
        db.execSQL("UPDATE jobEnquiry SET job_type = 2 WHERE job_type = 'Origin' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 3 WHERE job_type = 'Destination' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 1 WHERE job_type = 'Local' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 5 WHERE job_type = 'Storage' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 7 WHERE job_type = 'Packing' COLLATE NOCASE");

        db.execSQL("UPDATE master_feedback_question SET template_type = 1 WHERE template_type = 'Rating' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET template_type = 2 WHERE template_type = 'Suggestion' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET template_type = 3 WHERE template_type = 'Overall' COLLATE NOCASE");

        db.execSQL("UPDATE master_feedback_question SET service_Type = 1 WHERE service_Type = 'Domestic Moving' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET service_Type = 6 WHERE service_Type = 'Local Moving' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET service_Type = 2 WHERE service_Type = 'Door To Door Export' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET service_Type = 3 WHERE service_Type = 'Door To Door Import' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET service_Type = 4 WHERE service_Type = 'Door To Port Export' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET service_Type = 7 WHERE service_Type = 'Storage' COLLATE NOCASE");
        db.execSQL("UPDATE master_feedback_question SET service_Type = 11 WHERE service_Type = 'Packing Services' COLLATE NOCASE");

        db.execSQL("UPDATE feedback_question SET template_type = 1 WHERE template_type = 'Rating' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET template_type = 2 WHERE template_type = 'Suggestion' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET template_type = 3 WHERE template_type = 'Overall' COLLATE NOCASE");

        db.execSQL("UPDATE feedback_question SET service_Type = 1 WHERE service_Type = 'Domestic Moving' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET service_Type = 6 WHERE service_Type = 'Local Moving' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET service_Type = 2 WHERE service_Type = 'Door To Door Export' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET service_Type = 3 WHERE service_Type = 'Door To Door Import' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET service_Type = 4 WHERE service_Type = 'Door To Port Export' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET service_Type = 7 WHERE service_Type = 'Storage' COLLATE NOCASE");
        db.execSQL("UPDATE feedback_question SET service_Type = 11 WHERE service_Type = 'Packing Services' COLLATE NOCASE");

        db.execSQL("UPDATE address SET address_type = 1 WHERE address_type = 'General' COLLATE NOCASE");
        db.execSQL("UPDATE address SET address_type = 2 WHERE address_type = 'Origin' COLLATE NOCASE");
        db.execSQL("UPDATE address SET address_type = 3 WHERE address_type = 'Destination' COLLATE NOCASE");

        db.execSQL("UPDATE packet SET packet_packet_type = 0 WHERE packet_packet_type = 'Item' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_packet_type = 1 WHERE packet_packet_type = 'packet/carton' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_packet_type = 2 WHERE packet_packet_type = 'Crate' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_packet_type = 3 WHERE packet_packet_type = 'Liftvan/Pallet' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_packet_type = 5 WHERE packet_packet_type = 'Pet' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_packet_type = 4 WHERE packet_packet_type = 'Vehicle' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_packet_type = 6 WHERE packet_packet_type = 'Direct' COLLATE NOCASE");

        db.execSQL("UPDATE packet SET packet_net_vol_unit = 3 WHERE packet_net_vol_unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_net_vol_unit = 4 WHERE packet_net_vol_unit = 'CBM' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_gross_vol_unit = 3 WHERE packet_gross_vol_unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_gross_vol_unit = 4 WHERE packet_gross_vol_unit = 'CBM' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_net_wt_unit = 14 WHERE packet_net_wt_unit = 'KG' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_net_wt_unit = 5 WHERE packet_net_wt_unit = 'LBS' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_LBH_unit = 18 WHERE packet_LBH_unit = 'feet' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_LBH_unit = 17 WHERE packet_LBH_unit = 'inch' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_LBH_unit = 19 WHERE packet_LBH_unit = 'CM' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_pet_ABCD_unit = 18 WHERE packet_pet_ABCD_unit = 'feet' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_pet_ABCD_unit = 17 WHERE packet_pet_ABCD_unit = 'inch' COLLATE NOCASE");
        db.execSQL("UPDATE packet SET packet_pet_ABCD_unit = 19 WHERE packet_pet_ABCD_unit = 'CM' COLLATE NOCASE");

        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 0 WHERE insurance_form_item_type = 'Item' COLLATE NOCASE");
        // These codes differ from packet_packet_type. Here Pet is 4 and Vehicle 5, while packet
        // uses 5 for Pet and 4 for Vehicle, so the two lists cannot share one mapping.
        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 4 WHERE insurance_form_item_type = 'Pet' COLLATE NOCASE");
        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 5 WHERE insurance_form_item_type = 'Vehicle' COLLATE NOCASE");
        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 6 WHERE insurance_form_item_type = 'Direct' COLLATE NOCASE");

        // packet_tracking.task_type below uses the same codes, so the two lists must be kept in
        // step.
        db.execSQL("UPDATE task SET task_type = 1 WHERE task_type = 'Packing' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 2 WHERE task_type = 'Loading' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 3 WHERE task_type = 'UnLoading' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 4 WHERE task_type = 'UnPacking' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 5 WHERE task_type = 'Handyman' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 6 WHERE task_type = 'Additional Services' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 8 WHERE task_type = 'General' COLLATE NOCASE");

        db.execSQL("UPDATE packet_tracking SET task_type = 1 WHERE task_type = 'Packing' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 2 WHERE task_type = 'Loading' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 3 WHERE task_type = 'UnLoading' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 4 WHERE task_type = 'UnPacking' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 5 WHERE task_type = 'Handyman' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 6 WHERE task_type = 'Additional Services' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 8 WHERE task_type = 'General' COLLATE NOCASE");

        SharedPreferences prefs = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
        int AppMode = prefs.getInt("com.beldator.sa.survey.ApplicationMode", 0);
        // The key copying runs only when the stored mode is 0 or the preference is absent, since
        // getInt then returns its default of 0.
        if (AppMode == 0) {

            Cursor c = db.query("goods_type",
                    new String[]{"goods_type_key",
                            "goods_type_remote_key"},
                    null, null, null, null, null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int goodsType_remote_key = c.getInt(c.getColumnIndexOrThrow("goods_type_remote_key"));
                    // Only rows whose remote key is 0 get one, taken from their local key. For
                    // example, goods_type_key 12 with remote key 0 ends with remote key 12. Rows
                    // that already have a nonzero remote key are skipped, so a rerun does not
                    // overwrite them.
                    if (goodsType_remote_key == 0) {
                        int goodsType_key = c.getInt(c.getColumnIndexOrThrow("goods_type_key"));
                        db.execSQL("UPDATE goods_type SET goods_type_remote_key = " + goodsType_key + " WHERE goods_type_key = " + goodsType_key);
                    }
                    c.moveToNext();
                }
            }
            c.close();

            c = db.query("template_type",
                    new String[]{"template_type_id"},
                    null, null, null, null, null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int template_type_key = c.getInt(c.getColumnIndexOrThrow("template_type_id"));
                    // Every row is rewritten unconditionally so that template_type_key equals
                    // template_type_id; for example, id 5 gets key 5. Repeating this writes the
                    // same value again.
                    db.execSQL("UPDATE template_type SET template_type_key = " + template_type_key + " WHERE template_type_id = " + template_type_key);
                    c.moveToNext();
                }
            }
            c.close();
        }

        //region "Update Default Customer Units"
        try {
            // This key first holds a label string, which is then overwritten with an int code
            // under the same key. If an earlier run already stored the int, getString throws
            // ClassCastException. The catch then only logs the stored code and keeps it.
            String vol_unit = prefs.getString("com.beldator.sa.survey.DefaultVolUnit",
                    "CFT");
            QMLog.d("VOL UNIT TEST", vol_unit);

            SharedPreferences.Editor editor_vol_unit = prefs.edit();
            // Only "CBM", in any letter case, gives 4. "CFT", a missing key or any other text
            // gives 3, the same CFT code written into the volume columns above.
            editor_vol_unit.putInt("com.beldator.sa.survey.DefaultVolUnit", vol_unit.equalsIgnoreCase("CBM") ? 4 : 3);
            editor_vol_unit.apply();

        } catch (Exception e) {
            QMLog.d("Test Catch Vol", "" + prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3));
            e.printStackTrace();
        }

        // As with the volume unit, a second run finds an int here, so getString throws and the
        // catch leaves the stored code untouched.
        try {
            String wt_unit = prefs.getString("com.beldator.sa.survey.DefaultWtUnit",
                    "KG");
            QMLog.d("WT UNIT TEST", wt_unit);

            SharedPreferences.Editor editor_wt_unit = prefs.edit();
            // Only "LBS", in any letter case, gives 5. Anything else, including a missing key,
            // gives 14, the KG code used in the weight columns.
            editor_wt_unit.putInt("com.beldator.sa.survey.DefaultWtUnit", wt_unit.equalsIgnoreCase("LBS") ? 5 : 14);
            editor_wt_unit.apply();
        } catch (Exception e) {
            QMLog.d("Test Catch Wt", "" + prefs.getInt("com.beldator.sa.survey.DefaultWtUnit", 14));
            e.printStackTrace();
        }
        //endregion
    }
}
