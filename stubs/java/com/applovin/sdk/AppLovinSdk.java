package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK (ad services are not rebuilt). It reads its key from the
 * manifest's meta-data "applovin.sdk.key" and, with a key, preloads an interstitial by itself
 * (posted on the main looper), and again after each one is shown.
 */
public final class AppLovinSdk {
	private static AppLovinSdk instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String sdkKey;
	private volatile AppLovinAd preloaded;

	private AppLovinSdk(Context context) {
		String key = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) key = info.metaData.getString("applovin.sdk.key");
		} catch (PackageManager.NameNotFoundException e) {
		}
		sdkKey = key;
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) instance = new AppLovinSdk(context.getApplicationContext());
		return instance;
	}

	public static void initializeSdk(Context context) {
		getInstance(context).preload();
	}

	/**
	 * Hands over the preloaded ad, or null, and preloads the next.
	 */
	public AppLovinAd takePreloadedAd() {
		AppLovinAd ad = preloaded;
		preloaded = null;
		if (ad != null) preload();
		return ad;
	}

	public boolean hasPreloadedAd() { return preloaded != null; }

	private void preload() {
		main.post(new Runnable() {
			public void run() {
				// The ad is made locally with no request, where AppLovin fetches one from its
				// servers.
				if (sdkKey != null && sdkKey.length() > 0 && preloaded == null) preloaded = new AppLovinAd() {};
			}
		});
	}
}
