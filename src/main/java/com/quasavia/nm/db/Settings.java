/*
 * Holds one settings row: an id, the autologin, autoupdate and push options, a device id and an
 * image, and the user's name, address and phone fields, all as strings with plain getters and
 * setters.
 */
package com.quasavia.nm.db;

public class Settings {
	String _id;
	/**
	 * The three option fields are strings rather than booleans; whatever text was stored comes
	 * back unchanged, and each is null until set.
	 */
	String _autologin;
	String _autoupdate;
	String _push;
	String _device_id;
	String _image_mobile;
	String _name;
	String _surname;
	String _address;
	String _house_no;
	String _zip;
	String _telephone;
	
	public String getID() {
		return _id;
	}

	public void setID(String id) {
		this._id = id;
	}
	
	public String getAutologin() {
		return _autologin;
	}

	public void setAutologin(String autologin) {
		this._autologin = autologin;
	}
	
	public String getAutoupdate() {
		return _autoupdate;
	}

	public void setAutoupdate(String autoupdate) {
		this._autoupdate = autoupdate;
	}
	
	public String getPush() {
		return _push;
	}

	public void setPush(String push) {
		this._push = push;
	}
	
	public String getDeviceId() {
		return _device_id;
	}

	public void setDeviceId(String device_id) {
		this._device_id = device_id;
	}
	
	public String getImageMobile() {
		return _image_mobile;
	}

	public void setImageMobile(String image_mobile) {
		this._image_mobile = image_mobile;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}
	
	public String getSurname() {
		return _surname;
	}

	public void setSurname(String surname) {
		this._surname = surname;
	}
	
	public String getAddress() {
		return _address;
	}

	public void setAddress(String address) {
		this._address = address;
	}
	
	public String getHouseNo() {
		return _house_no;
	}

	public void setHouseNo(String houseNo) {
		this._house_no = houseNo;
	}
	
	public String getZip() {
		return _zip;
	}

	public void setZip(String zip) {
		this._zip = zip;
	}
	
	 public String getTelephone() {
			return _telephone;
		}

		public void setTelephone(String telephone) {
			this._telephone = telephone;
		}


}
