package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK (ad services are not rebuilt).
 */
public final class CBLocation {
	/**
	 * Only the default of Chartboost's location constants.
	 */
	public static final String LOCATION_DEFAULT = "Default";
}
