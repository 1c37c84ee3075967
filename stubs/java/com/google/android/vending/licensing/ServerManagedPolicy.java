package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Google Play licensing library (the licence server is not rebuilt).
 */
public class ServerManagedPolicy implements Policy {
	/**
	 * Keeps nothing; the library's policy caches server answers in preferences.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {}
}
