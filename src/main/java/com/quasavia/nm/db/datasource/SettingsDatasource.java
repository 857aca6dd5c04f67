package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.Settings;
import com.quasavia.nm.db.helper.SettingsHelper;

/**
 * Settings Datasource
 * This class is responsible for accessing and querying database. 
 * Returns requested data in various formats according to the action
 *
 */
public class SettingsDatasource {

	//A Database holder is the class to manage access to the database
	private SQLiteDatabase database;
	private SettingsHelper dbHelper;
	
/**
 * Constructor
 * @param context Application context
 */	
	public SettingsDatasource(Context context) {
		dbHelper = new SettingsHelper(context);
	}
	
/**
 * Connect to the database
 * @throws SQLException If there is an error
 */
	public void open() throws SQLException {
		// Writable because setSettings and savePush hand this database to the helper for updates;
		// open() must run before them and before getSettings.
		database = dbHelper.getWritableDatabase();
		Log.d("CategoryDatasource::open(): ", "Database connection open");	
	}
/**
 * Close database connection
 */
	public void close() {
		dbHelper.close();
		Log.d("CategoryDatasource::close(): ", "Database connection close");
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
 * Executes a query to return the current shopper's user settings
 * @return A Settings object
 */
	public Settings getSettings(){
		Settings settings = new Settings();
		String query = "SELECT * FROM settings";
		try {
			Cursor settingsCursor = database.rawQuery(query, null);
			if ((settingsCursor != null) && (settingsCursor.getCount() > 0)) {
				Log.d("SettingsDatasource::getSettings(): ", "count: " + settingsCursor.getCount());
				settingsCursor.moveToFirst();
				while (settingsCursor.isAfterLast() == false) {
					// If several rows exist the last one wins; with no rows or on a query error, a
					// default Settings object is returned.
					settings = cursorToSettings(settingsCursor);
					settingsCursor.moveToNext();
				}
				settingsCursor.close(); 	//close cursor
			} else if (settingsCursor != null) {
				settingsCursor.close();
			}
		} catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return settings;
	}
	
/**
 * Updates the database with user-specific settings
 * @param settings A Settings object
 */
	public void setSettings(Settings settings){
		dbHelper.updateValues(settings, database);
	}
	
/**
 * Saves the push setting of the given settings to the database
 * @param settings Settings object
 */
	public void savePush(Settings settings){
		dbHelper.updatePush(settings, database);
	}
	
/**
 * Populates Settings object fields with data retrieved from the database
 * @param cursor Database cursor 
 * @return A Settings object
 */
	private Settings cursorToSettings(Cursor cursor){
		Settings settings = new Settings();
		// Indexes follow the settings column order under SELECT *; columns 0 to 11 must stay in
		// step with the table.
		settings.setID(cursor.getString(0));
		settings.setAutoupdate(cursor.getString(1));
		settings.setAutologin(cursor.getString(2));
		settings.setPush(cursor.getString(3));
		settings.setDeviceId(cursor.getString(4));
		settings.setImageMobile(cursor.getString(5));
		settings.setName(cursor.getString(6));
		settings.setSurname(cursor.getString(7));
		settings.setAddress(cursor.getString(8));
		settings.setHouseNo(cursor.getString(9));
		settings.setZip(cursor.getString(10));
		settings.setTelephone(cursor.getString(11));
		return settings;
	}
	
}
