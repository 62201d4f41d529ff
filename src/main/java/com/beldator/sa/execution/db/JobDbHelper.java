package com.beldator.sa.execution.db;
import android.database.sqlite.SQLiteOpenHelper;

// Table names, column names and create statements of the execution database.
public class JobDbHelper extends SQLiteOpenHelper {

	/**
	 * "address" is the table that Customer.address_id refers to through its _id column.
	 */
	static final String ADDRESS = "address";
	static final String ADDRESS_ID = "_id";
	static final String ADDRESS_LOCATION = "location";
	static final String ADDRESS_CITY = "city";
	static final String ADDRESS_STATE = "state";
	static final String ADDRESS_COUNTRY = "country";
	static final String ADDRESS_ZIP = "zip";
	static final String ADDRESS_FLOOR = "floor";
	static final String ADDRESS_POE = "poe";
	static final String ADDRESS_LATITUDE = "latitude";
	static final String ADDRESS_LONGITUDE = "longitude";
	static final String ADDRESS_TYPE = "address_type";

	private static final String ALLOCATION_TYPE_ID = "allocation_type_id";
	private static final String ALLOCATION_TYPE_KEY = "allocation_type_key";
	private static final String ALLOCATION_TYPE_VALUE = "allocation_type_value";

	/**
	 * Every statement uses CREATE TABLE IF NOT EXISTS, so running it again leaves an existing
	 * table untouched. A column added to one of these strings reaches existing installs only
	 * through an upgrade step that alters the table. AUTOINCREMENT keeps ids from being reused
	 * after a row is deleted.
	 */
	private static final String ALLOCATION_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS allocation_type("
			+ ALLOCATION_TYPE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ALLOCATION_TYPE_KEY
			+ " TEXT, "
			+ ALLOCATION_TYPE_VALUE
			+ " TEXT );";

	static final String BAY_ID = "id";
	static final String BAY_WAREHOUSE_ID = "warehouse_id";
	static final String BAY_IMPORT_ID = "import_id";
	static final String BAY_NAME = "name";
	static final String BAY_SCAN_ID = "scan_id";
	static final String BAY_MODE = "mode";
	/**
	 * The stored column name is "tape". Queries must go through this constant rather than spelling
	 * out the column.
	 */
	static final String BAY_TYPE = "tape";
	static final String BAY_VOLUME = "volume";
	static final String BAY_AVAILABLE_VOLUME = "available_volume";
	static final String BAY_AVALABLE_AREA = "available_area";
	static final String BAY_PARTITION_TYPE = "partition_type";
	static final String BAY_IS_DELETED = "is_deleted";
	static final String BAY_PARENT_ID = "parent_id";
	static final String BAY_TOTAL_AREA = "total_area";
	static final String BAY_MAX_HEIGHT = "max_height";
	static final String BAY_QUANTITY = "qty";
	static final String BAY_UNIT = "unit";

	/**
	 * Volumes, areas and max_height are REAL while qty is INTEGER, so fractional quantities are
	 * stored with SQLite integer affinity rather than as floats.
	 */
	static final String BAY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS bay("
			+ BAY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT , "
			+ BAY_WAREHOUSE_ID
			+ " INTEGER, "
			+ BAY_IMPORT_ID
			+ " INTEGER, "
			+ BAY_NAME
			+ " TEXT, "
			+ BAY_SCAN_ID
			+ " TEXT, "
			+ BAY_MODE
			+ " TEXT, "
			+ BAY_TYPE
			+ " TEXT, "
			+ BAY_VOLUME
			+ " REAL, "
			+ BAY_AVAILABLE_VOLUME
			+ " REAL, "
			+ BAY_AVALABLE_AREA
			+ " REAL, "
			+ BAY_PARTITION_TYPE
			+ " INTEGER, "
			+ BAY_IS_DELETED
			+ " INTEGER, "
			+ BAY_PARENT_ID
			+ " INTEGER, "
			+ BAY_TOTAL_AREA
			+ " REAL, "
			+ BAY_MAX_HEIGHT
			+ " REAL, "
			+ BAY_QUANTITY
			+ " INTEGER, "
			+ BAY_UNIT
			+ " TEXT);";

	static final String CARTON_SIZE_ID = "carton_size_id";
	static final String CARTON_SIZE_KEY = "carton_size_key";
	static final String CARTON_SIZE_VALUE = "carton_size_value";
	static final String CARTON_SIZE_L = "carton_size_l";
	static final String CARTON_SIZE_H = "carton_size_h";

	private static final String CARTON_SIZE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS carton_size("
			+ CARTON_SIZE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CARTON_SIZE_KEY
			+ " TEXT, "
			+ CARTON_SIZE_VALUE
			+ " TEXT, "
			+ CARTON_SIZE_L
			+ " REAL, "
			+ CARTON_SIZE_H
			+ " REAL );";

	static final String CHECKLIST_SURVEY_ID = "survey_id";
	static final String CHECKLIST_JOB_ID = "job_id";
	static final String CHECKLIST_QUESTION = "question";
	static final String CHECKLIST_SERVICE_TYPE = "service_type";
	static final String CHECKLIST_ADDRESS_TYPE = "address_type";
	static final String CHECKLIST_IS_CHECK = "check_flag";
	static final String CHECKLIST_REMOTE_ID = "remote_id";
	static final String CHECKLIST_ANSWER = "answer";

	/**
	 * checklist has no declared primary key, so nothing stops duplicate rows for the same question
	 * and job. question, answer, address_type and service_type are NOT NULL, so an insert that
	 * omits any of them fails, but an empty answer string is accepted.
	 */
	private static final String CHECKLIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS checklist("
			+ CHECKLIST_SURVEY_ID
			+ " INTEGER NOT NULL, "
			+ CHECKLIST_JOB_ID
			+ " INTEGER, "
			+ CHECKLIST_QUESTION
			+ " TEXT not null, "
			+ CHECKLIST_ADDRESS_TYPE
			+ " INTEGER NOT NULL, "
			+ CHECKLIST_SERVICE_TYPE
			+ " INTEGER NOT NULL, "
			+ CHECKLIST_ANSWER
			+ " TEXT NOT NULL, "
			+ CHECKLIST_IS_CHECK
			+ " INTEGER, "
			+ CHECKLIST_REMOTE_ID
			+ " INTEGER, FOREIGN KEY ("
			+ CHECKLIST_JOB_ID
			+ ") REFERENCES job (_id));";

	public static final String CHECKLIST_MASTER_ID = "question_id";
	public static final String CHECKLIST_MASTER_QUESTION = "question";
	public static final String CHECKLIST_MASTER_SERVICE_TYPE = "service_type";
	public static final String CHECKLIST_MASTER_ADDRESS_TYPE = "address_type";
	public static final String CHECKLIST_MASTER_REMOTE_ID = "remote_id";

	/**
	 * remote_id is nullable, so a master question can exist locally before it carries a remote id.
	 */
	private static final String CHECKLIST_MASTER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS checklist_master("
			+ CHECKLIST_MASTER_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CHECKLIST_MASTER_QUESTION
			+ " TEXT NOT NULL, "
			+ CHECKLIST_MASTER_ADDRESS_TYPE
			+ " INTEGER NOT NULL, "
			+ CHECKLIST_MASTER_SERVICE_TYPE
			+ " INTEGER NOT NULL ,"
			+ CHECKLIST_MASTER_REMOTE_ID + " INTEGER );";

	static final String CITY_ID = "_id";
	static final String CITY_NAME = "city_name";
	static final String CITY_COUNTRY_ID = "country_id";
	static final String CITY_STATE_ID = "state_id";

	/**
	 * The FOREIGN KEY clauses in these tables are enforced by SQLite only when foreign key support
	 * is switched on for the connection. Without it, a city with an unknown country_id or state_id
	 * is stored anyway.
	 */
	private static final String CITY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS city("
			+ CITY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CITY_NAME
			+ " TEXT NOT NULL, "
			+ CITY_COUNTRY_ID
			+ " INTEGER NOT NULL, "
			+ CITY_STATE_ID
			+ " INTEGER NOT NULL, FOREIGN KEY ("
			+ CITY_COUNTRY_ID
			+ ") REFERENCES country (_id), FOREIGN KEY ("
			+ CITY_STATE_ID + ") REFERENCES state (_id));";

	static final String COSTING_ITEM_ID = "_id";
	static final String COSTING_ITEM_NAME = "item_name";
	static final String COSTING_ITEM_REMOTE_ID = "_id_remote";

	private static final String COSTING_ITEM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS costing_item("
			+ COSTING_ITEM_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COSTING_ITEM_NAME
			+ " TEXT NOT NULL, "
			+ COSTING_ITEM_REMOTE_ID
			+ " INTEGER);";

	static final String COUNTRY_ID = "_id";
	static final String COUNTRY_NAME = "country_name";

	/**
	 * Tables keyed by "_id" can back an Android CursorAdapter directly. Tables keyed by other
	 * names, such as bay.id or default_city.city_id, need the key aliased to _id in the query for
	 * that.
	 */
	private static final String COUNTRY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS country("
			+ COUNTRY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COUNTRY_NAME
			+ " TEXT NOT NULL);";

	static final String CRATE_ID = "crate_id";

	private static final String CRATE_SURVEY_ID = "crate_survey_id";
	/**
	 * The constant name and the stored name differ: the column is crate_liftvan_id. It is declared
	 * against liftvan_and_pallet.liftvan_and_pallet_id.
	 */
	private static final String CRATE_LIFTVAN_OR_PALLET_ID = "crate_liftvan_id";
	private static final String CRATE_IS_MULTIPLE_FLAG = "crate_is_multiple_flag";
	private static final String CRATE_TYPE = "crate_type";
	private static final String CRATE_NAME = "crate_name";
	private static final String CRATE_QTY = "crate_qty";
	private static final String CRATE_NET_VOL = "crate_net_vol";
	private static final String CRATE_GROSS_VOL = "crate_gross_vol";
	private static final String CRATE_NET_VOL_UNIT = "crate_net_vol_unit";
	private static final String CRATE_GROSS_VOL_UNIT = "crate_gross_vol_unit";
	private static final String CRATE_WT = "crate_wt";
	private static final String CRATE_WT_UNIT = "crate_wt_unit";
	private static final String CRATE_PACKING_TYPE = "crate_packing_type";
	private static final String CRATE_IS_CRATE = "crate_is_crate";
	private static final String CRATE_IS_LIFTVAN = "crate_is_liftvan";
	private static final String CRATE_DESCRIPTION = "crate_description";

	/**
	 * crate_survey_id is declared against job._id. Both it and crate_liftvan_id are nullable, so a
	 * crate row may have neither link.
	 */
	private static final String CRATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS crate("
			+ CRATE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CRATE_SURVEY_ID
			+ " INTEGER , "
			+ CRATE_LIFTVAN_OR_PALLET_ID
			+ " INTEGER , "
			+ CRATE_IS_MULTIPLE_FLAG
			+ " INTEGER, "
			+ CRATE_TYPE
			+ " TEXT, "
			+ CRATE_NAME
			+ " TEXT, "
			+ CRATE_QTY
			+ " INTEGER, "
			+ CRATE_NET_VOL
			+ " REAL, "
			+ CRATE_GROSS_VOL
			+ " REAL, "
			+ CRATE_WT
			+ " REAL, "
			+ CRATE_NET_VOL_UNIT
			+ " TEXT, "
			+ CRATE_GROSS_VOL_UNIT
			+ " TEXT, "
			+ CRATE_WT_UNIT
			+ " TEXT, "
			+ CRATE_PACKING_TYPE
			+ " TEXT, "
			+ CRATE_IS_CRATE
			+ " INTEGER, "
			+ CRATE_IS_LIFTVAN
			+ " INTEGER, "
			+ CRATE_DESCRIPTION
			+ " TEXT, FOREIGN KEY ("
			+ CRATE_LIFTVAN_OR_PALLET_ID
			+ ") REFERENCES liftvan_and_pallet (liftvan_and_pallet_id),FOREIGN KEY ("
			+ CRATE_SURVEY_ID + ") REFERENCES job (_id));";

	static final String CRATE_TYPE_ID = "crate_type_id";
	static final String CRATE_TYPE_KEY = "crate_type_key";
	static final String CRATE_TYPE_VALUE = "crate_type_value";

	private static final String CRATE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS crate_type("
			+ CRATE_TYPE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CRATE_TYPE_KEY
			+ " TEXT, "
			+ CRATE_TYPE_VALUE + " TEXT" + " );";

	static final String DATABASE_NAME = "execution.db";

	/**
	 * Raising this number makes SQLiteOpenHelper run its upgrade path on devices that already have
	 * execution.db. Any change to a create statement below needs a bump here, or existing installs
	 * keep their old tables.
	 */
	public static final int DATABASE_VERSION = 30;

	/**
	 * default_city keeps only a name, with no country or state link, unlike the city table.
	 */
	static final String DEFAULT_CITY_ID = "city_id";
	static final String DEFAULT_CITY_NAME = "city_name";

	private static final String DEFAULT_CITY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS default_city("
			+ DEFAULT_CITY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DEFAULT_CITY_NAME
			+ " TEXT NOT NULL);";

	public static final String DAMAGE_REPORT_ID = "_id";
	public static final String DAMAGE_REPORT_CODE = "code";
	public static final String DAMAGE_REPORT_JOB_ID = "job_id";
	public static final String DAMAGE_REPORT_PACKET_ID = "packet_id";
	public static final String DAMAGE_REPORT_NAME = "name";
	public static final String DAMAGE_REPORT_DESC = "description";
	public static final String DAMAGE_REPORT_TYPE = "type";
	public static final String DAMAGE_REPORT_LABEL = "label";

	/**
	 * These two columns belong to the Customer table and are appended after cust_last_name in its
	 * create statement.
	 */
	public static final String CUSTOMER_COUNTRY_CODE = "cust_country_code";
	public static final String CUSTOMER_COUNTRY_CODE_NAME = "cust_country_code_name";

	static final String CUSTOMER_ID = "_id";
	static final String CUSTOMER_NAME = "cust_name";
	static final String CUSTOMER_EMAIL = "cust_email";
	static final String CUSTOMER_MOBILE_NUMBER = "cust_mobile";
	static final String CUSTOMER_ADDRESS_ID = "address_id";
	static final String CUSTOMER_CONTACT_PERSON = "contact_person";
	static final String CUSTOMER_ACCOUNT_TYPE = "account_type";
	static final String CUSTOMER_COMPANY = "cust_company";
	static final String CUSTOMER_ASSIGNEE_NAME = "cust_assignee_name";
	/**
	 * The stored column name is cust_assingee_mob_no. Use the constant rather than retyping it.
	 */
	static final String CUSTOMER_ASSIGNEE_MOB_NO = "cust_assingee_mob_no";
	static final String CUSTOMER_SALUTATION = "cust_salutation";
	static final String CUSTOMER_MIDDLE_NAME = "cust_middle_name";
	static final String CUSTOMER_LAST_NAME = "cust_last_name";

	/**
	 * SQLite matches table names without regard to ASCII case, so this table can also be queried
	 * as customer. Each customer must point at an address row through address_id, which is NOT
	 * NULL.
	 */
	private static final String CUSTOMER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Customer("
			+ CUSTOMER_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CUSTOMER_NAME
			+ " TEXT not null, "
			+ CUSTOMER_EMAIL
			+ " TEXT, "
			+ CUSTOMER_MOBILE_NUMBER
			+ " TEXT NOT NULL, "
			+ CUSTOMER_ADDRESS_ID
			+ " INTEGER NOT NULL, "
			+ CUSTOMER_CONTACT_PERSON
			+ " TEXT,"
			+ CUSTOMER_ACCOUNT_TYPE
			+ " INTEGER,"
			+ CUSTOMER_COMPANY
			+ " TEXT,"
			+ CUSTOMER_ASSIGNEE_NAME
			+ " TEXT,"
			+ CUSTOMER_ASSIGNEE_MOB_NO
			+ " TEXT,"
			+ CUSTOMER_SALUTATION
			+ " INTEGER,"
			+ CUSTOMER_MIDDLE_NAME
			+ " TEXT,"
			+ CUSTOMER_LAST_NAME
			+ " TEXT,"
			+ CUSTOMER_COUNTRY_CODE
			+ " TEXT,"
			+ CUSTOMER_COUNTRY_CODE_NAME
			+ " TEXT,"
			+ "FOREIGN KEY ("
			+ CUSTOMER_ADDRESS_ID + ") REFERENCES address(_id));";

	static final String CUSTOMER_MAPPING_SURVEY_ID = "survey_id";
	static final String CUSTOMER_MAPPING_JOB_ID = "job_id";
	static final String CUSTOMER_MAPPING_CUSTOMER_ID = "cust_id";
	/**
	 * These JOB_ID aliases name the same stored columns as the ID constants above them: cust_id,
	 * corp_id and agent_id. Either constant reads or writes the same value.
	 */
	static final String CUSTOMER_MAPPING_CUSTOMER_JOB_ID = "cust_id";
	static final String CUSTOMER_MAPPING_CORPORATE_ID = "corp_id";
	static final String CUSTOMER_MAPPING_CORPORATE_JOB_ID = "corp_id";
	static final String CUSTOMER_MAPPING_AGENT_ID = "agent_id";
	static final String CUSTOMER_MAPPING_AGENT_JOB_ID = "agent_id";

	/**
	 * survey_id is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, so it is the rowid itself.
	 * There can be only one mapping row per survey, and inserting a second row for the same
	 * survey_id fails on the key constraint.
	 */
	private static final String CUSTOMER_MAPPING_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS customer_mapping("
			+ CUSTOMER_MAPPING_SURVEY_ID
			+ " INTEGER PRIMARY KEY, "
			+ CUSTOMER_MAPPING_CUSTOMER_ID
			+ " INTEGER, "
			+ CUSTOMER_MAPPING_CORPORATE_ID
			+ " INTEGER, "
			+ CUSTOMER_MAPPING_AGENT_ID
			+ " INTEGER, FOREIGN KEY ("
			+ CUSTOMER_MAPPING_SURVEY_ID + ") REFERENCES survey(_id));";

	/**
	 * No create statement here uses these names. SQLite column names are case-insensitive, so
	 * job_ID and job_id refer to the same column.
	 */
	public static final String CUSTOMER_INFO_ID = "_id";
	public static final String CUSTOMER_INFO_JOB_ID = "job_ID";
	public static final String CUSTOMER_INFO_ALT_NAME = "alt_name";
	public static final String CUSTOMER_INFO_MAIL = "email";
	public static final String CUSTOMER_INFO_ALT_MAIL = "alt_email";
	public static final String CUSTOMER_INFO_MOBILE = "mobile";
	public static final String CUSTOMER_INFO_ALT_MOBILE = "alt_mobile";
	public static final String CUSTOMER_INFO_ADDRESS = "address";
	public static final String CUSTOMER_INFO_ARRIVAL_DATE = "arrival_date";
	public static final String CUSTOMER_INFO_DEPARTURE_DATE = "departure_date";
	public static final String CUSTOMER_INFO_IS_ALT_CONTACT = "is_alt_contact";
	public static final String CUSTOMER_INFO_IS_DEST_ALT_CONTACT = "is_dest_alt_contact";
	public static final String CUSTOMER_INFO_SALUTATIOIN = "salutation";
	public static final String CUSTOMER_INFO_ALT_SALUTATION = "alt_salutation";
	public static final String CUSTOMER_INFO_DEST_ALT_SALUTATION = "dest_alt_salutation";
	public static final String CUSTOMER_INFO_DEST_ALT_NAME = "dest_alt_name";
	public static final String CUSTOMER_INFO_DEST_ALT_MOBILE = "dest_alt_mobile";
	public static final String CUSTOMER_INFO_DEST_ALT_MAIL = "dest_alt_email";
	public static final String CUSTOMER_INFO_NAME = "name";
	public static final String CUSTOMER_INFO_DELIVERY_ADDRESS = "delivery_address";
	public static final String CUSTOMER_INFO_DEST_ALT_ADDRESS = "dest_alt_address";
	public static final String CUSTOMER_INFO_SIGNATURE = "signature";
	public static final String CUSTOMER_INFO_IMAGE_PATH = "image_path";

	/**
	 * currency is the only table whose name is also exposed as a constant. Elsewhere, table names
	 * appear only as literals inside the create strings, so renaming a table means editing the
	 * statement and every query that names it.
	 */
	public static final String CURRENCY_TABLE = "currency";
	public static final String CURRENCY_ID = "currency_id";
	public static final String CURRENCY_NAME = "currency_name";
	public static final String CURRENCY_REMOTE_ID = "currency_remote_id";
	public static final String CURRENCY_RATE = "currency_rate";
	public static final String CURRENCY_TYPE = "currency_type";

	private static final String CURRENCY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS currency("
			+ CURRENCY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CURRENCY_NAME
			+ " TEXT,  "
			+ CURRENCY_REMOTE_ID
			+ " INTEGER, "
			+ CURRENCY_RATE
			+ " REAL, "
			+ CURRENCY_TYPE
			+ " INTEGER );";

	static final String DELIVERY_NOTE_ID = "_id";
	static final String DELIVERY_NOTE_SURVEY_ID = "survey_id";
	static final String DELIVERY_NOTE_JOB_ID = "execution_id";
	static final String DELIVERY_CUSTOMER_REMARKS = "customer_remarks";
	static final String DELIVERY_SUPERVISOR_FEEDBACK = "supervisor_feedback";
	static final String DELIVERY_DATE = "delivery_date";
	static final String DELIVERY_TIME = "delivery_time";
	static final String DELIVERY_ADDRESS = "delivery_address";
	static final String DELIVERY_ADDITIONAL_SERVICE = "delivery_additional_services";
	static final String DELIVERY_HANDYMAN_SERVICE = "delivery_handyman_services";
	static final String DELIVERY_NOTE_CUST_SIGN = "delivery_note_cust_sign";
	static final String DELIVERY_NOTE_SUP_SIGN = "delivery_note_sup_sign";
	static final String DELIVERY_NOTE_NAME = "delivery_note_name";
	static final String DELIVERY_NOTE_EMAIL = "delivery_note_email";
	static final String DELIVERY_NOTE_PHONE = "delivery_note_phone_no";
	static final String DELIVERY_NOTE_REMOTE_ID = "remote_id";

	/**
	 * Both execution_id and survey_id are declared as references to job._id. Both are NOT NULL, so
	 * every delivery note must carry both ids.
	 */
	private static final String DELIVERY_NOTE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Delivery_Note("
			+ DELIVERY_NOTE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DELIVERY_NOTE_JOB_ID
			+ " INTEGER NOT NULL, "
			+ DELIVERY_NOTE_SURVEY_ID
			+ " INTEGER NOT NULL, "
			+ DELIVERY_NOTE_REMOTE_ID
			+ " INTEGER, "
			+ DELIVERY_CUSTOMER_REMARKS
			+ " TEXT,"
			+ DELIVERY_SUPERVISOR_FEEDBACK
			+ " TEXT,"
			+ DELIVERY_DATE
			+ " TEXT,"
			+ DELIVERY_TIME
			+ " TEXT,"
			+ DELIVERY_ADDRESS
			+ " TEXT,"
			+ DELIVERY_ADDITIONAL_SERVICE
			+ " TEXT,"
			+ DELIVERY_HANDYMAN_SERVICE
			+ " TEXT,"
			+ DELIVERY_NOTE_CUST_SIGN
			+ " TEXT,"
			+ DELIVERY_NOTE_SUP_SIGN
			+ " TEXT,"
			+ DELIVERY_NOTE_NAME
			+ " TEXT,"
			+ DELIVERY_NOTE_EMAIL
			+ " TEXT,"
			+ DELIVERY_NOTE_PHONE
			+ " TEXT,"
			+ "FOREIGN KEY ("
			+ DELIVERY_NOTE_SURVEY_ID
			+ ") REFERENCES job (_id),"
			+ "FOREIGN KEY (" + DELIVERY_NOTE_JOB_ID + ") REFERENCES job (_id));";

	/**
	 * DOCUMENT_JOB_ID is stored as execution_id, while survey_id is a separate NOT NULL column.
	 * Both are declared against job._id.
	 */
	static final String DOCUMENT_ID = "_id";
	static final String DOCUMENT_SURVEY_ID = "survey_id";
	static final String DOCUMENT_JOB_ID = "execution_id";
	static final String DOCUMENT_NAME = "name";
	static final String DOCUMENT_FILE_NAME = "file_name";
	static final String DOCUMENT_FILE_ABS_PATH = "file_abs_path";
	static final String DOCUMENT_SIGN_ABS_PATH = "sign_abs_path";
	static final String DOCUMENT_REMARKS = "remarks";
	static final String DOCUMENT_UPLOAD_DATE = "upload_date";

	private static final String DOCUMENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS document("
			+ DOCUMENT_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DOCUMENT_JOB_ID
			+ " INTEGER NOT NULL, "
			+ DOCUMENT_SURVEY_ID
			+ " INTEGER NOT NULL, "
			+ DOCUMENT_NAME
			+ " TEXT,"
			+ DOCUMENT_FILE_NAME
			+ " TEXT,"
			+ DOCUMENT_FILE_ABS_PATH
			+ " TEXT,"
			+ DOCUMENT_SIGN_ABS_PATH
			+ " TEXT,"
			+ DOCUMENT_REMARKS
			+ " TEXT,"
			+ DOCUMENT_UPLOAD_DATE
			+ " TEXT,"
			+ "FOREIGN KEY ("
			+ DOCUMENT_SURVEY_ID
			+ ") REFERENCES job (_id),"
			+ "FOREIGN KEY (" + DOCUMENT_JOB_ID + ") REFERENCES job (_id));";

	static final String ENQUIRY_ID = "_id";
	static final String ENQUIRY_ORIGIN_ADDRESS_ID = "origin_address_id";
	static final String ENQUIRY_DEST_ADDRESS_ID = "dest_address_id";
	static final String ENQUIRY_SERVICE_TYPE = "service_type";
	static final String ENQUIRY_GOODS_TYPE = "goods_type";
	static final String ENQUIRY_PRODUCT_TYPE = "product_type";
	static final String ENQUIRY_MOVE_DATE = "move_date";
	static final String ENQUIRY_PACKING_DATE = "packing_date";
	static final String ENQUIRY_PACKING_DATE_TO = "packing_date_to";
	static final String ENQUIRY_LOADING_DATE = "loading_date";
	static final String ENQUIRY_ARRIVAL_DATE = "arrival_date";
	static final String ENQUIRY_EST_DELIVERY_DATE = "est_delivery_date";
	/**
	 * The stored column name is storage_sart_date. Lookups by a hand-written name must use that
	 * exact spelling.
	 */
	static final String ENQUIRY_STORAGE_START_DATE = "storage_sart_date";
	static final String ENQUIRY_STORAGE_DURATION = "storage_duration";
	static final String ENQUIRY_STORAGE_FREQUENCY = "storage_frequency";
	static final String ENQUIRY_STORAGE_MODE = "storage_mode";
	static final String ENQUIRY_STORAGE_PRODUCT_TYPE = "storage_product_type";

}
