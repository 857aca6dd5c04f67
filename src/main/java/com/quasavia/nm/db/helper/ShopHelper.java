package com.quasavia.nm.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasavia.nm.db.Database;

/**
 * Creates and upgrades nothing. The shops table must already exist in Database.DB_FULL, which the
 * other catalog helpers open at the same version 1.
 */
@Deprecated
public class ShopHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Shop Table Name
    public static final String SHOP_TABLE = "shops";
    public static final String SHOP_SHOP = "Shop";
    public static final String SHOP_SHOP_NAME = "ShopName";
    public static final String SHOP_SHOP_DETAILS = "ShopDetails";
    public static final String SHOP_ZOOM_LEVEL = "ZoomLevel";
    public static final String SHOP_SHOP_LAT = "ShopLat";
    public static final String SHOP_SHOP_LON = "ShopLon";
    public static final String SHOP_NOMOS = "Nomos";

    public ShopHelper(Context context) {
        super(context, Database.DB_FULL, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



}
