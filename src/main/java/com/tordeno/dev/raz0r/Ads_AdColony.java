/*
 * Wraps one AdColony video zone behind AdvertBase so the controller can cache, check and show it
 * by name. The constructor sets the custom id and configures the SDK for the zone. CanDoAd and
 * ShowAd each build a fresh video ad for that same zoneId and ask the SDK whether it is ready.
 * Playback reports go to the shared controller on RazorNativeActivity, and the host must forward
 * onPause and onResume so AdColony follows the activity.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * AdColony video zone. AdColony caches its zones by itself once configured, so CacheAd only
 * reports that a video is on its way.
 */
public class Ads_AdColony implements AdvertController.AdvertBase {
	/**
	 * The zone passed to configure; CanDoAd and ShowAd build their ads for this same zone, so it
	 * must match what was configured.
	 */
	private String zoneId;

	/**
	 * Class constructor
	 * @param parent parent activity
	 * @param deviceId sent to AdColony as the custom id
	 */
	public Ads_AdColony(Activity parent, String appId, String zoneId, String deviceId) {
		this.zoneId = zoneId;
		AdColony.setCustomID(deviceId);
		AdColony.configure(parent, "store:google", appId, zoneId);
		Debug("AdColony ads added");
	}

	private void Debug(String message, Object... params) {
		RazorNativeActivity.DebugID("AdColony", String.format(message, params));
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPause(Activity parent) {
		AdColony.pause();
	}

	@Override
	public void onResume(Activity parent) {
		AdColony.resume(parent);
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
		Debug("AdColony caches by itself");
		return true;
	}

	@Override
	public boolean CanDoAd(Activity parent) {
		return new AdColonyVideoAd(zoneId).isReady();
	}

	/**
	 * Started is reported when the video starts, Finished when the attempt ends, with 0 when
	 * nothing was shown.
	 */
	@Override
	public boolean ShowAd(Activity parent) {
		// Checking readiness first returns false without creating a listener or reporting
		// anything.
		if (!CanDoAd(parent)) {
			Debug("AdColony: no can do");
			return false;
		}
		new AdColonyVideoAd(zoneId).withListener(new AdColonyAdListener() {
			@Override
			public void onAdColonyAdStarted(AdColonyAd ad) {
				RazorNativeActivity.advertController.VideoStarted(1);
			}

			@Override
			public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
				RazorNativeActivity.advertController.VideoFinished(ad.shown() ? 1 : 0);
			}
		}).show();
		return true;
	}

	@Override
	public boolean SetCustomID(Activity parent, String ID) {
		AdColony.setCustomID(ID);
		return true;
	}
}
