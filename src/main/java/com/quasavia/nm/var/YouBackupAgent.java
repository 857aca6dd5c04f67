/*
 * Android backup agent that saves and restores the app's shared preferences file and its database
 * file through helpers added in onCreate. getFilesDir is overridden so FileBackupHelper finds the
 * database by its bare name. Backup and restore both run while holding a static lock. After a
 * restore, if the Google services framework package is installed and the PUSH preference is "ON",
 * GcmTask checks GCM support and registers the device when no id is stored. requestBackup is the
 * static entry point other code calls after changing local data.
 */
package com.quasavia.nm.var;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.gcm.ServerUtilities;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class YouBackupAgent extends BackupAgentHelper{
    /**
     * Used both as the helper key and as the file name, resolved against getFilesDir.
     */
    private static final String DB_NAME = "you.db";
    public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String SERVER_URL = "https://push.store.example/push";

    /**
     * Static monitor held during onBackup and onRestore, so the two never overlap within this
     * process.
     */
    static final Object[] fileLock = new Object[] {};   

    @Override
    public void onCreate() {
    	super.onCreate();
        Log.d("YouBackupAgent::onCreate()", "YouBackupAgent created");

		// Preferences file "YOU_PREFERENCES" is stored under the helper key "YOU_PREFS".
		SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, "YOU_PREFERENCES");
		addHelper("YOU_PREFS", prefs);
		FileBackupHelper databaseHelper = new FileBackupHelper(this, DB_NAME);
		addHelper(DB_NAME, databaseHelper);
		
	}

	@Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        synchronized (fileLock) {
        	super.onBackup(oldState, data, newState);
            Log.d("YouBackupAgent::onBackup()", "Backing up..");
		}
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        synchronized (fileLock) { 
			super.onRestore(data, appVersionCode, newState); 
			Log.d("YouBackupAgent::onRestore()", "Restoring...");
			// readString is given a null default, so a missing PUSH value is checked for null
			// before comparing it with "ON".
			if(YouBackupAgent.doesContainGsfPackage(getApplicationContext())&&SharedPreferencesAttr.readString(getApplicationContext(), "PUSH",null)!=null&&SharedPreferencesAttr.readString(getApplicationContext(), "PUSH",null).equals("ON")){
				new GcmTask().execute(null, null, null);
			}	
        }
    }
    
    /**
     * Scans every installed package for the framework's package name and returns false if it is
     * not found.
     */
    private static boolean doesContainGsfPackage(Context context){
        PackageManager pm = context.getPackageManager();  
        List<PackageInfo> packages = pm.getInstalledPackages(0);  
        boolean containsGsf = false;

        for(PackageInfo pi:packages){
            String pkg = pi.packageName;
            if(pkg.equals("com.google.android.gsf")){
                containsGsf = true;
                break;
            }
        }
        return containsGsf;
    }  
    
    /**
     * Points the file backup helper at the database directory
     * @return The parent directory of the database file
     */
    @Override
    public File getFilesDir() {
        // getDatabasePath gives the full path of you.db in the databases directory, and its parent
        // lets FileBackupHelper open "you.db" relative to it. The override changes getFilesDir for
        // every caller on this agent.
        File path = getDatabasePath(DB_NAME);
        return path.getParentFile();
    }
    
    public static void requestBackup(Context ctx) {
		BackupManager bm = new BackupManager(ctx);
		Log.d("YouBackupAgent::requestBackup()", "Backup request has been sent");
		// dataChanged only schedules a backup; the system calls onBackup later.
		bm.dataChanged();
	}
    
    /**
     * Registered for DISPLAY_MESSAGE_ACTION only while GcmTask runs; onReceive ignores every
     * intent.
     */
    private final BroadcastReceiver mHandleMessageReceiver = 
		    new BroadcastReceiver() {
		    	@Override
		        public void onReceive(Context context, Intent intent) {
		        }
		    };
		    
		public class GcmTask extends AsyncTask<Void, Void, Object> {

			@Override
			protected Object doInBackground(Void... params) {
				Log.d("YouBackupAgent::GcmTask()", "Background thread started...");
				// Sets the static ServerUtilities.backup flag before any registration starts.
				ServerUtilities.backup = true;
				// Both checks throw when the device or the manifest cannot use GCM, which skips
				// the registration below.
				GCMRegistrar.checkDevice(getApplicationContext());
				GCMRegistrar.checkManifest(getApplicationContext());
        		YouBackupAgent.this.registerReceiver(mHandleMessageReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
        		final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
        		// Registration starts only when no id is stored yet.
        		if (regId.equals("")) {
	               GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_REGISTRATION_SENDER_ID");
	            }
				return null;
			}

			
			@Override
			protected void onPostExecute(Object result) {
		        try {
		        	// unregisterReceiver throws IllegalArgumentException for a receiver that is
		        	// not registered; the exception is caught and ignored.
		        	YouBackupAgent.this.unregisterReceiver(mHandleMessageReceiver);
		        }catch (IllegalArgumentException e) {

		        }
			}
			
		}
}
