/*
 * Manages a plain SQLiteOpenHelper schema for the inbox, purchases and passes tables, built from
 * column-name constants and preformatted SQL strings. onCreate builds the version-10 tables and
 * indices directly. onUpgrade walks every version from the stored one up to the target and
 * dispatches to one step per version, so a database several versions behind receives each
 * intermediate change in sequence. Several steps catch SQLiteException so that re-adding an
 * existing column, or dropping an absent table, does not abort the walk. onOpen enables foreign
 * keys and recursive triggers on writable connections.
 */
package re.notifica.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import re.notifica.util.Log;

public class NotificareDbHelper extends SQLiteOpenHelper {

    private static final String TAG = NotificareDbHelper.class.getSimpleName();
    /**
     * The one-argument constructor uses this file name, while the two-argument constructor lets
     * callers choose another.
     */
    private static final String DEFAULT_DATABASE_NAME = "notificare.db";

    /**
     * These public names let other code build queries against the tables; the inbox item index
     * name and the expiration index name match the ones the Room schema expects.
     */
    public static final String INBOX_TABLE_NAME = "inbox";
    public static final String INBOX_ITEM_ID_INDEX_NAME = "item_id_index";
    public static final String PASSES_TABLE_NAME = "passes";
    /**
     * pass_locations and pass_beacons are never created here; their names are used only by the
     * drop statements run in step 9.
     */
    public static final String PASS_LOCATIONS_TABLE_NAME = "pass_locations";
    public static final String PASS_BEACONS_TABLE_NAME = "pass_beacons";
    public static final String PURCHASES_TABLE_NAME = "purchases";

    public static final String INBOX_ITEM_ID_COLUMN_NAME = "item_id";
    public static final String INBOX_NOTIFICATION_COLUMN_NAME = "notification_json";
    public static final String INBOX_STATUS_COLUMN_NAME = "status";
    public static final String INBOX_TIMESTAMP_COLUMN_NAME = "timestamp";

    public static final String PASSES_SERIAL_NUMBER_INDEX_NAME = "serial_number_index";
    public static final String PASSES_EXPIRATION_DATE_TIMESTAMP_INDEX_NAME = "expiration_date_timestamp_index";

    public static final String PASSES_PASS_JSON_COLUMN_NAME = "pass_json";
    public static final String PASSES_SERIAL_NUMBER_COLUMN_NAME = "serial_number";
    public static final String PASSES_VOIDED_COLUMN_NAME = "voided";
    public static final String PASSES_RELEVANCE_DATE_TIMESTAMP_COLUMN_NAME = "relevance_date_timestamp";
    public static final String PASSES_MAX_DISTANCE_COLUMN_NAME = "max_distance";
    public static final String PASSES_GROUPING_IDENTIFIER_COLUMN_NAME = "grouping_identifier";
    public static final String PASSES_TYPE_COLUMN_NAME = "pass_type";
    public static final String PASSES_EXPIRATION_DATE_TIMESTAMP_COLUMN_NAME = "expiration_date_timestamp";
    public static final String PASSES_LAST_UPDATED_TIMESTAMP_COLUMN_NAME = "last_updated_timestamp";

    public static final String PURCHASES_TRANSACTION_COLUMN_NAME = "transaction_json";
    public static final String PURCHASES_TIME_COLUMN_NAME = "time";
    public static final String PURCHASES_PRODUCT_ID_COLUMN_NAME = "product_id";
    public static final String PURCHASES_VERIFIED_COLUMN_NAME = "verified";

    /**
     * Selection strings for update and delete calls, each taking one bound argument. The inbox
     * variant matches only rows whose status is 0, so with args {"abc"} it matches _id = 'abc' AND
     * status = 0 and leaves that row untouched if its status is anything else.
     */
    public static final String UPDATE_WHERE_CLAUSE = String.format("%s=?", BaseColumns._ID);
    public static final String UPDATE_INBOX_WHERE_CLAUSE = String.format("%s=? AND %s=0", BaseColumns._ID, INBOX_STATUS_COLUMN_NAME);
    public static final String DELETE_WHERE_CLAUSE = String.format("%s=?", BaseColumns._ID);
    public static final String UPDATE_PASSES_WHERE_CLAUSE = String.format("%s=?", PASSES_SERIAL_NUMBER_COLUMN_NAME);

    /**
     * ON CONFLICT REPLACE on the text primary key makes inserting an existing _id replace the old
     * row instead of failing.
     */
    private static final String INBOX_TABLE_CREATE = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY ON CONFLICT REPLACE, %s TEXT, %s BLOB, %s BOOLEAN, %s INTEGER)",
        INBOX_TABLE_NAME, BaseColumns._ID, INBOX_ITEM_ID_COLUMN_NAME, INBOX_NOTIFICATION_COLUMN_NAME, INBOX_STATUS_COLUMN_NAME, INBOX_TIMESTAMP_COLUMN_NAME);
    private static final String INBOX_TABLE_ADD_TIMESTAMP = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER",
        INBOX_TABLE_NAME, INBOX_TIMESTAMP_COLUMN_NAME);
    private static final String INBOX_TABLE_ADD_INBOX_ITEM_ID = String.format("ALTER TABLE %s ADD COLUMN %s TEXT",
        INBOX_TABLE_NAME, INBOX_ITEM_ID_COLUMN_NAME);
    private static final String INBOX_TABLE_ADD_INDEX_INBOX_ITEM_ID = String.format("CREATE INDEX %s ON %s (%s)",
        INBOX_ITEM_ID_INDEX_NAME, INBOX_TABLE_NAME, INBOX_ITEM_ID_COLUMN_NAME);

    private static final String PURCHASES_TABLE_CREATE = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY ON CONFLICT REPLACE, %s BLOB, %s TEXT, %s INTEGER, %s BOOLEAN)",
        PURCHASES_TABLE_NAME, BaseColumns._ID, PURCHASES_TRANSACTION_COLUMN_NAME, PURCHASES_TIME_COLUMN_NAME, PURCHASES_PRODUCT_ID_COLUMN_NAME, PURCHASES_VERIFIED_COLUMN_NAME);

    /**
     * Unlike the other tables, passes uses an autoincrement integer _id and makes serial_number
     * unique and not null; serial_number is also the column that UPDATE_PASSES_WHERE_CLAUSE
     * matches on.
     */
    private static final String PASSES_TABLE_CREATE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT NOT NULL UNIQUE, %s BOOLEAN, %s INTEGER, %s REAL, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER)",
        PASSES_TABLE_NAME, BaseColumns._ID, PASSES_PASS_JSON_COLUMN_NAME, PASSES_SERIAL_NUMBER_COLUMN_NAME, PASSES_VOIDED_COLUMN_NAME, PASSES_RELEVANCE_DATE_TIMESTAMP_COLUMN_NAME,
        PASSES_MAX_DISTANCE_COLUMN_NAME, PASSES_GROUPING_IDENTIFIER_COLUMN_NAME, PASSES_TYPE_COLUMN_NAME, PASSES_EXPIRATION_DATE_TIMESTAMP_COLUMN_NAME, PASSES_LAST_UPDATED_TIMESTAMP_COLUMN_NAME);
    private static final String PASSES_TABLE_ADD_INDEX_SERIAL_NUMBER = String.format("CREATE INDEX %s ON %s (%s)",
        PASSES_SERIAL_NUMBER_INDEX_NAME, PASSES_TABLE_NAME, PASSES_SERIAL_NUMBER_COLUMN_NAME);
    private static final String PASSES_TABLE_ADD_TYPE = String.format("ALTER TABLE %s ADD COLUMN %s TEXT",
        PASSES_TABLE_NAME, PASSES_TYPE_COLUMN_NAME);
    private static final String PASSES_TABLE_ADD_EXPIRATION_DATE_TIMESTAMP = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER",
        PASSES_TABLE_NAME, PASSES_EXPIRATION_DATE_TIMESTAMP_COLUMN_NAME);
    private static final String PASSES_TABLE_ADD_LAST_UPDATED_TIMESTAMP = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER",
        PASSES_TABLE_NAME, PASSES_LAST_UPDATED_TIMESTAMP_COLUMN_NAME);
    private static final String PASSES_TABLE_ADD_INDEX_EXPIRATION_DATE_TIMESTAMP = String.format("CREATE INDEX %s ON %s (%s)",
        PASSES_EXPIRATION_DATE_TIMESTAMP_INDEX_NAME, PASSES_TABLE_NAME, PASSES_EXPIRATION_DATE_TIMESTAMP_COLUMN_NAME);

    /**
     * A plain DROP TABLE without IF EXISTS throws when the table is absent, and step 9 catches
     * that.
     */
    private static final String PASS_LOCATIONS_TABLE_DROP = String.format("DROP TABLE %s", PASS_LOCATIONS_TABLE_NAME);
    private static final String PASS_BEACONS_TABLE_DROP = String.format("DROP TABLE %s", PASS_BEACONS_TABLE_NAME);

    /**
     * onUpgrade loops up to the target version, so this value has to match the highest case
     * handled in upgradeDb.
     */
    private static final int DATABASE_VERSION = 10;

    public NotificareDbHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    public NotificareDbHelper(Context context) {
        this(context, DEFAULT_DATABASE_NAME);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if(!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
            db.execSQL("PRAGMA recursive_triggers=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create all tables when database is created
        db.execSQL(INBOX_TABLE_CREATE);
        // Each index statement follows its table because CREATE INDEX needs the table to exist.
        db.execSQL(INBOX_TABLE_ADD_INDEX_INBOX_ITEM_ID);
        db.execSQL(PURCHASES_TABLE_CREATE);
        db.execSQL(PASSES_TABLE_CREATE);
        db.execSQL(PASSES_TABLE_ADD_INDEX_SERIAL_NUMBER);
        db.execSQL(PASSES_TABLE_ADD_INDEX_EXPIRATION_DATE_TIMESTAMP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // apply each version step in order
        for(int i = oldVersion + 1; i <= newVersion; i++) {
            upgradeDb(db, i);
        }
    }

    /**
     * Each case number is the version being reached, so case 5 is the move from 4 to 5; any other
     * number, including 1, does nothing.
     */
    void upgradeDb(SQLiteDatabase db, int upgradeVersion) {
        switch (upgradeVersion) {
            case 2:
                upgradeV1V2(db);
                break;
            case 3:
                upgradeV2V3(db);
                break;
            case 4:
                upgradeV3V4(db);
                break;
            case 5:
                upgradeV4V5(db);
                break;
            case 6:
                upgradeV5V6(db);
                break;
            case 7:
                upgradeV6V7(db);
                break;
            case 8:
                upgradeV7V8(db);
                break;
            case 9:
                upgradeV8V9(db);
                break;
            case 10:
                upgradeV9V10(db);
                break;
            default:
                break;
        }
    }

    private void upgradeV1V2(SQLiteDatabase db) {
        db.execSQL(PURCHASES_TABLE_CREATE);
    }

    private void upgradeV2V3(SQLiteDatabase db) {
        db.execSQL(INBOX_TABLE_ADD_TIMESTAMP);
    }

    private void upgradeV3V4(SQLiteDatabase db) {
        db.execSQL(INBOX_TABLE_ADD_INBOX_ITEM_ID);
        db.execSQL(INBOX_TABLE_ADD_INDEX_INBOX_ITEM_ID);
    }

    private void upgradeV4V5(SQLiteDatabase db) {
        db.execSQL(PASSES_TABLE_CREATE);
        db.execSQL(PASSES_TABLE_ADD_INDEX_SERIAL_NUMBER);
    }

    /**
     * Step 5 builds passes from the full create statement, which already has pass_type, so on such
     * a table this add throws a duplicate-column SQLiteException that is caught and logged.
     */
    private void upgradeV5V6(SQLiteDatabase db) {
        try {
            db.execSQL(PASSES_TABLE_ADD_TYPE);
        } catch (SQLiteException e) {
            Log.w(TAG, "Adding column not necessary, was already present in the table");
        }
    }

    /**
     * This repeats step 6's column add, and the catch keeps the repeat from stopping the upgrade.
     */
    private void upgradeV6V7(SQLiteDatabase db) {
        try {
            db.execSQL(PASSES_TABLE_ADD_TYPE);
        } catch (SQLiteException e) {
            Log.w(TAG, "Adding column not necessary, was already present in the table");
        }
    }

    /**
     * This no-op step lets the version walk pass through 8 without any change.
     */
    private void upgradeV7V8(SQLiteDatabase db) {
        Log.d(TAG, "upgrade from 7 to 8 not necessary anymore, pass locations and beacons are gone in version 9");
    }

    private void upgradeV8V9(SQLiteDatabase db) {
        Log.d(TAG, "disabling foreign key constraints");
        // Foreign keys are switched off for the drops that follow; onOpen switches them back on at
        // the next writable open.
        db.execSQL("PRAGMA foreign_keys=OFF;");
        Log.d(TAG, "dropping tables for pass locations and beacons");
        // Both drops share one try block, so if pass_locations is absent the pass_beacons drop is
        // skipped as well.
        try {
            db.execSQL(PASS_LOCATIONS_TABLE_DROP);
            db.execSQL(PASS_BEACONS_TABLE_DROP);
        } catch (SQLiteException e) {
            Log.w(TAG, "Dropping tables not necessary, they were not present in the database");
        }
        Log.d(TAG, "Adding column and index for expiration date");
        // The column is already there when step 5 created the table, so the index is created
        // whether or not the column add throws.
        try {
            db.execSQL(PASSES_TABLE_ADD_EXPIRATION_DATE_TIMESTAMP);
        } catch (SQLiteException e) {
            Log.w(TAG, "Adding column not necessary, was already present in the table");
        }
        db.execSQL(PASSES_TABLE_ADD_INDEX_EXPIRATION_DATE_TIMESTAMP);
        // Tables built in step 5 already have last_updated_timestamp, so on them this add throws
        // and is only logged.
        try {
            db.execSQL(PASSES_TABLE_ADD_LAST_UPDATED_TIMESTAMP);
        } catch (SQLiteException e) {
            Log.w(TAG, "Adding column not necessary, was already present in the table");
        }
    }

    /**
     * The walk reaches version 10 with no schema change made in this step.
     */
    private void upgradeV9V10(SQLiteDatabase db) {
        Log.d(TAG, "upgrade from 9 to 10 not necessary here, been done in room migration");
    }

}
