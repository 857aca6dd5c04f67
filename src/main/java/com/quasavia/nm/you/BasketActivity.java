/*
 * Shows the web shop's cart in a WebView, either just displaying it or first adding the one
 * product named by the skuid extra. A JavaScriptInterface registered as androidJsInterface gives
 * page scripts access to this activity, and fillLogin and checkProductsCount are its public entry
 * points; both hand their WebView work to runOnUiThread. After every finished load the activity
 * calls the page's getPage and GetProductsNumberAndroid functions. Through those entry points the
 * screen either logs in with saved credentials when autologin is ON, or sends an empty cart once
 * to the cart login page when basket retrieval is ON. A progress dialog covers each load, and
 * connection or page errors end in an alert that closes the screen.
 */
package com.quasavia.nm.you;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.db.datasource.SettingsDatasource;
import com.quasavia.nm.var.JavaScriptInterface;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.SharedPreferencesAttr;

public class BasketActivity extends OptionsActivity {

	WebView mWebView;
	String url;
	String skuId;
	private SettingsDatasource datasource;
	private AlertDialog alert = null;
	/**
	 * True when the screen was opened to add a product; back then only finishes instead of
	 * starting HomeActivity. onPause resets it.
	 */
	boolean addToBasket = false;
	/**
	 * Limits the automatic move to the cart login page to once per visible period. fillLogin also
	 * clears it, and onPause sets it back to true.
	 */
	boolean isFirstRedirect = true;
	private ProgressDialog progressDialog = null;
	GoogleAnalyticsTracker tracker;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.show_basket);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXX-X", this);
		tracker.setCustomVar(1, "Medium", "Android Application");

		Intent in = getIntent();
		if (in.hasExtra("action")) {
			if (in.getStringExtra("action").equals("add")) {
				if (in.hasExtra("skuid")) {
					skuId = in.getStringExtra("skuid");
				}
				// For add, the product id goes into the query with quantity fixed at 1 and
				// addtocart=true.
				url = String.format(
						"https://www.shop.example/mobile/shopping-cart?productid=%s&quantity=1&addtocart=true",
						skuId);
				addToBasket = true;
			} else if (in.getStringExtra("action").equals("show")) {
				back = (ImageButton) findViewById(R.id.back);
				url = "https://www.shop.example/mobile/shopping-cart";
			}
		}

		addListenerOnButton();
		mWebView = (WebView) findViewById(R.id.webview);
		// JavaScript must be on for the javascript: URLs this class loads and for page scripts to
		// reach androidJsInterface.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.addJavascriptInterface(
				new JavaScriptInterface(this, BasketActivity.this),
				"androidJsInterface");
		loadWebView(url);

	}

	/**
	 * Both clients are set again on every call, including the call fillLogin makes with a
	 * javascript: URL. With no connection, nothing is loaded and the closing alert is shown
	 * instead.
	 */
	private void loadWebView(String url) {
		if (Network.hasConnection(getApplicationContext())) {
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link is loaded in this same WebView rather than handed to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						android.graphics.Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// A dialog is created only when none exists or the last one is no longer
					// showing, so repeated starts during redirects do not stack dialogs.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(
								BasketActivity.this,
								getString(R.string.app_name),
								getString(R.string.basket_message), true,
								false);
					} else {
						if (!progressDialog.isShowing()) {
							progressDialog = ProgressDialog.show(
									BasketActivity.this,
									getString(R.string.app_name),
									getString(R.string.basket_message), true,
									false);
						}
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d("TAG", "Finished loading URL: " + url);
					if (progressDialog != null) {
						while (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					Log.d("webview", url);
					if (mWebView != null) {
						// Calls the page's own getPage and GetProductsNumberAndroid functions
						// after every finished load, redirects included.
						mWebView.loadUrl("javascript:getPage();");
						mWebView.loadUrl("javascript:GetProductsNumberAndroid();");
					}
				}

				@Override
				public void onReceivedSslError(WebView view,
						final SslErrorHandler handler, SslError error) {
					// A page with an invalid certificate is never loaded; the user is told so.
					AlertDialog.Builder builder = new AlertDialog.Builder(BasketActivity.this);
					builder.setMessage(R.string.notification_error_ssl_cert_invalid);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Log.d("BasketActivity onReceivedError", "Error: "
							+ errorCode + " " + description + "\n url:"
							+ failingUrl);
					showNeutralAlert();
				}
			});
			// Clears remembered SSL decisions so each load goes through onReceivedSslError again.
			mWebView.clearSslPreferences();
			mWebView.loadUrl(url);
		} else {
			showNeutralAlert();
		}
	}

	/**
	 * Used both when there is no connection and for page load errors. The dialog cannot be
	 * cancelled, and its only button finishes the activity.
	 */
	private void showNeutralAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.basket_no_connection))
				.setCancelable(false)
				.setNeutralButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								finish();
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}
						});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Runs after the superclass has wired the shared tabs, then replaces the basket tab and back
	 * button handlers for this screen.
	 */
	@Override
	public void addListenerOnButton() {
		super.addListenerOnButton();

		// Highlight the basket tab; it does nothing on this screen
		basketButton = (RadioButton) findViewById(R.id.basket);
		basketButton.setBackgroundColor(getResources().getColor(
				R.color.semi_black_transparent));

		basketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("OptionsActivity::back.addListenerOnButton()",
						"back button pressed");
				// After an add, back returns to the caller; otherwise HomeActivity is started on
				// top.
				if (addToBasket) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Intent in = new Intent(getApplicationContext(),
							HomeActivity.class);
					startActivity(in);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});

	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String jsEscape(String value) {
		// A null value comes back as the text null, which lands inside the quotes, so the script
		// receives the string 'null'.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	// Whether the page currently shown belongs to the shop site
	static boolean isShopPage(WebView webView) {
		if (webView == null) {
			return false;
		}
		String current = webView.getUrl();
		if (current == null) {
			return false;
		}
		// Only an https page on the exact shop host passes; a URL with another scheme, another
		// host, or no scheme or host returns false.
		Uri uri = Uri.parse(current);
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "www.shop.example".equalsIgnoreCase(uri.getHost());
	}

	// The page script that logs in with the saved e-mail and password
	static String loginScript(Context context) {
		String email = SharedPreferencesAttr.readString(context, "EMAIL", null);
		String password = SharedPreferencesAttr.readString(context, "PASSWORD", null);
		// For example, an e-mail of o'k with no saved password gives javascript:login('o\'k',
		// 'null');.
		return "javascript:login('" + jsEscape(email) + "', '" + jsEscape(password) + "');";
	}

	public void fillLogin() {
		final String autologin = SharedPreferencesAttr.readString(
				getApplicationContext(), "AUTOLOGIN", null);
		// Only the exact value ON enables autologin; a missing key reads as null and nothing
		// happens.
		if (autologin != null)
			if (autologin.equals("ON")) {
				// Clearing isFirstRedirect keeps checkProductsCount from also moving to the login
				// page.
				isFirstRedirect = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Credentials are sent only while the WebView shows the shop host over
						// https.
						if (!isShopPage(mWebView)) {
							return;
						}
						loadWebView(loginScript(getApplicationContext()));
					}
				});
			}
	}

	public void checkProductsCount(int productCount) {
		// Acts once. If the first report is an empty cart and BASKET_RETRIEVE is ON, it moves to
		// the login page and switches the setting OFF so later visits do not redirect. A nonzero
		// count changes nothing; for example, a first report of 3 leaves isFirstRedirect true.
		if (productCount == 0 && isFirstRedirect) {
			isFirstRedirect = false;
			if ("ON".equals(SharedPreferencesAttr.readString(getApplicationContext(),
					"BASKET_RETRIEVE", null))) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String loginUrl = "https://www.shop.example/mobile/shopping-cart-login";
						SharedPreferencesAttr.writeString(
								getApplicationContext(), "BASKET_RETRIEVE",
								"OFF");
						loadWebView(loginUrl);
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the settings datasource closed by onPause, when one exists.
		if (datasource != null) {
			if (!datasource.isOpen()) {
				datasource.open();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (datasource != null) {
			if (datasource.isOpen()) {
				datasource.close();
			}
		}
		if (mWebView != null) {
			// Passing true also removes cached files on disk, so the next visit fetches the cart
			// again.
			mWebView.clearCache(true);
		}
		// Both flags return to their start values, so a resumed screen acts as a plain cart view
		// that may redirect once more.
		addToBasket = false;
		isFirstRedirect = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (datasource != null) {
			if (datasource.isOpen()) {
				datasource.close();
			}
		}
		skuId = null;
		url = null;
		if (mWebView != null) {
			mWebView.clearCache(true);
		}
		mWebView = null;
		alert = null;
		progressDialog = null;
		// Ends the analytics session opened in onCreate.
		tracker.stopSession();
	}

}
