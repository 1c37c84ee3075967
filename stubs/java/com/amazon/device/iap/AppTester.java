package com.amazon.device.iap;

import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's Appstore in its App Tester sandbox (the Appstore is not rebuilt): the
 * products and prices that the host gives it, and the receipts of the purchases that went
 * through. It owns nothing: a purchase goes through only for a product that a test's own call
 * marked paid.
 */
public final class AppTester {
	static final String USER_ID = "AppTesterUser";

	static final Map<String,String> prices = new LinkedHashMap<String,String>();
	static final Set<String> paid = new HashSet<String>();
	static final List<Receipt> receipts = new ArrayList<Receipt>();
	static final Set<String> fulfilled = new HashSet<String>();
	static int reported;

	public static synchronized void addProduct(String sku, String price) {
		prices.put(sku, price);
	}

	/**
	 * The next purchase of sku goes through, as if the customer paid for it.
	 */
	public static synchronized void markPaid(String sku) {
		paid.add(sku);
	}
}
