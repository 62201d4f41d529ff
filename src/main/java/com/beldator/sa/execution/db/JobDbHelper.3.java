package com.beldator.sa.execution.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the SQLite schema for job execution data: column-name constants and the CREATE statements
 * for jobs, customers, enquiries, type lookups, multiple addresses, mail and label templates, and
 * liftvan and pallet rows. Every statement uses IF NOT EXISTS, so running it on a database that
 * already has the table leaves that table and its rows untouched.
 */
public class JobDbHelper extends SQLiteOpenHelper {

    /**
     * _id is the key column name Android's CursorAdapter requires, so renaming it breaks any
     * adapter bound to a cursor over this table. With AUTOINCREMENT, SQLite never hands out the id
     * of a deleted row again, so a stale id cannot match a newer job.
     */
    static final String JOB_ID = "_id";
    static final String JOB_CUST_ID = "cust_id";
    static final String JOB_WAREHOUSE_ID = "warehouse_id";
    /**
     * The job table declares this column NOT NULL, so every job insert must carry an enquiry id or
     * it fails.
     */
    static final String JOB_ENQUIRY_JOB_ID = "enquiry_id";
    static final String JOB_DATE = "job_date";
    static final String JOB_START_DATE = "job_start_date";
    /**
     * This constant names the column job_scheduled_time, and JOB_REPORTING_TIME names
     * job_end_time. Queries go by the strings, so keep each constant paired with the column it
     * already writes.
     */
    static final String JOB_END_DATE = "job_scheduled_time";
    static final String JOB_REPORTING_TIME = "job_end_time";
    static final String JOB_CUST_REMARKS = "customer_remarks";
    static final String JOB_SURVEYOR_FEEDBACK = "surveyor_feedback";
    static final String JOB_TRANSPORT_MODE = "transport_mode";
    static final String JOB_SIGN_LOC = "signature_location";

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

    static final String JOB_ORDER_ID = "order_id";
    static final String JOB_ORDER_STRING_ID = "order_string_id";
    static final String JOB_UNIQUE_ID = "unique_id";
    static final String JOB_STRING_ID = "string_id";
    static final String JOB_PACKETS_IS_FLAT = "job_is_packets_flat";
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
     * Declared with DEFAULT 0, so rows inserted without this value read back as 0, not NULL.
     */
    static final String JOB_IS_MULTI_SUPERVISOR = "is_multisupervisor";

    /**
     * The table is created only when absent, so editing this column list never changes a job table
     * that already exists on a device. A new column there needs its own ALTER TABLE step.
     * job_article_type and the two additional_services signature columns have no constants and
     * must be spelled out wherever they are read or written.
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
     * The customer name and salutation have constants. The other customer columns are named only
     * inside the CREATE statement below.
     */
    static final String JOB_CUSTOMER_NAME = "cust_name";
    static final String JOB_CUSTOMER_SALUTATION = "cust_salutation";
    /**
     * cust_name, cust_mobile and address_id are NOT NULL, so an insert missing any of them fails.
     * Most customer columns have no constant and are spelled inline.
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
     * The enquiry key is also _id, so a job's enquiry_id holds a jobEnquiry _id value.
     */
    static final String JOB_ENQUIRY_ID = "_id";
    static final String JOB_ENQUIRY_SERVICE_TYPE = "service_type";
    static final String JOB_ENQUIRY_PRODUCT_TYPE = "product_type";
    static final String JOB_ENQUIRY_STORAGE_PRODUCT_TYPE = "storage_product_type";
    static final String JOB_ENQUIRY_GOODS_TYPE = "goods_type";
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
    /**
     * The stored column is storage_sart_date, spelled as here. Because the table is only created
     * when absent, changing this string would leave existing tables with the old column, and
     * queries using the new name would fail there.
     */
    static final String JOB_ENQUIRY_STORAGE_START_DATE = "storage_sart_date";
    static final String JOB_ENQUIRY_STORAGE_FREQUENCY = "storage_frequency";
    static final String JOB_ENQUIRY_STORAGE_DURATION = "storage_duration";
    static final String JOB_ENQUIRY_STORAGE_MODE = "storage_mode";
    static final String JOB_ENQUIRY_ORIGIN_ADDRESS_ID = "origin_address_id";
    static final String JOB_ENQUIRY_DEST_ADDRESS_ID = "dest_address_id";
    static final String JOB_ENQUIRY_STORAGE_GOODS_CATEGORY = "storage_goods_category";

    /**
     * origin_address_id is NOT NULL, so an enquiry cannot be inserted until its origin address id
     * is known. dest_address_id may be left NULL. SQLite enforces the foreign-key clauses in these
     * statements only when foreign-key support is switched on for the connection.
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
     * job_type uses its own key name rather than _id, so a cursor over it needs an alias before it
     * can feed a CursorAdapter.
     */
    static final String JOB_TYPE_ID = "job_type_id";
    static final String JOB_TYPE_KEY = "job_type_key";
    static final String JOB_TYPE_VALUE = "job_type_value";

    /**
     * Neither key nor value is NOT NULL, and nothing makes job_type_key unique, so duplicate keys
     * are stored as separate rows.
     */
    private static final String JOB_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS job_type"
            + "(" + JOB_TYPE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_TYPE_KEY + " TEXT, " + JOB_TYPE_VALUE + " TEXT );";


    static final String JOB_TASK_TYPE_ID = "job_task_type_id";
    static final String JOB_TASK_TYPE_KEY = "job_task_type_key";
    static final String JOB_TASK_TYPE_VALUE = "job_task_type_value";
    static final String JOB_TASK_JOB_TYPE = "job_task_job_type";

    static final String JOB_TASK_TYPE_TABLE = "job_task_type";
    /**
     * job_task_type_value is NOT NULL, so every task type needs a value. Its key column is
     * INTEGER, unlike the TEXT key of job_type, and it is not unique either.
     */
    private static final String JOB_TASK_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + JOB_TASK_TYPE_TABLE + "(" + JOB_TASK_TYPE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JOB_TASK_TYPE_KEY + " INTEGER , " + JOB_TASK_TYPE_VALUE + " TEXT NOT NULL , "
            + JOB_TASK_JOB_TYPE + " TEXT );";


    /**
     * m_delivery_note_id defaults to -1, so an address row inserted without a delivery note holds
     * -1 rather than NULL, and readers should test for -1. A row is tied to its job only through
     * m_address_job_id, which has no foreign-key clause.
     */
    private static final String JOB_MULTI_ADDRESS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS multi_address("
            + "m_address_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "m_address_name TEXT,m_address_phone TEXT,m_address TEXT,"
            + "m_address_email TEXT,m_address_packets TEXT,m_address_pin INTEGER,"
            + "m_delivery_note_id INTEGER DEFAULT -1 ,m_address_job_id INTEGER);";


    /**
     * The mail and label constants are public, unlike the package-private job constants, so code
     * outside this package may depend on these column names.
     */
    public static final String MAIL_ID = "mail_type";
    public static final String MAIL_SUBJECT = "mail_subject";
    public static final String MAIL_CONTENT = "mail_content";
    public static final String MAIL_TEMPLATE_TYPE = "mail_template_type";
    /**
     * mail_type is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the row id and takes
     * whatever value the caller supplies. Inserting a second row with the same mail_type fails on
     * the key constraint. MAIL_ID is the constant for this column.
     */
    private static final String MAIL_TEMPLATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS mail_template(" +
            "mail_type INTEGER PRIMARY KEY, "
            + MAIL_TEMPLATE_TYPE + " INTEGER, "
            + MAIL_SUBJECT + " TEXT, " + MAIL_CONTENT + " TEXT );";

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
    /**
     * These three columns carry the allocation_type_ prefix, not label_template_. Use the
     * constants rather than building the name from the pattern of the others.
     */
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
     * Each row links to a job through LIFTVAN_AND_PALLET_SURVEY_ID, which references job._id.
     * These column constants are private, so code outside this class cannot reach the columns
     * through them.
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
     * Column names for manpower rows. Two of them are spelled with a manpwer_ prefix and must be
     * used exactly as written. MANPOWER_ID reuses the _id name.
     */
    static final String MANPOWER_ID = "_id";
    static final String MANPOWER_JOB_ID = "manpower_job_id";
    static final String MANPOWER_COST = "manpower_cost";
    static final String MANPOWER_NAME = "manpower_name";
    static final String MANPOWER_MOBILE = "manpower_mobile";
    static final String MANPOWER_ISCONTRACT = "manpwer_is_contract";
    static final String MANPOWER_DESCRIPTION = "manpwer_desc";
    static final String MANPOWER_DATE = "manpower_date";


}
