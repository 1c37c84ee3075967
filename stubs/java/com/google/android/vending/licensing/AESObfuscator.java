package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library (the licence server is not rebuilt). Nothing is
 * ever stored for it to obfuscate, since the stand-in server never grants a licence.
 */
public class AESObfuscator {
	/**
	 * Unlike the library's, no key is made from these arguments.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {}
}
