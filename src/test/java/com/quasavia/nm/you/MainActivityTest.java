package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void downloadsTheCatalogueOnWifiAndOpensHome() {
		TestHost.removeCatalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);

		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = TestHost.nextActivity();

		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(Database.DB_FULL).exists());
		assertTrue(new File(TestHost.app().getFilesDir(), "date.txt").exists());
	}
}
