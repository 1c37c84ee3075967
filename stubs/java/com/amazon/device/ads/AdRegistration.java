package com.amazon.device.ads;

/**
 * Stand-in for Amazon's Mobile Ads SDK (ad services are not rebuilt): the app key that loads
 * are made with.
 */
public final class AdRegistration {
	static volatile String appKey;

	public static void setAppKey(String key) { appKey = key; }
}
