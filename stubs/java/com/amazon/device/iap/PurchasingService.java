package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's In-App Purchasing API (the Appstore is not rebuilt). Each request is
 * answered from AppTester's products and receipts, on the main looper, to the registered listener.
 * A purchase of an unknown product is an invalid SKU, of a product with an unfulfilled receipt
 * already purchased, and of one not marked paid a failure. Purchase updates give every receipt,
 * or with reset false those not given before.
 */
public final class PurchasingService {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static volatile PurchasingListener listener;

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static RequestId getUserData() {
		final RequestId requestId = new RequestId();
		main.post(new Runnable() {
			public void run() {
				// Always SUCCESSFUL with the fixed AppTester user in this stub; Amazon's answer
				// can also be FAILED or NOT_SUPPORTED.
				listener.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, new UserData(AppTester.USER_ID)));
			}
		});
		return requestId;
	}

	public static RequestId getProductData(final Set<String> skus) {
		final RequestId requestId = new RequestId();
		final Map<String,Product> products = new HashMap<String,Product>();
		final Set<String> unavailable = new HashSet<String>();
		synchronized (AppTester.class) {
			for (String sku : skus) {
				if (AppTester.prices.containsKey(sku)) products.put(sku, new Product(sku, AppTester.prices.get(sku)));
				else unavailable.add(sku);
			}
		}
		main.post(new Runnable() {
			public void run() {
				listener.onProductDataResponse(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
			}
		});
		return requestId;
	}

	/**
	 * No purchase dialog opens in this stub, so the outcome is settled at once from AppTester's
	 * marks; Amazon's waits on the customer.
	 */
	public static RequestId purchase(String sku) {
		final RequestId requestId = new RequestId();
		PurchaseResponse.RequestStatus status;
		Receipt receipt = null;
		synchronized (AppTester.class) {
			if (!AppTester.prices.containsKey(sku)) {
				status = PurchaseResponse.RequestStatus.INVALID_SKU;
			} else if (unfulfilledReceipt(sku)) {
				status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
			} else if (!AppTester.paid.remove(sku)) {
				status = PurchaseResponse.RequestStatus.FAILED;
			} else {
				status = PurchaseResponse.RequestStatus.SUCCESSFUL;
				receipt = new Receipt("receipt." + (AppTester.receipts.size() + 1) + "." + sku, sku);
				AppTester.receipts.add(receipt);
			}
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
		main.post(new Runnable() { public void run() { listener.onPurchaseResponse(response); } });
		return requestId;
	}

	private static boolean unfulfilledReceipt(String sku) {
		for (Receipt receipt : AppTester.receipts) {
			if (receipt.getSku().equals(sku) && !AppTester.fulfilled.contains(receipt.getReceiptId())) return true;
		}
		return false;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId requestId = new RequestId();
		final List<Receipt> receipts;
		synchronized (AppTester.class) {
			receipts = new ArrayList<Receipt>(AppTester.receipts.subList(reset ? 0 : AppTester.reported, AppTester.receipts.size()));
			AppTester.reported = AppTester.receipts.size();
		}
		main.post(new Runnable() {
			public void run() {
				// hasMore is always false in this stub, so one answer holds every receipt;
				// Amazon's may page them across answers.
				listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false));
			}
		});
		return requestId;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		synchronized (AppTester.class) {
			if (result == FulfillmentResult.FULFILLED) AppTester.fulfilled.add(receiptId);
		}
	}
}
