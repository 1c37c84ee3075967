package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt).
 */
public final class Product {
	private final String sku;
	private final String price;

	/**
	 * Only SKU and price are kept; Amazon's Product also has a title and a description.
	 */
	public Product(String sku, String price) { this.sku = sku; this.price = price; }

	public String getSku() { return sku; }
	public String getPrice() { return price; }
}
