package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Store's billing service (the Play Store is not rebuilt). It knows the
 * products and prices that the host gives it and owns nothing: a purchase goes through only for a
 * product that a test's own call marked paid, and is owned until it is consumed. The host binds
 * it for BIND_ACTION in the Play Store's package, as a device would answer that action, and
 * plays the buy screen with answerBuy.
 */
public class PlayStore extends IInAppBillingService.Stub {
	public static final String PACKAGE = "com.android.vending";
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String,String> prices = new LinkedHashMap<String,String>();
	private final Set<String> paid = new HashSet<String>();
	private final Map<String,JSONObject> owned = new LinkedHashMap<String,JSONObject>();
	private String buying;
	private String buyingPackage;
	private int orders;

	public PlayStore(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String sku, String price) {
		prices.put(sku, price);
	}

	/**
	 * The next buy of sku goes through, as if the user paid for it.
	 */
	public synchronized void markPaid(String sku) {
		paid.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only the inapp type at API 3 or above is supported here; the Play Store's service also
		// accepts subs for subscriptions.
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				// Details carry only productId, type and price here; the Play Store's also give a
				// title, a description and more.
				details.add(json("productId", sku, "type", type, "price", prices.get(sku)).toString());
			}
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!prices.containsKey(sku)) return response(RESULT_ITEM_UNAVAILABLE);
		if (owned.containsKey(sku)) return response(RESULT_ITEM_ALREADY_OWNED);
		// The developer payload is dropped, so purchase data never carries it, unlike the Play
		// Store's, which returns it there.
		buying = sku;
		buyingPackage = packageName;
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
		Bundle result = response(RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	/**
	 * What the buy screen of the last buy intent hands back: the purchase data when the product
	 * was marked paid, otherwise a cancel.
	 */
	public synchronized Instrumentation.ActivityResult answerBuy() {
		if (buying == null || !paid.remove(buying)) {
			buying = null;
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
		}
		orders++;
		JSONObject purchase = json("orderId", "order." + orders, "packageName", buyingPackage, "productId", buying,
				"purchaseToken", "token." + orders + "." + buying);
		owned.put(buying, purchase);
		buying = null;
		// The signature is empty in this stub, whereas the Play Store signs the purchase data.
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The continuation token is ignored and none is returned, so every owned item comes in one
		// answer; the Play Store may page them.
		ArrayList<String> skus = new ArrayList<String>(owned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			data.add(purchase.toString());
			signatures.add("");
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String,JSONObject> entry : owned.entrySet()) {
			if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(entry.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", code);
		return result;
	}

	private static JSONObject json(String... namesAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) object.put(namesAndValues[i], namesAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}
}
