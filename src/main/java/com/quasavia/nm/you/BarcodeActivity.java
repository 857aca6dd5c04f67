/*
 * Shows a barcode scanner built on the zxing CaptureActivity and turns each decoded code into a
 * product lookup. On create it asks for the camera permission if it is missing and logs a page
 * view with Google Analytics. On every resume it wires the back button and the bottom tab bar,
 * then swaps a splash image for the camera frame after half a second. A decode hands the text to
 * ProductListActivity and finishes this screen, so going back from the list does not return to the
 * scanner. View references are dropped in onPause and looked up again in onResume.
 */
package com.quasavia.nm.you;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.quasavia.nm.R;

public class BarcodeActivity extends CaptureActivity {

	ImageButton back;
	RadioButton homeButton;
	RadioButton searchButton;
	RadioButton basketButton;
	RadioButton mapButton;
	RadioButton infoButton;
	GoogleAnalyticsTracker tracker;
	ImageView barcodeSplash;
	FrameLayout barcodeFrame;
	/**
	 * Delay in milliseconds before the splash image is replaced by the camera frame.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 500;
	/**
	 * Request code that tags the camera permission request.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode);

		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.barcode);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {

			// Requested whenever the permission is missing; no rationale is shown first.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA },
					MY_PERMISSIONS_REQUEST_CAMERA);
		}

		// The tracker is a shared instance. The session started here is stopped in onDestroy, and
		// dispatch sends the queued page view right away.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXX-X", this);
		tracker.setCustomVar(1, "Medium", "Android Application");
		tracker.trackPageView("/Android App - BarcodeActivity");
		tracker.dispatch();

	}
	
	/**
	 * Called by CaptureActivity with a decoded result. The action extra marks a barcode lookup,
	 * word and matnr are passed empty, and the decoded text travels in the barcode extra.
	 */
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		Intent in = new Intent(getApplicationContext(), ProductListActivity.class);
		in.putExtra("action", "barcode");
		in.putExtra("word", "");
		in.putExtra("matnr", "");
		in.putExtra("barcode", rawResult.getText());
		startActivity(in);
		// finish removes this screen from the back stack, and the transition override then applies
		// the left-push animation to the switch.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Looks up the back button and the five tab buttons and attaches their handlers. It must run
	 * on every resume because onPause nulls all of these fields.
	 */
	public void addListenerOnButton() {
		// back button
		back = (ImageButton) findViewById(R.id.back);
		homeButton = (RadioButton) findViewById(R.id.home);
		searchButton = (RadioButton) findViewById(R.id.search);
		basketButton = (RadioButton) findViewById(R.id.basket);
		mapButton = (RadioButton) findViewById(R.id.map);
		infoButton = (RadioButton) findViewById(R.id.info);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("OptionsActivity::homeButton.addListenerOnButton()",
						"home button pressed");
				Intent in = new Intent(getApplicationContext(),
						HomeActivity.class);
				// When a HomeActivity already exists in the task, FLAG_ACTIVITY_CLEAR_TOP brings
				// it forward and removes the activities above it, this one included.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("OptionsActivity::searchButton.addListenerOnButton()",
						"search button pressed");
				Intent in = new Intent(getApplicationContext(),
						SearchActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		basketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("OptionsActivity::basketButton.addListenerOnButton()",
						"basket button pressed");
				Intent in = new Intent(getApplicationContext(),
						BasketActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The action extra show makes BasketActivity open the plain cart page instead of
				// adding an item.
				in.putExtra("action", "show");
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("OptionsActivity::mapButton.addListenerOnButton()",
						"basket button pressed");
				// The map screen needs Google Play services; any result other than SUCCESS keeps
				// the user here and shows a toast.
				int code = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getApplicationContext());

				if (code == ConnectionResult.SUCCESS) {
					Log.d("CategoryActivity::map.onOptionsItemSelected()",
							"map option menu pressed");
					Intent in = new Intent(getApplicationContext(),
							ShopsMapActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.no_gsf), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("OptionsActivity::infoButton.addListenerOnButton()",
						"basket button pressed");
				Intent in = new Intent(getApplicationContext(),
						InfoActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("action", "show");
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		addListenerOnButton();
		// Fetched again on each resume because onPause set these fields to null.
		barcodeSplash = (ImageView) findViewById(R.id.barcode_splash);
		barcodeFrame = (FrameLayout) findViewById(R.id.barcode_frame);
		// After SPLASH_DISPLAY_LENGTH, 500 ms, the splash is hidden and the scanner frame shown.
		// The Handler is created in onResume, so it posts to the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Views are cleared in onPause, which may run before this fires
				if (barcodeSplash == null || barcodeFrame == null) {
					return;
				}
				barcodeSplash.setVisibility(View.GONE);
				barcodeFrame.setVisibility(View.VISIBLE);
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so no view reference outlives the pause; onResume restores every one of them.
		back = null;
		homeButton = null;
		searchButton = null;
		basketButton = null;
		mapButton = null;
		infoButton = null;
		barcodeSplash = null;
		barcodeFrame = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session begun in onCreate.
		tracker.stopSession();
	}
}
