package com.quasavia.nm.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasavia.nm.db.Database;

/**
 * Creates and upgrades nothing. The youcats table must already exist in Database.DB_FULL, which the
 * other catalog helpers open at the same version 1.
 */
public class GuidHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    public GuidHelper(Context context) {
        super(context, Database.DB_FULL, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
