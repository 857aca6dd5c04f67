/*
 * Builds a screen of one-tap actions on top of OptionsActivity: it clears WebView cookies, starts
 * MainActivity to reload data, asks a server to delete every price alert, and wipes stored
 * favourites. Button references are looked up and wired on every resume and dropped again on
 * pause, so the listeners are attached to the current views. Price alert deletion runs in
 * ServerTask off the main thread. When a GCM registration id exists, the task posts through
 * ServerUtilities; when none exists, it starts registration and leaves the parameters in
 * ServerUtilities.pendingAlertParams with alertPending set.
 */
package com.quasavia.nm.you;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Database;
import com.quasavia.nm.db.datasource.FavouritesDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.YouBackupAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActionsActivity extends OptionsActivity {

	ImageButton clearBasket;
	ImageButton reloadDB;
	ImageButton deletePrice;
	ImageButton deleteFav;
	TextView lastUpdate;
	/**
	 * Kept so onPause can dismiss the version dialog if it is still open; it is only nulled in
	 * onDestroy.
	 */
	private AlertDialog alert = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actions);

		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText("Actions");

	}

	/**
	 * Runs from onResume after the superclass has wired the shared tabs, and refills the
	 * last-update label from Database each time, so the label shows the date as of that resume.
	 */
	@Override
	public void addListenerOnButton() {
		super.addListenerOnButton();

		clearBasket = (ImageButton) findViewById(R.id.clearBasket);
		reloadDB = (ImageButton) findViewById(R.id.reloaddb);
		deletePrice = (ImageButton) findViewById(R.id.delete_price);
		deleteFav = (ImageButton) findViewById(R.id.delete_fav);
		lastUpdate = (TextView) findViewById(R.id.last_date);
		lastUpdate.setText(Database.getDate(getApplicationContext()));

		clearBasket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the basket means removing every WebView cookie, which also drops any
				// other cookie-based session the app's WebViews hold.
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				Toast.makeText(getApplicationContext(),
						getString(R.string.clear_basket_success),
						Toast.LENGTH_SHORT).show();
			}
		});

		reloadDB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("ListOptionsActivity::reload.addListenerOnButton()",
						"reload button pressed");
				Intent in = new Intent(getApplicationContext(),
						MainActivity.class);
				// The extra named reload marks this start of MainActivity as a reload request.
				in.putExtra("reload", "reload");
				startActivity(in);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		deletePrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a connection nothing is sent or queued; the user only gets a toast.
				if (Network.hasConnection(getApplicationContext())) {
					// ServerTask later puts regId into this same map and passes the whole map, url
					// entry included, to ServerUtilities.postAlert.
					Map<String, String> params = new HashMap<String, String>();
					params.put("url",
							"https://mobapps.shop.example/openx/shopps/gcmremupa.php");
					params.put("action", "deleteAll");
					params.put("all", "true");
					params.put("alert", "price");
					// Only the first argument is read by doInBackground, so the two nulls have no
					// effect.
					new ServerTask().execute(params, null, null);
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.basket_no_connection),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		deleteFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Delete all favourites
				FavouritesDatasource datasource = new FavouritesDatasource(
						getApplicationContext());
				// The datasource is opened and closed around the single delete.
				datasource.open();
				datasource.deleteAllFavourites();
				datasource.close();
				// A backup is requested after the delete so backup data can follow the now empty
				// favourites list.
				YouBackupAgent.requestBackup(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						getString(R.string.delete_fav_success),
						Toast.LENGTH_SHORT).show();
			}
		});

		lastUpdate.setOnClickListener(new View.OnClickListener() {
			// Counts taps per listener instance; onResume installs a fresh listener, so the count
			// restarts at zero after every pause.
			int counter = 0;

			@Override
			public void onClick(View arg0) {
				counter++;
				// Every seventh tap shows the version dialog and resets the count, so taps 7 and
				// 14 both open it.
				if (counter == 7) {
					showNeutralAlert();
					counter = 0;
				}
			}
		});

	}

	/**
	 * Fills the app_info format string with the installed versionName; if the package lookup
	 * fails, the version stays an empty string. The OK handler is empty because a neutral button
	 * already dismisses the dialog.
	 */
	private void showNeutralAlert() {
		String appInfo = getString(R.string.app_info);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(appInfo, version)).setCancelable(false)
				.setNeutralButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {

							}
						});
		alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		addListenerOnButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		clearBasket = null;
		reloadDB = null;
		deletePrice = null;
		deleteFav = null;
		lastUpdate = null;
		// Dismissed so the dialog is not left attached to a paused window.
		if (alert != null) {
			alert.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		alert = null;
	}

	/**
	 * Sends the alert deletion request on a background thread, then reports the outcome with a
	 * toast on the main thread.
	 */
	public class ServerTask extends AsyncTask<Map<String, String>, Void, Void> {
		/**
		 * Set only when an IOException is caught; it chooses the error toast over the success
		 * toast.
		 */
		private boolean failed = false;

		@Override
		protected Void doInBackground(Map<String, String>... params) {
			try {
				GCMRegistrar.checkDevice(getApplicationContext());
				GCMRegistrar.checkManifest(getApplicationContext());
				// The receiver is registered on each run and removed in onPostExecute; its
				// onReceive does nothing.
				registerReceiver(mHandleMessageReceiver, new IntentFilter(
						"DISPLAY_MESSAGE"));
				final String regId = GCMRegistrar
						.getRegistrationId(getApplicationContext());
				// An empty id means no registration yet. Registration is started and the
				// parameters are parked in ServerUtilities instead of being sent, and since failed
				// stays false the success toast still shows.
				if (regId.equals("")) {
					GCMRegistrar.register(getApplicationContext(),
							"YOUR_GCM_SENDER_ID");
					ServerUtilities.alertPending = true;
					ServerUtilities.pendingAlertParams = params[0];
				} else {
					params[0].put("regId", regId);
					ServerUtilities.postAlert(getApplicationContext(),
							params[0].get("url"), params[0]);
				}
			} catch (IOException e) {
				failed = true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(getApplicationContext(),
					getString(failed ? R.string.connection_error : R.string.all_price_delete), Toast.LENGTH_SHORT)
					.show();

			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; that case is swallowed so finishing the task never fails here.
			try {
				unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
}
