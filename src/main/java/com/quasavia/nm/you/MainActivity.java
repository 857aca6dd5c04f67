package com.quasavia.nm.you;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Database;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.SharedPreferencesAttr;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Startup activity. It checks whether the local database is current and downloads it when needed,
 * asking first on mobile data. It then opens HomeActivity, or the ProductActivity for the product
 * when the launching intent carries a "skuid" extra.
 */
public class MainActivity extends Activity {
	
	/**
	 * DownloadTask.doInBackground writes this and its onPostExecute reads it to choose between
	 * moving on and the failure toast. showAlert and showNeutralAlert return it as it is when the
	 * dialog appears, before any download has started.
	 */
	private boolean downloaded = false;
	
	// For Google Analytics.
	GoogleAnalyticsTracker tracker;

	// For Progress Dialog.
	private ProgressDialog progressDialog = null;
	
	// For Alert Dialog.
	private AlertDialog alert = null;

	// For AsyncTask waiting - calling.
	private InitWebSession initWebSession = new InitWebSession();
	
	// Sets delay time.
	private final int SPLASH_DISPLAY_LENGTH = 500;

	// String for variable product reference as NodeID to move to ProductActivity.
	private String pid = "";
	
	// String for alert message.
	String alertDialogMessage = null;

	// Boolean for finalize application.
	boolean finish = false;
	
	// Boolean for navigating to category even if not most updated database.
	boolean reload = false;
	
	// Boolean for database update.
	boolean update = true;
	
	// Boolean for retrying the database update once when the product is missing.
	boolean productDoesNotExist = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Start AsyncTask for initial actions through unknown waiting.
		initWebSession.execute();
		
		// Log tracker.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXX-X", this);
		tracker.setCustomVar(1, "Medium", "Android Application");  
		tracker.trackPageView("/Android App - MainActivity");
		tracker.dispatch();	
		
		// Check for GSF package and write GSF to preferences for google maps.
		if (doesContainGsfPackage(getApplicationContext())){
			SharedPreferencesAttr.writeBoolean(getApplicationContext(), "GSF", true);
		}else{
			SharedPreferencesAttr.writeBoolean(getApplicationContext(), "GSF", false);
		}
		
		// Get incoming intent.
		Intent in = getIntent();
		
		// Check for product id.
		if (in.hasExtra("skuid")){
			// pid stays "" unless this extra is present. A non-empty pid sends moveToCategory to
			// moveToProduct.
			pid = in.getStringExtra("skuid");
		}
		
		// Check for forced database reload.
		if (in.hasExtra("reload")){
			// Only the presence of the extra counts, not its value. It makes database() take the
			// update path even when the local database is the latest.
			reload = true;
		}
		
		// Check database version.
		database();
	}
	
	/**
	 * Database version check dialog.
	 */
	private void database(){
        // If database exists.
        if (Database.isDatabaseExists(getApplicationContext())){
        	
        	// If database exists online is most updated than the one locally.
        	if (Database.isDatabaseLast() && !reload){
        		update = false;
        		// Keeps the splash layout visible for SPLASH_DISPLAY_LENGTH, 500 ms, before moving
        		// on.
        		new Handler().postDelayed(new Runnable(){
                    @Override 
                    public void run() {
                    	moveToCategory();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            // If database exists online is NOT most updated than the one locally.
        	}else{
        		// There is Internet connection to device.
        		if (Network.hasConnection(getApplicationContext())){
        			// There are Wifi Internet connection - DOWNLOAD DATABASE.
        			if (Network.connectionType(getApplicationContext()).toLowerCase().equals("wifi")){
        				alertDialogMessage = null;
        			// There are Mobile Internet connection - ASK DIALOG FOR DOWNLOAD.
        			}else if (Network.connectionType(getApplicationContext()).toLowerCase().equals("mobile")){
        				alertDialogMessage = getString(R.string.mob_db_upd);
        			}
        			
        		// There is NO Internet connection to device.
        		}else{
        			// FINALIZE.
        			alertDialogMessage = getString(R.string.no_connection_db);
        			// Besides choosing the neutral alert, this skips the whole update branch
        			// below.
        			finish = true;
        		}
        	}
            
        // If database does NOT exists.
        }else{
            // If user preferences IMAGE key value does NOT exist -> set value as ON.
        	if (SharedPreferencesAttr.readString(getApplicationContext(), "IMAGE", null) == null) {
            	// Defaults are written only when the key is missing, so an existing user choice is
            	// kept.
            	SharedPreferencesAttr.writeString(getApplicationContext(), "IMAGE", "ON");
            }
        	
        	// If user preferences BASKET_RETRIEVE key value does NOT exist -> set value as OFF.
            if (SharedPreferencesAttr.readString(getApplicationContext(), "BASKET_RETRIEVE", null) == null) {
            	SharedPreferencesAttr.writeString(getApplicationContext(), "BASKET_RETRIEVE", "OFF");
            }
            
            // There is Internet connection to device.
        	if (Network.hasConnection(getApplicationContext())){
        		// There are Wifi Internet connection - DOWNLOAD DATABASE.
    			if (Network.connectionType(getApplicationContext()).toLowerCase().equals("wifi")){
    				alertDialogMessage = null;
    			// There are Mobile Internet connection - ASK DIALOG FOR DOWNLOAD.
    			}else if (Network.connectionType(getApplicationContext()).toLowerCase().equals("mobile")){
    				alertDialogMessage = getString(R.string.mob_db_dex);
    			}
    		// There is NO Internet connection to device.
    		}else{
    			// FINALIZE.
    			alertDialogMessage = getString(R.string.no_connection);
    			finish = true;
    		}
        }
        
        // FINALIZE.
        if (finish){
        	showNeutralAlert(alertDialogMessage);
        // CONTINUE.
        }else{
        	// If is database update.
        	if (update){
        		// If alert message exists ask the user, otherwise download database directly.
            	if (alertDialogMessage != null){
            		showAlert(alertDialogMessage);
            	}else{
            		// Indeterminate and not cancelable. DownloadTask.onPostExecute dismisses it.
            		progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.db_down_title), getString(R.string.pls_wait), true, false);
        			new DownloadTask(MainActivity.this).execute();
            	}
        	}
        }
	}
	
	/**
	 * Create AlertDialog for downloading database.
	 * @param alertDialogMessage is alert message.
	 * @return true for downloading completed otherwise returns false.
	 */
	private boolean showAlert(String alertDialogMessage) {
		// Alert for confirming user's choice to download database.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user has to choose. No closes the activity when no database
		// exists yet and otherwise continues with the existing one.
		builder.setMessage(alertDialogMessage)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {                
					progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.db_down_title), getString(R.string.pls_wait), true, false);
					new DownloadTask(MainActivity.this).execute();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (!Database.isDatabaseExists(getApplicationContext())){
						// If no database didn't downloaded - FINALIZE.
						finish();
					}else{
						// If database downloaded - CONTINUE.
						moveToCategory();
					}  
				}
			});
		alert = builder.create();
		alert.show();
		
		return downloaded;
	}
	
	/**
	 * Create NeutralAlertDialog for database problems.
	 * @param alertDialogMessage is alert message.
	 * @return true for downloading completed otherwise returns false.
	 */
	private boolean showNeutralAlert(String alertDialogMessage) {
		// Alert informing the user about the database problem.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The only button leads on to the categories when any database exists, even an outdated
		// one, and closes the activity otherwise.
		builder.setMessage(alertDialogMessage)
			.setCancelable(false)
			.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (!Database.isDatabaseExists(getApplicationContext())){
						// If no database didn't downloaded - FINALIZE.
						finish();
					}else{
						// If database downloaded - CONTINUE.
						moveToCategory();
					}  
				}
			});
		alert = builder.create();
		alert.show();
		
		return downloaded;
	}
	
    private void moveToCategory(){
    	// A product id from the launching intent takes precedence over the home screen.
    	if (!"".equals(pid)){
    		moveToProduct();
    	}else{
    		// Start HomeActivity.
    		Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
    		myIntent.putExtra("init", "true");
        	startActivity(myIntent);  
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    	}
    }
    
    /**
     * Looks the product up in the local database. On the first miss it runs database() once more
     * to refresh the data. On a second miss it posts a delete request for this SKU's price alert
     * and falls back to the home screen.
     */
    private void moveToProduct(){
    	ProductDatasource datasource = new ProductDatasource(getApplicationContext());
		datasource.open();
		Product productItem = datasource.getProductItem(pid, false);
		// Read before close() so the result does not depend on the open datasource.
		final boolean isEmpty = productItem.isEmpty();
		datasource.close();
		
		if (!isEmpty){
			// Start ProductActivity for the selected product.
			Intent myIntent = new Intent(getApplicationContext(), ProductActivity.class);
			myIntent.putExtra("NodeID", productItem.getProductArea());
			myIntent.putExtra("skuid", productItem.getSkuId());
			startActivity(myIntent);  
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}else{
			// reload overrides the "database is latest" check and update re-enables the download
			// branch, so database() downloads or asks again.
			reload = true;
			update = true;
			if (!productDoesNotExist){
				// Set before database() so the next miss goes to the else branch instead of
				// refreshing again.
				productDoesNotExist = true;
				database();
			}else{
				// Create and insert pair values to map.
        		// Pair values that will POST to server.
    			Map<String, String> params = new HashMap<String, String>();
    			
    			// URL of the location of gcmremupa.php.
    			params.put("url", "https://mobapps.example/openx/alerts/gcmremupa.php");
    			
    			// Action of server.
    			params.put("action", "delete");
    			
    			// Insert SKU id.
    			params.put("matnr", pid);
    			
    			// Additional alert when the price will be lower.
    			params.put("alert", "price");
    			
        		// Start proccessing.
    			new ServerTask(MainActivity.this).execute(params, null, null);
    			
    			// Cleared so that moveToCategory opens HomeActivity instead of calling back into
    			// moveToProduct.
    			pid = "";
				
				moveToCategory();
			}
		}
    }
    
	private void showToast(String alert){
		Toast.makeText(this.getApplicationContext(), alert, Toast.LENGTH_LONG).show();
		
		// Continues with whatever database exists, even after a failed download. The activity
		// closes only when there is none.
		if (Database.isDatabaseExists(this.getApplicationContext())){
			// If database downloaded - CONTINUE.
			moveToCategory();
		}else{
			// If no database didn't downloaded - FINALIZE.
			finish();
		}
	}
	
	/**
	 * Scans the installed packages for the Google Services Framework package. An empty list gives
	 * false.
	 */
	private static boolean doesContainGsfPackage(Context context) {
        boolean found = false;
        final PackageManager pm = context.getPackageManager();
        final List<PackageInfo> list = pm.getInstalledPackages(0);
        for (PackageInfo pi : list) {
            if (pi.packageName.equals("com.google.android.gsf")) {
                found = true;
                break;
            }
        }
        return found;
    }
	
	// Worker class for downloading the database file and registering the device for notifications.
	private class DownloadTask extends AsyncTask<String, Void, Object> {
    	
    	private final WeakReference<MainActivity> mainActivityWeakRef;
        public DownloadTask(MainActivity mainActivity) { 
			mainActivityWeakRef = new WeakReference<MainActivity>(mainActivity);
		}

		/**
		 * Downloads only when a connection exists. The GCM steps run whatever the download result.
		 * With no registration id, it registers with GCM if PUSH is missing or "ON". With an id
		 * that is not yet on the app server, it registers there and unregisters from GCM when that
		 * fails. Any other PUSH value skips both.
		 */
		protected Object doInBackground(String... args)   {
			Log.d("MainActivity::DownloadTask", "Background thread starting");
			
			// Check if device has connection to Internet.
			if (Network.hasConnection(getApplicationContext())){
				downloaded = Database.downloadDatabase(getApplicationContext());
			}else{
				downloaded = false;
			}
			
			// Check for devise and manifest flags.
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
				
			// Register the BroadcastReceiver for DISPLAY_MESSAGE intents.
			registerReceiver(mHandleMessageReceiver, new IntentFilter("DISPLAY_MESSAGE"));
				
			// Reset the backup flag.
			ServerUtilities.backup = false;
			
			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
			
			// If device hasn't register.
			if (regId.equals("")){
				// If (PUSH does not exist) OR (PUSH value is 'ON') then register.
				if (SharedPreferencesAttr.readString(getApplicationContext(), "PUSH", null) == null || SharedPreferencesAttr.readString(getApplicationContext(), "PUSH", null).equals("ON")) {
					GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
				}
			}else{
				// If (PUSH does not exist) OR (PUSH value is 'ON') then register.
				if (SharedPreferencesAttr.readString(getApplicationContext(), "PUSH", null) == null || SharedPreferencesAttr.readString(getApplicationContext(), "PUSH", null).equals("ON")) {
					if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())){
						final Context context = getApplicationContext();
						boolean registered = ServerUtilities.register(context, regId);
						// Registering with the app server failed, so unregister the device from GCM.
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
					}
				}
			}
			
	        return downloaded;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Get a reference to the activity if it is still there.
     		MainActivity activity = mainActivityWeakRef.get();
     		// Unregistering a receiver that is not registered throws IllegalArgumentException,
     		// which is ignored.
     		try{
    			// Unregister the BroadcastReceiver.
    			unregisterReceiver(mHandleMessageReceiver);
    		} catch (IllegalArgumentException e) {}
     		// Returning here skips dismissing the progress dialog.
     		if (activity == null || activity.isFinishing()) return;
			
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			
			if (downloaded){
				moveToCategory();  
			}else{
				showToast(getString(R.string.db_down_prob));
			}
		}
    }
	
	// Background AsyncTask to initialize WebSession.
    private class InitWebSession extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Started in onCreate before database() and runs alongside it. Nothing waits for its
    	 * result.
    	 */
    	@Override
        protected Void doInBackground(Void... params) {
    		// Check if device has connection to Internet.
			// On line.
			if (Network.hasConnection(getApplicationContext())){
	    		Log.d("MainActivity::InitWebSession", "Background thread starting");
	    		
	    		Network.initialConnected(getApplicationContext());
			}
    		
    		return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	Log.d("MainActivity::InitWebSession", "Background thread end");
        }
    	
    }
    
    // ServerTask for POST actions to server.
	public class ServerTask extends AsyncTask<Map<String, String>, Void, Void> {
    	
    	private final WeakReference<MainActivity> mainActivityWeakRef;
        public ServerTask(MainActivity mainActivity) { 
			mainActivityWeakRef = new WeakReference<MainActivity>(mainActivity);
		}
		/**
		 * Only params[0] is used. Without a registration id, the map is stored in
		 * ServerUtilities.pendingAlertParams with alertPending set, so it can be posted later. Otherwise "regId"
		 * is added and the map is posted to its own "url" entry. IOException is ignored.
		 */
		@Override
		protected Void doInBackground(Map<String, String>... params) {
			try {
				// Check for devise and manifest flags.
				GCMRegistrar.checkDevice(getApplicationContext());
				GCMRegistrar.checkManifest(getApplicationContext());
				
				// Register the BroadcastReceiver for DISPLAY_MESSAGE intents.
				registerReceiver(mHandleMessageReceiver, new IntentFilter("DISPLAY_MESSAGE"));
							
				// Get GCM registration id
				final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				
				if (regId.equals("")) {
					// Register with GCM and keep the parameters to post later.
					GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
					ServerUtilities.alertPending = true;
					ServerUtilities.pendingAlertParams = params[0];
				} else {
					// Post the alert with the registration id.
					params[0].put("regId", regId);
					ServerUtilities.postAlert(getApplicationContext(), params[0].get("url"), params[0]);
				}
			
			} catch (IOException e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Get a reference to the activity if it is still there.
     		MainActivity activity = mainActivityWeakRef.get();
    		try{
    			// Unregister the BroadcastReceiver.
    			unregisterReceiver(mHandleMessageReceiver);
    		} catch (IllegalArgumentException e) {}
     		if (activity == null || activity.isFinishing()) return;
     		
     		// Shown whether the alert was posted now or deferred.
     		Toast.makeText(getApplicationContext(), getString(R.string.price_delete), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// The activity finishes whenever it leaves the foreground, so a pending DownloadTask then
		// returns early in onPostExecute.
		super.onPause();
		
		if (alert!= null){
			alert.dismiss();
		}
		
		finish();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		progressDialog = null;
		alert = null;
		pid = null;
		alertDialogMessage = null;
		
		// Ends the session started in onCreate.
		tracker.stopSession();
		
	    System.gc();
	}
	
	// Receiver for DISPLAY_MESSAGE intents; incoming messages are ignored.
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
