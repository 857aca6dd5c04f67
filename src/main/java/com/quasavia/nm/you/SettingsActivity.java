/*
 * Shows and saves the app's preferences: check boxes for auto-login, basket retrieval, push and
 * images, plus the stored email and password, kept through SharedPreferencesAttr as "ON"/"OFF"
 * strings or plain text. onResume looks up the views and loads their values each time the screen
 * returns. The save button writes the values back, requests a backup and finishes. Push is handled
 * separately: only when the box differs from currentPush does a GcmTask run the GCM and server
 * calls in the background, with a broadcast receiver registered during the task and removed
 * afterward or on pause.
 */
package com.quasavia.nm.you;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.R;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.var.SharedPreferencesAttr;
import com.quasavia.nm.var.YouBackupAgent;

import java.lang.ref.WeakReference;

public class SettingsActivity extends OptionsActivity {

	/**
	 * Intent action the receiver is registered for while a GcmTask runs.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
	
	CheckBox autologinToggleButton;
	CheckBox basketRetrieveToggleButton;
	CheckBox pushToggleButton;
	CheckBox imageToggleButton;
	
	ImageButton saveButton;

	EditText email;
	EditText password;

	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Push state as loaded by getValues, "ON" or "OFF". The save button compares the box against
	 * it to decide whether GCM work is needed.
	 */
	String currentPush;
	
	GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		TextView title = (TextView) findViewById(R.id.headerTitle);
		title.setText(getResources().getString(R.string.settings));

		//Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXX-X", this);
		tracker.setCustomVar(1, "Medium", "Android Application" );
		tracker.trackPageView("/Android App - SettingsActivity");
		tracker.dispatch();
	}

	/**
	 * Sets the check boxes, so it must run after addListenerOnButton has looked them up; onResume
	 * keeps that order. A key with no stored value leaves its box at the layout default.
	 */
	private void getValues(){
		// Read AUTOLOGIN state
		if (SharedPreferencesAttr.readString(this, "AUTOLOGIN", null) != null) {
			if (SharedPreferencesAttr.readString(this, "AUTOLOGIN", null).equals("ON")) {
				autologinToggleButton.setChecked(true);
			} else {
				autologinToggleButton.setChecked(false);
			}
		}

		// Read BASKET_RETRIEVE state
		if (SharedPreferencesAttr.readString(this, "BASKET_RETRIEVE", null) != null) {
			if (SharedPreferencesAttr.readString(this, "BASKET_RETRIEVE", null).equals("ON")) {
				basketRetrieveToggleButton.setChecked(true);
			} else {
				basketRetrieveToggleButton.setChecked(false);
			}
		}

		// Read PUSH state
		if(SharedPreferencesAttr.readBoolean(getApplicationContext(), "GSF", false)){
			if (SharedPreferencesAttr.readString(this, "PUSH", null) != null) {
				if (SharedPreferencesAttr.readString(this, "PUSH", null).equals("ON")) {
					pushToggleButton.setChecked(true);
					currentPush = "ON";
				} else {
					pushToggleButton.setChecked(false);
					currentPush = "OFF";
				}
			} else {
				// No stored PUSH value counts as off, so checking the box later starts a GcmTask
				// with "ON".
				currentPush = "OFF";
			}
		} else {
			pushToggleButton.setClickable(false);
			currentPush = "OFF";
		}

		//Image Toggle button
		if (SharedPreferencesAttr.readString(this, "IMAGE", null) != null) {
			if (SharedPreferencesAttr.readString(this, "IMAGE", null).equals("ON")) {
				imageToggleButton.setChecked(true);
			} else {
				imageToggleButton.setChecked(false);
			}
		}
		
		// get email
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);

		email.setText(SharedPreferencesAttr.readString(this, "EMAIL", null));
		password.setText(SharedPreferencesAttr.readString(this, "PASSWORD", null));
	
	}

	/**
	 * Called from onResume on every return, since onPause nulls the view fields it sets. It looks
	 * the views up again and installs a new save listener.
	 */
	public void addListenerOnButton() {
		
		super.addListenerOnButton();
		
		autologinToggleButton = (CheckBox) findViewById(R.id.autologinToggleButton);
		basketRetrieveToggleButton = (CheckBox) findViewById(R.id.basketRetrieveToggleButton);
		pushToggleButton = (CheckBox) findViewById(R.id.pushToggleButton);
		imageToggleButton = (CheckBox) findViewById(R.id.imagesToggleButton);

		// save button
		saveButton = (ImageButton) findViewById(R.id.save);
		saveButton.setVisibility(View.VISIBLE);
		
		// ON PRESS SAVE BUTTON
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d("SettingsActivity::saveButton.addListenerOnButton()", "save button pressed");

				String autologin_value;
				String basket_retrieve_value;
				String push_value;
				String images_value;
				
				// Each box maps to "ON" or "OFF", the same strings getValues compares against.
				if (autologinToggleButton.isChecked()) {
					autologin_value = "ON";
				} else {
					autologin_value = "OFF";
				}

				if (basketRetrieveToggleButton.isChecked()) {
					basket_retrieve_value = "ON";
				} else {
					basket_retrieve_value = "OFF";
				}

				if (pushToggleButton.isChecked()) {
					push_value = "ON";
				} else {
					push_value = "OFF";
				}

				if (imageToggleButton.isChecked()) {
					images_value = "ON";
				} else {
					images_value = "OFF";
				}

				// PUSH is not written on save; the only write of PUSH here is inside GcmTask.
				SharedPreferencesAttr.writeString(getApplicationContext(), "AUTOLOGIN", autologin_value);
				SharedPreferencesAttr.writeString(getApplicationContext(), "BASKET_RETRIEVE", basket_retrieve_value);
				SharedPreferencesAttr.writeString(getApplicationContext(), "IMAGE", images_value);
				SharedPreferencesAttr.writeString(getApplicationContext(), "EMAIL", email.getText().toString());
				SharedPreferencesAttr.writeString(getApplicationContext(), "PASSWORD", password.getText().toString());
				
				// GCM work runs only when the push choice changed. For example, if currentPush is
				// "OFF" and the box is checked, a task starts with "ON".
				if(!currentPush.equals(push_value)){
					final GcmTask task = new GcmTask(SettingsActivity.this);
					task.execute(push_value, null, null);
				}
				
				//backup Shared Preferences
				YouBackupAgent.requestBackup(getApplicationContext());
				
				//Notify user about updates
				Toast.makeText(SettingsActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
				
				// finish does not cancel the task started above; it keeps running in the
				// background.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	////////////////////////////////////AsyncTasks////////////////////////////////////
	public class GcmTask extends AsyncTask<String, Void, Object> {

		/**
		 * Used in onPostExecute only to check that the activity still exists before the receiver
		 * is unregistered.
		 */
		private final WeakReference<SettingsActivity> mainActivityWeakRef;

		public GcmTask(SettingsActivity mainActivity) {
			// pass the main activity as a weak reference
			mainActivityWeakRef = new WeakReference<SettingsActivity>(mainActivity);
		}

		@Override
		protected Object doInBackground(String... push_value) {
			Log.d("SettingActivity::ConnectionTask", "Background thread starting");
			
			// Checks GCM support on the device and the manifest setup before any registration
			// call.
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
			// Registered from the background thread and unregistered in onPostExecute or onPause,
			// whichever runs.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
			ServerUtilities.backup = false;
			// An empty registration id means the device has never registered with GCM. In that
			// case only GCM registration is requested, whatever push_value says.
			final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());

			if (regId.equals("")) {
				// Device not yet registered on GCM, register it.
				GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			} else {
				// ON path: if the server does not know this id yet, it is registered there, and
				// the GCM registration is dropped when that fails.
				if (push_value[0].equals("ON")) {
					// Device is already registered on GCM, check server.
					if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
						final Context context = getApplicationContext();
						boolean registered = ServerUtilities.register(context, regId);
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						
						// Set to "ON" whether or not the server registration succeeded.
						currentPush = "ON";
					} else {
						// Already registered on the server: only the stored PUSH and DEVICE_ID
						// values are updated, and only when the requested state differs from
						// currentPush.
						if(!push_value[0].equals(currentPush)){
							//if push state is different from what it is
							final Context context = getApplicationContext();
							SharedPreferencesAttr.writeString(context, "PUSH", push_value[0]);
							SharedPreferencesAttr.writeString(context, "DEVICE_ID", regId);
						}
					}
				} else {
					// Push turned off, unregister from GCM.
					GCMRegistrar.unregister(getApplicationContext());

					// Turning push off also empties the price-alert table through a short-lived
					// datasource. currentPush becomes "OFF" only if no NullPointerException is
					// raised first.
					try {
						// clears Price Alert Table
						PriceDatasource priceDatasource = new PriceDatasource(getApplicationContext());
						priceDatasource.open();
						priceDatasource.deleteAllPriceAlertProducts();
						priceDatasource.close();
						
						currentPush = "OFF";
					} catch (NullPointerException e) {
						Log.d("SettingsActivity::GcmTask()", "NullPointerException: " + e);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// get a reference to the activity if it is still there, finishing or not
			if (mainActivityWeakRef.get() != null) {

				// onPause may already have unregistered the receiver; a second unregister throws
				// IllegalArgumentException, which is caught below.
				try {
					unregisterReceiver(mHandleMessageReceiver);
				} catch (IllegalArgumentException e) {
					// if Receiver not registered
					Log.d("SettingsActivity::GcmTask()", "IllegalArgumentException: " + e);
				}
			}
		}
	}

	/**
	 * Receiver for DISPLAY_MESSAGE broadcasts; takes no action.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			return;
		}
	};

	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();

		// Views are looked up before getValues fills them. Both run on every resume because
		// onPause nulls the fields.
		addListenerOnButton();
		getValues();
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Throws IllegalArgumentException when no task has registered the receiver or it was
			// already removed; this is caught below.
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			// if Receiver not registered
			Log.d("SettingsActivity::onPause()", "IllegalArgumentException: " + e);
		}
		
		// These views are looked up again on the next onResume.
		autologinToggleButton = null;
		pushToggleButton = null;
		imageToggleButton = null;
		
		email = null;
		password = null;
		
		saveButton = null;
		// Reloaded by getValues on the next resume.
		currentPush = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Ends the analytics session begun in onCreate.
		tracker.stopSession();
	}

}
