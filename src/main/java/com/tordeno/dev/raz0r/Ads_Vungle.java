/*
 * Puts the Vungle video SDK behind AdvertBase through its shared VunglePub instance. The
 * constructor initializes it for the app id and registers one event listener. That listener turns
 * ad start and end into controller video reports and logs playability changes. CanDoAd asks
 * whether an ad is playable, ShowAd plays it, and onPause and onResume are forwarded to the SDK.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Vungle video. Vungle caches its next video by itself, so CacheAd only reports that.
 */
public class Ads_Vungle implements AdvertController.AdvertBase {
	/**
	 * getInstance returns the SDK's single publisher object, which is held for the init, lifecycle
	 * and play calls.
	 */
	private final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Class constructor
	 * @param parent parent activity
	 */
	public Ads_Vungle(Activity parent, String appId) {
		vunglePub.init(parent, appId);
		vunglePub.setEventListeners(new EventListener() {
			@Override
			public void onAdStart() {
				RazorNativeActivity.advertController.VideoStarted(1);
			}

			@Override
			public void onAdEnd(boolean wasCallToActionClicked) {
				// Reported as 1 on every end, whether or not the call to action was clicked.
				RazorNativeActivity.advertController.VideoFinished(1);
			}

			@Override
			public void onAdPlayableChanged(boolean isAdPlayable) {
				Debug("Vungle playable: %b", isAdPlayable);
			}

			@Override
			public void onAdUnavailable(String reason) {
				Debug("Vungle unavailable: %s", reason);
			}
		});
		Debug("Vungle ads added");
	}

	private void Debug(String message, Object... params) {
		RazorNativeActivity.DebugID("Vungle", String.format(message, params));
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPause(Activity parent) {
		vunglePub.onPause();
	}

	@Override
	public void onResume(Activity parent) {
		vunglePub.onResume();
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
		Debug("Vungle caches by itself");
		return true;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		return vunglePub.isAdPlayable();
	}

	@Override
	public boolean ShowAd(Activity parent) {
		if (!CanDoAd(parent)) {
			Debug("Vungle: no can do");
			return false;
		}
		vunglePub.playAd();
		return true;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		return true;
	}
}
