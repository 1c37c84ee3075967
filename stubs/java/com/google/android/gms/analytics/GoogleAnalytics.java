package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (the analytics service is not rebuilt): it makes the trackers.
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Logger logger = new Logger() {
		/** The stand-in logs only the hits that trackers keep, whatever the level. */
		public void setLogLevel(int level) {}
	};

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Logger getLogger() { return logger; }

	public Tracker newTracker(String trackingId) { return new Tracker(trackingId); }
}
