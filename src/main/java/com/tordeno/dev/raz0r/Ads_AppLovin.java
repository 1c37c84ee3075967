/*
 * Puts the AppLovin interstitial dialog behind AdvertBase. The constructor initializes the SDK,
 * creates one dialog for the activity and hooks its display listener. Displayed and hidden ads
 * then become the controller's InterstitialStarted and InterstitialFinished reports. CanDoAd asks
 * the dialog whether an ad is ready, ShowAd posts show to the UI thread, and the lifecycle hooks
 * do nothing.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * AppLovin interstitial. The SDK takes its key from the manifest and preloads ads by itself, so
 * CacheAd only reports that.
 */
public class Ads_AppLovin implements AdvertController.AdvertBase {
	private AppLovinInterstitialAdDialog interstitial;

	/**
	 * Class constructor
	 * @param parent parent activity
	 */
	public Ads_AppLovin(Activity parent) {
		AppLovinSdk.initializeSdk(parent);
		// The SDK instance is fetched after initializeSdk, so the dialog is built on the
		// initialized SDK for this activity.
		interstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(parent), parent);
		interstitial.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd ad) {
				RazorNativeActivity.advertController.InterstitialStarted(1);
			}

			@Override
			public void adHidden(AppLovinAd ad) {
				RazorNativeActivity.advertController.InterstitialFinished(1);
			}
		});
		Debug("AppLovin ads added");
	}

	private void Debug(String message, Object... params) {
		RazorNativeActivity.DebugID("AppLovin", String.format(message, params));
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

	@Override
	public boolean CacheAd(Activity parent) {
		Debug("AppLovin preloads by itself");
		return true;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		return interstitial.isAdReadyToDisplay();
	}

	@Override
	public boolean ShowAd(Activity parent) {
		if (!CanDoAd(parent)) {
			Debug("AppLovin: no can do");
			return false;
		}
		// ShowAd returns true once the show is posted, before the dialog appears; the start is
		// reported only when adDisplayed fires.
		parent.runOnUiThread(new Runnable() {
			public void run() {
				interstitial.show();
			}
		});
		return true;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		return true;
	}
}
