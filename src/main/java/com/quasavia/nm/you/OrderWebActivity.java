/*
 * Opens the shop's order tracking page in a WebView with JavaScript and DOM storage on. If both
 * order extras are given, the URL carries them as a query. A progress dialog covers each page
 * load. When a page finishes, the activity calls the page's getPage(). The page answers through
 * JavaScriptInterface, which can call fillLogin, and fillLogin loads the login script on the UI
 * thread. Every load goes through loadWebView, which shows the no-connection alert instead of
 * loading when the device is offline.
 */
package com.quasavia.nm.you;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.var.Constants;
import com.quasavia.nm.var.JavaScriptInterface;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.SharedPreferencesAttr;

/**
 * Shows the shop's order page, for one order when the "orderID" and "zip" extras are given. The
 * page reports itself through JavaScriptInterface, and its login page gets the saved login.
 */
public class OrderWebActivity extends OptionsActivity {

	/**
	 * Set to null in onDestroy; the page-finished callback checks it before calling into the page.
	 */
	WebView mWebView;
	String url;
	/**
	 * At most one dialog is kept; onPageStarted reuses it while it is showing.
	 */
	private ProgressDialog progressDialog = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.orders);
		// OptionsActivity addListenerOnButton
		addListenerOnButton();

		Intent in = getIntent();
		// With only one of the two extras, the plain order page is opened.
		url = Constants.WATCH_ORDER_URL;
		if (in.hasExtra(Constants.TAG_ORDER_ID) && in.hasExtra(Constants.TAG_ZIP)) {
			// Uri.encode escapes each value, so an "&" or a space in it cannot split the query;
			// for example, zip "12 34" becomes "12%2034".
			url += "?orderID=" + Uri.encode(in.getStringExtra(Constants.TAG_ORDER_ID))
					+ "&zip=" + Uri.encode(in.getStringExtra(Constants.TAG_ZIP));
		}

		mWebView = (WebView) findViewById(R.id.webview);
		// true also removes the disk cache, so the page is fetched fresh.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// The page reaches the activity under the name "androidJsInterface"; JavaScriptInterface
		// gets this activity as both its context and its caller.
		mWebView.addJavascriptInterface(new JavaScriptInterface(this, this),
				"androidJsInterface");

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here keeps every navigation inside this WebView rather than
				// handing it to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A redirect starts another page before the first one finishes, so a new dialog is
				// only made when none is showing.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(OrderWebActivity.this,
							getString(R.string.app_name),
							getString(R.string.webview_message), true, false);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("OrderWebActivity::onPageFinished()", "Finished loading URL: " + url);
				if (progressDialog != null) {
					// Dismissed until it no longer reports showing.
					while (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// The page answers with receiveValueFromPageJs, which fills the login page.
				if (mWebView != null) {
					mWebView.loadUrl("javascript:getPage();");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("OrderWebActivity onReceivedError", "Error: " + errorCode + " "
						+ description + "\n url:" + failingUrl);
				// Same alert that loadWebView shows when there is no connection.
				WebviewActivity.showNeutralAlert(OrderWebActivity.this);
			}
		});

		loadWebView(url);
	}

	/**
	 * Used both for real URLs and for the javascript: login URL, so neither is loaded without a
	 * network connection.
	 */
	private void loadWebView(String url) {
		if (Network.hasConnection(getApplicationContext())) {
			mWebView.loadUrl(url);
		} else {
			WebviewActivity.showNeutralAlert(this);
		}
	}

	/**
	 * Called by JavaScriptInterface on the login page: logs in with the saved e-mail and password
	 * when auto-login is on.
	 */
	public void fillLogin() {
		// A missing key (null) is treated like any value other than "ON": nothing is loaded.
		final String autologin = SharedPreferencesAttr.readString(
				getApplicationContext(), "AUTOLOGIN", null);
		if (autologin != null)
			if (autologin.equals("ON")) {
				// JavaScript interface calls arrive on the WebView's own thread, and the WebView
				// may only be used from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The check runs when the Runnable runs, so a page that has changed in the
						// meantime is left alone.
						if (!BasketActivity.isShopPage(mWebView)) {
							return;
						}
						loadWebView(BasketActivity.loginScript(getApplicationContext()));
					}
				});
			}
	}

	/**
	 * Clear the web view cache
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.clearCache(true);
		}
	}

	/**
	 * Release the web view and the progress dialog
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		url = null;
		if (mWebView != null) {
			mWebView.clearCache(true);
		}
		// After this, onPageFinished skips its getPage() call.
		mWebView = null;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}
}
