/*
 * Checks that CrazyUActivity's product carousel survives a pause and resume. After setup, the test
 * reads the header and the title and price of both carousel pages. It waits for the second page's
 * icon, then pauses and resumes the activity. It then clicks the same page and checks that
 * ProductActivity is started with that product's skuid and NodeID extras.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.animation.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrazyUActivityTest {

	@Test
	public void showsItsProductAreaInTheCarouselAgainAfterAPause() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		ActivityController<CrazyUActivity> c = Robolectric.buildActivity(CrazyUActivity.class,
				new Intent(TestHost.app(), CrazyUActivity.class)).setup();
		Activity a = c.get();
		assertEquals(a.getString(R.string.crazy_u), text(a.getWindow().getDecorView(), R.id.headerTitle));
		ViewFlow flow = a.findViewById(R.id.viewflow);
		assertEquals(2, flow.getChildCount());
		assertEquals("Crazy U Speaker Mini|19,90 \u20ac", text(flow.getChildAt(0), R.id.title) + "|" + text(flow.getChildAt(0), R.id.price));
		assertEquals("Crazy U Headphones Beat|29,90 \u20ac", text(flow.getChildAt(1), R.id.title) + "|" + text(flow.getChildAt(1), R.id.price));
		// Waiting for the second page's image means the pause comes after the carousel has
		// finished filling in its icons.
		TestHost.waitFor(() -> ((ImageView) flow.getChildAt(1).findViewById(R.id.icon)).getDrawable() != null);

		// A pause followed by a resume must neither add nor drop pages, so the count is checked
		// again right after.
		c.pause().resume();
		assertEquals(2, flow.getChildCount());
		// Clicking a page after the resume must still lead to its product, so the click runs
		// against the same flow view kept from before the pause.
		flow.getChildAt(1).performClick();
		Intent p = TestHost.nextActivity();
		assertEquals(ProductActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("1008", p.getStringExtra("skuid"));
		assertEquals("444FF47F1722F64196506F538776B680", p.getStringExtra("NodeID"));
	}
}
