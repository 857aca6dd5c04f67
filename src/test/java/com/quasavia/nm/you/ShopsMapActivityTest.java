/*
 * Tests the shops map opened from Home's map tab. Markers, camera and marker taps are read
 * straight from the GoogleMap, and fixes come from Robolectric's LocationManager shadow. Play
 * services count as present only after installPlayServices puts the com.google.android.gms package
 * on the shadow package manager; before that, the map tab shows the no_gsf toast. setUp grants
 * fine location so the screen can use a fix, and one test denies it to see the request. Cameras
 * are compared as text built by target().
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopsMapActivityTest {

	private LocationManager locations;

	@Before
	public void setUp() {
		TestHost.catalogue();
		TestHost.network(-1);
		// Each test starts with the permission granted; only the last test takes it away.
		shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locations = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
	}

	private static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(TestHost.app().getPackageManager()).installPackage(gms);
	}

	private static Location at(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	private static GoogleMap map(ShopsMapActivity shops) {
		// Reads the map from the fragment with id mapview in the activity's fragment manager.
		return ((SupportMapFragment) shops.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals(title)) {
				return m;
			}
		}
		// A missing marker fails the test with its title instead of a null pointer later.
		throw new AssertionError("no marker " + title);
	}

	private static String target(GoogleMap map) {
		CameraPosition camera = map.getCameraPosition();
		// For example, a target of 40.64, 22.95 at zoom 15 gives "40.64,22.95 zoom 15.0"; the zoom
		// prints as a float.
		return camera.target.latitude + "," + camera.target.longitude + " zoom " + camera.zoom;
	}

	/** Starts the map from home's map tab, as the user does, with the device near Thessaloniki. */
	private ShopsMapActivity openFromHome() {
		// getBestProvider with true picks an enabled provider. The fix is planted there before
		// Home is built, so the map opens centred on it.
		shadowOf(locations).setLastKnownLocation(locations.getBestProvider(new Criteria(), true), at(40.64, 22.95));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.map).performClick();
		Intent start = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(ShopsMapActivity.class.getName(), start.getComponent().getClassName());
		final ShopsMapActivity shops = Robolectric.buildActivity(ShopsMapActivity.class, start).setup().get();
		// All three shop markers must be on the map before any assert runs.
		TestHost.waitFor(() -> map(shops).getMarkers().size() == 3);
		return shops;
	}

	@Test
	public void mapShowsTheShopsAroundTheDeviceAndTheirDetails() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.map).performClick();
		// Before play services are installed, the tab starts nothing and shows the no_gsf toast.
		assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
		assertEquals(TestHost.app().getString(R.string.no_gsf), ShadowToast.getTextOfLatestToast());

		installPlayServices();
		ShopsMapActivity shops = openFromHome();
		GoogleMap map = map(shops);
		// Shop Athens Centre gets you_marker; the other two get acs_marker.
		assertEquals(R.drawable.you_marker, marker(map, "Shop Athens Centre").getIcon().getResourceId());
		assertEquals(R.drawable.acs_marker, marker(map, "Shop Thessaloniki Port").getIcon().getResourceId());
		assertEquals(R.drawable.acs_marker, marker(map, "Shop Patras").getIcon().getResourceId());
		// The camera starts on the device fix at zoom 15.
		assertEquals("40.64,22.95 zoom 15.0", target(map));

		shops.findViewById(R.id.closest).performClick();
		// The closest button moves to 40.633, 22.941 and keeps zoom 15.
		assertEquals("40.633,22.941 zoom 15.0", target(map));

		map.clickMarker(marker(map, "Shop Athens Centre"));
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posted, so the started intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent directions = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The positive button opens a geo: URI whose query holds the shop's coordinates, here
		// 37.98, 23.733.
		assertEquals("geo:0,0?q=37.98,23.733", directions.getDataString());

		map.clickMarker(marker(map, "Shop Patras"));
		details = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog; no activity is started.
		details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(details.isShowing());
		assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
	}

	@Test
	public void laterFixesLeaveTheCameraButTheClosestShopFollowsThem() {
		installPlayServices();
		ShopsMapActivity shops = openFromHome();
		GoogleMap map = map(shops);

		// A later fix near Patras does not move the camera; only the closest button uses it,
		// giving 38.246, 21.735.
		shadowOf(locations).simulateLocation(at(38.20, 21.70));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40.64,22.95 zoom 15.0", target(map));

		shops.findViewById(R.id.closest).performClick();
		assertEquals("38.246,21.735 zoom 15.0", target(map));
	}

	@Test
	public void withoutALocationProviderTheMapOpensOverGreeceWithoutClosest() {
		installPlayServices();
		// With every provider disabled there is no fix. The map then opens at 38.437492, 22.883465
		// with zoom 6 and hides the closest button.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		ShopsMapActivity shops = Robolectric.buildActivity(ShopsMapActivity.class).setup().get();

		assertEquals(View.GONE, shops.findViewById(R.id.closest).getVisibility());
		assertEquals("38.437492,22.883465 zoom 6.0", target(map(shops)));
	}

	@Test
	public void anEarlierDenialAsksForTheLocationAgain() {
		installPlayServices();
		shadowOf(TestHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A denied permission plus a true rationale flag must still end in a new request for fine
		// location.
		shadowOf(TestHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		ShopsMapActivity shops = Robolectric.buildActivity(ShopsMapActivity.class).setup().get();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(shops).getLastRequestedPermission().requestedPermissions[0]);
	}
}
