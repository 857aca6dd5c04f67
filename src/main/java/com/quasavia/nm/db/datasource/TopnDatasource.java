package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.helper.CatalogDbHelper;

/**
 * Top N Datasource
 * This class is responsible for accessing and querying database. 
 * Returns requested data in various formats according to the action
 *
 */
@Deprecated
public class TopnDatasource {
	
	//A Database holder is the class to manage access to the database
	private SQLiteDatabase database;
	private CatalogDbHelper dbHelper;
	
/**
 * Constructor
 * @param context Application context
 */										
	public TopnDatasource(Context context) {
		dbHelper = new CatalogDbHelper(context);
	}
	
/**
 * Connect to the database
 * @throws SQLException If there is an error
 */
	public void open() throws SQLException {
		database = dbHelper.getReadableDatabase();
		Log.d("TopnDatasource::open(): ", "Database connection open");
	}
/**
 * Close database connection
 */
	public void close() {
		dbHelper.close();
		Log.d("TopnDatasource::close(): ", "Database connection close");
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
 * Executes a query to return the MATNRs of the Top N products
 * @return A string with all the MATNRs formatted as such: 'mantr1','matnr2' etc
 */
	public String getTopnMatnrs(){
		// Stays an empty string when topn has no rows or the query fails, so callers must handle
		// an empty list.
		String matnrs = "";
		String query = "SELECT DISTINCT * FROM topn";
		try {
			Cursor topnMatnrsCursor = database.rawQuery(query, null);
			if ((topnMatnrsCursor != null) && (topnMatnrsCursor.getCount() > 0)) {
				Log.d("TopnDatasource::getTopnMatnrs(): ", "count: " + topnMatnrsCursor.getCount());
				topnMatnrsCursor.moveToFirst();
				while (topnMatnrsCursor.isAfterLast() == false) {
					// Each value is wrapped in single quotes, so two rows give 'm1','m2'.
					matnrs += "'"+topnMatnrsCursor.getString(0)+"'";
					// The isLast check keeps a trailing comma off the end of the list.
					if (!topnMatnrsCursor.isLast()){matnrs += ",";}
					topnMatnrsCursor.moveToNext();
				}
				topnMatnrsCursor.close(); 	//close cursor
			} else if (topnMatnrsCursor != null) {
				topnMatnrsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return matnrs;
	}
}
