/*
 * Runs a contact screen with four buttons. Telephone asks for confirmation and then places a
 * direct call. Mail opens a send chooser and is made visible only when a stored flag is set.
 * Facebook and twitter open WebviewActivity with an "action" extra. onCreate asks for the call
 * permission and starts an analytics session, and onDestroy ends it. Button listeners are bound in
 * onResume, and onPause dismisses the dialog and drops the button references, so every resume
 * looks the views up again.
 */
package com.quasavia.nm.you;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.var.SharedPreferencesAttr;

public class PanicActivity extends OptionsActivity{

	/*
	 * The view object of the telephone button on top-right of the page.
	 */
	ImageButton telephone;
	/*
	 * The view object of the mail button on top-right of the page.
	 */
	ImageButton mail;
	/*
	 * The view object of the facebook button on top-right of the page.
	 */
	ImageButton facebook;
	/*
	 * The view object of the twitter button on top-right of the page.
	 */
	ImageButton twitter;

	/*
	 * The alert dialog that lets the user choose whether to call or not the phone number.
	 */
	private AlertDialog alert = null;
	/*
	 * The google analytics tracker.
	 */
	GoogleAnalyticsTracker tracker;
	
	/**
	 * Request code passed with the CALL_PHONE permission request made in onCreate.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic);
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(R.string.contact_us);
		
		// CALL_PHONE is requested whenever it is not granted.
		if (ContextCompat.checkSelfPermission(this,
		                Manifest.permission.CALL_PHONE)
		        != PackageManager.PERMISSION_GRANTED) {
		        // The request is asynchronous and the user may deny it, which is why the call path
		        // in showAlert also catches SecurityException.
		        ActivityCompat.requestPermissions(this,
		                new String[]{Manifest.permission.CALL_PHONE},
		                MY_PERMISSIONS_REQUEST_CALL_PHONE);
		}

		//get tracker singleton object
		tracker = GoogleAnalyticsTracker.getInstance();

		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-XXXXXXX-X", this);

		tracker.setCustomVar(1,"Medium","Android Application");

		tracker.trackPageView("/Android App - PanicActivity");
		// In manual dispatch mode queued hits are only sent when dispatch is called, so the page
		// view goes out here.
		tracker.dispatch();
		
	}

	@Override
	public void addListenerOnButton() {

		super.addListenerOnButton();

		// These lookups must repeat on each call because onPause sets the fields to null.
		telephone = (ImageButton) findViewById(R.id.telephone);
		mail = (ImageButton) findViewById(R.id.mail2);
		facebook = (ImageButton) findViewById(R.id.facebook);
		twitter = (ImageButton) findViewById(R.id.twitter);

		telephone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Log.d("PanicActivity::telephone.addListenerOnButton()","telephone button pressed");
				showAlert();
			}

		}); 
		
		// If the "GSF" boolean is missing it reads as false. The mail button is only made visible
		// here; otherwise it keeps the visibility set in the layout.
		if(SharedPreferencesAttr.readBoolean(getApplicationContext(), "GSF", false)==true){
			mail.setVisibility(View.VISIBLE);
		}
		
		mail.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Log.d("CategoryActivity::mail.addListenerOnButton()","mail button pressed");

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@store.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Message");

				try {
					// createChooser lets the user pick a mail app. If no activity can handle the
					// intent, the catch shows a short toast instead.
					startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(), getString(R.string.send_mail_error), Toast.LENGTH_SHORT).show();			
				}

				// The transition override sits after the try/catch, so it runs whether or not the
				// chooser started.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		}); 

		facebook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Log.d("PanicActivity::facebook.addListenerOnButton()","facebook button pressed");
				Intent webActivity = new Intent(getApplicationContext(),WebviewActivity.class);
				// The extra value is the only difference from the twitter handler below.
				webActivity.putExtra("action", "facebook");
				startActivity(webActivity);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		}); 

		twitter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Log.d("PanicActivity::twitter.addListenerOnButton()","twitter button pressed");
				Intent webActivity = new Intent(getApplicationContext(),WebviewActivity.class);
				webActivity.putExtra("action", "twitter");
				startActivity(webActivity);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		}); 

	}

	/**
	 * The alert method which shows the dialog to choose whether to call or not.
	 */
	private void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.phone_call_alert));
		// Not cancelable means the back key does not close the dialog; the user has to answer yes
		// or no.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){

				// ACTION_CALL places the call without the dialer's own confirmation, which is why
				// this dialog asks first and why CALL_PHONE is needed.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:2100000000"));
				try {
					startActivity(callIntent);
				} catch (android.content.ActivityNotFoundException | SecurityException ex) {
					// SecurityException: the call permission was not granted
					Toast.makeText(getApplicationContext(), getString(R.string.phone_call_error), Toast.LENGTH_LONG).show();					
				}

			}
		});

		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				// The builder's buttons dismiss the dialog after their listener runs, so "no"
				// needs no further action.
				return;
			}
		});

		// The dialog is kept in a field so onPause can dismiss it if it is still showing when the
		// activity pauses.
		alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listeners are re-bound on every resume because onPause clears the button fields.
		addListenerOnButton();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// alert stays null until showAlert has run at least once, hence the check.
		if(alert!=null){
			alert.dismiss();
		}
		alert = null;
		telephone = null;
		mail = null;
		facebook = null;
		twitter = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the session that onCreate started on the shared tracker.
		tracker.stopSession();
	}
	
}
