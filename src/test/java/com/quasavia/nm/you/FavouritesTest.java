/*
 * Exercises saving and deleting favourites from three places: the star on ProductActivity, the
 * context menu of a category list, and the favourites list opened from Home. Each save path is
 * tried twice on the same sku, so a second save must show the error toast instead of the success
 * one. homeList and categoryList build the list screens the deletes run against. saved opens its
 * own FavouritesDatasource to read what is stored, apart from any screen.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.animation.ViewFlow;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.FavouritesDatasource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Runs before every test, so each one starts with the catalogue set up and a Wi-Fi network
	 * reported.
	 */
	@Before
	public void setUp() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
	}

	/** Home's "favourites" button (page 2, middle): the list it opens. */
	static ProductListActivity homeList(int button) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(TestHost.app(), HomeActivity.class).putExtra("init", "true")).setup().get();
		// Child index 2 is the third ViewFlow page; the button id is looked up inside that page
		// because Home repeats the same button ids on every page.
		ViewGroup page = (ViewGroup) ((ViewFlow) home.findViewById(R.id.viewflow)).getChildAt(2);
		page.findViewById(button).performClick();
		// The click only records an intent; the list screen is built from that recorded intent, so
		// it gets exactly the extras Home put on it.
		return Robolectric.buildActivity(ProductListActivity.class, TestHost.nextActivity()).setup().get();
	}

	/**
	 * Opens the product list for one category node directly, without going through Home.
	 */
	static ProductListActivity categoryList(String nodeId) {
		return Robolectric.buildActivity(ProductListActivity.class,
				new Intent(TestHost.app(), ProductListActivity.class).putExtra("NodeID", nodeId)).setup().get();
	}

	/**
	 * A fresh datasource is opened and closed around a single lookup, so the result reflects what
	 * was written to storage rather than what a list shows.
	 */
	private static boolean saved(String skuId) {
		FavouritesDatasource favourites = new FavouritesDatasource(TestHost.app());
		favourites.open();
		boolean found = favourites.getFavouriteByID(skuId);
		favourites.close();
		return found;
	}

	@Test
	public void productStarSavesOnceAndHomeListDeletesIt() {
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class, new Intent(TestHost.app(), ProductActivity.class)
				.putExtra("skuid", "1001").putExtra("NodeID", "21")).setup().get();
		product.findViewById(R.id.favorite).performClick();
		assertEquals(product.getString(R.string.favourite_save), ShadowToast.getTextOfLatestToast());
		// A second tap on the star for the same sku must not store a duplicate; the error toast
		// shows instead.
		product.findViewById(R.id.favorite).performClick();
		assertEquals(product.getString(R.string.favourite_save_error), ShadowToast.getTextOfLatestToast());

		ProductListActivity list = homeList(R.id.imageButton1);
		assertEquals(list.getString(R.string.favourites), TestHost.text(list.getWindow().getDecorView(), R.id.headerTitle));
		ListView lv = list.getListView();
		// Only one row is listed, which confirms that the duplicate save above added nothing.
		assertEquals(1, lv.getCount());
		assertEquals("1001", ((Product) lv.getItemAtPosition(0)).getSkuId());
		// Deleting through the row's context menu empties the visible list and also removes the
		// sku from storage, which saved checks below.
		TestHost.contextMenu(lv, 0, R.string.delete_from_fav);
		assertEquals(list.getString(R.string.favourite_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getCount());
		assertFalse(saved("1001"));
	}

	@Test
	public void listMenuSavesOnceAndBothDeleteAllsClear() {
		ProductListActivity laptops = categoryList("21");
		ListView lv = laptops.getListView();
		// The sku of row 0 is read from the adapter, so the test does not depend on which product
		// the category lists first.
		String first = ((Product) lv.getItemAtPosition(0)).getSkuId();
		TestHost.contextMenu(lv, 0, R.string.add_to_favourites);
		assertEquals(laptops.getString(R.string.favourite_save), ShadowToast.getTextOfLatestToast());
		TestHost.contextMenu(lv, 0, R.string.add_to_favourites);
		assertEquals(laptops.getString(R.string.favourite_save_error), ShadowToast.getTextOfLatestToast());
		// Saving row 1 as well gives the favourites list two entries for the delete-all below.
		TestHost.contextMenu(lv, 1, R.string.add_to_favourites);
		assertTrue(saved(first));

		ProductListActivity list = homeList(R.id.imageButton1);
		assertEquals(2, list.getListView().getCount());
		// delete_all_fav is chosen on row 0 alone, yet the list drops to zero, so it clears every
		// favourite and not just the pressed row.
		TestHost.contextMenu(list.getListView(), 0, R.string.delete_all_fav);
		assertEquals(0, list.getListView().getCount());
		assertFalse(saved(first));

		// The earlier category list is reused to save row 2, so the second clearing path, the
		// ActionsActivity button, has something to delete.
		TestHost.contextMenu(lv, 2, R.string.add_to_favourites);
		ActionsActivity actions = Robolectric.buildActivity(ActionsActivity.class).setup().get();
		actions.findViewById(R.id.delete_fav).performClick();
		assertEquals(actions.getString(R.string.delete_fav_success), ShadowToast.getTextOfLatestToast());
		assertFalse(saved(((Product) lv.getItemAtPosition(2)).getSkuId()));
	}
}
