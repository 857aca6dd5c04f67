/*
 * Checks backup and restore of the app's data through YouBackupAgent. A backup must leave you.db
 * in the agent's files directory. A restore with push on must register again with GCM. The new
 * registration is then posted to the server together with the old device id, saved as DEVICE_ID,
 * and the ServerUtilities.backup flag ends up false.
 */
package com.quasavia.nm.var;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.ParcelFileDescriptor;

import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.datasource.FavouritesDatasource;
import com.quasavia.nm.gcm.ServerUtilities;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class YouBackupAgentTest {

	@Test
	public void restoreWithPushOnMovesTheOldDeviceIdToTheNewOne() throws Exception {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// Registers a package named com.google.android.gsf with the shadow package manager before
		// the agent runs.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(TestHost.app().getPackageManager()).installPackage(gsf);
		// Opening and closing the datasource creates the database file that the backup must find.
		FavouritesDatasource db = new FavouritesDatasource(TestHost.app());
		db.open();
		db.close();
		YouBackupAgent agent = Robolectric.buildBackupAgent(YouBackupAgent.class).create().get();
		// The same state file is passed to both onBackup and onRestore.
		ParcelFileDescriptor state = ParcelFileDescriptor.open(File.createTempFile("state", null),
				ParcelFileDescriptor.MODE_READ_WRITE);

		// the files the helpers back up: the live you.db and the preferences
		agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
		assertTrue(new File(agent.getFilesDir(), "you.db").exists());

		// what the restore brings back (Robolectric's backup helpers write no files)
		SharedPreferencesAttr.writeString(TestHost.app(), "PUSH", "ON");
		SharedPreferencesAttr.writeString(TestHost.app(), "DEVICE_ID", "oldRegId");
		// Restores from empty backup data with app version 1; the PUSH and DEVICE_ID values
		// written above are what the restore step reads.
		agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, state);
		// gcm(null) waits for the service the restore started and hands its intent to
		// GCMIntentService; the intent's registration_id is the new id.
		String regId = TestHost.gcm(null).getStringExtra("registration_id");

		// Looks for the newest change-token POST that carries this regId, so records left by other
		// tests on the shared server are not matched.
		JSONObject change = TestHost.posted("/openx/ps/gcmchangetoken.php", "regId", regId);
		assertEquals("oldRegId", change.getString("oldRegId"));
		assertEquals(regId, SharedPreferencesAttr.readString(TestHost.app(), "DEVICE_ID", null));
		assertFalse(ServerUtilities.backup);
	}
}
