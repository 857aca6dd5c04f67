/*
 * Shows two swipeable product strips in onCreate, filled from the datasource's top list and its
 * random new list. Each strip is a ViewFlow fed by a ProductListAdapter, linked to a circle
 * indicator and sized to a fifth of the screen height. The datasource is opened and closed around
 * each query, reopened on resume and closed on pause, when the adapters' image caches are also
 * cleared. onDestroy empties the lists and adapters and ends the analytics session started in
 * onCreate.
 */
package com.quasavia.nm.you;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.animation.CircleFlowIndicator;
import com.quasavia.nm.animation.ViewFlow;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.var.Constants;
import com.quasavia.nm.var.ProductListAdapter;
import com.quasavia.nm.var.Screen;

import java.util.ArrayList;

public class TopProductListActivity extends OptionsActivity {

	/**
	 * Static, so every instance of the activity shares it; pause and destroy dismiss it whenever
	 * it is set.
	 */
	private static AlertDialog alert = null;

	private ProductDatasource productDatasource;

	private ViewFlow viewFlowTop, viewFlowNew;
	private ArrayList<Product> topProductList = null;
	private ArrayList<Product> newProductList = null;
	private ProductListAdapter topProductListAdapter, newProductListAdapter;
	/**
	 * Pixel height given to both strips, computed once in onCreate.
	 */
	int viewFlowHeight;

	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.top_products);

		// OptionsActivity addListenerOnButton
		addListenerOnButton();

		/* header title */
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.reccomented);

		Screen screen = new Screen(getApplicationContext());
		// Must run before the two read methods, which apply this height; a screen height of 800
		// gives strips 160 high.
		viewFlowHeight = screen.getHeight() / 5;

		productDatasource = new ProductDatasource(getApplicationContext());

		readTopProductList();
		readNewProductList();

		/** Setting the Google Analytics **/
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXX-X", this);
		tracker.setCustomVar(1, "Medium", "Android Application");
		tracker.trackPageView("/Android App - TopProductListActivity");
		tracker.dispatch();
		/********************************/
	}

	/**
	 * Read the Recommended product List from the Database
	 */
	private void readTopProductList() {

		Log.d("TopProductListActivity::readTopProductList()",
				"Reading Product List..");

		// Opened only for this query and closed at once; onResume later opens it again.
		productDatasource.open();
		topProductList = productDatasource.getTopProductList();
		productDatasource.close();

		// An empty result leaves the strip without an adapter, indicator or new height.
		if (!topProductList.isEmpty()) {

			viewFlowTop = (ViewFlow) findViewById(R.id.viewflow);
			topProductListAdapter = new ProductListAdapter(this,
					R.layout.top_viewitem, R.layout.top_viewitem,
					topProductList, Constants.MEDIUM_IMAGE_SIZE);
			viewFlowTop.setAdapter(topProductListAdapter);

			// The height is written into the existing layout params, and requestLayout makes the
			// new size take effect.
			viewFlowTop.getLayoutParams().height = viewFlowHeight;
			viewFlowTop.requestLayout();

			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

			// Links the indicator so its dots follow the page shown in the strip.
			viewFlowTop.setFlowIndicator(indic);

		}
		Log.d("TopProductListActivity::readTopProductList()",
				"Done Reading Product List..");
	}



	/**
	 * Read a random list of new products from the Database
	 */
	private void readNewProductList() {

		Log.d("TopProductListActivity::readNewProductList()",
				"Reading Product List..");

		productDatasource.open();
		newProductList = productDatasource.getRandomNewProductList();
		productDatasource.close();

		// Same steps as the top list, but bound to the second strip and its own indicator.
		if (!newProductList.isEmpty()) {

			viewFlowNew = (ViewFlow) findViewById(R.id.viewflow2);
			newProductListAdapter = new ProductListAdapter(this,
					R.layout.top_viewitem, R.layout.top_viewitem,
					newProductList, Constants.MEDIUM_IMAGE_SIZE);
			viewFlowNew.setAdapter(newProductListAdapter);

			viewFlowNew.getLayoutParams().height = viewFlowHeight;
			viewFlowNew.requestLayout();
			
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic2);

			viewFlowNew.setFlowIndicator(indic);

		}
		Log.d("TopProductListActivity::readTopProductList()",
				"Done Reading Product List..");
	}

	/**
	 * Resume the database
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Also runs right after onCreate, when both reads have already closed the datasource, so
		// it is reopened here.
		if (!productDatasource.isOpen())
			productDatasource.open();

	}

	/**
	 * Pause the database
	 */
	@Override
	protected void onPause() {
		super.onPause();

		/****
		 * ACTIVITY IS NO LONGER VISIBLE. RESET THE CURRENT ELEMENTS OF THE
		 * ACTIVITY.
		 *********/

		if (productDatasource != null && productDatasource.isOpen()) {
			// Pairs with the reopen in onResume.
			productDatasource.close();
		}

		// An adapter exists only for a list that was not empty, hence the null checks; clearing
		// the image caches drops loaded images while the screen is hidden.
		if (topProductListAdapter != null) {

			topProductListAdapter.imageLoader.clearCache();
		}
		if (newProductListAdapter != null) {

			newProductListAdapter.imageLoader.clearCache();
		}

		if (alert != null)
			alert.dismiss();

	}

	/**
	 * Release the views, lists and adapters
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();


		if (alert != null) {
			alert.dismiss();
		}

		// ADDITIONAL SUBLAYOUT
		viewFlowNew = null;
		viewFlowTop = null;

		// PRODUCT LIST
		if (topProductList != null) {
			// Lists and adapters are emptied so the product data goes away with the activity.
			topProductList.clear();
		}
		if (newProductList != null) {
			newProductList.clear();
		}
		// PRODUCT LIST ADAPTER
		if (topProductListAdapter != null) {
			topProductListAdapter.clear();
		}
		if (newProductListAdapter != null) {
			newProductListAdapter.clear();
		}
		
		// Ends the session started in onCreate, where tracker is always assigned.
		tracker.stopSession();
	}
}
