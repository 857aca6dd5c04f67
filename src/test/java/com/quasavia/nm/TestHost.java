package com.quasavia.nm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.quasavia.nm.db.Database;

import org.robolectric.RuntimeEnvironment;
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
}
