package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.Shop;
import com.quasavia.nm.db.helper.CatalogDbHelper;

import java.util.ArrayList;

/**
 * Shop Datasource
 * This class is responsible for accessing and querying database. 
 * Returns requested data in various formats according to the action
 *
 */
public class ShopDatasource {

	//A Database holder is the class to manage access to the database
	private SQLiteDatabase database;
	private CatalogDbHelper dbHelper;

/**
 * Constructor
 * @param context Application context
 */	
	public ShopDatasource(Context context) {
		dbHelper = new CatalogDbHelper(context);
	}
	
/**
 * Connect to the database
 * @throws SQLException If there is an error
 */
	public void open() throws SQLException {
		// Every query method dereferences database, so open() must run first.
		database = dbHelper.getReadableDatabase();
		Log.d("ShopDatasource::open(): ", "Database connection open");
	}
	
/**
 * Close database connection
 */	
	public void close() {
		dbHelper.close();
		Log.d("ShopDatasource::close(): ", "Database connection close");
	}
	
/**
 * Check if the database is opened
 * @return True if opened, Fasle if not
 */	
	public boolean isOpen(){
		// Throws NullPointerException if open() has not been called yet.
		return database.isOpen();
	}
	
/**
 * Executes a query to return a list of all the shops
 * @return An array list of shops
 */
	public ArrayList<Shop> getShops(){
		ArrayList<Shop> shops = new ArrayList<Shop>();
		String query = "SELECT * FROM shops";
		
		// SQLite errors are logged, not thrown; the caller gets an empty or partial list.
		try {
			Cursor shopCursor = database.rawQuery(query, null);
			if ((shopCursor!=null)&&(shopCursor.getCount()>0)){
				shopCursor.moveToFirst();
				while (shopCursor.isAfterLast() == false) {
					Shop shop = cursorToShop(shopCursor);
					shops.add(shop);
					shopCursor.moveToNext();
				}
				shopCursor.close(); 	//close cursor
			} else if (shopCursor != null) {
				shopCursor.close();
			}
		}catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return shops;
	}
	
/**
 * Populates Shop object fields with data retrieved from the database
 * @param cursor Database cursor 
 * @return A Shop object
 */
	private Shop cursorToShop(Cursor cursor){
		Shop shop = new Shop();
		// Positions follow the shops column order under SELECT *; columns 3 and 4 are read as
		// doubles because they hold the coordinates.
		shop.setNomos(cursor.getString(0));
		shop.setShopName(cursor.getString(1));
		shop.setShopDetails(cursor.getString(2));
		shop.setShopLat(cursor.getDouble(3));
		shop.setShopLon(cursor.getDouble(4));
		shop.setZoomLevel(cursor.getString(5));
		shop.setShop(cursor.getString(6));
		return shop;
	}

}
