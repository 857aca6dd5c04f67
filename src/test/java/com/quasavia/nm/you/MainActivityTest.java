/*
 * Covers how the start-up screen handles the catalogue. It checks downloading when none exists,
 * the dialogs shown offline or on mobile data, when an existing catalogue is treated as stale, and
 * how a failed or cut download falls back. The helpers start, message and click drive MainActivity
 * and its latest AlertDialog. click idles the main looper, so work posted by a button runs before
 * the next assertion. A last test checks Decompress on a zip whose folders have no entries of
 * their own.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.Database;
import com.quasavia.nm.var.SharedPreferencesAttr;
import com.quasavia.nm.zip.Decompress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void downloadsTheCatalogueOnWifiAndOpensHome() throws Exception {
		TestHost.removeCatalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);

		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = TestHost.nextActivity();

		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(Database.DB_FULL).exists());
		// The catalogue zip path must have been fetched over https.
		assertEquals("https", TestHost.scheme("/iapp/yougrdb4.zip"));
		// date.txt under the files directory appears once a download has run; a later test uses
		// its existence as proof that a download happened.
		assertTrue(new File(TestHost.app().getFilesDir(), "date.txt").exists());
	}

	@Test
	public void withoutCatalogueClosesOfflineAndAsksOnMobileData() {
		TestHost.removeCatalogue();
		// A network type of -1 is used here for the offline case.
		TestHost.network(-1);
		MainActivity main = start(null);
		assertEquals(main.getString(R.string.no_connection), message());
		// The IMAGE and BASKET_RETRIEVE defaults are already written even though start-up stops at
		// the no-connection dialog.
		assertEquals("ON", SharedPreferencesAttr.readString(main, "IMAGE", null));
		assertEquals("OFF", SharedPreferencesAttr.readString(main, "BASKET_RETRIEVE", null));
		// With no catalogue and no network, the neutral button can only close the app.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());

		// the user's own choices stay
		SharedPreferencesAttr.writeString(main, "IMAGE", "OFF");
		SharedPreferencesAttr.writeString(main, "BASKET_RETRIEVE", "ON");
		TestHost.network(ConnectivityManager.TYPE_MOBILE);
		main = start(null);
		// On mobile data without a catalogue, the app asks before downloading, and the negative
		// button finishes it.
		assertEquals(main.getString(R.string.mob_db_dex), message());
		assertEquals("OFF", SharedPreferencesAttr.readString(main, "IMAGE", null));
		assertEquals("ON", SharedPreferencesAttr.readString(main, "BASKET_RETRIEVE", null));
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		start(null);
		// Answering yes to the same mobile-data question downloads the catalogue and opens Home.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(HomeActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
		assertTrue(new File(Database.DB_FULL).exists());
	}

	@Test
	public void withCatalogueFollowsTheDateAndReload() throws Exception {
		TestHost.catalogue();
		File downloaded = new File(TestHost.app().getFilesDir(), "date.txt");
		File date = new File(Environment.getDataDirectory(), "data/com.quasavia.nm/files/date.txt");
		// This date.txt's modification time is set to now here and moved back further down, to
		// make the catalogue fresh or stale.
		date.getParentFile().mkdirs();
		date.createNewFile();
		date.setLastModified(System.currentTimeMillis());
		// downloaded is deleted, so its reappearance later shows that a download really ran.
		downloaded.delete();
		TestHost.network(ConnectivityManager.TYPE_WIFI);

		// fresh: home after the splash, no download
		start(null);
		// Idling 500 ms lets the splash delay elapse before Home is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(HomeActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
		assertFalse(downloaded.exists());

		// "reload" downloads anyway
		start("reload");
		assertEquals(HomeActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
		assertTrue(downloaded.exists());

		// stale on mobile data: No goes on with the old catalogue
		date.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		TestHost.network(ConnectivityManager.TYPE_MOBILE);
		MainActivity main = start(null);
		assertEquals(main.getString(R.string.mob_db_upd), message());
		// Unlike the case with no catalogue, No here carries on to Home with the old catalogue.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(HomeActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());

		// stale and offline: OK goes on with it too
		TestHost.network(-1);
		main = start(null);
		assertEquals(main.getString(R.string.no_connection_db), message());
		// Offline with a stale catalogue, the neutral button also carries on to Home.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(HomeActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadGoesOnWithTheOldCatalogueOrCloses() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// From here the zip download fails, as the db_down_prob toast below shows. The finally
		// block switches the path back to pass so that later tests download normally.
		TestHost.stub("fail?path=/iapp/yougrdb4.zip");
		try {
			MainActivity main = start("reload");
			assertEquals(HomeActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
			assertEquals(main.getString(R.string.db_down_prob), ShadowToast.getTextOfLatestToast());
			assertTrue(new File(Database.DB_FULL).exists());

			// a download that ends early leaves the old catalogue as it was
			long size = new File(Database.DB_FULL).length();
			TestHost.stub("pass?path=/iapp/yougrdb4.zip");
			TestHost.stub("cut?path=/iapp/yougrdb4.zip");
			assertFalse(Database.downloadDatabase(TestHost.app()));
			assertEquals(size, new File(Database.DB_FULL).length());
			TestHost.stub("fail?path=/iapp/yougrdb4.zip");

			TestHost.removeCatalogue();
			// first is final so the lambda can capture it. Waiting is needed because, with no
			// catalogue to fall back on, the failure finishes the screen only after the download
			// attempt ends.
			final MainActivity first = start(null);
			TestHost.waitFor(() -> first.isFinishing());
			assertEquals(first.getString(R.string.db_down_prob), ShadowToast.getTextOfLatestToast());
		} finally {
			TestHost.stub("pass?path=/iapp/yougrdb4.zip");
		}
	}

	/**
	 * The extra is used as both key and value, so start("reload") puts reload=reload, and null
	 * sends no extra at all.
	 */
	private static MainActivity start(String extra) {
		Intent intent = new Intent(TestHost.app(), MainActivity.class);
		if (extra != null) {
			intent.putExtra(extra, extra);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs whatever the button posted before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unzipsFilesInFoldersThatHaveNoEntryOfTheirOwn() throws Exception {
		File dir = new File(TestHost.app().getCacheDir(), "unzip");
		File zip = new File(TestHost.app().getCacheDir(), "folders.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The zip holds images/1001.png but no entry for the images folder itself, so unzip must
		// create missing parent folders on its own.
		out.putNextEntry(new ZipEntry("images/1001.png"));
		out.write(1);
		out.putNextEntry(new ZipEntry("top.txt"));
		out.write(2);
		out.close();
		// The destination is passed with a trailing slash.
		new Decompress().unzip(zip.getPath(), dir.getPath() + "/");
		assertTrue(new File(dir, "images/1001.png").exists());
		assertTrue(new File(dir, "top.txt").exists());
	}
}
