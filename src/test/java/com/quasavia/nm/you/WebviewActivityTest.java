package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.js;
import static com.quasavia.nm.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.var.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Test
	public void productPdfAndDescriptionButtonsOpenTheirPages() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Intent in = new Intent(TestHost.app(), ProductActivity.class).putExtra("skuid", "1001").putExtra("NodeID", "21");
		Activity product = Robolectric.buildActivity(ProductActivity.class, in).setup().get();
		product.findViewById(R.id.pdf).performClick();
		Activity page = Robolectric.buildActivity(WebviewActivity.class, TestHost.nextActivity()).setup().get();
		String url = web(page).getLastLoadedUrl();
		assertEquals(Constants.GOOGLE_DOCS_URL + "https://www.shopfront.example/media/1001.pdf", url);

		product.findViewById(R.id.lixnari).performClick();
		page = Robolectric.buildActivity(WebviewDialogActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals(Constants.DESCRIPTION_URL + "1001", web(page).getLastLoadedUrl());
	}

	@Test
	public void newsletterPageOpensTheProductItReports() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Intent in = new Intent(TestHost.app(), WebviewActivity.class).putExtra("intent", Constants.NEWS_URL);
		Activity page = Robolectric.buildActivity(WebviewActivity.class, in).setup().get();
		assertEquals(Constants.NEWS_URL, web(page).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.top_control_bar).getVisibility());

		js(page).receiveVaueFromNewsletter("1006");
		Intent next = TestHost.nextActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1006", next.getStringExtra("skuid"));
	}

	@Test
	public void noConnectionShowsTheAlertOnBothWebScreens() {
		TestHost.network(-1);
		String message = TestHost.app().getString(R.string.basket_no_connection);
		Intent in = new Intent(TestHost.app(), WebviewActivity.class).putExtra("action", "twitter");
		Robolectric.buildActivity(WebviewActivity.class, in).setup();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		in = new Intent(TestHost.app(), WebviewDialogActivity.class).putExtra("action", "add").putExtra("skuid", "1001");
		Robolectric.buildActivity(WebviewDialogActivity.class, in).setup();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
