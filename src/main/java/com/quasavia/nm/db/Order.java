/*
 * Holds one order's number, date, products, total price and zip, all as strings stored and
 * returned unchanged.
 */
package com.quasavia.nm.db;

public class Order {
	String _order_no;
	String _order_date;
	/**
	 * Products and total price are plain strings, so any formatting or parsing of them is left to
	 * callers.
	 */
	String _products;
	String _total_price;
	String _zip;
	
	
	
	public String getOrderNo() {
		return _order_no;
	}

	public void setOrderNo(String order_no) {
		this._order_no = order_no;
	}

	public String getOrderDate() {
		return _order_date;
	}

	public void setOrderDate(String order_date) {
		this._order_date = order_date;
	}

	public String getProducts() {
		return _products;
	}

	public void setProducts(String products) {
		this._products = products;
	}
	
	
	public String getTotalPrice() {
		return _total_price;
	}

	public void setTotalPrice(String total_price) {
		this._total_price = total_price;
	}
	
	
	public String getZip() {
		return _zip;
	}

	public void setZip(String zip) {
		this._zip = zip;
	}

}
