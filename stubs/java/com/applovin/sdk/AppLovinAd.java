package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK (ad services are not rebuilt): one ad.
 */
public interface AppLovinAd {
}
