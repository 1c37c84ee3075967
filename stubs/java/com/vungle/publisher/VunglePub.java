package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Vungle SDK (ad services are not rebuilt). Initialised with an app id it
 * caches a video by itself; an empty app id leaves nothing playable. Playing reports start, then
 * end, and the next video is cached. No video plays while paused. Callbacks arrive on the main
 * looper.
 */
public final class VunglePub {
	private static final VunglePub instance = new VunglePub();

	private final Handler main = new Handler(Looper.getMainLooper());
	private EventListener[] listeners = new EventListener[0];
	private String appId;
	private volatile boolean playable;
	private volatile boolean paused;

	public static VunglePub getInstance() { return instance; }

	public boolean init(Context context, String appId) {
		this.appId = appId;
		playable = false;
		main.post(new Runnable() { public void run() { cacheNext(); } });
		return true;
	}

	private void cacheNext() {
		// Caching is immediate with no download, unlike Vungle, which fetches the video first.
		playable = appId != null && appId.length() > 0;
		for (EventListener l : listeners) {
			if (playable) l.onAdPlayableChanged(true); else l.onAdUnavailable("invalid app id");
		}
	}

	public void setEventListeners(EventListener... listeners) { this.listeners = listeners; }
	public boolean isAdPlayable() { return playable && !paused; }
	public void onPause() { paused = true; }
	public void onResume() { paused = false; }

	public void playAd() {
		if (!isAdPlayable()) {
			main.post(new Runnable() {
				public void run() { for (EventListener l : listeners) l.onAdUnavailable("no ad playable"); }
			});
			return;
		}
		playable = false;
		main.post(new Runnable() {
			public void run() {
				// No video plays here and onAdEnd always reports no click.
				for (EventListener l : listeners) l.onAdStart();
				for (EventListener l : listeners) l.onAdEnd(false);
				cacheNext();
			}
		});
	}
}
