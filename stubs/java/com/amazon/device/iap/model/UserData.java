package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt).
 */
public final class UserData {
	private final String userId;

	/**
	 * No marketplace is kept, unlike Amazon's UserData.
	 */
	public UserData(String userId) { this.userId = userId; }

	public String getUserId() { return userId; }
}
