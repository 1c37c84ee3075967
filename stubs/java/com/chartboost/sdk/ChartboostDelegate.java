/*
 * Only four of Chartboost's delegate callbacks.
 */
package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK (ad services are not rebuilt).
 */
public abstract class ChartboostDelegate {
	public void didCacheInterstitial(String location) {}
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
	public void didDisplayInterstitial(String location) {}
	public void didDismissInterstitial(String location) {}
}
