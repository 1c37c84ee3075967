/*
 * Talks to the Play Store billing service over a bound AIDL connection. BindService must come
 * first. IsNowConnected turns true only once onServiceConnected has stored the binder and found
 * in-app billing supported, and every other call checks it. GetPrices queries SKU details on a
 * worker thread. Buy launches the store's buy intent, and onActivityResult turns the answer into
 * onIAP_PurchaseComplete or onIAP_BuyError. ProcessOutstandingPurchases and ConsumePurchase handle
 * items already owned, and onDestroy unbinds and drops the binder.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Google Play in-app billing (v3) through the Play Store's billing service. Results reach the
 * engine through RazorNativeActivity's onIAP_* natives, with its BILLING_RESPONSE_RESULT_* codes.
 */
public class IAP_Purchases {
	/**
	 * The billing API version passed to every service call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final String packageName;
	private final ArrayList<String> products = new ArrayList<String>();
	/**
	 * This field and billingSupported are volatile because the connection callbacks set them on
	 * the main thread while GetPrices reads them from its own thread.
	 */
	private volatile IInAppBillingService mService = null;
	private volatile boolean billingSupported = false;
	/**
	 * Records whether bindService succeeded, so onDestroy unbinds only a real binding.
	 */
	private boolean bound = false;

	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			try {
				// Support is checked once per connection, and a RemoteException counts as
				// unsupported.
				billingSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP) == RazorNativeActivity.BILLING_RESPONSE_RESULT_OK;
			} catch (RemoteException e) {
				billingSupported = false;
			}
			RazorNativeActivity.Debug("Billing service connected, billing supported: %b", billingSupported);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A lost connection makes IsNowConnected false until onServiceConnected runs again.
			mService = null;
			billingSupported = false;
		}
	};

	public IAP_Purchases(Activity activity) {
		packageName = activity.getPackageName();
	}

	public void BindService(Activity activity) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bound = activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * True once the service is bound and supports in-app billing.
	 */
	public boolean IsNowConnected() {
		return mService != null && billingSupported;
	}

	public void AddProduct(String id) {
		synchronized (products) {
			// The check keeps the list free of duplicates, so each SKU is queried once.
			if (!products.contains(id))
				products.add(id);
		}
	}

	/**
	 * Runs off the calling thread: onIAP_NewPrice for each product the store knows, then always
	 * onIAP_FinishedFetchingPrices.
	 */
	public void GetPrices() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (IsNowConnected()) {
						Bundle query = new Bundle();
						synchronized (products) {
							// Copied under the lock so AddProduct on another thread cannot change
							// the list mid-query.
							query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(products));
						}
						Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
						// Any other response code sends no prices, but
						// onIAP_FinishedFetchingPrices below still runs.
						if (details.getInt("RESPONSE_CODE") == RazorNativeActivity.BILLING_RESPONSE_RESULT_OK) {
							for (String detail : details.getStringArrayList("DETAILS_LIST")) {
								JSONObject product = new JSONObject(detail);
								RazorNativeActivity.onIAP_NewPrice(product.getString("productId"), product.getString("price"));
							}
						}
					}
				} catch (Exception e) {
					// JSON errors, a missing DETAILS_LIST or a lost service all end here and are
					// only logged.
					RazorNativeActivity.Debug("GetPrices failed: %s", e.toString());
				}
				RazorNativeActivity.onIAP_FinishedFetchingPrices();
			}
		}).start();
	}

	/**
	 * Starts the store's buy screen for REQUEST_CODE_IAP; its answer arrives in onActivityResult.
	 * Otherwise onIAP_BuyError gets the store's code and false is returned.
	 */
	public boolean Buy(String id, Activity activity) {
		// Starts as billing unavailable, so a call made while not connected reports that code.
		int code = RazorNativeActivity.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		if (IsNowConnected()) {
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, packageName, id, ITEM_TYPE_INAPP, "");
				code = buyIntentBundle.getInt("RESPONSE_CODE");
				if (code == RazorNativeActivity.BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// The three zeros set no flags, and the empty Intent adds no extras.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RazorNativeActivity.REQUEST_CODE_IAP, new Intent(), 0, 0, 0);
					return true;
				}
			} catch (Exception e) {
				RazorNativeActivity.Debug("Buy(%s) failed: %s", id, e.toString());
				// Any exception, including a missing BUY_INTENT, becomes the generic error code.
				code = RazorNativeActivity.BILLING_RESPONSE_RESULT_ERROR;
			}
		}
		RazorNativeActivity.onIAP_BuyError(code);
		return false;
	}

	/**
	 * Only REQUEST_CODE_IAP is handled. A cancel without a code counts as the user's cancel.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != RazorNativeActivity.REQUEST_CODE_IAP)
			return;
		// Without data no code can be read, so it counts as an error; with data but no
		// RESPONSE_CODE extra, OK is assumed and resultCode decides the outcome.
		int code = data != null ? data.getIntExtra("RESPONSE_CODE", RazorNativeActivity.BILLING_RESPONSE_RESULT_OK) : RazorNativeActivity.BILLING_RESPONSE_RESULT_ERROR;
		// For example, RESULT_OK with code OK completes the purchase, RESULT_CANCELED with no code
		// becomes USER_CANCELED, and any other code goes to onIAP_BuyError unchanged.
		if (resultCode == Activity.RESULT_OK && code == RazorNativeActivity.BILLING_RESPONSE_RESULT_OK) {
			try {
				JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
				// The purchase token is passed as the second argument; ConsumePurchase later needs
				// that token.
				RazorNativeActivity.onIAP_PurchaseComplete(purchase.getString("productId"), purchase.getString("purchaseToken"), String.valueOf(code));
				return;
			} catch (Exception e) {
				RazorNativeActivity.Debug("Purchase data unreadable: %s", e.toString());
				code = RazorNativeActivity.BILLING_RESPONSE_RESULT_ERROR;
			}
		} else if (code == RazorNativeActivity.BILLING_RESPONSE_RESULT_OK) {
			code = RazorNativeActivity.BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		RazorNativeActivity.onIAP_BuyError(code);
	}

	/**
	 * Reports every product the store says is owned through onIAP_PurchaseComplete.
	 */
	public void ProcessOutstandingPurchases() {
		if (!IsNowConnected())
			return;
		try {
			// The null continuation token asks for the first page of owned items.
			Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
			if (owned.getInt("RESPONSE_CODE") != RazorNativeActivity.BILLING_RESPONSE_RESULT_OK)
				return;
			for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
				JSONObject purchase = new JSONObject(data);
				// The engine's answer is not used here; an owned item stays owned until
				// ConsumePurchase runs for its token.
				RazorNativeActivity.onIAP_PurchaseComplete(purchase.getString("productId"), purchase.getString("purchaseToken"),
						String.valueOf(RazorNativeActivity.BILLING_RESPONSE_RESULT_OK));
			}
		} catch (Exception e) {
			RazorNativeActivity.Debug("ProcessOutstandingPurchases failed: %s", e.toString());
		}
	}

	/**
	 * The store's answer goes to onIAP_ConsumeResult; true when it consumed the purchase.
	 */
	public boolean ConsumePurchase(String id, String token) {
		// When not connected this returns false without any onIAP_ConsumeResult call, whereas a
		// failed consume still reports its code.
		if (!IsNowConnected())
			return false;
		int code;
		try {
			// Only the token identifies the purchase to the store; id is passed along to
			// onIAP_ConsumeResult so the engine can match the answer.
			code = mService.consumePurchase(API_VERSION, packageName, token);
		} catch (RemoteException e) {
			code = RazorNativeActivity.BILLING_RESPONSE_RESULT_ERROR;
		}
		RazorNativeActivity.onIAP_ConsumeResult(id, token, code);
		return code == RazorNativeActivity.BILLING_RESPONSE_RESULT_OK;
	}

	public void onDestroy(Activity activity) {
		if (bound) {
			activity.unbindService(mServiceConn);
			bound = false;
		}
		// Cleared even when no binding was made, so IsNowConnected is false after onDestroy.
		mService = null;
	}
}
