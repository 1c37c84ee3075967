package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Amazon's Mobile Ads SDK (ad services are not rebuilt). A load fills unless the app
 * key is empty; showing a loaded ad answers true and later reports it dismissed. Callbacks arrive
 * on the main looper.
 */
public final class InterstitialAd implements Ad {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private volatile boolean loaded;

	public InterstitialAd(Activity activity) {}

	public void setListener(AdListener listener) { this.listener = listener; }

	public boolean loadAd() {
		main.post(new Runnable() {
			public void run() {
				String key = AdRegistration.appKey;
				if (key == null || key.length() == 0) {
					listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "no app key"));
				} else {
					loaded = true;
					listener.onAdLoaded(InterstitialAd.this);
				}
			}
		});
		return true;
	}

	public boolean showAd() {
		if (!loaded) return false;
		loaded = false;
		// No ad is displayed in this stub, so dismissal is posted at once; Amazon's fires when the
		// user closes the shown ad.
		main.post(new Runnable() { public void run() { listener.onAdDismissed(InterstitialAd.this); } });
		return true;
	}
}
