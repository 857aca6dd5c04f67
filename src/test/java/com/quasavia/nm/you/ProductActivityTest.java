/*
 * Robolectric tests of the product page, which shows a product on ViewFlow pages: general details,
 * a specification table and, when there are any, related products. They also cover the flip from
 * the thumbnail to the large picture and back, the redirect for an unknown sku, and ProductCua
 * leaving its list hidden when it is destroyed before its background read finishes. setUp loads
 * the test catalogue and turns on WiFi before each test.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.animation.ViewFlow;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;
import com.quasavia.nm.var.ProductCua;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

	@Before
	public void setUp() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
	}

	/** Starts the product page as a list row starts it. */
	private static Activity start(String skuid, String nodeId) {
		Intent in = new Intent(TestHost.app(), ProductActivity.class);
		in.putExtra("skuid", skuid);
		in.putExtra("NodeID", nodeId);
		return Robolectric.buildActivity(ProductActivity.class, in).setup().get();
	}

	/**
	 * Reads the text of the TextView at column col of the TableRow at index row; the casts fail
	 * with ClassCastException if either child has another type.
	 */
	private static String cell(TableLayout t, int row, int col) {
		return ((TextView) ((TableRow) t.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	/**
	 * Runs the main looper's tasks that fall due within the next two seconds, so the flip
	 * animations and their end callbacks have run before visibility is checked.
	 */
	private static void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Product 1001 has all three pages. Its price is formatted with a decimal comma and a euro
	 * sign, its old price of 749,90 is visible, and it carries the new_product badge.
	 */
	@Test
	public void showsItsPagesAndFlipsToTheLargePictureAndBack() {
		Activity a = start("1001", "21");
		assertEquals("Laptop Aero 14", text(a.getWindow().getDecorView(), R.id.headerTitle));
		ViewFlow flow = a.findViewById(R.id.viewflow);
		assertEquals(3, flow.getChildCount());

		View general = flow.getChildAt(0);
		assertEquals("Laptop Aero 14", text(general, R.id.title));
		assertEquals("600101", text(general, R.id.matnr));
		assertEquals("Price: 649,90 \u20ac", text(general, R.id.price));
		assertEquals(a.getString(R.string.availability_1), text(general, R.id.availability));
		assertEquals("14-inch laptop, 8 GB memory, 512 GB disk.", text(general, R.id.description).trim());
		TextView oldPrice = general.findViewById(R.id.old_price);
		assertEquals(View.VISIBLE, oldPrice.getVisibility());
		assertEquals("Was: 749,90 \u20ac", oldPrice.getText().toString());
		assertEquals(R.drawable.new_product, shadowOf(((ImageView) general.findViewById(R.id.new_product)).getDrawable()).getCreatedFromResId());

		TableLayout spec = flow.getChildAt(1).findViewById(R.id.tableTech);
		assertEquals(3, spec.getChildCount());
		// Row 2 is the third specification row; the name and value cells are joined with a bar, so
		// one assertion checks both.
		assertEquals("Weight|1,3 kg", cell(spec, 2, 0) + "|" + cell(spec, 2, 1));

		ListView related = flow.getChildAt(2).findViewById(R.id.list);
		// The related list only becomes visible after its background read, so its adapter is read
		// once it is VISIBLE.
		TestHost.waitFor(() -> related.getVisibility() == View.VISIBLE);
		StringBuilder skus = new StringBuilder();
		for (int i = 0; i < related.getAdapter().getCount(); i++) {
			skus.append(((Product) related.getAdapter().getItem(i)).getSkuId()).append(' ');
		}
		assertEquals("1004 1003 1002 ", skus.toString());

		ImageView image = general.findViewById(R.id.image1);
		ImageView picture = general.findViewById(R.id.picture);
		// The click waits for the thumbnail to load; the flip then shows the large picture and
		// hides the text such as the title.
		TestHost.waitFor(() -> image.getDrawable() != null);
		image.performClick();
		animate();
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.GONE, general.findViewById(R.id.title).getVisibility());
		// the stub server's pictures are 32 pixels wide (the host makes 100 of a page that is no image)
		TestHost.waitFor(() -> picture.getDrawable() != null);
		assertEquals(32, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// Clicking the large picture flips back; the old price is checked as well, so it must be
		// visible again along with the title.
		picture.performClick();
		animate();
		assertEquals(View.GONE, picture.getVisibility());
		assertEquals(View.VISIBLE, general.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, oldPrice.getVisibility());
	}

	/**
	 * Product 1002 has no related products, so there are only two pages, no old price, no badge
	 * and two specification rows. Sku 9999 gives a no_product toast, starts HomeActivity and
	 * finishes the page.
	 */
	@Test
	public void twoPagesWithoutRelatedProductsAndAnUnknownSkuGoesHome() {
		Activity a = start("1002", "21");
		ViewFlow flow = a.findViewById(R.id.viewflow);
		assertEquals(2, flow.getChildCount());
		assertEquals(View.GONE, flow.getChildAt(0).findViewById(R.id.old_price).getVisibility());
		assertNull(((ImageView) flow.getChildAt(0).findViewById(R.id.new_product)).getDrawable());
		assertEquals(2, ((TableLayout) flow.getChildAt(1).findViewById(R.id.tableTech)).getChildCount());

		Activity unknown = start("9999", "21");
		assertEquals(a.getString(R.string.no_product), ShadowToast.getTextOfLatestToast());
		Intent home = TestHost.nextActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(unknown.isFinishing());

		// started without its extras, the page stays open and empty
		Activity bare = Robolectric.buildActivity(ProductActivity.class).setup().get();
		assertEquals(0, ((ViewFlow) bare.findViewById(R.id.viewflow)).getChildCount());
	}

	@Test
	public void relatedProductsAreReadAfreshAndNotShownOnAClosedPage() {
		ProductDatasource products = new ProductDatasource(TestHost.app());
		products.open();
		// Two reads in a row both return three items, so reading again neither adds nor loses
		// related products.
		assertEquals(3, products.getCuaItems("1001").size());
		assertEquals(3, products.getCuaItems("1001").size());
		products.close();

		// the page is closed before the related products are read
		Activity a = start("1001", "21");
		// The paused executor holds the AsyncTask that cua.init starts until runAll, so destroy is
		// certain to run before the read.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		View page = LayoutInflater.from(a).inflate(R.layout.cua_product_list, null);
		Product product = new Product();
		product.setSkuid("1001");
		ProductCua cua = new ProductCua(page, product, a);
		cua.init();
		cua.destroy();
		// runAll runs the background read, and idle then delivers its result on the main thread
		// after destroy; the list must stay GONE.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, page.findViewById(R.id.list).getVisibility());
	}
}
