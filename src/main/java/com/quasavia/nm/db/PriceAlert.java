/*
 * Holds one price alert: the product's sku id, its matnr and the alert price, each as a string.
 */
package com.quasavia.nm.db;

public class PriceAlert {
	String skuId;
	String matnr;
	String price;

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getMatnr() {
		return matnr;
	}

	public void setMatnr(String matnr) {
		this.matnr = matnr;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
