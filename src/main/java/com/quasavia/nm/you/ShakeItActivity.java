/*
 * Shows one product each time the phone is shaken. A ShakeDetectActivity listener calls
 * triggerShakeDetected, which clears the image cache and runs getProduct. getProduct reads a
 * product from ProductDatasource and fills the title, price, image and details button. onResume
 * starts shake detection and binds the inherited buttons, and onPause stops detection, closes the
 * datasource and drops the views. After that, the next shake looks the views up again through
 * isResumed.
 */
package com.quasavia.nm.you;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.var.Constants;
import com.quasavia.nm.var.ImageLoader;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.ShakeDetectActivity;
import com.quasavia.nm.var.ShakeDetectActivityListener;
import com.quasavia.nm.var.SharedPreferencesAttr;

public class ShakeItActivity extends OptionsActivity {

	ImageView shakerSplash;
	ImageView productImage;
	TextView productTitle;
	TextView shopPrice;
	Button detailsButton;
	ScrollView scroller;
	
	private Product productItem = null;
	private ProductDatasource datasource;
	
	// Image Loader Class
	public ImageLoader imageLoader;
	
	String imageUrl = null;
	
	/**
	 * False after onCreate and after each onPause; getProduct uses it to find the views and swap
	 * the splash for the scroller once per resume.
	 */
	private boolean isResumed = false;

	ShakeDetectActivity shakeDetectActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.shaker);
		
		final TextView headerTitle = (TextView) findViewById(R.id.headerTitle);

		headerTitle.setText(R.string.shaker);
		
		// Image Loader Class
		imageLoader = new ImageLoader(getApplicationContext());
		
		// Detection only runs between onResume and onPause, which forward their calls to it.
		shakeDetectActivity = new ShakeDetectActivity(this);
		shakeDetectActivity.addListener(new ShakeDetectActivityListener() {

			@Override
			public void shakeDetected() {
				triggerShakeDetected();
			}
			
		});
		
	}
	
	private void getProduct() {
		
		if (!isResumed) {
		
			shakerSplash = (ImageView) findViewById(R.id.shaker_splash);
			productImage = (ImageView) findViewById(R.id.product_image);
			productTitle = (TextView) findViewById(R.id.title);
			shopPrice = (TextView) findViewById(R.id.shop_price);
			detailsButton = (Button) findViewById(R.id.details_button);
			scroller = (ScrollView) findViewById(R.id.scroller);
			
			shakerSplash.setVisibility(ScrollView.GONE);
			scroller.setVisibility(ScrollView.VISIBLE);
			
			isResumed = true;
			
			
		}
		
		boolean downloadImages = false;
		
		if (datasource == null) {
			datasource = new ProductDatasource(getApplicationContext());
		}

		datasource.open();
		// If no item comes back, the calls below throw NullPointerException and the catch ends the
		// method silently, leaving the earlier content on screen.
		productItem = datasource.getProductItem(null, true);
		datasource.close();
		
		try {
			
			if (productImage != null) {

				// If on Wifi connection load image
				if (Network.connectionType(getApplicationContext()).toLowerCase().equals("wifi")) {

					downloadImages = true;

				} else if (Network.connectionType(getApplicationContext()).toLowerCase().equals("mobile")) {

					if (SharedPreferencesAttr.readString(getApplicationContext(), "IMAGE", null) != null) {
						if (SharedPreferencesAttr.readString(getApplicationContext(), "IMAGE", null).equals("ON")) {
							downloadImages = true;
						}
					}
				}
				
				if (downloadImages) {

					// Image url
					imageUrl = productItem.getImage();
					imageLoader.DisplayImage(imageUrl, productImage, Constants.LARGE_IMAGE_SIZE);
				}

			}
			
			if (productTitle != null) {

				productTitle.setText(productItem.getName());

			}
			
			if (shopPrice != null) {

				// The text is price_now, a space, the price and a euro sign, for example
				// "<price_now> 12.5 €".
				shopPrice.setText(getString(R.string.price_now) + " " + productItem.getPrice() +" €");

			}
			
			// The button keeps the product shown, even if a later shake finds none
			final Product shownItem = productItem;
			detailsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					Log.d("ShakeItActivity::detailsButton.addListenerOnButton()", "filters button pressed");

					Intent in = new Intent(getApplicationContext(), ProductActivity.class);
					in.putExtra("skuid", shownItem.getSkuId());
					in.putExtra("NodeID", shownItem.getProductArea());
					
					startActivity(in);
					
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			});
			
			
		} catch (NullPointerException e) {}
		
		

	}
	
	public void triggerShakeDetected() {
		
		productItem = null;
		// The cache is cleared before each lookup, so the new product's image is downloaded rather
		// than taken from memory.
		imageLoader.clearCache();
		
		getProduct();
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Buttons from OptionsActivity are bound again on every resume, after onPause has cleared
		// state.
		addListenerOnButton();
		
		shakeDetectActivity.onResume();
		
	}
	

	@Override
	protected void onPause() {

		shakeDetectActivity.onPause();
		
		super.onPause();
		
		// It is closed and dropped only if still open; getProduct closes it after each read, so
		// usually it is kept for reuse.
		if (datasource != null) {
			if (datasource.isOpen()) {
				datasource.close();
				datasource = null;
			}
		}
		
		imageLoader.clearCache();

		shakerSplash = null;
		productImage = null;
		productTitle = null;
		shopPrice = null;
		detailsButton = null;
		
		
		// Reset so the first getProduct after the next resume looks the views up again and hides
		// the splash.
		isResumed = false;

	}

	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		productItem = null;

	}
	
	
}
