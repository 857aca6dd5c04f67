/*
 * Sends a single form field, either a product filter or a sku id, through Network.getConnection
 * with the caller's method, and reads a 200 answer as one JSONObject. The two public methods
 * differ only in the field name.
 */
package com.quasavia.nm.var;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Posts one form field through Network.getConnection and parses the answer as a JSONObject.
 */
public class JSONParser {

	public JSONObject getProductsByFilter(Context context, String url, String filterUrl, String method) {
		return request(context, url, Constants.PRODUCT_FILTER_JSON_PARAM, filterUrl, method);
	}

	public JSONObject postAttempt(Context context, String url, String skuId, String method) {
		return request(context, url, Constants.BASKET_JSON_SKUID, skuId, method);
	}

	/**
	 * @return the parsed answer, or null when the request or the parsing fails
	 */
	private JSONObject request(Context context, String url, String key, String value, String method) {
		JSONObject json = null;
		HttpURLConnection conn = null;
		try {
			// Only the value is URL-encoded; the key constants are sent as they are.
			byte[] body = (key + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8");
			conn = Network.getConnection(context, url, method, body);
			// No connection or a status other than 200 leaves json null without reading the body.
			if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// The line breaks put back are whitespace to the JSON parser.
					sb.append(line).append('\n');
				}
				reader.close();
				json = new JSONObject(sb.toString());
			}
		} catch (IOException e) {
			Log.d("JSONParser::request()", "IOException: " + e);
		} catch (JSONException e) {
			Log.d("JSONParser::request()", "JSONException: " + e);
		} finally {
			// Runs on success, on I/O errors and on parse errors alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return json;
	}
}
