/*
 * Pairs a name string with a guid string; both stay null until their setters are called.
 */
package com.quasavia.nm.db;

public class Guids {
	String _name;
	String _guid;
	

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}
	
	public String getGuid() {
		return _guid;
	}

	public void setGuid(String guid) {
		this._guid = guid;
	}
}
