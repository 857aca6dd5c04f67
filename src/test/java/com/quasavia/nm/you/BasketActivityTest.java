/*
 * Tests the shop's web screens through Robolectric's ShadowWebView and the JavaScriptInterface
 * each screen registers. The basket page's reports decide what gets loaded: the login page gets a
 * login script when auto-login is on, and an empty basket opens the basket login at most once
 * while BASKET_RETRIEVE is on. Product and list screens open the add-to-cart page for a product. A
 * certificate error cancels the load even after the alert is confirmed. With no network, the
 * no-connection alert is shown instead of a page. The preference keys are the same strings the
 * activities read through SharedPreferencesAttr.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.js;
import static com.quasavia.nm.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.var.Constants;
import com.quasavia.nm.var.SharedPreferencesAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BasketActivityTest {

	@Test
	public void basketTabOpensTheBasketAndTheLoginPageGetsTheSavedLogin() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		SharedPreferencesAttr.writeString(TestHost.app(), "AUTOLOGIN", "ON");
		SharedPreferencesAttr.writeString(TestHost.app(), "EMAIL", "o'neil@mail.example");
		SharedPreferencesAttr.writeString(TestHost.app(), "PASSWORD", "pa'ss");
		Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// The basket tab starts BasketActivity; the intent it starts is used to build that screen.
		info.findViewById(R.id.basket).performClick();
		Activity basket = Robolectric.buildActivity(BasketActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals(Constants.BASKET_URL, web(basket).getLastLoadedUrl());

		// The page reports that it is the login page, as its JavaScript would.
		js(basket).receiveValueFromPageJs("basketlogin");
		// One idle of the main looper runs the work the interface posted to the UI thread.
		TestHost.waitFor(() -> true);
		// Single quotes in the saved e-mail and password are escaped with a backslash, so pa'ss
		// becomes pa\'ss and the JavaScript string stays closed.
		assertEquals("javascript:login('o\\'neil@mail.example', 'pa\\'ss');", web(basket).getLastLoadedUrl());
	}

	@Test
	public void emptyBasketOpensTheBasketLoginOnceWhenRetrieveIsOn() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		SharedPreferencesAttr.writeString(TestHost.app(), "AUTOLOGIN", "OFF");
		SharedPreferencesAttr.writeString(TestHost.app(), "BASKET_RETRIEVE", "ON");
		Intent in = new Intent(TestHost.app(), BasketActivity.class).putExtra("action", "show");
		Activity basket = Robolectric.buildActivity(BasketActivity.class, in).setup().get();
		// auto-login off: the login page is left alone; a basket with products opens nothing
		js(basket).receiveValueFromPageJs("basketlogin");
		js(basket).receiveProductNumber(2);
		TestHost.waitFor(() -> true);
		assertEquals(Constants.BASKET_URL, web(basket).getLastLoadedUrl());

		// An empty basket with retrieve on loads the basket login page and turns BASKET_RETRIEVE
		// off.
		js(basket).receiveProductNumber(0);
		TestHost.waitFor(() -> true);
		assertEquals(Constants.BASKET_LOGIN_URL, web(basket).getLastLoadedUrl());
		assertEquals("OFF", SharedPreferencesAttr.readString(TestHost.app(), "BASKET_RETRIEVE", null));

		// only once per visit
		SharedPreferencesAttr.writeString(TestHost.app(), "BASKET_RETRIEVE", "ON");
		js(basket).receiveProductNumber(0);
		TestHost.waitFor(() -> true);
		// The second empty report loads nothing and leaves the preference as it was set.
		assertEquals("ON", SharedPreferencesAttr.readString(TestHost.app(), "BASKET_RETRIEVE", null));
	}

	@Test
	public void productCartAndListMenuOpenTheAddToCartPage() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// Product 1001 in node 21; the cart button starts WebviewDialogActivity with the
		// add-to-cart URL.
		Intent in = new Intent(TestHost.app(), ProductActivity.class).putExtra("skuid", "1001").putExtra("NodeID", "21");
		Activity product = Robolectric.buildActivity(ProductActivity.class, in).setup().get();
		product.findViewById(R.id.cart).performClick();
		Activity page = Robolectric.buildActivity(WebviewDialogActivity.class, TestHost.nextActivity()).setup().get();
		assertTrue(web(page).getLastLoadedUrl(), web(page).getLastLoadedUrl().endsWith("shopping-cart?productid=1001&quantity=1&addtocart=true"));

		in = new Intent(TestHost.app(), ProductListActivity.class).putExtra("NodeID", "22").putExtra("NodeName", "Tablets");
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, in).setup().get();
		ListView lv = list.getListView();
		// Row 0's view is needed because the context menu info names the row view and its
		// position.
		final View row = lv.getAdapter().getView(0, null, lv);
		// RoboMenuItem has no menu info of its own, so getMenuInfo is overridden to point at the
		// first row.
		list.onContextItemSelected(new RoboMenuItem(R.id.add_to_basket) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		page = Robolectric.buildActivity(WebviewDialogActivity.class, TestHost.nextActivity()).setup().get();
		// Tablets, cheapest first: 1005 (179), then 1004
		assertTrue(web(page).getLastLoadedUrl(), web(page).getLastLoadedUrl().endsWith("shopping-cart?productid=1005&quantity=1&addtocart=true"));
	}

	@Test
	public void pageWithAnInvalidCertificateIsNotLoaded() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Intent in = new Intent(TestHost.app(), BasketActivity.class).putExtra("action", "show");
		Activity basket = Robolectric.buildActivity(BasketActivity.class, in).setup().get();
		final boolean[] answer = new boolean[2];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() { answer[0] = true; }
			@Override
			public void cancel() { answer[1] = true; }
		};
		// Sends the screen's WebViewClient an untrusted-certificate error, as the WebView would.
		web(basket).getWebViewClient().onReceivedSslError((WebView) basket.findViewById(R.id.webview), handler,
				new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, Constants.BASKET_URL));
		// Confirming the alert still must not let the page load.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> true);
		// proceed was never called, and cancel was.
		assertFalse(answer[0]);
		assertTrue(answer[1]);
	}

	@Test
	public void noConnectionShowsTheAlert() {
		// No active network, so the screen shows its alert instead of loading.
		TestHost.network(-1);
		Intent in = new Intent(TestHost.app(), BasketActivity.class).putExtra("action", "show");
		Robolectric.buildActivity(BasketActivity.class, in).setup();
		assertEquals(TestHost.app().getString(R.string.basket_no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
