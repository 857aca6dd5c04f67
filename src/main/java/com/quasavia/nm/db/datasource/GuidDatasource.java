/*
 * Looks up guid values in the youcats table through a handle from GuidHelper, which open() must
 * obtain first. The two lookups differ only in how they match. One matches guids that end with the
 * given text, and the other matches names that contain it. Both return the last matching row's
 * guid, or null when nothing matches or the query fails.
 */
package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.helper.GuidHelper;

public class GuidDatasource {

	private SQLiteDatabase database;
	private GuidHelper dbHelper;

	public GuidDatasource(Context context) {
		dbHelper = new GuidHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getReadableDatabase();
		Log.d("GuidDatasource::open(): ", "Database connection open");
	}

	public void close() {
		dbHelper.close();
		Log.d("GuidDatasource::close(): ", "Database connection close");
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	public String getCategoryGuid(String name) {
		Log.d("GuidDatasource::getCategoryGuid()", "Entry");

		String query = "SELECT guid FROM youcats WHERE guid LIKE ?";
		String guid = null;

		try {
			// The leading wildcard makes this a suffix match. For name "abc", a guid "x-abc"
			// matches but "abc-x" does not. A null name becomes the pattern "%null".
			Cursor cursor = database.rawQuery(query, new String[] { "%" + name });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Each row overwrites guid, so only the last one is kept. There is no ORDER BY, so
				// which row comes last is whatever order SQLite returns.
				while (!cursor.isAfterLast()) {
					guid = cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
				return guid;
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Log.d("CategoryDatasource::getCategories()",
			        "SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()",
			        "SQLiteException:" + e);
		}
		return guid;
	}

	public String getCategoryGuidByName(String name) {
		Log.d("GuidDatasource::getCategoryGuid()", "Entry");

		String query = "SELECT guid FROM youcats WHERE name LIKE ?";
		String guid = null;

		try {
			// Wildcards on both sides match any name containing the text. SQLite's LIKE ignores
			// ASCII case, so "Shoe" also matches "shoes".
			Cursor cursor = database.rawQuery(query, new String[] { "%" + name + "%" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					guid = cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
				return guid;
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Log.d("CategoryDatasource::getCategories()",
			        "SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()",
			        "SQLiteException:" + e);
		}
		return guid;
	}
}
