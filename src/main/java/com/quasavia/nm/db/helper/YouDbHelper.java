package com.quasavia.nm.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasavia.nm.db.AvailabilityAlert;
import com.quasavia.nm.db.Favourites;
import com.quasavia.nm.db.Order;
import com.quasavia.nm.db.PriceAlert;

/**
 * Owns the orders, favourites, price_alert and availability_table tables in you.db at version 6.
 * SettingsHelper opens its own file, settings.db, at version 2 and also creates orders with the
 * same columns there, so neither helper's version or schema applies to the other's file.
 */
public class YouDbHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 6;
    // Database Name
    private static final String DATABASE_NAME = "you.db";

    public YouDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The CREATE strings are declared further down, but they are compile-time constants built
        // only from other constants, so their position in the class does not change their values
        // here.
        db.execSQL(CREATE_ORDER_TABLE);
        db.execSQL(CREATE_FAVOURITE_TABLE);
        db.execSQL(CREATE_PRICE_TABLE);
        db.execSQL(CREATE_AVAILABILITY_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed

        db.execSQL(DROP_ORDER_TABLE);
        // Together with the orders drop above, every version change deletes saved orders,
        // favourites and alerts. Settings are kept in settings.db and are not touched here.
        db.execSQL(DROP_FAVOURITE_TABLE);
        db.execSQL(DROP_PRICE_TABLE);
        db.execSQL(DROP_AVAILABILITY_TABLE);

        // Create tables again
        onCreate(db);
    }



    /**
     * The caller supplies db and keeps ownership of it, here and in every save and delete method.
     * None of them closes it or starts a transaction.
     */
    public void saveOrder(Order _order, SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put(ORDER_KEY_ORDER_NO, _order.getOrderNo());
        values.put(ORDER_KEY_ORDER_DATE, _order.getOrderDate());
        values.put(ORDER_KEY_PRODUCTS, _order.getProducts());
        values.put(ORDER_KEY_TOTAL_PRICE, _order.getTotalPrice());
        values.put(ORDER_KEY_ZIP, _order.getZip());

        // Inserting Row
        db.insert(ORDER_TABLE, null, values);

    }

    /**
     * The table has no unique key, so saving the same sku twice gives two rows. deleteFavourite
     * then removes both.
     */
    public void saveFavourite(Favourites _favourite, SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put(FAV_KEY_SKU_ID, _favourite.getSkuId());

        // Inserting Row
        db.insert(FAV_TABLE, null, values);

    }

    /**
     * Stored with sku, matnr and price, but deletePriceAlertProduct matches on skuid only, so
     * every alert row for that sku is removed.
     */
    public void savePriceAlertProduct(PriceAlert _product, SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put(PRICE_KEY_SKU_ID, _product.getSkuId());
        values.put(PRICE_KEY_MATNR, _product.getMatnr());
        values.put(PRICE_OLD_PRICE, _product.getPrice());

        // Inserting Row
        db.insert(PRICE_TABLE, null, values);

    }

    /**
     * Keyed on matnr alone. Duplicates are kept, and deleteAvailabilityAlertProduct removes every
     * row with that matnr.
     */
    public void saveAvailabilityAlertProduct(AvailabilityAlert _product, SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put(AVAILABILITY_KEY_MATNR, _product.getMatnr());

        // Inserting Row
        db.insert(AVAILABILITY_TABLE, null, values);

    }


    /**
     * The sku is bound as a parameter, not concatenated into the SQL. A null sku matches no row,
     * because NULL never compares equal in SQL.
     */
    public void deleteFavourite(Favourites _favourite, SQLiteDatabase db) {
        String FAV_DELETE_SINGLE = "DELETE FROM "+ FAV_TABLE + " WHERE " + FAV_KEY_SKU_ID + "=?";

        // Deleting Row
        db.execSQL(FAV_DELETE_SINGLE, new Object[]{_favourite.getSkuId()});

    }

    public void deletePriceAlertProduct(PriceAlert _product, SQLiteDatabase db) {
        String PRICE_DELETE_SINGLE = "DELETE FROM "+ PRICE_TABLE + " WHERE " + PRICE_KEY_SKU_ID + "=?";

        // Deleting Row
        db.execSQL(PRICE_DELETE_SINGLE, new Object[]{_product.getSkuId()});

    }

    public void deleteAvailabilityAlertProduct(AvailabilityAlert _product, SQLiteDatabase db) {
        String AVAILABILITY_DELETE_SINGLE = "DELETE FROM "+ AVAILABILITY_TABLE + " WHERE " + AVAILABILITY_KEY_MATNR + "=?";

        // Deleting Row
        db.execSQL(AVAILABILITY_DELETE_SINGLE, new Object[]{_product.getMatnr()});

    }

    /**
     * Removes every row but keeps the table and its columns.
     */
    public void deleteAllFavourites(SQLiteDatabase db) {
        String FAV_DELETE_ALL = "DELETE FROM "+ FAV_TABLE;

        // Deleting all Rows
        db.execSQL(FAV_DELETE_ALL);

    }

    public void deleteAllPriceAlertProducts(SQLiteDatabase db) {
        String PRICE_DELETE_ALL = "DELETE FROM "+ PRICE_TABLE;

        // Deleting all Rows
        db.execSQL(PRICE_DELETE_ALL);

    }

    public void deleteAllAvailabilityAlertProducts(SQLiteDatabase db) {
        String AVAILABILITY_DELETE_ALL = "DELETE FROM "+ AVAILABILITY_TABLE;

        // Deleting all Rows
        db.execSQL(AVAILABILITY_DELETE_ALL);

    }

    // Order Table Columns names
    public static final String ORDER_TABLE = "orders";
    public static final String ORDER_KEY_ORDER_NO = "orderno";
    public static final String ORDER_KEY_ORDER_DATE = "orderdate";
    public static final String ORDER_KEY_PRODUCTS = "products";
    public static final String ORDER_KEY_TOTAL_PRICE = "totalprice";
    public static final String ORDER_KEY_ZIP = "zip";

    // Favourite Table Columns names
    public static final String FAV_TABLE = "favourites";
    public static final String FAV_KEY_SKU_ID = "skuid";

    // Price Alert Table Columns names
    public static final String PRICE_TABLE = "price_alert";
    public static final String PRICE_KEY_SKU_ID = "skuid";
    public static final String PRICE_KEY_MATNR = "matnr";
    public static final String PRICE_OLD_PRICE = "price";

    // Availability Table Columns names
    public static final String AVAILABILITY_TABLE = "availability_table";
    public static final String AVAILABILITY_KEY_MATNR = "matnr";

    // create order table, if not exists
    private static final String CREATE_ORDER_TABLE = "CREATE TABLE IF NOT EXISTS " + ORDER_TABLE + " ("
            + ORDER_KEY_ORDER_NO + " TEXT, "
            + ORDER_KEY_ORDER_DATE + " TEXT, "
            + ORDER_KEY_PRODUCTS + " TEXT, "
            + ORDER_KEY_TOTAL_PRICE + " TEXT, "
            + ORDER_KEY_ZIP + " TEXT"
            + ")";


    // create favourite table, if not exists
    private static final String CREATE_FAVOURITE_TABLE = "CREATE TABLE IF NOT EXISTS " + FAV_TABLE + " ("
            + FAV_KEY_SKU_ID + " TEXT"
            + ")";

    // create price alert table, if not exists
    private static final String CREATE_PRICE_TABLE = "CREATE TABLE IF NOT EXISTS " + PRICE_TABLE + " ("
            + PRICE_KEY_SKU_ID + " TEXT, "
            + PRICE_KEY_MATNR + " TEXT, "
            + PRICE_OLD_PRICE + " TEXT "
            + ")";

    // create availability table, if not exists
    private static final String CREATE_AVAILABILITY_TABLE = "CREATE TABLE IF NOT EXISTS " + AVAILABILITY_TABLE + " ("
            + AVAILABILITY_KEY_MATNR + " TEXT "
            + ")";


    // drop order table, if exists
    private static final String DROP_ORDER_TABLE = "DROP TABLE IF EXISTS " + ORDER_TABLE;

    // drop favourite table, if exists
    private static final String DROP_FAVOURITE_TABLE = "DROP TABLE IF EXISTS " + FAV_TABLE;

    // drop price alert table, if exists
    private static final String DROP_PRICE_TABLE = "DROP TABLE IF EXISTS " + PRICE_TABLE;

    // drop availability table, if exists
    private static final String DROP_AVAILABILITY_TABLE = "DROP TABLE IF EXISTS " + AVAILABILITY_TABLE;

}
