package com.beldator.sa.execution.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.SurveyApp;
import com.beldator.sa.execution.log.QMLog;
import com.beldator.sa.execution.utils.ChecklistParser;
import com.beldator.sa.execution.utils.CurrencyParser;
import com.beldator.sa.execution.utils.MasterItemParser;
import com.beldator.sa.execution.utils.RoomTypeParser;
import com.beldator.sa.execution.utils.ShipmentTypeParser;
import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fills the job database's lookup tables with seed rows taken from resources, XML files and fixed
 * lists. Many keys are list positions, so reordering a source list changes the stored keys.
 */
public class JobDbHelper extends SQLiteOpenHelper {

    private Context mContext;

    /**
     * Remote keys are 1-based positions in R.array.goods_type, so reordering the array changes the
     * key of every later entry. insertOrThrow stops seeding at the first failed row.
     */
    private void populateDefaultGoodsTypes(SQLiteDatabase db) {
        String[] goodsTypes = mContext.getResources().getStringArray(
                R.array.goods_type);
        int goodsTypeKey = 1;
        for (String goodsType : goodsTypes) {
            ContentValues values = new ContentValues();
            values.put("goods_type_value", goodsType);
            values.put("goods_type_remote_key", goodsTypeKey);
            db.insertOrThrow("goods_type", null, values);
            goodsTypeKey++;

        }
    }

    private Boolean populateDefaultRoomTypes(SQLiteDatabase db) {
        RoomTypeParser rparser;

        // If no parser is available or it cannot be built, this returns false and inserts nothing.
        try {
            XmlPullParser parser = getXmlParserForRoom();
            if (parser == null) {
                return false;
            }
            rparser = new RoomTypeParser(parser);
        } catch (Exception e) {
            QMLog.d("RoomTypeException", e.toString());
            return false;
        }

        ArrayList<RoomType> allRoomTypes = rparser.getAllRoomTypes();
        QMLog.d("DB", "no. of room types: " + allRoomTypes.size());
        for (RoomType rtype : allRoomTypes) {
            ContentValues values = new ContentValues();
            values.put("room_type", rtype.getRoomType());

            // Goods types are matched by their display text, so populateDefaultGoodsTypes must
            // already have run on this db. The parsed goods type names must equal the strings in
            // R.array.goods_type.
            Cursor cursor = db.query("goods_type", null,
                    "goods_type_value=?",
                    new String[]{rtype.getGoodsType().getGoodsType()},
                    null, null, null);
            // -1 when the goods type is not found
            int goodsTypeKey = -1;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                goodsTypeKey = cursor.getInt(cursor
                        .getColumnIndexOrThrow("goods_type_key"));
                cursor.close();
            }
            // This stores the goods_type_key column of the matched row, not its remote key. A name
            // with no match stores -1.
            values.put("goods_type", goodsTypeKey);
            db.insertOrThrow("room_type_new", null, values);
        }

        return true;
    }

    private void populateDefaultPetType(SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        ArrayList<String> arrPetType = new ArrayList<String>();
        arrPetType.add(mContext.getString(R.string.cat));
        arrPetType.add(mContext.getString(R.string.dog));
        arrPetType.add(mContext.getString(R.string.horse));

        // Keys are 1 for cat, 2 for dog and 3 for horse. The shared values object is cleared on
        // each pass so no column carries over.
        int i = 1;
        for (String petype : arrPetType) {

            values.clear();
            values.put("pets_type_value", petype);
            values.put("pets_type_remote_key", i);
            db.insertOrThrow("pets_type", null, values);
            i++;
        }
    }

    private void populateDefaultVehicleType(SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        ArrayList<String> arrVehiType = new ArrayList<String>();
        arrVehiType.add(mContext.getString(R.string.smalll_vehicle));
        arrVehiType.add(mContext.getString(R.string.medium_vehicle));
        arrVehiType.add(mContext.getString(R.string.large_vehicle));

        // Keys are 1, 2 and 3 in small, medium, large order. The shared values object is cleared
        // on each pass.
        int i = 1;
        for (String vehicleType : arrVehiType) {

            values.clear();
            values.put("vehicle_type_value", vehicleType);
            values.put("vehicle_type_remote_key", i);
            db.insertOrThrow("vehicle_type", null, values);
            i++;
        }
    }

    private void populateDefaultJobTypes(SQLiteDatabase db) {
        String[] jobTypes = mContext.getResources().getStringArray(
                R.array.job_types_without_veh);
        // job_type_key is the 1-based position in R.array.job_types_without_veh.
        int jobTypeKey = 1;
        for (String jobType : jobTypes) {
            ContentValues values = new ContentValues();
            values.put("job_type_key", jobTypeKey);
            values.put("job_type_value", jobType);
            db.insertOrThrow("job_type", null, values);
            jobTypeKey++;
        }
    }

    private void populateDefaultJobDirections(SQLiteDatabase db) {

        // The same route text appears under several job types, so a row is identified by the pair,
        // not by the route alone.
        ArrayList<Pair<String, String>> arrJobType = new ArrayList<Pair<String, String>>();
        arrJobType.add(new Pair<String, String>("Origin",
                "Destination Warehouse TO Destination"));
        arrJobType.add(new Pair<String, String>("Origin",
                "Port To Destination"));
        arrJobType.add(new Pair<String, String>("Origin",
                "Port TO Destination Warehouse To Destination"));
        arrJobType.add(new Pair<String, String>("Origin",
                "Origin Warehouse TO Destination"));
        arrJobType.add(new Pair<String, String>("Origin",
                "Origin To Warehouse To Destination"));

        arrJobType.add(new Pair<String, String>("Destination",
                "Origin To Origin Warehouse"));
        arrJobType.add(new Pair<String, String>("Destination",
                "Origin To Destination"));
        arrJobType.add(new Pair<String, String>("Destination",
                "Origin To Destination Warehouse"));
        arrJobType.add(new Pair<String, String>("Destination",
                "Origin To Origin Warehouse To Destination Warehouse"));
        arrJobType.add(new Pair<String, String>("Destination",
                "Origin To Port"));
        arrJobType.add(new Pair<String, String>("Destination",
                "Origin To Origin Warehouse To Port"));
        arrJobType.add(new Pair<String, String>("Destination",
                "Origin To Warehouse To Destination"));

        arrJobType.add(new Pair<String, String>("Storage",
                "Storage"));

        arrJobType.add(new Pair<String, String>("Local",
                "Origin To Origin Warehouse"));
        arrJobType.add(new Pair<String, String>("Local",
                "Origin To Destination Warehouse"));
        arrJobType.add(new Pair<String, String>("Local",
                "Origin To Origin Warehouse To Port"));
        arrJobType.add(new Pair<String, String>("Local",
                "Origin To Origin Warehouse To Destination Warehouse"));
        arrJobType.add(new Pair<String, String>("Local",
                "Origin To Port"));
        arrJobType.add(new Pair<String, String>("Local",
                "Destination Warehouse TO Destination"));
        arrJobType.add(new Pair<String, String>("Local",
                "Port To Destination"));
        arrJobType.add(new Pair<String, String>("Local",
                "Port TO Destination Warehouse To Destination"));
        arrJobType.add(new Pair<String, String>("Local",
                "Origin Warehouse TO Destination"));

        // Ids start at 0 and follow list position. Origin rows get 0 to 4, Destination rows 5 to
        // 11, Storage 12 and Local rows 13 to 21. Inserting a pair mid-list shifts the id of every
        // pair after it.
        int i = 0;
        for (Pair<String, String> jtype : arrJobType) {
            ContentValues values = new ContentValues();
            values.put("job_task_job_type", jtype.first);
            values.put("job_task_type_value", jtype.second);
            values.put("job_task_type_id", i);
            db.insertOrThrow("job_task_type", null, values);
            i++;
        }

        arrJobType.clear();
    }

    private void populateDefaultPackingTypes(SQLiteDatabase db) {

        // Each triple holds the name resource id, the short name resource id and the already
        // resolved packet type text. That text uses the same string resources that seed
        // packet_type, crate_type and pallet_type.
        ArrayList<Triple<Integer, Integer, String>> arrPackingType = new ArrayList<>();
        arrPackingType.add(new Triple<>(R.string.direct, R.string.no_packing_sh, mContext.getString(R.string.packets)));
        arrPackingType.add(new Triple<>(R.string.direct ,R.string.no_packing_sh, mContext.getString(R.string.crate)));
        arrPackingType.add(new Triple<>(R.string.direct ,R.string.no_packing_sh, mContext.getString(R.string.liftvan)));

        arrPackingType.add(new Triple<>(R.string.normal,R.string.normal_sh,mContext.getString( R.string.packets)));
        arrPackingType.add(new Triple<>(R.string.wrapping,R.string.wrapping_sh,mContext.getString( R.string.packets)));

        arrPackingType.add(new Triple<>(R.string.carton_packing,R.string.carton_packing_sh,mContext.getString( R.string.cartons)));
        arrPackingType.add(new Triple<>(R.string.wardobe_carton,R.string.wardrobe_carton_sh,mContext.getString( R.string.cartons)));

        arrPackingType.add(new Triple<>(R.string.crate,R.string.crate_sh,mContext.getString( R.string.crate)));
        arrPackingType.add(new Triple<>(R.string.foam_wooden_box,R.string.froam_antistatic_and_wooden_box_Crate,mContext.getString( R.string.crate)));

        arrPackingType.add(new Triple<>(R.string.anti_static,R.string.anti_static_and_vacuum_packing,mContext.getString( R.string.pallet)));

        arrPackingType.add(new Triple<>(R.string.wrapping,R.string.wrapping_sh,mContext.getString( R.string.pallet)));

        arrPackingType.add(new Triple<>(R.string.wrapping,R.string.wrapping_sh,mContext.getString( R.string.liftvan)));
        arrPackingType.add(new Triple<>(R.string.anti_static,R.string.anti_static_and_vacuum_packing,mContext.getString( R.string.liftvan)));

        // Keys run from 1 to 13 in list order. One name can get several keys: wrapping is 5 for
        // packets, 11 for pallet and 12 for liftvan.
        int i = 1;
        for (Triple<Integer, Integer, String> pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            // Resource ids are resolved here, so the stored text is in the locale active when the
            // table is seeded.
            values.put("packing_type_value", mContext.getString(pckType.getFirst()));
            values.put("packing_type_sort", mContext.getString(pckType.getSecond()));
            values.put("packing_packet_type", pckType.getThird());
            values.put("packing_type_key", i);
            db.insertOrThrow("packing_type", null, values);
            i++;
        }
    }

    private void populateAlloactionPackingTypes(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{"Contractual", "Permanent"};
        // Keys start at 0 here: Contractual is 0 and Permanent is 1.
        int i = 0;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("allocation_type_value", pckType);
            values.put("allocation_type_key", i);
            db.insertOrThrow("allocation_type", null, values);
            i++;
        }
    }

    private void populateDefaultServiceTypes(SQLiteDatabase db) {
        String[] serviceTypes = mContext.getResources().getStringArray(
                R.array.services_type);
        // service_key is the 1-based position in R.array.services_type.
        int serviceTypeKey = 1;
        for (String serviceType : serviceTypes) {
            ContentValues values = new ContentValues();
            values.put("service_type_value", serviceType);
            values.put("service_key", serviceTypeKey);
            db.insertOrThrow("service_type", null, values);
            serviceTypeKey++;
        }
    }

    private void populateDefaultTemplateTypes(SQLiteDatabase db) {
        String[] templateTypes = mContext.getResources().getStringArray(
                R.array.templateTypes);
        // template_type_key is the 1-based position in R.array.templateTypes.
        int templateTypeKey = 1;
        for (String templateType : templateTypes) {
            ContentValues values = new ContentValues();
            values.put("template_type_value", templateType);
            values.put("template_type_key", templateTypeKey);
            db.insertOrThrow("template_type", null, values);
            templateTypeKey++;
        }
    }

    private boolean populateDefaultMasterItems(SQLiteDatabase db) {

        MasterItemParser rparser;

        // As with room types, a missing or failing parser returns false before any row is
        // inserted.
        try {
            XmlPullParser parser = getXmlParserForMasterItem();
            if (parser == null) {
                return false;
            }
            rparser = new MasterItemParser(parser);
        } catch (Exception e) {
            QMLog.d("MasterItemException", e.toString());
            return false;
        }

        List<MasterItem> allMasterItems = rparser.getAllItems();
        for (MasterItem masterItem : allMasterItems) {

            ContentValues values = new ContentValues();
            values.put("name", masterItem.getName());
            // Master items are always seeded with goods type 0 rather than a looked-up goods_type
            // key.
            values.put("goods_type", 0);
            values.put("quantity",
                    masterItem.getQuantity());

            // volume is stored in cubic metres
            float roomVolume = masterItem.getVolume();
            // Unit codes 4 and 16 are divided by 35.3 before storing, so a volume of 353 becomes
            // 10. Every row is then tagged with unit code 3 whatever it arrived with.
            if((masterItem.getVolume_unit() == 4) || (masterItem.getVolume_unit()==16))
            {
                roomVolume = roomVolume / 35.3f;
            }

            values.put("volume", roomVolume);
            values.put("volume_unit", 3);

            // weight is stored in kilograms
            float roomWeight = masterItem.getWeight();
            // Only unit code 5 is divided by 2.2, so 22 becomes 10. Every row is then tagged with
            // unit code 14.
            if(masterItem.getWeight_unit() == 5)
            {
                roomWeight = roomWeight/2.2f;
            }

            values.put("weight", roomWeight);
            values.put("weight_unit", 14);

            values.put("density",
                    masterItem.getDensity());
            values.put("description",
                    masterItem.getDescription());
            values.put("master_length", masterItem.getLength());
            values.put("master_breadth", masterItem.getBreadth());
            values.put("master_height", masterItem.getHeight());
            values.put("lbh_unit",
                    masterItem.getLbhUnit());
            db.insertOrThrow("master_item", null, values);
        }
        return true;
    }

    private void populateDefaultPacketType(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{mContext.getString(R.string.packets), mContext.getString(R.string.cartons)};
        // Packets get key 1 and cartons get key 2.
        int i = 1;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("packet_type_value", pckType);
            values.put("packet_type_key", i);
            db.insertOrThrow("packet_type", null, values);
            i++;
        }
    }

    private void populateDefaultCrateType(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{mContext.getString(R.string.crate)};
        // The single crate type gets key 0.
        int i = 0;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("crate_type_value", pckType);
            values.put("crate_type_key", i);
            db.insertOrThrow("crate_type", null, values);
            i++;
        }
    }

    private void populateDefaultLiftVanAndPalletType(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{mContext.getString(R.string.liftvan),
                mContext.getString(R.string.pallet)};
        // Liftvan gets key 1 and pallet gets key 2, both in the pallet_type table.
        int i = 1;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("pallet_type_value", pckType);
            values.put("pallet_type_key", i);
            db.insertOrThrow("pallet_type", null, values);
            i++;
        }
    }

    private void populateDefaultCartonSize(SQLiteDatabase db) {

        // Each row is name, length and height, and the sizes are stored as text. Keys run from 1
        // to 5 in list order.
        String[][] arrCartonSize = new String[][]{{"Carton 100x100", "100", "100"},
                {"Carton 20x20", "20", "20"},
                {"Carton 60x90", "60", "90"},
                {"Carton 90x50", "90", "50"},
                {"Carton 80x80", "80", "80"}};

        int i = 1;
        for (String[] pckType : arrCartonSize) {
            ContentValues values = new ContentValues();
            values.put("carton_size_value", pckType[0]);
            values.put("carton_size_l", pckType[1]);
            values.put("carton_size_h", pckType[2]);
            values.put("carton_size_key", i);
            db.insertOrThrow("carton_size", null, values);
            i++;
        }
    }

    private void populateDefaultPacketCondition(SQLiteDatabase db) {

        // The table is cleared first so that running this again replaces the rows instead of
        // adding duplicates.
        db.delete("packet_condition_table", null, null);

        // entries are "code:value"; symbol type 0 = condition, 1 = location, 2 = description
        ContentValues values = new ContentValues();
        String[] arrPackconditions = mContext.getResources().getStringArray(R.array.default_packet_condition);
        for (String pakaconditions : arrPackconditions) {
            // Each entry must contain a colon, or index 1 does not exist and this throws. Any text
            // after a second colon is dropped.
            String[] singleArrPakCond = pakaconditions.split(":");
            // Every seeded condition gets key -1 and is marked active.
            values.put("packet_condition_key", -1);
            values.put("packet_cond_is_active", 1);
            values.put("packet_cond_symbol_type", 0);
            values.put("packet_condition_code", singleArrPakCond[0]);
            values.put("packet_condition_value", singleArrPakCond[1]);
            // This uses insert rather than insertOrThrow, so a row that fails to insert is skipped
            // and the loop goes on.
            db.insert("packet_condition_table", null, values);
            values.clear();
        }

        String[] arrPackConditionLoc = mContext.getResources().getStringArray(R.array.packet_condition_location);
        for (String packLoc : arrPackConditionLoc) {
            String[] singelPackConditionLocValue = packLoc.split(":");
            values.put("packet_condition_key", -1);
            values.put("packet_cond_is_active", 1);
            values.put("packet_cond_symbol_type", 1);
            values.put("packet_condition_code", singelPackConditionLocValue[0]);
            values.put("packet_condition_value", singelPackConditionLocValue[1]);
            db.insert("packet_condition_table", null, values);
            values.clear();
        }

        String[] arrPackConditionDescription = mContext.getResources().getStringArray(R.array.packet_condition_description);
        for (String packDesc : arrPackConditionDescription) {
            String[] singelPackConditionDesc = packDesc.split(":");
            values.put("packet_condition_key", -1);
            values.put("packet_cond_is_active", 1);
            values.put("packet_cond_symbol_type", 2);
            values.put("packet_condition_code", singelPackConditionDesc[0]);
            values.put("packet_condition_value", singelPackConditionDesc[1]);
            db.insert("packet_condition_table", null, values);
            values.clear();
        }
    }

    private void populateDefaultHandyMan(SQLiteDatabase db) {

        String[] arrHandyMan = mContext.getResources().getStringArray(R.array.handyman_services);
        for (String service : arrHandyMan) {
            ContentValues values = new ContentValues();
            // Only the item name is set. Other costing_item columns are left unset.
            values.put("item_name", service);
            db.insertOrThrow("costing_item", null, values);
        }
    }

    private void addLastIndexForPacket(SQLiteDatabase db) {

        // stores each job's current packet count
        for (Integer JobId : ((SurveyApp) mContext.getApplicationContext()).getMJobDataSource().getAllJobIds(db)) {
            int jobId = JobId;
            Long packetNumber = DatabaseUtils.queryNumEntries(db, "packet", "packet_job_id = " + jobId);
            ContentValues values = new ContentValues();
            values.put("job_number_of_packet", packetNumber);
            db.update("job", values, "_id = " + jobId, null);
        }
    }

    private void populateDefaultCurrency(SQLiteDatabase db) {
        CurrencyParser parser = new CurrencyParser(mContext.getResources().getXml(R.xml.currency));
        List<Curency> curencyList = parser.getAllItems();

        for (Curency curency : curencyList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("currency_name", curency.getName());
            // Only a currency named INR, in any letter case, is marked type 1. All others are 0.
            contentValues.put("currency_type", curency.getName().equalsIgnoreCase("INR")?1:0);
            contentValues.put("currency_remote_id", Long.valueOf(curency.getRemoteId()));
            db.insertOrThrow("currency", null, contentValues);
        }
    }

    /**
     * Rows are written through the shipment data source, not through a db handle. Any exception is
     * logged and swallowed, so shipment types created before a failing one stay in place.
     */
    public void populateDefaultShipmentType(XmlPullParser parser) {
        try {
            ShipmentTypeParser shipmentTypeParser = new ShipmentTypeParser(parser);
            List<ShipmentType> shipmentTypes = shipmentTypeParser.getAllShipmentType();
            for(ShipmentType shipmentType:shipmentTypes){
                ((SurveyApp)mContext.getApplicationContext()).getMShipmentDataSource().
                        createShipmentTypeForStandAloneMode(shipmentType);
            }
        } catch (Exception e) {
            QMLog.Log.d("EXCEPTION PARSING SHIPMENT TYPE", e.toString());
        }
    }

    private boolean populateDefaultChecklists(SQLiteDatabase db) {

        ChecklistParser rparser;

        // As with room types, a missing or failing parser returns false before any row is
        // inserted.
        try {
            XmlPullParser parser = getXmlParserForChecklist();
            if (parser == null) {
                return false;
            }
            rparser = new ChecklistParser(parser);
        } catch (Exception e) {
            QMLog.d("CheckListException", e.toString());
            return false;
        }

        ArrayList<ChecklistMaster> allChecklists = rparser.getAllChecklists();
        QMLog.d("DB", "no. of checklists: " + allChecklists.size());
        for (ChecklistMaster cmaster : allChecklists) {
            QMLog.d("DB", "adding " + cmaster.getChecklistMasterAddressType() + ", " + cmaster.getChecklistMasterServiceType() + ", " + cmaster.getChecklistMasterQuestion());
            ContentValues values = new ContentValues();
            values.put("question", cmaster.getChecklistMasterQuestion());
            values.put("address_type", cmaster.getChecklistMasterAddressType());
            values.put("service_type", cmaster.getChecklistMasterServiceType());
            db.insertOrThrow("checklist_master", null, values);
        }

        return true;
    }
}
