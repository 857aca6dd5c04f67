/*
 * Shows a shop web page on a title-less screen whose only control is a close button. It either
 * adds a product to the cart by SKU or opens a product address passed in the intent. The WebView
 * is set up with JavaScript, DOM storage, plugins, zoom and a JavaScript bridge built from the
 * application context and this activity. Links off the starting host open in an outside app, and a
 * progress dialog covers each page load. On product pages each finished load runs the page's
 * getValues script and finishes when the static zeroLength flag is set. Pausing finishes the
 * activity, so it is never resumed.
 */
package com.quasavia.nm.you;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.var.JavaScriptInterface;
import com.quasavia.nm.var.Network;

public class WebviewDialogActivity extends OptionsActivity {

	private AlertDialog alert = null;

	WebView mWebView;
	String url;
	String skuId;
	
	private ProgressDialog progressDialog = null;

	ImageButton close;
	
	/**
	 * Public and static, so all instances share it; the value read in onPageFinished decides
	 * whether the screen closes.
	 */
	public static boolean zeroLength = false;
 
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		
		// requesting to turn the title OFF
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				

		setContentView(R.layout.webview);
		
	
		// OptionsActivity addListenerOnButton
		addListenerOnButton();
		
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_control_bar);
		bottomBar.setVisibility(View.GONE);
		// Back button, header title and bottom bar are hidden, leaving the close button from
		// addListenerOnButton as the visible way out.
		back.setVisibility(View.GONE);
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setVisibility(View.GONE);
		
		/* get the extras passed from the previous activity */
		Intent in = getIntent();

		if (in.hasExtra("action")) {

			// The cart address carries the SKU with quantity 1; if the skuid extra is missing,
			// skuId is null and the concatenation puts the text null into the query.
			if (in.getStringExtra("action").equals("add")) {

				if (in.hasExtra("skuid")) {

					skuId = in.getStringExtra("skuid");
					
				}
				
				url = "https://www.shopfront.example/mobile/shopping-cart?productid="+skuId+"&quantity=1&addtocart=true";

			} else if (in.getStringExtra("action").equals("product")) {
				
				// The full address comes from the url extra; any other action leaves url null.
				url = in.getStringExtra("url");
			}
		}
		
		if (Network.hasConnection(getApplicationContext())) {
	

			mWebView = (WebView) findViewById(R.id.webview);
			
			// Cache is cleared before the first load so the cart or product page is fetched again.
			mWebView.clearCache(true);
			
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		    mWebView.getSettings().setSupportZoom(true);

			mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(),this),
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
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links to another site open in the browser, without the bridge
					if (!WebviewActivity.isOnHost(url, Uri.parse(WebviewDialogActivity.this.url).getHost())) {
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
					// Shown only when no dialog is visible, so overlapping page starts do not
					// stack dialogs.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(
								WebviewDialogActivity.this,
								getString(R.string.app_name),
								getString(R.string.webview_message), true,
								false);
					} else if (!progressDialog.isShowing()) {
						progressDialog = ProgressDialog.show(
								WebviewDialogActivity.this,
								getString(R.string.app_name),
								getString(R.string.webview_message), true,
								false);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					
					// The action is read from the intent again on each finished page; only product
					// pages run getValues, and zeroLength is checked right after in the same
					// callback.
					if(getIntent().getStringExtra("action").equals("product")){
						mWebView.loadUrl("javascript:{getValues()};");
						
						if(zeroLength)
                            finish();

                    }
					
					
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

					// Same no-connection alert as when offline; its OK button finishes the
					// activity.
					showNeutralAlert();
				}

			});

			mWebView.loadUrl(url);
			
			
		} else {
			showNeutralAlert();
		}
	}

	/**
	 * Shows Alert if there isn't Internet connection.
	 */
	private void showNeutralAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.basket_no_connection))
				.setCancelable(false)
				.setNeutralButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		alert = builder.create();
		alert.show();
	}

	@Override
	public void addListenerOnButton() {
		// Runs the inherited setup first, then finds the close button, which needs the layout set
		// by setContentView, and makes it finish the activity.
		super.addListenerOnButton();
		// CLOSE
		close = (ImageButton) findViewById(R.id.close);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.d("FiltersActivity::close.addListenerOnButton()", "close button pressed");

				finish();
			}
		});
	}
	
	/**
	 * Listen to "Back" button.
	 */
	@Override
	public void onBackPressed() {
		// A focused WebView with history steps back one page; otherwise back leaves the activity.
		if (mWebView.isFocused()) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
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
	 * Clear the web view cache and close the dialog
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
		
		// Every pause finishes the activity with a slide-out animation, so switching away closes
		// the page rather than keeping it.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		finish();
	}

	/**
	 * Release the web view and the dialogs
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		url = null;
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
