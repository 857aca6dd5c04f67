/*
 * Keeps a price alert list in the price_alert table, keyed by skuid, using a handle taken from
 * YouDbHelper. The read methods query through the handle, and save and delete pass it to the
 * helper, so open() must come first. Database errors during reads are caught, logged, and turned
 * into false or an empty string.
 */
package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.PriceAlert;
import com.quasavia.nm.db.helper.YouDbHelper;

public class PriceDatasource {

	private SQLiteDatabase database;
	private YouDbHelper dbHelper;

	public PriceDatasource(Context context) {
		dbHelper = new YouDbHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getReadableDatabase();
		Log.d("PriceDatasource::open(): ", "Database connection open");
	}
	
	public void close() {
		dbHelper.close();
		Log.d("PriceDatasource::close(): ", "Database connection close");
	}
	
	public boolean isOpen() {
		return database.isOpen();
	}
	
	// true if product exist in db, false if not exist
	public boolean getPricesAlertProductByID(String skuid) {
		boolean isInList = false;
		String query;
		try {
			query = "SELECT * FROM price_alert WHERE skuid=?";
			// A null skuid is sent as the text "null" because of String.valueOf.
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(skuid) });
			// Any count above zero, including duplicate rows, means the product is on the alert
			// list.
			if (cursor != null && cursor.getCount() > 0) {
				Log.d("PriceDatasource::getFavourites(): ", "count: "+ cursor.getCount());
				isInList = true;
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()","SQLiteException:" + e);
		}
		return isInList;
	}

	// get all products
	public String getPricesAlertProducts() {
		// DISTINCT removes only rows identical in every column, so repeated first-column values
		// can still appear in the list.
		String query = "SELECT DISTINCT * FROM price_alert";
		String items = "";
		try {
			Cursor cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				Log.d("PriceDatasource::getPricesAlertProducts(): ", "count: "+ cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Quotes each first-column value and separates them with commas, omitting the
					// comma after the last row. Rows P and Q give 'P','Q'. An empty table gives
					// the empty string.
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
			Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()","SQLiteException:" + e);
		}
		return items;
	}

	// save product in db
	public void setPriceAlertProduct(PriceAlert product) {
		// The write goes through the handle from open(). Before open(), that handle is null.
		dbHelper.savePriceAlertProduct(product, database);
	}
	
	public void deletePriceAlertProduct(PriceAlert product) {
		dbHelper.deletePriceAlertProduct(product, database);
	}
	
	/**
	 * The helper removes every alert using this datasource's handle.
	 */
	public void deleteAllPriceAlertProducts(){
		dbHelper.deleteAllPriceAlertProducts(database);
	}
}
