package com.quasavia.nm.you;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.animation.CircleFlowIndicator;
import com.quasavia.nm.animation.ViewFlow;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.ProductCua;
import com.quasavia.nm.var.ProductGeneral;
import com.quasavia.nm.var.ProductTechnical;

/**
 * Shows one product as swipeable ViewFlow pages: general, technical and, when the product has the
 * CUA attribute, a CUA page.
 */
public class ProductActivity extends OptionsActivity{

	/*
	 * The datasource of the current activity containing and managing the database.
	 */
	private ProductDatasource datasource;
	/*
	 * The current activity's Product object.
	 */
	private Product productItem = new Product();
	/*
	 * Boolean to see whether the product has the CUA attribute or not.
	 */
	private boolean hasCua = false;
	/*
	 * The string containing the SkuId of the product from which this activity was launched.
	 */
	String skuId = null;
	/*
	 * The string containing the node id of the page from which this activity was launched.
	 */
	String productArea = null;
	/*
	 * The string that holds the names of the product menu. 
	 */
	private String product_menu[];

	/*
	 * The view flow layout.
	 */
	private ViewFlow viewFlow;
	
	/*
	 * The view object of the mail button on top-right of the page.
	 */
	ImageButton mail;
	/*
	 * The view object of the general product page.
	 */
	ProductGeneral general;
	/*
	 * The view object of the technical product page.
	 */
	ProductTechnical technical;
	/*
	 * The view object of the CUA product page.
	 */
	ProductCua cua;
	/*
	 * The popup window view object.
	 */
	PopupWindow popUp;

	public static boolean isSet = false;
	
	/*
	 * The google analytics tracker.
	 */
	GoogleAnalyticsTracker tracker;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);

		// Get the intent that start this activity
		Intent in = getIntent();

		/* The intent should carry the product's skuid and the node id
		 * of the page it was opened from.
		 */    
		if(in.hasExtra("skuid")&&(in.hasExtra("NodeID"))){
			// The object that holds the data about the product read from database
			datasource = new ProductDatasource(getApplicationContext());
			// Opened for the lookup and closed after a product is found. onResume and onPause
			// reopen and close it later.
			datasource.open();

			Log.d("ProductActivity::onCreate()", "Product matnr: " + in.getStringExtra("skuid"));

			// The product's skuId
			skuId = in.getStringExtra("skuid");
			//Check if you have received the node id of the product activity that user came from
			if((in.getStringExtra("NodeID")!=null)&&!((in.getStringExtra("NodeID").equals("")))){
				productArea = in.getStringExtra("NodeID");
			}
			
			// Get the product from the database, using the skuId as a parameter
			productItem = datasource.getProductItem(skuId,false);
			//Check if there is an item in the database 
			if(!productItem.isEmpty()){
				headerTitle.setText(productItem.getName());
				// Check if the product has the CUA attribute
				hasCua = datasource.hasCua(skuId);

				datasource.close();

				// Create a custom viewflow menu using the menu option array

				if(hasCua){
             
					// Only the array length matters, since the entries stay null. It sets the page
					// count: 3 with CUA, 2 without. ProductItem builds each page from its
					// position.
					product_menu = new String[3];
				}
				else{
               
					product_menu = new String[2];
				}

				viewFlow = (ViewFlow) findViewById(R.id.viewflow);
				viewFlow.setAdapter(new ProductItem(this, R.layout.home_menu_item, product_menu));

				CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
				viewFlow.setFlowIndicator(indic);
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.no_product), Toast.LENGTH_SHORT).show();
				
				// No product was found for the skuId, so the user goes back home and this activity
				// is finished.
				Intent inTo = new Intent(getApplicationContext(), HomeActivity.class);
				inTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inTo);
				
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		}

		// Runs whether or not the product was found, so back is always bound.
		addListenerOnButton();
		
		//get tracker singleton object
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-XXXXXXX-X", this);

		tracker.setCustomVar(1,"Medium","Android Application");

		tracker.trackPageView("/Android App - ProductActivity: " + productItem.getName());
		tracker.dispatch();
		
	}

	@Override
	public void addListenerOnButton(){

		super.addListenerOnButton();
		
		/*
		 * Without a node id the back button leads to the home activity, clearing the
		 * activities above it and finishing this one.
		 */
		if(!"".equals(skuId) && productArea == null){
			back.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Log.d("OptionsActivity::back.addListenerOnButton()", "back button pressed");

					Intent in = new Intent(getApplicationContext(), HomeActivity.class);
					// CLEAR_TOP reuses a HomeActivity already in the task and closes the
					// activities above it.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}  

			});
		}

	}

	/*
	 * Method to initialize the product menu popup window and set listeners.
	 */
	public void showAlert(){

		popUp = new PopupWindow(this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.product_popup_menu,null,true);

		// The switch below matches positions in this array: 0 basket, 1 description, 2 price
		// alert, 3 favorites, 4 mail.
		final String[] array = getResources().getStringArray(R.array.product_popup_menu);

		ListView list = (ListView) layout.findViewById(R.id.popup_list_menu);
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this, R.layout.popup_list_item, array);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			/*
			 * On click actions based on the position of the clicked view object.
			 */

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				switch(position){
				case 0:
					// general is set only when the ViewFlow has built page 0.
					general.addToBasket();
					popUp.dismiss();
					break;
				case 1:
					// The description page needs a connection. Without one a toast is shown, and
					// the popup is dismissed in both cases.
					if(Network.hasConnection(getApplicationContext())){

						String url = "https://www.store.example/mobile/description?skuid=" + productItem.getSkuId();

						Intent in = new Intent(getApplicationContext(),WebviewDialogActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.putExtra("action", "product");
						in.putExtra("url", url);
						startActivity(in);

						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}
					else{
						Toast.makeText(getApplicationContext(), getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();
					}

					popUp.dismiss();
					break;
				case 2:
					general.setProductToPriceAlert();
					popUp.dismiss();
					break;
				case 3:
					general.addToFavorites();
					popUp.dismiss();
					break;
				case 4:
					sendMail();
					popUp.dismiss();
					break;
				}

			}
		});

		// Focusable, with a background drawable so outside touches and the back key can dismiss
		// it.
		popUp = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popUp.setBackgroundDrawable(new BitmapDrawable());
		
		popUp.setOutsideTouchable(true);

		popUp.setTouchInterceptor(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				//Close the menu
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popUp.dismiss();
					return true;
				}
				return false;
			}
		});

		popUp.showAsDropDown(mail);

	}
        
        protected void sendMail() {                 
	}

	@Override
	protected void onResume() {
		super.onResume();

		// datasource is null when the launching intent lacked skuid or NodeID.
		if(datasource!=null){
			if(!datasource.isOpen()){
				datasource.open();
			}
		}
		// The general and CUA pages are resumed and paused only when they were built, that is,
		// when a product was found.
		if(!productItem.isEmpty()){
			general.resume();
		}
		if(hasCua){
			cua.resume();
		}

	}

	@Override 
	protected void onPause() {
		super.onPause();

		if(datasource!=null){
			if(datasource.isOpen()){
				datasource.close();
			}
		}
		if(!productItem.isEmpty()){
			general.pause();
		}
		if(hasCua){
			cua.pause();
		}

	}
        
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(datasource!=null){
			if(datasource.isOpen()){
				datasource.close();
			}
			datasource = null;
		}
		if(productItem!=null){
			productItem = null;
		}

		skuId = null;
		productArea = null;
		back = null;
		if(general!=null){
			general.destroy();
		}
		if(hasCua){
			cua.pause();
		}
		
		tracker.stopSession();

	}

	/**
	 * Builds the ViewFlow pages. Each call inflates a fresh layout and replaces the stored page
	 * helper, which the popup menu and the lifecycle methods then use.
	 */
	public class ProductItem extends ArrayAdapter {

		// Constructor with the parent context of the class, the resource id, and the string option array
		public ProductItem(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = null;

			// Positions run from 0 to 1, or to 2 with CUA, because the product_menu length bounds
			// them. Any other position returns null.
			switch(position){
			/*
			 * * Create the proper layout application for each menu button. 
			 *   The layout appearance changes if there is a CUA option or not  
			 */
			case 0:
				row = getLayoutInflater().inflate(R.layout.product_item, parent, false);

				general = new ProductGeneral(row, getApplicationContext(), productItem);
				general.getView();

				break;

			case 1:
				row = getLayoutInflater().inflate(R.layout.product_item_webview, parent, false);

				technical = new ProductTechnical(row, getApplicationContext(), productItem);
				technical.init();

				break;

			case 2:
				row = getLayoutInflater().inflate(R.layout.cua_product_list, parent, false);

				cua = new ProductCua(row, productItem,ProductActivity.this);
				cua.init();

				break;
			}

			return row;

		}

	}

}
