/*
 * Stores and reads strings and booleans in the app's own preferences file, opening it fresh on
 * each call through getPreferences. Each write is finished with commit, which writes
 * synchronously, so a read made right after a write returns the new value.
 */
package com.quasavia.nm.var;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's own preferences file (Constants.PREF_NAME), the one YouBackupAgent
 * backs up.
 */
public class SharedPreferencesAttr {

	private static SharedPreferences getPreferences(Context context) {
		// The name and mode come from Constants, so every method here reads and writes the same
		// file.
		return context.getSharedPreferences(Constants.PREF_NAME, Constants.PREF_MODE);
	}

	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		// commit blocks until the value is written, so a caller, or a test, can read it back at
		// once.
		editor.commit();
	}

	public static boolean readBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
