package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt).
 */
public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
