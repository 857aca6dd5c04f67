/*
 * Supplies the names of the youcatalog, cua, ushaker and youprodspec tables and their columns, and
 * opens the Database.DB_FULL file at version 1. The strings equal CatalogDbHelper's product, cua,
 * shaker and technical constants. PRODUCT_ID holds the same "matnr" column that CatalogDbHelper
 * calls PRODUCT_MATNR, and CUA_SKUID and TECH_SKUID are spelled without the underscore.
 */
package com.quasavia.nm.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasavia.nm.db.Database;

@Deprecated
public class ProductHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Catalog Table Name
    public static final String PRODUCT_TABLE = "youcatalog";
    // Table columns names
    public static final String PRODUCT_ID = "matnr";
    public static final String PRODUCT_SKU_ID = "skuid";
    public static final String PRODUCT_NAME = "name";
    public static final String PRODUCT_PDF = "pdf";
    public static final String PRODUCT_TECHNICAL = "technical";
    public static final String PRODUCT_DESCRIPTION = "description";
    public static final String PRODUCT_IMAGE = "image";
    public static final String PRODUCT_PRICE = "price";
    public static final String PRODUCT_NEWPRODUCTS = "NewProducts";
    public static final String PRODUCT_DISCOUNTS = "Discounts";
    public static final String PRODUCT_PRODUCT_AREA = "product_area";
    public static final String PRODUCT_IQAVAILABILITY = "IqAvailability";
    public static final String PRODUCT_INSTALMENTS = "Instalments";
    public static final String PRODUCT_UPC = "UPC";
    String _discounts;
    String _newProducts;
    String _upc;

    public static final String CUA_TABLE = "cua";
    public static final String CUA_SKUID = "skuid";
    public static final String CUA_CROSS = "cross";
    public static final String CUA_UP_DOWN = "updown";

    //Shaker
    public static final String SHAKER_TABLE = "ushaker";
    public static final String SHAKER_MATNR = "matnr";

    //Technical
    public static final String TECH_TABLE = "youprodspec";
    /**
     * "SKUID" names the same column as a lower-case "skuid", because SQLite ignores case in column
     * names.
     */
    public static final String TECH_SKUID = "SKUID";
    public static final String TECH_TECHNICAL = "technical";

    public ProductHelper(Context context) {
        super(context, Database.DB_FULL, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This delegates to an empty onCreate, so a version change alters no table; only the
        // stored version number moves.
        onCreate(db);

    }



}
