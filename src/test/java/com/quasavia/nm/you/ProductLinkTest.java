/*
 * Robolectric tests of MainActivity started with a skuid extra, the way a notification opens it. A
 * known sku is forwarded to ProductActivity together with its category's NodeID. An unknown sku
 * opens HomeActivity and posts a delete for that sku's alert. link builds MainActivity and returns
 * the intent of the next activity started.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.gcm.ServerUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductLinkTest {

	@Before
	public void setUp() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// alertPending is a static field, so it is cleared here and no held alert from an earlier
		// test remains.
		ServerUtilities.alertPending = false;
	}

	private static Intent link(String skuId) {
		Robolectric.buildActivity(MainActivity.class, new Intent(TestHost.app(), MainActivity.class).putExtra("skuid", skuId)).setup();
		return TestHost.nextActivity();
	}

	@Test
	public void knownSkuOpensItsProduct() {
		Intent next = link("1006");
		assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1006", next.getStringExtra("skuid"));
		// Only skuid was given, so NodeID 30, the category of 1006 in the test catalogue, was
		// looked up by MainActivity.
		assertEquals("30", next.getStringExtra("NodeID"));
	}

	@Test
	public void unknownSkuPostsItsAlertDeleteAndOpensHome() throws Exception {
		Intent next = link("999999");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The price_delete toast marks the end of the delete request. The request is found by
		// regId and names the sku in its matnr field rather than skuid.
		TestHost.waitFor(() -> TestHost.app().getString(R.string.price_delete).equals(ShadowToast.getTextOfLatestToast()));

		String regId = TestHost.gcm(null).getStringExtra("registration_id");
		JSONObject delete = TestHost.posted("/alerts/gcmremupa.php", "regId", regId);
		assertEquals("999999", delete.getString("matnr"));
		assertEquals("delete", delete.getString("action"));
	}
}
