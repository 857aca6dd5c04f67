/*
 * Keeps one row of app settings next to an orders table. onCreate builds both tables and seeds the
 * row through initialValues, and onUpgrade drops both tables and rebuilds them the same way.
 * Callers hand in the open SQLiteDatabase. updateValues and updatePush each write a fixed,
 * separate subset of columns through the "_id=1" filter.
 */
package com.quasavia.nm.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quasavia.nm.db.Settings;

/**
 * Owns the settings and orders tables in settings.db at version 2. YouDbHelper opens you.db at
 * version 6 and also creates orders there, so each helper's version applies to its own file.
 */
@Deprecated
public class SettingsHelper extends SQLiteOpenHelper{

    // Settings Table Columns names
    public static final String SETTINGS_TABLE = "settings";
    private static final String KEY_ID = "_id";
    private static final String KEY_AUTOUPDATE = "autoupdate";
    private static final String KEY_AUTOLOGIN = "autologin";
    private static final String KEY_PUSH = "push";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_IMAGE_MOBILE = "image_mobile";
    private static final String KEY_NAME = "name";
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_HOUSE_NO = "house_no";
    private static final String KEY_ZIP = "zip";
    private static final String KEY_TELEPHONE = "telephone";

    // Order Table Columns names
    public static final String ORDER_TABLE = "orders";
    public static final String KEY_ORDER_NO = "orderno";
    public static final String KEY_ORDER_DATE = "orderdate";
    public static final String KEY_PRODUCTS = "products";
    public static final String KEY_TOTAL_PRICE = "totalprice";


    // Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "settings.db";

    public SettingsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create settings table, if not exists
        String CREATE_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE + " ("
                + KEY_ID + " TEXT,"
                + KEY_AUTOUPDATE + " TEXT, "
                + KEY_AUTOLOGIN + " TEXT, "
                + KEY_PUSH + " TEXT, "
                + KEY_DEVICE_ID + " TEXT, "
                + KEY_IMAGE_MOBILE +" TEXT, "
                + KEY_NAME + " TEXT, "
                + KEY_SURNAME + " TEXT, "
                + KEY_ADDRESS +" TEXT, "
                + KEY_HOUSE_NO + " TEXT, "
                + KEY_ZIP + " TEXT, "
                + KEY_TELEPHONE + " TEXT"
                + ")";
        db.execSQL(CREATE_SETTINGS_TABLE);

        // create order table, if not exists
        String CREATE_ORDER_TABLE = "CREATE TABLE IF NOT EXISTS " + ORDER_TABLE + " ("
                + KEY_ORDER_NO + " TEXT, "
                + KEY_ORDER_DATE + " TEXT, "
                + KEY_PRODUCTS + " TEXT, "
                + KEY_TOTAL_PRICE + " TEXT, "
                + KEY_ZIP + " TEXT"
                + ")";
        // The orders table reuses KEY_ZIP as its fifth column, which gives it the same five
        // columns as YouDbHelper's orders table.
        db.execSQL(CREATE_ORDER_TABLE);

        // This runs after both tables exist, so a fresh or rebuilt file always starts with exactly
        // one settings row, the row the update methods address.
        initialValues(db);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        String DROP_SETTINGS_TABLE = "DROP TABLE IF EXISTS " + SETTINGS_TABLE;
        String DROP_ORDER_TABLE = "DROP TABLE IF EXISTS " + ORDER_TABLE;

        // Dropping both tables before calling onCreate means any version change, such as 1 to 2,
        // discards the stored settings and orders and leaves only the default row.
        db.execSQL(DROP_SETTINGS_TABLE);
        db.execSQL(DROP_ORDER_TABLE);
        // Create tables again
        onCreate(db);
    }

    /**
     * _id has no uniqueness constraint, so calling this a second time adds another row with _id
     * "1". Each update would then change both rows.
     */
    public void initialValues(SQLiteDatabase db){
        Log.d("SettingsHelper", "settings table initiated");


        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, "1");
        initialValues.put(KEY_AUTOUPDATE, "ON");
        initialValues.put(KEY_AUTOLOGIN, "OFF");
        initialValues.put(KEY_PUSH, "OFF");
        initialValues.put(KEY_DEVICE_ID, "");
        initialValues.put(KEY_IMAGE_MOBILE, "ON");
        initialValues.put(KEY_NAME, "");
        initialValues.put(KEY_SURNAME, "");
        initialValues.put(KEY_ADDRESS, "");
        initialValues.put(KEY_HOUSE_NO, "");
        initialValues.put(KEY_ZIP, "");
        initialValues.put(KEY_TELEPHONE, "");

        // The returned row id, or -1 on failure, is ignored. A failed insert leaves no row for the
        // updates to find.
        db.insert(SETTINGS_TABLE, null, initialValues);

    }



    public void updateValues(Settings settings, SQLiteDatabase db){

        // _id stores the TEXT "1", and SQLite applies the column's TEXT affinity to the literal 1,
        // so the test becomes '1'='1' and matches the seeded row. If that row is missing, update
        // changes zero rows and raises no error.
        String strFilter = "_id=1";
        ContentValues args = new ContentValues();
        args.put(KEY_AUTOUPDATE, settings.getAutoupdate());
        args.put(KEY_AUTOLOGIN, settings.getAutologin());
        args.put(KEY_NAME, settings.getName());
        args.put(KEY_SURNAME, settings.getSurname());
        args.put(KEY_ADDRESS, settings.getAddress());
        args.put(KEY_HOUSE_NO, settings.getHouseNo());
        args.put(KEY_ZIP, settings.getZip());
        args.put(KEY_TELEPHONE, settings.getTelephone());
        // Push and device id are left to updatePush, and image_mobile is written by neither
        // method, so it keeps its seeded "ON".
        db.update(SETTINGS_TABLE, args, strFilter, null);

    }

    public void updatePush(Settings settings, SQLiteDatabase db){

        String strFilter = "_id=1";
        ContentValues args = new ContentValues();
        // A null returned by a getter is stored as NULL and replaces the previous value.
        args.put(KEY_PUSH, settings.getPush());
        args.put(KEY_DEVICE_ID, settings.getDeviceId());

        db.update(SETTINGS_TABLE, args, strFilter, null);

    }
}
