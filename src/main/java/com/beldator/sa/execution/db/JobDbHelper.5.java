package com.beldator.sa.execution.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Holds the table and column names and the CREATE statements for the job database. Every CREATE
 * here uses IF NOT EXISTS, so running one again against an existing table changes nothing, and a
 * column added to a statement never reaches a table that already exists.
 */
public class JobDbHelper extends SQLiteOpenHelper {

	// table names
	private static final String TABLE_ALLOCATION_TYPE = "allocation_type";
	/**
	 * These values are the stored table names. Changing one points queries at a different table
	 * and leaves the existing table behind.
	 */
	static final String TABLE_BAY = "bay";
	static final String TABLE_CHECKLIST = "checklist";
	static final String TABLE_COSTING_ITEM = "costing_item";
	static final String TABLE_CRATE = "crate";
	static final String TABLE_CUSTOMER = "Customer";
	static final String TABLE_CUSTOMER_MAPPING = "customer_mapping";
	static final String TABLE_DELIVERY_NOTE = "Delivery_Note";
	static final String TABLE_ENQUIRY = "Enquiry";
	static final String TABLE_EQUIPMENT = "equipment";
	static final String TABLE_EXPENSE = "expense";
	static final String TABLE_FEEDBACK_QUESTION = "feedback_question";
	static final String TABLE_GOODS_REC_RET = "goods_receive_return";
	static final String TABLE_GOODS_REC_RET_PACKET_MAPPING = "goods_rec_ret_packet_mapping";
	static final String TABLE_INSURANCE_FORM = "insurance_form";
	static final String TABLE_INSURENCE_TYPE = "insurance_category_type";
	static final String TABLE_ITEM = "item";
	static final String TABLE_JOB = "job";

	// survey table
	static final String SURVEY_ID = BaseColumns._ID;
	/**
	 * Dates and times are kept as TEXT, so SQL ordering and comparison on them are by string, not
	 * by time.
	 */
	static final String SURVEY_DATE = "survey_date";
	static final String SURVEY_SCHEDULED_DATE = "survey_scheduled_date";
	static final String SURVEY_SCHEDULED_TIME = "survey_scheduled_time";
	static final String SURVEY_END_TIME = "survey_end_time";

	static final String SURVEY_ENQUIRY_ID = "enquiry_id";
	static final String SURVEY_CUST_REMARKS = "customer_remarks";
	static final String SURVEY_SURVEYOR_FEEDBACK = "surveyor_feedback";
	static final String SURVEY_STATUS = "status";
	static final String SURVEY_CUST_ID = "cust_id";
	static final String SURVEY_IMPORT_ID = "import_id";
	static final String SURVEY_INC_PET_FLAG = "inc_pet_flag";
	static final String SURVEY_INC_VEHICLE_FLAG = "inc_vehicle_flag";
	static final String SURVEY_SIGN_LOC = "signature_location";
	static final String SURVEY_UNIQUE_ID = "unique_id";
	static final String SURVEY_REMOTE_ID = "remote_id"; 
	static final String SURVEY_IS_SELECTED = "is_selected";
	static final String SURVEY_ROAD_ALLOWANCE = "road_allowance";
	static final String SURVEY_RAIL_ALLOWANCE = "rail_allowance";
	static final String SURVEY_AIR_ALLOWANCE = "air_allowance";
	static final String SURVEY_SHIP_ALLOWANCE = "ship_allowance";
	static final String SURVEY_STORAGE_ALLOWANCE = "storage_allowance";

	static final String SURVEY_ROAD_ALLOWANCE_UNIT = "road_allowance_unit";
	static final String SURVEY_RAIL_ALLOWANCE_UNIT = "rail_allowance_unit";
	static final String SURVEY_AIR_ALLOWANCE_UNIT = "air_allowance_unit";
	static final String SURVEY_SHIP_ALLOWANCE_UNIT = "ship_allowance_unit";
	static final String SURVEY_STORAGE_ALLOWANCE_UNIT = "storage_allowance_unit";

	static final String SURVEY_PACKING_TYPE_ID = "survey_packing_type_id";
	static final String SURVEY_PACKING_TYPE_VALUE = "survey_packing_type_value";
	static final String SURVEY_PACKING_TYPE_S_VALUE = "survey_packing_type_s_value";
	static final String SURVEY_PACKING_TYPE_KEY = "survey_packing_type_key";

	static final String SURVEY_IS_SEA_LCL = "is_sea_lcl";

	static final String SURVEY_GROSS_PERCENT = "gross_percent";

	/**
	 * enquiry_id, survey_date, survey_scheduled_date and survey_scheduled_time are NOT NULL, so an
	 * insert without any of them fails. cust_id may stay null. Both foreign keys are checked only
	 * while foreign key enforcement is turned on for the connection.
	 */
	private static final String SURVEY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS survey"
			+ "("
			+ SURVEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SURVEY_REMOTE_ID
			+ " INTEGER, "
			+ SURVEY_IMPORT_ID
			+ " INTEGER, "
			+ SURVEY_CUST_ID
			+ " INTEGER, "
			+ SURVEY_ENQUIRY_ID
			+ " INTEGER NOT NULL, "
			+ SURVEY_DATE
			+ " TEXT NOT NULL, "
			+ SURVEY_SCHEDULED_DATE
			+ " TEXT NOT NULL, "
			+ SURVEY_SCHEDULED_TIME
			+ " TEXT NOT NULL, "
			+ SURVEY_END_TIME
			+ " TEXT , "
			+ SURVEY_CUST_REMARKS
			+ " TEXT, "
			+ SURVEY_SURVEYOR_FEEDBACK
			+ " TEXT, "
			+ SURVEY_STATUS
			+ " INTEGER, "
			+ SURVEY_INC_PET_FLAG
			+ " INTEGER, "
			+ SURVEY_INC_VEHICLE_FLAG
			+ " INTEGER, "
			+ SURVEY_SIGN_LOC
			+ " TEXT, "
			+ SURVEY_UNIQUE_ID
			+ " TEXT, "
			+ SURVEY_IS_SELECTED
			+ " INTEGER, "
			+ SURVEY_ROAD_ALLOWANCE
			+ " REAL, "
			+ SURVEY_RAIL_ALLOWANCE
			+ " REAL, "
			+ SURVEY_AIR_ALLOWANCE
			+ " REAL, "
			+ SURVEY_SHIP_ALLOWANCE
			+ " REAL, "
			+ SURVEY_STORAGE_ALLOWANCE
			+ " REAL, "
			+ SURVEY_ROAD_ALLOWANCE_UNIT
			+ " TEXT, "
			+ SURVEY_RAIL_ALLOWANCE_UNIT
			+ " TEXT, "
			+ SURVEY_AIR_ALLOWANCE_UNIT
			+ " TEXT, "
			+ SURVEY_SHIP_ALLOWANCE_UNIT
			+ " TEXT, "
			+ SURVEY_STORAGE_ALLOWANCE_UNIT
			+ " TEXT, "
			+ SURVEY_IS_SEA_LCL
			+ " INTEGER, "
			+ SURVEY_GROSS_PERCENT
			+ " REAL, "
			+ "FOREIGN KEY ("
			+ SURVEY_CUST_ID
			+ ") REFERENCES "
			+ TABLE_CUSTOMER
			+ " ("
			+ BaseColumns._ID
			+ "), "
			+ "FOREIGN KEY ("
			+ SURVEY_ENQUIRY_ID
			+ ") REFERENCES "
			+ TABLE_ENQUIRY + " (" + BaseColumns._ID + ")" + ");";


    public static final String TABLE_CHECKLIST_MASTER = "checklist_master";
    public static final String SUMMERY_CHECKLIST_MASTER_ID = "question_id";
    public static final String SUMMERY_CHECKLIST_MASTER_QUESTION = "question";
    public static final String SUMMERY_CHECKLIST_MASTER_ADDRESS_TYPE = "address_type";

    /**
     * question_id is the AUTOINCREMENT key here, not _id. Both question and address_type must be
     * given on insert.
     */
    private static final String SUMMERY_CHECKLIST_MASTER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS summery_checklist_master"
            + "("
            + SUMMERY_CHECKLIST_MASTER_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SUMMERY_CHECKLIST_MASTER_QUESTION
            + " TEXT NOT NULL, "
            + SUMMERY_CHECKLIST_MASTER_ADDRESS_TYPE + " INTEGER NOT NULL);";

    // pallet type table
    static final String PALLET_TYPE_VALUE = "pallet_type_value";
    static final String TABLE_CARTON_SIZE = "carton_size";
    /**
     * In rating_type below, a second row with the same rating_type_name and rating_type_key
     * replaces the first one. The replacement gets a fresh rating_type_id. Rows where either
     * column is null never clash, because SQLite treats nulls as distinct in a UNIQUE constraint.
     */
    static final String TABLE_CRATE_TYPE = "crate_type";
    // rating type
    private static final String RATING_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS rating_type"
            + "(rating_type_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "rating_type_name TEXT , "
            + "rating_type_key INTEGER, "
            + "descripton TEXT , "
            + "UNIQUE  ( rating_type_name , rating_type_key )  ON CONFLICT REPLACE);";

    public static final String TABLE_CUSTOMER_INFO_REPORT = "customer_info_report";

    /**
     * job_ID is the only link to the job. All contact and alternate-contact fields are nullable,
     * so a row can be saved before they are filled.
     */
    public static final String TABLE_CUSTOMER_INFO_REPORT_CREATE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_CUSTOMER_INFO_REPORT + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "job_ID INTEGER, " +
            "salutation INTEGER, " +
            "name TEXT, " +
            "mobile TEXT, " +
            "email TEXT, " +
            "address TEXT, " +
            "delivery_address TEXT, " +
            "departure_date TEXT, " +
            "arrival_date TEXT, " +
            "is_alt_contact INTEGER, " +
            "alt_salutation INTEGER, " +
            "alt_name TEXT, " +
            "alt_mobile TEXT, " +
            "alt_email TEXT, " +
            "is_dest_alt_contact INTEGER, " +
            "dest_alt_salutation INTEGER, " +
            "dest_alt_name TEXT, " +
            "dest_alt_mobile TEXT, " +
            "dest_alt_email TEXT, " +
            "dest_alt_address TEXT, " +
            "image_path TEXT, " +
            "signature TEXT, " +
            "FOREIGN KEY (job_ID) REFERENCES " +
            TABLE_JOB + "(" + BaseColumns._ID + ")" + ");";

    public static final String TABLE_DAMAGE_REPORT = "damage_report";

    public static final String TABLE_DAMAGE_REPORT_CREATE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_DAMAGE_REPORT + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "packet_id INTEGER, " +
            "job_id INTEGER, " +
            "type INTEGER, " +
            "name TEXT, " +
            "code TEXT, " +
            "label TEXT, " +
            "description TEXT, " +
            "FOREIGN KEY (_id) REFERENCES " +
            "packet(packet_id)" + ");";

    // state table
    static final String TABLE_COUNTRY = "country";
    static final String STATE_COUNTRY_ID = "country_id";
    static final String STATE_NAME = "state_name";
    static final String STATE_ID = BaseColumns._ID;
    /**
     * Both state_name and country_id are required. country_id points at the country table's _id.
     */
    private static final String STATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS state"
            + "("
            + STATE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + STATE_NAME
            + " TEXT NOT NULL, "
            + STATE_COUNTRY_ID
            + " INTEGER NOT NULL, "
            + "FOREIGN KEY ("
            + STATE_COUNTRY_ID
            + ") REFERENCES "
            + TABLE_COUNTRY + " (" + BaseColumns._ID + ")" + ");";

    // Pets table
    static final String PET_ID = BaseColumns._ID;
    static final String PET_TYPE = "pet_type";
    static final String PET_SURVEY_ID = "survey_id";

    // service type table

    static final String SERVICE_TYPE_TABLE = "service_type";
    static final String SERVICE_TYPE_VALUE = "service_type_value";
    static final String SERVICE_TYPE_KEY = "service_key";
    static final String SERVICE_TYPE_ID = "service_type_id";
    /**
     * service_key is required and service_type_value may be null. Nothing stops two rows from
     * sharing a key.
     */
    private static final String SERVICE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + SERVICE_TYPE_TABLE
            + "("
            + SERVICE_TYPE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SERVICE_TYPE_KEY
            + " INTEGER NOT NULL, " + SERVICE_TYPE_VALUE + " TEXT  );";

    static final String PET_BREED = "pet_breed";
    static final String PET_WEIGHT = "pet_weight";
    static final String PET_VOLUME = "pet_volume";
    static final String PET_DENSITY = "pet_density";
    static final String PET_VOLUME_UNIT = "pet_vol_unit";
    static final String PET_WEIGHT_UNIT = "pet_wt_unit";
    static final String PET_IS_KEN = "pet_is_ken";
    static final String PET_KEN_A = "ken_A";
    static final String PET_KEN_B = "ken_B";
    static final String PET_KEN_C = "ken_C";
    static final String PET_KEN_D = "ken_D";
    static final String PET_TRANSPORT_MODE = "transport_mode";
    static final String PET_REMARKS = "pet_remarks";
    static final String PET_KEN_LENGTH = "ken_length";
    static final String PET_KEN_BREADTH = "ken_breadth";
    static final String PET_KEN_HEIGHT = "ken_height";
    static final String PET_IS_IN = "pet_is_in";
    static final String PET_DECLARED = "pet_declared";
    static final String PET_PER = "pet_per";
    static final String PET_AMOUNT = "pet_amount";
    static final String PET_KEN_LBH_UNIT = "pet_ken_lbh_unit";
    /**
     * The stored column is pet_ken_ancd_unit. Queries must go through this constant, because a
     * literal built from the constant's name will not match.
     */
    static final String PET_KEN_ABCD_UNIT = "pet_ken_ancd_unit";

    /**
     * survey_id, pet_type, pet_is_ken, transport_mode and pet_is_in are NOT NULL, and an insert
     * missing any of them is rejected. The survey_id foreign key refers to the job table.
     */
    private static final String PET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS pet"
            + "(" + PET_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PET_SURVEY_ID + " INTEGER NOT NULL, " + PET_TYPE
            + " TEXT NOT NULL, " + PET_BREED + " TEXT, " + PET_VOLUME
            + " REAL, " + PET_WEIGHT + " REAL, " + PET_VOLUME_UNIT
            + " INTEGER, " + PET_WEIGHT_UNIT + " INTEGER, " + PET_IS_KEN
            + " INTEGER NOT NULL, " + PET_KEN_A + " REAL, " + PET_KEN_B
            + " REAL, " + PET_KEN_C + " REAL, " + PET_KEN_D + " REAL, "
            + PET_TRANSPORT_MODE + " INTEGER NOT NULL, " + PET_REMARKS
            + " TEXT, " + PET_DENSITY + " REAL, " + PET_KEN_LENGTH + " REAL , "
            + PET_KEN_BREADTH + " REAL , " + PET_KEN_HEIGHT + " REAL , "
            + PET_IS_IN + " INTEGER NOT NULL, " + PET_DECLARED + " REAL , "
            + PET_PER + " REAL , " + PET_AMOUNT + " REAL , "
            + PET_KEN_LBH_UNIT + " INTEGER , " + PET_KEN_ABCD_UNIT
            + " INTEGER , " + "FOREIGN KEY (" + PET_SURVEY_ID + ") REFERENCES "
            + TABLE_JOB + " (" + BaseColumns._ID + ")" + ");";

    // pets type table
    static final String PETS_TYPE_TABLE = "pets_type";
    static final String PETS_TYPE_KEY = "pets_type_key";
    static final String PETS_TYPE_REMOTE_KEY = "pets_type_remote_key";
    static final String PETS_TYPE = "pets_type_value";
    /**
     * pets_type_key is the local AUTOINCREMENT key. pets_type_remote_key holds a separate value
     * and may be null.
     */
    private static final String PETS_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + PETS_TYPE_TABLE + "(" + PETS_TYPE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PETS_TYPE_REMOTE_KEY + " INTEGER , " + PETS_TYPE + " TEXT NOT NULL );";

    static final String TABLE_DOCUMENT = "document";

    // Photo table
    static final String PHOTO_ID = BaseColumns._ID;
    static final String PHOTO_ITEM_ID = "photo_item_id";
    static final String PHOTO_TYPE = "photo_type";
    static final String PHOTO_SELECTED = "photo_selected";
    static final String PHOTO_ABS_NAME = "photo_abs_name";
    static final String PHOTO_THUMBNAIL = "photo_thumbnail";
    static final String PHOTO_SUB_TYPE = "photo_sub_type";
    /**
     * photo_abs_name and photo_thumbnail are both required, so a thumbnail path must exist before
     * the row is written. photo_item_id refers to item._id.
     */
    private static final String PHOTO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS photo"
            + "("
            + PHOTO_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PHOTO_ABS_NAME
            + " TEXT NOT NULL, "
            + PHOTO_THUMBNAIL
            + " TEXT NOT NULL, "
            + PHOTO_ITEM_ID
            + " INTEGER NOT NULL, "
            + PHOTO_SELECTED
            + " INTEGER, "
            + PHOTO_TYPE
            + " INTEGER, "
            + PHOTO_SUB_TYPE
            + " INTEGER, "
            + "FOREIGN KEY ("
            + PHOTO_ITEM_ID
            + ") REFERENCES "
            + TABLE_ITEM
            + " (" + BaseColumns._ID + ")" + ");";

    // city table
    static final String TABLE_CITY = "city";

    // default city table
    static final String TABLE_DEFAULT_CITY = "default_city";

    // Storage Volume Mapping table
    public static final String STORAGE_VOLUME_ID = "id";
    /**
     * The remote id is stored in a column named application_id, not remote_id as in other tables.
     */
    public static final String STORAGE_VOLUME_REMOTE_ID = "application_id";
    public static final String STORAGE_VOLUME_JOB_ID = "job_id";
    public static final String STORAGE_VOLUME_WAREHOUSE_ID = "warehouse_id";
    public static final String STORAGE_VOLUME_PARTITION_ID = "partition_id";
    public static final String STORAGE_VOLUME_GOODS_REC_RET_ID = "goode_rec_ret_id";
    public static final String STORAGE_VOLUME_STORAGE_TYPE = "storage_type";
    /**
     * The stored names have_sigh, goode_rec_ret_id and the table name storage_voume_mapping are
     * what existing databases contain. Every query must use these exact strings.
     */
    public static final String STORAGE_VOLUME_SIGN = "have_sigh";
    public static final String STORAGE_VOLUME_IN_CFT = "cft_volume";

    /**
     * The key column is id rather than _id. A cursor from this table needs an _id alias before it
     * can feed a CursorAdapter.
     */
    private static final String STORAGE_VOLUME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS storage_voume_mapping"
            + "("
            + STORAGE_VOLUME_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + STORAGE_VOLUME_JOB_ID
            + " INTEGER, "
            + STORAGE_VOLUME_WAREHOUSE_ID
            + " INTEGER, "
            + STORAGE_VOLUME_PARTITION_ID
            + " INTEGER, "
            + STORAGE_VOLUME_GOODS_REC_RET_ID
            + " INTEGER, "
            + STORAGE_VOLUME_STORAGE_TYPE
            + " INTEGER, "
            + STORAGE_VOLUME_SIGN
            + " INTEGER, "
            + STORAGE_VOLUME_IN_CFT
            + " REAL,"
            + STORAGE_VOLUME_REMOTE_ID + " INTEGER  " + ");";

    // Storage Allocation table
    public static final String STORAGE_ALLOCATION_ID = "id";
    public static final String STORAGE_ALLOCATION_REMOTE_ID = "application_id";
    public static final String STORAGE_ALLOCATION_JOB_ID = "job_id";
    public static final String STORAGE_ALLOCATION_WAREHOUSE_ID = "warehouse_id";
    public static final String STORAGE_ALLOCATION_BAY_ID = "bay_id";
    public static final String STORAGE_ALLOCATION_STORAGE_VOL = "volume";

    /**
     * This table also uses id as its key and application_id for the remote id. volume is REAL, so
     * fractional volumes are kept as they are.
     */
    private static final String STORAGE_ALLOCATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS storage_allocation"
            + "("
            + STORAGE_ALLOCATION_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + STORAGE_ALLOCATION_JOB_ID
            + " INTEGER, "
            + STORAGE_ALLOCATION_WAREHOUSE_ID
            + " INTEGER, "
            + STORAGE_ALLOCATION_BAY_ID
            + " INTEGER, "
            + STORAGE_ALLOCATION_STORAGE_VOL
            + " REAL,"
            + STORAGE_ALLOCATION_REMOTE_ID + " INTEGER  " + ");";

    /**
     * The key is id rather than _id, as in the storage tables.
     */
    public static final String SUMMARY_CHECKLIST_ID = "id";
    public static final String SUMMARY_CHECKLIST_JOB_ID = "job_id";
    public static final String SUMMARY_CHECKLIST_DELIVERY_ID = "delivery_id";
    public static final String SUMMARY_CHECKLIST_QUESTION = "question";
    /**
     * Comments are stored in the address_type column.
     */
    public static final String SUMMARY_CHECKLIST_COMMENT = "address_type";
    public static final String SUMMARY_CHECKLIST_ANSWER = "answer";
    public static final String SUMMARY_CHECKLIST_IS_YES = "is_allow";

    /**
     * No column here is NOT NULL, so a row can be saved with only a job_id or only a delivery_id.
     */
    private static final String SUMMARY_CHECKLIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS summary_checklist"
            + "("
            + SUMMARY_CHECKLIST_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SUMMARY_CHECKLIST_JOB_ID
            + " INTEGER, "
            + SUMMARY_CHECKLIST_DELIVERY_ID
            + " INTEGER, "
            + SUMMARY_CHECKLIST_QUESTION
            + " TEXT, "
            + SUMMARY_CHECKLIST_COMMENT
            + " TEXT, "
            + SUMMARY_CHECKLIST_ANSWER
            + " TEXT,"
            + SUMMARY_CHECKLIST_IS_YES
            + " INTEGER "
            + ");";

    // Room type table
    static final String ROOM_TYPE_TABLE = "room_type_new";
    static final String ROOM_TYPE = "room_type";
    static final String ROOM_TYPE_ID = "room_type_id";
    static final String ROOM_GOODS_TYPE = "goods_type";

    /**
     * Column order does not matter here: room_type_id is still the AUTOINCREMENT key even though
     * it is listed second. goods_type is required and refers to goods_type.goods_type_key.
     */
    private static final String ROOM_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + ROOM_TYPE_TABLE
            + "("
            + ROOM_TYPE
            + " TEXT , "
            + ROOM_TYPE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ROOM_GOODS_TYPE
            + " INTEGER NOT NULL, "
            + "FOREIGN KEY ("
            + ROOM_GOODS_TYPE
            + ") REFERENCES "
            + "goods_type"
            + " (goods_type_key)" + ");";

    // product type table
    static final String PRODUCT_TYPE_TABLE = "product_type";
    static final String PRODUCT_ID = "product_id";
    static final String PRODUCT_NAME = "product_name";
    static final String P_SERVICE_TYPE = "p_service_type";
    /**
     * Without AUTOINCREMENT, product_id is an alias for rowid. The caller can supply the id, and
     * if it is left out SQLite picks one above the current maximum, which may reuse an id freed by
     * deleting the top row. p_service_type is REAL and required.
     */
    private static final String PRODUCT_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + PRODUCT_TYPE_TABLE + "(" + PRODUCT_ID + " INTEGER PRIMARY KEY, "
            + PRODUCT_NAME + " TEXT NOT NULL, " + P_SERVICE_TYPE + " REAL NOT NULL  );";

    // resource mapping table
    static final String RESOURCE_MAPPING_TABLE = "resource_mapping";
    /**
     * Unlike the lookup tables, this mapping table uses _id. Every resource column is nullable, so
     * a row may carry only some of them.
     */
    static final String RESOURCE_MAPPING_ID = BaseColumns._ID;
    static final String RESOURCE_MAPPING_JOB_ID = "resource_job_id";
    static final String RESOURCE_MAPPING_TASK_ID = "resource_task_id";
    static final String RESOURCE_MAPPING_MANPOWER_ID = "resource_manpower_id";
    static final String RESOURCE_MAPPING_VEHICLE_ID = "resource_vehicle_id";
    static final String RESOURCE_MAPPING_EQUIPMENT_ID = "resource_equipment_id";
    private static final String RESOURCE_MAPPING_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + RESOURCE_MAPPING_TABLE
            + "("
            + RESOURCE_MAPPING_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RESOURCE_MAPPING_JOB_ID
            + " INTEGER, "
            + RESOURCE_MAPPING_TASK_ID
            + " INTEGER, "
            + RESOURCE_MAPPING_MANPOWER_ID
            + " INTEGER, "
            + RESOURCE_MAPPING_VEHICLE_ID
            + " INTEGER, "
            + RESOURCE_MAPPING_EQUIPMENT_ID
            + " INTEGER);";

    // resource type table
    static final String RESOURCE_TYPE_ID = "resource_type_id";
    static final String RESOURCE_TYPE_KEY = "resource_type_key";
    static final String RESOURCE_TYPE_VALUE = "resource_type_value";
    private static final String RESOURCE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS resource_type"
            + "("
            + RESOURCE_TYPE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RESOURCE_TYPE_KEY
            + " TEXT, "
            + RESOURCE_TYPE_VALUE
            + " TEXT );";

    // salutation type table
    static final String SALUTATION_TYPE_TABLE = "salutation_type";
    static final String SALUTATION_TYPE_ID = "salutation_type_id";
    static final String SALUTATION_TYPE_KEY = "salutation_type_key";
    static final String SALUTATION_TYPE_VALUE = "salutation_type_value";
    private static final String SALUTATION_LIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + SALUTATION_TYPE_TABLE
            + "("
            + SALUTATION_TYPE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SALUTATION_TYPE_KEY
            + " INTEGER , "
            + SALUTATION_TYPE_VALUE
            + " TEXT );";

    // shipment type table
    public static final String SHIPMENT_TYPE_ID = BaseColumns._ID;
    public static final String SHIPMENT_TYPE_REMOTE_ID = "remote_id";
    public static final String SHIPMENT_TYPE_NAME = "name";
    public static final String SHIPMENT_TYPE_TRANSPORT = "transport_type";
    /**
     * transport_type is required, while remote_id and name may be null.
     */
    private static final String SHIPEMENT_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS shipment_type"
            + "("
            + SHIPMENT_TYPE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SHIPMENT_TYPE_REMOTE_ID
            + " INTEGER, "
            + SHIPMENT_TYPE_NAME
            + " TEXT, "
            + SHIPMENT_TYPE_TRANSPORT
            + " INTEGER NOT NULL );";

    // Sign location table

    public static final String SIGN_LOCATION_ID = "id";
    public static final String SIGN_LOCATION_JOB_ID = "job_id";
    public static final String SIGN_LOCATION_LAT = "latitude";
    /**
     * latitude and longitude have INTEGER affinity. SQLite keeps a value with a fractional part as
     * REAL rather than truncating it, so for example 12.97 is stored as 12.97.
     */
    public static final String SIGN_LOCATION_LOG = "longitude";
    public static final String SIGN_LOCATION_SUMMERY_TYPE = "summery_type";
    public static final String SIGN_LOCATION_ADDRESS = "address";
    public static final String SIGN_LOCATION_DATETIME = "date";
    public static final String SIGN_LOCATION_SIGNTYPE = "sign_type";

    /**
     * The key is id. Dates are TEXT, and summery_type is free text.
     */
    private static final String SIGN_LOCATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS sign_location"
            + "("
            + SIGN_LOCATION_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SIGN_LOCATION_JOB_ID
            + " INTEGER, "
            + SIGN_LOCATION_LAT
            + " INTEGER, "
            + SIGN_LOCATION_LOG
            + " INTEGER, "
            + SIGN_LOCATION_SUMMERY_TYPE
            + " TEXT,"
            + SIGN_LOCATION_ADDRESS
            + " TEXT,"
            + SIGN_LOCATION_DATETIME
            + " TEXT,"
            + SIGN_LOCATION_SIGNTYPE
            + " INTEGER " + ");";

    // Job Assign History Table

    public static final String TABLE_JOB_ASSIGNEE = "job_assignee";

    // constants for Job Resource Tracking

    public static final String TABLE_JOB_ASSIGN_TRACKING = "job_assign_tracking";

    // Job Address start
    static final String TABLE_ADDRESS = "address";
    /**
     * TABLE_JOB_ADDRESS and TABLE_ADDRESS name the same table, address, so code using either
     * constant reads and writes the same rows.
     */
    static final String TABLE_JOB_ADDRESS = "address";

}
