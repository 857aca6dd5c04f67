/*
 * Tests the two ViewFlow carousels on the top-products screen and the page indicator of the first
 * one. setUp starts the activity from a plain intent for it and waits until the first flow has a
 * width, which both the swipe positions and the indicator drawing need. titles() sorts item titles
 * so asserts ignore carousel order. swipe() feeds a fake finger as MotionEvents, and circles()
 * records the indicator's drawCircle calls on a recording Canvas.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.animation.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopProductListActivityTest {

	private Activity a;

	@Before
	public void setUp() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// as the home screen starts it
		a = Robolectric.buildActivity(TopProductListActivity.class, new Intent(TestHost.app(), TopProductListActivity.class)).setup().get();
		TestHost.waitFor(() -> ((View) a.findViewById(R.id.viewflow)).getWidth() > 0);
	}

	private static List<String> titles(ViewFlow flow) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			names.add(((TextView) flow.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		// Sorting makes the comparison independent of the order the flow lays out its children.
		Collections.sort(names);
		return names;
	}

	@Test
	public void fillsTopAndNewCarouselsAndAnItemOpensItsProduct() {
		ViewFlow top = a.findViewById(R.id.viewflow);
		ViewFlow fresh = a.findViewById(R.id.viewflow2);
		// The top flow holds three products; the new flow holds those three plus one more.
		assertEquals(Arrays.asList("Laptop Aero 14", "Phone Zeta X", "Tablet Nova 10"), titles(top));
		assertEquals(Arrays.asList("Crazy U Headphones Beat", "Laptop Aero 14", "Phone Zeta X", "Tablet Nova 10"), titles(fresh));

		for (int i = 0; i < fresh.getChildCount(); i++) {
			// Clicks the child titled Phone Zeta X, which must open ProductActivity with skuid
			// 1006 and NodeID 30.
			if (((TextView) fresh.getChildAt(i).findViewById(R.id.title)).getText().toString().equals("Phone Zeta X")) {
				fresh.getChildAt(i).performClick();
			}
		}
		Intent p = TestHost.nextActivity();
		assertEquals(ProductActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("1006", p.getStringExtra("skuid"));
		assertEquals("30", p.getStringExtra("NodeID"));
	}

	/** Drags a finger over the flow from one x to another (fractions of its width) and lets the snap finish. */
	private static void swipe(ViewFlow flow, float from, float to) {
		long t = SystemClock.uptimeMillis();
		int w = flow.getWidth();
		float y = flow.getHeight() / 2f;
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * w, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four evenly spaced moves, 40 ms apart. For a width of 480, swipe(0.9, 0.3) goes down
			// at 432, moves through 360, 288, 216 and 144, and goes up at 144 after 200 ms.
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, from * w + (to - from) * w * i / 4, y, 0));
		}
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to * w, y, 0));
		// One second of looper time lets the flow's snap to a page finish before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The x of each circle the indicator draws; the filled one (the current page) comes last. */
	private static List<Float> circles(View indicator) {
		final List<Float> xs = new ArrayList<Float>();
		// The anonymous Canvas records only the x of each circle and draws nothing. The bitmap
		// exists only to give the canvas a size.
		indicator.draw(new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				xs.add(cx);
			}
		});
		return xs;
	}

	@Test
	public void aSwipeMovesOnePageAndTheIndicatorFollows() {
		ViewFlow top = a.findViewById(R.id.viewflow);
		View indicator = a.findViewById(R.id.viewflowindic);
		List<Float> xs = circles(indicator);
		// Four circles means three page circles plus the filled current one. Equal x for the first
		// and last means page 0 is current.
		assertEquals(4, xs.size());
		assertEquals(xs.get(0), xs.get(3));

		// Clearing the flag first proves that the swipe itself redraws the indicator.
		shadowOf(indicator).clearWasInvalidated();
		swipe(top, 0.9f, 0.3f);
		assertTrue(shadowOf(indicator).wasInvalidated());
		assertEquals(1, top.getSelectedItemPosition());
		// On page 1 the flow is scrolled by exactly one width.
		assertEquals(top.getWidth(), top.getScrollX());
		xs = circles(indicator);
		assertEquals(xs.get(1), xs.get(3));

		swipe(top, 0.9f, 0.3f);
		swipe(top, 0.9f, 0.3f);
		// Two more left swipes stop at page 2, the last of three, so the second one goes no
		// further.
		assertEquals(2, top.getSelectedItemPosition());
		assertEquals(circles(indicator).get(2), circles(indicator).get(3));

		// A rightward drag from 0.2 to 0.5 of the width goes back one page.
		swipe(top, 0.2f, 0.5f);
		assertEquals(1, top.getSelectedItemPosition());
		assertEquals(top.getWidth(), top.getScrollX());
		assertEquals(circles(indicator).get(1), circles(indicator).get(3));
	}
}
