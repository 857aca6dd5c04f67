/*
 * Shows a horizontally flowing strip of products from one fixed product area, with a circle
 * indicator under it. onCreate only sets the header and starts analytics, and the loading happens
 * in onResume. That method hides the filters button, measures the screen, creates the datasource
 * if needed, opens it and calls readCrazyUList when no list is held. onPause drops the list and
 * the adapter, so every resume reads the products again.
 */
package com.quasavia.nm.you;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.animation.CircleFlowIndicator;
import com.quasavia.nm.animation.ViewFlow;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.var.ProductListAdapter;
import com.quasavia.nm.var.Screen;

import java.util.ArrayList;

public class CrazyUActivity extends OptionsActivity
{
	private ProductDatasource		datasource;

	int								contextMenu;

	private ViewFlow				viewFlow;
	private ArrayList<Product>		crazyUProductList	= null;

	TextView						topText				= null;
	TextView						bottomText			= null;
	TextView						priceText			= null;
	static ImageView				image				= null;

	String							matnr, productArea;
	String[]						images				= null;
	private ProductListAdapter		crazyUListAdapter;
	ImageButton						filters;

	GoogleAnalyticsTracker			tracker;
	Screen							screen;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crazy_u);
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.crazy_u);

		tracker = GoogleAnalyticsTracker.getInstance();
		// Start session, passing in Web Property ID
		tracker.startNewSession("UA-0000000-0", this);
		// Add variables, event labels etc
		tracker.setCustomVar(1, "Medium", "Android Application");
		tracker.trackPageView("/Android App - CrazyUActivity");
		tracker.dispatch();
	}


	/**
	 * Expects the datasource to be open and screen to be set, which onResume does just before
	 * calling it. The method closes the datasource right after the read.
	 */
	private void readCrazyUList()
	{
		Log.d("CrazyUActivity::readCrazyUList()", "Reading Product List..");
		// Reads through the datasource that onResume opened
		crazyUProductList = datasource.getProductList(productArea, null, null, null, null);
		datasource.close();

		// An empty result leaves the view flow without an adapter, so the strip shows nothing.
		if (crazyUProductList.isEmpty() == false)
		{
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);

			crazyUListAdapter = new ProductListAdapter(this, R.layout.viewitem, R.layout.viewitem, crazyUProductList);
			viewFlow.setAdapter(crazyUListAdapter);

			// The strip is one fifth of the screen height; for example, a 1920 px screen gives 384
			// px, and requestLayout applies the new height.
			viewFlow.getLayoutParams().height = screen.getHeight() / 5;

			viewFlow.requestLayout();

			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
		}

		Log.d("CrazyUActivity::readCrazyUList()", "Done Reading Product List..");
	}


	/**
	 * ********************************************************************************************************************************
	 * Life Cycle methods
	 * ********************************************************************************************************************************
	 */

	@Override
	public void addListenerOnButton()
	{
		super.addListenerOnButton();
		filters = (ImageButton) findViewById(R.id.filters);
		filters.setVisibility(View.GONE);
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, so the filters button is looked up and hidden again each time.
		addListenerOnButton();

		// Get the dimensions of the device
		screen = new Screen(getApplicationContext());

		// Fixed area key passed as the first argument of getProductList.
		productArea = "444FF47F1722F64196506F538776B680";

		// onPause nulls the list, so after any pause this branch runs again and reloads the
		// products.
		if (crazyUProductList == null)
		{
			if (datasource == null)
			{
				datasource = new ProductDatasource(getApplicationContext());
			}
			datasource.open();
			readCrazyUList();
		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// readCrazyUList has already closed the datasource, so this branch is normally skipped and
		// the datasource object is kept for reuse on the next resume.
		if (datasource.isOpen())
		{
			datasource.close();
			datasource = null;
		}

		// The list is emptied before the adapter, and both are dropped so the next resume builds
		// new ones.
		if (crazyUProductList != null)
		{
			crazyUProductList.clear();
			crazyUProductList = null;
		}
		if (crazyUListAdapter != null)
		{
			crazyUListAdapter.clear();
			crazyUListAdapter = null;
		}

		if (images != null)
		{
			crazyUListAdapter.imageLoader.clearCache();
		}

		// Drops the screen metrics, the area key and the view references; onResume sets screen and
		// productArea again before the next read.
		screen = null;
		productArea = null;
		topText = null;
		bottomText = null;
		priceText = null;
		image = null;
		images = null;

	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		tracker.stopSession();
	}
}
