/*
 * Checks the contact screen reached from Home's panic button. The first test grants call
 * permission and installs the gsf package. It shows that a call waits for a yes in a dialog before
 * an ACTION_CALL intent is started. It also shows that the mail button is visible and starts a
 * chooser wrapping a send intent to the contact address, and that the two social buttons open
 * WebviewActivity pages. The second test, without that package, finds the mail button gone and
 * sees no call after answering no.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PanicActivityTest {

	@Test
	public void contactScreenCallsAfterAskingMailsAndOpensTheSocialPages() {
		// Call permission is granted before any screen is built.
		shadowOf(TestHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// The package is installed before the screens are set up, so the contact screen is built
		// with it present.
		shadowOf(TestHost.app().getPackageManager()).installPackage(gsf);
		// The contact screen is reached through the real chain: MainActivity, then Home, then the
		// panic button. Each screen is built from the intent the previous one recorded.
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity home = Robolectric.buildActivity(HomeActivity.class, TestHost.nextActivity()).setup().get();
		home.findViewById(R.id.panic_button).performClick();
		Activity panic = Robolectric.buildActivity(PanicActivity.class, TestHost.nextActivity()).setup().get();

		panic.findViewById(R.id.telephone).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(panic.getString(R.string.phone_call_alert), shadowOf(ask).getMessage().toString());
		// Showing the dialog alone must start nothing; the call waits for the positive button.
		assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = TestHost.nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2100000000", call.getDataString());

		View mail = panic.findViewById(R.id.mail2);
		assertEquals(View.VISIBLE, mail.getVisibility());
		mail.performClick();
		Intent chooser = TestHost.nextActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT, and the recipient is checked
		// there.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "contact@store.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

		panic.findViewById(R.id.facebook).performClick();
		Activity page = Robolectric.buildActivity(WebviewActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals("https://m.facebook.com/pages/shopfront/000000000000000", web(page).getLastLoadedUrl());
		panic.findViewById(R.id.twitter).performClick();
		page = Robolectric.buildActivity(WebviewActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals("https://mobile.twitter.com/shopfront", web(page).getLastLoadedUrl());
	}

	@Test
	public void withoutGsfNoMailAndNoCallsWithoutYes() {
		shadowOf(TestHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Built directly and without the gsf package, so the mail button is expected to be hidden.
		Activity panic = Robolectric.buildActivity(PanicActivity.class).setup().get();
		assertEquals(View.GONE, panic.findViewById(R.id.mail2).getVisibility());
		panic.findViewById(R.id.telephone).performClick();
		// Answering no to the call question must leave no started activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
	}
}
