/*
 * Shows shops from the local database as markers on a Google map, centres the map on the user's
 * position and offers a bottom bar for moving to the app's other screens. onCreate wires the
 * buttons, checks Play Services, sets up the map and location updates, then starts
 * LoadMarkersTask, whose onPostExecute fills mapMarker on the main thread. mapMarker links the map
 * to the data: the marker click listener and getClosestShop both find shops through it, and
 * getClosestShop also needs myLatLng, which only onLocationChanged sets. onPause stops location
 * updates and closes the datasource, and onResume reopens it and requests updates again.
 */
package com.quasavia.nm.you;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Shop;
import com.quasavia.nm.db.datasource.ShopDatasource;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ShopsMapActivity extends FragmentActivity implements LocationListener {

	/**
	 * Request code sent with the location permission request made at the end of onCreate.
	 */
	private static final int MY_PERMISSIONS_REQUEST_LOCATION = 200;

	ImageButton back, closest, reload, mail;

	RadioButton homeButton, searchButton, basketButton, mapButton, infoButton;

	GoogleMap googleMap;

	/**
	 * Visible map region, refreshed on each camera move by the listener set in onCreate; it stays
	 * null if no provider was found, because the listener is then never set.
	 */
	LatLngBounds bounds;

	/**
	 * myLatLng holds the latest fix from onLocationChanged and is null until one arrives;
	 * getClosestShop returns null while it is null.
	 */
	LatLng northeast, southwest, myLatLng;

	double nelat, nelng, swlat, swlng;

	/**
	 * Links each marker added by LoadMarkersTask to its Shop; the click listener and
	 * getClosestShop reach shops only through this map, so it is empty until the task finishes.
	 */
	Map<Marker, Shop> mapMarker = new HashMap<Marker, Shop>();

	/**
	 * True until the first location fix, so only that fix recentres the camera; later fixes only
	 * refresh myLatLng.
	 */
	boolean isFirst = true;

	private AlertDialog alert = null;
	String tagIn = null;
	boolean isTagIn = false;
	private boolean endActivity = false;
	private ProgressDialog logoutProgressDialog = null;
	/**
	 * Datasource opened in onResume and closed and dropped in onPause; LoadMarkersTask uses its
	 * own separate instance.
	 */
	private ShopDatasource datasource;
	private LocationManager locationManager;
	/**
	 * Provider name chosen by getBestProvider, or null when no enabled provider exists, in which
	 * case onResume looks it up again.
	 */
	private String provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops);

		TextView headerTextView = (TextView) findViewById(R.id.headerTitle);
		headerTextView.setText(R.string.shops);

		// Must run before the map setup below, which may hide the closest button through the field
		// this call assigns.
		addListenerOnButton();

		// Getting status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Showing status
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

			// Request code returned with the result of the Play Services error dialog.
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();

		} else { // Google Play Services are available

			// Getting reference to the SupportMapFragment of the shops layout
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapview);

			// Getting GoogleMap object from the fragment
			googleMap = fm.getMap();

			// Enabling MyLocation Layer of Google Map, once location may be used; onResume
			// enables it after the permission is granted
			boolean locationGranted = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			// Left off while the permission is missing; onResume turns it on once the permission
			// is held.
			googleMap.setMyLocationEnabled(locationGranted);

			// Getting LocationManager object from System Service
			// LOCATION_SERVICE
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Creating a criteria object to retrieve provider
			Criteria criteria = new Criteria();

			// Getting the name of the best provider
			provider = locationManager.getBestProvider(criteria, true);

			// getBestProvider with enabledOnly true returns null when no enabled provider exists;
			// the else branch then hides the closest-shop button, as there is no provider to
			// supply a position, and shows a fixed default view instead.
			if (provider != null) {
				// Getting Current Location
				Location location = locationGranted ? locationManager.getLastKnownLocation(provider) : null;

				if (location != null) {
					// Seeds myLatLng and centres the map straight away instead of waiting for the
					// first update.
					onLocationChanged(location);
				}

				if (locationGranted) {
					// Asks for updates at most every 20 s with no minimum distance; onResume
					// registers this same listener again with a faster rate.
					locationManager.requestLocationUpdates(provider, 20000, 0, this);
				}

				googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
					}
				});
			} else {
				closest.setVisibility(View.GONE);
				// Move the camera instantly to a default position with a zoom of 6.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.437492,
						22.883465), 6));
			}

			// Shops load off the main thread, so markers appear and mapMarker fills only once
			// onPostExecute has run.
			new LoadMarkersTask(this).execute();

			googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					// Markers are added only by LoadMarkersTask, which stores each one here, so a
					// clicked marker has an entry.
					final Shop shop = mapMarker.get(marker);
					String shopFullName = null;

					if (shop.getShop().equals("U")) {
						shopFullName = getString(R.string.u_shops);
					} else {
						shopFullName = getString(R.string.acs_shops);
					}
					LayoutInflater inflater = LayoutInflater.from(ShopsMapActivity.this);
					View view = inflater.inflate(R.layout.shop_details, null);

					// The details string is placed unescaped in the body, so it is rendered as
					// HTML markup.
					String webContent = "<html><head></head><body>" + shop.getShopDetails()
							+ "</body></html>";

					WebView shopDetails = (WebView) view.findViewById(R.id.webview);
					shopDetails.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShopsMapActivity.this);
					builder.setView(view);

					// Not cancelable, so the dialog closes only through its two buttons.
					builder.setCancelable(false)
							.setPositiveButton(getString(R.string.directions),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// open a maps application at the shop's
											// coordinates (latitude, longitude)

											Intent navigation = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse("geo:0,0?q=" + shop.getShopLat() + ","
															+ shop.getShopLon()));
											// For a shop at latitude 37.98 and longitude 23.72 the
											// intent carries geo:0,0?q=37.98,23.72.
											startActivity(navigation);
										}
									})
							.setNegativeButton(getString(R.string.close),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					builder.show();

					// Returning true consumes the click, so the map's default marker behaviour
					// does not run; the dialog takes its place.
					return true;
				}
			});
		}

		// Runs whether or not Play Services were available. The permission is requested whenever it
		// is missing; no rationale is shown first.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					MY_PERMISSIONS_REQUEST_LOCATION);
		}
	}

	/**
	 * Called for the last known fix from onCreate and for every update requested in onCreate and
	 * onResume.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		myLatLng = new LatLng(latitude, longitude);

		if (isFirst) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
			// moveCamera centres instantly at the current zoom, then the animation zooms to level
			// 15 around that centre.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

			isFirst = false;
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Looks up the header and bottom bar views and attaches navigation; the shops layout must be
	 * set first, as findViewById otherwise returns null and setOnClickListener then throws.
	 */
	public void addListenerOnButton() {
		back = (ImageButton) findViewById(R.id.back);
		homeButton = (RadioButton) findViewById(R.id.home);
		searchButton = (RadioButton) findViewById(R.id.search);
		basketButton = (RadioButton) findViewById(R.id.basket);
		mapButton = (RadioButton) findViewById(R.id.map);
		infoButton = (RadioButton) findViewById(R.id.info);
		closest = (ImageButton) findViewById(R.id.closest);

		closest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("ShopsActivityback.addListenerOnButton()", "closest button pressed");

				// Null when the location is unknown or no markers are loaded yet, and the button
				// then does nothing.
				Marker pointer = getClosestShop();

				if (pointer != null) {
					double lat = mapMarker.get(pointer).getShopLat();
					double lon = mapMarker.get(pointer).getShopLon();
					LatLng latLng = new LatLng(lat, lon);
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("ShopsActivityback.addListenerOnButton()", "back button pressed");

				Intent in = new Intent(getApplicationContext(), HomeActivity.class);
				// CLEAR_TOP closes the activities above an existing HomeActivity in the task
				// rather than stacking a new copy on top.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);

				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				// Finishes this screen explicitly, which the home button below does not do.
				finish();
			}
		});

		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("ShopsActivityhomeButton.addListenerOnButton()", "home button pressed");
				Intent in = new Intent(getApplicationContext(), HomeActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);

				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("ShopsActivitysearchButton.addListenerOnButton()", "search button pressed");
				Intent in = new Intent(getApplicationContext(), SearchActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		basketButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("ShopsActivitybasketButton.addListenerOnButton()", "basket button pressed");
				Intent in = new Intent(getApplicationContext(), BasketActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("action", "show");
				startActivity(in);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// The map button marks the current screen with a darker background, and its click does
		// nothing because this screen is already the map.
		mapButton.setBackgroundColor(getResources().getColor(R.color.semi_black_transparent));
		mapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Log.d("OptionsActivity::infoButton.addListenerOnButton()", "basket button pressed");

				Intent in = new Intent(getApplicationContext(), InfoActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("action", "show");
				startActivity(in);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	/**
	 * Linear scan over mapMarker using Location.distanceTo, which gives metres along the earth's
	 * surface. The first entry sets the starting distance, and later entries replace it only when
	 * strictly nearer: for distances of 500, 300 and 800 m the result is the 300 m marker. On a
	 * tie the earlier entry in HashMap order wins, and that order is not fixed. Returns null when
	 * myLatLng is null or mapMarker is empty.
	 */
	public Marker getClosestShop() {

		Location me = new Location("home");
		Location shopLocation = new Location("shop");
		Marker pointer = null;

		if (myLatLng != null) { // my location is known

			me.setLatitude(myLatLng.latitude);
			me.setLongitude(myLatLng.longitude);

			// Run through all shops to get the closest one
			Iterator<Entry<Marker, Shop>> it = mapMarker.entrySet().iterator();

			int counter = 0;
			float distance = 0;
			float newDistance;
			Shop shop = null;

			while (it.hasNext()) {

				Entry<Marker, Shop> pair = it.next();
				Marker key = pair.getKey();
				shop = pair.getValue();

				if (counter == 0) {
					shopLocation.setLatitude(shop.getShopLat());
					shopLocation.setLongitude(shop.getShopLon());
					distance = me.distanceTo(shopLocation);
					pointer = key;
				} else {
					// reset clears the previous shop's fields before the coordinates are set
					// again.
					shopLocation.reset();
					shopLocation.setLatitude(shop.getShopLat());
					shopLocation.setLongitude(shop.getShopLon());
					newDistance = me.distanceTo(shopLocation);

					if (distance > newDistance) {

						Log.d("ShopsMapActivity::getClosestShop()", "diastance: " + distance
								+ " - newDisatance: " + newDistance + " - shop: "
								+ shop.getShopName());

						distance = me.distanceTo(shopLocation);
						pointer = key;
					}
				}
				counter++;
			}

		}

		return pointer;

	}

	/**
	 * Reads every shop in the background, then adds their markers in onPostExecute on the main
	 * thread, where the map may be changed.
	 */
	private class LoadMarkersTask extends AsyncTask<Void, Void, ArrayList<Shop>> {

		private final WeakReference<ShopsMapActivity> mainActivityWeakRef;

		public LoadMarkersTask(ShopsMapActivity mainActivity) {
			this.mainActivityWeakRef = new WeakReference<ShopsMapActivity>(mainActivity);
		}

		@Override
		protected void onPreExecute() {
			// When isTagIn is set, the camera returns to the last visible bounds before loading,
			// so bounds must then be non-null.
			if (isTagIn) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
			}
		}

		@Override
		protected ArrayList<Shop> doInBackground(Void... params) {
			// Stays null when the datasource step throws; onPostExecute then adds no
			// markers.
			ArrayList<Shop> shopList = null;

			// load all shops from database
			try {
				// Opens its own datasource rather than the activity's field and closes it within
				// this call.
				ShopDatasource shopDatasource = new ShopDatasource(getApplicationContext());
				shopDatasource.open();
				shopList = shopDatasource.getShops();
				shopDatasource.close();
			} catch (IllegalStateException e) {
				Log.d("ShopsMapActivity::LoadMarkersTask:", "IllegalStateException: " + e);
			} catch (NullPointerException e) {
				Log.d("ShopsMapActivity::LoadMarkersTask:", "NullPointerException: " + e);
			}

			return shopList;
		}

		@Override
		protected void onPostExecute(final ArrayList<Shop> shopList) {

			// Skips all map work when the activity has been collected or is finishing.
			if (!((mainActivityWeakRef.get() == null) || mainActivityWeakRef.get().isFinishing())) {
				if (shopList == null) {
					return;
				}
				super.onPostExecute(shopList);

				Shop shop;

				Iterator<Shop> it = shopList.iterator();

				/* add markers in google map */
				BitmapDescriptor markerIcon;
				while (it.hasNext()) {
					shop = it.next();

					// Shop type "U" gets the you marker icon and every other value gets the acs
					// icon.
					if (shop.getShop().equals("U")) {
						markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.you_marker);
					} else {
						markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.acs_marker);
					}

					Marker myMarker = googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(shop.getShopLat(), shop.getShopLon()))
							.title(shop.getShopName())
							.icon(markerIcon));

					// Keyed by the Marker that addMarker returned, for lookup in the click
					// listener and getClosestShop.
					mapMarker.put(myMarker, shop);
				}

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes and drops the datasource so that onResume builds a new one; a datasource that is
		// not open is kept.
		if (datasource != null) {
			if (datasource.isOpen()) {
				datasource.close();
				datasource = null;
			}
		}

		if (locationManager != null) {
			// Stops location updates while the screen is hidden; onResume registers again.
			locationManager.removeUpdates(this);
		}

		if (alert != null) {
			alert.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Keeps the datasource left from before or creates one, then opens it on every resume.
		if (datasource == null) {
			datasource = new ShopDatasource(getApplicationContext());
		}
		datasource.open();

		// Looks the provider up again in case one has been enabled since onCreate, then requests
		// updates every 400 ms or 1 m while visible, and shows the own location. A null
		// locationManager, provider or map, or a missing permission, makes the calls throw, and
		// the exceptions are swallowed, so the screen keeps running without updates.
		try {
			if (provider == null) {

				// Creating a criteria object to retrieve provider
				Criteria criteria = new Criteria();

				// Getting the name of the best provider
				provider = locationManager.getBestProvider(criteria, true);
			}

			// start requesting location updates
			locationManager.requestLocationUpdates(provider, 400, 1, this);
			googleMap.setMyLocationEnabled(true);

		} catch (NullPointerException e) {

		} catch (IllegalArgumentException e) {

		} catch (SecurityException e) {
			// location permission not granted (yet)
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	static InputStream is = null;
	static InputStream xml = null;

}
