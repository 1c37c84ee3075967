/*
 * Drives Chartboost interstitials at the default location through its static API. The constructor
 * starts the SDK, installs a delegate that logs cache results and turns display and dismissal into
 * controller reports, then calls onCreate. The lifecycle hooks forward each activity event so
 * Chartboost follows the host. CacheAd starts caching, CanDoAd and ShowAd check and show the
 * cached interstitial, and each dismissal caches the next one.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.chartboost.sdk.CBError;
import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

/**
 * Chartboost interstitial at the default location. Chartboost follows the host activity's
 * lifecycle and may consume the back press while an interstitial shows.
 */
public class Ads_ChartBoost implements AdvertController.AdvertBase {
	/**
	 * Held so the dismissal callback can call CacheAd with an activity.
	 */
	private Activity myparent;

	/**
	 * Class constructor
	 * @param parent parent activity
	 */
	public Ads_ChartBoost(Activity parent, String appId, String signature) {
		myparent = parent;
		Chartboost.startWithAppId(parent, appId, signature);
		// The delegate is set on the static Chartboost API, not on an ad object, so its callbacks
		// serve every interstitial at the default location.
		Chartboost.setDelegate(new ChartboostDelegate() {
			@Override
			public void didCacheInterstitial(String location) {
				Debug("Got ChartBoost inter");
			}

			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				Debug("ChartBoost inter failed (%s)", error);
			}

			@Override
			public void didDisplayInterstitial(String location) {
				RazorNativeActivity.advertController.InterstitialStarted(1);
			}

			@Override
			public void didDismissInterstitial(String location) {
				RazorNativeActivity.advertController.InterstitialFinished(1);
				CacheAd(myparent);
			}
		});
		// onCreate runs after startWithAppId and setDelegate, so the delegate is already in place
		// when the SDK starts following the activity.
		Chartboost.onCreate(parent);
		Debug("ChartBoost ads added");
	}

	private void Debug(String message, Object... params) {
		RazorNativeActivity.DebugID("ChartBoost", String.format(message, params));
	}

	@Override
	public boolean onBackPressed() {
		// Passes Chartboost's answer on; a true answer makes the controller stop asking the other
		// providers.
		return Chartboost.onBackPressed();
	}

	@Override
	public void onPause(Activity parent) {
		Chartboost.onPause(parent);
	}

	@Override
	public void onResume(Activity parent) {
		Chartboost.onResume(parent);
	}

	@Override
	public void onStart(Activity parent) {
		Chartboost.onStart(parent);
	}

	@Override
	public void onStop(Activity parent) {
		Chartboost.onStop(parent);
	}

	@Override
	public void onDestroy(Activity parent) {
		Chartboost.onDestroy(parent);
	}

	/**
	 * True when an interstitial is already cached; otherwise caching starts and false is
	 * returned.
	 */
	@Override
	public boolean CacheAd(Activity parent) {
		if (CanDoAd(parent))
			return true;
		Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
		return false;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		return Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT);
	}

	@Override
	public boolean ShowAd(Activity parent) {
		if (!CanDoAd(parent)) {
			Debug("ChartBoost: no can do");
			return false;
		}
		Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
		return true;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		return true;
	}
}
