/*
 * Maps availability codes to localized strings and carries out context-menu actions on a product
 * list. These actions add items to the basket through a web dialog activity, add or delete
 * favourites in the local database, and add or delete price alerts by posting to a push server.
 * Changes to local data are followed by YouBackupAgent.requestBackup. Server requests go through
 * ServerTask on a background thread. ServerTask attaches the GCM registration id or, when there is
 * none yet, starts registration and parks the request in static fields of ServerUtilities.
 */
package com.quasavia.nm.var;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Favourites;
import com.quasavia.nm.db.PriceAlert;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.FavouritesDatasource;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.you.WebviewDialogActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UIHelper {

	Context ctx;

	/**
	 * Any unlisted code falls back to the availability_999 text, so "8" shows the same text as
	 * "999". A null code throws from equals.
	 */
	public static String getAvailabilityText(Context ctx, String availabilityCode) {
		String availabilityText;
		availabilityText = ctx.getString(R.string.availability_999);
		if (availabilityCode.equals("1"))
			availabilityText = ctx.getString(R.string.availability_1);
		else if (availabilityCode.equals("2"))
			availabilityText = ctx.getString(R.string.availability_2);
		else if (availabilityCode.equals("3"))
			availabilityText = ctx.getString(R.string.availability_3);
		else if (availabilityCode.equals("4"))
			availabilityText = ctx.getString(R.string.availability_4);
		else if (availabilityCode.equals("5"))
			availabilityText = ctx.getString(R.string.availability_5);
		else if (availabilityCode.equals("6"))
			availabilityText = ctx.getString(R.string.availability_6);
		else if (availabilityCode.equals("7"))
			availabilityText = ctx.getString(R.string.availability_7);
		else if (availabilityCode.equals("14"))
			availabilityText = ctx.getString(R.string.availability_14);
		else if (availabilityCode.equals("15"))
			availabilityText = ctx.getString(R.string.availability_15);
		else if (availabilityCode.equals("999"))
			availabilityText = ctx.getString(R.string.availability_999);
		else if (availabilityCode.equals("1000"))
			availabilityText = ctx.getString(R.string.availability_1000);
		
		return availabilityText;
	}

	/**
	 * Returns true when the item id matches one of the seven handled actions, and false otherwise.
	 * The menu info position indexes productList, so the list must be in the same order as the
	 * adapter's rows.
	 */
	public static boolean onContextItemSelected(Context ctx, MenuItem menuItem, ArrayList<Product> productList, ProductListAdapter productListAdapter){
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		switch (menuItem.getItemId()) {
		case R.id.add_to_basket:
			// Add to basket
			Log.d("ProductListActivity::onContextItemSelected()", "Add to basket: "+productList.get(info.position).getProductArea()+productList.get(info.position).getSkuId());
			// Passes the action "add" and the SKU as extras; the dialog activity performs the
			// basket request.
			Intent in = new Intent(ctx,WebviewDialogActivity.class);
			in.putExtra("action","add");
			in.putExtra("skuid",productList.get(info.position).getSkuId());
			ctx.startActivity(in);
			return true;	
		case R.id.add_to_favourites:
			// Add to favourites
			FavouritesDatasource favouriteDatasource = new FavouritesDatasource(ctx);
			favouriteDatasource.open();
			// A favourite is inserted only when getFavouriteByID returns false; otherwise only the
			// error toast is shown.
			if (!favouriteDatasource.getFavouriteByID(productList.get(info.position).getSkuId())){
				Favourites newFavourite = new Favourites();
				newFavourite.setSkuId(productList.get(info.position).getSkuId());
			    favouriteDatasource.setFavourite(newFavourite);
			    // Marks local data as changed so the backup agent later copies the updated
			    // database.
			    YouBackupAgent.requestBackup(ctx);
			    Toast.makeText(ctx, ctx.getString(R.string.favourite_save), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ctx, ctx.getString(R.string.favourite_save_error), Toast.LENGTH_SHORT).show();
			}
		    favouriteDatasource.close();
			return true;
		case R.id.add_to_price_list:
			// Add to price list
			if (Network.hasConnection(ctx)){
				PriceDatasource priceDatasource = new PriceDatasource(ctx);
				priceDatasource.open();
				// The PriceAlert built here only carries the SKU and price into the request map;
				// this method writes nothing to the price table.
				if (!priceDatasource.getPricesAlertProductByID(productList.get(info.position).getSkuId())){
						PriceAlert priceAlert = new PriceAlert();
					    priceAlert.setSkuId(productList.get(info.position).getSkuId());
					    priceAlert.setMatnr(productList.get(info.position).getMatnr());
					    // A decimal comma becomes a dot, for example "12,50" becomes "12.50".
					    priceAlert.setPrice(productList.get(info.position).getPrice().replaceAll(",","."));
					    						    
						// Add to price alert
						Map<String, String> params = new HashMap<String, String>();
						params.put("url", "https://push.store.example/push/gcmupa.php");
						params.put("action", "add");
						params.put("skuid", priceAlert.getSkuId());
						params.put("price", priceAlert.getPrice());
						params.put("alert", "price");
						// The request runs in the background, so the success toast below appears
						// before the server answers.
						new ServerTask(ctx).execute(params);
						YouBackupAgent.requestBackup(ctx);
						Toast.makeText(ctx, ctx.getString(R.string.price_add), Toast.LENGTH_SHORT).show();
					}else{
						// An alert that already exists reuses the favourite error text.
						Toast.makeText(ctx, ctx.getString(R.string.favourite_save_error), Toast.LENGTH_SHORT).show();
					}
					priceDatasource.close();
			}else{
				Toast.makeText(ctx, ctx.getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();
			}	
			return true;
		case R.id.delete_all_from_fav:
			// Delete all from favourites
			FavouritesDatasource favouriteDatasource1 = new FavouritesDatasource(ctx);
			favouriteDatasource1.open();
			favouriteDatasource1.deleteAllFavourites();
		    favouriteDatasource1.close();
		    // The adapter is emptied only after the database rows are deleted, so the list matches
		    // storage.
		    productListAdapter.clear();
		    productListAdapter.notifyDataSetChanged();
		    YouBackupAgent.requestBackup(ctx);
			return true;
		case R.id.delete_from_fav:
			// Delete by position from favourites
		    Log.d("ProductListActivity::onContextItemSelected()", "Delete: "+productList.get(info.position).getSkuId());
		    FavouritesDatasource favouriteDatasource2 = new FavouritesDatasource(ctx);
		    favouriteDatasource2.open();
		    Favourites favourite = new Favourites();
		    favourite.setSkuId(productList.get(info.position).getSkuId());
		    // Deletion needs only the SKU, so the Favourites object carries nothing else.
		    favouriteDatasource2.deleteFavourite(favourite);
		    favouriteDatasource2.close(); 
		    productListAdapter.remove(productList.get(info.position));
		    productListAdapter.notifyDataSetChanged();
		    YouBackupAgent.requestBackup(ctx);
		    Toast.makeText(ctx, ctx.getString(R.string.favourite_delete), Toast.LENGTH_SHORT).show();
			return true;
		case R.id.delete_all_from_price:
			// Delete all from price list
			if (Network.hasConnection(ctx)){
				// The delete-all request carries no SKU. The adapter is cleared at once, without
				// waiting for the server.
				Map<String, String> params = new HashMap<String, String>();
				params.put("url", "https://push.store.example/push/gcmremupa.php");
				params.put("action", "deleteAll");
				params.put("all", "true");
				params.put("alert", "price");
				new ServerTask(ctx).execute(params);
				productListAdapter.clear();
				productListAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(ctx, ctx.getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();
			}
			return true;
		case R.id.delete_from_price:
			// Delete by position from price list
			if (Network.hasConnection(ctx)){
				PriceAlert priceAlert = new PriceAlert();
			    priceAlert.setSkuId(productList.get(info.position).getSkuId());			    
			    
				Map<String, String> params = new HashMap<String, String>();
				params.put("url", "https://push.store.example/push/gcmremupa.php");
				params.put("action", "delete");
				// The SKU is sent under the key "matnr", together with the price currently shown
				// in the list.
				params.put("matnr", priceAlert.getSkuId());
				params.put("price", productList.get(info.position).getPrice());
				params.put("alert", "price");
				new ServerTask(ctx).execute(params);
				productListAdapter.remove(productList.get(info.position));
			    productListAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(ctx, ctx.getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();
			}	
			return true;
		}		
		
		return false;
	}

	/**
	 * Posts a price alert request, or parks it until GCM registration gives an id. Once the server
	 * accepted it, ServerUtilities.postAlert applies it to the local price alert table.
	 */
	static class ServerTask extends AsyncTask<Map<String, String>, Void, Void> {
		/**
		 * Holds the application context rather than the caller's, so the task keeps no Activity
		 * referenced.
		 */
		private final Context ctx;

		ServerTask(Context ctx) {
			this.ctx = ctx.getApplicationContext();
		}

		@Override
		protected Void doInBackground(Map<String, String>... params) {
			final String regId = GCMRegistrar.getRegistrationId(ctx);
			// An empty id means the device is not yet registered. Only one request is parked, so a
			// second call before registration completes replaces the first.
			if (regId.equals("")) {
				GCMRegistrar.register(ctx, "YOUR_GCM_SENDER_ID");
				ServerUtilities.alertPending = true;
				ServerUtilities.pendingAlertParams = params[0];
			} else {
				// Adds the id to the caller's map, which is then posted as is.
				params[0].put("regId", regId);
				try {
					ServerUtilities.postAlert(ctx, params[0].get("url"), params[0]);
				} catch (IOException e) {
					// An IOException is only logged; nothing is reported back to the UI.
					Log.d("UIHelper::ServerTask", "IOException: " + e);
				}
			}
			return null;
		}
	}

}
