/*
 * Holds one product's columns as strings with getters and setters, plus isEmpty, which treats a
 * product with no matnr as empty. Nothing is converted or checked on the way in or out.
 */
package com.quasavia.nm.db;

public class Product {

	String skuid;
	String matnr;
	String name;
	String description;
	String price;
	String productArea;
	String image;
	/**
	 * These two fields start with a capital letter, so their setters assign them without this,
	 * since the lowercase parameter names differ.
	 */
	String IqAvailability;
	String Instalments;
	String upc;
	String newProducts;
	String discounts;
	String pdf;
	String technical;
	
	public String getSkuId() {
		return skuid;
	}
	
	/**
	 * The setter is spelled setSkuid while the getter is getSkuId; both use the skuid field.
	 */
	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}
	public String getMatnr() {
		return matnr;
	}
	
	public void setMatnr(String matnr) {
		this.matnr = matnr;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getProductArea() {
		return productArea;
	}
	
	public void setProductArea(String productArea) {
		this.productArea = productArea;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getIqAvailability() {
		return IqAvailability;
	}
	
	public void setIqAvailability(String iqAvailability) {
		IqAvailability = iqAvailability;
	}
	
	public String getInstalments() {
		return Instalments;
	}
	
	public void setInstalments(String instalments) {
		Instalments = instalments;
	}
	
	public String getUpc() {
		return upc;
	}
	
	public void setUpc(String upc) {
		this.upc = upc;
	}
	
	public String getNewProducts() {
		return newProducts;
	}
	
	public void setNewProducts(String newProducts) {
		this.newProducts = newProducts;
	}
	
	public String getDiscounts() {
		return discounts;
	}
	
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	
	public String getPdf() {
		return pdf;
	}
	
	public void setPdf(String pdf) {
		this.pdf = pdf;
	}
	
	public String getTechnical() {
		return technical;
	}
	
	public void setTechnical(String technical) {
		this.technical = technical;
	}
	
	/**
	 * Only matnr decides emptiness: a product with a name and price but a null matnr is empty,
	 * while one whose matnr is an empty string is not.
	 */
	public boolean isEmpty(){
		if(this.matnr == null)
			return true;
		else
			return false;
	}
	

}
