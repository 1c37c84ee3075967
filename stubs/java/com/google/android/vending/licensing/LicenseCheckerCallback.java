package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library (the licence server is not rebuilt).
 */
public interface LicenseCheckerCallback {
	void allow(int reason);
	void dontAllow(int reason);
	void applicationError(int errorCode);
}
