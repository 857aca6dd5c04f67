/*
 * Keeps the availability alert list in availability_table, using a database handle taken from
 * YouDbHelper. open() fetches the handle. The two query methods read through it directly, and the
 * save and delete methods pass the same handle back to the helper. open() must therefore run
 * before any other method, because database stays null until then. close() closes the helper's
 * connection. Query errors are logged rather than thrown.
 */
package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.AvailabilityAlert;
import com.quasavia.nm.db.helper.YouDbHelper;

public class AvailabilityDatasource {

	private SQLiteDatabase database;
	private YouDbHelper dbHelper;

	public AvailabilityDatasource(Context context) {
		dbHelper = new YouDbHelper(context);
	}

	public void open() throws SQLException {
		// This handle is kept in a field and reused for the helper's save and delete calls below.
		database = dbHelper.getReadableDatabase();
		Log.d("AvailabilityDatasource::open(): ", "Database connection open");
	}

	public void close() {
		dbHelper.close();
		Log.d("AvailabilityDatasource::close(): ", "Database connection close");
	}
	
	public boolean isOpen() {
		return database.isOpen();
	}

	// true if product exist in db, false if not exist
	public boolean getAvailabilityAlertProductByID(String matnr) {
		String query = "SELECT * FROM availability_table WHERE matnr=?";
		Cursor cursor = null;
		try {
			// If the query fails, the error is logged and cursor stays null, so the method returns
			// false instead of throwing. String.valueOf turns a null matnr into the text "null".
			cursor = database.rawQuery(query, new String[] { String.valueOf(matnr) });
		} catch (SQLiteException e) {
		    Log.d("AvailabilityDatasource::getAvailabilityAlertProductByID()", "SQLite error:" + e);
		}

		boolean isInList = false;
		// Any number of matching rows, duplicates included, counts as present.
		if (cursor != null && cursor.getCount() > 0) {
			Log.d("AvailabilityDatasource::getAvailabilityAlertProductByID(): ", "count: " + cursor.getCount());
			isInList = true;
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		} 
		return isInList;
	}

	// get all products
	public String getAvailabilityAlertProducts() {
		String query = "SELECT DISTINCT * FROM availability_table";
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(query, null);
		} catch (SQLiteException e) {
		    Log.d("AvailabilityDatasource::getAvailabilityAlertProducts()", "SQLite error:" + e);
		}

		String items = "";

		if (cursor != null && cursor.getCount() > 0) {
			Log.d("AvailabilityDatasource::getAvailabilityAlertProducts(): ", "count: " + cursor.getCount());
			// Each first-column value is wrapped in single quotes, and only the last row gets no
			// trailing comma. For rows A, B and C the result is 'A','B','C'. A single row gives
			// 'A'. No rows, or a failed query, leaves the empty string.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.isLast()) {
					items += "'" + cursor.getString(0) + "'";
				} else {
					items += "'" + cursor.getString(0) + "',";
				}
				cursor.moveToNext();
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		} 
		return items;
	}

	// save product in db
	public void setAvailabilityAlertProduct(AvailabilityAlert product) {
		// The helper writes through the handle obtained in open(), so open() has to be called
		// first.
		dbHelper.saveAvailabilityAlertProduct(product, database);
	}

	public void deleteAvailabilityAlertProduct(AvailabilityAlert product) {
		dbHelper.deleteAvailabilityAlertProduct(product, database);
	}
	
	public void deleteAllAvailabilityAlertProduct() {
		dbHelper.deleteAllAvailabilityAlertProducts(database);
	}
}
