/*
 * Reads and writes the orders table through YouDbHelper. open() requests a writable handle, which
 * getOrders reads from and setOrder passes to the helper. Rows are mapped to Order objects by
 * column position. open() must be called before any other method, since database is null until
 * then.
 */
package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.Order;
import com.quasavia.nm.db.helper.YouDbHelper;

import java.util.ArrayList;

public class OrderDatasource {

	private SQLiteDatabase database;
	private YouDbHelper dbHelper;

	public OrderDatasource(Context context) {
		dbHelper = new YouDbHelper(context);
	}

	public void open() throws SQLException {
		// Unlike the other datasources, this one asks for a writable database, because setOrder
		// writes through this handle.
		database = dbHelper.getWritableDatabase();
		Log.d("OrderDatasource::open(): ", "Database connection open");
	}

	public void close() {
		dbHelper.close();
		Log.d("OrderDatasource::close(): ", "Database connection close");
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	public ArrayList<Order> getOrders() {
		ArrayList<Order> orderList = new ArrayList<Order>();
		String query = "SELECT * FROM orders";

		try {
			// No rows, or a logged database error, leaves orderList empty. The result is never
			// null.
			Cursor cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				Log.d("OrderDatasource::getOrders(): ", "count: "+ cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Order order = cursorToOrder(cursor);
					orderList.add(order);
					cursor.moveToNext();
				}
				cursor.close();
				return orderList;
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()","SQLiteException:" + e);
		}

		return orderList;
	}

	// save order in db
	public void setOrder(Order order) {
		dbHelper.saveOrder(order, database);
	}

	/**
	 * Fields are read by position 0 to 4 of SELECT *. Adding or reordering table columns would
	 * shift these mappings.
	 */
	private Order cursorToOrder(Cursor cursor) {
		Order order = new Order();
		order.setOrderNo(cursor.getString(0));
		order.setOrderDate(cursor.getString(1));
		order.setProducts(cursor.getString(2));
		order.setTotalPrice(cursor.getString(3));
		order.setZip(cursor.getString(4));
		return order;
	}

}
