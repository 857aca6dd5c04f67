/*
 * Holds a single matnr string for an availability alert, with a getter and setter.
 */
package com.quasavia.nm.db;

public class AvailabilityAlert {
	String _matnr;
	

	public String getMatnr() {
		return _matnr;
	}

	public void setMatnr(String matnr) {
		this._matnr = matnr;
	}
		

}
