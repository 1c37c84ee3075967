/*
 * Showing draws nothing here, unlike AppLovin's dialog, which keeps the ad full screen until
 * closed.
 */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin SDK (ad services are not rebuilt). Showing takes the SDK's preloaded
 * ad and reports it displayed, then hidden, on the main looper; with none preloaded it shows
 * nothing.
 */
public final class AppLovinInterstitialAdDialog {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final AppLovinSdk sdk;
	private AppLovinAdDisplayListener listener;

	AppLovinInterstitialAdDialog(AppLovinSdk sdk) { this.sdk = sdk; }

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) { this.listener = listener; }

	public boolean isAdReadyToDisplay() { return sdk.hasPreloadedAd(); }

	public void show() {
		final AppLovinAd ad = sdk.takePreloadedAd();
		if (ad == null) return;
		main.post(new Runnable() { public void run() { listener.adDisplayed(ad); } });
		main.post(new Runnable() { public void run() { listener.adHidden(ad); } });
	}
}
