package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt). A load fills unless the
 * ad unit id is empty; a show of a loaded ad reports opened, then closed. Callbacks arrive on the
 * main looper.
 */
public final class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener = new AdListener() {};
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
	public void setAdListener(AdListener listener) { this.listener = listener; }
	public boolean isLoaded() { return loaded; }

	public void loadAd(AdRequest request) {
		main.post(new Runnable() {
			public void run() {
				AdRequest.answer(adUnitId, listener, new Runnable() { public void run() { loaded = true; } });
			}
		});
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		// Opened and closed follow each other with nothing drawn, where Google's interstitial
		// stays up until the user closes it.
		main.post(new Runnable() { public void run() { listener.onAdOpened(); } });
		main.post(new Runnable() { public void run() { listener.onAdClosed(); } });
	}
}
