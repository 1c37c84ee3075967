package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK (ad services are not rebuilt).
 */
public interface AdColonyAdListener {
	void onAdColonyAdStarted(AdColonyAd ad);
	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
