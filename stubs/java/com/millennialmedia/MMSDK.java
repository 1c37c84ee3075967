package com.millennialmedia;

import android.app.Activity;

/**
 * Stand-in for the Millennial Media SDK (ad services are not rebuilt). Ads can be made only once
 * it is initialised, and they fill only with a site id set.
 */
public final class MMSDK {
	private static volatile boolean initialized;
	private static volatile AppInfo appInfo = new AppInfo();

	public static void initialize(Activity activity) { initialized = true; }
	public static void setAppInfo(AppInfo info) { appInfo = info; }

	static void checkInitialized() throws MMException {
		if (!initialized) throw new MMException("MMSDK is not initialized");
	}

	/**
	 * Why a request for placementId cannot fill, or null when it fills.
	 */
	static String refusal(String placementId) {
		if (appInfo.getSiteId() == null || appInfo.getSiteId().length() == 0) return "no site id";
		if (placementId == null || placementId.length() == 0) return "no placement id";
		return null;
	}
}
