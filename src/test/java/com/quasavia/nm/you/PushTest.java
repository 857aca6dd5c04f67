/*
 * Robolectric tests of push messaging. Turning push on in the settings registers with GCM, posts
 * the token over https, and saves PUSH and DEVICE_ID. Turning it off posts the token's removal,
 * clears the local price alerts and leaves the device unregistered on the server. A RECEIVE
 * message carrying a skuid raises one notification that opens MainActivity for that product.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.var.SharedPreferencesAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Opens the settings, flips the push box and saves; the first call turns push on and the
	 * second turns it off.
	 */
	private static void togglePushAndSave() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.pushToggleButton).performClick();
		settings.findViewById(R.id.save).performClick();
	}

	@Test
	public void settingsPushOnRegistersAndOffUnregistersAndClearsAlerts() throws Exception {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// GSF true makes the push box clickable, as SettingsActivityTest shows, which this test
		// needs before toggling it.
		SharedPreferencesAttr.writeBoolean(TestHost.app(), "GSF", true);

		togglePushAndSave();
		String regId = TestHost.gcm(null).getStringExtra("registration_id");
		assertNotNull(TestHost.posted("/openx/ps/gcmaddtoken.php", "regId", regId));
		assertEquals("https", TestHost.scheme("/openx/ps/gcmaddtoken.php"));
		assertEquals("ON", SharedPreferencesAttr.readString(TestHost.app(), "PUSH", null));
		assertEquals(regId, SharedPreferencesAttr.readString(TestHost.app(), "DEVICE_ID", null));

		// The seeded alert for 1004 shows that turning push off also empties the local price
		// table.
		PriceAlertTest.keep("1004");
		togglePushAndSave();
		TestHost.gcm(null);
		TestHost.waitFor(() -> !PriceAlertTest.kept("1004"));
		assertNotNull(TestHost.posted("/openx/ps/gcmremovetoken.php", "regId", regId));
		assertEquals("OFF", SharedPreferencesAttr.readString(TestHost.app(), "PUSH", null));
		assertFalse(GCMRegistrar.isRegisteredOnServer(TestHost.app()));
	}

	@Test
	public void priceDropMessageShowsNotificationOpeningTheProduct() {
		TestHost.gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("skuid", "1006").putExtra("message", "499 now"));

		NotificationManager manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1006", open.getStringExtra("skuid"));
		assertTrue(shadowOf(notification).getContentText().toString().contains("499"));
	}
}
