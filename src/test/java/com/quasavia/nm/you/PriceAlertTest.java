/*
 * Robolectric tests of price alerts: adding them from the product page bell, from a category
 * list's context menu and from UIHelper's menu, and deleting one or all of them from the home
 * alert list and the actions screen. A first add made before any GCM registration is held back:
 * ServerUtilities.alertPending turns true and nothing is stored. Once TestHost.gcm delivers a
 * registration, the token and the alert are posted and the row is stored. keep and kept read and
 * write the local price table directly. Every server assertion looks up its request by the regId
 * that registration returns.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.PriceAlert;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.var.ProductListAdapter;
import com.quasavia.nm.var.UIHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {

	@Before
	public void setUp() {
		TestHost.catalogue();
		// These are static fields, so they keep their values from one test to the next unless
		// cleared here; the tests below wait on alertPending as the sign that an alert is held
		// until registration.
		ServerUtilities.alertPending = ServerUtilities.fromProductActivity = false;
		ProductActivity.isSet = false;
		ProductListActivity.isSet = ProductListActivity.isDeleted = ProductListActivity.isDeletedAll = false;
	}

	/**
	 * Writes a price alert row for skuId straight into the local table without any server call, so
	 * tests (PushTest too) can seed data; the datasource is opened and closed on every call.
	 */
	static void keep(String skuId) {
		PriceDatasource prices = new PriceDatasource(TestHost.app());
		prices.open();
		PriceAlert alert = new PriceAlert();
		alert.setSkuId(skuId);
		prices.setPriceAlertProduct(alert);
		prices.close();
	}

	/**
	 * Returns whether the local price table holds skuId; tests pass it to TestHost.waitFor to poll
	 * until a background add or delete has reached the table.
	 */
	static boolean kept(String skuId) {
		PriceDatasource prices = new PriceDatasource(TestHost.app());
		prices.open();
		boolean found = prices.getPricesAlertProductByID(skuId);
		prices.close();
		return found;
	}

	/**
	 * Builds ProductActivity with the skuid and NodeID extras that a list row passes, and runs it
	 * through setup so its views exist before the caller clicks them.
	 */
	private static ProductActivity product(String skuId, String nodeId) {
		return Robolectric.buildActivity(ProductActivity.class, new Intent(TestHost.app(), ProductActivity.class)
				.putExtra("skuid", skuId).putExtra("NodeID", nodeId)).setup().get();
	}

	/**
	 * Resolves a string resource, so a toast can be compared by its text with
	 * ShadowToast.getTextOfLatestToast.
	 */
	private static String toast(int id) {
		return TestHost.app().getString(id);
	}

	/**
	 * The first click comes with no registration, so the alert is only held and the table stays
	 * empty. After TestHost.gcm, the token and the held alert (skuid 1006, action add) are posted,
	 * the row is stored and the flag is cleared. A second click, with the registration already in
	 * place, posts at once and shows the price_add toast.
	 */
	@Test
	public void bellParksTheAlertUntilGcmRegistersThenPostsDirectly() throws Exception {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		product("1006", "30").findViewById(R.id.price_alert).performClick();
		TestHost.waitFor(() -> ServerUtilities.alertPending);
		assertFalse(kept("1006"));

		// The registration_id extra of the simulated registration is the regId that every later
		// request must carry.
		String regId = TestHost.gcm(null).getStringExtra("registration_id");
		assertNotNull(TestHost.posted("/gcmaddtoken.php", "regId", regId));
		JSONObject alert = TestHost.posted("/alerts/gcmupa.php", "regId", regId);
		assertEquals("1006", alert.getString("skuid"));
		assertEquals("add", alert.getString("action"));
		assertTrue(kept("1006"));
		assertFalse(ServerUtilities.alertPending);

		product("1007", "30").findViewById(R.id.price_alert).performClick();
		TestHost.waitFor(() -> toast(R.string.price_add).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1007", TestHost.posted("/alerts/gcmupa.php", "regId", regId).getString("skuid"));
		assertTrue(kept("1007"));
	}

	/**
	 * On the laptops list (node 21), row 0 is 1003, row 1 is 1001 and row 2 is 1002, as the kept
	 * checks show. The first add is held until registration; the second is posted directly. The
	 * home alert list then deletes one and then all, and the actions screen clears an alert added
	 * afterwards.
	 */
	@Test
	public void listMenuAddsAndHomeListAndActionsDelete() throws Exception {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		ListView laptops = FavouritesTest.categoryList("21").getListView();
		TestHost.contextMenu(laptops, 0, R.string.add_to_price_list);
		TestHost.waitFor(() -> ServerUtilities.alertPending);
		String regId = TestHost.gcm(null).getStringExtra("registration_id");
		TestHost.contextMenu(laptops, 1, R.string.add_to_price_list);
		TestHost.waitFor(() -> kept("1001") && !ProductListActivity.isSet);
		assertEquals("1001", TestHost.posted("/gcmupa.php", "regId", regId).getString("skuid"));
		assertTrue(kept("1003"));

		// The imageButton2 entry of the home screen opens the price alert list; its header must
		// read price_alert, and it holds the two alerts stored above.
		ProductListActivity alerts = FavouritesTest.homeList(R.id.imageButton2);
		assertEquals(alerts.getString(R.string.price_alert), TestHost.text(alerts.getWindow().getDecorView(), R.id.headerTitle));
		ListView list = alerts.getListView();
		assertEquals(2, list.getCount());
		// The sku of the first row is read from the list instead of being fixed, so the check does
		// not depend on the order of that list.
		String sku = ((Product) list.getItemAtPosition(0)).getSkuId();
		TestHost.contextMenu(list, 0, R.string.delete_from_price);
		TestHost.waitFor(() -> toast(R.string.price_delete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sku, TestHost.posted("/gcmremupa.php", "regId", regId).getString("skuid"));
		assertFalse(kept(sku));
		TestHost.contextMenu(list, 0, R.string.delete_all_from_price);
		TestHost.waitFor(() -> toast(R.string.all_price_delete).equals(ShadowToast.getTextOfLatestToast()));
		// Delete-all is picked on row 0 but sends action deleteAll, and both stored alerts leave
		// the table.
		assertEquals("deleteAll", TestHost.posted("/gcmremupa.php", "regId", regId).getString("action"));
		assertFalse(kept("1001") || kept("1003"));

		// A new alert for 1002 is stored so that the actions screen's delete_price button has
		// something to clear.
		TestHost.contextMenu(laptops, 2, R.string.add_to_price_list);
		TestHost.waitFor(() -> kept("1002"));
		// The latest toast is still all_price_delete from the step above, so without this reset
		// the next wait would pass at once.
		ShadowToast.reset();
		Robolectric.buildActivity(ActionsActivity.class).setup().get().findViewById(R.id.delete_price).performClick();
		TestHost.waitFor(() -> toast(R.string.all_price_delete).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(TestHost.posted("/shopps/gcmremupa.php", "regId", regId));
		assertFalse(kept("1002"));
	}

	/** Picks the item of UIHelper's product context menu for the row at position. */
	private static boolean helperMenu(ProductListActivity a, int item, final int position, ArrayList<Product> rows, ProductListAdapter adapter) {
		// The anonymous item overrides getMenuInfo so that UIHelper reads the row position from an
		// AdapterContextMenuInfo, as a long-press would supply; the view is null and the id equals
		// the position.
		return UIHelper.onContextItemSelected(a, new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		}, rows, adapter);
	}

	/**
	 * The category rows are copied into a separate list that backs a new adapter, so UIHelper's
	 * deletes act on that adapter. Adding row 0 is held until registration and adding row 1 is
	 * posted. Deleting one and then all empties the table and the adapter. Add to basket with a
	 * blank Product returns true and starts WebviewDialogActivity.
	 */
	@Test
	public void helperMenuSendsThePriceAlertsAndStartsTheBasket() throws Exception {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		ProductListActivity laptops = FavouritesTest.categoryList("21");
		ArrayList<Product> rows = new ArrayList<Product>();
		for (int i = 0; i < laptops.getListView().getCount(); i++) {
			rows.add((Product) laptops.getListView().getItemAtPosition(i));
		}
		ProductListAdapter adapter = new ProductListAdapter(laptops, R.layout.product_list, R.layout.product_list, rows);
		final String first = rows.get(0).getSkuId(), second = rows.get(1).getSkuId();
		helperMenu(laptops, R.id.add_to_price_list, 0, rows, adapter);
		TestHost.waitFor(() -> ServerUtilities.alertPending);
		String regId = TestHost.gcm(null).getStringExtra("registration_id");
		TestHost.waitFor(() -> kept(first));
		helperMenu(laptops, R.id.add_to_price_list, 1, rows, adapter);
		TestHost.waitFor(() -> kept(second));
		assertEquals(second, TestHost.posted("/push/gcmupa.php", "regId", regId).getString("skuid"));

		helperMenu(laptops, R.id.delete_from_price, 0, rows, adapter);
		TestHost.waitFor(() -> !kept(first));
		helperMenu(laptops, R.id.delete_all_from_price, 0, rows, adapter);
		TestHost.waitFor(() -> !kept(second));
		assertEquals(0, adapter.getCount());

		// A fresh one-item list is passed because the adapter's list is empty by now and position
		// 0 must still exist.
		assertTrue(helperMenu(laptops, R.id.add_to_basket, 0, new ArrayList<Product>(Arrays.asList(new Product())), adapter));
		assertEquals(WebviewDialogActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
	}

	/**
	 * TestHost.network(-1) leaves the app with no connection. Each of the five actions must show
	 * basket_no_connection, and the seeded alert for 1005 must still be in the table at the end.
	 */
	@Test
	public void withoutConnectionEachActionSaysSoAndKeepsTheTable() {
		TestHost.network(-1);
		keep("1005");
		String noConnection = toast(R.string.basket_no_connection);

		product("1006", "30").findViewById(R.id.price_alert).performClick();
		assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
		// The toast is reset before each later action, so each assertion sees only the toast of
		// its own action.
		ShadowToast.reset();
		TestHost.contextMenu(FavouritesTest.categoryList("21").getListView(), 0, R.string.add_to_price_list);
		assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
		// The home alert list holds the seeded 1005, so its row 0 exists for the two delete menus.
		ListView list = FavouritesTest.homeList(R.id.imageButton2).getListView();
		ShadowToast.reset();
		TestHost.contextMenu(list, 0, R.string.delete_from_price);
		assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		TestHost.contextMenu(list, 0, R.string.delete_all_from_price);
		assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		Robolectric.buildActivity(ActionsActivity.class).setup().get().findViewById(R.id.delete_price).performClick();
		assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
		assertTrue(kept("1005"));
	}
}
