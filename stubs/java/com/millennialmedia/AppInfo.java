package com.millennialmedia;

/**
 * Stand-in for the Millennial Media SDK (ad services are not rebuilt): the app's site id.
 */
public class AppInfo {
	private String siteId;

	public AppInfo setSiteId(String siteId) { this.siteId = siteId; return this; }
	public String getSiteId() { return siteId; }
}
