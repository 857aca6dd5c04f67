/*
 * Sets up the navigation for an options screen: addListenerOnButton looks up a back image button
 * and five radio buttons and gives each a click listener. The back button and the system back key
 * close this screen with a right-push animation. The other buttons open the home, search, basket,
 * map or info screen with CLEAR_TOP. The layout holding these ids must already be set when
 * addListenerOnButton runs, or findViewById returns null and the first setOnClickListener call
 * throws a NullPointerException.
 */
package com.quasavia.nm.you;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quasavia.nm.R;
import com.quasavia.nm.var.Screen;

public class OptionsActivity extends Activity{

	/**
	 * These view fields are assigned only in addListenerOnButton and set back to null in
	 * onDestroy, so they are null before that call and after the activity is destroyed.
	 */
	ImageButton back;
	RadioButton homeButton;
	RadioButton searchButton;
	RadioButton basketButton;
	RadioButton mapButton;
	RadioButton infoButton;
	ImageButton reload;
	    
    /**
     * This method is used to instantiate the button or imagebutton, and add a listener for its on click event.
     */
    public void addListenerOnButton(){
    	// Get the Screen Density.
        new Screen(getApplicationContext());
        
    	// Get ImageButtons from layout.
        back = (ImageButton) findViewById(R.id.back);
        back.requestLayout();
        
        // Get Buttons from layout.
        homeButton = (RadioButton) findViewById(R.id.home);
        searchButton = (RadioButton) findViewById(R.id.search);
        basketButton = (RadioButton) findViewById(R.id.basket);
        mapButton = (RadioButton) findViewById(R.id.map);
        infoButton = (RadioButton) findViewById(R.id.info);
        
        // Set Listener to the ImageButtons.
        back.setOnClickListener(new View.OnClickListener() {
			
        	@Override
            public void onClick(View v) {
        		Log.d("OptionsActivity::back.addListenerOnButton()", "back button pressed");
                
        		finish();
        		// finish() comes first so the animation override applies to closing this activity;
        		// the right-push pair marks going back, while the forward buttons use the
        		// left-push pair.
        		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        	}
		});
        
        // Set Listener to the Buttons.
        homeButton.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {
        		Log.d("OptionsActivity::homeButton.addListenerOnButton()", "home button pressed");
            
        		// Start HomeActivity.
				Intent in = new Intent(getApplicationContext(), HomeActivity.class);
				// With CLEAR_TOP, if HomeActivity is already in the task, every activity above it
				// is removed, this one included, instead of stacking a second copy; the other
				// navigation buttons do the same for their screens.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });
        
        searchButton.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {
        		Log.d("OptionsActivity::searchButton.addListenerOnButton()", "search button pressed");
                
        		// Start SearchActivity.
				Intent in = new Intent(getApplicationContext(), SearchActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
        
        basketButton.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {
        		Log.d("OptionsActivity::basketButton.addListenerOnButton()", "basket button pressed");
                
        		// Start BasketActivity.
				Intent in = new Intent(getApplicationContext(), BasketActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("action", "show");
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
        
        mapButton.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {
        		Log.d("OptionsActivity::mapButton.addListenerOnButton()", "basket button pressed");
         
        		// Only ConnectionResult.SUCCESS opens ShopsMapActivity; any other status, such as
        		// services missing, disabled or out of date, shows the no_gsf toast and stays on
        		// this screen.
        		final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
     		    if (status == ConnectionResult.SUCCESS) {
     		        Log.d("CategoryActivity::map.onOptionsItemSelected()", "map option menu pressed");

        		 	Intent in = new Intent(OptionsActivity.this.getApplicationContext(), ShopsMapActivity.class);
        		 	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		 	OptionsActivity.this.startActivity(in);
        		 	OptionsActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        		 	
     		    }else{
     		    	Toast.makeText(getApplicationContext(), getString(R.string.no_gsf), Toast.LENGTH_LONG).show();
     		    }
            }
        });
        
        infoButton.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {
        		Log.d("OptionsActivity::infoButton.addListenerOnButton()", "basket button pressed");
                
        		// Start InfoActivity.
				Intent in = new Intent(getApplicationContext(), InfoActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("action", "show");
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
    }
    
	/**
     * To override custom action on Back Press.
     * 
     */
	@Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity; the override after it makes the system back
        // key use the same right-push animation as the back image button.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

	/**
	 * This method is called when activity return and every time on resume mode.
	 */
    @Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * This method is called whenever the activity is destroyed in order to release memory and resources.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the view references after destruction so the fields no longer point at views of
		// a destroyed activity.
		back = null;
		homeButton = null;
		searchButton = null;
		basketButton = null;
		mapButton = null;
		infoButton = null;
	}
}
