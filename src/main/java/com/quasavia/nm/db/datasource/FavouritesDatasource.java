/*
 * Keeps a favourites list in the favourites table, keyed by skuid, using a handle taken from
 * YouDbHelper in open(). Reads go straight through that handle. Save and delete hand it back to
 * the helper, so open() must come first. Each read sits in a single try block. A corrupt or
 * failing database is logged, and the method returns its default: false or an empty string.
 */
package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.Favourites;
import com.quasavia.nm.db.helper.YouDbHelper;

public class FavouritesDatasource {

	private SQLiteDatabase database;
	private YouDbHelper dbHelper;

	public FavouritesDatasource(Context context) {
		dbHelper = new YouDbHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getReadableDatabase();
		Log.d("FavouritesDatasource::open(): ", "Database connection open");
	}

	public void close() {
		dbHelper.close();
		Log.d("FavouritesDatasource::close(): ", "Database connection close");
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	// true if product exist in db, false if not exist
	public boolean getFavouriteByID(String skuid) {
		boolean isInWishList = false;
		String query = "SELECT * FROM favourites WHERE skuid=?";

		try {
			// A null skuid becomes the text "null" through String.valueOf, so it only matches a
			// row stored with that text.
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(skuid) });
			// Any matching row, including duplicates, makes the item count as a favourite.
			if (cursor != null && cursor.getCount() > 0) {
				Log.d("FavouritesDatasource::getFavourites(): ", "count: " + cursor.getCount());
				isInWishList = true;
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Log.d("CategoryDatasource::getCategories()", "SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()", "SQLiteException:" + e);
		}

		return isInWishList;
	}

	// get all products
	public String getFavourites() {
		// DISTINCT compares whole rows. Two rows with the same first column but different other
		// columns both appear in the result.
		String query = "SELECT DISTINCT * FROM favourites";
		String items = "";

		try {
			Cursor cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				Log.d("FavouritesDatasource::getFavourites(): ", "count: " + cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Builds a quoted, comma-separated list of first-column values. Rows A and B
					// give 'A','B'. No rows gives the empty string.
					if (cursor.isLast()) {
						items += "'" + cursor.getString(0) + "'";
					} else {
						items += "'" + cursor.getString(0) + "',";
					}
					cursor.moveToNext();
				}
				cursor.close();
				return items;
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Log.d("CategoryDatasource::getCategories()", "SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()", "SQLiteException:" + e);
		}

		return items;
	}

	// save favourite in db
	public void setFavourite(Favourites favourite) {
		// The helper writes through the handle from open(), so open() must have run.
		dbHelper.saveFavourite(favourite, database);
	}

	public void deleteFavourite(Favourites favourite) {
		dbHelper.deleteFavourite(favourite, database);
	}

	public void deleteAllFavourites() {
		dbHelper.deleteAllFavourites(database);
	}
}
