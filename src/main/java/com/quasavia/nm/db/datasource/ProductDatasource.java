package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.helper.CatalogDbHelper;

import java.util.ArrayList;

/**
 * Product Datasource
 * This class is responsible for accessing and querying database. 
 * Returns requested data in various formats according to the action
 *
 */
public class ProductDatasource {
	
	//A Database holder is the class to manage access to the database
	private SQLiteDatabase database;
	private CatalogDbHelper dbHelper;
	/**
	 * Filled and returned by getCuaItems; each call starts it as a new list object.
	 */
	ArrayList<Product> cuaProducts = new ArrayList<Product>();
	
	/**
	 * Constructor
	 * @param context Application context
	 */
	public ProductDatasource(Context context) {
		dbHelper = new CatalogDbHelper(context);
	}

/**
 * Connect to the database
 * @throws SQLException If there is an error
 */
	public void open() throws SQLException {
		// Every query method dereferences database, so open() must run before any of them.
		database = dbHelper.getReadableDatabase();
		Log.d("ProductListDatasource::open(): ", "Database connection open");
	}
	
/**
 * Close database connection
 */
	public void close() {
		dbHelper.close();
		Log.d("ProductListDatasource::close(): ", "Database connection close");
	}
/**
 * Check if the database is opened
 * @return True if opened, Fasle if not
 */
	public boolean isOpen(){
		// Throws NullPointerException if open() has not been called yet.
		return database.isOpen();
	}
	
/**
 * Executes a query to return product List
 * It is used when browsing among products. You pass the nodeID and the function returns all the related products
 * @param nodeID ID of the node via which we got to this product
 * @param productsFilter Search filter
 * @param skuID Saved SKU ID
 * @param barcode Barcode added by the user
 * @param cuaSKUs SKUs returned for CUA 
 * @return A list of product objects
 */
	public ArrayList<Product> getProductList( String nodeID, String productsFilter, String skuID, String barcode, String cuaSKUs){
		ArrayList<Product> products = new ArrayList<Product>();
		// One branch below adds the condition, and the price clause is later joined to it with
		// AND, so exactly one branch must add a condition.
		String query = "SELECT DISTINCT * FROM youcatalog WHERE ";
		ArrayList<String> args = new ArrayList<String>();
		// Filters are tried in this order and only the first non-null one is applied; a node ID is
		// ignored whenever CUA SKUs are given, so the CUA branch can still be reached.
		if (nodeID != null && cuaSKUs==null) { query += "product_area=? "; args.add(nodeID);} 
		else if (productsFilter != null) { 
			String delims = "\\s+";
		    // Every whitespace-separated word must appear in the name, in any order: "red tv"
		    // binds %red% and %tv%.
		    String[] tokens = productsFilter.split(delims);
		    for (int i = 0; i < tokens.length; i++) {
		    	if ( i == 0 ) { query += "name LIKE ? ";}
		    	else { query += "AND name LIKE ? ";}
		    	args.add("%"+tokens[i]+"%");
		    }
		}
		else if (skuID != null) { query += "skuid=? "; args.add(skuID);} 
		else if (barcode != null) { query += "UPC=? "; args.add(barcode);} 
		else if (cuaSKUs != null) {
			ArrayList<String> skus = new ArrayList<String>();
			for (String sku : cuaSKUs.split(",")) {
				sku = sku.trim();
				// Entries may come single-quoted; the quotes are stripped and doubled quotes
				// collapsed, so "'A1', 'B''2'" binds A1 and B'2. Blank entries are dropped.
				if (sku.length() >= 2 && sku.startsWith("'") && sku.endsWith("'")) { sku = sku.substring(1, sku.length() - 1).replace("''", "'"); }
				if (sku.length() > 0) { skus.add(sku); }
			}
			// One placeholder per SKU, so the SKU values are bound and never pasted into the SQL
			// text.
			query += "skuid IN ("+placeholders(skus.size())+") ";
			args.addAll(skus);
		}
		// GROUP BY leaves one row per matnr; ABS makes the price sort numeric instead of textual.
		query += "AND price>'0' GROUP BY matnr ORDER BY ABS(price) ASC";
		
		// SQLite errors are logged, not thrown; the caller gets whatever was collected, usually an
		// empty list.
		try {
			Cursor productsCursor = database.rawQuery(query, args.toArray(new String[0]));
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getProductList(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				while (productsCursor.isAfterLast() == false) {
					Product product = cursorToProduct(productsCursor);
					products.add(product);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		Log.d("ProductListDatasource::getProductList(): ", "return list");
		return products;
	}
	
/**
 * Executes a query to return the products matching all search tokens
 * by name, matnr or skuid
 * @param tokens Search tokens
 * @return A list of product objects
 */
	public ArrayList<Product> getSearchProductList( String[] tokens){
		ArrayList<Product> products = new ArrayList<Product>();
		String query = "SELECT DISTINCT * FROM youcatalog WHERE ";
		ArrayList<String> args = new ArrayList<String>();

	    // Each word must match the name as a substring, or equal matnr or skuid exactly; three
	    // bindings per word, added in placeholder order.
	    for (int i = 0; i < tokens.length; i++) {
	    	if ( i == 0 ) { query += "(name LIKE ? OR matnr=? OR skuid=?)";}
	    	else { query += " AND (name LIKE ? OR matnr=? OR skuid=?)";}
	    	args.add("%"+tokens[i]+"%");
	    	args.add(tokens[i]);
	    	args.add(tokens[i]);
	    }
	    
		// Grouped by skuid here, while getProductList groups by matnr.
		query += " AND price>'0' GROUP BY skuid ORDER BY ABS(price) ASC";
		
		try {
			Cursor productsCursor = database.rawQuery(query, args.toArray(new String[0]));
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getProductList(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				while (productsCursor.isAfterLast() == false) {
					Product product = cursorToProduct(productsCursor);
					products.add(product);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		Log.d("ProductListDatasource::getProductList(): ", "return list");
		return products;
	}
	

	
/**
 * Executes a query to return a product List
 * Returns a list of products that are on discount 
 * @return A list of product objects
 */		
	public ArrayList<Product> getDiscountProductList(){
		ArrayList<Product> products = new ArrayList<Product>();
		// Keeps only rows whose Discounts is non-empty and greater than '0'.
		String query = "SELECT DISTINCT * FROM youcatalog WHERE Discounts<>\"\" AND Discounts>'0' AND price>'0'  GROUP BY matnr ORDER BY ABS(price) ASC";
		products.clear();
		try {
			Cursor productsCursor = database.rawQuery(query, null);
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getDiscountProductList(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				while (productsCursor.isAfterLast() == false) {
					Product product = cursorToProduct(productsCursor);
					products.add(product);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		Log.d("ProductListDatasource::getProductList(): ", "return list");
		return products;
	}
	
/**
 * Executes a query to return a product List
 * Returns a list of the products listed in the topn table
 * @return A list of product objects
 */
	public ArrayList<Product> getTopProductList(){
		ArrayList<Product> products = new ArrayList<Product>();
		products.clear();
		try {
			// The IN subquery selects *, so topn must have exactly one column, holding matnr
			// values. With no ORDER BY the result order is not fixed.
			String query = "SELECT DISTINCT * FROM youcatalog WHERE matnr IN (SELECT DISTINCT * FROM topn) AND price>'0' GROUP BY matnr";
			Cursor productsCursor = database.rawQuery(query, null);
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getRandomNewProductList(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				while (productsCursor.isAfterLast() == false) {
					Product product = cursorToProduct(productsCursor);
					products.add(product);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		Log.d("ProductListDatasource::getRandomNewProductList(): ", "return list");
		return products;
	}
	
/**
 * Executes a query to return a product List
 * Return a list of random new products
 * @return A list of product objects
 */
	public ArrayList<Product> getRandomNewProductList(){
		ArrayList<Product> products = new ArrayList<Product>();
		products.clear();
		try {
			// Only the exact text 'True' counts; at most 20 rows, in a new random order on each
			// call, and with no grouping, so several SKUs of one matnr can appear.
			String query = "SELECT DISTINCT * FROM youcatalog WHERE NewProducts='True' AND price>'0' ORDER BY RANDOM() LIMIT 20";
			Cursor productsCursor = database.rawQuery(query, null);
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getRandomNewProductList(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				while (productsCursor.isAfterLast() == false) {
					Product product = cursorToProduct(productsCursor);
					products.add(product);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		Log.d("ProductListDatasource::getRandomNewProductList(): ", "return list");
		return products;
	}	
	
/**
 * Executes a query to return the details of a single product 
 * @param skuID ID of the product
 * @param getRandomItem If set to true, requests a random item
 * @return A product object
 */
	public Product getProductItem( String skuID, boolean getRandomItem){
		// Returned unchanged when nothing matches or the query fails, so callers get an empty
		// Product rather than null.
		Product product = new Product();
		String query = "SELECT DISTINCT * FROM youcatalog";
		// Stays null for the random query, which has no placeholders.
		String[] args = null;
		
		if (getRandomItem == false) {
			// By default the query is just the pre-set SKUID
			query = query+" WHERE youcatalog.skuid=?";
			// A null skuID is bound as the text "null".
			args = new String[] { String.valueOf(skuID) };
		}else { 
			// Queries to return random item
			query = query+" WHERE youcatalog.matnr IN (SELECT ushaker.matnr FROM ushaker ORDER BY RANDOM() LIMIT 1)";
		}

	 
		try {
			Cursor productsCursor = database.rawQuery(query, args);
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getProductItem(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				// If several rows match, the last one is kept.
				while (productsCursor.isAfterLast() == false) {
					
					product = cursorToProductItem(productsCursor);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return product;
	}
	
/**
 * Executes a query to return the details of a single product based on matnr
 * @param matnr ID of the product
 * @return A product object
 */	
	public Product getProductItemByMatnr(String matnr ){
		Product product = new Product();
		String query = "SELECT DISTINCT * FROM youcatalog WHERE youcatalog.matnr=?";
	 
		try {
			Cursor productsCursor = database.rawQuery(query, new String[] { String.valueOf(matnr) });
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getProductItem(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				while (productsCursor.isAfterLast() == false) {
					
					// As in getProductItem, only the last matching row is kept.
					product = cursorToProductItem(productsCursor);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return product;
	}
	
/**
 * Executes a query to return the technical description of a product 
 * @param skuid SKU ID of the product
 * @return A string with technical description of the product
 */	
	public String getProdSpec(String skuid ){
		String result = null;
		String query = "SELECT DISTINCT technical FROM youprodspec WHERE SKUID=?";
	 
		try {
			Cursor productsCursor = database.rawQuery(query, new String[] { String.valueOf(skuid) });
			if ((productsCursor != null) && (productsCursor.getCount() > 0)) {
				Log.d("ProductListDatasource::getProductItem(): ", "count: " + productsCursor.getCount());
				productsCursor.moveToFirst();
				while (productsCursor.isAfterLast() == false) {
					
					// Only the last row's technical text is kept; the result stays null when
					// nothing matches or the query fails.
					result = productsCursor.getString(0);
					productsCursor.moveToNext();
				}
				productsCursor.close(); 	//close cursor
			} else if (productsCursor != null) {
				productsCursor.close();
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return result;
	}
	
/**
 * Executes a query to check if a product has C&UA 
 * @param skuID - SKU ID of the product
 * @return true if it has C&UA OR false is don't
 */
	public boolean hasCua(String skuID){
		boolean isCua = false;
		String query = "SELECT DISTINCT * FROM cua WHERE skuid=?";
		try {
			Cursor cuaProductsCursor = database.rawQuery(query, new String[] { String.valueOf(skuID) });
			if (cuaProductsCursor!=null){
				// Any matching row counts; on a query error the answer is false.
				if (cuaProductsCursor.getCount()>0){ isCua = true; }
				cuaProductsCursor.close(); 	//close cursor
			}
		}
		catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return isCua;
	}
	
/**
 *  Executes a query to return a list of related C&UA products
 * @param skuID - SKU ID of the product
 * @return An array list of product objects
 */	
	public ArrayList<Product> getCuaItems(String skuID){
		cuaProducts = new ArrayList<Product>();
		String query = "SELECT DISTINCT * FROM cua WHERE skuid=?";
		try {
			Cursor cuaProductsCursor = database.rawQuery(query, new String[] { String.valueOf(skuID) });
			String cuaItems = null;
			if ((cuaProductsCursor != null) && (cuaProductsCursor.getCount() > 0)){
				cuaProductsCursor.moveToFirst();
				while (cuaProductsCursor.isAfterLast() == false) {
					cuaItems = cuaProductsCursor.getString(1);
					// Columns 1 and 2 are joined with a comma before splitting: "A, B" and "C"
					// give "A, B,C", and after the last entry is dropped and spaces removed, A and
					// B are bound.
					cuaItems += ","+cuaProductsCursor.getString(2);
					if (cuaItems.length()>0){
						// Drop the last entry and bind the remaining comma separated SKUs
				    	String[] skus = cuaItems.substring(0, cuaItems.lastIndexOf(",")).replace(" ", "").split(",", -1);
				    	String cuaQuery = "SELECT DISTINCT * FROM youcatalog WHERE skuid IN ("+placeholders(skus.length)+") AND price>'0'  GROUP BY skuid ORDER BY ABS(price) ASC";
					    // The skus array is passed as the bind arguments, one per placeholder.
					    Cursor productsCursor = database.rawQuery(cuaQuery, skus);
					    if (productsCursor!= null){
					    	if (productsCursor.getCount() > 0){
					    		Log.d("ProductListDatasource::getCuaItems(): ", "count: " + productsCursor.getCount());
								productsCursor.moveToFirst();
								while (productsCursor.isAfterLast() == false) {
									// Results go into the cuaProducts field, which this call
									// started as a new list.
									Product product = cursorToProduct(productsCursor);
									cuaProducts.add(product);
									productsCursor.moveToNext();
								}
					    	}
					    	productsCursor.close();
					    }
				    }
					cuaProductsCursor.moveToNext();
				}
				cuaProductsCursor.close(); 	//close cursor
			} else if (cuaProductsCursor != null) {
				cuaProductsCursor.close();
			}
		}catch (SQLiteDatabaseCorruptException sqldce) { Log.d("CategoryDatasource::getCategories()","SQLiteDatabaseCorruptException:" + sqldce); }
		catch (SQLiteException sqle) { Log.d("CategoryDatasource::getCategories()","SQLiteException:" + sqle); }
		return cuaProducts;
	}
	
/**
 * Populates Product object fields with data retrieved from the database
 * @param cursor Database cursor 
 * @return A product object
 */
	private Product cursorToProduct(Cursor cursor) {
		Product product = new Product();
		// Positions follow the youcatalog column order under SELECT *; columns 0 to 12 must stay
		// in this order.
		product.setSkuid(cursor.getString(0));
		product.setMatnr(cursor.getString(1));
		product.setName(cursor.getString(2) );
		product.setDescription(cursor.getString(3) );
		// The price gets two decimals here, so "12" becomes "12,00".
		product.setPrice(addDecimals(cursor.getString(4)));
		product.setProductArea(cursor.getString(5) );
		product.setImage(cursor.getString(6) );
		product.setIqAvailability(cursor.getString(7) );
		product.setInstalments(cursor.getString(8) );
		product.setUpc(cursor.getString(9) );
		product.setNewProducts(cursor.getString(10) );
		product.setDiscounts(cursor.getString(11) );
		product.setPdf(cursor.getString(12) );
		return product;
	}

/**
 * Populates Product object fields with data retrieved from the database
 * @param cursor Database cursor 
 * @return A product object
 */	
	private Product cursorToProductItem(Cursor cursor) {
		// Same mapping as cursorToProduct; both must change together if the table columns move.
		Product product = new Product();
		product.setSkuid(cursor.getString(0));
		product.setMatnr(cursor.getString(1));
		product.setName(cursor.getString(2) );
		product.setDescription(cursor.getString(3) );
		product.setPrice(addDecimals(cursor.getString(4)));
		product.setProductArea(cursor.getString(5) );
		product.setImage(cursor.getString(6) );
		product.setIqAvailability(cursor.getString(7) );
		product.setInstalments(cursor.getString(8) );
		product.setUpc(cursor.getString(9) );
		product.setNewProducts(cursor.getString(10) );
		product.setDiscounts(cursor.getString(11));
		product.setPdf(cursor.getString(12) );
		return product;
	}
	
/**
 * Builds a comma separated list of query placeholders
 * @param count Number of placeholders
 * @return A string such as ?,?,?
 */
	private String placeholders(int count){
		StringBuilder sb = new StringBuilder();
		// A count of 3 gives "?,?,?"; a count of 0 gives an empty string.
		for (int i = 0; i < count; i++) {
			if (i > 0) { sb.append(","); }
			sb.append("?");
		}
		return sb.toString();
	}

/**
 * Adds two decimal digits to the price of added two 0
 * @param price Price including decimal digits or not
 * @return A string with price including 2 decimal digits
 */	
	private String addDecimals(String price){
		// A comma is the decimal separator: "12" becomes "12,00", "12,5" becomes "12,50", "12,50"
		// is unchanged, and "" and "0" get nothing added.
		return price + (price != null && !price.equals("") && !price.equals("0") ?price.contains(",")?price.substring(price.indexOf(",")+1).length()==1?"0":"":",00":"");
	}
}
