package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK (ad services are not rebuilt): the outcome of one play.
 */
public class AdColonyAd {
	private final boolean shown;

	AdColonyAd(boolean shown) { this.shown = shown; }

	/**
	 * Lacks the library's other outcome checks, such as skipped.
	 */
	public boolean shown() { return shown; }
}
