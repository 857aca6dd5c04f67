package com.quasavia.nm.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.db.PriceAlert;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.var.Constants;
import com.quasavia.nm.var.Network;
import com.quasavia.nm.var.SharedPreferencesAttr;
import com.quasavia.nm.you.ProductActivity;
import com.quasavia.nm.you.ProductListActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the token and alert servers. The static fields hand state between the screens, the
 * backup agent and GCMIntentService.
 */
public final class ServerUtilities {

	// Set by YouBackupAgent after a restore: register() then moves the restored DEVICE_ID to the new id.
	public static boolean backup = false;

	// Set when an alert waits for the GCM registration; GCMIntentService posts pendingAlertParams then.
	public static boolean alertPending = false;
	public static Map<String, String> pendingAlertParams = null;

	// Set by ProductGeneral, so a successful add sets ProductActivity.isSet.
	public static boolean fromProductActivity = false;

	/**
	 * Registers the device's GCM id with the token server.
	 * @return true when the server answered 200
	 */
	public static boolean register(Context context, String regId) {
		Log.d("ServerUtilities::register()", "Registering device " + regId);

		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		String url = Constants.ADD_TOKEN;
		if (backup) {
			url = Constants.CHANGE_TOKEN;
			params.put("oldRegId", SharedPreferencesAttr.readString(context, Constants.PREF_DEVICE_ID, ""));
		}

		try {
			int status = post(context, url, params);
			if (status == HttpURLConnection.HTTP_OK) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				SharedPreferencesAttr.writeString(context, Constants.PREF_PUSH, "ON");
				SharedPreferencesAttr.writeString(context, Constants.PREF_DEVICE_ID, regId);
				backup = false;
				return true;
			}
			Log.d("ServerUtilities::register()", "Server answered " + status);
		} catch (IOException e) {
			Log.d("ServerUtilities::register()", "IOException: " + e);
		}
		return false;
	}

	/**
	 * Posts a price alert request and, once the server accepted it, applies its "action" to the
	 * local price_alert table.
	 * @throws IOException when the request fails or the server does not answer 200
	 */
	public static void postAlert(Context context, String url, Map<String, String> params) throws IOException {
		boolean fromProduct = fromProductActivity;
		fromProductActivity = false;

		int status = post(context, url, params);
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Post failed with error code " + status);
		}

		String action = params.get("action");
		PriceDatasource priceDatasource = new PriceDatasource(context);
		priceDatasource.open();
		if ("add".equals(action)) {
			PriceAlert priceAlert = new PriceAlert();
			priceAlert.setSkuId(params.get("skuid"));
			priceAlert.setMatnr(params.get("matnr"));
			priceAlert.setPrice(params.get("price"));
			priceDatasource.setPriceAlertProduct(priceAlert);
			if (fromProduct) {
				ProductActivity.isSet = true;
			} else {
				ProductListActivity.isSet = true;
			}
		} else if ("delete".equals(action)) {
			PriceAlert priceAlert = new PriceAlert();
			// MainActivity and UIHelper send the sku as "matnr".
			String skuId = params.get("skuid");
			if (skuId == null) {
				skuId = params.get("matnr");
			}
			priceAlert.setSkuId(skuId);
			priceDatasource.deletePriceAlertProduct(priceAlert);
			ProductListActivity.isDeleted = true;
		} else if ("deleteAll".equals(action)) {
			priceDatasource.deleteAllPriceAlertProducts();
			ProductListActivity.isDeletedAll = true;
		}
		priceDatasource.close();
	}

	/**
	 * Posts every param but "url" form-encoded and returns the HTTP status.
	 */
	public static int post(Context context, String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getKey().equals("url")) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		Log.d("ServerUtilities::post()", "Posting '" + body + "' to " + url);

		HttpURLConnection conn = Network.getConnection(context, url, Constants.METHOD_POST, body.toString().getBytes("UTF-8"));
		if (conn == null) {
			throw new IOException("No connection to " + url);
		}
		try {
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}
}
