package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt).
 */
public final class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus status;
	private final Map<String,Product> productData;
	private final Set<String> unavailableSkus;

	/**
	 * requestId is ignored in this stub, while Amazon's response keeps it for getRequestId.
	 */
	public ProductDataResponse(RequestId requestId, RequestStatus status, Map<String,Product> productData, Set<String> unavailableSkus) {
		this.status = status;
		this.productData = productData;
		this.unavailableSkus = unavailableSkus;
	}

	public RequestStatus getRequestStatus() { return status; }
	public Map<String,Product> getProductData() { return productData; }
	public Set<String> getUnavailableSkus() { return unavailableSkus; }
}
