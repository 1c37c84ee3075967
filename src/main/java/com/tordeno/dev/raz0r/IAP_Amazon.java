/*
 * Adapts Amazon's PurchasingService to the engine. AddProduct collects SKUs, while GetPrices, Buy
 * and ProcessOutstandingPurchases send requests. The SDK answers asynchronously through this
 * object's PurchasingListener callbacks, and each callback turns its response into an onIAP call.
 * Purchases from direct buys and from purchase updates both go through PurchaseComplete, which
 * fulfills the receipt only after the engine accepts it. The products set is locked on every
 * access.
 */
package com.tordeno.dev.raz0r;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * Amazon in-app purchasing. The requests answer through this listener, and the results reach the
 * engine through RazorNativeActivity's onIAP_* natives, with its BILLING_RESPONSE_RESULT_* codes.
 */
public class IAP_Amazon implements PurchasingListener {
	/**
	 * A set, so adding a SKU twice leaves one entry.
	 */
	private final Set<String> products = new HashSet<String>();
	private String userId = null;

	public void AddProduct(String id) {
		synchronized (products) {
			products.add(id);
		}
	}

	public void GetPrices() {
		synchronized (products) {
			// Sends a copy made under the lock, so later AddProduct calls cannot change the set
			// while the SDK holds it.
			PurchasingService.getProductData(new HashSet<String>(products));
		}
	}

	/**
	 * Always true; the outcome arrives in onPurchaseResponse.
	 */
	public boolean Buy(String id) {
		PurchasingService.purchase(id);
		return true;
	}

	public void ProcessOutstandingPurchases() {
		// true asks for the full purchase history rather than only the changes since the last
		// call; onPurchaseUpdatesResponse then pages on with false.
		PurchasingService.getPurchaseUpdates(true);
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
			userId = response.getUserData().getUserId();
		}
		// userId is only logged; on a failed request it keeps its previous value, which is null at
		// first.
		RazorNativeActivity.Debug("Amazon user data %s, user %s", response.getRequestStatus(), userId);
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
			for (Product product : response.getProductData().values()) {
				RazorNativeActivity.onIAP_NewPrice(product.getSku(), product.getPrice());
			}
			RazorNativeActivity.Debug("Amazon unavailable products: %s", response.getUnavailableSkus());
		}
		// Sent on failure too, so the engine's price fetch always ends.
		RazorNativeActivity.onIAP_FinishedFetchingPrices();
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		switch (response.getRequestStatus()) {
			case SUCCESSFUL:
				PurchaseComplete(response.getReceipt());
				break;
			case ALREADY_PURCHASED:
				RazorNativeActivity.onIAP_BuyError(RazorNativeActivity.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
				break;
			case INVALID_SKU:
				RazorNativeActivity.onIAP_BuyError(RazorNativeActivity.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
				break;
			case NOT_SUPPORTED:
				RazorNativeActivity.onIAP_BuyError(RazorNativeActivity.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
				break;
			default:
				RazorNativeActivity.onIAP_BuyError(RazorNativeActivity.BILLING_RESPONSE_RESULT_ERROR);
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
			return;
		for (Receipt receipt : response.getReceipts()) {
			PurchaseComplete(receipt);
		}
		// Further pages are requested with false so they continue from the last response, and each
		// page comes back through this method.
		if (response.hasMore())
			PurchasingService.getPurchaseUpdates(false);
	}

	/**
	 * The receipt is fulfilled once the engine has taken the purchase.
	 */
	private void PurchaseComplete(Receipt receipt) {
		// If the engine answers false the receipt stays unfulfilled and can come back in a later
		// purchase update.
		if (RazorNativeActivity.onIAP_PurchaseComplete(receipt.getSku(), receipt.getReceiptId(), String.valueOf(RazorNativeActivity.BILLING_RESPONSE_RESULT_OK)))
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	}
}
