package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK (ad services are not rebuilt). Once configured with an app id,
 * each named zone caches a video by itself (posted on the main looper); an empty app or zone id
 * caches nothing. No video plays while paused.
 */
public final class AdColony {
	static final Handler main = new Handler(Looper.getMainLooper());
	static final Set<String> cachedZones = Collections.synchronizedSet(new HashSet<String>());
	static volatile boolean paused;

	public static void configure(Activity activity, String clientOptions, final String appId, final String... zoneIds) {
		main.post(new Runnable() {
			public void run() {
				for (String zoneId : zoneIds) cache(appId, zoneId);
			}
		});
	}

	static void cache(String appId, String zoneId) {
		// Caching is instant and local, where AdColony downloads the zone's video from its
		// servers.
		if (appId != null && appId.length() > 0 && zoneId != null && zoneId.length() > 0) cachedZones.add(zoneId);
	}

	/** The custom id goes with the reports to AdColony's servers, which are not rebuilt. */
	public static void setCustomID(String id) {}
	public static void pause() { paused = true; }
	public static void resume(Activity activity) { paused = false; }
}
