/*
 * Handles the GCM callbacks for the app. A new registration id goes to the token server through
 * ServerUtilities, and if an alert request was held back waiting for an id, that request is sent
 * with the id. Unregistering asks the server to drop the token and marks push as off locally. A
 * message carrying both a sku id and a text becomes a notification that opens MainActivity on that
 * product. The static alertPending and pendingAlertParams in ServerUtilities are shared with
 * whichever code filled them.
 */
package com.quasavia.nm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.var.Constants;
import com.quasavia.nm.var.SharedPreferencesAttr;
import com.quasavia.nm.you.MainActivity;

import java.io.IOException;
import java.util.Collections;

/**
 * Receives the GCM callbacks. GCM looks the service up under this name in the app's package.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Channel that notifications use on Android O and later; it is shown under the app name.
	 */
	private static final String CHANNEL_ID = "price_alerts";

	public GCMIntentService() {
		super(Constants.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("GCMIntentService::onRegistered()", "Device registered: " + registrationId);
		// The result is not checked, so a held alert below is posted whether or not this
		// registration reached the server.
		ServerUtilities.register(context, registrationId);

		// An alert was waiting for this registration.
		if (ServerUtilities.alertPending) {
			// The "url" entry names the endpoint; post() leaves it out of the form body.
			ServerUtilities.pendingAlertParams.put("regId", registrationId);
			try {
				// postAlert throws IOException when the answer is not 200, which is only logged
				// here.
				ServerUtilities.postAlert(context, ServerUtilities.pendingAlertParams.get("url"), ServerUtilities.pendingAlertParams);
			} catch (IOException e) {
				Log.d("GCMIntentService::onRegistered()", "IOException: " + e);
			}
			// Cleared after the attempt whether it succeeded or not, so the held alert is sent at
			// most once from here.
			ServerUtilities.alertPending = false;
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("GCMIntentService::onUnregistered()", "Device unregistered: " + registrationId);
		try {
			int status = ServerUtilities.post(context, Constants.REMOVE_TOKEN, Collections.singletonMap("regId", registrationId));
			Log.d("GCMIntentService::onUnregistered()", "Server answered " + status);
		} catch (IOException e) {
			Log.d("GCMIntentService::onUnregistered()", "IOException: " + e);
		}
		// Local state is switched off even when the server call above failed.
		GCMRegistrar.setRegisteredOnServer(context, false);
		SharedPreferencesAttr.writeString(context, Constants.PREF_PUSH, "OFF");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String skuId = intent.getStringExtra(Constants.TAG_SKU_ID);
		String message = intent.getStringExtra("message");
		Log.d("GCMIntentService::onMessage()", "Message for " + skuId + ": " + message);
		// A message missing either extra produces no notification.
		if (skuId == null || message == null) {
			return;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A tap opens the product through MainActivity.
		Intent in = new Intent(context, MainActivity.class);
		in.putExtra(Constants.TAG_SKU_ID, skuId);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using skuId.hashCode() as the request code gives each product its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras when one already exists for that code.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, skuId.hashCode(), in,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists is allowed, so doing it on every message
			// keeps a single channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(message)
			.setContentIntent(pendingIntent)
			.setAutoCancel(true);

		// One notification per product; a newer drop replaces the older one.
		manager.notify(skuId.hashCode(), builder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; there is no retry.
		Log.d("GCMIntentService::onError()", "Error: " + errorId);
	}
}
