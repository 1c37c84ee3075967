package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt).
 */
public final class RequestId {
	private final String id = UUID.randomUUID().toString();

	@Override
	public String toString() { return id; }
}
