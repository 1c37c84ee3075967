package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK (ad services are not rebuilt).
 */
public final class CBError {
	/**
	 * Only three of Chartboost's many impression errors.
	 */
	public enum CBImpressionError { SESSION_NOT_STARTED, NO_AD_FOUND, NO_HOST_ACTIVITY }
}
