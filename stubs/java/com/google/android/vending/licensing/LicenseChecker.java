package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Google Play licensing library. The licence server is not rebuilt and this
 * stand-in always refuses: every check answers dontAllow(Policy.NOT_LICENSED), from another
 * thread as a real check does. Nothing lets a check pass.
 */
public class LicenseChecker {
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		}).start();
	}

	/**
	 * Empty here; the library's version unbinds from the licensing service.
	 */
	public void onDestroy() {}
}
