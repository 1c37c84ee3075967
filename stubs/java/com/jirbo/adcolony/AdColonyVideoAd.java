package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK (ad services are not rebuilt). Playing a zone's cached video
 * reports started, then finished as shown, and the zone caches its next video; otherwise the
 * attempt finishes unshown.
 */
public class AdColonyVideoAd {
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) { this.zoneId = zoneId; }

	public AdColonyVideoAd withListener(AdColonyAdListener listener) { this.listener = listener; return this; }

	public boolean isReady() { return !AdColony.paused && AdColony.cachedZones.contains(zoneId); }

	public void show() {
		final boolean ready = isReady();
		AdColony.main.post(new Runnable() {
			public void run() {
				// No video plays here, unlike AdColony, which shows it full screen before
				// finishing.
				if (ready) listener.onAdColonyAdStarted(new AdColonyAd(true));
				listener.onAdColonyAdAttemptFinished(new AdColonyAd(ready));
			}
		});
	}
}
