package com.beldator.sa.execution.db;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema for the job database as SQL strings and column-name constants. Every CREATE uses IF NOT
 * EXISTS, so running it against an existing database leaves existing tables unchanged. A column
 * added to a string here will not appear in a table that already exists.
 */
public class JobDbHelper extends SQLiteOpenHelper {

    // enquiry table
    private static final String ENQUIRY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Enquiry(_id INTEGER PRIMARY KEY AUTOINCREMENT, service_type INTEGER NOT NULL, product_type TEXT, storage_product_type TEXT, goods_type TEXT NOT NULL, move_date TEXT, packing_date TEXT, loading_date TEXT, arrival_date TEXT, storage_sart_date TEXT, storage_frequency TEXT, storage_duration INTEGER, storage_mode TEXT, origin_address_id INTEGER NOT NULL, dest_address_id INTEGER, packing_date_to TEXT, est_delivery_date TEXT, FOREIGN KEY (origin_address_id) REFERENCES address (_id), FOREIGN KEY (dest_address_id) REFERENCES address(_id));";

    /**
     * The key column is "id", not "_id". These constants are public, unlike most here, so they can
     * be used outside this package.
     */
    public static final String JOB_ASSIGNEE_ID = "id";
    /**
     * Camel-case column with no foreign key, so nothing in the schema ties it to an existing job.
     */
    public static final String JOB_ASSIGNEE_JOB_ID = "jobId";
    public static final String JOB_ASSIGNEE_EMPLOYEE_NAME = "assignee_employee_name";
    public static final String JOB_ASSIGNEE_MOBILE = "assignee_mobile";
    public static final String JOB_ASSIGNEE_EMAIL = "assignee_email";
    /**
     * Same IF NOT EXISTS rule: new columns here do not reach a table that already exists.
     */
    private static final String JOB_ASSIGNEE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS job_assignee(" + JOB_ASSIGNEE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_ASSIGNEE_JOB_ID + " INTEGER, "
            + JOB_ASSIGNEE_EMPLOYEE_NAME + " TEXT, "
            + JOB_ASSIGNEE_MOBILE + " TEXT, "
            + JOB_ASSIGNEE_EMAIL + " TEXT"
            + " );";

    static final String JOB_CUSTOMER_ID = "_id";
    static final String JOB_CUSTOMER_CONTACT_PERSON = "contact_person";
    static final String JOB_CUSTOMER_MOBILE_NUMBER = "cust_mobile";
    static final String JOB_CUSTOMER_EMAIL = "cust_email";
    static final String JOB_CUSTOMER_ADDRESS_ID = "address_id";
    static final String JOB_CUSTOMER_ACCOUNT_TYPE = "account_type";
    static final String JOB_CUSTOMER_COMPANY = "cust_company";
    static final String JOB_CUSTOMER_LAST_NAME = "cust_last_name";
    static final String JOB_CUSTOMER_MIDDLE_NAME = "cust_middle_name";
    static final String JOB_CUSTOMER_COUNTRY_CODE = "cust_country_code";
    static final String JOB_CUSTOMER_COUNTRY_CODE_NAME = "cust_country_code_name";
    /**
     * job_id is the primary key, so each job has at most one mapping row, and a second insert for
     * the same job_id conflicts. SQLite enforces the job(_id) reference only on a connection with
     * foreign keys switched on, which is off by default.
     */
    private static final String JOB_CUSTOMER_MAPPING_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS job_customer_mapping(job_id INTEGER PRIMARY KEY, cust_id INTEGER, corp_id INTEGER, agent_id INTEGER, FOREIGN KEY (job_id) REFERENCES job(_id));";

    static final String JOB_ADDRESS_ID = "_id";
    static final String JOB_ADDRESS_TYPE = "address_type";
    static final String JOB_ADDRESS_LOCATION = "location";
    static final String JOB_ADDRESS_FLOOR = "floor";
    static final String JOB_ADDRESS = "address";
    static final String JOB_ADDRESS_ZIP = "zip";
    static final String JOB_ADDRESS_CITY = "city";
    static final String JOB_ADDRESS_STATE = "state";
    static final String JOB_ADDRESS_POE = "poe";
    static final String JOB_ADDRESS_COUNTRY = "country";
    /**
     * This literal spells the column names out instead of using the JOB_ADDRESS_* constants.
     * Renaming a constant does not rename the column, so keep the two in step. latitude and
     * longitude have no constants.
     */
    private static final String JOB_ADDRESS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS address(_id INTEGER PRIMARY KEY AUTOINCREMENT, address_type INTEGER, location TEXT, floor INTEGER, address TEXT, city TEXT, zip TEXT, poe TEXT, country TEXT, latitude REAL, longitude REAL, state TEXT);";

    static final String JOB_ADDITIONAL_SERVICES_CUST_SIGN = "additional_services_cust_sign";
    static final String JOB_ADDITIONAL_SERVICES_SUP_SIGN = "additional_services_sup_sign";

    //volume calculator
    static final String ITEM_ID = "_id";
    static final String ITEM_SURVEY_ID = "survey_id";
    static final String ITEM_NAME = "name";
    static final String ITEM_QUANTITY = "quantity";
    static final String ITEM_VOLUME = "volume";
    static final String ITEM_WEIGHT = "weight";
    static final String ITEM_LENGTH = "length";
    static final String ITEM_BREADTH = "breadth";
    static final String ITEM_HEIGHT = "height";
    static final String ITEM_VOLUME_UNIT = "vol_unit";
    static final String ITEM_WEIGHT_UNIT = "wt_unit";
    static final String ITEM_PACKING_TYPE = "packing_type";
    static final String ITEM_ROOM_TYPE = "room_type";
    static final String ITEM_TRANSPORT_MODE = "transport_mode";
    static final String ITEM_REMARKS = "remarks";
    static final String ITEM_DENSITY = "density";
    static final String ITEM_DISMANTLE = "dismantle";
    static final String ITEM_IS_NOT_MOVING = "is_not_moving";
    static final String ITEM_LBH_UNIT = "lbh_unit";
    /**
     * Inserts must supply name, quantity, volume, weight and transport_mode, or the NOT NULL
     * constraint rejects the row. lbh_unit gives the unit for length, breadth and height.
     * dismantle and is_not_moving are INTEGER because SQLite has no boolean type.
     */
    private static final String ITEM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS item(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ITEM_SURVEY_ID + " INTEGER, "
            + ITEM_NAME + " TEXT NOT NULL, "
            + ITEM_QUANTITY + " INTEGER NOT NULL, "
            + ITEM_VOLUME + " REAL NOT NULL, "
            + ITEM_LENGTH + " REAL, "
            + ITEM_BREADTH + " REAL, "
            + ITEM_HEIGHT + " REAL, "
            + ITEM_WEIGHT + " REAL NOT NULL, "
            + ITEM_VOLUME_UNIT + " INTEGER, "
            + ITEM_WEIGHT_UNIT + " INTEGER, "
            + ITEM_PACKING_TYPE + " TEXT, "
            + ITEM_ROOM_TYPE + " TEXT, "
            + ITEM_TRANSPORT_MODE + " INTEGER NOT NULL, "
            + ITEM_REMARKS + " TEXT, "
            + ITEM_DENSITY + " REAL, "
            + ITEM_DISMANTLE + " INTEGER, "
            + ITEM_IS_NOT_MOVING + " INTEGER, "
            + ITEM_LBH_UNIT + " INTEGER "
            + ")";


    /**
     * Equipment columns carry an equipment_ prefix, and the key is equipment_id rather than _id.
     * task and job ids are NOT NULL and reference task(_id) and job(_id).
     */
    static final String EQUIPMENT_ID = "equipment_id";
    static final String EQUIPMENT_JOB_ID = "equipment_job_id";
    static final String EQUIPMENT_TASK_ID = "equipment_task_id";
    static final String EQUIPMENT_REMOTE_ID = "equipment_remote_id";
    static final String EQUIPMENT_NAME = "equipment_name";
    static final String EQUIPMENT_MODEL = "equipment_model";
    static final String EQUIPMENT_COST = "equipment_cost";
    static final String EQUIPMENT_DATE = "equipment_date";
    static final String EQUIPMENT_DESCRIPTION = "equipment_desc";
    static final String ITEM_CLASS_TYPE_TABLE = "items_class_type";
    /**
     * Two constants are declared on this line, the key and the value column.
     */
    static final String ITEM_CLASS_TYPE_KEY = "items_class_type_key", ITEM_CLASS_TYPE_VALUE = "items_class_type_value";
    static final String ITEM_CLASS_TYPE_ID = "items_class_type_id";
    /**
     * No primary key or unique constraint, so inserting the same key twice keeps both rows.
     * Readers get duplicates unless the table is cleared before a reload.
     */
    private static final String ITEM_CLASS_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS items_class_type(" +
            ITEM_CLASS_TYPE_KEY + " INTEGER , " +
            ITEM_CLASS_TYPE_VALUE + " TEXT  " +
            ");";
    static final String EQUIPMENT_ISCONTRACT = "equipment_is_contract";

    // creates equipment table
    private static final String EQUIPMENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS equipment(" +
            EQUIPMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            EQUIPMENT_TASK_ID + " INTEGER NOT NULL, " +
            EQUIPMENT_JOB_ID + " INTEGER NOT NULL, " +
            EQUIPMENT_REMOTE_ID + " INTEGER , " +
            EQUIPMENT_NAME + " TEXT," +
            EQUIPMENT_MODEL + " TEXT," +
            EQUIPMENT_COST + " REAL," +
            EQUIPMENT_DATE + " TEXT," +
            EQUIPMENT_DESCRIPTION + " TEXT, " +
            EQUIPMENT_ISCONTRACT + " INTEGER , " +
            "FOREIGN KEY (" + EQUIPMENT_TASK_ID + ") REFERENCES task (_id)," +
            "FOREIGN KEY (" + EQUIPMENT_JOB_ID + ") REFERENCES job (_id)" +
            ");";

    // exp db
    static final String EXPENSE_ID = "_id";
    static final String EXPENSE_EXECUTION_ID = "execution_id";
    static final String EXPENSE_SURVEY_ID = "survey_id";
    static final String EXPENSE_DATE = "date";
    static final String EXPENSE_DESCRIPTION = "description";
    static final String EXPENSE_AMOUNT = "amount";
    static final String EXPENSE_BILL_DOC_PATH = "doc_path";
    static final String EXPENSE_SIGNATURE_PATH = "signature_path";
    /**
     * execution_id and survey_id are both NOT NULL, and both reference job(_id). amount is REAL,
     * so it is held as a floating-point value.
     */
    private static final String EXPENSE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS expense(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            EXPENSE_EXECUTION_ID + " INTEGER NOT NULL, " +
            EXPENSE_SURVEY_ID + " INTEGER NOT NULL, " +
            EXPENSE_DATE + " TEXT," +
            EXPENSE_DESCRIPTION + " TEXT," +
            EXPENSE_AMOUNT + " REAL," +
            EXPENSE_BILL_DOC_PATH + " TEXT," +
            EXPENSE_SIGNATURE_PATH + " TEXT," +
            "FOREIGN KEY (" + EXPENSE_EXECUTION_ID + ") REFERENCES job (_id)," +
            "FOREIGN KEY (" + EXPENSE_SURVEY_ID + ") REFERENCES job (_id)" +
            ");";

    static final String JOB_ARTICLE_TYPE = "job_article_type";

    // insurance category type table
    private static final String INSURANCE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS insurance_category_type(insurance_type_id INTEGER PRIMARY KEY AUTOINCREMENT, insurance_type_key TEXT, insurance_type_value TEXT );";


    // feedback question table
    static final String FEEDBACK_QUESTION_QUE_ID = "question_id";
    static final String FEEDBACK_QUESTION_JOB_ID = "job_id";
    /**
     * Mixed case as written. SQLite matches column names case-insensitively, so "service_type"
     * refers to the same column.
     */
    static final String FEEDBACK_QUESTION_SERVICE_TYPE = "service_Type";
    static final String FEEDBACK_QUESTION_TEMPLATE_TYPE = "template_type";
    static final String FEEDBACK_QUESTION_REMARKS = "remarks";
    static final String FEEDBACK_QUESTION_RATING = "rating";
    static final String FEEDBACK_QUESTION_RATING_TYPE = "rating_type";
    static final String FEEDBACK_QUESTION_QUE = "question";
    /**
     * These names spell the insurance_category_type columns as they stand. That table's CREATE
     * literal does not use them, so a change must be made in both places.
     */
    static final String INSURENCE_TYPE_ID = "insurance_type_id";
    static final String INSURENCE_TYPE_KEY = "insurance_type_key";
    static final String INSURENCE_TYPE_VALUE = "insurance_type_value";
    /**
     * No primary key or uniqueness, so saving the same job and question again adds a row rather
     * than replacing one. Unlike most CREATE strings here, this one is package-visible, not
     * private.
     */
    static final String FEEDBACK_QUESTION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS feedback_question(" +
            FEEDBACK_QUESTION_JOB_ID + " INTEGER , " +
            FEEDBACK_QUESTION_QUE + " TEXT, " +
            FEEDBACK_QUESTION_QUE_ID + " INTEGER, " +
            FEEDBACK_QUESTION_SERVICE_TYPE + " INTEGER, " +
            FEEDBACK_QUESTION_TEMPLATE_TYPE + " TEXT, " +
            FEEDBACK_QUESTION_REMARKS + " TEXT, " +
            FEEDBACK_QUESTION_RATING + " INTEGER, " +
            FEEDBACK_QUESTION_RATING_TYPE + " TEXT" +
            ");";

    // job assign tracking columns
    public static final String JOB_ASSIGN_TRACKING_ID = "id";
    public static final String JOB_ASSIGN_TRACKING_JOB_ID = "job_id";
    public static final String JOB_ASSIGN_TRACKING_MOBILE = "mobile";
    public static final String JOB_ASSIGN_TRACKING_TYPE = "type";
    public static final String JOB_ASSIGN_TRACKING_MESSAGE = "message";
    public static final String JOB_ASSIGN_TRACKING_TIME = "time";
    public static final String JOB_ASSIGN_TRACKING_JOB_DETAIL = "job_detail";

    //insurance table
    static final String INSURANCE_FORM_ID = "insurance_form_id";
    static final String INSURANCE_FORM_PACKET_ID = "insurance_form_packet_id";
    static final String INSURANCE_FORM_IMPORT_PACKET_ID = "insurance_form_import_packet_id";
    static final String INSURANCE_FORM_JOB_ID = "insurance_form_job_id";
    static final String INSURANCE_FORM_SURVEY_ID = "insurance_form_survey_id";
    static final String INSURANCE_FORM_ITEM_TYPE = "insurance_form_item_type";
    static final String INSURANCE_FORM_TYPE = "insurance_form_type";
    static final String INSURANCE_FORM_NAME = "insurance_form_package_name";
    static final String INSURANCE_FORM_ITEMS = "insurance_form_items";
    static final String INSURANCE_FORM_ROOM = "insurance_form_room";
    static final String INSURANCE_FORM_NET_VOL = "insurance_form_net_vol";
    static final String INSURANCE_FORM_WT = "insurance_form_wt";
    /**
     * The constant name and the column name differ here and in the next line. Net volume unit maps
     * to "insurance_form_vol_unit", and weight unit maps to "insurance_form_net_wt_unit". Always
     * go through the constant, never the name guessed from it.
     */
    static final String INSURANCE_FORM_NET_VOL_UNIT = "insurance_form_vol_unit";
    static final String INSURANCE_FORM_WT_UNIT = "insurance_form_net_wt_unit";
    static final String INSURANCE_FORM_QTY = "insurance_form_qty";
    static final String INSURANCE_FORM_DESCRIPTION = "insurance_form_description";
    static final String INSURANCE_FORM_VALUE = "insurance_form_value";
    static final String INSURANCE_FORM_ITEM_DENSITY = "insurance_form_item_density";
    static final String INSURANCE_FORM_VEHICLE_MAKE = "insurance_form_vehicle_make";
    static final String INSURANCE_FORM_VEHICLE_MODEL = "insurance_form_vehicle_model";
    static final String INSURANCE_FORM_PET_BREED = "insurance_form_pet_breed";
    static final String INSURANCE_FORM_PET_IS_KENNEL = "insurance_form_pet_is_kennel";
    static final String INSURANCE_FORM_LENGTH = "insurance_form_length";
    static final String INSURANCE_FORM_BREADTH = "insurance_form_breadth";
    /**
     * Height is stored as "insurance_form_hgt".
     */
    static final String INSURANCE_FORM_HEIGHT = "insurance_form_hgt";
    /**
     * Kennel dimensions A to D share one unit column, insurance_form_pet_ABCD_unit. Units in this
     * table are TEXT, while the item table stores its units as INTEGER.
     */
    static final String INSURANCE_FORM_PET_KEN_A = "insurance_form_pet_ken_A";
    static final String INSURANCE_FORM_PET_KEN_B = "insurance_form_pet_ken_B";
    static final String INSURANCE_FORM_PET_KEN_C = "insurance_form_pet_ken_C";
    static final String INSURANCE_FORM_PET_KEN_D = "insurance_form_pet_ken_D";
    static final String INSURANCE_FORM_LBH_UNIT = "insurance_form_LBH_unit";
    static final String INSURANCE_FORM_PET_ABCD_UNIT = "insurance_form_pet_ABCD_unit";
    static final String INSURANCE_FORM_IS_INS = "insurance_form_is_ins";
    static final String INSURANCE_FORM_INS_DECLARED = "insurance_form_ins_declared";
    static final String INSURANCE_FORM_INS_PERCENT = "insurance_form_ins_percent";
    static final String INSURANCE_FORM_INS_AMOUNT = "insurance_form_ins_amount";
    /**
     * No column has a NOT NULL constraint, so any value read back may be null.
     * insurance_form_is_ins and insurance_form_pet_is_kennel are INTEGER flags.
     */
    private static final String INSURANCE_FORM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS insurance_form(" +
            INSURANCE_FORM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            INSURANCE_FORM_PACKET_ID + " INTEGER" + ", " +
            INSURANCE_FORM_IMPORT_PACKET_ID + " INTEGER" + ", " +
            INSURANCE_FORM_JOB_ID + " INTEGER, " +
            INSURANCE_FORM_SURVEY_ID + " INTEGER, " +
            INSURANCE_FORM_ITEM_TYPE + " INTEGER, " +
            INSURANCE_FORM_TYPE + " TEXT, " +
            INSURANCE_FORM_NAME + " TEXT, " +
            INSURANCE_FORM_ITEMS + " TEXT, " +
            INSURANCE_FORM_ROOM + " TEXT, " +
            INSURANCE_FORM_NET_VOL + " REAL, " +
            INSURANCE_FORM_WT + " REAL, " +
            INSURANCE_FORM_NET_VOL_UNIT + " TEXT, " +
            INSURANCE_FORM_WT_UNIT + " TEXT, " +
            INSURANCE_FORM_QTY + " INTEGER, " +
            INSURANCE_FORM_DESCRIPTION + " TEXT, " +
            INSURANCE_FORM_VALUE + " REAL, " +
            INSURANCE_FORM_ITEM_DENSITY + " REAL, " +
            INSURANCE_FORM_VEHICLE_MAKE + " TEXT, " +
            INSURANCE_FORM_VEHICLE_MODEL + " TEXT, " +
            INSURANCE_FORM_PET_BREED + " TEXT, " +
            INSURANCE_FORM_PET_IS_KENNEL + " INTEGER, " +
            INSURANCE_FORM_LENGTH + " REAL, " +
            INSURANCE_FORM_BREADTH + " REAL, " +
            INSURANCE_FORM_HEIGHT + " REAL, " +
            INSURANCE_FORM_PET_KEN_A + " REAL, " +
            INSURANCE_FORM_PET_KEN_B + " REAL, " +
            INSURANCE_FORM_PET_KEN_C + " REAL, " +
            INSURANCE_FORM_PET_KEN_D + " REAL, " +
            INSURANCE_FORM_LBH_UNIT + " TEXT, " +
            INSURANCE_FORM_PET_ABCD_UNIT + " TEXT, " +
            INSURANCE_FORM_IS_INS + " INTEGER, " +
            INSURANCE_FORM_INS_DECLARED + " REAL, " +
            INSURANCE_FORM_INS_PERCENT + " REAL, " +
            INSURANCE_FORM_INS_AMOUNT + " REAL" +
            ");";


    // goods type table
    static final String GOODS_TYPE_TABLE = "goods_type";
    static final String GOODS_TYPE_KEY = "goods_type_key", GOODS_TYPE_VALUE = "goods_type_value";
    static final String GOODS_TYPE_REMOTE_KEY = "goods_type_remote_key";

    /**
     * AUTOINCREMENT means a deleted goods_type_key is never handed out again. The remote key is
     * kept in its own column and is not the primary key. Inserts must supply a value.
     */
    private static final String GOODS_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS goods_type(" +
            GOODS_TYPE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            GOODS_TYPE_REMOTE_KEY + " INTEGER , " +
            GOODS_TYPE_VALUE + " TEXT NOT NULL " +
            ");";


    // goods receive/return table

    static final String GOODS_REC_RET_ID = "id";
    static final String GOODS_REC_RET_WAREHOUSE_ID = "warehouse_id";
    static final String GOODS_REC_RET_TYPE = "type";
    static final String GOODS_REC_RET_IMPORT_ID = "import_id";
    static final String GOODS_REC_RET_TRANSPORT_BAY_ID = "trans_bay_id";
    static final String GOODS_REC_RET_BAY_ID = "bay_id";
    static final String GOODS_REC_RET_JOB_ID = "job_id";
    static final String GOODS_REC_RET_IN_DATE = "in_date";
    static final String GOODS_REC_RET_OUT_DATE = "out_date";
    static final String GOODS_REC_RET_TIME = "time";
    static final String GOODS_REC_RET_BY = "rec_ret_by";
    static final String GOODS_REC_RET_REC_VOL = "rec_vol";
    static final String GOODS_REC_RET_REC_VOL_UNIT = "rec_vol_unit";
    static final String GOODS_REC_RET_PARTITION_TYPE = "partition_type";
    static final String GOODS_REC_RET_DESCRIPTION = "description";
    static final String GOODS_REC_RET_CUST_SIGN = "cust_sign";
    static final String GOODS_REC_RET_VEHICLE_DETAILS = "vehicle_details";
    static final String GOODS_REC_RET_STORAGE_TYPE = "storage_type";
    static final String GOODS_REC_RET_CREATE_DATE = "create_date";
    static final String GOODS_REC_RET_EXPIRY_DATE = "expiry_date";
    static final String GOODS_REC_RET_LONGITUDE = "longitude";
    static final String GOODS_REC_RET_LATITUDE = "latitude";
    static final String GOODS_REC_RET_RECEIVED_AREA = "received_area";
    static final String GOODS_REC_RET_RECV_AREA_UNIT = "recv_area_unit";
    /**
     * INTEGER flag, since SQLite has no boolean type.
     */
    static final String GOODS_REC_RET_IS_SYNCHED = "is_synched";
    /**
     * Stored in the column "application_id", not "remote_id". Queries must use this constant.
     */
    static final String GOODS_REC_RET_REMOTE_ID = "application_id";
    static final String GOODS_REC_RET_IS_SIGN = "is_sign";
    static final String GOODS_REC_RET_SUP_SIGN = "sup_sign";
    static final String GOODS_REC_RET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS goods_receive_return(id INTEGER PRIMARY KEY AUTOINCREMENT , warehouse_id REAL, bay_id REAL, job_id REAL, type INTEGER, import_id INTEGER, in_date TEXT, out_date TEXT, time TEXT, rec_ret_by TEXT, rec_vol REAL, rec_vol_unit INTEGER, partition_type INTEGER, description TEXT, cust_sign TEXT, vehicle_details TEXT, storage_type TEXT, create_date TEXT, expiry_date TEXT, longitude INTEGER, latitude INTEGER, trans_bay_id INTEGER, received_area INTEGER, recv_area_unit INTEGER, is_synched INTEGER, application_id INTEGER, is_sign INTEGER, sup_sign TEXT);";
    static final String GOODS_REC_RET_PACKET_MAPPING_ID = "id";
    static final String GOODS_REC_RET_PACKET_MAPPING_JOB_ID = "job_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_TYPE = "type";
    static final String GOODS_REC_RET_PACKET_MAPPING_GOODS_ID = "goods_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_PACKET_ID = "packet_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_BAY_ID = "bay_id";
    /**
     * Maps to the column "rack_id" despite the WH name.
     */
    static final String GOODS_REC_RET_PACKET_MAPPING_WH_ID = "rack_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_BIN_ID = "bin_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_RCVD_VOL = "rcvd_vol";
    static final String GOODS_REC_RET_PACKET_MAPPING_REMOTE_ID = "remote_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_EXPIRY_DATE = "expiry_date";
    /**
     * No foreign keys or unique constraints, so the same packet can be mapped more than once. The
     * job_id, goods_id and bay_id values are not checked against other tables.
     */
    static final String GOODS_REC_RET_PACKET_MAPPING_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS goods_rec_ret_packet_mapping(" +
            GOODS_REC_RET_PACKET_MAPPING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
            GOODS_REC_RET_PACKET_MAPPING_JOB_ID + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_TYPE + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_GOODS_ID + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_PACKET_ID + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_BAY_ID + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_WH_ID + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_BIN_ID + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_RCVD_VOL + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_REMOTE_ID + " INTEGER, " +
            GOODS_REC_RET_PACKET_MAPPING_EXPIRY_DATE + " TEXT" +
            ");";
}
