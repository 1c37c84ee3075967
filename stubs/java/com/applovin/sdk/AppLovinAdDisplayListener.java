package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK (ad services are not rebuilt).
 */
public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);
	void adHidden(AppLovinAd ad);
}
