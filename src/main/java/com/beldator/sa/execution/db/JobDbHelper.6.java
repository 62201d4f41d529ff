package com.beldator.sa.execution.db;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens "execution.db" and holds the table and column names the rest of the package uses in
 * queries. Every CREATE statement uses IF NOT EXISTS, so running one against a database that
 * already has the table does nothing and does not change its columns.
 */
public class JobDbHelper extends SQLiteOpenHelper {

    /**
     * A table name is fixed once an install has created it. If one of these values changes, IF NOT
     * EXISTS builds a new empty table under the new name, and rows in the old table are no longer
     * read.
     */
    static final String TABLE_PET = "pet";
    static final String TABLE_SURVEY = "survey";
    static final String TABLE_JOB_CUSTOMER = "job_customer";
    static final String TABLE_JOB_CUSTOMER_MAPPING = "job_customer_mapping";
    static final String TABLE_JOB_ENQUIRY = "jobEnquiry";
    static final String TABLE_UNPACKING = "unpacking";
    static final String TABLE_PACKET = "packet";
    static final String TABLE_VEHICLE = "vehicle";
    static final String TABLE_TRANSPORT = "transport";
    public static final String TABLE_LABEL_TEMPLATE = "label_template";
    public static final String TABLE_MAIL_TEMPLATE = "mail_template";
    static final String TABLE_STATE = "state";
    static final String TABLE_PHOTO = "photo";
    static final String TABLE_MANPOWER = "manpower";
    static final String TABLE_MASTER_WAREHOUSE = "warehouse";
    public static final String TABLE_USER = "user";
    static final String TABLE_MASTER_ITEM = "master_item";
    static final String TABLE_MASTER_RATING_TYPE = "rating_type";
    static final String TABLE_MASTER_FEEDBACK_QUESTION = "master_feedback_question";
    static final String TABLE_TASK = "task";
    static final String TABLE_TASK_TYPE = "task_type";
    static final String TABLE_PACKET_TRACKING = "packet_tracking";
    static final String TABLE_PACKET_CATEGORY = "packet_category";
    static final String TABLE_PACKET_TYPE = "packet_type";
    static final String TABLE_RESOURCE_TYPE = "resource_type";
    static final String TABLE_SURVEY_PACKING_TYPE = "survey_packing_type";
    static final String TABLE_VEHICLE_ALLOCATION = "vehicle_allocation";
    public static final String TABLE_SIGN_LOCATION = "sign_location";
    static final String TABLE_JOB_TYPE = "job_type";
    private static final String TABLE_LIFTVAN_AND_PALLET = "liftvan_and_pallet";
    static final String TABLE_PALLET_TYPE = "pallet_type";
    public static final String TABLE_VEHICLE_DETAILS = "vehicle_details";
    public static final String TABLE_MASTER_VEHICLE_ACCESSORIES = "master_vehicle_accessories";
    public static final String TABLE_VEHICLE_ACCESSORIES = "vehicle_accessories";
    public static final String TABLE_SHIPMENT_TYPE = "shipment_type";
    public static final String TABLE_STORAGE_ALLOCATION = "storage_allocation";
    public static final String TABLE_MULTI_ADDRESS = "multi_address";
    /**
     * The stored table name is "storage_voume_mapping", spelled exactly as here. Queries and
     * existing databases depend on that spelling.
     */
    public static final String TABLE_STORAGE_VOLUME = "storage_voume_mapping";
    public static final String TABLE_SUMMARY_CHECKLIST = "summary_checklist";
    /**
     * The two checklist tables differ only in spelling ("summary" and "summery"). Each constant
     * must be used with its own table.
     */
    public static final String TABLE_SUMMERY_CHECKLIST_MASTER = "summery_checklist_master";

    public static final String TABLE_JOB_ASSIGN_TRACKING_CREATE = "CREATE TABLE IF NOT EXISTS job_assign_tracking("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT , job_id INTEGER, message TEXT, mobile TEXT, job_detail TEXT, time TEXT, type INTEGER);";

    private static final String TABLE_SURVEY_PACKING_TYPE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SURVEY_PACKING_TYPE
            + "("
            + "survey_packing_type_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "survey_packing_type_key INTEGER, "
            + "survey_packing_type_value TEXT,"
            + "survey_packing_type_s_value TEXT "
            + ");";

    /**
     * Queries must use the column names exactly as they are spelled in this string,
     * "vehilce_resource_id" included.
     */
    static final String TABLE_PACKET_TRACKING_CREATE = "CREATE TABLE IF NOT EXISTS packet_tracking("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT , job_id INTEGER, packet_id INTEGER, task_id INTEGER, task_type INTEGER, vehilce_resource_id INTEGER);";

    /**
     * "_id" is the key column name that Android's CursorAdapter expects, so cursors over this
     * table can be bound to list adapters directly.
     */
    static final String TASK_ID = "_id";
    static final String TASK_JOB_ID = "job_id";
    static final String TASK_REMOTE_ID = "remote_id";
    static final String TASK_SURVEY_ID = "survey_id";
    static final String TASK_TYPE = "task_type";
    static final String TASK_EXECUTION_TYPE = "execution_type";
    static final String TASK_NAME = "task_name";
    static final String TASK_DATE = "task_date";
    static final String TASK_MULTI_DATE = "task_multi_date";
    static final String TASK_AMOUNT = "task_amount";
    static final String TASK_DESCRIPTION = "task_description";
    static final String TASK_DRIVER_NAME = "task_driver_name";
    static final String TASK_DRIVER_MOB_NO = "task_driver_mob_no";
    static final String TASK_LORRY_NO = "task_lorry_no";
    static final String TASK_GENERAL_REMARKS = "task_general_remarks";
    static final String TASK_TYPE_TYPE = "task_type_type";
    static final String TASK_WAREHOUSE_ID = "task_warehouse";
    static final String TASK_TYPE_ID = "task_type_id";
    static final String TASK_TYPE_KEY = "task_type_key";
    static final String TASK_TYPE_VALUE = "task_type_value";

    /**
     * Both job_id and survey_id are NOT NULL, and both point at job(_id). SQLite checks these
     * references only when foreign key enforcement is turned on for the connection. Otherwise they
     * only describe the schema.
     */
    private static final String TASK_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TASK
            + "("
            + TASK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TASK_JOB_ID + " INTEGER NOT NULL, "
            + TASK_REMOTE_ID + " INTEGER, "
            + TASK_SURVEY_ID + " INTEGER NOT NULL, "
            + TASK_TYPE + " INTEGER,"
            + TASK_EXECUTION_TYPE + " TEXT,"
            + TASK_NAME + " TEXT,"
            + TASK_DATE + " TEXT,"
            + TASK_MULTI_DATE + " TEXT, "
            + TASK_AMOUNT + " REAL,"
            + TASK_DESCRIPTION + " TEXT,"
            + TASK_DRIVER_NAME + " TEXT,"
            + TASK_DRIVER_MOB_NO + " TEXT,"
            + TASK_LORRY_NO + " TEXT,"
            + TASK_GENERAL_REMARKS + " TEXT,"
            + TASK_TYPE_TYPE + " TEXT,"
            + TASK_WAREHOUSE_ID + " INTEGER,"
            + "FOREIGN KEY (" + TASK_JOB_ID + ") REFERENCES job (_id),"
            + "FOREIGN KEY (" + TASK_SURVEY_ID + ") REFERENCES job (_id)"
            + ");";

    static final String TRANSPORT_SURVEY_ID = "survey_id";
    static final String TRANSPORT_JOB_ID = "job_id";
    static final String TRANSPORT_TYPE = "trans_type";
    static final String TRANSPORT_DECLARED = "declared";
    static final String TRANSPORT_PERCENT = "percent";
    static final String TRANSPORT_CURRENCY = "transport_currency";

    /**
     * This table declares no primary key, so only SQLite's implicit rowid tells rows apart. A
     * second row with the same survey_id and trans_type is accepted. An insert fails if survey_id
     * or trans_type is missing.
     */
    private static final String TRANSPORT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRANSPORT
            + "("
            + TRANSPORT_SURVEY_ID + " INTEGER NOT NULL, "
            + TRANSPORT_JOB_ID + " REAL, "
            + TRANSPORT_TYPE + " INTEGER NOT NULL, "
            + TRANSPORT_DECLARED + " REAL, "
            + TRANSPORT_PERCENT + " REAL, "
            + TRANSPORT_CURRENCY + " TEXT, "
            + "FOREIGN KEY (" + TRANSPORT_SURVEY_ID + ") REFERENCES job (_id)"
            + ");";

    static final String VEHICLE_ID = "_id";
    static final String VEHICLE_SURVEY_ID = "survey_id";
    static final String VEHICLE_TRANS_TYPE = "vehicle_trans_type";
    static final String VEHICLE_TRANSPORT_MODE = "transport_mode";
    static final String VEHICLE_MAKE = "vehicle_make";
    static final String VEHICLE_MODEL = "vehicle_model";
    static final String VEHICLE_INSURANCE = "vehicle_insurance";
    static final String VEHICLE_DECLARED = "vehicle_declared";
    static final String VEHICLE_PERCENT = "vehicle_percent";
    static final String VEHICLE_AMOUNT = "vehicle_amount";
    static final String VEHICLE_REMARKS = "remarks";

    /**
     * AUTOINCREMENT means a deleted vehicle's _id is never handed out again. An insert without
     * survey_id or transport_mode fails the NOT NULL check.
     */
    private static final String VEHICLE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_VEHICLE
            + "("
            + VEHICLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + VEHICLE_SURVEY_ID + " INTEGER NOT NULL, "
            + VEHICLE_TRANS_TYPE + " TEXT, "
            + VEHICLE_TRANSPORT_MODE + " INTEGER NOT NULL, "
            + VEHICLE_MAKE + " TEXT, "
            + VEHICLE_MODEL + " TEXT, "
            + VEHICLE_INSURANCE + " INTEGER , "
            + VEHICLE_DECLARED + " REAL , "
            + VEHICLE_PERCENT + " REAL , "
            + VEHICLE_AMOUNT + " REAL , "
            + VEHICLE_REMARKS + " TEXT, "
            + "FOREIGN KEY (" + VEHICLE_SURVEY_ID + ") REFERENCES job (_id)"
            + ");";

    static final String UNPACKING_ID = "unpacking_id";
    static final String UNPACKING_JOB_ID = "unpacking_job_id";
    static final String UNPACKING_TASK_ID = "unpacking_task_id";
    static final String UNPACKING_UNPACKING_TYPE = "unpacking_unpacking_type";
    static final String UNPACKING_TYPE = "unpacking_type";
    static final String UNPACKING_NAME = "unpacking_package_name";
    static final String UNPACKING_LABEL = "unpacking_package_label";
    static final String UNPACKING_NET_VOL = "unpacking_net_vol";
    static final String UNPACKING_WT = "unpacking_wt";
    static final String UNPACKING_NET_VOL_UNIT = "unpacking_net_vol_unit";
    /**
     * The column behind this constant is "unpacking_net_wt_unit". Queries built from the constant
     * use that name.
     */
    static final String UNPACKING_WT_UNIT = "unpacking_net_wt_unit";
    static final String UNPACKING_GROSS_VOL = "unpacking_gross_vol";
    static final String UNPACKING_GROSS_VOL_UNIT = "unpacking_gross_vol_unit";
    static final String UNPACKING_PACKING_TYPE = "unpacking_packing_type";
    static final String UNPACKING_IS_MULTIPLE_FLAG = "unpacking_is_multiple_flag";
    static final String UNPACKING_QTY = "unpacking_qty";
    static final String UNPACKING_DESCRIPTION = "unpacking_description";
    static final String UNPACKING_IS_UNPACK = "unpacking_is_unpack";
    static final String UNPACKING_IS_LOAD = "unpacking_is_load";
    static final String UNPACKING_IS_UNLOAD = "unpacking_is_unload";
    static final String UNPACKING_CARTON_SIZE = "unpacking_carton_size";
    static final String UNPACKING_REF_ID = "unpacking_ref_id";

    /**
     * unpacking_id is a plain INTEGER, not a key. It gets no automatic value and may repeat, so
     * callers must supply it. Columns are laid out in this string's order, with ref_id before
     * carton_size. Code that reads cursor columns by index has to follow this order, not the order
     * of the constants above.
     */
    private static final String UNPACKING_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_UNPACKING
            + "("
            + UNPACKING_ID + " INTEGER, "
            + UNPACKING_JOB_ID + " INTEGER , "
            + UNPACKING_TASK_ID + " INTEGER , "
            + UNPACKING_UNPACKING_TYPE + " TEXT, "
            + UNPACKING_TYPE + " TEXT, "
            + UNPACKING_NAME + " TEXT, "
            + UNPACKING_LABEL + " TEXT, "
            + UNPACKING_NET_VOL + " REAL, "
            + UNPACKING_WT + " REAL, "
            + UNPACKING_NET_VOL_UNIT + " TEXT, "
            + UNPACKING_WT_UNIT + " TEXT, "
            + UNPACKING_GROSS_VOL + " REAL, "
            + UNPACKING_GROSS_VOL_UNIT + " TEXT, "
            + UNPACKING_PACKING_TYPE + " TEXT, "
            + UNPACKING_IS_MULTIPLE_FLAG + " INTEGER, "
            + UNPACKING_QTY + " INTEGER, "
            + UNPACKING_DESCRIPTION + " TEXT, "
            + UNPACKING_IS_UNPACK + " INTEGER, "
            + UNPACKING_IS_LOAD + " INTEGER, "
            + UNPACKING_IS_UNLOAD + " INTEGER, "
            + UNPACKING_REF_ID + " INTEGER , "
            + UNPACKING_CARTON_SIZE + " TEXT , "
            + "FOREIGN KEY (" + UNPACKING_TASK_ID + ") REFERENCES task (_id),"
            + "FOREIGN KEY (" + UNPACKING_JOB_ID + ") REFERENCES job (_id)"
            + ");";

    public static final String USER_ID = "_id";
    public static final String USER_USERID = "user_id";
    public static final String USER_NAME = "name";
    public static final String USER_MOBILE = "mobile";
    public static final String USER_EMAIL = "email";
    public static final String USER_CITY = "city";
    public static final String USER_COUNTRY = "country";
    public static final String USER_PASSWORD = "password";
    public static final String USER_SERVER_URL = "server_url";
    public static final String USER_USER_TYPE = "user_type";
    public static final String USER_SENDTO_EMAIL = "sendto_email";
    public static final String USER_LICENCE_CODE = "licence_code";
    public static final String USER_OS_TYPE = "os_type";
    public static final String USER_DRIVE_ID = "drive_id";
    public static final String USER_COMPANY = "company";
    public static final String USER_DESIGNATION = "designation";

    /**
     * Public so that code outside the package can create this table.
     */
    public static final String TABLE_MASTER_VEHICLE_ACCESSORIES_CREATE = "CREATE TABLE IF NOT EXISTS master_vehicle_accessories "
            +
            "("
            +	"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT);";


    public static final String TABLE_VEHICLE_ACCESSORIES_CREATE = "CREATE TABLE IF NOT EXISTS vehicle_accessories "
            +
            "("
            +	"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            +	"packet_id INTEGER, "
            +	"is_selected INTEGER, "
            +	"name TEXT, "
            +	"description TEXT, "
            +	"FOREIGN KEY (_id) REFERENCES "
            +		TABLE_PACKET
            +		"("
            +		"packet_id"
            +		")"
            +	");";

    /**
     * The create statement above spells out its column names literally and does not use these
     * constants. Renaming either one without the other makes queries miss the column.
     */
    public static final String VEHICLE_ACCESSORIES_ID = "_id";
    public static final String VEHICLE_ACCESSORIES_PACKET_ID = "packet_id";
    public static final String VEHICLE_ACCESSORIES_IS_SELECTED = "is_selected";
    public static final String VEHICLE_ACCESSORIES_NAME = "name";
    public static final String VEHICLE_ACCESSORIES_DESCRIPTION = "description";


    public static final String TABLE_VEHICLE_DETAILS_CREATE = "CREATE TABLE IF NOT EXISTS vehicle_details "
            +
            "("
            +	"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "packet_id INTEGER, " +
            "driver_name TEXT, " +
            "registration_number TEXT, " +
            "kilometers TEXT, " +
            "fuel TEXT, " +
            "engine_no TEXT, " +
            "chassis_no TEXT, " +
            "battery_no TEXT, " +
            "date_of_pickup TEXT, " +
            "time_of_pickup TEXT, " +
            "date_of_delivery TEXT, " +
            "time_of_delivery TEXT, " +
            "front_condition TEXT, " +
            "back_condition TEXT, " +
            "left_condition TEXT, " +
            "right_condition TEXT, " +
            "top_condition TEXT, " +
            "FOREIGN KEY (_id) REFERENCES "
            +		TABLE_PACKET
            +		"("
            +		"packet_id"
            +		")"
            +	");";

    /**
     * As with the accessory constants, these must match the literal column names in the
     * vehicle_details create statement.
     */
    public static final String VEHICLE_DETAILS_ID = "_id";
    public static final String VEHICLE_DETAILS_PACKET_ID = "packet_id";
    public static final String VEHICLE_DETAILS_DRIVER_NAME = "driver_name";
    public static final String VEHICLE_DETAILS_REGISTRATION_NUMBER = "registration_number";
    public static final String VEHICLE_DETAILS_KILOMETERS = "kilometers";
    public static final String VEHICLE_DETAILS_FUEL = "fuel";
    public static final String VEHICLE_DETAILS_ENGINE_NO = "engine_no";
    public static final String VEHICLE_DETAILS_CHASSIS_NO = "chassis_no";
    public static final String VEHICLE_DETAILS_BATTERY_NO = "battery_no";
    public static final String VEHICLE_DETAILS_DATE_OF_PICKUP = "date_of_pickup";
    public static final String VEHICLE_DETAILS_TIME_OF_PICKUP = "time_of_pickup";
    public static final String VEHICLE_DETAILS_DATE_OF_DELIVERY = "date_of_delivery";
    public static final String VEHICLE_DETAILS_TIME_OF_DELIVERY = "time_of_delivery";
    public static final String VEHICLE_DETAILS_FRONT_CONDITION = "front_condition";
    public static final String VEHICLE_DETAILS_BACK_CONDITION = "back_condition";
    public static final String VEHICLE_DETAILS_LEFT_CONDITION = "left_condition";
    public static final String VEHICLE_DETAILS_RIGHT_CONDITION = "right_condition";
    public static final String VEHICLE_DETAILS_TOP_CONDITION = "top_condition";

    static final String TEMPLATE_TYPE_TABLE = "template_type";
    static final String TEMPLATE_TYPE_ID = "template_type_id";
    static final String TEMPLATE_TYPE_KEY = "template_type_key";
    static final String TEMPLATE_TYPE_VALUE = "template_type_value";

    static final String UNIT_TYPE_TABLE = "unit_type";
    static final String UNIT_TYPE_KEY = "unit_type_key";
    static final String UNIT_TYPE_TYPE = "unit_type_type";
    static final String UNIT_TYPE_VALUE = "unit_type_value";

    static final String VEHICLE_TYPE_TABLE = "vehicle_type";
    static final String VEHICLE_TYPE_KEY = "vehicle_type_key";
    static final String VEHICLE_TYPE_REMOTE_KEY = "vehicle_type_remote_key";
    static final String VEHICLE_TYPE = "vehicle_type_value";

    static final String VEHICLE_ALLOCATION_ID = "vehicle_id";
    static final String VEHICLE_ALLOCATION_TASK_ID = "vehicle_task_id";
    static final String VEHICLE_ALLOCATION_JOB_ID = "vehicle_job_id";
    static final String VEHICLE_ALLOCATION_REMOTE_ID = "vehicle_remote_id";
    static final String VEHICLE_ALLOCATION_IMPORT_ID = "import_vehicle_id";
    static final String VEHICLE_ALLOCATION_NAME = "vehicle_name";
    static final String VEHICLE_ALLOCATION_NUMBER = "vehicle_number";
    static final String VEHICLE_ALLOCATION_DRIVER_NAME = "vehicle_driver_name";
    static final String VEHICLE_ALLOCATION_DRIVER_MOBILE = "vehicle_driver_mobile";
    static final String VEHICLE_ALLOCATION_COST = "vehicle_cost";
    static final String VEHICLE_ALLOCATION_DATE = "vehicle_date";
    static final String VEHICLE_ALLOCATION_DESCRIPTION = "vehicle_desc";
    static final String VEHICLE_ALLOCATION_ISCONTRACT = "vehicle_is_contract";
    static final String VEHICLE_ALLOCATION_SCAN_ID = "vehicle_scan_id";

    /**
     * An insert must supply user_id, name, mobile, email, city, country, company and designation,
     * or it fails the NOT NULL check. The other columns may be left null. user_type sits after
     * company in the table, whatever its position among the constants.
     */
    private static final String USER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS user("
            + USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + USER_USERID + " TEXT NOT NULL, "
            + USER_NAME + " TEXT NOT NULL, "
            + USER_MOBILE + " TEXT NOT NULL, "
            + USER_EMAIL + " TEXT NOT NULL, "
            + USER_CITY + " TEXT NOT NULL, "
            + USER_COUNTRY + " TEXT NOT NULL, "
            + USER_PASSWORD + " TEXT, "
            + USER_SERVER_URL + " TEXT, "
            + USER_SENDTO_EMAIL + " TEXT, "
            + USER_LICENCE_CODE + " TEXT, "
            + USER_OS_TYPE + " INTEGER, "
            + USER_DRIVE_ID + " TEXT, "
            + USER_COMPANY + " TEXT NOT NULL, "
            + USER_USER_TYPE + " INTEGER, "
            + USER_DESIGNATION + " TEXT NOT NULL "
            + ");";

    private static final String TEMPLATE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TEMPLATE_TYPE_TABLE
            + "("
            + TEMPLATE_TYPE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TEMPLATE_TYPE_KEY + " INTEGER , "
            + TEMPLATE_TYPE_VALUE + " TEXT " + " );";

    /**
     * unit_type has no primary key, so repeated keys are stored as separate rows. Only
     * unit_type_value is required.
     */
    private static final String UNIT_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + UNIT_TYPE_TABLE + "(" + UNIT_TYPE_KEY + " INTEGER , "
            + UNIT_TYPE_TYPE + " TEXT, "
            + UNIT_TYPE_VALUE
            + " TEXT NOT NULL " + ");";

    /**
     * The table name comes from TASK_TYPE, whose value "task_type" matches TABLE_TASK_TYPE.
     * Changing TASK_TYPE, which is also a column of the task table, would rename this table as
     * well.
     */
    private static final String TASK_LIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TASK_TYPE + "(" + TASK_TYPE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TASK_TYPE_KEY + " TEXT, "
            + TASK_TYPE_VALUE + " TEXT "
            + ");";

    private static final String VEHICLE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + VEHICLE_TYPE_TABLE
            + "("
            + VEHICLE_TYPE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + VEHICLE_TYPE_REMOTE_KEY + " INTEGER , "
            + VEHICLE_TYPE + " TEXT NOT NULL " + ");";

    /**
     * task_id points at task(_id) and job_id at job(_id). As with the task table, these are
     * checked only when foreign key enforcement is on.
     */
    private static final String VEHICLE_ALLOCATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_VEHICLE_ALLOCATION
            + "("
            + VEHICLE_ALLOCATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + VEHICLE_ALLOCATION_TASK_ID + " INTEGER, "
            + VEHICLE_ALLOCATION_JOB_ID + " INTEGER, "
            + VEHICLE_ALLOCATION_REMOTE_ID + " INTEGER, "
            + VEHICLE_ALLOCATION_IMPORT_ID + " INTEGER, "
            + VEHICLE_ALLOCATION_NAME + " TEXT,"
            + VEHICLE_ALLOCATION_NUMBER + " TEXT,"
            + VEHICLE_ALLOCATION_DRIVER_NAME + " TEXT,"
            + VEHICLE_ALLOCATION_DRIVER_MOBILE + " TEXT,"
            + VEHICLE_ALLOCATION_COST + " REAL,"
            + VEHICLE_ALLOCATION_DATE + " TEXT,"
            + VEHICLE_ALLOCATION_DESCRIPTION + " TEXT, "
            + VEHICLE_ALLOCATION_ISCONTRACT + " INTEGER, "
            + VEHICLE_ALLOCATION_SCAN_ID + " TEXT, "
            + "FOREIGN KEY (" + VEHICLE_ALLOCATION_TASK_ID + ") REFERENCES "
            + TABLE_TASK
            + " (" + TASK_ID + "),"
            + "FOREIGN KEY (" + VEHICLE_ALLOCATION_JOB_ID + ") REFERENCES "
            + "job (_id)"
            + ");";

    /**
     * Package-visible so that other classes in the package can create the warehouse table on
     * demand. Its key column is "id", not "_id".
     */
    static final String WAREHOUSE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MASTER_WAREHOUSE
            + "("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + "import_id INTEGER, "
            + "name TEXT, "
            + "type TEXT, "
            + "address TEXT, "
            + "city TEXT, "
            + "country TEXT, "
            + "state TEXT, "
            + "zip TEXT, "
            + "mobile TEXT, "
            + "volume REAL, "
            + "not_usable_volume REAL, "
            + "vol_unit INTEGER, "
            + "length REAL, "
            + "breadth REAL, "
            + "height REAL, "
            + "max_height REAL, "
            + "date TEXT, "
            + "total_area REAL, "
            + "pickup_area REAL, "
            + "receiving_area REAL, "
            + "dispatch_area REAL, "
            + "load_unload_area REAL, "
            + "used_vol REAL, "
            + "lbh_unit INTEGER, "
            + "status INTEGER, "
            + "is_showing INTEGER, "
            + "is_flat INTEGER);";

    /**
     * <p>The context the helper was created with</p>
     */
    private Context mContext;

    /**
     * The class constructor.
     *
     * @param context The context the helper
     *                was created with
     */
    public JobDbHelper(Context context) {
        // Version 30 is the schema version recorded in the database file. SQLiteOpenHelper calls
        // onCreate when the file has no version yet, and calls onUpgrade when the stored version
        // is lower than this number. A schema change reaches existing installs only if this number
        // is raised. The null factory means the default cursors are used.
        super(context, "execution.db", null, 30);
        mContext = context;
    }

    /**
     * <p>Called when the database is created for the first time.
     * This is where the creation of tables and the initial
     * population of the tables should happen.</p>
     *
     * @param database The database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i("JobDbHelper", "Inside SurveyDbHelper onCreate");

        // SQLiteOpenHelper runs onCreate once, inside its own transaction, for a fresh file. A
        // table added here alone will not appear in databases that already exist.
        createTables(database);
    }
}
