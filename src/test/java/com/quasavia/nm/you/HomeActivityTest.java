/*
 * Checks navigation from Home and from the shared tab bar. The first test walks all nine menu
 * buttons across the three ViewFlow pages in one loop. It then presses the panic button. Finally
 * it shows that, without an accelerometer, the shake button only shows an error toast. The second
 * test presses each of the five tabs on three different screens and checks which activity each one
 * starts.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.animation.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void eachMenuButtonOpensItsScreen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(TestHost.app(), HomeActivity.class).putExtra("init", "true")).setup().get();
		ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		assertEquals(3, flow.getChildCount());
		// An accelerometer is registered before any click, so the shake button opens
		// ShakeItActivity instead of being refused.
		ShadowSensorManager sensors = shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);

		int[] buttons = {R.id.imageButton, R.id.imageButton1, R.id.imageButton2};
		Class<?>[] screens = {CategoryActivity.class, TopProductListActivity.class, ShakeItActivity.class,
				BarcodeActivity.class, OrderWebActivity.class, SettingsActivity.class,
				ActionsActivity.class, ProductListActivity.class, ProductListActivity.class};
		// Only the last two buttons, both opening ProductListActivity, carry an action extra;
		// every other button must start its screen with none.
		String[] actions = {null, null, null, null, null, null, null, "favourites", "price"};
		for (int i = 0; i < screens.length; i++) {
			// Index i maps to page i / 3 and button i % 3. For example, i = 5 is page 1, button
			// imageButton2, and is expected to open SettingsActivity. The screens and actions
			// arrays must therefore stay in page-by-page order.
			flow.getChildAt(i / 3).findViewById(buttons[i % 3]).performClick();
			Intent started = TestHost.nextActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(actions[i], started.getStringExtra("action"));
		}

		home.findViewById(R.id.panic_button).performClick();
		assertEquals(PanicActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());

		// Removing the sensor again turns the same shake button into its error path: a toast and
		// no started activity.
		sensors.removeSensor(accelerometer);
		flow.getChildAt(0).findViewById(R.id.imageButton2).performClick();
		assertEquals(home.getString(R.string.combat_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
	}

	@Test
	public void theTabsOpenTheirScreens() {
		TestHost.catalogue();
		// The package is installed before the screens are set up, so each screen is built with it
		// present.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(TestHost.app().getPackageManager()).installPackage(gms);

		// Three different screens are built, each hosting the same tab bar.
		Activity[] screens = {Robolectric.buildActivity(ActionsActivity.class).setup().get(),
				Robolectric.buildActivity(CategoryActivity.class).setup().get(),
				Robolectric.buildActivity(SettingsActivity2.class).setup().get()};
		int[] tabs = {R.id.home, R.id.search, R.id.basket, R.id.map, R.id.info};
		Class<?>[] opened = {HomeActivity.class, SearchActivity.class, BasketActivity.class, ShopsMapActivity.class,
				InfoActivity.class};
		for (Activity screen : screens) {
			for (int i = 0; i < tabs.length; i++) {
				View tab = screen.findViewById(tabs[i]);
				tab.performClick();
				// The screen's simple name is the assertion message, so a failure names the screen
				// whose tab went wrong.
				assertEquals(screen.getClass().getSimpleName(), opened[i].getName(),
						TestHost.nextActivity().getComponent().getClassName());
			}
		}
	}
}
