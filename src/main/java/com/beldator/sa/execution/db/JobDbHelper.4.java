package com.beldator.sa.execution.db;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Constants that name database tables and their columns, along with the
 * SQL statements that create those tables.
 */
public class JobDbHelper extends SQLiteOpenHelper {

    /**
     * CREATE TABLE IF NOT EXISTS does nothing when a packet table is already present, so adding a
     * column here alone never reaches an existing database; that table keeps its old shape. SQLite
     * checks the two FOREIGN KEY clauses only on connections where foreign key enforcement is
     * turned on. Without it, a packet can point at a task or job id that has no row. Only
     * is_locked and is_valuable declare DEFAULT 0. Every other flag column stays NULL when an
     * insert leaves it out, so a read must treat NULL and 0 alike or tell them apart on purpose.
     */
    private static final String PACKET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS packet" +
            "(packet_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "packet_job_id INTEGER , " +
            "packet_survey_id INTEGER , " +
            "packet_import_packet_id INTEGER , " +
            "packet_import_packet_ref_id INTEGER , " +
            "packet_task_id INTEGER , " +
            "packet_ref_id INTEGER , " +
            "packet_multi_packet_ref_id TEXT , " +
            "packet_loading_vehicle_id INTEGER , " +
            "packet_loading_import_vehicle_id INTEGER , " +
            "packet_packet_type INTEGER, " +
            "packet_type TEXT, " +
            "packet_package_name TEXT, " +
            "packet_scan_id TEXT, " +
            "packet_package_label TEXT, " +
            "packet_net_vol INTEGER, " +
            "packet_chargeable_wt INTEGER, " +
            "packet_chargeable_unit INTEGER, " +
            "packet_wt REAL, " +
            "packet_net_vol_unit INTEGER, " +
            "packet_net_wt_unit INTEGER, " +
            "packet_gross_vol REAL, " +
            "packet_gross_vol_unit INTEGER, " +
            "packet_packing_type TEXT, " +
            "packet_packed_by TEXT, " +
            "packet_is_multiple_flag INTEGER, " +
            "packet_qty INTEGER, " +
            "packet_description TEXT, " +
            "packet_item_density REAL, " +
            "packet_is_unpack INTEGER, " +
            "packet_is_load INTEGER, " +
            "packet_is_unload INTEGER, " +
            "packet_is_hide INTEGER, " +
            "packet_carton_size TEXT , " +
            "packet_multi_packet_mode TEXT , " +
            "packet_vehicle_make TEXT, " +
            "packet_vehicle_model TEXT, " +
            "packet_pet_type TEXT, " +
            "packet_pet_breed TEXT, " +
            "packet_pet_is_kennel INTEGER, " +
            "packet_length REAL, " +
            "packet_breadth REAL, " +
            "packet_hgt REAL, " +
            "packet_pet_ken_A REAL, " +
            "packet_pet_ken_B REAL, " +
            "packet_pet_ken_C REAL, " +
            "packet_pet_ken_D REAL, " +
            "packet_LBH_unit INTEGER, " +
            "packet_pet_ABCD_unit INTEGER, " +
            "packet_is_ins INTEGER, " +
            "packet_ins_declared REAL, " +
            "packet_ins_percent REAL, " +
            "packet_ins_amount REAL, " +
            "is_good_received INTEGER, " +
            "is_good_returned INTEGER, " +
            "label_no INTEGER, " +
            "packet_origin_condition_code TEXT, " +
            "packet_dest_condition_code TEXT, " +
            "packet_room_type TEXT, " +
            "packet_item_desc TEXT, " +
            "packet_is_direct INTEGER, " +
            "packet_delivery_note_id INTEGER, " +
            "packet_origin_seat_no TEXT, " +
            "packet_origin_floor_no TEXT, " +
            "packet_dest_seat_no TEXT, " +
            "packet_dest_floor_no TEXT, " +
            "packet_remote_status INTEGER, " +
            "packet_bay_id INTEGER, " +
            "packet_expiry_date TEXT, " +
            "packet_received_date TEXT, " +
            "packet_handyman TEXT, " +
            "packet_is_damage INTEGER, " +
            "packet_multi_address_id INTEGER, " +
            "packet_article_name TEXT, " +
            "is_from_mobile INTEGER, " +
            "is_from_app INTEGER, " +
            "mobile_referid INTEGER, " +
            "pkt_creatd_empid INTEGER, " +
            "pkt_indexId INTEGER, " +
            "pkt_unit_vol INTEGER, " +
            "pkt_is_no_vol INTEGER, " +
            "pkt_expected_out_date TEXT, " +
            "pkt_storage_status INTEGER, " +
            "pkt_is_synched INTEGER, " +
            "pkt_is_deleted INTEGER, " +
            "pkt_batch_no TEXT, " +
            "pkt_storage_operation_type INTEGER, " +
            "pkt_return_date TEXT, " +
            "pkt_short_name_packing_type TEXT, " +
            "pkt_ref_number TEXT, " +
            "is_locked INTEGER DEFAULT 0, " +
            "is_valuable INTEGER DEFAULT 0, " +
            "FOREIGN KEY (packet_task_id) REFERENCES task (_id), " +
            "FOREIGN KEY (packet_job_id) REFERENCES job (_id));";
    /**
     * manpower_task_id and manpower_job_id are NOT NULL, so an insert without either one fails
     * with a constraint error instead of storing a row. The description and contract columns are
     * spelled manpwer_desc and manpwer_is_contract, and every query must use that exact spelling.
     */
    private static final String MANPOWER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS manpower(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "manpower_task_id INTEGER NOT NULL, " +
            "manpower_job_id INTEGER NOT NULL, " +
            "manpower_remote_id INTEGER , " +
            "manpower_name TEXT," +
            "manpower_mobile TEXT," +
            "manpower_cost REAL," +
            "manpower_date TEXT," +
            "manpwer_desc TEXT, " +
            "manpwer_is_contract INTEGER , " +
            "FOREIGN KEY (manpower_task_id) REFERENCES task (_id)," +
            "FOREIGN KEY (manpower_job_id) REFERENCES job (_id));";
    /**
     * Only these two manpower columns have constants. Any query on the other manpower columns has
     * to spell the name out and keep it in step with MANPOWER_TABLE_CREATE.
     */
    static final String MANPOWER_REMOTE_ID = "manpower_remote_id";
    static final String MANPOWER_TASK_ID = "manpower_task_id";

    /**
     * These multi-address names are public, while the packet and manpower names are
     * package-private. That makes them the only ones here that code outside this package can refer
     * to.
     */
    public static final String MULTI_ADDRESS_ID = "m_address_id";
    public static final String MULTI_ADDRESS_NAME = "m_address_name";
    public static final String MULTI_ADDRESS_EMAIL = "m_address_email";
    public static final String MULTI_ADDRESS_PIN = "m_address_pin";
    public static final String MULTI_ADDRESS_ADDRESS = "m_address";
    public static final String MULTI_ADDRESS_PHONE = "m_address_phone";
    public static final String MULTI_ADDRESS_JOBID = "m_address_job_id";
    public static final String MULTI_ADDRESS_PACKETS = "m_address_packets";
    public static final String MULTI_DELIVERY_NOTE_ID = "m_delivery_note_id";

    /**
     * "_id" is the column name that Android's CursorAdapter needs to find in a cursor. The same
     * name is used by the manpower and master_item keys.
     */
    public static final String MASTER_VEHICLE_ACCESSORIES_ID = "_id";
    public static final String MASTER_VEHICLE_ACCESSORIES_NAME = "name";

    static final String PACKET_REF_ID = "packet_ref_id";
    static final String PACKET_IS_DELETED = "pkt_is_deleted";
    static final String PACKET_IS_SYNCHED = "pkt_is_synched";
    static final String PACKET_STORAGE_STATUS = "pkt_storage_status";
    static final String PACKET_EXPECTED_OUT_DATE = "pkt_expected_out_date";
    static final String PACKET_NO_VOLUME = "pkt_is_no_vol";
    static final String PACKET_UNIT_VOLUME = "pkt_unit_vol";
    static final String PACKET_ISDAMAGE = "packet_is_damage";
    static final String PACKET_MULTI_PACKET_MODE = "packet_multi_packet_mode";
    /**
     * This column and is_good_received, is_good_returned, is_valuable, is_locked, is_from_app,
     * is_from_mobile and mobile_referid have no packet_ prefix, yet they still belong to the
     * packet table.
     */
    static final String PACKET_LABEL_NO = "label_no";
    static final String PACKET_JOB_ID = "packet_job_id";
    static final String PACKET_SURVEY_ID = "packet_survey_id";
    /**
     * PACKET_TRACKING_PACKET_ID below has the same value. The two strings are the same but belong
     * to different tables, so they cannot be swapped in a query against a single table.
     */
    static final String PACKET_ID = "packet_id";
    static final String PACKET_NAME = "packet_package_name";
    static final String PACKET_SCAN_ID = "packet_scan_id";
    /**
     * The string "packet_type" is both this column in the packet table and the name of the
     * separate packet_type table below. This column is also not packet_packet_type, which
     * PACKET_PACKET_TYPE names.
     */
    static final String PACKET_TYPE = "packet_type";
    static final String PACKET_QTY = "packet_qty";
    static final String PACKET_PACKING_TYPE = "packet_packing_type";
    /**
     * Dates in the packet table are stored as TEXT, so comparing or sorting them uses string
     * order. That order gives the right result only if every stored date has the same layout.
     */
    static final String PACKET_EXPIRY_DATE = "packet_expiry_date";
    static final String PACKET_RECEIVED_DATE = "packet_received_date";
    static final String PACKET_HANDYMAN = "packet_handyman";
    /**
     * The constant names and the column strings differ in several places. This one maps to
     * packet_chargeable_unit, PACKET_WT_UNIT maps to packet_net_wt_unit, PACKET_HEIGHT to
     * packet_hgt and PACKET_ITEM_DETAILS to packet_item_desc. Only the string value has to match
     * the CREATE statement.
     */
    static final String PACKET_CHARGEABLE_WT_UNIT = "packet_chargeable_unit";
    static final String PACKET_CHARGEABLE_WT = "packet_chargeable_wt";
    static final String PACKET_NET_VOL = "packet_net_vol";
    static final String PACKET_GROSS_VOL = "packet_gross_vol";
    static final String PACKET_NET_VOL_UNIT = "packet_net_vol_unit";
    static final String PACKET_GROSS_VOL_UNIT = "packet_gross_vol_unit";
    static final String PACKET_WT = "packet_wt";
    static final String PACKET_WT_UNIT = "packet_net_wt_unit";
    static final String PACKET_DESCRIPTION = "packet_description";
    static final String PACKET_IS_GOOD_RECEIVED = "is_good_received";
    static final String PACKET_IS_MULTIPLE_FLAG = "packet_is_multiple_flag";
    static final String PACKET_IS_UNPACK = "packet_is_unpack";
    static final String PACKET_IS_UNLOAD = "packet_is_unload";
    static final String PACKET_IS_LOAD = "packet_is_load";
    static final String PACKET_LABEL = "packet_package_label";
    static final String PACKET_IS_GOOD_RETURNED = "is_good_returned";
    static final String PACKET_PET_TYPE = "packet_pet_type";
    static final String PACKET_PET_BREED = "packet_pet_breed";
    static final String PACKET_PET_IS_KENNEL = "packet_pet_is_kennel";
    static final String PACKET_PET_KEN_A = "packet_pet_ken_A";
    static final String PACKET_PET_KEN_B = "packet_pet_ken_B";
    static final String PACKET_PET_KEN_C = "packet_pet_ken_C";
    static final String PACKET_PET_KEN_D = "packet_pet_ken_D";
    static final String PACKET_LBH_UNIT = "packet_LBH_unit";
    static final String PACKET_PET_ABCD_UNIT = "packet_pet_ABCD_unit";
    static final String PACKET_LENGTH = "packet_length";
    static final String PACKET_BREADTH = "packet_breadth";
    static final String PACKET_HEIGHT = "packet_hgt";
    static final String PACKET_CARTON_SIZE = "packet_carton_size";
    static final String PACKET_IS_INS = "packet_is_ins";
    static final String PACKET_INS_DECLARED = "packet_ins_declared";
    static final String PACKET_INS_PERCENT = "packet_ins_percent";
    static final String PACKET_INS_AMOUNT = "packet_ins_amount";
    static final String PACKET_VEHICLE_MAKE = "packet_vehicle_make";
    static final String PACKET_VEHICLE_MODEL = "packet_vehicle_model";
    static final String PACKET_PACKED_BY = "packet_packed_by";
    static final String PACKET_IS_VALUABLE = "is_valuable";
    static final String PACKET_IS_LOCKED = "is_locked";
    static final String PACKET_TASK_ID = "packet_task_id";
    static final String PACKET_BAY_ID = "packet_bay_id";
    static final String PACKET_LOADING_VEHICLE_ID = "packet_loading_vehicle_id";
    static final String PACKET_LOADING_IMPORT_VEHICLE_ID = "packet_loading_import_vehicle_id";
    static final String PACKET_IMPORT_PACKET_ID = "packet_import_packet_id";
    static final String PACKET_IMPORT_PACKET_REF_ID = "packet_import_packet_ref_id";
    static final String PACKET_MUTI_PACKET_REF_ID = "packet_multi_packet_ref_id";
    static final String PACKET_ORIGIN_CONDITION_CODE = "packet_origin_condition_code";
    static final String PACKET_DEST_CONDITION_CODE = "packet_dest_condition_code";
    static final String PACKET_ROOM_TYPE = "packet_room_type";
    static final String PACKET_ITEM_DETAILS = "packet_item_desc";
    static final String PACKET_ITEM_DENSITY = "packet_item_density";
    static final String PACKET_IS_DIRECT = "packet_is_direct";
    static final String PACKET_REMOTE_STATUS = "packet_remote_status";
    static final String PACKET_DELIVERY_NOTE_ID = "packet_delivery_note_id";
    static final String PACKET_PACKET_TYPE = "packet_packet_type";
    static final String PACKET_ORIGIN_SEAT_NO = "packet_origin_seat_no";
    static final String PACKET_ORIGIN_FLOOR_NO = "packet_origin_floor_no";
    static final String PACKET_DEST_SEAT_NO = "packet_dest_seat_no";
    static final String PACKET_DEST_FLOOR_NO = "packet_dest_floor_no";
    static final String PACKET_IS_HIDE = "packet_is_hide";
    static final String PACKET_MULTI_ADDRESS_ID = "packet_multi_address_id";
    static final String PACKET_ARTICLE_NAME = "packet_article_name";
    static final String PACKET_IS_FROMAPP = "is_from_app";
    static final String PACKET_MOBILE_REFERID = "mobile_referid";
    static final String PACKET_IS_FROMMOBILE = "is_from_mobile";
    static final String PACKET_PKT_CREATD_EMPID = "pkt_creatd_empid";
    static final String PACKET_PKT_INDEX_ID = "pkt_indexId";
    static final String PACKET_BATCH_NO = "pkt_batch_no";
    static final String PACKET_STORAGE_OPERATION_TYPE = "pkt_storage_operation_type";
    static final String PACKET_RETURN_DATE = "pkt_return_date";
    static final String PACKET_SHORT_NAME_PACKING_TYPE = "pkt_short_name_packing_type";
    static final String PACKET_REF_NUMBER = "pkt_ref_number";

    /**
     * AUTOINCREMENT stops SQLite from reusing the id of a deleted row. Because of this, ids only
     * grow and a gap stays where a row was removed.
     */
    private static final String PACKET_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS packet_type" +
            "(packet_type_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "packet_type_key TEXT, " +
            "packet_type_value TEXT );";
    static final String PACKET_TYPE_ID = "packet_type_id";
    static final String PACKET_TYPE_KEY = "packet_type_key";
    static final String PACKET_TYPE_VALUE = "packet_type_value";

    /**
     * No primary key is declared, so rows are told apart only by SQLite's hidden rowid. Nothing
     * stops two rows from sharing the same packet_category_key.
     */
    private static final String PACKET_CATEGORY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS packet_category" +
            "(packet_category_key INTEGER, " +
            "packet_category_value TEXT );";
    static final String PACKET_CATEGORY_KEY = "packet_category_key";
    static final String PACKET_CATEGORY_VALUE = "packet_category_value";

    /**
     * packet_condition_value and packet_condition_code are NOT NULL. packet_dest_condition_code
     * and packet_origin_condition_code in the packet table are plain TEXT, with no declared link
     * to this table.
     */
    private static final String PACKET_CONDITION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS packet_condition_table" +
            "(packet_condition_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "packet_condition_key INTEGER , " +
            "packet_cond_is_active INTEGER , " +
            "packet_cond_symbol_type INTEGER , " +
            "packet_condition_value TEXT NOT NULL , " +
            "packet_condition_code TEXT NOT NULL, " +
            "packet_condition_is_damage INTEGER );";
    static final String PACKET_CONDITION_TABLE = "packet_condition_table";
    static final String PACKET_CONDITION_ID = "packet_condition_id";
    static final String PACKET_CONDITION_KEY = "packet_condition_key";
    static final String PACKET_CONDITION_IS_ACTIVE = "packet_cond_is_active";
    static final String PACKET_CONDITION_SYMBOL_TYPE = "packet_cond_symbol_type";
    static final String PACKET_CONDITION_VALUE = "packet_condition_value";
    static final String PACKET_CONDITION_CODE = "packet_condition_code";
    static final String PACKET_CONDITION_IS_DAMAGE = "packet_condition_is_damage";

    static final String PACKET_TRACKING_ID = "id";
    static final String PACKET_TRACKING_JOB_ID = "job_id";
    static final String PACKET_TRACKING_PACKET_ID = "packet_id";
    static final String PACKET_TRACKING_TASK_ID = "task_id";
    static final String PACKET_TRACKING_TASK_TYPE = "task_type";
    /**
     * The value is spelled vehilce_resource_id, and column lookups must use it unchanged.
     */
    static final String PACKET_TRACKING_VEHICLE_RESOURCE_ID = "vehilce_resource_id";


    /**
     * name, quantity, volume, weight and goods_type are NOT NULL, so each insert has to supply all
     * five. goods_type must match a goods_type_key whenever foreign keys are enforced.
     */
    private static final String MASTER_ITEM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS master_item" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT NOT NULL, " +
            "quantity INTEGER NOT NULL, " +
            "volume REAL NOT NULL, " +
            "weight REAL NOT NULL, " +
            "volume_unit INTEGER, " +
            "weight_unit INTEGER, " +
            "description TEXT, " +
            "density REAL, " +
            "goods_type INTEGER NOT NULL, " +
            "master_length REAL, " +
            "master_breadth REAL, " +
            "master_height REAL, " +
            "lbh_unit INTEGER , " +
            "FOREIGN KEY (goods_type) REFERENCES goods_type (goods_type_key));";
    static final String MASTER_ITEM_ID = "_id";
    static final String MASTER_ITEM_NAME = "name";
    static final String MASTER_ITEM_QTY = "quantity";
    static final String MASTER_ITEM_VOL = "volume";
    static final String MASTER_ITEM_WEIGHT = "weight";
    static final String MASTER_ITEM_VOL_UNIT = "volume_unit";
    static final String MASTER_ITEM_WEIGHT_UNIT = "weight_unit";
    static final String MASTER_ITEM_DESCRIPTION = "description";
    static final String MASTER_ITEM_DENSITY = "density";
    static final String MASTER_ITEM_GOODS_TYPE = "goods_type";
    static final String MASTER_ITEM_LENGTH = "master_length";
    static final String MASTER_ITEM_BREADTH = "master_breadth";
    static final String MASTER_ITEM_HEIGHT = "master_height";
    static final String MASTER_ITEM_LBH_UNIT = "lbh_unit";

    private static final String MASTER_FEEDBACK_QUESTION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS master_feedback_question" +
            "(question_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "question_remote_id INTEGER, " +
            "question TEXT, " +
            "service_Type INTEGER, " +
            "template_type INTEGER, " +
            "rating_type TEXT" +
            ");";
    static final String MASTER_FEEDBACK_QUESTION_ID = "question_id";
    static final String MASTER_FEEDBACK_QUESTION_REMOTE_ID = "question_remote_id";
    static final String MASTER_FEEDBACK_QUESTION_QUE = "question";
    /**
     * SQLite compares column names without regard to case, so service_Type and service_type refer
     * to the same column.
     */
    static final String MASTER_FEEDBACK_QUESTION_SERVICE_TYPE = "service_Type";
    static final String MASTER_FEEDBACK_QUESTION_TEMPLATE_TYPE = "template_type";
    static final String MASTER_FEEDBACK_QUESTION_RATING_TYPE = "rating_type";


    static final String MASTER_RATING_TYPE_ID = "rating_type_id";
    static final String MASTER_RATING_TYPE_KEY = "rating_type_key";
    static final String MASTER_RATING_TYPE_NAME = "rating_type_name";
    /**
     * The value is spelled descripton, and column lookups must use it unchanged.
     */
    static final String MASTER_RATING_TYPE_DESCRIPTION = "descripton";

    /**
     * packing_type_sort is TEXT, so ordering by it compares strings. For example, "10" sorts
     * before "9".
     */
    private static final String PACKING_TYPE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS packing_type" +
                    "(packing_type_key INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "packing_type_value TEXT NOT NULL, " +
                    "packing_packet_type TEXT," +
                    "packing_type_sort TEXT );";
    static final String PACKING_TYPE_TABLE = "packing_type";
    static final String PACKING_TYPE_KEY = "packing_type_key";
    static final String PACKING_TYPE_VALUE = "packing_type_value";
    static final String PACKING_PACKET_TYPE = "packing_packet_type";
    static final String PACKING_TYPE_VALUE_SORT = "packing_type_sort";


    private static final String PALLET_TYPE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS pallet_type" +
                    "(pallet_type_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "pallet_type_key TEXT, " +
                    "pallet_type_value TEXT );";
    /**
     * Only the id and key columns have constants. pallet_type_value has to be written out in full
     * wherever it is read.
     */
    static final String PALLET_TYPE_ID = "pallet_type_id";
    static final String PALLET_TYPE_KEY = "pallet_type_key";


    static final String MASTER_WAREHOUSE_ID = "id";
    static final String MASTER_WAREHOUSE_IMPORT_ID = "import_id";
    static final String MASTER_WAREHOUSE_NAME = "name";
    static final String MASTER_WAREHOUSE_TYPE = "type";
    static final String MASTER_WAREHOUSE_LENGTH = "length";
    static final String MASTER_WAREHOUSE_BREADTH = "breadth";
    static final String MASTER_WAREHOUSE_HEIGHT = "height";
    static final String MASTER_WAREHOUSE_LBH_UNIT = "lbh_unit";
    static final String MASTER_WAREHOUSE_VOLUME = "volume";
    static final String MASTER_WAREHOUSE_VOL_UNIT = "vol_unit";
    static final String MASTER_WAREHOUSE_ADDRESS = "address";
    static final String MASTER_WAREHOUSE_CITY = "city";
    static final String MASTER_WAREHOUSE_STATE = "state";
    static final String MASTER_WAREHOUSE_COUNTRY = "country";
    static final String MASTER_WAREHOUSE_ZIP = "zip";
    static final String MASTER_WAREHOUSE_MOBILE = "mobile";
    static final String MASTER_WAREHOUSE_STATUS = "status";
    static final String MASTER_WAREHOUSE_IS_SHOWING = "is_showing";
    static final String MASTER_WAREHOUSE_PICKUP_AREA = "pickup_area";
    static final String MASTER_WAREHOUSE_DISPATCH_AREA = "dispatch_area";
    static final String MASTER_WAREHOUSE_RECEIVING_AREA = "receiving_area";
    static final String MASTER_WAREHOUSE_LOAD_UNLOAD_AREA = "load_unload_area";
    static final String MASTER_WAREHOUSE_TOTAL_AREA = "total_area";
    static final String MASTER_WAREHOUSE_IS_FLAT = "is_flat";
    static final String MASTER_WAREHOUSE_MAX_HEIGHT = "max_height";
    /**
     * The constant name and the column differ: the value is used_vol.
     */
    static final String MASTER_WAREHOUSE_USED_CAPICITY = "used_vol";
    static final String MASTER_WAREHOUSE_NOT_USABLE_VOLUME = "not_usable_volume";
    /**
     * The value is the column name date, whatever the constant name suggests.
     */
    static final String MASTER_WAREHOUSE_DATA = "date";

}
