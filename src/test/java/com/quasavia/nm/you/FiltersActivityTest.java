/*
 * Follows the filter flow. The filters button on a category list opens FiltersActivity, whose URL
 * is built from the class name and alias path extras. A choice reported through the page's
 * JavaScript bridge then opens a ProductListActivity in filters mode for the reported skus. A
 * second test reaches the filter page through the first category row and checks the URL form used
 * there.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.js;
import static com.quasavia.nm.TestHost.web;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

	@Test
	public void filtersButtonLoadsTheFilterPageWhoseChoiceListsItsSkus() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Intent in = new Intent(TestHost.app(), ProductListActivity.class).putExtra("NodeID", "21").putExtra("NodeName", "Laptops")
				.putExtra("NodeAliasPath", "/Computers/Laptops").putExtra("categoryClassName", "shop.laptops");
		// The list is built only so its filters button can be clicked; the intent that click
		// records is what FiltersActivity is built from.
		Robolectric.buildActivity(ProductListActivity.class, in).setup().get().findViewById(R.id.filters).performClick();
		Activity filters = Robolectric.buildActivity(FiltersActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals("https://www.shop.example/mobile/filters?classname=shop.laptops&path=/Computers/Laptops", web(filters).getLastLoadedUrl());

		// The skus arrive as one comma-separated string.
		js(filters).receiveValueFromProductsJs("1001,1003", "https://www.shop.example/mobile/filters?x=1", true);
		Intent next = TestHost.nextActivity();
		assertEquals("filters", next.getStringExtra("action"));
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, next).setup().get();
		ListView lv = list.getListView();
		// Exactly the two reported skus are listed. The list shows 1003 first and 1001 second, so
		// the row order is not the order of the sku string.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("1003", ((Product) lv.getAdapter().getItem(0)).getSkuId());
		assertEquals("1001", ((Product) lv.getAdapter().getItem(1)).getSkuId());
		// The filters button is hidden on the filtered results, so the filter page is not offered
		// again from its own list.
		assertEquals(View.GONE, list.findViewById(R.id.filters).getVisibility());

		// back on the same page, a second choice opens its list too
		js(filters).receiveValueFromProductsJs("1001", "https://www.shop.example/mobile/filters?x=2", false);
		// Even with the last argument false, the second choice still starts a list for just the
		// sku it reported.
		assertEquals("1001", TestHost.nextActivity().getStringExtra("skuids"));
	}

	@Test
	public void redirectCategoryLoadsTheFilterPageInItsRedirectForm() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		ListView lv = Robolectric.buildActivity(CategoryActivity.class).setup().get().getListView();
		// The row view is built through the adapter so that performItemClick receives a real view
		// for position 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0); // Offers
		// The product list is only set up and not kept. Setting it up starts FiltersActivity by
		// itself, and that recorded intent is what the next line builds from.
		Robolectric.buildActivity(ProductListActivity.class, TestHost.nextActivity()).setup();
		Activity filters = Robolectric.buildActivity(FiltersActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals("https://www.shop.example/mobile/filters?path=/Computers/Laptops&discount=true", web(filters).getLastLoadedUrl());
	}
}
