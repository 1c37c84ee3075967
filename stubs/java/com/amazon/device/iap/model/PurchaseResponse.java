package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt).
 */
public final class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestStatus status;
	private final Receipt receipt;

	/**
	 * requestId is dropped and no user data is kept; Amazon's response returns both.
	 */
	public PurchaseResponse(RequestId requestId, RequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() { return status; }
	public Receipt getReceipt() { return receipt; }
}
