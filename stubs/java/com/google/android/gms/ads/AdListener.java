package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the listener of an
 * InterstitialAd or AdView.
 */
public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdOpened() {}
	public void onAdClosed() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdLeftApplication() {}
}
