/*
 * Shows the settings preference screen with a PUSH checkbox, plus a header bar and bottom
 * navigation buttons that open the app's other screens. Toggling PUSH starts a GcmTask with the
 * requested state. On a worker thread, that task registers the device with GCM, registers it with
 * the backend, records the state in default preferences, or unregisters and deletes all
 * price-alert products, depending on the registration id and the state asked for. currentPush is
 * shared between the change listener and the task. The analytics session started in onCreate is
 * stopped in onDestroy.
 */
package com.quasavia.nm.you;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quasavia.nm.R;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.var.YouBackupAgent;

public class SettingsActivity2 extends PreferenceActivity {

	AsyncTask<Void, Void, Void> mRegisterTask;
	
	CheckBoxPreference push;
	
	/**
	 * Holds "ON" or "OFF": the change listener sets it to the state before the toggle, and GcmTask
	 * sets it to the state it ends in.
	 */
	String currentPush;
	
	ImageButton back;
	ImageButton reload;
	ImageButton saveButton;
	RadioButton homeButton;
	RadioButton searchButton;
	RadioButton basketButton;
	RadioButton mapButton;
	RadioButton infoButton;

	public static final String RELOAD = "reload";

	/**
	 * Intent action that GcmTask registers mHandleMessageReceiver for while it runs.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
	private PriceDatasource priceDatasource;
	// Google Analytics
	GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings2);
		
		addPreferencesFromResource(R.xml.settings_preferences);

		// The cast requires settings_preferences to declare PUSH as a CheckBoxPreference; if the
		// key is missing, this is null and the next line throws.
		push = (CheckBoxPreference) getPreferenceScreen().findPreference("PUSH");
		push.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The change listener runs before the new value is stored, so isChecked() still
				// holds the old state: checked means the user is turning push off. currentPush
				// keeps the old state for the task to compare with.
				if (push.isChecked()) {
					currentPush ="ON";
					// args[0] carries the requested state; the two trailing nulls become extra
					// varargs entries that doInBackground never reads.
					new GcmTask().execute("OFF",null,null);
				} else {
					currentPush = "OFF";
					new GcmTask().execute("ON",null,null);
				}
				// Returning true lets the framework store the new checked state at once, before
				// the background task has finished.
				return true;
			}
		});

		// Must run after setContentView, since it looks up views in the settings2 layout.
		addListenerOnButton();
		
		final TextView headerTitle = (TextView) findViewById(R.id.headerTitle);

		headerTitle.setText(R.string.settings);
		
		// Get an Analytics tracker
		tracker = GoogleAnalyticsTracker.getInstance();

		// Start the tracker with your web property ID.
		tracker.startNewSession("UA-XXXXXXX-X", this);

		// Use the tracker to set a custom variable.
		tracker.setCustomVar(1, "Medium", "Android Application");
		// Use the tracker to track the current page.
		tracker.trackPageView("/Android App - SettingsActivity");
		// Send the collected tracking data.
		tracker.dispatch(); 

	}
	
	/**
	 * Binds the header and bottom-bar views from the current layout and gives each one a click
	 * handler; the save button is made visible on this screen.
	 */
	public void addListenerOnButton() {
		
		back = (ImageButton) findViewById(R.id.back);
		homeButton = (RadioButton) findViewById(R.id.home);
		searchButton = (RadioButton) findViewById(R.id.search);
		basketButton = (RadioButton) findViewById(R.id.basket);
		mapButton = (RadioButton) findViewById(R.id.map);
		infoButton = (RadioButton) findViewById(R.id.info);
		saveButton = (ImageButton) findViewById(R.id.save);
		saveButton.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::back.addListenerOnButton()", "back button pressed");
				
				// Close the Activity
				finish();
				
				// Animate into position
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::homeButton.addListenerOnButton()", "home button pressed");


				// Home starts HomeActivity without calling finish, so this screen stays on the
				// back stack.
				Intent in = new Intent(getApplicationContext(), HomeActivity.class);
				
				startActivity(in);
				
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}

		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::searchButton.addListenerOnButton()", "search button pressed");

				Intent in = new Intent(getApplicationContext(), SearchActivity.class);

				startActivity(in);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});
		
		basketButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::basketButton.addListenerOnButton()", "basket button pressed");

				Intent in = new Intent(getApplicationContext(), BasketActivity.class);
				// Sends "show" as the "action" extra; the info button sends the same extra to
				// InfoActivity.
				in.putExtra("action", "show");

				startActivity(in);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});
		
		mapButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::mapButton.addListenerOnButton()", "basket button pressed");

				/*
				 * Check Google Services is installed
				 */
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

				// The map needs Google Play services, so any result other than SUCCESS shows the
				// no_gsf toast instead of opening the map.
				if (resultCode == ConnectionResult.SUCCESS) {
					
					Log.d("CategoryActivity::map.onOptionsItemSelected()", "map option menu pressed");
					
					Intent in = new Intent(getApplicationContext(), ShopsMapActivity.class);
					// CLEAR_TOP brings back an existing ShopsMapActivity in the task and closes
					// the activities above it, instead of stacking a second map.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				} else {

					Toast.makeText(getApplicationContext(), getString(R.string.no_gsf), Toast.LENGTH_LONG).show();

				}

			}

		});
		
		
		infoButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::infoButton.addListenerOnButton()", "basket button pressed");

				Intent in = new Intent(getApplicationContext(), InfoActivity.class);
				in.putExtra("action", "show");

				startActivity(in);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Log.d("SettingsActivity::saveButton.addListenerOnButton()", "save button pressed");
				
				// Preferences are already stored when they change, so save only requests a backup
				// through YouBackupAgent and then closes the screen the way back does.
				YouBackupAgent.requestBackup(getApplicationContext());
				
				Toast.makeText(SettingsActivity2.this,  getString(R.string.save_success), Toast.LENGTH_SHORT).show();
				
				finish();
				
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				

			}

		});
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
		
		// Only the views are cleared; tracker is kept, so stopSession runs on the instance created
		// in onCreate.
		back = null;
		push = null;
		saveButton = null;
		
		// Stop Google Analytics
		tracker.stopSession();
		
	}	
	
	/**
	 * Register/Unregister the user device to receive push notifications 
	 * for the app.	
	 */
	public class GcmTask extends AsyncTask<String, Void, Object>
	{
		
		@Override
		protected Object doInBackground(String... args) {

			Log.d("SettingActivity::ConnectionTask", "Background thread starting");

			/*
			 * GCM Code
			 */
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());			
			
			// Registered on the worker thread on every run and unregistered in onPostExecute.
			SettingsActivity2.this.registerReceiver(mHandleMessageReceiver,
					new IntentFilter(DISPLAY_MESSAGE_ACTION));

			// Set backup setting to false		
			ServerUtilities.backup = false;
			
			final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
			
			// An empty id means the device has no GCM registration yet; in that case only a
			// registration is started and args[0] is ignored, so a request for OFF registers the
			// device too.
			if (regId.equals("")) {
				// Not yet registered with GCM, so register the device.
				GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");

			} else {

				if (args[0].equals("ON")) {

					if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {

						final Context context = getApplicationContext();
						// Example: turning push on with a stored id but no server record sends the
						// id to the backend. A false result undoes the GCM registration, and
						// currentPush becomes ON in both cases.
						boolean registered = ServerUtilities.register(context, regId);
						// If registering with our backend server failed
						// we should unregister with GCM.
						if (!registered) {
							GCMRegistrar.unregister(context);
						}

						currentPush = "ON";

					} else {

						// Reached when turning push on for a device already registered on the
						// server: PUSH and DEVICE_ID are written only if the request differs from
						// currentPush.
						if (!args[0].equals(currentPush)) {
							final Context context = getApplicationContext();
							final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
							final SharedPreferences.Editor editor = prefs.edit();

							if (args[0].equals("ON")) {
								editor.putBoolean("PUSH", true);
							} else {
								editor.putBoolean("PUSH", false);
							}

							editor.putString("DEVICE_ID", regId);
							// commit writes synchronously; that is acceptable here because this
							// runs off the main thread.
							editor.commit();
						}

					}
				}	else {

					// Unregister from GCM backend
					GCMRegistrar.unregister(getApplicationContext());

					// Delete from database Price Alert Products
					priceDatasource = new PriceDatasource(getApplicationContext());
					// The price database is opened only for this delete and closed straight after
					// it, so turning push off removes every stored price-alert product.
					priceDatasource.open();

					priceDatasource.deleteAllPriceAlertProducts();

					priceDatasource.close();
					priceDatasource = null;


					currentPush = "OFF";
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered; that exception is swallowed here.
				unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException e) { }
		}
	}
	
	/**
	 * Receiver for push message broadcasts
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		// The body is empty, so broadcasts matching DISPLAY_MESSAGE_ACTION are received but cause
		// no action.
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

}
