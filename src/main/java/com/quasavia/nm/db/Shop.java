/*
 * Holds one shop entry: name, details, coordinates as doubles, and strings for nomos, zoom level
 * and shop. The fields are package-visible, and nomos and zoomLevel have setters but no getters.
 */
package com.quasavia.nm.db;

public class Shop {
	String nomos;
	String shopName;
	String shopDetails;
	/**
	 * Latitude and longitude stay 0.0 until they are set.
	 */
	double shopLat;
	double shopLon;
	String zoomLevel;
	String shop;

	public void setNomos(String nomos) {
		this.nomos = nomos;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopDetails() {
		return shopDetails;
	}

	public void setShopDetails(String shopDetails) {
		this.shopDetails = shopDetails;
	}

	public double getShopLat() {
		return shopLat;
	}

	public void setShopLat(double shopLat) {
		this.shopLat = shopLat;
	}

	public double getShopLon() {
		return shopLon;
	}

	public void setShopLon(double shopLon) {
		this.shopLon = shopLon;
	}

	public void setZoomLevel(String zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

}
