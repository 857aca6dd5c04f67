/*
 * Hosts a web page of filter choices for a product category in a WebView, with the URL built from
 * the intent extras. With a "redirection" extra, the page path comes from the redirect URL and the
 * screen stays hidden: once the page finishes, getValues(true) is run and the activity closes.
 * Without that extra, the user picks filters, and the done button runs getValues(false) and
 * closes. A JavaScriptInterface carrying the node data is exposed to the page as
 * androidJsInterface. Missing connectivity or a load error shows an alert whose OK button finishes
 * the activity.
 */
package com.quasavia.nm.you;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.var.JavaScriptInterface;
import com.quasavia.nm.var.Network;

public class FiltersActivity extends OptionsActivity
{
	WebView			mWebView;
	ImageButton		done, close;
	String			url;
	TextView		headerTitle;
	RelativeLayout	container;
	private AlertDialog	alert	= null;
	/**
	 * Set when the intent carries a redirection extra; it selects the URL form, the wait message
	 * and the finish after the first page load.
	 */
	boolean			redirect	= false;
	private ProgressDialog	progressDialog	= null;


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		addListenerOnButton();

		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_control_bar);
		bottomBar.setVisibility(View.GONE);

		back.setVisibility(View.GONE);

		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setVisibility(View.GONE);

		String redirectionUrl = null, nodeId = null, nodeAliasPath = null, className = null;

		Intent in = getIntent();

		// The redirect case hides the filter container, so the page loads without being shown.
		if (in.hasExtra("redirection"))
		{
			container = (RelativeLayout) findViewById(R.id.container);
			container.setVisibility(View.GONE);
			redirect = true;
			redirectionUrl = in.getStringExtra("redirection");
		}

		if (in.hasExtra("NodeID"))
		{
			nodeId = in.getStringExtra("NodeID");
		}
		if (in.hasExtra("NodeAliasPath"))
		{
			nodeAliasPath = in.getStringExtra("NodeAliasPath");
		}
		if (in.hasExtra("categoryClassName"))
		{
			className = in.getStringExtra("categoryClassName");
		}

		// The URL is built only when a NodeID extra exists; otherwise url stays null.
		if (nodeId != null)
		{
			if (redirect == true)
			{
				// Every "?" becomes "&", so the redirect's query joins the filter query:
				// "/shoes?brand=x" yields path=/shoes&brand=x.
				url = "https://www.shop.example/mobile/filters?path=" + redirectionUrl.replaceAll("\\?", "&");
			}
			else
			{
				url = "https://www.shop.example/mobile/filters?classname=" + className + "&path=" + nodeAliasPath;
			}
		}

		if (Network.hasConnection(getApplicationContext()))
		{
			mWebView = (WebView) findViewById(R.id.webview);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// The bridge gets the same extras, including NodeName as its title, so the page script
			// can read the node data through androidJsInterface.
			JavaScriptInterface jsin = new JavaScriptInterface(this, this);
			jsin.nodeId = in.getStringExtra("NodeID");
			jsin.nodeAliasPath = in.getStringExtra("NodeAliasPath");
			jsin.className = in.getStringExtra("categoryClassName");
			jsin.title = in.getStringExtra("NodeName");

			mWebView.addJavascriptInterface(jsin, "androidJsInterface");

			mWebView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result)
				{
					return super.onJsAlert(view, url, message, result);
				}
			});

			mWebView.setWebViewClient(new WebViewClient()
			{
				// Links with the same scheme and host as url load inside this view, and all other
				// links go to an ACTION_VIEW intent; if no app can handle one, it is only logged.
				// Returning true means the WebView never loads a link by itself.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					if (isPageOrigin(url))
					{
						view.loadUrl(url);
					}
					else
					{
						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						catch (ActivityNotFoundException e)
						{
							Log.d("FiltersActivity", "No activity for URL: " + url);
						}
					}
					return true;
				}


				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
                    String message;
					if (redirect ==  true)
					{
						message = getString(R.string.pls_wait);
					}
					else
					{
						message = getString(R.string.filter_message);
					}

					// A new progress dialog is created only if none exists or the earlier one is
					// no longer showing, so one page load never stacks two dialogs.
					if (progressDialog == null)
					{
						progressDialog = ProgressDialog.show (FiltersActivity.this, getString(R.string.db_down_title),
												message, true, true);
					}

					else if (progressDialog.isShowing() == false)
					{
						progressDialog = ProgressDialog.show (FiltersActivity.this, getString(R.string.db_down_title),
								message, true, true);
					}
				}


				@Override
				public void onPageFinished(WebView view, String currentUrl)
				{
					super.onPageFinished(view, currentUrl);
					Log.d("TAG", "Finished loading URL: " +currentUrl);
					if (progressDialog != null)
					{
						// Calls dismiss until the dialog reports that it is no longer showing.
						while (progressDialog.isShowing() == true)
						{
							progressDialog.dismiss();
						}
					}

					Log.d("webview", currentUrl);

					// The done button appears once a finished page differs from the starting URL,
					// i.e. after the page has moved on.
					if (currentUrl.equals(url) == false)
					{
						done.setVisibility(View.VISIBLE);
					}

					// In redirect mode the values are collected with getValues(true) as soon as
					// the first page finishes, and the activity then closes.
					if (redirect ==  true)
					{
						if (mWebView != null)
						{
							mWebView.loadUrl("javascript:{getValues(true)};");
						}
						finish();
					}
				}


				// Any load error shows the no-connection alert, which finishes the activity when
				// the user presses OK.
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					Log.d("OrderWebActivity onReceivedError", "Error: " + errorCode + " " + description + "\n url:" + failingUrl);
					showNeutralAlert();
				}

			});
			mWebView.loadUrl(url);
		}

		else
		{
			showNeutralAlert();
		}
	}


	private boolean isPageOrigin(String target)
	{
		if (url == null || target == null)
		{
			return false;
		}
		Uri base = Uri.parse(url);
		Uri other = Uri.parse(target);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(other.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(other.getScheme());
	}


	/**
	 * The alert cannot be cancelled, so pressing OK, which finishes the activity, is the only way
	 * to close it.
	 */
	private void showNeutralAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.basket_no_connection)).setCancelable(false).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		});
		alert = builder.create();
		alert.show();
	}


	/**
	 * Back steps through the WebView history instead of leaving; the done and close buttons leave
	 * the screen.
	 */
	@Override
	public void onBackPressed()
	{
		mWebView.goBack();
	}


	@Override
	public void addListenerOnButton()
	{
		super.addListenerOnButton();

		done = (ImageButton) findViewById(R.id.done);
		close = (ImageButton) findViewById(R.id.close);

		close.setVisibility(View.VISIBLE);

		done.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Log.d("FiltersActivity::done.addListenerOnButton()", "done button pressed");

				mWebView.loadUrl("javascript:{getValues(false)};");
				finish();
			}
		});

		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Log.d("FiltersActivity::close.addListenerOnButton()", "close button pressed");
				finish();
			}
		});
	}


	@Override
	protected void onResume()
	{
		super.onResume();

	}


	@Override
	protected void onPause()
	{
		super.onPause();

		if (mWebView != null)
		{
			mWebView.clearCache(true);
		}

		// The right-slide animation is used only for a user-driven exit; the redirect case closes
		// without it.
		if (redirect == false)
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Any pause finishes the activity, so moving away from this screen always ends it.
		finish();
	}


	@Override
	protected void onDestroy()
	{
		// Clears the WebView cache and dismisses both dialogs before the references are dropped.
		super.onDestroy();

		url = null;
		back = null;

		if (mWebView != null)
		{
			mWebView.clearCache(true);
		}
		mWebView = null;
		if (alert != null)
		{
			alert.dismiss();
		}
		alert = null;
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
