package com.beldator.sa.execution.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.SurveyApp;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class JobDbHelper extends SQLiteOpenHelper {

    private Context mContext;

    public void addMultiSupervisorColumns(SQLiteDatabase db) {

        // Each ALTER is guarded because SQLite rejects adding a column that already exists, so
        // running this method twice changes nothing the second time.
        if (isColumnNotExist("job", "is_multisupervisor", db)) {
            String alertJob = "ALTER TABLE job ADD COLUMN is_multisupervisor INTEGER DEFAULT 0 ";
            db.execSQL(alertJob);
        }

        if (isColumnNotExist("packet", "is_locked", db)) {
            String alertPacket = "ALTER TABLE packet ADD COLUMN is_locked INTEGER  DEFAULT 0 ";
            db.execSQL(alertPacket);
        }
    }

    /*
    * This method only to detect whether the col in the table is not exit,just query the un decteded col.
    * */
    private boolean isColumnNotExist(String tableName, String colName, SQLiteDatabase db) {
        // Any exception from the probe counts as "column absent", including a missing table or a
        // bad name.
        try {
            db.rawQuery(" SELECT " + colName + " FROM " + tableName, null).close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private void populateVolAndUnitVolumeOnTop(SQLiteDatabase db) {
        if (!db.isOpen()) {
            return;
        }

        // Requires mContext to be the SurveyApp instance, or this cast throws.
        List<Packet> allJobPackets = ((SurveyApp) mContext).getMPacketDataSource().
                allPacketsForOntop(db);
        ContentValues cv = new ContentValues();

        for (Packet packet : allJobPackets) {
            cv.clear();
            // A positive import id marks the packet as imported, and the two source flags are
            // always set opposite to each other.
            if (packet.getImportPacketId() > 0) {
                //imported packet
                cv.put("is_from_app", 1);
                cv.put("is_from_mobile", 0);
            } else {
                cv.put("is_from_app", 0);
                cv.put("is_from_mobile", 1);
            }
            cv.put("pkt_unit_vol", packet.getNetVol());
            // Net volume and weight are stored as totals: a unit volume of 0.5 with quantity 4
            // gives packet_net_vol 2.0.
            cv.put("packet_net_vol", packet.getNetVol() * packet.getQuantity());
            cv.put("packet_wt", packet.getWt() * packet.getQuantity());
            // Rows are matched by id only. A packet whose id is not in the table updates nothing.
            db.update("packet", cv, "packet_id = " + packet.getId(), null);

        }
    }

    public boolean changeApplicationMode(int applicationMode, XmlPullParser parser) {
        SQLiteDatabase db = this.getWritableDatabase();

        //Delete all master data from previous application Mode
        db.delete("goods_type", null, null);
        db.delete("packing_type", null, null);
        db.delete("product_type", null, null);
        db.delete("service_type", null, null);
        db.delete("job_task_type", null, null);
        db.delete("packet_type", null, null);
        db.delete("pallet_type", null, null);
        db.delete("crate_type", null, null);
        db.delete("carton_size", null, null);
        db.delete("vehicle_type", null, null);
        db.delete("pets_type", null, null);
        db.delete("room_type_new", null, null);

        if (applicationMode == 0) {
            //Delete all templates from previous application Mode
            db.delete("mail_template", null, null);

            populateDefaultMailTemplate(db);
            populateDefaultGoodsTypes(db);

            Boolean bIsAllMstDataImported = populateDefaultRoomTypes(db);
            // A false result returns at once. The deletions and inserts already made stay in
            // place.
            if (!bIsAllMstDataImported)
                return false;

            bIsAllMstDataImported = populateDefaultMasterItems(db);
            if (!bIsAllMstDataImported)
                return false;

            bIsAllMstDataImported = populateDefaultChecklists(db);
            if (!bIsAllMstDataImported)
                return false;

            populateDefaultJobDirections(db);
            populateDefaultJobTypes(db);
            populateDefaultPetType(db);
            populateDefaultVehicleType(db);
            populateDefaultUnitTypes(db);
            populateDefaultPackingTypes(db);
            populateDefaultTemplateTypes(db);
            populateDefaultServiceTypes(db);
            populateDefaultFeedbackQuestions(db);
            populateDefaultCurrency(db);
            populateDefaultPacketType(db);
            populateDefaultCrateType(db);
            populateDefaultLiftVanAndPalletType(db);
            populateDefaultCartonSize(db);
            populateDefaultPacketCondition(db);
            populateDefaultHandyMan(db);
            populateDefaultShipmentType(parser);
        } else
            populateDefaultMailTemplate(db);

        return true;
    }

    public void defalutConnetMode() {
        SQLiteDatabase db = this.getWritableDatabase();

        populateDefaultPacketCondition(db);


    }


    private void populateDefaultMailTemplate(SQLiteDatabase db) {
        String mailTemplate = mContext.getString(R.string.customer_summary_template);

        ContentValues cv = new ContentValues();
        // Type 1 holds the customer summary and type 2 the survey summary. Both have an empty
        // subject.
        cv.put("mail_template_type", 1);
        cv.put("mail_subject", "");
        cv.put("mail_content", mailTemplate);

        db.insert("mail_template", null, cv);

        mailTemplate = mContext.getString(R.string.survey_summary_template);
        cv = new ContentValues();
        cv.put("mail_template_type", 2);
        cv.put("mail_subject", "");
        cv.put("mail_content", mailTemplate);

        db.insert("mail_template", null, cv);

    }

    private void populateDefaultUnitTypes(SQLiteDatabase db) {
        String[] values = mContext.getResources().getStringArray(R.array.all_unit_array);
        ContentValues cv;
        // Keys start at 1 and follow array order, so the third entry gets key 3.
        int key = 1;

        for (String val : values) {
            cv = new ContentValues();
            cv.put("unit_type_type", "");
            cv.put("unit_type_key", key++);
            cv.put("unit_type_value", val);

            db.insertOrThrow("unit_type", null, cv);
        }
    }

    private void populateDefaultFeedbackQuestions(SQLiteDatabase db) {

        String[] arQuestion = {
                mContext.getString(R.string.question_satisfied),
                mContext.getString(R.string.question_report)
        };

        // service type keys that get the default feedback questions
        int[] serviceTypes = {1, 2, 3, 4, 6, 7, 11};

        // Seven service types times two questions gives 14 rows. Keys 5, 8, 9 and 10 get none.
        for (int type : serviceTypes) {
            for (String question : arQuestion) {

                ContentValues cv = new ContentValues();
                cv.put("question", question);
                cv.put("service_Type", type);
                cv.put("template_type", 2);

                db.insertOrThrow("master_feedback_question", null, cv);
            }
        }
    }
}
