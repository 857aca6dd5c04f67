/*
 * Robolectric tests of a category's product list. The list orders the rows from cheapest to
 * dearest and loads thumbnails. It opens FiltersActivity or a product with that category's extras.
 * It hides the filters button when there is no connection, and it closes when a category has no
 * products. start passes the extras that a leaf category passes, and list waits until rows have
 * been laid out, because they fill in asynchronously.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.var.SharedPreferencesAttr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

	@Before
	public void setUp() {
		TestHost.catalogue();
	}

	/** Starts the list as CategoryActivity starts it for a leaf. */
	private static Activity start(String nodeId, String name) {
		// The alias path and class name derive from name, so for example "Laptops" gives
		// /Computers/Laptops and shop.laptops.
		Intent in = new Intent(TestHost.app(), ProductListActivity.class);
		in.putExtra("NodeID", nodeId);
		in.putExtra("NodeName", name);
		in.putExtra("NodeAliasPath", "/Computers/" + name);
		in.putExtra("categoryClassName", "shop." + name.toLowerCase());
		return Robolectric.buildActivity(ProductListActivity.class, in).setup().get();
	}

	private static ListView list(Activity a) {
		ListView lv = a.findViewById(android.R.id.list);
		TestHost.waitFor(() -> lv.getChildCount() > 0);
		return lv;
	}

	/**
	 * getChildAt counts visible rows, so this position equals the adapter position only while the
	 * list has not scrolled.
	 */
	private static ImageView icon(Activity a, int position) {
		return list(a).getChildAt(position).findViewById(R.id.icon);
	}

	/**
	 * The laptops come out cheapest first: 399,50, then 649,90, then 899,00. Filters receives the
	 * node's id and name, and clicking row 1 (Aero 14) opens sku 1001 with NodeID 21.
	 */
	@Test
	public void listsTheAreaCheapestFirstAndOpensFiltersAndAProduct() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Activity a = start("21", "Laptops");
		ListView lv = list(a);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			rows.add(text(row, R.id.title) + "|" + text(row, R.id.matnr) + "|" + text(row, R.id.price));
		}
		assertEquals(Arrays.asList("Laptop Basic 15|600103|399,50 \u20ac", "Laptop Aero 14|600101|649,90 \u20ac",
				"Laptop Aero 15 Pro|600102|899,00 \u20ac"), rows);
		TestHost.waitFor(() -> icon(a, 0).getDrawable() != null);
		// the stub server's images are 32 pixels wide
		assertEquals(32, ((BitmapDrawable) icon(a, 0).getDrawable()).getBitmap().getWidth());

		View filters = a.findViewById(R.id.filters);
		assertEquals(View.VISIBLE, filters.getVisibility());
		filters.performClick();
		Intent f = TestHost.nextActivity();
		assertEquals(FiltersActivity.class.getName(), f.getComponent().getClassName());
		assertEquals("21", f.getStringExtra("NodeID"));
		assertEquals("Laptops", f.getStringExtra("NodeName"));

		lv.getChildAt(1).performClick();
		Intent p = TestHost.nextActivity();
		assertEquals(ProductActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("1001", p.getStringExtra("skuid"));
		assertEquals("21", p.getStringExtra("NodeID"));
	}

	/**
	 * With no connection the filters button is GONE. Node 20 has no products of its own, so its
	 * list also hides filters, shows list_no_products and finishes.
	 */
	@Test
	public void noFiltersWithoutConnectionOrForABubbleAndAnEmptyAreaCloses() {
		TestHost.network(-1);
		Activity a = start("21", "Laptops");
		list(a);
		assertEquals(View.GONE, a.findViewById(R.id.filters).getVisibility());

		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Activity empty = start("20", "Computers");
		assertEquals(View.GONE, empty.findViewById(R.id.filters).getVisibility());
		assertEquals(TestHost.app().getString(R.string.list_no_products), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}

	/**
	 * On mobile data, thumbnails load only when the IMAGE preference is ON. The list started
	 * before the preference is written shows none. The check on it comes after the second list has
	 * loaded both icons, giving the first list time to load if it were going to.
	 */
	@Test
	public void thumbnailsOnMobileDataOnlyWhenImagesAreOn() {
		TestHost.network(ConnectivityManager.TYPE_MOBILE);
		Activity off = start("22", "Tablets");
		list(off);
		SharedPreferencesAttr.writeString(TestHost.app(), "IMAGE", "ON");
		Activity on = start("22", "Tablets");
		TestHost.waitFor(() -> icon(on, 0).getDrawable() != null && icon(on, 1).getDrawable() != null);
		assertNull(icon(off, 0).getDrawable());
	}
}
