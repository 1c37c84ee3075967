/*
 * Drives one Amazon interstitial. The constructor registers the app key, then builds the ad with a
 * listener that keeps GotAd in step with load results. CacheAd starts loads and CanDoAd reads
 * GotAd. ShowAd clears GotAd before showing so the same ad cannot be shown twice, and each
 * dismissal reports the finish and loads the next ad. Loading and showing run on the UI thread,
 * while the listener callbacks write the shared flag.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;

/**
 * Amazon interstitial. After each dismissal the next ad is loaded.
 */
public class Ads_Amazon implements AdvertController.AdvertBase {
	private InterstitialAd interstitial;
	/**
	 * Kept so the dismissal callback, which has no activity of its own, can start the next load.
	 */
	private Activity myparent;
	/**
	 * True only between onAdLoaded and the next show or load failure; CanDoAd reports it.
	 */
	private boolean GotAd = false;

	/**
	 * Class constructor
	 * @param parent parent activity
	 */
	public Ads_Amazon(Activity parent, String appId) {
		myparent = parent;
		AdRegistration.setAppKey(appId);
		interstitial = new InterstitialAd(parent);
		interstitial.setListener(new AdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				GotAd = true;
				Debug("Got Amazon inter");
			}

			@Override
			public void onAdFailedToLoad(Ad ad, AdError error) {
				GotAd = false;
				Debug("Amazon inter failed to load (%s)", error.getMessage());
			}

			@Override
			public void onAdDismissed(Ad ad) {
				RazorNativeActivity.advertController.InterstitialFinished(1);
				CacheAd(myparent);
			}
		});
		Debug("Amazon ads added");
	}

	private void Debug(String message, Object... params) {
		RazorNativeActivity.DebugID("Amazon", String.format(message, params));
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPause(Activity parent) {
	}

	@Override
	public void onResume(Activity parent) {
	}

	@Override
	public void onStart(Activity parent) {
	}

	@Override
	public void onStop(Activity parent) {
	}

	@Override
	public void onDestroy(Activity parent) {
	}

	/**
	 * True when an ad is already loaded; otherwise a load starts on the UI thread and false is
	 * returned.
	 */
	@Override
	public boolean CacheAd(Activity parent) {
		if (CanDoAd(parent))
			return true;
		parent.runOnUiThread(new Runnable() {
			public void run() {
				interstitial.loadAd();
			}
		});
		return false;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		return GotAd;
	}

	/**
	 * The start is reported as soon as the SDK takes the show.
	 */
	@Override
	public boolean ShowAd(Activity parent) {
		if (!CanDoAd(parent)) {
			Debug("Amazon: no can do");
			return false;
		}
		// Cleared before the show is posted, so CanDoAd answers false at once and a second ShowAd
		// call made before the UI thread runs returns false.
		GotAd = false;
		parent.runOnUiThread(new Runnable() {
			public void run() {
				// When showAd returns false nothing is reported and GotAd stays false, so the next
				// CacheAd starts a new load.
				if (interstitial.showAd())
					RazorNativeActivity.advertController.InterstitialStarted(1);
			}
		});
		return true;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		return true;
	}
}
