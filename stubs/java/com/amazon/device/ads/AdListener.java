package com.amazon.device.ads;

/**
 * Stand-in for Amazon's Mobile Ads SDK (ad services are not rebuilt).
 */
public interface AdListener {
	/**
	 * Only three callbacks are declared here; Amazon's listener also has expand and collapse
	 * callbacks.
	 */
	void onAdLoaded(Ad ad);
	void onAdFailedToLoad(Ad ad, AdError error);
	void onAdDismissed(Ad ad);
}
