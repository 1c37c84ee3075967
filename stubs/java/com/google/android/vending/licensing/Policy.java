/*
 * Lacks the library's allowAccess and processServerResponse.
 */
package com.google.android.vending.licensing;

/**
 * Stand-in for the Google Play licensing library (the licence server is not rebuilt): the
 * reasons a check answers with.
 */
public interface Policy {
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;
}
