/*
 * Shows a list of products read from the local product database and lets the user act on each row.
 * onCreate first wires the filters button, then reads the intent: an "action" extra picks a filter
 * mode (filters, barcode, favourites, price or availability), and a NodeID extra alone picks a
 * plain category. It then runs one product query and binds the result to the ListView. The context
 * menu chosen for the mode sends its actions either to local datasources or to ServerTask, which
 * posts price-alert requests after a GCM registration check. The datasource is closed in onPause,
 * and static flags are shared between ServerTask and other code.
 */
package com.quasavia.nm.you;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Favourites;
import com.quasavia.nm.db.PriceAlert;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.AvailabilityDatasource;
import com.quasavia.nm.db.datasource.CategoryDatasource;
import com.quasavia.nm.db.datasource.FavouritesDatasource;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.var.JSONParser;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.ProductListAdapter;
import com.quasavia.nm.var.YouBackupAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overrides addListenerOnButton from ListOptionsActivity so the base buttons are wired first and
 * the filters button is added on top.
 */
public class ProductListActivity extends ListOptionsActivity {
	// Product list
    private ArrayList<Product> productList = null;
    // UI
    private ProductListAdapter productListAdapter;

    TextView topText = null;
    TextView bottomText = null;
    TextView priceText = null;
    
    ImageButton filters;
    /**
     * Set by any action branch that fixes its own query keys; while true, the NodeID block in
     * onCreate does not replace them with a plain category query.
     */
    boolean filtersActive = false;
	/**
	 * Set only when the intent asks for a redirection to FiltersActivity; it stops readProductList
	 * from showing the no-products toast.
	 */
	boolean redirect = false;

	// Price List alerts info
    AsyncTask<Map<String,String>, Void, Void> mRegisterTask;
    private FavouritesDatasource favouriteDatasource;
	/**
	 * Static, so one dialog reference is shared by every instance; it is dismissed in both onPause
	 * and onDestroy.
	 */
	private static AlertDialog alert = null;
	/**
	 * Static result flags read by ServerTask.onPostExecute, which shows a toast for the first one
	 * that is true and then resets it so the toast appears once.
	 */
	public static boolean isSet = false;
	public static boolean isDeleted = false;
	public static boolean isDeletedAll = false;
	
    /**
     * Opened in onCreate only around the list query and closed right after; onPause also closes it
     * if it is open and sets it to null, and onResume reopens it only while productList is still
     * null.
     */
    private ProductDatasource datasource;
    private CategoryDatasource categoryDatasource;
    private PriceDatasource priceDatasource;
    private AvailabilityDatasource availabilityDatasource;
    
    /**
     * Query key for a category; modes that list products by SKU set it to null, which also stops
     * the filters button click from opening FiltersActivity.
     */
    String nodeId;
    String title;
    String nodeAliasPath;
    String className;
    
    /**
     * Keys passed together to getProductList; each branch in onCreate sets the ones it does not
     * use to null, so one query serves every mode.
     */
    String tag_word;
	String matnr;
	String tag_barcode;
	String tag_skuIds;
	String tag_skuId;
	
	/**
	 * Menu resource inflated for row long-presses; it defaults to the list menu, and the
	 * favourites, price and availability modes replace it, which decides which item ids
	 * onContextItemSelected can receive.
	 */
	int contextMenu;
    
    GoogleAnalyticsTracker tracker;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// Must run before the action branches below, because they call filters.setVisibility, and
		// filters is only assigned inside addListenerOnButton.
		addListenerOnButton();

	    Intent in = getIntent();
	    contextMenu = R.menu.context_menu_list;
	    
	    // Set header title
	    TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
	    if(in.hasExtra("NodeName")){
	    	title = in.getStringExtra("NodeName");
	    	headerTitle.setText(title);
	    }
	    // Category alias path
	    if(in.hasExtra("NodeAliasPath"))
	    	nodeAliasPath = in.getStringExtra("NodeAliasPath");
	    // Category class name
	    if(in.hasExtra("categoryClassName"))
	    	className = in.getStringExtra("categoryClassName");
	    
	    if(in.hasExtra("action")){
	    	if(in.getStringExtra("action").equals("filters")){
	    		// An empty skuids string leaves filtersActive false, so with NodeID "X" present
	    		// the block further down falls back to a plain listing of category X with all tags
	    		// null.
	    		if(!in.getStringExtra("skuids").equals("")){
	        		// hide the filters button when requested
	        		if(in.getBooleanExtra("filterBtn", false))
	    				filters.setVisibility(View.GONE);
	        		nodeId = in.getStringExtra("NodeID"); 
	        		tag_word = null; tag_skuId = null; tag_barcode = null; tag_skuIds = in.getStringExtra("skuids");
	    			filtersActive = true;
	    		}
	    	}else if(in.getStringExtra("action").equals("barcode")){
	    		if(!in.getStringExtra("barcode").equals("")){
	        		filters.setVisibility(View.GONE);
	    			nodeId = null;
	        		tag_word = null; tag_skuId = null; tag_barcode = in.getStringExtra("barcode"); tag_skuIds = null;
	    			filtersActive = true;
	    		}
	    	}else if(in.getStringExtra("action").equals("favourites")){
	    		filters.setVisibility(View.GONE);
	    		contextMenu = R.menu.context_menu_fav;
	    		
	    		// The favourites string is read once and the datasource is closed at once; the
	    		// string becomes tag_skuIds, so the list holds only the saved SKUs.
	    		favouriteDatasource = new FavouritesDatasource(getApplicationContext());
	    		favouriteDatasource.open();
	    		String favourites = favouriteDatasource.getFavourites();
	    		favouriteDatasource.close();
	    		favouriteDatasource = null;
	    		
				nodeId = null;
	        	tag_word = null; tag_skuId = null; tag_barcode = null; tag_skuIds = favourites;
	    		filtersActive = true;
	    		
	    	}else if(in.getStringExtra("action").equals("price")){
	    		filters.setVisibility(View.GONE);
	    		contextMenu = R.menu.context_menu_price;

	    		// Same pattern as favourites: the SKUs with price alerts become the query, and the
	    		// price context menu is used.
	    		priceDatasource = new PriceDatasource(getApplicationContext());
	    		priceDatasource.open();
	    		String priceProducts = priceDatasource.getPricesAlertProducts();
	    		priceDatasource.close();
	    		priceDatasource = null;
	    		
				nodeId = null;
	        	tag_word = null; tag_skuId = null; tag_barcode = null; tag_skuIds = priceProducts;
	    		filtersActive = true;
	    		
	    	}else if(in.getStringExtra("action").equals("availability")){
	    		filters.setVisibility(View.GONE);
	    		contextMenu = R.menu.context_menu_avail;

	    		// Same pattern again for products that have availability alerts.
	    		availabilityDatasource = new AvailabilityDatasource(getApplicationContext());
	    		availabilityDatasource.open();
	    		String availProducts = availabilityDatasource.getAvailabilityAlertProducts();
	    		availabilityDatasource.close();
	    		availabilityDatasource = null;
	    		
				nodeId = null;
	        	tag_word = null; tag_skuId = null; tag_barcode = null; tag_skuIds = availProducts;
	    		filtersActive = true;
	    		
	    	}
	    }

	    // Runs after the action block, so a NodeID extra is still read for redirection even when a
	    // filter mode set filtersActive.
	    if(in.hasExtra("NodeID")){
	    	// debug
	    	Log.d("ProductListActivity::onCreate()", "Category guid: " + in.getStringExtra("NodeID"));
	    		    	
	    	// FiltersActivity is started on top of this one, but this activity still goes on to
	    	// build its own list below.
	    	if(in.hasExtra("redirection")){
		    	String redirection = in.getStringExtra("redirection");
		    	// Get id
		    	nodeId = in.getStringExtra("NodeID");
		    	// Redirect
		    	redirect = true;
		    	// Redirect to specific activity
		    	Intent filtersIntent = new Intent(getApplicationContext(), FiltersActivity.class);
				filtersIntent.putExtra("NodeID", nodeId);
				filtersIntent.putExtra("NodeName", title);
				filtersIntent.putExtra("NodeAliasPath", nodeAliasPath);
				filtersIntent.putExtra("categoryClassName", className);
				filtersIntent.putExtra("redirection", redirection);
				startActivity(filtersIntent);
		    }
	    	
	    	if(!filtersActive){
	    		nodeId = in.getStringExtra("NodeID"); 
	    		tag_word = null; tag_skuId = null; tag_barcode = null; tag_skuIds = null;
	    	}
	    }
	    
	    // Runs once nodeId is final, so the filters button can be hidden for a category that is
	    // not flagged for filters.
	    hasFilters(nodeId);
	    
		// The datasource must be open while readProductList runs; once the list is set, onResume
		// sees productList non-null and does not reopen it.
		datasource = new ProductDatasource(getApplicationContext());
		datasource.open();
		readProductList(nodeId, tag_word, tag_skuId, tag_barcode, tag_skuIds);
		datasource.close();
		
	    /*
	     *	Google Analytics - start session
	    */
	    tracker = GoogleAnalyticsTracker.getInstance();
	    
	    // Starts the analytics session that onDestroy ends with stopSession.
	    tracker.startNewSession("UA-XXXXXXX-X", this);
	    tracker.setCustomVar(1, "Medium", "Android Application");
	    // The page path includes the header title, so each category is tracked as its own page.
	    tracker.trackPageView("/Android App - ProductListActivity: " + headerTitle.getText().toString());
	    tracker.dispatch();
	}

    /**
     * Runs the product query and picks one of three results: a non-empty list is bound to an
     * adapter with a context menu; an empty barcode search shows a retry panel; any other empty
     * result shows a toast (skipped on redirection) and closes the activity.
     */
    private void readProductList(String nodeId, String tag_word, String tag_skuId, String tag_barcode, String tag_skuIds){
    	// debug
    	Log.d("ProductListActivity::readProductList()", "Reading Product List..");
    	
    	// The result is dereferenced right away with isEmpty, so getProductList must return a list
    	// and not null.
    	productList = datasource.getProductList(nodeId, tag_word, tag_skuId, tag_barcode, tag_skuIds);
    	ListView lv = getListView();
    	
    	if(!productList.isEmpty()){

    		productListAdapter = new ProductListAdapter(this, R.layout.product_list, R.layout.product_list, productList);
    		setListAdapter(productListAdapter);

    		// Context Menu
    		registerForContextMenu(lv);

    		lv.setTextFilterEnabled(true);
    	}else{
    		// Only a barcode search keeps the activity open on an empty result, so the user can
    		// scan again.
    		if(tag_barcode != null){
    			lv.setVisibility(View.GONE);
    			RelativeLayout no_barcode = (RelativeLayout) findViewById(R.id.barcode_empty_results);
    			no_barcode.setVisibility(View.VISIBLE);

    			Button try_again = (Button) findViewById(R.id.try_again);
    	    	try_again.setOnClickListener(new View.OnClickListener() {
    	    	  @Override
    	    	  public void onClick(View v) {
    	    	  	Log.d("ProductListActivity::barcode.onOptionsItemSelected()", "barcode option menu pressed");
    				Intent in = new Intent(getApplicationContext(), BarcodeActivity.class);
    		        try {
    		            // BarcodeActivity is started and this activity is finished, so pressing
    		            // back does not return to the empty result.
    		            startActivity(in);
    		            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    		            ProductListActivity.this.finish();
    		        } catch (ActivityNotFoundException e) {
    		            e.printStackTrace();
    		        }

    	    	  }
    	    	});
    			
    		}else{
        		// do not show toast when redirection
        		if(!redirect)
        			Toast.makeText(getApplicationContext(), getString(R.string.list_no_products), Toast.LENGTH_LONG).show();
	    		// A list with no products is closed right away; with redirect set, FiltersActivity
	    		// is already on top.
	    		finish();
    		}
    	}
    	
    	// debug
    	Log.d("ProductListActivity::readProductList()", "Done Reading Product List..");
    }
    
    @Override
    public void addListenerOnButton() {
		super.addListenerOnButton();
		
		filters = (ImageButton) findViewById(R.id.filters);
		// external redirection
		if(Network.hasConnection(getApplicationContext()) && !redirect)
			filters.setVisibility(View.VISIBLE);
		filters.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  Log.d("CategoryActivity::filters.addListenerOnButton()", "filters button pressed");
			  
		    	if (Network.hasConnection(getApplicationContext())) { 
		    		// Start FiltersActivity
					if(nodeId != null){
				        Intent in = new Intent(getApplicationContext(), FiltersActivity.class);
						in.putExtra("NodeID", nodeId);
						in.putExtra("NodeName", title);
						in.putExtra("NodeAliasPath", nodeAliasPath);
						in.putExtra("categoryClassName", className);
						
				        startActivity(in);
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);			
					}
		    	}else{
		    		Toast.makeText(getApplicationContext(), getString(R.string.filter_error), Toast.LENGTH_SHORT).show();
		    	}
		  }
		});
		
    }
    
    /**
     * Asks the category table whether the node is flagged for filters; when it is not, the button
     * is hidden, otherwise its visibility is left as it was.
     */
    private void hasFilters(String _nodeId){
    	// database
		categoryDatasource = new CategoryDatasource(getApplicationContext());
		categoryDatasource.open();

		// Check if category has filters
		boolean filtersKey = categoryDatasource.isBubble(_nodeId);
		
		// Close database
		categoryDatasource.close();
		
		// if category has filters. filters button is available
		if(!filtersKey){
			filters.setVisibility(View.GONE);
		}
    }
    
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){ 
       super.onCreateContextMenu(menu, v, menuInfo); 
          
       MenuInflater inflater = getMenuInflater(); 
       // Inflates whichever menu onCreate chose for the current mode.
       inflater.inflate(contextMenu, menu);
    } 
	
    @Override
    public boolean onContextItemSelected(MenuItem item){ 
       // info.position indexes productList, so the adapter must keep the rows in the same order as
       // that list.
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
       switch(item.getItemId()) { 
           // The SKU is saved only if it is not already a favourite; a second save of the same
           // product shows the error toast and writes nothing.
           case R.id.add_to_favourites:
        	   /* Favourites Database */
        	   // Open connection
        	   favouriteDatasource = new FavouritesDatasource(getApplicationContext());
        	   favouriteDatasource.open();
        	   
        	   // if not exists
        	   if(!favouriteDatasource.getFavouriteByID(productList.get(info.position).getSkuId())){
        		   // Save product to favourites
            	   Favourites newFavourite = new Favourites();
            	   newFavourite.setSkuId(productList.get(info.position).getSkuId());
        		   favouriteDatasource.setFavourite(newFavourite);
        		   
        		   // BackupAgent
        		   YouBackupAgent.requestBackup(getApplicationContext());
        		   
        		   Toast.makeText(getApplicationContext(), getString(R.string.favourite_save), Toast.LENGTH_SHORT).show();
        	   }else
        		   Toast.makeText(getApplicationContext(), getString(R.string.favourite_save_error), Toast.LENGTH_SHORT).show();

        	   // Close connection
        	   favouriteDatasource.close();
        	   favouriteDatasource = null;
	
             return true; 
           // Deletes the favourite by SKU, then removes the row from the adapter so the list
           // updates without a new query.
           case R.id.delete_from_fav:  
        	   	// debug
	    		Log.d("ProductListActivity::onContextItemSelected()", "Delete: " + productList.get(info.position).getSkuId());

	    		// Delete favourite
	    		favouriteDatasource = new FavouritesDatasource(getApplicationContext());
	    		favouriteDatasource.open();
	    		Favourites favourite = new Favourites();
	    		favourite.setSkuId(productList.get(info.position).getSkuId());
				favouriteDatasource.deleteFavourite(favourite);
	    		favouriteDatasource.close();
	    		favouriteDatasource = null;
	    		
	    		// ListView
	    		productListAdapter.remove(productList.get(info.position));
	    		productListAdapter.notifyDataSetChanged();
	    		
				// BackupAgent
				YouBackupAgent.requestBackup(getApplicationContext());

				Toast.makeText(getApplicationContext(), getString(R.string.favourite_delete), Toast.LENGTH_SHORT).show();

	    		return true;
           // Clears every favourite row in the database and every row shown in the list.
           case R.id.delete_all_from_fav:  
        	   	// delete all favourites 
	    		favouriteDatasource = new FavouritesDatasource(getApplicationContext());
	    		favouriteDatasource.open();
				favouriteDatasource.deleteAllFavourites();
	    		favouriteDatasource.close();
	    		favouriteDatasource = null;
	    		
	    		// ListView
	    		productListAdapter.clear();
	    		productListAdapter.notifyDataSetChanged();
	    		
				// BackupAgent
				YouBackupAgent.requestBackup(getApplicationContext());

	    		return true;
           // Needs a connection, because the alert is sent to the server; the duplicate check is
           // made against the local price alert table.
           case R.id.add_to_price_list:  
        	   /* Price List Database */
            	if(Network.hasConnection(getApplicationContext())){ 
            		// Open connection
            		priceDatasource = new PriceDatasource(getApplicationContext());
            		priceDatasource.open();
            		
            		// if not exists
            		if(!priceDatasource.getPricesAlertProductByID(productList.get(info.position).getSkuId())){
            		   // Build the price alert
                	   PriceAlert priceAlert = new PriceAlert();
                	   priceAlert.setSkuId(productList.get(info.position).getSkuId());
                	   priceAlert.setMatnr(productList.get(info.position).getMatnr());
                	   // A comma decimal is turned into a dot, so "12,50" is sent as "12.50".
                	   priceAlert.setPrice(productList.get(info.position).getPrice().replaceAll(",", "."));
           	    
                       Map<String,String> params = new HashMap<String, String>();
 	
                       // The url entry is read back in ServerTask as the post target, and the
                       // other entries travel with it.
                       params.put("url", "https://mobapps.store.example/alerts/gcmupa.php");
                       params.put("action", "add");
                       params.put("skuid", priceAlert.getSkuId());
                       params.put("price", priceAlert.getPrice());
                       params.put("alert", "price");
                        
                       // Start GCM Task
                       new ServerTask(ProductListActivity.this).execute(params, null, null);
            		   
	            	   // BackupAgent
	            	   YouBackupAgent.requestBackup(getApplicationContext());
	        		   
	        		   Toast.makeText(getApplicationContext(), getString(R.string.price_add), Toast.LENGTH_SHORT).show();
            		}else
            			Toast.makeText(getApplicationContext(), getString(R.string.price_save_error), Toast.LENGTH_SHORT).show();
	
	            	// Close connection
	            	priceDatasource.close();
	            	priceDatasource = null;

            	}else
            		Toast.makeText(getApplicationContext(), getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();   	   
        	   
        	   return true; 
           // The row is removed from the adapter as soon as the request is started, without
           // waiting for the server's answer.
           case R.id.delete_from_price:  
	    		if(Network.hasConnection(getApplicationContext())){
	    			// Delete alert
                	PriceAlert priceAlert = new PriceAlert();
		    		priceAlert.setSkuId(productList.get(info.position).getSkuId());

					Map<String,String> params = new HashMap<String, String>();

			       params.put("url", "https://mobapps.store.example/alerts/gcmremupa.php");
			       params.put("action", "delete");
			       params.put("skuid", priceAlert.getSkuId());
			       params.put("price", productList.get(info.position).getPrice());
			       params.put("alert", "price");
	        
			        // Start GCM Task REMOVE ALERT
			       new ServerTask(ProductListActivity.this).execute(params, null, null);
	    		
	    			// ListView
		    		productListAdapter.remove(productList.get(info.position));
		    		productListAdapter.notifyDataSetChanged();
	    		}else
	    			Toast.makeText(getApplicationContext(), getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();   	   

	    		return true;
           // A delete-all request carries "all" instead of a skuid.
           case R.id.delete_all_from_price:  
        	   	// delete all price alerts
        	   	if(Network.hasConnection(getApplicationContext())){
					Map<String,String> deleteparams = new HashMap<String, String>();

					deleteparams.put("url", "https://mobapps.store.example/alerts/gcmremupa.php");
					deleteparams.put("action", "deleteAll");
					deleteparams.put("all", "true");
					deleteparams.put("alert", "price");
			        
			        // Start GCM Task REMOVE ALERT
			        new ServerTask(ProductListActivity.this).execute(deleteparams, null, null);
			        productListAdapter.clear();
			        productListAdapter.notifyDataSetChanged();
	    		}else
	    			Toast.makeText(getApplicationContext(), getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();   	   

	    		
	    		return true;
           // Opens the web dialog with action "add" and the row's SKU; no network check is made
           // here.
           case R.id.add_to_basket:  
        	    Log.d("ProductListActivity::onContextItemSelected()", "Add to basket: " + productList.get(info.position).getProductArea() + productList.get(info.position).getSkuId());
				
				Intent in = new Intent(getApplicationContext(), WebviewDialogActivity.class);
				in.putExtra("action", "add");
				in.putExtra("skuid", productList.get(info.position).getSkuId());
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				return true;
           default: 
             // Returning false lets other handlers process item ids not handled here.
             return false; 
        } 

    }
    
	// Check onResume
	@Override
    protected void onResume() {
        super.onResume();
        // database open
        // first init
        if(productList == null){
        	if(datasource == null)
        		datasource = new ProductDatasource(getApplicationContext());
        	datasource.open();
        }	
    }

    // Check onPause
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Close connection
    	if (datasource != null && datasource.isOpen()){
    		datasource.close();
			datasource = null;
    	}

    	  // Clear Cache
    	  if(productListAdapter !=null)
    		  productListAdapter.imageLoader.clearCache();

		// Dismisses the shared dialog so it does not stay attached to a paused window.
		if (alert != null)
			alert.dismiss();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();

		if (alert != null)
			alert.dismiss();

		topText = null;
    	bottomText = null;
    	priceText = null;
        if(productList != null){
        	productList.clear();
        	productList = null;
        }
        if(productListAdapter!=null){
        	productListAdapter.clear();
        	productListAdapter = null;
        }

        tracker.stopSession();
    }

    /*
     * 
     * Filters Task
     * 
     */
    public class FilterTask extends AsyncTask<String, Void, JSONObject> {
    	private final WeakReference<ProductListActivity> mainActivityWeakRef;
    	
        public FilterTask(ProductListActivity mainActivity){
            mainActivityWeakRef = new WeakReference<ProductListActivity>(mainActivity);
        }
    	@Override
    	protected JSONObject doInBackground(String... params) {
    		JSONObject json = null;
    		
    		// Check for internet connection
    	    if(Network.hasConnection(getApplicationContext())){
		    	// rest functions here
		        String rest_url = "https://www.store.example/mvc/mobile/ApplyFilters";
		        
		        // Call JSON API
		        JSONParser jParser = new JSONParser();
		        json = jParser.getProductsByFilter(getApplicationContext(), rest_url, params[0], "POST");
    	 	}
    		
			return json;
    		
    	}
    	
        @Override
        protected void onPostExecute(JSONObject json) {
     		if (mainActivityWeakRef.get() != null){
     			mainActivityWeakRef.get().isFinishing();
     		}
        }
        
        @Override
        protected void onCancelled() {

        }    
    }
    
    /*
     * Register for Price List Alerts to Server 
     */
    public class ServerTask extends AsyncTask<Map<String, String>, Void, Void> {
        private final WeakReference<ProductListActivity> mainActivityWeakRef;
        
        public ServerTask(ProductListActivity mainActivity){
            mainActivityWeakRef = new WeakReference<ProductListActivity>(mainActivity);
        }
    	@Override
    	protected Void doInBackground(Map<String, String>... params){
			try {
		    	/* GCMRegistrar */
	       	  	GCMRegistrar.checkDevice(getApplicationContext());
	       	  	GCMRegistrar.checkManifest(getApplicationContext());
	       	  	// Register Receiver
	       	  	registerReceiver(mHandleMessageReceiver, new IntentFilter("DISPLAY_MESSAGE"));

    		  final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
    		  // An empty registration id means the device is not registered yet. The request is
    		  // not posted now; it is parked in the static ServerUtilities.alertPending and pendingAlertParams
    		  // fields while registration runs.
    		  if (regId.equals("")) {
    		     // chain http post to gcm intentservice
    		     GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");

    			// Put to static global variables
    			 ServerUtilities.alertPending = true;
    			 ServerUtilities.pendingAlertParams = params[0];
    		  } else {
  				// Register ID
  				params[0].put("regId", regId);

  				// Send the GC ID to the server
  				ServerUtilities.postAlert(getApplicationContext(), params[0].get("url"), params[0]);
    		  }
			} catch (IOException e) {
				// request failed; ignored
			}
    		return null;
    	}

        @Override
        protected void onPostExecute(Void result) {
        	// Toasts are skipped when the activity has been collected or is finishing.
        	if (mainActivityWeakRef.get() != null &&
       	    		 !mainActivityWeakRef.get().isFinishing()){
		    	// Show toast
		    	if(isSet){
		    		Toast.makeText(getApplicationContext(), getString(R.string.price_add), Toast.LENGTH_SHORT).show();
		    		isSet = false;
		    	}else if(isDeleted){
		    		Toast.makeText(getApplicationContext(), getString(R.string.price_delete), Toast.LENGTH_SHORT).show();
		    		isDeleted = false;
		    	}else if(isDeletedAll){
		    		Toast.makeText(getApplicationContext(), getString(R.string.all_price_delete), Toast.LENGTH_SHORT).show();
		    		isDeletedAll = false;
		    	}
        	}
			try {
				// Registration may have been skipped, for example when an earlier GCM check threw,
				// so unregistering can raise IllegalArgumentException, which is caught.
				unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException e) {
				// receiver was not registered
			}
		}
    }
    
    /**
     * Receiver registered while an alert request is running
     * */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    
}
