package com.amazon.device.ads;

/**
 * Stand-in for Amazon's Mobile Ads SDK (ad services are not rebuilt).
 */
public interface Ad {
}
