/*
 * Holds one matnr string for a Topn entry, with a getter and setter.
 */
package com.quasavia.nm.db;

public class Topn {
	
	String matnr;

	public String getMatnr() {
		return matnr;
	}

	public void setMatnr(String matnr) {
		this.matnr = matnr;
	}
	
}
