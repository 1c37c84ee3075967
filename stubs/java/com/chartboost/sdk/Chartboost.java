package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (ad services are not rebuilt). A session started with an app id
 * and signature caches interstitials; without them a cache fails. An interstitial shows only in a
 * started host activity: displayed, then dismissed, unless back dismisses it first. Callbacks
 * arrive on the main looper.
 */
public final class Chartboost {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Set<String> cached = Collections.synchronizedSet(new HashSet<String>());
	private static volatile String appId;
	private static volatile String appSignature;
	private static volatile Activity host;
	private static volatile String showing;
	private static ChartboostDelegate delegate = new ChartboostDelegate() {};

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
		appSignature = signature;
		cached.clear();
	}

	public static void setDelegate(ChartboostDelegate d) { delegate = d; }

	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) { host = activity; }
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) { if (host == activity) host = null; }
	public static void onDestroy(Activity activity) { onStop(activity); }

	/**
	 * True when an interstitial was showing; back then dismisses it.
	 */
	public static boolean onBackPressed() {
		return showing != null && dismiss();
	}

	private static boolean dismiss() {
		final String location = showing;
		showing = null;
		main.post(new Runnable() { public void run() { delegate.didDismissInterstitial(location); } });
		return true;
	}

	public static boolean hasInterstitial(String location) { return cached.contains(location); }

	public static void cacheInterstitial(final String location) {
		main.post(new Runnable() {
			public void run() {
				if (appId == null || appId.length() == 0 || appSignature == null || appSignature.length() == 0) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
				} else {
					// Caching succeeds with no download once an id and signature are set, where
					// Chartboost fetches the ad first.
					cached.add(location);
					delegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static void showInterstitial(final String location) {
		main.post(new Runnable() {
			public void run() {
				if (host == null) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_HOST_ACTIVITY);
				} else if (!cached.remove(location)) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				} else {
					showing = location;
					delegate.didDisplayInterstitial(location);
					// Dismissal follows at once with nothing drawn, whereas Chartboost keeps the
					// interstitial up until the user closes it.
					main.post(new Runnable() { public void run() { if (location.equals(showing)) dismiss(); } });
				}
			}
		});
	}
}
