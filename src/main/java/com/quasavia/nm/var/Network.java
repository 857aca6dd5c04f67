/*
 * Answers whether the device is online and opens HTTP connections that share cookies with the
 * WebView. hasConnection and connectionType only query ConnectivityManager, while isConnected also
 * sends a request to BASE_URL and reports true only on HTTP 200. initialConnected requests
 * SITE_URL_S only to open a session, and it only logs the result. getConnection sends the WebView
 * CookieManager's cookies for the URL and copies every Set-Cookie the server returns back into
 * that manager, so native requests and web pages use the same session. Each method that sends a
 * request blocks, so on Android it must run off the main thread.
 */
package com.quasavia.nm.var;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Network {

	/**
	 * Checks if there is an existing and connected network (wifi or 3g)
	 */
	public static boolean hasConnection(Context context) {
		// Stays false when there is no ConnectivityManager or no active network.
		boolean checkConnection = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // The network must be both connected and available; a network that is connected
                // but not available counts as offline.
                if (ni.isConnected() && ni.isAvailable()) {
                	checkConnection = true;
                } else {
                	checkConnection = false;
                }
            }
        }
		return checkConnection;
	}
	
	public static String connectionType(Context context) {
		// Returned as-is when there is no active network; otherwise the active network's type name
		// replaces it.
		String checkTypeConnectivity = "none";
		
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null)
		{
			checkTypeConnectivity = conMgr.getActiveNetworkInfo().getTypeName();
		}
		return checkTypeConnectivity;
	}
	
	@Deprecated
	public static boolean isConnected(Context context) {
		Log.d("Network::isConnected(): ", "Checking connectivity...");
	    
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean checkConnectivity = false;
	    
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni != null){
	        if (ni.isConnected()){
	        	Log.d("Network::isConnected(): ", "Connectivity is ON...");
	        	
		       // Any exception below is only logged, so checkConnectivity keeps its initial false
		       // and a failed request reads as offline.
		       try {
			    		URL url = new URL(Constants.BASE_URL);
		                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		                urlc.setRequestProperty("User-Agent", "Android Application: Shop");
		                urlc.setRequestProperty("Connection", "close");
		                // 1000 * 30 = 30000 ms, twice Constants.CONNECT_TIMEOUT.
		                urlc.setConnectTimeout(1000 * 30);
		                urlc.connect();
		        		// Only 200 counts as reachable; any other code, e.g. 404 or 500, gives
		        		// false.
		        		if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        			Log.d("Network::isConnected(): ", "ping true...");
		        			checkConnectivity = true;
		        		} else {
		        			Log.d("Network::isConnected(): ", "ping false...");
		        			checkConnectivity = false;
		        		}
		        		urlc.disconnect();
			    } catch (MalformedURLException e) { 
			    	Log.d("Network::isConnected(): ", "Error: ", e);
			    	e.printStackTrace(); 
			    } catch (IOException e) {
			    	Log.d("Network::isConnected(): ", "Error: ", e);
			    	e.printStackTrace();
			    } catch (Exception e) {
			    	Log.d("Network::isConnected(): ", "Error: ", e);
			    	e.printStackTrace();
			    }      
	            
	        } else {
	        	Log.d("Network::isConnected(): ", "Connectivity is OFF...");
	        	checkConnectivity = false;
	        }
	    }
	    return checkConnectivity;
	}
	
	/**
	 * This function pings the server to set a session
	 */
	public static void initialConnected(Context context) {
		Log.d("Network::initialConnected(): ", "Initialize Session...");
	    
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni != null){
	        if (ni.isConnected()){
	        	Log.d("Network::initialConnected(): ", "Connectivity is ON...");
	        	
		       try {
			    		// Nothing here reads the response body or stores the result; whether the
			    		// request succeeded only shows in the log.
			    		URL url = new URL(Constants.SITE_URL_S);
		                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		                urlc.setRequestProperty("User-Agent", "Android Application: Shop");
		                urlc.setRequestProperty("Connection", "close");
		                urlc.setConnectTimeout(1000 * 30);
		                urlc.connect();
		        		if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        			Log.d("Network::initialConnected(): ", "ping true...");
		        		} else {
		        			Log.d("Network::initialConnected(): ", "ping false...");
		        		}
		        		urlc.disconnect();
			    } catch (MalformedURLException e) { 
			    	Log.d("Network::initialConnected(): ", "Error: ", e);
			    	e.printStackTrace(); 
			    } catch (IOException e) {
			    	Log.d("Network::initialConnected(): ", "Error: ", e);
			    	e.printStackTrace();
			    } catch (Exception e) {
			    	Log.d("Network::initialConnected(): ", "Error: ", e);
			    	e.printStackTrace();
			    }      
	            
	        } else {
	        	Log.d("Network::initialConnected(): ", "Connectivity is OFF...");
	        }
	    }
	}
	/**
	 * Opens a connection carrying the stored cookies and stores the cookies it receives
	 * 
	 * @param context This is the application context
	 * @param requestURL This is the url to open
	 * @param method This is the method's type of the connection to be opened 
	 * @param body This is the body of the request, only effective for method POST  
	 * @return HttpURLConnection
	 */
	public static HttpURLConnection getConnection(Context context, String requestURL, String method, byte[] body) {
		// Stays null when the URL is malformed and is returned as null. After a later IOException,
		// the connection that was opened is returned anyway, so callers must check for null and be
		// ready for a failed request.
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(requestURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			// On older Android versions, CookieSyncManager must be created before
			// CookieManager.getInstance is used.
			CookieSyncManager.createInstance(context);
			CookieManager manager = CookieManager.getInstance();		        			
			// All cookies stored for this URL come back as one string, sent as a single Cookie
			// header.
			String cookie = manager.getCookie(urlConnection.getURL().toString());
			if (cookie != null) {
				urlConnection.setRequestProperty("Cookie", cookie);
			}
			urlConnection.setReadTimeout(Constants.READ_TIMEOUT);
			urlConnection.setConnectTimeout(Constants.CONNECT_TIMEOUT);
			if (method.equals(Constants.METHOD_POST)) {
				urlConnection.setDoOutput(true);
			}
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod(method);
			// The body is written after connect(), which is allowed because output was turned on
			// above for POST.
			urlConnection.connect();
			
			if (body != null) {
				OutputStream os = urlConnection.getOutputStream();
				try {
					os.write(body);
				} finally {
					os.close();
				}
			}
			
			// Reading the header fields makes the request complete, so the response headers are
			// available when the method returns.
			List<String> cookies = urlConnection.getHeaderFields().get("Set-Cookie");
	        
			if(cookies != null){ 
	        	for (String cookieTemp : cookies) { 
	        		// Each Set-Cookie is stored under the request URL, so later WebView pages and
	        		// later getConnection calls send it back.
	        		manager.setCookie(urlConnection.getURL().toString(), cookieTemp);
	            	SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	    		    //Commit changes
	            	prefsEditor.commit();
	            }
	        }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urlConnection;
	}

}
