package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt).
 */
public final class Receipt {
	private final String receiptId;
	private final String sku;

	/**
	 * Only the id and SKU are kept; Amazon's receipt also has a product type and dates.
	 */
	public Receipt(String receiptId, String sku) { this.receiptId = receiptId; this.sku = sku; }

	public String getReceiptId() { return receiptId; }
	public String getSku() { return sku; }
}
