package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics (the analytics service is not rebuilt). Instead of sending hits,
 * it keeps each one, with the tracker's own fields (tracking id, screen name) added, and logs it
 * under the tag "GAv4".
 */
public class Tracker {
	private final Map<String,String> fields = new TreeMap<String,String>();
	private final List<Map<String,String>> hits = new ArrayList<Map<String,String>>();

	Tracker(String trackingId) { fields.put("&tid", trackingId); }

	public void enableAutoActivityTracking(boolean enabled) { fields.put("&aat", String.valueOf(enabled)); }
	public void enableAdvertisingIdCollection(boolean enabled) { fields.put("&aip", String.valueOf(!enabled)); }
	public void setScreenName(String screenName) { fields.put("&cd", screenName); }

	public synchronized void send(Map<String,String> params) {
		Map<String,String> hit = new TreeMap<String,String>(fields);
		hit.putAll(params);
		hits.add(hit);
		Log.i("GAv4", "Hit kept: " + hit);
	}
}
