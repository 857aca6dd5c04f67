// Stand-in for Google's GCM client library (com.google.android.gcm), written for this project;
// not the real library. The device "registers" at once: a new id is handed to the app's
// GCMIntentService the way the GCM service would.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_ON_SERVER = "onServer";
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private GCMRegistrar() {
	}

	/**
	 * Does nothing here; the real checkDevice throws when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/**
	 * Asks no server, unlike the real register: a random id goes straight to the app's
	 * GCMIntentService as a registration callback.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "APA91-" + UUID.randomUUID().toString();
		Log.d("GCMRegistrar::register", "registering as " + regId);
		context.startService(serviceIntent(context).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		Log.d("GCMRegistrar::unregister", "unregistering");
		context.startService(serviceIntent(context).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** Keeps the id and returns the one it replaces. */
	static String setRegistrationId(Context context, String regId) {
		String oldRegId = getRegistrationId(context);
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		return oldRegId;
	}

	private static Intent serviceIntent(Context context) {
		return new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).setClassName(context.getPackageName(),
				context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
