package com.beldator.sa.execution.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.executor.DefaultExecutorSupplierKt;
import com.beldator.sa.execution.executor.Priority;
import com.beldator.sa.execution.google_drive.GoogleDriveBackupWorker;
import com.beldator.sa.execution.utils.Utils;
import java.util.regex.Pattern;

/**
 * Opens the app's SQLite database and, in onUpgrade, brings schemas from version 5 onward up to
 * the layout of version 29 and later.
 */
public class JobDbHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade reads preferences and string resources and starts backups through this field. It
     * must be set before the database is opened in a way that triggers an upgrade.
     */
    private Context mContext;

    /**
     * SQLiteOpenHelper runs onUpgrade inside a transaction and records the new version only when
     * it returns normally. If any step throws, the schema changes roll back and the next open
     * starts again from the same oldVersion. The SharedPreferences writes, backup starts and
     * scheduled work below are not undone by that rollback.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(JobDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // This is fetched once before the switch, so cases 21 and 26 write to the same preferences
        // file.
        SharedPreferences preferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
        // This runs before the switch, so every migration step below runs after it. The column
        // checks then decide column by column whether an ALTER is still needed.
        createTables(sqLiteDatabase);
        // Each case falls through so that every later migration step is applied in turn
        switch (oldVersion) {
            // An oldVersion below 5 or above 29 matches no case, so only createTables runs for it.
            // newVersion is never read: every step from the entry case through case 29 runs.
            case 5:
                // SQLite rejects ADD COLUMN for a name the table already has, so every ALTER here
                // is guarded. That lets a step run again without throwing, for example when an
                // upgrade that rolled back is retried from the same oldVersion.
                if (isColumnNotExist("vehicle_allocation", "vehicle_scan_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE vehicle_allocation ADD COLUMN vehicle_scan_id REAL ");
                if (isColumnNotExist("goods_receive_return", "time", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN time TEXT ");
                if (isColumnNotExist("goods_receive_return", "rec_ret_by", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN rec_ret_by TEXT ");
                if (isColumnNotExist("goods_receive_return", "cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN cust_sign TEXT ");
                if (isColumnNotExist("goods_receive_return", "sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN sup_sign TEXT ");
                if (isColumnNotExist("job", "packing_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN packing_cust_sign TEXT ");
                if (isColumnNotExist("job", "packing_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN packing_sup_sign TEXT ");
                if (isColumnNotExist("job", "job_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_cust_sign TEXT ");
                if (isColumnNotExist("job", "job_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_sup_sign TEXT ");
                if (isColumnNotExist("job", "insurance_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN insurance_cust_sign TEXT ");
                if (isColumnNotExist("job", "insurance_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN insurance_sup_sign TEXT ");
                if (isColumnNotExist("job", "feedback_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN feedback_cust_sign TEXT ");
                if (isColumnNotExist("job", "feedback_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN feedback_sup_sign TEXT ");
                if (isColumnNotExist("job", "delivery_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN delivery_cust_sign TEXT ");
                if (isColumnNotExist("job", "delivery_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN delivery_sup_sign TEXT ");
                if (isColumnNotExist("insurance_form", "insurance_form_room", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE insurance_form ADD COLUMN insurance_form_room TEXT ");
                if (isColumnNotExist("transport", "transport_currency", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE transport ADD COLUMN transport_currency TEXT ");
            case 6:
                if (isColumnNotExist("packet", "packet_delivery_note_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_delivery_note_id INTEGER ");
                if (isColumnNotExist("Delivery_Note", "delivery_note_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN delivery_note_sup_sign TEXT ");
                if (isColumnNotExist("Delivery_Note", "delivery_note_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN delivery_note_cust_sign TEXT ");
            case 7:
                if (isColumnNotExist("photo", "photo_selected", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE photo ADD COLUMN photo_selected INTEGER ");
            case 8:
                if (isColumnNotExist("master_feedback_question", "question_remote_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE master_feedback_question ADD COLUMN question_remote_id INTEGER ");
            case 9:
                if (isColumnNotExist("master_item", "master_length", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE master_item ADD COLUMN master_length REAL ");
                if (isColumnNotExist("master_item", "master_breadth", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE master_item ADD COLUMN master_breadth REAL ");
                if (isColumnNotExist("master_item", "master_height", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE master_item ADD COLUMN master_height REAL ");
                if (isColumnNotExist("master_item", "lbh_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE master_item ADD COLUMN lbh_unit INTEGER ");
                if (isColumnNotExist("carton_size", "carton_size_l", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE carton_size ADD COLUMN carton_size_l REAL ");
                if (isColumnNotExist("carton_size", "carton_size_h", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE carton_size ADD COLUMN carton_size_h REAL ");
                if (isColumnNotExist("packet", "packet_origin_seat_no", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_origin_seat_no TEXT ");
                if (isColumnNotExist("packet", "packet_origin_floor_no", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_origin_floor_no TEXT ");
                if (isColumnNotExist("packet", "packet_dest_seat_no", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_dest_seat_no TEXT ");
                if (isColumnNotExist("packet", "packet_dest_floor_no", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_dest_floor_no TEXT ");
                migratorStringsToConstant(sqLiteDatabase);
            case 10:
                if (isColumnNotExist("Delivery_Note", "remote_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN remote_id INTEGER ");
                if (isColumnNotExist("job", "job_feedback", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_feedback TEXT ");
                if (isColumnNotExist("job", "job_remarks", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_remarks TEXT ");
                if (isColumnNotExist("label_template", "allocation_type_color", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE label_template ADD COLUMN allocation_type_color INTEGER ");
            case 11:
                if (isColumnNotExist("photo", "photo_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE photo ADD COLUMN photo_type INTEGER ");
                if (isColumnNotExist("job", "job_gross_percentage", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_gross_percentage INTEGER ");
                // Placed after job_gross_percentage is added in this same case.
                setGrossPercentage(sqLiteDatabase);
            case 12:
                if (isColumnNotExist("warehouse", "is_flat", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN is_flat INTEGER ");
                if (isColumnNotExist("job", "job_is_flat_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_is_flat_vol INTEGER ");
                if (isColumnNotExist("packet", "packet_remote_status", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_remote_status INTEGER");
            case 13:
                if (isColumnNotExist("jobEnquiry", "storage_goods_category", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE jobEnquiry ADD COLUMN storage_goods_category INTEGER");
            case 14:
                if (isColumnNotExist("goods_rec_ret_packet_mapping", "bay_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_rec_ret_packet_mapping ADD COLUMN bay_id INTEGER");
                if (isColumnNotExist("goods_rec_ret_packet_mapping", "rack_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_rec_ret_packet_mapping ADD COLUMN rack_id INTEGER");
                if (isColumnNotExist("goods_rec_ret_packet_mapping", "bin_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_rec_ret_packet_mapping ADD COLUMN bin_id INTEGER");
                if (isColumnNotExist("bay", "parent_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE bay ADD COLUMN parent_id INTEGER");

                if (isColumnNotExist("packet", "packet_bay_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_bay_id INTEGER");
                if (isColumnNotExist("packet", "packet_expiry_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_expiry_date TEXT");
                if (isColumnNotExist("packet", "packet_received_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_received_date TEXT");


                if (isColumnNotExist("packet_condition_table", "packet_condition_is_damage", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet_condition_table ADD COLUMN packet_condition_is_damage INTEGER");

                if (isColumnNotExist("jobEnquiry", "pack_date_to", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE jobEnquiry ADD COLUMN pack_date_to TEXT");

                if (isColumnNotExist("jobEnquiry", "est_delivery_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE jobEnquiry ADD COLUMN est_delivery_date TEXT");

                if (isColumnNotExist("job", "pre_packing_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN pre_packing_cust_sign TEXT ");

                if (isColumnNotExist("job", "pre_packing_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN pre_packing_sup_sign TEXT ");

                if (isColumnNotExist("job", "damage_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN damage_cust_sign TEXT ");

                if (isColumnNotExist("job", "damage_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN damage_sup_sign TEXT ");

                if (isColumnNotExist("job", "handyman_services_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN handyman_services_cust_sign TEXT ");

                if (isColumnNotExist("job", "handyman_services_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN handyman_services_sup_sign TEXT ");

                if (isColumnNotExist("job", "additional_services_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN additional_services_cust_sign TEXT ");

                if (isColumnNotExist("job", "additional_services_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN additional_services_sup_sign TEXT ");

                if (isColumnNotExist("checklist", "check_flag", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE checklist ADD COLUMN check_flag INTEGER ");

                if (isColumnNotExist("checklist", "remote_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE checklist ADD COLUMN remote_id INTEGER ");

                if (isColumnNotExist("checklist", "job_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE checklist ADD COLUMN job_id INTEGER ");

                if (isColumnNotExist("packet", "packet_handyman", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_handyman TEXT");

                if (isColumnNotExist("photo", "photo_sub_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE photo ADD COLUMN photo_sub_type INTEGER ");


                // The handyman and checklist defaults are handed to a background task, and nothing
                // here waits for it. Later cases and the end of onUpgrade can run before those
                // rows are written.
                DefaultExecutorSupplierKt.runOnBackgroundThread(Priority.High, () -> {
                    populateDefaultHandyMan(sqLiteDatabase);
                    populateDefaultChecklists(sqLiteDatabase);
                    return null;
                });
            case 15:
                // The media move comes first in this case. The local backup service and the Drive
                // work start only after it returns.
                migrateMediaFolder(sqLiteDatabase);
                Utils.startLocalBackUpService(mContext);
                GoogleDriveBackupWorker.scheduleWork(mContext);
            case 16:
                if (isColumnNotExist("job", "remote_is_military", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN remote_is_military INTEGER ");

                if (isColumnNotExist("job", "remote_military_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN remote_military_type INTEGER ");

                if (isColumnNotExist("job", "no_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN no_vol INTEGER ");

                if (isColumnNotExist("Enquiry", "packing_date_to", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Enquiry ADD COLUMN packing_date_to TEXT ");

                if (isColumnNotExist("Enquiry", "est_delivery_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Enquiry ADD COLUMN est_delivery_date TEXT ");

            case 17:
                if (isColumnNotExist("user", "user_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN user_type INTEGER ");

                if (isColumnNotExist("expense", "signature_path", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE expense ADD COLUMN signature_path TEXT");

                if (isColumnNotExist("job", "shipment_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN shipment_type INTEGER ");

                if (isColumnNotExist("job", "trans_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN trans_type INTEGER ");

                if (isColumnNotExist("survey", "is_sea_lcl", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE survey ADD COLUMN is_sea_lcl INTEGER ");

                if (isColumnNotExist("survey", "gross_percent", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE survey ADD COLUMN gross_percent REAL ");

                if (isColumnNotExist("job", "sign_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN sign_date TEXT ");

                populateDefaultMailTemplate(sqLiteDatabase);

                if (isColumnNotExist("job", "freight_description", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN freight_description TEXT ");

                if (isColumnNotExist("packet", "packet_is_damage", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_is_damage INTEGER ");

                if (isColumnNotExist("job", "job_number_of_packet", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_number_of_packet INTEGER ");

            case 18:
                if (isColumnNotExist("document", "sign_abs_path", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE document ADD COLUMN sign_abs_path TEXT");

            case 19:
                if (isColumnNotExist("job", "multi_address_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN multi_address_type INTEGER ");

                if (isColumnNotExist("job", "wt_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN wt_unit TEXT ");

                if (isColumnNotExist("job", "vol_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN vol_unit TEXT ");

                if (isColumnNotExist("job", "job_instruction", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_instruction TEXT ");

                if (isColumnNotExist("Delivery_Note", "delivery_note_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN delivery_note_name TEXT ");

                if (isColumnNotExist("Delivery_Note", "delivery_note_email", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN delivery_note_email TEXT ");

                if (isColumnNotExist("Delivery_Note", "delivery_note_phone_no", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN delivery_note_phone_no TEXT ");

                if (isColumnNotExist("packet", "packet_multi_address_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_multi_address_id INTEGER ");

                if (isColumnNotExist("packet", "packet_article_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_article_name TEXT ");

                if (isColumnNotExist("packet", "packet_chargeable_wt", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_chargeable_wt INTEGER ");

                if (isColumnNotExist("packet", "packet_chargeable_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_chargeable_unit INTEGER ");

                if (isColumnNotExist("packet", "is_from_mobile", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN is_from_mobile INTEGER ");

                if (isColumnNotExist("packet", "is_from_app", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN is_from_app INTEGER ");

                if (isColumnNotExist("packet", "mobile_referid", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN mobile_referid INTEGER ");

                if (isColumnNotExist("packet", "pkt_creatd_empid", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_creatd_empid INTEGER ");

                if (isColumnNotExist("packet", "pkt_indexId", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_indexId INTEGER ");


                if (isColumnNotExist("job", "vehicle_flat_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN vehicle_flat_vol REAL ");

                if (isColumnNotExist("job", "vehicle_flat_volunit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN vehicle_flat_volunit INTEGER ");

                if (isColumnNotExist("job", "vehicle_flat_qty", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN vehicle_flat_qty INTEGER ");

                if (isColumnNotExist("job", "vehicle_flat_wgt", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN vehicle_flat_wgt REAL ");

                if (isColumnNotExist("job", "vehicle_flat_wgt_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN vehicle_flat_wgt_unit INTEGER ");

                if (isColumnNotExist("job", "pet_flat_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN pet_flat_vol REAL ");


                if (isColumnNotExist("job", "job_total_packed_weight", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_total_packed_weight REAL ");

                if (isColumnNotExist("job", "pet_flat_volunit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN pet_flat_volunit INTEGER ");

                if (isColumnNotExist("job", "pet_flat_qty", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN pet_flat_qty INTEGER ");

                if (isColumnNotExist("job", "pet_flat_wgt", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN pet_flat_wgt REAL ");

                if (isColumnNotExist("job", "pet_flat_wgt_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN pet_flat_wgt_unit INTEGER ");

                if (isColumnNotExist("job", "job_chargable_wgt_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_chargable_wgt_unit INTEGER ");

                if (isColumnNotExist("job_customer", "cust_middle_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job_customer ADD COLUMN cust_middle_name TEXT ");

                if (isColumnNotExist("job_customer", "cust_last_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job_customer ADD COLUMN cust_last_name TEXT ");

                if (isColumnNotExist("job_customer", "cust_country_code", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job_customer ADD COLUMN cust_country_code TEXT ");

                if (isColumnNotExist("job_customer", "cust_country_code_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job_customer ADD COLUMN cust_country_code_name TEXT ");


                if (isColumnNotExist("Customer", "cust_middle_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Customer ADD COLUMN cust_middle_name TEXT ");

                if (isColumnNotExist("Customer", "cust_last_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Customer ADD COLUMN cust_last_name TEXT ");

                if (isColumnNotExist("Customer", "cust_country_code", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Customer ADD COLUMN cust_country_code TEXT ");

                if (isColumnNotExist("Customer", "cust_country_code_name", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Customer ADD COLUMN cust_country_code_name TEXT ");


                if (isColumnNotExist("job", "job_chargable_weight", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_chargable_weight INTEGER ");

                if (isColumnNotExist("packet", "pkt_unit_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_unit_vol INTEGER ");

                if (isColumnNotExist("packet", "pkt_is_no_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_is_no_vol INTEGER ");

                // Placed after pkt_unit_vol and pkt_is_no_vol are added above in this case.
                populateVolAndUnitVolumeOnTop(sqLiteDatabase);


            case 20:
                if (isColumnNotExist("warehouse", "max_height", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN max_height REAL ");

                if (isColumnNotExist("warehouse", "date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN date TEXT ");

                if (isColumnNotExist("warehouse", "total_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN total_area REAL ");

                if (isColumnNotExist("warehouse", "pickup_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN pickup_area REAL ");

                if (isColumnNotExist("warehouse", "receiving_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN receiving_area REAL ");

                if (isColumnNotExist("warehouse", "dispatch_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN dispatch_area REAL ");

                if (isColumnNotExist("warehouse", "load_unload_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN load_unload_area REAL ");

                if (isColumnNotExist("warehouse", "used_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN used_vol REAL ");

                if (isColumnNotExist("bay", "max_height", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE bay ADD COLUMN max_height REAL");

                if (isColumnNotExist("bay", "total_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE bay ADD COLUMN total_area REAL");

                if (isColumnNotExist("bay", "qty", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE bay ADD COLUMN qty INTEGER");

                if (isColumnNotExist("bay", "scan_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE bay ADD COLUMN scan_id TEXT ");


                if (isColumnNotExist("job", "loading_summary_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN loading_summary_sup_sign TEXT ");

                if (isColumnNotExist("job", "unloading_summary_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN unloading_summary_sup_sign TEXT ");

            case 21:
                if (isColumnNotExist("goods_receive_return", "storage_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN storage_type TEXT ");

                if (isColumnNotExist("goods_receive_return", "create_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN create_date TEXT ");

                if (isColumnNotExist("goods_receive_return", "expiry_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN expiry_date TEXT ");

                if (isColumnNotExist("bay", "available_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE bay ADD COLUMN available_area REAL ");

                if (isColumnNotExist("goods_rec_ret_packet_mapping", "rcvd_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_rec_ret_packet_mapping ADD COLUMN rcvd_vol INTEGER");

                if (isColumnNotExist("goods_rec_ret_packet_mapping", "expiry_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_rec_ret_packet_mapping ADD COLUMN expiry_date TEXT");

                if (isColumnNotExist("packet", "pkt_expected_out_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_expected_out_date TEXT");

                if (isColumnNotExist("packet", "pkt_storage_status", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_storage_status INTEGER");

                if (isColumnNotExist("packet", "pkt_batch_no", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_batch_no TEXT");

                if (isColumnNotExist("packet", "pkt_storage_operation_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_storage_operation_type INTEGER");

                if (isColumnNotExist("packet", "pkt_return_date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_return_date TEXT");

                if (isColumnNotExist("goods_receive_return", "longitude", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN longitude INTEGER");

                if (isColumnNotExist("goods_receive_return", "latitude", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN latitude TEXT ");

                if (isColumnNotExist("goods_receive_return", "trans_bay_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN trans_bay_id INTEGER ");

                if (isColumnNotExist("job", "job_is_packet_vol_available", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_is_packet_vol_available INTEGER ");

                if (isColumnNotExist("job", "job_storage_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_storage_unit INTEGER ");

                if (isColumnNotExist("goods_receive_return", "received_area", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN received_area INTEGER ");

                if (isColumnNotExist("goods_receive_return", "recv_area_unit", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN recv_area_unit INTEGER ");

                if (isColumnNotExist("warehouse", "is_showing", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE warehouse ADD COLUMN is_showing INTEGER ");

                if (isColumnNotExist("bay", "is_deleted", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE bay ADD COLUMN is_deleted INTEGER");

                if (isColumnNotExist("job", "job_goods_rec_vol", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_goods_rec_vol REAL ");

                if (isColumnNotExist("insurance_form", "insurance_form_items", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE insurance_form ADD COLUMN insurance_form_items TEXT ");


                // These overwrite any stored packet, liftvan and crate prefixes with the string
                // resources for the device's current configuration. Each line uses its own editor,
                // and apply() writes to disk asynchronously.
                preferences.edit().putString("com.beldator.sa.survey.PacketPrifixId", mContext.getString(R.string.packet_carton)).apply();
                preferences.edit().putString("com.beldator.sa.survey.LiftvanPrifixId", mContext.getString(R.string.liftvan_Pallet)).apply();
                preferences.edit().putString("com.beldator.sa.survey.CratePrifixId", mContext.getString(R.string.crate)).apply();
                preferences.edit().putInt("com.beldator.sa.survey.InventoryFormat", 0).apply();

            case 22:
                if (isColumnNotExist("packet_condition_table", "packet_cond_is_active", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet_condition_table ADD COLUMN packet_cond_is_active INTEGER ");

                if (isColumnNotExist("packet_condition_table", "packet_cond_symbol_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet_condition_table ADD COLUMN packet_cond_symbol_type INTEGER ");

                // Placed after the two packet_condition_table columns are added in this case.
                populateDefaultPacketCondition(sqLiteDatabase);
                populateDefaultCurrency(sqLiteDatabase);
                addLastIndexForPacket(sqLiteDatabase);

            case 23:
                if (isColumnNotExist("packet", "pkt_is_synched", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_is_synched INTEGER ");

                if (isColumnNotExist("packet", "pkt_is_deleted", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_is_deleted INTEGER ");

                if (isColumnNotExist("goods_receive_return", "is_synched", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN is_synched INTEGER ");

                if (isColumnNotExist("packing_type", "packing_type_sort", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packing_type ADD COLUMN packing_type_sort TEXT ");

                if (isColumnNotExist("survey_packing_type", "survey_packing_type_s_value", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE survey_packing_type ADD COLUMN survey_packing_type_s_value TEXT ");

                // A column added by ALTER TABLE without a DEFAULT reads as NULL on existing rows.
                // This update has no where clause, so it sets pkt_is_deleted to 0 on every packet
                // row. is_valuable in case 28 gets the same effect from DEFAULT 0.
                ContentValues updateValue = new ContentValues();
                updateValue.put("pkt_is_deleted", 0);
                sqLiteDatabase.update("packet", updateValue, null, null);



                if (isColumnNotExist("goods_receive_return", "application_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN application_id INTEGER ");

                if (isColumnNotExist("goods_receive_return", "is_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_receive_return ADD COLUMN is_sign INTEGER ");

                if (isColumnNotExist("goods_rec_ret_packet_mapping", "remote_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE goods_rec_ret_packet_mapping ADD COLUMN remote_id INTEGER ");

                if (isColumnNotExist("storage_allocation", "application_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE storage_allocation ADD COLUMN application_id INTEGER ");

                if (isColumnNotExist("storage_voume_mapping", "application_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE storage_voume_mapping ADD COLUMN application_id INTEGER ");

            case 24:
                if (isColumnNotExist("sign_location", "date", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE sign_location ADD COLUMN date TEXT ");

                if (isColumnNotExist("sign_location", "sign_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE sign_location ADD COLUMN sign_type INTEGER ");


                if (isColumnNotExist("packet", "pkt_short_name_packing_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_short_name_packing_type TEXT ");


                // This sets packing_type_sort from packing_type_value by joining the first
                // character of each space-separated word. Words that are blank, contain one of the
                // listed symbols, or equal exactly "and" are skipped. For example, "Wooden Crate
                // and Box" gives "WCB", "Crate (Large)" gives "C" and "Bubble-Wrap Roll" gives
                // "R". On a path entering at 23 or lower, case 23 has already added
                // packing_type_sort.
                Cursor cursorPackingType = sqLiteDatabase.query("packing_type", null, null, null, null, null, null);
                if (cursorPackingType.moveToFirst()) {
                    while (!cursorPackingType.isAfterLast()) {

                        // find() rejects a word if any one of these symbols appears anywhere in
                        // it, not just at the start. "-" sits last in the class, so it is taken
                        // literally rather than as a range.
                        Pattern pattern = Pattern.compile("[!/@#$%&*()_+=|<>?{}\\[\\]~-]");
                        String packingTypeValue = cursorPackingType.getString(cursorPackingType.getColumnIndexOrThrow("packing_type_value"));
                        int packingTypeKey = cursorPackingType.getInt(cursorPackingType.getColumnIndexOrThrow("packing_type_key"));
                        String firstLetterStr = "";
                        // Splitting on a single space turns runs of spaces into empty tokens,
                        // which the trim check drops. An empty value ends up as an empty short
                        // name.
                        String[] strArrOfStr = packingTypeValue.split(" ");

                        // Extract the Short Name's First Letter
                        for (String str : strArrOfStr) {
                            // The "and" check is case sensitive, so "And" still adds "A".
                            if (str.trim().isEmpty() || pattern.matcher(str).find() || str.equals("and"))
                                continue;
                            // The first character is kept as stored, with no case change: "box
                            // Crate" gives "bC".
                            firstLetterStr += str.charAt(0);
                        }
                        ContentValues content = new ContentValues();
                        content.put("packing_type_sort", firstLetterStr);
                        // Rows are matched by key. If two rows share a packing_type_key, the later
                        // row's update overwrites the earlier one's value for both.
                        String where = "packing_type_key = " + packingTypeKey;
                        sqLiteDatabase.update("packing_type", content, where, null);
                        cursorPackingType.moveToNext();
                    }
                }
                cursorPackingType.close();

                // A backup is started only when the job table has at least one row. A count of 0
                // skips both the local and the Drive backup.
                long count = DatabaseUtils.queryNumEntries(sqLiteDatabase, "job");
                if (count > 0) {
                    Utils.startLocalBackUpService(mContext);
                    GoogleDriveBackupWorker.takeBackup(mContext);
                }

            case 25:
                if (isColumnNotExist("packet", "pkt_ref_number", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN pkt_ref_number TEXT ");

            case 26:
                if (isColumnNotExist("job", "job_remark_exception", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE job ADD COLUMN job_remark_exception TEXT ");

                // Because every case falls through, an upgrade entering at 21 or lower writes
                // InventoryFormat 0 in case 21 and then 1 here. For example, 20 to 29 ends with 1.
                // Entering at 22 to 26 gets only this write.
                preferences.edit().putInt("com.beldator.sa.survey.InventoryFormat", 1).apply();

                // This reads the same preferences file as preferences above. A missing
                // ApplicationMode counts as 0.
                int appMode = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE).getInt("com.beldator.sa.survey.ApplicationMode", 0);

                // In mode 0 every packing_type row is deleted and the defaults are inserted again.
                // So on any path entering at 24 or lower, the packing_type_sort values computed in
                // case 24 for the old rows are thrown away.
                if (appMode == 0) {
                    sqLiteDatabase.delete("packing_type", null, null);
                    populateDefaultPackingTypes(sqLiteDatabase);
                }
                case 27:
                    addMultiSupervisorColumns(sqLiteDatabase);
                case 28:

                    if (isColumnNotExist("packet", "is_valuable", sqLiteDatabase))
                        sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN is_valuable INTEGER  DEFAULT 0 ");
                // A new schema version needs its case added after this one. Because every earlier
                // case falls through, all upgrade paths then reach it.
                case 29:
                    if (isColumnNotExist("multi_address", "m_delivery_note_id", sqLiteDatabase))
                        sqLiteDatabase.execSQL("ALTER TABLE multi_address ADD COLUMN m_delivery_note_id INTEGER DEFAULT -1 ");

        }
    }

}
