/*
 * Runs a keyword product search: pressing Enter in the search field starts a SearchTask, which
 * splits the text on whitespace and queries the product datasource on a background thread. Back on
 * the UI thread, readProductList shows either the results list or an empty-results message. The
 * productList field is shared: the task replaces it and readProductList renders it. The datasource
 * is opened in onCreate, closed and nulled in onPause, and reopened in onResume.
 */
package com.quasavia.nm.you;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.FavouritesDatasource;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.var.ProductListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchActivity extends ListOptionsActivity {

	/**
	 * Dismissed in both onPause and onDestroy whenever it is non-null.
	 */
	private static AlertDialog alert = null;
	
	public static boolean isSet =  false;
	
	private ProductListAdapter productListAdapter;
	private ProductDatasource datasource;
	private PriceDatasource priceDatasource;
	private FavouritesDatasource favouriteDatasource;
	
	/**
	 * Holds the latest search results. SearchTask's background step replaces the whole list rather
	 * than adding to it, and readProductList reads it on the UI thread.
	 */
	private ArrayList<Product> productList = new ArrayList<Product>();
	
	ListView product_list = null;
	
	ImageButton back;
	EditText search;
	TextView emptyResults = null;
	String searchValue = null;
	
	Button searchButton2;
	ProgressBar searchLoad;

	/**
	 * Set false in onPause and onDestroy, and true again in onResume.
	 */
	boolean isRunning = true;
	
	static ImageView image = null;
	
	GoogleAnalyticsTracker tracker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// INITIATES VIEW
		TextView title = (TextView) findViewById(R.id.headerTitle);
		title.setText(getResources().getString(R.string.search));

		emptyResults = (TextView) findViewById(R.id.empty_result);
		// Opened here for the first search; onPause closes it and nulls the field, which is why
		// onResume recreates it.
		datasource = new ProductDatasource(getApplicationContext());
		datasource.open();

		addListenerOnButton();
		
		//Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXX-X", this);
		tracker.setCustomVar(1, "Medium", "Android Application" );
		tracker.trackPageView("/Android App - SearchActivity");
		tracker.dispatch();
	}

	/**
	 * Extends the parent's listener setup and is called once from onCreate after setContentView,
	 * since every findViewById here needs the search layout to be inflated.
	 */
	public void addListenerOnButton() {
		
		super.addListenerOnButton();
		
		product_list = this.getListView();
		back = (ImageButton) findViewById(R.id.back);
		searchButton = (RadioButton) findViewById(R.id.search);
		search = (EditText) findViewById(R.id.input_search);
		searchLoad = (ProgressBar) findViewById(R.id.load_search);

		// ON PRESS BACK BUTTON
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d("SearchsActivity::back.addListenerOnButton()",
						"back button pressed");

				Intent in = new Intent(getApplicationContext(), HomeActivity.class);
				// CLEAR_TOP returns to an existing HomeActivity in the back stack and clears the
				// activities above it, instead of stacking a new instance.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);

				// Called right after startActivity so the slide-right animation applies to this
				// transition.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});

		searchButton.setBackgroundColor(getResources().getColor(R.color.semi_black_transparent));
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no action; searching is started from the keyboard
			}
		});

		// Enter on this field is the only way a search starts.
		search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// With an empty field, false is returned so the key event continues through
					// normal handling. Other text is passed whole, e.g. "red  apple", and split
					// later by getList.
					if(!search.getText().toString().equals("")){
						searchValue = search.getText().toString();
						// A new task is created for each search because an AsyncTask instance can
						// be executed only once.
						final SearchTask task = new SearchTask(SearchActivity.this);
						task.execute(searchValue);
						
						return true; //notify key was handled
					} else {
						return false; //do not notify key was handled
					}
				}
				return false;
			}
		});
	}

	/**
	 * Runs on the UI thread from onPostExecute. With results it builds a fresh adapter over
	 * productList and shows the list; with none it hides the list and shows the empty-results
	 * text.
	 */
	private void readProductList() {
		// show the data in listview..
		Log.d("ProductListActivity::readProductList()",
				"Reading Product List..");
		
		if (!productList.isEmpty()) {
			product_list.setVisibility(ListView.VISIBLE);
			emptyResults.setVisibility(TextView.GONE);
			
			productListAdapter = new ProductListAdapter(SearchActivity.this,
					R.layout.product_list,
					R.layout.product_list,
					productList);
			
			//creates products listview
			setListAdapter(productListAdapter);
			ListView lv = getListView();
			// Enables long-press context menus on the rows; text filtering lets typed keys narrow
			// the visible rows.
			registerForContextMenu(lv);
			lv.setTextFilterEnabled(true);

		} else {
			emptyResults.setVisibility(TextView.VISIBLE);
			product_list.setVisibility(ListView.GONE);
			Log.d("ProductListActivity::readProductList()", "No products..");
		}
		
		Log.d("ProductListActivity::readProductList()",
				"Done Reading Product List..");
	}

	@SuppressWarnings("unused")
	private boolean isInteger(String s) {
		try {
			@SuppressWarnings("unused")
			int i = Integer.parseInt(s);
		} catch (Exception nfe) {
			return false;
		}
		
		return true;
	}

	////////////////////////////////////AsyncTasks////////////////////////////////////
	private class SearchTask extends AsyncTask<String, Void, Void> {

		String keyword;
		/**
		 * A weak reference lets onPostExecute detect that the activity has been collected before
		 * it touches the screen.
		 */
		private final WeakReference<SearchActivity> mainActivityWeakRef;

		public SearchTask(SearchActivity mainActivity) {
			// pass the main activity as a weak reference
			mainActivityWeakRef = new WeakReference<SearchActivity>(mainActivity);
		}
		
		protected void onPreExecute() {
			// Runs on the UI thread before the query, so the spinner is visible while
			// doInBackground works.
			searchLoad.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... args) {
			Log.d("ProductListActivity::ConnectionTask", "Background thread starting");
			
			// Any exception from the query is caught and dropped, so onPostExecute still runs and
			// renders whatever productList holds at that point.
			try {
				getList(args[0]);
			} catch (Exception e) {
				// If anything goes wrong :(
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		public void addKeyword(String word) {
			keyword = word;
		}

		public String getKeyword() {
			return keyword;
		}
		
		public ArrayList<Product> getList(String word) {
			// Splitting on runs of whitespace turns "red  apple" into ["red", "apple"]; a leading
			// space gives an empty first element, e.g. " red" becomes ["", "red"].
			String[] words = word.split("\\s+");
			// Assigned on the background thread; the UI thread reads it in readProductList, which
			// runs only from onPostExecute after this step ends.
			productList = datasource.getSearchProductList(words);
			return productList;
		}

		@Override
		protected void onPostExecute(Void result) {
			// get a reference to the activity if it is still there
			if ((mainActivityWeakRef.get() != null)
					&& !mainActivityWeakRef.get().isFinishing()) {
				
				// Reached only if the activity still exists and is not finishing; otherwise the
				// UI, including the spinner, is left unchanged.
				searchLoad.setVisibility(ProgressBar.GONE);
				
				readProductList();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		// onPause nulls the datasource, so returning to this screen reopens it here. On first
		// start onCreate has already opened it, and this step is skipped.
		if (datasource == null) {
			datasource = new ProductDatasource(getApplicationContext());
			datasource.open();
		}

		if (!isRunning)
			isRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (datasource != null) {
			datasource.close();
			datasource = null;
		}
		
		// The adapter exists only after a search that found results; its image cache is cleared to
		// free memory while the screen is hidden.
		if(productListAdapter != null)
			productListAdapter.imageLoader.clearCache();
		
		if (alert != null)
			alert.dismiss();
		
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (alert != null)
			alert.dismiss();

		emptyResults = null;
		image = null;
		
		search = null;
		searchButton2 = null;
		
		// Emptying the list and the adapter drops their references to product objects.
		if (productList != null)
			productList.clear();
		
		if (productListAdapter != null)
			productListAdapter.clear();
		
		isRunning = false;

		// Ends the analytics session begun in onCreate.
		tracker.stopSession();
	}
}
