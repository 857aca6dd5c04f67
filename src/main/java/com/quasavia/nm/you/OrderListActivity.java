package com.quasavia.nm.you;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Order;
import com.quasavia.nm.db.datasource.OrderDatasource;

import java.util.ArrayList;

/**
 * Lists the orders stored in OrderDatasource. A row tap or the search popup opens OrderWebActivity
 * with the "orderID" and "zip" extras.
 */
public class OrderListActivity extends ListOptionsActivity{

	/*
	 * The datasource of the current activity containing and managing the database.
	 */
	private OrderDatasource datasource;
	/*
	 * The order ArrayList containing all the orders.
	 */
	private ArrayList<Order> orderList = null;
	/*
	 * The order ArrayList's Adapter.
	 */
	private OrderListAdapter orderListAdapter;
	/*
	 * The view object of the list.
	 */
	ListView order_list = null;
	/*
	 * The TextView which holds the list's date.
	 */
	TextView orderDate = null;
	/*
	 * The TextView which holds the list's ID.
	 */
	TextView orderID = null;
	/*
	 * The TextView which holds the list's products.
	 */
	TextView orderProducts = null;
	/*
	 * The TextView which holds the list's price.
	 */
	TextView orderPrice = null;
	/*
	 * The TextView which holds the list's zip.
	 */
	TextView orderZip = null;
	/*
	 * The ImageButton which gives the user the option to search for an order.
	 */
	ImageButton orderSearch;
	/*
	 * The popup window layout object.
	 */
	PopupWindow popUp;
	/*
	 * The EditText which holds the text that the user gives for the order number.
	 */
	EditText orderNumber = null;
	/*
	 * The EditText which holds the text that the user gives for the order zip.
	 */
	EditText zip = null;
	
	/**
	 * Shown in place of the list when the datasource returns no orders.
	 */
	TextView	emptyResult;
	/*
	 * The google analytics tracker.
	 */
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.orders);

		//get tracker singleton object
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-XXXXXXX-X", this);

		tracker.setCustomVar(1,"Medium","Android Application");

		tracker.trackPageView("/Android App - OrderListActivity");
		tracker.dispatch();

	}

	@Override
	public void addListenerOnButton(){
		// Runs on every onResume because onPause nulls back and the row fields, so the listeners
		// have to be bound again.
		super.addListenerOnButton();

		order_list = getListView();
		
		emptyResult = (TextView) findViewById(R.id.empty_result);
		
		orderSearch = (ImageButton) findViewById(R.id.order_search);
		// The order search button is made visible on this screen and opens the search popup.
		orderSearch.setVisibility(View.VISIBLE);
		
		orderSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showAlert();
			}
		});
		
	}

	/*
	 * Method to initialize the search popup window and set listeners.
	 */
	public void showAlert(){
		popUp = new PopupWindow(this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.order_search,null,true);

		// The fourth argument makes the popup focusable, so its EditTexts can get focus and
		// keyboard input.
		popUp = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A PopupWindow needs a background drawable before outside touches and the back key will
		// dismiss it.
		popUp.setBackgroundDrawable(new BitmapDrawable());

		popUp.setOutsideTouchable(true);

		Button searchButton = (Button) layout.findViewById(R.id.search);

		// Only ACTION_OUTSIDE is consumed. Returning false lets every other touch reach the fields
		// and the search button.
		popUp.setTouchInterceptor(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//Close the menu
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popUp.dismiss();
					return true;
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The fields are looked up again on each click, so the values are read from what
				// is in the popup right now.
				orderNumber = (EditText) layout.findViewById(R.id.order_number);
				zip = (EditText) layout.findViewById(R.id.zip);

				if(orderNumber!=null&&zip!=null){
					String orderID = orderNumber.getText().toString();
					String orderZip = zip.getText().toString();

					// Both values must be non-empty. If either is blank, the click does nothing
					// and the popup stays open.
					if(!orderID.equals("") && !orderZip.equals("")){
						Intent in = new Intent(getApplicationContext(), OrderWebActivity.class);
						in.putExtra("orderID", orderID);
						in.putExtra("zip", orderZip);
						startActivity(in);
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}

			}
		}); 

		// The popup is anchored below the search button bound in addListenerOnButton.
		popUp.showAsDropDown(orderSearch);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listeners are bound before the list is filled, so order_list and emptyResult are set
		// before the empty case below uses them.
		addListenerOnButton();

		// A new datasource is opened on each resume because onPause closes it and drops the
		// reference.
		datasource = new OrderDatasource(getApplicationContext());
		datasource.open();

		orderList = datasource.getOrders();

		// With no orders, no adapter is set. The ListView is hidden and emptyResult is shown
		// instead; with orders, both are shown the other way round again.
		if(!orderList.isEmpty()){
			order_list.setVisibility(View.VISIBLE);
			emptyResult.setVisibility(View.GONE);
			orderListAdapter = new OrderListAdapter(getApplicationContext(), R.layout.order_list, orderList);
			setListAdapter(orderListAdapter);

			ListView lv = getListView();
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//Get values of the current collection from TextViews
					String orderID = ((TextView) view.findViewById(R.id.order_id)).getText().toString();
					String orderZip = ((TextView) view.findViewById(R.id.order_zip)).getText().toString();

					Intent in = new Intent(getApplicationContext(), OrderWebActivity.class);
					in.putExtra("orderID", orderID);
					in.putExtra("zip", orderZip);
					startActivity(in);

					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			});
		}
		else{
			order_list.setVisibility(View.GONE);
			emptyResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// onResume always creates the datasource, so it is not null here.
		if(datasource.isOpen()){
			datasource.close();
			datasource = null;
		}

		if(popUp!=null&&popUp.isShowing()){
			popUp.dismiss();
			popUp = null;
		}

		back = null;
		orderID = null;
		orderDate = null;
		orderProducts = null;
		orderPrice = null;
		orderZip = null;

		// The adapter was built on this same list, so both are emptied and dropped. onResume loads
		// them again.
		if(orderList!=null){
			orderList.clear();
			orderList = null;
		}

		if(orderListAdapter!=null){
			orderListAdapter.clear();
			orderListAdapter = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session started in onCreate.
		tracker.stopSession();
	}

	/**
	 * Fills each order row from the list given to the constructor. That list is the activity's
	 * orderList.
	 */
	private class OrderListAdapter extends ArrayAdapter<Order>{
		private ArrayList<Order> items;

		public OrderListAdapter(Context context, int textViewResourceId, ArrayList<Order> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused. A new one is inflated only when none is passed in.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) OrderListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.order_list, null);
			}
			Order order = items.get(position);

			if (order != null){
				// These views are kept in activity fields. onPause sets them back to null.
				orderID = (TextView) v.findViewById(R.id.order_id);
				orderDate = (TextView) v.findViewById(R.id.order_date);
				orderProducts = (TextView) v.findViewById(R.id.order_products);
				orderPrice = (TextView) v.findViewById(R.id.order_price);
				orderZip = (TextView) v.findViewById(R.id.order_zip);

				if (orderID != null){
					orderID.setText(order.getOrderNo());   
				}

				if (orderDate != null){
					orderDate.setText(order.getOrderDate());   
				}
				
				if(orderProducts!=null){
					orderProducts.setText(order.getProducts());
				}
				   
				if(orderPrice!=null){
					// The price gets the label prefix, a decimal comma and a euro sign. For
					// example "12.50" becomes the label followed by "12,50 €".
					orderPrice.setText(getApplicationContext().getString(R.string.order_price)+order.getTotalPrice().replace(".",",")+ " \u20ac");
				}
				
				if(orderZip!=null){
					orderZip.setText(order.getZip());
				}

			}
			return v;
		}
	}

}
