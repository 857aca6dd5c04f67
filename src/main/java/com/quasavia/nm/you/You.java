package com.quasavia.nm.you;

import android.app.Application;

/**
 * This class extends the "Application" class. In this class various application
 * specific initializations can be done and the data can be stored as "global"
 * data.
 */
public class You extends Application {

	private boolean hasGSF;
	private String databaseFolder;
	private boolean imgMobile;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * Sets the hasGSF.
	 * 
	 * @param gsf
	 */
	public void setGsf(boolean gsf) {
		this.hasGSF = gsf;
	}

	/**
	 * Gets the hasGSF.
	 */
	public boolean getGsf() {
		return this.hasGSF;
	}
	
	/**
	 * Sets the database folder.
	 * 
	 * @param dbFolder
	 */
	public void setDatabaseFolder(String dbFolder) {
		this.databaseFolder = dbFolder;
	}
	
	/**
	 * Gets the database folder.
	 */
	public String getDatabaseFolder() {
		return this.databaseFolder;
	}
	
	/**
	 * Sets the imgMobile
	 * 
	 * @param img_mobile
	 */
	public void setImgMobile(boolean img_mobile) {
		this.imgMobile = img_mobile;
	}
	
	/**
	 * Gets the imgMobile
	 */
	public boolean getImgMobile() {
		return this.imgMobile;
	}

}
