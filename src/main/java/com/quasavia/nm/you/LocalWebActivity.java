/*
 * Loads a bundled help page from the assets into the screen's WebView. The header and option
 * buttons come from OptionsActivity.
 */
package com.quasavia.nm.you;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.quasavia.nm.R;

/**
 * Shows one of the help pages kept in the assets: extra "page" "1" to "4" gives helpN.html.
 */
public class LocalWebActivity extends OptionsActivity {

	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.info);
		// OptionsActivity addListenerOnButton
		addListenerOnButton();

		String page = getIntent().getStringExtra("page");
		Log.d("LocalWebActivity::onCreate()", "help page " + page);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl("file:///android_asset/help" + page + ".html");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the reference after destroy keeps the activity from holding the view.
		mWebView = null;
	}
}
