/*
 * Shows one web page in a WebView, chosen by the launching intent: a PDF through an online
 * document viewer, a fixed Facebook or Twitter page, or, with no action, an address from the
 * intent with both control bars hidden. onCreate picks the address and mode flags. It then enables
 * JavaScript, DOM storage and a JavaScript bridge and loads the page, or shows a no-connection
 * alert when offline. The WebViewClient keeps navigation on the chosen site and shows a progress
 * dialog per page. It also turns load errors into the same alert, which closes the activity.
 */
package com.quasavia.nm.you;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.var.JavaScriptInterface;
import com.quasavia.nm.var.Network;

public class WebviewActivity extends OptionsActivity {

	private AlertDialog alert = null;

	WebView mWebView;
	String url, orderID, orderZip;
	/**
	 * Mode flags set once in onCreate; they decide link handling and back-button behaviour, and
	 * PDF mode leaves all three false.
	 */
	boolean facebook = false;
	boolean twitter = false;
	boolean newsletter = false;
	private ProgressDialog progressDialog = null;
 
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		// OptionsActivity addListenerOnButton
		addListenerOnButton();

		/* get the extras passed from the previous activity */
		Intent in = getIntent();

		if (in.hasExtra("action")) {

			// The url extra is a path relative to the shop site, wrapped in the viewer's embed
			// address; without that extra, or with an unknown action, url stays null.
			if (in.getStringExtra("action").equals("pdf")) {

				if (in.hasExtra("url")) {

					headerTitle.setText("PDF");
					url = "https://docs.google.com/gview?embedded=true&url="
							+ "https://www.shopfront.example/"
							+ in.getStringExtra("url");
				}
			} else if (in.getStringExtra("action").equals("facebook")) {
				facebook = true;
				headerTitle.setText("Shopfront @ Facebook");
				url = "https://m.facebook.com/pages/shopfront/000000000000000";

			} else if (in.getStringExtra("action").equals("twitter")) {
				twitter = true;
				headerTitle.setText("Shopfront @ Twitter");
				url = "https://mobile.twitter.com/shopfront";
			}
		} else {
			// No action extra means newsletter mode: both bars are hidden and the address comes
			// from the intent extra.
			newsletter = true;
			RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_control_bar);
			LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_control_bar);

			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);

			url = in.getStringExtra("intent");
		}

		if (Network.hasConnection(getApplicationContext())) {

			mWebView = (WebView) findViewById(R.id.webview);
			
			// Cached content is discarded before the first load, so each opening fetches the page
			// again.
			mWebView.clearCache(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);

			mWebView.addJavascriptInterface(new JavaScriptInterface(this),
					"androidJsInterface");

			// Listen for any alerts
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
			
			mWebView.setWebViewClient(new WebViewClient() {
				// In Facebook or Twitter mode, a link whose host is not that site or a subdomain
				// of it is replaced by the fixed page there. Other modes compare against the
				// starting address's host, which in PDF mode is the viewer's host. Returning true
				// after view.loadUrl keeps every followed link under this method's control.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
										
					//check facebook
					if(facebook && !isOnHost(url, "facebook.com"))
						url = "https://m.facebook.com/pages/shopfront/000000000000000";
					//check twitter
					if(twitter && !isOnHost(url, "twitter.com"))
						url = "https://mobile.twitter.com/shopfront";
					// Newsletter and PDF links to another site open in the browser, without the bridge
					if(!facebook && !twitter && !isOnHost(url, Uri.parse(WebviewActivity.this.url).getHost())) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}

					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// A dialog is shown only when none is visible, so overlapping page starts do
					// not stack dialogs; it is indeterminate and cannot be cancelled.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(
								WebviewActivity.this,
								getString(R.string.app_name),
								getString(R.string.webview_message), true,
								false);
					} else if (!progressDialog.isShowing()) {
						progressDialog = ProgressDialog.show(
								WebviewActivity.this,
								getString(R.string.app_name),
								getString(R.string.webview_message), true,
								false);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d("TAG", "Finished loading URL: " + url);
					// Keeps dismissing until isShowing reports false.
					if (progressDialog != null)
						while (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					Log.d("webview", url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					Log.d("OrderWebActivity onReceivedError", "Error: "
							+ errorCode + " " + description
							+ "\n url:" + failingUrl);

					// Kept in the field so onDestroy can dismiss it; its OK button finishes the
					// activity.
					alert = showNeutralAlert(WebviewActivity.this);
				}

			});

			mWebView.loadUrl(url);
		} else {
			alert = showNeutralAlert(this);
		}
	}

	/**
	 * Shows Alert if there isn't Internet connection; its button closes the activity.
	 */
	static AlertDialog showNeutralAlert(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.basket_no_connection))
				.setCancelable(false)
				.setNeutralButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// The alert cannot be cancelled, so this button is its only way
								// out, and it closes the activity.
								activity.finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}

	/**
	 * Whether the url's host is the given host or one of its subdomains.
	 */
	static boolean isOnHost(String url, String host) {
		// Case-insensitive, and a suffix match needs a leading dot. With host facebook.com,
		// m.facebook.com and FACEBOOK.com match but notfacebook.com does not. A url without a
		// host, or a null host argument, gives false.
		String urlHost = Uri.parse(url).getHost();
		return urlHost != null && host != null
				&& (urlHost.equalsIgnoreCase(host) || urlHost.toLowerCase().endsWith("." + host.toLowerCase()));
	}

	/**
	 * Listen to "Back" button.
	 */
	@Override
	public void onBackPressed() {
		// In newsletter mode back always leaves; otherwise a focused WebView with history steps
		// back one page first.
		if (!newsletter) {
			if (mWebView.isFocused()) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					super.onBackPressed();
				}

			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Clear the web view cache
	 */
	@Override
	protected void onPause() {
		super.onPause();

		/****
		 * ACTIVITY IS NO LONGER VISIBLE. RESET THE CURRENT ELEMENTS OF THE
		 * ACTIVITY.
		 *********/

		if (mWebView != null) {

			mWebView.clearCache(true);

		}
	}

	/**
	 * Release the web view and the dialogs
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		url = null;
		back = null;
		if (mWebView != null) {

			mWebView.clearCache(true);
			
		}
		mWebView = null;

		// Dialogs are dismissed so their windows do not outlive the destroyed activity.
		if (alert != null)
			alert.dismiss();
		alert = null;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

}
