/*
 * Holds one favourite's skuId string, with a getter and setter.
 */
package com.quasavia.nm.db;

public class Favourites {
	String skuId;

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}
	
	
}
