/*
 * Collects in one SQLiteOpenHelper the names of the category, product, shop, cua, topn, ushaker
 * and youprodspec tables and their columns. The constructor opens the file named by
 * Database.DB_FULL at version 1. Both lifecycle callbacks are empty, so this helper never creates,
 * alters or drops a table, and every table these constants name must already exist in that file.
 */
package com.quasavia.nm.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasavia.nm.db.Database;

/**
 * CategoryHelper, ProductHelper and ShopHelper pass the same file name and version, so all four
 * helpers open one file at one version.
 */
public class CatalogDbHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Category Table Name
    public static final String CATEGORY_TABLE = "UCategories";
    // Category Table columns names
    public static final String CATEGORY_NODE_ID = "NodeID";
    public static final String CATEGORY_NODE_ALIAS_PATH = "NodeAliasPath";
    public static final String CATEGORY_NODE_LEVEL = "NodeLevel";
    public static final String CATEGORY_NODE_NAME = "NodeName";
    public static final String CATEGORY_NODE_PARENT_ID = "NodeParentID";
    public static final String CATEGORY_NODE_CHILD_NODES_COUNT = "NodeChildNodesCount";
    public static final String CATEGORY_NODE_IMAGE = "NodeImage";
    public static final String CATEGORY_NODE_ORDER = "NodeOrder";
    public static final String CATEGORY_DOCUMENT_MENU_REDIRECT_URL = "documentMenuRedirectUrl";
    public static final String CATEGORY_IS_BUBBLE = "isBubble";
    public static final String CATEGORY_CATEGORY_CLASS_NAME = "categoryClassName";

    // Catalog Table Name
    public static final String PRODUCT_TABLE = "youcatalog";
    // Table columns names
    public static final String PRODUCT_MATNR = "matnr";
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

    //Shop columns
    public static final String SHOP_TABLE = "shops";
    public static final String SHOP_SHOP = "Shop";
    public static final String SHOP_SHOP_NAME = "ShopName";
    public static final String SHOP_SHOP_DETAILS = "ShopDetails";
    public static final String SHOP_ZOOM_LEVEL = "ZoomLevel";
    public static final String SHOP_SHOP_LAT = "ShopLat";
    public static final String SHOP_SHOP_LON = "ShopLon";
    public static final String SHOP_NOMOS = "Nomos";

    public static final String CUA_TABLE = "cua";
    public static final String CUA_SKU_ID = "skuid";
    public static final String CUA_CROSS = "cross";
    public static final String CUA_UP_DOWN = "updown";

    //Popular
    public static final String TOPN_TABLE = "topn";
    public static final String TOPN_MATNR = "matnr";

    //Shaker
    public static final String SHAKER_TABLE = "ushaker";
    public static final String SHAKER_MATNR = "matnr";
    //Technical
    public static final String TECH_TABLE = "youprodspec";
    /**
     * The upper-case "SKUID" differs from the lower-case "skuid" of PRODUCT_SKU_ID and CUA_SKU_ID.
     * SQLite matches column names without regard to case, so either spelling reaches a column
     * named skuid.
     */
    public static final String TECH_SKU_ID = "SKUID";
    public static final String TECH_TECHNICAL = "technical";

    public CatalogDbHelper(Context context) {
        // The null CursorFactory gives the default cursor type. SQLiteOpenHelper compares version
        // 1 with the file's user_version to decide whether onCreate or onUpgrade runs.
        super(context, Database.DB_FULL, null, DATABASE_VERSION);
    }

    /**
     * This runs only when the file's user_version is 0, as with a new empty file. Because it does
     * nothing, such a file keeps no tables, yet it is still stamped as version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
