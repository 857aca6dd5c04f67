/*
 * A tab-host screen whose header and bottom bar lead to the app's other screens.
 * addListenerOnButton finds the back button and five radio buttons and gives each a click handler
 * that logs, starts its target activity and sets a slide animation; it must run after a layout
 * holding those ids is set, or the first setOnClickListener call fails on a null view. Only the
 * map button checks Google Play Services first, opening ShopsMapActivity when they are available
 * and showing a toast otherwise. onDestroy drops the view references.
 */
package com.quasavia.nm.you;

import android.app.TabActivity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quasavia.nm.R;

public class TabOptionsActivity extends TabActivity {

	ImageButton back, reload;

	RadioButton homeButton, searchButton, basketButton, mapButton, infoButton;

	public void addListenerOnButton() {

		back = (ImageButton) findViewById(R.id.back);
		homeButton = (RadioButton) findViewById(R.id.home);
		searchButton = (RadioButton) findViewById(R.id.search);
		basketButton = (RadioButton) findViewById(R.id.basket);
		mapButton = (RadioButton) findViewById(R.id.map);
		infoButton = (RadioButton) findViewById(R.id.info);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("TabOptionsActivity::back.addListenerOnButton()", "back button pressed");

				// overridePendingTransition, called right after finish, sets the animation used
				// for leaving this screen.
				finish();

				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("TabOptionsActivity::homeButton.addListenerOnButton()", "home button pressed");
				Intent in = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(in);

				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("TabOptionsActivity::searchButton.addListenerOnButton()",
						"search button pressed");
				Intent in = new Intent(getApplicationContext(), SearchActivity.class);
				startActivity(in);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		basketButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("TabOptionsActivity::basketButton.addListenerOnButton()",
						"basket button pressed");
				Intent in = new Intent(getApplicationContext(), BasketActivity.class);
				in.putExtra("action", "show");
				startActivity(in);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		mapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("OptionsActivity::mapButton.addListenerOnButton()", "basket button pressed");

				// Getting status
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getApplicationContext());

				// Showing status
				if (status == ConnectionResult.SUCCESS) { // Google Play Services are available

					Log.d("CategoryActivity::map.onOptionsItemSelected()",
							"map option menu pressed");

					Intent in = new Intent(getApplicationContext(), ShopsMapActivity.class);
					// Only the map start uses CLEAR_TOP here, so an existing map screen in the
					// task is brought back, with the activities above it closed, instead of a new
					// one being stacked.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);

					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				} else { // Google Play Services are not available
					// Without Play Services the map screen is never started, and the user gets a
					// long toast instead.
					Toast.makeText(getApplicationContext(), getString(R.string.no_gsf),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::infoButton.addListenerOnButton()", "basket button pressed");

				Intent in = new Intent(getApplicationContext(), InfoActivity.class);
				in.putExtra("action", "show");
				startActivity(in);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Gives the system back action the same right-slide exit as the header's back button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Drops the view references after the superclass teardown has run.
		this.back = null;
		this.homeButton = null;
		this.searchButton = null;
		this.basketButton = null;
		this.mapButton = null;
		this.infoButton = null;
	}
}
