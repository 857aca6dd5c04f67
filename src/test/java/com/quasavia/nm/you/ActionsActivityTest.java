package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ActionsActivityTest {

	/**
	 * Checks the ActionsActivity screen in four steps: the last-update date taken from date.txt's
	 * modification time, the clear-basket button removing the shop cookie, the reload button
	 * starting MainActivity with a "reload" extra, and the version dialog appearing only on the
	 * seventh tap on the date.
	 */
	@Test
	public void showsTheDateClearsTheBasketReloadsAndShowsTheVersion() throws Exception {
		File date = new File(Environment.getDataDirectory(), "data/com.quasavia.nm/files/date.txt");
		date.getParentFile().mkdirs();
		date.createNewFile();
		// Rounded down to whole seconds, because file times may keep only seconds, and moved back
		// three days; for example, 1000123 ms becomes 1000000 before subtracting 259200000.
		long when = System.currentTimeMillis() / 1000 * 1000 - 3 * 24 * 3600 * 1000L;
		date.setLastModified(when);
		// A cookie on the shop's address, which the clear-basket button has to remove.
		CookieManager.getInstance().setCookie("http://www.shop.example/", "basket=4711");

		ActionsActivity actions = Robolectric.buildActivity(ActionsActivity.class).setup().get();
		TextView lastDate = (TextView) actions.findViewById(R.id.last_date);
		assertEquals(new Date(when).toString(), lastDate.getText().toString());

		actions.findViewById(R.id.clearBasket).performClick();
		assertNull(CookieManager.getInstance().getCookie("http://www.shop.example/"));
		assertEquals(actions.getString(R.string.clear_basket_success), ShadowToast.getTextOfLatestToast());

		actions.findViewById(R.id.reloaddb).performClick();
		Intent reload = TestHost.nextActivity();
		assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
		assertTrue(reload.hasExtra("reload"));

		// Six taps must open no dialog, and the seventh must show app_info with version "1.0".
		for (int i = 0; i < 6; i++) {
			lastDate.performClick();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		lastDate.performClick();
		assertEquals(actions.getString(R.string.app_info, "1.0"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
