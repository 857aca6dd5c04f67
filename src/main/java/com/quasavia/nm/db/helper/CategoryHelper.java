/*
 * Supplies the UCategories table name and its eleven column names, and opens the Database.DB_FULL
 * file at version 1. The strings equal CatalogDbHelper's category constants and the file is the
 * same one, so either class's names reach the same table; neither callback creates a table.
 */
package com.quasavia.nm.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasavia.nm.db.Database;

@Deprecated
public class CategoryHelper extends SQLiteOpenHelper {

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

    public CategoryHelper(Context context) {
        super(context, Database.DB_FULL, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate is empty, so an upgrade leaves every table and row as it was, and
        // SQLiteOpenHelper only records the new version number.
        onCreate(db);
    }



}
