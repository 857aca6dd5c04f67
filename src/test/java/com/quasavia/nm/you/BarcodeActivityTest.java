/*
 * Tests the barcode scanner without a camera. scan draws a UPC-A code into a bitmap, hands it to
 * BarcodeActivity.onFrame, and checks that the scanner finishes and starts ProductListActivity
 * with action "barcode" and the scanned digits. The tests then check the product list reached for
 * a known code, the empty panel for an unknown code, and that the camera permission is asked for
 * again after an earlier denial.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeActivityTest {

	@Before
	public void setUp() {
		// Each test needs the stub server's catalogue on disk.
		TestHost.catalogue();
		// No active network during these tests.
		TestHost.network(-1);
		shadowOf(TestHost.app()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** Shows the scanner a camera frame holding the UPC-A code and returns the list screen it starts. */
	private static ProductListActivity scan(String upc) throws Exception {
		// The encoder makes a 400 by 160 matrix of bars; each true cell becomes a black pixel,
		// each false cell a white one.
		BitMatrix code = new UPCAWriter().encode(upc, BarcodeFormat.UPC_A, 400, 160);
		Bitmap frame = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class,
				new Intent(TestHost.app(), BarcodeActivity.class)).setup().get();
		// The frame goes straight to the decoder, bypassing the camera.
		scanner.onFrame(frame);
		assertTrue(scanner.isFinishing());

		Intent list = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("barcode", list.getStringExtra("action"));
		assertEquals(upc, list.getStringExtra("barcode"));
		return Robolectric.buildActivity(ProductListActivity.class, list).setup().get();
	}

	@Test
	public void anEarlierDenialAsksForTheCameraAgain() {
		shadowOf(TestHost.app()).denyPermissions(Manifest.permission.CAMERA);
		// With a rationale due, the screen still has to request CAMERA again rather than give up.
		shadowOf(TestHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void scannedCodeListsTheProductsWithThatUpc() throws Exception {
		ListView products = scan("052010001065").getListView();

		// Exactly one catalogue product has this UPC.
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("1006", ((Product) products.getAdapter().getItem(0)).getSkuId());
	}

	@Test
	public void unknownCodeShowsTheEmptyPanelWhoseTryAgainReopensTheScanner() throws Exception {
		ProductListActivity list = scan("036000291452");

		// An unknown code hides the list and shows the empty panel instead.
		assertEquals(View.GONE, list.getListView().getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.barcode_empty_results).getVisibility());
		list.findViewById(R.id.try_again).performClick();
		assertEquals(BarcodeActivity.class.getName(),
				shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());
		// Try again reopens the scanner and closes this list.
		assertTrue(list.isFinishing());
	}
}
