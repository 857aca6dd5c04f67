/*
 * Tests the shaker screen by sending accelerometer readings through Robolectric's SensorManager
 * shadow. They check when a run of readings counts as a shake, what the screen shows after one,
 * and where Home's shaker button leads. Readings are given in g and scaled by GRAVITY_EARTH, and
 * shake() sends three strong readings back to back. A test that wants the sensor present adds the
 * accelerometer to the shadow manager before building any activity; the last test leaves it out to
 * reach the toast.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShakeItActivityTest {

	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		TestHost.catalogue();
		sensors = (SensorManager) TestHost.app().getSystemService(Context.SENSOR_SERVICE);
		// newInstance only creates the sensor object. The manager knows of it only after a test
		// calls addSensor, so without that call the device has no accelerometer.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	}

	/** One accelerometer reading of x, y, z in g. */
	private void reading(float x, float y, float z) {
		// Readings are in g. For example, reading(3, 0, 1) sends about (29.4, 0, 9.8) m/s², since
		// GRAVITY_EARTH is about 9.81.
		float g = SensorManager.GRAVITY_EARTH;
		// The event goes at once to whatever listeners are registered at the time of the call, so
		// a paused screen that has dropped its listener gets nothing.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x * g, y * g, z * g }).build());
	}

	private void shake() {
		// The x axis swings +3, -3, +3 g, far above the gentle readings. The second test shows
		// these three readings must fall within one second to count.
		reading(3, 0, 1);
		reading(-3, 0, 1);
		reading(3, 0, 1);
	}

	private static Intent homeShakerButton() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.imageButton2).performClick();
		// Returns null when the click started nothing, which the no-accelerometer test asserts.
		return shadowOf(TestHost.app()).getNextStartedActivity();
	}

	private static String text(ShakeItActivity shaker, int id) {
		return ((TextView) shaker.findViewById(id)).getText().toString();
	}

	@Test
	public void shakeShowsARandomShakerProductWhoseDetailsOpen() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		shadowOf(sensors).addSensor(accelerometer);
		Intent start = homeShakerButton();
		assertEquals(ShakeItActivity.class.getName(), start.getComponent().getClassName());
		ShakeItActivity shaker = Robolectric.buildActivity(ShakeItActivity.class, start).setup().get();

		// gentle readings: the device lying still or moved slowly
		for (int i = 0; i < 5; i++) {
			// The strongest of these, (0.5, 1, 1), has a magnitude of 1.5 g. Ten such readings
			// leave the splash up and the title empty.
			reading(0, 0, 1);
			reading(0.5f, 1, 1);
		}
		assertEquals(View.VISIBLE, shaker.findViewById(R.id.shaker_splash).getVisibility());
		assertEquals("", text(shaker, R.id.title));

		shake();
		assertEquals(View.GONE, shaker.findViewById(R.id.shaker_splash).getVisibility());
		assertEquals(View.VISIBLE, shaker.findViewById(R.id.scroller).getVisibility());
		String shown = text(shaker, R.id.title) + " | " + text(shaker, R.id.shop_price);
		final ImageView picture = (ImageView) shaker.findViewById(R.id.product_image);
		// The picture arrives after the text, so the test waits until the image view has a
		// drawable.
		TestHost.waitFor(() -> picture.getDrawable() != null);

		shaker.findViewById(R.id.details_button).performClick();
		Intent product = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		String sku = product.getStringExtra("skuid");
		// Which product shows is random, so the expected line is picked by the sku the details
		// button passes. Each branch pairs title, price and NodeID; for example, sku 1005 must
		// give "Tablet Nova 8 | Price now: 179,00 € 22".
		String expected = sku.equals("1002") ? "Laptop Aero 15 Pro | Price now: 899,00 € 21"
				: sku.equals("1005") ? "Tablet Nova 8 | Price now: 179,00 € 22"
				: "Phone Zeta Lite | Price now: 199,90 € 30";
		assertEquals(expected, shown + " " + product.getStringExtra("NodeID"));
	}

	@Test
	public void onlyThreeStrongReadingsWithinOneSecondOfAResumedScreenMakeAShake() {
		TestHost.network(-1);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<ShakeItActivity> controller = Robolectric.buildActivity(ShakeItActivity.class).setup();
		ShakeItActivity shaker = controller.get();

		// three strong readings spread over more than a second
		reading(3, 0, 1);
		reading(-3, 0, 1);
		// This advances the main looper's clock by 1.5 s, so the third strong reading falls
		// outside the one-second window and the title stays empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		reading(3, 0, 1);
		assertEquals("", text(shaker, R.id.title));

		// paused: detection stops
		controller.pause();
		// After pause, a full shake leaves the splash showing.
		shake();
		assertEquals(View.VISIBLE, shaker.findViewById(R.id.shaker_splash).getVisibility());

		// resumed again: a shake shows a product
		controller.resume();
		// After resume, the same shake fills the title, so detection comes back with the screen.
		shake();
		assertTrue(text(shaker, R.id.title).length() > 0);
	}

	@Test
	public void homeShakerButtonWithoutAccelerometerShowsTheToast() {
		TestHost.network(-1);
		// No accelerometer was added, so the button starts no activity and shows the combat_error
		// toast instead.
		assertNull(homeShakerButton());
		assertEquals(TestHost.app().getString(R.string.combat_error), ShadowToast.getTextOfLatestToast());
	}
}
