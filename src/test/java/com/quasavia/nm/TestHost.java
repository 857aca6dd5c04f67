package com.quasavia.nm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavia.nm.db.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The host's part in tests: network state, the catalogue files, the stub server's records, waiting for background work. */
public final class TestHost {

	private TestHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sets the active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (type >= 0) {
			// the device's own info, with the type name ("WIFI", "MOBILE") the app compares
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	public static File catalogueDir() {
		return new File(Environment.getDataDirectory(), "data/com.quasavia.nm/databases");
	}

	/** Removes the local catalogue so that the app starts as freshly installed. */
	public static void removeCatalogue() {
		File[] files = catalogueDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Makes sure the stub server's catalogue is in place, downloading it once per test run. */
	public static void catalogue() {
		if (!new File(Database.DB_FULL).exists()) {
			if (!Database.downloadDatabase(app())) {
				throw new AssertionError("the stub server's catalogue could not be downloaded");
			}
		}
	}

	/**
	 * Calls a control URL of the stub server (received, reset, fail?path=...) and returns its body. The server is
	 * shared: a test looks for its own records in "received" rather than resetting them.
	 */
	public static String stub(String command) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://support.shop.example/_stub/" + command).openConnection();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError("stub server: " + e, e);
		}
	}

	/** Idles the main looper until the condition holds, letting background tasks finish. */
	public static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent nextActivity() {
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** The shadow of the screen's WebView (R.id.webview): the URL it loaded, the interface the page calls. */
	public static ShadowWebView web(android.app.Activity a) {
		return shadowOf((android.webkit.WebView) a.findViewById(com.quasavia.nm.R.id.webview));
	}

	/** The JavaScriptInterface the screen registered for its page as "androidJsInterface". */
	public static com.quasavia.nm.var.JavaScriptInterface js(android.app.Activity a) {
		return (com.quasavia.nm.var.JavaScriptInterface) web(a).getJavascriptInterface("androidJsInterface");
	}

	/**
	 * Plays Google's part: hands the intent GCM would deliver (null: the next service the app started through
	 * GCMRegistrar) to the app's GCMIntentService, and returns it.
	 */
	public static Intent gcm(Intent intent) {
		if (intent == null) {
			final Intent[] found = new Intent[1];
			waitFor(() -> (found[0] = shadowOf(app()).getNextStartedService()) != null);
			intent = found[0];
		}
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		return intent;
	}

	/** The form of the last POST the stub server got on a path ending with pathEnd whose field key was value, or null. */
	public static JSONObject posted(String pathEnd, String key, String value) throws JSONException {
		JSONArray all = new JSONArray(stub("received"));
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject form = all.getJSONObject(i).getJSONObject("form");
			if (all.getJSONObject(i).getString("path").endsWith(pathEnd) && value.equals(form.optString(key, null))) {
				return form;
			}
		}
		return null;
	}

	/** The scheme (http, https) of the last request the stub server kept on a path ending with pathEnd, or null. */
	public static String scheme(String pathEnd) throws JSONException {
		JSONArray all = new JSONArray(stub("received"));
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getString("path").endsWith(pathEnd)) {
				return all.getJSONObject(i).getString("scheme");
			}
		}
		return null;
	}

	/** The text of the TextView with that id below v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Long-presses the list row at position (its view on screen) and picks the context menu item with that title. */
	public static void contextMenu(ListView list, int position, int title) {
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemAtPosition(i).toString().equals(app().getString(title))) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + app().getString(title));
	}
}
