// Stand-in for Google's analytics tracker library, written for this project; not the real
// library. Nothing is sent anywhere: every call is only logged.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		Log.d("GoogleAnalyticsTracker::startNewSession", accountId);
	}

	public boolean setCustomVar(int index, String name, String value) {
		Log.d("GoogleAnalyticsTracker::setCustomVar", index + " " + name + "=" + value);
		return true;
	}

	public void trackPageView(String pageUrl) {
		Log.d("GoogleAnalyticsTracker::trackPageView", pageUrl);
	}

	public boolean dispatch() {
		Log.d("GoogleAnalyticsTracker::dispatch", "dispatch");
		return true;
	}

	public void stopSession() {
		Log.d("GoogleAnalyticsTracker::stopSession", "stop");
	}
}
