/*
 * Tests the two web screens, WebviewActivity and WebviewDialogActivity, entered with the intents
 * other screens start them with. Results are read through TestHost.web, which gives the last
 * loaded url and the web view client, and through what TestHost.js returns. Each later screen is
 * built from TestHost.nextActivity(), the intent the earlier click or call started. The tests
 * cover which url each entry loads, where links go, the newsletter callback into the app, and the
 * no-connection alert.
 */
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
import android.webkit.WebView;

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
		// Opens product 1001 in node 21, the data the pdf and description buttons work from.
		Intent in = new Intent(TestHost.app(), ProductActivity.class).putExtra("skuid", "1001").putExtra("NodeID", "21");
		Activity product = Robolectric.buildActivity(ProductActivity.class, in).setup().get();
		product.findViewById(R.id.pdf).performClick();
		Activity page = Robolectric.buildActivity(WebviewActivity.class, TestHost.nextActivity()).setup().get();
		String url = web(page).getLastLoadedUrl();
		// The pdf opens in WebviewActivity as a docs.google.com gview url that embeds the
		// product's pdf link.
		assertEquals("https://docs.google.com/gview?embedded=true&url=https://www.shopfront.example/media/1001.pdf", url);

		product.findViewById(R.id.lixnari).performClick();
		// The lixnari button opens the dialog screen at DESCRIPTION_URL followed by the sku.
		page = Robolectric.buildActivity(WebviewDialogActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals(Constants.DESCRIPTION_URL + "1001", web(page).getLastLoadedUrl());
	}

	@Test
	public void newsletterPageOpensTheProductItReports() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Intent in = new Intent(TestHost.app(), WebviewActivity.class).putExtra("intent", Constants.NEWS_URL);
		Activity page = Robolectric.buildActivity(WebviewActivity.class, in).setup().get();
		assertEquals(Constants.NEWS_URL, web(page).getLastLoadedUrl());
		// Entering with the news url hides the top control bar.
		assertEquals(View.GONE, page.findViewById(R.id.top_control_bar).getVisibility());

		// Calling receiveVaueFromNewsletter with 1006 must start MainActivity carrying that skuid.
		js(page).receiveVaueFromNewsletter("1006");
		Intent next = TestHost.nextActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1006", next.getStringExtra("skuid"));
	}

	@Test
	public void linksToAnotherSiteOpenInTheBrowser() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Intent in = new Intent(TestHost.app(), WebviewActivity.class).putExtra("intent", Constants.NEWS_URL);
		Activity page = Robolectric.buildActivity(WebviewActivity.class, in).setup().get();
		WebView view = (WebView) page.findViewById(R.id.webview);
		// A link under SITE_URL loads inside the view and becomes the last loaded url.
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, Constants.SITE_URL + "mobile/offers");
		assertEquals(Constants.SITE_URL + "mobile/offers", web(page).getLastLoadedUrl());
		// A link to another host stays out of the view, even though its path contains a shop-like
		// name. The last url is unchanged and an ACTION_VIEW intent is started for the browser.
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/www.shop.example");
		assertEquals(Constants.SITE_URL + "mobile/offers", web(page).getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW, TestHost.nextActivity().getAction());

		in = new Intent(TestHost.app(), WebviewActivity.class).putExtra("action", "twitter");
		page = Robolectric.buildActivity(WebviewActivity.class, in).setup().get();
		view = (WebView) page.findViewById(R.id.webview);
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/twitter.com");
		// With action twitter, after the off-site link the last loaded url is the mobile twitter
		// page, not the link.
		assertEquals("https://mobile.twitter.com/shopfront", web(page).getLastLoadedUrl());

		in = new Intent(TestHost.app(), WebviewDialogActivity.class).putExtra("action", "product").putExtra("url", Constants.DESCRIPTION_URL + "1001");
		page = Robolectric.buildActivity(WebviewDialogActivity.class, in).setup().get();
		view = (WebView) page.findViewById(R.id.webview);
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/");
		// On the product dialog screen, an off-site link also keeps the description url and goes
		// to the browser.
		assertEquals(Constants.DESCRIPTION_URL + "1001", web(page).getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW, TestHost.nextActivity().getAction());
	}

	@Test
	public void noConnectionShowsTheAlertOnBothWebScreens() {
		TestHost.network(-1);
		String message = TestHost.app().getString(R.string.basket_no_connection);
		Intent in = new Intent(TestHost.app(), WebviewActivity.class).putExtra("action", "twitter");
		Robolectric.buildActivity(WebviewActivity.class, in).setup();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Reset clears the recorded dialog, so the next assert can only see the one the dialog
		// screen shows.
		ShadowAlertDialog.reset();
		in = new Intent(TestHost.app(), WebviewDialogActivity.class).putExtra("action", "add").putExtra("skuid", "1001");
		Robolectric.buildActivity(WebviewDialogActivity.class, in).setup();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
