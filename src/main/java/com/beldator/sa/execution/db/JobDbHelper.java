/*
 * Defines the schema of the execution database as name constants and CREATE TABLE statements, then
 * creates it, migrates it and seeds its lookup tables. onCreate and onUpgrade both run
 * createTables. onUpgrade then walks a fall-through switch from the stored version, adding missing
 * columns behind isColumnNotExist guards and rewriting stored data. changeApplicationMode and
 * defalutConnetMode empty lookup tables and refill them from string resources, a bundled currency
 * XML and XML files fetched from a configured server. mContext is the shared state: it supplies
 * resources, the one shared-preferences file and the application data sources that several steps
 * call.
 */
package com.beldator.sa.execution.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;
import com.beldator.sa.execution.R;
import com.beldator.sa.execution.SurveyApp;
import com.beldator.sa.execution.executor.DefaultExecutorSupplierKt;
import com.beldator.sa.execution.executor.Priority;
import com.beldator.sa.execution.google_drive.GoogleDriveBackupWorker;
import com.beldator.sa.execution.log.QMLog;
import com.beldator.sa.execution.utils.ChecklistParser;
import com.beldator.sa.execution.utils.CurrencyParser;
import com.beldator.sa.execution.utils.MasterItemParser;
import com.beldator.sa.execution.utils.RoomTypeParser;
import com.beldator.sa.execution.utils.ShipmentTypeParser;
import com.beldator.sa.execution.utils.Utils;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import kotlin.Triple;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// Table names, column names and create statements of the execution database.
public class JobDbHelper extends SQLiteOpenHelper {

	/**
	 * Column names of the address table. JOB_ADDRESS_TABLE_CREATE is the statement that creates
	 * it, and the JOB_ADDRESS_* constants further down name the same columns, so either set reads
	 * the same rows.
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
	/**
	 * Holds a numeric address kind. migratorStringsToConstant turns older stored labels General,
	 * Origin and Destination into 1, 2 and 3, the same codes it writes into the checklist table.
	 */
	static final String ADDRESS_TYPE = "address_type";

	/**
	 * Private, so only this class can refer to these names. populateAlloactionPackingTypes writes
	 * the same column names as string literals rather than through these constants.
	 */
	private static final String ALLOCATION_TYPE_ID = "allocation_type_id";
	private static final String ALLOCATION_TYPE_KEY = "allocation_type_key";
	private static final String ALLOCATION_TYPE_VALUE = "allocation_type_value";

	/**
	 * Key and value are both TEXT. populateAlloactionPackingTypes stores keys 0 and 1 there, which
	 * TEXT affinity keeps as the text 0 and 1.
	 */
	private static final String ALLOCATION_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS allocation_type("
			+ ALLOCATION_TYPE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ALLOCATION_TYPE_KEY
			+ " TEXT, "
			+ ALLOCATION_TYPE_VALUE
			+ " TEXT );";

	/**
	 * Column names of the bay table, created by BAY_TABLE_CREATE below. Several of these columns
	 * reached older databases only through onUpgrade: parent_id in the version 14 step,
	 * max_height, total_area, qty and scan_id in version 20, and available_area and is_deleted in
	 * version 21.
	 */
	static final String BAY_ID = "id";
	static final String BAY_WAREHOUSE_ID = "warehouse_id";
	static final String BAY_IMPORT_ID = "import_id";
	static final String BAY_NAME = "name";
	static final String BAY_SCAN_ID = "scan_id";
	/**
	 * Bay mode code. migratorStringsToConstant rewrites stored labels Transit and Normal into 2
	 * and 1, comparing case-insensitively.
	 */
	static final String BAY_MODE = "mode";
	/**
	 * The constant name and the column name differ: the column is literally named tape.
	 * migratorStringsToConstant turns its stored labels AC and Normal into 2 and 1, so current
	 * rows hold numbers.
	 */
	static final String BAY_TYPE = "tape";
	static final String BAY_VOLUME = "volume";
	static final String BAY_AVAILABLE_VOLUME = "available_volume";
	static final String BAY_AVALABLE_AREA = "available_area";
	static final String BAY_PARTITION_TYPE = "partition_type";
	static final String BAY_IS_DELETED = "is_deleted";
	/**
	 * Parent bay id, added to older databases in the version 14 step. A fresh database gets it
	 * directly from the create statement.
	 */
	static final String BAY_PARENT_ID = "parent_id";
	static final String BAY_TOTAL_AREA = "total_area";
	static final String BAY_MAX_HEIGHT = "max_height";
	static final String BAY_QUANTITY = "qty";
	/**
	 * Volume unit of the bay. The version 9 data migration turns stored CFT and CBM labels into
	 * codes 3 and 4.
	 */
	static final String BAY_UNIT = "unit";

	/**
	 * createTables runs this on every create and every upgrade. IF NOT EXISTS makes it a no-op
	 * when a bay table already exists, so an old bay table gains new columns only through the
	 * ALTER steps in onUpgrade, never through this statement.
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

	/**
	 * Column names of carton_size. The length and height columns reached older databases in the
	 * version 9 step. populateDefaultCartonSize fills the value, length, height and key columns
	 * for five rows.
	 */
	static final String CARTON_SIZE_ID = "carton_size_id";
	static final String CARTON_SIZE_KEY = "carton_size_key";
	static final String CARTON_SIZE_VALUE = "carton_size_value";
	static final String CARTON_SIZE_L = "carton_size_l";
	static final String CARTON_SIZE_H = "carton_size_h";

	/**
	 * Private create statement. Rows get an AUTOINCREMENT id of their own, separate from the
	 * carton_size_key that the seeding code numbers 1 to 5.
	 */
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

	/**
	 * Column names of checklist. Service and address types hold numeric codes;
	 * migratorStringsToConstant converts older text labels, for example Storage becomes 7 and
	 * Origin becomes 2.
	 */
	static final String CHECKLIST_SURVEY_ID = "survey_id";
	static final String CHECKLIST_JOB_ID = "job_id";
	static final String CHECKLIST_QUESTION = "question";
	static final String CHECKLIST_SERVICE_TYPE = "service_type";
	static final String CHECKLIST_ADDRESS_TYPE = "address_type";
	/**
	 * The column is named check_flag. check_flag, remote_id and job_id were all added to older
	 * checklist tables in the version 14 step.
	 */
	static final String CHECKLIST_IS_CHECK = "check_flag";
	static final String CHECKLIST_REMOTE_ID = "remote_id";
	static final String CHECKLIST_ANSWER = "answer";

	/**
	 * survey_id, question, address_type, service_type and answer are NOT NULL, so any insert that
	 * leaves one of them out fails. job_id references job(_id).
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

	/**
	 * Public column names of checklist_master, which populateDefaultChecklists fills from the
	 * remote checklist XML. That method does not write remote_id, so seeded rows leave it NULL.
	 */
	public static final String CHECKLIST_MASTER_ID = "question_id";
	public static final String CHECKLIST_MASTER_QUESTION = "question";
	public static final String CHECKLIST_MASTER_SERVICE_TYPE = "service_type";
	public static final String CHECKLIST_MASTER_ADDRESS_TYPE = "address_type";
	public static final String CHECKLIST_MASTER_REMOTE_ID = "remote_id";

	/**
	 * question_id is an AUTOINCREMENT key, so ids keep rising and never restart at 1 after
	 * changeApplicationMode empties the table and refills it.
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

	/**
	 * Column names of city. A city row must name both a country and a state, since both ids are
	 * NOT NULL, and each id references the _id of its table.
	 */
	static final String CITY_ID = "_id";
	static final String CITY_NAME = "city_name";
	static final String CITY_COUNTRY_ID = "country_id";
	static final String CITY_STATE_ID = "state_id";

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

	/**
	 * Column names of costing_item. populateDefaultHandyMan writes only item_name, so seeded rows
	 * leave _id_remote NULL and get a local _id from AUTOINCREMENT.
	 */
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

	/**
	 * Column names of country. Both city and state reference its _id through their country_id
	 * columns.
	 */
	static final String COUNTRY_ID = "_id";
	static final String COUNTRY_NAME = "country_name";

	private static final String COUNTRY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS country("
			+ COUNTRY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COUNTRY_NAME
			+ " TEXT NOT NULL);";

	/**
	 * Primary key of crate. A crate row points at its liftvan or pallet through crate_liftvan_id
	 * and at its job through crate_survey_id.
	 */
	static final String CRATE_ID = "crate_id";

	/**
	 * Private, so only the crate create statement below uses these names.
	 * CRATE_LIFTVAN_OR_PALLET_ID maps to a column named crate_liftvan_id, shorter than the
	 * constant suggests.
	 */
	private static final String CRATE_SURVEY_ID = "crate_survey_id";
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

	/**
	 * Column names of crate_type. populateDefaultCrateType inserts a single row with key 0.
	 */
	static final String CRATE_TYPE_ID = "crate_type_id";
	static final String CRATE_TYPE_KEY = "crate_type_key";
	static final String CRATE_TYPE_VALUE = "crate_type_value";

	private static final String CRATE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS crate_type("
			+ CRATE_TYPE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CRATE_TYPE_KEY
			+ " TEXT, "
			+ CRATE_TYPE_VALUE + " TEXT" + " );";

	/**
	 * File name of the database. The constructor passes the same literal straight to
	 * SQLiteOpenHelper rather than this constant, so both must change together.
	 */
	static final String DATABASE_NAME = "execution.db";

	/**
	 * Schema version given to SQLiteOpenHelper. When the stored version is lower, onUpgrade runs
	 * with the stored number as oldVersion. A step for a higher version needs its own case at the
	 * end of the switch there, or it never runs.
	 */
	public static final int DATABASE_VERSION = 30;

	/**
	 * Column names of default_city, an id plus a NOT NULL name.
	 */
	static final String DEFAULT_CITY_ID = "city_id";
	static final String DEFAULT_CITY_NAME = "city_name";

	private static final String DEFAULT_CITY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS default_city("
			+ DEFAULT_CITY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DEFAULT_CITY_NAME
			+ " TEXT NOT NULL);";

	/**
	 * Public column names of damage_report, created by TABLE_DAMAGE_REPORT_CREATE; each row
	 * carries a packet id, a job id, a type and text fields.
	 */
	public static final String DAMAGE_REPORT_ID = "_id";
	public static final String DAMAGE_REPORT_CODE = "code";
	public static final String DAMAGE_REPORT_JOB_ID = "job_id";
	public static final String DAMAGE_REPORT_PACKET_ID = "packet_id";
	public static final String DAMAGE_REPORT_NAME = "name";
	public static final String DAMAGE_REPORT_DESC = "description";
	public static final String DAMAGE_REPORT_TYPE = "type";
	public static final String DAMAGE_REPORT_LABEL = "label";

	/**
	 * Country code columns shared by the Customer and job_customer tables. The version 19 step
	 * adds both, together with middle and last name, to each of the two tables.
	 */
	public static final String CUSTOMER_COUNTRY_CODE = "cust_country_code";
	public static final String CUSTOMER_COUNTRY_CODE_NAME = "cust_country_code_name";

	/**
	 * Column names of the Customer table. CUSTOMER_ASSIGNEE_MOB_NO maps to cust_assingee_mob_no,
	 * spelled that way in the create statement too, so the constant and the stored column must
	 * change together.
	 */
	static final String CUSTOMER_ID = "_id";
	static final String CUSTOMER_NAME = "cust_name";
	static final String CUSTOMER_EMAIL = "cust_email";
	static final String CUSTOMER_MOBILE_NUMBER = "cust_mobile";
	static final String CUSTOMER_ADDRESS_ID = "address_id";
	static final String CUSTOMER_CONTACT_PERSON = "contact_person";
	static final String CUSTOMER_ACCOUNT_TYPE = "account_type";
	static final String CUSTOMER_COMPANY = "cust_company";
	static final String CUSTOMER_ASSIGNEE_NAME = "cust_assignee_name";
	static final String CUSTOMER_ASSIGNEE_MOB_NO = "cust_assingee_mob_no";
	/**
	 * Customer declares salutation as INTEGER. migratorStringsToConstant maps older text values
	 * Mr., Mrs., Ms., Miss., Dr., Prof. and M/s. to 1 through 7.
	 */
	static final String CUSTOMER_SALUTATION = "cust_salutation";
	static final String CUSTOMER_MIDDLE_NAME = "cust_middle_name";
	static final String CUSTOMER_LAST_NAME = "cust_last_name";

	/**
	 * cust_name, cust_mobile and address_id are NOT NULL, and address_id references address(_id),
	 * so a customer's address row has to exist first.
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

	/**
	 * Column names of customer_mapping. Each *_JOB_ID constant holds the same string as its
	 * partner: cust_id, corp_id or agent_id. These are also the column names of
	 * job_customer_mapping, so either constant works against either table.
	 */
	static final String CUSTOMER_MAPPING_SURVEY_ID = "survey_id";
	static final String CUSTOMER_MAPPING_JOB_ID = "job_id";
	static final String CUSTOMER_MAPPING_CUSTOMER_ID = "cust_id";
	static final String CUSTOMER_MAPPING_CUSTOMER_JOB_ID = "cust_id";
	static final String CUSTOMER_MAPPING_CORPORATE_ID = "corp_id";
	static final String CUSTOMER_MAPPING_CORPORATE_JOB_ID = "corp_id";
	static final String CUSTOMER_MAPPING_AGENT_ID = "agent_id";
	static final String CUSTOMER_MAPPING_AGENT_JOB_ID = "agent_id";

	/**
	 * survey_id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and each
	 * survey has at most one mapping row.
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
	 * Public column names of customer_info_report. CUSTOMER_INFO_JOB_ID is job_ID with upper-case
	 * ID; SQLite matches column names case-insensitively, so job_id finds it too.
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
	 * Table and column names of currency. populateDefaultCurrency sets currency_type to 1 for the
	 * name INR and to 0 for every other name.
	 */
	public static final String CURRENCY_TABLE = "currency";
	public static final String CURRENCY_ID = "currency_id";
	public static final String CURRENCY_NAME = "currency_name";
	public static final String CURRENCY_REMOTE_ID = "currency_remote_id";
	public static final String CURRENCY_RATE = "currency_rate";
	public static final String CURRENCY_TYPE = "currency_type";

	/**
	 * currency_id is the local AUTOINCREMENT key. currency_remote_id holds the id parsed from the
	 * bundled currency XML, converted to a long.
	 */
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

	/**
	 * Column names of Delivery_Note. DELIVERY_NOTE_JOB_ID is the column execution_id. Both it and
	 * survey_id reference job(_id).
	 */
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
	/**
	 * Signature path columns, added to older databases in the version 6 step. remote_id came in
	 * version 10, and name, email and phone in version 19.
	 */
	static final String DELIVERY_NOTE_CUST_SIGN = "delivery_note_cust_sign";
	static final String DELIVERY_NOTE_SUP_SIGN = "delivery_note_sup_sign";
	static final String DELIVERY_NOTE_NAME = "delivery_note_name";
	static final String DELIVERY_NOTE_EMAIL = "delivery_note_email";
	static final String DELIVERY_NOTE_PHONE = "delivery_note_phone_no";
	static final String DELIVERY_NOTE_REMOTE_ID = "remote_id";

	/**
	 * execution_id and survey_id are both NOT NULL, so a delivery note can only be saved once both
	 * job ids are known.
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
	 * Column names of document. DOCUMENT_JOB_ID is the column execution_id. sign_abs_path was
	 * added to older databases in the version 18 step.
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

	/**
	 * As with Delivery_Note, both job-side ids are NOT NULL and both reference job(_id).
	 */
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

	/**
	 * Column names of Enquiry, created by the inline statement that follows.
	 * ENQUIRY_STORAGE_START_DATE maps to storage_sart_date, the spelling the table itself uses.
	 */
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
	static final String ENQUIRY_STORAGE_START_DATE = "storage_sart_date";
	static final String ENQUIRY_STORAGE_DURATION = "storage_duration";
	static final String ENQUIRY_STORAGE_FREQUENCY = "storage_frequency";
	static final String ENQUIRY_STORAGE_MODE = "storage_mode";
	static final String ENQUIRY_STORAGE_PRODUCT_TYPE = "storage_product_type";


    // enquiry table
    private static final String ENQUIRY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Enquiry(_id INTEGER PRIMARY KEY AUTOINCREMENT, service_type INTEGER NOT NULL, product_type TEXT, storage_product_type TEXT, goods_type TEXT NOT NULL, move_date TEXT, packing_date TEXT, loading_date TEXT, arrival_date TEXT, storage_sart_date TEXT, storage_frequency TEXT, storage_duration INTEGER, storage_mode TEXT, origin_address_id INTEGER NOT NULL, dest_address_id INTEGER, packing_date_to TEXT, est_delivery_date TEXT, FOREIGN KEY (origin_address_id) REFERENCES address (_id), FOREIGN KEY (dest_address_id) REFERENCES address(_id));";

    /**
     * Column names of job_assignee. JOB_ASSIGNEE_JOB_ID is the camel-case column jobId, and the
     * table declares no foreign key to job.
     */
    public static final String JOB_ASSIGNEE_ID = "id";
    public static final String JOB_ASSIGNEE_JOB_ID = "jobId";
    public static final String JOB_ASSIGNEE_EMPLOYEE_NAME = "assignee_employee_name";
    public static final String JOB_ASSIGNEE_MOBILE = "assignee_mobile";
    public static final String JOB_ASSIGNEE_EMAIL = "assignee_email";
    private static final String JOB_ASSIGNEE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS job_assignee(" + JOB_ASSIGNEE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_ASSIGNEE_JOB_ID + " INTEGER, "
            + JOB_ASSIGNEE_EMPLOYEE_NAME + " TEXT, "
            + JOB_ASSIGNEE_MOBILE + " TEXT, "
            + JOB_ASSIGNEE_EMAIL + " TEXT"
            + " );";

    /**
     * Column names of job_customer, whose create statement is JOB_CUSTOMER_TABLE_CREATE further
     * down. They carry the same column names as the matching Customer columns.
     */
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
     * One row per job: job_id is the rowid-alias primary key. cust_id, corp_id and agent_id use
     * the same names as customer_mapping.
     */
    private static final String JOB_CUSTOMER_MAPPING_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS job_customer_mapping(job_id INTEGER PRIMARY KEY, cust_id INTEGER, corp_id INTEGER, agent_id INTEGER, FOREIGN KEY (job_id) REFERENCES job(_id));";

    /**
     * A second set of names for the address table. TABLE_ADDRESS and TABLE_JOB_ADDRESS both
     * resolve to address.
     */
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
     * Creates the address table that Customer, job_customer, Enquiry and jobEnquiry reference for
     * their address ids. No column is NOT NULL.
     */
    private static final String JOB_ADDRESS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS address(_id INTEGER PRIMARY KEY AUTOINCREMENT, address_type INTEGER, location TEXT, floor INTEGER, address TEXT, city TEXT, zip TEXT, poe TEXT, country TEXT, latitude REAL, longitude REAL, state TEXT);";

    /**
     * Signature columns that JOB_TABLE_CREATE spells out as literals instead of using these
     * constants. The version 14 step adds them to older job tables.
     */
    static final String JOB_ADDITIONAL_SERVICES_CUST_SIGN = "additional_services_cust_sign";
    static final String JOB_ADDITIONAL_SERVICES_SUP_SIGN = "additional_services_sup_sign";

    //volume calculator
    static final String ITEM_ID = "_id";
    /**
     * Column names of item. The unit and transport columns hold INTEGER codes;
     * migratorStringsToConstant maps older labels, for example CFT to 3, KG to 14, feet to 18 and
     * road to 1.
     */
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
     * name, quantity, volume, weight and transport_mode are NOT NULL. photo rows reference
     * item(_id) through photo_item_id.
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
     * Column names of equipment. Each row needs both a task id and a job id, which are NOT NULL
     * and reference task(_id) and job(_id).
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
    /**
     * Table and column names of items_class_type. It is a key and value table with no primary key,
     * so duplicate keys are allowed.
     */
    static final String ITEM_CLASS_TYPE_TABLE = "items_class_type";
    static final String ITEM_CLASS_TYPE_KEY = "items_class_type_key", ITEM_CLASS_TYPE_VALUE = "items_class_type_value";
    static final String ITEM_CLASS_TYPE_ID = "items_class_type_id";
    private static final String ITEM_CLASS_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS items_class_type(" +
            ITEM_CLASS_TYPE_KEY + " INTEGER , " +
            ITEM_CLASS_TYPE_VALUE + " TEXT  " +
            ");";
    /**
     * Contract flag of an equipment row, stored as INTEGER.
     */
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
    /**
     * Column names of expense. execution_id and survey_id are NOT NULL and both reference
     * job(_id). signature_path was added to older databases in the version 17 step.
     */
    static final String EXPENSE_EXECUTION_ID = "execution_id";
    static final String EXPENSE_SURVEY_ID = "survey_id";
    static final String EXPENSE_DATE = "date";
    static final String EXPENSE_DESCRIPTION = "description";
    static final String EXPENSE_AMOUNT = "amount";
    static final String EXPENSE_BILL_DOC_PATH = "doc_path";
    static final String EXPENSE_SIGNATURE_PATH = "signature_path";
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

    /**
     * Column that JOB_TABLE_CREATE writes as the literal job_article_type.
     */
    static final String JOB_ARTICLE_TYPE = "job_article_type";

    // insurance category type table
    private static final String INSURANCE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS insurance_category_type(insurance_type_id INTEGER PRIMARY KEY AUTOINCREMENT, insurance_type_key TEXT, insurance_type_value TEXT );";


    // feedback question table
    static final String FEEDBACK_QUESTION_QUE_ID = "question_id";
    /**
     * Column names of feedback_question. The table has no primary key, so question_id can repeat
     * across jobs. service_Type keeps its capital T, which SQLite matches case-insensitively.
     */
    static final String FEEDBACK_QUESTION_JOB_ID = "job_id";
    static final String FEEDBACK_QUESTION_SERVICE_TYPE = "service_Type";
    static final String FEEDBACK_QUESTION_TEMPLATE_TYPE = "template_type";
    static final String FEEDBACK_QUESTION_REMARKS = "remarks";
    static final String FEEDBACK_QUESTION_RATING = "rating";
    static final String FEEDBACK_QUESTION_RATING_TYPE = "rating_type";
    static final String FEEDBACK_QUESTION_QUE = "question";
    /**
     * Column names of insurance_category_type; INSURANCE_TYPE_TABLE_CREATE writes the same names
     * as literals.
     */
    static final String INSURENCE_TYPE_ID = "insurance_type_id";
    static final String INSURENCE_TYPE_KEY = "insurance_type_key";
    static final String INSURENCE_TYPE_VALUE = "insurance_type_value";
    /**
     * template_type is TEXT here, yet it holds codes once migratorStringsToConstant maps Rating,
     * Suggestion and Overall to 1, 2 and 3.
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
    /**
     * Column names of job_assign_tracking, matching TABLE_JOB_ASSIGN_TRACKING_CREATE.
     */
    public static final String JOB_ASSIGN_TRACKING_JOB_ID = "job_id";
    public static final String JOB_ASSIGN_TRACKING_MOBILE = "mobile";
    public static final String JOB_ASSIGN_TRACKING_TYPE = "type";
    public static final String JOB_ASSIGN_TRACKING_MESSAGE = "message";
    public static final String JOB_ASSIGN_TRACKING_TIME = "time";
    public static final String JOB_ASSIGN_TRACKING_JOB_DETAIL = "job_detail";

    //insurance table
    static final String INSURANCE_FORM_ID = "insurance_form_id";
    /**
     * Column names of insurance_form. Two differ from their constant names:
     * INSURANCE_FORM_NET_VOL_UNIT is insurance_form_vol_unit and INSURANCE_FORM_WT_UNIT is
     * insurance_form_net_wt_unit. Code should go through the constants rather than derive a column
     * name.
     */
    static final String INSURANCE_FORM_PACKET_ID = "insurance_form_packet_id";
    static final String INSURANCE_FORM_IMPORT_PACKET_ID = "insurance_form_import_packet_id";
    static final String INSURANCE_FORM_JOB_ID = "insurance_form_job_id";
    static final String INSURANCE_FORM_SURVEY_ID = "insurance_form_survey_id";
    /**
     * Item type code. migratorStringsToConstant maps Item, Pet, Vehicle and Direct to 0, 4, 5 and
     * 6.
     */
    static final String INSURANCE_FORM_ITEM_TYPE = "insurance_form_item_type";
    static final String INSURANCE_FORM_TYPE = "insurance_form_type";
    static final String INSURANCE_FORM_NAME = "insurance_form_package_name";
    /**
     * insurance_form_items was added to older databases in the version 21 step;
     * insurance_form_room arrived in the version 5 step.
     */
    static final String INSURANCE_FORM_ITEMS = "insurance_form_items";
    static final String INSURANCE_FORM_ROOM = "insurance_form_room";
    static final String INSURANCE_FORM_NET_VOL = "insurance_form_net_vol";
    static final String INSURANCE_FORM_WT = "insurance_form_wt";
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
    static final String INSURANCE_FORM_HEIGHT = "insurance_form_hgt";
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
     * Private create statement. The packet and job ids are plain INTEGER columns, and the table
     * declares no foreign keys.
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
    /**
     * goods_type_key is the local AUTOINCREMENT key that master_item and room_type_new reference.
     * goods_type_remote_key is a separate number that populateDefaultGoodsTypes assigns 1, 2, 3 in
     * array order.
     */
    static final String GOODS_TYPE_KEY = "goods_type_key", GOODS_TYPE_VALUE = "goods_type_value";
    static final String GOODS_TYPE_REMOTE_KEY = "goods_type_remote_key";

    /**
     * goods_type_value is NOT NULL, and populateDefaultRoomTypes looks rows up by that text. If
     * two rows hold equal values, the lookup takes whichever row comes first.
     */
    private static final String GOODS_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS goods_type(" +
            GOODS_TYPE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            GOODS_TYPE_REMOTE_KEY + " INTEGER , " +
            GOODS_TYPE_VALUE + " TEXT NOT NULL " +
            ");";


    // goods receive/return table

    static final String GOODS_REC_RET_ID = "id";
    /**
     * Column names of goods_receive_return. GOODS_REC_RET_REMOTE_ID is the column application_id,
     * and GOODS_REC_RET_BY is rec_ret_by.
     */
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
    static final String GOODS_REC_RET_IS_SYNCHED = "is_synched";
    static final String GOODS_REC_RET_REMOTE_ID = "application_id";
    static final String GOODS_REC_RET_IS_SIGN = "is_sign";
    static final String GOODS_REC_RET_SUP_SIGN = "sup_sign";
    /**
     * Inline create statement whose column names match the constants above. Many of these columns,
     * such as time, cust_sign and is_synched, reach older databases only through onUpgrade.
     */
    static final String GOODS_REC_RET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS goods_receive_return(id INTEGER PRIMARY KEY AUTOINCREMENT , warehouse_id REAL, bay_id REAL, job_id REAL, type INTEGER, import_id INTEGER, in_date TEXT, out_date TEXT, time TEXT, rec_ret_by TEXT, rec_vol REAL, rec_vol_unit INTEGER, partition_type INTEGER, description TEXT, cust_sign TEXT, vehicle_details TEXT, storage_type TEXT, create_date TEXT, expiry_date TEXT, longitude INTEGER, latitude INTEGER, trans_bay_id INTEGER, received_area INTEGER, recv_area_unit INTEGER, is_synched INTEGER, application_id INTEGER, is_sign INTEGER, sup_sign TEXT);";
    /**
     * Column names of goods_rec_ret_packet_mapping. GOODS_REC_RET_PACKET_MAPPING_WH_ID is the
     * column rack_id.
     */
    static final String GOODS_REC_RET_PACKET_MAPPING_ID = "id";
    static final String GOODS_REC_RET_PACKET_MAPPING_JOB_ID = "job_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_TYPE = "type";
    static final String GOODS_REC_RET_PACKET_MAPPING_GOODS_ID = "goods_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_PACKET_ID = "packet_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_BAY_ID = "bay_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_WH_ID = "rack_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_BIN_ID = "bin_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_RCVD_VOL = "rcvd_vol";
    static final String GOODS_REC_RET_PACKET_MAPPING_REMOTE_ID = "remote_id";
    static final String GOODS_REC_RET_PACKET_MAPPING_EXPIRY_DATE = "expiry_date";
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

    /**
     * Column names of job. Two constants differ from their columns: JOB_END_DATE is
     * job_scheduled_time and JOB_REPORTING_TIME is job_end_time.
     */
    static final String JOB_ID = "_id";
    static final String JOB_CUST_ID = "cust_id";
    static final String JOB_WAREHOUSE_ID = "warehouse_id";
    static final String JOB_ENQUIRY_JOB_ID = "enquiry_id";
    static final String JOB_DATE = "job_date";
    static final String JOB_START_DATE = "job_start_date";
    static final String JOB_END_DATE = "job_scheduled_time";
    static final String JOB_REPORTING_TIME = "job_end_time";
    static final String JOB_CUST_REMARKS = "customer_remarks";
    static final String JOB_SURVEYOR_FEEDBACK = "surveyor_feedback";
    static final String JOB_TRANSPORT_MODE = "transport_mode";
    static final String JOB_SIGN_LOC = "signature_location";

    /**
     * Per-stage signature columns of a job, one for the customer and one for the supervisor at
     * each stage. Older databases get them across the version 5, 14 and 20 steps.
     */
    static final String JOB_CUST_SIGN = "job_cust_sign";
    static final String JOB_SUP_SIGN = "job_sup_sign";
    static final String JOB_PACKING_CUST_SIGN = "packing_cust_sign";
    static final String JOB_PACKING_SUP_SIGN = "packing_sup_sign";
    static final String JOB_INSURANCE_CUST_SIGN = "insurance_cust_sign";
    static final String JOB_INSURANCE_SUP_SIGN = "insurance_sup_sign";
    static final String JOB_FEEDBACK_CUST_SIGN = "feedback_cust_sign";
    static final String JOB_FEEDBACK_SUP_SIGN = "feedback_sup_sign";
    static final String JOB_DELIVERY_CUST_SIGN = "delivery_cust_sign";
    static final String JOB_DELIVERY_SUP_SIGN = "delivery_sup_sign";
    static final String JOB_PRE_PACKING_CUST_SIGN = "pre_packing_cust_sign";
    static final String JOB_PRE_PACKING_SUP_SIGN = "pre_packing_sup_sign";
    static final String JOB_DAMAGE_CUST_SIGN = "damage_cust_sign";
    static final String JOB_DAMAGE_SUP_SIGN = "damage_sup_sign";
    static final String JOB_HANDYMAN_SERVICES_CUST_SIGN = "handyman_services_cust_sign";
    static final String JOB_HANDYMAN_SERVICES_SUP_SIGN = "handyman_services_sup_sign";
    static final String JOB_REMARKS = "job_remarks";
    static final String JOB_FEEDBACK = "job_feedback";
    static final String JOB_GROSS_PERCENTAGE = "job_gross_percentage";
    static final String JOB_IS_FLAT_VOL_FLAG = "job_is_flat_vol";

    /**
     * Columns remote_is_military and remote_military_type, added to older databases in the version
     * 16 step.
     */
    static final String JOB_IS_MILITARY = "remote_is_military";
    static final String JOB_MILITARY_TYPE = "remote_military_type";

    static final String JOB_NO_VOLUME = "no_vol";
    static final String JOB_SHIPMENT_TYPE = "shipment_type";
    static final String JOB_TRANSPORT_TYPE = "trans_type";
    static final String JOB_SIGN_DATE = "sign_date";
    static final String JOB_FREIGHT_DESCRIPTION = "freight_description";
    static final String JOB_INSTRUCTION = "job_instruction";
    static final String JOB_MULTIADDRESSTYPE = "multi_address_type";
    static final String JOB_VOL_UNIT = "vol_unit";
    static final String JOB_WT_UNIT = "wt_unit";
    static final String JOB_IS_VEHICLE_FLAT_VOL = "vehicle_flat_vol";
    static final String JOB_IS_VEHICLE_FLAT_VOL_UNIT = "vehicle_flat_volunit";
    static final String JOB_IS_VEHICLE_FLAT_QTY = "vehicle_flat_qty";
    static final String JOB_IS_VEHICLE_FLAT_WEIGHT = "vehicle_flat_wgt";
    static final String JOB_IS_VEHICLE_FLAT_WEIGHT_UNIT = "vehicle_flat_wgt_unit";
    static final String JOB_IS_PET_FLAT_VOL = "pet_flat_vol";
    static final String JOB_IS_PET_FLAT_VOL_UNIT = "pet_flat_volunit";
    static final String JOB_IS_PET_FLAT_QTY = "pet_flat_qty";
    static final String JOB_IS_PET_FLAT_WEIGHT = "pet_flat_wgt";
    static final String JOB_TOTAL_GOODS_RECEIVED = "job_goods_rec_vol";
    static final String JOB_IS_PET_FLAT_WEIGHT_UNIT = "pet_flat_wgt_unit";
    static final String JOB_TOTAL_CHARGABLE_WEIGHT = "job_chargable_weight";
    static final String JOB_TOTAL_CHARGABLE_WEIGHT_UNIT = "job_chargable_wgt_unit";
    static final String JOB_LOADING_SUMMARY_SUP_SIGN = "loading_summary_sup_sign";
    static final String JOB_UNLOADING_SUMMARY_SUP_SIGN = "unloading_summary_sup_sign";
    static final String JOB_REMARK_EXCEPTION = "job_remark_exception";
    static final String JOB_IS_PACKET_VOLUME_AVAILABLE = "job_is_packet_vol_available";
    static final String JOB_STORAGE_UNIT = "job_storage_unit";

    /**
     * order_id, order_string_id and string_id are TEXT, while remote_id is INTEGER.
     */
    static final String JOB_ORDER_ID = "order_id";
    static final String JOB_ORDER_STRING_ID = "order_string_id";
    static final String JOB_UNIQUE_ID = "unique_id";
    static final String JOB_STRING_ID = "string_id";
    static final String JOB_PACKETS_IS_FLAT = "job_is_packets_flat";
    /**
     * Packet count per job. During the version 22 step, addLastIndexForPacket fills it for jobs
     * that already exist.
     */
    static final String JOB_NUMBER_OF_PACKET = "job_number_of_packet";
    static final String JOB_TOTAL_PACKED_WEIGHT = "job_total_packed_weight";
    static final String JOB_TOTAL_PACKED_CFT_VOL = "job_total_packed_cft_vol";
    static final String JOB_INC_VEHICLE_FLAG = "inc_vehicle_flag";
    static final String JOB_INC_PET_FLAG = "inc_pet_flag";
    static final String JOB_SURVEY_ID = "job_survey_id";
    static final String JOB_SURVEY_TRANSPORT_MODE = "job_survey_transport_mode";
    static final String JOB_STATUS = "status";
    static final String JOB_REMOTE_ID = "remote_id";
    /**
     * is_multisupervisor defaults to 0 both in the create statement and in the ALTER run by
     * addMultiSupervisorColumns. Fresh and upgraded rows therefore both read 0 until something
     * sets the flag.
     */
    static final String JOB_IS_MULTI_SUPERVISOR = "is_multisupervisor";

    /**
     * enquiry_id is NOT NULL, so a job row needs a jobEnquiry row id first. job_gross_percentage
     * is the column that setGrossPercentage fills with 25 during the version 11 step.
     */
    private static final String JOB_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS job("
            + JOB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + JOB_ORDER_ID + " TEXT , "
            + JOB_ORDER_STRING_ID + " TEXT , " + JOB_STRING_ID + " TEXT , "
            + JOB_REMOTE_ID + " INTEGER, " + JOB_WAREHOUSE_ID + " INTEGER, " +
            JOB_CUST_ID + " INTEGER, " + JOB_ENQUIRY_JOB_ID + " INTEGER NOT NULL, "
            + JOB_DATE + " TEXT , " + JOB_START_DATE + " TEXT, " + JOB_END_DATE + " TEXT, "
            + JOB_REPORTING_TIME + " TEXT , " + JOB_CUST_REMARKS + " TEXT, "
            + JOB_SURVEYOR_FEEDBACK + " TEXT, " + JOB_STATUS + " TEXT, " + JOB_TRANSPORT_MODE + " INTEGER,"
            + JOB_SURVEY_ID + " INTEGER, " + JOB_SURVEY_TRANSPORT_MODE + " INTEGER, "
            + JOB_INC_PET_FLAG + " INTEGER, "
            + JOB_PACKETS_IS_FLAT + " INTEGER, job_article_type INTEGER, "
            + JOB_NUMBER_OF_PACKET + " INTEGER, " + JOB_TOTAL_PACKED_CFT_VOL + " REAL, "
            + JOB_INC_VEHICLE_FLAG + " INTEGER, " + JOB_SIGN_LOC + " TEXT, " + JOB_UNIQUE_ID +
            " TEXT, " + JOB_PACKING_CUST_SIGN + " TEXT, " + JOB_PACKING_SUP_SIGN + " TEXT, "
            + JOB_CUST_SIGN + " TEXT, " + JOB_SUP_SIGN + " TEXT, " + JOB_INSURANCE_CUST_SIGN + " TEXT, "
            + JOB_INSURANCE_SUP_SIGN + " TEXT, " + JOB_FEEDBACK_CUST_SIGN + " TEXT, "
            + JOB_FEEDBACK_SUP_SIGN + " TEXT, " + JOB_DELIVERY_CUST_SIGN + " TEXT, "
            + JOB_DELIVERY_SUP_SIGN + " TEXT, " + JOB_PRE_PACKING_CUST_SIGN + " TEXT, "
            + JOB_PRE_PACKING_SUP_SIGN + " TEXT, " + JOB_DAMAGE_CUST_SIGN + " TEXT, "
            + JOB_DAMAGE_SUP_SIGN + " TEXT, " + JOB_HANDYMAN_SERVICES_CUST_SIGN + " TEXT, "
            + JOB_HANDYMAN_SERVICES_SUP_SIGN + " TEXT, "
            + "additional_services_cust_sign TEXT, "
            + "additional_services_sup_sign TEXT, "
            + JOB_REMARKS + " TEXT, " + JOB_FEEDBACK + " TEXT, "
            + JOB_GROSS_PERCENTAGE + " INTEGER, " + JOB_IS_FLAT_VOL_FLAG + " INTEGER, "
            + JOB_IS_MILITARY + " INTEGER, " + JOB_MILITARY_TYPE + " INTEGER, " + JOB_NO_VOLUME + " INTEGER, "
            + JOB_SHIPMENT_TYPE + " INTEGER, " + JOB_TRANSPORT_TYPE + " INTEGER, " + JOB_SIGN_DATE + " TEXT, "
            + JOB_FREIGHT_DESCRIPTION + " TEXT, " + JOB_INSTRUCTION + " TEXT, " + JOB_TOTAL_PACKED_WEIGHT + " REAL, "
            + JOB_MULTIADDRESSTYPE + " INTEGER, "
            + JOB_VOL_UNIT + " TEXT, " + JOB_WT_UNIT + " TEXT, " + JOB_IS_VEHICLE_FLAT_VOL + " REAL, "
            + JOB_IS_VEHICLE_FLAT_VOL_UNIT + " INTEGER, " + JOB_IS_VEHICLE_FLAT_QTY + " INTEGER, "
            + JOB_IS_VEHICLE_FLAT_WEIGHT + " REAL, " + JOB_IS_VEHICLE_FLAT_WEIGHT_UNIT + " INTEGER, "
            + JOB_IS_PET_FLAT_VOL + " REAL, " + JOB_IS_PET_FLAT_VOL_UNIT + " INTEGER, " + JOB_IS_PET_FLAT_QTY + " INTEGER, "
            + JOB_IS_PET_FLAT_WEIGHT + " REAL, " + JOB_TOTAL_GOODS_RECEIVED + " REAL, " + JOB_IS_PET_FLAT_WEIGHT_UNIT + " INTEGER, "
            + JOB_TOTAL_CHARGABLE_WEIGHT + " INTEGER, " + JOB_TOTAL_CHARGABLE_WEIGHT_UNIT + " INTEGER, "
            + JOB_LOADING_SUMMARY_SUP_SIGN + " TEXT, " + JOB_UNLOADING_SUMMARY_SUP_SIGN + " TEXT, "
            + JOB_REMARK_EXCEPTION + " TEXT, " + JOB_IS_PACKET_VOLUME_AVAILABLE + " INTEGER, "
            + JOB_STORAGE_UNIT + " INTEGER, " + JOB_IS_MULTI_SUPERVISOR + " INTEGER DEFAULT 0, "
            + "FOREIGN KEY (" + JOB_CUST_ID + ") REFERENCES job_customer (_id), "
            + "FOREIGN KEY (" + JOB_ENQUIRY_JOB_ID + ") REFERENCES "
            + "jobEnquiry (_id));";


    /**
     * Name and salutation columns of job_customer. Unlike Customer, this table stores salutation
     * as TEXT.
     */
    static final String JOB_CUSTOMER_NAME = "cust_name";
    static final String JOB_CUSTOMER_SALUTATION = "cust_salutation";
    /**
     * cust_name, cust_mobile and address_id are NOT NULL, and address_id references address(_id).
     */
    private static final String JOB_CUSTOMER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + "job_customer(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_CUSTOMER_NAME + " TEXT not null, "
            + "cust_email TEXT, cust_mobile TEXT NOT NULL, "
            + "address_id INTEGER NOT NULL, contact_person"
            + " TEXT,account_type INTEGER,cust_company TEXT,"
            + JOB_CUSTOMER_SALUTATION + " TEXT,cust_middle_name TEXT,"
            + "cust_last_name TEXT,cust_country_code TEXT,"
            + "cust_country_code_name TEXT,"
            + "FOREIGN KEY (address_id) REFERENCES "
            + "address(_id));";


    /**
     * Column names of jobEnquiry. JOB_ENQUIRY_STORAGE_START_DATE is storage_sart_date. The
     * pack-until date here is pack_date_to, whereas Enquiry names its matching column
     * packing_date_to.
     */
    static final String JOB_ENQUIRY_ID = "_id";
    static final String JOB_ENQUIRY_SERVICE_TYPE = "service_type";
    static final String JOB_ENQUIRY_PRODUCT_TYPE = "product_type";
    static final String JOB_ENQUIRY_STORAGE_PRODUCT_TYPE = "storage_product_type";
    static final String JOB_ENQUIRY_GOODS_TYPE = "goods_type";
    /**
     * Job type code. migratorStringsToConstant maps Local, Origin, Destination, Storage and
     * Packing to 1, 2, 3, 5 and 7.
     */
    static final String JOB_ENQUIRY_JOB_TYPE = "job_type";
    static final String JOB_ENQUIRY_JOB_DIRECTION = "job_direction";
    static final String JOB_ENQUIRY_TRANSPORT_TYPE = "transport_type";
    static final String JOB_ENQUIRY_MOVE_DATE = "move_date";
    static final String JOB_ENQUIRY_PACKING_DATE = "packing_date";
    static final String JOB_ENQUIRY_LOADING_DATE = "loading_date";
    static final String JOB_ENQUIRY_ARRIVAL_DATE = "arrival_date";
    static final String JOB_ENQUIRY_PACK_DATE_TO = "pack_date_to";
    static final String JOB_ENQUIRY_EST_DELIVERY_DATE = "est_delivery_date";
    static final String JOB_ENQUIRY_EST_DEPARTURE_DATE = "est_departure_date";
    static final String JOB_ENQUIRY_STORAGE_START_DATE = "storage_sart_date";
    static final String JOB_ENQUIRY_STORAGE_FREQUENCY = "storage_frequency";
    static final String JOB_ENQUIRY_STORAGE_DURATION = "storage_duration";
    static final String JOB_ENQUIRY_STORAGE_MODE = "storage_mode";
    static final String JOB_ENQUIRY_ORIGIN_ADDRESS_ID = "origin_address_id";
    static final String JOB_ENQUIRY_DEST_ADDRESS_ID = "dest_address_id";
    /**
     * Added to older databases in the version 13 step.
     */
    static final String JOB_ENQUIRY_STORAGE_GOODS_CATEGORY = "storage_goods_category";

    /**
     * origin_address_id is NOT NULL and dest_address_id is optional. Both reference address(_id).
     */
    private static final String JOB_ENQUIRY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS jobEnquiry"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_ENQUIRY_SERVICE_TYPE + " TEXT, "
            + JOB_ENQUIRY_PRODUCT_TYPE + " TEXT, "
            + JOB_ENQUIRY_STORAGE_PRODUCT_TYPE + " TEXT, "
            + JOB_ENQUIRY_GOODS_TYPE + " TEXT, "
            + JOB_ENQUIRY_JOB_TYPE + " TEXT,"
            + JOB_ENQUIRY_JOB_DIRECTION + " TEXT,"
            + JOB_ENQUIRY_TRANSPORT_TYPE + " INTEGER, "
            + JOB_ENQUIRY_MOVE_DATE + " TEXT, "
            + JOB_ENQUIRY_PACKING_DATE + " TEXT, "
            + JOB_ENQUIRY_LOADING_DATE + " TEXT, "
            + JOB_ENQUIRY_ARRIVAL_DATE + " TEXT, "
            + JOB_ENQUIRY_PACK_DATE_TO + " TEXT, "
            + JOB_ENQUIRY_EST_DELIVERY_DATE + " TEXT, "
            + JOB_ENQUIRY_STORAGE_START_DATE + " TEXT, "
            + JOB_ENQUIRY_STORAGE_FREQUENCY + " INTEGER, "
            + JOB_ENQUIRY_STORAGE_DURATION + " INTEGER, "
            + JOB_ENQUIRY_STORAGE_MODE + " INTEGER, "
            + JOB_ENQUIRY_ORIGIN_ADDRESS_ID + " INTEGER NOT NULL, "
            + JOB_ENQUIRY_DEST_ADDRESS_ID + " INTEGER, "
            + JOB_ENQUIRY_STORAGE_GOODS_CATEGORY + " INTEGER, "
            + "FOREIGN KEY (" + JOB_ENQUIRY_ORIGIN_ADDRESS_ID + ") REFERENCES "
            + "address (_id), "
            + "FOREIGN KEY (" + JOB_ENQUIRY_DEST_ADDRESS_ID + ") REFERENCES "
            + "address(_id));";

    /**
     * Column names of job_type. populateDefaultJobTypes fills it with keys 1 upward in resource
     * array order.
     */
    static final String JOB_TYPE_ID = "job_type_id";
    static final String JOB_TYPE_KEY = "job_type_key";
    static final String JOB_TYPE_VALUE = "job_type_value";

    private static final String JOB_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS job_type"
            + "(" + JOB_TYPE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_TYPE_KEY + " TEXT, " + JOB_TYPE_VALUE + " TEXT );";


    /**
     * Column names of job_task_type. populateDefaultJobDirections writes a group label into
     * job_task_job_type and a route text into job_task_type_value, with keys starting at 0.
     */
    static final String JOB_TASK_TYPE_ID = "job_task_type_id";
    static final String JOB_TASK_TYPE_KEY = "job_task_type_key";
    static final String JOB_TASK_TYPE_VALUE = "job_task_type_value";
    static final String JOB_TASK_JOB_TYPE = "job_task_job_type";

    static final String JOB_TASK_TYPE_TABLE = "job_task_type";
    private static final String JOB_TASK_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + JOB_TASK_TYPE_TABLE + "(" + JOB_TASK_TYPE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_TASK_TYPE_KEY + " INTEGER , " + JOB_TASK_TYPE_VALUE + " TEXT NOT NULL , "
            + JOB_TASK_JOB_TYPE + " TEXT );";


    /**
     * multi_address rows default m_delivery_note_id to -1, the same default the version 29 ALTER
     * gives rows that existed before it.
     */
    private static final String JOB_MULTI_ADDRESS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS multi_address("
            + "m_address_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "m_address_name TEXT,m_address_phone TEXT,m_address TEXT,"
            + "m_address_email TEXT,m_address_packets TEXT,m_address_pin INTEGER,"
            + "m_delivery_note_id INTEGER DEFAULT -1 ,m_address_job_id INTEGER);";


    /**
     * Column names of mail_template. MAIL_ID is the column mail_type, an INTEGER PRIMARY KEY.
     * populateDefaultMailTemplate leaves it out, so SQLite assigns the next rowid.
     */
    public static final String MAIL_ID = "mail_type";
    public static final String MAIL_SUBJECT = "mail_subject";
    public static final String MAIL_CONTENT = "mail_content";
    public static final String MAIL_TEMPLATE_TYPE = "mail_template_type";
    private static final String MAIL_TEMPLATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS mail_template(" +
            "mail_type INTEGER PRIMARY KEY, "
            + MAIL_TEMPLATE_TYPE + " INTEGER, "
            + MAIL_SUBJECT + " TEXT, " + MAIL_CONTENT + " TEXT );";

    /**
     * Column names of label_template. The last three use an allocation_type_ prefix in the
     * database even though they belong to label templates. allocation_type_color reached older
     * databases in the version 10 step.
     */
    public static final String LABEL_TEMPLATE_ID = "label_template_id";
    public static final String LABEL_TEMPLATE_COUNT = "label_template_count";
    public static final String LABEL_TEMPLATE_START_ID = "label_template_start_id";
    public static final String LABEL_TEMPLATE_SERVICE_TYPE = "label_template_service_type";
    public static final String LABEL_TEMPLATE_GOODS_TYPE = "label_template_goods_type";
    public static final String LABEL_TEMPLATE_ORIGIN = "label_template_origin";
    public static final String LABEL_TEMPLATE_DEST = "label_template_dest";
    public static final String LABEL_TEMPLATE_TRANS_MODE = "label_template_trans_mode";
    public static final String LABEL_TEMPLATE_LABEL_DESC = "label_template_label_desc";
    public static final String LABEL_TEMPLATE_BRANCH = "label_template_branch";
    public static final String LABEL_TEMPLATE_FORMAT = "label_template_format";
    public static final String LABEL_TEMPLATE_NUM_PER_PAGE = "label_template_num_per_page";
    public static final String LABEL_TEMPLATE_LABEL_TYPE = "label_template_label_type";
    public static final String LABEL_TEMPLATE_PAGE_SIZE = "allocation_type_page_size";
    public static final String LABEL_TEMPLATE_CUST_SIGN = "allocation_type_cust_sign";
    public static final String LABEL_TEMPLATE_COLOR = "allocation_type_color";

    private static final String LABEL_TEMPLATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS label_template("
            + LABEL_TEMPLATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LABEL_TEMPLATE_COUNT + " INTEGER, " + LABEL_TEMPLATE_START_ID + " INTEGER, "
            + LABEL_TEMPLATE_SERVICE_TYPE + " TEXT, " + LABEL_TEMPLATE_GOODS_TYPE + " TEXT, "
            + LABEL_TEMPLATE_ORIGIN + " TEXT, " + LABEL_TEMPLATE_DEST + " TEXT, "
            + LABEL_TEMPLATE_TRANS_MODE + " TEXT, " + LABEL_TEMPLATE_LABEL_DESC + " TEXT, "
            + LABEL_TEMPLATE_BRANCH + " TEXT, " + LABEL_TEMPLATE_FORMAT + " INTEGER, "
            + LABEL_TEMPLATE_NUM_PER_PAGE + " INTEGER, " + LABEL_TEMPLATE_LABEL_TYPE + " INTEGER, "
            + LABEL_TEMPLATE_PAGE_SIZE + " INTEGER, " + LABEL_TEMPLATE_CUST_SIGN + " INTEGER, "
            + LABEL_TEMPLATE_COLOR + " INTEGER " + " );";

    /**
     * Private column names of liftvan_and_pallet. Crate rows reference its liftvan_and_pallet_id.
     */
    private static final String LIFTVAN_AND_PALLET_ID = "liftvan_and_pallet_id";
    private static final String LIFTVAN_AND_PALLET_SURVEY_ID = "liftvan_and_pallet_survey_id";
    private static final String LIFTVAN_AND_PALLET_TYPE = "liftvan_and_pallet_type";
    private static final String LIFTVAN_AND_PALLET_NAME = "liftvan_and_pallet_name";
    private static final String LIFTVAN_AND_PALLET_QTY = "liftvan_and_pallet_qty";
    private static final String LIFTVAN_AND_PALLET_NET_VOL = "liftvan_and_pallet_net_vol";
    private static final String LIFTVAN_AND_PALLET_GROSS_VOL = "liftvan_and_pallet_gross_vol";
    private static final String LIFTVAN_AND_PALLET_WT = "liftvan_and_pallet_wt";
    private static final String LIFTVAN_AND_PALLET_NET_VOL_UNIT = "liftvan_and_pallet_net_vol_unit";
    private static final String LIFTVAN_AND_PALLET_GROSS_VOL_UNIT = "liftvan_and_pallet_gross_vol_unit";
    private static final String LIFTVAN_AND_PALLET_WT_UNIT = "liftvan_and_pallet_wt_unit";
    private static final String LIFTVAN_AND_PALLET_PACKING_TYPE = "liftvan_and_pallet_packing_type";
    private static final String LIFTVAN_AND_PALLET_IS_LIFTVAN_AND_PALLET = "liftvan_and_pallet_is_liftvan_and_pallet";
    private static final String LIFTVAN_AND_PALLET_DESCRIPTION = "liftvan_and_pallet_description";
    private static final String LIFTVAN_AND_PALLET_IS_LIFTVAN = "liftvan_and_pallet_is_liftvan";
    private static final String LIFTVAN_AND_PALLET_IS_MULTIPLE_FLAG = "liftvan_and_pallet_is_multiple_flag";

    /**
     * Rows reference their job through liftvan_and_pallet_survey_id, which points at job(_id).
     */
    private static final String LIFTVAN_AND_PALLET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS liftvan_and_pallet("
            + LIFTVAN_AND_PALLET_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LIFTVAN_AND_PALLET_SURVEY_ID + " INTEGER , "
            + LIFTVAN_AND_PALLET_IS_MULTIPLE_FLAG + " INTEGER, "
            + LIFTVAN_AND_PALLET_TYPE + " TEXT, "
            + LIFTVAN_AND_PALLET_NAME + " TEXT, "
            + LIFTVAN_AND_PALLET_QTY + " INTEGER, "
            + LIFTVAN_AND_PALLET_NET_VOL + " REAL, "
            + LIFTVAN_AND_PALLET_GROSS_VOL + " REAL, "
            + LIFTVAN_AND_PALLET_WT + " REAL, "
            + LIFTVAN_AND_PALLET_NET_VOL_UNIT + " TEXT, "
            + LIFTVAN_AND_PALLET_GROSS_VOL_UNIT + " TEXT, "
            + LIFTVAN_AND_PALLET_WT_UNIT + " TEXT, "
            + LIFTVAN_AND_PALLET_PACKING_TYPE + " TEXT, "
            + LIFTVAN_AND_PALLET_IS_LIFTVAN_AND_PALLET + " INTEGER, "
            + LIFTVAN_AND_PALLET_GROSS_VOL_UNIT + "INTEGER,"
            + LIFTVAN_AND_PALLET_IS_LIFTVAN + " INTEGER, "
            + LIFTVAN_AND_PALLET_DESCRIPTION + " TEXT, "
            + "FOREIGN KEY (" + LIFTVAN_AND_PALLET_SURVEY_ID + ") REFERENCES job (_id)" + ");";


    /**
     * Column names of manpower. MANPOWER_ISCONTRACT and MANPOWER_DESCRIPTION map to
     * manpwer_is_contract and manpwer_desc, the spelling MANPOWER_TABLE_CREATE uses, so both must
     * change together.
     */
    static final String MANPOWER_ID = "_id";
    static final String MANPOWER_JOB_ID = "manpower_job_id";
    static final String MANPOWER_COST = "manpower_cost";
    static final String MANPOWER_NAME = "manpower_name";
    static final String MANPOWER_MOBILE = "manpower_mobile";
    static final String MANPOWER_ISCONTRACT = "manpwer_is_contract";
    static final String MANPOWER_DESCRIPTION = "manpwer_desc";
    static final String MANPOWER_DATE = "manpower_date";


    /*
     * Constants that name database tables and their columns, along with the
     * SQL statements that create those tables.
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
     * manpower needs a task id and a job id, both NOT NULL, referencing task(_id) and job(_id).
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
     * Names of the remote id and task id columns of manpower. They are declared after the
     * statement that already writes them as literals.
     */
    static final String MANPOWER_REMOTE_ID = "manpower_remote_id";
    static final String MANPOWER_TASK_ID = "manpower_task_id";

    /**
     * Public column names of multi_address, matching JOB_MULTI_ADDRESS_TABLE_CREATE.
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
     * Column names of master_vehicle_accessories, an id and a name.
     */
    public static final String MASTER_VEHICLE_ACCESSORIES_ID = "_id";
    public static final String MASTER_VEHICLE_ACCESSORIES_NAME = "name";

    /**
     * Column names of packet, created by PACKET_TABLE_CREATE. Several differ from their constant
     * names; for example, PACKET_WT_UNIT is packet_net_wt_unit, PACKET_ITEM_DETAILS is
     * packet_item_desc and PACKET_IS_VALUABLE is is_valuable. Always go through the constant.
     */
    static final String PACKET_REF_ID = "packet_ref_id";
    /**
     * Soft-delete flag. The version 23 step adds it and then sets 0 on every packet row that
     * already exists.
     */
    static final String PACKET_IS_DELETED = "pkt_is_deleted";
    static final String PACKET_IS_SYNCHED = "pkt_is_synched";
    static final String PACKET_STORAGE_STATUS = "pkt_storage_status";
    static final String PACKET_EXPECTED_OUT_DATE = "pkt_expected_out_date";
    /**
     * pkt_is_no_vol and pkt_unit_vol were added in the version 19 step, just before
     * populateVolAndUnitVolumeOnTop fills pkt_unit_vol.
     */
    static final String PACKET_NO_VOLUME = "pkt_is_no_vol";
    /**
     * Per-unit volume. populateVolAndUnitVolumeOnTop copies each packet's net volume here and
     * stores net volume times quantity in packet_net_vol.
     */
    static final String PACKET_UNIT_VOLUME = "pkt_unit_vol";
    static final String PACKET_ISDAMAGE = "packet_is_damage";
    static final String PACKET_MULTI_PACKET_MODE = "packet_multi_packet_mode";
    /**
     * Column label_no, declared INTEGER.
     */
    static final String PACKET_LABEL_NO = "label_no";
    static final String PACKET_JOB_ID = "packet_job_id";
    static final String PACKET_SURVEY_ID = "packet_survey_id";
    static final String PACKET_ID = "packet_id";
    static final String PACKET_NAME = "packet_package_name";
    static final String PACKET_SCAN_ID = "packet_scan_id";
    static final String PACKET_TYPE = "packet_type";
    static final String PACKET_QTY = "packet_qty";
    static final String PACKET_PACKING_TYPE = "packet_packing_type";
    static final String PACKET_EXPIRY_DATE = "packet_expiry_date";
    static final String PACKET_RECEIVED_DATE = "packet_received_date";
    static final String PACKET_HANDYMAN = "packet_handyman";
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
    /**
     * Packet kind code. migratorStringsToConstant maps Item to 0, packet/carton to 1, Crate to 2,
     * Liftvan/Pallet to 3, Vehicle to 4, Pet to 5 and Direct to 6.
     */
    static final String PACKET_PACKET_TYPE = "packet_packet_type";
    static final String PACKET_ORIGIN_SEAT_NO = "packet_origin_seat_no";
    static final String PACKET_ORIGIN_FLOOR_NO = "packet_origin_floor_no";
    static final String PACKET_DEST_SEAT_NO = "packet_dest_seat_no";
    static final String PACKET_DEST_FLOOR_NO = "packet_dest_floor_no";
    static final String PACKET_IS_HIDE = "packet_is_hide";
    static final String PACKET_MULTI_ADDRESS_ID = "packet_multi_address_id";
    static final String PACKET_ARTICLE_NAME = "packet_article_name";
    /**
     * Source flags. populateVolAndUnitVolumeOnTop sets is_from_app to 1 and is_from_mobile to 0
     * for packets whose import packet id is above 0, and the reverse for all others.
     */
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
     * populateDefaultPacketType seeds packet_type with keys 1 and 2.
     */
    private static final String PACKET_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS packet_type" +
            "(packet_type_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "packet_type_key TEXT, " +
            "packet_type_value TEXT );";
    static final String PACKET_TYPE_ID = "packet_type_id";
    static final String PACKET_TYPE_KEY = "packet_type_key";
    static final String PACKET_TYPE_VALUE = "packet_type_value";

    /**
     * packet_category has no primary key, and nothing in this class inserts rows into it.
     */
    private static final String PACKET_CATEGORY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS packet_category" +
            "(packet_category_key INTEGER, " +
            "packet_category_value TEXT );";
    static final String PACKET_CATEGORY_KEY = "packet_category_key";
    static final String PACKET_CATEGORY_VALUE = "packet_category_value";

    /**
     * packet_condition_value and packet_condition_code are NOT NULL, so every seeded entry must
     * supply both parts of its code and value string.
     */
    private static final String PACKET_CONDITION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS packet_condition_table" +
            "(packet_condition_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "packet_condition_key INTEGER , " +
            "packet_cond_is_active INTEGER , " +
            "packet_cond_symbol_type INTEGER , " +
            "packet_condition_value TEXT NOT NULL , " +
            "packet_condition_code TEXT NOT NULL, " +
            "packet_condition_is_damage INTEGER );";
    /**
     * Column names of packet_condition_table. is_active and symbol_type arrived in the version 22
     * step, and is_damage in version 14.
     */
    static final String PACKET_CONDITION_TABLE = "packet_condition_table";
    static final String PACKET_CONDITION_ID = "packet_condition_id";
    static final String PACKET_CONDITION_KEY = "packet_condition_key";
    static final String PACKET_CONDITION_IS_ACTIVE = "packet_cond_is_active";
    static final String PACKET_CONDITION_SYMBOL_TYPE = "packet_cond_symbol_type";
    static final String PACKET_CONDITION_VALUE = "packet_condition_value";
    static final String PACKET_CONDITION_CODE = "packet_condition_code";
    static final String PACKET_CONDITION_IS_DAMAGE = "packet_condition_is_damage";

    /**
     * Column names of packet_tracking. PACKET_TRACKING_VEHICLE_RESOURCE_ID is vehilce_resource_id,
     * spelled the same way in TABLE_PACKET_TRACKING_CREATE.
     */
    static final String PACKET_TRACKING_ID = "id";
    static final String PACKET_TRACKING_JOB_ID = "job_id";
    static final String PACKET_TRACKING_PACKET_ID = "packet_id";
    static final String PACKET_TRACKING_TASK_ID = "task_id";
    static final String PACKET_TRACKING_TASK_TYPE = "task_type";
    static final String PACKET_TRACKING_VEHICLE_RESOURCE_ID = "vehilce_resource_id";


    /**
     * goods_type is NOT NULL and references goods_type(goods_type_key). populateDefaultMasterItems
     * writes 0 into it for every seeded item.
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
    /**
     * Column names of master_item. The length, breadth, height and lbh_unit columns came to older
     * databases in the version 9 step.
     */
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

    /**
     * question_id is the local key. question_remote_id, added in the version 8 step, is not
     * written by populateDefaultFeedbackQuestions.
     */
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
    static final String MASTER_FEEDBACK_QUESTION_SERVICE_TYPE = "service_Type";
    static final String MASTER_FEEDBACK_QUESTION_TEMPLATE_TYPE = "template_type";
    static final String MASTER_FEEDBACK_QUESTION_RATING_TYPE = "rating_type";


    /**
     * Column names of rating_type. MASTER_RATING_TYPE_DESCRIPTION maps to descripton, the spelling
     * the table uses. The table declares UNIQUE (rating_type_name, rating_type_key) ON CONFLICT
     * REPLACE, so inserting a pair that already exists deletes the old row and adds the new one
     * with a fresh rating_type_id.
     */
    static final String MASTER_RATING_TYPE_ID = "rating_type_id";
    static final String MASTER_RATING_TYPE_KEY = "rating_type_key";
    static final String MASTER_RATING_TYPE_NAME = "rating_type_name";
    static final String MASTER_RATING_TYPE_DESCRIPTION = "descripton";

    /**
     * packing_type_key is an AUTOINCREMENT key, but populateDefaultPackingTypes writes explicit
     * keys 1 to 13. Those inserts only succeed when the table is empty.
     */
    private static final String PACKING_TYPE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS packing_type" +
                    "(packing_type_key INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "packing_type_value TEXT NOT NULL, " +
                    "packing_packet_type TEXT," +
                    "packing_type_sort TEXT );";
    /**
     * Column names of packing_type. packing_type_sort holds a short name, either taken from
     * resources or derived from the value by the version 24 step.
     */
    static final String PACKING_TYPE_TABLE = "packing_type";
    static final String PACKING_TYPE_KEY = "packing_type_key";
    static final String PACKING_TYPE_VALUE = "packing_type_value";
    static final String PACKING_PACKET_TYPE = "packing_packet_type";
    static final String PACKING_TYPE_VALUE_SORT = "packing_type_sort";


    /**
     * populateDefaultLiftVanAndPalletType seeds pallet_type with keys 1 and 2.
     */
    private static final String PALLET_TYPE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS pallet_type" +
                    "(pallet_type_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "pallet_type_key TEXT, " +
                    "pallet_type_value TEXT );";
    static final String PALLET_TYPE_ID = "pallet_type_id";
    static final String PALLET_TYPE_KEY = "pallet_type_key";


    /**
     * Column names of the warehouse table created by WAREHOUSE_TABLE_CREATE. MASTER_WAREHOUSE_DATA
     * is the column date, and MASTER_WAREHOUSE_USED_CAPICITY is used_vol.
     */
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
    /**
     * Numeric status. migratorStringsToConstant maps Active to 1 and Inactive to 2.
     */
    static final String MASTER_WAREHOUSE_STATUS = "status";
    static final String MASTER_WAREHOUSE_IS_SHOWING = "is_showing";
    static final String MASTER_WAREHOUSE_PICKUP_AREA = "pickup_area";
    static final String MASTER_WAREHOUSE_DISPATCH_AREA = "dispatch_area";
    static final String MASTER_WAREHOUSE_RECEIVING_AREA = "receiving_area";
    static final String MASTER_WAREHOUSE_LOAD_UNLOAD_AREA = "load_unload_area";
    static final String MASTER_WAREHOUSE_TOTAL_AREA = "total_area";
    static final String MASTER_WAREHOUSE_IS_FLAT = "is_flat";
    static final String MASTER_WAREHOUSE_MAX_HEIGHT = "max_height";
    static final String MASTER_WAREHOUSE_USED_CAPICITY = "used_vol";
    static final String MASTER_WAREHOUSE_NOT_USABLE_VOLUME = "not_usable_volume";
    static final String MASTER_WAREHOUSE_DATA = "date";


	// table names
	private static final String TABLE_ALLOCATION_TYPE = "allocation_type";
	/**
	 * Table names. TABLE_CUSTOMER and TABLE_DELIVERY_NOTE keep their capital letters; SQLite
	 * matches table names case-insensitively, so lookups in any case find them.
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
	 * Column names of survey. SURVEY_ID is BaseColumns._ID, which is _id.
	 */
	static final String SURVEY_DATE = "survey_date";
	static final String SURVEY_SCHEDULED_DATE = "survey_scheduled_date";
	static final String SURVEY_SCHEDULED_TIME = "survey_scheduled_time";
	static final String SURVEY_END_TIME = "survey_end_time";

	static final String SURVEY_ENQUIRY_ID = "enquiry_id";
	static final String SURVEY_CUST_REMARKS = "customer_remarks";
	static final String SURVEY_SURVEYOR_FEEDBACK = "surveyor_feedback";
	/**
	 * Declared INTEGER. migratorStringsToConstant turns stored active into 3 and Completed into 4.
	 */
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

	/**
	 * Column names of survey_packing_type, created by TABLE_SURVEY_PACKING_TYPE_CREATE. The
	 * s_value column came in the version 23 step.
	 */
	static final String SURVEY_PACKING_TYPE_ID = "survey_packing_type_id";
	static final String SURVEY_PACKING_TYPE_VALUE = "survey_packing_type_value";
	static final String SURVEY_PACKING_TYPE_S_VALUE = "survey_packing_type_s_value";
	static final String SURVEY_PACKING_TYPE_KEY = "survey_packing_type_key";

	/**
	 * is_sea_lcl and gross_percent reached older survey tables in the version 17 step.
	 */
	static final String SURVEY_IS_SEA_LCL = "is_sea_lcl";

	static final String SURVEY_GROSS_PERCENT = "gross_percent";

	/**
	 * survey_date, survey_scheduled_date, survey_scheduled_time and enquiry_id are NOT NULL. The
	 * table references Customer and Enquiry by their _id.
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


    /**
     * Table name of checklist_master, plus the column names of summery_checklist_master, which
     * reuses the question_id, question and address_type names.
     */
    public static final String TABLE_CHECKLIST_MASTER = "checklist_master";
    public static final String SUMMERY_CHECKLIST_MASTER_ID = "question_id";
    public static final String SUMMERY_CHECKLIST_MASTER_QUESTION = "question";
    public static final String SUMMERY_CHECKLIST_MASTER_ADDRESS_TYPE = "address_type";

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
    static final String TABLE_CRATE_TYPE = "crate_type";
    // rating type
    private static final String RATING_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS rating_type"
            + "(rating_type_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "rating_type_name TEXT , "
            + "rating_type_key INTEGER, "
            + "descripton TEXT , "
            + "UNIQUE  ( rating_type_name , rating_type_key )  ON CONFLICT REPLACE);";

    /**
     * Table name of the customer info report.
     */
    public static final String TABLE_CUSTOMER_INFO_REPORT = "customer_info_report";

    /**
     * Each report row references a job through job_ID. No column is NOT NULL, so a report can be
     * saved with fields still empty.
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

    /**
     * Table of damage entries, each carrying a packet id and a job id.
     */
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
    /**
     * Column names of state. STATE_ID is _id, and a state must name its country, since country_id
     * is NOT NULL.
     */
    static final String STATE_COUNTRY_ID = "country_id";
    static final String STATE_NAME = "state_name";
    static final String STATE_ID = BaseColumns._ID;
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
    /**
     * Column names of pet. PET_SURVEY_ID is survey_id, which references job(_id) in the statement
     * below.
     */
    static final String PET_TYPE = "pet_type";
    static final String PET_SURVEY_ID = "survey_id";

    // service type table

    static final String SERVICE_TYPE_TABLE = "service_type";
    /**
     * Column names of service_type. SERVICE_TYPE_KEY is service_key, which is NOT NULL and filled
     * 1 upward by populateDefaultServiceTypes.
     */
    static final String SERVICE_TYPE_VALUE = "service_type_value";
    static final String SERVICE_TYPE_KEY = "service_key";
    static final String SERVICE_TYPE_ID = "service_type_id";
    private static final String SERVICE_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + SERVICE_TYPE_TABLE
            + "("
            + SERVICE_TYPE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SERVICE_TYPE_KEY
            + " INTEGER NOT NULL, " + SERVICE_TYPE_VALUE + " TEXT  );";

    /**
     * Kennel and insurance columns of pet. PET_KEN_ABCD_UNIT is the column pet_ken_ancd_unit.
     */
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
    static final String PET_KEN_ABCD_UNIT = "pet_ken_ancd_unit";

    /**
     * pet_type, pet_is_ken, transport_mode and pet_is_in are NOT NULL, so every pet row needs them
     * even when no kennel or insurance applies.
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
    /**
     * pets_type has a local AUTOINCREMENT key and a remote key, which populateDefaultPetType
     * numbers 1 to 3.
     */
    static final String PETS_TYPE_KEY = "pets_type_key";
    static final String PETS_TYPE_REMOTE_KEY = "pets_type_remote_key";
    static final String PETS_TYPE = "pets_type_value";
    private static final String PETS_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + PETS_TYPE_TABLE + "(" + PETS_TYPE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PETS_TYPE_REMOTE_KEY + " INTEGER , " + PETS_TYPE + " TEXT NOT NULL );";

    /**
     * Table name of document.
     */
    static final String TABLE_DOCUMENT = "document";

    // Photo table
    static final String PHOTO_ID = BaseColumns._ID;
    /**
     * Column names of photo. photo_abs_name and photo_thumbnail are NOT NULL file paths, which
     * migrateMediaFolder rewrites when the media folder moves.
     */
    static final String PHOTO_ITEM_ID = "photo_item_id";
    static final String PHOTO_TYPE = "photo_type";
    static final String PHOTO_SELECTED = "photo_selected";
    static final String PHOTO_ABS_NAME = "photo_abs_name";
    static final String PHOTO_THUMBNAIL = "photo_thumbnail";
    static final String PHOTO_SUB_TYPE = "photo_sub_type";
    /**
     * Each photo row references item(_id) through photo_item_id. photo_selected, photo_type and
     * photo_sub_type reached older tables in the version 7, 11 and 14 steps.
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
     * Columns of the table named storage_voume_mapping. Two differ from their constants:
     * STORAGE_VOLUME_SIGN is have_sigh and STORAGE_VOLUME_GOODS_REC_RET_ID is goode_rec_ret_id.
     */
    public static final String STORAGE_VOLUME_REMOTE_ID = "application_id";
    public static final String STORAGE_VOLUME_JOB_ID = "job_id";
    public static final String STORAGE_VOLUME_WAREHOUSE_ID = "warehouse_id";
    public static final String STORAGE_VOLUME_PARTITION_ID = "partition_id";
    public static final String STORAGE_VOLUME_GOODS_REC_RET_ID = "goode_rec_ret_id";
    public static final String STORAGE_VOLUME_STORAGE_TYPE = "storage_type";
    public static final String STORAGE_VOLUME_SIGN = "have_sigh";
    public static final String STORAGE_VOLUME_IN_CFT = "cft_volume";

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
    /**
     * Column names of storage_allocation. application_id was added to older databases in the
     * version 23 step.
     */
    public static final String STORAGE_ALLOCATION_REMOTE_ID = "application_id";
    public static final String STORAGE_ALLOCATION_JOB_ID = "job_id";
    public static final String STORAGE_ALLOCATION_WAREHOUSE_ID = "warehouse_id";
    public static final String STORAGE_ALLOCATION_BAY_ID = "bay_id";
    public static final String STORAGE_ALLOCATION_STORAGE_VOL = "volume";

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
     * Column names of summary_checklist. SUMMARY_CHECKLIST_COMMENT is the column address_type,
     * declared TEXT here.
     */
    public static final String SUMMARY_CHECKLIST_ID = "id";
    public static final String SUMMARY_CHECKLIST_JOB_ID = "job_id";
    public static final String SUMMARY_CHECKLIST_DELIVERY_ID = "delivery_id";
    public static final String SUMMARY_CHECKLIST_QUESTION = "question";
    public static final String SUMMARY_CHECKLIST_COMMENT = "address_type";
    public static final String SUMMARY_CHECKLIST_ANSWER = "answer";
    public static final String SUMMARY_CHECKLIST_IS_YES = "is_allow";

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
    /**
     * Column names of the table named room_type_new. goods_type is NOT NULL;
     * populateDefaultRoomTypes stores -1 there when a room's goods type is not found.
     */
    static final String ROOM_TYPE = "room_type";
    static final String ROOM_TYPE_ID = "room_type_id";
    static final String ROOM_GOODS_TYPE = "goods_type";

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
    /**
     * Column names of product_type. product_id is a plain INTEGER PRIMARY KEY without
     * AUTOINCREMENT, so explicit ids are kept as given.
     */
    static final String PRODUCT_ID = "product_id";
    static final String PRODUCT_NAME = "product_name";
    static final String P_SERVICE_TYPE = "p_service_type";
    private static final String PRODUCT_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + PRODUCT_TYPE_TABLE + "(" + PRODUCT_ID + " INTEGER PRIMARY KEY, "
            + PRODUCT_NAME + " TEXT NOT NULL, " + P_SERVICE_TYPE + " REAL NOT NULL  );";

    // resource mapping table
    static final String RESOURCE_MAPPING_TABLE = "resource_mapping";
    /**
     * Column names of resource_mapping. It links a job and a task to a manpower, vehicle or
     * equipment row by id only, with no declared foreign keys.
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
    /**
     * Column names of resource_type; key and value are both TEXT.
     */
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
    /**
     * Column names of salutation_type.
     */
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
    /**
     * Public column names of shipment_type. transport_type is NOT NULL.
     */
    public static final String SHIPMENT_TYPE_REMOTE_ID = "remote_id";
    public static final String SHIPMENT_TYPE_NAME = "name";
    public static final String SHIPMENT_TYPE_TRANSPORT = "transport_type";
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
    /**
     * Column names of sign_location. date and sign_type reached older databases in the version 24
     * step.
     */
    public static final String SIGN_LOCATION_JOB_ID = "job_id";
    public static final String SIGN_LOCATION_LAT = "latitude";
    public static final String SIGN_LOCATION_LOG = "longitude";
    public static final String SIGN_LOCATION_SUMMERY_TYPE = "summery_type";
    public static final String SIGN_LOCATION_ADDRESS = "address";
    public static final String SIGN_LOCATION_DATETIME = "date";
    public static final String SIGN_LOCATION_SIGNTYPE = "sign_type";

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
     * Both names resolve to the same address table.
     */
    static final String TABLE_JOB_ADDRESS = "address";


    /**
     * Further table names. TABLE_MASTER_WAREHOUSE is the table warehouse, and TABLE_STORAGE_VOLUME
     * is storage_voume_mapping.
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
    public static final String TABLE_STORAGE_VOLUME = "storage_voume_mapping";
    public static final String TABLE_SUMMARY_CHECKLIST = "summary_checklist";
    public static final String TABLE_SUMMERY_CHECKLIST_MASTER = "summery_checklist_master";

    /**
     * Each tracking row holds a job id, message, mobile, job detail, time and type, with an
     * AUTOINCREMENT id.
     */
    public static final String TABLE_JOB_ASSIGN_TRACKING_CREATE = "CREATE TABLE IF NOT EXISTS job_assign_tracking("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT , job_id INTEGER, message TEXT, mobile TEXT, job_detail TEXT, time TEXT, type INTEGER);";

    /**
     * survey_packing_type is a key and value table with an extra s_value column.
     */
    private static final String TABLE_SURVEY_PACKING_TYPE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SURVEY_PACKING_TYPE
            + "("
            + "survey_packing_type_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "survey_packing_type_key INTEGER, "
            + "survey_packing_type_value TEXT,"
            + "survey_packing_type_s_value TEXT "
            + ");";

    /**
     * Links a packet to the job, task and task type it passed through. The task_type codes follow
     * the same mapping that migratorStringsToConstant applies to task.
     */
    static final String TABLE_PACKET_TRACKING_CREATE = "CREATE TABLE IF NOT EXISTS packet_tracking("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT , job_id INTEGER, packet_id INTEGER, task_id INTEGER, task_type INTEGER, vehilce_resource_id INTEGER);";

    /**
     * Column names of task. TASK_TYPE is both the task column task_type and, in
     * TASK_LIST_TABLE_CREATE, the name of the task_type lookup table.
     */
    static final String TASK_ID = "_id";
    static final String TASK_JOB_ID = "job_id";
    static final String TASK_REMOTE_ID = "remote_id";
    static final String TASK_SURVEY_ID = "survey_id";
    /**
     * Task type code. migratorStringsToConstant maps Packing 1, Loading 2, UnLoading 3, UnPacking
     * 4, Handyman 5, Additional Services 6 and General 8.
     */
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
     * job_id and survey_id are NOT NULL, and both reference job(_id).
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

    /**
     * Column names of transport. The table has no primary key, and transport_currency reached
     * older databases in the version 5 step.
     */
    static final String TRANSPORT_SURVEY_ID = "survey_id";
    static final String TRANSPORT_JOB_ID = "job_id";
    static final String TRANSPORT_TYPE = "trans_type";
    static final String TRANSPORT_DECLARED = "declared";
    static final String TRANSPORT_PERCENT = "percent";
    static final String TRANSPORT_CURRENCY = "transport_currency";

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

    /**
     * Column names of vehicle. survey_id references job(_id), and transport_mode is a NOT NULL
     * code.
     */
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

    /**
     * Column names of unpacking. unpacking_id is a plain INTEGER column, not a key, so rows are
     * identified only by SQLite's hidden rowid.
     */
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

    /**
     * Public column names of user.
     */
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
     * master_vehicle_accessories holds only an id and a name.
     */
    public static final String TABLE_MASTER_VEHICLE_ACCESSORIES_CREATE = "CREATE TABLE IF NOT EXISTS master_vehicle_accessories "
            +
            "("
            +	"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT);";


    /**
     * vehicle_accessories rows carry a packet id, a selected flag, a name and a description.
     */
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

    public static final String VEHICLE_ACCESSORIES_ID = "_id";
    public static final String VEHICLE_ACCESSORIES_PACKET_ID = "packet_id";
    public static final String VEHICLE_ACCESSORIES_IS_SELECTED = "is_selected";
    public static final String VEHICLE_ACCESSORIES_NAME = "name";
    public static final String VEHICLE_ACCESSORIES_DESCRIPTION = "description";


    /**
     * Per-vehicle record of driver, registration, fuel, identification numbers, pickup and
     * delivery dates and times, and one condition text per side.
     */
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

    /**
     * Column names of template_type. In application mode 0, migratorStringsToConstant sets
     * template_type_key equal to template_type_id on every row.
     */
    static final String TEMPLATE_TYPE_TABLE = "template_type";
    static final String TEMPLATE_TYPE_ID = "template_type_id";
    static final String TEMPLATE_TYPE_KEY = "template_type_key";
    static final String TEMPLATE_TYPE_VALUE = "template_type_value";

    /**
     * Column names of unit_type. populateDefaultUnitTypes numbers keys from 1 and writes an empty
     * unit_type_type.
     */
    static final String UNIT_TYPE_TABLE = "unit_type";
    static final String UNIT_TYPE_KEY = "unit_type_key";
    static final String UNIT_TYPE_TYPE = "unit_type_type";
    static final String UNIT_TYPE_VALUE = "unit_type_value";

    /**
     * Column names of vehicle_type. populateDefaultVehicleType numbers remote keys 1 to 3.
     */
    static final String VEHICLE_TYPE_TABLE = "vehicle_type";
    static final String VEHICLE_TYPE_KEY = "vehicle_type_key";
    static final String VEHICLE_TYPE_REMOTE_KEY = "vehicle_type_remote_key";
    static final String VEHICLE_TYPE = "vehicle_type_value";

    /**
     * Column names of vehicle_allocation. VEHICLE_ALLOCATION_ID is the column vehicle_id, and
     * vehicle_scan_id came to older tables in the version 5 step.
     */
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
     * Most user columns are NOT NULL, including company and designation. Password, server URL,
     * send-to email, licence code, OS type, drive id and user type may stay empty.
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
     * unit_type has no primary key, and unit_type_value is NOT NULL.
     */
    private static final String UNIT_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + UNIT_TYPE_TABLE + "(" + UNIT_TYPE_KEY + " INTEGER , "
            + UNIT_TYPE_TYPE + " TEXT, "
            + UNIT_TYPE_VALUE
            + " TEXT NOT NULL " + ");";

    /**
     * Creates the table named task_type, because TASK_TYPE holds that string.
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
     * References task(_id) through TASK_ID, and job(_id).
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
     * Warehouse table. The flat, height, area and showing columns came to older databases in the
     * version 12, 20 and 21 steps.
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
        // Opens execution.db at DATABASE_VERSION with the default cursor factory. SQLiteOpenHelper
        // opens lazily, so onCreate or onUpgrade runs on the first getWritableDatabase or
        // getReadableDatabase call, not here.
        super(context, "execution.db", null, DATABASE_VERSION);
        // Kept for resources, shared preferences and the application data sources.
        // populateVolAndUnitVolumeOnTop casts this field itself to SurveyApp, so that upgrade step
        // needs the helper to be built with the application object.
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

        // Only creates tables. No lookup rows are seeded here; changeApplicationMode and
        // defalutConnetMode add them later.
        createTables(database);
    }

    /**
     * Creates every table of the schema; tables that already exist are left as they are.
     *
     * @param database The database.
     */
    private void createTables(SQLiteDatabase database) {
        // Tables are created in this fixed order, not in foreign-key order. SQLite resolves a
        // REFERENCES target only when rows change, so a table may name one created later, as city
        // does with country and state. Each statement uses IF NOT EXISTS, so on a populated
        // database this only adds missing tables and leaves existing ones and their rows
        // untouched.
        database.execSQL(ALLOCATION_TYPE_TABLE_CREATE);
        database.execSQL(BAY_TABLE_CREATE);
        database.execSQL(CARTON_SIZE_TYPE_TABLE_CREATE);
        database.execSQL(CHECKLIST_TABLE_CREATE);
        database.execSQL(CHECKLIST_MASTER_TABLE_CREATE);
        database.execSQL(CITY_TABLE_CREATE);
        database.execSQL(COSTING_ITEM_TABLE_CREATE);
        database.execSQL(COUNTRY_TABLE_CREATE);
        database.execSQL(CRATE_TABLE_CREATE);
        database.execSQL(CRATE_TYPE_TABLE_CREATE);
        database.execSQL(DEFAULT_CITY_TABLE_CREATE);
        database.execSQL(CUSTOMER_TABLE_CREATE);
        database.execSQL(CUSTOMER_MAPPING_TABLE_CREATE);
        database.execSQL(CURRENCY_TABLE_CREATE);
        database.execSQL(DELIVERY_NOTE_TABLE_CREATE);
        database.execSQL(DOCUMENT_TABLE_CREATE);
        database.execSQL(ENQUIRY_TABLE_CREATE);
        database.execSQL(JOB_ASSIGNEE_TABLE_CREATE);
        database.execSQL(JOB_CUSTOMER_MAPPING_TABLE_CREATE);
        database.execSQL(JOB_ADDRESS_TABLE_CREATE);
        database.execSQL(ITEM_TABLE_CREATE);
        database.execSQL(ITEM_CLASS_TYPE_TABLE_CREATE);
        database.execSQL(EQUIPMENT_TABLE_CREATE);
        database.execSQL(EXPENSE_TABLE_CREATE);
        database.execSQL(INSURANCE_TYPE_TABLE_CREATE);
        database.execSQL(FEEDBACK_QUESTION_TABLE_CREATE);
        database.execSQL(INSURANCE_FORM_TABLE_CREATE);
        database.execSQL(GOODS_TYPE_TABLE_CREATE);
        database.execSQL(GOODS_REC_RET_TABLE_CREATE);
        database.execSQL(GOODS_REC_RET_PACKET_MAPPING_TABLE_CREATE);
        // job references job_customer and jobEnquiry, which are created right after it; that is
        // allowed for the reason noted at the top of this method.
        database.execSQL(JOB_TABLE_CREATE);
        database.execSQL(JOB_CUSTOMER_TABLE_CREATE);
        database.execSQL(JOB_ENQUIRY_TABLE_CREATE);
        database.execSQL(JOB_TYPE_TABLE_CREATE);
        database.execSQL(JOB_TASK_TYPE_TABLE_CREATE);
        database.execSQL(JOB_MULTI_ADDRESS_TABLE_CREATE);
        database.execSQL(MAIL_TEMPLATE_TABLE_CREATE);
        database.execSQL(LABEL_TEMPLATE_TABLE_CREATE);
        database.execSQL(LIFTVAN_AND_PALLET_TABLE_CREATE);
        database.execSQL(PACKET_TABLE_CREATE);
        database.execSQL(MANPOWER_TABLE_CREATE);
        database.execSQL(PACKET_TYPE_TABLE_CREATE);
        database.execSQL(PACKET_CATEGORY_TABLE_CREATE);
        database.execSQL(PACKET_CONDITION_TABLE_CREATE);
        database.execSQL(MASTER_ITEM_TABLE_CREATE);
        database.execSQL(MASTER_FEEDBACK_QUESTION_TABLE_CREATE);
        database.execSQL(PACKING_TYPE_TABLE_CREATE);
        database.execSQL(PALLET_TYPE_TABLE_CREATE);
        database.execSQL(SURVEY_TABLE_CREATE);
        database.execSQL(SUMMERY_CHECKLIST_MASTER_TABLE_CREATE);
        database.execSQL(RATING_TYPE_TABLE_CREATE);
        database.execSQL(TABLE_CUSTOMER_INFO_REPORT_CREATE);
        database.execSQL(TABLE_DAMAGE_REPORT_CREATE);
        database.execSQL(STATE_TABLE_CREATE);
        database.execSQL(SERVICE_TYPE_TABLE_CREATE);
        database.execSQL(PET_TABLE_CREATE);
        database.execSQL(PETS_TYPE_TABLE_CREATE);
        database.execSQL(PHOTO_TABLE_CREATE);
        database.execSQL(STORAGE_VOLUME_TABLE_CREATE);
        database.execSQL(STORAGE_ALLOCATION_TABLE_CREATE);
        database.execSQL(SUMMARY_CHECKLIST_TABLE_CREATE);
        database.execSQL(ROOM_TYPE_TABLE_CREATE);
        database.execSQL(PRODUCT_TYPE_TABLE_CREATE);
        database.execSQL(RESOURCE_MAPPING_TABLE_CREATE);
        database.execSQL(RESOURCE_TYPE_TABLE_CREATE);
        database.execSQL(SALUTATION_LIST_TABLE_CREATE);
        database.execSQL(SHIPEMENT_TYPE_TABLE_CREATE);
        database.execSQL(SIGN_LOCATION_TABLE_CREATE);
        database.execSQL(TABLE_JOB_ASSIGN_TRACKING_CREATE);
        database.execSQL(TABLE_SURVEY_PACKING_TYPE_CREATE);
        database.execSQL(TABLE_PACKET_TRACKING_CREATE);
        database.execSQL(TASK_TABLE_CREATE);
        database.execSQL(TRANSPORT_TABLE_CREATE);
        database.execSQL(VEHICLE_TABLE_CREATE);
        database.execSQL(UNPACKING_TABLE_CREATE);
        database.execSQL(TABLE_MASTER_VEHICLE_ACCESSORIES_CREATE);
        database.execSQL(TABLE_VEHICLE_ACCESSORIES_CREATE);
        database.execSQL(TABLE_VEHICLE_DETAILS_CREATE);
        database.execSQL(USER_TABLE_CREATE);
        database.execSQL(TEMPLATE_TYPE_TABLE_CREATE);
        database.execSQL(UNIT_TYPE_TABLE_CREATE);
        database.execSQL(TASK_LIST_TABLE_CREATE);
        database.execSQL(VEHICLE_TYPE_TABLE_CREATE);
        database.execSQL(VEHICLE_ALLOCATION_TABLE_CREATE);
        database.execSQL(WAREHOUSE_TABLE_CREATE);
    }


    /**
     * SQLiteOpenHelper calls this inside its upgrade transaction when the stored version is below
     * DATABASE_VERSION. Existing rows are kept: the steps add missing tables and columns, rewrite
     * values and seed rows. Because the switch has no break, entering at oldVersion runs that case
     * and every later one. An oldVersion below 5 matches no case, so only createTables runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(JobDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The same preferences file that migratorStringsToConstant and setGrossPercentage open.
        // The version 21 and 26 steps write to it through this handle.
        SharedPreferences preferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
        // Runs first so that any table introduced after oldVersion exists before the ALTERs below
        // touch it. Tables created here already carry every current column, so the
        // isColumnNotExist guards skip their ALTERs.
        createTables(sqLiteDatabase);
        // Each case falls through so that every later migration step is applied in turn
        switch (oldVersion) {
            // Example: a database at version 17 enters at case 17 and runs steps 17 through 29,
            // skipping 5 to 16.
            case 5:
                // Every column add is guarded. A step can therefore run against a table that
                // already has the column, such as one just made by createTables, without failing
                // on a duplicate column.
                if (isColumnNotExist("vehicle_allocation", "vehicle_scan_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE vehicle_allocation ADD COLUMN vehicle_scan_id TEXT ");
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
            // Packets gain a delivery note link, and delivery notes gain customer and supervisor
            // signature paths.
            case 6:
                if (isColumnNotExist("packet", "packet_delivery_note_id", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN packet_delivery_note_id INTEGER ");
                if (isColumnNotExist("Delivery_Note", "delivery_note_sup_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN delivery_note_sup_sign TEXT ");
                if (isColumnNotExist("Delivery_Note", "delivery_note_cust_sign", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE Delivery_Note ADD COLUMN delivery_note_cust_sign TEXT ");
            case 7:
                // ALTER TABLE ADD COLUMN leaves existing rows NULL in the new column unless the
                // statement gives a DEFAULT, as the later is_valuable and m_delivery_note_id adds
                // do.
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
                // Runs after the dimension and seat columns above exist. It converts text labels
                // stored by older versions into the numeric codes that current code expects,
                // across most tables.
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
                // Must follow the ALTER above: it writes job_gross_percentage on every job row,
                // which fails while that column is missing.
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
                // Bays gain parent_id here; max_height, total_area, qty and scan_id follow in the
                // version 20 step.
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


                // Seeds handyman costing items and checklists on a background thread at high
                // priority. onUpgrade does not wait, so the later steps and the return run while
                // this may still be working. The checklist seed opens a network connection, which
                // Android does not allow on the main thread, and its false result on failure is
                // discarded here.
                DefaultExecutorSupplierKt.runOnBackgroundThread(Priority.High, () -> {
                    populateDefaultHandyMan(sqLiteDatabase);
                    populateDefaultChecklists(sqLiteDatabase);
                    return null;
                });
            case 15:
                // Moves the media folders and rewrites photo paths first, then starts the local
                // backup service and schedules the drive backup worker, so backups see files in
                // their new place.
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

                // Adds the two default mail templates again. mail_type is assigned by SQLite, so
                // any existing template rows stay and the new ones are added beside them.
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

                // Runs after pkt_unit_vol, is_from_app and is_from_mobile exist, since it writes
                // all three together with the rescaled net volume and weight.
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


                // Stores the packet, liftvan and crate prefixes from string resources, so they
                // follow the device language at the time of the upgrade.
                preferences.edit().putString("com.beldator.sa.survey.PacketPrifixId", mContext.getString(R.string.packet_carton)).apply();
                preferences.edit().putString("com.beldator.sa.survey.LiftvanPrifixId", mContext.getString(R.string.liftvan_Pallet)).apply();
                preferences.edit().putString("com.beldator.sa.survey.CratePrifixId", mContext.getString(R.string.crate)).apply();
                // The InventoryFormat 0 written here does not last: case 26 writes 1 later in the
                // same pass, so every upgrade from version 26 or earlier ends with 1.
                preferences.edit().putInt("com.beldator.sa.survey.InventoryFormat", 0).apply();

            case 22:
                if (isColumnNotExist("packet_condition_table", "packet_cond_is_active", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet_condition_table ADD COLUMN packet_cond_is_active INTEGER ");

                if (isColumnNotExist("packet_condition_table", "packet_cond_symbol_type", sqLiteDatabase))
                    sqLiteDatabase.execSQL("ALTER TABLE packet_condition_table ADD COLUMN packet_cond_symbol_type INTEGER ");

                // Deletes and reinserts all packet conditions, so any edited or added conditions
                // are replaced by the resource defaults.
                populateDefaultPacketCondition(sqLiteDatabase);
                // Inserts the bundled currencies without clearing the table first, so they are
                // added next to any currency rows already present.
                populateDefaultCurrency(sqLiteDatabase);
                // Counts existing packets per job. pkt_is_deleted does not exist yet at this step,
                // so every packet row of a job is counted.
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

                // Sets pkt_is_deleted to 0 on every packet row, so a filter such as pkt_is_deleted
                // = 0 matches rows that predate the column instead of missing their NULL.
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


                // Derives a short name for every packing type from the initial letters of its
                // words and writes it to packing_type_sort.
                Cursor cursorPackingType = sqLiteDatabase.query("packing_type", null, null, null, null, null, null);
                if (cursorPackingType.moveToFirst()) {
                    while (!cursorPackingType.isAfterLast()) {

                        // A word containing any of these symbols is skipped, as are blank pieces
                        // and the exact word and. Example: Wooden Box and Crate gives WBC, while
                        // Anti-static Packing gives P because the hyphen drops the first word. And
                        // with a capital A is kept.
                        Pattern pattern = Pattern.compile("[!/@#$%&*()_+=|<>?{}\\[\\]~-]");
                        String packingTypeValue = cursorPackingType.getString(cursorPackingType.getColumnIndexOrThrow("packing_type_value"));
                        int packingTypeKey = cursorPackingType.getInt(cursorPackingType.getColumnIndexOrThrow("packing_type_key"));
                        String firstLetterStr = "";
                        String[] strArrOfStr = packingTypeValue.split(" ");

                        // Extract the Short Name's First Letter
                        for (String str : strArrOfStr) {
                            if (str.trim().isEmpty() || pattern.matcher(str).find() || str.equals("and"))
                                continue;
                            // Takes the first character as it stands, so a lower-case word gives a
                            // lower-case letter.
                            firstLetterStr += str.charAt(0);
                        }
                        ContentValues content = new ContentValues();
                        content.put("packing_type_sort", firstLetterStr);
                        // Keyed by packing_type_key, so each row receives only its own initials.
                        String where = "packing_type_key = " + packingTypeKey;
                        sqLiteDatabase.update("packing_type", content, where, null);
                        cursorPackingType.moveToNext();
                    }
                }
                cursorPackingType.close();

                // Backs up only when at least one job exists; an empty database skips both the
                // local and the drive backup.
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

                // Overrides the 0 written by the version 21 step.
                preferences.edit().putInt("com.beldator.sa.survey.InventoryFormat", 1).apply();

                // Reads the same preferences file as preferences above. A mode that was never set
                // counts as 0.
                int appMode = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE).getInt("com.beldator.sa.survey.ApplicationMode", 0);

                // In mode 0, the packing types derived in the version 24 step are deleted and
                // replaced by the 13 resource defaults. populateDefaultPackingTypes inserts them
                // with explicit keys 1 to 13, which only works on the empty table this delete
                // leaves.
                if (appMode == 0) {
                    sqLiteDatabase.delete("packing_type", null, null);
                    populateDefaultPackingTypes(sqLiteDatabase);
                }
                case 27:
                    // Adds is_multisupervisor to job and is_locked to packet, both defaulting to
                    // 0.
                    addMultiSupervisorColumns(sqLiteDatabase);
                case 28:

                    // DEFAULT 0 gives existing packets 0, matching the default in the create
                    // statement.
                    if (isColumnNotExist("packet", "is_valuable", sqLiteDatabase))
                        sqLiteDatabase.execSQL("ALTER TABLE packet ADD COLUMN is_valuable INTEGER  DEFAULT 0 ");
                case 29:
                    // Existing multi-address rows get -1, the same default the create statement
                    // declares.
                    if (isColumnNotExist("multi_address", "m_delivery_note_id", sqLiteDatabase))
                        sqLiteDatabase.execSQL("ALTER TABLE multi_address ADD COLUMN m_delivery_note_id INTEGER DEFAULT -1 ");

        }
    }



    /**
     * Public, and each column add is guarded by isColumnNotExist, so calling it again after the
     * columns exist changes nothing.
     */
    public void addMultiSupervisorColumns(SQLiteDatabase db) {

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
        // Preparing SELECT col FROM table fails when either the table or the column is missing, so
        // any exception means absent. The cursor is closed unread, so no rows are fetched. A
        // missing table also yields true; onUpgrade calls createTables first so that guarded
        // ALTERs meet existing tables.
        try {
            db.rawQuery(" SELECT " + colName + " FROM " + tableName, null).close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * For each packet from the packet data source, marks where it came from and rewrites volume
     * and weight from per-unit values to totals. Example: net volume 2.5, weight 4 and quantity 3
     * give pkt_unit_vol 2.5, packet_net_vol 7.5 and packet_wt 12.
     */
    private void populateVolAndUnitVolumeOnTop(SQLiteDatabase db) {
        // Skips the whole step when the upgrade handle is already closed.
        if (!db.isOpen()) {
            return;
        }

        // Passes the upgrade handle to the data source instead of letting it open the database,
        // because SQLiteOpenHelper refuses getWritableDatabase while its own upgrade is running.
        // The cast needs mContext to be the SurveyApp instance itself.
        List<Packet> allJobPackets = ((SurveyApp) mContext).getMPacketDataSource().
                allPacketsForOntop(db);
        ContentValues cv = new ContentValues();

        for (Packet packet : allJobPackets) {
            // One ContentValues is reused; clearing it keeps the previous packet's values out of
            // this update.
            cv.clear();
            if (packet.getImportPacketId() > 0) {
                //imported packet
                cv.put("is_from_app", 1);
                cv.put("is_from_mobile", 0);
            } else {
                cv.put("is_from_app", 0);
                cv.put("is_from_mobile", 1);
            }
            cv.put("pkt_unit_vol", packet.getNetVol());
            // packet_net_vol is declared INTEGER, but SQLite keeps a non-integral product such as
            // 7.5 as REAL, because converting it would lose the fraction.
            cv.put("packet_net_vol", packet.getNetVol() * packet.getQuantity());
            cv.put("packet_wt", packet.getWt() * packet.getQuantity());
            // Updates by packet_id, so exactly one packet row is written per loop pass.
            db.update("packet", cv, "packet_id = " + packet.getId(), null);

        }
    }

    /**
     * Switches lookup data between application modes. It always empties the shared master tables
     * and the mail templates. Mode 0 then refills them from resources and remote XML; any other
     * mode gets only the two mail templates back. It returns false as soon as room types, master
     * items or checklists cannot be loaded; tables already emptied stay empty and later seed steps
     * do not run. The remote fetches open network connections.
     */
    public boolean changeApplicationMode(int applicationMode, XmlPullParser parser) {
        // Opened through the helper, so this first call may itself trigger onCreate or onUpgrade.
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

        //Delete all templates from previous application Mode
        db.delete("mail_template", null, null);

        // Mode 0 also empties tables that other modes keep, such as currency, master items and the
        // checklist master.
        if (applicationMode == 0) {
            db.delete("job_type", null, null);
            db.delete("unit_type", null, null);
            db.delete("template_type", null, null);
            db.delete("master_feedback_question", null, null);
            db.delete("currency", null, null);
            db.delete("costing_item", null, null);
            db.delete("master_item", null, null);
            db.delete("checklist_master", null, null);

            populateDefaultMailTemplate(db);
            // Goods types go in before room types, because populateDefaultRoomTypes looks each
            // room's goods type up by its text in goods_type.
            populateDefaultGoodsTypes(db);

            // Each remote-backed step returns false if its XML cannot be fetched or parsed. Room
            // types are checked first, so a failure there also leaves master items and checklists
            // empty.
            Boolean bIsAllMstDataImported = populateDefaultRoomTypes(db);
            if (!bIsAllMstDataImported)
                return false;

            bIsAllMstDataImported = populateDefaultMasterItems(db);
            if (!bIsAllMstDataImported)
                return false;

            bIsAllMstDataImported = populateDefaultChecklists(db);
            if (!bIsAllMstDataImported)
                return false;

            // Job directions fill job_task_type, which was emptied at the top of this method.
            populateDefaultJobDirections(db);
            populateDefaultJobTypes(db);
            populateDefaultPetType(db);
            populateDefaultVehicleType(db);
            populateDefaultUnitTypes(db);
            // packing_type was emptied at the top, which the explicit keys written by
            // populateDefaultPackingTypes require.
            populateDefaultPackingTypes(db);
            populateDefaultTemplateTypes(db);
            populateDefaultServiceTypes(db);
            populateDefaultFeedbackQuestions(db);
            // currency was emptied in this branch, so the bundled list replaces it completely.
            populateDefaultCurrency(db);
            populateDefaultPacketType(db);
            populateDefaultCrateType(db);
            populateDefaultLiftVanAndPalletType(db);
            populateDefaultCartonSize(db);
            // Deletes the packet conditions itself before inserting the defaults.
            populateDefaultPacketCondition(db);
            populateDefaultHandyMan(db);
            // Uses the parser the caller passed in and writes through the shipment data source,
            // not through this db handle. Its errors are logged and swallowed, so this method
            // still returns true.
            populateDefaultShipmentType(parser);
        } else
            populateDefaultMailTemplate(db);

        return true;
    }

    /**
     * Only resets packet conditions to the resource defaults; no other lookup table is touched.
     */
    public void defalutConnetMode() {
        SQLiteDatabase db = this.getWritableDatabase();

        populateDefaultPacketCondition(db);


    }


    /**
     * Adds two templates with empty subjects: type 1 holds the customer summary text and type 2
     * the survey summary text, both from string resources. insert returns -1 instead of throwing
     * when a row cannot be written, and that result is ignored.
     */
    private void populateDefaultMailTemplate(SQLiteDatabase db) {
        String mailTemplate = mContext.getString(R.string.customer_summary_template);

        ContentValues cv = new ContentValues();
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

    /**
     * Inserts one unit per entry of all_unit_array with keys 1, 2, 3 in array order, so a unit's
     * key depends on its position in that resource. insertOrThrow throws SQLException on a failed
     * row, which aborts the remaining inserts.
     */
    private void populateDefaultUnitTypes(SQLiteDatabase db) {
        String[] values = mContext.getResources().getStringArray(R.array.all_unit_array);
        ContentValues cv;
        int key = 1;

        for (String val : values) {
            cv = new ContentValues();
            cv.put("unit_type_type", "");
            cv.put("unit_type_key", key++);
            cv.put("unit_type_value", val);

            db.insertOrThrow("unit_type", null, cv);
        }
    }

    /**
     * Seeds the same two questions for each listed service type: 7 types times 2 questions gives
     * 14 rows, all with template type 2, the code migratorStringsToConstant gives Suggestion.
     */
    private void populateDefaultFeedbackQuestions(SQLiteDatabase db) {

        String[] arQuestion = {
                mContext.getString(R.string.question_satisfied),
                mContext.getString(R.string.question_report)
        };

        // service type keys that get the default feedback questions
        int[] serviceTypes = {1, 2, 3, 4, 6, 7, 11};

        // These keys are the codes migratorStringsToConstant gives Domestic Moving 1, Door To Door
        // Export 2, Door To Door Import 3, Door To Port Export 4, Local Moving 6, Storage 7 and
        // Packing Services 11.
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


    /**
     * Inserts goods types in array order with remote keys 1, 2, 3. The local goods_type_key comes
     * from AUTOINCREMENT, which never reuses a number after a delete, so a repeat run with five
     * types may give local keys 6 to 10 while the remote keys are again 1 to 5.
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

    /**
     * Loads room types from the remote rooms XML and links each one to the local goods_type_key of
     * its goods type. Returns false when the parser cannot be opened or built; once rows start
     * inserting, a failed insert throws instead.
     */
    private Boolean populateDefaultRoomTypes(SQLiteDatabase db) {
        RoomTypeParser rparser;

        try {
            XmlPullParser parser = getXmlParserForRoom();
            // A null parser means the URL could not be built or the connection failed.
            if (parser == null) {
                return false;
            }
            // RoomTypeParser receives the open parser; any exception it throws here is logged and
            // turned into false.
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

            // Matches goods_type_value exactly against the room's goods type text; when several
            // rows match, only the first is used.
            Cursor cursor = db.query("goods_type", null,
                    "goods_type_value=?",
                    new String[]{rtype.getGoodsType().getGoodsType()},
                    null, null, null);
            // -1 when the goods type is not found
            int goodsTypeKey = -1;
            // The cursor is closed on both branches; the null check covers a query that returned
            // no cursor at all.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                goodsTypeKey = cursor.getInt(cursor
                        .getColumnIndexOrThrow("goods_type_key"));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            // Stores -1 when no goods type matched; the NOT NULL column accepts that value.
            values.put("goods_type", goodsTypeKey);
            db.insertOrThrow("room_type_new", null, values);
        }

        return true;
    }

    /**
     * Seeds cat, dog and horse from string resources with remote keys 1 to 3. One ContentValues is
     * cleared and reused for each row.
     */
    private void populateDefaultPetType(SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        ArrayList<String> arrPetType = new ArrayList<String>();
        arrPetType.add(mContext.getString(R.string.cat));
        arrPetType.add(mContext.getString(R.string.dog));
        arrPetType.add(mContext.getString(R.string.horse));

        int i = 1;
        for (String petype : arrPetType) {

            values.clear();
            values.put("pets_type_value", petype);
            values.put("pets_type_remote_key", i);
            db.insertOrThrow("pets_type", null, values);
            i++;
        }
    }

    /**
     * Seeds small, medium and large vehicle types from string resources with remote keys 1 to 3,
     * reusing one cleared ContentValues per row.
     */
    private void populateDefaultVehicleType(SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        ArrayList<String> arrVehiType = new ArrayList<String>();
        arrVehiType.add(mContext.getString(R.string.smalll_vehicle));
        arrVehiType.add(mContext.getString(R.string.medium_vehicle));
        arrVehiType.add(mContext.getString(R.string.large_vehicle));

        int i = 1;
        for (String vehicleType : arrVehiType) {

            values.clear();
            values.put("vehicle_type_value", vehicleType);
            values.put("vehicle_type_remote_key", i);
            db.insertOrThrow("vehicle_type", null, values);
            i++;
        }
    }

    /**
     * Fills job_type from job_types_without_veh with keys 1 upward in array order. The key column
     * is TEXT, so SQLite stores the number 1 as the text 1.
     */
    private void populateDefaultJobTypes(SQLiteDatabase db) {
        String[] jobTypes = mContext.getResources().getStringArray(
                R.array.job_types_without_veh);
        int jobTypeKey = 1;
        for (String jobType : jobTypes) {
            ContentValues values = new ContentValues();
            values.put("job_type_key", jobTypeKey);
            values.put("job_type_value", jobType);
            db.insertOrThrow("job_type", null, values);
            jobTypeKey++;
        }
    }

    /**
     * Inserts a fixed list of route descriptions grouped under job type labels. Labels and routes
     * are English literals, not resources, so they do not follow the device language.
     */
    private void populateDefaultJobDirections(SQLiteDatabase db) {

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

        // Keys start at 0 and follow list position. Origin rows get 0 to 4, Destination rows 5 to
        // 11, Storage 12 and Local rows 13 to 21. Inserting a pair mid-list shifts the key of every
        // pair after it.
        int i = 0;
        for (Pair<String, String> jtype : arrJobType) {
            ContentValues values = new ContentValues();
            // first becomes the group label and second the route text of the row.
            values.put("job_task_job_type", jtype.first);
            values.put("job_task_type_value", jtype.second);
            values.put("job_task_type_key", i);
            db.insertOrThrow("job_task_type", null, values);
            i++;
        }

        arrJobType.clear();
    }

    /**
     * Seeds 13 packing types. Each Triple holds the string resource of the full name, the string
     * resource of the short name and the already resolved packet kind text; the first two are
     * resolved inside the loop. Keys are written explicitly as 1 to 13, so the table must be empty
     * first or insertOrThrow fails on the first duplicate key.
     */
    private void populateDefaultPackingTypes(SQLiteDatabase db) {

        ArrayList<Triple<Integer, Integer, String>> arrPackingType = new ArrayList<>();
        // The three direct rows share one name and short name and differ only in packet kind,
        // giving keys 1 to 3 for packets, crate and liftvan.
        arrPackingType.add(new Triple<>(R.string.direct, R.string.no_packing_sh, mContext.getString(R.string.packets)));
        arrPackingType.add(new Triple<>(R.string.direct ,R.string.no_packing_sh, mContext.getString(R.string.crate)));
        arrPackingType.add(new Triple<>(R.string.direct ,R.string.no_packing_sh, mContext.getString(R.string.liftvan)));

        // In list order, keys 4 and 5 are packet rows, 6 and 7 carton rows, 8 and 9 crate rows, 10
        // and 11 pallet rows, and 12 and 13 liftvan rows.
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

        int i = 1;
        for (Triple<Integer, Integer, String> pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("packing_type_value", mContext.getString(pckType.getFirst()));
            values.put("packing_type_sort", mContext.getString(pckType.getSecond()));
            values.put("packing_packet_type", pckType.getThird());
            values.put("packing_type_key", i);
            db.insertOrThrow("packing_type", null, values);
            i++;
        }
    }

    /**
     * Writes two allocation types with keys 0 and 1 in list order, throwing on a failed insert.
     */
    private void populateAlloactionPackingTypes(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{"Contractual", "Permanent"};
        int i = 0;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("allocation_type_value", pckType);
            values.put("allocation_type_key", i);
            db.insertOrThrow("allocation_type", null, values);
            i++;
        }
    }

    /**
     * Fills service_type from services_type with service_key 1 upward in array order.
     */
    private void populateDefaultServiceTypes(SQLiteDatabase db) {
        String[] serviceTypes = mContext.getResources().getStringArray(
                R.array.services_type);
        int serviceTypeKey = 1;
        for (String serviceType : serviceTypes) {
            ContentValues values = new ContentValues();
            values.put("service_type_value", serviceType);
            values.put("service_key", serviceTypeKey);
            db.insertOrThrow("service_type", null, values);
            serviceTypeKey++;
        }
    }

    /**
     * Fills template_type from templateTypes with keys 1 upward in array order.
     */
    private void populateDefaultTemplateTypes(SQLiteDatabase db) {
        String[] templateTypes = mContext.getResources().getStringArray(
                R.array.templateTypes);
        int templateTypeKey = 1;
        for (String templateType : templateTypes) {
            ContentValues values = new ContentValues();
            values.put("template_type_value", templateType);
            values.put("template_type_key", templateTypeKey);
            db.insertOrThrow("template_type", null, values);
            templateTypeKey++;
        }
    }

    /**
     * Loads master items from the remote items XML and stores each one with goods type 0, volume
     * in cubic feet and weight in kilograms. Returns false only when the parser cannot be obtained
     * or built; a failed insert throws.
     */
    private boolean populateDefaultMasterItems(SQLiteDatabase db) {

        MasterItemParser rparser;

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
            // Every seeded item gets goods type 0, regardless of the goods_type rows inserted just
            // before.
            values.put("goods_type", 0);
            values.put("quantity",
                    masterItem.getQuantity());

            // volume is stored in cubic feet
            float roomVolume = masterItem.getVolume();
            // Unit codes 4 and 16 (CBM, CBM gross) are multiplied by 35.3 before storing, so a
            // volume of 10 becomes 353. Every row is then tagged with unit code 3 whatever it
            // arrived with.
            if((masterItem.getVolume_unit() == 4) || (masterItem.getVolume_unit()==16))
            {
                roomVolume = roomVolume * 35.3f;
            }

            values.put("volume", roomVolume);
            values.put("volume_unit", 3);

            // weight is stored in kilograms
            float roomWeight = masterItem.getWeight();
            // Code 5 is what migratorStringsToConstant gives LBS. Example: 22 lb becomes 22 / 2.2
            // = 10 kg. Any other unit passes through unchanged but is still tagged 14, the KG
            // code.
            if(masterItem.getWeight_unit() == 5)
            {
                roomWeight = roomWeight/2.2f;
            }

            values.put("weight", roomWeight);
            values.put("weight_unit", 14);

            // Density, description, dimensions and their unit are copied as parsed, without any
            // conversion.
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

    /**
     * Seeds packets and cartons with keys 1 and 2.
     */
    private void populateDefaultPacketType(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{mContext.getString(R.string.packets), mContext.getString(R.string.cartons)};
        int i = 1;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("packet_type_value", pckType);
            values.put("packet_type_key", i);
            db.insertOrThrow("packet_type", null, values);
            i++;
        }
    }

    /**
     * Seeds one crate type with key 0, while the packet and pallet seeds start at 1.
     */
    private void populateDefaultCrateType(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{mContext.getString(R.string.crate)};
        int i = 0;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("crate_type_value", pckType);
            values.put("crate_type_key", i);
            db.insertOrThrow("crate_type", null, values);
            i++;
        }
    }

    /**
     * Seeds liftvan and pallet with keys 1 and 2.
     */
    private void populateDefaultLiftVanAndPalletType(SQLiteDatabase db) {

        String[] arrPackingType = new String[]{mContext.getString(R.string.liftvan),
                mContext.getString(R.string.pallet)};
        int i = 1;
        for (String pckType : arrPackingType) {
            ContentValues values = new ContentValues();
            values.put("pallet_type_value", pckType);
            values.put("pallet_type_key", i);
            db.insertOrThrow("pallet_type", null, values);
            i++;
        }
    }

    /**
     * Seeds five carton sizes with keys 1 to 5 in list order. Length and height go in as strings,
     * which the REAL columns store as numbers, so 100 reads back as 100.0.
     */
    private void populateDefaultCartonSize(SQLiteDatabase db) {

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

    /**
     * Replaces every packet condition with the three resource lists. Each entry is split on
     * colons: X:Y gives code X and value Y, X:Y:Z drops Z, and an entry without a colon throws
     * ArrayIndexOutOfBoundsException. Every row gets key -1 and active 1.
     */
    private void populateDefaultPacketCondition(SQLiteDatabase db) {

        // Clearing first means that repeated calls, from upgrade, mode change and
        // defalutConnetMode, leave one copy of each condition.
        db.delete("packet_condition_table", null, null);

        // entries are "code:value"; symbol type 0 = condition, 1 = location, 2 = description
        ContentValues values = new ContentValues();
        String[] arrPackconditions = mContext.getResources().getStringArray(R.array.default_packet_condition);
        for (String pakaconditions : arrPackconditions) {
            String[] singleArrPakCond = pakaconditions.split(":");
            values.put("packet_condition_key", -1);
            values.put("packet_cond_is_active", 1);
            values.put("packet_cond_symbol_type", 0);
            values.put("packet_condition_code", singleArrPakCond[0]);
            values.put("packet_condition_value", singleArrPakCond[1]);
            // insert rather than insertOrThrow: a row that fails, for example on a NOT NULL
            // column, returns -1 and is skipped silently.
            db.insert("packet_condition_table", null, values);
            // Clearing keeps the reused ContentValues from carrying fields into the next row.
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

    /**
     * Adds one costing item per handyman service string; only the name is set.
     */
    private void populateDefaultHandyMan(SQLiteDatabase db) {

        String[] arrHandyMan = mContext.getResources().getStringArray(R.array.handyman_services);
        for (String service : arrHandyMan) {
            ContentValues values = new ContentValues();
            values.put("item_name", service);
            db.insertOrThrow("costing_item", null, values);
        }
    }

    /**
     * Job ids come from the job data source, reading through the handle passed in. Example: a job
     * with id 7 and 12 packet rows, whatever their flags, gets job_number_of_packet 12.
     */
    private void addLastIndexForPacket(SQLiteDatabase db) {

        // stores each job's current packet count
        for (Integer JobId : ((SurveyApp) mContext.getApplicationContext()).getMJobDataSource().getAllJobIds(db)) {
            int jobId = JobId;
            // Counts rows whose packet_job_id equals the job id; the filter is built by
            // concatenating the int.
            Long packetNumber = DatabaseUtils.queryNumEntries(db, "packet", "packet_job_id = " + jobId);
            ContentValues values = new ContentValues();
            values.put("job_number_of_packet", packetNumber);
            db.update("job", values, "_id = " + jobId, null);
        }
    }

    /**
     * Loads currencies from the bundled currency XML resource, so this step needs no network.
     */
    private void populateDefaultCurrency(SQLiteDatabase db) {
        CurrencyParser parser = new CurrencyParser(mContext.getResources().getXml(R.xml.currency));
        List<Curency> curencyList = parser.getAllItems();

        for (Curency curency : curencyList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("currency_name", curency.getName());
            // equalsIgnoreCase makes inr and INR both type 1; every other name is 0.
            contentValues.put("currency_type", curency.getName().equalsIgnoreCase("INR")?1:0);
            // Long.valueOf throws NumberFormatException on a non-numeric remote id, which stops
            // the remaining inserts.
            contentValues.put("currency_remote_id", Long.valueOf(curency.getRemoteId()));
            db.insertOrThrow("currency", null, contentValues);
        }
    }

    /**
     * Parses shipment types from the given parser and creates each one through the application's
     * shipment data source. Any exception is logged and swallowed; types created before the
     * failure stay.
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

    /**
     * Loads the checklist master from the remote checklists XML. Returns false only when the
     * parser cannot be obtained or built; each checklist is then logged and inserted with its
     * question, address type and service type.
     */
    private boolean populateDefaultChecklists(SQLiteDatabase db) {

        ChecklistParser rparser;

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


    /**
     * Rewrites text labels stored by older versions into the numeric codes current code expects,
     * table by table. Each UPDATE touches only rows whose value equals a label, so numeric rows
     * are left alone and a second run changes nothing. COLLATE NOCASE makes, for example,
     * Completed and completed both match.
     */
    private void migratorStringsToConstant(SQLiteDatabase db) {

        // No COLLATE here, so only the exact lower-case active matches.
        db.execSQL("UPDATE survey SET status = 3 WHERE status = 'active'");
        db.execSQL("UPDATE survey SET status = 4 WHERE status = 'Completed' COLLATE NOCASE");

        // Service type codes, used the same way for Enquiry, checklist, jobEnquiry and both
        // feedback question tables: Domestic Moving 1, Door To Door Export 2, Door To Door Import
        // 3, Door To Port Export 4, Local Moving 6, Storage 7, Packing Services 11.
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

        // Address type codes General 1, Origin 2 and Destination 3, the same mapping applied to
        // the address table further down.
        db.execSQL("UPDATE checklist SET address_type = 1 WHERE address_type = 'General' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET address_type = 2 WHERE address_type = 'Origin' COLLATE NOCASE");
        db.execSQL("UPDATE checklist SET address_type = 3 WHERE address_type = 'Destination' COLLATE NOCASE");

        // Unit codes used throughout this method: CFT 3, CBM 4, LBS 5, KG 14, inch 17, feet 18 and
        // CM 19.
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

        // Transport codes used for item, vehicle, pet, job and jobEnquiry: storage 0, road 1, air
        // 2, sea 3, rail 4.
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

        // Warehouse status becomes 1 or 2, and its volume and dimension units take the codes
        // listed above.
        db.execSQL("UPDATE warehouse SET status = 1 WHERE status = 'Active' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET status = 2 WHERE status = 'Inactive' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET vol_unit = 3 WHERE vol_unit = 'CFT' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET vol_unit = 4 WHERE vol_unit = 'CBM' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET lbh_unit = 18 WHERE lbh_unit = 'feet' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET lbh_unit = 17 WHERE lbh_unit = 'inch' COLLATE NOCASE");
        db.execSQL("UPDATE warehouse SET lbh_unit = 19 WHERE lbh_unit = 'CM' COLLATE NOCASE");

        // Bay type and mode both map Normal to 1, with AC and Transit taking 2 in their own
        // columns.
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

        db.execSQL("UPDATE jobEnquiry SET job_type = 2 WHERE job_type = 'Origin' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 3 WHERE job_type = 'Destination' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 1 WHERE job_type = 'Local' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 5 WHERE job_type = 'Storage' COLLATE NOCASE");
        db.execSQL("UPDATE jobEnquiry SET job_type = 7 WHERE job_type = 'Packing' COLLATE NOCASE");

        // Feedback template codes: Rating 1, Suggestion 2, Overall 3.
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

        // Packet kind codes; Item starts at 0 rather than 1.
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

        // Insurance item codes differ from packet codes: here Pet is 4 and Vehicle 5, while
        // packet_packet_type uses Vehicle 4 and Pet 5.
        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 0 WHERE insurance_form_item_type = 'Item' COLLATE NOCASE");
        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 4 WHERE insurance_form_item_type = 'Pet' COLLATE NOCASE");
        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 5 WHERE insurance_form_item_type = 'Vehicle' COLLATE NOCASE");
        db.execSQL("UPDATE insurance_form SET insurance_form_item_type = 6 WHERE insurance_form_item_type = 'Direct' COLLATE NOCASE");

        db.execSQL("UPDATE task SET task_type = 1 WHERE task_type = 'Packing' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 2 WHERE task_type = 'Loading' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 3 WHERE task_type = 'UnLoading' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 4 WHERE task_type = 'UnPacking' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 5 WHERE task_type = 'Handyman' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 6 WHERE task_type = 'Additional Services' COLLATE NOCASE");
        db.execSQL("UPDATE task SET task_type = 8 WHERE task_type = 'General' COLLATE NOCASE");

        // packet_tracking gets the same task codes as task, so task types in the two tables
        // compare directly.
        db.execSQL("UPDATE packet_tracking SET task_type = 1 WHERE task_type = 'Packing' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 2 WHERE task_type = 'Loading' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 3 WHERE task_type = 'UnLoading' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 4 WHERE task_type = 'UnPacking' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 5 WHERE task_type = 'Handyman' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 6 WHERE task_type = 'Additional Services' COLLATE NOCASE");
        db.execSQL("UPDATE packet_tracking SET task_type = 8 WHERE task_type = 'General' COLLATE NOCASE");

        // Both the key rewrites below and the default units read this preferences file; the mode
        // defaults to 0 when never set.
        SharedPreferences prefs = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE);
        int AppMode = prefs.getInt("com.beldator.sa.survey.ApplicationMode", 0);
        // Mode 0 is the mode whose lookup tables changeApplicationMode seeds locally; other modes
        // skip these key rewrites.
        if (AppMode == 0) {

            // Reads the local and remote key of every goods type.
            Cursor c = db.query("goods_type",
                    new String[]{"goods_type_key",
                            "goods_type_remote_key"},
                    null, null, null, null, null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int goodsType_remote_key = c.getInt(c.getColumnIndexOrThrow("goods_type_remote_key"));
                    // Only rows whose remote key reads as 0 change. Example: a row with local key
                    // 4 and remote key 0 gets remote key 4.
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
                    // Copies each row's id into its key, so afterwards key and id agree; for
                    // example, id 3 gets key 3.
                    db.execSQL("UPDATE template_type SET template_type_key = " + template_type_key + " WHERE template_type_id = " + template_type_key);
                    c.moveToNext();
                }
            }
            c.close();
        }

        //region "Update Default Customer Units"
        try {
            // Older versions kept the default units as strings, and this converts them to codes.
            // If the key already holds an int, getString throws ClassCastException, the catch logs
            // the stored int, and the value stays, so a second run does no harm. A missing key
            // counts as CFT and becomes 3.
            String vol_unit = prefs.getString("com.beldator.sa.survey.DefaultVolUnit",
                    "CFT");
            QMLog.d("VOL UNIT TEST", vol_unit);

            SharedPreferences.Editor editor_vol_unit = prefs.edit();
            // CBM in any case becomes 4; anything else, CFT included, becomes 3.
            editor_vol_unit.putInt("com.beldator.sa.survey.DefaultVolUnit", vol_unit.equalsIgnoreCase("CBM") ? 4 : 3);
            editor_vol_unit.apply();

        } catch (Exception e) {
            QMLog.d("Test Catch Vol", "" + prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3));
            e.printStackTrace();
        }

        try {
            String wt_unit = prefs.getString("com.beldator.sa.survey.DefaultWtUnit",
                    "KG");
            QMLog.d("WT UNIT TEST", wt_unit);

            SharedPreferences.Editor editor_wt_unit = prefs.edit();
            // LBS in any case becomes 5; anything else becomes 14, the KG code.
            editor_wt_unit.putInt("com.beldator.sa.survey.DefaultWtUnit", wt_unit.equalsIgnoreCase("LBS") ? 5 : 14);
            editor_wt_unit.apply();
        } catch (Exception e) {
            QMLog.d("Test Catch Wt", "" + prefs.getInt("com.beldator.sa.survey.DefaultWtUnit", 14));
            e.printStackTrace();
        }
        //endregion
    }


	// Moves the media folders from the old location into the new one and updates the stored photo paths.
	private void migrateMediaFolder( SQLiteDatabase db ) {
		// The old media root on external storage; the new root comes from Utils.getFilename.
		String oldLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuickMove/";
		File old = new File( oldLocation );
		File newl = new File( Utils.getFilename( mContext ) );
		// Creates the new folder and any missing parents before anything is moved into it.
		if ( !newl.exists() ) {
			newl.mkdirs();
		}

		// listFiles returns null when the old root is missing or unreadable; then nothing moves
		// and no photo path is changed.
		File[] oldFiles = old.listFiles();
		if ( oldFiles == null ) {
			return;
		}
		List<String> notMoved = new ArrayList<>();
		for ( File file : oldFiles ) {
			// Skips the entry whose name equals the new folder's name, which keeps the new folder
			// from being moved into itself when it sits inside the old root, and skips the Survey
			// folder.
			if ( !file.getName().equals( newl.getName() ) && !file.getName().equals( "Survey" ) ) {
				// The target is the new root plus the entry's name, so each folder keeps its name.
				File to = new File( newl.getPath() + "/" + file.getName() + "/" );
				if ( !old.exists() ) {
					old.mkdir();
				}
				// renameTo moves without copying and returns false when it cannot, for example
				// across storage volumes. Those names are kept so their photo paths can be
				// restored below.
				if ( !file.renameTo( to ) ) {
					notMoved.add( file.getName() );
				}
			}
		}

		// Rewrites every photo path containing the old root segment to the fixed new segment,
		// whether or not its folder actually moved; the loop below reverses this for folders that
		// stayed.
		db.execSQL( "UPDATE photo SET photo_abs_name = replace( photo_abs_name, '/QuickMove/', '/QuickMove/MoveInventory/' ) WHERE photo_abs_name LIKE '%/QuickMove/%';" );
		db.execSQL( "UPDATE photo SET photo_thumbnail = replace( photo_thumbnail, '/QuickMove/', '/QuickMove/MoveInventory/' ) WHERE photo_thumbnail LIKE '%/QuickMove/%';" );
		// Folders that could not be moved keep their photo paths at the old location.
		for ( String name : notMoved ) {
			// Example: folder X did not move. Its paths were rewritten to the new segment followed
			// by X, and this replace turns them back into the old root followed by X. Bound
			// parameters carry the path pieces, so folder names need no quoting.
			String movedPath = "/QuickMove/MoveInventory/" + name + "/";
			String keptPath = "/QuickMove/" + name + "/";
			db.execSQL( "UPDATE photo SET photo_abs_name = replace( photo_abs_name, ?, ? ), photo_thumbnail = replace( photo_thumbnail, ?, ? );",
			            new Object[]{ movedPath, keptPath, movedPath, keptPath } );
		}
	}

	// Stores the default gross volume ratio and applies it to all jobs.
	private void setGrossPercentage( SQLiteDatabase db ) {
		// Writes the ratio to preferences and the same value to every job row. The column is
		// INTEGER, so 25.0 is stored as 25.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences( "com.beldator.sa.execution.SharedPref",
		                                                                     Context.MODE_PRIVATE );

		float grossVolumnRatio = 25;  //default value 25.
		sharedPreferences.edit().putFloat( "com.beldator.sa.survey.DefaultGrossVolumeRatio", grossVolumnRatio ).apply();

		ContentValues cv = new ContentValues();
		cv.put( "job_gross_percentage", grossVolumnRatio );
		// No WHERE clause: every job, including one that already has a percentage, gets 25.
		db.update( "job", cv, null, null );
	}

	/**
	 * Opens the URL and returns its stream, or null on IOException; the caller must check for null
	 * and close the stream.
	 */
	public static InputStream getInputStream( URL url ) {
		try {
			return url.openConnection().getInputStream();
		} catch ( IOException e ) {
			return null;
		}
	}

	/**
	 * Reads the stream line by line and appends a newline after each line, so input lines a and b
	 * come back as a, newline, b, newline, and a last line without a newline gains one. The stream
	 * is closed in finally; after a read error the text read so far is returned. Bytes are decoded
	 * with the platform default charset.
	 */
	public static String convertStreamToString( InputStream is ) {
		BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ( ( line = reader.readLine() ) != null ) {
				sb.append( line ).append( '\n' );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the room types XML URL from the configured base URL and the device language, then
	 * opens a pull parser on it. The three-letter language code picks the file: rus, fra, deu,
	 * ita, por, spa and zho get a prefixed file, every other language the plain rooms.xml.
	 * Example: French gives base plus /fr_rooms.xml. Returns null on any failure.
	 */
	private XmlPullParser getXmlParserForRoom() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			case "rus":
				try {
					u = new URL( url + "/rs_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;

			// Any other language code, including an empty one, uses the unprefixed file.
			default:
				try {
					u = new URL( url + "/rooms.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "RoomType", e.toString() );
				}
				break;
		}
		// Stays null unless the connection opens and the parser accepts the stream. A malformed
		// URL leaves u null, and the NullPointerException that follows lands in the catch below.
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			// Opens a network connection on the calling thread. The stream is handed to the parser
			// and not closed here, so it stays open while the caller's parser reads it.
			InputStream in = u.openConnection().getInputStream();
			// Forces UTF-8 decoding instead of detecting the encoding from the stream.
			newParser.setInput( in, "UTF-8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "RoomTypeException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "RoomTypeException", e.toString() );
		}
		return parser;
	}

	/**
	 * Same scheme as getXmlParserForRoom, applied to the items file; for example, a German locale
	 * gives base plus /ge_items.xml. Returns null on any failure, which populateDefaultMasterItems
	 * turns into false.
	 */
	private XmlPullParser getXmlParserForMasterItem() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			case "rus":
				try {
					u = new URL( url + "/rs_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;

			default:
				try {
					u = new URL( url + "/items.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "MasterItemException", e.toString() );
				}
				break;
		}
		// Null unless the connection opened and the input was set; parse errors in the document
		// itself surface later, in MasterItemParser.
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			// Network read on the calling thread; the open stream is left to the parser.
			InputStream in = u.openConnection().getInputStream();
			newParser.setInput( in, "UTF-8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "MasterItemException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "MasterItemException", e.toString() );
		}
		return parser;
	}

	/**
	 * Same scheme again for the checklists file; for example, a Chinese locale gives base plus
	 * /ch_checklists.xml. A null result makes populateDefaultChecklists return false.
	 */
	private XmlPullParser getXmlParserForChecklist() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			case "rus":
				try {
					u = new URL( url + "/rs_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			default:
				try {
					u = new URL( url + "/checklists.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;
		}
		// Null unless both the connection and setInput succeed; every exception is logged and
		// swallowed.
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			// Opens the checklist URL on the calling thread and leaves the stream open for the
			// parser.
			InputStream in = u.openConnection().getInputStream();
			newParser.setInput( in, "UTF-8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "CheckListException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "CheckListException", e.toString() );
		}
		return parser;
	}

	/**
	 * Public variant for shipment types; for example, a Spanish locale gives base plus
	 * /sp_shipment_type.xml. It returns the parser unread, ready to pass to
	 * populateDefaultShipmentType, or null when the URL or connection fails.
	 */
	public XmlPullParser getXmlParserForShipmentType() {
		String url = mContext.getString( R.string.master_data_config_server_url );
		String language = Locale.getDefault().getISO3Language();
		URL u = null;
		switch ( language ) {
			case "rus":
				try {
					u = new URL( url + "/rs_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "fra":
				try {
					u = new URL( url + "/fr_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "deu":
				try {
					u = new URL( url + "/ge_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "ita":
				try {
					u = new URL( url + "/it_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "por":
				try {
					u = new URL( url + "/po_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "spa":
				try {
					u = new URL( url + "/sp_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			case "zho":
				try {
					u = new URL( url + "/ch_shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;

			default:
				try {
					u = new URL( url + "/shipment_type.xml" );
				} catch ( MalformedURLException e ) {
					QMLog.d( "CheckListException", e.toString() );
				}
				break;
		}
		// Null unless the connection opened and the parser accepted the stream; failures are
		// logged and never thrown.
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( false );
			XmlPullParser newParser = factory.newPullParser();

			InputStream in = u.openConnection().getInputStream();
			newParser.setInput( in, "UTF-8" );
			parser = newParser;
		} catch ( XmlPullParserException e ) {
			QMLog.d( "ShipmentTypeException", e.toString() );
		} catch ( Exception e ) {
			QMLog.d( "ShipmentTypeException", e.toString() );
		}
		return parser;
	}
}
