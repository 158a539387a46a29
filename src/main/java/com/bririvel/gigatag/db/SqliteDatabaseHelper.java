/*
 * Defines the SQLite schema for tags, tag groups and a user record, and brings an older on-device
 * database up to schema version 7. Column names and zero-based cursor indexes are exposed as
 * constants so callers can build queries and read rows. The indexes follow the column order of the
 * create statements. A fresh install runs the three create statements in onCreate. An existing
 * file runs onUpgrade, which starts a chain of single-step migrations at the stored version and
 * ends at version 7. Each migration only adds columns or the user table, so existing rows are
 * kept.
 */
package com.bririvel.gigatag.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bririvel.gigatag.dao.BleTag;

/**
 * Package-private, so only classes in this package can open the database through this helper.
 */
class SqliteDatabaseHelper extends SQLiteOpenHelper {

    /*
     * version 3 - added battery_strength, max_rssi and actual_rssi columns to tags table
     * version 4 - added volume_level column to tags table
     * version 5 - add column disconnected in homezone to tags table
     * version 6 - add table_user (homezone setup)
     * version 7 - add columns tag_cloud_id, sync_flag and owner_oid to tags table
     * 
     */

    private static final String TAG = "SqliteDatabaseHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. The switch
     * in onUpgrade and the create statements must then be extended together, or upgraded and fresh
     * databases will differ.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "gigatag.db";


    /*
     *  Tables User Constants
     */
    public static final String TABLE_USER 						= "table_user";

    /**
     * Column names of the user table, each used in CREATE_USER_TABLE. The hz_ columns hold the
     * home location, its radius and its on/off states.
     */
    public static final String KEY_UPDATED_USER_ID 				= "updated_id";
    public static final String KEY_CURRENT_USER_ID 				= "new_id";
    public static final String KEY_USER_NAME 					= "user_name";
    public static final String KEY_USER_COUNTRY 				= "country";
    public static final String KEY_USER_IS_TNC_ACCEPTED			= "tnc_accepted";
    public static final String KEY_USER_HOMEZONE_ACTIVE_STATE	= "hz_active_state";
    public static final String KEY_USER_HOMEZONE_ADDRESS  		= "hz_address";
    public static final String KEY_USER_HOMEZONE_ADDRESS_LATITUDE 	= "hz_address_latitude";
    public static final String KEY_USER_HOMEZONE_ADDRESS_LONGITUDE 	= "hz_address_longitude";
    public static final String KEY_USER_HOMEZONE_CREATION_TIME	= "hz_creation_time";
    public static final String KEY_USER_HOMEZONE_DEVICE_IN_RANGE = "hz_device_in_range";
    public static final String KEY_USER_HOMEZONE_NOTIFICATION_ACTIVE_STATE = "hz_notification_active_state";
    public static final String KEY_USER_HOMEZONE_RADIUS			 = "hz_radius";

    /*
     *  User table column indexes
     */
    public static final int COL_USER_NAME 						= 1;
    /**
     * Cursor indexes for a SELECT * on the user table. Index 0 is the _id key, then updated_id at
     * 1 through hz_radius at 12, in the order CREATE_USER_TABLE lists them.
     */
    public static final int COL_USER_UPDATED_USER_ID 			= 1;
    public static final int COL_USER_CURRENT_USER_ID 			= 2;
    public static final int COL_USER_COUNTRY 					= 3;
    public static final int COL_USER_IS_TNC_ACCEPTED 			= 4;
    public static final int COL_USER_HOMEZONE_ACTIVE_STATE 		= 5;
    public static final int COL_USER_HOMEZONE_ADDRESS 			= 6;
    public static final int COL_USER_HOMEZONE_LATITUDE 			= 7;
    public static final int COL_USER_HOMEZONE_LONGITUDE 		= 8;
    public static final int COL_USER_CREATION_TIME 				= 9;
    public static final int COL_USER_DEVICE_IN_RANGE 			= 10;
    public static final int COL_USER_NOTIFICATION_ACTIVE_STATE 	= 11;
    public static final int COL_USER_RADIUS 					= 12;



    /*
     *  Tags table constants
     */
    public static final String TABLE_TAGS 				= "tags";

    /**
     * KEY_T_ID is also used as the autoincrement key of the tag group and user tables.
     * KEY_USER_NAME is a required column of the tags and tag group tables as well.
     */
    public static final String KEY_T_ID 				= "_id";
    public static final String KEY_T_NAME 				= "name";
    public static final String KEY_T_HW_ADDR 			= "hw_address";
    public static final String KEY_T_UUID 				= "uuid";
    public static final String KEY_T_TYPE 				= "hw_type";
    public static final String KEY_T_LATITUDE 			= "latitude";
    public static final String KEY_T_LONGITUDE  		= "longitude";
    public static final String KEY_T_UPDATE_TIME 		= "last_update_time";
    public static final String KEY_T_RSSI 				= "rssi";
    public static final String KEY_T_RANGE_SETTING 		= "range_setting";
    public static final String KEY_T_CONN_STATE 		= "conn_state";
    public static final String KEY_T_TONE 				= "tone";
    public static final String KEY_T_ACCURACY 			= "accuracy";
    public static final String KEY_T_BATTERY_STRENGTH   = "battery_strength";
    public static final String KEY_T_MAX_RSSI 			= "max_rssi";
    public static final String KEY_T_ACTUAL_MAX_RSSI 	= "actual_rssi";
    public static final String KEY_T_VOLUME_LEVEL 		= "volume_level";
    public static final String KEY_T_DISCONNECTED_IN_HOMEZONE = "disconnected_in_homezone";
    /**
     * Columns added in version 7. sync_flag defaults to the ordinal of BleTag.STATE.ADD_UNSYNCED,
     * so a new row, or any row present during the upgrade, starts in that state unless the insert
     * sets it.
     */
    public static final String KEY_TAG_CLOUD_ID 		= "tag_cloud_id";
    public static final String KEY_SYNC 				= "sync_flag";
    public static final String KEY_OWNER_OID 			= "owner_oid";

    /*
     *  Tags table column indexes
     */
    public static final int COL_NAME 					= 2;
    /**
     * Cursor indexes for a SELECT * on the tags table: 0 is _id and 1 is user_name, so name starts
     * at 2. The migrations append battery_strength, max_rssi, actual_rssi, volume_level and
     * disconnected_in_homezone in the same order CREATE_TAGS_TABLE lists them at 14 to 18. No
     * index constants exist for tag_cloud_id, sync_flag and owner_oid, which sit at 19 to 21 in a
     * fresh table.
     */
    public static final int COL_HW_ADDRESS 				= 3;
    public static final int COL_UUID 					= 4;
    public static final int COL_TYPE 					= 5;
    public static final int COL_LATITUDE 				= 6;
    public static final int COL_LONGITUDE 				= 7;
    public static final int COL_UPDATE_TIME 			= 8;
    public static final int COL_RSSI 					= 9;
    public static final int COL_RANGE_SETTING 			= 10;
    public static final int COL_CONN_STATE 				= 11;
    public static final int COL_TONE 					= 12;
    public static final int COL_ACCURACY 				= 13;
    public static final int COL_BATTERY_STRENGTH 		= 14;
    public static final int COL_MAX_RSSI 				= 15;
    public static final int COL_ACTUAL_MAX_RSSI 		= 16;
    public static final int COL_VOLUME_LEVEL 			= 17;
    public static final int COL_DISCONNECTED_IN_HOMEZONE = 18;


    /*
     *  Tag group table constants
     */
    public static final String TABLE_TAG_GROUP 			= "tag_group";

    public static final String KEY_G_TAG_ID 			= "tag_id";
    public static final String KEY_G_TAG_GROUP_ID 		= "tag_group_id";

    /**
     * In tag_group, 0 is _id and 1 is user_name, so tag_id is 2 and tag_group_id is 3.
     */
    public static final int COL_G_TAG_ID 				= 2;
    public static final int COL_G_TAG_GROUP_ID 			= 3;


    // Database creation sql statement
    private static final String CREATE_TAGS_TABLE = "create table "
            + TABLE_TAGS 
            + "(" + KEY_T_ID 				+ " integer primary key autoincrement, " 
            + KEY_USER_NAME  				+ " text not null, "
            + KEY_T_NAME 					+" text, "   
            + KEY_T_HW_ADDR 				+" text, "     
            + KEY_T_UUID 					+" text, "		 
            + KEY_T_TYPE 					+" integer, " 
            + KEY_T_LATITUDE 				+" real, "	
            + KEY_T_LONGITUDE+" real, " 
            +KEY_T_UPDATE_TIME+" integer, " 
            + KEY_T_RSSI+" integer, " 
            + KEY_T_RANGE_SETTING +" integer,"
            + KEY_T_CONN_STATE +" integer,"
            + KEY_T_TONE+" text, "
            + KEY_T_ACCURACY+" real,"
            + KEY_T_BATTERY_STRENGTH+" integer DEFAULT -1, "
            + KEY_T_MAX_RSSI+" integer, "
            + KEY_T_ACTUAL_MAX_RSSI+" integer,"
            + KEY_T_VOLUME_LEVEL+" integer DEFAULT -1, "
            + KEY_T_DISCONNECTED_IN_HOMEZONE + " integer DEFAULT 0, "
            + KEY_TAG_CLOUD_ID+" integer DEFAULT 0, "
            + KEY_SYNC + " integer DEFAULT "+BleTag.STATE.ADD_UNSYNCED.ordinal()
            + "," + KEY_OWNER_OID+" text "
            +")";


    /**
     * Links tag ids to group ids per user. All three data columns are not null, and tag_id is
     * stored as text, not as the integer key of the tags table.
     */
    private static final String CREATE_TAG_GROUP_TABLE = "create table "+TABLE_TAG_GROUP+"("
            +KEY_T_ID +" integer primary key autoincrement, "
            +KEY_USER_NAME+" text not null, "
            + KEY_G_TAG_ID +" text not null, "
            + KEY_G_TAG_GROUP_ID+" text not null "
            +")";


    /**
     * IF NOT EXISTS lets upgradeFromVersion5To6 run this same statement without failing when the
     * table is already there. Latitude and longitude default to -999, which lies outside the valid
     * range of either coordinate. The radius defaults to 50.0.
     */
    private static final String CREATE_USER_TABLE = "create table IF NOT EXISTS "
            + TABLE_USER
            + "(" + KEY_T_ID 							+ " integer primary key autoincrement, " 
            + KEY_UPDATED_USER_ID 						+ " text, "
            + KEY_CURRENT_USER_ID 						+ " text not null, "
            + KEY_USER_COUNTRY  						+ " text, "		
            + KEY_USER_IS_TNC_ACCEPTED 					+ " integer DEFAULT 0, "     
            + KEY_USER_HOMEZONE_ACTIVE_STATE 			+ " integer DEFAULT 0, "     
            + KEY_USER_HOMEZONE_ADDRESS 				+ " text, "	
            + KEY_USER_HOMEZONE_ADDRESS_LATITUDE 		+ " real DEFAULT -999, "	
            + KEY_USER_HOMEZONE_ADDRESS_LONGITUDE 		+ " real DEFAULT -999, "	
            + KEY_USER_HOMEZONE_CREATION_TIME 			+ " integer, "
            + KEY_USER_HOMEZONE_DEVICE_IN_RANGE 		+ " integer DEFAULT 0, "
            + KEY_USER_HOMEZONE_NOTIFICATION_ACTIVE_STATE + " integer DEFAULT 0, "
            + KEY_USER_HOMEZONE_RADIUS 					+ " real DEFAULT 50.0" 
            + ")";


    /**
     * Existing rows get -1 for battery strength, the same default a fresh table uses.
     */
    private static final String ALTER_TAGS_ADD_COL_BATTERY_STRENGHT = "ALTER TABLE "
            + TABLE_TAGS
            + " ADD COLUMN "
            + KEY_T_BATTERY_STRENGTH
            + " integer DEFAULT -1";

    /**
     * This statement and the next give no default, so existing rows get NULL for max_rssi and
     * actual_rssi. Fresh rows get NULL too when the insert does not set them.
     */
    private static final String ALTER_TAGS_ADD_COL_MAX_RSSI = "alter table "+TABLE_TAGS+" add "+KEY_T_MAX_RSSI+" integer";


    private static final String ALTER_TAGS_ADD_COL_DISCONNECT_RSSI = "alter table "+TABLE_TAGS+" add "+KEY_T_ACTUAL_MAX_RSSI+" integer";

    private static final String ALTER_TAGS_ADD_COL_VOLUME_LEVEL = "ALTER TABLE "
            + TABLE_TAGS
            + " ADD COLUMN "
            + KEY_T_VOLUME_LEVEL
            + " integer DEFAULT -1";
    private static final String ALTER_TAGS_ADD_COL_TAG_DISCONNECTED_IN_HOMEZONE = "ALTER TABLE "
            + TABLE_TAGS
            + " ADD COLUMN "
            + KEY_T_DISCONNECTED_IN_HOMEZONE
            + " integer DEFAULT 0";

    /**
     * Existing rows get 0 for tag_cloud_id, the same default as in CREATE_TAGS_TABLE.
     */
    private static final String ALTER_TAGS_CLOUD_ID = "ALTER TABLE "
            + TABLE_TAGS
            + " ADD COLUMN "
            + KEY_TAG_CLOUD_ID
            + " integer DEFAULT 0";

    private static final String ALTER_TAGS_ADD_COL_OWNER_OID = "ALTER TABLE "
            + TABLE_TAGS
            + " ADD COLUMN "
            + KEY_OWNER_OID
            + " text";

    private static final String ALTER_TAGS_SYNC_FLAG = "ALTER TABLE "
            + TABLE_TAGS
            + " ADD COLUMN "
            + KEY_SYNC
            + " integer DEFAULT "+BleTag.STATE.ADD_UNSYNCED.ordinal();

    /**
     * The file is not opened here. SQLiteOpenHelper creates or upgrades it on the first
     * getWritableDatabase or getReadableDatabase call. The null factory selects the default
     * cursor.
     */
    public SqliteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when no database file exists yet, so all three tables are created directly at
        // version 7 and no migration step runs.
        database.execSQL(CREATE_TAGS_TABLE);
        database.execSQL(CREATE_TAG_GROUP_TABLE);
        database.execSQL(CREATE_USER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SqliteDatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

        // The switch picks the first migration from the stored version, and each case runs every
        // later step in order. Example: oldVersion 4 runs 4To5, 5To6 and 6To7, adding
        // disconnected_in_homezone, then the user table, then the three cloud columns. newVersion
        // is not read, so the chain ends at version 7 whatever it holds.
        switch(oldVersion) {
            // Versions 1 and 2 share one path, which starts by adding the version 3 columns.
            case 1:
            case 2:
                updateFromVersion2(db);
                break;
            case 3:
                updateFromVersion3(db);
                break;
            case 4:
                upgradeFromVersion4To5(db);
                upgradeFromVersion5To6(db);
                upgradeFromVersion6To7(db);
                break;
            case 5:
                upgradeFromVersion5To6(db);
                upgradeFromVersion6To7(db);
                break;
            case 6:
                upgradeFromVersion6To7(db);
                break;
                
            // An oldVersion outside 1 to 6 matches no case. Only a log line is written, and the
            // schema is left as it is.
            default :
            	Log.w(TAG, "onUpgrade: Inside default case");
            	break;
        }

    }

    /**
     * Full chain from version 2 to 7. The order fixes the positions of the appended columns that
     * the COL_ indexes rely on.
     */
    private void updateFromVersion2(SQLiteDatabase db) {
        upgradeFromVersion2To3(db);
        upgradeFromVersion3To4(db);
        upgradeFromVersion4To5(db);
        upgradeFromVersion5To6(db);
        upgradeFromVersion6To7(db);
    }

    /**
     * Same chain as updateFromVersion2 without the version 3 step, for databases that already have
     * battery_strength, max_rssi and actual_rssi.
     */
    private void updateFromVersion3(SQLiteDatabase db) {
        upgradeFromVersion3To4(db);
        upgradeFromVersion4To5(db);
        upgradeFromVersion5To6(db);
        upgradeFromVersion6To7(db);
    }

    /**
     * This is the only step with its own transaction. Its exception is logged and rethrown, so the
     * upgrade stops instead of running the steps after it.
     */
    private void upgradeFromVersion2To3(SQLiteDatabase db) {       
        db.beginTransaction();
        try {
            // If any of these three throws, setTransactionSuccessful is skipped, so endTransaction
            // does not commit the columns added before the failure.
            db.execSQL(ALTER_TAGS_ADD_COL_BATTERY_STRENGHT);
            db.execSQL(ALTER_TAGS_ADD_COL_MAX_RSSI);
            db.execSQL(ALTER_TAGS_ADD_COL_DISCONNECT_RSSI);
            db.setTransactionSuccessful();
        } catch(Exception e){
            Log.w(TAG, "Error while updating DB" + e);
            // Rethrowing passes the failure out of onUpgrade, so opening the database fails
            // instead of going on with only part of the new columns.
            throw e;
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Add V4 tag table volume level column 
     */
    private void upgradeFromVersion3To4(SQLiteDatabase db) {
        Log.d("", "Update from version 3");
        // Existing rows get -1 for volume level, the same default as a fresh table.
        db.execSQL(ALTER_TAGS_ADD_COL_VOLUME_LEVEL);
    }

    private void upgradeFromVersion4To5(SQLiteDatabase db) {
        Log.d("", "Update from version 4 : ");
        db.execSQL(ALTER_TAGS_ADD_COL_TAG_DISCONNECTED_IN_HOMEZONE);
    }

    private void upgradeFromVersion5To6(SQLiteDatabase db) {
        Log.d("", "Update from version 5 : ");
        // Reuses the create statement. Its IF NOT EXISTS keeps this step from failing when the
        // user table already exists.
        db.execSQL(CREATE_USER_TABLE);
    }

    private void upgradeFromVersion6To7(SQLiteDatabase db) {
        Log.d("", "Update from version 6 : ");
        // The three version 7 columns are added in this order so they sit at the same positions as
        // in CREATE_TAGS_TABLE.
        db.execSQL(ALTER_TAGS_CLOUD_ID);
        db.execSQL(ALTER_TAGS_SYNC_FLAG);
        db.execSQL(ALTER_TAGS_ADD_COL_OWNER_OID);
    }

}
